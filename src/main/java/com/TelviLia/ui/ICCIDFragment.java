/*
 * Registration screen for this app's SIM or eSIM account. It first works out the user's country
 * from a saved preference, a bundled MCC table, the active SIM subscriptions and the device
 * locale. It then reads that country's row from the local database to set the shown country name
 * and the currency, and prefills the form from saved preferences. A confirmation dialog sends an
 * ICCID request (id 10001) or, in eSIM mode, an email/password request (id 10006) through a
 * Messenger-bound service. httpClientHandler_home takes the reply, saves account, token and form
 * values in preferences, and finishes the activity with a result. onCreate must set g_contury and
 * showcountryname before onViewCreated shows them, and requests go out only between onStart (bind)
 * and onStop (unbind).
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.LocaleList;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.TelviLia.R;
import com.TelviLia.db.DBAdapter;
import com.TelviLia.utils.Concast;
import com.TelviLia.utils.CustomProgress;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.LoginErrorshowDialog;
import com.TelviLia.utils.MD51;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.httpgetdataserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class implements ViewPager.OnPageChangeListener, but its three page callbacks are empty, so
 * paging events have no effect here.
 */
@SuppressWarnings("unused")
public class ICCIDFragment extends Fragment implements ViewPager.OnPageChangeListener
{
	/**
	 * These view fields stay null until onViewCreated looks them up; onActivityResult checks
	 * country_txt for null for this reason.
	 */
	public TextView country_txt;
	public TextView phonenumber_txt;
	public TextView activecode_txt;
	public TextView email_txt;
	public EditText password_txt;
	public ImageView  show_hidden;
	/**
	 * Set in onCreate from the resolved calling code: 852 gives HKD, 65 gives SGD and anything
	 * else gives USD. The request button then switches 86 and 853 to HKD.
	 */
	public String currency = "";
	public String language_g_s = "";
	public String currencysymbol = "";
	public String  devicesid = "";
	public String showcountryname = "";
	public String esim ="";
	/**
	 * The "852" start value is replaced in Get2SIMMCC/GetSIMMCC by the countrycode_roam preference
	 * (even when that is empty), then by the database row in onCreate, and by the country picker
	 * result in onActivityResult.
	 */
	public  String g_contury = "852";
	/**
	 * Read from the launching intent's "iccid" extra in onViewCreated. It is sent with the 10001
	 * request and saved on success.
	 */
	public String g_iccid = "";
	/**
	 * Both maps are refilled by Get_MCC_From_Json from the same JSON rows: Mccmap is keyed by
	 * "mcc" and country_codesmap by "country_code". When keys repeat, the last row read wins.
	 */
	public HashMap<String, Object> Mccmap = new HashMap<String,Object>(); 
	public HashMap<String, Object> country_codesmap = new HashMap<String,Object>(); 
    /**
     * Tracks the password eye toggle: false means the password is masked (the first tap reveals
     * it), true means it is shown in plain text.
     */
    public boolean isChanged = false;
    public static final String THIS_FILE = "ICCIDFragment";
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    /**
     * MSG_SET_INT_VALUE carries outgoing requests (arg1 = request id, obj = argument array).
     * Replies are handled only when they arrive as MSG_SET_STRING_VALUE.
     */
    public static final int MSG_SET_INT_VALUE = 3;
    public static final int MSG_SET_STRING_VALUE = 4;
    public static final int GET_HTTP_DATA_STATE = 0;
    /**
     * Holds the return value of bindService. doUnbindhttpgetService and sendMessageToService check
     * it before touching the service.
     */
    public boolean mhttpgetIsBound = false;
    public ProgressDialog uploadphonebookDialog = null;
	public PreferencesProviderWrapper cfprefProviderWrapper;
	public static final int REQUEST_GET_COUNTRYCODE = 999;
	/**
	 * Passed as replyTo on every message so the service can post replies back to
	 * httpClientHandler_home.
	 */
	public final Messenger httphomeMessenger = new Messenger(new httpClientHandler_home());   
    public Messenger mService_home_http = null;
    /**
     * When the service connects, the fragment registers itself with its ModuleName; when the
     * service disconnects, the reference is cleared so sendMessageToService drops later requests.
     */
    public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {

			Log.d(THIS_FILE,">>>>>>>>>>>>>>>mConnection_callingcard_http try");
			mService_home_http = new Messenger(service);
			Log.d(THIS_FILE,">>>>>>>>>>>>>>>onServiceConnected done");
			try {
				// MSG_REGISTER_CLIENT with a ModuleName bundle lets the service know where to
				// deliver replies. If send throws RemoteException, the error is swallowed and the
				// fragment stays unregistered.
				Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
				msg.replyTo = httphomeMessenger;
				Bundle data = new Bundle();
				data.putString("ModuleName", THIS_FILE);
				msg.setData(data);
				mService_home_http.send(msg);
			} catch (RemoteException e) {
			}

		}

