/*
 * Holds the settings of one video download at a time, starts it through the application's download
 * manager and shows an ongoing notification for it. Callers set the source link, name, item id,
 * length and format through configure or the setters, then call startDownload. The link must be
 * set first, because startDownload dereferences it. Each started download is keyed by the id the
 * manager returns: that id is the key in notifications, an entry in the wake lock manager's held
 * ids and the notification id. DownloadListener, added to the manager in the constructor, later
 * reads and clears this shared state and builds its result notifications with buildNotification.
 */
package com.downloader;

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
import android.widget.Toast;

import java.util.ArrayList;

import com.utils.AppSettings;
import com.utils.VideoLink;
import com.listener.ProgressListener;
import ixlevo.punter.DialogActivity;
import ixlevo.punter.ICA;
import ixlevo.punter.AppPreferences;
import ixlevo.punter.R;

/**
 * Singleton that hands video downloads to the download manager and shows a notification for each of them.
 */
public final class VideoDownloader {
	/**
	 * This is an index into qualities, not a resolution; for example, 3 selects "720".
	 */
	private int format;
	WakeLockManager wakeLocks;
	Context context;
	NotificationManager notificationManager;
	/**
	 * Ids whose cancel callback should lead to a resume; the list stays null until addPendingId
	 * first creates it.
	 */
	ArrayList<Integer> pendingIds  = null;
	private int length;
	private String playerUrl;
	private int itemId;
	/**
	 * Created once by getInstance and kept in this static field from then on.
	 */
	private static VideoDownloader instance;
	private VideoLink url;
	/**
	 * After configure or setFileName, this is never null and at most 41 characters long.
	 */
	String fileName;
	AppSettings logger= AppSettings.getInstance();
	boolean saveToLibrary = true;
	/**
	 * Notifications of running downloads, keyed by the download manager's id; DownloadListener
	 * removes an entry when that download ends.
	 */
	volatile  SparseArray<Notification> notifications;
	private DownloadManager service =  ICA.getDownloadManager();
	/**
	 * Resolution strings indexed by format; a format outside 0 to 4 throws
	 * ArrayIndexOutOfBoundsException in startDownload, and in setFormat when a link is set.
	 */
	public static final String[] qualities= {"240", "360", "480","720","1080"};

	/**
	 * The listener gets this instance so it can reach back into the fields above.
	 */
	private  ProgressListener listener = new DownloadListener(this);


	public final void addPendingId(int threadId) {
		// Duplicates are kept, because add does not check contains; each cancel callback removes
		// one occurrence.
		if(pendingIds == null)pendingIds = new ArrayList<Integer>();
		pendingIds.add(threadId);
	}

	public final void configure(VideoLink url, String name, int extId, int length, int format) {
		this.url = url;
		this.format = format;
		// A null name becomes "noname", and a name longer than 41 characters is cut to its first
		// 40; for example, 50 characters become 40, while a name of exactly 41 is kept.
		if(name == null){
			name = "noname";
		}else if(name.length() > 41){
			name = name.substring(0,40);
		}
		this.fileName = name;
		this.itemId = extId;
		this.length = length;
	}

	public final void setFileName(String name) {
		if(name == null){
			name = "noname";
		}else if(name.length() > 41){
			name = name.substring(0,40);
		}
		this.fileName = name;
	}

	public final void setSaveToLibrary(boolean saveHistory) {
		this.saveToLibrary = saveHistory;
	}

	public final void setLength(int length) {
		this.length = length;
	}

	public final void setFormat(int format) {
		this.format = format;
		// The link's resolution is updated now when a link is set; startDownload applies it again
		// anyway.
		if(url !=null)url.setResolution( qualities[format]);
	}

	public final void setSourceUrl(VideoLink url) {
		this.url = url;
		// playerUrl is set only here, so configure changes url but leaves playerUrl as it was.
		this.playerUrl = url.sourceLink;
	}

	public final void setItemId(int id) {
		this.itemId = id;
	}

	public static VideoDownloader getInstance(Context cntx){
		// The check and assignment are not synchronized and assume calls from one thread. The
		// context from the first call is kept, and later contexts are ignored.
		if(instance == null) {
			instance = new  VideoDownloader(cntx);
		}
		return instance;
	}
	
