/*
 * Holds one phonebook entry (id, user name, number, country code), with column-name constants and
 * projections for queries. writeToParcel and CREATOR must write and read in the same order: an
 * int, then username, then usernumber. The int written is always -1, so an unparcelled entry has
 * id -1 and an empty country code. getDbContentValues gives only name and number, leaving out id
 * and country code.
 */
package com.TelviLia.utils;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class phonebook implements  Parcelable   {
	public static String FIELD_ID = "id";
	public static String FIELD_USERNAME   = "username";
	public static String FIELD_USERNUMBER  = "usernumber";
	public static String FIELD_COUNTRYCODE  = "conutrycode";
	public static final String[] full_projection = {
		FIELD_ID,
		 FIELD_USERNAME,
		 FIELD_USERNUMBER,
		 FIELD_COUNTRYCODE,
     };
	public static final String[] full_name_projection = {
		 FIELD_USERNAME,
		 FIELD_USERNUMBER,
		 FIELD_COUNTRYCODE,
    };
	/**
	 * Name and number only, for queries that need neither the id nor the country code.
	 */
	public static final String[] full_name_number = {
		 FIELD_USERNAME,
		 FIELD_USERNUMBER,
   };
	public static final String[] full_ID = {
		FIELD_ID,
 };
	//identification of records
	public int id = -1;
	//identification of users
	public String username =  "";
	public String usernumber = "";
	public String conutrycode = "";
	
	
	
	public void writeToParcel(Parcel dest, int flags) {
//	userid
		  dest.writeInt(-1);
	    dest.writeString(username);
	    dest.writeString(usernumber);
	  }
	
	  public int describeContents() {
	   return 0;
	  }

	  public static final Parcelable.Creator<phonebook> CREATOR = new Parcelable.Creator<phonebook>() {
		  public phonebook createFromParcel(Parcel in) {
			  phonebook p = new phonebook();
			  // Reads back the -1 that writeToParcel writes in place of the id.
			  p.id = in.readInt();
			  p.username = in.readString();
			  p.usernumber = in.readString();
			  return p;
		  }

		  public phonebook[] newArray(int size) {
			  return new phonebook[size];
		  }
	  };
	  public ContentValues getDbContentValues() {
		    ContentValues contentValues = new ContentValues();
		    contentValues.put(FIELD_USERNAME, username);
		    contentValues.put(FIELD_USERNUMBER,usernumber);
		    return contentValues;
		  }
}
