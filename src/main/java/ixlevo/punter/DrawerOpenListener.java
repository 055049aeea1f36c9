/*
 * Opens the activity's navigation drawer on a click, and checks first so that a click while it is
 * already open does nothing.
 */
package ixlevo.punter;

import android.view.View;

final class DrawerOpenListener implements View.OnClickListener {
		
		final ICActivity activity;
		
		DrawerOpenListener(ICActivity activity){
			this.activity = activity;
		}
		
		@Override
		public final void onClick(View view) {
			if (!this.activity.drawerLayout.isDrawerOpen(this.activity.drawerContent)) {
				this.activity.drawerLayout.openDrawer(this.activity.drawerContent);
			}
		}
	}
