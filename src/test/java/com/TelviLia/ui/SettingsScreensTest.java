/*
 * Robolectric tests for the call-back, calling-card and call screens, the ringtone lists, the chat
 * settings, help, account settings and account deletion. Before each test, httpgetdataserver is
 * bound so the screens' bindService succeeds. Tests that need the server call signedUp, which
 * starts BackendServer and registers USER through get(); @After stops it. Replies arrive off the
 * main thread, so until() alternates sleeps with main-looper idles until a condition holds, and
 * text() reads what a screen displays.
 */
package com.TelviLia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.TelviLia.R;
import com.TelviLia.api.SipProfile;
import com.TelviLia.db.DBAdapter;
import com.TelviLia.service.SipService;
import com.TelviLia.ui.prefs.MainPrefs;
import com.TelviLia.utils.AccountListUtils;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.httpgetdataserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Call-back, calling card, call screens, ringtones, chat settings, help, account settings and deletion. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	static final String USER = "85261234567";
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shares storage with the screens, since both use the same application context.
	 */
	final PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(app);
	BackendServer backend;

	/** httpgetdataserver answers the screens' bindService, as the system would bind it. */
	@Before
	public void bindHttpService() {
		// Each test gets a new service instance, and its binder answers bindService for this
		// intent.
		httpgetdataserver http = Robolectric.buildService(httpgetdataserver.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, httpgetdataserver.class),
				new ComponentName(app, httpgetdataserver.class), http.onBind(null));
	}

	@After
	public void stopBackend() {
		if (backend != null)
			backend.stop();
	}

	/** The stand-in with USER signed up (sign-up code and verification, as login sends them). */
	void signedUp() throws Exception {
		backend = BackendServer.start(BackendServer.PORT);
		get("req_type=20&pin=" + USER);
		get("req_type=21&pin=" + USER + "&authcode=" + backend.lastCode(USER));
		// The username is stored only after the server knows USER, because the screens send it
		// with their requests.
		prefs.setPreferenceStringValue("username", USER);
	}

	/**
	 * Sends an HTTP GET to the local server's fixed path and returns the whole body decoded as
	 * UTF-8; the query is added without encoding, so callers pass only digits and plain words.
	 */
	static String get(String query) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + BackendServer.PORT + "/vs3k45appapi/softapidigest?" + query)
				.openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/**
	 * The condition is checked before each of up to 200 sleeps of 50 ms, about 10 seconds in all;
	 * a condition that is already true returns at once, and a timeout fails the test through
	 * assertTrue.
	 */
	static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void callBackShowsRateAndBalanceThenTheRefusal() throws Exception {
		signedUp();
		// The called number is given with dashes, and the calling number is USER.
		Intent start = new Intent(app, callback.class).putExtra("callback", "true").putExtra("called", "852-9123-4567")
				.putExtra("calling", USER);
		final callback screen = Robolectric.buildActivity(callback.class, start).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The entry field shows the called number with its dashes removed, not USER.
		assertEquals("85291234567", text(screen, R.id.edittext_entry_callingnumber));

		screen.findViewById(R.id.callback_Check_rate).performClick();
		// The balance text is filled in last by the rate reply, so waiting for it means both
		// fields are set: rate 0.10 and balance 0.00.
		until(() -> text(screen, R.id.textView_allback_balance_show).length() > 0);
		assertEquals(app.getString(R.string.callback_rate_str) + "0.10", text(screen, R.id.textView_allback_rate_show));
		assertEquals(app.getString(R.string.callback_balance_str) + "0.00", text(screen, R.id.textView_allback_balance_show));

		screen.findViewById(R.id.callback_CallBack_Send).performClick();
		until(() -> text(screen, R.id.textView_allback_sending).length() > 0);
		// The server refuses the call-back, and the screen shows callback_fail.
		assertEquals(app.getString(R.string.callback_fail), text(screen, R.id.textView_allback_sending));
	}

	@Test
	public void callingCardIsRefusedByTheStandInAndNeedsAUser() throws Exception {
		callingcard screen = Robolectric.buildActivity(callingcard.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.callingcard_send).performClick();
		// With no username stored yet, sending is stopped locally with this toast.
		assertEquals("no use register", ShadowToast.getTextOfLatestToast());

		signedUp();
		((EditText) screen.findViewById(R.id.edittext_entry_callingcard)).setText("12345678");
		// After the reset, getLatestDialog reports only dialogs opened by this send.
		ShadowDialog.reset();
		screen.findViewById(R.id.callingcard_send).performClick();
		until(() -> ShadowDialog.getLatestDialog() instanceof callingcard.LoginErrorshowDialog_citic_recharge);
		TextView shown = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error_msg_show);
		assertEquals(app.getString(R.string.recharge_err_msg004), shown.getText().toString());
		// A refused card leaves no PINnumber stored.
		assertNull(prefs.getPreferenceStringValue("PINnumber", null));
		// a reply that comes after the screen is left shows nothing
		ShadowDialog.reset();
		screen.findViewById(R.id.callingcard_send).performClick();
		// Leaving at once means the reply is handled only after the screen is done; the wait below
		// lasts until the progress dialog closes.
		screen.findViewById(R.id.callingcard_done).performClick();
		until(() -> !screen.uploadphonebookDialog.isShowing());
		assertFalse(ShadowDialog.getLatestDialog() instanceof callingcard.LoginErrorshowDialog_citic_recharge);
	}

	@Test
	public void contactNumbersAndCallDialogsReachTheCallScreen() {
		DBAdapter db = new DBAdapter(app);
		db.open();
		db.InsertUserContactMapingname("Ann", "85291234567", "1001");
		db.close();
		// Three numbers joined by "!@", with 85291234567 given twice.
		call_ui numbers = Robolectric.buildActivity(call_ui.class, new Intent(app, call_ui.class).putExtra("sendname", "Ann")
				.putExtra("usernumber", "85291234567!@85291230000!@85291234567")).setup().get();
		ListView list = (ListView) numbers.findViewById(R.id.callnumber_listview);
		shadowOf(list).populateItems();
		// The duplicate appears only once, so there are two rows.
		assertEquals(2, list.getChildCount());
		// The free-call layout is shown on the first row (85291234567, the number mapped to Ann)
		// and hidden on the second.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.call_process_sms_ly).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.call_process_sms_ly).getVisibility());
		list.getChildAt(0).findViewById(R.id.call_process_sms).performClick();
		Intent free = shadowOf(numbers).getNextStartedActivity();
		assertEquals(incall_main_wait.class.getName(), free.getComponent().getClassName());
		// Call types: "1" for a free call and "2" for a paid call here, and "3" for the GSM
		// confirm further down.
		assertEquals("1", free.getStringExtra("calltype"));
		list.getChildAt(1).findViewById(R.id.call_process_paid_call).performClick();
		Intent paid = shadowOf(numbers).getNextStartedActivity();
		assertEquals("85291230000", paid.getStringExtra("Callnumber"));
		assertEquals("2", paid.getStringExtra("calltype"));

		prefs.setPreferenceStringValue("countrycode", "852");
		// A plain activity that hosts the dialogs and records the intents they start.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		call_check_add_prefix prefix = new call_check_add_prefix(home, "91234567", "Ann", 0, 0);
		prefix.show();
		// With countrycode 852, 91234567 is offered as +85291234567, and the started call drops
		// the +.
		assertEquals("+85291234567", ((TextView) prefix.findViewById(R.id.call_check_number_2)).getText().toString());
		prefix.findViewById(R.id.call_check_number_2).performClick();
		assertEquals("85291234567", shadowOf(home).getNextStartedActivity().getStringExtra("Callnumber"));
		prefix = new call_check_add_prefix(home, "91234567", "Ann", 0, 0);
		prefix.show();
		// The first option calls the number exactly as it was given.
		prefix.findViewById(R.id.call_check_number_1).performClick();
		assertEquals("91234567", shadowOf(home).getNextStartedActivity().getStringExtra("Callnumber"));

		// SipService is started before the GSM confirm; the call is started from the application
		// context, which is why shadowOf(app) is read.
		Robolectric.buildService(SipService.class).create().startCommand(0, 1);
		call_gsm_comfirm gsm = new call_gsm_comfirm(home, "85291230000", "Bob", 0, 0);
		gsm.show();
		gsm.findViewById(R.id.call_gsm_ok).performClick();
		// The call intent is started from posted work, so the looper is idled first.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(incall_main_wait.class.getName(), call.getComponent().getClassName());
		assertEquals("85291230000", call.getStringExtra("Callnumber"));
		assertEquals("3", call.getStringExtra("calltype"));
	}

	@Test
	public void ringSettingListsTheTonesPreviewsAndStoresTheChoice() throws Exception {
		// This stored tone is the one that should start out checked.
		prefs.setPreferenceStringValue("ringname", "telephone_ringing");
		final ringsetting screen = Robolectric.buildActivity(ringsetting.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.ringsetting_listview);
		assertEquals(20, list.getAdapter().getCount());
		for (int i = 0; i < 20; i++) {
			// Each shown name, with spaces made underscores and then lower-cased (a name "Starry
			// Sky" would give starry_sky), must match a raw resource; getIdentifier returns 0 when
			// none exists.
			String name = ((String) screen.listItem_ringsetting.get(i).get("ringname")).replace(" ", "_").toLowerCase();
			assertTrue(name, app.getResources().getIdentifier(name, "raw", app.getPackageName()) > 0);
		}
		shadowOf(list).populateItems();
		// Row 0 is checked, matching the stored telephone_ringing.
		assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.checkbox_ringselect)).isChecked());

		Uri tone = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.starry_sky);
		// Without media info registered for this URI, ShadowMediaPlayer cannot prepare it; 60000
		// ms is the duration and 0 the preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Tapping row 1 stores its name and moves the "1" check flag from row 0 to row 1.
		list.getChildAt(1).findViewById(R.id.checkbox_ringselect).performClick();
		assertEquals("starry_sky", prefs.getPreferenceStringValue("ringname", ""));
		assertEquals("1", screen.listItem_ringsetting.get(1).get("check"));
		assertEquals("0", screen.listItem_ringsetting.get(0).get("check"));
		// The preview player is created and played asynchronously, so the test waits for it.
		until(() -> screen.sndplay.nMediaPlayer != null && screen.sndplay.nMediaPlayer.isPlaying());
	}

	/** The device's tones (files in RingToneActivity.FOLDER_PATH): a tap makes the file the default, with only its row checked. */
	@Test
	public void deviceRingtoneTapMakesTheFileTheDefault() throws Exception {
		List<File> made = new ArrayList<>();
		// Records each missing folder on the way up, outermost first, so the finally block deletes
		// only what this test made: the files first, then the folders from innermost outward, each
		// empty by the time it is deleted.
		for (File f = new File(RingToneActivity.FOLDER_PATH); !f.exists(); f = f.getParentFile())
			made.add(0, f);
		try {
			new File(RingToneActivity.FOLDER_PATH).mkdirs();
			for (int i = 0; i < 30; i++) {
				File tone = new File(RingToneActivity.FOLDER_PATH, "tone" + i + ".ogg");
				// The content is unimportant because the provider below answers for any source
				// with a 1000 ms clip.
				Files.write(tone.toPath(), new byte[] { 1 });
				made.add(tone);
			}
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
			RingToneActivity device = Robolectric.buildActivity(RingToneActivity.class).setup().get();
			ListView list = (ListView) device.findViewById(R.id.ringtone_activity);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(30, list.getAdapter().getCount());
			// With more tones than fit on screen, rows are recycled as the list scrolls, which is
			// what the check below relies on.
			assertTrue("more rows than fit", list.getChildCount() > 1 && list.getChildCount() < 30);
			list.setSelection(5);
			shadowOf(Looper.getMainLooper()).idle();
			// After scrolling to row 5, the last visible row is tapped.
			int tapped = list.getChildCount() - 1;
			list.getChildAt(tapped).findViewById(R.id.title_radio).performClick();
			String chosen = ((TextView) list.getChildAt(tapped).findViewById(R.id.title_textview)).getText().toString();
			// The default ringtone becomes the folder path plus the tapped row's title.
			assertEquals(Uri.parse(RingToneActivity.FOLDER_PATH + "/" + chosen),
					RingtoneManager.getActualDefaultRingtoneUri(device, RingtoneManager.TYPE_RINGTONE));
			// Position -1 checks the list as it was when tapped, and 0 to 29 check every scroll
			// position: in each visible row the radio is checked exactly when its title is the
			// chosen one, so a recycled row cannot carry a stale check.
			for (int top = -1; top < 30; top++) { // as tapped, then scrolled through
				if (top >= 0) {
					list.setSelection(top);
					shadowOf(Looper.getMainLooper()).idle();
				}
				for (int i = 0; i < list.getChildCount(); i++) {
					View row = list.getChildAt(i);
					assertEquals(chosen.equals(((TextView) row.findViewById(R.id.title_textview)).getText().toString()),
							((RadioButton) row.findViewById(R.id.title_radio)).isChecked());
				}
			}
		} finally {
			for (int i = made.size() - 1; i >= 0; i--)
				made.get(i).delete();
		}
	}

	@Test
	public void chatSettingsStoreAndReturnTheChoice() {
		fontsizesetting font = Robolectric.buildActivity(fontsizesetting.class).setup().get();
		// "Small" maps to font size "2"; this is returned as the result, stored in preferences and
		// copied into the static SipHome.fontStyle.
		font.findViewById(R.id.fontsizesetting_small_layout).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(font).getResultCode());
		assertEquals("2", shadowOf(font).getResultIntent().getStringExtra("font_size"));
		assertEquals("2", prefs.getPreferenceStringValue("font_size", "1")); // as startup reads it back
		assertEquals(2, SipHome.fontStyle);

		photoquality photo = Robolectric.buildActivity(photoquality.class).setup().get();
		// Normal photo quality is "2" and small video quality is "0"; both are also written to the
		// chat settings preferences file.
		photo.findViewById(R.id.photoquality_normal_layout).performClick();
		assertEquals("2", shadowOf(photo).getResultIntent().getStringExtra("photo_quality"));
		videoquality video = Robolectric.buildActivity(videoquality.class).setup().get();
		video.findViewById(R.id.videoquality_small_layout).performClick();
		assertEquals("0", shadowOf(video).getResultIntent().getStringExtra("video_quality"));
		// The file is named by a string resource, and mode 0 is MODE_PRIVATE.
		android.content.SharedPreferences chat = app.getSharedPreferences(app.getString(R.string.pres_chat_setting), 0);
		assertEquals("2", chat.getString("photo_quality", null));
		assertEquals("0", chat.getString("video_quality", null));
	}

	@Test
	public void helpPagesOpenInTheWebScreenAndMailGoesToSupport() {
		prefs.setPreferenceStringValue("username", USER);
		support help = Robolectric.buildActivity(support.class).setup().get();
		// The first help item opens the web screen on the onlineaccount URL, titled with the
		// clicked item's text.
		help.findViewById(R.id.advancesetting_void1).performClick();
		Intent page = shadowOf(help).getNextStartedActivity();
		assertEquals(supprorthttp.class.getName(), page.getComponent().getClassName());
		supprorthttp web = Robolectric.buildActivity(supprorthttp.class, page).setup().get();
		assertEquals(app.getString(R.string.onlineaccount),
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(text(help, R.id.advancesetting_void1), text(web, R.id.support_text));

		// The mail item starts an ACTION_SEND whose body holds a "UserID:" line with the stored
		// username.
		help.findViewById(R.id.advancesetting_void6).performClick();
		Intent mail = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("plain/text", mail.getType());
		assertEquals("voip@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("UserID:" + USER + "\n"));

		readprivacy terms = Robolectric.buildActivity(readprivacy.class).setup().get();
		// The terms link passes its URL in the "url" extra, and continue leads on to login.
		terms.findViewById(R.id.service_txt).performClick();
		assertEquals(app.getString(R.string.termsofserviceurl), shadowOf(terms).getNextStartedActivity().getStringExtra("url"));
		terms.findViewById(R.id.continue_btn).performClick();
		assertEquals(login.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void accountSettingsSaveTheLoginAndShowTheAccountRegistered() {
		SipService sip = Robolectric.buildService(SipService.class).create().get();
		// MainPrefs binds SipService; this makes the bind return the binder of the instance built
		// here.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SipService.class),
				new ComponentName(app, SipService.class), sip.onBind(new Intent(app, SipService.class)));
		// The proxy addresses the account is set up with, the first of which matches the login
		// result below.
		prefs.setPreferenceStringValue("sipproxy_address1", "127.0.0.1:5061");
		prefs.setPreferenceStringValue("sipproxy_address2", "127.0.0.1:5060");
		MainPrefs screen = Robolectric.buildActivity(MainPrefs.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.setting_list);
		shadowOf(list).populateItems();
		TextView state = (TextView) list.getChildAt(0).findViewById(android.R.id.summary);
		// Row 0 shows the account state, unregistered before any login.
		assertEquals(app.getString(R.string.acct_unregistered), state.getText().toString());

		// Row 2 opens a web page through ACTION_VIEW, with the user id in its query.
		shadowOf(list).performItemClick(2);
		Intent credit = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, credit.getAction());
		assertTrue(credit.getDataString().startsWith("https://www.service.example/v1/ecweb/apps/logincr?id="));

		// Row 3 starts login for a result; code 18 with these extras saves an active account for
		// USER and stores the country code.
		shadowOf(list).performItemClick(3);
		ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(com.TelviLia.ui.login.class.getName(), login.intent.getComponent().getClassName());
		shadowOf(screen).receiveResult(login.intent, 18, new Intent().putExtra("username", USER).putExtra("password", "secret")
				.putExtra("sipproxyipaddr", "127.0.0.1:5061").putExtra("countrycode", "852"));
		DBAdapter db = new DBAdapter(app);
		db.open();
		SipProfile acc = db.getListAccounts().get(0);
		db.close();
		assertEquals(USER, acc.username);
		assertTrue(acc.active);
		assertEquals("852", prefs.getPreferenceStringValue("countrycode", ""));

		sip.onStartCommand(new Intent(app, SipService.class), 0, 1); // the home starts the service with the account
		// Registration is queued on the service's stack thread, so that looper runs first and the
		// main looper then delivers the state change.
		shadowOf(sip.stackThread.getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.acct_registered), AccountListUtils.getAccountDisplay(app, screen.service, acc.id).statusLabel);
		// The list is looked up and laid out again so its row 0 summary shows the new state.
		list = (ListView) screen.findViewById(R.id.setting_list);
		shadowOf(list).populateItems();
		state = (TextView) list.getChildAt(0).findViewById(android.R.id.summary);
		assertEquals(app.getString(R.string.acct_registered), state.getText().toString());
	}

	@Test
	public void deletingTheAccountTellsTheStandInAndWipesTheAppData() throws Exception {
		signedUp();
		// Its parent TelviLia folder must be gone after the deletion.
		File folder = new File(Environment.getExternalStorageDirectory(), "TelviLia/rec");
		folder.mkdirs();
		DBAdapter db = new DBAdapter(app);
		db.open();
		// Gives the account, call-log and contact tables one row each, so the emptiness checks
		// below show that rows were removed.
		db.insertAccount(db.getAccount(-1));
		db.insertCallLog(com.TelviLia.utils.CallLogHelper.logValuesForMissCall(app, "1002", "", 1L));
		contactbody contact = new contactbody();
		contact.SetUserNumber("1002");
		db.insertContact(contact);
		db.close();
		profilemanament profile = Robolectric.buildActivity(profilemanament.class).setup().get();
		profile.findViewById(R.id.deleteaccount).performClick();
		Intent delete = shadowOf(profile).getNextStartedActivity();
		assertEquals(deleteacc.class.getName(), delete.getComponent().getClassName());
		deleteacc screen = Robolectric.buildActivity(deleteacc.class, delete).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(USER, text(screen, R.id.textView_account));
		screen.findViewById(R.id.deleteacc_btn).performClick();
		// Waits until the server no longer has USER; the local wipe is then checked.
		until(() -> !backend.hasAccount(USER));
		assertFalse(folder.getParentFile().exists());
		db.open();
		assertEquals(0, db.getListAccounts().size());
		assertEquals(0, db.getAllCallLogs().getCount());
		assertEquals(0, db.getListContacts().size());
		db.close();
		// Passes whether the username was removed or set to "none".
		assertEquals("none", prefs.getPreferenceStringValue("username", "none"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void callForwardAndRechargeShowTheirScreens() {
		Activity forward = Robolectric.buildActivity(callforward.class).setup().get();
		// The first child of each content view is its title text.
		assertEquals("Call forwarding", ((TextView) ((android.view.ViewGroup) shadowOf(forward).getContentView()).getChildAt(0)).getText().toString());
		Activity charge = Robolectric.buildActivity(realcharge.class).setup().get();
		assertEquals("Recharge", ((TextView) ((android.view.ViewGroup) shadowOf(charge).getContentView()).getChildAt(0)).getText().toString());
	}
}
