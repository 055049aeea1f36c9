/*
 * Holds application-wide state: lazily created shared managers, the current music, video and
 * friend lists, a stack of registered activities, state listeners, storage directories and a few
 * flags. onCreate has to run first, because it loads preferences into AppPreferences, reads the
 * kbps flag, registers the connectivity receiver and publishes the static instance that
 * getInstance returns. Activities call registerActivity and unregisterActivity so that
 * getCurrentActivity can return the newest one, which refreshAccount uses to open the login
 * screen. Request callbacks replace or append the shared lists, and notifyListeners passes
 * connection flags to each registered StateListener.
 */
package ixlevo.punter;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;

import com.b.DatabaseHolder;
import com.downloader.AudioTrack;
import com.downloader.DownloadManager;
import com.downloader.FileCache;
import com.downloader.Friend;
import com.downloader.VideoDownloader;
import com.downloader.VideoItem;
import com.downloader.XmlResponseGetter;
import com.listener.StateListener;
import com.utils.AppSettings;

import java.io.File;
import java.util.ArrayList;

public class ICA extends Application
{
  private VideoDownloader videoDownloader;
  /**
   * The music, video and friend lists are handed out by reference, so callers that keep a list see
   * later appends made through this class.
   */
  private ArrayList<AudioTrack> musicList = new ArrayList<AudioTrack>();
  private ArrayList<VideoItem> videoList = new ArrayList<VideoItem>();
  private ArrayList<Friend> friendsList = new ArrayList<Friend>();
  private static DownloadManager downloadManager = null;
  private static volatile FileCache requestManager = null;
  static XmlResponseGetter responseGetter = null;
  private static ICA instance;
  private boolean refreshing = false;
  AppSettings logger = AppSettings.getInstance();
  private DatabaseHolder settings = null;
  private static String className;
  private AppPreferences prefs = AppPreferences.getInstance();
  private String accountToken = null;
  private String accountName = null;
  /**
   * MusicListUpdate reads this value, uses it as an index into the music list and writes it back.
   */
  private int sessionKey = 88118811;
  int lastStatus = -1;
  boolean active=false;
  /**
   * StateListener registrations; addListener keeps at most one listener per getState() value.
   */
  ArrayList<StateListener> listeners = new ArrayList<StateListener>();

  private static File videoDirectory;
  private static File musicDirectory;

  /**
   * Registered in onCreate for connectivity changes and for the KILL_NOTIFICATION_ACTION
   * broadcast.
   */
  private BroadcastReceiver connectivityReceiver = new NetworkReceiver(this);
  /**
   * Registration order matters here, because the last entry is treated as the current activity.
   */
  private ArrayList<Activity> activities = new ArrayList<Activity>();
  private boolean webLoginRequired = false;
  private int status;
  private boolean kbpsEnabled;
  
public final void refreshAccount()
  {
      AppSettings appLogger = this.logger;
      Log.e("MusicIdolApplication","zzzzzzICA.refreshAccountzzzzzzz");
      // Only a missing access token triggers anything. The account fields are then cleared and
      // WebActivity is started from the most recently registered activity.
      if (prefs.getAccessToken() == null)
      {
        accountToken = null;
        accountName = null;
        AppSettings accountLogger = this.logger;
        Log.e("MusicIdolApplication","zzzzzzICA.getAccountzzzzzzz");

        Intent intent = new Intent(getCurrentActivity(), WebActivity.class);
        this.getCurrentActivity().startActivity(intent);
      }
    
  }

  
  public final void setRefreshing(boolean refreshing)
  {
    this.refreshing = refreshing;
  }

  public final boolean isRefreshing()
  {
    return this.refreshing;
  }

  public final void setSessionKey(int sessionKey)
  {
    this.sessionKey = sessionKey;
  }

  public final int getSessionKey()
  {
    return this.sessionKey;
  }

  public final void logAccount()
  {
    AppSettings appLogger = this.logger;
    Log.e("MusicIdolApplication","ICA.getAccount");
  }

  public final DatabaseHolder getSettings()
  {
    if (this.settings == null)
      this.settings = DatabaseHolder.getInstance();
    return this.settings;
  }

