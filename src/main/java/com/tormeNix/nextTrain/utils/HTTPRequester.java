package com.tormeNix.nextTrain.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * isPost decides whether connect2 and connect4 send their data as a request body or as a query
 * string. The other methods ignore it.
 */
public class HTTPRequester {
	private boolean isPost;

	public HTTPRequester() {
		isPost = false;
	}

	public HTTPRequester(boolean isPost) {
		this.isPost = isPost;
	}

	/*
	 * Reads the page at the given URL, trying up to three times
	 */
	public String connect3(String theURL)
	{
		
		
		URL url = null;
		try {
			url = new URL(theURL);
		} catch (MalformedURLException e) {
			
			e.printStackTrace();
		} 
		String htmlPage=null;
		// Up to three attempts. An IOException moves on to the next try, and null is returned
		// after the third failure.
		for(int i = 0; i < 3; i++)
		{
		try {
			InputStream is = url.openStream ();
			int ptr = 0;
			StringBuffer buffer = new StringBuffer();
			
			while ((ptr = is.read ()) != -1) {
				// Each byte becomes one char, so only single-byte encodings come through intact.
				buffer.append ((char)ptr);
				
			}
		 htmlPage = buffer.toString();
		 return htmlPage;
		}catch(IOException ioExceptioon)
		{
			
		}
		}
		return null;
	}
	
	/*
	 * Reads the page at the given URL, logging each step to stderr
	 */
	public String connect1(String reqUrl) throws IOException, UnknownHostException {
		System.err.println("Going to connet 1");
		URL url = new URL (reqUrl);
		System.err.println("url created 2");
		
		URLConnection conn = url.openConnection ();
		System.err.println("connectioned opened 3");
		// Only the connect timeout is set here. Reading has no timeout.
		conn.setConnectTimeout(9000);
		
		System.err.println("timeout set 4");
		StringBuilder output = new StringBuilder();
		
		System.err.println("opening connetion inputstream 5");
		BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		System.err.println("done reading con.getinpustream 6");
		String line;
		while ((line = rd.readLine()) != null) 
		{
			System.err.println("insde the while loop 7");
			// Line breaks are dropped, because readLine strips them and nothing adds them back.
			// The same applies in connect4, connect2 and getHTML.
			output.append(line);
			System.err.println(line);
		}
		System.err.println("out of loop 8");
		rd.close();
		System.err.println("BUFFERED READER CLOSED");
		System.err.println("GIVEN BELOW IS THE HTML STRING THAT I GOT WHILE SCRAPPING THE SITE");
		System.err.println(output.toString());
		return output.toString();
	}
	
