package com.evlevio.personalcontacts.csv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.serverinterface.AppendixInterface;
import com.evlevio.personalcontacts.contacts.ContactHandler;

import java.io.File;

/**
 * 联系人恢复：从个人云下载联系人备份，解压后导入通讯录；结果以8/9/10通知个人中心
 */
public class ImportProVCardActivity extends Activity {

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.reading_vcard_title));
		progressDialog.setMessage(getString(R.string.reading_vcard_message));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
		final Handler handler3 = ((GlobalUtil) getApplication()).getHandler3();
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				int code;
				try {
					String path = getString(R.string.config_export_dir) + File.separator;
					String url = getString(R.string.server_home) + getString(R.string.prodata_download_url)
							+ "?attid=" + SystemPreference.getProUserIDSpliter(ImportProVCardActivity.this) + "&type=contact";
					if (!AppendixInterface.getInstance(ImportProVCardActivity.this).down_file(url, path, "enterprisecontactd.zip")) {
						code = 10;
					} else {
						String vcf = FileUtil.Unzip(path + "enterprisecontactd.zip", path);
						if (vcf == null || vcf.equals("")) {
							code = 9;
						} else {
							final ContactHandler ch = new ContactHandler(progressDialog, getString(R.string.reading_vcard_message), ImportProVCardActivity.this, handler);
							final int count = ch.getCount(vcf);
							handler.post(new Runnable() {
								@Override
								public void run() {
									progressDialog.setIndeterminate(false);
									progressDialog.setMax(count);
								}
							});
							code = ch.rebackupContact() ? 8 : 9;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					code = 10;
				}
				if (handler3 != null) {
					handler3.sendEmptyMessage(code);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						finish();
					}
				});
			}
		}.start();
	}
}
