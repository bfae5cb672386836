/*
 * Tests StationSelect's search, and the nearby-station list it opens with, against the
 * EnquiryServer, reading results back from the rows in the ll2 list. Searches match a station's
 * name or code and report the count, or a no-match message, in txtResultInfo. Searches that are
 * too short or made offline show a toast, leave the list empty and keep the button usable. With a
 * GPS fix, the list opens on nearby stations showing distances, with the nearest row tinted.
 */
package com.tormeNix.nextTrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormeNix.nextTrain.usercontrols.StationListItemControl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StationSearchTest extends AppTestBase {
	private static List<String> rows(StationSelect activity, int label) {
		LinearLayout list = (LinearLayout) activity.findViewById(R.id.ll2);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(((TextView) list.getChildAt(i).findViewById(label)).getText().toString());
		return rows;
	}

	private static String resultInfo(StationSelect activity) {
		return ((TextView) activity.findViewById(R.id.txtResultInfo)).getText().toString();
	}

	@Test
	public void searchListsEveryStationMatchingNameOrCode() {
		// "mumbai" matches two stations by name; the result line starts with the count, followed
		// by the time of the search.
		StationSelect activity = searchStations("mumbai");
		assertEquals(List.of("Mumbai CSMT (CSMT)", "Mumbai Central (MMCT)"), rows(activity, R.id.mcLblStationName));
		assertTrue(resultInfo(activity), resultInfo(activity).startsWith("2 station(s) found. Last searched on "));

		// "tna" matches Thane only through its code, typed in lower case, and the row still keeps
		// the bare code "TNA".
		activity = searchStations("tna");
		assertEquals(List.of("Thane (TNA)"), rows(activity, R.id.mcLblStationName));
		assertEquals("TNA", ((StationListItemControl) ((LinearLayout) activity.findViewById(R.id.ll2)).getChildAt(0)).getStationCode());

		activity = searchStations("xyzzy");
		assertEquals(0, rows(activity, R.id.mcLblStationName).size());
		assertEquals("No such station found!", resultInfo(activity));
	}

	@Test
	public void fewerThanThreeCharactersAreRefused() {
		// The input is four characters with its spaces, yet it is refused, so it must be trimmed
		// to "dr" before the three-character check.
		StationSelect activity = searchStations(" dr ");
		assertEquals("Please enter atleast minimum 3 characters", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(activity, R.id.mcLblStationName).size());
		// A refused search leaves the button enabled, so the user can try again.
		assertTrue(activity.findViewById(R.id.imgSearchButton).isEnabled());
	}

	@Test
	public void searchWithoutNetworkSaysSo() {
		StationSelect activity = Robolectric.buildActivity(StationSelect.class).setup().get();
		// Disconnecting after setup leaves the activity's start-up unaffected; only the search
		// sees no connection.
		disconnect();
		search(activity, "mumbai");
		assertEquals("You have no connection to the internet", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(activity, R.id.mcLblStationName).size());
		assertTrue(activity.findViewById(R.id.imgSearchButton).isEnabled());
	}

	@Test
	public void opensWithTheStationsNearTheFixNearestHighlighted() {
		// Without these permissions, GPSTracker's provider calls throw SecurityException and it
		// gets no fix.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is enabled, and the simulated fix below is what it reports.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location parel = new Location(LocationManager.GPS_PROVIDER);
		parel.setLatitude(19.0);
		parel.setLongitude(72.84);
		parel.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(parel);

		StationSelect activity = Robolectric.buildActivity(StationSelect.class).setup().get();

		// Ordered by longitude; Pune, 1 degree east, is left out
		assertEquals(List.of("Mumbai Central (MMCT)", "Vasai Road (BSR)", "Mumbai CSMT (CSMT)", "Bandra Terminus (BDTS)",
				"Dadar (DR)", "Lokmanya Tilak Terminus (LTT)", "Thane (TNA)", "Kalyan Junction (KYN)"),
				rows(activity, R.id.mcLblStationName));
		String dadar = rows(activity, R.id.mcLblStationState).get(4);
		assertTrue(dadar, dadar.endsWith(" Kms"));
		double km = Double.parseDouble(dadar.replace(" Kms", ""));
		// Dadar lies about 2 km from the fix; StationDetail rounds distances to two decimals, and
		// these bounds allow some room around that value.
		assertTrue(dadar, km > 1.9 && km < 2.2);
		LinearLayout list = (LinearLayout) activity.findViewById(R.id.ll2);
		for (int i = 0; i < list.getChildCount(); i++) {
			GradientDrawable background = (GradientDrawable) list.getChildAt(i).findViewById(R.id.tableMcLayout01)
					.getBackground().getCurrent();
			// Only row 4, Dadar, gets the green tint as the nearest station, even though the list
			// is ordered by longitude rather than by distance.
			assertEquals("row " + i, i == 4 ? 0xFFC8E6C9 : 0xFFFFFFFF, background.getColor().getDefaultColor());
		}
	}
}
