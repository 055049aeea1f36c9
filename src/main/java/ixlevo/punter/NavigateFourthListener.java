package ixlevo.punter;

import android.support.v4.view.MenuItemCompat;
import android.view.View;

final class NavigateFourthListener implements View.OnClickListener {
	
	final ICActivity activity;
	
	NavigateFourthListener(ICActivity activity){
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
		// Page 7000 goes with the popular-artists title. The fifth listener uses 7001 for popular
		// albums.
		ICActivity.showPage(this.activity,7000);
		this.activity.actionBar.setTitle(this.activity.getResources().getString(R.string.popular_artists));
		MenuItemCompat.collapseActionView(this.activity.searchMenuItem);
		if (this.activity.drawerLayout.isDrawerOpen(this.activity.drawerView)) {
			this.activity.drawerLayout.closeDrawers();
		}
	}

}
