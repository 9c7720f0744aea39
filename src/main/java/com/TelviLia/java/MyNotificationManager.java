/*
 * Builds and posts the app's notifications through the system NotificationManager: notification
 * channels, an incoming-call alert with answer and reject actions, and plain text alerts that open
 * the startup screen. Nothing is kept between calls, and each method fetches the manager itself.
 * showChannel1Notification and showChannel2Notification post to channels "1" and "2", which only
 * initNotificationChannel creates, so it must run first. The call alert creates its own channel
 * and always uses notification id 0. The text alerts use MyFirebaseMessagingService.GCM_NOTIFY_ID,
 * so a new text replaces the one already shown.
 */
package com.TelviLia.java;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.TelviLia.R;
import com.TelviLia.ui.incall_main_wait;
import com.TelviLia.ui.startup;

public class MyNotificationManager {
    public final static String 	TAG = "MyNotificationManager";
    	

    /**
     * Creates channel group "a" and two default-importance channels with green lights: "1" is
     * outside any group and shows a badge, "2" is placed in group "a". Both IDs are fixed strings,
     * so calling this again re-registers the same channels rather than adding new ones.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void initNotificationChannel(Context context){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannelGroup groupA = new NotificationChannelGroup("a","a");
        notificationManager.createNotificationChannelGroup(groupA);
        NotificationChannel channel1 = new NotificationChannel("1", "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
        channel1.enableLights(true);
        channel1.setLightColor(Color.GREEN);
        channel1.setShowBadge(true);
        notificationManager.createNotificationChannel(channel1);
        NotificationChannel channel2 = new NotificationChannel("2", "Channel2", NotificationManager.IMPORTANCE_DEFAULT);
        channel2.enableLights(true);
        channel2.setLightColor(Color.GREEN);
        channel2.setGroup("a");
        notificationManager.createNotificationChannel(channel2);

    }

    /**
     * Posts a bare notification with only a small icon, on the channel whose id is the decimal
     * text of 0x1234, i.e. "4660". It uses notification id 0x1234, the same id as
     * showChannel1Notification, so each replaces the other's notification.
     */
    public static void showNotificationWrong(Context context){

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,Integer.toString(0x1234));
            builder.setSmallIcon(android.R.drawable.stat_notify_chat);
    
