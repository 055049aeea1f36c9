/*
 * Builds and shows the account dialog on each click, inflating a fresh title and body so no view
 * is reused across dialogs. The new dialog replaces activity.dialog, which the logout and cancel
 * listeners later cancel. Its Logout and Cancel text views are looked up in the new body and given
 * the activity's listeners.
 */
package ixlevo.punter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ShowDialogClickListener implements View.OnClickListener {
	ShowDialogClickListener(SettingsActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void onClick(View v) {
		activity.dialogTitleView = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.custom_dialog_title, null);
		activity.dialogBody = (RelativeLayout) activity.getLayoutInflater()
				.inflate(R.layout.custom_dialog_body, null);
		activity.dialogBuilder.setCustomTitle(activity.dialogTitleView);
		activity.dialogBuilder.setView(activity.dialogBody);
		activity.dialog = activity.dialogBuilder.create();
		activity.dialog.show();
		activity.logoutView = (TextView) activity.dialogBody
				.findViewById(R.id.settingsLogoutTV);
		activity.cancelView = (TextView) activity.dialogBody
				.findViewById(R.id.settingsCancelTV);
		activity.logoutView.setOnClickListener(activity.logoutListener);
		activity.cancelView.setOnClickListener(activity.cancelListener);

	}

	 final SettingsActivity activity;
}
