/*
 * Reads SMS conversations and messages from the Android telephony providers and turns them into
 * beans for a thread list and a message detail list, and looks up contact names and photos for
 * numbers. getSmsThreadListData builds the whole thread list, and getSmsThreadData merges only the
 * newest conversation into GlobalUtil.smsThreadData. Both resolve each thread's recipient id
 * through a map built from the canonical-addresses table. Both hand their beans to the shared
 * static loader and finish by passing a marker bean and the Handler to it. updateRead,
 * getSmsDetailDataBeans, getContactInfo and getBeanByNumber each run one provider query or lookup
 * on their own.
 */
package com.evlevio.personalcontacts.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.personalcontacts.entity.SmsDetailDataBean;
import com.evlevio.personalcontacts.entity.SmsThreadDataBean;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 短信的工具类
 */
public class SmsUtil {

	public static final Uri BASE_SMS_URI = Uri.parse("content://sms");

	/**
	 * Shared by both thread methods and replaced at the start of each, so the beans from one call
	 * and that call's closing marker always go to the same new instance.
	 */
	private static SmsLoader loader;

	/**
	 * Returns threads newest first, following the "date desc" sort of the conversations query,
	 * with default photo fields. Threads whose recipient id has no address in the canonical table
	 * are left out, so the list can be shorter than the cursor.
	 */
	public static List<SmsThreadDataBean> getSmsThreadListData(Handler handler) {
		loader = new SmsLoader();
		List<SmsThreadDataBean> smsThreadListData = new ArrayList<SmsThreadDataBean>();

		// 存放所有的号码
		HashMap<Integer, String> addressById = new HashMap<Integer, String>();

		// 短信会话的过滤条件
		Uri smsuri = Uri.parse("content://mms-sms/conversations?simple=true");
		// 会话地址表的URI
		Uri simpleuri = Uri
				.parse("content://mms-sms/canonical-addresses");

		// 存放所有的联系人
		Cursor simplecursor = GlobalUtil
				.getContext()
				.getContentResolver()
				.query(simpleuri,
						new String[] { "_id", "address" }, null,
						null, null);
		// Builds the recipient-id-to-number map that each thread row is resolved through below. If
		// an id appears twice, the first address read is kept.
		while (simplecursor.moveToNext()) {
			String no = simplecursor
					.getString(simplecursor.getColumnIndex("address"));
			// The full address is kept: it is the number that is called and texted, and the key
			// getSmsThreadData matches. The thread list shortens long ones on screen.
			int id = simplecursor.getInt(simplecursor.getColumnIndex("_id"));
			if (!addressById.containsKey(id)) {
				addressById.put(id, no);
			}
		}
		simplecursor.close();

		// 要查询的字段
		String[] cols = new String[] { // 要返回的值
		"_id", "date", "message_count", "recipient_ids", "snippet",
				"snippet_cs", "read", "error", "has_attachment", "type" };

		// 获取数据库中的数据,并根据时间降序
		Cursor smscursor = GlobalUtil.getContext().getContentResolver()
				.query(smsuri, cols, null, null, "date desc");
		while (smscursor.moveToNext()) {
			SmsThreadDataBean smsThreadDataBean = new SmsThreadDataBean();
			// 获取短信内容
			String body = smscursor.getString(smscursor
					.getColumnIndex("snippet"));

			// 短信的类型
			int type = smscursor.getInt(smscursor.getColumnIndex("type"));

			// 短信的时间，转换为 HH:mm、昨天、MM/dd 或者 yyyy/MM/dd
			long second = smscursor.getLong(smscursor.getColumnIndex("date"));
			// 该短信跟当前时间相差的天数
			long between_days = 0;
			// Both dates are formatted as yyyy-MM-dd and parsed back, which truncates them to
			// local midnight before subtracting. For example, a message at 23:50 yesterday read at
			// 00:10 today gives -86400000 / 86400000 = -1, not 0. If parsing fails, between_days
			// stays 0 and the message is treated as today's.
			Date nowDate = new Date(System.currentTimeMillis());
			Date dateOld = new Date(second);
			SimpleDateFormat dateformatDay = new SimpleDateFormat("yyyy-MM-dd");
			try {
				between_days = (dateformatDay.parse(
						dateformatDay.format(new Date(dateOld.getTime())))
						.getTime() - dateformatDay.parse(
						dateformatDay.format(new Date(nowDate.getTime())))
						.getTime()) / (1000 * 3600 * 24);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 0 shows HH:mm, -1 shows 昨天, and any other value shows a date. The date is MM/dd when
			// the year matches the current year and yyyy/MM/dd otherwise, so a future-dated
			// message also falls into the date branch.
			String dateformat = null;
			if (between_days == 0) {
				SimpleDateFormat dateFormatHour = new SimpleDateFormat("HH:mm");
				dateformat = dateFormatHour.format(second);
			} else if (between_days == -1){
				dateformat = "昨天";
			} else {
				// 如果当前时间的年份等于要获取的东西的年份
				if (nowDate.getYear() == dateOld.getYear()) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
					dateformat = dateFormat.format(second);
				} else {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
					dateformat = dateFormat.format(second);
				}
			}
			
			// 该会话的短信数量
			int smscount = smscursor.getInt(smscursor
					.getColumnIndex("message_count"));

			// 短信的人，或者短信的状态
			int threadid = smscursor.getInt(smscursor.getColumnIndex("_id"));
			// recipient_ids is read as a single int and used as the key into addressById.
			int recipient_id = smscursor.getInt(smscursor
					.getColumnIndex("recipient_ids"));
			int read = smscursor.getInt(smscursor.getColumnIndex("read"));

			smsThreadDataBean.body = body;
			smsThreadDataBean.type = type;
			smsThreadDataBean.date = second;
			smsThreadDataBean.count = smscount;
			smsThreadDataBean.dateFormat = dateformat;
			smsThreadDataBean.threadId = threadid;
			smsThreadDataBean.id = recipient_id;
			smsThreadDataBean.read = read;
			smsThreadDataBean.contactPhoto = BitmapFactory.decodeResource(
					GlobalUtil.getContext().getResources(),
					R.drawable.icon_user);
			// Default photo values, set before the loader is called, so a thread with no matching
			// contact still has an image.
			smsThreadDataBean.photo_thumb_uri = "drawable://2130837957";
			smsThreadDataBean.address = addressById.get(smsThreadDataBean.id);
			smsThreadDataBean.isyun = 0;
			smsThreadDataBean.loadimage = 0;
			
			// A null address here means the recipient id was missing from the canonical map. Such
			// threads are neither loaded nor returned.
			if(smsThreadDataBean.address != null) {
			    loader.loadImage(smsThreadDataBean);
	            smsThreadListData.add(smsThreadDataBean);
			} 
		}
		smscursor.close();
		// 加载完成的信号
		SmsThreadDataBean smsThreadDataBean = new SmsThreadDataBean();
		// The "-1" address bean is queued after every real thread and is the only call in this
		// method that passes the handler.
		smsThreadDataBean.address = "-1";
		loader.loadImage(smsThreadDataBean, handler);
        return smsThreadListData;
	}

