/*
 * Handles the boot-completed broadcast by tearing down SIP state: it stops any service whose
 * intent SipHome still holds, then broadcasts a request to close the SIP stack, and logs the boot.
 */
package com.TelviLia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.TelviLia.ui.SipHome;
import com.TelviLia.utils.Log;

public class BootReceiver extends BroadcastReceiver {

	//RECEIVE_BOOT_COMPLETED
	public static final String THIS_FILE = "BootReceiver";
	public String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the boot action triggers the teardown; any other action delivered here is ignored.
		if (intent.getAction().equals(ACTION_BOOT))
		{
			if (SipHome.serviceIntent != null) {
				context.stopService(SipHome.serviceIntent);
				// Clearing the shared intent after stopping keeps later code from stopping the
				// service again with a stale intent.
				SipHome.serviceIntent=null;
			}

			// The close request is sent even when no service intent was held.
			Intent intentCloseSipStack= new Intent("com.TelviLia.phone.ACTION_CLOSE_SIP_STACK");
			context.sendBroadcast(intentCloseSipStack);
 

			System.out.println("----------******----------");
			System.out.println("Boot this system!!!");
			Log.i(THIS_FILE,"Boot this system!!!");
		}
	}

}
