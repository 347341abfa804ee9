package com.evlevio.enterprisecontact.model;

/**
 * A server reply: its result and the content read from it (a list of records, a record or a
 * string, depending on the call).
 */
public class HttpResponseInfo {
	private ResultInfo resultInfo = new ResultInfo();
	private Object content;

	public ResultInfo getResultInfo() {
		return resultInfo;
	}
	public void setResultInfo(ResultInfo resultInfo) {
		this.resultInfo = resultInfo;
	}
	public Object getContent() {
		return content;
	}
	public void setContent(Object content) {
		this.content = content;
	}
}
