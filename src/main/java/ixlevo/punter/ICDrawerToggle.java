/*
 * Links the activity's drawer layout to its toolbar through the support library toggle, passing it
 * the strings used for opening and closing.
 */
package ixlevo.punter;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

final class ICDrawerToggle extends ActionBarDrawerToggle {
	
	final ICActivity activity;

	ICDrawerToggle(ICActivity activity,Activity act, DrawerLayout dr, Toolbar toolbar){
		super(act, dr, toolbar, R.string.drawer_open, R.string.drawer_close);
		this.activity = activity;
	}

	/**
	 * Both drawer callbacks only pass through to the base class, which keeps the toggle's own
	 * state updated.
	 */
	@Override
	public final void onDrawerOpened(View v) {
		super.onDrawerOpened(v);
	}

	@Override
	public final void onDrawerClosed(View v) {
		super.onDrawerClosed(v);
	}
	
}
