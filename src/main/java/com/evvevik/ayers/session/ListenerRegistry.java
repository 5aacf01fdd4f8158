/*
 * Keeps one ConcurrentHashMap per callback type, each mapping a byte key to a listener, and passes
 * each incoming response to every listener of the matching type. Callers register under a key, and
 * reusing a key replaces the earlier listener; the dispatch methods walk the map and call each
 * listener with the message. Every register, unregister and dispatch method is synchronized on the
 * registry, so callbacks run on the dispatching thread while the lock is held. dispatchMarker also
 * asks RequestSender for follow-up requests, depending on which maps are non-empty. The shared
 * instance comes from getInstance.
 */
package com.evvevik.ayers.session;

import com.evvevik.ayers.callback.AccountListener;
import com.evvevik.ayers.callback.BalanceListener;
import com.evvevik.ayers.callback.ConnectListener;
import com.evvevik.ayers.callback.DepthListener;
import com.evvevik.ayers.callback.ExchangeListener;
import com.evvevik.ayers.callback.ExtraMarker;
import com.evvevik.ayers.callback.MarkerListener;
import com.evvevik.ayers.callback.MarketListener;
import com.evvevik.ayers.callback.NewsListener;
import com.evvevik.ayers.callback.OrderListener;
import com.evvevik.ayers.callback.PositionListener;
import com.evvevik.ayers.callback.QuoteListener;
import com.evvevik.ayers.callback.ReportListener;
import com.evvevik.ayers.callback.SessionListener;
import com.evvevik.ayers.callback.TradeListener;
import com.evvevik.ayers.listener.ExchangeHolidayEnquiryResListener;
import com.evvevik.ayers.listener.KeepAliveResListener;
import com.evvevik.ayers.e.order.OrderRecoveryNotificationResponse;
import com.evvevik.ayers.response.CancelOrderResponse;
import com.evvevik.ayers.response.ClientPortfolioEnquiryResponse;
import com.evvevik.ayers.response.ErrorMessage;
import com.evvevik.ayers.response.ExchangeListResponse;
import com.evvevik.ayers.response.LoginResponse;
import com.evvevik.ayers.response.MarketResponse;
import com.evvevik.ayers.response.OrderListResponse;
import com.evvevik.ayers.response.OrderXmlHandler;
import com.evvevik.ayers.response.PlaceOrderResponse;
import com.evvevik.ayers.response.SingleOrderEnquiryResponse;
import com.evvevik.ayers.response.UpdateOrderResponse;
import com.evvevik.protocol.listener.MessageListener;
import com.evvevik.protocol.message.response.ResponseParser;

import java.util.concurrent.ConcurrentHashMap;

public final class ListenerRegistry {
	
	private static ListenerRegistry instance;
	
