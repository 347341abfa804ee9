/*
 * Records the id, name and read time of one receiver of an announcement, and builds lists of these
 * from an org.json JSONArray or a streaming JsonReader. Both paths create one object per array
 * element, in order.
 */
package com.evlevio.enterprisecontact.model;

import com.evlevio.enterprisecontact.util.json.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementReadInfo {
    private String receiverId;
    private String receiverName;
    private String readTime;

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReadTime() {
        return readTime;
    }

    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }

    /**
     * A null array gives an empty list; an element that is not an object makes getJSONObject throw
     * JSONException.
     */
    public static List<AnnouncementReadInfo> getListFromJson(JSONArray jsonArray) throws JSONException {
        List<AnnouncementReadInfo> result = new ArrayList<AnnouncementReadInfo>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObject = jsonArray.getJSONObject(i);
                if (itemObject != null) {
                    AnnouncementReadInfo info = getFromJson(itemObject);
                    result.add(info);
                }
            }
        }
        return result;
    }

    private static AnnouncementReadInfo getFromJson(JSONObject itemObject) {
        AnnouncementReadInfo info = new AnnouncementReadInfo();
        if (itemObject != null) {
            info.setReceiverId(itemObject.optString("receiverId"));
            info.setReceiverName(itemObject.optString("receiverName"));
            // A JSON null becomes "" instead of the "null" text optString would return, so an
            // unread receiver has an empty readTime, the same as when the key is missing.
            info.setReadTime(itemObject.isNull("readTime") ? "" : itemObject.optString("readTime"));
        }
        return info;
    }

    /**
     * Consumes one array from the reader; each element must be an object, which the reader
     * overload below parses.
     */
    public static List<AnnouncementReadInfo> getListFromJson(JsonReader reader) throws IOException {
        List<AnnouncementReadInfo> result = new ArrayList<AnnouncementReadInfo>();
        reader.beginArray();
        while (reader.hasNext()) {
            AnnouncementReadInfo info = getFromJson(reader);
            result.add(info);
        }
        reader.endArray();
        return result;
    }

    private static AnnouncementReadInfo getFromJson(JsonReader reader) throws IOException {
        AnnouncementReadInfo info = new AnnouncementReadInfo();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // The value is read before the key is checked, so unknown keys are skipped. Keys match
            // case-insensitively, and readTime is stored exactly as read, with no null-to-empty
            // mapping as in the JSONObject path.
            String value = reader.nextString();
            if ("receiverId".equalsIgnoreCase(name)) {
                info.setReceiverId(value);
            } else if ("receiverName".equalsIgnoreCase(name)) {
                info.setReceiverName(value);
            } else if ("readTime".equalsIgnoreCase(name)) {
                info.setReadTime(value);
            }
        }
        reader.endObject();
        return info;
    }
}
