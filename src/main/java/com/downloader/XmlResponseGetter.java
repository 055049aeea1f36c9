/*
 * Singleton that turns list requests for audio, video and friends, and lyrics lookups, into
 * background threads, then reports their outcome to registered ResultListeners on the handler's
 * thread. performAsyncRequest maps a numeric place code to one path. Each path hops to a
 * short-lived thread that calls a synchronized perform method. That method sets a busy flag, posts
 * a start message and launches the worker thread. Workers answer with handler messages.
 * handleMessage clears the matching busy flag and fans the result out to a copy of the listener
 * list. searchPlace, the last queries and the reload/clear flags are shared by all paths. The
 * static setters persist modes through searchSettings.
 */
package com.downloader;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import ixlevo.punter.AppPreferences;
import ixlevo.punter.ICA;
import com.b.HistoryManager;
import com.listener.ResultListener;
import com.utils.AppSettings;
import com.utils.VideoLink;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Загружает списки аудиотреков {@link AudioTrack}, видео {@link VideoItem} и друзей {@link Friend}
 * в параллельных потоках и рассылает результаты слушателям {@link ResultListener} через обработчик сообщений.
 */
final public class XmlResponseGetter implements Handler.Callback {
	/**
	 * Read from the "api.base.url" system property and falling back to the VK method endpoint;
	 * LyricsRequest appends the method name and parameters to it.
	 */
	final String apiBaseUrl = System.getProperty("api.base.url", "https://api.vk.com/method/");
	/**
	 * The busy flags are set when a perform method starts a worker, and cleared by the matching
	 * completion or failure message or by abortRequest; isBusy ORs all three.
	 */
	volatile boolean musicBusy = false;
	private volatile boolean videoBusy = false;
	private volatile boolean friendsBusy = false;
	
	/** XmlResponseGetter экземпляр данного класса.  */
	static XmlResponseGetter instance;
	/**
	 * Replaced by each constructor run; the static setters below dereference it, so calling them
	 * before getInstance throws NullPointerException.
	 */
	static DownloadSettings searchSettings;
	
	AppSettings appLog;
	AppPreferences prefs;

    /** Handler instance for result handling */
    Handler handler;
    
    private ICA player;
    
    /**
     * Each code is final and initialised with a constant, so it is a compile-time constant and can
     * serve as a case label in handleMessage even though it is an instance field.
     */
    public final int MSG_REQUEST_COMPLETED = 2000;
    public final int MSG_MUSIC_REQUEST = 2002;
    public final int MSG_CLEAR = 2004;
    public final int MSG_LYRICS_RESULT = 2005;
    public final int MSG_MUSIC_FAILED = 2007;
    public final int MSG_RESET = 2008;
    public final int MSG_VIDEO_REQUEST = 2009;
    public final int MSG_VIDEO_COMPLETED = 2010;
    public final int MSG_VIDEO_FAILED = 2011;
    public final int MSG_VIDEO_LINK = 2012;
    public final int MSG_SEARCH_PARAMS = 2013;
    public final int MSG_ACTION_END = 2014;
    public final int MSG_REQUEST_STARTED = 2020;
    public final int MSG_FRIENDS_COMPLETED = 2021;
    public final int MSG_FRIENDS_FAILED = 2022;
    
    /** Таймаут для HTTP-соединения. */
	private int connectTimeout;
	/** Таймаут для HTTP-соединения. */
	private int readTimeout;
	
	/** Параметры HTTP-соединения. */
	private HttpParams httpParams;

	/** Текущее HTTP-соединение. */
	DefaultHttpClient httpClient;

	/** Текущее HTTP-соединение. */
	HttpGet httpGet;
	/**
	 * ownerId and videoId come from setOwnerAndId; linkOwnerId and linkVideoId come from
	 * getVideoLink.
	 */
	int ownerId;
	int videoId;
	int linkVideoId;
	int linkOwnerId;
	
	/** Последний, выполненный/выполняемый запрос */
	private String lastMusicQuery;
	private String lastVideoQuery;
	
