/*
 * Logs three users in, one after another, through TestSupport.quoteLogin and checks which
 * permission names each session ends with.
 */
package com.evvevik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evvevik.TestSupport;
import com.evvevik.StandInsBase;
import com.evvevik.f.manager.MarketCodeRegistry;

import java.util.Set;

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
public class QuoteLoginTest extends StandInsBase {

	private Set<String> login(String user) throws Exception {
		// Cleared before each login, so each of the three logins in one test starts from an empty
		// registry.
		MarketCodeRegistry.getInstance().clear();
		TestSupport.quoteLogin(user);
		com.evvevik.session.SessionManager session = com.evvevik.session.SessionManager.getInstance();
		// The session must hold this user and a TGT, which shows the ticket step completed before
		// the permissions are read.
		assertEquals(user, session.getQuoteUserId());
		assertNotNull(session.getTgt());
		return session.getPermissions();
	}

	@Test
	public void permissionsOfEachUserPickTheirPage() throws Exception {
		// Each login replaces the permissions of the one before: demo has MT_TELETEXT, while snap
		// and bmp lack it and carry MT_SNAPSHOT_I or MT_SNAPSHOT_BMP instead.
		assertTrue(login("demo").contains("MT_TELETEXT"));
		Set<String> snapshot = login("snap");
		assertFalse(snapshot.contains("MT_TELETEXT"));
		assertTrue(snapshot.contains("MT_SNAPSHOT_I"));
		Set<String> bmp = login("bmp");
		assertFalse(bmp.contains("MT_TELETEXT"));
		assertTrue(bmp.contains("MT_SNAPSHOT_BMP"));
	}
}
