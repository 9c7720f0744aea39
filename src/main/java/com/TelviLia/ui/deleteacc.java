/*
 * Screen that shows the stored account name and country and, on its one button, wipes the local
 * account. It deactivates and removes accounts, deletes the app's external-storage folder and
 * local tables, resets preferences, sends request 24 with the account name to the HTTP service,
 * broadcasts a phone-book change and closes. The service is bound in onCreate through the
 * application context and unbound in onDestroy. Requests go out through
 * mService_stricker_animation once onServiceConnected has set it, and replies arrive on
 * httpClientHandler_Mutli_Band through httpstrickerMessenger.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.TelviLia.R;
import com.TelviLia.api.SipProfile;
import com.TelviLia.db.DBAdapter;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.OperationFileHelper;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.httpgetdataserver;

import java.io.File;
import java.util.regex.Pattern;

public class deleteacc extends Activity implements View.OnClickListener {

	public static final String THIS_FILE = "deleteacc";
	public TextView textView_account, textView_countryname;
	public PreferencesProviderWrapper prefProviderWrapper;
	
	/**
	 * Message codes exchanged with httpgetdataserver; the service must use the same values.
	 */
	public static final int MSG_REGISTER_CLIENT 	= 1;
	public static final int MSG_UNREGISTER_CLIENT 	= 2;
	public static final int MSG_SET_INT_VALUE 		= 3;
	public static final int MSG_SET_STRING_VALUE 	= 4;
	public static final int GET_HTTP_DATA_STATE    = 0;
	
	/**
	 * Reply address set as replyTo on every outgoing message, so results land in
	 * httpClientHandler_Mutli_Band on this activity's thread.
	 */
	public final Messenger httpstrickerMessenger = new Messenger(new httpClientHandler_Mutli_Band());
	/**
	 * Null until onServiceConnected runs and again after a disconnect; senders check it before
	 * use.
	 */
	public Messenger mService_stricker_animation = null;
	/**
	 * True only when bindService returned true, and reset by doUnbindhttpgetService.
	 */
	public boolean mhttpgetIsBound = false;
	public String strusername = "";
	public class httpClientHandler_Mutli_Band extends Handler {
	    	   
		 @Override
		 public void handleMessage(Message msg) {
    		
			 switch(msg.what){ 	
			 // Logs the result fields the service put in the reply bundle.
			 case MSG_SET_STRING_VALUE:				 				
				Log.d(THIS_FILE, "testhttp getresult result" 
						+ "    Balance $" +msg.getData().getString("balance")
						+ "  Charge $"+ msg.getData().getString("charge")
	    				+ "  Min.Rate-" + msg.getData().getString("rate")
	    				+"  AreaName-" + msg.getData().getString("areacode")
	    				+"  MaxTalkTime-" + msg.getData().getString("min")
	    				+ "  ErrorCode-" + msg.getData().getString("errorcode")
	    				+ "  errormsg-" + msg.getData().getString("errormsg")
	    				+ "  NewAccount-" + msg.getData().getString("newAccount")
	    				+"  Requested Pin-"+ msg.getData().getString("pin"));
		    	msg.getData().getString("errorcode");
		    	msg.getData().getString("requestid").equals("24");
				 break; 	
			 default:
                 super.handleMessage(msg);
             }
		 }
	}	 
	
	
	public ServiceConnection mConnection_Mutli_band_http = new ServiceConnection() {
        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
        	 
        	  Log.d(THIS_FILE,">>>>>>>>>>>>>>>mConnection_Mutli_band_http try");
            // Wrap the service's Binder in a Messenger so we can send
            // what(message) to it.
           
            mService_stricker_animation = new Messenger(service);
            Log.d(THIS_FILE,">>>>>>>>>>>>>>>onServiceConnected done");
            
            // We want to monitor the service for as long as we are connected to it.
            try {
                // Registration carries this screen's name under "ModuleName" together with the
                // reply Messenger.
                Message msg = Message.obtain(null,MSG_REGISTER_CLIENT);
                msg.replyTo = httpstrickerMessenger;
                Bundle data = new Bundle();
                data.putString("ModuleName", THIS_FILE);
                msg.setData(data);
                mService_stricker_animation.send(msg);
                

            } catch (RemoteException e) {
                // In this case the service has crashed before we could even
                // do anything with it; we can count on soon being
                // disconnected (and then reconnected if it can be restarted)
                // so there is no need to do anything here.
            }

        }
		
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mService_stricker_animation = null;

        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		setContentView(R.layout.deleteaccount);
		
		prefProviderWrapper = new PreferencesProviderWrapper(this);	
		strusername = prefProviderWrapper.getPreferenceStringValue("username","");
		String strcountryname  = prefProviderWrapper.getPreferenceStringValue("countryname","");
		
		// init the UI elements
		textView_countryname  = (TextView) findViewById(R.id.textView_countryname);
		textView_account       = (TextView) findViewById(R.id.textView_account);
		textView_countryname.setText(strcountryname);
        textView_account.setText(strusername);

        Button deleteacc_button  = (Button) findViewById(R.id.deleteacc_btn);
		deleteacc_button.setOnClickListener(this);	
		doBindhttpgetService();
	}
          
    @Override
	public void onDestroy() {
		super.onDestroy();
    	 try{
	       	// Exceptions are caught so a failed unregister cannot abort destruction. The
	       	// application context binding is released here as well.
	       	doUnbindhttpgetService();
	   		}
		   	catch (Exception e) {
			   	Log.e(THIS_FILE, "Not possible to unregister ", e);
				}      
	}
    
    
    @Override
	public void onClick(View v) { 
		 switch(v.getId()) {
		    case R.id.deleteacc_btn:
		   
				// The steps below run in order on the UI thread; if the database cannot be opened,
				// nothing is deleted or reset.
				DBAdapter mDbhelper    =  new DBAdapter(deleteacc.this);
				
				try {
					mDbhelper.open();
				} catch (SQLException eSql) {
					Log.e(THIS_FILE, "database SQLException  ....:"+eSql.getMessage());
					return;
				}
				for(SipProfile p : mDbhelper.getListAccounts()){
					mDbhelper.setAccountActive(p.id, false);
				} 
				// Deletes the whole TelviLia folder on external storage recursively.
				String address = Environment.getExternalStorageDirectory().toString()+"/TelviLia/";
				File recursiondir = new File(address);
				OperationFileHelper.RecursionDeleteFile(recursiondir);
				// The username TextView still holds the value loaded in onCreate, so reading it
				// below is unaffected by this reset.
				prefProviderWrapper.resetAllDefaultValues();  
				// Only the first two slots are filled: the server URL string and the account name.
				String[] data  = new String[5];
				data[0] = getResources().getString(R.string.httpurl_str);
				data[1] = textView_account.getText().toString();
				Log.d(THIS_FILE,"handleMessage Getuserphonebook  send contactlist to 24 server textView_account:"+textView_account.getText().toString());
				 // Sent before the tables are cleared and before finish(); if the service is not
				 // yet connected, the request is silently dropped.
				 sendMessageToService(24,data,null);
				mDbhelper.deleteAllCallLogs();
				mDbhelper.deleteAllchathistorys();
				mDbhelper.deleteAllvscContact();
				mDbhelper.Delphonebook();
				mDbhelper.DelRecentlyOnline();
				mDbhelper.DelGroupInfoAll();
				mDbhelper.removeAllAccounts();
				mDbhelper.close();
				// Tells the home screen that the phone book changed, with "deleteacc" as the
				// action.
				SendNotifToHome_phonebook_onloud_change("deleteacc");
				finish();
				break; 
		}
	}
    
    public int SendNotifToHome_phonebook_onloud_change(String status){
        	Log.d(THIS_FILE, "SendNotifToHome_phonebook_onloud_change send phone book notify");
    		Intent notify = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
    		notify.putExtra("type", "Sendphonebook");
    		notify.putExtra("loadphonebase", "0");
    		notify.putExtra("action", status);
    	    sendBroadcast(notify);
    	    return 0;
     }
    
    public void doBindhttpgetService() {
    	// Bound on the application context, so unbinding must use that same context.
    	mhttpgetIsBound = getApplicationContext().bindService(new Intent(deleteacc.this, httpgetdataserver.class), 
    			mConnection_Mutli_band_http, Context.BIND_AUTO_CREATE);
    	Log.d(THIS_FILE,"doBindhttpgetService mhttpgetIsBound=" + mhttpgetIsBound);
    }

    
    public void doUnbindhttpgetService() {
    			Log.d(THIS_FILE,"doUnbindhttpgetService httpgetdataserver.class");
	        // The flag makes a second call a no-op, because unbindService with a connection that
	        // is no longer bound throws.
	        if (mhttpgetIsBound) {
	            // If we have received the service, and hence registered with
	            // it, then now is the time to unregister.
	            if (mService_stricker_animation != null) {
	                try {
	                    // Unregistering is sent before unbinding, while the Messenger is still
	                    // usable.
	                    Message msg = Message.obtain(null,MSG_UNREGISTER_CLIENT);
	                    msg.replyTo = httpstrickerMessenger;
	                    mService_stricker_animation.send(msg);
	                } catch (RemoteException e) {
	                    // There is nothing special we need to do if the service
	                    // has crashed.
	                }
	            }
	            getApplicationContext().unbindService(mConnection_Mutli_band_http);
	            mhttpgetIsBound = false;
        }
    }
       
    /**
     * Packs the request as what=MSG_SET_INT_VALUE, arg1=the request code (for example 24), arg2=0
     * and obj=data; nothing is sent unless the service is bound and connected, and a
     * RemoteException is ignored.
     */
    public final void sendMessageToService(int message, String[] data,Bundle bundle) {
		if (mhttpgetIsBound) {
		    if (mService_stricker_animation != null) {
		        try {
		        	Log.d(THIS_FILE,"sendMessageToService httpgetdataserver.class");
		           Message msg = Message.obtain(null,MSG_SET_INT_VALUE, message, 0,data);
		          msg.replyTo = httpstrickerMessenger;
		            if(bundle != null) msg.setData(bundle);
		            mService_stricker_animation.send(msg);
		        } catch (RemoteException e){}
		    }
		}
	}

    /**
     * matches() requires the whole string to be one or more ASCII digits: "0123" gives true, while
     * "" and "12a" give false.
     */
    public final boolean isDigit(String digits){
    	    Pattern p = Pattern.compile("[0-9]{1,}"); 
    		java.util.regex.Matcher m = p.matcher((CharSequence) digits); 
    		boolean b = m.matches(); 
    		return b;
  }
    
}
