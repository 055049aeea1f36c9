/*
 * Turns download-manager callbacks into toasts, progress-bar redraws and notifications, working
 * through the fields of the DownloadNotifier it was built with. onProgress redraws the entry that
 * DownloadNotifier.startDownload put in the shared id-to-notification map. onFailed and
 * onCompleted each take that entry out and post a final notice, and onCancelled only removes it.
 * After each of these three, while DownloadService is running and no ids remain in the map, the
 * service is stopped. A completed download also triggers a media scan and, while tracking is on, a
 * history record.
 */
package com.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.b.HistoryManager;
import com.downloader.DownloadResult;
import com.downloader.DownloadService;
import com.listener.ProgressListener;

import org.apache.http.HttpStatus;

import ixlevo.punter.ICA;
import ixlevo.punter.R;

/**
 * Keeps no state of its own; the tag, context, notification manager and id map are all read
 * through the notifier on each call.
 */
final class DownloadEventListener implements ProgressListener {
	
	final DownloadNotifier notifier;


	DownloadEventListener(DownloadNotifier notifier) {
		this.notifier = notifier;
	}

	@Override
	public void onStart() {
		// this clears every notification from that manager, not only download ones
		notifier.notificationManager.cancelAll();
		ICA app = ICA.getInstance();
		Toast.makeText(
				app,
				app.getResources().getString(
						R.string.broadcast_download_started),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onProgress(int progress, int downloadId) {
		Notification notification = null;
		if (notifier.notificationMap != null) {
			// An id not in the map, such as one already finished or cancelled, returns without
			// drawing anything.
			notification = notifier.notificationMap.get(downloadId);
			if (notification == null) {
				return;
			}
		}
		// a missing map ends up in the NullPointerException handler below
		try {
			// The bar's maximum is fixed at 100, so progress is read as a percentage: a value of
			// 40 fills 40 of 100.
			notification.contentView.setProgressBar(R.id.progressBar, 100,
					progress, false);
			// Posting again under the same id replaces the shown notification with the updated
			// remote view, so no second notification is added.
			notifier.notificationManager.notify(downloadId,
					notifier.notificationMap.get(downloadId));

		} catch (NullPointerException e) {
			Log.e(notifier.tag,
					"player singleton was killed by system, so we cant display progress");
			Log.e(notifier.tag, "idToNotificationMap = "
					+ notifier.notificationMap);

		}
	}

	@Override
	public void onFailed(DownloadResult result) {
		Log.e(notifier.tag, "ERROR DOWNLOAD FILE!!!!!!!!!!!!!!!!!!!");
		ICA app = ICA.getInstance();

		// A null result skips the toast and notification work, but the service check at the end
		// still runs.
		if (result != null) {
			// Codes 402 and 403 both show the captcha message, 301 and 401 each have their own
			// text, and any other code shows the generic failure text.
			switch (result.statusCode) {
			case HttpStatus.SC_MOVED_PERMANENTLY:
				Toast.makeText(
						app,
						app.getResources().getString(
								R.string.header_redirect_permanent),
						Toast.LENGTH_LONG).show();
				break;
			case HttpStatus.SC_UNAUTHORIZED:
				Toast.makeText(
						app,
						app.getResources()
								.getString(R.string.err_unauthorized),
						Toast.LENGTH_LONG).show();
				break;
			case 402:
				Toast.makeText(app,
						app.getResources().getString(R.string.err_other_captcha),
						Toast.LENGTH_LONG).show();
				break;
			case 403:
				Toast.makeText(app,
						app.getResources().getString(R.string.err_other_captcha),
						Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(
						app,
						app.getResources().getString(
								R.string.download_fail),
						Toast.LENGTH_LONG).show();
			}

			// the progress entry is cancelled and dropped, then a failure notification is
			// posted under the same id
			notifier.notificationManager.cancel(result.threadId);
			if (notifier.notificationMap != null)
				notifier.notificationMap.remove(result.threadId);

			// tapping the failure notification opens the file as audio/mp3
			Uri targetUri = Uri.parse("file://" + result.filePath);
			Intent notificationIntent = new Intent();
			notificationIntent.setAction(android.content.Intent.ACTION_VIEW);
			notificationIntent.setDataAndType(targetUri, "audio/mp3");
			String contentTitle = notifier.context.getResources().getString(
					R.string.download_fail);
			String contentText = result.fileName;
			// The thread id is also passed as the PendingIntent request code, which keeps each
			// download's tap intent distinct.
			notifier.notificationManager.notify(result.threadId, notifier
					.buildNotification(notificationIntent, contentTitle,
							contentText, result.fileName, R.drawable.download_error,
							app, result.threadId));
		}

		// the service stops only when no download is tracked; a missing map tracks none
		if (DownloadService.isRunning) {
			if (notifier.notificationMap == null || notifier.notificationMap.size() == 0)
				notifier.context.stopService(new Intent(notifier.context, DownloadService.class));
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCompleted(DownloadResult result) {
		// runs when there is no map or the id is still tracked; a completion for an id already
		// removed is ignored
		if (notifier.notificationMap == null
				|| notifier.notificationMap.get(result.threadId) != null) {

			// The map entry is removed before the size check at the end, so when the last tracked
			// download finishes the map is empty and the service stops.
			notifier.notificationManager.cancel(result.threadId);
			if (notifier.notificationMap != null)
				notifier.notificationMap.remove(result.threadId);

			String contentTitle = notifier.context.getResources().getString(
					R.string.broadcast_download_complete)
					+ "  (" + ICA.getMusicDirectory() + ")";
			Uri targetUri = Uri.parse("file://" + result.filePath);
			Intent notificationIntent = new Intent();
			notificationIntent.setAction(android.content.Intent.ACTION_VIEW);
			notificationIntent.setDataAndType(targetUri, "audio/mp3");

			int processId = result.threadId;
			String contentText = result.fileName;
			Notification notification = notifier.buildNotification(
					notificationIntent, contentTitle, contentText,
					result.fileName, R.drawable.download,
					notifier.context, processId);
			// the completion notice uses threadId - 100, so thread 105 posts as 5 and does not share
			// the cancelled progress id
			notifier.notificationManager.notify(processId - 100, notification);

			Log.e(notifier.tag, " targetUri.getPath() = "
					+ targetUri.getPath());

			// On API 18 and below a storage-wide mount broadcast triggers a rescan. Newer levels
			// scan only this file's path, with no MIME type, and the callback does nothing when
			// the scan ends.
			if (Build.VERSION.SDK_INT <= 18) {
				Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://"
								+ Environment.getExternalStorageDirectory()));
				notifier.context.sendBroadcast(intent);

			} else
				MediaScannerConnection.scanFile(notifier.context,
						new String[] { targetUri.getPath() }, null,
						new MediaScanListener(this));
			// The history row gets the name, artist, path and both lengths only while
			// trackingEnabled is true; DownloadNotifier sets it to true.
			if (notifier.trackingEnabled) {
				HistoryManager hm = HistoryManager.getInstance();
				hm.insertDownload(result.fileName, result.artist,
						result.filePath, result.length, result.contentLength);
			}
			if (DownloadService.isRunning) {
				if (notifier.notificationMap == null || notifier.notificationMap.size() == 0)
					notifier.context.stopService(new Intent(notifier.context, DownloadService.class));
			}
		}

	}

	@Override
	public void onCancelled(int threadId) {
		Log.e(notifier.tag, "onDownloadCeneceled");
		// Removing an id that is not in the SparseArray leaves the array unchanged.
		if (notifier.notificationMap != null)
			notifier.notificationMap.remove(threadId);
		// a missing map tracks no download, so the service stops as with an empty one
		if (DownloadService.isRunning) {
			if (notifier.notificationMap == null || notifier.notificationMap.size() == 0)
				notifier.context.stopService(new Intent(notifier.context, DownloadService.class));
		}
	}
}
