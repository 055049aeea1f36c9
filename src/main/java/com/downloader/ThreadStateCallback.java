/*
 * Lets a state change wake a stalled worker. setFlags clears stalled and notifies under the
 * worker's lock, but only when unlocked is true, throttled is false and the worker is waiting to
 * resume. getState returns the worker's threadId.
 */
package com.downloader;

import com.listener.StateListener;

final class ThreadStateCallback implements StateListener {
	final DownloadThread owner;

	ThreadStateCallback(DownloadThread instance) {
		this.owner = instance;
	}

	@Override
	public final void setFlags(boolean unlocked, boolean throttled) {
		if (!unlocked || !this.owner.waitingForResume || throttled) return;
		try {
			synchronized (this.owner) {
				this.owner.stalled = false;
				this.owner.notify();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final int getState() {
		return this.owner.threadId;
	}
}
