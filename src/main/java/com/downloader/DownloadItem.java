/*
 * Plain holder of one media item's metadata. UrlRefreshTask matches its processId against a queued
 * request's category and copies its public redirectUrl into that request.
 */
package com.downloader;

public class DownloadItem {
	protected int duration;
	protected String name;
	protected int id;
	protected int processId;
	protected int type;
	protected long dateMillis;
	public String redirectUrl;

	public final int getType() {
		return this.type;
	}

	/**
	 * Takes seconds and stores milliseconds. The long cast comes before the multiply, so
	 * 2000000000 seconds gives 2000000000000 instead of overflowing int.
	 */
	public final void setDate(int dateSeconds) {
		this.dateMillis = (long)dateSeconds * 1000;
	}

	// milliseconds
	public long getDate() {
		return this.dateMillis;
	}

	public final int getProcessId() {
		return this.processId;
	}

	public final void setProcessId(int id) {
		this.processId = id;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final int getId() {
		return this.id;
	}

	public final String getName() {
		return this.name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final int getDuration() {
		return this.duration;
	}

	public final void setDuration(int seconds) {
		this.duration = seconds;
	}
}
