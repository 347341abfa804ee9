/*
 * Keeps favorite groups in the local database and mirrors each add, change or delete to the
 * server. Every public action writes locally first; only if that write succeeds does it start a
 * new thread. That thread checks the network, reloads the record by id and posts its parameters
 * with a command name. After the server confirms, adds and updates set the sync tag to 1, while
 * deletes remove the local row. Failures are only logged and leave the local row as it was. The
 * shared instance holds the DAO, the JSON helper and a request URL built once from resources.
 */
package com.evlevio.enterprisecontact.util.serverinterface;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.FavoriteGroupInfo;
import com.evlevio.enterprisecontact.util.NetWorkCheck;
import com.evlevio.enterprisecontact.util.ToastUtil;
import com.evlevio.enterprisecontact.util.db.FavoriteGroupInfoDao;
import com.evlevio.enterprisecontact.util.json.JsonUtil;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 分组信息服务器同步接口类
 */
public class FavoriteGroupInfoInterface {
    private static final String TAG = "分组同步接口";

    private static final String lock = "";

    private static volatile FavoriteGroupInfoInterface instance = null;
    private JsonUtil jsonUtil;

    private Context context;

    /**
     * Command names sent to the server select the operation for the same URL.
     */
    private final String COMMAND_GROUP_ADD = "addGroup";
    private final String COMMAND_GROUP_UPDATE = "updateGroup";
    private final String COMMAND_GROUP_DELETE = "deleteGroup";

    private FavoriteGroupInfoDao favoriteGroupInfoDao = null;
    private String requestUrl;

    private FavoriteGroupInfoInterface(Context context) {
        this.context = context;
        this.favoriteGroupInfoDao = FavoriteGroupInfoDao.getInstance(context);
        jsonUtil = JsonUtil.getInstance();
        // Built once here, so each sync posts to the same favorites URL.
        requestUrl = context.getResources().getString(R.string.server_home)
                + context.getResources().getString(R.string.favorite_url);

    }

    /**
     * <br>
     * 得到一个FavoriteGroupInfoInterface对象 <br>
     * 
     * @param context
     */
    public static FavoriteGroupInfoInterface getInstance(Context context) {
        // Double-checked creation; the first caller's Context is kept for toasts, network checks
        // and the DAO.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FavoriteGroupInfoInterface(context);
                }
            }
        }
        return instance;
    }

    /**
     * 本地新建分组<br>
     * 
     * @param finfo
     */
    public void addGroup(final FavoriteGroupInfo finfo) {

        String id = finfo.getId();
        // The server is contacted only after the local insert succeeds; a failed insert shows a
        // toast and starts no sync.
        if (favoriteGroupInfoDao.addRecord(finfo)) {
            SynAddedGroup(id);// 同步接口启动
        } else {
            ToastUtil.makeText(context, "分组创建失败", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 创建分组同步<br> <br>
     * 
     * @param id
     */
    public void SynAddedGroup(final String id) {
        // Each call starts its own thread, so the order in which several sync requests reach the
        // server is not fixed by this class.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (NetWorkCheck.checkNetWorkAvailable(context)) {
                    // Reloads by id so the latest stored values are sent, not the object passed to
                    // addGroup.
                    FavoriteGroupInfo finfo = FavoriteGroupInfoDao.getInstance(
                            context).getRecordById(id);
                    List<NameValuePair> parameters = finfo.toHttpParameters();

                    if (jsonUtil.favoriteGroupInfo(requestUrl, parameters,
                            context, COMMAND_GROUP_ADD)) {
                        // 更新同步标志
                        finfo.setSyncTag(1);
                        if (!favoriteGroupInfoDao.updateRecord(finfo)) {
                            Log.d(TAG, "分组同步更新失败");
                        }
                    } else {
                        Log.d(TAG, "分组未同步");
                    }
                } else {
                    // With no network, nothing is sent and the sync tag stays unchanged.
                    Log.d(TAG, "分组未同步");
                }
            }
        });

        t.start();
    }

    /**
     * 本地修改分组<br> <br>
     * 
     * @param fInfo
     */
    public void updateGroup(FavoriteGroupInfo fInfo) {

        String id = fInfo.getId();

        // The local row changes before the server call; the server copy is updated later on a
        // background thread.
        if (favoriteGroupInfoDao.updateRecord(fInfo)) {
            synUpdatedGroup(id);// 同步开始
        } else {
            ToastUtil.makeText(context, "分组修改失败", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * 修改分组—同步<br> <br>
     * 
     * @param id
     */
    private void synUpdatedGroup(final String id) {
        // 启动线程进行同步
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (NetWorkCheck.checkNetWorkAvailable(context)) {
                    // Reads the record again at run time, so later local edits made before the
                    // thread runs are included.
                    FavoriteGroupInfo info = FavoriteGroupInfoDao.getInstance(
                            context).getRecordById(id);
                    List<NameValuePair> parameters = info.toHttpParameters();

                    if (jsonUtil.favoriteGroupInfo(requestUrl, parameters,
                            context, COMMAND_GROUP_UPDATE)) {
                        // 更改同步标志位
                        info.setSyncTag(1);
                        if (!favoriteGroupInfoDao.updateRecord(info)) {
                            Log.d(TAG, "分组同步更新失败");
                        }
                    } else {
                        Log.d(TAG, "分组未同步");
                    }
                } else {
                    Log.d(TAG, "分组未同步");
                }
            }
        });
        t.start();
    }

    /**
     * 本地删除分组<br> <br>
     * 
     * @param fInfo
     */
    public void deleteGroup(FavoriteGroupInfo fInfo) {

        String id = fInfo.getId();
        // 修改分组中状态
        if (favoriteGroupInfoDao.updateRecord(fInfo)) {
            synDeletedGroup(id);// 同步接口启动
        } else {
            ToastUtil.makeText(context, "分组删除失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 删除分组—同步<br> <br>
     * 
     * @param id
     */
    public void synDeletedGroup(final String id) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (NetWorkCheck.checkNetWorkAvailable(context)) {
                    FavoriteGroupInfo info = FavoriteGroupInfoDao.getInstance(
                            context).getRecordById(id);
                    // Parameters come from the stored record, so the state written just above is
                    // what the server receives.
                    List<NameValuePair> parameters = info.toHttpParameters();
                    if (jsonUtil.favoriteGroupInfo(requestUrl, parameters,
                            context, COMMAND_GROUP_DELETE)) {
                        // 删除服务器成功后删除本地
                        if (!favoriteGroupInfoDao.deleteRecordById(id)) {
                            Log.d(TAG, "分组未同步");
                        }
                    } else {
                        Log.d(TAG, "分组未同步");
                    }
                } else {
                    Log.d(TAG, "分组未同步");
                }

            }
        });

        t.start();
    }
}
