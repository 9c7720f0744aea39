/*
 * Keeps the app's local data in one SQLite file, created through the inner SQLiteOpenHelper. Every
 * table layout is a fixed string except chat history, whose columns are built from
 * chathistory.full_projection. Callers construct an adapter, call open() to fill the public db
 * field, run table methods, then close(); the table methods use db directly, so calling one before
 * open() or after close() hits a null connection. Accounts are mapped to and from SipProfile, with
 * the proxy list flattened into one separator-joined column. Several methods return raw Cursors
 * and leave them open for the caller to close.
 */
package com.TelviLia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.provider.CallLog;
import android.text.TextUtils;

import com.TelviLia.api.SipProfile;
import com.TelviLia.ui.chathistory;
import com.TelviLia.ui.contactbody;
import com.TelviLia.utils.countrycodedb;
import com.TelviLia.utils.groupinfo;
import com.TelviLia.utils.phonebook;
import com.TelviLia.utils.recentlyonline;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's SQLite store: SIP accounts, the call log, the app-user contacts with their number
 * mapping, the country codes, the cached phone book, the recently-online friends, the groups and
 * the chat history. Each DBAdapter has its own connection, from open() to close().
 */
public class DBAdapter {
	private static final String DATABASE_NAME = "com.TelviLia.db";
	/**
	 * onUpgrade only re-runs the CREATE IF NOT EXISTS statements, so raising this number adds any
	 * missing table but never changes the columns of a table that already exists.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String ACCOUNTS_TABLE = "accounts";
	private static final String CALLLOGS_TABLE = "calllogs";
	private static final String CONTACTS_TABLE = "vsccontacts";
	private static final String COUNTRYCODE_TABLE = "countrycode";
	private static final String PHONEBOOK_TABLE = "phonebook";
	private static final String RECENTLYONLINE_TABLE = "recentlyonline";
	private static final String GROUPINFO_TABLE = "groupinfo";
	private static final String CHATHISTORY_TABLE = "chathistory";

	// accounts columns
	private static final String ACC_ID = "id";
	private static final String ACC_ACTIVE = "active";
	private static final String ACC_WIZARD = "wizard";
	private static final String ACC_DISPLAY_NAME = "display_name";
	private static final String ACC_ACC_ID = "acc_id";
	private static final String ACC_REG_URI = "reg_uri";
	private static final String ACC_PROXY = "proxy";
	private static final String ACC_REALM = "realm";
	private static final String ACC_USERNAME = "username";
	private static final String ACC_SCHEME = "scheme";
	private static final String ACC_DATATYPE = "datatype";
	private static final String ACC_DATA = "data";
	private static final String ACC_TRANSPORT = "transport";
	/**
	 * A regex metacharacter, which is why accountFromCursor escapes it before splitting; a proxy
	 * address containing it would come back as two entries.
	 */
	private static final String PROXIES_SEPARATOR = "|";

	/**
	 * The order here is the contract with accountFromCursor, which reads positions 0 to 12;
	 * reordering or inserting a column shifts every field it fills.
	 */
	private static final String[] ACCOUNT_PROJECTION = new String[] {
		ACC_ID, ACC_ACTIVE, ACC_WIZARD, ACC_DISPLAY_NAME, ACC_ACC_ID, ACC_REG_URI, ACC_PROXY,
		ACC_REALM, ACC_USERNAME, ACC_SCHEME, ACC_DATATYPE, ACC_DATA, ACC_TRANSPORT
	};

	// call-log columns after the android CallLog.Calls ones; the screens read them by position
	private static final String CALLLOG_ACCOUNT_ID = "account_id";
	private static final String CALLLOG_RECORD_PATH = "recordpath";
	private static final String CALLLOG_CONTACT_NAME = "contactname";
	private static final String CALLLOG_CONTACT_NUMBER = "contactnumber";
	private static final String CALLLOG_SHORTCODE = "shortcode";
	private static final String CALLLOG_HEAD = "headimage";

