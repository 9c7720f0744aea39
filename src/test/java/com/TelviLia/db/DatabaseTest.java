package com.TelviLia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.TelviLia.R;
import com.TelviLia.api.SipProfile;
import com.TelviLia.ui.CountryCode_name;
import com.TelviLia.ui.GetPhoneBook;
import com.TelviLia.ui.ICCIDFragment;
import com.TelviLia.ui.call_history_log;
import com.TelviLia.ui.contactbody;
import com.TelviLia.utils.CallLogHelper;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.Ringer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private DBAdapter openDb() {
		DBAdapter db = new DBAdapter(context);
		db.open();
		return db;
	}

	private static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	private CountryCode_name startCountryScreen() {
		CountryCode_name screen = Robolectric.setupActivity(CountryCode_name.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return screen;
	}

	/** SipHome/MainPrefs save the login this way; GetPhoneBook.GetAccountList reads it back. */
	@Test
	public void accountSavedAfterLoginComesBackInGetPhoneBook() {
		DBAdapter db = openDb();
		SipProfile acc = db.getAccount(-1);
		assertEquals(-1, acc.id);
		acc.display_name = "91001";
		acc.username = "91001";
		acc.data = "secret";
		acc.acc_id = "<sip:91001@127.0.0.1:5060>";
		acc.reg_uri = "sip:127.0.0.1:5060";
		acc.proxies = new String[] { acc.reg_uri + ";transport=tls" };
		acc.realm = "*";
		acc.scheme = "Digest";
		acc.transport = 3;
		acc.wizard = "BASIC";
		acc.id = (int) db.insertAccount(acc);
		db.setAccountActive(acc.id, false);
		assertEquals(1, count(db.GetuseAccount()));
		db.close();

		GetPhoneBook.AccountList.clear();
		GetPhoneBook.GetAccountList(context);
		assertEquals(1, GetPhoneBook.GetAccountNumber());
		SipProfile back = GetPhoneBook.GetAccount(acc.id);
		assertEquals("91001", back.username);
		assertEquals("secret", back.data);
		assertEquals("<sip:91001@127.0.0.1:5060>", back.acc_id);
		assertEquals("sip:127.0.0.1:5060;transport=tls", back.proxies[0]);
		assertEquals(1, back.proxies.length);
		assertEquals(3, back.transport);
		assertFalse(back.active);

		// setAccountActiveBybody sends the profile to the service as extra "accbody"
		GetPhoneBook.setAccountActiveBybody(acc.id, true, back, context);
		Intent it = shadowOf((Application) context).getBroadcastIntents().get(0);
		Parcel p = Parcel.obtain();
		it.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(p);
		received.setExtrasClassLoader(SipProfile.class.getClassLoader());
		SipProfile sent = received.getParcelableExtra("accbody");
		p.recycle();
		assertEquals("sip:127.0.0.1:5060;transport=tls", sent.proxies[0]);
		assertEquals(acc.id, sent.id);
		assertTrue(sent.active);

		db = openDb();
		db.deleteAccount(back);
		assertEquals(-1, db.getAccount(acc.id).id);
		db.close();
		GetPhoneBook.GetAccountList(context);
		assertEquals(0, GetPhoneBook.GetAccountNumber());
	}

	/** ICCIDFragment turns the roaming code into the country shown on the sign-up screen. */
	@Test
	public void iccidScreenShowsTheCountryOfTheIsoPrefix() {
		startCountryScreen().Exec_bash_db();
		new PreferencesProviderWrapper(context).setPreferenceStringValue("countrycode_roam", "65");
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		ICCIDFragment fragment = new ICCIDFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		assertEquals("65", fragment.g_contury);
		assertEquals("65 Singapore", fragment.showcountryname);
		assertEquals("SGD", fragment.currency);
	}

	/** Missed calls of a push are listed by call_history_log, which resolves app users' names into them. */
	@Test
	public void missedCallsAreListedAndResolvedByCallHistory() {
		DBAdapter db = openDb();
		long when = 1766000000000L;
		db.insertCallLog(CallLogHelper.logValuesForMissCall(context, "85291234567", "", when));
		db.insertCallLog(CallLogHelper.logValuesForMissCall(context, "6581234567", "", when + 1000));
		ContentValues out = new ContentValues();
		out.put(CallLog.Calls.NUMBER, "\"Bob\" <sip:1002@127.0.0.1>");
		out.put(CallLog.Calls.DATE, when + 2000);
		out.put(CallLog.Calls.DURATION, 42);
		out.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
		db.insertCallLog(out);
		db.InsertUserContactMapingname("Ann", "85291234567", "1001");
		db.close();

		call_history_log history = Robolectric.buildActivity(call_history_log.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(3, history.recently_list_view_all.getAdapter().getCount());
		ListAdapter miss = history.recently_list_view_miss.getAdapter();
		assertEquals(2, miss.getCount());
		TextView line1 = (TextView) miss.getView(1, null, history.recently_list_view_miss).findViewById(R.id.line1);
		assertEquals("85291234567", line1.getText().toString());
		assertEquals(Color.RED, line1.getCurrentTextColor());

		context.sendBroadcast(new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_STATUS_HOME").setPackage(context.getPackageName())
				.putExtra("type", "updaterecently_history_miss").putExtra("start", 0).putExtra("end", 1));
		shadowOf(Looper.getMainLooper()).idle();
		View row = miss.getView(1, null, history.recently_list_view_miss);
		assertEquals("Ann", ((TextView) row.findViewById(R.id.line1)).getText().toString());
		assertEquals("85291234567", ((TextView) row.findViewById(R.id.number)).getText().toString());

		db = openDb();
		Cursor c = db.getAllMissCallLogs();
		c.moveToPosition(1);
		assertEquals(when, c.getLong(5));
		assertEquals(0, c.getLong(4));
		assertEquals("85291234567", c.getString(12));
		c.close();
		db.deleteMissAllCallLogs();
		assertEquals(1, count(db.getAllCallLogs()));
		db.close();
	}

	/** ContactsActivity replies 33/44 store app users; call screens look them up by number. */
	@Test
	public void appUsersAreFoundByPhoneOrMappedNumberOnly() {
		DBAdapter db = openDb();
		contactbody t = new contactbody();
		t.SetUsername("85291234567");
		t.SetUserNumber("85291234567");
		db.insertContact(t);
		db.insertContact(t);
		db.InsertUserContactMapingname("Ann", "85291234567", "1001");
		contactbody other = new contactbody();
		other.SetUserNumber("6581234567");
		db.insertContact(other);

		assertEquals(2, db.getListContacts().size());
		Cursor byPhone = db.GetusernameByname("85291234567");
		assertEquals(1, byPhone.getCount());
		byPhone.moveToFirst();
		assertEquals("Ann", byPhone.getString(0));
		byPhone.close();
		assertEquals(1, count(db.GetusernameByname("1001")));
		assertEquals(0, count(db.GetusernameByname("")));
		assertEquals(0, count(db.GetusernameByname("85200000000")));
		db.close();
	}

	/** Contacts provider of the test: one contact with its own ringtone. */
	public static class ContactsWithRingtone extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			if ("85291234567".equals(uri.getLastPathSegment()))
				c.addRow(new Object[] { "Ann", "content://media/internal/audio/media/7" });
			return c;
		}
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Ringer rings a phone-book caller with the contact's own ringtone, others with the system one. */
	@Test
	public void ringerUsesTheRingtoneOfTheCallersContact() {
		Robolectric.setupContentProvider(ContactsWithRingtone.class, ContactsContract.AUTHORITY);
		Ringer ringer = new Ringer(context);
		String system = "content://settings/system/ringtone";
		for (String u : new String[] { system, "content://media/internal/audio/media/7" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(u)), new ShadowMediaPlayer.MediaInfo());
		assertEquals("content://media/internal/audio/media/7",
				ringer.getRingtone("\"Ann\" <sip:85291234567@127.0.0.1>", system).getUri().toString());
		assertEquals(system, ringer.getRingtone("sip:1002@127.0.0.1", system).getUri().toString());
	}

	/** A database that cannot be opened throws SQLException; GetPhoneBook keeps its list, the country screen stays empty. */
	@Test
	public void failedOpenThrowsAndCallersKeepWhatTheyHad() {
		assertTrue(context.getDatabasePath("com.TelviLia.db").mkdirs());
		try {
			new DBAdapter(context).open();
			fail("open of a directory must fail");
		} catch (SQLException expected) {
		}
		GetPhoneBook.AccountList.clear();
		SipProfile cached = new SipProfile();
		cached.id = 5;
		GetPhoneBook.updateAccount(cached);
		GetPhoneBook.GetAccountList(context);
		assertEquals(cached, GetPhoneBook.GetAccount(5));
		CountryCode_name screen = startCountryScreen();
		assertNull(screen.databaseONE);
		assertNull(screen.adapter);
	}
}
