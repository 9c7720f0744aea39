/*
 * Application subclass that sets up process-wide services at startup, in this order: the crash
 * handler, multidex, the foreground observer, JPush and Firebase. It also has a helper that forces
 * the display density to fixed values while keeping the screen's pixel size.
 */
package com.TelviLia.service;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.google.firebase.FirebaseApp;

import com.TelviLia.ui.CrashHandler;

public class CrashApplication extends MultiDexApplication {
	 public static final boolean DebugFlag = true;
	  
	@Override
	public void onCreate(){
		  super.onCreate();

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());




		MultiDex.install(this);

		//进前后台判断
		AppLifecycleObserver appLifecycleObserver = new AppLifecycleObserver();
		// Observing ProcessLifecycleOwner reports start and stop for the whole app rather than for
		// one activity, which is what AppLifecycleObserver.is_Foreground reflects.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(appLifecycleObserver);

		// Debug mode is set before init so that it applies from initialisation on.
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		FirebaseApp.initializeApp(this);


	}
	 
	public void displayBriefMemory() {
		final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
	}
 

	/**
	 * Overwrites the context's DisplayMetrics with density 0.8125 (160 dpi × 0.8125 = 130 dpi) but
	 * keeps the real pixel width and height. Dimensions in dp then shrink; for example, 100dp
	 * becomes about 81 px.
	 */
	public static void changeMetrics(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		DisplayMetrics metrics = new DisplayMetrics();
		metrics.scaledDensity = 0.8125f;
		metrics.density = 0.8125f;
		metrics.densityDpi =  130;
		metrics.xdpi = 130;
		metrics.ydpi = 130;
		metrics.heightPixels = displayMetrics.heightPixels;
		metrics.widthPixels = displayMetrics.widthPixels;
		// setTo copies every field from metrics, so any field not assigned above takes its value
		// from a new DisplayMetrics instead of the current one.
		context.getResources().getDisplayMetrics().setTo(metrics);
	}
}
