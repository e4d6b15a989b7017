/*
 * Exercises GameView's rules under Robolectric on a 320 by 640 dp screen. Each game comes from
 * ShootBubbleActivity started without a level, so it is arcade. Most tests then overwrite mData
 * and the shot fields directly and call stick, move or push; some fire real touches through shoot.
 * Idling the main looper runs the posted move steps until the shot sticks.
 */
package com.valtatec.bubblebombblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h640dp")
public class GameViewTest {

	static GameView game(Activity activity) {
		// The GameView is the only child of the content frame.
		return (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void empty(GameView game) {
		for (byte[] column : game.mData) {
			Arrays.fill(column, (byte) -1);
		}
	}

	/**
	 * Only a pair of colour 0 at the top, above the launcher.
	 */
	private static void pair(GameView game) {
		empty(game);
		game.mData[3][0] = 0;
		game.mData[4][0] = 0;
	}

	/**
	 * Touches at (x, y), lifts the finger there and lets the shot fly to its end.
	 */
	static void shoot(GameView game, float x, float y) {
		long now = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// Five seconds of looper time runs every 20 ms move step until the shot sticks and stops
		// reposting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	private static GameView arcade() {
		return game(Robolectric.buildActivity(ShootBubbleActivity.class).setup().get());
	}

	/**
	 * Puts the current bubble into the free cell (x, y).
	 */
	private static void stickAt(GameView game, int colour, int x, int y) {
		// A shot centred exactly on a free cell is at distance 0 from it, so stick chooses that
		// cell.
		game.mCurrent = colour;
		game.mShotX = game.cellX(x, y);
		game.mShotY = game.cellY(y);
		game.stick();
	}

	@Test
	public void arcadeFromMenuBurstsAGroupAndKeepsTheLostGamesScore() throws Exception {
		Activity menu = Launch.menu().get();
		menu.findViewById(R.id.arcade).performClick();
		// The game activity is built with the intent that the arcade button started.
		GameView game = game(Robolectric.buildActivity(ShootBubbleActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get());
		assertTrue(game.mArcade);
		for (int x = 0; x < GameView.COLUMNS; x++) {
			assertNotEquals(-1, game.mData[x][0]);
		}

		pair(game);
		// A colour-1 bubble keeps the board from emptying, so the burst does not win the game.
		game.mData[0][0] = 1;
		game.mCurrent = 0;
		// straight up, into the pair
		shoot(game, game.mWidth / 2f, game.mTop);
		assertEquals(-1, game.mData[3][0]);
		assertEquals(3 * GameView.BURST_POINTS, game.mScore);

		// On a board full to the last row the next shot sticks below it.
		for (byte[] column : game.mData) {
			Arrays.fill(column, (byte) 1);
		}
		shoot(game, game.mWidth / 2f, game.mTop);
		// With no free cell, the nearest candidate is in row ROWS, a loss, and the 30 points
		// become the best score.
		assertEquals(-1, game.mState);
		assertEquals(3 * GameView.BURST_POINTS, Score.getScore(menu));
	}

	@Test
	public void threeOfAColourBurstAndTwoStay() {
		GameView game = arcade();
		pair(game);
		game.mData[0][0] = 1;
		// Row 1 is shifted, so (4, 1) touches (3, 0) and (4, 0) above it, and the three bubbles of
		// colour 0 burst.
		stickAt(game, 0, 4, 1);
		assertEquals(-1, game.mData[3][0]);
		assertEquals(-1, game.mData[4][0]);
		assertEquals(-1, game.mData[4][1]);
		assertEquals(3 * GameView.BURST_POINTS, game.mScore);

		// (0, 1) touches only (0, 0) above it, so this makes a pair of colour 1 that stays and
		// scores nothing.
		stickAt(game, 1, 0, 1);
		assertEquals(1, game.mData[0][0]);
		assertEquals(1, game.mData[0][1]);
		assertEquals(3 * GameView.BURST_POINTS, game.mScore);
	}

	@Test
	public void bubblesLeftHangingFallAndAnEmptyBoardWins() {
		GameView game = arcade();
		pair(game);
		// hangs from (3, 0) alone
		game.mData[3][1] = 2;
		// After the burst, (3, 1) has no path to row 0 and falls; the board is then empty, the
		// next colour is -1, and the game is won.
		stickAt(game, 0, 4, 1);
		assertEquals(-1, game.mData[3][1]);
		assertEquals(3 * GameView.BURST_POINTS + GameView.FALL_POINTS, game.mScore);
		assertEquals(1, game.mState);
	}

	@Test
	public void shotReboundsOffTheSideWall() {
		GameView game = arcade();
		empty(game);
		game.mFlying = true;
		// Starting one pixel inside the left bound and heading left, the first step crosses the
		// wall and is mirrored back.
		game.mShotX = game.mLeft + 1;
		game.mShotY = game.mHeight - game.mBubbleSize;
		game.mShotDX = -0.6f;
		game.mShotDY = -0.8f;
		game.move();
		assertTrue(game.mShotDX > 0);
		assertTrue(game.mShotX >= game.mLeft);
	}

	@Test
	public void shotSnapsToTheNearestFreeCell() {
		GameView game = arcade();
		empty(game);
		game.mData[3][0] = 5;
		// (3, 0) is taken; (4, 1) lies half a bubble right of that centre and one row lower, so
		// the 5-pixel offset to the right makes it nearer than (3, 1).
		game.mCurrent = 4;
		// overlapping the lower right of (3, 0)
		game.mShotX = game.cellX(3, 0) + 5;
		game.mShotY = game.cellY(0) + 30;
		game.stick();
		assertEquals(5, game.mData[3][0]);
		assertEquals(4, game.mData[4][1]);
	}

	@Test
	public void everyFewShotsANewRowPushesTheBoardDown() {
		GameView game = arcade();
		empty(game);
		game.mData[0][0] = 2;
		float place = game.cellX(0, 0);
		// Five shots are already counted, so this stick is the sixth and pushes a row.
		game.mShots = GameView.SHOTS_PER_ROW - 1;
		stickAt(game, 3, 7, 0);
		assertEquals(2, game.mData[0][1]);
		assertEquals(3, game.mData[7][1]);
		// The parity flip keeps the bubble's horizontal position after it moves down a row.
		assertEquals(place, game.cellX(0, 1), 0);
		for (int x = 0; x < GameView.COLUMNS; x++) {
			assertNotEquals(-1, game.mData[x][0]);
		}

		// A bubble in the last row would be pushed below it.
		game.mData[0][GameView.ROWS - 1] = 1;
		// push checks the last row before shifting anything.
		game.push();
		assertEquals(-1, game.mState);
	}
}