  // Hands the state to a snapshot of the registered listeners.
  static void notifyListeners(ICA application, boolean connected, boolean changed)
  {
    ArrayList<StateListener> registered = application.listeners;
    // Copying into an array first means a listener that adds or removes listeners inside setFlags
    // does not change the loop being run. An empty list gives a null snapshot, and no listener is
    // called.
    int size = registered.size();
    StateListener[] snapshot;
    if (size > 0)
    {
      snapshot = new StateListener[size];
      registered.toArray(snapshot);
    }
    else
    {
      snapshot = null;
    }
    if (snapshot != null)
    {
      for (int i = 0; i < snapshot.length; i++)
      {
        snapshot[i].setFlags(connected, changed);
      }
    }
  }

  public final void addListener(StateListener listener)
  {
    // A listener whose getState() equals that of one already registered is ignored. For example, a
    // second listener reporting state 3 is not added.
    for (int i=0;i<this.listeners.size(); i++)
    {
      if (this.listeners.get(i).getState() != listener.getState())
        continue;
      return;
    }
    this.listeners.add(listener);
  }

  public final void removeListener(StateListener listener)
  {
    this.listeners.remove(listener);
    // Also drops one null entry, if the list holds one.
    this.listeners.remove(null);
  }

  @Override
  public void onCreate()
  {
    AppPreferences appPreferences = AppPreferences.getInstance();
    // The preferences and editor are stored on the AppPreferences singleton here. Anything that
    // uses them, such as setKbpsEnabled, depends on onCreate having run.
    appPreferences.preferences = getSharedPreferences("musicdol_preferences", 0);
    appPreferences.editor = appPreferences.preferences.edit();
    // kbpsEnabled starts from the stored "kbps" value.
    this.kbpsEnabled = appPreferences.preferences.getBoolean("kbps", false);
    IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    intentFilter.addAction("KILL_NOTIFICATION_ACTION");
    registerReceiver(connectivityReceiver, intentFilter);
    // This is a static assignment made through this; getInstance returns null before this point.
    this.instance = this;
    this.className = getClass().getName();
  }

  @Override
  public void onLowMemory()
  {
    AppSettings appLogger = this.logger;
    Log.e(this.className, "onLowMemory!");
  }

  @Override
  public void onTerminate() {
	 
    AppSettings appLogger = this.logger;
    Log.e(this.className, "OnTerminate");
  }

  
  public static XmlResponseGetter getResponseGetter()
  {
    if (responseGetter == null)
    {
      responseGetter = XmlResponseGetter.getInstance();
    }
    return responseGetter;
  }

  public final VideoDownloader getVideoDownloader()
  {
    if(this.videoDownloader==null){
      this.videoDownloader = VideoDownloader.getInstance(this);
    }
    return this.videoDownloader;
  }
  
  public final ArrayList<Friend> getFriendsList()
  {
    if (this.friendsList == null)
      this.friendsList = new ArrayList<Friend>();
    return this.friendsList;
  }

  public final void setFriendsList(ArrayList<Friend> friends)
  {
    AppSettings appLogger = this.logger;
    Log.d("MusicIdolApplication", "public void setFriendsList");
    this.friendsList = friends;
  }

  /**
   * After setMusicList(null), which both failure callbacks in RequestHandler perform, this getter
   * hands out a new empty list instead of null.
   */
  public final ArrayList<AudioTrack> getMusicList()
  {
    if (this.musicList == null)
      this.musicList = new ArrayList<AudioTrack>();
    return this.musicList;
  }

  public final void setMusicList(ArrayList<AudioTrack> tracks)
  {
    this.musicList = tracks;
  }

  /**
   * When a list exists, the tracks are appended to it in place, so holders of the old reference
   * see the new items. Otherwise the argument is copied into a new list. In both cases the live
   * list is returned.
   */
  public final ArrayList<AudioTrack> appendMusicList(ArrayList<AudioTrack> tracks){
    if (this.musicList != null)
      this.musicList.addAll(tracks);
    else
      this.musicList = new ArrayList<AudioTrack>(tracks);
    return this.musicList;
  }

  public final ArrayList<VideoItem> getVideoList()
  {
    if (this.videoList == null)
      this.videoList = new ArrayList<VideoItem>();
    return this.videoList;
  }

  public final void setVideoList(ArrayList<VideoItem> videos)
  {
    this.videoList = videos;
  }

  public final ArrayList<VideoItem> appendVideoList(ArrayList<VideoItem> videos)
  {
    if (this.videoList != null)
      this.videoList.addAll(videos);
    else
      this.videoList = new ArrayList<VideoItem>(videos);
    return this.videoList;
  }

  /**
   * These static getters create their object on the first call and return the same reference
   * afterwards.
   */
  public static DownloadManager getDownloadManager()
  {
    if (downloadManager == null)
      downloadManager = DownloadManager.getInstance();
    return downloadManager;
  }

