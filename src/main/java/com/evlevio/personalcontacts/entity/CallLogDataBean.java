package com.evlevio.personalcontacts.entity;

import android.graphics.Bitmap;

/**
 * One entry of the call log list (calls to or from one number).
 */
public class CallLogDataBean {
	public int id;
	public String number;
	public String contactName;
	public int type; // CallLog.Calls.TYPE 1 来电 2 去电 3 未接
	public long date;
	public String dateFormat;
	public int duration; // 秒
	public int callCount = 0;
	public int contactId = 0; // 0 未查找, -1 未知联系人
	public int contactPhotoId;
	public String photo_thumb_uri;
	public Bitmap contactImage;
}
