/*
 * Turns an incoming SMS broadcast into one long toast, with one line per message giving its sender
 * and body.
 */
package com.TelviLia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.widget.Toast;

public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Bundle bundle = intent.getExtras();
		SmsMessage[] msgs = null;
		
		// With no extras there are no PDUs, so nothing is shown.
		if (bundle != null) {
			// The "pdus" extra holds one raw byte-array PDU per message part, each decoded below.
			Object[] pdus = (Object[])bundle.get("pdus");
			msgs = new SmsMessage[pdus.length];
			String msg = "";
			for (int i = 0; i < msgs.length; i++) {
				msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
				msg += "SMS from " + msgs[i].getOriginatingAddress();
				msg += " :";
				msg += msgs[i].getMessageBody().toString();
				// Fixed text and a newline end each message's line in the toast.
				msg += "tester asdsad" + "\n";
			}

		    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}

}
