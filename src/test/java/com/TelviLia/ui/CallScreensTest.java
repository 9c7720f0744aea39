/*
 * Drives the call screens end to end with Robolectric. The class shares one BackendServer for
 * HTTP, and a real pjsua stack is registered through the SipServiceTest helpers. Before each test
 * the static stack and SipService.instance are reset, and the shadow is set up to answer
 * bindService for httpgetdataserver with a service created in the test. Tests go from the Dialer
 * through incall_main_wait and its ringer to the call_history_log lists and the push notification
 * actions. The results are read from UAStateReceiver's call state, from the views and from the
 * activities the shadow records.
 */
package com.TelviLia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.widget.TextView;

import com.TelviLia.R;
import com.TelviLia.java.MyFirebaseMessagingService;
import com.TelviLia.java.MyNotificationManager;
import com.TelviLia.pjsip.UAStateReceiver;
import com.TelviLia.service.SipService;
import com.TelviLia.service.SipServiceTest;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.httpgetdataserver;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

	private static final String USER = "85261234567";
	/**
	 * One server runs for the whole class; it is started before the first test and stopped after
	 * the last.
	 */
	private static BackendServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startBackend() throws Exception {
		server = BackendServer.start(BackendServer.PORT);
	}

	@AfterClass
	public static void stopBackend() {
		server.stop();
	}

	/** httpgetdataserver answers the screens' bindService, as the system would bind it. */
	@Before
	public void bindHttpService() {
		pjsua.my_pjsua_app_destroy();
		// The instance field is static, so clearing it keeps a screen from reaching a service left
		// over from an earlier test.
		SipService.instance = null;
		httpgetdataserver http = Robolectric.buildService(httpgetdataserver.class).create().get();
		// Hands the created service's binder to any bindService call made for httpgetdataserver.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, httpgetdataserver.class),
				new ComponentName(app, httpgetdataserver.class), http.onBind(null));
	}

	/**
	 * Sends one query to the backend API path and returns the body as UTF-8 text.
	 */
	private static String get(String query) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + BackendServer.PORT + "/vs3k45appapi/softapidigest?" + query)
				.openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** The account is registered with the SIP stack (see SipServiceTest). */
	private UAStateReceiver registeredService() {
		SipServiceTest.saveAccount("127.0.0.1:5061", "127.0.0.1:5060");
		return SipServiceTest.startService().uaReceiver;
	}

	@Test
	public void dialerShowsTheBalanceTheBackendAnswered() throws Exception {
		get("req_type=20&pin=" + USER);
		get("req_type=21&pin=" + USER + "&authcode=" + server.lastCode(USER));
		new PreferencesProviderWrapper(app).setPreferenceStringValue("username", USER);

		Robolectric.buildActivity(Dialer.class).setup();
		String expected = app.getString(R.string.balance_leble) + "0.00";
		// The balance arrives from off the main thread, so the test polls the static label for
		// about ten seconds, idling the looper each pass.
		for (int i = 0; i < 200 && !expected.equals(Dialer.getuserBal.getText().toString()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(expected, Dialer.getuserBal.getText().toString());
	}

	@Test
	public void dialerPadOpensTheCallScreenFreeAndPaid() {
		Dialer dialer = Robolectric.buildActivity(Dialer.class).setup().get();
		dialer.findViewById(R.id.dialer_call_free).performClick();
		// With nothing typed, the free call button opens no screen.
		assertNull(shadowOf(app).getNextStartedActivity());

		// Typing 8, 5, 2, 9 and then one delete leaves "852". The free button then sends calltype
		// "1" and the paid button sends "2".
		for (int key : new int[] { R.id.dialer_key_8, R.id.dialer_key_5, R.id.dialer_key_2, R.id.dialer_key_9 }) {
			dialer.findViewById(key).performClick();
		}
		dialer.findViewById(R.id.dialer_delete).performClick();
		dialer.findViewById(R.id.dialer_call_free).performClick();
		Intent free = shadowOf(app).getNextStartedActivity();
		assertEquals(incall_main_wait.class.getName(), free.getComponent().getClassName());
		assertEquals("852", free.getStringExtra("Callnumber"));
		assertEquals("1", free.getStringExtra("calltype"));
		dialer.findViewById(R.id.dialer_call_paid).performClick();
		assertEquals("2", shadowOf(app).getNextStartedActivity().getStringExtra("calltype"));
	}

	@Test
	public void callScreenPlacesTheCallAndHangUpEndsIt() throws Exception {
		UAStateReceiver ua = registeredService();
		call_history_log history = Robolectric.buildActivity(call_history_log.class).setup().get();
		// The history screen must have its adapter before calls are made, because the lists are
		// checked again at the end.
		assertTrue(HomeTest.waitFor(() -> history.cad_recently_log_all != null));
		Intent intent = new Intent(app, incall_main_wait.class).putExtra("Callnumber", "85290001111").putExtra("calltype", "1");
		incall_main_wait screen = Robolectric.buildActivity(incall_main_wait.class, intent).setup().get();
		assertEquals(UAStateReceiver.CALL_OUTGOING, ua.getCallState());
		assertEquals("85290001111", ua.getCallNumber());
		assertEquals(app.getString(R.string.sip_call_free), ((TextView) screen.findViewById(R.id.incall_type)).getText().toString());
		assertEquals(3, InCallActivity2.isactive);

		// 65 s of looper time before hanging up is what makes the outgoing log row's duration 65.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		screen.findViewById(R.id.incall_hangup).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UAStateReceiver.CALL_NONE, ua.getCallState());
		assertTrue(screen.isFinishing());

		// An answered call and one turned down, then all three in the open history tab: number, type, duration
		ua.onIncomingCall("85290002222");
		incall_main_wait in = Robolectric.buildActivity(incall_main_wait.class, shadowOf(app).getNextStartedActivity()).setup().get();
		in.findViewById(R.id.incall_answer).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		in.findViewById(R.id.incall_hangup).performClick();
		history.findViewById(R.id.history_miss).performClick(); // the missed list shows the missed call at once
		ua.onIncomingCall("85290003333");
		ua.hangup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, history.recently_list_view_miss.getCount());
		assertEquals(3, history.recently_list_view_all.getCount());
		Set<String> rows = new HashSet<>();
		// In each history row, column 7 holds the number, column 8 the call type and column 4 the
		// duration in seconds. Using a set makes the check ignore row order.
		for (int i = 0; i < 3; i++) {
			Cursor row = (Cursor) history.cad_recently_log_all.getItem(i);
			rows.add(row.getString(7) + " " + row.getInt(8) + " " + row.getLong(4));
		}
		assertEquals(new HashSet<>(Arrays.asList("85290001111 " + CallLog.Calls.OUTGOING_TYPE + " 65",
				"85290002222 " + CallLog.Calls.INCOMING_TYPE + " 30", "85290003333 " + CallLog.Calls.MISSED_TYPE + " 0")), rows);
	}

	@Test
	public void callIsRefusedWithoutARegisteredAccount() {
		// The service is started with no saved account, so the stack never registers.
		SipService service = Robolectric.buildService(SipService.class).create().startCommand(0, 1).get(); // no account
		Intent intent = new Intent(app, incall_main_wait.class).putExtra("Callnumber", "85290001111").putExtra("calltype", "2");
		incall_main_wait screen = Robolectric.buildActivity(incall_main_wait.class, intent).setup().get();
		assertEquals(app.getString(R.string.sip_call_failed), ((TextView) screen.findViewById(R.id.incall_state)).getText().toString());
		assertEquals(UAStateReceiver.CALL_NONE, service.uaReceiver.getCallState());
	}

	@Test
	public void incomingCallRingsUntilAnswered() {
		UAStateReceiver ua = registeredService();
		// A device that can ring: ring volume up, and the chosen ringtone (pref ringname) playable.
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		new PreferencesProviderWrapper(app).setPreferenceStringValue("ringname", "starry_sky");
		Uri tone = Uri.parse("android.resource://com.TelviLia/" + R.raw.starry_sky);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ua.onIncomingCall("85290002222");
		incall_main_wait screen = Robolectric.buildActivity(incall_main_wait.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		assertTrue(screen.ringer.isRinging());

		screen.findViewById(R.id.incall_answer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UAStateReceiver.CALL_CONFIRMED, ua.getCallState());
		// Answering stops the ringer and puts the audio mode back to normal.
		assertFalse(screen.ringer.isRinging());
		assertEquals(AudioManager.MODE_NORMAL, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getMode());
	}

	/** The push's incoming-call notification (MyNotificationManager): its Answer and Reject actions; none is left after the call. */
	@Test
	public void callNotificationAnswersOrRejectsTheAnnouncedCall() {
		UAStateReceiver ua = registeredService();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The RING push posts notification 0. Action 1 answers and action 0 rejects, and opening
		// the answer screen removes the notification.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com")
				.addData("vscmessage", "85290002222").addData("vscmessagetype", "RING").addData("uuid", "ring-answer").build());
		Intent answer = shadowOf(shadowOf(nm).getNotification(0).actions[1].actionIntent).getSavedIntent();
		Robolectric.buildActivity(incall_main_wait.class, answer).setup();
		assertNull(shadowOf(nm).getNotification(0));
		// The call that arrives after the push was answered is confirmed at once, with no answer
		// tap.
		ua.onIncomingCall("85290002222");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UAStateReceiver.CALL_CONFIRMED, ua.getCallState());
		ua.hangup();
		assertEquals(0, shadowOf(nm).size()); // the RING push's ongoing notification too

		MyNotificationManager.Create_Notification2("85290002222", app);
		Intent reject = shadowOf(shadowOf(nm).getNotification(0).actions[0].actionIntent).getSavedIntent();
		// The reject screen finishes at once, and the next incoming call from that number is
		// turned down, leaving the state at none and autoreject back at 0.
		assertTrue(Robolectric.buildActivity(incall_main_wait.class, reject).setup().get().isFinishing());
		ua.onIncomingCall("85290002222");
		assertEquals(UAStateReceiver.CALL_NONE, ua.getCallState());
		assertEquals(0, incall_main_wait.autoreject);
	}
}
