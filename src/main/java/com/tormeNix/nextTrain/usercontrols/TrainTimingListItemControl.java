/*
 * Displays one train's timing row: setTrainDetailsValue copies number and name into labels and
 * trims four time strings through GetTimePart before showing them. The constructors inflate the
 * layout and then cache its labels in loadViews, which has to come second because the lookups need
 * inflated children. AddMinutesToTime is a static helper that shifts an "HH:mm" time by a count of
 * minutes. Getters hand out the cached labels so callers can restyle or relabel them directly.
 */
package com.tormeNix.nextTrain.usercontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tormeNix.nextTrain.R;
import com.tormeNix.nextTrain.businessObjects.TrainTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TrainTimingListItemControl extends LinearLayout {
	private TextView mcLblTrainNumber;
	private TextView mcLblTrainName;
	private TextView mcLblExpectedDeparture;
	private TextView mcLblExpectedDepartureCaption;
	private TextView mcLblExpectedArrival;
	private TextView mcLblExpectedArrivalCaption;
	private TextView mcLblScheduledArrival;
	private TextView mcLblScheduledDeparture;
	private TableLayout mcControlTable1;
    private View.OnClickListener myControlClickListener;
    /**
     * Starts at -1 until setIndex is called.
     */
    private int index = -1;
    
    
    public TrainTimingListItemControl(Context context) 
    {
        super(context);
        // The layout must be inflated into this control before loadViews looks up its children.
        LayoutInflater.from(context).inflate(R.layout.train_time_list_item, this);
        loadViews();
    }

    public TrainTimingListItemControl(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.train_time_list_item, this);
        loadViews();
    }

    private void loadViews()
    {
        mcLblTrainNumber = (TextView) findViewById(R.id.mcLblTrainNumber_1);
        mcLblTrainName = (TextView) findViewById(R.id.mcLblTrainName_1);
        mcLblExpectedDeparture = (TextView) findViewById(R.id.mcLblExpectedDeparture);
        mcLblExpectedDepartureCaption = (TextView) findViewById(R.id.mcLblDeparture);
        mcLblExpectedArrival = (TextView) findViewById(R.id.mcLblExpectedArrival);
        mcLblExpectedArrivalCaption = (TextView) findViewById(R.id.mcLblExptdArrivalCaption);
        mcControlTable1 = (TableLayout) findViewById(R.id.tableMcLayout01_1);
        mcLblScheduledArrival = (TextView) findViewById(R.id.mcLblScheduledArrival);
        mcLblScheduledDeparture = (TextView) findViewById(R.id.mcLblScheduledDeparture);
    }
    
    /**
     * Matches "SOURCE" and "DESTINATION" case-insensitively, returning "SOURCE" or "DEST";
     * anything else keeps its first five characters, so "14:35:00" becomes "14:35". Input shorter
     * than five characters throws StringIndexOutOfBoundsException, and null throws
     * NullPointerException.
     */
    private String GetTimePart(String strDateTime){
    	String timepart;
    	if(strDateTime.toUpperCase().equals("SOURCE"))
    		timepart="SOURCE";
    	else if(strDateTime.toUpperCase().equals("DESTINATION"))
    		timepart = "DEST";
    	else
    		timepart=strDateTime.substring(0, 5);
    	if(timepart.equals("00:00")) {}
    	return timepart;
    }
    
    public static String AddMinutesToTime(String strTime, String strMinutes ) throws ParseException{
    	String strNewTime;
    	// Null or blank minutes skip parsing and return strTime unchanged.
    	if(strMinutes != null && strMinutes.trim().length() > 0){
    		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
    		Date d = df.parse(strTime);
    		Calendar cal = Calendar.getInstance();
    		cal.setTime(d);
    		// Only hours and minutes are formatted back, so the result wraps past midnight:
    		// "23:50" plus "20" gives "00:10". Non-numeric minutes throw NumberFormatException; a
    		// bad strTime throws ParseException.
    		cal.add(Calendar.MINUTE, Integer.valueOf(strMinutes));
    		strNewTime = df.format(cal.getTime());
    	}
    	else{
    		strNewTime = strTime;
    	}
    	return strNewTime;
    }
    
    public void setTrainDetailsValue(TrainTime tt) throws ParseException{
    	mcLblTrainNumber.setText(tt.getTrainNumber());
        mcLblTrainName.setText(tt.getTrainName());
        // All four times go through GetTimePart, so any of them being null or too short makes this
        // method throw before any time label is set.
        String strExpectedDeparture = GetTimePart(tt.getExpectedDeparture());
        String strExpectedArrival = GetTimePart(tt.getExpectedArrival());
        String strScheduledDeparture = GetTimePart(tt.getScheduledDeparture());
        String strScheduledArrival = GetTimePart(tt.getScheduledArrival());
        	mcLblExpectedDeparture.setText(strExpectedDeparture);
            mcLblScheduledDeparture.setText(strScheduledDeparture);
            mcLblExpectedArrival.setText(strExpectedArrival);
            mcLblScheduledArrival.setText(strScheduledArrival);
    }
    
    public void setTrainDetailsControlClickListener(View.OnClickListener oc)
    {
        // The listener goes on the inner table, not on the control itself.
        mcControlTable1.setOnClickListener(oc);
    }
    
    public void setIndex(int theIndex)
    {
        index = theIndex;
    }
    
    public int getIndex()
    {
        return index;
    }

	/**
	 * These getters return the cached label views, so changes made through them show up in the
	 * row.
	 */
	public TextView getMcLblExpectedDepartureCaption() {
		return mcLblExpectedDepartureCaption;
	}

	public TextView getMcLblExpectedArrival() {
		return mcLblExpectedArrival;
	}

	public TextView getMcLblExpectedDeparture() {
		return mcLblExpectedDeparture;
	}

	public TextView getMcLblTrainNumber() {
		return mcLblTrainNumber;
	}

	public TextView getMcLblTrainName() {
		return mcLblTrainName;
	}
	
	public TextView getMcLblScheduledArrival() {
		return mcLblScheduledArrival;
	}

	public TextView getMcLblScheduledDeparture() {
		return mcLblScheduledDeparture;
	}

	public TextView getMcLblExpectedArrivalCaption() {
		return mcLblExpectedArrivalCaption;
	}
}
