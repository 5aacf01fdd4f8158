package com.evvevik.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evvevik.TestSupport;
import com.evvevik.ayers.accountpage.activity.AyersStreamingAccountPage;
import com.evvevik.ayers.accountpage.dialog.OrderAmendDialog;
import com.evvevik.ayers.accountpage.dialog.OrderCancelDialog;
import com.evvevik.ayers.accountpage.orderbook.OrderDetailView;
import com.evvevik.ayers.accountpage.orderbook.OrderTableView;
import com.evvevik.ayers.callback.BalanceListener;
import com.evvevik.ayers.callback.OrderListener;
import com.evvevik.ayers.callback.QuoteListener;
import com.evvevik.ayers.callback.ReportListener;
import com.evvevik.ayers.callback.NewsListener;
import com.evvevik.ayers.message.request.LoginRequest;
import com.evvevik.ayers.network.SendTask;
import com.evvevik.ayers.config.Config;
import com.evvevik.ayers.response.ErrorMessage;
import com.evvevik.ayers.response.LoginResponse;
import com.evvevik.ayers.response.Order;
import com.evvevik.ayers.response.OrderListResponse;
import com.evvevik.ayers.response.PlaceOrderResponse;
import com.evvevik.ayers.response.SingleOrderEnquiryResponse;
import com.evvevik.ayers.session.AyersInitializer;
import com.evvevik.ayers.session.ListenerRegistry;
import com.evvevik.ayers.session.RequestSender;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.ayers.session.SessionManager;
import com.evvevik.ayers.tradepage.activity.AyersStreamingTradePage;
import com.evvevik.ayers.tradepage.callbacks.DialogListener;
import com.evvevik.ayers.tradepage.callbacks.RefreshListener;
import com.evvevik.ayers.tradepage.dialog.OrderConfirmDialog;
import com.evvevik.ayers.tradepage.dialog.TradeInfoDialog;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.settings.LanguageCodes;
import com.evvevik.marketdata.manager.MarketDataStore;
import com.evvevik.mtrader.gui.streamer.activity.MainTabActivity;
import com.evvevik.pages.RealTabHost;
import com.evvevik.protocol.listener.MessageListener;
import com.evvevik.protocol.message.response.ResponseParser;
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
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Orders against the trading stand-in after a login: placed through the confirmation dialog (1201)
 * and answered with an order number, then found in the order book (1304), amended (1202),
 * enquired with its trades (1303) and cancelled (1203) through the account page's dialogs; a sell
 * placed on the trade page (302) and the order book of the account page (303), as tabs of page 100.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@org.robolectric.annotation.Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.TabPages.class,
		RealTabHost.RealTabActivity.class })
public class OrderFlowTest {

	// Static so the login survives between test instances. Volatile because a listener callback
	// sets it while await() reads it on the test thread.
	private static volatile boolean loggedIn;
	// Latest replies caught by the listeners in login(). Each helper clears its field before
	// sending, so await() sees only the new answer.
	private volatile PlaceOrderResponse placed;
	private volatile OrderListResponse book;
	private volatile SingleOrderEnquiryResponse detail;
	// A bare activity used only as the context for dialogs that the tests build directly.
	private Activity activity;
	// Set only by tab(). It stays null when a test never opened the tab screen, which
	// closeTabScreen() checks.
	private ActivityController<MainTabActivity> main;

	@BeforeClass
	public static void servers() {
		// Spinners select as on a device: the order panels re-centre their lists on each choice.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		StandIns.startAll();
	}

	@AfterClass
	public static void stop() {
		// Clears the property so later test classes in the same JVM get the default spinner
		// behaviour. The trading connection is closed before the servers stop.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		ServerConnection.getInstance().disconnect();
		StandIns.stopAll();
	}

	@After
	public void closeTabScreen() {
		if (main == null) {
			return;
		}
		// Pauses the tab screen and ends its streaming before the next test builds its own screen.
		main.pause();
		TestSupport.endStreaming(main.get());
	}

