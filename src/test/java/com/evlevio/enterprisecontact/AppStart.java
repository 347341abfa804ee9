package com.evlevio.enterprisecontact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.evlevio.enterprisecontact.activity.LoginActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (not a test: it asserts nothing; surefire's default run skips it). Starts the
 * server stand-in, launches the app's launcher activity from the manifest as a phone does, types
 * -Dnumber and -Dpassword where the login screen asks, and prints each screen it reaches, its
 * visible texts and any dialog it shows, again whenever they change; -Denterprise=N taps row N of
 * the enterprise chooser (1 = the first enterprise under its header); on the main screen it opens each tab.
 *
 *   mvn -q -o test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dnumber=13800000001 -Dpassword=zw2014
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		stubserver.EnterpriseServer server = stubserver.EnterpriseServer.start();
		// the phone's contacts, call-log and SMS providers (stand-ins in stubs/phoneproviders)
		com.evlevio.personalcontacts.PhoneData.install();
		try {
			Phone phone = new Phone();
			Activity shown = phone.launch();
			String screen = Phone.describe(shown);
			System.out.println(screen);
			boolean typed = false;
			boolean picked = false;
			long end = System.currentTimeMillis() + Long.getLong("start.seconds", 60) * 1000;
			while (System.currentTimeMillis() < end) {
				shown = phone.run(500);
				if (!(shown instanceof TabActivity) && !Phone.describe(shown).equals(screen)) {
					screen = Phone.describe(shown);
					System.out.println(screen);
				}
				if (!typed && shown instanceof LoginActivity && System.getProperty("number") != null) {
					typed = true;
					((EditText) shown.findViewById(R.id.edittext_login_cellphone)).setText(System.getProperty("number"));
					((EditText) shown.findViewById(R.id.edittext_login_password)).setText(System.getProperty("password", ""));
					System.out.println("   (typed the number and password, pressed the login button)");
					shown.findViewById(R.id.button_login).performClick();
				}
				ListView chooser = (ListView) shown.findViewById(R.id.listview);
				if (!picked && chooser != null && chooser.getChildCount() > 1 && System.getProperty("enterprise") != null) {
					picked = true;
					System.out.println("   (tapped row " + System.getProperty("enterprise") + " of the enterprise chooser)");
					shadowOf(chooser).performItemClick(Integer.getInteger("enterprise"));
				}
				if (shown instanceof TabActivity) {
					phone.run(3000);
					System.out.println(Phone.describe(shown));
					List<String> tabs = Phone.tabs((TabActivity) shown);
					for (int i = 0; i < tabs.size(); i++) {
						System.out.println("-- tab " + tabs.get(i));
						System.out.println(Phone.describe(phone.openTab((TabActivity) shown, i)));
					}
					break;
				}
			}
		} finally {
			server.stop();
		}
	}
}
