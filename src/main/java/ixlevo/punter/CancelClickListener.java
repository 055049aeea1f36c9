/*
 * Closes the settings account dialog by cancelling whichever dialog the activity currently holds.
 */
package ixlevo.punter;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	CancelClickListener(SettingsActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void onClick(View v) {
		activity.dialog.cancel();
	}

	 final SettingsActivity activity;
}
