/*
 * Wraps Android's PackageManager for questions about installed apps and APK files. It checks
 * whether a package exists, converts PackageInfo into MyPackageInfo, launches or uninstalls an
 * app, and reads version codes. ConvertInfo is the single conversion path: it copies the label,
 * package name, version name, version code and icon, and is shared by getMyPackageInfo,
 * getInstalledApps and getApkInfo. Lookups that hit NameNotFoundException or a failed launch are
 * turned into false, null or -1 instead of propagating.
 */
package com.evlevio.enterprisecontact.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.evlevio.enterprisecontact.model.MyPackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 包管理工具类
 * 
 */
public class PackageUtil {
	
	/**
	 * getApkInfo and getVersionCode are instance methods, so callers need an instance for those
	 * two; every other method is static.
	 */
	public PackageUtil() {
	}

	/**
	 * Lists only non-system packages that have a version name, and calls prettyPrint on each
	 * converted entry.
	 */
	private static void listPackages(Context context) {
		ArrayList<MyPackageInfo> apps = getInstalledApps(context, false); /* false = no system packages */
		final int max = apps.size();
		for (int i = 0; i < max; i++) {
			apps.get(i).prettyPrint();
		}
	}

	/**
	 * 获取PackageInfo中的内容提供者信息
	 * 
	 * @param pInfo
	 */
	public static void listProviders(PackageInfo pInfo) {
		// PackageInfo.providers is filled only when the info was requested with
		// PackageManager.GET_PROVIDERS. Otherwise it is null and nothing is logged.
		ProviderInfo[] lstProviders = pInfo.providers;
		if (lstProviders != null) {
			for (ProviderInfo provider : lstProviders) {
				Log.d("Example", "provider: " + provider.authority);
			}
		}
	}

	/**
	 * 判断某个软件是否安装
	 * 
	 * @param context
	 *            上下文对象
	 * @param packageName
	 *            要检测的应用包名
	 * @return
	 */
	public static boolean isPkgInstalled(Context context, String packageName) {
		boolean is_installed = false;

		PackageManager pm = context.getPackageManager();
		Log.v("pm.getPackageInfo(packageName, 0);", "");

		// The result depends only on whether a getPackageInfo call throws NameNotFoundException.
		// The calls inside the logging statements and the bare call after them give the same
		// answer, and the bare call's result is discarded.
		try {
			PackageInfo p = pm.getPackageInfo(packageName, 0);
			Log.v("p.applicationInfo.name",
					packageName + p.applicationInfo.className + ","
							+ p.applicationInfo.processName
							+ p.applicationInfo.manageSpaceActivityName);
			Log.v("pm.getPackageInfo(packageName, 0);", packageName
					+ pm.getPackageInfo(packageName, 0));
			pm.getPackageInfo(packageName, 0);

			// Reached only when none of the lookups above threw, so true means the package manager
			// knows the package.
			is_installed = true;
		} catch (NameNotFoundException e) {

		}

		return is_installed;
	}

	/**
	 * 将PackageInfo转换成MyPackageInfo
	 * 
	 * @param context
	 *            上下文对象
	 * @param packageName
	 *            包名
	 * @return PackageInfo
	 */
	public static MyPackageInfo getMyPackageInfo(Context context,
			String packageName) {
		PackageManager pm = context.getPackageManager();
		MyPackageInfo mpInfo = null;
		try {
			// If the package is not installed, the exception is logged and null is returned, so
			// callers must check for null before using the result.
			mpInfo = ConvertInfo(pm, pm.getPackageInfo(packageName, 0));
		} catch (NameNotFoundException e) {
			Log.i("软件未安装", packageName + "");
		}
		return mpInfo;
	}

