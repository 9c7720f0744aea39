package com.TelviLia.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.TelviLia.utils.PreferencesProviderWrapper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersCallersTest {

	@Test
	public void callHistoryReadsTheCallPrefixThePreferenceWrapperStored() {
		new PreferencesProviderWrapper(RuntimeEnvironment.getApplication()).setPreferenceStringValue("callprefix", "0086");
		call_history_log activity = Robolectric.buildActivity(call_history_log.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("0086", activity.callprefix);
	}
}
