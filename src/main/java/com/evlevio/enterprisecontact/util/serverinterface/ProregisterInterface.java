/*
 * Sends a user name, password and command to the update_register_url on the server as a UTF-8
 * multipart form. The JSON reply is turned into an UpdateRegisterInfo, and any failure yields
 * null. A double-checked lazy singleton holds the first context given.
 */
package com.evlevio.enterprisecontact.util.serverinterface;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.UpdateRegisterInfo;
import com.evlevio.enterprisecontact.util.HttpUtil;
import com.evlevio.enterprisecontact.util.http.CustomMultipartEntity;

import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class ProregisterInterface {
    private static final String TAG = "个人通讯录注册登录接口";
    private static final String lock = "";
    private static volatile ProregisterInterface instance = null;
    private Context context;

    private ProregisterInterface(Context context) {
        this.context = context;
    }

    /**
     * Double-checked lazy creation on a volatile field; only the context from the first call is
     * kept.
     */
    public static ProregisterInterface getInstance(Context context) {
        if (ProregisterInterface.instance == null) {
            synchronized (ProregisterInterface.lock) {
                if (ProregisterInterface.instance == null) {
                    ProregisterInterface.instance = new ProregisterInterface(context);
                }
            }
        }
        return ProregisterInterface.instance;
    }

    public UpdateRegisterInfo updateRegister(String UserName, String Password, String Command) {
        //处理联网
        UpdateRegisterInfo info = null;
        Resources res = context.getResources();
        String responseData = null;
        String requestUrl = res.getString(R.string.server_home) + res.getString(R.string.update_register_url);

        CustomMultipartEntity multipartEntity;
        try {
            // The progress listener ignores its byte counts, since this small form has no progress
            // to report.
            multipartEntity = new CustomMultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset
                    .forName("UTF-8"), new CustomMultipartEntity.ProgressListener() {
                @Override
                public void transferred(long num) { }
            });
            // These parts use UTF-8, like the parts in MessageInterface.
            multipartEntity.addPart("UserName", new StringBody(UserName, Charset.forName("UTF-8")));
            multipartEntity.addPart("Password", new StringBody(Password, Charset.forName("UTF-8")));
            multipartEntity.addPart("Command", new StringBody(Command, Charset.forName("UTF-8")));
            // The raw reply must be a JSON object; an empty or non-JSON body raises JSONException,
            // which is caught below.
            responseData = HttpUtil.getInstance().getHttpResponseDataString(requestUrl, multipartEntity, context);
            JSONObject jo = new JSONObject(responseData);

            // Converts the parsed reply into the returned info object.
            info = UpdateRegisterInfo.initUpdateRegisterInfoFromJSON(jo);
        } catch (SocketTimeoutException ste) {
            Log.e(TAG, "ste" + ste.getMessage());
        } catch (JSONException ste) {
            Log.e(TAG, "ste" + ste.getMessage());
            ste.printStackTrace();
        } catch (Exception e) {  //其他异常
            e.printStackTrace();
        }
        // Null means a timeout, bad JSON or any other exception, so callers must check for null
        // before reading fields.
        return info;
    }
}
