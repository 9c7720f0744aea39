/*
 * Shows one contact's name, number and avatar, plus a list of that contact's distinct numbers,
 * each with buttons to start a call. onCreate opens the DBAdapter, fills the header from the
 * launching intent's extras, then builds the list with setnumberlist. The adapter's getView
 * queries the database for each row, so the database must stay open until onDestroy closes it.
 * Both call buttons open incall_main_wait, with calltype "1" or "2", and close this screen.
 */
package com.TelviLia.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.TelviLia.R;
import com.TelviLia.db.DBAdapter;
import com.TelviLia.utils.DB_DATA_OP;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.SyncImageLoader;
import com.TelviLia.utils.drawimagetools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class call_ui extends Activity implements View.OnClickListener{
	public static final String THIS_FILE = "call_ui";
	public CallnumberSimpleAdapter listItemAdapter;
	public DBAdapter databasecalllog;
	public ArrayList<HashMap<String, Object>> listItem_calllist = new ArrayList<HashMap<String, Object>>();
	
	public String name = "";
	public String number= "";
	
	@Override
	public void onClick(View v) {
			int id=v.getId();
			System.out.println("getid="+id);
			PreferencesProviderWrapper mPreferencesProvider = new PreferencesProviderWrapper(this);
			mPreferencesProvider.getPreferenceStringValue("username","none");
			// Several ids can be handled in one call; chat, sms and backlast simply finish, and
			// add_fav returns early without doing anything.
			if(id == R.id.call_process_chat)
			{
				call_ui.this.finish();
			}

			
			if(id == R.id.call_process_free_call)
			{				
				Intent intent = new Intent();	
				intent.putExtra("Callnumber", number);
				intent.putExtra("calltype", "1");	
				startActivity(intent);	
				call_ui.this.finish();
			}
			
			if(id == R.id.call_process_sms)
			{				
				call_ui.this.finish();
			}
			if(id == R.id.call_process_paid_call)
			{				
				Intent intent = new Intent();
				intent.putExtra("Callnumber", number);
				intent.putExtra("calltype", "2");	
				startActivity(intent);
				call_ui.this.finish();
			}
			
			if(id == R.id.add_fav)
			{
				return;
			}		
			if(id == R.id.backlast)
			{
				call_ui.this.finish();
			}
	}
	
	// Tells the home screen that the favourites changed
	public int SendNotifShow_changeFavorites(String FivcName){
		// The broadcast is limited to this app's package. It carries type "changetFavourite" and
		// passes the given name as action; the method always returns 0.
		Intent sendInt = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		sendInt.setPackage(getPackageName());
		sendInt.putExtra("type", "changetFavourite");	
		sendInt.putExtra("action", FivcName);
		call_ui.this.sendBroadcast(sendInt); 
		return 0;
	}
	
	@Override
	public void onDestroy() {								
		super.onDestroy();		
		// Only closes the database if onCreate created it.
		if (databasecalllog != null) {					
			databasecalllog.close();				
		}			
	}	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {			
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_ui);
		
        if (databasecalllog == null) {
        	databasecalllog = new DBAdapter(this);
	    }    
	    try {
	    	// An SQLException from open is only logged, and onCreate carries on building the
	    	// screen.
	    	databasecalllog.open();
	    }catch (SQLException e) {
		      Log.e(THIS_FILE, "database SQLException  ....:" + e.getMessage());
	    }
	    findViewById(R.id.add_fav).setOnClickListener(this);
	    findViewById(R.id.backlast).setOnClickListener(this);
	    
	    // getView below inflates call_ui_item itself and binds each row from listItem_calllist,
	    // without going through these key-to-view mappings.
	    listItemAdapter=new CallnumberSimpleAdapter(
	    		  call_ui.this, 
				  listItem_calllist, 
				  R.layout.contact_item,
					new String[]{"contactIcon", "name","number","operate_option"},
					new int[]{R.id.contactIcon, R.id.name,R.id.phonenumber, R.id.operate_option} 					
				); 		
		ListView listView = (ListView)findViewById(R.id.callnumber_listview);
		listView.setAdapter(listItemAdapter);
		
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		// getExtras must not return null here, because the following getString calls are made on
		// the bundle directly.
		bundle = intent.getExtras();
		
		name = bundle.getString("sendname", "");		
		number = bundle.getString("usernumber", "");
		Log.d(THIS_FILE," usernumber:--"+number);
				
		Log.d(THIS_FILE, "sendname name=" +  name);
		
		// When no number is passed, the name is used as the number, both for display and for
		// building the list.
		if(number == null || number.length() == 0)
			number = name;
					
		TextView call_process_username = (TextView) this.findViewById(R.id.call_process_username);
		TextView call_process_usernumber = (TextView) this.findViewById(R.id.call_process_usernumber);
		call_process_username.setText(name);
		call_process_usernumber.setText(number);
		
		ImageButton user_icon = (ImageButton) this.findViewById(R.id.call_process_user_icon);				
		// The avatar is looked up first by number and then by name; if neither is found, initials
		// are drawn instead.
		Bitmap user_icon2 = DB_DATA_OP.getPhoneContactsBynumber(this,number);		
		if(user_icon2 == null)
			user_icon2 = DB_DATA_OP.getPhoneContactsIconByname(this, name);
		 Log.d(THIS_FILE, " name:--"+name+" number:"+number + " user_icon:" + user_icon2);
		if(user_icon2 != null)
		{			
			//圆角图像
			user_icon2=ThumbnailUtils.extractThumbnail(user_icon2, 200, 200, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			user_icon2 = SyncImageLoader.toRoundCorner(user_icon2, 100);
			user_icon.setImageBitmap(user_icon2);	
		}
		else{
			//模板图上画字		
			 Bitmap m_NewsIcon1 = BitmapFactory.decodeResource(getResources(), R.drawable.contact_bg);
			 drawimagetools newimgtools = new drawimagetools(call_ui.this);
			 // The initials are the first letter of the name plus the first letter of its second
			 // space-separated word. "Ann Lee" gives "AL", "Ann" gives "A", and an empty name
			 // keeps "U".
			 String username_bk = "U";	
			 if(name != null && name.length() > 0)
			 {
				 username_bk = name.substring(0,1);
				 String[] usernames = name.split(" ");
				 if(usernames.length >= 2)
				 {
					 if(usernames[1].length() > 0)
					 {
						 username_bk = username_bk + usernames[1].substring(0,1);
					 }
				 }
					 
			 }
			 m_NewsIcon1 = newimgtools.drawTextToBitmap2(m_NewsIcon1,username_bk);
			 m_NewsIcon1 = SyncImageLoader.toRoundCorner(m_NewsIcon1, 150);
			 user_icon.setImageBitmap(m_NewsIcon1);	
		}
		setnumberlist(number);
	}
	
	public void setnumberlist(String usernumber)  
	  {		  
	    if(usernumber == null || usernumber.length() == 0)
	    	return;
	    listItem_calllist.clear();
		// Used only as a set of numbers already added.
		Map<String, Object> map = new HashMap<String, Object>();
		
		String[] querynumberlist = null;
		querynumberlist = usernumber.split("!@");
		
		for(int k = 0;k < querynumberlist.length;k++)
		{
			if(map.get(querynumberlist[k]) == null)
			{		
				HashMap<String, Object> numberItem = new HashMap<String, Object>();
				numberItem.put("number", querynumberlist[k]);
				map.put(querynumberlist[k], querynumberlist[k]);
			    listItem_calllist.add(numberItem);				
			}
		}
		listItemAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Filled anew in every getView call and not kept on the row, whose tag holds the position
	 * instead.
	 */
	public static class ViewHolder{
		public TextView call_number;		
		public ImageView call_process_sms;
		public LinearLayout call_process_sms_ly;
		public ImageView call_process_paid_call;
	}

	public class CallnumberSimpleAdapter extends SimpleAdapter {
		public Context mcontext;
		public CallnumberSimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			mcontext=context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {				
			// A recycled row is reused as it is; otherwise a new call_ui_item row is inflated.
			if (convertView == null) {		
				LayoutInflater layoutinflater = LayoutInflater.from(mcontext);			
				convertView = layoutinflater.inflate(R.layout.call_ui_item, null);
			} 
			// A position outside the list returns the row without binding it, as it was inflated
			// or recycled.
			if (position < 0 || position >= listItem_calllist.size()) 
			{				
				return convertView;			
			}else{
				ViewHolder holder = new ViewHolder();
				holder.call_process_sms = (ImageView)convertView.findViewById(R.id.call_process_sms);
				holder.call_number = (TextView)convertView.findViewById(R.id.call_number);
				holder.call_process_paid_call = (ImageView)convertView.findViewById(R.id.call_process_paid_call);
				holder.call_process_sms_ly = (LinearLayout)convertView.findViewById(R.id.call_process_sms_ly);
				convertView.setTag(Integer.valueOf(position));
				Map<String, Object> map = (Map<String, Object>)listItem_calllist.get(position);
				String call_number = (String) map.get("number");
			
				holder.call_number.setText(call_number);		
				holder.call_process_sms.setTag(call_number);
				Cursor c = databasecalllog.GetusernameByname(call_number);			
				// The first call button is hidden only when the database lookup for this number
				// returns a non-null, empty cursor. INVISIBLE keeps its space, so the rows stay
				// aligned.
				if(c != null && c.getCount() <= 0)
				{	
					holder.call_process_sms_ly.setVisibility(View.INVISIBLE);
				}
				else
				{
					holder.call_process_sms_ly.setVisibility(View.VISIBLE);
				}
				c.close();		
				// The listener reads the number back from the view's tag, which is set a few lines
				// above for this row.
				holder.call_process_sms.setOnClickListener(new View.OnClickListener() {								
					@Override									
					public void onClick(View v) {									
						String call_number = (String) v.getTag();										
						Intent intent = new Intent();	
						intent.putExtra("Callnumber", call_number);
						intent.putExtra("calltype", "1");
						intent.setClass(call_ui.this, incall_main_wait.class);
						startActivity(intent);
						call_ui.this.finish();									
					}									
				});
				holder.call_process_paid_call.setTag(call_number);	
				// Starts the call with calltype "2", against "1" for the other button, and closes
				// this screen.
				holder.call_process_paid_call.setOnClickListener(new View.OnClickListener() {								
					@Override									
					public void onClick(View v) {	
						call_ui.this.finish();
						String call_number = (String) v.getTag();										
						Intent intent = new Intent();
						intent.putExtra("Callnumber", call_number);
						intent.putExtra("calltype", "2");
						intent.setClass(call_ui.this, incall_main_wait.class);
						startActivity(intent);
						call_ui.this.finish();									
					}
				}); 
			
			}
			return convertView;				
		}		
	}
}
