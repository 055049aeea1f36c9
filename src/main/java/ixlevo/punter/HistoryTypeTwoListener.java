package ixlevo.punter;

import android.view.View;
import com.b.HistoryManager;

final class HistoryTypeTwoListener implements View.OnClickListener {
		
		final HistoryActivity activity;
		
		HistoryTypeTwoListener(HistoryActivity activity){
			this.activity = activity;
		}
		
		@Override 
		public final void onClick(View v){
			// Like the type-one listener but with 12. The value is stored locally and in
			// HistoryManager before the reload.
			this.activity.pageSize = 12;
			HistoryManager.getInstance().setHistoryType(this.activity.pageSize);
			this.activity.reloadAdapter();
		}		
	}
