/*
 * Launches the app the way the home screen does, resolving the launcher activity from the package
 * manager rather than naming it. It checks that this activity hands over to StationSelect and
 * finishes. It then checks the StationSelect layout: the banner's first child is an AdView. The
 * search field, search button and result scroll view must each have a height and sit between the
 * banner's bottom edge and the window's bottom.
 */
package com.tormeNix.nextTrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {
	@Test
	public void launcherOpensStationSelectAndCloses() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first activity matching MAIN and LAUNCHER in this package is used; if there is none,
		// get(0) throws and the test fails.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Class<?> launcherClass = Class.forName(launcher.activityInfo.name);
		android.app.Activity splash = Robolectric.buildActivity(launcherClass.asSubclass(android.app.Activity.class)).setup().get();

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(StationSelect.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		StationSelect stationSelect = Robolectric.buildActivity(StationSelect.class, next).setup().get();
		assertNotNull(stationSelect.findViewById(R.id.txtSearch));
		LinearLayout banner = (LinearLayout) stationSelect.findViewById(R.id.top_panel_search);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		int bannerBottom = topInWindow(banner) + banner.getHeight();
		int windowBottom = stationSelect.getWindow().getDecorView().getHeight();
		for (int id : new int[] { R.id.txtSearch, R.id.imgSearchButton, R.id.station_select_scrollView }) {
			View view = stationSelect.findViewById(id);
			int top = topInWindow(view);
			// The message gives each view's span and both limits, so a failure shows which edge
			// was crossed. A zero height also fails, which catches views that were not laid out.
			assertTrue(stationSelect.getResources().getResourceEntryName(id) + " lies at " + top + ".." + (top + view.getHeight())
					+ ", banner ends at " + bannerBottom + ", window at " + windowBottom,
					view.getHeight() > 0 && top >= bannerBottom && top + view.getHeight() <= windowBottom);
		}
		System.out.println("Landed on " + stationSelect.getClass().getSimpleName() + ": \"" + stationSelect.getTitle() + "\"");
	}

	private static int topInWindow(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		// Index 1 is the y coordinate; window coordinates put the views and the decor view's
		// height on one scale.
		return location[1];
	}
}
