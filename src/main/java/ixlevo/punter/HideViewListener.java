/*
 * Hides the activity's header on a click, using GONE so it gives up its space; a header that is
 * not visible is left as it is.
 */
package ixlevo.punter;

import android.view.View;

final class HideViewListener implements View.OnClickListener {
		
		final ICActivity activity;
		
		HideViewListener(ICActivity activity){
			this.activity = activity;
		}
		
		@Override
		public final void onClick(View view) {
			if (this.activity.headerLayout.getVisibility() == View.VISIBLE){
				this.activity.headerLayout.setVisibility(View.GONE);
			}
		}
	}
