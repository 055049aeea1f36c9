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
	 * MusicListHandler never sets this field, because owner_id goes through setId.
	 */
	public long ownerId;
}
