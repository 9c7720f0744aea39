package com.TelviLia.models;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.TelviLia.utils.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The phone-book contact of a caller: its name and its own ringtone, if any.
 */
public class CallerInfo {
	private static final String THIS_FILE = "CallerInfo";

	public boolean contactExists = false;
	public String name = null;
	public Uri contactRingtoneUri = null;

	/**
	 * Looks up the phone-book contact whose number is the user part of the SIP URI ("\"Name\"
	 * <sip:user@host>", "sip:user@host" or a bare number). Without a match, or without access to
	 * the contacts, contactExists stays false.
	 */
	public static CallerInfo getCallerInfoFromSipUri(Context context, String sipUri) {
		CallerInfo info = new CallerInfo();
		if (TextUtils.isEmpty(sipUri))
			return info;

		String number = sipUri;
		Pattern p = Pattern.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?");
		Matcher m = p.matcher(sipUri);
		if (m.matches() && !TextUtils.isEmpty(m.group(2)))
			number = m.group(2);
		if (TextUtils.isEmpty(number))
			return info;

		Cursor c = null;
		try {
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			c = context.getContentResolver().query(uri,
					new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup.CUSTOM_RINGTONE }, null, null, null);
			if (c != null && c.moveToFirst()) {
				info.contactExists = true;
				info.name = c.getString(0);
				String ringtone = c.getString(1);
				if (!TextUtils.isEmpty(ringtone))
					info.contactRingtoneUri = Uri.parse(ringtone);
			}
		} catch (Exception e) {
			// no contacts permission or provider: the caller keeps the system ringtone
			Log.w(THIS_FILE, "Contact lookup failed for " + number, e);
		} finally {
			if (c != null)
				c.close();
		}
		return info;
	}
}
