/*
 * Holds one chat message (sender, session, time, body text or file paths, transfer progress, send
 * and read state) and offers static helpers around it. initListFromJSON walks a "msg_info" array
 * and hands each element to initInfoFromJSON, which marks a message as sent only when all of its
 * fields parse. formatLastMessage turns a message into a one-line preview. filterSmailFace turns
 * text containing face codes into a spannable with an inline image for each known code, looking up
 * the code and its drawable by the same index j in GlobalUtil.SMAIL_FACES and
 * GlobalUtil.smailFaceList.
 */
package com.evlevio.enterprisecontact.chatting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.evlevio.enterprisecontact.model.ResultInfo;
import com.evlevio.enterprisecontact.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 聊天消息实体类
 *
 */
public class ChatMsgEntity {
    private static final String TAG = ChatMsgEntity.class.getSimpleName();

    public static final String SMAIL_FACE_PRE_LEFT = "[";
    public static final String SMAIL_FACE_PRE_RIGHT = "]";
    public static final String SMAIL_FACE_PRE = "ecafeliams_";
    /**
     * filterSmailFace searches for this bracket-plus-prefix marker, but a hit only counts if a
     * whole entry of GlobalUtil.SMAIL_FACES starts at that same position.
     */
    public static final String SMAIL_FACE_PRE_FILTER = SMAIL_FACE_PRE_LEFT + SMAIL_FACE_PRE;

    /**
     * 文本消息
     */
    public static final int MESSAGE_TYPE_TXT = 1;
    /**
     * 语音消息
     */
    public static final int MESSAGE_TYPE_AUDIO = 2;
    /**
     * 图片消息
     */
    public static final int MESSAGE_TYPE_PIC = 3;
    /**
     * 视频消息
     */
    public static final int MESSAGE_TYPE_VIDEO = 4;
    /**
     * 表情消息
     */
    public static final int MESSAGE_TYPE_FACE = 5;
    /**
     * 系统消息
     */
    public static final int MESSAGE_TYPE_SYSTEM = 9;

    /**
     * 发送前状态：初始化
     */
    public static final int SEND_STATUS_NOTBEGIN = 0;
    /**
     * 正在发送
     */
    public static final int SEND_STATUS_SENDING = 1;
    /**
     * 已发送成功
     */
    public static final int SEND_STATUS_SENDED = 2;

    /**
     * 发送失败
     */
    public static final int SEND_STATUS_SENDFAILED = 3;

    /**
     * 已读
     */
    public static final int READ_STAT_READED = 1;

    /**
     * 未读
     */
    public static final int READ_STAT_UNREAD = 0;

    private String id;

    /**
     * New messages default to text; initInfoFromJSON overwrites this from "smsType".
     */
    private int messageType = MESSAGE_TYPE_TXT;

    private String sessionId;

    private String userId;

    private String name;

    private String sendDate;

    private long duringTime;

    private String text;

    /**
     * Defaults to true, so a message built with the no-argument constructor or parsed from JSON
     * counts as incoming until set otherwise.
     */
    private boolean commingMessage = true;

    private String filePath;

    private String shotCutFilePath;

    /**
     * Starts at 0, which equals SEND_STATUS_NOTBEGIN.
     */
    private int sendStatus;

    private long fileSendedSize;

    /**
     * Defaults to 10000 rather than 0; the second constructor and initInfoFromJSON replace it with
     * the real size.
     */
    private long fileTotalSize = 10000;

    private long requestContentLength;

    private int deleteTag;

    private ResultInfo resultInfo = new ResultInfo();

    private String receiverId;

    /**
     * Starts at 0, which equals READ_STAT_UNREAD.
     */
    private int readStatus;

    public ChatMsgEntity() {
    }

    public ChatMsgEntity(String userId, String name, String sendDate, String text, boolean commingMessage) {
        super();
        this.userId = userId;
        this.name = name;
        this.sendDate = sendDate;
        this.text = text;
        this.commingMessage = commingMessage;
    }

