/*
 * Completes a load started by InitPlayerTask. It records the duration, shows it formatted and
 * marks the view prepared. Only when playWhenReady is set does it start the shared player and the
 * one-second progress loop. If that first progress update throws, it is tried once more before the
 * error is printed.
 */
package com.utils;

import android.media.MediaPlayer;
import android.util.Log;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
    final PlayerView player;

    PreparedListener(PlayerView playerView) {
        player = playerView;
    }

    @Override
    public final void onPrepared(MediaPlayer paramMediaPlayer) {
        player.duration = paramMediaPlayer.getDuration();
        player.durationText
                .setText(PlayerView.formatTime(player.duration));
        player.prepared = true;

        if (player.playWhenReady) {
            PlayerView.mediaPlayer.start();
            Log.e(player.tag,
                    "mMediaPlayer.start in mOreparedListener ");
            try {
                player.updateProgress();
            } catch (Exception localException) {
                Log.e(player.tag,"mPreparedListener error");
                player.updateProgress();
                localException.printStackTrace();

                return;
            }
        }
    }
}
