package com.downloader;

public final class AudioTrack extends DownloadItem
{
	public String artist;
	public int lyricsId;

	public AudioTrack()
	{
		// Every track starts with type 1.
		type = 1;
	}

	/**
	 * Only the download history fills this field; MusicListHandler never sets it.
	 */
	public long bitrate;
}
