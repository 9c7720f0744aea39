/*
 * Lets the user pick one of three chat font sizes by tapping a row. Each tap stores 0, 1 or 2 as a
 * string under font_size in a private preferences file named by a string resource, and copies the
 * value to SipHome.fontStyle. It then shows the value in a toast, returns it as a RESULT_OK extra
 * and finishes. A static field exposes the most recently created instance while it is alive.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.TelviLia.R;

public class fontsizesetting extends Activity {
	/**
	 * Set in every onCreate and cleared when that instance is destroyed, so it holds the most
	 * recently created instance until then.
	 */
	public static fontsizesetting instance ;
	/**
	 * Holds 0, 1 or 2, set by whichever row is tapped: the large, normal and small layouts, in
	 * that order.
	 */
	public int fontStyle = 0;
	
	/**
	 * Returns null before any instance is created, or after the latest one is destroyed.
	 */
	public static fontsizesetting getInstance() {
		return instance;
	}
	public static void setInstance(fontsizesetting instance) {
		fontsizesetting.instance = instance;
	}
	
	public int getFontStyle() {
		return fontStyle;
	}
	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {  
	  instance = this;
	  super.onCreate(savedInstanceState);  
	  setContentView(R.layout.fontsizesetting);  
	  ViewGroup viewGroup = (ViewGroup) findViewById(R.id.fontsizesetting_large_layout);
	  viewGroup.setOnClickListener(new View.OnClickListener() {
	   public void onClick(View v) {
		   SharedPreferences prefs = fontsizesetting.this.getSharedPreferences(fontsizesetting.this.getResources().getString(R.string.pres_chat_setting), MODE_PRIVATE);
		   SharedPreferences.Editor editor =  prefs.edit();	 
		   fontStyle = 0;
	  	   SipHome.fontStyle = fontStyle;
		   	editor.putString("font_size",String.valueOf(fontStyle));
		    // commit writes synchronously, so the getString in the toast reads the value just
		    // stored.
		    editor.commit();
		    Toast.makeText(fontsizesetting.this, "fontSize:" + prefs.getString("font_size", ""), Toast.LENGTH_SHORT).show(); 
		   	Intent i = new Intent();
		   	Bundle b = new Bundle();
		   	b.putString("font_size", String.valueOf(fontStyle));
		   	i.putExtras(b);
		   	// setResult must come before finish for the caller to receive font_size as a string
		   	// extra.
		   	setResult(RESULT_OK, i);
		    fontsizesetting.this.finish();
	   }
	  });

	  viewGroup = (ViewGroup) findViewById(R.id.fontsizesetting_normal_layout);
	  viewGroup.setOnClickListener(new View.OnClickListener() {
	   public void onClick(View v) {
		   SharedPreferences prefs = fontsizesetting.this.getSharedPreferences(fontsizesetting.this.getResources().getString(R.string.pres_chat_setting), MODE_PRIVATE);
		   SharedPreferences.Editor editor =  prefs.edit();		  
		   fontStyle = 1;
	  	   SipHome.fontStyle = fontStyle;
		   	editor.putString("font_size",String.valueOf(fontStyle));		    
		   	editor.commit();
		   	Intent i = new Intent();
		   	Bundle b = new Bundle();
		   	b.putString("font_size", String.valueOf(fontStyle));
		   	i.putExtras(b);
		   	setResult(RESULT_OK, i);
		   	Toast.makeText(fontsizesetting.this, "fontSize:" + prefs.getString("font_size", ""), Toast.LENGTH_SHORT).show(); 
		    fontsizesetting.this.finish();  
	   }
	  });

	  viewGroup = (ViewGroup) findViewById(R.id.fontsizesetting_small_layout);
	  viewGroup.setOnClickListener(new View.OnClickListener() {
	   public void onClick(View v) {
		    SharedPreferences prefs = fontsizesetting.this.getSharedPreferences(fontsizesetting.this.getResources().getString(R.string.pres_chat_setting), MODE_PRIVATE);
		    SharedPreferences.Editor editor =  prefs.edit();		  
		   fontStyle = 2;
	  	   SipHome.fontStyle = fontStyle;
		    editor.putString("font_size",String.valueOf(fontStyle));
		    editor.commit();
		    
		    Intent i = new Intent();
		   	Bundle b = new Bundle();
		   	b.putString("font_size", String.valueOf(fontStyle));
		   	i.putExtras(b);
		   	setResult(RESULT_OK, i);
		    Toast.makeText(fontsizesetting.this, "fontSize:" + prefs.getString("font_size", ""), Toast.LENGTH_SHORT).show(); 
		    fontsizesetting.this.finish();  
	   }
	  });
	 }

	@Override
	protected void onDestroy() {
		// Clears the field only if it still points here, so destroying an older instance leaves a
		// newer one reachable.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

}
