/*
 * Polls the server for new notices, notice replies and chat messages for the last logged-in users,
 * then alerts the user with a custom status-bar notification or a vibration. getNotice finds the
 * newest local timestamp across the notice, reply and message tables, asks the server which users
 * have new data, and sends each reported entry by type to getNewNotice, getNewNoticeReplay or
 * getNewMessage. Each of those repeats its server call up to three times and then calls
 * showNotification. showNotification reads unread items back from the local DAOs to fill the view
 * and derives the notification id from the tip ID. The static quiet flag is read only by
 * showNotification.
 */
package com.evlevio.enterprisecontact.util.task;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;
import android.widget.RemoteViews;

import com.evlevio.enterprisecontact.EnterpriseContactActivity;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.activity.AnnouncementDetailActivity;
import com.evlevio.enterprisecontact.chatting.ChatMsgEntity;
import com.evlevio.enterprisecontact.model.AnnouncementInfo;
import com.evlevio.enterprisecontact.model.AnnouncementNew;
import com.evlevio.enterprisecontact.model.HttpResponseInfo;
import com.evlevio.enterprisecontact.model.ReplyInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.DateFormatUtil;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.NetWorkCheck;
import com.evlevio.enterprisecontact.util.db.MessageInfoDao;
import com.evlevio.enterprisecontact.util.db.NoticeInfoDao;
import com.evlevio.enterprisecontact.util.db.ReplyInfoDao;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.evlevio.enterprisecontact.util.serverinterface.AnnouncementInterface;
import com.evlevio.enterprisecontact.util.serverinterface.MessageInterface;
import com.evlevio.enterprisecontact.util.serverinterface.ReplyInterface;

import java.util.List;

/**
 * 获得新消息线程
 */
public class GetNoticeTask {

    private static final String TAG_T = "MAIN_SERVICE_THREAD";
    private static final String TAG = "TaskExecuteUtil";
    /**
     * When true, notifications use the default lights instead of the default vibration and play no
     * ringtone; it starts false.
     */
    private static boolean quiet = false;

