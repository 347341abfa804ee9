/*
 * Uploads a local file to the server as a multipart request with a record id and type. It then
 * turns the server's JSON reply into an UpdateContactsInfo. A single shared instance keeps the
 * Context used for resources and the HTTP call.
 */
package com.evlevio.enterprisecontact.util.serverinterface;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.UpdateContactsInfo;
import com.evlevio.enterprisecontact.util.HttpUtil;
import com.evlevio.enterprisecontact.util.http.CustomMultipartEntity;

import java.io.File;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人与短信接口类
 *
 */
public class ContactsInterface {
    private static final String TAG = "联系人与短信上传接口";

    private static final String lock = "";

    /**
     * Volatile so the double-checked read in getInstance never sees a partly built instance.
     */
    private static volatile ContactsInterface instance = null;

    private Context context;

    private ContactsInterface(Context context) {
        this.context = context;
    }

    /**
     * <br>
     * 得到一个ContactsInterface对象<br>
     * 
     * @param context
     */
    public static ContactsInterface getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ContactsInterface(context);
                }
            }
        }
        return instance;
    }

    /**
	 * <br>
	 * 上传本地信息<br>
	 * 
	 */
    public UpdateContactsInfo updateLocalContacts(File mfile, String mflag,
            String id) {
        // Stays null when any exception occurs, so null is the caller's only sign of failure.
        UpdateContactsInfo u = null;

        Resources r = context.getResources();
        String requestUrl = r.getString(R.string.server_home)
                + r.getString(R.string.prodata_upload_url);

        try {
            // 上传文件<简单封装的httpUtil中>
            CustomMultipartEntity multipartContent = new CustomMultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset
                            .forName("UTF-8"),
                    new CustomMultipartEntity.ProgressListener() {
                        @Override
                        public void transferred(long num) {
                        }
                    });
            // Field names "rid", "type" and "file" are what the server reads; "rid" is taken from
            // id and "type" from mflag.
            multipartContent.addPart("rid", new StringBody(id));
            multipartContent.addPart("type", new StringBody(mflag));
            multipartContent.addPart("file", new FileBody(mfile));

            // result返回的是返回的是JSON串
            String responseData = HttpUtil.getInstance()
                    .getHttpResponseDataString(requestUrl, multipartContent,
                            context);
            // Assumes the reply is a JSON object; a non-JSON reply ends in the JSONException
            // branch.
            JSONObject jSONObject = new JSONObject(responseData);
            u = UpdateContactsInfo.initUpdateContactsFromJSON(jSONObject);
        } catch (SocketTimeoutException ste) {
            Log.e(TAG, "ste" + ste.getMessage());
        }catch (JSONException ste) {
            Log.e(TAG, "ste" + ste.getMessage());
        	ste.printStackTrace();
        }catch(Exception e){
        	e.printStackTrace();
        }

        return u;
    }
}
