/*
 * Holds one user's profile fields (names, phones, addresses, department and enterprise ids, flags)
 * and converts them between three forms: an org.json JSONObject through fromJSON, a streaming
 * JsonReader through readUser, and the private SharedPreferences file "userInfo" through
 * storeUserInfo and loadUserInfo. The two parsers accept overlapping but different key spellings
 * and defaults, so the same data can produce slightly different objects depending on the path
 * taken. storeUserInfo and loadUserInfo share one fixed set of preference keys and must be changed
 * together. Instances also cache an unread message count looked up through UserInfoDao and build
 * phone number arrays and a sex label from their fields.
 */
package com.evlevio.enterprisecontact.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.StringUtil;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.evlevio.enterprisecontact.util.json.JsonReader;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private boolean isPicutreChanged;
	private String lastLoginTime;
	private File pictureFile;
	private String signature;
	private String picture;
	private boolean allowSendNotice;
	/**
	 * -1 means the count has not been loaded yet. getNewMessageCount(Context) replaces it with the
	 * DAO result on first use, and setNewMessageCount(-1) forces a fresh lookup on the next call.
	 */
	private int newMessageCount=-1;
	private int telcomspecial;
	
	/**
	 * getSexStr turns codes 0 and 1 into labels. Code 2 is the fallback used by fromJSON,
	 * loadUserInfo and readUser when the value is missing or empty.
	 */
	public static final int SEX_UNKNOWN = 2;
	public static final int SEX_WOMAN = 0;
	public static final int SEX_MAN = 1;
	
	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getOfficeLocation() {
		return officeLocation;
	}

	public void setOfficeLocation(String officeLocation) {
		this.officeLocation = officeLocation;
	}

	public String getJobNumber() {
		return jobNumber;
	}

	public void setJobNumber(String jobNumber) {
		this.jobNumber = jobNumber;
	}

	private String cellPhone2;
	private String cellPhone;
	private String email;
	private String departmentId;
	private String duty;
	private String enterpriseId;
	private String firstChar;
	/**
	 * Defaults to an empty string rather than null. fromJSON and loadUserInfo always overwrite it,
	 * while readUser sets it only when an "id" name appears in the stream.
	 */
	private String id = "";
	private String idx;
	private String passwrod;
	private String qq;
	private int sex;
	private String telePhone;
	private String telePhone1;
	private String fax;
	private String timeStamp;
	private String userName;
	private int enterpriseEnable;
	private String enterpriseName;
	private int canLogin;
	private int deleteTag;
	private String cleardataTime;
	private String admincellPhone;

	private boolean used;

	private String mailingAddress;// 联系地址
	private String postCode;//邮政编码
	private String shortPhone;//短号
	private String officeLocation;//办公位置
	private String carNumber;//车牌号
	private String jobNumber;//工号
	private String shortPhone1;//短号
	private String shortPhone2;//短号
	private String shortPhone3;//短号
	/**
	 * Both lists are kept as the raw strings received. Nothing in this class splits or interprets
	 * them.
	 */
	private String T9Inputlist;
	private String firstcharlist;
	
	public String getFirstcharlist() {
		return firstcharlist;
	}

	public void setFirstcharlist(String firstcharlist) {
		this.firstcharlist = firstcharlist;
	}

	public String getT9Inputlist() {
		return T9Inputlist;
	}

	public void setT9Inputlist(String t9Inputlist) {
		T9Inputlist = t9Inputlist;
	}

	public String getTelePhone1() {
		return telePhone1;
	}

	public void setTelePhone1(String telePhone1) {
		this.telePhone1 = telePhone1;
	}

	public String getShortPhone1() {
		return shortPhone1;
	}

	public void setShortPhone1(String shortPhone1) {
		this.shortPhone1 = shortPhone1;
	}

	public String getShortPhone2() {
		return shortPhone2;
	}

	public void setShortPhone2(String shortPhone2) {
		this.shortPhone2 = shortPhone2;
	}

	public String getShortPhone3() {
		return shortPhone3;
	}

	public void setShortPhone3(String shortPhone3) {
		this.shortPhone3 = shortPhone3;
	}

	/**
	 * Queries UserInfoDao.hasNewMessage with this user's id only while the cache holds -1, then
	 * returns the cached value on later calls. If the DAO itself returns -1, the next call queries
	 * again.
	 */
	public int getNewMessageCount(Context context) {
		if(newMessageCount == -1){
			newMessageCount = UserInfoDao.getInstance(context).hasNewMessage(this.id);
		}
		return newMessageCount;
	}

	/**
	 * Reads the cache without any lookup, so it returns -1 until the Context overload or the
	 * setter has run.
	 */
	public int getNewMessageCount() {
		return newMessageCount;
	}

	public void setNewMessageCount(int newMessageCount) {
		this.newMessageCount = newMessageCount;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public boolean isPicutreChanged() {
		return isPicutreChanged;
	}

	public void setPicutreChanged(boolean changed) {
		this.isPicutreChanged = changed;
	}

	public File getPictureFile() {
		return pictureFile;
	}

	public void setPictureFile(File portait) {
		this.pictureFile = portait;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		// Every signature value passes through StringUtil.StringFilter, whether it comes from
		// fromJSON, readUser or loadUserInfo, so the stored text can differ from the raw input.
		this.signature = StringUtil.StringFilter(signature);
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public boolean isAllowSendNotice() {
		return allowSendNotice;
	}

	public void setAllowSendNotice(boolean allowSendNotice) {
		this.allowSendNotice = allowSendNotice;
	}

	public int getTelcomspecial() {
		return telcomspecial;
	}

	public void setTelcomspecial(int telcomspecial) {
		this.telcomspecial = telcomspecial;
	}

	private String passwordOutDateTime;

	public String getPasswordOutDateTime() {
		return passwordOutDateTime;
	}

	public void setPasswordOutDateTime(String passwordOutDateTime) {
		this.passwordOutDateTime = passwordOutDateTime;
	}

	public String getShortPhone() {
		return shortPhone;
	}

	public void setShortPhone(String shortPhone) {
		this.shortPhone = shortPhone;
	}

	public String getAdmincellPhone() {
		return admincellPhone;
	}

	public void setAdmincellPhone(String admincellPhone) {
		this.admincellPhone = admincellPhone;
	}

	public String getCleardataTime() {
		return cleardataTime;
	}

	public void setCleardataTime(String cleardataTime) {
		this.cleardataTime = cleardataTime;
	}

	public int getEnterpriseEnable() {
		return enterpriseEnable;
	}

	public void setEnterpriseEnable(int enterpriseEnable) {
		this.enterpriseEnable = enterpriseEnable;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdx() {
		return idx;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFirstChar() {
		return firstChar;
	}

	public void setFirstChar(String firstChar) {
		this.firstChar = firstChar;
	}

	public String getPasswrod() {
		return passwrod;
	}

	public void setPasswrod(String passwrod) {
		this.passwrod = passwrod;
	}

	public String getCellPhone() {
		return cellPhone;
	}

    /**
     * 如果号码在隐藏号码列表中，返回隐藏后的号码，否则返回原号码
     */
	public String getCellPhoneHidden() {
        // The hidden list is matched as a comma-delimited string, so the number is wrapped in
        // commas before the lookup. For example, with a list of ",111,222," a cellPhone of "222"
        // matches, but "22" does not. The emptiness test trims the number, but the lookup uses the
        // untrimmed value, so a number with surrounding spaces is returned unchanged.
        return cellPhone != null && cellPhone.trim().length() > 0
                && GlobalUtil.hiddenNumbers.contains("," + cellPhone + ",")
                        ? GlobalUtil.getHiddenNumber(cellPhone)
                        : cellPhone;
    }

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public String getCellPhone2() {
		return cellPhone2;
	}

	public void setCellPhone2(String cellPhone2) {
		this.cellPhone2 = cellPhone2;
	}

	public String getTelePhone() {
		return telePhone;
	}

	public void setTelePhone(String telePhone) {
		this.telePhone = telePhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public int getSex() {
		return sex;
	}

	public String getSexStr() {
		// Returns the label for SEX_MAN (1) or SEX_WOMAN (0), and an empty string for SEX_UNKNOWN
		// (2) or any other code.
		String ss = "";
		if(sex == SEX_MAN){
			ss = "男";
		}else if(sex == SEX_WOMAN){
			ss = "女";
		}
		return ss;
	}
	
	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public String getEnterpriseId() {
		return enterpriseId;
	}

	public void setEnterpriseId(String enterpriseId) {
		this.enterpriseId = enterpriseId;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getCanLogin() {
		return canLogin;
	}

	public void setCanLogin(int canLogin) {
		this.canLogin = canLogin;
	}

	public int getDeleteTag() {
		return deleteTag;
	}

	public void setDeleteTag(int deleteTag) {
		this.deleteTag = deleteTag;
	}

	public String getMailingAddress() {
		return mailingAddress;
	}

	public void setMailingAddress(String mailingAddress) {
		this.mailingAddress = mailingAddress;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	/**
	 * Keys read with getInt or getString are required, and org.json throws JSONException if one is
	 * absent or not convertible. Examples are canLogin, cellPhone, firstChar, enable,
	 * cleardataTime and admincellPhone. Keys behind has() checks or read with opt* are optional.
	 */
	public static UserInfo fromJSON(JSONObject obj) throws JSONException {
		UserInfo u = new UserInfo();

		u.setCanLogin(obj.getInt("canLogin"));
		u.setCellPhone(obj.getString("cellPhone"));
		u.setCellPhone2(obj.getString("cellPhone2"));
		u.setDeleteTag(obj.getInt("deleteTag"));
		u.setDuty(obj.getString("duty"));
		u.setDepartmentId(obj.getString("departmentId"));
		u.setEmail(obj.getString("email"));

		u.setIdx(obj.getString("idx"));
		u.setEnterpriseId(obj.getString("enterpriseId"));
		// The incoming key is spelled "enterpriceName", while storeUserInfo and loadUserInfo use
		// "enterpriseName".
		u.setEnterpriseName(obj.getString("enterpriceName"));
		String firstChar = obj.getString("firstChar");
		String fist;
		// A leading "|" is kept and only the rest is trimmed. For example, "| A " becomes "|A",
		// while " B " becomes "B".
		if (firstChar != null && firstChar.startsWith("|")) {
			fist = "|" + firstChar.substring(1).trim();
		} else {
			fist = firstChar.trim();
		}
		u.setFirstChar(fist);
		u.setId(obj.getString("id"));
		u.setPasswrod(obj.getString("password"));
		u.setQq(obj.getString("QQ"));
		// A missing or non-integer "sex" falls back to SEX_UNKNOWN instead of throwing.
		u.setSex(obj.optInt("sex",SEX_UNKNOWN));
		u.setTelePhone(obj.getString("telePhone"));
		// No timestamp is read from the JSON. Every object built here starts with "0", whereas
		// readUser takes the value from the stream.
		u.setTimeStamp("0");
		String userName = obj.getString("userName");
		if(userName != null){
			userName = userName.trim();
		}
		u.setUserName(userName);
		// The JSON key "enable" fills enterpriseEnable.
		u.setEnterpriseEnable(obj.getInt("enable"));
		u.setCleardataTime(obj.getString("cleardataTime"));
		u.setAdmincellPhone(obj.getString("admincellPhone"));
		if(obj.has("OutDateTime")){
			u.setPasswordOutDateTime(obj.getString("OutDateTime"));
		}
		if(obj.has("telcomspecial")){
			// A value that does not parse as an integer is swallowed and leaves telcomspecial at
			// 0. When the key is absent, the field keeps its int default of 0.
			int s = 0;
			try {
				s = Integer.parseInt(obj.getString("telcomspecial"));
			} catch (Exception e) {
			}
			u.setTelcomspecial(s);
		}
		if (obj.has("used")) {
			// Any non-zero integer means true. An unparseable value leaves s at 0 and therefore
			// gives false.
			int s = 0;
			try {
				s = Integer.parseInt(obj.getString("used"));
			} catch (Exception e) {
			}
			if (s == 0) {
				u.setUsed(false);
			} else {
				u.setUsed(true);
			}
		}
		if(obj.has("shortPhone")){
			u.setShortPhone(obj.getString("shortPhone"));
		}
		// Both spellings are accepted. When both are present the lowercase key is read last and
		// wins. The same applies to mailingAddress below.
		if(obj.has("shortphone")){
			u.setShortPhone(obj.getString("shortphone"));
		}
		if (obj.has("mailingAddress")) {
			u.setMailingAddress(obj.getString("mailingAddress"));
		}
		if (obj.has("mailingaddress")) {
			u.setMailingAddress(obj.getString("mailingaddress"));
		}
		if (obj.has("postcode")) {
			u.setPostCode(obj.getString("postcode"));
		}
		if (obj.has("fax")) {
			u.setFax(obj.getString("fax"));
		}
		
		
		if (obj.has("allowSendNotice")) {
			// Unlike used, this starts at 1, so an unparseable value enables sending notices. Only
			// an explicit 0 disables it. readUser starts at 0 instead.
			int s=1;
			try {
				s = Integer.parseInt(obj.getString("allowSendNotice"));
			} catch (Exception e) {
			}
			if (s == 0) {
				u.setAllowSendNotice(false);
			} else {
				u.setAllowSendNotice(true);
			}
		}

		if (obj.has("signature")) {
			u.setSignature(obj.getString("signature"));
		}
		if (obj.has("picture")) {
			String fileName = obj.optString("picture");
			// Removes every character except ASCII letters, digits, dots and commas, but keeps any
			// extension. For example, "my pic/1.jpg" becomes "mypic1.jpg". readUser additionally
			// strips the extension.
			fileName = fileName.replaceAll("[^0-9a-zA-Z\\.,]", "");
			u.setPicture(fileName);
		}

		// optString yields an empty string when the key is missing, so these fields are never null
		// after fromJSON.
		u.setLastLoginTime(obj.optString("lastLoginTime"));

		u.setFirstcharlist(obj.optString("firstcharlist"));
		u.setT9Inputlist(obj.optString("T9Inputlist"));
		u.setTelePhone1(obj.optString("telephone1"));
		u.setShortPhone1(obj.optString("shortphone1"));
		u.setShortPhone2(obj.optString("shortphone2"));
		u.setShortPhone3(obj.optString("shortphone3"));
		u.setTelePhone1(obj.optString("telePhone1", u.getTelePhone1()));
		u.setShortPhone1(obj.optString("shortPhone1", u.getShortPhone1()));
		u.setShortPhone2(obj.optString("shortPhone2", u.getShortPhone2()));
		u.setShortPhone3(obj.optString("shortPhone3", u.getShortPhone3()));
		// These three fields come from snake_case JSON keys but are persisted under camelCase
		// preference keys by storeUserInfo.
		u.setOfficeLocation(obj.optString("office_location"));
		u.setCarNumber(obj.optString("plate_number"));
		u.setJobNumber(obj.optString("job_number"));
		return u;
	}

	/**
	 * Name of the SharedPreferences file shared by loadUserInfo and storeUserInfo. Renaming it
	 * would orphan previously stored data.
	 */
	private static final String SAVE_USER_INFO_TAG = "userInfo";
	/**
	 * Rebuilds a user from the preference keys written by storeUserInfo. Missing keys give empty
	 * strings, 0, false, or sex 2. idx, enterpriseEnable, cleardataTime, lastLoginTime and the
	 * picture fields are not read, so they keep their field defaults.
	 */
	public static UserInfo loadUserInfo(Context context) {
		UserInfo u = new UserInfo();
		SharedPreferences s = context.getSharedPreferences(SAVE_USER_INFO_TAG,
				Context.MODE_PRIVATE);
		u.setCanLogin(s.getInt("canLogin", 0));
		u.setCellPhone(s.getString("cellPhone", ""));
		u.setCellPhone2(s.getString("cellPhone2", ""));
		u.setDeleteTag(s.getInt("deleteTag", 0));
		u.setDuty(s.getString("duty", ""));
		u.setDepartmentId(s.getString("departmentId", ""));
		u.setEmail(s.getString("email", ""));
		u.setEnterpriseId(s.getString("enterpriseId", ""));
		u.setEnterpriseName(s.getString("enterpriseName", ""));
		// trim() is applied to the stored value, so a null stored under this key would throw here.
		// The same applies to userName below.
		u.setFirstChar(s.getString("firstChar", "").trim());
		u.setId(s.getString("id", ""));
		u.setPasswrod(s.getString("password", ""));
		u.setQq(s.getString("QQ", ""));
		u.setSex(s.getInt("sex", 2));
		u.setTelePhone(s.getString("telePhone", ""));
		u.setTimeStamp(s.getString("timestamp", ""));
		u.setUserName(s.getString("userName", "").trim());
		u.setAdmincellPhone(s.getString("admincellPhone", ""));
		u.setPasswordOutDateTime(s.getString("OutDateTime", ""));
		u.setTelcomspecial(s.getInt("telcomspecial", 0));
		u.setUsed(s.getBoolean("used", false));
		u.setShortPhone(s.getString("shortPhone", ""));
		u.setMailingAddress(s.getString("mailingAddress", ""));
		u.setPostCode(s.getString("postcode", ""));
		u.setFax(s.getString("fax", ""));
		u.setAllowSendNotice(s.getBoolean("allowSendNotice", false));
		u.setSignature(s.getString("signature", ""));
		u.setPicture(s.getString("picture", ""));
		
		u.setFirstcharlist(s.getString("firstcharlist", ""));
		u.setT9Inputlist(s.getString("T9Inputlist", ""));
		u.setTelePhone1(s.getString("telephone1", ""));
		u.setShortPhone1(s.getString("shortphone1", ""));
		u.setShortPhone2(s.getString("shortphone2", ""));
		u.setShortPhone3(s.getString("shortphone3", ""));
		u.setCarNumber(s.getString("carNumber",""));
		u.setOfficeLocation(s.getString("officeLocation",""));
		u.setJobNumber(s.getString("jobNumber",""));

		return u;
	}

	/**
	 * Each key is written with its own edit() and synchronous commit(), so a failure part way
	 * leaves earlier keys saved. The returned flag reflects only the final jobNumber commit.
	 */
	public static boolean storeUserInfo(Context context, UserInfo u) {
		boolean success = false;

		SharedPreferences s = context.getSharedPreferences(SAVE_USER_INFO_TAG,
				Context.MODE_PRIVATE);
		// The keys written here must match those read in loadUserInfo exactly, including lowercase
		// spellings such as "timestamp", "postcode" and "telephone1".
		s.edit().putInt("canLogin", u.getCanLogin()).commit();
		s.edit().putString("cellPhone", u.getCellPhone()).commit();
		s.edit().putString("cellPhone2", u.getCellPhone2()).commit();
		s.edit().putInt("deleteTag", u.getDeleteTag()).commit();
		s.edit().putString("duty", u.getDuty()).commit();
		s.edit().putString("departmentId", u.getDepartmentId()).commit();
		s.edit().putString("email", u.getEmail()).commit();
		s.edit().putString("enterpriseId", u.getEnterpriseId()).commit();
		s.edit().putString("enterpriseName", u.getEnterpriseName()).commit();
		s.edit().putString("firstChar", u.getFirstChar()).commit();
		s.edit().putString("id", u.getId()).commit();
		s.edit().putString("password", u.getPasswrod()).commit();

		s.edit().putString("QQ", u.getQq()).commit();
		s.edit().putInt("sex", u.getSex()).commit();
		s.edit().putString("telePhone", u.getTelePhone()).commit();
		s.edit().putString("timestamp", u.getTimeStamp()).commit();
		s.edit().putString("userName", u.getUserName()).commit();
		s.edit().putString("admincellPhone", u.getAdmincellPhone()).commit();
		s.edit().putString("OutDateTime", u.getPasswordOutDateTime()).commit();
		s.edit().putInt("telcomspecial", u.getTelcomspecial()).commit();
		s.edit().putBoolean("used", u.isUsed()).commit();
		s.edit().putString("shortPhone", u.getShortPhone()).commit();
		s.edit().putString("mailingAddress", u.getMailingAddress()).commit();
		s.edit().putString("postcode", u.getPostCode()).commit();
		s.edit().putString("fax", u.getFax()).commit();
		s.edit().putBoolean("allowSendNotice", u.isAllowSendNotice()).commit();
		s.edit().putString("signature", u.getSignature()).commit();
		s.edit().putString("picture", u.getPicture()).commit();
		
		s.edit().putString("firstcharlist", u.getFirstcharlist()).commit();
		s.edit().putString("T9Inputlist", u.getT9Inputlist()).commit();
		s.edit().putString("telephone1", u.getTelePhone1()).commit();
		s.edit().putString("shortphone1", u.getShortPhone1()).commit();
		s.edit().putString("shortphone2", u.getShortPhone2()).commit();
		s.edit().putString("shortphone3", u.getShortPhone3()).commit();
		s.edit().putString("carNumber", u.getCarNumber()).commit();
		s.edit().putString("officeLocation", u.getOfficeLocation()).commit();
		success = s.edit().putString("jobNumber", u.getJobNumber()).commit();
		return success;
	}
	
	 /**
     * 从流中读取用户信息
     * 
     * @param reader
     * @return
     * @throws SocketTimeoutException
     * @throws IOException
     */
	public static UserInfo readUser(JsonReader reader) throws SocketTimeoutException,
			IOException {
		UserInfo userInfo = new UserInfo();
		// Expects the reader to be positioned at the start of a JSON object. It consumes that
		// whole object, up to endObject, before returning.
		reader.beginObject();
		while (reader.hasNext()) {
			String named = reader.nextName();
			// The value is read as a string for every name before matching. Names not matched
			// below are therefore skipped with their value already read. Name matching is
			// case-insensitive, so "shortphone" and "shortPhone" both hit the same branch.
			String valued = reader.nextString();
			if(valued!=null){
				// Values are trimmed once here, so every branch below receives already trimmed
				// text.
				valued = valued.trim();
			}
			if ("id".equalsIgnoreCase(named)) {
				userInfo.setId(valued);
			} 
			else if ("idx".equalsIgnoreCase(named)) {
				userInfo.setIdx(valued);
			}
			else if ("userName".equalsIgnoreCase(named)) {
				userInfo.setUserName(valued);
			}
			else if ("firstChar".equalsIgnoreCase(named)) {
				String fist;
				// Same rule as in fromJSON: "| A" becomes "|A".
				if (valued != null && valued.startsWith("|")) {
					fist = "|" + valued.substring(1).trim();
				} else {
					fist = valued.trim();
				}
				userInfo.setFirstChar(fist);
			} 
			else if ("password".equalsIgnoreCase(named)) {
				userInfo.setPasswrod(valued);
			} 
			else if ("cellPhone".equalsIgnoreCase(named)) {
				userInfo.setCellPhone(valued);
			} 
			else if ("cellPhone2".equalsIgnoreCase(named)) {
				userInfo.setCellPhone2(valued);
			} 
			else if ("telePhone".equalsIgnoreCase(named)) {
				userInfo.setTelePhone(valued);
			} 
			else if ("shortPhone".equalsIgnoreCase(named)) {
				userInfo.setShortPhone(valued);
			} 
			else if ("email".equalsIgnoreCase(named)) {
				userInfo.setEmail(valued);
			} 
			else if ("mailingAddress".equalsIgnoreCase(named)) {
				userInfo.setMailingAddress(valued);
			}
			else if ("postcode".equalsIgnoreCase(named)) {
				userInfo.setPostCode(valued);
			}
			else if ("fax".equalsIgnoreCase(named)) {
				userInfo.setFax(valued);
			}
			else if ("QQ".equalsIgnoreCase(named)) {
				userInfo.setQq(valued);
			} 
			else if ("sex".equalsIgnoreCase(named)) {
				// An empty value maps to SEX_UNKNOWN. A non-numeric value makes Integer.parseInt
				// throw NumberFormatException out of readUser.
				if (valued != null && !"".equals(valued.trim())) {
					userInfo.setSex(Integer.parseInt(valued));
				} else {
					userInfo.setSex(2);
				}
			} 
			else if ("duty".equalsIgnoreCase(named)) {
				userInfo.setDuty(valued);
			} 
			else if ("departmentId".equalsIgnoreCase(named)) {
				userInfo.setDepartmentId(valued);
			} 
			else if ("enterpriseId".equalsIgnoreCase(named)) {
				userInfo.setEnterpriseId(valued);
			} 
			else if ("timestamp".equalsIgnoreCase(named)) {
				userInfo.setTimeStamp(valued);
			} 
			else if ("canLogin".equalsIgnoreCase(named)) {
				// No catch here, unlike telcomspecial and used, so a non-integer canLogin or
				// deleteTag propagates NumberFormatException to the caller.
				userInfo.setCanLogin(Integer.parseInt(valued));
			} 
			else if ("deleteTag".equalsIgnoreCase(named)) {
				userInfo.setDeleteTag(Integer.parseInt(valued));
			} 
			else if ("admincellPhone".equalsIgnoreCase(named)) {
				userInfo.setAdmincellPhone(valued);
			} 
			else if ("OutDateTime".equalsIgnoreCase(named)) {
				userInfo.setPasswordOutDateTime(valued);
			}
			else if ("telcomspecial".equalsIgnoreCase(named)) {
				// A parse failure is printed and leaves the value at 0.
				int s = 0;
				try {
					s = Integer.parseInt(valued);
				} catch (Exception e) {
				e.printStackTrace();
				}
				userInfo.setTelcomspecial(s);
			}else if ("used".equalsIgnoreCase(named)) {
				int s = 0;
				try {
					s = Integer.parseInt(valued);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (s == 0) {
					userInfo.setUsed(false);
				} else {
					userInfo.setUsed(true);
				}
			}else if ("allowSendNotice".equalsIgnoreCase(named)) {
				// Starts at 0, so a missing-number or unparseable value means false here, while
				// fromJSON treats the same input as true.
				int s = 0;
				try {
					s = Integer.parseInt(valued);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (s == 0) {
					userInfo.setAllowSendNotice(false);
				} else {
					userInfo.setAllowSendNotice(true);
				}
			}else if ("signature".equalsIgnoreCase(named)) {
				userInfo.setSignature(valued);
			}else if ("picture".equalsIgnoreCase(named)) {
				String fileName = valued;
				// After the same character filter as fromJSON, the text from the last dot onward
				// is dropped. For example, "a b.png" becomes "ab", and "x.y.jpg" becomes "x.y". A
				// name whose only dot is first, such as ".jpg", is kept whole because the index is
				// 0. Empty values leave picture unset.
				if(fileName != null && fileName.length() > 0){
					fileName = fileName.replaceAll("[^0-9a-zA-Z\\.,]","");
					int i = fileName.lastIndexOf(".");
					if(i > 0){
						userInfo.setPicture(fileName.substring(0, i));
					}else{
						userInfo.setPicture(fileName);
					}
				}
			}
			else if("firstcharlist".equalsIgnoreCase(named)) {
				userInfo.setFirstcharlist(valued);
			} else if("T9Inputlist".equalsIgnoreCase(named)) {
				userInfo.setT9Inputlist(valued);
			} else if("telephone1".equalsIgnoreCase(named)) {
				userInfo.setTelePhone1(valued);
			} else if("shortphone1".equalsIgnoreCase(named)) {
				userInfo.setShortPhone1(valued);
			} else if("shortphone2".equalsIgnoreCase(named)) {
				userInfo.setShortPhone2(valued);
			} else if("shortphone3".equalsIgnoreCase(named)) {
				userInfo.setShortPhone3(valued);
			} else if("plate_number".equalsIgnoreCase(named)) {
				userInfo.setCarNumber(valued);
			} else if("office_location".equalsIgnoreCase(named)) {
				userInfo.setOfficeLocation(valued);
			} else if("job_number".equalsIgnoreCase(named)) {
				userInfo.setJobNumber(valued);
			}
		}

		reader.endObject();
		return userInfo;
	}

	/**
	 * Collects the non-null, non-empty numbers in the fixed order cellPhone, cellPhone2,
	 * telePhone. For example, cellPhone "1", cellPhone2 "" and telePhone "3" give ["1", "3"].
	 * Duplicates are not removed, and an empty array is returned when all three are blank.
	 */
	public String[] getUserNumbers() {
		List<String> numbersList = new ArrayList<String>();

		if (getCellPhone() != null && !"".equals(getCellPhone())) {
			numbersList.add(getCellPhone());
		}

		if (getCellPhone2() != null && !"".equals(getCellPhone2())) {
			numbersList.add(getCellPhone2());
		}

		if (getTelePhone() != null && !"".equals(getTelePhone())) {
			numbersList.add(getTelePhone());
		}

		String[] numberArray = new String[numbersList.size()];
		return numbersList.toArray(numberArray);
	}

	/**
	 * Same as getUserNumbers but limited to cellPhone and cellPhone2, in that order.
	 */
	public String[] getUserCellNumbers() {
		List<String> numbersList = new ArrayList<String>();

		if (getCellPhone() != null && !"".equals(getCellPhone())) {
			numbersList.add(getCellPhone());
		}

		if (getCellPhone2() != null && !"".equals(getCellPhone2())) {
			numbersList.add(getCellPhone2());
		}

		String[] numberArray = new String[numbersList.size()];
		return numbersList.toArray(numberArray);
	}

}
