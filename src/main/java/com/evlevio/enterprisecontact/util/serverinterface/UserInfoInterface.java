/*
 * Submits a user's whole profile to the update URL from string resources as one multipart form,
 * with text fields plus an optional picture file. It returns an UpdateUserInfo built from the
 * server's JSON reply, or null when the request, the reading or the parsing throws; those errors
 * are only logged. One shared instance keeps the first Context passed to getInstance.
 */
package com.evlevio.enterprisecontact.util.serverinterface;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.UpdateUserInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.HttpUtil;
import com.evlevio.enterprisecontact.util.http.CustomMultipartEntity;

import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 个人设置接口
 * </p>
 */
public class UserInfoInterface {
	private static final String TAG = "用户设置接口";
	private static final String lock = "";
	private static volatile UserInfoInterface instance = null;
	private Context context;

	private UserInfoInterface(Context context) {
		this.context = context;
	}

	public static UserInfoInterface getInstance(Context context) {
		if (UserInfoInterface.instance == null) {
			synchronized (UserInfoInterface.lock) {
				if (UserInfoInterface.instance == null) {
					UserInfoInterface.instance = new UserInfoInterface(context);
				}
			}
		}
		return UserInfoInterface.instance;
	}

	/**
	 * 提交个人信息修改
	 * 
	 * @param user
	 * @param handler
	 * @return
	 */
	public UpdateUserInfo updateUserInfo(UserInfo user, Handler handler) {
		// u stays null unless the server's JSON is parsed, so null is the caller's only sign of
		// failure.
		UpdateUserInfo u = null;
		Resources r = context.getResources();

		String requestUrl = r.getString(R.string.server_home)
				+ r.getString(R.string.update_userinfo_url);
		
		try {
			// The progress listener ignores every byte count, so this upload reports no progress.
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
	                Charset.forName("UTF-8"), new CustomMultipartEntity.ProgressListener() {
						
						@Override
						public void transferred(long num) {
							
						}
					});
			// Only parts built with an explicit UTF-8 charset are encoded as UTF-8. The rest use
			// StringBody's default charset. Several part names differ from the getters, for
			// example "plateNum" from getCarNumber and "officeLocal" from getOfficeLocation; the
			// names sent are the ones written here.
			multipartContent.addPart("Id", new StringBody(user.getId()));
			multipartContent.addPart("userName", new StringBody(user.getUserName(),Charset.forName("UTF-8")));
			multipartContent.addPart("telePhone", new StringBody(user.getTelePhone()));
			multipartContent.addPart("email", new StringBody(user.getEmail()));
			multipartContent.addPart("duty", new StringBody(user.getDuty(),Charset.forName("UTF-8")));
			// Concatenating with an empty string turns the sex value into its text form before it
			// becomes a part.
			multipartContent.addPart("sex", new StringBody(""+user.getSex()));
			multipartContent.addPart("cellPhone2", new StringBody(user.getCellPhone2()));
			multipartContent.addPart("QQ", new StringBody(user.getQq()));
			multipartContent.addPart("password", new StringBody(user.getPasswrod(),Charset.forName("UTF-8")));
			multipartContent.addPart("shortPhone", new StringBody(user.getShortPhone()));
			multipartContent.addPart("signature", new StringBody(user.getSignature(),Charset.forName("UTF-8")));
			multipartContent.addPart("mailingAddress", new StringBody(user.getMailingAddress(),Charset.forName("UTF-8")));
			multipartContent.addPart("postcode", new StringBody(user.getPostCode()));
			multipartContent.addPart("fax", new StringBody(user.getFax()));
			multipartContent.addPart("telephone1", new StringBody(user.getTelePhone1()));
			multipartContent.addPart("shortphone1", new StringBody(user.getShortPhone1()));
			multipartContent.addPart("shortphone2", new StringBody(user.getShortPhone2()));
			multipartContent.addPart("shortphone3", new StringBody(user.getShortPhone3()));
			multipartContent.addPart("plateNum", new StringBody(user.getCarNumber(),Charset.forName("UTF-8")));
			multipartContent.addPart("officeLocal", new StringBody(user.getOfficeLocation(),Charset.forName("UTF-8")));
			multipartContent.addPart("jobNum", new StringBody(user.getJobNumber(),Charset.forName("UTF-8")));
			// The picture part is added only when a file is set, so a profile update without a new
			// picture sends text fields only.
			if (user.getPictureFile() != null){
				Log.d(TAG, "picture ss" + user.getPictureFile().getAbsolutePath());
				Log.d(TAG, "picture eixt" + user.getPictureFile().getAbsolutePath());
				multipartContent.addPart("picture", new FileBody(user.getPictureFile()));
			}else{
				Log.d(TAG, "picture null");
			}
			String responseData = HttpUtil.getInstance()
					.getHttpResponseDataString(requestUrl, multipartContent,
							context);
			Log.d("请求地址", "" + requestUrl);
			Log.d("响应数据", "" + responseData);
			Log.d(TAG, responseData);
			// The reply must be a JSON object. Otherwise the JSONException is logged and null is
			// returned.
			JSONObject jSONObject = new JSONObject(responseData);
			u = UpdateUserInfo.initUpdateUserInfoFromJSON(jSONObject);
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
