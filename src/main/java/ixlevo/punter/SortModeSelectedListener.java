/*
 * Maps the chosen sort spinner position to a request sort mode. Positions 0, 1 and 2 pass through
 * unchanged, and any other position falls back to mode 2. Clearing the selection changes nothing.
 */
package ixlevo.punter;

import android.view.View;
import android.widget.AdapterView;

import com.downloader.XmlResponseGetter;

final class SortModeSelectedListener implements AdapterView.OnItemSelectedListener {
	SortModeSelectedListener(SettingsActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		switch (position) {
		case 0:
			XmlResponseGetter.setSortMode(0);
			break;
		case 1:
			XmlResponseGetter.setSortMode(1);
			break;
		case 2:
			XmlResponseGetter.setSortMode(2);
			break;
		default:
			XmlResponseGetter.setSortMode(2);
			break;
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}

	 final SettingsActivity activity;
}
