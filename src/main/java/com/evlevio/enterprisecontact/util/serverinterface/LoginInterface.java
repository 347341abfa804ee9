/*
 * Logs in against the server through static helpers. loginAsWap sends phone details, and
 * loginAsNet adds the saved user name and password; both make up to two attempts with a
 * three-second pause after each failed one. getLoginInfo posts the parameters through JsonUtil and
 * turns any exception into a result of "error". readLoginInfo parses the JSON reply, caching an
 * encrypted copy of a successful reply and storing user data for a weak-password reply.
 * loginBackground picks the method from the saved login type, falls back to network login, and
 * accepts the user only if the reply contains it and checkUser passes.
 */
package com.evlevio.enterprisecontact.util.serverinterface;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.LoginInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.CryptoTools;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.json.JsonUtil;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginInterface {
	private static String hostWithHttp = null;
	private static String message;
	private static final String queryUrl = "/Main/getWaitWork.aspx";
	private static String url = hostWithHttp + queryUrl;
	private static final String TAG = "ResponseDisposeUtil";

	// 按照WAP的方式登录
	public static LoginInfo loginAsWap(Activity context) {
		// Two attempts in all, i being 1 then 2. A null, empty or "error" result sleeps 3 seconds
		// and tries again, even after the last attempt, so two failures block the calling thread
		// about 6 seconds and return the last result.
		int count = 2;
		LoginInfo loginInfo = new LoginInfo();
		JsonUtil jsonUtil = JsonUtil.getInstance();
		for (int i = 1; i < 1 + count; i++) {
			Log.d(TAG, "正在进行第" + i + "次尝试...");
			Resources r = context.getResources();
			String loginwithnetUrl = r.getString(R.string.server_home)
					+ r.getString(R.string.loginwithwap_url);
			List<NameValuePair> loginParams = GlobalUtil.getPhoneInfo(context)
					.toHttpParameters();
			loginInfo = getLoginInfo(loginwithnetUrl, loginParams, context
					.getApplicationContext());

			// A "false" reply counts as an answer and ends the loop at once; only null, empty or
			// "error" results are retried.
			if (loginInfo == null || loginInfo.getResult() == null
					|| "".equals(loginInfo.getResult())
					|| "error".equals(loginInfo.getResult())) {
				try {

					int s = 3;

					Log.d(TAG, "等待s" + i + "开始");
					Thread.sleep(s * 1000);
					Log.d(TAG, "等待s" + i + "结束");

				} catch (InterruptedException e) {
					// An interrupted sleep is only printed, and the loop goes on to its next
					// attempt.
					System.err.println("Interrupted ");
				}

			} else {
				Log.d(TAG, "在第" + i + "次尝试时成功。");
				break;
			}
		}
		return loginInfo;
	}

	// 将登录的日志传输到服务器
	public static void loginLog(Activity context, String uid) {
		// Sends the phone parameters plus userId to the login-log URL; the reply is ignored, and
		// an IOException is only printed.
		try {
			JsonUtil jsonUtil = JsonUtil.getInstance();
			Resources r = context.getResources();
			String url = r.getString(R.string.server_home)
					+ r.getString(R.string.loginlog_url);

			List<NameValuePair> loginParams = null;

			loginParams = GlobalUtil.getPhoneInfo(context).toHttpParameters();
			loginParams.add(new BasicNameValuePair("userId", uid));

			jsonUtil.getJsonDataString(url, loginParams, context);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 进行后台的登录处理，使用保存的状态
	public static boolean loginBackground(Activity context, String uid) {
		// Login type 1 uses the WAP login and 2 the network login; any other value leaves
		// loginInfo null, which the next test treats as success.
		int loginType = SystemPreference.getLoginSuccessType(context);
		LoginInfo loginInfo = null;
		if (loginType == 1) {
			loginInfo = loginAsWap(context);
		} else if (loginType == 2) {
			loginInfo = loginAsNet(context);
		}
		// 没有取得服务器结果时按成功处理
		if (loginInfo == null || loginInfo.getResult() == null
				|| "".equals(loginInfo.getResult())) {
			return true;
		} else if (!"true".equals(loginInfo.getResult())) {
			// Any other answer, such as "false" or "error", gets one more try through the network
			// login, and that result decides the rest.
			loginInfo = loginAsNet(context);
		}
		if ("true".equalsIgnoreCase(loginInfo.getResult())
				|| "error".equalsIgnoreCase(loginInfo.getResult())) {
			Log.d("登录状态", "登录成功");
			// 服务器不可达时保留缓存中已登录的用户
			if ("error".equalsIgnoreCase(loginInfo.getResult())) {
				return true;
			}
			// For "true", the reply's user list is searched for the given uid. Only a match that
			// passes checkUser is stored and made the current user; no match, or no list, ends in
			// false.
			List<UserInfo> userInfoList = loginInfo.getUserInfoList();
			if (userInfoList != null) {
				for (UserInfo uInfo : userInfoList) {
					if (uInfo != null && uInfo.getId() != null && uInfo.getId().equals(uid)) {
						boolean userIsAvailable = checkUser(context, uInfo);
						if (userIsAvailable) {
							UserInfo.storeUserInfo(context, uInfo);
							GlobalUtil.setUserInfo(uInfo);
							return true;
						} else {
							return false;
						}
					}
				}
			}
		}
		return false;
	}

	// 检查用户信息是否符合现在使用软件的条件，主要验证enterpriseEnable字段
	public static boolean checkUser(Activity context, UserInfo uInfo) {

		if (uInfo.getEnterpriseEnable() == 0)
			return false;
		// The number to check is the user name saved in userLoginInfo.
		String strTelcomspecial = "";
		SharedPreferences preferences = context.getSharedPreferences(
				"userLoginInfo", 0);
		strTelcomspecial = preferences.getString("userName", "");
		boolean start = false;
		
		// An empty or all-space saved name falls back to the cell phone from the server reply; if
		// both are missing, start stays false.
		if (strTelcomspecial == null
				|| strTelcomspecial.trim().length() == 0){
			strTelcomspecial = uInfo.getCellPhone();
		}
		
		if(strTelcomspecial != null){
			start = strTelcomspecial.matches(GlobalUtil.TELECOM_NUMBER_REGULAR_EXPRESSION);
		}
		// Only users with telcomspecial 1 need a matching telecom number; any other value passes
		// once enterpriseEnable is non-zero.
		if (uInfo.getTelcomspecial() == 1 && !start) {
			return false;
		}
		return true;
	}

	// 按照网络连接方式直接登录
	public static LoginInfo loginAsNet(Activity context) {
		// Same two-attempt, three-second retry as loginAsWap; the credentials are re-read from
		// preferences on each attempt and sent as mobileNumber and password.
		int count = 2;
		LoginInfo loginInfo = new LoginInfo();
		JsonUtil jsonUtil = JsonUtil.getInstance();
		SharedPreferences preferences = context.getSharedPreferences(
				"userLoginInfo", 0);
		for (int i = 1; i < 1 + count; i++) {
			Log.d(TAG, "正在进行第" + i + "次尝试...");
			String userName = preferences.getString("userName", "");
			String password = preferences.getString("password", "");

			String loginwithnetUrl;
			JsonUtil.getInstance();
			Resources r = context.getResources();
			loginwithnetUrl = r.getString(R.string.server_home)
					+ r.getString(R.string.loginwithnet_url);
			List<NameValuePair> loginParams = GlobalUtil.getPhoneInfo(context)
					.toHttpParameters();
			loginParams.add(new BasicNameValuePair("mobileNumber", userName));
			loginParams.add(new BasicNameValuePair("password", password));
			loginInfo = getLoginInfo(loginwithnetUrl, loginParams, context
					.getApplicationContext());

			if (loginInfo == null || loginInfo.getResult() == null
					|| "".equals(loginInfo.getResult())
					|| "error".equals(loginInfo.getResult())) {
				try {

					int s = 3;

					Log.d(TAG, "等待s" + i + "开始");
					Thread.sleep(s * 1000);
					Log.d(TAG, "等待s" + i + "结束");

				} catch (InterruptedException e) {
					System.err.println("Interrupted ");
				}

			} else {
				Log.d(TAG, "在第" + i + "次尝试时成功。");
				break;
			}
		}
		return loginInfo;
	}

	// 通过JsonUtil.getJsonDataString()请求服务器并解析返回的登录信息
	public static LoginInfo getLoginInfo(String QueryStr,
			List<NameValuePair> params, Context context) {

		// Every failure becomes result "error" with its own message (parse, network or other), so
		// the retry loops treat all of them alike.
		LoginInfo loginInfo = new LoginInfo();
		try {
			JsonUtil jsonUtil = JsonUtil.getInstance();

			String resultStr = jsonUtil.getJsonDataString(QueryStr, params,
					context);
			  Log.d("登录请求地址", QueryStr+"");
			  Log.d("登录响应数据", resultStr+"");
			// The parsed object replaces the empty one only when parsing succeeds; on an exception
			// the fresh empty object is the one marked as an error.
			loginInfo = readLoginInfo(context, resultStr);

		} catch (JSONException ste) {
			Log.e(TAG, "ste" + ste.getMessage());
			ste.printStackTrace();
			loginInfo.setResult("error");
			loginInfo.setMessage("数据读取失败");
		} catch (IOException ste) {
			Log.e(TAG, "ste" + ste.getMessage());
			ste.printStackTrace();
			loginInfo.setResult("error");
			loginInfo.setMessage("网络连接失败");
		} catch (Exception e) {
			e.printStackTrace();
			loginInfo.setResult("error");
			loginInfo.setMessage("连接服务器失败");
		}
		return loginInfo;
	}

	// 读取返回的数据，然后封装为loginInfo对象
	public static LoginInfo readLoginInfo(Context context, String JsonStr)
			throws JSONException {
		LoginInfo loginInfo = new LoginInfo();
		Log.d(TAG, JsonStr);
		// A reply that is not a JSON object, or has no "result" key, throws JSONException, which
		// getLoginInfo turns into "error".
		JSONObject allObj = new JSONObject(JsonStr);

		loginInfo.setResult(allObj.getString("result"));
		if ("true".equals(loginInfo.getResult())) {//true登陆成功
			CryptoTools cp = new CryptoTools();
			// The whole successful reply is cached, encrypted with CryptoTools, as the last
			// logged-in users. The user and update arrays are read with optJSONArray, so a missing
			// array is passed on as null.
			SystemPreference.setLastLoginedUsers(context,
					cp.getEncString(JsonStr));
			JSONArray lUserArray = allObj
					.optJSONArray("user_info");
			loginInfo.initUserInfoFromJSON(lUserArray);
			JSONArray lVersionArray = allObj
					.optJSONArray("update_info");
			loginInfo.initVersionInfoFromJSON(lVersionArray);

		} else if ("false".equals(loginInfo.getResult())) {//false 登录失败
			// A "Weak" key marks a weak password. Its text becomes the message, and a minimal user
			// holding only uid and admincellPhone is stored and made current; if either key is
			// missing, a JSONException is thrown.
			if(allObj.has("Weak")){//弱口令
				loginInfo.setMessage(allObj.getString("Weak"));
				UserInfo regUserInfo = new UserInfo();
				regUserInfo.setId(allObj.getString("uid"));
				regUserInfo.setAdmincellPhone(allObj.getString("admincellPhone"));
				UserInfo.storeUserInfo(context, regUserInfo);

				GlobalUtil.setUserInfo(regUserInfo);			
				loginInfo.setIsWeak(true);
			}else if(allObj.has("errInfo")){
				loginInfo.setIsWeak(false);
				loginInfo.setMessage(allObj.getString("errInfo"));
			}else{//其它错误
				loginInfo.setIsWeak(false);
				loginInfo.setResult("false");
				loginInfo.setMessage("登录失败,用户名或密码错误。如忘记密码请联系企业管理员进行密码重置。");
			}
		}
		
		return loginInfo;
	}

}