	/**
	 * 获取短信消息分类的信息
	 */
	public static void getSmsThreadData(Handler handler) {
		// Reads only the first row of the date-descending conversation cursor, which is the newest
		// thread. If the cursor is empty, the bean keeps its default fields.
		loader = new SmsLoader();

		List<SmsThreadDataBean> smsThreadListData = new ArrayList<SmsThreadDataBean>();

		// 存放所有的号码
		HashMap<Integer, String> addressById = new HashMap<Integer, String>();

		// 短信会话的过滤条件
		Uri smsuri = Uri.parse("content://mms-sms/conversations?simple=true");
		// 会话地址表的URI
		Uri simpleuri = Uri.parse("content://mms-sms/canonical-addresses");

		// 存放所有的联系人
		Cursor simplecursor = GlobalUtil
				.getContext()
				.getContentResolver()
				.query(simpleuri,
						new String[] { "_id", "address" }, null,
						null, null);
		while (simplecursor.moveToNext()) {
			String no = simplecursor
					.getString(simplecursor.getColumnIndex("address"));
			int id = simplecursor.getInt(simplecursor.getColumnIndex("_id"));
			if (!addressById.containsKey(id)) {
				addressById.put(id, no);
			}
		}
		simplecursor.close();

		// 要查询的字段
		String[] cols = new String[] { // 要返回的值
		"_id", "date", "message_count", "recipient_ids", "snippet",
				"snippet_cs", "read", "error", "has_attachment", "type" };

		// 获取数据库中的数据,并根据时间降序
		Cursor smscursor = GlobalUtil.getContext().getContentResolver()
				.query(smsuri, cols, null, null, "date desc");

		SmsThreadDataBean smsThreadDataBean = new SmsThreadDataBean();

		if (smscursor.moveToFirst()) {
			// 获取短信内容
			String body = smscursor.getString(smscursor
					.getColumnIndex("snippet"));

			// 短信的类型：发送或者接收
			int type = smscursor.getInt(smscursor.getColumnIndex("type"));

			// 短信的时间，转换为 MM月dd日 或者 yyyy年MM月dd日
			long second = smscursor.getLong(smscursor.getColumnIndex("date"));
			Date nowDate = new Date(System.currentTimeMillis());
			Date dateOld = new Date(second);

			SimpleDateFormat dateFormat = null;
			// Same-year dates show without the year. For example, a date in the current year
			// prints as MM月dd日, and one from an earlier year prints as yyyy年MM月dd日.
			if (nowDate.getYear() == dateOld.getYear()) {
				dateFormat = new SimpleDateFormat("MM月dd日");
			} else {
				dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
			}

			String dateformat = dateFormat.format(second);

			// 该会话的短信数量
			int smscount = smscursor.getInt(smscursor
					.getColumnIndex("message_count"));

			// 短信的人，或者短信的状态
			int threadid = smscursor.getInt(smscursor.getColumnIndex("_id"));
			int recipient_id = smscursor.getInt(smscursor
					.getColumnIndex("recipient_ids"));
			int read = smscursor.getInt(smscursor.getColumnIndex("read"));

			smsThreadDataBean.body = body;
			smsThreadDataBean.type = type;
			smsThreadDataBean.date = second;
			smsThreadDataBean.count = smscount;
			smsThreadDataBean.dateFormat = dateformat;
			smsThreadDataBean.threadId = threadid;
			smsThreadDataBean.id = recipient_id;
			smsThreadDataBean.read = read;
			smsThreadDataBean.contactPhoto = BitmapFactory.decodeResource(
					GlobalUtil.getContext().getResources(),
					R.drawable.icon_user);
			smsThreadDataBean.photo_thumb_uri = "drawable://2130837957";
			smsThreadDataBean.address = addressById.get(smsThreadDataBean.id);
		}
		smscursor.close();

		// 用标识来区分是不是已经加载过该条数据
		boolean flag = false;
		// Index of the current element, used for get and remove. The loop breaks right after
		// removing, so iteration never resumes over the changed list.
		int index = 0;
		// 如果之前就有包含此短信信息,删除之前的数据，读取之后的新数据
		for (SmsThreadDataBean smsBean : GlobalUtil.smsThreadData) {
			// 如果原来的数据里面有此地址，更新未读数量，把未读数量变成数据库里面的数量
			if (smsBean.address.equals(smsThreadDataBean.address)
					&& smsThreadDataBean.read == 0) {
				// A match needs the same address and an unread newest message. The old entry's
				// photo and name are reused, and the loader is not called for this bean.
				flag = true;
				// 获取之前联系人的头像和名字
				SmsThreadDataBean oldSmsThreadDataBean = GlobalUtil.smsThreadData
						.get(index);

				smsThreadDataBean.contactPhoto = oldSmsThreadDataBean.contactPhoto;
				smsThreadDataBean.contactName = oldSmsThreadDataBean.contactName;
				// Counts unread inbox messages from exactly this address string. The aliased count
				// column is read into unreadCount.
				Cursor data = GlobalUtil
						.getContext()
						.getContentResolver()
						.query(Uri.parse("content://sms/inbox"),
								new String[] { "count(*) as count" },
								"read=0 and address=?",
								new String[] { smsThreadDataBean.address },
								null);
				if (data != null && data.moveToFirst()) {
					int read_count = data.getInt(data.getColumnIndex("count"));
					smsThreadDataBean.unreadCount = read_count;
				}
				data.close();
				// Removing and re-inserting at 0 moves the thread to the top of the shared list.
				GlobalUtil.smsThreadData.remove(index);
				// 放到第一个地方
				GlobalUtil.smsThreadData.add(0, smsThreadDataBean);

				break;
			} else {
				index++;
				continue;
			}
		}
		// 如果之前的数据里面之前没有这个联系人，重新添加进去，并放在第一个地方,同时更新数据和UI
		if (flag == false
				&& smsThreadDataBean.read == 0) {
		    // Reached only when no existing entry matched and the newest message is unread. When
		    // the message is read, or an entry was matched above, no marker is sent.
		    if(smsThreadDataBean.address != null) {
               smsThreadDataBean.loadimage = 0;
             smsThreadListData.add(smsThreadDataBean);
			GlobalUtil.smsThreadData.add(0, smsThreadDataBean);
			loader.loadImage(smsThreadDataBean);
            }
			// 加载完成的信号
			SmsThreadDataBean doneMarker = new SmsThreadDataBean();
			// The "-2" marker is sent with the handler even when the address was null and no bean
			// was added.
			doneMarker.address = "-2";
			loader.loadImage(doneMarker, handler);
		}

	}

