/*
 * Main menu activity that starts the game screens, plays a looping background track and runs the
 * score-submit flow. onCreate wires the buttons, prepares the static MediaPlayer from the
 * sound.ogg asset and registers MyPhoneStateListener. That listener shares the static player,
 * mContext and flagIsPlaying with this class. onResume and onPause start and pause the player
 * according to flagIsPlaying. Submitting a score shows a non-cancelable progress dialog, and the
 * manager's onScoreSubmit callback leads through onActivityResult to a result overlay, a
 * post-score overlay and then the leaderboards. The back key closes the free app wall, ends the
 * process, or loads an exit app wall whose callbacks set adsExit.
 */
package com.valtatec.bubblebombblast;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valtatec.audio.Helper;
import com.qzmpeyumuvalcpblod.AdController;
import com.qzmpeyumuvalcpblod.AdListener;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.PostScoreOverlayActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;
import com.scoreloop.client.android.ui.component.market.MarketListActivity;

import java.util.List;

public class FrozenBubble extends Activity implements OnScoreSubmitObserver {

	private Button btnFreeApps;
	private Button btnShare;
	private Button btnBuyPro;
	private CheckBox chkMusic;
	/**
	 * Static so that MyPhoneStateListener can reach the assets without a reference to this
	 * activity.
	 */
	public static Context mContext;
	/**
	 * Shared with MyPhoneStateListener, which may release this instance and store a new one here,
	 * so always read the field rather than keeping a local copy.
	 */
	public static MediaPlayer player;
	/**
	 * Whether the user wants music; onResume and the phone listener start the track only while
	 * this is true.
	 */
	public static boolean flagIsPlaying = true;

	private MyPhoneStateListener myListener;

	private static final int DIALOG_PROGRESS = 12;

	/**
	 * Request codes for the overlay chain in onActivityResult; the game screens use 100 and 101,
	 * which match no case there.
	 */
	private static final int SHOW_RESULT = 0;
	private static final int POST_SCORE = 1;

