/*
 * Stand-in for the ad network's banner view. The ad service can't be had here, so this view
 * fetches nothing: it only takes the place of the banner in the screens, as a plain coloured
 * strip.
 */
package com.inmobi.androidsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class IMAdView extends View {

	public IMAdView(Activity activity, int adUnit, String appId) {
		super(activity);
		setBackgroundColor(Color.LTGRAY);
	}

	public void loadNewAd() {
		invalidate();
	}

	public void setRefreshInterval(int seconds) {
	}

	public void setIMAdRequest(IMAdRequest adRequest) {
	}
}
