package ixlevo.punter;

import android.support.v4.view.MenuItemCompat;
import android.view.View;

final class NavigateFirstListener implements View.OnClickListener {

	final ICActivity activity;
	
	NavigateFirstListener(ICActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {	
		// All four panels are hidden before switching, so no panel from the previous screen stays
		// over the home view.
		if (this.activity.firstPanel.getVisibility() == View.VISIBLE){
			this.activity.firstPanel.setVisibility(View.GONE);
		}
		if (this.activity.secondPanel.getVisibility() == View.VISIBLE){
			this.activity.secondPanel.setVisibility(View.GONE);
		}
		if (this.activity.thirdPanel.getVisibility() == View.VISIBLE){
			this.activity.thirdPanel.setVisibility(View.GONE);
		}
		if (this.activity.fourthPanel.getVisibility() == View.VISIBLE){
			this.activity.fourthPanel.setVisibility(View.GONE);
		}
		ICActivity.showFirstView(this.activity);
		this.activity.actionBar.setTitle(this.activity.getResources().getString(R.string.home));
		// Search is collapsed and an open drawer is closed, so the new screen is not covered.
		MenuItemCompat.collapseActionView(this.activity.searchMenuItem);
		if (this.activity.drawerLayout.isDrawerOpen(this.activity.drawerView)){
			this.activity.drawerLayout.closeDrawers();
		}
	}

}
