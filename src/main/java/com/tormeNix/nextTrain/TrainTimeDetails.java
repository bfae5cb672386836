/*
 * Finds the trains that pass a station within a window of hours and lists them. The station code,
 * station name and hour window arrive as intent extras. A hidden form token from the site page and
 * a saved captcha id are appended to the train-list request. The text reply is cut into
 * brace-delimited blocks whose lines map by position onto TrainDetails fields, and each train
 * becomes a tappable TrainTimingListItemControl. A captcha-failure reply closes the screen and
 * opens CaptchaInputActivity. One busy dialog stays up from the first request until the list is
 * bound.
 */
package com.tormeNix.nextTrain;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tormeNix.nextTrain.businessObjects.TrainDetails;
import com.tormeNix.nextTrain.businessObjects.TrainTime;
import com.tormeNix.nextTrain.exceptions.NullJsonFoundException;
import com.tormeNix.nextTrain.globals.ApplicationGlobal;
import com.tormeNix.nextTrain.usercontrols.TrainTimingListItemControl;
import com.tormeNix.nextTrain.utils.CommonFunctions;
import com.tormeNix.nextTrain.utils.HttpPostRequester;
import com.tormeNix.nextTrain.utils.NetworkUtil;
import com.tormeNix.nextTrain.utils.TACAsyncTask;

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * Activity listing trains that pass a station within the next few hours. On create it runs three
 * chained background steps: MakeACallToWebToInitialiseCookies() loads the site page,
 * MakeACallToGetNewHiddenString() loads it again and reads a hidden form field, and only then
 * BindTrainTimeDetailsToScrollViewList() requests the train list. Each step starts from the
 * previous step's onPostExecute, so the order holds.
 */
