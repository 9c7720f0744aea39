/*
 * A screen shown before login. It offers the terms of service and the privacy policy in the in-app
 * web activity, and a continue button that starts the login activity for a result. Login results
 * 12 and 19 are passed up as 19, and result 18 is passed up as 18, each with the same data intent,
 * after which this screen closes. Any other result leaves it open.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.TelviLia.R;
import com.TelviLia.utils.PreferencesWrapper;

public class readprivacy extends Activity implements OnClickListener{
	 public PreferencesWrapper prefsWrapper;
	
		public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.readprivacy);
	        findViewById(R.id.service_txt).setOnClickListener(this);
	        findViewById(R.id.privacy_btn).setOnClickListener(this);  
	        findViewById(R.id.continue_btn).setOnClickListener(this);
			prefsWrapper=new PreferencesWrapper(this);      
		}
		
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			
			if (id == R.id.service_txt) {
				Intent intent = new Intent(this, supprorthttp.class);
				intent.putExtra("title",this.getResources().getString( R.string.termsofservice));
				intent.putExtra("url", this.getResources().getString( R.string.termsofserviceurl));
				startActivity(intent);
			}
			
			if (id == R.id.privacy_btn) {
				Intent intent = new Intent(this, supprorthttp.class);
				intent.putExtra("title",this.getResources().getString ( R.string.privacypolicy));
				intent.putExtra("url",this.getResources().getString ( R.string.privacyurl));
				startActivity(intent);
			}
			if (id == R.id.continue_btn) {
				Intent intent = new Intent(this, login.class);
				// Request code 119 is the one matched in onActivityResult.
				startActivityForResult(intent,119);
			}
		}
		
	    public void onActivityResult(int requestCode, int resultCode,
                Intent data)
		{
	    	super.onActivityResult(requestCode, resultCode, data);
	    	switch (requestCode) {
	    	case 119:
	    		// Both 12 and 19 are reported upward as 19, so the caller cannot tell them apart.
	    		if(resultCode==12 || resultCode==19)
	    		{
	    			setResult(19,data);
	    			finish();
	    		}
	    		if(resultCode==18)
	    		{
	    			data.getExtras();
	    			setResult(18,data);
	    			finish();
	    		}
	    		
	    		break;
	    	}	
		}

}
