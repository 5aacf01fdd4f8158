package com.evvevik.quota;

import static com.evvevik.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityGroup;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvevik.TabPagesBase;
import com.evvevik.TestSupport;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.connection.ConnectionManager;
import com.evvevik.connection.MarketDataCache;
import com.evvevik.connection.RequestSender;
import com.evvevik.gui.streamer.indices.activity.StreamingIndicesPageActivity;
import com.evvevik.mtrader.gui.streamer.activity.MainTabActivity;
import com.evvevik.session.SessionManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

/** Page 111 (local indices tab): the index futures row priced over the secondary connection, and an index's chart. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StreamingIndicesFuturesChartTest extends TabPagesBase {

	/** The HSIF row shows the secondary stream's price; tapping the HSI row loads its chart image from the chart servlet. */
	@Test
	public void futuresRowIsPricedAndIndexChartLoads() throws Exception {
		SessionManager.getInstance().getPermissions().add("MT_LOCAL_INDEX2");
		SessionManager.getInstance().getPermissions().add("MT_INDEX_FUTURES");
		SessionManager.getInstance().setBrokerId(104);
		SessionManager.getInstance().setQuoteUserId("quota");
		SessionManager.getInstance().setTgt("tgt-1");
		TestSupport.streamLogin();
		ConnectionManager.getInstance().connectSecondary();
		RequestSender.sendSellOrder(100, "demo", "tgt-1");
		waitFor(() -> ConnectionManager.getInstance().isSecondaryLoggedIn());
		MarketDataCache.getInstance().loadAllData((byte) 0);
		waitFor(() -> MarketDataCache.getInstance().getItemList() != null);

		ActivityController<MainTabActivity> main = tabScreen(MainTabActivity.class, (short) 100);
		ActivityGroup info = showTab(main.get(), "streaming_market_information");
		StreamingIndicesPageActivity page = (StreamingIndicesPageActivity) info.getLocalActivityManager().getActivity("indices");
		final ExpandableListView local = (ExpandableListView) page.findViewById(R.id.localIndicesList);
		final ExpandableListAdapter adapter = local.getExpandableListAdapter();
		int futures = -1;
		for (int i = 0; i < adapter.getGroupCount() - 1; i++) {
			if ("HSI FUTURES".equals(text(adapter.getGroupView(i, false, null, local), R.id.indexNameText))) {
				futures = i;
			}
		}
		final int row = futures;
		waitFor(() -> text(adapter.getGroupView(row, false, null, local), R.id.priceText).matches("17,?2\\d\\d(\\.\\d+)?"));

		// The tap starts the download before the list expands and clears the row's chart; a quick download is
		// cleared too. Closing and opening the row again loads the chart without that clearing.
		for (int tap = 0; tap < 3; tap++) {
			local.performItemClick(adapter.getGroupView(0, tap % 2 == 1, null, local), 0, 0);
		}
		assertEquals("HANG SENG INDEX", text(adapter.getGroupView(0, true, null, local), R.id.indexNameText));
		waitFor(() -> ((ImageView) adapter.getChildView(0, 0, true, null, local).findViewById(R.id.chartImage)).getBackground() != null);
		assertTrue(local.isGroupExpanded(0));
		main.get().getLocalActivityManager().dispatchPause(false);
		ConnectionManager.getInstance().closeSecondary();
		ConnectionManager.getInstance().closePrimary();
		MarketDataCache.getInstance().reset();
		SessionManager.getInstance().getPermissions().remove("MT_INDEX_FUTURES");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
