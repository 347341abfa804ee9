/*
 * Shows a registration introduction page under the app's custom title bar, with an options menu
 * inflated from a menu resource.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.util.TitleUtil;

/**
 * 注册介绍界面
 */
public class RegisterIntroActivity extends Activity {

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and the title layout
		// is set only after the content.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_register_intro);
		context = this;
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_title);

		TitleUtil t = new TitleUtil();
		t.initalTitle(this, this
				.getResources().getString(R.string.title_activity_register_intro),
				true, false);		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.register_intro, menu);
		// Returning true lets the inflated menu be displayed.
		return true;
	}

}
