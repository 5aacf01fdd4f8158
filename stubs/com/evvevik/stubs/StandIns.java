// Starts and stops, in the test JVM, the stand-ins for the servers the app talks to.
package com.evvevik.stubs;

public final class StandIns {

	/**
	 * Robolectric loads these classes once per sandbox, but the ports are the JVM's: the stop
	 * action of the running copy is kept in the system properties, which all sandboxes share, so
	 * a new copy first stops the one still listening.
	 */
	private static final String RUNNING = "stubs.running";
	private static final Runnable STOP = StandIns::stopAll;

	private StandIns() {
	}

	public static synchronized void startAll() {
		Object running = System.getProperties().get(RUNNING);
		if (running instanceof Runnable) {
			((Runnable) running).run();
		}
		StartPages.install();
		SnapshotFeeds.install();
		WebStandIn.start();
		TradingServer.start();
		StreamingServer.start();
		System.getProperties().put(RUNNING, STOP);
	}

	public static synchronized void stopAll() {
		StreamingServer.stop();
		TradingServer.stop();
		WebStandIn.stop();
		System.getProperties().remove(RUNNING, STOP);
	}
}
