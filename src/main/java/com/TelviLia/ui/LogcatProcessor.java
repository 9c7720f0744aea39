/*
 * Runs "logcat -v time" as a child process on its own thread and hands each output line to the
 * subclass's onNewline, and any failure to onError. The process is shared with stopCatter under
 * the thread object's monitor, so another thread can end it, and the finally block ends it when
 * reading stops.
 */
package com.TelviLia.ui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Thread that runs logcat and hands each line it prints to onNewline. stopCatter ends the logcat
 * process, which ends the thread.
 */
public abstract class LogcatProcessor extends Thread {

	/**
	 * "-v time" puts a timestamp before each line.
	 */
	private static final String[] LOGCAT_CMD = new String[] { "logcat", "-v", "time" };
	private static final int BUFFER_SIZE = 1024;

	private Process mLogcatProc = null;

	public LogcatProcessor() {
		super("LogcatProcessor");
	}

	@Override
	public void run() {
		Process proc;
		try {
			proc = Runtime.getRuntime().exec(LOGCAT_CMD);
		} catch (IOException e) {
			onError("Can't start " + LOGCAT_CMD[0], e);
			return;
		}
		// Published under the lock, so a stopCatter from another thread sees the process and can
		// destroy it.
		synchronized (this) {
			mLogcatProc = proc;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(proc.getInputStream()), BUFFER_SIZE);
			String line;
			// readLine blocks, so an interrupt alone does not stop the loop until a line arrives;
			// destroying the process ends the stream and the loop.
			while (!isInterrupted() && (line = reader.readLine()) != null) {
				onNewline(line);
			}
		} catch (IOException e) {
			onError("Error reading from " + LOGCAT_CMD[0], e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
			// Runs after any end of reading, so the logcat process does not outlive the thread.
			stopCatter();
		}
	}

	/**
	 * Calling it again, or before the process exists, does nothing.
	 */
	public synchronized void stopCatter() {
		if (mLogcatProc == null) {
			return;
		}
		mLogcatProc.destroy();
		mLogcatProc = null;
	}

	public abstract void onError(String error, Throwable e);

	public abstract void onNewline(String line);
}
