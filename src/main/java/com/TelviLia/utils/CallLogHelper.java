package com.TelviLia.utils;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;

/**
 * Builds call-log rows for DBAdapter.insertCallLog, in the android CallLog.Calls columns.
 */
public class CallLogHelper {

	/**
	 * The row of a missed call from number at date (ms): type MISSED, no duration, marked new.
	 */
	public static ContentValues logValuesForMissCall(Context context, String number, String name, long date) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.DATE, date);
		values.put(CallLog.Calls.DURATION, 0);
		values.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
		values.put(CallLog.Calls.NEW, 1);
		values.put(CallLog.Calls.CACHED_NAME, name);
		values.put(CallLog.Calls.CACHED_NUMBER_LABEL, "");
		values.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
		return values;
	}

	/**
	 * The row of a call with number at date (ms) that lasted duration (s), of type OUTGOING,
	 * INCOMING or MISSED; only a missed one is marked new.
	 */
	public static ContentValues logValuesForCall(Context context, String number, int type, long date, long duration) {
		ContentValues values = logValuesForMissCall(context, number, "", date);
		values.put(CallLog.Calls.DURATION, duration);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.NEW, type == CallLog.Calls.MISSED_TYPE ? 1 : 0);
		return values;
	}
}
