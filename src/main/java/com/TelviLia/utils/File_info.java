/*
 * Holds one file record as public fields with defaults, together with the table column names and a
 * query projection built from them. writeToParcel flattens a subset of the fields into a Parcel,
 * and createFromDb copies the cursor's current row into ContentValues keyed by column name before
 * handing it to createFromContentValue.
 */
package com.TelviLia.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

public class File_info implements Parcelable {
	/**
	 * These keys are non-final, but full_projection copies their values once, at class
	 * initialization, so reassigning a key later leaves the projection unchanged.
	 */
	public static String FIELD_ID ="id";
	public static String FIELD_FROMWHO ="fromwho"; //from who
	public static String FIELD_FILE_TYPE ="filetype";
	public static String FIELD_FILE_SIZE ="filesize"; //string
	public static String FIELD_FILEPATH ="filepath";
	public static String FIELD_FILEURL ="fileurl";
	public static String FIELD_MSGID ="msgid";
	public static String FIELD_FILELOAD ="fileload";
	
	public static String FIELD_THUMB_FILEURL = "filethumburl";// 省略图 url
	public static String FIELD_THUMB_FILEPATH = "filethumbpath";// 省略图 本地路径
	
	public int id=-1;
	public String msgid="";
	public String filetype=""; // file_type...
	public String filesize="";
	public String filepath=""; // file_localpath...
	public String fromwho=""; // from who
	/**
	 * useraddr and userpicid have no column in full_projection; they travel only through
	 * writeToParcel.
	 */
	public String useraddr="no";
	public String userpicid="0";
	
	/**
	 * Ten columns, in this order for index-based readers; fileurl, fileload and both thumbnail
	 * columns have no matching instance field.
	 */
	public static final String[] full_projection = new String[] {
		FIELD_ID,FIELD_MSGID, FIELD_FILE_TYPE,
		FIELD_FILE_SIZE,FIELD_FILEURL,FIELD_FILEPATH,
		FIELD_FILELOAD,FIELD_FROMWHO,
		FIELD_THUMB_FILEURL,FIELD_THUMB_FILEPATH};
	
	/**
	 * Returning 0 declares that the parcel carries no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel pc, int arg1){
		
		// The reading side must read the same sequence: the id, six strings, then an int. userpicid
		// must hold a decimal integer, or Integer.valueOf throws NumberFormatException.
		pc.writeInt(id);
		pc.writeString(msgid);
		pc.writeString(filetype);
		pc.writeString(filesize);
		pc.writeString(filepath);
		pc.writeString(fromwho);
		pc.writeString(useraddr);
		pc.writeInt(Integer.valueOf(userpicid));
	    
	}

	public ContentValues getDbContentValues(){
		ContentValues values = new ContentValues();
	  	return values;
	  }

	/**
	 * The cursor must already sit on a valid row, because cursorRowToContentValues reads the
	 * current position.
	 */
	public void createFromDb(Cursor cr){
  		ContentValues values = new ContentValues();
  		DatabaseUtils.cursorRowToContentValues(cr,values);
  		createFromContentValue(values);
  	}
  	
  	public void createFromContentValue(ContentValues values){
  	}

}
