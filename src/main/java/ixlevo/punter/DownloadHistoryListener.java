/*
 * Switches the history screen to downloads by setting type 11 on the activity and on the shared
 * HistoryManager before reloading, so the reload sees the new type.
 */
package ixlevo.punter;

import android.view.View;
import com.b.HistoryManager;

final class DownloadHistoryListener implements View.OnClickListener {
		
		final HistoryActivity activity;
		
		DownloadHistoryListener(HistoryActivity activity){
			this.activity = activity;
		}
		
		@Override 
		public final void onClick(View v){
			// historyType is 11 here, 12 in SearchHistoryListener.
			this.activity.historyType = 11;
			HistoryManager.getInstance().setHistoryType(this.activity.historyType);
			this.activity.reloadAdapter();
		}
	}
