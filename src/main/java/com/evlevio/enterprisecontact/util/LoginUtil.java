/*
 * Drives the app's login flow. It sends device parameters (and, for the net path, saved
 * credentials) to the server, keeps the returned LoginInfo in a static field, and routes the user
 * by its result string. A "true" result goes through changeViewNext either to a user chooser or to
 * loginSucessNextAction. That method runs the enterprise-disabled, carrier-only and
 * password-expiry checks, then stores the chosen UserInfo and opens the main screen. Other results
 * show dialogs or toasts, or return to LoginActivity. Separate helpers show update dialogs that
 * report the user's choice to a caller's Handler and start the APK download.
 */
package com.evlevio.enterprisecontact.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlevio.enterprisecontact.EnterpriseContactActivity;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.activity.Download;
import com.evlevio.enterprisecontact.activity.EnterpriseContactMain;
import com.evlevio.enterprisecontact.activity.LoginActivity;
import com.evlevio.enterprisecontact.activity.ModifyPasswordActivity;
import com.evlevio.enterprisecontact.adapter.UserChooseListAdapter;
import com.evlevio.enterprisecontact.model.DepartmentInfo;
import com.evlevio.enterprisecontact.model.LoginInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.model.VersionInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.db.DepartmentInfoDao;
import com.evlevio.enterprisecontact.util.db.MessageInfoDao;
import com.evlevio.enterprisecontact.util.db.NoticeInfoDao;
import com.evlevio.enterprisecontact.util.db.ReplyInfoDao;
import com.evlevio.enterprisecontact.util.json.JsonUtil;
import com.evlevio.enterprisecontact.util.serverinterface.LoginInterface;
import com.evlevio.enterprisecontact.view.ActionSheetPopupWindow;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Reached through getInstance. The login result it works on lives in a static field, so every
 * caller shares the same state.
 */
public class LoginUtil {
	private static LoginUtil util = null;
	private static final String TAG = LoginUtil.class.toString();
	
	public static final int LOGIN_TYPE_UNLOGINED = 0;// 未登录状态
	public static final int LOGIN_TYPE_WAP = 1;// wap登录
	public static final int LOGIN_TYPE_NET = 2;// 非wap登录
	public static final int LOGIN_TYPE_TIYAN = 4;// 体验
	
	/**
	 * Static and shared. It is replaced by loginAsWap, by autoLogin when enabled, and by
	 * changeView and changeViewFromWelcom. The chooser callbacks read it later, so it must hold
	 * the reply the user is choosing from.
	 */
	private static LoginInfo loginInfo = new LoginInfo();
	private static HashMap<String, Integer> map = new HashMap<String, Integer>();

	public JsonUtil jsonUtil;
	private VersionInfo versionInfoCurrent;
	
	/**
	 * Static and built once by getWindow, so it keeps the listener and the user list from the
	 * first call.
	 */
	public static ActionSheetPopupWindow menuWindow = null;
	AlertDialog aDialog = null;
	
	

	private LoginUtil(){
		
	}
	
	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static LoginUtil getInstance(Activity contex) {
		if(util == null){
			util = new LoginUtil();
		}
		return util;
	}

	/**
	 * Posts the phone info parameters to the URL made from server_home plus loginwithwap_url,
	 * stores the reply in loginInfo and hands it to changeView tagged "wap" for routing.
	 */
	public void loginAsWap(final Activity context,ListView listView) {
		Log.d(TAG, "WAP登录");
		getPhoneInfo(context);
		jsonUtil = JsonUtil.getInstance();
		Resources r = context.getResources();
		String requestUrl = r.getString(com.evlevio.enterprisecontact.R.string.server_home) + r.getString(com.evlevio.enterprisecontact.R.string.loginwithwap_url);
		List<NameValuePair> list = GlobalUtil.getPhoneInfo(context).toHttpParameters();

		loginInfo = LoginInterface.getLoginInfo(requestUrl,list,context.getApplicationContext());
		Log.d(TAG, loginInfo.getResult() + "");
		changeView(context, loginInfo, "wap",listView);
	}

