/*
 * Shows one train's timing at one station, passed in as intent extras, and lets the user share
 * either that timing or a link to the app through the system share chooser. onCreate binds the
 * views first, places an ad banner, fills the views and builds the share text from the extras,
 * attaches the two button listeners, then hides the expected-time row that has no value. The
 * send-info listener reads the share text from a field at click time, so without extras it stays
 * empty and sharing is refused with a toast.
 */
package com.tormeNix.nextTrain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tormeNix.nextTrain.globals.ApplicationGlobal;

public class TrainTimeShare extends Activity {
	
	private TextView txtTrainNameInfo;
	private TextView txtTrainNumberInfo;
	private TextView txtExpectedDeparture;
	private TextView txtExpectedArrival;
	private TextView lblExpectedArrivalCaption;
	private TextView lblExpectedDepartureCaption;
    private Button btnShareApp;
    private Button btnSendInfo;
    private View expDepartureSeparator;
    private View expArrivalSeparator;
    private TextView txtScheduledDeparture;
	private TextView txtScheduledArrival;
	
	/**
	 * Stays empty when the activity has no extras, and the send-info listener treats empty as
	 * nothing to share.
	 */
	String shareInfoText = "";
	
	AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_time_share);
		
		// Must run first, because every later step uses the view fields set here, which are null
		// until then.
		BindControls();
		showAddBanner();
		LoadDataFromPreviousPage();
		setupShareButtonClickEvent();
		setupBtnSendInfoClickEvent();
		hideControls();
	}


	/**
	 * Hides the caption, value and separator of an expected time that is blank after trimming, but
	 * only when the other one is filled. Departure "10:15" with arrival " " hides the arrival row.
	 * When both are filled, or both are blank, every row stays shown.
	 */
	private void hideControls() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.getString("EXPECTED_DEPARTURE").trim().length() > 0 && b.getString("EXPECTED_ARRIVAL").trim().length() == 0) {
				txtExpectedArrival.setVisibility(View.GONE);
				lblExpectedArrivalCaption.setVisibility(View.GONE);
				expArrivalSeparator.setVisibility(View.GONE);
			}
			else if (b.getString("EXPECTED_DEPARTURE").trim().length() == 0 && b.getString("EXPECTED_ARRIVAL").trim().length() > 0) {
				txtExpectedDeparture.setVisibility(View.GONE);
				lblExpectedDepartureCaption.setVisibility(View.GONE);
				expDepartureSeparator.setVisibility(View.GONE);
			}
		}
	}
	
	private void setupBtnSendInfoClickEvent() {
		btnSendInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (shareInfoText.length() > 0) {
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, shareInfoText);
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "NeXT TRAIN App Info");
					TrainTimeShare.this.startActivity(Intent.createChooser(sendIntent, "Share using"));
					
				}
				else {
					Toast.makeText(getBaseContext(), "There is no train information to share", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void setupShareButtonClickEvent() {
		btnShareApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.tormeNix.nextTrain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "NeXT TRAIN For Indian Railway - FREE");
				TrainTimeShare.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.train_time_share, menu);
		return true;
	}
	
	/**
	 * Copies the extras into the views and composes the share text: a name and number line, then
	 * the timing lines, then a blank line and a download link.
	 */
	private void LoadDataFromPreviousPage() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			this.setTitle(b.getString("CURRENT_STATION_NAME") + " (" + b.getString("CURRENT_STATION_CODE") + ")");
			txtTrainNameInfo.setText(b.getString("TRAIN_NAME"));
			txtTrainNumberInfo.setText(b.getString("TRAIN_NUMBER"));
			txtExpectedDeparture.setText(b.getString("EXPECTED_DEPARTURE"));
			txtExpectedArrival.setText(b.getString("EXPECTED_ARRIVAL"));
			txtScheduledDeparture.setText(b.getString("SCHEDULED_DEPARTURE"));
			txtScheduledArrival.setText(b.getString("SCHEDULED_ARRIVAL"));
			
			String timeText = "";
			// Arrival "SOURCE" in any case (it is upper-cased first) means the train starts here,
			// so only departure is given. Departure "DEST" is matched exactly and gives only
			// arrival. Any other pair gives both lines, arrival first. For example, departure
			// "DEST" with arrival "18:40" at station P gives "Arrives at P by 18:40".
			if (b.getString("EXPECTED_ARRIVAL").toUpperCase().equals("SOURCE")) 
				timeText = "Departs from " + b.getString("CURRENT_STATION_NAME") + " on " + b.getString("EXPECTED_DEPARTURE");
			else if (b.getString("EXPECTED_DEPARTURE").equals("DEST")) 
				timeText = "Arrives at " + b.getString("CURRENT_STATION_NAME") + " by " + b.getString("EXPECTED_ARRIVAL");
			else timeText  = "Arrives at " + b.getString("CURRENT_STATION_NAME") + " by " + b.getString("EXPECTED_ARRIVAL") + "\n" + 
					 "Departs from " + b.getString("CURRENT_STATION_NAME") + " on " + b.getString("EXPECTED_DEPARTURE");
			
			shareInfoText = b.getString("TRAIN_NAME") + " - " + b.getString("TRAIN_NUMBER") + "\n" +
			  timeText;
			
			shareInfoText = shareInfoText + "\n\n" + "Download NeXT TRAIN for FREE at https://play.google.com/store/apps/details?id=com.tormeNix.nextTrain";
			System.out.println(shareInfoText);
		}
	}

	private void BindControls() {
		txtTrainNameInfo = (TextView) findViewById(R.id.txtTrainNameInfo);
		txtTrainNumberInfo = (TextView) findViewById(R.id.txtTrainNumberInfo);
		txtExpectedDeparture = (TextView) findViewById(R.id.txtExpectedDeparture1);
		txtExpectedArrival = (TextView) findViewById(R.id.txtExpectedArrival);
		// The captions use generic ids: textView4 is taken as the arrival caption and textView3 as
		// the departure caption, and hideControls relies on that pairing.
		lblExpectedArrivalCaption = (TextView) findViewById(R.id.textView4);
		lblExpectedDepartureCaption = (TextView) findViewById(R.id.textView3);
		btnShareApp = (Button) findViewById(R.id.btnShareApp);
    	btnSendInfo = (Button) findViewById(R.id.btnSendInfo);
    	expDepartureSeparator = findViewById(R.id.ExpDepartureSeparator);
    	expArrivalSeparator = findViewById(R.id.ExpArrivalSeparator);
    	txtScheduledDeparture = (TextView) findViewById(R.id.tts_txtScheduledDeparture1);
    	txtScheduledArrival = (TextView) findViewById(R.id.tts_txtScheduledArrival);
	}
	
	/**
	 * Reuses the ad view held by ApplicationGlobal when there is one. Otherwise it builds a new
	 * one: a smart banner when the isTablet resource is true, a fixed banner if not.
	 */
	private void showAddBanner() {
		if (ApplicationGlobal.getInstance().getAdView() == null) {
		    // Create an ad.
		    boolean isTablet = this.getResources()
					.getBoolean(R.bool.isTablet);
			
		    if (isTablet)
		    	adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_AD_UNIT_ID");
		    else
		    	adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		    
		    LinearLayout ll = (LinearLayout) findViewById(R.id.top_panel);
			// The new banner is added and requested only while top_panel has no children, so a
			// panel that already holds a view gets no second ad.
			if (ll.getChildCount() <= 0)  {
				ll.addView(adView);
				adView.loadAd(new AdRequest());
		    }	
		} else {
			LinearLayout ll = (LinearLayout) findViewById(R.id.top_panel);
			ll.addView(ApplicationGlobal.getInstance().getAdView());
		}
	}
	
	
}
