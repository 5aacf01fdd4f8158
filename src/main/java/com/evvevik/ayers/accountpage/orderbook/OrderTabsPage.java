/*
 * Hosts five order-book tabs in one TabHost whose tab strip is collapsed, so switching happens
 * only through onTabSelected with a tag key. Each switch first resets the history, detail,
 * execution and modify tabs, then prepares the chosen tab from objects kept in SessionStore and
 * shows it. Depth updates arrive through onDepth and are posted to the handler as
 * ShowHistoryDialogTask, whose OrderHistoryDialog calls back onTabSelected with ORDER_HISTORY.
 * Request ids come from PreferenceStore2: four are held for the child tabs, while subscriptionId
 * is taken and given back through acquireRequestId and releaseRequestId.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.util.store.PreferenceStore2;
import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import java.util.ArrayList;

import com.evvevik.ayers.accountpage.callback.TabChangeListener;
import com.evvevik.ayers.callback.DepthListener;
import com.evvevik.ayers.response.OrderListResponse;
import com.evvevik.ayers.response.OrderXmlHandler;
import com.evvevik.ayers.response.SingleOrderEnquiryResponse;
import com.evvevik.ayers.response.UpdateOrderResponse;
import com.evvevik.ayers.session.AyersInitializer;
import com.evvevik.ayers.session.ListenerRegistry;

public final class OrderTabsPage implements TabHost.TabContentFactory, TabChangeListener, DepthListener {
	
	private Handler handler = null;
	
	private TabHost tabHost = null;
	
	Activity activity = null;
	
	private LayoutInflater inflater = null;
	
	private View view = null;
	
	/**
	 * This id is used for the page's own depth registration and stays -1 until acquireRequestId,
	 * so subscribe belongs after that call.
	 */
	private byte subscriptionId = -1;
	
	private byte historyRequestId = -1;
	
	private byte singleOrderId = -1;
	
	private byte modifyOrderId = -1;
	
	private byte globalOrderId = -1;
	
	private OrderDetailView singleOrderView = null;
	
	private OrderTableView executionView = null;
	
	private OrderEntryTab globalOrderView = null;
	
	private OrderBookTab orderHistoryView = null;
	
	private ModifyOrderTab modifyOrderView = null;
	
	/**
	 * The four tab ids are loaded before initTabs, as children receive them by value.
	 */
	public OrderTabsPage(Activity activity) {
		this.activity = activity;
		AyersInitializer.initialize();
		loadTabIds();
		initTabs();
		// The Handler binds to the constructing thread's Looper, and onDepth posts the dialog task
		// to it, so build the page on a thread with a Looper, such as the main thread.
		handler = new Handler();
	}

	/**
	 * languageIndex reaches only the history and modify tabs; the other three reload their labels
	 * without it.
	 */
	public final void refreshAll(short languageIndex) {
		singleOrderView.bindLabels();
		executionView.updateButtonText();
		orderHistoryView.localizeLabels(languageIndex);
		modifyOrderView.applyLabels(languageIndex);
		globalOrderView.setLabels();
	}
	
	public final void subscribe() {
		ListenerRegistry.getInstance().registerDepth(subscriptionId, this);
	}
	
	public final void unsubscribe() {
		ListenerRegistry.getInstance().unregisterDepth(subscriptionId);
	}
	
	/**
	 * Overwrites subscriptionId; an id taken earlier is given back only through releaseRequestId.
	 */
	public final void acquireRequestId() {
		AyersInitializer.initialize();
		subscriptionId = PreferenceStore2.getInstance().nextId();
	}
	
	/**
	 * Call unsubscribe before this: once the id is reset to -1, unregisterDepth would be given -1
	 * instead of the registered id.
	 */
	public final void releaseRequestId() {
		AyersInitializer.initialize();
		PreferenceStore2.getInstance().releaseId(subscriptionId);
		subscriptionId = -1;
	}
	
	public final void loadTabIds() {
		historyRequestId = PreferenceStore2.getInstance().nextId();
		singleOrderId = PreferenceStore2.getInstance().nextId();
		modifyOrderId = PreferenceStore2.getInstance().nextId();
		globalOrderId = PreferenceStore2.getInstance().nextId();
	}
	
	@SuppressLint("InflateParams")
	private void initTabs() {
		
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.order_tabs, null);
		
		if(tabHost == null)
			tabHost = (TabHost) view.findViewById(R.id.order_tabs_host);
		
		// setup is required before addTab on a TabHost found with findViewById rather than one
		// hosted by a TabActivity.
		tabHost.setup();
		
		orderHistoryView = new OrderBookTab(activity, historyRequestId, this);
		
		tabHost.addTab(tabHost.newTabSpec("ORDER_HISTORY").setIndicator(
				"ORDER_HISTORY").setContent(orderHistoryView));
		
		modifyOrderView = new ModifyOrderTab(activity, this, modifyOrderId);
		modifyOrderView.setOrderType((byte) 1);
		
		singleOrderView = new OrderDetailView(activity, singleOrderId, this);
		
		executionView = new OrderTableView(activity, this);
		
		globalOrderView = new OrderEntryTab(activity, this);
		globalOrderView.setOrderType((byte) 1);
		
		// These tags are the keys that onTabSelected compares and passes to setCurrentTabByTag.
		// OrderHistoryDialog also sends ORDER_HISTORY, so a renamed tag must change in every
		// place.
		tabHost.addTab(tabHost.newTabSpec("SINGLE_ORDER_DETAIL").setIndicator(
				"SINGLE_ORDER_DETAIL").setContent(singleOrderView));
		
		tabHost.addTab(tabHost.newTabSpec("EXECUTION_DETAIL").setIndicator(
				"EXECUTION_DETAIL").setContent(executionView));
		
		tabHost.addTab(tabHost.newTabSpec("MODIFY_ORDER").setIndicator(
				"MODIFY_ORDER").setContent(modifyOrderView));
		
		tabHost.addTab(tabHost.newTabSpec("MODIFY_GLOBAL_ORDER").setIndicator(
				"MODIFY_GLOBAL_ORDER").setContent(globalOrderView));
		
		// Zero height hides every indicator, leaving tab changes to code, while the indicators
		// themselves still exist.
		for(int i=0; i<tabHost.getTabWidget().getChildCount(); i++) {
	        View tab = tabHost.getTabWidget().getChildAt(i);
	        ViewGroup.LayoutParams params = tab.getLayoutParams();
	        params.height = 0;
	    }
	}

	@Override
	public final View createTabContent(String arg0) {
		return view;
	}
	
	/**
	 * Resets the same children onTabSelected resets, also drops the page's own depth registration,
	 * and selects no tab.
	 */
	public final void refreshTabs() {
		
		unsubscribe();
		
		singleOrderView.unsubscribe();
		
		orderHistoryView.unregisterListeners();
		
		singleOrderView.clearFields();
		
		orderHistoryView.clearCaches();
		
		executionView.release();
		
		modifyOrderView.unregisterListeners();
		modifyOrderView.resetView();
	}

	@Override
	public final void onTabSelected(String key) {
		
		// The history, detail, execution and modify tabs are reset whichever key arrives; the
		// global order tab is not touched here.
		singleOrderView.unsubscribe();
		
		orderHistoryView.unregisterListeners();
		
		singleOrderView.clearFields();
		
		orderHistoryView.clearCaches();
		
		executionView.release();
		
		modifyOrderView.unregisterListeners();
		modifyOrderView.resetView();
		
		if("EXECUTION_DETAIL".equals(key)) { // EXECUTION DETAIL TAB
			
			SingleOrderEnquiryResponse order = (SingleOrderEnquiryResponse) SessionStore.getInstance().get("ORDER_BOOK_ORDER_EXECUTION_RECORD");
			
			if(order != null) {
				
				ArrayList<SingleOrderEnquiryResponse.Trade> trades = order.getTrades();
				
				// With no stored record, or an empty trade list, the execution table stays as
				// release left it.
				if(trades != null && trades.size() > 0) {
					executionView.setMarket(order.getExchangeCode());
					executionView.setItems(trades);
				}
			}
		} else if("MODIFY_ORDER".equals(key)) { // MODIFY ORDER TAB
			
			modifyOrderView.registerListeners();
			modifyOrderView.loadOrderData();
			modifyOrderView.populateViews();
			modifyOrderView.refreshOrder();
			
		} else if("ORDER_HISTORY".equals(key)) { // ORDERHISTORY TAB
			
			orderHistoryView.registerListeners();
			orderHistoryView.refreshOrders();
			
		} else if("SINGLE_ORDER_DETAIL".equals(key)) { // ORDER DETAIL TAB
			
			String orderNo = null;
			Object object = SessionStore.getInstance().get("ORDER_BOOK_ORDER");
			
			// The stored order may be either of two response types; any other object, or none,
			// leaves orderNo null, and that null is still passed to sendRequest.
			if(object instanceof OrderListResponse.Order) {
				OrderListResponse.Order order = (OrderListResponse.Order) object;
				orderNo = order.getOrderNo();
				
			} else if(object instanceof OrderXmlHandler.Order) {
				OrderXmlHandler.Order order = (OrderXmlHandler.Order) object;
				orderNo = order.getOrderNo();
			}
			
			singleOrderView.subscribe();
			
			String stockName = (String) SessionStore.getInstance().get("ORDER_BOOK_STOCK_NAME");
			
			singleOrderView.setLabel(stockName);
			
			OrderDetailView.sendRequest(orderNo);
		
		} else if("MODIFY_GLOBAL_ORDER".equals(key)) { // MODIFY GLOBAL ORDER TAB
			
			globalOrderView.loadOrderFromBook();
			globalOrderView.populateFields();
		}
		
		// This runs for every key after the reset above, including keys that match none of the
		// branches.
		tabHost.setCurrentTabByTag(key);
	}

	@Override
	public final void onDepth(UpdateOrderResponse order) {
		// Posting builds the dialog on the handler's thread. The page is passed both as owner, for
		// its activity, and as the listener the dialog calls on close.
		handler.post(new ShowHistoryDialogTask(this, order, this));
	}
}
