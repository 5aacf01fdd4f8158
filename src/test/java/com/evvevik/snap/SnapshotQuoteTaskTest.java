/*
 * Exercises the quote layer below the pages in two ways. SnapshotQuoteTask is run directly on the
 * test thread with a PriceRequest, and its answer is caught by BalanceCallback listeners held in
 * ResponseListenerRegistry. RequestManager.requestQuotes sends a lite quote whose StockList comes
 * back to a TickerListener registered with ListenerDispatcher and is handed over through a
 * blocking queue. Every listener is added before the call and removed in a finally block, because
 * both registries are singletons shared with later tests.
 */
package com.evvevik.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvevik.StandInsBase;
import com.evvevik.callbacks.BalanceCallback;
import com.evvevik.d.model.StockList;
import com.evvevik.marketdata.listener.TickerListener;
import com.evvevik.marketdata.manager.ListenerDispatcher;
import com.evvevik.marketdata.manager.RequestManager;
import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.model.SecurityInfo;
import com.evvevik.net.request.query.PriceRequest;
import com.evvevik.quote.xml.AccountSession;
import com.evvevik.snapshot.SnapshotQuoteTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The XML quote layer: the lite quote feed through RequestManager to the ticker listeners, and a request, the task that fetches it and the handler its id picks, against the feed stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SnapshotQuoteTaskTest extends StandInsBase {

	/**
	 * Keeps the AccountSession it was last handed. The field stays null when the listener is never
	 * called, which the token test relies on.
	 */
	static final class Received implements BalanceCallback {
		AccountSession session;

		@Override
		public void onBalance(AccountSession account) {
			session = account;
		}
	}

	static PriceRequest priceRequest(String... codes) throws Exception {
		// Every request is built for broker 104, language en and market HK, with the single type
		// value E. English names are therefore what the tests compare.
		return new PriceRequest(104, "en", new ArrayList<String>(Arrays.asList(codes)), new ArrayList<String>(Arrays.asList("E")), "HK");
	}

	@Test
	public void priceRequestReachesTheBalanceListenersWithOneSecurityPerCode() throws Exception {
		Received received = new Received();
		ResponseListenerRegistry.getInstance().addBalanceCallbackListener(received);
		try {
			// run is called on this thread rather than started, so the test reads the listener's
			// result right after it returns, without waiting.
			new SnapshotQuoteTask(priceRequest("00005", "99998")).run();
		} finally {
			ResponseListenerRegistry.getInstance().removeBalanceCallbackListener(received);
		}
		assertNotNull(received.session);
		List<SecurityInfo> securities = received.session.getSecurities();
		// Two codes give two securities in request order. The unknown 99998 is kept in the list,
		// marked inactive, rather than dropped.
		assertEquals(2, securities.size());
		SecurityInfo hsbc = securities.get(0);
		assertEquals("00005", hsbc.getCode());
		assertEquals("HSBC HOLDINGS", hsbc.getName());
		assertTrue(hsbc.isActive());
		assertTrue(hsbc.getLastPrice() > 0);
		assertFalse("an unknown code is no active security", securities.get(1).isActive());
		assertTrue(received.session.isFlagged());
		assertFalse(received.session.getUpdateDate().isEmpty());
	}

	@Test
	public void aStatusSendsTheAnswerToThatTokenOnly() throws Exception {
		Received tokenListener = new Received();
		Received setListener = new Received();
		ResponseListenerRegistry registry = ResponseListenerRegistry.getInstance();
		// Both a listener keyed 7 and a set-wide listener are registered. Giving the request
		// status 7 must route the answer to the keyed one only, leaving setListener.session null.
		registry.addBalanceCallback(Byte.valueOf((byte) 7), tokenListener);
		registry.addBalanceCallbackListener(setListener);
		try {
			PriceRequest request = priceRequest("00001");
			request.setStatus(Byte.valueOf((byte) 7));
			new SnapshotQuoteTask(request).run();
		} finally {
			registry.removeBalanceCallback(Byte.valueOf((byte) 7));
			registry.removeBalanceCallbackListener(setListener);
		}
		assertEquals("CKH HOLDINGS", tokenListener.session.getSecurities().get(0).getName());
		assertNull(setListener.session);
	}

	static StockList liteQuote(String user, String... codes) throws Exception {
		final LinkedBlockingQueue<StockList> answers = new LinkedBlockingQueue<StockList>();
		// The ticker listener is registered under key 90. Its answer is put on a queue because the
		// test thread has to wait for it.
		ListenerDispatcher.getInstance().addTickerListener((byte) 90, new TickerListener() {
			@Override
			public void onQuote(StockList stockList) {
				answers.add(stockList);
			}
		});
		try {
			RequestManager.requestQuotes(104, user, "tgt-q", "en", true, new ArrayList<String>(Arrays.asList(codes)),
					new ArrayList<String>(Arrays.asList("A1")));
			// poll returns null if no answer has come within ten seconds.
			return answers.poll(10, TimeUnit.SECONDS);
		} finally {
			ListenerDispatcher.getInstance().removeTickerListener((byte) 90);
		}
	}

	@Test
	public void liteQuoteGivesOneRowPerCodeAndTheQuotesLeft() throws Exception {
		StockList list = liteQuote("quoter", "00005", "00001");
		assertEquals(2, list.getItems().size());
		assertEquals("00005", list.getItems().get(0).getSymbol());
		assertEquals("HSBC HOLDINGS", list.getItems().get(0).getName());
		assertTrue(list.getItems().get(1).getLastPrice() > 0);
		assertTrue(list.isFlagged());
		assertTrue(list.getCount() >= 0);
		assertFalse(list.getTitle().isEmpty());
	}

	@Test
	public void anErrorAnswerHasNoRowsAndCarriesItsText() throws Exception {
		// An empty user id makes the feed answer with an error. The list has no items, a count of
		// -1, and a title holding the error text, which begins with Missing.
		StockList list = liteQuote("", "00005");
		assertTrue(list.getItems().isEmpty());
		assertEquals(-1, list.getCount());
		assertTrue(list.getTitle().startsWith("Missing"));
	}
}
