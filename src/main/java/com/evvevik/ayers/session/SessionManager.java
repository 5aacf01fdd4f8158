/*
 * Fetches the list of exchanges from the server, caches it, and notifies ReadyListener objects
 * when it arrives. On creation it runs AyersInitializer, takes a client id from PreferenceStore2,
 * and registers itself with ListenerRegistry under that id, so ListenerRegistry.dispatchSession
 * delivers each ExchangeListResponse to onSession. requestAccounts sends a request only while no
 * list is cached, and reset clears the cache so that the next call asks again.
 */
package com.evvevik.ayers.session;

import com.evvevik.util.store.PreferenceStore2;
import android.util.Log;

import com.evvevik.ayers.callback.ReadyListener;
import com.evvevik.ayers.callback.SessionListener;
import com.evvevik.ayers.message.request.SessionRequest;
import com.evvevik.ayers.response.ExchangeListResponse;
import com.evvevik.ayers.network.SendTask;

import java.util.ArrayList;
import java.util.Vector;

public final class SessionManager implements SessionListener {
	
	private static SessionManager instance = null;
	
	private byte clientId;
	private boolean loaded;
	private ArrayList<ExchangeListResponse.Exchange> accountList;
	private Vector<ReadyListener> listeners;
	
	private SessionManager() {
		clientId = -1;
		loaded = false;
		listeners = new Vector<ReadyListener>();
		if (clientId == -1) {
			AyersInitializer.initialize();
			clientId = PreferenceStore2.getInstance().nextId();
		}
		// Registering under the new id is what connects dispatchSession to this object.
		ListenerRegistry.getInstance().registerSession(clientId, this);
	}
	
	public static SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}
	
	public final void addListener(final ReadyListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public final void removeListener(final ReadyListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}
	
	public final void reset() {
		accountList = null;
		loaded = false;
	}
	
	public final void requestAccounts() {
		// Any exception is swallowed, so a failed encode or thread start reports nothing and
		// leaves the cached list unchanged.
		try {
			if (accountList == null) {
				RequestSender.getInstance();
				if (ServerConnection.getInstance().isConnected()) {
					SessionRequest request = new SessionRequest("I");
					SendTask send = new SendTask(ServerConnection.getInstance().getOutputStream(), request.encode());
					new Thread(send).start();
				}
				else {
					Log.e("SEND", "Connection to trading platform server is not yet established.");
				}
			}
		} catch (Exception ignore) {}
	}
	
	public final ArrayList<ExchangeListResponse.Exchange> getAccounts() {
		return accountList;
	}
	
	public final boolean isLoaded() {
		return loaded;
	}

	@Override
	public final void onSession(final ExchangeListResponse msg) {
		// A response without exchanges keeps the previous list, yet loading is still marked done
		// and every listener is notified.
		if (msg.getExchanges() != null) {
			accountList = msg.getExchanges();
		}
		loaded = true;
		if (loaded) {
			for (ReadyListener listener : listeners) {
				listener.onReady();
			}
		}
	}
	
}
