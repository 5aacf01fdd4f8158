package com.evvevik.chart.dispatch;

import com.evvevik.imagechart.listener.HttpRequestErrorListener;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * <p>
 * This basically follows Singleton pattern to prevent from multiple instances.
 * </p>
 * 
 */

public final class HttpErrorListenerRegistry {

	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private static final HttpErrorListenerRegistry instance = new HttpErrorListenerRegistry();
	/**
	 * ConcurrentHashMap rejects null keys and values. Iterating its key set does not throw
	 * ConcurrentModificationException if the map changes during the loop.
	 */
	private ConcurrentHashMap<Byte, HttpRequestErrorListener> listeners = null;

	public static HttpErrorListenerRegistry getInstance() {
		return instance;
	}

	private HttpErrorListenerRegistry() {
		listeners = new ConcurrentHashMap<Byte, HttpRequestErrorListener>();
	}

	public final void addListener(Byte id, HttpRequestErrorListener listener) {
		listeners.put(id, listener);
	}

	public final void removeListener(Byte id) {
		listeners.remove(id);
	}

	/** Tells every listener that the connection timed out. */
	public final void scanListeners() {
		HttpRequestErrorListener listener = null;
		Set<Byte> keys = listeners.keySet();
		for (Byte key : keys) {
			listener = listeners.get(key);
			if (listener != null) {
				listener.onConnectTimeout();
			}
		}
	}

	/** Tells every listener that the server did not answer in time. */
	public final void scanListenersOnce() {
		HttpRequestErrorListener listener = null;
		for (Byte key : listeners.keySet()) {
			listener = listeners.get(key);
			if (listener != null) {
				listener.onReadTimeout();
			}
		}
	}

	/** Tells every listener that the request failed for any other reason. */
	public final void scanListenersAgain() {
		HttpRequestErrorListener listener = null;
		Collection<Byte> keys = listeners.keySet();
		for (Byte key : keys) {
			listener = listeners.get(key);
			if (listener != null) {
				listener.onRequestFailed();
			}
		}
	}

}