	/**
	 * MessageListener entries from registerMessage; dispatchMessage passes every parsed
	 * ResponseParser to them.
	 */
	private ConcurrentHashMap<Byte, MessageListener> tradeHandlers = null;
	/**
	 * OrderListener entries from registerOrder; dispatchError delivers each ErrorMessage to them
	 * through onOrder.
	 */
	private ConcurrentHashMap<Byte, OrderListener> orderHandlers = null;
	/**
	 * NewsListener entries from registerNews; dispatchLogin hands each LoginResponse to them
	 * through onNews.
	 */
	private ConcurrentHashMap<Byte, NewsListener> quoteHandlers = null;
	private ConcurrentHashMap<Byte, KeepAliveResListener> depthHandlers = null;
	private ConcurrentHashMap<Byte, ConnectListener> connectHandlers = null;
	/**
	 * Holds at most one BalanceListener, because registerBalance and unregisterBalance both use
	 * the fixed key 100.
	 */
	private ConcurrentHashMap<Byte, BalanceListener> balanceHandlers = null;
	/**
	 * DepthListener entries from registerDepth; dispatchDepth sends UpdateOrderResponse objects to
	 * them.
	 */
	private ConcurrentHashMap<Byte, DepthListener> depthHandlers2 = null;
	/**
	 * AccountListener entries from registerAccount; dispatchAccount sends CancelOrderResponse
	 * objects to them.
	 */
	private ConcurrentHashMap<Byte, AccountListener> accountHandlers = null;
	private ConcurrentHashMap<Byte, MarkerListener> sessionHandlers = null;
	private ConcurrentHashMap<Byte, ExtraMarker> extraHandlers = null;
	/**
	 * ExchangeListener entries from registerExchange; dispatchExchange delivers
	 * OrderRecoveryNotificationResponse objects to them.
	 */
	private ConcurrentHashMap<Byte, ExchangeListener> exchangeHandlers = null;
	private ConcurrentHashMap<Byte, PositionListener> positionHandlers = null;
	/**
	 * TradeListener entries from registerTrade; besides feeding dispatchTrade, a non-empty map
	 * makes dispatchMarker send a query request.
	 */
	private ConcurrentHashMap<Byte, TradeListener> tradeHandlers2 = null;
	private ConcurrentHashMap<Byte, ReportListener> reportHandlers = null;
	/**
	 * QuoteListener entries that receive OrderListResponse; a non-empty map makes dispatchMarker
	 * send a basic request.
	 */
	private ConcurrentHashMap<Byte, QuoteListener> quoteHandlers2 = null;
	/**
	 * SessionListener entries from registerSession, SessionManager among them; dispatchSession
	 * delivers ExchangeListResponse objects to them.
	 */
	private ConcurrentHashMap<Byte, SessionListener> marketHandlers = null;
	private ConcurrentHashMap<Byte, ExchangeHolidayEnquiryResListener> holidayHandlers = null;
	/**
	 * MarketListener entries from registerMarket; dispatchMarket delivers MarketResponse objects
	 * to them.
	 */
	private ConcurrentHashMap<Byte, MarketListener> marketHandlers2 = null;
	
	/**
	 * Initialized the list
	 */
	public ListenerRegistry() {
		// All eighteen maps are created here, and no method of this class reassigns them, so the
		// null check in each dispatch method passes on every instance.
		tradeHandlers = new ConcurrentHashMap<Byte, MessageListener>();
		orderHandlers = new ConcurrentHashMap<Byte, OrderListener>();
		quoteHandlers = new ConcurrentHashMap<Byte, NewsListener>();
		depthHandlers = new ConcurrentHashMap<Byte, KeepAliveResListener>();
		connectHandlers = new ConcurrentHashMap<Byte, ConnectListener>();
		balanceHandlers = new ConcurrentHashMap<Byte, BalanceListener>();
		depthHandlers2 = new ConcurrentHashMap<Byte, DepthListener>();
		accountHandlers = new ConcurrentHashMap<Byte, AccountListener>();
		sessionHandlers = new ConcurrentHashMap<Byte, MarkerListener>();
		extraHandlers = new ConcurrentHashMap<Byte, ExtraMarker>();
		exchangeHandlers = new ConcurrentHashMap<Byte, ExchangeListener>();
		positionHandlers = new ConcurrentHashMap<Byte, PositionListener>();
		tradeHandlers2 = new ConcurrentHashMap<Byte, TradeListener>();
		reportHandlers = new ConcurrentHashMap<Byte, ReportListener>();
		quoteHandlers2 = new ConcurrentHashMap<Byte, QuoteListener>();
		marketHandlers = new ConcurrentHashMap<Byte, SessionListener>();
		holidayHandlers = new ConcurrentHashMap<Byte, ExchangeHolidayEnquiryResListener>();
		marketHandlers2 = new ConcurrentHashMap<Byte, MarketListener>();		
	}
	
	/**
	 * Creates the shared registry on the first call and returns that same object afterwards;
	 * SessionManager registers itself through it.
	 */
	public static ListenerRegistry getInstance() {
		if (instance == null) {
			instance = new ListenerRegistry();
		}
		return instance;
	}
	
