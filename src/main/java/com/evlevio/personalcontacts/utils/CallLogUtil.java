/*
 * Reads the device call log and the contacts provider into CallLogDataBean objects. The list
 * methods query the call log for one call type, keep one bean per phone number in the order the
 * provider returns rows, and count repeat calls. Contact names and photo details are then filled
 * in by getContactInfo, either on a CallLogLoader worker thread or inline on the calling thread.
 * Other methods list or delete every call for one number and decode a contact's photo. The Handler
 * variant signals completion with message 2 once its worker has processed every bean it queued.
 */
package com.evlevio.personalcontacts.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.personalcontacts.entity.CallLogDataBean;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 通话记录工具类
 */
public class CallLogUtil {

    /**按电话号码过滤查询联系人的地址*/
    public static final String BASE_URI = "content://com.android.contacts/data/phones/filter/";

    /**
     * Worker that resolves contact details for queued beans; the single-argument list method
     * creates it lazily and reuses it, while the other two list methods replace it on every call.
     */
    private static CallLogLoader loader;

    /**
     * 得到去除重复手机号码的所有的通话记录
     *
     * @param intCallType 0为全部通话类型，1为已接电话，2为已拨电话，3为未接电话,其他值返回空列表
     * @return List<CallLogDataBean> 通话记录数据类型
     */
    public static List<CallLogDataBean> getAllCallLogListData(int intCallType) {

        //去除重复电话号码
        LinkedHashMap<String, CallLogDataBean> allCallLogData = new LinkedHashMap<String, CallLogDataBean>();

        CallLogDataBean nowCallLogDataBean;
        //正在循环的当前的通话记录的手机号码
        String strNumber;
        //查询条件
        String strQuery;
        // The call type becomes a raw selection on the type column; case 0 passes a null
        // selection, which matches every row. Any other value returns an empty list before the
        // loader is created or the provider is queried.
        switch (intCallType) {
            //已接来电
            case 1:
                strQuery = "type=1";
                break;
            //已拨电话
            case 2:
                strQuery = "type=2";
                break;
            //未接电话
            case 3:
                strQuery = "type=3";
                break;
            //全部通话类型
            case 0:
                strQuery = null;
                break;
            default:
                return new ArrayList<CallLogDataBean>();
        }
        // Created once and then reused, so repeated calls share one worker thread and its queue.
        if (loader == null) {
            loader = new CallLogLoader();
        }
        // DEFAULT_SORT_ORDER lists the newest calls first, so the first row seen for a number is
        // its most recent call and is the one that fills the bean.
        Cursor callLogCursor = GlobalUtil.getContext().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null, strQuery, null, CallLog.Calls.DEFAULT_SORT_ORDER);
        // Example: rows A (newest), B, A yield a list of A with callCount 2, then B with callCount
        // 1, since the map keeps first-insertion order.
        while (callLogCursor.moveToNext()) {
            strNumber = callLogCursor.getString(callLogCursor.getColumnIndex(CallLog.Calls.NUMBER));
            // 电话号码一样则为重复
            if (allCallLogData.get(strNumber) == null) {
                nowCallLogDataBean = new CallLogDataBean();
                nowCallLogDataBean.duration = callLogCursor.getInt(callLogCursor.getColumnIndex(CallLog.Calls.DURATION));
                nowCallLogDataBean.date = callLogCursor.getLong(callLogCursor.getColumnIndex(CallLog.Calls.DATE));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                nowCallLogDataBean.dateFormat = sdf.format(new Date(nowCallLogDataBean.date));
                nowCallLogDataBean.id = callLogCursor.getInt(callLogCursor.getColumnIndex(CallLog.Calls._ID));
                nowCallLogDataBean.number = strNumber;
                nowCallLogDataBean.type = callLogCursor.getInt(callLogCursor.getColumnIndex(CallLog.Calls.TYPE));
                // The name cached in the call log is shown until the worker's lookup overwrites
                // it.
                nowCallLogDataBean.contactName = callLogCursor.getString(callLogCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                nowCallLogDataBean.callCount++;
                // Queued before the method returns, so the bean's contact fields may still change
                // after the caller has the list.
                loader.loadImage(nowCallLogDataBean);
                allCallLogData.put(nowCallLogDataBean.number, nowCallLogDataBean);

            } else {
                // Older calls for a number already seen only raise the count; their date, duration
                // and type are not kept.
                allCallLogData.get(strNumber).callCount++;
            }
        }
        callLogCursor.close();

        return new ArrayList<CallLogDataBean>(allCallLogData.values());
    }