	/**
	 * 短信消息分类状态置为已读
	 * 
	 * @param threadId
	 */
	public static void updateRead(int threadId) {
		// Sets read to 1 on every SMS row whose thread_id equals threadId. The id is concatenated
		// into the selection rather than bound as an argument.
		ContentValues contentValues = new ContentValues();
		contentValues.put("read", 1);
		GlobalUtil
				.getContext()
				.getContentResolver()
				.update(BASE_SMS_URI, contentValues, "thread_id=" + threadId,
						null);
	}

	/**
	 * 获取pop窗口中Sms的详细列表信息
	 * 
	 * @param threadId
	 * @return
	 */
	public static List<SmsDetailDataBean> getSmsDetailDataBeans(int threadId) {
		// Rows come back sorted by date ascending, so the oldest message is first. Each bean gets
		// its raw millis in date and a yyyy-MM-dd HH:mm:ss string in dateFormat.
		List<SmsDetailDataBean> smsDetailDataBeans = new ArrayList<SmsDetailDataBean>();
		// 短信包含的字段
		String[] cols = new String[] { "body", "date", "type", "_id" };
		System.out.println("开始获取新数据");
		// 按照时间升序
		Cursor cursor = GlobalUtil
				.getContext()
				.getContentResolver()
				.query(BASE_SMS_URI, cols, "thread_id= " + threadId, null,
						"date");
		while (cursor.moveToNext()) {
			SmsDetailDataBean smsDetailDataBean = new SmsDetailDataBean();
			// 短信id
			int smsId = cursor.getInt(cursor.getColumnIndex("_id"));
			// 短信内容
			String smsContent = cursor.getString(cursor.getColumnIndex("body"));
			// 短信日期
			long smsDate = cursor.getLong(cursor.getColumnIndex("date"));

			SimpleDateFormat timeSdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String smsTime = timeSdf.format(smsDate);
			// 短信类型
			int smsType = cursor.getInt(cursor.getColumnIndex("type"));

			smsDetailDataBean.id = smsId;
			smsDetailDataBean.body = smsContent;
			smsDetailDataBean.date = smsDate;
			smsDetailDataBean.dateFormat = smsTime;
			smsDetailDataBean.type = smsType;

			smsDetailDataBeans.add(smsDetailDataBean);
		}
		cursor.close();

		System.out.println("数据已获取");

		return smsDetailDataBeans;
	}

