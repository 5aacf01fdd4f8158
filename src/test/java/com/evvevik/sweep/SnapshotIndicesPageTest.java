/*
 * Tests page 206, the indices list shown in the market information tab of page 201, with index
 * names and values coming from the quote feeds. open() sets the permission and session values
 * first, resets MarketDataStore and reloads English names, and waits until a quote is present
 * before it builds the tab screen. The page is then found by its "indices" tag in the tab's
 * activity group. Rows are read through the list adapter's group views, and checks poll until feed
 * values have reached them.
 */
package com.evvevik.sweep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evvevik.TabPagesBase;
import com.evvevik.TestSupport;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.snapshot.indices.activity.SnapshotIndicesPageActivity;
import com.evvevik.marketdata.manager.MarketDataStore;
import com.evvevik.mtrader.gui.snapshot.activity.SnapshotTabActivity;
import com.evvevik.session.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

/** Page 206 as the indices sub tab of page 204 in the tab screen of page 201, against the quote feeds. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SnapshotIndicesPageTest extends TabPagesBase {

	/**
	 * Kept so close can pause the tab screen's embedded activities after each test.
	 */
	private ActivityController<SnapshotTabActivity> tabs;

	/** Page 206 opened from the market information tab of page 201, its index names loaded. */
	private SnapshotIndicesPageActivity open() throws Exception {
		SessionManager.getInstance().getPermissions().add("MT_LOCAL_INDEX2");
		SessionManager.getInstance().setBrokerId(104);
		SessionManager.getInstance().setQuoteUserId("sweep");
		SessionManager.getInstance().setTgt("tgt-s");
		// Names in English, whatever language a test before this one left loaded.
		MarketDataStore.getInstance().reset();
		MarketDataStore.getInstance().loadLanguage("en");
		// Waits until English data is loaded, since the tab screen built next reads its rows from
		// this store.
		TestSupport.waitFor(() -> MarketDataStore.getInstance().getQuote() != null);

		tabs = tabScreen(SnapshotTabActivity.class, (short) 201);
		ActivityGroup info = showTab(tabs.get(), "streaming_market_information");
		return (SnapshotIndicesPageActivity) info.getLocalActivityManager().getActivity("indices");
	}

	@After
	public void close() {
		// Pausing the embedded activities after each test stops their updates before the next test
		// runs.
		tabs.get().getLocalActivityManager().dispatchPause(false);
	}

	/** The local indices with their quotes from the feeds; a row's button opens its constituents page. */
	@Test
	public void listsTheIndicesAndOpensARowsConstituents() throws Exception {
		SnapshotIndicesPageActivity page = open();
		final ExpandableListView list = (ExpandableListView) page.findViewById(R.id.localIndexList);
		final ExpandableListAdapter rows = list.getExpandableListAdapter();
		// getGroupView with a null convert view builds a fresh row on every call, so each poll
		// reads the adapter's current value instead of a stale view.
		TestSupport.waitFor(() -> ((TextView) rows.getGroupView(0, false, null, list).findViewById(R.id.index_value_text)).length() > 0);
		View first = rows.getGroupView(0, false, null, list);
		assertEquals("HANG SENG INDEX", ((TextView) first.findViewById(R.id.name_text)).getText().toString());

		first.findViewById(R.id.menu_button).performClick();
		String url = shadowOf((WebView) page.findViewById(R.id.constituentsWebView)).getLastLoadedUrl();
		// The URL must carry the index code with the broker, user and tgt set in open(): 104,
		// sweep and tgt-s.
		assertTrue(url, url.contains("/Quote/IndexConsti?index=HSI&b=104&u=sweep&tgt=tgt-s&"));
	}

	/** A row shows the feed's value of its index, not the -1.00 of a row that no answer reached. */
	@Test
	public void theRowsShowTheFeedsValues() throws Exception {
		final ExpandableListView list = (ExpandableListView) open().findViewById(R.id.localIndexList);
		final ExpandableListAdapter rows = list.getExpandableListAdapter();
		// HANG SENG INDEX closed at 17250.32 (stubs/data/indices.csv); the feed moves it by 3% at most.
		TestSupport.waitFor(() -> !"-1.00".equals(value(rows.getGroupView(0, false, null, list))));
		// Commas are removed before parsing, so "17,301.55" becomes 17301.55.
		float hsi = Float.parseFloat(value(rows.getGroupView(0, false, null, list)).replace(",", ""));
		// A 3% move from 17250.32 spans about 16732.81 to 17767.83, which falls inside these
		// bounds.
		assertTrue(String.valueOf(hsi), hsi > 16700 && hsi < 17800);
	}

	private static String value(View row) {
		return ((TextView) row.findViewById(R.id.value_text)).getText().toString();
	}
}
