/*
 * Shows the contacts stored in the local contact database as a checkable, searchable list and
 * returns the chosen members to the calling activity as a group-chat result. onCreate reads
 * preferences to set the member limit, loads and sorts the contacts with
 * get_vsc_phone_book_for_chat into listItem_vsc_chatuser, and binds that list to
 * GroupChatSimpleAdapter. Checkbox clicks keep sendgroupuser and selectmember in step, and getView
 * reads selectmember to restore checks on recycled rows. onResume saves an unfiltered copy once,
 * and the search box rebuilds the displayed list from that copy. Row icons load through
 * SyncImageLoader, which is paused while the list scrolls.
 */
package com.TelviLia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.TelviLia.R;
import com.TelviLia.db.DBAdapter;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.LoginErrorshowDialog;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.SyncImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public
class selcet_group_chat_friends extends Activity
{

    public static final String THIS_FILE = "selcet_group_chat_friends";
    public ListView groupchat_listview = null;
    public EditText groupchat_contactindex = null;

    public GroupChatSimpleAdapter listItem_groupchat_Adapter = null;
    public ImageButton xmpp_groupchat_send = null;


    /**
     * Selected rows keyed by their "number" value; getView uses it to restore the checkbox state,
     * because rows are recycled and the displayed list is rebuilt by the filter.
     */
    public HashMap<String, Object>  selectmember=null;

    /**
     * Selected rows in click order; its size is counted against group_max_size and the done button
     * reads it to build the result.
     */
    public ArrayList<HashMap<String, Object>>  sendgroupuser=null;
    public ArrayList<HashMap<String, Object>>  listItem_chatuser =null;
    /**
     * The list the adapter displays. It is cleared and refilled in place rather than replaced,
     * because the adapter keeps a reference to this same instance.
     */
    public ArrayList<HashMap<String, Object>>  listItem_vsc_chatuser =null;
    /**
     * Full unfiltered list, filled once in onResume; the search filter always starts from it.
     */
    public ArrayList<HashMap<String, Object>>  g_listItem_back_chatuser =null;
    /**
     * Scratch copy of the full list used while filtering.
     */
    public ArrayList<HashMap<String, Object>>  g_listItem_back_switch_chatuser =null;

    public Button groupchat_chatwatch = null;


    /**
     * Number of members the group already has, taken from the "groupnumber" extra; it is added to
     * the selection count for the size check.
     */
    public int g_group_number=0;
    /**
     * When 1, checking a box is refused once the group would exceed group_max_size; onCreate sets
     * it to 0 for some profiles, which turns the check off.
     */
    public int group_number_max=1;
    public int group_max_size=50;

    public String getchatlocaluser = "";
    public String callprefix="";

    /**
     * Scratch list used only while loading contacts; get_vsc_phone_book_for_chat empties it when
     * it finishes.
     */
    public List<Content_body>  list_tmp = new ArrayList<Content_body>();



    /**
     * One contact, or one letter header whose phonenumber is "del"; getKey returns the name, which
     * drives sorting and the letter lookup.
     */
    public class Content_body
    {
        public Content_body(String name, String number,String tst,long titlepic,long indexpic)
        {
            username = name;
            phonenumber=number;
            matchphonenumber=tst;
            titlepicid=titlepic;
            indexpicid=indexpic;
        }
        public String username;
        public String phonenumber;
        public String matchphonenumber;
        public long   titlepicid;
        public long    indexpicid;

        public String getKey()
        {
            return username;
        }
    };

    /**
     * Orders entries by name, ignoring case; if either name is null it returns -1. A header "A"
     * sorts before "alice" because it is a prefix of that name.
     */
    public class ContentComparator implements Comparator<Object>
    {

        public int compare(Object f1, Object f2) {
            Content_body what1 = (Content_body) f1;
            Content_body what2 = (Content_body) f2;
            if (what1.getKey() == null || what2.getKey() == null) {
                return -1;
            }
            else {
                if (what1.getKey().compareToIgnoreCase(what2.getKey()) > 0) {
                    return 1;
                }
                else if (what1.getKey().compareToIgnoreCase(what2.getKey()) == 0) { return 0; }
                else
                    return -1;
            }

        }
    };

