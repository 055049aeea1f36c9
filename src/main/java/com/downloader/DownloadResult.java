/*
 * One task's outcome, built by a worker and handed to listeners.
 */
package com.downloader;

public final class DownloadResult {
	public int statusCode; {this.statusCode = 200;}
	public int contentLength;
	public int length;
	public String filePath;
	public String fileName;
	public String artist;
	public int threadId;
}
