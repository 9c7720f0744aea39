package com.TelviLia.ui;

import java.io.PrintWriter;
import java.io.StringWriter;

import android.content.Context;

import com.TelviLia.utils.Log;

/**
 * The process-wide handler of uncaught exceptions: it writes the crash into the app's log file
 * through utils.Log and hands the exception on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String THIS_FILE = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		if (Log.MYLOG_PATH_SDCARD_DIR.length() > 0) {
			Log.writeLogtoFile("e", THIS_FILE, "thread " + thread.getName() + ": " + trace);
		}
		Log.e(THIS_FILE, "uncaught exception in " + thread.getName(), ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
