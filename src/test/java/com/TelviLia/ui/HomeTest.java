/*
 * Robolectric tests that drive the app's screens on the JVM against a local backend server,
 * started once for the whole class and shared by every test. The flows covered are startup
 * routing, sign-up by phone, SIM and eSIM, the home tabs and menu, call history, contacts and
 * settings. Robolectric launches no activity from another, so each test builds every screen itself
 * from the intent the previous one recorded, and hands results back with receiveResult. Network
 * replies arrive on other threads, so waitFor, nextStarted and nextStartedFor poll the main looper
 * until a condition holds. Fixtures come from the DBAdapter database, preferences and the
 * PhoneBook contacts provider.
 */
package com.TelviLia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import com.TelviLia.Android8.PAJobService;
import com.TelviLia.Permissions.PermissionsActivity;
import com.TelviLia.Permissions.PermissionsChecker;
import com.TelviLia.R;
import com.TelviLia.api.SipProfile;
import com.TelviLia.db.DBAdapter;
import com.TelviLia.service.SipService;
import com.TelviLia.ui.prefs.Codecs;
import com.TelviLia.ui.prefs.MainPrefs;
import com.TelviLia.utils.CallLogHelper;
import com.TelviLia.utils.Concast;
import com.TelviLia.utils.CustomProgress;
import com.TelviLia.utils.LoginErrorshowDialog;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.httpgetdataserver;

import my.app.pjsua.MyPjsuaAppConfig;
import my.app.pjsua.MyPjsuaAppContext;

import org.pjsip.pjsua.MyPjsuaAppCallback;
import org.pjsip.pjsua.pjsua;

import backend.BackendServer;

