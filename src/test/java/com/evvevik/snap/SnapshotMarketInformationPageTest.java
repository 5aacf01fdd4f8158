/*
 * Checks that page 204, built through TabScreen from the streaming_market_information tab of page
 * 201, wires each of its four sub-tabs to the expected activity class. The sub tab host is looked
 * up under R.id.titleString, not android.R.id.tabhost. pageOf reads each tab's content intent
 * through Robolectric shadows, so none of the sub pages is started.
 */
package com.evvevik.snap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TabHost;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.snapshot.indices.activity.SnapshotIndicesPageActivity;
import com.evvevik.gui.streamer.ah.activity.StreamingAHPageActivity;
import com.evvevik.gui.streamer.sector.activity.StreamingSectorPageActivity;
import com.evvevik.gui.streamer.toprank.activity.StreamingTopRankPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Page 204, opened from its tab of page 201: its sub-tabs hold pages 206, 110, 112 and 113 of the page map. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotMarketInformationPageTest {

	/**
	 * Only the component class name of the tab's content intent is compared, so extras carried by
	 * that intent are not checked.
	 */
	static String pageOf(TabHost host, String tab) {
		return shadowOf(shadowOf(host).getSpecByTag(tab)).getContentAsIntent().getComponent().getClassName();
	}

	@Test
	public void subTabsHoldTheMarketPages() {
		Activity page = TabScreen.open((short) 201, "streaming_market_information");
		TabHost host = (TabHost) page.findViewById(R.id.titleString);
		assertEquals(SnapshotIndicesPageActivity.class.getName(), pageOf(host, "indices"));
		assertEquals(StreamingTopRankPageActivity.class.getName(), pageOf(host, "top_rank"));
		assertEquals(StreamingSectorPageActivity.class.getName(), pageOf(host, "sector"));
		assertEquals(StreamingAHPageActivity.class.getName(), pageOf(host, "ah"));
	}
}