        // 通过 builder 构建通知并且显示到手机的通知栏中
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0x1234, builder.build());
      
    }


    /**
     * Registers a high-importance, lock-screen-public channel under the given id and returns it,
     * or returns null below API 26, where channels do not exist. Callers may ignore the result, as
     * Create_Notification2 does. Re-registering an existing id keeps the settings the system
     * already holds for that channel, so light colour and importance here take effect only the
     * first time.
     */
    public static NotificationChannel createNotificationChannel(String channelId , Context context) {
        NotificationChannel channel=null;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return channel;
        }
        channel = new NotificationChannel(channelId, "Channel call notification", NotificationManager.IMPORTANCE_HIGH);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Call In Coming");
        channel.setShowBadge(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        return channel;
    }

    /**
     * Posts the incoming-call alert for BuddyId, with reject and answer actions that both open
     * incall_main_wait. They are told apart only by the "receivecall" extra: "1" for answer, "2"
     * for reject.
     */
    public static void Create_Notification2(String BuddyId,Context context)
    {

            Intent intent_call = new Intent(context, incall_main_wait.class);

            intent_call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent_call.putExtra("receivecall", "1");
            intent_call.putExtra("Callnumber", "");
            intent_call.putExtra("calltype", "gcm");
            Log.d(TAG, "Create_Notification2 call --------------------------calling:"+BuddyId);
            intent_call.setPackage(context.getPackageName());
            // Request codes 10, 11 and 12 keep the three PendingIntents separate: the intents
            // target the same activity and differ only in extras, so with a shared code
            // FLAG_UPDATE_CURRENT would merge them and the last extras would win.
            PendingIntent callI = PendingIntent.getActivity(context, 10, intent_call, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            Intent  intent_cancel = new Intent(context, incall_main_wait.class);
            intent_cancel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent_cancel.putExtra("receivecall", "2");
            intent_cancel.putExtra("Callnumber", "");
            intent_cancel.putExtra("calltype", "gcm");
            intent_cancel.setPackage(context.getPackageName());
            PendingIntent cancelIntent = PendingIntent.getActivity(context, 11, intent_cancel, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            Intent  intent_message = new Intent(context, incall_main_wait.class);
            intent_message.putExtra("Callnumber", "");
            intent_message.putExtra("calltype", "gcm");
            intent_call.putExtra("receivecall", "1");
            intent_message.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent_message.setPackage(context.getPackageName());
            PendingIntent messageIntent = PendingIntent.getActivity(context, 12, intent_message, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            // The same channel id is passed to the builder and to setChannelId below, so it must
            // match the channel registered on the next line.
            String CALL_NOTIFICATION_CHANNEL_ID="default_call_notification_channel_id_call";

            createNotificationChannel(CALL_NOTIFICATION_CHANNEL_ID,context);
            RemoteViews collapsedView = new RemoteViews(context.getPackageName(),
                    R.layout.layout_heads_up_notification2);


        collapsedView.setOnClickPendingIntent(R.id.reject_call, cancelIntent);
        collapsedView.setOnClickPendingIntent(R.id.accept_call, callI);

            collapsedView.setTextViewText(R.id.incomingcall_number, BuddyId);

            // Answer fires callI, which carries receivecall "1". Reject fires cancelIntent, which
            // carries receivecall "2".
            NotificationCompat.Action answerAction =
                    new NotificationCompat.Action.Builder(R.drawable.ic_jog_dial_answer, context.getString(R.string.receive_call),
                            callI).build();
            NotificationCompat.Action hangAction =
                    new NotificationCompat.Action.Builder(R.drawable.ic_jog_dial_decline, context.getString(R.string.reject_call),
                            cancelIntent).build();
            // Actions are added reject first, then answer, and that order decides their order on
            // screen. The vibrate pattern alternates 1000 ms off and on, starting with a wait, and
            // the lights blink red 3000 ms on, 3000 ms off. On API 26 and later, sound, vibration,
            // lights and priority come from the channel instead of these builder calls.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CALL_NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.icon50)

                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon50))

                    .setContentTitle(context.getString(R.string.calltype_incoming))
                    .setContentText(BuddyId)
                    .setWhen(System.currentTimeMillis())
                    .setChannelId(CALL_NOTIFICATION_CHANNEL_ID)

                    .setStyle(new NotificationCompat.BigTextStyle().bigText(BuddyId))
                    .setAutoCancel(false)

                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
                .setLights(Color.RED, 3000, 3000)
                .setDefaults(Notification.DEFAULT_VIBRATE|Notification.DEFAULT_SOUND)
                .addAction(hangAction)
                .addAction(answerAction)

                    .setPriority(Notification.PRIORITY_MAX)
                    .setCategory(Notification.CATEGORY_CALL);


            // Version checks from here on only log. Posting is the same on every branch.
            int SDK_INT = android.os.Build.VERSION.SDK_INT;

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
            Log.d(TAG, "Create_Notification2 call ------1-----------------SDK_INT:"+SDK_INT);
        } else {
            Log.d(TAG, "Create_Notification2 call --------------------------calling:"+BuddyId);
            Log.d(TAG, "Create_Notification2 call ------2---------------SDK_INT:"+SDK_INT);

        }
            // Public visibility shows the caller text on the lock screen as well. The check keeps
            // the call to versions that have lock-screen visibility.
            if (android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.LOLLIPOP) {
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);

            }

            Notification notification = builder.build();
            NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancelling id 0 first removes any earlier call alert, so the new one is posted
            // afresh rather than as an update to the old one.
            notifyMgr.cancel(0);
            notifyMgr.notify(0, notification);


      
        
        Log.d(TAG, "Create_Notification2 call --------------------------.GCM_NOTIFY_ID:"+MyFirebaseMessagingService.GCM_NOTIFY_ID);
    }
    /**
     * Works the same way as showNotification1, and even logs the same tag text. It posts txt as a
     * text alert that opens the startup screen when tapped.
     */
    public static void	showNotificatio3(Context context, String txt) {

            NotificationManager nm=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = new Intent(context, startup.class);
            intent.setPackage(context.getPackageName());
            // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent
            // for startup and refreshes it in place rather than creating another.
            PendingIntent pendingIntent	= PendingIntent.getActivity(context, 0,intent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon50);
            Notification notification = null;
            /**
             * 8.0 (API 26) 及以上版本，必须使用通知渠道，否则通知不显示
             */
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                // The channel is created on every call. After the first call the system keeps its
                // stored settings, so the sound, lights and importance set here apply only once.
                String CHANNEL_ID = "com.happyclub.channel_01";
                String CHANNEL_NAME = "Chat";

                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                //这里可以配置铃声音频和属性
                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH); //设置重要程度
                nm.createNotificationChannel(notificationChannel);
                Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context,CHANNEL_ID)
                        .setSmallIcon(R.drawable.icon50)

                        .setLargeIcon(bitmap)

                        .setContentTitle(context.getString(R.string.app_name1))
                        .setContentText(txt)

                        .setWhen(System.currentTimeMillis())
                        .setChannelId(CHANNEL_ID)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(txt))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setVibrate(new long[0])
                        .setDefaults(Notification.DEFAULT_VIBRATE|Notification.DEFAULT_SOUND)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setCategory(Notification.CATEGORY_CALL).setContentIntent(pendingIntent) ;
                notification =  builder.build();

            } else {

                // Below API 26 the alert is ongoing and not auto-cancelled, so it stays in the
                // shade until cancelled in code.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)

                        .setContentTitle(context.getString(R.string.app_name1))
                        .setContentText(txt)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(false)
                        .setShowWhen(true)
                        .setContentIntent(pendingIntent)
                        .setLargeIcon(bitmap)
                        .setSmallIcon(R.drawable.icon50)
                        .setOngoing(true);

                notification=builder.build();
                // Adds the default sound to the built notification after build(), on top of any
                // flags the builder already set.
                notification.defaults |= Notification.DEFAULT_SOUND;


            }
            // Using the fixed GCM_NOTIFY_ID means a later text alert replaces the current one
            // instead of stacking beside it.
            nm.notify(MyFirebaseMessagingService.GCM_NOTIFY_ID, notification);

        com.TelviLia.utils.Log.d(TAG, "showNotification1 txt:"+txt);
    }
    /**
     * Posts a text-only notification on channel "1", which exists only after
     * initNotificationChannel has run.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void showChannel1Notification(Context context) {
        Notification.Builder builder = new Notification.Builder(context,"1");
        builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentText("xxx");
        // 通过 builder 构建通知并且显示到手机的通知栏中
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0x1234, builder.build());
    }


    /**
     * Shows txt as the title-plus-body alert for the app. On API 26 and later it is
     * high-importance and auto-cancels when tapped. Below 26 it is ongoing and stays until
     * cancelled.
     */
    public static void	showNotification1(Context context, String txt) {

            NotificationManager nm=(NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);

            Intent intent = new Intent(context, startup.class);
            intent.setPackage(context.getPackageName());
            // Shares request code 0 with showNotificatio3, so both methods refresh the same
            // PendingIntent for startup.
            PendingIntent pendingIntent	= PendingIntent.getActivity(context, 0,intent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon50);
            Notification notification = null;
            /**
             * 8.0 (API 26) 及以上版本，必须使用通知渠道，否则通知不显示
             */
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                String CHANNEL_ID = "com.happyclub.channel_01";
                String CHANNEL_NAME = "Chat";

                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                //这里可以配置铃声音频和属性
                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH); //设置重要程度
                // Creating a channel whose id already exists does not change the importance or
                // sound the system has stored for it.
                nm.createNotificationChannel(notificationChannel);
                Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context,CHANNEL_ID)
                        .setSmallIcon(R.drawable.icon50)

                        .setLargeIcon(bitmap)

                        .setContentTitle(context.getString(R.string.app_name1))
                        .setContentText(txt)

                        .setWhen(System.currentTimeMillis())
                        .setChannelId(CHANNEL_ID)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(txt))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setVibrate(new long[0])
                        .setDefaults(Notification.DEFAULT_VIBRATE|Notification.DEFAULT_SOUND)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setCategory(Notification.CATEGORY_CALL).setContentIntent(pendingIntent) ;
                notification =  builder.build();

            } else {

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)

                        .setContentTitle(context.getString(R.string.app_name1))
                        .setContentText(txt)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(false)
                        .setShowWhen(true)
                        .setContentIntent(pendingIntent)
                        .setLargeIcon(bitmap)
                        .setSmallIcon(R.drawable.icon50)
                        .setOngoing(true);

                notification=builder.build();
                // Sets the sound flag on the built notification, because this pre-26 builder is
                // given no sound of its own.
                notification.defaults |= Notification.DEFAULT_SOUND;


            }
            // Shares GCM_NOTIFY_ID with showNotificatio3, so a call to either method replaces the
            // other's alert.
            nm.notify(MyFirebaseMessagingService.GCM_NOTIFY_ID, notification);
          
        com.TelviLia.utils.Log.d(TAG, "showNotification1 txt:"+txt);
    }


    /**
     * Posts on channel "2", from group "a", with a badge count of 3. It uses id 0x1235, so it can
     * show at the same time as the channel "1" notification, which uses 0x1234.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void showChannel2Notification(Context context) {
        Notification.Builder builder = new Notification.Builder(context,"2");
        builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentText("xxx").setNumber(3).setContentTitle("Title");
        // 通过 builder 构建通知并且显示到手机的通知栏中
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0x1235, builder.build());
    }
    
    
}
