package ixlevo.punter;

import android.support.v4.view.MenuItemCompat;
import android.view.View;

final class NavigateFifthListener implements View.OnClickListener {
	
	final ICActivity activity;
	
	NavigateFifthListener(ICActivity activity){
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Every panel is hidden first, so only the page shown next remains visible.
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
		// Page 7001 goes with the popular-albums title. The fourth listener uses 7000 for popular
		// artists.
		ICActivity.showPage(this.activity,7001);
		this.activity.actionBar.setTitle(this.activity.getResources().getString(R.string.popular_albums));
		MenuItemCompat.collapseActionView(this.activity.searchMenuItem);
		if (this.activity.drawerLayout.isDrawerOpen(this.activity.drawerView)) {
			this.activity.drawerLayout.closeDrawers();
		}
	}

}
