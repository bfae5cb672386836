/*
 * Builds requests for station and train-time data and returns the replies as JSON arrays or raw
 * text. Each method makes its own HttpPostRequester: the two JSON methods post form parameters
 * through getRawListPage and parse its text, while getStationInfoFromNewSite sends a GET through
 * GetConnect, which uses the shared static cookie manager.
 */
package com.tormeNix.nextTrain.utils;

import com.tormeNix.nextTrain.exceptions.NullJsonFoundException;

import java.io.IOException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class RailJsonParser {
	
	private static String url = "http://www.trainenquiry.com/RailYatri.ashx";
	
	/**
	 * Holds the last reply of the JSON methods; getStationInfoFromNewSite uses a local of the same
	 * name instead.
	 */
	String response = "";
	
	public JSONArray getStationInfo(String station) throws ClientProtocolException, IOException, UnknownHostException, JSONException{
		HttpPostRequester poster = new HttpPostRequester();
		HttpPostRequester railJsonParser = new HttpPostRequester();
		
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		
		
		postParameters.add(new BasicNameValuePair("q", station));
		postParameters.add(new BasicNameValuePair("RequestType", "StationSearch"));
		
		
		response = railJsonParser.getRawListPage(postParameters);
		System.out.println("THE OUTPUT IS====>" + response);
		
		JSONArray arrJson = new JSONArray(response);
		
		System.out.println("Found " + arrJson.length() + " stations");
		
		return (arrJson);
	}
	
	public String getStationInfoFromNewSite(String station, String noOfHours) throws IOException{
		HttpPostRequester railJsonParser = new HttpPostRequester();
		// Station and hours are URL-encoded as UTF-8, so spaces or '&' in them cannot break the
		// query string.
		String response = railJsonParser.GetConnect("http://enquiry.indianrail.gov.in/ntes/NTES?action=getTrainsViaStn&viaStn=" + URLEncoder.encode(station, "UTF-8") + "&withinHrs=" + URLEncoder.encode(noOfHours, "UTF-8"));
		
		return response;
	}
	
	public JSONArray getTrainTimingInfo(String StationCode, String NoOfHours) throws ClientProtocolException, IOException, JSONException, NullJsonFoundException{
		HttpPostRequester poster = new HttpPostRequester();
		HttpPostRequester railJsonParser = new HttpPostRequester();
		
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		
		
		postParameters.add(new BasicNameValuePair("station_code", StationCode));
		postParameters.add(new BasicNameValuePair("hour_since", "0"));
		postParameters.add(new BasicNameValuePair("hour_upto", NoOfHours));
		postParameters.add(new BasicNameValuePair("RequestType", "StationArrivals"));
		
		
		response = railJsonParser.getRawListPage(postParameters);
		System.out.println("THE OUTPUT IS====>" + response);
		
		// A null reply, which getRawListPage gives on any exception or unhandled encoding, becomes
		// NullJsonFoundException rather than a failure inside the JSONArray constructor.
		if (response == null)
			throw new NullJsonFoundException();
		
		JSONArray arrJson = new JSONArray(response);
		
		System.out.println("Found " + arrJson.length() + " train timings");
		
		return (arrJson);
	}
	
}
