/*
 * Uploads one file as a multipart POST to the share URL from string resources, reporting upload
 * progress through the caller's listener. It returns an HttpResponseInfo carrying the server's
 * "result" and "shortaddress" strings. On any exception the error is only logged, and the returned
 * object has had neither its ResultInfo nor its content set by this code. One shared instance
 * keeps the first Context passed to getInstance.
 */
package com.evlevio.enterprisecontact.util.serverinterface;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.HttpResponseInfo;
import com.evlevio.enterprisecontact.model.ResultInfo;
import com.evlevio.enterprisecontact.util.HttpUtil;
import com.evlevio.enterprisecontact.util.http.CustomMultipartEntity;

import java.io.File;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 分享接口
 * </p>
 */
public class ShareInterface {
	private static final String TAG = "分享接口";
	private static final String lock = "";
	private static volatile ShareInterface instance = null;
	private Context context;

	private ShareInterface(Context context) {
		this.context = context;
	}

	public static ShareInterface getInstance(Context context) {
		if (ShareInterface.instance == null) {
			synchronized (ShareInterface.lock) {
				if (ShareInterface.instance == null) {
					ShareInterface.instance = new ShareInterface(context);
				}
			}
		}
		return ShareInterface.instance;
	}

	/**
	 * 分享
	 * 
	 * @param filePath
	 *            上传文件路径
	 * @param totalLength
	 * @param listener
	 *            上传进度监听
	 * @return
	 */
	public HttpResponseInfo share(String filePath,Long totalLength,CustomMultipartEntity.ProgressListener listener) {
		// Failure paths never call setResultInfo, so callers must handle a response that has no
		// result attached.
		HttpResponseInfo u = new HttpResponseInfo();
		Resources r = context.getResources();

		String requestUrl = r.getString(R.string.server_home)
				+ r.getString(R.string.note_share_url);
		
		try {
			// Passing the listener to the entity lets it be called as the body is written out
			// during the upload.
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
	                Charset.forName("UTF-8"), listener);
			multipartContent
					.addPart("content", new FileBody(new File(filePath)));
			Long totalSize = multipartContent.getContentLength();
			String responseData = HttpUtil.getInstance()
					.getHttpResponseDataString(requestUrl, multipartContent,
							context);
			Log.d("请求地址", "" + requestUrl);
			Log.d("响应数据", "" + responseData);
			Log.d(TAG, responseData);
			// A response that is not a JSON object, or lacks "result", throws a JSONException that
			// is only logged.
			JSONObject jSONObject = new JSONObject(responseData);
			ResultInfo result = new ResultInfo();
			result.setResult(jSONObject.getString("result"));
			// The result is attached before "shortaddress" is read. If that key is missing, the
			// caller gets a result but no content.
			u.setResultInfo(result);
			u.setContent(jSONObject.getString("shortaddress"));
		} catch (SocketTimeoutException ste) {
			Log.e(TAG, "ste" + ste.getMessage());
		} catch (JSONException ste) {
			Log.e(TAG, "ste" + ste.getMessage());
			ste.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return u;
	}
}
