/*
 * Acts as the order book tab: the constructor builds the view, subscribe() registers the page with
 * the session dispatchers keyed by accountId, and their callbacks feed it. onQuote copies a new
 * order list into allOrders and filteredOrders, queues numeric HKEX and SH-A product codes for
 * name lookups, and asks for a type-1 sort. Name, lot-size, spread and quote callbacks fill
 * per-code caches. SortRunnable, posted on the Handler, sorts filteredOrders and renders it with
 * stockNames, statusLabels and orderType. Row clicks copy the chosen order and its cached data
 * into SessionStore before the action dialog opens, and that dialog's callbacks switch tabs
 * through the navigator.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import com.evvevik.ayers.accountpage.callback.MessageCallback;
import com.evvevik.ayers.accountpage.callback.SelectionState;
import com.evvevik.ayers.accountpage.callback.TabChangeListener;
import com.evvevik.ayers.accountpage.callback.TabListener;
import com.evvevik.ayers.accountpage.dialog.OrderActionDialog;
import com.evvevik.ayers.accountpage.dialog.OrderCancelDialog;
import com.evvevik.ayers.accountpage.dialog.OrderStatusFilterDialog;
import com.evvevik.ayers.accountpage.dispatch.MessageDispatcher;
import com.evvevik.ayers.accountpage.orderlist.AccountPageAdapter;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.callback.AccountListener;
import com.evvevik.ayers.callback.QuoteListener;
import com.evvevik.ayers.session.ListenerRegistry;
import com.evvevik.ayers.session.RequestSender;
import com.evvevik.ayers.response.CancelOrderResponse;
import com.evvevik.ayers.response.OrderListResponse;
import com.evvevik.ayers.response.OrderListResponse.Order;
import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.session.SessionManager;
import com.evvevik.gui.disclaimer.DisclaimerDialog2;
import com.evvevik.gui.settings.LanguageCodes;
import com.evvevik.market.response.ReferenceDataResponse;
import com.evvevik.market.response.WarrantDetail;
import com.evvevik.error.StatusException;
import com.evvevik.callback.PositionListener;
import com.evvevik.callback.RejectListener;
import com.evvevik.callbacks.UpdateCallback;
import com.evvevik.quote.xml.AccountSession;
import com.evvevik.dispatch.RequestDispatcher;
import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.locale.LanguageCode;
import com.evvevik.model.SecurityInfo;
import com.evvevik.util.helper.AndroidHelper;

/**
 * Order Book page controller. Renders a list of the user's orders, lets the
 * user re-sort them with the radio buttons and filter them by status via a
 * dialog, and opens the per-order dialogs (actions, detail, cancel). Stock
 * names, lot sizes and spread types are requested to enrich each row.
 */
public final class OrderBookPage implements View.OnClickListener, AdapterView.OnItemClickListener, TabHost.TabContentFactory, SelectionState, TabListener, MessageCallback, AccountListener, QuoteListener, UpdateCallback, PositionListener, RejectListener {
	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the page.
	 * SortRunnable, DismissRunnable and DetailRunnable are all posted through it, which keeps
	 * their view work on that thread.
	 */
	private Handler handler = null;
	/**
	 * Receives the tab switches requested from the order action dialog callbacks and is also
	 * handed to the detail dialog.
	 */
	TabChangeListener navigator = null;
	
	/** Current language id */
	byte orderType = 2;
	
	Activity activity = null;
	/**
	 * Keys every registration in subscribe() and unsubscribe() and every code-list request; -1 is
	 * only the value before the constructor assigns it.
	 */
	private byte accountId = -1;
	
