/*
 * Holds search paging and preference values for the downloader, read once from downloader.prefs
 * when the object is built and not reloaded afterwards. The request threads in this package read
 * fields of these names, such as musicCount, activeCount, sortMode and hdVideo, through
 * XmlResponseGetter.searchSettings to build their URLs.
 */
package com.downloader;

final class DownloadSettings
{
	final XmlResponseGetter downloader;
    int activeCount;
    private int loadCount;

    boolean busy;
    private boolean cancelled;
    
	int autoComplete;// автокомлит для поиск музыки
	int lyricsFlag;// отправлять текст песни
	int musicCount; // Кол-во аудиозаписей
	private int videoCount; 			//  Кол-во видео
	int sortMode;
	private int videoSortMode;
	int hdVideo; // качество видео
	
	
    
    DownloadSettings(final XmlResponseGetter downloader)
    {
        this.downloader = downloader;
        
        activeCount = 0;
        loadCount = 0;
        busy = false;
        cancelled = false;
        
        // Defaults apply when a key is unset: autocomplete 0, lyrics 0, 200 audio items, HD video
        // 1 and 50 videos.
        autoComplete = downloader.prefs.preferences.getInt("autom", 0);
    	lyricsFlag = downloader.prefs.preferences.getInt("smowl", 0);
    	musicCount = downloader.prefs.preferences.getInt("numberm", 200);
    	sortMode = downloader.prefs.getSortMode();
    	videoSortMode = downloader.prefs.getSortMode();
    	hdVideo = downloader.prefs.preferences.getInt("hdv", 1);
    	videoCount = downloader.prefs.preferences.getInt("numberv", 50);
    }
    
    
    
}
