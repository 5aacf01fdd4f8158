/*
 * Drives the page-100 tab screen, MainTabActivity, after a full trading and streaming login. It
 * checks the live index header, the quote tab that streams a searched code, the default home tab,
 * the jump to page 3 when the primary connection drops, order-recovery messages shown from the
 * network thread, and that a paused screen stops hearing network changes. Each test opens the
 * screen through open(), which keeps the controller that close() later pauses. Connections, and
 * the MT_INDEX_FUTURES permission added in logIn, are released in close().
 */
package com.evvevik.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evvevik.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.StandInsBase;
import com.evvevik.TestSupport.HomeMarker;
import com.evvevik.TestSupport;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.ayers.callback.StatusListener;
import com.evvevik.ayers.e.order.OrderRecoveryNotificationResponse;
import com.evvevik.ayers.session.ListenerRegistry;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.connection.ConnectionManager;
import com.evvevik.connection.RequestSender;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.streamer.quote.activity.StreamingQuotePageActivity;
import com.evvevik.mtrader.gui.streamer.activity.MainTabActivity;
import com.evvevik.pages.RealTabHost;
import com.evvevik.session.SessionManager;
import com.evvevik.util.common.EventBus;
import com.evvevik.util.common.PreferenceStore;

import android.net.ConnectivityManager;

import java.io.StringReader;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.xml.sax.InputSource;