	/**
	 * A second registration under the same key replaces the earlier listener, and a null handler
	 * makes ConcurrentHashMap.put throw NullPointerException.
	 */
	public final synchronized void registerMarket(final byte key, final MarketListener handler) {
		marketHandlers2.put(key, handler);
	}
	
	public final synchronized void unregisterMarket(final byte key) {
		marketHandlers2.remove(key);
	}
	
	public final synchronized void registerMessage(final byte key, final MessageListener handler) {
		tradeHandlers.put(key, handler);
	}
	
	/**
	 * Removing a key that is not present leaves the map unchanged; Byte.valueOf yields the same
	 * boxed key that autoboxing gives the other unregister methods.
	 */
	public final synchronized void unregisterMessage(final byte key) {
		tradeHandlers.remove(Byte.valueOf(key));
	}
	
	public final synchronized void registerOrder(final byte key, final OrderListener handler) {
		orderHandlers.put(key, handler);
	}
	
	public final synchronized void unregisterOrder(final byte key) {
		orderHandlers.remove(key);
	}
	
	public final synchronized void registerNews(final byte key, final NewsListener handler) {
		quoteHandlers.put(key, handler);
	}
	
	public final synchronized void unregisterNews(final byte key) {
		quoteHandlers.remove(key);
	}
	
	public final synchronized void registerConnect(final byte key, final ConnectListener handler) {
		connectHandlers.put(key, handler);
	}
	
	public final synchronized void unregisterConnect(final byte key) {
		connectHandlers.remove(key);
	}
	
	/**
	 * Every balance listener goes under the fixed key 100, so a second call replaces the first
	 * listener rather than adding to it.
	 */
	public final synchronized void registerBalance(final BalanceListener handler) {
		final byte h = 100;
		balanceHandlers.put(h, handler);
	}
	
	/**
	 * Removes the single balance listener under that same fixed key, 100.
	 */
	public final synchronized void unregisterBalance() {
		final byte h = 100;
		balanceHandlers.remove(h);
	}
	
	public final synchronized void registerDepth(final byte key, final DepthListener handler) {
		depthHandlers2.put(key, handler);
	}
	
	public final synchronized void unregisterDepth(final byte key) {
		depthHandlers2.remove(key);
	}
	
	public final synchronized void registerAccount(final byte key, final AccountListener handler) {
		accountHandlers.put(key, handler);
	}
	
	public final synchronized void unregisterAccount(final byte key) {
		accountHandlers.remove(key);
	}
	
	public final synchronized void registerMarker(final byte key, final MarkerListener handler) {
		sessionHandlers.put(key, handler);
	}
	
	public final synchronized void unregisterMarker(final byte key) {
		sessionHandlers.remove(key);
	}
	
	public final synchronized void registerExtra(final byte key, final ExtraMarker handler) {
		extraHandlers.put(key, handler);
	}
	
	public final synchronized void unregisterExtra(final byte key) {
		extraHandlers.remove(key);
	}
	
	public final synchronized void registerExchange(final byte key, final ExchangeListener handler) {
		exchangeHandlers.put(key, handler);
	}
	
	public final synchronized void unregisterExchange(final byte key) {
		exchangeHandlers.remove(key);
	}
	
	public final synchronized void registerPosition(final byte key, final PositionListener handler) {
		positionHandlers.put(key, handler);
	}
	
	public final synchronized void unregisterPosition(final byte key) {
		positionHandlers.remove(key);
	}
	
	/**
	 * Once this map holds at least one listener, dispatchMarker also sends a query request.
	 */
	public final synchronized void registerTrade(final byte key, final TradeListener handler) {
		tradeHandlers2.put(key, handler);
	}
	
	public final synchronized void registerReport(final byte key, final ReportListener handler) {
		reportHandlers.put(key, handler);
	}
	
