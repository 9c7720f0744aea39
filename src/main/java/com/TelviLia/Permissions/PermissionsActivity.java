/*
 * Runs a one-shot permission request on behalf of another activity. The static launcher puts the
 * permission names into the intent, and onCreate reads them and presets a denied result. The first
 * onResume either finishes as granted or asks the system, and onRequestPermissionsResult turns the
 * system's answer into the result code before finishing.
 */
package com.TelviLia.Permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

/**
 * Asks for the permissions it is given and answers its caller with PERMISSIONS_GRANTED (0) when
 * all are held, PERMISSIONS_DENIED (1) when one is refused or the screen is left.
 */
public class PermissionsActivity extends Activity {

	public static final int PERMISSIONS_GRANTED = 0;
	public static final int PERMISSIONS_DENIED = 1;

	private static final int PERMISSION_REQUEST_CODE = 0;
	private static final String EXTRA_PERMISSIONS = "com.TelviLia.Permissions.extra_permission";

	private PermissionsChecker mChecker;
	private String[] mPermissions;
	/**
	 * True from onCreate until the first onResume; the system dialog pauses and resumes this
	 * activity, and without the flag every resume would ask again.
	 */
	private boolean isRequireCheck;

	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
		Intent intent = new Intent(activity, PermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPermissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
		if (mPermissions == null) {
			throw new RuntimeException("PermissionsActivity is started with its static startActivityForResult");
		}
		mChecker = new PermissionsChecker(this);
		isRequireCheck = true;
		// Preset so that leaving by Back, or any exit before finishWith, reports denied to the
		// caller.
		setResult(PERMISSIONS_DENIED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isRequireCheck) {
			return;
		}
		isRequireCheck = false;
		// When the checker reports something lacking, the whole list is requested; otherwise
		// nothing is asked and the result is granted at once.
		if (mChecker.lacksPermissions(mPermissions)) {
			ActivityCompat.requestPermissions(this, mPermissions, PERMISSION_REQUEST_CODE);
		} else {
			finishWith(PERMISSIONS_GRANTED);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != PERMISSION_REQUEST_CODE) {
			return;
		}
		// An empty result array, as when the request is interrupted, counts as denied, and any
		// single refusal, e.g. {GRANTED, DENIED}, also gives denied.
		boolean granted = grantResults.length > 0;
		for (int r : grantResults) {
			if (r != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		finishWith(granted ? PERMISSIONS_GRANTED : PERMISSIONS_DENIED);
	}

	private void finishWith(int result) {
		setResult(result);
		finish();
	}
}
