/*
 * Screen for asking a background HTTP service to set up a callback between two phone numbers, or
 * to quote the rate for it. onCreate binds the service. Once the service connects, the activity
 * registers its own Messenger as the reply target. Button clicks then send the stored username and
 * both numbers to the service. Replies arrive in the inner Handler, which updates the status, rate
 * and balance views. Requests made before the connection completes are dropped, and onDestroy
 * unregisters and unbinds.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.TelviLia.R;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.httpgetdataserver;

public class callback extends Activity implements View.OnClickListener {
	/**
	 * Set from bindService's return value; unbinding and sending are attempted only while it is
	 * true.
	 */
	public boolean mhttpgetIsBound = false;
	
	/*message codes exchanged with the http service*/
	public static final int MSG_REGISTER_CLIENT  = 1;
	public static final int MSG_UNREGISTER_CLIENT  = 2;	
	/**
	 * Every request from sendMessageToService uses this as its what; arg1 then holds either this
	 * value (rate check) or MSG_SET_STRING_VALUE (callback send).
	 */
	public static final int MSG_SET_INT_VALUE     = 3;
	/**
	 * Replies from the service carry this what, and it is the only code the handler acts on.
	 */
	public static final int MSG_SET_STRING_VALUE  = 4;
	/**
	 * Static, so every instance of this activity shares one value; each button click overwrites
	 * it.
	 */
	public static int GET_HTTP_DATA_STATE;
	public static final String THIS_FILE = "callback";
	/**
	 * Passed as replyTo on every message. Its Handler is built without a Looper, so it runs on the
	 * thread that constructs the activity, which makes the view updates in handleMessage legal.
	 */
	public final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());
	/**
	 * Reads string fields from the reply bundle: requestid picks between the callback result and
	 * the rate/balance display, and errorcode picks success or failure.
	 */
	public class httpClientHandler_dailer extends Handler {
		
		
		@Override
		public void handleMessage(Message msg) {
			TextView test;
			String errorcode="0";
		
			switch (msg.what) {
			  		
				case MSG_SET_STRING_VALUE:
					Log.d(THIS_FILE,"testhttp getresult result    "+ "Balance $"
							+msg.getData().getString("balance")+
							"  Charge $"+msg.getData().getString("charge")+
							"  Min.Rate-"+msg.getData().getString("rate")+
							"  AreaName-"+msg.getData().getString("areacode")+
							"  MaxTalkTime-"+msg.getData().getString("min")+
							"  ErrorCode-"+msg.getData().getString("errorcode")+
							"  NewAccount-"+msg.getData().getString("newAccount")+
							"  Requested Pin-"+msg.getData().getString("pin")
									);
					// "000" is the only error code treated as success; any other value takes the
					// failure branch.
					errorcode=msg.getData().getString("errorcode");
					  			
		  			test=(TextView)findViewById(R.id.textView_allback_sending);
		  			if(msg.getData().getString("requestid").equals("4"))//callback hit
		  			{
		  				if(errorcode.equals("000"))
		  					{test.setText(R.string.callback_success);}
		  				else
		  					{test.setText(R.string.callback_fail);}
		  			}
		  			else
		  			{
		  				// Any reply whose requestid is not "4", such as a rate check, clears the
		  				// sending status before showing the figures.
		  				test.setText("");
		  				if(errorcode.equals("000"))
		  				{
				  			test=(TextView)findViewById(R.id.textView_allback_rate_show);
				  			test.setText(R.string.callback_rate_str);
				  			test.append(msg.getData().getString("rate"));		  		
				  			
				  			test=(TextView)findViewById(R.id.textView_allback_balance_show);
				  			test.setText(R.string.callback_balance_str);
				  			test.append(msg.getData().getString("balance"));
		  				}
		  				else 
			  			{
				  			// On failure the rate is still shown, the balance view keeps its
				  			// previous text, and a toast reports the failure.
				  			test=(TextView)findViewById(R.id.textView_allback_rate_show);
				  			test.setText(R.string.callback_rate_str);
				  			test.append(msg.getData().getString("rate"));
				  		
							Log.d(THIS_FILE, "can not register callingcard!");
				  			Toast toast=Toast.makeText(getApplicationContext(),
											"callback fail!",
											Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
			  			}
		  			}
					
				break;
					
				default:
					super.handleMessage(msg);
			}
		}
		
	}
	
	/**
	 * Null until onServiceConnected and again after disconnect or unbind; while null,
	 * sendMessageToService sends nothing.
	 */
	public Messenger mService_callingcard_dailer = null;
	
	public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {

			Log.d(THIS_FILE,">>>>>>>>>>>>>>>mConnection_callingcard_http try");
			
			// This is called when the connection with the service has been
			// established; we talk to the service through a Messenger.
			mService_callingcard_dailer = new Messenger(service);
			Log.d(THIS_FILE,">>>>>>>>>>>>>>>onServiceConnected done");
			try {
				Message msg = Message.obtain(null,
				        MSG_REGISTER_CLIENT);
				// Registration tells the service where to send replies, and ModuleName identifies
				// this screen to it.
				msg.replyTo = httpdailerMessenger;
				Bundle b = new Bundle();
				b.putString("ModuleName",THIS_FILE);
				msg.setData(b);
				mService_callingcard_dailer.send(msg);
				
		
			} catch (RemoteException e) {
				// In this case the service has crashed before we could even do
				// anything with it; we can count on soon being disconnected (and
				// then reconnected if it can be restarted) so there is no need to
				// do anything here.
			}

		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mService_callingcard_dailer = null;
		}
	};
	
	
	/**
	 * Confirmation dialog shown right after a callback request is sent; its OK button only
	 * dismisses it.
	 */
	public class CustomDialogcb extends Dialog {
		public CustomDialogcb(Context context) {
			super(context);
		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The no-title feature must be requested before setContentView, or Android throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.callbackdialog);
			
			((Button) findViewById(R.id.button_enterpassword_ok)).setOnClickListener(
				new View.OnClickListener() {
		        	public void onClick(View v) {
			        dismiss();
			 }
		   }); /* ok button */
		}	
	}

	@Override
	public void onClick(View v) {
		int id= v.getId();
		System.out.println("getid="+id);
		
		// The username is read on every click; "none" is used when no value is stored.
		PreferencesProviderWrapper mPrefs =new PreferencesProviderWrapper(this);
		String userName=mPrefs.getPreferenceStringValue("username", "none");
		if (id == R.id.callback_CallBack_Send){
			GET_HTTP_DATA_STATE=httpgetdataserver.MSG_INIT_CALLBACK;
			// Slots 0 to 3 get the URL string, the username and the two number fields; the whole
			// array travels as the message obj.
			String strPostData[]=new String[5];
			EditText textcalling=(EditText)findViewById(R.id.edittext_entry_callingnumber);
			EditText textcalled=(EditText)findViewById(R.id.edittext_callback_calling);
			strPostData[0]=getResources().getString(R.string.httpurl_str);
			strPostData[1]=userName;
			strPostData[2]=textcalling.getText().toString();
			strPostData[3]=textcalled.getText().toString();
			Log.d(THIS_FILE,"callback_Check_rate callback");
			// MSG_SET_STRING_VALUE in arg1 marks this as a callback request. The dialog appears at
			// once, without waiting for the service's reply.
			sendMessageToService(MSG_SET_STRING_VALUE, strPostData);
			
			System.out.println("callback_CallBack_Send ");
			new CustomDialogcb(callback.this).show();
			
		}
		if (id == R.id.callback_Check_rate){
			//check the rate
			View done,check_rate,sendforward;
			done=findViewById(R.id.callback_done);
			check_rate=findViewById(R.id.callback_Check_rate);
			sendforward=findViewById(R.id.callback_CallBack_Send);
			
			System.out.println("callback_Check_rate ");
			GET_HTTP_DATA_STATE=httpgetdataserver.MSG_INIT_CALLBACK;
			String strPostData[]=new String[5];
			EditText textcalling=(EditText)findViewById(R.id.edittext_entry_callingnumber);
			EditText textcalled=(EditText)findViewById(R.id.edittext_callback_calling);
			strPostData[0]=getResources().getString(R.string.httpurl_str);
			strPostData[1]=userName;
			strPostData[2]=textcalling.getText().toString();
			strPostData[3]=textcalled.getText().toString();
			Log.d(THIS_FILE,"callback_Check_rate callback");
			// MSG_SET_INT_VALUE in arg1 marks a rate query; the reply fills the rate and balance
			// views.
			sendMessageToService(MSG_SET_INT_VALUE, strPostData);
			
			// Clears the previous callback outcome so it is not shown beside the new rate.
			TextView test=(TextView)findViewById(R.id.textView_allback_sending);
			test.setText("");
			System.out.println("callback_Check_rate ");
		}
		if(id==R.id.callback_done){
			System.out.println("callback_done ");
			// Finishing leads to onDestroy, which unregisters from the service and unbinds.
			finish();
		}
		
	}
	
	
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callback);
		
		View done,check_rate,sendforward;
		done=findViewById(R.id.callback_done);
		done.setOnClickListener(this);
		check_rate=findViewById(R.id.callback_Check_rate);
		check_rate.setOnClickListener(this);
		sendforward=findViewById(R.id.callback_CallBack_Send);
		sendforward.setOnClickListener(this);
				
		EditText textcalled=(EditText)findViewById(R.id.edittext_entry_callingnumber);
		EditText textcalling=(EditText)findViewById(R.id.edittext_callback_calling);
		
		// Both number fields get a phone keypad.
		textcalled.setInputType(InputType.TYPE_CLASS_PHONE);
		textcalling.setInputType(InputType.TYPE_CLASS_PHONE);
		// Binding here is paired with unbinding in onDestroy.
		doBindhttpgetService();
	}

	@Override
	public void onResume() {
        Bundle b= getIntent().getExtras();
        // Calling equals on the literal gives false instead of failing when the "callback" extra
        // is missing.
        if(b!=null&&"true".equals(b.getString("callback")))
        {
        	String textcalled=b.getString("called");
        	// Dashes are stripped only from the called number, e.g. "555-0100" becomes "5550100";
        	// the calling number is used as given.
        	String number_called=textcalled.replaceAll("-","");  
        	EditText called=(EditText)findViewById(R.id.edittext_entry_callingnumber);
        	String textcalling=b.getString("calling"); 
        	EditText calling=(EditText)findViewById(R.id.edittext_callback_calling);
        	called.setText(number_called);
        	calling.setText(textcalling);
        	
        }	
		super.onResume();
		
	}
    
	@Override
	public void onDestroy() {
		doUnbindhttpgetService();
		super.onDestroy();
	}

	public void doBindhttpgetService() {
		// Establish a connection with the service.
		String tt="httpgetdataserver.class";
		Log.d(THIS_FILE,"doBindhttpgetService "+ tt);
		// Binding goes through the application context, so unbinding must use the same context.
		// BIND_AUTO_CREATE starts the service if it is not running.
		mhttpgetIsBound=getApplicationContext().bindService(new Intent(this, 
								          httpgetdataserver.class), 
								      mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
		Log.d(THIS_FILE,"doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);
	}
	
	public void doUnbindhttpgetService() {
		String tt="httpgetdataserver.class";
		Log.d(THIS_FILE,"doUnbindhttpgetService "+ tt);
		// Sends MSG_UNREGISTER_CLIENT, unbinds the connection from the application context and
		// clears the flag.
		if (mhttpgetIsBound) {
			// If we have received the service, and hence registered with it,
			// then now is the time to unregister.
			if (mService_callingcard_dailer != null) {
				try {
					// Sent before unbindService so the service can drop this reply Messenger while
					// the channel is still open.
					Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
					msg.replyTo =httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the service has
					// crashed.
				}
			}
			getApplicationContext().unbindService(mConnection_callingcard_http);
			mService_callingcard_dailer = null;
			// Clearing the flag makes a second call to this method do nothing.
			mhttpgetIsBound = false;
		}
	}
	public final void sendMessageToService(int intvaluetosend, String[] arg1) {
		if (mhttpgetIsBound) {
			if (mService_callingcard_dailer != null) {
				try {
					String tt="httpgetdataserver.class";
					Log.d(THIS_FILE,"sendMessageToService "+ tt);
					// The what is always MSG_SET_INT_VALUE. The caller's code goes in arg1 and the
					// string array goes in obj.
					Message msg = Message.obtain(null, MSG_SET_INT_VALUE, intvaluetosend, 0, arg1);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
					
				} catch (RemoteException e) {
				}
			}
		}
	}
}
