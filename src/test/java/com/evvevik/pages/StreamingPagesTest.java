package com.evvevik.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.mtrader.gui.streamer.activity.MainTabActivity;
import com.evvevik.session.SessionManager;
import com.evvevik.stubs.StandIns;
import com.evvevik.util.common.EventBus;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/** The streaming pages as tabs of MainTabActivity (page 100), for a streaming user, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.TabPages.class })
public class StreamingPagesTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.startAll();
	}

	@AfterClass
	public static void stopStandIns() {
		StandIns.stopAll();
	}

	ActivityController<MainTabActivity> main;

	@Before
	public void logIn() {
		for (String p : new String[] { "MT_TELETEXT", "MT_FX", "MT_STOCK_WATCH", "MT_NEWS_BUTTON", "MT_COMPANY_PROFILE", "MT_SECTOR",
				"MT_TOP_RANK", "MT_AH_SHARES2", "MT_LOCAL_INDEX2", "MT_WORLD_INDEX2" }) {
			SessionManager.getInstance().getPermissions().add(p);
		}
		// Created and started: resuming the tab screen itself would need the trading server session.
		main = Robolectric.buildActivity(MainTabActivity.class,
				EventBus.getInstance().createIntent(RuntimeEnvironment.getApplication(), (short) 100)).create().start();
	}

	@After
	public void close() {
		main.get().getLocalActivityManager().dispatchPause(false);
	}

	/** Shows the tab: the tab host starts its page (page map id, parent_tab) as a child of page 100, then resumes it. */
	Activity tab(String tag) {
		TabHost host = (TabHost) main.get().findViewById(android.R.id.tabhost);
		host.setCurrentTabByTag(tag);
		shadowOf(Looper.getMainLooper()).idle();
		return main.get().getLocalActivityManager().getActivity(tag);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/** Page 106: the USD table fills from the forex feed, names in the language of LANG (0 = English). */
	@Test
	public void fxPageShowsTheForexFeed() throws Exception {
		final Activity fx = tab("streaming_fx");
		final TableLayout usd = (TableLayout) fx.findViewById(R.id.usd);
		waitFor(() -> usd.getChildCount() == 3);
		assertEquals("US Dollar / HK Dollar", ((TextView) usd.getChildAt(0).findViewById(R.id.fx_currency_name)).getText().toString());
		assertTrue(((TextView) fx.findViewById(R.id.fx_last_update_label)).getText().length() > 0);
	}
}
