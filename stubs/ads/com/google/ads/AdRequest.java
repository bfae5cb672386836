/*
 * Stand-in for the ads SDK's ad request: holds nothing, asks for nothing.
 */
package com.google.ads;

public class AdRequest {
	public void setTesting(boolean testing) {
	}

	public void addTestDevice(String deviceId) {
	}
}
