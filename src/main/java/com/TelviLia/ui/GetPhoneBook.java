/*
 * Keeps app-wide static caches of SIP accounts and device phone-book contacts, and answers lookups
 * against them. GetAccountList loads SipProfile rows from DBAdapter into AccountList, which the
 * account getters and activation methods then read and update; the activation methods also
 * broadcast the change. getPhoneContacts reads the contacts provider when the stored consent and
 * runtime permission allow it, normalizes each number, and rebuilds several parallel static maps
 * and lists. The name, lookup-key and user-info lookups consult those maps, retrying with the
 * SipHome country code removed or added. Synchronized blocks appear only around userlist and
 * user_keyup_list, and the singleton needs init with a Context before the contact or vCard methods
 * run.
 */
package com.TelviLia.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.TelviLia.Permissions.PermissionsChecker;
import com.TelviLia.R;
import com.TelviLia.api.SipProfile;
import com.TelviLia.db.DBAdapter;
import com.TelviLia.service.AppLifecycleObserver;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.userInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Hex;

/**
 * 获得手机通讯录联系人信息
 */
public class GetPhoneBook {

    /**
     * Each entry is the normalized number, a space, then the display name, as appended in
     * getPhoneContacts; GetItemNumber reports its size.
     */
    public static List<String> listItem_username = new ArrayList<String>();//存的时候带了号码与用户名称
    /**
     * Shared by every instance for preferences, the content resolver and resources; it is still
     * null when INSTANCE is built during class initialization, so init must set it before the
     * contact methods run.
     */
    public static Context mContext = null;
    public static final String THIS_FILE = "GetPhoneBook";
    // 查询联系人时的列
    public static final String[] PHONES_PROJECTION = new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID};
    /**
     * Same columns in the same order plus the lookup key, so the index constants below fit both
     * arrays, and LOOKUP_KEY_INDEX is only valid for cursors queried with this one.
     */
    public static final String[] PHONES_PROJECTION_all = new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY};

    // 联系人显示名称
    public static final int PHONES_DISPLAY_NAME_INDEX = 0;

    // 电话号码
    public static final int PHONES_NUMBER_INDEX = 1;

    // 头像ID
    public static final int PHONES_PHOTO_ID_INDEX = 2;

    // 联系人的ID
    public static final int PHONES_CONTACT_ID_INDEX = 3;
    // 联系人的lookup key
    public static final int LOOKUP_KEY_INDEX = 4;


    /**
     * Keys have separators, the plus sign and one leading zero removed, for example "0123-456" is
     * stored under "123456"; values are userInfo objects.
     */
    public static HashMap<String, Object> mContactsIcon_id_a = new HashMap<String, Object>();//号码与联系人信息的映射
    /**
     * Rebuilt by getPhoneContacts in name order; besides one map per distinct number it holds
     * letter header rows whose number is "del".
     */
    public static ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();//所有的联系人存在这边

    /**
     * Filled from the sorted list, so when two contacts share a number the name that sorts first
     * wins; it also holds the "del" key left by the letter headers.
     */
    public static HashMap<String, Object> userlist = new HashMap<String, Object>(); //userlist：号码与联系人名称，重复的合并为1个
    public static HashMap<String, Object> user_keyup_list = new HashMap<String, Object>(); //user_keyup_list：号码与lookup key
    public static HashMap<String, Object> user_namelist = new HashMap<String, Object>(); //user_namelist: 联系人名称与号码的映射
    /**
     * This class only clears it.
     */
    public static HashMap<String, Object> userlistrepeat = new HashMap<String, Object>();

    /**
     * Entries are read through the keys "number" and "mapnumber"; Resetvsc_contact replaces the
     * whole content.
     */
    public static ArrayList<HashMap<String, Object>> listItem_vsc_contact = new ArrayList<HashMap<String, Object>>(); //能对应到airtalk用户的手机联系人

    /**
     * Holds the last result of GetuerAllnumber and is overwritten on each call.
     */
    public static String allnumber = "";
    public static int send_image_video = 0;

    /**
     * Numbers here keep a leading zero and a restored plus sign, unlike the keys of
     * mContactsIcon_id_a.
     */
    public static ArrayList<HashMap<String, Object>> list_org_phone = new ArrayList<HashMap<String, Object>>(); //原版的本地通迅录数据


    public static boolean sip_connect = false;
    public static boolean chat_connect = false;

    // airtalk账号列表
    public static HashMap<String, Object> AccountList = new HashMap<String, Object>();


    /**
     * Counts the cached accounts, which are keyed by String.valueOf of the profile id; the count
     * is zero until GetAccountList has run.
     */
    public static int GetAccountNumber() {
        return AccountList.size();
    }

    /**
     * Replaces the account cache with every profile from the database. If open throws SQLException
     * the method returns before clearing, so the previous cache stays; mDbOpen is set just after a
     * successful open and gates the close.
     */
    public static void GetAccountList(Context ctxt) {
        DBAdapter mDB = new DBAdapter(ctxt);

        boolean mDbOpen = false;
        try {
            mDB.open();
            mDbOpen = true;
        } catch (SQLException e) {
            return;
        }
        List<SipProfile> ac = mDB.getListAccounts();
        AccountList.clear();

        for (SipProfile item : ac) {
            AccountList.put(String.valueOf(item.id), item);
        }

        if (mDbOpen) {
            mDB.close();
        }
    }

    /**
     * Uses the same string key as the loader, so id 7 finds the entry stored under "7"; returns
     * null for accounts that were not loaded.
     */
    public static SipProfile GetAccount(long id) {
        String str_id = String.valueOf(id);
        SipProfile acc = (SipProfile) AccountList.get(str_id);
        return acc;
    }

    /**
     * Inserts or replaces the cached profile under its own id; nothing is written back to the
     * database here.
     */
    public static void updateAccount(SipProfile acc) {
        AccountList.put(String.valueOf(acc.id), acc);
    }

    /**
     * Builds a new list from the cache values in HashMap iteration order, which is not the
     * database order; the list is new, but the profiles in it are the cached objects.
     */
    public static List<SipProfile> GetAccountAllList() {
        List<SipProfile> accounts = new ArrayList<SipProfile>();

        Log.i(THIS_FILE, "GetAccountAllList AccountList.size:" + AccountList.size());
        for (Map.Entry<String, Object> entry : AccountList.entrySet()) {
            Log.i(THIS_FILE, "GetAccountAllList id:" + entry.getKey());
            accounts.add((SipProfile) entry.getValue());
        }

        return accounts;
    }

    /**
     * For each entry whose number isn't "del" and whose mapnumber isn't "no", both compared
     * ignoring case, appends a comma, the prefix and the mapped number. The result therefore
     * starts with a comma: prefix "p" with mapped numbers 100 and 200 gives ",p100,p200", and no
     * qualifying entry gives "".
     */
    public static String GetuerAllnumber(String prefix) {
        allnumber = "";

        int new_user_number = listItem_vsc_contact.size();
        for (int i = 0; i < new_user_number; i++) {
            HashMap<String, Object> map_tmp = listItem_vsc_contact.get(i);

            String p_number = (String) map_tmp.get("number");//real phone number
            String vscNumber = (String) map_tmp.get("mapnumber");//phone number change to vsc map
            if (p_number != null && vscNumber != null && p_number.equalsIgnoreCase("del") == false && vscNumber.equalsIgnoreCase("no") == false) {
                allnumber = allnumber + "," + prefix + vscNumber;
            }
        }
        return allnumber;
    }

    /**
     * Uses the same filter as GetuerAllnumber, but with no prefix and a comma after each number,
     * so 100 and 200 give "100,200,"; the static allnumber is left as it is.
     */
    public static StringBuffer GetuerAllnumber_buffer() {
        StringBuffer allnumber_sb = new StringBuffer();
        allnumber_sb.delete(0, allnumber_sb.length());

        int new_user_number = listItem_vsc_contact.size();
        for (int i = 0; i < new_user_number; i++) {
            HashMap<String, Object> map_tmp = listItem_vsc_contact.get(i);

            String p_number = (String) map_tmp.get("number");//real phone number
            String vscNumber = (String) map_tmp.get("mapnumber");//phone number change to vsc map
            if (p_number != null && vscNumber != null && p_number.equalsIgnoreCase("del") == false && vscNumber.equalsIgnoreCase("no") == false) {
                allnumber_sb.append(vscNumber);
                allnumber_sb.append(",");
            }
        }
        return allnumber_sb;
    }

    /**
     * Fails only when the account isn't cached. The flag is set on the cached profile, which is
     * put back under its own id, and then a broadcast carrying the account id and the new state
     * goes out with the ACCOUNT_ACTIVE_CHANGED action.
     */
    public static boolean setAccountActive(long accountId, boolean isActive, Context ctxt) {
        SipProfile acc = GetAccount(accountId);
        if (acc == null) {
            return false;
        }
        acc.active = isActive;
        AccountList.put(String.valueOf(acc.id), acc);

        Intent it = new Intent("com.TelviLia.service.ACCOUNT_ACTIVE_CHANGED");
        it.putExtra("acc_id", accountId);
        it.putExtra("activate", isActive);
        ctxt.sendBroadcast(it); //发个通知
        return true;
    }

    /**
     * Unlike setAccountActive, this takes the profile from the caller, caches it under acc.id
     * rather than accountId, attaches it to the broadcast as "accbody", and returns true every
     * time; a null acc throws.
     */
    public static boolean setAccountActiveBybody(long accountId, boolean isActive, SipProfile acc, Context ctxt) {
        acc.active = isActive;
        AccountList.put(String.valueOf(acc.id), acc);
        Intent it = new Intent("com.TelviLia.service.ACCOUNT_ACTIVE_CHANGED");
        it.putExtra("acc_id", accountId);
        it.putExtra("activate", isActive);
        it.putExtra("accbody", acc);
        ctxt.sendBroadcast(it);
        return true;
    }


    /**
     * A null or empty argument leaves the current list unchanged instead of clearing it; otherwise
     * the list's map references are copied in, not the maps' contents.
     */
    public static void Resetvsc_contact(ArrayList<HashMap<String, Object>> b) {
        if (b != null && b.size() > 0) {
            listItem_vsc_contact.clear();
            listItem_vsc_contact.addAll(b);
        }
    }

    /**
     * Tries the number as given first. Then, when a country code is set and the number starts with
     * it, it retries once with the first match removed, for example code 86 turns 8613800 into
     * 13800. Unlike GetuernameBynumber, it never adds the code.
     */
    public static String GetuersharekeyBynumber(String svsnumber) {
        String map_tmp = null;
        if (svsnumber == null)
            return null;
        synchronized (user_keyup_list) {
            map_tmp = (String) user_keyup_list.get(svsnumber);
        }
        //没有就去掉国家码重新搜索一下
        if (map_tmp == null) {
            String countrycode = SipHome.countrycode_g;
            if (countrycode == null || countrycode.length() == 0)
                map_tmp = null;
            else {
                if (svsnumber.indexOf(SipHome.countrycode_g) == 0) {
                    String notcontrycodenumber = svsnumber.replaceFirst(SipHome.countrycode_g, "");

                    synchronized (user_keyup_list) {
                        map_tmp = (String) user_keyup_list.get(notcontrycodenumber);
                    }

                }
            }
        }
        return map_tmp;
    }

    /**
     * Null or empty input keeps the old lookup keys. Otherwise the clear and refill happen under
     * the map's own lock, so readers that lock the same map see either the old or the new set.
     */
    public static void Resetusersharekeylist(HashMap<String, Object> b) {
        if (b != null && b.size() > 0) {
            synchronized (user_keyup_list) {
                user_keyup_list.clear();
                user_keyup_list.putAll(b);
            }
        }
    }

    /**
     * Falls back in both directions: with code 86, 8613800 retries as 13800 and 13800 retries as
     * 8613800. With no code set, a miss returns null.
     */
    public static String GetuernameBynumber(String svsnumber) {
        String map_tmp = null;
        if (svsnumber == null)
            return null;
        synchronized (userlist) {
            map_tmp = (String) userlist.get(svsnumber);
        }
        //没有就去掉或补上国家码重新搜索一下
        if (map_tmp == null) {
            String countrycode = SipHome.countrycode_g;
            if (countrycode == null || countrycode.length() == 0)
                map_tmp = null;
            else {
                if (svsnumber.indexOf(SipHome.countrycode_g) == 0) {
                    String notcontrycodenumber = svsnumber.replaceFirst(SipHome.countrycode_g, "");

                    synchronized (userlist) {
                        map_tmp = (String) userlist.get(notcontrycodenumber);
                    }
                } else {
                    String controycodenumber = SipHome.countrycode_g + svsnumber;
                    synchronized (userlist) {
                        map_tmp = (String) userlist.get(controycodenumber);
                    }
                }

            }
        }
        return map_tmp;//用户名
    }

    /**
     * Null or empty input leaves the names as they are; otherwise the map is cleared and refilled
     * under the userlist lock.
     */
    public static void Resetuserlist(HashMap<String, Object> b) {
        if (b != null && b.size() > 0) {
            synchronized (userlist) {
                userlist.clear();
                userlist.putAll(b);
            }
        }
    }

    /**
     * Returns null whenever the map is empty, before looking at the number. On a miss it only
     * strips a leading country code and never adds one, so a key saved without its leading zero is
     * found only when the caller passes that stripped form.
     */
    public static userInfo GetUserInfoBynumber(String p_number) {
        userInfo u_info = null;
        if (p_number == null)
            return null;
        if (mContactsIcon_id_a.size() > 0) {
            u_info = (userInfo) mContactsIcon_id_a.get(p_number);
            if (u_info == null) {//找不到，去掉国家码试试看
                String countrycode = SipHome.countrycode_g;
                if (countrycode == null || countrycode.length() == 0)
                    return null;

                //已经加了国家码就去掉
                if (p_number.indexOf(SipHome.countrycode_g) == 0) {
                    String notcontrycodenumber = p_number.replaceFirst(SipHome.countrycode_g, "");
                    u_info = (userInfo) mContactsIcon_id_a.get(notcontrycodenumber);
                }

            }
        }
        return u_info;
    }

    /**
     * Counts every loaded phone row, duplicates included, because listItem_username isn't
     * de-duplicated.
     */
    public static int GetItemNumber() {
        return listItem_username.size();
    }


    /**
     * Scans listItem linearly, comparing numbers ignoring case, and returns the name of the first
     * match; letter header rows carry the number "del".
     */
    public static String GetUsername121(String number) {
        String tmp_username = null;

        int list_number = listItem.size();
        for (int i = 0; i < list_number; i++) {
            HashMap<String, Object> map_tmp = listItem.get(i);
            String p_number = (String) map_tmp.get("number");//real phone number
            if (p_number == null)
                return null;

            if (p_number.equalsIgnoreCase(number)) {//找到名字了
                tmp_username = (String) map_tmp.get("name");
                return tmp_username;
            }
        }

        return null;
    }

    /**
     * Returns the live static list, so changes made by the caller affect the shared data.
     */
    public static List<String> getusername_list() {
        if (listItem_username != null)
            return listItem_username;
        else
            return null;
    }

    /**
     * Also returns the shared list itself, so callers that change it change every reader's view.
     */
    public static ArrayList<HashMap<String, Object>> getList_q() {
        if (listItem != null)
            return listItem;
        else
            return new ArrayList<HashMap<String, Object>>();
    }

    public static ArrayList<HashMap<String, Object>> getAirTalkbookList_q() {
        if (listItem_vsc_contact != null)
            return listItem_vsc_contact;
        else
            return null;
    }

    /**
     * Built during class initialization, when mContext is still null and the static lists above
     * already exist.
     */
    public static GetPhoneBook INSTANCE = new GetPhoneBook(mContext);


    /**
     * Every new instance empties the shared contact lists and overwrites the shared mContext, so
     * creating another one discards the loaded contacts.
     */
    public GetPhoneBook(Context ctxt) {
        listItem_username.clear();
        listItem.clear();
        mContext = ctxt;
    }

    public static GetPhoneBook getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the Context shared by every instance; call it before getPhoneContacts,
     * getPhoneContactsBynumber or getVCF.
     */
    public void init(Context ctxt) {
        mContext = ctxt;
    }

    /**
     * True only for one or more ASCII digits, so "" and "+123" give false; a null argument throws.
     */
    public boolean isDigita(String str) {
        return str.matches("[0-9]{1,}");//支持大数字
    }

    /**
     * Runs the same test as isDigita with an explicitly compiled pattern; getPhoneContacts uses it
     * to decide whether a cleaned number still needs getNumbers.
     */
    public final boolean isDigit(String str) {
        Pattern p = Pattern.compile("[0-9]{1,}");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * Returns only the first run of digits, because the loop returns on its first find: "12a34"
     * gives "12", and text with no digit gives "".
     */
    public final String getNumbers(String content) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            return matcher.group(0);
        }
        return "";
    }


    /**
     * Counterpart of getNumbers that returns the first run of non-digits, so "12ab3" gives "ab"
     * and an all-digit string gives "".
     */
    public String splitNotNumber(String content) {
        Pattern pattern = Pattern.compile("\\D+");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            return matcher.group(0);
        }
        return "";
    }

    /**
     * Finds the process whose name equals the package name and reports background for any
     * importance other than foreground, including a visible process. If no process matches, it
     * returns false, the same answer as foreground.
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                Log.i("SIPUAReceiver", "此appimportace =" + appProcess.importance + ",context.getClass().getName()=" + context.getClass().getName());
                if (appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i("SIPUAReceiver", "处于后台" + appProcess.processName);
                    return true;
                } else {
                    Log.i("SIPUAReceiver", "处于前台" + appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Reads the flag kept by AppLifecycleObserver instead of querying ActivityManager; the context
     * argument is not used.
     */
    public static boolean isRunningForeground(Context context) {
        return AppLifecycleObserver.is_Foreground;
    }

    //MD5摘要，十六进制字符串
    @SuppressLint("NewApi")
    public final String gethashstring(String string) {
        // Hashes the UTF-8 bytes and hex-encodes the 16-byte digest as 32 lowercase characters;
        // null input, or a runtime without MD5, yields null.
        if (string == null) {
            return null;
        }
        String encryptedCode = null;
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();
            messageDigest.update(string.getBytes(Charset.forName("UTF8")));
            final byte[] resultByte = messageDigest.digest();
            String encrypt = new String(Hex.encodeHex(resultByte));
            encryptedCode = encrypt;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return encryptedCode;
    }

    /**
     * Holds one phone row staged for sorting. Letter header rows use the letter as the username,
     * "del" as the number, zero ids and an empty key.
     */
    public class Content_body { //联系人
        public String username;
        public String phonenumber;
        public String lookup_key;
        /**
         * For phone rows, getPhoneContacts stores drawable resource ids here, not provider photo
         * ids.
         */
        public long titlepicid;
        public long indexpicid;

        public Content_body(String username_p, String phonenumber_p, long nl, long nl1, String key) {
            username = username_p;
            phonenumber = phonenumber_p;
            titlepicid = nl;
            indexpicid = nl1;
            lookup_key = key;
        }

        /**
         * The display name serves as both the sort key and the prefix key; getPhoneContacts never
         * stages a null name because it skips rows without one.
         */
        public String getKey() {
            return username;
        }

    }

    /**
     * Working list for a single load, which getPhoneContacts fills, sorts and clears again.
     */
    public List<Content_body> list_tmp = new ArrayList<Content_body>();
    /**
     * Set to 1 while getPhoneContacts runs, so a second call returns at once, and set back to 0 at
     * the end so later calls reload.
     */
    public int haveloadphonebook = 0;

    /**
     * Orders case-insensitively by display name, and a null name on either side sorts as smaller.
     * A single-letter header sorts ahead of the names it prefixes, for example "B" before "bob",
     * because a proper prefix compares lower.
     */
    public class ContentComparator implements Comparator<Object> {
        @Override
        public int compare(Object a, Object b) {
            Content_body one = (Content_body) a;
            Content_body two = (Content_body) b;

            if (one.getKey() == null || two.getKey() == null)
                return -1;

            if (one.getKey().compareToIgnoreCase(two.getKey()) > 0) {
                return 1;
            } else if (one.getKey().compareToIgnoreCase(two.getKey()) == 0) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Returns 1 if any staged name starts with the given text, ignoring case, and 0 otherwise;
     * getPhoneContacts calls it for each letter A to Z before adding headers.
     */
    public int haveexistchar(String string) {
        int i = 0;
        for (i = 0; i < list_tmp.size(); i++) {
            Content_body body_tmp = list_tmp.get(i);
            String a_name = body_tmp.getKey();
            if (a_name == null || string == null)
                continue;
            int x = a_name.toUpperCase().indexOf(string.toUpperCase());
            if (x == 0)
                return 1;
        }
        return 0;
    }


    /**
     * Reads nothing unless the isPrivacy preference is "1", the API level is 23 or higher and
     * contact permissions are granted. It matches rows whose number column equals the argument
     * exactly. The first row with a non-empty number ends the method once its photo, or the
     * default contact icon when it has none, is decoded.
     */
    public void getPhoneContactsBynumber(String p_number) {
        //判断这个用户的通迅录权限是不是允许哈。

        PreferencesProviderWrapper preferencesProvider = new PreferencesProviderWrapper(mContext);

        String check = preferencesProvider.getPreferenceStringValue("isPrivacy", "0");
        if (check.equalsIgnoreCase("1"))//选择可以访问
        {

        } else {
            return;
        }

        if (Build.VERSION.SDK_INT >= 23) {
            //判断权限jar
            if (PermissionsChecker.lacksPermissions(mContext, startup.PERMISSIONS_CONTACT))//判断有无权限
            {
                return;
            }
        } else {
            return;
        }

        ContentResolver cr = mContext.getContentResolver();

        String[] selArgs = {String.valueOf(p_number)};
        Cursor phoneCursor = cr.query(Phone.CONTENT_URI, PHONES_PROJECTION, "data1=?", selArgs, null);
        if (phoneCursor != null) {
            try {
            while (phoneCursor.moveToNext()) {
                //得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                //当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber))
                    continue;

                //得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

                Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
                Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);

                InputStream input = null;
                //photoid 大于0 表示联系人有头像 如果没有给此人设置头像则给他一个默认的
                if (photoid > 0) {
                    // The photo stream is opened through the contact's URI, built from the contact
                    // id rather than the photo id.
                    Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactid);
                    input = Contacts.openContactPhotoInputStream(cr, uri);
                    Bitmap contactPhoto = BitmapFactory.decodeStream(input);
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    return;
                } else {
                    Bitmap contactPhoto = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_button_contacts);
                    return;
                }
            }
            } finally {
                // Runs on every path, including the early returns inside the loop.
                phoneCursor.close();
            }
        }

        return;
    }


    /**
     * Ignores a null number or null info; otherwise it inserts or replaces the entry, so callers
     * must pass the number in the normalized key form getPhoneContacts uses.
     */
    public static void addphonephotoid(String number, userInfo u_info) {
        if (number == null)
            return;
        if (u_info == null)
            return;
        mContactsIcon_id_a.put(number, u_info);
    }

    /**
     * Rebuilds every contact cache from the device phone book after the same consent, API-level
     * and permission checks as getPhoneContactsBynumber. It reads at most 1000 rows, cleans each
     * number and stages one Content_body per row, then adds a header row for each initial letter
     * in use. Finally it sorts by name and de-duplicates by number into userlist, user_keyup_list,
     * user_namelist and listItem.
     */
    public void getPhoneContacts() {
        String p_number = null;

        PreferencesProviderWrapper preferencesProvider = new PreferencesProviderWrapper(mContext);

        String check = preferencesProvider.getPreferenceStringValue("isPrivacy", "0");

        Log.e(THIS_FILE, " getPhoneContacts begin isPrivacy:" + check);

        if (check.equalsIgnoreCase("1"))//选择可以访问
        {

        } else {
            return;
        }


        if (Build.VERSION.SDK_INT >= 23) {
            //判断权限jar
            if (PermissionsChecker.lacksPermissions(mContext, startup.PERMISSIONS_CONTACT))//判断有无权限
            {
                return;
            }
        } else {
            return;
        }

        // Re-entry guard that returns while another load has set the flag.
        if (haveloadphonebook == 1)
            return;

        list_tmp.clear();

        haveloadphonebook = 1;

        String countrycode = preferencesProvider.getPreferenceStringValue("countrycode", "none").trim();

        // All caches are emptied before reading, so readers see empty maps until the rows below
        // are added.
        listItem_username.clear();
        listItem.clear();
        mContactsIcon_id_a.clear();
        synchronized (userlist) {
            userlist.clear();
            user_keyup_list.clear();
        }
        user_namelist.clear();
        userlistrepeat.clear();
        list_org_phone.clear();//原版通迅录列表清空

        //获取手机联系人
        ContentResolver cr = mContext.getContentResolver();
        int count = 0;
        int firstcount = Integer.valueOf(mContext.getResources().getString(R.string.phonebookfristreadrow)).intValue();
        int readcount = 1000;  //最多读取的条数
        // No selection or sort order is given, so rows arrive in provider order and the 1000 cap
        // keeps whichever rows come first.
        Cursor phoneCursor = cr.query(Phone.CONTENT_URI, PHONES_PROJECTION_all, null, null, null);

        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                // count rises before the test, so rows 1 to 1000 are handled and the 1001st breaks
                // the loop; rows skipped for a missing name or number still count.
                count++;
                if (count > readcount)
                    break;
                //得到手机号码
                p_number = phoneCursor.getString(PHONES_NUMBER_INDEX);
                //得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                if (contactName == null || p_number == null)
                    continue;//名字和号码是一定要的，否则继续

                String lookup_key = phoneCursor.getString(LOOKUP_KEY_INDEX);

                //得到联系人ID
                Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

                //得到联系人头像ID
                Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);


                // Commas in names become spaces and apostrophes are dropped, for example "O'Neil,
                // Ann" becomes "ONeil  Ann".
                if (contactName.indexOf(",") >= 0) {
                    contactName = contactName.replaceAll(",", " ");
                }
                if (contactName.indexOf("'") >= 0) {
                    contactName = contactName.replaceAll("\\'", "");
                }


                // Separators are stripped in this order: commas, dashes, spaces, then brackets.
                // The plus position is recorded before the brackets go, but only whether a plus is
                // present is used.
                if (p_number.indexOf(",") >= 0) {
                    p_number = p_number.replaceAll(",", "");
                }

                if (p_number.indexOf("-") >= 0) {
                    p_number = p_number.replaceAll("-", "");
                }

                if (p_number.indexOf(" ") >= 0) {
                    p_number = p_number.replaceAll(" ", "");
                }

                int haveplus = p_number.indexOf("+");

                if (p_number.indexOf("(") >= 0) {
                    p_number = p_number.replaceAll("\\(", "");
                }

                if (p_number.indexOf(")") >= 0) {
                    p_number = p_number.replaceAll("\\)", "");
                }

                // Worked example: "+1 (555) 123-4567" loses its dash and spaces to become
                // "+1(555)1234567", then its brackets to become "+15551234567". The plus is
                // removed for the digit check and put back, so list_org_phone gets "+15551234567"
                // while the keys below use "15551234567".
                HashMap<String, Object> map_phonenumber = new HashMap<String, Object>();
                map_phonenumber.put("name", contactName);
                if (haveplus < 0) {
                    // Any other leftover character, such as a letter or '#', makes getNumbers keep
                    // only the first digit run, so "123#45" becomes "123".
                    if (!isDigit(p_number)) {
                        p_number = getNumbers(p_number);
                    }
                    map_phonenumber.put("number", p_number);
                } else {
                    p_number = p_number.replaceAll("\\+", ""); //去掉加号
                    if (!isDigit(p_number)) {
                        p_number = getNumbers(p_number);
                    }
                    map_phonenumber.put("number", "+" + p_number); //加号补回来
                }
                list_org_phone.add(map_phonenumber);
                Log.e(THIS_FILE, "phoneNumber:" + p_number + " haveplus:" + haveplus + " contactName:" + contactName + " LOOKUP_KEY:" + lookup_key);

                // Only one leading zero is removed, so "00123" becomes "0123"; this stripped form
                // is the key for mContactsIcon_id_a and listItem_username and the number in
                // Content_body.
                if (p_number.indexOf("0") == 0) //确实有0开头的号码
                {
                    p_number = p_number.replaceFirst("0", "");
                }

                userInfo u_info = new userInfo(contactName, p_number, contactid, photoid, null);
                mContactsIcon_id_a.put(p_number, u_info);

                listItem_username.add(p_number + " " + contactName);
                // Staged rows keep the lookup key so that user_keyup_list can be filled after
                // sorting.
                list_tmp.add(new Content_body(contactName, p_number, R.drawable.all_contact_icon, R.drawable.ic_button_contacts, lookup_key));

                continue;
            }
            // The cursor is closed after the loop, which the cap break also reaches.
            phoneCursor.close();
        }

        Log.e(THIS_FILE, " getPhoneContacts process......... ");
        int i = 0;
        // Adds a header row for each letter A to Z (character codes 65 to 90) that begins at least
        // one staged name, ignoring case; names starting with any other character get no header.
        for (i = 0; i < 26; i++) {
            char a = (char) (65 + i);
            if (haveexistchar(String.valueOf(a)) == 1) {
                //得到联系人名称
                String contactName = String.valueOf(a);
                //得到手机号码
                String phoneNumber = "del";//打一个空标记在这边

                list_tmp.add(new Content_body(contactName, phoneNumber, 0, 0, ""));
            }
        }

        synchronized (userlist) {
            userlist.clear();
        }
        userlistrepeat.clear();

        //处理重复的对应的号码
        ContentComparator contentcomparator = new ContentComparator();
        // Sorting places each header before its names and makes the earliest name win when numbers
        // repeat, so "Ann" and "Bob" both on 5551234 leave "Ann" in userlist.
        Collections.sort(list_tmp, contentcomparator);

        for (i = 0; i < list_tmp.size(); i++) {
            Content_body body_tmp = list_tmp.get(i);
            HashMap<String, Object> map_a = new HashMap<String, Object>();
            String a_name = (String) userlist.get(body_tmp.phonenumber);
            // A number already seen is skipped, except that a stored name equal to the number
            // itself is replaced by this row's name and key. Header rows share the number "del",
            // so they are never skipped: each one overwrites that key and adds its own row.
            if (a_name != null && body_tmp.phonenumber.equalsIgnoreCase("del") == false) {
                if (a_name.equalsIgnoreCase(body_tmp.phonenumber) == true) {
                    synchronized (userlist) {
                        userlist.put(body_tmp.phonenumber, body_tmp.username);
                        user_keyup_list.put(body_tmp.phonenumber, body_tmp.lookup_key);
                    }
                }
                continue;
            }

            synchronized (userlist) {
                userlist.put(body_tmp.phonenumber, body_tmp.username);
                user_keyup_list.put(body_tmp.phonenumber, body_tmp.lookup_key);
            }
            // Keyed by name, so two contacts with the same name keep only the number that comes
            // later in sort order.
            user_namelist.put(body_tmp.username, body_tmp.phonenumber);

            // Each list row carries the icon and call-button drawables that are shown alongside
            // the name and number.
            map_a.put("contactIcon", R.drawable.all_contact_icon);
            map_a.put("name", body_tmp.username);
            map_a.put("number", body_tmp.phonenumber);
            map_a.put("operate_option", R.drawable.contact_to_call);
            listItem.add(map_a);
        }

        list_tmp.clear();

        // Reset only on normal completion, which lets the next call reload.
        haveloadphonebook = 0;

        Log.d(THIS_FILE, "getPhoneContacts  userlist :" + userlist);
        Log.e(THIS_FILE, "getPhoneContacts .finish");
    }

    /**
     * Fetches the contact's vCard through its lookup key and appends it to robin.vcf on external
     * storage. Null or empty keys return at once, and any exception is printed. The finally block
     * closes the output stream, input stream and descriptor independently, so one failing close
     * doesn't skip the others.
     */
    public final void getVCF(String lookup_key) {
        if (lookup_key == null || lookup_key.length() == 0)
            return;
        Log.i(THIS_FILE, "getVCF:" + lookup_key);
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookup_key);
        AssetFileDescriptor fd = null;
        FileInputStream fis = null;
        FileOutputStream mFileOutputStream = null;
        try {
            fd = mContext.getContentResolver().openAssetFileDescriptor(uri, "r");
            fis = fd.createInputStream();
            // The whole stream is read; the vCard is appended, not overwritten, to the file on
            // external storage.
            BufferedInputStream bis = new BufferedInputStream(fis);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int b;
            while ((b = bis.read()) != -1) {
                bos.write(b);
            }
            // The bytes are decoded with the platform default charset and re-encoded the same way
            // when written.
            String VCard = new String(bos.toByteArray());

            String path = Environment.getExternalStorageDirectory().toString() + File.separator + "robin.vcf";
            mFileOutputStream = new FileOutputStream(path, true);
            mFileOutputStream.write(VCard.toString().getBytes());
            Log.e("Vcard", VCard);
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (mFileOutputStream != null)
                    mFileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fd != null)
                    fd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String GetuernumberByname(String username) {
        return null;
    }


}