public class TrainTimeDetails extends Activity {
	/**
	 * Container that receives one TrainTimingListItemControl per parsed train; it is emptied
	 * before each bind.
	 */
	private LinearLayout linearLayoutList;
	/**
	 * Result of the background fetch; stays null if the fetch threw before assigning it, which
	 * onPostExecute treats as a failure.
	 */
	private ArrayList<TrainDetails> searchResultsArray;
	/**
	 * Shows the train count, "No train(s) found!", or nothing.
	 */
	private TextView txtResultInfo;
	/**
	 * Station code from the extras; it is sent as viaStn and is also the code handed to each
	 * TrainTime and to the share screen.
	 */
	private String searchString = "";
	private String StationName = "";
	/**
	 * Hour window kept as text, already capped at 8 by LoadDataFromPreviousPage so the summary
	 * line matches what was requested.
	 */
	private String durationHours = "";
	/**
	 * Set only after every row is added, so a parse failure part way leaves the previous value (0
	 * on a first run) in the summary.
	 */
	private int trainCount;
	/**
	 * Raw train-list reply, shared between DoGetTrainsFromStation and onPostExecute; it keeps its
	 * old value (initially "") when the request throws.
	 */
	String trainListResponse = "";
	/**
	 * Page text from the two site fetches; the second fetch's result is the one scanned for the
	 * hidden field.
	 */
	String response = "";
	/**
	 * Passed through untouched to CaptchaInputActivity when a captcha reply comes back.
	 */
	String Captcha_P_KeyString = "";
	/**
	 * Busy dialog opened at the start of the chain; every branch that ends the chain dismisses it.
	 */
	ProgressDialog mDialog;
	/**
	 * Holds the hidden form field as "name=value". It is set in the second step and read when the
	 * train-list URL is built, so it stays "" if no field matched.
	 */
	String hidden_key_string = "";

	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_time_details);

		// Must run before setTitle and before the chain starts, because both use the station
		// fields it fills.
		LoadDataFromPreviousPage();

		setTitle(StationName + " (" + searchString + ")");

		BindControls();

		// Add ads
		showAddBanner();

		// Starts the three-step request chain; the list is filled only when the last step
		// finishes.
		MakeACallToWebToInitialiseCookies();

	}

	private void BindControls() {
		linearLayoutList = (LinearLayout) findViewById(R.id.ll2_2);
		txtResultInfo = (TextView) findViewById(R.id.txtResultInfo_2);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.train_time_details, menu);
		return true;
	}

	private void BindTrainTimeDetailsToScrollViewList() {
		// Removing all the views from the list
		linearLayoutList.removeAllViews();
		// Clears the old summary so a failed run does not leave a stale count on screen.
		txtResultInfo.setText("");

		// With no connection no request is made.
		if (NetworkUtil.getConnectivityStatus(getBaseContext()) != NetworkUtil.TYPE_NOT_CONNECTED) {

			new TACAsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						searchResultsArray = findTrainTimingInfo(searchString,
								durationHours);
					} catch (final UnknownHostException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										getBaseContext(),
										"Your internet connection is too slow/poor. Please try after some time! 1",
										Toast.LENGTH_SHORT).show();
							}
						});

					} catch (final ClientProtocolException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										getBaseContext(),
										"Your internet connection is too slow/poor. Please try after some time! 2",
										Toast.LENGTH_SHORT).show();
							}
						});
					} catch (final IOException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										getBaseContext(),
										"Your internet connection is too slow/poor. Please try after some time! 3",
										Toast.LENGTH_SHORT).show();
							}
						});
					} catch (final JSONException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										getBaseContext(),
										"Your internet connection is too slow/poor. Please try after some time! 4",
										Toast.LENGTH_SHORT).show();
							}
						});
					} catch (final NullJsonFoundException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										getBaseContext(),
										"Your internet connection is too slow/poor. Please try after some time! 5",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

					// trainListResponse holds the raw reply written by DoGetTrainsFromStation.
					// Either captcha reply closes this screen and opens the captcha input instead.
					if (trainListResponse.equals("Captcha not validated")) {
						ShowCaptchaInputActivity();
					}

					else if (trainListResponse.contains("reload")) {
						ShowCaptchaInputActivity();
					} else {
						// Null only when doInBackground's call threw before assigning; an empty
						// list means the request worked but found no trains.
						if (searchResultsArray == null) {
							Toast.makeText(
									getBaseContext(),
									"Your internet connection is too slow/poor. Please try after some time!",
									Toast.LENGTH_SHORT).show();
						} else {
							if (searchResultsArray.size() > 0) {
								try {
									BindDataToControls(searchResultsArray);
								} catch (final JSONException e) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													getBaseContext(),
													"Your internet connection is too slow/poor. Please try after some time! 5",
													Toast.LENGTH_SHORT).show();
										}
									});
								} catch (final ParseException e) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													getBaseContext(),
													"Your internet connection is too slow/poor. Please try after some time! 6",
													Toast.LENGTH_SHORT).show();
										}
									});
								}
								// Runs even after a caught exception in BindDataToControls, so the
								// count shown is whatever trainCount last held.
								txtResultInfo.setText(trainCount + " train(s) found within the next " + durationHours + " hour(s)");
							} else {
								txtResultInfo.setText("No train(s) found!");
							}
						}
					}

					// The busy dialog opened in MakeACallToWebToInitialiseCookies() is closed here,
					// after the last step of the chain.
					try {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
					} catch (final Exception e) {
						e.printStackTrace();
					}

					super.onPostExecute(result);
				}
			}.setContext(this).execute();
		} else {
			// The chain ends here with no request, so the dialog from the first step must be
			// closed now.
			if (mDialog != null) mDialog.dismiss();
			Toast.makeText(getBaseContext(),
					"You have no connection to the internet",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void BindDataToControls(ArrayList<TrainDetails> searchResultsArray)
			throws JSONException, ParseException {

		// One control is built per train; TrainTime wraps the parsed details together with the
		// current station's code and name.
		TrainTimingListItemControl ttc;
		linearLayoutList.removeAllViews();

		for (int i = 0; i < searchResultsArray.size(); i++) {

			TrainDetails aTrain = searchResultsArray.get(i);

			ttc = new TrainTimingListItemControl(this);

			TrainTime tt = new TrainTime(aTrain);

			tt.setCurrentStationCode(searchString);
			tt.setCurrentStationName(StationName);

			// Adding Event Handler for Control Styles to enable control for
			// Click Event
			AddClickEventHandler(ttc);

			ttc.setTrainDetailsValue(tt);
			linearLayoutList.addView(ttc);

		}

		trainCount = searchResultsArray.size();

	}

	/**
	 * Thin wrapper whose throws clause is what lets the background task's catch blocks compile;
	 * all the work is in DoGetTrainsFromStation.
	 */
	private ArrayList<TrainDetails> findTrainTimingInfo(String StationCode,
			String NoOfHours) throws ClientProtocolException, IOException,
			JSONException, NullJsonFoundException {

		return DoGetTrainsFromStation(StationCode, NoOfHours);

	}

	private ArrayList<TrainDetails> DoGetTrainsFromStation(String StationCode,
			String NoOfHours) {
		
		// Second cap on the window, e.g. "12" becomes "8" while "3" is sent as is. A non-numeric
		// value makes Integer.valueOf throw NumberFormatException.
		if (Integer.valueOf(NoOfHours) > 8) {
			NoOfHours = "8";
		}

		HttpPostRequester hp = new HttpPostRequester();
		hp.context = this;

		ArrayList<TrainDetails> trains = new ArrayList<TrainDetails>();

		// Current time in milliseconds, sent as t, so each request URL differs.
		long tt = new Date().getTime();

		try {
			// The query ends with "&", then the hidden "name=value", then the saved NEWCAPTCHAID
			// value with nothing between them. For example, hidden "k=v" gives
			// "...&t=<millis>&k=v<id>".
			trainListResponse = hp.GetConnect("http://enquiry.indianrail.gov.in/ntes/NTES?action=getTrainsViaStn&viaStn="
					+ StationCode
					+ "&toStn=null&withinHrs="
					+ NoOfHours
					+ "&trainType=ALL&t="
					+ tt
					+ "&"+ hidden_key_string + CommonFunctions.GetFromSharedPreferences(this, "NEWCAPTCHAID"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.out.println(trainListResponse);

		if (trainListResponse != null) {
			// A reply of 100 characters or fewer, or one with no train in it, is treated as no trains
			// and yields an empty list.
			if (trainListResponse.length() > 100 && trainListResponse.contains("trainNo")) {

				// Finds the brace that opens the first train. In "...[{\n\t"trainNo": ...",
				// indexOf finds "trainNo" and lastIndexOf steps back to the "{" just before it.
				int i = trainListResponse.lastIndexOf("{", trainListResponse.indexOf("trainNo"));

				// Drops everything before the first train's opening brace, so only train blocks are
				// scanned below.
				trainListResponse = trainListResponse.substring(i, trainListResponse.length());

				// Each train is a {...} block with one "key: value" per line
				Pattern pattern = Pattern.compile("(?s)(\\{)(.*?)(\\})",
						Pattern.CASE_INSENSITIVE);
				Matcher m = pattern.matcher(trainListResponse);
				while (m.find()) {
					TrainDetails td = new TrainDetails();
					// Tabs are stripped so every line starts at its key and getValueFromString
					// sees only the key, the colon and the value.
					String aTrainInfo_TAB_REMOVED = m.group().replace("\t", "");

					System.out.println("==================================");

					// lines[0] holds the opening brace, so fields are read by fixed position from
					// index 1: trainNo, start date, name, source, destination, runs-on, scheduled
					// arr/dep/halt, actual arr, arr delay, actual dep, dep delay, actual halt,
					// type. A reordered reply shifts every field.
					String[] lines = aTrainInfo_TAB_REMOVED.split("\n");

					for (int q = 0; q < lines.length; q++) {
						System.out.println(lines[q]);
						// Each field is guarded on its own, so a block with too few lines gets ""
						// for the missing fields (ArrayIndexOutOfBoundsException) instead of being
						// dropped.
						try {
							td.setTrainNo(getValueFromString(lines[1]));
						} catch (Exception ex) {
							td.setTrainNo("");
						}
						try {
							td.setStartDate(getValueFromString(lines[2]));
						} catch (Exception ex) {
							td.setStartDate("");
						}
						try {
							td.setTrainName(getValueFromString(lines[3]));
						} catch (Exception ex) {
							td.setTrainName("");
						}
						try {
							td.setTrainSrc(getValueFromString(lines[4]));
						} catch (Exception ex) {
							td.setTrainSrc("");
						}
						try {
							td.setTrainDstn(getValueFromString(lines[5]));
						} catch (Exception ex) {
							td.setTrainDstn("");
						}

						try {
							td.setRunsOn(getValueFromString(lines[6]));
						} catch (Exception ex) {
							td.setRunsOn("");
						}
						try {
							td.setSchArr(getValueFromString(lines[7]));
						} catch (Exception ex) {
							td.setSchArr("");
						}
						try {
							td.setSchDep(getValueFromString(lines[8]));
						} catch (Exception ex) {
							td.setSchDep("");
						}
						try {
							td.setSchHalt(getValueFromString(lines[9]));
						} catch (Exception ex) {
							td.setSchHalt("");
						}
						try {
							td.setActArr(getValueFromString(lines[10]));
						} catch (Exception ex) {
							td.setActArr("");
						}
						try {
							td.setDelayArr(getValueFromString(lines[11]));
						} catch (Exception ex) {
							td.setDelayArr("");
						}
						try {
							td.setActDep(getValueFromString(lines[12]));
						} catch (Exception ex) {
							td.setActDep("");
						}
						try {
							td.setDelayDep(getValueFromString(lines[13]));
						} catch (Exception ex) {
							td.setDelayDep("");
						}
						try {
							td.setActHalt(getValueFromString(lines[14]));
						} catch (Exception ex) {
							td.setActHalt("");
						}
						try {
							td.setTrainType(getValueFromString(lines[15]));
						} catch (Exception ex) {
							td.setTrainType("");
						}
					}

					// A block is added even when its lines did not parse, so the list holds one
					// entry per matched brace pair.
					trains.add(td);

				}

				return trains;
			}
		}
		// Reached with an empty list when the reply is null, 100 characters or shorter, or has no
		// "trainNo".
		return trains;

	}

	private void showBusyIndicator() {
		try {
			// Indeterminate and not cancelable, so the user cannot close it; only the chain's end
			// or a failure dismisses it.
			mDialog = ProgressDialog.show(this,
					"NeXT TRAIN is finding the train(s)...", "Please wait...",
					true, false, null);
		} catch (final Exception e) {
			// If show() throws, any half-shown dialog is closed so it is not left on screen.
			try {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void LoadDataFromPreviousPage() {
		Bundle extras = getIntent().getExtras();

		// Without extras every station field stays "".
		if (extras != null) {
			searchString = extras.getString("STATION_CODE");

			StationName = extras.getString("STATION_NAME");

			durationHours = extras.getString("DURATION_HOURS");
			
			// Caps the window at 8 hours here as well, so the title and the summary agree with the
			// request. It expects a numeric string; null or text makes Integer.valueOf throw.
			if (Integer.valueOf(durationHours) > 8) {
				durationHours = "8";
			}

			this.Captcha_P_KeyString = extras.getString("THE_CAPTCHAPKEYSTRING");

		}

	}

	private void AddClickEventHandler(final TrainTimingListItemControl ttc) {

		View.OnClickListener ocl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the tapped row's station and displayed times to TrainTimeShare;
				// onActivityResult runs when that screen returns.
				Intent intent = new Intent(TrainTimeDetails.this,
						TrainTimeShare.class);
				intent.putExtra("CURRENT_STATION_CODE", searchString);
				intent.putExtra("CURRENT_STATION_NAME", StationName);

				intent.putExtra("EXPECTED_ARRIVAL", ttc.getMcLblExpectedArrival().getText());
				intent.putExtra("EXPECTED_DEPARTURE", ttc.getMcLblExpectedDeparture().getText());
				intent.putExtra("SCHEDULED_ARRIVAL", ttc.getMcLblScheduledArrival().getText());
				intent.putExtra("SCHEDULED_DEPARTURE", ttc.getMcLblScheduledDeparture().getText());
				intent.putExtra("TRAIN_NUMBER", ttc.getMcLblTrainNumber().getText());
				intent.putExtra("TRAIN_NAME", ttc.getMcLblTrainName().getText());

				startActivityForResult(intent, 0);

			}
		};

		ttc.setTrainDetailsControlClickListener(ocl);

	}

	private void showAddBanner() {

		// A shared AdView, when one exists, is reused instead of creating a new one.
		if (ApplicationGlobal.getAdView() == null) {
			// Check is user using a phone or a tablet
			boolean isTablet = getResources().getBoolean(R.bool.isTablet);

			// The isTablet resource picks SMART_BANNER for tablets and the fixed BANNER size
			// otherwise.
			if (isTablet) {
				// Create a banner ad. The ad size and ad unit ID must be set
				// at construction time.
				adView = new AdView(this, AdSize.SMART_BANNER,
						"YOUR_AD_UNIT_ID");
			} else {
				// Create a banner ad. The ad size and ad unit ID must be set
				// at construction time.
				adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
			}

			LinearLayout layout = (LinearLayout) findViewById(R.id.top_panel_search_2);
			// The new banner is added only if the panel is still empty, so the call from
			// onActivityResult does not stack a second banner.
			if (layout.getChildCount() <= 0) {
				layout.addView(adView);
				adView.loadAd(new AdRequest());

			}
		} else {
			LinearLayout layout = (LinearLayout) findViewById(R.id.top_panel_search_2);
			layout.addView(ApplicationGlobal.getAdView());
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Runs the banner setup again each time a started screen returns.
		showAddBanner();

	}

	/**
	 * Keeps the text after the first colon, then removes line breaks, commas and quotes and trims.
	 * For example, "trainNo": "12345", becomes 12345. Commas inside a value are lost too, and a
	 * line with no colon is returned whole.
	 */
	private static String getValueFromString(String str) {
		int i = str.indexOf(":");
		return str.substring(i + 1, str.length())
				.replace("\n", "").replace("\r", "").replace(",", "").trim().replace("\"", "");
	}

	private void ShowCaptchaInputActivity(){
		// The incoming captcha key string is forwarded unchanged so the captcha screen gets the
		// value this screen received.
		Intent intent = new Intent(this, CaptchaInputActivity.class);
		intent.putExtra("THE_CAPTCHAPKEYSTRING", Captcha_P_KeyString);
		finish();
		this.startActivity(intent);
	}
	
	
	
	private void MakeACallToWebToInitialiseCookies() {

		// The dialog opens before the first request and stays up across all three steps.
		showBusyIndicator();

		new TACAsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				HttpPostRequester hpr = new HttpPostRequester();
				hpr.context = getApplicationContext();

				try {
					// There is no connectivity check in this step; a failed fetch only logs and
					// the chain still continues.
					response = hpr
							.GetConnectForInitialisingCookiesWithCaptcha("http://enquiry.indianrail.gov.in/ntes/");
				} catch (IOException e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				MakeACallToGetNewHiddenString();

			}

		}.setContext(this).execute();

	}
	
	
	private void MakeACallToGetNewHiddenString() {

		// If offline, the chain stops here and the third step never runs.
		if (NetworkUtil.getConnectivityStatus(getBaseContext()) != NetworkUtil.TYPE_NOT_CONNECTED) {

			new TACAsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {

					HttpPostRequester hpr = new HttpPostRequester();
					hpr.context = getApplicationContext();

					try {
						// If this fetch throws, response keeps the page from the first step, and
						// that page is scanned instead.
						response = hpr
								.GetConnectForInitialisingCookiesWithCaptcha("http://enquiry.indianrail.gov.in/ntes/");
					} catch (IOException e) {
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);

					// Extract the hidden form field from the page as name=value
					Pattern pattern2 = Pattern.compile(
							"(input type=hidden name=)(.*?)(>)",
							Pattern.CASE_INSENSITIVE);
					Matcher m2 = pattern2.matcher(response);
					// Each match overwrites hidden_key_string, so the last hidden field on the
					// page is the one sent.
					while (m2.find()) {

						// For a tag like input type=hidden name="a" value="b">, splitting on
						// quotes gives [.., a, .., b, ..], so indexes 1 and 3 yield "a=b". Tags
						// with fewer than two quoted values are skipped.
						String[] arrString = m2.group().split("\"");
						String firstPart = "";
						String secondPart = "";
						String finalPart = "";
						if (arrString != null) {
							if (arrString.length >= 4) {
								firstPart = arrString[1];
								secondPart = arrString[3];
								finalPart = firstPart + "=" + secondPart;
								hidden_key_string = finalPart;
							}
						}

						System.out
								.println("++++ AFTER EXTRACTING HIDDEN STRING... 2323232"
										+ hidden_key_string);
					}
					
					// Started only after the hidden field is read, because the train-list URL
					// needs hidden_key_string.
					BindTrainTimeDetailsToScrollViewList();

				}

			}.setContext(this).execute();
		} else {
			// Offline here means no later step runs to close the dialog, so it is dismissed now.
			if (mDialog != null) mDialog.dismiss();
			Toast.makeText(getBaseContext(),
					"You have no connection to the internet",
					Toast.LENGTH_SHORT).show();
		}

	}
}
