/*
 * Handles the device shutdown broadcast by stopping the SIP service whose intent SipHome holds in
 * a shared static field, clearing that field, then broadcasting a request to close the SIP stack.
 */
package com.TelviLia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.TelviLia.ui.SipHome;
import com.TelviLia.utils.Log;

public class ShutdownReceiver extends BroadcastReceiver {

	public String ACTION_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";
	public static final String THIS_FILE = "ShutdownReceiver";
	public ShutdownReceiver() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ACTION_SHUTDOWN)) {
			// A null intent means no stored service to stop; clearing it afterwards keeps a later
			// shutdown from stopping it again.
			if(SipHome.serviceIntent != null){
			    context.stopService(SipHome.serviceIntent);
			    SipHome.serviceIntent = null;
			}
			// This close request is broadcast whether or not a service intent was stored.
			Intent inte = new Intent("com.TelviLia.phone.ACTION_CLOSE_SIP_STACK");
			context.sendBroadcast(inte);
			System.out.println("----------******----------");
			System.out.println("Shut down this system!!!");
			Log.i(THIS_FILE, "Shut down this system!!!");
		}
	}
}
