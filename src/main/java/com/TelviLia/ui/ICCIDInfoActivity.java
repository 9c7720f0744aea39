package com.TelviLia.ui;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.TelviLia.R;

/**
 * Hosts an ICCIDFragment inside the iccid_ly container of the iccidinfo layout. TabFragmentHome
 * starts it for result with the extras iccid or airsimeaccount, and esim; the fragment reads them
 * from this activity's intent and sets the result (Concast.Result_OK with sipaccount).
 */
public class ICCIDInfoActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.iccidinfo);
		if (savedInstanceState == null) {
			FragmentTransaction fragmenttransaction = getSupportFragmentManager().beginTransaction();
			fragmenttransaction.add(R.id.iccid_ly, new ICCIDFragment());
			fragmenttransaction.commit();
		}
	}
}
