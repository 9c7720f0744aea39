package com.TelviLia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import com.TelviLia.Permissions.PermissionsActivity;
import com.TelviLia.R;
import com.TelviLia.api.SipProfile;
import com.TelviLia.db.DBAdapter;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.httpgetdataserver;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	static BackendServer server;
	final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startBackend() throws Exception {
		for (int i = 0; server == null; i++) {
			try {
				server = BackendServer.start(BackendServer.PORT);
			} catch (java.net.BindException e) {
				if (i == 120)
					throw e;
				Thread.sleep(1000);
			}
		}
	}

	@AfterClass
	public static void stopBackend() {
		server.stop();
	}

	@Before
	public void grantAndBind() {
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
		ShadowSettings.setCanDrawOverlays(true);
		httpgetdataserver http = Robolectric.buildService(httpgetdataserver.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, httpgetdataserver.class),
				new ComponentName(app, httpgetdataserver.class), http.onBind(null));
	}

	/** Runs the main looper (100 ms a step) until the condition holds, at most 20 s; work on other threads goes on. */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	/** The next activity the app starts (from any thread), waiting for it. */
	Intent nextStarted() throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The next activity the given activity starts for result. */
	static Intent nextStartedFor(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void job1StartupFetchesConfigSeedsCountriesAndOpensSimSignUp() throws Exception {
		Robolectric.buildActivity(startup.class).setup();
		Intent next = nextStarted();
		assertNotNull(next);
		assertEquals(iccidfragmenthomeActivity.class.getName(), next.getComponent().getClassName());
		PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(app);
		assertEquals("127.0.0.1:5061", prefs.getPreferenceStringValue("sipproxy_address1", ""));
		DBAdapter db = new DBAdapter(app);
		db.open();
		assertEquals(1, db.GetCountryCode_By_code("852").getCount());
		db.close();
	}

	@Test
	public void job1WithAnAccountStartupOpensSipHome() throws Exception {
		DBAdapter db = new DBAdapter(app);
		db.open();
		db.insertAccount(new SipProfile());
		db.close();
		Robolectric.buildActivity(startup.class).setup();
		assertEquals(SipHome.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void job1RefusedPermissionsCloseStartup() throws Exception {
		shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
		startup start = Robolectric.buildActivity(startup.class).setup().get();
		Intent ask = shadowOf(start).getNextStartedActivityForResult().intent;
		assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
		shadowOf(start).receiveResult(ask, PermissionsActivity.PERMISSIONS_DENIED, null);
		assertTrue(start.isFinishing());
	}

	/** The country table as startup seeds it on a first start (from the asset test2.sql). */
	void seedCountries() throws Exception {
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
	public void job2SignUpByPhoneFromSipHome() throws Exception {
		seedCountries();
		SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
		Intent toLogin = nextStartedFor(home);
		assertEquals(login.class.getName(), toLogin.getComponent().getClassName());
		login signup = Robolectric.buildActivity(login.class, toLogin).setup().get();
		waitFor(() -> signup.mService_callingcard_dailer != null);

		// Country: search, pick Hong Kong
		signup.findViewById(R.id.conutrycode_name).performClick();
		Intent toCountry = nextStartedFor(signup);
		CountryCode_name picker = Robolectric.buildActivity(CountryCode_name.class, toCountry).setup().get();
		waitFor(() -> picker.select_chatuser_listview != null && picker.select_chatuser_listview.getCount() > 0);
		picker.selectuser_contactindex.setText("Hong");
		ListView list = picker.select_chatuser_listview;
		waitFor(() -> list.getCount() == 1);
		shadowOf(list).performItemClick(0);
		assertTrue(picker.isFinishing());
		shadowOf(signup).receiveResult(toCountry, 100, shadowOf(picker).getResultIntent());
		assertEquals("+852", ((TextView) signup.findViewById(R.id.edittext_entry_countrycode)).getText().toString());

		// Code request, then a wrong code, then the code the stand-in made
		((TextView) signup.findViewById(R.id.edittext_entry_phone)).setText("61234567");
		((CheckBox) signup.findViewById(R.id.checkbox_Service_agreement)).setChecked(true);
		signup.findViewById(R.id.Sendtowebsite).performClick();
		assertTrue(waitFor(() -> server.lastCode("85261234567") != null));
		enterCode(signup, "0000");
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof login.LoginErrorshowDialog));
		assertFalse(signup.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.login_hihi_ok).performClick();
		String first = server.lastCode("85261234567");
		Thread.sleep(800); // the send button takes one tap in 800 ms
		signup.findViewById(R.id.Sendtowebsite).performClick();
		assertTrue(waitFor(() -> !first.equals(server.lastCode("85261234567"))));
		enterCode(signup, server.lastCode("85261234567"));
		assertTrue(waitFor(() -> signup.isFinishing()));
		assertEquals(18, shadowOf(signup).getResultCode());

		// SipHome keeps the account and shows the guide pages
		shadowOf(home).receiveResult(toLogin, 18, shadowOf(signup).getResultIntent());
		assertEquals(1, GetPhoneBook.GetAccountNumber());
		Intent guide = nextStartedFor(home);
		assertEquals(FragmentMainActivity.class.getName(), guide.getComponent().getClassName());
		FragmentMainActivity pages = Robolectric.buildActivity(FragmentMainActivity.class, guide).setup().get();
		pages.mViewPager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		pages.findViewById(R.id.start_app).performClick();
		assertTrue(pages.isFinishing());
	}

	/** Types the code into the code dialog login shows after a code request, and sends it. */
	static void enterCode(login signup, String code) throws InterruptedException {
		waitFor(() -> signup.cd_password != null && signup.cd_password.isShowing());
		((TextView) signup.cd_password.findViewById(R.id.edittext_entry_passowrd)).setText(code);
		signup.cd_password.findViewById(R.id.button_enterpassword_Send).performClick();
	}
}
