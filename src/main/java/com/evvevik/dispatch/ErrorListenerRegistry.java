/*
 * Singleton holding HttpRequestErrorListeners in a ConcurrentHashMap keyed by a Byte token, which
 * the private constructor creates. Each of its three instance methods walks the key set and looks
 * up the listener for each key, reading the map without modifying it.
 */
package com.evvevik.dispatch;

import com.evvevik.imagechart.listener.HttpRequestErrorListener;

import java.util.concurrent.ConcurrentHashMap;

public final class ErrorListenerRegistry {
	private static ErrorListenerRegistry instance=new ErrorListenerRegistry(); 
	/**
	 * ConcurrentHashMap rejects null keys and values, and iterating its key set never throws
	 * ConcurrentModificationException.
	 */
	private ConcurrentHashMap<Byte, HttpRequestErrorListener> errorListeners=null;
		
	private ErrorListenerRegistry() {
		errorListeners=new ConcurrentHashMap<Byte, HttpRequestErrorListener>();
	}
	
	public static ErrorListenerRegistry getInstance() {
		return instance;
	}
	
	public final void clearListeners() {
		HttpRequestErrorListener listener=null;
		for(Byte key : errorListeners.keySet()) {
			listener=errorListeners.get(key);
			
		}
	}
	
	public final void pruneListeners() {
		HttpRequestErrorListener listener=null;
		for(Byte key : errorListeners.keySet()) {
			listener=errorListeners.get(key);
			
		}
	}
	
	public final void refreshListeners() {
		HttpRequestErrorListener listener=null;
		for(Byte key : errorListeners.keySet()) {
			listener=errorListeners.get(key);
			
		}
	}
	

}
