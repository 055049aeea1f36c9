package com.downloader;

public final class VideoItem extends DownloadItem {
	public String title;
	public String thumbUrl;
	String mediumImageUrl;
	String playerUrl;
	/**
	 * Default constructor
	 */
	public VideoItem() {
		// Every video item starts with type 2.
		type = 2;
	}

	@Override
	public final long getDate() {
		return super.dateMillis;
	}


}
