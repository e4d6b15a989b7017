/*
 * Pauses the menu's shared track when a call rings or is answered. When the line goes idle, music
 * is wanted and the track is not playing, it rebuilds the player from the sound.ogg asset and
 * starts it. It works only through FrozenBubble's static fields, which onCreate sets before
 * registering this listener.
 */
package com.valtatec.bubblebombblast;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class MyPhoneStateListener extends PhoneStateListener {
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {

		// Any exception, such as one from a null player, is logged here so that the callback never
		// throws.
		try {

			if (state == TelephonyManager.CALL_STATE_RINGING) {
				FrozenBubble.player.pause();
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				// The old player is released and replaced rather than restarted, and the new one
				// is stored back in FrozenBubble.player so the activity's later calls use it.
				if (FrozenBubble.flagIsPlaying && !FrozenBubble.player.isPlaying()) {
					try {
						AssetFileDescriptor afd;
						// The asset is opened before the old player is released, so if opening
						// fails the old player is left untouched.
						afd = FrozenBubble.mContext.getAssets().openFd("sound.ogg"); //$NON-NLS-1$
						FrozenBubble.player.release();
						FrozenBubble.player = new MediaPlayer();
						FrozenBubble.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						afd.close();
						FrozenBubble.player.prepare();
						FrozenBubble.player.setLooping(true);
						FrozenBubble.player.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				FrozenBubble.player.pause();
			}
			super.onCallStateChanged(state, incomingNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
