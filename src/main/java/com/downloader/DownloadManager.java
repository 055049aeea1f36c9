/*
 * Runs downloads on four worker threads that share one bounded request queue, and passes their
 * outcomes to registered ProgressListeners. addDownload and resumeDownload enqueue an ApiRequest
 * and return its processId. Each DownloadThread takes requests from the queue and posts
 * status-coded messages to this object's Handler, and handleMessage turns each code into a
 * listener callback. cancelProcess and notifyMusicThreads reach into the workers and the queue to
 * stop one request or to switch urls. The manager is a lazily created singleton.
 */
package com.downloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

import ixlevo.punter.ICA;

import com.listener.ProgressListener;
import com.utils.AppSettings;

public final class DownloadManager implements Handler.Callback {
	private static final AppSettings utils = AppSettings.getInstance();
	private static volatile DownloadManager instance = null;
	private final String logTag; {logTag = getClass().getName().toString();}
	private Random random; {this.random = new Random();}
	/**
	 * Instance initializers run before the constructor body, so the queue, the thread array and
	 * the handler already exist when each worker is built and reads them.
	 */
	private DownloadThread[] threads; {this.threads = new DownloadThread[4];}
	LinkedBlockingQueue<ApiRequest> queue; {this.queue = new LinkedBlockingQueue<>(512);}
	private ArrayList<ProgressListener> listeners; {this.listeners = new ArrayList<>();}
	/**
	 * Handler(Callback) binds to the Looper of the thread that first calls getInstance, so
	 * handleMessage and every listener callback run on that thread, and that thread must have a
	 * Looper.
	 */
	private Handler handler; {this.handler = new Handler(this);}

	/**
	 * Storage directories are created before any worker can write. Then four max-priority workers
	 * start, and each blocks on the shared queue.
	 */
	private DownloadManager() {
		ICA.getInstance().createStorageDirectories();
		for (int id = 0; id < 4; id++) {
			threads[id] = new DownloadThread(this, queue);
			threads[id].setName("ParallelDownload(" + id + ")");
			threads[id].setPriority(Thread.MAX_PRIORITY);
			threads[id].start();
		}
	}

	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public final int addDownload(String url, String name, String artist, int category, int length, int mediaType) {
		ApiRequest task = new ApiRequest(url, this.random, name, artist, length, mediaType, category);
		// BlockingQueue.add throws IllegalStateException once 512 requests are queued. The
		// returned processId is the id used by cancelProcess and progress messages.
		this.queue.add(task);
		return task.processId;
	}

	/**
	 * startOffset is the number of bytes already on disk. A nonzero value makes the worker send a
	 * Range header and append to the existing file.
	 */
	public final int resumeDownload(String url, String fileName, int category, int length, long startOffset) {
		ApiRequest task = new ApiRequest(url, this.random, fileName, length, category, startOffset);
		this.queue.add(task);
		return task.processId;
	}

	/**
	 * Listeners are kept in order. A listener added twice is called twice.
	 */
	public final void addListener(ProgressListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public final boolean handleMessage(Message msg) {
		DownloadResult result = null;
		boolean consumed = false;
		ProgressListener[] callbacks;

		switch(msg.what) {
			case 201:
				consumed = true;
				// arg1 is the percentage and arg2 the processId. A worker that has not taken a
				// task yet still has processId -1, and that value is skipped.
				if (msg.arg2 != -1) {
					int offset = msg.arg1;
					int threadId = msg.arg2;
					callbacks = _toArray(this.listeners);
					if (callbacks != null) {
						for (int index = 0; index < callbacks.length; index++) {
							callbacks[index].onProgress(offset, threadId);
						}
					}
				}
			break;
			case 300:
				consumed = true;
				// arg1 carries the processId of the cancelled request.
				int threadId = msg.arg1;
				callbacks = _toArray(this.listeners);
				if (callbacks != null) {
					for (int index = 0; index < callbacks.length; index++) {
					callbacks[index].onCancelled(threadId);
					}
				}
			break;
			// These codes carry a DownloadResult in obj and go to onFailed.
			case 301:
			case 401:
			case 402:
			case 403:
			case 404:
			case 405:
			case 406:
			case 407:
			case 408:
				consumed = true;
				this._notifyListeners((DownloadResult)msg.obj);
			break;
			// This code comes without a result, so listeners get onFailed(null).
			case 400:
				consumed = true;
				this._notifyListeners(null);
			break;
			case 202:
				consumed = true;
				callbacks = _toArray(this.listeners);
				if (callbacks != null) {
					for (int index = 0; index < callbacks.length; index++) {
					callbacks[index].onStart();
					}
				}
			break;
			case 203:
				consumed = true;
				if (msg.obj != null) result = (DownloadResult)msg.obj;
				callbacks = _toArray(this.listeners);
				// The listeners handle a finished download in onCompleted and a failed one in onFailed.
				if (callbacks != null) {
					for (int index = 0; index < callbacks.length; index++) {
					callbacks[index].onCompleted(result);
					}
				}
			break;
		}

		return consumed;
	}

	final Handler getHandler() {
		return this.handler;
	}

	/**
	 * For each worker stalled on a dropped connection, this sets its cancel flag so that it looks
	 * up a redirectUrl when it reconnects, then wakes it. Each pass also starts a UrlRefreshTask
	 * over the current music list, which rewrites the urls of requests still in the queue.
	 */
	public final void notifyMusicThreads() {
		for (int threadId = 0; threadId < 4; ++threadId) {
			Log.e(logTag, "notifyMarkedThreadsMusic()");
			ArrayList<AudioTrack> tasks = ICA.getInstance().getMusicList();
			DownloadThread worker = this.threads[threadId];
			if(worker.isStalled()) {
				worker.cancel();
				synchronized (worker) {
					worker.stalled = false;
					worker.notify();
				}
			}
			UrlRefreshTask task = new UrlRefreshTask(this, tasks);
			new Thread(task).start();
		}
	}

	/**
	 * Every worker gets the id. The one running it stops after its next read, and a stalled one is
	 * woken first. Queued requests with the id get cancelled set and are reported as cancelled without
	 * downloading.
	 */
	public final void cancelProcess(int processId) {
		for (int threadId = 0; threadId < 4; ++threadId) {
			Log.e(logTag, "censelDownloadProcess(int processId)");
			DownloadThread thread = this.threads[threadId];
			thread.reset(processId);
			if (thread.isStalled() && thread.getActiveId() == processId) {
				synchronized(thread) {
					thread.stalled = false;
					thread.notify();
				}
			}
		}

		// The queue's iterator is weakly consistent, so this loop can run while workers keep
		// taking requests from the queue.
		for (ApiRequest task : this.queue) {
			if (processId == task.processId) {
				task.cancelled = true;
			}
		}
	}

	public static ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) ICA.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Returns a copy of the listeners, or null when none are registered so callers skip their
	 * loop. Iterating the copy keeps a listener added during a callback out of the current round.
	 */
	private static ProgressListener[] _toArray(ArrayList<ProgressListener> source) {
		ProgressListener[] result = null;
		int size = source.size();
		if (size > 0) {
			result = new ProgressListener[size];
			source.toArray(result);
		}
		return result;
	}

	/**
	 * Every failure code and 400 end up here, and each listener's onFailed gets the same result
	 * object, which may be null.
	 */
	private void _notifyListeners(DownloadResult result) {
		ProgressListener[] callbacks = _toArray(this.listeners);
		if (callbacks != null) {
			for (int index = 0; index < callbacks.length; index++) {
				callbacks[index].onFailed(result);
			}
		}
	}
}