	/**
	 * Each flag is passed to listeners with the next matching completion or failure and is then
	 * reset to false, so one assignment affects only one delivery.
	 */
	boolean reloadSongs=false;
	boolean clearSongs=false;
	boolean reloadVideos=false;
	
	int requestType;
	
	/** Кэшировать музыку? */
	private boolean allowMusicCache;
	
	/** Кэшировать видео? */
	private boolean allowVideoCache;
	
	/**
	 * Holds the place of the latest request of any kind; while it is still 0, the retry methods do
	 * nothing.
	 */
	private int searchPlace=0;
	
	private final int maxRetries = 10;
	/** 10001 - повтор запроса музыки, иначе повтор запроса видео */
	private int retryType = 10001;
	
	/**
	 * Plain, unsynchronized list; the notify methods iterate over a copy made by
	 * snapshotListeners.
	 */
	private ArrayList<ResultListener> listeners = new ArrayList<ResultListener>();
	
	public final void setOwnerAndId(int oId,int vId){
		Log.e("XMLResponseGetter", "setOwnerAndId");
		ownerId=oId;
		videoId=vId;
	}
	public final void setRequestType(int type){
		requestType=type;
	}

	/**
	 * The first call also constructs a Handler bound to the calling thread's Looper, so that
	 * thread must have one or construction throws.
	 */
	public static XmlResponseGetter getInstance() {
	    if (instance == null)
	        instance = new XmlResponseGetter();
	    return instance;
	}
	public final int getRetryType(){
		return retryType;
	}
	public final void setRetryType(int rt){
		retryType=rt;
	}

	public final void simpleReset(Object caller){
		Log.e("XMLResponseGetter", " simpleReset was called by "+caller);
		// Only logs the caller and asks ICA to refresh the account; no busy flag or request state
		// changes.
		ICA.getInstance().refreshAccount();
	}
	
    /**
     * <p>Запускает асинхронный запрос в зависимости от места вызова.
     * 
     *  @param query  часть запроса прденазначенная для vk api
     */
	public final void performAsyncRequest(String query,int place){
		Log.e("XMLResponseGetter", " this.performAsyncRequest");
		
		// searchPlace is overwritten before dispatch, even for a code no branch matches. The
		// tested codes are disjoint, so at most one request starts. Only the two search codes,
		// 5000 and 6002, are also saved to history, as type 1 and type 2.
		searchPlace = place;
			
			if(searchPlace == 5000){
				Log.e("XMLResponseGetter", " this.performAsyncMusicRequest(searchRequest) "+query+"  "+searchPlace);
				startAsyncMusicRequest(query,searchPlace);
				HistoryManager.getInstance().insertSearch(1, query);
				}
			if(searchPlace == 6002){
				Log.e("XMLResponseGetter", "  performAsyncRequest(String searchRequest) "+query+"  "+searchPlace);
				startAsyncVideoRequest(query,searchPlace);
				HistoryManager.getInstance().insertSearch(2, query);
				}
			if(searchPlace == 5001 || searchPlace == 5002 || searchPlace == 5500 || searchPlace == 5501 || searchPlace == 8000 || searchPlace == 8001 || searchPlace == 5003){
				Log.e("XMLResponseGetter", " this.performAsyncMusicRequest(searchRequest) "+query+"  "+searchPlace);
				startAsyncMusicRequest(query,searchPlace);
			}
			if(searchPlace == 6000 || searchPlace == 6001 || searchPlace == 6500 || searchPlace == 6003){
				Log.e("XMLResponseGetter", "  performAsyncRequest(String searchRequest) "+query+"  "+searchPlace);
				startAsyncVideoRequest(query,searchPlace);
			}
			if(searchPlace == 7000 || searchPlace == 7001 || searchPlace == 9001){
				Log.e("XMLResponseGetter", "  performAsyncRequest(String searchRequest) "+query+"  "+searchPlace);
				startAsyncFriendsRequest(query,searchPlace);
			}
		
    }


