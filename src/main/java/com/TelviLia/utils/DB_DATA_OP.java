/*
 * Looks up entries in the device contacts provider by display name or phone number, and returns
 * contact photos, display names, ContactsInfo records or small maps. It also keeps a static
 * number-to-name map and builds ContentValues rows for the chat history, group info,
 * recently-online and file info tables. Every provider lookup first passes the same gate: the
 * preference isPrivacy must be "1", the SDK must be 23 or newer, and the permissions in
 * startup.PERMISSIONS_CONTACT must be granted; otherwise it returns null or false. contactmap is
 * filled by PushAllContactname, GetContactListFromDB or GetContactListFromBasicDB and read by
 * GetContactName, so names resolve only after one of those fillers has run. The static
 * synchronized methods and the synchronized block all take the one DB_DATA_OP class lock, so those
 * lookups run one at a time.
 */
package com.TelviLia.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.TelviLia.Permissions.PermissionsChecker;
import com.TelviLia.R;
import com.TelviLia.db.DBAdapter;
import com.TelviLia.ui.GetPhoneBook;
import com.TelviLia.ui.SipHome;
import com.TelviLia.ui.chathistory;
import com.TelviLia.ui.contactbody;
import com.TelviLia.ui.startup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class DB_DATA_OP {
	/**
	 * Column positions into PHONES_PROJECTION: display name at 0, number at 1, photo id at 2,
	 * contact id at 3. They must stay in step with the array order, or every cursor read gets the
	 * wrong column.
	 */
	public static final int PHONES_CONTACT_ID_INDEX = 3;
	public static final int PHONES_DISPLAY_NAME_INDEX = 0;
	public static final int PHONES_NUMBER_INDEX = 1;
	public static final int PHONES_PHOTO_ID_INDEX = 2;
	public static final String THIS_FILE = "DB_DATA_OP";
	public static int have_chat_session = 0;
	/**
	 * Shared map from a phone number to a display name. All three fillers store String values,
	 * which lets GetContactName cast the result. Each refill clears the map first, so only the
	 * latest source is present.
	 */
	public static HashMap<String, Object> contactmap = new HashMap<>();

	/**
	 * The projection used by every query in this class; the *_INDEX constants above address its
	 * four columns by position.
	 */
	public static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };

	/**
	 * Null-safe close that logs and swallows IOException, so callers can pass a stream that may
	 * never have been opened.
	 */
	private static void closeStream(InputStream in) {
		if (in == null)
			return;
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the photo of the contact with id usercontactid, but only when photoid is positive.
	 * Returns null when the gate fails, when the photo id is zero or negative, or when the query
	 * yields no cursor.
	 */
	public  static synchronized Bitmap GetIconUser (Context context, Long photoid,	Long usercontactid) {
		
		// Privacy gate: contact data is read only when the stored isPrivacy value equals "1",
		// ignoring case; the default "0" makes the method return null.
		PreferencesProviderWrapper mPreferenceProvider = new PreferencesProviderWrapper(
				context);
		String isPorivacy = mPreferenceProvider.getPreferenceStringValue(
				"isPrivacy", "0");
		
		if(isPorivacy.equalsIgnoreCase("1")){
			
		}else{
			return null;
		}		
		
		// Contact access also needs SDK 23 or newer with the contact permissions granted; on older
		// SDKs the method always returns null.
		if (Build.VERSION.SDK_INT >= 23) {

			if (PermissionsChecker.lacksPermissions(context,
					startup.PERMISSIONS_CONTACT)) {
				return null;
			}
			
		} else {
			return null;
		}
		
		Log.d(THIS_FILE, "GetIconUser  photoid:" + photoid + " usercontactid" + usercontactid);
		Bitmap contactPhoto = null;
		
		if (photoid >  0) {
			ContentResolver resolver = context.getContentResolver();
	
			// 获取手机联系人
			Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
					PHONES_PROJECTION, null, null, null);
	
			// The cursor is only checked for non-null and then closed; the photo comes from the
			// contact URI built from usercontactid, not from any cursor row.
			if (phoneCursor != null) {
				
				// photoid 大于0 表示联系人有头像
				if (photoid > 0) {
					Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
							usercontactid);
					InputStream photoInput = Contacts.openContactPhotoInputStream(resolver, uri);
					// decodeStream yields null when the contact has no photo stream or the data is
					// not decodable, and that null is what gets returned.
					contactPhoto = BitmapFactory.decodeStream(photoInput);
					closeStream(photoInput);
				}
	
				if (phoneCursor != null) {
					phoneCursor.close();
				}
			}
		}
		return contactPhoto;
			
	}

	// 得到手机通讯录联系人信息
	public static synchronized Bitmap getPhoneContactsIconByname(Context context, String username) {
		PreferencesProviderWrapper mPreferenceProvider = new PreferencesProviderWrapper(
				context);
		String isPorivacy = mPreferenceProvider.getPreferenceStringValue(
				"isPrivacy", "0");
		
		if(isPorivacy.equalsIgnoreCase("1")){
			
		}else{
			return null;
		}		
		
		if (Build.VERSION.SDK_INT >= 23) {

			if (PermissionsChecker.lacksPermissions(context,
					startup.PERMISSIONS_CONTACT)) {
				return null;
			}
			
		} else {
			return null;
		}
		
		
		Bitmap contactPhoto = null;
		// The name is spliced into a single-quoted selection string, so any name containing an
		// apostrophe is turned away with null before the query is built.
		if (username == null || username.length() == 0 || username.indexOf("\\'") >= 0 || username.indexOf("'") >= 0 || username.indexOf("'") >= 0) {
			return null;
		}
	
		ContentResolver resolver = context.getContentResolver();

		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, "display_name='" + username + "'", null, null);

		if (phoneCursor != null) {

			// The loop is driven by getCount with moveToNext, so an empty result (moveToFirst
			// fails, count 0) skips it and falls through to the close and the null return.
			phoneCursor.moveToFirst();
			
			int	usercount = 0;
			while (usercount < phoneCursor.getCount())	 {
				
				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				
				// 得到联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

				// 得到联系人头像ID
				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
				
				// photoid 大于0 表示联系人有头像
				if (photoid > 0) {
					Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
							contactid);
					
					InputStream photoInput = Contacts.openContactPhotoInputStream(resolver, uri);
					contactPhoto = BitmapFactory.decodeStream(photoInput);
					closeStream(photoInput);
					// The cursor is closed before the early return; the later close at the end of
					// the loop only runs when no row had a photo.
					phoneCursor.close();

					return contactPhoto;
				}
				
				usercount++;
				phoneCursor.moveToNext();
			}
			phoneCursor.close();
		}
		return null;
	}

	
	

	
	// 得到手机通讯录联系人信息
	public static synchronized Bitmap getPhoneContactsBynumber(Context context,
			String number) {
		
		PreferencesProviderWrapper mPreferenceProvider = new PreferencesProviderWrapper(
				context);
		String isPorivacy = mPreferenceProvider.getPreferenceStringValue(
				"isPrivacy", "0");
		
		if(isPorivacy.equalsIgnoreCase("1")){
			
		}else{
			return null;
		}		
		
		if (Build.VERSION.SDK_INT >= 23) {

			if (PermissionsChecker.lacksPermissions(context,
					startup.PERMISSIONS_CONTACT)) {
				return null;
			}
			
		} else {
			return null;
		}
		
		
		Bitmap contactPhoto = null;
		ContentResolver resolver = context.getContentResolver();

		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, "REPLACE(data1,' ','')=?", new String[] { String.valueOf(number) }, null);

		if (phoneCursor != null) {

			phoneCursor.moveToFirst();
			
			int	usercount = 0;
			while (usercount < phoneCursor.getCount())	 {
				
				// 得到联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

				// 得到联系人头像ID
				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);

				// photoid 大于0 表示联系人有头像
				if (photoid > 0) {
					Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
							contactid);
					
					InputStream photoInput = Contacts.openContactPhotoInputStream(resolver, uri);
					contactPhoto = BitmapFactory.decodeStream(photoInput);
					closeStream(photoInput);
					phoneCursor.close();

					return contactPhoto;
				}
				
				usercount++;
				phoneCursor.moveToNext();
				
				
			}
			phoneCursor.close();
		}
		return null;
	}

	
	
	
	
	/**
	 * Builds one ContactsInfo for each row whose display name equals username and whose number is
	 * not empty. It returns an empty list when rows exist but none has a number, and null when the
	 * gate fails, username is null or no cursor comes back.
	 */
	public static ArrayList<ContactsInfo> getPhoneContactListByname(Context context, String username )
	{
		
		// Takes the same class lock as the static synchronized methods in this class, so this
		// lookup is serialised with them.
		synchronized (DB_DATA_OP.class) {
		
			
			PreferencesProviderWrapper mPreferenceProvider = new PreferencesProviderWrapper(
					context);
			String isPorivacy = mPreferenceProvider.getPreferenceStringValue(
					"isPrivacy", "0");
			
			if(isPorivacy.equalsIgnoreCase("1")){
				
			}else{
				return null;
			}		
			
			if (Build.VERSION.SDK_INT >= 23) {

				if (PermissionsChecker.lacksPermissions(context,
						startup.PERMISSIONS_CONTACT)) {
					return null;
				}
				
			} else {
				return null;
			}
			
		Log.d(THIS_FILE, "getPhoneContactsByname  username:" + username);
		Bitmap contactPhoto = null;
		InputStream input = null;
		
		ArrayList<ContactsInfo> list = new ArrayList<ContactsInfo>();
		
		PreferencesProviderWrapper preferencesProviderWrapper = new PreferencesProviderWrapper(context);
		boolean usecountrycode = true;
		// Country code preference, trimmed. "none" is the default and disables the short-number
		// prefix below.
		String countrycode = preferencesProviderWrapper.getPreferenceStringValue("countrycode", "none");
		countrycode = countrycode.trim();
		
		
		
		if (username != null) {
			
			list.clear();
			
		} else {
			return null;
		}
		
		ContentResolver resolver = context.getContentResolver();

		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, "display_name=?", new String[] { username }, null);

		if (phoneCursor != null) {
			
			Log.d(THIS_FILE, "getPhoneContactsByname  phoneCursor:" + phoneCursor);
			 
			// moveToNext from the initial position before the first row visits every row, starting
			// with the first.
			while (phoneCursor.moveToNext()) {
			
				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
	
				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;
	
				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);
	
				// 得到联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
	
				// 得到联系人头像ID
				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
	
				// photoid 大于0 表示联系人有头像 如果没有给此人设置头像则给他一个默认的
				if (photoid > 0) {
					Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
							contactid);
	
					// This stream is handed to the ContactsInfo built below together with the
					// decoded bitmap and is not closed here; the next row with a photo assigns a
					// fresh stream to the same variable.
					input = Contacts.openContactPhotoInputStream(resolver, uri);
	
					contactPhoto = BitmapFactory.decodeStream(input);
				} else {
					// Contacts without a photo get the bundled ic_button_contacts drawable and a
					// null stream.
					contactPhoto = BitmapFactory.decodeResource(
							context.getResources(),
							R.drawable.ic_button_contacts);
					input = null;
				}
	
				// Normalisation removes "-", spaces, "+", apostrophes and brackets. For example,
				// "+852 (9123)-4567" becomes "85291234567".
				phoneNumber = phoneNumber.replaceAll("-", "");
				phoneNumber = phoneNumber.replaceAll(" ", "");
	
				int startpos = phoneNumber.indexOf("+");
				String tempnum = "";
				String tempnum2 = "";
				tempnum = phoneNumber.replaceAll("\\+", "");
				tempnum2 = tempnum.replaceAll("\'", "");
				tempnum = tempnum2.replaceAll("\\(", "");
				tempnum2 = tempnum.replaceAll("\\)", "");
				
				phoneNumber = tempnum2;
				
				// Numbers of 8 digits or fewer are taken as local and get the configured code
				// prepended, but only for 852 or 886. For example, "9123 4567" becomes "91234567"
				// and then, with code 852, "85291234567". Other codes leave the number unchanged.
				if (phoneNumber.length() <=8 && usecountrycode == true && !countrycode.equals("none")) {
					
					if (countrycode.equals("852") ) {
						phoneNumber = countrycode + phoneNumber;
					}

					if (countrycode.equals("886")) {
						phoneNumber = countrycode + phoneNumber;
					}
				}

				
				Log.d(THIS_FILE, "getPhoneContactsByname  phoneNumber:" + phoneNumber);
				Log.d(THIS_FILE, "getPhoneContactsByname  photoid:" + photoid);
				Log.d(THIS_FILE, "getPhoneContactsByname  contactid:" + contactid);
				Log.d(THIS_FILE, "getPhoneContactsByname  contactName:" + contactName);
				
				// The record carries the username that was searched for, not contactName read from
				// the row; for this exact-match query the two are equal.
				list.add(new ContactsInfo(username, phoneNumber, contactid, contactPhoto, input));
			}
			if (phoneCursor != null) {
				phoneCursor.close();
			}
			return list;
		}
		return null;
	}
	}
	
	
	
	
	// 得到手机通讯录联系人信息
	public static synchronized ContactsInfo getPhoneContactsByname(Context context,
			String username) {
		
		Log.d(THIS_FILE, "getPhoneContactsByname  username:" + username);
		
		PreferencesProviderWrapper mPreferenceProvider = new PreferencesProviderWrapper(
				context);
		String isPorivacy = mPreferenceProvider.getPreferenceStringValue(
				"isPrivacy", "0");
		
		if(isPorivacy.equalsIgnoreCase("1")){
			
		}else{
			return null;
		}		
		
		if (Build.VERSION.SDK_INT >= 23) {

			if (PermissionsChecker.lacksPermissions(context,
					startup.PERMISSIONS_CONTACT)) {
				return null;
			}
			
		} else {
			return null;
		}
		
		Bitmap contactPhoto = null;
		InputStream input = null;
		
		PreferencesProviderWrapper preferencesProviderWrapper = new PreferencesProviderWrapper(context);
		boolean usecountrycode = true;
		String countrycode = preferencesProviderWrapper.getPreferenceStringValue("countrycode", "none");
		countrycode = countrycode.trim();
		

		
		if (username == null) {
			return null;
		}
		
		ContentResolver resolver = context.getContentResolver();

		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, "display_name=?", new String[] { username }, null);

		if (phoneCursor != null) {
			Log.d(THIS_FILE, "getPhoneContactsByname  phoneCursor:" + phoneCursor);
			 ContactsInfo cinfo = null;
			while (phoneCursor.moveToNext()) {
			
				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
	
				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;
	
				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);
	
				// 得到联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
	
				// 得到联系人头像ID
				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
	
				// photoid 大于0 表示联系人有头像 如果没有给此人设置头像则给他一个默认的
				if (photoid > 0) {
					Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
							contactid);
	
					// The previous row's stream is closed before a new one is opened, so only the
					// stream for the row that ends up in cinfo stays open and passes to the
					// caller.
					closeStream(input);
					input = Contacts.openContactPhotoInputStream(resolver, uri);
	
					contactPhoto = BitmapFactory.decodeStream(input);
				} else {
					closeStream(input);
					contactPhoto = BitmapFactory.decodeResource(
							context.getResources(),
							R.drawable.ic_button_contacts);
					input = null;
				}
	
				phoneNumber = phoneNumber.replaceAll("-", "");
				phoneNumber = phoneNumber.replaceAll(" ", "");
	
				int startpos = phoneNumber.indexOf("+");
				String tempnum = "";
				String tempnum2 = "";
				tempnum = phoneNumber.replaceAll("\\+", "");
				tempnum2 = tempnum.replaceAll("\'", "");
				tempnum = tempnum2.replaceAll("\\(", "");
				tempnum2 = tempnum.replaceAll("\\)", "");
				
				phoneNumber = tempnum2;
				
				if (phoneNumber.length() <=8 && usecountrycode == true && !countrycode.equals("none")) {
					
					if (countrycode.equals("852") ) {
						phoneNumber = countrycode + phoneNumber;
					}

					if (countrycode.equals("886")) {
						phoneNumber = countrycode + phoneNumber;
					}
				}

				
				Log.d(THIS_FILE, "getPhoneContactsByname  phoneNumber:" + phoneNumber);
				Log.d(THIS_FILE, "getPhoneContactsByname  photoid:" + photoid);
				Log.d(THIS_FILE, "getPhoneContactsByname  contactid:" + contactid);
				Log.d(THIS_FILE, "getPhoneContactsByname  contactName:" + contactName);
				
				 // Each qualifying row overwrites cinfo, so with several numbers under one name
				 // the last row in cursor order wins.
				 cinfo = new ContactsInfo(username,
						phoneNumber, contactid, contactPhoto, input);
				
			}
			if (phoneCursor != null) {
				phoneCursor.close();
			}
			return cinfo;
		}
		return null;
	}

	
	
	/**
	 * Maps the non-null fields of body to chathistory columns. RemoteParty must be non-null or the
	 * result is null. A null body yields an empty ContentValues rather than null, so callers can
	 * tell a missing party from a missing body.
	 */
	public static ContentValues ChatValuesForChatSessiomHistory ( Context context,
			String Message, String RemoteParty, String InOut, Bitmap attachment,
			String Reference, Xmpp_MsgBody body,
			String Action) {
		ContentValues values = new ContentValues();
		
		Log.d(THIS_FILE, "ChatValuesForChatSessiomHistory  :Action:" + Action + " remot user:" + RemoteParty + " inout:"	+ InOut + " MSG:" + Message );
		
		if (RemoteParty == null) {
			Log.d(THIS_FILE, "ChatValuesForChatSessiomHistory fail  : to:" + RemoteParty + " inout:"	+ InOut + " MSG:" + Message );
			return null;
		}
		
		
			values.clear();
			
			if (body != null)
			{
				if (body.Getstickername() != null)
					values.put(chathistory.STRICKERNAME, body.Getstickername());
				
				if (body.getSendername() != null)
					values.put(chathistory.SENDERNAME, body.getSendername());

				// A read count of 0 is stored, but a member count is stored only when it is
				// positive, so a zero member count leaves that column absent.
				if (body.GetMemberreadnum() >= 0)
					values.put(chathistory.MEMBER_READ_NUM, body.GetMemberreadnum());
				if (body.Getmembernum() > 0)
					values.put(chathistory.MEMBER_NUM, body.Getmembernum());
				if (body.getSendnumber() != null)
					values.put(chathistory.SENDNUMBER, body.getSendnumber());
				if (body.getSendername() != null)
					values.put(chathistory.SENDERNAME, body.getSendername());
				if (body.getInout() != null)
					values.put(chathistory.INOUT, body.getInout());
				if (body.getDatetime() != null)
					values.put(chathistory.DATETIME, body.getDatetime());
				if (body.getMessagetext() != null)
					values.put(chathistory.MESSAGETEXT, body.getMessagetext());
				if (body.getMessagetype() != null)
					values.put(chathistory.MESSAGETYPE, body.getMessagetype());
				if (body.getSendernamefromphonebook() != null)
					values.put(chathistory.SENDNAMEFROMPHONEBOOK, body.getSendernamefromphonebook());
				if (body.getUpdateindicator() != null)
					values.put(chathistory.UPDATEINDICATOR, body.getUpdateindicator());
				if (body.getMsgid() != null)
					values.put(chathistory.MSGID, body.getMsgid());
				if (body.getMsgrec() != null)
					values.put(chathistory.MSGREC, body.getMsgrec());
				
				if (body.getGroupowner() != null)
					values.put(chathistory.GROUPOWNER, body.getGroupowner());
				if (body.getGroupowner() != null)
					values.put(chathistory.GROUPOWNER, body.getGroupowner());

				if (body.getGeolocation() != null)
					values.put(chathistory.GEOLOCATION, body.getGeolocation());

				if (body.getThumbnailurl() != null)
					values.put(chathistory.THUMBNAILURL, body.getThumbnailurl());

				// The thumbnail bitmap is stored as PNG bytes; the quality value 100 has no effect
				// for lossless PNG. If compress returns false, the column is simply left out.
				if (body.getThumbnailjpg() != null) {
					Log.e(THIS_FILE, "ChatValuesForChatSessiomHistory  getThumbnailjpg:Action:" + Action + " remot user:" + RemoteParty + " inout:"	+ InOut + " MSG:" + Message );
					Bitmap b = body.getThumbnailjpg();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					if (b.compress(Bitmap.CompressFormat.PNG, 100, baos)) {
						values.put(chathistory.THUMBNAILJPG, baos.toByteArray());
					}

					try {
						baos.close();
						baos = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if (body.getCelldisplaytype() != null)
					values.put(chathistory.CELLDISPLAYTYPE, body.getCelldisplaytype());

				if (body.getActualfilesize() != null)
					values.put(chathistory.ACTUALFILESIZE, body.getActualfilesize());
				
				// The user icon is encoded the same way as the thumbnail and stored in the
				// USERICON column as a byte array.
				if (body.getUsericon() != null) {
					Bitmap b = body.getUsericon();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					if (b.compress(Bitmap.CompressFormat.PNG, 100, baos)) {
						values.put(chathistory.USERICON, baos.toByteArray());
					}

					try {
						baos.close();
						baos = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if (body.getUnreadmsgacc() != null) {
					Log.i(THIS_FILE, "unreadmsgacc : "+body.getUnreadmsgacc());
					values.put(chathistory.UNREADMSGACC, body.getUnreadmsgacc());
				}
				if (body.getIsgroup() != null) {
					Log.i(THIS_FILE, "getIsgroup : "+body.getIsgroup());
					values.put(chathistory.ISGROUP, body.getIsgroup());
				}
				if (body.getMsgfrom() != null) {
					Log.i(THIS_FILE, "getMsgfrom : "+body.getMsgfrom());
					values.put(chathistory.MSGFROM, body.getMsgfrom());
					
				}
				
			}
		Log.d(THIS_FILE, "ChatValuesForChatSessiomHistory go out :Action:" + Action + " remot user:" + RemoteParty + " inout:"	+ InOut + " MSG:" + Message );
		return values;		
			
	}

		
	
	
/**
 * Row for the groupinfo table: groupname is required, and a null groupname returns null. Member
 * name and number are added only when present.
 */
public static ContentValues ValuesForGroupInfo ( String groupname,
		String membername, String membernumber) {
	ContentValues values = new ContentValues();
	
	Log.d(THIS_FILE, "ValuesForFileInfo  :groupname:" + groupname + " membername:"	+ membername + " membernumber:" + membernumber );

	if (groupname != null) {
		
	} else {
		return null;
	}
			
	values.clear();
	
	values.put(groupinfo.GROUPNAME, groupname);
	
	if (membername != null) {
		values.put(groupinfo.MEMBERNAME, membername);
		
	}
	if (membernumber != null) {
		values.put(groupinfo.MEMBENUMBER, membernumber);
	}
	return values;		
		
}

/**
 * Row for the recentlyonline table; all three fields are required, and a null in any of them
 * returns null instead of a partial row.
 */
public static ContentValues ValuesForRecentlyOnline (String username, String usernumber, String datetime ) {
		
	Log.d(THIS_FILE, "ValuesForRecentlyOnline  :username:" + username + " usernumber:"	+ usernumber + " datetime:" + datetime );
	
	if (username == null ||	usernumber == null || datetime == null ) {
		
		return null;
	}
			
	ContentValues values = new ContentValues();
	values.clear();
	
	values.put(recentlyonline.USERNAME, username);
	values.put(recentlyonline.USERNUMBER, usernumber);
	values.put(recentlyonline.DATITIME, datetime);
	
	return values;		
	

}

/**
 * Row for the File_info table. msgid, file_url and fromwho are mandatory and always written; the
 * other fields are written only when non-null, so an update built from this leaves absent columns
 * untouched.
 */
public static ContentValues ValuesForFileInfo (Context context, String msgid, String file_type, String file_size, String file_url, String file_path,
		String file_load, String fromwho, String thumb_file_url, String thumb_file_path) {
	ContentValues values = new ContentValues();
	
	Log.d(THIS_FILE, "ValuesForFileInfo  :fromwho:" + fromwho + " remot fileurl:"	+ file_url + " msgid:" + msgid );
	Log.d(THIS_FILE, "ValuesForFileInfo  :fromwho:" + fromwho + " remot filesize:"	+ file_size + " filepath:" + file_path );
	
	if (fromwho == null ||	file_url == null || msgid == null ) {
		Log.d(THIS_FILE, "ValuesForFileInfo fail  : fromwho:" + fromwho + " fileurl:"	+ file_url + " msgid:" + msgid );
		return null;
	}
			
	
	values.clear();
	
	values.put(File_info.FIELD_MSGID, msgid);
	
	if (file_type != null) {
		values.put(File_info.FIELD_FILE_TYPE, file_type);
		
	}
	
	if (file_size != null) {
		values.put(File_info.FIELD_FILE_SIZE, file_size);
	}

	values.put(File_info.FIELD_FILEURL, file_url);
	
	if (file_path != null) {
		values.put(File_info.FIELD_FILEPATH, file_path);
	}
	
	if (file_load != null) {
		values.put(File_info.FIELD_FILELOAD, file_load);
		
	}
	
	
	values.put(File_info.FIELD_FROMWHO, fromwho);
	
	
	if (thumb_file_url != null) {
		values.put(File_info.FIELD_THUMB_FILEURL, thumb_file_url);
	}
	if (thumb_file_path != null) {
		values.put(File_info.FIELD_THUMB_FILEPATH, thumb_file_path);
	}
			
	return values;		
		
}
	


	
	// 得到手机通讯录联系人信息
	public static String getPhoneNameByNumberDelCountrycode(
			Context context, String usernumber) {
		
		Log.d(THIS_FILE, "getPhoneNameByNumberDelCountrycode  usernumber:" + usernumber);
		
		PreferencesProviderWrapper mPreferenceProvider = new PreferencesProviderWrapper(
				context);
		String isPorivacy = mPreferenceProvider.getPreferenceStringValue(
				"isPrivacy", "0");
		
		if(isPorivacy.equalsIgnoreCase("1")){
			
		}else{
			return null;
		}		
		
		if (Build.VERSION.SDK_INT >= 23) {

			if (PermissionsChecker.lacksPermissions(context,
					startup.PERMISSIONS_CONTACT)) {
				return null;
			}
			
		} else {
			return null;
		}
		
		
		if (usernumber == null || usernumber.length() <= 0) {
			return null;
		}
		
		String contactname = null;
	
		PreferencesProviderWrapper preferencesProviderWrapper = new PreferencesProviderWrapper(context);
		String countrycode = preferencesProviderWrapper.getPreferenceStringValue("countrycode", "none");
		
		if (countrycode != null) {
			countrycode = countrycode.trim();
			
			//此处countrycode 需要优化 最好能够以国家直接查到countrycode
			int pos = usernumber.indexOf(countrycode);
			if (pos == 0)
				usernumber = usernumber.substring(countrycode.length(), usernumber.length());
		}
		
		Log.d(THIS_FILE, "getPhoneNameByNumberDelCountrycode  countrycode:" + countrycode +" number:" + usernumber);
		ContentResolver resolver = context.getContentResolver();

		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, "data1=?", new String[] { usernumber }, null);

		if (phoneCursor != null) {

			// Only the first matching row is read; with duplicate numbers, provider order decides
			// which name is returned.
			if (phoneCursor.moveToFirst()) {
				
				// 得到联系人名称
				contactname = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
				Log.d(THIS_FILE, "getPhoneNameByNumberDelCountrycode  contactName:" + contactname);
				Log.d(THIS_FILE, "getPhoneNameByNumberDelCountrycode  number:" + usernumber);
			}
			
			phoneCursor.close();
		}
		return contactname;
	}
	
	
	
	// 得到手机通讯录联系人信息
		public static String getPhoneNameByNumber222(Context context, String usernumber) {
			
			String contactname = GetPhoneBook.GetuernameBynumber(usernumber);
			Log.d(THIS_FILE, "getPhoneNameByNumber222  usernumber:" + usernumber + " remoteContact:" + contactname);
			
			if (contactname == null || contactname.length() <= 0) {
			
			// The privacy and permission gate applies only to the fallback, so a name found by
			// GetPhoneBook is returned even when contact access is off.
			PreferencesProviderWrapper mPreferenceProvider = new PreferencesProviderWrapper(
					context);
			String isPorivacy = mPreferenceProvider.getPreferenceStringValue(
					"isPrivacy", "0");
			
			if(isPorivacy.equalsIgnoreCase("1")){
				
			}else{
				Log.d(THIS_FILE, "getPhoneNameByNumber222 1  usernumber:" + usernumber + " isPrivacy:" + isPorivacy);
				return null;
			}		
			
			if (Build.VERSION.SDK_INT >= 23) {

				if (PermissionsChecker.lacksPermissions(context,
						startup.PERMISSIONS_CONTACT)) {
					Log.d(THIS_FILE, "getPhoneNameByNumber222 2  usernumber:" + usernumber + " isPrivacy:" + isPorivacy);
					return null;
				}
				
			} else {
				Log.d(THIS_FILE, "getPhoneNameByNumber222 3  usernumber:" + usernumber + " isPrivacy:" + isPorivacy);
				return null;
			}
			
			
			if (usernumber == null || usernumber.length() <= 0) {
				Log.d(THIS_FILE, "getPhoneNameByNumber222 4  usernumber:" + usernumber + " isPrivacy:" + isPorivacy);
				return null;
			}
			
			String countrycode = null;
			// Resets the empty string GetPhoneBook may have returned, so a provider miss yields
			// null rather than "".
			contactname = null;
		
			PreferencesProviderWrapper preferencesProviderWrapper = new PreferencesProviderWrapper(context);
			// Unlike the other lookups, the default here is "" rather than "none", so the third
			// candidate below is the bare number when no code is stored.
			countrycode = preferencesProviderWrapper.getPreferenceStringValue("countrycode", "");
			
			String usernumber2 = usernumber;
			
			// replaceFirst treats SipHome.countrycode_g as a regular expression. The removal
			// happens only when the number starts with it: with "852", "85291234567" gives
			// usernumber2 "91234567".
			if (usernumber.indexOf(SipHome.countrycode_g) == 0) {
				usernumber2 = usernumber.replaceFirst(SipHome.countrycode_g, "");
			}
			
			Log.d(THIS_FILE, "getPhoneNameByNumber222 usernumber2 :" + usernumber2);
			Log.d(THIS_FILE, "getPhoneNameByNumber222 countrycode :" + countrycode);
			ContentResolver resolver = context.getContentResolver();

			// 获取手机联系人
			Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
					PHONES_PROJECTION, "REPLACE(data1,' ','')=? OR REPLACE(data1,' ','')=? OR REPLACE(data1,' ','')=? ",
					new String[] { usernumber, usernumber2, countrycode + usernumber }, null);

			if (phoneCursor != null) {
				Log.d(THIS_FILE, "getPhoneNameByNumber222 getCount :" + phoneCursor.getCount());
				
				if (phoneCursor.moveToFirst()) {
					
					// 得到联系人名称
					contactname = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
					Log.d(THIS_FILE, "getPhoneNameByNumber222  contactName:" + contactname);
					Log.d(THIS_FILE, "getPhoneNameByNumber222  usernumber:" + usernumber);
				}
				
				phoneCursor.close();
				Log.d(THIS_FILE, "getPhoneNameByNumber222 5  usernumber:"
						+ usernumber + " contactName:" + contactname);
			}
			}
			return contactname;
		}
	
	
	
	
	// 得到手机通讯录联系人信息
		public static String getPhoneNameByNumber(Context context,
				String usernumber) {
			
			Log.d(THIS_FILE, "getPhoneNameByNumber  usernumber:" + usernumber);
			
			PreferencesProviderWrapper mPreferenceProvider = new PreferencesProviderWrapper(
					context);
			String isPorivacy = mPreferenceProvider.getPreferenceStringValue(
					"isPrivacy", "0");
			
			if(isPorivacy.equalsIgnoreCase("1")){
				
			}else{
				return null;
			}		
			
			if (Build.VERSION.SDK_INT >= 23) {

				if (PermissionsChecker.lacksPermissions(context,
						startup.PERMISSIONS_CONTACT)) {
					return null;
				}
				
			} else {
				return null;
			}
			
			
			if (usernumber == null || usernumber.length() <= 0) {
				return null;
			}
			
			String countrycode = null;
			String contactname = null;
		
			PreferencesProviderWrapper preferencesProviderWrapper = new PreferencesProviderWrapper(context);
			countrycode = preferencesProviderWrapper.getPreferenceStringValue("countrycode", "");
			
			ContentResolver resolver = context.getContentResolver();

			// 获取手机联系人
			Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
					PHONES_PROJECTION, "REPLACE(data1,' ','')=? OR REPLACE(data1,' ','')=?",
					new String[] { usernumber, countrycode + usernumber }, null);

			if (phoneCursor != null) {

				if (phoneCursor.moveToFirst()) {
					
					// 得到联系人名称
					contactname = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
					Log.d(THIS_FILE, "getPhoneNameByNumber  contactName:" + contactname);
					Log.d(THIS_FILE, "getPhoneNameByNumber  usernumber:" + usernumber);
				}
				
				phoneCursor.close();
			}
			return contactname;
		}
		
		
		

		/**
		 * Replaces the whole shared map with the entries of map. A null or empty argument returns
		 * false and leaves the current contents untouched.
		 */
		public static boolean PushAllContactname(HashMap<String, Object> map) {
			if (contactmap == null || map == null || map.size() <= 0)
				return false;
			
			contactmap.clear();
			contactmap.putAll(map);
			
			return true;
			
		}
		
		/**
		 * Plain map lookup with no number normalisation: the key must match exactly the form the
		 * filler stored, for example "85291234567" from GetContactListFromBasicDB.
		 */
		public static String GetContactName(String usernumber) {
			
			
			if (contactmap == null || contactmap.size() <= 0 || usernumber == null) {
				return null;
			} else {
				Log.d(THIS_FILE, "GetContactName usernumber :" + usernumber);
				return (String) contactmap.get(usernumber);
			}
			
		}
		
		/**
		 * Refills contactmap from the app's own contact table through DBAdapter. Numbers are used
		 * exactly as stored, a missing username falls back to the number, and rows with an empty
		 * number are skipped.
		 */
		public static synchronized boolean GetContactListFromDB(Context context) {
			
			if (contactmap != null)
				contactmap.clear();
			else
				contactmap = new HashMap<String, Object>();
			
			DBAdapter db = new DBAdapter(context);
	        db.open();
	        
	        for (contactbody item : db.getListContacts()) {
	        	// The fallback writes into the item itself before the empty-number check, so a row
	        	// with neither name nor number still ends up skipped.
	        	if (item.username == null)
	        		item.username = item.usernumber;
	        	
	        	if (item.usernumber == null || item.usernumber.length() == 0)
	        		continue;
	        	
	        	// A number seen twice keeps the name of the later row.
	        	contactmap.put(item.usernumber, item.username);
	        	Log.d(THIS_FILE, "contact :" + item.username );
	        	Log.d(THIS_FILE, "contact :" + item.usernumber );
				
	        }
	        db.close();
	        return true;
		}
		

		/**
		 * Refills contactmap from every phone row in the contacts provider, keyed by normalised
		 * number. If the gate fails it returns false before clearing, so the previous map
		 * survives.
		 */
		public static synchronized boolean  GetContactListFromBasicDB(Context context) {
			
			PreferencesProviderWrapper mPreferenceProvider = new PreferencesProviderWrapper(
					context);
			String isPorivacy = mPreferenceProvider.getPreferenceStringValue(
					"isPrivacy", "0");
			
			if(isPorivacy.equalsIgnoreCase("1")){
				
			}else{
				return false;
			}		
			
			if (Build.VERSION.SDK_INT >= 23) {

				if (PermissionsChecker.lacksPermissions(context,
						startup.PERMISSIONS_CONTACT)) {
					return false;
				}
				
			} else {
				return false;
			}
			
			
			if (contactmap != null)
				contactmap.clear();
			else
				contactmap = new HashMap<String, Object>();
			
			
			String countrycode = "";
			PreferencesProviderWrapper preferencesProviderWrapper = new PreferencesProviderWrapper(context);
			countrycode = preferencesProviderWrapper.getPreferenceStringValue("countrycode", "none");
			countrycode = countrycode.trim();
			
			ContentResolver resolver = context.getContentResolver();

			// 获取手机联系人
			Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
					PHONES_PROJECTION, null, null, null);

			if (phoneCursor != null) {
				
				while (phoneCursor.moveToNext()) {
					
					// 得到手机号码
					String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
	
					// 当手机号码为空的或者为空字段 跳过当前循环
					if (TextUtils.isEmpty(phoneNumber))
						continue;
	
					// 得到联系人名称
					String contactName = phoneCursor
							.getString(PHONES_DISPLAY_NAME_INDEX);
	
					if (contactName == null)
						contactName = "";
				
					if (phoneNumber == null)
						phoneNumber = "";
	
					// Commas are removed from numbers and turned into spaces in names.
					contactName = contactName.replaceAll(",", " ");
					phoneNumber = phoneNumber.replaceAll(",", "");
					
					phoneNumber = phoneNumber.replaceAll("-", "");
					phoneNumber = phoneNumber.replaceAll(" ", "");
				
					String tempnum = phoneNumber;
					String tempnum2 = phoneNumber;
					tempnum = phoneNumber.replaceAll("\\+", "");
					tempnum2 = tempnum.replaceAll("\'", "");
					tempnum = tempnum2.replaceAll("\\(", "");
					tempnum2 = tempnum.replaceAll("\\)", "");
				
					phoneNumber = tempnum2;
					
					// Short numbers of 8 digits or fewer get a prefix. A stored 852 or 886 is
					// prepended; when no code is stored ("none"), 852 is used. For example,
					// "2345-6789" becomes "85223456789". Any other stored code leaves the number
					// as is.
					if (phoneNumber.length() <=8) {
						if (!countrycode.equals("none")) {
							if (countrycode.equals("852"))
								phoneNumber = "852" + phoneNumber;
							
						if (countrycode.equals("886"))
							phoneNumber = "886" + phoneNumber;
						}
						else {
							phoneNumber = "852" + phoneNumber;
						}
					}
				
					// A contact with an empty name is stored under its own number as the name.
					if (contactName == null || contactName.length() == 0)
						contactName = phoneNumber;
					
					// A number left empty after stripping is skipped. With "none", 852 or 886 it
					// has already received a prefix, so only other codes reach this skip.
					if (phoneNumber == null || phoneNumber.length() == 0) {
						continue;
					}
					
					// Duplicate normalised numbers overwrite, so the last matching row in cursor
					// order supplies the name.
					contactmap.put(phoneNumber, contactName);
	 
					
				}
				
				phoneCursor.close();
			}
			return true;
		}
		
		
		// 得到手机通讯录联系人信息
		public static synchronized  HashMap<String, Object> getContactInfoBynumber(Context context,
				String number) {
			
			PreferencesProviderWrapper mPreferenceProvider = new PreferencesProviderWrapper(
					context);
			String isPorivacy = mPreferenceProvider.getPreferenceStringValue(
					"isPrivacy", "0");
			
			if(isPorivacy.equalsIgnoreCase("1")){
				
			}else{
				return null;
			}		
			
			if (Build.VERSION.SDK_INT >= 23) {

				if (PermissionsChecker.lacksPermissions(context,
						startup.PERMISSIONS_CONTACT)) {
					return null;
				}
				
			} else {
				return null;
			}
			
			
			// This null check runs after the gate, which already used context, so a null context
			// is not stopped by this line.
			if (context == null || number == null) {
				return null;
			}
			
			HashMap<String, Object> result_map = null;
			Bitmap contactPhoto = null;
			result_map = new HashMap<String, Object>();
			result_map.clear();
			InputStream input = null;
			
			ContentResolver resolver = context.getContentResolver();

			// 获取手机联系人
			Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
					PHONES_PROJECTION, "data1=?", new String[] { number }, null);

			if (phoneCursor != null) {

				while (phoneCursor.moveToNext()) {
				
					// 得到手机号码
					String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
		
					// 当手机号码为空的或者为空字段 跳过当前循环
					if (TextUtils.isEmpty(phoneNumber))
						continue;
		
					// 得到联系人名称
					String contactName = phoneCursor
							.getString(PHONES_DISPLAY_NAME_INDEX);
		
					// 得到联系人ID
					Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
		
					// 得到联系人头像ID
					Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
		
					// photoid 大于0 表示联系人有头像 如果没有给此人设置头像则给他一个默认的
					if (photoid > 0) {
						Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
								contactid);
		
						input = Contacts.openContactPhotoInputStream(resolver, uri);
		
						contactPhoto = BitmapFactory.decodeStream(input);
						closeStream(input);
					} else {
						// Contacts without a photo get the bundled all_contact_icon drawable,
						// which differs from the icon used by the ContactsInfo lookups.
						contactPhoto = BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.all_contact_icon);
						input = null;
					}
		
					result_map.put("contactIcon", contactPhoto);
					result_map.put("name", contactName);
					result_map.put("number", phoneNumber);
					
					// The first qualifying row ends the search; the cursor is closed here because
					// this return skips the close after the loop.
					phoneCursor.close();
					
					return result_map;
					
				}
				
								
				phoneCursor.close();
				return null;
			}
			return null;
		}

	
	
	
}
