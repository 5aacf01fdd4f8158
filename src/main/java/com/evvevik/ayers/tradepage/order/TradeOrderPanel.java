/*
 * Builds the order-entry tab panel: a code search, quote and limit fields, a buy/sell choice,
 * spinners with price and volume ladders, and an order button that opens a confirmation dialog. A
 * query either sends a basic quote request, or passes the code to another tab through
 * SessionStore. Quote data comes back through the balance and update callbacks registered under
 * one key, and each is posted to the panel's handler. Copied orders are read once from
 * SessionStore entries. Both ladders read tickTableId and priceStep, so those must be set before
 * the ladders are filled. A single-thread scheduler can rerun a refresh task every five seconds.
 */
package com.evvevik.ayers.tradepage.order;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.callbacks.BalanceCallback;
import com.evvevik.callbacks.UpdateCallback;
import com.evvevik.dispatch.RequestDispatcher;
import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.locale.LanguageCode;
import com.evvevik.model.PriceTable;
import com.evvevik.model.SecurityInfo;
import com.evvevik.quote.xml.AccountSession;
import com.evvevik.net.util.CodeValidator;
import com.evvevik.ayers.accountpage.callback.TabChangeListener;
import com.evvevik.ayers.tradepage.callbacks.DialogListener;
import com.evvevik.ayers.tradepage.callbacks.OrderSubmitListener;
import com.evvevik.ayers.tradepage.callbacks.SymbolListener;
import com.evvevik.ayers.tradepage.callbacks.ValuesListener;
import com.evvevik.ayers.tradepage.dialog.OrderConfirmDialog;
import com.evvevik.ayers.tradepage.dialog.PriceInputDialog;
import com.evvevik.ayers.tradepage.dialog.QuantityInputDialog;
import com.evvevik.ayers.tradepage.labels.TradeLabels;
import com.evvevik.ayers.tradepage.quote.QuoteManager;
import com.evvevik.f.manager.MarketCodeRegistry;
import com.evvevik.session.SessionManager;
import com.evvevik.gui.background.DrawableCache;
import com.evvevik.gui.model.Colors;
import com.evvevik.gui.view.keyboard.listener.KeyPressListener;
import com.evvevik.gui.view.keyboard.overlay.KeyboardOverlay;
import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.util.helper.AndroidHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance is the listener for every widget it owns, so each callback below finds the source
 * by comparing the passed view or adapter with its fields.
 */
