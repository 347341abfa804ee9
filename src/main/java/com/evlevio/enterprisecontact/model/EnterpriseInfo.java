/*
 * Holds an enterprise's id, name, registration time and clear-data time, all as strings.
 * readEnterpriseInfo streams one of these from a JsonReader.
 */
package com.evlevio.enterprisecontact.model;

import com.evlevio.enterprisecontact.util.json.JsonReader;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class EnterpriseInfo {
	private String id;
	private String enterpriceName;
	private String regTime;
	private String cleardataTime;

	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getEnterpriceName() {
		return enterpriceName;
	}
	public void setEnterpriceName(String enterpriceName) {
		this.enterpriceName = enterpriceName;
	}
	public String getRegTime() {
		return regTime;
	}
	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}
	public String getCleardataTime() {
		return cleardataTime;
	}
	public void setCleardataTime(String cleardataTime) {
		this.cleardataTime = cleardataTime;
	}

	
	/**
	 * Consumes one JSON object and matches keys case-insensitively. Each value is read as a string
	 * before its key is tested, so unknown keys are skipped without breaking alignment. Fields
	 * whose keys are absent stay null.
	 */
	public static EnterpriseInfo readEnterpriseInfo(
			final JsonReader reader) throws SocketTimeoutException, IOException {
		EnterpriseInfo departmentInfo = new EnterpriseInfo();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			String value = reader.nextString();
			if ("id".equalsIgnoreCase(name)) {
				departmentInfo.setId(value);
			}else if ("enterpriceName".equalsIgnoreCase(name)) {
				departmentInfo.setEnterpriceName(value);
			}else if ("regTime".equalsIgnoreCase(name)) {
				departmentInfo.setRegTime(value);
			}else if ("cleardataTime".equalsIgnoreCase(name)) {
				departmentInfo.setCleardataTime(value);
			}
		}
		reader.endObject();
		return departmentInfo;
	}
	
}
