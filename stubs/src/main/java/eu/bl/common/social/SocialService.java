/*
 * Replacement of the eu.bl.common library, written from the calls of this project: not the maker's code.
 */
package eu.bl.common.social;

import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the games sign-in service: achievements and leaderboards are kept in memory and
 * logged, and nothing is sent anywhere.
 */
public class SocialService {
	public static SocialService instance;

	/** Steps taken per achievement id */
	public final HashMap<String, Integer> progress = new HashMap<String, Integer>();
	/** Best score per leaderboard */
	public final HashMap<Integer, Integer> bestScores = new HashMap<Integer, Integer>();
	/** A bonus waiting to be taken; only a test sets it */
	public int pendingBonus;

	/**
	 * Hands out the pending bonus and clears it.
	 */
	public int takeBonus() {
		int bonus = pendingBonus;
		pendingBonus = 0;
		Log.i("SocialService", "takeBonus " + bonus);
		return bonus;
	}

	public void submitScore(int board, int score, int level) {
		Integer best = bestScores.get(board);
		if (best == null || score > best) {
			bestScores.put(board, score);
		}
		Log.i("SocialService", "submitScore " + board + " " + score + " level " + level);
	}

	public void increment(String id, int steps) {
		Integer done = progress.get(id);
		progress.put(id, (done == null ? 0 : done) + steps);
		Log.i("SocialService", "increment " + id + " " + steps);
	}
}
