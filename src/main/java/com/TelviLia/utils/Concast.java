/*
 * Works out which of three language codes, "en", "zh-Hans" or "zh-Hant", fits the device's default
 * locale, applies such a code to an app's resources, and checks network state through a
 * preferences wrapper. GetLanAndCurrency reads the default locale's language and country and, from
 * API 21, its BCP 47 tag. Each later check can overwrite the choice, so a match on the tag wins
 * over a match on the country. GetLanAndCurrency2 uses the country alone, and either result can be
 * passed straight to switchLanguage, which accepts the same codes.
 */
package com.TelviLia.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import java.util.Locale;

public class Concast
{
	public static int Result_Fail = 1;
	public static int Result_OK = 4096 ;
	public static int Result_update = 65538;
	
	public static final String THIS_FILE = "Concast";
	/**
	 * Below API 33, where a runtime receiver can't be registered as not exported, the app's own
	 * receivers are registered with this signature permission, so that only this app can send to them.
	 */
	public static final String RECEIVER_PERMISSION = "com.TelviLia.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
	
	/**
	 * Sets the locale on the context's Configuration and writes it back with updateConfiguration,
	 * so later resource lookups use that language. Language must not be null, because equals is
	 * called on it. Any code other than the three known ones falls back to English.
	 */
	static public void switchLanguage(String language,Context context)
	{
		System.out.println("switchLanguage language:"+language);
		
		//设置语言
		Resources resources = context.getResources();
	    Configuration configuration = resources.getConfiguration();
	    DisplayMetrics dm = resources.getDisplayMetrics();
	    if (language.equals("en") ) {
			// 英文
	    	configuration.locale = Locale.ENGLISH;
		} else if (language.equals("zh-Hans") ) {
			// 中文简体
	    	configuration.locale = Locale.SIMPLIFIED_CHINESE;
		} else if (language.equals("zh-Hant") ) {
			// 中文繁体
	    	configuration.locale = Locale.TRADITIONAL_CHINESE;
		} else {
			// 默认英文
	    	configuration.locale = Locale.ENGLISH;
		}
	    resources.updateConfiguration(configuration, dm);
	}
	
