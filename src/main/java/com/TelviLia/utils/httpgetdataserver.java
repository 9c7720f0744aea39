/*
 * Runs as a bound Android service that turns client requests into HTTP calls and sends the parsed
 * answers back to the caller. A client binds, takes the Messenger returned by onBind, and posts
 * MSG_SET_INT_VALUE messages: arg1 picks the request kind and obj holds a String array of
 * parameters. IncomingHandler builds either a query URL or a signed JSON body, wraps it with the
 * client's replyTo in an httpMessager, and gives it to an httpdataRead task. That task starts a
 * thread that calls sendhttp for GETs or SendPostHttp for JSON POSTs; both pre-load a Digest
 * scheme and repeat once on 401. PostExecute then cuts key[value] fields out of the reply text and
 * sendMessageToUI_New delivers them in a Bundle to that replyTo, so the preferences wrapper
 * created in onBind must exist before any request.
 */
package com.TelviLia.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.TelviLia.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.auth.AuthScope;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.client.AuthCache;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.CredentialsProvider;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.protocol.HttpClientContext;
import cz.msebera.android.httpclient.conn.ssl.NoopHostnameVerifier;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.auth.DigestScheme;
import cz.msebera.android.httpclient.impl.client.BasicAuthCache;
import cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.impl.conn.tsccm.ThreadSafeClientConnManager;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.ssl.SSLContexts;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lifecycle methods only log and set the static isRunning flag; no network work starts until a
 * client sends a message through the binder.
 */
public class httpgetdataserver extends Service{
	/**
	 * Static so other components can ask, through isRunning(), whether an instance exists; it is
	 * set in onCreate and cleared in onDestroy.
	 */
	public static boolean isRunning;
	public static final String THIS_FILE = "httpgetdataserver";
	/**
	 * What-codes for msg.what: 1 adds the sender's replyTo to mClients and 2 removes it.
	 */
	public static final int MSG_REGISTER_CLIENT = 1; 
	public static final int MSG_UNREGISTER_CLIENT = 2; 
	/**
	 * Matched only against arg1 inside the MSG_SET_INT_VALUE case, so sharing the value 2 with
	 * MSG_UNREGISTER_CLIENT does not clash: the two are tested in different switches.
	 */
	public static final int MSG_TALK_TIME = 2;
	
	/**
	 * An arg1 sub-code despite its place here; MSG_SET_INT_VALUE (3) is the what-code that carries
	 * every request, and MSG_SET_STRING_VALUE (4) is the what-code of every reply built in
	 * sendMessageToUI_New.
	 */
	public static final int MSG_GET_BALANCE = 1; 
	public static final int MSG_SET_INT_VALUE = 3; 
	public static final int MSG_SET_STRING_VALUE = 4;
	
	/**
	 * From here on the constants are arg1 sub-codes. Values may repeat what-codes (3 and 4 here)
	 * because the outer switch reads msg.what and the inner one reads arg1.
	 */
	public static final int MSG_REQUEST_CALLBACK_BALTIME = 3; 	
	public static final int MSG_INIT_CALLBACK = 4; 
	public static final int MSG_SENDCHANGECONF_COM = 6; 
	public static final int MSG_REQUESTACCOUNT = 5; 
	public static final int MSG_BALANCE_AFTERCALL = 7; 
	
	public static final int MSG_DELETE_ACCOUNT_24 = 24; 
	
	public static final int MSG_REGISTER_ACCOUNT_FOR_CITIC = 20;
	public static final int MSG_COMFIRM_REGISTRATION_FOR_CITIC = 21; 	
	public static final int MSG_REGISTER_CALLINGCARD_FOR_CITIC = 22;

	public static final int MSG_REGISTER_ACCOUNT_FOR_HIHI = 620;
	public static final int MSG_COMFIRM_REGISTRATION_FOR_HIHI = 621; 	
	public static final int MSG_REGISTER_CALLINGCARD_FOR_HIHI = 622;
	
	public static final int MSG_COMFIRM_REGISTRATION_FOR_FONE = 821; 

	public static final int Get_Version_Change = 104;	
	
	/**
	 * Of these sub-codes, 10001, 10002, 10004, 10005 and 10006 are sent as JSON POST bodies. Their
	 * decimal value, as a string, becomes the request id that routes them to SendPostHttp and
	 * comes back to the client as "requestid". 10003 is a plain GET.
	 */
	public static final int MSG_ICCUD_AIRSIM_REGISTER = 10001 ;
	public static final int MSG_ICCUD_AIRSIM_validpackage = 10002 ;
	public static final int MSG_Get_MISSCALL = 10003 ;
	public static final int MSG_checkSIPPassword = 10004 ;
	public static final int MSG_airtalkmsisdngetinfo = 10005 ; 

	public static final int MSG_AIRSIME_REGISTER = 10006 ;

	/**
	 * Only cancelled in onDestroy; no task is scheduled on it in this class.
	 */
	public Timer timer = new Timer();
    /**
     * Filled and emptied by MSG_REGISTER_CLIENT and MSG_UNREGISTER_CLIENT. Replies go to the
     * replyTo carried by each request, not to the members of this list.
     */
    public ArrayList<Messenger> mClients = new ArrayList<Messenger>();
    /**
     * Set to the arg1 sub-code after each MSG_SET_INT_VALUE request has been dispatched.
     */
    public int mValue = 0; // Holds last value set by a client.
    /**
     * The binder handed to clients. Its IncomingHandler is created during service construction, so
     * it uses that thread's looper and processes client messages one at a time there.
     */
    public final Messenger mMessenger = new Messenger(new IncomingHandler());
    public SendhttpHandander HttpHandler = null;
    /**
     * Source of appid, callprefix, token, account and devicesid. It stays null until onBind runs,
     * and IncomingHandler reads it on every message.
     */
    public PreferencesProviderWrapper cfprefProviderWrapper ;
    public ThreadSafeClientConnManager connman = null;
    
	public httpgetdataserver(){		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(THIS_FILE, "onBind httpgetdataserver");
		
		// A new wrapper is made on each bind. This must happen before any message is handled,
		// since handleMessage dereferences it on its first line of work.
		cfprefProviderWrapper = new PreferencesProviderWrapper(httpgetdataserver.this);
		return mMessenger.getBinder();
	}

	@Override
	public void onCreate() {
		Log.d(THIS_FILE, "onCreate httpgetdataserver");	
		
	    super.onCreate();
		isRunning = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(THIS_FILE, "onStartCommand httpgetdataserver");	
	
		// START_STICKY asks the system to recreate the service after it is killed; the intent
		// itself is not used.
		return START_STICKY;
	}

	public static boolean isRunning()
	{
		return isRunning;
	}	

	@Override
    public void onDestroy() {
        super.onDestroy(); 
        // Stops the timer's thread so it does not outlive the service.
        if(timer != null) timer.cancel(); 
        isRunning = false;      
	}
	    
