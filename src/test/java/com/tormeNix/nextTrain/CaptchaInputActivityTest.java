/*
 * Exercises the captcha screen against the EnquiryServer: reaching it from a refused train list,
 * solving it, failing it, reloading the image, and opening it offline. Success is judged by the
 * saved captcha id and expiry preferences and by a later train list going through. Failure is
 * judged by the red message, the screen staying open, and no id being saved.
 */
package com.tormeNix.nextTrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeNix.nextTrain.utils.CommonFunctions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CaptchaInputActivityTest extends AppTestBase {
	/** The captcha screen as a train list opens it when the service asks for a captcha. */
	private static CaptchaInputActivity captchaFromTrainList() {
		// With no captcha solved yet, opening the first Thane train list makes TrainTimeDetails
		// start the captcha screen; that screen is built from the intent it sent.
		TrainTimeDetails trains = openTrains(searchStations("thane"), 0);
		Intent intent = shadowOf(trains).getNextStartedActivity();
		return Robolectric.buildActivity(CaptchaInputActivity.class, intent).setup().get();
	}

	private static Bitmap image(CaptchaInputActivity captcha) {
		return ((BitmapDrawable) ((ImageView) captcha.findViewById(R.id.captcha_iv1)).getDrawable()).getBitmap();
	}

	@Test
	public void rightTextKeepsTheCaptchaCookieAndTheNextTrainListGoesThrough() {
		CaptchaInputActivity captcha = captchaFromTrainList();
		// The expression evaluates to 132, and the loaded bitmap must be exactly that wide.
		assertEquals(4 * (5 * 6 + 3), image(captcha).getWidth());

		solveCaptcha(captcha);
		Intent next = shadowOf(captcha).getNextStartedActivity();
		assertEquals(StationSelect.class.getName(), next.getComponent().getClassName());
		assertTrue(captcha.isFinishing());
		// The saved id must be exactly sixteen digits, and the expiry must carry the year of the
		// fixed test clock, 2026.
		assertTrue(CommonFunctions.GetFromSharedPreferences(captcha, "NEWCAPTCHAID").matches("\\d{16}"));
		assertTrue(CommonFunctions.GetFromSharedPreferences(captcha, "NEWCAPTCHAEXPIRES").contains("2026"));

		StationSelect stations = Robolectric.buildActivity(StationSelect.class, next).setup().get();
		TrainTimeDetails trains = openTrains(search(stations, "thane"), 0);
		// With the cookie saved, the same station now lists its two trains instead of asking for a
		// captcha again.
		assertEquals(2, TrainTimeDetailsTest.trainRows(trains).size());
	}

	@Test
	public void wrongTextShowsTheRedMessageAndReloadFetchesANewImage() {
		CaptchaInputActivity captcha = captchaFromTrainList();
		Bitmap first = image(captcha);
		String text = server.captchaTexts.values().iterator().next();
		((EditText) captcha.findViewById(R.id.captcha_editText1)).setText(text.equals("00000") ? "11111" : "00000");
		// The typed text is five zeros, or five ones when the drawn text is five zeros, so it
		// never equals the drawn text.
		captcha.findViewById(R.id.captcha_button1).performClick();
		idle();

		TextView message = (TextView) captcha.findViewById(R.id.captcha_test);
		assertEquals("The text you entered is not matching the text shown in the image. Please re-enter",
				message.getText().toString());
		assertEquals(Color.RED, message.getCurrentTextColor());
		assertFalse(captcha.isFinishing());
		assertNull(shadowOf(captcha).getNextStartedActivity());
		assertEquals("", CommonFunctions.GetFromSharedPreferences(captcha, "NEWCAPTCHAID"));

		captcha.findViewById(R.id.captcha_reload).performClick();
		idle();
		// One image fetch happened when the screen opened and one for the reload.
		assertEquals(2, server.imageRequests.get());
		// assertNotSame compares instances, so this shows that a new bitmap was set, not that its
		// pixels differ.
		assertNotSame(first, image(captcha));
		assertEquals("", message.getText().toString());
	}

	@Test
	public void withoutNetworkSaysSoAndClosesTheBusyDialog() {
		// Disconnecting before the activity is built makes its first image fetch run without a
		// network.
		disconnect();
		Robolectric.buildActivity(CaptchaInputActivity.class).setup();
		assertEquals("You have no connection to the internet", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
