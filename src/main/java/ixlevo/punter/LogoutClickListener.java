/*
 * Logs the user out. Saving nulls removes the stored token, user id, avatar and username, each in
 * its own commit. Then the login web page opens and the account dialog is cancelled.
 */
package ixlevo.punter;

import android.content.Intent;
import android.view.View;

final class LogoutClickListener implements View.OnClickListener {
	LogoutClickListener(SettingsActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void onClick(View v) {
		AppPreferences.getInstance().saveAccessToken(null, null);
		AppPreferences.getInstance().saveAvatar(null);
        AppPreferences.getInstance().saveUsername(null);
		Intent intent = new Intent(activity.context, WebActivity.class);
		activity.context.startActivity(intent);
		activity.dialog.cancel();
	}

	
	
	 final SettingsActivity activity;
}
