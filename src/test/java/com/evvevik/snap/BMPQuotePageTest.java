/*
 * Opens page 702 under page 701's quote tab through TabScreen and checks what a search shows. A
 * known code fills the panel; an unknown code leaves it hidden and shows a toast with the
 * unavailable message; a short code handed over from a web page's script is searched like a typed
 * one. The BMP feed answers off the main thread, so each test polls the page's views and idles the
 * main looper between sleeps.
 */
package com.evvevik.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvevik.StandInsBase;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.bmp.quote.activity.BMPQuotePageActivity;
import com.evvevik.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/** Page 702, opened from the quote tab of page 701: a code searched on it is answered by the BMP price feed stand-in (100016). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BMPQuotePageTest extends StandInsBase {

	/**
	 * Opened again before every test, after the broker id is set.
	 */
	BMPQuotePageActivity page;

	@Before
	public void openPage() {
		SessionManager.getInstance().setBrokerId(104);
		// The broker id must be set before the screen opens, since it is set first and the page is
		// opened second.
		page = TabScreen.open((short) 701, "streaming_quote");
	}

	String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Types the code, presses Search and waits until the name or a toast has been shown. */
	void search(String code) throws InterruptedException {
		((EditText) page.findViewById(R.id.bmp_quote_code_input)).setText(code);
		page.findViewById(R.id.bmp_quote_search_button).performClick();
		// Up to 100 rounds of 50 ms, about five seconds. The loop stops early when the name fills
		// or any toast appears, and on timeout it falls through silently so the asserts report the
		// failure.
		for (int i = 0; i < 100 && text(R.id.bmp_quote_name).isEmpty() && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void searchFillsHeaderDetailsAndStatistics() throws Exception {
		search("700");
		assertEquals(View.VISIBLE, page.findViewById(R.id.bmp_quote_panel).getVisibility());
		// The name line begins with the code padded to five digits: 700 becomes 00700.
		assertTrue(text(R.id.bmp_quote_name).startsWith("00700 "));
		assertTrue(Float.parseFloat(text(R.id.bmp_quote_price)) > 0);
		assertTrue(Float.parseFloat(text(R.id.bmp_quote_bid)) < Float.parseFloat(text(R.id.bmp_quote_ask)));
		assertTrue(text(R.id.bmp_quote_range).contains(" - "));
		assertEquals("100", text(R.id.bmp_quote_lot_size));
	}

	/** A code shorter than five digits from a web page's script is searched as the user would type it. */
	@Test
	public void aShortCodeHandedOverFromAWebPageIsSearched() throws Exception {
		page.setStockCodeFromWeb("700");
		for (int i = 0; i < 100 && text(R.id.bmp_quote_name).isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(text(R.id.bmp_quote_name).startsWith("00700 "));
	}

	@Test
	public void anUnknownCodeShowsItsToast() throws Exception {
		search("99998");
		// An unknown code leaves the panel gone; the toast's text is the app's unavailable
		// message.
		assertEquals(View.GONE, page.findViewById(R.id.bmp_quote_panel).getVisibility());
		assertEquals(page.getString(R.string.unavailableMessage), ShadowToast.getTextOfLatestToast());
	}
}