    /**
     * Runs the whole poll on the calling thread, which can block for many seconds because each
     * retry sleeps. Any exception, including one from the per-type handlers, ends the run and is
     * only printed.
     */
    public static void getNotice(Context context) {
        try {
            String userIds = SystemPreference.getLastTimeLoginedUserIds(context);
            // A null, empty or whitespace-only ID string ends the poll before any database or
            // network access.
            if (userIds != null && userIds.trim().length() != 0) {
                String latestupdateTime = NoticeInfoDao.getInstance(context).getTimeStamp();
                String rTime = ReplyInfoDao.getInstance(context).getTimeStamp();
                String mTime = MessageInfoDao.getInstance(context).getTimeStamp();
                // Takes the largest of the three table timestamps by String.compareTo, which
                // matches time order only if all three use the same fixed-width format. For
                // example, if the message timestamp sorts after the notice one and the reply
                // timestamp sorts after both, the reply timestamp is sent.
                if (latestupdateTime.compareTo(mTime) < 0) {
                    latestupdateTime = mTime;
                }
                if (latestupdateTime.compareTo(rTime) < 0) {
                    latestupdateTime = rTime;
                }

                Log.d("isShift", "false");
                HttpResponseInfo rsInfo = null;
                // Without a network the poll returns at once: the server is not called and no
                // retries happen.
                if (NetWorkCheck.checkNetWorkAvailable(context)) {
                    // At most three attempts, with a 3 s sleep after each one whose result is
                    // "false". An interrupt only logs and the loop goes on.
                    for (int i = 1; i < 4; i++) {
                        rsInfo = AnnouncementInterface.getInstance(context).hasNewNotice(userIds, latestupdateTime);
                        // Only the literal result "false" triggers a retry, so a null or any other
                        // result string ends the loop as a success. A null response or result info
                        // throws here and ends the poll in the outer catch.
                        if (!"false".equals(rsInfo.getResultInfo().getResult())) {
                            Log.d(TAG, "在第" + i + "次尝试时成功。");
                            break;
                        } else {
                            try {
                                Log.d(TAG, "等待s" + i + "开始");
                                Thread.sleep(3000);
                                Log.d(TAG, "等待s" + i + "结束");
                            } catch (InterruptedException e) {
                                System.err.println("Interrupted ");
                            }
                        }
                    }
                } else {
                    Log.d("netstat", "网络不可用");
                    return;
                }

                // rsInfo is only null here if the loop never ran; after it, rsInfo holds the last
                // attempt even if every attempt gave "false".
                if (rsInfo != null) {
                    // The content must be a List of AnnouncementNew; any other type throws
                    // ClassCastException at the casts and ends the poll.
                    if (rsInfo.getContent() != null) {
                        List<AnnouncementNew> userList = (List<AnnouncementNew>) rsInfo.getContent();
                        if (userList != null && userList.size() > 0) {
                            // Entries are handled one at a time in list order: type 1 fetches
                            // notices, 2 fetches replies, 3 fetches chat messages, and any other
                            // type is skipped. A user listed twice is fetched twice.
                            for (int i = 0; i < userList.size(); i++) {
                                AnnouncementNew aNew = (AnnouncementNew) userList.get(i);
                                String userId = aNew.getUserId();
                                if (1 == aNew.getType()) {
                                    getNewNotice(context, userId);
                                } else if (2 == aNew.getType()) {
                                    getNewNoticeReplay(context, userId);
                                } else if (3 == aNew.getType()) {
                                    getNewMessage(context, userId);
                                }
                                Log.d(TAG, "finish");
                            }
                        }
                        return;
                    } else {
                        Log.i(TAG_T, "rsInfo list is empty ....");
                        return;

                    }
                } else {
                    Log.i(TAG_T, "rsInfo is null ....");
                    return;

                }
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Uses the message table's overall timestamp rather than a per-user one and retries like
     * getNotice. Afterwards only a "true" result counts as success, so a result that is neither
     * "true" nor "false" stops the retries but is still logged as a failure.
     */
    private static void getNewMessage(Context context, String userId) {
        String userLatestupdateTime = MessageInfoDao.getInstance(context).getTimeStamp();
        HttpResponseInfo hsInfo = null;
        for (int j = 1; j < 4; j++) {
            hsInfo = MessageInterface.getInstance(context).getMsg(userId, userLatestupdateTime, true, false);
            if (!"false".equals(hsInfo.getResultInfo().getResult())) {
                Log.d(TAG, "在第" + j + "次尝试时成功。");
                break;
            } else {
                try {
                    Log.d(TAG, "等待s" + j + "开始");
                    Thread.sleep(3000);
                    Log.d(TAG, "等待s" + j + "结束");
                } catch (InterruptedException e) {
                    System.err.println("Interrupted ");
                }
            }
        }

        if (hsInfo != null && "true".equals(hsInfo.getResultInfo().getResult())) {
            List<ChatMsgEntity> list = (List<ChatMsgEntity>) hsInfo.getContent();
            if (list != null && list.size() > 0) {
                Log.d(TAG, "用户：" + userId + "有新消息");
                boolean isShowNotification = false;
                boolean isVibrate = false;
                String tipId = "";
                // Messages whose sender is userId are the user's own and are ignored. For an
                // incoming message, if userId is the logged-in user and the message belongs to the
                // open chat session, only a vibration is requested; otherwise a notification is
                // requested. Both can be set in one batch, and tipId ends as the session ID of the
                // last incoming message.
                for (int i = 0; i < list.size(); i++) {
                    ChatMsgEntity ent = list.get(i);
                    if (!userId.equals(ent.getUserId())) {
                        //新消息是对方发来的
                        //接收者是自己，发送者是目前正在聊天的对象，不提示
                        if (userId.equals(GlobalUtil.getUserInfo(context).getId()) && ent.getSessionId().equals(GlobalUtil.currentSessionId)) {
                            isVibrate = true;
                        } else {
                            isShowNotification = true;
                        }
                        tipId = ent.getSessionId();
                    }
                }
                if (isShowNotification) {
                    showNotification(context, userId, tipId, 3);
                }
                if (isVibrate) {
                    toVibrate(context);
                }
            } else {
                Log.d(TAG, "用户：" + userId + "没消息");
            }
        } else {
            Log.d(TAG, "用户：" + userId + "获取消息失败");
        }
    }

    private static void toVibrate(Context context) {
        // Get instance of Vibrator from current Context
        Vibrator v = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        // Android reads this pattern as: wait 1000 ms, vibrate 50 ms, pause 50 ms, vibrate 100 ms,
        // pause 50 ms.
        long[] pattern = {1000, 50, 50, 100, 50};
        // 如果设置repeate == -1 则只执行依次 不重复
        v.vibrate(pattern, -1);
    }

    /**
     * Fetches all replies since the reply table's timestamp. On a "true" result with at least one
     * reply, it notifies using the first reply's notice ID as the tip ID, which showNotification
     * turns into the notification id.
     */
    private static void getNewNoticeReplay(Context context, String userId) {

        String userLatestupdateTime = ReplyInfoDao.getInstance(context)
                .getTimeStamp();
        HttpResponseInfo hsInfo = null;
        for (int j = 1; j < 4; j++) {
            hsInfo = ReplyInterface.getInstance(context).getReplyList(userId,
                    userLatestupdateTime, "all");
            if (!"false".equals(hsInfo.getResultInfo().getResult())) {
                Log.d(TAG, "在第" + j + "次尝试时成功。");
                break;
            } else {
                try {
                    Log.d(TAG, "等待s" + j + "开始");
                    Thread.sleep(3000);
                    Log.d(TAG, "等待s" + j + "结束");
                } catch (InterruptedException e) {
                    System.err.println("Interrupted ");
                }
            }
        }

        if (hsInfo != null
                && "true".equals(hsInfo.getResultInfo().getResult())) {
            List<ReplyInfo> list = (List<ReplyInfo>) hsInfo.getContent();
            if (list != null && list.size() > 0) {
                Log.d(TAG, "用户：" + userId + "有新回复");
                showNotification(context, userId, list.get(0).getNoticeId(), 2);
            } else {
                Log.d(TAG, "用户：" + userId + "没回复");
            }
        } else {
            Log.d(TAG, "用户：" + userId + "获取回复失败");
        }
    }

    /**
     * Unlike the other two fetchers, this reads a per-user notice timestamp. After a "true",
     * non-empty response it decides from the local unread count, not from the response, so it
     * notifies only when the local table holds at least one unread notice for userId.
     */
    private static void getNewNotice(Context context, String userId) {

        String userLatestupdateTime = NoticeInfoDao.getInstance(context)
                .getTimeStamp(userId, 0);
        HttpResponseInfo hsInfo = null;

        for (int j = 1; j < 4; j++) {
            hsInfo = AnnouncementInterface.getInstance(context).getNoticeListAll(
                    userId, userLatestupdateTime);
            if (!"false".equals(hsInfo.getResultInfo().getResult())) {
                Log.d(TAG, "在第" + j + "次尝试时成功。");
                break;
            } else {
                try {
                    Log.d(TAG, "等待s" + j + "开始");
                    Thread.sleep(3000);
                    Log.d(TAG, "等待s" + j + "结束");
                } catch (InterruptedException e) {
                    System.err.println("Interrupted ");
                }
            }
        }

        if (hsInfo != null
                && "true".equals(hsInfo.getResultInfo().getResult())) {
            List list = (List) hsInfo.getContent();
            if (list != null && list.size() > 0) {
                Log.d(TAG, "用户：" + userId + "有新通告");
                int count = NoticeInfoDao.getInstance(context).getUnreadCount(userId);
                if (count > 0) {
                    String tipId = "";
                    List<AnnouncementInfo> uList = NoticeInfoDao.getInstance(context).getUnreadRecordList(1, 1, userId);
                    if (uList != null && uList.size() > 0) {
                        tipId = uList.get(0).getId();
                    }
                    showNotification(context, userId, tipId, 1);
                }

            } else {
                Log.d(TAG, "用户：" + userId + "没通告");
            }
        } else {
            Log.d(TAG, "用户：" + userId + "获取通告失败");
        }
    }

    /**
     * Builds the ticker text. For notices, exactly one unread gives the prefix plus that notice's
     * title, zero gives a generic prompt, and more embeds the count; for example, 5 unread gives
     * "您有5条新公告需要查看". Replies always get one fixed text. For messages, a count above 1 is embedded,
     * while 0 or 1 give the single-message text. Any other type yields "".
     */
    private static String getMessageTitle(Context context, String id,
                                          int noticeType) {
        String title = "";
        if (1 == noticeType) {
            int count = NoticeInfoDao.getInstance(context).getUnreadCount(id);
            if (count == 1) {
                List<AnnouncementInfo> noticeList = NoticeInfoDao.getInstance(
                        context).getUnreadRecordList(1, 1, id);
                title = "公告：" + noticeList.get(0).getTitle();
            } else if (count == 0) {
                title = "您有新公告需要查看";
            } else {
                title = "您有" + count + "条新公告需要查看";
            }
        } else if (2 == noticeType) {
            title = "您的公告有新回复";
        } else if (3 == noticeType) {
            int count = MessageInfoDao.getInstance(context).getUnreadMessageCountByUserId(id);
            if (count > 1) {
                title = "您有" + count + "条新消息";
            } else {
                title = "您有一条新消息";
            }
        }
        return title;
    }

    /**
     * Counts unread notices only.
     */
    public static int getUnreadNoticeCount(Context context, String id) {
        int count = NoticeInfoDao.getInstance(context).getUnreadCount(id);
        return count;
    }

    @SuppressLint("ParserError")
    private static void showNotification(Context context, String userId,
                                         String tipId, int noticeType) {
        // Nothing is built or posted when the notification preference is off.
        if (SystemPreference.getEnableNotification(context)) {
            Log.d(TAG, "show notification......");
            // The notification id is the last seven characters of tipId parsed as an int; for
            // example, "ab1234567" gives 1234567. tipId must therefore be at least seven
            // characters ending in digits, otherwise the exception propagates to getNotice's
            // catch. Two tip IDs with the same tail share one id.
            int nfId = Integer.parseInt(tipId.substring(tipId.length() - 7));
            Log.d(TAG, "提醒用户编号" + userId);
            Log.d(TAG, "提醒通知编号" + nfId);

            NotificationManager nm = (NotificationManager) context
                    .getSystemService(context.NOTIFICATION_SERVICE);
            int icoId = R.drawable.icon;
            Notification nf = new Notification(icoId,
                    getMessageTitle(context, userId, noticeType),
                    System.currentTimeMillis());
            if (quiet)
                nf.defaults = Notification.DEFAULT_LIGHTS;
            else
                nf.defaults = Notification.DEFAULT_VIBRATE;
            // Auto-cancel removes the notification once it is tapped.
            nf.flags = Notification.FLAG_AUTO_CANCEL;
            // The badge count comes from the local table that matches the type: unread messages
            // for the user, unread replies received by the user, or unread notices.
            int unReadCount;
            if (noticeType == 3) {
                unReadCount = MessageInfoDao.getInstance(context).getUnreadMessageCountByUserId(userId);
            } else if (noticeType == 2) {
                unReadCount = ReplyInfoDao.getInstance(context).getUnreadReplyByReceiverId(userId).size();
            } else {
                unReadCount = getUnreadNoticeCount(context, userId);
            }
            // The badge number is set only when more than one item of this type is unread.
            if (unReadCount > 1)
                nf.number = unReadCount;
            // An empty ringtone setting or quiet mode leaves the sound unset; any other value is
            // parsed as a URI and used as the sound.
            String uri = SystemPreference.getNotificationRingtone(context);

            Log.d("提醒音", "---" + uri);
            if("".equals(uri)||quiet){
                Log.d("提醒音","用户设置为静音");
            }else{
                Log.d("提醒音", uri);
                nf.sound = Uri.parse(uri);
            }
            String viewTitle=null;
            String viewSenderName = null;
            String viewTime = null;
            // The custom view shows the first unread item of the given type returned by the local
            // table. If there is none, the method returns before posting, so no notification
            // appears even though the server reported new data.
            if (noticeType == 2) {
                List<ReplyInfo> rInfoList = ReplyInfoDao.getInstance(context).getUnreadReplyByReceiverId(
                        userId);
                if (rInfoList == null || rInfoList.size() == 0) {
                    return;
                }
                ReplyInfo rInfo = rInfoList.get(0);
                viewTitle = "[新回复]" + rInfo.getReplyContent();
                UserInfo u = UserInfoDao.getInstance(context).getRecordById(rInfo.getReplyUserId());
                if (u == null) {
                    viewSenderName = "";
                } else
                    viewSenderName = u.getUserName();
                viewTime = DateFormatUtil.toRead(rInfo.getReplyTime());
            }else if (noticeType == 1) {
                List<AnnouncementInfo> noticeList = NoticeInfoDao.getInstance(
                        context).getUnreadRecordList(1, 1, userId);
                if (noticeList.size() == 0) {
                    return;
                }
                AnnouncementInfo aInfo = noticeList.get(0);
                viewTitle = "[新公告]" + aInfo.getTitle();
                viewSenderName = aInfo.getPublisherName();
                viewTime = DateFormatUtil.toRead(aInfo.getDate());
            }else if (noticeType == 3) {
                List<ChatMsgEntity> rInfoList = MessageInfoDao.getInstance(context).getUnreadMessageListByUserId(1, 1, userId);
                if (rInfoList == null || rInfoList.size() == 0) {
                    return;
                }
                ChatMsgEntity rInfo = rInfoList.get(0);
                UserInfo u = UserInfoDao.getInstance(context).getRecordById(rInfo.getUserId());
                if (u == null) {
                    viewSenderName = "";
                } else
                    viewSenderName = u.getUserName();

                String append = "";
                // Message type 1 shows the sender name and text, or a generic text prompt when the
                // sender name is empty. Types 2, 3 and 4 get fixed voice, picture and video
                // prompts, and anything else gets a generic prompt.
                switch (rInfo.getMessageType()) {
                    case 1:
                        if ("".equals(viewSenderName))
                            append = "您有一条新文字消息";
                        else
                            append = viewSenderName + "：" + rInfo.getText();
                        break;
                    case 2:
                        append = "您有一条语音消息";
                        break;
                    case 3:
                        append = "您有一条图片消息";
                        break;
                    case 4:
                        append = "您有一条视频消息";
                        break;
                    default:
                        append = "您有一条新消息";
                }
                viewTitle = append;
                // The send date is shown as stored, while the other two types format their time
                // with DateFormatUtil.toRead.
                viewTime =rInfo.getSendDate();
            }
            nf.contentView = new RemoteViews(context.getPackageName(),
                    R.layout.notification);
            nf.contentView.setTextViewText(R.id.ntTitle, viewTitle);
            nf.contentView.setTextViewText(R.id.ntSenderName, viewSenderName);
            nf.contentView.setTextViewText(R.id.ntTime, viewTime);
            nf.contentView.setImageViewResource(R.id.ntLogo, R.drawable.icon);


            // Chat messages open the main activity, while notices and replies open the detail
            // activity. Both receive the user ID, the numeric id as noticeId, the tip ID and the
            // type.
            Intent intent = new Intent(context, EnterpriseContactActivity.class);
            if (noticeType == 1 || noticeType == 2) {
                intent = new Intent(context, AnnouncementDetailActivity.class);
            }
            intent.putExtra("hasData", true);
            intent.putExtra("userId", userId);
            intent.putExtra("noticeId", nfId);
            intent.putExtra("tipId", tipId);
            intent.putExtra("tipType", noticeType);
            // NEW_TASK is needed because the context here need not be an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Using nfId as the request code with FLAG_UPDATE_CURRENT means a later notification
            // with the same id reuses this PendingIntent and overwrites its extras.
            PendingIntent pt = PendingIntent.getActivity(context, nfId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            nf.contentIntent = pt;
            // Posting under nfId replaces any notification already shown with that id.
            nm.notify(nfId, nf);
        }
    }

}
