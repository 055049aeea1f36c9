// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdView). It serves no ad:
// loadAd does nothing and the listener is never called.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Extends View rather than ViewGroup as the SDK's AdView does, so it can hold no child view.
 */
public class AdView extends View {
	private String adUnitId;
	private AdSize adSize;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** No ad is ever loaded. */
	public void loadAd(AdRequest request) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
