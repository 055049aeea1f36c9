/*
 * Manages download notifications through a single instance. Its constructor registers one listener
 * with the XML downloader and another with the download manager. startDownload starts
 * DownloadService, queues the track, then posts a progress notification and records it in a map
 * keyed by download id. DownloadEventListener later redraws, replaces and removes those entries
 * through the public fields here. buildNotification builds the notifications posted by both
 * classes and picks the API path from the platform level.
 */
package com.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.downloader.AudioTrack;
import com.downloader.DownloadManager;
import com.downloader.DownloadService;
import com.downloader.XmlResponseGetter;
import com.listener.ProgressListener;
import com.listener.ResultListener;

import ixlevo.punter.ICActivity;
import ixlevo.punter.R;

public final class DownloadNotifier {

	/**
	 * The fully qualified class name, used as the log tag by this class and by both listeners.
	 */
	public final String tag = getClass().getName().toString();

	public Context context;

	public NotificationManager notificationManager;

	private static DownloadNotifier instance;
	private ResultListener musicListener;
	
	/**
	 * Keyed by the id that addDownload returns; an entry exists while that download's progress
	 * notification is live. The volatile keyword covers only reassignment of this field, not
	 * changes to the SparseArray itself.
	 */
	public  volatile SparseArray<Notification> notificationMap;

	public ProgressListener notificationListener;

	/**
	 * Package-private so that DownloadEventListener can read it; onCompleted writes history only
	 * while it is true.
	 */
	boolean trackingEnabled = true;

	public int errorCount;
	public int fileFormat;
	public int processCount;
	public int itemId;

	public String artistName;
	public String songTitle;
	public String filePath;
	public DownloadManager downloadManager;
	public AppSettings config;

	public XmlResponseGetter downloader;

	/**
	 * the result listener is registered with the shared downloader and the notification listener
	 * with the download manager here, so this happens once per instance
	 */
	private DownloadNotifier(Context context) {
		this.downloader = XmlResponseGetter.getInstance();
		this.musicListener = new ToastRequestListener(this);
		this.notificationListener = new DownloadEventListener(this);
		this.context = context;
		this.config = AppSettings.getInstance();
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.notificationMap = new SparseArray<Notification>();
		downloader.addListener(musicListener);
		this.downloadManager = DownloadManager.getInstance();
		downloadManager.addListener(notificationListener);
		Log.e(tag, "DownloadAndAddListener(Context context)");
	}

	/**
	 * The first caller's context is kept for the life of the instance, and any context passed
	 * later is ignored.
	 */
	public static DownloadNotifier getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadNotifier(context);
		}
		return instance;
	}

	/**
	 * queues the track's stream link into the music folder (media type 1000, history length the
	 * duration, item id the track id) and posts its progress notification under the download id,
	 * which DownloadEventListener updates and finishes
	 */
	public final int startDownload(AudioTrack track) {
		// The service is started before the download is queued; the listeners stop it again once
		// the map holds no ids.
		context.startService(new Intent(context, DownloadService.class));
		int processId = downloadManager.addDownload(track.redirectUrl, track.getName(), track.artist,
				track.getProcessId(), track.getDuration(), 1000);
		// Tapping the progress notification brings ICActivity forward and reuses it if it is
		// already on top of the stack.
		Intent intent = new Intent(context, ICActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Title and text are null, so buildNotification sets only the icon, ticker and intent; the
		// custom row layout below supplies the visible content.
		Notification notification = buildNotification(intent, null, null, track.getName(),
				R.drawable.download, context, processId);
		// onProgress calls setProgressBar on R.id.progressBar in this remote view, so the row
		// layout is where that bar has to live.
		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notify_row);
		notification.contentView.setImageViewResource(R.id.thumbImageView, R.drawable.download);
		notification.contentView.setTextViewText(R.id.queueFileTextView, context.getResources()
				.getString(R.string.video_load_file) + track.getName() + "...");
		// Until this put runs, any progress callback for this id returns without drawing.
		notificationMap.put(processId, notification);
		notificationManager.notify(processId, notification);
		return processId;
	}

	@SuppressLint("NewApi")
	public Notification buildNotification(Intent notificationIntent,
			final String contentTitle, String contentText, String tickerString,
			final int resourceId, final Context c, int processId) {
		// The process id is the request code, so pending intents for different downloads stay
		// distinct. The flags are 0, and the field context is used here while the builder uses the
		// parameter c.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				processId, notificationIntent, 0);
		Notification notification;
		// Below API 11 the legacy constructor is used, and with no title setLatestEventInfo is
		// skipped so that only the content intent is attached.
		if (Build.VERSION.SDK_INT < 11) {
			notification = new Notification();
			notification.icon = resourceId;
			if (contentTitle != null) {
				notification.setLatestEventInfo(context, contentTitle,
						contentText, contentIntent);
			} else {
				notification.contentIntent = contentIntent;
			}
		} else {
			Notification.Builder builder = new Notification.Builder(c)
					.setContentIntent(contentIntent);
			if (contentTitle != null)
				builder.setContentTitle(contentTitle);
			if (contentText != null)
				builder.setContentText(contentText);
			builder.setSmallIcon(resourceId);
			// getNotification is the name that build had before API 16.
			if (Build.VERSION.SDK_INT < 16)
				notification = builder.getNotification();
			else
				notification = builder.build();
		}
		// These assignments overwrite whatever the builder set: lights as the only default,
		// auto-cancel on tap, a timestamp of now, and the ticker from tickerString.
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		notification.tickerText = tickerString;

		return notification;
	}

}
