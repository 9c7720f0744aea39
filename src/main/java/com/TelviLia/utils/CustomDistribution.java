package com.TelviLia.utils;

/** What this distribution of the app offers. */
public class CustomDistribution {

	/** The messages tab is part of this distribution. */
	public static boolean supportMessaging() {
		return true;
	}

	/** The first run applies the first-run parameters instead of opening a settings screen. */
	public static boolean showFirstSettingScreen() {
		return true;
	}
}
