package com.TelviLia.Android8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.os.Bundle;
import android.os.PersistableBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.TelviLia.service.SipService;

@RunWith(RobolectricTestRunner.class)
public class PAJobServiceTest {

	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theJobStartsSipServiceAndSchedulesItsNextRun() {
		PersistableBundle extras = new PersistableBundle();
		extras.putString("servicename", PAJobService.class.getName());
		JobParameters params = new JobParameters(null, null, 1, extras, new Bundle(), null, 0, false, false, false, null, null, null);
		assertTrue(Robolectric.buildService(PAJobService.class).create().get().onStartJob(params));
		assertEquals(SipService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		JobInfo next = app.getSystemService(JobScheduler.class).getPendingJob(1);
		assertEquals(PAJobService.class.getName(), next.getExtras().getString("servicename"));
		assertEquals(10000, next.getMinLatencyMillis());
	}
}
