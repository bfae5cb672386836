/*
 * Static helpers for date text, ad test requests, a single shared-preferences file and minute
 * formatting. The three preference methods all open the same "NextTrainSharedPreferences" file in
 * private mode, so a key stored by one is seen and removed by the others. The date helpers use the
 * device's default locale and time zone.
 */
package com.tormeNix.nextTrain.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.google.ads.AdRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonFunctions {
	
	/**
	 * Parses yyyy-MM-dd and reformats as dd-MMM-yyyy with a month abbreviation; if parsing fails
	 * the input is returned as given.
	 */
	public static String formatDate(String trainDepartureDate){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    Date d = null;
	    try {
			d = sdf.parse(trainDepartureDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return trainDepartureDate;
		}
	    sdf.applyPattern("dd-MMM-yyyy");
	    trainDepartureDate = sdf.format(d);
	    return trainDepartureDate;
	}
	
	 public static AdRequest getTestAdMobRequest(Context context){
		 AdRequest adq = new AdRequest();
		 adq.setTesting(true);
		 // Registers this device's ID as a test device; reading it through TelephonyManager needs
		 // the phone-state permission.
		 TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		 String deviceid =  tm.getDeviceId(); 
		 adq.addTestDevice(deviceid);
		 return adq;
	 }
	 
	 public static String GetCurrentDateTime(){
		 SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
		 String currentDateandTime = sdf.format(new Date());
		 return currentDateandTime;
	 }
	 
	 public static String GetCurrentDateTimefInFormat_01(){
		 SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		 String currentDateandTime = sdf.format(new Date());
		 return currentDateandTime;
	 }
	 
	 public static void StoreOnSharedPreferences(Context context, String KEYNAME,String KEYVALUE){
		 SharedPreferences prefs = context.getSharedPreferences("NextTrainSharedPreferences", Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = prefs.edit();
		 editor.putString(KEYNAME, KEYVALUE);
		 // commit writes synchronously and returns only when the value is saved.
		 editor.commit();
	 }
	 
	 public static String GetFromSharedPreferences(Context context, String KEYNAME){
		 SharedPreferences prefs = context.getSharedPreferences("NextTrainSharedPreferences", Context.MODE_PRIVATE);
		 // A key that was never stored, or was cleared, reads back as an empty string.
		 String strValue = prefs.getString(KEYNAME, "");
		 return strValue;
	 }
	 
	 public static void ClearSharedPreferences(Context context, String KEYNAME){
		 SharedPreferences prefs = 
		 context.getSharedPreferences("NextTrainSharedPreferences", Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = prefs.edit();
		 editor.remove(KEYNAME);
		 editor.commit();
	 }

     /**
      * 135 gives "2 hr 15 min", 120 gives "2 hr " with a trailing space, and 45 gives "45 min"; a
      * null argument throws on unboxing.
      */
     public static String MinutesToHours(Integer minutes){
         // Get Hours
         int Hours = minutes/60;
         // Get Remainder Minutes
         int Minute = minutes%60;
         String HourString = " hr ";
         String MinuteString = " min";
         if (Hours == 0) return minutes + MinuteString;
         if (Minute == 0) return Hours + HourString;
         return Hours + HourString + Minute + MinuteString;
     }
}