	/**
	 * @param captcha captcha указывается после запроса на установку проверочного слова.<br>
	 *
	 */
	public synchronized final  void retryLastRequest(String captcha){
	// Any value other than 10001 retries video; friends requests have no retry path.
	if(retryType == 10001){
				retryMusicRequest(captcha);
				}
						else{
				retryVideoRequest(captcha);
				}
	}

	
	/**
	 * Запускает поток запроса аудиозаписей. Для поиска (place == 5000) запрос запоминается и кодируется.
	 */
	final synchronized void performMusicRequest(final String theRequest,String captcha,int place) {
		// The MSG_MUSIC_REQUEST message posted below makes listeners receive onStarted before the
		// worker produces anything.
		searchPlace = place;
		String finalString=null;//finalString - окончательная строка запроса для vk api, theRequest - часть финальной строки запроса
		
		Log.v("XMLResponseGetter"," music request!!!!!!!!!!!!!!!!!!!!!");
		//установка флага занятости
		musicBusy = true;
		//вызов обработки
		handler.obtainMessage(MSG_MUSIC_REQUEST).sendToTarget();
		
		// Only place 5000 remembers the raw query and escapes it; for every other place
		// finalString stays null and setQuery is never called. '+' is escaped before spaces become
		// '+', so a literal plus survives. Example: "rock & roll!" becomes "rock+%26+roll%21". Any
		// other character, non-ASCII included, is copied unchanged. A null query at place 5000
		// throws in toCharArray.
		if(place == 5000){
		lastMusicQuery=theRequest;
		//трансформация запроса в массив букв
		char [] stringToChars = theRequest.toCharArray();
		StringBuffer notSoDefBuffer = new StringBuffer();
		//проходим по каждой букве заменяя знаки для вк
		
		for(int i = 0 ; i < theRequest.length();i++){
				if(stringToChars!= null){
					if (stringToChars[i] == '+'){
						notSoDefBuffer.append("%2B");
					}
					else 
						{
		       			  if (stringToChars[i] == ' '){
		       				  notSoDefBuffer.append("+");
		       			  }
		       			  else
		  			  {
		       				  if (stringToChars[i] == '&'){
		           				  notSoDefBuffer.append("%26");
		           			  }
		       				  else
		       				  {	
		       					  if (stringToChars[i] == '!'){
		       						  notSoDefBuffer.append("%21");
		       					  }
		       					  else
		       					  {
		       						  
		       						  if (stringToChars[i] == '\\'){
		       							  notSoDefBuffer.append("%5C");
		       						  }
		       						  else {
		       							      notSoDefBuffer.append(stringToChars[i]);
		       							  	  }
			       				  	}
		       				  }
		       				 }
				}

	          }
		}
		finalString = notSoDefBuffer.toString(); 
		}
	    
		//создание и запуск потока в зависимости от нужд 
		MusicRequestThread musicRequestThread =new MusicRequestThread(this,"music_request_thread",captcha,place);
		synchronized (musicRequestThread) {
			// setQuery runs before start(), so the started thread is guaranteed to see the query.
			if(place == 5000)musicRequestThread .setQuery(finalString);
		musicRequestThread .start();
		}
	}
    
