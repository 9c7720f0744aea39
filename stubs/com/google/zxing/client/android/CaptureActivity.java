/*
 * Stand-in for the camera barcode scanner's CaptureActivity (no served artifact holds it; a camera is a device).
 * It shows a field and a button: the code typed in stands for the scanned one and is returned as extra "iccid"
 * with result 4096, the result code the caller (TabFragmentHome) expects.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
	public static final int RESULT_SCANNED = 4096;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText code = new EditText(this);
		code.setHint("ICCID");
		Button scan = new Button(this);
		scan.setText("Scan");
		scan.setOnClickListener(v -> {
			setResult(RESULT_SCANNED, new Intent().putExtra("iccid", code.getText().toString()));
			finish();
		});
		layout.addView(code);
		layout.addView(scan);
		setContentView(layout);
	}
}
