package com.TelviLia.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void firebaseStartsFromTheManifestAndTheTokenRequestEnds() throws Exception {
		FirebaseApp app = FirebaseApp.getInstance();
		assertEquals("telvilia-push-local", app.getOptions().getProjectId());
		Task<String> token = FirebaseMessaging.getInstance().getToken();
		long end = System.currentTimeMillis() + 20000;
		while (!token.isComplete() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(token.isComplete());
	}
}
