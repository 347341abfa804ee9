package com.evlevio.personalcontacts.entity;

/**
 * 联系人的一个电话号码
 */
public class PhoneDataBean {
	/** 电话号码 */
	public String phoneNumber;
	/** ContactsContract.CommonDataKinds.Phone.TYPE */
	public int phoneType;
}
