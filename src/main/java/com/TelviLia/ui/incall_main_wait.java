/*
 * Picks one of three paths in handleIntent from the extras and the state of SipService's user
 * agent. If a call is up it answers or rejects as asked and shows it; if a push announced a call
 * it waits; otherwise it dials Callnumber. Once attached as the user agent's listener,
 * onCallStateChanged drives the texts, the ringer and finishing. The static autoreject and
 * InCallActivity2.isactive carry state between screens. A rejected announcement sets autoreject to
 * 1 and finishes.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.TelviLia.R;
import com.TelviLia.java.MyFirebaseMessagingService;
import com.TelviLia.pjsip.UAStateReceiver;
import com.TelviLia.service.SipService;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.Ringer;

/**
 * The call screen. Extras: Callnumber, calltype ("1" free, "2" paid, "gcm" when a push announced
 * an incoming call), receivecall ("1" answer, "2" reject, from the call notification).
 * It shows the call SipService's user agent holds; with none, it places the call to Callnumber,
 * or, for an announced incoming call, waits for it. An incoming call rings until answered or
 * rejected.
 */
public class incall_main_wait extends Activity implements View.OnClickListener, UAStateReceiver.CallStateListener {

	public static final String THIS_FILE = "incall_main_wait";

	/** 1 when an announced call was rejected before it came: it is turned down when it does. */
	public static int autoreject = 0;

