// Stand-in for the ad network SDK's listener: the nine callbacks the menu implements.
package com.qzmpeyumuvalcpblod;

public interface AdListener {
	void onAdAlreadyCompleted();

	void onAdClicked();

	void onAdClosed();

	void onAdCompleted();

	void onAdFailed();

	void onAdLoaded();

	void onAdPaused();

	void onAdProgress();

	void onAdResumed();
}