	/**
	 * Turns each client message into one outgoing HTTP request. The request is built here on the
	 * handler's thread, but the network call runs later on a separate thread, so this method
	 * returns before any reply exists.
	 */
	public class IncomingHandler extends Handler { // Handler of incoming messages from
											// clients.
		@Override
		public void handleMessage(Message msg) {	
			// These three values are read again for every message, so changed preferences or
			// resources apply to the next request. callprefix is put in front of the pin in most
			// URLs, and appid is appended to all of them.
			String o_url_str = getResources().getString(R.string.http_req_head);
			String appid_str = cfprefProviderWrapper.getPreferenceStringValue("appid", "");
			String login_pre_strsss = cfprefProviderWrapper.getPreferenceStringValue("callprefix", "");
			
			Log.d(THIS_FILE, "msg what1" + msg.what + " msg.arg1:" + msg.arg1);
			String[] paramsss;
			// Any other what-code is passed to Handler's default handling, which does nothing for
			// it.
			switch (msg.what) {
			case MSG_REGISTER_CLIENT:
				mClients.add(msg.replyTo);
				break;
			case MSG_UNREGISTER_CLIENT:
				mClients.remove(msg.replyTo);
				break;
				
			case MSG_SET_INT_VALUE:
				// Layout of obj: element 0 is always the server base (or, for the JSON requests,
				// the full endpoint URL). The remaining elements differ per sub-code and are read
				// by fixed index, so a shorter array fails with ArrayIndexOutOfBoundsException.
				paramsss= (String[])msg.obj;
				
				String urll_str;
				String authcode_str = "password";
				String email_str = "";
				httpMessager msgsend;
				// Each case below builds a URL or body and passes a request id string; the client
				// uses the "requestid" in the reply to tell its answers apart.
				int what1 = msg.arg1;
				switch(what1){
					case MSG_Get_MISSCALL:
						// Example: base "<base>", resource head "api", callprefix "00", pin "123"
						// give "<base>api/softapidigest?req_type=13&pin=00123&appid=<appid>".
						// Values are concatenated as given, without URL encoding.
						urll_str =paramsss[0] + o_url_str+"/softapidigest?req_type=13&pin="+login_pre_strsss+paramsss[1]+"&appid="+appid_str;
						new httpdataRead().execute(new httpMessager(msg.replyTo,urll_str,"10003"));					    

					break;
					case MSG_DELETE_ACCOUNT_24:						
						// Same shape as the missed-call query but with req_type=24, answered under
						// id "24".
						urll_str =paramsss[0] + o_url_str+"/softapidigest?req_type=24&pin="+login_pre_strsss+paramsss[1]+"&appid="+appid_str;
						new httpdataRead().execute(new httpMessager(msg.replyTo,urll_str,"24"));	
					
					break;
					
				    case Get_Version_Change:
				    	// A fixed address; no parameters from the message are used, so obj may
				    	// hold any array here. The id "104" tags the reply.
				    	urll_str = "http://app-version.example/wx2/app/sctversion.json";
				    	Log.i(THIS_FILE, "URL "+urll_str);
				    	
					    new httpdataRead().execute(new httpMessager(msg.replyTo,urll_str,"104"));
				     
				    break;
				    case MSG_GET_BALANCE:
				    	// Maps the device locale to a server language code. For example, language
				    	// "zh" with country "HK" or "TW" gives ZHT and "zh"/"CN" gives ZHS, while
				    	// "zh" with any other country keeps the default ENG. en, ja, vi and id map
				    	// to ENG, JAP, VIE and IND.
				    	String this_language = Locale.getDefault().getCountry();
						String logined_language_str = Locale.getDefault().getLanguage();
				   		String lang_str = "ENG";
				   		
						if (logined_language_str != null
								&& logined_language_str.equalsIgnoreCase("zh")) {

							if (this_language != null
									&& this_language.equalsIgnoreCase("HK"))
								lang_str = "ZHT";
							if (this_language != null
									&& this_language.equalsIgnoreCase("TW"))
								lang_str = "ZHT";
							if (this_language != null
									&& this_language.equalsIgnoreCase("CN"))
								lang_str = "ZHS";

						}
						if (logined_language_str != null
								&& logined_language_str.equalsIgnoreCase("en"))
							lang_str = "ENG";
						if (logined_language_str != null
								&& logined_language_str.equalsIgnoreCase("ja"))
							lang_str = "JAP";
						if (logined_language_str != null
								&& logined_language_str.equalsIgnoreCase("vi"))
							lang_str = "VIE";
						if (logined_language_str != null
								&& logined_language_str.equalsIgnoreCase("id"))
							lang_str = "IND";
							
							// The stored login token is appended unencoded, and an empty string is
							// sent if none is stored.
							String efone_ToKenStr = cfprefProviderWrapper
									.getPreferenceStringValue(
											"token",
											"");
							
				    	// Balance query: req_type=1 with pin, token, lang and production=1,
				    	// answered under id "1".
				    	urll_str =paramsss[0] + o_url_str+"/softapidigest?req_type=1&pin="+login_pre_strsss+paramsss[1]+"&token="+efone_ToKenStr+"&lang="+lang_str+"&production=1&appid="+appid_str;		
		
					    new httpdataRead().execute(new httpMessager(msg.replyTo,urll_str,"1"));
					    break;
				    case MSG_TALK_TIME:
				    	try {
							// Only the auth code is URL-encoded. If encoding throws, authcode_str
							// keeps its initial value from above. paramsss[3] (the called number)
							// is appended unencoded.
							authcode_str = URLEncoder.encode(paramsss[2], "utf-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
				    	urll_str =paramsss[0] + o_url_str+"/softapidigest?req_type=2&pin="+login_pre_strsss+paramsss[1]+"&authcode="+authcode_str+"&called="+paramsss[3]+"&appid="+appid_str;

				    	new httpdataRead().execute(new httpMessager(msg.replyTo,urll_str,"2"));
				    break;
				    case MSG_REQUEST_CALLBACK_BALTIME:
				    	// Callback cost query: paramsss[2] is the called number and paramsss[3]
				    	// the calling number; req_type=4, reply id "3".
				    	urll_str =paramsss[0] + o_url_str+"/softapidigest?req_type=4&pin="+login_pre_strsss+paramsss[1]+"&called="+paramsss[2]+"&calling="+paramsss[3]+"&appid="+appid_str;

				    	new httpdataRead().execute(new httpMessager(msg.replyTo,urll_str,"3"));
				    break;
				    case MSG_INIT_CALLBACK:
				    	// Starts a callback with called, calling and an unencoded auth code from
				    	// paramsss[4]; req_type=5, reply id "4".
				    	urll_str =paramsss[0] + o_url_str+"/softapidigest?req_type=5&pin="+login_pre_strsss+paramsss[1]+"&called="+paramsss[2]+"&calling="+paramsss[3]+"&authcode="+paramsss[4]+"&appid="+appid_str;

				    	new httpdataRead().execute(new httpMessager(msg.replyTo,urll_str,"4"));
				    break;
				    case MSG_REQUESTACCOUNT:
				    	try {
							authcode_str = URLEncoder.encode(paramsss[2], "utf-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
				    	// Account request by e-mail: no pin or call prefix is used; paramsss[1] is
				    	// the e-mail (unencoded) and paramsss[2] the auth code.
				    	urll_str =paramsss[0] + o_url_str+"/softapidigest?req_type=7&email="+paramsss[1]+"&authcode="+authcode_str+"&appid="+appid_str;

				    	new httpdataRead().execute(new httpMessager(msg.replyTo,urll_str,"5"));
				    break;
				    case MSG_SENDCHANGECONF_COM:
				    	// The req_type value is the literal text "X"; reply id "6".
				    	urll_str =paramsss[0] + o_url_str+"/softapidigest?req_type=X&pin="+login_pre_strsss+paramsss[1]+"&appid="+appid_str;

				    	new httpdataRead().execute(new httpMessager(msg.replyTo,urll_str,"6"));
				    break;
				    case MSG_BALANCE_AFTERCALL:		
				    	try {
							authcode_str = URLEncoder.encode(paramsss[2], "utf-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
				    	// After-call balance: req_type=3 with the encoded auth code from
				    	// paramsss[2], reply id "7".
				    	urll_str =paramsss[0] + o_url_str+"/softapidigest?req_type=3&pin="+login_pre_strsss+paramsss[1]+"&authcode="+authcode_str+"&appid="+appid_str;		

				    	new httpdataRead().execute(new httpMessager(msg.replyTo,urll_str,"7"));
				    break;
				    case MSG_COMFIRM_REGISTRATION_FOR_FONE:
				    	try {
							authcode_str = URLEncoder.encode(paramsss[1], "utf-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
				    	// Unlike the other pin requests, the pin comes from paramsss[2] with no
				    	// call prefix, and paramsss[1] is the auth code.
				    	urll_str =paramsss[0] + o_url_str+"/softapidigest?req_type=21&pin="+paramsss[2]+"&authcode="+authcode_str+"&appid="+appid_str;
		
				    	new httpdataRead().execute(new httpMessager(msg.replyTo,urll_str,"821"));
				    	
				    break;
				    case MSG_REGISTER_ACCOUNT_FOR_CITIC:	
				    	urll_str =paramsss[0] + o_url_str+"/softapidigest?req_type=20&email="+paramsss[1]+"&pin="+login_pre_strsss+paramsss[2]+"&appid="+appid_str;
				    	
				    	// A non-null paramsss[3] is appended verbatim, so the caller must supply
				    	// it already formatted as extra query text such as "&key=value".
				    	if (paramsss[3] != null)
				    		urll_str += paramsss[3];
		
				    	new httpdataRead().execute(new httpMessager(msg.replyTo,urll_str,"20"));
				    break;
				    case MSG_REGISTER_ACCOUNT_FOR_HIHI:
				    	// Uses the fixed path segment "vs3k45appapi" after the base instead of the
				    	// http_req_head resource, and adds paramsss[3] as deviceid.
				    	urll_str =paramsss[0] + "vs3k45appapi/softapidigest?req_type=20&email="+paramsss[1]+"&pin="+login_pre_strsss+paramsss[2]+"&deviceid="+paramsss[3]+"&appid="+appid_str;
		
				    	new httpdataRead().execute(new httpMessager(msg.replyTo,urll_str,"620"));
				    break;
				    case MSG_COMFIRM_REGISTRATION_FOR_HIHI:
				    	try {
							// Both the auth code (paramsss[3]) and the e-mail (paramsss[1]) are
							// encoded; paramsss[4] is the device id.
							authcode_str = URLEncoder.encode(paramsss[3], "utf-8");
				    		email_str = URLEncoder.encode(paramsss[1], "utf-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
				    	urll_str =paramsss[0] + "vs3k45appapi/softapidigest?req_type=21&email="+email_str+"&pin="+login_pre_strsss+paramsss[2]+"&authcode="+authcode_str+"&deviceid="+paramsss[4]+"&appid="+appid_str;
			
				    	new httpdataRead().execute(new httpMessager(msg.replyTo,urll_str,"621"));
				    	break;
				    case MSG_COMFIRM_REGISTRATION_FOR_CITIC:
				    	try {
							// If encoding fails, the e-mail is sent empty and the auth code keeps
							// its initial value.
							authcode_str = URLEncoder.encode(paramsss[3], "utf-8");
				    		email_str = URLEncoder.encode(paramsss[1], "utf-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
							email_str = "";
						}
				    	
				    	// The account comes from preferences rather than from the message, and it
				    	// is added last without encoding.
				    	String account_str = cfprefProviderWrapper.getPreferenceStringValue("account", "");
				    	urll_str =paramsss[0] + o_url_str+"/softapidigest?req_type=21&email="+email_str+"&pin="+login_pre_strsss+paramsss[2]+"&authcode="+authcode_str+"&appid="+appid_str+"&account="+account_str;
			
				    	new httpdataRead().execute(new httpMessager(msg.replyTo,urll_str,"21"));
				    	break;
				    	
				    case MSG_REGISTER_CALLINGCARD_FOR_CITIC:	
				    	urll_str =paramsss[0] + o_url_str+"/softapidigest?req_type=22&pin="+login_pre_strsss+paramsss[1]+"&callingcardnumber="+paramsss[2]+"&appid="+appid_str;
				    	// Both calling-card registrations reply under id "22", so a client cannot
				    	// tell them apart by requestid alone.
				    	new httpdataRead().execute(new httpMessager(msg.replyTo,urll_str,"22"));
				    
				    	break;
				    case MSG_REGISTER_CALLINGCARD_FOR_HIHI:	
				    	urll_str =paramsss[0] + o_url_str+"/softapidigest?req_type=22&pin="+login_pre_strsss+paramsss[1]+"&callingcardnumber="+paramsss[2]+ "&deviceid="+paramsss[3]+"&appid="+appid_str;
				    	new httpdataRead().execute(new httpMessager(msg.replyTo,urll_str,"22"));
				    
				    	break;	 
				    	
				    	case MSG_ICCUD_AIRSIM_REGISTER: {
				    		// For the JSON requests paramsss[0] is the whole endpoint URL; nothing
				    		// from http_req_head or callprefix is added.
				    		urll_str =paramsss[0];
				    		
				    		msgsend = new httpMessager(msg.replyTo,urll_str,"10001");
				    		
						    JSONObject jsBody = new JSONObject();
						    JSONObject jsReq = new JSONObject();
						    JSONObject jsAuth = new JSONObject();
				            //POST DATA
							try {
						        // Body shape: {"request":{action, iccid, activationcode,
						        // contactnumber, email, countrycode, currency, language, devtype,
						        // current_appversion, auth:{devtoken, token, rand, response,
						        // appid}}}, with paramsss[1..8] in that order and paramsss[8] as
						        // devtoken.
						        jsReq.put("action", "airsimiccidgetinfo");
						        jsReq.put("iccid",paramsss[1]);
						        jsReq.put("activationcode",paramsss[2]);
						        jsReq.put("contactnumber",paramsss[3]);
						        jsReq.put("email",paramsss[4]);
								jsReq.put("countrycode",paramsss[5]);
						        jsReq.put("currency",paramsss[6]);
						        jsReq.put("language",paramsss[7]);
		
						        jsAuth.put("devtoken",paramsss[8]);
						        
						        jsReq.put("devtype", "android");
								jsReq.put("current_appversion", "1.0.2072");
								jsAuth.put("token", "");
				                
				                JSONArray requrst = new JSONArray();
				                // Unix time in whole seconds, sent as the first element of the
				                // rand array and used again in the signed string.
				                String time_str = ""+System.currentTimeMillis()/1000;
				                requrst.put(time_str);	                	
				            	
						    	SecureRandom rn1 = new SecureRandom();
						    	int keyid1 = rn1.nextInt(10);
						    	// nextInt(99999999) + 100000000 gives 100000000..199999998, always
						    	// nine digits; the key index digit 0..9 is then appended. Example:
						    	// 123456789 and key 7 give "1234567897".
						    	int random_index_int1 = rn1.nextInt(99999999)+100000000;
				            	String random_index_str1 = String.valueOf(random_index_int1) + String.valueOf(keyid1);						            
				                
				                requrst.put(random_index_str1);
				                // A fresh UUID per request. rand therefore carries [timestamp,
				                // random key, uuid], the same parts that make up the signed
				                // string.
				                String request_id_str = UUID.randomUUID().toString();
				                requrst.put(request_id_str);
						        jsAuth.put("rand",requrst);
						        
						        Log.i(THIS_FILE, "MSG_ICCUD_AIRSIM_REGISTER randomNumber2:" +random_index_int1);
						        Log.i(THIS_FILE, "MSG_ICCUD_AIRSIM_REGISTER randomKey:" +random_index_str1);
						        Log.i(THIS_FILE, "MSG_ICCUD_AIRSIM_REGISTER uuid:" +request_id_str);
						        Log.i(THIS_FILE, "MSG_ICCUD_AIRSIM_REGISTER uuid.toString():" +request_id_str);			
		                	
						        // signed data: request id + random key + timestamp + action
						        String data = request_id_str
						                    + random_index_str1
						                    + time_str
						                    + "airsimiccidgetinfo";
						        
						        try {
							        Log.i(THIS_FILE, "MSG_ICCUD_AIRSIM_REGISTER data:"+data);
							        Log.i(THIS_FILE, "MSG_ICCUD_AIRSIM_REGISTER randomNumber:"+keyid1);
							        
							        // The signature is computed over data with the key that
							        // MD51.getEKeys returns for keyid1. The index itself only
							        // reaches the server as the last digit of the random key.
							        String encoded = MD51.getSignature(MD51.getEKeys(keyid1),data);
							        
							        Log.i(THIS_FILE, "MSG_ICCUD_AIRSIM_REGISTER encoded:"+encoded);
							        jsAuth.put("response",encoded);
							        Log.i(THIS_FILE, "MSG_ICCUD_AIRSIM_REGISTER jsonauthv:"+jsAuth);
						        } catch (Exception e) {
						        	// A signing failure is rethrown unchecked. That exception is
						        	// not a JSONException, so the catch below does not take it and
						        	// it leaves handleMessage.
						        	throw new RuntimeException(e);
						        }
		                	
						        // appid is added after the signature, so it is not part of the
						        // signed string.
						        jsAuth.put("appid",appid_str);
					            jsReq.put("auth",jsAuth);
						        jsBody.put("request",jsReq);
							} catch (JSONException e) {
								e.printStackTrace();
							}
										    
							String jsonbody = jsBody.toString();
							
							Log.i(THIS_FILE, "MSG_ICCUD_AIRSIM_REGISTER jsonbody:" + jsonbody);
		
							// Setting the type to "POST" is what makes httpdataRead look at the
							// request id and send the body through SendPostHttp instead of a GET.
							msgsend.setBody(jsonbody);
							msgsend.setMsgType("POST");
						
				            new httpdataRead().execute(msgsend);
				            break;
				    	}
				    	case MSG_ICCUD_AIRSIM_validpackage: {
				    		urll_str =paramsss[0];
				    		
				    		msgsend = new httpMessager(msg.replyTo,urll_str,"10002");
				    		
						    JSONObject jsBody = new JSONObject();
						    JSONObject jsReq = new JSONObject();
						    JSONObject jsAuth = new JSONObject();
				            //POST DATA
							try {
						        // Here paramsss[1] is the account, paramsss[2] the language and
						        // paramsss[3] a login token that goes into auth.token and also
						        // starts the signed string.
						        jsReq.put("action", "airtalkvalidpackage");
						        jsReq.put("account",paramsss[1]);
						        jsReq.put("language",paramsss[2]);
						        jsAuth.put("token",paramsss[3]);
						        jsAuth.put("appid",appid_str);
		
						        jsReq.put("devtype", "android");
								jsReq.put("current_appversion", "1.0.2072");
				                
				                JSONArray requrst = new JSONArray();
				                String time_str = ""+System.currentTimeMillis()/1000;
				                requrst.put(time_str);	                	
				            	
						    	SecureRandom rn1 = new SecureRandom();
						    	int keyid1 = rn1.nextInt(10);
				            	String random_index_str1 = String.valueOf(rn1.nextInt(99999999) + 100000000) + String.valueOf(keyid1);						            
				                
				                requrst.put(random_index_str1);
				                String request_id_str = UUID.randomUUID().toString();
				                requrst.put(request_id_str);
						        jsAuth.put("rand",requrst);
						       			
						        // signed data: token + request id + random key + timestamp + action
						        String data = paramsss[3] + request_id_str + random_index_str1
		                                + time_str
		                                + "airtalkvalidpackage";
						        
						        try {
							        Log.i(THIS_FILE, "MSG_ICCUD_AIRSIM_validpackage data:"+data);
							        Log.i(THIS_FILE, "MSG_ICCUD_AIRSIM_validpackage randomNumber:"+keyid1);
							        
							        String encoded = MD51.getSignature(MD51.getEKeys(keyid1),data);
							        
							        Log.i(THIS_FILE, "MSG_ICCUD_AIRSIM_validpackage encoded:"+encoded);
							        
							        jsAuth.put("response",encoded);
						        } catch (Exception e) {
						        	throw new RuntimeException(e);
						        }
		                	
					            jsReq.put("auth",jsAuth);
			            
						        jsBody.put("request",jsReq);
							} catch (JSONException e) {
								e.printStackTrace();
							}
										    
							String jsonbody = jsBody.toString();
							
							Log.i(THIS_FILE, "MSG_ICCUD_AIRSIM_validpackage jsonbody:" + jsonbody);
		
							msgsend.setBody(jsonbody);
							msgsend.setMsgType("POST");
						
				            new httpdataRead().execute(msgsend);
				            break;
				    	}
				    	case MSG_checkSIPPassword: {
				    		urll_str =paramsss[0];
				    		
				    		msgsend = new httpMessager(msg.replyTo,urll_str,"10004");
				    		
						    JSONObject jsBody = new JSONObject();
						    JSONObject jsReq = new JSONObject();
				            //POST DATA
							try {
						        // No action, rand or signature here: the body is just
						        // {"checkSipPasswordAdv":{calling, password, account}} from
						        // paramsss[1..3]. Id "10004" later selects sethttpbasicint2 in
						        // SendPostHttp.
						        jsReq.put("calling", paramsss[1]);
						        jsReq.put("password",paramsss[2]);
						        jsReq.put("account",paramsss[3]);									
						        jsBody.put("checkSipPasswordAdv",jsReq);
							} catch (JSONException e) {
								e.printStackTrace();
							}
										    
							String jsonbody = jsBody.toString();
		
							msgsend.setBody(jsonbody);
							msgsend.setMsgType("POST");
						
				            new httpdataRead().execute(msgsend);	
				            break;	
				    	}
				    	case MSG_airtalkmsisdngetinfo: {
				    		urll_str =paramsss[0];
				    		
				    		msgsend = new httpMessager(msg.replyTo,urll_str,"10005");
				    		
						    JSONObject jsBody = new JSONObject();
						    JSONObject jsReq = new JSONObject();
						    JSONObject jsAuth = new JSONObject();
				            //POST DATA
							try {
						        // paramsss[1] is the msisdn, paramsss[2] the language and
						        // paramsss[3] the devtoken; token is sent empty and the signed
						        // string has no token prefix.
						        jsReq.put("action", "airtalkmsisdngetinfo");
						        jsReq.put("msisdn",paramsss[1]);
						        jsReq.put("language",paramsss[2]);
		
						        jsAuth.put("devtoken",paramsss[3]);
								jsAuth.put("token", "");
								jsAuth.put("appid",appid_str);
						      
						        jsReq.put("devtype", "android");
								jsReq.put("current_appversion", "1.0.2072");
				               
				                JSONArray requrst = new JSONArray();
				                String time_str = ""+System.currentTimeMillis()/1000;
				                requrst.put(time_str);	                	
				            	
						    	SecureRandom rn1 = new SecureRandom();
						    	int keyid1 = rn1.nextInt(10);
				            	String random_index_str1 = String.valueOf(rn1.nextInt(99999999) + 100000000) + String.valueOf(keyid1);						            
				                
				                requrst.put(random_index_str1);
				                String request_id_str = UUID.randomUUID().toString();
				                requrst.put(request_id_str);
						        jsAuth.put("rand",requrst);
						       			
						        // signed data: request id + random key + timestamp + action
						        String data = request_id_str + random_index_str1
		                                + time_str
		                                + "airtalkmsisdngetinfo";
						        
						        try {
							        Log.i(THIS_FILE, "MSG_airtalkmsisdngetinfo data:"+data);
							        Log.i(THIS_FILE, "MSG_airtalkmsisdngetinfo randomNumber:"+keyid1);
							        
							        String encoded = MD51.getSignature(MD51.getEKeys(keyid1),data);
							        
							        Log.i(THIS_FILE, "MSG_airtalkmsisdngetinfo encoded:"+encoded);
							        
							        jsAuth.put("response",encoded);
						        } catch (Exception e) {
						        	throw new RuntimeException(e);
						        }
		                	
					            jsReq.put("auth",jsAuth);
						        
						        jsBody.put("request",jsReq);
							} catch (JSONException e) {
								e.printStackTrace();
							}
										    
							String jsonbody = jsBody.toString();
							
							Log.i(THIS_FILE, "MSG_airtalkmsisdngetinfo jsonbody:" + jsonbody);
		
							msgsend.setBody(jsonbody);
							msgsend.setMsgType("POST");
						
				            new httpdataRead().execute(msgsend);
				    		break;
				    	}
				    	case MSG_AIRSIME_REGISTER: {
				    		urll_str =paramsss[0];
				    		
				    		msgsend = new httpMessager(msg.replyTo,urll_str,"10006");
					    		
						    JSONObject jsBody = new JSONObject();
						    JSONObject jsReq = new JSONObject();
						    JSONObject jsAuth = new JSONObject();
				            //POST DATA
							try {
					          // paramsss[1] is the login id, paramsss[2] the language, paramsss[4]
					          // the password (sent in request, not in auth) and paramsss[3] the
					          // devtoken.
					          jsReq.put("action", "esimloginidgetinfo");
					          jsReq.put("loginid",paramsss[1]);
					          jsReq.put("language",paramsss[2]);
					          jsReq.put("password",paramsss[4]);
							  jsAuth.put("devtoken",paramsss[3]);
					          jsAuth.put("appid",appid_str);
						      jsReq.put("devtype", "android");
								jsReq.put("current_appversion", "1.0.2072");
								jsAuth.put("token", "");					
				
				                JSONArray requrst = new JSONArray();
				                String time_str = ""+System.currentTimeMillis()/1000;
				                requrst.put(time_str);	                	
				            	
						    	SecureRandom rn1 = new SecureRandom();
						    	int keyid1 = rn1.nextInt(10);
				            	String random_index_str1 = String.valueOf(rn1.nextInt(99999999) + 100000000) + String.valueOf(keyid1);						            
				                
				                requrst.put(random_index_str1);
				                String request_id_str = UUID.randomUUID().toString();
				                requrst.put(request_id_str);
						        jsAuth.put("rand",requrst);
						       			
						        // signed data: request id + random key + timestamp + action
						        String data = request_id_str + random_index_str1
		                                + time_str
		                                + "esimloginidgetinfo";
						        
						        try {
							        Log.i(THIS_FILE, "MSG_AIRSIME_REGISTER data:"+data);
							        Log.i(THIS_FILE, "MSG_AIRSIME_REGISTER randomNumber:"+keyid1);
							        
							        String encoded = MD51.getSignature(MD51.getEKeys(keyid1),data);
							        
							        Log.i(THIS_FILE, "MSG_AIRSIME_REGISTER encoded:"+encoded);
							        
							        jsAuth.put("response",encoded);
						        } catch (Exception e) {
						        	throw new RuntimeException(e);
						        }
		                	
					            jsReq.put("auth",jsAuth);				            
						        jsBody.put("request",jsReq);
							} catch (JSONException e) {
								e.printStackTrace();
							}
										    
							String jsonbody = jsBody.toString();
		
							msgsend.setBody(jsonbody);
							msgsend.setMsgType("POST");
						
				            new httpdataRead().execute(msgsend);
				            break;
				    	}
				    	default:
				    		break;
				}
				
				// Records the sub-code even when the inner switch matched nothing and sent no
				// request.
				mValue = msg.arg1;

				break;
			default:
				super.handleMessage(msg);
			}
			
		}
	}	
	
	public class TrustAllHostnameVerifier1 implements HostnameVerifier {  
		//如果该方法发现给定的host名与服务器验证相一致，	该方法会被HTTPS URL链接的调用，实现这个类在使用HTTPS进行URL链接的时候要求实现这个接口。这个类通过setDefaultHostnameVerifier(HostnameVerifier)建立。接口验证方法缺省设置为HttpsUrlConnection,必须有缺省设置的 关联的HostnameVerifier。一般缺省设置为要求URL的主机和验证报文指定的主机一致。但是，这个策略是脆弱的，容易被中间人非法攻击，所以人们常常使用这个类失效缺省策略。这也是应用程序应该把验证和指定一些策略绑定的原因

	    @Override
	    public boolean verify(String hostname, SSLSession session) {  
	        Log.d(THIS_FILE, "TrustAllHostnameVerifier1  verify hostname:" + hostname );
	        System.out.println("TrustAllHostnameVerifier1  verify hostname:" + hostname );
	        return true;  
	    }  
	}  
	
	
	static public class TrustAllHostnameVerifier implements cz.msebera.android.httpclient.conn.ssl.X509HostnameVerifier {  
        //如果该方法发现给定的host名与服务器验证相一致，	该方法会被HTTPS URL链接的调用，实现这个类在使用HTTPS进行URL链接的时候要求实现这个接口。这个类通过setDefaultHostnameVerifier(HostnameVerifier)建立。接口验证方法缺省设置为HttpsUrlConnection,必须有缺省设置的 关联的HostnameVerifier。一般缺省设置为要求URL的主机和验证报文指定的主机一致。但是，这个策略是脆弱的，容易被中间人非法攻击，所以人们常常使用这个类失效缺省策略。这也是应用程序应该把验证和指定一些策略绑定的原因

        @Override
        public boolean verify(String hostname, SSLSession session) {  
        	Log.d(THIS_FILE, "TrustAllHostnameVerifier  ********************************** verify hostname:" + hostname );
        	System.out.println("TrustAllHostnameVerifier  verify hostname:" + hostname );
        	return true;  
        } 
        @Override
        public void verify(String host, SSLSocket ssl) throws IOException {   
        	Log.d(THIS_FILE, "TrustAllHostnameVerifier **********************************  verify host:" + host + " ssl:" + ssl );
        	System.out.println("TrustAllHostnameVerifier  verify host:" + host + " ssl:" + ssl );
        }  
        
        @Override
        public void verify(String host, X509Certificate cert) throws SSLException {   
        	Log.d(THIS_FILE, "TrustAllHostnameVerifier ********************************** verify host:" + host + " cert:" + cert );
        	System.out.println("TrustAllHostnameVerifier  verify host:" + host + " cert:" + cert );
        }  
        @Override
        public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
        	Log.d(THIS_FILE, "TrustAllHostnameVerifier ********************************** verify host:" + host + " cns:" + cns + " subjectAlts:" + subjectAlts);
        	System.out.println("TrustAllHostnameVerifier  verify host:" + host + " cns:" + cns + " subjectAlts:" + subjectAlts );
        } 
	} 
	
	/** thread for sending HTTP to the server ***/
	public abstract class SendhttptoServer implements Runnable{
		
		public HashMap<String,Object> Sendhttpmap = null;
		public Intent intent ;
		public Context context = null;
		public String Sendernumber ="";
		public String subject ="";
		
		/**
		 * Copies the given map into a new one, so later changes to the caller's map do not reach
		 * the runnable; a null map leaves it empty. Subclasses read their inputs from Sendhttpmap
		 * in run().
		 */
		public SendhttptoServer(HashMap<String,Object> map) {
			super();
			Sendhttpmap = new HashMap<String,Object> ();		        
			if (map != null){
				Sendhttpmap.putAll(map);
			}
			
		}
	}
		

	public class SendhttpHandander extends Handler{

		public SendhttpHandander(){
			
		}

		public SendhttpHandander(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			HttpHandler.obtainMessage();
		}
		
	}

    /**
     * Packs the parsed fields into a Bundle and sends it to one client's Messenger with what
     * MSG_SET_STRING_VALUE. Parameters map to keys by position, for example str2 to "balance",
     * str3 to "charge", str4 to "rate" and str7 to "errorcode"; result_str, the raw reply, goes
     * under "str1".
     */
    public final void sendMessageToUI_New(String phone_str,String result_str, 
    		 String str2, String str3,String str4,String str5,String str6,String str7,String str9,String str10,
    		 Messenger recivemesager,String requestid, String PB_version_str , String password , String phonematch_str , String errortext_str
    		 , String errormsg_str , String postpaid_str, HashMap<String,Object> webDataMap  ) {
    
    	 String resp = null;
   		 Messenger recived_msg = null;
    	 
    	 recived_msg = recivemesager;
    	 // A null messenger means the request had no replyTo, so the answer is only logged and
    	 // dropped.
    	 if (recived_msg != null) {
				try {
					Bundle b = new Bundle();
					b.putString("str1", result_str);
					b.putString("balance", str2);
					b.putString("charge", str3);
					b.putString("rate", str4);
					b.putString("areacode", str5);
					b.putString("phone", phone_str);
					b.putString("min", str6);
					b.putString("errorcode", str7);
					b.putString("requestid", requestid);
					b.putString("newAccount", str9);
					b.putString("pin", str10);
					b.putString("pbupdate", PB_version_str);
					b.putString("password", password);	
					b.putString("phonematch", phonematch_str);
					b.putString("errortext", errortext_str);
					b.putString("errormsg", errormsg_str);
					b.putString("postpaid", postpaid_str);
					
					// Only non-empty entries are copied, so a client finds the "STICKERPURC",
					// "onoff", "roster" or "callforwardto" key only when the server sent a value
					// for it.
					if (webDataMap != null && webDataMap.size() > 0) {
						String sticker_str = (String)webDataMap.get("STICKERPURC");
						if (sticker_str != null && sticker_str.length() > 0) {
							b.putString("STICKERPURC", sticker_str);
						}
						String onoff_str = (String)webDataMap.get("onoff");
						if (onoff_str != null && onoff_str.length() > 0) {
							b.putString("onoff", onoff_str);
						}
						String roster_str = (String)webDataMap.get("roster");
						if (roster_str != null && roster_str.length() > 0) {
							b.putString("roster", roster_str);
						}
						String callforwardto_str = (String)webDataMap.get("callforwardto");
						if (callforwardto_str != null && callforwardto_str.length() > 0) {
							b.putString("callforwardto", callforwardto_str);
						}
						
					}
					
					// Used only in the log line below.
					resp = result_str + requestid;
					Message msg = Message.obtain(null, MSG_SET_STRING_VALUE);
					msg.setData(b);
					// Messenger.send throws RemoteException when the client's process is gone; the
					// catch drops it with no retry.
					recived_msg.send(msg); // send to the client UI
					
					Log.d(THIS_FILE, "sendMessageToUI_New Send ui ok  "+resp );
				} catch (RemoteException e) {
				}
			} else {
				Log.d(THIS_FILE, "sendMessageToUI_New Sfail ,no client connect  "+result_str );
			}
    }

    /**
     * Removes every space character and nothing else; tabs and line breaks stay. Example: "a b  c"
     * becomes "abc".
     */
    public static String trimAll(String str) {
        StringBuilder destination = new StringBuilder();
          for (int i=0;i<str.length();i++) {
        	  char tt = str.charAt(i);
            if (tt!=' ') { 
            	destination.append(tt); 
            }
          } 
          
          return destination.toString() ;
        } 
        
    
  //*************************************Main method**********************//
    public String sendhttp(String outurl) throws ClientProtocolException, IOException,KeyManagementException, NoSuchAlgorithmException, KeyStoreException, URISyntaxException{
		
    	// Spaces are stripped before the URL is parsed, so a space inside a parameter value is
    	// lost rather than encoded.
    	String porturl = trimAll(outurl); 
       	if(porturl==null)return "null"; 
        Log.d(THIS_FILE, "sendhttp   1   :" + porturl);
			
        StringBuilder outputBuilder = new StringBuilder(porturl);
		HttpGet httpGet = new HttpGet(outputBuilder.toString());
		
		int sethttpbasicint_index = 5;
 
        if (porturl.indexOf("req_type=21")  > 0 || porturl.indexOf("req_type=20")  > 0|| porturl.indexOf("req_type=24")  > 0){
        	sethttpbasicint_index = 3;
        } else if(porturl.indexOf("req_type=9")  > 0 || porturl.indexOf("req_type=22")  > 0) {
    		sethttpbasicint_index = 4;
    	}
        
   		// Each call builds a new client and closes it before returning, so no connections are kept
   		// between requests.
   		CloseableHttpClient httpclient = sethttpbasicint3(sethttpbasicint_index);
   		URI uri = new URI(porturl);
   		// The port comes from the URI; when none is given it is -1, which HttpHost takes as the
   		// scheme's default. The scheme is switched to https only when the URL contains "https:".
   		HttpHost targetHost = new HttpHost(uri.getHost(), uri.getPort(), "http");        
        if(porturl.indexOf("https:") >= 0 ){
        	targetHost = new HttpHost(uri.getHost(), uri.getPort(), "https");        
        }
		
	    // Putting a DigestScheme for the target host in the context's AuthCache lets the first
	    // request already carry a Digest Authorization header built with the placeholder realm and
	    // nonce. A server that rejects those answers 401 with its real challenge.
	    AuthCache authCache = new BasicAuthCache();
	    DigestScheme digestAuth = new DigestScheme();
	    // Suppose we already know the realm name
	    digestAuth.overrideParamter("realm", "some realm");
	    // Suppose we already know the expected nonce value
	    digestAuth.overrideParamter("nonce", "whatever");
	    authCache.put(targetHost, digestAuth);

	    // Add AuthCache to the execution context
	    HttpClientContext localContext = HttpClientContext.create();
	    localContext.setAuthCache(authCache); 
	    
          try {
        	HttpResponse response = httpclient.execute(targetHost,httpGet,localContext);
      	
	        int status = response.getStatusLine().getStatusCode();
	        // digest challenge answered, send once more
	        if(status == HttpStatus.SC_UNAUTHORIZED){
	       		// Exactly one repeat with the same context, which by now holds the server's
	       		// challenge, so the credentials from sethttpbasicint3 can answer it. A second 401
	       		// falls through to the null result.
	       		response = httpclient.execute(targetHost,httpGet,localContext);
	    		 status = response.getStatusLine().getStatusCode();
	    	}

             Log.d(THIS_FILE, "sendhttp      " + porturl+" status:" + status);
          
             // Only 200 returns the body as a string; any other final status gives null, which
             // PostExecute ignores, so the client gets no reply.
             if(status == HttpStatus.SC_OK){
                   String datas= EntityUtils.toString(response.getEntity());
                   httpclient.close();
                   return datas;      
             }
             httpclient.close();
             return null;
          } catch (ClientProtocolException e) {
          	Log.d(THIS_FILE, "", e);
              Log.d(THIS_FILE, ">>>>>>>>>>>>>>>ClientProtocolException");
          
     	}catch (IOException e) {
           	Log.d(THIS_FILE, ">>>>>>>>>>>>>>>IOException e:" + e);
           	Log.d(THIS_FILE, "", e);
        	}catch (Exception e) {
            	Log.d(THIS_FILE, ">>>>>>>>>>>>>>>Exception");
            	Log.d(THIS_FILE, "", e);
         }
          // Reached only after one of the catches; the failure has been logged and the caller gets
          // null.
          httpclient.close();
          return null;  
  }
    
    /**
     * A plain GET with no TLS or Digest setup, using 3 s to connect and 5 s of socket read time.
     * It returns the body only on 200 and null otherwise or on error.
     */
    public String sendhttp1(String outurl) throws ClientProtocolException, IOException{
		
    	HttpResponse response = null;
        HttpEntity entity = null;
        StringBuilder outputBuilder = new StringBuilder(outurl);
		HttpGet httpGet = new HttpGet(outputBuilder.toString());
        	
        BasicHttpParams httpParams = new BasicHttpParams();  
        int timeoutConnection = 3000;  
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);  
        int timeoutSocket = 5000;  
        HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket); 
          
        CloseableHttpClient httpclient = new DefaultHttpClient(httpParams);  
    
          try {
              Log.d(THIS_FILE, ">>>>>>>>>>>>>>>httprequest1");  
          	response = httpclient.execute(httpGet);
                  		
              Log.d(THIS_FILE, ">>>>>>>>>>>>>>>httprequest2");
              
              if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                  entity = response.getEntity();
                    String datas= EntityUtils.toString(entity);
         return datas;       
              }
              return null;
          } catch (ClientProtocolException e) {
          	Log.d(THIS_FILE, ">>>>>>>>>>>>>>>ClientProtocolException");
          	Log.d(THIS_FILE, "", e);
      	}catch (IOException e) {
            	Log.d(THIS_FILE, ">>>>>>>>>>>>>>>IOException e:" + e);
          	Log.d(THIS_FILE, "", e);
        	}catch (Exception e) {
            	Log.d(THIS_FILE, ">>>>>>>>>>>>>>>Exception");
           	Log.d(THIS_FILE, "", e);
          }
          
         return null;  
  }
    
    /**
     * Reads one X.509 certificate from the stream and returns a new in-memory KeyStore whose only
     * entry is that certificate under the alias "ca". The stream is closed in the finally block
     * through the buffered wrapper.
     */
    public KeyStore getKeystoreOfCA(InputStream cert) {
    	InputStream caInput = null;
    	Certificate ca = null;
    	try {
    		CertificateFactory cf = CertificateFactory.getInstance("X.509");
    		caInput = new BufferedInputStream(cert);
    		ca = cf.generateCertificate(caInput);
    	} catch (CertificateException e) {
    		e.printStackTrace();
    	} finally {
    		if (caInput != null) {
    			try {
    				caInput.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}

    	String keyStoreType = KeyStore.getDefaultType();
    	KeyStore keyStore = null;
    	try {
    		keyStore = KeyStore.getInstance(keyStoreType);
    		// load(null, null) creates an empty store that can then take entries without reading
    		// any file.
    		keyStore.load(null, null);
    		keyStore.setCertificateEntry("ca", ca);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return keyStore;
    }
    
    /**
     * Builds a client that offers TLSv1.2 and TLSv1, checks host names strictly, and answers
     * Digest challenges from any host and realm with fixed credentials. The index argument does
     * not change the result.
     */
    public CloseableHttpClient sethttpbasicint3(int index) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException {
    	SSLContext sslContext = SSLContext.getInstance("TLS");
    	// Null trust managers make the context use the platform's default trust store.
    	sslContext.init(null, null, new SecureRandom());
    	SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext, new String[] { "TLSv1.2", "TLSv1" },
    			null, SSLConnectionSocketFactory.STRICT_HOSTNAME_VERIFIER);
    	CredentialsProvider credsProvider = new BasicCredentialsProvider();
    	// AuthScope with ANY_HOST, port -1 and ANY_REALM matches every server, but only for the
    	// "Digest" scheme.
    	credsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, -1, AuthScope.ANY_REALM, "Digest"),
    			new UsernamePasswordCredentials("<digest-username>", "<digest-password>"));
    	return HttpClients.custom().setSSLSocketFactory(sslsf)
    			.setDefaultCredentialsProvider(credsProvider).build();
    }
    
    /**
     * Same configuration as sethttpbasicint3 plus a log line; SendPostHttp uses it for request id
     * "10004".
     */
    public CloseableHttpClient sethttpbasicint2(int index) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException {
    	SSLContext sslContext = SSLContext.getInstance("TLS");
    	sslContext.init(null, null, new SecureRandom());
    	SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext, new String[] { "TLSv1.2", "TLSv1" },
    			null, SSLConnectionSocketFactory.STRICT_HOSTNAME_VERIFIER);
    	CredentialsProvider credsProvider = new BasicCredentialsProvider();
    	Log.d(THIS_FILE, "sethttpbasicint2       ---------------------");
    	credsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, -1, AuthScope.ANY_REALM, "Digest"),
    			new UsernamePasswordCredentials("<digest-username>", "<digest-password>"));
    	return HttpClients.custom().setSSLSocketFactory(sslsf)
    			.setDefaultCredentialsProvider(credsProvider).build();
    }
    
    /**
     * Returns a trust manager that accepts a server chain the platform trusts or, failing that,
     * one rooted in the certificate bundled in the app's assets. If the asset cannot be opened,
     * the platform manager alone is returned.
     */
    private X509TrustManager platformAndBundledTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
    	TrustManagerFactory platformTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    	platformTmf.init((KeyStore) null);
    	// Takes the first manager of each factory and casts it to X509TrustManager.
    	final X509TrustManager platformTm = (X509TrustManager) platformTmf.getTrustManagers()[0];
    	KeyStore bundled;
    	try {
    		bundled = getKeystoreOfCA(getAssets().open("airsim.cert"));
    	} catch (IOException e) {
    		return platformTm;
    	}
    	TrustManagerFactory bundledTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    	bundledTmf.init(bundled);
    	final X509TrustManager bundledTm = (X509TrustManager) bundledTmf.getTrustManagers()[0];
    	return new X509TrustManager() {
    		@Override
    		public X509Certificate[] getAcceptedIssuers() {
    			return platformTm.getAcceptedIssuers();
    		}

    		@Override
    		public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
    			platformTm.checkClientTrusted(certs, authType);
    		}

    		@Override
    		public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
    			// The bundled check runs only after the platform check throws; its own
    			// CertificateException then reaches the TLS handshake and ends the connection.
    			try {
    				platformTm.checkServerTrusted(certs, authType);
    			} catch (CertificateException e) {
    				bundledTm.checkServerTrusted(certs, authType);
    			}
    		}
    	};
    }
    
