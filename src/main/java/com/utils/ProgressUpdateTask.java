/*
 * One progress tick, posted a second ahead by updateProgress, which schedules the next one while
 * playing.
 */
package com.utils;

final class ProgressUpdateTask implements Runnable {
    final PlayerView player;

    ProgressUpdateTask(PlayerView playerView) {
        player = playerView;
    }

    @Override
    public final void run() {
        player.updateProgress();
    }
}
