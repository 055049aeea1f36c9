/*
 * Drawer handler for the home screen. After clearing the four panels, it calls requestDefaultList
 * on the activity and sets the toolbar title to the home string. A panel already GONE or INVISIBLE
 * is left as it is, since each is only changed when VISIBLE. Unlike the friends and groups
 * handlers, it passes no page code.
 */
package ixlevo.punter;

import android.support.v4.view.MenuItemCompat;
import android.view.View;

final class OpenHomeListener implements View.OnClickListener {

	final ICActivity activity;
	
	OpenHomeListener(ICActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {	
		// All four panels are hidden before switching, so no panel from the previous screen stays
		// over the home view.
		if (this.activity.mainList.getVisibility() == View.VISIBLE){
			this.activity.mainList.setVisibility(View.GONE);
		}
		if (this.activity.headerLayout.getVisibility() == View.VISIBLE){
			this.activity.headerLayout.setVisibility(View.GONE);
		}
		if (this.activity.resultList.getVisibility() == View.VISIBLE){
			this.activity.resultList.setVisibility(View.GONE);
		}
		if (this.activity.emptyContainer.getVisibility() == View.VISIBLE){
			this.activity.emptyContainer.setVisibility(View.GONE);
		}
		this.activity.requestDefaultList();
		this.activity.toolbar.setTitle(this.activity.getResources().getString(R.string.home));
		// Search is collapsed and an open drawer is closed, so the new screen is not covered.
		MenuItemCompat.collapseActionView(this.activity.searchMenuItem);
		// isDrawerOpen guards closeDrawers, so a click with the drawer shut only switches the
		// page.
		if (this.activity.drawerLayout.isDrawerOpen(this.activity.drawerContent)){
			this.activity.drawerLayout.closeDrawers();
		}
	}

}
