/*
 * Logs each click at error level under the player's tag, then hands it to
 * PlayerView.togglePlayback.
 */
package com.utils;

import android.util.Log;
import android.view.View;

final class PlayPauseClickListener implements View.OnClickListener {
    final PlayerView player;

    PlayPauseClickListener(PlayerView playerView) {
        player = playerView;
    }

    @Override
    public final void onClick(View paramView) {
        Log.e(player.tag, "PLAY CLICK MUSIC");
        player.togglePlayback();
    }
}
