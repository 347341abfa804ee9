package com.evlevio.enterprisecontact.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

/**
 * 用系统中能处理该类型的应用打开文件，类型由扩展名查MimeTypes得出
 */
public class OpenFile {

	private static final String TAG = "OpenFile";

	public static void open(Context context, File file) {
		if (file == null || !file.exists()) {
			ToastUtil.makeText(context, "文件不存在", Toast.LENGTH_LONG).show();
			return;
		}
		String name = file.getName();
		String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1) : "";
		String type = MimeTypes.getContentTypeByFileExt(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no application for " + type, e);
			ToastUtil.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_LONG).show();
		}
	}
}
