/*
 * Carries the URL that failed to open, fixed at construction, so PlayerView.prepareFailed receives
 * it when the task runs.
 */
package com.utils;

final class PrepareFailedTask implements Runnable {
    final PlayerView player;
    final String url;

    PrepareFailedTask(PlayerView playerView, String failedUrl) {
        player = playerView;
        url = failedUrl;
    }

    /**
     * Posted through the view by InitPlayerTask when the stream cannot be opened, so the failure
     * is handled on the UI thread.
     */
    @Override
    public final void run() {
        player.prepareFailed(url);
    }
}
