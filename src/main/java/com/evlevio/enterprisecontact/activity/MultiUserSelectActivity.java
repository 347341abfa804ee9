/*
 * Shows the enterprise's departments and staff as a checkable tree and returns the checked entries
 * to the calling activity. Database work runs on background threads, and myMessageHander hands
 * each result back to the UI. onCreate sets a placeholder root for the adapter, then refreshData
 * builds the real tree, which message 102 pushes to the adapter. Pressing the button resolves
 * checked nodes into two selection maps off the main thread. Message 103 then has getResults pack
 * names and ids into the result intent, with department ids prefixed by "d" so they can be told
 * apart from user ids.
 */
package com.evlevio.enterprisecontact.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.adapter.TreeAdapter;
import com.evlevio.enterprisecontact.model.DepartmentInfo;
import com.evlevio.enterprisecontact.model.Node;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.TitleUtil;
import com.evlevio.enterprisecontact.util.db.DepartmentInfoDao;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class MultiUserSelectActivity extends Activity implements Runnable,
		AdapterView.OnItemClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this activity, so
	 * destroying an older instance never clears a newer one.
	 */
	private static MultiUserSelectActivity instance;
	private String enterpriseId = null;
	private ListView departmentListView;
	/**
	 * Starts as a type-1 placeholder built in onCreate; setPreson replaces it from a worker thread
	 * with the tree read from the database.
	 */
	private Node root = null;
	private boolean mToggleIndeterminate = false;
	private MultiUserSelectActivity context = this;
	private TreeAdapter treeAdapter = null;
	private ProgressDialog progressDialog;
	private ProgressDialog mprogressDialog;
	/**
	 * Rebuilt on every call to getSelectedUsers and keyed by id, so a record reached through two
	 * checked nodes appears only once.
	 */
	private Map<String, UserInfo> selectedUsersMap = null;
	private Map<String, DepartmentInfo> selectedDepartmentsMap = null;
	private ArrayList<UserInfo> selectedUserList = new ArrayList<UserInfo>();
	/**
	 * Parallel arrays filled by getResults: the name and id at the same index describe the same
	 * entry.
	 */
	private String[] selectedAllUserNames = null;
	private String[] selectedAllUserIds = null;
	private UserInfo userInfo;
	private Button button;
	/**
	 * Handled by myMessageHander to rewrite the confirm button text while a count is running and
	 * once it is done.
	 */
	public static final int MESSAGE_ID_COUNTING = 201;
	public static final int MESSAGE_ID_COUNTED = 202;
	int selectedUserCount;
	boolean isMinFileds = true;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		// The custom title feature has to be requested before setContentView, and its layout set
		// afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.multiuserselect);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_title);
		TitleUtil titleUtil = new TitleUtil();
		titleUtil.initalTitle(MultiUserSelectActivity.this, "人员选择", true, false);
		instance = this;
		userInfo = GlobalUtil.getUserInfo(this);
		enterpriseId = userInfo.getEnterpriseId();
		root = new Node(userInfo.getEnterpriseName(), enterpriseId, 1);
		root.setIcon(R.drawable.icon_person_vip);
		initViews();
		refreshData();
	}

	private void initViews() {
		button = (Button) findViewById(R.id.mutisendmessage_btn);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					mprogressDialog = new ProgressDialog(context);
					mprogressDialog.setMessage("正在加载人员信息...");
					mprogressDialog.setIndeterminate(true);
					mprogressDialog.setCancelable(true);
					mprogressDialog.show();
				} catch (Exception e) {

				}
				// Resolving checked nodes does one database lookup per node, so it runs off the
				// main thread and reports back with message 103.
				Thread t = new Thread(new Runnable() {
					public void run() {
						getSelectedUsers(treeAdapter.getSeletedNodes());
						Message msg = new Message();
						msg.what = 103;
						myMessageHander.sendMessage(msg);
					}
				});
				t.start();
			}
		});

		departmentListView = (ListView) findViewById(R.id.code_list);
		departmentListView.setOnItemClickListener(this);

		treeAdapter = new TreeAdapter(context, root);
		treeAdapter.setCheckBox(true);
		treeAdapter.setExpandedCollapsedIcon(R.drawable.tree_down,
				R.drawable.tree_right);
		treeAdapter.setExpandLevel(1);
		departmentListView.setAdapter(treeAdapter);
	}

	/**
	 * Colors everything after the first two characters red, so strs needs at least two characters;
	 * for "确定(5)" the span covers "(5)".
	 */
	private void updateConmirmButtonText(String strs) {
		SpannableStringBuilder style = new SpannableStringBuilder(strs);
		style.setSpan(new ForegroundColorSpan(Color.RED), 2, strs.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		button.setText(style);
	}

	/**
	 * Only type-2 (user) and type-1 (department) nodes are collected; the type-0 enterprise node
	 * created by setPreson matches neither and is skipped.
	 */
	public void getSelectedUsers(List<Node> list) {

		Log.d("选的数量", "" + list.size());

		selectedUsersMap = new HashMap<String, UserInfo>();
		selectedDepartmentsMap = new HashMap<String, DepartmentInfo>();

		for (Node node : list) {
			if (node.getType() == 2) {
				UserInfo u = UserInfoDao.getInstance(context).getRecordById(
						node.getValue());
				selectedUsersMap.put(u.getId(), u);
			} else if (node.getType() == 1) {
				DepartmentInfo d = DepartmentInfoDao.getInstance(context)
						.getRecordById(node.getValue());
				selectedDepartmentsMap.put(d.getId(), d);
			}

		}

	}

	public static MultiUserSelectActivity getInstance() {
		return instance;
	}

	@Override
	public void onItemClick(AdapterView<?> group, View view, int position,
			long id) {
		// A user row opens its detail screen; any other row loads its children if needed and then
		// expands or collapses.
		Node n = (Node) treeAdapter.getItem(position);
		Log.d("点击ITem", "位置" + position);
		if (n.getType() == 2) {
			Log.d("详情", "" + n.getText());
			Intent intent = new Intent(MultiUserSelectActivity.this,
					UserDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userId", n.getValue());
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			// An empty child list is treated as not yet loaded, so one level is fetched on demand;
			// creatDepartmentTree clears first, so a truly empty department can be reloaded
			// without duplicates.
			if (n.getType() == 1 && n.getChildren().size() == 0) {
				Log.d("增加子节点", "" + n.getText());
				creatDepartmentTree(n, 1);
				treeAdapter.notifyDataSetChangedByAddNode(n, position);
			}
			((TreeAdapter) group.getAdapter()).ExpandOrCollapse(position);
			// Only rows past index 5 are scrolled to the top; for position 6 the list jumps to row
			// 6, while rows 0 to 5 stay where they are.
			if (position - 5 > 0) {
				departmentListView.setSelection(position);
			}
		}
	}

	public void refreshData() {
		try {
			Log.d("數量", "" + treeAdapter.getCount()
					+ MultiUserSelectActivity.getInstance().hasWindowFocus());
			// The dialog is created once and reused on later refreshes, only being reshown if it
			// was dismissed.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("正在加载数据...");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.show();
			} else {
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

		} catch (Exception e) {

		}
		// The tree is built on a worker thread; message 102 then refreshes the adapter with the
		// new root and dismisses the dialog.
		Thread t = new Thread(new Runnable() {
			public void run() {
				setPreson();
				Message msg = new Message();
				msg.what = 102;
				myMessageHander.sendMessage(msg);
			}
		});
		t.start();
		Log.d("數量", "" + treeAdapter.getCount());
	}

	private void setPreson() {
		DepartmentInfoDao departmentInfoDao = DepartmentInfoDao
				.getInstance(this);
		List<DepartmentInfo> list = departmentInfoDao
				.getRootRecordListByEnterPriseId(enterpriseId);

		Log.d("一级部门数量", "" + list.size());
		// A single top-level department becomes root. Several top-level departments hang under
		// a fresh enterprise node of type 0, which is no department, so the selection skips it.
		// The tree is built on a new node and only then set as root.
		Node newRoot = new Node(userInfo.getEnterpriseName(), enterpriseId, 0);
		newRoot.setIcon(R.drawable.icon_person_vip);
		// With exactly one top-level department, newRoot becomes that node and is filled after the
		// loop. With three, each is attached under the enterprise node and loaded one level here.
		for (int i = 0; i < list.size(); i++) {
			DepartmentInfo d = list.get(i);
			Node n1 = new Node(d.getDepartmentName(), d.getId(), 1);
			n1.setIcon(R.drawable.icon_person_vip);
			if (list.size() == 1) {
				newRoot = n1;
			} else {
				n1.setExpanded(false);
				newRoot.add(n1);
				creatDepartmentTree(n1, 1);
			}
		}
		mToggleIndeterminate = true;
		setProgressBarIndeterminateVisibility(mToggleIndeterminate);

		// Covers the single-department case and also an empty list, where the enterprise node
		// itself is queried by the enterprise id.
		if (list.size() <= 1) {
			creatDepartmentTree(newRoot, 1);
		}
		root = newRoot;
		// Message 1 only notifies the adapter; the new root is handed over later by message 102.
		myMessageHander.sendEmptyMessage(1);
	}

	/**
	 * levelCount is how many department levels to load below parent. At 1, parent's users and
	 * direct subdepartments are added, and the recursion into each subdepartment stops at 0. A
	 * negative value never reaches 0, so the whole subtree is read.
	 */
	private void creatDepartmentTree(Node parent, int levelCount) {
		if (levelCount == 0) {
			return;
		}
		boolean isFiledsMin = true;
		DepartmentInfoDao departmentInfoDao = DepartmentInfoDao
				.getInstance(this);

		UserInfoDao userInfoDao = UserInfoDao.getInstance(this);

		List<UserInfo> userList = userInfoDao.getRecordByDepartmentId(
				parent.getValue(), isFiledsMin);

		// Old children are dropped so that a rebuild replaces the subtree instead of appending to
		// it.
		parent.clear();

		// Users are added before subdepartments, so they come first among a node's children.
		for (UserInfo u : userList) {
			Log.d("添加人员", "" + u.getUserName());
			Node n2 = new Node(u.getUserName(), u.getId(), 2);
			n2.setParent(parent);
			n2.setIcon(R.drawable.icon_person1);
			n2.setExpanded(false);
			// New children copy the parent's checked state, so checking a department before it is
			// expanded still marks the people loaded later.
			n2.setChecked(parent.isChecked());
			parent.add(n2);
		}

		List<DepartmentInfo> list = departmentInfoDao
				.getRecordListByParentId(parent.getValue(), isFiledsMin);
		for (int i = 0; i < list.size(); i++) {
			DepartmentInfo d = list.get(i);
			Log.d("添加部门", "" + d.getDepartmentName());
			Node n1 = new Node(d.getDepartmentName(), d.getId(), 1);

			n1.setParent(parent);
			n1.setIcon(R.drawable.icon_person2);
			n1.setExpanded(false);
			n1.setChecked(parent.isChecked());
			parent.add(n1);
			creatDepartmentTree(n1, levelCount - 1);
		}
	}

	/**
	 * Loads the complete subtree under each child of root, refreshing the list after each one;
	 * message 2 then hides the title-bar progress indicator.
	 */
	public void run() {
		for (Node n : root.getChildren()) {
			creatDepartmentTree(n, -1);
			myMessageHander.sendEmptyMessage(1);
		}
		for (Node n : root.getChildren()) {
			Log.d("树", n.getText() + n.getChildren().size());
		}
		myMessageHander.sendEmptyMessage(2);
	}

	/**
	 * Created while the activity is constructed on the main thread, so every message is handled on
	 * the UI thread. Worker threads use codes 1, 2, 102, 103 and 104 to reach it.
	 */
	public Handler myMessageHander = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Log.d("加载中", "更新数据");
				treeAdapter.notifyDataSetChanged();
			} else if (msg.what == 2) {
				Log.d("加载完毕", "停止显示进度条");
				mToggleIndeterminate = false;
				setProgressBarIndeterminateVisibility(mToggleIndeterminate);
			} else if (msg.what == 102) {
				Log.d("加载完毕", "停止显示进度条");
				Log.d("notfychange", "" + root.getText());
				treeAdapter.notifyDataSetChanged(root);
				progressDialog.dismiss();
			} else if (msg.what == 103) {
				Log.d("加载完毕", "发短信人员加载完毕");
				mprogressDialog.dismiss();
				showSendSMSTip();
			} else if (msg.what == 104) {
				Log.d("加载完毕", "短信发送请求已经提交");
				mprogressDialog.dismiss();
				showSendResultSMSTip();
			} else if (msg.what == MESSAGE_ID_COUNTING) {
				// 正在统计
				updateConmirmButtonText("确定(计算中...)");
			} else if (msg.what == MESSAGE_ID_COUNTED) {
				// 统计完毕
				updateConmirmButtonText("确定(" + msg.arg1 + ")");
			}
		}
	};

	/**
	 * The positive button opens the device's messaging app through a MAIN intent with the mms-sms
	 * type.
	 */
	public void showSendResultSMSTip() {
		String message = "短信发送请求已经提交";
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("查看发送明细",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								// 调用短信程序的意图
								intent.setAction(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.setType("vnd.android-dir/mms-sms");
								startActivity(intent);
								dialog.cancel();
							}
						})
				.setNeutralButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setTitle("温馨提示").show();
	}

	/**
	 * Returns the selection as RESULT_OK and closes the activity. It relies on the maps having
	 * been filled by getSelectedUsers, which message 103 guarantees.
	 */
	public void showSendSMSTip() {
		Intent i = new Intent();
		Bundle b = new Bundle();
		getResults();
		b.putStringArray("selectedAllUserNames", selectedAllUserNames);
        b.putStringArray("selectedAllUserIds", selectedAllUserIds);
		i.putExtras(b);
		setResult(RESULT_OK, i);
		finish();
	}
	/**
	 * Departments are written first, then users. With 2 departments and 3 users, indices 0–1 hold
	 * "d"-prefixed department ids and indices 2–4 hold plain user ids.
	 */
	private void getResults() {
		selectedAllUserNames = new String[selectedUsersMap.size()
				+ selectedDepartmentsMap.size()];
		selectedAllUserIds = new String[selectedUsersMap.size()
		        				+ selectedDepartmentsMap.size()];
		Iterator<UserInfo> selectUserIterator = selectedUsersMap.values()
				.iterator();
		Iterator<DepartmentInfo> selectDepartmentIterator = selectedDepartmentsMap
				.values().iterator();

		UserInfo userInfo;
		DepartmentInfo departmentInfo;
		
		int i = 0;
		while (selectDepartmentIterator.hasNext()) {
			
			departmentInfo = selectDepartmentIterator.next();
			selectedAllUserNames[i] = departmentInfo.getDepartmentName();
			selectedAllUserIds[i] = "d" + departmentInfo.getId();
			++i;
		}
		while (selectUserIterator.hasNext()) {
			
			userInfo = selectUserIterator.next();
			selectedAllUserNames[i] = userInfo.getUserName();
			selectedAllUserIds[i] = userInfo.getId();
			++i;
		}
		Log.i("select user and dep count", "" + i);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back marks the result as cancelled, and the key is still passed to the superclass
			// afterwards.
			setResult(RESULT_CANCELED, null);
			this.finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onResume() {
		super.onResume();
		// Analytics sessions are reported in onResume/onPause pairs.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
