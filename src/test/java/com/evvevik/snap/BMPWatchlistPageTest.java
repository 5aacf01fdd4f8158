/*
 * Adds three stocks to page 703's watchlist, then opens the page a second time to show that the
 * list is read back from the device in the order added. The second page's table is polled until
 * its rows appear, and then until row 1's price has been filled from the BMP feed.
 */
package com.evvevik.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evvevik.StandInsBase;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.bmp.watchlist.activity.BMPWatchlistPageActivity;
import com.evvevik.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Page 703: the BMP watchlist kept on the device, with prices from the BMP price feed stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BMPWatchlistPageTest extends StandInsBase {

	/**
	 * Each call opens page 703 from page 701's tab screen anew, so the second page holds only what
	 * was kept.
	 */
	static BMPWatchlistPageActivity open() {
		return TabScreen.open((short) 701, "streaming_watchlist");
	}

	@Test
	public void stocksAddedAreKeptOnTheDeviceAndPriced() throws Exception {
		SessionManager.getInstance().setBrokerId(104);
		BMPWatchlistPageActivity page = open();
		// Codes are added as ints and come back as five-digit strings, so 5 becomes 00005.
		page.addStock(5);
		page.addStock(700);
		page.addStock(1);

		BMPWatchlistPageActivity again = open();
		TableLayout stocks = (TableLayout) again.findViewById(R.id.STOCK_TABLE);
		// Waits, for about five seconds at most, for four rows: the three stocks plus one more.
		for (int i = 0; i < 100 && stocks.getChildCount() < 4; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Rows 0 to 2 are the three codes in the order they were added.
		assertEquals(4, stocks.getChildCount());
		assertEquals("00005", ((TextView) stocks.getChildAt(0).findViewById(R.id.STOCK_CODE_TEXT_VIEW)).getText().toString());
		assertEquals("00700", ((TextView) stocks.getChildAt(1).findViewById(R.id.STOCK_CODE_TEXT_VIEW)).getText().toString());
		assertEquals("00001", ((TextView) stocks.getChildAt(2).findViewById(R.id.STOCK_CODE_TEXT_VIEW)).getText().toString());
		TextView price = (TextView) stocks.getChildAt(1).findViewById(R.id.STOCK_PRICE_TEXT_VIEW);
		// Row 1 is 00700; its price text stays empty until the feed answers.
		for (int i = 0; i < 100 && price.getText().length() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(Float.parseFloat(price.getText().toString()) > 0);
	}
}
