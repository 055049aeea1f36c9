/*
 * Walks the shared request queue. For each queued request whose category equals an item's
 * processId, it replaces the request's url with that item's redirectUrl, and when several items
 * match, the last one wins.
 */
package com.downloader;

import java.util.ArrayList;

final class UrlRefreshTask implements Runnable {
	final DownloadManager manager;
	private final ArrayList tasks;

	UrlRefreshTask(DownloadManager manager, ArrayList tasks) {
		this.manager = manager;
		this.tasks = tasks;
	}

	@Override
	public final void run() {
		for(ApiRequest current : this.manager.queue) {
			for(Object task : this.tasks) {
				if( current.category == ((DownloadItem)task).getProcessId() ) {
					current.url = ((DownloadItem)task).redirectUrl;
				}
			}
		}
	}
}