	/**
	 * Position 0 _id, 1 cached name, 4 duration (s), 5 date (ms), 7 number, 8 type, 10 record
	 * path, 11 resolved name, 12 resolved number, 13 short code, 14 head image.
	 */
	private static final String[] CALLLOG_PROJECTION = new String[] {
		CallLog.Calls._ID,
		CallLog.Calls.CACHED_NAME,
		CallLog.Calls.CACHED_NUMBER_LABEL,
		CallLog.Calls.CACHED_NUMBER_TYPE,
		CallLog.Calls.DURATION,
		CallLog.Calls.DATE,
		CallLog.Calls.NEW,
		CallLog.Calls.NUMBER,
		CallLog.Calls.TYPE,
		CALLLOG_ACCOUNT_ID,
		CALLLOG_RECORD_PATH,
		CALLLOG_CONTACT_NAME,
		CALLLOG_CONTACT_NUMBER,
		CALLLOG_SHORTCODE,
		CALLLOG_HEAD
	};

	/**
	 * AUTOINCREMENT keeps SQLite from reusing the id of a deleted account, so a stale
	 * SipProfile.id never points at a newer account.
	 */
	private static final String TABLE_ACCOUNTS_CREATE = "CREATE TABLE IF NOT EXISTS " + ACCOUNTS_TABLE + " ("
		+ ACC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ ACC_ACTIVE + " INTEGER,"
		+ ACC_WIZARD + " TEXT,"
		+ ACC_DISPLAY_NAME + " TEXT,"
		+ ACC_ACC_ID + " TEXT,"
		+ ACC_REG_URI + " TEXT,"
		+ ACC_PROXY + " TEXT,"
		+ ACC_REALM + " TEXT,"
		+ ACC_USERNAME + " TEXT,"
		+ ACC_SCHEME + " TEXT,"
		+ ACC_DATATYPE + " INTEGER,"
		+ ACC_DATA + " TEXT,"
		+ ACC_TRANSPORT + " INTEGER"
		+ ");";

	/**
	 * Queries always name their columns through CALLLOG_PROJECTION, so the positions screens read
	 * come from that array, not from the order here.
	 */
	private static final String TABLE_CALLLOGS_CREATE = "CREATE TABLE IF NOT EXISTS " + CALLLOGS_TABLE + " ("
		+ CallLog.Calls._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ CallLog.Calls.CACHED_NAME + " TEXT,"
		+ CallLog.Calls.CACHED_NUMBER_LABEL + " TEXT,"
		+ CallLog.Calls.CACHED_NUMBER_TYPE + " INTEGER,"
		+ CallLog.Calls.DURATION + " INTEGER,"
		+ CallLog.Calls.DATE + " INTEGER,"
		+ CallLog.Calls.NEW + " INTEGER,"
		+ CallLog.Calls.NUMBER + " TEXT,"
		+ CallLog.Calls.TYPE + " INTEGER,"
		+ CALLLOG_ACCOUNT_ID + " INTEGER,"
		+ CALLLOG_RECORD_PATH + " TEXT,"
		+ CALLLOG_CONTACT_NAME + " TEXT,"
		+ CALLLOG_CONTACT_NUMBER + " TEXT,"
		+ CALLLOG_SHORTCODE + " TEXT,"
		+ CALLLOG_HEAD + " BLOB"
		+ ");";

	/**
	 * Nothing here makes the number column unique; findContactByNumber enforces one row per number
	 * in code, and the address column holds the mapped app number written by
	 * InsertUserContactMapingname.
	 */
	private static final String TABLE_CONTACTS_CREATE = "CREATE TABLE IF NOT EXISTS " + CONTACTS_TABLE + " ("
		+ contactbody.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ contactbody.FIELD_USERNAME + " TEXT,"
		+ contactbody.FIELD_USERNUMBER + " TEXT,"
		+ contactbody.FIELD_USERADDR + " TEXT,"
		+ contactbody.FIELD_USERPICID + " TEXT,"
		+ contactbody.FIELD_BLACK + " TEXT,"
		+ contactbody.ROSTER + " TEXT"
		+ ");";

