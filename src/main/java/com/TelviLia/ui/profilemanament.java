/*
 * An account screen with three buttons. Every click first derives a language code from the device
 * locale: "en" by default, "hk" for Chinese in Hong Kong or Taiwan, and "cn" for Chinese in
 * mainland China. The rate and online-account buttons build a web address whose id is the MD5 hex
 * of a fixed prefix plus the stored username, with that language code appended. The rate page
 * opens in the in-app web activity and the account page in an external viewer. The delete button
 * starts the account-deletion activity.
 */
package com.TelviLia.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.TelviLia.R;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.PreferencesProviderWrapper;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

public class profilemanament extends Activity implements OnClickListener {
	public static final String THIS_FILE = "profilemanament";
	public Button checkrate = null;
	public Button online_account = null;
	public Button deleteaccount = null;

	 public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profilemanagent);
        checkrate = (Button) findViewById(R.id.checkrate);
        online_account = (Button) findViewById(R.id.online_account);   
        deleteaccount=(Button) findViewById(R.id.deleteaccount);
        checkrate.setOnClickListener(this); 
        online_account.setOnClickListener(this);
        deleteaccount.setOnClickListener(this);     
	}

	/**
	 * The locale lookup runs on every click, before the button is identified, so all three
	 * branches see the same lang value.
	 */
	public void onClick(View v) {
		String country=java.util.Locale.getDefault().getCountry();
		String language=java.util.Locale.getDefault().getLanguage();
		String lang="en";
		// Only Chinese changes the code. Other languages, and Chinese in any other region, keep
		// "en".
		if(language != null && language.equalsIgnoreCase("zh"))
		{
			if(country != null && country.equalsIgnoreCase("HK"))
			{
				lang="hk";
			}
			if(country != null && country.equalsIgnoreCase("TW"))
			{
				lang="hk";
			}
			if(country != null && country.equalsIgnoreCase("CN"))
			{
				lang="cn";
			}
		}
		
		if(v.getId()==R.id.checkrate)
		{
			Intent intent = new Intent(this, supprorthttp.class);
			intent.putExtra("title", ((Button)findViewById(R.id.checkrate)).getText().toString());
			PreferencesProviderWrapper PrefsWrapper=new PreferencesProviderWrapper(this);
			String username=PrefsWrapper.getPreferenceStringValue("username","");
			// The username is prefixed before hashing, so an empty stored username still yields a
			// hash of the prefix alone.
			String chap="ch34p"+username;
			Log.i(THIS_FILE, "2b73f8e1967ad7f9d9a62c5c2ab34462:ch34p85200000000: " + this.gethashstring("ch34p85200000000") );
			username= gethashstring(chap);
			intent.putExtra("url", "https://www.callservice.example/v1/ecweb/apps/checkrate?id="+username+"&language="+lang);
			startActivity(intent);
		}
		if(v.getId()==R.id.online_account)
		{
			Intent intent = new Intent(this, supprorthttp.class);
			intent.putExtra("title", ((Button)findViewById(R.id.online_account)).getText().toString());
			PreferencesProviderWrapper PrefsWrapper=new PreferencesProviderWrapper(this);
			String username=PrefsWrapper.getPreferenceStringValue("username","");
			String chap="ch34p"+username;		
			username= gethashstring(chap);
			String url ="https://www.callservice.example/v1/ecweb/apps/login?id="+username+"&language="+lang;

			// The address is put on the in-app intent, but only viewIntent is started, so the page
			// opens in whatever app handles VIEW for that address.
			intent.putExtra("url", url);
            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            startActivity(viewIntent);
            
		}
		if(v.getId()==R.id.deleteaccount)
		{
			Intent intent = new Intent(this, deleteacc.class);
			// The button's own label becomes the title of the next screen.
			intent.putExtra("title", ((Button)findViewById(R.id.deleteaccount)).getText().toString());
			startActivity(intent);			
		}		
	}
	/**
	 * Returns the MD5 digest of the UTF-8 bytes of msg as a 32-character lowercase hex string. It
	 * returns null when msg is null, or when MD5 is unavailable, in which case the stack trace is
	 * printed.
	 */
	@SuppressLint("NewApi")
	public final String gethashstring(String msg)
	{
		String temp=null;
		if(msg==null)
			return null;
		try {

			MessageDigest m = MessageDigest.getInstance("MD5");
			m.reset();
			m.update(msg.getBytes(Charset.forName("UTF8")));

			byte[] byteArray = m.digest();
			temp=new String(Hex.encodeHex(byteArray));

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return temp;
	}

}