	/**
	 * With auto-login enabled, autoLogin must run first because it refreshes the static loginInfo
	 * that changeView then reads. Otherwise the user is sent to LoginActivity and this activity
	 * finishes.
	 */
	public void loginAsNet(final Activity context,ListView listView) {
		Log.d(TAG, "NET登录");
		getPhoneInfo(context);

		boolean isAutoLogin = SystemPreference.getEnableAutoLogin(context);
		Log.d("自动登录", isAutoLogin + "");
		if (isAutoLogin) {
			autoLogin(context);
			changeView(context, loginInfo, "net",listView);
		} else {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			context.finish();
		}

	}
	
	

	/**
	 * Returns true only when the server answers with result "true", compared case-insensitively. A
	 * disabled preference or a null reply gives false. When enabled, the reply replaces loginInfo
	 * whatever its result.
	 */
	public boolean autoLogin(Activity context) {
		boolean success = false;
		SharedPreferences sp = context.getSharedPreferences("userLoginInfo",
				0);
		boolean isAutoLogin = SystemPreference.getEnableAutoLogin(context);
		Log.d("自动登录", isAutoLogin + "");
		if (isAutoLogin) {
			// Credentials are read from the "userLoginInfo" preferences; missing keys are sent as
			// empty strings.
			String savedUserName = sp.getString("userName", "");
			String savedPassword = sp.getString("password", "");
			jsonUtil = JsonUtil.getInstance();
			Resources r = context.getResources();
			String requestUrl = r.getString(com.evlevio.enterprisecontact.R.string.server_home) + r.getString(com.evlevio.enterprisecontact.R.string.loginwithnet_url);
			List<NameValuePair> list = GlobalUtil.getPhoneInfo(context).toHttpParameters();

			// Added on top of the phone info parameters, as mobileNumber and password.
			list.add(new BasicNameValuePair("mobileNumber",savedUserName));
			list.add(new BasicNameValuePair("password",savedPassword));
			loginInfo = LoginInterface.getLoginInfo(requestUrl, list, context.getApplicationContext());

			if(loginInfo != null)
			{
				if("true".equalsIgnoreCase(loginInfo.getResult())){
					success = true;
					Log.d("自动登录", "成功");
				}else{
					success = false;
					Log.d("自动登录", "失败");
					Log.d("自动登录", "关闭自动登录");
				}
			}
		}
		return success;
	}
	
