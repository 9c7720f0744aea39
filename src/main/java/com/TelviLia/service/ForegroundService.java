/*
 * Posts the incoming-call notification and keeps the service in the foreground while it is shown.
 * Each start builds three PendingIntents to InCallActivity2: accept, reject, and open the screen.
 * They are wired to both a custom RemoteViews layout and standard notification actions. The
 * notification is posted through startForeground under notif_id, and onDestroy cancels that same
 * id. On API 26 and above a high-importance channel must exist before posting, so the channel is
 * created first on every start.
 */
package com.TelviLia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.TelviLia.R;
import com.TelviLia.ui.InCallActivity2;
import com.TelviLia.utils.Log;

/**
 * Started service only; it exposes no binder, so callers use startService or
 * startForegroundService with a "calling" extra.
 */
public class ForegroundService extends Service {

    public static final String THIS_FILE = "ForegroundService";
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means binding to this service always fails.
        return null;
    }
    public String tag =ForegroundService.class.getSimpleName();
    @Override
    public void onCreate() {

        super.onCreate();

    }

    @Override
    public void onDestroy() {
        // Removes the call notification posted under notif_id, so it does not outlive the service.
        super.onDestroy();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .cancel(notif_id);

    }
/**
 * Shared by startForeground and cancel; changing it in one place only would leave a stale
 * notification.
 */
public int notif_id=102;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY restarts can deliver a null intent, and the extra may be absent, so the
        // number falls back to an empty string.
        String phone_number = "";
        if (intent != null) {
            phone_number = intent.getStringExtra("calling");
        }
        if (phone_number == null) phone_number = "";

        Intent mNotifyIntent = new Intent(this, InCallActivity2.class);
        mNotifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // InCallActivity2 tells the buttons apart by this extra: "1" for accept, "2" for reject;
        // the plain content intent carries none.
        mNotifyIntent.putExtra("receivecall", "1");
        Log.d(THIS_FILE, "onStartCommand call --------------------------" + "calling:" + phone_number);

        mNotifyIntent.setPackage(getPackageName());

        // Request codes 10, 11 and 12 keep the three PendingIntents distinct; intent equality
        // ignores extras, so with one shared code FLAG_UPDATE_CURRENT would let the last extra
        // overwrite the others.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 10, mNotifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        Intent mRejectIntent = new Intent(this, InCallActivity2.class);
        mRejectIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        mRejectIntent.putExtra("receivecall", "2");
        mRejectIntent.setPackage(getPackageName());
        PendingIntent pendingRejectIntent = PendingIntent.getActivity(this, 11, mRejectIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);


        Intent contentIntent = new Intent(this, InCallActivity2.class);
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        contentIntent.setPackage(getPackageName());
        PendingIntent pendingContentIntent = PendingIntent.getActivity(this, 12,contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);


        String NOTIFICATION_CHANNEL_ID = "default_notification_channel_id_call";
        // The channel must be registered before the builder's notification is posted on API 26 and
        // above, or it is not shown there.
        createNotificationChannel(NOTIFICATION_CHANNEL_ID);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.layout_heads_up_notification);

        contentView.setOnClickPendingIntent(R.id.reject_call, pendingRejectIntent);
        contentView.setOnClickPendingIntent(R.id.accept_call, pendingIntent);
        contentView.setTextViewText(R.id.incomingcall_number, phone_number);

        NotificationCompat.Action actionAcceptCall = new NotificationCompat.Action.Builder(R.drawable.ic_jog_dial_answer, getString(R.string.receive_call), pendingIntent).build();
        NotificationCompat.Action actionRejectCall = new NotificationCompat.Action.Builder(R.drawable.ic_jog_dial_decline, getString(R.string.reject_call), pendingRejectIntent).build();

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.icon50)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon50))
                .setContentTitle(getString(R.string.calltype_incoming))
                .setContentText(phone_number)
                  .setWhen(System.currentTimeMillis())
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(phone_number))
                .setAutoCancel(true)
                .setSound(sound)
                .setVibrate(new long[0])
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .addAction(actionRejectCall)
                .addAction(actionAcceptCall)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_CALL);

        // Above Android 9 (API 29 and up) the notification launches the call screen as a
        // full-screen intent; on older versions a tap opens the same screen through the content
        // intent.
        if(Build.VERSION.SDK_INT> Build.VERSION_CODES.P) {
            Log.d(THIS_FILE, "onStartCommand call ------1-----------------" + "SDK_INT:" + Build.VERSION.SDK_INT);
            builder.setFullScreenIntent(pendingContentIntent, true);
        }else{
            Log.d(THIS_FILE, "onStartCommand call --------------------------" + "calling:" + phone_number);
            Log.d(THIS_FILE, "onStartCommand call ------2---------------" + "SDK_INT:" + Build.VERSION.SDK_INT);
            builder.setContentIntent(pendingContentIntent);
        }
        // 1 is NotificationCompat.VISIBILITY_PUBLIC, so the caller's number is shown on the lock
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) builder.setVisibility(1);

        Log.i(THIS_FILE, "onStartCommand call --------------------------" + "notif_id:" + notif_id);

        // Posts the notification and promotes the service in one call; the same id is cancelled in
        // onDestroy.
        startForeground(notif_id, builder.build());

        // START_STICKY asks the system to recreate the service after it is killed, usually with a
        // null intent.
        return START_STICKY;
    }

    /**
     * Returns null below API 26, where channels do not exist; callers here ignore the result.
     */
    public final NotificationChannel createNotificationChannel(String channelID) {
        NotificationChannel notificationChannel = null;
        if (Build.VERSION.SDK_INT >= 26) {

            String channelName = "Channel call notification";

            // Importance is fixed when a channel id is first created; recreating it later with the
            // same id does not raise or lower it.
            notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Call In Coming");
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        return notificationChannel;
    }
}