	public final synchronized void unregisterReport(final byte key) {
		reportHandlers.remove(key);
	}
	
	/**
	 * Once this map holds at least one listener, dispatchMarker also sends a basic request.
	 */
	public final synchronized void registerQuote(final byte key, final QuoteListener handler) {
		quoteHandlers2.put(key, handler);
	}
	
	public final synchronized void unregisterQuote(final byte key) {
		quoteHandlers2.remove(key);
	}
	
	/**
	 * SessionManager calls this with its client id, which lets dispatchSession reach
	 * SessionManager.onSession.
	 */
	public final synchronized void registerSession(final byte key, final SessionListener handler) {
		marketHandlers.put(key, handler);
	}
	
	/**
	 * Sends a message to all registered listeners
	 * 
	 * @param msg the received message
	 */
	public final synchronized void dispatchMessage(final ResponseParser msg) {
		// Every listener gets the same message object, in the map's iteration order rather than
		// registration order; an exception thrown by one listener leaves this method and skips the
		// listeners not yet called.
		if (tradeHandlers != null) {
			for (final MessageListener h : tradeHandlers.values()) {
				h.onMessage(msg);
			}
		}
	}
	
	public final synchronized void dispatchError(final ErrorMessage msg) {
		if (orderHandlers != null) {
			// Each listener is fetched by its key inside the loop; iteration and lookup both run
			// under the registry lock, so registrations from other threads wait until delivery
			// ends.
			for (final Byte h : orderHandlers.keySet()) {
				OrderListener l = orderHandlers.get(h);
				l.onOrder(msg);
			}
		}
	}
	
	public final synchronized void dispatchLogin(final LoginResponse msg) {
		if (quoteHandlers != null) {
			// LoginResponse goes to the NewsListener map that registerNews fills, through onNews.
			for (final Byte h : quoteHandlers.keySet()) {
				NewsListener l = quoteHandlers.get(h);
				l.onNews(msg);
			}
		}
	}
	
	public final synchronized void dispatchKeepAlive() {
		if (depthHandlers != null) {
			for (final Byte h : depthHandlers.keySet()) {
				@SuppressWarnings("unused")
				KeepAliveResListener l = depthHandlers.get(h);
			}
		}
	}
	
	public final synchronized void dispatchConnect() {
		if (connectHandlers != null) {
			// No message is passed; each onConnect runs on the caller's thread while the registry
			// lock is held, so a slow listener delays every other register and dispatch call.
			for (final Byte h : connectHandlers.keySet()) {
				ConnectListener l = connectHandlers.get(h);
				l.onConnect();
			}
		}
	}
	
	public final synchronized void dispatchBalance(final PlaceOrderResponse msg) {
		if (balanceHandlers != null) {
			// Because of the fixed key 100, this reaches at most one listener.
			for (final Byte h : balanceHandlers.keySet()) {
				BalanceListener l = balanceHandlers.get(h);
				l.onBalance(msg);
			}
		}
	}
	
	public final synchronized void dispatchDepth(final UpdateOrderResponse msg) {
		if (depthHandlers2 != null) {
			// UpdateOrderResponse reaches the listeners from registerDepth through onDepth.
			for (final Byte h : depthHandlers2.keySet()) {
				DepthListener l = depthHandlers2.get(h);
				l.onDepth(msg);
			}
		}
	}
	
	public final synchronized void dispatchAccount(final CancelOrderResponse msg) {
		if (accountHandlers != null) {
			// CancelOrderResponse reaches the listeners from registerAccount through onAccount.
			for (final Byte h : accountHandlers.keySet()) {
				AccountListener l = accountHandlers.get(h);
				l.onAccount(msg);
			}
		}
	}
	
