/*
 * Dialog that shows one recharge error with a single OK button. The constructor stores the code;
 * onCreate turns codes "001" to "022" into their own string resources and shows any other non-null
 * code as given. It also sets the window to 95% of the screen width with wrapped height. The
 * context must be an Activity, because onCreate casts it to read the display width.
 */
package com.TelviLia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.TelviLia.R;

public class LoginErrorshowDialog_recharge extends Dialog implements android.view.View.OnClickListener {
	
	public Context context = null;
	public int type;
	public String errMsg = "";
	public String errcode = "";
	/**
	 * Only stores its arguments; the message lookup waits for onCreate, so whatever errcode holds
	 * when the dialog is first created is what gets displayed.
	 */
	public LoginErrorshowDialog_recharge(Context context, String errcode, int type) {
		super(context);
		this.context = context;
		this.errcode = errcode;
		this.type = type;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//可以隐藏title
		setContentView(R.layout.msgerrshow);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		
		Button btn = (Button)findViewById(R.id.login_hihi_ok);
		TextView errormsgshow = (TextView)findViewById(R.id.error_msg_show);
		btn.setOnClickListener(this);
		// A null code leaves the message empty.
		if(errcode != null) {
			// The raw code is the default text, so an unmapped code such as "023" is displayed as
			// "023".
			errMsg = errcode;
			// Every check runs even after a match; equals is exact, so "1" or " 001" keep the raw
			// text instead of a resource.
			if(errcode.equals("001")){
				errMsg = context.getResources().getString(R.string.recharge_err_msg001);
			}
			if(errcode.equals("002")){
				errMsg = context.getResources().getString(R.string.recharge_err_msg002);
			}
			if(errcode.equals("003")){
				errMsg = context.getResources().getString(R.string.recharge_err_msg003);
			}
			if(errcode.equals("004")){
				errMsg = context.getResources().getString(R.string.recharge_err_msg004);
			}
			if(errcode.equals("005")){
				errMsg = context.getResources().getString(R.string.recharge_err_msg005);
			}
			if(errcode.equals("006")){
				errMsg = context.getResources().getString(R.string.recharge_err_msg006);
			}
			if(errcode.equals("007")){
				errMsg = context.getResources().getString(R.string.recharge_err_msg007);
			}
			if(errcode.equals("008")){
				errMsg = context.getResources().getString(R.string.recharge_err_msg008);
			}
			if(errcode.equals("009")){
				errMsg = context.getResources().getString(R.string.recharge_err_msg009);
			}
			if(errcode.equals("010")){
				errMsg = context.getResources().getString(R.string.recharge_err_msg010);
			}
			if(errcode.equals("011")){
				errMsg = context.getResources().getString(R.string.recharge_err_msg011);
			}
			if(errcode.equals("012")){
				errMsg = context.getResources().getString(R.string.recharge_err_msg012);
			}
			if(errcode.equals("013")){
				errMsg = context.getResources().getString(R.string.recharge_err_msg013);
			}
			if(errcode.equals("014")){
				errMsg = context.getResources().getString(R.string.recharge_err_msg014);
			}
			if(errcode.equals("015")){
				errMsg = context.getResources().getString(R.string.recharge_err_msg015);
			}
			if(errcode.equals("016")){
				errMsg = context.getResources().getString(R.string.recharge_err_msg016);
			}
			if(errcode.equals("017")){
				errMsg = context.getResources().getString(R.string.recharge_err_msg017);
			}
			if(errcode.equals("018")){
				errMsg = context.getResources().getString(R.string.recharge_err_msg018);
			}
			if(errcode.equals("019")){
				errMsg = context.getResources().getString(R.string.recharge_err_msg019);
			}
			if(errcode.equals("020")){
				errMsg = context.getResources().getString(R.string.recharge_err_msg020);
			}
			if(errcode.equals("021")){
				errMsg = context.getResources().getString(R.string.recharge_err_msg021);
			}
			if(errcode.equals("022")){
				errMsg = context.getResources().getString(R.string.recharge_err_msg022);
			}
		}
		
		errormsgshow.setText(errMsg);
		// 95% of the display width truncated to int, so a 720-pixel display gives 684; the height
		// wraps the content.
		lp.width = (int) (((Activity)context).getWindowManager().getDefaultDisplay().getWidth()*0.95);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The new size takes effect only when the attributes are applied back to the window.
		getWindow().setAttributes(lp);
	}
	
	@Override
	public void onClick(View view) {
		// Both branches dismiss, so any click reaching this listener closes the dialog.
		switch (view.getId()) {
		case R.id.login_hihi_ok:
			dismiss();
			break;
		default:
			dismiss();
			break;
		}
		
	}
	
}
