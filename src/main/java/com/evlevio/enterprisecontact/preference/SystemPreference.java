/*
 * Provides the app's settings screen plus static accessors over Android SharedPreferences that any
 * caller holding a Context can use without the activity running. The activity inflates the
 * preference XML, colours its list, and reacts to the SMS tip switch by registering or
 * unregistering an observer through GlobalUtil. Most static methods read or commit a single key,
 * either in the default preference file or in one of the named files systemSetting, userToken,
 * noticeDraft, systemSetting_other and systemSetting_pos. Several keys are built by appending an
 * enterprise, department or user id to a fixed prefix. Each getter supplies its own fallback when
 * its key is absent, and isShift is a pure time check that reads no stored state.
 */
package com.evlevio.enterprisecontact.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.AnnouncementInfo;
import com.evlevio.enterprisecontact.model.AppendixInfo;
import com.evlevio.enterprisecontact.model.LoginInfo;
import com.evlevio.enterprisecontact.util.CryptoTools;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.serverinterface.LoginInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Set some default status of our app.
 * 
 */ 
public class SystemPreference extends PreferenceActivity implements Preference.OnPreferenceClickListener,
		Preference.OnPreferenceChangeListener {

	/**
	 * Key strings below are stored verbatim in preference files, so renaming one orphans any value
	 * already saved under the old string; CHATTING_DEMO_VIEWED_KEY's text is also matched
	 * literally in onPreferenceChange.
	 */
	private static final String CHATTING_DEMO_VIEWED_KEY = "ChattingDemoViewed";
	private static final String CALL_METHOD_KEY = "callMethod";
	private static final String MESSAGE_METHOD_KEY = "sendmessageSpliter";
	/**
	 * Both fallback stamps hold the same value and are returned by the clear, update and
	 * sync-notice stamp getters when nothing has been saved for the given id.
	 */
	public static final String defaultlastClearContactTime = "20011101090101";
	public static final String defaultlastUpdateContactTime = "20011101090101";
	private static final String IGORED_VERSION_CODE = "IgoredVersionCode";
	/**
	 * The two theme keys live in the default preference file, while RING_RINGRECORDS_KEY and
	 * CAPTURE_NAME are kept in systemSetting_other.
	 */
	private static final String RING_ACTIVITYTHEME_KEY = "ringactivitytheme";
	private static final String RING_DIALOGTHEME_KEY = "ringdialogtheme";
	private static final String RING_RINGRECORDS_KEY = "ringrecords";
	private static final String NEW_FUNCTION_CHECK_KEY = "NEWFUNCTIONCHECKKEY";
	private static final String CAPTURE_NAME = "CAPTURNAME";

	/**
	 * Set to the activity itself in onCreate and handed to GlobalUtil when the SMS tip switch
	 * changes; it is null until onCreate runs.
	 */
	private Context context;

	/**
	 * Values for setCallMethod and getCallMethod: CALL_METHOD_DAILPANEL is 1 << 1, i.e. 2, and
	 * UNDEFINE is 0, which is also what getCallMethod returns when nothing is saved;
	 * MESSAGE_METHOD_UNDEFINE likewise matches the 0 fallback of getSendmessageSpliter.
	 */
	public static final int CALL_METHOD_UNDEFINE = 0;
	public static final int CALL_METHOD_DERECT = 1;
	public static final int CALL_METHOD_DAILPANEL = 1 << 1;
	public static final int MESSAGE_METHOD_UNDEFINE = 0;

	/**
	 * Builds the settings screen from R.xml.preferences and attaches this activity as the change
	 * listener for the SMS tip switch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		context = this;
		// findPreference only sees preferences already inflated above and returns null for a key
		// missing from the XML, so enableSMSTip must exist there and this call must stay after
		// addPreferencesFromResource.
		findPreference("enableSMSTip").setOnPreferenceChangeListener(this);

		// The list is drawn on the black colour resource; the cache colour hint tells the ListView
		// which solid colour to assume while it scrolls.
		getListView().setBackgroundColor(
				getResources().getColor(R.color.black));
		getListView().setCacheColorHint(Color.parseColor("#ffffffff"));
	}

	/**
	 * Wipes the default preferences and the userInfo, userLoginInfo, userToken and systemSetting
	 * files, each with a synchronous commit. An exception stops the remaining clears but is
	 * swallowed, and true is returned either way. noticeDraft, systemSetting_other and
	 * systemSetting_pos are not touched here.
	 */
	public static boolean clearSavedPreferences(Context context) {
		try {
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.clear().commit();

			context.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
					.edit().clear().commit();
			context.getSharedPreferences("userLoginInfo", Context.MODE_PRIVATE)
					.edit().clear().commit();
			context.getSharedPreferences("userToken", Context.MODE_PRIVATE)
					.edit().clear().commit();
			context.getSharedPreferences("systemSetting", Context.MODE_PRIVATE)
					.edit().clear().commit();
		} catch (Exception e) {

		}

		return true;
	}

	/**
	 * The switch getters that follow read the default file, and the second getBoolean argument is
	 * what a user who never touched the switch gets: true for most of them, false for dial
	 * vibration, the local-user call tip and the enterprise name.
	 */
	public static boolean getEnableAutoSynchronize(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("enableAutoSynchronize", true);
	}

	public static boolean getEnableAutoLogin(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("enableAutoLogin", true);
	}

	public static boolean getEnableeSMSTip(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("enableSMSTip", true);
	}

	public static boolean getEnableNotification(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("enableNotification", true);
	}

	public static boolean getEnableDialVibrator(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("enableDialVibrator", false);
	}

	public static boolean getShowCallTip(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("enableCallTip", true);
	}

	public static boolean getShowCallTipLocalUser(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("enableCallTipLocalUser", false);
	}

	/**
	 * get customport calltip display timelength
	 * */
	public static int getShowCallTipLength(Context context) {
		// Reads an int under callshowlength with 10000 as the fallback; a value saved under this
		// key as another type would make getInt throw ClassCastException.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				"callshowlength", 10000);
	}

	public static boolean getWithEnterpriseName(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("withEnterpriseName", false);
	}

	/**
	 * Login, sync and stamp values from here on live in the named systemSetting file rather than
	 * the default one, which is why clearSavedPreferences clears that file separately; an empty
	 * string means no ids were saved.
	 */
	public static String getLastTimeLoginedUserIds(Context context) {
		SharedPreferences sp = context.getSharedPreferences("systemSetting",
				Context.MODE_PRIVATE);
		return sp.getString("lastTimeLoginedUserIds", "");
	}

	public static void setLastTimeLoginedUserIds(Context context,
			String userIds) {
		SharedPreferences sp = context.getSharedPreferences("systemSetting",
				Context.MODE_PRIVATE);
		sp.edit().putString("lastTimeLoginedUserIds", userIds).commit();
	}

	/**
	 * Falls back to defaultlastUpdateContactTime, so a fresh install reports the same stamp here
	 * as getLastUpdateStamp does for a department never seen.
	 */
	public static String getLastSyncNoticeTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences("systemSetting",
				Context.MODE_PRIVATE);
		return sp.getString("LastSyncNoticeTime", defaultlastUpdateContactTime);
	}

	public static void setLastSyncNoticeTime(Context context, String syncTime) {
		SharedPreferences sp = context.getSharedPreferences("systemSetting",
				Context.MODE_PRIVATE);
		sp.edit().putString("LastSyncNoticeTime", syncTime).commit();
	}

	public static String getLastClearStamp(Context context,
			String enterpriseId) {
		SharedPreferences sp = context.getSharedPreferences("systemSetting",
				Context.MODE_PRIVATE);
		// Stamps are kept per enterprise by suffixing the id, e.g. enterprise 42 reads
		// lastClearContactTime_42; clearTimeStamps removes these keys in bulk.
		return sp.getString("lastClearContactTime_" + enterpriseId,
				defaultlastClearContactTime);
	}

	public static void setLastClearStamp(Context context, String enterpriseId,
			String lastUpdateContactTime) {
		SharedPreferences sp = context.getSharedPreferences("systemSetting",
				Context.MODE_PRIVATE);
		sp.edit().putString("lastClearContactTime_" + enterpriseId, lastUpdateContactTime)
				.commit();
	}

	public static String getLastUpdateStamp(Context context, String departmentId) {
		SharedPreferences sp = context.getSharedPreferences("systemSetting",
				Context.MODE_PRIVATE);

		// The key is lastUpdateContactTime_ plus the id; string concatenation turns a null
		// departmentId into the text null, giving lastUpdateContactTime_null.
		String s = sp.getString("lastUpdateContactTime_" + departmentId, defaultlastUpdateContactTime);
		
		return s;
		
	}
	/**
	 * Removes every key that fully matches last.*ContactTime_.*, which covers both the
	 * lastClearContactTime_ and lastUpdateContactTime_ families but not LastSyncNoticeTime.
	 * String.matches needs the whole key to match, so lastUpdateContactTime_7 is removed while a
	 * key lacking the underscore stays. Each removal is its own commit.
	 */
	public static void clearTimeStamps(SharedPreferences  sp){
		
		// A null argument only writes a debug log and returns with nothing removed.
		if(sp != null){
			Map m = sp.getAll();
			if(m != null && m.keySet()!=null){
				Iterator it = m.keySet().iterator();
				while(it.hasNext()){
					// SharedPreferences keys are strings, so the cast from the raw-typed iterator
					// holds.
					String k =  (String) it.next();
					if(k!=null && k.matches("last.*ContactTime_.*"))
						sp.edit().remove(k).commit();
				}
			}
		}else{
			Log.d("sp","sp is null");
		}
	}

	public static void setLastUpdateStamp(Context context,String departmentId,String lastUpdateContactTime) {
		SharedPreferences sp = context.getSharedPreferences("systemSetting",
				Context.MODE_PRIVATE);
		// Counterpart of getLastUpdateStamp, which returns this string unchanged in whatever
		// format the caller wrote it.
		sp.edit().putString("lastUpdateContactTime_" + departmentId, lastUpdateContactTime)
				.commit();
	}

	public static String getLastLoginEnterpriseId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("systemSetting",
				Context.MODE_PRIVATE);
		// The key text is getLastLoginEnterpriseId for both this getter and its setter; an empty
		// string means no enterprise was saved.
		return sp.getString("getLastLoginEnterpriseId", "");
	}

	public static void setLastLoginEnterpriseId(Context context,
			String enterpriseId) {
		SharedPreferences sp = context.getSharedPreferences("systemSetting",
				Context.MODE_PRIVATE);
		sp.edit().putString("getLastLoginEnterpriseId", enterpriseId).commit();
	}

	public static String getLastLoginUserToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userToken",
				Context.MODE_PRIVATE);
		// The token is the only value shown stored in the userToken file; the setter's
		// enterpriseId parameter is the value written under LastLoginUserToken, and
		// clearSavedPreferences removes it by clearing that file.
		return sp.getString("LastLoginUserToken", "");
	}

	public static void setLastLoginUserToken(Context context,
			String enterpriseId) {
		SharedPreferences sp = context.getSharedPreferences("userToken",
				Context.MODE_PRIVATE);
		sp.edit().putString("LastLoginUserToken", enterpriseId).commit();
	}

	public static boolean getNoticeReplayInited(Context context, String userId) {
		SharedPreferences sp = context.getSharedPreferences("systemSetting",
				Context.MODE_PRIVATE);
		// The key is NoticeReplayInited followed directly by the user id with no separator, and it
		// reads false for any user never set.
		return sp.getBoolean("NoticeReplayInited" + userId, false);
	}

	public static void setNoticeReplayInited(Context context, String userId,
			boolean inited) {
		SharedPreferences sp = context.getSharedPreferences("systemSetting",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("NoticeReplayInited" + userId, inited).commit();
	}

	public static void setNoticeDraftByUserId(Context context, String userId,
			AnnouncementInfo noticeInfo, List<AppendixInfo> appendixList) {
		// Each text field is keyed by a prefix plus userId, and each appendix by prefix, index,
		// then userId, e.g. index 0 for user u7 gives appendix0u7, appendixDesc0u7 and
		// fileType0u7. Every put is committed on its own.
		SharedPreferences sp = context.getSharedPreferences("noticeDraft",
				Context.MODE_PRIVATE);
		sp.edit().putString("title" + userId, noticeInfo.getTitle()).commit();
		sp.edit().putString("content" + userId, noticeInfo.getContent())
				.commit();
		sp.edit().putString("selectUserIds" + userId,
				noticeInfo.getSelectUserIds()).commit();
		sp.edit().putString("selectUserNames" + userId,
				noticeInfo.getSelectUserNames()).commit();
		// appendixCount tells the reader how many indexed entries to load; entries beyond it left
		// by an older, longer draft stay in the file but are never read back.
		sp.edit().putInt("appendixCount" + userId, appendixList.size()).commit();
		for (int i = 0; i < appendixList.size(); ++i) {
			AppendixInfo appendix = appendixList.get(i);
			// Only the file path is saved; name and size are recomputed from disk when the draft
			// is loaded.
			sp.edit()
					.putString("appendix" + i + userId,
							appendix.getFile().getPath()).commit();
			sp.edit()
					.putString("appendixDesc" + i + userId,
							appendix.getFileDescrption()).commit();
			sp.edit()
					.putInt("fileType" + i + userId, appendix.getFileType())
					.commit();
		}
	}

	/**
	 * Loads the draft written by setNoticeDraftByUserId into the supplied objects, clearing the
	 * list first so it holds only the saved appendices. Missing text fields come back as empty
	 * strings and a missing count as 0, which yields no appendices.
	 */
	public static void getNoticeDraftByUserId(Context context, String userId,
			AnnouncementInfo noticeInfo, List<AppendixInfo> appendixList) {
		if (noticeInfo == null) {
			noticeInfo = new AnnouncementInfo();
		}
		if (appendixList == null) {
			appendixList = new ArrayList<AppendixInfo>();
		} else {
			appendixList.clear();
		}
		SharedPreferences sp = context.getSharedPreferences("noticeDraft",
				Context.MODE_PRIVATE);
		noticeInfo.setTitle(sp.getString("title" + userId, ""));
		noticeInfo.setContent(sp.getString("content" + userId, ""));
		noticeInfo.setSelectUserIds(sp.getString("selectUserIds" + userId, ""));
		noticeInfo.setSelectUserNames(sp.getString("selectUserNames" + userId,
				""));
		
		// Only indices below the stored count are read, matching the order setNoticeDraftByUserId
		// wrote them in.
		int count = sp.getInt("appendixCount" + userId, 0);
		for (int i = 0; i < count; ++i) {
			AppendixInfo appendix = new AppendixInfo();
			
			String filePath = sp.getString("appendix" + i + userId, "");
			// Name and size reflect the file as it is now, not as it was when saved; File.length()
			// returns 0 for a file that no longer exists.
			File f = new File(filePath);
			appendix.setFile(f);
			appendix.setFileName(f.getName());
			appendix.setFileSize(f.length());
			
			appendix.setFileType(sp.getInt("fileType" + i + userId, 0));
			appendix.setFileDescrption(sp.getString("appendixDesc" + i + userId,
					""));
			appendixList.add(appendix);
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return true;
	}

	/**
	 * Returning true lets the preference framework save newValue; returning false would veto the
	 * change.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if ("enableSMSTip".equals(preference.getKey())) {

			// The cast assumes enableSMSTip holds a boolean; true registers the observer through
			// GlobalUtil and false unregisters it, with the activity passed as the context.
			boolean stat = (Boolean) newValue;

			if (stat) {
				GlobalUtil.registerObserver(context);
			} else {
				GlobalUtil.unRegisterObserver(context);
			}

		} else if ("ChattingDemoViewed".equals(preference.getKey())) {
			((Boolean) newValue).booleanValue();
		}
		return true;
	}

	public static String getNotificationRingtone(Context context) {
		// When the user never picked a ringtone, the system default notification URI is returned
		// as a string.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("notificationRingtone",
						Settings.System.DEFAULT_NOTIFICATION_URI.toString());
	}

	/**
	 * A missing key reads as 0, which matches none of the layout cases because generated resource
	 * ids are nonzero, so the first call saves ring_dialog_theme_default and then returns it. A
	 * stored id that is not in the list is overwritten the same way, and the final read returns
	 * whatever is now stored.
	 */
	public static int getRingDialogTheme(Context context) {
		Log.i("default",""+PreferenceManager.getDefaultSharedPreferences(
				context).getInt(RING_DIALOGTHEME_KEY,
				0));
		// 如果取出设置为空，则返回默认为第一个层的id
		switch (PreferenceManager.getDefaultSharedPreferences(
				context).getInt(RING_DIALOGTHEME_KEY,
						0)) {
		// 根据值，进行部分效验
		case R.layout.ring_dialog_theme_default:
		case R.layout.ring_dialog_theme_name1:
		case R.layout.ring_dialog_theme_name10:
		case R.layout.ring_dialog_theme_name2:
		case R.layout.ring_dialog_theme_name3:
		case R.layout.ring_dialog_theme_name4:
		case R.layout.ring_dialog_theme_name5:
		case R.layout.ring_dialog_theme_name6:
		case R.layout.ring_dialog_theme_name7:
		case R.layout.ring_dialog_theme_name8:
		case R.layout.ring_dialog_theme_name9:
			break;
		default:
			PreferenceManager
					.getDefaultSharedPreferences(context)
					.edit()
					.putInt(RING_DIALOGTHEME_KEY,
							R.layout.ring_dialog_theme_default).commit();
			Log.i("default",""+PreferenceManager.getDefaultSharedPreferences(
					context).getInt(RING_DIALOGTHEME_KEY,
					0));
			break;
		}
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				RING_DIALOGTHEME_KEY, R.layout.ring_dialog_theme_default);
	}

	public static int getRingActivityTheme(Context context) {
		// Same check for the incoming-call theme, except 0 is accepted and is also what an unknown
		// value is reset to: an id that is neither 0 nor incoming_call_theme_1 or _2 is
		// overwritten with 0, and 0 is returned.
		switch (PreferenceManager.getDefaultSharedPreferences(
				context).getInt(RING_ACTIVITYTHEME_KEY,
						0)) {
		// 根据值，进行部分效验
		case 0:
		case R.layout.incoming_call_theme_1:
		case R.layout.incoming_call_theme_2:
			break;
		default:
			PreferenceManager.getDefaultSharedPreferences(
					context).edit().putInt(RING_ACTIVITYTHEME_KEY, 0).commit();
			break;
		}
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				RING_ACTIVITYTHEME_KEY, 0);
	}

	/**
	 * The theme setters store the layout id unchecked; the matching getter validates it on the
	 * next read and resets any unknown id.
	 */
	public static void setRingDialogTheme(Context context, int layoutId) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(RING_DIALOGTHEME_KEY, layoutId).commit();
	}

	public static void setRingActivityTheme(Context context, int layoutId) {
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putInt(RING_ACTIVITYTHEME_KEY, layoutId).commit();
	}

	/**
	 * Keeps a semicolon-separated list of user ids under ringrecords, appending only ids not
	 * already present. For example, a stored a;b plus c becomes a;b;c, adding b leaves it
	 * unchanged, and an empty record plus c becomes just c with no leading separator.
	 */
	public static void addRingRecord(Context context, String userId) {
		Log.i("userid= 用户id", userId);
		Log.i("sharedPre",context.getSharedPreferences("systemSetting_other",
				Context.MODE_PRIVATE).getString(RING_RINGRECORDS_KEY, ""));
		// 当ring之前的记录为空时，直接进行记录
		String newId = userId;

		if (!(("").equals(context.getSharedPreferences("systemSetting_other",
				Context.MODE_PRIVATE).getString(RING_RINGRECORDS_KEY, "")))) {
			// 传入id已存在时直接返回
			String[] ids = context.getSharedPreferences("systemSetting_other",
					Context.MODE_PRIVATE).getString(RING_RINGRECORDS_KEY, "").split(";");
			for (int i = 0; i < ids.length; i++) {
				// The comparison is exact, so an id must equal a whole entry: c does not match cd.
				if (userId.equals(ids[i])) {
					return;
				}
			}
			// 非重复的，则保存之前的数据和新数据
			newId = (context.getSharedPreferences("systemSetting_other",
					Context.MODE_PRIVATE)
					.getString(RING_RINGRECORDS_KEY, ""))
					+ ";" + userId;
		}
		// 经过以上的循环，还没退出，则没有重复记录
		// 存入preference
		setRingRecord(context, newId);

	}

	/**
	 * Overwrites the whole record string; addRingRecord and removeRingRecord both build the full
	 * list and pass it here.
	 */
	public static void setRingRecord(Context context, String newId) {
		SharedPreferences sp = context.getSharedPreferences("systemSetting_other",
				Context.MODE_PRIVATE);
		sp.edit().putString(RING_RINGRECORDS_KEY, newId).commit();
	}

	/**
	 * Rebuilds the list without any entry equal to userId, putting separators only between kept
	 * entries, e.g. a;b;c minus b gives a;c and a minus a gives an empty string. Removing an id
	 * that is absent rewrites the same list.
	 */
	public static void removeRingRecord(Context context, String userId) {
		// 拼接除传入id以外的记录
		String[] ids = context.getSharedPreferences("systemSetting_other",
				Context.MODE_PRIVATE).getString(RING_RINGRECORDS_KEY, "").split(
				";");
		String newIds = "";
		for (int i = 0; i < ids.length; i++) {
			if (!(userId.equals(ids[i]))) {
				newIds += (newIds.length() == 0 ? "" : ";") + ids[i];
			}
		}
		setRingRecord(context, newIds);
	}

	public static String[] getRingRecord(Context context) {
		// An empty record splits into a one-element array holding an empty string, not an empty
		// array, so callers see length 1 when no ids are stored.
		return context
				.getSharedPreferences("systemSetting_other", Context.MODE_PRIVATE)
				.getString(RING_RINGRECORDS_KEY, "").split(";");
	}

	/**
	 * get new Function have checked
	 * 
	 * @param context
	 * @return havechecked
	 */
	public static boolean getNewFunctionCheckStatus(Context context) {
		// Reads true until setNewFunctionCheckStatus has stored a value.
		return context.getSharedPreferences("systemSetting", Context.MODE_PRIVATE)
				.getBoolean(NEW_FUNCTION_CHECK_KEY, true);
	}

	/**
	 * set new Function check status
	 * 
	 * @param context
	 * @param checkStatus
	 *            the function has checked
	 */
	public static void setNewFunctionCheckStatus(Context context,
			boolean checkStatus) {
		context.getSharedPreferences("systemSetting", Context.MODE_PRIVATE).edit()
				.putBoolean(NEW_FUNCTION_CHECK_KEY, checkStatus).commit();
	}

	/**
	 * save a capture file name built from the current time and the extension
	 * */
	public static void setCaptureName(Context context, String extendTag) {
		// The name uses the current local time, with fields joined by underscores and not padded;
		// MONTH is shifted by one because Calendar counts months from 0, so a time of 14:05:09
		// contributes 14_5_9. extendTag is appended after a dot, so it is passed without one, e.g.
		// jpg.
		Calendar cal = Calendar.getInstance();
		String name = cal.get(Calendar.YEAR) + "_"
				+ (cal.get(Calendar.MONTH) + 1) + "_"
				+ cal.get(Calendar.DAY_OF_MONTH) + "_"
				+ cal.get(Calendar.HOUR_OF_DAY) + "_"
				+ cal.get(Calendar.MINUTE) + "_" + cal.get(Calendar.SECOND)
				+ "." + extendTag;
		context.getSharedPreferences("systemSetting_other", Context.MODE_PRIVATE)
				.edit().putString(CAPTURE_NAME, name).commit();
	}

	/**
	 * @param context
	 * @return name capturename
	 * */
	public static String getCapturename(Context context) {
		// Returns capture.jpg until setCaptureName has stored a name.
		return context
				.getSharedPreferences("systemSetting_other", Context.MODE_PRIVATE)
				.getString(CAPTURE_NAME, "capture.jpg");
	}

	/**
	 * get the ignored version code,0:can show all the version
	 * */
	public static int getIgoredVersionCode(Context context) {
		return context.getSharedPreferences("systemSetting", Context.MODE_PRIVATE)
				.getInt(IGORED_VERSION_CODE, 0);
	}

	/**
	 * set the ignored version code
	 * */
	public static void setIgoredVersionCode(Context context, int code) {
		context.getSharedPreferences("systemSetting", Context.MODE_PRIVATE).edit()
				.putInt(IGORED_VERSION_CODE, code).commit();
	}

	/**
	 * determine the shift
	 * 
	 * @param begigTime
	 *            the begin time string
	 * @param endTime
	 *            the end time string
	 * @param currTime
	 *            milliseconds
	 * @return true for yes,false for no
	 * */
	public static boolean isShift(String begigTime, String endTime, long currTime) {
		// begigTime and endTime must look like H:mm or HH:mm: text without a colon throws
		// ArrayIndexOutOfBoundsException and non-numeric parts throw NumberFormatException. Only
		// hour and minute are replaced, so the seconds and milliseconds of currTime carry into
		// both bounds.
		Calendar tempCalendar = Calendar.getInstance();
		tempCalendar.setTimeInMillis(currTime);

		String[] tmpArray = begigTime.split(":");

		tempCalendar.clear(Calendar.HOUR_OF_DAY);
		tempCalendar.clear(Calendar.MINUTE);

		int beginHour = Integer.parseInt(tmpArray[0]);
		int beginMinute = Integer.parseInt(tmpArray[1]);

		tempCalendar.set(Calendar.HOUR_OF_DAY, beginHour);
		tempCalendar.set(Calendar.MINUTE, beginMinute);

		long startTime = tempCalendar.getTimeInMillis();

		tmpArray = endTime.split(":");

		int stopHour = Integer.parseInt(tmpArray[0]);
		int stopMinute = Integer.parseInt(tmpArray[1]);

		// An end earlier than the start means the shift crosses midnight, so the end moves to the
		// next day; e.g. 22:00 to 06:00 puts the end one day after the start. Equal times keep
		// both bounds on the same day.
		if (stopHour < beginHour
				|| (stopHour == beginHour && stopMinute < beginMinute)) {
			tempCalendar.add(Calendar.DATE, 1);
		}

		tempCalendar.clear(Calendar.HOUR_OF_DAY);
		tempCalendar.clear(Calendar.MINUTE);

		tempCalendar.set(Calendar.HOUR_OF_DAY, stopHour);
		tempCalendar.set(Calendar.MINUTE, stopMinute);

		long stopTime = tempCalendar.getTimeInMillis();

		// A shift that began the day before may still be running, so both bounds move back a day.
		if (startTime >= currTime) {
			// Example: a 22:00 to 06:00 shift checked at 03:00 starts as today 22:00 to tomorrow
			// 06:00. Because the start is after 03:00, the window becomes yesterday 22:00 to today
			// 06:00, which contains 03:00, so the result is true.
			tempCalendar.add(Calendar.DATE, -1);
			stopTime = tempCalendar.getTimeInMillis();
			tempCalendar.setTimeInMillis(startTime);
			tempCalendar.add(Calendar.DATE, -1);
			startTime = tempCalendar.getTimeInMillis();
		}

		// The start is exclusive and the end inclusive: at exactly 06:00 the 22:00 to 06:00 shift
		// still counts, while a check at exactly 22:00 returns false.
		return startTime < currTime && stopTime >= currTime;
	}

	/**
	 * get the user setting of send spliter
	 * */
	public static int getMutiSendMsgCellphoneSpliter(Context context) {
		// Stored as an int under its own key, separate from the string-valued sendmessageSpliter
		// setting further down; reads 0 until set.
		return context.getSharedPreferences("systemSetting", Context.MODE_PRIVATE)
				.getInt("MutiSendMsgCellphoneSpliter", 0);
	}

	/**
	 * set the separator setting for multi send sms\mms
	 * */
	public static void setMutiSendMsgCellphoneSpliter(Context context,
			int layoutId) {
		context.getSharedPreferences("systemSetting", Context.MODE_PRIVATE)
				.edit().putInt("MutiSendMsgCellphoneSpliter", layoutId).commit();
	}

	/**
	 * save the last SIGNAL device's Meid / IMSI,
	 * */
	public static void setUserMeidIMSIKey(Context context, String key) {
		// A null or blank key is replaced by usermeidimsi, the same value getUserMeidIMSIKey falls
		// back to, so both cases address one shared entry.
		String s = (key == null || key.trim().length() == 0) ? "usermeidimsi"
				: key;

		context.getSharedPreferences("systemSetting", Context.MODE_PRIVATE)
				.edit().putString("UserMeidIMSIKey", s).commit();
	}

	public static String getUserMeidIMSIKey(Context context) {
		// getLastLoginedUsers and setLastLoginedUsers use the returned string as a preference key,
		// so each stored device key has its own saved login entry in systemSetting.
		String storedKey = context.getSharedPreferences("systemSetting",
				Context.MODE_PRIVATE).getString("UserMeidIMSIKey", "usermeidimsi");
		return storedKey;
	}

	/**
	 * set the sms draft currently.
	 * */
	public static void setSmsDraft(Context context, String draft) {
		// A single draft is kept under one key in systemSetting_other, which clearSavedPreferences
		// leaves in place.
		context.getSharedPreferences("systemSetting_other", Context.MODE_PRIVATE)
				.edit().putString("smsDraft", draft).commit();
	}

	/**
	 * get the sms draft currently.
	 * */
	public static String getSmsDraft(Context context) {
		return context.getSharedPreferences("systemSetting_other",
				Context.MODE_PRIVATE).getString("smsDraft", "");
	}

	/**
	 * get the last loginedusers,but only for the current device,current mei/iimi
	 * */
	public static LoginInfo getLastLoginedUsers(Context context) {

		// Three outcomes: null when nothing is stored under the device key, the result of
		// readLoginInfo after CryptoTools decrypts the stored text, or this empty LoginInfo if
		// decryption or parsing throws.
		LoginInfo loginInfo = new LoginInfo();
		try {

			String key = getUserMeidIMSIKey(context);

			String rawString = context.getSharedPreferences("systemSetting",
					Context.MODE_PRIVATE).getString(key, null);

			if (rawString == null || rawString.trim().length() == 0)
				return null;

			CryptoTools cp = new CryptoTools();
			String deString = cp.getDecString(rawString);

			loginInfo = LoginInterface.readLoginInfo(context, deString);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return loginInfo;
	}

	/**
	 * save the login success user
	 * */
	public static void setLastLoginedUsers(Context context, String userStr) {

		// userStr is written as given, while getLastLoginedUsers decrypts what it reads, so
		// callers are expected to pass text in the form getDecString accepts.
		String key = getUserMeidIMSIKey(context);

		context.getSharedPreferences("systemSetting", Context.MODE_PRIVATE)
				.edit().putString(key, userStr).commit();
	}

	/**
	 * set the call method
	 * 
	 * @param value
	 *            CALL_METHOD_UNDEFINE,CALL_METHOD_DERECT,CALL_METHOD_DAILPANEL
	 * */
	public static boolean setCallMethod(Context context, int value) {

		// The call method is kept in the default file as a string, e.g. CALL_METHOD_DAILPANEL is
		// saved as 2, and commit's success flag is returned.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);

		return sp.edit().putString(CALL_METHOD_KEY, "" + value).commit();
	}

	/**
	 * get the call method
	 * 
	 * @return CALL_METHOD_UNDEFINE,CALL_METHOD_DERECT,CALL_METHOD_DAILPANEL
	 * */
	public static int getCallMethod(Context context) {

		// Falls back to 0; a stored string that is not an integer makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(context).getString(CALL_METHOD_KEY,
						"0"));
	}

	/**
	 * set the send message spliter
	 * */
	public static boolean setSendmessageSpliter(Context context, int value) {

		// Unlike the call method, this string-valued setting lives in systemSetting under
		// sendmessageSpliter, and getSendmessageSpliter parses it back with the same 0 fallback.
		SharedPreferences sp = context.getSharedPreferences("systemSetting",
				Context.MODE_PRIVATE);

		return sp.edit().putString(MESSAGE_METHOD_KEY, "" + value).commit();
	}

	/**
	 * get the send message spliter
	 * */
	public static int getSendmessageSpliter(Context context) {

		return Integer.parseInt(context.getSharedPreferences("systemSetting",
				Context.MODE_PRIVATE).getString(MESSAGE_METHOD_KEY, "0"));
	}
	
	/**
	 * set the pro user id
	 * */
	public static boolean setProUserIDSpliter(Context context, String value) {

		SharedPreferences sp = context.getSharedPreferences("systemSetting",
				Context.MODE_PRIVATE);

		// Concatenating with an empty string stores a null argument as the text null rather than
		// removing the key.
		return sp.edit().putString("prouserid", "" + value).commit();
	}

	/**
	 * get the pro user id
	 * */
	public static String getProUserIDSpliter(Context context) {

		// -999 is returned when no id has been saved.
		return context.getSharedPreferences("systemSetting",
				Context.MODE_PRIVATE).getString("prouserid", "-999");
	}

	/**
	 * set the chatting demo viewed
	 * @param isViewed
	 *            viewed
	 * */
	public static boolean setChattingDemoViewed(Context context,
			boolean isViewed) {

		SharedPreferences sp = context.getSharedPreferences("systemSetting",
				Context.MODE_PRIVATE);

		return sp.edit().putBoolean(CHATTING_DEMO_VIEWED_KEY, isViewed).commit();
	}

	/**
	 * get whether the chatting demo was viewed
	 * */
	public static boolean isChattingDemoViewed(Context context) {

		// Reads false until setChattingDemoViewed stores true, so the demo counts as not viewed on
		// a fresh install.
		return context.getSharedPreferences("systemSetting", Context.MODE_PRIVATE)
				.getBoolean(CHATTING_DEMO_VIEWED_KEY, false);
	}

	/**
	 * 保存用户登录是使用的离线还是在线登录
	 */
	public static boolean setLoginTypeOnline(Context context,
			boolean value) {

		SharedPreferences sp = context.getSharedPreferences("systemSetting",
				Context.MODE_PRIVATE);

		return sp.edit().putBoolean("LoginType", value).commit();
	}

	/**
	 * 获取用户登录是使用的离线还是在线登录
	 */
	public static boolean isLoginTypeOnline(Context context) {

		// A missing value reads as false, so an install that never saved a login type reports it
		// as not online.
		return context.getSharedPreferences("systemSetting", Context.MODE_PRIVATE)
				.getBoolean("LoginType", false);

	}
	
	/**
	  * set login success type
	  * @param type
	  * */
	 public static void setLoginSuccessType(Context context , int type){
		 
		 SharedPreferences sp = context.getSharedPreferences("systemSetting",
					Context.MODE_PRIVATE);
			sp.edit().putInt("LoginSuccessType", type).commit();
	 }
	 
	 /**
	  * get login success type
	  * */
	 public static int getLoginSuccessType(Context context) {


		SharedPreferences sp = context.getSharedPreferences("systemSetting", Context.MODE_PRIVATE);
		// Reads 0 until setLoginSuccessType has stored a value.
		return sp.getInt("LoginSuccessType", 0);
	 }
	 
	 /***
	  * 保存纬度
	  * @param context
	  * @param latitude
	  */
	 public static void setLatitude(Context context , double latitude){

		SharedPreferences sp = context.getSharedPreferences("systemSetting_pos", Context.MODE_PRIVATE);
		// SharedPreferences has no double type, so coordinates are narrowed to float, keeping
		// about seven significant digits; e.g. 40.8234567 is saved as roughly 40.82346, and the
		// getters widen it back to double.
		sp.edit().putFloat("pos_lati", (float)latitude).commit();
	 }
	 
	 /***
	  * 设置经度
	  * @param context
	  * @param longitude
	  */
	 public static void setLongitude(Context context , double longitude){

		SharedPreferences sp = context.getSharedPreferences("systemSetting_pos", Context.MODE_PRIVATE);
		sp.edit().putFloat("pos_long", (float)longitude).commit();
	 }
	 
	 /***
	  * 获取纬度
	  * @param context
	  */
	 public static double getLatitude(Context context){

		SharedPreferences sp = context.getSharedPreferences("systemSetting_pos", Context.MODE_PRIVATE);
		// 40.82 and 111.65 are the fallbacks when no position has been saved; widening keeps the
		// float's binary value, so 40.82f comes back as about 40.8199997 rather than exactly
		// 40.82.
		return sp.getFloat("pos_lati", 40.82f);
	 }
	 
	 /**
	  * 获取经度
	  * @param context
	  */
	 public static double getLongitude(Context context){
		SharedPreferences sp = context.getSharedPreferences("systemSetting_pos", Context.MODE_PRIVATE);
		return sp.getFloat("pos_long", 111.65f);
	 }

	 /**
	  * 是否显示输入车牌号提示对话框
	  */
	 public static boolean isShowInputCarTip(Context context){
		 // Reads true until setShowInputCarTip stores false, so the tip shows by default.
		 return context.getSharedPreferences("systemSetting", Context.MODE_PRIVATE)
					.getBoolean("isShowInputCarTip", true);
	 }
	 

	 /**
	  * 保存 是否显示输入车牌号提示对话框
	  */
	 public static void setShowInputCarTip(Context context, boolean b){
		 SharedPreferences sp = context.getSharedPreferences("systemSetting", Context.MODE_PRIVATE);
		 sp.edit().putBoolean("isShowInputCarTip", b).commit();
	 }
}
