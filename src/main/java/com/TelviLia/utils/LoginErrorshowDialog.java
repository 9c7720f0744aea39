/*
 * Dialog that shows one error message with a single OK button. The constructor only stores the
 * code; onCreate maps it to a string resource, shows the raw code when no mapping matches, and
 * sizes the window to 95% of the screen width. The context must be an Activity, because onCreate
 * casts it to reach the display.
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

public class LoginErrorshowDialog extends Dialog implements android.view.View.OnClickListener {

	public Context context = null;
	/**
	 * Null, and used as the tag for every Log.d call here.
	 */
	public static final String THIS_FILE = null;
	public int type;
	public String errMsg = "";
	public String errcode = "";

	public LoginErrorshowDialog(Context context, String errcode,	int type) {
		super(context);
		this.context = context;
		this.errcode = errcode;
		this.type = type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 可以隐藏title
		setContentView(R.layout.msgerrshow);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();

		Button btn = (Button) findViewById(R.id.login_hihi_ok);
		TextView errormsgshow = (TextView) findViewById(R.id.error_msg_show);
		btn.setOnClickListener(this);
		// A null code leaves the message empty.
		if (errcode != null) {
			errMsg = errcode;
			// Codes "001" to "004" share one message; the checks that follow are independent, but
			// the codes are distinct, so at most one matches.
			if (errcode.equals("001") || errcode.equals("002") || errcode.equals("003") || errcode.equals("004")) {
				errMsg = context.getResources().getString(R.string.error_msg009);
			}
			if (errcode.equals("1001")) {
				errMsg = context.getResources().getString(R.string.connection_not_valid);
			}
			if (errcode.equals("1002")) {
				errMsg = context.getResources().getString(R.string.test_call_warning);
			}
			if (errcode.equals("1003")) {
				errMsg = context.getResources().getString(R.string.call_transfer_msg);
			}
			if (errcode.equals("1004")) {
				errMsg = context.getResources().getString(R.string.chat_file_size_more_than_12);//小于12M
			}
			if (errcode.equals("1005")) {
				errMsg = context.getResources().getString(R.string.group_number_more_than_20);
			}
		}
		errormsgshow.setText(errMsg);
		Log.d(THIS_FILE," getHeight:--"	+ ((Activity) context).getWindowManager().getDefaultDisplay().getHeight());
		Log.d(THIS_FILE," getWidth:--"	+ ((Activity) context).getWindowManager().getDefaultDisplay().getWidth());
		// A 1080-pixel-wide display gives 1026; the int cast drops any fraction.
		lp.width = (int) (((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth() * 0.95);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		Log.d(THIS_FILE, " height:--" + lp.height + " width:"	+ lp.width);
		this.getWindow().setAttributes(lp);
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
