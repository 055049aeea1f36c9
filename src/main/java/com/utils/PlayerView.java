/*
 * Single music player view for the app. It inflates the player controls, holds one static
 * MediaPlayer shared with the listener and task classes, and drives a status bar notification
 * whose buttons send broadcasts to NotificationListener. loadTrack picks a track from the app's
 * music list and sets needsInit. togglePlayback then binds or starts PlayerService and either
 * pauses, resumes, or hands the url to InitPlayerTask on a background thread; the prepare it runs
 * ends in PreparedListener. While playing, progress is polled once a second through
 * ProgressUpdateTask, and completion or the next and previous buttons move through the list via
 * the activity's selectItem.
 */
package com.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.downloader.AudioTrack;
import com.downloader.XmlResponseGetter;
import com.listener.ResultListener;
import com.ui.CustomButton;

import java.util.Iterator;

import ixlevo.punter.AppPreferences;
import ixlevo.punter.ICA;
import ixlevo.punter.ICActivity;
import ixlevo.punter.NotificationListener;
import ixlevo.punter.R;

public final class PlayerView extends RelativeLayout
{
  /**
   * Process-wide singleton created by getInstance and dropped by clearInstance; the Context of the
   * first caller is kept for the view's life.
   */
  private static PlayerView instance;
  /**
   * Static and shared with the listener and task classes. It is null after releasePlayer and replaced
   * by createPlayer, so every reader checks it again.
   */
  static MediaPlayer mediaPlayer;
  /**
   * Range 0 to 100, as set in initView: primary progress is the played percentage and secondary
   * progress is the buffered percentage.
   */
  ProgressBar progressBar;
  private TextView positionText;
  TextView durationText;
  private TextView loadingView;
  private TextView nameText;
  private CustomButton favoriteButton;
  /**
   * Built once in initView and null before that, which is why every notification update checks it
   * first.
   */
  Notification notification;
  private NotificationManager notificationManager;
  private AudioTrack currentMusic;
  PlayerService service;
  /**
   * Last buffering percentage from BufferingListener, reset to 0 by resetPlayer; while it is 0,
   * updateProgress skips the loading label and the position text.
   */
  int bufferPercent;
  private RelativeLayout playerLayout;
  /**
   * True only from PreparedListener.onPrepared until the next reset or completion; it gates
   * isPlaying, seeking and the pause/resume branch of togglePlayback.
   */
  boolean prepared;
  boolean completed;
  /**
   * Set by loadTrack and by a failed prepare. While it is true, togglePlayback starts a fresh load
   * instead of resuming, and prepareAndPlay clears it once the load thread starts.
   */
  private boolean needsInit;
  /**
   * Read by PreparedListener to decide whether a finished prepare starts playback right away.
   */
  boolean playWhenReady;
  /**
   * Stream address of the current track, taken from its redirectUrl; InitPlayerTask loads it and
   * prepareFailed compares failure reports against it.
   */
  String url;
  private String title;
  private String artist;
  private int quality;
  /**
   * 0 means the track has no lyrics: loadTrack greys out the favorite button and a lyrics click
   * does nothing.
   */
  int lyricsId;
  /**
   * Track length in milliseconds as reported by the prepared player, used to turn positions into
   * percentages and back.
   */
  int duration;
  /**
   * Index of the current track in the app's music list; playNext, playPrevious and refreshUrl work
   * from it.
   */
  private int position;
  private int trackLength;
  private int fileSize;
  private int bitRate;
  private ImageView playButton;
  private ImageView nextButton;
  private ImageView prevButton;
  final String tag = getClass().getName().toString();
  private boolean autoPlayEnabled = true;
  /**
   * -1 means no pending seek. resetPlayer sets it to 0.
   */
  int seekTarget = -1;
  private XmlResponseGetter manager = XmlResponseGetter.getInstance();
  /**
   * Bound to the Looper of the thread that constructed the view; updateProgress posts its
   * one-second ticks here.
   */
  private final Handler handler = new Handler();
  boolean serviceBound = false;
  private MediaPlayer.OnBufferingUpdateListener bufferingListener = new BufferingListener(this);
  private MediaPlayer.OnErrorListener errorListener = new PlayerErrorListener(this);
  private MediaPlayer.OnCompletionListener completionListener = new CompletionListener(this);
  MediaPlayer.OnPreparedListener preparedListener = new PreparedListener(this);
  private final int stateIdle = 100;
  private final int statePlaying = 101;
  /**
   * Used only by togglePlayback's not-prepared branch: idle means a tap should request playback,
   * and playing means a tap withdraws the pending start.
   */
  private int state = stateIdle;
  private View.OnClickListener playClickListener = new PlayPauseClickListener(this);
  private View.OnClickListener nextClickListener = new NextClickListener(this);
  private View.OnClickListener prevClickListener = new PrevClickListener(this);
  private ResultListener requestCallback = new MusicRequestCallback(this);
  private boolean requestPending = false;
  private View.OnClickListener lyricsClickListener = new LyricsClickListener(this);
  private View.OnTouchListener seekTouchListener = new SeekTouchListener(this);
  private View.OnClickListener noopClickListener = new NoOpClickListener(this);
  AppSettings logger = AppSettings.getInstance();
  private ServiceConnection serviceConnection;
  private Context context;

