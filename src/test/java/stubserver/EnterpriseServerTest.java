package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.FavoriteGroupInfo;
import com.evlevio.enterprisecontact.model.LoginInfo;
import com.evlevio.enterprisecontact.model.UpdateContactInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.db.DepartmentInfoDao;
import com.evlevio.enterprisecontact.util.db.FavoriteGroupInfoDao;
import com.evlevio.enterprisecontact.util.db.FreshDatabase;
import com.evlevio.enterprisecontact.util.db.UpdateContactService;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.evlevio.enterprisecontact.util.json.JsonUtil;
import com.evlevio.enterprisecontact.util.serverinterface.LoginInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own login and directory-sync code against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseServerTest {
	private static final String ZHANG = "20140000000001001";
	private static final String ENTERPRISE = "20140000000000001";
	private static EnterpriseServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = EnterpriseServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static LoginInfo loginAsNet(Activity activity, String number, String password) {
		activity.getSharedPreferences("userLoginInfo", 0).edit().putString("userName", number)
				.putString("password", password).commit();
		return LoginInterface.loginAsNet(activity);
	}

	/** A net login returns the seeded user; a wrong password, a weak one and an unknown number are told apart. */
	@Test
	public void netLogin() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoginInfo ok = loginAsNet(activity, "13800000001", "zw2014");
		assertEquals("true", ok.getResult());
		assertEquals(1, ok.getUserInfoList().size());
		UserInfo u = ok.getUserInfoList().get(0);
		assertEquals(ZHANG, u.getId());
		assertEquals("张伟", u.getUserName());
		assertEquals("星河科技有限公司", u.getEnterpriseName());
		assertTrue(u.isAllowSendNotice());

		// one number in two enterprises: both users, for the chooser
		assertEquals(2, loginAsNet(activity, "13800000005", "cj2014").getUserInfoList().size());

		LoginInfo wrong = loginAsNet(activity, "13800000001", "zw2015");
		assertEquals("false", wrong.getResult());
		assertFalse(wrong.getIsWeak());
		assertTrue(wrong.getMessage().length() > 0);

		LoginInfo weak = loginAsNet(activity, "13800000004", "123456");
		assertEquals("false", weak.getResult());
		assertTrue(weak.getIsWeak());

		assertEquals("none", loginAsNet(activity, "13700000000", "x").getResult());
	}

	/**
	 * A full directory sync, as the main screen's init makes it, fills the user and department
	 * tables; a favourite group added afterwards comes back alone in the next sync from the stamp.
	 */
	@Test
	public void directorySync() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FreshDatabase.open(app);
		Resources r = app.getResources();
		String url = r.getString(R.string.server_home) + r.getString(R.string.updatecontact_url);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("userId", ZHANG));
		list.add(new BasicNameValuePair("latestUpdateTime", "20011101090101"));
		list.add(new BasicNameValuePair("type", "init"));
		UpdateContactInfo up = JsonUtil.getInstance().getUpdateContactInfo(url, list, app, 0);
		assertTrue(up.getMessage(), up.isResult());
		String stamp = up.getTimeStamp(app);
		assertTrue(UpdateContactService.getInstance(app).executeUpdate(ENTERPRISE, true));

		assertEquals(5, UserInfoDao.getInstance(app).getCount(false, ENTERPRISE));
		assertEquals(5, DepartmentInfoDao.getInstance(app).getCount(false, ENTERPRISE));
		UserInfo li = UserInfoDao.getInstance(app).getRecordByPhoneNumber("13800000002").get(0);
		assertEquals("李娜", li.getUserName());
		assertEquals("技术部", DepartmentInfoDao.getInstance(app).getRecordById(li.getDepartmentId()).getDepartmentName());
		assertNull(UserInfoDao.getInstance(app).getRecordById("20140000000002002"));

		List<NameValuePair> add = new ArrayList<NameValuePair>();
		add.add(new BasicNameValuePair("userId", ZHANG));
		add.add(new BasicNameValuePair("groupName", "同事"));
		add.add(new BasicNameValuePair("id", "20261216000000001"));
		assertTrue(JsonUtil.getInstance().favoriteGroupInfo(r.getString(R.string.server_home)
				+ r.getString(R.string.favorite_url), add, app, "addGroup"));

		list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("userId", ZHANG));
		list.add(new BasicNameValuePair("latestUpdateTime", stamp));
		up = JsonUtil.getInstance().getUpdateContactInfo(url, list, app, 1);
		assertTrue(up.getMessage(), up.isResult());
		assertEquals(0, UserInfoDao.getInstance(app).getCount(true));
		assertEquals(0, DepartmentInfoDao.getInstance(app).getCount(true));
		assertTrue(UpdateContactService.getInstance(app).executeUpdate(ENTERPRISE, false));
		FavoriteGroupInfo g = FavoriteGroupInfoDao.getInstance(app).getRecordById("20261216000000001");
		assertNotNull(g);
		assertEquals(5, UserInfoDao.getInstance(app).getCount(false, ENTERPRISE));
	}
}
