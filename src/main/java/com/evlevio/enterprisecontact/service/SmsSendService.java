/*
 * Sends one stored SMS content record to every recipient in its send-log records, using the
 * device's SmsManager on a background thread started from onStart. toSend first walks the log list
 * to file each message in the Android SMS provider. A message goes into the failed box when the
 * user or a valid 11-digit cell number is missing, and into the queued box otherwise, with each
 * queued row's Uri kept by log id. A second walk sends to the valid numbers. setReportIntents must
 * run just before each sendMsg, because both share the sentPI and deliverPI fields it fills.
 * startService has to be called first, since it stores the Activity that onStart later uses to
 * stop the service.
 */
package com.evlevio.enterprisecontact.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.util.Log;

import com.evlevio.enterprisecontact.broadcast.SmsSentStateFilter;
import com.evlevio.enterprisecontact.model.SmsSendContent;
import com.evlevio.enterprisecontact.model.SmsSendLog;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.db.SmsSendContentDao;
import com.evlevio.enterprisecontact.util.db.SmsSendLogDao;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsSendService extends Service {
	/**
	 * Set only by startService; onStart passes it to stopService, so starting the service any
	 * other way leaves it null.
	 */
	private static Activity activity;		
	private Context context;
	private Intent sentIntent = null;
	private Intent deliverIntent = null;
	private PendingIntent sentPI = null;
	private PendingIntent deliverPI = null;	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(final Intent intent,int startId){
		context = this;		
		final String contentId=intent.getExtras().getString("contentId");
		Log.d("contentId1", "contentId"+contentId);
		Thread thread=new Thread(new Runnable(){
            public void run(){                           
                toSend(intent,contentId);                
            }
        });
		thread.start();
		stopService(activity,contentId);
	}

	/**
	 * Returns the content id it was given. The matches check accepts exactly eleven digits and
	 * nothing else: "12345678901" passes, while a ten-digit number or one with a leading "+" goes
	 * to the failed box and is never sent.
	 */
	private String toSend(Intent intent, String contentId) {
		SmsSendContent ssContent=SmsSendContentDao.getInstance(context).getRecordById(contentId);
		List<SmsSendLog> list=SmsSendLogDao.getInstance(context).getRecordListByContentId(contentId);
		String phoneNumber =null;
		String content=ssContent.getContent();
		UserInfo u=null;		
		Map<String, Uri> queuedUris = new HashMap<String, Uri>();
		for(SmsSendLog sLog:list){		
			u=UserInfoDao.getInstance(context).getRecordById(sLog.getReceiveUserId());
			if(u!=null){
				phoneNumber =u.getCellPhone();
				if(phoneNumber==null || !phoneNumber.matches("\\d{11}")){					
					writeToSmsSendFailBox(phoneNumber,content);					
					Log.d("未发送", "号码不正确");
				}else{					
					queuedUris.put(sLog.getId(), writeToSmsSendingBox(phoneNumber,content));
				}
			}else{
				phoneNumber=null;
				writeToSmsSendFailBox(phoneNumber,content);				
				Log.d("未发送", "未找到用户");
			}			
		}
		// Repeats the first pass's user lookup and number test, so while user data is unchanged
		// the same records are skipped and each sent one has a Uri in queuedUris.
		for(SmsSendLog sLog:list){			
			u=UserInfoDao.getInstance(context).getRecordById(sLog.getReceiveUserId());
			if(u!=null){
				phoneNumber =u.getCellPhone();
				if(phoneNumber==null || !phoneNumber.matches("\\d{11}")){					
					Log.d("未发送", "号码不正确非13 14 15 18");
				}else{
					// Must come before sendMsg, because sendMsg reads the pending intents from
					// fields instead of taking them as arguments.
					setReportIntents(sLog, queuedUris.get(sLog.getId()));
					boolean isSuccess=sendMsg(phoneNumber,content);
					Log.d("发送",isSuccess +"");					
				}
			}else{
				Log.d("未发送", "未找到用户");
			}			
		}
		return contentId;
	}
	
	@Override
	public void onDestroy(){}

	/**
	 * The sent report names the queued box row (moved to the sent box) and the recipient's log
	 * record (marked sent) to SmsSentStateFilter.
	 */
	private void setReportIntents(SmsSendLog sLog, Uri queuedUri) {
		// The queued row's Uri is the intent data, and the extras carry the ids the receiver needs
		// to match the report to its log record.
		sentIntent = new Intent(SmsSentStateFilter.SENT_SMS_ACTION, queuedUri);
		sentIntent.setPackage(context.getPackageName());
		sentIntent.putExtra("contentId", sLog.getContentId());
		sentIntent.putExtra("logId", sLog.getId());
		deliverIntent = new Intent(SmsSentStateFilter.DELIVERED_SMS_ACTION, queuedUri);
		deliverIntent.setPackage(context.getPackageName());
		deliverIntent.putExtra("contentId", sLog.getContentId());
		deliverIntent.putExtra("logId", sLog.getId());
		// PendingIntents that differ only in extras count as the same one, and FLAG_UPDATE_CURRENT
		// would then overwrite an earlier recipient's extras; keying the request code on the log
		// id keeps them apart.
		int requestCode = sLog.getId().hashCode();
		sentPI = PendingIntent.getBroadcast(context, requestCode, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		deliverPI = PendingIntent.getBroadcast(context, requestCode, deliverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Returns false for a number failing the eleven-digit test or when SmsManager throws; true
	 * only means the send calls were made, since sent and delivered states come back later through
	 * sentPI and deliverPI.
	 */
	private boolean sendMsg(String phoneNumber, String content) {
		boolean isSuccess = true;
		SmsManager smsManager = SmsManager.getDefault();
		String SMSContent = content;		
		Log.d("接收人", phoneNumber+"");	
		Log.d("内容", content+"");
		if(phoneNumber==null || !phoneNumber.matches("\\d{11}")){
			isSuccess=false;
			Log.d("未发送", "号码不正确非13 14 15 18");
		}else{
			try {
				// 70 characters is the limit of a single 16-bit-encoded message. Longer text is
				// split by divideMessage, and every part is sent with the same pending intents, so
				// a report can fire once per part.
				if (SMSContent.length() <= 70) {
					smsManager.sendTextMessage(phoneNumber, null, SMSContent, sentPI, deliverPI);
				}else{
					List<String> smsDivs = smsManager.divideMessage(SMSContent);
					for(String sms:smsDivs){
						smsManager.sendTextMessage(phoneNumber, null, sms, sentPI, deliverPI);
					}
				}			
			}
			catch (Exception e) {
				isSuccess = false;
				e.printStackTrace();
			}
		}		
		return isSuccess;		
	}
	
	/**
	 * Type 2 is the SMS provider's sent type; read 0 leaves the row unread.
	 */
	public void writeToSmsSendBox(String phoneNumber,String SMSContent){
    	 ContentValues  values  =  new   ContentValues();
		 values.put("date", System.currentTimeMillis());     
		 values.put("read",  0 );       //0:未读，1:已读
		 values.put("type",  2 );  
		 values.put("address", phoneNumber );
		 values.put("body", SMSContent );
		 getContentResolver().insert(Uri.parse( "content://sms/sent" ), values);
    }
	
	/**
	 * Type 6 is the provider's queued type. The returned Uri names the new row, and
	 * ContentResolver.insert may return null instead.
	 */
	public Uri writeToSmsSendingBox(String phoneNumber,String SMSContent){
		 ContentValues  values  =  new   ContentValues();
		 values.put("date", System.currentTimeMillis());     
		 values.put("read",  0 );       //0:未读，1:已读
		 values.put("type",  6 );  
		 values.put("address", phoneNumber );
		 values.put("body", SMSContent );
		 return getContentResolver().insert(Uri.parse( "content://sms/queued" ), values);
	}
	
	
	/**
	 * Type 5 is the provider's failed type; phoneNumber is null when no user was found for the log
	 * record.
	 */
	private void writeToSmsSendFailBox(String phoneNumber,String SMSContent){
	   	 ContentValues  values  =  new   ContentValues();
			 values.put("date", System.currentTimeMillis());     
			 values.put("read",  0 );       //0:未读，1:已读
			 values.put("type",  5 );  
			 // 对方手机号  
			 values.put("address", phoneNumber );
			 values.put("body", SMSContent );
			 getContentResolver().insert(Uri.parse( "content://sms/failed" ), values);
	}
	
	public static void startService(Activity cont, String contentId){    	
    	Intent myIntent = new Intent();
    	Log.d("contentId", "contentId"+contentId);
    	myIntent.putExtra("contentId", contentId);
    	myIntent.setClass(cont, SmsSendService.class); 
    	activity = cont;
    	cont.startService(myIntent);
    }

    /**
     * contentId is not used; the intent names only the service class.
     */
    public static void stopService(Activity cont,String contentId){    	
		Intent myIntent = new Intent();
		myIntent.setClass(cont, SmsSendService.class);
		cont.stopService(myIntent);
    }
}
