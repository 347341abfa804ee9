package com.evlevio.enterprisecontact.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evlevio.enterprisecontact.service.MainService;
import com.evlevio.enterprisecontact.util.ScheduledExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** After boot or a network change the background service comes back and keeps the scheduled tasks going. */
@RunWith(RobolectricTestRunner.class)
public class SystemBootReceiverTest {

	@Test
	public void bootRestartsMainServiceWhichSchedulesTheTasks() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MainService.class.getName(), started.getComponent().getClassName());
		ServiceController<MainService> c = Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
		try {
			assertTrue(ScheduledExecutor.isTaskRuned());
			assertEquals(MainService.DELAY_SECONDS, ScheduledExecutor.getDelaySeconds());
		} finally {
			c.destroy();
		}
		assertFalse(ScheduledExecutor.isTaskRuned());
	}

	@Test
	public void connectivityChangeRestartsMainServiceAfterItsPause() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = null;
		for (int i = 0; i < 600 && (started = shadowOf(app).getNextStartedService()) == null; i++) {
			Thread.sleep(100);
		}
		assertEquals(MainService.class.getName(), started.getComponent().getClassName());
	}
}
