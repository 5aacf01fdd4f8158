/*
 * Singleton registry that holds response listeners of many kinds and fans parsed results out to
 * them. Each kind has two stores: a map keyed by a caller-chosen Byte token, and a set of
 * token-free listeners. The dispatch methods call the token-keyed listeners first and then the set
 * ones, all with the same argument. Every instance method is synchronized on the one registry, so
 * registration, removal and delivery never interleave across threads. Listeners run on the thread
 * that calls dispatch and stay referenced until they are removed.
 */
package com.evvevik.dispatch;

import com.evvevik.callbacks.BalanceCallback;
import com.evvevik.callbacks.EventCallback;
import com.evvevik.callbacks.QuoteCallback;
import com.evvevik.callbacks.ReplyCallback;
import com.evvevik.callbacks.UpdateCallback;
import com.evvevik.quote.xml.AccountSession;
import com.evvevik.quote.xml.QuoteFeedHandler;
import com.evvevik.quote.xml.StockListParser;
import com.evvevik.quote.xml.StockQuoteXmlHandler;
import com.evvevik.snapshot2.listener.CBBCCalledResListener;
import com.evvevik.snapshot2.listener.CBBCUnderlyingOutstandingResListener;
import com.evvevik.snapshot2.listener.DSBQuoteBalanceResListener;
import com.evvevik.snapshot2.listener.DSBQuoteResListener;
import com.evvevik.snapshot2.listener.ForexResListener;
import com.evvevik.snapshot2.listener.GetTimeResListener;
import com.evvevik.snapshot2.listener.LocalIndicesNameResListener;
import com.evvevik.snapshot2.listener.MetalResListener;
import com.evvevik.snapshot2.listener.SectorConstiResListener;
import com.evvevik.snapshot2.listener.SectorNameResListener;
import com.evvevik.snapshot2.listener.SectorRankingResListener;
import com.evvevik.snapshot2.listener.StockSearchResListener;
import com.evvevik.snapshot2.listener.TopRankResListener;
import com.evvevik.snapshot2.listener.WorldIndicesResListener;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ResponseListenerRegistry {

	/**
	 * Created during class initialization, so getInstance needs no locking and always returns the
	 * same registry.
	 */
	private static ResponseListenerRegistry instance = new ResponseListenerRegistry();
	/**
	 * Token-keyed stores: a Byte token selects one listener, allowing at most 256 listeners per
	 * kind. Putting a listener under a token that is already used replaces the earlier one.
	 */
	private ConcurrentHashMap<Byte, ForexResListener> forexListeners = null;
	private ConcurrentHashMap<Byte, LocalIndicesNameResListener> localIndicesNameListeners = null;
	private ConcurrentHashMap<Byte, MetalResListener> metalListeners = null;
	private ConcurrentHashMap<Byte, QuoteCallback> quoteCallbacks = null;
	private ConcurrentHashMap<Byte, DSBQuoteBalanceResListener> dsbQuoteBalanceListeners = null;
	private ConcurrentHashMap<Byte, BalanceCallback> balanceCallbacks = null;
	private ConcurrentHashMap<Byte, DSBQuoteResListener> dsbQuoteListeners = null;
	private ConcurrentHashMap<Byte, SectorNameResListener> sectorNameListeners = null;
	private ConcurrentHashMap<Byte, StockSearchResListener> stockSearchListeners = null;
	private ConcurrentHashMap<Byte, WorldIndicesResListener> worldIndicesListeners = null;
	private ConcurrentHashMap<Byte, CBBCCalledResListener> cbbcCalledListeners = null;
	private ConcurrentHashMap<Byte, CBBCUnderlyingOutstandingResListener> cbbcUnderlyingListeners = null;
	private ConcurrentHashMap<Byte, SectorRankingResListener> sectorRankingListeners = null;
	private ConcurrentHashMap<Byte, SectorConstiResListener> sectorConstiListeners = null;
	private ConcurrentHashMap<Byte, TopRankResListener> topRankListeners = null;
	private ConcurrentHashMap<Byte, GetTimeResListener> getTimeListeners = null;
	private ConcurrentHashMap<Byte, ReplyCallback> replyCallbacks = null;
	private ConcurrentHashMap<Byte, UpdateCallback> updateCallbacks = null;
	private ConcurrentHashMap<Byte, EventCallback> eventCallbacks = null;
	/**
	 * Token-free stores, each a set view of a ConcurrentHashMap. A listener equal to one already
	 * held is kept once, there is no defined order, and iteration is weakly consistent rather than
	 * failing on change.
	 */
	private Set<ForexResListener> forexSet = null;
	private Set<LocalIndicesNameResListener> localIndicesNameSet = null;
	private Set<MetalResListener> metalSet = null;
	private Set<QuoteCallback> quoteCallbackSet = null;
	private Set<DSBQuoteBalanceResListener> dsbQuoteBalanceSet = null;
	private Set<BalanceCallback> balanceCallbackSet = null;
	private Set<DSBQuoteResListener> dsbQuoteSet = null;
	private Set<SectorNameResListener> sectorNameSet = null;
	private Set<StockSearchResListener> stockSearchSet = null;
	private Set<WorldIndicesResListener> worldIndicesSet = null;
	private Set<CBBCCalledResListener> cbbcCalledSet = null;
	private Set<CBBCUnderlyingOutstandingResListener> cbbcUnderlyingSet = null;
	private Set<SectorRankingResListener> sectorRankingSet = null;
	private Set<SectorConstiResListener> sectorConstiSet = null;
	private Set<TopRankResListener> topRankSet = null;
	private Set<GetTimeResListener> getTimeSet = null;
	private Set<ReplyCallback> replyCallbackSet = null;
	private Set<UpdateCallback> updateCallbackSet = null;
	private Set<EventCallback> eventCallbackSet = null;

	/**
	 * Builds every store up front, so no field is null once construction finishes and no method
	 * needs a null check.
	 */
	private ResponseListenerRegistry() {
		forexListeners = new ConcurrentHashMap<Byte, ForexResListener>();
		localIndicesNameListeners = new ConcurrentHashMap<Byte, LocalIndicesNameResListener>();
		metalListeners = new ConcurrentHashMap<Byte, MetalResListener>();
		quoteCallbacks = new ConcurrentHashMap<Byte, QuoteCallback>();
		dsbQuoteBalanceListeners = new ConcurrentHashMap<Byte, DSBQuoteBalanceResListener>();
		balanceCallbacks = new ConcurrentHashMap<Byte, BalanceCallback>();
		dsbQuoteListeners = new ConcurrentHashMap<Byte, DSBQuoteResListener>();
		sectorNameListeners = new ConcurrentHashMap<Byte, SectorNameResListener>();
		stockSearchListeners = new ConcurrentHashMap<Byte, StockSearchResListener>();
		worldIndicesListeners = new ConcurrentHashMap<Byte, WorldIndicesResListener>();
		cbbcCalledListeners = new ConcurrentHashMap<Byte, CBBCCalledResListener>();
		cbbcUnderlyingListeners = new ConcurrentHashMap<Byte, CBBCUnderlyingOutstandingResListener>();
		sectorRankingListeners = new ConcurrentHashMap<Byte, SectorRankingResListener>();
		sectorConstiListeners = new ConcurrentHashMap<Byte, SectorConstiResListener>();
		topRankListeners = new ConcurrentHashMap<Byte, TopRankResListener>();
		getTimeListeners = new ConcurrentHashMap<Byte, GetTimeResListener>();
		replyCallbacks = new ConcurrentHashMap<Byte, ReplyCallback>();
		updateCallbacks = new ConcurrentHashMap<Byte, UpdateCallback>();
		eventCallbacks = new ConcurrentHashMap<Byte, EventCallback>();

		// Sets built with newSetFromMap inherit the map's concurrency and its rejection of null
		// elements.
		forexSet = Collections.newSetFromMap(new ConcurrentHashMap<ForexResListener, Boolean>());
		localIndicesNameSet = Collections.newSetFromMap(new ConcurrentHashMap<LocalIndicesNameResListener, Boolean>());
		metalSet = Collections.newSetFromMap(new ConcurrentHashMap<MetalResListener, Boolean>());
		quoteCallbackSet = Collections.newSetFromMap(new ConcurrentHashMap<QuoteCallback, Boolean>());
		dsbQuoteBalanceSet = Collections.newSetFromMap(new ConcurrentHashMap<DSBQuoteBalanceResListener, Boolean>());
		balanceCallbackSet = Collections.newSetFromMap(new ConcurrentHashMap<BalanceCallback, Boolean>());
		dsbQuoteSet = Collections.newSetFromMap(new ConcurrentHashMap<DSBQuoteResListener, Boolean>());
		sectorNameSet = Collections.newSetFromMap(new ConcurrentHashMap<SectorNameResListener, Boolean>());
		stockSearchSet = Collections.newSetFromMap(new ConcurrentHashMap<StockSearchResListener, Boolean>());
		worldIndicesSet = Collections.newSetFromMap(new ConcurrentHashMap<WorldIndicesResListener, Boolean>());
		cbbcCalledSet = Collections.newSetFromMap(new ConcurrentHashMap<CBBCCalledResListener, Boolean>());
		cbbcUnderlyingSet = Collections.newSetFromMap(new ConcurrentHashMap<CBBCUnderlyingOutstandingResListener, Boolean>());
		sectorRankingSet = Collections.newSetFromMap(new ConcurrentHashMap<SectorRankingResListener, Boolean>());
		sectorConstiSet = Collections.newSetFromMap(new ConcurrentHashMap<SectorConstiResListener, Boolean>());
		topRankSet = Collections.newSetFromMap(new ConcurrentHashMap<TopRankResListener, Boolean>());
		getTimeSet = Collections.newSetFromMap(new ConcurrentHashMap<GetTimeResListener, Boolean>());
		replyCallbackSet = Collections.newSetFromMap(new ConcurrentHashMap<ReplyCallback, Boolean>());
		updateCallbackSet = Collections.newSetFromMap(new ConcurrentHashMap<UpdateCallback, Boolean>());
		eventCallbackSet = Collections.newSetFromMap(new ConcurrentHashMap<EventCallback, Boolean>());

	}

	public static ResponseListenerRegistry getInstance() {
		return instance;
	}

	// ######################################### BEGIN BALANCE CALLBACK
	public synchronized void addBalanceCallbackListener(BalanceCallback balanceCallback) {
		// Token-free registration. dispatchBalance reaches this listener, but sendBalance does
		// not, because sendBalance only looks in the token-keyed map.
		balanceCallbackSet.add(balanceCallback);
	}
	public synchronized void removeBalanceCallbackListener(BalanceCallback balanceCallback) {
		// Removes by equals; removing a listener that is not held does nothing.
		balanceCallbackSet.remove(balanceCallback);
	}

	// ######################################### BEGIN EVENT CALLBACK

	public synchronized void addEventCallback(Byte token, EventCallback listener) {
		// Replaces any EventCallback already held under this token. A null token or a null
		// listener throws NullPointerException from ConcurrentHashMap.
		eventCallbacks.put(token, listener);
	}

	/**
	 * Removing an unknown token is a no-op; a null token throws NullPointerException.
	 */
	public synchronized void removeEventCallback(Byte token) {
		eventCallbacks.remove(token);
	}
	// ######################################### BEGIN UPDATE CALLBACK

	public synchronized void addUpdateCallback(Byte token, UpdateCallback listener) {
		// Listeners stored here are reached both by dispatchUpdate, which calls all of them, and
		// by sendUpdate, which calls only the one under the given token.
		updateCallbacks.put(token, listener);
	}

	public synchronized void removeUpdateCallback(Byte token) {
		updateCallbacks.remove(token);
	}
	// ######################################### BEGIN REPLY CALLBACK

	public synchronized void addReplyCallback(Byte token, ReplyCallback listener) {
		// dispatchReply calls every listener stored here with the same handler object.
		replyCallbacks.put(token, listener);
	}

	public synchronized void removeReplyCallback(Byte token) {
		replyCallbacks.remove(token);
	}

	// ######################################### BEGIN QUOTE CALLBACK

	public synchronized void addQuoteCallback(Byte token, QuoteCallback listener) {
		// One QuoteCallback per token; a second registration under the same token silently drops
		// the first.
		quoteCallbacks.put(token, listener);
	}

	@Deprecated
	public synchronized void removeQuoteCallback(Byte token) {
		quoteCallbacks.remove(token);
	}

	// ######################################### BEGIN BALANCE CALLBACK

	public synchronized void addBalanceCallback(Byte token, BalanceCallback listener) {
		// This is the token-keyed balance store that sendBalance reads. Listeners added through
		// addBalanceCallbackListener live in the separate set.
		balanceCallbacks.put(token, listener);
	}

	public synchronized void removeBalanceCallback(Byte token) {
		balanceCallbacks.remove(token);
	}

	// ######################################### BEGIN EVENT CALLBACK

	public synchronized void dispatchEvent(StockListParser handler) {
		// Looks up each listener by key. Every mutator here is synchronized on this instance, so
		// another thread cannot remove a token between keySet and get. If a listener throws, the
		// loop stops, the remaining listeners are skipped and the exception propagates to the
		// caller.
		for (Byte key : eventCallbacks.keySet()) {
			eventCallbacks.get(key).onEvent(handler);
		}

		// Set listeners run only after all token-keyed ones have returned.
		for (EventCallback listener : eventCallbackSet) {
			listener.onEvent(handler);
		}
	}

	// ######################################### BEGIN GETTIME LISTENERS

	public synchronized void checkGetTimeListeners() {
		GetTimeResListener l = null;
		for (Byte token : getTimeListeners.keySet()) {
			l = getTimeListeners.get(token);

		}
		for (GetTimeResListener listener : getTimeSet) {

		}
	}

	// ######################################### BEGIN FOREX LISTENERS

	public synchronized void checkForexListeners() {
		ForexResListener l = null;
		for (Byte token : forexListeners.keySet()) {
			l = forexListeners.get(token);

		}
		for (ForexResListener listener : forexSet) {

		}
	}

	// ######################################### BEGIN LOCAL INDICES NAME
	// LISTENERS

	public synchronized void checkLocalIndicesNameListeners() {
		LocalIndicesNameResListener l = null;
		for (Byte token : localIndicesNameListeners.keySet()) {
			l = localIndicesNameListeners.get(token);

		}
		for (LocalIndicesNameResListener listener : localIndicesNameSet) {

		}
	}

	// ######################################### BEGIN METAL LISTENERS

	public synchronized void checkMetalListeners() {
		MetalResListener l = null;
		for (Byte token : metalListeners.keySet()) {
			l = metalListeners.get(token);

		}
		for (MetalResListener listener : metalSet) {

		}
	}

	// ######################################### BEGIN QUOTE CALLBACK

	public synchronized void dispatchQuote(QuoteFeedHandler handler) {
		// Token-keyed QuoteCallbacks are called in the map's iteration order, which is not
		// registration order.
		for (Byte key : quoteCallbacks.keySet()) {
			quoteCallbacks.get(key).onQuote(handler);
		}

		// Then every set listener is called with the same handler.
		for (QuoteCallback listener : quoteCallbackSet) {
			listener.onQuote(handler);
		}
	}

	// ######################################### BEGIN DSb QUOTE BALANCE
	// LISTENERS

	public synchronized void checkDsbQuoteBalanceListeners() {
		DSBQuoteBalanceResListener l = null;
		for (Byte token : dsbQuoteBalanceListeners.keySet()) {
			l = dsbQuoteBalanceListeners.get(token);

		}
		for (DSBQuoteBalanceResListener listener : dsbQuoteBalanceSet) {

		}
	}

	// ######################################### BEGIN BALANCE CALLBACK

	public synchronized void dispatchBalance(AccountSession session) {
		// Delivers the same AccountSession to every balance listener, token-keyed ones first.
		// sendBalance, by contrast, targets a single token.
		for (Byte key : balanceCallbacks.keySet()) {
			balanceCallbacks.get(key).onBalance(session);
		}

		// This is the only set in the class with its own add method, addBalanceCallbackListener.
		for (BalanceCallback listener : balanceCallbackSet) {
			listener.onBalance(session);
		}
	}

	/**
	 * Delivers to the balance listener under one token only.
	 */
	public synchronized void sendBalance(Byte token, AccountSession session) {
		try {

			// An unknown token makes get return null. The resulting NullPointerException, like any
			// exception the listener throws, is caught and discarded, so the caller never sees a
			// failure.
			balanceCallbacks.get(token).onBalance(session);
		} catch (Exception ex) {

		}
	}

	// ######################################### BEGIN DSb QUOTE LISTENERS

	public synchronized void checkDsbQuoteListeners() {
		DSBQuoteResListener l = null;
		for (Byte token : dsbQuoteListeners.keySet()) {
			l = dsbQuoteListeners.get(token);

		}
		for (DSBQuoteResListener listener : dsbQuoteSet) {

		}
	}

	// ######################################### BEGIN SECTOR NAME LISTENERS

	public synchronized void checkSectorNameListeners() {
		SectorNameResListener l = null;
		for (Byte token : sectorNameListeners.keySet()) {
			l = sectorNameListeners.get(token);

		}
		for (SectorNameResListener listener : sectorNameSet) {

		}
	}

	// ######################################### BEGIN STOCK SEARCH LISTENERS

	public synchronized void checkStockSearchListeners() {
		StockSearchResListener l = null;
		for (Byte token : stockSearchListeners.keySet()) {
			l = stockSearchListeners.get(token);

		}
		for (StockSearchResListener listener : stockSearchSet) {

		}
	}

	// ######################################### BEGIN WORLD INDICES LISTENERS

	public synchronized void checkWorldIndicesListeners() {
		WorldIndicesResListener l = null;
		for (Byte token : worldIndicesListeners.keySet()) {
			l = worldIndicesListeners.get(token);

		}
		for (WorldIndicesResListener listener : worldIndicesSet) {

		}
	}

	// ######################################### BEGIN CBBC CALLED LISTENERS

	public synchronized void checkCbbcCalledListeners() {
		CBBCCalledResListener l = null;
		for (Byte token : cbbcCalledListeners.keySet()) {
			l = cbbcCalledListeners.get(token);

		}
		for (CBBCCalledResListener listener : cbbcCalledSet) {

		}
	}

	// ######################################### BEGIN CBBC UNDERLYING LISTENERS

	public synchronized void checkCbbcUnderlyingListeners() {
		CBBCUnderlyingOutstandingResListener l = null;
		for (Byte token : cbbcUnderlyingListeners.keySet()) {
			l = cbbcUnderlyingListeners.get(token);

		}
		for (CBBCUnderlyingOutstandingResListener listener : cbbcUnderlyingSet) {

		}
	}

	// ######################################### BEGIN SECTOR RANKING LISTENERS

	public synchronized void checkSectorRankingListeners() {
		SectorRankingResListener l = null;
		for (Byte token : sectorRankingListeners.keySet()) {
			l = sectorRankingListeners.get(token);

		}
		for (SectorRankingResListener listener : sectorRankingSet) {

		}
	}

	// ######################################### BEGIN SECTOR CONSTITUENT
	// LISTENERS

	public synchronized void checkSectorConstiListeners() {
		SectorConstiResListener l = null;
		for (Byte token : sectorConstiListeners.keySet()) {
			l = sectorConstiListeners.get(token);

		}
		for (SectorConstiResListener listener : sectorConstiSet) {

		}
	}

	// ######################################### BEGIN TOP RANK LISTENERS

	public synchronized void checkTopRankListeners() {
		TopRankResListener l = null;
		for (Byte token : topRankListeners.keySet()) {
			l = topRankListeners.get(token);

		}
		for (TopRankResListener listener : topRankSet) {

		}
	}

	// ######################################### BEGIN REPLY CALLBACK

	public synchronized void dispatchReply(StockQuoteXmlHandler handler) {
		// Listeners run on the caller's thread while the registry lock is held. A slow listener
		// therefore delays every other registry call until it returns.
		for (Byte key : replyCallbacks.keySet()) {
			replyCallbacks.get(key).onReply(handler);
		}

		for (ReplyCallback listener : replyCallbackSet) {
			listener.onReply(handler);
		}
	}

	// ######################################### BEGIN UPDATE CALLBACK

	public synchronized void dispatchUpdate(AccountSession handler) {
		// Token-keyed UpdateCallbacks are called first, then the set, each receiving the same
		// AccountSession.
		for (Byte key : updateCallbacks.keySet()) {
			updateCallbacks.get(key).onUpdate(handler);
		}

		for (UpdateCallback listener : updateCallbackSet) {
			listener.onUpdate(handler);
		}
	}

	/**
	 * Targeted counterpart of dispatchUpdate, reaching only the token-keyed store.
	 */
	public synchronized void sendUpdate(Byte token, AccountSession handler) {
		// Unlike sendBalance, an unknown token is skipped by this check, and exceptions from the
		// listener are not caught, so they reach the caller. The check and the call both run under
		// the instance lock, so no other thread can remove the listener between them.
		if (updateCallbacks.containsKey(token)) {
			updateCallbacks.get(token).onUpdate(handler);
		}
	}

}