  public static ICA getInstance()
  {
    return instance;
  }

  public static File getMusicDirectory()
  {
    return musicDirectory;
  }

  public static File getVideoDirectory()
  {
    return videoDirectory;
  }


  public final void registerActivity(Activity activity)
  {
    if (this.activities != null)
      this.activities.add(activity);
  }

  public final void unregisterActivity(Activity activity)
  {
    if (this.activities != null)
    {
      this.activities.remove(activity);
      this.activities.remove(null);
    }
  }

  /**
   * Returns the most recently registered activity still in the list, or null when none is
   * registered.
   */
  public final Activity getCurrentActivity()
  {
    if (this.activities.size() == 0)
      return null;
    return (Activity)this.activities.get(-1 + this.activities.size());
  }

  public final void finishICActivities()
  {
    // Only ICActivity instances are finished; activities of any other type stay registered.
    for (int i = 0; i < this.activities.size(); i++)
    {
      if (!(this.activities.get(i) instanceof ICActivity))
        continue;
      Activity activity = (Activity)this.activities.get(i);
      activity.finish();
      try
      {
        // ICActivity.finish has already unregistered it; either way the next entry is now at i
        this.activities.remove(activity);
        i--;
      }
      catch (Exception e)
      {
        AppSettings appLogger = this.logger;
        e.printStackTrace();
      }
      
    }
  }

  
  /**
   * Chooses the music and video folders from the storage state and the saved music folder, and
   * creates whichever are missing. Only then does it publish them to the static getters, which
   * return null until this method has run.
   */
  public final void createStorageDirectories()
  {
    AppSettings appLogger = this.logger;
    Log.e("MusicIdolApplication", "createCacheAndFilesDirectories()");
    File musicDir;
    File videoDir;

    // With external storage present and no saved folder, music goes to MusicVK and video to
    // VideoVK under the storage root. A saved folder is used for music only if it already exists;
    // otherwise both fall back to those defaults. Video always uses VideoVK in this branch.
    if (!Environment.getExternalStorageState().equals("removed"))
    {
      if (this.prefs.getMusicFolder() == null)
      {
        File externalStorage = Environment.getExternalStorageDirectory();
        musicDir = new File(externalStorage, "MusicVK");
        videoDir = new File(externalStorage, "VideoVK");
      }
      else
      {
        File externalStorage = Environment.getExternalStorageDirectory();
        musicDir = new File(this.prefs.getMusicFolder());

        videoDir = new File(externalStorage, "VideoVK");
        if (!musicDir.exists())
        {
          File fallbackStorage = Environment.getExternalStorageDirectory();
          musicDir = new File(fallbackStorage, "MusicVK");
          videoDir = new File(fallbackStorage, "VideoVK");
        }
      }
    } else  if (this.prefs.getMusicFolder() != null)
     {
    	musicDir = new File(this.prefs.getMusicFolder());
        videoDir = getFilesDir();
				if (!musicDir.exists()) {
					videoDir = getFilesDir();
					musicDir = getFilesDir();
				}
			
     } else{
        videoDir = getFilesDir();
        musicDir = getFilesDir();
    }
    if (!musicDir.exists())
    {
      // mkdirs also creates any missing parent folders.
      musicDir.mkdirs();
    }
    if (!videoDir.exists())
    {
      videoDir.mkdirs();
    }
    videoDirectory = videoDir;
    musicDirectory = musicDir;
  }

  public static FileCache getRequestManager()
  {
    if (requestManager == null)
      requestManager = FileCache.getInstance();
    return requestManager;
  }

  /**
   * The status and the web-login flag are always set together; both link callbacks in
   * RequestHandler reset them with (0, false).
   */
  public final void setStatus(int status, boolean webLoginRequired)
  {
    this.status = status;
    this.webLoginRequired = webLoginRequired;
  }

  
  public final int getStatus()
  {
    return this.status;
  }

  
  public final boolean isWebLoginRequired()
  {
    return this.webLoginRequired;
  }

  
  public final void setKbpsEnabled(boolean enabled)
  {
    this.kbpsEnabled = enabled;
    // Writes through to the shared editor and commits synchronously, so the value is stored and
    // read back by onCreate on the next start.
    AppPreferences appPreferences = AppPreferences.getInstance();
    appPreferences.editor.putBoolean("kbps", enabled);
    appPreferences.editor.commit();
  }

  
  public final boolean isKbpsEnabled()
  {
    return this.kbpsEnabled;
  }
}
