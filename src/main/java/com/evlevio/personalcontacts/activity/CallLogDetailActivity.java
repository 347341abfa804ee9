/*
 * Shows the call history of one caller, picked by the "position" extra from the shared
 * GlobalUtil.callLogListData list: a header with photo, name or number and call count, a list of
 * that number's calls, and buttons to call, text or clear them. setupView must run before initData
 * and initListener because both use the views it looks up. A worker thread looks up the number's
 * department in the enterprise database, and message 1 on the main-thread handler then shows the
 * result.
 */
package com.evlevio.personalcontacts.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.ToastUtil;
import com.evlevio.enterprisecontact.util.db.DepartmentInfoDao;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.evlevio.personalcontacts.adapter.CallLogDetailAdapter;
import com.evlevio.personalcontacts.entity.CallLogDataBean;
import com.evlevio.personalcontacts.sms.SmsChatMsgActivity;
import com.evlevio.personalcontacts.utils.CallLogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class CallLogDetailActivity extends Activity implements View.OnClickListener {

	private int position;

	private Button mBtnBack;
	private ImageView ivHead;
	private TextView tvNameOrNumber;
	private TextView tvCount;
	private ListView listView;
	private Button btnCall;
	private Button btnSent;
	private ImageButton ibClear;

	private CallLogDataBean bean;
	private CallLogDetailAdapter adapter;
	private String dpname = "";

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private TextView call_log_detail_location;
	private ImageLoadingListener animateFirstListener = new GlobalUtil.AnimateFirstDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_log_detail_layout);

		options = new DisplayImageOptions.Builder() //
				.showStubImage(R.drawable.icon_user) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_user) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_user) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(200)) // 设置成圆角图片
				.build(); // 创建配置过得DisplayImageOption对象

		// -1 marks a missing extra; the activity then shows an error toast and closes before any
		// view other than the back button is set up.
		position = getIntent().getIntExtra("position", -1);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);

		if (position == -1) {
			ToastUtil.makeText(CallLogDetailActivity.this, "操作失败!请重试", 3000).show();
			finish();
			return;
		}

		bean = GlobalUtil.callLogListData.get(position);
		if (bean != null) {
			setupView();
			initData();
			initListener();

			// Database lookups run off the main thread; dpname is set before the message is sent,
			// so the handler reads the finished value, or "" when no user matches.
			new Thread() {
				public void run() {
					getDepartmentNames();
					handler.sendEmptyMessage(1);
				};
			}.start();
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the list from the call log on every return to the foreground, so calls made from
		// this screen appear when the user comes back; the first resume repeats the load done in
		// initData.
		adapter.changeData(CallLogUtil.getCallLogDataByNumber(bean));
	}

	private void initData() {
		adapter = new CallLogDetailAdapter(CallLogDetailActivity.this, CallLogUtil.getCallLogDataByNumber(bean));
		listView.setAdapter(adapter);
	}

	private void initListener() {
		btnCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL dials immediately rather than opening the dialer.
				Uri uri = Uri.fromParts("tel", bean.number, null);
				Intent dialIntent = new Intent(Intent.ACTION_CALL, uri);
				startActivity(dialIntent);
			}
		});

		btnSent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CallLogDetailActivity.this, SmsChatMsgActivity.class);
				intent.putExtra("number", bean.number);
				startActivity(intent);
			}
		});

		ibClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list and count are blanked on screen first, then the log entries for this
				// number are deleted.
				adapter.changeData(null);
				tvCount.setText("");
				CallLogUtil.clearCallLogDataByNumber(bean);
			}
		});
	}

	private void setupView() {
		ivHead = (ImageView) findViewById(R.id.call_log_detail_contact_image);
		imageLoader.displayImage(bean.photo_thumb_uri, ivHead, options, animateFirstListener);
		
		tvNameOrNumber = (TextView) findViewById(R.id.call_log_detail_contact_name_or_number);
		// A contact stored under the unknown-contact placeholder name shows its number instead.
		if("未知联系人".equals(bean.contactName)){
			tvNameOrNumber.setText(bean.number);
		}else{
			tvNameOrNumber.setText(bean.contactName);
		}
		tvCount = (TextView) findViewById(R.id.call_log_detail_count);
		call_log_detail_location=(TextView) findViewById(R.id.call_log_detail_location);
		tvCount.setText("(" + bean.callCount + ")");

		listView = (ListView) findViewById(R.id.call_log_detail_listView);

		btnCall = (Button) findViewById(R.id.call_log_detail_call);
		btnSent = (Button) findViewById(R.id.call_log_detail_sent);
		ibClear = (ImageButton) findViewById(R.id.call_log_detail_clear);
	}
	
	
	/**
	 * Created on the main thread, so it may touch views; message 1 fills the location field with
	 * dpname.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				call_log_detail_location.setText(dpname);
				break;
			default:
				break;
			}
			
		}
	};
	/**
	 * 查询该号码在企业通讯录中所属的部门名称
	 */
	private void getDepartmentNames() {
		UserInfoDao uid = UserInfoDao.getInstance(this);
		List<UserInfo> luserInfo = uid.getRecordByPhoneNumber(bean.number);
		// Only the first matching user's department is used; the enterprise-name preference flag
		// is passed through to the name lookup.
		if (luserInfo.size() > 0) {
			DepartmentInfoDao dti = DepartmentInfoDao.getInstance(this);
			boolean isWith = SystemPreference.getWithEnterpriseName(this);
			dpname = dti.getParentDepartmentNames(luserInfo.get(0).getDepartmentId(), isWith);
		}
	}
}
