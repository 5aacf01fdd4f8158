/*
 * Shows an existing order on a tab so the user can pick a new price and quantity and send an
 * amendment. The owner calls the constructor, applyLabels and setOrderType, then loadOrderData,
 * populateViews and registerListeners; loadOrderData reads the order and stock details from
 * SessionStore, and orderMode decides which of the two order types is used. The price and quantity
 * spinners list up to 50 steps above and below a centre value, using the spread table and the lot
 * size. Selections feed one shared OrderAmendDialog. The MT_SNAPSHOT_BMP permission switches
 * quotes between snapshot code-list requests with balance callbacks and streamed quotes with
 * ticker callbacks.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.session.SessionManager;
import com.evvevik.ayers.accountpage.callback.NumericCallback;
import com.evvevik.ayers.accountpage.callback.TabChangeListener;
import com.evvevik.ayers.accountpage.dialog.DecimalInputDialog;
import com.evvevik.ayers.accountpage.dialog.IntegerInputDialog;
import com.evvevik.ayers.accountpage.dialog.OrderAmendDialog;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.response.OrderListResponse;
import com.evvevik.ayers.response.OrderXmlHandler;
import com.evvevik.ayers.tradepage.labels.TradeLabels;
import com.evvevik.gui.disclaimer.DisclaimerDialog2;
import com.evvevik.gui.settings.LanguageCodes;
import com.evvevik.marketdata.language.LanguageCode;
import com.evvevik.marketdata.listener.RefreshListener;
import com.evvevik.marketdata.listener.TickerListener;
import com.evvevik.marketdata.manager.ListenerDispatcher;
import com.evvevik.marketdata.manager.MarketDataStore;
import com.evvevik.marketdata.manager.RequestManager;
import com.evvevik.d.model.PriceData;
import com.evvevik.d.model.StockList;
import com.evvevik.callbacks.BalanceCallback;
import com.evvevik.dispatch.RequestDispatcher;
import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.quote.xml.AccountSession;
import com.evvevik.util.common.PriceFormatter;
import com.evvevik.util.helper.AndroidHelper;
import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the tab content and as the callback target for clicks, spinner selections, numeric
 * input dialogs, refreshes, quotes and balance responses, so all of these meet in one instance.
 */
public final class ModifyOrderTab implements View.OnClickListener, AdapterView.OnItemSelectedListener, TabHost.TabContentFactory, NumericCallback, com.evvevik.ayers.accountpage.callback.RefreshListener, RefreshListener, TickerListener, BalanceCallback {
	
	/**
	 * Static, so one amend dialog is shared by every instance; a new one opens only while this is
	 * null, and onRefresh2 clears it.
	 */
	private static OrderAmendDialog amendDialog = null;
	
	private Handler handler = null;
	
	private TabChangeListener tabListener = null;
	
	/**
	 * Set by setOrderType. Value 1 means the order is an OrderListResponse.Order and 2 means it is
	 * an OrderXmlHandler.Order; any other value makes loading, display, history and amend do
	 * nothing.
	 */
	private byte orderMode = -1;
	
	int stockCode = -1;
	
	/**
	 * Key into priceDataMap for the spread table; populatePriceSpinner returns at once while this
	 * is still negative.
	 */
	private byte spreadType = (byte) -1;
	
	String stockName = null;
	
	/**
	 * Step used by populateQuantitySpinner; loaded from SessionStore by loadOrderData.
	 */
	private int lotSize = -1;
	
	private Button priceButton = null;
	private Button quantityButton = null;
	private Button historyButton = null;
	private Button helpButton = null;
	private Button refreshButton = null;
	private Button orderButton = null;
	
	private RadioButton buyRadio = null;
	
	private TextView priceView = null;
	
	TextView quantityView = null;
	
	private TextView lowerBoundView = null;
	private TextView upperBoundView = null;
	
	private RelativeLayout lowerBoundRow = null;
	private RelativeLayout upperBoundRow = null;
	
	/**
	 * At most one of xmlOrder and listOrder is set by loadOrderData, and that one matches
	 * orderMode.
	 */
	private OrderXmlHandler.Order xmlOrder = null;
	
	private OrderListResponse.Order listOrder = null;
	
	private ArrayAdapter<String> quantityAdapter = null;
	private ArrayAdapter<String> priceAdapter = null;
	
	private Spinner priceSpinner = null;
	private Spinner quantitySpinner = null;
	
	View rootView = null;
	
	/**
	 * Replaced in applyLabels and turned into a language string for streamed quote requests in
	 * refreshOrder.
	 */
	private byte languageId = 2;
	
	Activity activity = null;
	
	String remark = null;
	
	private LayoutInflater inflater = null;
	
	private byte pageType = -1;
	
	/**
	 * Stays null until MarketDataStore reports its map as loaded; populatePriceSpinner looks up
	 * spreads in it.
	 */
	private HashMap<Byte, PriceData> priceDataMap = null;
	
