/*
 * Shows the fixed realcharge layout; nothing is read, written or returned.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.os.Bundle;

import com.TelviLia.R;

public class realcharge extends Activity{
	 
		public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.realcharge);  
	        
		}
		
	

}
