/*
 * Tests SipService against the pjsua stack, whose state is static and lasts from one test to the
 * next. saveAccount stores the two proxy preferences and an active account in DBAdapter, and
 * startService starts the service and drains both of its loopers. Each outcome is read in three
 * ways: the ACTION_REGISTRATION_CHANGED broadcasts, the status label AccountListUtils builds from
 * the service's binder, and the static GetPhoneBook.sip_connect flag. Other tests reuse
 * saveAccount and startService, so the stack must be destroyed before each test.
 */
package com.TelviLia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.TelviLia.R;
import com.TelviLia.api.ISipService;
import com.TelviLia.api.SipProfile;
import com.TelviLia.db.DBAdapter;
import com.TelviLia.pjsip.UAStateReceiver;
import com.TelviLia.ui.GetPhoneBook;
import com.TelviLia.ui.InCallActivity2;
import com.TelviLia.ui.incall_main_wait;
import com.TelviLia.utils.AccountListUtils;
import com.TelviLia.utils.PreferencesProviderWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SipServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private long accId;

	@Before
	public void resetStack() {
		// Without this, a stack started by an earlier test would still report isStarted.
		pjsua.my_pjsua_app_destroy();
	}

	/** The account SipHome saves after login, and the proxies startup stores from the config fetch. */
	public static long saveAccount(String proxy1, String proxy2) {
		Application app = RuntimeEnvironment.getApplication();
		PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(app);
		prefs.setPreferenceStringValue("sipproxy_address1", proxy1);
		prefs.setPreferenceStringValue("sipproxy_address2", proxy2);
		DBAdapter db = new DBAdapter(app);
		db.open();
		// The profile read for id -1 is filled in and inserted as a new row.
		SipProfile acc = db.getAccount(-1L);
		acc.acc_id = "<sip:85261234567@" + proxy1 + ">";
		acc.reg_uri = "sip:" + proxy1;
		acc.proxies = new String[] { acc.reg_uri };
		acc.username = "85261234567";
		acc.data = "secret";
		acc.transport = 3;
		long accId = db.insertAccount(acc);
		db.setAccountActive(accId, true);
		db.close();
		return accId;
	}

	public static SipService startService() {
		// startCommand runs onStartCommand, and idle then lets the stack start before the helper
		// returns.
		ServiceController<SipService> controller = Robolectric.buildService(SipService.class).create().startCommand(0, 1);
		idle(controller.get());
		return controller.get();
	}

	/**
	 * The order matters. The main looper delivers the start, the stack thread does the stack work,
	 * and the main looper runs again to deliver what the stack thread posted back.
	 */
	private static void idle(SipService service) {
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(service.stackThread.getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Collects the acc_id of each registration broadcast sent so far, or -1 where the extra is
	 * missing.
	 */
	private List<Long> registrationChanges() {
		List<Long> ids = new ArrayList<Long>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (SipService.ACTION_REGISTRATION_CHANGED.equals(i.getAction())) {
				ids.add(i.getLongExtra("acc_id", -1));
			}
		}
		return ids;
	}

	private String statusLabel(SipService service) {
		// The label comes from the service's own binder, just as a screen bound to it would see
		// it.
		ISipService binder = ISipService.Stub.asInterface(service.onBind(new Intent(app, SipService.class)));
		return AccountListUtils.getAccountDisplay(app, binder, accId).statusLabel;
	}

	@Test
	public void savedAccountIsRegisteredOnceTheStackStarts() {
		accId = saveAccount("127.0.0.1:5061", "127.0.0.1:5060");
		SipService service = startService();
		assertTrue(pjsua.isStarted());
		assertTrue(registrationChanges().contains(accId));
		assertEquals(app.getString(R.string.acct_registered), statusLabel(service));
		assertTrue(GetPhoneBook.sip_connect);
	}

	@Test
	public void stackStartFailureLeavesTheAccountUnregisteredUntilReachableProxiesCome() {
		// With these proxies the stack does not start, yet a registration broadcast is still sent
		// for the account.
		accId = saveAccount("[sip]:5061", "[sip2]:5060");
		SipService service = startService();
		assertFalse(pjsua.isStarted());
		assertTrue(registrationChanges().contains(accId));
		assertEquals(app.getString(R.string.acct_unregistered), statusLabel(service));
		assertFalse(GetPhoneBook.sip_connect);

		// startup's config fetch then stores reachable proxies and announces them: the stack starts.
		PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(app);
		prefs.setPreferenceStringValue("sipproxy_address1", "127.0.0.1:5061");
		prefs.setPreferenceStringValue("sipproxy_address2", "127.0.0.1:5060");
		// The broadcast carries the new addresses, and idling the service's loopers lets it start
		// the stack with them.
		app.sendBroadcast(new Intent(SipService.ACTION_UPDATE_SIP_PROXY_ADDR).putExtra("sipproxy_address1", "127.0.0.1:5061")
				.putExtra("sipproxy_address2", "127.0.0.1:5060"));
		idle(service);
		assertTrue(pjsua.isStarted());
		assertEquals(app.getString(R.string.acct_registered), statusLabel(service));
	}

	@Test
	public void noAccountStartsNothing() {
		SipService service = startService();
		assertFalse(pjsua.isStarted());
		assertTrue(registrationChanges().isEmpty());
		assertEquals(app.getString(R.string.acct_inactive),
				AccountListUtils.getAccountDisplay(app, null, 1).statusLabel);
		assertFalse(GetPhoneBook.sip_connect);
	}

	/** MainPrefs switches the account off through GetPhoneBook; SipHome asks for the call screen back. */
	@Test
	public void accountSwitchedOffIsNoLongerRegistered() {
		accId = saveAccount("127.0.0.1:5061", "127.0.0.1:5060");
		SipService service = startService();
		DBAdapter db = new DBAdapter(app);
		db.open();
		SipProfile acc = db.getAccount(accId);
		db.close();
		// Clearing the broadcasts first means the check below sees only the change that switching
		// the account off causes.
		shadowOf(app).clearBroadcastIntents();
		GetPhoneBook.setAccountActiveBybody(accId, false, acc, app);
		// Switching the account off is handled on the stack thread, so both loopers must be
		// drained before checking.
		idle(service);
		assertTrue(registrationChanges().contains(accId));
		assertEquals(app.getString(R.string.acct_inactive), statusLabel(service));
		assertFalse(GetPhoneBook.sip_connect);
	}

	@Test
	public void backCallProcessReopensTheCallScreenWhileACallIsUp() {
		accId = saveAccount("127.0.0.1:5061", "127.0.0.1:5060");
		SipService service = startService();
		// With no call up, the request opens nothing. The same request after makeCall opens
		// InCallActivity2.
		app.sendBroadcast(new Intent(SipService.ACTION_BACK_CALL_PROCESS).putExtra("checkisactive", "isactive"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		service.uaReceiver.makeCall("85290001111", "2");
		app.sendBroadcast(new Intent(SipService.ACTION_BACK_CALL_PROCESS).putExtra("checkisactive", "isactive"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(InCallActivity2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void makeCallBroadcastOpensTheCallScreenAndAnEmptyNumberDoesNothing() {
		startService();
		// An empty number starts no screen. A real one opens incall_main_wait with the number and
		// call type passed along.
		app.sendBroadcast(new Intent(SipService.ACTION_HOME_PROCESS_MAKE_CALL).putExtra("number", "")
				.putExtra("calltype", "2"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		app.sendBroadcast(new Intent(SipService.ACTION_HOME_PROCESS_MAKE_CALL).putExtra("number", "85290001111")
				.putExtra("name", "Ann").putExtra("calltype", "2"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(incall_main_wait.class.getName(), call.getComponent().getClassName());
		assertEquals("85290001111", call.getStringExtra("Callnumber"));
		assertEquals("2", call.getStringExtra("calltype"));
	}

	@Test
	public void headsetButtonAnswersTheRingingCall() {
		accId = saveAccount("127.0.0.1:5061", "127.0.0.1:5060");
		SipService service = startService();
		service.uaReceiver.onIncomingCall("85290001111");
		assertEquals(incall_main_wait.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		KeyEvent press = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
		// The headset hook press is sent as an ordered media-button broadcast, and it answers the
		// ringing call without any screen being touched.
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, press), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UAStateReceiver.CALL_CONFIRMED, service.uaReceiver.getCallState());
	}

	@Test
	public void closeSipStackDestroysTheStackAndStopsTheService() {
		accId = saveAccount("127.0.0.1:5061", "127.0.0.1:5060");
		SipService service = startService();
		assertTrue(pjsua.isStarted());
		shadowOf(app).clearBroadcastIntents();

		// Closing the stack stops pjsua, makes the service stop itself and sends one last
		// registration change, after which the account reads as inactive.
		app.sendBroadcast(new Intent(SipService.ACTION_CLOSE_SIP_STACK));
		idle(service);
		assertFalse(pjsua.isStarted());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(registrationChanges().contains(accId));
		assertEquals(app.getString(R.string.acct_inactive), statusLabel(service));
		assertFalse(GetPhoneBook.sip_connect);
	}
}