	/**
	 * Package-private so SortRunnable can reach it; it is cleared at the start of every sort run.
	 */
	ConcurrentHashMap<String, Integer> keyByCode = null;
	/**
	 * Maps a product code to its display name. HKEX names come from reference data in
	 * updateStockNames and SH-A names from onUpdate. The map is passed to the adapter and copied
	 * into SessionStore on row click.
	 */
	ConcurrentHashMap<Integer, String> stockNames = null;
	/**
	 * Maps a product code to its lot size, filled by onPosition and read on row click.
	 */
	private ConcurrentHashMap<Integer, Integer> lotSizes = null;
	private ConcurrentHashMap<Integer, String> pendingNames = null;
	/**
	 * Maps a product code to its spread type from onPosition; clearCaches does not touch it, so
	 * entries survive a refresh.
	 */
	private ConcurrentHashMap<Integer, Byte> spreadTypes = null;
	/**
	 * Maps a status code to a label of the form code, " - ", localized text, for example "REJ" to
	 * "REJ - " followed by the status_rej string. It is rebuilt by applyTexts and passed to the
	 * adapter.
	 */
	HashMap<String, String> statusLabels = null;
	/**
	 * Deduplicated numeric HKEX product codes from the last order list. They are requested in
	 * batches by requestStocks and cancelled by releaseStocks.
	 */
	private ArrayList<Integer> pendingStockIds = null;
	/**
	 * Deduplicated numeric SH-A product codes. They are sent to the quote dispatcher, and onUpdate
	 * only stores names for securities whose code is in this list.
	 */
	private ArrayList<String> pendingSymbols = null;
	
	private Button helpButton = null;
	private ImageButton refreshButton = null;
	private ImageButton filterButton = null;
	private RadioButton allRadio = null;
	private RadioButton buyRadio = null;
	private RadioButton sellRadio = null;
	
	/**
	 * The unfiltered list from the last onQuote; setSelections rebuilds filteredOrders from it.
	 */
	private ArrayList<Order> allOrders = null;
	/**
	 * The list the adapter shows, sorted in place by SortRunnable. It stays null until the first
	 * order list arrives.
	 */
	ArrayList<Order> filteredOrders = null;
	
	/** Currently selected order */
	private Order selectedOrder = null;

	/**
	 * This class only creates this map and returns it from getSelections; any contents come from
	 * whoever holds the reference.
	 */
	private HashMap<Integer, Boolean> checkedMap = null;
	
	/**
	 * Created on the first filter click and reused for later clicks.
	 */
	private OrderStatusFilterDialog filterDialog = null;
	
	private View rootView = null;
	private ListView listView = null;
	AccountPageAdapter adapter = null;
	
	/**
	 * The handler must exist before any registered callback posts to it. The radio tags must hold
	 * Integer flags before selectRadio casts them.
	 */
	@SuppressLint("InflateParams")
	public OrderBookPage(Activity activity, byte accountId, TabChangeListener navigator) {
		super();
		this.activity = activity;
		this.navigator = navigator;
		this.accountId = accountId;
		
		handler = new Handler();
		
		checkedMap = new HashMap<Integer, Boolean>();
		keyByCode = new ConcurrentHashMap<String, Integer>();
		stockNames = new ConcurrentHashMap<Integer, String>();
		lotSizes = new ConcurrentHashMap<Integer, Integer>();
		pendingNames = new ConcurrentHashMap<Integer, String>();
		spreadTypes = new ConcurrentHashMap<Integer, Byte>();
		statusLabels = new HashMap<String, String>();
		pendingStockIds = new ArrayList<Integer>();
		pendingSymbols = new ArrayList<String>();
		
		// Inflated with a null parent because TabHost attaches the view later through
		// createTabContent; this is why the lint warning is suppressed.
		rootView = activity.getLayoutInflater().inflate(R.layout.order_book_page, null);
		
		helpButton = (Button) this.rootView.findViewById(R.id.btn_help);
		helpButton.setOnClickListener(this);
		
		refreshButton = (ImageButton) this.rootView.findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);
		
		filterButton = (ImageButton) this.rootView.findViewById(R.id.btn_filter);
		filterButton.setOnClickListener(this);
		
