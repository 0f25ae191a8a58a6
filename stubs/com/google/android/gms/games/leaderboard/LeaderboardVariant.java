/*
 * Stand-in for the games service's leaderboard variants, which no registry here serves. The
 * in-memory leaderboards keep one all-time public score per id, so these only name that variant.
 */
package com.google.android.gms.games.leaderboard;

public final class LeaderboardVariant {
	public static final int TIME_SPAN_ALL_TIME = 2;
	public static final int COLLECTION_PUBLIC = 0;
}