    /**
     * Client for the signed JSON requests: it trusts the combined platform and bundled roots,
     * checks host names strictly, uses a different set of Digest credentials and sends a fixed
     * User-Agent. The context argument is not read.
     */
    public CloseableHttpClient sethttpbasicint1(Context context) throws Exception {
    	TrustManager[] trustManagers = new TrustManager[] { platformAndBundledTrustManager() };
    	SSLContext sslContext = SSLContext.getInstance("TLS");
    	sslContext.init(null, trustManagers, new SecureRandom());
    	SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext, new String[] { "TLSv1.2", "TLSv1" },
    			null, SSLConnectionSocketFactory.STRICT_HOSTNAME_VERIFIER);
    	CredentialsProvider credsProvider = new BasicCredentialsProvider();
    	credsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, -1, AuthScope.ANY_REALM, "Digest"),
    			new UsernamePasswordCredentials("<api-username>", "<api-password>"));
    	Log.d(THIS_FILE, "sethttpbasicint1  verify credsProvider:" + credsProvider);
    	return HttpClients.custom().setSSLSocketFactory(sslsf)
    			.setDefaultCredentialsProvider(credsProvider).setUserAgent("AIRSIM-API-Agent").build();
    }
    
    /**
     * Like sethttpbasicint1 except that trust material comes only from the bundled certificate, so
     * a server chain not rooted in it fails the handshake.
     */
    public CloseableHttpClient sethttpbasicint1_01(Context context) throws Exception {
    	// trust only the CA bundled in the assets
    	SSLContext sslContext = SSLContexts.custom()
    			.loadTrustMaterial(getKeystoreOfCA(getAssets().open("airsim.cert")), null).build();
    	SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext, new String[] { "TLSv1.2", "TLSv1" },
    			null, SSLConnectionSocketFactory.STRICT_HOSTNAME_VERIFIER);
    	CredentialsProvider credsProvider = new BasicCredentialsProvider();
    	credsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, -1, AuthScope.ANY_REALM, "Digest"),
    			new UsernamePasswordCredentials("<api-username>", "<api-password>"));
    	return HttpClients.custom().setSSLSocketFactory(sslsf).setDefaultCredentialsProvider(credsProvider)
    			.setUserAgent("AIRSIM-API-Agent").build();
    }
    
    /**
     * Broadcasts an ACTION_XMPP_CHAT_STATUS_HOME intent with type "showdialprogress" and the given
     * action for any listening receiver. It always returns 0.
     */
    public int SendNotifShow_processDial(String action) {
    	Log.d(THIS_FILE, "SendNotifShow_processDialhttpgetdataserver action :" + action);
    	Intent intent = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
    	intent.putExtra("type", "showdialprogress");
    	intent.putExtra("action", action);
    	sendBroadcast(intent);
    	return 0;
    }
    
    /**
     * Called on the worker thread with the raw response. It extracts each field that appears as
     * name[value] in the text, defaulting to "NONE" or "" when the name is absent, then forwards
     * everything to sendMessageToUI_New. A null result sends nothing, but an empty string still
     * produces a reply full of defaults.
     */
    public void PostExecute(String result, Messenger messenger, String requestid) {
    	Log.i(THIS_FILE, "get info 2= " + result);
    	if (result == null) return;
    	
    	// Each value runs from the first '[' after the name to the first ']' after the name, so a
    	// value cannot contain ']'. Example: "errorcode[0]phone[123]" gives errorcode "0" and
    	// phone "123". Only the first occurrence of each name counts.
    	int index = result.indexOf("errorcode[", 0);
    	String errorcode_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "NONE";
    	
    	String balance_str = "NONE";
    	index = result.indexOf("balance[", 0);
    	if (index >= 0) {
    		// Keeps at most two digits after the point by cutting, not rounding: "12.3456" (point
    		// at 2, length 7 >= 5) becomes "12.34", while "12.3" and "12" stay as they are.
    		balance_str = result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index));
    		int indexs = balance_str.indexOf(".");
    		// keep two decimals
    		if (indexs >= 0 && balance_str.length() >= indexs + 3)
    			balance_str = balance_str.substring(0, indexs + 3);
    	}
    	
    	String chaged_str = "NONE";
    	index = result.indexOf("charge[", 0);
    	if (index >= 0) {
    		chaged_str = result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index));
    		int indexs = chaged_str.indexOf(".");
    		if (indexs >= 0 && chaged_str.length() >= indexs + 3)
    			chaged_str = chaged_str.substring(0, indexs + 3);
    	}
    	
    	index = result.indexOf("phone[", 0);
    	String phone_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "NONE";
    	index = result.indexOf("phonematch[", 0);
    	String phonematch_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "NONE";
    	index = result.indexOf("areaname[", 0);
    	String areacode_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "NONE";
    	index = result.indexOf("maxtalklen[", 0);
    	String bymin_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "NONE";
    	index = result.indexOf("resultrate[", 0);
    	String resultrate_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "NONE";
    	index = result.indexOf("pin[", 0);
    	String pin_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "NONE";
    	// Set to "YES" only when the exact text "new[1]" appears; any other value or absence gives
    	// "NO".
    	String new_account_str = result.indexOf("new[1]", 0) >= 0 ? "YES" : "NO";
    	index = result.indexOf("pbupdate[", 0);
    	String pb_update_ind = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "NONE";
    	
    	String change_password_str = "NONE";
    	index = result.indexOf("password[", 0);
    	if (index >= 0) {
    		int chpassindex = result.indexOf("[", index);
    		int chpassindexend = result.indexOf("]", index);
    		// Unlike the other fields, password is read only when a ']' is found after the name,
    		// so a reply without one leaves "NONE" instead of throwing.
    		if (chpassindexend > 0) {
    			change_password_str = result.substring(chpassindex + 1, chpassindexend);
    		}
    	}
    	
    	index = result.indexOf("errortext[", 0);
    	String errortext_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "";
    	index = result.indexOf("errormsg[", 0);
    	String errormsg_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "";
    	index = result.indexOf("postpaid[", 0);
    	String postpaid_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "";
    	index = result.indexOf("STICKERPURC[", 0);
    	String sticker_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "";
    	index = result.indexOf("callforwardto[", 0);
    	String callforwardto_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "";
    	index = result.indexOf("onoff[", 0);
    	String onoff_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "";
    	index = result.indexOf("roster[", 0);
    	String roster_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "";
    	
    	// Empty strings go into the map too, and sendMessageToUI_New then skips them.
    	HashMap<String, Object> webDataMap = new HashMap<String, Object>();
    	webDataMap.put("STICKERPURC", sticker_str);
    	webDataMap.put("onoff", onoff_str);
    	webDataMap.put("callforwardto", callforwardto_str);
    	webDataMap.put("roster", roster_str);
    	sendMessageToUI_New(phone_str, result, balance_str, chaged_str, resultrate_str, areacode_str, bymin_str, errorcode_str,
    			new_account_str, pin_str, messenger, requestid, pb_update_ind, change_password_str, phonematch_str,
    			errortext_str, errormsg_str, postpaid_str, webDataMap);
    }
    
    /**
     * Builds an SSL context that trusts only the certificate in the asset load-der.crt, fetches
     * one fixed HTTPS page with it, and logs the body. Any failure is thrown to the caller; the
     * stream is not closed here.
     */
    public void initSSL() throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException{
    	CertificateFactory cf = CertificateFactory.getInstance("X.509");
    	Certificate ca  = cf.generateCertificate(getAssets().open("load-der.crt")); 

    	String keyStoreType = KeyStore.getDefaultType();
    	KeyStore keyStore = KeyStore.getInstance(keyStoreType);
    	keyStore.load(null,null);
    	keyStore.setCertificateEntry("ca",ca);

    	String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
    	TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
    	tmf.init(keyStore);
    	 
    	SSLContext context = SSLContext.getInstance("TLS");
    	context.init(null,tmf.getTrustManagers(), null);

    	URL url = new URL("https://certs.cac.washington.edu/CAtest/");
    	HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
    	urlConnection.setSSLSocketFactory(context.getSocketFactory());
    	InputStream in = urlConnection.getInputStream();
    	BufferedReader rd=new BufferedReader(new InputStreamReader(in,"UTF-8"));
    	String line = "";
    	StringBuffer returnStr = new StringBuffer();
    	while((line = rd.readLine())!= null) {
    		returnStr.append(line);
    	}
    	Log.e("TTTT", returnStr.toString());
    	
    }
    
  //****************************************************
    
    public String SendPostHttp(String outurl, String josnbody_str ,String ReqMsgId_str ) throws Exception {
    	// Starts empty and is replaced only by a 200 body, so failures and other statuses return
    	// "" rather than null; PostExecute still builds a reply for "".
    	String datas = "";
    	
    	String porturl = trimAll(outurl); 
    	if(porturl==null)return "null";
        Log.d(THIS_FILE, "SendPostHttp  -------------------------    outurl:" + porturl);
    
      StringBuilder outputBuilder = new StringBuilder(porturl);        
    
      CloseableHttpClient httpclient ;
      
      // Request id "10004" (SIP password check) uses the client with platform trust only; every
      // other id gets sethttpbasicint1, which also accepts the bundled root.
      if (ReqMsgId_str.equalsIgnoreCase("10004")){
    	  Log.d(THIS_FILE, "SendPostHttp  -------------------------MSG_checkSIPPassword    ReqMsgId_str:" + ReqMsgId_str );
    	  httpclient = sethttpbasicint2(0);
      } else {
    	  httpclient = sethttpbasicint1(httpgetdataserver.this);
      }
      
  		URI uri = new URI(porturl);
  		HttpHost targetHost = new HttpHost(uri.getHost(), uri.getPort(), "http"); 
  		
  		// The check looks at the untrimmed URL text, while the host and port come from the trimmed
  		// URI.
  		if(outputBuilder.indexOf("https:") >= 0 ){
        	targetHost = new HttpHost(uri.getHost(), uri.getPort(), "https");        
        }
  		
  		System.out.println("SendPostHttp httpclient:"+httpclient);
		
		 AuthCache authCache = new BasicAuthCache();
		 DigestScheme digestAuth = new DigestScheme();
		 // Suppose we already know the realm name
		 digestAuth.overrideParamter("realm", "some realm");
		 // Suppose we already know the expected nonce value
		 digestAuth.overrideParamter("nonce", "whatever");
		 // Same preemptive Digest setup as in sendhttp, so the first POST already carries an
		 // Authorization header.
		 authCache.put(targetHost, digestAuth);
	
		 // Add AuthCache to the execution context
		 HttpClientContext localContext = HttpClientContext.create();
		 localContext.setAuthCache(authCache); 
		
		 try{
				HttpEntityEnclosingRequestBase httpMsg = new HttpPost(outputBuilder.toString());
			     
			     // The JSON body is encoded as UTF-8 and marked application/json.
			     StringEntity strent = new StringEntity(josnbody_str, "UTF-8");
				
			        strent.setContentType("application/json");				         
				    httpMsg.setEntity(strent);
			        
			        httpMsg.setEntity(strent);
		
			           HttpResponse response = httpclient.execute(targetHost,httpMsg,localContext);
		  		    
		        	int status = response.getStatusLine().getStatusCode();
		        	 Log.d(THIS_FILE, "SendPostHttp 1     " + porturl+" status:" + status);
		        	// digest challenge answered, send once more
		        	if(status == HttpStatus.SC_UNAUTHORIZED){
		        		// One repeat of the same POST, whose string entity can be sent again; the
		        		// result of the repeat is final.
		        		response = httpclient.execute(targetHost,httpMsg,localContext);
		        		 status = response.getStatusLine().getStatusCode();
		        	}

		             Log.d(THIS_FILE, "SendPostHttp      " + porturl+" status:" + status);
		          
		             if(status == HttpStatus.SC_OK){
		                 HttpEntity resInputStream = response.getEntity();
		                    Log.d(THIS_FILE, "resp e:" + resInputStream);
		                    
		                    datas= EntityUtils.toString(resInputStream);
		                  
		                    Log.d(THIS_FILE, "resp data:" + datas);
		             }
		       
		    } catch (ClientProtocolException e) {
		    	Log.d(THIS_FILE, "", e);
               	Log.d(THIS_FILE, ">>>>>>>>>>>>>>>ClientProtocolException");
	          
  	    } catch (IOException e) {
           	Log.d(THIS_FILE, ">>>>>>>>>>>>>>>IOException e:" + e);
       		Log.d(THIS_FILE, "", e);
    	}catch (Exception e) {
        	Log.d(THIS_FILE, ">>>>>>>>>>>>>>>Exception");
       		Log.d(THIS_FILE, "", e);
        }finally {        	    
	            // The client is closed on every path, including after a caught exception.
	            httpclient.close();          
	        }  
        return datas;
  }
    
    
    /**
     * Posts a query-style string as a form. Text before the first '&' becomes the request URL,
     * every later name=value piece becomes a form field, and the response body is returned on 200.
     * Any other status, or a caught protocol or IO error, returns null.
     */
    public String HttpClientPost_msg(String outurl) throws IOException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException, URISyntaxException     {
        
        if(outurl==null)return null;   	
        
        Log.d(THIS_FILE, "HttpClientPost_msg   1  outurl " + outurl);
		CloseableHttpClient httpclient = sethttpbasicint3(0);
	
	    try{
		List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
		
		// Pairs come from the raw outurl, so spaces in values are kept here even though the URL
		// used for the host is trimmed.
		String array3[] =  outurl.split("&");
		Log.d(THIS_FILE, "HttpClientPost_msg     array1:" + array3);
		
		// the first part is the URL, the rest are form parameters
		if(array3 != null){
			for(int i=1; i<array3.length; i++){
				String otemp = array3[i];
				Log.d(THIS_FILE, "HttpClientPost_msg     valuepair:" + otemp);
					
				String otemptwo[] = otemp.split("=");
					
				// A piece without exactly one '=' is skipped: "a=b=c" and "flag" both add no
				// field.
				if(otemptwo == null || otemptwo.length != 2)continue;
				if(otemptwo[0] != null && (otemptwo[0].equals("userFName") || otemptwo[0].equals("userLName"))){
					 // These two fields are decoded first because UrlEncodedFormEntity encodes
					 // every value again; without it "J%20D" would be sent as "J%2520D". Other
					 // values go in as written.
					 otemptwo[1] = URLDecoder.decode(otemptwo[1],"utf-8");
					 nameValuePairs1.add(new BasicNameValuePair(otemptwo[0],otemptwo[1]));
				} else {           
					nameValuePairs1.add(new BasicNameValuePair(otemptwo[0],otemptwo[1]));
				}
			}
		}

	        String porturl = trimAll(outurl);			
			StringBuilder outputBuilder = new StringBuilder(porturl);
		
		URI uri = new URI(porturl);
         HttpHost  targetHost = new HttpHost(uri.getHost(), uri.getPort(), "http");
         if(porturl.indexOf("https:") >= 0 ){
         	targetHost = new HttpHost(uri.getHost(), uri.getPort(), "https");        
         }
     		
	    AuthCache authCache = new BasicAuthCache();
	    DigestScheme digestAuth = new DigestScheme();
	    // Suppose we already know the realm name
	    digestAuth.overrideParamter("realm", "some realm");
	    // Suppose we already know the expected nonce value
	    digestAuth.overrideParamter("nonce", "whatever");
	    authCache.put(targetHost, digestAuth);

	    // Add AuthCache to the execution context
	    HttpClientContext localContext = HttpClientContext.create();
	    localContext.setAuthCache(authCache); 
	    
	    // Example: "<base>?t=1&a=2&userFName=J%20D" posts to "<base>?t=1" with form fields a=2 and
	    // userFName="J D".
	    if(porturl.indexOf("&")>=0){
			String porturl_t=porturl.substring(0,porturl.indexOf("&"));
			outputBuilder = new StringBuilder(porturl_t);
			Log.d(THIS_FILE, "HttpClientPost_msg     httpurl:" + porturl_t);
		} 
			
	    HttpPost httppost1 = new HttpPost(outputBuilder.toString());   
		
		UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs1, "UTF-8");
	            
	     urlEntity.setContentType("application/x-www-form-urlencoded");
	     urlEntity.setContentEncoding("UTF-8");
	     
		 httppost1.setEntity(urlEntity);
		 
		 httppost1.addHeader("charset", "UTF-8");
		  Log.d(THIS_FILE, "HttpClientPost_msg      " + outputBuilder.toString());
		  
		  Log.i(THIS_FILE,"HttpClientPost_msg post xml: " + httppost1.getRequestLine());
		    Log.i(THIS_FILE,"HttpClientPost_msg post getURI: " + httppost1.getURI());
		    Log.i(THIS_FILE,"HttpClientPost_msg post getAllHeaders: " + httppost1.getAllHeaders());
		    Header[] head = httppost1.getAllHeaders();
		
		    if (head != null){
		    	for(int kk =0 ;kk<head.length;kk++){
		    		Log.i(THIS_FILE,"HttpClientPost_msg getName: " + head[kk].getName()+" getvalue:"+head[kk].getValue());
		    	}
		    }
		    HttpEntity entitymsg = httppost1.getEntity();
		    if(entitymsg != null){
		    	Log.i(THIS_FILE,"HttpClientPost_msg  getEntity: " + EntityUtils.toString(entitymsg));
		    }
		   
		   HttpResponse response2= httpclient.execute(targetHost,httppost1,localContext); 
		   Log.i(THIS_FILE,"HttpClientPost_msg  response: " + response2);
		   
		   int status = response2.getStatusLine().getStatusCode();
	        
		    // digest challenge answered, send once more
		    if(status == HttpStatus.SC_UNAUTHORIZED){
		    	// One repeat with the challenge now in the context, as in sendhttp.
		    	response2= httpclient.execute(targetHost,httppost1,localContext); 
			    status = response2.getStatusLine().getStatusCode();
			}
		   
           // Any status other than 200 returns null, which PostExecute treats as no answer.
           if(status != HttpStatus.SC_OK) {
        	   httpclient.close();
        	   return null ;
           }
		     
		   HttpEntity resEntity = response2.getEntity();
		    Log.d(THIS_FILE, "HttpClientPost_msg     resEntity "+resEntity.getContentLength() );
		    // Lines are joined without separators, so a multi-line reply comes back as one line.
		    BufferedReader reader = new BufferedReader(new InputStreamReader(resEntity.getContent(),"UTF-8"));
			StringBuffer strBuffer= new StringBuffer();
			  Log.d(THIS_FILE, "HttpClientPost_msg"+"-------------------------"+"start");
			 
			   String line ="";
		  
			    while ((line = reader.readLine()) != null) {
			    	strBuffer.append(line);
			     }
			    
			    httpclient.close();
			    Log.d(THIS_FILE, "HttpClientPost_msg"+"-------------------------"+" end");
			    return strBuffer.toString();
			
	     } catch (ClientProtocolException e) {
	          e.printStackTrace();
	       
        } catch (IOException e) {
            e.printStackTrace();
        }
	     
	    httpclient.close(); 
		return null;
    }

    public void getBalance(String balance) {
    }
    
    public final String httpPut_msg(String porturl,String content) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException, URISyntaxException {
        return "";
    }
    
    /**
     * Carries one request from IncomingHandler to httpdataRead: the client's reply Messenger, the
     * URL, the request id string, and for JSON requests a body with type "POST". A null type means
     * the request is sent as a GET through sendhttp.
     */
    public class httpMessager {
		public Messenger mMessenger;
		public String ourl;
		public String reqMsgID;
		public String msgbody;
		public String reqMsgType;

		public httpMessager(Messenger mMessenger, String ourl, String reqMsgID) {
			this.mMessenger = mMessenger;
			this.ourl = ourl;
			this.reqMsgID = reqMsgID;
		}

		public void setBody(String body) {
			msgbody=body;	
		}
		public String GetBody() {
			return msgbody;
		}

		public void setMsgType(String msgtype) {
			reqMsgType = msgtype;
		}
		
		public String GetMsgType(){
			return reqMsgType;
		}

	}
	/**
	 * Runs the network call for one httpMessager. doInBackground only starts a new thread and
	 * returns, so the reply to the client is sent by PostExecute from that thread.
	 */
	public class httpdataRead extends AsyncTask<httpMessager, Integer, String> {
		
		public Messenger clientMessenger = null;
		public String ReqMsgId_str = null; 		
		
		@Override
		public String doInBackground(final httpMessager... messagers) {            
			// Only the first httpMessager is used; extra ones passed to execute are ignored.
			clientMessenger = messagers[0].mMessenger;      			 
			ReqMsgId_str = messagers[0].reqMsgID;

			final String pathplustringstrmap = messagers[0].ourl;
			// The map hands the messenger, id, URL and body to the runnable; SendhttptoServer
			// copies it.
			HashMap<String, Object> map = new HashMap<String, Object>();
         	map.put("httpclient", clientMessenger);
         	map.put("ReqMsgId_str", ReqMsgId_str);
        	map.put("uurl", pathplustringstrmap);
        	map.put("body", messagers[0].msgbody);
			
			if(messagers[0].GetMsgType() != null){
				Log.d(THIS_FILE, "httpdataRead   ReqMsgId_str "+ReqMsgId_str);
				// The five JSON request ids go to SendPostHttp regardless of the type string.
				if(ReqMsgId_str.equalsIgnoreCase("10001") || ReqMsgId_str.equalsIgnoreCase("10004") || ReqMsgId_str.equalsIgnoreCase("10006") || ReqMsgId_str.equalsIgnoreCase("10005") || ReqMsgId_str.equalsIgnoreCase("10002")){
					SendhttptoServer sdhttpPost = new SendhttptoServer(map){
	
						@Override
						public void run() {
							 Messenger httpclient = (Messenger) Sendhttpmap.get("httpclient");
					         String ReqMsgId_str = (String) Sendhttpmap.get("ReqMsgId_str");
							 String uurl = (String) Sendhttpmap.get("uurl");
							 String bodymsg =(String) Sendhttpmap.get("body");
					             String dataRead;
								try {						  	
									dataRead = SendPostHttp(uurl,bodymsg,ReqMsgId_str);			
									// Request 10002 may need a second round: when the first reply
									// carries response.auth.nonce, the request is signed again
									// with that nonce and resent. Other ids go straight to
									// PostExecute.
									if(ReqMsgId_str.equalsIgnoreCase("10002") && dataRead != null && dataRead.length() > 0){
										// the server answered with a digest nonce: sign it and send again
										JSONObject respobjfromwebs = new JSONObject(dataRead);
										
										// If the reply has no "response" object, the thread ends
										// without calling PostExecute, so the client receives
										// nothing.
										if (respobjfromwebs.isNull("response")){							        			
										    return;
										}
										
										JSONObject objec = respobjfromwebs.getJSONObject("response");
										// getInt throws when "result" is missing or not a number.
										// The general catch below logs it, and no reply is sent.
										objec.getInt("result");						
										// A reply without "auth" needs no second round and is
										// delivered as it is.
										if (objec.isNull("auth")){
											PostExecute(dataRead,httpclient,ReqMsgId_str);
										    return;
										}
										JSONObject auth_ob = objec.getJSONObject("auth");
										String nonce_str = auth_ob.getString("nonce");
										
										String action_str = objec.getString("action");
										
										String devicesid_str = cfprefProviderWrapper.getPreferenceStringValue("devicesid", "");
								 		
										String token_str = cfprefProviderWrapper.getPreferenceStringValue("token", "");
											
										// The new signature is SHA_256(SHA_256(devicesid + token)
										// + SHA_256(nonce + action)), using the device id and
										// token from preferences and the action named in the
										// reply.
										String msukss = MD51.SHA_256(MD51.SHA_256(devicesid_str+token_str) + MD51.SHA_256(nonce_str+action_str));

										JSONObject jsbody_p = new JSONObject(bodymsg);
										JSONObject jsreq = jsbody_p.getJSONObject("request");
										// The request and auth objects are taken out and put back
										// after auth gets the new response, appid and stored
										// token; rand and the other fields of the first body are
										// kept.
										jsbody_p.remove("request");
										JSONObject jsbauth = jsreq.getJSONObject("auth");
										jsreq.remove("auth");
										
										jsbauth.put("response", msukss);
										jsbauth.put("appid", cfprefProviderWrapper.getPreferenceStringValue("appid", ""));
										jsbauth.put("token", token_str);										
										
										jsreq.put("auth", jsbauth);
										jsbody_p.put("request", jsreq);	
										// The second reply replaces the first and is what reaches
										// PostExecute.
										dataRead = SendPostHttp(uurl,jsbody_p.toString(),ReqMsgId_str);											
									}
									PostExecute(dataRead,httpclient,ReqMsgId_str);
		                              
							} catch (KeyManagementException e) {
								e.printStackTrace();
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							} catch (KeyStoreException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}catch (URISyntaxException e1) {
								e1.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
					};
	
					 // The request runs on its own thread, so several requests can be in flight at
					 // once and their replies may reach clients in any order.
					 new Thread((Runnable) sdhttpPost).start();
					
					return null;          	  
				}				
				
				if(messagers[0].GetMsgType().equalsIgnoreCase("GET")){
					SendhttptoServer sdhttpPost = new SendhttptoServer(map){
	
						@Override
						public void run() {
							 Messenger httpclient = (Messenger) Sendhttpmap.get("httpclient");
					         String ReqMsgId_str = (String) Sendhttpmap.get("ReqMsgId_str");
							 String uurl = (String) Sendhttpmap.get("uurl");
							 String bodymsg =(String) Sendhttpmap.get("body");
					             String dataRead;
								try {
									
									dataRead = httpPut_msg(bodymsg,uurl);
									
									PostExecute(dataRead,httpclient,ReqMsgId_str);
									
								} catch (KeyManagementException e) {
									e.printStackTrace();
								} catch (NoSuchAlgorithmException e) {
									e.printStackTrace();
								} catch (KeyStoreException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}catch (URISyntaxException e1) {
									e1.printStackTrace();
								}
						}
						
					};
	
					 new Thread((Runnable) sdhttpPost).start();
					
					return null;          	  
				}
				
				if(messagers[0].GetMsgType().equalsIgnoreCase("PUT")){
		           	
					SendhttptoServer sdhttpPost = new SendhttptoServer(map){
	
						@Override
						public void run() {
							 Messenger httpclient = (Messenger) Sendhttpmap.get("httpclient");
					         String ReqMsgId_str = (String) Sendhttpmap.get("ReqMsgId_str");
							 String uurl = (String) Sendhttpmap.get("uurl");
							 String bodymsg =(String) Sendhttpmap.get("body");
					             String dataRead;
								try {
									
									dataRead = httpPut_msg(bodymsg,uurl);
									
									PostExecute(dataRead,httpclient,ReqMsgId_str);
									
								} catch (KeyManagementException e) {
									e.printStackTrace();
								} catch (NoSuchAlgorithmException e) {
									e.printStackTrace();
								} catch (KeyStoreException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}catch (URISyntaxException e1) {
									e1.printStackTrace();
								}
						}
					};
	
					 new Thread((Runnable) sdhttpPost).start();
					
					return null;          	  
				}				
			}

			// Requests with no type are sent as GETs through sendhttp. The reply goes to
			// clientMessenger, the field set at the start of doInBackground, rather than to the
			// copy in the map.
			SendhttptoServer sdhttpPost = new SendhttptoServer(map){

				@Override
				public void run() {
			         String ReqMsgId_str = (String) Sendhttpmap.get("ReqMsgId_str");
					 String uurl = (String) Sendhttpmap.get("uurl");
	             
					      try {
					    	  	String  dataRead = sendhttp(uurl);
					    	  	
					    	  	PostExecute(dataRead,clientMessenger,ReqMsgId_str);
					       } catch (ClientProtocolException e) {
					           e.printStackTrace();
					       } catch (IOException e) {
					           e.printStackTrace();
					       }catch (KeyManagementException e) {
								e.printStackTrace();
							} catch (NoSuchAlgorithmException e) {
								e.printStackTrace();
							} catch (KeyStoreException e) {
								e.printStackTrace();
							}catch (URISyntaxException e1) {
								e1.printStackTrace();
							}
				}
				
			};

			if(ReqMsgId_str != null && ReqMsgId_str.equalsIgnoreCase("33")){
			
				 new Thread((Runnable) sdhttpPost).start();
				return null;          	      	
   	
			} else {
				 new Thread((Runnable) sdhttpPost).start();
				return null;  
				
			}
						
		}

		/**
		 * doInBackground returns null on every path, so result is null here and this method
		 * returns at its first check; replies are delivered by PostExecute instead. The parsing
		 * below matches PostExecute's.
		 */
		@Override
		public void onPostExecute(final String result) {
        	if(result == null) return ;
          
        	Log.i(THIS_FILE,"get info = "+result);
        	
			int index = result.indexOf("errorcode[", 0);
			String errorcode_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "NONE";
			
			String balance_str = "NONE";
   			index = result.indexOf("balance[", 0);
			if(index >= 0 ){
				balance_str=result.substring(result.indexOf("[", index)+1, result.indexOf("]", index));
				int indexs = balance_str.indexOf(".");
				// keep two decimals
				if(indexs >= 0 && balance_str.length() >= indexs + 3)
					balance_str = balance_str.substring(0,indexs+3);
			}
			
			String chaged_str = "NONE";
			index = result.indexOf("charge[", 0);
			if(index >= 0 ){
				chaged_str=result.substring(result.indexOf("[", index)+1, result.indexOf("]", index));
				int indexs = chaged_str.indexOf(".");
				if(indexs >= 0 && chaged_str.length() >= indexs + 3)
					chaged_str = chaged_str.substring(0,indexs+3);
			}
			
			index = result.indexOf("phone[", 0);
			String phone_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "NONE";
			index = result.indexOf("areaname[", 0);
			String areacode_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "NONE";
			index = result.indexOf("maxtalklen[", 0);
			String bymin_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "NONE";
		    index = result.indexOf("resultrate[", 0);
		    String resultrate_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "NONE";
			index = result.indexOf("pin[", 0);
			String pin_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "NONE";
			String new_account_str = result.indexOf("new[1]", 0) >= 0 ? "YES" : "NO";
			index = result.indexOf("pbupdate[", 0);
			String pb_update_ind = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "NONE";
			
			String change_password_str = "NONE";
			index = result.indexOf("password[", 0);
			if(index >= 0 ){
				int chpassindex = result.indexOf("[", index);
				int  chpassindexend = result.indexOf("]", index);
				
				if(chpassindexend > 0){
					change_password_str=result.substring(chpassindex+1, chpassindexend);
				}
			}
			
			index = result.indexOf("phonematch[", 0);
			String phonematch_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "NONE";
			index = result.indexOf("errortext[", 0);
			String errortext_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "";
			index = result.indexOf("errormsg[", 0);
			String errormsg_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "";
			index = result.indexOf("postpaid[", 0);
			String postpaid_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "";
			index = result.indexOf("STICKERPURC[", 0);
			String sticker_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "";
			index = result.indexOf("callforwardto[", 0);
			String callforwardto_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "";
			index = result.indexOf("onoff[", 0);
			String onoff_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "";
			index = result.indexOf("roster[", 0);
			String roster_str = index >= 0 ? result.substring(result.indexOf("[", index) + 1, result.indexOf("]", index)) : "";
			
			HashMap<String, Object> webDataMap = new HashMap<String, Object>();
			webDataMap.put("STICKERPURC", sticker_str);
			webDataMap.put("onoff", onoff_str);
			webDataMap.put("callforwardto", callforwardto_str);
			webDataMap.put("roster", roster_str);
			sendMessageToUI_New(phone_str, result, balance_str, chaged_str, resultrate_str, areacode_str, bymin_str,
					errorcode_str, new_account_str, pin_str, clientMessenger, ReqMsgId_str, pb_update_ind,
					change_password_str, phonematch_str, errortext_str, errormsg_str, postpaid_str, webDataMap);
		}
	}

}
