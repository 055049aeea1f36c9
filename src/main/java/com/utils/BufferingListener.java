/*
 * Mirrors the media player's buffering percentage onto PlayerView, both as the progress bar's
 * secondary progress and as bufferPercent, which updateProgress compares against playback.
 */
package com.utils;

import android.media.MediaPlayer;

final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    final PlayerView player;

    BufferingListener(PlayerView playerView) {
        player = playerView;
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer paramMediaPlayer,
            int paramInt) {
        player.progressBar.setSecondaryProgress(paramInt);
        player.bufferPercent = paramInt;
    }
}
