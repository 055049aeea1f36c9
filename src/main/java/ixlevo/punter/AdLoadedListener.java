/*
 * Shows the activity's banner container only once the ad callback reports a finished load.
 */
package ixlevo.punter;

import android.view.View;
import com.google.android.gms.ads.AdListener;

final class AdLoadedListener extends AdListener {
	
	final ICActivity activity;
	
	AdLoadedListener(ICActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onAdLoaded() {
		this.activity.bannerContainer.setVisibility(View.VISIBLE);
	}
	
}
