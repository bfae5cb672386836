/*
 * An Android screen where the user picks a railway station, either from stations near the device's
 * location or from a text search, and then opens TrainTimeDetails for the chosen station. onCreate
 * wires up the views and the ad banner, starts a background fetch of the exit-dialog HTML, lists
 * nearby stations and then reads a key string from the launching intent. A search runs on a
 * TACAsyncTask: the background step fills the shared searchResultsArray field, and onPostExecute
 * builds the list rows from it. Every row gets the same click handler, which forwards the station
 * and the user's hour count. The back key and the settings menu item show the web dialog when HTML
 * was fetched, and otherwise end the process.
 */
package com.tormeNix.nextTrain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tormeNix.nextTrain.businessObjects.StationDetail;
import com.tormeNix.nextTrain.database.TrainDataFetcher;
import com.tormeNix.nextTrain.globals.ApplicationGlobal;
import com.tormeNix.nextTrain.usercontrols.StationListItemControl;
import com.tormeNix.nextTrain.utils.AppRater;
import com.tormeNix.nextTrain.utils.ClientProtocolException;
import com.tormeNix.nextTrain.utils.CommonFunctions;
import com.tormeNix.nextTrain.utils.GPSTracker;
import com.tormeNix.nextTrain.utils.HTTPRequester;
import com.tormeNix.nextTrain.utils.NetworkUtil;
import com.tormeNix.nextTrain.utils.TACAsyncTask;

import java.io.IOException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;

public class StationSelect extends Activity {

