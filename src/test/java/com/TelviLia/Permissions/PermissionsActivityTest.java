package com.TelviLia.Permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

	private static final String[] PERMS = { Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO };

	private PermissionsActivity start() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		PermissionsActivity.startActivityForResult(caller, 0, PERMS);
		Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();
	}

	@Test
	public void asksAndAnswersOneWhenOneIsRefused() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS[0]);
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMS[1]);
		PermissionsActivity activity = start();
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
		activity.onRequestPermissionsResult(0, PERMS,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		assertTrue(activity.isFinishing());
		assertEquals(PermissionsActivity.PERMISSIONS_DENIED, shadowOf(activity).getResultCode());
	}
}
