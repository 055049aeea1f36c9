/*
 * When clicked, starts the settings activity from the activity's stored context, first calling the
 * AppSettings singleton getter and logging the click.
 */
package ixlevo.punter;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import com.utils.AppSettings;

final class SettingsMenuListener implements View.OnClickListener {

	final ICActivity activity;

	SettingsMenuListener(ICActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		AppSettings.getInstance();
		Log.i(this.activity.logTag, " SETTINGS");
		Intent intent = new Intent(this.activity.context, SettingsActivity.class);
		this.activity.context.startActivity(intent);
	}
}