	private VideoDownloader(Context cntx) {
		this.context = cntx;
		// saveToLibrary starts from the stored preference, which overrides the field's default of
		// true.
		saveToLibrary = AppPreferences.getInstance().isStoreMusicHistory();
		service  =  ICA.getDownloadManager(); 
		service.addListener(listener);
		notifications = new SparseArray<Notification>();
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Starts video download
	 * @param startOffset 0 for a new download, otherwise passed on to the download manager with the task
	 */
	public final  void startDownload(long startOffset) {		
	
		Log.i("VideoTreatObject", " >>>>>>>>>>>>>>>>>   download click");
		// The resolution is set again from format on each start, so a format chosen while url was
		// null still takes effect.
		url.setResolution(qualities[format]);
		// replaceAll takes a regular expression, so the dot matches any character; for example,
		// "a.mp4?x" becomes "a.mov?x". From here on, this local String hides the url field.
		String url = this.url.toString().replaceAll(".mp4", ".mov");
		// Both are recreated if null, so a start after they were cleared still has somewhere to
		// keep and post notifications.
		if(this.notifications == null) this.notifications  = new SparseArray<Notification>();
		if(this.notificationManager  == null) this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The listener is registered in the constructor; a manager fetched here also gets it.
		if(service	== null) {
			service	=  ICA.getDownloadManager();
			service.addListener(listener);
		}

		Log.i("VideoTreatObject", "  before download persistently " + url );
		int procecessId;
		// Zero starts a fresh download. Any other value goes to resumeDownload, which the
		// resume path in DownloadListener feeds with the existing file's length.
		if(startOffset == 0){
			procecessId =  service.addDownload(url, fileName, null , itemId, length, 1001);
		}else{
			procecessId=  service.resumeDownload(url, fileName,itemId, length, startOffset);
		}

		Log.i("VideoTreatObject", "  before download persistently" );
		
		wakeLocks  = WakeLockManager.getInstance();
		try {
			// The id is recorded in heldIds only once, while the wake and Wi-Fi locks are acquired
			// on every start. Any Throwable here is swallowed, so a lock failure does not stop the
			// notification below.
			if(!wakeLocks.heldIds.contains(procecessId)){
				wakeLocks.heldIds.add(Integer.valueOf(procecessId));
			}
			wakeLocks.wakeLock.acquire();
			wakeLocks.wifiLock.acquire();
			Log.d(wakeLocks.logTag, "********************************************  acquire wake lock");
		} catch (Throwable e) {
		}
		
		// If the id already has a notification entry, no toast and no new notification are made.
		if(notifications.get(procecessId) == null ){
			Log.i("VideoTreatObject", " 1");
			final ICA ap = ICA.getInstance();
			Toast.makeText(ap, new StringBuilder(ap.getResources().getString(R.string.file_save_into)).append(" ").append(ICA.getVideoDirectory()).toString(), Toast.LENGTH_LONG).show();
			Intent activityIntent = new Intent(context, DialogActivity.class);
			activityIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			// These extras carry this download's settings to DialogActivity, which the
			// notification opens.
			activityIntent.putExtra("DOWNLOAD_PROCESS_ID", procecessId);
			activityIntent.putExtra("NATIVE_FILE_NAME", (fileName));
			activityIntent.putExtra("PLAYER_URL", playerUrl);
			activityIntent.putExtra("URL",  this.url.toString());
			activityIntent.putExtra("FORMAT", format);
			activityIntent.putExtra("ITEM_ID", itemId);
			activityIntent.putExtra("ITEM_LENGTH", length);
			activityIntent.putExtra("DOWNLOAD_TYPE" , 2  );
			// UPDATE_TIME carries the process id as a string, not a time.
			String notificationTime = new String(String.valueOf(procecessId));
			activityIntent.putExtra("UPDATE_TIME", notificationTime);

			// Dismissing the notification broadcasts KILL_NOTIFICATION_ACTION with the same id.
			Intent kill = new Intent("KILL_NOTIFICATION_ACTION");
			kill.putExtra("DOWNLOAD_PROCESS_ID", procecessId);

			Notification note = buildNotification(activityIntent, null, null,  "downloading to "+ ICA.getVideoDirectory().toString(), R.drawable.cd_playing, context, procecessId);
			note.flags = note.flags;
			// The notify_row layout holds the progressBar that DownloadListener.onProgress
			// updates, and it replaces whatever content view the builder set.
			note.contentView = new RemoteViews(context.getPackageName(), R.layout.notify_row);
			// Using the process id as the request code keeps the PendingIntents of different
			// downloads apart; with flags 0, a matching existing PendingIntent is reused as it is.
			note.contentIntent = PendingIntent.getActivity(context, procecessId, activityIntent , 0);
			note.deleteIntent = PendingIntent.getBroadcast(context, procecessId, kill, 0);
			note.contentView.setImageViewResource(R.id.thumbImageView, R.drawable.cd_playing);
			note.contentView.setTextViewText(R.id.queueFileTextView, new StringBuilder(context.getResources().getString(R.string.video_load_file)).append(fileName).append("...").toString());

			// The entry is stored before the notification is posted, and its presence is what the
			// listener's later callbacks check.
			notifications.put(procecessId, note);
			notificationManager.notify(procecessId, this.notifications.get(procecessId));
			Log.i("VideoTreatObject", " 2");
		}
	}

	@SuppressLint("NewApi") 
	final Notification buildNotification(Intent i, String info, String justUrl, String string,
			int resourse,  Context context, int procecessId) {
		// The PendingIntent is made with the field context, while the builder below uses the
		// context parameter.
		PendingIntent localPendingIntent = PendingIntent.getActivity(this.context, procecessId, i , 0);
		Notification note;
		// Before Honeycomb, the legacy fields and setLatestEventInfo are used, and title and text
		// are set only when info is non-null.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			note = new Notification();
			note.icon = resourse;
			if(info!=null){
				note.setLatestEventInfo(this.context, info, justUrl, localPendingIntent );
			}else{
				note.contentIntent = localPendingIntent;
			}
		} else { 
			Notification.Builder builder = new Notification.Builder(context).setContentIntent(localPendingIntent);	
			if(info!=null) builder.setContentTitle(info);
			if(justUrl!=null) builder.setContentText(justUrl);
			builder.setSmallIcon(resourse);

			// Builder.build exists from Jelly Bean on; older versions call getNotification.
			if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.JELLY_BEAN) {
				note = builder.getNotification();
			} else {
				note = builder.build();
			}
		}
		note.defaults = Notification.DEFAULT_LIGHTS;
		// This assignment replaces any flags the builder set, so every notification returned here
		// is only auto-cancel.
		note.flags = Notification.FLAG_AUTO_CANCEL;
		note.when = System.currentTimeMillis();
		note.tickerText = string;
		return note;
	}
}
