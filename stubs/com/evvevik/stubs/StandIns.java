// Starts and stops, in the test JVM, the stand-ins for the servers the app talks to.
package com.evvevik.stubs;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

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

	/**
	 * Binds a stand-in's socket to 127.0.0.1 and the port. A test class of another Robolectric sandbox may still be
	 * closing its instance of the server: the bind is tried for up to 5 s.
	 */
	static void bind(ServerSocket server, int port) throws IOException {
		for (int attempt = 0;; attempt++) {
			try {
				server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
				return;
			} catch (BindException e) {
				if (attempt >= 50) {
					server.close();
					throw e;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					server.close();
					throw e;
				}
			}
		}
	}
}
