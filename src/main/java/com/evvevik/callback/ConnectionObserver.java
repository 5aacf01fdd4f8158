/*
 * Callbacks for connection events, with one method for each event and connection; only the primary
 * connection reports liveness.
 */
package com.evvevik.callback;

/**
 * Told by ConnectionManager of the state changes of the primary (quotes) and secondary (index
 * futures) streaming connections.
 */
public interface ConnectionObserver {
	public void onPrimaryDisconnected();

	public void onSecondaryDisconnected();

	public void onPrimaryPaused();

	public void onSecondaryPaused();

	public void onPrimaryLoggedIn();

	public void onSecondaryLoggedIn();

	public void onPrimaryAlive();
}
