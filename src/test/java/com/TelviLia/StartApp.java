package com.TelviLia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import java.time.Duration;
import java.util.Arrays;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import com.TelviLia.Permissions.PermissionsActivity;
import com.TelviLia.ui.startup;
import com.TelviLia.utils.httpgetdataserver;

import backend.BackendServer;

/**
 * The README's start command (mvn -B -Dtest=StartApp test): starts the backend stand-in, then runs the start from
 * the launcher in Robolectric as a new user would (every permission and setting asked for is granted) and
 * prints each screen it reaches, up to the screen startup hands over to.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	final Application app = RuntimeEnvironment.getApplication();

	static void screen(String what) {
		System.out.println("[StartApp] screen: " + what);
	}

	@Test
	public void startFromTheLauncher() throws Exception {
		BackendServer server = BackendServer.start(BackendServer.PORT);
		try {
			httpgetdataserver http = Robolectric.buildService(httpgetdataserver.class).create().get();
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, httpgetdataserver.class),
					new ComponentName(app, httpgetdataserver.class), http.onBind(null));
			System.out.println("[StartApp] application: " + app.getClass().getName() + ", crash handler "
					+ Thread.getDefaultUncaughtExceptionHandler().getClass().getName() + ", lifecycle observer on "
					+ androidx.lifecycle.ProcessLifecycleOwner.get().getLifecycle().getCurrentState()
					+ ", JPush id " + cn.jpush.android.api.JPushInterface.getRegistrationID(app));
			Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			screen(launcher.getComponent().getClassName() + " (launcher)");
			ActivityController<startup> start = Robolectric.buildActivity(startup.class, launcher).setup();
			String reached = run(start);
			assertEquals("com.TelviLia.ui.iccidfragmenthomeActivity", reached);
		} finally {
			server.stop();
		}
	}

	/** Answers what startup asks for until it starts the next screen; returns that screen's class. */
	String run(ActivityController<startup> start) throws Exception {
		ShadowActivity shadow = shadowOf(start.get());
		ShadowActivity.PermissionsRequest answered = null;
		for (int step = 0; step < 400; step++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(app).getNextStartedActivity();
			ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
			String[] asked = request == null || request == answered ? null : request.requestedPermissions;
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(PermissionsActivity.class.getName())) {
				String[] perms = next.getStringArrayExtra("com.TelviLia.Permissions.extra_permission");
				screen("PermissionsActivity asks " + Arrays.toString(perms) + ": granted");
				shadowOf(app).grantPermissions(perms);
				ActivityController<PermissionsActivity> ask = Robolectric.buildActivity(PermissionsActivity.class, next).setup();
				start.pause();
				shadow.receiveResult(next, shadowOf(ask.get()).getResultCode(), null);
				start.resume();
			} else if (next != null && Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(next.getAction())) {
				screen("system: " + next.getAction() + ": allowed");
				shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
				start.pause().resume();
			} else if (next != null && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(next.getAction())) {
				screen("system: " + next.getAction() + ": allowed");
				ShadowSettings.setCanDrawOverlays(true);
				start.pause().resume();
			} else if (next != null && next.getComponent() == null) {
				continue; // the system's permission screen: answered below, from the activity's request
			} else if (next != null) {
				String name = next.getComponent().getClassName();
				screen(name);
				Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup().get();
				if (activity instanceof FragmentActivity)
					for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
						screen(name + " shows " + f.getClass().getName());
				return name;
			} else if (asked != null) {
				screen("system permission request " + Arrays.toString(asked) + ": granted");
				shadowOf(app).grantPermissions(asked);
				int[] results = new int[asked.length];
				Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
				answered = request;
				start.get().onRequestPermissionsResult(request.requestCode, asked, results);
				start.pause().resume();
			} else if (dialog != null && dialog.isShowing() && dialog instanceof startup.OVERLAYPackageDialog) {
				screen("dialog: overlay permission: OK");
				dialog.findViewById(R.id.login_hihi_ok).performClick();
			} else {
				Thread.sleep(50);
			}
		}
		return null;
	}
}
