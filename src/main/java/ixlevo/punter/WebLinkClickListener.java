/*
 * Launches the web activity from the activity's context, keeping the intent in its webIntent
 * field, and then cancels the activity's dialog.
 */
package ixlevo.punter;

import android.content.Intent;
import android.view.View;

final class WebLinkClickListener implements View.OnClickListener {

	final ICActivity activity;

	WebLinkClickListener(ICActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.webIntent = new Intent(this.activity.context,WebActivity.class);
		this.activity.context.startActivity(this.activity.webIntent);
		this.activity.dialog.cancel();
	}
}
