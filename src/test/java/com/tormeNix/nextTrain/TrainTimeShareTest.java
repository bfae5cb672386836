/*
 * Checks the train detail screen that a tap on a list row opens: the times it shows, which
 * expected-time rows it hides, and the text it hands to the system share chooser. Trains are
 * reached through the same search and list helpers as the list tests, while the blank-time and
 * no-extras cases build the screen straight from a hand-made intent.
 */
package com.tormeNix.nextTrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TrainTimeShareTest extends AppTestBase {
	/**
	 * The store address that ends every shared train message and is the whole of the app-sharing
	 * message.
	 */
	private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.tormeNix.nextTrain";

	/** Taps the train row and opens the screen it asks for. */
	private TrainTimeShare openTrain(String station, int row) {
		captchaSolved();
		TrainTimeDetails trains = openTrains(searchStations(station), 0);
		((LinearLayout) trains.findViewById(R.id.ll2_2)).getChildAt(row).findViewById(R.id.tableMcLayout01_1).performClick();
		Intent intent = shadowOf(trains).getNextStartedActivity();
		return Robolectric.buildActivity(TrainTimeShare.class, intent).setup().get();
	}

	private static String text(TrainTimeShare activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the button and returns the text of the chooser it starts, or null. */
	private static String shared(TrainTimeShare activity, int button) {
		activity.findViewById(button).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// No started activity means the button started nothing; callers assert on that null.
		if (chooser == null)
			return null;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT, so the message is read from that
		// inner intent's EXTRA_TEXT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void listedTrainShowsItsTimesAndSendsThem() {
		TrainTimeShare activity = openTrain("thane", 0);
		assertEquals("Thane (TNA)", activity.getTitle().toString());
		assertEquals("PRAGATI EXPRESS", text(activity, R.id.txtTrainNameInfo));
		assertEquals("12125", text(activity, R.id.txtTrainNumberInfo));
		assertEquals("16:58", text(activity, R.id.tts_txtScheduledArrival));
		assertEquals("17:13", text(activity, R.id.txtExpectedArrival));
		assertEquals("17:00", text(activity, R.id.tts_txtScheduledDeparture1));
		assertEquals("17:15", text(activity, R.id.txtExpectedDeparture1));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txtExpectedArrival).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txtExpectedDeparture1).getVisibility());
		// The message uses the expected times 17:13 and 17:15, not the scheduled 16:58 and 17:00,
		// and leaves a blank line before the store link.
		assertEquals("PRAGATI EXPRESS - 12125\nArrives at Thane by 17:13\nDeparts from Thane on 17:15\n\n"
				+ "Download NeXT TRAIN for FREE at " + STORE_LINK, shared(activity, R.id.btnSendInfo));
	}

	@Test
	public void trainThatStartsOrEndsAtTheStationSharesOneTime() {
		// The train starts at Mumbai CSMT, so only its departure line is sent.
		assertEquals("PRAGATI EXPRESS - 12125\nDeparts from Mumbai CSMT on 16:40\n\nDownload NeXT TRAIN for FREE at "
				+ STORE_LINK, shared(openTrain("csmt", 0), R.id.btnSendInfo));

		// At Pune the train ends, so only its arrival line, at the expected 20:05, is sent.
		setClock(20, 0);
		assertEquals("PRAGATI EXPRESS - 12125\nArrives at Pune Junction by 20:05\n\nDownload NeXT TRAIN for FREE at "
				+ STORE_LINK, shared(openTrain("pune", 0), R.id.btnSendInfo));
	}

	@Test
	public void blankExpectedTimeHidesItsRow() {
		// A single space counts as blank just as an empty string does: that expected time, its
		// label and its separator all go, while the other expected time stays visible.
		Intent intent = new Intent().putExtra("EXPECTED_ARRIVAL", " ").putExtra("EXPECTED_DEPARTURE", "10:05");
		TrainTimeShare activity = Robolectric.buildActivity(TrainTimeShare.class, intent).setup().get();
		for (int id : new int[] { R.id.txtExpectedArrival, R.id.textView4, R.id.ExpArrivalSeparator })
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		for (int id : new int[] { R.id.txtExpectedDeparture1, R.id.textView3, R.id.ExpDepartureSeparator })
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());

		intent = new Intent().putExtra("EXPECTED_ARRIVAL", "10:00").putExtra("EXPECTED_DEPARTURE", "");
		activity = Robolectric.buildActivity(TrainTimeShare.class, intent).setup().get();
		for (int id : new int[] { R.id.txtExpectedDeparture1, R.id.textView3, R.id.ExpDepartureSeparator })
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txtExpectedArrival).getVisibility());
	}

	@Test
	public void withoutExtrasThereIsNothingToSendButTheAppCanBeShared() {
		TrainTimeShare activity = Robolectric.buildActivity(TrainTimeShare.class).setup().get();
		// Without extras the send button starts no chooser and shows a toast instead, but the
		// app-sharing button still works and sends the store link alone.
		assertNull(shared(activity, R.id.btnSendInfo));
		assertEquals("There is no train information to share", ShadowToast.getTextOfLatestToast());
		assertEquals(STORE_LINK, shared(activity, R.id.btnShareApp));
	}
}
