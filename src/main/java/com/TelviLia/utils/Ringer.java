/*
 * Drives incoming-call alerts by vibrating and playing a ringtone on separate background threads.
 * ring reads the vibrate and ring preferences, picks the caller's contact ringtone or the given
 * system one, saves the audio mode and speaker state, and starts each thread only if ringer mode,
 * vibrate setting and ring volume allow. updateRingerMode re-applies those rules mid-call, and
 * stopRing interrupts both threads and restores the saved audio state. ring, stopRing and
 * updateRingerMode change the thread fields under the instance's lock.
 */
package com.TelviLia.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.TelviLia.models.CallerInfo;

public class Ringer {

	public static final String THIS_FILE = "Ringer";

	/**
	 * After each 1000 ms buzz the thread sleeps VIBRATE_LENGTH + PAUSE_LENGTH, giving 1 s on, 1 s
	 * off.
	 */
	public static final int VIBRATE_LENGTH = 1000; // ms
	public static final int PAUSE_LENGTH = 1000; // ms
	public Ringtone ringtone = null;
	public Vibrator vibrator;

	public Context context;

	/**
	 * A non-null thread field means that alert was started and not yet stopped; isRinging and the
	 * start checks rely on it.
	 */
	public VibratorThread vibratorThread = null;
	public RingerThread ringerThread = null;
	public boolean get_speack_on_status_old = false;
	public PreferencesProviderWrapper ProviderWrapper;

	/**
	 * Audio mode from before ringing, restored by stopRinger after MODE_RINGTONE was set.
	 */
	public int g_currentAudioMode = AudioManager.MODE_NORMAL;

	/**
	 *是否震动
	 */
	public String vibrate = "1";
	
	/**
	 * 是否铃声
	 */
	public String ring = "1";

	// 客户自定义铃声
	public Uri customRingtoneUri;

	public Ringer(Context context) {
		this.context = context;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * 响铃
	 */
	public void ring(String mybuddy, String ringtonesysUri) {
		// Preferences are re-read on each call, so a changed setting applies to the next ring; any
		// value but "1" disables that alert.
		Log.e(THIS_FILE, "==> ring() called...");

		ProviderWrapper = new PreferencesProviderWrapper(context);
		// 获取震动值
		vibrate = ProviderWrapper.getPreferenceStringValue("vibrate", "1");
		// 获取响铃
		ring = ProviderWrapper.getPreferenceStringValue("ring", "1");

		Log.e(THIS_FILE, "==> ring ring:" + ring);
		Log.e(THIS_FILE, "==> ring vibrate:" + vibrate);

		synchronized (this) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			// The old ringtone is stopped before replacement, since a running RingerThread reads
			// this field on each poll.
			if (ringtone != null) {
				ringtone.stop();
			}
			ringtone = getRingtone(mybuddy, ringtonesysUri);
			// Captured only while no ringer runs; otherwise the saved mode would be the
			// MODE_RINGTONE set below, and stopRinger would restore to it.
			if (ringerThread == null) {
				g_currentAudioMode = audioManager.getMode();
				get_speack_on_status_old = audioManager.isSpeakerphoneOn();
			}
			Log.e(THIS_FILE, "Starting ringer g_currentAudioMode:" + g_currentAudioMode);
			int ringerMode = audioManager.getRingerMode();
			if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
				Log.e(THIS_FILE, "skipping ring and vibrate because profile is Silent");
				return;
			}
			int vibrSetting = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
			Log.d(THIS_FILE, "v=" + vibrSetting + " rm=" + ringerMode);
			// If it's ringer type and ringer mode is vibrate
			if ((vibratorThread == null) && (vibrSetting == AudioManager.VIBRATE_SETTING_ON || ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
				if (vibrate.equals("1")) {
					vibratorThread = new VibratorThread();
					Log.e(THIS_FILE, "Starting vibrator...");
					vibratorThread.start();
				}
			}
			// Vibrate mode or zero ring volume ends here, leaving any vibrator started above
			// running.
			if (ringerMode == AudioManager.RINGER_MODE_VIBRATE || audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0) {
				Log.e(THIS_FILE, "skipping ring because profile is Vibrate OR because volume is zero");
				return;
			}
			if (ringtone == null) {
				Log.e(THIS_FILE, "No ringtone available - do not ring");
				return;
			}
			Log.e(THIS_FILE, "Starting ring with " + ringtone.getTitle(context));
			if (ringerThread == null) {
				if (ring.equals("1")) {
					ringerThread = new RingerThread();
					Log.e(THIS_FILE, "Starting ringer...");
					audioManager.setMode(AudioManager.MODE_RINGTONE);
					ringerThread.start();
				}
			}

		}

	}
	
	/**
	 * 是否铃声
	 * @return true=铃声，false=静音
	 */
	public boolean isRinging(){
		return ringerThread != null || vibratorThread != null;
	}
	
	/**
	 * 停止铃声
	 */
	public void stopRing() {
		synchronized (this) {
			Log.e(THIS_FILE, "==> stopRing() called...");
			stopVibrator();
			stopRinger();
		}
	}

