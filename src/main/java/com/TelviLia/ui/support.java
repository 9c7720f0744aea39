/*
 * A help screen whose six buttons each open a page or an email. Five of them start supprorthttp
 * with two extras: "title", taken from the pressed button's own label, and "url", taken from a
 * string resource or a fixed store link. This keeps the web screen's header matching the button
 * text. The sixth button builds an ACTION_SEND email to the support address, and its body is
 * filled from the stored "username" preference.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.TelviLia.R;
import com.TelviLia.utils.PreferencesProviderWrapper;

public class support extends  Activity{
	public static final String THIS_FILE = "support";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support_lay);
		
		Button advancesetting_void1 = (Button)findViewById(R.id.advancesetting_void1);
		Button advancesetting_void2 = (Button)findViewById(R.id.advancesetting_void2);
		Button advancesetting_void3 =(Button)findViewById(R.id.advancesetting_void3);
		Button advancesetting_void4 =(Button)findViewById(R.id.advancesetting_void4);
		Button advancesetting_void5 =(Button)findViewById(R.id.advancesetting_void5);
		Button advancesetting_void6 =(Button)findViewById(R.id.advancesetting_void6);

		advancesetting_void1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			        
				Intent contactIntent = new Intent(support.this, supprorthttp.class);
				// The label is read at click time, so a change to the button text in the layout
				// also changes the header of the web screen.
				contactIntent.putExtra("title",advancesetting_void1.getText().toString() );
				contactIntent.putExtra("url",getResources().getString( R.string.onlineaccount) );
				
				startActivity(contactIntent); 
			}
		});
		advancesetting_void2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent contactIntent = new Intent(support.this, supprorthttp.class);
				contactIntent.putExtra("title",advancesetting_void2.getText().toString() );
				// Unlike the other entries, this target is a literal link rather than a string
				// resource, so it cannot vary with resource configuration.
				contactIntent.putExtra("url","https://play.google.com/store/apps/details?id=com.TelviLia&feature=search_result#?t=W251bGwsMSwyLDEsImNvbS5oaXBwaSJd" );
				
				startActivity(contactIntent); 
			}
		});
		advancesetting_void3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent contactIntent = new Intent(support.this, supprorthttp.class);
				contactIntent.putExtra("title",advancesetting_void3.getText().toString() );
				contactIntent.putExtra("url",getResources().getString( R.string.severvicement) );
				startActivity(contactIntent);
			}
		});
		advancesetting_void4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent contactIntent = new Intent(support.this, supprorthttp.class);
				contactIntent.putExtra("title",advancesetting_void4.getText().toString() );
				contactIntent.putExtra("url",getResources().getString( R.string.Privacyitem) );
				
				startActivity(contactIntent); 
			}
		});
		advancesetting_void5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent contactIntent = new Intent(support.this, supprorthttp.class);
				contactIntent.putExtra("title",advancesetting_void5.getText().toString() );
				contactIntent.putExtra("url",getResources().getString( R.string.faqitem) );
				
				startActivity(contactIntent);
			}
		});
		advancesetting_void6.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {  
				PreferencesProviderWrapper preferenceWrapper= new PreferencesProviderWrapper(support.this);
				// The "username" preference falls back to "none" when it is unset. That value
				// becomes the UserID line and is also passed to GetPhoneBook.GetuernameBynumber to
				// build the Username line.
				String username = preferenceWrapper.getPreferenceStringValue("username", "none");
				
				Intent contactIntent = new Intent(android.content.Intent.ACTION_SEND);
				// EXTRA_EMAIL takes a String array, so the single recipient is wrapped in a
				// one-element array.
				String[] email = {"voip@support.example"};
				contactIntent.setType("plain/text");
				contactIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email);
				contactIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString( R.string.email_title));  
				String mail_content = "";
				
				mail_content = mail_content + "Username:" + GetPhoneBook.GetuernameBynumber(username) + "\n";
				mail_content = mail_content + "UserID:" + username + "\n";
				
				// The two account lines come first, followed by the fixed email_message text from
				// resources.
				contactIntent.putExtra(android.content.Intent.EXTRA_TEXT, mail_content + getResources().getString( R.string.email_message)); 
				startActivity(contactIntent);
			}
		});
	}
 

}
