/*
 * Click handler that finishes the settings activity. SettingsActivity attaches it to both the
 * top-bar button and the icon.
 */
package ixlevo.punter;

import android.view.View;

final class FinishSettingsListener implements View.OnClickListener {
	FinishSettingsListener(SettingsActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}

	 final SettingsActivity activity;
}
