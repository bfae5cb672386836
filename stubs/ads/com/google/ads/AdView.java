/*
 * Stand-in for the ads SDK's banner: a plain placeholder that takes the app's calls and shows no
 * ad, only a solid light strip as wide as its panel and as tall as a banner (50dp), whatever
 * size is asked for. Ads are a service this project does not rebuild.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	private static final int BANNER_HEIGHT_DP = 50;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setBackgroundColor(0xFFE0E0E0);
	}

	public void loadAd(AdRequest adRequest) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = Math.round(BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
