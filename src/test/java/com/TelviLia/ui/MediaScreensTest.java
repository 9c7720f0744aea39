/*
 * Robolectric tests for the picture edit-and-send screen, the picture viewer, the chat-user and
 * group-chat pickers, and the contact and call-history screens that hand a number to Dialer. Each
 * test builds the real activities and checks their views, the intents they start, their dialogs
 * and their results. picture() writes a blank PNG to feed the image screens, touch() sends
 * synthetic strokes, and appUsers() puts two users into the DBAdapter tables that the pickers
 * list. The upload test runs a local BackendServer and polls the service's status broadcasts,
 * because the upload reply arrives asynchronously.
 */
package com.TelviLia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog.Calls;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.TelviLia.R;
import com.TelviLia.db.DBAdapter;
import com.TelviLia.service.RecordPlayerService;
import com.TelviLia.utils.PreferencesProviderWrapper;
import com.TelviLia.utils.httpgetdataserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** Edit and send a picture, view one, the two contact pickers, contact/call details to the Dialer. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Creates or overwrites a blank 300x400 ARGB_8888 image in files/pics, always as PNG whatever
	 * the name's extension says; mkdirs returning false for an existing folder is harmless.
	 */
	File picture(String name) throws Exception {
		File dir = new File(app.getFilesDir(), "pics");
		dir.mkdirs();
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the quality of 100 is ignored by the compressor.
			Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/**
	 * Down time and event time are both now and meta state is 0, which is enough for the views'
	 * onTouchEvent to read the action and coordinates.
	 */
	static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void editsAPictureAndHandsItToTheServiceForUpload() throws Exception {
		File pic = picture("photo.jpg");
		// The service is started before the screen so it can receive the upload that the send
		// click hands over.
		RecordPlayerService service = Robolectric.buildService(RecordPlayerService.class).create().startCommand(0, 1).get();
		final List<Intent> status = new ArrayList<>();
		// Every broadcast with the status action is kept in order; the flag keeps the receiver
		// unreachable from other apps.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				status.add(i);
			}
		}, new IntentFilter("com.TelviLia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS"), Context.RECEIVER_NOT_EXPORTED);
		// fileaddr is the folder with a trailing slash; the thumbnail named by Thnumbname is later
		// found in that same folder.
		edit_send_image screen = Robolectric.buildActivity(edit_send_image.class,
				new Intent(app, edit_send_image.class).putExtra("fileaddr", pic.getParent() + "/")
						.putExtra("Filename", "photo.jpg").putExtra("Thnumbname", "photo_th.jpg")
						.putExtra("Sendernumber", "1001")).setup().get();
		HandWrite hw = (HandWrite) screen.findViewById(R.id.cust_image_pic);
		assertTrue(screen.retsetimage);
		// The loaded picture is scaled to the screen width, not kept at its 300-pixel width.
		assertEquals(screen.getResources().getDisplayMetrics().widthPixels, hw.originalBitmap.getWidth());

		// This button makes the pen red, as checked below.
		screen.findViewById(R.id.color_btn2).performClick();
		SeekBar seek = (SeekBar) screen.findViewById(R.id.edit_image_seek);
		// Progress 75 followed by a touch on the bar gives a pen width of 12, checked below.
		seek.setProgress(75);
		touch(seek, MotionEvent.ACTION_DOWN, 1, 1);
		touch(hw, MotionEvent.ACTION_DOWN, 10, 10);
		touch(hw, MotionEvent.ACTION_MOVE, 60, 80);
		// Before a clear, HandWriting draws on the bitmap it is given and returns it.
		assertEquals(hw.new1Bitmap, hw.HandWriting(hw.new1Bitmap));
		assertEquals(Color.RED, hw.paint.getColor());
		assertEquals(12f, hw.paint.getStrokeWidth(), 0);
		screen.findViewById(R.id.edit_image_clear).performClick();
		assertTrue(hw.isClear); // strokes go to a fresh copy of the picture from here on
		assertSame(hw.new2Bitmap, hw.HandWriting(hw.new1Bitmap));

		screen.click_time = 0;
		// Listens on the fixed BackendServer.PORT; the finally block stops it so a failed
		// assertion does not leave the port bound for later tests.
		BackendServer backend = BackendServer.start(BackendServer.PORT);
		try {
			screen.findViewById(R.id.send_cust_pic_send).performClick();
			assertTrue(screen.isFinishing());
			// The thumbnail is already written by the time the send click returns, before any
			// upload reply.
			assertTrue(new File(pic.getParent(), "photo_th.jpg").length() > 0);
			Intent done = null;
			// Up to 200 rounds of 50 ms, about 10 seconds: each round idles the main looper so
			// queued broadcasts reach the receiver, then looks for cmd "6"; if none comes, done
			// stays null and the next line fails with a NullPointerException.
			for (int n = 0; n < 200 && done == null; n++) {
				shadowOf(Looper.getMainLooper()).idle();
				for (Intent i : status)
					if ("6".equals(i.getStringExtra("cmd")))
						done = i;
				Thread.sleep(50);
			}
			assertEquals("true", done.getStringExtra("uploadresult"));
			assertTrue(done.getStringExtra("thumbnailurl").endsWith("/photo_th.jpg"));
		} finally {
			backend.stop();
			// Robolectric does not tear the service down, so onDestroy is called by hand.
			service.onDestroy();
		}
	}

	@Test
	public void showsAReceivedPictureAndOpensAViewerOnDoubleTap() throws Exception {
		// The picture is moved under external storage/TelviLia; the result of renameTo is not
		// checked.
		File pic = new File(android.os.Environment.getExternalStorageDirectory(), "TelviLia/recv.jpg");
		pic.getParentFile().mkdirs();
		picture("recv.jpg").renameTo(pic);
		ViewCustomerPic screen = Robolectric.buildActivity(ViewCustomerPic.class,
				new Intent(app, ViewCustomerPic.class).putExtra("fileaddr", pic.getPath())).setup().get();
		ImageView view = (ImageView) screen.findViewById(R.id.cust_image_pic);
		assertNotNull(view.getDrawable());
		// Emptying the cache before the taps makes FileProvider rebuild its roots from this test's
		// folders; the second clear keeps them from leaking into later tests.
		clearFileProviderRoots();
		// Two clicks in a row act as the double tap that opens the viewer.
		view.performClick();
		view.performClick();
		clearFileProviderRoots();
		// The screen starts a chooser, and the VIEW intent it wraps is carried in EXTRA_INTENT.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		Intent viewIntent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, viewIntent.getAction());
		assertEquals("image/*", viewIntent.getType());
		assertEquals("content", viewIntent.getData().getScheme()); // a file:// Uri may not leave the app
		assertTrue((viewIntent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	/** FileProvider keeps each authority's roots in a static map: those of another test point at its temp folders. */
	static void clearFileProviderRoots() throws Exception {
		// getDeclaredField reaches the private field and setAccessible allows the static read with
		// get(null).
		java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
	}

	/**
	 * Inserts two users, each with a name, a full number and a short number; the pickers show each
	 * one under its initial letter.
	 */
	void appUsers() {
		DBAdapter db = new DBAdapter(app);
		db.open();
		db.InsertUserContactMapingname("Ann", "85291234567", "1001");
		db.InsertUserContactMapingname("Bob", "85291230000", "1002");
		db.close();
	}

	@Test
	public void chatUserPickerSearchesAndOpensTheCallOptionsForThePick() {
		appUsers();
		select_chat_user screen = Robolectric.buildActivity(select_chat_user.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.selectuser_listview);
		assertEquals(4, list.getAdapter().getCount()); // A, Ann, B, Bob
		((EditText) screen.findViewById(R.id.selectuser_contactindex)).setText("bo");
		// "bo" matches only Bob, and the letter header rows drop out with the other matches.
		assertEquals(1, list.getAdapter().getCount());
		// populateItems lays out the rows so the click can reach position 0.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		Dialog options = ShadowDialog.getLatestDialog();
		assertTrue(options instanceof select_chat_user.Call_Process_Dialog);
		assertEquals("Bob", ((TextView) options.findViewById(R.id.call_process_username)).getText().toString());
		// The dialog shows the short number 1002 with a leading +.
		assertEquals("+1002", ((TextView) options.findViewById(R.id.call_process_usernumber)).getText().toString());
	}

	@Test
	public void groupPickerTicksMembersUpToTheLimitAndReturnsThem() {
		appUsers();
		PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(app);
		// Both values are read when the screen is built; callprefix 9 shows up later as the first
		// digit of the returned number.
		prefs.setPreferenceStringValue("SERPROFILE", "0000011000");
		prefs.setPreferenceStringValue("callprefix", "9");
		// The screen starts with 49 members, so a single tick fills it.
		selcet_group_chat_friends screen = Robolectric.buildActivity(selcet_group_chat_friends.class,
				new Intent(app, selcet_group_chat_friends.class).putExtra("groupnumber", "49")).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.groupchat_listview);
		shadowOf(list).populateItems();
		((CheckBox) list.getChildAt(1).findViewById(R.id.checkbox_cb)).performClick(); // Ann: member 50 of 50
		CheckBox bob = (CheckBox) list.getChildAt(3).findViewById(R.id.checkbox_cb);
		bob.performClick();
		// The second tick goes over the limit: the box stays clear and a dialog is shown.
		assertTrue(!bob.isChecked());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		CheckBox ann = (CheckBox) list.getChildAt(1).findViewById(R.id.checkbox_cb);
		ann.performClick(); // taking a member out of the full group
		assertTrue(!ann.isChecked() && !ShadowDialog.getLatestDialog().isShowing());
		// Ann is ticked again so that she is the one returned.
		ann.performClick();

		screen.findViewById(R.id.group_chat_select_done).performClick();
		assertEquals(10, shadowOf(screen).getResultCode());
		Intent data = shadowOf(screen).getResultIntent();
		// The result holds the count of picked users, then the name and the prefixed number:
		// callprefix 9 plus short number 1001 gives 91001.
		assertEquals(1, data.getIntExtra("account", 0));
		assertEquals("Ann", data.getStringExtra("username"));
		assertEquals("91001", data.getStringExtra("usernumber"));
	}

	@Test
	public void contactInfoAndCallDetailsOpenTheDialerWithTheNumber() {
		httpgetdataserver http = Robolectric.buildService(httpgetdataserver.class).create().get();
		// bindService for httpgetdataserver from the screens below connects to this service
		// instance.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, httpgetdataserver.class),
				new ComponentName(app, httpgetdataserver.class), http.onBind(null));
		Activity info = Robolectric.buildActivity(ShowContactInfo.class, new Intent(app, ShowContactInfo.class)
				.putExtra("username", "Ann").putExtra("usernumber", "85291234567")).setup().get();
		info.findViewById(R.id.user_image_number).performClick();
		Intent dial = shadowOf(info).getNextStartedActivity();
		// The started intent is given to Dialer as-is, so the number must travel in it.
		Dialer dialer = Robolectric.buildActivity(Dialer.class, dial).setup().get();
		assertEquals("85291234567", ((TextView) dialer.findViewById(R.id.dialer_number)).getText().toString());

		DBAdapter db = new DBAdapter(app);
		db.open();
		ContentValues row = new ContentValues();
		// The log stores a SIP URI; the history screen shows only the digits between "sip:" and
		// "@".
		row.put(Calls.NUMBER, "<sip:85291230000@127.0.0.1>");
		row.put(Calls.DATE, System.currentTimeMillis());
		row.put(Calls.TYPE, Calls.OUTGOING_TYPE);
		row.put(Calls.DURATION, 65);
		// insertCallLog returns a long, but the screen reads "_id" as an int extra.
		int id = (int) db.insertCallLog(row);
		db.close();
		Activity history = Robolectric.buildActivity(showcallhistory.class,
				new Intent(app, showcallhistory.class).putExtra("_id", id)).setup().get();
		assertEquals("85291230000", ((TextView) history.findViewById(R.id.callBackNumber)).getText().toString());
		history.findViewById(R.id.call_history_call).performClick();
		dial = shadowOf(history).getNextStartedActivity();
		dialer = Robolectric.buildActivity(Dialer.class, dial).setup().get();
		assertEquals("85291230000", ((TextView) dialer.findViewById(R.id.dialer_number)).getText().toString());

		Activity gone = Robolectric.buildActivity(showcallhistory.class,
				new Intent(app, showcallhistory.class).putExtra("_id", id + 1)).setup().get(); // no such row
		gone.findViewById(R.id.call_history_call).performClick();
		// With no matching row, the call button finishes the screen instead of starting Dialer.
		assertTrue(gone.isFinishing());
	}
}
