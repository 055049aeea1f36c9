/*
 * Drawer handler for the most-popular screen. It clears the four content panels, calls
 * requestPopular on the activity, and sets the toolbar title from the most_popular string, then
 * collapses search and closes the drawer. It follows the same order as the other drawer handlers
 * such as OpenHomeListener, differing only in the request call and the title.
 */
package ixlevo.punter;

import android.support.v4.view.MenuItemCompat;
import android.view.View;

final class OpenPopularListener implements View.OnClickListener {

	final ICActivity activity;
	
	OpenPopularListener(ICActivity activity){
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Every panel is hidden first, so only the most-popular view shown next remains visible.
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
		// No page code is passed here, unlike requestFriends in OpenFriendsListener.
		this.activity.requestPopular();
		this.activity.toolbar.setTitle(this.activity.getResources().getString(R.string.most_popular));
		// The search is collapsed and an open drawer is closed, leaving the new screen
		// unobstructed.
		MenuItemCompat.collapseActionView(this.activity.searchMenuItem);
		if (this.activity.drawerLayout.isDrawerOpen(this.activity.drawerContent)) {
			this.activity.drawerLayout.closeDrawers();
		}
	}

}
