/*
 * Shows the call-forward screen layout; the activity adds no listeners or other behaviour of its
 * own.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.os.Bundle;

import com.TelviLia.R;

public class callforward extends Activity {
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callforword);
	}
}