    /**
     * Looks up the contact whose phone number matches entity.number and writes its name, contact
     * id, photo id and a photo URI string into entity. With no match, the bean gets a fixed name,
     * ids of -1 and the default drawable URI.
     */
    public static void getContactInfo(Context context, CallLogDataBean entity) {
        // Uri.encode keeps characters such as '+' or '#' in the number from breaking the filter
        // path.
        Uri personUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                Uri.encode(entity.number));
        ContentResolver resolver = context.getContentResolver();
        String[] arg = null;
        // The thumbnail URI column exists only above API level 10, so older releases query without
        // it.
        if (Build.VERSION.SDK_INT > 10) {
            String[] phoneProjection = new String[]{ContactsContract.Data.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
            arg = phoneProjection;
        } else {
            String[] phoneProjection = new String[]{ContactsContract.Data.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
            arg = phoneProjection;
        }

        Cursor phoneCursor = resolver.query(personUri, arg, null, null, null);

        try {
            // Only the first matching row is used when several contacts share the number.
            if (phoneCursor != null && phoneCursor.moveToFirst()) {
                String name = phoneCursor.getString(phoneCursor
                        .getColumnIndex(ContactsContract.Data.DISPLAY_NAME));

                int imageId = phoneCursor.getInt(phoneCursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));

                int contactId = phoneCursor.getInt(phoneCursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                entity.contactName = name;
                entity.contactId = contactId;
                entity.contactPhotoId = imageId;

                // A photo id of zero or below falls back to the default drawable URI.
                if (imageId > 0) {
                    if (Build.VERSION.SDK_INT > 10) {
                        entity.photo_thumb_uri = phoneCursor.getString(phoneCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                    } else {
                        // Older releases build the URI of the contact's photo directory from the
                        // contact id instead of reading a thumbnail column.
                        Uri personUri2 = ContentUris
                                .withAppendedId(ContactsContract.Contacts.CONTENT_URI, entity.contactId);
                        Uri photoUri = Uri.withAppendedPath(personUri2, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                        entity.photo_thumb_uri = photoUri.toString();
                    }
                } else {
                    entity.photo_thumb_uri = "drawable://2130837957";
                }
            } else {
                // No matching contact: the -1 ids make getImage skip this bean.
                entity.contactName = "\u672a\u77e5\u8054\u7cfb\u4eba";
                entity.contactId = -1;
                entity.contactPhotoId = -1;
                entity.photo_thumb_uri = "drawable://2130837957";
            }
        } catch (Exception e) {
        } finally {
            // Closed whether or not reading succeeded; an exception while reading is caught and
            // ignored, leaving any fields already written.
            if (phoneCursor != null && !phoneCursor.isClosed()) {
                phoneCursor.close();
            }
        }
    }

    /**
     * Decodes the contact's photo stream by contact id and caches a non-null result on
     * entity.contactImage; returns null when either id is -1 or nothing could be decoded.
     */
    public static Bitmap getImage(CallLogDataBean entity) {

        InputStream input = null;

        Bitmap bitmap = null;

        if (entity.contactPhotoId != -1 && entity.contactId != -1) {

            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, entity.contactId);

            input = ContactsContract.Contacts.openContactPhotoInputStream(GlobalUtil
                    .getContext().getContentResolver(), uri);

            try {
                bitmap = BitmapFactory.decodeStream(input);
            } finally {
                // The stream is null when the contact has no photo, so it is closed only if it was
                // opened; a failure to close is ignored.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                    }
                }
            }

            if (bitmap != null) {

                entity.contactImage = bitmap;
            }
        }

        //如果上面的代码获取bitmap失败，则bitmap为null

        return bitmap;
    }

    /**
     * 根据电话号码获取通话记录
     *
     * @param callLogData 通话记录数据对象
     * @return List<CallLogDataBean>通话记录数据集合
     */
    public static ArrayList<CallLogDataBean> getCallLogDataByNumber(CallLogDataBean callLogData) {

        // Each matching call becomes its own bean with only duration, date, formatted date and
        // type set; number, id and contact fields stay at their defaults.
        ArrayList<CallLogDataBean> listData = new ArrayList<CallLogDataBean>();

        //查询条件
        String strQuery = CallLog.Calls.NUMBER + "=" + callLogData.number;

        String[] strFields = new String[]{CallLog.Calls.DURATION, CallLog.Calls.DATE, CallLog.Calls.TYPE};

        // The number is bound as a selection argument and must equal the stored value exactly;
        // rows come back newest first.
        Cursor callLogCursor = GlobalUtil.getContext().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                strFields, CallLog.Calls.NUMBER + "=?", new String[]{callLogData.number}, CallLog.Calls.DEFAULT_SORT_ORDER);

        CallLogDataBean nowCallLogDataBean;
        while (callLogCursor.moveToNext()) {

            nowCallLogDataBean = new CallLogDataBean();
            nowCallLogDataBean.duration = callLogCursor.getInt(callLogCursor.getColumnIndex(CallLog.Calls.DURATION));
            nowCallLogDataBean.date = callLogCursor.getLong(callLogCursor.getColumnIndex(CallLog.Calls.DATE));
            // This pattern always includes the year, unlike the two list methods that drop it for
            // calls in the current year.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            nowCallLogDataBean.dateFormat = sdf.format(new Date(nowCallLogDataBean.date));
            nowCallLogDataBean.type = callLogCursor.getInt(callLogCursor.getColumnIndex(CallLog.Calls.TYPE));

            listData.add(nowCallLogDataBean);
        }
        callLogCursor.close();

        return listData;
    }

