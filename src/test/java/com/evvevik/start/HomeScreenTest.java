/*
 * Opens the home page from the page map and checks its first tab and the login tab's reaction to
 * an empty user name. open resolves page 3 and skips the test through an assumption when the map
 * has no such page. Otherwise it builds the activity and idles the main looper. close tears the
 * page down and clears the field, so for a skipped test it does nothing.
 */
package com.evvevik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.StandInsBase;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.bs.freeapp.disclaimer.EmptyUserNameWarningDialog;
import com.evvevik.util.common.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Page 3, the home screen before login, opened through the page map as the splash opens it. It is
 * in the build once the trade and account pages that its login tab registers are; until then the
 * page map has no page 3 and the test is skipped. Robolectric's TabHost keeps a tab's content off
 * the window, so the tab views are read through the TabHost.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HomeScreenTest extends StandInsBase {

	/**
	 * Null whenever no page was built, which close relies on.
	 */
	private static ActivityController<Activity> opened;

	/** The page is paused and destroyed, so its login tab leaves the trading listeners to later tests. */
	@After
	public void close() {
		if (opened != null) {
			opened.pause().stop().destroy();
			opened = null;
		}
	}

	@SuppressWarnings("unchecked")
	static Activity open() throws Exception {
		Intent intent;
		// createIntent throws for an unmapped page, and a returned intent may lack a component.
		// Both cases make assumeTrue skip the test rather than fail it.
		try {
			intent = EventBus.getInstance().createIntent(RuntimeEnvironment.getApplication(), (short) 3);
		} catch (RuntimeException notMapped) {
			intent = null;
		}
		assumeTrue("page 3 is not in the page map yet", intent != null && intent.getComponent() != null);
		// Pins the mapped class, so a different page registered under 3 fails here rather than in
		// later view lookups.
		assertEquals("com.evvevik.bs.freeapp.activity.FreeAppActivity", intent.getComponent().getClassName());
		Class<Activity> page = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		opened = Robolectric.buildActivity(page, intent).setup();
		Activity home = opened.get();
		// Idled after get so work posted during setup, such as the first tab's content, has run
		// before the tab views are read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	@Test
	public void homeTabThenTradingSystemTabWarnsOfAnEmptyName() throws Exception {
		Activity home = open();
		TabHost tabs = (TabHost) home.findViewById(R.id.free_app_main_tabhost);
		assertEquals("HOME", tabs.getCurrentTabTag());
		TextView title = (TextView) tabs.getCurrentView().findViewById(R.id.free_app_home_title_label);
		assertEquals(home.getText(R.string.home_page_title_label).toString(), title.getText().toString());

		home.findViewById(R.id.free_app_tab_widget_trading_system_button).performClick();
		// The button click switches tabs synchronously, so the tag is checked without idling.
		assertEquals("TRADING_SYSTEM", tabs.getCurrentTabTag());
		View login = tabs.getCurrentView();
		// With no user name entered, the login button shows a warning dialog.
		// ShadowDialog.getLatestDialog returns the last dialog shown.
		login.findViewById(R.id.login_page_login_button).performClick();
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning instanceof EmptyUserNameWarningDialog);
	}
}