    /**
     * The int size is widened into the long field; messageType stays MESSAGE_TYPE_TXT and
     * sendStatus stays SEND_STATUS_NOTBEGIN.
     */
    public ChatMsgEntity(String userId, String name, String sendDate, String text, boolean commingMessage,
            int fileTotalSize) {
        super();
        this.userId = userId;
        this.name = name;
        this.sendDate = sendDate;
        this.text = text;
        this.commingMessage = commingMessage;
        this.fileTotalSize = fileTotalSize;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public long getRequestContentLength() {
        return requestContentLength;
    }

    public void setRequestContentLength(long contentLength) {
        this.requestContentLength = contentLength;
    }

    public int getDeleteTag() {
        return deleteTag;
    }

    public void setDeleteTag(int deleteTag) {
        this.deleteTag = deleteTag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ResultInfo getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(ResultInfo resultInfo) {
        this.resultInfo = resultInfo;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String date) {
        this.sendDate = date;
    }

    public long getDuringTime() {
        return duringTime;
    }

    public void setDuringTime(long duringTime) {
        this.duringTime = duringTime;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public boolean isCommingMessage() {
        return commingMessage;
    }

    public void setCommingMessage(boolean isComMsg) {
        this.commingMessage = isComMsg;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getShotCutFilePath() {
        return shotCutFilePath;
    }

    public void setShotCutFilePath(String shotCutFilePath) {
        this.shotCutFilePath = shotCutFilePath;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public long getFileSendedSize() {
        return fileSendedSize;
    }

    public void setFileSendedSize(long fileSendedSize) {
        this.fileSendedSize = fileSendedSize;
    }

    public long getFileTotalSize() {
        return fileTotalSize;
    }

    public void setFileTotalSize(long fileTotalSize) {
        this.fileTotalSize = fileTotalSize;
    }

    /**
     * A missing key comes back from optString as an empty string, so Integer.parseInt throws and
     * the catch swallows it. Fields set before the failure keep their values and the rest keep
     * their defaults. For example, with "smsType" absent the item has id, session, user and date.
     * Its type stays text, text stays null, fileTotalSize stays 10000 and sendStatus stays
     * SEND_STATUS_NOTBEGIN, because the status line is reached only when all three integer parses
     * succeed.
     */
    public static ChatMsgEntity initInfoFromJSON(JSONObject jSONObject) throws JSONException {
        ChatMsgEntity item = new ChatMsgEntity();
        try {
            item.setId(jSONObject.optString("Id"));
            item.setSessionId(jSONObject.optString("sessionId"));
            item.setUserId(jSONObject.optString("userId"));
            item.setSendDate(jSONObject.optString("sendTime"));
            // smsType, smsSize and smsLength are parsed from their string form, so a non-integer
            // value such as "2.5" also ends parsing at that field.
            item.setMessageType(Integer.parseInt(jSONObject.optString("smsType")));
            item.setText(jSONObject.optString("smsContent"));
            item.setFileTotalSize(Integer.parseInt(jSONObject.optString("smsSize")));
            item.setDuringTime(Integer.parseInt(jSONObject.optString("smsLength")));
            // 已发送已接收
            item.setSendStatus(SEND_STATUS_SENDED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Returns an empty list when "msg_info" is absent or not an array; an element that is not an
     * object makes getJSONObject throw JSONException out of this method. Items keep the array's
     * order.
     */
    public static List<ChatMsgEntity> initListFromJSON(JSONObject jSONObject) throws JSONException {

        List<ChatMsgEntity> result = new ArrayList<ChatMsgEntity>();
        JSONArray jArray = jSONObject.optJSONArray("msg_info");

        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {

                result.add(ChatMsgEntity.initInfoFromJSON(jArray.getJSONObject(i)));
            }

        }

        return result;

    }

    /**
     * 格式化最后一条消息
     */
    public static String formatLastMessage(ChatMsgEntity item) {
        // A null item gives an empty preview, as do MESSAGE_TYPE_FACE, MESSAGE_TYPE_SYSTEM and any
        // unknown type; only text messages return their body, which can be null.
        String result = "";
        if (item != null) {
            switch (item.getMessageType()) {
            case ChatMsgEntity.MESSAGE_TYPE_TXT:
                result = item.getText();
                break;
            case ChatMsgEntity.MESSAGE_TYPE_AUDIO:
                result = "[语音]";
                break;
            case ChatMsgEntity.MESSAGE_TYPE_PIC:
                result = "[图片]";
                break;
            case ChatMsgEntity.MESSAGE_TYPE_VIDEO:
                result = "[视频]";
                break;
            default:
                break;
            }
        }

        return result;
    }

    /**
     * Builds the result left to right: it appends the plain text from cursor up to each matched
     * face code, then the code itself carrying an ImageSpan, and moves cursor past the code.
     * Scanning stops at the first prefix that no known face matches, and everything from cursor on
     * is appended as plain text. Example: src "ab" + F + "c", with F an entry of SMAIL_FACES found
     * at index 2, gives "ab", then F drawn as its image, then cursor = 2 + F.length(), no further
     * prefix, then "c". A null src throws NullPointerException.
     */
    public static CharSequence filterSmailFace(Context context, String src) {

        SpannableStringBuilder builder = new SpannableStringBuilder();

        int cursor = 0;
        while (-1 != src.indexOf(SMAIL_FACE_PRE_FILTER, cursor)) {
            // 找到下一个匹配的表情
            int start = src.indexOf(SMAIL_FACE_PRE_FILTER, cursor);
            boolean matched = false;
            for (int j = 0; j < GlobalUtil.SMAIL_FACES.length; j++) {
                // A face matches only if its first occurrence from cursor sits exactly at the
                // prefix position. Once cursor has moved past a match, every later entry in this
                // pass finds -1 or an index beyond start, so it cannot match again.
                if (start == src.indexOf(GlobalUtil.SMAIL_FACES[j], cursor)) {
                    // 首先将表情字符串加入到builder
                    SpannableStringBuilder sBuilder = new SpannableStringBuilder(GlobalUtil.SMAIL_FACES[j]);
                    // 创建一个图片对象
                    @SuppressWarnings("deprecation")
                    Drawable drawable = context.getResources().getDrawable(GlobalUtil.smailFaceList[j]);
                    // 指定图片大小,如果不指定图片是不可见的，设置长宽为图片的原始长宽
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    // 创建一个ImageSpan对象
                    ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                    // The span covers the face code characters, so the underlying text is
                    // unchanged while the image is drawn in their place.
                    sBuilder.setSpan(imageSpan, 0, GlobalUtil.SMAIL_FACES[j].length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 首先将二者之间的普通文本加入到builder
                    SpannableStringBuilder normaiTextBuilder = new SpannableStringBuilder(src.substring(cursor, start));
                    builder.append(normaiTextBuilder).append(sBuilder);
                    // 记住下一次循环/操作的起点
                    cursor = start + GlobalUtil.SMAIL_FACES[j].length();
                    matched = true;
                }
            }
            // 前缀后面不是已知表情时，其余部分按普通文本处理
            if (!matched) {
                // Without this break the loop would find the same unmatched prefix at the same
                // cursor forever.
                break;
            }

        }

        // 最后，如果cursor~str.length()之间还有字符串，加到builder中
        if (cursor < src.length()) {
            // Also covers text with no face codes, where cursor is still 0 and the whole string is
            // copied; an empty src appends nothing and returns an empty builder.
            SpannableStringBuilder normaiTextBuilder = new SpannableStringBuilder(src.substring(cursor));
            builder.append(normaiTextBuilder);
        }

        return builder;
    }

}
