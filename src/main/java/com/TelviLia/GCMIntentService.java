/*
 * Handles incoming push messages for a SIP softphone and turns them into notifications, call-log
 * rows or a SIP restart. onMessage reads the text, sound file and type extras and passes them to
 * generateNotification, which branches on the type. A "DROP" type starts getmisscall, which
 * fetches missed-call JSON over digest-authenticated HTTP on a new thread and hands it to
 * AddMissCallHistory, which then writes the call log and notifications on a background handler. A
 * "RING" type starts SipService, opens the in-call wait screen and schedules re-register
 * broadcasts through ResendRegiter. The static fields context, mHandler, rev_gcm_time,
 * lastmisscallinfo and GCM_NOTIFY_ID carry state between these calls, and ResendRegiter only
 * broadcasts once register_gcm or onMessage has set context.
 */
package com.TelviLia;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;

import com.TelviLia.db.DBAdapter;
import com.TelviLia.service.SipService;
import com.TelviLia.ui.SipHome;
import com.TelviLia.ui.incall_main_wait;
import com.TelviLia.ui.startup;
import com.TelviLia.ui.vschome;
import com.TelviLia.utils.CallLogHelper;
import com.TelviLia.utils.DB_DATA_OP;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.PreferencesProviderWrapper;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.auth.AuthScope;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.client.AuthCache;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.CredentialsProvider;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.protocol.HttpClientContext;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.impl.auth.DigestScheme;
import cz.msebera.android.httpclient.impl.client.BasicAuthCache;
import cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService {

    public static final String TAG = "GCMIntentService";
    
    /**
     * Set by register_gcm and onMessage; ResendRegiter reads it when its task runs and skips the
     * broadcast while it is still null.
     */
    public static Context context;	
    /**
     * Time in milliseconds of the last accepted RING message. It starts at 0, so the first RING
     * always passes the 6000 ms check in generateNotification.
     */
    public static long rev_gcm_time = 0;
    /**
     * Pre-incremented before every notify call, so each notification gets a fresh id (the first is
     * 10012) and never replaces an earlier one.
     */
    public static int GCM_NOTIFY_ID = 10011;
    /**
     * Runs posted tasks in order on a HandlerThread's looper, off the main thread.
     * AddMissCallHistory and ResendRegiter create it on demand if register_gcm has not run.
     */
    public static Handler mHandler = null;  
    /**
     * Raw JSON of the last missed-call response that was handled, kept so that an identical repeat
     * response is dropped.
     */
    public static String lastmisscallinfo = ""; 

    /**
     * Stores the context for later broadcasts and starts a new HandlerThread whose looper backs
     * mHandler.
     */
    public static void register_gcm(Context c) {

    	context = c;
        HandlerThread  thr=new HandlerThread("handler_thread_for getbalance");  
        thr.start();
        mHandler=new Handler(thr.getLooper());
    }



    /**
     * Parses text in the form "yyyy-MM-dd HH:mm:ss" in the device's default time zone. Because a
     * ParsePosition is passed, text that does not match gives null instead of an exception.
     */
    public static Date strToDateLong(String strDate)
  {
     SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
     Date strtodate = formatter.parse(strDate, new ParsePosition(0));

     return strtodate;
  }
    /**
     * Tells the home screen about missed calls through a broadcast carrying the status, type
     * "misscall" and the body. It returns 0 on every path.
     */
    public static int SendNotifToHome_miss_call(String type,String body,Context context) {

        Log.d(TAG, "SendNotifToHome_miss_call registerstatue:"+type+" body:"+body);        
        
        Intent intent =  new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
        intent.putExtra("statue", type);
        intent.putExtra("type", "misscall");
        intent.putExtra("body", body);
        context.sendBroadcast(intent);     

        return 0;
    }
    

    /**
     * Skips a response equal to the previous one, ignoring case. For example, when the same JSON
     * is fetched twice in a row, the second call returns before any row or notification is
     * written.
     */
    public static void AddMissCallHistory(String str1,Context context)
    { 
    	Log.e(TAG, " AddMissCallHistory lastmisscallinfo = " + lastmisscallinfo);
    	Log.e(TAG, " AddMissCallHistory str1 = " + str1);
    	
    	
    	if (lastmisscallinfo != null && str1 != null)
    	{
    		if (lastmisscallinfo.equalsIgnoreCase(str1))
    		{
    			Log.e(TAG, " AddMissCallHistory the same message ");
    			//No new Miss Call, just return;
    			return;
    		}
    	}
    	
    	// Recorded before the task runs, so a duplicate that arrives during the 200 ms delay is
    	// already filtered out.
    	lastmisscallinfo = str1;
    	
    	// Final copy so the anonymous Runnable below can capture the response text.
    	final String misscalljson = str1;
    	
        Message msg = new Message();

        Runnable myTask = new Runnable()
        {
                public void run() {

                String str1 =  misscalljson;

                // sendhttp_FCM returns null on a non-200 status or an exception, so nothing is
                // added in that case.
                if(str1 == null)
                    return;

                Log.d(TAG, "MSG_Get_MISSCALL is str1:"+str1); 
                
                try
                {
            JSONObject  jsonObj = new JSONObject(str1);

            // An explicit record count of zero or less ends the task. When the count is absent,
            // the cdr_record array is still processed.
            if (jsonObj.isNull("no_of_record") == false)
            {
            	int no_of_record = jsonObj.getInt("no_of_record");
            	
            	if (no_of_record <= 0)
            		return;
            }

            if (jsonObj.isNull("cdr_record") == false)
            {                
                
                JSONArray   history		= jsonObj.getJSONArray("cdr_record");
                

                    String caller;
                    String call_rel_time;

                    int i=0;
                    
                    // Each element of cdr_record produces one call-log row and one notification.
                    for (i=0;i<history.length();i++)
                    {
                        JSONObject  obj = history.getJSONObject(i);

                        caller = obj.getString("caller");
                        call_rel_time= obj.getString("call_rel_time");


                        // The parsed release time becomes the call-log timestamp through getTime
                        // in the call below.
                        Date strtodate = strToDateLong(call_rel_time);

                        Log.d(TAG, "AddMissCallHistory  caller:"+caller+" call_rel_time:"+call_rel_time+" strtodate:"+strtodate);
                        
                        long currentime = System.currentTimeMillis(); 
                        
                    String ns = Context.NOTIFICATION_SERVICE;  
                    NotificationManager nm = 
                    (NotificationManager)context.getSystemService(ns);  
                    
        			Intent intent = new Intent(context, startup.class);		
        			String contenttitle = context.getString(R.string.missed_call1); 
        			
					 System.out.println("Add Miss Call--GCM- AddMissCallHistory ");
					 // Builds call-log values for a missed call from the caller number, an empty
					 // second argument and the record's time in milliseconds. The row is inserted
					 // through a short-lived DBAdapter that is opened and closed around the
					 // insert.
					 ContentValues values = CallLogHelper.logValuesForMissCall(context, caller, "", strtodate.getTime());
		    		 DBAdapter db = new DBAdapter(context); 
				     db.open();		    		 
				     db.insertCallLog(values); 
				     db.close();
				     
				     // A stored contact name gives text like title + name + "(number)". Without a
				     // name, the text is title + number.
				     String call_name = DB_DATA_OP.getPhoneNameByNumber(context, caller);
				     String tickerText = "";
				     
				     if (call_name != null && call_name.length() > 0)
				     {
				    	 tickerText = contenttitle + call_name;				    	 
				    	 
				    	 if (caller != null && caller.length() > 0)
				    	 {
				    		 tickerText +=  "(" + caller + ")";				    		
				    	 }
				     }
				     else
				       tickerText = contenttitle + caller;
				     
                    Log.d(TAG, "showNotificationForMissedCall1 tickerText:"+tickerText); 
					 
					 intent.setPackage(context.getPackageName());
					 // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share
					 // one PendingIntent that opens the startup activity.
					 PendingIntent contentIntent = PendingIntent.getActivity(context,
							 0, intent, (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
					 
					 Notification.Builder    m_builder = new Notification.Builder(context);
	    					    													 						
	    				//set the notification info 	                                                                                    	    		
	    					 m_builder.setWhen(System.currentTimeMillis());
							 m_builder.setAutoCancel(false);
	    					 m_builder.setContentTitle(context.getString(R.string.app_name1));
	    					 m_builder.setContentText(tickerText);
							 m_builder.setSmallIcon(R.drawable.icon50);
	    					 m_builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.icon50));
							 m_builder.setContentIntent(contentIntent);
							 // The builder's ongoing and no-auto-cancel settings are later
							 // overwritten when the flags field is assigned below.
							 m_builder.setOngoing(true);
	    					 m_builder.setShowWhen(true);
							 m_builder.build();
					        Notification notification = m_builder.getNotification();
					        
                    // The alert sound is set on the built notification's field rather than through
                    // the builder.
                    notification.sound = Uri.parse("android.resource://"
                        + context.getPackageName() + "/" + R.raw.comnetphonealert);
                    
                    // Shows the time this loop iteration ran, not the call's release time.
                    notification.when = currentime;
                    // Replaces every builder-set flag with auto-cancel alone, which also clears
                    // the ongoing bit, so the user can dismiss the notification.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    nm.notify(++GCM_NOTIFY_ID, notification);                    
                    }                    
                    
                    // Sent once after all records, not once per record.
                    SendNotifToHome_miss_call("sip","",context);
            }
        }
        catch (JSONException e)
           {
               Log.d(TAG, "MSG_Get_MISSCALL is JSONException:"+e); 
               e.printStackTrace();
           } 
                
            }
        };
        
     // Creates the handler lazily when register_gcm was never called.
     if(mHandler == null)
     {
         HandlerThread  thr=new HandlerThread("handler_thread_for getbalance");  
         thr.start();
         mHandler=new Handler(thr.getLooper());
     }         
       
       
     // The task runs 200 ms later on the handler thread, where the database and notification work
     // happens.
     mHandler.postDelayed(myTask, 200);
     return;       
    
  }
    
    /**
     * Posts a delayed task that sets the "reqregisteracc" preference to "1" and then broadcasts
     * the SIP re-register action. A timeout of exactly 4500 also adds the extra resend="1".
     * generateNotification calls this with 100 and 3500, so it does not add that extra.
     */
    public static void ResendRegiter(final int timeout) {
    	
    	 Runnable myTask = new Runnable()
	        {
	       
		                public void run() {
   
			 Intent intent = new Intent("com.TelviLia.service.ACTION_SIP_ACCOUNT_RE_REGISTER");		    	
		    	if (context != null)
		    	{
		    		if (timeout == 4500)
		    		intent.putExtra("resend", "1");
		    		
		            PreferencesProviderWrapper   prefer =  new PreferencesProviderWrapper(context);
		            prefer.setPreferenceStringValue("reqregisteracc", "1");
		            context.sendBroadcast(intent);
		    	}		    
		    	Log.e(TAG, " ResendRegiter  ACTION_SIP_ACCOUNT_RE_REGISTER timeout  = " + timeout + " context:"+context);    	
	                }
		 
	        };
       
        
	     if(mHandler == null)
	     {
	         HandlerThread  thr=new HandlerThread("handler_thread_for getbalance");  
	         thr.start();
	         mHandler=new Handler(thr.getLooper());
	     }      
	        
	    	 // Delays share the one handler thread, so tasks with shorter timeouts run first.
	    	 mHandler.postDelayed(myTask,timeout);
    }  
    
    /**
     * Builds the missed-call query URL from two string resources, the "/softapidigest" path,
     * req_type=13 and the stored username as pin ("none" when unset). It then runs the fetch on a
     * new plain Thread, because the blocking HTTP call cannot use the caller's thread.
     */
    public static void getmisscall(Context context) { 
    
    	final String oURL = context.getResources().getString(R.string.httpurl_str)+context.getResources().getString(R.string.http_req_head)+"/softapidigest"+"?req_type=13&pin="+new PreferencesProviderWrapper(context).getPreferenceStringValue(
  	          "username", "none");
		Log.e(TAG, " getmisscall oURL = " + oURL);    	
    	
        Runnable myTask = new Runnable()
        {
	       
                public void run() {

                	  String misscallstr = null;

                      try {
							// AddMissCallHistory is reached only when sendhttp_FCM returns without
							// throwing, even if the result is null.
							misscallstr = sendhttp_FCM(oURL,context);
							AddMissCallHistory(misscallstr,context);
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
   
        Thread thr = new Thread(myTask);
        thr.start(); 

    
    }
    
    
        /**
         * Updates the shared static context on every message, so later ResendRegiter tasks
         * broadcast through the most recent context.
         */
        public void onMessage(Context context, Intent intent1) {

        	String msg = intent1.getStringExtra("vscmessage");
        	
        	GCMIntentService.context = context;
        	
            Log.i(TAG, "Received message:" + msg);            
            
            PreferencesProviderWrapper   prefer =  new PreferencesProviderWrapper(context);
            prefer.getPreferenceStringValue("username", "");
            
            String vscmessagesoundfile = intent1.getStringExtra("vscmessagesoundfile");
            String vscmessagetype = intent1.getStringExtra("vscmessagetype");
        	
            Log.i(TAG, "Received message:" + msg);
            
            // The message type extra decides in generateNotification whether to notify, fetch
            // missed calls or start ringing.
            generateNotification(context, msg,vscmessagesoundfile,vscmessagetype);
        }

        /**
         * Returns true only when a running service has exactly the class name
         * com.TelviLia.service.SipService.
         */
        public static boolean isServiceRunning(Context c) {
		    ActivityManager manager = (ActivityManager) c.getSystemService(c.ACTIVITY_SERVICE);
		    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		        if ("com.TelviLia.service.SipService".equals(service.service.getClassName())) {
		            return true;
		        }
		    }
		    return false;
		}
        
        /**
         * Stores the start intent in the shared SipHome.serviceIntent and calls startService on a
         * separate thread, holding that intent's monitor while doing so.
         */
        public static void StartService(final Context c) {

        	SipHome.serviceIntent = new Intent(c, SipService.class);
            SipHome.serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Start the service
        	new Thread("StartSip") {	// thread used to start the SIP service
			@Override
			public void run() {
				synchronized (SipHome.serviceIntent) {
					c.startService(SipHome.serviceIntent);
				}
			}
		}.start();
        }

        
        
        /**
         * Step order matters here. An "ALERT" type sets the alert sound, a "DROP" type returns
         * before any notification is posted, and a "RING" type returns after starting the call
         * flow. Every other type, including "ALERT", reaches the common path, which sets the alert
         * sound again and posts the notification.
         */
        @SuppressLint("NewApi") public static void generateNotification(Context context, String msg,String vscmessagesoundfile,String vscmessagetype) {
            
        	Log.e(TAG, " vsc phone The received  ------------***msg = " + msg + " vscmessagesoundfile:"+vscmessagesoundfile +" vscmessagetype:" + vscmessagetype);
        	
        	// A null message becomes an empty string so it can serve as the content text.
        	if(msg == null)    		
        		msg = "";
            
           PreferencesProviderWrapper   prefer =  new PreferencesProviderWrapper(context);            
           String ringerswitch = prefer.getPreferenceStringValue("ringtone_switch", "1");
            
            // Records that a push message was received by setting "startgcm" to "1".
            prefer.setPreferenceStringValue("startgcm", "1");            
           
            if (ringerswitch != null)
            {
            	if (ringerswitch.equalsIgnoreCase("0"))
            	{
            	}
            }
            
        	AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        	Log.e(TAG, " vsc phone The------------------- received getRingerMode = " + am.getRingerMode());
        	Log.e(TAG, " vsc phone The received getMode = " + am.getMode());        	
        	
            String ns = Context.NOTIFICATION_SERVICE;  
            NotificationManager nm = 
            (NotificationManager)context.getSystemService(ns);	

			Intent intent = new Intent(context, startup.class);	
			intent.setPackage(context.getPackageName());
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					 0, intent, (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
							
		    	Notification.Builder    m_builder = new Notification.Builder(context);
		    				//set the notification info 	                                                                                    	    		
		    	m_builder.setWhen(System.currentTimeMillis());
				 m_builder.setAutoCancel(false);
		    	m_builder.setContentTitle(context.getString(R.string.app_name1));		    				
				m_builder.setContentText(msg);
				 m_builder.setSmallIcon(R.drawable.icon50);
				 m_builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.icon50));
				 m_builder.setContentIntent(contentIntent);
				 m_builder.setOngoing(true);
				 m_builder.setShowWhen(true);
				 m_builder.build();
		        
			        Notification notification = m_builder.getNotification();	
			        Log.e(TAG, " generateNotification  vscmessagetype:" + vscmessagetype);
			        if(vscmessagetype != null && vscmessagetype.equalsIgnoreCase("ALERT"))
			        {
			        	notification.sound = Uri.parse("android.resource://"
				                + context.getPackageName() + "/" + R.raw.comnetphonealert);
			        }
			        
        	if(vscmessagetype != null && vscmessagetype.equalsIgnoreCase("DROP"))
        	{
        		// A DROP posts no notification here; any missed-call notifications come from the
        		// HTTP fetch instead.
        		getmisscall(context);
        		return;
        	}
			        
        	if(vscmessagetype != null && vscmessagetype.equalsIgnoreCase("RING"))
        	{
        		// Suppresses bursts of RING messages. For example, with a RING accepted at t, one
        		// at t+4000 gives a diff of 4000 ≤ 6000 and is ignored, while one at t+7000 is
        		// accepted.
        		long diff = System.currentTimeMillis() - rev_gcm_time;
        		
        		
        		if (diff <= 6000)
        		{
        			Log.d(TAG, "  phone The received  rev_gcm_time  = " + rev_gcm_time + " System.currentTimeMillis():"+System.currentTimeMillis());			
        			return;//two successive GCM, just ignore it.
        		}
        		
        		Intent incallintent = new Intent();
                incallintent.putExtra("Callnumber","");
                incallintent.putExtra("calltype", "gcm");
                // The wait screen is started from the application context with
                // FLAG_ACTIVITY_NEW_TASK, because the caller may not be an activity.
                incallintent.setClass(context.getApplicationContext(), incall_main_wait.class);
                       
                incallintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
                       
                context.getApplicationContext().startActivity(incallintent);
                
                Log.d(TAG, "  phone The received  rev_gcm_time 111 = " + rev_gcm_time + " System.currentTimeMillis():"+System.currentTimeMillis());	
                // Updated only after a RING is accepted, so ignored RINGs do not extend the 6000
                // ms window.
                rev_gcm_time = System.currentTimeMillis();                
		
			    // A full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on while the
			    // service start and re-register tasks are queued. It is released before the method
			    // returns.
			    PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
			                                              PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCMOnMessage");
			    wl.acquire();
			    
        		notification.sound = Uri.parse("android.resource://"
		                + context.getPackageName() + "/" + R.raw.ring);
        		
        		
				prefer.setPreferenceStringValue("reqregisteracc", "1");
				
				vschome.havestart = 0;
				
				// Starts SipService, then queues re-register broadcasts after 100 ms and 3500 ms
				// on mHandler.
				StartService(context);
				
            	Intent intent2 = new Intent("com.TelviLia.service.ACTION_SIP_ACCOUNT_RE_REGISTER");	
            	ResendRegiter(100);
				ResendRegiter(3500);
				Log.e(TAG, " vsc phone The received  ACTION_SIP_ACCOUNT_RE_REGISTER RING  = " + msg);				
			    
			    Log.v(TAG, "Releasing wakelock");
			    // Any error from release is swallowed, so the RING path still returns normally.
			    try {
			        wl.release();
			    } catch (Throwable th) {
			        // ignore
			    }
				return;
        	
        		}
        	
        		notification.sound = Uri.parse("android.resource://"
		                + context.getPackageName() + "/" + R.raw.comnetphonealert);
               
        		// Replaces the builder's flags with auto-cancel alone, so this notification is
        		// dismissible.
        		notification.flags = Notification.FLAG_AUTO_CANCEL;
        		notification.when = System.currentTimeMillis();
        		
        		// In silent or vibrate mode, this sets "gcmcall" to "1" and sends the re-register
        		// broadcast at once instead of after a delay.
        		if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT || am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
        		{
 					prefer.setPreferenceStringValue("gcmcall", "1");
        			
        			notification.sound = Uri.parse("android.resource://"
        			+ context.getPackageName() + "/" + R.raw.ring);		
        			
                	Intent intent2 = new Intent("com.TelviLia.service.ACTION_SIP_ACCOUNT_RE_REGISTER");	
					Log.e(TAG, " RINGER_MODE_SILENT  ACTION_SIP_ACCOUNT_RE_REGISTER RING  = " + msg);		
					vschome.havestart = 0;
					
						context.sendBroadcast(intent2);
        			
        			notification.sound =  Uri.parse("");
        		}


		        // Only the common path, not DROP or RING, reaches this notify call.
		        nm.notify(++GCM_NOTIFY_ID, notification);   
		        
		}
        
        /**
         * Posts one notification with the ring sound, badge number 100 and auto-cancel flags,
         * without any type-based branching. It also sets "startgcm" to "1", like the longer
         * overload.
         */
        @SuppressLint("NewApi") public static void generateNotification(Context context, String msg) {
            
        	Log.e(TAG, " vsc phone The received msg = " + msg );        	

            PreferencesProviderWrapper   prefers =  new PreferencesProviderWrapper(context);
			prefers.setPreferenceStringValue("startgcm", "1");

            String  s = Context.NOTIFICATION_SERVICE;  
            NotificationManager m = 
            (NotificationManager)context.getSystemService(s);	

			Intent intent = new Intent(context, startup.class);	
			intent.setPackage(context.getPackageName());
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					 0, intent, (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
							
		    	Notification.Builder    m_builder = new Notification.Builder(context);
		    				//set the notification info 	                                                                                    	    		
		    	m_builder.setWhen(System.currentTimeMillis());
				 m_builder.setAutoCancel(false);
		    	m_builder.setContentTitle(context.getString(R.string.app_name1));		    				
				 m_builder.setContentText(msg);
				 m_builder.setSmallIcon(R.drawable.icon50);
				 m_builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.icon50));
				 m_builder.setContentIntent(contentIntent);
				 m_builder.setOngoing(true);
				 m_builder.setNumber(100);
				 m_builder.setShowWhen(true);
				 m_builder.build();
		        
			        Notification notification = m_builder.getNotification();
			        
                notification.sound =  Uri.parse("android.resource://"
			                + context.getPackageName() + "/" + R.raw.ring);     
            	notification.flags = Notification.FLAG_AUTO_CANCEL;
                m.notify(++GCM_NOTIFY_ID, notification);   
        }



        public void onRegistered(Context context, String registrationId) {
        }

        public void onUnregistered(Context context, String registrationId) {
        }


  public static synchronized void UnregisterGcM() {

       
    }
  
  // Removes every space character from the string
  public static String trimAll(String str){
      // Drops only the ' ' character, so "a b c" becomes "abc" while tabs and newlines stay. The
      // argument must not be null.
      StringBuilder response = new StringBuilder();
      for (int i=0;i<str.length();i++)
          if (str.charAt(i)!=' ')
              response.append(str.charAt(i));
      return response.toString();
  } 
  
  /**
   * Sends a GET with digest authentication and returns the body on HTTP 200. It returns the
   * literal string "null" when the URL is null, and null for any other status or any exception
   * caught inside the request block.
   */
  public static String sendhttp_FCM(String outurl,Context context) throws ClientProtocolException, IOException, 
  KeyManagementException, NoSuchAlgorithmException, KeyStoreException, URISyntaxException{
  
  Log.e(TAG, " sendhttp_FCM outurl = " + outurl);
  
  if(outurl == null)
	  return "null";
  
  // Spaces are removed first because the URI constructor below rejects them.
  outurl = trimAll(outurl);
  Log.e(TAG,"sendhttp_FCM     :" + outurl);
  StringBuilder builder = new StringBuilder(outurl);           
  HttpGet httpget = new HttpGet (builder.toString());        
  CloseableHttpClient httpclient;
  httpclient=sethttpbasicint3(3,context);
  
  URI uri = new URI(outurl);
  // The host and port come from the parsed URI; a URL without an explicit port gives -1, and
  // HttpHost treats that as the scheme default. The scheme is http unless the text contains
  // "https:".
  HttpHost target = new HttpHost(uri.getHost(), uri.getPort(), "http");
  
  if(outurl.indexOf("https:") >= 0)
	  target = new HttpHost(uri.getHost(), uri.getPort(), "https"); 
  // Create AuthCache instance
  AuthCache authCache = new BasicAuthCache();
  // Generate DIGEST scheme object, initialize it and add it to the local
  // auth cache
  DigestScheme digestAuth = new DigestScheme();
   digestAuth.overrideParamter("realm", "some realm");
   digestAuth.overrideParamter("nonce", "whatever");
  // Putting a preset DigestScheme in the auth cache for the target lets the client attempt digest
  // authentication from the cache before the server's first challenge.
  authCache.put(target, digestAuth);
  // Add AuthCache to the execution context
  HttpClientContext localContext = HttpClientContext.create();
  localContext.setAuthCache(authCache); 
  
  HttpResponse response=null;
  
  try {
	  

		Log.e(TAG, ">>>>>sendhttp_FCM>>>>>>>>>>httprequest1   ");
		
		response = httpclient.execute(target, httpget,localContext);
		
		Log.d(TAG, ">>>>>>>sendhttp_FCM>>>>>>>>httprequest2    ");			
		
		int stat = response.getStatusLine().getStatusCode();
		// retry once after the digest challenge
		if(stat==HttpStatus.SC_UNAUTHORIZED){
			// The 401 body is consumed so the connection can be reused, and the request is then
			// retried exactly once with the same context.
			EntityUtils.consume(response.getEntity());
			response = httpclient.execute(target, httpget,localContext);
			stat=response.getStatusLine().getStatusCode();
		}
		Log.e(TAG, "get  status  " + stat);
		if(stat==200){
		HttpEntity entity = response.getEntity();
		// Reads the whole body as a string, using the entity's charset or the library default.
		String data = EntityUtils.toString(entity);
		 Log.d(TAG, "get data  " + data);
		return data;
	}
		
	} catch (ClientProtocolException e1) {
		Log.d(TAG, ">>>>>>>>>>>>sendhttp_FCM>>>ClientProtocolException e:" + e1);
		e1.printStackTrace();
	} catch (IOException e1) {
		Log.d(TAG, ">>>>>>>>>>sendhttp_FCM>>>>>IOException e:" + e1);
		e1.printStackTrace();
	} catch (Exception ex) {
		Log.d(TAG, ">>>>>>>>>>sendhttp_FCM>>>>>Exception ex:" + ex);
		ex.printStackTrace();
	} finally {
		// Closes the client on every path, including the early return of data.
		httpclient.close();
	}
  
// Reached for a non-200 final status or after any caught exception.
return null;
}
/**
 * Builds a TLS context with default key and trust managers, limited to TLSv1.2 and TLSv1 with
 * strict hostname checking. It registers one fixed username and password for any host, port and
 * realm under the "Digest" scheme, and returns a client with that socket factory and credentials.
 */
public static  CloseableHttpClient sethttpbasicint3(int i, Context context) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException {

SSLContext ssl= SSLContext.getInstance("TLS");
ssl.init(null, null, new SecureRandom());

  String[] PROTOCOLS = { "TLSv1.2", "TLSv1" };
  SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(ssl, PROTOCOLS, null, SSLConnectionSocketFactory.STRICT_HOSTNAME_VERIFIER); 
   
    
    X509HostnameVerifier hostnameVerifier = SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER;
    CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
    
    credentialsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM, "Digest"),
            new UsernamePasswordCredentials("DIGEST_USERNAME_PLACEHOLDER", "DIGEST_PASSWORD_PLACEHOLDER"));  
        //initialise the ssl connection
  CloseableHttpClient   httpclient = HttpClients.custom().setSSLSocketFactory(
		  sslsf).setDefaultCredentialsProvider(credentialsProvider).build();

return httpclient ; 
}
}
