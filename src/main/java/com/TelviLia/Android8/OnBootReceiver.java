/*
 * Responds to a received broadcast by building an explicit intent that targets SipService in the
 * receiving context.
 */
package com.TelviLia.Android8;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.TelviLia.service.SipService;

public class OnBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		Intent serviceIntent = new Intent(context, SipService.class);
	}
}
