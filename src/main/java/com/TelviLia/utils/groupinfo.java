/*
 * Describes one group-member record for database use: the static column names and full_projection
 * cover id, group name, member name, member number and icon, and createFromDb turns the cursor's
 * current row into ContentValues and hands them to createFromContentValue.
 */
package com.TelviLia.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

public class groupinfo implements Parcelable  {
	public static String FIELD_ID = "id";
	public static String GROUPNAME   = "groupname";
	public static String MEMBERNAME  = "membername";
	/**
	 * The column name stored here is "memberbumber", which matches the field name rather than the
	 * constant name.
	 */
	public static String MEMBENUMBER  = "memberbumber";
	public static String USERICON="usericon";
	public static final String[] full_projection = {
		FIELD_ID,
		 GROUPNAME,
		 MEMBERNAME,
		 MEMBENUMBER,
		 USERICON,
      };
	//identification of records
	public int id = -1;
	public String groupname =  "";
	public String membername = "";
	public String memberbumber = "";
	public void writeToParcel(Parcel dest, int flags) {
	//userid
		  dest.writeInt(-1);
	   
	  }
	
	  public int describeContents() {
	   return 0;
	  }
	  
	  public ContentValues getDbContentValues() {
		    ContentValues contentValues = new ContentValues();
		    return contentValues;
	}
	  public void createFromContentValue(ContentValues contentValues) {
		  }
	/**
	  *
	  * @param mCursor Cursor retrieved from database query
	  */
	 public void createFromDb(Cursor mCursor){	    
		  // Copies the row the cursor is currently positioned on, so the caller must move the
		  // cursor onto a row first.
		  ContentValues values = new ContentValues();
		  DatabaseUtils.cursorRowToContentValues(mCursor, values);	    
		  createFromContentValue(values);
	  }

}
