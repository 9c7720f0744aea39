/*
 * Lets a user with a stored username submit a calling-card number to a background service and
 * shows what comes back. onCreate builds a hidden progress dialog, loads the layout, wires the
 * send and done buttons and binds the service. Once connected, the activity registers its own
 * Messenger so that replies reach httpClientHandler_dailer. The send button packs the request into
 * a message whose operation code depends on SipHome.support_hihi. The handler hides the progress
 * dialog, picks one of three dialog classes for the result and, on success, sets register_ok so
 * the recharge dialog's OK button closes the activity.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelviLia.R;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.httpgetdataserver;

public class callingcard extends Activity implements View.OnClickListener{

	/**
	 * Log tag shared by the activity and its inner dialogs.
	 */
	public static final String THIS_FILE = "callingcard";
	public static final int GET_HTTP_DATA_STATE = 0;
	/**
	 * Holds the result of bindService. It guards both sending and unbinding, so the unbind in
	 * onDestroy becomes a no-op after the done button has already unbound.
	 */
	public boolean mhttpgetIsBound = false;
	/**
	 * A single instance is created in onCreate and then toggled: shown after a send and hidden
	 * again when a reply arrives.
	 */
	public ProgressDialog uploadphonebookDialog = null;
	/**
	 * Dismisses the progress dialog so it does not outlive the activity window, and releases the
	 * service binding.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(uploadphonebookDialog!=null){
			uploadphonebookDialog.dismiss();	
		}
		doUnbindhttpgetService();
	}
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		System.out.println("getid="+vid);
    	// The service is unbound before finish(). onDestroy calls doUnbindhttpgetService again,
    	// but by then mhttpgetIsBound is false, so nothing happens twice.
    	if (R.id.callingcard_done == vid) {
    		doUnbindhttpgetService();
    		System.out.println("callingcard_cancel ");
    		callingcard.this.finish();
    	}
    	// A request is sent only when the stored username is non-empty. Otherwise a toast is shown
    	// and nothing goes to the service.
    	if (R.id.callingcard_send == vid) {
    		String callinguser = prefProviderWrapper.getPreferenceStringValue("username", "");
    		if (callinguser.length()>0) {
    			String chargenumber = ((EditText)findViewById(R.id.edittext_entry_callingcard)).getText().toString();
    			String providercode = getResources().getString(R.string.httpurl_str_othe);
    			// The device's ANDROID_ID becomes the fourth element of the request array.
    			String imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        		Log.d(THIS_FILE, "callingcard_done mapping calling card");
        		
        		// Both operations use the same array layout: provider code, username, entered
        		// number, device id and a trailing null. Only the code placed in arg1 differs.
        		if(SipHome.support_hihi == 1){
        			sendMessageToService(httpgetdataserver.MSG_REGISTER_CALLINGCARD_FOR_HIHI, new String[]{providercode,callinguser,chargenumber,imei,null});
        		}else{
        			sendMessageToService(httpgetdataserver.MSG_REGISTER_CALLINGCARD_FOR_CITIC, new String[]{providercode,callinguser,chargenumber,imei,null});			
        		}
    			System.out.println("callingcard_done ");
    			// The progress dialog is shown whether or not sendMessageToService actually sent
    			// anything. Only the reply handler hides it.
    			if(uploadphonebookDialog!=null){
    				uploadphonebookDialog.show();	
			    }
    		}else {
    			Toast.makeText(getApplicationContext(), "no use register", Toast.LENGTH_LONG).show();
			}

		}
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The dialog is created before super.onCreate and hidden at once, so later clicks only
		// toggle visibility. The last argument makes it cancelable by the user.
		uploadphonebookDialog = ProgressDialog.show(this, "", "wait.....", true, true);
		uploadphonebookDialog.hide();

		super.onCreate(savedInstanceState);
		
		 // This must be set before any click or reply handler reads preferences.
		 prefProviderWrapper = new PreferencesProviderWrapper(this);		 
		 setContentView(R.layout.callingcard);

		 findViewById(R.id.callingcard_send).setOnClickListener(this);
		 findViewById(R.id.callingcard_done).setOnClickListener(this);

		 ((EditText)findViewById(R.id.edittext_entry_callingcard)).setInputType(InputType.TYPE_CLASS_PHONE);
		 
		 // Binding is asynchronous. Until onServiceConnected sets mService_callingcard_dailer,
		 // sendMessageToService drops requests.
		 doBindhttpgetService();
	}
	public void doBindhttpgetService() {
		Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
		// Both bind and unbind go through the application context, so the ServiceConnection is
		// registered and released on the same context.
		mhttpgetIsBound = getApplicationContext().bindService(new Intent(callingcard.this, httpgetdataserver.class), mConnection_callingcard_http, Context.BIND_AUTO_CREATE);	
		Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);
	}

	/**
	 * This unregisters the client, unbinds the connection from the application context and clears
	 * the flag. A RemoteException during unregister is ignored.
	 */
	public void doUnbindhttpgetService() {

		Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
		if (mhttpgetIsBound) {
			if (mService_callingcard_dailer != null) {
				try {
					Message localMessage = Message.obtain(null, MSG_UNREGISTER_CLIENT);
					localMessage.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(localMessage);
					} catch (RemoteException e) {
				}	
			}
			getApplicationContext().unbindService(mConnection_callingcard_http);
			mhttpgetIsBound = false;
			
			
		}

	}
	
	/**
	 * These are the message codes this activity sends. Code 1 registers the replyTo Messenger,
	 * code 2 unregisters it, and code 3 carries a request with the operation in arg1 and the
	 * String array in obj. Code 4 is the reply that the handler consumes.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_SET_INT_VALUE = 3;
	public static final int MSG_SET_STRING_VALUE = 4;

	/**
	 * Assigned in onCreate. It is read by the send button, written by the reply handler and
	 * written by the welcome dialog's checkbox.
	 */
	public PreferencesProviderWrapper prefProviderWrapper;

	/**
	 * Constructed during field initialisation, so it is bound to the looper of the thread that
	 * creates the activity. It reacts only to MSG_SET_STRING_VALUE and reads its results from the
	 * message Bundle.
	 */
	public class httpClientHandler_dailer extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_STRING_VALUE:
				Log.d(THIS_FILE, "testhttp getresult result    Balance $"+msg.getData().getString("balance")
						+"  Charge $"+msg.getData().getString("charge")
						+"  Min.Rate-"+msg.getData().getString("rate")
						+"  AreaName-"+msg.getData().getString("areacode")
						+"  MaxTalkTime-"+msg.getData().getString("min")
						+"  ErrorCode-"+msg.getData().getString("errorcode")
						
						+"  NewAccount-"+msg.getData().getString("newAccount")
						+"  Requested Pin-"+msg.getData().getString("pin"));
				// The reply must carry an "errorcode" entry, because equals is called on it
				// directly. Only "000" counts as success; anything else takes the error branch.
				String errcode = msg.getData().getString("errorcode");
				if(uploadphonebookDialog!=null){
					uploadphonebookDialog.hide();			
				}
				
				if (errcode.equals("000")) {
					// This flag is read by LoginErrorshowDialog_citic_recharge.onClick, which
					// finishes the activity after a successful recharge.
					register_ok  = true;
					((TextView)findViewById(R.id.textView_pinnumber_lable)).setText(R.string.callingcard_lab_register);
					TextView textView_pinnumber_from_web=(TextView)findViewById(R.id.textView_pinnumber_from_web);
					EditText edittext_entry_callingcard = (EditText)findViewById(R.id.edittext_entry_callingcard);
					// The entered number is copied into the PIN label that was relabelled just
					// above.
					textView_pinnumber_from_web.setText(edittext_entry_callingcard.getText().toString());
					
					prefProviderWrapper.getPreferenceStringValue("username","none");
					String caller = edittext_entry_callingcard.getText().toString();
				
					// "PINnumber" is saved only when the field is non-empty, so an empty entry
					// never overwrites an earlier value.
					if (caller != null && caller.length()>0) {
						prefProviderWrapper.setPreferenceStringValue("PINnumber",edittext_entry_callingcard.getText().toString());
					}
					// The static balance labels held by Dialer and vschome are refreshed only when
					// they are non-null, that is, when those screens have set them.
					if(Dialer.getuserBal != null){
						String	balance_show =getResources().getString(R.string.balance_leble);
						Dialer.getuserBal.setText(balance_show+msg.getData().getString("balance"));			
					}
					if(vschome.getuserBal != null){
						String	balance_show =getResources().getString(R.string.balance_leble);
						vschome.getuserBal.setText(balance_show+msg.getData().getString("balance"));
					}
					
					// In hihi mode with a non-empty number, a welcome dialog shows that number.
					// Otherwise the result layout is revealed and a recharge dialog shows the
					// balance, for example rechargesucc1 followed by "12.50".
					if (caller.length() > 0 && SipHome.support_hihi == 1) {
						Dialog dialog = new hihiwelcomDialog(callingcard.this,caller);
						dialog.getWindow().setWindowAnimations(R.style.updowntylelogin);
						// Skipping show() while the activity is finishing keeps a dialog from
						// being attached to a window that is going away.
						if (!isFinishing()) dialog.show();
					}else{
						LinearLayout mshowrechargersultlay = (LinearLayout)findViewById(R.id.showrechargersultlay);
						mshowrechargersultlay.setVisibility(View.VISIBLE);
						TextView mshowrecharge_sult =(TextView) findViewById(R.id.showrechargersult);	
						mshowrecharge_sult.setText(getResources().getString(R.string.rechargesucc2)+msg.getData().getString("balance"));
						
						String log_sussess_msg = getResources().getString(R.string.rechargesucc1)+msg.getData().getString("balance");
						// The success text is passed as the code. It matches none of "001" to
						// "022", so the dialog displays it unchanged as errMsg.
						Dialog dialog = new LoginErrorshowDialog_citic_recharge(callingcard.this, log_sussess_msg, 22);
						dialog.getWindow().setWindowAnimations(R.style.updowntylelogin);
						if (!isFinishing()) dialog.show();
					}
					
					

				}else {
					Log.d(THIS_FILE, "can not register callingcard!");
					// On failure, hihi mode reads the "errortext" entry and hands it to
					// LoginErrorshowDialog, which maps "001" to "042". Other modes pass the
					// numeric errcode to the recharge dialog's "001" to "022" table.
					if(SipHome.support_hihi == 1){
					String errtext = msg.getData().getString("errortext");
						Dialog dialog = new LoginErrorshowDialog(callingcard.this,errtext , 22);
						dialog.getWindow().setWindowAnimations(R.style.updowntylelogin);
						if (!isFinishing()) dialog.show();
						
					
					
					}else{
						Dialog dialog = new LoginErrorshowDialog_citic_recharge(callingcard.this,errcode, 22);
						dialog.getWindow().setWindowAnimations(R.style.updowntylelogin);
						if (!isFinishing()) dialog.show();
					}

					
				}
				break;
			default:
				// Any other message code falls through to the base Handler.
				super.handleMessage(msg);

			}
		}
	}
	/**
	 * Nothing in this activity ever resets it to false, so after one success it stays true.
	 */
	public boolean register_ok = false;

	/**
	 * This is attached as replyTo on every outgoing message, so the service can answer into
	 * httpClientHandler_dailer.
	 */
	public final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());
	/**
	 * Null before the connection is made and after onServiceDisconnected, and sendMessageToService
	 * checks for that.
	 */
	public Messenger mService_callingcard_dailer = null;
	
	public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, 
				IBinder service) {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
			// The binder is wrapped right away, and registration follows. The Bundle's
			// "ModuleName" value "callingcard" travels with the register message.
			mService_callingcard_dailer = new Messenger(service);
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
			try {
				Message localMessage1 = Message.obtain(null, MSG_REGISTER_CLIENT);
				localMessage1.replyTo = httpdailerMessenger;
								
				Bundle capsuleM1 = new Bundle();
				String devicename = "callingcard";
				capsuleM1.putString("ModuleName",devicename);
				localMessage1.setData(capsuleM1);	
				mService_callingcard_dailer.send(localMessage1);			
				
				
				
			} catch (RemoteException e) {
			}

		}

		// Only the Messenger is cleared here; mhttpgetIsBound stays true. Sends are therefore
		// dropped silently until the service reconnects.
		public void onServiceDisconnected(ComponentName name) {
			mService_callingcard_dailer = null;

		}
	}; 
	/**
	 * A message goes out only while the activity is both bound and connected; otherwise it is
	 * dropped without notice, and a RemoteException is ignored. The message is built with
	 * what=MSG_SET_INT_VALUE, arg1=code, arg2=0 and obj=str.
	 */
	public final void sendMessageToService(int code, String[] str) {
		if (mhttpgetIsBound) {
			if (mService_callingcard_dailer != null) {
				try {
					Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class");
				Message msg = Message.obtain(null,
						MSG_SET_INT_VALUE, code, 0, str);
				msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
				}
			}
		}

	}
	/**
	 * Shows a welcome text that wraps the PIN between two string resources. Its checkbox stores
	 * "hidepin" in the activity's preferences.
	 */
	public class hihiwelcomDialog extends Dialog implements View.OnClickListener {

		public Context context = null;
		public String Pin ="";
		public hihiwelcomDialog(Context context,String Pin) {
			super(context);
			this.context = context;
			this.Pin = Pin;
		}

		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.showwelcomhihi);
			Window window = this.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			Button mloginok = (Button) this.findViewById(R.id.wel_hihi_ok);
			CheckBox misshowagain = (CheckBox) this.findViewById(R.id.isshowagain);
			mloginok.setOnClickListener(this);
			TextView mwelcomshow = (TextView) this.findViewById(R.id.welcom_msg_show);
			// With a PIN of "123456", the text is hihi_welcomtext1, then "123456", then
			// hihi_welcomtext2.
			String showmsg = context.getResources().getString(R.string.hihi_welcomtext1)+Pin+context.getResources().getString(R.string.hihi_welcomtext2);
			mwelcomshow.setText(showmsg);
			// Dialog has no getWindowManager(), so this call resolves to the enclosing activity's
			// window manager.
			Log.d(THIS_FILE, " getHeight:--"+ getWindowManager().getDefaultDisplay().getHeight());
			Log.d(THIS_FILE, " getWidth:--"+ getWindowManager().getDefaultDisplay().getWidth());
			// The width is 95% of the display, truncated by the int cast. For example, 720 px ×
			// 0.95 gives 684 px, and the height wraps the content.
			lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.95); 
			lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;    
			Log.d(THIS_FILE, " height:--"+ lp.height+" width:"+lp.width);
			this.getWindow().setAttributes(lp);
			
			// "hidepin" is written on every toggle, as "1" when checked and "0" when unchecked. If
			// the box is never touched, nothing is written.
			misshowagain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton arg0,
						boolean arg1) {
					if (arg1) {
						prefProviderWrapper.setPreferenceStringValue("hidepin", "1");
					}else{
						prefProviderWrapper.setPreferenceStringValue("hidepin", "0");
					}
					
				}
				
			});
			
		}

		/**
		 * Only the OK button registers this listener, and both branches dismiss the dialog.
		 */
		public void onClick(View v) {
			int vid = v.getId();
			if (R.id.wel_hihi_ok != vid) {
				dismiss();
			} else {
				dismiss();
			}

		}

	}
	
	/**
	 * Maps the codes "001" to "042" onto shared error strings and displays the result. A code that
	 * matches nothing is shown as it is; a null code leaves the text empty.
	 */
	public class LoginErrorshowDialog extends Dialog implements View.OnClickListener {

		public Context context = null;
		public String errMsg = "";
		public String errcode = "";
		public int type;

		public LoginErrorshowDialog(Context context,String errcode,int type) {
			super(context);
			this.context = context;
			this.errcode = errcode;
			this.type = type;
		}

		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.msgerrshow);
			Window window = this.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			Button mloginok = (Button) this.findViewById(R.id.login_hihi_ok);
			mloginok.setOnClickListener(this);
			TextView mwelcomshow = (TextView) this.findViewById(R.id.error_msg_show);
			
		if (errcode!=null) {
			errMsg = errcode;

			

			// The codes are distinct, so at most one branch matches. Several codes share a
			// message: for example, "005", "009" and "017" all resolve to error_msg010.
			if(errcode.equals("001")||errcode.equals("002")||errcode.equals("003")||errcode.equals("004")){
				// Dialog has no getResources(), so this resolves to the enclosing activity's
				// resources.
				errMsg =getResources().getString(R.string.error_msg009);
				
			}
			if(errcode.equals("005")){
				errMsg =getResources().getString(R.string.error_msg010);
				
			}
			

			if(errcode.equals("006")||errcode.equals("007")){
				errMsg =getResources().getString(R.string.error_msg008);
				
			}
			
			if (errcode.equals("008")) {
				errMsg = getResources().getString(R.string.error_msg005);				
			}
			if(errcode.equals("009")){
				errMsg =getResources().getString(R.string.error_msg010);
				
			}
			if(errcode.equals("010")){
				errMsg =getResources().getString(R.string.error_msg006);
				
			}

			if(errcode.equals("011")){
				errMsg =getResources().getString(R.string.error_msg003);
				
			}
			if(errcode.equals("012")){
				errMsg =getResources().getString(R.string.error_msg004);
				
			}
			if(errcode.equals("013")){
				errMsg =getResources().getString(R.string.error_msg001);
				
			}
			if (errcode.equals("014")) {
				errMsg = getResources().getString(R.string.error_msg008);				
			}
			if(errcode.equals("015")){
				errMsg =getResources().getString(R.string.error_msg007);
				
			}

			if(errcode.equals("016")){
				errMsg =getResources().getString(R.string.error_msg002);
				
			}
			
			if(errcode.equals("017")){
				errMsg =getResources().getString(R.string.error_msg010);
				
			}
			if(errcode.equals("018")){
				errMsg =getResources().getString(R.string.error_msg011);
				
			}

			if(errcode.equals("019")){
				errMsg =getResources().getString(R.string.error_msg008);
				
			}
			if(errcode.equals("020")){
				errMsg =getResources().getString(R.string.error_msg008);
				
			}
			
			if (errcode.equals("021")) {
				errMsg = getResources().getString(R.string.error_msg002);
				
			}
			if(errcode.equals("022")){
				errMsg =getResources().getString(R.string.error_msg013);
				
			}
			
			if(errcode.equals("023")){
				errMsg =getResources().getString(R.string.error_msg008);
				
			}
			if(errcode.equals("024")){
				errMsg =getResources().getString(R.string.error_msg010);
				
			}

			if(errcode.equals("025")){
				errMsg =getResources().getString(R.string.error_msg010);
				
			}
			if(errcode.equals("026")){
				errMsg =getResources().getString(R.string.error_msg001);
				
			}
			
			if (errcode.equals("027")) {
				errMsg = getResources().getString(R.string.error_msg011);
				
			}
			if(errcode.equals("028")){
				errMsg =getResources().getString(R.string.error_msg008);
				
			}
			
			if(errcode.equals("029")){
				errMsg =getResources().getString(R.string.error_msg012);
				
			}
			if(errcode.equals("030")){
				errMsg =getResources().getString(R.string.error_msg005);
				
			}

			if(errcode.equals("031")){
				errMsg =getResources().getString(R.string.error_msg010);
				
			}
			if(errcode.equals("032")){
				errMsg =getResources().getString(R.string.error_msg010);
				
			}
			
			if (errcode.equals("033")) {
				errMsg = getResources().getString(R.string.error_msg010);
				
			}
			if(errcode.equals("034")){
				errMsg =getResources().getString(R.string.error_msg006);
				
			}
			
			if(errcode.equals("035")){
				errMsg =getResources().getString(R.string.error_msg003);
				
			}
			if(errcode.equals("036")){
				errMsg =getResources().getString(R.string.error_msg004);
				
			}

			if(errcode.equals("037")){
				errMsg =getResources().getString(R.string.error_msg010);
				
			}
			if(errcode.equals("038")){
				errMsg =getResources().getString(R.string.error_msg010);
				
			}
			
			if (errcode.equals("039")) {
				errMsg = getResources().getString(R.string.error_msg010);
				
			}
			if(errcode.equals("040")){
				errMsg =getResources().getString(R.string.error_msg014);
				
			}
			
			if(errcode.equals("041")){
				errMsg =getResources().getString(R.string.error_msg015);
				
			}
			if(errcode.equals("042")){
				errMsg =getResources().getString(R.string.error_msg016);
				
			}

			
		}
			

			
			// The text is set only after the mapping, so it shows either the mapped string or the
			// raw code.
			mwelcomshow.setText(errMsg);
			
			// As in the welcome dialog, the display size comes from the enclosing activity, and
			// the width is set to 95% of it.
			Log.d(THIS_FILE, " getHeight:--"+ getWindowManager().getDefaultDisplay().getHeight());
			Log.d(THIS_FILE, " getWidth:--"+ getWindowManager().getDefaultDisplay().getWidth());
			lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.95); 
			lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;    
			Log.d(THIS_FILE, " height:--"+ lp.height+" width:"+lp.width);
			this.getWindow().setAttributes(lp);
		}
		public void onClick(View v) {		
			int vid = v.getId();
			if (R.id.login_hihi_ok != vid) {
				dismiss();
			} else {
				dismiss();
			}

		}

	}
	
	/**
	 * Maps the codes "001" to "022" one-to-one onto recharge_err_msg strings. It is also used for
	 * the success message, which matches no code and so is shown verbatim.
	 */
	public class LoginErrorshowDialog_citic_recharge extends Dialog implements View.OnClickListener {

		public Context context = null;
		public String errMsg = "";
		public String errcode = "";
		public int type;

		public LoginErrorshowDialog_citic_recharge(Context context,String errcode,int type) {
			super(context);
			this.context = context;
			this.errcode = errcode;
			this.type = type;
		}

		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.msgerrshow);
			Window window = this.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			Button mloginok = (Button) this.findViewById(R.id.login_hihi_ok);
			mloginok.setOnClickListener(this);
			TextView mwelcomshow = (TextView) this.findViewById(R.id.error_msg_show);
			
		// A null code leaves errMsg as the empty string.
		if (errcode!=null) {
			errMsg = errcode;

			// Resources come from the context passed in, which is always callingcard.this in this
			// file.
			if (errcode.equals("001")) {
				errMsg = context.getResources().getString(R.string.recharge_err_msg001);
				
			}

			if(errcode.equals("002")){
				errMsg =context.getResources().getString(R.string.recharge_err_msg002);
				
			}
			
			if (errcode.equals("003")) {
				errMsg = context.getResources().getString(R.string.recharge_err_msg003);
				
			}
			if(errcode.equals("004")){
				errMsg =context.getResources().getString(R.string.recharge_err_msg004);
				
			}

			if(errcode.equals("005")){
				errMsg =context.getResources().getString(R.string.recharge_err_msg005);
				
			}
			if (errcode.equals("006")) {
				errMsg = context.getResources().getString(R.string.recharge_err_msg006);	
			}
			if(errcode.equals("007")){
				errMsg =context.getResources().getString(R.string.recharge_err_msg007);
				
			}

			if (errcode.equals("008")) {
				errMsg = context.getResources().getString(R.string.recharge_err_msg008);
				
			}
			if(errcode.equals("009")){
				errMsg =context.getResources().getString(R.string.recharge_err_msg009);
				
			}
			if (errcode.equals("010")) {
				errMsg = context.getResources().getString(R.string.recharge_err_msg010);
				
			}
			if(errcode.equals("011")){
				errMsg =context.getResources().getString(R.string.recharge_err_msg011);
				
			}

			if(errcode.equals("012")){
				errMsg =context.getResources().getString(R.string.recharge_err_msg012);
				
			}
			if (errcode.equals("013")) {
				errMsg = context.getResources().getString(R.string.recharge_err_msg013);
				
			}

			if(errcode.equals("014")){
				errMsg =context.getResources().getString(R.string.recharge_err_msg014);
				
			}
			
			if(errcode.equals("015")){
				errMsg =context.getResources().getString(R.string.recharge_err_msg015);
				
			}
			if (errcode.equals("016")) {
				errMsg = context.getResources().getString(R.string.recharge_err_msg016);
				
			}
			
			if (errcode.equals("017")) {
				errMsg = context.getResources().getString(R.string.recharge_err_msg017);
				
			}
			if(errcode.equals("018")){
				errMsg =context.getResources().getString(R.string.recharge_err_msg018);
				
			}
			
			if(errcode.equals("019")){
				errMsg =context.getResources().getString(R.string.recharge_err_msg019);
				
			}
			if (errcode.equals("020")) {
				errMsg = context.getResources().getString(R.string.recharge_err_msg020);
				
			}

			if(errcode.equals("021")){
				errMsg =context.getResources().getString(R.string.recharge_err_msg021);
				
			}
			if (errcode.equals("022")) {
				errMsg = context.getResources().getString(R.string.recharge_err_msg022);
				
			}
			
			

			
		}
			
			mwelcomshow.setText(errMsg);		
			// The cast requires the context to be an Activity, which holds for both constructions
			// in this file.
			lp.width = (int) (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() * 0.95); 
			lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;    
			this.getWindow().setAttributes(lp);
		}
		public void onClick(View v) {		
			int vid = v.getId();
			if (R.id.login_hihi_ok != vid) {
				dismiss();
			} else {
				dismiss();
				// After a success, OK also closes the calling-card screen. After a failure, only
				// the dialog closes and the user can try again.
				if (register_ok) {
					finish();
				}
			}

		}

	}

}
