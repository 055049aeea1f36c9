/*
 * Drawer handler for the popular-artists page. It hides the four content panels, asks
 * ICActivity.requestFriends for page 7000, and retitles the toolbar, then collapses search and
 * shuts the drawer. A panel is only set to GONE when it is VISIBLE, so a panel that is INVISIBLE
 * keeps that state.
 */
package ixlevo.punter;

import android.support.v4.view.MenuItemCompat;
import android.view.View;

final class OpenFriendsListener implements View.OnClickListener {
	
	final ICActivity activity;
	
	OpenFriendsListener(ICActivity activity){
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Every panel is hidden first, so only the page shown next remains visible.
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
		// Page 7000 goes with the popular-artists title. OpenGroupsListener uses 7001 for popular
		// albums.
		this.activity.requestFriends(7000);
		this.activity.toolbar.setTitle(this.activity.getResources().getString(R.string.popular_artists));
		MenuItemCompat.collapseActionView(this.activity.searchMenuItem);
		// closeDrawers is called only when the drawer content is open, so a click with the drawer
		// shut only changes the page.
		if (this.activity.drawerLayout.isDrawerOpen(this.activity.drawerContent)) {
			this.activity.drawerLayout.closeDrawers();
		}
	}

}
