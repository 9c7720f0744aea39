package com.TelviLia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.TelviLia.ui.CrashHandler;

@RunWith(RobolectricTestRunner.class)
public class CrashApplicationTest {

	@Test
	public void applicationFromTheManifestStartsItsParts() {
		CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
		assertEquals(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		assertTrue(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.INITIALIZED));
	}

	@Test
	public void crashHandlerHandsOnToThePreviousHandler() {
		final Throwable[] seen = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen[0] = e);
		CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
		RuntimeException crash = new RuntimeException("boom");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertEquals(crash, seen[0]);
	}
}
