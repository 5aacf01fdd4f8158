/*
 * Keeps one registry of listeners per kind of market data and fans each delivered result out to
 * them. Every registry is a ConcurrentHashMap keyed by a byte the caller chooses. Registering
 * again under the same byte replaces the earlier listener, so one caller holds one slot per kind.
 * Producers call a notify method with the result. It runs under the instance lock and calls each
 * listener in turn on the caller's thread, so a slow listener delays the rest and the producer.
 * getInstance creates the shared instance on first use.
 */
package com.evvevik.marketdata.manager;

import android.graphics.drawable.BitmapDrawable;

import com.evvevik.marketdata.listener.ChartImageListener;
import com.evvevik.marketdata.listener.PriceMapListener;
import com.evvevik.marketdata.listener.QuoteListener;
import com.evvevik.marketdata.listener.TickerListener;
import com.evvevik.d.model.ImageEntry;
import com.evvevik.d.model.LocalIndexList;
import com.evvevik.d.model.PriceData;
import com.evvevik.d.model.StockList;
import com.evvevik.snapshot.listener.ForexListener;
import com.evvevik.snapshot.listener.MetalListener;
import com.evvevik.snapshot.listener.SectorListener;
import com.evvevik.snapshot.listener.StockSearchListener;
import com.evvevik.snapshot.listener.WorldIndicesListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class ListenerDispatcher {
    private static ListenerDispatcher instance = null;
    /**
     * Price map listeners, keyed by the byte each caller registered with; MarketDataStore
     * registers here under its id.
     */
    private ConcurrentHashMap<Byte, PriceMapListener> mapListeners = null;
    private ConcurrentHashMap<Byte, WorldIndicesListener> worldIndicesListeners = null;
    private ConcurrentHashMap<Byte, ForexListener> forexListeners = null;
    private ConcurrentHashMap<Byte, MetalListener> metalListeners = null;
    private ConcurrentHashMap<Byte, SectorListener> sectorListeners = null;
    private ConcurrentHashMap<Byte, QuoteListener> quoteListeners = null;
    /**
     * Chart listeners receive both the stock-loaded and the image-loaded callbacks, from
     * notifyChart and notifyImage.
     */
    private ConcurrentHashMap<Byte, ChartImageListener> chartListeners = null;
    private ConcurrentHashMap<Byte, StockSearchListener> stockSearchListeners = null;
    private ConcurrentHashMap<Byte, TickerListener> tickerListeners = null;

    public static ListenerDispatcher getInstance() {
        if (instance == null) {
            instance = new ListenerDispatcher();
        }
        return instance;
    }

    /**
     * The constructor is public, so an instance made with new gets its own empty registries, which
     * getInstance callers never see.
     */
    public ListenerDispatcher() {
        this.mapListeners = new ConcurrentHashMap<Byte, PriceMapListener>();
        this.worldIndicesListeners = new ConcurrentHashMap<Byte, WorldIndicesListener>();
        this.forexListeners = new ConcurrentHashMap<Byte, ForexListener>();
        this.metalListeners = new ConcurrentHashMap<Byte, MetalListener>();
        this.sectorListeners = new ConcurrentHashMap<Byte, SectorListener>();
        this.quoteListeners = new ConcurrentHashMap<Byte, QuoteListener>();
        this.chartListeners = new ConcurrentHashMap<Byte, ChartImageListener>();
        this.stockSearchListeners = new ConcurrentHashMap<Byte, StockSearchListener>();
        this.tickerListeners = new ConcurrentHashMap<Byte, TickerListener>();
    }

    /**
     * Stores the listener under byte b, replacing any listener already there. Bytes range from
     * -128 to 127, so at most 256 ticker listeners can be held at once.
     */
    public final void addTickerListener(byte b, TickerListener tickerListener) {
        this.tickerListeners.put(b, tickerListener);
    }

    /**
     * Removing an unused byte does nothing. A notification already iterating may still reach the
     * listener, since removal does not take the lock that notify holds.
     */
    public final void removeTickerListener(byte b) {
        this.tickerListeners.remove(b);
    }

    /**
     * Follows the same replace-on-duplicate rule as the ticker registry; one listener here gets
     * both chart callbacks.
     */
    public final void addChartListener(byte b, ChartImageListener chartImageListener) {
        this.chartListeners.put(b, chartImageListener);
    }

    public final void removeChartListener(byte b) {
        this.chartListeners.remove(b);
    }

    /**
     * Price map and quote listeners have no removal method, so a registration stays for the life
     * of this instance.
     */
    public final void addPriceMapListener(byte b, PriceMapListener priceMapListener) {
        this.mapListeners.put(b, priceMapListener);
    }

    public final void addQuoteListener(byte b, QuoteListener quoteListener) {
        this.quoteListeners.put(b, quoteListener);
    }

    /**
     * The synchronized modifier serialises notify calls with each other but not with add or
     * remove, which run without the lock and rely on the concurrent map.
     */
    public final synchronized void notifyPriceMap(HashMap<Byte, PriceData> hashMap) {
        if (this.mapListeners != null) {
            // Iterating a concurrent map's keys does not throw when a listener registers or
            // unregisters during its callback. Calls follow the map's order rather than the order
            // of registration.
            final Iterator<Byte> iterator = this.mapListeners.keySet().iterator();
            while (iterator.hasNext()) {
                // A key removed after the iterator returned it yields null here, which the check
                // below skips.
                final PriceMapListener priceMapListener = this.mapListeners.get(iterator.next());
                if (priceMapListener != null) {
                    // An exception thrown by one listener leaves the loop, so the listeners after
                    // it get no callback this time.
                    priceMapListener.onPriceMap(hashMap);
                }
            }
        }
    }

    public final synchronized void notifyWorldIndices() {
        if (this.worldIndicesListeners != null) {
            final Iterator<Byte> iterator = this.worldIndicesListeners.keySet().iterator();
            while (iterator.hasNext()) {
                this.worldIndicesListeners.get(iterator.next());
            }
        }
    }

    public final synchronized void notifyForex() {
        if (this.forexListeners != null) {
            final Iterator<Byte> iterator = this.forexListeners.keySet().iterator();
            while (iterator.hasNext()) {
                this.forexListeners.get(iterator.next());
            }
        }
    }

    public final synchronized void notifyMetal() {
        if (this.metalListeners != null) {
            final Iterator<Byte> iterator = this.metalListeners.keySet().iterator();
            while (iterator.hasNext()) {
                this.metalListeners.get(iterator.next());
            }
        }
    }

    public final synchronized void notifySector() {
        if (this.sectorListeners != null) {
            final Iterator<Byte> iterator = this.sectorListeners.keySet().iterator();
            while (iterator.hasNext()) {
                this.sectorListeners.get(iterator.next());
            }
        }
    }

    /**
     * Every quote listener gets the same LocalIndexList object, so a listener that changes it
     * changes what later listeners see.
     */
    public final synchronized void notifyQuote(LocalIndexList localIndexList) {
        if (this.quoteListeners != null) {
            final Iterator<Byte> iterator = this.quoteListeners.keySet().iterator();
            while (iterator.hasNext()) {
                final QuoteListener quoteListener = this.quoteListeners.get(iterator.next());
                if (quoteListener != null){
                    quoteListener.onQuote(localIndexList);
                }
            }
        }
    }

    public final synchronized void notifyStockSearch() {
        if (this.stockSearchListeners != null) {
            final Iterator<Byte> iterator = this.stockSearchListeners.keySet().iterator();
            while (iterator.hasNext()) {
                this.stockSearchListeners.get(iterator.next());
            }
        }
    }

    public final synchronized void notifyChart(final ImageEntry imageEntry) {
        if (this.chartListeners != null) {
            final Iterator<Byte> iterator = this.chartListeners.keySet().iterator();
            while (iterator.hasNext()) {
                final ChartImageListener chartImageListener = this.chartListeners.get(iterator.next());
                if (chartImageListener != null) {
                    chartImageListener.onStockLoaded(imageEntry);
                }
            }
        }
    }

    /**
     * Uses the same chart registry as notifyChart, so the image reaches the listeners registered
     * for stock entries, with only the drawable passed and no entry alongside it.
     */
    public final synchronized void notifyImage(final BitmapDrawable bitmapDrawable) {
        if (this.chartListeners != null) {
            final Iterator<Byte> iterator = this.chartListeners.keySet().iterator();
            while (iterator.hasNext()) {
                final ChartImageListener chartImageListener = this.chartListeners.get(iterator.next());
                if (chartImageListener != null) {
                    chartImageListener.onImageLoaded(bitmapDrawable);
                }
            }
        }
    }

    /**
     * Same pattern for StockList updates, each sent to a ticker listener's onQuote.
     */
    public final synchronized void notifyTicker(final StockList list) {
        if (this.tickerListeners != null) {
            final Iterator<Byte> iterator = this.tickerListeners.keySet().iterator();
            while (iterator.hasNext()) {
                final TickerListener tickerListener = this.tickerListeners.get(iterator.next());
                if (tickerListener != null) {
                    tickerListener.onQuote(list);
                }
            }
        }
    }
}
