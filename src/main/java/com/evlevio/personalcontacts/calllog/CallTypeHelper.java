package com.evlevio.personalcontacts.calllog;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.provider.CallLog;

import com.evlevio.enterprisecontact.R;

/**
 * 通话类型对应的图标
 */
public class CallTypeHelper {

	private final Drawable mIncoming;
	private final Drawable mOutgoing;
	private final Drawable mMissed;

	public CallTypeHelper(Resources resources) {
		mIncoming = resources.getDrawable(R.drawable.log_incoming);
		mOutgoing = resources.getDrawable(R.drawable.log_outgoing);
		mMissed = resources.getDrawable(R.drawable.log_missed);
	}

	/**
	 * 1为已接来电，2为已拨电话，3为未接电话
	 */
	public Drawable getCallTypeDrawable(int callType) {
		switch (callType) {
		case CallLog.Calls.INCOMING_TYPE:
			return mIncoming;
		case CallLog.Calls.OUTGOING_TYPE:
			return mOutgoing;
		case CallLog.Calls.MISSED_TYPE:
			return mMissed;
		default:
			return null;
		}
	}
}
