package com.evvevik.f.manager;

import com.evvevik.f.f.listener.ItemListListener;
import com.evvevik.news.NewsSource;
import com.evvevik.sso2.listener.TimestampResListener;
import com.evvevik.sso2.permission.listener.PermissionResListener;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maintains maps of listeners which receive notifications regarding the session and
 * other related data.
 *
 */
public final class ListenerRegistry
{
	/** Singleton instance */
	private static final ListenerRegistry instance = new ListenerRegistry();
	
	/** Listeners notified when an item list has been loaded */
	private ConcurrentHashMap<Byte, ItemListListener> statusListeners = null;
	
	/** Permission response listeners */
	private ConcurrentHashMap<Byte, PermissionResListener> permissionListeners = null;
	
	/** Timestamp response listeners */
	private ConcurrentHashMap<Byte, TimestampResListener> timestampListeners = null;
	
	/**
	 * Private constructor (singleton pattern).
	 */
	private ListenerRegistry()
	{
		statusListeners = new ConcurrentHashMap<Byte, ItemListListener>();
		permissionListeners = new ConcurrentHashMap<Byte, PermissionResListener>();
		timestampListeners = new ConcurrentHashMap<Byte, TimestampResListener>();
	}
	
	/**
	 * Returns the singleton instance of the listener registry.
	 * 
	 * @return ListenerRegistry instance
	 */
	public static final ListenerRegistry getInstance()
	{
		return instance;
	}
	
	/**
	 * Registers an item list listener.
	 * 
	 * @param listenerId listener key
	 * @param statusListener item list listener
	 */
	public final synchronized void register(final Byte listenerId, final ItemListListener statusListener)
	{
		// One listener per key: registering again under an existing key replaces the earlier
		// listener. Null keys or listeners throw NullPointerException.
		statusListeners.put(listenerId, statusListener);
	}
	
	/**
	 * Notifies all registered listeners that an item list has been loaded.
	 * 
	 * @param idList loaded items
	 */
	public final synchronized void dispatchSymbolsUpdate(final ArrayList<NewsSource> idList)
	{
		// A listener may unregister itself from inside onItemsLoaded, as SessionManager does. The
		// lock is reentrant and the concurrent map's iterator tolerates the removal.
		for (final Byte key : statusListeners.keySet())
		{
			final ItemListListener listener = statusListeners.get(key);
			// Every listener receives the same list object, so changes one listener makes are
			// visible to the others.
			listener.onItemsLoaded(idList);
		}
	}
	
	public final synchronized void unregister(final Byte listenerId)
	{
		statusListeners.remove(listenerId);
	}
	
	public final synchronized void notifyTimestampListeners()
	{
		for (final Byte key : timestampListeners.keySet())
		{
			timestampListeners.get(key);
		}
	}
	}
