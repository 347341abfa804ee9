package com.evlevio.personalcontacts.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.util.GlobalUtil;

/**
 * 个人通讯录主界面：拨号、联系人、信息、个人中心四个页面。
 * 各页面通过GlobalUtil中的Handler通知本界面：1有号码，2号码清空，3键盘弹出，4键盘收起，6返回
 */
public class PersonalTabActivity extends FragmentActivity implements View.OnClickListener {

	private static final int TAB_DIAL = 0;
	private static final int TAB_CONTACTS = 1;
	private static final int TAB_SMS = 2;
	private static final int TAB_SETTINGS = 3;

	/** 每个页面有自己的容器，个人中心重建视图时只清空自己的容器 */
	private static final int[] FRAME_IDS = new int[] { R.id.personal_tab_dial_frame, R.id.personal_tab_contacts_frame,
			R.id.personal_tab_sms_frame, R.id.personal_tab_settings_frame };
	private static final int[] TAB_IDS = new int[] { R.id.personal_tab_dial, R.id.personal_tab_contacts,
			R.id.personal_tab_sms, R.id.personal_tab_settings };

	private GlobalUtil mAPP;
	private Button btnCall;
	private Button btnDial;
	private int currentTab = -1;
	private boolean hasNumber = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 页面在创建时就会向Handler发消息，必须先设置好
		mAPP = (GlobalUtil) getApplication();
		mAPP.setHandler(handler);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_tab);
		btnCall = (Button) findViewById(R.id.personal_tab_call);
		btnCall.setOnClickListener(this);
		btnDial = (Button) findViewById(R.id.personal_tab_dial);
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		showTab(TAB_DIAL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_tab_call:
			// 拨打已输入的号码
			mAPP.getHandler2().sendEmptyMessage(0);
			break;
		case R.id.personal_tab_dial:
			if (currentTab == TAB_DIAL) {
				// 再次点击拨号页签时弹出或收起键盘
				mAPP.getHandler2().sendEmptyMessage(1);
			} else {
				showTab(TAB_DIAL);
			}
			break;
		case R.id.personal_tab_contacts:
			showTab(TAB_CONTACTS);
			break;
		case R.id.personal_tab_sms:
			showTab(TAB_SMS);
			break;
		case R.id.personal_tab_settings:
			showTab(TAB_SETTINGS);
			break;
		default:
			break;
		}
	}

	private void showTab(int tab) {
		String tag = "personal_tab_" + tab;
		if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
			Fragment fragment;
			switch (tab) {
			case TAB_CONTACTS:
				fragment = new ContactsFragment();
				break;
			case TAB_SMS:
				fragment = new MessageFragment();
				break;
			case TAB_SETTINGS:
				fragment = new SettingsFragment();
				break;
			default:
				fragment = new DialFragment();
				break;
			}
			getSupportFragmentManager().beginTransaction().add(FRAME_IDS[tab], fragment, tag).commit();
		}
		for (int i = 0; i < FRAME_IDS.length; i++) {
			findViewById(FRAME_IDS[i]).setVisibility(i == tab ? View.VISIBLE : View.GONE);
			findViewById(TAB_IDS[i]).setSelected(i == tab);
		}
		currentTab = tab;
		btnCall.setVisibility(tab == TAB_DIAL && hasNumber ? View.VISIBLE : View.GONE);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 已输入号码，显示呼叫按钮
				hasNumber = true;
				if (currentTab == TAB_DIAL) {
					btnCall.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				hasNumber = false;
				btnCall.setVisibility(View.GONE);
				break;
			case 3:
				btnDial.setText(R.string.personal_tab_keyboard_hide);
				break;
			case 4:
				btnDial.setText(R.string.personal_tab_keyboard_show);
				break;
			case 6:
				finish();
				break;
			default:
				break;
			}
		}
	};
}
