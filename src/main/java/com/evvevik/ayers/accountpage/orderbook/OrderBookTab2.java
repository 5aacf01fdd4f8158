/*
 * Builds and drives an order-book tab: the constructor inflates the view and wires the buttons,
 * three sort radios and the order list, and createTabContent hands that view to a TabHost. After
 * register, a trade reply in onTrade stores the orders, collects numeric product codes per
 * exchange and requests quotes for them. Quote replies fill the per-code caches: onQuote handles
 * "HKEX" codes and onUpdate handles "SH-A" codes. Sorting and adapter reloads run in
 * SortOrdersTask, posted to the handler, which also closes the progress dialog shared through
 * OrderStatusColors. A tap on a list row stores the chosen order and its cached data in
 * SessionStore, then opens an action dialog.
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

import com.evvevik.callbacks.UpdateCallback;
import com.evvevik.model.SecurityInfo;
import com.evvevik.quote.xml.AccountSession;
import com.evvevik.dispatch.RequestDispatcher;
import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.ayers.accountpage.callback.MessageCallback;
import com.evvevik.ayers.accountpage.callback.SelectionState;
import com.evvevik.ayers.accountpage.callback.TabChangeListener;
import com.evvevik.ayers.accountpage.callback.TabListener;
import com.evvevik.ayers.accountpage.dialog.OrderActionDialog;
import com.evvevik.ayers.accountpage.dialog.OrderCancelDialog;
import com.evvevik.ayers.accountpage.dispatch.MessageDispatcher;
import com.evvevik.ayers.accountpage.orderlist.OrderAdapter;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.callback.AccountListener;
import com.evvevik.ayers.callback.TradeListener;
import com.evvevik.ayers.session.ListenerRegistry;
import com.evvevik.ayers.session.RequestSender;
import com.evvevik.ayers.response.CancelOrderResponse;
import com.evvevik.ayers.response.OrderXmlHandler;
import com.evvevik.ayers.response.OrderXmlHandler.Order;
import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.gui.disclaimer.DisclaimerDialog2;
import com.evvevik.gui.settings.LanguageCodes;
import com.evvevik.session.SessionManager;
import com.evvevik.marketdata.language.LanguageCode;
import com.evvevik.marketdata.listener.TickerListener;
import com.evvevik.d.model.StockList;
import com.evvevik.d.model.StockRow;
import com.evvevik.marketdata.manager.ListenerDispatcher;
import com.evvevik.marketdata.manager.RequestManager;
import com.evvevik.util.helper.AndroidHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class OrderBookTab2 implements View.OnClickListener, AdapterView.OnItemClickListener, TabHost.TabContentFactory,
                                             SelectionState, TabListener, MessageCallback,
                                             AccountListener, TradeListener, TickerListener, UpdateCallback
{
	/**
	 * Created in the constructor, so tasks posted from listener callbacks run on the looper of the
	 * thread that built the tab.
	 */
	private Handler handler = null;
	/**
	 * Receives the name of the tab to switch to, such as "SINGLE_ORDER_DETAIL" or "MODIFY_ORDER";
	 * it is also handed to OrderDetailDialog.
	 */
	TabChangeListener callback = null;
	/**
	 * Holds the id from LanguageCodes.getLanguageId once updateLabels runs; it goes through
	 * LanguageCode mappings into both quote requests and is passed to the adapter.
	 */
	byte marketType = 2;
	Activity activity = null;
	/**
	 * Key under which register adds this tab's listeners and unregister removes them.
	 */
	private byte accountId = -1;
	
	// cache stock information
	ConcurrentHashMap<String, Integer> stockIndexes = null;
	/**
	 * Stock names keyed by the product code parsed as an int, so "00005" and "5" share key 5.
	 * onQuote fills it for "HKEX" codes, onUpdate fills it for "SH-A" codes, and the adapter,
	 * removeTab and onItemClick read it.
	 */
	ConcurrentHashMap<Integer, String> stockNames = null;
	/**
	 * Lot sizes under the same int key, filled by onQuote and read in onItemClick; a code that was
	 * never cached yields null.
	 */
	private ConcurrentHashMap<Integer, Integer> lotSizes = null;
	private ConcurrentHashMap<Integer, String> stockCodes = null;
	/**
	 * Spread types under the same int key; clearCaches does not empty this map, so an entry stays
	 * until a later quote for that code overwrites it.
	 */
	private ConcurrentHashMap<Integer, Byte> spreadTypes = null;
	/**
	 * Maps an order status code to "CODE - localized text"; it is empty until updateLabels runs
	 * and is handed to the adapter by SortOrdersTask.
	 */
	HashMap<String, String> statusLabels = null;
	
	// store all the order book related codes for further fetching/data update
	private ArrayList<String> hkexCodes = null;
	/**
	 * Like the "HKEX" list above, holds the distinct numeric "SH-A" product codes from onTrade,
	 * which decide which symbols onUpdate caches; entries build up across replies until
	 * clearCaches.
	 */
	private ArrayList<String> shanghaiCodes = null;
	
	// UI components
	private Button helpButton = null;
	private ImageButton refreshButton = null;
	/**
	 * Each radio's tag holds OrderStatusColors.FLAG_ON or FLAG_OFF; selectRadio reads these tags
	 * to keep exactly one radio ON.
	 */
	private RadioButton radioAll = null;
	private RadioButton radioSecond = null;
	private RadioButton radioThird = null;
	
	// Order book data components
	private ArrayList<Order> allOrders = null;
	/**
	 * The filtered and sorted view of allOrders. It is a separate list, so in-place sorts never
	 * reorder allOrders. It stays null until the first onTrade.
	 */
	ArrayList<Order> displayedOrders = null;
	/**
	 * The order last tapped in onItemClick; removeTab and clearContent read its exchange code, so
	 * they need a prior tap.
	 */
	private Order selectedOrder = null;
	
	/**
	 * Returned by reference from getSelections, so callers share this map and can change it.
	 */
	private HashMap<Integer, Boolean> checkedItems = null;
	
	// UI related member components
	View rootView = null;
	private ListView orderList = null;
	/**
	 * Reloaded by SortOrdersTask; refresh empties it before sending a new query.
	 */
	OrderAdapter adapter = null;
	
	/**
	 * Inflates order_book_tab without a parent, looks up each control by id and makes this object
	 * its listener, so onClick and onItemClick handle every control. The caches start empty, and
	 * marketType keeps its default until updateLabels runs.
	 */
	@SuppressLint("InflateParams")
	public OrderBookTab2(final Activity activity, byte accountId, TabChangeListener callback)
	{
		this.activity = activity;
		this.callback = callback;
		this.accountId = accountId;
		this.handler = new Handler();
		this.checkedItems = new HashMap<Integer, Boolean>();
		
		// create the caches
		this.stockIndexes = new ConcurrentHashMap<String, Integer>();
		this.stockNames = new ConcurrentHashMap<Integer, String>();
		this.lotSizes = new ConcurrentHashMap<Integer, Integer>();
		this.stockCodes = new ConcurrentHashMap<Integer, String>();
		this.spreadTypes = new ConcurrentHashMap<Integer, Byte>();
		this.statusLabels = new HashMap<String, String>();
		this.hkexCodes = new ArrayList<String>();
		this.shanghaiCodes = new ArrayList<String>();		
		
		// create components of the panel
		this.rootView = activity.getLayoutInflater().inflate(R.layout.order_book_tab, null);
		
		// Find UI components
		this.helpButton = (Button) rootView.findViewById(R.id.info_button);		
		this.helpButton.setOnClickListener(this);
		
		this.refreshButton = (ImageButton) rootView.findViewById(R.id.refresh_button);
		this.refreshButton.setOnClickListener(this);
		
		this.radioAll = (RadioButton) rootView.findViewById(R.id.radio_default);
		this.radioAll.setOnClickListener(this);
		this.radioSecond = (RadioButton) rootView.findViewById(R.id.radio_second);
		this.radioSecond.setOnClickListener(this);
		this.radioThird = (RadioButton) rootView.findViewById(R.id.radio_third);
		this.radioThird.setOnClickListener(this);
				
		// enlarge the radio button padding on narrow screens
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Screens at most 480 px wide get a 20 dp left padding on each radio; at density 1.5 that
		// is 20 × 1.5 = 30 px after the int cast.
		if( metrics.widthPixels <= 480 )
		{
			int radioPadding_2dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,activity.getResources().getDisplayMetrics());	
			this.radioAll.setPadding(radioPadding_2dp, 0, 0, 0);
			this.radioSecond.setPadding(radioPadding_2dp, 0, 0, 0);
			this.radioThird.setPadding(radioPadding_2dp, 0, 0, 0);
		}
		
		// radio buttons should only be 1 selected at a time, we are using OFF/ON radio tags to determine which one is selected
		this.radioAll.setTag(OrderStatusColors.FLAG_ON);
		// Tag and drawable change together; the first radio starts ON and the other two start OFF,
		// the state selectRadio relies on.
		this.radioAll.setButtonDrawable( activity.getResources().getDrawable(R.drawable.radio_on) );
		this.radioSecond.setTag(OrderStatusColors.FLAG_OFF);
		this.radioSecond.setButtonDrawable( activity.getResources().getDrawable(R.drawable.radio_off) );
		this.radioThird.setTag(OrderStatusColors.FLAG_OFF);
		this.radioThird.setButtonDrawable( activity.getResources().getDrawable(R.drawable.radio_off) );
		
		// ORDER LIST
		adapter = new OrderAdapter(activity);
		// Row taps reach onItemClick, which reads the tapped Order back from the adapter by
		// position.
		this.orderList = (ListView) rootView.findViewById(R.id.order_list);
		this.orderList.setOnItemClickListener(this);
		this.orderList.setAdapter(adapter);
	}
	
	/**
	 * Updates the labels on the screen according to the new configuration.
	 * 
	 * @param languageId
	 */
	public final void updateLabels(short languageId)
	{
		// update language id used for stock information
		this.marketType = LanguageCodes.getLanguageId(languageId);
		
		// Each label is the status code, a dash and the localized text; for example, key "NEW"
		// maps to "NEW - " followed by the status_new string. Calling the method again overwrites
		// the same eight keys.
		this.statusLabels.put("NEW", "NEW - " + this.activity.getText(R.string.status_new).toString());
		this.statusLabels.put("WA", "WA - " + this.activity.getText(R.string.status_wa).toString());
		this.statusLabels.put("PRO", "PRO - " + this.activity.getText(R.string.status_pro).toString());
		this.statusLabels.put("Q", "Q - " + this.activity.getText(R.string.status_q).toString());
		this.statusLabels.put("REJ", "REJ - " + this.activity.getText(R.string.status_rej).toString());
		this.statusLabels.put("PEX", "PEX - " + this.activity.getText(R.string.status_pex).toString());
		this.statusLabels.put("FEX", "FEX - " + this.activity.getText(R.string.status_fex).toString());
		this.statusLabels.put("CAN", "CAN - " + this.activity.getText(R.string.status_can).toString());
		
		((RadioButton) rootView.findViewById(R.id.radio_default)).setText(this.activity.getText(R.string.radio_all_label));
		((RadioButton) rootView.findViewById(R.id.radio_second)).setText(this.activity.getText(R.string.radio_second_label));
		((RadioButton) rootView.findViewById(R.id.radio_third)).setText(this.activity.getText(R.string.radio_third_label));
		((TextView) rootView.findViewById(R.id.title_text)).setText(this.activity.getText(R.string.list_header_label));
	}
	
	/**
	 * Adds this tab, keyed by accountId, to the registries for trade, account, ticker and update
	 * callbacks, and sets it as the message callback.
	 */
	public final void register()
	{
		MessageDispatcher.getInstance().setCallback(this);
		
		ListenerRegistry.getInstance().registerTrade(this.accountId, (TradeListener)this);
		ListenerRegistry.getInstance().registerAccount(this.accountId, (AccountListener)this);
		ListenerDispatcher.getInstance().addTickerListener(this.accountId, this);
		
		ResponseListenerRegistry.getInstance().addUpdateCallback(this.accountId, this);
	}
	
	/**
	 * Removes the same entries by account id, and clears the message callback outright rather than
	 * by account.
	 */
	public final void unregister()
	{
		ListenerRegistry.getInstance().unregisterAccount(this.accountId);
		ListenerRegistry.getInstance().unregisterTrade(this.accountId);
		ListenerDispatcher.getInstance().removeTickerListener(this.accountId);
		MessageDispatcher.getInstance().clearCallback();
		
		ResponseListenerRegistry.getInstance().removeUpdateCallback(this.accountId);
	}
	
	/**
	 * Empties the caches and the visible list before sending the query, so rows and names from the
	 * previous reply are not shown while the new reply is pending.
	 */
	public final void refresh()
	{
		// clear all existing data before re-query
		this.clearCaches();
		this.adapter.clear();
		
		RequestSender.getInstance();
		RequestSender.sendQuery("");
	}
	
	/**
	 * Empties the names, codes, lot sizes and both code lists; the spread types, status labels and
	 * order lists stay as they are.
	 */
	public final void clearCaches()
	{
		this.stockNames.clear();
		this.stockCodes.clear();
		this.lotSizes.clear();
		this.hkexCodes.clear();
		this.shanghaiCodes.clear();
	}
	
	//================================================================================================================================================================
	// implementation of the tab content factory
	//================================================================================================================================================================
	@Override
	public final View createTabContent(String tag)
	{
		// Returns the same view built in the constructor on every call, whatever the tag.
		return this.rootView;
	}
	
	//================================================================================================================================================================
	// implements of button click listeners
	//================================================================================================================================================================
	@Override
	public final void onClick(View v)
	{
		// Refresh also forces the first radio ON. The progress dialog goes into the shared
		// OrderStatusColors slot, which SortOrdersTask or DismissLoadingTask later closes.
		if( v.equals(this.refreshButton) )
		{
			this.selectRadio(this.radioAll);
			this.clearCaches();
			this.refresh();
			
			OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) this.activity, this.activity.getText(R.string.loading).toString());
		}
		else if( v.equals(this.helpButton) )
		{
			new DisclaimerDialog2(this.activity).show();
		}
		else
		{
			// Each radio shows the dialog first, marks itself ON, then calls runInBackground with
			// 3, 2 or 1, the same numbers SortOrdersTask uses to pick a comparator.
			if( v.equals(this.radioThird) )
			{
				OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) this.activity, this.activity.getText(R.string.loading).toString());
				
				this.selectRadio(this.radioThird);
				MessageDispatcher.getInstance().runInBackground(3);
			}
			else if( v.equals(this.radioSecond) )
			{
				OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) this.activity, this.activity.getText(R.string.loading).toString());
				
				this.selectRadio(this.radioSecond);
				MessageDispatcher.getInstance().runInBackground(2);
			}
			else if( v.equals(this.radioAll) )
			{
				OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) this.activity, this.activity.getText(R.string.loading).toString());
				
				this.selectRadio(this.radioAll);
				MessageDispatcher.getInstance().runInBackground(1);
			}
		}
	}
	
	/**
	 * Switches the tags and drawables only when the chosen radio is OFF; choosing the radio
	 * already ON changes nothing, and any other button is ignored.
	 */
	private void selectRadio(RadioButton selectedRadio)
	{
		if( selectedRadio.equals(this.radioThird) )
		{
			if( ((Integer)this.radioThird.getTag()).equals(OrderStatusColors.FLAG_OFF) )
			{
				radioThird.setTag(OrderStatusColors.FLAG_ON);
				radioThird.setButtonDrawable( activity.getResources().getDrawable(R.drawable.radio_on) );
				radioSecond.setTag(OrderStatusColors.FLAG_OFF);
				radioSecond.setButtonDrawable( activity.getResources().getDrawable(R.drawable.radio_off) );
				radioAll.setTag(OrderStatusColors.FLAG_OFF);
				radioAll.setButtonDrawable( activity.getResources().getDrawable(R.drawable.radio_off) );
			}
		}
		else if( selectedRadio.equals(this.radioSecond) )
		{
			if( ((Integer)this.radioSecond.getTag()).equals(OrderStatusColors.FLAG_OFF) )
			{
				radioSecond.setTag(OrderStatusColors.FLAG_ON);
				radioSecond.setButtonDrawable( activity.getResources().getDrawable(R.drawable.radio_on) );
				radioThird.setTag(OrderStatusColors.FLAG_OFF);
				radioThird.setButtonDrawable( activity.getResources().getDrawable(R.drawable.radio_off) );
				radioAll.setTag(OrderStatusColors.FLAG_OFF);
				radioAll.setButtonDrawable( activity.getResources().getDrawable(R.drawable.radio_off) );
			}
		}
		else if( selectedRadio.equals(this.radioAll) )
		{
			if( ((Integer)this.radioAll.getTag()).equals(OrderStatusColors.FLAG_OFF) )
			{
				radioAll.setTag(OrderStatusColors.FLAG_ON);
				radioAll.setButtonDrawable( activity.getResources().getDrawable(R.drawable.radio_on) );
				radioSecond.setTag(OrderStatusColors.FLAG_OFF);
				radioSecond.setButtonDrawable( activity.getResources().getDrawable(R.drawable.radio_off) );
				radioThird.setTag(OrderStatusColors.FLAG_OFF);
				radioThird.setButtonDrawable( activity.getResources().getDrawable(R.drawable.radio_off) );
			}
		}
	}

	//================================================================================================================================================================
	// implementations of MessageCallback
	//================================================================================================================================================================
	@Override
	public final void onMessage(int action)
	{
		// sort and refresh data
		this.handler.post(new SortOrdersTask(this, action));
	}
	
	//============================================================================================================================================================================
	// interface implementations for the selection tabs
	//============================================================================================================================================================================
	@Override
	public final void setSelections(HashMap<String, Boolean> selections)
	{
		// Rebuilds displayedOrders from allOrders, keeping each order whose status maps to true.
		// Both lists must already exist, which only happens after onTrade, and every status
		// present must be a key in selections, since a missing key unboxes null.
		this.displayedOrders.clear();
		
		for( Order order : this.allOrders )
		{
			if( selections.get(order.getOrderStatus()) )
			{
				this.displayedOrders.add(order);
			}
		}
		
		// The click goes through onClick, which shows the dialog, marks the first radio ON and
		// calls runInBackground(1).
		radioAll.performClick();
	}
	
	@Override
	public final HashMap<Integer, Boolean> getSelections()
	{
		return this.checkedItems;
	}
	
	@Override
	public final void selectTab(String param)
	{
		new OrderCancelDialog(this.activity, param).show();
	}
	
	@Override
	public final void removeTab(String productCode)
	{
		// For "HKEX" and "SH-A" orders, productCode must parse as an int, and an uncached code
		// stores a null name; orders on any other exchange store an empty name.
		OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) this.activity, this.activity.getText(R.string.loading).toString());
		
		if( "HKEX".equals(this.selectedOrder.getExchangeCode()) || "SH-A".equals(this.selectedOrder.getExchangeCode()) )
		{
			String stockName = stockNames.get(Integer.valueOf(productCode));
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_NAME", stockName);
		}
		else
		{
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_NAME", "");
		}
		
		callback.onTabSelected("SINGLE_ORDER_DETAIL");
	}
	
	@Override
	public final void clearContent()
	{
		// Only "HKEX" orders go to MODIFY_ORDER; every other exchange, "SH-A" included, goes to
		// MODIFY_GLOBAL_ORDER.
		if( "HKEX".equals(this.selectedOrder.getExchangeCode()) )
		{
			callback.onTabSelected("MODIFY_ORDER");
		}
		else
		{
			callback.onTabSelected("MODIFY_GLOBAL_ORDER");
		}		
	}
	
	//================================================================================================================================================================
	// implements of account and trade listener interfaces
	//================================================================================================================================================================
	@Override
	public final void onAccount(CancelOrderResponse response)
	{
		// The response is handled on the handler's thread, where the task closes the progress
		// dialog and opens the detail dialog.
		this.handler.post(new ShowOrderPopupTask(this, response));
	}
	
	@Override
	public final void onTrade(OrderXmlHandler handler)
	{
		// Replaces the order list wholesale; displayedOrders becomes an unfiltered copy, so any
		// earlier filter from setSelections is dropped.
		this.allOrders = handler.getOrders();
		
		// display orders
		this.displayedOrders = new ArrayList<Order>();
		this.displayedOrders.addAll(this.allOrders);
		
		// collect the numeric codes for quote requests
		for( Order order : this.allOrders )
		{
			// Only numeric product codes are collected, once per exchange. For example, two "HKEX"
			// orders for "00005" add "00005" to hkexCodes only once. Codes from earlier replies
			// stay until clearCaches.
			if( AndroidHelper.isNumeric(order.getProductCode()) )
			{
				if( "HKEX".equals(order.getExchangeCode()) )
				{
					if( !this.hkexCodes.contains(order.getProductCode()) )
					{
						this.hkexCodes.add(order.getProductCode());
					}
				}
				else if( "SH-A".equals(order.getExchangeCode()) )
				{
					if( !this.shanghaiCodes.contains(order.getProductCode()) )
					{
						this.shanghaiCodes.add(order.getProductCode());
					}
				}
			}
		}
		
		// When there are orders, quotes are requested only for exchanges that have codes, and then
		// runInBackground(1) is called whether or not any quote was sent. When there are none, the
		// dialog is closed on the handler thread.
		if( this.allOrders.size() > 0 )
		{
			if( !(this.hkexCodes.size() == 0 && this.shanghaiCodes.size() == 0) )
			{
				// for hong kong codes
				if( this.hkexCodes.size() > 0 )
				{
					if( hkexCodes.size() > 0 )
					{
						// list out the fields
						ArrayList<String> fields = new ArrayList<String>();
						// Field ids sent with the quote request; replies whose input matches a
						// listed code are cached by onQuote.
						fields.add("A1");
						fields.add("A8");
						fields.add("A3");
						
						// The whole accumulated hkexCodes list is sent, with marketType mapped
						// through LanguageCode.getLanguage.
						RequestManager.getInstance().requestQuotes(SessionManager.getInstance().getBrokerId(), SessionManager.getInstance().getQuoteUserId(), SessionManager.getInstance().getTgt(), LanguageCode.getLanguage(marketType), false, hkexCodes, fields);
					}
					else
					{
						AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
					}
				}
				
				// for shanghai codes
				if( this.shanghaiCodes.size() > 0 )
				{
					if( shanghaiCodes.size() > 0 )
					{						
						// use the request dispatcher to send this service request
						try
						{
							// The "SH-A" codes go through a separate dispatcher and a different
							// LanguageCode mapping of the same marketType.
							RequestDispatcher.getInstance().sendBasicQuoteRequest(SessionManager.getInstance().getBrokerId(), SessionManager.getInstance().getQuoteUserId(), SessionManager.getInstance().getTgt(), com.evvevik.locale.LanguageCode.getInstance().codeOf(marketType), shanghaiCodes);
						}
						catch (IllegalArgumentException e)
						{
							// Either failure is printed and dropped, so onTrade still goes on to
							// call runInBackground(1).
							e.printStackTrace();
						}
						catch (LibraryNotLoadedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			
			// sort data in all type
			MessageDispatcher.getInstance().runInBackground(1);
		}
		else
		{
			// close the progress dialog
			this.handler.post(new DismissLoadingTask(this));
		}
	}
	
	@Override
	public final void onQuote(StockList list)
	{
		// Set once any row is cached, so the title update and re-sort run only when cached data
		// may have changed.
		boolean stockChange = false;
		// cache the data
		for( StockRow row : list.getItems() )
		{
			// A requested id such as "00005.HK" is matched against the list after dropping ".HK".
			if( this.hkexCodes.contains(row.getInput().replace(".HK","")) )
			{
				// The cache key is parsed from the row's code and the displayed name is its
				// name. Rows with an empty or non-numeric code are skipped.
				if( row.getCode() != null && row.getCode().length() > 0 && AndroidHelper.isNumeric(row.getCode()) )
				{
					// Parsing drops leading zeros: code "00005" becomes key 5, the same key
					// onItemClick gets from Integer.valueOf("00005").
					int pCode = Integer.parseInt(row.getCode());
					this.stockNames.put(pCode, row.getName());
					this.lotSizes.put(pCode, row.getLotSize());
					this.spreadTypes.put(pCode, row.getSpreadType());
					
					stockChange = true;
				}
			}
		}
		
		// refresh data display if necessary
		if( stockChange )
		{
			// The title comes from the whole list, including rows that were not cached.
			this.handler.post(new UpdateTotalTask(this, list));
			
			// sort and refresh data
			MessageDispatcher.getInstance().runInBackground(1);
		}
	}
	
	//================================================================================================================================================================
	// implements listeners related to the listview
	//================================================================================================================================================================
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Stores the tapped order, then its cached name, lot size and spread type, in SessionStore
		// before opening the action dialog.
		Order order = (Order) this.adapter.getItem(position);
		
		this.selectedOrder = order; 
		SessionStore.getInstance().put("ORDER_BOOK_ORDER", selectedOrder);
		
		try
		{
			// Each lookup is separate: a non-numeric code throws and stores that lookup's fallback
			// ("" or -1), while a numeric code with no cached entry stores null.
			String stockName = stockNames.get(Integer.valueOf(order.getProductCode()));
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_NAME", stockName);
		}
		catch( Exception ex )
		{
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_NAME", "");
		}
		
		try
		{
			Integer lotSize = lotSizes.get(Integer.valueOf(order.getProductCode()));
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_LOT_SIZE", lotSize);
		}
		catch ( Exception ex )
		{
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_LOT_SIZE", Integer.valueOf(-1));
		}
		
		try
		{
			Byte spreadType = spreadTypes.get(Integer.valueOf(order.getProductCode()));
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_SPREAD_TYPE", spreadType);
		}
		catch ( Exception ex )
		{
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_SPREAD_TYPE", Byte.valueOf((byte)-1));
		}
		
		// open the selected stock on a dialog
		new OrderActionDialog(this.activity, this).show();
	}

	//================================================================================================================================================================
	// implements from UpdateCallback related the quotes data update
	//================================================================================================================================================================
	@Override
	public final void onUpdate(AccountSession quote)
	{
		// Only symbols in shanghaiCodes are cached; a symbol that is not an int, or a quote that
		// is not a SecurityInfo, throws and is skipped before the sort with mode 1 is posted.
		for( String symbol : quote.getQuotes().keySet() )
		{
			if( this.shanghaiCodes.contains(symbol) )
			{
				try
				{
					this.stockNames.put(Integer.valueOf(symbol), ((SecurityInfo) quote.getQuotes().get(symbol)).getName());
				}
				catch ( Exception e )
				{
					;
				}
			}
		}
		
		// sort and refresh data
		this.onMessage(1);
	}
}
