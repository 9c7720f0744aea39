/*
 * Gathers network, file and notification helpers behind a Runnable whose run does nothing.
 * getLocalHostIp finds a local IPv4 address, and testtlsvphone can open a TLS connection to a host
 * on port 443 from a chosen local address and port. checkisdelete and deleteFile together support
 * pruning log files whose names carry none of the last three days' date stamps.
 * SendNotifToHome_xmpp_chat reports a chat status by broadcast. The static fields are shared by
 * every instance.
 */
package com.TelviLia.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.util.InetAddressUtils;

public class Proc_Connect_xmpp_Thread implements Runnable {
	public static final String THIS_FILE = "Proc_Connect_xmpp_Thread";
	public Context context;
	static public int isstart = 0;
	/**
	 * checkisdelete keeps only the part before "--" (yyyy-MM-dd), so file names are matched by
	 * day, not by time.
	 */
	public DateFormat logfile = new SimpleDateFormat("yyyy-MM-dd--HH-mm-ss-SSS");
	static public CheckLiveRunnable checklive = null;
	public static long currtime = 0;
	public static long reconnecttimes = 0;
	static public String MYLOG_PATH_SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/log/";

	/**
	 * Holds a private copy of a parameter map and a running flag; run here is empty, so subclasses
	 * supply the work.
	 */
	public abstract class CheckLiveRunnable implements Runnable {
		public HashMap<String, Object> httpmap = null;
		// 是否运行的标志
		public boolean haverun = false;

		/**
		 * Copying the entries keeps later changes to the caller's map out of this one, though the
		 * values themselves are shared; a null map leaves an empty copy.
		 */
		public CheckLiveRunnable(HashMap<String, Object> httpmapIN) {
			httpmap = new HashMap<String, Object>();
			if (httpmapIN != null)
				httpmap.putAll(httpmapIN);
		}

		/**
		 * Only clears the flag and logs; nothing here interrupts a running thread.
		 */
		public void stop() {
			haverun = false;
			Log.i(THIS_FILE, " CheckLiveRunnable run .....  stop haverun:" + haverun);
		}

		public void run() {
		}
	}

	public Proc_Connect_xmpp_Thread(Context contextIN, int type) {
		context = contextIN;
	}

