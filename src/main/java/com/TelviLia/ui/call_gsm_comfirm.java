/*
 * Confirmation dialog that shows a name and number and, on OK, asks the app to place a call to
 * that number. The call request is a broadcast of the make-call action, limited to this app's
 * package, with calltype "3". Cancel and any other click only dismiss the dialog.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.TelviLia.R;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.PreferencesProviderWrapper;

public class call_gsm_comfirm extends Dialog implements android.view.View.OnClickListener{
    public static final String THIS_FILE = null;
    public Activity context = null;
	public String number ="";
	public String name ="";
	public String countrycode = "";
	public int g_call_transfer_or_confence =0;
	public int g_call_id_for_xfer  = 0;
	
	public call_gsm_comfirm(Activity context, String number,String name, int g_call_transfer_or_confence, int g_call_id_for_xfer) {
		super(context);
		this.context = context;
		this.number = number;
		this.name = name;
		this.g_call_transfer_or_confence = g_call_transfer_or_confence;
		this.g_call_id_for_xfer = g_call_id_for_xfer;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {			
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.call_gsm_confirm);
		WindowManager.LayoutParams lp = getWindow().getAttributes();   
		
		Button num1 = (Button)findViewById(R.id.call_gsm_number_2);
		Button num2 = (Button)findViewById(R.id.call_gsm_number_1);
		Button cancel = (Button)findViewById(R.id.call_gsm_cancel);		
		Button ok = (Button)findViewById(R.id.call_gsm_ok);	
		// The two number buttons are display-only: they are not clickable and get no listener, so
		// only ok and cancel reach onClick.
		num1.setClickable(false);
		num2.setClickable(false);
		
		num2.setText(name);
		num1.setText(number);		
	
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);		
		PreferencesProviderWrapper mPreferencesProvider = new PreferencesProviderWrapper(context);
		countrycode = mPreferencesProvider.getPreferenceStringValue("countrycode","");		
	
        Log.d(THIS_FILE, " getHeight:--"+((Activity) context).getWindowManager().getDefaultDisplay().getHeight());
        Log.d(THIS_FILE, " getWidth:--"+ ((Activity) context).getWindowManager().getDefaultDisplay().getWidth());
        // The dialog is 95% of the display width, cast down to int; a 1080-pixel-wide display
        // gives 1026.
        lp.width = (int)(((Activity) context).getWindowManager().getDefaultDisplay().getWidth()*0.95);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Log.d(THIS_FILE, " height:--"+lp.height+" width:"+ lp.width);
		getWindow().setAttributes(lp);  
		
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.call_gsm_ok:
			Intent sendInt = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_MAKE_CALL");
			// setPackage keeps the make-call broadcast inside this app; the dialog is dismissed
			// right after sending it, without waiting for any reply.
			sendInt.setPackage(context.getPackageName());
			sendInt.putExtra("number", number);	
			sendInt.putExtra("calltype", "3");
			context.sendBroadcast(sendInt);
			this.dismiss();	
			break;
		case R.id.call_gsm_cancel:			
			call_gsm_comfirm.this.dismiss();
			break;
		default:			
			call_gsm_comfirm.this.dismiss();
			break;
		}
		

	}
}
