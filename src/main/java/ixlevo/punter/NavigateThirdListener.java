package ixlevo.punter;

import android.support.v4.view.MenuItemCompat;
import android.view.View;

final class NavigateThirdListener implements View.OnClickListener {

	final ICActivity activity;
	
	NavigateThirdListener(ICActivity activity){
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Every panel is hidden first, so only the most-popular view shown next remains visible.
		if (this.activity.firstPanel.getVisibility() == View.VISIBLE) {
			this.activity.firstPanel.setVisibility(View.GONE);
		}
		if (this.activity.secondPanel.getVisibility() == View.VISIBLE) {
			this.activity.secondPanel.setVisibility(View.GONE);
		}
		if (this.activity.thirdPanel.getVisibility() == View.VISIBLE) {
			this.activity.thirdPanel.setVisibility(View.GONE);
		}
		if (this.activity.fourthPanel.getVisibility() == View.VISIBLE) {
			this.activity.fourthPanel.setVisibility(View.GONE);
		}
		ICActivity.showThirdView(this.activity);
		this.activity.actionBar.setTitle(this.activity.getResources().getString(R.string.most_popular));
		// The search is collapsed and an open drawer is closed, leaving the new screen
		// unobstructed.
		MenuItemCompat.collapseActionView(this.activity.searchMenuItem);
		if (this.activity.drawerLayout.isDrawerOpen(this.activity.drawerView)) {
			this.activity.drawerLayout.closeDrawers();
		}
	}

}