	/**
	 * Walks the interfaces and their addresses in enumeration order and returns the first
	 * non-loopback IPv4 address, or null if none matches or the interface list can't be read.
	 */
	public InetAddress getLocalHostIp() {
		InetAddress ret = null;
		try {
			Enumeration<NetworkInterface> enumNet = NetworkInterface.getNetworkInterfaces();
			while (enumNet.hasMoreElements()) {
				NetworkInterface nitem = enumNet.nextElement();
				Enumeration<InetAddress> enumIp = nitem.getInetAddresses();
				while (enumIp.hasMoreElements()) {
					InetAddress ipitem = enumIp.nextElement();
					if (!ipitem.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ipitem.getHostAddress())) {
						return ipitem;
					}
				}
			}

		} catch (SocketException e) {
			Log.e("feige", "获取本地ip地址失败");
			e.printStackTrace();
		}
		return ret;

	}

	public void testtlsvphone(InetAddress lockip, int lockport, String hostname) {
		// A null address or host name, or a negative port, is logged and nothing connects; port 0
		// passes and lets the system pick the local port.
		if (lockip == null || lockport < 0 || hostname == null) {
			Log.e(THIS_FILE, "InetAddress :" + lockip + " on port :" + lockport + " hostname:" + hostname);
			return;
		}

		SSLSocketFactory sf = (SSLSocketFactory) SSLSocketFactory.getDefault();

		SSLSocket s = null;
		Log.e(THIS_FILE, "Creating a SSL Socket For " + hostname + " on port 443");
		Log.e(THIS_FILE, "Creating a SSL Socket For lockip " + lockip.getHostAddress() + " on lockport " + lockport);
		try {
			// The local end is bound to lockip:lockport, so a port already in use fails here as a
			// logged IOException.
			s = (SSLSocket) sf.createSocket(hostname, 443, lockip, lockport);
			Log.e(THIS_FILE, "testtlsvphone " + hostname + "begin handshake getLocalPort:" + s.getLocalPort());
			// Certificate or protocol failures surface here as IOException; the outcome is
			// reported only through the log.
			s.startHandshake();
			s.close();
			Log.e(THIS_FILE, "testtlsvphone Handshaking Complete" + hostname);
		} catch (UnknownHostException e) {
			Log.e(THIS_FILE, " hostname:" + hostname + e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(THIS_FILE, " hostname:" + hostname + e.toString());
			e.printStackTrace();
		} finally {
			if (s != null)
				try {
					s.close();
				} catch (IOException e) {
					Log.e(THIS_FILE, "close hostname:" + hostname + e.toString());
					e.printStackTrace();
				}
		}
	}

	public void deleteFile(File file) {
		// For a directory the children are deleted first, depth-first, because a non-empty
		// directory can't be removed; the final delete then removes the directory itself.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	// 判断是否需要删除文件
	public final boolean checkisdelete(String filename) {
		// Returns false for a null name or a name containing today's, yesterday's or the day
		// before's stamp, and true otherwise, so the three most recent days are kept.
		if (filename == null)
			return false;
		Date time1 = new Date();
		Date date = new Date();
		String resultyear = logfile.format(date);
		int biaoshi = resultyear.indexOf("--");
		if (biaoshi > 0)
			resultyear = resultyear.substring(0, biaoshi);
		// One day is 86,400,000 ms and two days 172,800,000 ms, both within int range before
		// widening to long.
		date = new Date(time1.getTime() - 3600 * 24 * 1000);
		String resultyear1 = logfile.format(date);
		biaoshi = resultyear1.indexOf("--");
		if (biaoshi > 0)
			resultyear1 = resultyear1.substring(0, biaoshi);

		Log.e(THIS_FILE, " Proc_Connect_xmpp_Thread live date1=" + resultyear1);

		date = new Date(time1.getTime() - 3600 * 24 * 1000 * 2);
		String resultyear2 = logfile.format(date);
		biaoshi = resultyear2.indexOf("--");
		if (biaoshi > 0)
			resultyear2 = resultyear2.substring(0, biaoshi);

		// Matching is by substring, so a name holding no date at all also yields true.
		if (filename.indexOf(resultyear) >= 0 || filename.indexOf(resultyear1) >= 0 || filename.indexOf(resultyear2) >= 0) {
			return false;
		}

		Log.e(THIS_FILE, " Proc_Connect_xmpp_Thread live date2=" + resultyear2);

		return true;
	}

	@Override
	public void run() {

	}

	/**
	 * Reads the user name, call prefix and group flags from preferences and returns early when
	 * getgroupmem is anything other than "0"; both paths return 0.
	 */
	public int GetGroupInfo() {
		PreferencesProviderWrapper mPreferencesProviderWrapper = new PreferencesProviderWrapper(context);;
		String myusername = mPreferencesProviderWrapper.getPreferenceStringValue("username", "");
		String provisioningname = mPreferencesProviderWrapper.getPreferenceStringValue("callprefix", "");

		String getgroupmem = mPreferencesProviderWrapper.getPreferenceStringValue("getgroupmem", "0");
		String groupmaster = mPreferencesProviderWrapper.getPreferenceStringValue("groupmaster", "groupmaster");

		if (getgroupmem != null && !getgroupmem.equalsIgnoreCase("0"))
			return 0;

		HashMap<String, String> subjectval = new HashMap<String, String>();
		subjectval.put("subject", "17");
		subjectval.put("groupmsgfrom", provisioningname + myusername);

		return 0;

	}

	/**
	 * Only the status and the type "xmppchat" go into the broadcast intent, and the result is 0.
	 */
	public int SendNotifToHome_xmpp_chat(String status, String from, int msgtype) {
		Log.d(THIS_FILE, "SendNotifToHome_xmpp_chat registerstatue:" + status);
		Intent intent = new Intent("com.TelviLia.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		intent.putExtra("registerstatue", status);
		intent.putExtra("type", "xmppchat");
		context.sendBroadcast(intent);

		return 0;
	}
}