	/**
     * <p>Устанавливает запрос на получение видео
     * 
     *  @param query  часть запроса прденазначенная для vk api
     */
final public synchronized void performVideoRequest(final String query,String captcha,int place) {
	Log.d("XMLResponseGetter", " video request!!!!!!!!!!!!!!!!!!!!! "+query);
	searchPlace = place;
	String finalString=null;
	
	//установка флага занятости
	videoBusy = true;
	//вызов обработки
	handler.obtainMessage(MSG_VIDEO_REQUEST).sendToTarget();
	
	// Same escaping as the music search, applied only for place 6002; lastVideoQuery is also
	// stored only here, in its unescaped form.
	if(place == 6002){
		Log.e("XMLResponseGetter", "performVideoRequest+SEARCH_VIDEO");
		//трансформация запроса в массив букв
		char [] stringToChars = query.toCharArray();
		StringBuffer notSoDefBuffer = new StringBuffer();
		//проходим по каждой букве заменяя знаки для вк
		
		for(int i = 0 ; i < query.length();i++){
				if(stringToChars!= null){
					if (stringToChars[i] == '+'){
						notSoDefBuffer.append("%2B");
					}
					else 
						{
		       			  if (stringToChars[i] == ' '){
		       				  notSoDefBuffer.append("+");
		       			  }
		       			  else{
		       				  if (stringToChars[i] == '&'){
		           				  notSoDefBuffer.append("%26");
		           			  }
		       				  else
		       				  {	
		       					  if (stringToChars[i] == '!'){
		       						  notSoDefBuffer.append("%21");
		       					  }
		       					  else
		       					  {
		       						  
		       						  if (stringToChars[i] == '\\'){
		       							  notSoDefBuffer.append("%5C");
		       						  }
		       						  else {
		       							      notSoDefBuffer.append(stringToChars[i]);
		       							  	  }
			       				  	}
		       				  }
		       				 }
				}

        }
		}
		lastVideoQuery = query;
		finalString = notSoDefBuffer.toString();
		
	}
	    
		//создание и запуск потока в зависимости от нужд
	    VideoRequestThread requestThread =new VideoRequestThread(this,"video_request_thread",captcha,place);
		synchronized (requestThread) {
			if(place == 6002){
				requestThread.setQuery(finalString);
			}
			requestThread.start();
		}
    }
/**
 * Unlike music and video, no start message is posted, so listeners get no onStarted here. The
 * worker receives only captcha and place; the query is just logged.
 */
final public synchronized void performFriendsRequest(final String query,String captcha,int place) {
	Log.d("XMLResponseGetter", " friends request!!!!!!!!!!!!!!!!!!!!! "+query);
	searchPlace = place;
	
	//установка флага занятости
	friendsBusy = true;
	    
		//создание и запуск потока
	FriendsRequestThread friendsRequestThread =new FriendsRequestThread(this,"friends_request_thread",captcha,place);
		synchronized (friendsRequestThread) {
	friendsRequestThread.start();
		}
    }

	/**
	 * The extra thread means the caller returns at once; waiting for the instance lock of the
	 * synchronized perform method happens off the caller's thread.
	 */
	private void startAsyncMusicRequest(String request,int place) {
		new AsyncMusicRequest(this,"async_music_request",request,place).start();
	}

	private void startAsyncVideoRequest(String request,int place) {

		new AsyncVideoRequest(this,"async_video_request",request,place).start();
	}
private void startAsyncFriendsRequest(String request,int place) {

		new AsyncFriendsRequest(this,"async_friend_request",request,place).start();
	}
    /**
     *<p>Если searchPlace == 0 (запрос загрузки не происходил — выходим из метода)<br>
     *Вызывает {@link XmlResponseGetter#performMusicRequest(String,String,int)} с последним запросом аудиозаписей.
     */
	private synchronized void retryMusicRequest(String captcha) {
		Log.e("XMLResponseGetter", "lastMusicRequest = "+lastMusicQuery);
		Log.e("XMLResponseGetter", "retryLastRequest music searchPlace="+searchPlace);
		if(searchPlace != 0){
			performMusicRequest(lastMusicQuery,captcha,searchPlace);
			}
	}
	
