/*
 * Tracks launches in the private "apprater" preferences and shows a rate dialog once there have
 * been at least seven launches and three days have passed since the first recorded one.
 * app_launched must be called once per launch: it bumps the counter, records the first-launch time
 * if none is stored, commits, then checks both thresholds. Rate and No, thanks both set
 * dontshowagain, so every later call returns at once. Remind me later changes nothing, so the
 * dialog comes back on the next launch that qualifies.
 */
package com.tormeNix.nextTrain.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the launches and the days since the first one in the "apprater" preferences. Once both
 * have passed their thresholds, asks the user to rate the app, until they rate it or say never.
 */
public class AppRater {
	private final static String APP_TITLE = "NeXT TRAIN";
	private final static String APP_URL = "https://play.google.com/store/apps/details?id=com.tormeNix.nextTrain";
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false))
			return;
		final SharedPreferences.Editor editor = prefs.edit();
		// The count is written before the threshold check, so the seventh call itself can show the
		// prompt.
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);
		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first launch is recorded yet; the current time is stored once here and
		// kept from then on.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", firstLaunch);
		}
		editor.commit();
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(context, editor);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
		new AlertDialog.Builder(context)
				.setTitle("Rate " + APP_TITLE)
				.setMessage("If you enjoy using " + APP_TITLE + ", please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate " + APP_TITLE, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						editor.putBoolean("dontshowagain", true).commit();
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(APP_URL)));
					}
				})
				.setNeutralButton("Remind me later", null)
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						editor.putBoolean("dontshowagain", true).commit();
					}
				})
				.show();
	}
}
