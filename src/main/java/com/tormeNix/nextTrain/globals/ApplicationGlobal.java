/*
 * Holds process-wide static state: the Application instance, recorded in onCreate, plus a shared
 * AdView and Context that stay null until their setters run. getAdView detaches the shared view
 * from any parent before returning it, so one ad view can be placed into a new layout each time it
 * is fetched.
 */
package com.tormeNix.nextTrain.globals;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.AdView;

public class ApplicationGlobal extends Application {
	private static ApplicationGlobal instance = null;
	
	public void onCreate(){
		super.onCreate();
		instance = this;
	}

	public static ApplicationGlobal getInstance() {
		return instance;
	}
	
	private static AdView adView;
	
	private static Context context;
	
	public static AdView getAdView() {
		// Detach the shared ad view from its previous parent so it can be re-added
		if(null != adView && null != adView.getParent()){
			((ViewGroup) adView.getParent()).removeView(adView);
		}
		return adView;
	}

	public static void setAdView(AdView adView) {
		ApplicationGlobal.adView = adView;
	}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		ApplicationGlobal.context = context;
	}
	
	public static boolean isNull(){
		return adView == null;
	}
}