public final class TradeOrderPanel implements
		View.OnClickListener,
		View.OnKeyListener,
		AdapterView.OnItemSelectedListener,
		View.OnTouchListener,
		TabHost.TabContentFactory,
        ValuesListener,
		DialogListener,
		BalanceCallback,
		UpdateCallback,
		KeyPressListener
{

	/**
	 * Cleared before each quote request and by reset; being atomic, it can be read from threads
	 * other than the one that cleared it.
	 */
	AtomicBoolean requestPending = new AtomicBoolean(false);

    /**
     * Stored by applyTexts and passed to LanguageCode.codeOf when a quote request is sent.
     */
    byte tradeSide;
	
	ArrayList<String> presetCodes = null;

	/**
	 * Filled once in the constructor with every other code from MarketCodeRegistry except
	 * "MT_A_SHARE".
	 */
	ArrayList<String> marketTypes = null;
	
	private Handler uiHandler = null;
	/**
	 * Static, so it is shared by every panel; while it is non-null the order button opens no
	 * second dialog, and onDialogClosed clears it.
	 */
	private static OrderConfirmDialog confirmDialog = null;

	/**
	 * Told a fixed message when a query passes validation; resultSink gets onOrderSubmitted when a
	 * copied order is restored.
	 */
	SymbolListener callback = null;
	OrderSubmitListener resultSink = null;
	private View panelView = null;
	Activity activity = null;
	private LayoutInflater inflater = null;

	/**
	 * Registry key under which subscribe adds and unsubscribe removes both callbacks; set to 104
	 * in the constructor.
	 */
	private byte subscribeKey = -1;
	
	/**
	 * Stays -1 until a code is read; the order button requires it to be above zero, and it is
	 * shown zero-padded to six digits, e.g. 123 as "000123".
	 */
	int currentCode = -1;
	/**
	 * Key into the last quote's price tables; while it is negative, fillPriceLadder returns
	 * without touching the list.
	 */
	byte tickTableId = -1;
	/**
	 * Step between volume ladder entries, taken from the quote's lot size; -1 until a copied order
	 * sets it.
	 */
	long priceStep = -1L;

	// Search bar
	private Button queryButton = null;
	private EditText codeInput = null;
	
	private TextView codeLabel = null;
	private TextView nameText = null;
	private TextView upperLimitText = null;
	private TextView lowerLimitText = null;
	private TextView labelA = null;
	private TextView labelB = null;
	private RelativeLayout upperPanel = null;
	private RelativeLayout lowerPanel = null;
	private TextView lastPriceText = null;
	TextView changeText = null;

	RadioButton buyRadio = null;
	RadioButton sellRadio = null;

	private Button buyButton = null;
	private Button sellButton = null;
	private TextView buyCaption = null;
	private TextView sellCaption = null;
	private TextView priceCaption = null;

	private ArrayAdapter<String> volumeAdapter = null;
	private ArrayAdapter<String> priceAdapter = null;
	private ArrayAdapter<String> typeAdapter = null;

	private Spinner priceSpinner = null;
	private Spinner volumeSpinner = null;
	private Spinner accountSpinner = null;

	// Submit button
	private Button orderButton = null;
	
	// padding
	private int paddingDp = 0;

	// timer task handling
	private ScheduledFuture refreshTask = null;
	/**
	 * Runs the periodic refresh; one-off runs go to the separate executor below, so a one-off run
	 * and a scheduled run can overlap.
	 */
	private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private Runnable refreshRunnable = null;
	/**
	 * Compared with incoming values by the three limit and price setters; reset sets it back to
	 * null.
	 */
	SecurityInfo quote = null;

	private TabChangeListener pageSwitcher = null;

	/**
	 * The no-argument Handler created here binds to the calling thread's Looper, so the panel must
	 * be built on a thread that has one, normally the UI thread.
	 */
	public TradeOrderPanel(final Activity activity, final SymbolListener callback,
			final OrderSubmitListener resultSink, TabChangeListener pageSwitcher)
	{
		this.activity = activity;
		this.subscribeKey = 104;
		// Gives the reference panel 28 dp of top padding, converted to pixels for this activity.
		this.paddingDp = 28;
		this.callback = callback;
		this.resultSink = resultSink;
		this.pageSwitcher = pageSwitcher;
		
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		panelView = inflater.inflate(R.layout.activity_trade_order_panel_16_9, null);
		
		// Reference panel
		((RelativeLayout) panelView.findViewById(R.id.trade_order_panel_ReferencePanel)).setPadding(0, paddingDp > 0 ? AndroidHelper.dpToPx(this.activity, paddingDp) : 0, 0, 0);

		
		// Search bar
		queryButton = (Button) panelView.findViewById(R.id.trade_order_panel_QueryButton);
		queryButton.setOnClickListener(this);

		codeInput = (EditText) panelView.findViewById(R.id.trade_order_panel_CodeInput);
		codeInput.setOnKeyListener(this);
		codeInput.setOnTouchListener(this);
		codeLabel = (TextView) panelView.findViewById(R.id.trade_order_panel_CodeLabel);
		nameText = (TextView) panelView.findViewById(R.id.trade_order_panel_NameText);

		// Price text
		upperLimitText = (TextView) panelView.findViewById(R.id.trade_order_panel_UpperLimitText);
		upperPanel = (RelativeLayout)panelView.findViewById(R.id.trade_order_panel_UpperPanel);
		upperPanel.setOnClickListener(this);
		lowerLimitText = (TextView) panelView.findViewById(R.id.trade_order_panel_LowerLimitText);
		lowerPanel = (RelativeLayout)panelView.findViewById(R.id.trade_order_panel_LowerPanel);
		lowerPanel.setOnClickListener(this);
		labelA = (TextView) panelView.findViewById(R.id.trade_order_panel_LabelA);
		labelB = (TextView) panelView.findViewById(R.id.trade_order_panel_LabelB);
		lastPriceText = (TextView) panelView.findViewById(R.id.trade_order_panel_LastPriceText);
		changeText = (TextView) panelView.findViewById(R.id.trade_order_panel_ChangeText);

		// Radio buttons
		buyRadio = (RadioButton) panelView.findViewById(R.id.trade_order_panel_BuyRadio);
		buyRadio.setOnClickListener(this);
		sellRadio = (RadioButton) panelView.findViewById(R.id.trade_order_panel_SellRadio);
		sellRadio.setOnClickListener(this);
		buyButton = (Button) panelView.findViewById(R.id.trade_order_panel_BuyButton);
		buyButton.setOnClickListener(this);
		sellButton = (Button) panelView.findViewById(R.id.trade_order_panel_SellButton);
		sellButton.setOnClickListener(this);
		buyCaption = (TextView) panelView.findViewById(R.id.trade_order_panel_BuyCaption);
		sellCaption = (TextView) panelView.findViewById(R.id.trade_order_panel_SellCaption);
		priceCaption = (TextView) panelView.findViewById(R.id.trade_order_panel_PriceCaption);

		// Spinners
		// Volume
		volumeSpinner = (Spinner) panelView.findViewById(R.id.trade_order_panel_VolumeSpinner);
		// Each spinner gets its own empty adapter, so the ladder and account methods only add to
		// and clear these adapters.
		volumeAdapter = new ArrayAdapter<String> (this.activity, android.R.layout.simple_spinner_item);
		volumeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		volumeAdapter.clear();
		volumeSpinner.setAdapter(volumeAdapter);
		volumeSpinner.setOnItemSelectedListener(this);

		// Price
		priceSpinner = (Spinner) panelView.findViewById(R.id.trade_order_panel_PriceSpinner);
		priceAdapter = new ArrayAdapter<String> (this.activity, android.R.layout.simple_spinner_item);
		priceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		priceAdapter.clear();
		priceSpinner.setAdapter(priceAdapter);
		priceSpinner.setOnItemSelectedListener(this);

		// Account
		accountSpinner = (Spinner) panelView.findViewById(R.id.trade_order_panel_AccountSpinner);
		typeAdapter = new ArrayAdapter<String> (this.activity, android.R.layout.simple_spinner_item);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeAdapter.clear();
		accountSpinner.setAdapter(typeAdapter);
		accountSpinner.setOnItemSelectedListener(this);

		// Buttons
		orderButton = (Button) panelView.findViewById(R.id.trade_order_panel_OrderButton);
		orderButton.setOnClickListener(this);

		// handler
		uiHandler = new Handler();

		// presetCodes
		presetCodes = new ArrayList<String>();
		presetCodes.add("A8");
		presetCodes.add("A3");
		presetCodes.add("Q3");
		presetCodes.add("Q4");
		presetCodes.add("Q11");
		presetCodes.add("Q12");

		marketTypes = new ArrayList<String>();
		// Codes are copied at construction, so later registry changes are not seen here; reset and
		// the setters query the registry again instead.
		for(String market : MarketCodeRegistry.getInstance().getOtherCodes()){
			if("MT_A_SHARE".equals(market)){
				continue;
			}
			marketTypes.add(market);
		}

		// Created once with this panel; startRefresh and refreshNow both run this same instance.
		refreshRunnable = new OrderSubmitTask(this);
	}

	/**
	 * Goes through the query button's click so an injected code gets the same validation and
	 * routing as a typed one.
	 */
	public final void applyCode(String code) {
		codeInput.setText(code);
		queryButton.performClick();
	}

	/**
	 * Reads the web-copied entry, removes it, then uses [0] as the code string and [1] as a
	 * Boolean side; a second call finds nothing and does nothing.
	 */
	public final void restoreWebCopy() {
		Object tempObj = SessionStore.getInstance().get(
				"ASHARE_TRADE_COPY_PRICE_OBJ_FROM_WEB");
		if (tempObj != null) {
			Object[] copiedOrderBookInsertor = (Object[]) tempObj;
			SessionStore.getInstance().remove(
					"ASHARE_TRADE_COPY_PRICE_OBJ_FROM_WEB");
			
			// The entry is already removed, so a non-numeric code throws here and the copy is
			// lost; "600000" becomes 600000 and shows as "600000".
			currentCode = Integer.parseInt((String)copiedOrderBookInsertor[0]);		
			codeInput.setText(String.format("%06d", currentCode));
			
			// restore buy/sell
			if ((Boolean) copiedOrderBookInsertor[1]) {
				// performClick, not setChecked, so onClick also colours the submit area, and for
				// buy resets the account spinner.
				buyRadio.performClick();
			}
			else {
				sellRadio.performClick();
			}
		}
	}
	
	/**
	 * Consumes a copied order once by reading the entry and then removing it. The array layout is:
	 * [0] code string, [1] name, [2] Boolean side or null, [3] SecurityInfo, [4] the quote
	 * session (AccountSession), [5] Boolean passed to the result sink, [6] quantity string or null.
	 */
	public final void restoreCopy() {
		Object tempObj = SessionStore.getInstance().get("ASHARE_TRADE_COPY_PRICE_OBJ");
		Object[] copiedOrderBookInsertor = null;
		if (tempObj != null) {
			copiedOrderBookInsertor = (Object[]) tempObj;
			// Removed before it is used, so the copy is applied once even if a later step throws.
			SessionStore.getInstance().remove("ASHARE_TRADE_COPY_PRICE_OBJ");
		}
		
		if(copiedOrderBookInsertor != null) {
			currentCode = Integer.parseInt((String)copiedOrderBookInsertor[0]);
			codeInput.setText(String.format("%06d", currentCode));
			
			// s0. name
			this.setStockInfo((String)copiedOrderBookInsertor[1]);
			// s1. buy/sell
			buyRadio.setChecked(copiedOrderBookInsertor[2] == null || (Boolean) copiedOrderBookInsertor[2]);
			sellRadio.setChecked(copiedOrderBookInsertor[2] != null && !((Boolean) copiedOrderBookInsertor[2]));
			
			
	    	SecurityInfo reply = (SecurityInfo)copiedOrderBookInsertor[3];
	    	AccountSession repliedSession = (AccountSession)copiedOrderBookInsertor[4];
	    	Boolean buySellTradeside = (Boolean)copiedOrderBookInsertor[5];
	    	
	        // The limit fields come from getEps and getDividendYield, the same getters
	        // setUpperLimit and setLowerLimit compare against.
	        upperLimitText.setText(this.formatPrice(reply.getEps()));
	        lowerLimitText.setText(this.formatPrice(reply.getDividendYield()));
	        
	        this.lastPriceText.setText(this.formatPrice(reply.getLastPrice()));
	        
	        String priceChangeString = formatPrice(reply.getChange());
	        String percentileString = formatPrice(reply.getChangePercent());
	     	
	    	// Shown as change then percent, e.g. 0.15 and 1.2 become "0.15(1.20%)"; positive is
	    	// green, negative red, zero white.
	    	if(priceChangeString != null && percentileString != null && !"".equals(priceChangeString) && !"".equals(percentileString))
	    	{
	    		changeText.setText(String.valueOf(priceChangeString) + "(" +String.valueOf(percentileString) + "%)");
	
	    		if(reply.getChange() > 0){
	            	changeText.setTextColor(Color.parseColor(Colors.GREEN_COLOR));
	    		}
	            else if(reply.getChange() < 0){
	            	changeText.setTextColor(Color.parseColor(Colors.RED_COLOR));
	            }
	            else{
	            	changeText.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
	            }
	    	}
	    	else
	    	{
	    		changeText.setText("");
	    		changeText.setTextColor(Color.parseColor(Colors.WHITE_COLOR));

	    	}
	    	
	    	// tickTableId and priceStep must be set before either ladder is filled, because both
	    	// ladders read them.
	    	this.tickTableId = reply.getSpreadType();
	    	// The lot size is cast to long and becomes the volume step, e.g. a lot of 100 gives
	    	// ladder steps of 100.
	    	this.priceStep = (long) reply.getLotSize();
	    	
	    	// No side centres the price ladder on the last price, buy on the upper limit value,
	    	// sell on the lower one; only sell turns the submit area red.
	    	if(copiedOrderBookInsertor[2] == null) {
	    		this.fillPriceLadder(reply.getLastPrice());
	    		
				((ScrollView) panelView.findViewById(R.id.trade_order_panel_SubmitScrollView)).setBackgroundColor(
						Color.BLUE);
				((RelativeLayout) panelView.findViewById(R.id.trade_order_panel_SubmitPanel)).setBackgroundColor(
						Color.BLUE);
	    	}
	    	else if((Boolean)copiedOrderBookInsertor[2])
	        {
	    		this.fillPriceLadder(reply.getEps());
	    		
				((ScrollView) panelView.findViewById(R.id.trade_order_panel_SubmitScrollView)).setBackgroundColor(
						Color.BLUE);
				((RelativeLayout) panelView.findViewById(R.id.trade_order_panel_SubmitPanel)).setBackgroundColor(
						Color.BLUE);
	        }
	    	else
	        {
	    		this.fillPriceLadder(reply.getDividendYield());
	    		
				((ScrollView) panelView.findViewById(R.id.trade_order_panel_SubmitScrollView)).setBackgroundColor(
						Color.RED);
				((RelativeLayout) panelView.findViewById(R.id.trade_order_panel_SubmitPanel)).setBackgroundColor(
						Color.RED);
	        }
			
			// s3. quantity
			if(copiedOrderBookInsertor[6] != null) {
				try {
					this.fillVolumeLadder(Integer.valueOf(
							(String)copiedOrderBookInsertor[6]));
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			else {
				// Without a quantity the volume ladder is centred on one lot.
				this.fillVolumeLadder(this.priceStep);
			}
			
			// update bars
			this.resultSink.onOrderSubmitted(true, buySellTradeside, 
					repliedSession.getCount(), repliedSession.getTitle());
			
		}
		else {
			// With nothing stored, the panel is cleared instead.
			this.reset();
		}
	}

	/**
	 * Sets every caption, hint and prompt from resources, then rebuilds the single-entry account
	 * list.
	 */
	public final void applyTexts(byte tradeSide) {
		this.tradeSide = tradeSide;
			// labels
			labelA.setText(activity.getText(R.string.trade_order_panel_upper_limit_caption_stock_ipo));
			labelB.setText(activity.getText(R.string.trade_order_panel_lower_limit_caption));
			
			// radiobuttons
	        buyRadio.setText(activity.getText(R.string.stock_buy));
	        sellRadio.setText(activity.getText(R.string.stock_sell));
	        
	        // captions
			buyCaption.setText(activity.getText(R.string.bid_caption));
			sellCaption.setText(activity.getText(R.string.ask_caption));
			priceCaption.setText(activity.getText(R.string.price_caption));

			// buttons
			buyButton.setText(activity.getText(R.string.trade_order_panel_buy_caption_stock_ipo));
			sellButton.setText(activity.getText(R.string.trade_order_panel_sell_caption));
			orderButton.setText(activity.getText(R.string.trade_order_panel_order_caption_stock_ipo));
	        queryButton.setText(activity.getText(R.string.trade_order_panel_query_caption));
	        
	        // codeinput
	        codeInput.setHint(activity.getText(R.string.trade_order_panel_code_hint));
	        
	        // spinners
	        accountSpinner.setPrompt((activity.getText(R.string.bid_caption)));
		    priceSpinner.setPrompt(activity.getText(R.string.trade_order_panel_ask_prompt));
		    volumeSpinner.setPrompt(activity.getText(R.string.trade_order_panel_bid_prompt));

			showTradeType();
	}
	
/**
 * Pairs with unsubscribe: both use subscribeKey, so at most the registry's one entry per key
 * points at this panel.
 */
public final void subscribe() {
		ResponseListenerRegistry.getInstance().addBalanceCallback(subscribeKey, this);
		ResponseListenerRegistry.getInstance().addUpdateCallback(subscribeKey, this);
	}

	public final void unsubscribe() {
		ResponseListenerRegistry.getInstance().removeBalanceCallback(subscribeKey);
		ResponseListenerRegistry.getInstance().removeUpdateCallback(subscribeKey);
	}

	/**
	 * Ladder entries carry grouping commas such as "1,234.50", which Float.valueOf and
	 * Integer.valueOf reject, so they are stripped before parsing.
	 */
	private static String stripCommas(String value) {
		return value.replace(",", "");
	}

	/**
	 * Returns -1 and shows a toast for empty or non-numeric text; leading zeros are dropped, so
	 * "000123" gives 123.
	 */
	private int readCode() {
		int result = -1;
		try {
			result = Integer.valueOf(codeInput.getText().toString());
		} catch (Exception e) {
			AndroidHelper.showToast(activity,
					activity.getText(R.string.trade_order_panel_code_unavailable).toString());
		}
		return result;
	}

	/**
	 * Runs at once and then every 5000 ms; refreshTask keeps only the most recent schedule for
	 * stopRefresh to cancel.
	 */
	public final void startRefresh() {
		if (refreshRunnable != null) {
			refreshTask = scheduler.scheduleAtFixedRate(refreshRunnable,
					0, 5 * 1000, TimeUnit.MILLISECONDS);
		}
	}

	// runs the refresh task once
	public final void refreshNow() {
		// Uses the separate single-thread executor, so this can run while a scheduled run is in
		// progress.
		executor.execute(refreshRunnable);
	}

	public final void stopRefresh() {
		// cancel(true) may interrupt a run in progress; the field is nulled so a second stop does
		// nothing.
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
	}

	@Override
	public final View createTabContent(String tag) {
		return this.panelView;
	}

	/**
	 * Hides the soft keyboard of whatever window holds the given view; HIDE_NOT_ALWAYS leaves it
	 * open if the user opened it explicitly.
	 */
	private void hideKeyboard(View terminator) {
		InputMethodManager m = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(terminator.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
	}
	
	/**
	 * Closes the system keyboard and the custom overlay, then re-enables the buttons that onTouch
	 * disabled.
	 */
	public final void dismissInput() {
		// hide keyboard
		hideKeyboard(codeInput);
		KeyboardOverlay.getInstance().hide();
		this.enableButtons();
	}
	
	@Override
	public final void onClick(View v) {
		if (v.equals(queryButton)) {
			KeyboardOverlay.getInstance().hide();
			this.enableButtons();

			// retrieve stock quote
			int code = readCode();
			// -1 means readCode has already shown its toast.
			if (code != -1) {
				String codeString = String.valueOf(code);
				
				// Codes that pass CodeValidator.isShanghai are quoted here. Other codes up to
				// 99999 are handed to the local trade page through SessionStore, and larger ones
				// are rejected with a toast.
				if(CodeValidator.isShanghai(codeString)) {
					// The callback is told before reset, which clears the fields but not the code
					// text.
					this.callback.onSymbolSelected(this.activity.getText(R.string.trade_order_panel_selected_msg).toString());
					// reset view
					reset();
					// Read again after reset; reset leaves codeInput alone, so this gives the same
					// code and stores it for the order button.
					currentCode = readCode();
					requestPending.set(false);

					ArrayList<String> list = new ArrayList<String>();
					list.add(String.valueOf(currentCode));
					try {
						// Sends one code in a list with the session's ids and the language code
						// for tradeSide; failures are only printed, leaving the panel cleared.
						RequestDispatcher.getInstance().sendBasicQuoteRequest(
								SessionManager.getInstance().getBrokerId(), SessionManager.getInstance()
										.getQuoteUserId(), SessionManager.getInstance().getTgt(),
										LanguageCode.getInstance().codeOf(this.tradeSide),
										list);
					}
					catch(IllegalArgumentException ex) {
						ex.printStackTrace();
					} catch (LibraryNotLoadedException e) {
						e.printStackTrace();
					}
				}
				else {
					if(code <= 99999) {
						// redirect to local trade
						this.reset();
						
						// store the code for the local trade page
						SessionStore.getInstance().put("HK_STOCK_CODE", String.valueOf(code));
						// The code is stored first so the "LOCAL_TRADE" tab can read it under
						// "HK_STOCK_CODE".
						this.pageSwitcher.onTabSelected("LOCAL_TRADE");
					}
					else {
						// code error message
						AndroidHelper.showToast(this.activity,
								this.activity.getText(R.string.trade_order_panel_code_unavailable).toString());
					}
				}
			}
		} else if (v.equals(buyButton)) {
			// Both input dialogs get this panel as their listener.
			new PriceInputDialog(activity, this).show();
		} else if (v.equals(sellButton)) {
			new QuantityInputDialog(activity, this).show();
		} else if (v.equals(orderButton)) {
			// Needs a volume ladder, a code above zero, and either a price ladder or an account
			// entry that maps to "A"; without prices, -1 is passed as the price.
			if ((volumeAdapter.getCount() > 0)
					&& ((priceAdapter.getCount() > 0) || ("A".equals(TradeLabels.labelToCode(activity, accountSpinner.getSelectedItem().toString()))))
					&& (currentCode > 0)) {
				// A non-null static dialog means one is already open, so a repeated tap is
				// ignored.
				if (confirmDialog == null) {
					confirmDialog = new OrderConfirmDialog(activity, this, 
							buyRadio.isChecked(), 
							"SH-A",
							String.valueOf(currentCode),
							TradeLabels.labelToCode(activity, accountSpinner.getSelectedItem().toString()),
							priceAdapter.getCount() > 0 ? Float.valueOf(stripCommas((String) priceSpinner
									.getSelectedItem())) : (float) -1,
							Integer.valueOf(stripCommas((String) volumeSpinner
									.getSelectedItem())));
					confirmDialog.show();
				}
			} else {
				AndroidHelper.showToast(activity,
						activity.getText(R.string.trade_order_panel_order_invalid)
								.toString());
			}
		} else if (v.equals(upperPanel)) {
			// Tapping the upper limit re-centres the price ladder on that value, resets volume to
			// one lot and switches to buy; empty, unparsable or zero text leaves the price ladder
			// as it was.
			this.resetAccountSpinner();
    		
			// s1. fill price ladder
			String priceStr = upperLimitText.getText().toString();
			try {
				float priceVal = Float.valueOf(priceStr);
				if(priceVal > 0) {
					if(buyRadio.isChecked()){
						this.fillPriceLadder(priceVal);
					}
					else {
						this.fillPriceLadder(priceVal);	
					}
				}
			}
			catch(Exception ex) {
				
			}
			
			// s2. fill volume ladder
			this.fillVolumeLadder(this.priceStep);
			
			// setChecked does not fire onClick, so the blue colouring is set explicitly below.
			buyRadio.setChecked(true);
			((ScrollView) panelView.findViewById(R.id.trade_order_panel_SubmitScrollView)).setBackgroundColor(
					Color.BLUE);
			((RelativeLayout) panelView.findViewById(R.id.trade_order_panel_SubmitPanel)).setBackgroundColor(
					Color.BLUE);
    	} else if (v.equals(lowerPanel)) {
    		// Mirror of the upper panel: centres on the lower limit and switches to sell with the
    		// red colouring.
    		this.resetAccountSpinner();
    		
			// s0. fill price ladder
			String priceStr = lowerLimitText.getText().toString();
			try {
				float priceVal = Float.valueOf(priceStr);
				if(priceVal > 0) {
					if(buyRadio.isChecked()){
						this.fillPriceLadder(priceVal);
					}
					else {
						this.fillPriceLadder(priceVal);	
					}
				}
			}
			catch(Exception ex) {
				
			}
			
			// s1. fill volume ladder
			this.fillVolumeLadder(this.priceStep);
			
			sellRadio.setChecked(true);
			((ScrollView) panelView.findViewById(R.id.trade_order_panel_SubmitScrollView)).setBackgroundColor(
					Color.RED);
			((RelativeLayout) panelView.findViewById(R.id.trade_order_panel_SubmitPanel)).setBackgroundColor(
					Color.RED);
    	} else if (v.equals(buyRadio)) {
			((ScrollView) panelView.findViewById(R.id.trade_order_panel_SubmitScrollView)).setBackgroundColor(
					Color.BLUE);
			((RelativeLayout) panelView.findViewById(R.id.trade_order_panel_SubmitPanel)).setBackgroundColor(
					Color.BLUE);
			// Only the buy radio resets the account spinner; the sell radio just changes colour.
			this.resetAccountSpinner();
		} else if (v.equals(sellRadio)) {
			((ScrollView) panelView.findViewById(R.id.trade_order_panel_SubmitScrollView)).setBackgroundColor(
					Color.RED);
			((RelativeLayout) panelView.findViewById(R.id.trade_order_panel_SubmitPanel)).setBackgroundColor(
					Color.RED);
		} else if (v.equals(codeInput)) {
			InputMethodManager mgr = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);				
			codeInput.setText("");
    	}
	}

	/**
	 * Formats with US grouping and exactly two decimals; DecimalFormat's default HALF_EVEN
	 * rounding applies, so 1234.5 gives "1,234.50" and 10.005 gives "10.00".
	 */
	private static String formatDecimal(BigDecimal fetchedPrice) {
		String result = "";
		try {
			NumberFormat priceFormatter = NumberFormat.getNumberInstance(Locale.US);
			priceFormatter.setMinimumFractionDigits(2);
			priceFormatter.setMaximumFractionDigits(2);
			priceFormatter.setGroupingUsed(true);
			result = priceFormatter.format(fetchedPrice);
		} catch (Exception e) {
			result = String.valueOf(fetchedPrice);
		}
		return result;
	}

	/**
	 * Package-visible so other classes here can share the same two-decimal format, e.g. 12.3f
	 * gives "12.30".
	 */
	static String formatPrice(float price) {
		String result = "";
		try {
			NumberFormat priceFormatter = NumberFormat.getNumberInstance(Locale.US);
			priceFormatter.setMinimumFractionDigits(2);
			priceFormatter.setMaximumFractionDigits(2);
			priceFormatter.setGroupingUsed(true);
			result = priceFormatter.format(price);
		} catch (Exception e) {
			result = String.valueOf(price);
		}
		return result;
	}

	/**
	 * Builds up to 50 prices above and 50 below the centre, each one step from the previous, with
	 * steps from the tick table of tickTableId in QuoteManager's last quote.
	 */
	final void fillPriceLadder(float inputCenterPrice) {
		if (this.tickTableId >= 0) {
			this.clearPriceList();

			// new BigDecimal(float) keeps the exact binary value, e.g. 10.1f is 10.10000038…, so
			// it is rounded to three places, giving 10.100.
			BigDecimal workingPrice = new BigDecimal(inputCenterPrice).setScale(3, RoundingMode.HALF_UP);
			String[] upPrices = new String[50];

			for (int i = 1; i <= 50; ++i) {
				BigDecimal step = new BigDecimal(
						((PriceTable) (QuoteManager.getInstance().getLastQuote().getPriceTables()
								.get(String.valueOf(this.tickTableId)))).interpolate(workingPrice.floatValue(), false)).setScale(3, RoundingMode.HALF_UP);
				// Upward steps use interpolate(..., false); a step is taken only if it is positive
				// and keeps the price at or below 9995, otherwise "0" marks the slot as empty.
				if ((step.floatValue() > 0)
						&& (workingPrice.add(step).floatValue() <= 9995.0F)) {	
					workingPrice = workingPrice.add(step);
					upPrices[(i - 1)] = formatDecimal(workingPrice);
				} else {
					upPrices[(i - 1)] = String.valueOf(0);
				}
			}

			// The downward walk restarts from the centre and uses interpolate(..., true).
			workingPrice = new BigDecimal(inputCenterPrice).setScale(3, RoundingMode.HALF_UP);

			String[] lowPrices = new String[50];
			for (int j = 1; j <= 50; ++j) {
				BigDecimal step = new BigDecimal(
						((PriceTable) (QuoteManager.getInstance().getLastQuote().getPriceTables().get(
								String.valueOf(this.tickTableId)))).interpolate(workingPrice.floatValue(), true)).setScale(3, RoundingMode.HALF_UP);
				// A lower price is kept only while it stays above zero, e.g. from 0.02 with step
				// 0.01 only 0.01 is added.
				if ((step.floatValue() > 0)
						&& (workingPrice.subtract(step).floatValue() > 0)) {
					workingPrice = workingPrice.subtract(step);
					lowPrices[(j - 1)] = formatDecimal(workingPrice);
				} else {
					lowPrices[(j - 1)] = String.valueOf(0);
				}
			}

			int upPricesSize = upPrices.length;
			int lowPricesSize = lowPrices.length;

			// highest prices first, then the centre price, then the lower ones
			int upCount = 0;
			// Walks upPrices backwards so the spinner lists highest first, skipping "0" slots and
			// counting the ones added.
			for (int i = 1; i <= upPricesSize; ++i) {
				if (!String.valueOf(0).equals(
						upPrices[(upPricesSize - i)])) {
					upCount++;
					priceAdapter.add(upPrices[(upPricesSize - i)]);
				}
			}
			
			// The centre itself is always listed, even when it lies outside the bounds checked for
			// its neighbours.
			priceAdapter.add(this.formatPrice(inputCenterPrice));
			
			for (int i = 0; i < lowPricesSize; ++i) {
				if (!String.valueOf(0).equals(
						lowPrices[i])) {
					priceAdapter.add(lowPrices[i]);
				}
			}
			priceAdapter.notifyDataSetChanged();
			// upCount is the index of the centre entry, e.g. 50 prices above put the centre at
			// index 50.
			priceSpinner.setSelection(upCount);
		}
	}
	
	/**
	 * Whole numbers with US grouping, e.g. 12000 gives "12,000".
	 */
	private static String formatVolume(long inputCenterVolume) {
		String result = "";
		try {
			NumberFormat volumeFormatter = NumberFormat.getNumberInstance(Locale.US);
			volumeFormatter.setMinimumFractionDigits(0);
			volumeFormatter.setMaximumFractionDigits(0);
			volumeFormatter.setGroupingUsed(true);
			result = volumeFormatter.format(inputCenterVolume);
		} catch (Exception e) {
			result = String.valueOf(inputCenterVolume);
		}
		return result;
	}

	/**
	 * Despite the parameter name this is a quantity; entries lie priceStep apart, e.g. centre 300
	 * with step 100 lists 5,300 down to 400, then 300, 200, 100, with the selection on 300.
	 */
	final void fillVolumeLadder(long inputCenterPrice) {
		this.clearVolumeList();

		String[] upQuantities = new String[50];
		String[] lowQuantities = new String[50];

		long workingQuantity = inputCenterPrice;
		for (int i = 1; i <= 50; ++i) {
			// Upper entries stop at Integer.MAX_VALUE, so any listed entry parses back with
			// Integer.valueOf in onClick and onItemSelected.
			if ((workingQuantity + this.priceStep) <= 2147483647L) {
				workingQuantity += this.priceStep;
				upQuantities[(i - 1)] = formatVolume(workingQuantity);
			} else {
				upQuantities[(i - 1)] = String.valueOf(0);
			}
		}

		workingQuantity = inputCenterPrice;
		for (int j = 1; j <= 50; ++j) {
			// Lower entries must stay above zero; with centre 300 and step 100, 0 is rejected.
			if ((workingQuantity - this.priceStep) > 0) {
				workingQuantity -= this.priceStep;
				lowQuantities[(j - 1)] = formatVolume(workingQuantity);
			} else {
				lowQuantities[(j - 1)] = String.valueOf(0);
			}	
		}

		int upQuantitiesSize = upQuantities.length;
		int lowQuantitiesSize = lowQuantities.length;

		// highest quantities first, then the centre quantity, then the lower ones
		int upCount = 0;
		for (int i = 1; i <= upQuantitiesSize; ++i) {
			if (!String.valueOf(0).equals(
					upQuantities[(upQuantitiesSize - i)])) {
				upCount++;
				volumeAdapter.add(upQuantities[(upQuantitiesSize - i)]);
			}
		}

		volumeAdapter.add(formatVolume(inputCenterPrice));
		
		for (int i = 0; i < lowQuantitiesSize; ++i) {
			if (!String.valueOf(0).equals(
					lowQuantities[i])) {
				volumeAdapter.add(lowQuantities[i]);
			}
		}
		volumeAdapter.notifyDataSetChanged();
		// Selects the centre quantity, which sits after every non-empty upper entry.
		volumeSpinner.setSelection(upCount);
	}

	/**
	 * Leaves exactly one entry, so resetAccountSpinner's index 0 is always this caption.
	 */
	public final void showTradeType() {
		this.typeAdapter.clear();
		this.typeAdapter.notifyDataSetChanged();
		typeAdapter.add(activity.getText(R.string.trade_order_panel_a_spinner_caption).toString());
	}
	
	/**
	 * Refresh is stopped only when the registry holds "MT_CCOG" or "MT_CIIS_6_ST"; the code text,
	 * currentCode, tickTableId and priceStep are kept.
	 */
	public final void reset() {
		if (MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG") || 
				MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CIIS_6_ST")) {
			stopRefresh();
		}
		
		this.clearPriceList();
		this.clearVolumeList();

		lastPriceText.setText("");
		upperLimitText.setText("");
		lowerLimitText.setText("");
		nameText.setText("");
		codeLabel.setText("");
		changeText.setText("");
		
		this.resetAccountSpinner();

		this.quote = null;
		this.requestPending.set(false);
	}

	private void clearPriceList() {
		priceAdapter.clear();
		priceAdapter.notifyDataSetChanged();
	}

	private void clearVolumeList() {
		volumeAdapter.clear();
		volumeAdapter.notifyDataSetChanged();
	}

	private void resetAccountSpinner() {
		accountSpinner.setSelection(0);
	}
	
	final synchronized void setLastPrice(float inputLastPrice) {
		// Highlights the field only when a quote is held, the registry has either code, and the
		// value differs from quote.getMarketCap(); the text is updated in every case.
		if (this.quote != null && 
				(MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG") ||
				MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CIIS_6_ST"))
				&& this.quote.getMarketCap() != inputLastPrice) {
			DrawableCache.getInstance().applyBackground(activity, this.lastPriceText, 0, false);
		}
		this.lastPriceText.setText(formatPrice(inputLastPrice));
	}
	
	final synchronized void setUpperLimit(float inputUpperLimit) {
		// Same rule as setLastPrice, but compares with quote.getEps().
		if (this.quote != null && 
				(MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG") ||
				MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CIIS_6_ST"))
				&& this.quote.getEps() != inputUpperLimit) {
			DrawableCache.getInstance().applyBackground(activity, this.upperLimitText, 0, false);
		}
		this.upperLimitText.setText(formatPrice(inputUpperLimit));
	}

	final synchronized void setLowerLimit(float inputLowerLimit) {
		// Same rule as setLastPrice, but compares with quote.getDividendYield().
		if (this.quote != null && 
				(MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG") ||
				MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CIIS_6_ST"))
				&& this.quote.getDividendYield() != inputLowerLimit) {
			DrawableCache.getInstance().applyBackground(activity, this.lowerLimitText, 0, false);
		}
		this.lowerLimitText.setText(formatPrice(inputLowerLimit));
	}
	
	/**
	 * Prints currentCode, so callers must set it before calling.
	 */
	final synchronized void setStockInfo(String name) {
		codeLabel.setText(String.format("%06d", currentCode));
		nameText.setText(name);
	}
	
	@Override
	public final void onPriceChanged(float inputCenterPrice) {
		if(buyRadio.isChecked()){
			this.fillPriceLadder(inputCenterPrice);
		}
		else {
			this.fillPriceLadder(inputCenterPrice);
		}
		
		hideKeyboard(buyButton);
	}

	@Override
	public final void onQuantityChanged(int inputVolume) {
		this.fillVolumeLadder(inputVolume);
		
		hideKeyboard(sellButton);
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;
		
		if (v.equals(codeInput)) {	
			if ((KeyEvent.KEYCODE_ENTER == keyCode)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				hideKeyboard(v);
				result = true;
			}
		} 
		
		return result;
	}

	public final void clearCode() {
		codeInput.setText("");
	}
	
	@Override
	public final void onDialogClosed(boolean success) {
		if (confirmDialog != null) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
		if(!success) {
			this.reset();
		}
	}

	@Override
	public final void onUpdate(AccountSession quoteWrapper) {
		uiHandler.post(new QuoteCheckTask(this, quoteWrapper));
	}
	
	@Override
	public final void onBalance(AccountSession quoteWrapper) {
		uiHandler.post(new QuoteRenderTask(this, quoteWrapper));
	}		
	
	/**
	 * Null checks let this run whatever state the buttons are in.
	 */
	private void enableButtons() {
		if(buyButton != null) {
			buyButton.setEnabled(true);
		}
		if(sellButton != null) {
			sellButton.setEnabled(true);
		}
	}
	
	@Override
	public final void onKeyPress(View v, byte keyCode) {
		// Key code 15 re-enables the buttons and runs the query; 11 only re-enables them; other
		// codes and other views are ignored.
		if (v.equals(codeInput)) {
			switch (keyCode) {
			case 15:
				this.enableButtons();
				queryButton.performClick();
				break;
			case 11:
				this.enableButtons();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		if (parent.equals(accountSpinner)) {
			priceSpinner.setEnabled(true);
			buyButton.setEnabled(true);
		}
		else if (parent.equals(priceSpinner)) {
			this.fillPriceLadder(Float.valueOf(
					stripCommas(priceSpinner.getItemAtPosition(position).toString())));
		}
		else if (parent.equals(volumeSpinner)) {
			this.fillVolumeLadder(Integer.valueOf(
					stripCommas(volumeSpinner.getItemAtPosition(position).toString())));
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		// do nothing
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		
		// Clears the code, lets the field handle the touch with input type TYPE_NULL so the system
		// keyboard stays closed, then restores the type and opens the custom overlay.
		if (v.equals(codeInput)) {
			codeInput.setText("");
			
			int savedInputType = codeInput.getInputType();
			codeInput.setInputType(InputType.TYPE_NULL);
			codeInput.onTouchEvent(event);
			codeInput.setInputType(savedInputType);
			
			// Buy and sell stay disabled until the overlay reports a key or dismissInput runs.
			if(buyButton != null) {
				buyButton.setEnabled(false);
			}
			if(sellButton != null) {
				sellButton.setEnabled(false);
			}
			
			// keyboard
			KeyboardOverlay.getInstance().showForActivity(activity, this,  codeInput, (short) 2);	
			
			// Returning true consumes the touch, so the field's own click handling does not run.
			result = true;
		}
		
		return result;
	}

	@Override
	public final void onStopPriceChanged(float price) {
		// do nothing
	}
	
}
