/*
 * Builds the tab screen for a page number, takes the content intent of one of its tabs, and starts
 * that activity with the tab screen as parent. The tab screen only goes through create, while the
 * page goes through full setup after its parent is set. The tab screen is then stored in
 * SessionStore under STREAMER_TAB_ACTIVITY_CONTEXT.
 */
package com.evvevik.snap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import com.evvevik.util.common.EventBus;
import com.evvevik.util.common.SessionStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens a page the way its tab screen (201 or 701) does: the tab screen of the page map is created,
 * and the page starts from the intent of its tab, with the tab screen as its parent.
 */
final class TabScreen {

	private TabScreen() {
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(short tabScreenId, String tab) {
		Intent screen = EventBus.getInstance().createIntent(RuntimeEnvironment.getApplication(), tabScreenId);
		// Only create is called on the tab screen, which builds its TabHost and specs without
		// starting or resuming it.
		Activity tabs = Robolectric.buildActivity((Class<Activity>) classOf(screen), screen).create().get();
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		Intent content = shadowOf(shadowOf(host).getSpecByTag(tab)).getContentAsIntent();
		ActivityController<Activity> page = Robolectric.buildActivity((Class<Activity>) classOf(content), content);
		// The parent is set before setup because setup runs the page's create, start and resume,
		// and anything that looks up the parent during those steps needs it already in place.
		shadowOf(page.get()).setParent(tabs);
		page.setup();
		SessionStore.getInstance().put("STREAMER_TAB_ACTIVITY_CONTEXT", tabs);
		return (T) page.get();
	}

	private static Class<?> classOf(Intent intent) {
		try {
			// A class name that cannot be loaded becomes an IllegalStateException, so open
			// declares no checked exception.
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
