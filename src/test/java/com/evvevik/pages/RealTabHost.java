/*
 * Robolectric shadows, registered through @Implements, that bring back real tab behaviour. The
 * empty shadows let TabHost, TabSpec and TabActivity run their own framework code. TabPages
 * replaces LocalActivityManager's start, lookup, resume and pause so that tab pages become real
 * child activities driven by ActivityController. Each manager's TabPages holds three pieces of
 * state: the pages by tab id, whether the group is resumed, and the page shown last. startActivity
 * reads and updates all three, while dispatchResume and dispatchPause set the resumed flag and
 * bring the pages in line with it.
 */
package com.evvevik.pages;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Replaces Robolectric's TabHost shadow, which keeps tab specs in a list of its own, adds no tab indicators to the
 * TabWidget and starts no tab content: with no methods of its own, the real TabHost runs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** The same for TabSpec: the real indicator and content strategies. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** TabActivity's own getTabHost (the TabHost of its content view), where the shadow makes a TabHost of its own. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	/**
	 * A tab's intent starts its page as a child of the tab activity, as LocalActivityManager does on a device (whose
	 * ActivityThread path Robolectric lacks): built, given its parent, created and started without a window of its own,
	 * so the TabHost puts the page's decor view into the tab content, where it is laid out. As on a device the manager
	 * keeps its own state: a page started before the tab activity's resume hands on to it (dispatchResume, from
	 * ActivityGroup.onResume) stays created and started, and the page shown last resumes then, after the tab activity's
	 * own onCreate and onResume (the screen's menu lists and header come first, then the page's own); a page started in
	 * a resumed manager resumes at once, and the page it leaves pauses.
	 */
	@Implements(LocalActivityManager.class)
	public static class TabPages {
		@RealObject
		LocalActivityManager real;
		/**
		 * Keyed by tab id: a page is built once and reused when its tab shows again, so its views
		 * and state survive switching tabs.
		 */
		final HashMap<String, ActivityController<? extends Activity>> pages = new HashMap<String, ActivityController<? extends Activity>>();
		boolean resumed;
		/**
		 * Null until the first startActivity call; dispatchResume resumes only this page.
		 */
		ActivityController<? extends Activity> current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> page = pages.get(id);
			// The parent is read on every call but is only used when a new page is built, so that
			// page's getParent is the tab activity.
			Activity parent = (Activity) ReflectionHelpers.getField(real, "mParent");
			// In a resumed tab screen one page runs at a time: the page it leaves pauses, a page shown again resumes.
			for (ActivityController<? extends Activity> other : pages.values()) {
				// For a new id, page is still null here, so every other resumed page pauses; the
				// isResumed check keeps a page from being paused twice.
				if (resumed && other != page && other.get().isResumed()) {
					other.pause();
				}
			}
			if (page == null) {
				// The class comes from the intent's component name: Class.forName throws
				// ClassNotFoundException for an unknown name, and asSubclass throws
				// ClassCastException for a class that is not an Activity.
				page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				Shadows.shadowOf(page.get()).setParent(parent);
				// postCreate gets no saved state; resume is held back until the group itself is
				// resumed, as checked below.
				page.create().start().postCreate(null);
				pages.put(id, page);
			}
			if (resumed && !page.get().isResumed()) {
				page.resume();
			}
			current = page;
			// The TabHost takes this window's decor view as the tab's content.
			return page.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> page = pages.get(id);
			// Null for an id that no startActivity has built yet, rather than an exception.
			return page == null ? null : page.get();
		}

		@Implementation
		protected void dispatchResume() {
			// Setting the flag first means every later startActivity resumes its page at once.
			resumed = true;
			if (current != null && !current.get().isResumed()) {
				current.resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			// Every resumed page pauses, current or not, and pages started afterwards stay created
			// and started until the next dispatchResume.
			resumed = false;
			for (ActivityController<? extends Activity> page : pages.values()) {
				if (page.get().isResumed()) {
					page.pause();
				}
			}
		}
	}
}
