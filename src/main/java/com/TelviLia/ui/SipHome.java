/*
 * Hosts the app's main tabbed screen: five tabs, each holding its own activity, are switched by
 * image buttons and text labels, and the button icons show which tab is selected. onCreate starts
 * the SIP service on a worker thread, registers the init-data receiver and starts a foreground
 * check that keeps rescheduling itself. onResume opens the login screen when no account exists,
 * and the login result builds, stores and activates the SIP account. ParseConfi turns a bracketed
 * server config string into static proxy, XMPP and QoS fields, saves them to preferences and
 * broadcasts the proxy pair. State is shared through public static fields and preferences.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.TelviLia.R;
import com.TelviLia.api.SipProfile;
import com.TelviLia.db.DBAdapter;
import com.TelviLia.service.AppLifecycleObserver;
import com.TelviLia.service.SipService;
import com.TelviLia.ui.prefs.MainPrefs;
import com.TelviLia.utils.BadgeView;
import com.TelviLia.utils.Compatibility;
import com.TelviLia.utils.Concast;
import com.TelviLia.utils.CustomDistribution;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.LoginErrorshowDialog;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.PreferencesWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipHome extends TabActivity {

	/**
	 * Kept as a public constant; onActivityResult in this class only handles request codes 200 and
	 * 109.
	 */
	public static final int REQUEST_EDIT_DISTRIBUTION_ACCOUNT = 0;
	public Intent initdataintent = null;
	/**
	 * Log tag used by every Log call in this class, including those inside the inner classes and
	 * anonymous listeners.
	 */
	public static final String THIS_FILE = "SIP_HOME";
	public static final String MESSAGE_KEY_ONE = "msg";

	public static final String LAST_KNOWN_VERSION_PREF = "last_known_version";
	public static final String LAST_KNOWN_ANDROID_VERSION_PREF = "last_known_aos_version";
	public static final String HAS_ALREADY_SETUP = "has_already_setup";

	public TabHost tabHost;
	public boolean has_tried_once_to_activate_account = false;

	/**
	 * Time in milliseconds of the last home-tab tap that passed the one-minute filter in the
	 * img_button0 and img_txt0 listeners; 0 lets the first tap through.
	 */
	public long frist_get_configure = 0;
	/**
	 * Time in seconds when the app was first seen in the background by getServiceinf; 0 means it
	 * is in the foreground or a phone call is active, so the background clock is not running.
	 */
	public long backgroundtime = 0;

	/**
	 * Static so onDestroy can interrupt and stop the processor created in onCreate and then drop
	 * it to null.
	 */
	public static LogcatProcessor loghandle = null;

	public static int startgcm = 0;
	public static int support_home = 0;
	public static int support_hihi = 0;
	public static int support_TelviLia = 0;
	public static int support_fxone_ = 0;
	public static int support_ec = 0;

	public static String countrycode_g = "";

	// Menu definition
	public static final int ACCOUNTS_MENU = 2;
	public static final int PARAMS_MENU = 3;
	public static final int CLOSE_MENU = 4;
	public static final int HELP_MENU = 5;
	public static final int DISTRIB_ACCOUNT_MENU = 6;

	public HandlerThread CheckHandlerThread = null;
	public static Intent recorderplayerintent = null;

	/**
	 * Created lazily by startSipService and set back to null by disconnectAndQuit, so the next
	 * start builds a new intent.
	 */
	public static Intent serviceIntent = null;

	public PreferencesWrapper prefWrapper;
	public PreferencesProviderWrapper prefProviderWrapper;

	public static String enableqossend = "";
	public static String enableqossendtime = "";
	public static String issendoptions = "0";
	public Timer mTimer_gcm = null;
	public TimerTask mTimerTask_gcm = null;

	/**
	 * Set only by ParseConfi from the fifth character of the SERPROFILE value, index 4.
	 */
	public static boolean paidcall_disable = false;

	public static String language_org = "";

	public static Activity g_active = null;
	public Handler Check_isforegroundHandler = new Handler();
	public LoginErrorshowDialog g_cd = null;

	/**
	 * Log level parsed from the SENDLOG value; ParseConfi also saves it in the log_level
	 * preference, replacing the 5 written by onCreate.
	 */
	public static int g_log_level = 0;
	public static int g_start_sip = 0;
	/**
	 * Primary proxy as host:port, filled by ParseConfi; when it is non-empty, onActivityResult
	 * uses it instead of the proxy that the login screen returned.
	 */
	public static String sipproxy_address1 = "";
	public static String sipproxy_address2 = "";
	public static String sendoptime_dual = "";

	public static String xmpp_address1 = "";
	public static String xmpp_address2 = "";
	public static String xmpp_port = "";
	public static String xmppchat_address1 = "";
	public static String xmppchat_address2 = "";
	/**
	 * 0 when the phone is idle, 1 while it rings, 3 for every other state; getServiceinf treats
	 * any non-zero value as being in use and keeps the background clock at 0.
	 */
	public static int tel_status = 0;

	public TextView img_txt0;
	public TextView img_txt1;
	public TextView img_txt2;
	public TextView img_txt3;
	public TextView img_txt4;

	/**
	 * The only static button, because each tab's click handler and Sethostdrawable reach it
	 * through the class as well as through the instance.
	 */
	public static ImageButton img_button1;
	public ImageButton img_button0;
	public ImageButton img_button2;
	public ImageButton img_button3;
	public ImageButton img_button4;

	public Timer mTimer_dialer;
	public TimerTask mTimer_task_dialer;

	public static int contatcnum = 10;
	/**
	 * Missed-call badge attached to img_button0 in SetRadioClick and hidden again when the home
	 * tab is tapped.
	 */
	public static BadgeView badge_misscall;

	public int havestartdialer=0;

	public static int fontStyle = 0;
	public PopupWindow mPopupWindow = null;

	/**
	 * Connection passed to bindService by doBindinitdataService; on connect it only logs.
	 * doUnBindinitdataService sets it to null, so a second unbind does nothing.
	 */
	public ServiceConnection mConnection_init_data = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_init_date try");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
		}
	};

	/**
	 * Handles the ACTION_INIT_DATA broadcast, sent on every resume and once after a successful
	 * login with conf set to "1". The extra work runs only when conf is absent or different from
	 * "1".
	 */
	public BroadcastReceiver init_data_recover = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			getResources().getString(R.string.pres_share_name);
			// Integer.valueOf throws NumberFormatException if the gcmcall preference is not
			// numeric, so the value must be stored as digits.
			int isresigstergcm = Integer.valueOf(prefProviderWrapper.getPreferenceStringValue("gcmcall", "0")).intValue();
			if (isresigstergcm == 1) {
				Intent publishIntent = new Intent("com.TelviLia.service.ACTION_SIP_ACCOUNT_RE_REGISTER");
				vschome.havestart = 0;
				sendBroadcast(publishIntent);
			}
			// The flag is always reset, so one gcmcall value of 1 triggers at most one re-register
			// broadcast.
			prefProviderWrapper.setPreferenceStringValue("gcmcall", "0");

			Log.d(THIS_FILE, "init_data_recover .................");
			String isdial = intent.getStringExtra("conf");

			if (isdial == null || !isdial.equals("1")) {

				// The account list is reloaded only when no account is cached yet, so repeated
				// broadcasts do not reread it.
				if (GetPhoneBook.GetAccountNumber() <= 0) {
					GetPhoneBook.GetAccountList(SipHome.this);
				}

				// Both fields are null only until the first pass, so the thread and timer below
				// are set up once per activity instance; onDestroy cancels the timer.
				if (mTimer_gcm == null && mTimerTask_gcm == null) {

					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							DisplayMetrics metrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(metrics);
						}
					}).start();

					mTimer_gcm = new Timer();
					mTimerTask_gcm = new TimerTask() {
						@Override
						public void run() {
						}
					};
					// First run after 10 * 60 * 1000 = 600000 ms (ten minutes), then every 24 * 60
					// * 60 * 1000 = 86400000 ms (one day).
					mTimer_gcm.schedule(mTimerTask_gcm, 10 * 60 * 1000, 24 * 60 * 60 * 1000);
				}
			}
		}
	};

	/**
	 * Copies the stream in 1024-byte chunks to savePath plus "ring.mp3", so savePath must end with
	 * a separator: "dir/" gives "dir/ring.mp3". Always returns 0; I/O errors reach the caller as
	 * IOException.
	 */
	public int Savefile(InputStream is, String savePath) throws IOException {
		// The directory has to exist before the file in it can be opened
		File filedir = new File(savePath);
		if (!filedir.exists()) {
			filedir.mkdirs();
		}

		// The file name is appended by plain string concatenation, which is why the directory
		// created above must be exactly savePath.
		FileOutputStream fos = new FileOutputStream(savePath + "ring.mp3");

		try {
			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = is.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
			}
			fos.flush();
		} finally {
			try {
				fos.close();
			} finally {
				is.close();
			}
		}
		return 0;
	}

	/**
	 * Reads the whole stream into memory before writing, so the file is opened only once all the
	 * data is buffered. A read error ends the read loop silently and whatever was buffered so far
	 * is still written. Always returns 0.
	 */
	public final int SaveFileTopm3(InputStream is, String path) throws IOException {
		Log.i(THIS_FILE, "SaveFileTopm3:" + is.toString());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		try {
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			is.close();
		} catch (IOException e) {
		}
		Log.i(THIS_FILE, "SaveFileTopm3:" + path);
		try {

			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}

			// Uses the same path-plus-"ring.mp3" naming as Savefile, so path needs a trailing
			// separator.
			FileOutputStream fos = new FileOutputStream(path + "ring.mp3");

			try {
				fos.write(baos.toByteArray());
			} finally {
				fos.close();
			}
			Log.d(THIS_FILE, "fos:" + fos.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		baos.close();

		return 0;
	}

	public boolean fileexists(String strFile) {
		Log.i(THIS_FILE, "fileexists:" + strFile);
		File f = new File(strFile);
		if (f.exists()) {
			Log.i(THIS_FILE, "fileexists exists:" + strFile);
			return true;
		}
		Log.i(THIS_FILE, "fileexists not exists:" + strFile);
		return false;
	}

	/**
	 * Base class for the worker runnables that StartConfigService and StartxmppService start on
	 * new threads.
	 */
	public class StartXmppRunnable implements Runnable {
		@Override
		public void run() {
		}

	}

	public final void StartConfigService() {
		final Runnable runnable0 = new StartXmppRunnable() {
		};

		new Thread(runnable0).start();
	}

	/**
	 * Starts the worker only for a stored username that is not "none" (ignoring case) and longer
	 * than two characters; "ab" is skipped and "abc" starts it.
	 */
	public final void StartxmppService() {

		String username = prefProviderWrapper.getPreferenceStringValue("username", "none");

		if (username != null) {
			if (!username.equalsIgnoreCase("none") && username.length() > 2) {

				final Runnable runnable0 = new StartXmppRunnable() {
				};

				new Thread(runnable0).start();

			}
		}

	}

	public class ChangeTelstatusRunnable implements Runnable {
		@Override
		public void run() {
		}

	}

	/**
	 * Tells listeners of the home status action that the phone book changed, using type
	 * "changephonebook". Always returns 0.
	 */
	public int SendNotifDailphone_book_change() {

		Log.d(THIS_FILE, "SendNotifDailphone_book_change:");

		Intent msgong = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		msgong.putExtra("type", "changephonebook");
		SipHome.this.sendBroadcast(msgong);

		return 0;
	}

	/**
	 * Same action as above, with type "Sendphonebook", loadphonebase fixed to "0" and the caller's
	 * caction passed on as "action".
	 */
	public int SendNotifToHome_phonebook_onloud_change(String caction) {
		Log.d(THIS_FILE, "SendNotifToHome_phonebook_onloud_change send phone book notify");

		String loadphonebase = "0";

		Intent msgong = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		msgong.putExtra("type", "Sendphonebook");
		msgong.putExtra("loadphonebase", loadphonebase);
		msgong.putExtra("action", caction);
		SipHome.this.sendBroadcast(msgong);
		return 0;

	}

	/**
	 * Reads KEY[value] entries from a config string in any order, so
	 * "SIPPRI[h1]SIPSEC[h2]SIPPORT[5060,5061]" gives address1 "h1:5061" and address2 "h2:5060". A
	 * missing key falls back to "0" or "". A null or empty string changes nothing and stores
	 * nothing.
	 */
	public void ParseConfi(String configresult) {

		String errorcode_level = "0";
		String sipproxy_port = "0";
		String xmpp_port_frist = "";
		String sipproxy_address_frist = "";
		String sipproxy_address_second = "";
		String xmpp_address_frist = "";
		String xmpp_address_second = "";
		String sendoptions = "0";
		String sendoptiontimes = "0";
		String sendsiptimes = "";
		String enableqos = "0";
		String enableqostimes = "";
		String SERPROFILE = "0000000000";

		if (configresult == null || configresult.length() == 0) {

		} else {

			int indexOf = configresult.indexOf("SENDLOG[", 0);
			if (indexOf >= 0) {
				// The value runs from the first '[' after the key to the first ']' after it, so a
				// value can never contain ']'.
				errorcode_level = configresult.substring(configresult.indexOf("[", indexOf) + "[".length(),
						configresult.indexOf("]", indexOf));
			} else {
				errorcode_level = "0";
			}
			indexOf = configresult.indexOf("SIPPRI[", 0);
			if (indexOf >= 0) {
				sipproxy_address_frist = configresult.substring(configresult.indexOf("[", indexOf) + "[".length(),
						configresult.indexOf("]", indexOf));
			} else {
				sipproxy_address_frist = "0";
			}
			indexOf = configresult.indexOf("SIPSEC[", 0);
			if (indexOf >= 0) {
				sipproxy_address_second = configresult.substring(configresult.indexOf("[", indexOf) + "[".length(),
						configresult.indexOf("]", indexOf));
			} else {
				sipproxy_address_second = "0";
			}

			indexOf = configresult.indexOf("SIPPORT[", 0);
			if (indexOf >= 0) {
				sipproxy_port = configresult.substring(configresult.indexOf("[", indexOf) + "[".length(),
						configresult.indexOf("]", indexOf));
			} else {

				sipproxy_port = "0";
			}
			String delimsa_sipproxy_port = ",";
			// SIPPORT may list several ports separated by commas; each one is checked by the loop
			// below.
			String[] sipproxy_ports = sipproxy_port.split(delimsa_sipproxy_port);

			// Integer.parseInt throws NumberFormatException when SENDLOG is not numeric; the same
			// applies to each SIPPORT entry parsed below.
			g_log_level = Integer.parseInt(errorcode_level);
			g_start_sip = 1;
			// Port 443 is the default, used unless the SIPPORT loop finds an odd port.
			sipproxy_address1 = sipproxy_address_frist.trim() + ":443";

			sipproxy_address2 = sipproxy_address_second.trim();
			// The check looks for "443" anywhere in the string, so "h2" becomes "h2:443" and a
			// value that already contains 443 is kept as it is.
			if(sipproxy_address2.indexOf("443")<0){
				sipproxy_address2 = sipproxy_address_second.trim() + ":443";
			}

			// Odd ports go to the primary proxy, even ports to the secondary one
			for (int i = 0; indexOf >= 0 && i < sipproxy_ports.length; i++) {
				Log.d(THIS_FILE, "port" + i + ":" + sipproxy_ports[i]);
				// When several odd (or even) ports are listed, the last one wins: "5061,5063"
				// leaves address1 ending in ":5063".
				int sc_port = Integer.parseInt(sipproxy_ports[i]);
				if (sc_port % 2 == 1) {
					sipproxy_address1 = sipproxy_address_frist.trim() + ":" + sc_port;
				} else {
					sipproxy_address2 = sipproxy_address_second.trim() + ":" + sc_port;
				}
			}

			indexOf = configresult.indexOf("XMPPPRI[", 0);
			if (indexOf >= 0) {
				xmpp_address_frist = configresult.substring(configresult.indexOf("[", indexOf) + "[".length(),
						configresult.indexOf("]", indexOf));
			} else {
				xmpp_address_frist = "";
			}
			xmpp_address1 = xmpp_address_frist;

			indexOf = configresult.indexOf("XMPPSEC[", 0);
			if (indexOf >= 0) {
				xmpp_address_second = configresult.substring(configresult.indexOf("[", indexOf) + "[".length(),
						configresult.indexOf("]", indexOf));
			} else {
				xmpp_address_second = "";
			}
			xmpp_address2 = xmpp_address_second;

			indexOf = configresult.indexOf("XMPPPORT[", 0);
			if (indexOf >= 0) {
				xmpp_port_frist = configresult.substring(configresult.indexOf("[", indexOf) + "[".length(),
						configresult.indexOf("]", indexOf));
			} else {
				xmpp_port_frist = "";
			}
			xmpp_port = xmpp_port_frist;

			indexOf = configresult.indexOf("OPTIONSCALL[", 0);
			if (indexOf >= 0) {
				sendoptions = configresult.substring(configresult.indexOf("[", indexOf) + "[".length(),
						configresult.indexOf("]", indexOf));
			} else {
				sendoptions = "0";
			}
			issendoptions = sendoptions;

			indexOf = configresult.indexOf("OPTIONSREG[", 0);
			if (indexOf >= 0) {
				sendoptiontimes = configresult.substring(configresult.indexOf("[", indexOf) + "[".length(),
						configresult.indexOf("]", indexOf));
			} else {

				sendoptiontimes = "0";
			}

			indexOf = configresult.indexOf("SIPREG[", 0);
			if (indexOf >= 0) {
				sendsiptimes = configresult.substring(configresult.indexOf("[", indexOf) + "[".length(),
						configresult.indexOf("]", indexOf));
			} else {

				sendsiptimes = "";
			}

			indexOf = configresult.indexOf("ENBQOS[", 0);
			if (indexOf >= 0) {
				enableqos = configresult.substring(configresult.indexOf("[", indexOf) + "[".length(),
						configresult.indexOf("]", indexOf));
			} else {
				enableqos = "0";
			}

			indexOf = configresult.indexOf("QOSTIME[", 0);
			if (indexOf >= 0) {
				enableqostimes = configresult.substring(configresult.indexOf("[", indexOf) + "[".length(),
						configresult.indexOf("]", indexOf));
			} else {
				enableqostimes = "";
			}

			indexOf = configresult.indexOf("SERPROFILE[", 0);
			if (indexOf >= 0) {
				SERPROFILE = configresult.substring(configresult.indexOf("[", indexOf) + "[".length(),
						configresult.indexOf("]", indexOf));
			} else {
				SERPROFILE = "0000000000";
			}

			// Values shorter than ten characters leave both support_sendsms and paidcall_disable
			// unchanged; the default "0000000000" sets paidcall_disable to false.
			if (SERPROFILE.length() >= 10) {
				support_sendsms = 0;

				if (SERPROFILE.charAt(4) == '1') {
					paidcall_disable = true;
				} else {
					paidcall_disable = false;
				}
			}

			// OPTIONSREG is kept only in this static field; unlike the values below, it is not
			// saved to preferences.
			sendoptime_dual = sendoptiontimes;

			prefProviderWrapper.setPreferenceStringValue("sipproxy_address1", sipproxy_address1);
			prefProviderWrapper.setPreferenceStringValue("sipproxy_address2", sipproxy_address2);
			prefProviderWrapper.setPreferenceStringValue("sendosiptimes", sendsiptimes);
			prefProviderWrapper.setPreferenceStringValue("enableqossend", enableqos);
			prefProviderWrapper.setPreferenceStringValue("SERPROFILE", SERPROFILE);
			// The whole raw config string is saved as well as the individual values taken from it.
			prefProviderWrapper.setPreferenceStringValue("config", configresult);
			prefProviderWrapper.setPreferenceStringValue("enableqossendtime", enableqostimes);

			PreferencesWrapper prefs = new PreferencesWrapper(this);
			// This local variable hides the field of the same name; the new wrapper writes the two
			// proxy addresses a second time.
			PreferencesProviderWrapper prefProviderWrapper = new PreferencesProviderWrapper(SipHome.this);
			prefProviderWrapper.setPreferenceStringValue("sipproxy_address1", sipproxy_address1);
			prefProviderWrapper.setPreferenceStringValue("sipproxy_address2", sipproxy_address2);

			// Passes the newly worked-out proxy pair to the service side as intent extras.
			Intent publishIntent = new Intent("com.TelviLia.service.UPDATE_SIP_PROXY_ADDR");

			publishIntent.putExtra("sipproxy_address1", sipproxy_address1);
			publishIntent.putExtra("sipproxy_address2", sipproxy_address2);
			sendBroadcast(publishIntent);

			enableqossend = enableqos;
			enableqossendtime = enableqostimes;

			Log.e(THIS_FILE, "SipHome.paidcall_disable publishIntent : " + paidcall_disable + " publishIntent:" + publishIntent);
			Log.e(THIS_FILE, "sendoptiontimes: " + sendoptiontimes);
			Log.e(THIS_FILE, "sendoptions: " + sendoptions);
			Log.e(THIS_FILE, "errorcode_level: " + errorcode_level);
			Log.e(THIS_FILE, "xmpp_port_frist: " + xmpp_port_frist);
			Log.e(THIS_FILE, "xmpp_address_frist: " + xmpp_address_frist);
			Log.e(THIS_FILE, "xmpp_address_second: " + xmpp_address_second);
			Log.e(THIS_FILE, "sipproxy_port: " + sipproxy_port);
			Log.e(THIS_FILE, "sipproxy_address_frist: " + sipproxy_address_frist);
			Log.e(THIS_FILE, "sipproxy_address_second: " + sipproxy_address_second);
			Log.e(THIS_FILE, "sipproxy_address1: " + sipproxy_address1);
			Log.e(THIS_FILE, "sipproxy_address2: " + sipproxy_address2);
			prefs.setPreferenceStringValue("log_level", g_log_level + "");

		}
	}

	/**
	 * Must run after setContentView(R.layout.home) so the ids resolve. The order of addTab fixes
	 * the indices used by setCurrentTab: 0 call history, 1 dialer, 2 contacts, 3 advanced
	 * settings, 4 call forward.
	 */
	public void SetTabHost() {

		img_txt0 = (TextView) findViewById(R.id.img_txt0);
		img_txt1 = (TextView) findViewById(R.id.img_txt1);
		img_txt2 = (TextView) findViewById(R.id.img_txt2);
		img_txt3 = (TextView) findViewById(R.id.img_txt3);
		img_txt4 = (TextView) findViewById(R.id.img_txt4);

		img_button0 = (ImageButton) findViewById(R.id.img_button0);
		img_button1 = (ImageButton) findViewById(R.id.img_button1);
		img_button2 = (ImageButton) findViewById(R.id.img_button2);
		img_button3 = (ImageButton) findViewById(R.id.img_button3);
		img_button4 = (ImageButton) findViewById(R.id.img_button4);
		closemeun = (ImageButton) findViewById(R.id.closemeun);

		// getTabHost comes from TabActivity and needs the layout to contain the standard TabHost.
		tabHost = getTabHost();

		Intent tabhome = new Intent(SipHome.this, call_history_log.class);
		tabHost.addTab(tabHost.newTabSpec("tabhome").setIndicator("tabhome").setContent(tabhome));
		Intent tab1 = new Intent(this, Dialer.class);
		tabHost.addTab(tabHost.newTabSpec("tabhome1").setIndicator("tabhome1").setContent(tab1));

		Intent tab2 = new Intent(this, ContactsActivity.class);
		tabHost.addTab(tabHost.newTabSpec("tabhome2").setIndicator("tabhome2").setContent(tab2));
		Intent tab3 = new Intent(this, advancesettingui.class);
		tabHost.addTab(tabHost.newTabSpec("tabhome3").setIndicator("tabhome3").setContent(tab3));

		Intent tab4 = new Intent(this, callforward.class);
		tabHost.addTab(tabHost.newTabSpec("tabhome4").setIndicator("tabhome4").setContent(tab4));
	}

	/**
	 * Goes through every running service and returns true when any of them has the SipService
	 * class name; the loop does not stop at the first match.
	 */
	public final boolean isServiceRunning(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList
				= am.getRunningServices(Integer.MAX_VALUE);
		boolean isServiceFound = false;
		for (int i = 0; i < serviceList.size(); i++) {
			if ("com.TelviLia.service.SipService".equals(
					serviceList.get(i).service.getClassName())) {
				isServiceFound = true;
			}
		}
		return isServiceFound;

	}

	// Checks whether this app's process is in the foreground
	public final boolean isAppOnForeground(Context mContext){
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		// This call can return null, which counts as not in the foreground.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am
				.getRunningAppProcesses();
		if (appProcesses == null){
			return false;
		}

		String packageName = mContext.getPackageName();

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses){

			// The process must both have foreground importance and have a name equal to the
			// package name, so other processes of the app do not count.
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& appProcess.processName.equals(packageName)){
				return true;

			}
		}

		return false;

	}

	/**
	 * Reads only the flag kept by AppLifecycleObserver, not the process list that
	 * isAppOnForeground checks.
	 */
	public final boolean isRunningForeground(Context mContext){

		return  AppLifecycleObserver.is_Foreground;
	}

	/**
	 * Meant to be called again and again, as Check_Program_status does. The first background call
	 * records the time in seconds. Once 30 * 60 = 1800 seconds have passed since then, it
	 * broadcasts ACTION_CLOSE_SIP_STACK. For example, if the app goes to the background at second
	 * 1000, the broadcast goes out on the first call at or after second 2800.
	 */
	public final void getServiceinf(Context context) {
		Calendar call = Calendar.getInstance();
		if(isRunningForeground(context) || tel_status !=0){
			backgroundtime = 0;
		}else{
			Log.d(THIS_FILE, "isRunningForeground:"+isRunningForeground(context)+"\n");
			Log.d(THIS_FILE, "isAppOnForeground:"+isAppOnForeground(context)+"\n");
			Log.d(THIS_FILE, "isServiceRunning:"+isServiceRunning(context)+"\n");
			if (backgroundtime == 0) {
				backgroundtime = call.getTimeInMillis()/1000;
			}
			Log.d(THIS_FILE, "backgroundtime:"+backgroundtime+"\n");
			Log.d(THIS_FILE, "call.getTimeInMillis:"+call.getTimeInMillis()/1000+"\n");
			if(call.getTimeInMillis()/1000 - backgroundtime >= 30*60){
				Log.d(THIS_FILE, "ACTION_SIP_CAN_BE_STOPPED backgroundtime:"+backgroundtime+"\n");
				backgroundtime = call.getTimeInMillis()/1000;
				Intent intent = new Intent("com.TelviLia.phone.ACTION_CLOSE_SIP_STACK");
				context.sendBroadcast(intent);
			}
		}
	}

	/**
	 * The pattern must match the whole string: "12323213" gives true, while "123213dsd" and ""
	 * give false. A null value throws.
	 */
	public boolean isDigit(String vakue) {
		Pattern pattern = Pattern.compile("[0-9]{1,}");
		Matcher match = pattern.matcher(vakue);
		return match.matches();
	}

	/**
	 * Returns the first run of digits, or "" if there is none: "123213'dsd" gives "123213". The
	 * loop body returns on its first pass, so later runs are never reached.
	 */
	public String getNumbers(String content) {
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
			return matcher.group(0);
		}
		return "";
	}

	/**
	 * After lTimerCounts milliseconds it dismisses g_cd and clears it, but only if the dialog is
	 * still showing; a dialog already closed stays referenced.
	 */
	public void Check_Close_box(int lTimerCounts) {
		Runnable delaytime = new Runnable() {

			@Override
			public void run() {

				if(g_cd != null){

					if(g_cd.isShowing()){

						g_cd.dismiss();
						g_cd = null;
					}

				}
			}
		};
		Check_isforegroundHandler.postDelayed(delaytime, lTimerCounts);

	}

	public void Update_Lag_Foreground(int lTimerCounts) {
		Runnable delaytime = new Runnable() {

			@Override
			public void run() {
			}
		};
		Check_isforegroundHandler.postDelayed(delaytime, lTimerCounts);

	}

	/**
	 * Each run posts the next one: after 10000 ms while the app is in the foreground, after 1000
	 * ms while it is not. A single call from onCreate therefore keeps the check running for as
	 * long as the handler's looper runs.
	 */
	public void Check_Foreground(int lTimerCounts) {
		Runnable delaytime = new Runnable() {

			@Override
			public void run() {

				// The flag is written and then read back right away, so the value logged is always
				// "1".
				prefProviderWrapper.setPreferenceStringValue("appisrun", "1");
				String sappisrun = prefProviderWrapper.getPreferenceStringValue("appisrun", "0");

				Log.i(THIS_FILE," Check_Foreground ********appisrun:"+sappisrun);

				if(isRunningForeground(SipHome.this)){

					String username = prefProviderWrapper.getPreferenceStringValue("username", "");

					// Starts the SIP service again only when there is no SIP connection, a
					// username is stored and SipService is not among the running services.
					if(GetPhoneBook.sip_connect == false && username.length() > 0 )
					{
						if(!isServiceRunning(SipHome.this))
						{
							startSipService();
						}
					}

					boolean havelogout = false;
					// havelogout becomes true when the SIM option is "1" and iccid_roam is missing
					// or empty; in the code shown it is only logged.
					String usesim = prefProviderWrapper.getPreferenceStringValue("useairsimiccid", "0");

					if(usesim !=null)
					{
						if(usesim.equals("1"))
						{
							String iccid_roam = prefProviderWrapper.getPreferenceStringValue("iccid_roam", "");
							if(iccid_roam != null){

							    if(iccid_roam.length() < 1){

									havelogout = true;
								}

							}else{

							    havelogout = true;
							}

							Log.i(THIS_FILE, " Check_Foreground ********airsimshare******iccid:"+iccid_roam);
							Log.i(THIS_FILE, " Check_Foreground **************havelogout:"+havelogout);

						}
					}
					Check_Foreground(10000);

				}else{
					Check_Foreground(1000);
				}

			}
		};
		Check_isforegroundHandler.postDelayed(delaytime, lTimerCounts);

	}

	/**
	 * Removes only the space character, not tabs or other whitespace: "1 2 3" gives "123". A null
	 * argument throws NullPointerException.
	 */
	public static String trimAll(String str) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if(c != ' ') {
				sb.append(c);
			}
		}
		return sb.toString();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Log.d(THIS_FILE, "On Create SIPHOME");

		prefWrapper = new PreferencesWrapper(this);
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		language_org = prefProviderWrapper.getPreferenceStringValue("language", "");

		Log.i(THIS_FILE, "onCreate **SipHome*******language:" + language_org);
		// The language switch happens before super.onCreate and setContentView, so the layout
		// below is inflated after the saved language has been applied.
		Concast.switchLanguage(language_org, SipHome.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		String str1 = "123213,dsd";
		str1 = str1.replaceAll(",", "");
		// Static reference to the most recently created home activity.
		g_active = this;

		Intent activity_acceptor = getIntent();
		String receivecall = activity_acceptor.getStringExtra("receivecall");

		Log.d(THIS_FILE, "receivecall0000------------------------------- : " + receivecall);

		Log.e(THIS_FILE, "contactName :" + str1);
		Log.e(THIS_FILE, "12323 :" + isDigit("12323213"));
		Log.e(THIS_FILE, "contactName :" + isDigit(str1));
		Log.e(THIS_FILE, "getNumbers :" + getNumbers("123213'dsd"));
		Log.e(THIS_FILE, "12321231413asdasddsd :" + getNumbers("12321231413asdasddsd"));

		prefProviderWrapper = new PreferencesProviderWrapper(this);
		getResources().getString(R.string.support_chat);
		getResources().getString(R.string.support_home);
		String TelviLia = getResources().getString(R.string.support_TelviLia);
		String hihi = getResources().getString(R.string.support_hihi);
		// These flags come from string resources through Integer.valueOf, so each resource must
		// hold a plain integer or creation fails.
		support_ec = Integer.valueOf(getResources().getString(R.string.support_ec));
		support_home = 0;
		support_TelviLia = Integer.valueOf(TelviLia);
		support_hihi = Integer.valueOf(hihi);

		loghandle = new LogcatProcessor() {

			@Override
			public void onNewline(String line) {

				Log.writeLogtoFile("", "TelviLia-pjsipjni", line);
			}

			@Override
			public void onError(String error, Throwable e) {

			}
		};
		loghandle.start();

		// Sets the log level to 5 on every creation; ParseConfi later writes the server-supplied
		// level over it.
		prefWrapper.setPreferenceStringValue("log_level", "5");

		String contactName = "0000123213dsd";
		contactName= contactName.replaceFirst("^0*","");
		Log.e(THIS_FILE, "contactName 000 :" + contactName);

		// The tabs must exist before setCurrentTabByTag below, and the buttons must be found
		// before SetRadioClick runs in onResume.
		SetTabHost();

		startSipService();
		recorderplayerintent = new Intent(this, com.TelviLia.service.RecordPlayerService.class);
		startService(recorderplayerintent);

		tabHost.setCurrentTabByTag("tabhome1");

		// From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED means only this app can
		// deliver ACTION_INIT_DATA to the receiver.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(init_data_recover, new IntentFilter("com.TelviLia.phone.ACTION_INIT_DATA"), Context.RECEIVER_NOT_EXPORTED);
		}else{

			registerReceiver(init_data_recover, new IntentFilter("com.TelviLia.phone.ACTION_INIT_DATA"), Concast.RECEIVER_PERMISSION, null);
		}

		Check_Foreground(1000);

		Update_Lag_Foreground(1000);

	}

	/**
	 * For an index from 0 to 4, button k gets its pressed or "on" icon and every other button gets
	 * its plain or "off" icon. For example, 2 puts contact_on on img_button2. Returns 0, or -1
	 * with no change for an index out of range.
	 */
	public int Sethostdrawable(int index) {

		if ((index >= 0) && (index <= 4)) {

			Drawable MenuItemsearch1 = (Drawable) getResources().getDrawable(R.drawable.gohome_press);
			Drawable MenuItemsearch2 = (Drawable) getResources().getDrawable(R.drawable.gohome);
			Drawable MenuItemsearch3 = (Drawable) getResources().getDrawable(R.drawable.godailer1);
			Drawable MenuItemsearch4 = (Drawable) getResources().getDrawable(R.drawable.godailer_press);
			Drawable MenuItemsearch5 = (Drawable) getResources().getDrawable(R.drawable.chat_off);
			Drawable MenuItemsearch6 = (Drawable) getResources().getDrawable(R.drawable.chat_on);
			Drawable MenuItemsearch7 = (Drawable) getResources().getDrawable(R.drawable.setting_off);
			Drawable MenuItemsearch8 = (Drawable) getResources().getDrawable(R.drawable.setting_on);
			Drawable MenuItemsearch9 = (Drawable) getResources().getDrawable(R.drawable.contact_off);
			Drawable MenuItemsearch10 = (Drawable) getResources().getDrawable(R.drawable.contact_on);

			if (index == 0) {
				img_button0.setImageDrawable(MenuItemsearch1);
				img_button1.setImageDrawable(MenuItemsearch3);
				img_button2.setImageDrawable(MenuItemsearch9);
				img_button3.setImageDrawable(MenuItemsearch7);
				img_button4.setImageDrawable(MenuItemsearch5);

			}
			if (index == 1) {
				img_button0.setImageDrawable(MenuItemsearch2);
				img_button1.setImageDrawable(MenuItemsearch4);
				img_button2.setImageDrawable(MenuItemsearch9);
				img_button3.setImageDrawable(MenuItemsearch7);
				img_button4.setImageDrawable(MenuItemsearch5);

			}
			if (index == 2) {
				img_button0.setImageDrawable(MenuItemsearch2);
				img_button1.setImageDrawable(MenuItemsearch3);
				img_button2.setImageDrawable(MenuItemsearch10);
				img_button3.setImageDrawable(MenuItemsearch7);
				img_button4.setImageDrawable(MenuItemsearch5);

			}
			if (index == 3) {
				img_button0.setImageDrawable(MenuItemsearch2);
				img_button1.setImageDrawable(MenuItemsearch3);
				img_button2.setImageDrawable(MenuItemsearch9);
				img_button3.setImageDrawable(MenuItemsearch8);
				img_button4.setImageDrawable(MenuItemsearch5);

			}
			if (index == 4) {
				img_button0.setImageDrawable(MenuItemsearch2);
				img_button1.setImageDrawable(MenuItemsearch3);
				img_button2.setImageDrawable(MenuItemsearch9);
				img_button3.setImageDrawable(MenuItemsearch7);
				img_button4.setImageDrawable(MenuItemsearch6);

			}

			return 0;
		} else {
			return -1;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 200 with result 100 marks the quit flag before leaving, so the quit is
		// remembered in preferences.
		if (requestCode == 200) {

			// Quit was requested
			if (resultCode == 100) {
				prefWrapper.setQuit(true);
				disconnectAndQuit();
			}
		}

		// Request 109 is the login screen opened from onResume when no account exists. Returning
		// without a stored username closes the home screen.
		if (requestCode == 109) {
			String username = prefProviderWrapper.getPreferenceStringValue("username", "");

			if ((username == null) || (username.length() == 0)) {
				finish();
				return;
			}

			if (resultCode == 18)
			{
				// The return value is not used; selectTabWithAction below makes the same call
				// itself when it needs it.
				CustomDistribution.supportMessaging();

				selectTabWithAction(getIntent());

				DBAdapter adapter = new DBAdapter(this);
				try {
					adapter.open();
				} catch (SQLException e) {
					return;
				}

				Intent tab = new Intent(this, FragmentMainActivity.class);
				startActivity(tab);

				List<SipProfile> accounts_list = adapter.getListAccounts();
				SipProfile acc = adapter.getAccount(-1L);
				// Result 18 needs data carrying extras; missing string extras are turned into ""
				// below.
				Bundle extras = data.getExtras();
				extras.getString("ListenB");
				String SuserName = extras.getString("username");
				String Spassword = extras.getString("password");
				String sipproxy = extras.getString("sipproxyipaddr");
				extras.getString("sipproxyipaddr1");
				extras.getString("sipproxyipaddr2");
				String PIN = extras.getString("PIN");
				String countrycode = extras.getString("countrycode");

				if (SuserName == null) {
					SuserName = "";
				}

				if (Spassword == null) {
					Spassword = "";
				}

				if (sipproxy == null) {
					sipproxy = "";
				}

				if (PIN == null) {
					PIN = "";
				}

				if (countrycode == null) {
					countrycode = "";
				}

				// Every stored account is deleted first, so the new login leaves exactly one
				// account.
				for (SipProfile SipProfile : accounts_list) {
					adapter.deleteAccount(SipProfile);
				}

				// A proxy worked out by ParseConfi replaces the one returned by login, so the
				// static field is non-empty only after a config has been parsed.
				if ((sipproxy_address1 != null) && (sipproxy_address1.length() > 0)) {
					sipproxy = sipproxy_address1;
				}

				if ((sipproxy_address2 != null) && (sipproxy_address2.length() > 0)) {
				}

				Log.d(THIS_FILE, "onActivityResult SuserName :" + SuserName);
				Log.d(THIS_FILE, "onActivityResult sipproxy :" + sipproxy);
				Log.d(THIS_FILE, "onActivityResult countrycode :" + countrycode);

				acc.display_name = SuserName;
				String id = null;
				String reg_uri = null;
				String[] proxies = null;
				String realm = "*";
				String accUsername = SuserName;
				String password = Spassword;
				String scheme = "Digest";
				int datatype = 0;
				int transports = 3;

				// Builds the account id as <sip:user@proxy>, with the username URI-encoded; the
				// registrar and the single proxy are both sip:proxy.
				id = "<sip:" + Uri.encode(accUsername).trim() + "@" + sipproxy + ">";

				reg_uri = "sip:" + sipproxy;
				proxies = new String[] { reg_uri };
				acc.acc_id = id;
				acc.reg_uri = reg_uri;
				acc.proxies = proxies;
				acc.realm = realm;
				acc.username = accUsername;
				acc.data = password;
				acc.scheme = scheme;
				acc.datatype = datatype;
				acc.transport = transports;
				acc.wizard = "BASIC";

				if(support_hihi == 1) {
					// With support_hihi equal to 1, the only proxy carries ";transport=tls".
					acc.proxies = new String[] { reg_uri + ";transport=tls" };
				}

				// The preferences get the username without the prefix; the call prefix is added to
				// the profile only after both stores are written.
				prefWrapper.setPreferenceStringValue("username", acc.username);
				prefWrapper.setPreferenceStringValue("password", acc.data);
				prefWrapper.setPreferenceStringValue("display_name", acc.username);
				prefWrapper.setPreferenceStringValue("server", sipproxy);

				prefProviderWrapper.setPreferenceStringValue("username", acc.username);
				prefProviderWrapper.setPreferenceStringValue("password", acc.data);
				prefProviderWrapper.setPreferenceStringValue("display_name", acc.username);
				prefProviderWrapper.setPreferenceStringValue("server", sipproxy);
				prefProviderWrapper.setPreferenceStringValue("countrycode", countrycode);
				prefProviderWrapper.setPreferenceStringValue("PIN", acc.username + ":" +PIN);
				prefProviderWrapper.setPreferenceStringValue("PINnumber", PIN);

				String callprefix = prefProviderWrapper.getPreferenceStringValue("callprefix", "");
				// For example, prefix "9" and user "1001" give the username "91001" and the id
				// <sip:91001@proxy>, while the stored preference stays "1001".
				acc.username = callprefix + acc.username;
				acc.display_name = callprefix + acc.display_name;
				acc.acc_id = "<sip:" + Uri.encode(callprefix + SuserName).trim() + "@" + sipproxy + ">";

				// The profile must be inserted first, because the row id it returns is what
				// setAccountActive needs.
				acc.id = (int) adapter.insertAccount(acc);

				GetPhoneBook.updateAccount(acc);

				adapter.setAccountActive(acc.id, true);

				Intent publishIntent = new Intent("com.TelviLia.service.ACTION_SIP_ACCOUNT_RE_REGISTER");
				sendBroadcast(publishIntent);

				login.login_run = "stop";
				haveregister = "yes";

				adapter.close();

				startlogin = 0;

				Log.d(THIS_FILE, "onActivityResult SuserName :" + acc.username);

				// conf "1" makes init_data_recover skip reloading the accounts and setting up the
				// timer, because the account was just updated in GetPhoneBook.
				Intent publishI = new Intent("com.TelviLia.phone.ACTION_INIT_DATA");
				publishI.putExtra("conf", "1");
				sendBroadcast(publishI);

			} else if (resultCode == 19)
			{
				finish();
			}

			if (resultCode == 12)
			{
				finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on a named worker thread; postStartSipService then runs on that same thread, after
	 * startService has returned.
	 */
	public final void startSipService() {

		if (serviceIntent == null) {
			serviceIntent = new Intent(this, SipService.class);
		}

		Log.d(THIS_FILE, "startService serviceIntent :" + serviceIntent);
		new Thread("StartSip") {
			@Override
			public void run() {
				Log.d(THIS_FILE, "startService startSipService run");
				// Locks on the static intent object, so starts coming from several activity
				// instances at once do not overlap.
				synchronized (serviceIntent) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						startService( serviceIntent);
					} else {
						startService(serviceIntent);
					}
				}
				postStartSipService();
			}
		}.start();

	}

	public final void postStartSipService() {
		Log.d(THIS_FILE, "postStartSipService");
		if (CustomDistribution.showFirstSettingScreen()) {
			// Despite its name, this variable is true only on the first run, when setup has not
			// been recorded; the first-run parameters are then applied once.
			boolean has_already_setup = !prefWrapper.hasAlreadySetup();
			prefWrapper.setPreferenceBooleanValue(HAS_ALREADY_SETUP, true);

			if (has_already_setup) {
				Compatibility.setFirstRunParameters(prefWrapper);
			}

		} else {

			if (!prefWrapper.hasAlreadySetup()) {
				Intent prefs_intent = new Intent(this, MainPrefs.class);
				prefs_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		}
		// The flag always ends up true after any service start.
		has_tried_once_to_activate_account = false;
		has_tried_once_to_activate_account = true;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onPause() {
		Log.e(THIS_FILE, "On Pause SIPHOME");
		super.onPause();
	}

	/**
	 * Set to "yes" and 0 once a login result has created the account; startlogin is set to 1 while
	 * the login screen is open.
	 */
	public String haveregister = "no";
	public int startlogin = 0;

	@Override
	public void onResume() {
		Log.d(THIS_FILE, "On Resume SIPHOME");
		super.onResume();

		// Asks the call side to check itself unless InCallActivity2.isactive equals 3.
		if (InCallActivity2.isactive != 3) {
			Intent informphone = new Intent("com.TelviLia.service.ACTION_BACK_CALL_PROCESS");
			informphone.putExtra("checkisactive", "isactive");
			SipHome.this.sendBroadcast(informphone);
		}

		// A null CheckHandlerThread means this instance has not resumed before; creating the
		// thread below makes the account check, the click wiring and the orientation setting
		// happen only once.
		if (CheckHandlerThread == null) {
			if (GetPhoneBook.GetAccountNumber() <= 0) {
				GetPhoneBook.GetAccountList(this);
				int nbrOfAccount = GetPhoneBook.GetAccountNumber();
				Log.d(THIS_FILE, "On Resume -------------------------------------nbrOfAccount:" + nbrOfAccount);

				if (nbrOfAccount <= 0) {
					startlogin = 1;

					Intent intent = new Intent();
					intent.setClass(this, login.class);
					// The result comes back to onActivityResult under request code 109.
					startActivityForResult(intent, 109);
				}
			}

			CheckHandlerThread = new HandlerThread("handler_thread_for getbalance");

			SetRadioClick();

			if (!prefWrapper.getPreferenceBooleanValue("prevent_screen_rotation")) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}

		// Sent without conf on every resume, so init_data_recover takes its full path each time.
		Intent getd = new Intent("com.TelviLia.phone.ACTION_INIT_DATA");
		SipHome.this.sendBroadcast(getd);
		prefWrapper.setQuit(false);
		Log.e(THIS_FILE, "WE CAN NOW start SIP service");

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		selectTabWithAction(intent);
	}

	/**
	 * Select the tab to show if found in intent action
	 * 
	 * @param intent
	 */
	public final void selectTabWithAction(Intent intent) {
		// Actions are compared without regard to case. Indices refer to the order of the addTab
		// calls in SetTabHost. A null intent or an unknown action leaves the current tab as it is,
		// and MESSAGES switches only when messaging is supported.
		if (intent != null) {
			String action = intent.getAction();
			if ("com.TelviLia.phone.action.CALLLOG".equalsIgnoreCase(action)) {
				getTabHost().setCurrentTab(0);
			} else if ("com.TelviLia.phone.action.DIALER".equalsIgnoreCase(action)) {
				getTabHost().setCurrentTab(1);
			} else if ("com.TelviLia.phone.action.CALLBACK".equalsIgnoreCase(action)) {
				getTabHost().setCurrentTab(2);
			} else if ("com.TelviLia.phone.action.MESSAGES".equalsIgnoreCase(action)) {
				if (CustomDistribution.supportMessaging()) {
					getTabHost().setCurrentTab(2);
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancels the daily timer and its task set up by init_data_recover, if they were ever
		// created.
		if (mTimer_gcm != null) {
			mTimer_gcm.cancel();
		}

		if (mTimerTask_gcm != null) {
			mTimerTask_gcm.cancel();
		}

		Check_isforegroundHandler.removeCallbacksAndMessages(null);

		if (loghandle != null) {
			loghandle.interrupt();
			loghandle.stopCatter();
			loghandle = null;
		}

		// The receiver field is never null, and it was registered in onCreate, so it is always
		// unregistered here.
		if(init_data_recover != null){

			unregisterReceiver(init_data_recover);
		}

		if (recorderplayerintent != null) {
			stopService(recorderplayerintent);
			recorderplayerintent = null;
		}

		Log.d(THIS_FILE, "---DESTROY SIP HOME END---");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	public final void showCustomMessage(String Textshow) {

		// The dialog text comes from R.string.exit_string; the Textshow argument is not used for
		// it.
		final Dialog lDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.r_okcanceldialogview);
		String teil_info = this.getResources().getString(R.string.Alert_string);
		String ok = getResources().getString(R.string.ok_btn);
		String cancel = getResources().getString(R.string.cancel_btn);

		String MSG = this.getResources().getString(R.string.exit_string);
		((TextView) lDialog.findViewById(R.id.dialog_title)).setText(teil_info);
		((TextView) lDialog.findViewById(R.id.dialog_message)).setText(MSG);
		((Button) lDialog.findViewById(R.id.ok)).setText(ok);
		((Button) lDialog.findViewById(R.id.cancel)).setText(cancel);

		((Button) lDialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lDialog.dismiss();

			}
		});
		((Button) lDialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onBackPressed already calls disconnectAndQuit. The stop broadcast, a 300 ms
				// sleep on the UI thread and a second disconnectAndQuit follow before the dialog
				// closes.
				onBackPressed();
				Intent intent = new Intent("com.TelviLia.service.ACTION_SIP_CAN_BE_STOPPED");
				SipHome.this.sendBroadcast(intent);

				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					Log.e(THIS_FILE, "error : ", e);
				}

				getSystemService(Context.ACTIVITY_SERVICE);
				disconnectAndQuit();
				lDialog.dismiss();
			}
		});
		lDialog.show();
	}

	@Override
	public void onBackPressed() {

		// After onCreate the wrapper is set, so Back goes through disconnectAndQuit and does not
		// use the default back behaviour.
		if (prefProviderWrapper != null) {
			Log.d(THIS_FILE, "On back pressed ! ");
			disconnectAndQuit();
		} else {
			finish();
		}
	}

	// ----------------------
	// Menu management
	// ----------------------
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		populateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	public final void populateMenu(Menu menu) {
		menu.add(Menu.NONE, ACCOUNTS_MENU, Menu.NONE, R.string.sipaccountleble);
		menu.add(Menu.NONE, PARAMS_MENU, Menu.NONE, R.string.phonesetting);
		menu.add(Menu.NONE, HELP_MENU, Menu.NONE, R.string.support_main);
		menu.add(Menu.NONE, CLOSE_MENU, Menu.NONE, R.string.close_menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemIndex = item.getItemId();
		// The ids match the *_MENU constants of the items populateMenu adds.
		switch (itemIndex) {
		case ACCOUNTS_MENU: {
			startActivity(new Intent(this, MainPrefs.class));
			return true;
		}
		case PARAMS_MENU: {
			startActivity(new Intent(this, MainPrefs.class));
			return true;
		}
		case CLOSE_MENU: {
			Log.d(THIS_FILE, "CLOSE");
			prefWrapper.setQuit(true);
			disconnectAndQuit();
			return true;
		}
		case HELP_MENU: {
			Intent it_help = new Intent(SipHome.this, support.class);
			startActivity(it_help);
			return true;
		}
		case DISTRIB_ACCOUNT_MENU: {
			return true;
		}
		default:
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only clears the static service intent and finishes; the service itself is not stopped here.
	 */
	public final void disconnectAndQuit() {
		Log.d(THIS_FILE, "siphome True disconnection...");
		serviceIntent = null;
		finish();
	}

	public void doBindinitdataService() {
		Intent initdata = new Intent(this, com.TelviLia.utils.httpgetdataserver.class);
		// Binds through the application context, so the binding does not depend on this activity's
		// lifetime.
		getApplicationContext().bindService(initdata, mConnection_init_data, Context.BIND_AUTO_CREATE);
	}

	public void doUnBindinitdataService() throws RemoteException {
		Log.d(THIS_FILE, "doUnBindinitdataService httpgetdataserver.class");
		if (mConnection_init_data != null) {
			unbindService(mConnection_init_data);
			mConnection_init_data = null;
		}
	}

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		Log.e(THIS_FILE, ">>>>>>>>>>>>>>>onUserLeaveHint");
	}

	public static int support_sendsms = 0;
	public static long downonesticker = 0;
	public static long downallsticker = 0;

	public ImageButton closemeun;

	/**
	 * Updates the static tel_status that getServiceinf reads. The runnable made in the IDLE case
	 * is created but never run; the line after it sets the status directly.
	 */
	public class MyPhoneStateListener extends PhoneStateListener {
		public String result = "";

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				new ChangeTelstatusRunnable() {
					@Override
					public void run() {
						tel_status = 0;
						super.run();
					}
				};
				tel_status = 0;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				tel_status = 1;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				tel_status = 2;
				// falls through to the default state
			default:
				// OFFHOOK falls through to this line, so an active call ends up as 3, not 2.
				tel_status = 3;
				break;
			}

			Log.d(THIS_FILE, "MyPhoneStateListener result:"+result+"\n");
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	public final void SetRadioClick() {

		// The badge sits on the home button at position 2 and starts hidden.
		badge_misscall = new BadgeView(this, img_button0);
		badge_misscall.setBadgePosition(2);
		badge_misscall.hide();

		img_button0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tabHost.setCurrentTabByTag("tabhome");

				Sethostdrawable(0);
				SipHome.badge_misscall.hide();

				long pushTime = System.currentTimeMillis();
				// Ignore repeated taps within a minute
				if (pushTime - frist_get_configure < 1 * 60 * 1000) {
					return;
				}
				frist_get_configure = System.currentTimeMillis();

				return;
			}
		});

		img_button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tabHost.setCurrentTabByTag("tabhome1");
				Sethostdrawable(1);

				return;
			}
		});

		img_button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				tabHost.setCurrentTabByTag("tabhome2");
				Sethostdrawable(2);
				return;
			}
		});


		img_button3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				tabHost.setCurrentTabByTag("tabhome3");
				Sethostdrawable(3);

				return;
			}
		});

		img_button4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				tabHost.setCurrentTabByTag("tabhome4");
				Sethostdrawable(4);
				return;
			}
		});

		// Does the same as the img_button0 listener and shares its one-minute timestamp, but
		// leaves the missed-call badge alone.
		img_txt0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tabHost.setCurrentTabByTag("tabhome");

				Sethostdrawable(0);

				long pushTime = System.currentTimeMillis();
				// Ignore repeated taps within a minute
				if (pushTime - frist_get_configure < 1 * 60 * 1000) {
					return;
				}
				frist_get_configure = System.currentTimeMillis();

				return;
			}
		});

		img_txt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				tabHost.setCurrentTabByTag("tabhome1");
				Sethostdrawable(1);

				return;
			}
		});

		img_txt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				tabHost.setCurrentTabByTag("tabhome2");
				Sethostdrawable(2);
				return;
			}
		});

		img_txt3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				tabHost.setCurrentTabByTag("tabhome3");
				Sethostdrawable(3);


				return;
			}
		});


		img_txt4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				tabHost.setCurrentTabByTag("tabhome4");
				Sethostdrawable(4);
				return;
			}
		});

	}

	/**
	 * Copies the caller's map into its own HashMap, so later changes to the original are not seen;
	 * a null map gives an empty map. The field initializer to null runs before the constructor
	 * body, so the copy made here is kept.
	 */
	public abstract class getConfRunnable implements Runnable {

		public getConfRunnable(HashMap<String, Object> map) {

			httpmap = new HashMap<String, Object>();
			if (map != null) {
				httpmap.putAll(map);
			}
		}

		public HashMap<String, Object> httpmap = null;

	}

	public abstract class Phonebooknumber implements Runnable {
		@Override
		public void run() {
		}
	}

	/**
	 * Each message calls getServiceinf, sleeps 60 seconds on the handler's thread and then sends
	 * itself a new message. This makes a check roughly once a minute, so it should be built with a
	 * background Looper. i counts up from 51 in the message data.
	 */
	public class Check_Program_status extends Handler {
		public int i = 50;

		public Check_Program_status() {
		}

		public Check_Program_status(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			getServiceinf(SipHome.this);
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Re-posts itself so the background check runs again
			Message nextMsg = obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("age1", ++i);
			bundle.putString("name1", "sampleuser" + i);
			nextMsg.setData(bundle);
			nextMsg.sendToTarget();
		}
	}

	public static void start_dail() {
	}

	public class hihiwelcomDialog extends Dialog implements android.view.View.OnClickListener {

		public Context context = null;
		public String Pin = "";

		/**
		 * Pin is put between the two welcome strings, giving text1 + Pin + text2.
		 */
		public hihiwelcomDialog(Context context, String Pin) {
			super(context);

			this.context = context;
			this.Pin = Pin;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.showwelcomhihi);
			Window lDialogWindow_vip_img = getWindow();
			WindowManager.LayoutParams lp_vip_img = lDialogWindow_vip_img.getAttributes();

			Button btn_wel_ok = (Button) findViewById(R.id.wel_hihi_ok);
			btn_wel_ok.setOnClickListener(this);
			TextView tv_title = (TextView) findViewById(R.id.welcom_msg_show);

			String shihi = context.getResources().getString(R.string.hihi_welcomtext1);
			String shihi2 = context.getResources().getString(R.string.hihi_welcomtext2);
			String shihistr = shihi + Pin + shihi2;
			tv_title.setText(shihistr);

			CheckBox cb = (CheckBox) findViewById(R.id.isshowagain);
			Log.d(THIS_FILE, " getHeight:--" + SipHome.this.getWindowManager().getDefaultDisplay().getHeight());
			Log.d(THIS_FILE, " getWidth:--" + SipHome.this.getWindowManager().getDefaultDisplay().getWidth());
			// The dialog takes 95% of the display width, for example 1026 pixels on a 1080-pixel
			// display, and wraps its height.
			lp_vip_img.width = (int) (SipHome.this.getWindowManager().getDefaultDisplay().getWidth() * 0.95);
			lp_vip_img.height = WindowManager.LayoutParams.WRAP_CONTENT;
			Log.d(THIS_FILE, " height:--" + lp_vip_img.height + " width:" + lp_vip_img.width);
			getWindow().setAttributes(lp_vip_img);
		}

		@Override
		public void onClick(View v) {
			// Both branches dismiss, so a click on any registered view closes the dialog.
			if (v.getId() == R.id.wel_hihi_ok) {
				dismiss();
			} else {
				dismiss();
			}
		}
	}

}
