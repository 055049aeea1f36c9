/*
 * Body of the thread that releasePlayer starts: it frees the shared MediaPlayer, if there is one,
 * and leaves the static field null.
 */
package com.utils;

final class ReleasePlayerTask implements Runnable  {
    final PlayerView player;

    ReleasePlayerTask(PlayerView playerView) {
        player = playerView;
    }

    @Override
    public final void run() {
        if (PlayerView.mediaPlayer != null) {
            PlayerView.mediaPlayer.release();
        }
        PlayerView.mediaPlayer = null;
    }
}
