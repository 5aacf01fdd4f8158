/*
 * Singleton holder for the last quote feed item. subscribe registers this object for callback id
 * 101 and sends a name search for "SH". onQuote then removes that registration, marks the manager
 * subscribed, caches the item and notifies the single listener, if one is set. Another update
 * therefore needs another subscribe call.
 */
package com.evvevik.ayers.tradepage.quote;

import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.callbacks.QuoteCallback;
import com.evvevik.dispatch.RequestDispatcher;
import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.quote.xml.QuoteFeedHandler;

public final class QuoteManager implements QuoteCallback
{

    private static final QuoteManager INSTANCE = new QuoteManager();

    public static final QuoteManager getInstance()
    {
        return INSTANCE;
    }

    private boolean subscribed;

    private QuoteFeedHandler lastQuote; // Local cache

    private UpdateListener listener;

    public QuoteManager()
    {
        subscribed = false;
        lastQuote = null;
        listener = null;
    }

    @Override
    public final void onQuote(QuoteFeedHandler item)
    {
        // The registration is removed on the first response, so later feed items do not reach this
        // object until subscribe runs again.
        ResponseListenerRegistry.getInstance().removeQuoteCallback((byte) 101);
        // subscribed turns true only when a response arrives, not when subscribe is called, and
        // nothing here sets it back to false.
        subscribed = true;
        lastQuote = item;
        if (listener != null)
        {
            listener.onUpdate();
        }
    }

    /**
     * There is a single listener slot, so each call replaces the previous listener.
     */
    public final void setListener(UpdateListener listener)
    {
        this.listener = listener;
    }

    public final void clearListener()
    {
        listener = null;
    }

    public final void subscribe()
    {
        ResponseListenerRegistry.getInstance().addQuoteCallback((byte) 101, this);
        try
        {
            // If sending fails, the exception is dropped, the callback stays registered and
            // subscribed stays false.
            RequestDispatcher.getInstance().sendNameSearchRequest("SH");
        }
        catch (LibraryNotLoadedException e)
        {

        }
    }

    public final QuoteFeedHandler getLastQuote()
    {
        return lastQuote;
    }

    public final boolean isSubscribed()
    {
        return subscribed;
    }

    public interface UpdateListener
    {

        public void onUpdate();

    }

}
