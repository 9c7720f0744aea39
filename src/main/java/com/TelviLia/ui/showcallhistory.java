/*
 * Shows one call-log entry, chosen by the "_id" extra, and lets the user dial that party back.
 * onResume passes the id to updateData, which reads the row through DBAdapter, fills the views and
 * keeps the raw number in the number field. The call button later reduces that field to its SIP
 * user part and hands it to Dialer. If the button is pressed before any row is loaded, the field
 * is still null and the screen just closes.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelviLia.R;
import com.TelviLia.db.DBAdapter;
import com.TelviLia.utils.Log;

public class showcallhistory extends Activity{
	public static final String THIS_FILE = "showcallhistory";
	public DBAdapter database;
    /**
     * Holds the raw number text of the shown entry. updateData writes it and the call button reads
     * it; it stays null until a row has been loaded.
     */
    public String number = null;
  
    public TextView viewCallType;
    public ImageView viewCallTypeIcon;
    public TextView viewCallTime;
    public TextView viewCallDuration;
    public TextView viewCallBackType;
    public TextView viewCallBackNumber;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callhistory);
        
        viewCallType = (TextView) findViewById(R.id.type);
        viewCallTypeIcon = (ImageView) findViewById(R.id.icon);
        
        viewCallTime = (TextView) findViewById(R.id.time);
        viewCallDuration = (TextView) findViewById(R.id.duration);
        viewCallBackType = (TextView) findViewById(R.id.callBackType);
        viewCallBackNumber = (TextView) findViewById(R.id.callBackNumber);
        Button btnback = (Button)findViewById(R.id.call_history_cancel);
        btnback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        Button btncall_history_call = (Button)findViewById(R.id.call_history_call);
        btncall_history_call.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				  // For "<sip:1001@host>" the start index is 0, so the substring runs from index 5
				  // up to the "@" and gives "1001". Text without "<sip:" is passed on unchanged.
				  String tempnumber=null;
			      
				  // Strip a "<sip:user@host>" form down to the user part
				  int is = (number == null) ? -1 : number.indexOf("<sip:", 0);
					if(is>=0)
					{
					 int sipindex = number.indexOf("@",is);
					 tempnumber = number.substring(is+5, sipindex);
					}
					else
					{
						tempnumber = number;
					}
				

			      // The same value goes into both the username and usernumber extras, with
			      // CallFromPhoneBook set to "yes". The screen finishes whether or not a call was
			      // started.
			      if(tempnumber != null)
			      {
						Intent contactIntent = new Intent();
						contactIntent.setClass(showcallhistory.this, Dialer.class);
						
						Bundle bundle__ = new Bundle() ;
						bundle__.putString("CallFromPhoneBook", "yes" );
						bundle__.putString("username", tempnumber);
						bundle__.putString("usernumber", tempnumber) ;
						contactIntent.putExtras(bundle__);
						
						startActivity(contactIntent);

			      }
			      
			      finish();
			}
		});
        // The id is only logged here. The views are filled from onResume, so the row is read again
        // each time the activity returns to the foreground.
        Bundle  bd = getIntent().getExtras();
		int _id = bd.getInt("_id");
		Log.d(THIS_FILE, "showcallhistory " + _id);

	}
	
	@Override
	public void onResume() {
		super.onResume();
		Bundle  bd = getIntent().getExtras();
		int _id = bd.getInt("_id");
		updateData(_id);
	}	
	/**
	 * Creates the adapter on first use and opens and closes it around every read, so no database
	 * handle stays open between refreshes.
	 */
	public final void updateData(int _id){
		  if (database == null) {
	            database = new DBAdapter(this);
	        }
		  database.open();
		  
	        Log.i(THIS_FILE, "Getting info from " + _id);
	        Cursor c = database.getCallLog(_id);
	        
	        if(c != null){
 
		        // Columns are read by position: 7 is the number, 5 the date, 4 the duration in
		        // seconds and 8 the call type. These indexes must follow the column order that
		        // DBAdapter.getCallLog returns.
		        if (c.moveToFirst()) {
		            // Have it fill fields
		            
		        	number = c.getString(7);
		        	long date = c.getLong(5);
		        	long duration = c.getLong(4);
		            int callType = c.getInt(8);
		            
		       	 viewCallTime.setText(DateUtils.formatDateRange(this, date, date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME));
			     
			        // Missed calls have no talk time, so the duration is hidden for them. It is
			        // made visible again for other types because this method runs again on every
			        // resume.
			        if (callType == Calls.MISSED_TYPE) {
				        viewCallDuration.setVisibility(View.GONE);
				    } else {
				        viewCallDuration.setVisibility(View.VISIBLE);
				        viewCallDuration.setText(formatDuration(duration));
				    }
			        
				
				 
					String viewCallBackType_value = null;
					
					// A type other than these three leaves the icon and type label as they were
					// and sets the call-back label to null.
					switch (callType) {
				    case Calls.INCOMING_TYPE:
				        viewCallTypeIcon.setImageResource(R.drawable.ic_call_log_header_incoming_call);
				        viewCallType.setText(R.string.type_incoming);
				        viewCallBackType_value = getString(R.string.callBack);
				        break;
				    case Calls.OUTGOING_TYPE:
				        viewCallTypeIcon.setImageResource(R.drawable.ic_call_log_header_outgoing_call);
				        viewCallType.setText(R.string.type_outgoing);
				        viewCallBackType_value = getString(R.string.callAgain);
				        break;
				    case Calls.MISSED_TYPE:
				        viewCallTypeIcon.setImageResource(R.drawable.ic_call_log_header_missed_call);
				        viewCallType.setText(R.string.type_missed);
				        viewCallBackType_value = getString(R.string.returnCall);
				        break;
				}
		        
				    viewCallBackType.setText(viewCallBackType_value);
				    
				    // Uses the same "<sip:" reduction as the call button, so the number shown
				    // matches the number that would be dialed.
				    String tempnumber=null;
				    int is = number.indexOf("<sip:", 0);
					if(is>=0)
					{
					 int sipindex = number.indexOf("@",is);
					 tempnumber = number.substring(is+5, sipindex);
					}
					else
					{
						tempnumber = number;
					}

			        viewCallBackNumber.setText(tempnumber);
		        }
		    
	        }
	       if(c != null)
	    	 
	        	c.close(); 	
	       
	        database.close();
     	       	    	        
    }
	
	/**
	 * Splits whole seconds into minutes and the remainder: 125 gives 2 and 5, while 45 stays 0 and
	 * 45. Both numbers are passed to the callDetailsDurationFormat string.
	 */
	public final String formatDuration(long rawDuration) {
        long minutes = 0;
        long seconds = rawDuration;
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        }
        return getString(R.string.callDetailsDurationFormat, minutes, seconds);
    }
}
