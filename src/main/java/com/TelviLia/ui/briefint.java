/*
 * Shows a summary of one call, with the party's name and number and, when a recording file exists,
 * a bar for playing it back. onCreate reads the call's details from the launching intent and
 * registers PlayRecordReceiver for player status broadcasts. The play button broadcasts a command
 * carrying the recording path. The receiver turns status updates into messages for
 * ProgresstimerHandler, which moves the progress bar and shows the remaining time. onDestroy sends
 * a player command with cmd 2 if progress is non-zero, then unregisters the receiver.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.TelviLia.R;
import com.TelviLia.service.RecordPlayerService;
import com.TelviLia.utils.Concast;
import com.TelviLia.utils.Log;

import java.io.File;

public class briefint extends Activity {
	public static final String THIS_FILE = "briefint";
	/**
	 * Path of the recording to play; it becomes empty when the extra is missing, and its file's
	 * existence decides whether the playback bar is shown.
	 */
	public String record_path="";
	public String username="";
	public String Outcallnum = "";
	public String datetime = "";  
	/**
	 * Both views are looked up in onCreate and later written by ProgresstimerHandler, so no
	 * message should be handled before onCreate has run.
	 */
	public TextView record_time;
	public ProgressBar xmpp_chat_seek;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.briefintroduction);
		Intent intent = getIntent();	
		runOnUiThread(new Runnable() {
            public void run() {
            	
            }
        });
		
		// Unlike datetime, call_dution and record_path, Outcallnum and username get no null
		// default, so the display code below checks them itself.
		Outcallnum = intent.getStringExtra("Outcallnum");
		username = intent.getStringExtra("username");
		datetime = intent.getStringExtra("datetime");
		String call_dution = intent.getStringExtra("call_dution");
		intent.getStringExtra("calltype");
		record_path = intent.getStringExtra("record_path");
		
		if(datetime == null)
			datetime = "";
		if(call_dution == null)
			call_dution = "";
		// new File(record_path) further down throws NullPointerException on null, so the path must
		// not stay null.
		if(record_path == null)
			record_path = "";
		
		 Log.d(THIS_FILE, " record_path:" + record_path);
		 Log.d(THIS_FILE, " call_dution:" + call_dution);
		 Log.d(THIS_FILE, " Outcallnum:" + Outcallnum);
		 Log.d(THIS_FILE, " username:" + username);
		
		record_time = (TextView)findViewById(R.id.record_time);
		xmpp_chat_seek = (ProgressBar) findViewById(R.id.xmpp_chat_seek);
		
		// On API 33 and later the receiver is registered as not exported. Earlier versions instead
		// require senders to hold the permission named by Concast.RECEIVER_PERMISSION.
		final IntentFilter PlayRecordAction = new IntentFilter("com.TelviLia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS");
		  if (Build.VERSION.SDK_INT >= 33) {
		    this.registerReceiver(PlayRecordReceiver, PlayRecordAction, RECEIVER_NOT_EXPORTED);
		  } else {
		    this.registerReceiver(PlayRecordReceiver, PlayRecordAction, Concast.RECEIVER_PERMISSION, null);
		  }

		TextView save_contactButton = (TextView)findViewById(R.id.save_contactButton);
		
		TextView briefname = (TextView)findViewById(R.id.briefname);
		// The title falls back to the number when there is no username, and the number line below
		// falls back to the username when there is no number.
		if(username != null && username.length() > 0)
			briefname.setText(username);		
		else
			briefname.setText(Outcallnum);
		TextView briefnumber = (TextView)findViewById(R.id.briefnumber);		
		briefnumber.setText(Outcallnum);
		if(Outcallnum == null || Outcallnum.length() == 0)
			briefnumber.setText(username);
		
		LinearLayout xmpp_chat_seekbar = (LinearLayout) findViewById(R.id.xmpp_chat_seekbar);
		File file = new File(record_path);
		// With no file at record_path, the whole playback bar is removed from the layout, so the
		// play button cannot be reached.
		if(file.exists() == false)
			xmpp_chat_seekbar.setVisibility(View.GONE);
		
		ImageButton play_record_btn = (ImageButton) findViewById(R.id.play_record_btn);
		play_record_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {									
				Intent intent = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER");
				// setPackage limits delivery to receivers in this app. cmd 0 asks for playback of
				// the file given in fileaddr.
				intent.setPackage(getPackageName());
				intent.putExtra("cmd", 0);
				intent.putExtra("Sendernumber",Outcallnum);	
				intent.putExtra("Filename","");
				intent.putExtra("fileaddr", record_path);
				sendBroadcast(intent);  
			}
			
		});
		
		Button savecontact_cancel = (Button)findViewById(R.id.savecontact_cancel);
		savecontact_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				briefint.this.finish();				
			}

			});
		
		save_contactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
			}

			});
		TextView save_exists = (TextView)findViewById(R.id.save_exists);
		save_exists.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		
	}
	public BroadcastReceiver PlayRecordReceiver = new BroadcastReceiver() { 		
		@Override
		public void onReceive(Context content, Intent intent) {
			// cmd arrives as a String extra; a missing value counts as 0, and a non-numeric value
			// makes Integer.parseInt throw NumberFormatException.
			String cmd = intent.getStringExtra("cmd");
			int cmd_value = Integer.parseInt(cmd == null ? "0" : cmd);
			Log.d(THIS_FILE, "PlayRecordReceiver:" + cmd_value);	
			switch(cmd_value)
			   {
			   case RecordPlayerService.CMD_PLAY:	
				   // The play status sets the bar's maximum to the track duration; if the extra is
				   // absent the maximum is 1.
				   int duration = intent.getIntExtra("Duration", 1); 
				   xmpp_chat_seek.setMax(duration);
				   break;
			   case RecordPlayerService.CMD_PLAYER_PROGRESS:
				   int Duration = intent.getIntExtra("Duration", 0); 
				   int currentposition = intent.getIntExtra("currentposition",0);
				   int Playend = intent.getIntExtra("Playend", 0);
				   Log.d(THIS_FILE, "PlayRecordReceiver :" + Duration + " currentposition:" + currentposition);
				   // At the end of playback the position is reported as 0, which resets the bar
				   // and makes the label show the full duration again.
				   if(Playend == 1)
				   {
					   sendPlayerMessage(Duration,0);
				   }
				   else
				   {
					   sendPlayerMessage(Duration,currentposition);	  
				   }
				   break;
			   default:
				   break;
			   }
			 
			}
	};
	 
	/**
	 * arg1 is the total duration and arg2 the current position, both in ms; the label shows the
	 * remaining time as mm:ss. For example, 125000 and 5000 leave 120 s, giving minute 2 and
	 * second 0, shown as "02:00".
	 */
	public final Handler ProgresstimerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int ms= msg.arg1;
			int curpos = msg.arg2;
			xmpp_chat_seek.setProgress(curpos);
			int forlebl = (ms - curpos)/1000;
			int minute = forlebl/60;
			int second = forlebl - minute*60;

			// Integer division truncates toward zero, so a negative remainder such as -1 s gives
			// minute 0 and second -1. The method then returns after moving the bar but before
			// changing the label.
			if (second<0) {
				return;
			}
			String showtime="";
			// Values below 10 get a leading zero; minutes of 100 or more are printed in full.
			if (minute<10) {
				showtime="0"+minute;
			}else {
				showtime=minute+"";
			}
			if (second<10) {
				showtime+=":"+"0"+second;
			}else {
				showtime+=":"+second+"";
			}
			Log.d(THIS_FILE, "ProgresstimerHandler ms:" + ms + " curpos:" + curpos);
			record_time.setText(showtime);			
		}
	}; 
	   

	/**
	 * Queues the update through ProgresstimerHandler instead of touching the views inside
	 * onReceive; msg.what is set to 1 but the handler never reads it.
	 */
	public void sendPlayerMessage(int ms,int curpos){
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = ms;
		msg.arg2 = curpos;
		ProgresstimerHandler.sendMessage(msg);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Progress is non-zero only while playback has reported a position. After the end of
		// playback it was reset to 0, so no command is sent in that case.
		if(xmpp_chat_seek.getProgress() != 0)
		{
			Log.d(THIS_FILE, "PlayRecordReceiver xmpp_chat_seek.getProgress():" + xmpp_chat_seek.getProgress());
			Intent intent = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER");
			intent.setPackage(getPackageName());
			intent.putExtra("cmd", 2);
			sendBroadcast(intent); 
			try {
				// Blocks the calling thread for 200 ms after the broadcast and before the receiver
				// is unregistered.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			// unregisterReceiver throws if the receiver is not registered; that exception is
			// logged instead of being passed on from onDestroy.
			unregisterReceiver(PlayRecordReceiver);
		} catch (Exception e) {
			Log.e(THIS_FILE, "Not possible to unregister ", e);
		}

	}
	
	
}
