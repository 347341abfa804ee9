/*
 * Keeps local favorite-group membership records and the server in step. Each add or delete first
 * works on the local store through FavoriteUserInfoDao, then starts a background thread that posts
 * the change to the favorite URL through JsonUtil. Only when the server reports success does that
 * thread mark the record synced (sync tag 1) or, for a delete, remove it locally. The batch add
 * wraps its inserts in one DBUtil transaction, signals NaviByNameActivity's handler with message
 * 120, and sends all new ids in a single request. One shared instance holds the context, DAO and
 * request URL.
 */
package com.evlevio.enterprisecontact.util.serverinterface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.activity.NaviByNameActivity;
import com.evlevio.enterprisecontact.model.FavoriteUserInfo;
import com.evlevio.enterprisecontact.util.NetWorkCheck;
import com.evlevio.enterprisecontact.util.ToastUtil;
import com.evlevio.enterprisecontact.util.db.DBUtil;
import com.evlevio.enterprisecontact.util.db.FavoriteUserInfoDao;
import com.evlevio.enterprisecontact.util.json.JsonUtil;

import java.util.List;

import org.apache.http.NameValuePair;

public class FavoriteUserInfoInterface {
	private static final String TAG = "分组同步接口";
	/**
	 * Lazily created singleton; volatile so that the double-checked creation in getInstance
	 * publishes a fully built object to other threads.
	 */
	private static volatile FavoriteUserInfoInterface instance = null;
	private FavoriteUserInfoDao favoriteUserInfoDao = null;
	private Context context = null;
	private static final String COMMAND_USER_ADD = "addGroupUser";
	private static final String COMMAND_USER_DELETE = "deleteGroupUser";
	private String requestUrl;
	private static final String lock = "";
	private JsonUtil jsonUtil;

	private FavoriteUserInfoInterface(Context context) {
		this.context = context;
		favoriteUserInfoDao = FavoriteUserInfoDao.getInstance(context);
		jsonUtil = JsonUtil.getInstance();
		// The URL is fixed at construction from two string resources; add and delete requests both
		// post to it and differ only in the command name.
		requestUrl = context.getResources().getString(R.string.server_home) + context.getResources().getString(R.string.favorite_url);
	}

