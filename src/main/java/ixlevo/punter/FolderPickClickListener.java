/*
 * Opens the folder chooser from settings, starting it in the stored music folder when one is set.
 * The result comes back with request code 0 to SettingsActivity.onActivityResult, which saves the
 * picked folder.
 */
package ixlevo.punter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import chooser.folder.FileChooserActivity;

final class FolderPickClickListener implements View.OnClickListener {
	FolderPickClickListener(SettingsActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(activity.context,
				FileChooserActivity.class);
		if (AppPreferences.getInstance().getMusicFolder() != null)
			intent.putExtra("input_start_folder", AppPreferences
					.getInstance().getMusicFolder());

		((Activity) activity.context).startActivityForResult(intent, 0);
	}

	 final SettingsActivity activity;
}