	private EditText txtSearch;
	private EditText txtNoOfHours;
	private Button imgSearch;
	private LinearLayout linearLayoutList;
	private TextView txtResultInfo;
	/**
	 * Shared between threads: the search task's doInBackground writes it through findStationInfo,
	 * and its onPostExecute reads it on the UI thread.
	 */
	private ArrayList<StationDetail> searchResultsArray;
	/**
	 * Both BindDataToControls and LoadAllNearByStations set it to the size of the list they bind;
	 * the search result text reads it.
	 */
	private int stationCount;
	private ScrollView sv;
	private String searchString = "";
	ProgressDialog mDialog;
	Button btnStationSearch;
	AdView adView;
	/**
	 * Stays "" unless the launching intent carries THE_CAPTCHAPKEYSTRING; it is forwarded
	 * unchanged to every TrainTimeDetails launch.
	 */
	String Captcha_P_KeyString = "";
	/**
	 * Stays empty until the background fetch in setupWebDialogHtml succeeds; a non-blank value
	 * makes the exit paths show the web dialog instead of exiting at once.
	 */
	String webDialogHTML = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_select);

		// BindControls must run first, because LoadAllNearByStations uses linearLayoutList and sv,
		// which it assigns.
		BindControls();
		showAddBanner();
		setupWebDialogHtml();
		LoadAllNearByStations();
		LoadDataFromPreviousPage();
	}

	private void LoadDataFromPreviousPage() {
		Bundle extras = getIntent().getExtras();
		// getExtras returns null when the intent has no extras, so the key string then keeps its
		// "" default.
		if (extras != null) {
			this.Captcha_P_KeyString = extras
					.getString("THE_CAPTCHAPKEYSTRING");
			System.out.println("++++++++++++");
		}
	}

	@Override
	public void onBackPressed() {
		// If the fetch is still running, failed, or the device was offline, the HTML is blank and
		// back ends the process straight away.
		if (webDialogHTML != null && webDialogHTML.trim().length() > 0) {
			ShowWebDialogOnExit();
		} else {
			System.exit(0);
		}
	}

	private void setupWebDialogHtml() {
        webDialogHTML="";
        new TACAsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... arg0) {
                // The fetch is skipped when offline, and any exception is only printed, so in both
                // cases webDialogHTML keeps its empty value.
                int status = NetworkUtil.getConnectivityStatus(getBaseContext());
                if (status != NetworkUtil.TYPE_NOT_CONNECTED) {
                    HTTPRequester req = new HTTPRequester();
                    try {
                    	webDialogHTML = req
                                .getHTML("http://www.app-vendor.example/nexttrain/andriod-nexttrain.html");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        }.setContext(this).execute();
    }

	private void BindControls() {
		this.txtSearch = (EditText) findViewById(R.id.txtSearch);
		this.btnStationSearch = (Button) findViewById(R.id.imgSearchButton);
		// This must run after btnStationSearch is assigned on the line above, because it sets the
		// click listener on that button.
		BindBtnSearchEvents();
		this.linearLayoutList = (LinearLayout) findViewById(R.id.ll2);
		this.txtResultInfo = (TextView) findViewById(R.id.txtResultInfo);
		this.txtNoOfHours = (EditText) findViewById(R.id.txtNoOfHours);
		this.sv = (ScrollView) findViewById(R.id.station_select_scrollView);
	}

	private void BindBtnSearchEvents() {
		this.btnStationSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The old results and status text are cleared before validation, so even a
				// rejected query leaves the list empty.
				linearLayoutList.removeAllViews();
				txtResultInfo.setText("");
				hideSoftKeyboard(StationSelect.this);
				int status = NetworkUtil.getConnectivityStatus(getBaseContext());
				if (status != NetworkUtil.TYPE_NOT_CONNECTED) {
					boolean isValidData = true;
					// The length is checked after trimming; for example "ab " trims to "ab", which
					// has length 2, so a toast is shown and no task starts.
					if (txtSearch.getText().toString().trim().length() < 3) {
						isValidData = false;
						Toast.makeText(
								getBaseContext(),
								"Please enter atleast minimum 3 characters",
								Toast.LENGTH_SHORT).show();
					}
					if (isValidData) {
						searchString = txtSearch.getText().toString().trim();
						// Disabled only while a search runs; onPostExecute enables it again.
						btnStationSearch.setEnabled(false);
						showBusyIndicator();
						// doInBackground does the network lookup off the UI thread; its catch
						// blocks post toasts with runOnUiThread because toasts must be shown from
						// the main thread.
						new TACAsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								try {
									searchResultsArray = findStationInfo(searchString);
								} catch (UnknownHostException e) {
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													getBaseContext(),
													"Your internet connection is too slow/poor. Please try after some time! 1",
													Toast.LENGTH_SHORT).show();
										}
									});
								} catch (ClientProtocolException e) {
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													getBaseContext(),
													"Your internet connection is too slow/poor. Please try after some time! 2",
													Toast.LENGTH_SHORT).show();
										}
									});
								} catch (IOException e) {
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													getBaseContext(),
													"Your internet connection is too slow/poor. Please try after some time! 3",
													Toast.LENGTH_SHORT).show();
										}
									});
								} catch (JSONException e) {
									System.out.println(e.getMessage());
									e.printStackTrace();
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													getBaseContext(),
													"Your internet connection is too slow/poor. Please try after some time! 4",
													Toast.LENGTH_SHORT).show();
										}
									});
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								btnStationSearch.setEnabled(true);
								// null is the failure signal set by findStationInfo; an empty
								// non-null list means the lookup worked but found nothing, and
								// leads to "No such station found!".
								if (searchResultsArray == null) {
									Toast.makeText(
											getBaseContext(),
											"Your internet connection is too slow/poor. Please try after some time!",
											Toast.LENGTH_SHORT).show();
								} else if (searchResultsArray.size() > 0) {
									try {
										BindDataToControls(searchResultsArray);
									} catch (JSONException e) {
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(
														getBaseContext(),
														"Your internet connection is too slow/poor. Please try after some time! 5",
														Toast.LENGTH_SHORT)
														.show();
											}
										});
									}
									// stationCount was set by BindDataToControls just above, so
									// the text reports the number of rows that were bound.
									txtResultInfo.setText(stationCount
											+ " station(s) found. Last searched on "
											+ CommonFunctions
													.GetCurrentDateTime());
								} else {
									txtResultInfo
											.setText("No such station found!");
								}
								try {
									// Dismissing is guarded against a missing or hidden dialog,
									// and any exception is printed so that the rest of
									// onPostExecute still runs.
									if (mDialog != null && mDialog.isShowing())
										mDialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}

								super.onPostExecute(result);
							}
						}.setContext(StationSelect.this).execute();
					}
				} else {
					Toast.makeText(getBaseContext(),
							"You have no connection to the internet",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void showBusyIndicator() {
		
	}

	/**
	 * Each row shows the station name and code with an empty third value, because search results
	 * have no distance; the parameter hides the field of the same name.
	 */
	private void BindDataToControls(ArrayList<StationDetail> searchResultsArray)
			throws JSONException {
		StationDetail aStation;
		linearLayoutList.removeAllViews();
		for (int i = 0; i < searchResultsArray.size(); i++) {
			aStation = searchResultsArray.get(i);
			final StationListItemControl sc = new StationListItemControl(this);
			AddClickEventHandler(sc);
			sc.setTrainDetailsValue(aStation.getStationName(),
					aStation.getStationCode(), "");
			linearLayoutList.addView(sc);
			stationCount = searchResultsArray.size();
		}
	}

	/**
	 * Reads the location once and stops GPS at once; when no location is available both
	 * coordinates stay 0 and the block that lists stations is skipped.
	 */
	private void LoadAllNearByStations() {
		double longitude = 0;
		double latitude = 0;
		StationDetail aStation;
		ArrayList<StationDetail> searchResultsArray = null;
		final GPSTracker gpsTracker = new GPSTracker(this);
		if (gpsTracker.canGetLocation()) {
			longitude = gpsTracker.getLongitude();
			latitude = gpsTracker.getLatitude();
			gpsTracker.stopUsingGPS();
		}
		if (latitude != 0 && longitude != 0) {
			try {
				TrainDataFetcher tdf = new TrainDataFetcher(this);
				// The coordinates are narrowed to float for GetNearByStations; on IOException the
				// method returns before the list is cleared, so the screen stays unchanged.
				searchResultsArray = tdf.GetNearByStations((float) latitude,
						(float) longitude);
			} catch (IOException ioex) {
				ioex.printStackTrace();
				return;
			}
			linearLayoutList.removeAllViews();
			StationListItemControl nearestStationListItemControl = new StationListItemControl(
					this);
			// A placeholder with distance 1000.0 seeds the minimum search, so only a station
			// closer than 1000 can replace it; if none is closer, the highlight goes to the
			// unattached control made above and no visible row is marked.
			StationDetail nearestStation = new StationDetail();
			nearestStation.setDistanceFromCurrentLocation(1000.0);
			for (int i = 0; i < searchResultsArray.size(); i++) {
				aStation = searchResultsArray.get(i);
				// Distance is computed from the same reading used for the query, and the row label
				// adds " Kms" to the number, for example "3.4 Kms".
				aStation.CalculateDistanceFromCurrentLocation(latitude,
						longitude);
				final StationListItemControl sc = new StationListItemControl(
						this);
				AddClickEventHandler(sc);
				sc.setTrainDetailsValue(
						aStation.getStationName(),
						aStation.getStationCode(),
						aStation.getDistanceFromCurrentLocation() + " Kms");
				linearLayoutList.addView(sc);

				stationCount = searchResultsArray.size();

				// The comparison is strict, so ties keep the earlier row; with distances 4.2, 2.5,
				// 2.5 the second row is highlighted.
				if (aStation.getDistanceFromCurrentLocation() < nearestStation
						.getDistanceFromCurrentLocation()) {
					nearestStation.setDistanceFromCurrentLocation(aStation
							.getDistanceFromCurrentLocation());
					nearestStationListItemControl = sc;
				}
			}
			nearestStationListItemControl.SetNearestStationBackgroundColor();
			// The scroll is posted so that it runs after layout, when getHeight returns the real
			// height; for a 900-pixel list it scrolls to y = 300.
			sv.post(new Runnable() {
				@Override
				public void run() {
					sv.scrollTo(0, linearLayoutList.getHeight() / 3);
				}
			});
		}
	}

	/**
	 * The listener keeps a reference to its own row and reads txtNoOfHours when it is clicked, not
	 * when it is created, so later edits to the hours field count.
	 */
	private void AddClickEventHandler(final StationListItemControl sc) {
		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StationSelect.this,
						TrainTimeDetails.class);
				intent.putExtra("STATION_CODE",
						sc.getTheStationCode());
				intent.putExtra("STATION_NAME",
						sc.getStationName());
				// A blank hours field sends "2"; any other text is passed through trimmed and
				// without checks, for example " 5 " becomes "5".
				if (txtNoOfHours.getText().toString().trim().equals("")) {
					intent.putExtra("DURATION_HOURS", "2");
				} else {
					intent.putExtra("DURATION_HOURS",
							txtNoOfHours.getText().toString().trim());
				}
				intent.putExtra("THE_CAPTCHAPKEYSTRING",
						Captcha_P_KeyString);
				// Started for a result with request code 0, so returning here runs
				// onActivityResult.
				startActivityForResult(intent, 0);
			}
		};
		sc.setTrainDetailsControlClickListener(ocl);
	}

	/**
	 * Stores the lookup in the searchResultsArray field and also returns it, so the caller's
	 * assignment writes the same value again.
	 */
	private ArrayList<StationDetail> findStationInfo(String searchString)
			throws UnknownHostException, ClientProtocolException, IOException,
			JSONException {
		try {
			TrainDataFetcher tdf = new TrainDataFetcher(StationSelect.this);
			searchResultsArray = tdf
					.GetFullStationNameForSearchString(searchString);
		} catch (IOException ioex) {
			ioex.printStackTrace();
			// No stale results of an earlier search: null tells onPostExecute the search failed.
			searchResultsArray = null;
		}
		return searchResultsArray;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.station_select, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// This menu item acts like the back key: it shows the web dialog when HTML is available
		// and otherwise exits.
		case R.id.action_settings:
			if (webDialogHTML != null && webDialogHTML.trim().length() > 0) {
				ShowWebDialogOnExit();
			} else {
				System.exit(0);
			}
			return true;
		case R.id.action_disclaimer:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Disclaimer")
					.setMessage(
							"This app is not associated with Indian Railways in any way. Also, there are no warranties whatsoever associated with the app. By using this app, you are solely responsible for any implications and liabilities arising from using the app")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								// An empty handler; pressing OK only closes the dialog.
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});

			AlertDialog alert = builder.create();
			alert.show();
			return true;
		}
		// false tells the framework that unhandled menu ids were not consumed here.
		return false;
	}

	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		try {
			// getCurrentFocus returns null when no view has focus, and the resulting
			// NullPointerException is caught and printed.
			inputMethodManager.hideSoftInputFromWindow(activity
					.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAddBanner() {
		// ApplicationGlobal keeps a single AdView across screens; the first call builds one, sized
		// as SMART_BANNER on tablets and BANNER on other devices, and later calls reuse the stored
		// view.
		if (ApplicationGlobal.getAdView() == null) {
			boolean isTablet = getResources().getBoolean(R.bool.isTablet);
			if (isTablet) {
				adView = new AdView(this, AdSize.SMART_BANNER,
						"YOUR_AD_UNIT_ID");
			} else {
				adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
			}
			LinearLayout layout = (LinearLayout) findViewById(R.id.top_panel_search);
			// The new view is added and loaded only when the panel has no children, which keeps
			// the panel to one banner.
			if (layout.getChildCount() <= 0) {
				layout.addView(adView);
				adView.loadAd(new AdRequest());
			}
		} else {
			LinearLayout layout = (LinearLayout) findViewById(R.id.top_panel_search);
			layout.addView(ApplicationGlobal.getAdView());
		}
		// Saves this instance's adView field, which the reuse branch does not assign.
		ApplicationGlobal.setAdView(adView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs on every return from TrainTimeDetails: it reports a launch to AppRater and places
		// the banner again.
		AppRater.app_launched(this);
		showAddBanner();
	}

	public void ShowWebDialogOnExit() {
		// Both cancelling the dialog (back key or touch outside, since it is cancelable) and its
		// exit button call System.exit(0), so the dialog only ever closes by ending the process.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.web_dialog);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				System.exit(0);
			}
		});
		Button button = (Button) dialog.findViewById(R.id.btn_webDialog_exit);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.exit(0);
			}
		});
		WebView webDialog = (WebView) dialog.findViewById(R.id.webDialog1);
		// loadData needs encoded content; spaces are turned back from '+'
		webDialog.loadData(URLEncoder.encode(webDialogHTML).replaceAll("\\+", " "),
				"text/html", "UTF-8");
		dialog.show();
	}
}