	/**
	 * Starts from "en" and changes only for a Chinese language. For example, language zh with
	 * country CN first gives zh-Hans, but a tag of zh-Hant-CN then turns it into zh-Hant. A tag of
	 * zh-Hans-HK goes from zh-Hant by country to zh-Hans by tag.
	 */
	static public String GetLanAndCurrency() {
		String pakagesLan = "en";
		int system_version = android.os.Build.VERSION.SDK_INT; // 当前系统版本号

		Locale locale = null;
		if( system_version >= 24)
		{
			locale = LocaleList.getDefault().get(0);
		}
		else
		{
			locale = Locale.getDefault();
		}
		
		String country = Locale.getDefault().getCountry();
		String lan = Locale.getDefault().getLanguage();

		String system_use_lan = "en";
		if (lan != null && lan.equalsIgnoreCase("zh")) {
			if (country != null && country.equalsIgnoreCase("HK"))
				system_use_lan = "zh-Hant";
			
			if (country != null && country.equalsIgnoreCase("MO"))
				system_use_lan = "zh-Hant";
			
			if (country != null && country.equalsIgnoreCase("TW"))
				system_use_lan = "zh-Hant";
			
			if (country != null && country.equalsIgnoreCase("CN"))
				system_use_lan = "zh-Hans";
			
		}

		String toLanguageTag = "";
		// Below API 21 the tag stays empty, and the tag checks further down are skipped by their
		// own version test.
		if( system_version >= 21 )
		{
			toLanguageTag = Locale.getDefault().toLanguageTag();
		}

		String getDisplayCountry = Locale.getDefault().getDisplayCountry();
		String getISO3Country = Locale.getDefault().getISO3Country();
		String getISO3Language = Locale.getDefault().getISO3Language();
		String getDisplayLanguage = Locale.getDefault().getDisplayLanguage();
		
		Log.d(THIS_FILE, "GetLanAndCurrency  getDisplayCountry:" + getDisplayCountry);
		Log.d(THIS_FILE, "GetLanAndCurrency  getISO3Country:" + getISO3Country);
		Log.d(THIS_FILE, "GetLanAndCurrency  getISO3Language:" + getISO3Language);
		Log.d(THIS_FILE, "GetLanAndCurrency  getDisplayLanguage:" + getDisplayLanguage);
		Log.d(THIS_FILE, "GetLanAndCurrency  toLanguageTag:" + toLanguageTag);
		Log.d(THIS_FILE, "GetLanAndCurrency  getLanguage:" + lan);
		Log.d(THIS_FILE, "GetLanAndCurrency  getCountry:" + country);
		
		if( lan == null || lan.length() == 0)
		{
			lan = Locale.getDefault().getLanguage();
		}

		if (lan != null && lan.equalsIgnoreCase("zh") && system_version >= 21) {
			if (toLanguageTag != null
					&& (toLanguageTag.equalsIgnoreCase("zh-MO") || toLanguageTag
							.equalsIgnoreCase("zh-Hant-MO")))
				system_use_lan = "zh-Hant";
			
			if (toLanguageTag != null
					&& (toLanguageTag.equalsIgnoreCase("zh-HK") || toLanguageTag
							.equalsIgnoreCase("zh-Hant-HK")))
				system_use_lan = "zh-Hant";
			
			if (toLanguageTag != null
					&& (toLanguageTag.equalsIgnoreCase("zh-TW") || toLanguageTag
							.equalsIgnoreCase("zh-Hant-TW")))
				system_use_lan = "zh-Hant";
			
			if (toLanguageTag != null
					&& (toLanguageTag.equalsIgnoreCase("zh-CN") || toLanguageTag
							.equalsIgnoreCase("zh-Hans-CN")))
				system_use_lan = "zh-Hans";
			
			if (toLanguageTag != null
					&& toLanguageTag.equalsIgnoreCase("zh-Hant-CN"))
				system_use_lan = "zh-Hant";
			
			// These substring tests run last, so a script subtag anywhere in the tag overrides
			// every exact match above.
			if (toLanguageTag != null && (toLanguageTag.indexOf("zh-Hans") >= 0))
				system_use_lan = "zh-Hans";
			
			if (toLanguageTag != null && (toLanguageTag.indexOf("zh-Hant") >= 0))
				system_use_lan = "zh-Hant";
			
			Log.d(THIS_FILE,"GetLanAndCurrency  toLanguageTag:" + toLanguageTag
							+ " system_use_lan:" + system_use_lan);
		}

		pakagesLan = system_use_lan;
		return pakagesLan;
	}
	
	/**
	 * Uses the country only: zh with HK or TW gives zh-Hant, and zh with CN gives zh-Hans. Every
	 * other case, including zh with MO or with no country, stays "en".
	 */
	static public String GetLanAndCurrency2() {
		String pakagesLan = "en";

		String country = Locale.getDefault().getCountry();
		String lan = Locale.getDefault().getLanguage();

		String system_use_lan = "en";
		if (lan != null && lan.equalsIgnoreCase("zh")) {
			
			if (country != null && country.equalsIgnoreCase("HK")) {
				system_use_lan = "zh-Hant";
			}
			if (country != null && country.equalsIgnoreCase("TW")) {
				system_use_lan = "zh-Hant";
			}
			if (country != null && country.equalsIgnoreCase("CN")) {
				system_use_lan = "zh-Hans";
			}
		}

		pakagesLan = system_use_lan;
		return pakagesLan;
	}
	
	
	/**
	 * Builds a fresh PreferencesProviderWrapper on each call and returns true only when both the
	 * incoming and the outgoing connection checks pass. The outgoing check is not evaluated once
	 * the incoming one fails.
	 */
	static public boolean checknetwork(Context context)
	{
		PreferencesProviderWrapper mPrefProviderWrapper= new PreferencesProviderWrapper(context);
		return mPrefProviderWrapper.isValidConnectionForIncoming() && mPrefProviderWrapper.isValidConnectionForOutgoing();
	}
}
