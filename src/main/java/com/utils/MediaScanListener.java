/*
 * Scan-completion callback handed to MediaScannerConnection.scanFile after a download completes;
 * it keeps the listener that created it and does nothing when the scan ends.
 */
package com.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

	final DownloadEventListener listener;

	MediaScanListener(DownloadEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
	}

}
