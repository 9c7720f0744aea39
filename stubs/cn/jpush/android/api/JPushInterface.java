/*
 * Stand-in for the JPush push client SDK (not served by any registry here). It gives the app a registration id once
 * initialised; it receives no pushes.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.provider.Settings;

public class JPushInterface {
	private static String registrationId = "";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		registrationId = "jpush-" + (androidId == null ? context.getPackageName() : androidId);
	}

	/** The id given by init, or "" before it. */
	public static String getRegistrationID(Context context) {
		return registrationId;
	}
}
