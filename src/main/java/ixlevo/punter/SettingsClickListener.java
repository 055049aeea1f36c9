/*
 * On a click, opens the settings screen from the activity's stored context, after calling the
 * AppSettings singleton getter and logging under the activity's tag.
 */
package ixlevo.punter;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import com.utils.AppSettings;

final class SettingsClickListener implements View.OnClickListener {

		final ICActivity activity;
		
		SettingsClickListener(ICActivity activity){
			this.activity = activity;
		}
		
		@Override
		public final void onClick(View view) {
			AppSettings.getInstance();
			Log.i(this.activity.logTag, " SETTINGS");
			Intent intent = new Intent(this.activity.context,SettingsActivity.class);
			this.activity.context.startActivity(intent);
	    }	
}
