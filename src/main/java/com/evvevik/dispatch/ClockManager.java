/*
 * Singleton that keeps the last server time string. Until updateServerTime has stored one, it
 * returns the local epoch milliseconds instead. fetchServerTime builds a StatusRequest and runs it
 * through a SnapshotQuoteTask on the caller's thread, blocking until that task returns.
 */
package com.evvevik.dispatch;

import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.net.request.query.StatusRequest;
import com.evvevik.quote.xml.QuoteXmlHandler2;
import com.evvevik.snapshot.InitTask;
import com.evvevik.snapshot.SnapshotQuoteTask;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ClockManager {
	private static ClockManager instance=new ClockManager();
	/**
	 * Null until updateServerTime is called; currentTime checks it on every call.
	 */
	private String serverTime=null;
	
	private ScheduledThreadPoolExecutor scheduler=null;
	private InitTask timeTask=null;
	private AtomicBoolean started=new AtomicBoolean();
	
	private ClockManager() {
		started.set(false);
	}
	
	public static ClockManager getInstance() {
		return instance;
	}
	
	// Runs the server time request synchronously on the calling thread.
	public static void fetchServerTime() {
		StatusRequest request;
		try {
			request = new StatusRequest();
			SnapshotQuoteTask task=new SnapshotQuoteTask(request);
			task.run();
		} 
		catch (LibraryNotLoadedException ex) {
			ex.printStackTrace();
		}
	}
	
	// Falls back to the local clock until a server time has been received.
	public final String currentTime() {
		return serverTime==null ? Long.toString(System.currentTimeMillis()) : serverTime;
	}
	
	public final void updateServerTime(QuoteXmlHandler2 handler) {
		// Stores whatever getDescription returns. A null result sends currentTime back to the
		// local clock.
		serverTime=handler.getDescription();
	}
}
