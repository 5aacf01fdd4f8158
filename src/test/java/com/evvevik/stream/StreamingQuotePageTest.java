/*
 * Drives page 101, the streaming quote page, as a whole activity on Robolectric's main looper.
 * Each test opens the page through the intent EventBus creates for page 101, after @Before has
 * granted MT_TELETEXT and logged the stream in, then acts through view clicks and text input.
 * Streamed data lands on the views asynchronously, so checks poll with waitFor until the expected
 * text appears, while dialogs are found after idling the main looper. @After takes the activity
 * down through pause, stop and destroy before closing the primary connection, so its subscriptions
 * end before the connection does.
 */
package com.evvevik.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evvevik.TestSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.StandInsBase;
import com.evvevik.TestSupport;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.connection.ConnectionManager;
import com.evvevik.connection.MessageDispatcher;
import com.evvevik.callback.ResultListener;
import com.evvevik.market.response.QuoteResponse;
import com.evvevik.gui.streamer.quote.activity.StreamingQuotePageActivity;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.streamer.quote.order.AddSymbolDialog;
import com.evvevik.gui.streamer.quote.order.PortfolioPickerDialog;
import com.evvevik.gui.streamer.quote.order.QuoteImageFlipDialog;
import com.evvevik.gui.streamer.quote.order.QuoteMenuDialog;
import com.evvevik.h.manager.WatchlistManager;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.session.SessionManager;
import com.evvevik.util.common.EventBus;
import com.evvevik.util.common.SessionStore;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Page 101 against the streaming stand-in: search, live quote with queues, transaction log, no data,
 * a code handed over from another page, and the end of its subscriptions.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StreamingQuotePageTest extends StandInsBase {

	/**
	 * Kept in a field so close can end the lifecycle of whatever page the test opened; it stays
	 * null when a test opens none.
	 */
	private ActivityController<StreamingQuotePageActivity> controller;

	@Before
	public void logIn() throws Exception {
		SessionManager.getInstance().getPermissions().add("MT_TELETEXT");
		TestSupport.streamLogin();
	}

	@After
	public void close() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		ConnectionManager.getInstance().closePrimary();
	}

	/**
	 * setup() takes the activity through create, start and resume, so the page is live and can
	 * search when this returns.
	 */
	private StreamingQuotePageActivity open() {
		controller = Robolectric.buildActivity(StreamingQuotePageActivity.class,
				EventBus.getInstance().createIntent(RuntimeEnvironment.getApplication(), (short) 101)).setup();
		return controller.get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void search(final Activity page, String code) {
		((EditText) page.findViewById(R.id.stockCodeInput)).setText(code);
		page.findViewById(R.id.searchButton).performClick();
	}

	@Test
	public void searchShowsNamePreviousCloseAndLiveQuoteWithQueues() throws Exception {
		final StreamingQuotePageActivity page = open();
		search(page, "700");
		// Waits for three separate views because the name, the quote and the queues fill in at
		// different times.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !text(page, R.id.quote_nominal).isEmpty() && !text(page, R.id.bid_queue).isEmpty()
						&& !text(page, R.id.ask_broker).isEmpty();
			}
		});
		// The previous close is shown with three decimals, for example 368.2 as "368.200".
		assertEquals("TENCENT", text(page, R.id.quote_title));
		assertEquals("368.200", text(page, R.id.quote_previous_close));
		// Five lines expected in the bid queue text, one per level.
		assertEquals(5, text(page, R.id.bid_queue).split("\n").length);

		// The stand-in pushes a new quote every second.
		final String first = text(page, R.id.quote_nominal) + text(page, R.id.quote_volume);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !first.equals(text(page, R.id.quote_nominal) + text(page, R.id.quote_volume));
			}
		});

		((TabHost) page.findViewById(R.id.quote_tab_host)).setCurrentTabByTag("transaction_log");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !text(page, R.id.transaction_log_text).isEmpty();
			}
		});
	}

	@Test
	public void unknownCodeShowsNoData() throws Exception {
		final StreamingQuotePageActivity page = open();
		search(page, "99998");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.getString(R.string.no_data_title).equals(text(page, R.id.quote_title));
			}
		});
		// With no data the nominal field stays empty rather than keeping an earlier value.
		assertEquals("", text(page, R.id.quote_nominal));
	}

	@Test
	public void codeHandedOverIsSearchedOnArrival() throws Exception {
		// The Integer under this key is the code the page takes on arrival with no search click.
		SessionStore.getInstance().put("SPECIFY_WATCHLISTS_STOCK_QUOTE", Integer.valueOf(5));
		final StreamingQuotePageActivity page = open();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "HSBC HOLDINGS".equals(text(page, R.id.quote_title));
			}
		});
		// The code is shown zero-padded to five digits, so 5 appears as "00005".
		assertEquals("00005", text(page, R.id.stockCodeInput));
	}

	@Test
	public void leavingThePageEndsItsSubscriptions() throws Exception {
		final StreamingQuotePageActivity page = open();
		search(page, "388");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !text(page, R.id.quote_nominal).isEmpty();
			}
		});
		// Only paused, not destroyed, so the test checks that pausing alone ends the page's
		// subscriptions.
		controller.pause();
		// Gives the unsubscribe time to reach the server before quotes start being counted.
		Thread.sleep(500);
		// Whatever id the page held, no quote of its stock comes any more.
		final int[] quotes = new int[1];
		// Counts only stock 388, so quotes for other stocks from other subscribers do not fail the
		// test.
		ResultListener listener = new ResultListener() {
			public void onExchange(QuoteResponse response) {
				if (response.getStockCode() == 388) {
					quotes[0]++;
				}
			}
		};
		// A byte loop from 1 runs through 127, then id++ overflows to -128 and id > 0 ends it, so
		// all 127 positive handler ids are covered.
		for (byte id = 1; id > 0; id++) {
			MessageDispatcher.getInstance().addOrderHandler(id, listener);
		}
		// 2.5 seconds spans more than one push interval, so a subscription that was still active
		// would have raised the count.
		Thread.sleep(2500);
		for (byte id = 1; id > 0; id++) {
			MessageDispatcher.getInstance().removeOrderHandler(id);
		}
		assertEquals(0, quotes[0]);
		// Resumes the page so the pause, stop and destroy in close run from the resumed state.
		controller.resume();
	}
	@Test
	public void chartTabLoadsTheChartImage() throws Exception {
		final StreamingQuotePageActivity page = open();
		search(page, "5");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !text(page, R.id.quote_nominal).isEmpty();
			}
		});
		((TabHost) page.findViewById(R.id.quote_tab_host)).setCurrentTabByTag("chart");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A BitmapDrawable shows the chart image has loaded, and the enabled chart view
				// means it can be tapped to open the flip dialog.
				return ((ImageView) page.findViewById(R.id.chart_image)).getDrawable() instanceof BitmapDrawable
						&& page.findViewById(R.id.chart_view).isEnabled();
			}
		});

		// The chart opens the flipped charts, each loaded from the chart server.
		page.findViewById(R.id.chart_view).performClick();
		// The dialog is shown through the main looper, so idling it first makes the flip dialog
		// the latest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		final Dialog flip = ShadowDialog.getLatestDialog();
		assertTrue(flip instanceof QuoteImageFlipDialog);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) flip.findViewById(R.id.first_image)).getDrawable() instanceof BitmapDrawable;
			}
		});
		flip.dismiss();
	}

	@Test
	public void quoteMenuAddsAPortfolioAfterItsChecks() throws Exception {
		final StreamingQuotePageActivity page = open();
		// The menu dialogs read the page from SessionStore under this key.
		SessionStore.getInstance().put("STREAMER_TAB_ACTIVITY_CONTEXT", page);
		page.findViewById(R.id.quote_menu_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof QuoteMenuDialog);
		menu.findViewById(R.id.add_stock_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final Dialog add = ShadowDialog.getLatestDialog();
		assertTrue(add instanceof AddSymbolDialog);

		// With the symbol field empty the add button only shows the symbol_required toast and
		// leaves the dialog open.
		add.findViewById(R.id.add_symbol_add_button).performClick();
		assertEquals(page.getString(R.string.symbol_required), ShadowToast.getTextOfLatestToast());

		// A new name goes to the watchlist service; the reloaded list closes the dialog.
		SessionManager.getInstance().setBrokerId(104);
		SessionManager.getInstance().setQuoteUserId("quoter");
		SessionManager.getInstance().setTgt("tgt-1");
		((EditText) add.findViewById(R.id.symbol_input)).setText("Tech");
		add.findViewById(R.id.add_symbol_add_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !add.isShowing();
			}
		});
		assertEquals(page.getString(R.string.watchlist_updated), ShadowToast.getTextOfLatestToast());

		// The portfolio picker lists the watchlists; the chosen one becomes the default.
		page.findViewById(R.id.quote_menu_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.portfolio_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof PortfolioPickerDialog);
		// Confirmed without picking a row, so the first watchlist is expected to be stored as the
		// default.
		picker.findViewById(R.id.portfolio_confirm_button).performClick();
		// The key joins the quote user id with "|DEFAULT_PORTFOLIO", here
		// "quoter|DEFAULT_PORTFOLIO"; -1 is returned only when nothing was stored.
		int chosen = PreferenceStore.getInt(page, SessionToken.token, "quoter|DEFAULT_PORTFOLIO", -1);
		assertEquals(WatchlistManager.getInstance().getWatchlists().get(0).getCode(), chosen);
	}
}
