package ixlevo.punter;

import android.view.View;
import android.widget.AdapterView;
import com.dialog.ItemDialog;
import com.downloader.DownloadItem;

final class HistoryItemClickListener implements AdapterView.OnItemClickListener {
		
		final HistoryActivity activity;
		
		HistoryItemClickListener(HistoryActivity activity){
			this.activity = activity;
		}

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			DownloadItem item = (DownloadItem)this.activity.adapter.getItem(pos);
			// The dialog gets the current history type, so it follows whichever one (11 or
			// 12) was last chosen.
			ItemDialog dialog = new ItemDialog(this.activity,item,this.activity.historyType);
			dialog.show();
		}		
		
}
