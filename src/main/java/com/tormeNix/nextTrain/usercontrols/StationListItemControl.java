/*
 * Builds one station row by inflating a layout into itself and then looking up its labels and
 * table. setTrainDetailsValue fills the labels and remembers the station code and name for the
 * getters. The two background methods swap the table's drawable, and the click listener is
 * attached to that table. The constructors must inflate before loadViews runs, because the lookups
 * only find views that have already been inflated.
 */
package com.tormeNix.nextTrain.usercontrols;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tormeNix.nextTrain.R;

public class StationListItemControl extends LinearLayout {
	private TextView mcLblStationName;
	private TextView mcLblStationState;
	private TableLayout mcControlTable1;
	private TextView mcLblStationCode;
    private View.OnClickListener myControlClickListener;
    /**
     * Starts at -1 until setIndex is called.
     */
    private int index=-1;
    /**
     * Set only by setTrainDetailsValue or setTheStationCode; getStationCode and getTheStationCode
     * both return this field.
     */
    private String stationCode;
    private String stationName;
    
    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setTheStationCode(String stationCode){
        this.stationCode = stationCode;
    }

    public String getTheStationCode(){
        return this.stationCode;
    }
    
    public StationListItemControl(Context context) 
    {
        super(context);
        // Inflating with this as root attaches the layout's views as children of the control.
        LayoutInflater.from(context).inflate(R.layout.station_list_item, this);
        loadViews();
    }

    public StationListItemControl(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.station_list_item, this);
        loadViews();
    }
    
    /**
     * setBackground exists only from API 16, so older devices fall back to setBackgroundDrawable;
     * both branches apply the same drawable.
     */
    @SuppressLint("NewApi")
	public void SetNearestStationBackgroundColor()
    {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
    		mcControlTable1.setBackground( getResources().getDrawable(R.drawable.nearest_station_background));
    	}
    	else{
    		mcControlTable1.setBackgroundDrawable(getResources().getDrawable(R.drawable.nearest_station_background));
    	}
    }
    
    @SuppressLint("NewApi")
	public void SetNormalStationBackgroundColor()
    {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
    		mcControlTable1.setBackground(getResources().getDrawable(R.drawable.selector_background));
    	}
    	else{
    		mcControlTable1.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_background));
    	}
    }
    
    private void loadViews()
    {
        mcLblStationName = (TextView) findViewById(R.id.mcLblStationName);
        mcLblStationState = (TextView) findViewById(R.id.mcLblStationState);
        mcControlTable1 = (TableLayout) findViewById(R.id.tableMcLayout01);
    }
    
    public void setTrainDetailsValue(String StationName, String stationCode, String State){
    	
    	// Builds "Name (CODE)" text; for name "Abc" and code "XYZ" this is "Abc (XYZ)", 9
    	// characters long.
    	SpannableString spanStr = new SpannableString(new StringBuilder(String.valueOf(StationName)).append(" (").append(stationCode).append(")").toString());
    	// Colour the " (code)" suffix
    	spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#B0171F")),StationName.length(),StationName.length()+stationCode.length()+3,0);
    	mcLblStationName.setText(spanStr,TextView.BufferType.SPANNABLE);
    	mcLblStationState.setText(State);
    	// On phones a state longer than 13 characters is shrunk to 11sp so it fits; tablets keep
    	// the layout's size.
    	boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		if(!isTablet && State.length() > 13){
    		mcLblStationState.setTextSize(11);
    	}
    	
    	// Stored so callers can read back which station the row shows.
    	this.setTheStationCode(stationCode);
    	this.setStationName(StationName);
    }
    
    public String getStationCode(){
    	// The code has no label of its own (it is shown inside the name's), so it is the stored one.
    	return this.stationCode;
    }
    
    public void setTrainDetailsControlClickListener(View.OnClickListener oc)
    {
        // The listener goes on the inner table, so taps land only within that table's area.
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
}
