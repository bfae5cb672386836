/*
 * Maps the device's active network to one of four int codes, so callers can test for a connection
 * without handling Android network types.
 */
package com.tormeNix.nextTrain.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	public static final int TYPE_NOT_CONNECTED = 0;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_MOBILE = 2;
	public static final int TYPE_OTHER = 3;

	/**
	 * 0 when there is no active connection, else the kind of the active one.
	 */
	public static int getConnectivityStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A network that exists but is not yet connected counts as not connected; any type other
		// than Wi-Fi or mobile falls through to TYPE_OTHER.
		if (activeNetwork == null || !activeNetwork.isConnected())
			return TYPE_NOT_CONNECTED;
		if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
			return TYPE_WIFI;
		if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
			return TYPE_MOBILE;
		return TYPE_OTHER;
	}
}
