package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.util.TitleUtil;

/**
 * 来电窗口不显示时的帮助说明页面
 */
public class RingDialongHelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.ring_dialog_help);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);

		TitleUtil t = new TitleUtil();
		t.initalTitle(this, getResources().getString(R.string.title_ring_dialog_help), true, false);
	}
}
