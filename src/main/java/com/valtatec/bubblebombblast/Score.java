/*
 * Reads and writes the best score under one key of a private preferences file; saveScore writes
 * only when the new score is strictly higher, so a tie changes nothing.
 */
package com.valtatec.bubblebombblast;

import android.content.Context;

/**
 * The best score of a finished game, kept in SharedPreferences.
 */
public class Score {
	private static final String PREFS = "score";
	private static final String BEST = "best";

	public static int getScore(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(BEST, 0);
	}

	/**
	 * Keeps the score of a finished game when it beats the best.
	 */
	public static void saveScore(Context context, int score) {
		if (score > getScore(context)) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(BEST, score).commit();
		}
	}
}
