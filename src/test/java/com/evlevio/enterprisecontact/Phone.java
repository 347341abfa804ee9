package com.evlevio.enterprisecontact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Drives the app under Robolectric as a phone would: starts the launcher activity named in the
 * manifest, lets the app's threads and handlers run, and follows each activity the app starts.
 */
public class Phone {
	/** The activity on top: the last one the app started. */
	public Activity top;
	private final List<Activity> started = new ArrayList<Activity>();
	/** Intents the app sent to other apps (browser, installer, settings, SMS...). */
	public final List<Intent> outside = new ArrayList<Intent>();

	/** Starts the manifest's MAIN/LAUNCHER activity. */
	public Activity launch() {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		return start(intent);
	}

	/** Starts the activity an intent names, as the system would. */
	public Activity start(Intent intent) {
		try {
			ComponentName c = intent.getComponent();
			Class<? extends Activity> cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
			top = Robolectric.buildActivity(cls, intent).setup().get();
			started.add(top);
			return top;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lets the app run for about the given time (the main looper's clock moves with it), starting
	 * each activity the app asks for. Returns the activity on top.
	 */
	public Activity run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			step();
		} while (System.currentTimeMillis() < end);
		return top;
	}

	/** Runs until the condition holds, or the time is up; returns whether it holds. */
	public boolean runUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			step();
		}
		return condition.getAsBoolean();
	}

	/** Runs until an activity of the given class is on top, or the time is up. */
	public <T extends Activity> T runUntil(Class<T> cls, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!cls.isInstance(top) && System.currentTimeMillis() < end) {
			step();
		}
		return cls.isInstance(top) ? cls.cast(top) : null;
	}

	/** Runs until the app has started an activity of the given class (it may be gone again), or the time is up. */
	public <T extends Activity> T runUntilStarted(Class<T> cls, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			for (Activity a : started) {
				if (cls.isInstance(a)) {
					return cls.cast(a);
				}
			}
			step();
		}
		return null;
	}

	/** Runs until a dialog is showing, or the time is up; returns it. */
	public Dialog runUntilDialog(long millis) {
		return runUntilDialog("", millis);
	}

	/** Runs until a dialog showing the given text is up, or the time is up; returns it. */
	public Dialog runUntilDialog(String text, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing() && texts(d.getWindow().getDecorView()).toString().contains(text)) {
				return d;
			}
			step();
		}
		return null;
	}

	/**
	 * Runs until a dialog is showing or an activity of the given class is on top, or the time is up;
	 * returns the dialog, or null when the activity came first (or neither came).
	 */
	public Dialog runUntilDialogOr(Class<? extends Activity> cls, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!cls.isInstance(top) && System.currentTimeMillis() < end) {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) {
				return d;
			}
			step();
		}
		return null;
	}

	private void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null
					&& next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				start(next);
			} else {
				outside.add(next);
			}
		}
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The visible texts of a view tree: texts, and hints of empty fields. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			if (t.getText().length() > 0) {
				boolean hidden = t.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod;
				out.add(hidden ? t.getText().toString().replaceAll(".", "\u2022") : t.getText().toString());
			} else if (t.getHint() != null && t.getHint().length() > 0) {
				out.add("[" + t.getHint() + "]");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/**
	 * The tabs a tab host screen added. Under Robolectric a TabActivity's TabHost is a shadow that
	 * only records its tabs; their contents are started with {@link #openTab}.
	 */
	@SuppressWarnings("unchecked")
	public static List<TabHost.TabSpec> tabSpecs(TabActivity a) {
		try {
			java.lang.reflect.Field f = ShadowTabHost.class.getDeclaredField("tabSpecs");
			f.setAccessible(true);
			return new ArrayList<TabHost.TabSpec>((List<TabHost.TabSpec>) f.get(Shadow.extract(a.getTabHost())));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The tab names of a tab host screen (the tags the tabs were added under). */
	public static List<String> tabs(TabActivity a) {
		List<String> out = new ArrayList<String>();
		for (TabHost.TabSpec spec : tabSpecs(a)) {
			out.add(spec.getTag());
		}
		return out;
	}

	/** Starts the content activity of a tab, as a child of its tab host, as the tab host would. */
	public Activity openTab(TabActivity host, int index) {
		Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tabSpecs(host).get(index))).getContentAsIntent();
		try {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			shadowOf(c.get()).setParent(host);
			return c.setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One screen as text: its class, the texts on it, its tabs and any dialog showing. */
	public static String describe(Activity a) {
		StringBuilder b = new StringBuilder("== " + a.getClass().getSimpleName() + "\n");
		b.append("   texts: ").append(texts(a.getWindow().getDecorView())).append("\n");
		if (a instanceof TabActivity) {
			b.append("   tabs: ").append(tabs((TabActivity) a)).append("\n");
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			b.append("   dialog: ").append(texts(d.getWindow().getDecorView())).append("\n");
		}
		return b.toString();
	}
}
