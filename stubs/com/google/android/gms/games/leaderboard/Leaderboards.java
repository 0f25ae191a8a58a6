/*
 * Stand-in for the games service's leaderboards, which no registry here serves: the leaderboards
 * are kept in memory, with the best score sent to each leaderboard id.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
	public static final String kActionShowLeaderboards = "com.google.android.gms.games.SHOW_LEADERBOARDS";

	public interface LoadPlayerScoreResult {
		public LeaderboardScore getScore();
	}

	private Map<String, Long> mBestScores = new HashMap<String, Long>();

	public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		Long best = mBestScores.get(leaderboardId);
		if (best == null || score > best) {
			mBestScores.put(leaderboardId, score);
		}
	}

	/**
	 * Unlike the games service, which looks up the given span and collection, this stub ignores
	 * the client, span and collection and answers at once from memory.
	 */
	public synchronized PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(
			GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection) {
		Long best = mBestScores.get(leaderboardId);
		final LeaderboardScore score = best == null ? null : new LeaderboardScore(best);
		return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
			@Override
			public LeaderboardScore getScore() {
				return score;
			}
		});
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		return new Intent(kActionShowLeaderboards);
	}
}
