/*
 * Drives RecordPlayerService only through its broadcasts under Robolectric. A command goes out on
 * ACTION with an int "cmd" extra and string extras. Each reply comes back on ACTION + "_STATUS",
 * where a string "cmd" extra names the kind of reply. setUp starts the service and registers a
 * receiver that appends every reply to the shared status list, which await polls. Tests that
 * upload or download start a local BackendServer on a fixed port, and tearDown stops it. The
 * briefint and savecontact screens are also driven to check playback, the remaining-time label and
 * the email share.
 */
package com.TelviLia.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.TelviLia.R;
import com.TelviLia.ui.SipHome;
import com.TelviLia.ui.briefint;
import com.TelviLia.ui.savecontact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.BackendServer;

/** RecordPlayerService as the home starts it: play, record, upload and download over its broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest {

	/**
	 * Commands and replies share this string: a reply adds the "_STATUS" suffix, so a change here
	 * must match the service's receiver.
	 */
	static final String ACTION = "com.TelviLia.phone.ACTION_XMPP_CHAT_RECORD_PLAYER";
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Replies pile up for the whole test, and await returns the first match in the list, so tests
	 * clear it before waiting for a cmd that may already be there.
	 */
	final List<Intent> status = new ArrayList<>();
	RecordPlayerService service;
	BackendServer backend;
	File dir;

	@Before
	public void setUp() throws Exception {
		// startCommand runs onStartCommand before any test sends a command, so the service is
		// already listening for the first send.
		service = Robolectric.buildService(RecordPlayerService.class).create().startCommand(0, 1).get();
		// The receiver is registered as not exported, so it only gets broadcasts from inside the
		// app, which is where the service's replies come from.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				status.add(i);
			}
		}, new IntentFilter(ACTION + "_STATUS"), Context.RECEIVER_NOT_EXPORTED);
		// Tests pass this folder with a trailing slash added, and the file name goes in a separate
		// extra.
		dir = new File(app.getFilesDir(), "media/");
		dir.mkdirs();
	}

	@After
	public void tearDown() {
		// backend stays null in tests that need no file server, and a test that stops its own
		// server sets it back to null so it is not stopped twice.
		if (backend != null)
			backend.stop();
	}

	/**
	 * Extras come in name and value pairs: send(c, "a", "1", "b", "2") puts a=1 and b=2. An odd
	 * count throws when extras[k + 1] runs past the end. setPackage keeps delivery inside the app,
	 * and idling the main looper runs the service's receiver before send returns.
	 */
	void send(int cmd, String... extras) {
		Intent i = new Intent(ACTION).setPackage(app.getPackageName()).putExtra("cmd", cmd);
		for (int k = 0; k < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		app.sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (real time: the service works on its own threads) for a status broadcast with this cmd. */
	Intent await(String cmd) throws InterruptedException {
		// 200 passes of 50 ms give about ten seconds. After that it returns null, so a caller
		// either fails its assertNotNull or throws when it reads an extra. Each pass idles the
		// main looper so that replies posted from worker threads get delivered.
		for (int n = 0; n < 200; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent i : status)
				if (cmd.equals(i.getStringExtra("cmd")))
					return i;
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * Overwrites any file of the same name in dir with the UTF-8 bytes of text.
	 */
	File file(String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/**
	 * Reads a whole URL so uploaded bytes can be compared with what the file server now serves.
	 */
	static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * Gives the year and two-digit month between slashes, the folder level the upload test expects
	 * in a file server URL.
	 */
	static String month() {
		return new SimpleDateFormat("/yyyy/MM/").format(new Date());
	}

	@Test
	public void theHomeStartsTheServiceAndStopsItOnQuit() {
		ActivityController<SipHome> home = Robolectric.buildActivity(SipHome.class).setup();
		// has takes entries off the shadow's queue of started or stopped services, so each entry
		// can be matched only once.
		assertTrue(has(true, RecordPlayerService.class));
		home.pause().stop().destroy();
		assertTrue(has(false, RecordPlayerService.class));
		assertNull(SipHome.recorderplayerintent);
	}

	/**
	 * Drains the chosen queue until it finds an intent for this class. Entries passed over on the
	 * way are gone for any later call.
	 */
	boolean has(boolean started, Class<?> service) {
		for (Intent i; (i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null;)
			if (service.getName().equals(i.getComponent().getClassName()))
				return true;
		return false;
	}

	@Test
	public void callDetailsPlaysTheRecordingAndStopsItOnLeaving() throws Exception {
		File rec = file("call.3gp", "recording");
		// Registers media info so the shadow player can open this path with a 125000 ms duration,
		// which the seek bar's max must then equal.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec.getPath()), new ShadowMediaPlayer.MediaInfo(125000, 0));
		ActivityController<briefint> ctl = Robolectric.buildActivity(briefint.class,
				new Intent(app, briefint.class).putExtra("Outcallnum", "85261234567").putExtra("record_path", rec.getPath()))
				.setup();
		briefint screen = ctl.get();
		((ImageButton) screen.findViewById(R.id.play_record_btn)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The "0" reply arrives once playback has started.
		assertNotNull(await("0"));
		assertEquals(125000, ((ProgressBar) screen.findViewById(R.id.xmpp_chat_seek)).getMax());

		// Moves the main looper's clock 20 s ahead, so the ticks begin reporting a position of
		// 20000 ms or more.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));
		Intent tick; // a tick each second; skip one taken before the clock moved
		do {
			status.clear();
			tick = await("9");
		} while (tick.getIntExtra("currentposition", 0) < 20000);
		// The label shows the time left: 125000 - 20000 = 105000 ms, which is 105 s, or 01:45.
		assertEquals("01:45", ((TextView) screen.findViewById(R.id.record_time)).getText().toString());

		// Leaving the screen stops playback: a "2" reply arrives and the service's player field is
		// cleared.
		ctl.pause().stop().destroy();
		assertNotNull(await("2"));
		assertNull(service.recorderplayer_file.mPlayer);

		status.clear(); // the twin screen savecontact plays the same way
		savecontact twin = Robolectric.buildActivity(savecontact.class,
				new Intent(app, savecontact.class).putExtra("record_path", rec.getPath())).setup().get();
		twin.findViewById(R.id.play_record_btn).performClick();
		assertNotNull(await("0"));
		assertEquals(125000, ((ProgressBar) twin.findViewById(R.id.xmpp_chat_seek)).getMax());

		// A file under the external TelviLia folder is shared as a content URI with authority
		// com.TelviLia.logemailui, path segment telvilia and the file name, and it carries a read
		// grant.
		File kept = new File(Environment.getExternalStorageDirectory(), "TelviLia/call.3gp"); // where the app keeps its media
		kept.getParentFile().mkdirs();
		Files.write(kept.toPath(), new byte[] { 1 });
		savecontact mail = Robolectric.buildActivity(savecontact.class,
				new Intent(app, savecontact.class).putExtra("record_path", kept.getPath())).setup().get();
		mail.findViewById(R.id.send_email_touser).performClick();
		Intent sent = shadowOf(mail).getNextStartedActivity();
		assertEquals(Uri.parse("content://com.TelviLia.logemailui/telvilia/call.3gp"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void recordsAVoiceClipAndUploadsItAsPtt() throws Exception {
		backend = BackendServer.start(BackendServer.PORT);
		// Record start takes the folder and file name. The recorder exists as soon as send
		// returns, because send idles the looper.
		send(RecordPlayerService.CMD_RECORD_START, "filepath", dir.getPath() + "/", "Filename", "clip.mp3");
		assertNotNull(service.recorderplayer_file.mRecorder);
		// The "10" reply is a recording tick that carries recordfilesize.
		Intent tick = await("10");
		assertEquals(1, tick.getIntExtra("recordfilesize", 0));

		file("clip.mp3", "voice"); // what the device's recorder writes; the shadow recorder writes nothing
		// Stopping with SendMsg "ptt" also uploads the clip. The "6" reply reports the outcome and
		// the type "acc", and its fileurl serves the clip's bytes.
		send(RecordPlayerService.CMD_RECORD_STOP, "SendMsg", "ptt", "subject", "2");
		assertNull(service.recorderplayer_file.mRecorder);
		Intent done = await("6");
		assertEquals("true", done.getStringExtra("uploadresult"));
		assertEquals("acc", done.getStringExtra("filetype"));
		assertArrayEquals("voice".getBytes("UTF-8"), get(done.getStringExtra("fileurl")));
	}

	@Test
	public void uploadsAFileToTheFileServerOnceAndDownloadsIt() throws Exception {
		backend = BackendServer.start(BackendServer.PORT);
		file("note.mp3", "note");
		// The upload command takes "fileaddr" as the folder. The other commands here take their
		// own extra names, which must be spelled as shown.
		send(RecordPlayerService.CMD_HTTP_UPLOAD_START, "fileaddr", dir.getPath() + "/", "Filename", "note.mp3",
				"SendMsg", "chat", "subject", "2");
		Intent done = await("6");
		assertEquals("true", done.getStringExtra("uploadresult"));
		// The file server URL is /files, then the year and month folder, then the name, on the
		// port BackendServer listens on.
		String url = "http://127.0.0.1:18789/files" + month() + "note.mp3";
		assertEquals(url, done.getStringExtra("fileurl"));
		assertEquals("mp3", done.getStringExtra("filetype"));
		// Waits a little and drains the looper again so that a second "6" reply, if one were sent,
		// would be counted below.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		int sixes = 0;
		for (Intent i : status)
			if ("6".equals(i.getStringExtra("cmd")))
				sixes++;
		assertEquals("one command, one upload", 1, sixes);

		// The download reply "8" echoes msgid and gives the folder and name of the saved copy,
		// which lands in the external TelviLia folder.
		send(RecordPlayerService.CMD_HTTP_DOWNLOAD_START, "fileurl", url, "msgid", "m1", "filetype", "mp3");
		Intent got = await("8");
		assertEquals("note.mp3", got.getStringExtra("Filename"));
		assertEquals("m1", got.getStringExtra("msgid"));
		File saved = new File(got.getStringExtra("filepath"), got.getStringExtra("Filename"));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "TelviLia/note.mp3"), saved);
		assertEquals("note", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

		status.clear(); // a file the server does not have: no name comes back
		// A URL the server has no file for still gets an "8" reply, but without a Filename.
		send(RecordPlayerService.CMD_HTTP_DOWNLOAD_START, "fileurl", url.replace("note", "gone"), "msgid", "m2", "filetype", "mp3");
		assertNull(await("8").getStringExtra("Filename"));
	}

	@Test
	public void uploadsAPictureWithItsThumbnail() throws Exception {
		backend = BackendServer.start(BackendServer.PORT);
		file("pic.jpg", "picture");
		file("pic_th.jpg", "thumb");
		// The photo upload takes the thumbnail name in "Thnumbname". It succeeds only when both
		// files upload, and its reply carries both fileurl and thumbnailurl.
		send(RecordPlayerService.CMD_HTTP_UPLOAD_PHOTO_START, "fileaddr", dir.getPath() + "/", "Filename", "pic.jpg",
				"Thnumbname", "pic_th.jpg", "SendMsg", "ImageorVideo", "subject", "6", "filetype", "jpg");
		Intent done = await("6");
		assertEquals("true", done.getStringExtra("uploadresult"));
		assertArrayEquals("picture".getBytes("UTF-8"), get(done.getStringExtra("fileurl")));
		assertArrayEquals("thumb".getBytes("UTF-8"), get(done.getStringExtra("thumbnailurl")));
		assertTrue(new File(dir, "pic.jpg").exists()); // only the extension-less copy is removed
	}

	@Test
	public void aMissingThumbnailOrAFailedUploadSaysFalse() throws Exception {
		// The picture exists, but the named thumbnail does not, so the first upload reports
		// "false".
		file("pic.jpg", "picture");
		backend = BackendServer.start(BackendServer.PORT);
		send(RecordPlayerService.CMD_HTTP_UPLOAD_PHOTO_START, "fileaddr", dir.getPath() + "/", "Filename", "pic.jpg",
				"Thnumbname", "gone.jpg", "SendMsg", "ImageorVideo", "subject", "6", "filetype", "jpg");
		assertEquals("false", await("6").getStringExtra("uploadresult"));
		// The backend is stopped and nulled here so tearDown skips it; the next upload then finds
		// no server at all.
		backend.stop();
		backend = null;

		status.clear();
		send(RecordPlayerService.CMD_HTTP_UPLOAD_START, "fileaddr", dir.getPath() + "/", "Filename", "pic.jpg");
		assertEquals("false", await("6").getStringExtra("uploadresult"));

		status.clear(); // a server that answers but refuses the file
		com.sun.net.httpserver.HttpServer refusing = com.sun.net.httpserver.HttpServer
				.create(new java.net.InetSocketAddress("127.0.0.1", BackendServer.PORT), 0);
		final int[] tries = { 0 };
		refusing.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			tries[0]++;
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		refusing.start();
		try {
			send(RecordPlayerService.CMD_HTTP_UPLOAD_START, "fileaddr", dir.getPath() + "/", "Filename", "pic.jpg");
			assertEquals("false", await("6").getStringExtra("uploadresult"));
			// Two requests arrive for one command, so a 500 answer leads to exactly one more
			// attempt.
			assertEquals("sent once more after the refusal", 2, tries[0]);
		} finally {
			refusing.stop(0);
		}
	}
}
