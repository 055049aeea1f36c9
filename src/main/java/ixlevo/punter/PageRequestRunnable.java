/*
 * Sends one request through the activity's downloader, using a code and message fixed at
 * construction, and makes the loading and progress bars visible first. HideFriendsProgressRunnable
 * and ShowFriendsNotFoundToastRunnable set bars with the same names back to GONE. A skipped
 * request touches no view at all.
 */
package ixlevo.punter;

import android.view.View;

/**
 * Shows the progress views and sends the request with the stored code and message.
 */
final class PageRequestRunnable implements Runnable {

	final ICActivity activity;
	private final int requestCode;
	private final String message;

	PageRequestRunnable(ICActivity activity, int code, String relMessage) {
		this.activity = activity;
		this.requestCode = code;
		this.message = relMessage;
	}

	@Override
	public final void run() {
		// Only codes 5000 and 6002 can be skipped. Every other code resends even with a null or
		// empty message.
		boolean lessonResponse = false;

		if (this.requestCode == 5000) {
			lessonResponse = true;
		}
		if (this.requestCode == 6002) {
			lessonResponse = true;
		}
		// Codes 5000 and 6002 are only retried when a message is present
		boolean emptyMessage = (this.message == null || this.message.equals(""));
		// On booleans, & evaluates both sides and gives the same result as &&.
		if ((lessonResponse & emptyMessage)) {
			return;
		}

		this.activity.loadingBar.setVisibility(View.VISIBLE);
		this.activity.progressBar.setVisibility(View.VISIBLE);
		this.activity.downloader.performAsyncRequest(this.message, this.requestCode);
	}

}