	/**
	 * Filled row by row through InserCountryCode and searched by code, prefix or the caller's name
	 * filter.
	 */
	private static final String TABLE_COUNTRYCODE_CREATE = "CREATE TABLE IF NOT EXISTS " + COUNTRYCODE_TABLE + " ("
		+ countrycodedb.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ countrycodedb.countryname + " TEXT,"
		+ countrycodedb.countrycode + " TEXT,"
		+ countrycodedb.countryprefix + " TEXT,"
		+ countrycodedb.countrynamezh + " TEXT,"
		+ countrycodedb.countrynamezhs + " TEXT,"
		+ countrycodedb.countrynamejp + " TEXT,"
		+ countrycodedb.pinyindex + " TEXT"
		+ ");";

	private static final String TABLE_PHONEBOOK_CREATE = "CREATE TABLE IF NOT EXISTS " + PHONEBOOK_TABLE + " ("
		+ phonebook.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ phonebook.FIELD_USERNAME + " TEXT,"
		+ phonebook.FIELD_USERNUMBER + " TEXT,"
		+ phonebook.FIELD_COUNTRYCODE + " TEXT"
		+ ");";

	private static final String TABLE_RECENTLYONLINE_CREATE = "CREATE TABLE IF NOT EXISTS " + RECENTLYONLINE_TABLE + " ("
		+ recentlyonline.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ recentlyonline.USERNAME + " TEXT,"
		+ recentlyonline.USERNUMBER + " TEXT,"
		+ recentlyonline.DATITIME + " TEXT,"
		+ recentlyonline.ICON_HEAD + " BLOB"
		+ ");";

	private static final String TABLE_GROUPINFO_CREATE = "CREATE TABLE IF NOT EXISTS " + GROUPINFO_TABLE + " ("
		+ groupinfo.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ groupinfo.GROUPNAME + " TEXT,"
		+ groupinfo.MEMBERNAME + " TEXT,"
		+ groupinfo.MEMBENUMBER + " TEXT,"
		+ groupinfo.USERICON + " BLOB"
		+ ");";

