/*
 * Holds process-wide state and helpers for a contacts app, as the Android application object.
 * onCreate stores the application in static fields, opens the database, may register a shared SMS
 * content observer, configures the image loader, reads remote config and starts a one-shot
 * location request that writes to preferences. Static getters load user and version info lazily;
 * the version lookup reads the static context, so it must run after onCreate. getCallerInfo
 * resolves a phone number against the enterprise user table and then the device contacts. Other
 * helpers mask numbers, build share text, test carrier prefixes and map emoticon codes.
 */
package com.evlevio.enterprisecontact.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.PhoneInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.model.VersionInfo;
import com.evlevio.enterprisecontact.observer.SmsContentObserver;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.db.DBUtil;
import com.evlevio.enterprisecontact.util.db.DepartmentInfoDao;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.evlevio.personalcontacts.entity.CallLogDataBean;
import com.evlevio.personalcontacts.entity.ContactDataBean;
import com.evlevio.personalcontacts.entity.SmsThreadDataBean;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Static fields are shared by the whole process; instance fields live on the application object
 * itself.
 */
public class GlobalUtil extends FrontiaApplication {
	public static final boolean isMWVersion = false;
	public static final boolean isHiddenNumber = true; // 是否隐藏号码
	public static final boolean showUserListAsDialog = false; // 用户选择列表是否显示成对话框形式
	public static final boolean isShowContactInitSuccess = false; // {初始化通讯录数据库显示成功提示}
	public static final boolean isShowContactUpdateSuccess = false; // {更新通讯录显示成功提示}
	public static final boolean isEnableFileLog = false; // {开启日志记录}
	public static final boolean isEnableBaiduPush = true;
	// 是否显示网络同步通讯录提示
	public static boolean isShowNetSyncTip = false;
	public static final boolean isEnableBaiduLocation = true;
	// 需要隐藏的号码
	public static String hiddenNumbers = ",";
	// 电信号码正则
	public static final String TELECOM_NUMBER_REGULAR_EXPRESSION = "^(133|153|170|177|180|181|189|199).*$";
	// 联系人数据
	public static List<ContactDataBean> contactsListData;
	// 通话记录数据
	public static List<CallLogDataBean> callLogListData;
	// 短信线程数据
	public static List<SmsThreadDataBean> smsThreadData;

	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	private WindowManager.LayoutParams wmFullParams = new WindowManager.LayoutParams();

	// 用户信息
	private static UserInfo userInfo;
	// 获取版本信息
	private static VersionInfo versioninfo;
	// 来电窗口最长显示时间
	public static int CALL_WINDOW_MAX_SHOW_DURAIN = 30000;
	// 字体大小
	public static final int[] font_sizes = new int[] { 15, 20, 30, 40 };
	/**
	 * Set in onCreate; setVersioninfo and isUseSMSSDK read it, so they need onCreate to have run.
	 */
	private static Context context;

	private static SmsContentObserver m_Smsobserver = null;

	public static String body = null;

	public static String currentSessionId = null;

	// 获得分享内容
	public static String getShareMessage(Context context) {
		Resources resources = context.getResources();
		String fullMsg = resources.getString(R.string.app_download);
		String appName = resources.getString(R.string.app_name);
		fullMsg = fullMsg.replaceAll("\\{appName\\}", appName);

		String appUrl = "http://www.app-download.example/m";

		if ("云翼通讯录".equals(appName)) {
			appUrl = "http://www.app-download.example/m";
		} else if ("工商局通讯录".equals(appName)) {
			appUrl = "http://d.app-download.example/d?1477";
		} else if ("翼校通讯录".equals(appName)) {
			appUrl = "http://d.app-download.example/d?1689";
		} else if ("农垦通讯录".equals(appName)) {
			appUrl = "http://203.0.113.10:8012/m";
		}

		return fullMsg.replaceAll("\\{appUrl\\}", appUrl + "");
	}

	/**
	 * Created on the first call only; later calls ignore their context and return the same
	 * instance. new Handler() binds to the calling thread's Looper, so the first call must come
	 * from a thread that has one.
	 */
	public static SmsContentObserver getM_Smsobserver(Context context) {
		if (m_Smsobserver == null) {
			m_Smsobserver = new SmsContentObserver(context, new Handler());
		}

		return m_Smsobserver;
	}

	/**
	 * registerObserver and unRegisterObserver act on whichever instance is stored at the time they
	 * run.
	 */
	public static void setM_Smsobserver(SmsContentObserver m_Smsobserver) {
		GlobalUtil.m_Smsobserver = m_Smsobserver;
	}

	/**
	 * Guards against registering the observer twice; unRegisterObserver clears it.
	 */
	private static boolean mRegistered = false;

