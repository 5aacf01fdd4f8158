/*
 * Drives the A-share quote page inside MainTabActivity under Robolectric with the TabHost shadows.
 * It checks which pages the page's WebViews are told to load and what the server returns for them.
 * openTab sets the quote session (permission, broker id, quote user, TGT, path prefix), builds
 * page 100 up to start, resumes its child pages and switches to the ashare_quote tab; close pauses
 * those pages. loaded() ties the checks to the session: it asserts that the last loaded URL
 * carries broker, user and TGT, then fetches that URL and returns the body. The tests click tabs
 * and buttons, or call the page's web callbacks directly, and then inspect bodies, views or
 * SessionStore.
 */
package com.evvevik.ashare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evvevik.StandInsBase;
import com.evvevik.TestSupport;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.f.manager.MarketCodeRegistry;
import com.evvevik.mtrader.gui.ashare.activity.AShareQuoteMainActivity;
import com.evvevik.mtrader.gui.streamer.activity.MainTabActivity;
import com.evvevik.pages.RealTabHost;
import com.evvevik.gui.settings.ApiSettings;
import com.evvevik.session.SessionManager;
import com.evvevik.util.common.EventBus;
import com.evvevik.util.common.SessionStore;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/** Page 115, the A-share tab of MainTabActivity (page 100), for a logged-in streaming user, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.TabPages.class,
		RealTabHost.RealTabActivity.class })
public class AShareQuotePageTest extends StandInsBase {

	// Replaced by the first test, which closes the screen that openTab built and builds another.
	ActivityController<MainTabActivity> main;
	AShareQuoteMainActivity page;

	@Before
	public void openTab() {
		// The session values are set before the screen is built. loaded() later compares the URL
		// against these same values (b=104, u=ashare, tgt=tgt-1).
		SessionManager.getInstance().getPermissions().add("MT_TELETEXT");
		SessionManager.getInstance().setBrokerId(104);
		SessionManager.getInstance().setQuoteUserId("ashare");
		SessionManager.getInstance().setTgt("tgt-1");
		// The server path page 100's onResume sets for the default (HK) theme; the test only starts page 100.
		ApiSettings.pathPrefix = "/BSHK";
		main = Robolectric.buildActivity(MainTabActivity.class,
				EventBus.getInstance().createIntent(RuntimeEnvironment.getApplication(), (short) 100)).create().start();
		// What the tab screen's resume hands on to its pages.
		main.get().getLocalActivityManager().dispatchResume();
		// Switching the tab creates the page. Idling the main looper lets that finish before
		// getActivity looks it up.
		main.get().getTabHost().setCurrentTabByTag("ashare_quote");
		shadowOf(Looper.getMainLooper()).idle();
		// The cast fails if the ashare_quote tag starts a different activity class.
		page = (AShareQuoteMainActivity) main.get().getLocalActivityManager().getActivity("ashare_quote");
	}

	@After
	public void close() {
		// Passing false pauses the child pages without finishing them. The tab screen itself is
		// not destroyed.
		main.get().getLocalActivityManager().dispatchPause(false);
	}

	// Same loop as TestSupport.waitFor, but with 100 rounds, so the bound is about 10 s.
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

	/** The page the WebView was last told to load for the quote session, fetched from the stand-in. */
	static String loaded(Activity page, int webView, String path) throws Exception {
		// The WebView shadow only records the last URL it was given, so the test fetches that URL
		// itself below.
		String url = shadowOf((WebView) page.findViewById(webView)).getLastLoadedUrl();
		SessionManager session = SessionManager.getInstance();
		// The URL must begin with the path, then platform, b, u, tgt and a=2 in this order, ending
		// in "&". Any further query parameters may follow.
		assertTrue(url, url.startsWith("https://xml.quotes.example/mobile/1_0/BSHK/en/AShares/" + path + "?platform=ANDROID&b=" + session.getBrokerId()
				+ "&u=" + session.getQuoteUserId() + "&tgt=" + session.getTgt() + "&a=2&"));
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Any status other than 200 fails the test before the body is read.
		assertEquals(200, conn.getResponseCode());
		return new String(conn.getInputStream().readAllBytes(), "UTF-8");
	}

	/**
	 * The quote user demo (stubs/README-trading.txt) holds MT_A_SHARE: the More page lists the A-share quote, whose quote
	 * tab quotes a typed symbol with the bid and ask the user can copy, 000001 (sent as 1.SH) too.
	 */
	@Test
	public void morePageOpensTheAShareQuoteOfTheUserThatHoldsIt() throws Exception {
		// Pauses the screen built in openTab, so that a fresh one is built after the quote login
		// has replaced the session's permissions and TGT.
		close();
		TestSupport.quoteLogin("demo");
		main = Robolectric.buildActivity(MainTabActivity.class,
				EventBus.getInstance().createIntent(RuntimeEnvironment.getApplication(), (short) 100)).create().start();
		// What the tab screen's resume hands on to its pages.
		main.get().getLocalActivityManager().dispatchResume();
		// The finally clears MarketCodeRegistry even when an assertion fails, so its contents do
		// not carry into other tests.
		try {
			main.get().getTabHost().setCurrentTabByTag("more");
			shadowOf(Looper.getMainLooper()).idle();
			Activity more = main.get().getLocalActivityManager().getActivity("more");
			ListView list = (ListView) more.findViewById(R.id.more_page_menu_list);
			// populateItems makes the shadowed list create its rows, so that performItemClick can
			// find the row by position.
			shadowOf(list).populateItems();
			int row = -1;
			// Each adapter item is a map. The row whose more_page_menu_row_item equals the A-share
			// label is kept; if several match, the last one wins. -1 means none matched and fails
			// the next assertion.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (more.getString(R.string.more_menu_ashare_quote).equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("more_page_menu_row_item"))) {
					row = i;
				}
			}
			assertTrue(row >= 0);
			// Clicking the row switches the tab host. The idle lets the switch and the new page's
			// creation finish.
			shadowOf(list).performItemClick(row);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("ashare_quote", main.get().getTabHost().getCurrentTabTag());
			page = (AShareQuoteMainActivity) main.get().getLocalActivityManager().getActivity("ashare_quote");

			((EditText) page.findViewById(R.id.et_stock_symbol_input)).setText("600519");
			page.findViewById(R.id.btn_quote).performClick();
			// The first quote checks the stock name and the bid-copy call with the ".SH" code.
			String body = loaded(page, R.id.wv_ashare_quote_page, "Quote");
			assertTrue(body, body.contains("600519 KWEICHOW MOUTAI") && body.contains("Android.copyBidFromWeb('600519.SH'"));
			((EditText) page.findViewById(R.id.et_stock_symbol_input)).setText("000001");
			page.findViewById(R.id.btn_quote).performClick();
			body = loaded(page, R.id.wv_ashare_quote_page, "Quote");
			// The second quote checks the ask-copy call, and the code as sent without its leading
			// zeros.
			assertTrue(body, body.contains("000001 PING AN BANK") && body.contains("Android.copyAskFromWeb('1.SH'"));
		} finally {
			MarketCodeRegistry.getInstance().clear();
		}
	}

	/** A symbol that is not a number loads nothing and blanks the page. */
	@Test
	public void quoteTabRejectsANonNumericSymbol() {
		((EditText) page.findViewById(R.id.et_stock_symbol_input)).setText("ABC");
		page.findViewById(R.id.btn_quote).performClick();
		// No fetch is made here: a rejected symbol shows only as the quote WebView's last URL
		// being about:blank.
		assertEquals("about:blank", shadowOf((WebView) page.findViewById(R.id.wv_ashare_quote_page)).getLastLoadedUrl());
	}

	/** Ranking tab: the sectors come from the sector list feed; the first sector's gainers load. */
	@Test
	public void rankingTabLoadsTheFirstSectorsGainers() throws Exception {
		// The sector bar's radio group is filled from the feed after the page opens, so the test
		// waits until it has children before reading the first one.
		final RadioGroup sectors = (RadioGroup) page.findViewById(R.id.hsv_sub_menu_bar_ranking_sector)
				.findViewById(R.id.custom_sub_menu_radio_group);
		waitFor(() -> sectors.getChildCount() > 0);
		assertEquals("Consumer Goods", ((RadioButton) sectors.getChildAt(0)).getText().toString());
		// Once the sectors are in, the ranking tab loads TopRank for the first sector.
		page.findViewById(R.id.rbtn_china_connect_ranking).performClick();
		String body = loaded(page, R.id.wv_ashare_ranking_page, "TopRank");
		assertTrue(body, body.contains("Top rank: GAIN") && body.contains("KWEICHOW MOUTAI"));
	}

	/** A stock picked on a ranking page (Android.setStockCodeFromWeb) opens its quote on the quote tab. */
	@Test
	public void stockPickedOnAPageOpensItsQuote() throws Exception {
		// The test starts from the index tab, so the check below shows that the callback switches
		// to the quote tab rather than finding it already checked.
		page.findViewById(R.id.rbtn_china_connect_sh_index).performClick();
		// Called directly, as the web page's script would call it. Its effects reach the views
		// only after the main looper is idled.
		page.setStockCodeFromWeb("600519");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((RadioButton) page.findViewById(R.id.rbtn_china_connect_quote)).isChecked());
		assertTrue(loaded(page, R.id.wv_ashare_quote_page, "Quote").contains("600519 KWEICHOW MOUTAI"));
	}

	/** News and index tabs load the Shanghai news list and the Shanghai indices. */
	@Test
	public void newsAndIndexTabsLoadTheirPages() throws Exception {
		page.findViewById(R.id.rbtn_china_connect_news).performClick();
		assertTrue(loaded(page, R.id.wv_ashare_news_page, "NewsList").contains("KWEICHOW MOUTAI"));
		page.findViewById(R.id.rbtn_china_connect_sh_index).performClick();
		assertTrue(loaded(page, R.id.wv_ashare_index_page, "SHIndices").contains("SSE COMPOSITE"));
	}

	/** The quota bar fills from the page's 5-second daily quota request (GetDQB, broker id of the app's resources): the free quotes and those left after one live quote. */
	@Test
	public void quotaRequestFillsTheQuotaBar() throws Exception {
		// One live quote is requested directly, under the same user and TGT as the session. This
		// spends one unit of the day's quota, so the bar should read 499 left of 500.
		HttpURLConnection conn = (HttpURLConnection) new URL(
				"https://feed.example/Xml/Secure/GetLiteQuote.ashx?b=100&u=ashare&tgt=tgt-1&id=00005.HK&realtime=1").openConnection();
		assertEquals(200, conn.getResponseCode());
		final TextView remaining = (TextView) page.findViewById(R.id.tv_value_today_remaining_quota);
		// The bar changes only when the page's 5-second request runs. waitFor allows about 10 s,
		// which covers two such periods.
		waitFor(() -> "499".equals(remaining.getText().toString()));
		assertEquals("500", ((TextView) page.findViewById(R.id.tv_value_daily_available_quota)).getText().toString());
	}

	/** A bid copied on the web page goes to the trade tab: code without ".SH", bid side, price; an empty price copies nothing. */
	@Test
	public void copiedBidGoesToTheTradePage() {
		// The key is removed first, so the assertion sees only what this copy stores.
		SessionStore.getInstance().remove("ASHARE_TRADE_COPY_PRICE_OBJ_FROM_WEB");
		page.copyBidFromWeb("600519.SH", "1650.01", "100");
		shadowOf(Looper.getMainLooper()).idle();
		// The stored array holds the code without ".SH", true for the bid side, the price, and two
		// null slots.
		assertArrayEquals(new Object[] { "600519", true, "1650.01", null, null },
				(Object[]) SessionStore.getInstance().get("ASHARE_TRADE_COPY_PRICE_OBJ_FROM_WEB"));
		assertEquals("trade", main.get().getTabHost().getCurrentTabTag());
		// An ask with an empty price stores nothing, so slot 1 still holds true from the bid copy
		// above.
		page.copyAskFromWeb("600519.SH", "", "100");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(true, ((Object[]) SessionStore.getInstance().get("ASHARE_TRADE_COPY_PRICE_OBJ_FROM_WEB"))[1]);
	}
}
