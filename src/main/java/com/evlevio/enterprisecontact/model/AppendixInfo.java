/*
 * Holds one notice attachment's server metadata, plus local fields (uri, file, fileType) that
 * neither parser fills. Two parsing paths build it. getFromJson(JSONObject) relies on org.json
 * defaults for missing keys. The private getFromJson(JsonReader) streams one object, reads every
 * value as a string and parses numbers itself. Each getListFromJson overload wraps one of these
 * paths, and both paths strip saveName the same way.
 */
package com.evlevio.enterprisecontact.model;

import android.net.Uri;

import com.evlevio.enterprisecontact.util.json.JsonReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppendixInfo {
	/**
	 * Equal to the int default of fileType, so a fresh instance reports this type until
	 * setFileType is called.
	 */
	public static int FILE_TYPE_IMAGE = 0;
	
	private String id;
	private String noticeId;
	private String saveName;
	private long fileSize;
	private String uploadTime;
	private String enterpriseId;
	private int downloadTimes;
	private int deleteTag;
	private String deleteTime;
	
	private String fileName;//原名
	/**
	 * Filled from the "description" key by both parsers.
	 */
	private String fileDescrption;
	
	private Uri uri;
	private File file;
	/**
	 * No parser here sets this, so it holds whatever the caller assigns, or 0.
	 */
	private int fileType;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNoticeId() {
		return noticeId;
	}
	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}
	public String getSaveName() {
		return saveName;
	}
	public void setSaveName(String saveName) {
		this.saveName = saveName;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public String getUploadTime() {
		return uploadTime;
	}
	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}
	public String getEnterpriseId() {
		return enterpriseId;
	}
	public void setEnterpriseId(String enterpriseId) {
		this.enterpriseId = enterpriseId;
	}
	public int getDownloadTimes() {
		return downloadTimes;
	}
	public void setDownloadTimes(int downloadTimes) {
		this.downloadTimes = downloadTimes;
	}
	public int getDeleteTag() {
		return deleteTag;
	}
	public void setDeleteTag(int deleteTag) {
		this.deleteTag = deleteTag;
	}
	public String getDeleteTime() {
		return deleteTime;
	}
	public void setDeleteTime(String deleteTime) {
		this.deleteTime = deleteTime;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileDescrption() {
		return fileDescrption;
	}
	public void setFileDescrption(String fileDescrption) {
		this.fileDescrption = fileDescrption;
	}
	public Uri getUri1() {
		return uri;
	}
	public void setUri(Uri uri) {
		this.uri = uri;
	}
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
	public int getFileType() {
		return fileType;
	}
	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	/**
	 * A null obj still yields a new, empty instance rather than null. Missing string keys take
	 * optString's empty default, and fileSize, downloadTimes and deleteTag fall back to 0.
	 */
	public static AppendixInfo getFromJson(JSONObject obj) {
		AppendixInfo appendixInfo = new AppendixInfo();
		if(obj != null) {
			appendixInfo.setId(obj.optString("id"));
			appendixInfo.setNoticeId(obj.optString("noticeId"));

			String saveName = obj.optString("saveName");
			// Keeps only digits, ASCII letters, '.' and ','; for example "a b/c.jpg" becomes
			// "abc.jpg".
			saveName = saveName.replaceAll("[^0-9a-zA-Z\\.,]", "");
			appendixInfo.setSaveName(saveName);
			appendixInfo.setFileName(obj.optString("realName"));
			appendixInfo.setFileDescrption(obj.optString("description"));

			appendixInfo.setFileSize(obj.optLong("fileSize", 0));
			appendixInfo.setUploadTime(obj.optString("uploadTime"));
			int downloadTimes = obj.optInt("downloadTimes", 0);
			appendixInfo.setDownloadTimes(downloadTimes);
			appendixInfo.setEnterpriseId(obj.optString("enterpriseId"));
			// The lookup uses lower-case "deletetime" while the tag uses "deleteTag"; org.json
			// keys are case-sensitive, so the JSON must match exactly.
			String deletetime = obj.optString("deletetime");
			appendixInfo.setDeleteTime(deletetime);
			appendixInfo.setDeleteTag(obj.optInt("deleteTag"));
		}
		return appendixInfo;
	}
	public static void printObject()
	{
		
	}

	/**
	 * Consumes exactly one JSON object from the stream and matches keys case-insensitively. Keys
	 * with no branch are read and dropped.
	 */
	private static AppendixInfo getFromJson(JsonReader reader)
			throws IOException {
		AppendixInfo aInfo = new AppendixInfo();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			// The value is pulled before the name is tested, so the reader stays aligned even for
			// keys that no branch handles.
			String value = reader.nextString();
			if ("id".equalsIgnoreCase(name)) {
				aInfo.setId(value);
			} else if ("noticeId".equalsIgnoreCase(name)) {
				aInfo.setNoticeId(value);
			} else if ("saveName".equalsIgnoreCase(name)) {
				String saveName = value;
				saveName = saveName.replaceAll("[^0-9a-zA-Z\\.,]", "");
				aInfo.setSaveName(saveName);
			} else if ("realName".equalsIgnoreCase(name)) {
				aInfo.setFileName(value);
			} else if ("description".equalsIgnoreCase(name)) {
				aInfo.setFileDescrption(value);
			} else if ("fileSize".equalsIgnoreCase(name)) {
				// An unparseable size becomes 0 instead of aborting the read; for example "12kb"
				// gives 0. The same rule applies to downloadTimes and deleteTag below.
				long fileSize = 0;
				try {
					fileSize = Long.parseLong(value);
				} catch (Exception ex) {
					fileSize = 0;
				}
				aInfo.setFileSize(fileSize);
			} else if ("uploadTime".equalsIgnoreCase(name)) {
				aInfo.setUploadTime(value);
			} else if ("downloadTimes".equalsIgnoreCase(name)) {
				int downloadTimes = 0;
				try {
					downloadTimes = Integer.parseInt(value);
				} catch (Exception ex) {
					downloadTimes = 0;
				}
				aInfo.setDownloadTimes(downloadTimes);
			} else if ("enterpriseId".equalsIgnoreCase(name)) {
				aInfo.setEnterpriseId(value);
			} else if ("deletetime".equalsIgnoreCase(name)) {
				aInfo.setDeleteTime(value);
			} else if ("deleteTag".equalsIgnoreCase(name)) {
				int deleteTag = 0;
				try {
					deleteTag = Integer.parseInt(value);
				} catch (Exception ex) {
					deleteTag = 0;
				}
				aInfo.setDeleteTag(deleteTag);
			}
		}
		reader.endObject();
		return aInfo;
	}

	/**
	 * A null array yields an empty list. getJSONObject throws JSONException when an element is not
	 * an object, which ends the whole parse.
	 */
	public static List<AppendixInfo> getListFromJson(JSONArray jarray)
			throws JSONException {
		List<AppendixInfo> list = new ArrayList<AppendixInfo>();
		if (jarray != null) {
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject objs = jarray.getJSONObject(i);
				if (objs != null) {
					AppendixInfo aInfo = getFromJson(objs);
					list.add(aInfo);
				}
			}
		}
		return list;
	}

	/**
	 * Expects the reader to sit at the start of an array of attachment objects, and leaves it just
	 * past that array's end.
	 */
	public static List<AppendixInfo> getListFromJson(JsonReader reader)
			throws IOException {
		List<AppendixInfo> list = new ArrayList<AppendixInfo>();
		reader.beginArray();
		while (reader.hasNext()) {
			AppendixInfo aInfo = getFromJson(reader);
			list.add(aInfo);
		}
		reader.endArray();
		return list;
	}
}
