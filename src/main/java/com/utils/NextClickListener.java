/*
 * Forwards a tap on the next button to PlayerView.playNext, which selects the following list item
 * if one exists.
 */
package com.utils;

import android.view.View;

final class NextClickListener implements View.OnClickListener {
    final PlayerView player;

    NextClickListener(PlayerView playerView) {
        player = playerView;
    }

    @Override
    public final void onClick(View paramView) {
        player.playNext();
    }
}
