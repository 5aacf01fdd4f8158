/*
 * Tests page 107, the inside settings tab of page 100, through its views and the preferences and
 * session values they write. The first test logs in to the trading, quote and stream connections,
 * changes the session timeout, then logs out and checks that every connection and the timer are
 * gone and page 3 is started. The others check that the theme radios exclude each other and that a
 * language picked in the list relabels page 100's menu bar. Each test builds the tab screen with
 * tabScreen and picks the "inside_settings" tab with showTab.
 */
package com.evvevik.sweep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvevik.TabPagesBase;
import com.evvevik.TestSupport;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.connection.ConnectionManager;
import com.evvevik.gui.buttons.TimeoutTimers;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.mtrader.gui.streamer.activity.MainTabActivity;
import com.evvevik.util.common.EventBus;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.util.common.SessionStore;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.ConscryptMode;

/** Page 107 as the inside settings tab of page 100 after a streaming user's logins. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TradeInsideSettingsPageTest extends TabPagesBase {

	/** The session timeout is stored and timed; logout closes both connections and opens page 3 of the page map. */
	@Test
	public void storesTheSessionTimeoutAndLogsOutToPage3() throws Exception {
		TestSupport.tradingLogin("demo", "demo123");
		TestSupport.quoteLogin("demo");
		TestSupport.streamLogin();
		// Page 3 maps to TestSupport.HomeMarker, so the activity started on logout can be
		// identified by its class name.
		EventBus.getInstance().registerPage(Short.valueOf((short) 3), TestSupport.HomeMarker.class);
		Activity page = showTab(tabScreen(MainTabActivity.class, (short) 100).get(), "inside_settings");

		TextView minutes = (TextView) page.findViewById(R.id.sessionTimeoutValue);
		int before = Integer.parseInt(minutes.getText().toString());
		page.findViewById(R.id.sessionTimeoutIncreaseButton).performClick();
		assertEquals(before + 1, Integer.parseInt(minutes.getText().toString()));
		// The new value must be saved as well as shown, under SESSION_TIMEOUT_VALUE.
		assertEquals(before + 1, PreferenceStore.getInt(page, SessionToken.token, "SESSION_TIMEOUT_VALUE", 0));
		// The timer starts through the main looper, so it is idled before the timer check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TimeoutTimers.getInstance().isTimerRunning());

		page.findViewById(R.id.syncButton).performClick();
		// The logout finishes asynchronously, so the test waits for the started activity before
		// asserting on connections and session values.
		TestSupport.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(TestSupport.HomeMarker.class.getName(), next.getComponent().getClassName());
		assertFalse(ServerConnection.getInstance().isConnected());
		assertFalse(ConnectionManager.getInstance().isPrimaryConnected());
		// Logout leaves the byte 1 under IS_LOGOUT in the session store.
		assertEquals(Byte.valueOf((byte) 1), SessionStore.getInstance().get("IS_LOGOUT"));
		assertFalse(TimeoutTimers.getInstance().isTimerRunning());
	}

	/**
	 * The theme radios are one choice: checking CN clears HK, checking HK again clears CN. (Checked as a tap checks
	 * them; the tap's click also switches the app's language, which later tests would read.)
	 */
	@Test
	public void themeRadiosAreOneChoice() throws Exception {
		Activity page = showTab(tabScreen(MainTabActivity.class, (short) 100).get(), "inside_settings");
		RadioButton hk = (RadioButton) page.findViewById(R.id.themeHkRadio);
		RadioButton cn = (RadioButton) page.findViewById(R.id.themeCnRadio);
		// setChecked changes only the check state and does not click, so the language switch the
		// click would cause does not happen here.
		cn.setChecked(true);
		assertFalse(hk.isChecked());
		hk.setChecked(true);
		assertFalse(cn.isChecked());
	}

	/** 繁體中文 chosen in the language tab of page 107 turns page 100's menu bar to Traditional Chinese; English turns it back. */
	@Test
	public void traditionalChineseChosenOnTheLanguageTabShowsOnTheMenuBar() throws Exception {
		MainTabActivity main = tabScreen(MainTabActivity.class, (short) 100).get();
		Activity page = showTab(main, "inside_settings");
		page.findViewById(R.id.languageSettingButton).performClick();
		ListView languages = (ListView) page.findViewById(R.id.languageList);
		// Row 1 of the language list is Traditional Chinese and row 0, used in finally, is
		// English.
		languages.performItemClick(languages.getAdapter().getView(1, null, languages), 1, 1);
		try {
			// 1002 is the view id of the quote label in page 100's menu bar.
			String quote = ((TextView) main.findViewById(1002)).getText().toString();
			assertEquals(inLocale(main, Locale.TRADITIONAL_CHINESE).getString(R.string.menu_quote), quote);
			// Also checks that the label differs from the English text, so the test cannot pass
			// when both locales share one string.
			assertNotEquals(inLocale(main, Locale.ENGLISH).getString(R.string.menu_quote), quote);
			// The choice is stored under LANG as 1, the position of the row tapped.
			assertEquals(1, PreferenceStore.getInt(page, SessionToken.token, "LANG", 0));
		} finally {
			// English again, so the feeds' language of later tests stays English.
			languages.performItemClick(languages.getAdapter().getView(0, null, languages), 0, 0);
		}
		// After switching back, the menu bar must show the English label again.
		assertEquals(inLocale(main, Locale.ENGLISH).getString(R.string.menu_quote), ((TextView) main.findViewById(1002)).getText().toString());
	}

	private static android.content.Context inLocale(Activity activity, Locale locale) {
		// Copies the activity's configuration, so setting the locale leaves the activity's own
		// configuration untouched.
		Configuration configuration = new Configuration(activity.getResources().getConfiguration());
		configuration.setLocale(locale);
		// Strings from the returned context come from that locale's resources, which gives the
		// expected labels without changing the app's language.
		return activity.createConfigurationContext(configuration);
	}
}
