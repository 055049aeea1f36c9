/*
 * Ends a request that found nothing. It hides the two bars as HideFriendsProgressRunnable does,
 * then shows error_not_found2. AccountTest expects this toast when a rejected token reaches the
 * groups or videos lists.
 */
package ixlevo.punter;

import android.view.View;
import android.widget.Toast;

/**
 * Hides both progress bars, then shows the not-found message as a long toast on the application
 * context.
 */
final class ShowFriendsNotFoundToastRunnable implements Runnable {
    final RequestHandler outer;

    ShowFriendsNotFoundToastRunnable(RequestHandler outerInstance) {
        this.outer = outerInstance;
    }

    @Override
    public final void run() {
        this.outer.activity.loadingBar.setVisibility(View.GONE);
        this.outer.activity.progressBar.setVisibility(View.GONE);
        Toast.makeText(this.outer.activity.appInstance, this.outer.activity.appInstance.getResources().getString(R.string.error_not_found2), Toast.LENGTH_LONG).show();
    }
}
