/*
 * Names the columns of a country-code table and bundles them into full_projection for queries. It
 * also declares Parcelable, with describeContents returning 0 and a writeToParcel that writes
 * nothing.
 */
package com.TelviLia.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class countrycodedb implements Parcelable {

	public int id = -1;
	public String username = "";
	public String usernumber = "";
	public String datetime = "";

	public static String FIELD_ID = "id";
	public static String countryname = "countryname";
	public static String countrycode = "countrycode";
	public static String countryprefix = "countryprefix";
	public static String countrynamezh = "countrynamezh";
	public static String countrynamezhs = "countrynamezhs";
	public static String countrynamejp = "countrynamejp";
	public static String pinyindex = "pinyindex";

	/**
	 * The eight column names are copied in this order when the class is initialized. Because the
	 * static names are not final, reassigning them later does not change this array.
	 */
	public static final String[] full_projection = new String[] {
			countrycodedb.FIELD_ID, countrycodedb.countryname,
			countrycodedb.countrycode, countrycodedb.countryprefix,
			countrycodedb.countrynamezh,countrycodedb.countrynamezhs,countrycodedb.countrynamejp, countrycodedb.pinyindex 
			};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {

	}
}