		public void onServiceDisconnected(ComponentName className) {
			mService_home_http = null;

		}
	};
	public ICCIDFragment() {

	}
	/**
	 * Reads an asset as text line by line and joins the lines with no separators, closing the
	 * reader in all cases. On IOException it returns whatever was read so far, which is "" when
	 * the asset cannot be opened.
	 */
	public static String getJson(String fileName, Context context) { 
	    //将json数据变成字符串 
	    StringBuilder stringBuilder = new StringBuilder(); 
	    try { 
	    	AssetManager assetManager = context.getAssets();
	        //获取assets资源管理器 
	        BufferedReader bf = new BufferedReader(new InputStreamReader( 
	                assetManager.open(fileName))); 
	        //通过管道管流读取json文件 
	        String line; 
	        try {
	        while ((line = bf.readLine()) != null) { 
	            stringBuilder.append(line); 
	        } 
	        } finally {
	            bf.close();
	        }
	        } catch (IOException e) { 
	        e.printStackTrace(); 
	        } 
	    return stringBuilder.toString(); 
	}
	/**
	 * Returns an upper-case ISO country string. It tries, in order: the countrycode_roam
	 * preference looked up in country_codesmap; the MCC of the network operator or active
	 * subscription looked up in Mccmap; and finally the locale country. The maps are reloaded on
	 * every call, and cfprefProviderWrapper must already exist.
	 */
	public String Get2SIMMCC(Context context) {
		Get_MCC_From_Json(context);
		String countrycode = "";
		String mcc = "";
		JSONObject object;
		countrycode = cfprefProviderWrapper.getPreferenceStringValue("countrycode_roam", "");
		Log.i(THIS_FILE,"*******Get2SIMMCC********countrycode 1:"+countrycode+" g_iccid:"+g_iccid);
		// Side effect: g_contury now holds the preference value, and it stays "" if nothing was
		// saved.
		g_contury = countrycode;
		object = (JSONObject) country_codesmap.get(countrycode);
		Log.d(THIS_FILE, "Get2SIMMCC   object:" + object);
		// For example, if the saved code is "65" and its table row has iso "sg", the method
		// returns "SG" here without reading the telephony services.
		if (object != null && object.isNull("iso") == false)
		{
			try {
				mcc = object.getString("iso");
				if (mcc != null && mcc.length() > 0) {
					return mcc.toUpperCase();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mcc = null;
			}			
		}
		
		TelephonyManager telephonyManager =( TelephonyManager )context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			String networkOperator = telephonyManager.getNetworkOperator();
			
			// The operator string starts with the 3-digit MCC; for example, "45400" gives "454".
			// Strings shorter than 5 characters are ignored and mcc stays "".
			if (networkOperator != null && networkOperator.length() >= 5) {
				
				mcc = networkOperator.substring(0, 3);
				Log.d(THIS_FILE,"Get2SIMMCC  for api level <22 telephonyManager  mcc:"+mcc);
				
			}
				
		}
		 // On API 22 and later, a qualifying active subscription replaces the operator MCC. If
		 // none qualifies, the operator value is kept.
		 if (Build.VERSION.SDK_INT >= 22) {
				SubscriptionManager  sm =  SubscriptionManager.from(context);
				List<SubscriptionInfo> simlist = sm.getActiveSubscriptionInfoList();
				if (simlist != null && simlist.size() >= 1) {
					Log.d(THIS_FILE,"Get2SIMMCC getActiveSubscriptionInfoList size:"+simlist.size());
					
					// slot 0 wins; an active slot 1 is used only when slot 0 has no usable MCC
					for (int i = 0; i < simlist.size(); i++) {
						SubscriptionInfo subinfo = simlist.get(i);
						int simslotId = subinfo.getSimSlotIndex();
						String subinfostr = subinfo.toString();
						Log.d(THIS_FILE,"Get2SIMMCC getActiveSubscriptionInfoList 1"+" mcc:"+mcc+" simSlotIndex:"+simslotId);
						// A subscription counts only if getMcc() is between 100 and 1000 and its
						// toString() text contains "mSubStatus=1"; other entries leave mcc
						// unchanged.
						if  (subinfo.getMcc() >=100 && subinfo.getMcc() <=1000 && subinfostr.indexOf("mSubStatus=1") >= 0  && simslotId==0) {
							mcc = ""+subinfo.getMcc();
							Log.d(THIS_FILE,"Get2SIMMCC getActiveSubscriptionInfoList- simSlotIndex=0"+"-------------  mcc:"+mcc);				
							break;
						}else if  (subinfo.getMcc() >=100 && subinfo.getMcc() <=1000 && subinfostr.indexOf("mSubStatus=1") >= 0  && simslotId==1) {
							mcc = ""+subinfo.getMcc();
							Log.d(THIS_FILE,"Get2SIMMCC getActiveSubscriptionInfoList- simSlotIndex simSlotIndex=1"+"-------------  mcc:"+mcc);				
						}					
						
					}
				}
				Log.d(THIS_FILE,"Get2SIMMCC  for api level >=22 telephonyManager  mcc:"+mcc);
		}
		Log.d(THIS_FILE,"Get2SIMMCC SubscriptionManager  mcc:"+mcc);
		// Turns the numeric MCC into the row's iso value. If no row matches, the numeric string
		// (for example "454") is carried on unchanged to the return.
		object = (JSONObject) Mccmap.get(mcc);
		Log.d(THIS_FILE, "Get2SIMMCC   object:" + object);
		if (object != null && object.isNull("iso") == false)
		{
			try {
				mcc = object.getString("iso");
				
			} catch (JSONException e) {
				e.printStackTrace();
				mcc = null;
			}
		}
		// Reached only when no MCC was found. It falls back to the default locale country, and if
		// that is empty, to the first LocaleList entry on API 24 and later.
		if (mcc ==null || mcc.length() ==0) {
			Log.d(THIS_FILE,"Get2SIMMCC  getDefault().getCountry :"+Locale.getDefault().getCountry() );
			mcc = Locale.getDefault().getCountry();
			if  (mcc == null || mcc.length() == 0 ) {
				Locale deflo ;
				if (Build.VERSION.SDK_INT >= 24) {
					 deflo = LocaleList.getDefault().get(0);
				}else {
					deflo = Locale.getDefault();
				}
				Log.d(THIS_FILE,"Get2SIMMCC   getDisplayName:"+deflo.getDisplayName(Locale.getDefault()));
				Log.d(THIS_FILE,"Get2SIMMCC  getDefault:"+Locale.getDefault());
				String Uplocanalcode = deflo.getCountry();		
				mcc = Uplocanalcode.toUpperCase();
			}
		}
		String UpperCountry = mcc.toUpperCase();
		Log.d(THIS_FILE,"Get2SIMMCC ---  getCountry2 :"+UpperCountry);
		return  UpperCountry;
	} 
	/**
	 * Rebuilds both lookup maps from assets/mcc-mnc-table.json, indexing each array element under
	 * its country_code and under its mcc. If the asset is missing, the JSONArray parse of ""
	 * throws and the maps stay empty. A row without either key stops the loop, leaving the maps
	 * only partly filled.
	 */
	public void Get_MCC_From_Json(Context context) {
		Mccmap.clear();
		country_codesmap.clear();
		String json; 
		try {
			json = getJson("mcc-mnc-table.json",context);
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) { 
				country_codesmap.put(jsonArray.getJSONObject(i).getString("country_code"),  jsonArray.getJSONObject(i));
				Mccmap.put(jsonArray.getJSONObject(i).getString("mcc"),  jsonArray.getJSONObject(i));
			}
			Log.d(THIS_FILE,"Get_MCC_From_Json mcc-mnc-table.json end");
			Log.d(THIS_FILE,"Get_MCC_From_Json mcc-mnc-table.json Mccmap:"+Mccmap);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns "HK", "SG" or "US". It starts from MCC "454" and replaces it with the operator MCC,
	 * then with the first qualifying subscription. 454 maps to HK, 525 to SG and anything else to
	 * US. A non-empty countrycode_roam preference then overrides this: "852" gives HK, "65" gives
	 * SG and any other code gives US. For example, MCC 525 with an empty preference returns "SG",
	 * while the same MCC with preference "44" returns "US".
	 */
	public String GetSIMMCC(Context context) {
		String mcc = "454";
		
		TelephonyManager telephonyManager =( TelephonyManager )context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			String networkOperator = telephonyManager.getNetworkOperator();
			
			if (networkOperator != null && networkOperator.length() >= 5) {
				
				mcc = networkOperator.substring(0, 3);
				Log.d(THIS_FILE,"GetSIMMCC telephonyManager  mcc:"+mcc);
				
			}
				
		}
		
	     if (Build.VERSION.SDK_INT >= 22) {
			SubscriptionManager  sm =  SubscriptionManager.from(context);
			List<SubscriptionInfo> simlist = sm.getActiveSubscriptionInfoList();
			if (simlist != null && simlist.size() >= 1) {
				
				for (int i = 0; i < simlist.size(); i++) {
					SubscriptionInfo subinfo = simlist.get(i);
					
					String subinfostr = subinfo.toString();
					// Unlike Get2SIMMCC, this ignores the slot index and stops at the first
					// subscription that passes the MCC range and mSubStatus text check.
					if  (subinfo.getMcc() >=100 && subinfo.getMcc() <=1000 && subinfostr.indexOf("mSubStatus=1") >= 0) {
						mcc = ""+subinfo.getMcc();
						Log.d(THIS_FILE,"GetSIMMCC SubscriptionManager  mcc:"+mcc);
						
						break;
					}
					
					
				}
			}
		}
		Log.d(THIS_FILE,"GetSIMMCC SubscriptionManager  mcc:"+mcc);
		// Guards against an MCC too short to compare, resetting it to the "454" default.
		if (mcc == null || mcc.length() < 3) mcc = "454";
		String retMCC = "US";
		if (mcc.equalsIgnoreCase("454"))
			retMCC = "HK";
		else if (mcc.equalsIgnoreCase("525"))	{
			retMCC = "SG";				
		}
		String countrycode = "";
		countrycode = cfprefProviderWrapper.getPreferenceStringValue("countrycode_roam", "");
		Log.i(THIS_FILE,"***************countrycode 1:"+countrycode+" g_iccid:"+g_iccid);
		// Overwrites g_contury with the preference, the same side effect as in Get2SIMMCC.
		g_contury = countrycode;
		if  (g_contury != null && g_contury.equals("852")) {
			retMCC ="HK";
		}else if  (g_contury != null && g_contury.equals("65")) {
			retMCC ="SG";
		} else {
			if  (g_contury != null && g_contury.length() > 0 && 
					g_contury.equals("852") == false && g_contury.equals("65") == false) {
				retMCC ="US";
			}
		}
		Log.d(THIS_FILE,"GetSIMMCC result  mcc:"+retMCC);
		return retMCC;
	}
	
	/**
	 * Resolves the starting country before any view exists. Get2SIMMCC's ISO string picks a
	 * database row through GetCountryCode_By_prefix. Column 2 becomes g_contury and sets the
	 * currency; column 1, 4 or 5 supplies the display name. Any SQLException is logged, and the
	 * cursor and adapter are closed on both paths.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Cursor c = null;
	   	super.onCreate(savedInstanceState);
	   	getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	   	
	   	// Must be created before Get2SIMMCC runs, because that method reads the countrycode_roam
	   	// preference through it.
	   	cfprefProviderWrapper = new PreferencesProviderWrapper(getActivity());
	    DBAdapter tempDBAdapter = new DBAdapter(getActivity());
	    try {
			tempDBAdapter.open();
			String SimCountryIso = Get2SIMMCC(getActivity());
			c = tempDBAdapter.GetCountryCode_By_prefix(SimCountryIso.toString());
			Log.d(THIS_FILE,"GetCountryCode_By_prefix  c:"+c+" SimCountryIso:"+SimCountryIso);
			// If no row matches, g_contury keeps the preference value set in Get2SIMMCC and
			// showcountryname stays "", so the country field later shows only "+".
			if (c != null)
			{
				if (c.getCount() > 0)
				{
					c.moveToFirst();
					String countryname = c.getString(1);
					String countrycodetemp = c.getString(2);
					String countrycodecountryname_tw = c.getString(4);
					String countrycodecountryname_cn = c.getString(5);
					g_contury = countrycodetemp;
					if (countryname != null) {
						// Removes "---" and apostrophes from the stored name before it is
						// displayed.
						countryname = countryname.replaceAll("---", "");
						countryname = countryname.replaceAll("\\'", "");
					}
					Log.d(THIS_FILE,"GetCountryCode_By_prefix  countrycode:"+countrycodetemp+" countryname:"+countryname+" countrynamezh:"+countrycodecountryname_tw+" countrynamezhs:"+countrycodecountryname_cn);
					if (g_contury.equals("852")) {
						currencysymbol = "HK$";
						currency = "HKD";
					}else if  (g_contury.equals("65")) {
						currencysymbol = "S$";
						currency = "SGD";	
					} else {
						currencysymbol = "US$";
						currency = "USD";
					}
					language_g_s = Concast.GetLanAndCurrency();
					Log.d(THIS_FILE,"GetCountryCode_By_prefix  language_g_s:"+language_g_s);
					// The name column follows language_g_s: "zh-Hant" takes column 5, "zh-Hans"
					// takes column 4, and any other value takes column 1. For example, code "852"
					// with "zh-Hant" shows "852 " plus column 5.
					if(language_g_s.equalsIgnoreCase("zh-Hant")){
						showcountryname = countrycodetemp + " " + countrycodecountryname_cn;
					}else if (language_g_s.equalsIgnoreCase("zh-Hans")) {
						showcountryname = countrycodetemp + " " + countrycodecountryname_tw;
					}else{
						
						showcountryname = countrycodetemp + " " + countryname;
					}
					

				}
				c.close();
			}			
			tempDBAdapter.close();
		} catch (SQLException sqle) {
			Log.d(THIS_FILE,"onCreate country lookup failed:"+sqle);
			if (c != null) {
				c.close();
			}
			tempDBAdapter.close();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	/**
	 * Handles only the country picker (request 999) returning result code 100. It takes the
	 * "countrycode" and "countryname" extras, cleans the name the same way onCreate does, and
	 * updates g_contury and the shown text. A result that arrives before the view exists is
	 * ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_GET_COUNTRYCODE && resultCode == 100)
		{
			String countrycode = data.getStringExtra("countrycode");
			String countryname = data.getStringExtra("countryname");
			Log.d(THIS_FILE,"onActivityResult requestCode:"+requestCode+" countrycode1:"+countrycode+" countryname:"+countryname);
			if (countryname != null) {
				countryname = countryname.replaceAll("---", "");
				countryname = countryname.replaceAll("'", "");
			}
			if (country_txt != null)
			{
				g_contury = countrycode;
				country_txt.setText(countrycode + " " + countryname);
				Log.d(THIS_FILE,"onActivityResult requestCode:"+requestCode+" g_contury:"+g_contury+" countryname:"+countryname);
				showcountryname = countrycode + " " + countryname;
			}			
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
	}
	@Override
	public void onDetach() {
		super.onDetach();
		
		
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Binding here and unbinding in onStop limits requests to the started state;
	 * sendMessageToService drops anything sent outside that window.
	 */
	@Override
	public void onStart() {
		super.onStart();
		doBindhttpgetService();
		
	}
	@Override
	public void onStop() {
		super.onStop();
		doUnbindhttpgetService();
	}
	/**
	 * Wires the form. Views are found through the activity rather than the passed view, so they
	 * must be in the activity's hierarchy by now. The form is prefilled from the *_roam
	 * preferences and the country resolved in onCreate, and it switches layout when the intent's
	 * "esim" extra is "1".
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{	
		super.onViewCreated(view, savedInstanceState);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// May be null if the launching intent has no "iccid" extra.
		g_iccid = getActivity().getIntent().getStringExtra("iccid");
		Button regbutton = (Button) getActivity().findViewById(R.id.request_btn);
		// The request button stores an MD5 of ANDROID_ID as devicesid, checks that a country is
		// set, adjusts the currency, and opens the confirmation dialog. The actual request is sent
		// from that dialog's OK button, which reads devicesid as set here.
		regbutton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				String device_id = Settings.Secure.getString(getActivity().getContentResolver(), 
						Settings.Secure.ANDROID_ID); 
				devicesid = MD51.getMD5(device_id);
				Log.d(THIS_FILE,"onViewCreated devicesid:"+devicesid+" g_contury:"+g_contury);
				cfprefProviderWrapper.setPreferenceStringValue("devicesid", devicesid);	
				// first_press is shared with the request methods. A tap within 1000 ms of the last
				// sent request, or of the last "no country" dialog, is ignored.
				if (System.currentTimeMillis() - first_press < 1000) {
					return;
				}
				if (g_contury == null || g_contury.length() ==0) {					
					first_press = System.currentTimeMillis();
					String str = getActivity().getResources().getString(R.string.nocountry);
					Dialog tddialog = new LoginErrorshowDialog(getActivity(), str,22);
					Window dialogWindow = tddialog.getWindow();
					tddialog.setCanceledOnTouchOutside(false); 
					dialogWindow.setWindowAnimations(R.style.updowntylelogin);
					tddialog.show();
					return;
				}	
				// Calling codes 86 and 853 reuse the HK$/HKD currency instead of the value chosen
				// in onCreate.
				if (g_contury.equals("86") || g_contury.equals("853")) {
					currencysymbol = "HK$";
					currency = "HKD";	
				}
				// leading zeros are stripped except for Italy (39), where they are part of the number
				String phonenumber = phonenumber_txt.getText().toString();
				if (g_contury.equalsIgnoreCase("39") == false) {
					phonenumber = phonenumber_txt.getText().toString().replaceAll("^(0+)", "");
				}
				phonenumber = phonenumber.replaceAll(" ", "");
				
				if (g_contury.equalsIgnoreCase("39") == false) {
					phonenumber = phonenumber_txt.getText().toString().replaceAll("^(0+)", "");
				}
				// The confirmation shows "(code) number", for example "(852) 91234567"; nothing is
				// sent until OK is pressed.
				String caption= getActivity().getResources().getString(R.string.registersendnumber);
				Dialog dialog = new promptssendnumber(getActivity(), caption,"("+g_contury+") "+phonenumber);
				Window dialogWindow = dialog.getWindow();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
		phonenumber_txt = (TextView) getActivity().findViewById(R.id.phonenumber_txt);
		activecode_txt = (TextView) getActivity().findViewById(R.id.activecode_txt);
		email_txt = (TextView) getActivity().findViewById(R.id.email_txt);
		show_hidden = (ImageView) getActivity().findViewById(R.id.showpasswdeye);
		// Each tap flips between the masked and plain transformation, swaps the icon, and moves
		// the cursor to the end of the trimmed text, so trailing spaces end up after the cursor.
		show_hidden.setOnClickListener(new View.OnClickListener(){
	            
	            @Override
	            public void onClick(View paramView) {
	                if (paramView==show_hidden) {
	                    if (isChanged) {
	                    	show_hidden.setImageDrawable(getResources().getDrawable(R.drawable.invisible_highlight_icon));
	                        
	                       password_txt.setTransformationMethod(PasswordTransformationMethod.getInstance());
	                    } else {
	                    	show_hidden.setImageDrawable(getResources().getDrawable(R.drawable.invisible_default_icon));
	                    	password_txt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	                    }
	                    
	                	password_txt.setSelection(password_txt.getText().toString().trim().length());
	                    isChanged = !isChanged;
	                }
	            }
	        });
		// The eye icon stays hidden until the password field has at least one character; the
		// watcher below shows or hides it on every edit.
		show_hidden.setVisibility(View.GONE);
		password_txt = (EditText) getActivity().findViewById(R.id.password_txt);
		password_txt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable s) {
				if (s.length() > 0)
					show_hidden.setVisibility(View.VISIBLE);
				else
				    show_hidden.setVisibility(View.GONE);


			}
		});
		LinearLayout password_ly = (LinearLayout) getActivity().findViewById(R.id.password_ly);
		LinearLayout activecode_ly = (LinearLayout) getActivity().findViewById(R.id.activecode_ly);
		country_txt = (TextView) getActivity().findViewById(R.id.country_txt);
		Button goback = (Button) getActivity().findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		// Opens the country picker; its answer comes back through onActivityResult under
		// REQUEST_GET_COUNTRYCODE.
		country_txt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), CountryCode_name.class);
				startActivityForResult(intent, REQUEST_GET_COUNTRYCODE);
			}
		});
		String countrycode ="";
		countrycode = cfprefProviderWrapper.getPreferenceStringValue("countrycode_roam", "");
		String activecode_roam ="";
		activecode_roam = cfprefProviderWrapper.getPreferenceStringValue("activecode_roam", "");
		String email_roam ="";
		email_roam = cfprefProviderWrapper.getPreferenceStringValue("email_roam", "");
		String contact_roam  ="";
		contact_roam  = cfprefProviderWrapper.getPreferenceStringValue("contact_roam", "");
		activecode_txt.setText(activecode_roam);
		email_txt.setText(email_roam);	
		phonenumber_txt.setText(contact_roam);	
		// showcountryname holds "code name" without a sign, so "+" is added only for display.
		country_txt.setText("+"+showcountryname);
		esim = getActivity().getIntent().getStringExtra("esim");
		// In eSIM mode the password row replaces the activation code row, and the email field is
		// filled from the "airsimeaccount" intent extra instead of the saved email.
		if (esim != null && esim.equalsIgnoreCase("1")) {
			
			TextView enter_iccid_text = (TextView) getActivity().findViewById(R.id.enter_iccid_text);
			enter_iccid_text.setText(R.string.enter_iccid3);
			password_ly.setVisibility(View.VISIBLE);
			activecode_ly.setVisibility(View.GONE);
			String airsimaccount = getActivity().getIntent().getStringExtra("airsimeaccount");
			email_txt.setText(airsimaccount);
		} else {
			password_ly.setVisibility(View.GONE);
			activecode_ly.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.iccidfragment, container, false);
	}
	

	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	public void onPageSelected(int arg0) {

	}

	public void onPageScrollStateChanged(int arg0) {

	}

	
	/**
	 * Binds with the application context, and doUnbindhttpgetService unbinds with the same
	 * context; the two must match or unbindService fails.
	 */
	public void doBindhttpgetService() {
		Log.d(THIS_FILE,"doBindhttpgetService httpgetdataserver.class");
		mhttpgetIsBound = getActivity().getApplicationContext().bindService(
				new Intent(getActivity(), httpgetdataserver.class),
				mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
		Log.d(THIS_FILE,"doBindhttpgetService mhttpgetIsBound=" + mhttpgetIsBound);	
	}

	/**
	 * If the connection is live, it first sends MSG_UNREGISTER_CLIENT so the service stops
	 * replying to this handler, then unbinds and clears the flag. It does nothing when the earlier
	 * bind failed.
	 */
	public void doUnbindhttpgetService() {
		Log.d(THIS_FILE,"doUnbindhttpgetService httpgetdataserver.class");
		if (mhttpgetIsBound) {
			if (mService_home_http != null) {
				try {
					Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
					msg.replyTo = httphomeMessenger;
					mService_home_http.send(msg);
				} catch (RemoteException e) {
				}
			}
			if (mConnection_callingcard_http != null && mhttpgetIsBound)
				getActivity().getApplicationContext().unbindService(mConnection_callingcard_http);
			mhttpgetIsBound = false;
		}
	}
	/**
	 * Sends a request as MSG_SET_INT_VALUE with arg1 set to the request id and obj set to the
	 * argument array. It returns silently if the bind failed or onServiceConnected has not run
	 * yet.
	 */
	public final void sendMessageToService(int requestid, String[] values) 
	{
		if (!mhttpgetIsBound)
			return;
		if (mService_home_http == null)
			return;
		try {
			Log.d(THIS_FILE,"sendMessageToService httpgetdataserver.class");
			Message msg = Message.obtain(null, MSG_SET_INT_VALUE, requestid, 0, values);
			msg.replyTo = httphomeMessenger;
			mService_home_http.send(msg);
		} catch (RemoteException e) {
		}
	}
	
	/**
	 * Confirmation dialog for the request button. The second constructor argument is shown in
	 * error_msg_show and the third in error_msg_show1. The width is 95% of the display width (for
	 * example 1080 px gives 1026), and the height wraps the content.
	 */
	public class promptssendnumber extends Dialog
    implements
    android.view.View.OnClickListener
	{
		
		public Context context = null;
		public String errMsg = "";
		public String title = "";
		public promptssendnumber(Context ctx, String errmsg,String tile_t)
		{
			super(ctx);
			context = ctx;
			errMsg = errmsg;
			title = tile_t;
		}

		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(1);
			setContentView(R.layout.promptssendnumber);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			Button ok = (Button)findViewById(R.id.login_hihi_ok);
			Button cancel_btn = (Button)findViewById(R.id.login_cancel);
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			cancel_btn.setOnClickListener(this);
			 ok.setOnClickListener(this);
			 TextView errmsg = (TextView)findViewById(R.id.error_msg_show);
			 TextView titleshow = (TextView)findViewById(R.id.error_msg_show1);
			 titleshow.setText(title);
			 errmsg.setText(errMsg);
			 Log.d(THIS_FILE, " getHeight:--"+((Activity) context).getWindowManager().getDefaultDisplay().getHeight());
			 Log.d(THIS_FILE, " getWidth:--"+((Activity) context).getWindowManager().getDefaultDisplay().getWidth());
			 params.width = (int)(((Activity) context).getWindowManager().getDefaultDisplay().getWidth()*0.95);
			 params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			 Log.d(THIS_FILE, " height:--"+params.height+" width:"+params.width);
			 getWindow().setAttributes(params);
		}

		/**
		 * OK sends the request that matches the mode. In eSIM mode that is airsime_register_req
		 * with password, email, language and devicesid; otherwise it is Iccid_register_req, where
		 * leading zeros are stripped from the phone number unless the code is 39. OK, cancel and
		 * any other id all dismiss the dialog.
		 */
		public void onClick(View v)
		{
			switch (v.getId()){		
			  case R.id.login_hihi_ok:{
				
				if (esim != null && esim.equalsIgnoreCase("1")) {
					airsime_register_req(password_txt.getText().toString().replaceAll(" ", ""), email_txt.getText().toString().replaceAll(" ", ""), language_g_s,devicesid);
					 dismiss();
					 break;
				}
			    // registrationId comes from preferences and is passed as the tenth request
			    // argument.
			    String registrationId = cfprefProviderWrapper.getPreferenceStringValue("registrationId", "");
				if  (g_contury.equalsIgnoreCase("39") ) {
				Iccid_register_req(g_iccid.replaceAll(" ", ""),activecode_txt.getText().toString().replaceAll(" ", ""), phonenumber_txt.getText().toString().replaceAll(" ", ""), 
						email_txt.getText().toString().replaceAll(" ", ""), g_contury,currency,language_g_s,devicesid,registrationId);
				}else {
					Iccid_register_req(g_iccid.replaceAll(" ", ""),activecode_txt.getText().toString().replaceAll(" ", ""), phonenumber_txt.getText().toString().replaceAll("^(0+)", "").replaceAll(" ", ""), 
							email_txt.getText().toString().replaceAll(" ", ""), g_contury,currency,language_g_s,devicesid,registrationId);
				}
			
				 dismiss();
			  }
			  break;
			  case R.id.login_cancel:
				  dismiss();
			   break;
			   default:
				  dismiss();
				 break; 
			}
		}
	}	
	
	/**
	 * Same layout and sizing as promptssendnumber. Its OK opens a promptssendnumber with the
	 * "(code) number" caption and then dismisses itself, so the request is still sent only from
	 * the second dialog.
	 */
	public class promptsverrfynumber extends Dialog
    implements
    android.view.View.OnClickListener
	{
		
		public Context context = null;
		public String errMsg = "";
		public String title = "";
		public promptsverrfynumber(Context ctx, String errmsg,String tile_t)
		{
			super(ctx);
			context = ctx;
			errMsg = errmsg;
			title = tile_t;
		}

		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(1);
			setContentView(R.layout.promptsverrfynumber);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			Button ok = (Button)findViewById(R.id.login_hihi_ok);
			Button cancel_btn = (Button)findViewById(R.id.login_cancel);
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			cancel_btn.setOnClickListener(this);
			 ok.setOnClickListener(this);
			 TextView errmsg = (TextView)findViewById(R.id.error_msg_show);
			 TextView titleshow = (TextView)findViewById(R.id.error_msg_show1);
			 titleshow.setText(title);
			 errmsg.setText(errMsg);
			 Log.d(THIS_FILE, " getHeight:--"+((Activity) context).getWindowManager().getDefaultDisplay().getHeight());
			 Log.d(THIS_FILE, " getWidth:--"+((Activity) context).getWindowManager().getDefaultDisplay().getWidth());
			 params.width = (int)(((Activity) context).getWindowManager().getDefaultDisplay().getWidth()*0.95);
			 params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			 Log.d(THIS_FILE, " height:--"+params.height+" width:"+params.width);
			 getWindow().setAttributes(params);
		}

		public void onClick(View v)
		{
			String phonenumber;
			switch (v.getId()){		
			  case R.id.login_hihi_ok:{			
				phonenumber = phonenumber_txt.getText().toString();
				if (g_contury.equalsIgnoreCase("39") == false) {
					phonenumber = phonenumber_txt.getText().toString().replaceAll("^(0+)", "");
				}
				String caption= getActivity().getResources().getString(R.string.registersendnumber);
				Dialog dialog = new promptssendnumber(getActivity(), caption,"("+g_contury+") "+phonenumber);
				Window dialogWindow = dialog.getWindow();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				 
				 dismiss();
			  }
			  break;
			  case R.id.login_cancel:
				  dismiss();
			   break;
			   default:
				  dismiss();
				 break; 
			}
		}
	}
	 /**
	  * Handles service replies only while the fragment is attached. MSG_SET_STRING_VALUE first
	  * closes the progress spinner, then parses "str1" for request id 10006 or 10001; the two
	  * branches handle a reply in the same way. Other message codes go to the base Handler.
	  */
	 public class httpClientHandler_home extends Handler {
			@Override
			public void handleMessage(Message msg) {
				JSONObject response;	
				String displaytext = "";
				JSONObject objstr;
				int res = 0; 
				// A reply that comes after the screen is gone is dropped.
				if (getActivity() == null) {
					return;
				}
				switch (msg.what) {
				case MSG_SET_STRING_VALUE:
					Log.d(THIS_FILE,"testhttp getresult result    Balance $" + msg.getData().getString("balance")+
							"  ErrorCode-" + msg.getData().getString("errorcode")+"  Requested Pin-"+msg.getData().getString("pin"));
				
					String errorcode = msg.getData().getString("errorcode");
					
					CustomProgress.dimiss();
		
					// The expected reply shape is
					// {"response":{"result":0,"auth":{"token":...},"account":...}}. A missing
					// "response" returns quietly.
					if (msg.getData().getString("requestid").equals("10006") )
					{
						String ret= msg.getData().getString("str1");
						
						if (ret == null )return;
						
						Log.d(THIS_FILE,"MSG_AIRSIME_REGISTER ret:" + ret);
						try {
							response = new JSONObject(ret);
							 if (response.isNull("response")) {
				                    return;
				                }
				                objstr = response.getJSONObject("response");
			                	
				                res = objstr.getInt("result");
			                	// A non-zero result shows the server's "displaytxt", or "failed"
			                	// when it is absent, and leaves the screen open for another try.
			                	if (res != 0) {					                		
				                	displaytext = "failed";
				                	 if (objstr.isNull("displaytxt") == false)
				                	displaytext =objstr.getString("displaytxt");
				                	 Dialog tddialog = new LoginErrorshowDialog(getActivity(), displaytext,22);
				                	 Window dialogWindow = tddialog.getWindow();
				                	 tddialog.setCanceledOnTouchOutside(false); 
				                	 dialogWindow.setWindowAnimations(R.style.updowntylelogin);
				                	 tddialog.show();
				                	 
				                	 return;
				                 }
				                JSONObject auth = objstr.getJSONObject("auth");
				                String token = auth.getString("token");
				                String regis_account = objstr.getString("account");			
				                // The current registrationId is copied into lastregistrationId
				                // before the new login values are saved.
				                String previousregistrationId = cfprefProviderWrapper.getPreferenceStringValue("registrationId", "");
				                cfprefProviderWrapper.setPreferenceStringValue("account", regis_account);
				                cfprefProviderWrapper.setPreferenceStringValue("lastregistrationId", previousregistrationId);
				                cfprefProviderWrapper.setPreferenceStringValue("devicesid", devicesid);	
				                cfprefProviderWrapper.setPreferenceStringValue("isregister", "1");
				                cfprefProviderWrapper.setPreferenceStringValue("iccid", g_iccid);	
				                cfprefProviderWrapper.setPreferenceStringValue("token", token);	
				                cfprefProviderWrapper.setPreferenceStringValue("countrycode", g_contury);		
				                cfprefProviderWrapper.setPreferenceStringValue("email", email_txt.getText().toString());	
				                // Stored contact is the calling code followed by the number, with
				                // leading zeros removed except for code 39; for example, "852" and
				                // "0912345678" give "852912345678".
				                if (g_contury.equalsIgnoreCase("39")) {
				                	cfprefProviderWrapper.setPreferenceStringValue("contact", g_contury+phonenumber_txt.getText().toString());	
				                }else {
				                	cfprefProviderWrapper.setPreferenceStringValue("contact", g_contury+phonenumber_txt.getText().toString().replaceAll("^(0+)", ""));	
				                }
				                
				                cfprefProviderWrapper.setPreferenceStringValue("language", language_g_s);	
				                cfprefProviderWrapper.setPreferenceStringValue("currency", currency);		
				                cfprefProviderWrapper.setPreferenceStringValue("activecode", activecode_txt.getText().toString().replaceAll(" ", ""));
				                String iccidairsim = "";
				                iccidairsim = cfprefProviderWrapper.getPreferenceStringValue("iccid_roam", "");	
				                // useairsimiccid is set to "1" only when the registered ICCID
				                // equals the saved iccid_roam; otherwise it is left as it was.
				                if (iccidairsim != null && iccidairsim.equals(g_iccid)) {
				                	cfprefProviderWrapper.setPreferenceStringValue("useairsimiccid", "1");	
				                }
								
				            Log.i(THIS_FILE,"***************iccidairsim:"+iccidairsim+" g_iccid:"+g_iccid);
				                Log.d(THIS_FILE,"MSG_ICCUD_AIRSIM_REGISTER sipaccount:"+g_contury+phonenumber_txt.getText().toString());	
				                Log.d(THIS_FILE,"MSG_ICCUD_AIRSIM_REGISTER token received");
				                Log.d(THIS_FILE,"MSG_ICCUD_AIRSIM_REGISTER g_iccid:"+g_iccid);	
				                Log.d(THIS_FILE,"MSG_ICCUD_AIRSIM_REGISTER account:"+regis_account);
				                Intent test = getActivity().getIntent();
				                if (g_contury.equalsIgnoreCase("39")) {
				                	test.putExtra("sipaccount", g_contury+phonenumber_txt.getText().toString());
				                }else {
				                	test.putExtra("sipaccount", g_contury+phonenumber_txt.getText().toString().replaceAll("^(0+)", ""));
				                }
				                // Returns the launching intent, now carrying the "sipaccount"
				                // extra, as the activity result with Concast.Result_OK, then
				                // closes the screen.
				                getActivity().setResult(Concast.Result_OK, test);
				                getActivity().finish();
				
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						
					} else if (msg.getData().getString("requestid").equals("10001") )
					{
						String ret= msg.getData().getString("str1");
						
						if (ret == null )return;						
						Log.d(THIS_FILE,"MSG_ICCUD_AIRSIM_REGISTER ret:" + ret);
						try {
							response = new JSONObject(ret);
							 if (response.isNull("response")) {
				                    return;
				                }
				                objstr = response.getJSONObject("response");
			                	
				                res = objstr.getInt("result");
			                	if (res != 0) {					                		
				                	displaytext = "failed";
				                	 if (objstr.isNull("displaytxt") == false)
				                	displaytext =objstr.getString("displaytxt");
				                	 Dialog tddialog = new LoginErrorshowDialog(getActivity(), displaytext,22);
				                	 Window dialogWindow = tddialog.getWindow();
				                	 tddialog.setCanceledOnTouchOutside(false); 
				                	 dialogWindow.setWindowAnimations(R.style.updowntylelogin);
				                	 tddialog.show();
				                	 
				                	 return;
				                 }
				                JSONObject auth = objstr.getJSONObject("auth");
				                String token = auth.getString("token");
				                String regis_account = objstr.getString("account");			
				                String previousregistrationId = cfprefProviderWrapper.getPreferenceStringValue("registrationId", "");
				                cfprefProviderWrapper.setPreferenceStringValue("account", regis_account);
				                cfprefProviderWrapper.setPreferenceStringValue("lastregistrationId", previousregistrationId);
				                cfprefProviderWrapper.setPreferenceStringValue("devicesid", devicesid);	
				                cfprefProviderWrapper.setPreferenceStringValue("isregister", "1");
				                cfprefProviderWrapper.setPreferenceStringValue("iccid", g_iccid);	
				                cfprefProviderWrapper.setPreferenceStringValue("token", token);	
				                cfprefProviderWrapper.setPreferenceStringValue("countrycode", g_contury);		
				                cfprefProviderWrapper.setPreferenceStringValue("email", email_txt.getText().toString());	
				                if (g_contury.equalsIgnoreCase("39")) {
				                	cfprefProviderWrapper.setPreferenceStringValue("contact", g_contury+phonenumber_txt.getText().toString());	
				                }else {
				                	cfprefProviderWrapper.setPreferenceStringValue("contact", g_contury+phonenumber_txt.getText().toString().replaceAll("^(0+)", ""));	
				                }
				                
				                cfprefProviderWrapper.setPreferenceStringValue("language", language_g_s);	
				                cfprefProviderWrapper.setPreferenceStringValue("currency", currency);		
				                cfprefProviderWrapper.setPreferenceStringValue("activecode", activecode_txt.getText().toString().replaceAll(" ", ""));
				                String iccidairsim = "";
				                iccidairsim = cfprefProviderWrapper.getPreferenceStringValue("iccid_roam", "");	
				                if (iccidairsim != null && iccidairsim.equals(g_iccid)) {
				                	cfprefProviderWrapper.setPreferenceStringValue("useairsimiccid", "1");	
				                }
								
				            Log.i(THIS_FILE,"***************iccidairsim:"+iccidairsim+" g_iccid:"+g_iccid);
				                Log.d(THIS_FILE,"MSG_ICCUD_AIRSIM_REGISTER sipaccount:"+g_contury+phonenumber_txt.getText().toString());	
				                Log.d(THIS_FILE,"MSG_ICCUD_AIRSIM_REGISTER token received");
				                Log.d(THIS_FILE,"MSG_ICCUD_AIRSIM_REGISTER g_iccid:"+g_iccid);	
				                Log.d(THIS_FILE,"MSG_ICCUD_AIRSIM_REGISTER account:"+regis_account);
				                Intent test = getActivity().getIntent();
				                if (g_contury.equalsIgnoreCase("39")) {
				                	test.putExtra("sipaccount", g_contury+phonenumber_txt.getText().toString());
				                }else {
				                	test.putExtra("sipaccount", g_contury+phonenumber_txt.getText().toString().replaceAll("^(0+)", ""));
				                }
				                getActivity().setResult(Concast.Result_OK, test);
				                getActivity().finish();
				
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					super.handleMessage(msg);
				}
			}
		}
	/**
	 * Time in milliseconds of the last sent request or the last "no country" dialog. It drives
	 * both the 1000 ms button guard and the 2000 ms request guard.
	 */
	public long first_press = 0;
	/**
	 * Sends the eSIM request (id 10006). Slot 0 is the server URL resource, slots 1 to 4 hold
	 * email, language, device hash and password, and slots 5 to 9 stay null. A second call within
	 * 2000 ms (for example, 1500 ms later) returns without sending or showing progress.
	 */
	public void airsime_register_req(String password,String email,String language,String deviceauth) 
	{
		
		Log.d(THIS_FILE,"airsime_register_req"
				+" email:"+email
				+" language:"+language
				+" deviceauth:"+deviceauth
				  );
		
		if (System.currentTimeMillis() - first_press < 2000) {
			return;
		} else {
			first_press = System.currentTimeMillis();
		}

		// The spinner shown here is closed by httpClientHandler_home when a string reply arrives.
		CustomProgress.show(getActivity(), getResources().getString(R.string.http_req_box_wait), false, null);
		
		String[] args1 = new String[10];
		args1[0] = getResources().getString(R.string.httpurl_airsim);
		args1[1] = email;
		args1[2] = language;
		args1[3] = deviceauth;
		args1[4] = password;
		Log.d(THIS_FILE,"MSG_AIRSIME_REGISTER");
		sendMessageToService(10006,args1);
	}
	
	/**
	 * Sends the ICCID request (id 10001) with ten slots: URL, iccid, activation code, number,
	 * email, country code, currency, language, device hash and registrationId. Spaces are removed
	 * from the code, number, activation code and ICCID; the email is passed as given.
	 */
	public void Iccid_register_req(String iccid,String activecode,String contactnumber,String email,
			String countrycode,String currency,String language,String deviceauth,String registrationId) {
		
		Log.d(THIS_FILE,"Iccid_register_req iccid:"+iccid
				+" contactnumber:"+contactnumber
				+" email:"+email
				+" countrycode:"+countrycode
				+" language:"+language
				+" deviceauth:"+deviceauth
				  );
		if (countrycode!= null) {
			countrycode = countrycode.replaceAll(" ", "");
		}
		if (contactnumber != null) {
			contactnumber = contactnumber.replaceAll(" ", "");
		}
		if (activecode!= null) {
			activecode = activecode.replaceAll(" ", "");
		}
		if (iccid != null) {
			iccid = iccid.replaceAll(" ", "");
		}		
		// The same 2000 ms guard as airsime_register_req. Because first_press is shared, a request
		// of either kind blocks the other for two seconds.
		if (System.currentTimeMillis() - first_press < 2000) {
			return;
		} else {
			first_press = System.currentTimeMillis();
		}

		CustomProgress.show(getActivity(), getResources().getString(R.string.http_req_box_wait), false, null);
		
		String[] args1 = new String[10];
		args1[0] = getResources().getString(R.string.httpurl_airsim);
		args1[1] = iccid;
		args1[2] = activecode;
		args1[3] = contactnumber;
		args1[4] = email;
		args1[5] = countrycode;
		args1[6] = currency;
		args1[7] = language;
		args1[8] = deviceauth;
		args1[9] = registrationId;
		Log.d(THIS_FILE,"Iccid_register_req");
		sendMessageToService(10001,args1);
	
	}

}
