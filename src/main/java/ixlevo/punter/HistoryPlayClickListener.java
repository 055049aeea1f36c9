package ixlevo.punter;

import android.view.View;
import com.b.HistoryManager;
import com.downloader.AudioTrack;
import com.downloader.DownloadItem;
import com.downloader.VideoItem;

final class HistoryPlayClickListener implements View.OnClickListener {

	final HistoryActivity activity;

	HistoryPlayClickListener(HistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// listType 1 builds an AudioTrack and any other value a VideoItem. The new item goes to
		// deleteHistory with false.
		DownloadItem item = null;
		if (this.activity.listType == 1) {
			item = new AudioTrack();
		} else {
			item = new VideoItem();
		}
		// The delete takes its table from the manager's type, which must be the one shown here.
		HistoryManager.getInstance().setHistoryType(this.activity.historyType);
		HistoryManager.getInstance().deleteHistory(item, false);
	}
}
