/*
 * Carries the state of one contact-book update run: its update type, success flag and message,
 * whether data was cleared, a sync timestamp, and counts of users and departments to update. The
 * timestamp and counts load lazily from UpdateContactService on first read and are then cached in
 * the instance. The enterprise, department, user and favorite lists live in static fields, so they
 * are shared by every instance and outlive a single run.
 */
package com.evlevio.enterprisecontact.model;

import android.content.Context;

import com.evlevio.enterprisecontact.util.db.UpdateContactService;

import java.util.ArrayList;
import java.util.List;

public class UpdateContactInfo {
	
	private static final String TAG = "更新通讯录";
	
	private boolean result = false;	
	private String message;
	
	private static List<EnterpriseInfo> enterpriseList = new ArrayList<EnterpriseInfo>();
	/** 部门列表 */
	private static List<DepartmentInfo> departmentList = new ArrayList<DepartmentInfo>();
	/** 人员列表 */
	private static List<UserInfo> userList = new ArrayList<UserInfo>();
	private static List<FavoriteInfo> favoriteList = new ArrayList<FavoriteInfo>();
	private static List<FavoriteGroupInfo> favoriteGroupList = new ArrayList<FavoriteGroupInfo>();
	private static List<FavoriteUserInfo> favoriteUserList = new ArrayList<FavoriteUserInfo>();
	
	/**
	 * -1 and null mark values not yet loaded for the lazy getters below; any other value, whether
	 * set or loaded once, is returned as is.
	 */
	private long updateUserCount = -1;
	private long updateDepartmentCount = -1;
	private String timeStamp = null;
	
	/**
	 * Set by the constructor, normally to INITDATA, UPDATEDATA or CLEARDATA, though any int is
	 * accepted.
	 */
	private int updateType = 0;
	private boolean isClearedData = false;
	public static final int INITDATA = 0;
	public static final int UPDATEDATA = 1;
	public static final int CLEARDATA = 2;

	
	/**
	 * 构造函数，设置更新标识
	 * @param updateType
	 */
	public UpdateContactInfo(int updateType)
	{
		this.updateType = updateType;
	}
	
	

	/**
	 * @return the timeStamp
	 */
	public String getTimeStamp(Context context) {
		// UpdateContactService is queried only while the field is null; once a non-null value is
		// cached, later calls skip the service, and setTimeStamp(null) forces a fresh query.
		if(timeStamp == null){
		    timeStamp = UpdateContactService.getInstance(context).getTimeStamp(context);
		}
		return timeStamp;
	}

	/**
	 * @param timeStamp the timeStamp to set
	 */
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * @return the updateUserCount
	 */
	public long getUpdateUserCount(Context context) {
		// Loads only while the value is -1, so a service result of -1 causes another query on the
		// next call. E.g. if the first call loads 42, later calls return 42 without a query.
		if(updateUserCount == -1){
		    updateUserCount = UpdateContactService.getInstance(context).getUpdateUserCount();
		}
		return updateUserCount;
	}


	/**
	 * @param updateUserCount the updateUserCount to set
	 */
	public void setUpdateUserCount(long updateUserCount) {
		this.updateUserCount = updateUserCount;
	}


	/**
	 * @return the updateDepartmentCount
	 */
	public long getUpdateDepartmentCount(Context context) {
		if(updateDepartmentCount == -1){
		    // Same lazy pattern as the user count, with -1 as the not-loaded marker.
		    updateDepartmentCount = UpdateContactService.getInstance(context).getUpdateDepartmentCount();
		}
		return updateDepartmentCount;
	}


	/**
	 * @param updateDepartmentCount the updateDepartmentCount to set
	 */
	public void setUpdateDepartmentCount(long updateDepartmentCount) {
		this.updateDepartmentCount = updateDepartmentCount;
	}


	public static List<FavoriteGroupInfo> getFavoriteGroupList() {
		return favoriteGroupList;
	}


	public static void setFavoriteGroupList(List<FavoriteGroupInfo> favoriteGroupList) {
		UpdateContactInfo.favoriteGroupList = favoriteGroupList;
	}


	public static List<FavoriteUserInfo> getFavoriteUserList() {
		return favoriteUserList;
	}


	public static void setFavoriteUserList(List<FavoriteUserInfo> favoriteUserList) {
		UpdateContactInfo.favoriteUserList = favoriteUserList;
	}	
	
	public int getUpdateType(){
		return updateType;
	}
	
	
	
	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}
	


	public boolean isClearedData(){
		return isClearedData;
	}
	
	public void setClearedData(boolean isClearedData){
		this.isClearedData = isClearedData;	
	}
	
	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public static List<EnterpriseInfo> getEnterpriseList() {
		return enterpriseList;
	}

	public static void setEnterpriseList(List<EnterpriseInfo> enterpriseList) {
		UpdateContactInfo.enterpriseList = enterpriseList;
	}

	/**
	 * Instance accessors over static lists: setDepartmentList on one instance changes what
	 * getDepartmentList returns on every other instance, and the same holds for the user and
	 * favorite lists below.
	 */
	public List<DepartmentInfo> getDepartmentList() {
		return departmentList;
	}

	public void setDepartmentList(List<DepartmentInfo> departmentList) {
		UpdateContactInfo.departmentList = departmentList;
	}

	public List<UserInfo> getUserList() {
		return userList;
	}

	public void setUserList(List<UserInfo> userList) {
		UpdateContactInfo.userList = userList;
	}
	
	public List<FavoriteInfo> getFavoriteList() {
		return favoriteList;
	}

	public void setFavoriteList(List<FavoriteInfo> favoriteList) {
		UpdateContactInfo.favoriteList = favoriteList;
	}
}
