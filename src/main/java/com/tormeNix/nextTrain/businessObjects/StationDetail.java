package com.tormeNix.nextTrain.businessObjects;

import android.location.Location;

/**
 * One row of railwaystationlist, with its distance from the user once calculated.
 */
public class StationDetail {
	private String stationCode;
	private String stationName;
	private float latitude;
	private float longitude;
	private double distanceFromCurrentLocation;

	public String getStationCode() {
		return stationCode;
	}

	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public double getDistanceFromCurrentLocation() {
		return distanceFromCurrentLocation;
	}

	public void setDistanceFromCurrentLocation(double distanceFromCurrentLocation) {
		this.distanceFromCurrentLocation = distanceFromCurrentLocation;
	}

	/**
	 * Sets the distance in km, to two decimals, between this station and the given point.
	 */
	public void CalculateDistanceFromCurrentLocation(double currentLatitude, double currentLongitude) {
		float[] results = new float[1];
		Location.distanceBetween(latitude, longitude, currentLatitude, currentLongitude, results);
		distanceFromCurrentLocation = Math.round(results[0] / 10.0) / 100.0;
	}
}
