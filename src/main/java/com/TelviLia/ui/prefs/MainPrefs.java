/*
 * Shows the app's settings screen as a list of rows, each a PrefGroup holding a title, a summary,
 * an icon and an optional Intent to launch. The list is built in onCreate and rebuilt by a
 * registration-change receiver, which onResume registers and onPause unregisters. onStart and
 * onStop bind and unbind SipService, which supplies the ISipService the receiver uses to read
 * account status. The register row opens with request code 119; a reply with result code 18
 * replaces every stored SIP account with one built from the returned extras and copies the
 * credentials into both preference stores. The first row shows the saved user's account state, and
 * tapping its icon flips that account's active flag in the database.
 */
package com.TelviLia.ui.prefs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.TelviLia.R;
import com.TelviLia.api.ISipService;
import com.TelviLia.api.SipProfile;
import com.TelviLia.db.DBAdapter;
import com.TelviLia.service.SipService;
import com.TelviLia.ui.Dialer;
import com.TelviLia.ui.GetPhoneBook;
import com.TelviLia.ui.SipHome;
import com.TelviLia.ui.advancesettingui;
import com.TelviLia.ui.login;
import com.TelviLia.ui.profilemanament;
import com.TelviLia.ui.support;
import com.TelviLia.utils.AccountListUtils;
import com.TelviLia.utils.Concast;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.PreferencesWrapper;
import com.TelviLia.utils.Proc_Connect_xmpp_Thread;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;

public class MainPrefs extends Activity{
	
	
	/**
	 * Set by the connection callback after onStart binds SipService and cleared in onStop, so it
	 * is null before the bind completes and after the activity stops.
	 */
	public ISipService service;
	public ISipService sipService = null;
	public PreferencesWrapper prefsWrapper;
	public PreferencesProviderWrapper prefProviderWrapper;

	/**
	 * Starts as this activity; onCreate swaps in the parent activity when one exists, and
	 * onBackPressed uses it to decide whether to forward the back press to SipHome.
	 */
	public Activity contextToBindTo = this;

	/**
	 * Replaced each time the list is rebuilt. getView reads rows through this field rather than
	 * through the adapter itself, so it must always be the adapter currently set on m_listview.
	 */
	public PrefGroupAdapter adapter;
	
	

