/*
 * Handles taps in the friends list. It hides the other content views, then sends the user to
 * WebActivity when there is no access token, or otherwise opens the tapped friend's or group's
 * list. For a friend or group it titles the toolbar with the name, collapses the search view,
 * gives the owner id to the downloader and resets the song offset. It then requests a first page
 * with a code chosen by retry type and isGroup: 5002 or 5003 in audio mode, 6001 or 6003 in video
 * mode. That code is stored where FooterClickListener reads it for later pages.
 */
package ixlevo.punter;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.downloader.Friend;
import com.downloader.XmlResponseGetter;

final class FriendsItemClickListener implements AdapterView.OnItemClickListener {

	final ICActivity activity;

	FriendsItemClickListener(ICActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.e(activity.logTag, "ITEM FRIENDS CLICK");
		if (activity.offline) {
			Toast.makeText(
					activity.appInstance,
					activity.appInstance.getResources().getString(
							R.string.err_unauthorized), Toast.LENGTH_LONG)
					.show();
			return;
		}
		// The main list, header, results and empty view are hidden before the token check, so they
		// are also hidden on the login path and when the lookup fails.
		if (activity.mainList.getVisibility() == View.VISIBLE)
			activity.mainList.setVisibility(View.GONE);
		if (activity.headerLayout.getVisibility() == View.VISIBLE)
			activity.headerLayout.setVisibility(View.GONE);
		if (activity.resultList.getVisibility() == View.VISIBLE)
			activity.resultList.setVisibility(View.GONE);

		if (activity.emptyContainer.getVisibility() == View.VISIBLE)
			activity.emptyContainer.setVisibility(View.GONE);

		// without a session token the user is sent to log in first
		if (activity.session.getAccessToken() == null) {
			activity.webIntent = new Intent(activity.context,
					WebActivity.class);
			activity.context.startActivity(activity.webIntent);
		} else {

			Friend friendItem;
			try {
				// An out-of-range position shows a no-selection toast and returns with the views
				// already hidden.
				friendItem = activity.searchResults.get (position);
			} catch (IndexOutOfBoundsException e) {
				Toast.makeText(
						activity.appInstance,
						activity.appInstance.getResources().getString(
								R.string.message_no_items_selected),
						Toast.LENGTH_LONG).show();
				return;
			}

			// With no first name only the last name is shown, which keeps the word null out of the
			// title.
			if (friendItem.firstName == null) {
				activity.toolbar.setTitle(friendItem.lastName);
				MenuItemCompat.collapseActionView(activity.searchMenuItem);
			} else {
				activity.toolbar.setTitle(friendItem.firstName
						+ " " + friendItem.lastName);
				MenuItemCompat.collapseActionView(activity.searchMenuItem);
			}
			// The owner id reaches the downloader before the page request, so the request that
			// follows is made for this owner.
			activity.ownerId = friendItem.uid;
			activity.downloader.setRequestType(activity.ownerId);
			// The offset is reset before requestPage in both branches, so each new owner's list
			// starts again from its first page.
			if (activity.downloader.getRetryType() == 10001) {
				XmlResponseGetter.resetSongsOffset();
				if (activity.isGroup) {
					Log.e(" CCCCCCCCCCCCCCCCCCCC", "HUYHUYHUYHUYHUYHUYHUYH GGRRRROOOUUUUPPPP");
					activity.playRequestCode = 5003;
					activity.requestPage(null, 5003);
				} else {
					activity.playRequestCode = 5002;
					activity.requestPage(null, 5002);
				}
			} else {
				XmlResponseGetter.resetSongsOffset();
				if (activity.isGroup) {
					activity.lastRequestCode = 6003;
					activity.requestPage(null, 6003);
				} else {
					activity.lastRequestCode = 6001;
					activity.requestPage(null, 6001);
				}
			}
		}
	}

}
