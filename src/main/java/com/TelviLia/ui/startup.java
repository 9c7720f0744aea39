/*
 * Runs the app's launch screen: it gets permissions and system settings in place, loads and
 * applies the server configuration, registers push tokens and then opens the next screen. onCreate
 * restores preferences and writes fixed defaults. onResume then checks a chain of permission and
 * settings gates, and after each request it returns, so the next resume carries on from the
 * following gate. When every gate passes, init_data runs once. It applies the cached
 * configuration, fetches a fresh one from two base URLs on background threads through ParseConfi,
 * and calls prepare_start_info. A worker thread there seeds the database, loads contacts, picks
 * the next activity by whether accounts exist, schedules the background job and finishes this
 * screen.
 */
package com.TelviLia.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;

import com.TelviLia.Android8.PAJobService;
import com.TelviLia.GCMIntentService;
import com.TelviLia.Permissions.PermissionsActivity;
import com.TelviLia.Permissions.PermissionsChecker;
import com.TelviLia.R;
import com.TelviLia.db.DBAdapter;
import com.TelviLia.utils.Concast;
import com.TelviLia.utils.DB_DATA_OP;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.PreferencesWrapper;
import com.TelviLia.utils.countrycodedb;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * Most methods read or write through prefProviderWrapper, so they assume onCreate has already
 * created it. The back key is consumed, so this screen is left only through finish().
 */
public class startup extends AppCompatActivity{
	  public final String THIS_FILE = "startup";
	  /**
	   * Set in onCreate, and also used from the worker threads started by Get_conf_info and
	   * prepare_start_info through ParseConfi.
	   */
	  public PreferencesProviderWrapper prefProviderWrapper;
	  /**
	   * Guard for init_data. onResume sets it to 1 just before the first run, so later resumes
	   * skip it. OVERLAYPackageDialog.onCreate resets it to 0.
	   */
	  public int isstart=0;
	  // Set once the battery whitelist, Bluetooth or notification request has been made, so a
	  // refusal is not asked again on every resume.
	  public boolean askedbattery=false, askedbluetooth=false, askednotification=false;
	  public static final int REQUEST_CODE = 0; // 请求码
	  public static final int BUFF_SIZE = 1024*1024;
	  /**
	   * Opened in init_data and kept open for the activity's lifetime. onDestroy closes it, and it
	   * is null after an open failure.
	   */
	  public DBAdapter dabase=null;
	  /**
	   * Row count of the cursor returned by GetuseAccount in init_data. It stays 0 when the cursor
	   * is null or the open fails.
	   */
	  public int havefrist=0;

	  /**
	   * Request code for the external ICCID activity started by init_data. onActivityResult
	   * accepts its answer only together with result code 1001.
	   */
	  public int REQUEST_GETICCID_CODE=10029;
	  /**
	   * Ends with a separator, so file names are appended directly, as with the .nomedia entry in
	   * prepare_start_info.
	   */
	  public String file_filepath = Environment.getExternalStorageDirectory().toString() + "/TelviLia/";

	  public boolean haveopengps = false;

	  /**
	   * Passed to startActivityForResult by isIgnoreBatteryOption for the system
	   * battery-optimization request.
	   */
	  public int REQUEST_IGNORE_BATTERY_CODE = 20301;
	  public int JOB_ID = 100008;

	/**
	 * Filepath must end with a separator, because the file name is appended to it directly. Any
	 * existing file is deleted first. Returns false for null arguments or when compress fails.
	 */
	public  boolean SaveFile1(Bitmap mBitmap,String Filepath,String filename) throws IOException {
	    boolean ret = false;
	    if( Filepath==null || filename== null || mBitmap==null) {
	        return ret;
	    }

	    File fd_dir = new File(Filepath);
	    if( !fd_dir.exists() ){
	       fd_dir.mkdir(); //创建目录
	    }

		File fd_file_old = new File( Filepath + filename);
	    if( fd_dir.exists() ){
	        fd_file_old.delete();
		}

		File fd_file = new File(Filepath + filename);
	    BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(fd_file));
	    try {

	   // The raw pixel size picks the JPEG quality. For example, a 1080x1920 ARGB_8888 bitmap has
	   // 4320 row bytes and 4320*1920 = 8,294,400 bytes, which is over 1,048,576, so it is written
	   // at quality 92. Anything at or under 1 MiB is written at 100.
	   long filesize = mBitmap.getRowBytes() * mBitmap.getHeight();
	   Log.d(THIS_FILE, "SaveFile1 file size:"+filesize);

	   if(filesize > 1024*1024) //大于1M
		{
		    ret =  mBitmap.compress(Bitmap.CompressFormat.JPEG, 92, bos);
		}
       else{
		    ret =  mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		}

	    // The stream is flushed only after a successful compress. The finally block closes it in
	    // every case, including when compress throws.
	    if(ret) {
	        bos.flush();
		}
	    } finally {
	        bos.close();
	    }

