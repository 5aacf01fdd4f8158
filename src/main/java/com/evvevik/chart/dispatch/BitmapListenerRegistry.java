/*
 * Keeps BitmapListener callbacks keyed by a byte id and hands a bitmap to them; adding under an id
 * already in use replaces the earlier listener.
 */
package com.evvevik.chart.dispatch;

import android.graphics.Bitmap;

import com.evvevik.chart.callback.BitmapListener;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * <p>A class to dispatch the Bitmap to all registered listeners by invoking their callback method</p>
 *         
 */

public final class BitmapListenerRegistry {

	private static BitmapListenerRegistry instance = null;
	
	private ConcurrentHashMap<Byte, BitmapListener> listeners = null;
	
	public static BitmapListenerRegistry getInstance() {
		if (instance == null) {
			instance = new BitmapListenerRegistry();
		}
		return instance;
	}
	
	private BitmapListenerRegistry() {
		listeners = new ConcurrentHashMap<Byte, BitmapListener>();
	}
	
	
	public final synchronized void addListener(Byte id, BitmapListener listener) {
		listeners.put(id, listener);
	}
	
	public final synchronized void removeListener(Byte id) {
		listeners.remove(id);
	}

	public final synchronized void dispatchBitmap(byte id, Bitmap bmp) {
		
		BitmapListener listener = null;
		Collection<Byte> keys = listeners.keySet();
		// Every registered listener gets every bitmap, whatever key it was added under, so each
		// must check requestId itself to tell its own result apart.
		for (Byte key : keys) {
			listener = listeners.get(key);
			listener.onBitmapReady(id, bmp);
		}
	}
}
