/*
 * Handles the footer button that loads the next page of results. When offline it rechecks
 * connectivity and returns with a toast if no network is connected. Otherwise it aborts any busy
 * request, queues a runnable on the footer button and calls updateSongsOffset(false, -1). It then
 * re-requests the audio or video list from the activity's stored request codes and search query.
 */
package ixlevo.punter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.downloader.XmlResponseGetter;

final class FooterClickListener implements View.OnClickListener {

	final ICActivity activity;

	FooterClickListener(ICActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.offline) {
			ConnectivityManager cm = (ConnectivityManager) activity.appInstance
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The offline flag alone does not block the tap; if a live connection is found here,
			// the load goes ahead.
			if (cm == null || cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnected()) {
				Toast.makeText(
						activity.appInstance,
						activity.appInstance.getResources().getString(
								R.string.err_unauthorized), Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}
		Log.e(activity.logTag,
				"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!   BEFORE ABORT IN ACTIVITY");
		// A request that is still running is aborted first, so the new page request does not
		// overlap it.
		if (activity.downloader.isBusy()) {
			Log.e(activity.logTag,
					"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!   ABORT IN ACTIVITY");
			activity.downloader.abortRequest(activity);
		}
		// Posted to the button's message queue, so the runnable runs after this handler returns.
		DisableFooterRunnable runnable = new DisableFooterRunnable(this);
		activity.footerButton.post(runnable);
		if (activity.downloader.getRetryType() == 10001)

		{
			Log.e(activity.logTag, "footerbutton+SEARCH_AUDIO");
			XmlResponseGetter.updateSongsOffset(false, -1);
			// The non-short-circuit & still guards equals below, because toast is false whenever
			// searchQuery is null; with code 5000 and the query "rock" the search page is
			// requested, and with an empty query it is not.
			boolean toast = ((activity.playRequestCode == 5000) & (activity.searchQuery != null));
			if (toast && !activity.searchQuery.equals("")) {
				activity.requestPage(activity.searchQuery, 5000);
				Log.e(activity.logTag, "footerbutton+SEARCH_AUDIO");
			}
			if (activity.playRequestCode != 5000) {
				activity.requestPage(null, activity.playRequestCode);
				Log.e(activity.logTag, "footerbutton+MY_AUDIO");
			}
			else if (activity.audioOffset != 0) {
				activity.requestPage(null, activity.playRequestCode);
				Log.e(activity.logTag, "footerbutton+MY_AUDIO");
			}
			
		} else {
			// VideoMode

			XmlResponseGetter.updateSongsOffset(false, -1);
			boolean toast = ((activity.lastRequestCode == 6002) & (activity.searchQuery != null));
			if (toast && !activity.searchQuery.equals("")) {
				activity.requestPage(activity.searchQuery, 6002);
			}

			Log.e(activity.logTag, "footerbutton+SEARCH_VIDEO");
			// Codes 0 and 6002 are skipped here; 6002 is re-requested only through the search
			// check above.
			if (activity.lastRequestCode != 6002 && activity.lastRequestCode != 0) {
				activity.requestPage(null, activity.lastRequestCode);
				Log.e(activity.logTag, "footerbutton+MY_VIDEO");
			}
				
			}

	}
}