	    return ret;
	  }

  /**
   * Records in haveopengps whether the GPS provider is on. When it is off, it shows a
   * non-cancelable LoginErrorshowDialog, and any button on that dialog finishes this activity.
   */
  public final void initGPS() {
    // 位置管理器
    LocationManager locationManager;
    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    // 判断GPS是否开启，未开启则提示
    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      haveopengps = false;
      Dialog dialog = new LoginErrorshowDialog(this, "Please open the GPS service",0);
      Window window = dialog.getWindow();
      dialog.setCancelable(false);
      dialog.show();
   }
    else {
      haveopengps = true;
    }
  }
  /**
   * Writes one fixed registration document to the writer: a namespace-qualified root element, one
   * device token and one event element. It then flushes and closes the writer, so the caller must
   * not write to it afterwards.
   */
  public void saveXML(Writer writer) throws Throwable {
    XmlSerializer serializer = Xml.newSerializer();
    serializer.setOutput(writer);
    serializer.startDocument("UTF-8", true);
    serializer.startTag("http://schema.broadsoft.com/xsi", "PushNotificationRegistration");
    serializer.attribute(null, "applicationId", "YOUR_APPLICATION_ID");
    serializer.attribute(null, "applicationVersion", "1.0.28");
    serializer.attribute(null, "registrationId", "YOUR_REGISTRATION_ID");
    serializer.attribute(null, "deviceType", "Android");
    serializer.attribute(null, "deviceVersion", "Android 7.0");
    serializer.startTag(null, "deviceTokenList");
    serializer.startTag(null, "deviceToken");
    serializer.attribute(null, "Token", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
    serializer.startTag(null, "pushNotificationEvents");
    serializer.attribute(null, "event", "NEW_CALL");
    serializer.endTag(null, "pushNotificationEvents");
    serializer.endTag(null, "deviceToken");
    serializer.endTag(null, "deviceTokenList");
    serializer.endTag(null, "PushNotificationRegistration");
    serializer.endDocument();
    writer.flush();
    writer.close();
  }

  /**
   * Request codes for the overlay settings page opened from OVERLAYPackageDialog and for the
   * policy-access page. Both results arrive in onActivityResult.
   */
  public static final int OVERLAY_PERMISSION_REQ_CODE = 9001;
  public static final int POLICY_ACCESS_SETTINGS_PERMISSION_REQ_CODE = 9002;
  /**
   * Handles every request code in one pass of independent if blocks, so a single result can only
   * match the block for its own code. Overlay denial only shows a toast. The policy-access return
   * stores "1" whatever the result code is. The ICCID answer is saved into the *_roam preferences,
   * and a permissions denial closes the screen.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (!Settings.canDrawOverlays(this)) {
          // SYSTEM_ALERT_WINDOW permission not granted...
          Toast.makeText(this,"Permission Denieddd by user.Please Check it in Settings",
            Toast.LENGTH_SHORT).show();
        }
      }
    }

    // Any return from the policy-access page stores "1", whatever resultCode says.
    if(POLICY_ACCESS_SETTINGS_PERMISSION_REQ_CODE == requestCode )
    {
      prefProviderWrapper.setPreferenceStringValue("POLICY_ACCESS_SETTINGS","1");
    }


    String iccid = "";
    String activecode = "";
    String countrycode="";
    String email="";
    String contact="";
    String esim_roam="";
    String isregister="";

    int REQUEST_IGNORE_BATTERY_CODE_logi = REQUEST_IGNORE_BATTERY_CODE;

    Log.i(THIS_FILE,"***************onActivityResult requestCode:"+requestCode+" resultCode:"+resultCode);
    // 1001 is the success code the external ICCID activity returns. Any other code leaves every
    // *_roam preference unchanged.
    if (requestCode == REQUEST_GETICCID_CODE && resultCode == 1001) {
        iccid = data.getStringExtra("iccid");
        activecode = data.getStringExtra("activecode");
        countrycode = data.getStringExtra("countrycode");
        email = data.getStringExtra("email");
        contact = data.getStringExtra("contact");
        esim_roam = data.getStringExtra("esim");

        isregister = data.getStringExtra("isregister");
        // A 20-character ICCID with a non-empty activation code overrides whatever isregister the
        // caller sent. For example, iccid of length 20 with activecode "A1" stores isregister_roam
        // as "1". A 19-character ICCID keeps the caller's value, even null.
        if (iccid != null && iccid.length() ==20 ) {
           if (activecode != null && activecode.length() > 0) {
                isregister = "1";

            }
        }

        Log.i(THIS_FILE, "***************onActivityResult iccid:" + iccid+" activecode:"+activecode+" countrycode:"+countrycode+" email:"+email+" contact:"+contact+" esim_roam:"+esim_roam+" isregister:"+isregister);

            // All seven values are written even when an extra was absent, so a missing extra
            // overwrites an earlier value with whatever getStringExtra returned.
            prefProviderWrapper.setPreferenceStringValue("isregister_roam",isregister);


            prefProviderWrapper.setPreferenceStringValue("esim_roam",esim_roam);

            prefProviderWrapper.setPreferenceStringValue("activecode_roam",activecode);
            prefProviderWrapper.setPreferenceStringValue("countrycode_roam",countrycode);
            prefProviderWrapper.setPreferenceStringValue("email_roam",email);
            prefProviderWrapper.setPreferenceStringValue("contact_roam",contact);
            prefProviderWrapper.setPreferenceStringValue("iccid_roam",iccid);

    }

     // PermissionsActivity reports a refusal of the core permissions with PERMISSIONS_DENIED. The
     // screen then closes instead of looping back into onResume's permission gate.
     if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
      finish();
    }
    Log.i(THIS_FILE,"***************onActivityResult  resultCode:"+resultCode);

  }


  /**
   * Below API 26 this always answers true, so onResume never asks for the battery whitelist on
   * older systems. On API 26 and later it returns PowerManager's answer for this package.
   */
  public boolean isIgnoringBatteryOptimizations(Activity activity) {
    boolean isIgnoring = true;
    String packageName = activity.getPackageName();
    PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
    // 8.0以后
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
        isIgnoring = true;
        return true;
      } else {
        isIgnoring = false;
      }
    }
    if (!isIgnoring) {
      return false;
    } else {//忽略了
      return true;
    }
  }

  /**
   * Returns true only when it has just launched the system request to ignore battery
   * optimizations, which happens on API 26+ when the app is not already exempt. It returns false
   * when no request was made, including when starting the request throws. onResume uses the true
   * result to stop and wait for the next resume.
   */
  public boolean isIgnoreBatteryOption(Activity activity) {
    // 8.0以后
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      try {
        Intent intent = new Intent();
        String packageName = activity.getPackageName();
        PowerManager pm = (PowerManager) activity.getSystemService(POWER_SERVICE);
        Log.d(THIS_FILE,"isIgnoreBatteryOption --------------------packageName:"+packageName);
        Log.d(THIS_FILE,"isIgnoreBatteryOption --------------------isIgnoringBatteryOptimizations:"+pm.isIgnoringBatteryOptimizations(packageName));
        // The request intent carries this package's URI, so the system dialog targets this app.
        // The result comes back under REQUEST_IGNORE_BATTERY_CODE.
        if (!pm.isIgnoringBatteryOptimizations(packageName)) {
          intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
          intent.setData(Uri.parse("package:" + packageName));
          activity.startActivityForResult(intent,REQUEST_IGNORE_BATTERY_CODE);
          Log.d(THIS_FILE,"isIgnoreBatteryOption --------------------REQUEST_IGNORE_BATTERY_CODE:"+REQUEST_IGNORE_BATTERY_CODE);
          return true;
        }else{
          return false;
        }

      } catch (Exception e) {
        e.printStackTrace();
        Log.d(THIS_FILE,"isIgnoreBatteryOption Exception--------------------e:"+e);
      }

    }
    return false;

  }
  public static final int REQUEST_CODE2 = 12002; // 系统权限管理页面的参数
  public static final int REQUEST_CODE3 = 12003; // 系统权限管理页面的参数
  public static final int REQUEST_CODE_CAMERA = 12004; // 系统权限管理页面的参数
  /**
   * Static so that code running on the worker thread in prepare_start_info can reach it. onCreate
   * replaces it with a checker built on the application context.
   */
  public static PermissionsChecker mPermissionsChecker; // 权限检测器
  // 所需的全部权限
  public static final String[] PERMISSIONS = new String[] {
    Manifest.permission.RECORD_AUDIO,
    Manifest.permission.CALL_PHONE,
    Manifest.permission.READ_PHONE_STATE
  };


  /**
   * Held as a string literal and requested only when the SDK level is at least 33, from onResume
   * or requestNotificationPermission.
   */
  public static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";


  /**
   * onResume checks this set on API 33 and later and PERMISSIONS below that. Both go through
   * PermissionsActivity with REQUEST_CODE.
   */
  public static final String[] PERMISSIONS33 = new String[] {
          Manifest.permission.RECORD_AUDIO,
          Manifest.permission.CALL_PHONE,
          Manifest.permission.READ_PHONE_STATE
  };


  /**
   * Requested with REQUEST_CODE2. onRequestPermissionsResult records the outcome in the
   * "nopermitcontact" preference.
   */
  public static final String[] PERMISSIONS_CONTACT = new String[] {
          Manifest.permission.READ_CONTACTS
  };


  /**
   * Requested with REQUEST_CODE_CAMERA from onResume while "nopermitcamera" is "0".
   */
  public static final String[] PERMISSIONS_CAMERA = new String[] {
          Manifest.permission.CAMERA
  };


    // 蓝牙权限列表
    public static final String[] BLUETOOTH_PERMISSIONS_S = new String[]{
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT",
    };


  // 启动权限申请页面
  public final void startPermissionsActivity() {
    // PermissionsActivity reports back through onActivityResult. A PERMISSIONS_DENIED result there
    // finishes this screen.
    PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
  }
  public final void startPermissions33Activity() {
    PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS33);
  }

  public final void startPermissionsContactActivity() {
    // The system answer for this request arrives in onRequestPermissionsResult under REQUEST_CODE2
    // instead of onActivityResult.
    ActivityCompat.requestPermissions(this, PERMISSIONS_CONTACT, REQUEST_CODE2);
  }

  public final void startPermissionsCAMERAActivity2() {
    ActivityCompat.requestPermissions(this, PERMISSIONS_CAMERA, REQUEST_CODE_CAMERA);
  }
  /**
   * Sorts results by request code. REQUEST_CODE3, which is also the code the Bluetooth request
   * uses, is only logged. Camera and contacts results are saved in preferences. Other codes, such
   * as 100 for notifications, fall through with no action. Every loop stops at the shorter of the
   * two arrays, so an empty result from a cancelled request changes nothing.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    Log.d(THIS_FILE, "onRequestPermissionsResult requestCode:"+requestCode+ " grantResults:" + grantResults + " permissions:" + permissions);
    if (requestCode == REQUEST_CODE3) {
      for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
        Log.d(THIS_FILE, "onRequestPermissionsResult permissions i:" + permissions[i]);
        Log.d(THIS_FILE, "onRequestPermissionsResult grantResults i:" + grantResults[i]);
        int reg_result=grantResults[i];
      }
      return;
    } else if (requestCode == REQUEST_CODE_CAMERA) {
      for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
        Log.d(THIS_FILE, "onRequestPermissionsResult  REQUEST_CODE_CAMERA permissions i:" + permissions[i]);
        Log.d(THIS_FILE, "onRequestPermissionsResult grantResults i:" + grantResults[i]);

        if (permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)) {
          Log.i(THIS_FILE,"*****grantResults 1 *onRequestPermissionsResult nopermitcamera:"+prefProviderWrapper.getPreferenceStringValue("nopermitcamera",  "0")+" requestCode:"+requestCode);
          // Either answer stores "1". onResume's camera gate runs only while the value is "0", so
          // the camera is asked for at most once.
          if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
            prefProviderWrapper.setPreferenceStringValue("nopermitcamera","1");
          } else {
            prefProviderWrapper.setPreferenceStringValue("nopermitcamera","1");
          }
          Log.i(THIS_FILE,"*****grantResults 2 *onRequestPermissionsResult nopermitcamera:"+prefProviderWrapper.getPreferenceStringValue("nopermitcamera",  "0")+" requestCode:"+requestCode);
        }
      }

      Log.i(THIS_FILE,"***************onRequestPermissionsResult nopermitcamera:"+prefProviderWrapper.getPreferenceStringValue("nopermitcamera",  "0")+" requestCode:"+requestCode);
      return;
    } else if (requestCode == REQUEST_CODE2) {
      for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
        Log.d(THIS_FILE, "onRequestPermissionsResult permissions i:" + permissions[i]);
        Log.d(THIS_FILE, "onRequestPermissionsResult grantResults i:" + grantResults[i]);

        // "0" means contacts were granted and "1" means refused. prepare_start_info loads phone
        // contacts only when the checker reports the permission present.
        if (permissions[i].equalsIgnoreCase(Manifest.permission.READ_CONTACTS)) {
          if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
            prefProviderWrapper.setPreferenceStringValue("nopermitcontact","0");
          } else {
            prefProviderWrapper.setPreferenceStringValue("nopermitcontact","1");
          }
        }
      }

      Log.i(THIS_FILE,"***************onActivityResult nopermitcontact:"+prefProviderWrapper.getPreferenceStringValue("nopermitcontact",  "0")+" requestCode:"+requestCode);
      return;
    }
  }



  /**
   * Does nothing below API 26. Otherwise it schedules PAJobService as job id 1 with a requirement
   * for any network connection. Calling it again with the same id replaces the pending job instead
   * of adding a second one.
   */
  public void scheduleJob(Context context) {
    Log.d("PAJobService","scheduleJob init------------------------");
    ComponentName serviceName = new ComponentName(context, PAJobService.class);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return ;
    }
    // The job id here is the literal 1, so callers and PAJobService must agree on that value and
    // not on JOB_ID.
    JobInfo.Builder buidleJobInfo = new JobInfo.Builder(1,
            new ComponentName(context.getPackageName(), PAJobService.class.getName()));
    buidleJobInfo.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

    PersistableBundle persiBundle = new PersistableBundle();
    persiBundle.putString("servicename", PAJobService.class.getName());
    buidleJobInfo.setExtras(persiBundle);

    Log.d("PAJobService","scheduleJob init--------------------persiBundle:"+persiBundle);
    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);

    Log.d("PAJobService","scheduleJob init--------------------jobScheduler:"+jobScheduler);
    // The schedule result is only logged. A failure leaves nothing scheduled, and no retry is
    // made.
    int resultCode = jobScheduler.schedule(buidleJobInfo.build());
    if (resultCode == JobScheduler.RESULT_SUCCESS) {
      Log.d("PAJobService", "Job scheduled successfully");
    } else {
      Log.d("PAJobService", "Job scheduling failed");
    }
  }

  /**
   * On API 33 and later it asks for the notification permission with request code 100, which
   * onRequestPermissionsResult leaves unhandled.
   */
  public static void requestNotificationPermission(Activity activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      ActivityCompat.requestPermissions(activity, new String[]{POST_NOTIFICATIONS}, 100);
    } else {
      NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }
  }

  /**
   * Opens this app's notification settings page. If starting that page throws, for example when no
   * activity handles the action, it opens the app's details settings page instead.
   */
  public static void enableNotification(Context context) {
    try {
      Intent intent = new Intent();
      intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
      intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
      intent.putExtra("android.provider.extra.CHANNEL_ID", context.getApplicationInfo().uid);
      intent.putExtra("app_package", context.getPackageName());
      intent.putExtra("app_uid", context.getApplicationInfo().uid);
      context.startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
      // 打开应用详情页作为备选
      Intent intent = new Intent();
      // This fallback is not wrapped in a try, so if the details page cannot be started either,
      // the exception propagates to the caller.
      intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
      intent.setData(Uri.fromParts("package", context.getPackageName(), null));
      context.startActivity(intent);
    }
  }

  /**
   * Runs before onResume's gates. It restores the country code and push-start flag into SipHome
   * statics, switches the UI language, writes fixed defaults for the server-related preferences,
   * creates the permission checker and records the JPush registration id.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.startup);
    Log.setLogLevel(5, this);
    haveopengps = false;
    prefProviderWrapper = new PreferencesProviderWrapper(this);
    SipHome.countrycode_g = prefProviderWrapper.getPreferenceStringValue("countrycode", "");
    SipHome.countrycode_g = SipHome.countrycode_g.trim();
    // The stored "startgcm" value is read into SipHome and then reset to "0" a few lines below, so
    // a non-zero value affects only this one launch. A stored value that is not a number makes
    // valueOf throw here.
    SipHome.startgcm = Integer.valueOf(prefProviderWrapper.getPreferenceStringValue("startgcm", "0"));
    // Without a push-triggered start, the "reqregisteracc" request flag is cleared before it is
    // read back for the log.
    if (SipHome.startgcm == 0) {
      prefProviderWrapper.setPreferenceStringValue("reqregisteracc", "0");
    }
    String reqregisteracc = prefProviderWrapper.getPreferenceStringValue("reqregisteracc", "0");
    Log.i(THIS_FILE, "onCreate *********reqregisteracc******SipHome.startgcm:" + SipHome.startgcm + " reqregisteracc:" + reqregisteracc);
    String language = prefProviderWrapper.getPreferenceStringValue("language", "");
    Log.i(THIS_FILE, "onCreate *******startup**language:" + language);
    Concast.switchLanguage(language, this);
    // These writes run on every launch and overwrite earlier values. ParseConfi later replaces
    // SERPROFILE and the proxy addresses when a configuration is parsed.
    prefProviderWrapper.setPreferenceStringValue("startgcm", "0");
    prefProviderWrapper.setPreferenceStringValue("SERPROFILE", "0000011000");
    prefProviderWrapper.setPreferenceStringValue("OPTIONSCALL", "0");
    prefProviderWrapper.setPreferenceStringValue("XMPPPRI", "xmpp.voip.example");
    prefProviderWrapper.setPreferenceStringValue("SENDLOG", "0");
    prefProviderWrapper.setPreferenceStringValue("FTTUP", "fileproxy.voip.example");
    prefProviderWrapper.setPreferenceStringValue("SIPPRI", "sip.voip.example");
    prefProviderWrapper.setPreferenceStringValue("groupmaster", "groupmaster");
    prefProviderWrapper.setPreferenceStringValue("appid", "YOUR_APP_ID");
    prefProviderWrapper.setPreferenceStringValue("callprefix", "");
    prefProviderWrapper.setPreferenceStringValue("rejectgcmcall", "0");
    incall_main_wait.autoreject = 0;
    // The ring name is only filled in when empty, so a user's choice survives restarts.
    String ringname = prefProviderWrapper.getPreferenceStringValue("ringname", "");
    if (ringname == null || ringname.length() == 0) {
      prefProviderWrapper.setPreferenceStringValue("ringname", "telephone_ringing");
    }
    Log.setLogLevel(5, this);
    // Must exist before onResume runs, because every permission gate there calls it.
    mPermissionsChecker = new PermissionsChecker(getApplicationContext());
    System.out.println("BRAND:" + Build.BRAND);
    System.out.println("DEVICE:" + Build.DEVICE);
    System.out.println("HARDWARE:" + Build.HARDWARE);
    System.out.println("PRODUCT:" + Build.PRODUCT);
    System.out.println("TYPE:" + Build.TYPE);
    System.out.println("MODEL:" + Build.MODEL);
    String registrationID = JPushInterface.getRegistrationID(getApplicationContext());
    // A non-empty JPush id is stored under "jgregistrationId", and prepare_start_info registers it
    // with the server using req_type=14. An empty id only raises a toast, and the stored value
    // from an earlier run is kept.
    if (!registrationID.isEmpty()) {
      Log.i(THIS_FILE, "onCreate ***************RegId:" + registrationID);
      System.out.println("RegId:" + registrationID);
      prefProviderWrapper.setPreferenceStringValue("jgregistrationId", registrationID);
    } else {
      Log.i(THIS_FILE, "Get registration fail, JPush init failed!");
      Toast.makeText(this, "Get registration fail, JPush init failed!", Toast.LENGTH_SHORT).show();
    }
    String username = DB_DATA_OP.getPhoneNameByNumber222(getApplicationContext(), "55500003");
    System.out.println("username:" + username);
    System.out.println("Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
  }

  /**
   * Called once from onResume after all gates pass. It counts accounts, may ask the external ICCID
   * activity for SIM data, applies the cached configuration and then starts the fresh
   * configuration fetch. It finishes by calling prepare_start_info, which hands off to the next
   * screen.
   */
  public void  init_data()
  {
    Log.d(THIS_FILE,"init_data 1 isstart:"+isstart);
    dabase = new DBAdapter( this );
    try{
      dabase.open();
      // The count also fills havefrist. The cursor is closed at once, but dabase stays open until
      // onDestroy.
      Cursor cur = dabase.GetuseAccount();
      if( cur != null )
      {
       havefrist = cur.getCount();
       Log.v(THIS_FILE,"size :"+cur.getCount()+" havefrist:"+havefrist);
       cur.close();
      }
    }catch (SQLException e)
    {
      // After an open failure, dabase is null and the account list below is taken as empty.
      dabase = null;
    }
    List accounts = dabase != null ? dabase.getListAccounts() : Collections.emptyList();

    Log.d(THIS_FILE,"prepare_start_info 1 accounts.size:"+accounts.size());
    // Only when no account exists and the helper package is installed is its activity started for
    // a result. The answer arrives in onActivityResult under REQUEST_GETICCID_CODE and code 1001.
    // If the activity is missing, the error is logged and startup continues.
    if(accounts.size()<=0 && isAvilible(this,"com.airsimroam"))
    {
            ComponentName comName = new ComponentName("com.airsimroam", "com.airsimroam.GetICCIDActivity");
            Intent intent = new Intent();
            intent.putExtra("airpackagename", "TelviLia");

            intent.setComponent(comName);
            try {
              startActivityForResult(intent, REQUEST_GETICCID_CODE);
            } catch (ActivityNotFoundException e) {
              Log.d(THIS_FILE, "prepare_start_info 1 ActivityNotFoundException e:" + e);
            }
    }

    //加载配置
    String config = prefProviderWrapper.getPreferenceStringValue("config",  "");
      Log.i(THIS_FILE,"***************config:"+config);

    // Applying the cached configuration first means the SipHome proxy fields are filled even if
    // the network fetches below fail. ParseConfi returns at once on the empty default.
    ParseConfi(config);

    PreferencesWrapper preferencesWrapper = new PreferencesWrapper(this);
    preferencesWrapper.setPreferenceBooleanValue("use_edge_in",true);
    preferencesWrapper.setPreferenceBooleanValue("use_edge_out",true);

      String pres_chat_setting = getResources().getString(R.string.pres_chat_setting);
      if( pres_chat_setting == null )
          pres_chat_setting="pres_chat_setting";
      getSharedPreferences(pres_chat_setting,MODE_PRIVATE);
      // A non-numeric "font_size" preference makes valueOf throw here.
      SipHome.fontStyle = Integer.valueOf(prefProviderWrapper.getPreferenceStringValue("font_size", "1"));

      // Starts two background fetches and returns immediately. Their ParseConfi calls may finish
      // before or after prepare_start_info below.
      Get_conf_info();
      GetPhoneBook.GetAccountList(startup.this);

    // Clears all notifications posted by this app before startup continues.
    NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
     mNotificationManager.cancelAll();

    prepare_start_info();
    int g_start_sip = SipHome.g_start_sip;
  }

  /**
   * Linear scan of installed packages with a case-insensitive name match. Returns false on an
   * empty list. On Android 11 and later the list holds only packages visible to this app under
   * package-visibility rules.
   */
  public final boolean isAvilible(Context context, String packageName){
    //获取packagemanager
    final PackageManager packageManager = context.getPackageManager();
    //获取所有已安装程序的包信息
    List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
    //逐一比较包名
    for(int i = 0; i < packageInfos.size(); i++){
        if(packageInfos.get(i).packageName.equalsIgnoreCase(packageName))
        {
            return true;
        }
    }
    return false;
  }
  /**
   * Closes the database that init_data opened. The null check covers both an open failure and
   * init_data never having run.
   */
  @Override
  public void onDestroy() {
      if (dabase != null)
          dabase.close();

      dabase = null;
      super.onDestroy();
  }



  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * Broadcasts the chat-status action with type "changephonebook" so receivers reload the phone
   * book. It returns 0 in every case.
   */
  public int SendNotifDailphone_book_change(){
    Log.d(THIS_FILE,"SendNotifDailphone_book_change:");

    Intent intent = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
    intent.putExtra("type", "changephonebook");
    this.sendBroadcast(intent);

    return 0;
  }

  /**
   * Checks, in order: core permissions, camera, battery whitelist, overlay permission, Bluetooth
   * on API 31+ and notifications on API 33+. Each unmet gate starts one request and returns. Only
   * when all pass does init_data run, and only the first time.
   */
  @Override
  public void onResume() {
    Log.i(THIS_FILE,"prepare_start_info onResume ******************************");
    super.onResume();

    // Below API 23 permissions are granted at install, so this gate is skipped.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (Build.VERSION.SDK_INT >= 33) {
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS33)) {
          startPermissions33Activity();
          return;
        }
      }else {
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
          startPermissionsActivity();
          return;
        }
      }
    }

      Log.i(THIS_FILE,"***************onResume nopermitcontact:"+prefProviderWrapper.getPreferenceStringValue("nopermitcontact",  "0"));

      // Read once here and compared with "0" below. After the first camera answer,
      // onRequestPermissionsResult stores "1", so this gate is passed from then on.
      String nopermitcamera = prefProviderWrapper.getPreferenceStringValue("nopermitcamera",  "0");
      Log.i(THIS_FILE, "***************onResume nopermitcamera:" + nopermitcamera);

      Log.i(THIS_FILE, "***************onResume Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
      Log.i(THIS_FILE, "***************onResume Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
      Log.i(THIS_FILE, "***************onResume Build.BOARD:" + Build.BOARD);
      Log.i(THIS_FILE, "***************onResume Build.DEVICE:" + Build.DEVICE);
      Log.i(THIS_FILE, "***************onResume Build.PRODUCT:" + Build.PRODUCT);
      if (Build.VERSION.SDK_INT >= 23) {
        Log.i(THIS_FILE, "***************onResume PERMISSIONS_CONTACT.PRODUCT:" + Build.PRODUCT);
        // 缺少权限时, 进入权限配置页面
        if (nopermitcamera.equalsIgnoreCase("0")) {
          if (mPermissionsChecker.lacksPermissions(PERMISSIONS_CAMERA)) {

            startPermissionsCAMERAActivity2();
            return;
          }
        }
      }

      int sdkInt = Build.VERSION.SDK_INT;

      // askedbattery is set only when a request was actually launched. If the user refuses, the
      // next resume skips this gate instead of asking again.
      if (!askedbattery && !isIgnoringBatteryOptimizations(this)) {
        Log.i(THIS_FILE, "***************onResume isIgnoringBatteryOptimizations Build.VERSION.SDK_INT:" + sdkInt);
        if (isIgnoreBatteryOption(this)) {
          askedbattery = true;
          return;
        }
      }
        // Without the overlay permission a dialog is shown on every resume, because no flag is
        // kept. Its OK button opens the settings page and its cancel button finishes the activity.
        if (Build.VERSION.SDK_INT >= 27) {
            if (!Settings.canDrawOverlays(this)) {
                String install_overlay_alert_content = getString(R.string.overlaymsg);

                Dialog dialog = new OVERLAYPackageDialog(this, install_overlay_alert_content, install_overlay_alert_content);
                Window window = dialog.getWindow();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                return;
            }
        }

    if (Build.VERSION.SDK_INT >= 31) {
        // Request code 12003 equals REQUEST_CODE3, so the answer reaches the logging-only branch
        // of onRequestPermissionsResult. The flag stops a second request even if the user refused.
        if (!askedbluetooth && mPermissionsChecker.lacksPermissions(BLUETOOTH_PERMISSIONS_S)) {
            askedbluetooth = true;
            ActivityCompat.requestPermissions(this, BLUETOOTH_PERMISSIONS_S, 12003);
            return;
        }
    }
    // POST_NOTIFICATIONS exists from API 33. Below that, this gate is skipped and notifications
    // need no runtime grant.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        if (!askednotification && ContextCompat.checkSelfPermission(this, POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
            askednotification = true;
            ActivityCompat.requestPermissions(this, new String[]{POST_NOTIFICATIONS}, 100);
            return;
        }
    }


    Log.d(THIS_FILE,"onResume 1 isstart:"+isstart);
    // The flag is set before init_data runs, so a resume while init_data is in progress cannot
    // start it again.
    if(isstart==0) {
      isstart=1;
      {
    init_data();
    }
    }
  }
  /**
   * Modal prompt for the overlay permission. OK opens the system overlay settings page for this
   * package. Cancel closes both the dialog and the launch screen. Both strings passed in by
   * onResume are the same text, and only showmsg is displayed.
   */
  public class OVERLAYPackageDialog extends Dialog implements android.view.View.OnClickListener {
    public Context context = null;
    public String msg_str = "";
    public String showmsg = "";

    public String errMsg = "";

    public OVERLAYPackageDialog(Context context,String msg_str,String showmsg) {
      super(context);
      this.context = context;
      this.msg_str = msg_str;
      this.showmsg = showmsg;
      Log.d(THIS_FILE, "OVERLAYPackageDialog msg_str:--" + msg_str +" showmsg:"+showmsg);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // 0.remove title
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      // 1.set outer_frame layout
       setContentView(R.layout.overlaydl);
      // 2. add control
       WindowManager.LayoutParams lp = getWindow().getAttributes();

      // Both buttons share this dialog as listener, and onClick tells them apart by view id.
      Button save_btn = (Button) findViewById(R.id.login_hihi_ok);
      Button cancel_btn = (Button) findViewById(R.id.login_cancel);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

      // add listener to each control
         cancel_btn.setOnClickListener(this);
      save_btn.setOnClickListener(this);
      TextView errorMsg = ((TextView) findViewById(R.id.error_msg_show));
      // Resets the outer init_data guard whenever the dialog is built, so init_data can run again
      // on a later resume.
      isstart=0;
      errorMsg.setText(showmsg);

      // 3.deal Logic
      Log.d(THIS_FILE, " getHeight:--" + ((Activity)context).getWindowManager().getDefaultDisplay().getHeight());
      Log.d(THIS_FILE, " getWidth:--" + ((Activity)context).getWindowManager().getDefaultDisplay().getWidth());
      // The dialog takes 95% of the display width. For example, a 1080-pixel-wide display gives an
      // int width of 1026, and the height wraps the content.
      lp.width = (int) (((Activity)context).getWindowManager().getDefaultDisplay().getWidth() * 0.95);
      lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      Log.d(THIS_FILE, " height:--"+ lp.height + " width:"+ lp.width);
      getWindow().setAttributes(lp);
    }

    /**
     * Any click dismisses the dialog. Only the cancel button also finishes the activity. A view
     * that is neither button just dismisses.
     */
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.login_hihi_ok:
          // Dialog has no getPackageName or startActivityForResult, so these calls resolve to the
          // enclosing activity. The result returns to startup.onActivityResult under
          // OVERLAY_PERMISSION_REQ_CODE.
          Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));

          startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            {
              dismiss();
          }

          break;

        case R.id.login_cancel:
          dismiss();
          finish();
          break;
        default:

          dismiss();
          break;

      }

    }
  }

  /**
   * Shows the given text in the error layout. Any click dismisses the dialog and finishes the
   * activity, so showing it ends the launch screen. The type argument is stored but not read.
   */
  public class LoginErrorshowDialog extends Dialog implements android.view.View.OnClickListener {
    public Context context = null;
    public String errcode = "";
    public String errMsg = "";
    public int type = 0;

    public LoginErrorshowDialog(Context context,String errcode,int type) {
      super(context);
      this.context = context;
      this.errcode=errcode;
      this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // 0.remove title
      requestWindowFeature(Window.FEATURE_NO_TITLE);


      // 1.set outer_frame layout
       setContentView(R.layout.msgerrshow);

      // 2. add control
      WindowManager.LayoutParams lp = getWindow().getAttributes();
      Button btn_continue = (Button) findViewById(R.id.login_hihi_ok);

      // add listener to each control
      btn_continue.setOnClickListener(this);

      TextView errorMsg = ((TextView) findViewById(R.id.error_msg_show));
      errorMsg.setText(errcode);

      // 3.deal Logic
      Log.d(THIS_FILE, " getHeight:--" + getWindowManager().getDefaultDisplay().getHeight());
      Log.d(THIS_FILE, " getWidth:--" + getWindowManager().getDefaultDisplay().getWidth());
      // getWindowManager resolves to the enclosing activity, because Dialog has no such method.
      // The width is 95% of that display.
      lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.95);
      lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      Log.d(THIS_FILE, " height:--"+ lp.height + " width:"+ lp.width);
      getWindow().setAttributes(lp);
    }

    public void onClick(View v) {
      switch (v.getId()) {

        case R.id.login_hihi_ok:
          dismiss();
          finish();
          break;
        default:
          dismiss();
          finish();
          break;

      }
    }
  }

  /**
   * Builds the same configuration query (req_type=50 with the stored username as pin) against two
   * base URLs and runs each on its own thread. The second thread waits one second first. Each
   * non-null response goes through ParseConfi, which is synchronized, so the last response parsed
   * sets the final SipHome and preference values.
   */
  public void Get_conf_info(){

    Log.e(THIS_FILE, "Get_conf_info");
      Log.e(THIS_FILE, "Get_conf_info 2");
    String username =prefProviderWrapper.getPreferenceStringValue( "username", "");
    String oriurl1=getResources().getString(R.string.httpurl_str);
    String http_req_head = getResources().getString(R.string.http_req_head);
    String support_ec = getResources().getString(R.string.support_ec);
    String oURL =oriurl1+http_req_head+"/softapiinit?req_type=50&pin="+username;
    HashMap httpmap = new HashMap();
    httpmap.put("oURL", oURL);
      // The inherited httpmap field shadows the local map of the same name, so run() reads the
      // runnable's own copy made in the getConfRunnable constructor.
      Runnable getconfRun = new getConfRunnable(httpmap)
      {
          @Override
          public void run() {
              String oURL;
              oURL = (String) httpmap.get("oURL");
              Log.e(THIS_FILE, "oURL      " + oURL);
              try {
                  String str_buf = GCMIntentService.sendhttp_FCM(oURL,startup.this);
                  if (str_buf != null) {
                      ParseConfi(str_buf);
                  }
              } catch (ClientProtocolException e) {
                  Log.d(THIS_FILE, "ClientProtocolException sendhttp : "+e);
                  e.printStackTrace();
              } catch (IOException e) {
                  Log.d(THIS_FILE, "IOException sendhttp : "+e);
                  e.printStackTrace();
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

      // The thread is not joined, so this method returns before either request completes.
      Thread EncodeThread = new Thread(getconfRun);
      EncodeThread.start();


      // The second base URL comes from a different resource string, with the same path and
      // parameters as the first.
      String oriurl2 = getResources().getString(R.string.httpurl_ip);
      oURL=  oriurl2 + http_req_head + "/softapiinit?req_type=50&pin="+username;

    HashMap httpmap2 = new HashMap();
    httpmap2.put("oURL", oURL);
      getConfRunnable getconfRun2 = new getConfRunnable(httpmap2) {
          @Override
          public void run() {


              try {
                  // The one-second pause makes this fallback request usually start after the
                  // first. An interrupt only prints the trace and the request still runs.
                  Thread.sleep(1000);
              } catch (InterruptedException e) {
                  e.printStackTrace();
              }
              String oURL;
              oURL = (String) httpmap.get("oURL");
              Log.e(THIS_FILE, "oURL      " + oURL);
              try {
                  String str_buf = GCMIntentService.sendhttp_FCM(oURL,startup.this);
                  if (str_buf != null) {
                      ParseConfi(str_buf);
                  }
              } catch (ClientProtocolException e) {
                  e.printStackTrace();
              } catch (IOException e) {
                  e.printStackTrace();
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

      Thread EncodeThread2 = new Thread(getconfRun2);
      EncodeThread2.start();


  }


    /**
     * Extracts the value of each tag written as NAME[value] by locating "NAME[", then the next "["
     * and the next "]". It applies the values to SipHome statics, saves them to preferences and
     * broadcasts the proxy addresses. It is synchronized because init_data calls it on the main
     * thread and both Get_conf_info threads call it too. An unclosed tag makes substring throw,
     * and a non-numeric SENDLOG or port makes parseInt throw. Neither is caught here.
     */
    public synchronized void ParseConfi(String config_str) {
      if (config_str == null || config_str.length() == 0) {
        return;
      }
      int nstep = 0;
      // Each lookup searches from index 0, so tags may appear in any order. If a name repeats, the
      // first occurrence wins. Example: "SENDLOG[2]" gives errorcode_level "2".
      int nstep_new = config_str.indexOf("SENDLOG[", nstep);
      String errorcode_level = "0";
      if(nstep_new>=0) {
        nstep_new = config_str.indexOf("[", nstep_new) + 1;
        int laststep = config_str.indexOf("]", nstep_new);
        errorcode_level = config_str.substring(nstep_new, laststep);
      }


      nstep = 0;
      nstep_new = config_str.indexOf("SIPPRI[", nstep);
      String SIPPRI = "0";
      if(nstep_new>=0) {
        nstep_new = config_str.indexOf("[", nstep_new) + 1;
        int laststep = config_str.indexOf("]", nstep_new);
        SIPPRI = config_str.substring(nstep_new, laststep);
      }
      String SIPSEC = "0";
      nstep = 0;
      nstep_new = config_str.indexOf("SIPSEC[", nstep);
      if(nstep_new>=0) {
        nstep_new = config_str.indexOf("[", nstep_new) + 1;
        int laststep = config_str.indexOf("]", nstep_new);
        SIPSEC = config_str.substring(nstep_new, laststep);
      }
      String SIPPORT = "0";
      nstep = 0;
      nstep_new = config_str.indexOf("SIPPORT[", nstep);
      if(nstep_new>=0) {
        nstep_new = config_str.indexOf("[", nstep_new) + 1;
        int laststep = config_str.indexOf("]", nstep_new);
        SIPPORT = config_str.substring(nstep_new, laststep);
      }
      // When SIPPORT is missing, the loop below is skipped and both addresses keep port 443.
      String portstr[]=SIPPORT.split(",");


      // A missing SENDLOG tag leaves "0", so the log level becomes 0.
      SipHome.g_log_level = Integer.parseInt(errorcode_level);
      SipHome.g_start_sip = 1;
      // The primary address always starts with port 443 appended, for example SIPPRI[a.example]
      // gives "a.example:443". A missing tag gives "0:443".
      SipHome.sipproxy_address1 = SIPPRI.trim()+":443";

      SipHome.sipproxy_address2 =  SIPSEC.trim();
      // 443 is appended to the secondary address only when the text contains no "443" anywhere, so
      // "b.example:443" is left as it is.
      if (SipHome.sipproxy_address2.indexOf("443") < 0) {
        SipHome.sipproxy_address2 =  SipHome.sipproxy_address2+":443";
      }

      // 奇数端口用于主地址，偶数端口用于备用地址
      for(int i=0;nstep_new>=0 && i<portstr.length;i++)
      {
        Log.d(THIS_FILE, "port"+i + ":"+portstr[i]);
        // Odd ports replace the primary port and even ports the secondary, and later entries win.
        // For example, SIPPORT[5061,5060] gives SIPPRI:5061 and SIPSEC:5060. With
        // SIPPORT[5061,5063] only the primary changes, ending at 5063, and the secondary keeps its
        // 443 form.
        int m = Integer.parseInt(portstr[i]);
        if(m%2==1) {
          SipHome.sipproxy_address1 = SIPPRI.trim() + ":" + m;
        }else{
          SipHome.sipproxy_address2 =  SIPSEC.trim()+":" + m;
        }
      }

      String xmpp_address_frist = "";
      nstep = 0;
      nstep_new = config_str.indexOf("XMPPPRI[", nstep);
      if(nstep_new>=0) {
        nstep_new = config_str.indexOf("[", nstep_new) + 1;
        int laststep = config_str.indexOf("]", nstep_new);
        xmpp_address_frist = config_str.substring(nstep_new, laststep);
      }
      // A missing XMPP tag sets the address to an empty string instead of keeping an earlier
      // value.
      SipHome.xmpp_address1 = xmpp_address_frist;
      String xmpp_address_second = "";
      nstep = 0;
      nstep_new = config_str.indexOf("XMPPSEC[", nstep);
      if(nstep_new>=0) {
        nstep_new = config_str.indexOf("[", nstep_new) + 1;
        int laststep = config_str.indexOf("]", nstep_new);
        xmpp_address_second = config_str.substring(nstep_new, laststep);
      }
      SipHome.xmpp_address2 =  xmpp_address_second;


      String xmpp_port = "";
      nstep = 0;
      nstep_new = config_str.indexOf("XMPPPORT[", nstep);
      if(nstep_new>=0) {
        nstep_new = config_str.indexOf("[", nstep_new) + 1;
        int laststep = config_str.indexOf("]", nstep_new);
        xmpp_port = config_str.substring(nstep_new, laststep);
      }
      SipHome.xmpp_port =  xmpp_port;


      String sendoptions = "0";
      nstep = 0;
      nstep_new = config_str.indexOf("OPTIONSCALL[", nstep);
      if(nstep_new>=0) {
        nstep_new = config_str.indexOf("[", nstep_new) + 1;
        int laststep = config_str.indexOf("]", nstep_new);
        sendoptions = config_str.substring(nstep_new, laststep);
      }

      // OPTIONSCALL keeps its "0" default when absent. OPTIONSREG goes to SipHome.sendoptime_dual
      // further down.
      SipHome.issendoptions = sendoptions;
      String sendoptiontimes = "0";
      nstep = 0;
      nstep_new = config_str.indexOf("OPTIONSREG[", nstep);
      if(nstep_new>=0) {
        nstep_new = config_str.indexOf("[", nstep_new) + 1;
        int laststep = config_str.indexOf("]", nstep_new);
        sendoptiontimes = config_str.substring(nstep_new, laststep);
      }
      String enableregsend = "";
      nstep = 0;
      nstep_new = config_str.indexOf("SIPREG[", nstep);
      if(nstep_new>=0) {
        nstep_new = config_str.indexOf("[", nstep_new) + 1;
        int laststep = config_str.indexOf("]", nstep_new);
        enableregsend = config_str.substring(nstep_new, laststep);
      }
      String enableqossend = "0";
      nstep = 0;
      nstep_new = config_str.indexOf("ENBQOS[", nstep);
      if(nstep_new>=0) {
        nstep_new = config_str.indexOf("[", nstep_new) + 1;
        int laststep = config_str.indexOf("]", nstep_new);
        enableqossend = config_str.substring(nstep_new, laststep);
      }
      String enableqossendtime = "";
      nstep = 0;
      nstep_new = config_str.indexOf("QOSTIME[", nstep);
      if(nstep_new>=0) {
        nstep_new = config_str.indexOf("[", nstep_new) + 1;
        int laststep = config_str.indexOf("]", nstep_new);
        enableqossendtime = config_str.substring(nstep_new, laststep);
      }

      String serprofile_str = "0000000000";

      nstep = 0;
      nstep_new = config_str.indexOf("SERPROFILE[", nstep);
      if(nstep_new>=0) {
        nstep_new = config_str.indexOf("[", nstep_new) + 1;
        int laststep = config_str.indexOf("]", nstep_new);
        serprofile_str = config_str.substring(nstep_new, laststep);
      }

      // Only a profile of at least 10 characters is applied. It clears support_sendsms, and index
      // 4 decides paid-call blocking: for example "0000100000" has '1' at index 4, so
      // paidcall_disable becomes true. Shorter strings leave both fields as they were but are
      // still saved below.
      if(serprofile_str.length()>=10) {
        SipHome.support_sendsms=0;
        if(serprofile_str.charAt( 4)=='1') {
          SipHome.paidcall_disable = true;
        }else
          SipHome.paidcall_disable = false;

      }

      SipHome.sendoptime_dual = sendoptiontimes;
      prefProviderWrapper.setPreferenceStringValue( "sipproxy_address1", SipHome.sipproxy_address1);
      prefProviderWrapper.setPreferenceStringValue( "sipproxy_address2", SipHome.sipproxy_address2);
      prefProviderWrapper.setPreferenceStringValue( "sendosiptimes", enableregsend);
      prefProviderWrapper.setPreferenceStringValue( "enableqossend", enableqossend);
      prefProviderWrapper.setPreferenceStringValue( "SERPROFILE", serprofile_str);
      // The raw text is saved as "config", so the next init_data starts from the most recent
      // configuration parsed here.
      prefProviderWrapper.setPreferenceStringValue( "config", config_str);

      prefProviderWrapper.setPreferenceStringValue( "enableqossendtime", enableqossendtime);


      // The proxy addresses are written a second time through a new provider wrapper, in addition
      // to prefProviderWrapper above.
      PreferencesWrapper pref_Wrapper = new PreferencesWrapper(this);
      PreferencesProviderWrapper providerWrapper = new PreferencesProviderWrapper( startup.this );
      providerWrapper.setPreferenceStringValue( "sipproxy_address1", SipHome.sipproxy_address1);
      providerWrapper.setPreferenceStringValue( "sipproxy_address2", SipHome.sipproxy_address2);


      // Receivers of this action get both final proxy addresses as extras, after the port rules
      // above have been applied.
      Intent publishIntent = new Intent( "com.TelviLia.service.UPDATE_SIP_PROXY_ADDR" );
      publishIntent.putExtra("sipproxy_address1",SipHome.sipproxy_address1 );
      publishIntent.putExtra("sipproxy_address2", SipHome.sipproxy_address2);
      this.sendBroadcast(publishIntent);
      SipHome.enableqossend = enableqossend;
      SipHome.enableqossendtime = enableqossendtime;

      Log.e(THIS_FILE, "SipHome.paidcall_disable publishIntent : " + SipHome.paidcall_disable+" publishIntent:"+publishIntent);
      Log.e(THIS_FILE, "sendoptiontimes: "+sendoptiontimes);
      Log.e(THIS_FILE, "sendoptions: "+sendoptions);
      Log.e(THIS_FILE, "errorcode_level: "+errorcode_level);
      Log.e(THIS_FILE, "xmpp_port_frist: "+xmpp_port);
      Log.e(THIS_FILE, "xmpp_address_frist: "+xmpp_address_frist);
      Log.e(THIS_FILE, "xmpp_address_second: "+xmpp_address_second);
      Log.e(THIS_FILE, "sipproxy_port: "+SIPPORT);
      Log.e(THIS_FILE, "sipproxy_address_frist: "+SIPPRI);
      Log.e(THIS_FILE, "sipproxy_address_second: "+SIPSEC);

      Log.e(THIS_FILE, "sipproxy_address1: "+SipHome.sipproxy_address1);
      Log.e(THIS_FILE, "sipproxy_address2: "+SipHome.sipproxy_address2);
      // The level parsed from SENDLOG is saved under "log_level", while the live logger level is
      // set to the fixed value 5 again.
      pref_Wrapper.setPreferenceStringValue("log_level",""+SipHome.g_log_level);
      Log.setLogLevel(5, this);


    }

    /**
     * Parses only the leading "yyyy-MM-dd HH:mm:ss" part in the device's default zone. Trailing
     * text such as a "+0800" offset is ignored, because parsing with a ParsePosition does not have
     * to use up the whole string. Returns null when the start does not match.
     */
    public static Date strToDateLong(String strDate) {
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      ParsePosition pos = new ParsePosition(0);
      Date strtodate = simpleDateFormat.parse(strDate, pos);
      return strtodate;
    }
    /**
     * Parses a fixed call-record JSON string and logs each caller with its release time converted
     * by strToDateLong. It returns early when no_of_record is zero or below or when cdr_record is
     * absent. A malformed entry ends the loop through the caught JSONException.
     */
    public void testhistoryrecord()
    {
      String str1 = "{\"cdr_record\":[{\"caller\":\"55500001\",\"called\":\"85255500002\",\"call_rel_time\":\"2017-09-15 12:47:45+0800\"},{\"caller\":\"55500001\",\"called\":\"85255500002\",\"call_rel_time\":\"2017-09-15 12:48:20+0800\"},{\"caller\":\"55500001\",\"called\":\"85255500002\",\"call_rel_time\":\"2017-09-15 12:48:44+0800\"}],\"no_of_record\":3}";
      Log.d(THIS_FILE, "testhistoryrecord  str1:"+str1);
      JSONObject jo;
      JSONArray jsonArray;
      try {
        jo = new JSONObject(str1);
        int no_of_record = 0;
        if(!jo.isNull("no_of_record")) {
          no_of_record = jo.getInt("no_of_record");
          Log.d(THIS_FILE, "testhistoryrecord  no_of_record:"+no_of_record);
          if(no_of_record<=0)
            return ;
        }
        if(!jo.isNull("cdr_record"))
        {
          jsonArray = jo.getJSONArray("cdr_record");
        }else
        {
          return ;
        }
        String caller = "";
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject body = jsonArray.getJSONObject(i);
          Log.d(THIS_FILE, "testhistoryrecord  body:"+body);
          caller = body.getString("caller");
          String call_rel_time = body.getString("call_rel_time");
          Log.d(THIS_FILE,"MSG_Get_MISSCALL  caller:"+caller+" call_rel_time:"+call_rel_time+" strtodate:"+strToDateLong(call_rel_time));
        }

      } catch (JSONException e) {
        Log.d(THIS_FILE, "MSG_Get_MISSCALL is JSONException:"+e);
        e.printStackTrace();
      }
    }
    /**
     * Gives each request runnable its own copy of the parameter map, so later changes to the
     * caller's map do not reach the thread. A null map gives an empty copy.
     */
    public abstract class C2dmRunnable implements Runnable {
      public HashMap<String, Object> httpmap =null;
      public C2dmRunnable(HashMap<String, Object> map) {
        httpmap = new HashMap();
        if (map != null) {
          httpmap.putAll(map);
        }
      }
    }

    /**
     * Same copy rule as C2dmRunnable, used by the configuration fetches in Get_conf_info.
     */
    public abstract class getConfRunnable implements Runnable {
      public HashMap<String, Object> httpmap =null;
      public getConfRunnable(HashMap<String, Object> map) {
        httpmap = new HashMap();
        if (map != null) {
          httpmap.putAll(map);
        }
      }
    }

    /**
     * Empty base runnable. The private constructor still lets prepare_start_info, inside this
     * activity class, create the anonymous subclass that carries the startup work.
     */
    public abstract  class Phonebooknumber implements Runnable {
      private Phonebooknumber() {}

      @Override
      public void run() {
      }
    }







    /**
     * Registers the stored push tokens with the server, then starts the worker thread that
     * completes startup and finishes this activity. After that thread it copies the bundled ring
     * sounds to app storage if they are missing. Called only from init_data.
     */
    public final void prepare_start_info()
    {

      Log.e(THIS_FILE, "prepare_start_info******************************");

      String upusername = prefProviderWrapper.getPreferenceStringValue("username",  "none");

      String registrationId = prefProviderWrapper.getPreferenceStringValue("registrationId","none");
      Log.i(THIS_FILE,"registrationId******************************:"+registrationId);
      // "none" is the default when no Firebase token has been stored yet. The token is saved by
      // the callback further down, so on a first launch it is usually registered only on the next
      // launch.
      if(!registrationId.equalsIgnoreCase("none")) {

          String oriurl1 = getResources().getString(R.string.httpurl_str);
          String http_req_head = getResources().getString(R.string.http_req_head);

          // req_type=6 registers the Firebase token and req_type=14 below the JPush one. Both
          // responses are read and discarded, and failures are only printed.
          String oURL = oriurl1 + http_req_head + "/softapidigest?req_type=6&pin=" + upusername + "&token=" + registrationId + "&lang=CAN&production=1&device_type=G";


          HashMap httpmap = new HashMap();
          httpmap.put("oURL", oURL);

          Runnable runnable = new C2dmRunnable(httpmap) {
              @Override
              public void run() {
                  String oURL = (String) httpmap.get("oURL");
                  Log.i(THIS_FILE, "GCMIntentService.sendhttp******************************oURL:" + oURL);
                  try {
                      String str_buf = GCMIntentService.sendhttp_FCM(oURL, startup.this);
                  } catch (IOException e) {
                      e.printStackTrace();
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
          new Thread(runnable).start();
      }

      String jgregistrationId = prefProviderWrapper.getPreferenceStringValue("jgregistrationId","");
      Log.i(THIS_FILE,"jgregistrationId****************************** :"+jgregistrationId);
      // Filled by onCreate from the JPush SDK. Empty means no JPush registration request is sent.
      if(jgregistrationId!=null && jgregistrationId.length()>0) {
          String oriurl1 = getResources().getString(R.string.httpurl_str);
          String http_req_head = getResources().getString(R.string.http_req_head);

          String oURL = oriurl1 + http_req_head + "/softapidigest?req_type=14&pin=" + upusername + "&token=" + jgregistrationId + "&lang=CAN&production=1&device_type=G&token_type=J";
          Log.i(THIS_FILE,"jgregistrationId****************************** oURL:"+oURL);

          HashMap httpmap = new HashMap();
          httpmap.put("oURL", oURL);
          Runnable runnable = new C2dmRunnable(httpmap) {
              @Override
              public void run() {
                  String oURL = (String) httpmap.get("oURL");
                  Log.i(THIS_FILE, "GCMIntentService.sendhttp******************************oURL:" + oURL);
                  try {
                      String str_buf = GCMIntentService.sendhttp_FCM(oURL, startup.this);
                  } catch (IOException e) {
                      e.printStackTrace();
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

          Thread EncodeThread = new Thread(runnable);
          EncodeThread.start();


      }
        Bitmap map = BitmapFactory.decodeResource(this.getResources(), R.drawable.setting_bg);
      // Deletes the .nomedia entry in the TelviLia folder so media scanners can index the files
      // there.
      File dir_name = new File(file_filepath+".nomedia");
      if(dir_name.exists())
          dir_name.delete();

      String phoneNumber = "1236(232)234";
      phoneNumber = phoneNumber.replaceAll("\\(", "");
      phoneNumber = phoneNumber.replaceAll("\\)", "");
      Log.d(THIS_FILE, "phoneNumber:" + phoneNumber);

        // Everything in this runnable runs off the main thread: token refresh, country-code
        // seeding, contact loading, choosing the next activity, scheduling the job and finishing
        // the screen.
        Runnable usernum = new Phonebooknumber() {

          @Override
          public void run() {
            // Asynchronous. The listener stores the new token as "registrationId" for the
            // registration request of a later launch, and a failed task stores nothing.
            FirebaseMessaging.getInstance().getToken()
              .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                  System.out.println("FirebaseMessaging isSuccessful:" + task.isSuccessful());
                  if (!task.isSuccessful()) {
                    System.out.println(" getInstanceId  failed 2" + task.getException());
                    Log.w(THIS_FILE, "getInstanceId failed", task.getException());
                    return;
                  }

                  // Get new Instance ID token
                  String token = task.getResult();
                  System.out.println("FirebaseMessaging token:" + token);

                  String msg = getString(R.string.msg_token_fmt, token);
                  Log.d(THIS_FILE, msg);
                  Log.d("MyFirebaseMsgService", "  msg_token_fmt :" + msg);

                  PreferencesProviderWrapper prefProviderWrapper = new PreferencesProviderWrapper(startup.this);
                  prefProviderWrapper.setPreferenceStringValue("registrationId", token);
                }
              });

            // Start time of the worker, compared below to decide whether to pause before leaving
            // the screen.
            Calendar nBeforeTime = Calendar.getInstance();
            DBAdapter database_one = new DBAdapter( startup.this );
            try{
              database_one.open();
              Cursor c1 = database_one.GetCountryCodeodrerby( countrycodedb.pinyindex);
              // The country-code table is filled from the bundled SQL only when the query returns
              // an empty cursor. A null cursor skips seeding, and the database is closed either
              // way on success.
              if (c1 != null && c1.getCount() == 0) {
                c1.close();

                Exec_bash_db(database_one);
              }
              else if (c1 != null)
                c1.close();
              database_one.close();
            }catch (SQLException e){
              Log.d(THIS_FILE, "get_vsc_phone_book_for_chat faile  databaseONE ");
              database_one = null;
            }
            GetPhoneBook mPhoneBook = GetPhoneBook.getInstance();
            mPhoneBook.init(getApplicationContext());

            if (Build.VERSION.SDK_INT >= 23) {
              //6.0后动态申请权限

              Log.d(THIS_FILE, "prepare_start_info  mPermissionsChecker:"+mPermissionsChecker);
              // Contacts are read only when READ_CONTACTS is held. A refusal recorded through
              // REQUEST_CODE2 simply skips this.
              if(!mPermissionsChecker.lacksPermissions(PERMISSIONS_CONTACT)) {
                mPhoneBook.getPhoneContacts();// 加载到phoneList
              }
            }

            if(havefrist==0 && database_one!=null)
            {
              boolean isopen = false;
              isopen = database_one.isOpen();
            }

                Log.d(THIS_FILE,"prepare_start_info  12 isstart:"+isstart);
                SipHome.start_dail();

              Intent intent=new Intent();

                {
                    // Existing accounts send the user to SipHome, otherwise to
                    // iccidfragmenthomeActivity. On SQLException the intent keeps no component, so
                    // no activity is started, but this screen still finishes.
                    DBAdapter dabase_two = new DBAdapter(startup.this);
                    try {
                        dabase_two.open();
                        List accounts = dabase_two.getListAccounts();
                        Log.d(THIS_FILE, "prepare_start_info accounts.size:" + accounts.size());
                        if (accounts.size() > 0) {

                            intent.setClass(startup.this, SipHome.class);
                        } else {

                            intent.setClass(startup.this, iccidfragmenthomeActivity.class);

                        }
                        dabase_two.close();
                    } catch (SQLException e) {
                        Log.d(THIS_FILE, "prepare_start_info accounts SQLException e:" + e);
                    }
                }

              SendNotifDailphone_book_change();


            //启动过快时等待1秒再跳转
            long delay = Calendar.getInstance().getTimeInMillis()/1000;
            // Both times are in whole seconds. For example, with a start at second 100 and a check
            // at second 101, the difference 1 is at most 2, so a normal launch (startgcm 0) waits
            // one more second. A push-triggered launch or a slower one goes on at once.
            boolean b = (delay-nBeforeTime.getTimeInMillis()/1000)<=2;
            if(b && SipHome.startgcm == 0){
              try {
                Thread.sleep(1000);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
                }

                {
                    // The job is scheduled before switching screens. The component check skips
                    // startActivity when no target was chosen, and finish() below runs in every
                    // case.
                    scheduleJob(startup.this);
                    if (intent.getComponent() != null)
                        startActivity(intent);
                }
                finish();

          }
        };

        // 启动线程
        Thread EncodeThread = new Thread(usernum);
        EncodeThread.start();


      String fileName = Environment.getExternalStorageDirectory().toString();
      File externalFilesDir = getExternalFilesDir("");
      String filePath = externalFilesDir.getAbsolutePath();

      // The alert sound is checked and copied only inside this branch, so it is restored only on a
      // run where ring.mp3 is missing.
      if(!fileexists(filePath + "/data/ring/ring.mp3")) {
        // 加载ring文件
        try {
          InputStream inputStream = getResources().openRawResource(R.raw.ring);
          if (inputStream != null)
            SaveFileTopm3(inputStream, filePath+"/data/ring/");
        } catch (IOException e1) {
          e1.printStackTrace();
        }

        if(!fileexists(filePath+"/data/ring/comnetphonealert.mp3")) {
          // 加载ring文件
          try {
            InputStream inputStream = getResources().openRawResource(R.raw.comnetphonealert);
            if (inputStream != null)
              SaveFileTopm4(inputStream, filePath+"/data/ring/");
          } catch (IOException e1) {
            e1.printStackTrace();
          }
        }
      }

    }


    /**
     * Reads the whole stream into memory in 1 KiB chunks and writes it as comnetphonealert.mp3
     * under pathname, which must end with a separator. A read error is swallowed and whatever was
     * read is still written. A missing-file error on write is printed and swallowed. Returns 0 in
     * every case.
     */
    public final int SaveFileTopm4(InputStream input,String pathname) throws IOException
    {
      Log.e(THIS_FILE, "SaveFileTopm4:"+input.toString());
      Log.d(THIS_FILE, "SaveFileTopm4  Filepath:" + pathname);
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int n = 0;
      try {
        while ((n = input.read(buffer)) != -1) {
          output.write(buffer, 0, n);
        }
        input.close();
      } catch (IOException e) {
      }

      Log.e(THIS_FILE, "SaveFileTopm4:"+pathname);
      // 保存ring文件
      try {

        // mkdirs creates every missing parent, so the nested data/ring path can be created in one
        // call.
        File dir_file = new File(pathname);
        if (!dir_file.exists())
        {
          dir_file.mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(pathname + "comnetphonealert.mp3");
        fos.write(output.toByteArray());
        fos.close();

        Log.e(THIS_FILE, "fos:"+fos.toString());
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }

      output.close();

      return 0;
    }
    /**
     * Same flow as SaveFileTopm4, but the target name is ring.mp3. Other IOExceptions from writing
     * or closing propagate to prepare_start_info, which prints them.
     */
    public final int SaveFileTopm3(InputStream input,String pathname) throws IOException
    {
      Log.e(THIS_FILE, "SaveFileTopm3:"+input.toString());
      Log.d(THIS_FILE, "SaveFileTopm3  Filepath:" + pathname);
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int n = 0;
      try {
        while ((n = input.read(buffer)) != -1) {
          output.write(buffer, 0, n);
        }
        input.close();
      } catch (IOException e) {
      }

      Log.e(THIS_FILE, "SaveFileTopm3:"+pathname);
      // 保存ring文件
      try {

        File dir_file = new File(pathname);
        if (!dir_file.exists())
        {
          dir_file.mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(pathname + "ring.mp3");
        fos.write(output.toByteArray());
        fos.close();

        Log.e(THIS_FILE, "fos:"+fos.toString());
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }

      output.close();

      return 0;
    }

    /**
     * Plain existence check that logs the path and the outcome. A directory at that path also
     * counts as existing.
     */
    public boolean fileexists(String pathname)
    {
      Log.e(THIS_FILE, "fileexists:"+pathname);
      File ring_file = new File(pathname);
      if(ring_file.exists()) {
        Log.e(THIS_FILE, "fileexists exists:"+pathname);
        return true;
      }

      Log.e(THIS_FILE, "fileexists not exists:"+pathname);
      return false;
    }

  /**
   * Returning true for the back key consumes it, so the launch screen cannot be left while startup
   * work is running. Every other key gets the default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK://判断按下的是否为 返回键
        return true;//拦截事件

    }
    return super.onKeyDown(keyCode, event);
  }


    /**
     * Runs the bundled asset test2.sql against an open database, one line at a time. It does
     * nothing when the adapter, its db field or the open state check fails. Every statement must
     * fit on one line.
     */
    public void  Exec_bash_db(DBAdapter database)
    {
        if (database != null && database.db != null && database.isOpen()) {
            try {
                String version = "test2.sql";
                AssetManager am = this.getAssets();

                InputStream inputStream = am.open(version);

                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                try {
                String sqlUpdate = "";
                // The loop stops early if the database handle disappears while lines are still
                // being read.
                while ((sqlUpdate = in.readLine()) != null) {
                    if (database == null || database.db == null)
                        break;
                    Log.d(THIS_FILE, "Exec_bash_db sqlUpdate:" + sqlUpdate);

                    // Only lines containing the exact, case-sensitive text "Insert  Into" with two
                    // spaces are executed. Every other line, including blank ones, is skipped.
                    if (sqlUpdate.indexOf("Insert  Into") >= 0 && !TextUtils.isEmpty(sqlUpdate)) {
                        database.db.execSQL(sqlUpdate);
                    }
                }

                } finally {
                in.close();
                inputStream.close();
                }
                return;
            } catch (SQLException e) {
                Log.d(THIS_FILE, e.getMessage());
            } catch (IOException e) {
                Log.d(THIS_FILE, e.getMessage());
            }
        }
    }

}
