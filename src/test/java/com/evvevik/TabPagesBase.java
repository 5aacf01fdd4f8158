/*
 * Base for Robolectric tests that drive tab screens through the TabHost shadows listed in @Config,
 * on top of StandInsBase. tabScreen builds a tab screen for a page id and resumes only its child
 * pages. showTab must come after it: it switches the tab host to a tag, drains the main looper so
 * the child page gets created, then returns that child.
 */
package com.evvevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.os.Looper;

import com.evvevik.pages.RealTabHost;
import com.evvevik.util.common.EventBus;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Base of the tests that open pages as the tab hosts do (the real TabHost, see RealTabHost), with the stand-ins running. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.TabPages.class,
		RealTabHost.RealTabActivity.class })
public abstract class TabPagesBase extends StandInsBase {

	/**
	 * The tab screen of the page map (100, 201, 701), created and started: resuming it would need the trading server
	 * session. Its pages resume as the screen's resume hands on to them (the local activity manager's dispatchResume).
	 */
	protected static <T extends TabActivity> ActivityController<T> tabScreen(Class<T> type, short pageId) {
		// The build stops at start(). The intent that EventBus.createIntent makes carries the page
		// id.
		ActivityController<T> screen = Robolectric.buildActivity(type, EventBus.getInstance().createIntent(RuntimeEnvironment.getApplication(), pageId)).create().start();
		// The screen itself is never resumed, so its child pages are resumed directly through the
		// local activity manager.
		screen.get().getLocalActivityManager().dispatchResume();
		return screen;
	}

	/** Shows the tab: the tab host starts its page (page map id, parent_tab) as a child of the tab screen. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T showTab(TabActivity screen, String tag) {
		screen.getTabHost().setCurrentTabByTag(tag);
		// Setting the tab leaves work on the main looper. Idling runs it, so the child activity
		// exists before the lookup below.
		shadowOf(Looper.getMainLooper()).idle();
		// The cast is unchecked. If the tag starts another class, the ClassCastException comes at
		// the caller's assignment, not here.
		return (T) screen.getLocalActivityManager().getActivity(tag);
	}
}