	/** Page 100 after the quote and streaming logins that follow demo's trading login, with its tab shown. */
	private Activity tab(String tag) throws Exception {
		TestSupport.quoteLogin("demo");
		TestSupport.streamLogin();
		MarketDataStore.getInstance().loadLanguage(LanguageCodes.getLanguageCode((short) 0));
		// Pages 302 and 303 are registered before page 100 is built, so its tabs can be mapped to
		// the trade and account page classes.
		EventBus.getInstance().registerPage((short) 302, AyersStreamingTradePage.class);
		EventBus.getInstance().registerPage((short) 303, AyersStreamingAccountPage.class);
		// As the login page does: the tab screen keeps the trading connection suspended; the trade and account pages resume it.
		ServerConnection.getInstance().suspend();
		// setup() runs create, start and resume. The intent for page 100 comes from the same
		// EventBus that holds the page registrations.
		main = Robolectric.buildActivity(MainTabActivity.class,
				EventBus.getInstance().createIntent(RuntimeEnvironment.getApplication(), (short) 100)).setup();
		// Switching tabs and then idling lets the tab's activity be created before it is fetched
		// by the same tag.
		main.get().getTabHost().setCurrentTabByTag(tag);
		ShadowLooper.idleMainLooper();
		return main.get().getLocalActivityManager().getActivity(tag);
	}

	// Polls up to 100 times with 50 ms sleeps, about five seconds, idling the main looper between
	// tries. The condition is checked once more inside assertTrue, so a timeout fails with the
	// given label.
	private static void await(String what, Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(what, done.call());
	}

