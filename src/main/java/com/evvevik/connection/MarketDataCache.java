/*
 * Caches four reference-data sets (a symbol table, an item list, a symbol-keyed map and an
 * id-keyed map) for one session. loadAllData asks RequestSender only for the sets still missing.
 * The listener callbacks registered with MessageDispatcher store each reply and set its flag. When
 * all four flags are set, every DisconnectListener gets onDisconnect. reset clears data and flags,
 * so the next loadAllData requests everything again.
 */
package com.evvevik.connection;

import com.evvevik.util.store.PreferenceStore2;

import com.evvevik.callback.AccountListener;
import com.evvevik.callback.AmendListener;
import com.evvevik.callback.CancelListener;
import com.evvevik.callback.DisconnectListener;
import com.evvevik.callback.OrderListener;
import com.evvevik.market.response.ReferenceDataResponse;
import com.evvevik.g.model.Detail;
import com.evvevik.g.model.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Singleton concrete class implementation
 */
public final class MarketDataCache implements OrderListener, AccountListener, CancelListener, AmendListener {

	/**
	 * Created on the first getInstance call and then reused for every later call.
	 */
	private static MarketDataCache instance = null;
	private HashMap<String, Item> symbolMap;
	private HashMap<Integer, Item> idMap;
	private ArrayList<Detail> items;
	/**
	 * -1 marks "not yet read". The field initializer always runs first, so the constructor always
	 * takes its id from PreferenceStore2.
	 */
	private byte sessionId = -1;
	private byte sessionType = -1;
	/**
	 * Each flag is set by one callback and cleared only by reset; isReady and notifyListeners need
	 * all four.
	 */
	private boolean primaryLoaded = false;
	private boolean itemsLoaded = false;
	private boolean idMapLoaded = false;
	private boolean symbolMapLoaded = false;

	private Vector<DisconnectListener> listeners = new Vector<DisconnectListener>();

	/**
	 * Default constructor
	 */
	private MarketDataCache() {

		if (sessionId == -1) {
			sessionId = PreferenceStore2.getInstance().nextId();
		}

		// Handlers are keyed by sessionId, the same id that loadAllData sends with each request.
		MessageDispatcher.getInstance().addAccountHandler(sessionId, this);
		MessageDispatcher.getInstance().addCancelAckHandler(sessionId, this);
		MessageDispatcher.getInstance().addAmendHandler(sessionId, this);
		MessageDispatcher.getInstance().addCancelHandler(sessionId, this);

	}

	/**
	 * Singleton accessor
	 * @return MarketDataCache
	 */
	public static MarketDataCache getInstance() {
		if (instance == null) {
			instance = new MarketDataCache();
		}

		return instance;
	}

	public final void addListener(DisconnectListener listener) {
		// The contains check stops a listener from being added twice, so each one is notified once
		// per ready event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public final void removeListener(DisconnectListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	public final void reset() {
		items = null;
		symbolMap = null;
		idMap = null;

		primaryLoaded = false;
		itemsLoaded = false;
		idMapLoaded = false;
		symbolMapLoaded = false;

		SymbolTable.getInstance().setLoaded(false);
	}

	/**
	 * brokerType is passed as the flag byte of each request. A failed request is only printed, so
	 * its data stays null and its flag false until loadAllData is called again.
	 */
	public final void loadAllData(byte brokerType) {
		sessionType = brokerType;

		// Request only the data that has not been loaded yet.
		if (items == null) {
			try {
				RequestSender.getInstance().requestFeed400200(sessionId, brokerType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (symbolMap == null) {
			try {
				RequestSender.getInstance().requestFeed400001(sessionId, brokerType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (idMap == null) {
			try {
				RequestSender.getInstance().requestFeed400002(sessionId, brokerType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The symbol table is tracked by SymbolTable's loaded mark, not by a field here. onOrder
		// sets that mark before loading symbols, so it reads loaded even if loadSymbols throws.
		if (!SymbolTable.getInstance().getLoaded()) {
			try {
				RequestSender.getInstance().requestFeed400000(sessionId, brokerType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each getter returns null until its reply arrives and again after reset; isReady tells when
	 * all four are set.
	 */
	public final HashMap<String, Item> getSymbolMap() {
		return symbolMap;
	}

	public final ArrayList<Detail> getItemList() {
		return items;
	}

	public final HashMap<Integer, Item> getIdMap() {
		return idMap;
	}

	@Override
	public final void onOrder(ReferenceDataResponse message) {
		if (message != null) {

			try {
				SymbolTable.getInstance().setLoaded(true);
				SymbolTable.getInstance().loadSymbols(message.getBrokers());

			} catch (Exception e) {
				e.printStackTrace();
			}

			// This is set even when loading the symbols threw, because that exception is caught
			// above.
			primaryLoaded = true;
			notifyListeners();
		}
	}

	@Override
	public final void onAccount(ReferenceDataResponse message) {
		if (message != null) {
			items = message.getIndices();
			itemsLoaded = true;

			notifyListeners();

		}
	}

	@Override
	public final void onCancel(ReferenceDataResponse message) {
		if (message != null) {
			symbolMap = message.getStocksByKey();
			symbolMapLoaded = true;

			notifyListeners();
		}
	}

	@Override
	public final void onAmend(ReferenceDataResponse message) {
		if (message != null) {
			idMap = message.getStocksById();
			idMapLoaded = true;

			notifyListeners();
		}
	}

	public final boolean isReady() {
		return primaryLoaded && itemsLoaded && idMapLoaded && symbolMapLoaded;
	}

	private void notifyListeners() {
		// Notify listeners only once all four data sets are loaded.
		if (primaryLoaded && itemsLoaded && idMapLoaded && symbolMapLoaded == true) {
			for (DisconnectListener listener : listeners) {
				listener.onDisconnect();
			}
		}
	}
}