	/**
	 * The context from the first call is the one kept; later calls return the existing instance
	 * and ignore their argument.
	 */
	public static FavoriteUserInfoInterface getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new FavoriteUserInfoInterface(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Inserts only when no record with the same id is stored; after a successful insert the server
	 * sync runs on a new thread, so this returns before the server answers. An existing record is
	 * left untouched and only logged.
	 */
	public void addGroupUser(FavoriteUserInfo favoriteUserInfo) {
		FavoriteUserInfo resultInfo = favoriteUserInfoDao.getRecordById(favoriteUserInfo);
		if(resultInfo==null){
			boolean success = favoriteUserInfoDao.addRecord(favoriteUserInfo);
			if(success){
				synAddedGroupUser(favoriteUserInfo);
			}
			else{
				ToastUtil.makeText(context, "分组用户创建失败", Toast.LENGTH_LONG).show();
			}
		}else{
			Log.d(TAG, "已经存在，不需添加");
		}
	}
	/**
	 * The list must not be empty, because the group id for the request is read from its first
	 * element; every entry is treated as part of that group.
	 */
	public void addGroupUsers(List<FavoriteUserInfo> favoriteuserInfos) {
		// The ids added here are joined into a separate request record, so no stored record is changed.
		final FavoriteUserInfo favoriteUserInfo=new FavoriteUserInfo();
		favoriteUserInfo.setGroupId(favoriteuserInfos.get(0).getGroupId());
		favoriteUserInfo.setFavoriteUserId("");
		
		// All inserts share one transaction, which is marked successful even when single inserts
		// fail, so the inserts that worked are still committed.
		DBUtil.getInstance(context).beginTransaction();
		favoriteUserInfoDao=FavoriteUserInfoDao.getInstance(context);
		for (FavoriteUserInfo favoritetmpuserInfo : favoriteuserInfos) {
			final FavoriteUserInfo resultInfo = favoriteUserInfoDao.getRecordById(favoritetmpuserInfo);
			if(resultInfo==null){
				boolean success = favoriteUserInfoDao.addRecord(favoritetmpuserInfo);
				if(success){
					// Builds a comma-joined id list: the first id is stored bare and later ones
					// follow a comma, so ids 7 then 9 give "7,9".
					favoriteUserInfo.setFavoriteUserId(("".equals(favoriteUserInfo.getFavoriteUserId())?"":favoriteUserInfo.getFavoriteUserId()+",")+favoritetmpuserInfo.getFavoriteUserId());
				}
				else{
					// Called on a worker thread: the toast is shown from the main thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							ToastUtil.makeText(context, "分组用户创建失败", Toast.LENGTH_LONG).show();
						}
					});
				}
			}else{
				Log.d(TAG, "已经存在，不需添加");
			}
		}
		DBUtil.getInstance(context).setTransactionSuccessful();
		DBUtil.getInstance(context).endTransaction();
		// The activity's handler gets message 120 after the local commit and before the server
		// request is started.
		NaviByNameActivity.getInstance().myMessageHander.sendEmptyMessage(120);
		// The original list goes along so the sync thread can look up each stored record after the
		// server answers.
		synAddedGroupUsers(favoriteUserInfo, favoriteuserInfos);
	}

	/**
	 * Runs on its own thread; with no network or a failed request the record keeps its old sync
	 * tag and nothing is retried here.
	 */
	public void synAddedGroupUser(final FavoriteUserInfo favoriteUserInfo) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				if (NetWorkCheck.checkNetWorkAvailable(context)) {
							List<NameValuePair> parameters = favoriteUserInfo.toHttpParameters();
							boolean isSucceed=jsonUtil.favoriteGroupInfo(requestUrl, parameters,context,COMMAND_USER_ADD);
							if(isSucceed){//同步成功
								final FavoriteUserInfo resultInfo = favoriteUserInfoDao.getRecordById(favoriteUserInfo);
								// The record is re-read from the store and updated with sync tag 1
								// to show the server has confirmed it.
								resultInfo.setSyncTag(1);
								boolean s = favoriteUserInfoDao.updateRecord(resultInfo);
								if (!s) {
									Log.d(TAG, "分组用户同步更新失败");
								}
							}else{
								Log.d(TAG, "分组用户未同步");
							}							
				} else {
					Log.d(TAG, "分组用户未同步");
				}
			}
		});
		t.start();
	}
	public void synAddedGroupUsers(final FavoriteUserInfo favoriteUserInfo,final List<FavoriteUserInfo> favoriteuserInfos) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				if (NetWorkCheck.checkNetWorkAvailable(context)) {
							List<NameValuePair> parameters = favoriteUserInfo.toHttpParameters();
							System.out.println("ooooooo"+favoriteUserInfo.getFavoriteUserId());
							boolean isSucceed=jsonUtil.favoriteGroupInfo(requestUrl, parameters,context,COMMAND_USER_ADD);
							if(isSucceed){//同步成功
								FavoriteUserInfo resultInfo = null;
								// After a single server success, each list entry found locally is
								// marked synced, including entries that were already stored before
								// this batch.
								for (FavoriteUserInfo favoritetmpuserInfo : favoriteuserInfos) {
									resultInfo = favoriteUserInfoDao.getRecordById(favoritetmpuserInfo);
									if(resultInfo!=null){
										resultInfo.setSyncTag(1);
										boolean s = favoriteUserInfoDao.updateRecord(resultInfo);
										if (!s) {
											Log.d(TAG, "分组用户同步更新失败");
										}
									}
								}
								
								
							}else{
								Log.d(TAG, "分组用户未同步");
							}							
				} else {
					Log.d(TAG, "分组用户未同步");
				}
			}
		});
		t.start();
	}
	/**
	 * The local step updates the existing record with the given values; the record is removed only
	 * later, in synDeletedGroupUser, once the server confirms. A missing record is only logged.
	 */
	public void deleteGroupUser(FavoriteUserInfo favoriteUserInfo) {
		FavoriteUserInfo resultInfo = favoriteUserInfoDao.getRecordById(favoriteUserInfo);
		if(resultInfo!=null){
			boolean success = favoriteUserInfoDao.updateRecord(favoriteUserInfo);
			if(success){
				synDeletedGroupUser(favoriteUserInfo);
			}
			else{
				ToastUtil.makeText(context, "分组用户创建失败", Toast.LENGTH_LONG).show();
			}
		}else{
			Log.d(TAG, "已经存在，不需添加");
		}
	}
	
	public void synDeletedGroupUser(final FavoriteUserInfo favoriteUserInfo) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				if (NetWorkCheck.checkNetWorkAvailable(context)) {
							List<NameValuePair> parameters = favoriteUserInfo.toHttpParameters();
							boolean isSucceed=jsonUtil.favoriteGroupInfo(requestUrl, parameters,context,COMMAND_USER_DELETE);
							if(isSucceed){//同步成功
								final FavoriteUserInfo resultInfo = favoriteUserInfoDao.getRecordById(favoriteUserInfo);
								resultInfo.setSyncTag(1);
								// The local record is removed only after the server confirms the
								// delete; when the network is down or the request fails, the
								// updated record stays in the store.
								boolean s = favoriteUserInfoDao.deleteRecord(resultInfo);
								if (!s) {
									Log.d(TAG, "分组用户同步删除失败");
								}
							}else{
								Log.d(TAG, "分组用户未同步");
							}							
				} else {
					Log.d(TAG, "分组用户未同步");
				}
			}
		});
		t.start();
	}

	public void updateDefaultGroupInfo(){
		
	}
}
