/*
 * Runs the snapshot tab screen (page 201) and the bmp user's tab screen (page 701) after trading
 * and quote logins through TestSupport. Each screen is built from the intent EventBus creates for
 * its page number. Plain tests read specs of the Robolectric TabHost directly. Tests configured
 * with the RealTabHost shadows start tabs as a device would, so clicks on tab buttons, header
 * titles, footer visibility and sub page heights can be checked. close disconnects the shared
 * ServerConnection after each test, so every login starts without a connection.
 */
package com.evvevik.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TabHost;
import android.view.View;
import android.widget.TextView;

import com.evvevik.StandInsBase;
import com.evvevik.TestSupport.HomeMarker;
import com.evvevik.TestSupport;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.bmp.quote.activity.BMPQuotePageActivity;
import com.evvevik.gui.snapshot.quote.activity.SnapshotQuotePageActivity;
import com.evvevik.mtrader.gui.bmp.activity.BMPTabActivity;
import com.evvevik.mtrader.gui.snapshot.activity.SnapshotTabActivity;
import com.evvevik.pages.RealTabHost;
import com.evvevik.util.common.EventBus;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/** Pages 201 and 701 after the user's logins: the index bar, the quote tab, the way back to page 3. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SnapshotTabTest extends StandInsBase {

	/** The trading login and the quote login of the user, as the login page runs them. */
	void logIn(final String user, String password) throws Exception {
		// The trading login as the login page runs it (1101 once the session key came), then the
		// quote login.
		TestSupport.tradingLogin(user, password);
		// The quote login runs after the trading login, so both sessions exist before any tab
		// screen is created.
		TestSupport.quoteLogin(user);
	}

	@After
	public void close() {
		// ServerConnection is a shared instance, so leaving it connected would carry one test's
		// login into the next.
		ServerConnection.getInstance().disconnect();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Polls at most 100 times with 50 ms sleeps, idling the main looper each round, until the
	 * view's text is non-empty. On timeout it returns silently and leaves the assertion to the
	 * caller.
	 */
	static void idleUntil(Activity a, int id) throws InterruptedException {
		for (int i = 0; i < 100 && text(a, id).isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void indexBarAndQuoteTab() throws Exception {
		logIn("snap", "snap123");
		SnapshotTabActivity tabs = Robolectric.buildActivity(SnapshotTabActivity.class,
				EventBus.getInstance().createIntent(RuntimeEnvironment.getApplication(), (short) 201)).setup().get();
		idleUntil(tabs, R.id.hsi_last);
		// Prices may carry thousands separators, so commas are removed before parsing; for example
		// 18,234.5 becomes 18234.5.
		assertTrue(Float.parseFloat(text(tabs, R.id.hsi_last).replace(",", "")) > 0);
		idleUntil(tabs, R.id.hscei_last);
		assertTrue(Float.parseFloat(text(tabs, R.id.hscei_last).replace(",", "")) > 0);

		// The quote tab holds page 202 of the page map with the tab holder.
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		Intent content = shadowOf(shadowOf(host).getSpecByTag("streaming_quote")).getContentAsIntent();
		assertEquals(SnapshotQuotePageActivity.class.getName(), content.getComponent().getClassName());
		// The quote page is built on its own from the tab's content intent, with no parent set,
		// unlike TabScreen.open.
		SnapshotQuotePageActivity quote = Robolectric.buildActivity(SnapshotQuotePageActivity.class, content).setup().get();
		((EditText) quote.findViewById(R.id.snapshot_quote_code_input)).setText("941");
		quote.findViewById(R.id.snapshot_quote_search_button).performClick();
		idleUntil(quote, R.id.snapshot_quote_title);
		// The typed code 941 appears in the title padded to five digits as 00941, followed by a
		// space and the name.
		assertTrue(text(quote, R.id.snapshot_quote_title).startsWith("00941 "));
		assertNotNull(text(quote, R.id.snapshot_quote_count));
	}

	/** Page 201 as a device shows it (RealTabHost), logged in as snap. */
	SnapshotTabActivity deviceTabScreen() throws Exception {
		logIn("snap", "snap123");
		return Robolectric.buildActivity(SnapshotTabActivity.class,
				EventBus.getInstance().createIntent(RuntimeEnvironment.getApplication(), (short) 201)).setup().get();
	}

	/** Watchlist -> Quote: the header is page 202's own again (title Quote), not the watchlist's. */
	@Test
	@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.TabPages.class, RealTabHost.RealTabActivity.class })
	public void afterTheWatchlistTheQuoteTabShowsItsOwnHeader() throws Exception {
		SnapshotTabActivity tabs = deviceTabScreen();
		// Ids 1003 and then 1002 are clicked in that order, the watchlist tab and then the quote
		// tab according to the method's Javadoc. The header must then be replaced rather than
		// kept.
		tabs.findViewById(1003).performClick();
		tabs.findViewById(1002).performClick();
		// Idling lets the tab change finish before the header title, view id 100 inside
		// header_bar, is read.
		shadowOf(Looper.getMainLooper()).idle();
		TextView title = (TextView) tabs.findViewById(R.id.header_bar).findViewById(100);
		assertEquals(tabs.getString(R.string.TAB_BAR_TITLE), title.getText().toString());
		// The child activities of the tab screen are paused at the end so they are not left
		// running after the test.
		tabs.getLocalActivityManager().dispatchPause(false);
	}

	/** The More page hides the index bar; the quote page shows it again, as the watchlist page does. */
	@Test
	@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.TabPages.class, RealTabHost.RealTabActivity.class })
	public void afterTheMorePageTheQuoteTabShowsTheIndexBar() throws Exception {
		SnapshotTabActivity tabs = deviceTabScreen();
		// Id 1010 is clicked first and must hide footer_bar. Clicking 1002 afterwards must make it
		// visible again.
		tabs.findViewById(1010).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, tabs.findViewById(R.id.footer_bar).getVisibility());
		tabs.findViewById(1002).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.footer_bar).getVisibility());
		tabs.getLocalActivityManager().dispatchPause(false);
	}

	/** Page 204: the sub page (indices) takes the sub tab host's whole height, under the sub menu strip. */
	@Test
	@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.TabPages.class, RealTabHost.RealTabActivity.class })
	public void theMarketInformationSubPageHasTheHeight() throws Exception {
		SnapshotTabActivity tabs = deviceTabScreen();
		tabs.getTabHost().setCurrentTabByTag("streaming_market_information");
		shadowOf(Looper.getMainLooper()).idle();
		ActivityGroup info = (ActivityGroup) tabs.getLocalActivityManager().getActivity("streaming_market_information");
		// The indices page sits inside the nested ActivityGroup's own LocalActivityManager and is
		// measured through its window's decor view. A height above zero shows layout has run, and
		// equality with the titleString view shows the sub page fills it.
		int height = info.getLocalActivityManager().getActivity("indices").getWindow().getDecorView().getHeight();
		assertTrue(height > 0);
		assertEquals(info.findViewById(R.id.titleString).getHeight(), height);
		tabs.getLocalActivityManager().dispatchPause(false);
	}

	@Test
	public void aSessionTimeoutGoesBackToPage3() throws Exception {
		logIn("snap", "snap123");
		// Page 3 is registered to HomeMarker so that the started activity can be recognised by its
		// class. onExpire is then called directly instead of waiting for the session to time out.
		EventBus.getInstance().registerPage(Short.valueOf((short) 3), HomeMarker.class);
		SnapshotTabActivity tabs = Robolectric.buildActivity(SnapshotTabActivity.class,
				EventBus.getInstance().createIntent(RuntimeEnvironment.getApplication(), (short) 201)).setup().get();
		tabs.onExpire();
		Intent next = shadowOf(tabs).getNextStartedActivity();
		assertEquals(HomeMarker.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aBmpUserGetsTheBmpTabScreen() throws Exception {
		// The bmp user opens page 701 instead of 201. On that screen the index value sits in
		// hsiPrice, and the quote tab holds BMPQuotePageActivity.
		logIn("bmp", "bmp123");
		BMPTabActivity tabs = Robolectric.buildActivity(BMPTabActivity.class,
				EventBus.getInstance().createIntent(RuntimeEnvironment.getApplication(), (short) 701)).setup().get();
		idleUntil(tabs, R.id.hsiPrice);
		assertTrue(Float.parseFloat(text(tabs, R.id.hsiPrice).replace(",", "")) > 0);
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		Intent content = shadowOf(shadowOf(host).getSpecByTag("streaming_quote")).getContentAsIntent();
		assertEquals(BMPQuotePageActivity.class.getName(), content.getComponent().getClassName());
	}
}
