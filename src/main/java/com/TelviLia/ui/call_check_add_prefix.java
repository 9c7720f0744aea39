/*
 * Dialog that lets the user dial a number either as entered or with the stored country code in
 * front. Both choices start incall_main_wait with calltype "2", and every button dismisses the
 * dialog. The country code is read from preferences in onCreate and used again in onClick, so
 * onCreate must run before any click.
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

public class call_check_add_prefix extends Dialog implements android.view.View.OnClickListener{
    public static final String THIS_FILE = null;
    public Activity context = null;
	public String number ="";
	public String username ="";
	public String countrycode = "";
	public int g_call_transfer_or_confence =0;
	public int g_call_id_for_xfer  = 0;
	public call_check_add_prefix(Activity context, String number,String username, int g_call_transfer_or_confence, int g_call_id_for_xfer) {
		super(context);
		this.context = context;
		this.number = number;
		this.username = username;
		this.g_call_transfer_or_confence = g_call_transfer_or_confence;
		this.g_call_id_for_xfer = g_call_id_for_xfer;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {			
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.call_check_prefix);
		WindowManager.LayoutParams lp = getWindow().getAttributes();   
		
		// The variable names are crossed with the view ids: num1 is the call_check_number_2
		// button, showing the prefixed number, and num2 is call_check_number_1, showing the number
		// unchanged.
		Button num1 = (Button)findViewById(R.id.call_check_number_2);
		Button num2 = (Button)findViewById(R.id.call_check_number_1);
		Button cancel = (Button)findViewById(R.id.call_check_cancel);		
		num2.setOnClickListener(this);
		num1.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		// The window background is made transparent so only the layout's own content is drawn.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);		
		PreferencesProviderWrapper mPreferencesProvider = new PreferencesProviderWrapper(context);
		countrycode = mPreferencesProvider.getPreferenceStringValue("countrycode","");
		
		num2.setText(number);
		// The prefix is added only when number does not already start with the country code. With
		// code "86", number "13800" shows "+8613800", and number "8613800" also shows "+8613800".
		if(!(number.indexOf(countrycode) == 0))
		{
			num1.setText("+" + countrycode + number);
		}
		else
			num1.setText("+" + number);
        Log.d(THIS_FILE, " getHeight:--"+((Activity) context).getWindowManager().getDefaultDisplay().getHeight());
        Log.d(THIS_FILE, " getWidth:--"+ ((Activity) context).getWindowManager().getDefaultDisplay().getWidth());
        // Only the height is changed, to wrap the content; the width stays as read into lp before
        // the views were set up.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        
        Log.d(THIS_FILE, " height:--"+lp.height+" width:"+ lp.width);
		getWindow().setAttributes(lp);  
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The unprefixed choice dials number exactly as passed to the constructor.
		case R.id.call_check_number_1:			
			Intent intent1 = new Intent();
			intent1.putExtra("Callnumber", number);
			intent1.putExtra("calltype", "2");
			intent1.setClass(context, incall_main_wait.class);
			context.startActivity(intent1);
			call_check_add_prefix.this.dismiss();	
			break;
		case R.id.call_check_number_2:
			Intent intent2 = new Intent();
			// The same prefix test as in onCreate, but the number dialed has no "+". With code
			// "86" and number "13800" it is "8613800".
			if(!(number.indexOf(countrycode) == 0)) {
				intent2.putExtra("Callnumber", countrycode + number);
			}
			else
				intent2.putExtra("Callnumber", number);	
			intent2.putExtra("calltype", "2");
			intent2.setClass(context, incall_main_wait.class);
			context.startActivity(intent2);
			call_check_add_prefix.this.dismiss();	
			break;
		case R.id.call_check_cancel:
			call_check_add_prefix.this.dismiss();			
			break;
		default:
			call_check_add_prefix.this.dismiss();
			break;
		}
		

	}
}