/**
 * Page 100 against the streaming stand-in: the index header, its tabs from the page map, and the way
 * back to page 3 when the connection is lost.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest extends StandInsBase {

	private ActivityController<MainTabActivity> controller;

	private ActivityController<StreamingQuotePageActivity> quoteController;

	@Before
	public void logIn() throws Exception {
		// The trading login as the login page runs it (1101 once the session key came), then the
		// streaming login of ConnectTask.
		TestSupport.tradingLogin("demo", "demo123");

		SessionManager.getInstance().getPermissions().add("MT_TELETEXT");
		TestSupport.streamLogin();
		// Index futures come over the secondary connection (IndexFuturesSubscribeTask).
		SessionManager.getInstance().getPermissions().add("MT_INDEX_FUTURES");
		ConnectionManager.getInstance().connectSecondary();
		RequestSender.sendSellOrder(100, "demo", "tgt-1");
		// Setup ends only once the secondary connection reports logged in, so the index futures
		// price (hsif_price) checked later has a live source.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ConnectionManager.getInstance().isSecondaryLoggedIn();
			}
		});
	}

	@After
	public void close() {
		// Each controller is null when a test never built that screen. The paused-screen test also
		// clears its controller, so the screen is not paused twice.
		if (quoteController != null) {
			quoteController.pause();
		}
		if (controller != null) {
			controller.pause();
		}
		ConnectionManager.getInstance().closeSecondary();
		ConnectionManager.getInstance().closePrimary();
		ServerConnection.getInstance().disconnect();
		SessionManager.getInstance().getPermissions().remove("MT_INDEX_FUTURES");
	}

	/**
	 * Throws ClassCastException or NullPointerException if the id is not a TextView on the
	 * activity's current layout.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private MainTabActivity open() {
		// setup() runs the activity through create, start and resume with the page-100 intent made
		// by EventBus, just as the app would start it.
		controller = Robolectric.buildActivity(MainTabActivity.class,
				EventBus.getInstance().createIntent(RuntimeEnvironment.getApplication(), (short) 100)).setup();
		return controller.get();
	}

	@Test
	public void headerShowsLiveIndicesAndTheQuoteTabOpensPage101() throws Exception {
		final MainTabActivity main = open();
		// The header counts as live only when both index prices are filled, the HSI change carries
		// a percent sign, and the index futures price has arrived.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !text(main, R.id.hsi_price).isEmpty() && !text(main, R.id.hscei_price).isEmpty()
						&& text(main, R.id.hsi_change).contains("%") && !text(main, R.id.hsif_price).isEmpty();
			}
		});
		assertEquals(main.getString(R.string.hsi_name), text(main, R.id.hsi_name));

		// The quote tab holds page 101 of the page map with the tab holder; opened from it, the page
		// streams the quote of a code searched.
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// The tab's content is read as an intent from the shadow spec and then started as its own
		// activity, so quoteController must be paused in close().
		Intent content = shadowOf(shadowOf(tabs).getSpecByTag("streaming_quote")).getContentAsIntent();
		assertEquals(StreamingQuotePageActivity.class.getName(), content.getComponent().getClassName());
		quoteController = Robolectric.buildActivity(StreamingQuotePageActivity.class, content).setup();
		final StreamingQuotePageActivity quote = quoteController.get();
		((EditText) quote.findViewById(R.id.stockCodeInput)).setText("700");
		quote.findViewById(R.id.searchButton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "TENCENT".equals(text(quote, R.id.quote_title)) && !text(quote, R.id.quote_nominal).isEmpty();
			}
		});
	}

	/**
	 * Only this test installs the RealTabHost shadows. Its height and bottom checks rely on the
	 * tab screen being laid out with them.
	 */
	@Test
	@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.TabPages.class, RealTabHost.RealTabActivity.class })
	public void quoteTabShowsBetweenTheHeaderBarAndTheMenuBar() throws Exception {
		MainTabActivity main = open();
		main.findViewById(1002).performClick();
		// Idling the main looper runs the work the click posted before the header and tab content
		// are inspected.
		shadowOf(Looper.getMainLooper()).idle();
		// Page 101 puts its title view (id 100) in the header; the header stays a bar above the tab.
		assertNotNull(main.findViewById(R.id.header_layout).findViewById(100));
		assertTrue(main.findViewById(android.R.id.tabcontent).getHeight() > 0);
		View menu = main.findViewById(R.id.menu_radio_group);
		// The menu bar must have a positive bottom that still lies inside its parent, so it is
		// neither collapsed nor pushed off screen.
		assertTrue(menu.getBottom() > 0 && menu.getBottom() <= ((View) menu.getParent()).getHeight());
		// Pauses the activities embedded in the tabs without finishing them; passing false means
		// they are not finishing.
		main.getLocalActivityManager().dispatchPause(false);
	}

	@Test
	public void opensOnTheHomePageOfTheSettingQuoteByDefault() throws Exception {
		MainTabActivity main = open();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals("streaming_quote", tabs.getCurrentTabTag());

		// Page 107 stores News (menu code 11) as 9; back on page 100 it opens on News.
		PreferenceStore.putInt(main, SessionToken.token, "DEFAULT_HOME_PAGE", 9);
		// The same TabHost object is read after the restart, so the new tag shows the screen
		// re-applied the stored home page without being recreated.
		controller.pause().stop().restart();
		assertEquals("streaming_news", tabs.getCurrentTabTag());
	}

	@Test
	public void lostConnectionGoesBackToPage3() throws Exception {
		// Page 3 is mapped to HomeMarker so that the started intent can be recognised by its class
		// name.
		EventBus.getInstance().registerPage(Short.valueOf((short) 3), HomeMarker.class);
		MainTabActivity main = open();
		ConnectionManager.getInstance().notifyPrimaryDisconnected();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(HomeMarker.class.getName(), next.getComponent().getClassName());
		assertTrue(!ConnectionManager.getInstance().isPrimaryConnected());
	}

	@Test
	public void anOrderRecoveredWhileWaitingForApprovalIsShownAsWaiting() throws Exception {
		MainTabActivity main = open();
		// The message comes on the network reader's thread.
		Thread network = new Thread(new Runnable() {
			public void run() {
				ListenerRegistry.getInstance().dispatchExchange(new OrderRecoveryNotificationResponse(new InputSource(new StringReader(
						"<message type=\"order_recovery\"><order_no>9</order_no><order_status>WA</order_status></message>"))));
			}
		});
		network.start();
		// join() guarantees the dispatch on the other thread has finished before the main looper
		// is idled. Anything it posted to the main thread is therefore queued and runs in idle().
		network.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.orderStatusWa),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.orderStatusText)).getText().toString());
	}

	/** Sends a network change as the system does and counts the connection losses it reports. */
	private static int lossesReported() {
		// A one-element array lets the anonymous listener increment a count that the enclosing
		// method can return.
		final int[] losses = { 0 };
		ServerConnection.getInstance().registerHandler((byte) 77, new StatusListener() {
			public void onStart2() {
			}

			public void onStop2() {
			}

			public void onError() {
				losses[0]++;
			}
		});
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		RuntimeEnvironment.getApplication().sendBroadcast(change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		shadowOf(Looper.getMainLooper()).idle();
		// The handler is removed before connectivity comes back, so only the reported loss is
		// counted. The same Intent is reused, and putExtra overwrites the extra with false.
		ServerConnection.getInstance().unregisterHandler((byte) 77);
		RuntimeEnvironment.getApplication().sendBroadcast(change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
		shadowOf(Looper.getMainLooper()).idle();
		return losses[0];
	}

	@Test
	public void aPausedTabScreenNoLongerHearsNetworkChanges() throws Exception {
		open();
		controller.pause();
		// The count is taken with the screen already paused. Any extra reports after the resume
		// and pause cycles would mean a listener was left registered.
		int once = lossesReported();
		controller.resume().pause().resume().pause();
		assertEquals(once, lossesReported());
		controller = null;
	}
}
