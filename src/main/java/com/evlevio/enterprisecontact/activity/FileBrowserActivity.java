package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件浏览器：浏览存储卡上的目录并选择一个文件。
 * 以SELECT_FILE_ACTION启动，选中文件后以RESULT_OK返回，文件的绝对路径放在FILE_PATH_RET中。
 */
public class FileBrowserActivity extends Activity {

	public static final String SELECT_FILE_ACTION = "ua.com.vassiliev.androidfilebrowser.SELECT_FILE_ACTION";

	public static final String FILE_PATH_RET = "ua.com.vassiliev.androidfilebrowser.filePathRet";

	private static final String PARENT_DIR = "..";

	private File currentDir;

	private TextView pathTextView;

	private ArrayAdapter<String> adapter;

	private List<String> names = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_browser);
		setTitle(R.string.file_browser_title);
		pathTextView = (TextView) findViewById(R.id.textview_file_browser_path);
		ListView listView = (ListView) findViewById(R.id.listview_file_browser);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = names.get(position);
				if (PARENT_DIR.equals(name)) {
					showDir(currentDir.getParentFile());
					return;
				}
				File file = new File(currentDir, name.endsWith("/") ? name.substring(0, name.length() - 1) : name);
				if (file.isDirectory()) {
					showDir(file);
				} else {
					Intent result = new Intent();
					result.putExtra(FILE_PATH_RET, file.getAbsolutePath());
					setResult(RESULT_OK, result);
					finish();
				}
			}
		});
		showDir(Environment.getExternalStorageDirectory());
	}

	/**
	 * 列出目录：上级目录在前，其后子目录（以"/"结尾）和文件，各按名称排序
	 */
	private void showDir(File dir) {
		currentDir = dir;
		pathTextView.setText(dir.getAbsolutePath());
		names.clear();
		if (dir.getParentFile() != null) {
			names.add(PARENT_DIR);
		}
		File[] files = dir.listFiles();
		if (files != null) {
			List<String> dirNames = new ArrayList<String>();
			List<String> fileNames = new ArrayList<String>();
			for (File f : files) {
				if (f.isHidden()) {
					continue;
				}
				if (f.isDirectory()) {
					dirNames.add(f.getName() + "/");
				} else {
					fileNames.add(f.getName());
				}
			}
			String[] d = dirNames.toArray(new String[0]);
			String[] f = fileNames.toArray(new String[0]);
			Arrays.sort(d, String.CASE_INSENSITIVE_ORDER);
			Arrays.sort(f, String.CASE_INSENSITIVE_ORDER);
			names.addAll(Arrays.asList(d));
			names.addAll(Arrays.asList(f));
		}
		adapter.notifyDataSetChanged();
	}
}
