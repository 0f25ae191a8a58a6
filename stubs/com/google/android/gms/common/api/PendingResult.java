/*
 * Stand-in for the games service's pending result, which no registry here serves. The result is
 * already known, so it is handed to the callback as soon as one is set.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {
	private R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public void setResultCallback(ResultCallback<R> callback) {
		callback.onResult(mResult);
	}
}