	/**
	 * 获取联系人的联系人信息
	 */
	public static void getContactInfo(Context context,
			SmsThreadDataBean threadDataBean, Uri uri) {
		// Fills threadDataBean in place from the first row of the given uri. Callers choose the
		// uri; the columns asked for are contact phone columns.
		ContentResolver resolver = context.getContentResolver();
		// 获取联系人昵称，头像等信息
		Cursor cursor = null;
		// Above API level 10 the thumbnail URI column is requested and used directly. Otherwise
		// the photo URI is built from the contact id and the Contacts photo directory.
		if (Build.VERSION.SDK_INT > 10) {
			// 要查询的字段
			String[] phoneCols = new String[] { // 要返回的值
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
					ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID
			};

			cursor = resolver.query(uri, phoneCols, null, null, null);
		} else {
			// 要查询的字段
			String[] phoneCols = new String[] { // 要返回的值
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID
			};

			cursor = resolver.query(uri, phoneCols, null, null, null);
		}

		if (cursor != null && cursor.moveToFirst()) {
			// 获取联系人昵称
			String name = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

			// 获取联系人头像的数据
			int phonedata = cursor
					.getInt(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));

			// 获取联系人的id
			int contactid = cursor
					.getInt(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

			threadDataBean.contactName = name;
			threadDataBean.id = contactid;
			threadDataBean.isyun = 2;

			if (phonedata > 0) {
				// 获取用户头像
				if (Build.VERSION.SDK_INT > 10) {
					String thumbUri = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
					threadDataBean.photo_thumb_uri = thumbUri;
				} else {
					Uri phoneDataUri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI,
							threadDataBean.id);
					Uri photoUri = Uri.withAppendedPath(phoneDataUri,
							ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
					threadDataBean.photo_thumb_uri = photoUri.toString();
				}
			} else {
				threadDataBean.photo_thumb_uri = "drawable://2130837957";
			}
		} else {
			// With no row, the name and photo are cleared and the id becomes -1, so the stale
			// recipient id is not kept.
			threadDataBean.contactName = null;
			threadDataBean.id = -1;
			threadDataBean.contactPhoto = null;

			threadDataBean.photo_thumb_uri = "drawable://2130837957";
		}
		cursor.close();
	}
	
	
	/**
	 * 通过给定的号码到通讯录去查找此联系人的信息
	 */
		public static SmsThreadDataBean getBeanByNumber(String number) {
			// Builds a new bean for the number in three steps: a phone filter lookup for name,
			// contact id and full photo bitmap, then a search for the newest SMS thread with that
			// number.
			SmsThreadDataBean smsThreadDataBean = new SmsThreadDataBean();
			smsThreadDataBean.address = number;
			
			// The number is encoded and appended to the phone filter path.
			Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + Uri.encode(number));
			// 获取联系人昵称，头像等信息
			Cursor cursor = null;

