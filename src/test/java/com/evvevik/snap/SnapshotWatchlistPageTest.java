/*
 * Robolectric tests of the watchlist page, opened as the streaming_watchlist tab of screen 201.
 * Each test sets its own session and the MT_STOCK_WATCH permission before opening the page,
 * because there is no shared setup. It then creates a watchlist, opens it and adds one stock, and
 * checks the rows that the page builds from the answers. Rows arrive from background work, so
 * waitFor and the inline loops poll the tables while idling the main looper.
 */
package com.evvevik.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evvevik.StandInsBase;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.snapshot.watchlist.activity.SnapshotWatchlistPageActivity;
import com.evvevik.marketdata.manager.MarketDataStore;
import com.evvevik.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** Page 203: the user's watchlists on the watchlist service stand-in, shown and changed from the page. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SnapshotWatchlistPageTest extends StandInsBase {

	/**
	 * Stops once the table has at least the given number of rows, or after about five seconds; it
	 * never fails by itself, so callers assert the count afterwards.
	 */
	static void waitFor(TableLayout table, int rows) throws InterruptedException {
		for (int i = 0; i < 100 && table.getChildCount() < rows; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void aCreatedWatchlistIsListed() throws Exception {
		SessionManager.getInstance().setBrokerId(104);
		SessionManager.getInstance().setQuoteUserId("lister");
		SessionManager.getInstance().setTgt("tgt-l");
		SessionManager.getInstance().getPermissions().add("MT_STOCK_WATCH");
		SnapshotWatchlistPageActivity page = TabScreen.open((short) 201, "streaming_watchlist");
		page.addStockToWatchlist("Banks");
		TableLayout names = (TableLayout) page.findViewById(R.id.watchlist_names_table);
		// One created watchlist gives two rows, with the watchlist's own row at index 0.
		waitFor(names, 2);
		assertEquals(2, names.getChildCount());
		assertEquals("Banks", ((TextView) names.getChildAt(0).findViewById(R.id.watchlist_name)).getText().toString());

		// Opening the watchlist and adding a stock shows it with its price from the quote feed.
		names.getChildAt(0).performClick();
		TableLayout stocks = (TableLayout) page.findViewById(R.id.specify_watchlist_table);
		// A newly opened watchlist holds one row before any stock is added.
		waitFor(stocks, 1);
		// Stock 5 is expected to be shown as 00005, padded to five digits.
		page.addStockById(5);
		waitFor(stocks, 2);
		assertEquals(2, stocks.getChildCount());
		TextView price = (TextView) stocks.getChildAt(0).findViewById(R.id.stock_price);
		// The price is filled in after the row exists, so it is polled separately.
		for (int i = 0; i < 100 && price.getText().length() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("00005", ((TextView) stocks.getChildAt(0).findViewById(R.id.stock_code)).getText().toString());
		assertTrue(Float.parseFloat(price.getText().toString()) > 0);
	}

	@Test
	public void theIndexPickedInTheAddDialogIsTheOneAdded() throws Exception {
		SessionManager.getInstance().setBrokerId(104);
		SessionManager.getInstance().setQuoteUserId("picker");
		SessionManager.getInstance().setTgt("tgt-p");
		SessionManager.getInstance().getPermissions().add("MT_STOCK_WATCH");
		// Reset and reload in English so that the index list read below comes from this test.
		MarketDataStore.getInstance().reset();
		MarketDataStore.getInstance().loadLanguage("en");
		// The index list is loaded before the page opens, so the page takes it at once.
		for (int i = 0; i < 100 && MarketDataStore.getInstance().getQuote() == null; i++) {
			Thread.sleep(50);
		}
		SnapshotWatchlistPageActivity page = TabScreen.open((short) 201, "streaming_watchlist");
		page.addStockToWatchlist("Indices");
		TableLayout names = (TableLayout) page.findViewById(R.id.watchlist_names_table);
		waitFor(names, 2);
		names.getChildAt(0).performClick();
		TableLayout stocks = (TableLayout) page.findViewById(R.id.specify_watchlist_table);
		waitFor(stocks, 1);
		// The header's add button of the open watchlist.
		page.getParent().findViewById(101).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner indices = (Spinner) dialog.findViewById(R.id.lot_size_spinner);
		long now = SystemClock.uptimeMillis();
		// A touch is sent before and after setSelection, and the test expects the second touch to
		// keep position 1 selected.
		indices.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		indices.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Touching the list again and leaving it keeps the index picked.
		indices.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		dialog.findViewById(R.id.lot_size_confirm_button).performClick();
		waitFor(stocks, 2);
		// The row shows the symbol once the index's quote arrived.
		String picked = MarketDataStore.getInstance().getQuote().getIndices().get(1).getCode();
		TextView code = (TextView) stocks.getChildAt(0).findViewById(R.id.stock_code);
		// The row can exist before its quote arrives, so the code text is polled until it matches.
		for (int i = 0; i < 100 && !picked.contentEquals(code.getText()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(picked, code.getText().toString());
	}
}
