/*
 * Holds one process-wide play status behind a static setter; NONE is both its only value and its
 * starting one.
 */
package com.valtatec.bubblebombblast;

import android.app.Application;

public class MyApp extends Application {

	public enum GamePlaySessionStatus {
		NONE
	}

	private static GamePlaySessionStatus gamePlaySessionStatus = GamePlaySessionStatus.NONE;

	public static void setGamePlaySessionStatus(GamePlaySessionStatus status) {
		gamePlaySessionStatus = status;
	}
}
