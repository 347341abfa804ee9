/*
 * Shows a checkable, expandable tree under a single root node. On creation, a worker thread adds
 * four group nodes and posts message 102, and the handler then refreshes the adapter from the root
 * and dismisses the progress dialog. Tapping a type-1 node that has no children first loads that
 * department's users and sub-departments from the local database, one level deep, and then toggles
 * it. Tapping a type-2 node only logs it.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.adapter.TreeAdapter;
import com.evlevio.enterprisecontact.model.DepartmentInfo;
import com.evlevio.enterprisecontact.model.Node;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.db.DepartmentInfoDao;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;

import java.util.List;

public class FavoriteActivity extends Activity implements
		AdapterView.OnItemClickListener {
	/**
	 * Static reference set in initViews and cleared in onDestroy only if it still points at this
	 * activity, so a newer instance is not wiped.
	 */
	private static FavoriteActivity instance;
	private ListView favoriteListView;
	private ProgressDialog progressDialog;
	private Node rootNode = null;
	private TreeAdapter treeAdapter = null;

	/**
	 * what 1 is a plain adapter refresh; what 102 marks loading done, so it refreshes from
	 * rootNode and closes the progress dialog if it is showing.
	 */
	Handler myMessageHander = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				treeAdapter.notifyDataSetChanged();
			} else if (msg.what == 102) {
				// 数据加载完成
				Log.d("加载完毕", "停止显示进度条");
				Log.d("notfychange", "" + rootNode.getText());
				treeAdapter.notifyDataSetChanged(rootNode);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.favorite);

		// The root is built before initViews, because the TreeAdapter is constructed around it.
		rootNode = new Node("常用联系人", "12345678901234", 1);
		rootNode.setIcon(R.drawable.icon_person_vip);
		initViews();
		setData();
	}

	private void initViews() {
		instance = this;
		favoriteListView = (ListView) findViewById(R.id.favorite_list);
		favoriteListView.setOnItemClickListener(this);

		treeAdapter = new TreeAdapter(instance, rootNode);
		treeAdapter.setCheckBox(true);
		treeAdapter.setExpandedCollapsedIcon(R.drawable.tree_down,
				R.drawable.tree_right);
		treeAdapter.setExpandLevel(1);
		favoriteListView.setAdapter(treeAdapter);
	}

	private void setData() {
		try {

			// Any exception while creating or showing the dialog, which uses the parent activity
			// as its context, is swallowed, so the loading thread below still starts.
			Log.d("數量", "" + treeAdapter.getCount() + instance.hasWindowFocus());
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(getParent());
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

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				// Runs on the worker thread; message 102 is posted only after setPreson returns,
				// so it arrives after the what-1 message that setPreson sends.
				setPreson();
				Message msg = new Message();
				msg.what = 102;
				myMessageHander.sendMessage(msg);

			}
		});

		t.start();

	}

	private void setPreson() {
		// Adds four type-1 group nodes named with indexes 0 through 3; they have no children, so
		// the first tap on each one lazily loads its contents.
		for (int i = 0; i < 4; i++) {
			Node nodeGroup = new Node("分组" + i, "分组" + i, 1);
			nodeGroup.setIcon(R.drawable.icon_person_vip);

			rootNode.add(nodeGroup);
		}

		myMessageHander.sendEmptyMessage(1);
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Node n = (Node) treeAdapter.getItem(position);
		Log.d("点击ITem", "位置" + position);
		// Type-2 nodes are people and are only logged; every other type falls through to expand or
		// collapse.
		if (n.getType() == 2) {
			Log.d("详情", n.getText() + "");
		} else {
			// Lazy load: happens only on the first tap of an empty type-1 node. The adapter is
			// then told about the new children at this position before the node is toggled.
			if (n.getType() == 1 && n.getChildren().size() == 0) {
				Log.d("增加子节点", n.getText() + "");
				creatDepartmentTree(n, 1);
				treeAdapter.notifyDataSetChangedByAddNode(n, position);
			}
			((TreeAdapter) parent.getAdapter()).ExpandOrCollapse(position);
		}
	}

	// 按部门加载人员和子部门，levelCount 为递归层数
	private void creatDepartmentTree(Node parent, int levelCount) {
		// With levelCount 1, this loads the parent's users and its direct sub-departments. Each
		// recursive call then gets 0 and returns at once, so sub-departments stay empty until they
		// are tapped themselves.
		if (levelCount != 0) {
			boolean isFiledsMin=true;
			DepartmentInfoDao departmentInfoDao = DepartmentInfoDao
					.getInstance(this);

			UserInfoDao userInfoDao = UserInfoDao.getInstance(this);

			List<UserInfo> userList = userInfoDao.getRecordByDepartmentId(
					parent.getValue(), isFiledsMin);

			// Clearing first means a reload does not duplicate children; users are added before
			// sub-departments, and every child copies the parent's checked state.
			parent.clear();
			for (UserInfo u : userList) {
				Log.d("添加人员", u.getUserName() + "");

				Node n2 = new Node(u.getUserName(), u.getId(), 2);
				n2.setParent(parent);
				n2.setIcon(R.drawable.icon_person1);
				n2.setExpanded(false);
				n2.setChecked(parent.isChecked());

				parent.add(n2);

			}

			List<DepartmentInfo> list = departmentInfoDao
					.getRecordListByParentId(parent.getValue(), isFiledsMin);
			for (int i = 0; i < list.size(); i++) {
				DepartmentInfo d = list.get(i);
				Log.d("添加部门", d.getDepartmentName() + "");

				Node n1 = new Node(d.getDepartmentName(), d.getId(), 1);
				n1.setParent(parent);
				n1.setIcon(R.drawable.icon_person2);
				n1.setExpanded(false);
				n1.setChecked(parent.isChecked());

				parent.add(n1);

				creatDepartmentTree(n1, levelCount - 1);
			}
		}
	}
}
