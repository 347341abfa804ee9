/*
 * Runs the splash screen's startup sequence as a chain of background threads that post numbered
 * messages to one main-thread Handler, where each message code picks the next step. From onCreate,
 * a network check leads to a version check, a server notice dialog, a login request and, if
 * needed, an automatic login, and the result opens the contact list, the login screen or a failure
 * dialog. In parallel, onResume tries an offline login from saved users through message 307. The
 * welcome picture is shown from what is on disk and shown again after a background fetch posts
 * 801.
 */
package com.evlevio.enterprisecontact;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevio.enterprisecontact.activity.LoginActivity;
import com.evlevio.enterprisecontact.model.ClientWelcomePictureInfo;
import com.evlevio.enterprisecontact.model.DialogInfo;
import com.evlevio.enterprisecontact.model.LoginInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.model.VersionInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.CryptoTools;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.LoginUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.evlevio.enterprisecontact.util.json.JsonUtil;
import com.evlevio.enterprisecontact.util.serverinterface.LoginInterface;
import com.evlevio.enterprisecontact.util.serverinterface.VersionInfoInterface;
import com.evlevio.enterprisecontact.util.serverinterface.WelcomePictureInterface;
import com.evlevio.enterprisecontact.view.ActionSheetPopupWindow;
import com.evlevio.enterprisecontact.view.AutoAdjustHeightImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;

public class EnterpriseContactActivity extends Activity{
	public static final int NET_TYPE_UNAVAILABLE= 0;
	public static final int NET_TYPE_WIFI = 1;
	public static final int NET_TYPE_MOBILE_NET = 2;
	public static final int NET_TYPE_MOBILE_WAP = 3;
	private static final String TAG = "EnterpriseContactActivity";
	private TextView welcome_progressText;
	private RelativeLayout bg;
	/**
	 * Holds this activity so the anonymous listeners and worker threads can reach it without
	 * qualifying EnterpriseContactActivity.this.
	 */
	private EnterpriseContactActivity context = null;
	/**
	 * Worker threads write these before posting their message, and the handler cases that follow
	 * read them, so a case must only run after the thread that fills its field.
	 */
	private LoginInfo loginInfo = null;
	private VersionInfo versionInfo = null;
	private DialogInfo dialogInfo = null;
	private ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		context = this;
		// The retry counter is static and outlives one activity instance, so each new splash
		// screen restarts it at zero.
		showWindowFailTimes = 0;
		bg = (RelativeLayout)findViewById(R.id.welcome_bg);
		// Shows whatever welcome picture is already on disk; downloadWelcomeImage later posts 801
		// so this runs again with any newly fetched picture.
		changeWelcomeImage(this,bg);
		downloadWelcomeImage();
		welcome_progressText = (TextView) findViewById(R.id.welcome_progressText);
		listView = (ListView)findViewById(R.id.listview);
		View view = context.getLayoutInflater().inflate(R.layout.listview_header, null);   
		listView.addHeaderView(view);
		TypeFaceUtil.setDefaultTypeFace(context, welcome_progressText);
		setUserMeidImsiKey();
		EnterpriseContactActivity.removeNoticeTip(this,null);
		welcome_progressText.setText(context.getResources().getString(
				R.string.login_checking_network));
		TypeFaceUtil.setDefaultTypeFace(context, welcome_progressText);
		// Starts the message chain: checkNetState posts 101 or 102, and every later step is
		// triggered from the handler.
		removeUserPortrait(context);
		checkNetState();
		// 检查电话本服务是否在运行
		isServiceRunning();
		
