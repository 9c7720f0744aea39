/*
 * Drives the pjsua native library from Android: loadJNILibrary loads the native libraries, the
 * constructor stores the config and callback, and init selects a camera when video is enabled and
 * registers the callback with pjsua. start resolves the STUN servers, starts pjsua, starts a
 * polling worker thread only when video is enabled, and applies echo cancellation and codec
 * priorities. destroy stops and joins that worker before destroying pjsua. Camera state
 * (cameraOrientations, usingFrontCamera, cameraId) is shared by init, setUsingFrontCamera and
 * compensateCameraRotation.
 */
package my.app.pjsua;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.pjsip.pjsua.MyPjsuaAppCallback;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;
import org.webrtc.videoengine.ViERenderer;

/**
 * Application context, including application configurations
 *
 */
public class MyPjsuaAppContext {
	
	/* Log TAG */
	public static String TAG = "pjsip-jni";
	/* JNI Name */
	public static final String LIB_FILENAME = "pjsua";
	
	/* Application configuration */
	public MyPjsuaAppConfig appConf;
	
	/* Application callback object */
    public MyPjsuaAppCallback callback;
    
    /* Video */
    public boolean usingFrontCamera;  // Front camera preferred for first time.
    /**
     * 0 for the back camera, 1 for the front, kept in step with usingFrontCamera by
     * setUsingFrontCamera; passed to the native start and rotation calls.
     */
    public int cameraId;
    // Camera sensor orientations, filled by populateCameraOrientations().
    public int[] cameraOrientations = { -1, -1 };  // Back, front.
    // Last device orientation passed to compensateCameraRotation.
    public int currentDeviceOrientation = -1;
    
    /**
     * Static, so the latest CreateLocalRenderer result is shared by every instance.
     */
    public static SurfaceView g_localRenderer = null;
    
    public MyPjsuaWorker pjsuaWorker = null;
    
    /**
     * Only OPENGL and SURFACE are handled by CreateRenderer; MEDIACODEC makes it return null.
     */
    public enum RenderType { OPENGL, SURFACE, MEDIACODEC };
    
    /**
     * Rounds to the nearest multiple of 90 and wraps at 360; for example 300 gives 3.33, rounded
     * to 3, so 270, and 330 gives 4 times 90 = 360, which wraps to 0.
     */
    public static int roundRotation(int orientation) {
        return (int)(Math.round(orientation / 90.0) * 90) % 360;
      }
    
    // Convenience method to run pjsua library worker thread
    public class MyPjsuaWorker {

        /**
         * volatile so the worker loop sees the write made by stop on another thread.
         */
        public volatile boolean workerThreadQuitFlag = false;

        /**
         * Built together with the worker but not started until start(); stop clears it, so each
         * MyPjsuaWorker runs at most once and MyPjsuaAppContext.start creates a fresh one each
         * time.
         */
        public Thread workerThread= new Thread(new Runnable() {
            public void run() {
                Log.i(TAG, "Worker thread started");
                while (!workerThreadQuitFlag) {
                    int ret = pjsua.my_pjsua_app_handle_events(100L);
                    // A result of zero or less is treated as nothing handled, so the loop sleeps
                    // 20 ms instead of spinning.
                    if (ret <= 0) {
                        try {
                            // Nothing was handled, so sleep for a while.
                            Thread.sleep(20);
                        } catch (InterruptedException e ) {
                            // Ignore
                        }
                    }
                }
                Log.i(TAG, "Worker thread ended");
            }
        });

        public void start() {
            if (workerThread != null) {
                workerThread.start();
            }
        }

        /**
         * Waits for the loop to finish its current event call and any sleep; the finally block
         * clears the thread and resets the flag even if the join is interrupted, after which start
         * does nothing.
         */
        public void stop() {
            workerThreadQuitFlag = true;
            try {
                if (workerThread != null) {
                    workerThread.join();
                }
            } catch (InterruptedException e) {
                Log.w(TAG, e);
            } finally {
                workerThread = null;
                workerThreadQuitFlag = false;
            }
        }
    }

	public MyPjsuaAppContext(MyPjsuaAppConfig appConf,
			MyPjsuaAppCallback callback) {
		super();
		this.appConf = appConf;
		this.callback = callback;
		
		// TAG is static, so the assignment below changes the log tag for every instance and for
		// configs created later.
		pjsuaWorker = null;
		
		// Set the log tag
		TAG = appConf.getLogTag();
		
		init();
	}
	
	/**
	 * Init application context
	 * - JNI callback registration
	 * - camera allocation
	 */
	public final void init() {
		
		// Without video no camera is probed, leaving cameraId 0 and usingFrontCamera false.
		if (appConf.isEnableVideo()) {
			populateCameraOrientations();
			// Select a camera, preferring front if both are available
		    if (hasCamera(1)) {
		    	Log.i(TAG, "Set Camera Facing Front default");
		    	setUsingFrontCamera(true);
		    } else if (hasCamera(0)) {
		    	Log.i(TAG, "Set Camera Facing Back default");
		    	setUsingFrontCamera(false);
		    } else {
		    	Log.i(TAG, "No Camera Facing Back and Front");
		    }
		}
	    
	    // Register JNI callbacks
	    pjsua.my_pjsua_app_setCallbackObject(callback);
	}
	