    /**
     * 根据电话号码清空通话记录
     *
     * @param callLogData 通话记录数据对象
     */
    public static void clearCallLogDataByNumber(CallLogDataBean callLogData) {

        //查询条件
        String strQuery = CallLog.Calls.NUMBER + "=?";

        // Deletes every call-log row whose number equals the bean's number exactly; the count of
        // deleted rows is discarded.
        GlobalUtil.getContext().getContentResolver().delete(CallLog.Calls.CONTENT_URI,
                strQuery, new String[]{callLogData.number});
    }

    /**
     * 得到去除重复手机号码的所有的通话记录
     *
     * @param intCallType 0为全部通话类型，1为已接电话，2为已拨电话，3为未接电话,其他值返回空列表
     * @return List<CallLogDataBean> 通话记录数据类型
     */
    public static List<CallLogDataBean> getAllCallLogListData(int intCallType, Handler handler) {

        // Every call starts a new worker thread and replaces the shared loader; isLoop is set true
        // again, and quit afterwards reaches only this newest thread.
        loader = new CallLogLoader();

        //去除重复电话号码
        LinkedHashMap<String, CallLogDataBean> allCallLogData = new LinkedHashMap<String, CallLogDataBean>();

        CallLogDataBean nowCallLogDataBean;
        //正在循环的当前的通话记录的手机号码
        String strNumber;
        //查询条件
        String strQuery;
        // Same type mapping as the single-argument version, but an unknown type returns an empty
        // list after the new worker has already started.
        switch (intCallType) {
            //已接来电
            case 1:
                strQuery = "type=1";
                break;
            //已拨电话
            case 2:
                strQuery = "type=2";
                break;
            //未接电话
            case 3:
                strQuery = "type=3";
                break;
            //全部通话类型
            case 0:
                strQuery = null;
                break;
            default:
                return new ArrayList<CallLogDataBean>();
        }
        String[] strFields = new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.DATE, CallLog.Calls._ID, CallLog.Calls.TYPE};

