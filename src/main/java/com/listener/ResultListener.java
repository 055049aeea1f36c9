package com.listener;

import com.downloader.AudioTrack;
import com.downloader.Friend;
import com.downloader.VideoItem;
import com.utils.VideoLink;

import java.util.ArrayList;

/**
 * <p>Данный интерфейс позволяет получать результаты работы класса загрузки данных {@link com.downloader.XmlResponseGetter} <br>
 * Слушатель добавляет себя в список {@link com.downloader.XmlResponseGetter#addListener(ResultListener)} (слушатели с одинаковым {@link ResultListener#getId()} не дублируются)
 * и удаляет себя через {@link com.downloader.XmlResponseGetter#removeListener(ResultListener)}.
 * </p>
 */
public interface ResultListener {
	
    /**
     * @return id интерфейса
     */
	public int getId();
	
	/** Вызывается при ошибке загрузки списка друзей */
	public void onFailed(int errorCode);
	/** Вызывается при загрузке списка видео */
	public void onVideosLoaded(ArrayList<VideoItem> videos,boolean briefMode,boolean showPlayer);
	/** Вызывается при загрузке списка аудиозаписей */
	public void onSongsLoaded(ArrayList<AudioTrack> Songs,boolean playerMode,boolean refresh,boolean lastSongDeleted);
	/** Вызывается при старте загрузки списка аудиозаписей \ списка видео   */
	public void onStarted();
	/** Вызывается при старте загрузки текста песни */
	public void onFinished();
	/** Вызывается при ошибке загрузки текста песни */
	public void onCancelled();
	/**
	 * Runs on the handler thread when XmlResponseGetter handles MSG_ACTION_END. Unlike
	 * onCancelled, which follows a failed lyrics request, it carries no data. Listeners are
	 * matched by getId, so an id must stay stable for as long as the listener is registered.
	 */
	public void onAborted();
	/** Вызывается при ошибке загрузки списка видео */
	public void onStatus(int response, boolean videoMode);
	/** Вызывается при получении текста песни */
	public void onText(String text);
	/** Вызывается при получении объекта {@link VideoLink} */
	public void onParamsChanged(VideoLink params);
	/** Вызывается при ошибке загрузки списка аудиозаписей */
	public void onMusicFailed(int errorCode, String response, boolean playerMode, boolean refresh);
	/** Вызывается при загрузке списка друзей */
	public void onFriendsLoaded(ArrayList<Friend> friends, int searchPlace);
	
}
