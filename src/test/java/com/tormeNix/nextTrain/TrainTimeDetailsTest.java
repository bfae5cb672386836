/*
 * Drives the station search into the train list screen under Robolectric and checks what that
 * screen shows: each row's six labels, the summary line, the extras it was opened with and the
 * headers its train request carried. Other cases cover an hours value above the cap, a window with
 * no trains, a missing or expired captcha that hands off to the captcha screen, a connection lost
 * mid-way, and a single list row built outside any layout.
 */
package com.tormeNix.nextTrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormeNix.nextTrain.businessObjects.TrainDetails;
import com.tormeNix.nextTrain.businessObjects.TrainTime;
import com.tormeNix.nextTrain.usercontrols.TrainTimingListItemControl;

import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TrainTimeDetailsTest extends AppTestBase {
	/** Each row as "number name, arrival scheduled/expected, departure scheduled/expected". */
	static List<String> trainRows(TrainTimeDetails activity) {
		LinearLayout list = (LinearLayout) activity.findViewById(R.id.ll2_2);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder row = new StringBuilder();
			// The label ids are read in this fixed order, which every expected row string in these
			// tests follows; a row lacking any of these labels would fail on a null view.
			for (int label : new int[] { R.id.mcLblTrainNumber_1, R.id.mcLblTrainName_1, R.id.mcLblScheduledArrival,
					R.id.mcLblExpectedArrival, R.id.mcLblScheduledDeparture, R.id.mcLblExpectedDeparture })
				row.append(row.length() > 0 ? " " : "").append(((TextView) list.getChildAt(i).findViewById(label)).getText());
			rows.add(row.toString());
		}
		return rows;
	}

	static String resultInfo(TrainTimeDetails activity) {
		return ((TextView) activity.findViewById(R.id.txtResultInfo_2)).getText().toString();
	}

	@Test
	public void tapOnStationListsItsTrainsWithinTheHours() {
		captchaSolved();
		TrainTimeDetails activity = openTrains(searchStations("thane"), 0);

		// The hours travel as a string extra, so the intent must carry "2" rather than an int for
		// getStringExtra to find it.
		Intent intent = activity.getIntent();
		assertEquals("TNA", intent.getStringExtra("STATION_CODE"));
		assertEquals("Thane", intent.getStringExtra("STATION_NAME"));
		assertEquals("2", intent.getStringExtra("DURATION_HOURS"));
		assertEquals("Thane (TNA)", activity.getTitle().toString());
		// Each row reads number, name, scheduled and expected arrival, then scheduled and expected
		// departure; PRAGATI EXPRESS is fifteen minutes late, so 16:58 becomes 17:13 and 17:00
		// becomes 17:15.
		assertEquals(List.of("12125 PRAGATI EXPRESS 16:58 17:13 17:00 17:15", "12123 DECCAN QUEEN 17:42 17:42 17:44 17:44"),
				trainRows(activity));
		assertEquals("2 train(s) found within the next 2 hour(s)", resultInfo(activity));
		// The train request is looked up by its action name and must have sent the enquiry page as
		// Referer and asked for an uncompressed body.
		assertEquals("http://enquiry.indianrail.gov.in/ntes/", server.requestHeaders.get("getTrainsViaStn").getFirst("Referer"));
		assertEquals("identity", server.requestHeaders.get("getTrainsViaStn").getFirst("Accept-Encoding"));
	}

	@Test
	public void moreThanEightHoursAreAskedAsEight() {
		captchaSolved();
		setClock(20, 0);
		StationSelect stations = Robolectric.buildActivity(StationSelect.class).setup().get();
		((EditText) stations.findViewById(R.id.txtNoOfHours)).setText("12");
		TrainTimeDetails activity = openTrains(search(stations, "pune"), 0);

		// The trains leaving Pune at 07:15 and 07:50 are within 12 hours but not within 8
		assertEquals(List.of("12125 PRAGATI EXPRESS 19:50 20:05 DEST DEST", "12123 DECCAN QUEEN 20:25 20:25 DEST DEST"),
				trainRows(activity));
		// The summary reports the capped value of eight, not the 12 that was typed.
		assertEquals("2 train(s) found within the next 8 hour(s)", resultInfo(activity));
	}

	@Test
	public void stationWithNoTrainInTheWindowSaysSo() {
		captchaSolved();
		TrainTimeDetails activity = openTrains(searchStations("bengaluru"), 0);
		assertEquals(0, trainRows(activity).size());
		assertEquals("No train(s) found!", resultInfo(activity));
	}

	@Test
	public void withoutValidatedOrWithExpiredCaptchaOpensTheCaptchaScreen() {
		// The first pass runs with no captcha solved at all; the second solves one and then moves
		// the server clock past its expiry.
		for (int expired = 0; expired <= 1; expired++) {
			if (expired == 1) {
				captchaSolved();
				// Two days is past the one-day lifetime the enquiry server gives a captchaId, so
				// the train request gets the expired page instead of trains.
				server.clock = Clock.offset(server.clock, Duration.ofDays(2));
			}
			TrainTimeDetails activity = openTrains(searchStations("thane"), 0);
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(CaptchaInputActivity.class.getName(), next.getComponent().getClassName());
			// Having handed off to the captcha screen, the list screen finishes itself and shows
			// no rows.
			assertTrue(activity.isFinishing());
			assertEquals(0, trainRows(activity).size());
		}
	}

	@Test
	public void connectionLostAfterOpeningSaysSoAndClosesTheBusyDialog() {
		StationSelect stations = searchStations("thane");
		// The connection is dropped after the station search has already run, so only opening the
		// list meets it; the busy dialog must be dismissed as well as the toast shown.
		disconnect();
		openTrains(stations, 0);
		assertEquals("You have no connection to the internet", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rowMadeFromXmlAttributesShowsItsTrain() throws Exception {
		TrainDetails train = new TrainDetails();
		train.setTrainNo("12125");
		train.setTrainName("PRAGATI EXPRESS");
		train.setSchArr("Source");
		train.setActArr("Source");
		train.setSchDep("16:40");
		train.setActDep("16:40");
		TrainTimingListItemControl row = new TrainTimingListItemControl(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().build());
		row.setTrainDetailsValue(new TrainTime(train));
		// The stored "Source" comes out upper-cased as SOURCE in the scheduled-arrival label,
		// while the departure time passes through unchanged.
		assertEquals("12125 PRAGATI EXPRESS SOURCE 16:40", row.getMcLblTrainNumber().getText() + " "
				+ row.getMcLblTrainName().getText() + " " + row.getMcLblScheduledArrival().getText() + " "
				+ row.getMcLblExpectedDeparture().getText());
	}
}
