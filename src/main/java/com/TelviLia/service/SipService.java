/*
 * Broadcasts and onStartCommand do not touch the stack themselves: they post work to stackHandler,
 * so registerAccounts, startStack, restartStack and destroyStack run one at a time on the SipStack
 * thread. accountStatus is the one state shared with other threads, because binder calls and
 * isRegistered read it from outside the stack thread, so every access holds this service's
 * monitor. updateStatus replaces that map whole, sets GetPhoneBook.sip_connect and sends
 * REGISTRATION_CHANGED for each id whose code moved. The static instance lets screens reach the
 * user agent through getUAStateReceiver. Closing the stack runs hangup, then destroyStack on the
 * stack thread, then stopSelf back on the main thread.
 */
package com.TelviLia.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.SQLException;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.TelviLia.api.ISipService;
import com.TelviLia.api.SipProfile;
import com.TelviLia.db.DBAdapter;
import com.TelviLia.pjsip.UAStateReceiver;
import com.TelviLia.ui.GetPhoneBook;
import com.TelviLia.ui.InCallActivity2;
import com.TelviLia.ui.incall_main_wait;
import com.TelviLia.utils.Concast;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.PreferencesProviderWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.app.pjsua.MyPjsuaAppConfig;
import my.app.pjsua.MyPjsuaAppContext;

import org.pjsip.pjsua.pjsuaConstants;

/**
 * Runs the SIP stack and registers the active accounts the database holds. It keeps each
 * account's registration state (announced by REGISTRATION_CHANGED with acc_id) and answers the
 * broadcasts the screens send: re-register, restart, new proxy addresses, account switched on or
 * off, make a call, back to the call, and close the stack.
 * The stack work runs on its own thread ("SipStack"), as the stack start resolves host names.
 */
public class SipService extends Service {

	/**
	 * Log tag used by every log line of the service.
	 */
	public static final String THIS_FILE = "SipService";

	/**
	 * Sent by updateStatus, limited to this package, with the account's SipProfile.id as the long
	 * extra acc_id.
	 */
	public static final String ACTION_REGISTRATION_CHANGED = "com.TelviLia.service.REGISTRATION_CHANGED";
	public static final String ACTION_SIP_ACCOUNT_RE_REGISTER = "com.TelviLia.service.ACTION_SIP_ACCOUNT_RE_REGISTER";
	public static final String ACTION_SIP_ACCOUNT_RE_START = "com.TelviLia.service.ACTION_SIP_ACCOUNT_RE_START";
	public static final String ACTION_UPDATE_SIP_PROXY_ADDR = "com.TelviLia.service.UPDATE_SIP_PROXY_ADDR";
	public static final String ACTION_ACCOUNT_ACTIVE_CHANGED = "com.TelviLia.service.ACCOUNT_ACTIVE_CHANGED";
	public static final String ACTION_HOME_PROCESS_MAKE_CALL = "com.TelviLia.service.ACTION_HOME_PROCESS_MAKE_CALL";
	public static final String ACTION_XMPP_CHAT_MAKE_CALL = "com.TelviLia.phone.ACTION_XMPP_CHAT_MAKE_CALL";
	public static final String ACTION_BACK_CALL_PROCESS = "com.TelviLia.service.ACTION_BACK_CALL_PROCESS";
	public static final String ACTION_CLOSE_SIP_STACK = "com.TelviLia.phone.ACTION_CLOSE_SIP_STACK";
	/**
	 * Both this action and ACTION_CLOSE_SIP_STACK lead to the same path: hangup, destroyStack,
	 * then stopSelf.
	 */
	public static final String ACTION_SIP_CAN_BE_STOPPED = "com.TelviLia.service.ACTION_SIP_CAN_BE_STOPPED";

	/** Registration status codes, as the registrar answers them (see ISipService). */
	public static final int STATUS_REGISTERED = 200;
	/**
	 * Given to active accounts while the stack failed to start, so a screen can tell this apart
	 * from an account switched off.
	 */
	public static final int STATUS_UNAVAILABLE = 503;
	/**
	 * Code for a switched-off account and for any id absent from accountStatus, as
	 * getAccountStatus returns it.
	 */
	public static final int STATUS_INACTIVE = -1;

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this object; it is
	 * null when no service runs.
	 */
	public static SipService instance = null;

