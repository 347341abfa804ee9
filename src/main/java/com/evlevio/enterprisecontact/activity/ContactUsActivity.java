/*
 * Shows a static about page under the shared custom title bar, labelled with the title_about
 * string, and registers Umeng error reporting.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.util.TitleUtil;
import com.umeng.analytics.MobclickAgent;

public class ContactUsActivity extends Activity {
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; setFeatureInt below then fills the custom title area
		// with common_title.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_contact_us);
		context = this;

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_title);
		MobclickAgent.onError(this);

		TitleUtil t = new TitleUtil();
		t.initalTitle(this, getResources().getString(R.string.title_about),
				true, false);
	}

	/**
	 * Returning true makes the inflated contact_us menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.contact_us, menu);
		return true;
	}

}
