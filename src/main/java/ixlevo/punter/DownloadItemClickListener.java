/*
 * Handles taps in the main list, branching on the offline flag and on the downloader's retry type.
 * When offline it shows an error toast. Retry type 10001 is the audio path: it marks the tapped
 * row, creates the player on first use and starts the track unless that track is already playing.
 * Any other retry type is the video path: it stores the tapped video's details and requests its
 * link. The activity's pendingRefresh flag makes further video taps show a toast until the flag is
 * cleared.
 */
package ixlevo.punter;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.downloader.AudioTrack;
import com.downloader.VideoItem;
import com.ui.MusicAdapter;
import com.utils.PlayerView;

final class DownloadItemClickListener implements AdapterView.OnItemClickListener {
	final ICActivity activity;

	DownloadItemClickListener(ICActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.e (activity.logTag,"ITEM CLICK");
		if (activity.offline) {
			Toast.makeText(
					activity.appInstance,
					activity.appInstance.getResources().getString(
							R.string.err_unauthorized), Toast.LENGTH_LONG)
					.show();
		} else if (activity.downloader.getRetryType() == 10001) {
			Log.e (activity.logTag,"position click=" + position);
			AudioTrack track;
			((MusicAdapter) activity.mainAdapter).setShowProgress (false);
			activity.appInstance.setRefreshing(false);
			// The player is created lazily here and kept on the activity for later taps.
			if (activity.player == null)
				activity.player = PlayerView.getInstance (activity);
			
		((MusicAdapter) activity.mainAdapter).setSelectedPosition (position);
		((MusicAdapter) activity.mainAdapter).refresh();
		// An out-of-range position shows a no-selection toast and returns instead of throwing.
		try {
			track = activity.playlistItems.get (position);
		} catch (IndexOutOfBoundsException e) {
			Toast.makeText(
					activity.appInstance,
					activity.appInstance.getResources().getString(
							R.string.message_no_items_selected),
					Toast.LENGTH_LONG).show();
			return;
		}

			activity.selectedItemId =  track.getProcessId();
			activity.selectedOwnerId = track.getId();
			String currentUrl = activity.player.getUrl(); 
				// Playback restarts only if nothing is playing, no URL is loaded, or the tapped
				// track's URL differs; tapping the track that is already playing does nothing
				// more.
				if (!activity.player.isPlaying() || currentUrl == null 
						|| !currentUrl.equals(track.redirectUrl)) {
					activity.player.loadTrack (position);
					activity.player.togglePlayback();}
			

		} else {

			// pendingRefresh blocks a second video tap while a link request is out; in this method
			// it is reset only when the lookup fails.
			if (activity.pendingRefresh) {
				Toast.makeText(
						activity.appInstance,
						activity.appInstance.getResources().getString(
								R.string.downloading), Toast.LENGTH_LONG).show();
				return;
			}
			activity.pendingRefresh = true;

			VideoItem c;
			try {
				c = activity.videoItems.get (position);
			} catch (IndexOutOfBoundsException e) {
				activity.pendingRefresh = false;
				Toast.makeText(
						activity.appInstance,
						activity.appInstance.getResources().getString(
								R.string.message_no_items_selected),
						Toast.LENGTH_LONG).show();
				return;
			}
			activity.selectedItemId = c.getProcessId();
			activity.selectedOwnerId = c.getId();
			activity.selectedVideoDescription = c.title;
			activity.selectedVideoTitle = c.getName();
			activity.selectedVideoLength = c.getDuration();
			// The selected id, owner, title, description and length are stored on the activity
			// before the link is requested.
			activity.downloader.getVideoLink(activity.selectedOwnerId, activity.selectedItemId);
			// The row is marked with a busy status and the adapter is invalidated so that the list
			// redraws with it.
			activity.appInstance.setStatus(position, true);
			activity.mainAdapter.notifyDataSetInvalidated();
		}
	}
}
