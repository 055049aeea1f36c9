// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdSize). It serves no ad;
// the size is only a token.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
