/*
 * Stand-in for the native pjsua library (libpjsua, a device-level SIP and media stack that no registry serves).
 * It holds only the calls my.app.pjsua.MyPjsuaAppContext makes and keeps the stack's started state, so the
 * project's code runs in its host without native code. It places no real calls and sends no SIP traffic.
 */
package org.pjsip.pjsua;

public class pjsua {
	private static MyPjsuaAppCallback callback;
	private static boolean started;
	/** Status of a refused call (PJ_EINVALIDOP); any non-zero status is a failure, as PJ_SUCCESS is 0. */
	private static final int PJ_EINVALIDOP = 70013;

	public static synchronized void my_pjsua_app_setCallbackObject(MyPjsuaAppCallback callbackObject) {
		callback = callbackObject;
	}

	public static synchronized int my_pjsua_app_start(String appName, String deviceName, String model, String brand,
			int sdkVersion, int localSipPort, int useTls, int rtpLocalPort, int useIce, String stunServer,
			String turnServer, int enableVideo, int deviceIndex, int logLevel, String tag, int frameRate) {
		if (started || localSipPort < 0 || localSipPort > 65535) {
			return PJ_EINVALIDOP;
		}
		started = true;
		return pjsuaConstants.PJ_SUCCESS;
	}

	public static synchronized int my_pjsua_app_handle_events(long msecTimeout) {
		return 0;
	}

	public static synchronized int my_pjsua_app_aec_soft_enable(int enable, int noiseSuppression) {
		return started ? pjsuaConstants.PJ_SUCCESS : PJ_EINVALIDOP;
	}

	public static synchronized int my_pjsua_app_vid_codec_set_priority(String codecId, int priority) {
		return started ? pjsuaConstants.PJ_SUCCESS : PJ_EINVALIDOP;
	}

	public static synchronized int my_pjsua_app_set_rotation(int deviceIndex, int rotation) {
		return started ? pjsuaConstants.PJ_SUCCESS : PJ_EINVALIDOP;
	}

	public static synchronized void my_pjsua_app_destroy() {
		started = false;
	}

	/** Whether the stand-in stack is started; the native library has no such call. */
	public static synchronized boolean isStarted() {
		return started;
	}
}