	public static final String THIS_FILE = "Main prefs";
    public static final int MENU_RESET_VIEW = 3;
    
    
    // Receives the ISipService binder when connected
	public ServiceConnection restartServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			sipService = ISipService.Stub.asInterface(arg1);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	};
	
	/**
	 * Assigned only in onCreate, and only when the SERPROFILE check there passes. The receiver
	 * calls methods on it under the same check.
	 */
	public  ListView 	m_listview=null;
	
	/**
	 * Time of the last tap on the status icon that was accepted; later taps closer than 800 ms to
	 * it are dropped.
	 */
	public long pressdown = 0;
	public long pressup = 0;

	
	

	/**
	 * Handles REGISTRATION_CHANGED broadcasts. A broadcast without an "acc_id" extra reads as -1
	 * and is ignored. Any other broadcast rebuilds every row the same way onCreate does and sets a
	 * new adapter, so the status row is drawn again and refreshed through updatelist.
	 */
	public BroadcastReceiver registrationStateReceiver_mainprefs_change = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(THIS_FILE," registrationStateReceiver_mainprefs_change ");
			AccountListUtils.AccountStatusDisplay accountDisplay;
	    	long accountId = intent.getLongExtra("acc_id", -1);
	    	Log.d(THIS_FILE,"accountId  "+accountId);
	    	if(accountId == -1) {
	    	} else {
	    		
				// The adapter is null here when onCreate's SERPROFILE check failed, so it is
				// cleared only when present.
				if (adapter != null) {
					adapter.clear();
				}
				List<PrefGroup> groups = new ArrayList<PrefGroup>();
				groups.add(new PrefGroup(R.string.sipnumber, R.string.filters_desc, R.drawable.icon50, null));
				
				groups.add(new PrefGroup(R.string.advancesetting, R.string.filters_desc, R.drawable.ic_prefs_media, new Intent(MainPrefs.this, advancesettingui.class)));
				// The remaining rows and the adapter are added only when the stored value has at
				// least three characters. The default returned for a missing key is long enough to
				// pass this check.
				String s1 =prefProviderWrapper.getPreferenceStringValue("SERPROFILE","0000000000");
				if(s1 != null && s1.length() >= 3) {
					s1.charAt(1);
					// The purchase-credit row appears only when support_hihi is 0. Its link
					// carries a hashed token and a language code.
					if(SipHome.support_hihi==0){
						
						Intent it;
						String creditUrl = null;
						// Language choice: zh with country HK or TW gives "hk", and zh with CN
						// gives "cn". Any other locale, including zh with some other country,
						// keeps "en".
						String country = Locale.getDefault().getCountry();
						String checkLanguage = Locale.getDefault().getLanguage();
						String language = "en";
						if(checkLanguage != null && checkLanguage.equalsIgnoreCase("zh"))
						{
							if(country != null && country.equalsIgnoreCase("HK"))
							{
								language = "hk";
							}
							if(country != null && country.equalsIgnoreCase("TW"))
							{
								language = "hk";
							}
							if(country != null && country.equalsIgnoreCase("CN"))
							{
								language = "cn";
							}
						}
						String token= "SALT_PLACEHOLDER";
						String username = prefProviderWrapper.getPreferenceStringValue("username", "none");
						token += username;
						// The token is the fixed prefix followed by the saved username, or by
						// "none" when no username is saved. gethashstring turns it into an MD5
						// digest written as 32 hex characters.
						token = gethashstring(token);
						creditUrl = "https://www.service.example/v1/ecweb/apps/logincr?id=" +token + "&language=" + language;
						
						it = new Intent(Intent.ACTION_VIEW, Uri.parse(creditUrl));

						groups.add(new PrefGroup(R.string.purchasecallcredit, R.string.filters_desc, R.drawable.register_icon,it));
						
						
					}
				
					// Launches the login screen. The item click listener finds this row by its
					// title and starts it for a result.
					groups.add(new PrefGroup(R.string.register_sip_name, R.string.filters_desc, R.drawable.register_icon, new Intent(MainPrefs.this, login.class)));
					
					// support_ec equal to 1 shows the profile row; any other value shows the
					// support row in that position.
					if(SipHome.support_ec == 1)
					{
						groups.add(new PrefGroup(R.string.setting_profile, R.string.filters_desc, R.drawable.ic_prefs_filter, new Intent(MainPrefs.this, profilemanament.class)));
					}
					else
					{
						groups.add(new PrefGroup(R.string.support_main, R.string.filters_desc, R.drawable.ic_prefs_filter, new Intent(MainPrefs.this, support.class)));
					}
					
					adapter = new PrefGroupAdapter(MainPrefs.this, groups);
					m_listview.setAdapter(adapter);
					
					m_listview.setOnCreateContextMenuListener(MainPrefs.this);
					
					// get account:
					SipProfile a_acc = GetPhoneBook.GetAccount(accountId);
					if(a_acc == null)
						return;
				
				   // The service passed here is the bound ISipService, which is null until
				   // onStart's bind has connected.
				   accountDisplay = AccountListUtils.getAccountDisplay(context,service, a_acc.id);
				   String acct_registered = context.getResources().getString(R.string.acct_registered);
				   // notifyDataSetChanged is called only when the label is the registered or the
				   // inactive text. Any other status still shows, because the new adapter was set
				   // above.
				   if (accountDisplay.statusLabel.equals(acct_registered)) {
					  adapter.notifyDataSetChanged();
			    	  }
			       String  strretu = context.getResources().getString(R.string.acct_inactive);
			        if (accountDisplay.statusLabel.equals(strretu)) {
			          adapter.notifyDataSetChanged();
				     }
			
					Log.d(THIS_FILE, "registrationStateReceiver_mainprefs_change statusLabel:"+accountDisplay.statusLabel);
					Log.d(THIS_FILE, "registrationStateReceiver_mainprefs_change statusColor:"+accountDisplay.statusColor);
					Log.d(THIS_FILE, "registrationStateReceiver_mainprefs_change checkBoxIndicator:"+accountDisplay.checkBoxIndicator);
					Log.d(THIS_FILE, "registrationStateReceiver_mainprefs_change getStatusText  "+accountDisplay.statusText );
					Log.d(THIS_FILE, "registrationStateReceiver_mainprefs_change getStatusCode  "+accountDisplay.statusCode );
				}
	    	}	
		}
	};

	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 119 is the request code the item click listener uses for the register row, and only
		// result code 18 is acted on. getExtras is called without a null check, so such a result
		// must come with an Intent that has extras.
		if (requestCode == 119 && resultCode == 18) {
			DBAdapter database = new DBAdapter(this);
			SipProfile profile;
			try {
				// When the database cannot be opened, a toast is shown and the stored accounts are
				// left as they were.
				database.open();
			} catch (SQLException e) {
				Toast.makeText(MainPrefs.this,
						"Sqlite SQLException,please try again.", 1).show();
				Log.e(THIS_FILE, "database SQLException  ....:" + e.getMessage());
				return;
			}
			List<SipProfile> listaccounts = database.getListAccounts();

			Bundle userchoose = data
					.getExtras();
			String SuserName = "";
			String Spassword = "";
			String sipproxy = "";
			String PIN = "";
			String countrycode = "";
			String sipproxy1 = "";
			String sipproxy2 ="";
			
			
			SuserName = userchoose.getString("username");
			Spassword = userchoose.getString("password");
			sipproxy =userchoose.getString("sipproxyipaddr") ;
			PIN = userchoose.getString("PIN");
			countrycode = userchoose.getString("countrycode");
			sipproxy1 = userchoose.getString("sipproxyipaddr1");
			sipproxy2 = userchoose.getString("sipproxyipaddr2");
			
			
			profile = database.getAccount(-1);

			// Missing extras become empty strings, so the concatenations and length checks below
			// never see null.
			if (SuserName == null) {
				SuserName = "";
			}
			if (Spassword == null) {
				Spassword = "";
			}
			if (sipproxy == null) 
			{
				sipproxy = "";
			}
			if (sipproxy1 == null) 
			{
				sipproxy1 = "";
			}
			if (sipproxy2 == null) 
			{
				sipproxy2 = "";
			}
			if (PIN == null) {
				PIN = "";
			}
			if (countrycode == null) {
				countrycode = "";
			}
			// Non-empty proxy addresses held by SipHome take priority: sipproxy_address1 replaces
			// sipproxy and sipproxy_address2 replaces sipproxy1. sipproxy2 is only logged.
			if(SipHome.sipproxy_address1 != null && SipHome.sipproxy_address1.length() > 0)
			{
				sipproxy = SipHome.sipproxy_address1;
			}
			
			if(SipHome.sipproxy_address2 != null && SipHome.sipproxy_address2.length() > 0)
			{
				sipproxy1 = SipHome.sipproxy_address2;
			}
			
			
			// Every existing account is deleted before the new one is inserted, which leaves
			// exactly one account in the table.
			for (SipProfile prof : listaccounts) {
				database.deleteAccount(prof);
				Log.d(THIS_FILE, "onActivityResult SuserName :" + SuserName + " username:" + prof.username);
			}

			

			Log.d(THIS_FILE, "onActivityResult PIN :" + PIN);
			Log.d(THIS_FILE, "onActivityResult SuserName :" + SuserName);
			Log.d(THIS_FILE, "onActivityResult sipproxy :" + sipproxy);
			Log.d(THIS_FILE, "onActivityResult sipproxy1 :" + sipproxy1);
			Log.d(THIS_FILE, "onActivityResult sipproxy2 :" + sipproxy2);
			Log.d(THIS_FILE, "onActivityResult countrycode :" + countrycode);

			profile.display_name = SuserName;
			// Example: username "user1" and proxy "proxyhost" give "<sip:user1@proxyhost>".
			// Uri.encode escapes characters such as spaces in the name.
			profile.acc_id = "<sip:" + Uri.encode(profile.display_name).trim()
			+ "@" + sipproxy + ">";
			
			String regUri = "sip:" + sipproxy;
			profile.reg_uri = regUri;

			
			// When support_hihi is 1, the single proxy gets ";transport=tls" appended, while
			// reg_uri keeps the plain "sip:" form.
			profile.proxies = new String[] { regUri };
			
			if(SipHome.support_hihi==1){
				regUri += ";transport=tls";
				profile.proxies = new String[] { regUri };
			}
			
			
			profile.realm = "*";

			profile.username = SuserName;
			profile.data = Spassword;
			profile.scheme = "Digest";
			profile.datatype = 0;
			profile.transport = 3;
			profile.wizard = "BASIC";
				
			// Both preference stores receive the bare username and the server before the call
			// prefix is applied, so only the database profile holds the prefixed name.
			prefsWrapper.setPreferenceStringValue("username", profile.username);
			prefsWrapper.setPreferenceStringValue("password", profile.data);
			prefsWrapper.setPreferenceStringValue("display_name", profile.username);
			prefsWrapper.setPreferenceStringValue("server", sipproxy);
			prefProviderWrapper.setPreferenceStringValue("username", profile.username);
			prefProviderWrapper.setPreferenceStringValue("password", profile.data);
			prefProviderWrapper.setPreferenceStringValue("display_name", profile.username);
			prefProviderWrapper.setPreferenceStringValue("server", sipproxy);			
			// The PIN is stored together with the username, for example "user1:1234". PINnumber is
			// written only for a non-empty PIN, so otherwise any earlier value stays.
			prefProviderWrapper.setPreferenceStringValue("PIN", profile.username+":"+PIN);
			prefProviderWrapper.setPreferenceStringValue("countrycode", countrycode);
			prefProviderWrapper.setPreferenceStringValue("callbackname", profile.username);
			
			if(PIN.length() > 0)
			{
				prefProviderWrapper.setPreferenceStringValue("PINnumber", PIN);
			}
			String callPrefix = prefProviderWrapper.getPreferenceStringValue("callprefix","");
			// Example: call prefix "00" and username "123" give username "00123", display name
			// "00123" and acc_id "<sip:00123@proxyhost>". An empty prefix leaves them unchanged.
			profile.username = callPrefix + profile.username;
			profile.display_name = callPrefix + profile.display_name;
			profile.acc_id = "<sip:" + Uri.encode(callPrefix+SuserName).trim() + "@" + sipproxy + ">";
			
			// insertAccount returns the new row id, which is narrowed to int for the profile and
			// for setAccountActive.
			profile.id = (int) database.insertAccount(profile);

			GetPhoneBook.updateAccount(profile);
			// With support_hihi equal to 1, a re-register broadcast is sent and the active flag is
			// not set here. Otherwise the new account is marked active directly in the database.
			if(SipHome.support_hihi==1)
				sendBroadcast(new Intent("com.TelviLia.service.ACTION_SIP_ACCOUNT_RE_REGISTER"));
			else
				database.setAccountActive(profile.id, true);
				

			database.close();

			Proc_Connect_xmpp_Thread.CheckLiveRunnable liverunable = Proc_Connect_xmpp_Thread.checklive;
		
			
			// When support_hihi is not 1, the login-success dialog is always shown. When it is 1,
			// the welcome dialog appears only for a non-empty PIN; with no PIN, no dialog is
			// shown.
			if(SipHome.support_hihi!=1)
				new CustomDialoglogin(MainPrefs.this).show();
			else if(PIN.length() > 0)
			{
				Dialog hihiwelcomdlg = new hihiwelcomDialog(MainPrefs.this,PIN);
				hihiwelcomdlg.getWindow().setWindowAnimations(R.style.updowntylelogin);  
				hihiwelcomdlg.show();
			}
			
			
			try{
				Thread.sleep(1);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		
			
			// The init-data broadcast with conf "1" is sent last, after the database has been
			// closed.
			Intent intent = new Intent("com.TelviLia.phone.ACTION_INIT_DATA");
			intent.putExtra("conf","1");
        	sendBroadcast(intent);
		}
				
		
	}
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



		setContentView(R.layout.settingui);
        // A parent exists when this activity is hosted inside another activity, and that parent
        // becomes the target for back handling.
        if(getParent() != null){
            contextToBindTo = getParent();
        }

		// Both wrappers must exist before the SERPROFILE read below and before onResume registers
		// the receiver that uses them.
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		prefsWrapper = new PreferencesWrapper(this);
		List<PrefGroup> groups = new ArrayList<PrefGroup>();
		groups.add(new PrefGroup(R.string.sipnumber, R.string.filters_desc, R.drawable.icon50, null));
		
		groups.add(new PrefGroup(R.string.advancesetting, R.string.filters_desc, R.drawable.ic_prefs_media, new Intent(MainPrefs.this, advancesettingui.class)));
		
		String s1 = prefProviderWrapper.getPreferenceStringValue("SERPROFILE","0000000000");
		if(s1 != null && s1.length() >= 3) {
			s1.charAt(1);
			if(SipHome.support_hihi == 0){
				
				Intent it;
				String creditUrl = null;
				String country = Locale.getDefault().getCountry(); 
				String checkLanguage = Locale.getDefault().getLanguage(); 
				String language = "en"; 
				if(checkLanguage != null && checkLanguage.equalsIgnoreCase("zh"))
				{
					if(country != null && country.equalsIgnoreCase("HK"))
					{
						language = "hk";
					}
					if(country != null && country.equalsIgnoreCase("TW"))
					{
						language = "hk";
					}
					if(country != null && country.equalsIgnoreCase("CN"))
					{
						language = "cn";
					}
				}
				String token= "SALT_PLACEHOLDER";
				String username = prefProviderWrapper.getPreferenceStringValue("username", "none");
				token += username;
				token = gethashstring(token);
				creditUrl = "https://www.service.example/v1/ecweb/apps/logincr?id=" +token + "&language=" + language;
				
				it = new Intent(Intent.ACTION_VIEW, Uri.parse(creditUrl));

				groups.add(new PrefGroup(R.string.purchasecallcredit, R.string.filters_desc, R.drawable.register_icon,it));
			}
		
			groups.add(new PrefGroup(R.string.register_sip_name, R.string.filters_desc, R.drawable.register_icon, new Intent(MainPrefs.this, login.class)));
			
			if(SipHome.support_ec == 1)
			{
				groups.add(new PrefGroup(R.string.setting_profile, R.string.filters_desc, R.drawable.ic_prefs_filter, new Intent(MainPrefs.this, profilemanament.class)));
			}
			else
			{
				groups.add(new PrefGroup(R.string.support_main, R.string.filters_desc, R.drawable.ic_prefs_filter, new Intent(MainPrefs.this, support.class)));
			}
		
			adapter = new PrefGroupAdapter(MainPrefs.this, groups);
			
			m_listview = (ListView) this.findViewById(R.id.setting_list);
			
			m_listview.setAdapter(adapter);

			m_listview.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false lets the touch continue to item click handling after the
					// background is reset.
					m_listview.setBackgroundResource(R.drawable.setting_ui_bg);
					return false;
				}
			});
			 
			m_listview.setOnCreateContextMenuListener(this);
			
			m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The sipnumber row has no Intent, so returning early for it keeps
					// startActivity from being called with null.
					PrefGroup group = adapter.getItem(position);
					if(group.title.equals(MainPrefs.this.getString(R.string.sipnumber)))
					{
						return; 
						
					} 
					
					// The register screen returns the new account data in onActivityResult
					if(group.title.equals(MainPrefs.this.getString(R.string.register_sip_name)))
					{
						// The register row is matched by its title string, and code 119 ties its
						// reply to onActivityResult.
						MainPrefs.this.startActivityForResult(group.intent,119);
						
					}
					else
					{
						MainPrefs.this.startActivity(group.intent);
					}
				}
			});
		}
		
	}
	
	/**
	 * Time of the last back press that showed the exit toast; 0 until the first press.
	 */
	public long frist_press = 0;
	

	/**
	 * One settings row. intent is what a tap launches, and it is null for the status row.
	 */
	public class PrefGroup {
		public String title;
		public String summary;
		public int icon;
		public Intent intent;
		
		public PrefGroup(String pTitle, String pSummary, int pIcon, Intent pIntent) {
			title = pTitle;
			summary = pSummary;
			icon = pIcon;
			intent = pIntent;
		}
		
		/**
		 * Resolves both strings through the outer activity when the row is built, so the text
		 * follows the locale in effect at that moment.
		 */
		public PrefGroup(int pTitleId, int pSummaryId, int pIcon, Intent pIntent) {
			title = getString(pTitleId);
			summary = getString(pSummaryId);
			icon = pIcon;
			intent = pIntent;
		}
	}

	@Override
	public void onPause() {
		// The receiver registered in onResume is removed here. If it was never registered, the
		// resulting exception is caught and logged.
		super.onPause();
		try{ 
			this.unregisterReceiver(registrationStateReceiver_mainprefs_change);
		}
		catch (Exception e)
		{
			Log.e(THIS_FILE, "Not possible to unregister ", e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// From API 33 the receiver is registered as not exported. Older versions instead require
		// senders to hold Concast.RECEIVER_PERMISSION.
		if (Build.VERSION.SDK_INT >= 33) {
	             registerReceiver(registrationStateReceiver_mainprefs_change,
					new IntentFilter("com.TelviLia.service.REGISTRATION_CHANGED"),Context.RECEIVER_NOT_EXPORTED);
	         } else {
	             registerReceiver(registrationStateReceiver_mainprefs_change,
					new IntentFilter("com.TelviLia.service.REGISTRATION_CHANGED"), Concast.RECEIVER_PERMISSION, null);
	         }
	}

	@Override
	public void onStart() {
		super.onStart();

		// The connection's callback fills service once SipService is bound; onStop undoes this
		// bind.
		bindService(new Intent(this, SipService.class), connection, 1);

	}

	@Override
	public void onStop() {
		super.onStop();

		try {
			// Unbinding can throw when the bind never took effect, so the exception is ignored and
			// service is still cleared.
			unbindService(connection);
		} catch (Exception e) {
		}
		service = null;
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	public ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			service = ISipService.Stub.asInterface(arg1);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	};

	// Menu
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// MENU_RESET_VIEW resets every default value through prefsWrapper. Any other id goes to
		// the superclass.
		case MENU_RESET_VIEW: {
			prefsWrapper.resetAllDefaultValues();
			break;
		}
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;

	}
	
    public class PrefGroupAdapter extends ArrayAdapter<PrefGroup>{
    	public Context context;    	

    	public PrefGroupAdapter(Context context, List<PrefGroup> groups) {
    		// Every row uses the icon_preference_screen layout. getView inflates it only when no
    		// recycled view is supplied.
    		super(context, R.layout.icon_preference_screen, groups);
    		this.context = context;
    		
    	}
    	
    	@Override
    	public PrefGroup getItem(int index)
    	{
    		return super.getItem(index);
    	}
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;   
			
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.icon_preference_screen, parent, false);
			}

			// Row 0 gets the setting_txt background and every other row gets plain white. Recycled
			// views are always repainted, so no stale background remains.
			if ( position == 0 )
			{
				rowView.setBackgroundResource(R.drawable.setting_txt);
			}
			else
			{
				rowView.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			
			Log.d(THIS_FILE,"getView  ....position:"+position+" convertView:"+convertView);
			PrefGroup group = adapter.getItem(position);
			
		    ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
			TextView title = (TextView) rowView.findViewById(android.R.id.title);
		    TextView summary = (TextView) rowView.findViewById(android.R.id.summary);
			TextView gohomein = (TextView) rowView.findViewById(R.id.gohomein);	
			
			icon.setImageResource(group.icon);
			title.setText(group.title);
			summary.setText(group.summary);
			summary.setVisibility(View.GONE);
			// Rows start out non-clickable; only the titles checked below make a row clickable
			// again.
			rowView.setClickable(false);//click false
			
			String strautocontrol = getResources().getString(R.string.sipaccountleble);
			if(group.title.equals(strautocontrol))
			{
				rowView.setClickable(true);//click true
				Log.d(THIS_FILE,"getView  ....sipaccountleble:"+strautocontrol);
				LinearLayout lay = (LinearLayout) rowView.findViewById(R.id.setting_list_id);
				
				title.setFocusable(true);
				
				icon.setVisibility(View.GONE);
				summary.setVisibility(View.GONE);
			}
			// A row with the phonesetting title is styled as a heading: centred, bold, white, size
			// 26, with no icon or summary.
			String strautocontrol1 = getResources().getString(R.string.phonesetting);
			if(group.title.equals(strautocontrol1))
			{
				rowView.setClickable(true);//click true
				Log.d(THIS_FILE,"getView  ....phonesetting:"+strautocontrol1);
				LinearLayout lay = (LinearLayout) rowView.findViewById(R.id.setting_list_id);
				
				title.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
				TextPaint tp = title.getPaint(); 
				tp.setFakeBoldText(true); 
				title.setTextColor((int)0xFFFFFFFF);
				title.setTextSize(26);
				title.setFocusable(true);
				icon.setVisibility(View.GONE);
				summary.setVisibility(View.GONE);
			}
			
			String status = getResources().getString(R.string.sipnumber);
			// The sipnumber row is the status row. Its layout margins are reset to zero, and
			// updatelist sets its title and summary from the saved username and the database.
			if ( group.title.equals(status) )
			{
			
				gohomein.setVisibility(View.INVISIBLE);
				LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				
				mlp.bottomMargin = 0;
				mlp.topMargin = 0;
				LinearLayout lay = (LinearLayout) rowView.findViewById(R.id.setting_list_id);
				lay.setLayoutParams(mlp);
				summary.setVisibility(View.VISIBLE);
				rowView.setClickable(true);
				
				Log.d(THIS_FILE,"getView  ....strtitle:"+status);
		
				updatelist(rowView);
				 
				 icon.setVisibility(View.VISIBLE);
				 icon.setFocusable(true);
				 icon.setOnTouchListener(new View.OnTouchListener(){

							@Override
							public boolean onTouch(View v, MotionEvent event) {

								event.getAction();
								return false;
							}
						});
						
						// Toggles the active state of the account of the saved user
						icon.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {

								// Debounce example: a tap at 1000 ms is accepted, a tap at 1500 ms
								// is dropped, and a tap at 1900 ms is accepted. pressdown moves
								// only on accepted taps.
								if (System.currentTimeMillis() - pressdown < 800) {
									return;
								} else {
									pressdown = System.currentTimeMillis();
								}

								DBAdapter database = new DBAdapter(MainPrefs.this);

								try {
									database.open();
								} catch (SQLException e) {
									Log.e(THIS_FILE,"database SQLException  ....:" + e.getMessage());
								 	return;

								}
								
								int DBCOUNT = 0;

								SipProfile m_account = database.getAccount(-1);
								int account_id = 0;
								boolean isactive = false;

								Log.d(THIS_FILE, "imagbtn_status.setOnClickListener username :"+ prefProviderWrapper.getPreferenceStringValue("username", "none"));
								// Without a saved username, the handler closes the database and
								// ends.
								String preshare = prefProviderWrapper.getPreferenceStringValue("username", "none");
								if(preshare == "none")
								{
									database.close();
									return;
								}
								List<SipProfile> listaccounts = database.getListAccounts();
								
								// Accounts are matched by exact username and the first match wins.
								// isactive becomes the opposite of that account's current flag.
								for (SipProfile acc : listaccounts) {
									if (acc.username.equals(preshare)) {
										Log.d(THIS_FILE, "pres_share username :"+ preshare);
										Log.d(THIS_FILE, "db username :"+ acc.username);
										account_id = (int) acc.id;
										m_account = acc;
										isactive = !m_account.active;
										DBCOUNT = 1;
										break;
									}
								}
								// The flipped flag is written through setAccountActive. When no
								// account matches, the database is left untouched. This handler
								// does not redraw the row.
								if(DBCOUNT > 0) // set active
								{
									SipProfile db_account = database.getAccount(account_id);
									db_account.active = !db_account.active;
									database.setAccountActive(account_id,isactive);
									database.close();
									Log.d(THIS_FILE, " imagbtn_status account id: "+ m_account.id);
									Log.d(THIS_FILE, " imagbtn_status account display_name: "+ m_account.display_name);
									Log.d(THIS_FILE, " imagbtn_status account active: "+ m_account.active);
									Log.d(THIS_FILE, " imagbtn_status  isActive: "+ isactive);
								}
								else
								{
									database.close();
									return;
								}

							}
						});

			}
			
			
			

							
			return rowView;
		}
			
			
    }

    /**
     * Sets the status row's title, icon and summary from the saved username and that user's active
     * flag in the database. Returns 0 in every case, including when the database cannot be opened,
     * in which case only the title may have changed.
     */
    public int updatelist(View premview)
    {
    	Log.e(THIS_FILE,"updatelist  ....: "+premview);
    	ImageView icon = (ImageView) premview.findViewById(R.id.icon);
		TextView title = (TextView) premview.findViewById(android.R.id.title);
	    TextView summary = (TextView) premview.findViewById(android.R.id.summary);
		
		Log.d(THIS_FILE,"getView passowrd :"+prefProviderWrapper.getPreferenceStringValue("username", "none"));
		
		String strpassword = prefProviderWrapper.getPreferenceStringValue("username", "none");
		// The title shows the saved username; when none is saved, the layout's existing title
		// stays.
		if(strpassword != "none")
		{
			title.setText(strpassword);
		}
		int DBCOUNT = 0;
		DBAdapter database = new DBAdapter(MainPrefs.this);

		try {
			database.open();
		} catch (SQLException e) {
			Log.e(THIS_FILE,"database SQLException  ....:" + e.getMessage());
		 	return 0;// error
		}
		
		SipProfile acc = new SipProfile();
		if(strpassword != "none")
		{
			List<SipProfile> listaccounts = database.getListAccounts();
			for (SipProfile acc_t : listaccounts) {
				if (acc_t.username.equals(strpassword)) {
					Log.d(THIS_FILE, "pres_share username :"+strpassword);
					Log.d(THIS_FILE, "db username :"+acc_t.username);
					acc = acc_t;
					DBCOUNT = 1;
					break;
				}
			}
		}
		database.close();
		// A missing account, or one whose active flag is false, shows the unregistered icon and
		// text. Otherwise the registered icon and text appear. Both reflect the stored flag, not
		// the live registration.
		if(DBCOUNT == 0 || acc.active == false)
		{
			icon.setImageResource(R.drawable.register_not);
			summary.setText(R.string.acct_unregistered);
		}
		else
		{
            if(acc.active)
            {
            	icon.setImageResource(R.drawable.icon50);
            	summary.setText(R.string.acct_registered);
            }
		}
		return 0;
    }
	
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {  
		  System.out.println("onKeyDown  mainprefs ---keyCode="+keyCode);
	        if (keyCode == KeyEvent.KEYCODE_BACK) {  
	        	// A second back press within two seconds closes the SIP stack
	        	if (System.currentTimeMillis() - frist_press > 2000) {

	        		// The back key is always consumed. Example: a first press, or one more than
	        		// 2000 ms after the last recorded one, shows the toast and records its time; a
	        		// press 1500 ms later sends the close broadcast; a press after 3000 ms shows
	        		// the toast again.
	        		frist_press = System.currentTimeMillis();
	        		
	        		Toast.makeText(this, R.string.press_back_key, 0).show();
	        	} else {

	        		Intent intent;
	        		intent = new Intent("com.TelviLia.phone.ACTION_CLOSE_SIP_STACK");
	                sendBroadcast(intent);
	        	}
	        	
	        	return true;  
	        }  

	        return super.onKeyDown(keyCode, event);
	  }     
	
	@Override
	public void onBackPressed() {
		// When hosted in SipHome, the back press is forwarded to SipHome, and the service Intent
		// SipHome holds is stopped and cleared. Otherwise this activity just finishes.
		if(contextToBindTo != null && contextToBindTo instanceof com.TelviLia.ui.SipHome){
            SipHome parentActivity = (SipHome) contextToBindTo;
            parentActivity.onBackPressed();
            
            if(SipHome.serviceIntent != null)
            	MainPrefs.this.stopService(SipHome.serviceIntent);
            
            SipHome.serviceIntent = null;
        }else{
        	this.finish();
        }

	}
	
	
    /**
     * Login-success dialog: the message is the success text followed by the saved username, and OK
     * opens Dialer and then dismisses.
     */
    public class CustomDialoglogin extends Dialog {

    	public Context m_context = null;
    	public CustomDialoglogin(Context context)
    	{
    		super(context);
    		m_context = context;
    	}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.logindialog);

			TextView username = (TextView) findViewById(R.id.text_login_show);
			username.setText(R.string.loginstringsucc);
			username.append(prefProviderWrapper.getPreferenceStringValue("username", "none"));
			Button okBtn = (Button) findViewById(R.id.button_login_ok); 
			okBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = (Intent) new Intent();
					intent.setClass(MainPrefs.this, Dialer.class);
					MainPrefs.this.startActivity(intent);
					dismiss();
				}

			});

		}
	}//end dialog
    
	/**
	 * Confirm-exit dialog whose message always comes from exit_string. The button with id ok
	 * carries the OK label and broadcasts a SIP stack close without dismissing. The button with id
	 * cancel carries the cancel label and only dismisses.
	 */
	public final void showCustomMessage(String tittxt,Context mcontext)
	{
		final Dialog lDialog = new Dialog(mcontext,android.R.style.Theme_Translucent_NoTitleBar);    

		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.r_okcanceldialogview);

		String title = mcontext.getResources().getString(R.string.Alert_string);
		String strbtnokstr = mcontext.getResources().getString(R.string.ok_btn);
		String strbtncancel = mcontext.getResources().getString(R.string.cancel_btn);
        String tittext = mcontext.getResources().getString(R.string.exit_string);
		
		TextView dialogtitle = (TextView)lDialog.findViewById(R.id.dialog_title);
		dialogtitle.setText(title);

		TextView dialogtext = (TextView)lDialog.findViewById(R.id.dialog_message);
		dialogtext.setText(tittext);

		Button btncancel = (Button)lDialog.findViewById(R.id.ok);
		btncancel.setText(strbtnokstr);
		Button btnok = (Button)lDialog.findViewById(R.id.cancel);
		btnok.setText(strbtncancel);
		btnok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lDialog.dismiss();										
			}
		});
		btncancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                Intent shutdownIntent;

                shutdownIntent = new Intent("com.TelviLia.phone.ACTION_CLOSE_SIP_STACK");
                sendBroadcast(shutdownIntent);
                Log.e(THIS_FILE,"setOnClickListener ACTION_CLOSE_SIP_STACK close ");
			}
		});
		lDialog.show();
	}
	
	/**
	 * Hashes the UTF-8 bytes of the input with MD5 and returns the 16-byte digest as 32 hex
	 * characters. Null input returns null, and so does a platform without MD5, after the stack
	 * trace is printed.
	 */
	@SuppressLint("NewApi")
	public final String gethashstring(String stringsrc)// get hash string
	{
		String result = null;
        if (stringsrc == null) {
            return null;
        }
        try {
           MessageDigest md = MessageDigest.getInstance("MD5");
          md.reset();
         md.update(stringsrc.getBytes(Charset.forName("UTF8")));
         final byte[] resultByte = md.digest();
         result = new String(Hex.encodeHex(resultByte));
       } catch (NoSuchAlgorithmException e) {
          e.printStackTrace();
        }
       return result;
	}
	
	
	/**
	 * Welcome dialog that shows the PIN between two text resources, sized to 95% of the display
	 * width. Its checkbox saves the hidepin choice.
	 */
	public class hihiwelcomDialog extends Dialog implements android.view.View.OnClickListener// welcom dialog
	{

		public Context m_context = null;
		public String Pin = "";
		public hihiwelcomDialog(Context context,String curpin)
		{
			super(context);
			m_context = context;
			Pin = curpin;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.showwelcomhihi);

			 WindowManager.LayoutParams dialogparas = this.getWindow().getAttributes(); 
			 
			 Button okBtn = (Button) findViewById(R.id.wel_hihi_ok); 
			 okBtn.setOnClickListener(this);
			 TextView histextwel = (TextView)findViewById(R.id.welcom_msg_show);
             histextwel.setText(m_context.getResources().getString(R.string.hihi_welcomtext1)+ Pin + m_context.getResources().getString(R.string.hihi_welcomtext2));
			 
             CheckBox showagin_Check = (CheckBox) findViewById(R.id.isshowagain);
             
             
             Log.d(THIS_FILE, " getHeight:--"+ MainPrefs.this.getWindowManager().getDefaultDisplay().getHeight());
			 Log.d(THIS_FILE, " getWidth:--"+ MainPrefs.this.getWindowManager().getDefaultDisplay().getWidth());
             
             // Example: a display 1080 pixels wide gives a dialog width of 1026, because the
             // product is truncated to int; the height wraps the content.
             dialogparas.width = (int) (MainPrefs.this.getWindowManager().getDefaultDisplay().getWidth()*0.95);
             dialogparas.height = WindowManager.LayoutParams.WRAP_CONTENT;
             
             
             Log.d(THIS_FILE, " height:--"+ dialogparas.height + " width:"+dialogparas.width);
             
             getWindow().setAttributes(dialogparas);

			 // Checking the box stores "1" under hidepin and unchecking stores "0". Each change is
			 // written at once, not when the dialog closes.
			 showagin_Check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				 @Override
				 public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
				 
					 if(isChecked==true)
					 {
						 prefProviderWrapper.setPreferenceStringValue("hidepin", "1"); 
						
					 }
					 else
					 {
						 prefProviderWrapper.setPreferenceStringValue("hidepin", "0");
						 
					 }
				 }
				 });
		}


		@Override
		public void onClick(View v) {
			// Both the OK button and any other clicked view dismiss the dialog; no other action is
			// taken.
			switch(v.getId()){
			case R.id.wel_hihi_ok:{
					dismiss();
				break;
				}
			default:
				dismiss();
				break;
			}
			
		}
		
	}
}
