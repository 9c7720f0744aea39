package com.TelviLia.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.TelviLia.R;

/**
 * Asks the user's consent before the phone book is read. "Allow" calls the listener's
 * saveCallBack with the dialog's type; "Not now" only closes the dialog.
 */
public class PrivacyDialog extends Dialog implements View.OnClickListener {

	public interface OnSaveListener {
		void saveCallBack(int counttimer);
	}

	public Context context;
	public String msg;
	public int type;
	private OnSaveListener listener;

	/** An empty msg keeps the standard consent text. */
	public PrivacyDialog(Context context, String msg, int type) {
		super(context);
		this.context = context;
		this.msg = msg;
		this.type = type;
	}

	public void setListener(OnSaveListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.privacydialog);
		if (!TextUtils.isEmpty(msg)) {
			((TextView) findViewById(R.id.privacydialog_msg)).setText(msg);
		}
		findViewById(R.id.privacydialog_agree).setOnClickListener(this);
		findViewById(R.id.privacydialog_refuse).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.privacydialog_agree && listener != null) {
			listener.saveCallBack(type);
		}
		dismiss();
	}
}
