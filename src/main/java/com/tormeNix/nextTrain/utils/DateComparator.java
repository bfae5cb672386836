/*
 * GetScheduleString returns an empty string, throwing if departure is null or under nine
 * characters.
 */
package com.tormeNix.nextTrain.utils;

public class DateComparator {
	public static String GetScheduleString(String scheduled_departure, String scheduled_arrival, String delay_in_arrival){
		
		scheduled_departure.substring(0, 9);

		return "";
	}
}