	/**
	 * Written by onScoreSubmit and read later in onActivityResult, because the overlay's result
	 * arrives without the submit status.
	 */
	private int _submitStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);

		btnFreeApps = findViewById(R.id.btnFreeApps);
		btnShare = findViewById(R.id.btnShare);
		btnBuyPro = findViewById(R.id.btnBuyPro);
		chkMusic = findViewById(R.id.chkMusic);

		// Set before the listener is registered below, because MyPhoneStateListener reads this
		// context to reopen the sound asset. The application context keeps no destroyed menu alive.
		mContext = getApplicationContext();

			// A failure here is swallowed, so the menu still opens even if the score manager is
			// unavailable.
			try {
				setOnClickListeners();

				// The bundle is null only on a fresh start, so the toast is not shown again when
				// the activity is recreated.
				if (savedInstanceState == null) {
					ScoreloopManagerSingleton.get().showWelcomeBackToast(0);
				}

			} catch (Exception e) {}

	
		try {

			player = new MediaPlayer();
			AssetFileDescriptor afd = getAssets().openFd("sound.ogg"); //$NON-NLS-1$
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// Closing the descriptor right after setDataSource is allowed by MediaPlayer; prepare
			// is synchronous, so the track is ready before onResume calls start.
			afd.close();
			player.prepare();
			player.setLooping(true);
		} catch (Exception e) {}

		findViewById(R.id.gamecenter).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is not cancelable; onScoreSubmit dismisses it when the manager
				// reports back, and the catch below when the call fails.
				showDialog(DIALOG_PROGRESS);
				try {

					// The stored score is boxed into a Double for the manager call.
					ScoreloopManagerSingleton.get().onGamePlayEnded(Double.valueOf(Score.getScore(getBaseContext())), null);
				} catch (Exception e) {
					dismissDialog(DIALOG_PROGRESS);
				}
			}
		});

		findViewById(R.id.episode1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tells MainActivity which season to load through the "style" extra.
				Intent intent_beginnger = new Intent(FrozenBubble.this, MainActivity.class);
				Bundle begBundle = new Bundle();
				begBundle.putInt("style", GameStyle.SEASON1);
				intent_beginnger.putExtras(begBundle);
				startActivityForResult(intent_beginnger, 100);
			}
		});

		findViewById(R.id.arcade).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent_beginnger = new Intent(FrozenBubble.this, ShootBubbleActivity.class);
				startActivityForResult(intent_beginnger, 101);
			}
		});

		// The same instance is unregistered in onDestroy with LISTEN_NONE, so it must stay in this
		// field.
		myListener = new MyPhoneStateListener();

		try {
			TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (mgr != null) {
				mgr.listen(myListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	

	/**
	 * Post Score When Game Ended
	 */
	public void onScoreSubmit(final int status, final Exception error) {
		// cancel the play session

		try {
			// The play session is reset before the results are shown, whatever the status.
			MyApp.setGamePlaySessionStatus(MyApp.GamePlaySessionStatus.NONE);
			dismissDialog(DIALOG_PROGRESS);

			_submitStatus = status;
			// Step one of the chain; onActivityResult picks the next screen when this overlay
			// returns.
			startActivityForResult(new Intent(FrozenBubble.this, ShowResultOverlayActivity.class), SHOW_RESULT);

		} catch (Exception e) {}

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
			case SHOW_RESULT:
				// A status of 4 ends the chain after the result overlay; any other status goes on
				// to the post-score overlay.
				if (_submitStatus != 4) {
					startActivityForResult(new Intent(FrozenBubble.this, PostScoreOverlayActivity.class), POST_SCORE);
				}
				break;


			case POST_SCORE:
				if(Helper.isNetworkAvailable(FrozenBubble.this)){
					startActivity(new Intent(FrozenBubble.this, LeaderboardsScreenActivity.class));
				}else{
					// Without a network the leaderboard screen opens with the extra "leaderboard"
					// set to 3.
					Intent intent = new Intent(FrozenBubble.this, LeaderboardsScreenActivity.class);
					intent.putExtra("leaderboard", 3);
					startActivity(intent);
				}
				break;
		}
	}

	private Dialog createProgressDialog() {
		final ProgressDialog dialog = new ProgressDialog(this);
		// Back cannot dismiss it, so it stays up until onScoreSubmit or the failure path in the
		// click handler dismisses it.
		dialog.setCancelable(false);
		dialog.setMessage("Submitting Score...");
		return dialog;
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// create dialog on demand
		Dialog dialog = null;

		// The framework calls this on the first showDialog for an id and reuses the dialog after
		// that; unknown ids get null.
		switch (id) {
			case DIALOG_PROGRESS:
				dialog = createProgressDialog();
				break;
			default:
				break;
		}
		return dialog;
	}



	@Override
	protected void onResume() {
		super.onResume();

		try {
			// Paired with the reset in onPause, so score callbacks reach this activity only while
			// it is in the foreground.
			ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);
		} catch (Exception e) {}

		if (flagIsPlaying) {
			// After a pause this continues from the same position; after onPause's stop and
			// prepare it begins again from the start.
			player.start();
		}

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the menu becomes visible and replaces myControllerForm with a new
		// controller.
		createLeadboltRichmediaAds();

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// A single try covers all the steps, so an error in one skips the rest, while
		// super.onDestroy still runs.
		try {
			if (player != null) {
				if (player.isPlaying()) {
					player.stop();
				}
				player.release();
			}
			TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (mgr != null) {
				mgr.listen(myListener, PhoneStateListener.LISTEN_NONE);
			}

			// Opens the market list screen as the menu is destroyed.
			Intent i = new Intent(FrozenBubble.this, MarketListActivity.class);
			startActivity(i);

			try {
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void setOnClickListeners() {

		// Each button is wired only if the layout contains it.
		if (btnBuyPro != null) {
			btnBuyPro.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.games.com.enlight.bubbleblaster")));

				}
			});
		}

		if (btnFreeApps != null) {

			btnFreeApps.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					leadboltAppWallFreeAds();

				}
			});
		}

		if (btnShare != null) {
			btnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");

					// The package name is appended straight after the share_text string, with no
					// separator added.
					shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text).concat(getPackageName()));
					startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.app_name)));
				}
			});
		}

		// The flagIsPlaying value set here is what onResume and the phone listener consult.
		if (chkMusic != null) {
			chkMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked || player.isPlaying()) {
						player.pause();
						flagIsPlaying = false;
					} else {
						try {
							player.start();
						} catch (Exception e) {

						}
						flagIsPlaying = true;
					}
				}
			});
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		try {
			ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(null);
		} catch (Exception e) {}
		// After stop, isPlaying is false, so the pause below is skipped for a finishing activity.
		if (this.isFinishing()) {
			player.stop();
		}
		if (player.isPlaying()) {
			player.pause();
		}
		// Get the Activity Manager
		Context mContext = getApplicationContext();
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

		// Get a list of running tasks, we are only interested in the last one,
		// the top most so we give a 1 as parameter so we only get the topmost.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

		// Now we create a variable, called componentInfo, and assign it the
		// result of getting he top most activity in the list taskInfo.
		if (!taskInfo.isEmpty()) {
			// getRunningTasks(1) returns at most the top task, and the emptiness check above
			// guards the get(0).
			ComponentName componentInfo = taskInfo.get(0).topActivity;
			// If another package is now on top, the track is stopped rather than just paused, and
			// prepared again so that onResume can start it.
			if (!componentInfo.getPackageName().equals(mContext.getPackageName())) {
				player.stop();
				try {
					player.prepare();
				} catch (Exception e) {}
			}
		}
		super.onPause();
	}

	AdController appWallController;

	/**
	 * Loads the exit app wall; every callback except onAdClicked sets adsExit to true, so the next
	 * back press ends the process, and onAdClosed ends it at once.
	 */
	public void leadboltAppWallAds() {
		String myAdId = "YOUR_APPWALL_AD_ID"; //$NON-NLS-1$
		appWallController = new AdController(this, myAdId, new AdListener() {
			@Override
			public void onAdAlreadyCompleted() {
				Log.e("exit ads..", " method of ads  onAdAlreadyCompleted"); //$NON-NLS-1$ //$NON-NLS-2$
				adsExit = true;
			}

			@Override
			public void onAdClicked() {

				Log.e("exit ads..", " method of ads  onAdClicked"); //$NON-NLS-1$ //$NON-NLS-2$
				adsExit = false;
			}

			@Override
			public void onAdClosed() {
				Log.e("exit ads..", " method of ads  onAdClosed"); //$NON-NLS-1$ //$NON-NLS-2$
				adsExit = true;

				System.exit(0);
			}

			@Override
			public void onAdCompleted() {
				Log.e("exit ads..", " method of ads  onAdCompleted"); //$NON-NLS-1$ //$NON-NLS-2$
				adsExit = true;

			}

			@Override
			public void onAdFailed() {
				Log.e("exit ads..", " method of ads  onAdFailed"); //$NON-NLS-1$ //$NON-NLS-2$
				System.exit(0);
				adsExit = true;

			}

			@Override
			public void onAdLoaded() {
				Log.e("exit ads..", " method of ads  onAdLoaded"); //$NON-NLS-1$ //$NON-NLS-2$
				adsExit = true;

			}

			@Override
			public void onAdPaused() {
				Log.e("exit ads..", " method of ads  onAdPaused"); //$NON-NLS-1$ //$NON-NLS-2$
				adsExit = true;

			}

			@Override
			public void onAdProgress() {
				Log.e("exit ads..", " method of ads  onAdProgress"); //$NON-NLS-1$ //$NON-NLS-2$
				adsExit = true;

			}

			@Override
			public void onAdResumed() {
				Log.e("exit ads..", " method of ads  onAdResumed"); //$NON-NLS-1$ //$NON-NLS-2$
				adsExit = true;

			}
		});

		appWallController.loadAd();

	}

	/**
	 * False until an exit app wall callback sets it; onKeyDown reads it.
	 */
	boolean adsExit = false;
	AdController myControllerForm;


	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {

		// Back presses are consumed here on ACTION_DOWN. For example, the first press with no wall
		// open loads the exit wall, and once that wall reports it has loaded, the next press calls
		// System.exit.
		if (pKeyCode == KeyEvent.KEYCODE_BACK) {
			if (pEvent.getAction() == KeyEvent.ACTION_DOWN) {
				// An open free app wall takes priority: it is destroyed and the press goes no
				// further.
				if (isFreeOpen) {
					appWallFreeController.destroyAd();
					isFreeOpen = false;
				} else {
					if (adsExit) {
						System.exit(0);
					} else {
						leadboltAppWallAds();
					}
				}
				return true;

			}
		}
		return super.onKeyDown(pKeyCode, pEvent);
	}

	public void createLeadboltRichmediaAds() {

		String myAdId = "YOUR_RICHMEDIA_AD_ID"; //$NON-NLS-1$
		myControllerForm = new AdController(this, myAdId, new AdListener() {
			@Override
			public void onAdAlreadyCompleted() {

			}

			@Override
			public void onAdClicked() {

			}

			@Override
			public void onAdClosed() {

			}

			@Override
			public void onAdCompleted() {

			}

			@Override
			public void onAdFailed() {

			}

			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdPaused() {

			}

			@Override
			public void onAdProgress() {

			}

			@Override
			public void onAdResumed() {

			}
		});

		myControllerForm.setAdditionalDockingMargin(-100);
		myControllerForm.loadAd();
	}

	AdController appWallFreeController;
	boolean isFreeOpen = false;

	/**
	 * isFreeOpen is set before loading, so a back press during loading still destroys this
	 * controller; its callbacks are all empty, so only onKeyDown clears the flag.
	 */
	public void leadboltAppWallFreeAds() {
		isFreeOpen = true;
		String myAdId = "YOUR_APPWALL_AD_ID"; //$NON-NLS-1$
		appWallFreeController = new AdController(this, myAdId, new AdListener() {

			@Override
			public void onAdAlreadyCompleted() {

			}

			@Override
			public void onAdClicked() {

			}

			@Override
			public void onAdClosed() {

			}

			@Override
			public void onAdCompleted() {

			}

			@Override
			public void onAdFailed() {

			}

			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdPaused() {

			}

			@Override
			public void onAdProgress() {

			}

			@Override
			public void onAdResumed() {

			}
		});

		appWallFreeController.loadAd();

	}

}
