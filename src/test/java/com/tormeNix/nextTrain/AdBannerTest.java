/*
 * Checks that one AdView instance moves between screens. The StationSelect search panel holds it
 * first, and each later screen shows that same object in its own top panel.
 */
package com.tormeNix.nextTrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdBannerTest extends AppTestBase {
	private static View banner(Activity activity, int panel) {
		LinearLayout layout = (LinearLayout) activity.findViewById(panel);
		// Each panel must hold exactly the banner and nothing else.
		assertEquals(1, layout.getChildCount());
		return layout.getChildAt(0);
	}

	@Test
	public void everyScreenShowsTheOneSharedBannerInItsTopPanel() {
		StationSelect stations = searchStations("thane");
		View ad = banner(stations, R.id.top_panel_search);
		assertTrue(ad instanceof AdView);

		TrainTimeDetails trains = openTrains(stations, 0);
		assertSame(ad, banner(trains, R.id.top_panel_search_2));
		// Once the train list takes the banner, the station screen's panel is empty, since a view
		// can have only one parent.
		assertEquals(0, ((LinearLayout) stations.findViewById(R.id.top_panel_search)).getChildCount());

		assertSame(ad, banner(Robolectric.buildActivity(TrainTimeShare.class).setup().get(), R.id.top_panel));
		assertSame(ad, banner(Robolectric.buildActivity(CaptchaInputActivity.class).setup().get(), R.id.adview_captcha_layout));
	}
}
