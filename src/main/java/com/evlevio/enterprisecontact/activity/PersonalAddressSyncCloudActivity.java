/*
 * Backs up the phone's contacts to a personal cloud store and restores them from it. Each action
 * shows a blocking progress dialog and does its file and network work on a new thread. It then
 * hands the outcome text to showResult, which dismisses the dialog and shows a toast on the UI
 * thread. Upload writes all contacts to a vCard, zips it and sends it with the stored user id;
 * download fetches the zip for that id, unzips it and imports the vCard.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.UpdateContactsInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.ToastUtil;
import com.evlevio.enterprisecontact.util.serverinterface.AppendixInterface;
import com.evlevio.enterprisecontact.util.serverinterface.ContactsInterface;
import com.evlevio.personalcontacts.contacts.ContactHandler;
import com.evlevio.personalcontacts.csv.ExportVCardActivity;
import com.evlevio.personalcontacts.utils.ContactUtil;

import java.io.File;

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
		// Indeterminate and not cancelable, so the user waits until showResult dismisses it.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, "联系人备份中请稍候...", true, false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 通讯录导出为vCard，压缩后上传到个人云，id为个人通讯录登录时保存的租户id
				String message;
				try {
					String path = getString(R.string.config_export_dir);
					// The export folder is created if missing before the vCard is written into it.
					new File(path).mkdirs();
					String vcf = path + File.separator + "contacts.vcf";
					ExportVCardActivity.writeVCard(ContactUtil.getAllBeansCheck(), new File(vcf));
					String fileto = path + File.separator + "enterprisecontact.zip";
					FileUtil.zipFile(vcf, fileto, "contacts.vcf");
					UpdateContactsInfo uci = ContactsInterface.getInstance(PersonalAddressSyncCloudActivity.this).updateLocalContacts(
							new File(fileto), "contact", SystemPreference.getProUserIDSpliter(PersonalAddressSyncCloudActivity.this));
					// Success only when a reply exists and its result is exactly the string
					// "true"; a null reply counts as failure.
					message = uci != null && "true".equals(uci.getResult()) ? "备份成功!" : "备份失败!";
				} catch (Exception e) {
					e.printStackTrace();
					message = "出现错误!";
				}
				showResult(progressDialog, message);
			}
		}).start();

	}

	/**
	 * 同步下载
	 */
	private void downLoad() {
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.reading_vcard_message), true, false);
		// Created here on the UI thread, so ContactHandler receives a handler bound to that thread
		// rather than to the worker.
		final Handler handler = new Handler();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 从个人云下载联系人备份，解压后导入通讯录
				String message;
				try {
					String path = getString(R.string.config_export_dir) + File.separator;
					// The query asks for the file stored under the user id with type contact, the
					// same type onLoad uploads with.
					String url = getString(R.string.server_home) + getString(R.string.prodata_download_url) + "?attid="
							+ SystemPreference.getProUserIDSpliter(PersonalAddressSyncCloudActivity.this) + "&type=contact";
					if (!AppendixInterface.getInstance(PersonalAddressSyncCloudActivity.this).down_file(url, path, "enterprisecontactd.zip")) {
						message = "获取网络数据失败!";
					} else {
						String vcf = FileUtil.Unzip(path + "enterprisecontactd.zip", path);
						// A null or empty result from Unzip is treated as nothing usable in the
						// archive, and no import is attempted.
						if (vcf == null || vcf.equals("")) {
							message = "恢复失败!";
						} else {
							ContactHandler ch = new ContactHandler(progressDialog, getString(R.string.reading_vcard_message), PersonalAddressSyncCloudActivity.this, handler);
							ch.getCount(vcf);
							message = ch.rebackupContact() ? "恢复成功!" : "恢复失败!";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					message = "获取网络数据失败!";
				}
				showResult(progressDialog, message);
			}
		}).start();

	}

	/**
	 * Both workers end here; runOnUiThread is needed because dialogs and toasts may only be
	 * touched from the UI thread.
	 */
	private void showResult(final ProgressDialog progressDialog, final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				ToastUtil.makeText(PersonalAddressSyncCloudActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
