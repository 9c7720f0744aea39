/*
 * Stores explicit true values for Wi-Fi use, other-network use and the rotation lock, each
 * committed by its own write; the mobile-data keys are not written and keep their false default.
 */
package com.TelviLia.utils;

/** Settings written once, on the first run (see SipHome.postStartSipService). */
public class Compatibility {

	public static void setFirstRunParameters(PreferencesWrapper preferencesWrapper) {
		preferencesWrapper.setPreferenceBooleanValue(PreferencesWrapper.USE_WIFI_IN, true);
		preferencesWrapper.setPreferenceBooleanValue(PreferencesWrapper.USE_WIFI_OUT, true);
		preferencesWrapper.setPreferenceBooleanValue(PreferencesWrapper.USE_OTHER_IN, true);
		preferencesWrapper.setPreferenceBooleanValue(PreferencesWrapper.USE_OTHER_OUT, true);
		preferencesWrapper.setPreferenceBooleanValue(PreferencesWrapper.PREVENT_SCREEN_ROTATION, true);
	}
}
