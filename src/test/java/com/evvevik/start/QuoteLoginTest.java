package com.evvevik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evvevik.StandInsBase;
import com.evvevik.f.listeners.StateListener;
import com.evvevik.f.manager.MarketCodeRegistry;
import com.evvevik.f.manager.SessionManager;

import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * The quote login that follows the trading login (LoginPage.onStop2): Login 110002 -> token ->
 * Ticket 110102 -> TGT and modules, which become the session's permissions; these pick page 100,
 * 201 or 701.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class QuoteLoginTest extends StandInsBase implements StateListener {

	private final BlockingQueue<String> events = new ArrayBlockingQueue<String>(10);

	@After
	public void unregister() {
		SessionManager.getInstance().unregisterStatusListener((byte) 91);
	}

	private Set<String> login(String user) throws Exception {
		MarketCodeRegistry.getInstance().clear();
		SessionManager.getInstance().registerStatusListener((byte) 91, this);
		SessionManager.getInstance().login(user, "com.evvevik.brightsmart.mtrader.activity");
		assertEquals("success", events.poll(10, TimeUnit.SECONDS));
		com.evvevik.session.SessionManager session = com.evvevik.session.SessionManager.getInstance();
		assertEquals(user, session.getQuoteUserId());
		assertNotNull(session.getTgt());
		return session.getPermissions();
	}

	@Test
	public void permissionsOfEachUserPickTheirPage() throws Exception {
		assertTrue(login("demo").contains("MT_TELETEXT"));
		Set<String> snapshot = login("snap");
		assertFalse(snapshot.contains("MT_TELETEXT"));
		assertTrue(snapshot.contains("MT_SNAPSHOT_I"));
		Set<String> bmp = login("bmp");
		assertFalse(bmp.contains("MT_TELETEXT"));
		assertTrue(bmp.contains("MT_SNAPSHOT_BMP"));
	}

	@Override
	public void onSuccess() {
		events.add("success");
	}

	@Override
	public void onFailure() {
		events.add("failure");
	}
}