    /**
     *<p>Если searchPlace == 0 (запрос загрузки не происходил — выходим из метода)<br>
     *Вызывает {@link XmlResponseGetter#performVideoRequest(String,String,int)} с последним запросом видео.
     */
	private synchronized void retryVideoRequest(String captcha) {
		Log.v("XMLResponseGetter", " retryung last video request at "+System.currentTimeMillis());
		
		if(searchPlace != 0){
			performVideoRequest(lastVideoQuery,captcha,searchPlace);
			}
	}


public final boolean isBusy(){
	return musicBusy || videoBusy || friendsBusy;
	}

/**
 * LyricsRequest first posts MSG_CLEAR, then either MSG_LYRICS_RESULT with the text or MSG_RESET on
 * any exception.
 */
public final void loadLyrics(int lyricsId){
	
	LyricsRequest lRequest=new LyricsRequest(this,lyricsId);
    new Thread ( lRequest ).start();
}

/*====================================== 
 * Сеттинги режимов, сохраняются в шедпреф
 * ======================================*/
public static void setLyricsMode(int mode){
		// Updates the in-memory value and writes it synchronously through commit under the key
		// "smowl"; the other mode setters follow the same pattern.
		searchSettings.lyricsFlag = mode;
		AppPreferences tmpPrefs = searchSettings.downloader.prefs;
		tmpPrefs.editor.putInt("smowl",mode);
		tmpPrefs.editor.commit();

	}

public static void setAutoCompleteMode(int mode){
	searchSettings.autoComplete = mode;
	AppPreferences tmpPrefs = searchSettings.downloader.prefs;
	tmpPrefs.editor.putInt("autom",mode);
	tmpPrefs.editor.commit();
}


/**
 * If the previous call left busy true, the offset is added as given; otherwise only -1 counts,
 * adding one page of musicCount. isBusy is stored for the next call. Example with musicCount 100:
 * from activeCount 0 and busy false, (true, -1) gives 100 with busy true; then (false, 50) gives
 * 150 with busy false.
 */
public static void updateSongsOffset(boolean isBusy,int increasedOffset){
	if(searchSettings.busy){
		searchSettings.activeCount += increasedOffset;
	}
	else{
		if(increasedOffset == -1){
			searchSettings.activeCount += searchSettings.musicCount;
		}
	}
	searchSettings.busy = isBusy;
}
public static void resetSongsOffset(){
	// With activeCount at 0, the next music or video completion is delivered with briefMode false.
	searchSettings.activeCount = 0;
}

public static void setSortMode(int mode){
	// The "sortm" preference is stored in sortMode.
	searchSettings.sortMode = mode;
	AppPreferences tmpPrefs = searchSettings.downloader.prefs;
	tmpPrefs.editor.putInt("sortm",mode);
	tmpPrefs.editor.commit();
}
public static void setHdVideo(int mode){
	searchSettings.hdVideo = mode;
	AppPreferences tmpPrefs = searchSettings.downloader.prefs;
	tmpPrefs.editor.putInt("hdv",mode);
	tmpPrefs.editor.commit();
}

private XmlResponseGetter() {
		appLog = AppSettings.getInstance();
		prefs = AppPreferences.getInstance();
		searchSettings = new DownloadSettings(this);
		player = ICA.getInstance();
		// Set result handler
	    handler = new Handler(this);
		// Both timeouts are 20000 ms and are kept in httpParams, so abortRequest can rebuild the
		// client with the same limits.
		connectTimeout = 20000;
		readTimeout = 20000;
		httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, readTimeout);

		httpClient = new DefaultHttpClient(httpParams);
		allowMusicCache = prefs.isStoreMusicHistory();
		allowVideoCache = prefs.isStoreMusicHistory();

	}
	
/**
 * MSG_VIDEO_LINK is posted before the worker starts; its handler case only copies the listener
 * list and calls no listener.
 */
final public void getVideoLink(int ownerId,int videoId){
	linkOwnerId = ownerId;
	linkVideoId = videoId;
	Log.e("XMLResponseGetter", "getVideoLink(int ownerId, int videoId)");
		VideoPlayerRequestThread playerRequestThread = new VideoPlayerRequestThread(this,"VideoPlayerRequestThread");
			playerRequestThread.setOwnerVideo(ownerId,videoId);
	handler.obtainMessage(MSG_VIDEO_LINK).sendToTarget();
			playerRequestThread.start();
		
	}
/**
 * All three busy flags are cleared even when there is no current request or abort throws. No
 * message is posted, so listeners are not told about the abort.
 */
public final void abortRequest(Object caller){
		if(httpGet!=null)
		try {
			httpGet.abort();
			// The replacement client keeps the timeouts in httpParams.
			httpClient = new DefaultHttpClient(httpParams);
			Log.e("XMLResponseGetter", "Aborting request from caller "+caller);
		} catch (Exception e) {
			e.printStackTrace();
		}
		musicBusy=false;
		videoBusy=false;
		friendsBusy = false;
	}



/**
 * Returns null, not an empty array, when there are no listeners; every caller checks for null. The
 * copy lets a listener add or remove itself during a callback without a
 * ConcurrentModificationException.
 */
