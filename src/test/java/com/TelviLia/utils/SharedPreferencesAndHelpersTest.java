package com.TelviLia.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesAndHelpersTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void concastNetworkCheckFollowsTheConnectionSettingsStartupWrites() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(Concast.checknetwork(context));
		PreferencesWrapper wrapper = new PreferencesWrapper(context);
		wrapper.setPreferenceBooleanValue("use_edge_in", true);
		wrapper.setPreferenceBooleanValue("use_edge_out", true);
		assertTrue(Concast.checknetwork(context));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(Concast.checknetwork(context));
	}
}
