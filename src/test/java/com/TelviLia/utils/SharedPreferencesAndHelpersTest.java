package com.TelviLia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesAndHelpersTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void unsetOrNulledKeyGivesBackTheCallersDefaultObject() {
		PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(context);
		String none = new String("none");
		assertSame(none, prefs.getPreferenceStringValue("username", none));
		prefs.setPreferenceStringValue("username", "85291234567");
		assertEquals("85291234567", new PreferencesProviderWrapper(context).getPreferenceStringValue("username", none));
		// startup stores null values read from another app; the caller's default comes back
		prefs.setPreferenceStringValue("username", null);
		assertSame(none, prefs.getPreferenceStringValue("username", none));
	}

	@Test
	public void concastNetworkCheckFollowsTheConnectionSettingsStartupWrites() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(Concast.checknetwork(context));
		PreferencesWrapper wrapper = new PreferencesWrapper(context);
		wrapper.setPreferenceBooleanValue("use_edge_in", true);
		wrapper.setPreferenceBooleanValue("use_edge_out", true);
		assertTrue(Concast.checknetwork(context));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(Concast.checknetwork(context));
	}

	@Test
	public void lockedLoaderDeliversOnlyRowsInTheLoadLimitOnTheUiThread() throws Exception {
		final List<Integer> loaded = new ArrayList<Integer>();
		final List<Integer> failed = new ArrayList<Integer>();
		final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		final boolean[] offUiThread = new boolean[1];
		SyncImageLoader.OnImageLoadListener listener = new SyncImageLoader.OnImageLoadListener() {
			public void onImageLoad(Integer t, Bitmap bitmap) {
				offUiThread[0] |= Looper.myLooper() != Looper.getMainLooper();
				loaded.add(t);
				bitmaps.add(bitmap);
			}

			public void onError(Integer t) {
				offUiThread[0] |= Looper.myLooper() != Looper.getMainLooper();
				failed.add(t);
			}
		};
		SyncImageLoader loader = new SyncImageLoader(context);
		loader.lock();
		loader.loadImage(0, "85291234567[vsc]Anna", listener);
		loader.loadImage(5, "85291234568[callhistory]Ben", listener);
		loader.loadImage(1, "country:999", listener);
		idleUntil(loaded, failed, 0, 200);
		assertTrue(loaded.isEmpty() && failed.isEmpty());
		loader.setLoadLimit(0, 2);
		loader.unlock();
		idleUntil(loaded, failed, 2, 5000);
		// no contact consent: no photo; an unknown country has no flag
		assertEquals(1, loaded.size());
		assertEquals(Integer.valueOf(0), loaded.get(0));
		assertNull(bitmaps.get(0));
		assertEquals(Integer.valueOf(1), failed.get(0));
		assertFalse(offUiThread[0]);
	}

	private static void idleUntil(List<Integer> a, List<Integer> b, int count, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end && a.size() + b.size() < Math.max(count, 1)) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
