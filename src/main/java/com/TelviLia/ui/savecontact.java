/*
 * Shows the details of a finished call, taken from the launching Intent's extras, and lets the
 * user play, mail or delete the call's recording at record_path. Playback runs through broadcasts.
 * The play button sends a command broadcast, and status broadcasts come back to
 * PlayRecordReceiver. The receiver passes duration and position through sendPlayerMessage to
 * ProgresstimerHandler, which moves the progress bar and writes the remaining time. The receiver
 * is registered in onCreate and unregistered in onDestroy, and onDestroy first sends cmd 2 if the
 * bar shows progress.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.TelviLia.R;
import com.TelviLia.service.RecordPlayerService;
import com.TelviLia.utils.Concast;
import com.TelviLia.utils.Log;

import java.io.File;

public class savecontact extends Activity {

	public static final String THIS_FILE = "savecontact";
	/**
	 * Path of the recording; the mail, play, size and delete actions all read it, and it becomes
	 * "" when the extra is absent.
	 */
	public String record_path = "";
	public String username = "";
	/**
	 * Unlike datetime and record_path, Outcallnum and username are not defaulted, so they may hold
	 * null.
	 */
	public String Outcallnum = "";
	public String datetime = "";
	
	public TextView   record_time;
	public ProgressBar  xmpp_chat_seek;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.savecontact);
		
		Intent intent = this.getIntent();
		Outcallnum = intent.getStringExtra("Outcallnum");
     	username = intent.getStringExtra("username");
     	datetime = intent.getStringExtra("datetime");
     	String call_dution = intent.getStringExtra("call_dution");
     	String calltype = intent.getStringExtra("calltype");
     	record_path = intent.getStringExtra("record_path");
     	
     	// Defaulting to "" keeps later calls from getting null; new File(record_path) would throw
     	// NullPointerException on a null path.
     	if( datetime == null )
     		datetime = "";
     	
    	if( call_dution == null )
    		call_dution = "";
     	
    	if( calltype == null )
    		calltype = "";
     	
     	if( record_path == null )
     		record_path = "";
     	
     	Log.d(THIS_FILE, " record_path:"+ record_path);
    	Log.d(THIS_FILE, " call_dution:"+ call_dution);
        Log.d(THIS_FILE, " Outcallnum:"+ Outcallnum);
        Log.d(THIS_FILE, " username:"+ username);
		// From Android 13 on, the receiver is registered as not exported, so only this app's
		// broadcasts arrive; on older versions, senders must hold Concast.RECEIVER_PERMISSION
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(PlayRecordReceiver, new IntentFilter("com.TelviLia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS"),RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(PlayRecordReceiver, new IntentFilter("com.TelviLia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS"), Concast.RECEIVER_PERMISSION, null);
		}
     	TextView status_text = (TextView)findViewById(R.id.in_call_main_status);
       
    	TextView nametext = (TextView)findViewById(R.id.save_contact_username);
    	TextView numbertext = (TextView)findViewById(R.id.save_contact_usernumber);
    	TextView datetext = (TextView)findViewById(R.id.save_contact_date);
    	TextView duretext = (TextView)findViewById(R.id.save_contact_dure);
    	
    	Button save_contact = (Button)findViewById(R.id.save_contactButton);
    	Button save_contactdial = (Button)findViewById(R.id.savecontact_cancel);

    	status_text.setText(calltype);
    	nametext.setText(username);
    	numbertext.setText(Outcallnum);
    	datetext.setText(datetime);
    	duretext.setText(call_dution);
     	
		save_contactdial.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
    	
    	save_contact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
    	
    	
    	Button sendMail = (Button)findViewById(R.id.send_email_touser);
    	
    	sendMail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds the subject from a resource prefix followed by username, number and
				// datetime. It attaches the recording as a FileProvider content URI under the
				// authority package name + ".logemailui", and the read grant lets the chosen mail
				// app open that URI.
				Intent send = new Intent(Intent.ACTION_SEND);
				String[] recipients={""};

				send.setType("application/octet-stream");
				send.putExtra(Intent.EXTRA_EMAIL, recipients);

				send.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.record_send_sendemail)+username+" "+Outcallnum+"  "+datetime);
				send.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.record_sendfrom_sendemail));
				send.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(savecontact.this, getPackageName() + ".logemailui", new File(record_path)));
				send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(send);
			}});
    	
    	
    	Button delete_record = (Button)findViewById(R.id.delete_recordbtn);
    	
    	delete_record.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCustomMessage(savecontact.this);
			}
		});
    	
		record_time = (TextView)findViewById(R.id.record_time);
		
		xmpp_chat_seek = (ProgressBar)findViewById(R.id.xmpp_chat_seek);
		TextView file_size_info = (TextView)findViewById(R.id.delete_filesize);
		LinearLayout xmpp_chat_seekbar = (LinearLayout)findViewById(R.id.xmpp_chat_seekbar);
		ImageButton playrecordbtn = (ImageButton)findViewById(R.id.play_record_btn);
		
		playrecordbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends cmd 0 as an int extra together with the recording path, but
				// PlayRecordReceiver reads its own "cmd" as a String, so the two directions use
				// different extra types.
				Intent intent = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER");
	     		intent.putExtra("cmd", 0);
	     		intent.putExtra("Sendernumber", Outcallnum);
	     		intent.putExtra("Filename", "");
	     		intent.putExtra("fileaddr", record_path);
	     		sendBroadcast(intent);
			}
		});
		
		// The file is checked once, here: if it is missing, playback controls, the mail button and
		// the size label are hidden for the life of the screen.
		File tempFile = new File(record_path);
		
		// Hide playback, mail and size info when the recording is missing
		if( !tempFile.exists() )
		{
			xmpp_chat_seekbar.setVisibility(View.GONE);
			sendMail.setVisibility(View.GONE);
			file_size_info.setVisibility(View.GONE);
		}
		else
		{
			long file_size = tempFile.length();
			// Integer division truncates, so 1536 bytes shows as "1k" and anything under 1024
			// bytes as "0k"; append keeps the label's existing layout text in front.
			file_size = file_size/(1024); 
			file_size_info.append(file_size+"k");
		}
	}// OnCreate

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Nonzero progress means playback was started from this screen. After sending cmd 2, the
		// UI thread sleeps 200 ms before the receiver is unregistered.
		int pos = xmpp_chat_seek.getProgress();
		if( pos != 0 )
		{
			Log.d(THIS_FILE, "PlayRecordReceiver xmpp_chat_seek.getProgress():"+pos);
			Intent intent = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER");
			intent.putExtra("cmd",2);
			sendBroadcast(intent);
			
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// unregisterReceiver throws if the receiver is not registered; the exception is logged and
		// onDestroy still completes.
		try{
			unregisterReceiver(PlayRecordReceiver);
		}catch(Exception e){
			Log.e(THIS_FILE, "Not possible to unregister ",e);
		}
	}
	
    public BroadcastReceiver PlayRecordReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The status command arrives as a String extra. A missing extra counts as "0", and a
			// non-numeric value makes Integer.parseInt throw NumberFormatException, which is not
			// caught here.
			String cmdstring = intent.getStringExtra("cmd");
	    	int cmd = 0;
	    	if(cmdstring==null)
	    		cmdstring="0";
	    	cmd = Integer.parseInt(cmdstring);
	    	Log.d(THIS_FILE, "PlayRecordReceiver:" + cmd);
			
    		switch (cmd) {
			case RecordPlayerService.CMD_PLAY:{
				// The default of 1 keeps the bar's maximum positive when no duration is sent.
				int ms = intent.getIntExtra("Duration", 1);
				xmpp_chat_seek.setMax(ms);
				break;
			}
			case RecordPlayerService.CMD_PLAYER_PROGRESS:{
				int ms = intent.getIntExtra("Duration", 0);
				int curpos = intent.getIntExtra("currentposition", 0);
				
				// Playend == 1 passes position 0, so the bar empties and the label shows the full
				// duration again. The case then falls through to default, which only breaks.
				int playend = intent.getIntExtra("Playend", 0);
				if( playend == 1 )
					sendPlayerMessage(ms,0);
				else
					sendPlayerMessage(ms,curpos);
				
			}
			default:
				break;
			} 

		}
	};
    
	  /**
	   * Created with the no-argument constructor while the activity is built, so it runs on the
	   * main thread. That lets broadcast-driven updates touch views safely.
	   */
	  public final Handler ProgresstimerHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		    	
		    	// arg1 is the total length and arg2 the current position, both in milliseconds.
		    	int ms = msg.arg1;
		    	int curpos = msg.arg2;
		    	int sec;
		    	int min;
		    	
		    	xmpp_chat_seek.setProgress(curpos);
		    	
		    	// Remaining time in whole seconds split into minutes and seconds. For example, ms
		    	// 125000 and curpos 20000 give 105 s, which is min 1 and sec 45, shown as "01:45".
		    	sec = ((ms - curpos)/1000);
	    		min = sec/60;
	    		sec = sec -(min*60);
	    		// A negative seconds part, for example when the position passes the duration,
	    		// leaves the label unchanged; the bar has already been updated above.
	    		if(sec<0)
	    			return;
	    		
	    		String time_min;
	    		String time_sec;
	    		if(min<10)
	    			time_min = "0"+min;
	    		else
	    			time_min = ""+min;
	    		
	    		if(sec<10)
	    			time_sec = "0"+sec;
	    		else
	    			time_sec = ""+sec;
		    	
		    	Log.d(THIS_FILE, "ProgresstimerHandler ms:" + ms+" curpos:"+curpos);
		    	
		    	record_time.setText(time_min + ":" + time_sec);
		    	// end show time
		    }
		  };
		  
	public void sendPlayerMessage(int ms,int curpos) {

		Message msg = new Message();
		// The handler ignores what and reads only arg1 and arg2.
		msg.what = 1;
		msg.arg1 = ms;
		msg.arg2 = curpos;
		ProgresstimerHandler.sendMessage(msg);
	}
	
	/**
	 * Shows a full-screen translucent confirm dialog with localized title, message and button
	 * labels. Cancel only dismisses. OK deletes the file at record_path if it exists, ignoring the
	 * result of delete(), and then dismisses.
	 */
	public final void showCustomMessage(final Context context) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar );
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.r_okcanceldialogview);
		
		String title = context.getResources().getString(R.string.record_delete);
		String Ok = context.getResources().getString(R.string.record_delete_yes);
		String Cancel = context.getResources().getString(R.string.record_delete_No);
		String message = context.getResources().getString(R.string.record_config);

		((TextView)dialog.findViewById(R.id.dialog_title)).setText(title);
		((TextView)dialog.findViewById(R.id.dialog_message)).setText(message);
		((Button) dialog.findViewById(R.id.ok)).setText(Ok);
		((Button) dialog.findViewById(R.id.cancel)).setText(Cancel);
		
		(dialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		(dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				File tempFile = new File(record_path);
				if(tempFile.exists())
					tempFile.delete();
				
				dialog.dismiss();
				}
		});
		
		dialog.show();

	}
}
