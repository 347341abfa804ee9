package com.evlevio.enterprisecontact.util.serverinterface;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evlevio.enterprisecontact.model.VersionInfo;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.EnterpriseServer;

@RunWith(RobolectricTestRunner.class)
public class VersionInfoInterfaceTest {

	/** The update code the start-up check gives for the version the server offers (installed: 1). */
	private static int check(Context c) {
		VersionInfo v = VersionInfoInterface.getInstance(c).getVersionInfo();
		return VersionInfoInterface.getUpdateMessage("true".equals(v.getResultInfo().getResult()), v).what;
	}

	@Test
	public void updateCodeFollowsVersionEnableAndType() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		EnterpriseServer server = EnterpriseServer.start();
		try {
			ObjectNode offered = (ObjectNode) server.getStore().getSettings().path("versions").get(0);
			assertEquals(203, check(c));
			offered.put("versionCode", "2");
			offered.put("type", "1");
			assertEquals(201, check(c));
			offered.put("type", "0");
			assertEquals(202, check(c));
			offered.put("enable", "0");
			assertEquals(203, check(c));
		} finally {
			server.stop();
		}
		assertEquals(999, check(c));
	}
}
