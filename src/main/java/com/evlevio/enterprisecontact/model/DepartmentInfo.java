/*
 * Models a department node, linked to its parent by parentId and tagged with an enterprise id,
 * timestamp and delete tag. It can be built by constructor, from a JSONObject with strict keys, or
 * streamed from a JsonReader with case-insensitive keys. The two parsers fill different fields:
 * only the streaming one sets idx, firstChar and deleteTag.
 */
package com.evlevio.enterprisecontact.model;

import com.evlevio.enterprisecontact.util.DateFormatUtil;
import com.evlevio.enterprisecontact.util.json.JsonReader;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentInfo {
	private String id;
	private String departmentName;
	private String firstChar;
	private String parentId;
	private String enterpriseId;
	private String timeStamp;
	private int deleteTag;

	/**
	 * Set only by readDepartment, from the "idx" key.
	 */
	private String idx;

	/**
	 * Starts with deleteTag 0; fromJSON leaves it there because it never reads a delete tag.
	 */
	public DepartmentInfo() {
		deleteTag = 0;
	}

	/**
	 * Stamps timeStamp with DateFormatUtil.now() at construction and marks the record as not
	 * deleted (0).
	 */
	public DepartmentInfo(final String id, final String departmentName,
			final String firstChar, final String parentId,
			final String enterpriseId) {
		this.id = id;
		this.departmentName = departmentName;
		this.firstChar = firstChar;
		this.parentId = parentId;
		this.enterpriseId = enterpriseId;
		this.deleteTag = 0;
		this.timeStamp = DateFormatUtil.now();
	}

	/**
	 * Takes every value as given, including the delete tag passed in deleted.
	 */
	public DepartmentInfo(final String id, final String departmentName,
			final String firstChar, final String parentId,
			final String enterpriseId, final String timeStamp,
			final int deleted) {
		this.id = id;
		this.departmentName = departmentName;
		this.firstChar = firstChar;
		this.parentId = parentId;
		this.enterpriseId = enterpriseId;
		this.timeStamp = timeStamp;
		this.deleteTag = deleted;
	}

	public String getIdx() {
		return this.idx;
	}

	public void setIdx(final String idx) {
		this.idx = idx;
	}

	public int getDeleteTag() {
		return this.deleteTag;
	}

	public void setDeleteTag(final int deleteTag) {
		this.deleteTag = deleteTag;
	}

	public String getId() {
		return this.id;
	}

	public String getDepartmentName() {
		return this.departmentName;
	}

	public String getFirstChar() {
		return this.firstChar;
	}

	public String getParentId() {
		return this.parentId;
	}

	public String getTimeStamp() {
		return this.timeStamp;
	}

	public String getEnterpriseId() {
		return enterpriseId;
	}

	public void setEnterpriseId(String enterpriseId) {
		this.enterpriseId = enterpriseId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public void setFirstChar(String firstChar) {
		this.firstChar = firstChar;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * Each getString throws JSONException if its key is missing, so all five keys are required.
	 * The id key must be spelled "Id" with a capital I, since org.json lookups are case-sensitive.
	 */
	public static DepartmentInfo fromJSON(JSONObject obj) throws JSONException {
		DepartmentInfo dInfo = new DepartmentInfo();
		dInfo.setDepartmentName(obj.getString("departmentName"));
		dInfo.setEnterpriseId(obj.getString("enterpriseId"));
		dInfo.setId(obj.getString("Id"));
		dInfo.setParentId(obj.getString("parentId"));
		dInfo.setTimeStamp(obj.getString("timestamp"));
		return dInfo;
	}

	public static DepartmentInfo readDepartment(final JsonReader reader)
			throws SocketTimeoutException, IOException {
		DepartmentInfo departmentInfo = new DepartmentInfo();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			String value = reader.nextString();
			if ("Id".equalsIgnoreCase(name)) {
				departmentInfo.setId(value);
			}  else if ("idx".equalsIgnoreCase(name)) {
				departmentInfo.setIdx(value);
			}else if ("departmentName".equalsIgnoreCase(name)) {
				departmentInfo.setDepartmentName(value);
			} else if ("firstChar".equalsIgnoreCase(name)) {
				if (value != null) {
					// firstChar is stored lower-cased, so "A" is kept as "a".
					departmentInfo.setFirstChar(value.toLowerCase());
				}
			} else if ("parentId".equalsIgnoreCase(name)) {
				departmentInfo.setParentId(value);
			} else if ("enterpriseId".equalsIgnoreCase(name)) {
				departmentInfo.setEnterpriseId(value);
			} else if ("timestamp".equalsIgnoreCase(name)) {
				departmentInfo.setTimeStamp(value);
			} else if ("deletetag".equalsIgnoreCase(name)) {
				// A non-numeric deletetag throws NumberFormatException and aborts the whole read,
				// unlike AppendixInfo's fallback to 0.
				departmentInfo.setDeleteTag(Integer.parseInt(value));
			}
		}
		reader.endObject();
		return departmentInfo;
	}
}
