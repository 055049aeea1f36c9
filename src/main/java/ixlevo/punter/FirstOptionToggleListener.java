package ixlevo.punter;

import android.view.View;

import com.downloader.XmlResponseGetter;

/**
 * Passes the box state to XmlResponseGetter as 1 or 0. Nothing is saved to preferences here.
 */
final class FirstOptionToggleListener implements View.OnClickListener {
	FirstOptionToggleListener(SettingsActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void onClick(View v) {
		boolean checked = activity.firstOptionBox.isChecked();
		XmlResponseGetter.setLyricsMode(checked?1:0);
	}

	
	
	 final SettingsActivity activity;
}