	/**
	 * Set from extra(), so these are never null, only empty.
	 */
	public String callnumber = "";
	public String calltype = "";
	public String receivecall = "";
	/**
	 * True while an announced call has not arrived; a hangup press then sets autoreject.
	 */
	public boolean waiting = false;
	public boolean answerOnArrival = false;
	public UAStateReceiver ua;
	public Ringer ringer;
	public TextView typeView;
	public TextView numberView;
	public TextView stateView;
	public Button answerButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incall_main_wait);
		// Set to 3 on create and back to 0 in onDestroy.
		InCallActivity2.isactive = 3;
		typeView = (TextView) findViewById(R.id.incall_type);
		numberView = (TextView) findViewById(R.id.incall_number);
		stateView = (TextView) findViewById(R.id.incall_state);
		answerButton = (Button) findViewById(R.id.incall_answer);
		answerButton.setOnClickListener(this);
		findViewById(R.id.incall_hangup).setOnClickListener(this);
		ringer = new Ringer(this);
		handleIntent(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent.
		setIntent(intent);
		handleIntent(intent);
	}

	public final void handleIntent(Intent intent) {
		callnumber = extra(intent, "Callnumber");
		calltype = extra(intent, "calltype");
		receivecall = extra(intent, "receivecall");
		Log.d(THIS_FILE, "handleIntent " + callnumber + " calltype:" + calltype + " receivecall:" + receivecall);
		// Null when the service is not running.
		ua = SipService.getUAStateReceiver();

		if (ua != null && ua.getCallState() != UAStateReceiver.CALL_NONE) {
			// A call is up: this screen shows it.
			waiting = false;
			cancelCallNotification();
			// Rejection applies only to a call still ringing; for any other state, "2" falls
			// through and the call is shown.
			if ("2".equals(receivecall) && ua.getCallState() == UAStateReceiver.CALL_INCOMING) {
				ua.hangup();
				finish();
				return;
			}
			if ("1".equals(receivecall)) {
				ua.answer();
			}
			ua.setCallStateListener(this);
			// Shows the current state at once instead of waiting for the next change.
			onCallStateChanged(ua.getCallState(), ua.getCallNumber());
			return;
		}

		// A receivecall extra with no call up is also treated as an announced call.
		if ("gcm".equals(calltype) || receivecall.length() > 0) {
			// A push announced a call that has not come yet.
			cancelCallNotification();
			if ("2".equals(receivecall)) {
				autoreject = 1;
				finish();
				return;
			}
			waiting = true;
			// Answers the call when it arrives, if the notification said answer.
			answerOnArrival = "1".equals(receivecall);
			typeView.setText(R.string.calltype_incoming);
			numberView.setText(callnumber);
			stateView.setText(R.string.sip_call_waiting);
			answerButton.setVisibility(View.GONE);
			// Without a running service no listener is set, so the screen waits until another
			// intent arrives.
			if (ua != null) {
				ua.setCallStateListener(this);
			}
			return;
		}

		if (callnumber.trim().length() == 0) {
			finish();
			return;
		}
		typeView.setText("1".equals(calltype) ? R.string.sip_call_free : R.string.sip_call_paid);
		numberView.setText(callnumber);
		answerButton.setVisibility(View.GONE);
		// With no user agent, or when makeCall returns false, the screen shows failure and stays
		// open with no listener.
		if (ua == null || !ua.makeCall(callnumber.trim(), calltype)) {
			stateView.setText(R.string.sip_call_failed);
			return;
		}
		ua.setCallStateListener(this);
		stateView.setText(R.string.sip_call_calling);
	}

	public static String extra(Intent intent, String name) {
		String value = intent == null ? null : intent.getStringExtra(name);
		return value == null ? "" : value;
	}

	/** The call notification (id 0) and the RING push's ongoing one (GCM_NOTIFY_ID). */
	public final void cancelCallNotification() {
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(MyFirebaseMessagingService.GCM_NOTIFY_ID);
	}

	@Override
	public void onCallStateChanged(int state, String number) {
		// Callbacks can still arrive after finish() has begun.
		if (isFinishing()) {
			return;
		}
		numberView.setText(number);
		switch (state) {
		case UAStateReceiver.CALL_INCOMING:
			waiting = false;
			typeView.setText(R.string.calltype_incoming);
			stateView.setText(R.string.calltype_incoming);
			answerButton.setVisibility(View.VISIBLE);
			if (answerOnArrival) {
				// Cleared before answering, so only the first incoming call is answered without a
				// press.
				answerOnArrival = false;
				ua.answer();
			} else {
				ringer.ring(number, ringtoneUri());
			}
			break;
		case UAStateReceiver.CALL_OUTGOING:
			// The call type is taken from the user agent, not this screen's extras, since the call
			// may have been placed elsewhere.
			typeView.setText("1".equals(ua.callType) ? R.string.sip_call_free : R.string.sip_call_paid);
			stateView.setText(R.string.sip_call_calling);
			answerButton.setVisibility(View.GONE);
			break;
		case UAStateReceiver.CALL_CONFIRMED:
			ringer.stopRing();
			stateView.setText(R.string.sip_call_in_call);
			answerButton.setVisibility(View.GONE);
			break;
		// Any other state counts as the end: ringing stops and the screen closes.
		default:
			ringer.stopRing();
			stateView.setText(R.string.sip_call_ended);
			finish();
			break;
		}
	}

	/** The ringtone chosen in ringsetting (a raw sound named by pref ringname). */
	public final String ringtoneUri() {
		String name = new PreferencesProviderWrapper(this).getPreferenceStringValue("ringname", "telephone_ringing");
		// getIdentifier returns 0 when no raw resource has that name, so an unknown ringname falls
		// back to R.raw.ring.
		int resId = getResources().getIdentifier(name, "raw", getPackageName());
		if (resId == 0) {
			resId = R.raw.ring;
		}
		return "android.resource://" + getPackageName() + "/" + resId;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.incall_answer) {
			if (ua != null) {
				ua.answer();
			}
		} else if (v.getId() == R.id.incall_hangup) {
			// If hangup succeeds, the screen stays until the end state arrives through
			// onCallStateChanged; otherwise it closes here.
			if (ua != null && ua.hangup()) {
				return;
			}
			if (waiting) {
				autoreject = 1;
			}
			finish();
		}
	}

	@Override
	public void onDestroy() {
		ringer.stopRing();
		// The listener is cleared only while it is still this screen, since a newer call screen
		// may have taken it.
		if (ua != null && ua.listener == this) {
			ua.setCallStateListener(null);
		}
		InCallActivity2.isactive = 0;
		super.onDestroy();
	}
}
