/*
 * Turns a touch on the progress bar into a seek. The touch's x position inside the bar's padding
 * becomes a percentage, which is shown on the bar and converted to a track position for the
 * player. Touches before preparation or on other views are ignored, and the listener returns false
 * so the bar still gets the event.
 */
package com.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

final class SeekTouchListener implements View.OnTouchListener {
    final PlayerView player;

    SeekTouchListener(PlayerView playerView) {
        player = playerView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if ((view instanceof ProgressBar)){
            if ((player.prepared)){
                if ((PlayerView.mediaPlayer == null))
                    return false;
                float touchX = event.getX() - player.progressBar.getPaddingLeft();
                int padding = player.progressBar.getPaddingLeft() + player.progressBar.getPaddingRight();
                float pixelsPerPercent = (player.progressBar.getWidth() - padding) / 100.0F;
                int percent = (int)(touchX / pixelsPerPercent);
                // Example: a 400 px bar with no padding gives 4 px per percent, so a touch at x =
                // 100 is 25%. For a 200000 ms track that is 2000 * 25 = 50000 ms, since the
                // integer division by 100 happens first.
                int position = player.duration / 100 * percent;
                player.progressBar.setProgress(percent);
                if (player.prepared)
                    PlayerView.mediaPlayer.seekTo(position);
                else
                    player.seekTarget = position;
            }
        }
        return false;
    }
}
