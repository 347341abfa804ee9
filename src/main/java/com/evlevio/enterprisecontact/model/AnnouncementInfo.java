/*
 * Models one announcement, with inbox/outbox, sender-origin and read-state constants, and builds
 * lists of announcements from either an org.json JSONArray or a streaming JsonReader. Both parsers
 * create one object per array element and set the same fields, but they treat gaps differently.
 * The JSONObject path falls back to createTime when timestamp is blank, and it passes an empty
 * sendUserName through setPublisherName even when the key is missing. The reader path only touches
 * fields whose keys appear. setPublisherName replaces a null or blank name with "管理员". The parsers
 * never set inOrOut, ownerId, ischecked or the selected-user fields, which are left for other
 * code.
 */
package com.evlevio.enterprisecontact.model;

import com.evlevio.enterprisecontact.util.json.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告
 */
public class AnnouncementInfo {
    /**
     * 未读
     */
    public static final int UN_READ = 0;
    /**
     * 已读
     */
    public static final int READED = 1;

    /**
     * 收件箱
     */
    public static final int TYPE_IN = 0;

    /**
     * 发件箱
     */
    public static final int TYPE_OUT = 1;

    /**
     * 客户端发出
     */
    public static final int FALG_BY_CLIENT = 0;

    /**
     * 网页端发出
     */
    public static final int FALG_BY_WEB = 1;

    /**
     * 网页端发出
     */
    public static final int FALG_BY_WEB_MENGWEN = 2;

    private String id;
    private String enterpriseId;
    private String title;
    private String content;
    private String publisherId;
    private String publisherName;
    private int userType;
    private String date;
    private String receiverId;
    /**
     * Announcements start unread; both parsers set this from readTime.
     */
    private int readStat = UN_READ;
    private int deleteTag = 0;

    private boolean ischecked;

    /**
     * 标识
     */
    private int noticeFlag;
    /**
     * 通知类型
     */
    private String noticeType;

    /**
     * 选中的用户id
     */
    private String selectUserIds;

    /**
     * 选中的用户名称
     */
    private String selectUserNames;

    /**
     * 时间戳
     */
    private String timeStamp;

    /**
     * 收件箱0 发件箱1
     */
    private int inOrOut;

    /**
     * 公告的所有者
     */
    private String ownerId;