  /**
   * Private, so getInstance is the only way in. The shared player is created at once, so
   * mediaPlayer stays non-null until releasePlayer runs; the layout waits for initView.
   */
  private PlayerView(Context paramContext) {
    super(paramContext, null);

    setId(333333);

    setVisibility(View.VISIBLE);
    this.context = paramContext;

    createPlayer();
    this.serviceConnection = new PlayerServiceConnection(this);
  }

  @Override
  public final void setVisibility(int paramInt) {
    super.setVisibility(paramInt);
  }

  @Override
  public final int getVisibility() {
    return super.getVisibility();
  }

  /**
   * Can be called more than once. The player is recreated if releasePlayer nulled it, but the
   * layout, listeners and notification are built only on the first call, while playerLayout is
   * still null.
   */
  public final void initView() {
    // Re-read from preferences on every call, which overrides any earlier setAutoPlay value.
    this.autoPlayEnabled = AppPreferences.getInstance().isStoreMusicHistory();
    if (mediaPlayer == null) {
      createPlayer();
    }
    Log.e(this.tag, "}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}}} playerView = " + this.playerLayout);
    if (this.playerLayout == null) {
      // Registered only here, inside the first-call block, so the callback is added once.
      this.manager.addListener(this.requestCallback);
      // Inflating with this view as root attaches the layout to it, and inflate returns that root,
      // so playerLayout is this view itself and its lookups match plain findViewById.
      this.playerLayout = ((RelativeLayout)LayoutInflater.from(this.context).inflate(R.layout.player, this));
      this.playButton = ((ImageView)this.playerLayout.findViewById(R.id.playBtn));
      this.playButton.setEnabled(true);
      this.playButton.setOnClickListener(this.playClickListener);
      this.nextButton = ((ImageView)findViewById(R.id.nextImgBtn));
      this.nextButton.setOnClickListener(this.nextClickListener);

      this.prevButton = ((ImageView)findViewById(R.id.prevImgBtn));
      this.prevButton.setOnClickListener(this.prevClickListener);

      this.progressBar = ((ProgressBar)this.playerLayout.findViewById(R.id.progress));
      this.progressBar.setMax(100);
      this.progressBar.setOnTouchListener(this.seekTouchListener);

      this.positionText = ((TextView)this.playerLayout.findViewById(R.id.position));
      this.durationText = ((TextView)this.playerLayout.findViewById(R.id.duration));
      this.favoriteButton = ((CustomButton)this.playerLayout.findViewById(R.id.favoriteBtn));
      this.favoriteButton.setImages(R.drawable.icon_favorite_up, R.drawable.icon_favorite_down);
      // The favorite button is wired to the lyrics listener.
      this.favoriteButton.setOnClickListener(this.lyricsClickListener);
      this.loadingView = ((TextView)this.playerLayout.findViewById(R.id.loadingView));
      this.nameText = ((TextView)this.playerLayout.findViewById(R.id.trackName));

      // create the notification
      this.notificationManager = ((NotificationManager)this.context.getSystemService("notification"));
      Intent localIntent = new Intent(this.context, ICActivity.class);
      localIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      String info = this.context.getString(R.string.androidKsnotifikacija);
      Context c = this.context;

      // Tapping the notification body brings ICActivity back; FLAG_ACTIVITY_SINGLE_TOP reuses it
      // when it is already on top instead of stacking a new one.
      PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, localIntent, 0);

      // From API 16 on, build() replaces getNotification(), so three paths produce the same kind
      // of object.
      if(Build.VERSION.SDK_INT < 11)
      {
          /**
           * в версиях ниже 11 будем устанавливать свойства напрямую
           */
          this.notification = new Notification();
          notification.icon = R.drawable.ic_launcher ;
          notification.contentIntent = contentIntent;
      }else
      {
          Notification.Builder builder = new Notification.Builder(c) .setContentIntent(contentIntent);
          builder.setSmallIcon(R.drawable.ic_launcher);
          if(Build.VERSION.SDK_INT < 16)
          {
              this.notification = builder.getNotification();
          }else
          {
              this.notification = builder.build();
          }
      }
      // These fields are set after building, so every path ends with the same lights, time, ticker
      // and custom status_bar layout.
      this.notification.defaults = Notification.DEFAULT_LIGHTS;
      this.notification.when = System.currentTimeMillis();
      this.notification.tickerText = info;
      this.notification.contentView = new RemoteViews(this.context.getPackageName(), R.layout.status_bar) ;
      // The four control images are set only on API 11 and above; below that only the general
      // status icon is set.
      if(Build.VERSION.SDK_INT > 10 )
      {
          notification.contentView.setImageViewResource(R.id.image_musicpic, R.drawable.white_prew);
          notification.contentView.setImageViewResource(R.id.image_playpause, R.drawable.white_play);
          notification.contentView.setImageViewResource(R.id.image_next, R.drawable.white_next);
          notification.contentView.setImageViewResource(R.id.image_cancel, R.drawable.white_cancel);
      }
      notification.contentView.setImageViewResource(R.id.image, R.drawable.status_icon);

      /**
       * ****** обработчики нажатий
       */

      /**
       * prew
       */
      Intent prevIntent = new Intent(this.context, NotificationListener.class);
      prevIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      prevIntent.putExtra("action", "prew");
      // Each button uses its own request code so the system keeps the four broadcast
      // PendingIntents apart instead of merging them, since extras alone do not make them
      // distinct; the action extra tells NotificationListener which button was pressed.
      notification.contentView.setOnClickPendingIntent(R.id.image_musicpic, PendingIntent.getBroadcast(this.context, 123, prevIntent, 0));

      /**
       * play/pause
       */
      Intent playPauseIntent = new Intent(this.context, NotificationListener.class);
      playPauseIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      playPauseIntent.putExtra("action", "play");
      notification.contentView.setOnClickPendingIntent(R.id.image_playpause, PendingIntent.getBroadcast(this.context, 321, playPauseIntent, 0));

      /**
       * next
       */
      Intent nextIntent = new Intent(this.context, NotificationListener.class);
      nextIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      nextIntent.putExtra("action", "next");
      notification.contentView.setOnClickPendingIntent(R.id.image_next, PendingIntent.getBroadcast(this.context, 132, nextIntent, 0));

      /**
       * close
       */
      Intent cancelIntent = new Intent(this.context, NotificationListener.class);
      cancelIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      cancelIntent.putExtra("action", "close");
      notification.contentView.setOnClickPendingIntent(R.id.image_cancel, PendingIntent.getBroadcast(this.context, 331, cancelIntent, 0));
    }
  }

  /**
   * Creates the singleton on the first call; later calls ignore their Context and return the same
   * view.
   */
  public static PlayerView getInstance(Context paramContext) {
    if (instance == null) {
      instance = new PlayerView(paramContext);
    }
    return instance;
  }

  /**
   * Replaces the shared player without releasing the old one, so callers release it first.
   */
  final void createPlayer() {
    mediaPlayer = new MediaPlayer();
    // A fresh MediaPlayer starts with no listeners, so these calls are what connect each new
    // instance back to this view.
    mediaPlayer.setOnPreparedListener(this.preparedListener);
    mediaPlayer.setOnCompletionListener(this.completionListener);
    mediaPlayer.setOnErrorListener(this.errorListener);
    mediaPlayer.setOnBufferingUpdateListener(this.bufferingListener);
    mediaPlayer.setScreenOnWhilePlaying(true);
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
  }

  public final void setAutoPlay(boolean paramBoolean) {
    this.autoPlayEnabled = paramBoolean;
  }

  /**
   * Makes list item paramInt the current track without touching the MediaPlayer. It records the
   * index, url, title, artist and lyrics id, shows the play icon and sets needsInit so the next
   * togglePlayback prepares the new url. An index outside the list shows a toast and returns
   * early, with position already changed and currentMusic left null.
   */
  public final void loadTrack(int paramInt){
    Log.e(this.tag, ">>>>>>>>>>>>>>>>>>>>>>> setDataSource");
    this.position = paramInt;
    this.currentMusic = null;
    try
    {
      this.currentMusic = ICA.getInstance().getMusicList().get(paramInt);
    }
    catch (IndexOutOfBoundsException localIndexOutOfBoundsException)
    {
      Toast.makeText(ICA.getInstance(), ICA.getInstance().getResources().getString(R.string.oncannotdownonReload), Toast.LENGTH_LONG).show();
      return;
    }
    // Tells togglePlayback and prepareAndPlay that the player still holds the previous track.
    this.needsInit = true;
    this.lyricsId = this.currentMusic.lyricsId;
    if (this.lyricsId == 0)
    {
      this.favoriteButton.setInactive(true);
    }
    else
    {
      this.favoriteButton.setInactive(false);
    }

    this.url = this.currentMusic.redirectUrl;

    this.playButton.setBackgroundResource(R.drawable.white_play);

    // Back to idle, so the first tap on a newly loaded track requests playback.
    this.state = stateIdle;

    this.title = this.currentMusic.getName();
    // Titles longer than 41 characters are cut to their first 40. For example, a 50-character name
    // keeps characters 0 to 39, while one of exactly 41 stays whole.
    if (this.title == null)
      this.title = "noname";
    else if (this.title.length() > 41)
      this.title = this.title.substring(0, 40);
    if (this.notification != null)
      this.notification.contentView.setTextViewText(R.id.song_title, this.title + ".mp3");
    this.trackLength = this.currentMusic.getDuration();
    this.artist = this.currentMusic.artist;
    if (this.artist == null)
      this.artist = "unknown";

    this.nameText.setText(this.context.getResources().getString(R.string.not_now_playing) + " " + this.title);
  }

  /**
   * Re-reads the redirect url at the current index. If that index no longer exists, it shows a
   * toast and moves to index 0 but keeps the old url. Either way, requestPending ends up false.
   */
  public final void refreshUrl()
  {
    try
    {
      this.url = ICA.getInstance().getMusicList().get(this.position).redirectUrl;
    } catch (IndexOutOfBoundsException localIndexOutOfBoundsException) {
      localIndexOutOfBoundsException.printStackTrace();

      Toast.makeText(ICA.getInstance(), ICA.getInstance().getResources().getString(R.string.oncannotdownonIpReload), Toast.LENGTH_LONG).show();
      Log.e(this.tag, "ipchanged_retry_request first");

      this.position = 0;
    }
    this.requestPending = false;
  }

  public final String getUrl() {
    return this.url;
  }

  /**
   * Releases the player on a new thread through ReleasePlayerTask and returns at once. Until that
   * thread runs, mediaPlayer still holds the old player; afterwards it is null until initView or
   * createPlayer makes a new one.
   */
  public final void releasePlayer() {
    Log.e(this.tag, "release()");
    ReleasePlayerTask releasePlayerTask = new ReleasePlayerTask(this);
    new Thread(releasePlayerTask).start();
  }

  /**
   * Clears all progress state and returns the player to its idle state. seekTarget becomes 0 here,
   * not the -1 it starts with, and playWhenReady is cleared, so callers that want playback must
   * set it again afterwards.
   */
  public final void resetPlayer()
  {
    Log.e(this.tag, "reset()");
    this.prepared = false;
    this.seekTarget = 0;
    this.playWhenReady = false;
    this.progressBar.setProgress(0);
    this.progressBar.setSecondaryProgress(0);
    this.bufferPercent = 0;
    if (PlayerView.mediaPlayer != null) {
      PlayerView.mediaPlayer.reset();
      PlayerView.mediaPlayer.setOnPreparedListener(this.preparedListener);
    }
  }

  /**
   * Asks the MediaPlayer only after a prepare has succeeded; with no player, or before that, the
   * answer is false.
   */
  public final boolean isPlaying() {
    boolean b = false;
    if ((mediaPlayer != null) && (this.prepared))
      b = mediaPlayer.isPlaying();
    return b;
  }

  /**
   * Works through playerLayout, so initView must have run first.
   */
  public final void setControlsVisible(boolean paramBoolean)
  {
    this.playerLayout.findViewById(R.id.topDiv).setVisibility(paramBoolean?View.VISIBLE:View.GONE);
  }

  /**
   * Formats milliseconds as mm:ss, padding each part to two digits, and never folds minutes into
   * hours. For example, 754000 ms is 754 s, or 12 min 34 s, giving "12:34"; 65000 ms gives
   * "01:05", and 6000000 ms gives "100:00".
   */
  static String formatTime(int paramInt)
  {
    int seconds = (paramInt / 1000);
    String minutesText = String.valueOf(seconds / 60);
    String secondsText = String.valueOf(seconds % 60);
    return ((minutesText.length() > 1) ? minutesText : new StringBuilder().append('0').append(minutesText).toString()) + ':'
        + ((secondsText.length() > 1) ? secondsText : new StringBuilder().append('0').append(secondsText).toString());
  }

  /**
   * Called from PreparedListener, togglePlayback and ProgressUpdateTask. It reschedules itself a
   * second later only while the player reports playing, so the loop stops by itself on pause or
   * completion.
   */
  final void updateProgress() {
    if (mediaPlayer == null) {
      return;
    }
    int i = 0;
    // If reading the position throws, this tick ends and no further update is scheduled.
    try {
      i = mediaPlayer.getCurrentPosition();
    } catch (Exception localException) {
      return;
    }
    // Example: 30000 ms into a 120000 ms track gives f = 0.25, so the bar shows 25.
    float f = (float) i / this.duration;

    this.progressBar.setProgress((int)(f * 100.0F));

    // Once buffering has been reported, the loading label shows when playback has caught up with
    // the buffer. At 25% played, 20% buffered shows it and 40% buffered hides it. The position
    // text also updates only in this case.
    if (this.bufferPercent != 0) {
      if (this.bufferPercent <= f * 100.0F)
      {
        if (this.loadingView.getVisibility() == View.GONE)
        {
          this.loadingView.setVisibility(View.VISIBLE);
        }
      }
      else if (this.loadingView.getVisibility() == View.VISIBLE) {
        this.loadingView.setVisibility(View.GONE);
      }
      this.positionText.setText(formatTime(i));
    }
    if (mediaPlayer.isPlaying()) {
      ProgressUpdateTask progressUpdateTask = new ProgressUpdateTask(this);
      this.handler.postDelayed(progressUpdateTask, 1000 );
    }
  }

  /**
   * Compares class names across all running services, leaving none out.
   */
  private boolean isServiceRunning(Class<?> paramClass) {
    boolean bool = false;
    Iterator localIterator = ((ActivityManager)this.context.getApplicationContext().getSystemService("activity")).getRunningServices(Integer.MAX_VALUE).iterator();
    while (true) {
      if (!localIterator.hasNext())
      {
        return bool;
      }
      ActivityManager.RunningServiceInfo localRunningServiceInfo = (ActivityManager.RunningServiceInfo)localIterator.next();
      if (paramClass.getName().equals(localRunningServiceInfo.service.getClassName())) {
        bool = true;
      }
    }
  }

  /**
   * Single entry point for play/pause taps. It first makes sure PlayerService is bound or running,
   * then returns early if there is no player or the list is empty. A prepared player with no new
   * track pending is paused or resumed. A pending track is reset and loaded to play. An unprepared
   * player flips state between requesting and withdrawing automatic start.
   */
  public final void togglePlayback ()
  {
    // The first tap only binds; BIND_AUTO_CREATE brings the service up, and
    // PlayerServiceConnection sets serviceBound later. Once bound, a service that is no longer
    // running is started explicitly.
    if (!this.serviceBound) {
      this.context.getApplicationContext().bindService(new Intent(this.context, PlayerService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
    }
    else if (!isServiceRunning(PlayerService.class)) {
      this.context.getApplicationContext().startService(new Intent(this.context, PlayerService.class));
    }

    if ((mediaPlayer == null) || (ICA.getInstance().getMusicList().size() == 0)) {
      return;
    }

    if (this.notificationManager == null) {
      this.notificationManager = ((NotificationManager)this.context.getSystemService("notification"));
    }


    Log.e(this.tag, "1");

    if (this.prepared)
    {
      // Pausing needs both a playing player and no new track waiting; a prepared but stopped
      // player, or one with a new track loaded, goes to the else branch.
      if ((mediaPlayer.isPlaying()) && (!this.needsInit)) {
      Log.e(this.tag, "4");
      mediaPlayer.pause();
      this.state = stateIdle;
      this.playButton.setBackgroundResource(R.drawable.white_play);

      if (this.notification != null)
      {
        if (Build.VERSION.SDK_INT > 10){
            this.notification.contentView.setImageViewResource(R.id.image_playpause, R.drawable.white_play);
        }
        // Uses the same id as startForeground, so this updates the service's foreground
        // notification rather than adding a second one.
        this.notificationManager.notify(443344, this.notification);
      } }
    else
      {
        Log.e(this.tag, "5");
        if (this.needsInit) {
          Log.e(this.tag, "6");
          if (this.notification != null)
          {
            if (Build.VERSION.SDK_INT > 10){
                this.notification.contentView.setImageViewResource(R.id.image_playpause, R.drawable.white_pause);
            }
            this.notificationManager.notify(443344, this.notification);
          }
          resetPlayer();
          if (this.currentMusic != null) {
            this.loadingView.setVisibility(View.VISIBLE);
          }

          // Set after resetPlayer, which clears it; in the other order, the new track would
          // prepare without starting.
          this.playWhenReady = true;

          prepareAndPlay();
        } else {
          // Resumes a paused track that is still loaded and restarts the one-second progress loop,
          // which stopped when playback paused.
          mediaPlayer.start();
          this.playButton.setBackgroundResource(R.drawable.white_pause);

          if (this.notification != null)
          {
            if (Build.VERSION.SDK_INT > 10) {
              this.notification.contentView.setImageViewResource(R.id.image_playpause, R.drawable.white_pause);
            }
            this.notificationManager.notify(443344, this.notification);
          }

          this.state = statePlaying;

          updateProgress();
        }
      }
    }
    else
    {
      // Not prepared: with a new track pending, the old player is released and rebuilt with
      // listeners before the state flip. A player the loader is still preparing is kept.
      if (this.needsInit) {
        mediaPlayer.release();
        createPlayer();
      }
      // The state field decides here. A tap while idle requests playback once preparation
      // finishes; a second tap before that only clears playWhenReady, so the load completes
      // without starting. If a load is already running, prepareAndPlay starts nothing and the
      // running prepare reads playWhenReady.
      if (this.state == stateIdle)
      {
        Log.e(this.tag, "2");
        this.playWhenReady = true;
        this.playButton.setBackgroundResource(R.drawable.white_pause);
        if (this.notification != null)
        {
          if (Build.VERSION.SDK_INT > 10){
              this.notification.contentView.setImageViewResource(R.id.image_playpause, R.drawable.white_pause);
            }
          this.notificationManager.notify(443344, this.notification);
        }
        this.state = statePlaying;
        if (this.currentMusic != null) {
          this.loadingView.setVisibility(View.VISIBLE);
        }
        prepareAndPlay();
      }
      else
      {
        Log.e(this.tag, "3");
        this.playWhenReady = false;
        this.playButton.setBackgroundResource(R.drawable.white_play);
        if (this.notification != null)
        {
          if (Build.VERSION.SDK_INT > 10){
              this.notification.contentView.setImageViewResource(R.id.image_playpause, R.drawable.white_play);
            }
          this.notificationManager.notify(443344, this.notification);
        }
        this.state = stateIdle;
        if (this.currentMusic != null) {
          this.loadingView.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * While the list is refreshing and present, jumps to item 0 and ends the refresh. Otherwise it
   * moves to position + 1 unless the list is empty or the current track is the last one. For
   * example, with 5 items and position 4, nothing happens.
   */
  public final void playNext()
  {
    if ((ICA.getInstance().isRefreshing()) && (ICA.getInstance().getMusicList() != null))
    {
      Log.e(this.tag, "nextClickImitate() position=0");
      ((ICActivity)this.context).selectItem(0);
      ICA.getInstance().setRefreshing(false);
    }
    else
    {
      if ((ICA.getInstance().isRefreshing()) || (ICA.getInstance().getMusicList().size() == 0) || (this.position >= ICA.getInstance().getMusicList().size() - 1))
        return;
      ((ICActivity)this.context).selectItem(this.position + 1);
    }
  }

  /**
   * Steps back one item unless a refresh is running, the list is empty, or the current index is
   * already 0 or less.
   */
  public final void playPrevious()
  {
      if (ICA.getInstance().isRefreshing())
          return;
      if (ICA.getInstance().getMusicList().size() == 0)
          return;
      if(position <= 0)
          return;
      ((ICActivity)this.context).selectItem(position-1);
  }

  /**
   * Starts InitPlayerTask only when a new track is pending, and clears needsInit right away so
   * repeated taps do not start a second load of the same url.
   */
  private void prepareAndPlay() {
    if (this.needsInit)
    {
      InitPlayerTask initPlayerTask = new InitPlayerTask(this);
      new Thread(initPlayerTask).start();
      this.needsInit = false;
      this.playButton.setBackgroundResource(R.drawable.white_pause);
    }
  }

  /**
   * The stream at failedUrl could not be opened or prepared. If that track is still the current
   * one, this says so and leaves it loaded, so the next tap prepares it again.
   */
  final void prepareFailed(String failedUrl) {
    // A report for an older url is dropped, so a late failure from a previous track cannot reset
    // the controls of the one now loaded.
    if (!failedUrl.equals(this.url))
      return;
    Toast.makeText(ICA.getInstance(), ICA.getInstance().getResources().getString(R.string.oncannotdownonReload), Toast.LENGTH_LONG).show();
    this.needsInit = true;
    this.playWhenReady = false;
    this.state = stateIdle;
    this.playButton.setBackgroundResource(R.drawable.white_play);
    this.loadingView.setVisibility(View.GONE);
  }

  public final boolean isRequestPending()
  {
    return this.requestPending;
  }

  /**
   * Unbinds before stopping, because a bound service keeps running after stopService. Unbind
   * errors are printed, and the flag is cleared anyway. The notification is cancelled even when
   * the service was not running.
   */
  public final void stopPlayerService() {
    if (isServiceRunning(PlayerService.class)) {
      if (this.serviceBound) {
        try {
          this.context.getApplicationContext().unbindService(this.serviceConnection);
        }
        catch (Exception localException) {
          localException.printStackTrace();
        }
        this.serviceBound = false;
      }
      this.context.getApplicationContext().stopService(new Intent(this.context, PlayerService.class));
    }
    if ((this.notification != null) && (this.notificationManager != null)) {
      this.notificationManager.cancel(443344);
    }


  }
  /**
   * Only drops the static reference: it neither releases the player nor stops the service, and the
   * next getInstance builds a new view.
   */
  public static void clearInstance(){
      instance = null;
  }
}
