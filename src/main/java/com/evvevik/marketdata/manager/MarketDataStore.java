/*
 * Holds the latest price map and quote list, which it receives as a listener of
 * ListenerDispatcher, and calls each RefreshListener once both have arrived. loadLanguage asks
 * RequestManager for whichever of the two is still missing. reset drops both, so the next
 * loadLanguage fetches again. The loaded flags, not the data fields, decide readiness.
 */
package com.evvevik.marketdata.manager;

import com.evvevik.util.store.PreferenceStore2;

import com.evvevik.marketdata.listener.PriceMapListener;
import com.evvevik.marketdata.listener.QuoteListener;
import com.evvevik.marketdata.listener.RefreshListener;
import com.evvevik.d.model.LocalIndexList;
import com.evvevik.d.model.PriceData;

import java.util.HashMap;
import java.util.Vector;

public final class MarketDataStore implements QuoteListener, PriceMapListener {

	private static MarketDataStore instance = null;
	
	private HashMap<Byte, PriceData> priceMap;

	private LocalIndexList quote;

	private byte marketId;
	
	private String language;

	private boolean mapLoaded, quoteLoaded;

	private Vector<RefreshListener> refreshListeners;

	/**
	 * Registers itself for price maps and quotes under one id from PreferenceStore2. marketId
	 * was just set to -1, so an id is always taken.
	 */
	private MarketDataStore() {
		marketId = -1;
		language = "";
		mapLoaded = false;
		quoteLoaded = false;
		refreshListeners = new Vector<RefreshListener>();
		if(marketId == -1) {
			marketId = PreferenceStore2.getInstance().nextId();
		}
		
		ListenerDispatcher.getInstance().addPriceMapListener(
				marketId, this);
		ListenerDispatcher.getInstance().addQuoteListener(marketId,
				this);
		
	}
	
	public static MarketDataStore getInstance() {
		if(instance == null) {
			instance = new MarketDataStore();
		}
		return instance;
	}

	public final void addRefreshListener(RefreshListener listener) {
		// The contains check keeps a listener from being added twice, and so from being called
		// twice per refresh.
		if(!refreshListeners.contains(listener)) {
			refreshListeners.add(listener);
		}
	}
	
	public final void removeRefreshListener(RefreshListener listener) {
		if(refreshListeners.contains(listener)) {
			refreshListeners.remove(listener);
		}
	}

	/**
	 * Only clears the cached data; it requests nothing and tells no listener.
	 */
	public final void reset() {
		priceMap = null;
		mapLoaded = false;
		quote = null;
		quoteLoaded = false;
	}
	
	public final void loadLanguage(String lang) {
		language = lang;
		if(priceMap == null) {
			// Request failures are swallowed, so a failed start leaves the data null and the flags
			// unchanged.
			try {
				RequestManager.getInstance().requestWorldIndices();
			} catch (Exception e) {}
		}
		if(quote == null) {
			try {
				RequestManager.getInstance().requestSectorList(lang);
			} catch (Exception e) {}
		}
	}

	public final HashMap<Byte, PriceData> getPriceMap() {
		return priceMap;
	}

	public final LocalIndexList getQuote() {
		return quote;
	}

	@Override
	public final void onPriceMap(HashMap<Byte, PriceData> map) {
		// A null map keeps the previous map but still counts as loaded. After reset, a null
		// delivery leaves getPriceMap returning null while mapLoaded is true.
		if (map != null) {
			priceMap = map;
		}
		mapLoaded = true;
		notifyIfReady();
	}

	@Override
	public final void onQuote(LocalIndexList quote) {
		this.quote = quote;
		quoteLoaded = true;
		notifyIfReady();
	}
	
	public final boolean isMapLoaded() {
		return mapLoaded;
	}

	private void notifyIfReady() {
		// Listeners run on every later delivery too, not only the first time both flags become
		// true.
		if (mapLoaded && quoteLoaded) {
			for(RefreshListener listener : refreshListeners) {
				listener.onRefresh();
			}
		}
	}
}
