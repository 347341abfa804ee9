package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 空白页面，用作主界面中暂未开放的标签页的内容
 */
public class NullActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
