/*
 * Logs media player errors with their what and extra codes. Returning false tells MediaPlayer the
 * error was not handled, so it then calls the completion listener, which advances to the next
 * track.
 */
package com.utils;

import android.media.MediaPlayer;
import android.util.Log;

final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    final PlayerView player;

    PlayerErrorListener(PlayerView playerView) {
        player = playerView;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what,
            int extra) {
        Log.d(player.tag, "Error: " + what + "," + extra + "   !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

        return false;
    }
}