	/**
	 * Connect to specified URL and return the content. postData is sent as
	 * the request body if isPost is true, otherwise appended as the query
	 * string.
	 * 
	 * @param reqUrl
	 * @param postData
	 * @return the HTML body of the page
	 * @throws IOException
	 */
	public String connect4(String reqUrl, String postData) throws IOException {
		URLConnection conn;
		if (!this.isPost) {
			// postData is appended as given, without encoding. The "?" is added even when postData
			// is empty.
			URL url = new URL(reqUrl + "?" + postData.toString());
			conn = url.openConnection();
			
		} else {
			URL url = new URL(reqUrl);
			conn = url.openConnection();
			// doOutput must be set before getOutputStream. For HTTP this makes the connection send
			// a POST.
			conn.setDoOutput(this.isPost);

			OutputStreamWriter wr = new OutputStreamWriter(conn
					.getOutputStream());
			wr.write(postData.toString());
			wr.flush();
		}
		StringBuilder output = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(conn
				.getInputStream()));
		String line;
		while ((line = rd.readLine()) != null) {
			output.append(line);
		}
		rd.close();
		return output.toString();
		
	}

	/**
	 * Connect to specified URL and return the content.
	 * Post data is appended as url parameters if isPost is
	 * false. KeyValuePair[] postData - Encoded to UTF-8 and joined
	 * with "&"
	 * 
	 * @param reqUrl
	 * @param postData
	 * @return the body of the page
	 * @throws java.io.UnsupportedEncodingException
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public String connect2(String reqUrl, KeyValuePair[] postData)
			throws UnsupportedEncodingException, MalformedURLException,
			IOException {
		try {
			StringBuilder data = new StringBuilder("");
			if (postData != null) {
				for (KeyValuePair keyValuePair : postData) {
					String encodedPair = URLEncoder.encode(
							keyValuePair.getKey(), "UTF-8")
							+ "="
							+ URLEncoder.encode(keyValuePair.getValue(),
									"UTF-8");
					data.append(encodedPair).append("&");
				}
			}
			// Drops the trailing "&", so "a=1&b=2&" becomes "a=1&b=2".
			if (data.length() > 0)
				data.deleteCharAt(data.length() - 1);

			URLConnection conn;
			if (!this.isPost) {
				URL url;
				if (data.length() > 0) {
					url = new URL(reqUrl + "?" + data.toString());
				} else {
					url = new URL(reqUrl);
				}
				
				conn = url.openConnection();
				
			} else {
				URL url = new URL(reqUrl);
				conn = url.openConnection();
				conn.setDoOutput(this.isPost);

				OutputStreamWriter wr = new OutputStreamWriter(conn
						.getOutputStream());
				wr.write(data.toString());
				wr.flush();
			}
			StringBuilder output = new StringBuilder();
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn
					.getInputStream()));
			String line;
			while ((line = rd.readLine()) != null) {
				output.append(line);
			}
			rd.close();
			return output.toString();
		} catch (UnsupportedEncodingException e) {
			throw e;
		} catch (MalformedURLException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * Connect to specified URL using HttpPost protocol and return the content.
	 * Capability is added to uncompress GZip Encoded Data
	 * 
	 * @param url
	 * @return String object containing the HTML page
	 * @throws org.apache.http.client.ClientProtocolException
	 * @throws IOException
	 */
	public String connect(String url)
			throws org.apache.http.client.ClientProtocolException, IOException {
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext http_context = new BasicHttpContext();
		HttpPost httppost = new HttpPost(url);
		// Always sends a POST with no body.
		HttpResponse resp = httpClient.execute(httppost, http_context);
		InputStream is = new BufferedInputStream(resp.getEntity().getContent());
		// Tries to gunzip the response first. If anything in that fails, it falls back to
		// IOUtils.toString on the same stream, from its start again.
		is.mark(8192);
		try {
			GZIPInputStream gzip = new GZIPInputStream(is);
			ByteArrayOutputStream szBuffer = new ByteArrayOutputStream();
			byte[] tByte = new byte[1024];
			int iLength;
			while (true) {

				iLength = gzip.read(tByte, 0, 1024);
				if (iLength < 0)
					break;
				szBuffer.write(tByte, 0, iLength);
			}
			// Decoded once, whole, with the platform default charset.
			return szBuffer.toString();
		} catch (Exception e) {
			is.reset();
			String s = IOUtils.toString(is);
			return s;
		}
	}
	
	/**
	 * Plain GET. On any failure the stack trace is printed and whatever was read so far is
	 * returned, which may be an empty string.
	 */
	public String getHTML(String urlToRead)
	{
	   URL url;
	   HttpURLConnection conn;
	   BufferedReader rd;
	   String line;
	   String result = "";
	   try {
	      url = new URL(urlToRead);
	      conn = (HttpURLConnection) url.openConnection();
	      conn.setRequestMethod("GET");
	      rd = new BufferedReader(
	      new InputStreamReader(conn.getInputStream()));
	      while ((line = rd.readLine()) != null) {
	         result += line;
	      }
	      rd.close();
	   } catch (Exception e) {
	      e.printStackTrace();
	   }
	   return result;
	}

}
