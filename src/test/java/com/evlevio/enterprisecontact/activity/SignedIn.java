package com.evlevio.enterprisecontact.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.evlevio.enterprisecontact.Phone;
import com.evlevio.enterprisecontact.model.LoginInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.db.FreshDatabase;
import com.evlevio.enterprisecontact.util.serverinterface.LoginInterface;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

/**
 * A seeded user signed in through the app's own network login (stored as the login screen stores
 * it), the main screen started as the login starts it (its first directory load runs against the
 * server stand-in), and its tabs' screens started from the tab specs with the main screen as
 * their parent, as its tab host embeds them.
 */
final class SignedIn {
	private SignedIn() {
	}

	static UserInfo as(String number, String password) throws Exception {
		for (String name : new String[] { "db.UserInfoDao", "db.DepartmentInfoDao", "db.FavoriteGroupInfoDao",
				"db.FavoriteUserInfoDao", "serverinterface.FavoriteGroupInfoInterface",
				"serverinterface.FavoriteUserInfoInterface", "serverinterface.UserInfoInterface",
				"serverinterface.ShareInterface", "serverinterface.SessionInfoInterface" }) {
			Field f = Class.forName("com.evlevio.enterprisecontact.util." + name).getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FreshDatabase.open(a);
		GlobalUtil.setUserInfo(null);
		a.getSharedPreferences("userLoginInfo", 0).edit().putString("userName", number)
				.putString("password", password).commit();
		LoginInfo info = LoginInterface.loginAsNet(a);
		for (UserInfo u : info.getUserInfoList()) {
			if (number.equals(u.getCellPhone())) {
				UserInfo.storeUserInfo(a, u);
				GlobalUtil.setUserInfo(u);
				return u;
			}
		}
		throw new IllegalStateException("no user " + number + ": " + info.getResult());
	}

	/** Starts the main screen and lets its first directory load finish. */
	static EnterpriseContactMain main(Phone phone) {
		EnterpriseContactMain main = (EnterpriseContactMain) phone
				.start(new Intent(RuntimeEnvironment.getApplication(), EnterpriseContactMain.class));
		directoryLoaded(phone);
		return main;
	}

	/** Lets the main screen just started run its directory load (a second on, under a progress dialog) to its end. */
	static void directoryLoaded(Phone phone) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		phone.runUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				|| !ShadowDialog.getLatestDialog().isShowing(), 60000);
	}

	/** The screen of the main screen's tab with that label, embedded in the main screen. */
	static <T extends Activity> T tab(EnterpriseContactMain main, int label, Class<T> cls) {
		ShadowTabHost host = Shadow.extract(main.getTabHost());
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getSpecByTag(main.getString(label)));
		ActivityController<T> c = Robolectric.buildActivity(cls, spec.getContentAsIntent());
		shadowOf(c.get()).setParent(main);
		return c.setup().get();
	}
}
