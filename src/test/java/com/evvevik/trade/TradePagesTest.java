package com.evvevik.trade;

import static com.evvevik.TestSupport.button;
import static com.evvevik.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.ayers.accountpage.activity.AyersSnapshotAccountPage;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.callback.NewsListener;
import com.evvevik.ayers.config.Config;
import com.evvevik.ayers.message.request.LoginRequest;
import com.evvevik.ayers.network.SendTask;
import com.evvevik.ayers.response.LoginResponse;
import com.evvevik.ayers.response.OrderListResponse;
import com.evvevik.ayers.response.PlaceOrderResponse;
import com.evvevik.ayers.session.AyersInitializer;
import com.evvevik.ayers.session.ListenerRegistry;
import com.evvevik.ayers.session.RequestSender;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.ayers.tradepage.activity.AyersSnapshotTradePage;
import com.evvevik.ayers.tradepage.callbacks.DialogListener;
import com.evvevik.ayers.tradepage.dialog.OrderConfirmDialog;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.settings.LanguageCodes;
import com.evvevik.marketdata.manager.MarketDataStore;
import com.evvevik.f.manager.SessionManager;
import com.evvevik.protocol.listener.MessageListener;
import com.evvevik.protocol.message.response.ResponseParser;
import com.evvevik.f.listeners.StateListener;
import com.evvevik.stubs.StandIns;
import com.evvevik.util.common.EventBus;
import com.evvevik.util.common.SessionStore;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The trade page (302) and the account page (303) of a snapshot user, opened from their tabs of the
 * snapshot tab screen (201) after the trading and quote logins, with the pages the login registers.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TradePagesTest implements StateListener {

	/**
	 * JUnit makes a new instance for each test, so the queue starts empty each time; add throws
	 * IllegalStateException once five reports sit unread, while logIn takes one report per login.
	 */
	private final BlockingQueue<String> events = new ArrayBlockingQueue<String>(5);

	/**
	 * Runs once before any test of the class, so the property is set before Robolectric builds an
	 * activity, and whatever StandIns.startAll starts stays up across all tests, letting one test
	 * see state another left behind (see the open-order test).
	 */
	@BeforeClass
	public static void servers() {
		// Spinners select as on a device (a listener hears only a changed selection, on layout),
		// not straight from setSelection: the order panels re-centre their lists on each choice.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		StandIns.startAll();
	}

	/**
	 * Runs once after the last test, clearing the property so it does not carry over to later test
	 * classes run in the same JVM.
	 */
	@AfterClass
	public static void stop() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		StandIns.stopAll();
	}

	@After
	public void close() {
		// ServerConnection is a singleton shared by all tests; disconnecting after each one lets
		// the next logIn connect again from scratch.
		ServerConnection.getInstance().disconnect();
	}

	/**
	 * Called for the StateListener registered in logIn under type 93; logIn polls the queue and
	 * compares the word with "success".
	 */
	public void onSuccess() {
		events.add("success");
	}

	/**
	 * A failure report makes logIn's assertEquals fail with "failure" at once, instead of waiting
	 * out the 10-second poll.
	 */
	public void onFailure() {
		events.add("failure");
	}

	private void logIn(final String user, String password) throws Exception {
		// The news listener uses offer, not add, so a reply beyond the fifth is dropped instead of
		// throwing on the thread that delivers it.
		final BlockingQueue<LoginResponse> replies = new ArrayBlockingQueue<LoginResponse>(5);
		AyersInitializer.initialize();
		Config.host = "127.0.0.1";
		Config.cryptKey = "iPhone3GS".getBytes();
		// When a type-93 message arrives, the listener writes an encoded LoginRequest for the same
		// user to the connection's output stream, on a new thread so the send runs apart from the
		// calling thread.
		ListenerRegistry.getInstance().registerMessage((byte) 93, new MessageListener() {
			public void onMessage(ResponseParser sessionKey) {
				new Thread(new SendTask(ServerConnection.getInstance().getOutputStream(),
						new LoginRequest(user, Config.networkType).encode())).start();
			}
		});
		ListenerRegistry.getInstance().registerNews((byte) 93, new NewsListener() {
			public void onNews(LoginResponse msg) {
				replies.offer(msg);
			}
		});
		// connect comes after both listeners are registered, so the first message of the exchange
		// already finds them in place.
		ServerConnection.getInstance().connect();
		RequestSender.getInstance().login(user, password, "eng", true, "Client(ANDROID): IP 127.0.0.1");
		// poll blocks for at most 5 seconds; a null result fails the test with this message.
		assertNotNull("no trading login reply", replies.poll(5, TimeUnit.SECONDS));
		// Both listeners are removed once the reply is in, so later type-93 traffic in the same
		// test neither resends the login nor fills replies.
		ListenerRegistry.getInstance().unregisterMessage((byte) 93);
		ListenerRegistry.getInstance().unregisterNews((byte) 93);
		// As the login page does next: the account's exchange list (1402).
		com.evvevik.ayers.session.SessionManager.getInstance().requestAccounts();
		await("1402 answer", () -> com.evvevik.ayers.session.SessionManager.getInstance().getAccounts() != null);
		// The tab screen keeps a suspended trading connection; the trade and account pages resume it.
		ServerConnection.getInstance().suspend();
		// The test object hears the outcome of the second login; poll waits up to 10 seconds, and
		// on timeout returns null, which fails the assertEquals.
		SessionManager.getInstance().registerStatusListener((byte) 93, this);
		SessionManager.getInstance().login("snap", "com.evvevik.brightsmart.mtrader.activity");
		assertEquals("success", events.poll(10, TimeUnit.SECONDS));
		// Removed once the outcome is read, so a later report under type 93 does not reach a
		// finished test.
		SessionManager.getInstance().unregisterStatusListener((byte) 93);
		MarketDataStore.getInstance().loadLanguage(LanguageCodes.getLanguageCode((short) 0));
		// As the login page does for a snapshot user.
		EventBus.getInstance().registerPage((short) 302, AyersSnapshotTradePage.class);
		EventBus.getInstance().registerPage((short) 303, AyersSnapshotAccountPage.class);
	}

	/** The page of a tab of the snapshot tab screen, started from the tab's intent with the tab screen as parent. */
	@SuppressWarnings("unchecked")
	private static Activity openTab(String tab) throws Exception {
		// EventBus turns page id 201 into an intent; the activity class is then read from the
		// intent's component and loaded by name.
		Intent screen = EventBus.getInstance().createIntent(RuntimeEnvironment.getApplication(), (short) 201);
		// Robolectric's setup runs create, start, resume and makes the activity visible, so the
		// tab host is laid out before it is searched.
		Activity tabs = Robolectric.buildActivity((Class<Activity>) Class.forName(screen.getComponent().getClassName()), screen).setup().get();
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		// Robolectric keeps a tab's content intent on the shadow of its TabSpec; the tab's page is
		// started from that intent as a separate activity.
		Intent content = shadowOf(shadowOf(host).getSpecByTag(tab)).getContentAsIntent();
		ActivityController<Activity> page = Robolectric.buildActivity((Class<Activity>) Class.forName(content.getComponent().getClassName()), content);
		// The parent is set before setup, so the page's getParent already returns the tab screen
		// while it is created.
		shadowOf(page.get()).setParent(tabs);
		// Stored before setup as well, so the tab screen is in the session store when the page is
		// created.
		SessionStore.getInstance().put("STREAMER_TAB_ACTIVITY_CONTEXT", tabs);
		page.setup();
		return page.get();
	}

	/**
	 * Checks done up to 100 times, sleeping 50 ms and idling the main looper each round so work
	 * posted to the main thread runs: about 100 × 50 ms = 5 seconds in all. The final call is the
	 * one asserted, so a condition met only after the last sleep still passes, and a condition
	 * that throws fails the test.
	 */
	private static void await(String what, Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(what, true, done.call());
	}

	/**
	 * Throws NullPointerException if root has no view with this id and ClassCastException if that
	 * view is not a TextView.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void theTradePageShowsTheQuoteOfACode() throws Exception {
		logIn("snap", "snap123");
		final Activity trade = openTab("trade");
		// The page started for the trade tab must be the snapshot class logIn registered for 302.
		assertEquals(AyersSnapshotTradePage.class, trade.getClass());
		// The local trade tab's panel; Robolectric's TabHost keeps tab content off the window.
		final View panel = ((TabHost) trade.findViewById(R.id.snapshotTabHost)).getCurrentView();
		((EditText) panel.findViewById(R.id.code_input)).setText("5");
		// Submitting code 5 asks for its quote; a filled last_price_text is the sign that the
		// reply has been applied on the main thread.
		panel.findViewById(R.id.code_submit_button).performClick();
		await("quote of 5", () -> text(panel, R.id.last_price_text).length() > 0);
		// Buy starts checked, so the quote of the checked side closes the loading dialog.
		await("loading dialog closed", () -> OrderStatusColors.progressDialog == null);
		// Only the name is exact; the price need only be positive, and the "%)" ending checks the
		// format of the change text, not its value.
		assertEquals("HSBC HOLDINGS", text(panel, R.id.stock_name_text));
		assertTrue(Float.parseFloat(text(panel, R.id.last_price_text)) > 0);
		assertTrue(text(panel, R.id.change_text).endsWith("%)"));
	}

	@Test
	public void theAShareTabQuotesAShanghaiCodeAndHandsAHongKongCodeToTheLocalTab() throws Exception {
		logIn("snap", "snap123");
		final Activity trade = openTab("trade");
		TabHost tabs = (TabHost) trade.findViewById(R.id.snapshotTabHost);
		// The panel is read only after the switch, so it is the A-share tab's view rather than the
		// local one.
		tabs.setCurrentTabByTag("ASHARE_TRADE");
		final View panel = tabs.getCurrentView();
		((EditText) panel.findViewById(R.id.trade_order_panel_CodeInput)).setText("600519");
		panel.findViewById(R.id.trade_order_panel_QueryButton).performClick();
		await("quote of 600519", () -> text(panel, R.id.trade_order_panel_LastPriceText).length() > 0);
		assertEquals("KWEICHOW MOUTAI", text(panel, R.id.trade_order_panel_NameText));
		// The comma is dropped because the price can be shown with a thousands separator, which
		// parseFloat rejects.
		assertTrue(Float.parseFloat(text(panel, R.id.trade_order_panel_LastPriceText).replace(",", "")) > 0);

		((EditText) panel.findViewById(R.id.trade_order_panel_CodeInput)).setText("5");
		panel.findViewById(R.id.trade_order_panel_QueryButton).performClick();
		// There is no await here: the switch to LOCAL_TRADE must happen within the main-looper
		// work that this single idle runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("LOCAL_TRADE", tabs.getCurrentTabTag());
	}

	@Test
	public void anAShareOrderFromTheAShareTabIsConfirmedAndPlacedWithTheTradingServer() throws Exception {
		// The trading account that holds a Shanghai stock (snap has neither yuan nor A-shares).
		logIn("demo", "demo123");
		final Activity trade = openTab("trade");
		TabHost tabs = (TabHost) trade.findViewById(R.id.snapshotTabHost);
		tabs.setCurrentTabByTag("ASHARE_TRADE");
		final View panel = tabs.getCurrentView();
		// Sell (Buy starts checked), then the code: the quote fills the price and quantity lists.
		panel.findViewById(R.id.trade_order_panel_SellRadio).performClick();
		((EditText) panel.findViewById(R.id.trade_order_panel_CodeInput)).setText("600519");
		panel.findViewById(R.id.trade_order_panel_QueryButton).performClick();
		final Spinner prices = (Spinner) panel.findViewById(R.id.trade_order_panel_PriceSpinner);
		// The price spinner having items is the sign that the Sell-side quote has been applied.
		await("price list of 600519", () -> prices.getCount() > 0);
		// The day's limits (upper, lower) show as figures.
		String limits = text(panel, R.id.trade_order_panel_UpperLimitText) + " " + text(panel, R.id.trade_order_panel_LowerLimitText);
		// Each side of the single space must be a non-empty run of digits, commas and dots, so
		// both limits have to show figures.
		assertTrue(limits, limits.matches("[0-9,.]+ [0-9,.]+"));
		// Clearing any earlier response first means the await below can only be met by this
		// order's answer.
		SessionStore.getInstance().remove("PLACE_ORDER_RESPONSE");
		// The tab's one order type is a label TradeLabels knows; the confirm dialog names it.
		panel.findViewById(R.id.trade_order_panel_OrderButton).performClick();
		// The latest dialog is the one the order button showed; printing it in the message shows
		// what opened instead if the check fails.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(confirm), confirm instanceof OrderConfirmDialog);
		assertEquals(trade.getString(R.string.orderTypeL), text(confirm.getWindow().getDecorView(), R.id.orderConfirmTypeText));
		confirm.findViewById(R.id.orderConfirmOkButton).performClick();
		// The trade page keeps the trading server's answer (1201); only an accepted order has a number.
		await("the placed order", () -> SessionStore.getInstance().get("PLACE_ORDER_RESPONSE") != null);
		String orderNo = ((PlaceOrderResponse) SessionStore.getInstance().remove("PLACE_ORDER_RESPONSE")).getOrderNo();
		// matches needs at least one digit and nothing else, so an empty number fails here, and a
		// null one throws.
		assertTrue(orderNo, orderNo.matches("[0-9]+"));
		// The order book (1304) has it as a sell.
		final BlockingQueue<OrderListResponse> books = new ArrayBlockingQueue<OrderListResponse>(5);
		// The order list is heard as type 61 through a method reference to offer, so replies past
		// the fifth are dropped.
		ListenerRegistry.getInstance().registerQuote((byte) 61, books::offer);
		RequestSender.sendBasicRequest();
		// A null book after 5 seconds makes the loop below throw NullPointerException instead of
		// failing an assertion.
		OrderListResponse book = books.poll(5, TimeUnit.SECONDS);
		ListenerRegistry.getInstance().unregisterQuote((byte) 61);
		String side = null;
		for (OrderListResponse.Order order : book.getOrders()) {
			// Keeps the side of the last order whose number matches; side stays null, failing the
			// assertEquals, if none matches.
			side = order.getOrderNo().equals(orderNo) ? order.getBsFlag() : side;
		}
		assertEquals("S", side);
	}

	@Test
	public void anOrderPlacedLaterIsListedInTheOutstandingOrders() throws Exception {
		logIn("snap", "snap123");
		final Activity account = openTab("account");
		TabHost tabs = (TabHost) account.findViewById(R.id.tabHost);
		tabs.setCurrentTabByTag("OUTSTANDING_ORDER_BOOK");
		// The order book tab holds its own TabHost, also with id tabHost, so it is looked up
		// inside the current view; the current tab of that inner host holds the open-order list.
		TabHost orderTabs = (TabHost) tabs.getCurrentView().findViewById(R.id.tabHost);
		final ListView list = (ListView) orderTabs.getCurrentView().findViewById(R.id.order_list);
		// The order's push (order_notification) makes the open list read the orders again (1302).
		OrderConfirmDialog confirm = new OrderConfirmDialog(account, new DialogListener() {
			public void onDialogClosed(boolean cancelled) {
			}
		}, true, "HKEX", "941", "L", 1.0f, 500);
		confirm.show();
		confirm.findViewById(R.id.orderConfirmOkButton).performClick();
		// Other tests of the class may have left open orders of their own in the list.
		await("the open order", () -> {
			// The adapter is checked again each round because the list may not have one yet;
			// getView with a null convertView builds a fresh row for every check.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				String row = texts(list.getAdapter().getView(i, null, list));
				// The match is loose: any row whose text holds both 941 and 500 anywhere counts.
				if (row.contains("941") && row.contains("500")) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void theAmendTabOfAnOpenOrderShowsTheStocksPrice() throws Exception {
		logIn("snap", "snap123");
		// The order is sent straight through RequestSender before the page opens, so the list has
		// at least one open order to show.
		RequestSender.sendOrder(true, "HKEX", "700", "L", 100f, 100, "");
		final Activity account = openTab("account");
		TabHost tabs = (TabHost) account.findViewById(R.id.tabHost);
		tabs.setCurrentTabByTag("OUTSTANDING_ORDER_BOOK");
		final TabHost orderTabs = (TabHost) tabs.getCurrentView().findViewById(R.id.tabHost);
		final ListView list = (ListView) orderTabs.getCurrentView().findViewById(R.id.order_list);
		await("the open order", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Clicks row 0 and uses the dialog it opens; since orders left by other tests may also be
		// listed, row 0 need not be this order.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Per the test's name, this button is expected to switch orderTabs to the amend tab, so
		// the price is read from its current view on each check.
		ShadowDialog.getLatestDialog().findViewById(R.id.actionCancelOrderButton).performClick();
		await("the stock's price on the amend tab", () -> text(orderTabs.getCurrentView(), R.id.priceValue).length() > 0);
		assertTrue(Float.parseFloat(text(orderTabs.getCurrentView(), R.id.priceValue).replace(",", "")) > 0);
	}

	@Test
	public void theAccountPageShowsTheBalance() throws Exception {
		logIn("snap", "snap123");
		final Activity account = openTab("account");
		assertEquals(AyersSnapshotAccountPage.class, account.getClass());
		// The first tab, the cash balance, asks for the account's balance (1301) when shown.
		final View summary = ((TabHost) account.findViewById(R.id.tabHost)).getCurrentView();
		await("balance", () -> text(summary, R.id.account_summary_symbol_value).length() > 0);
		assertEquals("snap", text(summary, R.id.account_summary_symbol_value));
		// The text is compared exactly: dollar sign, thousands separators and two decimals.
		assertEquals("$200,000.00", text(summary, R.id.account_summary_sell_amount_value));
		// The positions' market value is added to the cash.
		assertTrue(Float.parseFloat(text(summary, R.id.account_summary_total_value).replaceAll("[$,]", "")) > 200000f);
	}

	@Test
	public void thePortfolioListsTheHoldingsAndARowOpensTheOrderEntry() throws Exception {
		logIn("snap", "snap123");
		final Activity account = openTab("account");
		TabHost tabs = (TabHost) account.findViewById(R.id.tabHost);
		tabs.setCurrentTabByTag("PORTFOLIO");
		final ViewGroup table = (ViewGroup) tabs.getCurrentView().findViewById(R.id.position_table);
		await("holdings with their quotes", () -> texts(table).contains("CHINA MOBILE") && texts(table).contains("PING AN"));
		// The row's order button hands the code to the trade tab, whose local panel takes it.
		button((ViewGroup) table.getChildAt(0)).performClick();
		// openTab builds a new tab screen and trade page after the click, so the clicked row's
		// code has to reach this new page for the await to pass.
		final View panel = ((TabHost) openTab("trade").findViewById(R.id.snapshotTabHost)).getCurrentView();
		await("copied code", () -> text(panel, R.id.stock_name_text).length() > 0);
		// This checks only that the shown name is one of the table's names, not which row was
		// clicked.
		assertTrue(texts(table).contains(text(panel, R.id.stock_name_text)));
	}
}
