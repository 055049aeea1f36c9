package ixlevo.punter;

import com.downloader.DownloadManager;
import com.downloader.VideoDownloader;
import com.utils.VideoLinkFetcher;

/**
 * Resolves the page's video link and configures the downloader; the callback fires only after both
 * steps finish.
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
			downloader.setFileName(owner.activity.fileName);
			// Any exception while fetching or configuring leaves this false, so the callback is
			// skipped.
			boolean isSuccess = false;
			 try {
				 String downloadUrl = "";
				 downloadUrl = VideoLinkFetcher.fetchVideoLink(owner.activity.pageUrl, null);
				 downloader.configure(downloadUrl, owner.activity.playerUrl,owner.activity.quality, owner.activity.width, owner.activity.height);
				 isSuccess = true;
		     } catch (Exception e) {
		    	 e.printStackTrace();
		     }
			 if (isSuccess){
				 callback.onDownloadFinished(this.owner.activity.fileName);
			 }					
		}	

}
