/*
 * Tracks whether the app process is in the foreground by setting a static flag when the process
 * lifecycle starts or stops. Other code can read is_Foreground without holding a lifecycle
 * reference.
 */
package com.TelviLia.service;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.TelviLia.utils.Log;

public class AppLifecycleObserver implements LifecycleObserver {
    public static final String TAG = "com.TelviLia.service.AppLifecycleObserver";
    /**
     * Starts false, so it reads as background until the first ON_START arrives after
     * CrashApplication registers this observer.
     */
    public static boolean is_Foreground = false;

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        //已进入前台
    	is_Foreground=true;
    	 
        Log.i("SIPUAReceiver", " onEnterForeground*************************************is_Foreground："+is_Foreground);

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
    	// Set on ON_STOP, which the process lifecycle sends only after every activity has stopped.
    	is_Foreground=false;
    	 
    	   Log.i("SIPUAReceiver", " onEnterBackground-----------------------------is_Foreground:"+is_Foreground);
    }
}
