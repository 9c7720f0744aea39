package com.TelviLia.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.TelviLia.R;
import com.TelviLia.utils.Log;
import com.TelviLia.utils.copyMediaFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * "Log email" of the settings tab: mails the log files that utils.Log writes. The files are copied
 * to the cache and handed to the mail app through the logemailui FileProvider, attached to an
 * ACTION_SEND (ACTION_SEND_MULTIPLE for more than one file).
 */
public class logemailui extends Activity {
	public final String THIS_FILE = "logemailui";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Log.MYLOG_PATH_SDCARD_DIR.length() == 0) {
			Log.setLogLevel(Log.LOG_LEVEL, this);
		}
		ArrayList<Uri> uris = new ArrayList<Uri>();
		File[] files = new File(Log.MYLOG_PATH_SDCARD_DIR).listFiles();
		File dir = new File(getCacheDir(), "logemail");
		dir.mkdirs();
		if (files != null) {
			for (File file : files) {
				if (!file.isFile() || !file.getName().endsWith(Log.MYLOGFILEName))
					continue;
				File copy = new File(dir, file.getName());
				try {
					new copyMediaFile().copyfile(file, copy, true);
					uris.add(FileProvider.getUriForFile(this, getPackageName() + ".logemailui", copy));
				} catch (IOException e) {
					Log.e(THIS_FILE, "copy " + file + ": " + e);
				}
			}
		}
		if (uris.size() == 0) {
			Toast.makeText(this, R.string.logemailui_nolog, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.logemailui_subject));
		if (uris.size() == 1) {
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		} else {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, getString(R.string.logemailui_subject)));
		finish();
	}
}
