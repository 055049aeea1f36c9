/*
 * Click listener that keeps a reference to the activity but does nothing when a view is clicked.
 */
package ixlevo.punter;

import android.view.View;

final class NoopClickListener implements View.OnClickListener {
	
	final ICActivity activity;

	NoopClickListener(ICActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	}
}
