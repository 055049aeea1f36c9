/*
 * UI work that sets the activity's loading bar and progress bar to GONE, the two bars that
 * PageRequestRunnable makes VISIBLE before it sends a request.
 */
package ixlevo.punter;

import android.view.View;

/**
 * Hides both progress bars of the activity that the request handler belongs to.
 */
final class HideFriendsProgressRunnable implements Runnable {
    final RequestHandler outer;

    HideFriendsProgressRunnable(RequestHandler outerInstance) {
        this.outer = outerInstance;
    }

    @Override
    public final void run() {
        this.outer.activity.loadingBar.setVisibility(View.GONE);
        this.outer.activity.progressBar.setVisibility(View.GONE);
    }
}
