/*
 * Foreground service whose visible work is holding an ongoing status-bar notification for as long
 * as it exists. onCreate builds the notification, sets the static isRunning flag and promotes the
 * service to the foreground. onDestroy clears the flag and removes the notification. Tapping the
 * notification reopens ICActivity. Bound clients receive a DownloadBinder wrapping this service,
 * and start requests are only logged.
 */
package com.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.utils.AppSettings;
import ixlevo.punter.ICActivity;
import ixlevo.punter.R;

public class DownloadService extends Service {
	/**
	 * Static so other code can check whether the service is alive without binding; true from
	 * onCreate until onDestroy.
	 */
	public static boolean isRunning = false;
    private AppSettings log;
	private final String tag = getClass().getSimpleName().toString();

    /** Interface for clients that bind; Service. */
    private final IBinder binder = new DownloadBinder(this);
    /** Reference to the system Notification Manager */
    private NotificationManager notificationManager;
    private static final int NOTIFICATION_ID = 123321;

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    /** Called when the service is created **/
    @Override
    public void onCreate() {
        /** (1) Obtain a reference to the system Notification Manager */
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        log = AppSettings.getInstance();
        /** Construct an Intent that points back to this process */
        Intent i = new Intent(this, ICActivity.class);
        // With SINGLE_TOP, tapping the notification reuses ICActivity when it is already on top
        // instead of stacking a second copy.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
        
        /** Build a notification */
        Notification notif;
        // Three builds by API level: before Honeycomb, the constructor plus setLatestEventInfo;
        // from Honeycomb up to Jelly Bean, Builder.getNotification(); from Jelly Bean on,
        // Builder.build().
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
        	notif = new Notification(R.drawable.ic_music_idol,
			"SERVICE NOTIFICATION", System.currentTimeMillis());
	        notif.setLatestEventInfo(this, "Идет загрузка файлов",
	        		null, pi);
	        } else {
	        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
		        notif =	new Notification.Builder(this)
			        .setTicker("SERVICE NOTIFICATION")
			        .setContentTitle("Идет загрузка файлов")
			        .setContentText(null)
			        .setContentIntent(pi)
			        .setSmallIcon(R.drawable.ic_music_idol)
			        .setWhen(System.currentTimeMillis())
			        .getNotification();
	        } else {
	        	notif =	new Notification.Builder(this)
		        .setTicker("SERVICE NOTIFICATION")
		        .setContentTitle("Идет загрузка файлов")
		        .setContentText(null)
		        .setContentIntent(pi)
		        .setSmallIcon(R.drawable.ic_music_idol)
		        .setWhen(System.currentTimeMillis())
		        .build();
	        }
	     }
    	isRunning = true;
        //Make this a Foreground Service
        startForeground(NOTIFICATION_ID, notif);
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(tag, "Received start id " + startId + ": " + intent);

		// START_STICKY asks the system to recreate the service after it is killed; on that restart
		// the intent passed in can be null.
		return START_STICKY;
	}

    /** When finished, remove the status bar notification */
    @Override
    public void onDestroy() {
    	AppSettings.getInstance();
    	Log.e(tag ,"AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
    	isRunning = false;
        // Passing true also removes the notification that startForeground posted.
        stopForeground(true);
    }

}
