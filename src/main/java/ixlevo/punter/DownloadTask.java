package ixlevo.punter;

import com.downloader.DownloadManager;
import com.downloader.VideoDownloader;
import com.utils.VideoLink;
import com.utils.VideoLinkFetcher;

/**
 * Resolves the page's video link and configures the downloader; only after both steps finish is the
 * download marked pending and cancelled, so that DownloadListener restarts it from the file's length.
 */
final class DownloadTask implements Runnable {

		final DialogClickListener owner;
		private final DownloadManager callback;
		
		DownloadTask(DialogClickListener owner, DownloadManager callback){
			this.owner = owner;
			this.callback = callback;
		}
	
		@Override
		public final void run() {
			VideoDownloader downloader = VideoDownloader.getInstance(ICA.getInstance());
			downloader.setFileName(owner.activity.nativeFileName);
			// Any exception while fetching or configuring leaves this false, so the callback is
			// skipped and the dialog is given back at once, as the timeout would. That runs on the UI
			// thread, so the click that started this thread has scheduled the timer it cancels.
			boolean isSuccess = false;
			 try {
				 VideoLink downloadUrl = null;
				 downloadUrl = VideoLinkFetcher.fetchVideoLink(owner.activity.playerUrl, null);
				 downloader.configure(downloadUrl, owner.activity.nativeFileName,owner.activity.itemId, owner.activity.itemLength, owner.activity.format);
				 isSuccess = true;
		     } catch (Exception e) {
		    	 e.printStackTrace();
		    	 owner.activity.runOnUiThread(new TimeoutTask(owner, null));
		     }
			 if (isSuccess){
				 downloader.addPendingId(this.owner.activity.notificationId);
				 callback.cancelProcess(this.owner.activity.notificationId);
			 }					
		}	

}