	public static void registerObserver(Context context) {
		try {
			Log.d(TAG, "云翼通讯录启动短信监听");
			if (context == null) {
				Log.d(TAG, "context is null");
			} else if (context.getContentResolver() == null) {
				Log.d(TAG, "getContentResolver is null");
			} else {
				if (mRegistered) {
					Log.d(TAG, "Observer already registered.");
				} else {
					mRegistered = true;
					context.getContentResolver().registerContentObserver(
							Uri.parse("content://sms/"), true,
							getM_Smsobserver(context));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "云翼通讯录启动短信监听异常");
		}
	}

	public static void unRegisterObserver(Context context) {
		try {
			Log.d(TAG, "云翼通讯录关闭短信监听");
			// Cleared before unregistering, so a later registerObserver registers again even if
			// this call throws.
			mRegistered = false;
			context.getContentResolver().unregisterContentObserver(
					getM_Smsobserver(context));

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "云翼通讯录关闭短信监听异常");
		}
	}

	private static final String TAG = GlobalUtil.class.getName();

	/**
	 * Returns the same object each time, so changes one caller makes are seen by later callers.
	 */
	public WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}

	public WindowManager.LayoutParams getMywmFullParams() {
		return wmFullParams;
	}

	/**
	 * Cached after the first load; setUserInfo(null) makes the next call load from storage again.
	 */
	public static UserInfo getUserInfo(Context context) {
		if (userInfo == null) {
			userInfo = UserInfo.loadUserInfo(context);
		}
		return userInfo;
	}

	public static void setUserInfo(UserInfo userInfo) {
		GlobalUtil.userInfo = userInfo;
	}

	public static VersionInfo getVersioninfo() {
		if (versioninfo == null) {
			setVersioninfo();
		}
		return versioninfo;
	}

	/**
	 * A fresh VersionInfo is stored before the lookup, so on NameNotFoundException it stays empty
	 * and "" is returned; getVersioninfo will not retry, because the field is no longer null.
	 */
	public static String setVersioninfo() {
		PackageInfo pinfo;
		String vname = "";
		try {
			versioninfo = new VersionInfo();
			context.getPackageName();
			// Queries this fixed package name rather than the one reported by the context.
			pinfo = context.getPackageManager().getPackageInfo(
					"com.evlevio.enterprisecontact",
					PackageManager.GET_CONFIGURATIONS);
			versioninfo.setVersionCode(pinfo.versionCode);
			versioninfo.setVersionName(pinfo.versionName);
			vname = versioninfo.getVersionName();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return vname;
	}

	// 获取手机信息
	public static PhoneInfo getPhoneInfo(Activity activity) {
		// Fields are filled in order; an exception stops filling and the partly filled object is
		// still returned.
		PhoneInfo phoneInfo = new PhoneInfo();
		try {
			TelephonyManager phoneMgr = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Concatenated without separators.
			phoneInfo.setPhoneName(Build.MANUFACTURER + Build.BRAND
					+ Build.MODEL);
			Log.d("DISPLAY", Build.DISPLAY + Build.PRODUCT);
			phoneInfo.setSdkVersion(Build.VERSION.RELEASE);
			phoneInfo.setOther(phoneMgr.getLine1Number());// 获取本机号码
			String imsi = phoneMgr.getSubscriberId();
			// 国际移动用户识别码
			phoneInfo.setImsi(imsi);
			phoneInfo.setClientVersion(getVersioninfo().getVersionName());
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			phoneInfo.setScreenHeight(dm.heightPixels);
			phoneInfo.setScreenWidth(dm.widthPixels);
			String deviceId = phoneMgr.getDeviceId();
			phoneInfo.setDeviceId(deviceId);
			// 取出MSISDN
			String tel = phoneMgr.getLine1Number();
			String imei = phoneMgr.getSimSerialNumber();
			// ICCID
			phoneInfo.setImei(imei);
			Log.d("tel", tel);
			Log.d("imei", imei);
		} catch (Exception e) {
			Log.e("获取手机信息失败", e.getMessage());
		}
		return phoneInfo;
	}

	/**
	 * 获取拨打着用户的信息
	 * 
	 * @param context
	 * @return caller[0]对方签名 caller[1]对方部门 caller[2]对方名称 caller[3]对方头像 caller[4]固定为"0" caller[5]对方职务 caller[6]对方用户id（仅企业用户）
	 */
	public static String[] getCallerInfo(Context context, String phoneNumber) {
		// Tries the number as given, then the form NumberUtil.getNumberFromHomephone derives, then
		// device contacts. Device-contact results have six elements, with no index 6, so callers
		// must check the length.
		String[] caller = null;
		if (phoneNumber == null || phoneNumber.equals(""))
			return null;
		UserInfoDao userInfoDao = UserInfoDao.getInstance(context);
		List<UserInfo> userList = userInfoDao.getRecordByPhoneNumber(phoneNumber);
		DepartmentInfoDao departmentInfoDao = DepartmentInfoDao.getInstance(context);
		try {
			if (userList == null || userList.size() == 0) {
				String telNumber = NumberUtil.getNumberFromHomephone(phoneNumber);
				userList = userInfoDao.getRecordByPhoneNumber(telNumber);
			}
			if (userList != null && userList.size() > 0) {
				// 优先选择上次登录企业中的用户，否则取第一个
				UserInfo userInfo = null;
				String lastLoginEnterpriseId = SystemPreference
						.getLastLoginEnterpriseId(context);
				// The loop does not break, so the last match wins: for users [A(e1), B(e2), C(e1)]
				// and last login e1, C is chosen.
				if (lastLoginEnterpriseId != null
						&& lastLoginEnterpriseId.trim().length() > 0) {
					for (int i = 0; i < userList.size(); i++) {
						if (lastLoginEnterpriseId.equals(userList.get(i)
								.getEnterpriseId())) {
							userInfo = userList.get(i);
						}
					}
				}
				// With no last-login id, or no user in that enterprise, the first user in the list
				// is used.
				if (userInfo == null) {
					userInfo = userList.get(0);
				}

				boolean withEnterpriseName = SystemPreference
						.getWithEnterpriseName(context);
				// The department text is built from the parent chain of the user's department,
				// with the enterprise name added if the preference asks for it.
				String departmentName = departmentInfoDao.getParentDepartmentNames(userInfo.getDepartmentId(), withEnterpriseName);
				caller = new String[7];
				caller[0] = userInfo.getSignature();
				caller[1] = departmentName;
				caller[2] = userInfo.getUserName();
				caller[3] = userInfo.getPicture();
				caller[4] = "0";
				caller[5] = userInfo.getDuty();
				caller[6] = userInfo.getId();
			} else {
				caller = null;
				Log.d("用户没找到", phoneNumber);
			}
		} catch (Exception e) {
			caller = null;
			e.printStackTrace();
		}

		// Runs when the enterprise lookup found nothing or threw, and only if the preference
		// allows showing local contacts.
		if (caller == null && SystemPreference.getShowCallTipLocalUser(context)) {
			// 在联系人中查找
			ContentResolver cr = context.getContentResolver();
			// 查询的字段
			String[] projection = { Contacts.DISPLAY_NAME,
					CommonDataKinds.Phone.NUMBER, Contacts.Photo.PHOTO_ID };
			// 按照电话号码查询
			Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
					CommonDataKinds.Phone.NUMBER + "=?", new String[] { phoneNumber }, null);
			try {
				// Each row overwrites caller, so the last row wins; with no rows caller stays
				// null.
				while (cursor.moveToNext()) {
					// 取得联系人名字
					int nameFieldColumnIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
					String name = cursor.getString(nameFieldColumnIndex);
					String photo_id = cursor.getString(cursor.getColumnIndex(Contacts.Photo.PHOTO_ID));
					// PHOTO_ID is null for contacts without a photo.
					if (photo_id == null)
						photo_id = "";
					caller = new String[6];
					caller[0] = "";
					caller[1] = "本机联系人";
					caller[2] = name;
					caller[3] = photo_id;
					caller[4] = "0";
					caller[5] = "";
				}
				cursor.close();
			} catch (Exception e) {
				caller = null;
				cursor.close();
				e.printStackTrace();
			}
		}
		return caller;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Both statics are set before DBUtil and registerObserver run, because the code that
		// follows relies on them.
		context = this;
		MY_SELF = this;
		DBUtil.initial(context);
		// 短信提醒: the observer runs while the setting is on (SystemPreference switches it later)
		if (SystemPreference.getEnableeSMSTip(context)) {
			registerObserver(context);
		}
		// imageOptionsDefault is a static field built at class load, so it is ready here. LIFO
		// makes the most recently requested images load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPriority(Thread.NORM_PRIORITY-2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(imageOptionsDefault).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		String hNumbers = MobclickAgent.getConfigParams(context,"hiddenNumbers");
		if(hNumbers!=null&&hNumbers.length()>2){
			hiddenNumbers= hNumbers;
		}
		//百度定位
		final LocationClient mLocationClient = new LocationClient(getApplicationContext());
		// Only the listed location types count as a usable fix; the first one is saved to
		// preferences and stops the client, so the position is recorded once per start. Other
		// types leave the client running.
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				try {
					int type = location.getLocType();
					// 取得有效位置的定位结果类型
					if (type == 61 ||
							type == 65 ||
							type == 66 ||
							type == 67 ||
							type == 68 ||
							type == 161 ) {
						SystemPreference.setLatitude(context,
								location.getLatitude());
						SystemPreference.setLongitude(context,
								location.getLongitude());
						mLocationClient.stop();
					}
				} catch (Exception e) {

				}
			}
		});
		mLocationClient.start();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.d("onTermiate", "关闭数据库");
		// Closes the shared database opened by DBUtil.initial in onCreate.
		DBUtil.getInstance(context).close();
	}

	// 成员变量
	private HashMap<String, String> hsp;

	public static final int NOTICE_SYNC_DEP = 1800;
	public static final String USEFUL_NUMBER_ENTERPRISE_ID = "20131219094233689";
	public static final String USEFUL_NUMBER_USER_ID = "20131219094428443";
	public static final int UNI_NF_ID = 1205291157;
	public static final int UNI_NF_ID_NOTICE = 201200817;
	public static final String DEMO_ENTERPRISE_ID = "20130000000000001";
	public static final int MESSAGE_SESSION_MAX_USER = 100;
	/**
	 * 获取密钥key值
	 * 
	 * @param context
	 * @return
	 */
	public static String getSavedLoginInfoKey(Activity context) {
		PhoneInfo pInfo = GlobalUtil.getPhoneInfo(context);
		String deviceId = pInfo.getDeviceId();
		String imsi = pInfo.getImsi();
		String key = MD5Util.toMd5(new String(deviceId + "_" + imsi).getBytes());
		return key;
	}

	public HashMap<String, String> getHsp() {
		return hsp;
	}

	public void setHsp(HashMap<String, String> hsp) {
		this.hsp = hsp;
	}

	private Handler handler;

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private static GlobalUtil MY_SELF;

	/**
	 * Null until onCreate has set MY_SELF.
	 */
	public static Context getContext() {
		return MY_SELF == null ? null : MY_SELF.getApplicationContext();
	}

	public Handler getHandler2() {
		return handler2;
	}

	public void setHandler2(Handler handler2) {
		this.handler2 = handler2;
	}

	public Handler getHandler3() {
		return handler3;
	}

	public void setHandler3(Handler handler3) {
		this.handler3 = handler3;
	}

	private Handler handler2;
	private Handler handler3;// 声明一个Handler

	/**
	 * Fades each image URI in the first time it finishes loading, and shows it directly on later
	 * loads. The URI list is static and shared by all listeners, and it is synchronized because
	 * loads complete on several threads.
	 */
	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				// Assumes the target view is an ImageView; any other view type makes the cast
				// throw.
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// 500 ms fade.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * rawNumber must be non-null. Only the last four characters are masked: "12345678" gives
	 * "1234****", and any number of four characters or fewer becomes plain "****".
	 */
	public static String getHiddenNumber(String rawNumber) {
		String hiddenNumber;
		if (rawNumber.length() > 4) {
			hiddenNumber = rawNumber.substring(0, rawNumber.length() - 4) + "****";
		} else {
			hiddenNumber = "****";
		}
		return hiddenNumber;
	}

	public static boolean isUseSMSSDK() {
		// True only when the remote parameter is exactly "1"; a missing value gives false.
		String isUse = MobclickAgent.getConfigParams(context, "useSMSSDK");
		return "1".equals(isUse);
	}

	// 默认圆角
	public static int defaultCornerPx = 5;
	public static DisplayImageOptions imageOptionsDefault = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(defaultCornerPx)).build();
	/**
	 * Same caching as the default options, with a corner radius of 200 px.
	 */
	public static DisplayImageOptions imageOptionsCircle = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(200)).build();

	public static boolean isChinatelecomUser(String cellphone) {
		// String.matches must cover the whole string: a three-digit prefix plus eight digits, so
		// "18912345678" passes and "+8618912345678" does not.
		return cellphone!=null&&cellphone.matches("(133|153|170|177|180|181|189|199)[\\d]{8}");
	}
	// 动态表情列表
	public static Integer[] smailFaceList = { R.drawable.smiley_0,
			R.drawable.smiley_1, R.drawable.smiley_2, R.drawable.smiley_3,
			R.drawable.smiley_4, R.drawable.smiley_5, R.drawable.smiley_6,
			R.drawable.smiley_7, R.drawable.smiley_8, R.drawable.smiley_9,
			R.drawable.smiley_10, R.drawable.smiley_11, R.drawable.smiley_12,
			R.drawable.smiley_13, R.drawable.smiley_14, R.drawable.smiley_15,
			R.drawable.smiley_16, R.drawable.smiley_17, R.drawable.smiley_18,
			R.drawable.smiley_19, };

	// 文本表情列表
	public static String[] SMAIL_FACES = new String[GlobalUtil.smailFaceList.length];
	static {
		for (int i = 0; i < SMAIL_FACES.length; i++) {
			SMAIL_FACES[i] = "[ecafeliams_" + i + "]";
		}
	}
}
