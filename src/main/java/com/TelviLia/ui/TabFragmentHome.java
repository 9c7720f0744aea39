/*
 * Runs the ICCID and account entry screen and chooses which input panel to show from saved roaming
 * preferences and from whether a given package is installed. Button clicks switch panels, open a
 * barcode scanner or a purchase page, or check the input and submit it to ICCIDInfoActivity.
 * onActivityResult tells the replies apart by the request-code fields: agreement checkbox state, a
 * scanned ICCID, or a successful lookup that opens SipHome. Between onStart and onStop the
 * fragment holds a Messenger binding to httpgetdataserver. The view fields are looked up in
 * onViewCreated, so the click and result handlers rely on it having run first.
 */
package com.TelviLia.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.TelviLia.Permissions.PermissionsChecker;
import com.TelviLia.R;
import com.TelviLia.utils.Concast;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.LoginErrorshowDialog;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.httpgetdataserver;
import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for the scan, login, purchase and submit views that SetUI
 * registers; the ViewPager callbacks below are empty.
 */
public class TabFragmentHome extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static final int GET_HTTP_DATA_STATE = 0;
    /**
     * Message what codes sent to the service: register on connect, unregister before unbinding,
     * and MSG_SET_INT_VALUE for commands. MSG_SET_STRING_VALUE is the only reply code the handler
     * acts on.
     */
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_SET_INT_VALUE = 3;
    public static final int MSG_SET_STRING_VALUE = 4;
    public static final int REQUEST_CODE = 0;

    public static final String THIS_FILE = "TabFragmentHome";

    public static ArrayList<String> Filelist = new ArrayList<String>();
    /**
     * Static, so it is shared by every instance. It is true between onViewCreated and
     * onDestroyView, and httpClientHandler_home drops replies while it is false.
     */
    public static boolean have_createview = false;

    public String currency = "";
    public String language = "";
    public String currencysymbol = "";
    /**
     * Request codes that onActivityResult uses to pick a branch (agreement 1003, lookup 1000,
     * scanner 1001). They must stay distinct from each other.
     */
    public int privacy_req_ret = 1003;
    public int iccid_req_ret = 1000;

    public int iccid_scan_req_msg = 1001;
    public PreferencesProviderWrapper cfprefProviderWrapper;

    public int[] imgIdArray;
    public ImageView[] mImageViews;
    public ImageView[] tips;
    public String airsim_image_filepath = Environment.getExternalStorageDirectory().toString()+ "/.airsim/";

    public int select_index = 0;

    public boolean haveupdateapn = false;
    public Handler mHandler1 = new Handler();
    public int Scrollindx = 0;
    public boolean isadd = true;

    public static PermissionsChecker mPermissionsChecker; // 权限检测器
    public static final String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA};
    public Button goback;

    /**
     * Walks the whole installed-package list and compares names without regard to case. It returns
     * false when the list is empty or has no match. SetUI calls it twice, once for logging and
     * once for the mode decision.
     */
    public final boolean isAvilible(Context context, String packageName) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        for (int i = 0; i < installedPackages.size(); i++) {
            PackageInfo pn = installedPackages.get(i);
            if(pn.packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wrapper is created only here, and every later preference read goes through it, so
        // onCreate must run before onViewCreated or any callback. The language falls back to
        // Concast.GetLanAndCurrency() when no value is stored.
        cfprefProviderWrapper = new PreferencesProviderWrapper(getActivity());
        language = cfprefProviderWrapper
                .getPreferenceStringValue(
                        "language",
                        Concast.GetLanAndCurrency());
        String purl = cfprefProviderWrapper.getPreferenceStringValue(
                "promourl",
                "");

        String promatnote = cfprefProviderWrapper.getPreferenceStringValue(
                "ispromatnote",
                "0");
        String marker = android.os.Build.BRAND;
        String model = android.os.Build.MODEL;
        // The flag is set to "1" before the brand and model test, so this block runs at most once
        // for any device. For example, the first launch on a non-matching phone still sets the
        // flag, and the dialog can then never appear.
        if (!promatnote.equalsIgnoreCase("1")&&model!=null&&marker!=null){
            model=model.toLowerCase();
            cfprefProviderWrapper.setPreferenceStringValue("ispromatnote","1");
            if (marker.equalsIgnoreCase("xiaomi")){
                if (model.indexOf("redmi")>=0){
                    // The dialog appears only when the brand matches, the lowercased model
                    // contains the substring, and the SDK level is above 30. After showing it,
                    // onCreate returns, which skips the promo page and the creation of
                    // mPermissionsChecker.
                    if (android.os.Build.VERSION.SDK_INT>30) {
                        String message=getActivity().getResources().getString(R.string.xiaominote);
                        LoginErrorshowDialog logerrordialog=new LoginErrorshowDialog(getActivity(),message,22);
                        Window tmpwindow=logerrordialog.getWindow();
                        logerrordialog.setCanceledOnTouchOutside(false);
                        logerrordialog.show();
                        return;
                    }
                }
            }
        }
        // A non-empty "promourl" preference opens supprorthttp with url and title extras. The
        // empty default skips this step.
        if (purl.length()>0){
            Intent data = new Intent();
            data.putExtra("url",purl);
            data.putExtra("title","AIRSIM");
            data.setClass(getActivity(), supprorthttp.class);
            startActivity(data);
        }

        mPermissionsChecker = new PermissionsChecker(getActivity().getApplicationContext());

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("TabFragmentHome onActivityResult1 requestCode:"+requestCode+" resultCode:"+resultCode);

        // Agree equal to 1 checks the box, and any other value, including a missing extra (default
        // 0), unchecks it. Null data leaves the box as the click left it. The branch returns
        // whatever the resultCode is.
        if (privacy_req_ret == requestCode) {//用户协议消息
            if (data != null) {
                int Agree = data.getIntExtra("Agree", 0);
                if (Agree == 1) {
                    checkbox_Service_agreement.setChecked(true);
                } else {
                    checkbox_Service_agreement.setChecked(false);
                }
            }
            return;
        }
        if (iccid_scan_req_msg==requestCode) {
            // The text is replaced only on Concast.Result_OK with data. A cancelled scan leaves
            // the field as it was.
            if (resultCode==Concast.Result_OK&&data != null) {
                String txt=data.getStringExtra("iccid");
                iccid_txt.setText(txt);
            }

            return;
        }

        // A successful lookup reloads the language, clears the ICCID field and stores isregister
        // "1". It then finishes the host activity and starts SipHome with the "sipaccount" extra
        // that ICCIDInfoActivity returned.
        if (requestCode==iccid_req_ret&&resultCode==Concast.Result_OK){
            System.out.println("TabFragmentHome onActivityResult1 language:"+language);
            language = cfprefProviderWrapper
                    .getPreferenceStringValue(
                            "language",
                            "");
            System.out.println("TabFragmentHome onActivityResult2 language:"+language);
            iccid_txt.getText().clear();
            String token=cfprefProviderWrapper.getPreferenceStringValue(
                    "token",
                    "");
            String riunique=cfprefProviderWrapper.getPreferenceStringValue(
                    "registrationId",
                    "");
            cfprefProviderWrapper.setPreferenceStringValue("isregister","1");
            getActivity().finish();
            String sipaccount=data.getStringExtra("sipaccount");
            Intent intent=new Intent();
            intent.putExtra("sipaccount",sipaccount);
            intent.setClass(getActivity(),SipHome.class);
            startActivity(intent);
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
        // Cleared before the view goes away, so service replies that arrive late are ignored by
        // the handler.
        have_createview = false;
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
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int whichstate) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding in onStart and unbinding in onStop keep the service connection alive only while
        // the fragment is started.
        doBindhttpgetService();
    }

    @Override
    public void onStop() {
        super.onStop();
        doUnbindhttpgetService();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        have_createview = true;
        super.onViewCreated(view, savedInstanceState);
        // ADJUST_RESIZE shrinks the layout to make room for the keyboard, and the keyboard stays
        // hidden on entry.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE  | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        language = cfprefProviderWrapper
                .getPreferenceStringValue(
                        "language",
                        "");

        currencysymbol = cfprefProviderWrapper
                .getPreferenceStringValue(
                        "symbol",
                        currencysymbol);
        // Must be looked up before SetUI, which sets this view's text in both branches.
        enter_iccid_info=getActivity().findViewById(R.id.enter_iccid_info);

        SetUI();
        checkbox_Service_agreement = (CheckBox)getActivity().findViewById(R.id.checkbox_Service_agreement);
        // A click toggles the box and opens loginreceipt for a result. When that screen returns
        // data, onActivityResult overwrites the toggled state with the user's answer.
        checkbox_Service_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent checkiccidintent = new Intent(
                        getActivity(),
                        loginreceipt.class);
                startActivityForResult(
                        checkiccidintent,
                        privacy_req_ret);
            }
        });
    }

    public CheckBox checkbox_Service_agreement;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views are later found through getActivity().findViewById, which works only after
        // this view is attached to the activity's hierarchy, that is, from onViewCreated onward.
        View view = inflater.inflate(R.layout.iccidfragmenthome, container,
                false);
        return view;
    }
    public EditText iccid_txt;
    public EditText airsimacc_txt;
    public TextView enter_iccid_info;
    /**
     * Finds the four panels and picks one of two modes. When the package is installed and
     * isregister_roam is "1", it shows the request panel plus either the account panel (esim_roam
     * "1") or the ICCID panel. Otherwise it shows only esim_info_ly. esim is assigned only in the
     * roaming branch and stays null otherwise until a login button sets it. The saved email and
     * ICCID are then copied into the fields.
     */
    public void SetUI(){

        goback  = (Button) getActivity().findViewById(R.id.goback);
        // Restores the same panel layout as the non-roaming branch below. It leaves esim as it
        // was.
        goback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View argView) {
                esim_info_ly.setVisibility(View.VISIBLE);
                iccid_ly2.setVisibility(View.GONE);
                request_ly.setVisibility(View.GONE);
                esim_account_ly.setVisibility(View.GONE);
                goback.setVisibility(View.INVISIBLE);
                enter_iccid_info.setText(R.string.enter_iccid);
            }
        });
        esim_info_ly = (LinearLayout)getActivity().findViewById(R.id.esim_info_ly);
        iccid_ly2 = (LinearLayout)getActivity().findViewById(R.id.iccid_ly2);
        request_ly= (LinearLayout)getActivity().findViewById(R.id.request_ly);
        esim_account_ly= (LinearLayout)getActivity().findViewById(R.id.esim_account_ly);
        com.TelviLia.utils.Log.i(THIS_FILE, "***************iccid_ly2:"+iccid_ly2);
        com.TelviLia.utils.Log.i(THIS_FILE, "***************esim_info_ly:"+esim_info_ly);
        String isregister_roam=cfprefProviderWrapper.getPreferenceStringValue("isregister_roam","");
        com.TelviLia.utils.Log.i(THIS_FILE, "***************isregister_roam:"+isregister_roam);
        com.TelviLia.utils.Log.i(THIS_FILE, "***************airsimroam:"+isAvilible(getActivity(), "com.airsimroam"));
        if (isAvilible(getActivity(), "com.airsimroam")&&isregister_roam.equalsIgnoreCase("1")){
            goback.setVisibility(View.VISIBLE);
            this.esim = cfprefProviderWrapper.getPreferenceStringValue(
                    "esim_roam",
                    "");
            if (esim!=null&&esim.equalsIgnoreCase("1")) {
                enter_iccid_info.setText(R.string.enter_iccid3);
                esim_account_ly.setVisibility(View.VISIBLE);
                iccid_ly2.setVisibility(View.GONE);
            } else {
                enter_iccid_info.setText(R.string.enter_iccid2);
                esim_account_ly.setVisibility(View.GONE);
                iccid_ly2.setVisibility(View.VISIBLE);
            }

            com.TelviLia.utils.Log.i(THIS_FILE, "***************com.airsimroam:true");
            esim_info_ly.setVisibility(View.GONE);
            request_ly.setVisibility(View.VISIBLE);

        }else{
            enter_iccid_info.setText(R.string.enter_iccid);
            com.TelviLia.utils.Log.i(THIS_FILE, "***************com.airsimroam:false");
            esim_info_ly.setVisibility(View.VISIBLE);
            iccid_ly2.setVisibility(View.GONE);
            request_ly.setVisibility(View.GONE);
            esim_account_ly.setVisibility(View.GONE);
        }
        TextView iccid_no_exists = (TextView)getActivity().findViewById(R.id.iccid_no_exists);
        iccid_no_exists.setOnClickListener(this);
        TextView iccid_no_exists_buy = (TextView)getActivity().findViewById(R.id.iccid_no_exists_buy);
        iccid_no_exists_buy.setOnClickListener(this);
        ImageView iccid_sacn = (ImageView)getActivity().findViewById(R.id.iccid_sacn);
        iccid_sacn.setOnClickListener(this);
        airsimacc_txt = (EditText)getActivity().findViewById(R.id.airsimacc_txt);
        iccid_txt=(EditText)getActivity().findViewById(R.id.iccid_txt);
        Button iccid_submit=(Button)getActivity().findViewById(R.id.iccid_submit);
        iccid_submit.setOnClickListener(this);
        // The same local variable is used again so that both login buttons get this fragment as
        // their click listener.
        Button login_to_AIRSIM=(Button)getActivity().findViewById(R.id.login_to_AIRSIMe);
        login_to_AIRSIM.setOnClickListener(this);
        login_to_AIRSIM=(Button)getActivity().findViewById(R.id.login_to_AIRSIM);
        login_to_AIRSIM.setOnClickListener(this);
        String iccid_roam=cfprefProviderWrapper.getPreferenceStringValue("iccid_roam","");
        String countrycode_roam=cfprefProviderWrapper.getPreferenceStringValue("countrycode_roam","");
        String activecode_roam=cfprefProviderWrapper.getPreferenceStringValue("activecode_roam","");
        String email_roam=cfprefProviderWrapper.getPreferenceStringValue("email_roam","");
        String contact_roam=cfprefProviderWrapper.getPreferenceStringValue("contact_roam","");
        airsimacc_txt.setText(email_roam);
        iccid_txt.setText(iccid_roam);
        com.TelviLia.utils.Log.i(THIS_FILE, "***************iccid:"+iccid_roam+" activecode:"+activecode_roam+" countrycode:"+countrycode_roam+" email:"+email_roam+" contact:"+contact_roam);
    }
    /**
     * Holds bindService's return value. It decides whether doUnbindhttpgetService does anything
     * and whether sendMessageToService sends.
     */
    public boolean mhttpgetIsBound=false;
    public ProgressDialog uploadphonebookDialog=null;
    /**
     * Set as replyTo on every outgoing message, so service replies reach httpClientHandler_home.
     */
    public final Messenger httphomeMessenger = new Messenger(
            new httpClientHandler_home());
    public void doBindhttpgetService() {
        Log.d(THIS_FILE,
                "doBindhttpgetService httpgetdataserver.class");
        // Binds through the application context, and unbinding uses that same context as it must.
        // BIND_AUTO_CREATE starts the service if it is not running.
        mhttpgetIsBound = getActivity().getApplicationContext().bindService(
                new Intent(getActivity(),
                        httpgetdataserver.class),
                mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
        Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);

    }

    public void doUnbindhttpgetService() {
        Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
        // Does nothing unless the bind succeeded. If a connection was made, it first sends
        // MSG_UNREGISTER_CLIENT so the service drops this reply messenger, then unbinds. A
        // RemoteException is ignored, and unbinding still goes ahead.
        if (mhttpgetIsBound) {
            // If we have received the service, and hence registered with
            // it, then now is the time to unregister.
            if (mService_home_http != null) {
                try {
                    Message msg = Message.obtain(null,
                            MSG_UNREGISTER_CLIENT);
                    msg.replyTo = httphomeMessenger;
                    mService_home_http.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service
                    // has
                    // crashed.
                }
            }
            // Detach our existing connection.
            if (mConnection_callingcard_http != null&& mhttpgetIsBound) {
                getActivity().getApplicationContext().unbindService(mConnection_callingcard_http);
            }


            mhttpgetIsBound = false;

        }

    }

    /**
     * Sends only when bound and connected. Between bindService and onServiceConnected,
     * mService_home_http is null and the command is silently dropped. The message carries http_cmd
     * in arg1, 0 in arg2 and the parameter array in obj.
     */
    public final void sendMessageToService(int http_cmd,String[]parmbuf) {
        if (mhttpgetIsBound && mService_home_http != null) {
            try {
                Log.d(THIS_FILE,
                        "sendMessageToService httpgetdataserver.class");
                Message msg = Message.obtain(null,
                        MSG_SET_INT_VALUE, http_cmd,
                        0,parmbuf);
                msg.replyTo = httphomeMessenger;
                mService_home_http.send(msg);
            } catch (RemoteException e) {
                // In this case the service has crashed before we could even
                // do anything with it; we can count on soon being
                // disconnected (and then reconnected if it can be restarted)
                // so there is no need to do anything here.
            }
        }
    }

    /**
     * Set in onServiceConnected and reset to null when the service process disconnects.
     */
    public Messenger mService_home_http = null;


    /**
     * Class for interacting with the main interface of the service.
     */
    public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.
            mService_home_http = new Messenger(service);
            Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");

            try {
                // The registration names this module in the bundle's "ModuleName" entry and
                // supplies the reply messenger.
                Message msg = Message.obtain(null,
                        MSG_REGISTER_CLIENT);
                msg.replyTo = httphomeMessenger;
                Bundle b=new Bundle();
                b.putString("ModuleName",THIS_FILE);
                msg.setData(b);
                mService_home_http.send(msg);
            } catch (RemoteException e) {
                // In this case the service has crashed before we could even
                // do anything with it; we can count on soon being
                // disconnected (and then reconnected if it can be restarted)
                // so there is no need to do anything here.
            }
            cfprefProviderWrapper.getPreferenceStringValue("token", "");

        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mService_home_http = null;

        }
    };


    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the fragment. It logs the balance, errorcode and pin fields of
     * MSG_SET_STRING_VALUE replies and passes other codes to the base class. Every message is
     * dropped while have_createview is false.
     */
    public class httpClientHandler_home extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (!have_createview) {
                return;
            }
            switch (msg.what) {
                case MSG_SET_STRING_VALUE:
                    Log.d(THIS_FILE, "testhttp getresult result    Balance $"
                            + msg.getData().getString("balance") + "  ErrorCode-"
                            + msg.getData().getString("errorcode") + "  Requested Pin-"+ msg.getData().getString("pin"));
                    break;
                default:
                    super.handleMessage(msg);
            }

        }
    }
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iccid_sacn:
                // From Android M on, a missing camera permission triggers a request and the tap
                // ends without scanning. The user has to tap again after granting the permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (mPermissionsChecker.lacksPermissions(PERMISSIONS_CAMERA)) {
                        startPermissionsActivity();
                        return;
                    }
                }
                intent = new Intent();
                intent.setClass(getActivity(), CaptureActivity.class);
                startActivityForResult(intent, iccid_scan_req_msg);
                break;
            // Switches to the ICCID request panel and sets esim to "0". esim later decides which
            // check and which extra the submit uses.
            case R.id.login_to_AIRSIM:
                enter_iccid_info.setText(R.string.enter_iccid2);
                goback.setVisibility(View.VISIBLE);
                this.esim="0";
                esim_account_ly.setVisibility(View.GONE);
                iccid_ly2.setVisibility(View.VISIBLE);
                esim_info_ly.setVisibility(View.GONE);
                request_ly.setVisibility(View.VISIBLE);
                break;
            // Switches to the account request panel and sets esim to "1", so submit checks and
            // sends the account field instead of the ICCID.
            case R.id.login_to_AIRSIMe:
                enter_iccid_info.setText(R.string.enter_iccid3);
                goback.setVisibility(View.VISIBLE);
                this.esim="1";
                esim_account_ly.setVisibility(View.VISIBLE);
                iccid_ly2.setVisibility(View.GONE);
                esim_info_ly.setVisibility(View.GONE);
                request_ly.setVisibility(View.VISIBLE);
                break;
            case R.id.iccid_no_exists:
            case R.id.iccid_no_exists_buy:
                // Opens the URL stored in the noexistbuy string resource with an ACTION_VIEW
                // intent.
                String purl = getString(R.string.noexistbuy);
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(purl)));

                break;
            case R.id.iccid_submit:
                // The checks run in order: agreement first, then the rule for the current mode.
                // Only the first failure is shown.
                if (!checkbox_Service_agreement.isChecked()) {
                    String str_msg = getActivity().getString(R.string.account_agree);
                    LoginErrorshowDialog logerrordialog=new LoginErrorshowDialog(getActivity(),str_msg,-1);
                    Window tmpwindow=logerrordialog.getWindow();
                    logerrordialog.show();
                    return;
                }

                if (esim!=null&&esim.equalsIgnoreCase("1")&&airsimacc_txt.getText().length() <=0) {
                    String message = getActivity().getResources().getString(R.string.AIRSIMeAccounterr);
                    LoginErrorshowDialog logerrordialog=new LoginErrorshowDialog(getActivity(),message, 22);
                    Window tmpwindow=logerrordialog.getWindow();
                    logerrordialog.setCanceledOnTouchOutside(false);
                    tmpwindow.setWindowAnimations(R.style.updowntylelogin);
                    logerrordialog.show();
                    return;
                }
                // In ICCID mode the raw text must be exactly 20 characters. An empty field shows
                // noiccid and 19 characters show iccidlenerr. Spaces count here but are removed on
                // submit, so 20 characters that include 2 spaces pass and send 18. When esim is
                // null, neither mode check applies.
                if (esim!=null&&!esim.equalsIgnoreCase("1")&&iccid_txt.getText().length() != 20) {
                    String message = getActivity().getResources().getString(R.string.noiccid);
                    if (iccid_txt.getText().length() != 0) {
                        message = getActivity().getResources().getString(R.string.iccidlenerr);
                    }

                    LoginErrorshowDialog logerrordialog=new LoginErrorshowDialog(getActivity(),message, 22);
                    Window tmpwindow=logerrordialog.getWindow();
                    logerrordialog.setCanceledOnTouchOutside(false);
                    tmpwindow.setWindowAnimations(R.style.updowntylelogin);
                    logerrordialog.show();
                    return;
                }

                intent = new Intent();
                // A null esim becomes "", which takes the ICCID branch and sends an empty "esim"
                // extra.
                if (esim==null){
                    esim="";
                }
                if (esim!=null&&esim.equalsIgnoreCase("1")) {
                    intent.putExtra("airsimeaccount", airsimacc_txt.getText().toString().replaceAll(" ",""));
                } else {
                    intent.putExtra("iccid", iccid_txt.getText().toString().replaceAll(" ",""));
                }
                intent.putExtra("esim", esim);
                intent.setClass(getActivity(), ICCIDInfoActivity.class);
                startActivityForResult(intent, iccid_req_ret);
                break;
        }
    }
    public String esim;
    public LinearLayout esim_info_ly;
    public LinearLayout iccid_ly2;
    public LinearLayout request_ly;
    public LinearLayout esim_account_ly;
    public String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\." + "+[a-z]+";
    public static final int REQUEST_CODE2 = 12002;
    /**
     * Requests the permission through the host activity, so the result goes to that activity's
     * onRequestPermissionsResult with REQUEST_CODE2.
     */
    public final void startPermissionsActivity() {
        ActivityCompat.requestPermissions(this.getActivity(), PERMISSIONS_CAMERA, REQUEST_CODE2);
    }


    /**
     * Copies the given map into its own HashMap, so later changes to the caller's map do not reach
     * it, and null gives an empty map. run does nothing here; subclasses supply the work by
     * overriding it.
     */
    public abstract class httptumblRunnable implements Runnable{
        public HashMap<String,Object> httpmap=null;

        public httptumblRunnable(HashMap<String,Object> map){
            httpmap=new HashMap<String,Object>();
            if (map!=null){
                httpmap.putAll(map);
            }
        }


        public void run() {
        }


    }

    public Handler mhomeHandler=new Handler();

}
