// Stand-in for the ad network SDK's controller. There is no ad network here: loadAd answers its
// listener as a loaded ad does, and destroyAd ends the ad.
package com.qzmpeyumuvalcpblod;

import android.app.Activity;

public class AdController {
	private AdListener listener;
	private int dockingMargin;

	public AdController(Activity activity, String adId, AdListener listener) {
		this.listener = listener;
	}

	public void setAdditionalDockingMargin(int margin) {
		dockingMargin = margin;
	}

	public void loadAd() {
		if (listener != null) {
			listener.onAdLoaded();
		}
	}

	public void destroyAd() {
		listener = null;
	}
}