	/**
	 * The boolean passed to ViERenderer.CreateRenderer is true for OPENGL and false for SURFACE;
	 * any other type returns null.
	 */
	public static SurfaceView CreateRenderer(Context context, RenderType r_type) {
		SurfaceView Render = null;
		
		if (r_type == RenderType.OPENGL) {
			Log.v(TAG, "Create OpenGL Render");
			Render = ViERenderer.CreateRenderer(context, true);
		} else if (r_type == RenderType.SURFACE) {
			Log.v(TAG, "Create SurfaceView Render");
			Render = ViERenderer.CreateRenderer(context, false);
		}
		return Render;
	}
	
	/**
	 * Each call replaces the static g_localRenderer with the new view.
	 */
	public static SurfaceView CreateLocalRenderer(Context app) {
		SurfaceView localRenderer;
	    localRenderer = ViERenderer.CreateLocalRenderer(app);
	    g_localRenderer = localRenderer;
	    return localRenderer;
	}
	
	public static boolean checkCameraHardware(Context context){
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
			// this device has a camera
			return true;
		} else {
			// no camera on this device
			return false;
		}
	}
	
	/**
	 * Get IPAddr from remote address
	 */
	public final String getIPAddr(String remoteAddr) {
		InetAddress destAddr = null;		
		String host = remoteAddr;
		
		// remove port number
		int colonPos = remoteAddr.indexOf(":");
		if (colonPos != -1) {
			host = remoteAddr.substring(0, colonPos);
		}
		
		try {
			destAddr = InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			Log.w(TAG, e);
			return null;
		}
		
		return destAddr.getHostAddress();
	}
	
	public int start() {
		final int pjsuaSucceed;
		
		StringBuffer stunServer;
		String ipAddr;
		int colonPos;
		
		// Prepare stun config, if configured
		stunServer = new StringBuffer();
		if (appConf.getStunSrv1() != null && !appConf.getStunSrv1().equals("")) {
			ipAddr = getIPAddr(appConf.getStunSrv1());
			if (ipAddr != null) {
				stunServer.append(ipAddr);
				colonPos = appConf.getStunSrv1().indexOf(":");
				if (colonPos != -1) {
					stunServer.append(appConf.getStunSrv1().substring(colonPos));
				}
			}
		}
		
		if (appConf.getStunSrv2() != null && !appConf.getStunSrv2().equals("")) {
			ipAddr = getIPAddr(appConf.getStunSrv2());
			if (ipAddr != null) {
				// The separator is added only when the first server produced an entry, so a lone
				// second server has no leading semicolon.
				if (stunServer.length() > 0) {
					stunServer.append(";"); // more than 1 STUN server separator
				}
				stunServer.append(ipAddr);
				colonPos = appConf.getStunSrv2().indexOf(":");
				if (colonPos != -1) {
					stunServer.append(appConf.getStunSrv2().substring(colonPos));
				}
			}
		}
		// With ICE on, at least one resolved server is required and pjsua is not started; with ICE
		// off an empty list is passed.
		if (appConf.isUseICE() && stunServer.length() == 0) {
			Log.w(TAG, "can't resolve stun addr");
			return -1;
		}
		Log.i(TAG, "STUN: " + stunServer.toString());
		
		// Start pjsua
		pjsuaSucceed = (pjsua.my_pjsua_app_start(appConf.getAppName(),
				android.os.Build.DEVICE,            //const char *deviceName
			    android.os.Build.MODEL,              //const char *model
			    android.os.Build.BRAND,              //const char *brand
			    android.os.Build.VERSION.SDK_INT,    //int sdk_version
			    appConf.getSipLocalPort(),           //int local_sip_port
			    appConf.isUseTLS() ? pjsuaConstants.PJ_TRUE : pjsuaConstants.PJ_FALSE,      //int use_tls
			    appConf.getRtpLocalPort(),        	//int rtp_local_port
			    appConf.isUseICE() ? pjsuaConstants.PJ_TRUE : pjsuaConstants.PJ_FALSE,      //int useIce,
			    stunServer.toString(), 				//const char *stunServer
			    "",									//const char *turnServer
			    appConf.isEnableVideo() ? pjsuaConstants.PJ_TRUE : pjsuaConstants.PJ_FALSE, //int enableVideo
			    cameraId,                            //int deviceIndex,
			    appConf.getLogLevel(),               //int log_level
			    appConf.getLogTag(),                 //const char *TAG
			    30                                   //int frameRate
			    ));

		// On failure no worker is started and the status code is returned unchanged.
		if (pjsuaSucceed != pjsuaConstants.PJ_SUCCESS) {
			return pjsuaSucceed;
		}
		
		// Start worker thread
		if (appConf.isEnableVideo()) {
			/* Start keep-polling worker thread for video */
	        if (pjsuaWorker != null) {
        	    Log.w(TAG, "Worker thread still there");
        	    pjsuaWorker.stop();
	        }
	        pjsuaWorker = new MyPjsuaWorker();
	        pjsuaWorker.start();
		}
	    

		// Enable AEC
        if (pjsua.my_pjsua_app_aec_soft_enable( appConf.isEnableSoftAEC()?
        		pjsuaConstants.PJ_TRUE : pjsuaConstants.PJ_FALSE,
        		appConf.isEnableNoiseSuppression()?
        				pjsuaConstants.PJ_TRUE : pjsuaConstants.PJ_FALSE) 
        		!= pjsuaSucceed) {
            Log.i(TAG, "Soft AEC enable failed");
        }
		
		// Disable H263-1998
		pjsua.my_pjsua_app_vid_codec_set_priority("H263-1998", 0);
		
		// Disable H264
		pjsua.my_pjsua_app_vid_codec_set_priority("H264", 0);
		
		return pjsuaSucceed;
	}
	
	/**
	 * Stopping and joining the worker first means the polling thread has exited before
	 * my_pjsua_app_destroy runs.
	 */
	public void destroy() {
		 if (pjsuaWorker != null) {
	        pjsuaWorker.stop();
	        pjsuaWorker = null;
		 }
		 
	 	// Destroy pjsua ua
        pjsua.my_pjsua_app_destroy();
	}
	
	/**
	 * The result doubles as the cameraOrientations index and the cameraId.
	 */
	public static int facingOf(boolean front) {
	    return front ? 1 : 0;
	}
	
	/**
	 * Valid only after populateCameraOrientations; indices other than 0 and 1 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public boolean hasCamera(int cameraName) {
		return cameraOrientations[cameraName] != -1;
	}
	
	public void compensateCameraRotation(int deviceRotation) {
		// The raw, unrounded value is stored.
		currentDeviceOrientation = deviceRotation;
		
		int cameraRotation = cameraOrientations[facingOf(usingFrontCamera)];
		deviceRotation = roundRotation(deviceRotation);
		// Framebuffer rotation is counter-clockwise and camera rotation is
		// clockwise, so add the two together.
		int rotation;
		if (usingFrontCamera) {
			// Front camera: orientation 270 with device rotation 90 gives (270 + 270) % 360 = 180;
			// back camera 90 with device 90 gives 180.
			rotation = (cameraRotation + (360 - deviceRotation) % 360) % 360;
		} else {
			rotation = (cameraRotation + deviceRotation) % 360;
		}

		// Apply the rotation to the current camera
        int status = pjsua.my_pjsua_app_set_rotation(cameraId, rotation);
        if (pjsuaConstants.PJ_SUCCESS != status) {
        	Log.w(TAG, "SetCameraRotation failed, camera " + cameraId +", roration " + rotation);
        }
	  }
	
	public int getCurrentDeviceOrientation() {
	    return currentDeviceOrientation;
	}

    public void setCurrentDeviceOrientation(int orientation) {
      currentDeviceOrientation = orientation;
    }
    
    public boolean isUsingFrontCamera() {
        return usingFrontCamera;
    }

    public void setUsingFrontCamera(boolean useFront) {
        usingFrontCamera = useFront;
        cameraId = facingOf(useFront);
    }
    
    /**
     * Fills the table by each camera's facing value; if several cameras share a facing, the first
     * one listed keeps its orientation. init calls this before hasCamera.
     */
    public final void populateCameraOrientations() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, info);
            if (cameraOrientations[info.facing] == -1) {
              cameraOrientations[info.facing] = info.orientation;
            }
        }
    }
	
	/**
	 * Set remote renderer
	 * 
	 */
    public static native int setRemoteRenderer(int pjsuaId, Object view);
	
	/**
	 * Load native libraries
	 */
	public static final void loadJNILibrary() throws UnsatisfiedLinkError {
		/* Load JNI libraries */
		try {
			// Each library loads in its own try, with pjsua loaded last; failures are printed to
			// standard output and swallowed, so the method returns normally even if a library is
			// missing.
			System.loadLibrary("silk_sdk");
		} catch (final UnsatisfiedLinkError e) {
	    	System.out.println(" UnsatisfiedLinkError silk_sdk  e:" + e);
		}
		
		try {
			System.loadLibrary("stlport_shared");
		} catch (final UnsatisfiedLinkError e) {
			System.out.println(" UnsatisfiedLinkError stlport_shared e:" + e);
		}
		
		try {
			System.loadLibrary("webrtc_sdk_wrapper");
		} catch (final UnsatisfiedLinkError e) {
			System.out.println(" webrtc_sdk_wrapper silk_sdk  e:" + e);
		}
		
		try {
			System.loadLibrary("openh264");
		} catch (final UnsatisfiedLinkError e) {
	    	System.out.println(" openh264 silk_sdk  e:" + e);
		}
		
		try {
			System.loadLibrary(LIB_FILENAME);
		} catch (final UnsatisfiedLinkError e) {
	    	System.out.println(" openh264 "+ LIB_FILENAME +"  e:" + e);
		}
	}

}
