package com.evlevio.personalcontacts.contacts;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * vCard的TYPE参数与通讯录电话、邮箱类型的对应
 */
public class VCardTypes {

	public static String phoneTypeName(int type) {
		switch (type) {
		case Phone.TYPE_HOME:
			return "HOME";
		case Phone.TYPE_MOBILE:
			return "CELL";
		case Phone.TYPE_WORK:
			return "WORK";
		case Phone.TYPE_FAX_WORK:
			return "WORK,FAX";
		case Phone.TYPE_FAX_HOME:
			return "HOME,FAX";
		case Phone.TYPE_PAGER:
			return "PAGER";
		default:
			return "VOICE";
		}
	}

	public static int phoneType(String typeParams) {
		boolean fax = typeParams.contains("FAX");
		if (typeParams.contains("CELL")) {
			return Phone.TYPE_MOBILE;
		} else if (typeParams.contains("PAGER")) {
			return Phone.TYPE_PAGER;
		} else if (typeParams.contains("WORK")) {
			return fax ? Phone.TYPE_FAX_WORK : Phone.TYPE_WORK;
		} else if (typeParams.contains("HOME")) {
			return fax ? Phone.TYPE_FAX_HOME : Phone.TYPE_HOME;
		}
		return Phone.TYPE_OTHER;
	}

	public static String emailTypeName(int type) {
		switch (type) {
		case Email.TYPE_HOME:
			return "HOME";
		case Email.TYPE_WORK:
			return "WORK";
		case Email.TYPE_MOBILE:
			return "CELL";
		default:
			return "INTERNET";
		}
	}

	public static int emailType(String typeParams) {
		if (typeParams.contains("HOME")) {
			return Email.TYPE_HOME;
		} else if (typeParams.contains("WORK")) {
			return Email.TYPE_WORK;
		} else if (typeParams.contains("CELL")) {
			return Email.TYPE_MOBILE;
		}
		return Email.TYPE_OTHER;
	}
}
