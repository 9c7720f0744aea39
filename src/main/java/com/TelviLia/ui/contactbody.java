/*
 * Holds one contact row (id, name, number, address, picture id, blacklist flag, roster) and moves
 * it between a database cursor, ContentValues and a Parcel. createFromDb copies the cursor's
 * current row into a ContentValues and hands it to createFromContentValue, while
 * getDbContentValues builds the map used to write the row back. The static arrays are column
 * subsets for queries.
 */
package com.TelviLia.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

public class contactbody implements Parcelable{
		/**
		 * Stays -1 until createFromContentValue finds an integer under FIELD_ID.
		 */
		public int id = -1;
		public static String FIELD_ID = "id";
		public static String FIELD_USERNAME = "username";
		public static String FIELD_USERNUMBER = "usernumber";
		public static String FIELD_USERADDR = "useraddr";
		public static String FIELD_USERPICID = "userpicid";
		public static String FIELD_BLACK = "isblacklist";
		public static String  ROSTER ="roster";
		/**
		 * Carries the roster column but not FIELD_BLACK, so rows read with it keep isblacklist at
		 * its default "0".
		 */
		public final static String[] full_projection = new String[] {
			FIELD_ID,
			FIELD_USERNAME,
			FIELD_USERNUMBER,
			FIELD_USERADDR,
			FIELD_USERPICID,
			ROSTER
			};
		public final static String[] full_name_projection = new String[] {
			FIELD_USERNAME,
			FIELD_USERNUMBER,
			FIELD_USERADDR,
			FIELD_USERPICID,
			ROSTER
			};
		public final static String[] full_name_number = new String[] {
			FIELD_USERNAME,
			FIELD_USERNUMBER,
			FIELD_USERADDR,
			ROSTER
			};
			
		public final static String[] full_name_number1 = new String[] {
			FIELD_ID
			};
		/**
		 * The only projection that includes the blacklist column.
		 */
		public final static String[] full_name_number_black = new String[] {
			FIELD_USERNAME,
			FIELD_USERNUMBER,
			FIELD_BLACK,
			FIELD_USERADDR
			};
		
		/* below is for Parcelable */
		public String username= "";
		public String usernumber = "";
		public String useraddr = "";
		/**
		 * Kept as a string but parcelled as an int, so it must hold a decimal integer.
		 */
		public String userpicid = "0";
		public String isblacklist = "0";	
		public String roster = "";	
		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Copies only the keys that are present and non-null: id, username, usernumber, useraddr,
		 * isblacklist and roster; userpicid is not read here, and absent keys leave the field
		 * defaults in place.
		 */
		public void createFromContentValue(ContentValues cv) {
			Integer tmp_i;
			String tmp_s;	
			tmp_i = cv.getAsInteger(FIELD_ID);
			if (tmp_i != null) {
				this.id = tmp_i;
			}		
			tmp_s = cv.getAsString(FIELD_USERNAME);
			if (tmp_s!= null) {
				this.username = tmp_s;
			}
			tmp_s = cv.getAsString(FIELD_USERNUMBER);
			if (tmp_s!= null) {
				this.usernumber = tmp_s;
			}
			tmp_s = cv.getAsString(FIELD_USERADDR);
			if (tmp_s!= null) {
				this.useraddr = tmp_s;
			}			
			tmp_s = cv.getAsString(FIELD_BLACK);
			if (tmp_s!= null) {
				this.isblacklist = tmp_s;
			}	
			tmp_s = cv.getAsString(ROSTER);
			if (tmp_s!= null) {
				this.roster = tmp_s;
			}	
			
		}
		
		public void createFromDb(Cursor c) {
			ContentValues cv = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(c, cv);
			createFromContentValue(cv);
		}
		
		/**
		 * The id is not put, so the map holds only the six data columns.
		 */
		public ContentValues getDbContentValues(){
			ContentValues cv = new ContentValues();
			cv.put(FIELD_USERNAME, this.username);
			cv.put(FIELD_USERNUMBER, this.usernumber);
			cv.put(FIELD_USERADDR, this.useraddr);
			cv.put(FIELD_USERPICID, this.userpicid);
			cv.put(FIELD_BLACK, this.isblacklist);
			cv.put(ROSTER, this.roster);
			return cv;		
		}
		
		public void writeToParcel(Parcel out, int arg1) {
			out.writeInt(-1);
			out.writeString(this.username);
			out.writeString(this.usernumber);
			out.writeString(this.useraddr);
			// A value such as "0" parcels as 0, but a non-numeric string makes Integer.valueOf
			// throw NumberFormatException.
			out.writeInt(Integer.valueOf(this.userpicid));
			out.writeString(this.isblacklist);
			out.writeString(this.roster);
		}
		
		public int SetUsername(String sip_name){
			
			this.username = sip_name;
			return 0;			
		}
		
		public int SetUserNumber(String numbers){
			
			this.usernumber = numbers;
			return 0;			
		}

		public String GetPhoneNumber(){return this.usernumber;}
		
}
