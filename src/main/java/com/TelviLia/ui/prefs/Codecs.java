package com.TelviLia.ui.prefs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.TelviLia.R;
import com.TelviLia.utils.PreferencesProviderWrapper;

import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;

/**
 * Codec settings of the settings tab: the video codecs MyPjsuaAppContext gives priorities to
 * (H263-1998, H264), each switched on or off through pjsua's my_pjsua_app_vid_codec_set_priority.
 * The last choice is kept in pref "codec_<id>".
 */
public class Codecs extends Activity {
	public static final String[] CODECS = new String[] { "H263-1998", "H264" };
	public static final int[] CODEC_IDS = new int[] { R.id.codecs_h263, R.id.codecs_h264 };
	/** PJMEDIA_CODEC_PRIO_NORMAL; 0 disables the codec. */
	public static final int PRIO_NORMAL = 128;
	public PreferencesProviderWrapper prefProviderWrapper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.codecs);
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		for (int i = 0; i < CODECS.length; i++) {
			final String codec = CODECS[i];
			CheckBox box = (CheckBox) findViewById(CODEC_IDS[i]);
			box.setText(codec);
			box.setChecked(prefProviderWrapper.getPreferenceStringValue("codec_" + codec, "0").equals("1"));
			box.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean isChecked = ((CheckBox) v).isChecked();
					int ret = pjsua.my_pjsua_app_vid_codec_set_priority(codec, isChecked ? PRIO_NORMAL : 0);
					if (ret != pjsuaConstants.PJ_SUCCESS) {
						((CheckBox) v).setChecked(!isChecked);
						Toast.makeText(Codecs.this, R.string.codecs_failed, Toast.LENGTH_SHORT).show();
						return;
					}
					prefProviderWrapper.setPreferenceStringValue("codec_" + codec, isChecked ? "1" : "0");
				}
			});
		}
	}
}
