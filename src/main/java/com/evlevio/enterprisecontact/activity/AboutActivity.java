/*
 * Shows the About screen: the installed version name, buttons that open the help,
 * registration-notes and contact screens, a feedback entry, and a manual update check. The update
 * check runs the version request on a worker thread. That thread hands a message from
 * VersionInfoInterface.getUpdateMessage to myMessageHander. The handler runs on the main thread,
 * closes the progress dialog and picks an alert or an update action by message code. The
 * versionInfo field is shared: the worker writes it and the handler passes it on to LoginUtil.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.VersionInfo;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.LoginUtil;
import com.evlevio.enterprisecontact.util.TitleUtil;
import com.evlevio.enterprisecontact.util.serverinterface.VersionInfoInterface;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;

public class AboutActivity extends Activity {

	private Button contactUsBtn;
	private Button helpBtn;
	private Button feedbackBtn;
	private Button updateClientBtn;
	private Button registerIntroBtn;
	
	private TextView adminCellPhone;
	private TextView verison;
	private TextView versionName;
	
	private Context context;
	
	private ProgressDialog progressDialog;
	/**
	 * Latest server version result, assigned on the worker thread before the message is sent, so
	 * the handler reads the object that message reports on.
	 */
	private VersionInfo versionInfo;
	private VersionInfo versionInfoCurrent; //保存当前版本信息
	private String versionNameTest;//当前版本名
	
	/**
	 * Ids passed to showDialog; onCreateDialog builds the alert matching each one.
	 */
	private static final int DIALOG_ID_CONTECTFAIL = 1;//连接服务器失败
	private static final int DIALOG_ID_ALREADY_NEWEST = 2;//已经是最新版本
	
	/**
	 * Created as a field while the activity is built on the main thread, so messages sent from the
	 * update thread are handled on the UI thread, where dialogs may be shown.
	 */
	private Handler myMessageHander = new Handler(){

		@Override
		public void handleMessage(Message msg){
			try {
				Log.d("MSG.WHAT", "" + msg.what);
				// The progress dialog is closed for every code, unknown ones included; the
				// isShowing check covers a user who already cancelled it.
				if ((progressDialog != null) && (progressDialog.isShowing())) {
					progressDialog.dismiss();
				}
				switch (msg.what) {

				case 203:
					/** 客户端版本已经是最新的 **/
					showDialog(DIALOG_ID_ALREADY_NEWEST);
					break;
				case 201:
					//强制更新
					LoginUtil.getInstance(AboutActivity.this).showForceUpdateDialog(AboutActivity.this, versionInfo, myMessageHander);
					break;
				case 202:
					//非强制更新
					LoginUtil.getInstance(AboutActivity.this).showUnForceUpdateDialog(AboutActivity.this, versionInfo, myMessageHander);
					break;
				case 999:
					/** 检查版本失败，弹出提示窗口 **/
					showDialog(DIALOG_ID_CONTECTFAIL);
					break;
				case 209:
					LoginUtil.getInstance(AboutActivity.this).startDownLoadApk(AboutActivity.this, versionInfo);
					break;
				default:
					break;
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	 
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, and the custom title layout can
		// only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.about);
		context = this;
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
		        R.layout.common_title);//标题布局复用

		MobclickAgent.onError(this);
		
		TitleUtil titleUtil = new TitleUtil();
		titleUtil.initalTitle(this,
				getResources().getString(R.string.title_about), true,false);
		
		//判断是否升级
		updateClientBtn = (Button)findViewById(R.id.to_checkClientUpdateBtn);
		updateClientBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A new progress dialog is built on each click and replaces the previous reference
				// in the field.
				progressDialog = new ProgressDialog(AboutActivity.this);
				progressDialog.setMessage("正在检查版本信息,请稍候...");
				progressDialog.setIndeterminate(true);
				// Cancelling only hides the dialog; the thread keeps running and its message still
				// reaches the handler.
				progressDialog.setCancelable(true);
				progressDialog.show();
				
				final Thread getCheckUpdateThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						versionInfo = VersionInfoInterface.getInstance(context).getVersionInfo();
						
						boolean haveCheckUpdateResult = false;
						
						// A null result, or a request that failed (result not "true"), is passed on
						// as a failed check. getUpdateMessage chooses the message code from both values.
						if(versionInfo != null && "true".equals(versionInfo.getResultInfo().getResult())){
							haveCheckUpdateResult = true;
						}else{
							haveCheckUpdateResult = false;
						}
						Message msg = VersionInfoInterface.getUpdateMessage(haveCheckUpdateResult, versionInfo);
						myMessageHander.sendMessage(msg);
					}
				});
				// The network request stays off the main thread; only the handler touches views.
				getCheckUpdateThread.start();
			}
		});
		
		
		//意见反馈
		feedbackBtn = (Button)findViewById(R.id.to_feedbackBtn);
		feedbackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				UMFeedbackService.openUmengFeedbackSDK(AboutActivity.this);
			}
		});
		
		//帮助页面
		helpBtn = (Button)findViewById(R.id.to_help);
		helpBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(AboutActivity.this, HelpActivity.class);
				AboutActivity.this.startActivity(intent);
			}
		});
		
		//注册说明
		registerIntroBtn = (Button)findViewById(R.id.to_registerintro);
		registerIntroBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(AboutActivity.this, RegisterIntroActivity.class);
				AboutActivity.this.startActivity(intent);
			}
		});
		
		//联系我们
		contactUsBtn = (Button)findViewById(R.id.to_contactus);
		contactUsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(AboutActivity.this, ContactUsActivity.class);
				AboutActivity.this.startActivity(intent);
			}
		});
		
		//当前版本号
		versionName = (TextView)findViewById(R.id.textview_versonname);
		versionInfoCurrent = GlobalUtil.getVersioninfo();
		try {
			 PackageManager pm = context.getPackageManager();
			 PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			 versionNameTest = pi.versionName;
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		versionName.setText(versionNameTest);
	}
	
	/**
	 * create popup window.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		case DIALOG_ID_CONTECTFAIL:
			/** 连接服务器失败 **/
			d = new AlertDialog.Builder(this)
			.setTitle("温馨提示")
			.setMessage("连接服务器失败，请重试")
			.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						// Empty listener: pressing the positive button only closes the alert.
						public void onClick(DialogInterface dialog,
								int which) {

						}
					}).create();
			break;
		case DIALOG_ID_ALREADY_NEWEST:
			/** 客户端已经是最新版本 **/
			d = new AlertDialog.Builder(context)
			.setTitle("温馨提示")
			.setMessage("您当前安装的版本已经是最新版")
			.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

						}
					}).create();
			break;
		}
		return d;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library can time visits to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
