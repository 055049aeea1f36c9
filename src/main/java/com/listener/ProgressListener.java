package com.listener;

import com.downloader.DownloadResult;

/**
 * Download lifecycle callbacks. Both onFailed and onCompleted receive the DownloadResult.
 */
public interface ProgressListener {

	public void onStart();
	public void onCancelled(int id);
	public void onProgress(int progress,int id);
	public void onFailed(DownloadResult result);
	public void onCompleted(DownloadResult result);
}
