/*
 * Pushes favorite-group and group-member changes that are marked unsynced in the local database to
 * the server. It reads both unsynced lists and returns at once if both are empty; otherwise it
 * checks for a network up to three times, 3 s apart. It then sends every group change before every
 * member change, choosing deletion or addition from each record's delete tag. The results of the
 * server calls are not examined here, and this method updates no local record itself.
 */
package com.evlevio.enterprisecontact.util.task;

import android.content.Context;
import android.util.Log;

import com.evlevio.enterprisecontact.model.FavoriteGroupInfo;
import com.evlevio.enterprisecontact.model.FavoriteUserInfo;
import com.evlevio.enterprisecontact.util.NetWorkCheck;
import com.evlevio.enterprisecontact.util.db.FavoriteGroupInfoDao;
import com.evlevio.enterprisecontact.util.db.FavoriteUserInfoDao;
import com.evlevio.enterprisecontact.util.serverinterface.FavoriteGroupInfoInterface;
import com.evlevio.enterprisecontact.util.serverinterface.FavoriteUserInfoInterface;

import java.util.List;

/**
 * 组信息同步线程
 */
public class GroupSyncTask {
    private static final String TAG = "GroupSyncTask";

    public static void syncGroupInfo(Context context) {
        FavoriteGroupInfoInterface fgInterface = FavoriteGroupInfoInterface.getInstance(context);
        FavoriteUserInfoInterface fuInterface = FavoriteUserInfoInterface.getInstance(context);
        List<FavoriteGroupInfo> fgList = FavoriteGroupInfoDao.getInstance(context).getUnSyncRecordList();
        List<FavoriteUserInfo> fuList = FavoriteUserInfoDao.getInstance(context).getUnSyncRecordList();
        // Both lists are read before any network check, so a run with nothing pending makes only
        // the two database queries.
        if (fgList.size() <= 0 && fuList.size() <= 0) {
            return;
        }
        boolean networkAvailable = false;

        //最多尝试3次
        for (int j = 1; j < 4; j++) {
            Log.d(TAG, "正在进行第" + j + "次尝试...");
            networkAvailable = NetWorkCheck.checkNetWorkAvailable(context);
            if (networkAvailable) {
                Log.d(TAG, "在第" + j + "次尝试时成功。");
                break;
            } else {
                try {
                    Log.d(TAG, "等待" + j + "开始");
                    Thread.sleep(3000);
                    Log.d(TAG, "等待" + j + "结束");
                } catch (InterruptedException e) {
                    System.err.println("Interrupted ");
                    // An interrupt during the wait restores the thread's interrupt flag and
                    // abandons the sync, unlike the retry loops in GetNoticeTask, which only log
                    // it.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        if (!networkAvailable) {
            return;
        }
        Log.d(TAG, "需同步组：人" + fgList.size() + ":" + fuList.size());

        for (int i = 0; i < fgList.size(); i++) {
            FavoriteGroupInfo fg = fgList.get(i);
            // A delete tag of 1 sends a deletion; any other value is sent as an addition. Member
            // records below follow the same rule.
            if (fg.getDeleteTag() == 1) {
                fgInterface.synDeletedGroup(fg.getId());
            } else {
                fgInterface.SynAddedGroup(fg.getId());
            }
        }
        for (int i = 0; i < fuList.size(); i++) {
            FavoriteUserInfo fg = fuList.get(i);
            if (fg.getDeleteTag() == 1) {
                fuInterface.synDeletedGroupUser(fg);
            } else {
                fuInterface.synAddedGroupUser(fg);
            }
        }
    }
}
