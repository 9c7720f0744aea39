package com.TelviLia.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

/**
 * Row model for one chat message. Each static String names a database column, and the matching
 * lowercase instance field holds that column's value for one row.
 */
public class chathistory implements Parcelable {
	public int id = -1;
	public static String FIELD_ID = BaseColumns._ID;
	//sender name
	public static String SENDERNAME = "sendername";
	//in:incoming,out:outgoing,rec:receipt,in is default value
	public static String INOUT = "inout";
	public static String DATETIME = "datetime";
	public static String  MESSAGETEXT = "messagetext";
	public static String  MESSAGETYPE = "messagetype";
	//sender name in phone book
	public static String SENDNAMEFROMPHONEBOOK = "sendernamefromphonebook";
	//1:this person in my phonebook has update the personal information, 0: no update,defalult 0
	public static String UPDATEINDICATOR = "updateindicator";
	/*self make of the msgid, which include IMEI yyyymmddhhmmss0*/
	public static String MSGID = "msgid";
	/*receiver uri for this message*/
	public static String MSGREC = "msgrec";
	/*when it is "out",this value indicate which the acc and pwd used, defalult "0"*/
	public static String GROUPOWNER = "groupowner";
	/*when "out" for thijs message, check whether or not the thumbnail has been send, no means "no", default "no"*/
	public static String THUMBNAILURL = "thumbnailurl";
	/*cell can display small size jpg*/
	public static String THUMBNAILJPG = "thumbnailjpg";
	/*cell can display which type of data
	 * 0:normal message,1:jpg,2:audio,3:video,4:data,5:geolocation
	 * default is 0*/
	public static String CELLDISPLAYTYPE= "celldisplaytype";
	/*through option get which size*/
	public static String ACTUALFILESIZE = "actualfilesize";
	/*geolocation coordinate for the user*/
	public static String GEOLOCATION = "geolocation";
	/*user icon for display*/
	public static String USERICON = "usericon";
	/*indicate how many unread msg for this account*/
	public static String UNREADMSGACC = "unreadmsgaccout";
	/*indicate msg from group*/
	public static String ISGROUP = "isgroup";
	/*save who send the msg to the group*/
	public static String MSGFROM = "msgfrom";
	/*save msg from which number your friend */
	public static String SENDNUMBER = "sendnumber";
	/*save the number who read */
	public static String MEMBER_READ_NUM = "memberreadnum";
	/*total member for this group */
	public static String MEMBER_NUM = "membernum";
	/**
	 * This column is requested by account_receive_projection but is not listed in full_projection,
	 * so a full-projection query never returns it.
	 */
	public static String GroupReceiptNumber = "receiptnumber";
	/*use for group chat update group member*/
	public static String JOINMGROUPNAME = "joinusername";
	/*use for group chat update group member*/
	public static String JOINMGROUPNUMBER = "joinusernumber";
	/*use for group chat update group member*/
	public static String DELALL = "delall";
	/*Stricker*/
	public static String STRICKERNAME = "Stickername";
	
	/*table full field*/
	public final static String[] full_projection = new String[]{
		FIELD_ID,
		SENDERNAME,
		INOUT,
		DATETIME,
		MESSAGETEXT,
		MESSAGETYPE,
		SENDNAMEFROMPHONEBOOK,
		UPDATEINDICATOR,
		MSGID,
		MSGREC,
		GROUPOWNER,
		THUMBNAILURL,
		THUMBNAILJPG,
		CELLDISPLAYTYPE,
		ACTUALFILESIZE,
		GEOLOCATION,
		USERICON,
		UNREADMSGACC,
		ISGROUP,
		MSGFROM,
		SENDNUMBER,
		MEMBER_READ_NUM,
		MEMBER_NUM,
		JOINMGROUPNAME,
		JOINMGROUPNUMBER,
		DELALL,
		STRICKERNAME
	};
	
	/**
	 * These projections are subsets of full_projection, used where a query needs only a few
	 * columns, for example the id plus the thumbnail image.
	 */
	public final static String[] thumb_projection = new String[]{
		FIELD_ID,THUMBNAILJPG
	};
	
	public final static String[] ID_projection = new String[]{
		FIELD_ID,SENDERNAME
	};
	public final static String[] wh_projection = new String[]{
		FIELD_ID,SENDERNAME,INOUT,DATETIME,MESSAGETEXT, USERICON
	};
	public final static String[] account_unread_projection = new String[]{
		FIELD_ID,SENDERNAME,INOUT,DATETIME,MESSAGETEXT, USERICON
	};
	public final static String[] account_receive_projection = new String[]{
		MEMBER_READ_NUM,MEMBER_NUM,GroupReceiptNumber
	};
	/* below is for Parcelable */
	public String sendername = "";
	public String inout = "";
	public String datetime = "";
	public String  messagetext = "0";
	public String  messagetype = "";
	public String  sendernamefromphonebook = "";
	public String  updateindicator = "";
	public String msgid = "0";
	public String msgrec = "";
	public String groupowner = "";
	public String  thumbnailurl = "no";
	public String thumbnailjpg = "";
	public String celldisplaytype = "";
	public String actualfilesize = "no";
	public String geolocation = "0";
	public String usericon = "0";
	public String unreadmsgaccout = "0";
	public String isgroup = "0";
	public String msgfrom = "0";
	public String sendnumber = "0";
	public int memberreadnum = 0;
	public int membernum = 0;
	public String joinusername = "";
	public String joinusernumber = "";
	public String delall = "";
	public String Stickername = "";
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only the id is copied here. Every other field keeps its default whatever the ContentValues
	 * holds. A missing or null id leaves id at -1.
	 */
	public void createFromContentValue(ContentValues cv) {
		Integer tmp_i;
		tmp_i = cv.getAsInteger(FIELD_ID);
		if (tmp_i != null) {
			this.id = tmp_i;
		}		
		
	}
	
	/**
	 * Reads the row the cursor currently points at. The caller must position the cursor on a valid
	 * row first.
	 */
	public void createFromDb(Cursor c) {
		ContentValues cv = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(c, cv);
		createFromContentValue(cv);
	}
	
	/**
	 * Always returns null, so callers must not pass the result to an insert or update without
	 * checking it.
	 */
	public ContentValues getDbContentValues(){
		ContentValues cv = null;
		return cv;		
	}

	/**
	 * Writes a leading -1, then the string fields from sendername through usericon in declaration
	 * order. Any reader must consume the values in exactly this order. The fields after usericon,
	 * including the two int member counts, are not written.
	 */
	public void writeToParcel(Parcel out, int arg1) {
		out.writeInt(-1);
		out.writeString(this.sendername);
		out.writeString(this.inout);
		out.writeString(this.datetime);
		out.writeString(this.messagetext);
		out.writeString(this.messagetype);
		out.writeString(this.sendernamefromphonebook);
		out.writeString(this.updateindicator);
		out.writeString(this.msgid);
		out.writeString(this.msgrec);
		out.writeString(this.groupowner);
    	out.writeString(this.thumbnailurl);
		out.writeString(this.thumbnailjpg);
		out.writeString(this.celldisplaytype);
    	out.writeString(this.actualfilesize);
    	out.writeString(this.geolocation);
    	out.writeString(this.usericon);
	}
	
}
