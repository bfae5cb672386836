/*
 * Keeps a snapshot of one train's number, name and times, taken from a TrainDetails when it is
 * built. All of these are read-only; only the current station's code and name are set afterwards.
 */
package com.tormeNix.nextTrain.businessObjects;

/**
 * A train's times at the station being viewed: scheduled from schArr/schDep, expected from
 * actArr/actDep.
 */
public class TrainTime {
	private String trainNumber;
	private String trainName;
	private String scheduledArrival;
	private String scheduledDeparture;
	private String expectedArrival;
	private String expectedDeparture;
	private String currentStationCode;
	private String currentStationName;

	/**
	 * Copies the six values once, so later setter calls on td do not reach this object. td must
	 * not be null, or the first getter call throws NullPointerException. The two station fields
	 * stay null until their setters run.
	 */
	public TrainTime(TrainDetails td) {
		trainNumber = td.getTrainNo();
		trainName = td.getTrainName();
		scheduledArrival = td.getSchArr();
		scheduledDeparture = td.getSchDep();
		expectedArrival = td.getActArr();
		expectedDeparture = td.getActDep();
	}

	public String getTrainNumber() {
		return trainNumber;
	}

	public String getTrainName() {
		return trainName;
	}

	public String getScheduledArrival() {
		return scheduledArrival;
	}

	public String getScheduledDeparture() {
		return scheduledDeparture;
	}

	public String getExpectedArrival() {
		return expectedArrival;
	}

	public String getExpectedDeparture() {
		return expectedDeparture;
	}

	public void setCurrentStationCode(String currentStationCode) {
		this.currentStationCode = currentStationCode;
	}

	public void setCurrentStationName(String currentStationName) {
		this.currentStationName = currentStationName;
	}
}