	public MyPjsuaAppContext pjsuaAppContext = null;
	/**
	 * Written by startStack and destroyStack on the stack thread, and read there by
	 * registerAccounts and the proxy check.
	 */
	public boolean stackStarted = false;
	/**
	 * The proxy addresses as read from preferences (untrimmed) at the last start; the
	 * UPDATE_SIP_PROXY_ADDR handler compares the new extras against these two.
	 */
	public String stunInUse1 = null;
	public String stunInUse2 = null;
	public UAStateReceiver uaReceiver;
	/**
	 * Keyed by SipProfile.id. Always read or written under this service's monitor, because binder
	 * threads call getAccountStatus while the stack thread runs updateStatus.
	 */
	public final HashMap<Long, Integer> accountStatus = new HashMap<Long, Integer>();
	public HandlerThread stackThread;
	/**
	 * The handler of the SipStack thread; queuing every stack task here keeps start, stop and
	 * register in order and off the main thread.
	 */
	public Handler stackHandler;
	public Handler mainHandler;
	public PreferencesProviderWrapper prefProviderWrapper;

	/** The user agent of the running service, or null when the service is not running. */
	public static UAStateReceiver getUAStateReceiver() {
		// Reads the static once, so an onDestroy that clears instance between the check and the
		// use cannot cause a null dereference.
		SipService s = instance;
		return s == null ? null : s.uaReceiver;
	}

	/**
	 * Binder calls arrive on binder threads, which is one reason getAccountStatus is synchronized.
	 */
	public final ISipService.Stub binder = new ISipService.Stub() {
		@Override
		public int getAccountStatusCode(long accId) {
			return getAccountStatus(accId);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(THIS_FILE, "onCreate");
		instance = this;
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		uaReceiver = new UAStateReceiver(this);
		// Hands the user agent to the static receiver, so headset button presses act on this
		// service's calls.
		HeadsetButtonReceiver.setService(uaReceiver);
		// The headset button reaches HeadsetButtonReceiver (manifest, MEDIA_BUTTON) once it is the media button receiver.
		((AudioManager) getSystemService(Context.AUDIO_SERVICE))
				.registerMediaButtonEventReceiver(new ComponentName(this, HeadsetButtonReceiver.class));
		// The native library has to be loaded before startStack builds a MyPjsuaAppContext.
		MyPjsuaAppContext.loadJNILibrary();
		mainHandler = new Handler(Looper.getMainLooper());
		stackThread = new HandlerThread("SipStack");
		// The thread has to be started before getLooper, which waits until the looper exists.
		stackThread.start();
		stackHandler = new Handler(stackThread.getLooper());

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SIP_ACCOUNT_RE_REGISTER);
		filter.addAction(ACTION_SIP_ACCOUNT_RE_START);
		filter.addAction(ACTION_UPDATE_SIP_PROXY_ADDR);
		filter.addAction(ACTION_ACCOUNT_ACTIVE_CHANGED);
		filter.addAction(ACTION_HOME_PROCESS_MAKE_CALL);
		filter.addAction(ACTION_XMPP_CHAT_MAKE_CALL);
		filter.addAction(ACTION_BACK_CALL_PROCESS);
		filter.addAction(ACTION_CLOSE_SIP_STACK);
		filter.addAction(ACTION_SIP_CAN_BE_STOPPED);
		// On API 33 and above a receiver registered at run time has to say whether it is exported;
		// NOT_EXPORTED takes broadcasts only from this app. Older versions use the permission
		// string instead.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(serviceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(serviceReceiver, filter, Concast.RECEIVER_PERMISSION, null);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(THIS_FILE, "onStartCommand");
		// Each start command queues a full re-read of the accounts; START_STICKY has the system
		// recreate the service after it is killed, which runs this again.
		stackHandler.post(new Runnable() {
			public void run() {
				registerAccounts(-1, false, null);
			}
		});
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		Log.d(THIS_FILE, "onDestroy");
		try {
			unregisterReceiver(serviceReceiver);
		} catch (Exception e) {
			Log.e(THIS_FILE, "Not possible to unregister ", e);
		}
		// Posted before quitSafely, which still runs tasks already queued, so the stack is
		// destroyed before the thread ends. The receiver is unregistered first so no new tasks
		// follow.
		stackHandler.post(new Runnable() {
			public void run() {
				destroyStack();
			}
		});
		stackThread.quitSafely();
		if (instance == this) {
			instance = null;
		}
		// The media button receiver is released only while it still holds this service's user
		// agent, so a newer service instance keeps it.
		if (HeadsetButtonReceiver.UAReceiver == uaReceiver) {
			HeadsetButtonReceiver.setService(null);
			((AudioManager) getSystemService(Context.AUDIO_SERVICE))
					.unregisterMediaButtonEventReceiver(new ComponentName(this, HeadsetButtonReceiver.class));
		}
		super.onDestroy();
	}

