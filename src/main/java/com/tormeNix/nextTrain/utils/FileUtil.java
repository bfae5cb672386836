/*
 * Saves a string to, and reads it back from, a file named railradar.dat in the external storage
 * root, with both methods building the same path. Writing replaces the file's whole content, and
 * both use the platform default charset. Each method catches every exception: a failed write
 * leaves nothing further to detect, and a failed read returns an empty string.
 */
package com.tormeNix.nextTrain.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtil {
	
    public static void writeDataToFile(String string){
    	try
        {
            String baseDir = Environment.getExternalStorageDirectory()
                                      .getAbsolutePath();

            File myFile = new File(baseDir + File.separator + "railradar.dat");
            // createNewFile does nothing if the file exists; the FileOutputStream that follows
            // truncates it anyway.
            myFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.write(string);
            myOutWriter.close();
            fOut.close();
        }
        catch(Exception e)
        {
        	e.getMessage();
        }
    }
    
    public static String readDataFromFile(){
    	String data ="";
        try
        {
        	String baseDir = Environment.getExternalStorageDirectory()
                      .getAbsolutePath();

            File myFile = new File(baseDir + File.separator + "railradar.dat");
            FileInputStream fIn = new FileInputStream(myFile);
            BufferedReader myReader = new BufferedReader(new InputStreamReader(
                    fIn));
            String aBuffer = "";
            String aDataRow = "";
            while ((aDataRow = myReader.readLine()) != null) {
                // Every line gets "\n" appended, so "a\r\nb" reads back as "a\nb\n".
                aBuffer += aDataRow + "\n";
            }
            myReader.close();
            return aBuffer;

        }
        catch(Exception e)
        {
        	
        }
        return data;
        
    }

}
