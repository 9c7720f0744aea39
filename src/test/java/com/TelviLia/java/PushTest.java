package com.TelviLia.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.TelviLia.api.SipProfile;
import com.TelviLia.db.DBAdapter;
import com.TelviLia.service.SipService;
import com.TelviLia.ui.SipHome;
import com.TelviLia.ui.call_history_log;
import com.TelviLia.ui.incall_main_wait;
import com.TelviLia.ui.startup;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	static final String PIN = "85261234567";
	final Application app = RuntimeEnvironment.getApplication();
	final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	BackendServer backend;

	@Before
	public void setUp() {
		// statics of the service outlive a test: its handler thread and the last missed-call reply
		MyFirebaseMessagingService.mHandler = null;
		MyFirebaseMessagingService.lastmisscallinfo = "";
		SipHome.serviceIntent = null;
		new PreferencesProviderWrapper(app).setPreferenceStringValue("username", PIN);
	}

	@After
	public void tearDown() {
		if (backend != null)
			backend.stop();
	}

	void startBackend() throws Exception {
		backend = BackendServer.start(BackendServer.PORT);
	}

	static void saveAccount(Context ctx) {
		DBAdapter db = new DBAdapter(ctx);
		db.open();
		SipProfile acc = db.getAccount(-1L);
		acc.username = PIN;
		acc.acc_id = "<sip:" + PIN + "@127.0.0.1>";
		acc.reg_uri = "sip:127.0.0.1";
		db.setAccountActive(db.insertAccount(acc), true);
		db.close();
	}

	/** Delivers a data message the way the host does: a fresh service, then onMessageReceived. */
	void push(String type, String uuid, String text) {
		RemoteMessage.Builder b = new RemoteMessage.Builder("100000000001@fcm.googleapis.com").addData("vscmessage", text)
				.addData("vscmessagetype", type);
		if (uuid != null)
			b.addData("uuid", uuid);
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(b.build());
	}

	/** Runs the main looper until cond holds (the push work runs on its own threads), at most 10 s. */
	static boolean await(java.util.function.BooleanSupplier cond) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !cond.getAsBoolean() && System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS); // the fake clock, for delayed posts
			Thread.sleep(20);
		}
		return cond.getAsBoolean();
	}

	Notification notification(int id) {
		for (android.service.notification.StatusBarNotification n : shadowOf(nm).getActiveNotifications())
			if (n.getId() == id)
				return n.getNotification();
		return null;
	}

	static Intent target(android.app.PendingIntent pi) {
		return shadowOf(pi).getSavedIntent();
	}

	@Test
	public void firebaseStartsWithTheAppAndTheTokenRequestEnds() throws Exception {
		Task<String> token = FirebaseMessaging.getInstance().getToken();
		assertTrue(await(token::isComplete));
	}

	@Test
	public void ringStartsSipAndPostsTheCallNotificationOnce() throws Exception {
		saveAccount(app);
		push("RING", "ring-1", "call from 85298765432");
		assertTrue(await(() -> shadowOf(app).peekNextStartedService() != null));
		assertEquals(SipService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Notification call = notification(0);
		assertEquals("call from 85298765432", call.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(2, call.actions.length);
		for (int i = 0; i < 2; i++) {
			Intent open = target(call.actions[i].actionIntent);
			assertEquals(incall_main_wait.class.getName(), open.getComponent().getClassName());
			assertEquals(i == 0 ? "2" : "1", open.getStringExtra("receivecall"));
			assertEquals("gcm", open.getStringExtra("calltype"));
		}
		for (Notification n : shadowOf(nm).getAllNotifications())
			assertNotNull(nm.getNotificationChannel(n.getChannelId())); // from Android 8 one without a channel isn't posted
		nm.cancelAll();
		push("RING", "ring-1", "call from 85298765432");
		assertNull(notification(0));
	}

	@Test
	public void ringAsksARunningSipServiceToReRegister() {
		saveAccount(app);
		android.app.ActivityManager.RunningServiceInfo running = new android.app.ActivityManager.RunningServiceInfo();
		running.service = new android.content.ComponentName(app, SipService.class);
		shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(java.util.Collections.singletonList(running));
		push("RING", "ring-2", "call");
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(SipService.ACTION_SIP_ACCOUNT_RE_REGISTER, shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals(2, notification(0).actions.length);
	}

	@Test
	public void pushesWithoutAnAccountAreIgnored() {
		push("RING", "ring-noacc", "x");
		push("ALERT", "alert-noacc", "x");
		assertEquals(0, shadowOf(nm).size());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void otherTypesPostTheChatNotificationOncePerUuid() {
		saveAccount(app);
		push("CHAT", "chat-1", "hello");
		push("CHAT", "chat-1", "hello");
		List<Notification> all = shadowOf(nm).getAllNotifications();
		assertEquals(1, all.size());
		assertEquals("hello", all.get(0).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(startup.class.getName(), target(all.get(0).contentIntent).getComponent().getClassName());
	}

	@Test
	public void dropFetchesTheMissedCallsIntoTheCallLog() throws Exception {
		startBackend();
		backend.addMissedCall(PIN, "85298765432");
		backend.addMissedCall(PIN, "85291112222");
		saveAccount(app);
		call_history_log history = Robolectric.buildActivity(call_history_log.class).setup().get();
		push("DROP", "drop-1", "");
		assertTrue(await(() -> shadowOf(nm).size() == 2));
		assertTrue(await(() -> misscallBroadcasts() == 1));
		assertTrue(await(() -> history.recently_list_view_miss.getAdapter().getCount() == 2));
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			assertTrue(n.extras.getString(Notification.EXTRA_TEXT).matches("Missed call: 8529(8765432|1112222)"));
			assertNotNull(nm.getNotificationChannel(n.getChannelId()));
			// the missed-call sound is the app's alert sound
			assertEquals("raw/comnetphonealert", app.getResources().getResourceName(Integer.parseInt(n.sound.getLastPathSegment())).split(":")[1]);
		}
	}

	int misscallBroadcasts() {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("com.TelviLia.phone.ACTION_XMPP_CHAT_STATUS_HOME".equals(i.getAction()) && "misscall".equals(i.getStringExtra("type")))
				n++;
		return n;
	}

	@Test
	public void anEmptyMissedCallListAddsNothing() throws Exception {
		startBackend();
		saveAccount(app);
		push("DROP", "drop-empty", "");
		assertTrue(await(() -> MyFirebaseMessagingService.lastmisscallinfo.contains("\"no_of_record\":0"))); // request 13's answer
		await(() -> false);
		assertEquals(0, shadowOf(nm).size());
		assertEquals(0, misscallBroadcasts());
	}

	@Test
	public void aBadCallTimeIsLoggedAtReceipt() throws Exception {
		startBackend();
		java.net.HttpURLConnection add = (java.net.HttpURLConnection) new java.net.URL(
				"http://127.0.0.1:" + BackendServer.PORT + "/stub/misscall?pin=" + PIN + "&caller=85298765432&time=yesterday").openConnection();
		assertEquals(200, add.getResponseCode());
		saveAccount(app);
		long before = org.robolectric.shadows.ShadowSystem.currentTimeMillis();
		push("DROP", "drop-badtime", "");
		assertTrue(await(() -> shadowOf(nm).size() == 1));
		DBAdapter db = new DBAdapter(app);
		db.open();
		Cursor c = db.getAllMissCallLogs();
		assertTrue(c.moveToFirst());
		assertTrue(c.getLong(5) >= before);
		c.close();
		db.close();
	}

	@Test
	public void aNewTokenIsStored() {
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("tok-1");
		assertEquals("tok-1", new PreferencesProviderWrapper(app).getPreferenceStringValue("registrationId", "none"));
	}
}
