package ixlevo.punter;

import android.support.v4.view.MenuItemCompat;
import android.view.View;

final class NavigateSecondListener implements View.OnClickListener {
	
	final ICActivity activity;
	
	NavigateSecondListener(ICActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		// Every panel is hidden first, so only the new-artists view shown next remains visible.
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
		ICActivity.showSecondView(this.activity);
		this.activity.actionBar.setTitle(this.activity.getResources().getString(R.string.new_artists));
		// The search is collapsed and the drawer closed after the title changes. Closing is
		// skipped when the drawer is already shut.
		MenuItemCompat.collapseActionView(this.activity.searchMenuItem);
		if (this.activity.drawerLayout.isDrawerOpen(this.activity.drawerView)) {
			this.activity.drawerLayout.closeDrawers();
		}
	}

}
