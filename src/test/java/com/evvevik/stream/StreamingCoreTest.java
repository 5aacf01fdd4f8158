/*
 * Tests the binary streaming layer below the pages, from raw frames up to live subscriptions. The
 * first two tests build and feed frames by hand with no connection: one checks the header layout
 * written by MessagePacket and that FrameDecoder hands a frame only to the handler of its type
 * byte, the other that StreamReader reassembles a frame delivered one byte per read. The other
 * tests connect the primary connection and wait for the login event before sending requests.
 * Handlers and observers are registered on the shared singletons and always removed in finally
 * blocks, and @After closes the primary connection so every test starts disconnected.
 */
package com.evvevik.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvevik.StandInsBase;
import com.evvevik.callback.BalanceListener;
import com.evvevik.callback.ConnectionObserver;
import com.evvevik.callback.ResultListener;
import com.evvevik.connection.ConnectionManager;
import com.evvevik.connection.MessageDispatcher;
import com.evvevik.connection.RequestSender;
import com.evvevik.error.StatusException;
import com.evvevik.g.stream.FrameDecoder;
import com.evvevik.g.stream.StreamReader;
import com.evvevik.market.response.PreviousClose;
import com.evvevik.market.response.QuoteResponse;
import com.evvevik.message.types.MessagePacket;
import com.evvevik.util.store.PreferenceStore2;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The binary streaming core: frames, dispatch by type byte, login, subscriptions and their resending
 * after a reconnect, against the streaming stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingCoreTest extends StandInsBase {

	/**
	 * Runs even after a failed assertion, so a connection left open by one test cannot make the
	 * next test's connect or login checks pass early.
	 */
	@After
	public void close() {
		ConnectionManager.getInstance().closePrimary();
	}

	/** Records the quotes of one stock. */
	static final class Quotes implements ResultListener {
		/**
		 * Only quotes whose stock code equals this are kept, so pushes for other stocks on the
		 * same handler id do not reach the queue.
		 */
		final int code;
		final BlockingQueue<QuoteResponse> received = new ArrayBlockingQueue<QuoteResponse>(100);

		Quotes(int code) {
			this.code = code;
		}

		@Override
		public void onExchange(QuoteResponse response) {
			if (response.getStockCode() == code) {
				// offer never blocks: once the 100 slots are full, further quotes are dropped and
				// the thread that calls onExchange keeps running.
				received.offer(response);
			}
		}
	}

	/** Counts the primary logins. */
	static final class Logins implements ConnectionObserver {
		/**
		 * Queues every primary event in arrival order, so connectAndLogIn can skip earlier events
		 * such as "alive" until "loggedIn" appears.
		 */
		final BlockingQueue<String> events = new ArrayBlockingQueue<String>(100);

		public void onPrimaryDisconnected() { events.offer("disconnected"); }
		public void onSecondaryDisconnected() { }
		public void onPrimaryPaused() { events.offer("paused"); }
		public void onSecondaryPaused() { }
		public void onPrimaryLoggedIn() { events.offer("loggedIn"); }
		public void onSecondaryLoggedIn() { }
		public void onPrimaryAlive() { events.offer("alive"); }
	}

	/**
	 * Precondition: logins is already registered with ConnectionManager, or no "loggedIn" event
	 * can arrive and the helper fails after its first 5 second poll.
	 */
	private static void connectAndLogIn(Logins logins) throws Exception {
		ConnectionManager.getInstance().connectPrimary();
		assertTrue(ConnectionManager.getInstance().isPrimaryConnected());
		// This request is what produces the login answer the loop below waits for.
		RequestSender.sendBuyOrder(100, "demo", "tgt-1");
		String event;
		do {
			// Each poll waits at most 5 seconds, and a null result fails the test at once instead
			// of looping forever on a silent connection.
			event = logins.events.poll(5, TimeUnit.SECONDS);
			assertNotNull("no login answer", event);
		} while (!"loggedIn".equals(event));
		assertTrue(ConnectionManager.getInstance().isPrimaryLoggedIn());
	}

	@Test
	public void frameRoundTripDispatchesByTypeByte() {
		// Outgoing frame layout checked below: the start marker at offset 0, a 4-byte total length
		// at 2 equal to the bytes remaining, a short expected as 22 at 6, the type byte at 8, the
		// stock code at 9, and the end marker as the final byte.
		ByteBuffer out = new MessagePacket((byte) 7, (byte) 1, 700).toBuffer();
		assertEquals(FrameMarkers.startMarker[0], out.get(0));
		assertEquals(out.remaining(), out.getInt(2));
		assertEquals(22, out.getShort(6));
		assertEquals(7, out.get(8));
		assertEquals(700, out.getInt(9));
		assertEquals(FrameMarkers.endMarker[1], out.get(out.limit() - 1));

		final PreviousClose[] got = new PreviousClose[2];
		MessageDispatcher.getInstance().addBalanceHandler((byte) 7, new BalanceListener() {
			public void onBalance(PreviousClose response) { got[0] = response; }
		});
		MessageDispatcher.getInstance().addBalanceHandler((byte) 8, new BalanceListener() {
			public void onBalance(PreviousClose response) { got[1] = response; }
		});
		// 19 bytes: a 2-byte start marker, the 4-byte length (19, from capacity), a 2-byte short,
		// a 9-byte body of the type byte, the int code 700 and the float 372.4, then the 2-byte
		// end marker.
		ByteBuffer in = ByteBuffer.allocate(2 + 4 + 2 + 9 + 2);
		in.put(FrameMarkers.startMarker).putInt(in.capacity()).putShort((short) 45)
				.put((byte) 7).putInt(700).putFloat(372.4f).put(FrameMarkers.endMarker);
		// flip sets the limit to the 19 written bytes and the position back to 0, so the decoder
		// reads the frame from its first marker byte.
		in.flip();
		new FrameDecoder((byte) 1, in).feed(in);
		// Handlers are removed before the assertions so a failing assertion cannot leave them
		// registered on the shared dispatcher.
		MessageDispatcher.getInstance().removeBalanceHandler((byte) 7);
		MessageDispatcher.getInstance().removeBalanceHandler((byte) 8);

		assertNotNull(got[0]);
		assertEquals(700, got[0].getStockCode());
		assertEquals(372.4f, got[0].getPreviousClose(), 0.001f);
		// The type 8 handler must stay untouched, which shows that dispatch is chosen by the type
		// byte and not sent to every balance handler.
		assertNull(got[1]);
	}

	@Test
	public void aHeaderThatArrivesInPiecesIsStillRead() {
		final PreviousClose[] got = new PreviousClose[1];
		MessageDispatcher.getInstance().addBalanceHandler((byte) 7, new BalanceListener() {
			public void onBalance(PreviousClose response) { got[0] = response; }
		});
		ByteBuffer in = ByteBuffer.allocate(2 + 4 + 2 + 9 + 2);
		in.put(FrameMarkers.startMarker).putInt(in.capacity()).putShort((short) 45)
				.put((byte) 7).putInt(700).putFloat(372.4f).put(FrameMarkers.endMarker);
		// The network hands the frame over one byte per read.
		final java.io.ByteArrayInputStream bytes = new java.io.ByteArrayInputStream(in.array());
		// run() is called on this thread, so it returns once the stream hits its end and the
		// handler has already been called when the assertions run.
		new StreamReader((byte) 1, new java.io.InputStream() {
			public int read() { return bytes.read(); }
			// Math.min(len, 1) caps every bulk read at one byte, so the reader receives the
			// 19-byte frame in 19 separate reads, header included.
			public int read(byte[] b, int off, int len) { return bytes.read(b, off, Math.min(len, 1)); }
		}).run();
		MessageDispatcher.getInstance().removeBalanceHandler((byte) 7);

		assertNotNull(got[0]);
		assertEquals(700, got[0].getStockCode());
	}

	@Test
	public void requestsNeedTheLogin() throws Exception {
		try {
			// With no connection the request must throw StatusException; reaching the fail call
			// means it was sent anyway.
			RequestSender.requestBidFeed((byte) 5, 700);
			org.junit.Assert.fail("a request went out without a connection");
		} catch (StatusException expected) {
		}
		Logins logins = new Logins();
		// The observer key is 90 here and 91 in the subscription test, and each test removes its
		// own observer in finally.
		ConnectionManager.getInstance().addListener((byte) 90, logins);
		try {
			connectAndLogIn(logins);
			ConnectionManager.getInstance().closePrimary();
			// Closing must also clear the logged-in flag, not only the connected flag.
			assertFalse(ConnectionManager.getInstance().isPrimaryLoggedIn());
			assertFalse(ConnectionManager.getInstance().isPrimaryConnected());
		} finally {
			ConnectionManager.getInstance().removeListener((byte) 90, logins);
		}
	}

	@Test
	public void subscriptionStreamsQuotesAndIsResentAfterReconnect() throws Exception {
		Logins logins = new Logins();
		ConnectionManager.getInstance().addListener((byte) 91, logins);
		// The handler id comes from PreferenceStore2 and is released in finally, so other code
		// that draws from the same store does not get it while this test is subscribed.
		byte id = PreferenceStore2.getInstance().nextId();
		Quotes quotes = new Quotes(700);
		MessageDispatcher.getInstance().addOrderHandler(id, quotes);
		try {
			connectAndLogIn(logins);
			RequestSender.requestBidFeed(id, 700);
			QuoteResponse first = quotes.received.poll(5, TimeUnit.SECONDS);
			assertNotNull("no quote for the subscription", first);
			// The first answer must carry a positive nominal price, not only arrive.
			assertTrue(first.getNominal() > 0);
			assertNotNull("no pushed update", quotes.received.poll(3, TimeUnit.SECONDS));

			// A new connection knows no subscription until refreshAllFeeds sends the cached ones.
			ConnectionManager.getInstance().closePrimary();
			// A fresh login on the new connection, waited for through the same observer.
			connectAndLogIn(logins);
			quotes.received.clear();
			// After the reconnect nothing arrives for 1.5 seconds, which shows the subscription
			// did not carry over by itself.
			assertNull(quotes.received.poll(1500, TimeUnit.MILLISECONDS));
			RequestSender.refreshAllFeeds((byte) 1, (byte) 0);
			assertNotNull("the cached subscription was not sent again", quotes.received.poll(5, TimeUnit.SECONDS));

			// Ending the subscription stops the pushes.
			RequestSender.requestDefaultFeed(id, 700);
			// The half second lets pushes already in flight when the unsubscribe went out arrive,
			// so the clear below drops them and the 1.5 second silence counts only later pushes.
			Thread.sleep(500);
			quotes.received.clear();
			assertNull(quotes.received.poll(1500, TimeUnit.MILLISECONDS));
		} finally {
			MessageDispatcher.getInstance().removeOrderHandler(id);
			PreferenceStore2.getInstance().releaseId(id);
			ConnectionManager.getInstance().removeListener((byte) 91, logins);
		}
	}
}
