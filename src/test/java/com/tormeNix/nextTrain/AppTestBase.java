package com.tormeNix.nextTrain;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tormeNix.nextTrain.globals.ApplicationGlobal;

import java.io.IOException;
import java.time.Clock;
import java.time.LocalDateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.EnquiryServer;

/**
 * Runs each test with the enquiry service replacement as the HTTP proxy, its clock at 16:00 IST
 * on 16 Dec 2026, and the app's background tasks run on the main looper, in order.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected EnquiryServer server;

	@Before
	public void startServer() throws IOException {
		server = new EnquiryServer();
		setClock(16, 0);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ApplicationGlobal.setAdView(null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void setClock(int hour, int minute) {
		server.clock = Clock.fixed(LocalDateTime.of(2026, 12, 16, hour, minute).atZone(EnquiryServer.IST).toInstant(),
				EnquiryServer.IST);
	}

	/** Takes the device off the network, as the app's connectivity checks see it. */
	protected static void disconnect() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static StationSelect searchStations(String text) {
		return search(Robolectric.buildActivity(StationSelect.class).setup().get(), text);
	}

	/** Types the text into the search field of the open StationSelect and taps the search button. */
	protected static StationSelect search(StationSelect activity, String text) {
		((EditText) activity.findViewById(R.id.txtSearch)).setText(text);
		activity.findViewById(R.id.imgSearchButton).performClick();
		idle();
		return activity;
	}

	/** Taps the station row, as StationSelect lists it, and opens the train list it asks for. */
	protected static TrainTimeDetails openTrains(StationSelect activity, int row) {
		LinearLayout list = (LinearLayout) activity.findViewById(R.id.ll2);
		list.getChildAt(row).findViewById(R.id.tableMcLayout01).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(TrainTimeDetails.class, intent).setup().get();
	}

	/** Opens the captcha screen and solves it, so the server has issued a captcha cookie. */
	protected void captchaSolved() {
		solveCaptcha(Robolectric.buildActivity(CaptchaInputActivity.class).setup().get());
	}

	/** Types the text the server drew into the captcha screen and submits it. */
	protected CaptchaInputActivity solveCaptcha(CaptchaInputActivity captcha) {
		((EditText) captcha.findViewById(R.id.captcha_editText1))
				.setText(server.captchaTexts.values().iterator().next());
		captcha.findViewById(R.id.captcha_button1).performClick();
		idle();
		return captcha;
	}
}
