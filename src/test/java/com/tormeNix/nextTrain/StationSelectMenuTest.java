/*
 * Tests StationSelect's options menu, its exit page and the rate prompt. Disclaimer and Exit come
 * from the inflated menu. Back and Exit both open a dialog whose WebView shows the page the
 * EnquiryServer serves. The rate tests drive AppRater by returning from train lists, and they move
 * the stored first-launch time to put it below or above three days ago.
 */
package com.tormeNix.nextTrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.EnquiryServer;

public class StationSelectMenuTest extends AppTestBase {
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Test
	public void disclaimerItemShowsTheDisclaimer() {
		StationSelect activity = Robolectric.buildActivity(StationSelect.class).setup().get();
		// A PopupMenu supplies a real Menu for onCreateOptionsMenu to inflate into.
		Menu menu = new PopupMenu(activity, null).getMenu();
		activity.onCreateOptionsMenu(menu);
		assertEquals("Exit", menu.findItem(R.id.action_settings).getTitle().toString());
		assertEquals("Disclaimer", menu.findItem(R.id.action_disclaimer).getTitle().toString());

		shadowOf(activity).clickMenuItem(R.id.action_disclaimer);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Disclaimer", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("This app is not associated with Indian Railways"));
	}

	@Test
	public void backAndExitItemShowTheFetchedExitPage() throws Exception {
		String page;
		try (InputStream in = EnquiryServer.class.getResourceAsStream("andriod-nexttrain.html")) {
			// Newlines are removed from the expected page, and the WebView's data is compared
			// after URL-decoding.
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\n", "");
		}
		StationSelect activity = Robolectric.buildActivity(StationSelect.class).setup().get();
		// The back key and the Exit item must both lead to the same dialog and page.
		for (Runnable exit : new Runnable[] { activity::onBackPressed,
				() -> shadowOf(activity).clickMenuItem(R.id.action_settings) }) {
			exit.run();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			WebView web = (WebView) dialog.findViewById(R.id.webDialog1);
			assertEquals(page, URLDecoder.decode(shadowOf(web).getLastLoadData().data, "UTF-8"));
			assertEquals("Exit", ((Button) dialog.findViewById(R.id.btn_webDialog_exit)).getText().toString());
			// Dismissing the dialog makes the next iteration's latest dialog a new one.
			dialog.dismiss();
		}
	}

	/** Taps a station and comes back from its train list, as the user does. */
	private static void returnFromTrains(StationSelect activity) {
		((LinearLayout) activity.findViewById(R.id.ll2)).getChildAt(0).findViewById(R.id.tableMcLayout01).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// A cancelled result is delivered as a returning train list would deliver it; the
		// assertions below count each such return as one launch.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		idle();
	}

	private static void firstLaunchDaysAgo(Context context, int days) {
		// Overwrites date_firstlaunch so that AppRater, which sets it only when it is zero,
		// measures days from this point; days * DAY stays a long.
		context.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
				.putLong("date_firstlaunch", System.currentTimeMillis() - days * DAY).commit();
	}

	@Test
	public void ratePromptComesOnceLaunchesAndDaysAreDue() {
		StationSelect activity = searchStations("thane");
		firstLaunchDaysAgo(activity, 4);
		// Trace: six returns bring the count to 6, below 7, so no prompt. The seventh reaches 7,
		// but the first launch is only 2 days back, under 3. The eighth, with 4 days, prompts.
		for (int i = 1; i <= 6; i++)
			returnFromTrains(activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		firstLaunchDaysAgo(activity, 2);
		returnFromTrains(activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		firstLaunchDaysAgo(activity, 4);
		returnFromTrains(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Rate NeXT TRAIN", shadowOf(dialog).getTitle().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Rate opens the store page through ACTION_VIEW on this URL.
		assertEquals("https://play.google.com/store/apps/details?id=com.tormeNix.nextTrain", store.getDataString());
	}

	@Test
	public void neverStopsTheRatePrompt() {
		StationSelect activity = searchStations("thane");
		firstLaunchDaysAgo(activity, 4);
		for (int i = 1; i <= 7; i++)
			returnFromTrains(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());

		// No, thanks sets dontshowagain, so later returns stop before counting and no new dialog
		// is built.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		returnFromTrains(activity);
		returnFromTrains(activity);
		// The latest dialog is still the dismissed one, so neither of the two later returns showed
		// a prompt.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(dialog.isShowing());
	}
}
