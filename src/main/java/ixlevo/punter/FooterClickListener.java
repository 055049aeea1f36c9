package ixlevo.punter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.downloader.XmlResponseGetter;

/**
 * footer click: optionally checks the network, aborts a busy request, disables the footer, then
 * reloads the current list
 */
final class FooterClickListener implements View.OnClickListener {

	final ICActivity activity;

	FooterClickListener(ICActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// the network is checked only while the activity is flagged offline; with no connection a
		// toast shows and nothing loads
		if (activity.offline) {
			ConnectivityManager cm = (ConnectivityManager) activity.mainContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null || cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnected()) {
				Toast.makeText(
						activity.mainContext,
						activity.mainContext.getResources().getString(
								R.string.err_unauthorized), Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}
		Log.e(activity.tag,
				"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!   BEFORE ABORT IN ACTIVITY");
		if (activity.requestManager.isBusy()) {
			Log.e(activity.tag,
					"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!   ABORT IN ACTIVITY");
			// the running request is aborted before any new load is started below
			activity.requestManager.abort(activity);
		}
		// the disable runs later through the button's queue, not during this click
		DisableClickRunnable runnable = new DisableClickRunnable(this);
		activity.footerButton.post(runnable);
		// any mode other than 10001 takes the video branch
		if (activity.requestManager.getMode() == 10001)

		{
			Log.e(activity.tag, "footerbutton+SEARCH_AUDIO");
			XmlResponseGetter.updateSongsOffset(false, -1);
			// a null or empty searchQuery skips the search reload
			boolean toast = ((activity.audioMode == 5000) & (activity.searchQuery != null));
			if (toast && !activity.searchQuery.equals("")) {
				activity.loadList(activity.searchQuery, 5000);
				Log.e(activity.tag, "footerbutton+SEARCH_AUDIO");
			}
			if (activity.audioMode != 5000) {
				activity.loadList(null, activity.audioMode);
				Log.e(activity.tag, "footerbutton+MY_AUDIO");
			}
			else if (activity.audioOffset != 0) {
				activity.loadList(null, activity.audioMode);
				Log.e(activity.tag, "footerbutton+MY_AUDIO");
			}
			
		} else {
			// VideoMode

			XmlResponseGetter.updateSongsOffset(false, -1);
			boolean toast = ((activity.videoMode == 6002) & (activity.searchQuery != null));
			if (toast && !activity.searchQuery.equals("")) {
				activity.loadList(activity.searchQuery, 6002);
			}

			Log.e(activity.tag, "footerbutton+SEARCH_VIDEO");
			if (activity.videoMode != 6002 || activity.videoMode != 0) {
				activity.loadList(null, activity.videoMode);
				Log.e(activity.tag, "footerbutton+MY_VIDEO");
			}
				
			}

	}
}
