/*
 * Handles sent and delivered reports for outgoing text messages. For a sent report whose result
 * code is OK, it logs the extras and passes the message URI and the contentId and logId extras to
 * markSent. markSent then updates the message row and the matching send log record. Delivery
 * reports and other result codes are only logged.
 */
package com.evlevio.enterprisecontact.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.evlevio.enterprisecontact.model.SmsSendLog;
import com.evlevio.enterprisecontact.util.db.SmsSendLogDao;

import java.util.Iterator;
import java.util.Set;

/**
 * Sent report of SmsSendService's messages: on success the queued box row (the intent's data)
 * moves to the sent box and the recipient's log record is marked sent.
 */
public class SmsSentStateFilter extends BroadcastReceiver {
	/** sms_send_log.sendState of a sent message (0 = not sent yet) */
	public static final int SEND_STATE_SENT = 1;
	public static final String DELIVERED_SMS_ACTION = "com.evlevio.enterprisecontact.intent.action.DELIVERED_SMS_ACTION";
	public static final String SENT_SMS_ACTION = "com.evlevio.enterprisecontact.intent.action.SENT_SMS_ACTION";

	/**
	 * Static; set on each onReceive before markSent reads it.
	 */
	private static Context context;
	private static String lock = "lock";

	@Override
	public void onReceive(Context contex, Intent intent) {
		context = contex;
		Log.d("发送报告", intent.getAction()+"");

		if (intent.getAction().equals(SENT_SMS_ACTION)) {
			Log.d("发送报告", "短信发送状态");
			// The result code is set by the sender of the report; only RESULT_OK marks anything,
			// so failed sends keep their log state.
			switch (this.getResultCode()) {
			case Activity.RESULT_OK:
				// 并且返回短信的唯一标识
				Uri messageUri = intent.getData();
				Log.d("messageUri", "messageUri" + messageUri);

				byte[] pdu = intent.getByteArrayExtra("pdu");
				Log.d("pdu", "pdu" + pdu);
				printBundles(intent);

				Log.d("sentPI", "短信发送成功");
				markSent(messageUri, intent.getStringExtra("contentId"), intent.getStringExtra("logId"));

				break;
			default:

				break;
			}
		} else if (intent.getAction().equals(DELIVERED_SMS_ACTION)) {
			Log.d("发送报告", "收信人已经成功接收");
			switch (this.getResultCode()) {
			default:

				break;
			}
		}
	}

	private void markSent(Uri messageUri, String contentId, String logId) {
		// A null URI skips the row update, but the log record below is still marked.
		if (messageUri != null) {
			ContentValues values = new ContentValues();
			values.put("type", 2);
			context.getContentResolver().update(messageUri, values, null, null);
		}
		if (contentId != null && logId != null) {
			SmsSendLogDao dao = SmsSendLogDao.getInstance(context);
			// Every record of the content id is scanned; only the one whose id equals logId is set
			// sent and saved, and if none match nothing changes.
			for (SmsSendLog sLog : dao.getRecordListByContentId(contentId)) {
				if (logId.equals(sLog.getId())) {
					sLog.setSendState(SEND_STATE_SENT);
					dao.updateRecordById(sLog);
				}
			}
		}
	}

	private void printBundles(Intent intent) {
		Bundle b = intent.getExtras();
		if (b != null) {
			Set<String> set = b.keySet();
			if (set != null) {
				Iterator<String> it = set.iterator();
				while (it.hasNext()) {
					String key = it.next();
					// Only the values are logged, not their keys.
					Log.d("Int", "--" + b.get(key));
				}
			}
		}
	}

}
