/*
 * Handles Firebase data pushes by turning them into notifications, SIP re-registration broadcasts,
 * SIP service restarts or missed-call log entries. onMessageReceived drops the push when the
 * stored account list is empty. handleNow then discards repeats by their "uuid" field, holds a
 * wake lock and calls generateNotification. generateNotification branches on "vscmessagetype":
 * DROP fetches missed calls over HTTP (getmisscall, then AddMissCallHistory), RING starts or
 * re-registers the SIP service and posts a call notification, and any other type shows a plain
 * notification. The static fields context, mHandler, GCM_NOTIFY_ID, rev_gcm_time and
 * lastmisscallinfo are shared between these static helpers and their background threads.
 */
package com.TelviLia.java;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.TelviLia.GCMIntentService;
import com.TelviLia.R;
import com.TelviLia.api.SipProfile;
import com.TelviLia.db.DBAdapter;
import com.TelviLia.service.AppLifecycleObserver;
import com.TelviLia.service.SipService;
import com.TelviLia.ui.SipHome;
import com.TelviLia.ui.incall_main_wait;
import com.TelviLia.ui.startup;
import com.TelviLia.ui.vschome;
import com.TelviLia.utils.CallLogHelper;
import com.TelviLia.utils.DB_DATA_OP;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = "MyFirebaseMsgService";
    /**
     * Set to the service instance at the start of each onMessageReceived. ResendRegiter and the
     * missed-call runnable read it, so they only reach it after a push has arrived in this
     * process; ResendRegiter skips its broadcast while it is null.
     */
    public static Context context;
    /**
     * Time in milliseconds of the last accepted RING push. generateNotification reloads it from
     * the "rev_gcm_time" preference before checking it, so the 12-second window also holds across
     * process restarts.
     */
    public static long rev_gcm_time = 0;
    /**
     * Payloads already handled, keyed by their "uuid" field. handleNow checks and fills it under
     * its own lock. Nothing in this class removes entries, so the map grows by one for each
     * distinct uuid.
     */
    public static HashMap<String,Object> mapid = new HashMap<String,Object>();

    /**
     * Notification id counter. It is pre-incremented before each notify, so the first posted id is
     * 10012, and several missed calls or rings get distinct ids instead of replacing one another.
     */
    public static int GCM_NOTIFY_ID      = 10011;
    /**
     * Last missed-call JSON text given to AddMissCallHistory. A repeat that is equal ignoring case
     * is dropped before any parsing.
     */
    public static String lastmisscallinfo = "";
    /**
     * Created lazily on a background HandlerThread by whichever of AddMissCallHistory or
     * ResendRegiter runs first. Both then post to it, so their delayed tasks run one after another
     * on that single thread.
     */
    public static Handler mHandler = null;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Stored before anything else so that static helpers started further down can use this
        // instance as a Context.
        context = this;
        Log.d(TAG, "onMessageReceived From: " + remoteMessage.getFrom());

        // Only data payloads drive the call logic. A notification-only payload is just logged
        // below.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            DBAdapter db = new DBAdapter(context);
            try{
                db.open();
                // Only a non-null, empty list stops the push. A null list, or an SQLException
                // while opening or reading, still lets handleNow run.
                List<SipProfile> accnt = db.getListAccounts();
                // no configured account: ignore the push
                if (accnt != null && accnt.size() <= 0) {
                    db.close();
                    return;
                }
                db.close();
            }catch(SQLException exception) {
            }

            handleNow(remoteMessage);
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification----------------------------------------" + " Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Called if the FCM registration token is updated.
     *
     * @param token The FCM registration token.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        // Saved under "registrationId" for other code to read. sendRegistrationToServer only logs
        // the token and sends nothing.
        PreferencesProviderWrapper wrapper = new PreferencesProviderWrapper(this);
        wrapper.setPreferenceStringValue("registrationId", token);
    }

    public final void scheduleJob() {
    }

    /**
     * Handle time allotted to BroadcastReceivers.
     */
    public final void handleNow(RemoteMessage remoteMessage) {
        Log.d(TAG, "Short lived task is done.");


        Map<String, String> messageData = remoteMessage.getData();
        // "vscmessage" becomes the notification text. It may be null; generateNotification
        // replaces null with an empty string.
        String message = messageData.get("vscmessage");

        Log.i(TAG, "Received message:" + message );

        String suuid = messageData.get("uuid");

        Log.i(TAG, "Received mapid:"+mapid );
        Log.i(TAG, "Received uuid:"+suuid );
        Log.i(TAG, "Received message:"+message );

        // First duplicate filter. Because the get and the put happen under one lock, two
        // concurrent deliveries with the same uuid pass only once. A push with no uuid skips this
        // filter entirely.
        if (suuid != null) {
            synchronized (mapid) {
                Map<String, String> oldid = (Map<String, String>) mapid.get(suuid);
                if (oldid != null) {
                    return;
                }
                mapid.put(suuid, messageData);
            }
        }
        Log.i(TAG, "Received mapid 2:"+mapid );

        PreferencesProviderWrapper wrapper = new PreferencesProviderWrapper(context);
        String userid = wrapper.getPreferenceStringValue("username","");
        String prefsuuid = wrapper.getPreferenceStringValue("saveuuid","");

        // Second duplicate filter, kept in preferences so it survives a process restart, but it
        // only remembers the latest uuid. For example, after uuid "a" it rejects "a" again, but
        // after "a" and then "b" it lets "a" through. equalsIgnoreCase(null) is false, so a push
        // without a uuid is never rejected here.
        if (prefsuuid!= null && prefsuuid.equalsIgnoreCase(suuid)) {
            Log.e (TAG, "handleNow have a call saveuuid:"+prefsuuid);
            return;
        }

        // Written before the notification work starts, so a re-delivery that arrives while
        // generateNotification is still running is already rejected.
        wrapper.setPreferenceStringValue("saveuuid",suuid);

        String vscmessagesoundfile = messageData.get("vscmessagesoundfile");
        String vscmessagetype = messageData.get("vscmessagetype");

        PowerManager pm          = (PowerManager) context.getApplicationContext()
                .getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on. The timeout of
        // 1*60*1000 = 60000 ms bounds the lock if release below is never reached.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCMOnMessage");
        wl.acquire(1 * 60 * 1000L);

        MyFirebaseMessagingService.generateNotification(this, message ,vscmessagesoundfile,vscmessagetype);
        Log.v(TAG, "Releasing wakelock");
        // A timed wake lock that has already expired throws when released. That exception is
        // swallowed so it cannot end the push handling.
        try {
            wl.release();
        } catch (Throwable th) {
            // ignore exception
        }
    }

    /**
     * Logs the new token.
     *
     * @param token The new token.
     */
    public final void sendRegistrationToServer(String token) {
        Log.d(TAG, "sendRegistrationToServer token: " + token);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    public final void sendNotification(String messageBody) {
        Intent intent = new Intent(this, startup.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setPackage(context.getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent and
        // replace its extras rather than creating a new one each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.icon50)
                        .setContentTitle(getString(R.string.fcm_message))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each call replace the notification this method posted before.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * 将String转换为Date
     *
     * @param sttime 时间字符串
     * @return 的时间
     */
    public static Date strToDateLong(String sttime) {
        // Parses with the pattern "yyyy-MM-dd HH:mm:ss" in the device's default time zone. Because
        // a ParsePosition is passed, text that does not match, such as "abc", returns null instead
        // of throwing. Text after a complete match is ignored.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ParsePosition pos = new ParsePosition(0);
        Date strtodate = formatter.parse(sttime, pos);
        return strtodate;
    }


    public static int SendNotifToHome_miss_call(String registerstatue, String str1,Context ctx){
        Log.d(TAG, "SendNotifToHome_miss_call registerstatue:" + registerstatue + " body:" + str1);
        // Tells the home screen that the missed-call list changed. The extras are "statue", "type"
        // = "misscall" and "body". The method always returns 0.
        Intent intent = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
        intent.putExtra("statue", registerstatue);
        intent.putExtra("type", "misscall");
        intent.putExtra("body", str1);
        ctx.sendBroadcast(intent);
        return 0;
    }
    
    public static void AddMissCallHistory( final String str1, final Context ctx){
        Log.e (TAG, " AddMissCallHistory lastmisscallinfo = "+lastmisscallinfo);
        Log.e (TAG, " AddMissCallHistory str1 = "+str1);   
        // The duplicate check compares the whole JSON text, ignoring case. A null str1 is not
        // compared; it resets lastmisscallinfo to null, and the runnable then returns without
        // doing anything.
        if (lastmisscallinfo != null  &&  str1!= null  && lastmisscallinfo.equalsIgnoreCase(str1)){
            Log.e (TAG, " AddMissCallHistory the same message ");
            return;
        }      
        lastmisscallinfo = str1;

        Message msg = new Message();
        Runnable getresponser = new Runnable() {
			public void run() {	    	
                if (str1 == null){
                    return;
                }
                Log.d (TAG, "MSG_Get_MISSCALL is str1:"+str1); 
                try {
                    JSONObject jObj = new JSONObject(str1);
                    /*** no_of_record=0,表明没有丢失的call**/
                    if( !jObj.isNull("no_of_record") && jObj.getInt("no_of_record") <= 0) {
                        return;
                    } 
                    if (jObj.isNull("cdr_record")){
                    	return;
                    	
                    }
                    JSONArray jsonArray = jObj.getJSONArray("cdr_record"); 
                    int i =0;
                    // One call-log row and one notification are made per record. If a record lacks
                    // "caller" or "call_rel_time", getString throws and the loop ends. Earlier
                    // records stay logged and shown, but later records and the home broadcast are
                    // skipped.
                    for (i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonobject = jsonArray.getJSONObject(i);
                        String caller = jsonobject.getString("caller");
                        String call_rel_time = jsonobject.getString("call_rel_time");
                        Date strtodate = null;
                        strtodate = strToDateLong( call_rel_time);
                        
                        Log.d (TAG, "AddMissCallHistory  caller:"+caller+" call_rel_time:"+call_rel_time+" strtodate:"+strtodate); 
                        
                        long when             = System.currentTimeMillis();
                        
                        NotificationManager mNotificationManager = (NotificationManager) ctx
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        
                        Intent notificationintent = new Intent(ctx, startup.class);

                        String notificationContent = ctx.getString(R.string.missed_call1);
                        System.out.println("Add Miss Call--FCM- AddMissCallHistory ");
                        // strtodate is null when call_rel_time does not match the pattern; the
                        // call is then logged at the time it was received.
                        ContentValues values = CallLogHelper.logValuesForMissCall(ctx, caller, "", strtodate != null ? strtodate.getTime() : when);
                        // The database is opened and closed again for each record rather than once
                        // for the whole array.
                        DBAdapter db = new DBAdapter(ctx);
                        db.open();
                        db.insertCallLog(values);
                        db.close();
                        String name = DB_DATA_OP.getPhoneNameByNumber (ctx, caller);
                        // Builds the text from the missed_call1 string and the contact. With a
                        // stored name "Office" for caller "1001", the text is missed_call1
                        // followed by "Office(1001)". With no stored name, it is missed_call1
                        // followed by "1001".
                        if (name != null && name.length() >0) {
                                notificationContent = notificationContent + name;
                                if (caller != null && caller.length()> 0) {
                                    notificationContent = notificationContent + "("+caller+")";
                            }                           
                        } else {
                           notificationContent =  notificationContent + caller;
                        }
                        Log.d (TAG, "showNotificationForMissedCall1 tickerText:"+notificationContent);
                        // The package comes from the static context, not from ctx, so this line
                        // needs onMessageReceived to have set that field.
                        notificationintent.setPackage(context.getPackageName());
                        // Request code 0 with the startup intent matches the PendingIntent made in
                        // generateNotification, so all of these notifications share one
                        // PendingIntent.
                        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
                                notificationintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                        Notification.Builder	builder = new Notification.Builder(ctx);
                        // Since Android Oreo a notification without a channel is not posted.
                        NotificationChannel channel = MyNotificationManager.createNotificationChannel(ctx.getString(R.string.default_notification_channel_id), ctx);
                        if (channel != null) {
                            builder.setChannelId(channel.getId());
                        }
                        builder.setWhen (System.currentTimeMillis());
                        builder.setAutoCancel(false);
                        builder.setContentTitle(ctx.getString(R.string.app_name1));
                        builder.setContentText(notificationContent);
                        builder.setSmallIcon(R.drawable.icon50);

                        builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(),
                                R.drawable.icon50));
                        builder.setContentIntent(contentIntent);
                        builder.setOngoing(true);
                        builder.setShowWhen(true);

                        builder.build();

                        Notification notification = null;
                        notification = builder.getNotification();
                        // bundled raw sound resource, referenced by id
                        notification.sound = Uri.parse("android.resource://" +context.getPackageName()+ "/" + R.raw.comnetphonealert);
                        notification.when = when;
                        // Assigning flags replaces everything the builder set. The posted
                        // notification is therefore auto-cancelling and dismissible, not ongoing
                        // as setOngoing(true) requested.
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        // Pre-incrementing the shared counter gives each missed call its own id,
                        // so several records stack instead of replacing each other.
                        mNotificationManager.notify(++GCM_NOTIFY_ID, notification);              
                    }
                    // Sent once after all records are handled, with an empty body, so the home
                    // screen refreshes a single time.
                    SendNotifToHome_miss_call( "sip", "", ctx);
                 } catch (JSONException e) {
                    Log.d (TAG, "MSG_Get_MISSCALL is JSONException:"+e); 
                    e.printStackTrace();
                }
            }
        };
   	
        // The first caller creates the thread. Later calls, including ResendRegiter, reuse it, so
        // their posted tasks run in the order they become due.
        if (mHandler== null) {
            /** 获取通话记录 **/  
            HandlerThread handlerThread = new HandlerThread("handler_thread_for getbalance");
   	        handlerThread.start();
   	        mHandler = new Handler(handlerThread.getLooper());  
        }
	    // JSON parsing and database writes run on the handler thread 200 ms later, never on the
	    // thread that called this method.
	    mHandler.postDelayed(getresponser, 200);
    }

    public static void  ResendRegiter(int timeout) {
        Runnable sendreqeusterure = new Runnable() {
            public void run() {
                Intent intent = new Intent("com.TelviLia.service.ACTION_SIP_ACCOUNT_RE_REGISTER");
                if(context != null) {
                    // Only a delay of exactly 4500 ms adds the "resend" = "1" extra; every other
                    // delay sends the bare re-register action.
                    if (timeout == 4500) {
                        intent.putExtra ("resend", "1");
                    }
                    PreferencesProviderWrapper providerWrapper = new PreferencesProviderWrapper(context);
                    // "reqregisteracc" is set to "1" before the broadcast, so a receiver that
                    // reads it sees the request already flagged.
                    providerWrapper.setPreferenceStringValue ("reqregisteracc", "1");
                    context.sendBroadcast(intent);
                }
                Log.e (TAG, " ResendRegiter  ACTION_SIP_ACCOUNT_RE_REGISTER timeout  = "+timeout+" context:"+context);  
            }
                
        };   	   
        if (mHandler== null) {
            HandlerThread handlerThread = new HandlerThread("handler_thread_for getbalance");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());  
        }
  	    // The delay is in milliseconds, and the task runs on the shared mHandler thread.
  	    mHandler.postDelayed(sendreqeusterure,timeout);   				
    }

    public static void getmisscall (final Context ctx){
        // The request URL is httpurl_str, then http_req_head, then the fixed path with
        // req_type=13, then the saved "username" as pin. If no username is stored, the literal
        // "none" is used as pin.
        final String	oURL = ctx.getResources().getString(R.string.httpurl_str) + 
        		ctx.getResources().getString(R.string.http_req_head)+
        		"/softapidigest?req_type=13&pin="+
        		new PreferencesProviderWrapper(ctx).getPreferenceStringValue("username","none");
        Log.e (TAG, " getmisscall oURL = "+oURL);  
        
        Runnable getresponser = new Runnable() {    	
            public void run() {	    	    	
            	
                try {
                    // The HTTP call runs on a new plain thread. Any listed exception is only
                    // printed, and AddMissCallHistory is then not called, so no rows or
                    // notifications appear for that fetch.
                    String str1 = GCMIntentService.sendhttp_FCM (oURL,ctx);
                    AddMissCallHistory(str1,ctx);
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } 
            }
    	};

        new Thread(getresponser).start();	
    }
    public static boolean isServiceRunning(Context context)
    {
        ActivityManager activityManager  = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Matches the service by its exact class name. Since Android 8.0, getRunningServices
        // returns only the caller's own services, which is enough for this check of the app's own
        // SipService.
        List<ActivityManager.RunningServiceInfo> procList = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo process : procList) {
            if ("com.TelviLia.service.SipService".equals(process.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    
    public static void StartService(final Context context, boolean Foreground) {
        {           	
            Log.d(TAG, "generateNotification --------SipService------------------StartService:"+SipHome.serviceIntent);
            // A remembered intent means the service was started before. It is stopped on the
            // calling thread, and the same intent is started again below, which restarts the
            // service.
            if (SipHome.serviceIntent == null) {
            	SipHome.serviceIntent = new Intent(context, SipService.class);
            } else {
            	context.stopService(SipHome.serviceIntent);
            }
            SipHome.serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            new Thread("StartSip"){
                public void run() {
                	// The start runs on a separate thread and locks on the intent object, so
                	// starts from overlapping StartService calls do not run at the same time.
                	synchronized(SipHome.serviceIntent){
                        context.startService(SipHome.serviceIntent);    
                	}

                }             
            }.start();
        }
    }

    public static boolean isAppRunning(Context context, final String packageName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos != null)
        {
            for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                // Compares process names exactly, so a secondary process such as
                // "com.TelviLia:remote" does not count. A null process list is treated as not
                // running.
                if (processInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    @SuppressLint("NewApi")
    public static void  generateNotification(Context ctx, String messageBody, final String vscmessagesoundfile , final String vscmessagetype) {
        Log.e(TAG, " vsc phone The received  ------------***msg = "+messageBody+" vscmessagesoundfile:"+vscmessagesoundfile+" vscmessagetype:"+vscmessagetype);

        // A null body becomes "", so the notification text and later uses of messageBody never see
        // null.
        if (null == messageBody){
            messageBody = "";        	
        }

        PreferencesProviderWrapper wrapper = new PreferencesProviderWrapper(ctx);
        vschome.havestart = 0;
        /*振铃开关*/
        String regverstr = wrapper.getPreferenceStringValue("ringtone_switch", "1");//振铃开关
        // "startgcm" is set to "1" for every message type, including DROP, before any branch is
        // taken.
        wrapper.setPreferenceStringValue ("startgcm", "1");

        boolean b_smellswitch = false;/*true为关闭声音*/
        if (regverstr != null && regverstr.equalsIgnoreCase("0")) {
            b_smellswitch = true;
        }

        AudioManager am = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
        Log.e(TAG, " vsc phone The------------------- received getRingerMode = "+am.getRingerMode());
        Log.e(TAG, " vsc phone The received getMode = "+am.getMode());
        NotificationManager notificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(ctx, startup.class);

        notificationIntent.setPackage(ctx.getPackageName());
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        
        // One notification is built up front for every type. The DROP branch returns without using
        // it, and only the RING branch posts it.
        Notification.Builder builder = new Notification.Builder(ctx);
        // Since Android Oreo a notification without a channel is not posted.
        NotificationChannel channel = MyNotificationManager.createNotificationChannel(ctx.getString(R.string.default_notification_channel_id), ctx);
        if (channel != null) {
            builder.setChannelId(channel.getId());
        }
        builder.setWhen (System.currentTimeMillis());
        builder.setAutoCancel(false);
        builder.setContentTitle(ctx.getString(R.string.app_name1));
        builder.setContentText(messageBody);
        builder.setSmallIcon(R.drawable.icon50);

        builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(),
                R.drawable.icon50));
        builder.setContentIntent(contentIntent);
        builder.setOngoing(true);
        builder.setShowWhen(true);

        builder.build();

        Notification notification = null;
        notification = builder.getNotification();
        Intent intent1;

        Log.e (TAG, " generateNotification  vscmessagetype:"+vscmessagetype);
        // ALERT is not RING, so it also goes through the final else branch, which assigns the same
        // alert sound again.
        if (vscmessagetype != null && vscmessagetype.equalsIgnoreCase("ALERT")) {
            notification.sound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.comnetphonealert);
        }
        // DROP shows nothing here. It only starts the missed-call fetch, which posts its own
        // notifications.
        if (vscmessagetype != null && vscmessagetype.equalsIgnoreCase("DROP")){
            getmisscall(ctx);
            return;
        }
        if (vscmessagetype != null && vscmessagetype.equalsIgnoreCase("RING")){
            String xmppString = wrapper.getPreferenceStringValue("rev_gcm_time", "0");
            wrapper.setPreferenceStringValue ("appisrun", "0");

            rev_gcm_time = Long.valueOf(xmppString);
            // ignore a repeated ring push within 12 seconds
            if (System.currentTimeMillis() - rev_gcm_time < 12000) {
                Log.e(TAG, " reject phone The received  rev_gcm_time  = "+rev_gcm_time+" System.currentTimeMillis():"+System.currentTimeMillis());
                return;
            }

            Log.d (TAG, "generateNotification --------------------------is_Foreground:"+AppLifecycleObserver.is_Foreground);

            Intent intentmes = new Intent ();
            intentmes.putExtra("Callnumber", "");
            intentmes.putExtra("calltype", "gcm");
            intentmes.setClass(ctx.getApplicationContext(), incall_main_wait.class);
            intentmes.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.d(TAG, "  phone The received  rev_gcm_time 111 = " + rev_gcm_time + " System.currentTimeMillis():" + System.currentTimeMillis());
            // The accepted time is saved both in the field and in the preference before the
            // service work, so a second RING during service startup falls inside the window.
            rev_gcm_time = System.currentTimeMillis();

            wrapper.setPreferenceStringValue("reqregisteracc", "1");
            wrapper.setPreferenceStringValue("rev_gcm_time", "" + rev_gcm_time);     
            Log.e(TAG, " vsc phone The received  isServiceRunning   = " + isServiceRunning(ctx));
            Log.e(TAG, " vsc phone The received  Utils isServiceRunning  = " + Utils.isServiceRunning(ctx, SipService.class));

            Log.e(TAG, " vsc phone The received  isAppRunning   = " + isAppRunning(ctx, "com.TelviLia"));

            vschome.havestart = 0;
            // When both the app process and SipService are running, only a re-register broadcast
            // is sent. Otherwise StartService stops any service it remembers and starts it again.
            if ((isAppRunning(ctx, "com.TelviLia")) && (isServiceRunning(ctx))) {
                vschome.havestart = 0;
                wrapper.setPreferenceStringValue("startgcm", "1");
                wrapper.setPreferenceStringValue("reqregisteracc", "1");
                Intent resendintent = new Intent("com.TelviLia.service.ACTION_SIP_ACCOUNT_RE_REGISTER");
                ctx.sendBroadcast(resendintent);
            } else {
                StartService(ctx, true);
            }

            Log.e(TAG, " vsc phone The received  RING RING  = " + messageBody);
            // This RING notification keeps the builder's flags, ongoing and not auto-cancel, and
            // gets no sound set here. MyNotificationManager.Create_Notification2 then presents the
            // same text a second way.
            notificationManager.notify(++GCM_NOTIFY_ID, notification);
            vschome.havestart = 0;
            wrapper.setPreferenceStringValue("startgcm", "1");
            wrapper.setPreferenceStringValue("reqregisteracc", "1");
            MyNotificationManager.Create_Notification2(messageBody, ctx);
            return;
        }else {
            notification.sound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.comnetphonealert);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.when = System.currentTimeMillis();
            // In silent or vibrate mode this path also sets "gcmcall" and broadcasts a
            // re-register. In the end the sound field holds an empty Uri.
            if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT || am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                /*静音或者是震动模式下执行*/
                wrapper.setPreferenceStringValue("gcmcall", "1");
                notification.sound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.ring);
                intent1 = new Intent("com.TelviLia.service.ACTION_SIP_ACCOUNT_RE_REGISTER");
                Log.e (TAG, " RINGER_MODE_SILENT  ACTION_SIP_ACCOUNT_RE_REGISTER RING  = "+messageBody);
                vschome.havestart = 0;
                ctx.sendBroadcast(intent1);
                notification.sound = Uri.parse("");
            }
        }

        // The text is shown through MyNotificationManager.showNotification1, which receives only
        // ctx and the text. The counter is still advanced, so the next notify in this class uses a
        // fresh id.
        GCM_NOTIFY_ID ++;
        
        MyNotificationManager.showNotification1 (ctx, messageBody);      
        return;
    }
}