	/**
	 * Package-private; updateLabels reads it to choose the quote-mode text, and the constructor
	 * sets it when snapshot permission is present.
	 */
	boolean snapshotMode = false;
	
	/**
	 * Shown after the quote-count prefix by updateLabels, but only without snapshot permission.
	 */
	int pendingCount = 0;
	
	/**
	 * Inflates the layout once and wires every clickable view to this instance; createTabContent
	 * later returns that same view.
	 */
	public ModifyOrderTab(Activity activity, TabChangeListener listener, byte pageType) {
		super();
		this.pageType = pageType;
		this.tabListener = listener;
		this.activity = activity;
		
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.modify_order_tab, null);
		
		// find views
		priceView = (TextView) rootView.findViewById(R.id.priceValue);
		changeView = (TextView) rootView.findViewById(R.id.changeValue);
		quantityView = (TextView) rootView.findViewById(R.id.quantityValue);
		lowerBoundView = (TextView) rootView.findViewById(R.id.lowerBoundValue);
		lowerBoundRow = (RelativeLayout) rootView.findViewById(R.id.lowerBoundRow);
		lowerBoundRow.setOnClickListener(this);
		upperBoundView = (TextView) rootView.findViewById(R.id.upperBoundValue);
		upperBoundRow = (RelativeLayout) rootView.findViewById(R.id.upperBoundRow);
		upperBoundRow.setOnClickListener(this);
		
