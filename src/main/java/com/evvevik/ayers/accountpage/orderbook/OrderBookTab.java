/*
 * Builds and drives the order book tab. The constructor inflates the layout and wires the buttons,
 * sort radios and order list, and the tab registers itself with several getInstance() registries
 * keyed by accountType. An order list response fills orders and displayedOrders, collects distinct
 * numeric HKEX and SH-A product codes, and requests stock names for them; quote replies fill the
 * stockNames, lotSizes and spreadTypes caches keyed by integer stock id. Redraws are posted
 * through uiHandler as RefreshListTask with a sort type, and the static
 * OrderStatusColors.progressDialog is shown before work and dismissed by posted tasks. Clicking an
 * order stores its data in SessionStore and sets selectedOrder, which the cancel, detail and
 * modify actions read.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.evvevik.session.SessionManager;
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
import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.callbacks.UpdateCallback;
import com.evvevik.dispatch.RequestDispatcher;
import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.model.SecurityInfo;
import com.evvevik.quote.xml.AccountSession;
import com.evvevik.gui.disclaimer.DisclaimerDialog;
import com.evvevik.gui.settings.LanguageCodes;
import com.evvevik.marketdata.language.LanguageCode;
import com.evvevik.marketdata.listener.TickerListener;
import com.evvevik.marketdata.manager.ListenerDispatcher;
import com.evvevik.marketdata.manager.RequestManager;
import com.evvevik.d.model.StockList;
import com.evvevik.d.model.StockRow;
import com.evvevik.util.helper.AndroidHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class OrderBookTab implements View.OnClickListener, AdapterView.OnItemClickListener,
		TabHost.TabContentFactory, SelectionState, TabListener,
		MessageCallback, AccountListener, QuoteListener, TickerListener, UpdateCallback {
	
	/**
	 * Created in the constructor, so it posts to the Looper of the thread that built the tab;
	 * callbacks post their UI work through it as Runnables.
	 */
	private Handler uiHandler = null;
	
    /**
     * Receives tab names such as SINGLE_ORDER_DETAIL, MODIFY_ORDER and MODIFY_GLOBAL_ORDER, and is
     * also handed to OrderDetailDialog by ShowOrderDetailTask.
     */
    TabChangeListener listener = null;
	
	/**
	 * Holds the internal language id set by localizeLabels, and is 2 until then; it is passed as
	 * the language to both quote requests and to the adapter.
	 */
	byte sideFilter = 2; 
	
	Activity activity = null;
    
    /**
     * Key used both to register and to unregister with each registry, so both methods must see the
     * same value.
     */
    private byte accountType = -1;
    
    ConcurrentHashMap<String, Integer> codeToIdMap = null;
	    
    /**
     * Stock names keyed by integer stock id, filled from HKEX quote rows and SH-A updates; read by
     * the adapter, removeTab and onItemClick.
     */
    ConcurrentHashMap<Integer, String> stockNames = null;

    /**
     * Lot sizes by stock id from HKEX quote rows; onItemClick copies the clicked order's value
     * into SessionStore.
     */
    private ConcurrentHashMap<Integer, Integer> lotSizes = null;
    
    private ConcurrentHashMap<Integer, String> idToCodeMap = null;

    /**
     * Spread types by stock id from HKEX quote rows, copied into SessionStore by onItemClick.
     */
    private ConcurrentHashMap<Integer, Byte> spreadTypes = null;

    /**
     * Maps raw status codes to display labels; it stays empty until localizeLabels runs.
     */
    HashMap<String, String> statusLabels = null;
    
    /**
     * HKEX stock codes list
     */
    
    private ArrayList<String> hkexCodes = null;
    
    /**
     * Distinct numeric SH-A product codes, in first-seen order; onUpdate caches names only for
     * these codes. Like the HKEX list, it keeps growing across responses until clearCaches empties
     * it.
     */
    private ArrayList<String> shaCodes = null;
    
    private Button infoButton = null;
    
    private ImageButton refreshButton = null;
    private ImageButton filterButton = null;

    private RadioButton firstSortRadio = null;
    private RadioButton secondSortRadio = null;
    private RadioButton thirdSortRadio = null;
    
    /**
     * Full order list from the last response; setSelections filters from it, so a response must
     * have arrived before the filter dialog reports selections.
     */
    private ArrayList<OrderListResponse.Order> orders = null;
    
    /**
     * The list that RefreshListTask sorts in place and hands to the adapter; onQuote replaces it
     * with a fresh full copy, which drops any earlier status filter.
     */
    ArrayList<OrderListResponse.Order> displayedOrders = new ArrayList<OrderListResponse.Order>();
    
    /**
     * Set by onItemClick; removeTab and clearContent dereference it, so they rely on an order
     * having been clicked first.
     */
    private OrderListResponse.Order selectedOrder = null;

    private HashMap<Integer, Boolean> selectionStates = null;
    
    /**
     * Built on the first filter click, and that one instance serves every later click.
     */
    private OrderStatusFilterDialog filterDialog = null;
    
    View contentView = null;
    
    private ListView orderListView = null;
    
	AccountPageAdapter orderAdapter = null;
	
	/**
	 *  Constructor
	 *  
	 */
	
	@SuppressLint("InflateParams")
	public OrderBookTab(Activity activity, byte accountType, TabChangeListener listener) {
		
		super();
		
		this.activity = activity;
		this.listener = listener;
		this.accountType = accountType;
		
		this.uiHandler = new Handler();
		
		// Initialize HashMaps and states
		this.selectionStates = new HashMap<Integer, Boolean>();
		this.codeToIdMap = new ConcurrentHashMap<String, Integer>();
		this.stockNames = new ConcurrentHashMap<Integer, String>();
		this.lotSizes = new ConcurrentHashMap<Integer, Integer>();
		this.idToCodeMap = new ConcurrentHashMap<Integer, String>();
		this.spreadTypes = new ConcurrentHashMap<Integer, Byte>();
		this.statusLabels = new HashMap<String, String>();
		hkexCodes = new ArrayList<String>();
		shaCodes = new ArrayList<String>();
		
		// Inflate view objects
        contentView = activity.getLayoutInflater().inflate(R.layout.order_book, null);
        // Each control uses this tab as its click listener, and onClick tells them apart by
        // comparing the clicked view with these fields.
        infoButton = (Button)contentView.findViewById(R.id.info_button);
        infoButton.setOnClickListener(this);
        refreshButton = (ImageButton)contentView.findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(this);
        filterButton = (ImageButton)contentView.findViewById(R.id.filter_button);
        filterButton.setOnClickListener(this);
	        
        firstSortRadio = (RadioButton)contentView.findViewById(R.id.sort_group_radio);
        firstSortRadio.setOnClickListener(this);
        secondSortRadio = (RadioButton)contentView.findViewById(R.id.sort_side_radio);
        secondSortRadio.setOnClickListener(this);
        thirdSortRadio = (RadioButton)contentView.findViewById(R.id.sort_time_radio);
        thirdSortRadio.setOnClickListener(this);
        
        // Check the screen size
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        // On displays 480 px wide or less, each sort radio gets a 20 dip left padding;
        // applyDimension multiplies by the density and the cast truncates, so density 1.5 gives 30
        // px.
        if (metrics.widthPixels <= 480) {
        	int nFlags = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
        	
        	firstSortRadio.setPadding(nFlags, 0, 0, 0);        
        	secondSortRadio.setPadding(nFlags, 0, 0, 0);    
        	thirdSortRadio.setPadding(nFlags, 0, 0, 0);   
		}
        
        // The tags carry the on/off state that updateSortRadios reads; the first (group) radio
        // starts on, matching the sort type 1 requested after each load.
        firstSortRadio.setTag(OrderStatusColors.FLAG_ON);
        firstSortRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_checked));
        secondSortRadio.setTag(OrderStatusColors.FLAG_OFF);
        secondSortRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unchecked));
        thirdSortRadio.setTag(OrderStatusColors.FLAG_OFF);        
        thirdSortRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unchecked));
        
        // Initialize ListAdapter
        orderAdapter = new AccountPageAdapter(activity);
        orderListView = (ListView)contentView.findViewById(R.id.order_list);
        // Item clicks come back to onItemClick, which reads the order from this adapter by
        // position.
        orderListView.setOnItemClickListener(this);
        orderListView.setAdapter(orderAdapter);
	}
	
	/**
	 *  Localization
	 *  
	 */
	
	public final void localizeLabels(short languageCode) {
        
        // Convert to internal language id
        this.sideFilter = LanguageCodes.getLanguageId(languageCode);
        
		// Each label keeps the raw code in front, so a NEW order shows as "NEW - " followed by the
		// localized text; RefreshListTask passes this map to the adapter.
		this.statusLabels.put("NEW", "NEW" + " - " + activity.getText(R.string.status_new).toString());
		this.statusLabels.put("WA", "WA" + " - " + activity.getText(R.string.status_wa).toString());
		this.statusLabels.put("PRO", "PRO" + " - " + activity.getText(R.string.status_pro).toString());
		this.statusLabels.put("Q", "Q" + " - " + activity.getText(R.string.status_q).toString());
		this.statusLabels.put("REJ", "REJ" + " - " + activity.getText(R.string.status_rej).toString());
		this.statusLabels.put("PEX", "PEX" + " - " + activity.getText(R.string.status_pex).toString());
		this.statusLabels.put("FEX", "FEX" + " - " + activity.getText(R.string.status_fex).toString());
		this.statusLabels.put("CAN", "CAN" + " - " + activity.getText(R.string.status_can).toString());

        // Same ids as in the constructor, so these are the same radio views held in the sort radio
        // fields.
        RadioButton groupBtn = (RadioButton)contentView.findViewById(R.id.sort_group_radio);
        groupBtn.setText(activity.getText(R.string.sort_group));

        RadioButton sideBtn = (RadioButton)contentView.findViewById(R.id.sort_side_radio);
        sideBtn.setText(activity.getText(R.string.sort_side));

        RadioButton dateBtn = (RadioButton)contentView.findViewById(R.id.sort_time_radio);
        dateBtn.setText(activity.getText(R.string.sort_time));
        
        TextView orderInfo = (TextView)contentView.findViewById(R.id.order_info_label);
        orderInfo.setText(activity.getText(R.string.order_info));
    }
	
	/*
	 *  Handle Listener Registeration
	 *  
	 */
	
	public final void registerListeners() {
		// Pair each call with unregisterListeners, which removes every registration made here
		// using the same accountType.
		MessageDispatcher.getInstance().setCallback(this);
		
        ListenerRegistry.getInstance().registerQuote(accountType, (QuoteListener)this);
        ListenerRegistry.getInstance().registerAccount(accountType, (AccountListener)this);
		
		ListenerDispatcher.getInstance().addTickerListener(accountType, this);
        
		ResponseListenerRegistry.getInstance().addUpdateCallback(Byte.valueOf(accountType), this);
	}
	
	/**
	 * Undoes registerListeners; the message callback is cleared as a whole rather than removed by
	 * key.
	 */
	public final void unregisterListeners() {
        ListenerRegistry.getInstance().unregisterQuote(accountType);
        ListenerRegistry.getInstance().unregisterAccount(accountType);
		
		ListenerDispatcher.getInstance().removeTickerListener(accountType);
		
        MessageDispatcher.getInstance().clearCallback();
		
		ResponseListenerRegistry.getInstance().removeUpdateCallback(Byte.valueOf(accountType));
	}
	
	/**
	 * Drops cached stock data and visible rows before sending a new request, so names from the
	 * previous load are not shown against new orders.
	 */
	public final void refreshOrders() {
		
		clearCaches();
		
		orderAdapter.clear();
		
		RequestSender.sendBasicRequest();
	}
	
	/**
	 * Empties the cached names, lot sizes and id-to-code entries and both code lists, so the next
	 * order list and quote replies rebuild them.
	 */
	public final void clearCaches() {
		stockNames.clear();
        idToCodeMap.clear();
        lotSizes.clear();
        hkexCodes.clear();
        shaCodes.clear();
	}
	    
	/*
	 *  Handle TabContentFactory callbacks
	 *  
	 */
	
	@Override
	public final View createTabContent(String tag) {
		
		// Returns the single view built in the constructor, whatever the tag.
		return contentView;
	}
	

	/*
	 *  Handle button clicks
	 *  
	 */
	
	@Override
	public final void onClick(View view) {
		
		// Refresh sets the first (group) radio on, reloads, and only then shows the loading
		// dialog; it goes in the shared static field so posted tasks can dismiss it.
		if (view.equals(this.refreshButton)) {
			updateSortRadios(firstSortRadio);
            clearCaches();

			refreshOrders();
            
			OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog(activity, activity.getText(R.string.loading).toString());
			
		} else if (view.equals(filterButton)) {
			// It receives this tab as its SelectionState.
			if (this.filterDialog == null)
			{
				this.filterDialog = new OrderStatusFilterDialog(activity, this);
			}
			
			this.filterDialog.show();
			
		} else if (view.equals(infoButton)) {
			// Disclaimer page
            new DisclaimerDialog(activity).show();
        } else if (view.equals(thirdSortRadio)) {
			
        	// Each sort radio shows the loading dialog, marks itself on and requests a background
        	// run with the sort type RefreshListTask switches on: 3 time, 2 side, 1 group.
        	OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog(activity, activity.getText(R.string.loading).toString());
        	updateSortRadios(thirdSortRadio);
        	MessageDispatcher.getInstance().runInBackground(3);
			
		} else if (view.equals(secondSortRadio)) {
			
			OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog(activity, activity.getText(R.string.loading).toString());
			updateSortRadios(secondSortRadio);
			MessageDispatcher.getInstance().runInBackground(2);
			
		} else if (view.equals(firstSortRadio)) {
			
			OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog(activity, activity.getText(R.string.loading).toString());
			updateSortRadios(firstSortRadio);
			MessageDispatcher.getInstance().runInBackground(1);
		}
	}
	
	// Update Sort Radios
	private void updateSortRadios(RadioButton pressed) {
		// The tags make the three radios one-of-three: pressing an off radio turns it on and the
		// other two off, while pressing the one already on changes nothing. Tags must be Integers,
		// as the cast requires.
		if (pressed.equals(thirdSortRadio)) {
			if (((Integer)thirdSortRadio.getTag()).equals(OrderStatusColors.FLAG_OFF)) {
				thirdSortRadio.setTag(OrderStatusColors.FLAG_ON);
				thirdSortRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_checked));
				secondSortRadio.setTag(OrderStatusColors.FLAG_OFF);
				secondSortRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unchecked));
				firstSortRadio.setTag(OrderStatusColors.FLAG_OFF);
				firstSortRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unchecked));
			}
		} else if (pressed.equals(secondSortRadio)) {
			if (((Integer)secondSortRadio.getTag()).equals(OrderStatusColors.FLAG_OFF)) {
				secondSortRadio.setTag(OrderStatusColors.FLAG_ON);
				secondSortRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_checked));
				thirdSortRadio.setTag(OrderStatusColors.FLAG_OFF);
				thirdSortRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unchecked));
				firstSortRadio.setTag(OrderStatusColors.FLAG_OFF);
				firstSortRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unchecked));
			}
		} else if (pressed.equals(firstSortRadio)) {
			if (((Integer)firstSortRadio.getTag()).equals(OrderStatusColors.FLAG_OFF)) {
				firstSortRadio.setTag(OrderStatusColors.FLAG_ON);
				firstSortRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_checked));
				secondSortRadio.setTag(OrderStatusColors.FLAG_OFF);
				secondSortRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unchecked));
				thirdSortRadio.setTag(OrderStatusColors.FLAG_OFF);
				thirdSortRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unchecked));
			}
		}
	}

	/**
	 * Keeps the full list, resets the displayed list to all of it, collects codes, asks for stock
	 * names and finally requests a group-sorted redraw.
	 */
	@Override
	public final void onQuote(OrderListResponse orderList) {
		
		// Get orders from OrderList response
		orders = orderList.getOrders();
		
		// Add all orders to be displayed
		this.displayedOrders = new ArrayList<OrderListResponse.Order>();
		this.displayedOrders.addAll(orders);
		
		// Scan and get the HKEX and SH-A stock codes
		for(OrderListResponse.Order order : orders)
		{
			// Non-numeric codes are skipped, since stock ids are later looked up with
			// Integer.valueOf on the product code.
			if(!AndroidHelper.isNumeric(order.getProductCode()))
			{
				continue;
			}
			
			// Codes stay distinct per exchange: HKEX orders for 5, 5 and 700 add only 5 and 700,
			// next to any codes from earlier responses not yet cleared.
			if ("HKEX".equals(order.getExchangeCode())) {
				if(!hkexCodes.contains(order.getProductCode())) {
					hkexCodes.add(order.getProductCode());
				}
			} else if ("SH-A".equals(order.getExchangeCode())) {
				if(!shaCodes.contains(order.getProductCode())) {
					shaCodes.add(order.getProductCode());
				}
			}
		}
		
		// With no orders, only the loading dialog is dismissed, through a posted DismissToastTask,
		// and no redraw is requested.
		if 	(this.orders.size() <= 0) 
		{	
			this.uiHandler.post(new DismissToastTask(this));
		}
		else
		{
			// Quote requests go out only when at least one numeric HKEX or SH-A code was found;
			// the redraw at the end is requested in either case.
			if(this.displayedOrders.size() > 0 && 
					(this.hkexCodes.size() != 0 || this.shaCodes.size()!= 0)) {
				
				// Request real time stock names from stock code
				if(this.hkexCodes.size() > 0) {
					
					// The request receives the field's own list object, not a copy.
					ArrayList<String> requestHkexCodes = this.hkexCodes;
				    
					if(requestHkexCodes.size() > 0) {
						ArrayList<String> requestFilters = new ArrayList<String>();
		        		// Field list for the HKEX quote request, in this order.
		        		requestFilters.add("A1");
		        		requestFilters.add("A8");
		        		requestFilters.add("A3");
				    	
						RequestManager.getInstance().requestQuotes(SessionManager.getInstance().getBrokerId(), 
                                SessionManager.getInstance().getQuoteUserId(), 
                                SessionManager.getInstance().getTgt(), LanguageCode.getLanguage(sideFilter), false, 
                                requestHkexCodes, requestFilters);
					
					} else {
						AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
					}
				}
			
				// Request real time stock names from stock code
				if(this.shaCodes.size() > 0) {
					
					// SH-A names are requested through RequestDispatcher instead, and onUpdate
					// matches the returned codes against this list.
					ArrayList<String> requestShaCodes = this.shaCodes;
				    
					if(requestShaCodes.size() > 0) {
						// Failures here are printed and ignored, so the redraw below still runs
						// and SH-A names stay uncached.
						try {
							RequestDispatcher.getInstance().sendBasicQuoteRequest(SessionManager.getInstance().getBrokerId(), 
	                                SessionManager.getInstance().getQuoteUserId(), 
	                                SessionManager.getInstance().getTgt(), com.evvevik.locale.LanguageCode.getInstance().codeOf(sideFilter), 
	                                requestShaCodes);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (LibraryNotLoadedException e) {
							e.printStackTrace();
						}
					} 
				}
			}
		
            // Requests a background run with sort type 1, matching the group radio that refresh
            // turns on.
            MessageDispatcher.getInstance().runInBackground(1);
		}
	}
	
	/**
	 *  Implementation for MessageCallback interface
	 * 	
	 *  Update UI from network queue / order update event
	 */

	@Override
	public final void onMessage(int type) {
		// Whatever thread delivers the message, the sort and adapter update run later on the
		// handler's thread as a RefreshListTask with this sort type.
		uiHandler.post(new RefreshListTask(this, type));
	}

	
	/*
	 *  Handle OrderStatusFilterDialog Callback .setSelections
	 *  
	 */
	
	/**
	 * Implementation for SelectionState interface
	 * 
	 */

	@Override
	public final void setSelections(HashMap<String, Boolean> selections) {
		
		// Rebuilds the displayed list from the full list. Selections must hold a key for every
		// status in orders, because a missing key yields null and booleanValue then throws; with
		// {NEW=true, CAN=false}, NEW orders stay and CAN orders go. The closing performClick goes
		// through onClick, so the result is redrawn group-sorted with the loading dialog shown.
		this.displayedOrders.clear();
		for (OrderListResponse.Order order : this.orders) {
			
			// Show order according to selections if status is passed
			if (selections.get(order.getOrderStatus()).booleanValue())
				this.displayedOrders.add(order);
		}
		
		// Finally update the UI
		this.firstSortRadio.performClick();
	}


	@Override
	public final HashMap<Integer, Boolean> getSelections() {
		// Returns the tab's own map object, not a copy.
		return this.selectionStates;
	}

	/**
	 * Implementation for TabListener interface
	 * 
	 */

	@Override
	public final void selectTab(String orderReference) {
		
		// Opens a cancel dialog for the given order reference; the tab's own state is untouched.
		new OrderCancelDialog(activity, orderReference).show();
	}


	@Override
	public final void removeTab(String stockCode) {
		// Shows the loading dialog, stores the stock name for the detail tab, then switches to
		// SINGLE_ORDER_DETAIL. For HKEX or SH-A orders stockCode must be numeric, since
		// Integer.valueOf throws otherwise; a code with no cached name passes null to the store.
		OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog(activity, activity.getText(R.string.loading).toString());
		
		// Put the stock name of HKEX and SH-A orders into the session store
		
		if ("HKEX".equals(selectedOrder.getExchangeCode()) ||"SH-A".equals(selectedOrder.getExchangeCode())) {
			String stockCodeString = (String)stockNames.get(Integer.valueOf(stockCode));
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_NAME", stockCodeString);
		} else {
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_NAME", "");
		}
		
		this.listener.onTabSelected("SINGLE_ORDER_DETAIL");
	}

    /**
	 * Implementation for TabListener interface
	 * 
	 */

	@Override
	public final void clearContent() {
		// Only HKEX orders go to MODIFY_ORDER; SH-A and every other exchange go to
		// MODIFY_GLOBAL_ORDER.
		if ("HKEX".equals(selectedOrder.getExchangeCode())) {
			listener.onTabSelected("MODIFY_ORDER");
		} else {
			listener.onTabSelected("MODIFY_GLOBAL_ORDER");
		}
	}


	@Override
	public final void onAccount(CancelOrderResponse orderResponse) {
		
		// The response is shown on the handler's thread by ShowOrderDetailTask, which also closes
		// the loading dialog.
		uiHandler.post(new ShowOrderDetailTask(this, orderResponse));		
	}
	

	@Override
	public final void onQuote(StockList stockList) {

		// Becomes true once any row is cached, so the header changes only when this reply added
		// data.
		boolean updated = false;
		
		// Enter the stock data into the hashmap
		for (StockRow item : stockList.getItems()) {
			
			// Only rows whose requested id, with ".HK" removed, is an HKEX order code are cached.
			if (!this.hkexCodes.contains(item.getInput().replace(".HK", "")))
		    {
				continue;
		    }
			
			// The integer key comes from the row's code and the name from its name; a row whose
			// code is "00005" is stored under key 5.
			if(item.getCode() != null && item.getCode().length() > 0 && AndroidHelper.isNumeric(item.getCode())) {
				int stockId = Integer.parseInt(item.getCode());
				this.stockNames.put(stockId, item.getName());
				// Lot size and spread type share the integer key, so onItemClick's Integer.valueOf
				// lookup finds this row whether the order's product code is 5 or 00005.
				this.lotSizes.put(stockId, item.getLotSize());
				this.spreadTypes.put(stockId, item.getSpreadType());
				updated = true;
			}
		}

		if (updated) {
			
			// Update the header on the UI thread
			uiHandler.post(new UpdateHeaderTask(this, stockList));
		}

		// A group-sorted redraw is requested whether or not any row was cached.
		MessageDispatcher.getInstance().runInBackground(1);
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The adapter's row at this position becomes selectedOrder, which removeTab and
		// clearContent read, and is stored under ORDER_BOOK_ORDER.
		OrderListResponse.Order clickedOrder = ((OrderListResponse.Order)orderAdapter.getItem(position));
		this.selectedOrder = clickedOrder;
		
		SessionStore.getInstance().put("ORDER_BOOK_ORDER", selectedOrder);
		
		// Retrieve the stock name of the order item
		try {
			// Each lookup uses Integer.valueOf on the product code; a non-numeric code throws and
			// the catch stores the fallback ("", -1 or (byte)-1). A numeric code not yet cached
			// does not throw, so get's null is passed to put instead.
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_NAME", this.stockNames.get(Integer.valueOf(clickedOrder.getProductCode())));
		} catch (Exception err) {
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_NAME", "");
		}
		// Retrieve the stock lot size of the order item
		try {
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_LOT_SIZE", this.lotSizes.get(Integer.valueOf(clickedOrder.getProductCode())));
		} catch (Exception err) {
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_LOT_SIZE", -1);
		}
		// Retrieve the stock spread type of the order item
		try {
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_SPREAD_TYPE", this.spreadTypes.get(Integer.valueOf(clickedOrder.getProductCode())));
		} catch (Exception err) {
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_SPREAD_TYPE", (byte)-1);
		}
		
		// Opened last, after all three session values are in place, and given this tab.
		new OrderActionDialog(activity, this).show();
	}


	@Override
	public final void onUpdate(AccountSession session) {
		
		// For each security in the update
		for (String stockCode : session.getQuotes().keySet()) {
		
			// Only SH-A codes from order lists are cached, under Integer.valueOf keys like the
			// HKEX rows; a non-numeric code or a value that is not a SecurityInfo is skipped by
			// the catch.
			if (shaCodes.contains(stockCode)) {
				try {
					// Save the stock code => stock name to cache(hashmap)
					stockNames.put(Integer.valueOf(stockCode), ((SecurityInfo) session.getQuotes().get(stockCode)).getName());
				} catch (Exception err) {
					// Codes that cannot be cached are skipped
				}
			} // End if
			
			// Called once per security inside the loop, so an update with three quotes posts three
			// group-sorted RefreshListTasks, even for codes that were not cached.
			onMessage(1);
			
		} // End for
	}
	
}
