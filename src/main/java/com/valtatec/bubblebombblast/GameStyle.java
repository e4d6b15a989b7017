/*
 * Season ids passed as the "style" extra, plus the current season.
 */
package com.valtatec.bubblebombblast;

public class GameStyle {
	public final static int SEASON1 = 1;
	public final static int SEASON2 = 2;
	public static int mCurrentStyle = SEASON1;
}
