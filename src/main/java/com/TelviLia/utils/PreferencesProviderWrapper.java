package com.TelviLia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.TelviLia.R;

/**
 * The application's string settings, kept in the SharedPreferences file named by the string
 * resource pres_share_name (call_history_log reads the same file directly). Every write is
 * committed at once, so services and other screens read it straight after.
 */
public class PreferencesProviderWrapper {

	private static final String THIS_FILE = "PreferencesProviderWrapper";

	private final Context context;
	private final SharedPreferences prefs;

	public PreferencesProviderWrapper(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(context.getString(R.string.pres_share_name), Context.MODE_PRIVATE);
	}

	/** Returns def itself when the key is unset. */
	public String getPreferenceStringValue(String key, String def) {
		if (!prefs.contains(key)) {
			return def;
		}
		return prefs.getString(key, def);
	}

	/** A null value removes the key, so the next read gives the caller's default. */
	public void setPreferenceStringValue(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void resetAllDefaultValues() {
		prefs.edit().clear().commit();
	}

	public String getVersionName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(THIS_FILE, "Version name not found", e);
			return "";
		}
	}

	public boolean isValidConnectionForIncoming() {
		return isValidConnectionFor("in");
	}

	public boolean isValidConnectionForOutgoing() {
		return isValidConnectionFor("out");
	}

	/**
	 * A connected network may carry SIP when the PreferencesWrapper setting of its type allows it:
	 * use_wifi_* for Wi-Fi and Ethernet, use_edge_* for mobile data, use_other_* otherwise.
	 */
	private boolean isValidConnectionFor(String suffix) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected()) {
			return false;
		}
		String kind;
		switch (ni.getType()) {
		case ConnectivityManager.TYPE_WIFI:
		case ConnectivityManager.TYPE_ETHERNET:
			kind = "wifi";
			break;
		case ConnectivityManager.TYPE_MOBILE:
			kind = "edge";
			break;
		default:
			kind = "other";
			break;
		}
		return new PreferencesWrapper(context).getPreferenceBooleanValue("use_" + kind + "_" + suffix);
	}
}
