/*
 * Routes each decoded message kind to listeners registered under a byte key, using one map per
 * kind. Most dispatch methods have two modes: when the message's flag (isDelayed, isPrefixed or
 * isLive) is set, the message goes to every handler in the map. Otherwise it goes only to the
 * handler whose key equals getType(). Balance, reject, cancel, account, amend, cancel-ack and
 * position messages always use the keyed lookup, depth messages are always broadcast, and control
 * messages are keyed by getFlags(). Each dispatch method is synchronized on the instance and holds
 * the lock while handlers run, so a slow handler delays every other dispatch. Registration is not
 * synchronized and relies on the concurrent maps.
 */
package com.evvevik.connection;

import com.evvevik.callback.AccountListener;
import com.evvevik.callback.AmendListener;
import com.evvevik.callback.BalanceListener;
import com.evvevik.callback.CancelListener;
import com.evvevik.callback.ControlListener;
import com.evvevik.callback.DepthListener;
import com.evvevik.callback.ExecutionListener;
import com.evvevik.callback.NoticeListener;
import com.evvevik.callback.OrderListener;
import com.evvevik.callback.PositionListener;
import com.evvevik.callback.QuoteListener;
import com.evvevik.callback.RejectListener;
import com.evvevik.callback.ResultListener;
import com.evvevik.callback.SessionListener;
import com.evvevik.callback.StatusListener;
import com.evvevik.callback.TradeListener;
import com.evvevik.market.response.ActionResultResponse;
import com.evvevik.market.response.BrokerQueueResponse;
import com.evvevik.market.response.FreeTextResponse;
import com.evvevik.market.response.MarketResetResponse;
import com.evvevik.market.response.OrderQueueResponse;
import com.evvevik.market.response.PreviousClose;
import com.evvevik.market.response.QuoteResponse;
import com.evvevik.market.response.ReferenceDataResponse;
import com.evvevik.market.response.StockRatios;
import com.evvevik.market.response.TransactionLog;
import com.evvevik.market.response.WarrantDetail;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public final class MessageDispatcher {
	/**
	 * Lazily created shared instance; ConnectionManager registers itself with it through
	 * getInstance.
	 */
	private static MessageDispatcher instance = null;
	/**
	 * Keyed by the flags byte of control messages, which ConnectionManager registers as 1 and 2,
	 * one handler per channel.
	 */
	private ConcurrentHashMap<Byte, ControlListener> controlHandlers = null;
	/**
	 * Order handlers for the primary link; addOrderHandlerForChannel with channel 2 fills
	 * secondaryOrderHandlers instead.
	 */
	private ConcurrentHashMap<Byte, ResultListener> orderHandlers = null;
	private ConcurrentHashMap<Byte, ResultListener> secondaryOrderHandlers = null;
	private ConcurrentHashMap<Byte, QuoteListener> quoteHandlers = null;
	private ConcurrentHashMap<Byte, TradeListener> tradeHandlers = null;
	private ConcurrentHashMap<Byte, StatusListener> statusHandlers = null;
	private ConcurrentHashMap<Byte, BalanceListener> balanceHandlers = null;
	private ConcurrentHashMap<Byte, NoticeListener> noticeHandlers = null;
	private ConcurrentHashMap<Byte, SessionListener> sessionHandlers = null;
	private ConcurrentHashMap<Byte, RejectListener> rejectHandlers = null;
	/**
	 * Holds OrderListener instances, which dispatchCancel calls through onOrder.
	 */
	private ConcurrentHashMap<Byte, OrderListener> cancelHandlers = null;
	
	private ConcurrentHashMap<Byte, AccountListener> accountHandlers = null;
	/**
	 * Kept separate from cancelHandlers; dispatchCancelAck calls CancelListener.onCancel from this
	 * map.
	 */
	private ConcurrentHashMap<Byte, CancelListener> cancelAckHandlers = null;		
	private ConcurrentHashMap<Byte, AmendListener> amendHandlers = null;
	private ConcurrentHashMap<Byte, PositionListener> positionHandlers = null;
	private ConcurrentHashMap<Byte, ExecutionListener> executionHandlers = null;
	private ConcurrentHashMap<Byte, DepthListener> depthHandlers = null;
	
	public MessageDispatcher(){
		controlHandlers = new ConcurrentHashMap<Byte, ControlListener>();
		orderHandlers = new ConcurrentHashMap<Byte, ResultListener>();
		secondaryOrderHandlers = new ConcurrentHashMap<Byte, ResultListener>();
		quoteHandlers = new ConcurrentHashMap<Byte, QuoteListener>();
		tradeHandlers = new ConcurrentHashMap<Byte, TradeListener>();
		statusHandlers = new ConcurrentHashMap<Byte, StatusListener>();
		balanceHandlers = new ConcurrentHashMap<Byte, BalanceListener>();
		noticeHandlers = new ConcurrentHashMap<Byte, NoticeListener>();
		sessionHandlers = new ConcurrentHashMap<Byte, SessionListener>();
		rejectHandlers = new ConcurrentHashMap<Byte, RejectListener>();
		cancelHandlers = new ConcurrentHashMap<Byte, OrderListener>();
		
		accountHandlers = new ConcurrentHashMap<Byte, AccountListener>();
		cancelAckHandlers = new ConcurrentHashMap<Byte, CancelListener>();		
		amendHandlers = new ConcurrentHashMap<Byte, AmendListener>();
		positionHandlers = new ConcurrentHashMap<Byte, PositionListener>();
		executionHandlers = new ConcurrentHashMap<Byte, ExecutionListener>();
		depthHandlers = new ConcurrentHashMap<Byte, DepthListener>();
	}
	
	public static MessageDispatcher getInstance(){
		if(instance == null){
			instance = new MessageDispatcher();
		}
		return instance;
	}
	
	/**
	 * As in every add method here, put replaces any handler already stored under the same key.
	 */
	public final void addDepthHandler(byte B, DepthListener handler){
		this.depthHandlers.put(B, handler);
	}
	
	/**
	 * Removing a key that is not present does nothing.
	 */
	public final void removeDepthHandler(byte B){
		this.depthHandlers.remove(B);
	}
	
	public final void addExecutionHandler(byte B, ExecutionListener handler){
		this.executionHandlers.put(B, handler);
	}
	
	public final void removeExecutionHandler(byte B){
		this.executionHandlers.remove(B);
	}
	
	public final void addAccountHandler(byte B, AccountListener handler){
		this.accountHandlers.put(B, handler);
	}
	
	public final void removeAccountHandler(byte B){
		this.accountHandlers.remove(B);
	}
	
	public final void addAmendHandler(byte B, AmendListener handler){
		this.amendHandlers.put(B, handler);
	}
	
	public final void addCancelAckHandler(byte B, CancelListener handler){
		this.cancelAckHandlers.put(B, handler);
	}
	
	public final void addPositionHandler(byte B, PositionListener handler){
		this.positionHandlers.put(B, handler);
	}
	
	public final void removePositionHandler(byte B){
		this.positionHandlers.remove(B);
	}
	
	/**
	 * The key must equal the flags byte of incoming control messages for dispatchControl to find
	 * this handler.
	 */
	public final void addControlHandler(byte B, ControlListener handler){
		this.controlHandlers.put(B, handler);
	}
	
	public final void addRejectHandler(byte B, RejectListener handler){
		this.rejectHandlers.put(B, handler);
	}
	
	public final void removeRejectHandler(byte B){
		this.rejectHandlers.remove(B);
	}
	
	public final void addCancelHandler(byte B, OrderListener handler){
		this.cancelHandlers.put(B, handler);
	}
	
	public final void removeCancelHandler(byte B){
		this.cancelHandlers.remove(B);
	}
	
	public final void addOrderHandler(byte B, ResultListener handler){
		this.orderHandlers.put(B, handler);
	}
	
	public final void removeOrderHandler(byte B){
		this.orderHandlers.remove(B);
	}
	
	// channel 2 is the secondary connection, any other channel the primary one
	public final void addOrderHandlerForChannel(byte B, byte channel, ResultListener handler){
		if(channel == 2){
			this.secondaryOrderHandlers.put(B, handler);
		}else{
			this.orderHandlers.put(B, handler);
		}
	}
	
	/**
	 * Uses the same channel rule as the add method, so pass the channel that was used when adding.
	 */
	public final void removeOrderHandlerForChannel(byte B, byte channel){
		if(channel == 2){
			this.secondaryOrderHandlers.remove(B);
		}else{
			this.orderHandlers.remove(B);
		}
	}
	
	public final void addQuoteHandler(byte B, QuoteListener handler){
		this.quoteHandlers.put(B, handler);
	}
	
	public final void removeQuoteHandler(byte B){
		this.quoteHandlers.remove(B);
	}
	
	public final void addTradeHandler(byte B, TradeListener handler){
		this.tradeHandlers.put(B, handler);
	}
	
	public final void removeTradeHandler(byte B){
		this.tradeHandlers.remove(B);
	}
	
	public final void addStatusHandler(byte B, StatusListener handler){
		this.statusHandlers.put(B, handler);
	}
	
	public final void removeStatusHandler(byte B){
		this.statusHandlers.remove(B);
	}
	
	public final void addBalanceHandler(byte B, BalanceListener handler){
		this.balanceHandlers.put(B, handler);
	}
	
	public final void removeBalanceHandler(byte B){
		this.balanceHandlers.remove(B);
	}
	
	public final void addNoticeHandler(byte B, NoticeListener handler){
		this.noticeHandlers.put(B, handler);
	}
	
	public final void removeNoticeHandler(byte B){
		this.noticeHandlers.remove(B);
	}
	
	/**
	 * Looks the handler up by flags; a message whose flags match no registered channel is dropped.
	 */
	public final synchronized void dispatchControl(ActionResultResponse data){
		if(this.controlHandlers.get(data.getFlags()) != null){
			this.controlHandlers.get(data.getFlags()).onControl(data);
		}
	}
	
	/**
	 * Always broadcasts, so every registered depth handler receives the same message whatever its
	 * type.
	 */
	public final synchronized void dispatchDepth(MarketResetResponse data){
		for(Byte B : depthHandlers.keySet()){
			// The null check covers a handler removed between reading the key set and this lookup.
			DepthListener handler = this.depthHandlers.get(B.byteValue());
			if(handler != null){
				handler.onDepth(data);
			}
		}
	}
	
	/**
	 * Prefixed executions reach every handler. Otherwise only the handler for getType() gets the
	 * message: type 3 reaches the handler added under key 3 and no other.
	 */
	public final synchronized void dispatchExecution(StockRatios data){
		if(data.isPrefixed()){
			for(Byte B : executionHandlers.keySet()){
				ExecutionListener handler = this.executionHandlers.get(B);
				if(handler != null){
					handler.onExecution(data);
				}
			}
		}else{
			ExecutionListener handler = this.executionHandlers.get(data.getType());
			if(handler != null){
				handler.onExecution(data);
			}
		}
	}
	
	/**
	 * Delayed messages go to all primary order handlers and others to the handler keyed by type. A
	 * type with no handler is dropped.
	 */
	public final synchronized void dispatchOrder(QuoteResponse data){
		if(data.isDelayed()){
			for(Byte B : orderHandlers.keySet()){
				ResultListener handler = this.orderHandlers.get(B);
				if(handler != null){
					handler.onExchange(data);
				}
			}
		}else{
			ResultListener handler = this.orderHandlers.get(data.getType());
			if(handler != null){
				handler.onExchange(data);
			}
		}
	}
	
	/**
	 * Routes the same way as dispatchOrder, but over the secondary map, so handlers added for
	 * channel 2 receive only messages dispatched here.
	 */
	public final synchronized void dispatchSecondaryOrder(QuoteResponse data){
		if(data.isDelayed()){
			for(Byte B : secondaryOrderHandlers.keySet()){
				ResultListener handler = this.secondaryOrderHandlers.get(B);
				if(handler != null){
					handler.onExchange(data);
				}
			}
		}else{
			ResultListener handler = this.secondaryOrderHandlers.get(data.getType());
			if(handler != null){
				handler.onExchange(data);
			}
		}
	}
	
	/**
	 * Delayed quotes are broadcast; the rest go to the one handler keyed by type.
	 */
	public final synchronized void dispatchQuote(OrderQueueResponse data){
		if(data.isDelayed()){
			for(Byte B : quoteHandlers.keySet()){
				QuoteListener handler = this.quoteHandlers.get(B);
				if(handler != null){
					handler.onQuote(data);
				}
			}
		}else{
			QuoteListener handler = this.quoteHandlers.get(data.getType());
			if(handler != null){
				handler.onQuote(data);
			}
		}
	}
	
	public final synchronized void dispatchTrade(BrokerQueueResponse data){
		if(data.isDelayed()){
			for(Byte B : tradeHandlers.keySet()){
				TradeListener handler = this.tradeHandlers.get(B);
				if(handler != null){
					handler.onTrade(data);
				}
			}
		}else{
			TradeListener handler = this.tradeHandlers.get(data.getType());
			if(handler != null){
				handler.onTrade(data);
			}
		}
	}
	
	public final synchronized void dispatchStatus(FreeTextResponse data){
		if(data.isDelayed()){
			for(Byte B : statusHandlers.keySet()){
				StatusListener handler = this.statusHandlers.get(B);
				if(handler != null){
					handler.onStatus(data);
				}
			}
		}else{
			StatusListener handler = this.statusHandlers.get(data.getType());
			if(handler != null){
				handler.onStatus(data);
			}
		}
	}
	
	/**
	 * Here isLive is the broadcast flag: live notices reach all handlers, and others reach only
	 * the handler keyed by type.
	 */
	public final synchronized void dispatchNotice(TransactionLog data){
		if(data.isLive()){
			for(Byte B : noticeHandlers.keySet()){
				NoticeListener handler = this.noticeHandlers.get(B.byteValue());
				if(handler != null){
					handler.onNotice(data);
				}
			}
		}else{
			NoticeListener handler = this.noticeHandlers.get(data.getType());
			if(handler != null){
				handler.onNotice(data);
			}
		}
	}
	
	/**
	 * SessionListener declares no methods, so the loop only looks each session handler up.
	 */
	public final synchronized void refreshControlHandlers(){
		for(Byte B : sessionHandlers.keySet()){
			SessionListener listener = this.sessionHandlers.get(B.byteValue());
		}
	}
	
	/**
	 * From here on each method does a single keyed lookup: a message reaches at most the handler
	 * stored under getType().
	 */
	public final synchronized void dispatchBalance(PreviousClose data){
		BalanceListener handler = this.balanceHandlers.get(data.getType());
		if(handler != null){
			handler.onBalance(data);
		}
	}
	
	public final synchronized void dispatchReject(ReferenceDataResponse data){
		// RejectListener's callback is named onAccount, the same name AccountListener uses.
		RejectListener handler = this.rejectHandlers.get(data.getType());
		if(handler != null){
			handler.onAccount(data);
		}
	}
	
	/**
	 * Cancel messages reach OrderListener.onOrder; the CancelListener map is served by
	 * dispatchCancelAck instead.
	 */
	public final synchronized void dispatchCancel(ReferenceDataResponse data){
		OrderListener handler = this.cancelHandlers.get(data.getType());
		if(handler != null){
			handler.onOrder(data);
		}
	}
	
	public final synchronized void dispatchAccount(ReferenceDataResponse data){
		AccountListener handler = this.accountHandlers.get(data.getType());
		if(handler != null){
			handler.onAccount(data);
		}
	}
	
	public final synchronized void dispatchAmend(ReferenceDataResponse data){
		AmendListener handler = this.amendHandlers.get(data.getType());
		if(handler != null){
			handler.onAmend(data);
		}
	}
	
	public final synchronized void dispatchCancelAck(ReferenceDataResponse data){
		CancelListener handler = this.cancelAckHandlers.get(data.getType());
		if(handler != null){
			handler.onCancel(data);
		}
	}
	
	public final synchronized void dispatchPosition(WarrantDetail data){
		PositionListener handler = this.positionHandlers.get(data.getType());
		if(handler != null){
			handler.onPosition(data);
		}
	}
}