	/**
	 * Builds one label per user in loginInfo and saves their ids, comma-separated, as the last
	 * logged-in users. Returns an empty array when there is no reply or no user list. Example:
	 * users A and B in enterprise E1 and C in E2 mark E1 "1" and E2 "0", so only A and B get a
	 * department suffix, and the stored ids read "idA,idB,idC".
	 */
	private String[] getItems(Activity context)
	{
		String lastTimeLoginedUserIds = "";
		String[] items;
		if(loginInfo!=null && loginInfo.getUserInfoList()!=null)
		{
			HashMap<String, String> hash=new HashMap<String, String>();
			// The array length follows the full list size, which is what changeViewNext compares
			// against 1.
			items = new String[loginInfo.getUserInfoList().size()];
			
			// At most the first ten users are labelled and recorded.
			int uc = Math.min(loginInfo.getUserInfoList().size(), 10);
			for (int i = 0; i < uc; i++) {
				UserInfo u = (UserInfo) loginInfo.getUserInfoList().get(i);
				
				// First pass: an enterprise id seen a second time is marked "1", so the second
				// pass can tell which enterprises repeat.
				if(hash.containsKey(u.getEnterpriseId()))
				{
					//已存在
					hash.put(u.getEnterpriseId(), "1");
				}
				else
				{
					hash.put(u.getEnterpriseId(), "0");	
				}
			}
			
			
			
			for (int i = 0; i < uc; i++) {
				
				boolean has = false;
				UserInfo u = (UserInfo) loginInfo.getUserInfoList().get(i);
				String value = hash.get(u.getEnterpriseId());
				if("1".equals(value))
				{
					has = true;
				}
				if (i != 0) {
					lastTimeLoginedUserIds += ",";
				}
				lastTimeLoginedUserIds += u.getId();
				
				// Only one marker is added, in priority order: unread notices, then unread
				// replies, then unread messages. Later counts are not queried once an earlier one
				// is positive.
				int count = NoticeInfoDao.getInstance(context).getUnreadCount(u.getId());
				
				StringBuilder itemb = new StringBuilder();
				if (count>0) {
					itemb.append("(新公告)");
				}
				else
				{
					int repCount = ReplyInfoDao.getInstance(context).getUnreadReplyCountByReceiverId(u.getId());
					if(repCount>0)
					{
						itemb.append("(新回复)");
					}
					else
					{
						int msgCount = MessageInfoDao.getInstance(context).getUnreadMessageCountByUserId(u.getId());
						if(msgCount>0)
						{
							itemb.append("(新消息)");
						}
						
						
						
					}
				}
				// Label format is marker, user name, "[", enterprise name, an optional "-" plus
				// department, and "]".
				itemb.append(u.getUserName()).append("[")
						.append(u.getEnterpriseName());
				
				//同一企业出现多次时，附加部门名称
				if(has)
				{
					// The department name is looked up locally by the user's department id; a
					// missing record leaves just the enterprise name.
					DepartmentInfo d = DepartmentInfoDao.getInstance(context)
							.getRecordById(u.getDepartmentId());
					if(d!=null)
					{
						itemb.append("-").append(d.getDepartmentName());
					}
				}
				
				itemb.append("]");
				items[i] = itemb.toString();
			}
			
			// Saved only when a user list exists; a reply without users leaves the previous value
			// untouched.
			SystemPreference.setLastTimeLoginedUserIds(context, lastTimeLoginedUserIds);
		}
		else
		{
			items = new String[0];
		}
		return items;
		
	}
	
