/*
 * Fetches the list of welcome pictures from the server, caches the raw JSON array in preferences,
 * and downloads each image file not yet on disk. getInfoListLocal rebuilds the list from that
 * cached array. getMatchedClientWelcomePictureInfo picks an entry whose time window contains now,
 * and getCurrentWelcomePicturePath maps an entry to the same file name used when downloading. The
 * local methods return null until getInfoList has cached a non-blank array.
 */
package com.evlevio.enterprisecontact.util.serverinterface;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.ClientWelcomePictureInfo;
import com.evlevio.enterprisecontact.model.HttpResponseInfo;
import com.evlevio.enterprisecontact.model.ResultInfo;
import com.evlevio.enterprisecontact.preference.PreferenceUtil;
import com.evlevio.enterprisecontact.util.DateFormatUtil;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomePictureInterface {

	private static final String TAG = "欢迎图片接口";
	/**
	 * Preference key under which getInfoList stores the "content" array and getInfoListLocal reads
	 * it back.
	 */
	private static final String WELCOME_PICTURE_KEY = "WELCOME_PICTURE_KEY";

	private Context context;
	private static final String lock = "";
	private static volatile WelcomePictureInterface instance = null;

	private WelcomePictureInterface(Context context) {
		this.context = context;
	}

	public static WelcomePictureInterface getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new WelcomePictureInterface(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Sends scope and clientVersion with apiVersion fixed at "1". The response must carry
	 * responseCode, responseMessage and state; a missing key throws JSONException. When state is
	 * true the content is cached, its images downloaded and the list set as content. A blank
	 * server message is replaced by a default on both branches.
	 */
	public HttpResponseInfo getInfoList(int scope, String clientVersion) {

		HttpResponseInfo hrInfo = new HttpResponseInfo();
		ResultInfo rsInfo = new ResultInfo();
		hrInfo.setResultInfo(rsInfo);

		Resources r = context.getResources();
		String requestUrl = r.getString(R.string.get_welcome_picture_list_url);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("scope", "" + scope));
		parameters.add(new BasicNameValuePair("clientVersion", "" + clientVersion));
		parameters.add(new BasicNameValuePair("apiVersion", "1"));

		try {
			String responseData = HttpUtil.getInstance().getHttpResponseDataString(requestUrl, parameters, context);
			Log.d("请求地址", "" + requestUrl);
			Log.d("响应数据", "" + responseData);

			Log.d(TAG, responseData);
			if (responseData == null || responseData.trim().length() == 0) {
				hrInfo.getResultInfo().setResult("false");
				hrInfo.getResultInfo().setMessage("服务器响应数据为空");
			} else {

				JSONObject jSONObject = new JSONObject(responseData);
				// The value is discarded; the call only requires the key to exist and hold an int.
				jSONObject.getInt("responseCode");
				String message = jSONObject.getString("responseMessage");
				boolean result = jSONObject.getBoolean("state");

				if (result) {
					hrInfo.getResultInfo().setResult("" + result);
					if (null != message && message.trim().length() > 0) {
						hrInfo.getResultInfo().setMessage(message);
					} else {
						hrInfo.getResultInfo().setMessage("提交成功");
					}

					JSONArray array = jSONObject.getJSONArray("content");
					Log.d(TAG, array.toString());
					// The cache is written before parsing and downloading, so a later exception
					// still leaves the new array stored while the result is reported as a failure.
					PreferenceUtil.setString(context, WELCOME_PICTURE_KEY, array.toString());
					List<ClientWelcomePictureInfo> list = ClientWelcomePictureInfo.initFromJson(array);
					// Downloads run synchronously, before this method returns.
					toDownImage(list);
					hrInfo.setContent(list);
				} else {
					hrInfo.getResultInfo().setResult("false");
					if (null != message && message.trim().length() > 0) {
						hrInfo.getResultInfo().setMessage(message);
					} else {
						hrInfo.getResultInfo().setMessage("未知错误");
					}
				}
			}
		} catch (JSONException ste) {
			Log.e(TAG, "ste" + ste.getMessage());
			ste.printStackTrace();
			hrInfo.getResultInfo().setResult("false");
			hrInfo.getResultInfo().setMessage("数据读取异常");
		} catch (IOException ste) {
			Log.e(TAG, "ste" + ste.getMessage());
			ste.printStackTrace();
			hrInfo.getResultInfo().setResult("false");
			hrInfo.getResultInfo().setMessage("网络连接失败");
		} catch (Exception e) {
			e.printStackTrace();
			hrInfo.getResultInfo().setResult("false");
			hrInfo.getResultInfo().setMessage("连接服务器失败");
		}

		return hrInfo;
	}

	/**
	 * 下载欢迎图片
	 */
	private void toDownImage(List<ClientWelcomePictureInfo> list) {
		// Each file name is the image path with every "/" removed and every "." turned into "_".
		// For example, "pic/a.jpg" becomes "pica_jpg". This must match the rule in
		// getCurrentWelcomePicturePath.
		Resources r = context.getResources();
		for (ClientWelcomePictureInfo cw : list) {
			String savePath = FileUtil.getWelcomePictureFileSaveDir();
			String fileName = cw.getImage().replaceAll("/", "").replaceAll("\\.", "_");
			String downUrl = r.getString(R.string.client_welcome_picture_base_url) + cw.getImage();
			System.out.println(downUrl);
			File file = new File(savePath + fileName);
			// Files already on disk are not downloaded again.
			if (!file.exists()) {
				try {
					AppendixInterface.getInstance(context).down_file(downUrl, savePath, fileName, null, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 得到本地保持的所有欢迎图片
	 */
	public List<ClientWelcomePictureInfo> getInfoListLocal() {
		// Returns null when nothing is cached or the cached text fails to parse.
		String arrayStr = PreferenceUtil.getString(context, WELCOME_PICTURE_KEY, "");
		JSONArray array = null;
		List<ClientWelcomePictureInfo> list = null;
		if (arrayStr != null && arrayStr.trim().length() != 0) {
			try {
				array = new JSONArray(arrayStr);
				list = ClientWelcomePictureInfo.initFromJson(array);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			return list;
		}
		return list;
	}

	/**
	 * 得到当前有效的欢迎图片路径
	 */
	public String getCurrentWelcomePicturePath(ClientWelcomePictureInfo findcw) {
		String path = null;
		if (findcw != null && findcw.getImage() != null && findcw.getImage().trim().length() > 0) {
			String fileName = findcw.getImage().replaceAll("/", "").replaceAll("\\.", "_");
			path = FileUtil.getWelcomePictureFileSaveDir() + fileName;
		}
		return path;
	}

	/**
	 * 得到匹配的欢迎图片信息
	 */
	public ClientWelcomePictureInfo getMatchedClientWelcomePictureInfo() {
		// Only entries whose window strictly contains now match; an entry whose begin or end
		// equals now does not. The first match is kept unless a later match has displayPos 1, and
		// the last such one then wins. For example, with matches A (0), B (1), C (1) the result is
		// C, and with A (1), B (0) it is A.
		List<ClientWelcomePictureInfo> list = getInfoListLocal();
		ClientWelcomePictureInfo findcw = null;
		if (list != null && list.size() != 0) {
			long c = System.currentTimeMillis();

			for (ClientWelcomePictureInfo cw : list) {
				Date beginD = DateFormatUtil.todateFromRead(cw.getBeginTime());
				Date endD = DateFormatUtil.todateFromRead(cw.getEndTime());

				long begin = beginD.getTime();
				long end = endD.getTime();

				if (c > begin && c < end) {
					if (findcw == null) {
						findcw = cw;
					} else {
						if (cw.getDisplayPos() == 1) {
							findcw = cw;
						}
					}
					continue;
				} else
					continue;
			}
		}
		return findcw;
	}
}
