package com.evvevik.sweep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evvevik.TestSupport;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.connection.ConnectionManager;
import com.evvevik.gui.buttons.TimeoutTimers;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.mtrader.gui.streamer.activity.MainTabActivity;
import com.evvevik.pages.RealTabHost;
import com.evvevik.stubs.StandIns;
import com.evvevik.util.common.EventBus;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.util.common.SessionStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/** Page 107 as the inside settings tab of page 100 after a streaming user's logins. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.TabPages.class,
		RealTabHost.RealTabActivity.class })
public class TradeInsideSettingsPageTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.startAll();
	}

	@AfterClass
	public static void stopStandIns() {
		StandIns.stopAll();
	}

	/** The session timeout is stored and timed; logout closes both connections and opens page 3 of the page map. */
	@Test
	public void storesTheSessionTimeoutAndLogsOutToPage3() throws Exception {
		TestSupport.tradingLogin("demo", "demo123");
		TestSupport.streamLogin();
		EventBus.getInstance().registerPage(Short.valueOf((short) 3), TestSupport.HomeMarker.class);
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class,
				EventBus.getInstance().createIntent(RuntimeEnvironment.getApplication(), (short) 100)).create().start();
		main.get().getTabHost().setCurrentTabByTag("inside_settings");
		shadowOf(Looper.getMainLooper()).idle();
		Activity page = main.get().getLocalActivityManager().getActivity("inside_settings");

		TextView minutes = (TextView) page.findViewById(R.id.sessionTimeoutValue);
		int before = Integer.parseInt(minutes.getText().toString());
		page.findViewById(R.id.sessionTimeoutIncreaseButton).performClick();
		assertEquals(before + 1, Integer.parseInt(minutes.getText().toString()));
		assertEquals(before + 1, PreferenceStore.getInt(page, SessionToken.token, "SESSION_TIMEOUT_VALUE", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TimeoutTimers.getInstance().isTimerRunning());

		page.findViewById(R.id.syncButton).performClick();
		TestSupport.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(TestSupport.HomeMarker.class.getName(), next.getComponent().getClassName());
		assertFalse(ServerConnection.getInstance().isConnected());
		assertFalse(ConnectionManager.getInstance().isPrimaryConnected());
		assertEquals(Byte.valueOf((byte) 1), SessionStore.getInstance().get("IS_LOGOUT"));
		assertFalse(TimeoutTimers.getInstance().isTimerRunning());
	}
}
