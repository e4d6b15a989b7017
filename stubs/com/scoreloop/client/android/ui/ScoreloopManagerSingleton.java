// Stand-in for the score service SDK's manager singleton. There is no score service here: it logs
// what it is asked and answers a submitted score as the service does once it has taken it.
package com.scoreloop.client.android.ui;

import android.util.Log;

public class ScoreloopManagerSingleton {
	public static final String TAG = "ScoreloopManager";
	/**
	 * The status the service answers with once it has taken a score.
	 */
	public static final int STATUS_SUCCESS_SCORE = 1;

	private static final ScoreloopManagerSingleton manager = new ScoreloopManagerSingleton();

	private OnScoreSubmitObserver observer;

	public static ScoreloopManagerSingleton get() {
		return manager;
	}

	public void showWelcomeBackToast(long delay) {
		Log.i(TAG, "welcome back toast in " + delay + " ms");
	}

	public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
		this.observer = observer;
	}

	public void onGamePlayEnded(Double score, Integer mode) {
		Log.i(TAG, "score " + score + " submitted");
		if (observer != null) {
			observer.onScoreSubmit(STATUS_SUCCESS_SCORE, null);
		}
	}
}
