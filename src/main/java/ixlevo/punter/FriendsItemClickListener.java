package ixlevo.punter;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.downloader.Friend;
import com.downloader.XmlResponseGetter;

/**
 * friend row tap: hides the panels, then either opens the login screen or loads that friend's
 * audio or video list
 */
final class FriendsItemClickListener implements AdapterView.OnItemClickListener {

	final ICActivity activity;

	FriendsItemClickListener(ICActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Log.e(activity.tag, "ITEM FRIENDS CLICK");
		if (activity.offline) {
			Toast.makeText(
					activity.mainContext,
					activity.mainContext.getResources().getString(
							R.string.err_unauthorized), Toast.LENGTH_LONG)
					.show();
			return;
		}
		// the search, header, progress and error panels are hidden so only the list stays visible
		if (activity.searchPanel.getVisibility() == View.VISIBLE)
			activity.searchPanel.setVisibility(View.GONE);
		if (activity.headerPanel.getVisibility() == View.VISIBLE)
			activity.headerPanel.setVisibility(View.GONE);
		if (activity.progressPanel.getVisibility() == View.VISIBLE)
			activity.progressPanel.setVisibility(View.GONE);

		if (activity.errorPanel.getVisibility() == View.VISIBLE)
			activity.errorPanel.setVisibility(View.GONE);

		// without a session token the user is sent to log in first
		if (activity.session.getToken() == null) {
			activity.webIntent = new Intent(activity.currentActivity,
					WebActivity.class);
			activity.currentActivity.startActivity(activity.webIntent);
		} else {

			Friend friendItem;
			try {
				friendItem = activity.friends.get (position);
			} catch (IndexOutOfBoundsException e) {
				Toast.makeText(
						activity.mainContext,
						activity.mainContext.getResources().getString(
								R.string.message_no_items_selected),
						Toast.LENGTH_LONG).show();
				return;
			}

			// with no first name the title is the last name alone, otherwise "first last"
			if (friendItem.firstName == null) {
				activity.actionBar.setTitle(friendItem.lastName);
				MenuItemCompat.collapseActionView(activity.searchMenuItem);
			} else {
				activity.actionBar.setTitle(friendItem.firstName
						+ " " + friendItem.lastName);
				MenuItemCompat.collapseActionView(activity.searchMenuItem);
			}
			activity.ownerId = friendItem.uid;
			// the owner id goes to the request manager before the list is loaded, so the load uses
			// this friend
			activity.requestManager.setOwnerId(activity.ownerId);
			if (activity.requestManager.getMode() == 10001) {
				// the offset is reset in both branches before the new owner's list loads
				XmlResponseGetter.resetSongsOffset();
				// isGroup picks 5003/6003, otherwise 5002/6001; the mode field is stored so later
				// footer loads pass the same mode
				if (activity.isGroup) {
					Log.e(" CCCCCCCCCCCCCCCCCCCC", "HUYHUYHUYHUYHUYHUYHUYH GGRRRROOOUUUUPPPP");
					activity.audioMode = 5003;
					activity.loadList(null, 5003);
				} else {
					activity.audioMode = 5002;
					activity.loadList(null, 5002);
				}
			} else {
				XmlResponseGetter.resetSongsOffset();
				if (activity.isGroup) {
					activity.videoMode = 6003;
					activity.loadList(null, 6003);
				} else {
					activity.videoMode = 6001;
					activity.loadList(null, 6001);
				}
			}
		}
	}

}
