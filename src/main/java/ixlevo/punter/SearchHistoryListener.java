/*
 * Switches the history screen to song searches with type 12. MusicAdapter treats any history type
 * other than 11 as searches, so 12 selects the search list there.
 */
package ixlevo.punter;

import android.view.View;
import com.b.HistoryManager;

final class SearchHistoryListener implements View.OnClickListener {
		
		final HistoryActivity activity;
		
		SearchHistoryListener(HistoryActivity activity){
			this.activity = activity;
		}
		
		@Override 
		public final void onClick(View v){
			// Like DownloadHistoryListener but with 12. The value is stored locally and in
			// HistoryManager before the reload.
			this.activity.historyType = 12;
			HistoryManager.getInstance().setHistoryType(this.activity.historyType);
			this.activity.reloadAdapter();
		}		
	}