/**
 * Each test method gets a fresh application, database and preferences from Robolectric. Static
 * fields inside the app keep their values across tests, which is why grantAndBind and
 * homeWithAccount reload the account cache by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Static so one server serves all tests. Tests read the codes it issued through lastCode,
	 * which gives null until a code exists for that number.
	 */
	static BackendServer server;
	/**
	 * Read per instance, because JUnit creates a new instance for every test method and
	 * Robolectric a new application for it.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startBackend() throws Exception {
		server = BackendServer.start(BackendServer.PORT);
	}

	/**
	 * Runs once after every test in the class has finished.
	 */
	@AfterClass
	public static void stopBackend() {
		server.stop();
	}

	/**
	 * Runs before each test and sets up a device on which startup has nothing to ask. Tests that
	 * need a refusal undo a part of it afterwards, such as denying RECORD_AUDIO or clearing the
	 * battery exemption.
	 */
	@Before
	public void grantAndBind() {
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);
		// With the battery exemption and overlay rights granted, startup opens no system settings
		// screens. Those screens show up as component-less intents in
		// refusedBatteryBluetoothAndNotificationsAreAskedOnce, where the exemption is cleared.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
		ShadowSettings.setCanDrawOverlays(true);
		// Gives ANDROID_ID a fixed value so code that reads the device id gets a non-null string.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1f2e3d4c5b6a7980");
		// Reloading from the new, empty database means a test starting without accounts sees zero,
		// even if an earlier test added one.
		GetPhoneBook.GetAccountList(app); // the account cache is static: this test's (empty) database
		// The service is created through Robolectric's lifecycle and its binder registered for
		// this intent. Any bindService call for httpgetdataserver then connects to this instance;
		// without the registration, Robolectric delivers no binder and login's
		// mService_callingcard_dailer stays null.
		httpgetdataserver http = Robolectric.buildService(httpgetdataserver.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, httpgetdataserver.class),
				new ComponentName(app, httpgetdataserver.class), http.onBind(null));
	}

	/** Runs the main looper (100 ms a step) until the condition holds, at most 20 s; work on other threads goes on. */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each step advances the main looper's clock by 100 ms, running every post that falls due,
		// and only then checks the condition. The 50 ms real sleep gives background threads such
		// as HTTP calls time to progress. 200 steps make 20 s of looper time, but only about 10 s
		// of real sleeping, plus the work itself. A condition that is already true still costs one
		// step.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(50);
		}
		// Returns false instead of throwing on timeout. Callers either assert on the result or,
		// like the waits for mService_callingcard_dailer, go on regardless.
		return false;
	}

	/** The next activity the app starts (from any thread), waiting for it. */
	Intent nextStarted() throws InterruptedException {
		// getNextStartedActivity removes the intent it returns, so the lambda keeps it in this
		// one-slot array; checking it and fetching again would lose it. Returns null if nothing
		// starts within the wait.
		Intent[] next = new Intent[1];
		// The application-wide queue sees starts from every activity, including starts posted from
		// other threads.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The next activity the given activity starts (for result too), waiting for it. */
	static Intent nextStartedFor(Activity activity) throws InterruptedException {
		// Polls only the given activity's own queue, so starts by other activities are left for
		// later calls.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void startupFetchesConfigSeedsCountriesAndOpensSimSignUp() throws Exception {
		// setup runs create, start, postCreate, resume and visible. With no account in the fresh
		// database, startup goes on to the SIM sign-up screen.
		Robolectric.buildActivity(startup.class).setup();
		Intent next = nextStarted();
		assertNotNull(next);
		assertEquals(iccidfragmenthomeActivity.class.getName(), next.getComponent().getClassName());
		PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(app);
		// The proxy address arrives from the server on another thread, so it is polled rather than
		// read once.
		assertTrue(waitFor(() -> "127.0.0.1:5061".equals(prefs.getPreferenceStringValue("sipproxy_address1", "")))); // from softapiinit
		DBAdapter db = new DBAdapter(app);
		db.open();
		// Startup seeds the country table itself; exactly one row must carry the code "852".
		assertEquals(1, db.GetCountryCode_By_code("852").getCount());
		db.close();
		// Exactly one job must be pending, with id 1 and run by PAJobService.
		List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs(); // restarts SipService
		assertEquals(1, jobs.size());
		assertEquals(1, jobs.get(0).getId());
		assertEquals(PAJobService.class.getName(), jobs.get(0).getService().getClassName());
	}

	@Test
	public void withAnAccountStartupOpensSipHome() throws Exception {
		// A blank SipProfile row is enough for startup to count an account, so it routes to
		// SipHome instead of sign-up.
		DBAdapter db = new DBAdapter(app);
		db.open();
		db.insertAccount(new SipProfile());
		db.close();
		Robolectric.buildActivity(startup.class).setup();
		assertEquals(SipHome.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void refusedPermissionsCloseStartup() throws Exception {
		// Denied after grantAndBind granted it. Startup then asks through PermissionsActivity for
		// a result, and a PERMISSIONS_DENIED reply must make startup finish.
		shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
		startup start = Robolectric.buildActivity(startup.class).setup().get();
		Intent ask = shadowOf(start).getNextStartedActivityForResult().intent;
		assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
		shadowOf(start).receiveResult(ask, PermissionsActivity.PERMISSIONS_DENIED, null);
		assertTrue(start.isFinishing());
	}

	/** The country table as startup seeds it on a first start (from the asset test2.sql). */
	void seedCountries() throws Exception {
		// Runs every line of the asset that contains "Insert  Into" (two spaces, matched exactly)
		// through the raw database handle, and skips all other lines. Each insert statement must
		// therefore sit on a single line of the file.
		DBAdapter db = new DBAdapter(app);
		db.open();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(app.getAssets().open("test2.sql")))) {
			for (String line; (line = in.readLine()) != null;)
				if (line.contains("Insert  Into"))
					db.db.execSQL(line);
		}
		db.close();
	}

	@Test
	public void refusedBatteryBluetoothAndNotificationsAreAskedOnce() throws Exception {
		// Clearing these three permissions and the battery exemption gives startup several things
		// to ask before it can move on.
		shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.POST_NOTIFICATIONS);
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), false);
		ActivityController<startup> start = Robolectric.buildActivity(startup.class).setup();
		// Each pass answers the latest permission request, if any, with a grant-results array the
		// length of the request. The pause and resume then bring the user back to startup, so it
		// checks again. Three passes match the things asked.
		for (int i = 0; i < 3; i++) { // each request refused; the user comes back to startup
			ShadowActivity.PermissionsRequest asked = shadowOf(start.get()).getLastRequestedPermission();
			if (asked != null)
				start.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
			start.pause().resume();
		}
		// System screens have no component, so they are skipped until an intent names a class. If
		// the wait times out, next is null and the assertion compares against null instead of
		// throwing.
		Intent next = nextStarted(); // past the system screens asked for above
		while (next != null && next.getComponent() == null)
			next = nextStarted();
		assertEquals(iccidfragmenthomeActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
	}

	@Test
	public void signUpByPhoneFromSipHome() throws Exception {
		// With no account, SipHome starts login; login is then built from that exact intent so its
		// extras carry over.
		seedCountries();
		SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
		Intent toLogin = nextStartedFor(home);
		assertEquals(login.class.getName(), toLogin.getComponent().getClassName());
		login signup = Robolectric.buildActivity(login.class, toLogin).setup().get();
		waitFor(() -> signup.mService_callingcard_dailer != null);

		// Country: search, pick Hong Kong
		signup.findViewById(R.id.conutrycode_name).performClick();
		// Tapping the country field starts CountryCode_name for a result. The picker first lists
		// every country, with "Australia" first, then filters the list by the text in
		// selectuser_contactindex.
		Intent toCountry = nextStartedFor(signup);
		CountryCode_name picker = Robolectric.buildActivity(CountryCode_name.class, toCountry).setup().get();
		waitFor(() -> picker.select_chatuser_listview != null && picker.select_chatuser_listview.getCount() > 0);
		ListView list = picker.select_chatuser_listview;
		assertEquals("Australia", picker.adapter.listItem_all_contact.get(0).get("countryname"));
		picker.selectuser_contactindex.setText("Hong");
		assertTrue(waitFor(() -> list.getCount() == 1));
		// Reads TextView's private mListeners by reflection: after the search text is set, exactly
		// one TextWatcher may be registered.
		List<?> watchers = ReflectionHelpers.getField(picker.selectuser_contactindex, "mListeners");
		assertEquals(1, watchers.size()); // each keystroke used to add one more: 2^n after n keys
		// the row's flag comes from SyncImageLoader
		android.graphics.Bitmap flag = android.graphics.BitmapFactory.decodeResource(app.getResources(), R.drawable.x852);
		// The row is found by its position tag 0, and its image is compared pixel for pixel with
		// the decoded resource. Polled because the image is set asynchronously.
		assertTrue(waitFor(() -> showsFlag(list.findViewWithTag(Integer.valueOf(0)), flag)));
		// "often used": a marked copy heads the list, still filtered by the search text
		list.getAdapter().getView(0, null, list).findViewById(R.id.copy_to_common).performClick();
		assertTrue(waitFor(() -> list.getCount() == 2));
		View top = list.getAdapter().getView(0, null, list);
		assertEquals(app.getString(R.string.oftencountry), ((TextView) top.findViewById(R.id.alpha)).getText().toString());
		assertEquals("Hong Kong", ((TextView) top.findViewById(R.id.name)).getText().toString());
		// The click finishes the picker with a result intent. Passing it back with code 100 makes
		// login show "+852".
		shadowOf(list).performItemClick(0);
		assertTrue(picker.isFinishing());
		shadowOf(signup).receiveResult(toCountry, 100, shadowOf(picker).getResultIntent());
		assertEquals("+852", ((TextView) signup.findViewById(R.id.edittext_entry_countrycode)).getText().toString());

		// Code request, then a wrong code, then the code the stand-in made
		((TextView) signup.findViewById(R.id.edittext_entry_phone)).setText("61234567");
		((CheckBox) signup.findViewById(R.id.checkbox_Service_agreement)).setChecked(true);
		// The request joins the country code and the phone field, so the server records the code
		// under "852" + "61234567" = "85261234567".
		signup.findViewById(R.id.Sendtowebsite).performClick();
		assertTrue(waitFor(() -> server.lastCode("85261234567") != null));
		// "0000" is expected to be rejected: login shows its own LoginErrorshowDialog and stays
		// open.
		enterCode(signup, "0000");
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof login.LoginErrorshowDialog));
		assertFalse(signup.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.login_hihi_ok).performClick();
		// Keeps the first code so the wait below can see the server issue a new one for the second
		// request.
		String first = server.lastCode("85261234567");
		Thread.sleep(800); // the send button takes one tap in 800 ms
		signup.findViewById(R.id.Sendtowebsite).performClick();
		assertTrue(waitFor(() -> !first.equals(server.lastCode("85261234567"))));
		enterCode(signup, server.lastCode("85261234567"));
		assertTrue(waitFor(() -> signup.isFinishing()));
		// Result code 18 marks a finished sign-up; SipHome receives it below with login's result
		// intent.
		assertEquals(18, shadowOf(signup).getResultCode());

		// SipHome keeps the account and shows the guide pages
		shadowOf(home).receiveResult(toLogin, 18, shadowOf(signup).getResultIntent());
		// On result 18, SipHome must store one account, save the number as "username" and
		// broadcast ACTION_SIP_ACCOUNT_RE_REGISTER.
		assertEquals(1, GetPhoneBook.GetAccountNumber());
		assertEquals("85261234567", new PreferencesProviderWrapper(app).getPreferenceStringValue("username", ""));
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.TelviLia.service.ACTION_SIP_ACCOUNT_RE_REGISTER".equals(i.getAction())));
		// After the sign-up, SipHome opens FragmentMainActivity. The start_app button is on page
		// index 3, and idling lets the pager settle before the click.
		Intent guide = nextStartedFor(home);
		assertEquals(FragmentMainActivity.class.getName(), guide.getComponent().getClassName());
		FragmentMainActivity pages = Robolectric.buildActivity(FragmentMainActivity.class, guide).setup().get();
		pages.mViewPager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		pages.findViewById(R.id.start_app).performClick();
		assertTrue(pages.isFinishing());

		// a wrong-code reply that comes after the screen is left shows nothing
		login left = Robolectric.buildActivity(login.class, toLogin).setup().get();
		// A second login, built from the same intent, covers a reply that arrives after the screen
		// has closed.
		waitFor(() -> left.mService_callingcard_dailer != null);
		((TextView) left.findViewById(R.id.edittext_entry_phone)).setText("61234567");
		((CheckBox) left.findViewById(R.id.checkbox_Service_agreement)).setChecked(true);
		left.findViewById(R.id.Sendtowebsite).performClick();
		enterCode(left, "0000");
		// Clearing the recorded dialogs means only a dialog shown after the screen has finished
		// could match below. Waiting for RecordDialog to become null gives the reply time to be
		// handled.
		ShadowDialog.reset();
		left.finish();
		assertTrue(waitFor(() -> left.RecordDialog == null));
		assertFalse(ShadowDialog.getLatestDialog() instanceof login.LoginErrorshowDialog);
	}

	/**
	 * Returns false while the tagged row does not exist yet, so waitFor keeps polling. Only a
	 * BitmapDrawable counts as a shown flag.
	 */
	static boolean showsFlag(View row, android.graphics.Bitmap flag) {
		android.graphics.drawable.Drawable d = row == null ? null : ((android.widget.ImageView) row.findViewById(R.id.imageView)).getDrawable();
		return d instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) d).getBitmap().sameAs(flag);
	}

	/** Types the code into the code dialog login shows after a code request, and sends it. */
	static void enterCode(login signup, String code) throws InterruptedException {
		// The code dialog opens only after the server answers the request, so the wait comes
		// before typing into edittext_entry_passowrd.
		waitFor(() -> signup.cd_password != null && signup.cd_password.isShowing());
		((TextView) signup.cd_password.findViewById(R.id.edittext_entry_passowrd)).setText(code);
		signup.cd_password.findViewById(R.id.button_enterpassword_Send).performClick();
	}

	@Test
	public void signUpBySim() throws Exception {
		// Tapping login_to_AIRSIM selects the form whose iccid fields are used below.
		seedCountries();
		iccidfragmenthomeActivity home = Robolectric.buildActivity(iccidfragmenthomeActivity.class).setup().get();
		home.findViewById(R.id.login_to_AIRSIM).performClick();

		// Agreement
		home.findViewById(R.id.checkbox_Service_agreement).performClick();
		// Tapping the checkbox starts loginreceipt for a result, rather than only toggling it.
		// Passing back loginreceipt's own result code and intent is what leaves the box checked.
		Intent toAgreement = shadowOf(home).getNextStartedActivityForResult().intent;
		loginreceipt receipt = Robolectric.buildActivity(loginreceipt.class, toAgreement).setup().get();
		receipt.findViewById(R.id.loginreceipt_agree).performClick();
		shadowOf(home).receiveResult(toAgreement, shadowOf(receipt).getResultCode(), shadowOf(receipt).getResultIntent());
		assertTrue(((CheckBox) home.findViewById(R.id.checkbox_Service_agreement)).isChecked());

		// An ICCID of the wrong length is refused
		((TextView) home.findViewById(R.id.iccid_txt)).setText("8985200");
		// "8985200" has 7 characters. It is refused with the iccidlenerr message, and no activity
		// is started.
		home.findViewById(R.id.iccid_submit).performClick();
		assertEquals(app.getString(R.string.iccidlenerr),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error_msg_show)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		assertNull(shadowOf(home).getNextStartedActivityForResult());

		// ICCID from the scanner stand-in
		home.findViewById(R.id.iccid_sacn).performClick();
		// The scan screen's answer is given here as result code 4096 with an "iccid" extra of 20
		// digits. Submitting that value opens ICCIDInfoActivity with the same iccid.
		Intent toScan = shadowOf(home).getNextStartedActivityForResult().intent;
		shadowOf(home).receiveResult(toScan, 4096, new Intent().putExtra("iccid", "89852000000000000001"));
		home.findViewById(R.id.iccid_submit).performClick();
		Intent toInfo = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(ICCIDInfoActivity.class.getName(), toInfo.getComponent().getClassName());
		assertEquals("89852000000000000001", toInfo.getStringExtra("iccid"));

		// ICCIDInfoActivity: number, activation code, e-mail; confirm; the stand-in answers 10001
		ICCIDInfoActivity info = Robolectric.buildActivity(ICCIDInfoActivity.class, toInfo).setup().get();
		((TextView) info.findViewById(R.id.phonenumber_txt)).setText("61234567");
		((TextView) info.findViewById(R.id.activecode_txt)).setText("1234");
		((TextView) info.findViewById(R.id.email_txt)).setText("a@b.example");
		// The confirm dialog's OK sends the request. On the server's reply the activity finishes
		// with 4096 and a "sipaccount" extra, and "isregister" is set to "1".
		info.findViewById(R.id.request_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.login_hihi_ok).performClick();
		assertTrue(waitFor(() -> info.isFinishing()));
		assertEquals(4096, shadowOf(info).getResultCode());
		String account = shadowOf(info).getResultIntent().getStringExtra("sipaccount");
		assertEquals("1", new PreferencesProviderWrapper(app).getPreferenceStringValue("isregister", ""));

		// On 4096, home finishes and starts SipHome, carrying the same sipaccount forward.
		shadowOf(home).receiveResult(toInfo, 4096, shadowOf(info).getResultIntent());
		assertTrue(home.isFinishing());
		Intent toHome = shadowOf(home).getNextStartedActivity();
		while (toHome.getComponent() == null) // the system permission screen asked earlier
			toHome = shadowOf(home).getNextStartedActivity();
		assertEquals(SipHome.class.getName(), toHome.getComponent().getClassName());
		assertEquals(account, toHome.getStringExtra("sipaccount"));

		// SipHome has no SIP account yet: login asks the code for the SIM's number by itself
		SipHome sip = Robolectric.buildActivity(SipHome.class, toHome).setup().get();
		// With no SIP account stored, SipHome starts login again. Login requests a code for the
		// saved "contact" number, which equals the SIM account, without any tap.
		Intent toLogin = nextStartedFor(sip);
		login signup = Robolectric.buildActivity(login.class, toLogin).setup().get();
		String contact = new PreferencesProviderWrapper(app).getPreferenceStringValue("contact", "");
		assertEquals(account, contact);
		assertTrue(waitFor(() -> server.lastCode(contact) != null));
		String code = server.lastCode(contact);
		// The code is typed one character per box, so it must have at least four characters; a
		// code "5731" becomes "5", "7", "3", "1".
		int[] boxes = { R.id.vrfcode_edt, R.id.vrfcode_edt1, R.id.vrfcode_edt2, R.id.vrfcode_edt3 };
		for (int i = 0; i < 4; i++)
			((TextView) signup.findViewById(boxes[i])).setText(code.substring(i, i + 1));
		signup.findViewById(R.id.Sendtoreq_http_two).performClick();
		assertTrue(waitFor(() -> signup.isFinishing()));
		// The same result code 18 as the phone sign-up, so SipHome stores the account the same
		// way.
		assertEquals(18, shadowOf(signup).getResultCode());
		shadowOf(sip).receiveResult(toLogin, 18, shadowOf(signup).getResultIntent());
		assertEquals(1, GetPhoneBook.GetAccountNumber());
	}

	/** SipHome with one account (as after a sign-up), on its first tab. */
	SipHome homeWithAccount() throws Exception {
		// The row goes into the database and the username into preferences. The static cache is
		// then reloaded so that GetAccountNumber is 1 before SipHome is created.
		SipProfile acc = new SipProfile();
		acc.username = "85261234567";
		DBAdapter db = new DBAdapter(app);
		db.open();
		db.insertAccount(acc);
		db.close();
		new PreferencesProviderWrapper(app).setPreferenceStringValue("username", "85261234567");
		GetPhoneBook.GetAccountList(app);
		return Robolectric.buildActivity(SipHome.class).setup().get();
	}

	/** The activity a tab holds (Robolectric keeps TabHost's tabs as specs; it starts no child activity). */
	static String tabContent(SipHome home, String tag) {
		// Gives the class name the tab's content intent names.
		return tabIntent(home, tag).getComponent().getClassName();
	}

	@Test
	public void homeTabsSwitchAndSipServiceStarts() throws Exception {
		SipHome home = homeWithAccount();
		// The first tab shown is the one holding Dialer.
		assertEquals(Dialer.class.getName(), tabContent(home, home.getTabHost().getCurrentTabTag()));
		int[] buttons = { R.id.img_button0, R.id.img_button1, R.id.img_button2, R.id.img_button3, R.id.img_button4 };
		Class<?>[] tabs = { call_history_log.class, Dialer.class, ContactsActivity.class, advancesettingui.class, callforward.class };
		// Button i must select tab index i, so the two arrays are kept in the same order as the
		// tabs.
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(i, home.getTabHost().getCurrentTab());
			assertEquals(tabs[i].getName(), tabContent(home, home.getTabHost().getCurrentTabTag()));
		}
		// getNextStartedService removes each intent it returns, so other services are drained and
		// skipped until SipService turns up.
		assertTrue(waitFor(() -> {
			Intent started;
			while ((started = shadowOf(app).getNextStartedService()) != null)
				if (started.getComponent().getClassName().equals(SipService.class.getName()))
					return true;
			return false;
		}));
		assertNull(shadowOf(home).getNextStartedActivityForResult()); // no sign-up with an account

		// Options menu: account settings, help
		home.openOptionsMenu();
		// Menu actions run by id. ACCOUNTS_MENU must start MainPrefs, and HELP_MENU must start
		// support.
		Menu menu = shadowOf(home).getOptionsMenu();
		menu.performIdentifierAction(SipHome.ACCOUNTS_MENU, 0);
		assertEquals(MainPrefs.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		menu.performIdentifierAction(SipHome.HELP_MENU, 0);
		assertEquals(support.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void callHistoryListsDetailsDeleteAndCallBack() throws Exception {
		DBAdapter db = new DBAdapter(app);
		db.open();
		// One outgoing call now and one missed call a minute earlier: the "all" list holds 2 and
		// the missed list holds 1.
		db.insertCallLog(CallLogHelper.logValuesForCall(app, "85261230000", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis(), 65));
		db.insertCallLog(CallLogHelper.logValuesForMissCall(app, "85298765432", "", System.currentTimeMillis() - 60000));
		db.close();
		call_history_log log = Robolectric.buildActivity(call_history_log.class).setup().get();
		assertTrue(waitFor(() -> log.cad_recently_log_all != null));
		assertEquals(2, log.recently_list_view_all.getCount());
		log.findViewById(R.id.history_miss).performClick();
		assertEquals(1, log.recently_list_view_miss.getCount());

		// Call back through call_check_add_prefix
		View row = log.cad_recently_log_all.getView(0, null, log.recently_list_view_all);
		// Row 0 is the newer outgoing call. Its click shows the call_check_add_prefix dialog, and
		// the first number button starts incall_main_wait with that number as "Callnumber".
		row.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.call_check_number_1).performClick();
		Intent call = shadowOf(log).getNextStartedActivity();
		assertEquals(incall_main_wait.class.getName(), call.getComponent().getClassName());
		assertEquals("85261230000", call.getStringExtra("Callnumber"));

		// Details
		row.findViewById(R.id.show_details).performClick();
		Intent details = shadowOf(log).getNextStartedActivity();
		assertEquals(briefint.class.getName(), details.getComponent().getClassName());
		assertEquals("85261230000", details.getStringExtra("username"));
		// Building briefint from the intent checks only that the details screen starts with its
		// "username" extra.
		Robolectric.buildActivity(briefint.class, details).setup();

		// Delete one, then all
		Thread.sleep(800); // one tap in 800 ms
		// Delete-one leaves one row in "all". Delete-all asks for an AlertDialog confirmation, and
		// the idle lets the deletion reach both lists before the counts are checked.
		row.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.callsessiondelone).performClick();
		assertEquals(1, log.recently_list_view_all.getCount());
		row = log.cad_recently_log_all.getView(0, null, log.recently_list_view_all);
		row.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.callsessiondelall).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, log.recently_list_view_all.getCount());
		assertEquals(0, log.recently_list_view_miss.getCount());
	}

	/** The phone's contacts provider, with two contacts (a test fixture: Robolectric has no contacts provider). */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Each row's values sit in COLUMNS order: id, name, number, sort key, photo id, contact id
		 * and lookup key.
		 */
		static final String[][] ROWS = { { "1", "Alice Chan", "+852 6123 0001", "Alice Chan", "0", "1", "a1" },
				{ "2", "Bob Lee", "6123-0002", "Bob Lee", "0", "2", "b2" } };
		static final String[] COLUMNS = { "_id", "display_name", "data1", "sort_key", "photo_id", "contact_id", "lookup" };

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Builds a cursor holding just the asked columns. A selection argument filters by
			// display name after every '%' is removed, so "%Bob%" keeps only "Bob Lee", matched
			// case-sensitively. A projected name missing from COLUMNS gives index -1 and throws.
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] row : ROWS) {
				if (args != null && args.length > 0 && !row[1].contains(args[0].replace("%", "")))
					continue;
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					values[i] = row[Arrays.asList(COLUMNS).indexOf(projection[i])];
				c.addRow(values);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Read-only provider: it has no MIME types, inserts nothing and reports zero rows
			// deleted or updated.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void contactsConsentPermissionSearchAndCall() throws Exception {
		// Registered under ContactsContract.AUTHORITY, so the app's contacts queries reach
		// PhoneBook.
		Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
		startup.mPermissionsChecker = null; // a process restored straight into SipHome: startup did not run
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();

		// Consent, then the permission request
		ShadowDialog.getLatestDialog().findViewById(R.id.privacydialog_agree).performClick();
		Intent ask = shadowOf(contacts).getNextStartedActivityForResult().intent;
		assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		shadowOf(contacts).receiveResult(ask, PermissionsActivity.PERMISSIONS_GRANTED, null);
		assertTrue(waitFor(() -> contacts.phonebook_listview_all != null && contacts.phonebook_listview_all.getCount() == 2));
		assertEquals("1", new PreferencesProviderWrapper(app).getPreferenceStringValue("isPrivacy", "0"));

		// Search
		((TextView) contacts.findViewById(R.id.edittext_contactindex)).setText("Bob");
		// Typing "Bob" narrows the list from 2 to 1. Polled because the filtering is done
		// asynchronously.
		assertTrue(waitFor(() -> contacts.phonebook_listview_all.getCount() == 1));

		// Call the contact through call_check_add_prefix
		shadowOf(contacts.phonebook_listview_all).performItemClick(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.call_check_number_1).performClick();
		Intent call = shadowOf(contacts).getNextStartedActivity();
		assertEquals(incall_main_wait.class.getName(), call.getComponent().getClassName());
		// The contact's number "6123-0002" is dialled as "61230002", with the dash removed.
		assertEquals("61230002", call.getStringExtra("Callnumber"));
	}

	/** The intent a tab of the home starts its activity with. */
	static Intent tabIntent(SipHome home, String tag) {
		// Robolectric keeps each TabHost tab as a spec. Its shadow gives the intent the tab would
		// start, which tests use to build the tab's activity.
		return shadowOf(shadowOf(home.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	@Test
	public void historyCallsBackUnknownMissedNumberDeletesFromBothListsAndContactsReloadInANewHome() throws Exception {
		DBAdapter db = new DBAdapter(app);
		db.open();
		// Three entries: an outgoing call two minutes ago, a missed call one minute ago, and a
		// missed call now. The newest missed number, 85298760000, heads the missed list.
		db.insertCallLog(CallLogHelper.logValuesForCall(app, "85261230000", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis() - 120000, 0));
		db.insertCallLog(CallLogHelper.logValuesForMissCall(app, "85298765432", "", System.currentTimeMillis() - 60000));
		db.insertCallLog(CallLogHelper.logValuesForMissCall(app, "85298760000", "", System.currentTimeMillis()));
		db.close();
		Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		SipHome home = homeWithAccount();
		// Built from the "tabhome" tab intent of a SipHome that already has an account.
		call_history_log log = Robolectric.buildActivity(call_history_log.class, tabIntent(home, "tabhome")).setup().get();
		assertTrue(waitFor(() -> log.cad_recently_log_miss != null));

		// A missed number in no contact is called back
		log.findViewById(R.id.history_miss).performClick();
		View row = log.cad_recently_log_miss.getView(0, null, log.recently_list_view_miss);
		// The number is in no PhoneBook row, and the tap sends ACTION_HOME_PROCESS_MAKE_CALL with
		// the number. The test reads the latest broadcast rather than a dialog.
		row.performClick();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(SipService.ACTION_HOME_PROCESS_MAKE_CALL, sent.get(sent.size() - 1).getAction());
		assertEquals("85298760000", sent.get(sent.size() - 1).getStringExtra("number"));

		// Deleting from the missed list empties it in both lists
		log.frist_press = 0;
		row.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.callsessiondelone).performClick();
		// Deleting one missed entry also removes it from "all": missed goes from 2 to 1, and all
		// from 3 to 2.
		assertEquals(1, log.recently_list_view_miss.getCount());
		assertEquals(2, log.recently_list_view_all.getCount());
		log.cad_recently_log_miss.getView(0, null, log.recently_list_view_miss).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.callsessiondelall).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, log.recently_list_view_miss.getCount());
		// Delete-all from the missed list clears only missed entries, so "all" keeps the outgoing
		// call.
		assertEquals(1, log.recently_list_view_all.getCount());

		// The contacts tab loads the phone book again in a new home
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, tabIntent(home, "tabhome2")).setup().get();
		// The contacts tab is built from "tabhome2" and must list both PhoneBook rows.
		assertTrue(waitFor(() -> contacts.phonebook_listview_all != null && contacts.phonebook_listview_all.getCount() == 2));
		// After recreate, g_active holds the new SipHome. Its contacts tab must load both contacts
		// again rather than show an empty list.
		home.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		ContactsActivity again = Robolectric.buildActivity(ContactsActivity.class, tabIntent((SipHome) SipHome.g_active, "tabhome2")).setup().get();
		assertTrue(waitFor(() -> again.phonebook_listview_all != null && again.phonebook_listview_all.getCount() == 2));
	}

	/** An eSIM sign-in at the stand-in, as ICCIDFragment makes it; leaves the account and its token in the prefs. */
	String signInAtBackend() throws Exception {
		// Writing to the output stream makes HttpURLConnection send a POST. The JSON body carries
		// action esimloginidgetinfo and devtoken "d1".
		HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.httpurl_airsim)).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("{\"request\":{\"action\":\"esimloginidgetinfo\",\"loginid\":\"a@b.example\",\"password\":\"pw\","
				+ "\"language\":\"en\",\"auth\":{\"devtoken\":\"d1\"}}}").getBytes(StandardCharsets.UTF_8));
		JSONObject response = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("response");
		PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(app);
		// The reply's account and auth.token, plus devicesid "d1" matching the devtoken sent, are
		// stored the way the app's own sign-in leaves them.
		prefs.setPreferenceStringValue("account", response.getString("account"));
		prefs.setPreferenceStringValue("token", response.getJSONObject("auth").getString("token"));
		prefs.setPreferenceStringValue("devicesid", "d1");
		return response.getString("account");
	}

	@Test
	public void settingsAccountInfoPackageAndPages() throws Exception {
		String account = signInAtBackend();
		// The number signed up by phone (softapidigest 20, 21) is the msisdn 10005 asks about
		new URL(app.getString(R.string.httpurl_str) + "vs3k45appapi/softapidigest?req_type=20&pin=85261234567").openStream().close();
		new URL(app.getString(R.string.httpurl_str) + "vs3k45appapi/softapidigest?req_type=21&pin=85261234567&authcode="
				+ server.lastCode("85261234567")).openStream().close();
		new PreferencesProviderWrapper(app).setPreferenceStringValue("username", "85261234567");
		advancesettingui settings = Robolectric.buildActivity(advancesettingui.class).setup().get();
		TextView shown = settings.findViewById(R.id.account_number);
		// The screen first shows the stored account, then replaces it when the server's reply
		// arrives.
		assertEquals(account, shown.getText().toString());
		assertTrue(waitFor(() -> "85261234567".equals(shown.getText().toString()))); // 10005

		Thread.sleep(2000); // one request in 2 s
		settings.findViewById(R.id.airsiminfo).performClick(); // 10002
		// The package query must fail with an error dialog that names the account: "no valid
		// package for " followed by it.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginErrorshowDialog));
		assertEquals("no valid package for " + account,
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error_msg_show)).getText().toString());

		// Terms of service opens supprorthttp with the setting_termsofserviceurl as its "url"
		// extra, and its WebView must load exactly that URL.
		settings.findViewById(R.id.termsofservice_ly).performClick();
		Intent page = shadowOf(settings).getNextStartedActivity();
		assertEquals(supprorthttp.class.getName(), page.getComponent().getClassName());
		assertEquals(app.getString(R.string.setting_termsofserviceurl), page.getStringExtra("url"));
		supprorthttp web = Robolectric.buildActivity(supprorthttp.class, page).setup().get();
		assertEquals(app.getString(R.string.setting_termsofserviceurl), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		// a reply that comes after the screen is left shows nothing
		Thread.sleep(2000);
		// A second package query is sent and the screen is finished at once. Once
		// CustomProgress.dialog is null, no error dialog may have been shown.
		ShadowDialog.reset();
		settings.findViewById(R.id.airsiminfo).performClick();
		settings.finish();
		assertTrue(waitFor(() -> CustomProgress.dialog == null));
		assertFalse(ShadowDialog.getLatestDialog() instanceof LoginErrorshowDialog);
	}

	@Test
	public void settingsLogEmailLanguageCodecsAndLogout() throws Exception {
		// External storage is reported mounted before SipHome starts, so the log file checked
		// below can be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SipHome home = homeWithAccount();
		assertNotEquals(Thread.State.NEW, SipHome.loghandle.getState()); // the logcat reader (no logcat here: it ends)
		// With an account stored, a launcher start of startup routes straight to SipHome.
		Robolectric.buildActivity(startup.class).setup(); // a start from the launcher
		assertEquals(SipHome.class.getName(), nextStarted().getComponent().getClassName());
		advancesettingui settings = Robolectric.buildActivity(advancesettingui.class).setup().get();

		// Log email: the file utils.Log wrote in this session, attached to the mail
		settings.findViewById(R.id.advancesetting_log_email_layout).performClick();
		Intent toLogEmail = shadowOf(settings).getNextStartedActivity();
		logemailui mail = Robolectric.buildActivity(logemailui.class, toLogEmail).setup().get();
		// logemailui wraps an ACTION_SEND in a chooser. The attachment's text is read back through
		// the content resolver and must contain "startup".
		Intent chooser = shadowOf(mail).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri attached = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new String(app.getContentResolver().openInputStream(attached).readAllBytes()).contains("startup"));

		// Language: void_setting, then the home is recreated
		settings.findViewById(R.id.advancesetting_void).performClick();
		// void_setting is started for a result. Picking zh_hant stores "zh-Hant" and returns
		// Result_update.
		Intent toLanguage = shadowOf(settings).getNextStartedActivityForResult().intent;
		void_setting language = Robolectric.buildActivity(void_setting.class, toLanguage).setup().get();
		language.findViewById(R.id.void_setting_zh_hant).performClick();
		assertEquals(Concast.Result_update, shadowOf(language).getResultCode());
		assertEquals("zh-Hant", new PreferencesProviderWrapper(app).getPreferenceStringValue("language", ""));
		// Passing Result_update back to settings makes the old home get destroyed. After the idle,
		// g_active points to a new instance.
		shadowOf(settings).receiveResult(toLanguage, Concast.Result_update, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isDestroyed() && SipHome.g_active != home); // recreated in the new language

		// Codecs: switched through the stack
		MyPjsuaAppConfig stack = new MyPjsuaAppConfig();
		stack.setStunSrv1("127.0.0.1:5061");
		stack.setStunSrv2("");
		new MyPjsuaAppContext(stack, new MyPjsuaAppCallback()).start();
		settings.findViewById(R.id.advancesetting_in).performClick();
		Codecs codecs = Robolectric.buildActivity(Codecs.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		codecs.findViewById(R.id.codecs_h264).performClick();
		assertEquals("1", new PreferencesProviderWrapper(app).getPreferenceStringValue("codec_H264", ""));
		// The stack is destroyed right after the codec step, before logout.
		pjsua.my_pjsua_app_destroy();

		// Log out: accounts removed, back to startup
		settings.findViewById(R.id.setting_logout).performClick();
		// Confirming the logout starts startup and finishes settings. The static account cache
		// must be reloaded before the count can show the removed accounts.
		ShadowDialog.getLatestDialog().findViewById(R.id.login_hihi_ok).performClick();
		assertEquals(startup.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
		GetPhoneBook.GetAccountList(app);
		assertEquals(0, GetPhoneBook.GetAccountNumber());
	}

	@Test
	public void signUpByESimAccount() throws Exception {
		seedCountries();
		iccidfragmenthomeActivity home = Robolectric.buildActivity(iccidfragmenthomeActivity.class).setup().get();
		// Unlike the SIM flow, the agreement box is checked directly, so no loginreceipt screen
		// opens. Submitting an account text opens ICCIDInfoActivity with "esim" set to "1".
		home.findViewById(R.id.login_to_AIRSIMe).performClick();
		((CheckBox) home.findViewById(R.id.checkbox_Service_agreement)).setChecked(true);
		((TextView) home.findViewById(R.id.airsimacc_txt)).setText("e@sim.example");
		home.findViewById(R.id.iccid_submit).performClick();
		Intent toInfo = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals("1", toInfo.getStringExtra("esim"));
		// a reply that comes after the screen is closed is dropped
		org.robolectric.android.controller.ActivityController<ICCIDInfoActivity> left = Robolectric.buildActivity(ICCIDInfoActivity.class, toInfo).setup();
		((TextView) left.get().findViewById(R.id.password_txt)).setText("secret");
		// This first instance sends its request and is destroyed before the reply comes back.
		left.get().findViewById(R.id.request_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.login_hihi_ok).performClick();
		left.pause().stop().destroy();
		// Twenty rounds of 100 ms looper time plus 100 ms real sleep, about 2 s in all, with no
		// condition to poll. The reply is handled while no screen is open, and nothing may fail
		// then.
		for (int i = 0; i < 20; i++) { // the stand-in's answer arrives within this
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		// A second instance from the same intent shows the account text carried in the intent in
		// its email field.
		ICCIDInfoActivity info = Robolectric.buildActivity(ICCIDInfoActivity.class, toInfo).setup().get();
		assertEquals("e@sim.example", ((TextView) info.findViewById(R.id.email_txt)).getText().toString());
		((TextView) info.findViewById(R.id.password_txt)).setText("secret");
		info.findViewById(R.id.request_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.login_hihi_ok).performClick(); // 10006
		// Success finishes with 4096, as in the SIM flow. The account and token the server
		// returned must both be stored as non-empty.
		assertTrue(waitFor(() -> info.isFinishing()));
		assertEquals(4096, shadowOf(info).getResultCode());
		PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(app);
		assertFalse(prefs.getPreferenceStringValue("account", "").isEmpty());
		assertFalse(prefs.getPreferenceStringValue("token", "").isEmpty());
	}
}
