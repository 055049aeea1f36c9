/*
 * Runs the activity's search only on submit, where true marks the query as handled; the false
 * returned on each text change leaves the view's default handling.
 */
package ixlevo.punter;

import android.support.v7.widget.SearchView;

final class SearchQueryListener implements SearchView.OnQueryTextListener {
	
	final ICActivity activity;
	
	SearchQueryListener(ICActivity activity){
		this.activity = activity;
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		this.activity.search(query);
		return true;
	}

}
