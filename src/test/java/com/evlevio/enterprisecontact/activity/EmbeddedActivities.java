package com.evlevio.enterprisecontact.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for an ActivityGroup's LocalActivityManager, whose embedding Robolectric cannot run:
 * starts the child activity with the group as its parent and hands back its window, not attached
 * to the window manager, for the group to place in its own layout.
 */
@Implements(LocalActivityManager.class)
public class EmbeddedActivities {
	@RealObject
	private LocalActivityManager real;
	private Activity current;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			shadowOf(c.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
			current = c.create().start().postCreate(null).resume().get();
			return current.getWindow();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current;
	}
}
