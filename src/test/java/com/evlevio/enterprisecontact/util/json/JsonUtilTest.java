package com.evlevio.enterprisecontact.util.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evlevio.enterprisecontact.model.UpdateContactInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.db.DepartmentInfoDao;
import com.evlevio.enterprisecontact.util.db.FavoriteUserInfoDao;
import com.evlevio.enterprisecontact.util.db.FreshDatabase;
import com.evlevio.enterprisecontact.util.db.UpdateContactService;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {
	private static final String ENTERPRISE = "20130000000000002";
	private static final String SYNC_REPLY = "{\"result\":\"true\","
			+ "\"enterprise_info\":[{\"id\":\"" + ENTERPRISE + "\",\"enterpriceName\":\"示例公司\",\"regTime\":\"20130101000000\",\"cleardataTime\":\"\"}],"
			+ "\"department_info\":["
			+ "{\"Id\":\"20130000000000010\",\"idx\":\"001\",\"departmentName\":\"示例公司\",\"firstChar\":\"S\",\"parentId\":\"0\",\"enterpriseId\":\"" + ENTERPRISE + "\",\"timestamp\":\"20131219094233\",\"deletetag\":0},"
			+ "{\"Id\":\"20130000000000011\",\"idx\":\"001001\",\"departmentName\":\"办公室\",\"firstChar\":\"B\",\"parentId\":\"20130000000000010\",\"enterpriseId\":\"" + ENTERPRISE + "\",\"timestamp\":\"20131219094233\",\"deletetag\":0}],"
			+ "\"user_info\":["
			+ "{\"id\":\"20130000000000100\",\"idx\":\"001001\",\"userName\":\"张三\",\"firstChar\":\"zs\",\"cellPhone\":\"13312345678\",\"duty\":\"主任\",\"sex\":\"1\",\"departmentId\":\"20130000000000011\",\"enterpriseId\":\"" + ENTERPRISE + "\",\"timestamp\":\"20131219094233\",\"canLogin\":1,\"deleteTag\":0,\"picture\":null},"
			+ "{\"id\":\"20130000000000101\",\"idx\":\"001001\",\"userName\":\"李四\",\"firstChar\":\"ls\",\"cellPhone\":\"13312345679\",\"departmentId\":\"20130000000000011\",\"enterpriseId\":\"" + ENTERPRISE + "\",\"timestamp\":\"20131219094233\",\"canLogin\":1,\"deleteTag\":1}],"
			+ "\"favoriteGroupInfo\":[{\"favoriteGroupId\":\"20130000000000100\",\"userId\":\"20130000000000100\",\"favoriteGroupName\":\"常用\",\"enterpriseId\":\"" + ENTERPRISE + "\",\"timestamp\":\"20131219094233\",\"deleteTag\":0}],"
			+ "\"favoriteUserInfo\":[{\"favoriteGroupId\":\"20130000000000100\",\"favoriteUserId\":\"20130000000000100\",\"timestamp\":\"20131219094233\",\"deleteTag\":0}],"
			+ "\"serverTime\":{\"now\":\"20131219094233\"}}";

	private Application app;
	private HttpServer server;
	private final List<String> requests = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		FreshDatabase.open(app);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/updatecontact", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				requests.add(read(ex.getRequestBody()));
				byte[] body = SYNC_REPLY.getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** The directory sync reply lands in the temp tables, then (as the main screen does) in the live ones. */
	@Test
	public void directorySyncLandsInUserAndDepartmentTables() {
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/updatecontact";
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("userId", "20130000000000100"));
		list.add(new BasicNameValuePair("latestUpdateTime", "20011101090101"));
		list.add(new BasicNameValuePair("type", "init"));

		UpdateContactInfo up = JsonUtil.getInstance().getUpdateContactInfo(url, list, app, 0);
		assertTrue(up.getMessage(), up.isResult());
		assertTrue(requests.get(0).contains("latestUpdateTime=20011101090101"));
		assertTrue(UpdateContactService.getInstance(app).executeUpdate(ENTERPRISE, true));

		UserInfo u = UserInfoDao.getInstance(app).getRecordByPhoneNumber("13312345678").get(0);
		assertEquals("张三", u.getUserName());
		assertEquals("主任", u.getDuty());
		assertNull(UserInfoDao.getInstance(app).getRecordById("20130000000000101"));
		assertEquals("办公室", DepartmentInfoDao.getInstance(app).getRecordById(u.getDepartmentId()).getDepartmentName());
		assertEquals(2, DepartmentInfoDao.getInstance(app).getCount(false, ENTERPRISE));
		assertEquals("张三", FavoriteUserInfoDao.getInstance(app).getUserInfoListByGroupId("20130000000000100").get(0).getUserName());
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
		return out.toString("UTF-8");
	}
}
