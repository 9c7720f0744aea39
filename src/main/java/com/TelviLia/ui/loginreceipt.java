/*
 * Shows the agreement text with four buttons. The terms and privacy buttons open supprorthttp with
 * a title and a url extra and leave this screen underneath. Agree, disagree and back each end the
 * screen through answer.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.TelviLia.R;

/**
 * Service agreement screen opened from TabFragmentHome's agreement box. The terms and the privacy
 * policy open in supprorthttp; the answer goes back as the int extra "Agree" (1 agreed, 0 not).
 */
public class loginreceipt extends Activity implements OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginreceipt);
		findViewById(R.id.loginreceipt_terms).setOnClickListener(this);
		findViewById(R.id.loginreceipt_privacy).setOnClickListener(this);
		findViewById(R.id.loginreceipt_agree).setOnClickListener(this);
		findViewById(R.id.loginreceipt_disagree).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.loginreceipt_terms) {
			Intent intent = new Intent(this, supprorthttp.class);
			intent.putExtra("title", getResources().getString(R.string.termsofservice));
			intent.putExtra("url", getResources().getString(R.string.termsofserviceurl));
			startActivity(intent);
		} else if (id == R.id.loginreceipt_privacy) {
			Intent intent = new Intent(this, supprorthttp.class);
			intent.putExtra("title", getResources().getString(R.string.privacypolicy));
			intent.putExtra("url", getResources().getString(R.string.privacyurl));
			startActivity(intent);
		} else if (id == R.id.loginreceipt_agree) {
			answer(1);
		} else if (id == R.id.loginreceipt_disagree) {
			answer(0);
		}
	}

	@Override
	public void onBackPressed() {
		// Back counts as a refusal instead of closing with no result, so the caller always gets
		// the Agree extra.
		answer(0);
	}

	public void answer(int agree) {
		Intent intent = new Intent();
		intent.putExtra("Agree", agree);
		// The result code is RESULT_OK for both answers, so callers must read the extra: disagree
		// sends Agree=0 together with RESULT_OK.
		setResult(RESULT_OK, intent);
		finish();
	}
}