	@Before
	public void login() throws Exception {
		// The listeners are registered on every run, even when the login is reused, so replies
		// land in this test instance's fields.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListenerRegistry.getInstance().registerBalance(new BalanceListener() {
			@Override
			public void onBalance(PlaceOrderResponse response) {
				placed = response;
			}
		});
		ListenerRegistry.getInstance().registerQuote((byte) 61, new QuoteListener() {
			@Override
			public void onQuote(OrderListResponse response) {
				book = response;
			}
		});
		ListenerRegistry.getInstance().registerReport((byte) 62, new ReportListener() {
			@Override
			public void onReport(SingleOrderEnquiryResponse response) {
				detail = response;
			}
		});
		// Reuses the earlier login while the connection is still up. A dropped connection leads to
		// a full new login below.
		if (loggedIn && ServerConnection.getInstance().isConnected()) {
			return;
		}
		AyersInitializer.initialize();
		Config.cryptKey = "iPhone3GS".getBytes();
		Config.host = "127.0.0.1";
		// As the login page does: 1101 answers the session key, then the login reply comes.
		ListenerRegistry.getInstance().registerMessage((byte) 60, new MessageListener() {
			@Override
			public void onMessage(ResponseParser sessionKey) {
				LoginRequest request = new LoginRequest("demo", Config.networkType);
				new Thread(new SendTask(ServerConnection.getInstance().getOutputStream(), request.encode())).start();
			}
		});
		ListenerRegistry.getInstance().registerNews((byte) 60, new NewsListener() {
			@Override
			public void onNews(LoginResponse reply) {
				loggedIn = true;
			}
		});
		// Connects before login() sends, so the session-key answer can reach the key 60 message
		// listener. await then waits for the news listener to set loggedIn.
		ServerConnection.getInstance().connect();
		RequestSender.getInstance().login("demo", "demo123", "eng", false, "");
		await("login", () -> loggedIn);
		// As the login page does next: the exchange list the order dialogs name exchanges from.
		SessionManager.getInstance().requestAccounts();
		await("1402 answer", () -> SessionManager.getInstance().getAccounts() != null);
	}

	// Shows a confirmation dialog for an HKEX order of type "L" and presses OK. The listener must
	// report a close that was not cancelled. The 1201 answer is then awaited through the balance
	// listener, which fills placed.
	private PlaceOrderResponse place(boolean buy, String code, float price, int qty) throws Exception {
		placed = null;
		// A one-element array lets the anonymous listener write a result that the method can read
		// afterwards.
		final boolean[] closed = { false };
		OrderConfirmDialog confirm = new OrderConfirmDialog(activity, new DialogListener() {
			@Override
			public void onDialogClosed(boolean cancelled) {
				closed[0] = !cancelled;
			}
		}, buy, "HKEX", code, "L", price, qty);
		confirm.show();
		((Button) confirm.findViewById(R.id.orderConfirmOkButton)).performClick();
		assertTrue(closed[0]);
		await("1201 answer", () -> placed != null);
		return placed;
	}

	// Asks for the whole order book and searches it by order number. Returns null when the number
	// is not listed.
	private Order inBook(String orderNo) throws Exception {
		book = null;
		// Its answer arrives at the listener registered under key 61 and fills book.
		RequestSender.sendBasicRequest();
		await("1304 answer", () -> book != null);
		for (Order order : book.getOrders()) {
			if (order.getOrderNo().equals(orderNo)) {
				return order;
			}
		}
		return null;
	}

	@Test
	public void aBuyAndASellAreAnsweredWithTheirOrderNumbers() throws Exception {
		PlaceOrderResponse buy = place(true, "700", 300.0f, 200);
		assertFalse(buy.getOrderNo().isEmpty());
		assertEquals("NEW", buy.getOrderStatus());

		// The result dialog must show the same order number and close on OK. The refresh callback
		// is left empty because the test needs no refresh.
		TradeInfoDialog info = new TradeInfoDialog(activity, buy, new RefreshListener() {
			@Override
			public void onRefresh3() {
			}
		});
		info.show();
		assertEquals(buy.getOrderNo(), ((TextView) info.findViewById(R.id.tradeInfoOrderNoText)).getText().toString());
		((Button) info.findViewById(R.id.tradeInfoOkButton)).performClick();
		assertFalse(info.isShowing());

		// A sell at or below the previous close trades at once.
		PlaceOrderResponse sell = place(false, "5", 1.0f, 400);
		// Each order gets its own number. Code 5 sold at 1.0 fills at once, so its book row
		// reports side S and all 400 executed.
		assertFalse(sell.getOrderNo().equals(buy.getOrderNo()));
		assertEquals("FEX", sell.getOrderStatus());
		Order sold = inBook(sell.getOrderNo());
		assertNotNull(sold);
		assertEquals("S", sold.getBsFlag());
		assertEquals("400", sold.getExecQty());

		// Its detail (1303) carries the trade, which the execution table lists.
		detail = null;
		OrderDetailView.sendRequest(sell.getOrderNo());
		await("1303 answer", () -> detail != null);
		assertEquals(1, detail.getTrades().size());
		// The table view is built without a listener. An idle after setItems lets posted work
		// finish before the EXECUTION_DETAIL tab content is created.
		OrderTableView trades = new OrderTableView(activity, null);
		trades.setItems(detail.getTrades());
		ShadowLooper.idleMainLooper();
		TableLayout table = (TableLayout) trades.createTabContent("EXECUTION_DETAIL").findViewById(R.id.tradeTable);
		assertTrue(table.getChildCount() > 0);
		// texts() joins every TextView's text, so the trade id only has to appear somewhere in the
		// rendered rows.
		assertTrue(texts(table).contains(detail.getTrades().get(0).getTradeId()));
	}

	/** Types code 5 on the Hong Kong panel and presses Go. */
	private static void askFor5(View panel) {
		((EditText) panel.findViewById(R.id.code_input)).setText("5");
		panel.findViewById(R.id.code_submit_button).performClick();
	}

	// Waits until both the stock name and the quantity spinner are filled, which shows that a
	// quote was loaded into the panel.
	private static void awaitQuoteAgain(final View panel) throws Exception {
		await("quote again", () -> ((TextView) panel.findViewById(R.id.stock_name_text)).length() > 0
				&& ((Spinner) panel.findViewById(R.id.quantity_spinner)).getCount() > 0);
	}

	// A depth-first walk that appends each TextView's text followed by a space. Other leaf views
	// add nothing.
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}

	@Test
	public void aRefusedOrderBringsTheServersReason() throws Exception {
		final ErrorMessage[] refused = { null };
		// The tab activity around the trade page listens under its own key and shows the message.
		ListenerRegistry.getInstance().registerOrder((byte) 63, new OrderListener() {
			@Override
			public void onOrder(ErrorMessage message) {
				refused[0] = message;
			}
		});
		OrderConfirmDialog confirm = new OrderConfirmDialog(activity, new DialogListener() {
			@Override
			public void onDialogClosed(boolean cancelled) {
			}
		}, true, "HKEX", "700", "L", 300.0f, 150);
		// The dialog accepts 150, but the server refuses it with a reason that mentions lot size
		// 100.
		confirm.show();
		((Button) confirm.findViewById(R.id.orderConfirmOkButton)).performClick();
		await("refusal", () -> refused[0] != null);
		// Removes the key 63 listener, so later refusals no longer write into this test's array.
		ListenerRegistry.getInstance().unregisterOrder((byte) 63);
		assertTrue(refused[0].getMessage(), refused[0].getMessage().contains("lot size 100"));
	}

	@Test
	public void anOrderIsAmendedShownWithItsTradesAndCancelled() throws Exception {
		// Places 100 at 300.0, then amends the order to 300 at 301.0. The book is polled until the
		// new quantity shows; the price then reads back with three decimals as "301.000".
		String orderNo = place(true, "700", 300.0f, 100).getOrderNo();
		assertEquals("100", inBook(orderNo).getQty());

		OrderAmendDialog amend = new OrderAmendDialog(activity, new com.evvevik.ayers.accountpage.callback.RefreshListener() {
			@Override
			public void onRefresh2() {
			}
		}, "B", orderNo, "HKEX", "00700", "L", 301.0f, 300, "", -1f);
		amend.show();
		((Button) amend.findViewById(R.id.amendConfirmButton)).performClick();
		await("1202 applied", () -> "300".equals(inBook(orderNo).getQty()));
		assertEquals("301.000", inBook(orderNo).getPrice());

		detail = null;
		OrderDetailView.sendRequest(orderNo);
		await("1303 answer", () -> detail != null);
		assertEquals(orderNo, detail.getOrderNo());
		// The order rests, so its enquiry lists no trades.
		assertEquals(0, detail.getTrades().size());

		OrderCancelDialog cancel = new OrderCancelDialog(activity, orderNo);
		cancel.show();
		// The cancel dialog shows the number it was given. After confirming, the book is polled
		// until the status reads CAN.
		assertEquals(orderNo, ((TextView) cancel.findViewById(R.id.orderCancelOrderNo)).getText().toString());
		((Button) cancel.findViewById(R.id.orderCancelConfirmButton)).performClick();
		await("1203 applied", () -> "CAN".equals(inBook(orderNo).getOrderStatus()));
	}

	@Test
	public void aSellChosenAfterBuyOnTheTradePageReachesTheServerAsASell() throws Exception {
		// The current view of the trade tab's inner TabHost is the panel that askFor5 types into.
		final View panel = ((TabHost) tab("trade").findViewById(R.id.streamingTabHost)).getCurrentView();
		askFor5(panel);
		await("quote of 5", () -> ((TextView) panel.findViewById(R.id.last_price_text)).getText().length() > 0);
		// Buy and then sell are clicked in turn; the book must later report S, proving the last
		// choice is the one sent.
		panel.findViewById(R.id.buy_radio).performClick();
		panel.findViewById(R.id.sell_radio).performClick();
		// The next best bid centres the price ladder of a sell.
		await("price ladder", () -> ((Spinner) panel.findViewById(R.id.price_spinner)).getCount() > 0);
		panel.findViewById(R.id.submit_order_button).performClick();
		// After submit, the latest dialog is the confirmation. OK sends the order, and the trade
		// page then shows a TradeInfoDialog with the reply.
		ShadowDialog.getLatestDialog().findViewById(R.id.orderConfirmOkButton).performClick();
		// The trade page shows the server's answer with the order number.
		await("1201 answer", () -> ShadowDialog.getLatestDialog() instanceof TradeInfoDialog);
		String orderNo = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tradeInfoOrderNoText)).getText().toString();
		assertEquals("S", inBook(orderNo).getBsFlag());
	}

	@Test
	public void afterAnOrderTheSameCodeIsQuotedAgainOnTheTradePage() throws Exception {
		final View panel = ((TabHost) tab("trade").findViewById(R.id.streamingTabHost)).getCurrentView();
		askFor5(panel);
		await("price ladder", () -> ((Spinner) panel.findViewById(R.id.price_spinner)).getCount() > 0);
		panel.findViewById(R.id.submit_order_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.orderConfirmOkButton).performClick();
		await("1201 answer", () -> ShadowDialog.getLatestDialog() instanceof TradeInfoDialog);
		// OK on the result clears the form and opens the account page; the user comes back and asks for the same code.
		ShadowDialog.getLatestDialog().findViewById(R.id.tradeInfoOkButton).performClick();
		assertEquals("", ((TextView) panel.findViewById(R.id.stock_name_text)).getText().toString());
		// The test returns to the trade tab and asks for the same code, and the quote must fill
		// again.
		main.get().getTabHost().setCurrentTabByTag("trade");
		askFor5(panel);
		awaitQuoteAgain(panel);
	}

	@Test
	public void afterARefusedOrderTheSameCodeIsQuotedAgainOnTheTradePage() throws Exception {
		final View panel = ((TabHost) tab("trade").findViewById(R.id.streamingTabHost)).getCurrentView();
		askFor5(panel);
		await("price ladder", () -> ((Spinner) panel.findViewById(R.id.price_spinner)).getCount() > 0);
		// Sets quantity 150 through the quantity dialog before submitting.
		panel.findViewById(R.id.quantity_dialog_button).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.quantityInput)).setText("150");
		ShadowDialog.getLatestDialog().findViewById(R.id.quantityOkButton).performClick();
		panel.findViewById(R.id.submit_order_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.orderConfirmOkButton).performClick();
		// The server refuses 150 (not a multiple of the lot); the form is cleared and the same code is asked for again.
		assertEquals("", ((TextView) panel.findViewById(R.id.stock_name_text)).getText().toString());
		askFor5(panel);
		awaitQuoteAgain(panel);
	}

	@Test
	public void aSellChosenAfterBuyOnTheGlobalTabIsConfirmedAsASell() throws Exception {
		TabHost tabs = (TabHost) tab("trade").findViewById(R.id.streamingTabHost);
		// The GLOBAL_TRADE panel takes a typed code, price and quantity. After buy then sell, the
		// confirmation must carry the sell title.
		tabs.setCurrentTabByTag("GLOBAL_TRADE");
		ShadowLooper.idleMainLooper();
		View panel = tabs.getCurrentView();
		panel.findViewById(R.id.buy_radio).performClick();
		panel.findViewById(R.id.sell_radio).performClick();
		((EditText) panel.findViewById(R.id.code_input)).setText("5");
		((EditText) panel.findViewById(R.id.price_input)).setText("60");
		((EditText) panel.findViewById(R.id.quantity_input)).setText("400");
		panel.findViewById(R.id.submit_button).performClick();
		assertEquals(panel.getContext().getString(R.string.sellOrderTitle),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.orderConfirmTitle)).getText().toString());
	}

	@Test
	public void theOrderBookTabListsItsRowsOnTheScreen() throws Exception {
		// An order for code 700 is placed first, so the book has at least one row; the book lists
		// the code as 00700.
		place(true, "700", 300.0f, 100);
		Activity account = tab("account");
		TabHost tabs = (TabHost) account.findViewById(R.id.tabHost);
		tabs.setCurrentTabByTag("ORDER_BOOK");
		final ListView list = (ListView) tabs.getCurrentView().findViewById(R.id.lv_orders);
		// Waits until the adapter holds rows. The following asserts check separately that rows
		// were laid out as child views with height.
		await("the order book", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The tab screen lays the account page out in its tab content, as the device does.
		assertTrue("no row on screen", list.getChildCount() > 0);
		assertTrue(list.getChildAt(0).getHeight() > 0);
		assertTrue(texts(list).contains("00700"));
	}
}
