/*
 * Checks the launcher menu activity, FrozenBubble, under Robolectric: its controls, its looping
 * music, how calls, the music checkbox and the lifecycle start, pause or stop that music, and
 * which activities its buttons start. Each test gets a fresh menu from openMenu and reaches it
 * through the shared controller, activity shadow and telephony shadow. Started intents are taken
 * one at a time with getNextStartedActivity, and receiveResult hands a result back so that the
 * next screen in a chain starts. The player and the playing flag are static fields of
 * FrozenBubble.
 */
package com.valtatec.bubblebombblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.qzmpeyumuvalcpblod.AdController;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.PostScoreOverlayActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;
import com.scoreloop.client.android.ui.component.market.MarketListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrozenBubbleTest {
	private ActivityController<FrozenBubble> controller;
	private FrozenBubble menu;
	private ShadowActivity shadow;
	private ShadowTelephonyManager telephony;

	@Before
	@SuppressWarnings("unchecked")
	public void openMenu() throws Exception {
		// Set before launch so that each test starts with music on, as the first test expects.
		FrozenBubble.flagIsPlaying = true;
		// Launch.menu returns a wildcard controller, and the cast assumes the launcher is
		// FrozenBubble.
		controller = (ActivityController<FrozenBubble>) Launch.menu();
		menu = controller.get();
		shadow = shadowOf(menu);
		// Its call-state setter notifies the listener the menu registered, which drives the call
		// tests.
		telephony = shadowOf((TelephonyManager) menu.getSystemService(Context.TELEPHONY_SERVICE));
	}

	/**
	 * Reads the static player on every call, since the end of a phone call can replace it with a
	 * new object.
	 */
	private static State music() {
		return shadowOf(FrozenBubble.player).getState();
	}

	/**
	 * Only a key-down is sent, and the Back handling checked below reacts to it.
	 */
	private void back() {
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void openShowsMenuPlaysMusicAndListensToCalls() {
		for (int id : new int[] { R.id.episode1, R.id.arcade, R.id.gamecenter, R.id.btnFreeApps, R.id.btnShare, R.id.btnBuyPro, R.id.chkMusic }) {
			assertTrue(menu.findViewById(id).isShown());
		}
		assertEquals(State.STARTED, music());
		assertTrue(FrozenBubble.player.isLooping());
		assertTrue(telephony.getListener() instanceof MyPhoneStateListener);
		// Opening the menu leaves exactly one entry under the manager's log tag.
		assertEquals(1, ShadowLog.getLogsForTag(ScoreloopManagerSingleton.TAG).size());

		// A recreated menu does not welcome the player back again.
		controller.recreate();
		assertEquals(1, ShadowLog.getLogsForTag(ScoreloopManagerSingleton.TAG).size());
	}

	@Test
	public void musicCheckboxPausesAndRestartsMusic() {
		CheckBox music = menu.findViewById(R.id.chkMusic);
		music.performClick();
		// Unticking pauses the player and clears the static flag together.
		assertEquals(State.PAUSED, music());
		assertFalse(FrozenBubble.flagIsPlaying);

		// Coming back to the menu leaves music off.
		controller.pause().resume();
		assertEquals(State.PAUSED, music());

		music.performClick();
		assertEquals(State.STARTED, music());
		assertTrue(FrozenBubble.flagIsPlaying);
	}

	@Test
	public void callsPauseMusicAndIdleReopensIt() {
		// Ringing and an answered call both leave the music paused.
		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(State.PAUSED, music());
		telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(State.PAUSED, music());

		Object before = FrozenBubble.player;
		telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
		// When the call goes idle, the menu builds a new player instead of resuming the old one.
		assertNotSame(before, FrozenBubble.player);
		assertEquals(State.STARTED, music());
		assertTrue(FrozenBubble.player.isLooping());

		// Music the user switched off stays off after a call.
		menu.findViewById(R.id.chkMusic).performClick();
		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
		telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(State.PAUSED, music());
	}

	@Test
	public void shareOffersTextWithPackageName() {
		menu.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadow.getNextStartedActivity();
		// The button starts a chooser titled with the app name, wrapping a plain-text send intent.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(menu.getString(R.string.app_name), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The package name is appended directly after the share text.
		assertEquals(menu.getString(R.string.share_text) + "com.valtatec.bubblebombblast", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void buyProOpensMarket() {
		menu.findViewById(R.id.btnBuyPro).performClick();
		Intent view = shadow.getNextStartedActivity();
		// Buy Pro starts a VIEW intent whose data is a store details URI for another package.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=com.games.com.enlight.bubbleblaster", view.getDataString());
	}

	@Test
	public void freeAppsWallClosesOnBack() {
		menu.findViewById(R.id.btnFreeApps).performClick();
		assertTrue(menu.isFreeOpen);

		// Back with the wall open closes the wall and drops its controller instead of leaving the
		// menu.
		back();
		assertFalse(menu.isFreeOpen);
		assertNull(menu.appWallController);
		assertFalse(menu.isFinishing());
	}

	@Test
	public void firstBackLoadsExitWall() {
		assertFalse(menu.adsExit);
		back();
		// The stand-in's wall loads at once, and its onAdLoaded lets the next Back exit.
		assertTrue(menu.adsExit);
		// The first Back creates the exit wall's controller.
		assertTrue(menu.appWallController instanceof AdController);
	}

	@Test
	public void everyStartLoadsRichMediaAd() {
		AdController first = menu.myControllerForm;
		// A full stop and restart cycle builds a new controller, so one is loaded per start.
		controller.pause().stop().restart().start();
		assertTrue(first instanceof AdController);
		assertNotSame(first, menu.myControllerForm);
	}

	@Test
	public void submittedScoreLeadsThroughOverlaysToLeaderboard() {
		menu.findViewById(R.id.gamecenter).performClick();
		// Dialog 12 has been shown and already dismissed by the time the click returns.
		assertEquals(Integer.valueOf(12), shadow.getLastShownDialogId());
		assertFalse(shadow.getDialogById(12).isShowing());
		// The second log entry, after the one from opening, reports the stored best score as a
		// double.
		assertTrue(ShadowLog.getLogsForTag(ScoreloopManagerSingleton.TAG).get(1).msg
				.contains("score " + (double) Score.getScore(menu) + " submitted"));

		Intent result = shadow.getNextStartedActivity();
		assertEquals(ShowResultOverlayActivity.class.getName(), result.getComponent().getClassName());
		// Cancelling each overlay starts the next one: the result overlay, then the post-score
		// overlay, then the leaderboards with no leaderboard extra.
		shadow.receiveResult(result, Activity.RESULT_CANCELED, null);
		Intent post = shadow.getNextStartedActivity();
		assertEquals(PostScoreOverlayActivity.class.getName(), post.getComponent().getClassName());
		shadow.receiveResult(post, Activity.RESULT_CANCELED, null);
		Intent board = shadow.getNextStartedActivity();
		assertEquals(LeaderboardsScreenActivity.class.getName(), board.getComponent().getClassName());
		assertFalse(board.hasExtra("leaderboard"));
	}

	@Test
	public void offlineLeaderboardOpensWithExtra() {
		// With no active network, the same chain ends in a leaderboards intent carrying
		// leaderboard 3.
		shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		menu.findViewById(R.id.gamecenter).performClick();
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(3, shadow.getNextStartedActivity().getIntExtra("leaderboard", 0));
	}

	@Test
	public void status4EndsAfterResultOverlay() {
		// The service answers 4 while the dialog is up.
		menu.showDialog(12);
		menu.onScoreSubmit(4, null);
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// Once the result overlay closes, nothing else starts, unlike the chain for a submitted
		// score.
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void leavingStopsMusicUnregistersAndOpensMarketList() {
		controller.pause();
		// Pause pauses the music, and resume starts it again.
		assertEquals(State.PAUSED, music());
		controller.resume();
		assertEquals(State.STARTED, music());

		menu.finish();
		controller.pause().stop();
		// Stopping a finishing menu leaves the player stopped.
		assertEquals(State.STOPPED, music());
		controller.destroy();
		// Destroying the menu starts the market list activity.
		assertEquals(MarketListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		Object player = FrozenBubble.player;
		// An idle call after destroy leaves the player object as it was, so the call listener no
		// longer acts.
		telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertSame(player, FrozenBubble.player);
	}

	@Test
	public void musicStartsAgainAfterAnotherAppWasOnTop() {
		RunningTaskInfo other = new RunningTaskInfo();
		other.topActivity = new ComponentName("com.example.other", "Other");
		// While the menu pauses, the only running task has another app's activity on top.
		shadowOf((ActivityManager) menu.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(other));
		// As on a device, starting a stopped player throws.
		shadowOf(FrozenBubble.player).setInvalidStateBehavior(InvalidStateBehavior.ASSERT);
		controller.pause();
		// Paused in that state, the player is not playing.
		assertFalse(FrozenBubble.player.isPlaying());
		controller.resume();
		// Reaching STARTED with invalid-state calls set to fail shows that resume made no invalid
		// call on the way.
		assertEquals(State.STARTED, music());
	}
}
