/*
 * Shows the device phone book in two lists and lets the user search them and start calls.
 * phonebook_listview_all is filled from asynchronous queries on the contacts provider and shown
 * through ListAdapter with letter sections. AirTalkbookListView_ shows listItem_contact through
 * phonebookSimpleAdapter and is filtered in memory. Startup runs in a fixed order: onCreate only
 * inflates the layout, then onResume records whether contact permission is held and posts
 * PostHandlerContact_init, which wires the views, registers receivers, binds the HTTP service and
 * starts the full query. Background threads and the bound service report back through broadcasts
 * on one shared status action and through Messenger replies, both handled on the main thread, and
 * the frist_press timestamp debounces taps, back presses and refresh requests alike.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.TelviLia.Permissions.PermissionsActivity;
import com.TelviLia.Permissions.PermissionsChecker;
import com.TelviLia.R;
import com.TelviLia.db.DBAdapter;
import com.TelviLia.utils.Concast;
import com.TelviLia.utils.DB_DATA_OP;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.LoginErrorshowDialog;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.PrivacyDialog;
import com.TelviLia.utils.SyncImageLoader;
import com.TelviLia.utils.drawimagetools;
import com.TelviLia.utils.httpgetdataserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsActivity extends Activity {

    public static final int GET_HTTP_DATA_STATE = 0;
    /**
     * Column position of "lookup" in PHONES_PROJECTION_all, the fifth entry, so it is only valid
     * for cursors queried with that projection, as getPhoneContacts does.
     */
    public static final int LOOKUP_KEY_INDEX = 4;
    /**
     * Codes of the Messenger protocol with httpgetdataserver: REGISTER is sent once on connect and
     * UNREGISTER on unbind, both carrying httpcontactMessenger as replyTo. SET_INT_VALUE carries a
     * request with its request state in arg1 and a String[] in obj, and SET_STRING_VALUE is the
     * reply code that httpClientHandler_contact acts on. The value 3 is also posted to mHandler by
     * SendHandlerMsg, where it selects the receiver-registration branch.
     */
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_SET_INT_VALUE = 3;
    public static final int MSG_SET_STRING_VALUE = 4;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final String NAME = "name";
    public static final String NUMBER = "number";
    /**
     * Positions within both projections: name, number, photo id and contact id, in that order.
     */
    public static final int PHONES_CONTACT_ID_INDEX = 3;
    public static final int PHONES_DISPLAY_NAME_INDEX = 0;
    public static final int PHONES_NUMBER_INDEX = 1;
    public static final int PHONES_PHOTO_ID_INDEX = 2;
    public static final String SORT_KEY = "sort_key";
    public static final String THIS_FILE = "ContactsActivity";
    /**
     * Menu item id checked in onOptionsItemSelected to start a full contact upload on a worker
     * thread.
     */
    public static final int UPDATE_MENU = 31;
    public static final String[] PHONES_PROJECTION_all = new String[]{
            Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID, Phone.CONTACT_ID, "lookup"};
    public static final String[] PHONES_PROJECTION = new String[]{
            Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID, Phone.CONTACT_ID};
    /**
     * Flag set to 1 by PostHandlerphonebookdata_init so the full phone-book query is posted
     * only once per screen. Only the contact_cancel click puts it back to 0, which allows another
     * full reload; a new instance of this activity starts at 0 and loads again.
     */
    public int is_contact_load = 0;

    /**
     * Adapter of phonebook_listview_all. Every completed query builds a new one in setAdapter1, so
     * it stays null until the first non-empty result arrives; the item click listener checks for
     * that.
     */
    public ListAdapter adapter;
    public AsyncQueryHandler asyncQuery;
    public int currentFirstVisibleItem;
    public int currentTotalItemCount;
    public int currentVisibleItemCount;
    public ImageView edittext_contactindex_clear;
    /**
     * Scratch copy of listItem_vsc_contact used only while the search filter rebuilds the list; it is
     * emptied again at the end of every pass.
     */
    public ArrayList<HashMap<String, Object>> g_listItem_back_switch;
    public phonebookSimpleAdapter listItemAdapter;
    /**
     * Backing list handed to phonebookSimpleAdapter. The adapter keeps this exact object, so
     * filtering and tab switches must change it in place with clear and addAll rather than assign
     * a new list, and those edits lock on this list.
     */
    public ArrayList<HashMap<String, Object>> listItem_contact;
    /**
     * Full, unfiltered contents for the second list; it is copied into listItem_contact when the
     * search box is emptied or its tab is selected.
     */
    public ArrayList<HashMap<String, Object>> listItem_vsc_contact;
    public PreferencesProviderWrapper prefProviderWrapper;
    public SyncImageLoader syncImageLoader;
    public String username;
    public String usernumber;
    public String useraddr = " ";
    public String userpicid = "0";
    /**
     * Target of back-key handling. It starts as this activity and Init_Contact_data replaces it
     * with the parent activity when one exists, so onBackPressed can hand the press to SipHome.
     */
    public Activity contextToBindTo = this;
    public ListView AirTalkbookListView_ = null;
    public boolean mhttpgetIsBound = false;
    /**
     * Reply address given to the service in every message, so replies reach
     * httpClientHandler_contact on the main thread.
     */
    public final Messenger httpcontactMessenger = new Messenger(new httpClientHandler_contact());
    public Messenger mService_contact_list = null;
    public EditText enter_phone_name_indx = null;
    public Button contact_vsc_btn = null;
    public Button contact_all_btn = null;
    public Button contact_groups_btn = null;
    public ImageButton contact_cancel_btn = null;
    /**
     * Last accepted action time in milliseconds, shared by several guards: the back key (2000 ms),
     * list taps (800 ms), the contact_cancel button (2000 ms) and updateallphonebookinfo
     * broadcasts (2000 ms). Because all of them write the same field, an accepted action in one
     * place also delays or shortens the window of the others.
     */
    public long frist_press = 0;
    public ProgressDialog uploadphonebookDialog = null;
    /**
     * Selects which list the search box drives: 0 sends each edit as a provider query for
     * phonebook_listview_all, 1 filters listItem_contact in memory. The contact_all button sets 1
     * and the contact_vsc button sets 0.
     */
    public int g_isvsc = 0;
    public Context mContext = null;
    public DBAdapter all_database = null;
    /**
     * Last search text per tab, under "allbook" for g_isvsc 0 and "vscbook" for g_isvsc 1; it is
     * written back into the search box when the tab is selected again.
     */
    public HashMap<String, Object> lastserach = new HashMap<String, Object>();
    public PrivacyDialog gcd = null;
    /**
     * Name and number maps from the most recent getPhoneContacts run. The number keeps a leading
     * "+" when the original had one, and SendALLContactListToServer copies these entries for the
     * upload.
     */
    public ArrayList<HashMap<String, Object>> list_org_phone = new ArrayList<HashMap<String, Object>>();
    /**
     * Number-to-name map rebuilt by getPhoneContacts from the sorted list and passed to
     * GetPhoneBook.Resetuserlist; userlistrepeat is only ever cleared.
     */
    public HashMap<String, Object> userlist = new HashMap<String, Object>();
    public HashMap<String, Object> userlistrepeat = new HashMap<String, Object>();
    /**
     * Placeholder text that addImageSpan covers with an image span, so the search box shows an
     * icon in its place.
     */
    public String emj_string = "{EMJ}";
    /**
     * Scratch lists of Content_body; getPhoneContacts fills list_tmp_all, adds letter headers,
     * sorts it and clears it again before it returns.
     */
    public List<Content_body> list_tmp_vsc = new ArrayList<Content_body>();
    public List<Content_body> list_tmp_all = new ArrayList<Content_body>();

    /**
     * Connection callbacks for httpgetdataserver. mService_contact_list stays null until
     * onServiceConnected runs, and sendMessageToService drops every request made before then.
     */
    public ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
            mService_contact_list = new Messenger(service);
            Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
            try {
                // Registers this activity with the service; the ModuleName entry tells the service
                // which client the replies belong to.
                Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
                msg.replyTo = httpcontactMessenger;
                Bundle mbundle = new Bundle();
                mbundle.putString("ModuleName", "ContactsActivity");
                msg.setData(mbundle);
                mService_contact_list.send(msg);
            } catch (RemoteException e) {
                // In this case the service has crashed before we could even do anything with it
            }
        }

        // Clearing the Messenger makes sendMessageToService skip requests until the service is
        // connected again.
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been unexpectedly disconnected -- that is, its process crashed.
            mService_contact_list = null;
        }
    };

    /**
     * Answers the get-phonebook broadcast by asking the service for request state 33 with the HTTP
     * URL and the stored user name. The reply is handled under requestid "33" in
     * httpClientHandler_contact.
     */
    public BroadcastReceiver contact_get_phone_msg = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(THIS_FILE, " contact_get_phone_msg*************************************************");
            Log.d(THIS_FILE, "GetContactList username :" + prefProviderWrapper.getPreferenceStringValue("username", "none"));
            String username = prefProviderWrapper.getPreferenceStringValue("username", "none");
            if (username != "none") {

                // Only slots 0 (URL) and 1 (user name) are filled; the other three stay null.
                String[] urlempty = new String[5];
                urlempty[0] = getResources().getString(R.string.httpurl_str);
                urlempty[1] = username;
                Log.d(THIS_FILE, "handleMessage send contactlist to 33 server ");
                sendMessageToService(33, urlempty);
            }

        }
    };

    /**
     * Closes this screen when the SIP-can-be-stopped broadcast arrives; it is registered in
     * mHandler, not in onCreate.
     */
    public BroadcastReceiver applicationclose = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
            Log.d(THIS_FILE, " ContactsActivity applicationclose");
        }
    };

    /**
     * Main-thread dispatcher for the shared home-status broadcast, keyed by the "type" extra. The
     * SendNotif methods of this class post to the same action with setPackage, so work started on
     * background threads comes back here to touch views.
     */
    public BroadcastReceiver changephonebook_Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // registerstatue is read but no branch uses it; a missing type ends the handler.
            String filteraction = intent.getStringExtra("type");
            String registerstatue = intent.getStringExtra("registerstatue");
            if (filteraction == null)
                return;

            // Sent by the icon-loading thread below once it has cached bitmaps in
            // listItem_contact, so the redraw happens on the main thread.
            if (filteraction.equalsIgnoreCase("changeAllbook")) {
                if (listItemAdapter != null)
                    listItemAdapter.notifyDataSetChanged();
            } else if (filteraction.equalsIgnoreCase("updateallphonebookinfo")) {
                // Scroll-stop broadcasts closer than 2000 ms to the last accepted action are
                // dropped, and the accepted one arms the window again.
                if ((System.currentTimeMillis() - frist_press) < 2000)
                    return;
                frist_press = System.currentTimeMillis();
                // First and last visible positions of the second list, sent by the idle handler in
                // setAllphonebooksco; both default to 0.
                final int start = intent.getIntExtra("start", 0);
                final int end = intent.getIntExtra("end", 0);

                // The per-row bitmap lookups in DB_DATA_OP run on a new plain thread so the main
                // thread is not blocked; the result reaches the screen through the changeAllbook
                // broadcast.
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (listItem_contact != null && listItem_contact.size() > 0) {
                            Log.d(THIS_FILE, "updateallphonebookinfo start:" + start + " end:" + end);
                            // Rows start to end-1 are filled, so the last visible row is skipped.
                            // Example: start 3, end 9 on a 20-entry list fills rows 3 to 8; end 0
                            // or end not greater than start fills nothing, but changeAllbook is
                            // still broadcast.
                            if (start <= listItem_contact.size() && end < listItem_contact.size()) {
                                if (start >= 0 && end > 0 && end > start) {
                                    for (int i = start; i < end; i++) {
                                        HashMap<String, Object> userphonebook = listItem_contact.get(i);
                                        String phonenumber = (String) userphonebook.get("number");
                                        String username = (String) userphonebook.get("name");
                                        Bitmap b = (Bitmap) userphonebook.get("usericonbmp");
                                        // Only rows without a cached bitmap are looked up: first
                                        // by number, then by name. A found bitmap is stored under
                                        // "usericonbmp", so the next pass over those rows skips
                                        // them.
                                        if (b == null) {
                                            b = DB_DATA_OP.getPhoneContactsBynumber(ContactsActivity.this, phonenumber);
                                            if (b == null) {
                                                b = DB_DATA_OP.getPhoneContactsIconByname(ContactsActivity.this, username);
                                            }
                                            if (b != null) {
                                                listItem_contact.get(i).put("usericonbmp", b);
                                            }
                                        }
                                    }
                                }
                                SendNotifShow_changeAllbook("changeAllbook");
                            }
                        }
                    }
                };
                // Each accepted broadcast starts its own thread; the 2000 ms guard above limits
                // how often this happens.
                new Thread(r).start();
            } else if (filteraction.equalsIgnoreCase("changeAirTalkbook")) {
                // get_vsc_phone_book only logs, so this branch changes no data.
                if (SipHome.support_TelviLia != 0) {
                    get_vsc_phone_book();
                }
            } else if (filteraction.equalsIgnoreCase("showdialprogresscontact")) {
                // One ProgressDialog is created lazily, indeterminate and not cancelable, and then
                // reused: "show" shows it again and "hide" only hides it, and onDestroy dismisses
                // it.
                final String action = intent.getStringExtra("action");
                if (action != null && action.equalsIgnoreCase("show")) {
                    if (uploadphonebookDialog == null)
                        uploadphonebookDialog = ProgressDialog.show(ContactsActivity.this, "",
                                ContactsActivity.this.getResources().getString(R.string.load_phonebook), true, false);
                    if (uploadphonebookDialog != null) {
                        uploadphonebookDialog.show();
                    }
                } else if (action != null && action.equalsIgnoreCase("hide")) {
                    if (uploadphonebookDialog != null) {
                        uploadphonebookDialog.hide();
                    }
                }

            }
        }
    };

    /**
     * Becomes true at the end of Init_Contact_data; onResume then re-shows the search box and
     * posts message 3 again.
     */
    public boolean g_data_init_finish = false;
    public boolean contact_receivers_registered = false;

    /**
     * Main-thread Handler, since the field initializer runs on the thread that creates the
     * activity. It both receives SendHandlerMsg messages, where only what 3 or 5 does anything,
     * and runs the delayed Runnables posted by the PostHandler methods.
     */
    public Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            // Refreshes the local user and country code used by the self-call check in the item
            // click handler, then registers the two receivers. They are registered only the
            // first time this branch runs.
            if (msg.what == MSG_SET_INT_VALUE || msg.what == 5) {
                sip_localuser = prefProviderWrapper.getPreferenceStringValue("username", "");
                countrycode_g = prefProviderWrapper.getPreferenceStringValue("countrycode", "");

                // From API 33 the flag passed here keeps both receivers to broadcasts sent from
                // inside this app; older versions use the plain call.
                if (!contact_receivers_registered) {
                    contact_receivers_registered = true;
                    if (android.os.Build.VERSION.SDK_INT >= 33) {
                        registerReceiver(contact_get_phone_msg, new IntentFilter("com.TelviLia.phone.getphonebook"), Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        registerReceiver(contact_get_phone_msg, new IntentFilter("com.TelviLia.phone.getphonebook"), Concast.RECEIVER_PERMISSION, null);
                    }
                    if (android.os.Build.VERSION.SDK_INT >= 33) {
                        registerReceiver(applicationclose, new IntentFilter("com.TelviLia.service.ACTION_SIP_CAN_BE_STOPPED"), Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        registerReceiver(applicationclose, new IntentFilter("com.TelviLia.service.ACTION_SIP_CAN_BE_STOPPED"), Concast.RECEIVER_PERMISSION, null);
                    }
                }
                // The second list is requested only while it is still empty.
                if ((listItem_vsc_contact == null) || (listItem_vsc_contact.size() == 0)) {
                    if (SipHome.support_TelviLia != 0) {
                        get_vsc_phone_book();
                    }
                }
            }
        }
    };
    /**
     * Own account name and country code, compared against a tapped number in four forms so the
     * user cannot call themselves.
     */
    public String sip_localuser = "";
    public String countrycode_g = "";
    public ListView phonebook_listview_all = null;

    /**
     * Image callbacks for the second list. phonebookSimpleAdapter.getView tags each row with its
     * Integer position, so findViewWithTag finds the row only if it still shows that position; a
     * result for a row that has scrolled away is dropped.
     */
    public SyncImageLoader.OnImageLoadListener imageLoadListener_vsc = new SyncImageLoader.OnImageLoadListener() {
        @Override
        public void onImageLoad(Integer t, Bitmap bitmap) {
            View view = AirTalkbookListView_.findViewWithTag(t);
            if (view != null && bitmap != null) {
                ImageView iconView = (ImageView) view.findViewById(R.id.contactIcon);
                iconView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            }
        }

        @Override
        public void onError(Integer t) {
            View view = AirTalkbookListView_.findViewWithTag(t);

            if (view != null) {
                ((ImageView) view.findViewById(R.id.contactIcon)).setBackgroundResource(R.drawable.contact_headr);
            }

        }

    };

    /**
     * Holds the image loader while the list is flung or dragged; when scrolling stops,
     * loadImage_vsc hands it the visible range and lets it run again.
     */
    public AbsListView.OnScrollListener onScrollListener_vsc = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // load the icons asynchronously once scrolling stops
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    Log.d(THIS_FILE, "SCROLL_STATE_FLING");
                    syncImageLoader.lock();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    Log.d(THIS_FILE, "SCROLL_STATE_IDLE");
                    loadImage_vsc();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    syncImageLoader.lock();
                    break;
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

    };

    /**
     * Image callbacks for phonebook_listview_all, whose rows ListAdapter tags with their position.
     * Besides setting the photo, the callback also shows the call icon when the row's number is
     * found in all_database.
     */
    public SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
        @Override
        public void onImageLoad(Integer t, Bitmap bitmap) {
            View view = phonebook_listview_all.findViewWithTag(t);
            if (view != null) {
                if (bitmap != null) {
                    ImageView iconView = (ImageView) view.findViewById(R.id.imageView);

                    iconView.setImageBitmap(bitmap);
                }
                // The call icon check is skipped when the database failed to open or was closed in
                // onDestroy.
                if (all_database != null && all_database.isOpen()) {
                    ImageView callicon = (ImageView) (view.findViewById(R.id.topxcallicon));

                    String phonenumber = ((TextView) view.findViewById(R.id.number)).getText().toString();
                    if (phonenumber == null)
                        phonenumber = "";
                    // The number is stripped to its bare form before the lookup, e.g. "+1
                    // 555-0100" becomes "15550100".
                    if (phonenumber.indexOf(",") >= 0)
                        phonenumber = phonenumber.replaceAll(",", "");
                    if (phonenumber.indexOf(" ") >= 0)
                        phonenumber = phonenumber.replaceAll(" ", "");
                    if (phonenumber.indexOf("-") >= 0)
                        phonenumber = phonenumber.replaceAll("-", "");
                    if (phonenumber.indexOf("+") >= 0)
                        phonenumber = phonenumber.replaceAll("\\+", "");

                    // The icon becomes visible only when at least one row matches;
                    // ListAdapter.getView hides it again whenever a row is rebound.
                    Cursor c = all_database.GetusernameByname(phonenumber);
                    if (c != null && c.getCount() > 0) {
                        callicon.setVisibility(View.VISIBLE);
                        c.close();
                    }
                }
            }
        }

        @Override
        public void onError(Integer t) {
            View view = phonebook_listview_all.findViewWithTag(t);

            if (view != null) {
                ((ImageView) view.findViewById(R.id.imageView)).setImageResource(R.drawable.contact_headr);
            }

        }

    };

    /**
     * Scroll handling for phonebook_listview_all; setAdapter1 attaches it only after adapter has
     * been assigned, so loadImage always has an adapter to clamp against.
     */
    public AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // load the icons asynchronously once scrolling stops
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    Log.d(THIS_FILE, "SCROLL_STATE_FLING");
                    syncImageLoader.lock();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    Log.d(THIS_FILE, "SCROLL_STATE_IDLE");
                    loadImage();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    syncImageLoader.lock();
                    break;
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

    };

    /**
     * Each resume writes whether contact permission is held into isPrivacy ("1" held, "0"
     * missing). Every contact read below checks that flag, so the preference has to be current
     * before PostHandlerContact_init runs.
     */
    public void onResume() {
        super.onResume();
        Log.i(THIS_FILE, "*onResume Build.VERSION.SDK_INT:" + android.os.Build.VERSION.SDK_INT);
        if (startup.mPermissionsChecker == null)
            startup.mPermissionsChecker = new PermissionsChecker(getApplicationContext());
        PermissionsChecker mPermissionsChecker = startup.mPermissionsChecker;
        String[] PERMISSIONS_CONTACT = startup.PERMISSIONS_CONTACT;
        Log.i(THIS_FILE, "***************onResume PERMISSIONS_CONTACT:" + mPermissionsChecker.lacksPermissions(PERMISSIONS_CONTACT));
        if (!startup.mPermissionsChecker.lacksPermissions(PERMISSIONS_CONTACT)) {
            prefProviderWrapper.setPreferenceStringValue("isPrivacy", "1");
        } else {
            prefProviderWrapper.setPreferenceStringValue("isPrivacy", "0");
        }

        // Only from the second resume on: init has already run, so the search box is shown again
        // and mHandler is asked to reload.
        if (g_data_init_finish == true) {
            if (enter_phone_name_indx != null) {
                enter_phone_name_indx.setVisibility(View.VISIBLE);
                enter_phone_name_indx.setCursorVisible(true);
            }
            SendHandlerMsg(MSG_SET_INT_VALUE);
        }
        // Posted on every resume; the posted Runnable reads isPrivacy when it runs and does
        // nothing while permission is missing.
        PostHandlerContact_init(1);

        String startcontactbox = prefProviderWrapper.getPreferenceStringValue("startcontactbox", "0");
        String isPrivacy = prefProviderWrapper.getPreferenceStringValue("isPrivacy", "0");
        Log.i(THIS_FILE, "***************onResume isPrivacy:" + isPrivacy + " startcontactbox:" + startcontactbox);
        Log.i(THIS_FILE, "***************onResume PERMISSIONS_CONTACT:" + startup.mPermissionsChecker.lacksPermissions(PERMISSIONS_CONTACT));

        // The privacy dialog is shown only while permission is missing and startcontactbox is
        // still "0". onCreate resets that value, so it can appear once per activity creation until
        // the user goes through it.
        if (isPrivacy.equalsIgnoreCase("1") == false && startcontactbox.equalsIgnoreCase("0")) {
            // An older dialog is dismissed first so repeated resumes do not stack dialogs.
            if (gcd != null)
                gcd.dismiss();

            gcd = new PrivacyDialog(this, "", 22);
            gcd.getWindow();
            gcd.setCanceledOnTouchOutside(false);
            gcd.setListener(new PrivacyDialog.OnSaveListener() {
                @Override
                public void saveCallBack(int counttimer) {
                    Log.i(THIS_FILE, "***************onResume saveCallBack value:" + counttimer);
                    prefProviderWrapper.setPreferenceStringValue("startcontactbox", "1");
                    // Marks the dialog as handled and starts the permission screen with request
                    // 1003; the answer is read in onActivityResult.
                    PermissionsActivity.startActivityForResult(ContactsActivity.this, 1003, startup.PERMISSIONS_CONTACT);
                }
            });
            gcd.show();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.e(THIS_FILE, "On  onSaveInstanceState outState:" + outState);
        super.onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.e(THIS_FILE, "On  onRestoreInstanceState:" + savedInstanceState);

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Hides the soft keyboard for the search box; a view without a window token has no keyboard to
     * hide.
     */
    public void onPause() {
        super.onPause();
        TextView edittext_contactindex = (TextView) ContactsActivity.this.findViewById(R.id.edittext_contactindex);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (edittext_contactindex != null) {
            if (edittext_contactindex.getWindowToken() != null)
                imm.hideSoftInputFromWindow(edittext_contactindex.getWindowToken(), 0);
        }
    }

    /**
     * True only for text that parses as a 32-bit int: "42" and "-7" pass, while "2147483648",
     * "4.2" and null give false, because Integer.parseInt reports all of them with
     * NumberFormatException.
     */
    public static boolean isInteger(String value) {

        try {

            Integer.parseInt(value);

            return true;

        } catch (NumberFormatException e) {

            return false;

        }

    }

    /**
     * Needs both a successful parse and a "." in the text: "3.0" gives true, "3" and "1e5" give
     * false.
     */
    public static boolean isDouble(String value) {

        try {

            Double.parseDouble(value);

            if (value.contains(".")) {

                return true;

            }

            return false;

        } catch (NumberFormatException e) {

            return false;

        }

    }

    /**
     * Integers only, so "12.5" gives false.
     */
    public static boolean isNumber(String value) {
        return isInteger(value);
    }

    /**
     * Reads at most 300 phone rows from the contacts provider and normalises each number. It fills
     * list_org_phone for the upload and rebuilds the number-to-name map handed to GetPhoneBook. It
     * runs on the caller's thread, which is the upload worker thread, and with a non-zero
     * issendnotify it broadcasts "changephonebook" at the end.
     */
    public void getPhoneContacts(int issendnotify) {
        Log.i(THIS_FILE, " getPhoneContacts ");
        String isPrivacy = prefProviderWrapper.getPreferenceStringValue("isPrivacy", "0");
        if (isPrivacy.equalsIgnoreCase("1") == false) {
            return;
        }
        // The whole body sits inside this version check, so on API levels below 23 nothing is
        // read.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (startup.mPermissionsChecker == null)
                startup.mPermissionsChecker = new PermissionsChecker(getApplicationContext());

            if (startup.mPermissionsChecker.lacksPermissions(startup.PERMISSIONS_CONTACT)) {
                return;
            }

            // Clearing these scratch lists up front keeps entries from an earlier run out of the
            // result.
            prefProviderWrapper.getPreferenceStringValue("countrycode", "none").trim();
            list_tmp_all.clear();
            userlist.clear();
            userlistrepeat.clear();
            list_org_phone.clear();
            String phonebookbake = getResources().getString(R.string.phonebookfristreadrow);
            Integer.valueOf(phonebookbake).intValue();
            // at most 300 phone rows are read
            int hasreadctrow = 300;
            // The row budget is taken before the empty and lookup checks, so skipped rows also
            // count toward the 300. The loop stops after 300 rows even when the cursor holds more.
            Cursor phones = mContext.getContentResolver().query(Phone.CONTENT_URI, PHONES_PROJECTION_all,
                    null, null, null);
            if (phones != null) {
                while (phones.moveToNext() && hasreadctrow > 0) {
                    hasreadctrow--;
                    String phoneNumber = phones.getString(PHONES_NUMBER_INDEX);
                    // Rows without a number are dropped before any map is built.
                    if (TextUtils.isEmpty(phoneNumber))
                        continue;

                    String contactName = phones.getString(PHONES_DISPLAY_NAME_INDEX);
                    if (contactName == null)
                        contactName = "";
                    if (phoneNumber == null)
                        phoneNumber = "";

                    // Rows with no lookup key are skipped; the key becomes the third field of the
                    // Content_body.
                    String lookup = phones.getString(LOOKUP_KEY_INDEX);
                    if (lookup == null)
                        continue;
                    Log.i(THIS_FILE, " getPhoneContacts phoneNumber:" + phoneNumber + " contactName:" + contactName);
                    // Commas become spaces and apostrophes are removed, because the upload joins
                    // names with commas.
                    if (contactName.indexOf(",") >= 0) {
                        contactName = contactName.replaceAll(",", " ");
                    }
                    if (contactName.indexOf("'") >= 0) {
                        contactName = contactName.replaceAll("\\'", "");
                    }
                    // strip commas, dashes and spaces

                    if (phoneNumber.indexOf(",") >= 0) {
                        phoneNumber = phoneNumber.replaceAll(",", "");
                    }
                    if (phoneNumber.indexOf("-") >= 0) {
                        phoneNumber = phoneNumber.replaceAll("-", "");
                    }
                    if (phoneNumber.indexOf(" ") >= 0) {
                        phoneNumber = phoneNumber.replaceAll(" ", "");
                    }
                    // Whether a "+" was present is recorded here; the plus itself is removed later
                    // and put back only on the list_org_phone copy.
                    int addplus = phoneNumber.indexOf("+");

                    if (phoneNumber.indexOf("'") >= 0) {
                        phoneNumber = phoneNumber.replaceAll("\\'", "");
                    }
                    if (phoneNumber.indexOf("(") >= 0) {
                        phoneNumber = phoneNumber.replaceAll("\\(", "");
                    }
                    if (phoneNumber.indexOf(")") >= 0) {
                        phoneNumber = phoneNumber.replaceAll("\\)", "");
                    }
                    // Worked example: "+1 (555) 010-0100" loses its spaces and dash, then its
                    // brackets, giving "+15550100100". addplus is 0, so the plus is dropped for
                    // the digit check and the map stores "+15550100100".
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put(NAME, contactName);
                    if (addplus < 0) {
                        // Text that is still not all digits keeps only its first digit run, e.g.
                        // "123#45" becomes "123" and "ext" becomes "".
                        if (isDigit(phoneNumber) == false) {
                            phoneNumber = getNumbers(phoneNumber);
                        }
                        map.put(NUMBER, phoneNumber);
                    } else {
                        phoneNumber = phoneNumber.replaceAll("\\+", "");
                        if (isDigit(phoneNumber) == false) {
                            phoneNumber = getNumbers(phoneNumber);
                        }
                        map.put(NUMBER, "+" + phoneNumber);
                    }
                    // list_org_phone gets the number before the leading-zero step below; only the
                    // sorted copy loses it.
                    list_org_phone.add(map);
                    // replaceFirst removes just one zero: "0012" becomes "012".
                    if (phoneNumber.indexOf("0") == 0) {   // drop a leading 0
                        phoneNumber = phoneNumber.replaceFirst("0", "");
                    }
                    // Username is the name, phonenumber the normalised number and the third field
                    // the lookup key; the two long constants fill the picture-id fields.
                    list_tmp_all.add(new Content_body(contactName, phoneNumber, lookup, 2131230818L, 2131231068L, ""));
                }
                phones.close();
            }

            // For each letter A to Z that starts at least one name (ignoring case), a header entry
            // is added with that letter as its name and "del" as its number.
            // phonebookSimpleAdapter draws such rows as grey section headers.
            for (int i = 0; i < 26 && list_tmp_all.size() > 0; i++) {
                char key = (char) ('A' + i);
                int r = haveexistchar_all(String.valueOf(key));
                if (r == 1)
                    list_tmp_all.add(new Content_body(String.valueOf(key), "del", "", 0, 0, ""));
            }
            userlist.clear();
            userlistrepeat.clear();
            // After the sort each header lands right before its names, e.g. "anna" and "Bob" give
            // A, anna, B, Bob.
            ContentComparator rc = new ContentComparator();
            Collections.sort(list_tmp_all, rc);
            // Fills number to name in sorted order. A repeated number keeps the earlier name
            // unless that stored name equals the number itself. All headers share the key "del",
            // so that key ends up holding the last header letter.
            for (int i = 0; i < list_tmp_all.size(); i++) {
                Content_body a = list_tmp_all.get(i);
                String mtest = (String) userlist.get(a.phonenumber);
                if (mtest != null && a.phonenumber.equalsIgnoreCase("del") == false) {
                    if (mtest.equalsIgnoreCase(a.phonenumber)) {
                        userlist.put(a.phonenumber, a.username);
                    }
                } else {
                    userlist.put(a.phonenumber, a.username);
                }
            }
            // The finished map is passed on to GetPhoneBook; the sorted scratch list and
            // GetPhoneBook.user_namelist are then cleared.
            GetPhoneBook.Resetuserlist(userlist);

            GetPhoneBook.user_namelist.clear();
            list_tmp_all.clear();

            if (issendnotify != 0)
                SendNotifDailphone_book_change();
        }
    }

    /**
     * Sends type "changephonebook" on the shared action; changephonebook_Receiver has no branch
     * for that type, so other receivers act on it.
     */
    public int SendNotifDailphone_book_change() {
        Log.d(THIS_FILE, "SendNotifDailphone_book_change:");
        Intent sendphonebook = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
        sendphonebook.putExtra("type", "changephonebook");
        sendphonebook.setPackage(getPackageName());
        sendBroadcast(sendphonebook);
        return 0;
    }

    /**
     * Tells receivers that an upload pass finished; loadphonebase "1" and the label travel as
     * extras.
     */
    public int SendNotifToHome_phonebook_onloud_change(String itemlabel) {
        Log.d(THIS_FILE, "SendNotifToHome_phonebook_onloud_change send phone book notify");
        Intent sendphonebook = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
        sendphonebook.putExtra("type", "Sendphonebook");
        sendphonebook.putExtra("loadphonebase", "1");
        sendphonebook.putExtra("action", itemlabel);
        sendphonebook.setPackage(getPackageName());
        sendBroadcast(sendphonebook);
        return 0;
    }

    /**
     * Drives the progress dialog in changephonebook_Receiver; the upload thread calls it, so the
     * dialog is only touched on the main thread.
     */
    public int SendNotifShow_processDial_contact(String action) {
        Log.d(THIS_FILE, "SendNotifShow_processDial_contact action:" + action);
        Intent showdial = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
        showdial.putExtra("type", "showdialprogresscontact");
        showdial.putExtra("action", action);
        showdial.setPackage(getPackageName());
        sendBroadcast(showdial);
        return 0;
    }

    /**
     * Looks a number up in listItem_vsc_contact, matching "number" or "mapnumber" without regard
     * to case. It returns the entry's mapnumber unless that is missing or "no", and "" both then
     * and when nothing matches. Example: an entry {number "5550100", mapnumber "8001"} asked for
     * "8001" returns "8001". Call_Process_Dialog picks its layout from the result.
     */
    public final String HaveExistInDB(String number) {
        for (int i = 0; i < listItem_vsc_contact.size(); i++) {
            HashMap<String, Object> map = listItem_vsc_contact.get(i);
            String getphonenumber = (String) map.get("number");
            String mapnumber = (String) map.get("mapnumber");
            Log.i(THIS_FILE, "HaveExistInDB  getphonenumber:" + getphonenumber);
            if ((getphonenumber != null && getphonenumber.equalsIgnoreCase(number))
                    || (mapnumber != null && mapnumber.equalsIgnoreCase(number))) {
                if (mapnumber != null && !mapnumber.equalsIgnoreCase("no")) {
                    return (String) map.get("mapnumber");
                }
                return "";
            }
        }
        return "";
    }

    /**
     * Type and action both carry the given name; "updateallphonebookinfo" makes
     * changephonebook_Receiver load icons for rows start to end-1.
     */
    public int SendNotifShow_UpdateTelviLiaBook(String action, int start, int end) {
        Log.d(THIS_FILE, "SendNotifShow_UpdateTelviLiaBook action:" + action);
        Intent sendphonebook = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
        sendphonebook.putExtra("type", action);
        sendphonebook.putExtra("action", action);
        sendphonebook.putExtra("start", start);
        sendphonebook.putExtra("end", end);
        sendphonebook.setPackage(getPackageName());
        sendBroadcast(sendphonebook);
        return 0;
    }

    /**
     * Asks changephonebook_Receiver to refresh listItemAdapter on the main thread.
     */
    public int SendNotifShow_changeAllbook(String action) {
        Log.d(THIS_FILE, "SendNotifShow_changeAllbook action:" + action);
        Intent sendphonebook = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
        sendphonebook.putExtra("type", "changeAllbook");
        sendphonebook.setPackage(getPackageName());
        sendphonebook.putExtra("action", action);
        sendBroadcast(sendphonebook);
        return 0;
    }

    /**
     * Announces a roster request of type "get_roster"; no branch of changephonebook_Receiver
     * handles it.
     */
    public int SendNotifShow_Get_roster(String action) {
        Log.d(THIS_FILE, "SendNotifShow_Get_roster action:" + action);
        Intent sendphonebook = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
        sendphonebook.putExtra("type", "get_roster");
        sendphonebook.setPackage(getPackageName());
        sendphonebook.putExtra("action", action);
        sendBroadcast(sendphonebook);
        return 0;
    }

    /**
     * Only logs and returns 0, so none of its call sites changes listItem_vsc_contact.
     */
    public int get_vsc_phone_book() {
        Log.d(THIS_FILE, "get_vsc_phone_book  change_it................");
        return 0;
    }

    /**
     * Closes the database, dismisses the progress dialog and unregisters changephonebook_Receiver.
     * The field is nulled so it is not unregistered a second time, and a failure here is only
     * logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (all_database != null && all_database.isOpen()) {
                all_database.close();
            }
            all_database = null;
            if (uploadphonebookDialog != null) {
                uploadphonebookDialog.dismiss();
            }
            if (contact_receivers_registered) {
                unregisterReceiver(contact_get_phone_msg);
                unregisterReceiver(applicationclose);
                contact_receivers_registered = false;
            }
            doUnbindhttpgetService();
            if (changephonebook_Receiver != null) {
                unregisterReceiver(changephonebook_Receiver);
                changephonebook_Receiver = null;
            }
        } catch (Exception e) {
            Log.e(THIS_FILE, "Not possible to unregister ", e);
        }
    }

    /**
     * Only calls super; contact state is kept until onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * True when every space-separated part of inputnumber appears somewhere in inputname, ignoring
     * case; a null argument gives false. Example: "JO SM" matches "John Smith", "JO X" does not. A
     * double space creates an empty part, which always matches.
     */
    public boolean CheckIsMapingNumber(String inputnumber, String inputname) {
        boolean isusere = false;
        if (inputnumber == null || inputname == null)
            return false;
        String[] split = inputnumber.split(" ");
        int count = 0;
        for (int i = 0; i < split.length; i++) {
            if (inputname.toUpperCase().indexOf(split[i].toUpperCase()) < 0)
                return false;
            else
                count++;
        }
        if (count == split.length)
            return true;

        return isusere;
    }

    /**
     * Covers the whole placeholder text with the search icon and appends it to the search box, so
     * the icon stands where the text would be.
     */
    public final void addImageSpan() {
        SpannableString ss1 = new SpannableString(emj_string);
        Drawable d = getResources().getDrawable(R.drawable.search_emj1);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // The span runs from 0 to the full placeholder length, so the drawable replaces every
        // character of it.
        ss1.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 0, emj_string.length(), 33);
        enter_phone_name_indx.append(ss1);
    }

    /**
     * Replaces the second list's onScrollListener_vsc with one that reports position ranges
     * instead. When scrolling stops it broadcasts the first and last visible positions so
     * changephonebook_Receiver loads icons for them; onScroll keeps the current counts in the
     * current* fields.
     */
    public void setAllphonebooksco() {
        AirTalkbookListView_.setOnScrollListener(new
                                                     AbsListView.OnScrollListener() {
                                                         @Override
                                                         public void onScrollStateChanged(AbsListView view, int scrollState) {
                                                             // Uses the first child's top only for the log line.
                                                             if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                                                 int listviewposion = view.getFirstVisiblePosition();
                                                                 int listviewTopposion = view.getChildAt(0).getTop();
                                                                 int listviewlastposion = view.getLastVisiblePosition();
                                                                 Log.d(THIS_FILE, "SCROLL_STATE_IDLE scrollState:" + scrollState + " listviewposion:" + listviewposion + " listviewlastposion:" + listviewlastposion + " listviewTopposion:" + listviewTopposion);
                                                                 SendNotifShow_UpdateTelviLiaBook("updateallphonebookinfo", listviewposion, listviewlastposion);
                                                             }
                                                             if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                                                                 Log.d(THIS_FILE, "SCROLL_STATE_FLING scrollState:" + scrollState);
                                                             }

                                                             if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                                                                 int listviewposion = view.getFirstVisiblePosition();
                                                                 int listviewTopposion = view.getChildAt(0).getTop();
                                                                 int listviewlastposion = view.getLastVisiblePosition();
                                                                 Log.d(THIS_FILE, "SCROLL_STATE_TOUCH_SCROLL scrollState:" + scrollState + " listviewposion:" + listviewposion + " listviewlastposion:" + listviewlastposion + " listviewTopposion:" + listviewTopposion);
                                                             }

                                                         }

                                                         @Override
                                                         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                                             currentFirstVisibleItem = firstVisibleItem;
                                                             currentVisibleItemCount = visibleItemCount;
                                                             currentTotalItemCount = totalItemCount;
                                                         }

                                                     }
        );
    }

    /**
     * Applies the saved language before super.onCreate and before the layout is inflated, so its
     * strings use that language. All list and receiver setup waits for the permission check in
     * onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        String language = new PreferencesProviderWrapper(this).getPreferenceStringValue("language", "");
        Log.i(THIS_FILE, "onCreate **ContactsActivity*******language:" + language);
        Concast.switchLanguage(language, this);
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list);
        prefProviderWrapper = new PreferencesProviderWrapper(this);
        // Reset on every creation so onResume may show the privacy dialog once more.
        prefProviderWrapper.setPreferenceStringValue("startcontactbox", "0");
    }

    /**
     * Builds a VIEW intent for the PDF at the given path, starts it straight away as a new task,
     * and also returns it.
     */
    public Intent getPdfFileIntent(String path) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/pdf");
        Log.d(THIS_FILE, "getPdfFileIntent path:" + path);
        startActivity(intent);
        return intent;
    }

    /**
     * Returns 1 when some entry's name starts with s, ignoring case, otherwise 0. Scanning stops
     * at the first entry with a null name, or at once when s is null, which gives 0 even if a
     * later entry would match.
     */
    public final int haveexistchar_vsc(String s) {
        for (int i = 0; i < list_tmp_vsc.size(); i++) {
            String key = list_tmp_vsc.get(i).getKey();
            if (key == null || s == null) {
                break;
            }
            if (key.toUpperCase().indexOf(s.toUpperCase()) == 0)
                return 1;
        }
        return 0;
    }

    /**
     * Same test over list_tmp_all, used when getPhoneContacts adds letter headers; a match on a
     * header already added counts too.
     */
    public final int haveexistchar_all(String s) {
        for (int i = 0; i < list_tmp_all.size(); i++) {
            String key = list_tmp_all.get(i).getKey();
            if (key == null || s == null) {
                break;
            }
            if (key.toUpperCase().indexOf(s.toUpperCase()) == 0)
                return 1;
        }
        return 0;
    }

    /**
     * Binds through the application context so the binding is not tied to this activity's window.
     * mhttpgetIsBound only records bindService's return value; the Messenger arrives later in
     * onServiceConnected.
     */
    public void doBindhttpgetService() {
        mhttpgetIsBound = getApplicationContext().bindService(new Intent(this, httpgetdataserver.class),
                mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
        Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound=" + mhttpgetIsBound);
    }

    /**
     * Tells the service to drop this client and clears the bound flag, after which
     * sendMessageToService sends nothing.
     */
    public void doUnbindhttpgetService() {
        Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
        if (mhttpgetIsBound) {
            // If we have received the service, and hence registered with it, then now is the time to unregister.
            if (mService_contact_list != null) {
                try {
                    Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
                    msg.replyTo = httpcontactMessenger;
                    mService_contact_list.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }
            getApplicationContext().unbindService(mConnection_callingcard_http);
            mhttpgetIsBound = false;
        }
    }

    /**
     * Sends one HTTP request to the service: what is MSG_SET_INT_VALUE, arg1 the request state and
     * obj the String[] of parameters. Requests made before the service is connected, or after
     * unbinding, are dropped without notice.
     */
    public final void sendMessageToService(int state, String[] http_data) {
        if (mhttpgetIsBound) {
            if (mService_contact_list != null) {
                try {
                    Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class proc http request");
                    Message msg = Message.obtain(null, MSG_SET_INT_VALUE, state, 0, http_data);
                    msg.replyTo = httpcontactMessenger;
                    mService_contact_list.send(msg);

                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }
        }
    }

    /**
     * Back needs two presses: the first only shows a toast and arms a 2000 ms window, and a second
     * press within it broadcasts the close-SIP-stack action. Both presses are consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("onKeyDown  contact ---keyCode=" + keyCode);
        // Because frist_press is shared, a list tap accepted less than 2000 ms earlier makes a
        // single back press close at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // a second press within two seconds closes the SIP stack
            if ((System.currentTimeMillis() - frist_press) > 2000) {
                frist_press = System.currentTimeMillis();
                Toast.makeText(this, R.string.press_back_key, Toast.LENGTH_SHORT).show();
                return true;
            }
            Intent closeintent = new Intent("com.TelviLia.phone.ACTION_CLOSE_SIP_STACK");
            closeintent.setPackage(getPackageName());
            sendBroadcast(closeintent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When hosted by SipHome the press is handed to it and its service intent is stopped and
     * cleared; otherwise this activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (contextToBindTo != null
                && contextToBindTo instanceof SipHome) {
            ((SipHome) contextToBindTo).onBackPressed();

            if (SipHome.serviceIntent != null) {
                stopService(SipHome.serviceIntent);
            }
            SipHome.serviceIntent = null;
        } else {
            finish();
        }
    }

    /**
     * Two-button exit dialog on a translucent theme: Cancel dismisses it, OK broadcasts the
     * close-SIP-stack action.
     */
    public final void showCustomMessage(String string, Context mcontext) {
        Dialog builder = new Dialog(mcontext, android.R.style.Theme_Translucent_NoTitleBar);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(R.layout.r_okcanceldialogview);

        String Alert_string = mcontext.getResources().getString(R.string.Alert_string);
        String ok_btn = mcontext.getResources().getString(R.string.ok_btn);
        String cancel_btn = mcontext.getResources().getString(R.string.cancel_btn);
        String exit_string = mcontext.getResources().getString(R.string.exit_string);
        ((TextView) builder.findViewById(R.id.dialog_title)).setText(Alert_string);
        ((TextView) builder.findViewById(R.id.dialog_message)).setText(exit_string);
        ((Button) builder.findViewById(R.id.ok)).setText(ok_btn);
        ((Button) builder.findViewById(R.id.cancel)).setText(cancel_btn);
        final Dialog lDialog = builder;
        ((Button) builder.findViewById(R.id.cancel)).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                lDialog.dismiss();
            }
        });
        ((Button) builder.findViewById(R.id.ok)).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent("com.TelviLia.phone.ACTION_CLOSE_SIP_STACK");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                Log.e(THIS_FILE, "setOnClickListener ACTION_CLOSE_SIP_STACK close ");
            }
        });
        builder.show();

    }

    /**
     * True when a number is short enough to be local for the stored country code. Each listed code
     * has its own maximum length and any other code allows at most 8 digits; a missing number or
     * country code gives false. Example: code "1" with "5550100100" (10 digits) gives true, with
     * "15550100100" (11) false.
     */
    public final boolean CheckIsAddprefix(String phone) {
        if (phone == null)
            return false;
        String in = prefProviderWrapper.getPreferenceStringValue("countrycode", "");
        in = in.trim();
        if (in == null || in.length() == 0)
            return false;

        if (in.equals("1") && (phone.length() <= 10))
            return true;
        else if (in.equals("886") && (phone.length() <= 9))
            return true;
        else if (in.equals("86") && (phone.length() <= 11))
            return true;
        else if (in.equals("852") && (phone.length() <= 8))
            return true;
        else if (in.equals("81") && (phone.length() <= 9))
            return true;
        else if (in.equals("92") && (phone.length() <= 11))
            return true;
        else if (phone.length() <= 8)
            return true;
        else
            return false;

    }

    /**
     * Only calls super; no item is added here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * UPDATE_MENU runs SendALLContactListToServer on a new plain thread so reading contacts stays
     * off the main thread.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == UPDATE_MENU) {
            HandlerThread thread = new HandlerThread("GetContactHandlerThread ");
            thread.start();
            Bundle mbundle = new Bundle();
            mbundle.putInt("start", 1);
            mbundle.putString("getbalhttp", "getbalhttp");
            SendALLContactListToServer contactUpload = new SendALLContactListToServer();
            Thread th = new Thread(contactUpload);
            th.start();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Request 1003 comes from the privacy dialog's permission screen. Result 1 stores isPrivacy
     * "0"; result 0 stores "1", loads the phone book through GetPhoneBook and posts the init path
     * again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(THIS_FILE, " onActivityResult:" + requestCode + " resultCode:" + resultCode);
        switch (requestCode) {
            case 1003:
                if (resultCode == PermissionsActivity.PERMISSIONS_DENIED)
                    new PreferencesProviderWrapper(this).setPreferenceStringValue("isPrivacy", "0");
                else if (resultCode == PermissionsActivity.PERMISSIONS_GRANTED) {
                    new PreferencesProviderWrapper(this).setPreferenceStringValue("isPrivacy", "1");
                    GetPhoneBook.getInstance().init(getApplicationContext());
                    GetPhoneBook.getInstance().getPhoneContacts();
                    PostHandlerContact_init(1);
                }
                break;
        }

    }

    /**
     * True only when the whole text is one or more ASCII digits: "" and "+1" give false.
     */
    public final boolean isDigit(String str) {
        return Pattern.compile("[0-9]{1,}").matcher(str).matches();
    }

    /**
     * First run of digits in the text, e.g. "ab12cd34" gives "12"; text without digits gives "".
     */
    public final String getNumbers(String content) {
        Matcher matcher = Pattern.compile("\\d+").matcher(content);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return "";
    }

    /**
     * Runs on the main thread from PostHandlerContact_init after the permission check. It opens
     * the database, creates the query handler and image loader, wires both lists and the search
     * box, registers the status receiver and binds the service. asyncQuery must exist before
     * PostHandlerphonebookdata_init posts its query.
     */
    public void Init_Contact_data() {
        all_database = new DBAdapter(this);
        // A failed open leaves all_database null, and imageLoadListener then skips the call-icon
        // lookup.
        try {
            all_database.open();
        } catch (SQLException sqle) {
            all_database = null;
        }
        phonebook_listview_all = (ListView) findViewById(R.id.phonebook_listview_all);
        // Built on the main thread, so onQueryComplete also runs there and may replace the adapter
        // directly.
        asyncQuery = new MyAsyncQueryHandler(getContentResolver());
        syncImageLoader = new SyncImageLoader(this);
        // A tap on the phone book opens the call-options dialog, unless the number is the user's
        // own.
        phonebook_listview_all.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.d(THIS_FILE, "listItem_All_contact");
                // Taps before the first adapter exists, or past its end, are ignored.
                if (adapter == null || adapter.listItem_all_contact == null || adapter.listItem_all_contact.size() <= position)
                    return;
                HashMap<String, Object> map = adapter.listItem_all_contact.get(position);
                String name = (String) map.get("name");
                String number = (String) map.get("number");

                Log.d(THIS_FILE, "listItem_All_contact onItemClick  arg3:" + id);
                // Taps closer than 800 ms to the last accepted action are dropped; frist_press
                // moves on only once a tap gets past this check.
                if ((System.currentTimeMillis() - frist_press) < 800) {
                    return;
                }
                // Commas, spaces and dashes are removed, but a leading "+" stays.
                if (number == null)
                    number = "";
                if (number.indexOf(",") >= 0)
                    number = number.replaceAll(",", "");
                if (number.indexOf(" ") >= 0)
                    number = number.replaceAll(" ", "");
                if (number.indexOf("-") >= 0)
                    number = number.replaceAll("-", "");
                frist_press = System.currentTimeMillis();

                // Compares four forms of the number with the own account. Example: sip_localuser
                // "15550100", countrycode_g "1" and tapped "5550100" match the country code plus
                // number form, so the error dialog appears instead of the call dialog.
                if (sip_localuser.equalsIgnoreCase(number) || sip_localuser.equalsIgnoreCase(countrycode_g + number) || sip_localuser.equalsIgnoreCase("+" + number) || sip_localuser.equalsIgnoreCase("+" + countrycode_g + number)) {
                    String cannotUseself = getResources().getString(R.string.cannotuseself);
                    Dialog cannotUseselfdialog = new LoginErrorshowDialog(ContactsActivity.this, cannotUseself, 22);
                    cannotUseselfdialog.getWindow().setWindowAnimations(R.style.updowntylelogin);
                    cannotUseselfdialog.show();
                    return;
                }
                Intent intent = new Intent(ContactsActivity.this, call_ui.class);
                Bundle extras = new Bundle();
                extras.putString("sendname", name);
                extras.putString("usernumber", number);
                intent.putExtras(extras);
                // The call_check_add_prefix dialog gets the number and name; it cannot be
                // cancelled by touching outside.
                final Dialog dialog = new call_check_add_prefix(ContactsActivity.this, number, name, 0, 0);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow();
                dialog.show();
            }
        });
        // When this screen sits inside a parent activity, back handling goes to that parent.
        if (this.getParent() != null) {
            contextToBindTo = this.getParent();
        }
        // The operation bar is hidden when SipHome.support_TelviLia is 0.
        if (SipHome.support_TelviLia == 0) {
            ((LinearLayout) findViewById(R.id.LinerLayout_oper_contact)).setVisibility(View.GONE);
        }
        // Registering here is what lets the SendNotif broadcasts of this class come back to
        // changephonebook_Receiver.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(changephonebook_Receiver, new IntentFilter("com.TelviLia.phone.ACTION_XMPP_CHAT_STATUS_HOME"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(changephonebook_Receiver, new IntentFilter("com.TelviLia.phone.ACTION_XMPP_CHAT_STATUS_HOME"), Concast.RECEIVER_PERMISSION, null);
        }
        // The second list starts with onScrollListener_vsc; setAllphonebooksco would swap it for
        // the range-reporting listener.
        AirTalkbookListView_ = (ListView) findViewById(R.id.phonebook_listview);
        AirTalkbookListView_.setOnScrollListener(onScrollListener_vsc);
        // A tap on the second list reads name and number from the row's own TextViews and opens
        // call_ui directly, after the same 800 ms guard.
        AirTalkbookListView_.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.d(THIS_FILE, "onListItemClick position:" + position + " id:" + id + " View:" + view);
                TextView t1 = (TextView) view.findViewById(R.id.name);
                TextView t2 = (TextView) view.findViewById(R.id.phonenumber);
                if ((System.currentTimeMillis() - frist_press) < 800) {
                    return;
                }
                frist_press = System.currentTimeMillis();
                Intent intent = new Intent(ContactsActivity.this, call_ui.class);
                Bundle extras = new Bundle();
                extras.putString("sendname", t1.getText().toString());
                extras.putString("usernumber", t2.getText().toString());
                intent.putExtras(extras);
                startActivity(intent);
            }
        });
        // Both lists are created before the adapter so the adapter keeps the same listItem_contact
        // object for its whole life.
        listItem_contact = new ArrayList<HashMap<String, Object>>();
        listItem_vsc_contact = new ArrayList<HashMap<String, Object>>();
        listItem_contact.clear();
        if (SipHome.support_TelviLia != 0) {
            get_vsc_phone_book();
        }
        // Only the row layout is really used: phonebookSimpleAdapter.getView binds every field
        // itself and ignores the from/to mapping.
        listItemAdapter = new phonebookSimpleAdapter(this,
                listItem_contact,
                R.layout.contact_item,
                new String[]{"contactIcon", "name", "number", "operate_option"},
                new int[]{R.id.contactIcon, R.id.name, R.id.phonenumber, R.id.operate_option}
        );

        contact_vsc_btn = (Button) findViewById(R.id.contact_vsc);
        contact_all_btn = (Button) findViewById(R.id.contact_all);
        contact_groups_btn = (Button) findViewById(R.id.contact_groups);
        contact_cancel_btn = (ImageButton) findViewById(R.id.contact_cancel);
        enter_phone_name_indx = (EditText) findViewById(R.id.edittext_contactindex);
        g_listItem_back_switch = new ArrayList<HashMap<String, Object>>();
        // The key listener only logs and returns false, so keys still reach the text field.
        enter_phone_name_indx.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d(THIS_FILE, "onKey keyCode:" + keyCode + " getAction:" + event.getAction() + " event:" + event);
                return false;
            }
        });

        // The clear icon starts hidden; afterTextChanged shows it whenever the box holds text.
        edittext_contactindex_clear = (ImageView) findViewById(R.id.edittext_contactindex_clear);
        edittext_contactindex_clear.setVisibility(View.GONE);
        edittext_contactindex_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                enter_phone_name_indx.getText().clear();
            }
        });
        final HashMap<String, Object> map_maping = new HashMap<String, Object>();
        // Every edit of the search box filters the active tab: with g_isvsc 0 a provider query is
        // posted, with 1 listItem_contact is filtered in memory.
        enter_phone_name_indx.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                String inputString = enter_phone_name_indx.getText().toString();
                if (inputString.length() > 0)
                    edittext_contactindex_clear.setVisibility(View.VISIBLE);
                else
                    edittext_contactindex_clear.setVisibility(View.GONE);

                // The phone-book tab only stores the text and posts a query; its adapter is
                // replaced when the query completes.
                if (g_isvsc == 0) {
                    PostHandlermatchphonebook(inputString);
                    lastserach.put("allbook", inputString);
                    return;
                }
                lastserach.put("vscbook", inputString);
                // Locks the same list as the contact_all button, so the list is not swapped while
                // a filter pass is halfway.
                synchronized (listItem_contact) {
                    g_listItem_back_switch.clear();
                    g_listItem_back_switch.addAll(listItem_vsc_contact);
                    listItem_contact.clear();
                    map_maping.clear();
                    // Matches are taken from all of listItem_vsc_contact on every keystroke; an
                    // empty box restores the whole list.
                    if (inputString.length() > 0) {
                        for (HashMap<String, Object> item : g_listItem_back_switch) {
                            String nameuser = (String) item.get(NAME);
                            if (nameuser != null && map_maping.get(nameuser) == null) {
                                String uppercase = inputString.toUpperCase();
                                // A row matches when its name contains the input or every
                                // space-separated part of it. Example: "an sm" is not inside "ANNA
                                // SMITH", but "AN" and "SM" both are, so "Anna Smith" is kept.
                                if (nameuser.toUpperCase().indexOf(inputString.toUpperCase()) >= 0
                                        || CheckIsMapingNumber(uppercase, nameuser)
                                        ) {
                                    listItem_contact.add(item);
                                    map_maping.put("name_user", nameuser);
                                }
                            }
                        }
                    } else {
                        listItem_contact.addAll(listItem_vsc_contact);
                    }
                    g_listItem_back_switch.clear();
                }
                // Called after the lock is released; the adapter reads listItem_contact directly.
                listItemAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

        });
        listItemAdapter.notifyDataSetChanged();
        // The adapter is attached only after the TextWatcher is in place.
        AirTalkbookListView_.setAdapter(listItemAdapter);
        findViewById(R.id.contact_groups).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        // Starts a full upload on a worker thread, at most once per 2000 ms. It then resets
        // is_contact_load so PostHandlerphonebookdata_init runs the full provider query again.
        findViewById(R.id.contact_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Bundle mbundle = new Bundle();
                mbundle.putInt("start", 1);
                mbundle.putString("getbalhttp", "getbalhttp");

                if ((System.currentTimeMillis() - frist_press) < 2000)
                    return;
                frist_press = System.currentTimeMillis();
                Log.i(THIS_FILE, "SendALLContactListToServer frist_press:" + frist_press);
                SendALLContactListToServer contactUpload = new SendALLContactListToServer();
                Thread th = new Thread(contactUpload);
                th.start();

                is_contact_load = 0;
                PostHandlerphonebookdata_init(1);
            }
        });
        // Switches to the in-memory list. g_isvsc is set before setText because setText fires
        // afterTextChanged, which picks its branch from g_isvsc; the list is then reset to the
        // full set of entries.
        findViewById(R.id.contact_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                g_isvsc = 1;
                String search = (String) (lastserach.get("vscbook"));
                if (search != null)
                    enter_phone_name_indx.setText(search);
                else
                    enter_phone_name_indx.setText("");
                synchronized (listItem_contact) {
                    listItem_contact.clear();
                    listItem_contact.addAll(listItem_vsc_contact);
                }
                AirTalkbookListView_.setVisibility(View.VISIBLE);
                phonebook_listview_all.setVisibility(View.GONE);
                listItemAdapter.notifyDataSetChanged();
                contact_all_btn.setTextColor(Color.WHITE);
                contact_all_btn.setBackgroundResource(R.drawable.contact_light_left_bg);

                contact_vsc_btn.setBackgroundResource(R.drawable.contact_def_right_bg);
                contact_vsc_btn.setTextColor(Color.BLACK);

                // The button of the active tab stops taking clicks, so only the other button can
                // switch.
                contact_vsc_btn.setClickable(true);
                contact_all_btn.setClickable(false);

            }

        });
        // Switches to the phone-book list. setText posts a provider query for the saved search,
        // and PostHandlerphonebookdata_init adds a full query only while is_contact_load is 0.
        findViewById(R.id.contact_vsc).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                g_isvsc = 0;


                String search = (String) (lastserach.get("allbook"));
                if (search != null)
                    enter_phone_name_indx.setText(search);
                else
                    enter_phone_name_indx.setText("");
                AirTalkbookListView_.setVisibility(View.GONE);
                phonebook_listview_all.setVisibility(View.VISIBLE);

                contact_vsc_btn.setBackgroundResource(R.drawable.contact_allvsc_list);
                contact_vsc_btn.setTextColor(Color.WHITE);

                contact_all_btn.setClickable(true);
                contact_vsc_btn.setClickable(false);
                contact_all_btn.setBackgroundResource(R.drawable.cantact_def_bg);
                contact_all_btn.setTextColor(Color.BLACK);
                PostHandlerphonebookdata_init(1);

            }

        });
        contact_all_btn.setBackgroundResource(R.drawable.contact_light_left_bg);
        contact_vsc_btn.setBackgroundResource(R.drawable.contact_def_right_bg);
        // Binding starts here; requests can be sent only after onServiceConnected.
        doBindhttpgetService();

        // Marks setup done, so later resumes take the reload branch in onResume.
        g_data_init_finish = true;
    }

    /**
     * Posts the setup Runnable to the main thread after 10 ms; msgid is only logged. The Runnable
     * checks isPrivacy when it runs, then builds all views, registers receivers through message 3
     * and starts the full phone-book query, in that order.
     */
    public void PostHandlerContact_init(int msgid) {
        Log.i(THIS_FILE, "PostHandlerContact_init msgid:" + msgid);
        final Message msg_thread = new Message();
        msg_thread.what = msgid;
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                String isPrivacy = prefProviderWrapper.getPreferenceStringValue("isPrivacy", "0");
                if (isPrivacy.equalsIgnoreCase("1") == false) {
                    return;
                }
                // Views, listeners and receivers are set up only on the first run that reaches
                // this point; later resumes skip the setup.
                if (!g_data_init_finish)
                    Init_Contact_data();
                ContactsActivity.this.SendHandlerMsg(MSG_SET_INT_VALUE);
                ContactsActivity.this.PostHandlerphonebookdata_init(1);
            }
        };
        mHandler.postDelayed(r, 10);
    }

    /**
     * Posts a fresh Message with only what set; mHandler acts on 3 and 5 and ignores other values.
     */
    public void SendHandlerMsg(int msgid) {
        final Message msg_thread = new Message();
        msg_thread.what = msgid;
        mHandler.sendMessage(msg_thread);
    }

    /**
     * Clamps the visible range to the list before handing it to the image loader. Example: rows 10
     * to 25 visible with 20 entries gives 10 to 19; an empty list gives an end of -1.
     */
    public void loadImage_vsc() {
        int start = AirTalkbookListView_.getFirstVisiblePosition();
        int end = AirTalkbookListView_.getLastVisiblePosition();
        if (end >= ContactsActivity.this.listItem_contact.size()) {
            end = listItem_contact.size() - 1;
        }
        syncImageLoader.setLoadLimit(start, end);
        syncImageLoader.unlock();
    }

    /**
     * Same clamp against the adapter's count for phonebook_listview_all.
     */
    public void loadImage() {
        int start = phonebook_listview_all.getFirstVisiblePosition();
        int end = phonebook_listview_all.getLastVisiblePosition();
        if (end >= adapter.getCount()) {
            end = adapter.getCount() - 1;
        }
        syncImageLoader.setLoadLimit(start, end);
        syncImageLoader.unlock();
    }

    /**
     * Uses the ContentValues form of ListAdapter, which builds its sections from "sort_key".
     */
    public final void setAdapter(List<ContentValues> list) {
        adapter = new ListAdapter(this, list);
        phonebook_listview_all.setAdapter(adapter);
    }

    /**
     * A new adapter is built for every completed query, and the scroll listener that drives image
     * loading is attached with it.
     */
    public final void setAdapter1(ArrayList<HashMap<String, Object>> list) {
        Log.d(THIS_FILE, "setAdapter1 listItem_all_contact:" + list.size());
        adapter = new ListAdapter(this, list);
        phonebook_listview_all.setOnScrollListener(onScrollListener);
        phonebook_listview_all.setAdapter(adapter);
    }

    // first letter of the sort key in upper case, "#" when it is not a latin letter
    public final String getAlpha(String str) {
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        // Leading spaces are trimmed first: "  bob" gives "B", while "9x" and "Émile" give "#"
        // because only A to Z and a to z count as letters.
        char c = str.trim().substring(0, 1).charAt(0);
        if (Pattern.compile("^[A-Za-z]+$").matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        }
        return "#";
    }

    /**
     * Asks for the contact permissions directly with request code 1002.
     */
    public final void startPermissionsContactActivity() {
        ActivityCompat.requestPermissions(this, startup.PERMISSIONS_CONTACT, 1002);
    }

    /**
     * Turns a search text into a provider query for names containing it. The Runnable runs on the
     * main thread 100 ms later and checks the permission again then. The result replaces the
     * phone-book adapter in onQueryComplete.
     */
    public void PostHandlermatchphonebook(final String inputString) {
        Log.i(THIS_FILE, "PostHandlermatchphonebook number:" + inputString);

        // Nothing is queried until the user has accepted the privacy dialog and the permission is
        // held.
        String isPrivacy = prefProviderWrapper.getPreferenceStringValue("isPrivacy", "0");
        if (isPrivacy.equalsIgnoreCase("1") == false) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (startup.mPermissionsChecker == null)
                startup.mPermissionsChecker = new PermissionsChecker(getApplicationContext());
            if (startup.mPermissionsChecker.lacksPermissions(startup.PERMISSIONS_CONTACT)) {
                return;
            }
            if (inputString == null)
                return;
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (android.os.Build.VERSION.SDK_INT >= 23) {
                        if (startup.mPermissionsChecker == null)
                            startup.mPermissionsChecker = new PermissionsChecker(getApplicationContext());
                        if (startup.mPermissionsChecker.lacksPermissions(startup.PERMISSIONS_CONTACT)) {
                            return;
                        }
                        // LIKE with the text between "%" signs. An empty search gives "%%", which
                        // matches every row with a name, and "%" or "_" typed by the user act as
                        // wildcards.
                        String filter = Phone.DISPLAY_NAME + "  like ?";
                        String[] filterArgs = {"%" + inputString + "%"};
                        String str[] = {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, SORT_KEY, Phone.PHOTO_ID, Phone.CONTACT_ID};
                        // Uses token 0 like the full load, so onQueryComplete cannot tell them
                        // apart and whichever completes last sets the list. An empty result keeps
                        // the current list on screen.
                        asyncQuery.startQuery(0, null, Phone.CONTENT_URI, str, filter, filterArgs, SORT_KEY + " COLLATE LOCALIZED asc");
                    }
                }
            };
            mHandler.postDelayed(r, 100);
        }
    }

    /**
     * Posts the full phone-book query sorted by sort_key with localized collation, at most once
     * while is_contact_load stays 1. The flag is set before the delayed Runnable runs, so repeat
     * calls in between are dropped.
     */
    public void PostHandlerphonebookdata_init(int msgid) {
        String isPrivacy = prefProviderWrapper.getPreferenceStringValue("isPrivacy", "0");
        Log.i(THIS_FILE, "PostHandlerphonebookdata_init isPrivacy:" + isPrivacy);
        if (isPrivacy.equalsIgnoreCase("1") == false) {
            return;
        }
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Log.i(THIS_FILE, "PostHandlerphonebookdata_init Build.VERSION.SDK_INT:" + currentapiVersion);
        if (currentapiVersion >= 23) {
            if (startup.mPermissionsChecker == null)
                startup.mPermissionsChecker = new PermissionsChecker(getApplicationContext());
            if (startup.mPermissionsChecker.lacksPermissions(startup.PERMISSIONS_CONTACT)) {
                return;
            }
            if (is_contact_load == 1) {
                return;
            }
            // Set here rather than in onQueryComplete, so any later call returns early even before
            // the first result arrives.
            is_contact_load = 1;
            final Message msg_thread = new Message();
            msg_thread.what = msgid;
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                    if (currentapiVersion >= 23) {
                        if (startup.mPermissionsChecker == null)
                            startup.mPermissionsChecker = new PermissionsChecker(getApplicationContext());
                        if (startup.mPermissionsChecker.lacksPermissions(startup.PERMISSIONS_CONTACT)) {
                            return;
                        }
                        String[] str = {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, SORT_KEY, Phone.PHOTO_ID, Phone.CONTACT_ID};

                        asyncQuery.startQuery(0, null, Phone.CONTENT_URI, str, null, null, SORT_KEY + " COLLATE LOCALIZED asc");
                    }
                }
            };
            mHandler.postDelayed(r, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * List adapter with letter sections for the fast-scroll index. alphaIndexer maps each section
     * letter to the first position of that letter, and sections holds the letters sorted; "#"
     * sorts ahead of A to Z.
     */
    public class ListAdapter extends BaseAdapter implements SectionIndexer {
        public ArrayList<HashMap<String, Object>> listItem_all_contact = new ArrayList<HashMap<String, Object>>();
        public LayoutInflater inflater;
        public HashMap<String, Integer> alphaIndexer;
        public String[] sections;
        public List<ContentValues> list;

        /**
         * Copies the given list so later changes to the caller's list do not reach the adapter.
         * Example: sort keys "9", "Anna", "Ben", "Bob" give alphaIndexer {"#":0, "A":1, "B":2} and
         * sections ["#", "A", "B"].
         */
        public ListAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
            inflater = LayoutInflater.from(context);
            listItem_all_contact = new ArrayList<HashMap<String, Object>>();
            if (list != null) {
                listItem_all_contact.addAll(list);
            }
            alphaIndexer = new HashMap<String, Integer>();
            for (int i = 0; i < list.size(); i++) {
                String name = getAlpha((String) list.get(i).get("sort_key"));
                if (!alphaIndexer.containsKey(name)) {
                    alphaIndexer.put(name, i);
                }
            }
            Log.d(THIS_FILE, "Getpath1 wholeID id :" + alphaIndexer);
            Set<String> sectionLetters = alphaIndexer.keySet();
            ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
            Collections.sort(sectionList);
            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
        }

        /**
         * Only indexes the ContentValues list. listItem_all_contact stays empty, and getCount,
         * getItem and getView read only that list.
         */
        public ListAdapter(Context context, List<ContentValues> list) {
            inflater = LayoutInflater.from(context);
            this.list = list;
            alphaIndexer = new HashMap<String, Integer>();
            for (int i = 0; i < list.size(); i++) {
                String name = getAlpha(list.get(i).getAsString("sort_key"));
                if (!alphaIndexer.containsKey(name)) {
                    alphaIndexer.put(name, i);
                }
            }
            Set<String> sectionLetters = alphaIndexer.keySet();
            ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
            Collections.sort(sectionList);
            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
        }

        @Override
        public int getCount() {
            return listItem_all_contact.size();
        }

        @Override
        public Object getItem(int position) {
            return listItem_all_contact.get(position);
        }

        /**
         * Rows are rebound in full on every call; the tag holds the row's position so
         * imageLoadListener can find it again.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder_all holder = new ViewHolder_all();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item, null);
            }
            convertView.setTag(Integer.valueOf(position));
            holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.number = (TextView) convertView.findViewById(R.id.number);
            holder.topxcallicon = (ImageView) convertView.findViewById(R.id.topxcallicon);
            HashMap<String, Object> map = listItem_all_contact.get(position);
            String name = (String) map.get("name");
            String number = (String) map.get("number");
            holder.name.setText(name);
            holder.number.setText(number);
            // Unboxing needs both ids to be present; the maps built in onQueryComplete always
            // contain them.
            long contactid = (Long) map.get("contactid");
            long photoid = (Long) map.get("photoid");
            String currentStr = getAlpha((String) listItem_all_contact.get(position).get("sort_key"));
            String previewStr = (position - 1) >= 0
                    ? getAlpha((String) listItem_all_contact.get(position - 1).get("sort_key"))
                    : " ";
            holder.topxcallicon.setVisibility(View.GONE);
            // A letter header appears only where the letter changes. Example: rows "Anna", "Andy",
            // "Ben" show "A" above row 0 and "B" above row 2; row 0 is compared with " ", so it
            // always gets one.
            if (!previewStr.equals(currentStr)) {
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentStr);
            } else {
                holder.alpha.setVisibility(View.GONE);
            }
            // A stored contact photo is drawn with rounded corners and the row returns early;
            // otherwise the default background gets a fixed text drawn onto it.
            try {
                Bitmap bitmap = SyncImageLoader.loadImageFromUrl("" + contactid, photoid);
                if (bitmap != null) {
                    holder.imageView.setImageBitmap(SyncImageLoader.toRoundCorner(bitmap, 150));
                    return convertView;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contact_bg);
            Bitmap textBitmap = new drawimagetools(ContactsActivity.this).drawTextToBitmap2(bitmap, "HK");
            holder.imageView.setImageBitmap(SyncImageLoader.toRoundCorner(textBitmap, 150));
            return convertView;
        }

        /**
         * An index past the last section gives position 0; every section letter is a key of
         * alphaIndexer, so the lookup finds a value.
         */
        @Override
        public int getPositionForSection(int section) {
            if (section >= sections.length) {
                return 0;
            }
            String letter = sections[section];
            return alphaIndexer.get(letter).intValue();
        }

        /**
         * Finds the section by a linear search over sections; positions past the end, or letters
         * without a section, give 0.
         */
        @Override
        public int getSectionForPosition(int position) {
            if (position >= listItem_all_contact.size()) {
                return 0;
            }
            String letter = getAlpha((String) listItem_all_contact.get(position).get("sort_key"));
            for (int i = 0; i < sections.length; i++) {
                if (sections[i].equals(letter)) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public Object[] getSections() {
            return sections;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Handles the service's replies on the main thread. Only MSG_SET_STRING_VALUE is acted on, and
     * its "requestid" selects the branch. Some branches send a follow-up request: reply 42 leads
     * to request 44 and reply 31 to request 33, each only when "pbupdate" is "1".
     */
    public class httpClientHandler_contact extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_STRING_VALUE:
                    // Built only for the log line.
                    String realhttpdata = "Balance $" + msg.getData().getString("balance") +
                            "  Charge $" + msg.getData().getString("charge") + "  pbupdate  " + msg.getData().getString("pbupdate") + "  Min.Rate-"
                            + msg.getData().getString("rate") + "  AreaName-" + msg.getData().getString("areacode")
                            + "  MaxTalkTime-" + msg.getData().getString("min")
                            + "  ErrorCode-" + msg.getData().getString("errorcode") + "  requestid-" + msg.getData().getString("requestid")
                            + "  Phone-" + msg.getData().getString("phone") + "  phonematch-" + msg.getData().getString("phonematch")
                            + "  NewAccount-" + msg.getData().getString("newAccount");
                    Log.d(THIS_FILE, "testhttp getresult result    " + realhttpdata);
                    String errorcode = msg.getData().getString("errorcode");

                    // Reply 42: an empty error code is read as "-1". Integer.valueOf also accepts
                    // "000", so any form of zero clears the stored contacts before the list is
                    // requested again.
                    if (msg.getData().getString("requestid").equals("42")) {
                        if (errorcode == null || errorcode.length() == 0)
                            errorcode = "-1";
                        if (Integer.valueOf(errorcode).intValue() == 0) {
                            DBAdapter vsc_database = new DBAdapter(ContactsActivity.this);
                            try {
                                vsc_database.open();
                                vsc_database.deleteAllvscContact();
                                vsc_database.close();
                            } catch (SQLException sqle) {
                            }
                        }
                        // Re-enables the contact_cancel button for the next request.
                        contact_cancel_btn.setClickable(true);
                        contact_cancel_btn.setEnabled(true);
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            Log.d(THIS_FILE, "", e);
                        }

                        // return leaves handleMessage, so the branches below are not tested for
                        // this reply.
                        if (msg.getData().getString("pbupdate").equals("1") == false)
                            return;
                        Log.d(THIS_FILE, "GetContactList username :" + prefProviderWrapper.getPreferenceStringValue("username", "none"));
                        String username = prefProviderWrapper.getPreferenceStringValue("username", "none");
                        if (username != "none") {

                            String[] urlempty = new String[5];
                            urlempty[0] = getResources().getString(R.string.httpurl_str);
                            urlempty[1] = username;
                            Log.d(THIS_FILE, "handleMessage send contactlist to  31 server ");
                            sendMessageToService(44, urlempty);
                        }
                    }
                    // Reply 31 follows the same steps as 42 without clearing the database, and
                    // then asks for request 33.
                    if (msg.getData().getString("requestid").equals("31")) {
                        contact_cancel_btn.setClickable(true);
                        contact_cancel_btn.setEnabled(true);
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            Log.d(THIS_FILE, "", e);
                        }

                        if (msg.getData().getString("pbupdate").equals("1") == false)
                            return;
                        Log.d(THIS_FILE, "GetContactList username :" + prefProviderWrapper.getPreferenceStringValue("username", "none"));
                        String username = prefProviderWrapper.getPreferenceStringValue("username", "none");
                        if (username != "none") {

                            String[] urlempty = new String[5];
                            urlempty[0] = getResources().getString(R.string.httpurl_str);
                            urlempty[1] = username;
                            Log.d(THIS_FILE, "handleMessage send contactlist to  31 server ");
                            sendMessageToService(33, urlempty);
                        }
                    }

                    // Reply 32 only logs.
                    if (msg.getData().getString("requestid").equals("32")) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            Log.d(THIS_FILE, "", e);
                        }
                        Log.d(THIS_FILE, "GetContactList username :" + prefProviderWrapper.getPreferenceStringValue("username", "none"));
                        if (prefProviderWrapper.getPreferenceStringValue("username", "none") != "none") {
                            getResources().getString(R.string.httpurl_str);
                            Log.d(THIS_FILE, "handleMessage send contactlist to 33 server ");
                        }
                    }

                    // Reply 33 needs error code "000" exactly. The comma-separated "phone" list is
                    // written to the database, each number under its phone-book name or, failing
                    // that, the number itself.
                    if (msg.getData().getString("requestid").equals("33")) {
                        if (errorcode.equals("000")) {
                            String phone = msg.getData().getString("phone");
                            // break leaves the switch, so an empty list or a failed open ends the
                            // reply without any change.
                            if (phone == null || phone.length() == 0) {
                                break;
                            }
                            DBAdapter vsc_database = new DBAdapter(ContactsActivity.this);
                            try {
                                vsc_database.open();
                            } catch (SQLException sqle) {
                                break;
                            }
                            Log.d(THIS_FILE, "PhoneN:" + phone);
                            String[] strarray = phone.split(",");

                            for (int i = 0; i < strarray.length; i++) {
                                Log.d(THIS_FILE, "--" + strarray[i]);
                                contactbody t = new contactbody();
                                String username = GetPhoneBook.GetuernameBynumber(strarray[i]);

                                if (username != null) {
                                    t.SetUsername(username);
                                } else {
                                    t.SetUsername(strarray[i]);
                                }
                                Log.d(THIS_FILE, "username:" + username + " number:" + strarray[i]);
                                t.SetUserNumber(strarray[i]);
                                // One insert per number, all through the same open connection,
                                // which is closed after the loop.
                                vsc_database.insertContact(t);
                            }
                            vsc_database.close();

                            if (SipHome.support_TelviLia != 0) {
                                get_vsc_phone_book();
                            }
                            if (listItemAdapter != null)
                                listItemAdapter.notifyDataSetChanged();
                            Log.d(THIS_FILE, "phone:" + msg.getData().getString("phone"));
                        }
                    }
                    // Reply 44 pairs the "phone" and "phonematch" lists entry by entry. Only
                    // numbers with a known phone-book name are stored with their match number,
                    // then the roster is requested.
                    if (msg.getData().getString("requestid").equals("44")) {
                        if (errorcode.equals("000")) {
                            String phone = msg.getData().getString("phone");
                            String phonematch = msg.getData().getString("phonematch");
                            if (phone == null || phone.length() == 0) {
                                break;
                            }

                            String callprefix = prefProviderWrapper.getPreferenceStringValue("callprefix", "");
                            DBAdapter vsc_database = new DBAdapter(ContactsActivity.this);
                            try {
                                vsc_database.open();
                            } catch (SQLException sqle) {
                                break;
                            }

                            Log.d(THIS_FILE, "PhoneN:" + phone);
                            String[] strarray = phone.split(",");
                            String[] matcharray = phonematch.split(",");
                            // Only the shorter list's length is used. Example: three phones and
                            // two match numbers pair the first two only.
                            int minlength = strarray.length;
                            if (strarray.length != matcharray.length) {
                                if (strarray.length <= matcharray.length)
                                    minlength = strarray.length;
                                else
                                    minlength = matcharray.length;
                            }

                            for (int i = 0; i < minlength; i++) {
                                // the server sends the numbers reversed
                                strarray[i] = (new StringBuffer(strarray[i])).reverse().toString();
                                // The match number is turned around the same way before the prefix
                                // is removed.
                                matcharray[i] = (new StringBuffer(matcharray[i])).reverse().toString();
                                // A match number that starts with the stored call prefix loses it.
                                // Example: prefix "80" and reversed match "8001" give "01".
                                if (callprefix != null && matcharray[i] != null && matcharray[i].indexOf(callprefix) == 0) {
                                    matcharray[i] = matcharray[i].substring(callprefix.length());
                                }
                                String username = GetPhoneBook.GetuernameBynumber(strarray[i]);
                                if (username == null) {
                                    username = strarray[i];
                                } else {
                                    // Only numbers with a phone-book name are stored; the others
                                    // serve the log line alone.
                                    vsc_database.InsertUserContactMapingname(username, strarray[i], matcharray[i]);
                                }

                                Log.d(THIS_FILE, "--phone:" + strarray[i] + " matchphone:" + matcharray[i] + " username:" + username);
                            }
                            vsc_database.close();

                            get_vsc_phone_book();
                            if (listItemAdapter != null)
                                listItemAdapter.notifyDataSetChanged();
                            Log.d(THIS_FILE, "phone:" + msg.getData().getString("phone"));
                            // Sent only after a successful 44 reply, once the database is written.
                            SendNotifShow_Get_roster("get_roster_contact");
                        }
                    }
                    break;
                // Other message codes go to the base Handler.
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * One entry of the sortable phone list: a contact, or a letter header whose phonenumber is
     * "del". matchphonenumber holds the contact's lookup key in getPhoneContacts.
     */
    public class Content_body {
        public String username;
        public String phonenumber;
        public String matchphonenumber;
        public long titlepicid;
        public long indexpicid;
        public String roster_msg;

        public Content_body(String username, String phonenumber, String matchphonenumber, long titlepicid,
                            long indexpicid, String roster_msg) {
            this.username = username;
            this.phonenumber = phonenumber;
            this.matchphonenumber = matchphonenumber;
            this.titlepicid = titlepicid;
            this.indexpicid = indexpicid;
            this.roster_msg = roster_msg;
        }

        /**
         * The sort and letter checks use the name as the key.
         */
        public String getKey() {
            return username;
        }
    }

    /**
     * Orders entries by name, ignoring case. A header "B" ends up just before "Bob" because a
     * shorter prefix compares lower.
     */
    public class ContentComparator implements Comparator<Object> {
        public int compare(Object o1, Object o2) {
            Content_body blog1 = (Content_body) o1;
            Content_body blog2 = (Content_body) o2;
            // Any null name makes the comparison return -1, whichever side it is on.
            if ((blog1.getKey() == null) || (blog2.getKey() == null)) {
                return -1;
            }

            if (blog1.getKey().compareToIgnoreCase(blog2.getKey()) > 0) {
                return 1;
            } else if (blog1.getKey().compareToIgnoreCase(blog2.getKey()) == 0) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Upload pass run on a worker thread: it shows the progress dialog through a broadcast,
     * re-reads the phone book and builds the name and number lists. It always hides the dialog at
     * the end, even without an account.
     */
    public class SendALLContactListToServer implements Runnable {
        public ArrayList<HashMap<String, Object>> delItemlist = new ArrayList<HashMap<String, Object>>();

        @Override
        public void run() {
            ArrayList<HashMap<String, Object>> phonelist = new ArrayList<HashMap<String, Object>>();
            phonelist.clear();
            SendNotifShow_processDial_contact("show");
            // Refills list_org_phone, which is then copied into phonelist for this pass.
            getPhoneContacts(1);
            phonelist.addAll(list_org_phone);
            HashMap<String, Object> numbermap = new HashMap<String, Object>();
            Log.d(THIS_FILE, "SendALLContactListToServer username :" + prefProviderWrapper.getPreferenceStringValue("username", "none"));
            String username = prefProviderWrapper.getPreferenceStringValue("username", "none");
            String countrycode = prefProviderWrapper.getPreferenceStringValue("countrycode", "none");
            prefProviderWrapper.getPreferenceStringValue("appid", "");
            prefProviderWrapper.getPreferenceStringValue("callprefix", "");
            countrycode.trim();
            // Without a stored account only the log line runs; the dialog is still hidden below.
            if (username != "none") {
                String[] urlempty = new String[5];
                numbermap.clear();
                urlempty[0] = getResources().getString(R.string.httpurl_str);
                urlempty[1] = username;
                StringBuffer names = new StringBuffer();
                StringBuffer numbers = new StringBuffer();
                for (HashMap<String, Object> item : phonelist) {
                    String name = (String) item.get("name");
                    String number = (String) item.get("number");
                    if (name != null && number != null) {
                        // The plus is removed so the map keys have the same form as the numbers
                        // GetPhoneBook compares against.
                        String plainnumber = number.replaceAll("\\+", "");
                        numbermap.put(plainnumber, name);
                        // Each number is sent reversed, e.g. "+15550100" gives "15550100" and then
                        // "00105551", which matches the turning around of reply 44.
                        String reversenumber = new StringBuffer(plainnumber).reverse().toString();
                        names.append(name + ",");
                        numbers.append(reversenumber + ",");
                    }
                }
                // Replaces GetPhoneBook's map with this pass's number-to-name pairs.
                GetPhoneBook.Resetuserlist(numbermap);
                StringBuffer content = new StringBuffer();
                content.append(names.toString().trim());
                content.append(" \n");
                content.delete(0, content.length());
                numbers.delete(0, numbers.length());
                // The folder is created on external storage when it does not exist yet.
                String path = Environment.getExternalStorageDirectory().toString() + "/contact/";
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                Log.d(THIS_FILE, "handleMessage all number:" + urlempty[2]);
                // Announces the end of the pass before the dialog is hidden.
                SendNotifToHome_phonebook_onloud_change("contact");
            } else {
                Log.d(THIS_FILE, "handleMessage not account contactlist t ");
            }
            phonelist.clear();
            SendNotifShow_processDial_contact("hide");
        }
    }

    /**
     * Query handler whose queries run off the main thread and whose results come back on the main
     * thread. Only onQueryComplete adds behaviour; the other overrides just call super.
     */
    public class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        public Handler createHandler(Looper looper) {
            return super.createHandler(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

        @Override
        public void onDeleteComplete(int token, Object cookie, int result) {
            super.onDeleteComplete(token, cookie, result);
        }

        @Override
        public void onInsertComplete(int token, Object cookie, Uri uri) {
            super.onInsertComplete(token, cookie, uri);
        }

        @Override
        public void onUpdateComplete(int token, Object cookie, int result) {
            super.onUpdateComplete(token, cookie, result);
        }

        /**
         * Turns every cursor row into a map with name, sort key, photo id, contact id and
         * normalised number. It keeps the first row for each number, replaces
         * GetPhoneBook.userlist with the number-to-name map, and shows the rows in a new adapter.
         * An empty or null cursor leaves the screen as it is.
         */
        @Override
        public void onQueryComplete(int token, Object cookie, Cursor cursor) {
            Log.i(THIS_FILE, "onQueryComplete dsd******** token token:" + token);
            if (cursor != null && cursor.getCount() > 0) {
                Log.i(THIS_FILE, "onQueryComplete ******************* cookie begin:" + cookie);
                ArrayList<HashMap<String, Object>> listItem_all_contact_tmp = new ArrayList<HashMap<String, Object>>();

                cursor.moveToFirst();
                listItem_all_contact_tmp.clear();
                HashMap listItem_contact_userlist = new HashMap();
                listItem_contact_userlist.clear();

                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    // columns: _id, display_name, data1, sort_key, photo_id, contact_id
                    String contactName = cursor.getString(1);
                    // Spaces, the plus and all leading zeros are removed, but dashes stay.
                    // Example: "+0044 20 79" gives "44 2079" without spaces, i.e. "442079", and
                    // "555-0100" stays as it is.
                    String phoneNumber = cursor.getString(2);
                    String sort_key = cursor.getString(3);
                    long pictureId = cursor.getLong(4);
                    long contactid = cursor.getLong(5);
                    HashMap<String, Object> map = new HashMap<String, Object>();

                    map.put("name", contactName);
                    map.put("sort_key", sort_key);
                    map.put("photoid", pictureId);
                    map.put("contactid", contactid);
                    // Rows without a number or name are skipped before they reach the map or the
                    // list.
                    if ((phoneNumber != null) && (contactName != null)) {
                        if (phoneNumber.indexOf(" ") >= 0)
                            phoneNumber = phoneNumber.replaceAll(" ", "");
                        if (phoneNumber.indexOf("+") >= 0)
                            phoneNumber = phoneNumber.replaceAll("\\+", "");
                        phoneNumber = phoneNumber.replaceAll("^(0+)", "");
                        map.put("number", phoneNumber);
                    } else continue;
                    // Rows come sorted by sort_key, so for a repeated number the name that sorts
                    // first is the one kept.
                    String str = (String) listItem_contact_userlist.get(phoneNumber);

                    if (str == null) {
                        listItem_contact_userlist.put(phoneNumber, contactName);
                        listItem_all_contact_tmp.add(map);
                    }
                }
                // Replaces GetPhoneBook's map in full rather than merging into it.
                GetPhoneBook.userlist.clear();
                GetPhoneBook.userlist.putAll(listItem_contact_userlist);
                listItem_contact_userlist.clear();

                Log.i(THIS_FILE, "listItem_all_contact_tmp :" + listItem_all_contact_tmp);
                // setAdapter1 gets only a non-empty list; ListAdapter copies it, so clearing the
                // temporary list afterwards leaves the adapter intact.
                if (listItem_all_contact_tmp.size() > 0)
                    setAdapter1(listItem_all_contact_tmp);
                Log.i(THIS_FILE, "onQueryComplete ******************** cookie end:" + cookie + " listItem_all_contact:" + listItem_all_contact_tmp.size());
                listItem_all_contact_tmp.clear();
            }
            if (cursor != null)
                cursor.close();

        }

    }

    /**
     * Binds rows of the second list straight from listItem_contact and ignores the from/to mapping
     * of SimpleAdapter. Rows whose number is "del" become grey letter headers, the others show the
     * contact and ask the image loader for its icon.
     */
    public class phonebookSimpleAdapter extends SimpleAdapter {
        public Context mcontext;

        public phonebookSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
                                      int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mcontext = context;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mcontext).inflate(R.layout.contact_item, null);

            }
            // The position is checked against listItem_contact because filtering can shrink that
            // list before the ListView asks for rows again.
            if (position < 0 || position >= listItem_contact.size())
                return convertView;
            ViewHolder holder = new ViewHolder();
            holder.contact_line = (LinearLayout) convertView.findViewById(R.id.contact_line);
            holder.title_icon = (ImageView) convertView.findViewById(R.id.contactIcon);
            holder.username = (TextView) convertView.findViewById(R.id.name);
            holder.phonenumber = (TextView) convertView.findViewById(R.id.phonenumber);
            holder.index_icon = (ImageView) convertView.findViewById(R.id.operate_option);
            holder.rostermsg = (TextView) convertView.findViewById(R.id.show_roster_msg);
            // Tagging the row with its position lets imageLoadListener_vsc find it when the icon
            // arrives.
            convertView.setTag(Integer.valueOf(position));

            // getItem reads the list given at construction, which is listItem_contact.
            Map<String, Object> userlist = (Map<String, Object>) listItemAdapter.getItem(position);
            String userphoneinfo = (String) userlist.get("number");
            String userphonename = (String) userlist.get("name");
            Log.d(THIS_FILE, "ListItemContact_All_Adapter:" + userphoneinfo + "  name:" + userphonename);
            if (userphoneinfo.equalsIgnoreCase("del")) {
                // section header row
                holder.username.setTextColor(Color.WHITE);
                // On header rows the inner layout takes the touch as a clickable view, so the row
                // does not act as a contact tap; contact rows turn this off so the ListView's item
                // click handles them.
                holder.contact_line.setClickable(true);
                convertView.setBackgroundColor(Color.GRAY);
                holder.title_icon.setBackgroundColor(0x00FFFFFF);
                holder.index_icon.setBackgroundColor(0x00FFFFFF);
                holder.username.setText((String) userlist.get("name"));
                holder.phonenumber.setVisibility(View.GONE);

                holder.title_icon.setVisibility(View.GONE);
                holder.rostermsg.setVisibility(View.GONE);
                Log.d("mySimpleAdapter", "mySimpleAdapter:" + userphoneinfo + "  position:" + position);
            } else {
                holder.username.setTextColor(Color.BLACK);
                holder.contact_line.setClickable(false);
                convertView.setBackgroundColor(Color.WHITE);
                holder.title_icon.setBackgroundResource(R.drawable.contact_headr);
                holder.username.setText((String) userlist.get("name"));
                holder.phonenumber.setText((String) userlist.get("number"));
                holder.phonenumber.setVisibility(View.VISIBLE);
                holder.title_icon.setVisibility(View.VISIBLE);
                holder.index_icon.setVisibility(View.GONE);
                // A roster line is shown only when the entry carries a non-empty "roster" value.
                String rosterstr = (String) userlist.get("roster");
                if (rosterstr != null && rosterstr.length() > 0) {
                    holder.rostermsg.setText(rosterstr);
                    holder.rostermsg.setVisibility(View.VISIBLE);
                } else
                    holder.rostermsg.setVisibility(View.GONE);

                // The loader key joins number and name around "[vsc]", so two contacts sharing a
                // number get different keys.
                String imagekey = userphoneinfo + "[vsc]" + userphonename;
                syncImageLoader.loadImage(position, imagekey,
                        imageLoadListener_vsc);
            }
            return convertView;
        }

    }

    /**
     * Bitmap cache with weak keys: an entry can disappear once nothing else holds its key string.
     * isCached needs both the key and a non-null bitmap.
     */
    public class ImageCache extends WeakHashMap<String, Bitmap> {
        public static final long serialVersionUID = 1L;

        public boolean isCached(String url) {
            return containsKey(url) && get(url) != null;
        }
    }

    /**
     * Per-row view references for ListAdapter. The private constructor can still be called from
     * the enclosing class, which is where rows are bound.
     */
    public static class ViewHolder_all {
        public TextView alpha;
        public ImageView imageView;
        public TextView name;
        public TextView number;
        public ImageView topxcallicon;

        private ViewHolder_all() {
        }
    }

    /**
     * Call-options dialog for one contact. A mapped number from HaveExistInDB selects the full
     * layout, replaces the number, and enables each button by the GetPhoneBook connection flags.
     * Without one, havevscuser becomes 0, free call is hidden and the chat button turns into an
     * email invitation.
     */
    public class Call_Process_Dialog extends Dialog implements View.OnClickListener {
        public String name = "";
        public String number = "";
        /**
         * 1 while the contact has a mapped number; onClick uses it to choose what chat, free call
         * and cancel do.
         */
        public int havevscuser = 1;
        public TextView call_process_username = null;
        public EditText call_process_usernumber = null;
        public String mapnumber = "";

        public Call_Process_Dialog(Context context) {
            super(context);
        }

        public Call_Process_Dialog(Context context, String name, String number) {
            super(context);
            this.number = number;
            this.name = name;
            // With no number the name is used as the number.
            if (number == null || number.length() == 0) {
                this.number = name;
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.call_process_options);
            // The second setContentView replaces the first when no mapped number is found.
            mapnumber = HaveExistInDB(number);
            if (mapnumber == null || mapnumber.length() == 0) {
                setContentView(R.layout.call_process_options2);
            }
            WindowManager.LayoutParams params = getWindow().getAttributes();
            Log.d(THIS_FILE, " getHeight:--" + getWindowManager().getDefaultDisplay().getHeight());
            Log.d(THIS_FILE, " getWidth:--" + getWindowManager().getDefaultDisplay().getWidth());
            params.height = getWindowManager().getDefaultDisplay().getHeight();
            params.width = getWindowManager().getDefaultDisplay().getWidth();
            // The window takes 67 % of the display height and 90 % of its width: a 1920 by 1080
            // display gives 1286 by 972.
            params.height = (int) (params.height * 0.67);
            params.width = (int) (params.width * 0.9);
            Log.d(THIS_FILE, " height:--" + params.height + " width:" + params.width);
            getWindow().setAttributes(params);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            call_process_username = (TextView) findViewById(R.id.call_process_username);
            call_process_usernumber = (EditText) findViewById(R.id.call_process_usernumber);
            call_process_username.setText(name);
            ImageButton user_icon = (ImageButton) findViewById(R.id.call_process_user_icon);
            // The icon is looked up by number first, then by name, and is cut to a 200 by 200
            // thumbnail before the corners are rounded.
            Bitmap b = DB_DATA_OP.getPhoneContactsBynumber(ContactsActivity.this, number);
            if (b == null) {
                b = DB_DATA_OP.getPhoneContactsIconByname(ContactsActivity.this, name);
            }
            if (b != null) {
                user_icon.setImageBitmap(SyncImageLoader.toRoundCorner(ThumbnailUtils.extractThumbnail(b,
                        200, 200, ThumbnailUtils.OPTIONS_RECYCLE_INPUT), 100));
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.contact_bg);
                drawimagetools drawtools = new drawimagetools(ContactsActivity.this);
                String initials;
                // Initials come from the first letter of the first two words: "Anna Smith" gives
                // "AS", "Anna" gives "A", and an empty or null name gives "U". With two spaces in
                // a row the second word is empty, so only "A" is used.
                if (name != null && name.length() > 0) {
                    // first letter of the first two words
                    initials = name.substring(0, 1);
                    String[] words = name.split(" ");
                    if (words.length >= 2 && words[1].length() > 0) {
                        initials = initials + words[1].substring(0, 1);
                    }
                } else {
                    initials = "U";
                }
                user_icon.setImageBitmap(SyncImageLoader.toRoundCorner(drawtools.drawTextToBitmap2(bitmap, initials), 150));
            }
            ImageButton free_call = (ImageButton) findViewById(R.id.call_process_free_call);
            free_call.setOnClickListener(this);
            ImageButton paid_call = (ImageButton) findViewById(R.id.call_process_paid_call);
            paid_call.setOnClickListener(this);
            ImageButton mobile_call = (ImageButton) findViewById(R.id.call_process_mobile_call);
            mobile_call.setOnClickListener(this);
            ImageButton chat = (ImageButton) findViewById(R.id.call_process_chat);
            chat.setOnClickListener(this);
            ((ImageButton) findViewById(R.id.call_process_call_back)).setOnClickListener(this);
            ImageButton cancel = (ImageButton) findViewById(R.id.call_process_cancel);
            cancel.setOnClickListener(this);
            // From here on the mapped number is the one shown and called.
            if (mapnumber != null && mapnumber.length() != 0) {
                number = mapnumber;
                if (!GetPhoneBook.chat_connect) {
                    chat.setImageResource(R.drawable.chatdisable);
                    chat.setEnabled(false);
                }
                if (!GetPhoneBook.sip_connect) {
                    paid_call.setImageResource(R.drawable.calldisable);
                    paid_call.setEnabled(false);
                    free_call.setImageResource(R.drawable.userdisable);
                    free_call.setEnabled(false);
                }
                // With SMS support on and chat offline, the mobile call button is disabled.
                if (SipHome.support_sendsms == 1 && !GetPhoneBook.chat_connect) {
                    mobile_call.setEnabled(false);
                }
            } else {
                // Invitation mode: free call and its label are hidden and the chat label changes
                // to the email text.
                havevscuser = 0;
                free_call.setVisibility(View.INVISIBLE);
                TextView free_txt = (TextView) findViewById(R.id.call_process_free_txt);
                free_txt.setText(R.string.contact_user_sms);
                free_txt.setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.call_process_chat_txt)).setText(R.string.contact_user_emai);
                if (!GetPhoneBook.sip_connect) {
                    paid_call.setImageResource(R.drawable.calldisable);
                    paid_call.setEnabled(false);
                }
                if (SipHome.support_hihi == 1) {
                    ((TextView) findViewById(R.id.call_process_paid_call_txt)).setText(R.string.call_process_hihi_call);
                }
                if (SipHome.support_sendsms == 1 && !GetPhoneBook.chat_connect) {
                    cancel.setEnabled(false);
                }
            }
            // Whatever ends up in this field is what the call buttons send; the watcher below
            // keeps number in step with edits.
            call_process_usernumber.setText(number);
            call_process_usernumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    Call_Process_Dialog.this.number = s.toString();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            ((ImageButton) findViewById(R.id.call_process_close_icon)).setOnClickListener(this);
            boolean paidcall_disable = SipHome.paidcall_disable;
        }

        /**
         * Each button either broadcasts a call request with the current number or opens another
         * screen, and the dialog is then dismissed.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Call-back needs a stored call-back name longer than one character, which
                // defaults to the account name; otherwise an error dialog explains it and this
                // dialog stays open.
                case R.id.call_process_call_back: {
                    Intent intent = new Intent(ContactsActivity.this, callback.class);
                    Bundle extras = new Bundle();
                    extras.putString("callback", "true");
                    String localuser = prefProviderWrapper.getPreferenceStringValue("username", "");
                    String callbackname = prefProviderWrapper.getPreferenceStringValue("callbackname", localuser);
                    if (callbackname != null && callbackname.length() > 1) {
                        extras.putString("calling", callbackname);
                        extras.putString("called", number);
                        intent.putExtras(extras);
                        startActivity(intent);
                        dismiss();
                        break;
                    }
                    String nouser = getResources().getString(R.string.callback_no_user);
                    Dialog nouserdialog = new LoginErrorshowDialog(ContactsActivity.this, nouser, 22);
                    nouserdialog.getWindow().setWindowAnimations(R.style.updowntylelogin);
                    nouserdialog.show();
                    break;
                }
                case R.id.call_process_cancel:
                    if (havevscuser == 0) {
                        int support_sendsms = SipHome.support_sendsms;
                    }
                    dismiss();
                    break;
                case R.id.call_process_chat:
                    // For an invitation the chat button opens an email chooser with the invitation
                    // text, started with request code 1001.
                    if (havevscuser == 0) {
                        dismiss();
                        Intent intent = new Intent("android.intent.action.SEND");
                        String[] tos = {""};
                        String[] ccs = {""};
                        intent.putExtra("android.intent.extra.EMAIL", tos);
                        intent.putExtra("android.intent.extra.CC", ccs);
                        String subject = getResources().getString(R.string.emailsubject);
                        intent.putExtra("android.intent.extra.TEXT", getResources().getString(R.string.emailscontext));
                        intent.putExtra("android.intent.extra.SUBJECT", subject);
                        intent.setType("message/rfc822");
                        startActivityForResult(Intent.createChooser(intent, "Choose Email Client"), 1001);
                        dismiss();
                        break;
                    }
                    dismiss();
                    break;
                case R.id.call_process_close_icon:
                    dismiss();
                    break;
                // Free call sends calltype "1". SipHome.support_home selects which of the two call
                // actions is used, and an invitation contact only closes the dialog.
                case R.id.call_process_free_call: {
                    if (havevscuser == 0) {
                        dismiss();
                        break;
                    }
                    Intent intent = new Intent("com.TelviLia.service.ACTION_HOME_PROCESS_MAKE_CALL");
                    if (SipHome.support_home == 0) {
                        intent = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_MAKE_CALL");
                    }
                    intent.putExtra("number", number);
                    intent.putExtra("calltype", "1");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    dismiss();
                    break;
                }
                // Mobile call always uses the home action and also passes the name.
                case R.id.call_process_mobile_call: {
                    Intent intent = new Intent("com.TelviLia.service.ACTION_HOME_PROCESS_MAKE_CALL");
                    intent.putExtra("number", number);
                    intent.putExtra("name", name);
                    intent.putExtra("calltype", "1005");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    dismiss();
                    return;
                }
                // Paid call sends calltype "2" and chooses the action the same way as free call.
                case R.id.call_process_paid_call: {
                    Intent intent = new Intent("com.TelviLia.service.ACTION_HOME_PROCESS_MAKE_CALL");
                    if (SipHome.support_home == 0) {
                        intent = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_MAKE_CALL");
                    }
                    intent.putExtra("number", number);
                    intent.putExtra("calltype", "2");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    dismiss();
                    break;
                }
                default:
                    dismiss();
                    break;
            }
        }
    }

    /**
     * Option dialog for a contact that sends call requests and finishes this activity. onCreate
     * and onStart both call dismiss, so the dialog closes as soon as it is shown.
     */
    public class Chat_Call_Dialog extends Dialog implements View.OnClickListener {
        public Context context = null;
        public String name = "";
        public String number = "";

        public Chat_Call_Dialog(Context context) {
            super(context);
            this.context = context;
        }

        public Chat_Call_Dialog(Context context, String name, String number) {
            super(context);
            this.context = context;
            this.number = number;
            this.name = name;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.chat_call_options);
            ((Button) findViewById(R.id.chat_call_chare)).setOnClickListener(this);
            ((Button) findViewById(R.id.chat_call_free)).setOnClickListener(this);
            ((Button) findViewById(R.id.chat_call_chat)).setOnClickListener(this);
            ((Button) findViewById(R.id.chat_call_cancel)).setOnClickListener(this);
            dismiss();
        }

        @Override
        public void onStart() {
            super.onStart();
            dismiss();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.chat_call_cancel:
                    dismiss();
                    break;
                // Both call buttons broadcast the request with the number, close the dialog and
                // finish the activity; chat only finishes it.
                case R.id.chat_call_chare: {
                    Intent intent = new Intent("com.TelviLia.service.ACTION_HOME_PROCESS_MAKE_CALL");
                    intent.putExtra("number", number);
                    intent.putExtra("calltype", "2");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    dismiss();
                    finish();
                    break;
                }
                case R.id.chat_call_chat:
                    finish();
                    break;
                case R.id.chat_call_free: {
                    Intent intent = new Intent("com.TelviLia.service.ACTION_HOME_PROCESS_MAKE_CALL");
                    intent.putExtra("number", number);
                    intent.putExtra("calltype", "1");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    dismiss();
                    finish();
                    break;
                }
                default:
                    dismiss();
                    break;
            }
        }
    }

    /**
     * Per-row view references for phonebookSimpleAdapter; a new one is filled on every getView
     * call.
     */
    public static class ViewHolder {
        public LinearLayout contact_line;
        public ImageView index_icon;
        public TextView phonenumber;
        public TextView rostermsg;
        public ImageView title_icon;
        public TextView username;
    }

}
