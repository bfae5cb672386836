/*
 * Shows a captcha image from the railway enquiry server, sends the user's typed answer back for
 * checking, and opens StationSelect when the server replies "1". Startup runs as a chain in which
 * each step's onPostExecute starts the next: a connectivity check, a fetch of the enquiry start
 * page, a captcha id request, then the image request. The start page is scraped into
 * Captcha_P_KeyString and hidden_key_string, which later request URLs reuse. One busy dialog in
 * mDialog is shown before a chain begins and is dismissed by its last step, and the reload button
 * reruns only the image step.
 */
package com.tormeNix.nextTrain;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tormeNix.nextTrain.globals.ApplicationGlobal;
import com.tormeNix.nextTrain.utils.CookieManager;
import com.tormeNix.nextTrain.utils.HttpPostRequester;
import com.tormeNix.nextTrain.utils.NetworkUtil;
import com.tormeNix.nextTrain.utils.TACAsyncTask;

import java.io.IOException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CaptchaInputActivity extends Activity{
	TextView 		txtCaptchaMessage;
	ImageView 		imgCaptcha;
	EditText 		captchaInputText;
	Button	 		btn_validateCaptcha;
	Button	 		btn_reloadCaptcha;
	CookieManager 	cookieManager;
	Bitmap 			bmp;
	/**
	 * Key pair in name=value form, such as K123456789012=987654321098. It starts as the intent
	 * extra and is replaced by the last match scraped from the start page, then goes into the
	 * validation URL and on to StationSelect.
	 */
	String 			Captcha_P_KeyString="";
	/**
	 * Hidden form field from the start page as name=value, empty until scraped; appended to the
	 * captcha id and validation URLs.
	 */
	String 			hidden_key_string ="";
	/**
	 * Holds the start page body, then is overwritten by the captcha id reply; on an IOException it
	 * keeps its previous contents.
	 */
	String 			response = "";
	String 			validationResponse = "";
	ApplicationGlobal global;
	//progress dialog
    ProgressDialog 				mDialog;
    AdView 						adViewCaptcha;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_captcha_input);
		showAddBanner();
		cookieManager= new CookieManager();
		findAndBindControls();
		// The dialog must exist before the request chain starts, because the no-connection branch
		// dismisses mDialog directly.
		showBusyIndicator();
		MakeAllRequiredHTTP_Requests();
	}

	private void findAndBindControls() {
		txtCaptchaMessage = (TextView) findViewById(R.id.captcha_test);
		imgCaptcha = (ImageView) findViewById(R.id.captcha_iv1);
		captchaInputText = (EditText) findViewById(R.id.captcha_editText1);
		btn_validateCaptcha = (Button) findViewById(R.id.captcha_button1);
		btn_reloadCaptcha= (Button) findViewById(R.id.captcha_reload);
		
		BindEventForButton();
		BindEventForCaptchaReloadButton();
	}
	
	/**
	 * Reload clears the answer and the message and fetches only a new image; the start page scrape
	 * and the captcha id request are not redone.
	 */
	private void BindEventForCaptchaReloadButton() {
		btn_reloadCaptcha.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showBusyIndicator();
				captchaInputText.setText("");
				txtCaptchaMessage.setText("");
				DoGetCaptchaImage();
			}
		});
	}
	
	private void BindEventForButton() {
		btn_validateCaptcha.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showBusyIndicatorVerifying();
				txtCaptchaMessage.setText("");
				new TACAsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						final HttpPostRequester hp = new HttpPostRequester();
						hp.context = getApplicationContext();
						// Current time in milliseconds, sent as t, so each request URL differs
						// from the one before.
						long tt = new Date().getTime();
						// Both scraped values are already name=value pairs, so they are pasted in
						// as whole parameters; the user's text is trimmed first, and the literal
						// text null follows the hidden pair.
						String url="http://enquiry.indianrail.gov.in/ntes/CaptchaServlet?action=validateCaptchaText&"+Captcha_P_KeyString+"&userInput="+captchaInputText.getText().toString().trim()+"&t="+tt+"&"+hidden_key_string+"null";
						try {
							validationResponse = hp.GetConnectForValidatingCaptcha(url);
							
						} catch (IOException e) {
							e.printStackTrace();
							validationResponse = null;
						}
						return null;
					}

					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						// Only an exact reply of "1" counts as a match. Any other reply shows the
						// error text; a request that threw (null) tells of the connection instead.
						if (validationResponse == null) {
							Toast.makeText(getBaseContext(), "Your internet connection is too slow/poor. Please try after some time!", Toast.LENGTH_SHORT).show();
						} else if (validationResponse.equals("1")) {
							// On a match the same key is handed on, and finish removes this screen
							// so Back from StationSelect does not return to the captcha.
							Intent myIntent = new Intent(CaptchaInputActivity.this,StationSelect.class);
							myIntent.putExtra("THE_CAPTCHAPKEYSTRING", Captcha_P_KeyString);
							finish();
							startActivity(myIntent);
						} else {
							txtCaptchaMessage.setText("The text you entered is not matching the text shown in the image. Please re-enter");
							txtCaptchaMessage.setTextColor(Color.RED);
						}
						
						// The dialog is closed whatever the outcome; dismiss is guarded because it
						// can throw once the activity's window is gone.
						try {
				            if (mDialog != null && mDialog.isShowing()) {
				                mDialog.dismiss();
				            }
				        } catch (Exception e) {
				            e.printStackTrace();
				        }
					}}.setContext(CaptchaInputActivity.this).execute();
			}
		});
	}
	
	/**
	 * Last step of both the startup chain and the reload. A failed download leaves bmp at its
	 * previous value, which is null the first time, and the view shows that.
	 */
	private void DoGetCaptchaImage() {
		new TACAsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				long tt = new Date().getTime();
				try {
					bmp=HttpPostRequester.GetConnectForCaptchaImage("http://enquiry.indianrail.gov.in/ntes/CaptchaServlet?action=getNewCaptchaImg&t="+tt);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				System.out.println("the IMAGE IS ================"+bmp);
				imgCaptcha.setImageBitmap(bmp);
				
				try {
		            if (mDialog != null && mDialog.isShowing()) {
		                mDialog.dismiss();
		            }
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
			}}.setContext(CaptchaInputActivity.this).execute();
	}
	
	/**
	 * Requests a new captcha id tied to the hidden pair, then starts the image download from
	 * onPostExecute, so the image is fetched only after the id reply.
	 */
	private void DoGetCaptchaId() {
		new TACAsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				long tt = new Date().getTime();
				try {
					response=HttpPostRequester.GetConnectForCaptchaId("http://enquiry.indianrail.gov.in/ntes/CaptchaServlet?action=getNewCaptchaId&t="+tt+"&"+hidden_key_string);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Pattern pattern1 = Pattern.compile("[A-Z]\\d{12,18}(=)\\d{12,18}", Pattern.CASE_INSENSITIVE);
				Matcher m1 = pattern1.matcher(response);
				
				
				
				while(m1.find()){
					String aTrainInfo = m1.group();
					
				}
				
				
				DoGetCaptchaImage();
			}}.setContext(CaptchaInputActivity.this).execute();
	}
	
	/**
	 * Takes the key passed by the launching screen as a starting value; without extras it stays
	 * empty until the start page is scraped.
	 */
	private void MakeAllRequiredHTTP_Requests() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			Captcha_P_KeyString=extras.getString("THE_CAPTCHAPKEYSTRING");
		}
		MakeACallToWebToInitialiseCookies();
	}
	
	private void showBusyIndicator() {
		mDialog = ProgressDialog.show(CaptchaInputActivity.this, "Getting captcha image...",  
				"This may take a while...Please wait...", true, false, null);
	}
	
	private void showBusyIndicatorVerifying() {
		mDialog = ProgressDialog.show(CaptchaInputActivity.this, "Veryfying the text you entered...",  
				"This may take a while...Please wait...", true, false, null);
	}
	
	/**
	 * One AdView is shared across screens through ApplicationGlobal. With none stored, a banner
	 * sized by the isTablet resource is built and added only if the layout is still empty;
	 * otherwise the stored view is added here. This screen's banner is stored when
	 * ApplicationGlobal.isNull() returns true.
	 */
	private void showAddBanner() {
		if (ApplicationGlobal.getAdView()==null) {
			boolean isTablet=getResources().getBoolean(R.bool.isTablet);
			if (isTablet) {
				adViewCaptcha = new AdView(this, AdSize.SMART_BANNER, "a151c1ec92beee3");	
			} else {
				adViewCaptcha = new AdView(this, AdSize.BANNER, "a151c1ec92beee3");
			}
			LinearLayout layout = (LinearLayout)findViewById(R.id.adview_captcha_layout);
			
			if (layout.getChildCount()>0) {
				//do nothing
			} else {
				layout.addView(adViewCaptcha);
				adViewCaptcha.loadAd(new AdRequest());
			}
		} else {
			LinearLayout layout = (LinearLayout)findViewById(R.id.adview_captcha_layout);
			layout.addView(ApplicationGlobal.getAdView());
		}
		
		if (ApplicationGlobal.isNull()) {
			ApplicationGlobal.setAdView(adViewCaptcha);
		}
	}
	
	private void MakeACallToWebToInitialiseCookies() {
		// With no connection, nothing further is requested and the busy dialog is closed.
		if (NetworkUtil.getConnectivityStatus(getBaseContext())==NetworkUtil.TYPE_NOT_CONNECTED){
			mDialog.dismiss();
			Toast.makeText(getBaseContext(), "You have no connection to the internet", Toast.LENGTH_SHORT).show();
		} else {
			//get session information
			new TACAsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					HttpPostRequester hpr = new HttpPostRequester();
					hpr.context = getApplicationContext();
					try {
						response=hpr.GetConnectForInitialisingCookies("http://enquiry.indianrail.gov.in/ntes/");
					} catch (IOException e) {
						e.printStackTrace();
					}
					return null;
				}

				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					
					//get Captcha_P_KeyString
					Pattern pattern1 = Pattern.compile("[A-Z]\\d{12,18}(=)\\d{12,18}", Pattern.CASE_INSENSITIVE);
					
					System.out.println("++++ BEFORE EXTRACTING... 222"+response);
					
					Matcher m1 = pattern1.matcher(response);
					
					// Each match overwrites the last, so the final one on the page wins; with
					// none, the value from the intent stays.
					while(m1.find()){
						Captcha_P_KeyString = m1.group();
						System.out.println("++++ AFTER EXTRACTING... "+Captcha_P_KeyString);
					}
					
					//get hidden key/value pair
					//input type=hidden name="q65ul0nawwae" value="q65ul0nawwae"
					Pattern pattern2 = Pattern.compile("(input type=hidden name=)(.*?)(>)", Pattern.CASE_INSENSITIVE);
					Matcher m2 = pattern2.matcher(response);
					
					// Splitting input type=hidden name="ab" value="cd"> on double quotes puts ab
					// at index 1 and cd at index 3, giving ab=cd. Tags with fewer than four pieces
					// are skipped, and the last valid one wins.
					while(m2.find()){
						String[] arrString = m2.group().split("\"");
						if (arrString!=null) {
							if (arrString.length>=4) {
								String firstPart =  arrString[1];
								String secondPart = arrString[3];
								String finalPart = firstPart+"="+secondPart; 
								hidden_key_string = finalPart; 
							}
						}
						System.out.println("++++ AFTER EXTRACTING HIDDEN STRING... 2323232"+hidden_key_string);
					}
					
					// The id request needs hidden_key_string, so it starts only after both scrapes
					// have finished.
					DoGetCaptchaId();
				}}.setContext(CaptchaInputActivity.this).execute();
		}
	}
}
