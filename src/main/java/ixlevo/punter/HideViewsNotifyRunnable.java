/*
 * Hides the activity's loading and progress bars, then shows the already-downloaded toast. It must
 * run on the UI thread because it changes views.
 */
package ixlevo.punter;

import android.view.View;
import android.widget.Toast;

final class HideViewsNotifyRunnable implements Runnable {
	HideViewsNotifyRunnable(RequestHandler parent) {
		this.outer = parent;
	}

	@Override
	public final void run() {
		outer.activity.loadingBar.setVisibility(View.GONE);
		outer.activity.progressBar.setVisibility(View.GONE);

		Toast.makeText(
				outer.activity.context,
				outer.activity.context.getResources().getString(
						R.string.toast_file_alerady_downloaded),
				Toast.LENGTH_LONG).show();
	}
    final RequestHandler outer;
}
