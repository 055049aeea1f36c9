/*
 * Forwards a tap on the previous button to PlayerView.playPrevious, which steps back one list item
 * when possible.
 */
package com.utils;

import android.view.View;

final class PrevClickListener implements View.OnClickListener {
    final PlayerView player;

    PrevClickListener(PlayerView playerView) {
        player = playerView;
    }

    @Override
    public final void onClick(View paramView) {
        player.playPrevious();
    }
}
