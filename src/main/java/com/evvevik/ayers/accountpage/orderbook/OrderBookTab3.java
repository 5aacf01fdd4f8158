/*
 * Builds and drives an order-book tab for one account: it shows the account's orders in a list and
 * offers refresh, info and three sort buttons. Order lists arrive through onTrade, which collects
 * numeric HKEX and SH-A product codes and requests their names. Names come back through
 * onAccount(ReferenceDataResponse) and onUpdate, and lot sizes and spread types through
 * onPosition; all are cached in maps keyed by product code. List changes are posted to the handler
 * as RefreshListTask2, which sorts shownOrders and refills the adapter. Tapping an order stores it
 * and its cached data in SessionStore and opens OrderActionDialog, whose choices return here
 * through selectTab, removeTab and clearContent. applyLocale and registerListeners are expected to
 * run before data arrives, and every long step shares the single progress dialog in
 * OrderStatusColors.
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

import com.evvevik.session.SessionManager;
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
import com.evvevik.ayers.response.CancelOrderResponse;
import com.evvevik.ayers.response.OrderXmlHandler;
import com.evvevik.ayers.response.OrderXmlHandler.Order;
import com.evvevik.gui.disclaimer.DisclaimerDialog;
import com.evvevik.gui.settings.LanguageCodes;
import com.evvevik.callback.PositionListener;
import com.evvevik.callback.RejectListener;
import com.evvevik.connection.RequestSender;
import com.evvevik.error.StatusException;
import com.evvevik.market.response.ReferenceDataResponse;
import com.evvevik.market.response.WarrantDetail;
import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.callbacks.UpdateCallback;
import com.evvevik.dispatch.RequestDispatcher;
import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.locale.LanguageCode;
import com.evvevik.quote.xml.AccountSession;
import com.evvevik.model.SecurityInfo;
import com.evvevik.util.helper.AndroidHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class OrderBookTab3
	implements
		View.OnClickListener,
		AdapterView.OnItemClickListener,
		TabHost.TabContentFactory,
		SelectionState,
		TabListener,
		MessageCallback,
		AccountListener,
		TradeListener,
		UpdateCallback,
		PositionListener,
		RejectListener
{
	/**
	 * Created on the thread that runs the constructor; callbacks post their list and dialog work
	 * through it so that work runs on that thread.
	 */
	private Handler handler = null;
	/**
	 * Receives the navigation ids "SINGLE_ORDER_DETAIL", "MODIFY_ORDER" and "MODIFY_GLOBAL_ORDER",
	 * and is also handed to OrderDetailDialog.
	 */
	TabChangeListener callback = null;
	/**
	 * Language id set by applyLocale (2 until then); sent with every code-list request, given to
	 * the adapter and converted by LanguageCode.codeOf for SH-A quote requests.
	 */
	byte filterType = 2;
	Activity activity = null;
	/**
	 * Key for every listener registration and removal, and sent with each code-list request.
	 */
	private byte accountId = -1;
	ConcurrentHashMap<String, Integer> orderIndexByKey = null;
	/**
	 * Product code to stock name; filled from reference data for HKEX codes and from quote updates
	 * for SH-A codes, then read on item taps and by the adapter.
	 */
	ConcurrentHashMap<Integer, String> stockNames = null;
	/**
	 * Product code to lot size, filled by onPosition from the detail's reference value.
	 */
	private ConcurrentHashMap<Integer, Integer> lotSizes = null;
	private ConcurrentHashMap<Integer, String> pendingStockNames = null;
	private ConcurrentHashMap<Integer, Byte> spreadTypes = null;
	/**
	 * Status code to display label such as "REJ - " followed by the localized text; filled by
	 * applyLocale and passed to the adapter.
	 */
	HashMap<String, String> statusLabels = null;
	/**
	 * Numeric HKEX product codes from the order lists, kept free of duplicates and across loads
	 * until clearCaches runs.
	 */
	private ArrayList<Integer> pendingHkexIds = null;
	/**
	 * SH-A product codes kept as strings so they can be matched directly against security codes in
	 * onUpdate.
	 */
	private ArrayList<String> pendingShaCodes = null;
	
	private Button infoButton = null;
	private ImageButton refreshButton = null;
	private RadioButton radioDefault = null;
	private RadioButton radioSecond = null;
	private RadioButton radioThird = null;
	
	/**
	 * Full list from the latest onTrade; setSelections filters from it.
	 */
	private ArrayList<Order> allOrders = null;
	/**
	 * Orders actually displayed; null until the first onTrade, and sorted in place by
	 * RefreshListTask2.
	 */
	ArrayList<Order> shownOrders = null;
	
	/**
	 * Set only by onItemClick; removeTab and clearContent read its exchange code, so they depend
	 * on a tap having happened first.
	 */
	private Order selectedOrder = null;
	
	/**
	 * Inflates the layout once and wires every button to this listener; radioDefault starts as the
	 * selected sort option.
	 */
	@SuppressLint("InflateParams")
	public OrderBookTab3(Activity activity, byte accountId, TabChangeListener callback)
	{
		super();
		this.activity = activity;
		this.callback = callback;
		this.accountId = accountId;
		handler = new Handler();
		// checkedStates is declared further down but must exist before getSelections is called.
		checkedStates = new HashMap<Integer, Boolean>();
		orderIndexByKey = new ConcurrentHashMap<String, Integer>();
		stockNames = new ConcurrentHashMap<Integer, String>();
		lotSizes = new ConcurrentHashMap<Integer, Integer>();
		pendingStockNames = new ConcurrentHashMap<Integer, String>();
		
		spreadTypes = new ConcurrentHashMap<Integer, Byte>();
		statusLabels = new HashMap<String, String>();
		pendingHkexIds = new ArrayList<Integer>();
		pendingShaCodes = new ArrayList<String>();
		contentView = activity.getLayoutInflater().inflate(R.layout.order_book_tab, null);
		
		infoButton = (Button)contentView.findViewById(R.id.info_button);
		infoButton.setOnClickListener(this);
		refreshButton = (ImageButton)contentView.findViewById(R.id.refresh_button);
		refreshButton.setOnClickListener(this);
		
		radioDefault = (RadioButton)contentView.findViewById(R.id.radio_default);
		radioDefault.setOnClickListener(this);
		radioSecond = (RadioButton)contentView.findViewById(R.id.radio_second);
		radioSecond.setOnClickListener(this);
		radioThird = (RadioButton)contentView.findViewById(R.id.radio_third);
		radioThird.setOnClickListener(this);
		DisplayMetrics metrics = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Narrow screens get a fixed left padding on the sort buttons
		if (metrics.widthPixels <= 480)
		{
			// Converts 20 dp to pixels using the screen density, e.g. a density of 1.5 gives 30
			// px; the cast drops any fraction.
			int px = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				20,
				this.activity.getResources().getDisplayMetrics());
			radioDefault.setPadding(px, 0, 0, 0);
			radioSecond.setPadding(px, 0, 0, 0);
			radioThird.setPadding(px, 0, 0, 0);
		}
		
		// The Integer flag tags, not the RadioButton checked state, record which sort option is
		// selected; updateRadioState casts them back to Integer.
		radioDefault.setTag(OrderStatusColors.FLAG_ON);
		radioDefault.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_checked));
		radioSecond.setTag(OrderStatusColors.FLAG_OFF);
		radioSecond.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unchecked));
		radioThird.setTag(OrderStatusColors.FLAG_OFF);
		radioThird.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unchecked));
		// Starts empty; RefreshListTask2 fills it through setData.
		adapter = new OrderAdapter(activity);
		orderList = (ListView)contentView.findViewById(R.id.order_list);
		orderList.setOnItemClickListener(this);
		orderList.setAdapter(adapter);
	}
	
	/**
	 * Sets the language id and builds each status label by prefixing the raw code, so "NEW" maps
	 * to "NEW - " plus the localized string; the radio and title texts are looked up again by id.
	 */
	public final void applyLocale(short languageCode)
	{
		filterType = LanguageCodes.getLanguageId(languageCode);
		statusLabels.put("NEW", "NEW - " + activity.getText(R.string.status_new).toString());
		statusLabels.put("WA", "WA - " + activity.getText(R.string.status_wa).toString());
		statusLabels.put("PRO", "PRO - " + activity.getText(R.string.status_pro).toString());
		statusLabels.put("Q", "Q - " + activity.getText(R.string.status_q).toString());
		statusLabels.put("REJ", "REJ - " + activity.getText(R.string.status_rej).toString());
		statusLabels.put("PEX", "PEX - " + activity.getText(R.string.status_pex).toString());
		statusLabels.put("FEX", "FEX - " + activity.getText(R.string.status_fex).toString());
		statusLabels.put("CAN", "CAN - " + activity.getText(R.string.status_can).toString());
		((RadioButton)contentView.findViewById(R.id.radio_default)).setText(activity.getText(R.string.radio_default_label));
		((RadioButton)contentView.findViewById(R.id.radio_second)).setText(activity.getText(R.string.radio_second_label));
		((RadioButton)contentView.findViewById(R.id.radio_third)).setText(activity.getText(R.string.radio_third_label));
		((TextView)contentView.findViewById(R.id.title_text)).setText(activity.getText(R.string.title_label));
	}
	
	/**
	 * Registers this tab with six sources under accountId; unregisterListeners removes the same
	 * six.
	 */
	public final void registerListeners()
	{
		com.evvevik.ayers.accountpage.dispatch.MessageDispatcher.getInstance().setCallback(this);
		ListenerRegistry.getInstance().registerTrade(accountId, this);
		ListenerRegistry.getInstance().registerAccount(accountId, this);
		com.evvevik.connection.MessageDispatcher.getInstance().addRejectHandler(accountId, this);
		com.evvevik.connection.MessageDispatcher.getInstance().addPositionHandler(accountId, this);
		ResponseListenerRegistry.getInstance().addUpdateCallback(Byte.valueOf(accountId), this);
	}
	
	public final void unregisterListeners()
	{
		ListenerRegistry.getInstance().unregisterTrade(accountId);
		ListenerRegistry.getInstance().unregisterAccount(accountId);
		com.evvevik.connection.MessageDispatcher.getInstance().removeRejectHandler(accountId);
		com.evvevik.connection.MessageDispatcher.getInstance().removePositionHandler(accountId);
		com.evvevik.ayers.accountpage.dispatch.MessageDispatcher.getInstance().clearCallback();
		ResponseListenerRegistry.getInstance().removeUpdateCallback(Byte.valueOf(accountId));
	}
	
	/**
	 * Sends requests for the given codes at most five per request; an empty list only closes the
	 * progress dialog.
	 */
	private void requestQuotes(ArrayList<Integer> fieldCodes)
	{
		int size = fieldCodes.size();
		if (size <= 0)
		{
			AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
		}
		else
		{
			// Codes are requested in batches of at most five
			if (size > 5)
			{
				// Ceiling division: 12 codes give 2 + 1 = 3 requests, carrying 5, 5 and 2 codes.
				int maxRequests = (size / 5) + ((size % 5 > 0) ? 1 : 0);
				for (int i = 0; i < maxRequests; i++)
				{
					ArrayList<Integer> list = new ArrayList<Integer>();
					for (int j = 0; j < 5; j++)
					{
						// Stops the last batch at the end of the list when the size is not a
						// multiple of five.
						if (i*5+j < size)
						{
							list.add(fieldCodes.get(i*5+j));
						}
					}
					
					// A StatusException ends only this batch; the remaining batches are still
					// sent.
					try
					{
						RequestSender.getInstance();
						RequestSender.requestCodeList(accountId, list, filterType);
					}
					catch (StatusException e)
					{

					}
				}
			}
			else
			{
				try
				{
					RequestSender.getInstance();
					RequestSender.requestCodeList(accountId, fieldCodes, filterType);
				}
				catch (StatusException e)
				{
				}
			}
		}
	}
	
	/**
	 * Empties the caches and the visible list before sending the query, so data from the previous
	 * load is gone before new data arrives.
	 */
	public final void reload()
	{
		clearCaches();
		adapter.clear();
		com.evvevik.ayers.session.RequestSender.sendQuery("");
	}
	
	/**
	 * Cancels both the code list and the code subscription for the HKEX codes only; each call
	 * catches its own exception, so the second still runs if the first fails.
	 */
	public final void refreshPendingStocks()
	{
		try
		{
			RequestSender.getInstance();
			RequestSender.cancelCodeList(accountId, pendingHkexIds, filterType);
		}
		catch (StatusException e)
		{
		}
		try
		{
			RequestSender.getInstance();
			RequestSender.cancelCodeSubscription(accountId, pendingHkexIds);
		}
		catch (StatusException e)
		{
		}
	}
	
	/**
	 * Keeps spreadTypes and statusLabels; only names, lot sizes and the pending code lists are
	 * emptied.
	 */
	public final void clearCaches()
	{
		stockNames.clear();
		pendingStockNames.clear();
		lotSizes.clear();
		pendingHkexIds.clear();
		pendingShaCodes.clear();
	}
	
	private View contentView = null;
	
	private ListView orderList = null;
	
	OrderAdapter adapter = null;
	
	/**
	 * Returns the one view built in the constructor whatever the tag.
	 */
	@Override
	public final View createTabContent(String tag)
	{
		return contentView;
	}
	
	/**
	 * Each branch that starts a load stores a new progress dialog in the shared OrderStatusColors
	 * field for a posted task to dismiss; the sort numbers 1, 2 and 3 passed to runInBackground
	 * match the cases in RefreshListTask2.
	 */
	@Override
	public final void onClick(View v)
	{
		// Refresh also resets the sort selection to the default option before reloading.
		if (v.equals(refreshButton))
		{
			updateRadioState(radioDefault);
			clearCaches();
			reload();
			OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) activity, activity.getText(R.string.loading_message).toString());
		}
		else if (v.equals(infoButton))
		{
			new DisclaimerDialog(activity).show();
		}
		else if (v.equals(radioThird))
		{
			OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) activity, activity.getText(R.string.loading_message).toString());
			updateRadioState(radioThird);
			MessageDispatcher.getInstance();
			MessageDispatcher.runInBackground(3);
		}
		else if (v.equals(radioSecond))
		{
			OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) activity, activity.getText(R.string.loading_message).toString());
			updateRadioState(radioSecond);
			MessageDispatcher.getInstance();
			MessageDispatcher.runInBackground(2);
		}
		else if (v.equals(radioDefault))
		{
			OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) activity, activity.getText(R.string.loading_message).toString());
			updateRadioState(radioDefault);
			MessageDispatcher.getInstance();
			MessageDispatcher.runInBackground(1);
		}
	}
	
	/**
	 * Acts only when the chosen button is currently off: it turns that one on and the other two
	 * off, so clicking the already selected option changes nothing.
	 */
	private void updateRadioState(RadioButton which)
	{
		if (which.equals(radioThird))
		{
			if (((Integer) radioThird.getTag()).equals(OrderStatusColors.FLAG_OFF))
			{
				radioThird.setTag(OrderStatusColors.FLAG_ON);
				radioThird.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_checked));
				radioSecond.setTag(OrderStatusColors.FLAG_OFF);
				radioSecond.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unchecked));
				radioDefault.setTag(OrderStatusColors.FLAG_OFF);
				radioDefault.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unchecked));
			}
		}
		else if (which.equals(radioSecond))
		{
			if (((Integer) radioSecond.getTag()).equals(OrderStatusColors.FLAG_OFF))
			{
				radioSecond.setTag(OrderStatusColors.FLAG_ON);
				radioSecond.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_checked));
				radioThird.setTag(OrderStatusColors.FLAG_OFF);
				radioThird.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unchecked));
				radioDefault.setTag(OrderStatusColors.FLAG_OFF);
				radioDefault.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unchecked));
			}
		}
		else if (which.equals(radioDefault))
		{
			if (((Integer) radioDefault.getTag()).equals(OrderStatusColors.FLAG_OFF))
			{
				radioDefault.setTag(OrderStatusColors.FLAG_ON);
				radioDefault.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_checked));
				radioSecond.setTag(OrderStatusColors.FLAG_OFF);
				radioSecond.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unchecked));
				radioThird.setTag(OrderStatusColors.FLAG_OFF);
				radioThird.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_unchecked));
			}
		}
	}
	
	@Override
	public final void onAccount(ReferenceDataResponse response)
	{
		storeStockNames(response);
	}
	
	/**
	 * Synchronized on this tab. A null response or an empty name map does nothing; each code with
	 * a non-empty name is cached and sent in its own one-code request with both flags false.
	 */
	private synchronized void storeStockNames(ReferenceDataResponse resp)
	{
		if (resp == null || resp.getStockNames().size() <= 0)
		{
			return;
		}
		Set<Integer> keys = resp.getStockNames().keySet();
		for (Integer key : keys)
		{
			if (resp.getStockName(key.intValue()) != null && !"".equals(resp.getStockName(key.intValue())))
			{
				stockNames.put(key, resp.getStockName(key.intValue()));
				ArrayList<Integer> ufc = new ArrayList<Integer>();
				ufc.add(key);
				try
				{
					RequestSender.getInstance();
					RequestSender.sendCodeListWithFlags(accountId, ufc, false, false);
				}
				catch (StatusException e)
				{

				}
			}
			else
			{
				// The key is an Integer, so this removes that code by value, not by index, e.g.
				// code 5 is removed wherever it sits in the list.
				pendingHkexIds.remove(key);
			}
		}
	}
	
	/**
	 * Returned as-is by getSelections; nothing shown here fills it.
	 */
	private HashMap<Integer, Boolean> checkedStates = null;
	
	/**
	 * Caches lot size and spread type under the detail's field code, then requests a refresh with
	 * the default sort.
	 */
	@Override
	public final void onPosition(WarrantDetail detail)
	{
		lotSizes.put(detail.getFieldCode(), detail.getRefValue());
		spreadTypes.put(detail.getFieldCode(), detail.getSuffix());
		MessageDispatcher.getInstance();
		MessageDispatcher.runInBackground(1);
	}
	
	/**
	 * msg is the sort case for RefreshListTask2; posting moves the refresh onto the handler's
	 * thread.
	 */
	@Override
	public final void onMessage(int msg)
	{
		handler.post(new RefreshListTask2(this, msg));
	}
	
	/**
	 * Rebuilds shownOrders from allOrders, keeping orders whose status maps to true; selections
	 * must hold an entry for every status present, and onTrade must have run. performClick then
	 * runs onClick for the default sort.
	 */
	@Override
	public final void setSelections(HashMap<String, Boolean> selections)
	{
		shownOrders.clear();
		for (Order o : allOrders)
		{
			if (selections.get(o.getOrderStatus()).booleanValue())
			{
				shownOrders.add(o);
			}
		}
		radioDefault.performClick();
	}
	
	@Override
	public final HashMap<Integer, Boolean> getSelections()
	{
		return checkedStates;
	}
	
	@Override
	public final void selectTab(String tabId) {
		new OrderCancelDialog(activity, tabId).show();
	}
	
	/**
	 * For HKEX and SH-A orders tabId is parsed as an integer product code to look up the cached
	 * name; other exchanges store an empty name before opening the single-order detail.
	 */
	@Override
	public final void removeTab(String tabId) { 
		OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) activity, activity.getText(R.string.loading_message).toString());
		if ("HKEX".equals(selectedOrder.getExchangeCode()) || "SH-A".equals(selectedOrder.getExchangeCode()))
		{
			String stockName = stockNames.get(Integer.valueOf(tabId));
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_NAME", stockName);
		}
		else
		{
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_NAME", "");
		}
		callback.onTabSelected("SINGLE_ORDER_DETAIL");
	}
	
	/**
	 * HKEX orders go to the local modify screen; every other exchange goes to the global one.
	 */
	@Override
	public final void clearContent() {
		if ("HKEX".equals(selectedOrder.getExchangeCode()))
		{
			callback.onTabSelected("MODIFY_ORDER");
		}
		else
		{
			callback.onTabSelected("MODIFY_GLOBAL_ORDER");
		}
	}
	
	/**
	 * Posted so the detail dialog is built on the handler's thread.
	 */
	@Override
	public final void onAccount(CancelOrderResponse response) {
		handler.post(new ShowOrderDetailTask2(this, response));
	}
	
	/**
	 * Replaces both lists with the new orders and adds each numeric product code to the pending
	 * list for its exchange. For example, codes "700", "700" and SH-A "600519" give pendingHkexIds
	 * [700] and pendingShaCodes ["600519"].
	 */
	@Override
	public final void onTrade(OrderXmlHandler orderHandler)
	{
		allOrders = orderHandler.getOrders();
		shownOrders = new ArrayList<Order>();
		shownOrders.addAll(allOrders);
		for (Order o : allOrders)
		{
			// Non-numeric codes are skipped because they are later parsed with Integer.valueOf.
			if (AndroidHelper.isNumeric(o.getProductCode()))
			{
				if ("HKEX".equals(o.getExchangeCode()))
				{
					if (!pendingHkexIds.contains(Integer.valueOf(o.getProductCode())))
					{
						pendingHkexIds.add(Integer.valueOf(o.getProductCode()));
					}
				}
				else if ("SH-A".equals(o.getExchangeCode()))
				{
					if (!pendingShaCodes.contains(o.getProductCode()))
					{
						pendingShaCodes.add(o.getProductCode());
					}
				}
			}
		}
		// An empty list posts only the dismiss task, because no refresh follows.
		if (allOrders.size() <= 0)
		{
			handler.post(new DismissProgressTask(this));
		}
		else
		{
			if (!(pendingHkexIds.size() == 0 && pendingShaCodes.size() == 0))
			{
				if (pendingHkexIds.size() > 0)
				{
					requestQuotes(pendingHkexIds);
				}
				if (pendingShaCodes.size() > 0)
				{
					ArrayList<String> codes = pendingShaCodes;
					if (codes.size() > 0)
					{
						try
						{
							RequestDispatcher dispatcher = RequestDispatcher.getInstance();
							// Broker id, quote user id and tgt are read from the session for each
							// request.
							int brokerId = SessionManager.getInstance().getBrokerId();
							String quoteUserId = SessionManager.getInstance().getQuoteUserId();
							String tgt = SessionManager.getInstance().getTgt();
							LanguageCode.getInstance();
							dispatcher.sendBasicQuoteRequest(
								brokerId,
								quoteUserId,
								tgt,
								LanguageCode.codeOf(filterType), codes);
						}
						catch (IllegalArgumentException e)
						{
							e.printStackTrace();
						}
						catch (LibraryNotLoadedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			// The default-sort refresh is requested even when no code lookups were sent.
			MessageDispatcher.getInstance();
			MessageDispatcher.runInBackground(1);
		}
	}
	
	/**
	 * Stores the tapped order, then its name, lot size and spread type in SessionStore. Each
	 * lookup has its own try, so a non-numeric product code falls back to "", -1 or -1 separately.
	 * A numeric code with no cached entry stores the null that get returns.
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Order o = (Order) adapter.getItem(position);
		selectedOrder = o;
		SessionStore.getInstance().put("ORDER_BOOK_ORDER", selectedOrder);
		try
		{
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_NAME", stockNames.get(Integer.valueOf(o.getProductCode())));
		}
		catch (Exception e)
		{
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_NAME", "");
		}
		try
		{
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_LOT_SIZE", lotSizes.get(Integer.valueOf(o.getProductCode())));
		}
		catch (Exception e)
		{
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_LOT_SIZE", Integer.valueOf(-1));
		}
		try
		{
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_SPREAD_TYPE", spreadTypes.get(Integer.valueOf(o.getProductCode())));
		}
		catch (Exception e)
		{
			SessionStore.getInstance().put("ORDER_BOOK_STOCK_SPREAD_TYPE", Byte.valueOf((byte) -1));
		}
		new OrderActionDialog(activity, this).show();
	}
	
	/**
	 * Caches the short name of every security whose code is a pending SH-A code; codes that fail
	 * Integer.valueOf are skipped. onMessage(1) runs once per security, including non-matching
	 * ones, so each posts its own refresh.
	 */
	@Override
	public final void onUpdate(AccountSession session)
	{
		for (SecurityInfo security : session.getSecurities())
		{
			String key = security.getCode();
			if (pendingShaCodes.contains(key))
			{
				try
				{
					stockNames.put(Integer.valueOf(key), security.getShortName());
				}
				catch (Exception e)
				{
				}
			}
			onMessage(1);
		}
	}
}
