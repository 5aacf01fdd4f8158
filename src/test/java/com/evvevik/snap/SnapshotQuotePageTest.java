/*
 * Robolectric tests of the snapshot quote page, opened as the streaming_quote tab of screen 201
 * after openPage has set the session's broker, user, tgt, auth flag and permission. Each test
 * drives the page through its views. Answers arrive from background work, so every wait loop
 * sleeps 50 ms and then idles the main looper to run what was posted. Each loop gives up after 100
 * rounds, about five seconds, and leaves the decision to the assertions that follow.
 */
package com.evvevik.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.StandInsBase;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.snapshot.quote.activity.SnapshotQuotePageActivity;
import com.evvevik.gui.snapshot.quote.dialogs.ImageFlipDialog;
import com.evvevik.gui.snapshot.quote.dialogs.OptionsDialog;
import com.evvevik.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Page 202, opened from the quote tab of page 201: a code searched on it is answered by the quote feed stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SnapshotQuotePageTest extends StandInsBase {

	/**
	 * Replaced by openPage before each test, so no test sees another test's searches.
	 */
	SnapshotQuotePageActivity page;

	@Before
	public void openPage() {
		SessionManager.getInstance().setBrokerId(104);
		SessionManager.getInstance().setQuoteUserId("quoter");
		SessionManager.getInstance().setTgt("tgt-q");
		SessionManager.getInstance().setAuthFlag(true);
		SessionManager.getInstance().getPermissions().add("MT_SNAPSHOT_I");
		page = TabScreen.open((short) 201, "streaming_quote");
	}

	/** Types the code, presses Search and waits until the answer has been shown. */
	TextView search(String code) throws InterruptedException {
		((EditText) page.findViewById(R.id.snapshot_quote_code_input)).setText(code);
		page.findViewById(R.id.snapshot_quote_search_button).performClick();
		TextView status = (TextView) page.findViewById(R.id.snapshot_quote_status);
		String loading = page.getString(R.string.snapshot_quote_status_loading);
		// Ends as soon as the status differs from the loading text; after the cap the status is
		// returned unchanged and the caller's assertions fail on it.
		for (int i = 0; i < 100 && loading.contentEquals(status.getText()); i++) {
			Thread.sleep(50);
			// The views change only when the tasks posted to the main looper run here.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return status;
	}

	String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void searchShowsTheQuoteAndTheQuotesLeft() throws Exception {
		search("5");
		assertEquals(View.VISIBLE, page.findViewById(R.id.snapshot_quote_detail_table).getVisibility());
		// The request language defaults to traditional Chinese.
		assertEquals("00005 滙豐控股", text(R.id.snapshot_quote_title));
		// Checked by range and by relation rather than fixed numbers, so any live price passes.
		assertTrue(Float.parseFloat(text(R.id.snapshot_quote_price)) > 0);
		assertTrue(Float.parseFloat(text(R.id.snapshot_quote_bid)) < Float.parseFloat(text(R.id.snapshot_quote_ask)));
		// Zero quotes left is still accepted.
		assertTrue(Integer.parseInt(text(R.id.snapshot_quote_count)) >= 0);
		assertEquals(page.getString(R.string.countAvailable), text(R.id.snapshot_quote_count_label));
	}

	@Test
	public void theChartTabShowsTheChartOfTheCodeSearched() throws Exception {
		search("5");
		View chart = page.findViewById(R.id.snapshot_quote_chart);
		// search waits only for the status text, so the chart bitmap is polled for on its own.
		for (int i = 0; i < 100 && !(chart.getBackground() instanceof BitmapDrawable); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(chart.getBackground() instanceof BitmapDrawable);
		assertTrue(chart.isEnabled());
		assertEquals(page.getString(R.string.chartLoaded), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnknownCodeHidesTheTableAndSaysSo() throws Exception {
		search("5");
		View chart = page.findViewById(R.id.snapshot_quote_chart);
		// Waits until the chart of code 5 is enabled, so the final assertion shows that the
		// unknown code cleared a loaded chart rather than one that never loaded.
		for (int i = 0; i < 100 && !chart.isEnabled(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		TextView status = search("99998");
		assertEquals(View.GONE, page.findViewById(R.id.snapshot_quote_detail_table).getVisibility());
		assertEquals(page.getString(R.string.quoteUnavailable), status.getText().toString());
		// No other stock's chart stays under the unknown code.
		assertFalse(chart.getBackground() instanceof BitmapDrawable || chart.isEnabled());
	}

	@Test
	public void theWebTabShowsThePageOfTheLastCodeSearched() throws Exception {
		TabHost tabs = (TabHost) page.findViewById(R.id.snapshot_quote_tab_host);
		search("5");
		// Visiting the web tab with code 5 and then returning to detail makes the later web load
		// depend on the second search; the URL must carry code 1 padded to 00001.
		tabs.setCurrentTabByTag("web");
		tabs.setCurrentTabByTag("detail");
		search("1");
		tabs.setCurrentTabByTag("web");
		String url = shadowOf((WebView) page.findViewById(R.id.snapshot_quote_web_view)).getLastLoadedUrl();
		assertTrue(url, url.contains("stock_id=00001&"));
	}

	@Test
	public void aCodeHandedOverFromAWebPageIsSearched() throws Exception {
		// The test expects the suffix to be dropped and the code to be searched, as the input and
		// the title below show.
		page.setStockCodeFromWeb("00001.HK");
		for (int i = 0; i < 100 && text(R.id.snapshot_quote_title).isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("00001", ((EditText) page.findViewById(R.id.snapshot_quote_code_input)).getText().toString());
		assertEquals("00001 長和", text(R.id.snapshot_quote_title));
	}

	@Test
	public void theChartOpensTheChartDialogAndTheMenuTheOptionsDialog() throws Exception {
		search("5");
		page.findViewById(R.id.snapshot_quote_chart).performClick();
		// Checked without polling because the test expects this dialog right after the click,
		// while the options dialog below is polled for.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ImageFlipDialog);
		ShadowDialog.getLatestDialog().dismiss();

		page.findViewById(R.id.snapshot_quote_menu_button).performClick();
		for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof OptionsDialog); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ShadowDialog.getLatestDialog() instanceof OptionsDialog);
	}

	@Test
	public void aWatchlistAddedFromTheOptionsIsConfirmedAsUpdated() throws Exception {
		page.findViewById(R.id.snapshot_quote_menu_button).performClick();
		for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof OptionsDialog); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// After Add, the latest dialog is the one holding symbol_input, and the watchlist name is
		// typed there.
		ShadowDialog.getLatestDialog().findViewById(R.id.optionsAddButton).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.symbol_input)).setText("Picks");
		ShadowDialog.getLatestDialog().findViewById(R.id.add_symbol_add_button).performClick();
		String updated = page.getString(R.string.watchlist_updated);
		// The toast appears only once the watchlist answer arrives; equals on the expected string
		// also copes with no toast yet.
		for (int i = 0; i < 100 && !updated.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(updated, ShadowToast.getTextOfLatestToast());
	}
}
