/*
 * Ties the dial pad, the call buttons and the balance display of SipHome's dial tab to two
 * helpers. Pad keys append their label to numberView, and call() opens incall_main_wait with the
 * number and a calltype of "1" or "2". The balance comes from httpgetdataserver through
 * Messengers: binding registers this screen as a client and asks at once, onResume asks again, and
 * the reply handler writes into the static getuserBal view. onDestroy unregisters, unbinds and
 * clears that static only if it is still this screen's view.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.TelviLia.R;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.httpgetdataserver;

/**
 * SipHome's dial tab: a number field with a dial pad, free and paid call buttons that open the
 * call screen, and the account balance, asked of httpgetdataserver (request 1, MSG_GET_BALANCE)
 * each time the tab shows. Started with CallFromPhoneBook "yes", username and usernumber, it
 * fills in that number.
 */
public class Dialer extends Activity implements View.OnClickListener {

	/**
	 * Log tag.
	 */
	public static final String THIS_FILE = "Dialer";

	/** The balance view; callingcard writes the new balance into it. */
	public static TextView getuserBal = null;

	/**
	 * Each of these keys sends its visible label to numberView through the last branch of onClick.
	 */
	public static final int[] PAD_KEYS = { R.id.dialer_key_0, R.id.dialer_key_1, R.id.dialer_key_2, R.id.dialer_key_3,
			R.id.dialer_key_4, R.id.dialer_key_5, R.id.dialer_key_6, R.id.dialer_key_7, R.id.dialer_key_8,
			R.id.dialer_key_9, R.id.dialer_key_star, R.id.dialer_key_pound };

	public EditText numberView;
	public PreferencesProviderWrapper prefProviderWrapper;
	public boolean mhttpgetIsBound = false;
	/**
	 * Messenger to httpgetdataserver; null until onServiceConnected and again after a disconnect.
	 */
	public Messenger mService_dialer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialer);
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		getuserBal = (TextView) findViewById(R.id.dialer_balance);
		numberView = (EditText) findViewById(R.id.dialer_number);
		for (int id : PAD_KEYS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.dialer_delete).setOnClickListener(this);
		findViewById(R.id.dialer_call_free).setOnClickListener(this);
		findViewById(R.id.dialer_call_paid).setOnClickListener(this);
		fillFromIntent(getIntent());
		// Bound through the application context, so onDestroy unbinds through the same context;
		// the result says whether the bind began.
		mhttpgetIsBound = getApplicationContext().bindService(new Intent(Dialer.this, httpgetdataserver.class),
				mConnection_dialer_http, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		fillFromIntent(intent);
	}

	public final void fillFromIntent(Intent intent) {
		// Only an intent with CallFromPhoneBook "yes" fills the fields; any other intent leaves
		// the typed number as it is.
		if (intent != null && "yes".equals(intent.getStringExtra("CallFromPhoneBook"))) {
			String number = intent.getStringExtra("usernumber");
			String name = intent.getStringExtra("username");
			numberView.setText(number == null ? "" : number);
			((TextView) findViewById(R.id.dialer_name)).setText(name == null ? "" : name);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		requestBalance();
	}

	@Override
	public void onDestroy() {
		// The client is unregistered before unbinding, so the service stops replying to this
		// screen's messenger.
		if (mhttpgetIsBound) {
			if (mService_dialer != null) {
				try {
					Message msg = Message.obtain(null, httpgetdataserver.MSG_UNREGISTER_CLIENT);
					msg.replyTo = httpdialerMessenger;
					mService_dialer.send(msg);
				} catch (RemoteException e) {
				}
			}
			getApplicationContext().unbindService(mConnection_dialer_http);
			mhttpgetIsBound = false;
		}
		// Another Dialer may have replaced the static view since, so it is cleared only while it
		// is still this screen's view.
		if (getuserBal == findViewById(R.id.dialer_balance)) {
			getuserBal = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dialer_delete) {
			String number = numberView.getText().toString();
			if (number.length() > 0) {
				// Removes the last character; an empty field is left alone.
				numberView.setText(number.substring(0, number.length() - 1));
			}
		} else if (id == R.id.dialer_call_free) {
			call("1");
		} else if (id == R.id.dialer_call_paid) {
			call("2");
		} else {
			// Any other click comes from a pad key, whose label text is appended.
			numberView.append(((TextView) v).getText());
		}
	}

	/** Opens the call screen with the number; an empty number does nothing. */
	public final void call(String calltype) {
		// Only spaces are removed: "12 34" becomes "1234".
		String number = numberView.getText().toString().replaceAll(" ", "");
		if (number.length() == 0) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("Callnumber", number);
		intent.putExtra("calltype", calltype);
		intent.setClass(Dialer.this, incall_main_wait.class);
		startActivity(intent);
	}

	/** Asks httpgetdataserver for the balance of the stored username (none asked without one). */
	public final void requestBalance() {
		String username = prefProviderWrapper.getPreferenceStringValue("username", "");
		// Skipped until the service is connected; onServiceConnected calls this again, which
		// covers an onResume that comes before the connection.
		if (!mhttpgetIsBound || mService_dialer == null || username.length() == 0) {
			return;
		}
		try {
			// The request number MSG_GET_BALANCE goes in arg1, and obj holds the server URL
			// followed by the username.
			Message msg = Message.obtain(null, httpgetdataserver.MSG_SET_INT_VALUE, httpgetdataserver.MSG_GET_BALANCE, 0,
					new String[] { getResources().getString(R.string.httpurl_str), username });
			msg.replyTo = httpdialerMessenger;
			mService_dialer.send(msg);
		} catch (RemoteException e) {
			Log.e(THIS_FILE, "balance request not sent", e);
		}
	}

	public class httpClientHandler_dialer extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != httpgetdataserver.MSG_SET_STRING_VALUE) {
				super.handleMessage(msg);
				return;
			}
			Bundle data = msg.getData();
			Log.d(THIS_FILE, "reply " + data.getString("requestid") + " errorcode:" + data.getString("errorcode")
					+ " balance:" + data.getString("balance"));
			// Only a reply to request "1" with error code "000" updates the view; any other reply
			// is only logged.
			if ("1".equals(data.getString("requestid")) && "000".equals(data.getString("errorcode"))
					&& getuserBal != null) {
				getuserBal.setText(getResources().getString(R.string.balance_leble) + data.getString("balance"));
			}
		}
	}

	/**
	 * Built while the activity is constructed, so the handler uses the main looper and replies
	 * update views on the main thread.
	 */
	public final Messenger httpdialerMessenger = new Messenger(new httpClientHandler_dialer());

	public ServiceConnection mConnection_dialer_http = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService_dialer = new Messenger(service);
			try {
				// Registers with ModuleName "Dialer" before the first balance request.
				Message msg = Message.obtain(null, httpgetdataserver.MSG_REGISTER_CLIENT);
				msg.replyTo = httpdialerMessenger;
				Bundle capsule = new Bundle();
				capsule.putString("ModuleName", "Dialer");
				msg.setData(capsule);
				mService_dialer.send(msg);
			} catch (RemoteException e) {
			}
			requestBalance();
		}

		public void onServiceDisconnected(ComponentName name) {
			// mhttpgetIsBound stays true, so requestBalance returns early until the service
			// connects again.
			mService_dialer = null;
		}
	};
}
