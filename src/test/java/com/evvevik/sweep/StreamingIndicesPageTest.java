package com.evvevik.sweep;

import static org.junit.Assert.assertEquals;
import static com.evvevik.TestSupport.waitFor;

import android.app.ActivityGroup;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.TabPagesBase;
import com.evvevik.TestSupport;
import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.connection.ConnectionManager;
import com.evvevik.connection.MarketDataCache;
import com.evvevik.gui.streamer.indices.activity.StreamingIndicesPageActivity;
import com.evvevik.mtrader.gui.streamer.activity.MainTabActivity;
import com.evvevik.session.SessionManager;


import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

/** Page 111 as a sub tab of the market information tab (104) of page 100, on a logged-in stream. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StreamingIndicesPageTest extends TabPagesBase {

	/** The local indices list the index names of the stream; the world tab rebuilds the header and lists the world feed. */
	@Test
	public void showsLocalIndicesAndSwitchesToTheWorldTab() throws Exception {
		SessionManager.getInstance().getPermissions().add("MT_LOCAL_INDEX2");
		SessionManager.getInstance().getPermissions().add("MT_WORLD_INDEX2");
		SessionManager.getInstance().setBrokerId(104);
		SessionManager.getInstance().setQuoteUserId("sweep");
		SessionManager.getInstance().setTgt("tgt-1");
		AppConfig.getInstance().setLoginId("Demo");
		TestSupport.streamLogin();
		MarketDataCache.getInstance().loadAllData((byte) 0);
		waitFor(() -> MarketDataCache.getInstance().getItemList() != null);

		ActivityController<MainTabActivity> main = tabScreen(MainTabActivity.class, (short) 100);
		ActivityGroup info = showTab(main.get(), "streaming_market_information");
		StreamingIndicesPageActivity page = (StreamingIndicesPageActivity) info.getLocalActivityManager().getActivity("indices");
		final ExpandableListView local = (ExpandableListView) page.findViewById(R.id.localIndicesList);
		assertEquals(MarketDataCache.getInstance().getItemList().size() + 1, local.getExpandableListAdapter().getGroupCount());
		View hsi = local.getExpandableListAdapter().getGroupView(0, false, null, local);
		assertEquals("HANG SENG INDEX", ((TextView) hsi.findViewById(R.id.indexNameText)).getText().toString());

		((TabHost) page.findViewById(R.id.indicesTabHost)).setCurrentTabByTag("world_indices");
		final ListView world = (ListView) page.findViewById(R.id.worldIndicesList);
		waitFor(() -> world.getAdapter() != null && world.getAdapter().getCount() > 0);
		main.get().getLocalActivityManager().dispatchPause(false);
		ConnectionManager.getInstance().closePrimary();
		MarketDataCache.getInstance().reset();
	}
}
