package com.TelviLia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;

/**
 * Settings of the SIP stack (connection use, screen rotation, first setup, quit flag, log level).
 * Kept in the application's default SharedPreferences, apart from the string store of
 * PreferencesProviderWrapper: the callers write the account to both.
 */
public class PreferencesWrapper {

	public static final String HAS_ALREADY_SETUP = "has_already_setup";
	public static final String HAS_BEEN_QUIT = "has_been_quit";
	public static final String PREVENT_SCREEN_ROTATION = "prevent_screen_rotation";
	public static final String USE_WIFI_IN = "use_wifi_in";
	public static final String USE_WIFI_OUT = "use_wifi_out";
	public static final String USE_EDGE_IN = "use_edge_in";
	public static final String USE_EDGE_OUT = "use_edge_out";
	public static final String USE_OTHER_IN = "use_other_in";
	public static final String USE_OTHER_OUT = "use_other_out";

	private static final HashMap<String, Boolean> BOOLEAN_DEFAULTS = new HashMap<String, Boolean>();
	static {
		BOOLEAN_DEFAULTS.put(HAS_ALREADY_SETUP, false);
		BOOLEAN_DEFAULTS.put(HAS_BEEN_QUIT, false);
		BOOLEAN_DEFAULTS.put(PREVENT_SCREEN_ROTATION, true);
		BOOLEAN_DEFAULTS.put(USE_WIFI_IN, true);
		BOOLEAN_DEFAULTS.put(USE_WIFI_OUT, true);
		// Mobile data is off until startup turns it on.
		BOOLEAN_DEFAULTS.put(USE_EDGE_IN, false);
		BOOLEAN_DEFAULTS.put(USE_EDGE_OUT, false);
		BOOLEAN_DEFAULTS.put(USE_OTHER_IN, true);
		BOOLEAN_DEFAULTS.put(USE_OTHER_OUT, true);
	}

	private final SharedPreferences prefs;

	public PreferencesWrapper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void setPreferenceStringValue(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	/** Unknown keys read false. */
	public boolean getPreferenceBooleanValue(String key) {
		Boolean def = BOOLEAN_DEFAULTS.get(key);
		return prefs.getBoolean(key, def != null && def);
	}

	public boolean hasAlreadySetup() {
		return getPreferenceBooleanValue(HAS_ALREADY_SETUP);
	}

	public void setQuit(boolean quit) {
		setPreferenceBooleanValue(HAS_BEEN_QUIT, quit);
	}

	public void resetAllDefaultValues() {
		prefs.edit().clear().commit();
	}
}
