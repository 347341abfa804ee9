package com.evlevio.enterprisecontact.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evlevio.enterprisecontact.model.AnnouncementInfo;
import com.evlevio.enterprisecontact.model.AppendixInfo;
import com.evlevio.enterprisecontact.model.DepartmentInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.db.DepartmentInfoDao;
import com.evlevio.enterprisecontact.util.db.FreshDatabase;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings as the user changes them on the screen, read back where the app reads them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	@Test
	public void changedSettingsTakeEffectWhereRead() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FreshDatabase.open(app);
		DepartmentInfo company = new DepartmentInfo("d1", "示例公司", "slgs", "", "e1");
		company.setIdx("001");
		DepartmentInfo office = new DepartmentInfo("d2", "办公室", "bgs", "d1", "e1");
		office.setIdx("001001");
		DepartmentInfoDao.getInstance(app).addRecord(company, false);
		DepartmentInfoDao.getInstance(app).addRecord(office, false);
		UserInfo u = new UserInfo();
		u.setId("u1");
		u.setUserName("张三");
		u.setCellPhone("13800000001");
		u.setDepartmentId("d2");
		u.setEnterpriseId("e1");
		UserInfoDao.getInstance(app).addRecord(u, false);

		SystemPreference screen = Robolectric.buildActivity(SystemPreference.class).setup().get();
		assertEquals("办公室", GlobalUtil.getCallerInfo(app, "13800000001")[1]);
		click(screen, "withEnterpriseName");
		assertEquals("示例公司-办公室", GlobalUtil.getCallerInfo(app, "13800000001")[1]);

		assertTrue(SystemPreference.getEnableAutoLogin(app));
		click(screen, "enableAutoLogin");
		assertFalse(SystemPreference.getEnableAutoLogin(app));

		// the call tip's display time is kept as the int the call service reads; 1 = never closes
		assertEquals(10000, SystemPreference.getShowCallTipLength(app));
		click(screen, "callshowlength");
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choices).clickOnItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, SystemPreference.getShowCallTipLength(app));
	}

	/** A notice draft brings back each attachment with its own type. */
	@Test
	public void noticeDraftKeepsEachAttachmentsType() {
		Application app = RuntimeEnvironment.getApplication();
		AnnouncementInfo notice = new AnnouncementInfo();
		notice.setTitle("通知");
		List<AppendixInfo> files = new ArrayList<AppendixInfo>();
		for (int type : new int[] { 1, 3 }) {
			AppendixInfo a = new AppendixInfo();
			a.setFile(new File("/sdcard/a" + type));
			a.setFileType(type);
			files.add(a);
		}
		SystemPreference.setNoticeDraftByUserId(app, "u1", notice, files);

		List<AppendixInfo> back = new ArrayList<AppendixInfo>();
		SystemPreference.getNoticeDraftByUserId(app, "u1", new AnnouncementInfo(), back);
		assertEquals(1, back.get(0).getFileType());
		assertEquals(3, back.get(1).getFileType());
	}

	/** Taps the row of the preference with this key. */
	private static void click(SystemPreference screen, String key) {
		Preference p = screen.findPreference(key);
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == p) {
				list.performItemClick(null, i, adapter.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row for " + key);
	}
}
