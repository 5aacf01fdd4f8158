package com.evvevik.sweep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.evvevik.TestSupport.waitFor;

import android.app.ActivityGroup;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.TestSupport;
import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.connection.ConnectionManager;
import com.evvevik.connection.MarketDataCache;
import com.evvevik.gui.streamer.indices.activity.StreamingIndicesPageActivity;
import com.evvevik.mtrader.gui.streamer.activity.MainTabActivity;
import com.evvevik.pages.RealTabHost;
import com.evvevik.session.SessionManager;
import com.evvevik.stubs.StandIns;
import com.evvevik.util.common.EventBus;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/** Page 111 as a sub tab of the market information tab (104) of page 100, on a logged-in stream. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.TabPages.class,
		RealTabHost.RealTabActivity.class })
public class StreamingIndicesPageTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.startAll();
	}

	@AfterClass
	public static void stopStandIns() {
		StandIns.stopAll();
	}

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

		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class,
				EventBus.getInstance().createIntent(RuntimeEnvironment.getApplication(), (short) 100)).create().start();
		main.get().getTabHost().setCurrentTabByTag("streaming_market_information");
		shadowOf(Looper.getMainLooper()).idle();
		ActivityGroup info = (ActivityGroup) main.get().getLocalActivityManager().getActivity("streaming_market_information");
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
