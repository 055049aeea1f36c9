/*
 * Tracks PlayerView's binding to PlayerService, which togglePlayback requests through bindService.
 * On connect it sets the bound flag and takes the service from the PlayerBinder. If the view has
 * already built its notification, it then calls startForeground with it under the same id the view
 * later uses to update it. Disconnect only clears the flag.
 */
package com.utils;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final PlayerView player;

    PlayerServiceConnection(PlayerView playerView) {
        player = playerView;
    }

    @Override
    public final void onServiceConnected(ComponentName paramComponentName,
            IBinder paramIBinder) {
        player.serviceBound = true;
        player.service = ((PlayerBinder)paramIBinder)
                .getService();
        if (player.notification != null)
            player.service.startForeground(443344, player.notification);
    }

    @Override
    public final void onServiceDisconnected(ComponentName paramComponentName) {
        player.serviceBound = false;
    }
}
