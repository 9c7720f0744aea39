/*
 * Record for a recently online user with id, name, number and time fields plus column constants.
 * The icon_head column has no matching field, and writeToParcel writes nothing, so a parcel
 * carries none of the values.
 */
package com.TelviLia.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class recentlyonline implements Parcelable {
	public static String FIELD_ID = "id";
	public static String USERNAME   = "username";
	public static String USERNUMBER  = "usernumber";
	public static String DATITIME  = "datetime";
	public static String ICON_HEAD  = "icon_head";
	public static final String[] full_projection = {
		FIELD_ID,
		 USERNAME,
		 USERNUMBER,
		 DATITIME,
		 ICON_HEAD,
      };

	//identification of records
	public int id = -1;
	//identification of users
	public String username =  "";
	public String usernumber = "";
	public String datetime = "";
	 
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}

}
