/*
 * Holds one train's values from the enquiry reply as plain strings. The values are filled through
 * setters one field at a time, with no parsing or validation, so any field never set stays null.
 * The six fields that have getters are exactly the ones TrainTime's constructor copies: train
 * number, name, and the scheduled and actual arrival and departure times. Times and dates keep
 * whatever text format the reply used, so any code that compares or displays them must handle that
 * format itself.
 */
package com.tormeNix.nextTrain.businessObjects;

/**
 * One train of the enquiry service's reply, each field as the reply gives it.
 */
public class TrainDetails {
	/**
	 * Nothing ties these fields to one another, so a partly filled object is accepted as it is.
	 */
	private String trainNo;
	private String startDate;
	private String trainName;
	private String trainSrc;
	private String trainDstn;
	private String runsOn;
	private String schArr;
	private String schDep;
	private String schHalt;
	private String actArr;
	private String delayArr;
	private String actDep;
	private String delayDep;
	private String actHalt;
	private String trainType;

	public String getTrainNo() {
		return trainNo;
	}

	public void setTrainNo(String trainNo) {
		this.trainNo = trainNo;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getTrainName() {
		return trainName;
	}

	public void setTrainName(String trainName) {
		this.trainName = trainName;
	}

	public void setTrainSrc(String trainSrc) {
		this.trainSrc = trainSrc;
	}

	public void setTrainDstn(String trainDstn) {
		this.trainDstn = trainDstn;
	}

	public void setRunsOn(String runsOn) {
		this.runsOn = runsOn;
	}

	public String getSchArr() {
		return schArr;
	}

	public void setSchArr(String schArr) {
		this.schArr = schArr;
	}

	public String getSchDep() {
		return schDep;
	}

	public void setSchDep(String schDep) {
		this.schDep = schDep;
	}

	public void setSchHalt(String schHalt) {
		this.schHalt = schHalt;
	}

	public String getActArr() {
		return actArr;
	}

	public void setActArr(String actArr) {
		this.actArr = actArr;
	}

	public void setDelayArr(String delayArr) {
		this.delayArr = delayArr;
	}

	public String getActDep() {
		return actDep;
	}

	public void setActDep(String actDep) {
		this.actDep = actDep;
	}

	public void setDelayDep(String delayDep) {
		this.delayDep = delayDep;
	}

	public void setActHalt(String actHalt) {
		this.actHalt = actHalt;
	}

	public void setTrainType(String trainType) {
		this.trainType = trainType;
	}
}