    public SyncImageLoader syncImageLoader;
    /**
     * Row views are tagged with their position, so the callback finds the row that currently shows
     * position t. If that row has scrolled away, findViewWithTag returns null and the bitmap is
     * dropped. The row root is matched before its checkbox, which carries the same tag.
     */
    public SyncImageLoader.OnImageLoadListener imageLoadListener_vsc = new SyncImageLoader.OnImageLoadListener() {
        @Override
        public void onImageLoad(Integer t, Bitmap bitmap) {

            View view = groupchat_listview.findViewWithTag(t);
            if (view != null) {
                if (bitmap != null) {
                    ImageView iconView = (ImageView) view.findViewById(R.id.contactIcon);

                    iconView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                }
            }
        }

        // A failed load falls back to the default contact head image.
        @Override
        public void onError(Integer t) {
            View view = groupchat_listview.findViewWithTag(t);
            if (view != null) {
                ImageView iconView = (ImageView) view.findViewById(R.id.contactIcon);
                iconView.setBackgroundResource(R.drawable.contact_headr);
            }
        }
    };

    // Image loading is paused while the list scrolls and resumed for the visible rows once it stops
    public AbsListView.OnScrollListener onScrollListener_vsc = new AbsListView.OnScrollListener() {
        // Touch scrolling and flinging lock the loader so no images load mid-scroll; on idle,
        // loadImage_vsc sets the load range to the visible rows and unlocks it.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    syncImageLoader.lock();
                    break;

                case SCROLL_STATE_FLING:
                    Log.d(THIS_FILE, "SCROLL_STATE_FLING");
                    syncImageLoader.lock();
                    break;

                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    Log.d(THIS_FILE, "SCROLL_STATE_IDLE");
                    loadImage_vsc();
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }};

    /**
     * Built fresh on every getView call rather than kept in the view tag, because the tag holds
     * the row position.
     */
    public static class ViewHolder {
        public TextView username;
        public CheckBox checkbox_cb;
        public TextView phonenumber;
        public ImageView index_icon;
        public ImageView title_icon;

        private ViewHolder() {
        }
    }

    /**
     * getView is fully overridden: it inflates select_group_chat_item itself and binds every field
     * by hand, so the resource and from/to arrays given to the constructor do not shape the rows.
     */
    public class GroupChatSimpleAdapter extends SimpleAdapter {
        public Context mcontext;

        public GroupChatSimpleAdapter(Context context,
                                      List<? extends Map<String, ?>> data, int resource, String[] from,
                                      int[] to) {
            super(context, data, resource, from, to);
            mcontext = context;

        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;

            // Inflates only when there is no recycled view; a recycled view keeps its old state,
            // which is why every field is reset below.
            if (convertView == null) {

                convertView = LayoutInflater.from(mcontext).inflate(
                        R.layout.select_group_chat_item, null);

            }

            // The position tag lets imageLoadListener_vsc find this row when its bitmap arrives.
            convertView.setTag(position);
            holder = new ViewHolder();
            holder.checkbox_cb = (CheckBox) convertView
                    .findViewById(R.id.checkbox_cb);
            holder.title_icon = (ImageView) convertView
                    .findViewById(R.id.contactIcon);
            holder.username = (TextView) convertView.findViewById(R.id.name);
            holder.phonenumber = (TextView) convertView
                    .findViewById(R.id.phonenumber);
            holder.index_icon = (ImageView) convertView
                    .findViewById(R.id.operate_option);

            // The shared click listener reads this tag to find which list row the checkbox belongs
            // to.
            holder.checkbox_cb.setTag(Integer.valueOf(position));

            holder.checkbox_cb.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    CheckBox checkbox_cb = (CheckBox) v;
                    int radioposition = ((Integer) v.getTag()).intValue();


                    // The test uses the size before the new row is added. With no existing members
                    // and a limit of 50, the 50th check passes (49 < 50) and the 51st is refused
                    // (50 >= 50). With g_group_number 10, the limit is reached at 40 selected
                    // rows.
                    if(group_number_max==1)
                    {
                        Log.d(THIS_FILE, "sendgroupuser :"+sendgroupuser.size()+" g_group_number:"+g_group_number);
                        if(checkbox_cb.isChecked() && sendgroupuser.size()+g_group_number>=group_max_size)
                        {
                            // Group is full: undo the check and tell the user
                            checkbox_cb.setChecked(false);

                            Dialog ctrlDialog=new LoginErrorshowDialog(selcet_group_chat_friends.this,"1005",22);

                            Window window= ctrlDialog.getWindow();
                            ctrlDialog.setCanceledOnTouchOutside(false);
                            window.setWindowAnimations(R.style.updowntylelogin);
                            ctrlDialog.show();

                        }
                    }


                    // Guards against a stale position after the filter has shrunk the displayed
                    // list.
                    if (radioposition >= 0 && radioposition < listItem_vsc_chatuser.size()) {

                        HashMap<String, Object> item = listItem_vsc_chatuser.get(radioposition);

                        Log.d(THIS_FILE, "number :" + (String) item.get("number") + " radioposition:" + radioposition);
                        Log.d(THIS_FILE, "name :" + (String) item.get("name"));
                        if (checkbox_cb.isChecked() == false) {
                            // Removes only the first selected row with the same number, and also
                            // drops it from selectmember so recycled rows show it unchecked.
                            for (int i = 0; i < sendgroupuser.size(); i++) {
                                if (sendgroupuser.get(i).get("number").equals(item.get("number"))) {
                                    String tmpnumber = (String) item.get("number");
                                    if (tmpnumber != null) {
                                        selectmember.remove(tmpnumber);
                                    }
                                    sendgroupuser.remove(i);
                                    break;
                                }
                            }

                        } else {
                            // A second row with the same number overwrites the selectmember entry
                            // but is still appended to sendgroupuser.
                            String tmpnumber = (String) item.get("number");
                            if (tmpnumber != null) {
                                selectmember.put(tmpnumber, item);
                            }

                            sendgroupuser.add(item);
                        }
                    }

                    Log.d("xmppBroadcast", "sendgroupuser size:"+sendgroupuser.size());

                }
            });

            int index = position;
            // Every row has a non-null "number": the loader skips contacts without a number, and
            // headers use "del".
            Map<String, Object> mymap = listItem_vsc_chatuser.get(position);
            String strphonenumber = (String) mymap.get("number");

            // "del" rows are the alphabet section headers
            if (strphonenumber.equalsIgnoreCase("del")) {

                holder.username.setTextColor(Color.WHITE);
                convertView.setBackgroundColor(Color.GRAY);
                holder.checkbox_cb.setVisibility(View.GONE);
                // Fully transparent, which clears any colour left on a recycled view.
                holder.title_icon.setBackgroundColor(0x00FFFFFF);
                holder.index_icon.setBackgroundColor(0x00FFFFFF);

                holder.username.setText((String) mymap.get("name"));
                holder.phonenumber.setVisibility(View.GONE);
                holder.title_icon.setVisibility(View.GONE);

                Log.d("mySimpleAdapter", "mySimpleAdapter:" + strphonenumber
                        + "  position:" + position);
            } else {

                holder.username.setTextColor(Color.BLACK);
                convertView.setBackgroundColor(Color.WHITE);
                holder.title_icon.setBackgroundResource(R.drawable.contact_headr);

                holder.username.setText((String) mymap.get("name"));
                holder.phonenumber.setText((String) mymap.get("number"));
                holder.phonenumber.setVisibility(View.VISIBLE);
                holder.title_icon.setVisibility(View.VISIBLE);

                holder.checkbox_cb.setVisibility(View.VISIBLE);
                // Reset first, then checked again only if selectmember holds this number, so a
                // recycled view never shows another row's check.
                holder.checkbox_cb.setChecked(false);
                {
                    String tmpnumber = (String) mymap.get("number");
                    if (tmpnumber != null) {

                        Map<String, Object> tmpmap = (Map<String, Object>) selectmember.get(tmpnumber);
                        if (tmpmap == null) {
                            holder.checkbox_cb.setChecked(false);
                        } else {
                            holder.checkbox_cb.setChecked(true);
                        }
                    }
                }


                // Requests the icon for this position under a key built from the number, "[vsc]"
                // and the name; the result comes back through imageLoadListener_vsc.
                syncImageLoader.loadImage(index, strphonenumber + "[vsc]" + (String) mymap.get("name"),
                        imageLoadListener_vsc);

            }

            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.select_group_chat_friends);

        PreferencesProviderWrapper preferencesProviderWrapper = new PreferencesProviderWrapper(selcet_group_chat_friends.this);
        // A value shorter than 7 characters keeps the default limit of 50 with the check on. If
        // the sixth character is '0', the limit becomes 100 and the check is turned off. With the
        // default "0000000000" the second branch applies; any other sixth character leaves the
        // defaults.
        String serprofile = preferencesProviderWrapper.getPreferenceStringValue("SERPROFILE", "0000000000");

        callprefix = preferencesProviderWrapper.getPreferenceStringValue("callprefix", "");
        getchatlocaluser = preferencesProviderWrapper.getPreferenceStringValue("username", "");

        {
            if(serprofile.length()<7)
            {
                group_number_max=1;
            }else if(serprofile.charAt(5)=='0')
            {
                group_max_size=100;
                group_number_max=0;
            }
        }
        // Both selection structures start empty for each new activity instance.
        sendgroupuser=new ArrayList<HashMap<String, Object>>();
        sendgroupuser.clear();
        selectmember= new	HashMap<String, Object>();
        selectmember.clear();

        groupchat_listview = (ListView) findViewById(R.id.groupchat_listview);
        groupchat_chatwatch = (Button)findViewById(R.id.groupchat_chatwatch);
        TextView xmpp_groupchat_send = (TextView) findViewById(R.id.xmpp_groupchat_send111);

        Intent intent   = getIntent();
        String groupname		= intent.getStringExtra("groupname");
        String groupnumber		= intent.getStringExtra("groupnumber");
        g_group_number=0;
        if(groupnumber!=null)
        {
            if(groupnumber.length()>0)
            {
                // Integer.valueOf throws on non-numeric text, so a non-empty "groupnumber" extra
                // must be a decimal integer.
                g_group_number=Integer.valueOf(groupnumber);
            }
        }

        String operate			= intent.getStringExtra("operate");
        // The header texts change only when both extras are present.
        if((groupname!=null)&&(operate!=null))
        {
            groupchat_chatwatch.setText(groupname);
            xmpp_groupchat_send.setText(operate);
        }


        // The lists must exist before loading, because get_vsc_phone_book_for_chat clears
        // listItem_vsc_chatuser and onResume copies it.
        listItem_chatuser = new ArrayList<HashMap<String, Object>>();
        listItem_vsc_chatuser = new ArrayList<HashMap<String, Object>>();
        g_listItem_back_switch_chatuser = new ArrayList<HashMap<String, Object>>();

        // Contacts are loaded before the adapter is built, so the first layout already shows them.
        get_vsc_phone_book_for_chat();
        listItem_groupchat_Adapter = new GroupChatSimpleAdapter(
                this, listItem_vsc_chatuser,
                R.layout.select_chatuser_item,
                new String[] { "contactIcon", "name", "number","operate_option" }, new int[] {
                R.id.contactIcon, R.id.name, R.id.phonenumber,R.id.operate_option }

        );

        groupchat_listview.setAdapter(listItem_groupchat_Adapter);
        groupchat_listview.setOnScrollListener(onScrollListener_vsc);

        this.syncImageLoader = new SyncImageLoader(this);



        groupchat_chatwatch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selcet_group_chat_friends.this.finish();
            }
        });


        // The clear button stays hidden until the search box has text.
        final ImageView edittext_contactindex_clear = (ImageView) findViewById(R.id.edittext_contactindex_clear);
        edittext_contactindex_clear.setVisibility(View.GONE);
        edittext_contactindex_clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the field when clicked, so it works even though the field is assigned only
                // after this listener is registered.
                groupchat_contactindex.getText().clear();
            }
        });

        groupchat_contactindex = (EditText) findViewById(R.id.groupchat_contactindex);

        // Filters the list by name as the user types
        groupchat_contactindex.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable edt) {
                String temp = groupchat_contactindex.getText().toString();

                ImageView edittext_contactindex_clear = (ImageView) findViewById(R.id.edittext_contactindex_clear);
                if (temp.length() > 0) {
                    edittext_contactindex_clear.setVisibility(View.VISIBLE);
                } else {
                    edittext_contactindex_clear.setVisibility(View.GONE);
                }

                // Each pass rebuilds the displayed list from the full snapshot with a
                // case-insensitive substring match. For example, "an" keeps "Andy" and "Joan". A
                // letter header stays only when its single letter itself matches, such as "a"
                // keeping header "A".
                synchronized (listItem_vsc_chatuser){
                    g_listItem_back_switch_chatuser.clear();
                    g_listItem_back_switch_chatuser.addAll(g_listItem_back_chatuser);

                    listItem_vsc_chatuser.clear();

                    if (temp.length() > 0) {
                        for (HashMap<String, Object> listdata : g_listItem_back_switch_chatuser) {
                            String userName = (String) listdata.get("name");
                            if (null != userName) {
                                if (userName.toUpperCase().indexOf(temp.toUpperCase()) >= 0) {
                                    listItem_vsc_chatuser.add(listdata);
                                }
                            }
                        }
                    } else {
                        // An empty query restores the full list.
                        listItem_vsc_chatuser.addAll(g_listItem_back_chatuser);
                    }
                }

                listItem_groupchat_Adapter.notifyDataSetChanged();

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

        Button group_chat_select_done = (Button)findViewById(R.id.group_chat_select_done);

        group_chat_select_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String userName="";
                String receuser="";
                // Starts from all selected rows and subtracts one for each row whose mapnumber
                // matches the local user.
                int account=sendgroupuser.size();
                // The local user is not counted or sent as a member
                for (int i = 0; i < sendgroupuser.size(); i++) {
                    // Compares mapnumber, which comes from the contact's useraddr, not the
                    // displayed number; a row with a null mapnumber never matches.
                    if(getchatlocaluser.equalsIgnoreCase((String)sendgroupuser.get(i).get("mapnumber")))
                    {
                        --account;
                        continue;
                    }

                    // Names are joined with ";" and numbers with ",", each number prefixed with
                    // callprefix. Alice (mapnumber 1001) and Bob (1002) with prefix "9" give
                    // "Alice;Bob", "91001,91002" and an account of 2.
                    if((userName==null)||(userName.length()==0))
                    {
                        userName=(String) sendgroupuser.get(i).get("name");
                    }else
                    {
                        userName=userName+ ";" +sendgroupuser.get(i).get("name");
                    }

                    if((receuser==null)||(receuser.length()==0))
                    {
                        receuser=callprefix+(String) sendgroupuser.get(i).get("mapnumber");
                    }else
                    {
                        receuser=receuser+ "," +callprefix+sendgroupuser.get(i).get("mapnumber");
                    }
                }

                // The result reuses the launching intent with the extras added, and returns result
                // code 10.
                Intent intent_data=selcet_group_chat_friends.this.getIntent();
                Bundle data = new Bundle();

                data.putInt("account",account);
                data.putString("username",userName);
                data.putString("usernumber",receuser);
                intent_data.putExtras(data);
                selcet_group_chat_friends.this.setResult(10, intent_data);
                selcet_group_chat_friends.this.finish();

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard only when the search box is attached to a window.
        final TextView editText = (TextView) findViewById(R.id.groupchat_contactindex);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (editText != null) {
            if (editText.getWindowToken() != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Copies the displayed list into listItem_chatuser, which is used for logging and for the
        // snapshot below.
        listItem_chatuser.clear();
        if (listItem_vsc_chatuser != null) {
            listItem_chatuser.addAll(listItem_vsc_chatuser);
        }

        if(listItem_chatuser!=null)
        {
            if(listItem_chatuser.size()>0)
            {
                Log.d(THIS_FILE, "listItem_chatuser:"+listItem_chatuser.size());
                Log.d(THIS_FILE, "username:"+(String) listItem_chatuser.get(0).get("name"));
            }
        }

        listItem_groupchat_Adapter.notifyDataSetChanged();

        // Keep an unfiltered copy of the list for the search filter
        if (g_listItem_back_chatuser == null)
        {
            Log.d(THIS_FILE, "number_userqq*************************** :"+GetPhoneBook.GetItemNumber());
            g_listItem_back_chatuser = new ArrayList<HashMap<String, Object>>();
            g_listItem_back_chatuser.addAll(listItem_chatuser);
        }
    }



    /**
     * Returns 1 if any name in list_tmp starts with perchar, ignoring case, and 0 otherwise; null
     * names are skipped. With "bob" in the list, "B" returns 1.
     */
    public int haveexistchar(String perchar) {
        int havechar = 0;

        for (int i = 0; i < list_tmp.size(); i++) {
            String chatsetext = list_tmp.get(i).getKey();
            if ((chatsetext != null) && (perchar != null)) {
                if (chatsetext.toUpperCase().indexOf(perchar.toUpperCase()) == 0) {
                    havechar = 1;
                    break;
                }
            }

        }

        return havechar;
    }

    /**
     * Fills listItem_vsc_chatuser from the database, sorted by name, with one header row per
     * starting letter. If opening the database throws SQLException, it returns 0 and leaves the
     * list empty. It also returns 0 when it succeeds.
     */
    public int get_vsc_phone_book_for_chat() {
        listItem_vsc_chatuser.clear();
        list_tmp.clear();

        DBAdapter mDB = new DBAdapter(selcet_group_chat_friends.this);
        try {
            mDB.open();
        } catch (SQLException e) {
            return 0;
        }

        List<contactbody> contactList = mDB.getListContacts();

        for (contactbody contact : contactList) {
            // A contact with no name shows its number instead.
            if ((contact.username == null) || (contact.username.length() == 0)) {
                contact.username = contact.usernumber;
            }

            // Contacts without a number are skipped entirely.
            if ((contact.usernumber != null) && (contact.usernumber.length() != 0))
            {

                // When the name is just the number, a phone-book name is used instead if the
                // lookup returns one that differs from the number.
                if(contact.usernumber.equalsIgnoreCase(contact.username))
                {
                    String TestContactName = GetPhoneBook.GetuernameBynumber(contact.usernumber);


                    if (TestContactName != null && !TestContactName.equalsIgnoreCase(contact.usernumber)) {
                        contact.username = TestContactName;
                    }
                }

                // The contact's useraddr becomes matchphonenumber, which later becomes the row's
                // "mapnumber" used by the done button.
                Content_body matchdata = new Content_body(contact.username, contact.usernumber,contact.useraddr,2131231235L,2131231068L);

                list_tmp.add(matchdata);

                Log.d(THIS_FILE, "contact :" + contact.id);
                Log.d(THIS_FILE, "contact :" + contact.username);
                Log.d(THIS_FILE, "contact :" + contact.usernumber);
            }
        }

        // Closed before the header pass, which works only on list_tmp.
        mDB.close();

        // Add an "A".."Z" header entry for each letter that starts a contact name
        for (int i = 0; i < 26; i++) {
            int c = 65 + i;
            char alpb = (char) (c);
            String temp = String.valueOf(alpb);
            if (haveexistchar(temp) == 1) {
                Content_body matchdata1 = new Content_body(String.valueOf(alpb),"del","",0,0);

                list_tmp.add(matchdata1);
            }
        }

        // Sorting after the headers are added places each header ahead of the names it introduces,
        // since "B" is a prefix of "Bob".
        Collections.sort(list_tmp, new ContentComparator());

        for (int i = 0; i < list_tmp.size(); i++) {

            Content_body value = list_tmp.get(i);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("contactIcon", R.drawable.ic_button_contacts);
            map.put("name", value.username);
            map.put("number", value.phonenumber);
            map.put("operate_option", R.drawable.contact_to_call);
            map.put("ischeck", "false");
            // "number" is the displayed phone number; "mapnumber" holds the useraddr that is sent
            // back as the recipient address.
            map.put("mapnumber", value.matchphonenumber);
            listItem_vsc_chatuser.add(map);

        }

        list_tmp.clear();
        return 0;
    }

    /**
     * Clamps the last visible position to the list's last index. For example, if positions 0 to 12
     * are visible but only 10 rows exist, end becomes 9. It then limits loading to that range and
     * unlocks the loader.
     */
    public void loadImage_vsc() {
        int start = groupchat_listview.getFirstVisiblePosition();
        int end = groupchat_listview.getLastVisiblePosition();

        if (end >= listItem_vsc_chatuser.size()) {
            end = listItem_vsc_chatuser.size() - 1;
        }
        syncImageLoader.setLoadLimit(start, end);
        syncImageLoader.unlock();
    }

}
