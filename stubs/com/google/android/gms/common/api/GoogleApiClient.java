/*
 * Stand-in for the games service client, which no registry here serves: it only tracks whether
 * the player is signed in.
 */
package com.google.android.gms.common.api;

public class GoogleApiClient {
	private boolean isConnected = false;

	public void connect() {
		isConnected = true;
	}

	public void disconnect() {
		isConnected = false;
	}

	public boolean isConnected() {
		return isConnected;
	}
}
