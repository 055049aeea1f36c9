package com.listener;

import com.downloader.DownloadResult;

/**
 * Download lifecycle callbacks. Both onSuccess and onFailure receive the DownloadResult.
 */
public interface ProgressListener {

	public void onStart();
	public void onProgress(int progress);
	public void onRangeUpdate(int part,int totalParts);
	public void onSuccess(DownloadResult result);
	public void onFailure(DownloadResult result);
}
