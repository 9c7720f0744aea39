/*
 * Shows the account settings screen and connects it to the HTTP request service. onCreate fills
 * the registered name, account number and version from stored preferences and wires each row to a
 * web page, a settings screen, the log email screen or the logout dialog. It also binds
 * httpgetdataserver through a Messenger. Once connected, it registers httpdailerMessenger as the
 * reply target and sends an info request with id 10005; the info row sends a package request with
 * id 10002. Replies arrive in httpClientHandler_dailer, which updates the account number, opens a
 * returned URL or shows an error dialog. Requests made before the connection exists are dropped,
 * and onDestroy undoes the binding made in onCreate.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelviLia.R;
import com.TelviLia.db.DBAdapter;
import com.TelviLia.ui.prefs.Codecs;
import com.TelviLia.utils.Concast;
import com.TelviLia.utils.CustomProgress;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.LoginErrorshowDialog;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.httpgetdataserver;

import org.json.JSONException;
import org.json.JSONObject;

public class advancesettingui extends Activity{
	public static int GET_HTTP_DATA_STATE;
	/**
	 * Message codes shared with httpgetdataserver: the first three are sent to the service, and
	 * MSG_SET_STRING_VALUE is the one reply code the client handler acts on.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_SET_INT_VALUE = 3;
	public static final int MSG_SET_STRING_VALUE = 4;
	/**
	 * Request code for void_setting, matched in onActivityResult to pick up a language change.
	 */
	public static final int REQUEST_PERSONAL_INFO = 990;
	public PreferencesProviderWrapper prefProviderWrapper ;
	  public TextView  advancesetting_void  = null;
		/**
		 * Back needs two presses within 2000 ms. Because frist_press starts at 0, the first press
		 * always shows the toast and records its time. For example, with a press at 10000 ms and
		 * another at 11500 ms, the gap is 1500, so the second press broadcasts the close action.
		 * Both branches consume the event, so Back never reaches super and never finishes this
		 * activity.
		 */
		@Override  
	     public boolean onKeyDown(int keyCode, KeyEvent event) {  
			System.out.println("onKeyDown  adv ---keyCode="+keyCode);
	        if (keyCode == KeyEvent.KEYCODE_BACK) {   
	        	  if (System.currentTimeMillis() - frist_press > 2000)  
	              {   
	                  frist_press = System.currentTimeMillis();  
	                  Toast.makeText(this, R.string.press_back_key, Toast.LENGTH_SHORT).show();   
	                  return true;  
	              }   
	              else{  
	            	  // Only a broadcast is sent here; this activity is not finished by this
	            	  // branch.
	            	  Intent in=new Intent("com.TelviLia.phone.ACTION_CLOSE_SIP_STACK");  
	            	   sendBroadcast(in);  
	                  return true;   
	              }  
	        }  
	          
	        return super.onKeyDown(keyCode, event); 
	    }  
		public static final String THIS_FILE = "advancesettingui";
		public TextView account_number;
		 /**
		  * Kept so onDestroy can remove the pending dismissal. Each PostHandler call replaces the
		  * reference, so only the most recent runnable is tracked.
		  */
		 public  Runnable postr=null;
		 /**
		  * Schedules the progress dialog to close after 4000 ms, so it disappears even when no
		  * reply arrives, for example when sendMessageToService dropped the request.
		  */
		 public void PostHandler(){
			 Message msg = new Message();
			 postr=new Runnable(){  
					   public void run() {   
				         CustomProgress.dimiss();
					   } 
				     };
			 mHandler.postDelayed(postr,4000);	
		 }
		@Override
		public void onCreate(Bundle savedInstanceState) {
			String language=new PreferencesProviderWrapper(this).getPreferenceStringValue("language", "");
			Log.i(THIS_FILE,"onCreate **advancesettingui*******language:"+language);
			Concast.switchLanguage(language, this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.advancesetting);
			 // Binding is asynchronous, so mService_callingcard_dailer stays null until
			 // onServiceConnected runs. Requests sent before then are skipped by
			 // sendMessageToService.
			 doBindhttpgetService();
				
	        Button doneButton = (Button) findViewById(R.id.advancesetting_done);
	        advancesetting_void=(TextView)findViewById(R.id.advancesetting_void) ;
	        TextView account =(TextView)findViewById(R.id.advancesetting_registernumber);
	        // This must be assigned in onCreate because onServiceConnected reads it, and that
	        // callback arrives on the main thread only after onCreate returns.
	        prefProviderWrapper  =  new PreferencesProviderWrapper(this);
	        String spusername = prefProviderWrapper.getPreferenceStringValue("username", "");
	        account.setText(spusername);
	        account_number=(TextView)findViewById(R.id.account_number);
	        // Shows the stored account first; a successful 10005 reply later overwrites this text.
	        String get_string=prefProviderWrapper.getPreferenceStringValue("account","");
	        account_number.setText(get_string);
	         
	        TextView  version=(TextView)findViewById(R.id.advancesetting_version_name);
	        
	        LinearLayout logoutbut = (LinearLayout) findViewById(R.id.setting_logout);
	   		// The logout row opens promptslogout, which a touch outside the dialog cannot cancel.
	   		logoutbut.setOnClickListener(new View.OnClickListener() {
	   			public void onClick(View v) {

	   				String titletxt = getResources().getString(R.string.setting_airtalklogout);
	   				String errortxt = getResources().getString(R.string.setting_airtalklogouttxt);
	   				Dialog dialog = new promptslogout(advancesettingui.this,errortxt,titletxt);
	   		        Window window = dialog.getWindow(); 
	   				dialog.setCanceledOnTouchOutside(false);
	   				dialog.show();
	   			}
	   		});
	        version.setText(prefProviderWrapper.getVersionName(this));
			doneButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			
			TextView howtousbttext = (TextView) findViewById(R.id.howtous);
			// Besides opening the help page in supprorthttp, this resets vschome.havestart to 0
			// and sets the startgcm and reqregisteracc preferences to "1".
			howtousbttext.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent=new Intent(advancesettingui.this,supprorthttp.class);
					intent.putExtra("title", getResources().getString(R.string.setting_howtous));  
			        intent.putExtra("url",getResources().getString(R.string.setting_howtousurl));   
			        startActivity(intent);
			        PreferencesProviderWrapper prefProviderWrapper  =  new PreferencesProviderWrapper(advancesettingui.this);
					vschome.havestart=0;
					prefProviderWrapper.setPreferenceStringValue("startgcm", "1");
					prefProviderWrapper.setPreferenceStringValue("reqregisteracc", "1");
				}
			});
			
			TextView aritalkinfo = (TextView) findViewById(R.id.airsiminfo);
			// Reads the stored account, token and appid and sends the package request. The 10002
			// branch of httpClientHandler_dailer handles the answer.
			aritalkinfo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
		        	String usernad=prefProviderWrapper.getPreferenceStringValue("account", "");
                    
                    String tokenandpasswd=prefProviderWrapper.getPreferenceStringValue("token","");
                    String appid=prefProviderWrapper.getPreferenceStringValue("appid", "");
                   
                    String languangandcur=Concast.GetLanAndCurrency();
                    Iccid_validpackage_req(usernad, languangandcur, appid, tokenandpasswd);
                    
				}
			});
			
			
			LinearLayout termsofservice_ly = (LinearLayout) findViewById(R.id.termsofservice_ly);
			termsofservice_ly.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent=new Intent(advancesettingui.this,supprorthttp.class);
					intent.putExtra("title", getResources().getString(R.string.termsofservice));
			        intent.putExtra("url",getResources().getString(R.string.setting_termsofserviceurl));  
			        startActivity(intent);
				}
			});
			
	        LinearLayout suppory_pivacy_ly = (LinearLayout) findViewById(R.id.suppory_pivacy_ly);
	        suppory_pivacy_ly.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent=new Intent(advancesettingui.this,supprorthttp.class);
					intent.putExtra("title", getResources().getString(R.string.suppory_pivacy));
			        intent.putExtra("url",getResources().getString(R.string.setting_pivacyurl));  
			        startActivity(intent);
				}
			});
			ViewGroup emailreportrep = (ViewGroup) findViewById(R.id.advancesetting_log_email_layout);
	        emailreportrep.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(advancesettingui.this, logemailui.class); 
					startActivity(intent);
				}
			});
	        
	        // Uses startActivityForResult so onActivityResult can react when void_setting reports
	        // a language update.
	        advancesetting_void.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(); 
					intent.setClass(advancesettingui.this, void_setting.class); 
					startActivityForResult(intent,REQUEST_PERSONAL_INFO);
				}
			});
			// Opens the codec settings
			ImageButton setting_other_key=(ImageButton)findViewById(R.id.advancesetting_in);           
			setting_other_key.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(); 
					intent.setClass(advancesettingui.this, Codecs.class); 
					startActivity(intent);
				}	
			});	
			// Only swaps the button background on press and release. Returning false lets the
			// click listener above still fire.
			setting_other_key.setOnTouchListener (new View.OnTouchListener () {
				public boolean onTouch (View v, MotionEvent event) {
				if (event.getAction () == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource (R.drawable.register_pressed);
				}else if(event.getAction () == MotionEvent.ACTION_UP){
					v.setBackgroundResource (R.drawable.ic_btn_next);					
				}
				return false;
				}
			});
		}
		
		/**
		 * Timestamp of the last Back press that showed the toast. It is separate from first_press,
		 * which throttles the HTTP requests.
		 */
		public long  frist_press=0;
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch(requestCode){
			case REQUEST_PERSONAL_INFO:
		    	if(resultCode ==  Concast.Result_update){
		    		String language = prefProviderWrapper.getPreferenceStringValue("language", "");
		    		Concast.switchLanguage(language, this);
		    		Activity a = SipHome.g_active;
					if (a != null) {
						a.recreate();
					}
		    	}
			break;
			default:
				break;
			}
		}
		/**
		 * Throttle shared by both request methods. A call made within 2000 ms of the last accepted
		 * call of either kind is ignored. For example, if onServiceConnected sends 10005 at 5000
		 * ms, a tap on the info row at 6000 ms does nothing.
		 */
		public  long first_press=0;
		/**
		 * The throttle check comes before the progress dialog, so a dropped tap shows no progress.
		 * Accepted calls show the dialog, arm the 4-second fallback dismissal, and send request
		 * 10002.
		 */
		public void Iccid_validpackage_req(String account,String lanandcurrency,String appid,String token) 
		{
			if (System.currentTimeMillis() - first_press < 2000)
			return;
			first_press=System.currentTimeMillis();
			CustomProgress.show(this, getResources().getString(R.string.http_req_box_wait), false, null);
			PostHandler();
		    
					// Slot order as sent: 0 URL, 1 account, 2 language and currency, 3 token, 4
					// appid. The remaining slots stay null.
					String[] arr = new String[10];
					arr[0]=getResources().getString(R.string.httpurl_airsim);
					arr[1]=account;
					arr[2]=lanandcurrency;
					arr[3]=token;
					arr[4]=appid;
					
					Log.d("advancesettingui", "Iccid_validpackage_req");
					sendMessageToService(10002, arr);
		}
		/**
		 * Sends request 10005 without a progress dialog. Spaces are removed from iccid, and the
		 * array carries the URL, iccid, language and deviceauth in slots 0 to 3.
		 */
		public void Iccid_getinfo_req(String iccid,String activecode,String language,String deviceauth)
		{
			Log.d(THIS_FILE, "Iccid_getinfo_req iccid:"+iccid+" language:"+language+" deviceauth:"+deviceauth);
			
			if(activecode!=null)
				activecode.replaceAll(" ", "");
			if(iccid!=null)
				iccid=iccid.replaceAll(" ", "");
			
		    if (System.currentTimeMillis() - first_press < 2000)
		    {
			    return;
		    }
			first_press=System.currentTimeMillis();

			String[] arr = new String[10];
			arr[0] = getResources().getString(R.string.httpurl_airsim);
			arr[1] = iccid;
			// If no language is given, Concast.GetLanAndCurrency supplies the value.
			if (language == null || language.length()==0)
				language = Concast.GetLanAndCurrency();
			arr[2] = language;
			arr[3] = deviceauth;
			Log.d(THIS_FILE, "Iccid_getinfo_req getarr：" + arr[3]);
			sendMessageToService(10005, arr);
		}
		/**
		 * Used only to post the delayed dismissal runnable; handleMessage ignores every message.
		 */
		public  Handler mHandler = new Handler() {
		        @Override
		        public void handleMessage(Message msg) {
		            switch (msg.what) {
		                default:
		                    break;
		            }
		        }
		};
		

		 
		 /**
		  * True once bindService accepts the request, which does not mean the service is connected
		  * yet. Cleared by doUnbindhttpgetService.
		  */
		 public boolean mhttpgetIsBound; 	 
		 public void doBindhttpgetService() {
				Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
				// The binding is made on the application context, so doUnbindhttpgetService must
				// unbind through that same context, as it does.
				mhttpgetIsBound = getApplicationContext().bindService(new Intent(this,  httpgetdataserver.class),mConnection_callingcard_http,Context.BIND_AUTO_CREATE);
				Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);
			}
		 /**
		  * Tells the service to drop this client by sending MSG_UNREGISTER_CLIENT with the same
		  * reply messenger used to register, then unbinds. Clearing the flag makes a second call
		  * do nothing.
		  */
		 public void doUnbindhttpgetService() {
				Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
				if (mhttpgetIsBound) {
					// Unregister this client from the service.
					if (mService_callingcard_dailer != null) {
						try {
		 	 				Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
		 			        msg.replyTo = httpdailerMessenger;
		 			        mService_callingcard_dailer.send(msg);
						} catch (RemoteException e) {}
					}
					// Detach our existing connection.
					if(mConnection_callingcard_http!=null)
					{
					     if(mhttpgetIsBound==true)					
					    	 this.getApplicationContext().unbindService(mConnection_callingcard_http);
					}
					
					
					mhttpgetIsBound = false;
				}
			}
		 /**
		  * Null until onServiceConnected and again after onServiceDisconnected.
		  * sendMessageToService checks it before every send.
		  */
		 public Messenger mService_callingcard_dailer = null;
		 /**
		     * Class for interacting with the httpgetdataserver interface, service for calling card 
		     */
		    public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
		        // Registers httpdailerMessenger with a ModuleName bundle, then immediately
		        // requests 10005, passing the stored username as the iccid argument. haveconnect
		        // is set only if both sends succeed, and it lets onResume repeat the request
		        // later.
		        public void onServiceConnected(ComponentName className, IBinder service) {
		            // This is called when the connection with the service has been
		            // established, giving us the Messenger we use to talk to the service.
		        	
		        	Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
		        	mService_callingcard_dailer = new Messenger(service);
		            Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");

					try {
						Message msg = Message.obtain(null,
								MSG_REGISTER_CLIENT);
						msg.replyTo = httpdailerMessenger;
						Bundle b = new Bundle();
						b.putString("ModuleName",THIS_FILE);
						msg.setData(b);
						mService_callingcard_dailer.send(msg);
						
						String devicesid = prefProviderWrapper.getPreferenceStringValue("devicesid", "");
					   String	username= prefProviderWrapper.getPreferenceStringValue("username", "");
					   String language= prefProviderWrapper.getPreferenceStringValue("language", "");
					   String activecode = prefProviderWrapper.getPreferenceStringValue("activecode", "0909");
					 
				     Iccid_getinfo_req(username, activecode, language, devicesid);
					 
				     haveconnect=true;
				     
				     
					} catch (RemoteException e) {
						// In this case the service has crashed before we could even do anything with it
					}  
					
		        }
		        // mhttpgetIsBound stays true here, so later sends are skipped only because the
		        // messenger is null.
		        public void onServiceDisconnected(ComponentName className) {
		            // This is called when the connection with the service has been
		            // unexpectedly disconnected -- that is, its process crashed.
		        	mService_callingcard_dailer= null;
		        }
		    };
		    public  boolean haveconnect=false;
		    /**
		     * The single reply target passed as replyTo in register, unregister and every request,
		     * so all service replies reach httpClientHandler_dailer on the main thread.
		     */
		    public final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());
		    public class httpClientHandler_dailer extends Handler{
				
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// This handler relies on the reply carrying "requestid" and a JSON string in
					// "str1".
					case MSG_SET_STRING_VALUE: // HTTP result from the service
						// Any MSG_SET_STRING_VALUE reply closes the progress dialog, including a
						// 10005 reply, for which no dialog was shown.
						Log.d(THIS_FILE,"testhttp getresult result "+
								"   Balance $"+msg.getData().getString("balance")+
								"  Charge $"+msg.getData().getString("charge")+
								"  Min.Rate-"+msg.getData().getString("rate")+
								"  AreaName-"+msg.getData().getString("areacode")+
								"  MaxTalkTime-"+msg.getData().getString("min")+
								"  ErrorCode-"+msg.getData().getString("errorcode")+
								"  NewAccount-"+msg.getData().getString("newAccount")+
								"  Requested Pin-"+msg.getData().getString("pin")
								);
						CustomProgress.dimiss();
						// Parses str1 as {"response":{"result":...}}. Only result 0 with a
						// non-null account updates the text. For example,
						// {"response":{"result":0,"account":"A1"}} shows A1. A null str1, a
						// missing response or a non-zero result returns silently, and a JSON error
						// is only printed.
						if(msg.getData().getString("requestid").equals("10005"))
						{
                            
							String ret = msg.getData().getString("str1");
							if(ret==null)
								return ;
							Log.d(THIS_FILE, "MSG_airtalkmsisdngetinfo ret:"+ret);
							try {
								JSONObject jobj = new JSONObject(ret);
						        if(jobj.isNull("response"))
						        	return ;
								JSONObject jobjreturn=	jobj.getJSONObject("response");
								int iresult = jobjreturn.getInt("result");
					        	if(iresult !=0)
					        		return ;
					        	if(!jobjreturn.isNull("account"))
					        	{
					        		String account=jobjreturn.getString("account");
					        		account_number.setText(account);
					        	}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else
							if(msg.getData().getString("requestid").equals("10002"))
							{

		                            
								String ret = msg.getData().getString("str1");
								if(ret==null)
									return ;
								Log.d(THIS_FILE, "MSG_ICCUD_AIRSIM_validpackage ret:"+ret);
								try {
									JSONObject jobj = new JSONObject(ret);
							        if(jobj.isNull("response"))
							        	return ;
									JSONObject jobjreturn=	jobj.getJSONObject("response");
									int iresult = jobjreturn.getInt("result");
						        	String returnmsg="failed";
						        	if(iresult !=0)
						        	{
						        		if(!jobjreturn.isNull("displaytxt"))
						        		{
						        			returnmsg=jobjreturn.getString("displaytxt");
						        		}
						        		Dialog dd = new LoginErrorshowDialog(advancesettingui.this, returnmsg, 22);
						        		Window window = dd.getWindow(); 
							       		window.setWindowAnimations(R.style.updowntylelogin);
							    		dd.setCanceledOnTouchOutside(false);
							    		if (!isFinishing()) dd.show();
						        		return ;
						        	}
						        	if(!jobjreturn.isNull("url"))
						        	{
						        		String url=jobjreturn.getString("url");
						        		Intent intent=new Intent(advancesettingui.this,supprorthttp.class);
										intent.putExtra("title", getResources().getString(R.string.setting_airtalkinfomation));
								        intent.putExtra("url",url);  
								        startActivity(intent);
						        	}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
						}
					break;
					}
					super.handleMessage(msg);
				}
			}
		 /**
		  * Sends only when the service is both bound and connected. Otherwise the request is
		  * dropped silently, and the progress dialog still closes through PostHandler after 4000
		  * ms.
		  */
		 public final void sendMessageToService(int msgid, String[] arr) {
		        if ((mhttpgetIsBound==true)&&(mService_callingcard_dailer!=null)) {
		            try {
		            	Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class");			    	
		                // arg1 carries the request id and obj carries the argument array.
		                Message msg = Message.obtain(null, MSG_SET_INT_VALUE, msgid, 0,arr);
		                msg.replyTo = httpdailerMessenger;
		                mService_callingcard_dailer.send(msg);
		            } catch (RemoteException e) {
		                // In this case the service has crashed before we could even do anything with it
		            }
		        }
		    }

		 @Override
		public void onDestroy() {
			super.onDestroy();
			doUnbindhttpgetService();
			if(postr!=null)
				mHandler.removeCallbacks(postr);
		}
		 @Override
		    public void onResume() {
		        super.onResume();
		       
		        if(haveconnect)
		        {
		        String devicesid = prefProviderWrapper.getPreferenceStringValue("devicesid", "");
		        String	username= prefProviderWrapper.getPreferenceStringValue("username", "");
		        String language= prefProviderWrapper.getPreferenceStringValue("language", "");
		        String activecode = prefProviderWrapper.getPreferenceStringValue("activecode", "0909");
		        
				 Iccid_getinfo_req(username, activecode, language, devicesid);
		        }
		     
		    }
		 /**
		  * A non-static inner dialog, so onClick can use the enclosing activity's
		  * prefProviderWrapper and finish it.
		  */
		 public class promptslogout extends Dialog implements
			android.view.View.OnClickListener {

		public Context context=null;
		public String errMsg="";
		public String title="";
		public promptslogout(Context context,String errMsg,String t) {
			super(context);
			this.context = context;
			this.errMsg = errMsg;
			this.title = t;
		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.promptslogout);
			WindowManager.LayoutParams a = getWindow().getAttributes();
			Button logout = (Button) findViewById(R.id.login_hihi_ok);// 強制登出按键
			Button cancle = (Button) findViewById(R.id.login_cancel);// 再等等按键
			getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			cancle.setOnClickListener(this);
			logout.setOnClickListener(this);
			TextView errorshow = (TextView) findViewById(R.id.error_msg_show);
			TextView errorshow1 = (TextView) findViewById(R.id.error_msg_show1);
			errorshow1.setText(title);
			errorshow.setText(errMsg);
			Log.d(THIS_FILE, " getHeight:--"
					+ ((Activity) context).getWindowManager()
							.getDefaultDisplay().getHeight());
			Log.d(THIS_FILE, " getWidth:--"
					+ ((Activity) context).getWindowManager()
							.getDefaultDisplay().getWidth());
			a.width = (int) (((Activity) context).getWindowManager()
							.getDefaultDisplay().getWidth() * 0.95);
			a.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			Log.d(THIS_FILE, " height:--" + a.height + " width:" + a.width);
			getWindow().setAttributes(a);
		}
		/**
		 * Confirming logout sets isPrivacy to "0", removes all accounts, starts startup,
		 * broadcasts the account restart and finishes the activity; the database is closed in
		 * finally either way. If an SQLException occurs, the method returns without dismissing the
		 * dialog. Cancel and any other id only dismiss it.
		 */
		public void onClick(View v) {
			final int id = v.getId();
			switch (id) {
			case R.id.login_hihi_ok:
				prefProviderWrapper.setPreferenceStringValue("isPrivacy", "0");
				DBAdapter db = new DBAdapter(advancesettingui.this);
				try {
					db.open();
					db.removeAllAccounts();           			
					Intent intent = new Intent(advancesettingui.this,startup.class);
					advancesettingui.this.startActivity(intent);
					Intent intents = new Intent("com.TelviLia.service.ACTION_SIP_ACCOUNT_RE_START");
					advancesettingui.this.sendBroadcast(intents);
					advancesettingui.this.finish();
				} catch (SQLException e) {
					return;
				} finally {
					db.close();
				}

				this.dismiss();
				break;
			case R.id.login_cancel:
				this.dismiss();
				break;
			default:

				this.dismiss();

			}
		}

	}
	
	
 }