		MobclickAgent.updateOnlineConfig(this);
	}
	
	/**
	 * 判断服务是否已启动
	 * @return isRun 服务是否已经启动
	 * */
	private boolean isServiceRunning() {
   	 // Scans every running service for the phone filter service class name and stops at the first
   	 // match; an empty list gives false.
   	 boolean isRun = false;                 
   	 ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE); 
   	 List<?> list = am.getRunningServices(Integer.MAX_VALUE);                           
   	 for (Object object : list) {                                                       
   		 // 获取当前正运行的服务
   		 ActivityManager.RunningServiceInfo info = (ActivityManager.RunningServiceInfo) object;
   		 // 判断当前 服务名与传递过来的服务名是否相同
   		 if ("com.evlevio.enterprisecontact.service.PhoneFilterService".equals(info.service.getClassName())) {
   			 isRun = true;                                                  
   			 break;
   		 }
   	 }
   	 return isRun;
   	}
	
	private void setUserMeidImsiKey() {
		
		SystemPreference.getUserMeidIMSIKey(context);
		// Stores the key GlobalUtil builds now as the current MEID/IMSI key in preferences.
		String currentKey = GlobalUtil.getSavedLoginInfoKey(context);
		SystemPreference.setUserMeidIMSIKey(context, currentKey);
		
	}

	protected void toCheckLogin() {
		// Marks the session online first and switches it to offline only when a saved user is
		// handed to the offline path below.
		SystemPreference.setLoginTypeOnline(context, true);
		LoginInfo savedLoginInfo = SystemPreference.getLastLoginedUsers(context);
		if ( savedLoginInfo != null && savedLoginInfo.getUserInfoList() != null && savedLoginInfo.getUserInfoList().size() >0){
			// A single saved user with this enterprise id goes through a fresh network check
			// instead of an offline login, but only if onCreate has not already checked the
			// network.
			if (savedLoginInfo.getUserInfoList().size() == 1 && "20130000000000001".equals(((UserInfo) savedLoginInfo.getUserInfoList().get(0)).getEnterpriseId())){
				//体验用户和其他类型分开
				Log.d("login1","离线登陆，体验用户，重新登陆一次。。。。");
				if (!netStateChecked) {
					checkNetState();
				}
			}else{
				Log.d("login1","离线登录");
				// Posts 307 with the saved LoginInfo so the handler opens the main view on the UI
				// thread, since this method runs on a worker thread from onResume.
				Message msg = new Message();
				msg.what = 307;
				msg.obj = savedLoginInfo;
				if(myMessageHander != null){
					myMessageHander.sendMessage(msg);
				}
				SystemPreference.setLoginTypeOnline(context, false);
			}
		}else{
			Log.d("login1","正常登录");
		}
	}
	
	/**
	 * 取消对应的通知
	 * */
	public static void removeNoticeTip(Activity context, String tipId) {
		// Cancels the notification that launched this activity and, if tipId is given, a second
		// one, with each notification id taken from the last seven characters of an id string.
		boolean hasData = context.getIntent().getBooleanExtra("hasData", false);
		if (hasData) {
			Log.d("来源", "通知");
			String userId = context.getIntent().getStringExtra("userId");
			// Java evaluates the fallback before the lookup, so userId must be present whenever
			// hasData is true; for example userId "12345678901" gives the fallback 5678901.
			int noticeId = context.getIntent().getIntExtra("noticeId",
					Integer.parseInt(userId.substring(userId.length() - 7)));
			Log.d("通知", "编号" + noticeId);
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(noticeId);
		} else {
			Log.d("来源", "新开窗口");
		}
		if (tipId != null) {
			// tipId needs at least seven characters, and those seven must parse as an int, for
			// example "0000042" gives 42.
			int noticeId = Integer.parseInt(tipId.substring(tipId.length() - 7));
			Log.d("通知", "编号" + noticeId);
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(noticeId);
		}
	}
	
	private void removeUserPortrait(Context context){
		FileUtil.removeUserOldPortrait(context);
	}
	
	/**
	 * 检查网络状态
	 * */
	private void checkNetState() {
		boolean isLinking = false;
		// Set before posting so toCheckLogin, running on another thread, sees that the check
		// already happened and does not post a second 101 or 102.
		netStateChecked = true;
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// 手机无线网络
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A device without a mobile radio returns null here, and it is treated as UNKNOWN, which
		// counts as not connected.
		NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : NetworkInfo.State.UNKNOWN;
		// 手机WLAN网络
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		// 如果存在1中无线网络状态，则代表网络已连接或则正在连接
		Log.d(TAG, "mobile.name()" + mobile.name());
		Log.d(TAG, "wifi.name()" + wifi.name());
		// Either network being connected or still connecting counts as online, so a Wi-Fi
		// connection in progress already leads to 101.
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)
			isLinking = true;
		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
			isLinking = true;
		
		Message msg = new Message();
		if (isLinking)
			msg.what = 101;
		else
			msg.what = 102;
		if(myMessageHander != null){
			myMessageHander.sendMessage(msg);
		}
	}

	private void checkUpdate(){
		welcome_progressText.setText(context.getResources().getString(
				R.string.login_checking_login));
		TypeFaceUtil.setDefaultTypeFace(context, welcome_progressText);
		// The version request runs off the UI thread, and the handler receives whatever message
		// VersionInfoInterface builds from the outcome.
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {	
				boolean success = false;
				// The loop runs for i = 1 and 2, so there are at most two requests, and it stops
				// early at the first result of "true".
				for(int i=1;i<3;i++){		
					Log.d(TAG,"正在进行第" + i + "次尝试...");
					versionInfo = VersionInfoInterface.getInstance(context).getVersionInfo();
					if("true".equals(versionInfo.getResultInfo().getResult())){
						success = true;
						Log.d(TAG,"在第" + i + "次尝试时成功。");
						break;
					}else{
						Log.d(TAG,"等待3秒再试");
						try {
							Log.d(TAG,"等待" + i + "开始");		
							// The three-second wait also follows the second failed attempt, so a
							// full failure takes about six seconds before the message is posted.
							Thread.sleep(3 * 1000); 
							Log.d(TAG,"等待" + i + "结束");	
						} catch(InterruptedException e) {
							System.err.println("Interrupted ");
						}
					}
				}
				// When both attempts fail, success is false and versionInfo holds the last
				// response.
				Message msg = VersionInfoInterface.getUpdateMessage(success, versionInfo);
				if(myMessageHander != null){
					myMessageHander.sendMessage(msg);
				}
			}
		});
		t.start();
	}
	
	private void checkDialog(){
		
		// Fetches whether a server notice should be shown and posts 4, whose handler case passes
		// dialogInfo to showDialog.
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {				
				dialogInfo = VersionInfoInterface.getInstance(context).getIsShowDialog();
				Message msg = new Message();
				msg.what = 4;
				if(myMessageHander != null){
					myMessageHander.sendMessage(msg);
				}
			}
		});
		t.start();
	}
	
	/**
	 * Volatile because checkNetState sets it and toCheckLogin reads it from a worker thread.
	 */
	private volatile boolean netStateChecked = false;
	private final int DIALOG_ID_NETWORK =0;
	private final int DIALOG_ID_CONTECTFAIL =1;
	/**
	 * Id 0 reports no network and exits on confirm. Id 1 reports a server failure but still leads
	 * to the main activity, skipping the dialog when the stored token matches.
	 */
	protected void showTipDialog(int id) {
		switch(id){
		case 0 :
			AlertDialog d = new AlertDialog.Builder(context).setTitle(
					context.getResources().getString(R.string.common_tip_title)).setMessage(
					context.getResources().getString(
							R.string.login_fail_notconnectnetwork)).setPositiveButton(
					context.getResources().getString(
							R.string.common_confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Confirming kills the whole process, not just this screen.
							exit();
						}
					}).create();
			
			d.show();
			TypeFaceUtil.changeDialogFont(context, d);
			break;
		case 1:	    		    	
			String userId = null;
			if (GlobalUtil.getUserInfo(context)!=null){
				userId = GlobalUtil.getUserInfo(context).getId();
			}
			String lastToken = SystemPreference.getLastLoginUserToken(context);
			// The token is the encrypted string of user id, "&&&" and IMSI; with no user, string
			// concatenation gives "null&&&" followed by the IMSI.
			String passStr = userId + "&&&" + GlobalUtil.getPhoneInfo(context).getImsi();
			CryptoTools ct = new CryptoTools();
			String currentToken = ct.getEncString(passStr);
			// A match means the same user on the same SIM logged in before, so the main activity
			// opens directly without a dialog.
			if (lastToken != null && lastToken.equals(currentToken)){
				LoginUtil.getInstance(context).ToMainActivity(this);
				return;
			}
			AlertDialog d1 = new AlertDialog.Builder(this).setTitle(
					context.getResources().getString(R.string.common_tip_title)).setMessage(
					context.getResources().getString(
							R.string.login_fail_connectserverfail)).setPositiveButton(
					context.getResources().getString(
							R.string.common_confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							LoginUtil.getInstance(context).ToMainActivity(EnterpriseContactActivity.this);
						}
					}).create();

			
			d1.show();
			TypeFaceUtil.changeDialogFont(context, d1);
			break;
		}
	    	
	}
		
	/**
	 * finish alone would leave the process running, so the process is killed right after.
	 */
	private void exit(){
		Log.d("退出", "onExit");
		finish();
		int nPid = android.os.Process.myPid();
		android.os.Process.killProcess(nPid);
		System.gc();
	}
	
	/**
	 * A null dialogInfo does nothing, which stops the chain at this step. When isShow is not
	 * "true", the login request starts at once.
	 */
	public void showDialog(DialogInfo dialogInfo){
		if(dialogInfo != null){
			if(dialogInfo.getIsShow().equals("true")){
				// A forced notice cannot be cancelled, and its only button kills the process, so
				// the user cannot get past it.
				if(dialogInfo.getIsForce().equals("true")){
					System.out.println(context.isFinishing()+"out");
					AlertDialog.Builder ab = new AlertDialog.Builder(this);
					ab.setIcon(android.R.drawable.ic_dialog_alert).setTitle("通知消息")  
        			.setMessage(dialogInfo.getMessage())
        			.setCancelable(false)
        			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).create().show();
					
				}else{
					AlertDialog.Builder ab = new AlertDialog.Builder(this);    
                    ab.setIcon(android.R.drawable.ic_dialog_alert).setTitle("通知消息")    
                    .setMessage(dialogInfo.getMessage())    
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {    
                        public void onClick(DialogInterface dialog, int which) {    
                        	// A notice that is not forced continues to the login request once the
                        	// user confirms it.
                        	getReUserInfo();
                        }    
                    }).create().show();  
				}
			}else{
				getReUserInfo();
			}
		}
	}
	
	private void getReUserInfo() {
		welcome_progressText.setText(context.getResources().getString(
				R.string.login_checking_users));
		TypeFaceUtil.setDefaultTypeFace(context, welcome_progressText);
        Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
					// Maps the WAP login outcome to a message code: null gives 999, an empty
					// result gives 301, "true" gives 309, and any other result gives 302 if auto
					// login is enabled or 308 if not.
					loginInfo = LoginInterface.loginAsWap(EnterpriseContactActivity.this);
					Message msg = new Message();
					if (loginInfo == null){
						msg.what = 999;
					}else{
						if(loginInfo.getResult() != null && !"".equals(loginInfo.getResult())){
							if("true".equals(loginInfo.getResult())){
								msg.what = 309;
							}else{
								// For example, a result of "false" with auto login enabled leads
								// to 302, which retries through the network login in
								// getReUserInfoAutoLogin.
								if (!SystemPreference.getEnableAutoLogin(context)){
									msg.what = 308;
								}else{
									msg.what = 302;
								}
							}
						}else{
							msg.what = 301;	
						}
					}
					if(myMessageHander != null){
						myMessageHander.sendMessage(msg);
					}

			}
		});
		t.start();		
		
	}
	
	private void getReUserInfoAutoLogin() {
		welcome_progressText.setText(context.getResources().getString(
				R.string.login_checking_autologin));
		TypeFaceUtil.setDefaultTypeFace(context, welcome_progressText);
        Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				// Same mapping as getReUserInfo, but success posts 310, and any other non-empty
				// result goes to the login screen through 308 with no further retry.
				loginInfo = LoginInterface.loginAsNet(EnterpriseContactActivity.this);
				Message msg = new Message();
				if (loginInfo == null){
					msg.what = 999;
				}else{
					if(loginInfo.getResult() != null && !"".equals(loginInfo.getResult())){
						if("true".equals(loginInfo.getResult())){
							Log.d("自动登录","成功");
							msg.what = 310;
						}else if ("false".equals(loginInfo.getResult())){
							Log.d("自动登录","失败");
							msg.what = 308;
						}else{
							Log.d("自动登录","失败原因未知");
							msg.what = 308;
						}
					}else{
						msg.what = 301;	
					}
				}
				if(myMessageHander != null){
					myMessageHander.sendMessage(msg);
				}

			}
		});
		t.start();		
		
	}
	
	
	
	/**
	 * Runs synchronously on the calling thread and leaves its result in loginInfo; the result is
	 * logged at once, so getLoginInfo must not return null.
	 */
	public void loginAsWap(){
		Log.d(TAG,"WAP登录");
		LoginUtil.getPhoneInfo(this);
		JsonUtil.getInstance();
		Resources r = context.getResources();
		String requestUrl = r.getString(R.string.server_home) + r.getString(R.string.loginwithwap_url);
		List<NameValuePair> list = GlobalUtil.getPhoneInfo(this).toHttpParameters();
		loginInfo  = LoginInterface.getLoginInfo(requestUrl, list,context.getApplicationContext());
		Log.d(TAG,loginInfo.getResult() + "");
	}
	
	/**
	 * 提示设置网络连接信息对话框
	 * */
	private void setNetwork() {
		
		// Both buttons end in exit(); "settings" first opens the wireless settings screen, then
		// the process is killed.
		AlertDialog d = new AlertDialog.Builder(this).setTitle(
				context.getResources().getString(R.string.common_tip_title)).setMessage(
				getResources().getString(
						R.string.login_fail_notconnectnetwork)).setPositiveButton(
				getResources().getString(
						R.string.common_setting),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivityForResult(new Intent(
								Settings.ACTION_WIRELESS_SETTINGS), 0);
						exit();
					}
				}).setNegativeButton(
				getResources().getString(R.string.common_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						exit();
					}
				}).create();
		d.show();
		TypeFaceUtil.changeDialogFont(context, d);

	}

	
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on a worker thread because toCheckLogin reads saved users and may call
		// checkNetState; all UI work is reached through posted messages.
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {				
				toCheckLogin();
			}});
		t.start();
		
		
		MobclickAgent.onResume(this);
	}
	
    @Override  
    public void onPause() {  
        super.onPause();  
        MobclickAgent.onPause(this);  
    }
    
	@Override
	protected void onStop() {
		super.onStop();
		try{
			// A menu left open by LoginUtil is dismissed and cleared here so it does not stay
			// attached after the activity stops; any exception is only printed.
			ActionSheetPopupWindow menuWindow = LoginUtil.getInstance(this).menuWindow;
			if(menuWindow != null && menuWindow != null){
				menuWindow.dismiss();
				LoginUtil.getInstance(this).menuWindow = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
	/**
	 * 按键处理
	 * 
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 重写back键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back only finishes this activity and does not kill the process as exit() does.
			// Returning false leaves the key marked as not handled.
			Exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 退出当前界面
	 * */
	private void Exit() {
		finish();
		Log.d(TAG, "exit");
	}

	private void downloadWelcomeImage() {
		
		Thread ttt = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Asks for the welcome picture list with type 3 and the app's version name, then
				// posts 801 so the handler shows the picture again.
				WelcomePictureInterface.getInstance(context).getInfoList(3, GlobalUtil.getVersioninfo().getVersionName()).getContent();
				if(myMessageHander != null){
					Message msg = new Message();
					msg.what = 801;
					myMessageHander.sendMessage(msg);
				}
			}
		});
		ttt.start();
	}
	
	public static void changeWelcomeImage(final Activity activity, RelativeLayout bg) {
		
		// With no matched picture, no stored path or no file on disk, the default login background
		// is used.
		final ClientWelcomePictureInfo info = WelcomePictureInterface.getInstance(activity).getMatchedClientWelcomePictureInfo();
		
		if (info == null) {
			bg.setBackgroundResource(R.drawable.login);
		} else {
			String imagePath = WelcomePictureInterface.getInstance(
					activity).getCurrentWelcomePicturePath(info);
			if (imagePath != null) {
				Log.d(TAG, imagePath);
				File imageFile = new File(imagePath);
				if (imageFile != null && imageFile.exists() && imageFile.isFile()) {
					// displayPos 0 sets the picture as the full background, 1 shows it in the top
					// ad view over the default background, and any other value leaves the
					// background as it was.
					if (info.getDisplayPos() == 0) { // 设置为背景图片
						try {
							bg.setBackgroundDrawable(Drawable
									.createFromPath(imagePath));
							Log.d(TAG, "bg changed");
						} catch (Exception e1) {
							Log.d(TAG, "bg not change");
							bg.setBackgroundResource(R.drawable.login);
						}
					} else if (info.getDisplayPos() == 1) { // 设置为顶部图片
						// The top ad view exists only in layouts that define it, so when it is
						// absent nothing changes.
						final AutoAdjustHeightImageView titleImageAd = (AutoAdjustHeightImageView) activity.findViewById(R.id.top_adview);
						if (titleImageAd != null) {
							bg.setBackgroundResource(R.drawable.login);
							try{
								titleImageAd.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage("file://" + imagePath, titleImageAd, new ImageLoadingListener() {
									@Override
									public void onLoadingCancelled(String arg0,
											View arg1) {
										
									}

									@Override
									public void onLoadingComplete(String arg0,
											View arg1, Bitmap arg2) {
										// Passes the loaded bitmap's size so the view can set its
										// height from the picture's aspect ratio.
										titleImageAd.setImageSize(arg2.getWidth(), arg2.getHeight());
									}

									@Override
									public void onLoadingFailed(String arg0,
											View arg1, FailReason arg2) {
										
									}

									@Override
									public void onLoadingStarted(String arg0,
											View arg1) {
										
									}
								});
								
								// A click handler is attached only when the link address is not
								// blank.
								if (info.getLinkAddress() != null && info.getLinkAddress().trim().length() > 0) {
									titleImageAd.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											
											String userId = "";
											String cellPhone = "";
											if (GlobalUtil.getUserInfo(activity)!=null){
												userId = GlobalUtil.getUserInfo(activity).getId();
												cellPhone = GlobalUtil.getUserInfo(activity).getCellPhone();
											}
											
											// The link gets "?" if it has no query yet and "&"
											// otherwise, then s=yytxl with the user id and cell
											// phone, which stay empty strings when there is no
											// user.
											Uri uri = Uri.parse(info.getLinkAddress()+((info.getLinkAddress().contains("?")?"&":"?")+"s=yytxl&u="+userId+"&c="+cellPhone));
											Intent it = new Intent(Intent.ACTION_VIEW, uri);
											activity.startActivity(it);
										}
									});
								}
							}catch (Exception e){
							}
						}
					}
				} else {
					bg.setBackgroundResource(R.drawable.login);
					Log.d(TAG, "bg not change");
				}
			} else {
				bg.setBackgroundResource(R.drawable.login);
				Log.d(TAG, "bg not change");
			}
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so every message from worker
	 * threads is handled on the UI thread.
	 */
	private Handler myMessageHander = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		// Any exception in a step is only printed, so a failed step ends the chain and the
    		// splash screen stays as it is.
    		try {
    			Log.d("MSG.WHAT",msg.what+"");
	    		switch(msg.what){
	    		
	    		case 101:
	    			checkUpdate();
	    			break;
	    		case 102:
	    			setNetwork();
	    			break;	
	    		case 201:
	    			LoginUtil.getInstance(context).showForceUpdateDialog(EnterpriseContactActivity.this, versionInfo,myMessageHander);
	    			break;	
	    		case 202:
	    			int code = SystemPreference.getIgoredVersionCode(context);
	    			// The update dialog is skipped when the user chose to ignore exactly this
	    			// version code, and the login starts at once.
	    			if(code == versionInfo.getVersionCode()){
	    				getReUserInfo();	
	    			}else{
	    				LoginUtil.getInstance(context).showUnForceUpdateDialog(EnterpriseContactActivity.this, versionInfo,myMessageHander);
	    			}	
	    			break;	
	    		case 203:
	    			checkDialog();	    			
	    			break;		    			
	    		case 209:
	    			LoginUtil.getInstance(context).startDownLoadApk(EnterpriseContactActivity.this, versionInfo);
	    			break;	 
	    		case 301:
	    			showTipDialog(DIALOG_ID_CONTECTFAIL);
	    			break;	 
	    		case 308:
	    			LoginUtil.getInstance(context).ToLoginActivity(EnterpriseContactActivity.this);	 
	    			break;
	    		case 302 :
	    			getReUserInfoAutoLogin();
	    			break;	
	    			
	    		case 310 :
					LoginUtil.getInstance(context).changeViewFromWelcom(EnterpriseContactActivity.this,loginInfo,"net",listView);
	    			SystemPreference.setLoginSuccessType(context, 1);
					break;
	    		case 309:
	    			LoginUtil.getInstance(context).changeViewFromWelcom(EnterpriseContactActivity.this,loginInfo,"wap",listView);
	    			SystemPreference.setLoginSuccessType(context, 1);
					break;
	    		case 307:
	    			// 307 carries the saved LoginInfo in msg.obj, not the loginInfo field, because
	    			// toCheckLogin never fills that field.
	    			boolean isSuccess = LoginUtil.getInstance(context).changeViewFromWelcom(EnterpriseContactActivity.this,(LoginInfo) msg.obj,"wap",listView);
	    			if(!isSuccess){
	    				 Log.e(TAG, "show window fail");
	    				 // Three attempts in all: the first two failures raise the count from 0 to
	    				 // 1 and then to 2 and retry, and the third failure opens LoginActivity.
	    				 if(showWindowFailTimes >= 2){
	    					 Intent intent = new Intent(context, LoginActivity.class);
	    	    			 startActivity(intent);
	    	    			 finish();
	    					 break;
	    				 }else{
	    					 showWindowFailTimes++;
	    				 }
	    				Thread t = new Thread(new Runnable(){
	    					@Override
	    					public void run() {				
	    						toCheckLogin();
	    					}});
	    				t.start();
	    			}
	    			break;
    			// The server notice result arrives here from checkDialog.
    			case 4:
    				showDialog(dialogInfo);	
    				break;	 
    			case 801:
    				changeWelcomeImage(context, bg);
    				break;
    			case 999:
    				showTipDialog(DIALOG_ID_CONTECTFAIL);
    				 
	    		}	    			    			    		
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	};
    	
    	/**
    	 * Static, so the count lives in the process and not in one activity; onCreate resets it.
    	 */
    	private static int showWindowFailTimes = 0;

}