        // A null projection reads every column of the call log.
        Cursor callLogCursor = GlobalUtil.getContext().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null, strQuery, null, CallLog.Calls.DEFAULT_SORT_ORDER);
        while (callLogCursor.moveToNext()) {

            strNumber = callLogCursor.getString(callLogCursor.getColumnIndex(CallLog.Calls.NUMBER));


            // 电话号码一样则为重复
            if (allCallLogData.get(strNumber) == null) {
                nowCallLogDataBean = new CallLogDataBean();
                nowCallLogDataBean.duration = callLogCursor.getInt(callLogCursor.getColumnIndex(CallLog.Calls.DURATION));
                nowCallLogDataBean.date = callLogCursor.getLong(callLogCursor.getColumnIndex(CallLog.Calls.DATE));
                SimpleDateFormat sdf = null;
                Date now = new Date(System.currentTimeMillis());
                Date date = new Date(nowCallLogDataBean.date);
                // Calls from the current calendar year drop the year from the label, and older
                // calls keep it; getYear counts from 1900, but only equality matters here.
                if (now.getYear() == date.getYear()) {
                    sdf = new SimpleDateFormat("MM月dd日 HH:mm:ss");
                } else {
                    sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                }
                nowCallLogDataBean.dateFormat = sdf.format(new Date(nowCallLogDataBean.date));
                nowCallLogDataBean.id = callLogCursor.getInt(callLogCursor.getColumnIndex(CallLog.Calls._ID));
                nowCallLogDataBean.number = strNumber;
                // Unlike the single-argument version, contactName is not seeded from the call log
                // cache and is left for the worker to fill.
                nowCallLogDataBean.type = callLogCursor.getInt(callLogCursor.getColumnIndex(CallLog.Calls.TYPE));
                nowCallLogDataBean.callCount++;

                loader.loadImage(nowCallLogDataBean);

                allCallLogData.put(nowCallLogDataBean.number, nowCallLogDataBean);

            } else {
                allCallLogData.get(strNumber).callCount++;
            }


        }
        callLogCursor.close();

        //加入结束标记，加载线程处理到它时通知handler
        final CallLogLoader currentLoader = loader;
        // The marker is queued from a separate thread after every real bean has been queued, so
        // the worker reaches it only after those lookups; it then sends message 2 to handler and
        // its loop returns.
        new Thread() {
            @Override
            public void run() {
                // Only number is set; the worker tests it before reading any other field.
                CallLogDataBean bean = new CallLogDataBean();
                bean.number = "-999";
                currentLoader.loadImage(bean, handler);
            }
        }.start();

        // Returned at once; the beans keep changing until handler receives message 2.
        return new ArrayList<CallLogDataBean>(allCallLogData.values());
    }

    /**
     * 得到去除重复手机号码的所有的通话记录
     *
     * @param intCallType 0为全部通话类型，1为已接电话，2为已拨电话，3为未接电话,其他值返回空列表
     * @return List<CallLogDataBean> 通话记录数据类型
     */
    public static List<CallLogDataBean> getAllloaderCallLogListData(int intCallType) {

        loader = new CallLogLoader();

        //去除重复电话号码
        LinkedHashMap<String, CallLogDataBean> allCallLogData = new LinkedHashMap<String, CallLogDataBean>();

        CallLogDataBean nowCallLogDataBean;
        //正在循环的当前的通话记录的手机号码
        String strNumber;
        //查询条件
        String strQuery;
        switch (intCallType) {
            //已接来电
            case 1:
                strQuery = "type=1";
                break;
            //已拨电话
            case 2:
                strQuery = "type=2";
                break;
            //未接电话
            case 3:
                strQuery = "type=3";
                break;
            //全部通话类型
            case 0:
                strQuery = null;
                break;
            default:
                return new ArrayList<CallLogDataBean>();
        }
        String[] strFields = new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.DATE, CallLog.Calls._ID, CallLog.Calls.TYPE};

        // Contact lookups run inline below, so each call makes one contacts query per distinct
        // number on the calling thread.
        Cursor callLogCursor = GlobalUtil.getContext().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null, strQuery, null, CallLog.Calls.DEFAULT_SORT_ORDER);
        // An exception while reading ends the loop, and the numbers gathered so far are still
        // returned; the cursor is closed in finally.
        try {
            while (callLogCursor.moveToNext()) {

                strNumber = callLogCursor.getString(callLogCursor.getColumnIndex(CallLog.Calls.NUMBER));


                // 电话号码一样则为重复
                if (allCallLogData.get(strNumber) == null) {
                    nowCallLogDataBean = new CallLogDataBean();
                    nowCallLogDataBean.duration = callLogCursor.getInt(callLogCursor.getColumnIndex(CallLog.Calls.DURATION));
                    nowCallLogDataBean.date = callLogCursor.getLong(callLogCursor.getColumnIndex(CallLog.Calls.DATE));
                    SimpleDateFormat sdf = null;
                    Date now = new Date(System.currentTimeMillis());
                    Date date = new Date(nowCallLogDataBean.date);
                    if (now.getYear() == date.getYear()) {
                        sdf = new SimpleDateFormat("MM月dd日 HH:mm:ss");
                    } else {
                        sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                    }
                    nowCallLogDataBean.dateFormat = sdf.format(new Date(nowCallLogDataBean.date));
                    nowCallLogDataBean.id = callLogCursor.getInt(callLogCursor.getColumnIndex(CallLog.Calls._ID));
                    nowCallLogDataBean.number = strNumber;
                    nowCallLogDataBean.type = callLogCursor.getInt(callLogCursor.getColumnIndex(CallLog.Calls.TYPE));
                    nowCallLogDataBean.callCount++;
                    if (nowCallLogDataBean.contactId == 0) {
                        // Resolved on the calling thread, so each bean in the returned list
                        // already holds its contact fields.
                        CallLogUtil.getContactInfo(GlobalUtil.getContext(), nowCallLogDataBean);
                    }
                    allCallLogData.put(nowCallLogDataBean.number, nowCallLogDataBean);

                } else {
                    allCallLogData.get(strNumber).callCount++;
                }
            }
        } catch (Exception e) {

        } finally {
            if (callLogCursor != null && !callLogCursor.isClosed()) {
                callLogCursor.close();
            }
        }


        return new ArrayList<CallLogDataBean>(allCallLogData.values());

    }


}
