/*
 * Holds the settings that MyPjsuaAppContext reads when it starts the pjsua native library: SIP and
 * RTP ports, TLS and ICE switches, two STUN server strings, echo cancellation and noise
 * suppression, video, logging and the app name. The constructor fills every field through
 * defaultValue, and callers may then change any field before passing the object to
 * MyPjsuaAppContext.
 */
package my.app.pjsua;

/**
 * Application configuration data structure
 *
 */
public class MyPjsuaAppConfig {
	
	/* SIP, RTP, TLS and STUN */
	public int sipLocalPort;
	public int rtpLocalPort;
	public boolean useTLS;
	public boolean useICE;
	/**
	 * Each STUN string is a host with an optional colon and port; MyPjsuaAppContext.start resolves
	 * the part before the first colon and appends the port text unchanged, skipping null or empty
	 * strings.
	 */
	public String stunSrv1;
	public String stunSrv2;
	
	/* AEC and noise suppression */
	public boolean enableSoftAEC;
	public boolean enableNoiseSuppression;
	
	/* Video */
	public boolean enableVideo;
	
	/* Log */
	public int logLevel;
	public String logTag;
	/* appName */
	public String appName;
	
	
	public boolean isEnableNoiseSuppression() {
		return enableNoiseSuppression;
	}

	public void setEnableNoiseSuppression(boolean enableNoiseSuppression) {
		this.enableNoiseSuppression = enableNoiseSuppression;
	}

	/**
	 * defaultValue is final, so no subclass override can run here on a half-built object.
	 */
	public MyPjsuaAppConfig() {
		defaultValue();
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getStunSrv1() {
		return stunSrv1;
	}

	public void setStunSrv1(String stunSrv1) {
		this.stunSrv1 = stunSrv1;
	}

	public String getStunSrv2() {
		return stunSrv2;
	}

	public void setStunSrv2(String stunSrv2) {
		this.stunSrv2 = stunSrv2;
	}

	public int getSipLocalPort() {
		return sipLocalPort;
	}

	public void setSipLocalPort(int sipLocalPort) {
		this.sipLocalPort = sipLocalPort;
	}

	public int getRtpLocalPort() {
		return rtpLocalPort;
	}

	public void setRtpLocalPort(int rtpLocalPort) {
		this.rtpLocalPort = rtpLocalPort;
	}

	public boolean isUseTLS() {
		return useTLS;
	}

	public void setUseTLS(boolean useTLS) {
		this.useTLS = useTLS;
	}

	public boolean isUseICE() {
		return useICE;
	}

	public void setUseICE(boolean useICE) {
		this.useICE = useICE;
	}

	public boolean isEnableSoftAEC() {
		return enableSoftAEC;
	}

	public void setEnableSoftAEC(boolean enableSoftAEC) {
		this.enableSoftAEC = enableSoftAEC;
	}

	public boolean isEnableVideo() {
		return enableVideo;
	}

	public void setEnableVideo(boolean enableVideo) {
		this.enableVideo = enableVideo;
	}

	public String getLogTag() {
		return logTag;
	}

	public void setLogTag(String logTag) {
		this.logTag = logTag;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	
	/* Default values */
	public final void defaultValue() {
		sipLocalPort = 5082;
		rtpLocalPort = 4000;
		
		/* TLS */
		useTLS = true;
		/* ICE */
		useICE = true;
		enableSoftAEC = true;
		enableNoiseSuppression = true;
		enableVideo = false;
		// Reads the static MyPjsuaAppContext.TAG at call time; because constructing a
		// MyPjsuaAppContext overwrites TAG with its config's tag, a config created afterwards
		// starts with that tag.
		logTag = MyPjsuaAppContext.TAG;
		// Passed unchanged to the native start call as the log level.
		logLevel = 4;
		stunSrv1 = "stun.l.google.com:19302";
		stunSrv2 = "numb.viagenie.ca";
		
		/* App name */
		appName = "MyDemo";
	}

}
