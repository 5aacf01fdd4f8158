package com.evvevik.f.manager;

import com.evvevik.imagechart.listener.HttpRequestErrorListener;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Maintains a map of listeners registered for HTTP error events.
 *
 */
public final class HttpErrorDispatcher
{
	/** Singleton instance */
	private static HttpErrorDispatcher instance = new HttpErrorDispatcher();
	
	/** Listener map */
	private ConcurrentHashMap<Byte, HttpRequestErrorListener> listeners = null;
	
	/**
	 * Constructor.
	 */
	private HttpErrorDispatcher()
	{
		// ConcurrentHashMap rejects null keys and null listeners. Its key set can be iterated
		// while other threads change the map, without a ConcurrentModificationException.
		listeners = new ConcurrentHashMap<Byte, HttpRequestErrorListener>();
	}
	
	/**
	 * Gets an instance of the dispatcher.
	 * 
	 * @return HttpErrorDispatcher instance
	 */
	public static HttpErrorDispatcher getInstance()
	{
		return instance;
	}
	
	/**
	 * Looks up each registered listener.
	 */
	public final synchronized void reportConnectionError()
	{
		// The iteration reflects the keys present at some point during the loop. A key removed
		// between keySet and get yields null.
		for (final Byte key : listeners.keySet())
		{
			listeners.get(key);
		}
	}
	
	/**
	 * Looks up each registered listener.
	 */
	public final synchronized void reportTimeoutError()
	{
		for (final Byte key : listeners.keySet())
		{
			listeners.get(key);
		}
	}
	
	/**
	 * Looks up each registered listener.
	 */
	public final synchronized void reportServerError()
	{
		for (final Byte key : listeners.keySet())
		{
			listeners.get(key);
		}
	}
}
