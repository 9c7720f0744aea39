/*
 * Runs a phone-number verification screen that talks to the httpgetdataserver service through
 * Messengers and reports the outcome to its caller through setResult. onCreate builds the form and
 * binds the service. onServiceConnected registers httpdailerMessenger as the reply target and at
 * once calls Get_Code_Send_req, which fills the form from preferences and asks for a code. The
 * four code boxes, the CustomDialog or an incoming SMS then send a confirmation request through
 * Send_sms_rew or the dialog's own send path, all via sendMessageToService. Replies arrive in
 * httpClientHandler_dailer, which reads the str_edt_* fields set before sending, saves username
 * and country code to preferences on success, and finishes the activity; GET_HTTP_DATA_STATE and
 * login_run are static, so every instance shares them.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelviLia.GCMIntentService;
import com.TelviLia.R;
import com.TelviLia.db.DBAdapter;
import com.TelviLia.utils.CustomProgress;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.httpgetdataserver;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;

public class login extends Activity implements android.view.View.OnClickListener {

	/**
	 * These are the "what" codes for messages to and from httpgetdataserver. Code 1 is sent in
	 * onServiceConnected to register httpdailerMessenger, and code 2 is sent in
	 * doUnbindhttpgetService to unregister it. Code 3 is sent by sendMessageToService with the
	 * request id in arg1 and a String array in obj. Code 4 is the only reply type
	 * httpClientHandler_dailer acts on.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_SET_INT_VALUE = 3;
	public static final int MSG_SET_STRING_VALUE = 4;

	/**
	 * These three are looked up again in onCreate, the Sendtowebsite branch, Get_Code_Send_req and
	 * LoginshowDialog. Setpassword, the CustomDialog send button and Send_sms_rew read them
	 * without a lookup, so they rely on onCreate having assigned them.
	 */
	public TextView edt_entry_country = null;
	public AutoCompleteTextView edt_entry_phone = null;
	public EditText edt_entry_email = null;
	/**
	 * These are the same views as edt_entry_phone and edt_entry_email. They are set once in
	 * onCreate and used only to get a window token when hiding the keyboard.
	 */
	public AutoCompleteTextView edittext_entry_phone;
	public EditText edittext_entry_email;
	public EditText getPassword_txt;
	/**
	 * Besides serving as the log tag, this is sent as the "ModuleName" value in the register
	 * message.
	 */
	public static final String THIS_FILE = "acclogin";
	public PreferencesProviderWrapper prefProviderWrapper;
	/**
	 * These hold the values of the last request sent. httpClientHandler_dailer reads
	 * str_edt_entry_phone as the username to store, so they must be set before the request goes
	 * out.
	 */
	public String str_edt_entry_country = "";
	public String str_edt_entry_phone = "";
	public String str_edt_entry_password = "";

	/**
	 * Because this is static, every instance shares the last request id; each request path assigns
	 * it just before calling sendMessageToService.
	 */
	public static int GET_HTTP_DATA_STATE = 0;

	/**
	 * This starts at "86", which onCreate uses to pick the flag drawable "x86" and the country
	 * name. onActivityResult, Get_Code_Send_req, Send_sms_rew and Setpassword overwrite it, and a
	 * successful reply stores it as the "countrycode" preference.
	 */
	public String str_edt_contrycode = "86";
	public static final int REQUEST_GET_COUNTRYCODE = 999;
	/**
	 * This is the time in milliseconds of the last accepted Sendtowebsite tap, used by the 800 ms
	 * repeat guard in onClick.
	 */
	public long frist_press = 0;
	/**
	 * This progress dialog shows while a confirmation is pending. The reply handler and onDestroy
	 * dismiss it and set it to null, so a later check does not dismiss it twice.
	 */
	public ProgressDialog RecordDialog = null;
	/**
	 * These are the four one-character code boxes; onClick joins them in order into the code that
	 * Send_sms_rew sends.
	 */
	public EditText vrfcode_edt = null;
	public EditText vrfcode_edt1 = null;
	public EditText vrfcode_edt2 = null;
	public EditText vrfcode_edt3 = null;
	public CheckBox checkbox_serviceagreement = null;
	public AutoCompleteTextView autoTextView_enter_phone = null;
	public List<String> listItem;
	public DBAdapter databasecalllog;
	public String showback;
	/**
	 * This counts failed confirmations. Because the test is retrypassword++ < 5, the values 0 to 4
	 * pass: the first five failures show an error and keep the screen open, and the sixth sets
	 * result 19 and finishes.
	 */
	public int retrypassword = 0;
	/**
	 * This public static flag is set to "start" by onResume and to "stop" by onDestroy; onPause
	 * leaves it unchanged.
	 */
	public static String login_run = "stop";

	/**
	 * Each call makes a new CustomDialog and keeps it in cd_password. The SMS receiver tests
	 * cd_password before using a message, and a reply with request id 21 dismisses it.
	 * setCancelable(false) together with the dialog's onKeyDown keep the user from closing it with
	 * back or an outside touch.
	 */
	public void showCustomDialog() {
		cd_password = new CustomDialog(this);
		cd_password.show();
		cd_password.setCancelable(false);
		cd_password.setCanceledOnTouchOutside(false);
	}

	/**
	 * This dispatches by view id. The same listener serves the country-code image, text and name,
	 * the confirm button, the back-to-register button and the send button.
	 */
	public void onClick(View v) {
		int getid = v.getId();
		System.out.println("getid=" + getid);
		// This opens the country picker; its answer comes back through onActivityResult with
		// REQUEST_GET_COUNTRYCODE and result code 100.
		if (getid == R.id.conutrycode_img || getid == R.id.edittext_entry_countrycode
				|| getid == R.id.conutrycode_name) {

			Intent intent = new Intent(login.this, CountryCode_name.class);
			startActivityForResult(intent, REQUEST_GET_COUNTRYCODE);
		} else if (getid == R.id.Sendtoreq_http_two) {
			// Every box must hold text or the tap does nothing. With "1", "2", "3" and "4" in the
			// boxes, the joined code is "1234".
			if(vrfcode_edt.getText().toString().length()<=0){
				return;
			}
			if(vrfcode_edt1.getText().toString().length()<=0){
				return;
			}
			if(vrfcode_edt2.getText().toString().length()<=0){
				return;
			}
			if(vrfcode_edt3.getText().toString().length()<=0){
				return;
			}
			str_edt_entry_password = vrfcode_edt.getText().toString() + vrfcode_edt1.getText().toString()
					+ vrfcode_edt2.getText().toString() + vrfcode_edt3.getText().toString();

			Send_sms_rew(str_edt_entry_password);
		} else if (getid == R.id.register_for) {
			// This hides the keyboard and then finishes without calling setResult. The button is
			// only made visible when the launch intent had showback "1".
			InputMethodManager imm_a = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (edittext_entry_phone != null && edittext_entry_phone.getWindowToken() != null)
				imm_a.hideSoftInputFromWindow(edittext_entry_phone.getWindowToken(), 0);
			if (edittext_entry_email != null && edittext_entry_email.getWindowToken() != null)
				imm_a.hideSoftInputFromWindow(edittext_entry_email.getWindowToken(), 0);
			System.out.println("register_for ");
			this.finish();
		} else if (getid == R.id.Sendtowebsite) {

			// A tap less than 800 ms after the last accepted one is ignored. frist_press moves
			// only on an accepted tap, so a burst of taps sends one request.
			if (System.currentTimeMillis() - frist_press < 800) {
				return;
			}
			frist_press = System.currentTimeMillis();

			InputMethodManager imm_b = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (edittext_entry_phone != null && edittext_entry_phone.getWindowToken() != null)
				imm_b.hideSoftInputFromWindow(edittext_entry_phone.getWindowToken(), 0);
			if (edittext_entry_email != null && edittext_entry_email.getWindowToken() != null)
				imm_b.hideSoftInputFromWindow(edittext_entry_email.getWindowToken(), 0);
			GET_HTTP_DATA_STATE = httpgetdataserver.MSG_REGISTER_ACCOUNT_FOR_CITIC;
			// The request array holds the server URL resource in slot 0, the email in slot 1, and
			// the country code joined to the phone number in slot 2; slots 3 and 4 stay null.
			String[] getarr = new String[5];
			edt_entry_country = (TextView) findViewById(R.id.edittext_entry_countrycode);
			edt_entry_phone = (AutoCompleteTextView) findViewById(R.id.edittext_entry_phone);
			edt_entry_email = (EditText) findViewById(R.id.edittext_entry_email);
			String edt_entry_email_textstr = edt_entry_email.getText().toString();
			if (edt_entry_email_textstr != null && edt_entry_email_textstr.length() != 0) {
				edt_entry_email_textstr.indexOf("@");
			}
			// An empty phone field stops here, after the keyboard was hidden and
			// GET_HTTP_DATA_STATE was set but before anything is sent.
			if (edt_entry_phone.getText().toString().length() <= 0) {
				return;
			}
			getarr[0] = this.getResources().getString(R.string.httpurl_str_othe);
			getarr[1] = edt_entry_email.getText().toString();
			// The country text is trimmed, cut at its first blank when that blank is past index 0,
			// set to "86" when empty, and stripped of plus signs; the phone is cut at its first
			// blank. For "+852 Hong Kong" and "9123 4567", the result is "852" plus "9123", which
			// is "8529123".
			String entry_country_number = edt_entry_country.getText().toString().trim();
			int indexofblank = entry_country_number.indexOf(" ");
			if (indexofblank > 0) {
				entry_country_number = entry_country_number.substring(0, indexofblank);
			}
			if (entry_country_number.length() < 1) {
				entry_country_number = "86";
			}

			String entry_phone_num = edt_entry_phone.getText().toString();
			int indexofblank_entry_phone_num = entry_phone_num.indexOf(" ");
			if (indexofblank_entry_phone_num != -1) {
				entry_phone_num = entry_phone_num.substring(0, indexofblank_entry_phone_num);
			}
			entry_country_number = entry_country_number.replaceAll("\\+", "");
			entry_phone_num = entry_country_number + entry_phone_num;

			getarr[2] = entry_phone_num;
			Log.d(THIS_FILE, "Sendtowebsite login");
			// The request goes out before the code dialog opens; the reply handler closes that
			// dialog when the confirmation reply arrives.
			sendMessageToService(GET_HTTP_DATA_STATE, getarr);// get verify code
			System.out.println("Sendtowebsite ");
			showCustomDialog();
		}
	}

	/**
	 * Request 108 maps result 10 to a checked agreement box and result 12 to an unchecked one; any
	 * other result leaves the box as it was.
	 */
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		System.out.println("login onActivityResult--->");
		if (requestCode == 108) {
			System.out
					.println("onActivityResult--->requestCode=" + requestCode + ":" + "resultCode=" + resultCode);
			switch (resultCode) {
			case 10:// agree
				checkbox_serviceagreement.setChecked(true);
				break;
			case 12:// disagree
				checkbox_serviceagreement.setChecked(false);
				break;
			}
		}
		// The picker returns code and name extras with result 100. The name is cleaned the same
		// way GetCountryName cleans its column.
		if (requestCode == REQUEST_GET_COUNTRYCODE && resultCode == 100) {
			String update_countrycode1 = data.getStringExtra("countrycode");
			String update_countryname = data.getStringExtra("countryname");
			Log.d(THIS_FILE, "onActivityResult requestCode:" + requestCode + " countrycode1:" + update_countrycode1
					+ " countryname:" + update_countryname);

			if (update_countryname != null) {
				update_countryname = update_countryname.replaceAll("---", "");
				update_countryname = update_countryname.replaceAll("'", "");
			}
			TextView my_conutrycode_name;
			my_conutrycode_name = (TextView) findViewById(R.id.conutrycode_name);
			my_conutrycode_name.setText(update_countryname);
			if (update_countrycode1 != null) {
				str_edt_contrycode = update_countrycode1;
				// A code of "852" shows as "+852" and looks up the drawable "x852". getIdentifier
				// gives 0 when no such drawable exists, and then the image stays as it was.
				edt_entry_country.setText("+" + str_edt_contrycode);
				int imgid = 0;
				imgid = this.getResources().getIdentifier("x" + update_countrycode1, "drawable", this.getPackageName());
				if (imgid > 0) {
					Drawable imgDraw = this.getResources().getDrawable(imgid);
					ImageButton my_conutrycode_img;
					my_conutrycode_img = (ImageButton) findViewById(R.id.conutrycode_img);
					if (imgDraw != null)
						my_conutrycode_img.setImageResource(imgid);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {

		// This undoes what onCreate set up: it hides the keyboard, dismisses the progress dialog,
		// closes the database, and unregisters from and unbinds the service.
		InputMethodManager imm_a = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (edittext_entry_phone != null && edittext_entry_phone.getWindowToken() != null)
			imm_a.hideSoftInputFromWindow(edittext_entry_phone.getWindowToken(), 0);
		if (edittext_entry_email != null && edittext_entry_email.getWindowToken() != null)
			imm_a.hideSoftInputFromWindow(edittext_entry_email.getWindowToken(), 0);
		login_run = "stop";
		if (RecordDialog != null && RecordDialog.isShowing()) {
			RecordDialog.dismiss();
			RecordDialog = null;
		}
		if (databasecalllog != null && databasecalllog.isOpen()) {
			databasecalllog.close();
		}
		// doUnbindhttpgetService sends the unregister message and clears mhttpgetIsBound but does
		// not unbind, so unbindService must follow. It uses the application context because
		// doBindhttpgetService bound through that context.
		if (mhttpgetIsBound) {
			doUnbindhttpgetService();
			getApplicationContext().unbindService(mConnection_callingcard_http);
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		login_run = "start";
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

	}

	/**
	 * This holds the open code dialog, or null when none is showing; the SMS receiver skips
	 * messages while it is null.
	 */
	public CustomDialog cd_password = null;

	/**
	 * This dialog asks for the code. It has a show-password box, a cancel button, and a send
	 * button that builds the confirmation request itself.
	 */
	public class CustomDialog extends Dialog {

		public Button btn_enterpassword_cancel = null;
		public Button btn_enterpassword_send = null;
		public EditText edittext_entry_passowrd = null;

		public CheckBox enter_password_login_checkbox = null;

		public CustomDialog(Context context) {
			super(context);
		}

		/**
		 * This fills the dialog's field with the given code and sends
		 * MSG_COMFIRM_REGISTRATION_FOR_CITIC. The slots are: 0 the URL, 1 the email, 2 the country
		 * code and phone with "&countrycode=" appended, 3 the trimmed code, 4 the ANDROID_ID. A
		 * null code returns before anything is sent.
		 */
		public void Setpassword(String sms_value) {
			if (sms_value == null) {
				return;
			}
			EditText edittext_entry_passowrd = (EditText) findViewById(R.id.edittext_entry_passowrd);
			edittext_entry_passowrd.setText(sms_value);
			GET_HTTP_DATA_STATE = httpgetdataserver.MSG_COMFIRM_REGISTRATION_FOR_CITIC;
			String[] getarr = new String[5];
			edittext_entry_passowrd = (EditText) findViewById(R.id.edittext_entry_passowrd);
			getarr[0] = login.this.getResources().getString(R.string.httpurl_str_othe);
			getarr[1] = edt_entry_email.getText().toString();
			String entry_country_number;
			entry_country_number = edt_entry_country.getText().toString();
			// Unlike the send button path, the country text is not trimmed first, and any blank,
			// even at index 0, cuts it; so " +852" becomes "" and then "86".
			int indexofblank = entry_country_number.indexOf(" ");
			if (indexofblank != -1) {
				entry_country_number = entry_country_number.substring(0, indexofblank);
			}
			if (entry_country_number.length() <= 0) {
				entry_country_number = "86";
			}

			String entry_phone_num = edt_entry_phone.getText().toString();
			int indexofblank_entry_phone_num = entry_phone_num.indexOf(" ");
			if (indexofblank_entry_phone_num != -1) {
				entry_phone_num = entry_phone_num.substring(0, indexofblank_entry_phone_num);
			}
			entry_country_number = entry_country_number.replaceAll("\\+", "");
			entry_phone_num = entry_country_number + entry_phone_num;

			getarr[2] = entry_phone_num;

			getarr[3] = edittext_entry_passowrd.getText().toString().trim();
			str_edt_entry_country = "";
			// str_edt_entry_phone takes slot 2 before the suffix is added. The handler therefore
			// stores "85291234567", not "85291234567&countrycode=852".
			str_edt_entry_phone = getarr[2];
			str_edt_entry_password = getarr[3];
			str_edt_contrycode = entry_country_number;
			getarr[4] = android.provider.Settings.Secure.getString(getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			getarr[2] += "&countrycode=" + entry_country_number;
			Log.d(THIS_FILE, "enter_password_login login");
			sendMessageToService(GET_HTTP_DATA_STATE, getarr);
			dismiss();
		}

		/**
		 * This runs on each show, after onCreate has built the view, so every opening starts with
		 * the password hidden.
		 */
		public void onStart() {
			enter_password_login_checkbox.setChecked(false);
			super.onStart();

		}

		public void onCreate(Bundle savedInstanceState)

		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.enter_password_login);

			getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			// This lookup runs on the dialog's own layout. Both the cancel and send
			// handlers use this field to hide the keyboard.
			edittext_entry_passowrd = (EditText) findViewById(R.id.edittext_entry_passowrd);

			// Both branches pick the flag from the box state: visible when checked, hidden
			// otherwise. The variation is combined with TYPE_CLASS_TEXT because a variation alone
			// sets no input class.
			enter_password_login_checkbox = (CheckBox) findViewById(R.id.checkbox_display_password);
			enter_password_login_checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					EditText edittext_entry_passowrd = (EditText) findViewById(R.id.edittext_entry_passowrd);

					if (isChecked) {
						int flag = 0;
						if (((CheckBox) buttonView).isChecked()) {
							flag = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
						} else {
							flag = InputType.TYPE_TEXT_VARIATION_PASSWORD;
						}
						edittext_entry_passowrd.setInputType(flag | InputType.TYPE_CLASS_TEXT);

						System.out.println("checkbox_serviceagreement is checked");
					} else {
						int flag = 0;
						if (((CheckBox) buttonView).isChecked()) {
							flag = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
						} else {
							flag = InputType.TYPE_TEXT_VARIATION_PASSWORD;
						}
						edittext_entry_passowrd.setInputType(flag | InputType.TYPE_CLASS_TEXT);
						System.out.println("checkbox_serviceagreement is unchecked");
					}
					// Keep the cursor at the end of the text
					Editable etext = edittext_entry_passowrd.getText();
					Selection.setSelection(etext, etext.length());
				}
			});

			// This hides the keyboard while the field still has a window token, then closes the
			// dialog without sending anything.
			btn_enterpassword_cancel = (Button) findViewById(R.id.button_enterpassword_cancel);
			btn_enterpassword_cancel.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					Chat_Call_Dialog cc_d = new Chat_Call_Dialog(login.this, "test", "test");
					cc_d.show();
					InputMethodManager imm_b = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (edittext_entry_passowrd != null && edittext_entry_passowrd.getWindowToken() != null)
						imm_b.hideSoftInputFromWindow(edittext_entry_passowrd.getWindowToken(), 0);
					cc_d.dismiss();
					dismiss();
				}
			});
			// This sends the typed code the same way Setpassword does, but first shows
			// RecordDialog, which the reply handler dismisses. Here the country text is trimmed,
			// and only a blank past index 0 cuts it.
			btn_enterpassword_send = (Button) findViewById(R.id.button_enterpassword_Send);
			btn_enterpassword_send.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					Chat_Call_Dialog cc_d = new Chat_Call_Dialog(login.this, "test", "test");
					cc_d.show();
					InputMethodManager imm_b = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (edittext_entry_passowrd != null && edittext_entry_passowrd.getWindowToken() != null)
						imm_b.hideSoftInputFromWindow(edittext_entry_passowrd.getWindowToken(), 0);
					cc_d.dismiss();
					// The dialog is indeterminate and cancelable; each call replaces the reference
					// held in RecordDialog.
					RecordDialog = ProgressDialog.show(login.this, "", "progress.......", true, true);
					GET_HTTP_DATA_STATE = httpgetdataserver.MSG_COMFIRM_REGISTRATION_FOR_CITIC;
					String[] getarr = new String[5];
					EditText edittext_passowrd = (EditText) findViewById(R.id.edittext_entry_passowrd);
					getarr[0] = login.this.getResources().getString(R.string.httpurl_str_othe);
					getarr[1] = edt_entry_email.getText().toString();
					String entry_country_number;
					entry_country_number = edt_entry_country.getText().toString().trim();
					Log.d(THIS_FILE, "enter_password_login login entry_country_number_of_name:" + entry_country_number);
					int indexofblank = entry_country_number.indexOf(" ");
					if (indexofblank > 0) {
						entry_country_number = entry_country_number.substring(0, indexofblank);
					}
					if (entry_country_number.length() <= 0) {
						entry_country_number = "86";
					}

					String entry_phone_num = edt_entry_phone.getText().toString();
					int indexofblank_entry_phone_num = entry_phone_num.indexOf(" ");
					if (indexofblank_entry_phone_num != -1) {
						entry_phone_num = entry_phone_num.substring(0, indexofblank_entry_phone_num);
					}
					entry_country_number = entry_country_number.replaceAll("\\+", "");
					entry_phone_num = entry_country_number + entry_phone_num;
					getarr[2] = entry_phone_num;
					getarr[3] = edittext_passowrd.getText().toString().trim();
					str_edt_entry_country = "";
					str_edt_entry_phone = getarr[2];
					str_edt_entry_password = getarr[3];
					str_edt_contrycode = entry_country_number;
					getarr[4] = android.provider.Settings.Secure.getString(getContentResolver(),
							android.provider.Settings.Secure.ANDROID_ID);
					Log.d(THIS_FILE, "enter_password_login login entry_country_number:" + entry_country_number);
					getarr[2] += "&countrycode=" + entry_country_number;
					sendMessageToService(GET_HTTP_DATA_STATE, getarr);
					dismiss();
				}
			});
		}

		/**
		 * This consumes the back key so the code dialog cannot be closed with it; every other key
		 * goes to the default Dialog handling.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			Log.d(THIS_FILE, "CustomDialog keyCode:" + keyCode + " event:" + event + " showback:" + showback);
			if ((keyCode == KeyEvent.KEYCODE_BACK)) {

				Log.d(THIS_FILE, "onKeyDown :" + keyCode + " KEYCODE_BACK:" + KeyEvent.KEYCODE_BACK);
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}

	}

	/**
	 * This copies GetPhoneBook.list_org_phone, turns each entry into a digits-only number keyed to
	 * its name, and hands that map to GetPhoneBook.Resetuserlist. run works on a local list, so
	 * the delItemlist field stays empty.
	 */
	public class SendALLContactListToServer implements Runnable {
		public ArrayList<HashMap<String, Object>> delItemlist = new ArrayList<HashMap<String, Object>>();

		public void run() {
			ArrayList<HashMap<String, Object>> delItemlist;

			delItemlist = new ArrayList<HashMap<String, Object>>();
			delItemlist.clear();

			delItemlist.addAll(GetPhoneBook.list_org_phone);

			HashMap<String, Object> orghashMap = new HashMap<String, Object>();

			Log.d(THIS_FILE, "SendContactListToServer username :"
					+ prefProviderWrapper.getPreferenceStringValue("username", "none"));

			// username and countrycode come from preferences with "none" as the default. The
			// trim() on the country code means a stored " 86" still matches "86" below.
			String username = prefProviderWrapper.getPreferenceStringValue("username", "none");

			String contrycode = prefProviderWrapper.getPreferenceStringValue("countrycode", "none").trim();

			if (username != "none") {

				String[] sendaddphonearr = new String[5];
				orghashMap.clear();
				sendaddphonearr[0] = login.this.getResources().getString(R.string.httpurl_str);
				sendaddphonearr[1] = username;
				StringBuffer newusernumber = new StringBuffer();
				StringBuffer userText = new StringBuffer();

				for (HashMap<String, Object> item : delItemlist) {

					String username_str = item.get("name").toString();
					String usernumber = item.get("number").toString();
					int plussign = -1;
					// The position of "+" is taken before plus signs are removed, so the prefix
					// rules below can still tell whether a number was written in international
					// form.
					plussign = usernumber.indexOf("+");
					usernumber = usernumber.replaceAll("\\+", "");

					if (username_str != null && usernumber != null) {

						// A number up to 8 digits gets the 86 or 886 prefix only if it had no plus
						// sign. With 86, "12345678" becomes "8612345678" (10 digits), which the
						// 11-digit check below then skips.
						if (usernumber.length() <= 8) {
							if (contrycode.equals("86")) {
								if (plussign < 0) {
									usernumber = contrycode + usernumber;
								}
							}
							if (contrycode.equals("886")) {
								if (plussign < 0) {
									usernumber = contrycode + usernumber;
								}
							}
						} else if (usernumber.length() <= 11) {
							// With code 86 and no plus sign, a number of 9 to 11 characters also
							// gets the prefix, so "13812345678" becomes "8613812345678". Code 886
							// adds nothing at this length.
							if (contrycode.equals("86")) {
								if (plussign < 0) {
									usernumber = contrycode + usernumber;
								}
							}
						}

						// Dashes, blanks and parentheses are not removed here, so "138-1234-5678"
						// fails this test and the entry is left out.
						if (!usernumber.matches("\\d+")) {
							continue;
						}

						// A number seen twice keeps the name of the later entry, because put
						// overwrites.
						orghashMap.put(usernumber, username_str);

						newusernumber.append(username_str + ",");
						userText.append(usernumber + ",");
					}
				}
				GetPhoneBook.Resetuserlist(orghashMap);

				StringBuffer resultBuffer = new StringBuffer();
				resultBuffer.append(newusernumber.toString().trim()).append(" \n");

				// This makes the contact folder on external storage when it does not exist yet.
				String phonebook_path = Environment.getExternalStorageDirectory().toString() + "/contact/";

				File f = new File(phonebook_path);
				if (!f.exists()) {
					f.mkdirs();
				}
				Log.d(THIS_FILE, "handleMessage all number:" + sendaddphonearr[2]);
				Log.d(THIS_FILE, "handleMessage send contactlist to server ");
			} else {
				Log.d(THIS_FILE, "handleMessage not account contactlist t ");
			}
			delItemlist.clear();
		}
	}

	/**
	 * The constructor takes a snapshot of GetPhoneBook.getList_q(), so entries added later are not
	 * seen. run builds the list of numbers into sendaddphonearr[2] as "phonedel[...]".
	 */
	public class SendDelContactListToServer implements Runnable {
		public ArrayList<HashMap<String, Object>> delItemlist;

		public SendDelContactListToServer() {
			delItemlist = new ArrayList<HashMap<String, Object>>();
			delItemlist.clear();
			delItemlist.addAll(GetPhoneBook.getList_q());
		}

		public void run() {
			String all_usernumber = "";

			Log.d(THIS_FILE, "SendDelContactListToServer username :"
					+ prefProviderWrapper.getPreferenceStringValue("username", "none"));

			String username = prefProviderWrapper.getPreferenceStringValue("username", "none");

			String contrycode = prefProviderWrapper.getPreferenceStringValue("countrycode", "none").trim();

			if (username != "none") {

				String[] sendaddphonearr = new String[5];

				sendaddphonearr[0] = login.this.getResources().getString(R.string.httpurl_str);
				sendaddphonearr[1] = username;

				if (delItemlist != null) {
					int sn = 0;
					for (HashMap<String, Object> item : delItemlist) {
						sn++;
						String username_str = item.get("name").toString();
						String usernumber = item.get("number").toString();
						if (sn > delItemlist.size()) {
							continue;
						}

						// Unlike the contact runnable above, plus signs are dropped without being
						// remembered, together with dashes, blanks and parentheses; "(1234) 5678"
						// becomes "12345678".
						usernumber = usernumber.replaceAll("\\+", "");
						usernumber = usernumber.replaceAll("-", "");
						usernumber = usernumber.replaceAll(" ", "");
						usernumber = usernumber.replaceAll("\\(", "");
						usernumber = usernumber.replaceAll("\\)", "");

						// With stored code 86, "12345678" becomes "8612345678"; with "none" as the
						// stored code, nothing is prefixed.
						if (usernumber.length() <= 8) {
							if (!contrycode.equals("none")) {
								if (contrycode.equals("86")) {
									usernumber = contrycode + usernumber;
								}
								if (contrycode.equals("886")) {
									usernumber = contrycode + usernumber;
								}
							}
						} else if (usernumber.length() <= 11) {
							if (!contrycode.equals("none")) {
								// For 9 to 11 characters with code 86, the prefix is skipped only
								// when the compared character equals char value 29. That character
								// is the last one of the name, or the first one of the country
								// code when the name has one character or none.
								char lastchar = contrycode.charAt(0);
								if (username_str.length() > 1) {
									lastchar = username_str.charAt(username_str.length() - 1);
								}
								if (contrycode.equals("86")) {
									if (lastchar != 29) {
										usernumber = contrycode + usernumber;
									}
								}
							}
						}

						if (!usernumber.matches("\\d+")) {
							continue;
						}
						if (usernumber != null) {
							all_usernumber += usernumber + ",";
							Log.d(THIS_FILE, "all_usernumber :" + all_usernumber);

						}
					}
				}
				if (all_usernumber != null) {
					// The trailing comma stays, so two numbers give
					// "phonedel[8612345678,8613812345678,]".
					sendaddphonearr[2] = "phonedel[" + all_usernumber + "]";
					Log.d(THIS_FILE, "handleMessage all_usernumber:" + sendaddphonearr[2]);
				}
			}
		}
	}

	// onCreate
	public void onCreate(Bundle savedInstanceState) {
		// This opens the database before GetCountryName runs, lays out the form, and binds the
		// service last. onServiceConnected later calls Get_Code_Send_req, which writes into the
		// views set up here.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		databasecalllog = new DBAdapter(login.this);
		try {
			// An SQLException is swallowed and the database stays closed. GetCountryName then
			// returns an empty name, and the rest of setup goes on.
			databasecalllog.open();
		} catch (SQLException e) {
		}

		listItem = new ArrayList<String>();

		edittext_entry_phone = (AutoCompleteTextView) findViewById(R.id.edittext_entry_phone);
		edittext_entry_email = (EditText) findViewById(R.id.edittext_entry_email);

		// Each link phrase is found with indexOf and styled only when found past index 0, so a
		// phrase at the very start gets no spans. A found phrase gets blue, bold-italic,
		// underlined text and a click that opens supprorthttp with its title and url.
		TextView tvedit_text_tip = (TextView) findViewById(R.id.txt_Service_agreement);
		String textsource_str = login.this.getResources().getString(R.string.service_agreement_str);
		final String mataprivacyclick = login.this.getResources().getString(R.string.privacyclick);
		final String mataclick = login.this.getResources().getString(R.string.termsofserviceclick);
		int privacystart = -1;
		privacystart = textsource_str.indexOf(mataprivacyclick);
		SpannableString ss = new SpannableString(textsource_str);
		if (privacystart > 0) {
			ss.setSpan(new ForegroundColorSpan(Color.BLUE), privacystart, privacystart + mataprivacyclick.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), privacystart, privacystart + mataprivacyclick.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			UnderlineSpan mbuspan = new UnderlineSpan();
			ss.setSpan(mbuspan, privacystart, privacystart + mataprivacyclick.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(login.this, supprorthttp.class);
					intent.putExtra("title", login.this.getResources().getString(R.string.privacyclick));
					intent.putExtra("url", login.this.getResources().getString(R.string.privacyurl));
					startActivity(intent);
					Log.d(THIS_FILE, "privacyclickstart ClickableSpan:--" + widget);

				}
			};
			ss.setSpan(clickableSpan, privacystart, privacystart + mataprivacyclick.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		int matchstart = -1;
		matchstart = textsource_str.indexOf(mataclick);
		if (matchstart > 0) {
			ss.setSpan(new ForegroundColorSpan(Color.BLUE), matchstart, matchstart + mataclick.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), matchstart, matchstart + mataclick.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			UnderlineSpan mbuspan = new UnderlineSpan();
			ss.setSpan(mbuspan, matchstart, matchstart + mataclick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(login.this, supprorthttp.class);
					intent.putExtra("title", login.this.getResources().getString(R.string.termsofserviceclick));
					intent.putExtra("url", login.this.getResources().getString(R.string.termsofserviceurl));
					startActivity(intent);
					Log.d(THIS_FILE, "privacyclickstart ClickableSpan:--" + widget);

				}
			};
			ss.setSpan(clickableSpan, matchstart, matchstart + mataclick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		tvedit_text_tip.setText(ss);
		// LinkMovementMethod is what passes taps on the text to the ClickableSpan objects.
		tvedit_text_tip.setMovementMethod(LinkMovementMethod.getInstance());

		vrfcode_edt = (EditText) findViewById(R.id.vrfcode_edt);
		vrfcode_edt1 = (EditText) findViewById(R.id.vrfcode_edt1);
		vrfcode_edt2 = (EditText) findViewById(R.id.vrfcode_edt2);
		vrfcode_edt3 = (EditText) findViewById(R.id.vrfcode_edt3);
		// The four boxes form a chain. A box that ends up with one character moves focus to the
		// next box, and a box left empty moves focus back; deleting the only digit in box 2 puts
		// focus on box 1.
		final EditText mArray[] = new EditText[] { vrfcode_edt, vrfcode_edt1, vrfcode_edt2, vrfcode_edt3 };
		// Move focus between the code boxes as digits are typed or deleted
		for (int k = 0; k < mArray.length; k++) {
			final int position = k;

			mArray[k].addTextChangedListener(new TextWatcher() {
				private CharSequence temp;
				private int sStart;
				private int sEnd;

				@Override
				public void afterTextChanged(Editable s) {
					sStart = mArray[position].getSelectionStart();
					sEnd = mArray[position].getSelectionEnd();
					if (position == (mArray.length - 1) && vrfcode_edt.length() == 1 && vrfcode_edt1.length() == 1
							&& vrfcode_edt2.length() == 1) {
						vrfcode_edt3.length();
					}
					if (s.length() == 1 && position != (mArray.length - 1)) {
						if (position == 0 || position == 1 || position == 2) {
							mArray[position + 1].setFocusable(true);
							mArray[position + 1].setFocusableInTouchMode(true);
							mArray[position + 1].requestFocus();
						}
					}
					// temp is set by onTextChanged, which Android calls before afterTextChanged,
					// so it is not null here.
					if (temp.length() == 0 && s.length() == 0) {
						if (position > 0) {
							mArray[position - 1].setFocusable(true);
							mArray[position - 1].setFocusableInTouchMode(true);
							mArray[position - 1].requestFocus();
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					temp = s;
				}
			});
		}
		View btnSend_two = findViewById(R.id.Sendtoreq_http_two);
		btnSend_two.setOnClickListener(this);

		autoTextView_enter_phone = (AutoCompleteTextView) findViewById(R.id.edittext_entry_phone);
		// The adapter shows listItem, which onCreate creates empty.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.auto_textview_list_item, listItem);
		autoTextView_enter_phone.setAdapter(adapter);

		View btnSendView = findViewById(R.id.Sendtowebsite);
		btnSendView.setOnClickListener(this);
		Button btnSend = (Button) findViewById(R.id.Sendtowebsite);
		View bt_register_for = findViewById(R.id.register_for);
		bt_register_for.setOnClickListener(this);

		// A showback value of "1" shows the register_for button and also lets the back key close
		// the screen in onKeyDown. Any other value, or none, leaves both off.
		new Intent();
		Intent intent = getIntent();
		showback = intent.getStringExtra("showback");
		if (showback != null) {
			if (showback.equals("1")) {
				bt_register_for.setVisibility(View.VISIBLE);
			}
		}

		// Checking the box makes the send button clickable and unchecking it makes the button
		// unclickable. The listener fires only on a change, so until then the button keeps the
		// clickable state that setOnClickListener gave it.
		checkbox_serviceagreement = (CheckBox) this.findViewById(R.id.checkbox_Service_agreement);
		checkbox_serviceagreement.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					Button btnSend = (Button) findViewById(R.id.Sendtowebsite);
					btnSend.setClickable(isChecked);
					System.out.println("checkbox_serviceagreement is checked");
				} else {
					Button btnSend = (Button) findViewById(R.id.Sendtowebsite);
					btnSend.setClickable(isChecked);
					System.out.println("checkbox_serviceagreement is unchecked");
				}
			}
		});

		View my_conutrycode_name_view = findViewById(R.id.conutrycode_name);
		my_conutrycode_name_view.setOnClickListener(this);
		View my_conutrycode_img_view = findViewById(R.id.conutrycode_img);
		my_conutrycode_img_view.setOnClickListener(this);

		// These are assigned before the bind, so Get_Code_Send_req, Setpassword and Send_sms_rew
		// find them set.
		edt_entry_country = (TextView) findViewById(R.id.edittext_entry_countrycode);
		edt_entry_phone = (AutoCompleteTextView) findViewById(R.id.edittext_entry_phone);
		edt_entry_email = (EditText) findViewById(R.id.edittext_entry_email);
		// Binding is asynchronous. Until onServiceConnected stores the service Messenger,
		// sendMessageToService does nothing with a request.
		doBindhttpgetService();
		TextView my_conutrycode_name = (TextView) findViewById(R.id.conutrycode_name);
		my_conutrycode_name.setText(GetCountryName());

		ImageButton my_conutrycode_img = (ImageButton) findViewById(R.id.conutrycode_img);
		int imgid = 0;
		// With the default code, this looks up the drawable "x86"; no match leaves the layout's
		// image.
		imgid = this.getResources().getIdentifier("x" + str_edt_contrycode, "drawable", this.getPackageName());
		if (imgid > 0) {
			Drawable imgDraw = this.getResources().getDrawable(imgid);

			if (imgDraw != null)
				my_conutrycode_img.setImageResource(imgid);
		}

		edt_entry_country.setOnClickListener(this);

	}

	/**
	 * This holds the result of bindService. It gates sendMessageToService and the unbind in
	 * onDestroy, and doUnbindhttpgetService clears it.
	 */
	public boolean mhttpgetIsBound = false;

	public void doBindhttpgetService() {
		Log.d(THIS_FILE, "doBindhttpgetService httpgetdataserver.class");
		mhttpgetIsBound = getApplicationContext().bindService(new Intent(this, httpgetdataserver.class),
				mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
		Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound=" + mhttpgetIsBound);

	}

	/**
	 * This sends the unregister message only if the service Messenger was received. It does not
	 * call unbindService; onDestroy does that right after.
	 */
	public void doUnbindhttpgetService() {
		Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
		if (mhttpgetIsBound) {
			// If we have received the service, and hence registered with it, then now is the time to unregister.
			if (mService_callingcard_dailer != null) {
				try {
					Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the service has crashed.
				}
			}
			mhttpgetIsBound = false;
		}
	}

	/**
	 * This is passed as replyTo in every message, so the service's answers reach
	 * httpClientHandler_dailer. The Handler is created with this field while the activity is
	 * built, so it runs on the main thread.
	 */
	public final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());

	public Messenger mService_callingcard_dailer = null;

	/**
	 * This acts only on MSG_SET_STRING_VALUE. The reply Bundle carries errorcode, requestid,
	 * password and pin among other keys, and errorcode "000" is treated as success for both
	 * request id 20 and request id 21.
	 */
	public class httpClientHandler_dailer extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_SET_STRING_VALUE:

				Log.d(THIS_FILE,
						"testhttp getresult result    Balance $" + msg.getData().getString("balance") + "  "
								+ "Charge $" + msg.getData().getString("charge") + "  " + "requestid-"
								+ msg.getData().getString("requestid") + "  " + "Min.Rate-"
								+ msg.getData().getString("rate") + "  " + "AreaName-"
								+ msg.getData().getString("areacode") + "  " + "MaxTalkTime-"
								+ msg.getData().getString("min") + "  " + "ErrorCode-"
								+ msg.getData().getString("errorcode") + "  " + "NewAccount-"
								+ msg.getData().getString("newAccount") + "  " + "Requested Pin-"
								+ msg.getData().getString("pin"));

				String ErrorCode = msg.getData().getString("errorcode");
				Log.d(THIS_FILE,
						"handleMessage result ErrorCode :" + ErrorCode + " requestid:"
								+ msg.getData().getString("requestid"));
				// This closes the progress box shown by Get_Code_Send_req or Send_sms_rew for any
				// string reply, before the request id is checked.
				CustomProgress.dimiss();

				// Request id 20 answers a code request and only logs. Request id 21 answers a
				// confirmation and ends with either a retry dialog or finish.
				if (msg.getData().getString("requestid").equals("20")) {
					if (ErrorCode.equals("000")) {
						Log.d(THIS_FILE, "handleMessage result is ok");
					} else {
						Log.d(THIS_FILE, "can not register callingcard!");
					}
				} else if (msg.getData().getString("requestid").equals("21")) {
					// Any reply to a confirmation closes the code dialog, whether or not it
					// succeeded.
					if (cd_password != null) {
						cd_password.dismiss();
						cd_password = null;
					}
					if (ErrorCode.equals("000")) {

						String edt_entry_phone = str_edt_entry_phone;

						String username = prefProviderWrapper.getPreferenceStringValue("username", "none");
						// The stored username is read before it is overwritten. When the verified
						// number differs from it, a separate DBAdapter deletes all contact rows
						// and updates the phonebook country code; SQL errors are ignored.
						if (!username.equalsIgnoreCase(edt_entry_phone)) {
							DBAdapter ht = new DBAdapter(login.this);
							try {
								ht.open();
								ht.deleteAllvscContact();
								ht.updatephonebookCountrycode(str_edt_contrycode);
								ht.close();
								ht = null;
							} catch (SQLException e) {
							}
						}
						// These three preferences, including "newreg" set to "1", are written only
						// on success.
						prefProviderWrapper.setPreferenceStringValue("username", edt_entry_phone);
						prefProviderWrapper.setPreferenceStringValue("newreg", "1");
						prefProviderWrapper.setPreferenceStringValue("countrycode", str_edt_contrycode);

						username = prefProviderWrapper.getPreferenceStringValue("username", "none");
						String regid = prefProviderWrapper.getPreferenceStringValue("registrationId", "none");
						// This runs only when a push registration id is stored. The request URL is
						// built from string resources, with req_type 6 and the new username as
						// pin. It is sent on a new thread because Android does not allow network
						// calls on the main thread, and every exception is only printed.
						if (!regid.equalsIgnoreCase("none")) {
							String register_fcm = login.this.getResources().getString(R.string.httpurl_str)
									+ login.this.getResources().getString(R.string.http_req_head) + "/"
									+ "softapidigest?req_type=" + 6 + "&" + "pin=" + username + "&" + "token=" + regid
									+ "&" + "lang=" + "CAN" + "&" + "production=" + "1" + "&" + "device_type=" + "G";

							HashMap<String, Object> httpparms = new HashMap<String, Object>();

							httpparms.put("oURL", register_fcm);
							Runnable httprun = new C2dmRunnable(httpparms) {
								public void run() {

									String oURL = (String) httpmap.get("oURL");

									try {
										GCMIntentService.sendhttp_FCM(oURL, login.this);
									} catch (ClientProtocolException e1) {
										e1.printStackTrace();
									} catch (IOException e1) {
										e1.printStackTrace();
									} catch (KeyManagementException e) {
										e.printStackTrace();
									} catch (NoSuchAlgorithmException e) {
										e.printStackTrace();
									} catch (KeyStoreException e) {
										e.printStackTrace();
									} catch (URISyntaxException e) {
										e.printStackTrace();
									}
								}
							};
							new Thread(httprun).start();
						}

						// The result reuses the launch intent and adds the three proxy addresses
						// from resources, the country code, the password and PIN from the reply,
						// and the username. Result code 18 reaches the caller when finish runs
						// below.
						Intent data = getIntent();

						Bundle value = new Bundle();

						String sipproxyaddr = login.this.getResources().getString(R.string.sipproxyaddr);
						String sipproxyaddr1 = login.this.getResources().getString(R.string.sipproxyaddr1);
						String sipproxyaddr2 = login.this.getResources().getString(R.string.sipproxyaddr2);
						value.putString("sipproxyipaddr", sipproxyaddr);
						value.putString("sipproxyipaddr1", sipproxyaddr1);
						value.putString("sipproxyipaddr2", sipproxyaddr2);
						value.putString("countrycode", str_edt_contrycode);
						value.putString("password", msg.getData().getString("password"));
						value.putString("username", edt_entry_phone);
						value.putString("PIN", msg.getData().getString("pin"));
						data.putExtras(value);
						Log.d(THIS_FILE, "enter_password_login login");
						login.this.setResult(18, data);

					} else {
						// On failure, the four boxes are cleared so the user can type a new code.
						vrfcode_edt.getText().clear();
						vrfcode_edt1.getText().clear();
						vrfcode_edt2.getText().clear();
						vrfcode_edt3.getText().clear();
						if (retrypassword++ < 5) {
							if (RecordDialog != null && RecordDialog.isShowing()) {
								RecordDialog.dismiss();
								RecordDialog = null;
							}
							String err_msg = login.this.getResources().getString(R.string.account_verifcode_err);
							LoginErrorshowDialog showerrorcode_log = new LoginErrorshowDialog(login.this, err_msg,
									20);

							showerrorcode_log.getWindow();
							showerrorcode_log.setCanceledOnTouchOutside(false);
							// Showing a dialog on an activity that is finishing fails, hence the
							// isFinishing test. The return keeps the activity open for another
							// try.
							if (!isFinishing()) showerrorcode_log.show();
							return;
						} else {
							Intent data_change_vscavator = getIntent();
							login.this.setResult(19, data_change_vscavator);
						}
						Log.d(THIS_FILE, "can not register callingcard! 21");
					}

					// This is reached after success and after the sixth failure; the activity
					// closes with whichever result was set.
					if (RecordDialog != null && RecordDialog.isShowing()) {
						RecordDialog.dismiss();
						RecordDialog = null;
					}
					login.this.finish();

				}
				break;
			default:
				super.handleMessage(msg);
			}

		}
	};

	/**
	 * Each connection registers this screen with the service and then requests a code right away,
	 * so every call of onServiceConnected sends a new code request.
	 */
	public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been established,
			// giving us the service object we can use to interact with the service.
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
			mService_callingcard_dailer = new Messenger(service);
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
			try {
				Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
				msg.replyTo = httpdailerMessenger;

				Bundle outcallset = new Bundle();
				outcallset.putString("ModuleName", THIS_FILE);
				msg.setData(outcallset);

				mService_callingcard_dailer.send(msg);
				Get_Code_Send_req();
			} catch (RemoteException e) {
				// In this case the service has crashed before we could even do anything with it;
			}
		}

		// mhttpgetIsBound stays true here, so sendMessageToService drops requests until the
		// service connects again.
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been unexpectedly disconnected --
			// its process crashed.
			mService_callingcard_dailer = null;
		}

	};

	/**
	 * This shows the wait box and fills country, phone and email from the "countrycode", "contact"
	 * and "email" preferences (empty when missing). It then records them in the str_edt_* fields
	 * and sends the code request.
	 */
	public void Get_Code_Send_req() {
		CustomProgress.show(login.this, this.getResources().getString(R.string.http_req_box_wait), false, null);
		String countrycode = prefProviderWrapper.getPreferenceStringValue("countrycode", "");
		String contactnum = prefProviderWrapper.getPreferenceStringValue("contact", "");
		String contactemail = prefProviderWrapper.getPreferenceStringValue("email", "");

		GET_HTTP_DATA_STATE = httpgetdataserver.MSG_REGISTER_ACCOUNT_FOR_CITIC;
		String[] getarr = new String[5];
		edt_entry_country = (TextView) findViewById(R.id.edittext_entry_countrycode);
		edt_entry_country.setText(countrycode);
		edt_entry_phone = (AutoCompleteTextView) findViewById(R.id.edittext_entry_phone);
		edt_entry_email = (EditText) findViewById(R.id.edittext_entry_email);

		edt_entry_phone.setText(contactnum);
		edt_entry_email.setText(contactemail);

		str_edt_entry_phone = edt_entry_phone.getText().toString().trim();
		// str_edt_contrycode keeps the preference text exactly as stored, including any plus sign.
		str_edt_contrycode = edt_entry_country.getText().toString().trim();

		getarr[0] = this.getResources().getString(R.string.httpurl_str_othe);
		getarr[1] = edt_entry_email.getText().toString();
		edt_entry_country.getText().toString().trim();

		// Slot 2 gets the phone text as stored, with no country code in front and no cut at a
		// blank, unlike the Sendtowebsite branch.
		String entry_phone_num = edt_entry_phone.getText().toString();
		getarr[2] = entry_phone_num;

		Log.d(THIS_FILE, "Sendtowebsite login");
		sendMessageToService(GET_HTTP_DATA_STATE, getarr);
	}

	/**
	 * This sends the code as MSG_COMFIRM_REGISTRATION_FOR_CITIC. The slots are: 0 the URL, 1 the
	 * email, 2 the phone cut at its first blank, 3 the code; slots 4 to 9 stay null. The wait box
	 * shown first is closed by the reply handler.
	 */
	public void Send_sms_rew(String Getpassword) {
		CustomProgress.show(login.this, this.getResources().getString(R.string.http_req_box_wait), false, null);

		str_edt_entry_phone = edt_entry_phone.getText().toString().trim();
		// This is the country code used on the success path: "+852" becomes "852", which the
		// handler saves as a preference.
		str_edt_contrycode = edt_entry_country.getText().toString().trim().replaceAll("\\+", "");
		String entry_country_number = edt_entry_country.getText().toString().trim();
		int indexofblank = entry_country_number.indexOf(" ");
		if (indexofblank > 0) {
			entry_country_number = entry_country_number.substring(0, indexofblank);
		}
		if (entry_country_number.length() < 1) {
			entry_country_number = "852";
		}

		String entry_phone_num = edt_entry_phone.getText().toString();
		int indexofblank_entry_phone_num = entry_phone_num.indexOf(" ");
		if (indexofblank_entry_phone_num != -1) {
			entry_phone_num = entry_phone_num.substring(0, indexofblank_entry_phone_num);
		}
		entry_country_number = entry_country_number.replaceAll("\\+", "");

		String[] getarr = new String[10];

		getarr[0] = this.getResources().getString(R.string.httpurl_str_othe);

		getarr[2] = entry_phone_num;// username
		getarr[1] = edt_entry_email.getText().toString();
		getarr[3] = Getpassword;

		str_edt_entry_password = getarr[3];

		Log.d(THIS_FILE, "Sendtoreq_http_two getarr:" + getarr);
		// The request id is passed directly, so GET_HTTP_DATA_STATE is left as it was.
		sendMessageToService(httpgetdataserver.MSG_COMFIRM_REGISTRATION_FOR_CITIC, getarr);

	}

	/**
	 * This wraps the request as MSG_SET_INT_VALUE, with the id in arg1 and the array in obj. The
	 * request is dropped without notice when the service is unbound or not yet connected, or when
	 * the send throws RemoteException.
	 */
	public final void sendMessageToService(int requestid, String[] extra) {
		if (mhttpgetIsBound) {
			if (mService_callingcard_dailer != null) {
				try {
					Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class");
					// Android carries obj between processes only for Parcelable framework objects,
					// so passing a String array here needs the service to run in this app's
					// process.
					Message msg = Message.obtain(null, MSG_SET_INT_VALUE, requestid, 0, extra);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
				}
			}
		}
	}

	/**
	 * The back key closes the screen only when it was launched with showback "1"; otherwise the
	 * key is consumed and the screen stays.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.d(THIS_FILE, "onKeyDown keyCode:" + keyCode + " event:" + event);
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (showback != null) {
				if (showback != "" && showback.equals("1")) {
					return super.onKeyDown(keyCode, event);
				}
			}
			Log.d(THIS_FILE, "onKeyDown :" + keyCode + " KEYCODE_BACK:" + KeyEvent.KEYCODE_BACK);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public vscSmsReceiver SMSvscReceiver;

	/**
	 * This reads the "pdus" extra and parses each PDU as its own SMS part. Parts are ignored while
	 * no code dialog is open.
	 */
	public class vscSmsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				prefProviderWrapper.getPreferenceStringValue("username", "none").equals("none");
				Object[] objArray = (Object[]) bundle.get("pdus");
				SmsMessage[] smsmesg = new SmsMessage[objArray.length];
				for (int i = 0; i < objArray.length; i++) {
					smsmesg[i] = SmsMessage.createFromPdu((byte[]) objArray[i]);
					if (cd_password == null)
						continue;
					String getpinid = null;
					String orgMsg = smsmesg[i].getMessageBody().toString();

					Log.d(THIS_FILE, "SMSReceiver orgMsg:" + orgMsg);
					// The first non-empty numeric word is taken as the code. isNumeric also accepts
					// an empty string, so in "code  1234" the empty word between the two blanks is
					// skipped.
					String temp_str[] = orgMsg.split(" ");
					for (int j = 0; j < temp_str.length; j++) {
						Log.d(THIS_FILE, "SMSReceiver getarray:" + temp_str[j]);
						if (temp_str[j].length() > 0 && isNumeric(temp_str[j])) {
							getpinid = temp_str[j];
							break;
						}
					}
					RecordDialog = ProgressDialog.show(login.this, "", "progress.......", true, true);
					int password_stractivity = -1;
					String password_str = "";
					String Getpassword_ct = "";
					// Text after the first colon takes priority over the numeric word. "Your code:
					// 1234" sends "1234", while "Code 5678 valid" has no colon and sends "5678".
					password_stractivity = orgMsg.indexOf(":", 0);

					if (password_stractivity >= 0) {
						password_str = orgMsg.substring(password_stractivity + 1, orgMsg.length()).trim();
						if (password_str.length() > 0) {
							Send_sms_rew(password_str);// send
						}
						Log.d(THIS_FILE, "SMSReceiver password_str:" + password_str);
					} else {
						if (getpinid != null) {
							Getpassword_ct = getpinid.trim();

							Send_sms_rew(Getpassword_ct);// send
							Log.d(THIS_FILE, "SMSReceiver Getpassword_ct:" + Getpassword_ct);
						}
					}
				}
			}
		}
	}

	/**
	 * This matches the whole string against [0-9]*, so "1234" gives true, "12a" gives false, and
	 * "" gives true, which is why the caller also checks the length.
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This copies the given entries into its own map, so later changes to the caller's map do not
	 * reach run; a null argument gives an empty map.
	 */
	public abstract class C2dmRunnable implements Runnable {

		public HashMap<String, Object> httpmap = null;

		public C2dmRunnable(HashMap<String, Object> parms) {
			httpmap = new HashMap<String, Object>();
			if (parms != null)
				httpmap.putAll(parms);
		}

	}

	/**
	 * This error dialog keeps its message argument in errcode. onCreate shows a resource message
	 * for the codes "001" to "005" and the text itself otherwise, at 95 percent of the screen
	 * width.
	 */
	public class LoginErrorshowDialog extends Dialog implements android.view.View.OnClickListener {
		public Context context = null;

		public String errMsg = "";
		public String errcode = "";
		public int type;

		public LoginErrorshowDialog(Context context, String errMsg, int type) {
			super(context);
			this.context = context;
			this.errcode = errMsg;
			this.type = type;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.msgerrshow);
			WindowManager.LayoutParams wam = this.getWindow().getAttributes();

			Button btok = null;
			btok = (Button) this.findViewById(R.id.login_hihi_ok);
			errMsg = errcode;

			btok.setOnClickListener(this);
			TextView txt_phanadd = (TextView) this.findViewById(R.id.error_msg_show);

			if (errcode != null) {
				// The codes "001", "002" and "003" share error_msg009, while "004" and "005" each
				// have their own message.
				if (errcode.equals("001")) {
					errMsg = login.this.getResources().getString(R.string.error_msg009);
				} else if (errcode.equals("002")) {
					errMsg = login.this.getResources().getString(R.string.error_msg009);
				} else if (errcode.equals("003")) {
					errMsg = login.this.getResources().getString(R.string.error_msg009);
				}
				if (errcode.equals("004")) {
					errMsg = login.this.getResources().getString(R.string.error_msg010);
				}
				if (errcode.equals("005")) {
					errMsg = login.this.getResources().getString(R.string.error_msg901);
				}
			}
			txt_phanadd.setText(errMsg);

			Log.d(THIS_FILE, " getHeight:--" + login.this.getWindowManager().getDefaultDisplay().getHeight());
			Log.d(THIS_FILE, " getWidth:--" + login.this.getWindowManager().getDefaultDisplay().getWidth());

			// The width is 95 percent of the display, so 720 pixels gives 684; the height wraps
			// the content.
			wam.width = (int) (login.this.getWindowManager().getDefaultDisplay().getWidth() * 0.95);
			wam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			Log.d(THIS_FILE, " height:--" + wam.height + " width:" + wam.width);
			this.getWindow().setAttributes(wam);

		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Every click, on OK or anywhere else, just closes the dialog.
			switch (id) {
			case R.id.login_hihi_ok:
				dismiss();
				break;
			default:
				dismiss();
				break;
			}

		}

	}

	/**
	 * This dialog shows the number and hides the request-password row when ischeckpwd is 1. Its
	 * three buttons go to onClick, which sends a code request or a password login through the
	 * service.
	 */
	public class LoginshowDialog extends Dialog implements android.view.View.OnClickListener {
		public Context context = null;

		public String usernumber = "";
		public int ischeckpwd = 0;

		public LoginshowDialog(Context context, String number, int ischeckpwd) {
			super(context);
			this.context = context;
			this.usernumber = number;
			this.ischeckpwd = ischeckpwd;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.logrequestpwd);
			WindowManager.LayoutParams wam = this.getWindow().getAttributes();

			Button btcancel = (Button) this.findViewById(R.id.login_hihi_cancel);

			Button btsend = (Button) this.findViewById(R.id.login_hihi_send);
			Button btreqpwd = (Button) this.findViewById(R.id.login_hihi_reqpwd);

			if (ischeckpwd == 1) {
				LinearLayout Linearlogin_hihi_reqpwd = (LinearLayout) this.findViewById(R.id.Linearlogin_hihi_reqpwd);
				Linearlogin_hihi_reqpwd.setVisibility(View.GONE);
			}

			btcancel.setOnClickListener(this);
			btsend.setOnClickListener(this);
			btreqpwd.setOnClickListener(this);
			TextView txt_usernumber = (TextView) this.findViewById(R.id.login_register_number);

			txt_usernumber.setText(usernumber);

			Log.d(THIS_FILE, " getHeight:--" + getWindowManager().getDefaultDisplay().getHeight());
			Log.d(THIS_FILE, " getWidth:--" + getWindowManager().getDefaultDisplay().getWidth());

			wam.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.95);
			wam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			Log.d(THIS_FILE, " height:--" + wam.height + " width:" + wam.width);
			this.getWindow().setAttributes(wam);

		}

		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {

			case R.id.login_hihi_reqpwd: {
				GET_HTTP_DATA_STATE = httpgetdataserver.MSG_REGISTER_ACCOUNT_FOR_HIHI;
				String[] getarr = new String[5];
				edt_entry_country = (TextView) login.this.findViewById(R.id.edittext_entry_countrycode);
				edt_entry_phone = (AutoCompleteTextView) login.this.findViewById(R.id.edittext_entry_phone);
				edt_entry_email = (EditText) login.this.findViewById(R.id.edittext_entry_email);
				// The email needs an "@" unless SipHome.support_hihi is 1, and only in that case
				// is an empty email allowed as well.
				String edt_entry_email_textstr = edt_entry_email.getText().toString();
				int shard_point = -1;
				if (edt_entry_email_textstr != null && edt_entry_email_textstr.length() != 0) {
					shard_point = edt_entry_email_textstr.indexOf("@");
				}
				if (shard_point >= 0) {
					;
				} else if (SipHome.support_hihi == 1) {
					;
				} else {

					Toast.makeText(login.this, "Plesse enter a  correct email Address!", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (edt_entry_phone.getText().toString().length() <= 0) {
					return;

				}
				if (edt_entry_email.getText().toString().length() <= 0) {
					if (SipHome.support_hihi == 1) {
						;
					} else {
						return;
					}
				}

				getarr[0] = login.this.getResources().getString(R.string.httpurl_str_othe);
				getarr[1] = edt_entry_email.getText().toString();
				String entry_country_number;
				entry_country_number = edt_entry_country.getText().toString().trim();

				int indexofblank = entry_country_number.indexOf(" ");
				if (indexofblank > 0) {
					entry_country_number = entry_country_number.substring(0, indexofblank);
				}
				if (entry_country_number.length() < 1) {
					entry_country_number = "86";
				}

				String entry_phone_num = edt_entry_phone.getText().toString();
				int indexofblank_entry_phone_num = entry_phone_num.indexOf(" ");
				if (indexofblank_entry_phone_num != -1) {
					entry_phone_num = entry_phone_num.substring(0, indexofblank_entry_phone_num);
				}

				// Here the plus sign is not stripped, so "+852" and "9123" give "+8529123". Slot 3
				// is the ANDROID_ID, and the code dialog opens before this dialog closes.
				entry_phone_num = entry_country_number + entry_phone_num;
				getarr[2] = entry_phone_num;

				getarr[3] = android.provider.Settings.Secure.getString(getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
				Log.d(THIS_FILE, "login_hihi_reqpwd login");
				sendMessageToService(GET_HTTP_DATA_STATE, getarr);// get verify code
				showCustomDialog();
				dismiss();
			}
				break;
			case R.id.login_hihi_send: {
				GET_HTTP_DATA_STATE = httpgetdataserver.MSG_COMFIRM_REGISTRATION_FOR_HIHI;
				String[] getarr = new String[5];
				edt_entry_country = (TextView) login.this.findViewById(R.id.edittext_entry_countrycode);
				edt_entry_phone = (AutoCompleteTextView) login.this.findViewById(R.id.edittext_entry_phone);
				edt_entry_email = (EditText) login.this.findViewById(R.id.edittext_entry_email);
				String edt_entry_email_textstr = edt_entry_email.getText().toString();
				TextView loginpwd = (TextView) findViewById(R.id.login_enter_pwd);
				int shard_point = -1;
				if (edt_entry_email_textstr != null && edt_entry_email_textstr.length() != 0) {
					shard_point = edt_entry_email_textstr.indexOf("@");
				}
				if (shard_point >= 0) {
					;
				} else if (SipHome.support_hihi == 1) {
					;
				} else {
					Toast.makeText(login.this, "Plesse enter a  correct email Address!", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// A password of three characters or fewer is refused. This findViewById belongs to
				// the dialog, so login_enter_pwd is in the logrequestpwd layout.
				if (loginpwd.getText().toString().length() <= 3) {
					Toast.makeText(login.this, "Plesse enter a  correct password", Toast.LENGTH_SHORT).show();
					return;
				}
				if (edt_entry_phone.getText().toString().length() <= 0) {
					return;

				}
				if (edt_entry_email.getText().toString().length() <= 0) {
					if (SipHome.support_hihi == 1) {
						;
					} else {
						return;
					}
				}
				RecordDialog = ProgressDialog.show(login.this, "", "progress.......", true, true);
				getarr[0] = login.this.getResources().getString(R.string.httpurl_str_othe);
				getarr[1] = edt_entry_email.getText().toString();
				String entry_country_number;
				entry_country_number = edt_entry_country.getText().toString().trim();

				int indexofblank = entry_country_number.indexOf(" ");
				if (indexofblank > 0) {
					entry_country_number = entry_country_number.substring(0, indexofblank);
				}
				if (entry_country_number.length() < 1) {
					entry_country_number = "86";
				}

				String entry_phone_num = edt_entry_phone.getText().toString();
				int indexofblank_entry_phone_num = entry_phone_num.indexOf(" ");
				if (indexofblank_entry_phone_num != -1) {
					entry_phone_num = entry_phone_num.substring(0, indexofblank_entry_phone_num);
				}

				entry_phone_num = entry_country_number + entry_phone_num;
				getarr[2] = entry_phone_num;

				// Slot 3 is the password, not trimmed, and slot 4 is the ANDROID_ID.
				getarr[3] = loginpwd.getText().toString();
				getarr[4] = android.provider.Settings.Secure.getString(getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
				Log.d(THIS_FILE, "login_hihi_reqpwd login");
				sendMessageToService(GET_HTTP_DATA_STATE, getarr);

				dismiss();
			}
				break;
			case R.id.login_hihi_cancel:
				dismiss();
				break;

			default:
				dismiss();
				break;
			}

		}

	}

	/**
	 * This picks a language tag from the default locale: zh with HK or TW gives CAN, zh with CN
	 * gives MAN, and any other zh stays ENG; en, ja, vi and id give ENG, JAP, VIE and IND. Only
	 * MAN, CAN and JAP change the column chosen below, so zh_TW reads column 5 and Vietnamese
	 * falls back to English.
	 */
	public String GetCountryName() {
		String countryName = "";
		String country = Locale.getDefault().getCountry();
		String language = Locale.getDefault().getLanguage();
		String langeName = "ENG";
		if (language != null && language.equalsIgnoreCase("zh")) {
			if (country != null && country.equalsIgnoreCase("HK")) {
				langeName = "CAN";
			}
			if (country != null && country.equalsIgnoreCase("TW")) {
				langeName = "CAN";
			}
			if (country != null && country.equalsIgnoreCase("CN")) {
				langeName = "MAN";
			}
		}
		if (language != null && language.equalsIgnoreCase("en")) {
			langeName = "ENG";
		}
		if (language != null && language.equalsIgnoreCase("ja")) {
			langeName = "JAP";
		}
		if (language != null && language.equalsIgnoreCase("vi")) {
			langeName = "VIE";
		}
		if (language != null && language.equalsIgnoreCase("id")) {
			langeName = "IND";
		}
		// An empty name is returned when the database did not open. Otherwise, column 1 holds the
		// English name, which is the fallback, column 3 the ISO prefix, and columns 4 to 6 the
		// Mandarin, Cantonese and Japanese names.
		if (databasecalllog == null || !databasecalllog.isOpen()) {
			return countryName;
		}
		Cursor cur = null;

		// This looks up the row for str_edt_contrycode, which is "86" when the call comes from
		// onCreate.
		cur = databasecalllog.GetCountryCode_By_code(str_edt_contrycode);

		if (cur != null) {
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				int _id = cur.getInt(0);
				String countryNameEng = cur.getString(1);
				String countryCode = cur.getString(2);
				String countryPrefix = cur.getString(3);
				String countryNameMan = cur.getString(4);
				String countryNameCan = cur.getString(5);
				String countryNameJap = cur.getString(6);
				cur.getString(7);
				countryName = countryNameEng;

				if (langeName.equalsIgnoreCase("MAN")) {
					countryName = countryNameMan;
				}
				if (langeName.equalsIgnoreCase("CAN")) {
					countryName = countryNameCan;
				}
				if (langeName.equalsIgnoreCase("JAP")) {
					countryName = countryNameJap;
				}
				// A null column for the chosen language stays null and is returned as null.
				if (countryName != null) {
					countryName = countryName.replaceAll("---", "");
					countryName = countryName.replaceAll("'", "");
				}
			}
		}
		// The cursor is closed whether or not it had rows.
		if (cur != null) {
			cur.close();
		}
		return countryName;
	}

	/**
	 * This inflates chat_call_options and sets four buttons to call onClick, which only reads the
	 * view id. Both onCreate and onStart call dismiss, so a show closes it again at once.
	 */
	public class Chat_Call_Dialog extends Dialog implements android.view.View.OnClickListener {
		public Context context = null;

		public String name = "";
		public String number = "";

		public Chat_Call_Dialog(Context context) {
			super(context);
			this.context = context;
		}

		public Chat_Call_Dialog(Context context, String call_name, String comefromnumber) {
			super(context);
			this.context = context;
			this.number = comefromnumber;
			this.name = call_name;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.chat_call_options);

			Button btadd_to_contacts = null;
			btadd_to_contacts = (Button) this.findViewById(R.id.chat_call_chare);
			btadd_to_contacts.setOnClickListener(this);

			btadd_to_contacts = (Button) this.findViewById(R.id.chat_call_free);
			btadd_to_contacts.setOnClickListener(this);

			btadd_to_contacts = (Button) this.findViewById(R.id.chat_call_chat);
			btadd_to_contacts.setOnClickListener(this);

			btadd_to_contacts = (Button) this.findViewById(R.id.chat_call_cancel);
			btadd_to_contacts.setOnClickListener(this);

			dismiss();
		}

		@Override
		public void onStart() {
			super.onStart();
			dismiss();
		}

		@Override
		public void onClick(View v) {
			v.getId();
		}
	}

}
