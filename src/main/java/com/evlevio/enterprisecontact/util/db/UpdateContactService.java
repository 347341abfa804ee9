/*
 * Stages enterprise contact data (users, departments, favorite groups and favorite users) in temp
 * tables and copies it into the in-use tables, all through the DAO singletons and the shared
 * DBUtil transaction calls. Methods that touch the temp side pass true to each DAO.
 * saveUpdateDataToTempTable writes one UpdateContactInfo batch into the temp tables, and
 * executeUpdate optionally deletes an enterprise's in-use rows before copying every temp table
 * across. One static timeStamp is shared by setTimeStamp and getTimeStamp, and the last of the two
 * to run sets it.
 */
package com.evlevio.enterprisecontact.util.db;

import android.content.Context;
import android.util.Log;

import com.evlevio.enterprisecontact.model.DepartmentInfo;
import com.evlevio.enterprisecontact.model.FavoriteGroupInfo;
import com.evlevio.enterprisecontact.model.FavoriteUserInfo;
import com.evlevio.enterprisecontact.model.UpdateContactInfo;
import com.evlevio.enterprisecontact.model.UserInfo;

import java.util.Arrays;
import java.util.List;

/**
 * 在临时表和正式表之间同步通讯录数据
 */
public class UpdateContactService {

    /**
     * Monitor that guards the one-time creation of the singleton in getInstance.
     */
    private static final String lock = "";
    private static UpdateContactService instance = null;
    private Context context;
    private static String timeStamp;
    private UpdateContactInfo up=null;

    public static void setTimeStamp(String timeStam) {
        UpdateContactService.timeStamp = timeStam;
    }

    private UpdateContactService(Context context) {
        this.context = context;
    }