	/**
	 * 转换到主页面，如果出现多个企业的情况，显示选择企业的弹出窗口
	 */
	public boolean changeViewFromWelcom(final Activity context, LoginInfo loginInfo, String loginType, ListView listView)
	{
		// Returns false only when an exception is thrown, for example a null loginInfo reaching
		// getResult. A failed login sends the user to LoginActivity and still returns true.
		boolean changeViewNext = false;
		try
		{
			this.loginInfo = loginInfo;
			if(this.loginInfo!=null)
			{
				// The login type is stored on the reply because loginSucessNextAction later reads
				// it to decide where the phone number comes from.
				this.loginInfo.setLoginType(loginType);
			}
			
			if("true".equalsIgnoreCase(loginInfo.getResult())){
				changeViewNext = changeViewNext(context, loginType,listView);
			}
			else
			{
				ToLoginActivity(context);
				changeViewNext = true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			changeViewNext = false;
		}
		return changeViewNext;
	}
	
	/**
	 * Fills the caller's ListView with one row per user through UserChooseListAdapter, and always
	 * returns true.
	 */
	private boolean showChooseUserDialog(final Activity context, LoginInfo loginInfo, ListView listView)
	{
		RelativeLayout layout = (RelativeLayout) context.getLayoutInflater().inflate(
				R.layout.user_choose_view, null);
		UserChooseListAdapter adapter = new UserChooseListAdapter(context, loginInfo.getUserInfoList());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 never selects a user; row p selects the user at index p-1 of loginInfo's
				// list.
				if(position > 0){
					if(aDialog != null){
						aDialog.dismiss();
					}
					loginSucessNextAction(context,position - 1);
				}
			}
		});
		//切换整个APP字体
		TypeFaceUtil.changeDialogFont(context, aDialog);
		return true;
	}
	
	/**
	 * Builds the not-registered notice from the app_name and server_web_home resources.
	 */
	public static String getUserNotExistsMsg(Context context)
	{
		Resources r = context.getResources();
		String webHome = r.getString(R.string.server_web_home);
		String appName = r.getString(R.string.app_name);
		String message = "对不起，" + appName + "中不存在您的号码，请先与本单位相关负责人联系确认本人信息是否录入到通讯录平台，然后再试；如本单位第一次使用请您先使用电脑访问:\n"+webHome+" \n免费注册，录入或导入人员信息后即可正常使用。";
		return message;
	}
	
	/**
	 * The popup is created once. Its click position maps directly to the user index, with no
	 * offset, unlike the ListView chooser.
	 */
	public ActionSheetPopupWindow getWindow(final Activity context)
	{
		if(menuWindow == null){
			menuWindow = new ActionSheetPopupWindow(context, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(aDialog != null){
						aDialog.dismiss();
					}
					loginSucessNextAction(context,position);
				}
			},loginInfo.getUserInfoList());
		}
		return menuWindow;
	}

	/**
	 * Any user count other than one, including zero, goes to the chooser. Exactly one user logs in
	 * directly as index 0.
	 */
	public boolean changeViewNext(final Activity context, String loginType, ListView listView ) {
		boolean success = true;
		String[] items = getItems(context);
		if(items.length != 1)//选择用户窗口
		{
			success = showChooseUserDialog(context, loginInfo,listView);
		}
		else//正常登录流程
		{
			UserInfo u = (UserInfo)loginInfo.getUserInfoList().get(0);
			String enterpriseId = u.getEnterpriseId();
			//判断如果是缺省体验的企业，则提示
			if("20130000000000001".equals(enterpriseId))
			{
				// For that fixed enterprise id a dialog appears. Its positive button continues
				// with user 0; its negative button exits the app only when shown from
				// EnterpriseContactActivity.
				new AlertDialog.Builder(context)
				.setTitle("温馨提示")
				.setMessage(getUserNotExistsMsg(context))
				.setPositiveButton("体验",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						loginSucessNextAction(context, 0);
					}
				}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (context instanceof EnterpriseContactActivity) {
									exit(context);
								}
							}
						}).create().show();
			}
			else
			{
				// Continues with user 0 after 2000 ms, on a Handler bound to the calling thread's
				// looper.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						loginSucessNextAction(context, 0);
					}
				}, 2000);
				
			}
		}
		return success;
	}

	/**
	 * Routes on the reply's result string. "true" continues to changeViewNext. "none" shows a
	 * not-registered dialog that exits the app. "false" shows the server message or a default
	 * wrong-password text. Any other non-null value shows a toast with the code.
	 */
	public void changeView(final Activity context, LoginInfo loginInfo, String loginType, ListView listView) {
		// Sets the shared loginInfo before anything reads it.
		this.loginInfo = loginInfo;
		Resources r = context.getResources();
		String webHome = r.getString(R.string.server_web_home);
		String appName = r.getString(R.string.app_name);
		
		if(this.loginInfo!=null)
		{
			this.loginInfo.setLoginType(loginType);
		}

		if ("true".equalsIgnoreCase(loginInfo.getResult())) {
			Log.d("登录状态", "登录成功");
			changeViewNext(context, loginType,listView);
		
			
		} else {
			if ("none".equalsIgnoreCase(loginInfo.getResult())) {
				Log.d("登录状态", "未注册用户");
				AlertDialog dialog = new AlertDialog.Builder(context)
						.setTitle("温馨提示")
						.setMessage(appName + "中不存在您的号码，请先与本单位相关负责人联系确认本人信息是否录入到通讯录平台，然后再试；如本单位第一次使用请您先使用电脑访问:\n"+webHome+" \n免费注册，录入或导入人员信息后即可正常使用。")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										exit(context);
									}
								}).create();
				dialog.show();
				TypeFaceUtil.changeDialogFont(context, dialog);
			} else if ("false".equalsIgnoreCase(loginInfo.getResult())) {
				Log.d("登录状态", "登录失败");
				String message = "用户名或密码错误";
				// A blank or whitespace-only server message falls back to the default text.
				if(loginInfo.getMessage()!=null && loginInfo.getMessage().trim().length()>0)
				{
					message = loginInfo.getMessage();
				}
				new AlertDialog.Builder(context)
						.setTitle("温馨提示")
						.setMessage(message)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										
										//如果是弱密码，则到修改密码界面
										if (loginInfo.getIsWeak())
										{
											if (loginInfo.getIsWeak()) {
												Intent sendContectIntent = null;
												sendContectIntent = new Intent(
														context,
														ModifyPasswordActivity.class);
												sendContectIntent.putExtra(
														"userName",
														((UserInfo) loginInfo
																.getUserInfoList()
																.get(0))
																.getCellPhone());
												context.startActivity(sendContectIntent);
											}
											
										}
										
									}
								}).create().show();
			} else if (loginInfo.getResult() != null) {
				Log.d("登录状态", "登录失败");
				ToastUtil.makeText(
						context,
						"登录失败，响应码："
								+ loginInfo.getResult(),
						Toast.LENGTH_LONG).show();
			}

			// Every non-"true" result except "none" also opens LoginActivity and finishes the
			// current screen, unless that screen already is LoginActivity.
			if (!(context instanceof LoginActivity) && !"none".equalsIgnoreCase(loginInfo.getResult())) {
				Log.d(TAG,"auto");
				Intent intent = new Intent(context,LoginActivity.class);
				context.startActivity(intent);
				context.finish();
			}
		}
	}

	/**
	 * Finishes login as the user at index which, after three gates in order. A disabled enterprise
	 * (enable flag 0) exits. Next, a carrier-restricted enterprise exits for a number outside the
	 * allowed prefixes. Then an expired default password exits. Otherwise the user is stored and
	 * the main screen opens.
	 */
	private void loginSucessNextAction(final Activity context, int which) {
		UserInfo u = (UserInfo) loginInfo.getUserInfoList().get(which);
		//判断用户所在企业是否已被停用
		if (u.getEnterpriseEnable() == 0) {
			new AlertDialog.Builder(context).setTitle("温馨提示")
					.setMessage("对不起，此企业已被管理员停用。")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							exit(context);
						}
					}).create().show();

		} else {

			// LoginActivity refreshes its own data before the remaining checks run.
			if(context instanceof LoginActivity)
			{
				((LoginActivity)context).updateData();
			}
			
			//判断仅支持电信手机用户的企业账号是否允许登录
			String loginType = loginInfo.getLoginType();
			String loginPhoneNumber = null;
			// For "net" logins the saved user name is checked. Otherwise, or when it is blank, the
			// user's cell phone from the reply is used.
			if ("net".equals(loginType)) {
				loginPhoneNumber = context
						.getSharedPreferences("userLoginInfo",
								context.MODE_PRIVATE).getString("userName", "");
			}
			boolean isCTUser = false; 
			if(loginPhoneNumber==null || loginPhoneNumber.trim().length()==0)
			{
				loginPhoneNumber = u.getCellPhone();
			}
			// Only the leading three digits matter: "18912345678" matches through 189, while
			// "13812345678" does not.
			if(loginPhoneNumber!=null && loginPhoneNumber.matches("^(133|153|170|177|180|181|189|199).*$"))
			{
				isCTUser = true;
			}
					
			// A telcomspecial value of 1 admits only numbers matching the prefixes above.
			if(u.getTelcomspecial() == 1 && !isCTUser)
			{
				new AlertDialog.Builder(context).setTitle("温馨提示")
				.setMessage("对不起，您所在的单位仅支持中国电信手机用户（133、153、170、177、180、181、189、199号段）使用。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exit(context);
					}
				}).create().show();
			}
			else
			{
				
				//判断用户密码有效期
				String passwordOutDateTime = u.getPasswordOutDateTime();
				if(passwordOutDateTime!=null && passwordOutDateTime.length()>0)
				{
					// If the date cannot be parsed, days stays 0 and the user is let through.
					int days = 0;
					try {
						days = DateFormatUtil.getBetweenDaysFromNow(passwordOutDateTime);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Log.d("离密码过期还剩", days+"");
					// Blocks only when the expiry date is past and the reply carries no password
					// for the user. A negative count with a non-empty password still logs in.
					if(days < 0 && (u.getPasswrod()==null || u.getPasswrod().trim().length()==0))
					{
						new AlertDialog.Builder(context).setTitle("温馨提示")
						.setMessage("对不起，您的密码已经过期，请联系管理员重置您的密码或延长企业默认密码有效期。管理员电话："+u.getAdmincellPhone())
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								exit(context);
							}
						}).create().show();
					}
					else
					{
						Log.d(TAG, "成功");
						// Persists the chosen user, makes it the global current user and remembers
						// its enterprise before the token is built.
						UserInfo.storeUserInfo(
								context,
								(UserInfo) loginInfo
										.getUserInfoList()
										.get(which));
						GlobalUtil
								.setUserInfo((UserInfo) loginInfo
										.getUserInfoList()
										.get(which));
						SystemPreference
								.setLastLoginEnterpriseId(
										context,
										((UserInfo) loginInfo
												.getUserInfoList()
												.get(which))
												.getEnterpriseId());
						
						//用户ID&&&IMSI
						String userMd5 = ((UserInfo) loginInfo
								.getUserInfoList()
								.get(which)).getId() + "&&&" + GlobalUtil.getPhoneInfo(context).getImsi();
						// The token is the user id, then "&&&", then the device IMSI, passed
						// through CryptoTools.getEncString before being saved as the last login
						// token.
						CryptoTools ct = new CryptoTools();
						userMd5 = ct.getEncString(userMd5);
						
						SystemPreference.setLastLoginUserToken(
								context, userMd5);
						
						
						ToMainActivity(context);
					}
				}
				else
				{
					// The same storing steps as above, taken when the user has no password expiry
					// date.
					Log.d(TAG, "成功");
					UserInfo.storeUserInfo(
							context,
							(UserInfo) loginInfo
									.getUserInfoList()
									.get(which));
					GlobalUtil
							.setUserInfo((UserInfo) loginInfo
									.getUserInfoList()
									.get(which));
					SystemPreference
							.setLastLoginEnterpriseId(
									context,
									((UserInfo) loginInfo
											.getUserInfoList()
											.get(which))
											.getEnterpriseId());
					
					//用户ID&&&IMSI
					String userMd5 = ((UserInfo) loginInfo
							.getUserInfoList()
							.get(which)).getId() + "&&&" + GlobalUtil.getPhoneInfo(context).getImsi();
					
					CryptoTools ct = new CryptoTools();
					userMd5 = ct.getEncString(userMd5);
					
					SystemPreference.setLastLoginUserToken(
							context, userMd5);
					
					ToMainActivity(context);
				}
			}
		}
	}

	/**
	 * 下载非强制更新版本对话框
	 */
	public void showUnForceUpdateDialog(final Activity context,
			final VersionInfo versionInfoNew, final Handler myMessageHander) {
		System.out.println(context.isFinishing() + "out");
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		if (context instanceof LoginActivity) {
			System.out.println(context.isFinishing() + "LoginActivity");
			ab = new AlertDialog.Builder((LoginActivity) context);
		} else if (context instanceof EnterpriseContactActivity) {
			System.out.println(context.isFinishing()
					+ "EnterpriseContactActivity");
			ab = new AlertDialog.Builder((EnterpriseContactActivity) context);
		}
		// Back and outside taps cannot cancel the dialog. Confirm sends message what 209 to the
		// caller's handler. Cancel first saves this version code as ignored, then sends 203.
		ab.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("版本更新")
				.setMessage(getUpdateTip(versionInfoNew))
				.setCancelable(false)
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Message msg = new Message();
								msg.what = 209;
								myMessageHander.sendMessage(msg);
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 记住忽略的版本，下次不再提示
								SystemPreference.setIgoredVersionCode(context, versionInfoNew.getVersionCode());
								Message msg = new Message();
								msg.what = 203;
								myMessageHander.sendMessage(msg);
							}
						}).create().show();
	}

	/**
	 * 下载强制更新版本对话框
	 */
	public void showForceUpdateDialog(final Activity context,
			VersionInfo versionInfoNew, final Handler myMessageHander) {
		// Only a confirm button exists and the dialog cannot be cancelled, so the only way out
		// sends message 209.
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		if (context instanceof LoginActivity) {
			ab = new AlertDialog.Builder((LoginActivity) context);
		} else if (context instanceof EnterpriseContactActivity) {
			ab = new AlertDialog.Builder((EnterpriseContactActivity) context);
		}
		ab.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("版本更新")
				.setMessage(getUpdateTip(versionInfoNew))
				.setCancelable(false)
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Message msg = new Message();
								msg.what = 209;
								myMessageHander.sendMessage(msg);
							}
						}).create().show();
	}

	/**
	 * 获取版本更新说明
	 */
	private String getUpdateTip(VersionInfo versionInfoNew) {
		// Example: version name "2.1" with a blank description gives "[版本编号] 2.1", an empty line,
		// then the download prompt. A non-blank description adds the [更新内容] line.
		String updateTip = "[版本编号] " + versionInfoNew.getVersionName() + "\n";
		if (versionInfoNew.getDescription() != null
				&& !versionInfoNew.getDescription().trim().equals("")) {
			updateTip += "[更新内容] " + versionInfoNew.getDescription();
		}
		return updateTip + "\n" + "点击确定开始下载安装";
	}

	/**
	 * 开始下载APK程序
	 */
	public void startDownLoadApk(Activity context, VersionInfo versionInfoNew) {

		// Example: a file path ending in "/files/app.apk" saves as the download folder plus
		// "/app.apk", since only the text after the last slash is kept.
		String uriPath = versionInfoNew.getFilePath();
		System.out.println(uriPath);

		// Old install files are removed before the new download starts, and the current activity
		// finishes once Download is launched.
		FileUtil.removeOldInstallFile(context);

		// 装载数据
		Intent downLoadIntent = new Intent();
		Bundle b = new Bundle();
		b.putString("downUrl", uriPath);
		b.putString("appName", "正在下载升级包...");
		String folder = FileUtil.CreateFile("download") + "/";
		String name = uriPath.substring(uriPath.lastIndexOf("/") + 1);
		b.putString("savePath", folder + name);
		// 跳转至下载
		downLoadIntent.setClass(context, Download.class);
		downLoadIntent.putExtras(b);
		context.startActivity(downLoadIntent);
		context.finish();
	}
	
	/**
	 * 跳转至登录页面LoginActivity
	 */
	public void ToLoginActivity(Activity context)
	{
		// Opens LoginActivity and finishes the caller, so it does not stay on the back stack.
		Intent intent = new Intent(context,LoginActivity.class);
		context.startActivity(intent);
		context.finish();
	}
	
	/**
	 * 跳转至主程序EnterpriseContactMain
	 */
	public void ToMainActivity(Activity context)
	{
		// The caller finishes after launching the main screen, which receives all extras of the
		// caller's intent.
		Intent intent = new Intent(context,EnterpriseContactMain.class);
		// 从通知进入时，通知带的信息交给主界面
		intent.putExtras(context.getIntent());
		context.startActivity(intent);
		context.finish();
	}
	
	/**
	 * Finishes the activity and then kills the app's own process, ending the whole app rather than
	 * just this screen.
	 */
	private void exit(Activity context)
	{
		context.finish();
		// 获得当前进程的ID
		int nPid = android.os.Process.myPid();
		// 杀死当前进程
		android.os.Process.killProcess(nPid);
		System.gc();
	}
	
	/**
	 * Only reads the default display's metrics and logs width and height; nothing is returned or
	 * stored.
	 */
	public static void getPhoneInfo(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.d("屏幕的高度", dm.widthPixels + "" + dm.heightPixels);
	}
	
	
}
