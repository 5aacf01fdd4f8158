/*
 * Opens page 205 from page 201's fundamental tab with a session user, tgt, broker id and company
 * profile permission already set. Typing a one-digit code and searching fills the quote strip's
 * price and loads the fundamental web page for that code padded to five digits.
 */
package com.evvevik.snap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvevik.StandInsBase;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.snapshot.fundamental.activity.SnapshotFundamentalPageActivity;
import com.evvevik.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Page 205: a code typed on the fundamental page opens its fundamental web page and its quote strip. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SnapshotFundamentalPageTest extends StandInsBase {

	@Test
	public void aSearchedCodeOpensItsPageAndItsQuote() throws Exception {
		SessionManager.getInstance().setBrokerId(104);
		SessionManager.getInstance().setQuoteUserId("funder");
		SessionManager.getInstance().setTgt("tgt-f");
		SessionManager.getInstance().getPermissions().add("MT_COMPANY_PROFILE");
		// The session values and the permission are set before the screen opens, so the page sees
		// them from the start.
		SnapshotFundamentalPageActivity page = TabScreen.open((short) 201, "streaming_fundamental");

		((EditText) page.findViewById(R.id.stock_code_input)).setText("5");
		page.findViewById(R.id.search_button).performClick();
		TextView price = (TextView) page.findViewById(R.id.price_text);
		// Polls for up to about five seconds until the price text fills from the feed.
		for (int i = 0; i < 100 && price.getText().length() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(Float.parseFloat(price.getText().toString()) > 0);
		WebView web = (WebView) ((FrameLayout) page.findViewById(R.id.web_container)).getChildAt(0);
		String url = shadowOf(web).getLastLoadedUrl();
		// The typed "5" appears as stock_id=00005 in the loaded URL.
		assertTrue(url, url.contains("/Fundamental/") && url.contains("stock_id=00005"));
	}
}