	/**
	 * Builds the chat-history table from chathistory.full_projection so the table always has the
	 * columns that projection reads. For example, a projection of {FIELD_ID, a, THUMBNAILJPG}
	 * yields the id primary key, then "a TEXT", the thumbnail as BLOB, and the receipt column as
	 * TEXT.
	 */
	private static String chatHistoryCreate() {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS " + CHATHISTORY_TABLE + " (");
		sb.append(chathistory.FIELD_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (String col : chathistory.full_projection) {
			// The id is written first as the primary key, so it is skipped here to avoid declaring
			// it twice.
			if (col.equals(chathistory.FIELD_ID))
				continue;
			String type = "TEXT";
			if (col.equals(chathistory.THUMBNAILJPG) || col.equals(chathistory.USERICON))
				type = "BLOB";
			else if (col.equals(chathistory.MEMBER_READ_NUM) || col.equals(chathistory.MEMBER_NUM))
				type = "INTEGER";
			sb.append(",").append(col).append(" ").append(type);
		}
		// Added after the loop; it must not also be in full_projection, or the statement names a
		// column twice and CREATE fails.
		sb.append(",").append(chathistory.GroupReceiptNumber).append(" TEXT");
		sb.append(");");
		return sb.toString();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Run only when the database file is first created, from within getWritableDatabase;
			// each statement is independent, so their order does not matter.
			db.execSQL(TABLE_ACCOUNTS_CREATE);
			db.execSQL(TABLE_CALLLOGS_CREATE);
			db.execSQL(TABLE_CONTACTS_CREATE);
			db.execSQL(TABLE_COUNTRYCODE_CREATE);
			db.execSQL(TABLE_PHONEBOOK_CREATE);
			db.execSQL(TABLE_RECENTLYONLINE_CREATE);
			db.execSQL(TABLE_GROUPINFO_CREATE);
			db.execSQL(chatHistoryCreate());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Because every CREATE uses IF NOT EXISTS, existing tables and their rows are left
			// untouched and only missing tables are added.
			onCreate(db);
		}
	}

	private final Context context;
	private DatabaseHelper databaseHelper = null;
	/**
	 * Null until open() and again after close(); most methods use it without checking.
	 */
	public SQLiteDatabase db = null;

	public DBAdapter(Context aContext) {
		context = aContext;
	}

	/**
	 * Opens (and on first use creates) the database. Throws android.database.SQLException when
	 * the file cannot be opened.
	 */
	public DBAdapter open() throws SQLException {
		// The helper is created once and reused, so open() after close() reopens the same file
		// instead of building a second helper.
		if (databaseHelper == null)
			databaseHelper = new DatabaseHelper(context);
		db = databaseHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (databaseHelper != null)
			databaseHelper.close();
		// Cleared so isOpen() reports false and a later open() fetches a fresh connection.
		db = null;
	}

	public boolean isOpen() {
		return db != null && db.isOpen();
	}

	// --------------------------------------------------------------------- accounts

	private static ContentValues accountValues(SipProfile account) {
		// The profile's id is not put, so an insert always gets a new AUTOINCREMENT id whatever id
		// the profile carries.
		ContentValues cv = new ContentValues();
		cv.put(ACC_ACTIVE, account.active ? 1 : 0);
		cv.put(ACC_WIZARD, account.wizard);
		cv.put(ACC_DISPLAY_NAME, account.display_name);
		cv.put(ACC_ACC_ID, account.acc_id);
		cv.put(ACC_REG_URI, account.reg_uri);
		// {"a","b"} is stored as "a|b", and null as NULL; an empty array is stored as "", which
		// accountFromCursor reads back as null.
		cv.put(ACC_PROXY, account.proxies == null ? null : TextUtils.join(PROXIES_SEPARATOR, account.proxies));
		cv.put(ACC_REALM, account.realm);
		cv.put(ACC_USERNAME, account.username);
		cv.put(ACC_SCHEME, account.scheme);
		cv.put(ACC_DATATYPE, account.datatype);
		cv.put(ACC_DATA, account.data);
		cv.put(ACC_TRANSPORT, account.transport);
		return cv;
	}

	/**
	 * Expects a cursor positioned on a row whose columns follow ACCOUNT_PROJECTION exactly.
	 */
	private static SipProfile accountFromCursor(Cursor c) {
		SipProfile account = new SipProfile();
		account.id = c.getLong(0);
		account.active = c.getInt(1) != 0;
		account.wizard = c.getString(2);
		account.display_name = c.getString(3);
		account.acc_id = c.getString(4);
		account.reg_uri = c.getString(5);
		String proxy = c.getString(6);
		// TextUtils.split takes a regex, hence the backslash; NULL or "" gives null rather than an
		// empty array.
		account.proxies = TextUtils.isEmpty(proxy) ? null : TextUtils.split(proxy, "\\" + PROXIES_SEPARATOR);
		account.realm = c.getString(7);
		account.username = c.getString(8);
		account.scheme = c.getString(9);
		account.datatype = c.getInt(10);
		account.data = c.getString(11);
		account.transport = c.getInt(12);
		return account;
	}

	public List<SipProfile> getListAccounts() {
		ArrayList<SipProfile> list = new ArrayList<SipProfile>();
		// Ascending id is insertion order, since AUTOINCREMENT ids only grow.
		Cursor c = db.query(ACCOUNTS_TABLE, ACCOUNT_PROJECTION, null, null, null, null, ACC_ID + " ASC");
		try {
			while (c.moveToNext()) {
				list.add(accountFromCursor(c));
			}
		} finally {
			// Closed in finally, so a failure while mapping a row does not leak the cursor.
			c.close();
		}
		return list;
	}

	/**
	 * A negative id (or an id with no row) gives a new blank profile.
	 */
	public SipProfile getAccount(long accountId) {
		// Negative ids skip the query, so -1 from a blank profile never reaches the database.
		if (accountId < 0)
			return new SipProfile();
		Cursor c = db.query(ACCOUNTS_TABLE, ACCOUNT_PROJECTION, ACC_ID + "=?",
				new String[] { String.valueOf(accountId) }, null, null, null);
		try {
			if (c.moveToFirst())
				return accountFromCursor(c);
		} finally {
			c.close();
		}
		// A missing row and a new account look the same to the caller: both come back as a blank
		// profile with id -1.
		return new SipProfile();
	}

	/** Returns the new row id, or -1 on failure. */
	public long insertAccount(SipProfile account) {
		// The profile's own id is not updated; the caller has to store the returned id itself.
		return db.insert(ACCOUNTS_TABLE, null, accountValues(account));
	}

	public boolean setAccountActive(long accountId, boolean active) {
		ContentValues cv = new ContentValues();
		cv.put(ACC_ACTIVE, active ? 1 : 0);
		// False when no row has that id, as well as when nothing was written.
		return db.update(ACCOUNTS_TABLE, cv, ACC_ID + "=?", new String[] { String.valueOf(accountId) }) > 0;
	}

	public boolean deleteAccount(SipProfile account) {
		// Matches by account.id only, so a blank profile (id -1) deletes nothing and returns
		// false.
		return db.delete(ACCOUNTS_TABLE, ACC_ID + "=?", new String[] { String.valueOf(account.id) }) > 0;
	}

	public void removeAllAccounts() {
		db.delete(ACCOUNTS_TABLE, null, null);
	}

	/** The stored accounts (id and username); callers use the count. */
	public Cursor GetuseAccount() {
		return db.query(ACCOUNTS_TABLE, new String[] { ACC_ID, ACC_USERNAME }, null, null, null, null, null);
	}

	// --------------------------------------------------------------------- call log

	public long insertCallLog(ContentValues values) {
		// Keys in values must be calllogs columns; SQLiteDatabase.insert returns -1 instead of
		// throwing when the row is rejected.
		return db.insert(CALLLOGS_TABLE, null, values);
	}

	public Cursor getAllCallLogs() {
		// Newest call first, by the DATE column in ms.
		return db.query(CALLLOGS_TABLE, CALLLOG_PROJECTION, null, null, null, null,
				CallLog.Calls.DATE + " DESC");
	}

	public Cursor getAllMissCallLogs() {
		// Same columns and order as getAllCallLogs, restricted to missed calls.
		return db.query(CALLLOGS_TABLE, CALLLOG_PROJECTION, CallLog.Calls.TYPE + "=?",
				new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE) }, null, null,
				CallLog.Calls.DATE + " DESC");
	}

	/**
	 * At most one row, since the id is the primary key.
	 */
	public Cursor getCallLog(int callLogId) {
		return db.query(CALLLOGS_TABLE, CALLLOG_PROJECTION, CallLog.Calls._ID + "=?",
				new String[] { String.valueOf(callLogId) }, null, null, null);
	}

	/**
	 * Stores the resolved name, number and short code of a call-log row, and the head image (as
	 * PNG) when there is one.
	 */
	public boolean updateCallHistory(int callLogId, String name, String number, String shortcode, Bitmap head) {
		ContentValues cv = new ContentValues();
		cv.put(CALLLOG_CONTACT_NAME, name);
		cv.put(CALLLOG_CONTACT_NUMBER, number);
		cv.put(CALLLOG_SHORTCODE, shortcode);
		// With no bitmap, or when compression fails, the head column is not in cv, so the image
		// already stored is kept rather than cleared.
		if (head != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect.
			if (head.compress(Bitmap.CompressFormat.PNG, 100, baos))
				cv.put(CALLLOG_HEAD, baos.toByteArray());
		}
		// True only when a row with this id exists.
		return db.update(CALLLOGS_TABLE, cv, CallLog.Calls._ID + "=?",
				new String[] { String.valueOf(callLogId) }) > 0;
	}

	public boolean deleteOneCallLog(int callLogId) {
		return db.delete(CALLLOGS_TABLE, CallLog.Calls._ID + "=?", new String[] { String.valueOf(callLogId) }) > 0;
	}

	public void deleteAllCallLogs() {
		db.delete(CALLLOGS_TABLE, null, null);
	}

	public void deleteMissAllCallLogs() {
		db.delete(CALLLOGS_TABLE, CallLog.Calls.TYPE + "=?", new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE) });
	}

	// --------------------------------------------------------------------- app-user contacts

	public List<contactbody> getListContacts() {
		ArrayList<contactbody> list = new ArrayList<contactbody>();
		Cursor c = db.query(CONTACTS_TABLE, contactbody.full_projection, null, null, null, null,
				contactbody.FIELD_ID + " ASC");
		try {
			while (c.moveToNext()) {
				contactbody contact = new contactbody();
				// contactbody.createFromDb reads the row in full_projection order.
				contact.createFromDb(c);
				list.add(contact);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Returns the id of the first row the query yields for that number, or -1; a null number is
	 * searched as "", which matches rows stored with an empty number.
	 */
	private long findContactByNumber(String number) {
		Cursor c = db.query(CONTACTS_TABLE, new String[] { contactbody.FIELD_ID },
				contactbody.FIELD_USERNUMBER + "=?", new String[] { number == null ? "" : number },
				null, null, null);
		try {
			if (c.moveToFirst())
				return c.getLong(0);
		} finally {
			c.close();
		}
		return -1;
	}

	/** Adds an app user; a number already stored keeps its row. Returns the row id. */
	public long insertContact(contactbody contact) {
		// An existing row is returned as is; fields of the new contact are not written over it.
		long id = findContactByNumber(contact.usernumber);
		if (id >= 0)
			return id;
		return db.insert(CONTACTS_TABLE, null, contact.getDbContentValues());
	}

	/**
	 * Stores the app account number (mapnumber) that the server matched to a phone number, under
	 * the phone-book name; the row of that number is updated or added.
	 */
	public long InsertUserContactMapingname(String name, String number, String mapnumber) {
		ContentValues cv = new ContentValues();
		cv.put(contactbody.FIELD_USERNAME, name);
		cv.put(contactbody.FIELD_USERNUMBER, number);
		cv.put(contactbody.FIELD_USERADDR, mapnumber);
		// For example, ("Ann","123","9001") inserts a row, and a later ("Ann B","123","9002")
		// rewrites name and mapped number in that same row.
		long id = findContactByNumber(number);
		if (id >= 0) {
			db.update(CONTACTS_TABLE, cv, contactbody.FIELD_ID + "=?", new String[] { String.valueOf(id) });
			return id;
		}
		// Defaults only for a new row; an update keeps the picture, black and roster values
		// already stored.
		cv.put(contactbody.FIELD_USERPICID, "0");
		cv.put(contactbody.FIELD_BLACK, "0");
		cv.put(contactbody.ROSTER, "");
		return db.insert(CONTACTS_TABLE, null, cv);
	}

	/**
	 * The app user whose phone number, or mapped app number, is the given number. Columns: 0 user
	 * name, 1 picture id, 2 phone number. No row means not an app user.
	 */
	public Cursor GetusernameByname(String number) {
		// The <>'' guard stops an empty search from matching every row whose mapped number is
		// empty; then "" matches only rows whose phone number is "".
		String n = number == null ? "" : number;
		return db.query(CONTACTS_TABLE,
				new String[] { contactbody.FIELD_USERNAME, contactbody.FIELD_USERPICID, contactbody.FIELD_USERNUMBER },
				contactbody.FIELD_USERNUMBER + "=? OR (" + contactbody.FIELD_USERADDR + "=? AND "
						+ contactbody.FIELD_USERADDR + "<>'')",
				new String[] { n, n }, null, null, null);
	}

	public void deleteAllvscContact() {
		db.delete(CONTACTS_TABLE, null, null);
	}

	// --------------------------------------------------------------------- country codes

	/** Every country, columns as countrycodedb.full_projection, ordered by the given column. */
	public Cursor GetCountryCodeodrerby(String orderBy) {
		// orderBy is passed through as raw SQL, so it must be a column name with an optional ASC
		// or DESC.
		return db.query(COUNTRYCODE_TABLE, countrycodedb.full_projection, null, null, null, null, orderBy);
	}

	/**
	 * The countries that the caller's name filter (whereSql) selects, or whose dialling code
	 * contains the search text.
	 */
	public Cursor GetCountryCodeodrerby(String orderBy, String match, String whereSql) {
		// whereSql is inserted as raw SQL inside parentheses and must be a complete condition;
		// match is wrapped in %, so "85" also matches codes such as "852" and "853".
		return db.query(COUNTRYCODE_TABLE, countrycodedb.full_projection,
				"(" + whereSql + ") OR " + countrycodedb.countrycode + " LIKE ?",
				new String[] { "%" + match + "%" }, null, null, orderBy);
	}

	public Cursor GetCountryCode_By_code(String code) {
		// A null code searches for "", so only rows with an empty code match; equal codes come
		// back in insertion order.
		return db.query(COUNTRYCODE_TABLE, countrycodedb.full_projection, countrycodedb.countrycode + "=?",
				new String[] { code == null ? "" : code }, null, null, countrycodedb.FIELD_ID + " ASC");
	}

	/** The country whose ISO prefix (e.g. "HK") is given. */
	public Cursor GetCountryCode_By_prefix(String prefix) {
		return db.query(COUNTRYCODE_TABLE, countrycodedb.full_projection, countrycodedb.countryprefix + "=?",
				new String[] { prefix == null ? "" : prefix }, null, null, countrycodedb.FIELD_ID + " ASC");
	}

	public Cursor GetCountryCode_By_code_and_name(String code, String name) {
		// Both values must match; a null one is searched as "".
		return db.query(COUNTRYCODE_TABLE, countrycodedb.full_projection,
				countrycodedb.countrycode + "=? AND " + countrycodedb.countryname + "=?",
				new String[] { code == null ? "" : code, name == null ? "" : name }, null, null, null);
	}

	/**
	 * Adds a country from a list row of CountryCode_name: number, countrynameen, countryprefix,
	 * countrynamezh/zhs/jp and pinyindex.
	 */
	public long InserCountryCode(HashMap<String, Object> map) {
		// A key missing from the map stores NULL in its column, through asString.
		ContentValues cv = new ContentValues();
		cv.put(countrycodedb.countryname, asString(map.get("countrynameen")));
		cv.put(countrycodedb.countrycode, asString(map.get("number")));
		cv.put(countrycodedb.countryprefix, asString(map.get("countryprefix")));
		cv.put(countrycodedb.countrynamezh, asString(map.get("countrynamezh")));
		cv.put(countrycodedb.countrynamezhs, asString(map.get("countrynamezhs")));
		cv.put(countrycodedb.countrynamejp, asString(map.get("countrynamejp")));
		cv.put(countrycodedb.pinyindex, asString(map.get("pinyindex")));
		return db.insert(COUNTRYCODE_TABLE, null, cv);
	}

	private static String asString(Object o) {
		// Non-string values are stored by toString, e.g. the Integer 852 becomes "852".
		return o == null ? null : o.toString();
	}

	// --------------------------------------------------------------------- other tables

	public void updatephonebookCountrycode(String countrycode) {
		ContentValues cv = new ContentValues();
		// No where clause, so every cached phone-book row gets this country code.
		cv.put(phonebook.FIELD_COUNTRYCODE, countrycode);
		db.update(PHONEBOOK_TABLE, cv, null, null);
	}

	public void Delphonebook() {
		// Deletes every row but keeps the table, so later inserts need no re-creation.
		db.delete(PHONEBOOK_TABLE, null, null);
	}

	public void DelRecentlyOnline() {
		db.delete(RECENTLYONLINE_TABLE, null, null);
	}

	public void DelGroupInfoAll() {
		db.delete(GROUPINFO_TABLE, null, null);
	}

	public void deleteAllchathistorys() {
		// Rows only; the table and its generated columns stay in place.
		db.delete(CHATHISTORY_TABLE, null, null);
	}
}