	/**
	 * 获取系统已经安装的软件
	 * 
	 * @param context
	 *            上下文对象
	 * @param getSysPackages
	 * @return
	 */
	private static ArrayList<MyPackageInfo> getInstalledApps(Context context,
			boolean getSysPackages) {

		ArrayList<MyPackageInfo> res = new ArrayList<MyPackageInfo>();
		PackageManager pm = context.getPackageManager();

		// Flags 0 requests only the basic fields, which is all ConvertInfo reads.
		List<PackageInfo> packs = context.getPackageManager()
				.getInstalledPackages(0);

		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			// With getSysPackages false, packages whose versionName is null and packages flagged
			// as system packages are skipped.
			if ((!getSysPackages) && (p.versionName == null
					|| (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
				continue;
			}
			MyPackageInfo newInfo = ConvertInfo(pm, p);
			res.add(newInfo);
		}
		return res;
	}

	/**
	 * 将PackageInfo信息转换成MyPackageInfo信息
	 * 
	 * @param pm
	 *            应用程序包管理器
	 * @param p
	 *            包信息
	 * @return MyPackageInfo
	 */
	private static MyPackageInfo ConvertInfo(PackageManager pm, PackageInfo p) {
		MyPackageInfo newInfo = new MyPackageInfo();

		// loadLabel returns a CharSequence resolved through the package manager, so the display
		// name can be localized rather than the raw package name.
		newInfo.setAppname(p.applicationInfo.loadLabel(pm).toString()); // 软件名

		newInfo.setPname(p.packageName); // 软件包名

		Log.v("p.applicationInfo.name", p.applicationInfo.name + "");

		newInfo.setVersionName(p.versionName); // 当前版本名称
		newInfo.setVersionCode(p.versionCode); // 当前版本号码

		newInfo.setIcon(p.applicationInfo.loadIcon(pm)); // 图标
		return newInfo;
	}

	/**
	 * 获取APK包中的程序信息
	 */
	public MyPackageInfo getApkInfo(Context context, String archiveFilePath) {
		PackageManager pm = context.getPackageManager();
		// getPackageArchiveInfo returns null when the file cannot be parsed as a package. In that
		// case the method returns null instead of calling ConvertInfo.
		PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath,
				PackageManager.GET_ACTIVITIES);
		MyPackageInfo newInfo = null;
		if (info != null) {
			newInfo = ConvertInfo(pm, info);
		}
		return newInfo;
	}

	/**
	 * 打开制定包名的应用程序
	 * 
	 * @param context
	 *            上下文对象
	 * @param packageName
	 *            打开应用程序的包名
	 * @return
	 */
	public static boolean startApplication(Context context, String packageName) {
		boolean result = false;
		// Any exception thrown while resolving or starting the launch intent is caught and becomes
		// false. True only means startActivity returned without throwing.
		try {
			Intent intent = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			context.startActivity(intent);
			result = true;
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 获取某个应用程序的版本号
	 * 
	 * @param context
	 *            上下文对象
	 * @param packageName
	 *            要获取版本号的应用包名
	 * @return 返回指定应用程序的版本号,若出错则返回-1
	 */
	public int getVersionCode(Context context, String packageName) {
		int versionCode;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// A missing package makes this throw NameNotFoundException, which is mapped to -1.
			// Real version codes are read from packInfo.versionCode and printed along with the
			// version name.
			PackageInfo packInfo = packageManager.getPackageInfo(packageName,
					PackageManager.GET_CONFIGURATIONS);
			String version = packInfo.versionName;
			versionCode = packInfo.versionCode;
			System.out.println(version);
			System.out.println(versionCode);
		} catch (NameNotFoundException e) {
			versionCode = -1;
		}
		return versionCode;
	}

	/**
	 * 根据应用程序包名，卸载应用程序
	 * 
	 * @param context
	 * @param packageName
	 */
	public static void uninstallApplication(Context context, String packageName) {
		// A null name or a package that is not installed shows a toast and returns before any
		// intent is built. Otherwise ACTION_DELETE with a "package:" URI followed by the name
		// opens the system uninstall screen; the uninstall itself is not awaited.
		if (packageName == null || !isPkgInstalled(context, packageName)) {
			ToastUtil.makeText(context, "软件未卸载", Toast.LENGTH_LONG);
			return;
		}
		Uri packageURI = Uri.parse("package:" + packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
				packageURI);
		context.startActivity(uninstallIntent);
	}
}
