/*
 * Handles the buttons of a download dialog, each acting on the download named by the activity's
 * notificationId. Cancel stops the download, removes its notification and closes the dialog. Open
 * hands the finished file to a viewer app. Hide only closes the dialog. Stop restarts the download
 * on a new thread, guarded by a timeout task.
 */
package ixlevo.punter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.downloader.DownloadManager;
import com.utils.FileNameSanitizer;

import java.util.Date;
import java.util.Timer;

final class DialogClickListener implements View.OnClickListener {
	DialogClickListener(DialogActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void onClick(View v) {

		DownloadManager manager = ICA.getDownloadManager();
		switch (v.getId()) {
			case R.id.button_cancel:
				Log.e(activity.tag, "CANSEL VIDEO DOWNLOAD CLICK FOR ID "
						+ activity.notificationId);
                // The same id goes to the download manager and to the notification manager, so
                // both must key this download by the notification id.
                manager.cancelProcess(activity.notificationId);
				NotificationManager notifManager = (NotificationManager) activity
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notifManager.cancel(activity.notificationId);
                activity.finish();
				break;

			case R.id.button_open:

				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				if (activity.downloadType == 1) {
					intent.setDataAndType(
							Uri.parse("file://"
									+ ICA.getMusicDirectory()
									+ "/"
									+ FileNameSanitizer.sanitize(activity.nativeFileName)
									+ ".mp3"), "audio/mp3");
				} else
					intent.setDataAndType(Uri.parse("file://"
							+ ICA.getVideoDirectory() + "/"
							+ FileNameSanitizer.sanitize(activity.nativeFileName)
							+ ".mp4"), "video/*");
				// If no app handles the type, startActivityForResult throws and a toast is shown
				// instead.
				try {
					activity.startActivityForResult(intent, 0);
				} catch (Exception e3) {
					Toast.makeText(activity,
							activity.getResources().getString(R.string.no_app_installed),
							Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.button_hide:
				Log.v(activity.tag, " NO CANCEL VIDEO DOWNLOAD CLICK");
                activity.finish();
				break;

			case R.id.button_stop:
				Log.e(activity.tag, "REFRESH VIDEO DOWNLOAD FOR ID "
						+ activity.notificationId);
				ConnectivityManager cm = (ConnectivityManager) activity.getSystemService( Context.CONNECTIVITY_SERVICE);
				// A missing service, no active network or a disconnected one all end in the toast,
				// and no thread starts.
				if(cm== null || cm.getActiveNetworkInfo()==null || !cm.getActiveNetworkInfo().isConnected()) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
				}
				else{
					activity.timer=new Timer();
					activity.progressBar.post(new DisableDialogButtonsRunnable(this));
					Runnable task=new DownloadTask(this,manager);
					Thread downloadThread=new Thread(task);

					downloadThread.start();
					// the download thread is given 45 seconds before the timeout task runs
					activity.timer.schedule(new TimeoutTask(this,downloadThread),new Date(System.currentTimeMillis()+45000));
				}


				break;
		}

	}

    final DialogActivity activity;

}
