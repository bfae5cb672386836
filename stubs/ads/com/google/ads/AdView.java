/*
 * Stand-in for the ads SDK's banner: a plain empty view that takes the app's calls and shows no
 * ad. Ads are a service this project does not rebuild.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest adRequest) {
	}
}
