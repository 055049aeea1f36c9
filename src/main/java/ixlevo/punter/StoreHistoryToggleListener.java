/*
 * Saves the history check box state under "storemusichistory" on each click and commits at once.
 * isStoreMusicHistory reads that key with default true.
 */
package ixlevo.punter;

import android.view.View;

final class StoreHistoryToggleListener implements View.OnClickListener {
	StoreHistoryToggleListener(SettingsActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void onClick(View v) {
		AppPreferences preferences = AppPreferences.getInstance();
		boolean isChecked = activity.storeHistoryCheckBox.isChecked();
		preferences.editor.putBoolean("storemusichistory", isChecked);
		preferences.editor.commit();
	}

	 final SettingsActivity activity;
}
