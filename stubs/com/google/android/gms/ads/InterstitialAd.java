/*
 * Stand-in for the full-screen ad, which no registry here serves. loadAd marks it loaded, and
 * show logs that it is shown and uses that load up.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	public static final String kTag = "InterstitialAd";

	private String mAdUnitId;
	private boolean isLoaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		isLoaded = true;
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public void show() {
		Log.i(kTag, "interstitial shown for " + mAdUnitId);
		isLoaded = false;
	}
}
