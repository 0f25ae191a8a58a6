/*
 * Stand-in for the games sign-in helper activity, which no registry here serves. There is no
 * account service: a sign-in the user asks for succeeds at once, and sign-out disconnects.
 */
package com.google.example.games.basegameutils;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends FragmentActivity {
	private GoogleApiClient mClient = new GoogleApiClient();

	@Override
	protected void onStart() {
		super.onStart();
		// A real connection result arrives after onStart has returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mClient.isConnected()) {
					onSignInSucceeded();
				} else {
					onSignInFailed();
				}
			}
		});
	}

	protected GoogleApiClient getApiClient() {
		return mClient;
	}

	protected void beginUserInitiatedSignIn() {
		mClient.connect();
		onSignInSucceeded();
	}

	protected void signOut() {
		mClient.disconnect();
	}

	public abstract void onSignInSucceeded();

	public abstract void onSignInFailed();
}
