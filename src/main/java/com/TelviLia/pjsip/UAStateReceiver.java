package com.TelviLia.pjsip;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;

import com.TelviLia.db.DBAdapter;
import com.TelviLia.service.SipService;
import com.TelviLia.ui.incall_main_wait;
import com.TelviLia.utils.CallLogHelper;
import com.TelviLia.utils.Log;

import org.pjsip.pjsua.MyPjsuaAppCallback;

/**
 * The call state of the user agent. SipService hands it to the native stack as its callback
 * object, so the stack reports incoming calls here; the call screens place, answer and end calls
 * through it. One call at a time.
 */
public class UAStateReceiver extends MyPjsuaAppCallback {

	public static final String THIS_FILE = "UAStateReceiver";

	public static final int CALL_NONE = 0;
	public static final int CALL_OUTGOING = 1;
	public static final int CALL_INCOMING = 2;
	public static final int CALL_CONFIRMED = 3;

	public interface CallStateListener {
		void onCallStateChanged(int state, String number);
	}

	public final SipService service;
	public int callState = CALL_NONE;
	public String callNumber = "";
	public String callType = "";
	/**
	 * When the call began (wall clock) and when it went out or was answered (elapsedRealtime, 0
	 * while it rings), in ms.
	 */
	public long callStart = 0;
	public long connectStart = 0;
	public boolean incoming = false;
	public CallStateListener listener;
	public Handler mainHandler = new Handler(Looper.getMainLooper());

	public UAStateReceiver(SipService service) {
		this.service = service;
	}

	public synchronized int getCallState() {
		return callState;
	}

	public synchronized String getCallNumber() {
		return callNumber;
	}

	public synchronized void setCallStateListener(CallStateListener l) {
		listener = l;
	}

	/** Places a call; refused while another call is up or no account is registered. */
	public boolean makeCall(String number, String calltype) {
		synchronized (this) {
			if (callState != CALL_NONE || !service.isRegistered()) {
				Log.d(THIS_FILE, "makeCall refused state:" + callState);
				return false;
			}
			callType = calltype;
			setState(CALL_OUTGOING, number);
		}
		return true;
	}

	/**
	 * Called back by the stack when an INVITE arrives. A call rejected from the notification
	 * before it arrived (incall_main_wait.autoreject) is turned down at once.
	 */
	public void onIncomingCall(String number) {
		synchronized (this) {
			if (callState != CALL_NONE) {
				Log.d(THIS_FILE, "onIncomingCall busy");
				return;
			}
			if (incall_main_wait.autoreject == 1) {
				incall_main_wait.autoreject = 0;
				Log.d(THIS_FILE, "onIncomingCall autoreject " + number);
				return;
			}
			callType = "";
			setState(CALL_INCOMING, number);
		}
		Intent intent = new Intent(service, incall_main_wait.class);
		intent.putExtra("Callnumber", number);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		service.startActivity(intent);
	}

	public boolean answer() {
		synchronized (this) {
			if (callState != CALL_INCOMING) {
				return false;
			}
			setState(CALL_CONFIRMED, getCallNumber());
		}
		return true;
	}

	/** Ends the current call, or rejects the ringing one. */
	public boolean hangup() {
		synchronized (this) {
			if (callState == CALL_NONE) {
				return false;
			}
			setState(CALL_NONE, getCallNumber());
		}
		return true;
	}

	/** Answers the ringing call or hangs up the current one; true when it did. */
	public boolean handleHeadsetButton() {
		int state = getCallState();
		Log.d(THIS_FILE, "handleHeadsetButton state:" + state);
		if (state == CALL_INCOMING) {
			return answer();
		}
		if (state == CALL_OUTGOING || state == CALL_CONFIRMED) {
			return hangup();
		}
		return false;
	}

	public final void setState(final int state, final String number) {
		final CallStateListener l;
		long now = SystemClock.elapsedRealtime();
		synchronized (this) {
			if (state == CALL_NONE && callState != CALL_NONE) {
				logCall(number, now);
			}
			if (callState == CALL_NONE) {
				callStart = System.currentTimeMillis();
				connectStart = 0;
				incoming = state == CALL_INCOMING;
			}
			if (state == CALL_OUTGOING || state == CALL_CONFIRMED) {
				connectStart = now;
			}
			callState = state;
			callNumber = number == null ? "" : number;
			l = listener;
		}
		Log.d(THIS_FILE, "call state " + state + " " + number);
		if (l != null) {
			mainHandler.post(new Runnable() {
				public void run() {
					l.onCallStateChanged(state, number);
				}
			});
		}
	}

	/**
	 * Writes the call that just ended to the call history (outgoing, incoming, or missed when an
	 * incoming call was not answered) and tells the history tab, as a missed call when it was one.
	 */
	public final synchronized void logCall(String number, long end) {
		int type = !incoming ? CallLog.Calls.OUTGOING_TYPE
				: connectStart > 0 ? CallLog.Calls.INCOMING_TYPE : CallLog.Calls.MISSED_TYPE;
		long duration = connectStart > 0 ? (end - connectStart) / 1000 : 0;
		DBAdapter db = new DBAdapter(service);
		db.open();
		db.insertCallLog(CallLogHelper.logValuesForCall(service, number, type, callStart, duration));
		db.close();
		Intent intent = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		intent.putExtra("type", type == CallLog.Calls.MISSED_TYPE ? "misscall" : "calllog");
		service.sendBroadcast(intent);
	}
}
