package com.evlevio.personalcontacts.csv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.UpdateContactsInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.serverinterface.ContactsInterface;
import com.evlevio.personalcontacts.contacts.VCardTypes;
import com.evlevio.personalcontacts.entity.ContactDataBean;
import com.evlevio.personalcontacts.entity.EmailDataBean;
import com.evlevio.personalcontacts.entity.PhoneDataBean;
import com.evlevio.personalcontacts.utils.ContactUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * 联系人备份：把通讯录导出为vCard，压缩后上传到个人云；结果以5/6/7通知个人中心
 */
public class ExportVCardActivity extends Activity {

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("联系人备份中请稍候...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
		final Handler handler3 = ((GlobalUtil) getApplication()).getHandler3();
		new Thread() {
			@Override
			public void run() {
				int code;
				try {
					String path = getString(R.string.config_export_dir);
					new File(path).mkdirs();
					String vcf = path + File.separator + "contacts.vcf";
					writeVCard(ContactUtil.getAllBeansCheck(), new File(vcf));
					String fileto = String.format("%s/%s.%s", path, "enterprisecontact", "zip");
					FileUtil.zipFile(vcf, fileto, "contacts.vcf");
					UpdateContactsInfo uci = ContactsInterface.getInstance(ExportVCardActivity.this)
							.updateLocalContacts(new File(fileto), "contact",
									SystemPreference.getProUserIDSpliter(ExportVCardActivity.this));
					code = uci != null && "true".equals(uci.getResult()) ? 5 : 6;
				} catch (Exception e) {
					e.printStackTrace();
					code = 7;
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

	/**
	 * 每个联系人写成一张vCard 3.0：FN、N、各个TEL和EMAIL
	 */
	public static void writeVCard(List<ContactDataBean> beans, File file) throws IOException {
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			for (ContactDataBean bean : beans) {
				writer.write("BEGIN:VCARD\r\n");
				writer.write("VERSION:3.0\r\n");
				writer.write("FN:" + escape(bean.name) + "\r\n");
				writer.write("N:;" + escape(bean.name) + ";;;\r\n");
				if (bean.numbers != null) {
					for (PhoneDataBean phone : bean.numbers) {
						writer.write("TEL;TYPE=" + VCardTypes.phoneTypeName(phone.phoneType) + ":" + escape(phone.phoneNumber) + "\r\n");
					}
				}
				if (bean.emails != null) {
					for (EmailDataBean email : bean.emails) {
						writer.write("EMAIL;TYPE=" + VCardTypes.emailTypeName(email.emailType) + ":" + escape(email.emailAddress) + "\r\n");
					}
				}
				writer.write("END:VCARD\r\n");
			}
		} finally {
			writer.close();
		}
	}

	private static String escape(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
	}
}
