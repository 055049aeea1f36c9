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
    public final boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        if ((paramView instanceof ProgressBar)){
            if ((player.prepared)){
                if ((PlayerView.mediaPlayer == null))
                    return false;
                // Example: width 220 with padding 10 and 10 gives 2 px per percent. A touch at
                // x=110 is 50%, which for a 200000 ms track is 100000 ms.
                float f1 = paramMotionEvent.getX() - player.progressBar.getPaddingLeft();
                int i = player.progressBar.getPaddingLeft() + player.progressBar.getPaddingRight();
                float f2 = (player.progressBar.getWidth() - i) / 100.0F;
                int j = (int)(f1 / f2);
                // Integer division truncates first: a 199999 ms track gives 1999 ms per percent.
                int k = player.duration / 100 * j;
                player.progressBar.setProgress(j);
                if (player.prepared)
                    PlayerView.mediaPlayer.seekTo(k);
                else
                    player.seekTarget = k;
            }
        }
        // Returning false lets the ProgressBar handle the touch as well.
        return false;
    }
}
