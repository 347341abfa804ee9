package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载升级包并显示进度，下载完成后打开安装界面
 * 参数：downUrl 下载地址，appName 显示的标题，savePath 保存路径
 */
public class Download extends Activity {
	private static final String TAG = "Download";
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_FINISH = 2;
	private static final int MSG_FAIL = 3;

	private ProgressBar progressBar;
	private TextView progressText;
	private String downUrl;
	private String savePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		Bundle b = getIntent().getExtras();
		downUrl = b.getString("downUrl");
		savePath = b.getString("savePath");
		((TextView) findViewById(R.id.download_title)).setText(b.getString("appName"));
		progressBar = (ProgressBar) findViewById(R.id.download_progress);
		progressText = (TextView) findViewById(R.id.download_progress_text);
		progressBar.setMax(100);
		new Thread(new Runnable() {
			public void run() {
				downFile();
			}
		}).start();
	}

	private void downFile() {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			conn = (HttpURLConnection) new URL(downUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int total = conn.getContentLength();
			is = conn.getInputStream();
			File file = new File(savePath);
			fos = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len;
			long count = 0;
			int lastPercent = -1;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
				count += len;
				int percent = total > 0 ? (int) (count * 100 / total) : 0;
				if (percent != lastPercent) {
					lastPercent = percent;
					handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, percent, 0));
				}
			}
			fos.close();
			is.close();
			conn.disconnect();
			handler.sendEmptyMessage(MSG_FINISH);
		} catch (Exception e) {
			Log.e(TAG, "下载失败", e);
			handler.sendEmptyMessage(MSG_FAIL);
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (Exception e) {
			}
			try {
				if (is != null) is.close();
			} catch (Exception e) {
			}
			if (conn != null) conn.disconnect();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				progressBar.setProgress(msg.arg1);
				progressText.setText(msg.arg1 + "%");
				break;
			case MSG_FINISH:
				progressBar.setProgress(100);
				progressText.setText("下载完成");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(savePath)), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				break;
			case MSG_FAIL:
				progressText.setText("下载失败，请稍后重试");
				break;
			}
		}
	};
}
