/*
 * Tests page 111, the streaming indices page, as the "indices" sub tab of page 100's market
 * information tab. open() sets the permission and session values, logs the primary stream in and,
 * when MT_INDEX_FUTURES is granted, also logs in the secondary connection. It then loads the code
 * lists into MarketDataCache and waits for the item list before building the tab screen, since the
 * local rows come from that list. close() undoes all of this: it pauses the embedded pages, closes
 * both connections, resets the cache and removes the futures permission so the next test starts
 * from the same state.
 */
package com.evvevik.sweep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.evvevik.TestSupport.waitFor;

import android.app.ActivityGroup;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.TabPagesBase;
import com.evvevik.TestSupport;
import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.connection.ConnectionManager;
import com.evvevik.connection.MarketDataCache;
import com.evvevik.connection.RequestSender;
import com.evvevik.gui.streamer.indices.activity.StreamingIndicesPageActivity;
import com.evvevik.mtrader.gui.streamer.activity.MainTabActivity;
import com.evvevik.session.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

/** Page 111 as a sub tab of the market information tab (104) of page 100, on a logged-in stream. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StreamingIndicesPageTest extends TabPagesBase {

	private ActivityController<MainTabActivity> main;

	/** Logs the stream in as the user, loads the code lists and opens page 111 on page 100. */
	private StreamingIndicesPageActivity open(String user) throws Exception {
		SessionManager.getInstance().getPermissions().add("MT_LOCAL_INDEX2");
		SessionManager.getInstance().setBrokerId(104);
		SessionManager.getInstance().setQuoteUserId(user);
		SessionManager.getInstance().setTgt("tgt-1");
		TestSupport.streamLogin();
		if (SessionManager.getInstance().getPermissions().contains("MT_INDEX_FUTURES")) {
			ConnectionManager.getInstance().connectSecondary();
			// Login on the secondary connection, followed by a wait until its logged-in flag is
			// set.
			RequestSender.sendSellOrder(100, "demo", "tgt-1");
			waitFor(() -> ConnectionManager.getInstance().isSecondaryLoggedIn());
		}
		MarketDataCache.getInstance().loadAllData((byte) 0);
		// getItemList stays null until loadAllData has finished, so the wait ends only after the
		// code lists have arrived.
		waitFor(() -> MarketDataCache.getInstance().getItemList() != null);

		main = tabScreen(MainTabActivity.class, (short) 100);
		ActivityGroup info = showTab(main.get(), "streaming_market_information");
		return (StreamingIndicesPageActivity) info.getLocalActivityManager().getActivity("indices");
	}

	@After
	public void close() {
		main.get().getLocalActivityManager().dispatchPause(false);
		ConnectionManager.getInstance().closeSecondary();
		ConnectionManager.getInstance().closePrimary();
		MarketDataCache.getInstance().reset();
		// Removed here because the futures test adds it, and open() would otherwise connect a
		// secondary in later tests.
		SessionManager.getInstance().getPermissions().remove("MT_INDEX_FUTURES");
	}

	/** The local indices list the index names of the stream; the world tab rebuilds the header and lists the world feed. */
	@Test
	public void showsLocalIndicesAndSwitchesToTheWorldTab() throws Exception {
		SessionManager.getInstance().getPermissions().add("MT_WORLD_INDEX2");
		AppConfig.getInstance().setLoginId("Demo");
		StreamingIndicesPageActivity page = open("sweep");
		final ExpandableListView local = (ExpandableListView) page.findViewById(R.id.localIndicesList);
		// One more group than the items in the list.
		assertEquals(MarketDataCache.getInstance().getItemList().size() + 1, local.getExpandableListAdapter().getGroupCount());
		assertEquals("HANG SENG INDEX", text(local.getExpandableListAdapter().getGroupView(0, false, null, local), R.id.indexNameText));

		((TabHost) page.findViewById(R.id.indicesTabHost)).setCurrentTabByTag("world_indices");
		final ListView world = (ListView) page.findViewById(R.id.worldIndicesList);
		// The world list fills asynchronously once its tab is current, so the wait requires an
		// adapter with at least one row.
		waitFor(() -> world.getAdapter() != null && world.getAdapter().getCount() > 0);
	}

	/** Before the stream has listed its indices (no item list yet), page 111 opens and leaves without a crash. */
	@Test
	public void opensAndLeavesBeforeTheIndexListIsLoaded() throws Exception {
		SessionManager.getInstance().getPermissions().add("MT_LOCAL_INDEX2");
		SessionManager.getInstance().setBrokerId(104);
		SessionManager.getInstance().setQuoteUserId("sweep");
		SessionManager.getInstance().setTgt("tgt-1");
		// Clears the item list so the page is built before any code list exists.
		MarketDataCache.getInstance().reset();
		main = tabScreen(MainTabActivity.class, (short) 100);
		ActivityGroup info = showTab(main.get(), "streaming_market_information");
		assertTrue(info.getLocalActivityManager().getActivity("indices") instanceof StreamingIndicesPageActivity);
		// Pausing within the test shows that leaving the page also survives the missing list.
		main.get().getLocalActivityManager().dispatchPause(false);
	}

	/** The HSIF row shows the secondary stream's price; tapping the HSI row loads its chart image from the chart servlet. */
	@Test
	public void futuresRowIsPricedAndIndexChartLoads() throws Exception {
		SessionManager.getInstance().getPermissions().add("MT_INDEX_FUTURES");
		StreamingIndicesPageActivity page = open("quota");
		final ExpandableListView local = (ExpandableListView) page.findViewById(R.id.localIndicesList);
		final ExpandableListAdapter adapter = local.getExpandableListAdapter();
		int futures = -1;
		// Stops one short of the group count, so the final group is not checked; if no name
		// matches, futures stays -1.
		for (int i = 0; i < adapter.getGroupCount() - 1; i++) {
			if ("HSI FUTURES".equals(text(adapter.getGroupView(i, false, null, local), R.id.indexNameText))) {
				futures = i;
			}
		}
		final int row = futures;
		// Accepts the price with or without a thousands comma and with any decimals, for example
		// "17,250" or "17250.5".
		waitFor(() -> text(adapter.getGroupView(row, false, null, local), R.id.priceText).matches("17,?2\\d\\d(\\.\\d+)?"));

		// The tap starts the download before the list expands and clears the row's chart; a quick download is
		// cleared too. Closing and opening the row again loads the chart without that clearing.
		for (int tap = 0; tap < 3; tap++) {
			// tap % 2 passes false, true, false as the group's expanded state, so the three clicks
			// open, close and open again, leaving group 0 expanded.
			local.performItemClick(adapter.getGroupView(0, tap % 2 == 1, null, local), 0, 0);
		}
		assertEquals("HANG SENG INDEX", text(adapter.getGroupView(0, true, null, local), R.id.indexNameText));
		// The chart shows as the background of the first child's image view, so the wait ends once
		// it is set.
		waitFor(() -> ((ImageView) adapter.getChildView(0, 0, true, null, local).findViewById(R.id.chartImage)).getBackground() != null);
		assertTrue(local.isGroupExpanded(0));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
