package com.evlevio.enterprisecontact.activity;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.EnterpriseServer;

@RunWith(RobolectricTestRunner.class)
public class NaviByNameActivityTest {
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
	 * The main screen's first directory load fills the name tab, ordered by initial then name
	 * with a letter header where the initial changes; a number finds its user; a touch on the
	 * letter strip jumps to that letter; voice search asks for the recogniser and types the
	 * initials of what it heard.
	 */
	@Test
	public void nameTabListsSearchesAndJumps() {
		EnterpriseContactMain main = SignedIn.main(phone);
		NaviByNameActivity tab = SignedIn.tab(main, R.string.tab_item_name, NaviByNameActivity.class);
		ListView list = (ListView) tab.findViewById(R.id.userInfoListView);
		assertEquals("[陈静, 刘洋, 李娜, 王强, 张伟]", names(list).toString());
		List<String> headers = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView h = (TextView) list.getChildAt(i).findViewById(R.id.textview_userinfoitem_firstcharhint);
			if (h.getVisibility() == View.VISIBLE) {
				headers.add(h.getText().toString());
			}
		}
		assertEquals("[C, L, W]", headers.subList(0, 3).toString());

		EditText search = (EditText) tab.findViewById(R.id.editTextSearch);
		search.setText("13800000003");
		phone.runUntil(() -> list.getAdapter().getCount() == 1, 60000);
		assertEquals("[王强]", names(list).toString());
		assertEquals("全部(1)", ((TextView) tab.findViewById(R.id.textview_group_info)).getText().toString());
		search.setText("");
		phone.runUntil(() -> list.getAdapter().getCount() == 5, 60000);
		assertEquals(5, list.getAdapter().getCount());

		ViewGroup strip = (ViewGroup) tab.findViewById(R.id.linearLayoutnavi);
		View w = strip.getChildAt('W' - 'A');
		float y = w.getTop() + w.getHeight() / 2f;
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		phone.runUntil(() -> list.getSelectedItemPosition() == 3, 60000);
		assertEquals(3, list.getSelectedItemPosition());

		tab.findViewById(R.id.buttonSearch).performClick();
		Intent asked = shadowOf(main).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("李娜")));
		ReflectionHelpers.callInstanceMethod(Activity.class, tab, "onActivityResult",
				ClassParameter.from(int.class, 1024), ClassParameter.from(int.class, Activity.RESULT_OK),
				ClassParameter.from(Intent.class, heard));
		assertEquals("ln", search.getText().toString());
	}

	static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((UserInfo) list.getAdapter().getItem(i)).getUserName());
		}
		return out;
	}
}
