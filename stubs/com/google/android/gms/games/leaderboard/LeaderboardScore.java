/*
 * Stand-in for a score on the games service's leaderboards, which no registry here serves.
 */
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {
	private long mRawScore;

	public LeaderboardScore(long rawScore) {
		mRawScore = rawScore;
	}

	public long getRawScore() {
		return mRawScore;
	}
}
