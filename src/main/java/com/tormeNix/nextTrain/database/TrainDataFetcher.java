/*
 * Looks up stations in the bundled read-only database, either by search text or by a box around a
 * location, and returns them as StationDetail lists. The constructor makes sure the database file
 * has been copied from the assets before any query runs. Each query opens the adapter, turns every
 * cursor row into a new StationDetail, then closes the cursor and the adapter. Because of that,
 * calls can follow one another on the same instance. A column that comes back null leaves its
 * setter uncalled.
 */
package com.tormeNix.nextTrain.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormeNix.nextTrain.businessObjects.StationDetail;

import java.io.IOException;
import java.util.ArrayList;

public class TrainDataFetcher {

	StationDetailsDatabaseAdapter railwayDatabaseAdapter = null;
	SQLiteDatabase sqlDB = null;
	
	
	/**
	 * On first use this copies the database file. A failed copy comes out of createDataBase as an
	 * Error, not as the declared IOException.
	 */
	public TrainDataFetcher(Context context) throws IOException{
		railwayDatabaseAdapter = new StationDetailsDatabaseAdapter(context);
		railwayDatabaseAdapter.createDataBase();	
	}
	
	public ArrayList<StationDetail> GetFullStationNameForSearchString(String SearchString){
		ArrayList<StationDetail> StationDetailsArrayList = new ArrayList<StationDetail>();
		String station_code;
		String station_name;
		railwayDatabaseAdapter.openDataBase();
		sqlDB = railwayDatabaseAdapter.getReadableDatabase();
		int stationCodeColumn, stationNameColumn, i;
		String sql = "SELECT station_code, station_name FROM railwaystationlist WHERE station_code LIKE ? OR station_name LIKE ?  ORDER BY station_name";
		// The pattern matches the text anywhere in the code or the name, so "del" becomes "%del%".
		// An empty search string gives "%%", which returns every station sorted by name.
		String pattern = "%" + SearchString + "%";
		Cursor mCur = sqlDB.rawQuery(sql, new String[] { pattern, pattern });
		if (mCur!=null) {
            mCur.moveToNext();
        }
		
		stationCodeColumn = mCur.getColumnIndex("station_code");
		stationNameColumn = mCur.getColumnIndex("station_name");
		
		// Rewinds to the first row, so the loop starts at row 0 whatever the earlier moveToNext
		// did.
		mCur.moveToFirst();
		if (mCur != null && mCur.getCount() > 0) {
			for(i = 0 ; i < mCur.getCount() ; i++){
				station_code = mCur.getString(stationCodeColumn);
				station_name = mCur.getString(stationNameColumn);
				StationDetail sd = new StationDetail();
				if (station_code != null )
					sd.setStationCode(station_code);
				if (station_name != null )
					sd.setStationName(station_name);
				StationDetailsArrayList.add(sd);
				mCur.moveToNext();
			}
		}
		mCur.close();
		// Closes both the database opened by openDataBase and the one returned by
		// getReadableDatabase.
		railwayDatabaseAdapter.close();
		return StationDetailsArrayList;
	}
	
	public ArrayList<StationDetail> GetNearByStations(float currentLatitude, float currentLongitude){
		ArrayList<StationDetail> StationDetailsArrayList = new ArrayList<StationDetail>();
		String station_code;
		String station_name;
		float station_latitude;
		float station_longitude;
		float latRangeLowerBound1, latRangeUpperBound2, longRangeLowerBound1, longRangeUpperBound2, range;
		// Half a degree each way gives a square box, not a circle. At latitude 19.0 the rows kept
		// lie between 18.5 and 19.5, and BETWEEN includes both ends.
		range = (float) 0.5;

		latRangeLowerBound1 = currentLatitude - range;
		latRangeUpperBound2 = currentLatitude + range;
		longRangeLowerBound1 = currentLongitude - range;
		longRangeUpperBound2 = currentLongitude + range;
		
		
		railwayDatabaseAdapter.openDataBase();
		sqlDB = railwayDatabaseAdapter.getReadableDatabase();
		int stationCodeColumn, stationNameColumn, i, latitudeColumn, longitudeColumn;
		String sql = "select * from railwaystationlist where station_latitude between " + latRangeLowerBound1 + " and " + latRangeUpperBound2 + " and station_longitude between " + longRangeLowerBound1 + " and " + longRangeUpperBound2 + " order by station_longitude, station_latitude";
		Cursor mCur = sqlDB.rawQuery(sql, null);
		if (mCur!=null) {
            mCur.moveToNext();
        }
		
		stationCodeColumn = mCur.getColumnIndex("station_code");
		stationNameColumn = mCur.getColumnIndex("station_name");
		latitudeColumn = mCur.getColumnIndex("station_latitude");
		longitudeColumn = mCur.getColumnIndex("station_longitude");
		
		mCur.moveToFirst();
		
		if (mCur != null && mCur.getCount() > 0) {
			for(i = 0 ; i < mCur.getCount() ; i++){
				station_code = mCur.getString(stationCodeColumn);
				station_name = mCur.getString(stationNameColumn);
				station_latitude = mCur.getFloat(latitudeColumn);
				station_longitude = mCur.getFloat(longitudeColumn);
				StationDetail sd = new StationDetail();
				if (station_code != null )
					sd.setStationCode(station_code);
				if (station_name != null )
					sd.setStationName(station_name);
				sd.setLatitude(station_latitude);
				sd.setLongitude(station_longitude);
				
				StationDetailsArrayList.add(sd);
				mCur.moveToNext();
			}
		}
		
		mCur.close();
		railwayDatabaseAdapter.close();
		return StationDetailsArrayList;
	}
	
	
}
