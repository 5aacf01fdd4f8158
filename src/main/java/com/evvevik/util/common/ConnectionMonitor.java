/*
 * Keeps one process-wide record of network connectivity and passes each change to registered
 * Handlers. init reads the active network once, then registers a receiver for connectivity
 * broadcasts that calls update on each one. update sets both flags and sends the new state to
 * every Handler. Every method that touches the list or the flags is synchronized on the instance.
 */
package com.evvevik.util.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.util.ArrayList;

/**
 * Follows the device's network connectivity and tells the registered handlers of each change.
 */
public final class ConnectionMonitor {

	public enum ConnectionState {
		CONNECTED, NOT_CONNECTED
	}

	private static ConnectionMonitor instance = null;

	private final ArrayList<Handler> handlers = new ArrayList<Handler>();
	/**
	 * Stays CONNECTED until init reads the device, so a caller that asks before init sees a
	 * connection.
	 */
	private ConnectionState state = ConnectionState.CONNECTED;
	private boolean connectionLost = false;
	private boolean reconnecting = false;

	private ConnectionMonitor() {
	}

	public static synchronized ConnectionMonitor getInstance() {
		if (instance == null) {
			instance = new ConnectionMonitor();
		}
		return instance;
	}

	public void init(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A missing ConnectivityManager or no active network counts as NOT_CONNECTED; handlers are
		// not told of this first reading.
		state = info != null && info.isConnected() ? ConnectionState.CONNECTED : ConnectionState.NOT_CONNECTED;
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				// A broadcast without this extra reads as false and so is treated as connected.
				boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				update(noConnectivity ? ConnectionState.NOT_CONNECTED : ConnectionState.CONNECTED);
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	synchronized void update(ConnectionState newState) {
		// Both flags describe the latest change: a loss, or the network coming back after one.
		connectionLost = newState == ConnectionState.NOT_CONNECTED;
		// For example, NOT_CONNECTED followed by CONNECTED sets this to true; a repeated CONNECTED
		// broadcast sets it back to false.
		reconnecting = state == ConnectionState.NOT_CONNECTED && newState == ConnectionState.CONNECTED;
		state = newState;
		for (Handler handler : handlers) {
			// Sent even when the state did not change, with what 0 and the new state as obj.
			handler.sendMessage(handler.obtainMessage(0, newState));
		}
	}

	public synchronized void addHandler(Handler handler) {
		// A handler added twice receives each message twice; removeHandler drops one occurrence.
		handlers.add(handler);
	}

	public synchronized void removeHandler(Handler handler) {
		handlers.remove(handler);
	}

	public synchronized ConnectionState getState() {
		return state;
	}

	public synchronized boolean isReconnecting() {
		return reconnecting;
	}

	public synchronized boolean isConnectionLost() {
		return connectionLost;
	}
}
