/*
 * On every click, reads the settings activity's autocomplete checkbox and pushes its state into
 * XmlResponseGetter's static setter, which all users of that class share.
 */
package ixlevo.punter;

import android.view.View;

import com.downloader.XmlResponseGetter;

/**
 * Passes the box state to XmlResponseGetter as 1 or 0. Nothing is saved to preferences here.
 */
final class AutoCompleteToggleListener implements View.OnClickListener {
	AutoCompleteToggleListener(SettingsActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void onClick(View v) {
		boolean checked = activity.autoCompleteCheckBox.isChecked();
		XmlResponseGetter.setAutoCompleteMode(checked?1:0);
	}

	
	
	 final SettingsActivity activity;
}
