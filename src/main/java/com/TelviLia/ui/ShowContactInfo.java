/*
 * Shows a contact's name and number from the launching intent's extras. Done and cancel both just
 * close the screen. Tapping the number opens Dialer with that name and number and closes this
 * screen.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.TelviLia.R;

public class ShowContactInfo extends Activity {
	@Override
	 public void onCreate(Bundle savedInstanceState) {
	  	super.onCreate(savedInstanceState);
	  	setContentView(R.layout.contact_show_info);
	  	   
	  	View m = this.findViewById(R.id.contact_info_done);
	  	m.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			ShowContactInfo.this.finish();
	    		}
	   });
	  	     
	  	View n = this.findViewById(R.id.contact_info_cancel);
	  	n.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			ShowContactInfo.this.finish();
	    		}
	   });
	  	
	  	// The button's label is the number itself, filled in onResume.
	  	final Button call = (Button) this.findViewById(R.id.user_image_number);
		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(ShowContactInfo.this, Dialer.class);
				Bundle b = new Bundle();
				TextView tv = (TextView)findViewById(R.id.user_image_name);  	  	   
				// Marks the call as coming from the phone book, next to the name and number read
				// back from the views.
				b.putString("CallFromPhoneBook", "yes");
				b.putString("username", tv.getText().toString().trim());
				b.putString("usernumber", call.getText().toString().trim());
				intent.putExtras(b);
				startActivity(intent);
				ShowContactInfo.this.finish();
			}	   
	   });
	  	     
	 }
	  	
	@Override
	public void onResume() {
		super.onResume();
		
		Intent i = this.getIntent();
		// Assumes the intent carries extras; each missing name or number becomes an empty string.
		Bundle b = i.getExtras();
		String name = b.getString("username");
		String number = b.getString("usernumber");
		
		if (name == null) name = "";
		if (number == null) number = "";
		
		TextView tv = (TextView)findViewById(R.id.user_image_name);
  	   	tv.setText(name);
  	   
  	  	Button btn = (Button)findViewById(R.id.user_image_number);
  	  	btn.setText(number);
	}
}