	public final BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();
			Log.d(THIS_FILE, "onReceive " + action);
			if (ACTION_SIP_ACCOUNT_RE_REGISTER.equals(action)) {
				stackHandler.post(new Runnable() {
					public void run() {
						registerAccounts(-1, false, null);
					}
				});
			} else if (ACTION_SIP_ACCOUNT_RE_START.equals(action)) {
				stackHandler.post(new Runnable() {
					public void run() {
						restartStack();
					}
				});
			} else if (ACTION_UPDATE_SIP_PROXY_ADDR.equals(action)) {
				// The extras are read here, but the comparison runs on the stack thread, where
				// stunInUse1 and stunInUse2 are written.
				final String addr1 = intent.getStringExtra("sipproxy_address1");
				final String addr2 = intent.getStringExtra("sipproxy_address2");
				stackHandler.post(new Runnable() {
					public void run() {
						// Restarts when the stack is down or either address differs by same();
						// with both addresses unchanged and the stack running, nothing happens.
						if (!stackStarted || !same(addr1, stunInUse1) || !same(addr2, stunInUse2)) {
							restartStack();
						}
					}
				});
			} else if (ACTION_ACCOUNT_ACTIVE_CHANGED.equals(action)) {
				// The default -1 matches no account in registerAccounts unless an account id is
				// -1, so a notice without acc_id changes no active flag.
				final long accId = intent.getLongExtra("acc_id", -1);
				final boolean activate = intent.getBooleanExtra("activate", false);
				final SipProfile body = intent.getParcelableExtra("accbody");
				stackHandler.post(new Runnable() {
					public void run() {
						registerAccounts(accId, activate, body);
					}
				});
			} else if (ACTION_HOME_PROCESS_MAKE_CALL.equals(action) || ACTION_XMPP_CHAT_MAKE_CALL.equals(action)) {
				// Runs on the main thread with no stack work; a blank or missing number is
				// ignored, and the activity needs NEW_TASK because it is started from a service.
				String number = intent.getStringExtra("number");
				if (number == null || number.trim().length() == 0) {
					return;
				}
				Intent call = new Intent(SipService.this, incall_main_wait.class);
				call.putExtra("Callnumber", number.trim());
				call.putExtra("calltype", intent.getStringExtra("calltype"));
				call.putExtra("name", intent.getStringExtra("name"));
				call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(call);
			} else if (ACTION_BACK_CALL_PROCESS.equals(action)) {
				// Home came to the front while a call is up without its screen: bring it back.
				if (uaReceiver.getCallState() != UAStateReceiver.CALL_NONE) {
					Intent back = new Intent(SipService.this, InCallActivity2.class);
					back.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(back);
				}
			} else if (ACTION_CLOSE_SIP_STACK.equals(action) || ACTION_SIP_CAN_BE_STOPPED.equals(action)) {
				// The hangup comes before destroyStack so the call ends while the stack still
				// exists. stopSelf is posted back to the main thread, and the later onDestroy's
				// second destroyStack finds nothing left to destroy and no status to change.
				stackHandler.post(new Runnable() {
					public void run() {
						uaReceiver.hangup();
						destroyStack();
						mainHandler.post(new Runnable() {
							public void run() {
								stopSelf();
							}
						});
					}
				});
			}
		}
	};

	/**
	 * Null-safe equality: two nulls count as equal, and null against any string does not.
	 */
	public static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * The lock is reentrant, so updateStatus can call this while it already holds the monitor.
	 */
	public synchronized int getAccountStatus(long accId) {
		Integer code = accountStatus.get(accId);
		return code == null ? STATUS_INACTIVE : code;
	}

	/** True when at least one account is registered. */
	public synchronized boolean isRegistered() {
		// True when any account in accountStatus has STATUS_REGISTERED.
		return accountStatus.containsValue(STATUS_REGISTERED);
	}

	/**
	 * Reads the accounts again and registers the active ones, starting the stack if it is not up.
	 * changedId/activate/body carry an ACCOUNT_ACTIVE_CHANGED notice (changedId -1 for none),
	 * which may come before the database holds the change.
	 */
	public void registerAccounts(long changedId, boolean activate, SipProfile body) {
		// If the database throws, the list holds only what was added before the failure, and
		// updateStatus treats accounts missing from it as removed.
		List<SipProfile> accounts = new ArrayList<SipProfile>();
		DBAdapter database = new DBAdapter(this);
		try {
			database.open();
			accounts.addAll(database.getListAccounts());
			database.close();
		} catch (SQLException e) {
			Log.e(THIS_FILE, "Can't read the accounts", e);
		}
		// The body from an ACCOUNT_ACTIVE_CHANGED notice is added only when its id is not yet in
		// the database list, which covers a notice that arrives before the row is written.
		if (body != null) {
			boolean found = false;
			for (SipProfile acc : accounts) {
				found |= acc.id == body.id;
			}
			if (!found) {
				accounts.add(body);
			}
		}
		boolean anyActive = false;
		for (SipProfile acc : accounts) {
			// The notice overrides the database copy: with changedId 5 and activate false, account
			// 5 counts as off even if its row still says active.
			if (acc.id == changedId) {
				acc.active = activate;
			}
			anyActive |= acc.active;
		}
		// The stack starts only when some account is active; when none is and the stack is
		// running, it keeps running and every account gets STATUS_INACTIVE.
		if (anyActive && !stackStarted) {
			startStack();
		}
		HashMap<Long, Integer> status = new HashMap<Long, Integer>();
		for (SipProfile acc : accounts) {
			int code = STATUS_INACTIVE;
			if (acc.active) {
				// REGISTERED here follows from the stack having started, not from an answer of the
				// registrar.
				code = stackStarted ? STATUS_REGISTERED : STATUS_UNAVAILABLE;
			}
			status.put(acc.id, code);
			Log.d(THIS_FILE, "account " + acc.id + " " + acc.acc_id + " via " + acc.reg_uri + " status " + code);
		}
		updateStatus(status);
		// Once at least one account is registered, the preference reqregisteracc is set to "0".
		if (isRegistered()) {
			prefProviderWrapper.setPreferenceStringValue("reqregisteracc", "0");
		}
	}

	/**
	 * Starts the stack. The SIP proxies of the startup configuration (sipproxy_address1/2, host:port)
	 * serve as its STUN servers; before a configuration is stored, MyPjsuaAppConfig's own.
	 */
	public void startStack() {
		// Any address that is empty after trimming leaves the default STUN server of
		// MyPjsuaAppConfig in place.
		MyPjsuaAppConfig conf = new MyPjsuaAppConfig();
		String addr1 = prefProviderWrapper.getPreferenceStringValue("sipproxy_address1", "");
		String addr2 = prefProviderWrapper.getPreferenceStringValue("sipproxy_address2", "");
		if (addr1 != null && addr1.trim().length() > 0) {
			conf.setStunSrv1(addr1.trim());
		}
		if (addr2 != null && addr2.trim().length() > 0) {
			conf.setStunSrv2(addr2.trim());
		}
		// Stored as read, before trimming, so the proxy update check compares raw strings.
		stunInUse1 = addr1;
		stunInUse2 = addr2;
		pjsuaAppContext = new MyPjsuaAppContext(conf, uaReceiver);
		int status = pjsuaAppContext.start();
		Log.d(THIS_FILE, "stack start status " + status);
		// On failure the context is dropped, so destroyStack has nothing to destroy and the next
		// registerAccounts with an active account tries to start the stack again.
		stackStarted = status == pjsuaConstants.PJ_SUCCESS;
		if (!stackStarted) {
			pjsuaAppContext = null;
		}
	}

	/**
	 * Every known account gets STATUS_INACTIVE but stays in the map, so each one that was not
	 * already inactive is announced.
	 */
	public void destroyStack() {
		if (pjsuaAppContext != null) {
			pjsuaAppContext.destroy();
			pjsuaAppContext = null;
		}
		stackStarted = false;
		HashMap<Long, Integer> status = new HashMap<Long, Integer>();
		synchronized (this) {
			for (Long accId : accountStatus.keySet()) {
				status.put(accId, STATUS_INACTIVE);
			}
		}
		updateStatus(status);
	}

	public void restartStack() {
		// The call is hung up first, then the stack is destroyed; because stackStarted is now
		// false, registerAccounts starts a fresh stack when any account is active.
		uaReceiver.hangup();
		destroyStack();
		registerAccounts(-1, false, null);
	}

	/** Takes the new states, announces each change and keeps sip_connect in step. */
	public void updateStatus(HashMap<Long, Integer> status) {
		// Changed ids are gathered under the lock, and the broadcasts are sent after it is
		// released, so sendBroadcast never runs while the monitor is held.
		List<Long> changed = new ArrayList<Long>();
		synchronized (this) {
			for (Map.Entry<Long, Integer> e : status.entrySet()) {
				// Covers new and changed ids, since an absent id reads as STATUS_INACTIVE; a new
				// id that is inactive is therefore not announced.
				if (getAccountStatus(e.getKey()) != e.getValue()) {
					changed.add(e.getKey());
				}
			}
			// Ids dropped from the new map count as changed only if they were not inactive: old
			// {3:200, 4:-1} and new {} announce only 3.
			for (Long accId : accountStatus.keySet()) {
				if (!status.containsKey(accId) && accountStatus.get(accId) != STATUS_INACTIVE) {
					changed.add(accId);
				}
			}
			accountStatus.clear();
			accountStatus.putAll(status);
			// The static flag is true while any account in the new map has STATUS_REGISTERED.
			GetPhoneBook.sip_connect = accountStatus.containsValue(STATUS_REGISTERED);
		}
		for (Long accId : changed) {
			Intent intent = new Intent(ACTION_REGISTRATION_CHANGED);
			intent.putExtra("acc_id", accId.longValue());
			// setPackage restricts delivery to this app's own receivers.
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
	}
}
