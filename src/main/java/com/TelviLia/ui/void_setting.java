/*
 * Reads the stored language and applies it before building the screen, then pairs LANGUAGES with
 * LANGUAGE_IDS by index; a tap stores that code and ends the screen.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.TelviLia.R;
import com.TelviLia.utils.Concast;
import com.TelviLia.utils.PreferencesProviderWrapper;

/**
 * Language choice opened for result by advancesettingui: the languages Concast.switchLanguage
 * knows. A pick is stored as pref "language" and answered with Concast.Result_update.
 */
public class void_setting extends Activity {
	public static final String[] LANGUAGES = new String[] { "en", "zh-Hans", "zh-Hant" };
	/**
	 * Must keep the same length and order as LANGUAGES, since entry i of both arrays describes one
	 * button.
	 */
	public static final int[] LANGUAGE_IDS = new int[] { R.id.void_setting_en, R.id.void_setting_zh_hans, R.id.void_setting_zh_hant };
	public PreferencesProviderWrapper prefProviderWrapper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		// Before any pick the default "" matches no entry, so no button starts checked.
		String language = prefProviderWrapper.getPreferenceStringValue("language", "");
		// Runs before setContentView, so whatever it changes is already in place when the layout
		// is inflated.
		Concast.switchLanguage(language, this);
		setContentView(R.layout.void_setting);
		for (int i = 0; i < LANGUAGES.length; i++) {
			final String lan = LANGUAGES[i];
			RadioButton button = (RadioButton) findViewById(LANGUAGE_IDS[i]);
			button.setChecked(lan.equals(language));
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The pref is committed before finish, so it is already stored when the caller
					// handles Result_update; leaving by back sets no result.
					prefProviderWrapper.setPreferenceStringValue("language", lan);
					setResult(Concast.Result_update);
					finish();
				}
			});
		}
	}
}
