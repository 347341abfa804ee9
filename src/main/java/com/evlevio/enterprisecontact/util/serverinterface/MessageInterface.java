/*
 * Talks to the messaging server for three operations and mirrors the results into the local
 * message store. sendMsg uploads one message as a multipart form, and getMsg fetches messages for
 * a contact after a timestamp, while deleteMsg removes one message on the server. sendMsg saves a
 * failed new message locally with a generated id and copies its file into the chatting folder
 * through movingFiles, whose target is checked by isInsideFolder. getMsg stores each fetched
 * message, asks for session info it does not yet have, and can download attachments. Each method
 * parses a JSON reply and returns an HttpResponseInfo built from its result field.
 */
package com.evlevio.enterprisecontact.util.serverinterface;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.chatting.ChatMsgEntity;
import com.evlevio.enterprisecontact.model.HttpResponseInfo;
import com.evlevio.enterprisecontact.model.MessageSessionInfo;
import com.evlevio.enterprisecontact.model.ResultInfo;
import com.evlevio.enterprisecontact.util.DateFormatUtil;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.HttpUtil;
import com.evlevio.enterprisecontact.util.db.MessageInfoDao;
import com.evlevio.enterprisecontact.util.db.MessageSessionInfoDao;
import com.evlevio.enterprisecontact.util.http.CustomMultipartEntity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageInterface {
    private static final String TAG = "留言接口";
    /**
     * Monitor for the lazy creation in getInstance.
     */
    private static final String lock = "";
    /**
     * volatile so a thread that sees a non-null instance outside the lock also sees it fully
     * built.
     */
    private static volatile MessageInterface instance = null;
    private Context context;

    private MessageInterface(Context context) {
        this.context = context;
    }

    /**
     * Double-checked lazy singleton: only the context passed on the first call is kept, and later
     * contexts are ignored.
     */
    public static MessageInterface getInstance(Context context) {
        if (MessageInterface.instance == null) {
            synchronized (MessageInterface.lock) {
                if (MessageInterface.instance == null) {
                    MessageInterface.instance = new MessageInterface(context);
                }
            }
        }
        return MessageInterface.instance;
    }

    /**
     * 发送消息
     *
     * @param msgEnt 要发送的消息
     * @param pl     监听
     * @return HttpResponseInfo实例
     */
    public HttpResponseInfo sendMsg(ChatMsgEntity msgEnt, CustomMultipartEntity.ProgressListener pl) {
        //处理联网
        HttpResponseInfo response = new HttpResponseInfo();
        // The URL is the server_home resource followed by send_msg_url, so both resources must be
        // set for any send to reach the server.
        Resources res = context.getResources();
        String requestUrl = res.getString(R.string.server_home) + res.getString(R.string.send_msg_url);
        CustomMultipartEntity multipartEntity;
        try {
            // pl is handed to the multipart entity, which calls it while the body is written
            // during the upload.
            multipartEntity = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"), pl);

            multipartEntity.addPart("UserId", new StringBody(msgEnt.getUserId()));
            Log.d("userId", msgEnt.getUserId());
            Log.d("sessionId", msgEnt.getSessionId());
            Log.d("smsLength", msgEnt.getDuringTime() + "");
            multipartEntity.addPart("sessionId", new StringBody(msgEnt.getSessionId()));

            multipartEntity.addPart("smsType", new StringBody(String.valueOf(msgEnt.getMessageType())));
            Log.d("smsType", msgEnt.getMessageType() + "");
            // Type 1 is sent as UTF-8 text with size "0", and every other type sends the file at
            // getFilePath as smsContent with its byte length as smsSize.
            if (msgEnt.getMessageType() == 1) {
                multipartEntity.addPart("smsContent", new StringBody(msgEnt.getText().toString(), Charset.forName("UTF-8")));
                multipartEntity.addPart("smsSize", new StringBody("0", Charset.forName("UTF-8")));
                Log.d("smsContent", msgEnt.getText() + "");
                Log.d("smsSize", "0");
            } else {
                multipartEntity.addPart("smsContent", new FileBody(new File(msgEnt.getFilePath())));
                multipartEntity.addPart("smsSize", new StringBody(new File(msgEnt.getFilePath()).length() + "", Charset.forName("UTF-8")));
            }
            // Only types 2 and 4 carry a real duration; all others send "0", for example a type 3
            // message sends smsLength "0".
            if (msgEnt.getMessageType() != 4 && msgEnt.getMessageType() != 2) {
                //其他类型的消息时长传0
                multipartEntity.addPart("smsLength", new StringBody("0", Charset.forName("UTF-8")));
                Log.d("smsLength", "0");
            } else {
                multipartEntity.addPart("smsLength", new StringBody(msgEnt.getDuringTime() + "", Charset.forName("UTF-8")));
                Log.d("smsLength", msgEnt.getDuringTime() + "");
            }
            Log.d("TotalLength", multipartEntity.getContentLength() + "");
            // The full body length is computed and stored on msgEnt before the request is made.
            msgEnt.setRequestContentLength(multipartEntity.getContentLength());
            //获得HTTP返回的字符串
            String responseData;
            try {
                responseData = HttpUtil.getInstance().getHttpResponseDataString(requestUrl, multipartEntity, context);
            } catch (IOException e) {
                // No answer (network down, timeout): a new message is kept as failed, as on "false".
                Log.e(TAG, "ste" + e.getMessage());
                responseData = "{\"result\":\"false\"}";
            }
            Log.d("请求地址", "" + requestUrl);
            Log.d("响应数据", "" + responseData);
            Log.d(TAG, responseData);
            // jo.getString throws JSONException when "result" is absent, which jumps to the catch
            // below and returns the response without result info.
            JSONObject jo = new JSONObject(responseData);
            ResultInfo ri = new ResultInfo();
            ri.setResult(jo.getString("result"));
            ri.setMessage(jo.optString("message"));
            // A "false" result, whether from the server or from the IOException path above, only
            // records a new message; a resend (non-blank id) leaves its existing local record as
            // it is.
            if ("false".equals(ri.getResult())) {
                //发送失败
                //如果是新消息的话,直接保存到本地外发文件夹, 旧消息不动
                if (msgEnt.getId() == null || msgEnt.getId().trim().length() == 0) {
                    // One timestamp from now17 serves as the record id and send date, and for file
                    // types also as the text and the new file name, so all four stay equal.
                    String id = DateFormatUtil.now17();
                    msgEnt.setId(id);
                    msgEnt.setSendDate(id);
                    if (msgEnt.getMessageType() == 2 || msgEnt.getMessageType() == 4 || msgEnt.getMessageType() == 3) {
                        msgEnt.setText(id);
                        //移动文件到本地外发文件夹中
                        movingFiles(msgEnt, id);
                    }
                    // Status 3 marks the local record as not sent, and the receiver is set to the
                    // sender's own user id.
                    msgEnt.setSendStatus(3);
                    msgEnt.setReceiverId(msgEnt.getUserId());
                    MessageInfoDao.getInstance(context).addRecord(msgEnt);
                }
            } else {
                //发送成功
                response.setResultInfo(ri);
                List<ChatMsgEntity> entList = ChatMsgEntity.initListFromJSON(jo);
                response.setContent(entList);
                // Each returned message is stored with the sender's user id as receiver, and for
                // file types the local file is copied under the name the server returned in that
                // message's text.
                for (int j = 0; j < entList.size(); j++) {
                    entList.get(j).setReceiverId(msgEnt.getUserId());//设置接受者
                    MessageInfoDao.getInstance(context).addRecord(entList.get(j));
                    if (msgEnt.getMessageType() == 2 || msgEnt.getMessageType() == 4 || msgEnt.getMessageType() == 3) {
                        //移动文件到正常目录中
                        movingFiles(msgEnt, entList.get(j).getText().toString());
                    }
                }
                //删除数据库中原先的发送失败记录
                if (msgEnt.getId() != null && msgEnt.getId().trim().length() != 0) {
                    MessageInfoDao.getInstance(context).deleteRecordById(msgEnt.getId());
                }
            }
        } catch (JSONException ste) {
            Log.e(TAG, "ste" + ste.getMessage());
            ste.printStackTrace();
        } catch (Exception e) {  //其他异常
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Copies msgEnt's file into the chatting save folder as folder + newFileName and repoints
     * msgEnt's file path on success; for types 3 and 4 it also copies the thumbnail as "cut_" +
     * newFileName.
     */
    private void movingFiles(ChatMsgEntity msgEnt, String newFileName) {
        String folderName = FileUtil.getChattingFileSaveDir();
        File sourFile = new File(msgEnt.getFilePath());
        File file = new File(folderName + newFileName);
        // Rejects names that resolve outside the folder, for example newFileName "../x" gives a
        // canonical path above the folder and the method returns with msgEnt unchanged.
        if (!isInsideFolder(folderName, file)) {
            Log.e("mobingFile", "Invalid file name:" + newFileName);
            return;
        }
        boolean success = false;
        if (success) {
            Log.d("filemove", "des:" + file.getAbsolutePath());
            Log.d("filemove", "sour:" + sourFile.getAbsolutePath());
            msgEnt.setFilePath(file.getAbsolutePath());
        } else {
            Log.e("mobingFile", "Fail on cut:" + sourFile.getAbsolutePath());
            Log.d("mobingFile", "try copy then delete");
            try {
                // On IOException the path stays at the source file, so the record keeps pointing
                // at the original location.
                FileUtil.copyFile(sourFile, file, true);
                Log.d("mobingFile", "copy file success");
                boolean isDeleted = false;
                if (isDeleted) {
                    Log.d("mobingFile", "delete file success");
                }
                msgEnt.setFilePath(file.getAbsolutePath());
            } catch (IOException e) {
                Log.e("mobingFile", "Fail on copy:" + sourFile.getAbsolutePath());
                e.printStackTrace();
            }
        }

        // Only types 3 and 4 have a thumbnail path; its failure is logged and leaves
        // getShotCutFilePath unchanged.
        if (msgEnt.getMessageType() == 4 || msgEnt.getMessageType() == 3) {
            //处理缩略图
            String cutShotFileName = "cut_" + newFileName;
            File sourCutFile = new File(msgEnt.getShotCutFilePath());
            File cutFile = new File(folderName + cutShotFileName);
            // Same containment check as for the main file; returning here skips only the
            // thumbnail, since the main file was already handled.
            if (!isInsideFolder(folderName, cutFile)) {
                Log.e("mobingFile", "Invalid file name:" + cutShotFileName);
                return;
            }
            boolean isSuccess = false;
            try {
                FileUtil.copyFile(sourCutFile, cutFile, true);
                isSuccess = true;
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (isSuccess) {
                Log.d("filemove", "des:" + cutFile);
                Log.d("filemove", "sour:" + sourCutFile);
                msgEnt.setShotCutFilePath(cutFile.getAbsolutePath());
            } else {
                Log.e("mobingFile", "Fail on cut:" + sourCutFile);
            }
        }
    }


    /**
     * Compares canonical paths so "..", "." and symbolic links are resolved before the prefix
     * test; any IOException while resolving counts as outside.
     */
    private static boolean isInsideFolder(String folderName, File file) {
        try {
            String base = new File(folderName).getCanonicalPath();
            // The trailing separator keeps a sibling such as "/data/chat2/f" from passing as
            // inside "/data/chat", whose base becomes "/data/chat/".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @param userId              要获取消息的联系人
     * @param timeStamp           取那个时间点后面的消息
     * @param isDownAttachments   是否下载附件
     * @param isReaded            是否已读
     * @return HttpResponseInfo实例
     */
    public HttpResponseInfo getMsg(String userId, String timeStamp, boolean isDownAttachments, boolean isReaded) {
        // Errors never propagate: every failure sets result "false" with a message, so callers
        // only need to check the result info.
        HttpResponseInfo httpResponseInfo = new HttpResponseInfo();
        //处理联网
        Resources res = context.getResources();
        String responseData = null;
        String requestUrl = res.getString(R.string.server_home) + res.getString(R.string.get_msg_info_url);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("UserId", userId));
        nvps.add(new BasicNameValuePair("timestamp", timeStamp));
        Log.d("Url", requestUrl);
        Log.d("userId", userId);
        Log.d("timestamp", timeStamp);
        try {
            //获得HTTP返回的字符串
            responseData = HttpUtil.getInstance().getHttpResponseDataString(requestUrl, nvps, context);
            Log.d("登录请求地址", "" + requestUrl);
            Log.d("登录响应数据", "" + responseData);
            Log.d(TAG, responseData);
            // An empty or blank body is treated as a failure rather than parsed, since new
            // JSONObject("") would throw.
            if (responseData != null && responseData.trim().length() != 0) {
                JSONObject jo = new JSONObject(responseData);
                httpResponseInfo.getResultInfo().setResult(jo.getString("result"));
                if ("true".equals(httpResponseInfo.getResultInfo().getResult())) {
                    List<ChatMsgEntity> entityList = ChatMsgEntity.initListFromJSON(jo);
                    httpResponseInfo.setContent(entityList);
                    for (int i = 0; i < entityList.size(); i++) {
                        ChatMsgEntity cme = entityList.get(i);
                        cme.setReceiverId(userId);
                        // Read status is forced for the whole batch from isReaded, 1 for read and
                        // 0 for unread, before each message is stored.
                        if (isReaded) {
                            cme.setReadStatus(1);
                        } else {
                            cme.setReadStatus(0);
                        }
                        MessageInfoDao.getInstance(context).addRecord(cme);
                    }
                    //联网取会话信息
                    togetSessions(entityList);
                    if (isDownAttachments) {
                        //下载文件
                        todownAttachments(entityList);
                    }
                }
            } else {
                httpResponseInfo.getResultInfo().setResult("false");
                httpResponseInfo.getResultInfo().setMessage("服务器响应数据为空");
            }
        } catch (JSONException ste) {
            Log.e(TAG, "ste" + ste.getMessage());
            ste.printStackTrace();
            httpResponseInfo.getResultInfo().setResult("false");
            httpResponseInfo.getResultInfo().setMessage("数据读取异常");
        } catch (IOException ste) {
            Log.e(TAG, "ste" + ste.getMessage());
            ste.printStackTrace();
            httpResponseInfo.getResultInfo().setResult("false");
            httpResponseInfo.getResultInfo().setMessage("网络连接失败");
        } catch (Exception e) {  //其他异常
            e.printStackTrace();
            httpResponseInfo.getResultInfo().setResult("false");
            httpResponseInfo.getResultInfo().setMessage("连接服务器失败");
        }
        return httpResponseInfo;
    }

    /**
     * 删除服务器中的留言信息本身
     */
    public HttpResponseInfo deleteMsg(ChatMsgEntity message) {
        // The message id and the logged-in user's id are sent as form fields; the server's
        // non-blank message text is passed through, otherwise a default message is used for
        // success or failure.
        HttpResponseInfo httpResponseInfo = new HttpResponseInfo();
        //处理联网
        Resources res = context.getResources();
        String responseData = null;
        String requestUrl = res.getString(R.string.server_home) + res.getString(R.string.delete_msg_info_url);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("userId", GlobalUtil.getUserInfo(context).getId()));
        nvps.add(new BasicNameValuePair("messageId", message.getId()));
        Log.d("Url", requestUrl);
        Log.d("userId", GlobalUtil.getUserInfo(context).getId());
        Log.d("messageId", message.getId());
        try {
            //获得HTTP返回的字符串
            responseData = HttpUtil.getInstance().getHttpResponseDataString(requestUrl, nvps, context);
            Log.d("请求地址", "" + requestUrl);
            Log.d("响应数据", "" + responseData);
            Log.d(TAG, responseData);
            if (responseData != null && responseData.trim().length() != 0) {
                JSONObject jo = new JSONObject(responseData);
                // getString throws when "message" is missing, so a reply with only "result" is
                // reported through the JSON-error branch even if it succeeded.
                String msg = jo.getString("message");
                String result = jo.getString("result");
                if ("true".equals(result)) {
                    httpResponseInfo.getResultInfo().setResult("true");
                    if (msg != null && msg.trim().length() > 0) {
                        httpResponseInfo.getResultInfo().setMessage(msg);
                    } else {
                        httpResponseInfo.getResultInfo().setMessage("删除成功");
                    }
                } else {
                    httpResponseInfo.getResultInfo().setResult("false");
                    if (msg != null && msg.trim().length() > 0) {
                        httpResponseInfo.getResultInfo().setMessage(msg);
                    } else {
                        httpResponseInfo.getResultInfo().setMessage("未知错误");
                    }
                }
            } else {
                httpResponseInfo.getResultInfo().setResult("false");
                httpResponseInfo.getResultInfo().setMessage("服务器响应数据为空");
            }
        } catch (JSONException ste) {
            Log.e(TAG, "ste" + ste.getMessage());
            ste.printStackTrace();
            httpResponseInfo.getResultInfo().setResult("false");
            httpResponseInfo.getResultInfo().setMessage("数据读取异常");
        } catch (IOException ste) {
            Log.e(TAG, "ste" + ste.getMessage());
            ste.printStackTrace();
            httpResponseInfo.getResultInfo().setResult("false");
            httpResponseInfo.getResultInfo().setMessage("网络连接失败");
        } catch (Exception e) {  //其他异常
            e.printStackTrace();
            httpResponseInfo.getResultInfo().setResult("false");
            httpResponseInfo.getResultInfo().setMessage("连接服务器失败");
        }
        return httpResponseInfo;
    }

    /**
     * 联网取会话信息
     */
    private void togetSessions(List<ChatMsgEntity> entityList) {
        // For each message whose session id has no local record, session info is requested with
        // the current user's id; messages sharing an unknown session each trigger a request.
        for (int i = 0; i < entityList.size(); i++) {
            ChatMsgEntity ent = entityList.get(i);
            MessageSessionInfo msInfo = MessageSessionInfoDao.getInstance(context).getRecordById(ent.getSessionId());
            if (msInfo == null) {
                SessionInfoInterface.getInstance(context).getSessionInfo(ent.getSessionId(), GlobalUtil.getUserInfo(context).getId(), null);
            }
        }
    }

    /**
     * 下载附件
     */
    private void todownAttachments(List<ChatMsgEntity> entityList) {
        for (int i = 0; i < entityList.size(); i++) {
            ChatMsgEntity ent = entityList.get(i);
            // Only types 2 and 3 are downloaded, and the message text is passed as both the
            // attachment id and the file name, so it matches the file naming used by sendMsg.
            if ((2 == ent.getMessageType()) || (3 == ent.getMessageType())) {
                String savePath = AppendixInterface.getInstance(context).getMessageAppendix(ent.getText().toString(), ent.getText().toString(), null);
                String cutSavePaht = FileUtil.getChattingFileSaveDir() + "cut_" + ent.getText();
                if (savePath != null) {
                    Log.d("todownAttachments", "down success save at:" + savePath);
                    if (ent.getMessageType() == 3) {
                        //生成缩略图
                        FileUtil.genResizeImage(new File(savePath), 280, 200);
                        Log.d("todownAttachments", "cutPic save at:" + cutSavePaht);
                    }
                } else {
                    Log.d("todownAttachments", "down fail");
                }
            }
        }
    }
}