	public final void stopRinger() {
		Log.e(THIS_FILE, "stopRinger .....");
		if (ringerThread != null) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// The join waits at most 250 ms, so the thread may still be finishing when the mode is
			// restored and the field cleared.
			ringerThread.interrupt();
			try {
				ringerThread.join(250);
			} catch (InterruptedException e) {
			} // Nothing to do here
			// Speakerphone is forced off only if it was off when ringing began; if it was on, it
			// is left as is.
			if (!get_speack_on_status_old)
				audioManager.setSpeakerphoneOn(false);
			Log.e(THIS_FILE, "stopRinger  g_currentAudioMode:" + g_currentAudioMode);
			audioManager.setMode(g_currentAudioMode);
			ringerThread = null;
		}
	}

	public final void stopVibrator() {
		if (vibratorThread != null) {
			vibratorThread.interrupt();
			try {
				vibratorThread.join(250);
			} catch (InterruptedException e) {
			} // Nothing change here
			vibratorThread = null;
		}
	}

	// If ringer mode changes in middle of incoming call
	public void updateRingerMode() {
		// Re-applies ring's rules with the preferences and ringtone from the last ring call:
		// silent stops everything, vibrate mode or zero volume stops only the ringer, otherwise
		// missing threads start.
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		synchronized (this) {
			int ringerMode = audioManager.getRingerMode();
			if (ringerThread == null)
				g_currentAudioMode = audioManager.getMode();
			if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
				stopRing();
				return;
			}

			int vibrSetting = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);

			// If it's ringer type and ringer mode is vibrate
			if ((vibratorThread == null) && (vibrSetting == AudioManager.VIBRATE_SETTING_ON || ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
				if (vibrate.equals("1")) {
					vibratorThread = new VibratorThread();
					vibratorThread.start();
				}
			}
			if (ringerMode == AudioManager.RINGER_MODE_VIBRATE || audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0) {
				stopRinger();
				return;
			}
			if (ringerThread == null) {
				if (ring.equals("1")) {
					ringerThread = new RingerThread();
					Log.e(THIS_FILE, "Starting ringer...");
					audioManager.setMode(AudioManager.MODE_RINGTONE);
					ringerThread.start();
				}
			}
		}
	}

	public class VibratorThread extends Thread {

		private VibratorThread() {
		}

		/**
		 * Loops until interrupted; the interrupt lands in sleep, and finally cancels any vibration
		 * in progress.
		 */
		public void run() {
			try {
				while (true) {
					vibrator.vibrate(VIBRATE_LENGTH);
					Thread.sleep(VIBRATE_LENGTH + PAUSE_LENGTH);
				}
			} catch (InterruptedException ex) {
				Log.e(THIS_FILE, "Vibrator thread interrupt");
			} finally {
				vibrator.cancel();
			}
			Log.e(THIS_FILE, "Vibrator thread exiting");
		}
	}

	public class RingerThread extends Thread {
		public boolean play = true;
		public long frist_press = 0;

		private RingerThread() {
		}

		/**
		 * Only clears the flag, so the loop ends after the current play finishes rather than at
		 * once.
		 */
		public void stopring() {
			play = false;
			if (ringtone != null) {
				ringtone.isPlaying();
			}
		}

		public void run() {
			try {
				frist_press = System.currentTimeMillis();
				boolean play_recent = true;

				// Plays, polls isPlaying every 100 ms until playback stops, then plays again while
				// play is true; a null ringtone ends the thread.
				while (play) {
					// Looping play
					if (ringtone != null) {
						ringtone.play();
						play_recent = ringtone.isPlaying();
						while (play_recent) {
							Log.e(THIS_FILE, "isPlaying:" + ringtone.isPlaying());
							Thread.sleep(100);
							System.currentTimeMillis();
							play_recent = ringtone != null ? ringtone.isPlaying() : false;
						}
					} else {
						return;
					}
				}
			} catch (InterruptedException ex) {
				Log.e(THIS_FILE, "Ringer thread interrupt");
			} finally {
				if (ringtone != null) {
					ringtone.stop();
				}
			}
			Log.e(THIS_FILE, "Ringer thread exiting");
		}
	}

	/**
	 * 获取铃音
	 * 
	 * @param callerId
	 *            来电者的userName
	 * @param sysUri
	 *            手机设置的系统铃声地址
	 * @return 铃音
	 */
	public final Ringtone getRingtone(String callerId, String sysUri) {
		
		// 默认使用系统铃声，联系人有自定义铃声时用联系人的
		Uri ringtoneUri = Uri.parse(sysUri);

		// The contact's ringtone overrides sysUri only when the caller resolves to an existing
		// contact with one set; a null Ringtone from RingtoneManager is handled in ring.
		CallerInfo mCallerInfo = CallerInfo.getCallerInfoFromSipUri(context, callerId);
		if (mCallerInfo != null && mCallerInfo.contactExists) {
			if (mCallerInfo.contactRingtoneUri != null) {
				Log.e(THIS_FILE, "Found ringtone for " + mCallerInfo.name);
				ringtoneUri = mCallerInfo.contactRingtoneUri;
			}
		}

		return RingtoneManager.getRingtone(context, ringtoneUri);
	}

}
