/*
 * Drawer handler for the new-artists screen. It clears the content panels, calls
 * requestRecommendations, and titles the toolbar with the new_artists string, then collapses
 * search and closes the drawer. Only panels that are currently VISIBLE are set to GONE; INVISIBLE
 * ones are left unchanged.
 */
package ixlevo.punter;

import android.support.v4.view.MenuItemCompat;
import android.view.View;

final class OpenRecommendationsListener implements View.OnClickListener {
	
	final ICActivity activity;
	
	OpenRecommendationsListener(ICActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		// Every panel is hidden first, so only the new-artists view shown next remains visible.
		if (this.activity.mainList.getVisibility() == View.VISIBLE) {
			this.activity.mainList.setVisibility(View.GONE);
		}
		if (this.activity.headerLayout.getVisibility() == View.VISIBLE) {
			this.activity.headerLayout.setVisibility(View.GONE);
		}
		if (this.activity.resultList.getVisibility() == View.VISIBLE) {
			this.activity.resultList.setVisibility(View.GONE);
		}
		if (this.activity.emptyContainer.getVisibility() == View.VISIBLE) {
			this.activity.emptyContainer.setVisibility(View.GONE);
		}
		this.activity.requestRecommendations();
		// The title is read from resources on each click, so it follows the current
		// configuration's strings.
		this.activity.toolbar.setTitle(this.activity.getResources().getString(R.string.new_artists));
		// The search is collapsed and the drawer closed after the title changes. Closing is
		// skipped when the drawer is already shut.
		MenuItemCompat.collapseActionView(this.activity.searchMenuItem);
		if (this.activity.drawerLayout.isDrawerOpen(this.activity.drawerContent)) {
			this.activity.drawerLayout.closeDrawers();
		}
	}

}
