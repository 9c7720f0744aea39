/*
 * Shows the call history as two switchable lists, all calls and missed calls, each fed by a cursor
 * from the local call-log database through DBAdapter. Each list has its own cursor adapter that
 * builds every row: display name, number, date, type icon, and tap and long-press actions. A
 * SyncImageLoader per list fills avatars, durations and name lookups once scrolling stops. A
 * broadcast receiver requeries the lists or resolves and caches contact names and avatars for a
 * range of rows; a second receiver shuts the app down. onCreate posts Init_Dialer_data 50 ms
 * later, which opens the database, attaches the adapters, registers both receivers and reads
 * callprefix. The field frist_press is one timestamp that the back key, the receiver, row taps and
 * deletes all share as a debounce.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.TelviLia.R;
import com.TelviLia.db.DBAdapter;
import com.TelviLia.utils.Concast;
import com.TelviLia.utils.DB_DATA_OP;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.SyncImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class call_history_log extends Activity{
	public final String THIS_FILE = "call_history_log";
	/**
	 * Opened in SetRecently_listEvent and closed in onDestroy; the adapters, the receiver, the
	 * delete dialog and the image listeners all query or write through this single instance.
	 */
	public DBAdapter databasecalllog = null;
	public CallLogsCursorAdapter cad_recently_log_all = null;
	public CallLogsMissCursorAdapter cad_recently_log_miss = null;

	public Button history_all = null;
	public Button history_miss = null;
	
	public ListView recently_list_view_all = null;
	public ListView recently_list_view_miss = null;
	
	public LinearLayout dialer_pan_transfer_liner;
	public Drawable drawableIncoming;
	public Drawable drawableOutgoing;
	public Drawable drawableMissed;
	public Drawable drawableOutgoingConnect;
	
	/**
	 * Time in milliseconds of the last accepted action. Several handlers compare against it with
	 * gaps of 800, 1000 or 2000 ms, so an action in one place can make another place ignore input
	 * shortly after.
	 */
	public long frist_press = 0;
	
    /**
     * Renders call times as day/month/two-digit-year and a 12-hour clock, for example "05/03/24
     * 02:07 PM".
     */
    public DateFormat formatter_show = new SimpleDateFormat("dd/MM/yy hh:mm a");
    
    
	/**
	 * On the close-stack broadcast it stops and drops the shared SipHome.loghandle worker, then
	 * leaves the screen and ends the process through disconnectAndQuit.
	 */
	public BroadcastReceiver sip_close_stack_Receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			
			if(SipHome.loghandle!=null){
				SipHome.loghandle.interrupt();
				SipHome.loghandle.stopCatter();
				SipHome.loghandle=null;
			}
			Log.e(THIS_FILE, "sip_close_stack_Receiver clear_stack1:");
			call_history_log.this.onBackPressed();
			disconnectAndQuit();
		}
	};
	/**
	 * Handles status broadcasts by their "type" extra. Two types resolve names and avatars for a
	 * range of visible rows and write them back to the database; "calllog" and "misscall" only
	 * requery; any other type is logged and ignored.
	 */
	public BroadcastReceiver xmpp_chat_status_Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent==null){
				return;
			}
			Drawable busyDraw     = getResources().getDrawable(R.drawable.ic_red);
			Drawable onlineDraw   = getResources().getDrawable(R.drawable.ic_green);
			Drawable idleDraw     = getResources().getDrawable(R.drawable.blue2);
			String type = intent.getStringExtra("type");
			String registerStatus = intent.getStringExtra("registerstatue");
			
			if(type==null)
				return;
			
			// Fills the cache columns for missed-call rows from start to end inclusive. The range
			// normally comes from SendNotifShow_UpdateVscPhoneBook, which sends it in a round trip
			// to this same receiver.
			if(type.equalsIgnoreCase("updaterecently_history_miss")){
    			
    			// Uses the shared 2-second debounce: a second update within 2000 ms of any
    			// accepted action is dropped, and an accepted update restarts the window.
    			long now = System.currentTimeMillis();
    			if(now -frist_press < 2000)
    				return;
    			frist_press = System.currentTimeMillis();
    			
    			final int start = intent.getIntExtra("start", 0);
    			final int end = intent.getIntExtra("end", 0);
    			 // The Runnable is invoked directly with run(), so all the work, database writes
    			 // included, happens synchronously on the receiver's thread.
    			 Runnable run_show = new Runnable() {
    				 @Override
    				 public void run() {
    					 
    					 if(cad_recently_log_miss!=null){
     						android.database.Cursor cursor = cad_recently_log_miss.getCursor();
     							if(cursor!=null&&cursor.getCount()>0)
     							{
     								Log.d(THIS_FILE, "updaterecently_history_miss start:"+start+" end:"+end);
     								// With 10 rows, start 2 and end 6 passes both checks and
     								// handles rows 2 through 6. An end of 10 or more returns here,
     								// and then the requery below does not run either.
     								if(start>cursor.getCount()||end>=cursor.getCount())
     									return;
     								// The range needs end strictly greater than start, so a
     								// request for a single row (start equals end) does nothing
     								// beyond the requery.
     								if(start>=0&&end>0&&end>start)
     								{
     								cursor.moveToPosition(start);
     								for(int i = start; i<=end; i++){
     									// Column 0 is the row id passed to updateCallHistory,
     									// column 7 the raw remote SIP string and column 1 the
     									// stored name; columns 11, 12 and 14 hold the cached name,
     									// cached id and avatar blob.
     									int index = cursor.getInt(0);
     									String remotethreadID = cursor.getString(7);
     									String remoteContact = cursor.getString(1);
     									
     									String remoteContact_cache = cursor.getString(11);
     									String remotethreadID_cache = cursor.getString(12);
     									byte[] headByteArray = cursor.getBlob(14);
     									// A row already has a cached name, cached id and avatar
     									// only when all three are non-null. Such rows are skipped,
     									// so each row is resolved at most once until its cache is
     									// cleared.
     									if(remoteContact_cache!=null&&remotethreadID_cache!=null
     											&&headByteArray!=null)
     									{
     										cursor.moveToNext();
     										continue;	
     									}
     									Log.d(THIS_FILE, "number  "+remotethreadID);
     							           
     									Log.d(THIS_FILE, "cachedName  "+remoteContact);
     									
     									if(remotethreadID == null)
     	   									remotethreadID = "";
     	   								Log.d(THIS_FILE, "remoteContact  "+remotethreadID);
     	   								String shortcode="";
     	   								// Pulls the text between "ShortCode[" and the first "]"
     	   								// and drops any '+'. For "ShortCode[+123]<sip:…>" the
     	   								// result is "123", which is stored with the row.
     	   								if(remotethreadID.indexOf("ShortCode")>=0)
     	   								{
     	   									shortcode = remotethreadID.substring(remotethreadID.indexOf("ShortCode[") + 10,
     	   											remotethreadID.indexOf("]")).replaceAll("\\+", "");
     	   								}
     									if(shortcode!=null&&shortcode.length()>0){
     	   									remotethreadID.replaceAll("ShortCode["+shortcode+"]", "");
     	   								}
     	   								
     	   								// Strips the listed user-part prefixes so that only the
     	   								// number follows "sip:". Each longer form combined with
     	   								// callprefix is replaced before its bare form. The
     	   								// patterns are regular expressions, so callprefix is read
     	   								// as one.
     	   								remotethreadID = remotethreadID.replaceAll("sip:0004"+callprefix, "sip:")
     	   												.replaceAll("sip:0004", "sip:")
     	   												.replaceAll("sip:0002"+callprefix, "sip:")
     	   												.replaceAll("sip:0002", "sip:")
     	   												.replaceAll("sip:0001"+callprefix, "sip:")
     	   												.replaceAll("sip:"+callprefix, "sip:")
     	   												.replaceAll("sip:freecall", "sip:")
     	   												.replaceAll("sip:paidcall", "sip:");
     	   								
     	   								String number = remotethreadID;
     	   								// Takes the user part between "<sip:" and the next "@".
     	   								// For "\"Bob\" <sip:+4412345@host>" this gives "+4412345",
     	   								// and the '+' is then removed to leave "4412345". Without
     	   								// "<sip:" the whole string is kept as the number.
     	   								int pos_number = remotethreadID.indexOf("<sip:", 0);
     	   								if(pos_number >= 0)
     	   								{
     	   									int pos_end = remotethreadID.indexOf("@", pos_number);
     	   									number = remotethreadID.substring(pos_number + 5, pos_end);
     	   								}
     	   								if(number == null)
     	   									number = "";
     	   								number = number.replaceAll("\\+", "");
     	   								// When no name is stored, the pattern splits a SIP string
     	   								// into an optional quoted display name (group 1) and the
     	   								// user part (group 2). The user part is preferred, so
     	   								// "\"Bob\" <sip:4412345@h>" yields "4412345".
     	   								if(TextUtils.isEmpty(remoteContact)){
     	   									Pattern p = Pattern.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?");
     	   									Matcher m = p.matcher(remotethreadID);
     	   									if(m.matches()) {
     	   										if(!TextUtils.isEmpty(m.group(2)))
     	   											remotethreadID = m.group(2);
     	   										else if(!TextUtils.isEmpty(m.group(1)))
     	   											remotethreadID = m.group(1);
     	   									}
     	   									remoteContact = remotethreadID;
     	   								}
     	   								// A name that is missing or just equal to the number is
     	   								// looked up first in GetPhoneBook. If that also fails, the
     	   								// first row of the database's GetusernameByname result is
     	   								// used.
     	   								if(remoteContact == null||remoteContact.length() == 0||
     									   remoteContact.equalsIgnoreCase(number))
     	   								{
     	   									remoteContact =GetPhoneBook.GetuernameBynumber(number);
     	   									if(databasecalllog!=null)
     	   									{	
 	 											if(remoteContact == null||remoteContact.length() == 0||
 											  		remoteContact.equalsIgnoreCase(number))
 	 											{
 		 											Cursor cusr = databasecalllog.GetusernameByname(number);
 	 												String photohead = "";
 	 												if(cusr!=null)
 	 				    	  						{
 	 				    	  							if(cusr.getCount()>0)
 	 				    	  							{
 	 				    	  								cusr.moveToFirst(); 
 	 				    	  								remoteContact = cusr.getString(0);
 	 				    	  								photohead = cusr.getString(1);
 	 				    	  								String phone_head = cusr.getString(2);
 	 				    	  							}
 	 				    	  							cusr.close();
 	 				    	  						}
 					    	  						
 	 											}
     	   									}
     	   								}
     	   								// A null name at this point falls back to the bare number,
     	   								// so the cached name is never null.
     	   								if(remoteContact == null)
     	   									remoteContact = number;
     	   								Log.d(THIS_FILE, "phoneNumber2  "+number+" remoteContact2:"+remoteContact);
     	   								
     	   								// The avatar is looked up by number first, then by the
     	   								// resolved name; it can still be null when neither lookup
     	   								// finds a picture.
     	   								Bitmap head_blob =DB_DATA_OP.getPhoneContactsBynumber(call_history_log.this, number);
     	   								if(head_blob==null)
     	   									head_blob =DB_DATA_OP.getPhoneContactsIconByname(call_history_log.this, remoteContact);
     	   								if(databasecalllog!=null)
     	   									databasecalllog.updateCallHistory(index,remoteContact,number,shortcode,head_blob);
     	   								// Every path through the loop body advances the cursor
     	   								// exactly once, which keeps row i and the cursor position
     	   								// aligned.
     	   								cursor.moveToNext();
     								}
     								}
     							}
     							// After the writes, the requery reloads the cache columns and
     							// notifyDataSetChanged makes the list rebind, so the new names and
     							// avatars appear.
     							cad_recently_log_miss.getCursor().requery();
     							cad_recently_log_miss.notifyDataSetChanged();
     						}
    				}
    			};
    			run_show.run();
    			return;
    		}
			// Same resolution as the missed branch, applied to the all-calls adapter. It is sent
			// by the idle handler in setrecently_history with the visible first and last
			// positions.
			if(type.equalsIgnoreCase("updaterecently_history_D")){
    			
    			long now = System.currentTimeMillis();
    			if(now -frist_press < 2000)
    				return;
    			frist_press = System.currentTimeMillis();
    			
    			final int start = intent.getIntExtra("start", 0);
    			final int end = intent.getIntExtra("end", 0);
    			 Runnable run_show = new Runnable() {
    				 @Override
    				 public void run() {
    					 
    					 if(cad_recently_log_all!=null){
     						android.database.Cursor cursor = cad_recently_log_all.getCursor();
     							if(cursor!=null&&cursor.getCount()>0)
     							{
     								Log.d(THIS_FILE, "updaterecently_history_D start:"+start+" end:"+end);
     								// The same bounds apply here: end must be below the row count
     								// and strictly above start, or nothing is resolved.
     								if(start>cursor.getCount()||end>=cursor.getCount())
     									return;
     								if(start>=0&&end>0&&end>start)
     								{
     								cursor.moveToPosition(start);
     								for(int i = start; i<=end; i++){
     									int index = cursor.getInt(0);
     									String remotethreadID = cursor.getString(7);
     									String remoteContact = cursor.getString(1);
     									String remoteContact_cache = cursor.getString(11);
     									String remotethreadID_cache = cursor.getString(12);
     									byte[] headByteArray = cursor.getBlob(14);
     									// Rows whose three cache columns are all filled are
     									// skipped, exactly as in the missed branch.
     									if(remoteContact_cache!=null&&remotethreadID_cache!=null
     											&&headByteArray!=null)
     									{
     										cursor.moveToNext();
     										continue;	
     									}
     									Log.d(THIS_FILE, "number  "+remotethreadID);
     							           
     									Log.d(THIS_FILE, "cachedName  "+remoteContact);
     									
     									if(remotethreadID == null)
     	   									remotethreadID = "";
     	   								Log.d(THIS_FILE, "remoteContact  "+remotethreadID);
     	   								String shortcode="";
     	   								if(remotethreadID.indexOf("ShortCode")>=0)
     	   								{
     	   									shortcode = remotethreadID.substring(remotethreadID.indexOf("ShortCode[") + 10,
     	   											remotethreadID.indexOf("]")).replaceAll("\\+", "");
     	   								}
     									if(shortcode!=null&&shortcode.length()>0){
     	   									remotethreadID.replaceAll("ShortCode["+shortcode+"]", "");
     	   								}
     	   								
     	   								remotethreadID = remotethreadID.replaceAll("sip:0004"+callprefix, "sip:")
     	   												.replaceAll("sip:0004", "sip:")
     	   												.replaceAll("sip:0002"+callprefix, "sip:")
     	   												.replaceAll("sip:0002", "sip:")
     	   												.replaceAll("sip:0001"+callprefix, "sip:")
     	   												.replaceAll("sip:"+callprefix, "sip:")
     	   												.replaceAll("sip:freecall", "sip:")
     	   												.replaceAll("sip:paidcall", "sip:");
     	   								
     	   								String number = remotethreadID;
     	   								int pos_number = remotethreadID.indexOf("<sip:", 0);
     	   								if(pos_number >= 0)
     	   								{
     	   									int pos_end = remotethreadID.indexOf("@", pos_number);
     	   									number = remotethreadID.substring(pos_number + 5, pos_end);
     	   								}
     	   								if(number == null)
     	   									number = "";
     	   								number = number.replaceAll("\\+", "");
     	   								if(TextUtils.isEmpty(remoteContact)){
     	   									Pattern p = Pattern.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?");
     	   									Matcher m = p.matcher(remotethreadID);
     	   									if(m.matches()) {
     	   										if(!TextUtils.isEmpty(m.group(2)))
     	   											remotethreadID = m.group(2);
     	   										else if(!TextUtils.isEmpty(m.group(1)))
     	   											remotethreadID = m.group(1);
     	   									}
     	   									remoteContact = remotethreadID;
     	   								}
     	   								if(remoteContact == null||remoteContact.length() == 0||
     									   remoteContact.equalsIgnoreCase(number))
     	   								{
     	   									remoteContact =GetPhoneBook.GetuernameBynumber(number);
     	   									if(databasecalllog!=null)
     	   									{	
 	 											if(remoteContact == null||remoteContact.length() == 0||
 											  		remoteContact.equalsIgnoreCase(number))
 	 											{
 		 											Cursor cusr = databasecalllog.GetusernameByname(number);
 	 												String photohead = "";
 	 												if(cusr!=null)
 	 				    	  						{
 	 				    	  							if(cusr.getCount()>0)
 	 				    	  							{
 	 				    	  								cusr.moveToFirst(); 
 	 				    	  								remoteContact = cusr.getString(0);
 	 				    	  								photohead = cusr.getString(1);
 	 				    	  								String phone_head = cusr.getString(2);
 	 				    	  							}
 	 				    	  							cusr.close();
 	 				    	  						}
 					    	  						
 	 											}
     	   									}
     	   								}
     	   								if(remoteContact == null)
     	   									remoteContact = number;
     	   								Log.d(THIS_FILE, "phoneNumber2  "+number+" remoteContact2:"+remoteContact);
     	   								
     	   								Bitmap head_blob =DB_DATA_OP.getPhoneContactsBynumber(call_history_log.this, number);
     	   								if(head_blob==null)
     	   									head_blob =DB_DATA_OP.getPhoneContactsIconByname(call_history_log.this, remoteContact);
     	   								if(databasecalllog!=null)
     	   									databasecalllog.updateCallHistory(index,remoteContact,number,shortcode,head_blob);
     	   								cursor.moveToNext();
     								}
     								}
     							}
     							cad_recently_log_all.getCursor().requery();
     							cad_recently_log_all.notifyDataSetChanged();
     						}
    				}
    			};
    			run_show.run();
    			return;
    		}
			// "calllog" requeries the list of all calls; "misscall" also requeries the missed list.
			if(type.equalsIgnoreCase("calllog")){	
				if(recently_list_view_all==null)
					return;
				// Reads the adapter back from the ListView rather than the field; both refer to
				// the same all-calls adapter set in SetRecently_listEvent.
				CallLogsCursorAdapter ca = (CallLogsCursorAdapter) recently_list_view_all.getAdapter();
		    	if(ca!=null){
		    		ca.getCursor().requery();
		    	}
				
			}
			else if(type.equalsIgnoreCase("misscall")){
				if(recently_list_view_all==null)
					return;
				CallLogsCursorAdapter ca = (CallLogsCursorAdapter) recently_list_view_all.getAdapter();
		    	if(ca!=null){
		    		ca.getCursor().requery();
		    	}
		    	// A missed call appears in both lists, so both cursors are requeried.
		    	if(cad_recently_log_miss!=null){
		    		cad_recently_log_miss.getCursor().requery();
		    	}
			}
			else {
				// Types such as "Sendphonebook", sent by SendNotifToHome_phonebook_onloud_change
				// on the same action, end here and are only logged.
				Log.d(THIS_FILE, " xmpp_chat_status_Receiver registerstatue: "+registerStatus+" type:"+type);
				return;
			}	
		}
	};

	/**
	 * Back needs two presses within 2000 ms. The first shows a toast and stamps frist_press; the
	 * second broadcasts the close-stack action, which sip_close_stack_Receiver answers by
	 * quitting. Both presses are consumed, so back never finishes the activity by the default
	 * route.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("onKeyDown  callhistory ---keyCode=" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long now = System.currentTimeMillis();
			if(now -frist_press <= 2000)
			{
	        	sendBroadcast(new Intent("com.TelviLia.phone.ACTION_CLOSE_SIP_STACK"));
				return true;
			}
			else
			{
				frist_press = now;
				Toast.makeText(this, R.string.press_back_key, Toast.LENGTH_SHORT).show();
				return true;
			}
			
		}
		return super.onKeyDown(keyCode, event);
	
	}

	
	

	/**
	 * Applies the saved language, inflates the layout and defers the rest of the setup to
	 * Init_Dialer_data through a 50 ms post.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The language switch runs before super.onCreate and setContentView, so the layout is
		// inflated after the switch.
		PreferencesProviderWrapper pref = new PreferencesProviderWrapper(
				this);
		String language = pref.getPreferenceStringValue(
				"language", "");
		Log.i(THIS_FILE, "onCreate **call_history_log*******language:"+ language);
		Concast.switchLanguage(language,
				this);
		
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.call_history_log);
		
		// The argument only fills an unsent Message. What matters is the delayed call to
		// Init_Dialer_data, which runs after onCreate has returned.
		PostHandlerDialer_init(1);
	
		
		
	}

	/**
	 * Wires the two tab buttons and then builds both lists; it must run after setContentView
	 * because every view comes from findViewById.
	 */
	public final void initView() {
		history_all = (Button)findViewById(R.id.history_all);
		history_miss = (Button)findViewById(R.id.history_miss);
		// The "all" tab shows the all-calls list, hides the missed list and swaps the highlighted
		// background and text colors between the two buttons.
		history_all.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) {
				
				recently_list_view_all.setVisibility(View.VISIBLE);
    			recently_list_view_miss.setVisibility(View.GONE);
    			cad_recently_log_all.notifyDataSetChanged();
    			history_all.setTextColor(Color.rgb(242, 242, 242));
    			history_all.setBackgroundResource(R.drawable.contact_light_left_bg);
    			history_miss.setBackgroundResource(R.drawable.contact_def_right_bg);
    			history_miss.setTextColor(Color.rgb(65, 110, 128));
			}
		});
		// The mirror of the "all" tab, for the missed list. It uses a different pair of background
		// drawables.
		history_miss.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) {
				
				recently_list_view_miss.setVisibility(View.VISIBLE);
    			recently_list_view_all.setVisibility(View.GONE);
    			cad_recently_log_miss.notifyDataSetChanged();
    			history_miss.setTextColor(Color.rgb(242, 242, 242));
    			history_miss.setBackgroundResource(R.drawable.contact_allvsc_list);
    			history_all.setBackgroundResource(R.drawable.cantact_def_bg);
    			history_all.setTextColor(Color.rgb(65, 110, 128));
				
			}
		});
		
		
		SetRecently_listEvent();
	}

	
	/**
	 * Unregisters both receivers inside one try block and closes the shared database. A failure to
	 * unregister is only logged.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		try {
			unregisterReceiver(xmpp_chat_status_Receiver);
			unregisterReceiver(sip_close_stack_Receiver);
		} catch (Exception e) {
			Log.e(THIS_FILE, "Not possible to unregister ", e);
		}
		
		if(databasecalllog!=null)
			databasecalllog.close();
		Log.d(THIS_FILE, "--- DIALER DESTROYED ---");
	}

	@Override
	public void onStart() {
		super.onStart();
		
	}
	
 	



	/**
	 * Opens the shared database, builds both cursor adapters and attaches them to their lists with
	 * scroll and item-click listeners. The four type icons are loaded here because bindView reads
	 * those fields. The method always returns 0.
	 */
	public int SetRecently_listEvent(){

		recently_list_view_all = (ListView) findViewById(R.id.history_lv_all);
		recently_list_view_miss = (ListView) findViewById(R.id.history_lv_miss);
		
        // Registers only the all-calls list for a context menu.
        registerForContextMenu(recently_list_view_all);
		drawableIncoming = getResources().getDrawable(R.drawable.ic_call_log_list_incoming_call);
    	drawableOutgoing = getResources().getDrawable(R.drawable.ic_call_log_list_outgoing_call);
    	drawableMissed = getResources().getDrawable(R.drawable.ic_call_log_list_missed_call);
    	drawableOutgoingConnect = getResources().getDrawable(R.drawable.ic_call_log_list_outgoing_call_conn);
    	
		// The adapter is created only if none exists yet, so calling this method again reuses the
		// same DBAdapter.
		if(databasecalllog==null)
		{
			databasecalllog = new DBAdapter(this);
		}	
		// A failed open is logged and setup continues, so the cursor queries below run on an
		// unopened adapter.
		try{
			databasecalllog.open();
		}
		catch (SQLException e)
		{
			Log.e(THIS_FILE, "database SQLException  ....:"+e.getMessage());
		}
        // Only the all-calls cursor is handed to startManagingCursor; the missed-calls cursor is
        // not managed by the activity.
        android.database.Cursor cur_all = databasecalllog.getAllCallLogs();
		if(cur_all!=null)
		{
			startManagingCursor(cur_all);
		}
		android.database.Cursor cur_miss = databasecalllog.getAllMissCallLogs();
		cad_recently_log_miss = new CallLogsMissCursorAdapter(call_history_log.this, cur_miss);
		cad_recently_log_all = new CallLogsCursorAdapter(call_history_log.this, cur_all);
		
		recently_list_view_miss.setAdapter(cad_recently_log_miss);
		recently_list_view_all.setAdapter(cad_recently_log_all);
		
		recently_list_view_all.setOnScrollListener(onScrollListener_callhistory_all);
		recently_list_view_miss.setOnScrollListener(onScrollListener_callhistory_miss);
		// A tap on the all-calls list opens a separate DBAdapter for this one lookup by row id. It
		// derives a user name and chooses between the wait screen and the call_ui screen.
		recently_list_view_all.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{	
				DBAdapter callLogs = new DBAdapter(call_history_log.this);
				
				try{
					callLogs.open();
				}
				catch (SQLException e)
				{
					Log.e(THIS_FILE, "database SQLException  ....:"+e.getMessage());
					return;
				}
				Log.i(THIS_FILE, "Getting info from " + id);
				// The list's id argument is the row id from the adapter's cursor, narrowed to int
				// for getCallLog.
				Cursor cursor = callLogs.getCallLog((int)id);
				if (cursor != null && cursor.moveToFirst()) {

					// Column 7 is the raw remote string, 5 the date in milliseconds, 4 the elapsed
					// time and 8 the call type; column 1 is the local name used as the user name.
					String remoteContact = cursor.getString(7);
					String sessionDate = String.valueOf(cursor.getLong(5));
					String elapsedTime = String.valueOf(cursor.getLong(4));
					int callType = cursor.getInt(8);
					String localUri = cursor.getString(1);
					if(remoteContact == null)
						remoteContact = "";
					String number = remoteContact;
					String userName = localUri;
					// When no name is stored, the user name comes from the SIP pattern: group 2
					// (user part) first, then group 1 (display name), else the raw string.
					if(TextUtils.isEmpty(userName)){
						Pattern p = Pattern.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?");
						Matcher m = p.matcher(remoteContact);
						if(m.matches()) {
							if(!TextUtils.isEmpty(m.group(2)))
								userName = m.group(2);
							else if(!TextUtils.isEmpty(m.group(1)))
								userName = m.group(1);
							else
								userName = remoteContact;
						}
						else
							userName = remoteContact;
					}
					int pos_number = remoteContact.indexOf("<sip:", 0);
					if(pos_number >= 0)
					{
						int pos_end = remoteContact.indexOf("@", pos_number);
						number = remoteContact.substring(pos_number + 5, pos_end);
					}
					if(TextUtils.isEmpty(userName)){
						Pattern p = Pattern.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?");
						Matcher m = p.matcher(remoteContact);
						if(m.matches()) {
							if(!TextUtils.isEmpty(m.group(2)))
								userName = m.group(2);
							else if(!TextUtils.isEmpty(m.group(1)))
								userName = m.group(1);
						}
						else
							userName = remoteContact;
					}
					
				// Uses an 800 ms debounce on the shared timestamp before any screen is started.
				long now = System.currentTimeMillis();
				if(now -frist_press < 800)
				   return;
				frist_press = System.currentTimeMillis();
				// The outcome depends on the database's GetusernameByname result for this user
				// name. An empty result starts incall_main_wait with the raw remote string and
				// call type "2"; a non-empty or null result opens call_ui.
				Cursor cucsor = databasecalllog.GetusernameByname(userName);
				if(cucsor!=null&&cucsor.getCount()<=0){
					cucsor.close();
					Intent intent = new Intent();
				    intent.putExtra("Callnumber", remoteContact);
					intent.putExtra("calltype", "2");
				    intent.setClass(call_history_log.this, incall_main_wait.class);
					startActivity(intent);
					return;
				}
				if(cucsor!=null)
					cucsor.close();
				
				// call_ui receives the same user name under both "sendname" and "usernumber".
				Intent intent = new Intent(call_history_log.this,	call_ui.class);
				Bundle bundle = new Bundle();
				bundle.putString("sendname", userName);
				bundle.putString("usernumber", userName);
				intent.putExtras(bundle);
				startActivity(intent);
				}
				// The lookup cursor and the per-tap DBAdapter are closed at the end of the tap
				// handling.
				if(cursor!=null)
					cursor.close();
				callLogs.close();
				Log.d(THIS_FILE, "recently_list_view_all");
				
			}
		});
		return 0;
	}
	/**
	 * Asks for a call by broadcast with the number and call type "2"; nothing in this class calls
	 * it.
	 */
	public void make_call(String number) {
		Intent sendIntent=new Intent();
		sendIntent.setAction("com.TelviLia.phone.ACTION_XMPP_CHAT_MAKE_CALL");
		sendIntent.putExtra("number",number);
		sendIntent.putExtra("calltype", "2");
		sendBroadcast(sendIntent);		

	}
	/**
	 * Holder for the views of one row. bindView builds a new one each time and captures it in that
	 * row's listeners; it is not stored as the view's tag.
	 */
	public static final class RecentCallsListItemViews {
        public TextView line1View;
        public TextView call_dution;
        public TextView numberView;
        public TextView dateView;
        public TextView db_index;
        public ImageView iconView;
        public ImageView user_icon;
        public Button call_type_txt;
        public ImageButton show_details;
    }
	/**
	 * Adapter for the all-calls list. It uses the recentlycall_fordialer row layout and builds
	 * every row in bindView from the cursor's current position.
	 */
	public class CallLogsCursorAdapter extends ResourceCursorAdapter implements OnClickListener
	{
		 public CallLogsCursorAdapter(Context context, Cursor c) {
			 super(context, R.layout.recentlycall_fordialer, c);
		 }
		 
		 /**
		  * Binds one row. It sets the listeners, resolves the display name and number from the
		  * remote SIP string and the cached columns, then sets the date and type icon. Finally it
		  * queues an avatar load keyed by the row position.
		  */
		 public void bindView(View v, Context context, Cursor cursor) 
		 {
			 View view_vsc = v;
			 // ResourceCursorAdapter normally passes a view from newView; a null view is inflated
			 // here as well.
			 if(v == null){
				 
			 	 LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 view_vsc= (LinearLayout) inflater.inflate(R.layout.recentlycall_fordialer, null);
			 }
			 
			 if(cursor!=null)
			 {
				 // Rows alternate shading by cursor position: even positions get light gray
				 // (230,230,230) and odd positions white.
				 if(cursor.getPosition()%2==0)
					 view_vsc.setBackgroundColor(Color.rgb(230, 230, 230));
				 else
					 view_vsc.setBackgroundColor(Color.rgb(255, 255, 255));
			 }
			 final RecentCallsListItemViews tagView = new RecentCallsListItemViews();
			 if(view_vsc!=null)
	         {
				 
				 tagView.user_icon = (ImageView) view_vsc.findViewById(R.id.user_icon);
				 tagView.line1View = (TextView) view_vsc.findViewById(R.id.line1);
		         tagView.numberView = (TextView) view_vsc.findViewById(R.id.number);
		         tagView.dateView = (TextView) view_vsc.findViewById(R.id.date);
		         tagView.iconView = (ImageView) view_vsc.findViewById(R.id.call_type_icon);
		         
		         tagView.call_type_txt = (Button)view_vsc.findViewById(R.id.call_type_txt);
		         tagView.call_dution = (TextView)view_vsc.findViewById(R.id.call_dution);
		         tagView.show_details= (ImageButton)view_vsc.findViewById(R.id.show_details);
		         tagView.db_index= (TextView)view_vsc.findViewById(R.id.db_index);
		         // The tag is the row's position as an Integer. The image listeners call
		         // findViewWithTag with the same position to find the row once its avatar is
		         // loaded.
		         view_vsc.setTag(Integer.valueOf(cursor.getPosition()));
		         // A long press reads the row id that bindView wrote into the hidden db_index
		         // text. It opens the delete dialog for the all-calls list, placed at the pressed
		         // row's location in the window.
		         view_vsc.setOnLongClickListener(new OnLongClickListener() {
						
					@Override
					public boolean onLongClick(View v) {
						 
						String tmp_index = tagView.db_index.getText().toString().trim();
						int db_index = -1;
						if(tmp_index!=null)
							db_index = Integer.valueOf(tmp_index);
						if(db_index<0)
							return true;
					 		  		
						
						// The false flag makes the dialog's "delete all" remove every entry rather
						// than only missed calls.
						Dialog dlg_index =new CallSessionDel(call_history_log.this, db_index,false);
						Window window = dlg_index.getWindow();
						
						int[] xy_location = new int[2];
						v.getLocationInWindow(xy_location);
						
						window.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
						
						WindowManager.LayoutParams lp = window.getAttributes(); 
						Log.d(THIS_FILE, "setOnItemLongClickListener x:"+xy_location[0]+" Y:"+xy_location[1]);
						
						lp.x = xy_location[0]; 
						lp.y = xy_location[1];
						
						window.setAttributes(lp); 
						dlg_index.show();
						
						return true;
					}
				});
		         // A tap reads the displayed name and number from the row itself, not from the
		         // cursor, and opens call_check_add_prefix with the number.
		         view_vsc.setOnClickListener(new OnClickListener() {
						
					@Override
					public void onClick(View v) {
						
						String username = tagView.line1View.getText().toString().trim();
						String Outcallnum = tagView.numberView.getText().toString().trim();
						Log.d(THIS_FILE, "OnClickListener :username:"+username+" Outcallnum:"+Outcallnum);
						// When a number is blank because it equals the name, an all-digit name
						// stands in for it.
						if(Outcallnum == null || (Outcallnum.length() == 0 && isDigit(username)))
	   						Outcallnum = username;
						// Uses a 1000 ms debounce on the shared timestamp. Blank numbers and
						// "anonymous" are rejected before the timestamp is stamped.
						long now = System.currentTimeMillis();
						if(now -frist_press < 1000)
							return;
						if(Outcallnum == null || Outcallnum.length() == 0||
								Outcallnum.equalsIgnoreCase("anonymous"))
							return;
						if(Outcallnum.length() == 0)
	   						Outcallnum = username;
						
						frist_press = System.currentTimeMillis();
						if(Outcallnum == null || Outcallnum.length() == 0)
							Outcallnum = username;
						// Strips '+' before the number goes to the dialog, so "+4412345" is passed
						// as "4412345".
						Outcallnum = Outcallnum.replaceAll("\\+", ""); 
						Dialog dlg_index = new call_check_add_prefix(call_history_log.this, Outcallnum,username,0, 0);
						dlg_index.setCanceledOnTouchOutside(false);
						Window window = dlg_index.getWindow();
						dlg_index.show();
					}
				});
	         }
			 
			 int callType = cursor.getInt(8);
			 // The details button passes the displayed name, number, date and duration, plus the
			 // recording path held in db_index's hint, to briefint.
			 tagView.show_details.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					String username = tagView.line1View.getText().toString().trim();
					String Outcallnum = tagView.numberView.getText().toString().trim();
					String datetime = (String)tagView.dateView.getText().toString().trim();
					String call_dution = (String)tagView.call_dution.getText().toString().trim();
					
					String record_path = tagView.db_index.getHint().toString();
					
					Intent intent = new Intent(call_history_log.this,	briefint.class);
					intent.putExtra("username", username);
					intent.putExtra("Outcallnum", Outcallnum);
					intent.putExtra("datetime", datetime);
					intent.putExtra("call_dution", call_dution);
					intent.putExtra("record_path", record_path);
					
					
					// Only outgoing calls get the outgoing label; incoming and missed calls both
					// receive the incoming label.
					if(callType == android.provider.CallLog.Calls.OUTGOING_TYPE)
						intent.putExtra("calltype", getResources().getString(R.string.calltype_Ougoing));
					else
						intent.putExtra("calltype", getResources().getString(R.string.calltype_incoming));
					
					
					call_history_log.this.startActivity(intent);
					Log.d(THIS_FILE,
							" True onClick..." + v);
				}
			});
			 

			 
			 String remoteContact = cursor.getString(7);
			 String name = cursor.getString(1);
			 if(remoteContact == null)
					remoteContact = "";
			 tagView.call_type_txt.setVisibility(View.INVISIBLE);
			 // Only the "sip:0002" prefix is stripped in this adapter; the other prefixes handled
			 // by the receiver and the missed adapter remain in the string.
			 if(remoteContact.indexOf("sip:0002") >= 0)
			 {
				 remoteContact = remoteContact.replaceAll("sip:0002", "sip:");
			 }
			 
				String remoteContact_cache = cursor.getString(11);
				String remotethreadID_cache = cursor.getString(12);
				
			 // Takes the number between "<sip:" and "@" and drops '+', the same way as the
			 // receiver does.
			 int pos_number = remoteContact.indexOf("<sip:", 0);
			 String number = remoteContact;
			 if(pos_number >= 0)
			 {
				 int pos_end = remoteContact.indexOf("@", pos_number);
				 number = remoteContact.substring(pos_number + 5, pos_end);
			 }
			 if(number == null)
					number = "";
			 number = number.replaceAll("\\+", "");
			 // The name comes first from cached column 11, otherwise from the SIP pattern when
			 // column 1 is empty, otherwise from column 1 itself.
			 if(remoteContact_cache != null&&remoteContact_cache.length()!=0)
				 remoteContact = remoteContact_cache;
			 else if(TextUtils.isEmpty(name)){
				Pattern p = Pattern.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?");
				Matcher m = p.matcher(remoteContact);
				if(m.matches()) {
					if(!TextUtils.isEmpty(m.group(2)))
						 remoteContact  = m.group(2);
					else if(!TextUtils.isEmpty(m.group(1)))
						 remoteContact  = m.group(1);
				}
			 }
			 else
				 remoteContact = name;
			 Log.d(THIS_FILE, "phoneNumber  "+number+" remoteContact:"+remoteContact);
			 // A name that is missing or equal to the number is looked up in the device contacts
			 // by number; if nothing comes back, the number itself is shown.
			 if(remoteContact == null||remoteContact.length() == 0|| remoteContact.equalsIgnoreCase(number)){
				 remoteContact = DB_DATA_OP.getPhoneNameByNumber222(call_history_log.this, number);
			 }
			 if(remoteContact == null)
				remoteContact = number;
			 Log.d(THIS_FILE, "phoneNumber2  "+number+" remoteContact2:"+remoteContact+" countrycode_g:"+SipHome.countrycode_g);
			 tagView.line1View.setText(remoteContact);
			 if(number.equalsIgnoreCase(remoteContact)==false)
			 {
			 	tagView.numberView.setText(number);
			 }
			 else
			 {
				tagView.numberView.setText("");
			 }
			 // Column 5 holds the call time in milliseconds and column 4 the elapsed seconds,
			 // which decide the connected-outgoing icon and later the duration text.
			 long millisecond = cursor.getLong(5);
			 long elapsedTime = cursor.getLong(4);
			 int db_index = cursor.getInt(0);
			 String record_path = cursor.getString(10);
			 if(record_path == null)
				 record_path = "";
			 // The hidden db_index view carries two values: its text holds the row id read by the
			 // long press, and its hint holds the recording path read by the details button.
			 tagView.db_index.setText(""+db_index);
			 tagView.db_index.setHint(record_path);
			// Date format
			 DateUtils.formatDateRange(call_history_log.this, millisecond, millisecond, 81);
			 Date mydate = new Date(millisecond);
			 String datetime_show = formatter_show.format(mydate);
			 tagView.dateView.setText(datetime_show);
			 // Incoming and outgoing rows are drawn in black with a gray number, missed rows all
			 // in red. Any other type leaves the colors and icon the recycled view already had.
			 switch (callType) {
				case android.provider.CallLog.Calls.INCOMING_TYPE:
					tagView.line1View.setTextColor(Color.BLACK);
					tagView.numberView.setTextColor(Color.rgb(147,149,151));
					tagView.dateView.setTextColor(Color.BLACK);
					tagView.iconView.setImageDrawable(drawableIncoming);
					break;

				case android.provider.CallLog.Calls.OUTGOING_TYPE:
					tagView.line1View.setTextColor(Color.BLACK);
					tagView.numberView.setTextColor(Color.rgb(147,149,151));
					tagView.dateView.setTextColor(Color.BLACK);
					if (elapsedTime > 0) {
						tagView.iconView.setImageDrawable(drawableOutgoingConnect);
					}
					else
					{	
						tagView.iconView.setImageDrawable(drawableOutgoing);
					}
					break;

				case android.provider.CallLog.Calls.MISSED_TYPE:
					tagView.line1View.setTextColor(Color.RED);
					tagView.numberView.setTextColor(Color.RED);
					tagView.dateView.setTextColor(Color.RED);
					tagView.iconView.setImageDrawable(drawableMissed);
					break;
			 }
			 
			 
			 // The key joins the number and the name around "[callhistory]"; the position is
			 // handed back to imageLoadListener_callhistory_all to find the row by tag.
			 syncImageLoader_all.loadImage(cursor.getPosition(),
					 number+"[callhistory]"+remoteContact, 
					 imageLoadListener_callhistory_all);
		 }
		 /**
		  * Inflates a fresh row with no parent; bindView then fills it.
		  */
		 public View newView(Context context, Cursor cursor, ViewGroup parent) 
		 {
				 LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 View view =  (LinearLayout) inflater.inflate(R.layout.recentlycall_fordialer, null);
				 return view;
		 }
		/**
		 * Opens Dialer with the number cut from the clicked view's tag between "<sip:" and "@",
		 * flagged as coming from the phone book. The tag is cast to String here.
		 */
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(call_history_log.this, Dialer.class);
			Bundle bundle = new Bundle();
			String number = (String)v.getTag();
			int pos = number.indexOf("<sip:", 0);
			if(pos >= 0)
			 {
				int pos_end = number.indexOf("@", pos);
				number = number.substring(pos + 5, pos_end);
			}
			bundle.putString("CallFromPhoneBook","yes");
			bundle.putString("usernumber", number);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	 }
	
	/**
	 * Adapter for the missed-calls list. Rows are built like the all-calls rows but without
	 * alternating shading; a tap broadcasts a call request, and name lookups go through
	 * GetPhoneBook.
	 */
	public class CallLogsMissCursorAdapter extends ResourceCursorAdapter implements OnClickListener
	{
		 public CallLogsMissCursorAdapter(Context context, Cursor c) {
			 super(context, R.layout.recentlycall_fordialer, c);
		 }
		 
		 public void bindView(View v, Context context, Cursor cursor) 
		 {
			 View view_vsc = v;
			 if(v == null){
				 
			 	 LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 view_vsc= (LinearLayout) inflater.inflate(R.layout.recentlycall_fordialer, null);
			 }
			 
			 
			 final RecentCallsListItemViews tagView = new RecentCallsListItemViews();
			 if(view_vsc!=null)
	         {
				 
				 tagView.user_icon = (ImageView) view_vsc.findViewById(R.id.user_icon);
				 tagView.line1View = (TextView) view_vsc.findViewById(R.id.line1);
		         tagView.numberView = (TextView) view_vsc.findViewById(R.id.number);
		         tagView.dateView = (TextView) view_vsc.findViewById(R.id.date);
		         tagView.iconView = (ImageView) view_vsc.findViewById(R.id.call_type_icon);
		         
		         tagView.call_type_txt = (Button)view_vsc.findViewById(R.id.call_type_txt);
		         tagView.call_dution = (TextView)view_vsc.findViewById(R.id.call_dution);
		         tagView.show_details= (ImageButton)view_vsc.findViewById(R.id.show_details);
		         tagView.db_index= (TextView)view_vsc.findViewById(R.id.db_index);
		         // Position tag for imageLoadListener_callhistory_miss, as in the all-calls
		         // adapter.
		         view_vsc.setTag(Integer.valueOf(cursor.getPosition()));
		         view_vsc.setOnLongClickListener(new OnLongClickListener() {
						
					@Override
					public boolean onLongClick(View v) {
						 
						String tmp_index = tagView.db_index.getText().toString().trim();
						int db_index = -1;
						if(tmp_index!=null)
							db_index = Integer.valueOf(tmp_index);
						if(db_index<0)
							return true;
					 		  		
						
						// The true flag makes "delete all" in this dialog remove only missed
						// calls.
						Dialog dlg_index =new CallSessionDel(call_history_log.this, db_index,true);
						Window window = dlg_index.getWindow();
						
						int[] xy_location = new int[2];
						v.getLocationInWindow(xy_location);
						
						window.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
						
						WindowManager.LayoutParams lp = window.getAttributes(); 
						Log.d(THIS_FILE, "setOnItemLongClickListener x:"+xy_location[0]+" Y:"+xy_location[1]);
						
						lp.x = xy_location[0]; 
						lp.y = xy_location[1];
						
						window.setAttributes(lp); 
						dlg_index.show();
						
						return true;
					}
				});
		         // A tap places the call directly through a broadcast, with no prefix dialog.
		         view_vsc.setOnClickListener(new OnClickListener() {
						
					@Override
					public void onClick(View v) {
						
						String username = tagView.line1View.getText().toString().trim();
						String Outcallnum = tagView.numberView.getText().toString().trim();
						Log.d(THIS_FILE, "OnClickListener :username:"+username+" Outcallnum:"+Outcallnum);
						
						long now = System.currentTimeMillis();
						// Uses a 2000 ms debounce on the shared timestamp, checked before the
						// number is validated.
						if(now -frist_press < 2000)
							return;
	   					// A number in no contact is shown as the row's name only.
	   					if(Outcallnum.length() == 0)
	   						Outcallnum = username;
	   					if(Outcallnum == null || Outcallnum.length() == 0||
	   							Outcallnum.equalsIgnoreCase("anonymous"))
	   						return;
						
						frist_press = System.currentTimeMillis();
	   					Outcallnum = Outcallnum.replaceAll("\\+", "");
						// The broadcast carries the number without '+', the displayed name and
						// call type "2".
						Intent sendIntent=new Intent("com.TelviLia.service.ACTION_HOME_PROCESS_MAKE_CALL");
						
			    		sendIntent.putExtra("number",Outcallnum);
			    		sendIntent.putExtra("name",username);
			    		sendIntent.putExtra("calltype", "2");
			    		sendBroadcast(sendIntent);
					}
				});
	         }
			 
			 int callType = cursor.getInt(8);
			 tagView.show_details.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					String username = tagView.line1View.getText().toString().trim();
					String Outcallnum = tagView.numberView.getText().toString().trim();
					String datetime = (String)tagView.dateView.getText().toString().trim();
					String call_dution = (String)tagView.call_dution.getText().toString().trim();
					
					String record_path = tagView.db_index.getHint().toString();
					
					Intent intent = new Intent(call_history_log.this,	briefint.class);
					intent.putExtra("username", username);
					intent.putExtra("Outcallnum", Outcallnum);
					intent.putExtra("datetime", datetime);
					intent.putExtra("call_dution", call_dution);
					intent.putExtra("record_path", record_path);
					
					
					if(callType == android.provider.CallLog.Calls.OUTGOING_TYPE)
						intent.putExtra("calltype", getResources().getString(R.string.calltype_Ougoing));
					else
						intent.putExtra("calltype", getResources().getString(R.string.calltype_incoming));
					
					call_history_log.this.startActivity(intent);
					Log.d(THIS_FILE,
							" True onClick..." + v);
				}
			});
			 

			 
			 // Column 7 is kept before any stripping only for logging.
			 String remoteContact = cursor.getString(7);
			 String num = remoteContact;
			 String name = cursor.getString(1);
			 Log.d(THIS_FILE, "number  "+num);
	           
			 Log.d(THIS_FILE, "cachedName  "+name);
			 if(remoteContact == null)
					remoteContact = "";
			 Log.d(THIS_FILE, "remoteContact  "+remoteContact);
			 tagView.call_type_txt.setVisibility(View.INVISIBLE);
				 
			// Strips each listed prefix in turn; each prefix combined with callprefix is removed
			// before its bare form, as in the receiver.
			if(remoteContact.indexOf("sip:00055-") >= 0)
			{	
				remoteContact = remoteContact.replaceAll("sip:00055-", "sip:");
			}	
			if(remoteContact.indexOf("sip:00051-") >= 0)
			{	
				remoteContact = remoteContact.replaceAll("sip:00051-", "sip:");
			}
			if(remoteContact.indexOf("sip:0002"+callprefix) >= 0)
			{
				remoteContact = remoteContact.replaceAll("sip:0002"+callprefix, "sip:");
			}
			if(remoteContact.indexOf("sip:0002") >= 0)
			{	
				remoteContact = remoteContact.replaceAll("sip:0002", "sip:");
			}	
			if(remoteContact.indexOf("sip:0004"+callprefix) >= 0)
			{
				remoteContact = remoteContact.replaceAll("sip:0004"+callprefix, "sip:");
			}
			if(remoteContact.indexOf("sip:0004") >= 0)
			{	
				remoteContact = remoteContact.replaceAll("sip:0004", "sip:");
			}	
			if(remoteContact.indexOf("sip:0001"+callprefix) >= 0)
			{
				remoteContact = remoteContact.replaceAll("sip:0001"+callprefix, "sip:");
			}	
			 if(remoteContact.indexOf("sip:"+callprefix) >= 0)
			{
				 remoteContact = remoteContact.replaceAll("sip:"+callprefix, "sip:");
			}
			if(remoteContact.indexOf("sip:freecall") >= 0)
			{	
				 remoteContact = remoteContact.replaceAll("sip:freecall", "sip:");
			}
			if(remoteContact.indexOf("sip:paidcall") >= 0)
			{	
				remoteContact = remoteContact.replaceAll("sip:paidcall", "sip:");
			}	
			
			String remoteContact_cache = cursor.getString(11);
			String remotethreadID_cache = cursor.getString(12);
				
			 int pos_number = remoteContact.indexOf("<sip:", 0);
			 String number = remoteContact;
			 if(pos_number >= 0)
			 {
				 int pos_end = remoteContact.indexOf("@", pos_number);
				 number = remoteContact.substring(pos_number + 5, pos_end);
			 }
			 
			 // Unless the number is exactly "1357" or "133", the first "133" anywhere in it is
			 // removed, so "8613312" becomes "8612".
			 if(!(number == null||(number.equalsIgnoreCase("1357")||number.equalsIgnoreCase("133"))))
					number = number.replaceFirst("133", "");
			 if(number == null)
					number = "";
			 number = number.replaceAll("\\+", "");
			 // The same name priority as the all-calls adapter: cached column 11, then the SIP
			 // pattern when column 1 is empty, then column 1.
			 if(remoteContact_cache != null&&remoteContact_cache.length()!=0)
				 remoteContact = remoteContact_cache;
			 else if(TextUtils.isEmpty(name)){
				Pattern p = Pattern.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?");
				Matcher m = p.matcher(remoteContact);
				if(m.matches()) {
					if(!TextUtils.isEmpty(m.group(2)))
						 remoteContact  = m.group(2);
					else if(!TextUtils.isEmpty(m.group(1)))
						 remoteContact  = m.group(1);
				}
			 }
			 else
				 remoteContact = name;
			 Log.d(THIS_FILE, "phoneNumber  "+number+" remoteContact:"+remoteContact);
			 // Here the fallback lookup uses GetPhoneBook by number instead of the device-contacts
			 // helper used in the all-calls adapter.
			 if(remoteContact == null||remoteContact.length() == 0||
						  remoteContact.equalsIgnoreCase(number))
			{
				remoteContact = GetPhoneBook.GetuernameBynumber(number);
				
			}
			if(remoteContact == null)
						remoteContact = number;
			Log.d(THIS_FILE, "phoneNumber2  "+number+" remoteContact2:"+remoteContact);
			tagView.line1View.setText(remoteContact);
			// The row shows the default avatar until the loader delivers a bitmap.
			tagView.user_icon.setBackgroundResource(R.drawable.contact_default_icon_big);
			if(number.equalsIgnoreCase(remoteContact)==false)
			{
			 	tagView.numberView.setText(number);
			}
			else
			{
				tagView.numberView.setText("");
			}	 
			 long millisecond = cursor.getLong(5);
			 long elapsedTime = cursor.getLong(4);
			 int db_index = cursor.getInt(0);
			 String record_path = cursor.getString(10);
			 if(record_path == null)
				 record_path = "";
			 tagView.db_index.setText(""+db_index);
			 tagView.db_index.setHint(record_path);
			// Date format
			 DateUtils.formatDateRange(call_history_log.this, millisecond, millisecond, 81);
			 Date mydate = new Date(millisecond);
			 String datetime_show = formatter_show.format(mydate);
			 tagView.dateView.setText(datetime_show);
			 switch (callType) {
				case android.provider.CallLog.Calls.INCOMING_TYPE:
					tagView.line1View.setTextColor(Color.BLACK);
					tagView.numberView.setTextColor(Color.rgb(147,149,151));
					tagView.dateView.setTextColor(Color.BLACK);
					tagView.iconView.setImageDrawable(drawableIncoming);
					break;

				case android.provider.CallLog.Calls.OUTGOING_TYPE:
					tagView.line1View.setTextColor(Color.BLACK);
					tagView.numberView.setTextColor(Color.rgb(147,149,151));
					tagView.dateView.setTextColor(Color.BLACK);
					if (elapsedTime > 0) {
						tagView.iconView.setImageDrawable(drawableOutgoingConnect);
					}
					else
					{	
						tagView.iconView.setImageDrawable(drawableOutgoing);
					}
					break;

				case android.provider.CallLog.Calls.MISSED_TYPE:
					tagView.line1View.setTextColor(Color.RED);
					tagView.numberView.setTextColor(Color.RED);
					tagView.dateView.setTextColor(Color.RED);
					tagView.iconView.setImageDrawable(drawableMissed);
					break;
			 }
			 
			 
			 // The loader reports back to imageLoadListener_callhistory_miss with the row
			 // position.
			 syncImageLoader_miss.loadImage(cursor.getPosition(),
					 number+"[callhistory]"+remoteContact, 
					 imageLoadListener_callhistory_miss);
		 }
		 public View newView(Context context, Cursor cursor, ViewGroup parent) 
		 {
				 LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 View view =  (LinearLayout) inflater.inflate(R.layout.recentlycall_fordialer, null);
				 return view;
		 }
		/**
		 * The same tag-to-Dialer handler as in the all-calls adapter.
		 */
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(call_history_log.this, Dialer.class);
			Bundle bundle = new Bundle();
			String number = (String)v.getTag();
			int pos = number.indexOf("<sip:", 0);
			if(pos >= 0)
			 {
				int pos_end = number.indexOf("@", pos);
				number = number.substring(pos + 5, pos_end);
			}
			bundle.putString("CallFromPhoneBook","yes");
			bundle.putString("usernumber", number);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	 }
	
	/**
	 * A title-less dialog with a transparent background offering delete-one, delete-all and cancel
	 * for one call-log row. After any delete it requeries both lists, since an entry can appear in
	 * both.
	 */
	public class CallSessionDel extends Dialog{
		public Button btn_vsc_del_one = null;
		public Button btn_vsc_del_all = null;
		public Button btn_vsc_cancel = null;
		/**
		 * The row id taken from the long-pressed row; only delete-one uses it.
		 */
		public int dbid = -1;  
		/**
		 * Chooses which table "delete all" clears: missed calls only when true, every entry when
		 * false.
		 */
		public boolean ismisscall=false;
		
		public CallSessionDel(Context context, int dbid,boolean ismisscall) {
			super(context);
			this.dbid = dbid;
			this.ismisscall=ismisscall;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.calllogdel);
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			
			btn_vsc_del_one = (Button)findViewById(R.id.callsessiondelone);
			btn_vsc_del_all = (Button)findViewById(R.id.callsessiondelall);
			btn_vsc_cancel = (Button)findViewById(R.id.callsessiondelcancel);
			
			btn_vsc_del_one.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					
					// Uses an 800 ms debounce on the shared timestamp so that a double tap does
					// not delete twice.
					long now = System.currentTimeMillis();
					if(now -frist_press < 800)
						return;
					frist_press = System.currentTimeMillis();
					// Both lists are requeried: the entry may stand in either.
					databasecalllog.deleteOneCallLog(dbid);
			    	CallLogsCursorAdapter ca = (CallLogsCursorAdapter) recently_list_view_all.getAdapter();
			    	Cursor csr = ca.getCursor();
			    	csr.requery();
			    	cad_recently_log_miss.getCursor().requery();
			    	CallSessionDel.this.dismiss();
				}
			});		
			
			// Shows a separate yes/no confirmation built on the activity and closes this dialog at
			// once; the actual delete happens only on "yes".
			btn_vsc_del_all.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					AlertDialog.Builder builder = new AlertDialog.Builder(call_history_log.this);
					AlertDialog dialog = builder.create();
					dialog.setTitle(R.string.callLog_delDialog_title);
					dialog.setMessage(getString(R.string.callLog_delDialog_message));
					dialog.setButton(
							getString(R.string.callLog_delDialog_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
										// Both branches requery the all-calls and missed lists
										// after deleting.
										if(ismisscall==false){
											databasecalllog.deleteAllCallLogs();
											CallLogsCursorAdapter ca = (CallLogsCursorAdapter) recently_list_view_all.getAdapter();
									    	Cursor csr = ca.getCursor();
									    	csr.requery();
									    	cad_recently_log_miss.getCursor().requery();
										}
										else{
											databasecalllog.deleteMissAllCallLogs();
											CallLogsMissCursorAdapter ca = (CallLogsMissCursorAdapter) recently_list_view_miss.getAdapter();
									    	Cursor csr = ca.getCursor();
									    	csr.requery();
									    	cad_recently_log_all.getCursor().requery();
										}
								}
								});
					dialog.setButton2(
							getString(R.string.callLog_delDialog_no), 
							(DialogInterface.OnClickListener) null
								);
					
					// A failure to show the confirmation is only logged; this dialog is dismissed
					// either way.
					try {
						dialog.show();
					}
					catch (Exception e) {
						Log.e(THIS_FILE, "error while trying to show deletion yes/no dialog");
					}
					
					CallSessionDel.this.dismiss();
			      
				}
			});
			btn_vsc_cancel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					CallSessionDel.this.dismiss();
				}
			});
			
		}
	}
	/**
	 * True only for one or more ASCII digits, so "4412345" matches while "+44", "12 34" and "" do
	 * not.
	 */
	public final boolean isDigit(String str){
		String format = "[0-9]{1,}";
		Pattern pt = Pattern.compile(format);
		Matcher mt = pt.matcher(str);
		return mt.matches();
		
	}
	 /**
	  * Runs when the all-calls loader delivers an avatar for the row at position t. It sets the
	  * avatar, the "Paid" label and the call duration, and swaps an all-digit name for a stored
	  * user name.
	  */
	 public SyncImageLoader.OnImageLoadListener imageLoadListener_callhistory_all = new SyncImageLoader.OnImageLoadListener() {
	        @Override
	        public void onImageLoad(Integer t, Bitmap image) {
		    	
	        	// Rows are found by their Integer position tag. A row scrolled out of view is not
	        	// found, and then nothing is updated.
	        	View view = recently_list_view_all.findViewWithTag(t);
	    		if(view != null)
	    		{
	    			final RecentCallsListItemViews tagView = new RecentCallsListItemViews();
					
					
	    			 tagView.user_icon = (ImageView) view.findViewById(R.id.user_icon);
	    			 tagView.line1View = (TextView) view.findViewById(R.id.line1);
	    	         tagView.numberView = (TextView) view.findViewById(R.id.number);
	    	         
	    	         
	    	         tagView.call_type_txt = (Button)view.findViewById(R.id.call_type_txt);
	    	         tagView.call_dution = (TextView)view.findViewById(R.id.call_dution);
	    			
	    			if(image != null)
	    			{
	    				tagView.user_icon.setBackgroundDrawable(new BitmapDrawable(getResources(), image));
	    			}
	    			
	    			
	    			android.database.Cursor cursor = cad_recently_log_all.getCursor();
					if(cursor==null)
						return;
					
					Log.d(THIS_FILE, "imageLoadListener_callhistory_all getCount :"+cursor.getCount()+" t:"+t);
					// Positions outside the cursor are ignored; otherwise the shared adapter
					// cursor is moved to t.
					if(t.intValue()>=cursor.getCount()||t.intValue()<0)
						return;
					cursor.moveToPosition(t.intValue());
					String number = cursor.getString(7);
					String name = cursor.getString(1);
										
					if(number == null)
		   				   number = "";
					tagView.call_type_txt.setClickable(false);
					 // The "Paid" label becomes visible only when the raw remote string contains
					 // one of these two prefixes.
					 if(number.indexOf("sip:0002") >= 0||number.indexOf("sip:paidcall") >= 0)
					 {
						 tagView.call_type_txt.setText("Paid");
						 tagView.call_type_txt.setVisibility(View.VISIBLE);
					 }
					
					 // Formats the elapsed seconds as minutes and seconds with two-digit padding.
					 // 125 becomes "02:05", 3725 becomes "62:05" (minutes do not roll into hours),
					 // and 0 or less shows "00:00".
					 long elapsedTime = cursor.getLong(4);
					 if (elapsedTime > 0) {
						 long sec = elapsedTime%60;
					   	 long min =  elapsedTime/60;
					      	
					   	 
					   	 String str_sec = "" + sec;
					   	 String str_min = "" + min;
					   	 if(sec==0){
					   		 str_sec="00";
					   	 }
					   	 else if(sec<10){
					   		 str_sec="0"+sec;
					   	 }
					   	 if(min==0){
					   		 str_min="00";
					   	 }
					   	 else if(min<10){
					   		 str_min="0"+str_min;
					   	 }
					   	
					   	 
					     tagView.call_dution.setText(str_min+":"+str_sec);
					 }
					 else
					 {	
						 tagView.call_dution.setText("00:00");
					 }
	    			
	    			String miss_name = tagView.numberView.getText().toString();
	    			String cachedName= tagView.line1View.getText().toString();
	    			// a purely numeric name is replaced by the stored user name, if any
	    			if(cachedName!=null&&cachedName.length()>0&&isDigit(cachedName))
	    			{
		    			if(databasecalllog!=null&&databasecalllog.isOpen())
	    				{
	    					Cursor cusr = databasecalllog.GetusernameByname(cachedName);
	    					if(cusr!=null)
			    	  		{
			    	  			if(cusr.getCount()>0)
			    	  			{
			    	  				cusr.moveToFirst(); 
			    	  				String path = cusr.getString(0);
			    	  				tagView.numberView.setText(cachedName);
			    	  				tagView.line1View.setText(path);
			    	  			}
			    	  			cusr.close();
			    	  		}
	    				}
	    					
	    				
	    			}
	    			
	    			
	    		}
		    	
		    }
	        // On a failed load it sets the default icon on a contactIcon view within the row.
	        @Override
	        public void onError(Integer t) {
	    		View view = recently_list_view_all.findViewWithTag(t);
	    		if(view != null)
	    		{
	    			ImageView contactIcon = (ImageView) view.findViewById(R.id.contactIcon);
	    			 contactIcon.setBackgroundResource(R.drawable.contact_default_icon);
	    		}
	        }
	    };
	    
	    /**
	     * Pauses the all-calls loader while the list is flung or dragged. When scrolling stops, it
	     * resumes loading for just the visible rows.
	     */
	    public OnScrollListener onScrollListener_callhistory_all = new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_FLING:
						Log.d(THIS_FILE, "SCROLL_STATE_FLING");
						syncImageLoader_all.lock();
						break;
					
						case OnScrollListener.SCROLL_STATE_IDLE:
							Log.d(THIS_FILE, "SCROLL_STATE_IDLE");
							loadImage_callhistory_all();
							break;
							
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						syncImageLoader_all.lock();
						
						break;

					default:
						break;
					}		
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		};
		/**
		 * The same avatar, label, duration and name handling as the all-calls listener, applied to
		 * the missed list and its cursor.
		 */
		public SyncImageLoader.OnImageLoadListener imageLoadListener_callhistory_miss = new SyncImageLoader.OnImageLoadListener() {
	        @Override
	        public void onImageLoad(Integer t, Bitmap image) {
		    	
	        	View view = recently_list_view_miss.findViewWithTag(t);
	    		if(view != null)
	    		{
	    			final RecentCallsListItemViews tagView = new RecentCallsListItemViews();
					
					
	    			 tagView.user_icon = (ImageView) view.findViewById(R.id.user_icon);
	    			 tagView.line1View = (TextView) view.findViewById(R.id.line1);
	    	         tagView.numberView = (TextView) view.findViewById(R.id.number);
	    	         
	    	         
	    	         tagView.call_type_txt = (Button)view.findViewById(R.id.call_type_txt);
	    	         tagView.call_dution = (TextView)view.findViewById(R.id.call_dution);
	    			
	    			if(image != null)
	    			{
	    				tagView.user_icon.setBackgroundDrawable(new BitmapDrawable(getResources(), image));
	    			}
	    			
	    			
	    			android.database.Cursor cursor = cad_recently_log_miss.getCursor();
	    			if(cursor==null)
						return;
	    			
	    			Log.d(THIS_FILE, "imageLoadListener_callhistory_miss getCount :"+cursor.getCount()+" t:"+t);
	    			if(t.intValue()>=cursor.getCount()||t.intValue()<0)
						return;
					cursor.moveToPosition(t.intValue());
					String number = cursor.getString(7);
					String name = cursor.getString(1);
										
					if(number == null)
		   				   number = "";
					tagView.call_type_txt.setClickable(false);
					 if(number.indexOf("sip:0002") >= 0||number.indexOf("sip:paidcall") >= 0)
					 {
						 tagView.call_type_txt.setText("Paid");
						 tagView.call_type_txt.setVisibility(View.VISIBLE);
					 }
					
					 long elapsedTime = cursor.getLong(4);
					 if (elapsedTime > 0) {
						 long sec = elapsedTime%60;
					   	 long min =  elapsedTime/60;
					      	
					   	 
					   	 String str_sec = "" + sec;
					   	 String str_min = "" + min;
					   	 if(sec==0){
					   		 str_sec="00";
					   	 }
					   	 else if(sec<10){
					   		 str_sec="0"+sec;
					   	 }
					   	 if(min==0){
					   		 str_min="00";
					   	 }
					   	 else if(min<10){
					   		 str_min="0"+str_min;
					   	 }
					   	
					   	 
					     tagView.call_dution.setText(str_min+":"+str_sec);
					 }
					 else
					 {	
						 tagView.call_dution.setText("00:00");
					 }
	    			
	    			String miss_name = tagView.numberView.getText().toString();
	    			String cachedName= tagView.line1View.getText().toString();
	    			// a purely numeric name is replaced by the stored user name, if any
	    			if(cachedName!=null&&cachedName.length()>0&&isDigit(cachedName))
	    			{
		    			if(databasecalllog!=null&&databasecalllog.isOpen())
	    				{
	    					Cursor cusr = databasecalllog.GetusernameByname(cachedName);
	    					if(cusr!=null)
			    	  		{
			    	  			if(cusr.getCount()>0)
			    	  			{
			    	  				cusr.moveToFirst(); 
			    	  				String path = cusr.getString(0);
			    	  				tagView.numberView.setText(cachedName);
			    	  				tagView.line1View.setText(path);
			    	  			}
			    	  			cusr.close();
			    	  		}
	    				}
	    					
	    			}
	    		}
		    	
		    }
	        @Override
	        public void onError(Integer t) {
	    		View view = recently_list_view_miss.findViewWithTag(t);
	    		if(view != null)
	    		{
	    			ImageView contactIcon = (ImageView) view.findViewById(R.id.contactIcon);
	    			 contactIcon.setBackgroundResource(R.drawable.contact_default_icon);
	    		}
	        }
	    };
	    
	    /**
	     * Pauses and resumes the missed-calls loader in the same way as the all-calls scroll
	     * listener.
	     */
	    public OnScrollListener onScrollListener_callhistory_miss = new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_FLING:
						Log.d(THIS_FILE, "SCROLL_STATE_FLING");
						syncImageLoader_miss.lock();
						break;
					
					case OnScrollListener.SCROLL_STATE_IDLE:
						Log.d(THIS_FILE, "SCROLL_STATE_IDLE");
						loadImage_callhistory_miss();
						break;
						
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						syncImageLoader_miss.lock();
						
						break;
	
					default:
						break;
					}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		};
	/**
	 * Broadcasts that the SIP service may stop, sets result code 100 on the activity's own intent,
	 * then kills this process and exits the VM.
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	public final void disconnectAndQuit() {
		Log.d(THIS_FILE, "True disconnection...");
		// Both URI-grant flags are removed from the broadcast and from the result intent before
		// either is used.
		Intent intent_can_stop = new Intent("com.TelviLia.service.ACTION_SIP_CAN_BE_STOPPED");
		intent_can_stop.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent_can_stop.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// Disconnect service
		sendBroadcast(intent_can_stop);
		
		intent_can_stop = this.getIntent();
		intent_can_stop.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent_can_stop.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		
		setResult(100, intent_can_stop);
		
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
		
		this.finish();
		
	}
	/**
	 * Builds a translucent OK/Cancel exit confirmation from the r_okcanceldialogview layout with
	 * localized strings.
	 */
	public final void showCustomMessage(String title_)
	{

			final Dialog lDialog = new Dialog(call_history_log.this,android.R.style.Theme_Translucent_NoTitleBar);
			lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			lDialog.setContentView(R.layout.r_okcanceldialogview);	
			String dialog_title_txt = getResources().getString(R.string.Alert_string);
			String dialog_ok = getResources().getString(R.string.ok_btn);
			String dialog_cancel = getResources().getString(R.string.cancel_btn);
			String dialog_message = getResources().getString(R.string.exit_string);
			TextView title = (TextView) lDialog.findViewById(R.id.dialog_title);
			title.setText(dialog_title_txt);
			TextView dialog_message_tv = (TextView) lDialog.findViewById(R.id.dialog_message);
			dialog_message_tv.setText(dialog_message);
			Button ok = (Button) lDialog.findViewById(R.id.ok);
			ok.setText(dialog_ok);
			Button cancel = (Button) lDialog.findViewById(R.id.cancel);
			cancel.setText(dialog_cancel);
			cancel.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) {
					lDialog.dismiss();
				}
				
			});
				
			// OK goes back and then quits the whole process through disconnectAndQuit; Cancel only
			// closes the dialog.
			ok.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) {
					call_history_log.this.onBackPressed();
					disconnectAndQuit();
					lDialog.dismiss();
				}
				
			});
			lDialog.show();
			

	}
	   /**
	    * Kills every running process whose name contains this app's process name, apart from the
	    * exact main process, for example "app:remote" for "app". It then kills its own process.
	    */
	   public final void killall(Context context){
	       ActivityManager localActivityManager = (ActivityManager)context.getSystemService("activity");  
	       List<ActivityManager.RunningAppProcessInfo> ps =localActivityManager.getRunningAppProcesses();
	       String processName = context.getApplicationInfo().processName;
	       Iterator it = ps.iterator();
	       while(it.hasNext()){
	    	   ActivityManager.RunningAppProcessInfo p = (ActivityManager.RunningAppProcessInfo)it.next();
	    	   if(p.processName.indexOf(processName) != -1){
	               Log.e(THIS_FILE, "now processName:"+p.processName+" id:"+p.pid);
	               // The exact main process is skipped in the loop because the final call kills
	               // it.
	               if(p.processName.equals(processName))
	            	   continue;
	               android.os.Process.killProcess(p.pid);
	    	   }
	       }
	       android.os.Process.killProcess(android.os.Process.myPid());
	       
	    }
	   
	   
	@Override
	public void onResume() {
		super.onResume();
	
	}
	
	/**
	 * Sends a message whose "what" is the given action to mHandler.
	 */
	public void SendHandlerMsg(int action){
		Message message = new Message();
	    message.what = action;
	    mHandler.sendMessage(message);
	}
	
	/**
	 * Posts Init_Dialer_data to run 50 ms later on mHandler; the Message built here is not posted.
	 */
	public void PostHandlerDialer_init(int action){
		Message message = new Message();
	    message.what = action;
	    Runnable run_phone_in = new Runnable() {
		 public void run() {
	    	Init_Dialer_data();
		    }
	    };
	    mHandler.postDelayed(run_phone_in, 50);
	}
	/**
	 * Created with the constructor's thread's looper, so posted setup work runs on the UI thread.
	 * handleMessage ignores every message.
	 */
	public Handler  mHandler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
        }
	};
    
	/**
	 * Prefix stripped from SIP user parts by the receiver and the missed adapter. It stays empty
	 * until Init_Dialer_data or Set_Dialer_Resume_data reads it from shared preferences.
	 */
	public String callprefix = "";
    /**
     * Completes the setup posted from onCreate. The order matters: the loaders must exist before
     * initView attaches the adapters whose bindView uses them.
     */
    public void Init_Dialer_data(){
    	 syncImageLoader_all = new SyncImageLoader(this);
         syncImageLoader_miss= new SyncImageLoader(this);
		  
		    initView();
		   
		   	// From Android 13 on, both receivers are registered as not exported; on older
		   	// versions, senders need Concast.RECEIVER_PERMISSION.
		   	if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU )
			{
		   		registerReceiver(sip_close_stack_Receiver, new IntentFilter("com.TelviLia.phone.ACTION_CLOSE_SIP_STACK"),android.content.Context.RECEIVER_NOT_EXPORTED);
			}
			else
	  		{
		   		registerReceiver(sip_close_stack_Receiver, new IntentFilter("com.TelviLia.phone.ACTION_CLOSE_SIP_STACK"), Concast.RECEIVER_PERMISSION, null);
	  		}
			
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU )
			{
				registerReceiver(xmpp_chat_status_Receiver, new IntentFilter("com.TelviLia.phone.ACTION_XMPP_CHAT_STATUS_HOME"),android.content.Context.RECEIVER_NOT_EXPORTED);
			}
			else
			{
				registerReceiver(xmpp_chat_status_Receiver, new IntentFilter("com.TelviLia.phone.ACTION_XMPP_CHAT_STATUS_HOME"), Concast.RECEIVER_PERMISSION, null);
			}
			// The preferences file name comes from a string resource, with a fixed name as
			// fallback if that resource string is null.
			String pres_share_file_name = getResources().getString(R.string.pres_share_name);
	    	if(pres_share_file_name == null)
	    		pres_share_file_name = "comnet_pres_share";
			SharedPreferences pres_share = getSharedPreferences(pres_share_file_name, 0);
			callprefix = pres_share.getString("callprefix","");
			String usrname = pres_share.getString("username","");
			
    }
    /**
     * Rereads only callprefix from the same preferences file; nothing in this class calls it.
     */
    public void Set_Dialer_Resume_data(){
    	
    	String pres_share_file_name = getResources().getString(R.string.pres_share_name);
    	if(pres_share_file_name == null)
    		pres_share_file_name = "comnet_pres_share";
		SharedPreferences pres_share = getSharedPreferences(pres_share_file_name, 0);
		callprefix = pres_share.getString("callprefix","");
    }
    /**
     * Broadcasts a phone-book reload request on the shared status action, with the given tab as
     * "action". This activity's own receiver ignores that type.
     */
    public int SendNotifToHome_phonebook_onloud_change(String select_tab){
   	 	
   	 Log.d(THIS_FILE,  "SendNotifToHome_phonebook_onloud_change send phone book notify");
   	 Intent sendIntent = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
        	sendIntent.putExtra("type","Sendphonebook");
        	sendIntent.putExtra("loadphonebase","1");
        	sendIntent.putExtra("action",select_tab);
        	sendBroadcast(sendIntent);
        	
       return 0;
   } 
    /**
     * Broadcasts the given type together with a start and end position. With
     * "updaterecently_history_D" or "updaterecently_history_miss", this activity's receiver
     * resolves and caches names for those rows.
     */
    public int SendNotifShow_UpdateVscPhoneBook(String action,int start,int end){
    	Log.d(THIS_FILE,  "SendNotifShow_UpdateVscPhoneBook action:"+action);
		Intent sendIntent = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
    	sendIntent.putExtra("type",action);
    	sendIntent.putExtra("action",action);
    	sendIntent.putExtra("start", start);
		sendIntent.putExtra("end", end);
    	sendBroadcast(sendIntent);
 
    	return 0;
    }
	
	/**
	 * Limits the loader to the first through last visible positions and unlocks it. The end is
	 * clamped to the last row, so 5 rows with a last visible position of 7 give 4.
	 */
	public void loadImage_callhistory_all() {
		int start = recently_list_view_all.getFirstVisiblePosition();
		int end = recently_list_view_all.getLastVisiblePosition();
		if (end >= cad_recently_log_all.getCount()) {
			end = cad_recently_log_all.getCount() - 1;
		}
		
		syncImageLoader_all.setLoadLimit(start, end);
		syncImageLoader_all.unlock();
	}
	
	
	/**
	 * The missed-list counterpart of loadImage_callhistory_all, with the same clamping of the end
	 * to the last row.
	 */
	public void loadImage_callhistory_miss()
	{
		int start = recently_list_view_miss.getFirstVisiblePosition();
		int end = recently_list_view_miss.getLastVisiblePosition();
		if (end >= cad_recently_log_miss.getCount()) {
			end = cad_recently_log_miss.getCount() - 1;
		}
		
		syncImageLoader_miss.setLoadLimit(start, end);
		syncImageLoader_miss.unlock();
	}
	
	/**
	 * Created in Init_Dialer_data and used by bindView, the scroll listeners and the load methods.
	 */
	public SyncImageLoader syncImageLoader_all;
	public SyncImageLoader syncImageLoader_miss;
	
	/**
	 * Visible-range figures recorded by the scroll listener in setrecently_history.
	 */
	public int currentFirstVisibleItem;
    public int currentVisibleItemCount;
    public int currentTotalItemCount;
	/**
	 * Replaces the all-calls scroll listener with one that records the visible range. When
	 * scrolling stops, it asks for cache resolution of the visible rows. The loader pause/resume
	 * listener set in SetRecently_listEvent no longer applies to that list afterwards.
	 */
	public void setrecently_history(){
		recently_list_view_all.setOnScrollListener(new OnScrollListener() 
		{
	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount){
		     
	        	currentFirstVisibleItem = firstVisibleItem;
	        	currentVisibleItemCount = visibleItemCount;
	        	currentTotalItemCount = totalItemCount;
	        }
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			 switch (scrollState)
			 {  
		        case OnScrollListener.SCROLL_STATE_IDLE:  
		        {  
		        	int listview_top = recently_list_view_all.getFirstVisiblePosition();
		        	int topposion = recently_list_view_all.getChildAt(0).getTop();  
		        	int listview_last_top = recently_list_view_all.getLastVisiblePosition();
		        	Log.d(THIS_FILE, "SCROLL_STATE_IDLE scrollState:"+scrollState+
							" listviewposion:"+listview_top+" listviewlastposion:"+listview_last_top+
							" listviewTopposion:"+topposion);
		        	
		        	// Sends the first and last visible positions to this activity's receiver,
		        	// which fills cache columns for rows in that range that are missing them.
		        	SendNotifShow_UpdateVscPhoneBook("updaterecently_history_D",listview_top,listview_last_top);
		        }  
		           break;  
		        case OnScrollListener.SCROLL_STATE_FLING:  
		        	Log.d(THIS_FILE, "SCROLL_STATE_FLING scrollState:"+scrollState);
		           break;
		        // A drag only logs the positions; no update is requested until the list stops.
		        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		        {
		        	int listviewposion = recently_list_view_all.getFirstVisiblePosition();
		        	int listviewTopposion = recently_list_view_all.getChildAt(0).getTop();
		        	int listview_last_top = recently_list_view_all.getLastVisiblePosition();
		        	Log.d(THIS_FILE, "SCROLL_STATE_TOUCH_SCROLL scrollState:"+scrollState+" listviewposion:"+listviewposion+
		        			 " listviewlastposion:"+listview_last_top+
							" listviewTopposion:"+listviewTopposion);
		        }
		           break;  
		     }   
			 }
			});
	}
	
}
