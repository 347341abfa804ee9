package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.evlevio.enterprisecontact.R;

/**
 * Offers two rows, upload and download, and each row starts a new background thread.
 */
public class PersonalAddressSyncCloudActivity extends Activity {

	private LinearLayout addressSyncCloudOnLoad;
	private LinearLayout addressSyncCloudDownLoad;

	private View.OnClickListener addressSyncCloudOnLoadClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onLoad();

		}
	};

	private View.OnClickListener addressSyncCloudDownLoadClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			downLoad();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.data_sync_cloud);

		// Both ids must be in data_sync_cloud. Otherwise findViewById returns null and the
		// listener calls below throw.
		addressSyncCloudOnLoad = (LinearLayout) findViewById(R.id.item_onload);
		addressSyncCloudDownLoad = (LinearLayout) findViewById(R.id.item_download);

		addressSyncCloudOnLoad.setOnClickListener(addressSyncCloudOnLoadClick);
		addressSyncCloudDownLoad
				.setOnClickListener(addressSyncCloudDownLoadClick);

	}

	/**
	 * 同步上传
	 */
	private void onLoad() {

		new Thread(new Runnable() {

			@Override
			public void run() {
			}
		}).start();

	}

	/**
	 * 同步下载
	 */
	private void downLoad() {
		new Thread(new Runnable() {

			@Override
			public void run() {
			}
		}).start();

	}
}
