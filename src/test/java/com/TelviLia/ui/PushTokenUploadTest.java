/*
 * Checks that startup sends the stored push token to the local BackendServer for PIN. tokenArrives
 * writes the FCM and JPush values to preferences, calls prepare_start_info, and polls
 * backend.pushToken(PIN) while idling the main looper. The FCM value is expected unless it is
 * "none", in which case the JPush id is expected. The activity is built without being created, so
 * its fields are filled in by hand first.
 */
package com.TelviLia.ui;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.TelviLia.Permissions.PermissionsChecker;
import com.TelviLia.utils.PreferencesProviderWrapper;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PushTokenUploadTest {

	static final String PIN = "85261234567";
	final Application app = RuntimeEnvironment.getApplication();
	BackendServer backend;

	/**
	 * Runs even after a failed test, freeing the port for the next one.
	 */
	@After
	public void stopBackend() {
		if (backend != null)
			backend.stop();
	}

	boolean tokenArrives(startup screen, String fcm, String jpush) throws Exception {
		PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(app);
		prefs.setPreferenceStringValue("registrationId", fcm);
		prefs.setPreferenceStringValue("jgregistrationId", jpush);
		screen.prepare_start_info();
		// For example, with ("none", "jpush-id-1") the JPush id is expected; with ("fcm-token-1",
		// "") the FCM token is expected.
		String expected = fcm.equals("none") ? jpush : fcm;
		// Waits up to 200 rounds of 50 ms for the token to arrive.
		for (int i = 0; i < 200 && !expected.equals(backend.pushToken(PIN)); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		return expected.equals(backend.pushToken(PIN));
	}

	/** The FCM token (req_type 6) and the JPush id (req_type 14) startup holds reach the server. */
	@Test
	public void startupUploadsBothPushTokens() throws Exception {
		backend = BackendServer.start(BackendServer.PORT);
		new PreferencesProviderWrapper(app).setPreferenceStringValue("username", PIN);
		startup screen = Robolectric.buildActivity(startup.class).get();
		screen.prefProviderWrapper = new PreferencesProviderWrapper(screen);
		// The field is static, so this value stays in place for later tests in the same process.
		startup.mPermissionsChecker = new PermissionsChecker(app);
		assertTrue(tokenArrives(screen, "fcm-token-1", ""));
		assertTrue(tokenArrives(screen, "none", "jpush-id-1"));
		// each run goes on to open the next screen from its own thread: let both end within the test
		for (int opened = 0, i = 0; opened < 2 && i < 400; i++) {
			ShadowLooper.idleMainLooper();
			// An opened screen is counted without sleeping; after 400 rounds the loop gives up
			// without failing.
			if (org.robolectric.Shadows.shadowOf(app).getNextStartedActivity() != null)
				opened++;
			else
				Thread.sleep(50);
		}
	}
}