	public final synchronized void dispatchMarker() {
		if (sessionHandlers != null) {
			for (final Byte h : sessionHandlers.keySet()) {
				@SuppressWarnings("unused")
				MarkerListener l = sessionHandlers.get(h);
			}
		}
		// An order changed (order_notification): the order lists re-read the orders (1304) and the
		// outstanding ones (1302).
		if (!quoteHandlers2.isEmpty()) {
			RequestSender.sendBasicRequest();
		}
		// The two requests are independent, and each goes out only when its own map holds at least
		// one listener; RequestSender writes each one on a new thread, so this method returns
		// before either is sent, and nothing is sent when the connection is down.
		if (!tradeHandlers2.isEmpty()) {
			RequestSender.sendQuery("");
		}
	}
	
	public final synchronized void dispatchExtra() {
		if (extraHandlers != null) {
			for (final Byte h : extraHandlers.keySet()) {
				@SuppressWarnings("unused")
				ExtraMarker l = extraHandlers.get(h);
			}
		}
	}
	
	public final synchronized void dispatchExchange(final OrderRecoveryNotificationResponse msg) {
		if (exchangeHandlers != null) {
			// OrderRecoveryNotificationResponse reaches the listeners from registerExchange
			// through onExchange.
			for (final Byte h : exchangeHandlers.keySet()) {
				ExchangeListener l = exchangeHandlers.get(h);
				l.onExchange(msg);
			}
		}
	}
	
	public final synchronized void dispatchPosition(final ClientPortfolioEnquiryResponse msg) {
		if (positionHandlers != null) {
			// ClientPortfolioEnquiryResponse reaches the listeners from registerPosition through
			// onPosition.
			for (final Byte h : positionHandlers.keySet()) {
				PositionListener l = positionHandlers.get(h);
				l.onPosition(msg);
			}
		}
	}
	
	public final synchronized void dispatchTrade(final OrderXmlHandler msg) {
		if (tradeHandlers2 != null) {
			// OrderXmlHandler objects reach the listeners from registerTrade through onTrade.
			for (final Byte h : tradeHandlers2.keySet()) {
				TradeListener l = tradeHandlers2.get(h);
				l.onTrade(msg);
			}
		}
	}
	
	public final synchronized void dispatchReport(final SingleOrderEnquiryResponse msg) {
		if (reportHandlers != null) {
			// SingleOrderEnquiryResponse reaches the listeners from registerReport through
			// onReport.
			for (final Byte h : reportHandlers.keySet()) {
				ReportListener l = reportHandlers.get(h);
				l.onReport(msg);
			}
		}
	}
	
	public final synchronized void dispatchQuote(final OrderListResponse msg) {
		if (quoteHandlers2 != null) {
			// OrderListResponse reaches the listeners from registerQuote through onQuote.
			for (final Byte h : quoteHandlers2.keySet()) {
				QuoteListener l = quoteHandlers2.get(h);
				l.onQuote(msg);
			}
		}
	}
	
	public final synchronized void dispatchSession(final ExchangeListResponse msg) {
		if (marketHandlers != null) {
			// This is the path into SessionManager.onSession, which stores the exchange list and
			// fires every ReadyListener, all while the registry lock is held.
			for (final Byte h : marketHandlers.keySet()) {
				SessionListener l = marketHandlers.get(h);
				l.onSession(msg);
			}
		}
	}
	
	public final synchronized void dispatchHoliday() {
		if (holidayHandlers != null) {
			for (final Byte h : holidayHandlers.keySet()) {
				@SuppressWarnings("unused")
				ExchangeHolidayEnquiryResListener l = holidayHandlers.get(h);
			}
		}
	}
	
	public final synchronized void dispatchMarket(final MarketResponse msg) {
		if (marketHandlers2 != null) {
			// MarketResponse reaches the listeners from registerMarket through onMarket.
			for (final Byte h : marketHandlers2.keySet()) {
				MarketListener l = marketHandlers2.get(h);
				l.onMarket(msg);
			}
		}
	}
	
	public final synchronized void unregisterTrade(final byte key) {
		// When the last trade listener is removed, dispatchMarker stops sending its query request.
		tradeHandlers2.remove(key);
	}
	
}
