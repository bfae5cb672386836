package com.tormeNix.nextTrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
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
		System.out.println("Landed on " + stationSelect.getClass().getSimpleName() + ": \"" + stationSelect.getTitle() + "\"");
	}
}
