/*
 * Builds the level menu: it reads the current style's level file from assets, decodes the bitmaps
 * the tiles draw with, and sets each of the 16 tiles as playable, locked or absent from a progress
 * count kept in SharedPreferences. A tap on a playable tile starts the game with that level's
 * grid, using the level's index as the request code. A won result raises the progress and
 * refreshes the tiles. GameStyle.mCurrentStyle is static, so the style set here is the one that
 * later calls read.
 */
package com.valtatec.bubblebombblast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Level selection for the level set of the extra "style": the tiles l1 ... l16 preview the levels,
 * and an open tile plays its level in ShootBubbleActivity. Winning a level opens the next one for
 * good.
 */
public class MainActivity extends Activity {
	// LevelSelector draws with these.
	public Bitmap background2, bubble_1, bubble_2, bubble_3, bubble_4, bubble_5, bubble_6, bubble_7, bubble_8;

	static final int[] TILES = { R.id.l1, R.id.l2, R.id.l3, R.id.l4, R.id.l5, R.id.l6, R.id.l7, R.id.l8, R.id.l9,
			R.id.l10, R.id.l11, R.id.l12, R.id.l13, R.id.l14, R.id.l15, R.id.l16 };

	private byte[][][] mLevels;
	private SharedPreferences mPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra, the style already in GameStyle is kept.
		GameStyle.mCurrentStyle = getIntent().getIntExtra("style", GameStyle.mCurrentStyle);
		mLevels = loadLevels(this, "levels" + GameStyle.mCurrentStyle + ".txt");
		mPrefs = getSharedPreferences("levels", MODE_PRIVATE);

		// The tiles draw with these, so they are decoded before the layout is inflated.
		Resources res = getResources();
		background2 = BitmapFactory.decodeResource(res, R.drawable.background);
		bubble_1 = BitmapFactory.decodeResource(res, R.drawable.bubble_1);
		bubble_2 = BitmapFactory.decodeResource(res, R.drawable.bubble_2);
		bubble_3 = BitmapFactory.decodeResource(res, R.drawable.bubble_3);
		bubble_4 = BitmapFactory.decodeResource(res, R.drawable.bubble_4);
		bubble_5 = BitmapFactory.decodeResource(res, R.drawable.bubble_5);
		bubble_6 = BitmapFactory.decodeResource(res, R.drawable.bubble_6);
		bubble_7 = BitmapFactory.decodeResource(res, R.drawable.bubble_7);
		bubble_8 = BitmapFactory.decodeResource(res, R.drawable.bubble_8);

		setContentView(R.layout.level_selector);
		showTiles();
	}

	/**
	 * The index of the last level that the player has opened in the current style.
	 */
	private int progress() {
		// This is 0 when nothing is stored, so at first only level 0 is open.
		return mPrefs.getInt("style" + GameStyle.mCurrentStyle, 0);
	}

	private void showTiles() {
		int progress = progress();
		for (int i = 0; i < TILES.length; i++) {
			LevelSelector tile = findViewById(TILES[i]);
			// Tiles past the end of the file get -1 and tiles past the progress get -2; only open
			// tiles are given their grid.
			if (i >= mLevels.length) {
				tile.setLevel(i, -1);
			} else if (i > progress) {
				tile.setLevel(i, -2);
			} else {
				tile.setLevel(i, mLevels[i]);
			}
			tile.setOnClickListener(mPlay);
			tile.invalidate();
		}
	}

	private final View.OnClickListener mPlay = new View.OnClickListener() {
		public void onClick(View v) {
			LevelSelector tile = (LevelSelector) v;
			// Locked and coming tiles play nothing.
			if (tile.flag > 0) {
				Intent intent = new Intent(MainActivity.this, ShootBubbleActivity.class);
				// The grid goes as a Serializable extra, and ShootBubbleActivity reads it back
				// with getSerializableExtra.
				intent.putExtra("level", mLevels[tile.level]);
				startActivityForResult(intent, tile.level);
			}
		}
	};

	/**
	 * Progress only rises: with progress 2, winning level 2 stores 3, while winning level 0 again
	 * stores nothing. A loss, or leaving with Back, gives RESULT_CANCELED and changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is the level played; winning it opens the next one.
		if (resultCode == RESULT_OK && requestCode + 1 > progress()) {
			mPrefs.edit().putInt("style" + GameStyle.mCurrentStyle, requestCode + 1).commit();
			showTiles();
		}
	}

	/**
	 * Reads a level set from assets: each level is 12 lines of 8 cells, '-' for an empty cell and
	 * 0-7 for a colour, indexed [x][y] as LevelSelector draws it. Blank lines are skipped; a style
	 * with no file has no levels.
	 */
	static byte[][][] loadLevels(Context context, String file) {
		List<String> lines = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(file)));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				// Lines are kept trimmed, so spaces before or after a row do not shift its cells.
				if (line.trim().length() > 0) {
					lines.add(line.trim());
				}
			}
			reader.close();
		} catch (IOException e) {
		}

		// Only whole levels are read, so 30 lines give 2 levels and the last 6 lines are ignored.
		byte[][][] levels = new byte[lines.size() / GameView.ROWS][GameView.COLUMNS][GameView.ROWS];
		for (int i = 0; i < levels.length * GameView.ROWS; i++) {
			for (int x = 0; x < GameView.COLUMNS; x++) {
				char cell = lines.get(i).charAt(x);
				// Line i is row i % 12 of level i / 12, and character x is its column, so the text
				// is stored transposed; a digit d becomes d - '0'.
				levels[i / GameView.ROWS][x][i % GameView.ROWS] = (byte) (cell == '-' ? -1 : cell - '0');
			}
		}
		return levels;
	}
}