private static ResultListener[] snapshotListeners(ArrayList<ResultListener> list) {
    int size = list.size();
    ResultListener[] tmp = null;
    if (size > 0) {
        tmp = new ResultListener[size];
        list.toArray(tmp);
    }
    return tmp;
}

private void notifySongs(ArrayList<AudioTrack> Songs,boolean briefMode, boolean refresh,
		boolean lastSongDeleted) {
	ResultListener[] snapshot = snapshotListeners(listeners);
	if (snapshot != null) {
	    for (int i = 0 ; i < snapshot.length ; i++) {
	    	snapshot[i].onSongsLoaded(Songs,briefMode, refresh, lastSongDeleted);
	    }
	}
}
private void notifyVideos(ArrayList<VideoItem> videos,boolean briefMode,boolean showPlayer) {
	ResultListener[] snapshot = snapshotListeners(listeners);
	if (snapshot != null) {
	    for (int i = 0 ; i < snapshot.length ; i++) {
	    	snapshot[i].onVideosLoaded(videos,briefMode,showPlayer);
	    }
	}
}private void notifyStarted() {
	ResultListener[] snapshot = snapshotListeners(listeners);
	if (snapshot != null) {
	    for (int i = 0 ; i < snapshot.length ; i++) {
	    	snapshot[i].onStarted();
	    }
	}
}	private void notifyStatus(int response, boolean showPlayer) {
	ResultListener[] snapshot = snapshotListeners(listeners);
	if (snapshot != null) {
	    for (int i = 0 ; i < snapshot.length ; i++) {
	    	snapshot[i].onStatus(response, showPlayer);
	    }
	}
}
private void notifyMusicFailed(int code,String response, boolean refresh,
		boolean lastSongDeleted) {
	ResultListener[] snapshot = snapshotListeners(listeners);
	if (snapshot != null) {
	    for (int i = 0 ; i < snapshot.length ; i++) {
	    	snapshot[i].onMusicFailed(code, response, refresh, lastSongDeleted);
	    }
	}
}
private void notifyCleared() {
	ResultListener[] snapshot = snapshotListeners(listeners);
	if (snapshot != null) {
	    for (int i = 0 ; i < snapshot.length ; i++) {
	    	snapshot[i].onFinished();
	    }
	}
}
private void notifyLyrics(String res) {
	ResultListener[] snapshot = snapshotListeners(listeners);
	if (snapshot != null) {
	    for (int i = 0 ; i < snapshot.length ; i++) {
	    	snapshot[i].onText(res);
	    }
	}
}
private void notifyCancelled() {
	ResultListener[] snapshot = snapshotListeners(listeners);
	if (snapshot != null) {
	    for (int i = 0 ; i < snapshot.length ; i++) {
	    	snapshot[i].onCancelled();
	    }
	}
}

private void notifyAborted() {
	ResultListener[] snapshot = snapshotListeners(listeners);
	if (snapshot != null) {
	    for (int i = 0 ; i < snapshot.length ; i++) {
	    	snapshot[i].onAborted();
	    }
	}
}
private void notifyParams(VideoLink params) {
	ResultListener[] snapshot = snapshotListeners(listeners);
	if (snapshot != null) {
	    for (int i = 0 ; i < snapshot.length ; i++) {
	    	snapshot[i].onParamsChanged(params);
	    }
	}
}

   
    /**
     * Duplicates are detected by getId, not by object identity, so a different object with an
     * existing id is silently dropped. removeListener matches with equals, so removal needs the
     * object that was actually stored.
     */
    public final void addListener(ResultListener listener) {
    	boolean isNew=true;
    	for(int i=0;i<listeners.size();i++){
    		if(listeners.get(i).getId() == listener.getId()){
    			isNew=false;
    		}
    	}
    	if(isNew){
        listeners.add(listener);
    	}
    }
   
    public final void removeListener(ResultListener listener) {
        listeners.remove(listener);
    }

/**
 * Runs on the thread of the Looper the handler was created with, so listener callbacks arrive
 * there and not on the worker threads.
 */
