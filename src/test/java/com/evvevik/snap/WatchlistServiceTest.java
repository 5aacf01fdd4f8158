/*
 * Walks a watchlist through its life on the service using WatchlistRequests: create, edit, fetch
 * one, list, delete and list again. Every request answers through one Calls callback, which queues
 * each answer tagged by the method that fired. next takes answers one at a time in call order.
 * Each test uses its own quote user id, so lists made in one test do not appear in another test's
 * list call.
 */
package com.evvevik.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvevik.StandInsBase;
import com.evvevik.h.manager.WatchlistRequests;
import com.evvevik.session.SessionManager;
import com.evvevik.watchlist.WatchlistCallback;
import com.evvevik.watchlist.WatchlistRecord;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The server-side watchlists (pages 203 and 205): WatchlistRequests and its tasks against the watchlist service stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WatchlistServiceTest extends StandInsBase {

	/** Every callback lands in one queue as [name, value]. */
	static final class Calls implements WatchlistCallback {
		/**
		 * Each entry is a pair of the tag and the value handed to the callback. For an error, the
		 * value is its int code, boxed.
		 */
		final LinkedBlockingQueue<Object[]> answers = new LinkedBlockingQueue<Object[]>();

		@Override
		public void onError(int code) {
			answers.add(new Object[] { "error", code });
		}

		@Override
		public void onRecordsLoaded(ArrayList<WatchlistRecord> list) {
			answers.add(new Object[] { "list", list });
		}

		@Override
		public void onRecordLoaded(WatchlistRecord record) {
			answers.add(new Object[] { "added", record });
		}

		@Override
		public void onRecordSaved(WatchlistRecord record) {
			answers.add(new Object[] { "fetched", record });
		}

		@Override
		public void onRecordUpdated(WatchlistRecord record) {
			answers.add(new Object[] { "edited", record });
		}

		/**
		 * Waits up to ten seconds for the next answer, fails if none comes or if its tag differs
		 * from the one expected, and returns its value.
		 */
		Object next(String expected) throws InterruptedException {
			Object[] answer = answers.poll(10, TimeUnit.SECONDS);
			assertTrue("no answer", answer != null);
			assertEquals(expected, answer[0]);
			return answer[1];
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void createRenameAddStockFetchAndDelete() throws Exception {
		SessionManager.getInstance().setBrokerId(104);
		SessionManager.getInstance().setQuoteUserId("watcher");
		SessionManager.getInstance().setTgt("tgt-1");
		Calls calls = new Calls();

		WatchlistRecord created = new WatchlistRecord();
		created.setText("Banks");
		// putInt(0, 5) stores 5 at index 0, which the fetch later reads back as
		// getIntValues().get(0).
		created.putInt(0, 5);
		WatchlistRequests.addWatchlist(calls, created);
		// Creation answers through onRecordLoaded, tagged added, and the returned record carries
		// the new id in getCode.
		WatchlistRecord added = (WatchlistRecord) calls.next("added");
		assertEquals("Banks", added.getText());
		int wid = added.getCode();
		assertTrue(wid > 0);

		added.setText("HK banks");
		// 11 is stored at index 1 next to the 5 at index 0, so the fetch below must return both
		// values.
		added.putInt(1, 11);
		WatchlistRequests.editWatchlist(calls, added);
		WatchlistRecord edited = (WatchlistRecord) calls.next("edited");
		assertEquals("HK banks", edited.getText());

		// Fetching a single list by id answers through onRecordSaved, tagged fetched.
		WatchlistRequests.requestWatchlist(calls, wid);
		WatchlistRecord fetched = (WatchlistRecord) calls.next("fetched");
		assertEquals(Integer.valueOf(5), fetched.getIntValues().get(0));
		assertEquals(Integer.valueOf(11), fetched.getIntValues().get(1));

		WatchlistRequests.requestWatchlists(calls);
		ArrayList<WatchlistRecord> lists = (ArrayList<WatchlistRecord>) calls.next("list");
		assertEquals(1, lists.size());
		assertEquals("HK banks", lists.get(0).getText());

		WatchlistRequests.deleteWatchlist(calls, wid);
		// Deletion has no success callback of its own. It answers through onError with code 0,
		// after which the list comes back empty.
		assertEquals(0, calls.next("error"));
		WatchlistRequests.requestWatchlists(calls);
		assertTrue(((ArrayList<WatchlistRecord>) calls.next("list")).isEmpty());
	}

	@Test
	public void anUnknownWatchlistIsRefusedWithItsCode() throws Exception {
		SessionManager.getInstance().setBrokerId(104);
		SessionManager.getInstance().setQuoteUserId("watcher2");
		SessionManager.getInstance().setTgt("tgt-2");
		Calls calls = new Calls();
		// Id 99 was never created by this user, and the delete answers through onError with code
		// 2.
		WatchlistRequests.deleteWatchlist(calls, 99);
		assertEquals(2, calls.next("error"));
	}
}
