package ixlevo.punter;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.downloader.AudioTrack;
import com.downloader.VideoItem;
import com.ui.MusicAdapter;
import com.utils.PlayerView;

/**
 * row tap: in mode 10001 plays the track, in other modes requests the video; offline only shows a
 * toast
 */
final class DownloadItemClickListener implements AdapterView.OnItemClickListener {
	final ICActivity activity;

	DownloadItemClickListener(ICActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Log.e (activity.tag,"ITEM CLICK");
		if (activity.offline) {
			Toast.makeText(
					activity.mainContext,
					activity.mainContext.getResources().getString(
							R.string.err_unauthorized), Toast.LENGTH_LONG)
					.show();
		} else if (activity.requestManager.getMode() == 10001) {
			Log.e (activity.tag,"position click=" + position);
			AudioTrack track;
			((MusicAdapter) activity.listAdapter).setShowProgress (false);
			activity.mainContext.setSelectionEnabled(false);
			// the player is created on the first tap and reused afterwards
			if (activity.player == null)
				activity.player = PlayerView.getInstance (activity);
			
		((MusicAdapter) activity.listAdapter).setSelectedPosition (position);
		((MusicAdapter) activity.listAdapter).refresh();
		try {
			track = activity.tracks.get (position);
		} catch (IndexOutOfBoundsException e) {
			Toast.makeText(
					activity.mainContext,
					activity.mainContext.getResources().getString(
							R.string.message_no_items_selected),
					Toast.LENGTH_LONG).show();
			return;
		}

			activity.selectedItemId =  track.getItemId();
			activity.selectedOwnerId = track.getOwnerId();
			String currentUrl = activity.player.getUrl(); 
				// a tap on the track already playing leaves it alone; a stopped track or a
				// different url is loaded and toggled
				if (!activity.player.isPlaying() || currentUrl == null 
						|| !currentUrl.equals(track.url)) {
					activity.player.loadTrack (position);
					activity.player.togglePlayback();}
			

		} else {

			// only one video request at a time; a second tap while loading shows a toast
			if (activity.videoLoading) {
				Toast.makeText(
						activity.mainContext,
						activity.mainContext.getResources().getString(
								R.string.downloading), Toast.LENGTH_LONG).show();
				return;
			}
			activity.videoLoading = true;

			VideoItem c;
			try {
				c = activity.videos.get (position);
			} catch (IndexOutOfBoundsException e) {
				Toast.makeText(
						activity.mainContext,
						activity.mainContext.getResources().getString(
								R.string.message_no_items_selected),
						Toast.LENGTH_LONG).show();
				return;
			}
			activity.selectedItemId = c.getItemId();
			activity.selectedOwnerId = c.getOwnerId();
			activity.selectedVideoLink = c.getLink();
			activity.selectedVideoTitle = c.title;
			// the row is marked and the adapter invalidated so the list redraws with the selection
			activity.requestManager.loadVideo(c.getKey(), activity.selectedItemId);
			activity.mainContext.markItem(position, true);
			activity.listAdapter.notifyDataSetInvalidated();
		}
	}
}
