/*
 * Sends HTTP requests to two train-enquiry hosts and returns the replies as text or, for the
 * captcha image, as a Bitmap. The HttpURLConnection GET methods share the static cookieManager: if
 * its store is empty they call storeCookies on the new connection, otherwise setCookies, and some
 * instance methods first add a captchaId entry read from shared preferences.
 * GetConnectForValidatingCaptcha writes those preference values back from the reply's Set-Cookie
 * headers. getRawListPage instead uses Apache DefaultHttpClient, fetching cookies with
 * getNewCookie and then posting form data with them.
 */
package com.tormeNix.nextTrain.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class HttpPostRequester {
	/**
	 * Static, so every instance and the static methods read and change one cookie manager; each
	 * request's branch depends on whether its store size is zero.
	 */
	public static CookieManager cookieManager = new CookieManager(); 
	/**
	 * Never assigned in this class; callers must set it before any path reaches AddCaptchaCookie
	 * or StoreCaptchaIdCookieToPreferences, which pass it to the preference helpers.
	 */
	public Context context;
	
    /**
     * Makes a Http GET call with connection URL
     */
    public String GetConnectForInitialisingCookies(String urlToConnect)
            throws IOException {
    	URL url = new URL(urlToConnect);
 
    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    	
    	conn.setRequestProperty("Referer", "http://enquiry.indianrail.gov.in/ntes/");
    	conn.setRequestMethod("GET");
        // Both branches run before getInputStream, which sends the request, so anything they add
        // to the request goes out with it.
        if (cookieManager.store.size() == 0)
            cookieManager.storeCookies(conn);
        else
            cookieManager.setCookies(conn);
        
    	InputStream is = conn.getInputStream();
 
    	return IOUtils.toString(is);
    }
    
    public String GetConnect(String urlToConnect)
            throws IOException {
    	URL url = new URL(urlToConnect);
    	System.out.println(urlToConnect);
    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    	
    	conn.setRequestProperty("Referer", "http://enquiry.indianrail.gov.in/ntes/");
        conn.setRequestProperty("Host", "enquiry.indianrail.gov.in");                   
        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0"); 
        // The reply is read as it comes (no gunzip), so no compression is asked for.
        conn.setRequestProperty("Accept-Encoding", "identity"); 
        conn.setRequestProperty("Referer", "http://enquiry.indianrail.gov.in/ntes/");
        conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
        conn.setRequestProperty("Connection", "keep-alive");
        
    	conn.setRequestMethod("GET");
        if (cookieManager.store.size() == 0)
            cookieManager.storeCookies(conn);
        else {
        	
        	// Refreshes the captchaId entry in domainStore from preferences just before
        	// setCookies, so the id and expiry saved by the latest captcha validation are what
        	// setCookies sees.
        	AddCaptchaCookie();
            cookieManager.setCookies(conn);
        }
        System.out.println(cookieManager);
        
    	InputStream is = conn.getInputStream();
    	return IOUtils.toString(is);
    	
    	
    }

    /**
     * Builds a new map with keys captchaId and expires from NEWCAPTCHAID and NEWCAPTCHAEXPIRES and
     * puts it under captchaId, replacing any earlier entry. The map is stored before it is filled,
     * but the later puts still show through domainStore because the same map object is held there.
     */
    private void AddCaptchaCookie() {
    	Map<String,String> captchaMap = new HashMap<String, String>();
    	cookieManager.domainStore.put("captchaId",captchaMap);
    	captchaMap.put("captchaId",CommonFunctions.GetFromSharedPreferences(context,"NEWCAPTCHAID"));
    	captchaMap.put("expires",CommonFunctions.GetFromSharedPreferences(context,"NEWCAPTCHAEXPIRES"));
    	
    }
    
    /**
     * Static, so it has no context and never adds the captcha entry; the body is read as text and
     * the connection is closed before returning.
     */
    public static String GetConnectForCaptchaId(String urlToConnect)
            throws IOException {
    	URL url = new URL(urlToConnect);
 
    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    	
    	conn.setRequestProperty("Referer", "http://enquiry.indianrail.gov.in/ntes/");
    	conn.setRequestMethod("GET");
        if (cookieManager.store.size() == 0)
            cookieManager.storeCookies(conn);
        else
            cookieManager.setCookies(conn);
        System.out.println(cookieManager);
    	InputStream is = conn.getInputStream();
 
    	String body = IOUtils.toString(is);
    	conn.disconnect();
    	return body;
    	
    	
    }
    
    /**
     * BitmapFactory.decodeStream returns null when the bytes are not a decodable image, so callers
     * get null rather than an exception in that case.
     */
    public static Bitmap GetConnectForCaptchaImage(String urlToConnect)
            throws IOException {
    	URL url = new URL(urlToConnect);
 
    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    	
    	conn.setRequestProperty("Referer", "http://enquiry.indianrail.gov.in/ntes/");
    	conn.setRequestMethod("GET");
        if (cookieManager.store.size() == 0)
            cookieManager.storeCookies(conn);
        else
            cookieManager.setCookies(conn);
        System.out.println(cookieManager);
    	InputStream is = conn.getInputStream();
 
    	Bitmap bmp = BitmapFactory.decodeStream(is);
    	conn.disconnect();
    	return bmp;
    }
    
    /**
     * Sends the saved captcha entry, reads the body, then scans this reply's headers so a new
     * captchaId from the server replaces the saved one for later requests.
     */
    public String GetConnectForValidatingCaptcha(String urlToConnect)
            throws IOException {
    	URL url = new URL(urlToConnect);
    	
    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    	
    	conn.setRequestProperty("Referer", "http://enquiry.indianrail.gov.in/ntes/");
    	
    	
    	conn.setRequestMethod("GET");
        if (cookieManager.store.size() == 0)
            cookieManager.storeCookies(conn);
        else {
        	AddCaptchaCookie();
            cookieManager.setCookies(conn);
        }
        System.out.println(cookieManager);
    	InputStream is = conn.getInputStream();
 
    	String body = IOUtils.toString(is);
    	StoreCaptchaIdCookieToPreferences(conn);
    	
    	System.out.println(cookieManager);
    	conn.disconnect();
    	
    	return body;
    	
    }
    
    /**
     * Walks header fields from index 1 until getHeaderFieldKey returns null, skipping index 0, the
     * status line. For a Set-Cookie whose first token is named captchaId, it saves the text after
     * '=' as NEWCAPTCHAID and the next token's text after '=' as NEWCAPTCHAEXPIRES, whatever that
     * token's name. Example: "captchaId=ab12; expires=X" stores "ab12" and "X"; a second token
     * without '=' gives indexOf -1, so the whole token is stored.
     */
    private void StoreCaptchaIdCookieToPreferences(HttpURLConnection conn) {
    	int i;
    	StringTokenizer st;
    	String sCookie;
        for (i = 1; (sCookie = conn.getHeaderFieldKey(i)) != null; i++) {
            if (sCookie.equalsIgnoreCase("Set-Cookie")) {
                st = new StringTokenizer(conn.getHeaderField(i), ";");
                if (st.hasMoreTokens()) {
                    String sToken = st.nextToken();
                    String sName = sToken.substring(0, sToken.indexOf('='));
                    if (!sName.trim().equals("captchaId"))
                        continue;
                    String sCaptchaId = sToken.substring(sToken.indexOf('=') + 1, sToken.length());
                    CommonFunctions.StoreOnSharedPreferences(context, "NEWCAPTCHAID",
                            sCaptchaId);
                    if (st.hasMoreTokens()) {
                        sToken = st.nextToken();
                        String sExpires = sToken.substring(sToken.indexOf('=') + 1, sToken.length());
                        CommonFunctions.StoreOnSharedPreferences(context, "NEWCAPTCHAEXPIRES",
                                sExpires);
                    }
                }
            }
        }
        
	}
    
    /**
     * Sends a GET to the site root only so the client collects the cookies the site sets; the
     * reply body is ignored. The cookies are joined as name=value pairs separated by "; ", the
     * Cookie header format: A=1 and B=2 give "A=1; B=2", and no cookies give "".
     */
    protected String getNewCookie()
    		throws ClientProtocolException, IOException {

    	String Cookie = "";
    	DefaultHttpClient httpClient = new DefaultHttpClient();
    	String url = "http://www.trainenquiry.com/";
    	HttpGet httpget = new HttpGet(url);
    	httpget.setHeader("Content-Type","application/x-www-form-urlencoded");
    	httpget.setHeader("Accept","*/*");
    	httpget.setHeader("Accept-Encoding","gzip,deflate,sdch");
    	httpget.setHeader("Accept-Language","en-US,en;q=0.8");
    	httpget.setHeader("Connection","keep-alive");
    	httpget.setHeader("Host","www.trainenquiry.com");
    	httpget.setHeader("Origin","http://www.trainenquiry.com");
    	httpget.setHeader("Referer","http://www.trainenquiry.com/");	
    	httpget.setHeader("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.110 Safari/537.36");
    	httpget.setHeader("X-Requested-With","XMLHttpRequest");
		
		// Execute HTTP Get request so the client collects the site's cookies
		httpClient.execute(httpget);
		
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		if (!cookies.isEmpty()) {
			for (int i = 0; i < cookies.size(); i++) {
				Cookie += (i > 0 ? "; " : "") + cookies.get(i).getName()+"="+cookies.get(i).getValue();
			}
		}	

		return Cookie;
	}
    
    /**
     * Gets a fresh cookie string on each call, then posts postParameters URL-encoded to the
     * handler with it. Any exception from either request or from decoding is printed and turned
     * into a null return, so callers must check for null.
     */
    public String getRawListPage(List<NameValuePair> postParameters) {
	    try {
	    	String Cookie = getNewCookie();
	    	DefaultHttpClient httpClient = new DefaultHttpClient();
	    	String url = "http://www.trainenquiry.com/RailYatri.ashx";
	    	HttpPost httppost = new HttpPost(url);
	    	httppost.setHeader("Content-Type","application/x-www-form-urlencoded");
	    	httppost.setHeader("Accept","*/*");
	    	httppost.setHeader("Accept-Encoding","gzip,deflate,sdch");
	    	httppost.setHeader("Accept-Language","en-US,en;q=0.8");
	    	httppost.setHeader("Connection","keep-alive");
	    	httppost.setHeader("Host","www.trainenquiry.com");
	    	httppost.setHeader("Origin","http://www.trainenquiry.com");
	    	httppost.setHeader("Referer","http://www.trainenquiry.com/");	
	    	httppost.setHeader("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.110 Safari/537.36");
	    	httppost.setHeader("X-Requested-With","XMLHttpRequest");
	    	httppost.setHeader("Cookie",Cookie);
	    	
	    	System.out.println("Cooike = " + Cookie);

	    	// Turns off the Expect: 100-continue handshake, so the body is sent with the headers
	    	// rather than after the server's go-ahead.
	    	httppost.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			httppost.setEntity(new UrlEncodedFormEntity(postParameters));
					
			HttpResponse resp = httpClient.execute(httppost);
			InputStream is = resp.getEntity().getContent();
			// Any content encoding other than none or gzip yields null
			String body = null;
			Header header = resp.getEntity().getContentEncoding();
			if (header == null) {
				body = IOUtils.toString(is);
			} else if (header.getValue().equals("gzip") || header.getValue().equals("zip") || header.getValue().equals("application/x-gzip-compressed")) {
				GZIPInputStream gzip = new GZIPInputStream(is); 
			    ByteArrayOutputStream szBuffer = new ByteArrayOutputStream(); 
			    int iLength = 0; 
			    byte[] tByte = new byte[1024]; 
			    while (true) 
			    { 
			        iLength = gzip.read(tByte, 0, tByte.length); 
			        if (iLength < 0) 
			            break; 
			        szBuffer.write(tByte, 0, iLength); 
			    } 
			    body = szBuffer.toString(); 
			    
		    }
			return body;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
    
    /**
     * Like GetConnectForInitialisingCookies, but once the store holds cookies the saved captcha
     * entry is added before setCookies.
     */
    public String GetConnectForInitialisingCookiesWithCaptcha(String urlToConnect)
            throws IOException {
    	URL url = new URL(urlToConnect);
 
    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    	
    	conn.setRequestProperty("Referer", "http://enquiry.indianrail.gov.in/ntes/");
    	conn.setRequestMethod("GET");
    	System.out.println("++++++++++++++++++++ " + urlToConnect);
        if (cookieManager.store.size() == 0)
            cookieManager.storeCookies(conn);
        else {
        	
        	AddCaptchaCookie();
            cookieManager.setCookies(conn);
        }
        
    	InputStream is = conn.getInputStream();
 
    	return IOUtils.toString(is);
    }
    
}
