/*
 * A worker loop that takes one ApiRequest at a time from the shared queue and downloads it into
 * the music or video directory. Each task passes through fixed stages in order: connectivity
 * check, HTTP request, free-space check, file open, read loop, cleanup and report. Each stage runs
 * only while statusCode is still 200, so the first failure code that is set is the one reported.
 * The read loop fills a 16384-byte buffer and writes it once full. After a socket error it waits,
 * then reconnects with a Range header. It stops when cancelledId matches. Outcomes go to
 * DownloadManager's Handler, and all per-task state is then reset.
 */
package com.downloader;

import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;

import ixlevo.punter.ICA;

import com.listener.StateListener;
import com.utils.AppSettings;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class DownloadThread extends Thread {
	/**
	 * Set by the read loop on a socket error. Whichever caller wakes the worker clears it under
	 * this object's lock.
	 */
	boolean stalled;
	private final String tag; {this.tag = getClass().getName().toString();}
	/**
	 * Set through cancel() by notifyMusicThreads. On the next reconnect it makes the loop look up
	 * a redirectUrl for the task's category.
	 */
	private boolean cancelRequested; {this.cancelRequested = false;}
	/**
	 * True from a socket error until the first successful read after reconnecting.
	 * ThreadStateCallback wakes the worker only while this is true.
	 */
	boolean waitingForResume; {this.waitingForResume = false;}
	private boolean hasFreeSpace; {this.hasFreeSpace = true;}
	/**
	 * The processId to stop, written by reset from the manager's thread. It is set to -1 once a
	 * cancel has been reported.
	 */
	private int cancelledId; {this.cancelledId = 0;}
	private int statusCode; {this.statusCode = 200;}
	private int processId; {this.processId = -1;}
	/**
	 * bytesReadTotal counts the bytes read for this task. resumeOffset is the part of those bytes
	 * already written to the file, and a reconnect's Range starts right after it.
	 */
	private long bytesReadTotal; {this.bytesReadTotal = 0;}
	private long resumeOffset; {this.resumeOffset = 0;}

	AppSettings utils; {this.utils = AppSettings.getInstance();}

	private Handler handler;
	private byte[] buffer;
	/**
	 * Returned by ThreadStateCallback.getState.
	 */
	int threadId; {this.threadId = hashCode();}
	private DownloadManager manager;
	private LinkedBlockingQueue<ApiRequest> taskQueue;
	private ApiRequest currentTask;
	private StateListener stateCallback; {this.stateCallback = new ThreadStateCallback(this);}

	/**
	 * Registers the state callback so that a later setFlags call can wake this worker. All reports
	 * go to the manager's Handler.
	 */
	public DownloadThread(DownloadManager manager, LinkedBlockingQueue<ApiRequest> taskQueue) {
		ICA.getInstance().addListener(stateCallback);

		this.taskQueue = taskQueue;
		this.handler = manager.getHandler();
		this.manager = manager;
		this.currentTask = null;
	}

	final void cancel() {
		this.cancelRequested = true;
	}

	final boolean isStalled() {
		return this.stalled;
	}

	/**
	 * Returns 0 while idle. cancelProcess compares this value before waking a stalled worker.
	 */
	public final int getActiveId() {
		return this.currentTask == null ? 0 : this.processId;
	}

	/**
	 * The read loop stops the task whose processId equals cancelledId. The worker running that
	 * task also zeroes its byte counters; the others keep theirs.
	 */
	final void reset(int cancelledId) {
		this.cancelledId = cancelledId;
		if (this.processId != cancelledId) return;
		this.bytesReadTotal = 0;
		this.resumeOffset = 0;
	}

	@Override
	public final void run() {

		int contentLength = -1;
		ICA.getInstance();
		FileCache cache = ICA.getRequestManager();
		long downloadSize = -1;

		HttpGet request = null;
		HttpResponse response;

		InputStream input = null;
		FileOutputStream output = null;

		String url;
		String downloadPath = null;
		File localFile;
		long startOffset;
		int mediaType;

		while (!isInterrupted()) {
			// The buffer is dropped after every task and allocated again here.
			if (this.buffer == null) this.buffer = new byte[16384];

			try {
				// take blocks until a request is queued.
				this.currentTask = this.taskQueue.take();
			} catch (InterruptedException e) {
				// No task was taken: the handler gets 400 without a result and the worker ends.
				this.statusCode = 400;
				this.handler.obtainMessage(this.statusCode).sendToTarget();
				break;
			}

			this.processId = this.currentTask.processId;
			url = this.currentTask.url;
			startOffset = this.currentTask.startOffset;
			mediaType = this.currentTask.mediaType;

			/**
			 * #check-connection
			 */
			try {
				// getActiveNetworkInfo returns null when there is no active network. The
				// NullPointerException that follows is caught and also gives 401.
				if (!DownloadManager.getConnectivityManager().getActiveNetworkInfo().isConnected()) this.statusCode = 401;
			} catch (NullPointerException e) {
				e.printStackTrace();
				this.statusCode = 401;
			}

			/**
			 * #do-request
			 */
			requestBlock:
			if (this.statusCode == 200) {
				// cancelProcess sets cancelled on queued requests. Such a request is never fetched and
				// is reported as cancelled (300) under its own id.
				if (!this.currentTask.cancelled) {
					try {
						// A url that HttpGet cannot parse ends the task with 404.
						request = new HttpGet(url);
					} catch (Exception e) {
						e.printStackTrace();
						this.statusCode = 404;
						break requestBlock;
					}
					try {
						if (startOffset != 0) {
							// A nonzero startOffset is the byte offset to continue from, e.g. 1000
							// gives "bytes=1000-". The file is then opened for append.
							request.setHeader("Range", "bytes="+startOffset+"-");
						}

						response = new DefaultHttpClient().execute(request);
						// The length is cast to int. An unknown length (-1) or a body under 700
						// bytes is read out and rejected with 402. Any exception from execute or
						// the entity gives 404.
						contentLength = (int) response.getEntity().getContentLength();
						Log.d(tag, "  url >>>>>>  " + url + " contentLength = " + contentLength);
						if (contentLength < 700) {
							response.getEntity().consumeContent();
							this.statusCode = 402;
							break requestBlock;
						}
						// When a range is served this is the full file size: startOffset 1000 plus
						// 9000 returned bytes gives 10000. Progress percentages divide by it.
						downloadSize = (long)contentLength + startOffset;
						input = response.getEntity().getContent();
					} catch (Exception e) {
						e.printStackTrace();
						this.statusCode = 404;
					}
				} else {
					// The 300 message carries cancelledId, so setting it here reports the skipped
					// request under its own id.
					this.cancelledId = this.processId;
					this.statusCode = 300;
				}
			}

			/**
			 * #check-free-storage
			 */
			boolean spaceChecked = false;
			if (this.statusCode == 200) {
				// Space is checked only after a successful request, against this response's
				// length. 301 follows only when cache.isAvailable() is true and hasSpace returned
				// false, and the open connection is aborted first.
				this.hasFreeSpace = cache.hasSpace(contentLength, this.currentTask.mediaType);
				spaceChecked = true;
			}
			if (spaceChecked && cache.isAvailable() && !this.hasFreeSpace) {
				Log.e(tag, "localVar=" + spaceChecked + "  cache.getStatFsState()=" + cache.isAvailable() + "  freeSpace=" + this.hasFreeSpace);
				if (input != null && request != null) {
					try {
						request.abort();
						input = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				handler.obtainMessage(301).sendToTarget();
				this.statusCode = 301;
			}

			/**
			 * #prepare-file-name
			 */
			if (this.statusCode == 200) {

				// The request's file name is replaced by the local one so the result reports
				// that name. Media type 1000 selects the music directory.
				CacheRequest fileName = new CacheRequest(Objects.requireNonNull(cache), url, this.currentTask.fileName, mediaType, startOffset > 0);
				currentTask.fileName = fileName.localFile;
				String targetPath = fileName.mediaType == 1000 ? ICA.getMusicDirectory().getAbsolutePath() : ICA.getVideoDirectory().getAbsolutePath();
				downloadPath = targetPath + "/" + fileName.localFile;
				localFile = new File(downloadPath);

				/**
				 * #initialize-streams
				 */
				try {
					// The file is opened for append when startOffset is nonzero, so earlier bytes
					// stay. Otherwise it is truncated.
					output = new FileOutputStream(localFile, startOffset != 0);
				} catch (Exception e) {
					// A file that cannot be opened ends the task with 406, and storage directories
					// are created again for later tasks.
					this.statusCode = 406;
					e.printStackTrace();
					if (input!=null && request!=null) {
						try {
							request.abort();
							input = null;
						} catch  (Exception e2) { }
					}
					ICA.getInstance().createStorageDirectories();
				}

				/**
				 * #do-job
				 */
				int offset = 0;
				// offset is the count of buffered bytes not yet written. growth is the number of
				// progress messages sent so far, plus one.
				int growth = 1;
				while(!this.isInterrupted() &&  this.statusCode==200) {

					int read = -1;
					try {
						// Reads at most the free room left in the buffer, so offset never passes
						// 16384.
						read = input.read(buffer, offset, 16384-offset);
						if(read!=-1) bytesReadTotal += (long) read;
						if(waitingForResume) waitingForResume = false;
					} catch (SocketException e) {
						e.printStackTrace();
						// wait until the state callback reports the connection back, or a cancel or
						// url refresh comes; each of them clears stalled under this lock
						synchronized (this) {
							waitingForResume = true;
							stalled = true;
							// Looping on stalled keeps a spurious wakeup from ending the wait. An
							// interrupt ends it as well.
							try {
								Log.e(tag, " WAIT !@!@!@!@!@!@!@!@!@!@!@!@!@!@!@!@!@!@!@!@!@!@");
								while (stalled) this.wait();
							} catch (InterruptedException e2) {
								e2.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any other read failure ends the task with 407.
						this.statusCode = 407;
					}

					// This is checked after every read, including right after waking from a stall,
					// so a cancel stops the task before any reconnect.
					if (this.cancelledId == this.processId) {
						this.statusCode = 300;
						break;
					}

					// After a stall the connection is reopened after the bytes already written
					// (startOffset + resumeOffset). Buffered, unwritten bytes are requested again
					// because offset returns to 0, and they leave the read count.
					if (this.waitingForResume) {
						/**
						 * #resource-handshake
						 */
						resumeBlock:
						try {
							// The music list entry whose processId equals the task's category
							// supplies the new url. If several entries match, the last one wins;
							// if none match, the old url stays.
							if (this.cancelRequested) {
								ArrayList<AudioTrack> tasks = ICA.getInstance().getMusicList();
								for (int i=0; i<tasks.size(); i++) url = tasks.get(i).getProcessId() == this.currentTask.category ? tasks.get(i).redirectUrl : url;
								this.cancelRequested = false;
							}

							// The old request is aborted before the new one is built, which
							// releases its connection.
							request.abort();
							request = new HttpGet(url);
							// With startOffset 1000 and resumeOffset 32768, the header is
							// bytes=33768-.
							request.setHeader("Range", "bytes="+(startOffset+resumeOffset)+"-");

							response = new DefaultHttpClient().execute(request);
							contentLength = (int)response.getEntity().getContentLength();

							// A short reply or one of unknown length ends the task with 403. Any
							// exception during the reconnect ends it with 405.
							if ( contentLength < 700 ) {
								response.getEntity().consumeContent();
								statusCode = 403;
								break resumeBlock;
							}
							input = response.getEntity().getContent();
						} catch (Exception e) {
							e.printStackTrace();
							this.statusCode = 405;
						}
						if (this.statusCode == 200 ) {
							offset = 0;
							bytesReadTotal = resumeOffset;
							continue;
						}
					} else  {
						// A refresh request only matters during a reconnect. After a normal read
						// it is dropped.
						this.cancelRequested = false;
					}

					if (this.statusCode == 200 ) {
						// A read of -1 ends the stream. The partial buffer is flushed and the task
						// is marked complete (203); a failed write ends it with 408.
						if (read < 0 && !this.waitingForResume) {
							try {
								output.write(buffer, 0, offset);
								resumeOffset = bytesReadTotal;
								statusCode = 203;
							} catch (Exception e) { statusCode = 408; }
						}
						if (!waitingForResume) offset = offset + read;
						// A full buffer is written whole. A failed write is retried once before
						// the task ends with 408.
						if (offset == 16384) {
							try {
								output.write(buffer);
							} catch (IOException e) {
								e.printStackTrace();
								try {
									output.write(buffer);
								} catch (IOException e2) {
									statusCode = 408;
								}
							}
							offset = 0;
							// resumeOffset moves only when bytes reach the file, so it marks where
							// a reconnect restarts.
							resumeOffset = bytesReadTotal;
						}
					}

					// progress is reported once per 500000 written bytes
					if (resumeOffset / 500000 >= growth) {
						// arg1 is the percent of the whole file. With startOffset 0 and
						// downloadSize 2000000, the first report comes at resumeOffset 507904 (31
						// full buffers) and gives 25.
						handler.obtainMessage(201, (int) ((resumeOffset + startOffset) * 100 / downloadSize), processId).sendToTarget();
						growth++;
					}
				}
			} else {
				downloadPath = null;
			}

			/**
			 * #close-connection
			 */
			if( input!=null && request!=null ) {
				try {
					request.abort();
					input = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			/**
			 * #close-output
			 */
			if( output != null ) {
				try {
					output.close();
					output = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Log.d(this.tag, " downloadStatusCode >>>>>>> " + this.statusCode);

			/**
			 * #notify-handlers
			 */
			if (this.statusCode == 400) {
				this.handler.obtainMessage(this.statusCode).sendToTarget();
			} else
			if (this.statusCode == 300) {
				// arg1 is the cancelled processId. cancelledId then becomes -1 so that it matches
				// no later task.
				this.handler.obtainMessage(300, this.cancelledId, 0).sendToTarget();
				this.cancelledId = -1;
			} else {
				// Every other code, including completion 203, is sent with a DownloadResult. Its
				// threadId carries the request's processId, and filePath stays null unless the
				// file stage was reached.
				DownloadResult result = new DownloadResult();

				result.fileName = this.currentTask.fileName;
				result.length = this.currentTask.length;
				result.contentLength = contentLength < Integer.MAX_VALUE ? contentLength : 0;
				result.artist = this.currentTask.artist;
				result.threadId = this.processId;
				result.statusCode = this.statusCode;
				result.filePath = downloadPath;
				this.handler.obtainMessage(this.statusCode, result).sendToTarget();
			}

			/**
			 * #refresh-variables
			 */
			this.bytesReadTotal = 0;
			this.resumeOffset = 0;
			this.currentTask = null;
			this.buffer = null;
			this.statusCode = 200;
			WakeLockManager.getInstance().release(this.processId);
		}
	}
}
