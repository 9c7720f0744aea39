/*
 * Forwards headset hook presses to the UAStateReceiver registered through setService, and stops
 * the broadcast when that receiver consumes the press.
 */
package com.TelviLia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.TelviLia.pjsip.UAStateReceiver;
import com.TelviLia.utils.Log;

/**
 * 监听耳机键的广播
 */

public class HeadsetButtonReceiver extends BroadcastReceiver {


    public static final String THIS_FILE = "HeadsetButtonReceiver";
    public static UAStateReceiver UAReceiver;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(THIS_FILE, "onReceive");

        // Presses are ignored until setService has stored a receiver.
        if(UAReceiver == null) return;

        if(Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            Log.d(THIS_FILE, "Key : " + event.getKeyCode());
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                // 79 is KeyEvent.KEYCODE_HEADSETHOOK, and only key-down events are handled, so
                // each press is acted on once.
                if(event.getKeyCode() == 79) {
                    // This is a headset button
                    if(UAReceiver.handleHeadsetButton()) {
                        // Stops the broadcast reaching other receivers; this only has an effect on
                        // ordered broadcasts.
                        abortBroadcast();
                    }
                }
            }
        }

    }

    /**
     * Stores the receiver in a static field, so one receiver serves every instance of this class.
     */
    public static void setService(UAStateReceiver stateReceiver) {
        UAReceiver = stateReceiver;
    }


}
