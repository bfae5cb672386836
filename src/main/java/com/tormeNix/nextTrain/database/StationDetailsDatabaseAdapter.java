package com.tormeNix.nextTrain.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the bundled NextTrain.sqlite asset into the app's databases folder and opens it. onCreate
 * and onUpgrade are empty because the schema comes from the copied file.
 */
@SuppressLint("NewApi")
public class StationDetailsDatabaseAdapter extends SQLiteOpenHelper {
 
	
    //The Android's default system path of your application database.
    private static String dbPath = "data/data/com.tormeNix.nextTrain/databases/";
 
    /**
     * dbPath is static, so the most recently constructed adapter sets the path that every instance
     * uses.
     */
    private static String dbName = "NextTrain.sqlite";
 
    private SQLiteDatabase applicationDatabase; 
 
    private final Context applicationContext;
 
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public StationDetailsDatabaseAdapter(Context context) {
        super(context, dbName, null, 3);
        this.applicationContext = context;
        // SDK_INT is widened to a double for this comparison, so API level 4 takes the else branch
        // and levels 5 and up take this one.
        if (Build.VERSION.SDK_INT >= 4.2){
            dbPath = context.getApplicationInfo().dataDir+"/databases/";
    	}
        else{
            dbPath = "/data/data/" + context.getPackageName() + "/databases/";
    	}
    }	
 
      /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    public boolean checkDataBase(){
        File dbFile =  new File(dbPath + dbName);
        boolean mDataBaseExist = dbFile.exists();
        return mDataBaseExist;
    }
    
    public void createDataBase() throws IOException {
        boolean mDataBaseExist = checkDataBase();
        if (!mDataBaseExist) {
            // Opening and then closing the helper creates the databases folder, so the
            // FileOutputStream below has a directory to write into.
            this.getReadableDatabase();
            this.close();
            try {
                //Copy the database from assests
                copyDataBase();
                Log.e("NEXT TRAIN", "createDatabase database created");
            } 
            catch (IOException mIOException) {
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }
 
    public void copyDataBase() throws IOException
    {
        InputStream input = null;
        OutputStream output = null;
        int length;
        byte[] buffer = new byte[1024];
        try
        {
            input = applicationContext.getAssets().open(dbName);
            String outPutFileName = dbPath + dbName;
            output = new FileOutputStream(outPutFileName);
            // read returns -1 at the end of the stream, which ends the loop. The loop also stops
            // on a zero-length read.
            while ((length = input.read(buffer)) > 0)
            {
                output.write(buffer, 0, length);
            }
            output.flush();
            output.close();
            input.close();
        }
        catch (IOException e)
        {
            Log.v("error", e.toString());
            // No partial or empty file may stay as the database: it is removed, so the next
            // createDataBase copies again, and the failure goes on to createDataBase.
            if (output != null) output.close();
            if (input != null) input.close();
            new File(dbPath + dbName).delete();
            throw e;
        }
    }
 
    //Open the database, so we can query it
    public void openDataBase() throws SQLException {
        String mPath = dbPath + dbName;
        applicationDatabase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }
    
    @Override
    public synchronized void close() {
        // Closes the handle from openDataBase as well as any handle the helper opened itself.
        if(applicationDatabase != null) applicationDatabase.close();
        super.close();
    }
 
    @Override
    public void onCreate(SQLiteDatabase db) {
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
 
    public void getit() {
        SQLiteDatabase db = this.getReadableDatabase();
        db.rawQuery("SELECT * FROM test",null).close();
        this.close();
    }
    
    
}