    public int getInOrOut() {
        return inOrOut;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setInOrOut(int inOrOut) {
        this.inOrOut = inOrOut;
    }

    public int getNoticeFlag() {
        return noticeFlag;
    }

    public void setNoticeFlag(int noticeFlag) {
        this.noticeFlag = noticeFlag;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    public String getSelectUserIds() {
        return selectUserIds;
    }

    public void setSelectUserIds(String selectUserIds) {
        this.selectUserIds = selectUserIds;
    }

    public String getSelectUserNames() {
        return selectUserNames;
    }

    public void setSelectUserNames(String selectUserNames) {
        this.selectUserNames = selectUserNames;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public int getReadStat() {
        return readStat;
    }

    public void setReadStat(int readStat) {
        this.readStat = readStat;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    /**
     * 发布人名称
     * 
     * @param publisherName
     *            发布人名称
     */
    public void setPublisherName(String publisherName) {
        // 管理员
        this.publisherName = (publisherName == null || publisherName.trim().length() == 0) ? "管理员" : publisherName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getDeleteTag() {
        return deleteTag;
    }

    public void setDeleteTag(int deleteTag) {
        this.deleteTag = deleteTag;
    }

    public boolean isIschecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }

    /**
     * Consumes one array from the reader and parses each element as an object, in order; an empty
     * array yields an empty list.
     */
    public static List<AnnouncementInfo> getListFromJson(JsonReader reader) throws IOException {
        List<AnnouncementInfo> result = new ArrayList<AnnouncementInfo>();
        reader.beginArray();
        while (reader.hasNext()) {
            AnnouncementInfo info = getFromJson(reader);
            result.add(info);
        }
        reader.endArray();
        return result;
    }

    /**
     * A null array gives an empty list; an element that is not an object makes getJSONObject throw
     * JSONException.
     */
    public static List<AnnouncementInfo> getListFromJson(JSONArray jsonArray) throws JSONException {
        List<AnnouncementInfo> result = new ArrayList<AnnouncementInfo>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObject = jsonArray.getJSONObject(i);
                if (itemObject != null) {
                    AnnouncementInfo info = getFromJson(itemObject);
                    result.add(info);
                }
            }
        }
        return result;
    }

    private static AnnouncementInfo getFromJson(JSONObject itemObject) throws JSONException {
        AnnouncementInfo info = new AnnouncementInfo();
        if (itemObject != null) {
            info.setId(itemObject.optString("id"));
            info.setTitle(itemObject.optString("title"));
            info.setContent(itemObject.optString("content"));
            // optString returns an empty string for a missing key, and setPublisherName turns that
            // into "管理员".
            info.setPublisherName(itemObject.optString("sendUserName"));
            info.setPublisherId(itemObject.optString("sendUserId"));
            info.setUserType(itemObject.optInt("userType"));
            info.setDate(itemObject.optString("createTime"));

            // 时间戳
            String timestamp = itemObject.optString("timestamp");
            // With an empty or whitespace-only timestamp, timeStamp takes the createTime value
            // read just above, so setDate must run before this check.
            if (timestamp == null || timestamp.trim().length() == 0) {
                // 没有时间戳时采用创建时间
                info.setTimeStamp(info.getDate());
            } else {
                info.setTimeStamp(timestamp);
            }
            info.setEnterpriseId(itemObject.optString("enterpriseId"));

            // 有阅读时间即为已读
            String readTime = itemObject.isNull("readTime") ? null : itemObject.optString("readTime");
            // isNull is checked first because optString on a JSON null returns the text "null",
            // which would otherwise count as a read time. A missing, null or blank readTime
            // therefore means unread.
            if (readTime == null || readTime.trim().length() == 0) {
                info.setReadStat(UN_READ);
            } else {
                info.setReadStat(READED);
            }
            info.setDeleteTag(itemObject.optInt("deleteTag"));
            info.setReceiverId(itemObject.optString("receiverId"));

            info.setNoticeType(itemObject.optString("noticeType"));
            // The key is lower-case "noticeflag" here; optInt, as for "userType" and "deleteTag",
            // yields 0 for a missing or non-numeric value.
            info.setNoticeFlag(itemObject.optInt("noticeflag"));
        }
        return info;
    }

    private static AnnouncementInfo getFromJson(JsonReader reader) throws IOException {
        AnnouncementInfo info = new AnnouncementInfo();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Every value is read as a string before the key is examined, so unrecognised keys are
            // consumed and skipped, and numeric fields are converted afterwards.
            String value = reader.nextString();
            // Keys are matched case-insensitively, so "noticeFlag" and "noticeflag" both reach
            // setNoticeFlag.
            if ("id".equalsIgnoreCase(name)) {
                info.setId(value);
            } else if ("title".equalsIgnoreCase(name)) {
                info.setTitle(value);
            } else if ("content".equalsIgnoreCase(name)) {
                info.setContent(value);
            } else if ("timestamp".equalsIgnoreCase(name)) {
                info.setTimeStamp(value);
            } else if ("deleteTag".equalsIgnoreCase(name)) {
                // A value that is not an integer, such as "" or "1.0", leaves the field at 0
                // instead of failing the parse; userType and noticeflag below do the same.
                int i = 0;
                try {
                    i = Integer.parseInt(value);
                } catch (Exception e) {
                }
                info.setDeleteTag(i);
            } else if ("sendUserName".equalsIgnoreCase(name)) {
                // setPublisherName runs only when the key is present, so without "sendUserName"
                // publisherName stays null instead of becoming "管理员".
                info.setPublisherName(value);
            } else if ("sendUserId".equalsIgnoreCase(name)) {
                info.setPublisherId(value);
            } else if ("userType".equalsIgnoreCase(name)) {
                int i = 0;
                try {
                    i = Integer.parseInt(value);
                } catch (Exception e) {
                }
                info.setUserType(i);
            } else if ("createTime".equalsIgnoreCase(name)) {
                info.setDate(value);
            } else if ("enterpriseId".equalsIgnoreCase(name)) {
                info.setEnterpriseId(value);
            } else if ("readTime".equalsIgnoreCase(name)) {
                // Any non-blank readTime marks the announcement read, and a blank one keeps it
                // unread.
                if (value == null || value.trim().length() == 0) {
                    info.setReadStat(UN_READ);
                } else {
                    info.setReadStat(READED);
                }
            } else if ("noticeType".equalsIgnoreCase(name)) {
                info.setNoticeType(value);
            } else if ("receiverId".equalsIgnoreCase(name)) {
                info.setReceiverId(value);
            } else if ("noticeflag".equalsIgnoreCase(name)) {
                int i = 0;
                try {
                    i = Integer.parseInt(value);
                } catch (Exception e) {
                }
                info.setNoticeFlag(i);
            }
        }
        reader.endObject();
        return info;
    }
}
