// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.InterstitialAd). It serves no
// ad: nothing is ever loaded, so isLoaded() is always false and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private final Context context;
	private String adUnitId;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