    /**
     * Only the context from the first call is stored; contexts passed on later calls are ignored.
     */
    public static UpdateContactService getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UpdateContactService(context);
                }
            }
        }
        return instance;
    }

    /**
     * Empties the four temp tables in one transaction; if any clear throws, endTransaction runs
     * without the success mark, so the clears are rolled back and false is returned.
     */
    public boolean clearTempTableData() {
        DBUtil dbUtil = DBUtil.getInstance(context);
        boolean success = false;
        try {
            dbUtil.beginTransaction();
            DepartmentInfoDao dDao = DepartmentInfoDao.getInstance(context);
            UserInfoDao uDao = UserInfoDao.getInstance(context);
            FavoriteUserInfoDao fuDao=FavoriteUserInfoDao.getInstance(context);
            FavoriteGroupInfoDao fgDao=FavoriteGroupInfoDao.getInstance(context);
            dDao.clearData(true);
            uDao.clearData(true);
            fuDao.clearData(true);
            fgDao.clearData(true);
            dbUtil.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbUtil.endTransaction();
        }
        return success;
    }

    public boolean saveUpdateDataToTempTable(UpdateContactInfo data) {
        boolean success = false;
        DBUtil dbUtil = DBUtil.getInstance(context);
        // The transaction begins before the try, so the endTransaction in finally is always paired
        // with it.
        dbUtil.beginTransaction();
        UserInfoDao uDao = UserInfoDao.getInstance(context);
        DepartmentInfoDao dDao = DepartmentInfoDao.getInstance(context);
        FavoriteGroupInfoDao fgDao=FavoriteGroupInfoDao.getInstance(context);
        FavoriteUserInfoDao fuDao=FavoriteUserInfoDao.getInstance(context);
        try {
            List<UserInfo> userList = data.getUserList();
            UserInfo u = null;
            for (int i = 0; i < userList.size(); i++) {
                u = userList.get(i);
                // The true flag sends each user to the temp table rather than the in-use one.
                uDao.addRecord(u, true);
            }
            List<DepartmentInfo> departmentList = data.getDepartmentList();
            DepartmentInfo d = null;
            for (int i = 0; i < departmentList.size(); i++) {
                d = departmentList.get(i);
                dDao.addRecord(d, true);
            }

            // The favorite lists come from static getters on UpdateContactInfo, not from the data
            // argument.
            List<FavoriteGroupInfo> favoriteGroupList = UpdateContactInfo.getFavoriteGroupList();
            FavoriteGroupInfo fg = null;
            for (int i = 0; i < favoriteGroupList.size(); i++) {
                fg = favoriteGroupList.get(i);
                fgDao.addRecord(fg, true);
            }
            List<FavoriteUserInfo> favoriteUserList = UpdateContactInfo.getFavoriteUserList();
            FavoriteUserInfo fu = null;
            for (int i = 0; i < favoriteUserList.size(); i++) {
                fu = favoriteUserList.get(i);
                fuDao.addRecord(fu, true);
            }

            dbUtil.setTransactionSuccessful();
            Log.d("通讯录更新","写入D_U"+departmentList.size()+"_"+userList.size());
            // The lists are cleared only after every write succeeded; if any write throws, they
            // keep their contents and false is returned.
            departmentList.clear();
            userList.clear();
            favoriteGroupList.clear();
            favoriteUserList.clear();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbUtil.endTransaction();
        }
        return success;
    }

    /**
     * With clearData true, the enterprise's department rows (except its root), user rows and
     * favorite group rows are deleted first. Because && short-circuits, the first copy that
     * returns false skips the rest, and the transaction is then not marked successful.
     */
    public boolean executeUpdate(String enterpriseId, boolean clearData) {
        boolean success = false;
        DBUtil dbUtil = DBUtil.getInstance(context);
        dbUtil.beginTransaction();
        UserInfoDao uDao = UserInfoDao.getInstance(context);
        DepartmentInfoDao dDao = DepartmentInfoDao.getInstance(context);
        FavoriteGroupInfoDao fgDao=FavoriteGroupInfoDao.getInstance(context);
        FavoriteUserInfoDao fuDao=FavoriteUserInfoDao.getInstance(context);
        try {
            if (clearData) {
                dDao.deleteRecordsWithOutRootByEnterpriseId(enterpriseId);
                uDao.deleteRecordsByEnterpriseId(enterpriseId);
                fgDao.deleteRecordsByEnterpriseId(enterpriseId);
            }
            // Deletes and all four copies share one transaction, so a failed copy leaves the
            // in-use tables unchanged and returns false.
            if (dDao.copyDataFromTempToInUse() && uDao.copyDataFromTempToInUse()
                    && fgDao.copyDataFromTempToInUse() && fuDao.copyDataFromTempToInUse()) {
                dbUtil.setTransactionSuccessful();
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbUtil.endTransaction();
        }
        return success;
    }

    /**
     * 获取临时表中最新的时间戳
     */
    public String getTimeStamp(Context context) {
        String abcd="";
        // Each DAO is asked for the newest timestamp in its temp table.
        String timeStampu = UserInfoDao.getInstance(context).getTimeStamp(true);
        String timeStampd = DepartmentInfoDao.getInstance(context).getTimeStamp(true);
        String timeStampfg=FavoriteGroupInfoDao.getInstance(context).getTimeStamp(true);
        String timeStampfu=FavoriteUserInfoDao.getInstance(context).getTimeStamp(true);
        String[] abcdArray ={timeStampu,timeStampd,timeStampfg,timeStampfu};
        // This is a string sort, so it is lexicographic: for {"9","10"} the sorted order is
        // {"10","9"} and "9" is taken as the newest. A null entry would make the sort throw.
        Arrays.sort(abcdArray);

        Log.d("时间戳timeStampu",""+timeStampu);
        Log.d("时间戳timeStampd",""+timeStampd);
        Log.d("时间戳timeStampfg",""+timeStampfg);
        Log.d("时间戳timeStampfu",""+timeStampfu);
        Log.d("时间戳MAX",""+abcdArray[3]);

        // With four entries sorted ascending, index 3 holds the largest.
        abcd=abcdArray[3];//最新时间戳
        timeStamp=abcd;
        return timeStamp;
    }

    /**
     * 获取部门的数量
     */
    public long getUpdateDepartmentCount() {
        // Counts rows in the temp department table, not the in-use one.
        return DepartmentInfoDao.getInstance(context).getCount(true);
    }

    /**
     * 获取通讯录成员的数量
     */
    public long getUpdateUserCount() {
        // Counts rows in the temp user table.
        return UserInfoDao.getInstance(context).getCount(true);
    }


}
