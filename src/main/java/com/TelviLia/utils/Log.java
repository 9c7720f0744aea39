/*
 * Level-gated logging that sends each accepted message both to Logcat and to a daily text file.
 * setLogLevel must run first: it sets LOG_LEVEL, which starts at 0 and so turns every method off,
 * and it computes the directory the files go to. Each of the ten v/d/i/w/e methods timestamps the
 * message with formatter, appends it through writeLogtoFile and then passes it to
 * android.util.Log; the thresholds are 1 for e, 2 for w, 3 for i, 4 for d and 5 for v. Files
 * rotate by index once one passes 10 MiB. Those methods are static synchronized, so they serialize
 * on the class and take turns using the shared SimpleDateFormat objects.
 */
package com.TelviLia.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class Log {
	// 输出日志的重要程度级别，高于您所设置的级别的log将被输出，比如您把级别设置为warnning。
	public static int LOG_LEVEL = 0;

	/**
	 * @description 自定义的Log日志调试器 作用：
	 *              可以通过修改0-5来开修改输出的log内容 0:关闭所有的输出 1:error 2:warning
	 *              3:information 4:debug 5:verbol
	 */
	// 日志文件格式
	public static DateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd-HH-mm-ss-SSS");
	/**
	 * Directory for the log files, set by setLogLevel.
	 */
	public static String MYLOG_PATH_SDCARD_DIR = "";
	/**
	 * Day count that getDateBefore subtracts.
	 */
	public static int SDCARD_LOG_FILE_SAVE_DAYS = 3;
	/**
	 * Suffix after the day and index, giving names such as "<yyyy-MM-dd>0Log.txt".
	 */
	public static String MYLOGFILEName = "Log.txt";// 本类输出的日志文件名称
	public static int fileno = 0;
	public static DateFormat myLogSdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss-SSS");
	/**
	 * The "--" separates the day from the time so writeLogtoFile can cut the name back to
	 * yyyy-MM-dd, giving one file series per day.
	 */
	public static DateFormat logfile = new SimpleDateFormat(
			"yyyy-MM-dd--HH-mm-ss-SSS");

	/**
	 * Walks up from the app-specific external files directory to the first ancestor whose path no
	 * longer contains "/Android". It then sets the log directory to Documents/TelviLia/log/
	 * beneath that ancestor; the earlier assignments to MYLOG_PATH_SDCARD_DIR are overwritten, so
	 * only the last one takes effect.
	 */
	public static void setLogLevel(int level, Context context) {
		LOG_LEVEL = level;
		File file = new File(context.getExternalFilesDir(null)
				.getAbsolutePath());
		// For /storage/emulated/0/Android/data/<package>/files the loop steps up through
		// <package>, data and Android and stops at /storage/emulated/0; requireNonNull throws
		// NullPointerException if it climbs past the root.
		do {
			Objects.requireNonNull(file);
			File file2 = (File) file;
			file = file.getParentFile();

			Objects.requireNonNull(file);
			file2 = file;
		} while (file.getAbsolutePath().contains("/Android"));

		String savePath = file.getAbsolutePath() + "/" + Environment.DIRECTORY_DOCUMENTS + "/TelviLia/log/";
		MYLOG_PATH_SDCARD_DIR = context.getFilesDir().getAbsolutePath() + "/TelviLia/log/";
		MYLOG_PATH_SDCARD_DIR = savePath;

		System.out.println("savePath:" + savePath);

		MYLOG_PATH_SDCARD_DIR = context.getExternalFilesDir("log").getAbsolutePath();
		MYLOG_PATH_SDCARD_DIR = file.getAbsolutePath()  + "/" + Environment.DIRECTORY_DOCUMENTS + "/TelviLia/log/";

		System.out.println("MYLOG_PATH_SDCARD_DIR:" + MYLOG_PATH_SDCARD_DIR);
	}

	/**
	 * Timestamps the message with formatter, writes it to the file before Logcat and labels the
	 * file line "verbor"; the file line also gets its own myLogSdf time in front.
	 */
	public static synchronized void v(String tag, String msg) {
		if (LOG_LEVEL >= 5) {
			String reg = formatter.format(new Date());
			writeLogtoFile("verbor", tag, reg + " :" + msg);
			android.util.Log.v(tag, reg + " :" + msg);
		}
	}

	public static synchronized void v(String tag, String msg, Throwable tr) {
		if (LOG_LEVEL >= 5) {
			String reg = formatter.format(new Date());
			writeLogtoFile("verbor", tag, reg + " :" + msg);
			android.util.Log.v(tag, reg + " :" + msg, tr);
		}

	}

	/**
	 * Threshold 4, so below that level the d calls elsewhere in this package reach neither Logcat
	 * nor the file.
	 */
	public static synchronized void d(String tag, String msg) {
		if (LOG_LEVEL >= 4) {
			String reg = formatter.format(new Date());
			writeLogtoFile("debug", tag, reg + " :" + msg);
			android.util.Log.d(tag, reg + " :" + msg);
		}
	}

	public static synchronized void d(String tag, String msg, Throwable tr) {
		if (LOG_LEVEL >= 4) {
			String reg = formatter.format(new Date());
			writeLogtoFile("debug", tag, reg + " :" + msg);
			android.util.Log.d(tag, reg + " :" + msg, tr);
		}

	}

	public static synchronized void i(String tag, String msg) {
		if (LOG_LEVEL >= 3) {
			String reg = formatter.format(new Date());
			writeLogtoFile("info", tag, reg + " :" + msg);
			android.util.Log.i(tag, reg + " :" + msg);
		}
	}

	public static synchronized void i(String tag, String msg, Throwable tr) {
		if (LOG_LEVEL >= 3) {
			String reg = formatter.format(new Date());
			writeLogtoFile("info", tag, reg + " :" + msg);
			android.util.Log.i(tag, reg + " :" + msg, tr);
		}

	}

	public static synchronized void w(String tag, String msg) {
		if (LOG_LEVEL >= 2) {
			String reg = formatter.format(new Date());
			writeLogtoFile("warning", tag, reg + " :" + msg);
			android.util.Log.w(tag, reg + " :" + msg);
		}
	}

	public static synchronized void w(String tag, String msg, Throwable tr) {
		if (LOG_LEVEL >= 2) {
			String reg = formatter.format(new Date());
			writeLogtoFile("warning", tag, reg + " :" + msg);
			android.util.Log.w(tag, reg + " :" + msg, tr);
		}
	}

	/**
	 * Threshold 1 makes errors the last output still on; only level 0 silences them.
	 */
	public static synchronized void e(String tag, String msg) {
		if (LOG_LEVEL >= 1) {
			String reg = formatter.format(new Date());
			writeLogtoFile("error", tag, reg + " :" + msg);
			android.util.Log.e(tag, reg + " :" + msg);
		}
	}

	public static synchronized void e(String tag, String msg, Throwable tr) {
		if (LOG_LEVEL >= 1) {
			String reg = formatter.format(new Date());
			writeLogtoFile("error", tag, reg + " :" + msg);
			android.util.Log.e(tag, reg + " :" + msg, tr);
		}
	}

	/**
	 * Does nothing unless external storage is mounted; otherwise it appends one line, "<time>
	 * <type>    <tag>    <text>", to today's current file.
	 */
	public static synchronized void writeLogtoFile(String mylogtype, String tag, String text) {// 新建或打开日志文件
		if (!Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED))
			return;
		String filename = logfile.format(new Date());
		if (filename == null) {
			return;
		}
		// Keeps only the part before "--", the yyyy-MM-dd day.
		int index = filename.indexOf("--");
		if (index > 0) {
			filename = filename.substring(0, index);
		}
		Date nowtime = new Date();
		String needWriteMessage = myLogSdf.format(nowtime) + "    "
				+ mylogtype + "    " + tag + "    " + text;
		java.io.File file = new java.io.File(MYLOG_PATH_SDCARD_DIR);

		// The mkdirs result is ignored; if the directory still does not exist, FileWriter throws
		// IOException, which is caught below.
		if (!file.exists())
			file.mkdirs();
		filename = GetFileName(filename);
		if (filename == null)
			return;
		java.io.File mylogFile = new java.io.File(MYLOG_PATH_SDCARD_DIR,
				filename + MYLOGFILEName);
		FileWriter filerWriter;
		try {
			// true opens the file in append mode, so earlier lines stay.
			filerWriter = new FileWriter(mylogFile, true);// 后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
			BufferedWriter bufWriter = new BufferedWriter(filerWriter);
			try {
				bufWriter.write(needWriteMessage);
				bufWriter.newLine();
			} finally {
				// Closing the BufferedWriter flushes it and closes the FileWriter, so the second
				// close has no effect.
				bufWriter.close();
				filerWriter.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the day name plus the first index from 0 to 9 whose file is missing or at most 10
	 * MiB (10,485,760 bytes). If day0 is 12 MB and day1 is absent it returns day + "1"; if all ten
	 * are over the limit, the loop ends with i at 10 and that file is appended to without a size
	 * check.
	 */
	public static String GetFileName(String filename) {
		if (filename == null)
			return null;
		int i = 0;
		for (i = 0; i < 10; i++) {
			java.io.File mylogFile = new java.io.File(MYLOG_PATH_SDCARD_DIR,
					filename + i + MYLOGFILEName);
			if (!mylogFile.exists())
				return (filename + i);
			if (mylogFile.length() <= 10 * 1024 * 1024)
				return (filename + i);
		}
		return filename + i;
	}

	/**
	 * Returns the current time moved back SDCARD_LOG_FILE_SAVE_DAYS days; Calendar is lenient by
	 * default, so on the 2nd of a month subtracting 3 rolls into the previous month.
	 */
	public static Date getDateBefore() {
		Date nowdate = new Date();
		Calendar now = Calendar.getInstance();
		now.setTime(nowdate);
		now.set(Calendar.DATE, now.get(Calendar.DATE) - SDCARD_LOG_FILE_SAVE_DAYS);
		return now.getTime();
	}
}
