/*
 * Turns the history spinner's position into a period code on the shared HistoryManager, then
 * reloads the activity's list so the reload reads the new period.
 */
package ixlevo.punter;

import android.view.View;
import android.widget.AdapterView;
import com.b.HistoryManager;

final class HistorySpinnerListener implements AdapterView.OnItemSelectedListener {
		
		final HistoryActivity activity;

		HistorySpinnerListener(HistoryActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Positions 0 to 3 map in order to codes 101 to 104; for example, position 2 sets 103.
			switch (pos) {
				case 0:
					HistoryManager.getInstance().setPeriod(101);
					this.activity.reloadAdapter();
					return;
				case 1:
					HistoryManager.getInstance().setPeriod(102);
					this.activity.reloadAdapter();
					return;
				case 2:
					HistoryManager.getInstance().setPeriod(103);
					this.activity.reloadAdapter();
					return;
				case 3:
					HistoryManager.getInstance().setPeriod(104);
					this.activity.reloadAdapter();
					return;
				// Any other position falls back to 102, the same code as position 1.
				default:
					HistoryManager.getInstance().setPeriod(102);
					this.activity.reloadAdapter();
					return;
			}
		}
		
		@Override
		public final void onNothingSelected(AdapterView<?> parent) {
			// A cleared selection keeps the last period and list.
			return;
		}
		
	}
