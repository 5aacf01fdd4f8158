package com.evvevik.trade2;

import static com.evvevik.TestSupport.button;
import static com.evvevik.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.evvevik.TestSupport.waitFor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.TabPagesBase;
import com.evvevik.TestSupport;
import com.evvevik.ayers.accountpage.activity.AyersStreamingAccountPage;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.session.RequestSender;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.ayers.tradepage.activity.AyersStreamingTradePage;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.settings.LanguageCodes;
import com.evvevik.marketdata.manager.MarketDataStore;
import com.evvevik.mtrader.gui.streamer.activity.MainTabActivity;
import com.evvevik.util.common.EventBus;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

/** The trade (302) and account (303) pages of a streaming user, as tabs of page 100, against the stand-ins. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StreamingTradePagesTest extends TabPagesBase {

	private ActivityController<MainTabActivity> main;

	@BeforeClass
	public static void realSpinners() {
		// Spinners select as on a device: the order panels re-centre their lists on each choice.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@AfterClass
	public static void plainSpinners() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Before
	public void logIn() throws Exception {
		TestSupport.tradingLogin("demo", "demo123");
		com.evvevik.ayers.session.SessionManager.getInstance().requestAccounts();
		waitFor(() -> com.evvevik.ayers.session.SessionManager.getInstance().getAccounts() != null);
		TestSupport.quoteLogin("demo");
		TestSupport.streamLogin();
		// As the login page does next: the price steps of the order panels.
		MarketDataStore.getInstance().loadLanguage(LanguageCodes.getLanguageCode((short) 0));
		// As the login page does for a streaming user.
		EventBus.getInstance().registerPage((short) 302, AyersStreamingTradePage.class);
		EventBus.getInstance().registerPage((short) 303, AyersStreamingAccountPage.class);
		main = tabScreen(MainTabActivity.class, (short) 100);
	}

	@After
	public void close() {
		TestSupport.endStreaming(main.get());
		ServerConnection.getInstance().disconnect();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void theTradePageShowsAQuoteAndTheAccountPageTheBalance() throws Exception {
		Activity trade = showTab(main.get(), "trade");
		assertEquals(AyersStreamingTradePage.class, trade.getClass());
		final View panel = ((TabHost) trade.findViewById(R.id.streamingTabHost)).getCurrentView();
		((EditText) panel.findViewById(R.id.code_input)).setText("700");
		panel.findViewById(R.id.code_submit_button).performClick();
		waitFor(() -> text(panel, R.id.last_price_text).length() > 0);
		// Buy starts checked, so the quote of the checked side closes the loading dialog.
		waitFor(() -> OrderStatusColors.progressDialog == null);
		assertEquals("TENCENT", text(panel, R.id.stock_name_text));
		assertTrue(Float.parseFloat(text(panel, R.id.last_price_text)) > 0);

		Activity account = showTab(main.get(), "account");
		assertEquals(AyersStreamingAccountPage.class, account.getClass());
		final View summary = ((TabHost) account.findViewById(R.id.tabHost)).getCurrentView();
		waitFor(() -> text(summary, R.id.account_summary_symbol_value).length() > 0);
		assertEquals("demo", text(summary, R.id.account_summary_symbol_value));
	}

	@Test
	public void anAtAuctionOrderSubmittedBeforeTheQuoteArrivesOpensTheConfirmation() throws Exception {
		Activity trade = showTab(main.get(), "trade");
		View panel = ((TabHost) trade.findViewById(R.id.streamingTabHost)).getCurrentView();
		((EditText) panel.findViewById(R.id.code_input)).setText("700");
		panel.findViewById(R.id.code_submit_button).performClick();
		// The quote's reply waits on the main looper: the price ladder is still empty.
		((android.widget.Spinner) panel.findViewById(R.id.type_spinner)).setSelection(3);
		com.evvevik.ayers.tradepage.order.OrderEntryPanel2 local = org.robolectric.util.ReflectionHelpers.getField(trade, "localPanel");
		local.onQuantityChanged(100);
		panel.findViewById(R.id.submit_order_button).performClick();
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.evvevik.ayers.tradepage.dialog.OrderConfirmDialog);
		local.onDialogClosed(true);
	}

	/** The order book tab's list, as its rows read: code and status. */
	private static String rows(Activity account) {
		ListView list = (ListView) ((TabHost) account.findViewById(R.id.tabHost)).getCurrentView().findViewById(R.id.lv_orders);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.append(text(row, R.id.codeText)).append(' ').append(text(row, R.id.statusText)).append(';');
		}
		return rows.toString();
	}

	@Test
	public void aFilledOrderShowsInTheOrderBookWithoutARefresh() throws Exception {
		// A buy below the previous close stays queued.
		RequestSender.sendOrder(true, "HKEX", "700", "L", 100f, 100, "");
		final Activity account = showTab(main.get(), "account");
		((TabHost) account.findViewById(R.id.tabHost)).setCurrentTabByTag("ORDER_BOOK");
		waitFor(() -> rows(account).equals("00700 NEW;"));
		// A buy at the previous close trades at once; the stand-in pushes the order's new state.
		RequestSender.sendOrder(true, "HKEX", "700", "L", 1000f, 100, "");
		waitFor(() -> rows(account).contains("00700 FEX;"));
	}



	@Test
	public void thePortfolioListsTheHoldingsWithPricesAndARowOpensTheOrderEntry() throws Exception {
		Activity account = showTab(main.get(), "account");
		((TabHost) account.findViewById(R.id.tabHost)).setCurrentTabByTag("PORTFOLIO");
		final ViewGroup table = (ViewGroup) ((TabHost) account.findViewById(R.id.tabHost)).getCurrentView().findViewById(R.id.price_table);
		waitFor(() -> texts(table).contains("TENCENT") && texts(table).contains("368.2"));
		assertTrue(texts(table).contains("HSBC HOLDINGS"));
		View tab = ((TabHost) account.findViewById(R.id.tabHost)).getCurrentView();
		tab.findViewById(R.id.sha_radio).performClick();
		// The SH-A holding: its name (100020) and its price (100002).
		waitFor(() -> texts(table).matches("(?s).*KWEICHOW MOUTAI.*1,?[5-7]\\d\\d\\.\\d+.*"));
		// Others: the SH-A holding is not among them once the list has loaded.
		tab.findViewById(R.id.other_radio).performClick();
		waitFor(() -> !OrderStatusColors.progressDialog.isShowing());
		assertFalse(texts(table).contains("KWEICHOW MOUTAI"));
		tab.findViewById(R.id.hkex_radio).performClick();
		waitFor(() -> texts(table).contains("TENCENT"));
		String holdings = texts(table);
		// The row's order button opens the trade tab with the code (the account page it leaves pauses);
		// until the code's reference data has come over the stream, a tap does nothing and the user taps again.
		waitFor(() -> {
			button((ViewGroup) table.getChildAt(0)).performClick();
			return "trade".equals(main.get().getTabHost().getCurrentTabTag());
		});
		Activity trade = showTab(main.get(), main.get().getTabHost().getCurrentTabTag());
		assertEquals(AyersStreamingTradePage.class, trade.getClass());
		final View panel = ((TabHost) trade.findViewById(R.id.streamingTabHost)).getCurrentView();
		waitFor(() -> text(panel, R.id.stock_name_text).length() > 0);
		assertTrue(holdings.contains(text(panel, R.id.stock_name_text)));
	}

	/** An SH-A holding's order button opens the trade page on its A-share tab, not the global one. */
	@Test
	public void anShaHoldingsOrderButtonOpensTheAShareTab() throws Exception {
		Activity account = showTab(main.get(), "account");
		((TabHost) account.findViewById(R.id.tabHost)).setCurrentTabByTag("PORTFOLIO");
		View tab = ((TabHost) account.findViewById(R.id.tabHost)).getCurrentView();
		final ViewGroup table = (ViewGroup) tab.findViewById(R.id.price_table);
		tab.findViewById(R.id.sha_radio).performClick();
		waitFor(() -> texts(table).matches("(?s).*KWEICHOW MOUTAI.*1,?[5-7]\\d\\d\\.\\d+.*"));
		button((ViewGroup) table.getChildAt(0)).performClick();
		Activity trade = showTab(main.get(), main.get().getTabHost().getCurrentTabTag());
		assertEquals("ASHARE_TRADE", ((TabHost) trade.findViewById(R.id.streamingTabHost)).getCurrentTabTag());
	}
}
