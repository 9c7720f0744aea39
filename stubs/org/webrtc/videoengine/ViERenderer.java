/*
 * Stand-in for the native video renderer of the SIP stack's video engine (a device-level library that no registry
 * serves): it hands back plain SurfaceViews to draw on.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {
	public static SurfaceView CreateRenderer(Context context, boolean useOpenGL) {
		return new SurfaceView(context);
	}

	public static SurfaceView CreateLocalRenderer(Context context) {
		return new SurfaceView(context);
	}
}
