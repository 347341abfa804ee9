package com.evlevio.personalcontacts.entity;

import android.graphics.Bitmap;

/**
 * One SMS conversation of the message list.
 */
public class SmsThreadDataBean {
	public int id;
	public int threadId;
	public String address;
	public String body;
	public int type;
	public long date;
	public String dateFormat;
	public int count;
	public int read; // 0 未读 1 已读
	public int unreadCount;
	public String contactName;
	public Bitmap contactPhoto;
	public String photo_thumb_uri;
	public int isyun; // 0 无, 1 企业用户, 2 本机联系人
	public String yunid; // 企业用户id
	public int loadimage;
}