				cursor = GlobalUtil
						.getContext()
						.getContentResolver()
						.query(uri, null, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				// 获取联系人昵称
				String name = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

				// 获取联系人头像的数据
				int phonedata = cursor
						.getInt(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));

				// 获取联系人的id
				int contactid = cursor
						.getInt(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

				smsThreadDataBean.contactName = name;
				smsThreadDataBean.id = contactid;
				smsThreadDataBean.isyun = 2;

				if (phonedata > 0) {
					// 获取用户头像
					Uri phoneDataUri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI,
							smsThreadDataBean.id);
					// The photo stream is decoded and then closed in finally. If decoding yields
					// null, contactPhoto is simply not set.
					InputStream inputStream = ContactsContract.Contacts
							.openContactPhotoInputStream(
									GlobalUtil
									.getContext()
									.getContentResolver(), phoneDataUri);
					Bitmap contactPhotoBitmap;
					try {
						contactPhotoBitmap = BitmapFactory
								.decodeStream(inputStream);
					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
							}
						}
					}
					if (contactPhotoBitmap != null) {
						smsThreadDataBean.contactPhoto = contactPhotoBitmap;
					}
				} else {
					smsThreadDataBean.contactPhoto = BitmapFactory.decodeResource(
							GlobalUtil
							.getContext()
							.getResources(),
							R.drawable.icon_user);
				}
			} else {
				smsThreadDataBean.contactName = null;
				smsThreadDataBean.id = -1;
			}
			cursor.close();
			
			// 获取该号码短信所在的会话,并根据时间降序
			Cursor smscursor = GlobalUtil.getContext().getContentResolver()
					.query(BASE_SMS_URI, new String[]{ "thread_id" }, "address=?", new String[]{ number }, "date desc");
			// Only messages whose address equals the number exactly are found. The first row of
			// the date-descending result gives the thread of the most recent one, and with no rows
			// threadId keeps its default.
			if(smscursor != null && smscursor.moveToFirst()) {
				// 短信的人，或者短信的状态
				int threadid = smscursor.getInt(smscursor.getColumnIndex("thread_id"));
				smsThreadDataBean.threadId = threadid;
			}
			smscursor.close();
			
            return smsThreadDataBean;
			
		}
	
}
