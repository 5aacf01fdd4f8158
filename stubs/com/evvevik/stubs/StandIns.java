// Starts and stops, in the test JVM, the stand-ins for the servers the app talks to.
package com.evvevik.stubs;

public final class StandIns {

	private StandIns() {
	}

	public static synchronized void startAll() {
		StartPages.install();
		SnapshotFeeds.install();
		WebStandIn.start();
		TradingServer.start();
		StreamingServer.start();
	}

	public static synchronized void stopAll() {
		StreamingServer.stop();
		TradingServer.stop();
		WebStandIn.stop();
	}
}
