/*
 * Finds the launcher activity through the package manager's launch intent, so the tests follow
 * whatever the manifest declares; menu() builds that activity with the intent and runs it to
 * resumed. The start test prints the title and then, depth first, the text of every TextView in
 * the content view.
 */
package com.valtatec.bubblebombblast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as the host does: the manifest's launcher activity, in Robolectric. Run it with
 * mvn -B -q test -Dtest=Launch to see what the menu shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/**
	 * The launcher activity, started and resumed. Robolectric's MediaPlayer plays only sources it has
	 * media info for, so the host gives it for every source.
	 */
	static ActivityController<? extends Activity> menu() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup();
	}

	@Test
	public void start() throws Exception {
		Activity menu = menu().get();
		System.out.println(menu.getTitle());
		print(menu.findViewById(android.R.id.content));
	}

	/**
	 * Buttons and checkboxes extend TextView, so their labels print too; views that are neither a
	 * TextView nor a ViewGroup are skipped.
	 */
	private static void print(View view) {
		if (view instanceof TextView) {
			System.out.println("[" + ((TextView) view).getText() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
