package com.tormeNix.nextTrain.utils;

import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the cookies that servers set, per host, and sends them back on later requests to that
 * host. Each cookie is a map of its name to its value, beside its attributes (expires, path...).
 */
public class CookieManager {
	/** host -> cookie name -> cookie */
	public Map<String, Map<String, Map<String, String>>> store = new HashMap<String, Map<String, Map<String, String>>>();
	/** The cookies of the host last stored or sent to. */
	public Map<String, Map<String, String>> domainStore = new HashMap<String, Map<String, String>>();

	private void useHost(URLConnection conn) {
		String host = conn.getURL().getHost();
		if (!store.containsKey(host))
			store.put(host, new HashMap<String, Map<String, String>>());
		domainStore = store.get(host);
	}

	/**
	 * Stores every cookie of the response's Set-Cookie headers; this makes the request.
	 */
	public void storeCookies(URLConnection conn) {
		useHost(conn);
		String headerName;
		for (int h = 1; (headerName = conn.getHeaderFieldKey(h)) != null; h++) {
			if (!headerName.equalsIgnoreCase("Set-Cookie"))
				continue;
			String header = conn.getHeaderField(h);
			Map<String, String> cookie = new HashMap<String, String>();
			String name = null;
			for (String token : header.split(";")) {
				int i = token.indexOf('=');
				if (i < 0)
					continue;
				String key = token.substring(0, i).trim();
				if (name == null)
					name = key;
				else
					key = key.toLowerCase();
				cookie.put(key, token.substring(i + 1).trim());
			}
			if (name != null)
				domainStore.put(name, cookie);
		}
	}

	/**
	 * Sends the stored cookies of the connection's host; call it before the request is made.
	 */
	public void setCookies(URLConnection conn) {
		useHost(conn);
		StringBuilder header = new StringBuilder();
		for (Map.Entry<String, Map<String, String>> cookie : domainStore.entrySet()) {
			if (header.length() > 0)
				header.append("; ");
			header.append(cookie.getKey()).append('=').append(cookie.getValue().get(cookie.getKey()));
		}
		if (header.length() > 0)
			conn.setRequestProperty("Cookie", header.toString());
	}

	@Override
	public String toString() {
		return store.toString();
	}
}
