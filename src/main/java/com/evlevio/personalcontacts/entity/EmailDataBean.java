package com.evlevio.personalcontacts.entity;

/**
 * 联系人的一个邮箱
 */
public class EmailDataBean {
	/** 邮箱地址 */
	public String emailAddress;
	/** ContactsContract.CommonDataKinds.Email.TYPE */
	public int emailType;
}
