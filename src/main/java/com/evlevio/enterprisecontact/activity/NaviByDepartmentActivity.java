/*
 * Shows the user's enterprise as an expandable tree of departments and people in a ListView backed
 * by TreeAdapter. onCreate seeds root with an enterprise node and wires the adapter to it.
 * refreshData then builds the real top of the tree on a worker thread from the local department
 * and user tables, and posts message 102 so the UI thread hands the new root to the adapter.
 * Deeper levels load on demand: tapping a department with no children fetches one more level, and
 * tapping a person opens the detail screen.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.TitleUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.evlevio.enterprisecontact.util.db.DepartmentInfoDao;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 部门 导航引导页
 * 
 */
public class NaviByDepartmentActivity extends Activity implements Runnable,
		AdapterView.OnItemClickListener {

	private String enterpriseId = null;
	private ListView departmentListView;
	private UserInfo userInfo;
	/**
	 * Replaced by setPreson on the worker thread, so the adapter only sees the new tree once
	 * message 102 passes it in.
	 */
	private Node root = null;
	private boolean mToggleIndeterminate = false;
	private NaviByDepartmentActivity context = this;
	private ProgressDialog progressDialog;
	private static NaviByDepartmentActivity instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(this);
		setContentView(R.layout.navibydepartment);
		instance = this;
		userInfo = GlobalUtil.getUserInfo(this);// 当前用户信息

		enterpriseId = userInfo.getEnterpriseId();// 当前用户所属企业

		root = new Node(userInfo.getEnterpriseName(), enterpriseId, 1);// 当前用户企业
		root.setIcon(R.drawable.icon_person_vip); // 设置企业图标
		
		initViews();
		refreshData();

	}
	TreeAdapter treeAdapter = null;
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		departmentListView = (ListView) findViewById(R.id.code_list);
		departmentListView.setOnItemClickListener(this);
		// The adapter is constructed with the enterprise node from onCreate, before any
		// departments are loaded.
		treeAdapter = new TreeAdapter(context, root);

		treeAdapter.setCheckBox(false);
		treeAdapter.setExpandedCollapsedIcon(R.drawable.tree_down,
				R.drawable.tree_right);
		treeAdapter.setExpandLevel(1);
		departmentListView.setAdapter(treeAdapter);
	}

	public static NaviByDepartmentActivity getInstance() {
		return instance;
	}

	boolean isMinFileds = true;
	TitleUtil t = new TitleUtil();



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Type 2 nodes are people; any other type is toggled, and type 1 departments without
		// children first load one level.
		Node n = (Node) treeAdapter.getItem(position);
		Log.d("点击ITem", "位置" + position);
		if (n.getType() == 2) {
			Log.d("详情", "" + n.getText());
			Intent intent = new Intent(NaviByDepartmentActivity.this,
					UserDetailActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("userId", n.getValue());
			intent.putExtras(bundle);

			startActivity(intent);

		} else {
			// creatDepartmentTree(n, 1) adds the department's people and direct subdepartments,
			// each built with level 0 so it stays empty until tapped; the adapter is told before
			// the row is expanded.
			if (n.getType() == 1
					&& n.getChildren().size() == 0) {

				Log.d("增加子节点", "" + n.getText());
				creatDepartmentTree(n, 1);
				treeAdapter.notifyDataSetChangedByAddNode(n, position);
			}

			((TreeAdapter) parent.getAdapter()).ExpandOrCollapse(position);

			// Only jumps to the tapped row when it is at position 6 or later, e.g. position 8; a
			// row at 5 or less leaves the list where it is.
			if (position - 5 > 0)
				departmentListView.setSelection(position);
		}

	}
	
	/**
	 * 刷新数据
	 */
	public void refreshData() {
		
		try {

			Log.d("數量", "" + treeAdapter.getCount()
					+ instance.hasWindowFocus());
			if (progressDialog == null) {
				// The dialog is attached to the activity returned by getParent and built only
				// once; later calls reuse it.
				progressDialog = new ProgressDialog(this.getParent());
				progressDialog.setMessage("正在加载数据...");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				
				
				TypeFaceUtil.changeDialogFont(context, progressDialog);
			} else {
				if (!progressDialog.isShowing()) {
					 TypeFaceUtil.changeDialogFont(context, progressDialog);
					
				}
			}

		} catch (Exception e) {
		}
		// setPreson reads the database off the UI thread; message 102 then carries the result back
		// to the handler.
		Thread t = new Thread(new Runnable() {
			@Override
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
	
	/**
	 * 创建部门树
	 */
	private void setPreson() {
		DepartmentInfoDao departmentInfoDao = DepartmentInfoDao.getInstance(this);// 得到部门的数据操作类
		List<DepartmentInfo> list = departmentInfoDao
				.getRootRecordListByEnterPriseId(enterpriseId);// 得到根节点list

		Log.d("一级部门数量", ""+list.size());
		// If the list is empty, root keeps the enterprise node. A single department becomes root.
		// Several hang under a new enterprise node of type 0, which is built in full before it
		// becomes root.
		Node top = new Node(userInfo.getEnterpriseName(), enterpriseId, 0);
		top.setIcon(R.drawable.icon_person_vip);
		for (int i = 0; i < list.size(); i++) {
			DepartmentInfo d1 = list.get(i);
			Node n = new Node(d1.getDepartmentName(), d1.getId(),
					1);
			n.setIcon(R.drawable.icon_person_vip);
			if (list.size() == 1) {
				root = n;
			} else {
				top.add(n);
				creatDepartmentTree(n, 1);
			}
		}

		mToggleIndeterminate = true;

		this.getParent().setProgressBarIndeterminateVisibility(
				mToggleIndeterminate);

		if (list.size() > 1) {
			root = top;
		} else {
			// Covers both a single root department and the enterprise node kept when the list is
			// empty, loading one level under it.
			creatDepartmentTree(root, 1);
		}
		// Message 1 only refreshes the adapter's current data; the new root reaches it through
		// 102, sent after this method returns.
		myMessageHander.sendEmptyMessage(1);
	}

	/**
	 * 建立部门树
	 * 
	 * @param parent
	 *            父节点
	 * @param levelCount
	 *            向下建立的层数，为 0 时停止
	 */
	private void creatDepartmentTree(Node parent, int levelCount) {
		// levelCount drops by one per level and stops only at exactly 0: 1 loads one level, while
		// -1 goes to -2, -3 and so on, never reaching 0, so the whole subtree is built.
		if (levelCount != 0) {
			boolean isFiledsMin = true;
			DepartmentInfoDao departmentInfoDao = DepartmentInfoDao.getInstance(this);
			UserInfoDao userInfoDao = UserInfoDao.getInstance(this);

			List<UserInfo> userList = userInfoDao.getRecordByDepartmentId(
					parent.getValue(), isFiledsMin);// 得到部门下的人员

			// Clearing first means rebuilding a node replaces its children instead of appending
			// duplicates.
			parent.clear();

			for (UserInfo u : userList) { 
				Log.d("添加人员",""+u.getUserName());
				Node n2 = new Node(u.getUserName(),
						u.getCellPhoneHidden(), u.getDuty(), u.getPicture(),
						u.getId(), 2);
				n2.setParent(parent);
				n2.setIcon(R.drawable.icon_person4);

				n2.setExpanded(false);

				n2.setChecked(parent.isChecked());
				parent.add(n2);
			}
			List<DepartmentInfo> list = departmentInfoDao
					.getRecordListByParentId(parent.getValue(), isFiledsMin);
			// For the root node only, the root departments of one further fixed enterprise id are
			// appended to its subdepartments.
			if (parent != null && parent.equals(root)) {// 根节点

				List<DepartmentInfo> list2 = departmentInfoDao
						.getRootRecordListByEnterPriseId("20131219094233689");
				list.addAll(list2);

			}

			for (int i = 0; i < list.size(); i++) {
				DepartmentInfo d = list.get(i);
				Log.d("添加部门",""+d.getDepartmentName());
				Node n1 = new Node(d.getDepartmentName(), d.getId(),
						1);
				n1.setParent(parent);
				// Departments whose idx is longer than six characters get a different icon; a null
				// idx takes the default.
				if (d.getIdx()!=null&&d.getIdx().length() > 6) {
					n1.setIcon(R.drawable.icon_person3);
				} else {
					n1.setIcon(R.drawable.icon_person2);
				}

				n1.setExpanded(false);
				n1.setChecked(parent.isChecked()); // 孩子节点选择状态跟随父节点

				parent.add(n1);

				creatDepartmentTree(n1, levelCount - 1);
			}
		}
	}

	Handler myMessageHander = new Handler() {
		public void handleMessage(Message msg) {
			// The handler is created with the activity on the UI thread, so these branches run
			// where adapter and view changes are allowed.
			if (msg.what == 1) {// 更新视图

				Log.d("加载中", "更新数据"); // 加载中
				treeAdapter.notifyDataSetChanged();
			} else if (msg.what == 2) { // 完成加载

				Log.d("加载完毕", "停止显示进度条"); // 加载完毕

				mToggleIndeterminate = false;

				getParent().setProgressBarIndeterminateVisibility(
						mToggleIndeterminate);
			} else if (msg.what == 102) {
				Log.d("加载完毕", "停止显示进度条"); // 加载完毕
				Log.d("notfychange", "" + root.getText());
				// Passes the root built by setPreson to the adapter, which still holds the
				// enterprise node it was constructed with in initViews.
				treeAdapter.notifyDataSetChanged(root);

				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * Builds the full depth under each child of root, refreshing the view after each, then sends 2
	 * to hide the parent's progress indicator.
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
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	} 

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	} 

}
