/*
 * Click handler that finishes the no-SD-card activity it was built with, closing that screen.
 */
package ixlevo.punter;

import android.view.View;

final class CloseNoSdCardListener implements View.OnClickListener {
	CloseNoSdCardListener(NoSDCardActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
	
    final NoSDCardActivity activity;
}
