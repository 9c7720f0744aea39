/*
 * Checks how system broadcasts and call notifications reach the services. A boot or shutdown
 * broadcast must stop SipService through SipHome.serviceIntent, clear that field and make the
 * running service stop itself. ForegroundService must post its call notification, whose actions
 * and full-screen intent all open InCallActivity2.
 */
package com.TelviLia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.TelviLia.ui.InCallActivity2;
import com.TelviLia.ui.SipHome;

@RunWith(RobolectricTestRunner.class)
public class PushBootTest {

	final Application app = RuntimeEnvironment.getApplication();

	/** The system's broadcast reaches the manifest's receiver, which stops SipService and closes its stack. */
	void closesTheSipStack(String action) throws Exception {
		// The service is created but never started, so the only stop the shadow records is the one
		// the broadcast causes.
		SipService sip = Robolectric.buildService(SipService.class).create().get();
		// The receiver stops the service through this static intent, so it is set here, and the
		// test expects it to be null afterwards.
		SipHome.serviceIntent = new Intent(app, SipService.class);
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SipService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(SipHome.serviceIntent);
		// The service stops itself only once its stack has closed, which may be after the
		// broadcast has been handled. So the test polls for up to 5 s of real time, idling the
		// main looper each pass.
		for (long end = System.currentTimeMillis() + 5000; !shadowOf(sip).isStoppedBySelf() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(shadowOf(sip).isStoppedBySelf());
	}

	@Test
	public void bootClosesTheSipStack() throws Exception {
		closesTheSipStack(Intent.ACTION_BOOT_COMPLETED);
	}

	@Test
	public void shutdownClosesTheSipStack() throws Exception {
		closesTheSipStack(Intent.ACTION_SHUTDOWN);
	}

	@Test
	public void foregroundServicePostsTheCallNotificationOpeningInCallActivity2() {
		// The "calling" extra becomes the notification text, and the notification is posted in the
		// foreground with id 102.
		ForegroundService fs = Robolectric.buildService(ForegroundService.class,
				new Intent(app, ForegroundService.class).putExtra("calling", "85290002222")).create().startCommand(0, 1).get();
		Notification n = shadowOf(fs).getLastForegroundNotification();
		assertEquals(102, shadowOf(fs).getLastForegroundNotificationId());
		assertEquals("85290002222", n.extras.getString(Notification.EXTRA_TEXT));
		// Action 0 opens the call screen with receivecall "2", and action 1 opens it with "1".
		String[] receivecall = { "2", "1" };
		for (int i = 0; i < 2; i++) {
			Intent open = shadowOf(n.actions[i].actionIntent).getSavedIntent();
			assertEquals(InCallActivity2.class.getName(), open.getComponent().getClassName());
			assertEquals(receivecall[i], open.getStringExtra("receivecall"));
		}
		assertEquals(InCallActivity2.class.getName(), shadowOf(n.fullScreenIntent).getSavedIntent().getComponent().getClassName());
	}
}
