/*
 * Makes a new GameView the whole content; a missing "level" extra reads as null, which GameView
 * plays as arcade.
 */
package com.valtatec.bubblebombblast;

import android.app.Activity;
import android.os.Bundle;

/**
 * Play: an arcade game, or the level whose grid MainActivity hands over as the extra "level".
 */
public class ShootBubbleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new GameView(this, (byte[][]) getIntent().getSerializableExtra("level")));
	}
}