@Override
public final boolean handleMessage(Message msg) {
	boolean isHandled = true;
	ArrayList<AudioTrack> songs;
	ArrayList<VideoItem> videos;
	ArrayList<Friend> friends;
	ResultListener[] snapshot;
	String errorMessage;
	switch (msg.what) {
    case MSG_REQUEST_COMPLETED:
    musicBusy=false;
    //Параметры вызова/текущая обстановка
    songs = (ArrayList<AudioTrack>)msg.obj;
    Log.d("XMLResponseGetter", " REQUEST_COMPLETED");
    Log.v("XMLResponseGetter", "  searchSettings.songsOffset = "+searchSettings.activeCount);
    // briefMode is true whenever activeCount is non-zero, meaning this page continues an earlier
    // one.
    notifySongs(songs, searchSettings.activeCount!=0, reloadSongs, clearSongs);
	reloadSongs=false;
	clearSongs=false;
    break;
    
    case MSG_FRIENDS_FAILED:
    friendsBusy=false;
	snapshot = snapshotListeners(listeners);
	if (snapshot != null) {
	    for (int i = 0 ; i < snapshot.length ; i++) {
	    	snapshot[i].onFailed(msg.arg1);
	    }
	}
	//после ошибки слушатели также получают уведомление о старте запроса
    case MSG_MUSIC_REQUEST:
    case MSG_REQUEST_STARTED:
    notifyStarted();
    Log.d("XMLResponseGetter", " REQUEST_STARTED");
    	break;
    case MSG_VIDEO_REQUEST:
    notifyStarted();
    	break;
    case MSG_SEARCH_PARAMS:
    	int lastRequest=msg.arg1;
    	notifyParams((VideoLink)msg.obj);
    break;
    case MSG_VIDEO_LINK:
		snapshotListeners(listeners);
    break;
    case MSG_FRIENDS_COMPLETED:
    Log.d("XMLResponseGetter", " REQUEST_COMPLETED");
    friendsBusy=false;
    friends = (ArrayList<Friend>)msg.obj;
	Log.d("XMLResponseGetter", "private void callFriendsRequestCompleted");
	snapshot = snapshotListeners(listeners);
	if (snapshot != null) {
	    for (int i = 0 ; i < snapshot.length ; i++) {
	    	// Listeners get the current searchPlace, which any request started since the friends
	    	// request may have overwritten.
	    	snapshot[i].onFriendsLoaded(friends, searchPlace);
	    }
	}
    break;
    case MSG_VIDEO_COMPLETED:
        videoBusy=false;
    videos = (ArrayList<VideoItem>)msg.obj;
    //Параметры вызова/текущая обстановка
    Log.v("XMLResponseGetter", "  searchSettings.videoOffset = "+searchSettings.activeCount);
    notifyVideos(videos, searchSettings.activeCount!=0, reloadVideos);
	reloadVideos=false;
    break;
    case MSG_CLEAR:
    notifyCleared();
    break;
    case MSG_LYRICS_RESULT:
    notifyLyrics((String)msg.obj);
    break;
     case MSG_MUSIC_FAILED:
    musicBusy=false;
    Log.d("XMLResponseGetter", " MUSIC_REQUEST_FAILED");

    // Delivers null when obj is null, an empty string when obj is a non-String object, and the
    // string itself otherwise.
    errorMessage = null;
    if(msg.obj!=null){
    	errorMessage = new String();
     if (msg.obj instanceof String)
    errorMessage = (String)msg.obj;
     }
	notifyMusicFailed(msg.arg1,errorMessage, reloadSongs, clearSongs);
	reloadSongs=false;
	clearSongs=false;
    break;
    case MSG_RESET:
    notifyCancelled();
    break;
    case MSG_VIDEO_FAILED:
        videoBusy=false;
	// Video failures reach listeners through onStatus, with the code from arg1 and the pending
	// reloadVideos flag.
	notifyStatus(msg.arg1, reloadVideos);
	reloadVideos=false;
    break;
    case MSG_ACTION_END:
    notifyAborted();
    break;
    default:
        // Returning false lets the Handler fall back to its own handleMessage, which does nothing
        // by default.
        isHandled = false;
}
return isHandled;
}

}
