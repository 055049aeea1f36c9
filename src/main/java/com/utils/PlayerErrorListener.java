package com.utils;

import android.media.MediaPlayer;
import android.util.Log;

final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    final PlayerView player;

    PlayerErrorListener(PlayerView playerView) {
        player = playerView;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int paramInt1,
            int paramInt2) {
        Log.d(player.tag, "Error: " + paramInt1 + "," + paramInt2 + "   !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

        // Returning false reports the error as unhandled, so MediaPlayer then calls
        // OnCompletionListener, which moves to the next track.
        return false;
    }
}
