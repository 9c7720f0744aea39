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
}