		allRadio = (RadioButton) this.rootView.findViewById(R.id.rb_all);
		allRadio.setOnClickListener(this);
		
		buyRadio = (RadioButton) this.rootView.findViewById(R.id.rb_buy);
		buyRadio.setOnClickListener(this);
		
		sellRadio = (RadioButton) this.rootView.findViewById(R.id.rb_sell);
		sellRadio.setOnClickListener(this);
		
		// Narrow screens (480px wide or less) get an explicit left padding on the radio buttons
		DisplayMetrics metrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
		if (metrics.widthPixels <= 480) {
			// Converts 20dp to pixels for the screen density, for example 30px at a density of
			// 1.5.
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
		    
		    allRadio.setPadding(px, 0, 0, 0);
		    buyRadio.setPadding(px, 0, 0, 0);
		    sellRadio.setPadding(px, 0, 0, 0);
		}
		
		// The tags hold the on/off state that selectRadio reads. All starts on, which matches the
		// type-1 sort requested after every order list.
		allRadio.setTag(OrderStatusColors.FLAG_ON);
		allRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_selected));
		
		buyRadio.setTag(OrderStatusColors.FLAG_OFF);
		buyRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unselected));
		
		sellRadio.setTag(OrderStatusColors.FLAG_OFF);
		sellRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unselected));

		adapter = new AccountPageAdapter(activity);
		
		listView = (ListView) this.rootView.findViewById(R.id.lv_orders);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Acts as a hand-made single-choice group. If the clicked button's tag is off, it switches
	 * that button on with the selected drawable and switches the other two off. Clicking a button
	 * that is already on changes nothing.
	 */
	private void selectRadio(RadioButton btn) {
		if (btn.equals(sellRadio)) {
			if (((Integer) sellRadio.getTag()).equals(OrderStatusColors.FLAG_OFF)) {
				sellRadio.setTag(OrderStatusColors.FLAG_ON);
				sellRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_selected));
				
				buyRadio.setTag(OrderStatusColors.FLAG_OFF);
				buyRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unselected));
				
				allRadio.setTag(OrderStatusColors.FLAG_OFF);
				allRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unselected));
			}
		} else if (btn.equals(buyRadio)) {
			if (((Integer) buyRadio.getTag()).equals(OrderStatusColors.FLAG_OFF)) {
				buyRadio.setTag(OrderStatusColors.FLAG_ON);
				buyRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_selected));
				
				sellRadio.setTag(OrderStatusColors.FLAG_OFF);
				sellRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unselected));
				
				allRadio.setTag(OrderStatusColors.FLAG_OFF);
				allRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unselected));
			}
		} else if (btn.equals(allRadio)) {
			if (((Integer) allRadio.getTag()).equals(OrderStatusColors.FLAG_OFF)) {
				allRadio.setTag(OrderStatusColors.FLAG_ON);
				allRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_selected));
				
				buyRadio.setTag(OrderStatusColors.FLAG_OFF);
				buyRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unselected));
				
				sellRadio.setTag(OrderStatusColors.FLAG_OFF);
				sellRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unselected));
			}
		}
		
	}
	
	/**
	 * Stores the language id for the given language code and re-applies status
	 * labels, radio labels and header title.
	 */
	public final void applyTexts(short languageCode) {
		// orderType holds the language id used by later code-list and quote requests, and
		// SortRunnable passes it to the adapter.
		orderType = LanguageCodes.getLanguageId(languageCode);
		// The raw code stays as a prefix, so "NEW" becomes "NEW - " followed by the localized
		// status_new text.
		statusLabels.put("NEW", "NEW" + " - " + activity.getText(R.string.status_new).toString());
		statusLabels.put("WA", "WA" + " - " + activity.getText(R.string.status_wa).toString());
		statusLabels.put("PRO", "PRO" + " - " + activity.getText(R.string.status_pro).toString());
		statusLabels.put("Q", "Q" + " - " + activity.getText(R.string.status_q).toString());
		statusLabels.put("REJ", "REJ" + " - " + activity.getText(R.string.status_rej).toString());
		statusLabels.put("PEX", "PEX" + " - " + activity.getText(R.string.status_pex).toString());
		statusLabels.put("FEX", "FEX" + " - " + activity.getText(R.string.status_fex).toString());
		statusLabels.put("CAN", "CAN" + " - " + activity.getText(R.string.status_can).toString());
		
		allRadio.setText(activity.getText(R.string.radio_all));
		buyRadio.setText(activity.getText(R.string.radio_buy));
		sellRadio.setText(activity.getText(R.string.radio_sell));
		
		TextView title = (TextView) rootView.findViewById(R.id.tv_title);
		title.setText(activity.getText(R.string.order_book_title));
		
	}

	/**
	 * Subscribes this controller to all relevant account / quote / reject /
	 * position / update callbacks.
	 */
	public final void subscribe() {
		// Two different MessageDispatcher classes are used. The imported one takes this page as
		// its single callback and is cleared without an account key in unsubscribe. The connection
		// one holds reject and position handlers per account.
		MessageDispatcher.getInstance().setCallback(this);
		
		// The casts pick which of the many implemented interfaces each registry receives.
		ListenerRegistry.getInstance().registerQuote(accountId, (QuoteListener) this);
		ListenerRegistry.getInstance().registerAccount(accountId, (AccountListener) this);
		com.evvevik.connection.MessageDispatcher.getInstance().addRejectHandler(accountId, (RejectListener) this);
		com.evvevik.connection.MessageDispatcher.getInstance().addPositionHandler(accountId, (PositionListener) this);
		ResponseListenerRegistry.getInstance().addUpdateCallback(Byte.valueOf(accountId), this);
	}
	
	/**
	 * Tears down the subscriptions registered in {@link #subscribe()}.
	 */
	public final void unsubscribe() {
		// Removes the same six registrations that subscribe makes, in a different order.
		ListenerRegistry.getInstance().unregisterQuote(accountId);
		ListenerRegistry.getInstance().unregisterAccount(accountId);
		com.evvevik.connection.MessageDispatcher.getInstance().removeRejectHandler(accountId);
		com.evvevik.connection.MessageDispatcher.getInstance().removePositionHandler(accountId);
		MessageDispatcher.getInstance().clearCallback();
		ResponseListenerRegistry.getInstance().removeUpdateCallback(Byte.valueOf(accountId));
	}
	
	/**
	 * Asks for names in batches of at most five codes. For example, 12 codes give num = 12 / 5 =
	 * 2, plus 1 for the remainder of 2, so the batches hold 5, 5 and 2 codes. An empty list only
	 * closes the progress dialog. A StatusException on one batch is swallowed and the later
	 * batches are still sent.
	 */
	private void requestStocks(ArrayList<Integer> stockCodes) {
		int size = stockCodes.size();
		if(size <= 0) {
			AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
		} else {
			if (size > 5) { // At most 5 stock codes per request
				int num = size / 5;
				int remainder = size % 5;
				
				if (remainder > 0) {
					num++;
				}
				
				for (int i = 0; i < num; i++) {
					ArrayList<Integer> stocks = new ArrayList<Integer>();
					
					for (int j = 0; j < 5; j++) {
						// Stops the last, partial batch from reading past the end of the list.
						if ((i * 5) + j < size) {
							stocks.add(stockCodes.get((i * 5) + j));
						}
					}
					
					try {
						com.evvevik.connection.RequestSender.getInstance();
						com.evvevik.connection.RequestSender.requestCodeList(accountId, stocks, orderType);
					} catch (StatusException e) {
					
					}
					
				}
				
				
			} else {
				try {
					com.evvevik.connection.RequestSender.getInstance();
					com.evvevik.connection.RequestSender.requestCodeList(accountId, stockCodes, orderType);
				} catch (StatusException e) {
					
				}
			}	
		}
	}
	
	/**
	 * Empties the caches and the visible list before asking for fresh data, so old names are not
	 * shown beside new orders.
	 */
	public final void reload() {
		clearCaches();
		adapter.clear();
		
		// Refresh account page
		RequestSender.getInstance();
		RequestSender.sendBasicRequest();
	}
	
	/**
	 * Cancels the code list and then the code subscription for pendingStockIds. Each call has its
	 * own try, so a StatusException from the first does not skip the second. It must run before
	 * clearCaches, which empties that list.
	 */
	public final void releaseStocks() {
		try {
			com.evvevik.connection.RequestSender.getInstance();
			com.evvevik.connection.RequestSender.cancelCodeList(accountId, pendingStockIds, orderType);		
		} catch (StatusException e) {
			
		}
		
		try {
			com.evvevik.connection.RequestSender.getInstance();
			com.evvevik.connection.RequestSender.cancelCodeSubscription(accountId, pendingStockIds);
		} catch (StatusException e) {
			
		}
	}
	
	/**
	 * spreadTypes, keyByCode and statusLabels are left as they are.
	 */
	public final void clearCaches() {
		stockNames.clear();
		pendingNames.clear();
		lotSizes.clear();
		
		pendingStockIds.clear();
		pendingSymbols.clear();
	}

	/* (non-Javadoc)
	 * @see android.widget.TabHost.TabContentFactory#createTabContent(java.lang.String)
	 */
	@Override
	public final View createTabContent(String tag) {
		// Every tag gets the same inflated view.
		return this.rootView;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		// Refresh resets the radios to All, reloads, and then shows the loading dialog; reload
		// calls clearCaches as well.
		if (v.equals(refreshButton)) {
			selectRadio(allRadio);
			
			clearCaches();
			reload();
			
			// The dialog goes into the shared static field so that whichever runnable finishes the
			// work can dismiss it.
			OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) activity, activity.getText(R.string.loading).toString());
		} else if (v.equals(filterButton)) {
			if (filterDialog == null) filterDialog = new OrderStatusFilterDialog(activity, this);
			filterDialog.show();
		} else if (v.equals(helpButton)) {
			new DisclaimerDialog2(activity).show();
		} else if (v.equals(sellRadio)) {
			// The dialog is shown before the request so SortRunnable's dismissal has a dialog to
			// close. The values 3, 2 and 1 match SortRunnable's side-then-date, group-then-date
			// and date cases.
			OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) activity, activity.getText(R.string.loading).toString());
			
			selectRadio(sellRadio);
			MessageDispatcher.getInstance().runInBackground(3);
		} else if (v.equals(buyRadio)) {
			OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) activity, activity.getText(R.string.loading).toString());
			
			selectRadio(buyRadio);
			MessageDispatcher.getInstance().runInBackground(2);
		} else if (v.equals(allRadio)) {
			OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) activity, activity.getText(R.string.loading).toString());
			
			selectRadio(allRadio);
			MessageDispatcher.getInstance().runInBackground(1);
		} 
	}

	@Override
	public final void onQuote(OrderListResponse orderListResponse) {
		// Both lists are replaced from the new response, so any status filter applied earlier is
		// dropped.
		allOrders = orderListResponse.getOrders();
		filteredOrders = new ArrayList<Order>();
		filteredOrders.addAll(allOrders);
		
		for (Order order:allOrders) {
					
			// Only codes that pass isNumeric are queued, because they are later parsed with
			// Integer.valueOf. HKEX codes go to pendingStockIds and SH-A codes to pendingSymbols;
			// codes from any other exchange are skipped.
			if (AndroidHelper.isNumeric(order.getProductCode())) {		
				if ("HKEX".equals(order.getExchangeCode())) {
					if (!pendingStockIds.contains(Integer.valueOf(order.getProductCode()))) {
						pendingStockIds.add(Integer.valueOf(order.getProductCode()));
					}
				} else if ("SH-A" .equals(order.getExchangeCode())) {
					if (!pendingSymbols.contains(order.getProductCode())) {
						pendingSymbols.add(order.getProductCode());
					}
				}	
			}
		}
		
		// An empty list needs no lookups, so the loading dialog is closed on the handler thread
		// instead of by a sort.
		if (allOrders.size() <=0) {
			handler.post(new DismissRunnable(this));
		} else {
			if (filteredOrders.size() > 0 && (pendingStockIds.size() != 0 || pendingSymbols.size() != 0)) {
				if (pendingStockIds.size() > 0) requestStocks(pendingStockIds);
				
				if (pendingSymbols.size() > 0) {
					ArrayList<String> pendingSymbols2 = this.pendingSymbols;
					if (pendingSymbols2.size() > 0) {
						try {
							// SH-A symbols are sent through the quote dispatcher with the
							// session's broker id, quote user id and tgt, instead of through the
							// code-list requests used for HKEX.
							RequestDispatcher dispatcher = RequestDispatcher.getInstance();
							int brokerId = SessionManager.getInstance().getBrokerId();
							String quoteUserId = SessionManager.getInstance().getQuoteUserId();
							String tgt = SessionManager.getInstance().getTgt();
							LanguageCode.getInstance();
							// LanguageCode.codeOf turns the stored language id back into a code
							// for the request.
							dispatcher.sendBasicQuoteRequest(brokerId, quoteUserId, tgt, LanguageCode.codeOf(orderType), pendingSymbols2);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (LibraryNotLoadedException e) {
							e.printStackTrace();
						}
					}	
				}

				
			}
			
			// A type-1 sort is requested whether or not any lookups were sent, so the orders
			// appear before any lookup answers.
			MessageDispatcher.getInstance().runInBackground(1);
		}	
	}

	@Override
	public final void onAccount(ReferenceDataResponse response) {
		updateStockNames(response);
	}
	
	/**
	 * Stores each non-empty name and requests the code list for that single code with both flags
	 * false. Codes with a null or empty name are removed from pendingStockIds, so releaseStocks
	 * will not cancel them. This method does not request a sort itself, and synchronized
	 * serializes concurrent calls on this page.
	 */
	private synchronized void updateStockNames(ReferenceDataResponse response) {
		if (response != null) {
			ArrayList<Integer> symbols;
			
			if (response.getStockNames().size() > 0) {
				
				for (Integer stockCode:response.getStockNames().keySet()) {	
					
					if (response.getStockName(stockCode.intValue()) != null && !"".equals(response.getStockName(stockCode.intValue()))) {
						stockNames.put(stockCode, response.getStockName(stockCode.intValue()));
						symbols = new ArrayList<Integer>();
						symbols.add(stockCode);
						
						try {
							com.evvevik.connection.RequestSender.getInstance();
							com.evvevik.connection.RequestSender.sendCodeListWithFlags(accountId, symbols, false, false);
						} catch (StatusException e) {
							
						}
					} else {
						pendingStockIds.remove(Integer.valueOf(stockCode.intValue()));
					}	
				}
			}
		}
	}

	@Override
	public final void onPosition(WarrantDetail warrant) {
		// Both maps are keyed by the warrant's field code: getRefValue becomes the lot size and
		// getSuffix the spread type, and both are read back on row click.
		lotSizes.put(warrant.getFieldCode(), warrant.getRefValue());
		spreadTypes.put(warrant.getFieldCode(), warrant.getSuffix());
		
		MessageDispatcher.getInstance().runInBackground(1);
	}
	
	@Override
	public final void onMessage(int order) {
		// Posting moves the sort and the adapter update onto the handler's thread, whichever
		// thread calls this.
		handler.post(new SortRunnable(this, order));
	}

	@Override
	public final void setSelections(HashMap<String, Boolean> statusChecks) {
		// Rebuilds filteredOrders from allOrders by status. statusChecks needs a key for every
		// status present, because a missing key makes get return null and booleanValue throw.
		filteredOrders.clear();
		
		for (Order order:allOrders) {
			if (statusChecks.get(order.getOrderStatus()).booleanValue()) {
				filteredOrders.add(order);
			}
		}
		
		// performClick goes through onClick for All, which shows the loading dialog and requests a
		// type-1 sort of the newly filtered list.
		allRadio.performClick();
	}
	
	@Override
	public final HashMap<Integer, Boolean> getSelections() {
		return checkedMap;
	}

	@Override
	public final void selectTab(String orderReference) {
		// Opens the cancel dialog for the given order reference.
		new OrderCancelDialog(activity, orderReference).show();
	}

	@Override
	public final void removeTab(String stockCode) {
		// For HKEX and SH-A orders, publishes the name cached under stockCode; other exchanges get
		// an empty name. It then switches to the single order detail tab. This depends on
		// selectedOrder having been set by onItemClick, and a non-numeric stockCode throws from
		// Integer.valueOf.
		OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) activity, activity.getText(R.string.loading).toString());
		
		if ("HKEX".equals(selectedOrder.getExchangeCode()) || "SH-A".equals(selectedOrder.getExchangeCode())) {
			String stockName = stockNames.get(Integer.valueOf(stockCode));
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_NAME", stockName);	
		} else {
			String stockName = "";
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_NAME", stockName);
		}
		
		navigator.onTabSelected("SINGLE_ORDER_DETAIL");
	}

	@Override
	public final void clearContent() {
		// HKEX orders open the local modify tab; every other exchange, SH-A included, opens the
		// global one.
		if ("HKEX".equals(selectedOrder.getExchangeCode())) {
			navigator.onTabSelected("MODIFY_ORDER");
		} else {
			navigator.onTabSelected("MODIFY_GLOBAL_ORDER");
		}	
	}

	@Override
	public final void onAccount(CancelOrderResponse cancelOrderResponse) {
		// The detail dialog is posted to the handler thread, and DetailRunnable closes any
		// progress dialog before showing it.
		handler.post(new DetailRunnable(this, cancelOrderResponse));
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Records the tapped order and its cached name, lot size and spread type in SessionStore
		// for the dialogs and tabs opened next. Each lookup has its own fallback.
		Order order = (Order) adapter.getItem(position);
		
		selectedOrder = order;
		SessionStore.getInstance().put("ORDER_BOOK_ORDER", selectedOrder);
		
		try {
			// A non-numeric product code throws from Integer.valueOf and stores an empty name. A
			// numeric code that is not cached passes null to put.
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_NAME", stockNames.get(Integer.valueOf(order.getProductCode())));	
		} catch (Exception e) {
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_NAME", "");	
		}
		
		try {
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_LOT_SIZE", lotSizes.get(Integer.valueOf(order.getProductCode())));
		} catch (Exception e) {
			// -1 is stored when the product code cannot be parsed; an uncached numeric code passes
			// null instead.
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_LOT_SIZE", Integer.valueOf(-1));
		}
		
		try {
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_SPREAD_TYPE", spreadTypes.get(Integer.valueOf(order.getProductCode())));
		} catch (Exception e) {
			e.printStackTrace();
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_SPREAD_TYPE", Byte.valueOf((byte) -1));
		}
		
		new OrderActionDialog(activity, this).show();
	}

	@Override
	public final void onUpdate(AccountSession session) {
		// For each security whose code is a pending SH-A symbol, stores its short name under the
		// parsed numeric code; parse failures are ignored.
		for (SecurityInfo security : session.getSecurities()) {
			String symbol = security.getCode();
			
			if (pendingSymbols.contains(symbol)) {
				try {
					stockNames.put(Integer.valueOf(symbol), security.getShortName());
				} catch (Exception e) {
					
				}	
			}
			
			// This sits inside the loop, so an update with n securities posts n sort runs.
			onMessage(1);
		}
	}
}
