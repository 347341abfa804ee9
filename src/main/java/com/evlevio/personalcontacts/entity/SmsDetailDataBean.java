package com.evlevio.personalcontacts.entity;

/**
 * 会话中的一条短信
 */
public class SmsDetailDataBean {
	/** 短信id */
	public int id;
	/** 短信内容 */
	public String body;
	public long date;
	public String dateFormat;
	/** 短信类型，1为接收 */
	public int type;
	public String name;
}
