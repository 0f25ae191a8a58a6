/*
 * Stand-in for the banner ad view, which no registry here serves. There is no ad network here,
 * so every request is logged and reported to the listener as a failed load.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	public static final String kTag = "AdView";
	private static final int kErrorNetwork = 2;

	private AdListener mListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.i(kTag, "banner ad requested");
		if (mListener != null) {
			mListener.onAdFailedToLoad(kErrorNetwork);
		}
	}
}
