package com.evlevio.enterprisecontact.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The keep-alive pair: each half binds the other and starts it again when it goes away. */
@RunWith(RobolectricTestRunner.class)
public class RemoteCastielServiceTest {

	@Test
	public void eachHalfRestartsTheOtherWhenItGoesAway() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildService(PhoneListenService.class).create().startCommand(0, 1);
		Robolectric.buildService(RemoteCastielService.class).create().startCommand(0, 1);
		List<ServiceConnection> bound = new ArrayList<ServiceConnection>(shadowOf(app).getBoundServiceConnections());
		assertEquals(2, bound.size());
		ServiceConnection localToRemote = bound.get(bound.get(0) instanceof PhoneListenService.MyServiceConnection ? 0 : 1);
		ServiceConnection remoteToLocal = bound.get(bound.get(0) instanceof PhoneListenService.MyServiceConnection ? 1 : 0);

		// the remote process dies: the local half starts it again, and the other way round
		localToRemote.onServiceDisconnected(new ComponentName(app, RemoteCastielService.class));
		assertEquals(RemoteCastielService.class.getName(), lastStarted(app));
		remoteToLocal.onServiceDisconnected(new ComponentName(app, PhoneListenService.class));
		assertEquals(PhoneListenService.class.getName(), lastStarted(app));

	}

	private static String lastStarted(Application app) {
		List<Intent> all = shadowOf(app).getAllStartedServices();
		return all.get(all.size() - 1).getComponent().getClassName();
	}
}