		// With snapshot permission the lower and upper bound rows are hidden, so their click
		// handlers cannot be reached.
		if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")) {
			lowerBoundRow.setVisibility(View.GONE);
			upperBoundRow.setVisibility(View.GONE);
		}
		
		historyButton = (Button) rootView.findViewById(R.id.historyButton);
		historyButton.setOnClickListener(this);
		
		helpButton = (Button) rootView.findViewById(R.id.helpButton);
		helpButton.setOnClickListener(this);
		
		refreshButton = (Button) rootView.findViewById(R.id.refreshButton);
		refreshButton.setOnClickListener(this);
		
		priceButton = (Button) rootView.findViewById(R.id.priceButton);
		priceButton.setOnClickListener(this);
		
		quantityButton = (Button) rootView.findViewById(R.id.quantityButton);
		quantityButton.setOnClickListener(this);
		
		orderButton = (Button) rootView.findViewById(R.id.orderButton);
		orderButton.setOnClickListener(this);
		
		quantitySpinner = (Spinner) rootView.findViewById(R.id.quantitySpinner);
		quantityAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
		quantityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		quantityAdapter.clear();
		
		quantitySpinner.setAdapter(quantityAdapter);
		quantitySpinner.setOnItemSelectedListener(this);
		
		priceSpinner = (Spinner) rootView.findViewById(R.id.priceSpinner);
		priceAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
		priceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		priceAdapter.clear();
		
		priceSpinner.setAdapter(priceAdapter);
		priceSpinner.setOnItemSelectedListener(this);
		
		buyRadio = (RadioButton) rootView.findViewById(R.id.buyRadio);
		
		if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")) {
			snapshotMode = true;
		}
		
		// Built with no Looper argument, so it is bound to the constructing thread, and every
		// later handler.post runs there.
		handler = new Handler();
	}
	
	/**
	 * The code is mapped to languageId for quote requests. Label texts come from the activity's
	 * resources.
	 */
	public final void applyLabels(short code) {
		languageId = LanguageCodes.getLanguageId(code);
		
		((TextView) rootView.findViewById(R.id.titleLabel)).setText(activity.getText(R.string.titleLabel));
		((Button) rootView.findViewById(R.id.historyButton)).setText(activity.getText(R.string.history));
		((TextView) rootView.findViewById(R.id.productLabel)).setText(activity.getText(R.string.productLabel));
		
		((TextView) rootView.findViewById(R.id.lowerBoundLabel)).setText(activity.getText(R.string.lowerBoundLabel));
		((TextView) rootView.findViewById(R.id.upperBoundLabel)).setText(activity.getText(R.string.upperBoundLabel));
		
		((RadioButton) rootView.findViewById(R.id.buyRadio)).setText(activity.getText(R.string.buy));
		((RadioButton) rootView.findViewById(R.id.sellRadio)).setText(activity.getText(R.string.sell));
		((TextView) rootView.findViewById(R.id.sideLabel)).setText(activity.getText(R.string.sideLabel));
		((TextView) rootView.findViewById(R.id.priceLabel)).setText(activity.getText(R.string.priceLabel));
		((TextView) rootView.findViewById(R.id.quantityLabel)).setText(activity.getText(R.string.quantityLabel));
		
		((Button) rootView.findViewById(R.id.priceButton)).setText(activity.getText(R.string.priceButton));
		((Button) rootView.findViewById(R.id.quantityButton)).setText(activity.getText(R.string.quantityButton));
		((Button) rootView.findViewById(R.id.orderButton)).setText(activity.getText(R.string.orderButton));
		((Button) rootView.findViewById(R.id.refreshButton)).setText(activity.getText(R.string.refresh));
		
		((TextView) rootView.findViewById(R.id.conditionLabel)).setText(R.string.conditionLabel);
		
		// Called last, so the quote-mode, count and remark lines are refreshed along with the
		// static labels.
		updateLabels();
	}
	
	/**
	 * Must be called before loadOrderData and populateViews, since both switch on this value.
	 */
	public final void setOrderType(byte orderMode) {
		this.orderMode = orderMode;
	}
	
	/**
	 * Needs SessionStore to hold the spread type, lot size and stock name, because unboxing a
	 * missing Byte or Integer throws.
	 */
	public final void loadOrderData() {
		if (priceDataMap == null) {
			if (MarketDataStore.getInstance().isMapLoaded()) {
				priceDataMap = MarketDataStore.getInstance().getPriceMap();
				
			} else {
				// Map not ready yet, so a SharedTextInitializer is queued on the handler and
				// priceDataMap stays null for now.
				handler.post(new SharedTextInitializer(this));
			}	
		}
		
		spreadType = (Byte) SessionStore.getInstance().get("ORDER_BOOK_STOCK_SPREAD_TYPE");
		lotSize = (Integer) SessionStore.getInstance().get("ORDER_BOOK_STOCK_LOT_SIZE");
		stockName = (String) SessionStore.getInstance().get("ORDER_BOOK_STOCK_NAME");
		
		// The same ORDER_BOOK_ORDER key holds either order type, and orderMode picks the cast; the
		// other reference is nulled so onClick tests the right one.
		switch (orderMode) {		
		case 1:
			listOrder = (OrderListResponse.Order) SessionStore.getInstance().get("ORDER_BOOK_ORDER");
			xmlOrder = null;
			break;
			
		case 2:
			listOrder = null;
			xmlOrder = (OrderXmlHandler.Order) SessionStore.getInstance().get("ORDER_BOOK_ORDER");
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Expects loadOrderData to have set the order that matches orderMode; in mode 1 or 2 a null
	 * order makes the first getter throw.
	 */
	public final void populateViews() {
		RadioButton sellButton = (RadioButton) rootView.findViewById(R.id.sellRadio);
		
		// Both cases do the same steps on their own order type. The side is locked: "B" checks buy
		// and disables sell, and any other flag checks sell and disables buy.
		switch (orderMode) {		
		case 1:
			// setup radio buttons
			if ("B".equals(listOrder.getBsFlag())) {
				buyRadio.setChecked(true);
				sellButton.setEnabled(false);
				
			} else {
				sellButton.setChecked(true);
				buyRadio.setEnabled(false);
			}
			
			// setup stock code
			try {
				// stockCode holds the numeric product code. It stays -1 for
				// non-numeric codes, which are then shown as-is and skip quote requests.
				stockCode = Integer.valueOf(listOrder.getProductCode());
				
			} catch (Exception e) {
				// Non-numeric codes such as "ABC" fall here. A code of "0" also fails the
				// stockCode > 0 test and is shown raw.
				stockCode = -1;
			}
			
			((TextView) rootView.findViewById(R.id.productCode)).setText(stockCode > 0 ? PriceFormatter.getInstance().format(1, stockCode) : listOrder.getProductCode());
			((TextView) rootView.findViewById(R.id.summaryProductCode)).setText(stockCode > 0 ? PriceFormatter.getInstance().format(1, stockCode) : listOrder.getProductCode());
			
			// setup order type
			((TextView) rootView.findViewById(R.id.orderType)).setText(toLabel(listOrder.getOrderType()));
			
			// An empty or null condition shows the noCondition text instead.
			if (listOrder.getHoldReleaseCondition() != null && !"".equals(listOrder.getHoldReleaseCondition())) {
				((TextView) rootView.findViewById(R.id.condition)).setText(listOrder.getHoldReleaseCondition());
				
			} else {
				((TextView) rootView.findViewById(R.id.condition)).setText(R.string.noCondition);
			}
			
			// setup price
			if (listOrder.getOrderType().equals("A")) {
				// Order type "A" has no price list, so the price controls are disabled and the
				// price adapter stays empty; the order button still accepts it, and
				// getSelectedPrice then returns -1.
				priceSpinner.setEnabled(false);
				priceButton.setEnabled(false);
				
			} else {
				priceSpinner.setEnabled(true);
				priceButton.setEnabled(true);
				// Float.valueOf is not caught here, so a non-numeric price throws out of
				// populateViews.
				float price = Float.valueOf(listOrder.getPrice());
				populatePriceSpinner(price, false);
			}
			
			// setup quantity
			try {
				// A bad quantity is swallowed and leaves the quantity list empty, so the order
				// button later shows the invalidOrder toast.
				populateQuantitySpinner(Integer.valueOf(listOrder.getQty()), false);
				
			} catch (Exception e) {}
			break;
			
		// Same steps as case 1, applied to the OrderXmlHandler.Order.
		case 2:
			// setup radio buttons
			if ("B".equals(xmlOrder.getBsFlag())) {
				buyRadio.setChecked(true);
				sellButton.setEnabled(false);
				
			} else {
				sellButton.setChecked(true);
				buyRadio.setEnabled(false);
			}
			
			// setup stock code
			try {
				stockCode = Integer.valueOf(xmlOrder.getProductCode());
				
			} catch (Exception e) {
				stockCode = -1;
			}
			
			((TextView) rootView.findViewById(R.id.productCode)).setText(stockCode > 0 ? PriceFormatter.getInstance().format(1, stockCode) : xmlOrder.getProductCode());
			((TextView) rootView.findViewById(R.id.summaryProductCode)).setText(stockCode > 0 ? PriceFormatter.getInstance().format(1, stockCode) : xmlOrder.getProductCode());
			
			// setup order type
			((TextView) rootView.findViewById(R.id.orderType)).setText(toLabel(xmlOrder.getOrderType()));
			
			if (xmlOrder.getHoldReleaseCondition() != null && !"".equals(xmlOrder.getHoldReleaseCondition())) {
				((TextView) rootView.findViewById(R.id.condition)).setText(xmlOrder.getHoldReleaseCondition());
				
			} else {
				((TextView) rootView.findViewById(R.id.condition)).setText(R.string.noCondition);
			}
			
			// setup price
			if (xmlOrder.getOrderType().equals("A")) {
				priceSpinner.setEnabled(false);
				priceButton.setEnabled(false);
				
			} else {
				priceSpinner.setEnabled(true);
				priceButton.setEnabled(true);
				float price = Float.valueOf(xmlOrder.getPrice());
				populatePriceSpinner(price, false);
			}
			
			// setup quantity
			try {
				populateQuantitySpinner(Integer.valueOf(xmlOrder.getQty()), false);
				
			} catch (Exception e) {}
			break;
			
		default:
			break;
		}
		
		((TextView) rootView.findViewById(R.id.stockName)).setText(stockName);
		
		((ScrollView) rootView.findViewById(R.id.orderScroll)).setBackgroundColor(buyRadio.isChecked() ? Color.BLUE : Color.RED);
	}
	
	/**
	 * Registered under pageType; unregisterListeners removes by the same key from the same
	 * registry, so both must see the same permission state.
	 */
	public final void registerListeners() {
		if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")) {
			ResponseListenerRegistry.getInstance().addBalanceCallback(Byte.valueOf(pageType), this);
			
		} else {
			ListenerDispatcher.getInstance().addTickerListener(pageType, this);
		}
	}
	
	public final void unregisterListeners() {
		if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")) {
			ResponseListenerRegistry.getInstance().removeBalanceCallback(Byte.valueOf(pageType));
			
		} else {
			ListenerDispatcher.getInstance().removeTickerListener(pageType);
		}
	}
	
	/**
	 * Turns an order-type code into display text through TradeLabels.
	 */
	private String toLabel(String apiName) {
		return TradeLabels.codeToLabel(activity, apiName);
	}
	
	/**
	 * Returns the one view built in the constructor whatever the tag is.
	 */
	@Override
	public final View createTabContent(String tag) {
		return rootView;
	}
	
	/**
	 * Only numeric codes above zero are requested, so orders whose code did not parse never send a
	 * quote request.
	 */
	public final void refreshOrder() {
		if (stockCode > 0) {
			ArrayList<String> productCodeList = new ArrayList<String>();
			ArrayList<String> fieldList = new ArrayList<String>();
			
			productCodeList.add(Integer.toString(stockCode));
			// The same four quote fields are asked for on both request paths.
			fieldList.add("Q3");
			fieldList.add("Q4");
			fieldList.add("Q11");
			fieldList.add("Q12");
			
			// Snapshot users send a one-off code-list request with fixed "en" and "HK" arguments;
			// others request streamed quotes in the language from applyLabels.
			if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")) {
				try {
					RequestDispatcher.getInstance().sendCodeListRequest(SessionManager.getInstance().getBrokerId(), "en", productCodeList, fieldList, "HK");
					
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					
				} catch (LibraryNotLoadedException e) {
					e.printStackTrace();
				}
			
			} else {
				// Streamed path: the session supplies the broker id, tgt and quote user id.
				RequestManager.getInstance().requestQuotes(SessionManager.getInstance().getBrokerId(), SessionManager.getInstance().getTgt(), SessionManager.getInstance().getQuoteUserId(), LanguageCode.getLanguage(languageId), true, productCodeList, fieldList);
			}
		}
	}
	
	/**
	 * Rebuilds the price list centred on price, highest first. For example, with a flat 0.01
	 * spread and price 1.00, the list runs 1.50 down to 1.01, then 1.00, then 0.99 down to 0.50,
	 * and 1.00 is selected. When singleEntryOnly is true, only price itself is listed.
	 */
	private void populatePriceSpinner(float price, boolean singleEntryOnly) {
		if (spreadType < 0) {
			return;
		}
		
		// clear adapter
		priceAdapter.clear();
		// Notifies right after clearing so the spinner drops old rows before new ones are added.
		priceAdapter.notifyDataSetChanged();
		
		if (!singleEntryOnly) {
			// Rounded to three decimals HALF_UP so that repeated BigDecimal adds do not pile up
			// float noise.
			BigDecimal newPrice = new BigDecimal(price).setScale(3, RoundingMode.HALF_UP);
			
			String[] higherNegativeArray = new String[50];
			String[] lowerNegativeArray = new String[50];
			
			// higher steps
			for (int i = 1; i <= 50; i++) {
				// The step is looked up again at each new price, so the walk follows spread bands
				// as it crosses them; false is passed when moving up.
				BigDecimal step = new BigDecimal(priceDataMap.get(spreadType).lookupSpread(newPrice.floatValue(), false)).setScale(3, RoundingMode.HALF_UP);
				
				// A non-positive step or a result above 9995 marks the slot "0". The price then
				// stops moving, so every later slot is "0" as well.
				if (step.floatValue() <= 0 || newPrice.add(step).floatValue() > 9995) {
					higherNegativeArray[i - 1] = String.valueOf(0);
					
				} else {
					newPrice = newPrice.add(step);
					higherNegativeArray[i - 1] = PriceFormatter.getInstance().format(newPrice);
				}
			}
			
			// Restarts from the centre price for the downward walk.
			newPrice = new BigDecimal(price).setScale(3, RoundingMode.HALF_UP);
			
			// lower steps
			for (int i = 1; i <= 50; i++) {
				BigDecimal step = new BigDecimal(priceDataMap.get(spreadType).lookupSpread(newPrice.floatValue(), true)).setScale(3, RoundingMode.HALF_UP);
				
				// Walks down with true passed to the lookup and stops before the price would drop
				// under 0.01.
				if (step.floatValue() <= 0 || newPrice.subtract(step).floatValue() < 0.01f) {
					lowerNegativeArray[i - 1] = String.valueOf(0);
					
				} else {
					newPrice = newPrice.subtract(step);
					lowerNegativeArray[i - 1] = PriceFormatter.getInstance().format(newPrice);
				}
			}
			
			int highArraySize = higherNegativeArray.length;
			int lowArraySize = lowerNegativeArray.length;
			
			// Counts the kept higher entries; since they are added before the centre, this count
			// equals the centre's index.
			int spinnerPosition = 0;
			
			// Reads the higher array backwards so the list runs from highest down toward the
			// centre; "0" marks skipped slots.
			for (int i = 1; i <= highArraySize; i++) {				
				if (!String.valueOf(0).equals(higherNegativeArray[highArraySize - i])) {
					priceAdapter.add(higherNegativeArray[highArraySize - i]);
					spinnerPosition++;
				}
			}
			
			// The centre comes from the original float, not the rounded BigDecimal.
			priceAdapter.add(PriceFormatter.getInstance().format(price));
			
			for (int i = 0; i < lowArraySize; i++) {				
				if (!String.valueOf(0).equals(lowerNegativeArray[i])) {
					priceAdapter.add(lowerNegativeArray[i]);
				}
			}
			
			priceAdapter.notifyDataSetChanged();
			// Selects the centre entry, which is the position just past the higher entries.
			priceSpinner.setSelection(spinnerPosition);
			
		} else {
			// Typed-value path: the list holds only this one price.
			priceAdapter.add(PriceFormatter.getInstance().format(price));
			priceAdapter.notifyDataSetChanged();
			priceSpinner.setSelection(0);
		}
	}
	
	/**
	 * Same layout as the price list, stepping by lotSize. For quantity 2000 and lot 500, the list
	 * runs 27000 down to 2500, then 2000, 1500, 1000, 500; 2000 is selected at position 50.
	 */
	private void populateQuantitySpinner(int quantity, boolean singleEntryOnly) {
		// clear adapter
		quantityAdapter.clear();
		quantityAdapter.notifyDataSetChanged();
		
		if (!singleEntryOnly) {
			String[] higherNegativeArray = new String[50];
			String[] lowerNegativeArray = new String[50];
			
			int quantityCopy = quantity;
			
			// higher steps
			for (int i = 1; i <= 50; i++) {				
				if (lotSize + quantityCopy <= Integer.MAX_VALUE) {
					quantityCopy += lotSize;
					higherNegativeArray[i - 1] = PriceFormatter.getInstance().format(Integer.valueOf(quantityCopy));
					
				} else {
					higherNegativeArray[i - 1] = String.valueOf(0);
				}
			}
			
			quantityCopy = quantity;
			
			// lower steps
			for (int i = 1; i <= 50; i++) {				
				// Stops before reaching zero, so 500 is the last lower entry in the example above;
				// later slots become "0" and are skipped.
				if (quantityCopy - lotSize > 0) {
					quantityCopy -= lotSize;
					lowerNegativeArray[i - 1] = PriceFormatter.getInstance().format(Integer.valueOf(quantityCopy));
					
				} else {					
					lowerNegativeArray[i - 1] = String.valueOf(0);
				}
			}
			
			int highArraySize = higherNegativeArray.length;
			int lowArraySize = lowerNegativeArray.length;
			
			int spinnerPosition = 0;
			
			// Highest first, with the count giving the centre's index, as in populatePriceSpinner.
			for (int i = 1; i <= highArraySize; i++) {				
				if (!String.valueOf(0).equals(higherNegativeArray[highArraySize - i])) {
					quantityAdapter.add(higherNegativeArray[highArraySize - i]);
					spinnerPosition++;
				}
			}
			
			quantityAdapter.add(PriceFormatter.getInstance().format(Integer.valueOf(quantity)));
			
			for (int i = 0; i < lowArraySize; i++) {				
				if (!String.valueOf(0).equals(lowerNegativeArray[i])) {
					quantityAdapter.add(lowerNegativeArray[i]);
				}
			}
			
			quantityAdapter.notifyDataSetChanged();
			quantitySpinner.setSelection(spinnerPosition);
			
		} else {
			// Typed-value path: the list holds only the typed quantity.
			quantityAdapter.add(PriceFormatter.getInstance().format(Integer.valueOf(quantity)));
			quantityAdapter.notifyDataSetChanged();
			quantitySpinner.setSelection(0);
		}
	}
	
	/**
	 * NumericCallback entry for a decimal value; the price list becomes just that value.
	 */
	@Override
	public final void onFloatValue(float value) {
		populatePriceSpinner(value, true);
	}
	
	/**
	 * NumericCallback entry for an integer; the quantity list becomes just that value.
	 */
	@Override
	public final void onIntValue(int value) {
		populateQuantitySpinner(value, true);
	}
	
	/**
	 * Matches the clicked view by reference against each stored button or row.
	 */
	@Override
	public final void onClick(View v) {
		if (v.equals(historyButton)) {
			// Both modes store a progress dialog in OrderStatusColors.progressDialog before asking
			// the listener to switch to ORDER_HISTORY.
			switch (orderMode) {
			
			case 1:
				OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog(activity, activity.getText(R.string.loading).toString());
				tabListener.onTabSelected("ORDER_HISTORY");
				break;
			
			case 2:
				OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog(activity, activity.getText(R.string.loading).toString());
				tabListener.onTabSelected("ORDER_HISTORY");
				break;
				
			default:
				break;
			}
			
		} else if (v.equals(helpButton)) {
			new DisclaimerDialog2(activity).show();
			
		} else if (v.equals(priceButton)) {
			new DecimalInputDialog(activity, this).show();
			
		} else if (v.equals(quantityButton)) {
			new IntegerInputDialog(activity, this).show();
			
		} else if (v.equals(orderButton)) {
			// A quantity list is required. A price list is required unless the order type is "A",
			// whose price is never listed.
			if (listOrder != null) {
				if (quantityAdapter.getCount() > 0 && (priceAdapter.getCount() > 0 || "A".equals(listOrder.getOrderType()))) {
					openAmendDialog();
					
				} else {
					AndroidHelper.showToast(activity, activity.getText(R.string.invalidOrder).toString());
				}
				
			} else if (xmlOrder != null) {
				if (quantityAdapter.getCount() > 0 && (priceAdapter.getCount() > 0 || "A".equals(xmlOrder.getOrderType()))) {
					openAmendDialog();
					
				} else {
					AndroidHelper.showToast(activity, activity.getText(R.string.invalidOrder).toString());
				}
			}			
			
		} else if (v.equals(lowerBoundRow)) {
			String lowerBoundString = lowerBoundView.getText().toString();
			
			// Rebuilds the price list around the bound shown in the row; text that does not parse,
			// such as after resetView empties it, is ignored.
			try {
				float lowerBound = Float.valueOf(lowerBoundString);
				populatePriceSpinner(lowerBound, false);
				
			} catch (Exception e) {}
			
		} else if (v.equals(upperBoundRow)) {
			String upperBoundString = upperBoundView.getText().toString();
			
			try {
				float upperBound = Float.valueOf(upperBoundString);
				populatePriceSpinner(upperBound, false);
				
			} catch (Exception e) {}
			
		} else if (v.equals(refreshButton)) {
			// Clears the displayed quote values first, then asks for fresh ones.
			resetView();
			refreshOrder();
		}
	}
	
	/**
	 * Spinner entries come from PriceFormatter and may hold grouping commas, e.g. "12,000" becomes
	 * "12000" before parsing.
	 */
	private static String stripCommas(String numString) {
        return numString.replace(",", "");
    }
	
	/**
	 * Returns -1 when nothing is selected, as with an empty price list for order type "A".
	 */
	private float getSelectedPrice() {
		if (priceSpinner.getSelectedItem() != null) {
			return Float.valueOf(stripCommas((String) priceSpinner.getSelectedItem()));
			
		} else {
			return -1f;
		}
		
	}
	
	/**
	 * Unlike price, there is no null check; callers reach this only after onClick has checked the
	 * quantity list is non-empty.
	 */
	private int getSelectedQuantity() {
		return Integer.valueOf(stripCommas((String) quantitySpinner.getSelectedItem()));		
	}
	
	/**
	 * Does nothing while a shared dialog is already open. The dialog gets the order's identity,
	 * the selected price and quantity, and a stop mode and price parsed from the hold-release
	 * condition.
	 */
	private void openAmendDialog() {		
		if (amendDialog == null) {		
			switch (orderMode) {		
			case 1:
				// No condition means an empty stop mode and a stop price of -1.
				String condition1 = listOrder.getHoldReleaseCondition();
				
				if (condition1 == null || "".equals(condition1)) {
					amendDialog = new OrderAmendDialog(activity, this, listOrder.getBsFlag(), listOrder.getOrderNo(), listOrder.getExchangeCode(), listOrder.getProductCode(), 
							listOrder.getOrderType(), getSelectedPrice(), getSelectedQuantity(), "", -1);
					
				} else {
					// condition format: "<mode>>=<price>" (UT) or "<mode><=<price>" (DT)
					if (condition1.contains("UT")) {
						// "UT" is tested before "DT", so a string containing both is split on
						// ">=". For example "UT>=10.5" gives mode "UT" and price 10.5.
						try {
							String cbbcStopMode = condition1.split(">=")[0];
							float cbbcStopPrice = Float.valueOf(condition1.split(">=")[1]);
							
							amendDialog = new OrderAmendDialog(activity, this, listOrder.getBsFlag(), listOrder.getOrderNo(), listOrder.getExchangeCode(), listOrder.getProductCode(), 
									listOrder.getOrderType(), getSelectedPrice(), getSelectedQuantity(), cbbcStopMode, cbbcStopPrice);
							
						} catch (Exception e) {
							// A malformed condition leaves the switch before show(), so no dialog
							// opens and amendDialog stays null.
							break;
						}
						
					} else if (condition1.contains("DT")) {
						try {
							String cbbcStopMode = condition1.split("<=")[0];
							float cbbcStopPrice = Float.valueOf(condition1.split("<=")[1]);
							
							amendDialog = new OrderAmendDialog(activity, this, listOrder.getBsFlag(), listOrder.getOrderNo(), listOrder.getExchangeCode(), listOrder.getProductCode(), 
									listOrder.getOrderType(), getSelectedPrice(), getSelectedQuantity(), cbbcStopMode, cbbcStopPrice);
							
						} catch (Exception e) {
							break;
						}
						
					} else {
						// A condition holding neither marker is sent as if there were no
						// condition.
						amendDialog = new OrderAmendDialog(activity, this, listOrder.getBsFlag(), listOrder.getOrderNo(), listOrder.getExchangeCode(), listOrder.getProductCode(), 
								listOrder.getOrderType(), getSelectedPrice(), getSelectedQuantity(), "", -1);
					}
				}
				// Shown only when construction did not fail above.
				amendDialog.show();
				break;
			
			// Same parsing as case 1, applied to the OrderXmlHandler.Order.
			case 2:
				String condition2 = xmlOrder.getHoldReleaseCondition();
				
				if (condition2 == null || "".equals(condition2)) {
					amendDialog = new OrderAmendDialog(activity, this, xmlOrder.getBsFlag(), xmlOrder.getOrderNo(), xmlOrder.getExchangeCode(), xmlOrder.getProductCode(), 
							xmlOrder.getOrderType(), getSelectedPrice(), getSelectedQuantity(), "", -1);
					
				} else {
					if (condition2.contains("UT")) {
						try {
							String cbbcStopMode = condition2.split(">=")[0];
							float cbbcStopPrice = Float.valueOf(condition2.split(">=")[1]);
							
							amendDialog = new OrderAmendDialog(activity, this, xmlOrder.getBsFlag(), xmlOrder.getOrderNo(), xmlOrder.getExchangeCode(), xmlOrder.getProductCode(), 
									xmlOrder.getOrderType(), getSelectedPrice(), getSelectedQuantity(), cbbcStopMode, cbbcStopPrice);
							
						} catch (Exception e) {
							break;
						}
						
					} else if (condition2.contains("DT")) {
						try {
							String cbbcStopMode = condition2.split("<=")[0];
							float cbbcStopPrice = Float.valueOf(condition2.split("<=")[1]);
							
							amendDialog = new OrderAmendDialog(activity, this, xmlOrder.getBsFlag(), xmlOrder.getOrderNo(), xmlOrder.getExchangeCode(), xmlOrder.getProductCode(), 
									xmlOrder.getOrderType(), getSelectedPrice(), getSelectedQuantity(), cbbcStopMode, cbbcStopPrice);
							
						} catch (Exception e) {
							break;
						}
						
					} else {
						amendDialog = new OrderAmendDialog(activity, this, xmlOrder.getBsFlag(), xmlOrder.getOrderNo(), xmlOrder.getExchangeCode(), xmlOrder.getProductCode(), 
								xmlOrder.getOrderType(), getSelectedPrice(), getSelectedQuantity(), "", -1);
					}
				}
				amendDialog.show();
				break;
				
			default:
				break;
			}
		}		
	}
	
	/**
	 * Clears the displayed quote fields, stock name and remark. The spinners and side controls are
	 * left as they are.
	 */
	public final void resetView() {
		priceView.setText("");
		quantityView.setText("");
		lowerBoundView.setText("");
		upperBoundView.setText("");
		((TextView) rootView.findViewById(R.id.stockName)).setText("");
		((TextView) rootView.findViewById(R.id.remark)).setText("");
	}
	
	/**
	 * Synchronized on this instance, as are the two bound setters; price uses format style 2 and
	 * the bounds use style 7.
	 */
	final synchronized void setPriceText(float price) {
		priceView.setText(PriceFormatter.getInstance().format(2, price));
	}
	
	final synchronized void setLowerBoundText(float lowerBound) {
		lowerBoundView.setText(PriceFormatter.getInstance().format(7, lowerBound));
	}
	
	final synchronized void setUpperBoundText(float upperBound) {
		upperBoundView.setText(PriceFormatter.getInstance().format(7, upperBound));
	}
	
	/**
	 * Dismisses the shared amend dialog and clears the reference so that the next order click can
	 * open a new one.
	 */
	@Override
	public final void onRefresh2() {
		if (amendDialog != null) {
			amendDialog.dismiss();
			amendDialog = null;
		}
	}
	
	/**
	 * The update is handed to a PositionRowUpdater on the handler's thread rather than touching
	 * views here.
	 */
	@Override
	public final void onQuote(StockList updateList) {
		handler.post(new PositionRowUpdater(this, updateList));
	}
	
	/**
	 * The text depends on the permission and on snapshotMode. The pending count is shown only for
	 * streamed quotes.
	 */
	final void updateLabels() {
		if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")) {
			if (snapshotMode) {
				((TextView) rootView.findViewById(R.id.quoteMode)).setText(activity.getText(R.string.quoteModeSnapshot));
				((TextView) rootView.findViewById(R.id.quoteCount)).setText("");
				
			} else {
				((TextView) rootView.findViewById(R.id.quoteMode)).setText(activity.getText(R.string.quoteModeOff));
				((TextView) rootView.findViewById(R.id.quoteCount)).setText("");
			}
			
		} else {
			if (snapshotMode) {
				((TextView) rootView.findViewById(R.id.quoteMode)).setText(activity.getText(R.string.quoteModeOn));
				
			} else {
				((TextView) rootView.findViewById(R.id.quoteMode)).setText(activity.getText(R.string.quoteModeOff));
			}
			
			((TextView) rootView.findViewById(R.id.quoteCount)).setText(activity.getText(R.string.quoteCountPrefix).toString() + pendingCount);
		}
		
		// The remark line gets the remarkPrefix text only when remark is set; otherwise it is
		// cleared.
		if (remark != null) {
			((TextView) rootView.findViewById(R.id.remark)).setText(activity.getText(R.string.remarkPrefix) + remark);
			
		} else {
			((TextView) rootView.findViewById(R.id.remark)).setText("");
		}
	}
	
	/**
	 * Reloads order data from SessionStore only; views are not repopulated here.
	 */
	@Override
	public final void onRefresh() {
		loadOrderData();
	}
	
	/**
	 * Choosing an entry rebuilds that spinner's list centred on the chosen value, so 50 steps are
	 * always offered on each side where limits allow.
	 */
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent.equals(priceSpinner)) {
			populatePriceSpinner(Float.valueOf(stripCommas(priceSpinner.getItemAtPosition(position).toString())), false);
			
		} else if (parent.equals(quantitySpinner)) {
			populateQuantitySpinner(Integer.valueOf(stripCommas(quantitySpinner.getItemAtPosition(position).toString())), false);
		}
	}
	
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {}

	/**
	 * Snapshot-path counterpart of onQuote: the response goes to an OrderRowUpdater on the
	 * handler's thread.
	 */
	@Override
	public final void onBalance(AccountSession response) {
		handler.post(new OrderRowUpdater(this, response));
	}
	
	/** The change of the order's stock from the last quote. */
	TextView changeView = null;
	/** The last quote's update stamp, shown by updateQuoteDisplay. */
	String quoteTime = null;

	/**
	 * Shows the lastUpdate prefix and the stamp, or an empty string while no quote time is set.
	 */
	final void updateQuoteDisplay() {
		((TextView) rootView.findViewById(R.id.quoteTime)).setText(quoteTime == null ? "" : activity.getText(R.string.lastUpdate) + quoteTime);
	}
}
