/*
 * Receives result callbacks from the shared XmlResponseGetter and shows toasts through the
 * notifier's context. When songs load it may show an offline message or a download-started
 * message. When a request fails it may show a stopped message or a cancelled message. The
 * remaining callbacks have empty bodies, and getId returns 0.
 */
package com.utils;

import android.util.Log;
import android.widget.Toast;

import com.downloader.AudioTrack;
import com.downloader.Friend;
import com.downloader.VideoItem;
import com.listener.ResultListener;

import java.util.ArrayList;

import ixlevo.punter.R;

/**
 * Holds the notifier only to reach its log tag and context.
 */
final class ToastRequestListener implements ResultListener {
	
	ToastRequestListener(DownloadNotifier notifier) {
		this.notifier = notifier;
	}

	final DownloadNotifier notifier;

	@Override
	public void onSongsLoaded(ArrayList<AudioTrack> currentlyProcessedTracks,
			boolean loadingMore, boolean offline, boolean downloadStarted) {
		Log.d(notifier.tag,
				"  onMusicRequestCompleted");
		// The two checks are independent, so a load that is offline and has downloadStarted set
		// shows two short toasts, one after the other.
		if (offline)
			Toast.makeText(
					notifier.context,
					notifier.context.getResources().getString(
							R.string.music_load_error1), Toast.LENGTH_SHORT)
					.show();
		if (downloadStarted)
			Toast.makeText(
					notifier.context,
					notifier.context.getResources().getString(
							R.string.music_load_error),
					Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onStarted() {
		Log.d(notifier.tag,
				"  onMusicRequestStarted");
	}

	@Override
	public void onMusicFailed(int failures, String lastCorrectUrl,
			boolean stop, boolean canceled) {
		Log.d(notifier.tag,
				" onMusicRequestFailed @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");

		// stop and canceled are checked separately, so a failure can show both long toasts.
		if (stop)
			Toast.makeText(
					notifier.context,
					notifier.context.getResources().getString(R.string.err2),
					Toast.LENGTH_LONG).show();
		if (canceled)
			Toast.makeText(
					notifier.context,
					notifier.context.getResources().getString(
							R.string.music_loading_failed), Toast.LENGTH_LONG)
					.show();

	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onText(String text) {
	}

	@Override
	public void onStatus(int statusCode, boolean isRedirect) {
	}

	@Override
	public void onAborted() {
	}

	@Override
	public void onFinished() {
	}

	@Override
	public void onParamsChanged(VideoLink link) {
	}

	@Override
	public void onFriendsLoaded(ArrayList<Friend> currentlyProcessedTracks,
			int level) {
	}

	@Override
	public void onFailed(int statusCode) {
	}

	@Override
	public void onVideosLoaded(ArrayList<VideoItem> currentlyProcessedTracks,
			boolean loadingMore, boolean isError) {
	}

	@Override
	public int getId() {
		return 0;
	}
}
