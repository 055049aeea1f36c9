/*
 * When a track finishes, clears the prepared flag, resets the shared player, marks completion and
 * asks PlayerView to move on to the next list item.
 */
package com.utils;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
    final PlayerView player;

    CompletionListener(PlayerView playerView) {
        player = playerView;
    }

    @Override
    public final void onCompletion(MediaPlayer paramMediaPlayer) {
        player.prepared = false;
        player.resetPlayer();
        player.completed = true;
        player.playNext();
    }
}
