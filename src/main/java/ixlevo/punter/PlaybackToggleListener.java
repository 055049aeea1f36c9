/*
 * Passes the playback check box state to the app state on each click. The box has already toggled,
 * so the new value is sent.
 */
package ixlevo.punter;

import android.view.View;

final class PlaybackToggleListener implements View.OnClickListener {
	PlaybackToggleListener(SettingsActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void onClick(View v) {
		boolean enableKbps = activity.playbackCheckBox.isChecked();
		ICA.getInstance().setKbpsEnabled(enableKbps);
	}

	
	
	 final SettingsActivity activity;
}
