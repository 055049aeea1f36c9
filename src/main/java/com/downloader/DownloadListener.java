/*
 * Receives progress callbacks from the download manager for the VideoDownloader singleton and
 * turns each one into notification, toast, wake-lock and history updates. It reads and changes the
 * owner's package-private state directly: the notifications SparseArray keyed by download id, the
 * notification manager, the wake lock manager and the pending-id list. A download counts as live
 * only while its id still has an entry in notifications, and onFailed, onCompleted and onCancelled
 * remove that entry, so a later callback for the same id is skipped. onCancelled can restart the
 * owner's download through startDownload, which leads back into VideoDownloader.
 */
package com.downloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import com.listener.ProgressListener;
import com.utils.FileNameSanitizer;
import com.b.HistoryManager;
import ixlevo.punter.DialogActivity;
import ixlevo.punter.ICA;
import ixlevo.punter.R;

/**
 * Holds no state of its own besides owner; VideoDownloader creates one instance in a field
 * initializer and adds it to the download manager in its constructor.
 */
final class DownloadListener implements ProgressListener {

	final VideoDownloader owner;

	DownloadListener(VideoDownloader owner) {
		this.owner = owner;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.listener.ProgressListener#onStart()
	 */
	

	@Override
	public final void onStart() {
		Log.e("VideoTreatObject", " onNoSDCardListener");
		// cancelAll removes every notification this app has posted, including the progress rows of
		// other downloads that still have entries in notifications.
		owner.notificationManager.cancelAll();
		final ICA ap = ICA.getInstance();
		Toast.makeText(ap, ap.getResources().getString(R.string.memory_problem_cancel), Toast.LENGTH_LONG).show();
		// The release passes the fixed id 103, because onStart receives no download id.
		if(owner.wakeLocks !=null ) owner.wakeLocks.release(103);
	}

	/*
	 * (non-Javadoc)
	 * @see com.listener.ProgressListener#onProgress(int, int)
	 */


	@Override
	public final void onProgress(int progress, int threadId) {
		try {
			// Only downloads that still have an entry are updated, so a progress callback that
			// arrives after completion, failure or cancel removed the entry is dropped.
			if ((owner.notifications != null && owner.notifications.get(threadId) !=null)){
				// The bar's maximum is 100, so progress is read as a percentage; for example, 37
				// fills 37 of 100 units. The same Notification is posted again under its id so the
				// system redraws its content view.
				owner.notifications.get(threadId).contentView.setProgressBar(R.id.progressBar, 100 , progress, false); 
				owner.notificationManager.notify(threadId, owner.notifications.get(threadId));
			}
		} catch (NullPointerException e) {
			// A NullPointerException from the shared state is logged here and does not reach the
			// caller of onProgress.
			e.printStackTrace();
			Log.e("VideoTreatObject", "player singleton was killed by system, so we cant display progress");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.listener.ProgressListener#onFailed(com.downloader.DownloadResult)
	 */

	@Override	
	public final void onFailed(DownloadResult result) {

		final ICA ap = ICA.getInstance();
		// A null result carries no id, so only the generic toast is shown and nothing is cleaned
		// up.
		if(result == null) {

			Toast.makeText(ap, ap.getResources().getString(R.string.unexpected_error), Toast.LENGTH_LONG).show();
		}
		else{
			// Reports a failed download. Status 301 shows the private-video toast, 401 the
			// connection error, any other status the generic failure toast.
			if(owner.notifications.get(result.threadId)!=  null) {
				Log.e("VideoTreatObject", "ERROR DOWNLOAD " + result.statusCode);
				Log.e("VideoTreatObject", "VIDEO ERROR DOWNLOAD FILE ");
				if(result.statusCode == 301){
					Toast.makeText(ap, ap.getResources().getString(R.string.video_is_private), Toast.LENGTH_LONG).show();
				}else if(result.statusCode ==401){
					Toast.makeText(ap, ap.getResources().getString(R.string.toast_id_connerr), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(ap, ap.getResources().getString(R.string.failed_double), Toast.LENGTH_LONG).show();
				}
				// The progress notification is cancelled and its entry removed before a failure
				// notification is posted under the same id.
				if(owner.notificationManager !=null ) owner.notificationManager.cancel(result.threadId);
				if(owner.notifications !=null)  owner.notifications.remove(result.threadId);
				String info =  owner.context.getResources().getString(R.string.download_unsuccess);
				String justUrl = result.fileName;
				Uri  playUri = Uri.parse("file://" + result.filePath);
				Intent i = new Intent();
				i.setAction(android.content.Intent.ACTION_VIEW );
				i.setDataAndType(playUri, "video/*");
				Notification note = owner.buildNotification(i, info, justUrl,  result.fileName , 2130837612, ap,  result.threadId);
				owner.notificationManager.notify(result.threadId, note);
				if(owner.wakeLocks !=null ) owner.wakeLocks.release(result.threadId);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.listener.ProgressListener#onCompleted(com.downloader.DownloadResult)
	 */

	@SuppressLint("NewApi") @Override
	public final void onCompleted(DownloadResult result){
		// This is the same liveness gate as onProgress, so a completion for an id with no entry
		// does nothing.
		if(owner.notifications != null && owner.notifications.get(result.threadId) !=null){
			Log.e("VideoTreatObject", "VIDEO DOWNLOAD COMPLETE ");
			if(owner.wakeLocks !=null ) owner.wakeLocks.release(result.threadId);
			// When the manager is null, a fresh one is fetched instead of cancelling, so the
			// notify below has a manager to post with.
			if(owner.notificationManager !=null ) owner.notificationManager.cancel(result.threadId);
			else  owner.notificationManager = (NotificationManager) owner.context.getSystemService(Context.NOTIFICATION_SERVICE);
			owner.notifications.remove(result.threadId);
			Uri  playUri = Uri.parse("file://" + result.filePath);
			Intent i = new Intent();
			i.setAction(android.content.Intent.ACTION_VIEW );
			i.setDataAndType(playUri, "video/*");
			// The result is the success text, two spaces, then the video directory in parentheses.
			String info = new StringBuilder().append(owner.context.getResources().getString(R.string.download_success)).append("  (").append(ICA.getVideoDirectory()).append(")").toString();
			String justUrl = result.fileName;
			Notification localNotification = owner.buildNotification(i, info, justUrl, justUrl, 2130837607, owner.context, result.threadId);

			try {
				// The notification is posted under threadId minus 100; for example, id 1001 is
				// posted as 901, an id different from the progress notification just cancelled. A
				// failure to post is only logged.
				owner.notificationManager.notify(result.threadId - 100, localNotification);
			} catch (Exception e) {
				e.printStackTrace();

			}
			// let the media scanner pick up the new file
			if (Build.VERSION.SDK_INT <= 18) {
				// Up to API 18, a media-mounted broadcast for the whole external storage root
				// triggers a rescan; later versions scan only the video directory path through
				// MediaScannerConnection.
				owner.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			}else{
				MediaScannerConnection.scanFile(owner.context, new String[]{ICA.getVideoDirectory().getAbsolutePath()}, null, null);
			}
			// The finished file is recorded in history only when saveToLibrary is set, and the
			// owner's constructor reads that flag from preferences.
			if(owner.saveToLibrary)HistoryManager.getInstance().insertDownloadDesc(result.fileName, result.filePath, result.length);

		}
	}

	@Override
	public final void onCancelled(int threadId) {
		// The cleanup runs when there is no notifications array at all or the id still has an
		// entry; the pending-id check below runs either way.
		if (owner.notifications == null || (owner.notifications.get(threadId) !=null)){
			if(owner.notifications != null) owner.notifications.remove(threadId);
			if(owner.wakeLocks !=null ) owner.wakeLocks.release(103);
			Log.e("VideoTreatObject", "VIDEO DOWNLOAD CANCELED ");
		} 	
		if(owner.pendingIds != null) {
			// For an id added through addPendingId, the cancel is followed by a resume if the
			// partial file exists; the id is removed first, so a repeated cancel for it does
			// nothing more.
			if(owner.pendingIds.contains(threadId)){
				// Integer.valueOf makes this call ArrayList.remove(Object), which removes the id
				// itself; a plain int would call remove(int) and remove by index.
				owner.pendingIds.remove(Integer.valueOf(threadId));
				// The path is rebuilt from the owner's current fileName, so it matches the partial
				// file only if fileName has not changed since that download began.
				final File nextFile = new File(ICA.getVideoDirectory().toString()+"/"+FileNameSanitizer.sanitize(owner.fileName)+".mp4");
				if(nextFile.exists()){
					Activity d = ICA.getInstance().getCurrentActivity();
					if(d instanceof DialogActivity){
						((DialogActivity) d).dismiss();
					}
					// The existing file's length becomes the start offset, so startDownload takes
					// its resumeDownload branch; an empty file gives 0 and starts a new download
					// instead.
					owner.startDownload(nextFile.length());
				}
			}
		}
	}
}
