/*
 * Toggles the history list between list types 1 and 2, swaps the icon to match, and rebuilds the
 * list on each click.
 */
package ixlevo.punter;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

final class HistoryViewModeListener implements View.OnClickListener {
		
		final HistoryActivity activity;
		
		HistoryViewModeListener(HistoryActivity activity){
			this.activity = activity;
		}
		
		@Override
	    @SuppressLint("NewApi")
		public final void onClick(View v) {
			// Only type 2 switches to 1, so any other value, including an unset one, switches to
			// 2.
			if (this.activity.listType == 2){
				this.activity.listType = 1;
				// From API 21 the two-argument getDrawable with a null theme is used, and older
				// devices get the one-argument form, which is why NewApi is suppressed.
				if (android.os.Build.VERSION.SDK_INT >= 21) {
					this.activity.icon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_grid,null));
				} else {
					this.activity.icon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_grid));
				}
			} else {
				this.activity.listType = 2;
				if (android.os.Build.VERSION.SDK_INT >= 21) {
					this.activity.icon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_list,null));
				} else {
					this.activity.icon.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_list));
				}			
			}
			// The reload comes after the type change so that the adapter reads the new type.
			this.activity.reloadAdapter();
		}
	}
