/*
 * Stand-in for the ads SDK's banner sizes: the two that the app names.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
	public static final AdSize SMART_BANNER = new AdSize();
}
