/*
 * Fetches from the server whether a dialog should be shown, fetches the latest client version
 * info, and turns a version check into an Android Message code. Each fetch builds its URL from
 * string resources and sends it through HttpUtil. Empty responses, JSON errors, IO errors and any
 * other exception become a failure result with a message instead of being thrown. getUpdateMessage
 * is static and compares a remote VersionInfo with the local one from GlobalUtil.
 */
package com.evlevio.enterprisecontact.util.serverinterface;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.util.Log;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.DialogInfo;
import com.evlevio.enterprisecontact.model.ResultInfo;
import com.evlevio.enterprisecontact.model.VersionInfo;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本信息接口
 */
public class VersionInfoInterface {

	private static final String TAG = "版本信息接口";
	/**
	 * Holds the Context from the first getInstance call; later calls passing another Context still
	 * use this one.
	 */
	private Context context;
	private static final String lock = "";
	private static volatile VersionInfoInterface instance = null;

	private VersionInfoInterface(Context context) {
		this.context = context;
	}

	/**
	 * Lazy singleton with double-checked locking. The volatile field lets the unsynchronized first
	 * check see a fully built instance, and the second check inside the lock stops two threads
	 * from both creating one.
	 */
	public static VersionInfoInterface getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new VersionInfoInterface(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Asks the server whether to show a dialog; isShow is "false" on every failure path and when
	 * the JSON lacks either "result" or "info". Otherwise isShow and message are copied from the
	 * server, and isForce defaults to "false" when absent. For example,
	 * {"result":"true","info":"x"} gives isShow "true", message "x" and isForce "false".
	 */
	public DialogInfo getIsShowDialog() {

		DialogInfo dialogInfo = new DialogInfo();

		Resources r = context.getResources();
		String requestUrl = r.getString(R.string.server_home) + r.getString(R.string.isShowDialog_url);
		// This request sends no parameters.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		try {
			String responseData = HttpUtil.getInstance().getHttpResponseDataString(requestUrl, parameters, context);
			Log.d("登录请求地址", "" + requestUrl);
			Log.d("登录响应数据", "" + responseData);

			Log.d(TAG, responseData);
			if (responseData == null || responseData.trim().length() == 0) {
				dialogInfo.setMessage("服务器响应数据为空");
				dialogInfo.setIsShow("false");
			} else {

				JSONObject jSONObject = new JSONObject(responseData);
				// Both keys must be present; if only one is, message stays unset.
				if (!jSONObject.has("result") || !jSONObject.has("info")) {
					dialogInfo.setIsShow("false");
				} else {
					dialogInfo.setMessage(jSONObject.getString("info"));
					dialogInfo.setIsShow(jSONObject.getString("result"));
					if (jSONObject.has("isForce")) {
						dialogInfo.setIsForce(jSONObject.getString("isForce"));

					} else {
						dialogInfo.setIsForce("false");
					}
				}

			}
		} catch (JSONException ste) {
			Log.e(TAG, "ste" + ste.getMessage());
			ste.printStackTrace();
			dialogInfo.setMessage("数据读取异常");
			dialogInfo.setIsShow("false");
		} catch (IOException ste) {
			Log.e(TAG, "ste" + ste.getMessage());
			ste.printStackTrace();
			dialogInfo.setMessage("网络连接失败");
			dialogInfo.setIsShow("false");
		} catch (Exception e) {
			e.printStackTrace();
			dialogInfo.setMessage("连接服务器失败");
			dialogInfo.setIsShow("false");
		}

		return dialogInfo;
	}

	/**
	 * 拉取版本信息
	 */
	public VersionInfo getVersionInfo() {
		VersionInfo versionInfo = new VersionInfo();

		ResultInfo rsInfo = new ResultInfo();
		// The ResultInfo is attached first so every error path below can set result and message on
		// it.
		versionInfo.setResultInfo(rsInfo);

		Resources r = context.getResources();
		String requestUrl = r.getString(R.string.server_home) + r.getString(R.string.update_client_url);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// Sends the running client's version name, taken from GlobalUtil.
		parameters.add(new BasicNameValuePair("clientVersion", GlobalUtil.getVersioninfo().getVersionName()));

		try {
			String responseData = HttpUtil.getInstance().getHttpResponseDataString(requestUrl, parameters, context);
			Log.d("登录请求地址", "" + requestUrl);
			Log.d("登录响应数据", "" + responseData);

			Log.d(TAG, responseData);
			if (responseData == null || responseData.trim().length() == 0) {
				versionInfo.getResultInfo().setResult("false");
				versionInfo.getResultInfo().setMessage("服务器响应数据为空");
			} else {

				JSONObject jSONObject = new JSONObject(responseData);
				// getString throws JSONException when "result" is missing, which the first catch
				// turns into a failure result.
				versionInfo.getResultInfo().setResult(jSONObject.getString("result"));
				if ("true".equals(versionInfo.getResultInfo().getResult())) {
					// The rest of the JSON is read only when result is "true", and the returned
					// object replaces versionInfo.
					versionInfo = versionInfo.initVersionInfoFromJSON(jSONObject);// 完成版本信息
																					// 封装
				}
			}
		} catch (JSONException ste) {
			Log.e(TAG, "ste" + ste.getMessage());
			ste.printStackTrace();
			versionInfo.getResultInfo().setResult("false");
			versionInfo.getResultInfo().setMessage("数据读取异常");
		} catch (IOException ste) {
			Log.e(TAG, "ste" + ste.getMessage());
			ste.printStackTrace();
			versionInfo.getResultInfo().setResult("false");
			versionInfo.getResultInfo().setMessage("网络连接失败");
		} catch (Exception e) {
			e.printStackTrace();
			versionInfo.getResultInfo().setResult("false");
			versionInfo.getResultInfo().setMessage("连接服务器失败");
		}

		return versionInfo;
	}

	/**
	 * Maps an update check to a message code. 999 means the request failed, 201 a forced update
	 * (type "1"), 202 an optional one, and 203 means none is needed. Only the integer version codes
	 * are compared. With current 5 and remote 6 the result is 201 or 202. With 6 and 6, or when
	 * enable is not "1", it is 203.
	 */
	public static Message getUpdateMessage(boolean success, VersionInfo versionInfoRemote) {
		Message msg = null;

		// Local version, compared by versionCode with the remote one below.
		VersionInfo versionInfoCurrent = GlobalUtil.getVersioninfo();

		msg = new Message();
		// versionInfoRemote is not used on this branch, so it may be null when success is false.
		if (!success) {
			// 更新接口错误
			msg.what = 999;
		} else if ("1".equals(versionInfoRemote.getEnable())) {
			System.out.println(versionInfoRemote.getVersionCode() + "版本号" + versionInfoCurrent.getVersionCode());
			System.out.println(versionInfoRemote.getVersionName() + "版本名称");

			if (versionInfoCurrent.getVersionCode() < versionInfoRemote.getVersionCode()) {
				// 更新类型 "1" 强制更新(201)，其他为提示更新(202)
				msg.what = "1".equals(versionInfoRemote.getUpdateType()) ? 201 : 202;
			} else {
				msg.what = 203;// 无需更新
			}
		} else {
			msg.what = 203;// 无需更新
		}

		return msg;
	}
}
