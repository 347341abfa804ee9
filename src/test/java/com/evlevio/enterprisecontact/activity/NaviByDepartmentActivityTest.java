package com.evlevio.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;
import android.widget.ListView;

import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.Node;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.EnterpriseServer;

@RunWith(RobolectricTestRunner.class)
public class NaviByDepartmentActivityTest {
	private EnterpriseServer server;
	private Phone phone = new Phone();

	@Before
	public void setUp() throws Exception {
		server = EnterpriseServer.start();
		SignedIn.as("13800000001", "zw2014");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The department tab shows the enterprise's departments; a department opens on a tap, its
	 * users first, then its sub-departments, loaded when first opened; a user opens the detail.
	 */
	@Test
	public void departmentTreeOpensLazily() {
		NaviByDepartmentActivity tab = SignedIn.tab(SignedIn.main(phone), R.string.tab_item_department,
				NaviByDepartmentActivity.class);
		ListView list = (ListView) tab.findViewById(R.id.code_list);
		phone.runUntil(() -> list.getAdapter().getCount() == 4, 60000);
		assertEquals("[星河科技有限公司, 办公室, 技术部, 市场部]", rows(list).toString());

		click(list, "技术部");
		assertEquals("[星河科技有限公司, 办公室, 技术部, 李娜, 研发组, 市场部]", rows(list).toString());
		click(list, "研发组");
		assertEquals("[星河科技有限公司, 办公室, 技术部, 李娜, 研发组, 王强, 市场部]", rows(list).toString());

		click(list, "王强");
		UserDetailActivity detail = (UserDetailActivity) phone.top;
		assertEquals("20140000000001003", detail.getIntent().getExtras().getString("userId"));
	}

	private void click(ListView list, String text) {
		int i = rows(list).indexOf(text);
		int before = rows(list).size();
		list.performItemClick(null, i, i);
		phone.runUntil(() -> rows(list).size() != before || phone.top instanceof UserDetailActivity, 60000);
	}

	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((Node) list.getAdapter().getItem(i)).getText());
		}
		return out;
	}
}
