package com.TelviLia.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.RemoteException;

import com.TelviLia.R;
import com.TelviLia.api.ISipService;

/**
 * How an account's registration state is shown, read from SipService through its binder.
 */
public class AccountListUtils {

	public static final String THIS_FILE = "AccountListUtils";

	public static final class AccountStatusDisplay {
		public String statusLabel;
		public int statusColor;
		public int checkBoxIndicator;
		public String statusText;
		public int statusCode;
	}

	/**
	 * Inactive until the service says otherwise: registered (status 200), or active but not
	 * registered (any other status of an active account). A null service shows inactive.
	 */
	public static AccountStatusDisplay getAccountDisplay(Context context, ISipService service, long accountId) {
		AccountStatusDisplay display = new AccountStatusDisplay();
		display.statusLabel = context.getString(R.string.acct_inactive);
		display.statusColor = Color.GRAY;
		display.checkBoxIndicator = R.drawable.register_not;
		display.statusText = "";
		display.statusCode = -1;
		if (service == null) {
			return display;
		}
		try {
			display.statusCode = service.getAccountStatusCode(accountId);
		} catch (RemoteException e) {
			Log.e(THIS_FILE, "Can't read the account state", e);
			return display;
		}
		if (display.statusCode == 200) {
			display.statusLabel = context.getString(R.string.acct_registered);
			display.statusColor = Color.GREEN;
			display.checkBoxIndicator = R.drawable.icon50;
			display.statusText = "OK";
		} else if (display.statusCode >= 0) {
			display.statusLabel = context.getString(R.string.acct_unregistered);
			display.statusColor = Color.RED;
			display.statusText = display.statusCode == 503 ? "Service Unavailable" : "";
		}
		return display;
	}
}
