/*
 * Runs briefly as a foreground service and then removes itself. onCreate posts a notification, on
 * Android 8.0 and later through a low-importance channel it creates first. It then promotes the
 * service to the foreground under notification ID 1 and, one second later, leaves the foreground,
 * cancels ID 1 and stops itself; onDestroy repeats that removal. onBind returns null, so the
 * service can only be started, not bound.
 */
package com.TelviLia.Android8;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.TelviLia.R;
import com.TelviLia.utils.Log;

public class InnerService extends Service {

	public static final String THIS_FILE = "SIP SRV";
	private static final String CHANNEL_ID = "InnerService";

	@Override
	public void onCreate() {
		super.onCreate();
		Notification.Builder builder;
		// From Android 8.0 a notification must name a channel, and creating a channel whose ID
		// already exists makes no new channel, so every onCreate can repeat this call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager channelManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			channelManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, THIS_FILE, NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		Log.d(THIS_FILE,"InnerService  REGISTER_NOTIF_ID builder:"+builder);
		builder.setSmallIcon(R.drawable.icon50);

		// ID 1 must match the cancel(1) calls below, or the notification would outlive the
		// foreground state.
		startForeground(1, builder.build());
		// Leave the foreground state again shortly after entering it
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d(THIS_FILE,"stopForeground InnerService ----------------------------------------------REGISTER_NOTIF_ID");
				stopForeground(true);
				NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(1);
				// stopSelf leads to onDestroy, which runs the same stopForeground and cancel steps
				// a second time.
				stopSelf();
			}
		}, 1000);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(THIS_FILE,"onDestroy InnerService ----------------------------------------------REGISTER_NOTIF_ID");
		stopForeground(true);
		NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(1);
	}
}
