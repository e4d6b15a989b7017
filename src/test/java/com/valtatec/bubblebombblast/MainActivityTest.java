/*
 * Robolectric tests on a fixed 320x640 dp screen that open episode 1 from the menu and check the
 * flags on its level tiles. They then play level 1 to a win by shooting one bubble, pass the
 * game's result back to the level grid, and check that tile 1 opens and stays open when the grid
 * is rebuilt. The episode1 helper builds a new menu and grid each time it is called.
 */
package com.valtatec.bubblebombblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h640dp")
public class MainActivityTest {
	/**
	 * Robolectric does not start activities on its own, so the intent the menu click queued is
	 * taken and built into a MainActivity run through setup.
	 */
	private static MainActivity episode1() throws Exception {
		Activity menu = Launch.menu().get();
		menu.findViewById(R.id.episode1).performClick();
		return Robolectric.buildActivity(MainActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	/**
	 * tile is an index into MainActivity.TILES, not a view id.
	 */
	private static int flag(Activity levels, int tile) {
		return ((LevelSelector) levels.findViewById(MainActivity.TILES[tile])).flag;
	}

	@Test
	public void episode1PlaysTheFirstLevelToAWinThatOpensTheSecond() throws Exception {
		MainActivity levels = episode1();
		assertEquals(GameStyle.SEASON1, GameStyle.mCurrentStyle);
		// Before any play, tile 0 is expected at 1, tiles 1 and 2 at -2, and every later tile at
		// -1.
		assertEquals(1, flag(levels, 0));
		assertEquals(-2, flag(levels, 1));
		assertEquals(-2, flag(levels, 2));
		for (int tile = 3; tile < MainActivity.TILES.length; tile++) {
			assertEquals(-1, flag(levels, tile));
		}

		levels.findViewById(R.id.l1).performClick();
		// The intent is kept so the game's result can be delivered against the same request.
		Intent play = shadowOf(levels).getNextStartedActivity();
		Activity shoot = Robolectric.buildActivity(ShootBubbleActivity.class, play).setup().get();
		GameView game = GameViewTest.game(shoot);
		assertFalse(game.mArcade);
		// straight up, into the level's pair
		GameViewTest.shoot(game, game.mWidth / 2f, game.mTop);
		// After a single shot, state 1 and a finishing activity are what this test counts as a
		// win.
		assertEquals(1, game.mState);
		assertTrue(shoot.isFinishing());

		// The result is handed over with null data, so the grid can react only to the result code.
		shadowOf(levels).receiveResult(play, shadowOf(shoot).getResultCode(), null);
		assertEquals(1, flag(levels, 1));
		assertEquals(-2, flag(levels, 2));
		// A grid built from a new menu still shows tile 1 open, so the unlock outlasts the first
		// grid.
		assertEquals(1, flag(episode1(), 1));
	}

	@Test
	public void tilesShowTheFilesGridAndLockedOnesPlayNothing() throws Exception {
		MainActivity levels = episode1();
		// The first tile's layout is checked at four cells: two hold 0 and two hold -1.
		byte[][] grid = ((LevelSelector) levels.findViewById(R.id.l1)).mData;
		assertEquals(0, grid[3][0]);
		assertEquals(0, grid[4][0]);
		assertEquals(-1, grid[2][0]);
		assertEquals(-1, grid[3][11]);

		levels.findViewById(R.id.l2).performClick();
		// Tile l2 is still locked, so clicking it starts no activity.
		assertNull(shadowOf(levels).getNextStartedActivity());
	}
}
