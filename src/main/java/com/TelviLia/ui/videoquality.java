/*
 * Lets the user pick one of three video quality levels by tapping a row. Each row stores its code
 * (0 small, 1 large, 2 normal) as a string under "video_quality" in the preferences file named by
 * the pres_chat_setting resource. It then returns the same string as a RESULT_OK extra and closes
 * the screen. While the screen exists, the static instance field points to it, so other code can
 * read video_quality through getInstance.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.TelviLia.R;

public class videoquality extends Activity{

	
	public int video_quality = 0;  //0:small 1:large 2:normal
	
	/**
	 * Static handle set in onCreate so other code can read the current choice; it is cleared when
	 * that screen is destroyed.
	 */
	public static videoquality instance;
	
	/**
	 * Returns null when no screen is open, so callers must check for null before reading the
	 * quality.
	 */
	public static videoquality getInstance() {
		return instance;
	}

	public static void setInstance(videoquality videoquality_) {
		instance = videoquality_;
	}

	public int getvideo_quality() {
		return video_quality;
	}

	public void setvideo_quality(int videoquality) {
		this.video_quality = videoquality;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 // The handle is set before super.onCreate, so it is available for the whole of creation.
		 instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoquality);
		
		ViewGroup large = (ViewGroup) findViewById(R.id.videoquality_large_layout);
		large.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				  String prefsWrapper = videoquality.this.getResources().getString(R.string.pres_chat_setting);
			      SharedPreferences p = videoquality.this.getSharedPreferences((prefsWrapper==null?"pres_chat_setting":prefsWrapper), Context.MODE_PRIVATE);
				  Editor edit = p.edit();
				  video_quality = 1;
				  // The code is written as text, so anyone reading this preference must parse it
				  // back to an int. commit writes synchronously, so the choice is saved before the
				  // result is returned.
				  edit.putString("video_quality",String.valueOf(video_quality));
				  edit.commit();
				  
				  Bundle  b = new Bundle(); 
					b.putString("video_quality", String.valueOf(video_quality));
					//将Bundle对象赋给intent						
					Intent data = new Intent();	
					data.putExtras(b);
					// The caller receives the code in the "video_quality" extra, in the same
					// string form as the stored preference.
					setResult(RESULT_OK, data); 	
					
				finish();
			}
		});
		
		ViewGroup normal = (ViewGroup) findViewById(R.id.videoquality_normal_layout);
		normal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				  String prefsWrapper = videoquality.this.getResources().getString(R.string.pres_chat_setting);
			      SharedPreferences p = videoquality.this.getSharedPreferences((prefsWrapper==null?"pres_chat_setting":prefsWrapper), Context.MODE_PRIVATE);
				  Editor edit = p.edit();
				  video_quality = 2;
				  edit.putString("video_quality",String.valueOf(video_quality));
				  edit.commit();
				  
				  Bundle  b = new Bundle(); 
					b.putString("video_quality", String.valueOf(video_quality));
					//将Bundle对象赋给intent						
					Intent data = new Intent();	
					data.putExtras(b);
					setResult(RESULT_OK, data); 	
					
				finish();
			}
		});
		
		ViewGroup small = (ViewGroup) findViewById(R.id.videoquality_small_layout);
		small.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				  String prefsWrapper = videoquality.this.getResources().getString(R.string.pres_chat_setting);
			      SharedPreferences p = videoquality.this.getSharedPreferences((prefsWrapper==null?"pres_chat_setting":prefsWrapper), Context.MODE_PRIVATE);
				  Editor edit = p.edit();
				  video_quality = 0;
				  edit.putString("video_quality",String.valueOf(video_quality));
				  edit.commit();
				  
				  Bundle  b = new Bundle(); 
				b.putString("video_quality", String.valueOf(video_quality));
				//将Bundle对象赋给intent						
				Intent data = new Intent();	
				data.putExtras(b);
				setResult(RESULT_OK, data); 	
				
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The handle is cleared only if it still points to this screen, so destroying an older
		// screen does not wipe the handle of a newer one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

}
