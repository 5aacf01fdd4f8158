/*
 * Drives the same five-page order book TabHost as the other panel, but with OrderBookTab3 as the
 * history page and OrderBookPanel as the modify page. The constructor initialises the session
 * layer, takes page keys from PreferenceStore2 directly, then builds the pages with them. Before
 * preparing anything, onTabSelected calls refreshPendingStocks on the history page, unregisters
 * every page, clears cached data and calls cancelOrder and resetView on the modify page. Then only
 * the requested tab is prepared and shown. Depth updates arriving under subscriptionId are posted
 * to the UI handler and turned into an order dialog by PostDialogTaskAlt.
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
import android.widget.TabHost;

import com.evvevik.ayers.accountpage.callback.TabChangeListener;
import com.evvevik.ayers.callback.DepthListener;
import com.evvevik.ayers.response.OrderListResponse;
import com.evvevik.ayers.response.OrderXmlHandler;
import com.evvevik.ayers.response.SingleOrderEnquiryResponse;
import com.evvevik.ayers.response.UpdateOrderResponse;
import com.evvevik.ayers.session.AyersInitializer;
import com.evvevik.ayers.session.ListenerRegistry;

import java.util.ArrayList;

public final class OrderTabsPanelAlt implements TabHost.TabContentFactory, TabChangeListener, DepthListener {

	/**
	 * Bound to the constructing thread's looper, so posted depth work runs on that thread.
	 */
	private Handler uiHandler = null;
	private TabHost tabHost = null;
	Activity activity = null;
	private LayoutInflater inflater = null;
	private View tabView = null;
	/**
	 * Holds -1 until startSubscription; subscribe and unsubscribe use the current value, so start
	 * before subscribing and unsubscribe before stopping.
	 */
	private byte subscriptionId = -1;
	private byte orderHistoryKey = -1;
	private byte singleOrderKey = -1;
	private byte modifyOrderKey = -1;
	private byte detailKey = -1;

	private OrderDetailView singleOrderDetailTab = null;
	private OrderTableView executionDetailTab = null;
	private OrderEntryTab modifyGlobalOrderTab = null;
	private OrderBookTab3 orderHistoryTab = null;
	private OrderBookPanel modifyOrderTab = null;

	public OrderTabsPanelAlt(final Activity activity) {
		this.activity = activity;
		// Initialisation runs before the nextId calls, and the keys are set before initTabs passes
		// them to the page constructors.
		AyersInitializer.initialize();
		orderHistoryKey = PreferenceStore2.getInstance().nextId();
		singleOrderKey = PreferenceStore2.getInstance().nextId();
		modifyOrderKey = PreferenceStore2.getInstance().nextId();
		detailKey = PreferenceStore2.getInstance().nextId();
		initTabs();
		uiHandler = new Handler();
	}

	/**
	 * The language code reaches only the history and modify pages; the rest refresh their labels
	 * without it.
	 */
	public final void refresh(final short lang) {
		singleOrderDetailTab.bindLabels();
		executionDetailTab.updateButtonText();
		orderHistoryTab.applyLocale(lang);
		modifyOrderTab.applyLabels(lang);
		modifyGlobalOrderTab.setLabels();
	}

	public final void subscribe() {
		ListenerRegistry.getInstance().registerDepth(subscriptionId, this);
	}

	public final void unsubscribe() {
		ListenerRegistry.getInstance().unregisterDepth(subscriptionId);
	}

	public final void startSubscription() {
		AyersInitializer.initialize();
		subscriptionId = PreferenceStore2.getInstance().nextId();
	}

	/**
	 * Returns the id to PreferenceStore2, then marks the panel as holding none.
	 */
	public final void stopSubscription() {
		AyersInitializer.initialize();
		PreferenceStore2.getInstance().releaseId(subscriptionId);
		subscriptionId = -1;
	}

	/**
	 * The suppression covers inflating with a null parent, so the layout's root gets no layout
	 * params from a parent.
	 */
	@SuppressLint("InflateParams") private void initTabs() {
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tabView = inflater.inflate(R.layout.order_tabs, null);
		if (tabHost == null) {
			tabHost = (TabHost) tabView.findViewById(R.id.tabHost);
		}

		// Must precede addTab for a TabHost that is not inside a TabActivity.
		tabHost.setup();
		orderHistoryTab = new OrderBookTab3(activity,orderHistoryKey, this);
		tabHost.addTab(tabHost.newTabSpec("ORDER_HISTORY").setIndicator("ORDER_HISTORY")
				.setContent(orderHistoryTab));

		modifyOrderTab = new OrderBookPanel(activity,this, modifyOrderKey);
		// Gets the same order type value as the global modify page below.
		modifyOrderTab.setOrderType((byte) 2);

		singleOrderDetailTab = new OrderDetailView(activity, singleOrderKey, this);
		executionDetailTab = new OrderTableView(activity, this);
		modifyGlobalOrderTab = new OrderEntryTab(activity, this);
		modifyGlobalOrderTab.setOrderType((byte) 2);
		
		tabHost.addTab(tabHost.newTabSpec("SINGLE_ORDER_DETAIL").setIndicator("SINGLE_ORDER_DETAIL")
				.setContent(singleOrderDetailTab));
		tabHost.addTab(tabHost.newTabSpec("EXECUTION_DETAIL").setIndicator("EXECUTION_DETAIL")
				.setContent(executionDetailTab));
		tabHost.addTab(tabHost.newTabSpec("MODIFY_ORDER").setIndicator("MODIFY_ORDER")
				.setContent(modifyOrderTab));
		tabHost.addTab(tabHost.newTabSpec("MODIFY_GLOBAL_ORDER").setIndicator("MODIFY_GLOBAL_ORDER")
				.setContent(modifyGlobalOrderTab));

		// Hide the tab indicators; tabs are switched programmatically.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			// Zero height collapses each indicator while the tabs stay reachable by tag.
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 0;
		}

	}

	/**
	 * Same inflated layout for any tag.
	 */
	@Override
	public final View createTabContent(final String tag) {
		return tabView;
	}

	/**
	 * Repeats the onTabSelected teardown and also drops the panel's depth registration; no tab is
	 * prepared or switched to.
	 */
	public final void refreshTabs() {
		unsubscribe();
		orderHistoryTab.refreshPendingStocks();
		singleOrderDetailTab.unsubscribe();
		orderHistoryTab.unregisterListeners();
		singleOrderDetailTab.clearFields();
		orderHistoryTab.clearCaches();
		executionDetailTab.release();
		modifyOrderTab.unregisterListeners();
		modifyOrderTab.cancelOrder();
		modifyOrderTab.resetView();
	}
	
	@Override
	public final void onTabSelected(final String tabTag) {
		// Pending stocks are refreshed before the history page loses its listeners and caches.
		orderHistoryTab.refreshPendingStocks();
		singleOrderDetailTab.unsubscribe();
		orderHistoryTab.unregisterListeners();
		singleOrderDetailTab.clearFields();
		orderHistoryTab.clearCaches();
		executionDetailTab.release();
		modifyOrderTab.unregisterListeners();
		// cancelOrder runs before resetView on the modify page.
		modifyOrderTab.cancelOrder();
		modifyOrderTab.resetView();

		// Filled only for a stored record with at least one trade; otherwise the table keeps its
		// released state.
		if ("EXECUTION_DETAIL".equals(tabTag)) {
			SingleOrderEnquiryResponse response = (SingleOrderEnquiryResponse) SessionStore.getInstance()
					.get("ORDER_BOOK_ORDER_EXECUTION_RECORD");
			if (response != null) {
				ArrayList<SingleOrderEnquiryResponse.Trade> items = response.getTrades();
				if (items != null && items.size() > 0) {
					executionDetailTab.setMarket(response.getExchangeCode());
					executionDetailTab.setItems(items);
				}
			}
		} else if ("MODIFY_ORDER".equals(tabTag)) {
			modifyOrderTab.registerListeners();
			modifyOrderTab.loadOrderData();
			modifyOrderTab.populateViews();
			modifyOrderTab.refreshOrder();
		} else if ("ORDER_HISTORY".equals(tabTag)) {
			// Only this page gets its listeners back, registered before reload, in the same
			// register-then-load order as the modify branch.
			orderHistoryTab.registerListeners();
			orderHistoryTab.reload();
		} else if ("SINGLE_ORDER_DETAIL".equals(tabTag)) {
			// Either stored order type yields a number; anything else leaves null, which is still
			// sent.
			Object object = SessionStore.getInstance().get("ORDER_BOOK_ORDER");
			String orderNumber = null;
			if (object instanceof OrderListResponse.Order) {
				orderNumber = ((OrderListResponse.Order) object).getOrderNo();
			} else if (object instanceof OrderXmlHandler.Order) {
				orderNumber = ((OrderXmlHandler.Order) object).getOrderNo();
			}
			singleOrderDetailTab.subscribe();

			String stockName = (String) SessionStore.getInstance().get("ORDER_BOOK_STOCK_NAME");
			singleOrderDetailTab.setLabel(stockName);

			OrderDetailView detailView = singleOrderDetailTab;
			OrderDetailView.sendRequest(orderNumber);
		} else if ("MODIFY_GLOBAL_ORDER".equals(tabTag)) {
			modifyGlobalOrderTab.loadOrderFromBook();
			modifyGlobalOrderTab.populateFields();
		}
		// Switching happens only after the chosen page is prepared.
		tabHost.setCurrentTabByTag(tabTag);
	}

	@Override
	public final void onDepth(UpdateOrderResponse event) {
		
		// This panel serves as both the dialog's owner and its tab listener.
		uiHandler.post(new PostDialogTaskAlt(this, event, this));
	}
}
