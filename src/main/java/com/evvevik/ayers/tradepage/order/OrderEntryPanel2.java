/*
 * Runs an Android order-entry tab where the user types a stock code and the panel then fills buy
 * and sell price and quantity ladders from live market data before an order goes to a confirmation
 * dialog. Data flows from a Go click through requestCodeList to onAccount, which checks the stock
 * name, then to onPosition, which supplies the price step type and tick size and requests the
 * feeds, and then to onExchange, onQuote and onBalance. Each callback posts its view work to the
 * Handler made in the constructor. Ladders need setPriceStepTable to have run and a non-negative
 * priceStepType. Shared state is stockCode, lastPrice, prevClose, priceStepType, tickSize and the
 * restoringCopy flag, which keeps an order copied through SessionStore from being replaced by the
 * first live quote.
 */
package com.evvevik.ayers.tradepage.order;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import com.evvevik.ayers.accountpage.callback.TabChangeListener;
import com.evvevik.ayers.tradepage.callbacks.DialogListener;
import com.evvevik.ayers.tradepage.callbacks.SymbolListener;
import com.evvevik.ayers.tradepage.callbacks.ValuesListener;
import com.evvevik.ayers.tradepage.dialog.AmountInputDialog;
import com.evvevik.ayers.tradepage.dialog.OrderConfirmDialog;
import com.evvevik.ayers.tradepage.dialog.PriceInputDialog;
import com.evvevik.ayers.tradepage.dialog.QuantityInputDialog;
import com.evvevik.ayers.tradepage.labels.TradeLabels;
import com.evvevik.d.model.PriceData;
import com.evvevik.gui.background.DrawableCache;
import com.evvevik.gui.model.Colors;
import com.evvevik.gui.view.keyboard.listener.KeyPressListener;
import com.evvevik.gui.view.keyboard.overlay.KeyboardOverlay;
import com.evvevik.callback.BalanceListener;
import com.evvevik.callback.PositionListener;
import com.evvevik.callback.QuoteListener;
import com.evvevik.callback.RejectListener;
import com.evvevik.callback.ResultListener;
import com.evvevik.connection.MessageDispatcher;
import com.evvevik.connection.RequestSender;
import com.evvevik.error.StatusException;
import com.evvevik.market.response.OrderQueueResponse;
import com.evvevik.market.response.PreviousClose;
import com.evvevik.market.response.QuoteResponse;
import com.evvevik.market.response.ReferenceDataResponse;
import com.evvevik.market.response.WarrantDetail;
import com.evvevik.net.util.CodeValidator;
import com.evvevik.util.helper.AndroidHelper;
import com.evvevik.util.common.PriceFormatter;

/**
 * Acts as the listener for its own views, spinners and dialogs, the custom keyboard and each
 * handler type added in registerListeners, so all input and market events land in this one object
 * and share its fields.
 */
public final class OrderEntryPanel2 implements View.OnClickListener, View.OnKeyListener, View.OnTouchListener,
										AdapterView.OnItemSelectedListener, TabHost.TabContentFactory, ValuesListener,
										DialogListener, ResultListener, QuoteListener, 
										PositionListener, BalanceListener, RejectListener,
										KeyPressListener
{
	// VARIABLES
	private Handler uiHandler = null;
	/**
	 * Set by applyLabels and sent with every code-list request and with the code-list
	 * cancellation.
	 */
	private byte sideCode;
	
	// CALLBACKS & MAPS
	SymbolListener tradeCallback = null;
	/**
	 * Maps a price step type to the PriceData whose lookupSpread gives the gap between
	 * neighbouring ladder prices; buildPriceLadder reads it with the current priceStepType as key.
	 */
	private HashMap<Byte, PriceData> priceStepTable = null;

	// LAYOUT/DIALOG INSTANCES
	private View rootView = null;
	Activity activity = null;
	private LayoutInflater inflater = null;
	/**
	 * Static, so at most one confirmation is open across all panels; the submit branch of onClick
	 * opens a dialog only while it is null, and onDialogClosed clears it.
	 */
	private static OrderConfirmDialog confirmDialog = null;

	// PROPERTIES (STYLING RELATED)
	private int topPaddingDp = 0;

	// VIEWS & VIEW RELATED INSTANCES
	// -- BUTTONS --
	private Button submitButton = null;
	// -- INPUTS/LABELS --
	private EditText priceInput = null;
	private TextView codeView = null, nameView = null;
	private TextView askPriceView = null, bidPriceView = null;
	private TextView bidLabel = null, askLabel = null;
	private RelativeLayout askRow = null, bidRow = null;
	private TextView lastPriceView = null, changeView = null;
	// -- RADIO BUTTONS --
	private RadioButton buyRadio = null, sellRadio = null;
	// -- TABLE/LIST COMPONENTS --
	private Button priceDialogButton = null, quantityDialogButton = null;
	private Button amountDialogButton = null;
	private TableRow stopRow = null;
	private TextView headerView = null, footerView = null;
	private TextView typeLabel = null, priceLabel = null, quantityLabel = null;
	// -- LIST ADAPTERS --
	private ArrayAdapter<String> quantityAdapter = null;
	private ArrayAdapter<String> priceAdapter = null;
	private ArrayAdapter<String> typeAdapter = null;
	private ArrayAdapter<String> validityAdapter = null;
	private ArrayAdapter<String> stopAdapter = null;
	// -- SPINNERS & FOOTER --
	private Spinner priceSpinner = null;
	private Spinner quantitySpinner = null;
	private Spinner typeSpinner = null;
	private Spinner validitySpinner = null;
	private Spinner stopSpinner = null;
	private Button submitOrderButton = null;

	// DATA
	private byte subscriptionId = -1;
	/**
	 * -1 means no code is loaded, and restoreCopiedOrder sets 0 when there is nothing to copy;
	 * requests and cancellations run only when it is above 0.
	 */
	int stockCode = -1;
	/**
	 * Stays -1 until onPosition or restoreCopiedOrder sets it, and buildPriceLadder does nothing
	 * while it is negative.
	 */
	private byte priceStepType = -1;
	/**
	 * The quantity step used by buildQuantityLadder; it comes from WarrantDetail.getRefValue in
	 * onPosition.
	 */
	int tickSize = -1;
	/**
	 * True between a copy restore and the first live order-queue update, so that update leaves the
	 * restored ladders alone and then clears the flag.
	 */
	boolean restoringCopy = false;
	/**
	 * -1 means unknown; updateChangeLabel shows a change only when both are above 0, and refresh
	 * rebuilds the ladder only when lastPrice is.
	 */
	private float lastPrice = -1, prevClose = -1;
	private TabChangeListener accountCallback = null;
	
	/**
	 * Inflates the layout, wires this object as the listener on every interactive view and leaves
	 * all adapters empty; ladders and options fill later through applyLabels and the market
	 * callbacks. The Handler is made last, on the constructing thread.
	 */
	public OrderEntryPanel2(Activity activity, SymbolListener tradeCallback, TabChangeListener accountCallback) {

		this.activity = activity;
		// This id keys every MessageDispatcher registration and every RequestSender request and
		// cancellation made by the panel.
		subscriptionId = 102;
		
		/** PROPERTIES -------------------------------------------- */
		this.topPaddingDp = 28;
		this.tradeCallback = tradeCallback;
		this.accountCallback = accountCallback;

		/** INFLATE -------------------------------------------- */
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated root is what createTabContent hands to the TabHost; the padding set next
		// turns topPaddingDp into pixels.
		rootView = inflater.inflate(R.layout.order_entry_panel, null);
		
		// ORDER PANEL ROOT
		((RelativeLayout) rootView.findViewById(R.id.order_root))
		.setPadding(0, this.topPaddingDp>0 ? AndroidHelper.dpToPx(this.activity, this.topPaddingDp) : 0, 0, 0);
		
		/** VIEW REFERENCES -------------------------------------------- */
		// -- BUTTONS --

		submitButton = (Button) rootView.findViewById(R.id.code_submit_button);
		submitButton.setOnClickListener(this);
		// -- INPUTS/LABELS --
		AlertDialog priceInputFaker = new AlertDialog.Builder(this.activity).create();
		// Despite the field name, this EditText holds the typed stock code; parseInputPrice reads
		// it as an integer when Go is pressed.
		priceInput = (EditText) rootView.findViewById(R.id.code_input);
		priceInput.setOnKeyListener(this);
		priceInput.setOnTouchListener(this);
		priceInputFaker.show();
		priceInputFaker.dismiss();
		// --
		codeView = (TextView) rootView.findViewById(R.id.stock_code_text);
		nameView = (TextView) rootView.findViewById(R.id.stock_name_text);
		// --
		askPriceView = (TextView) rootView.findViewById(R.id.ask_price_text);
		askRow = (RelativeLayout) rootView.findViewById(R.id.ask_row);
		askRow.setOnClickListener(this);
		// --
		bidPriceView = (TextView) rootView.findViewById(R.id.bid_price_text);
		bidRow = (RelativeLayout) rootView.findViewById(R.id.bid_row);
		bidRow.setOnClickListener(this);
		// --
		bidLabel = (TextView) rootView.findViewById(R.id.bid_label);
		askLabel = (TextView) rootView.findViewById(R.id.ask_label);
		// --
		lastPriceView = (TextView) rootView.findViewById(R.id.last_price_text);
		changeView = (TextView) rootView.findViewById(R.id.change_text);
		// -- RADIO BUTTONS --
		buyRadio = (RadioButton) rootView.findViewById(R.id.buy_radio);
		buyRadio.setOnClickListener(this);
		sellRadio =  (RadioButton) rootView.findViewById(R.id.sell_radio);
		sellRadio.setOnClickListener(this);
		// -- DIALOG BUTTONS --
		priceDialogButton = (Button) rootView.findViewById(R.id.price_dialog_button);
		priceDialogButton.setOnClickListener(this);
		quantityDialogButton = (Button) rootView.findViewById(R.id.quantity_dialog_button);
		quantityDialogButton.setOnClickListener(this);
		amountDialogButton = (Button) rootView.findViewById(R.id.amount_dialog_button);
		amountDialogButton.setOnClickListener(this);
		// -- TABLE/LIST COMPONENTS --
		stopRow = (TableRow) rootView.findViewById(R.id.stop_row);
		typeLabel = (TextView) rootView.findViewById(R.id.type_label);
		priceLabel = (TextView) rootView.findViewById(R.id.price_label);
		quantityLabel = (TextView) rootView.findViewById(R.id.quantity_label);
		// -- LADDER SPINNERS --
		
		quantitySpinner = (Spinner) rootView.findViewById(R.id.quantity_spinner);
		// Quantity options start empty and are filled only by buildQuantityLadder; an empty
		// adapter blocks order submission in onClick.
		quantityAdapter = new ArrayAdapter<String>(this.activity, android.R.layout.simple_spinner_item);
		quantityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		quantityAdapter.clear();
		quantitySpinner.setAdapter(quantityAdapter);
		quantitySpinner.setOnItemSelectedListener(this);
		
		priceSpinner = (Spinner) rootView.findViewById(R.id.price_spinner);
		priceAdapter = new ArrayAdapter<String>(this.activity, android.R.layout.simple_spinner_item);
		priceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		priceAdapter.clear();
		priceSpinner.setAdapter(priceAdapter);
		priceSpinner.setOnItemSelectedListener(this);

		// The stop spinner gets no item listener; its selection is only read when the order is
		// submitted with a validity chosen.
		stopSpinner = (Spinner) rootView.findViewById(R.id.stop_spinner);
		stopAdapter = new ArrayAdapter<String>(this.activity, android.R.layout.simple_spinner_item);
		stopAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stopAdapter.clear();
		stopSpinner.setAdapter(stopAdapter);
		
		// -- TYPE/VALIDITY SPINNERS --
		typeSpinner = (Spinner) rootView.findViewById(R.id.type_spinner);
		typeAdapter = new ArrayAdapter<String>(this.activity, android.R.layout.simple_spinner_item);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeAdapter.clear();
		typeSpinner.setAdapter(typeAdapter);
		typeSpinner.setOnItemSelectedListener(this);
		// --
		validitySpinner = (Spinner) rootView.findViewById(R.id.validity_spinner);
		validityAdapter = new ArrayAdapter<String>(this.activity, android.R.layout.simple_spinner_item);
		validityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		validityAdapter.clear();
		validitySpinner.setAdapter(validityAdapter);
		validitySpinner.setOnItemSelectedListener(this);
		// -- FOOTER --
		submitOrderButton = (Button) rootView.findViewById(R.id.submit_order_button);
		submitOrderButton.setOnClickListener(this);
		// -- HEADER VIEWS --
		headerView = (TextView) rootView.findViewById(R.id.header_text);
		footerView = (TextView) rootView.findViewById(R.id.footer_text);

		/** ADDITIONAL COMPONENTS -------------------------------------------- */
		// @UI_HANDLER
		uiHandler = new Handler();	
	}
	
	/**
	 * Takes an order copied into SessionStore, fills the code, side, price ladder and quantity
	 * ladder from it, then asks for the code's data. The parsing runs inside a try, so a malformed
	 * copy is printed and the form keeps whatever was set before the failure.
	 */
	public final void restoreCopiedOrder ()
	{
		// RETRIEVE THE COPY OBJECT
		restoringCopy = false;
		Object[] copyObj = null;
		// The stored value is an Object array: [0] Integer code, [1] Boolean buy side (null counts
		// as buy), [2] Float price, [3] Byte price step type (null gives 1), [4] String quantity.
		Object tmpCopy = SessionStore.getInstance().get("TRADE_COPY_PRICE_OBJ");
		if (tmpCopy!=null) {
			copyObj = (Object[]) tmpCopy;
			// Removing the key makes the copy apply once; refresh calls this method only while the
			// key is still present.
			SessionStore.getInstance().remove("TRADE_COPY_PRICE_OBJ");
 		}
		// --
		resetForm();
		validitySpinner.setSelection(0);	
		// With no copy, stockCode stays 0, so refreshOrderInfo sends nothing and the form is left
		// empty.
		stockCode = 0;
		try {
			if (copyObj!=null) {
				stockCode = (Integer) copyObj[0];
				priceInput.setText(PriceFormatter.getInstance().format(1
											, stockCode));
				buyRadio.setChecked( copyObj[1]==null || (Boolean) copyObj[1] );
				sellRadio.setChecked( (copyObj[1]==null) ? false : !(Boolean) copyObj[1] );
				// The step type must be set before buildPriceLadder, which skips everything while
				// priceStepType is negative.
				priceStepType = (copyObj[3]==null) ? 1 : (Byte) copyObj[3];
				if (copyObj[1]==null || (Boolean) copyObj[1]) {
					buildPriceLadder((Float)copyObj[2], false);
					((ScrollView)rootView.findViewById(R.id.order_scroll)).setBackgroundColor(Color.BLUE);
					((RelativeLayout)rootView.findViewById(R.id.order_background)).setBackgroundColor(Color.BLUE);
				}
				else {
					buildPriceLadder((Float)copyObj[2], false);
					((ScrollView)rootView.findViewById(R.id.order_scroll)).setBackgroundColor(Color.RED);
					((RelativeLayout)rootView.findViewById(R.id.order_background)).setBackgroundColor(Color.RED);
				}
				if (copyObj[4]!=null) {
					try {
						// The quantity string must be plain digits; a parse failure is only
						// printed and leaves the quantity ladder empty.
						buildQuantityLadder(Integer.valueOf((String)copyObj[4]));						
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// MAKE SURE WE DON'T GET RESET
				restoringCopy = true;
			}
			// Starts the normal chain (onAccount, then onPosition) for the copied code, whose
			// first live quote is then absorbed by restoringCopy.
			refreshOrderInfo();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Puts a code into the input and runs it through the same Go handling as a user tap, including
	 * the checks for A-share and invalid codes.
	 */
	public final void submitPrice (String newPrice)
	{
		priceInput.setText(newPrice);
		submitButton.performClick();
	}
	
	public final void setPriceStepTable (HashMap<Byte, PriceData> priceTable)
	{
		this.priceStepTable = priceTable;
	}
	
	/**
	 * Rebuilds the price ladder around the last price once the price steps are known.
	 */
	public final void refresh ()
	{
		if (lastPrice > 0)
			buildPriceLadder(lastPrice, false);
		// An order copied from another page (a portfolio row) fills the panel once the price steps are in.
		if (SessionStore.getInstance().get("TRADE_COPY_PRICE_OBJ") != null)
			restoreCopiedOrder();
	}
	
	/**
	 * Besides setting every label, this fills the type and validity spinners, so resetType and
	 * resetValidity only work after it has run.
	 */
	public final void applyLabels (byte sideCode)
	{
		this.sideCode = sideCode;
		
		// -- HEADER VIEWS --
		bidLabel.setText(activity.getText(R.string.bid_title));
		askLabel.setText(activity.getText(R.string.ask_title));
		buyRadio.setText(activity.getText(R.string.buy));
		sellRadio.setText(activity.getText(R.string.sell));
		typeLabel.setText(activity.getText(R.string.order_type));
		priceLabel.setText(activity.getText(R.string.price));
		quantityLabel.setText(activity.getText(R.string.quantity));
		// -- BUTTONS AND LABELS --
		priceDialogButton.setText(activity.getText(R.string.price_dialog));
		quantityDialogButton.setText(activity.getText(R.string.quantity_dialog));
		submitOrderButton.setText(activity.getText(R.string.submit_order));
		amountDialogButton.setText(activity.getText(R.string.amount_dialog));
		submitButton.setText(activity.getText(R.string.code_submit));
		priceInput.setHint(activity.getText(R.string.code_hint));
		footerView.setText(R.string.footer);
		headerView.setText(R.string.header);
		// -- ADAPTERS --
		typeSpinner.setPrompt(activity.getText(R.string.order_type));
		priceSpinner.setPrompt(activity.getText(R.string.price_prompt));
		quantitySpinner.setPrompt(activity.getText(R.string.quantity_prompt));
		validitySpinner.setPrompt(activity.getText(R.string.validity_prompt));
		stopSpinner.setPrompt(activity.getText(R.string.stop_price_prompt));
		// --
		loadTypeOptions();
		loadValidityOptions();
	}

	/**
	 * Each add is keyed by subscriptionId; unregisterListeners removes the same five entries, so
	 * the two must be called as a pair.
	 */
	public final void registerListeners ()
	{
		MessageDispatcher.getInstance().addOrderHandler(subscriptionId, this);
		MessageDispatcher.getInstance().addQuoteHandler(subscriptionId, this);
		MessageDispatcher.getInstance().addPositionHandler(subscriptionId, this);
		MessageDispatcher.getInstance().addBalanceHandler(subscriptionId, this);
		MessageDispatcher.getInstance().addRejectHandler(subscriptionId, this);
	}
	
	public final void unregisterListeners ()
	{
		MessageDispatcher.getInstance().removeOrderHandler(subscriptionId);
		MessageDispatcher.getInstance().removeQuoteHandler(subscriptionId);
		MessageDispatcher.getInstance().removePositionHandler(subscriptionId);
		MessageDispatcher.getInstance().removeBalanceHandler(subscriptionId);
		MessageDispatcher.getInstance().removeRejectHandler(subscriptionId);
	}
	
	/** ---------------- PRIVATE INTERNAL METHODS --------------------- */
	private void cancelSubscriptions ()
	{
		// Each request sits in its own try, so a StatusException on one cancellation does not stop
		// the rest; failures are dropped silently. The cancellations use the current stockCode, so
		// callers must run this before changing it.
		if (this.stockCode > 0) {
			try {
				RequestSender.getInstance().requestTradeFeedOne(this.subscriptionId, this.stockCode);
			} catch (StatusException e) { }
			try {
				RequestSender.getInstance().requestDefaultFeed(this.subscriptionId, this.stockCode);
			} catch (StatusException e) { }
			try {
				RequestSender.getInstance().requestFlaggedFeed(this.subscriptionId, true, this.stockCode);
			} catch (StatusException e) { }
			try {
				RequestSender.getInstance().requestFlaggedFeed(this.subscriptionId, false, this.stockCode);
			} catch (StatusException e) { }
			ArrayList<Integer> identArray = new ArrayList<Integer>();
			identArray.add(this.stockCode);	
			try {
				RequestSender.getInstance().cancelCodeSubscription(this.subscriptionId, identArray);			
			} catch (StatusException e) { }
			try {
				RequestSender.getInstance().cancelCodeList(this.subscriptionId, identArray, this.sideCode);
			} catch (StatusException e) { }
		}
	}

	/** ------------- PRIVATE INTERNAL METHODS [HELPER] ----------------*/
	private static String stripCommas (String commaStr)
	{
		// Ladder entries are formatted with thousands separators, so they are stripped before
		// Float or Integer parsing, e.g. "1,000.5" becomes "1000.5".
		return commaStr.replace(",", "");
	}
	
	/**
	 * Returns -1 and shows a toast when the text is not an integer, so the first check in the Go
	 * branch (> 0) stops a non-numeric entry.
	 */
	private int parseInputPrice ()
	{
		int inputId = -1;
		try {
			inputId = Integer.valueOf(priceInput.getText().toString());
		}
		catch (Exception ex) {
			AndroidHelper.showToast(activity, activity.getText(R.string.invalid_code).toString());
		}
		return inputId;
	}
	
	/**
	 * Throws when the price spinner is empty, because getSelectedItem returns null; callers either
	 * check priceAdapter first or catch the failure.
	 */
	private float getSelectedPriceStep ()
	{
		return Float.valueOf(stripCommas((String) priceSpinner.getSelectedItem()));
	}
	
	/**
	 * Returns -1 when nothing is selected or the entry does not parse.
	 */
	final int getSelectedQuantity ()
	{
		int quantity = -1;
		try {
			quantity = Integer.valueOf(stripCommas((String) quantitySpinner.getSelectedItem()));
		}
		catch(Exception e){
		}
		
		return quantity;
	}
	
	/**
	 * Maps the selected validity label to "UT" or "DT"; the none entry gives "", which onClick
	 * treats as having no stop price (-1).
	 */
	private String getSelectedExpiry ()
	{
		String text = validitySpinner.getSelectedItem().toString();
		return activity.getText(R.string.validity_ut).equals(text) ? "UT" : 
				( activity.getText(R.string.validity_dt).equals(text) ? "DT" : "");
	}
	
	private void refreshOrderInfo ()
	{
		// Asks only for the current code's list with sideCode; the reply arrives in onAccount.
		if (stockCode > 0) {
			ArrayList<Integer> stockCodes = new ArrayList<Integer>();
			stockCodes.add(stockCode);
			try {
				RequestSender.getInstance().requestCodeList(subscriptionId, stockCodes, sideCode);
			} catch (StatusException  e) {
				e.printStackTrace();
			}
		}
	}
	
	/** ------------- PUBLIC METHODS [INTERFACE: TabContentFactory] ----------------*/
	@Override
	public final View createTabContent(String arg0) {
		return rootView;
	}
	
	/** ------------- PUBLIC METHODS [KEYBOARD] ----------------*/
	public final void onKeyboardClose ()
	{
		// Re-enables the dialog buttons that onTouch turned off when the custom keyboard opened.
		hideKeyboard(priceInput);
		KeyboardOverlay.getInstance().hide();
		enableTradeButtons();
	}
	
	/** ------------- PRIVATE METHODS [HELPER] -------------------------*/
	private void hideKeyboard (View v)
	{
		// Hides any system soft keyboard for the given view's window; it does not affect the
		// KeyboardOverlay.
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);         
		imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/** ------------- PUBLIC METHODS [INTERFACE: OnClickListener] ----------------*/
	@Override
	public final void onClick (View srcView)
	{
		// Go: the overlay is closed and dialog buttons re-enabled before the typed code is
		// checked.
		if (srcView.equals(submitButton)) {
			// HIDE KEYBOARD OVERLAY
			KeyboardOverlay.getInstance().hide();
			enableTradeButtons();
			// --
			if (parseInputPrice()>0 && parseInputPrice()!=stockCode) {				
				// Codes accepted by CodeValidator.isShanghai are handed to another tab through
				// SessionStore and do not become this panel's stockCode.
				if (CodeValidator.isShanghai(String.valueOf(parseInputPrice()))) {
					resetForm();
					// SWITCH TO A-SHARE TRADING
					SessionStore.getInstance().put("ASHARE_STOCK_CODE", 
							String.valueOf(parseInputPrice()));
					this.accountCallback.onTabSelected("ASHARE_TRADE");
				}
				else if (parseInputPrice() > 99999) {
					// Codes above 99999 are rejected here after passing the Shanghai check.
					AndroidHelper.showToast(activity, activity.getText(R.string.invalid_code).toString());
				}
				else {
					tradeCallback.onSymbolSelected(activity.getText(R.string.code_changed).toString());
					// Cancellation uses the old stockCode, so it has to come before the assignment
					// below; resetForm then clears the old code's prices.
					cancelSubscriptions();
					resetForm();
					stockCode = parseInputPrice();
					priceInput.setText("");
					refreshOrderInfo();	
				}
			}
		}
		else if (srcView.equals(priceDialogButton)) {
			(new PriceInputDialog(activity, this)).show();
		}
		else if (srcView.equals(quantityDialogButton)) {
			(new QuantityInputDialog(activity, this)).show();
		}
		else if (srcView.equals(amountDialogButton)) {
			(new AmountInputDialog(activity, this)).show();
		}
		else if (srcView.equals(submitOrderButton)) {
			// Needs a quantity ladder, a price ladder unless the type code is "A" (a type that
			// disables the price controls), and a loaded code. Otherwise a toast explains the
			// order is incomplete.
			if (quantityAdapter.getCount()>0 && (priceAdapter.getCount()>0 || "A".equals(TradeLabels.labelToCode(activity, typeSpinner.getSelectedItem().toString())))
					&& stockCode > 0) {
				// While a confirmation is open, further submit taps are ignored until
				// onDialogClosed clears the static field.
				if (confirmDialog==null) {
					confirmDialog = new OrderConfirmDialog(activity, 
							this, buyRadio.isChecked(), "HKEX", 
							String.valueOf(stockCode), 
							TradeLabels.labelToCode(activity, typeSpinner.getSelectedItem().toString()), 
							priceAdapter.getCount()>0 ? getSelectedPriceStep() : (float) -1, 
							getSelectedQuantity(), 
							getSelectedExpiry(),
							"".equals(getSelectedExpiry()) ? (float) -1 : Float.valueOf(stripCommas((String)stopSpinner.getSelectedItem())));
					confirmDialog.show();
				}
			}
			else {
				AndroidHelper.showToast(activity, activity.getText(R.string.order_incomplete).toString());
			}
		}
		else if (srcView.equals(askRow)) {
			// Tapping the ask row starts a buy at the ask: type and validity go back to index 0,
			// the price ladder centres on the shown ask and the quantity ladder centres on one
			// tickSize.
			resetType();
			resetValidity();
			String askPriceStr = this.askPriceView.getText().toString();
			try {
				// A blank or non-numeric ask text throws here, and the empty catch leaves the form
				// untouched.
				float askPrice = Float.valueOf(askPriceStr);
				this.buyRadio.isChecked();
				buildPriceLadder(askPrice, false);
				buildQuantityLadder(this.tickSize);
				buyRadio.setChecked(true);
				((ScrollView)rootView.findViewById(R.id.order_scroll)).setBackgroundColor(Color.BLUE);
				((RelativeLayout)rootView.findViewById(R.id.order_background)).setBackgroundColor(Color.BLUE);
			} catch (Exception e) {
				
			}
		}
		else if (srcView.equals(bidRow)) {
			// Mirror of the ask row for a sell at the shown bid price, with the red background.
			resetType();
			resetValidity();
			String bidPriceStr = this.bidPriceView.getText().toString();
			try {
				float bidPrice = Float.valueOf(bidPriceStr);
				this.buyRadio.isChecked();
				buildPriceLadder(bidPrice, false);
				buildQuantityLadder(this.tickSize);
				sellRadio.setChecked(true);
				((ScrollView)rootView.findViewById(R.id.order_scroll)).setBackgroundColor(Color.RED);
				((RelativeLayout)rootView.findViewById(R.id.order_background)).setBackgroundColor(Color.RED);
			} catch (Exception e) {
				
			}
		}
		else if (srcView.equals(buyRadio)) {
			((ScrollView)rootView.findViewById(R.id.order_scroll)).setBackgroundColor(Color.BLUE);
			((RelativeLayout)rootView.findViewById(R.id.order_background)).setBackgroundColor(Color.BLUE);
		}
		else if (srcView.equals(sellRadio)) {
			((ScrollView)rootView.findViewById(R.id.order_scroll)).setBackgroundColor(Color.RED);
			((RelativeLayout)rootView.findViewById(R.id.order_background)).setBackgroundColor(Color.RED);
		}
		else if (srcView.equals(priceInput)) {
			// Focuses the code field, asks the system keyboard to show and clears the previous
			// entry.
			this.priceInput.setFocusable(true);
			InputMethodManager imm = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);         
			imm.showSoftInput(priceInput, InputMethodManager.SHOW_IMPLICIT);
			priceInput.setText("");
		}
	}
	
	private void buildPriceLadder (float currentPrice, boolean forStopLoss)
	{
		// Builds up to 50 prices above and 50 below currentPrice, each a lookupSpread step from
		// the previous, into either the stop list or the price ladder. Example: at 10.00 with a
		// step of 0.02 the list runs 11.00 down to 10.02, then 10.00 at index 50 (selected), then
		// 9.98 down to 9.00.
		if (priceStepType>=0) {
			if (forStopLoss) clearStopList();
			else clearPriceLadder();
			// Rounding to three decimals keeps float noise out of the repeated additions; for
			// example, 0.1f becomes exactly 0.100.
			BigDecimal currentPriceDec = new BigDecimal(currentPrice).setScale(3, RoundingMode.HALF_UP);
			// ASCEND
			String[] priceSteps = new String[50];
			for (int i=1; i<=priceSteps.length; i++) {
				// lookupSpread is asked with false going up and true going down, so the step can
				// differ on each side of a price boundary.
				BigDecimal priceStepDec = new BigDecimal(priceStepTable
						.get(priceStepType).lookupSpread(currentPriceDec
								.floatValue(), false)).setScale(3, RoundingMode.HALF_UP);
				// Prices above 9995 or a zero step leave a "0" placeholder. Example: at 9990 with
				// a step of 5, only 9995 fits, so the list starts 9995, 9990 and the selection is
				// 1.
				if (priceStepDec.floatValue() > 0 && currentPriceDec
							.add(priceStepDec).floatValue() <= (float) 9995) {
					currentPriceDec = currentPriceDec.add(priceStepDec);
					priceSteps[i-1] = PriceFormatter.getInstance().format(currentPriceDec);
				}
				else{
					priceSteps[i-1] = String.valueOf(0);
				}
			}
			// DESCEND
			String[] priceSteps2 = new String[50];
			// The descending walk restarts from the original price, not from the top of the
			// ascending one.
			currentPriceDec = new BigDecimal(currentPrice).setScale(3, RoundingMode.HALF_UP);
			for (int i=1; i<=priceSteps2.length; i++) {
				BigDecimal priceStepDec = new BigDecimal(priceStepTable
						.get(priceStepType).lookupSpread(currentPriceDec
								.floatValue(), true)).setScale(3, RoundingMode.HALF_UP);
				// Prices below 0.01 are not offered; those slots become "0" placeholders and are
				// skipped when the adapter is filled.
				if (priceStepDec.floatValue() > 0 && currentPriceDec
						.subtract(priceStepDec).floatValue() >= (float) 0.01) {
					currentPriceDec = currentPriceDec.subtract(priceStepDec);
					priceSteps2[i-1] = PriceFormatter.getInstance().format(currentPriceDec);	
				}
				else {
					priceSteps2[i-1] = String.valueOf(0);
				}
			}
			// --
			int offset1 = priceSteps.length;
			int offset2 = priceSteps2.length;
			int selection = 0;
			// Ascending entries are added last to first so the list reads from high to low;
			// selection counts them, which puts the selection on the current price, added right
			// after.
			if (forStopLoss) {
				for (int i=1; i<=offset1; i++) {
					if (!String.valueOf(0).equals(priceSteps[offset1-i])) {
						stopAdapter.add(priceSteps[offset1-i]);			
						selection++;
					}
				}
				// The current price is added through PriceFormatter without rounding, so it
				// matches the format of the other entries.
				stopAdapter.add(PriceFormatter.getInstance().format(currentPrice));
				for (int i=0; i<offset2; i++) {
					if (!String.valueOf(0).equals(priceSteps2[i])) {
						stopAdapter.add(priceSteps2[i]);					
					}
				}
				stopAdapter.notifyDataSetChanged();
				stopSpinner.setSelection(selection);	
			}
			else {
				for (int i=1; i<=offset1; i++) {
					if (!String.valueOf(0).equals(priceSteps[offset1-i])) {
						priceAdapter.add(priceSteps[offset1-i]);	
						selection++;
					}
				}
				priceAdapter.add(PriceFormatter.getInstance().format(currentPrice));
				for (int i=0; i<offset2; i++) {
					if (!String.valueOf(0).equals(priceSteps2[i])) {
						priceAdapter.add(priceSteps2[i]);					
					}
				}
				priceAdapter.notifyDataSetChanged();
				priceSpinner.setSelection(selection);
			}
		}
	}
	
	/**
	 * Same layout as the price ladder, stepping by tickSize. Example: tickSize 500 and quantity
	 * 2000 give 27,000 down to 2,500, then 2,000 at index 50 (selected), then 1,500, 1,000 and
	 * 500; steps that would reach 0 are dropped.
	 */
	void buildQuantityLadder (int currentQuantity) 
	{
		clearQuantityLadder();
		String[] quantitySteps = new String[50];
		int tempQuantity = currentQuantity;
		for (int i=1; i<=quantitySteps.length; i++) {
			if ( tempQuantity + this.tickSize <= Integer.MAX_VALUE ) {
				tempQuantity += this.tickSize;	
				quantitySteps[i-1] = PriceFormatter.getInstance().format(Integer.valueOf(tempQuantity));
			}
			else {
				quantitySteps[i-1] = String.valueOf(0);
			}	
		}
		tempQuantity = currentQuantity;
		String[] quantitySteps2 = new String[50];
		for(int i=1; i<=quantitySteps2.length; i++){
			// Quantities must stay above 0, so the walk down stops once another tickSize would
			// reach zero or below.
			if ( tempQuantity - this.tickSize > 0 ) {
				tempQuantity -= this.tickSize;	
				quantitySteps2[i-1] = PriceFormatter.getInstance().format(Integer.valueOf(tempQuantity));
			}
			else{
				quantitySteps2[i-1] = String.valueOf(0);
			}	
		}
		int offset1 = quantitySteps.length;
		int offset2 = quantitySteps2.length;
		int selection = 0;
		for (int i=1; i<=offset1; i++) {
			if (!String.valueOf(0).equals(quantitySteps[offset1-i])) {
				quantityAdapter.add(quantitySteps[offset1-i]);				
				selection++;
			}
		}
		// The centre entry is currentQuantity itself, even when it is not a multiple of tickSize.
		quantityAdapter.add(PriceFormatter.getInstance().format(Integer.valueOf(currentQuantity)));
		for (int i=0; i<offset2; i++) {
			if (!String.valueOf(0).equals(quantitySteps2[i])) {
				quantityAdapter.add(quantitySteps2[i]);					
			}
		}
		quantityAdapter.notifyDataSetChanged();
		quantitySpinner.setSelection(selection);
	}
	
	/**
	 * Order matters: index 0 ("E") is what resetType selects, and onItemSelected compares against
	 * the "A" label to lock the price controls.
	 */
	public final void loadTypeOptions ()
	{
		typeAdapter.clear();
		typeAdapter.notifyDataSetChanged();
		typeAdapter.add(TradeLabels.codeToLabel(activity, "E"));
		typeAdapter.add(TradeLabels.codeToLabel(activity, "L"));
		typeAdapter.add(TradeLabels.codeToLabel(activity, "S"));
		typeAdapter.add(TradeLabels.codeToLabel(activity, "A")); 
	}
	
	/**
	 * Index 0 is the none entry; getSelectedExpiry maps it to "" and onItemSelected hides the stop
	 * row for it.
	 */
	public final void loadValidityOptions ()
	{
		validityAdapter.clear();
		validityAdapter.notifyDataSetChanged();
		validityAdapter.add(activity.getText(R.string.validity_none).toString());
		validityAdapter.add(activity.getText(R.string.validity_ut).toString());
		validityAdapter.add(activity.getText(R.string.validity_dt).toString());
	}
	
	private void clearStopList ()
	{
		stopAdapter.clear();
		stopAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Clears prices, ladders and labels but keeps stockCode and the feeds; reset adds the
	 * cancellation and the -1 code.
	 */
	public final void resetForm ()
	{
		// LAYOUT/GUI RESETS
		lastPrice = prevClose = -1;
		// Ladders are emptied so that onClick's submit check fails until new data rebuilds them.
		clearPriceLadder();
		clearQuantityLadder();
		clearStopList();
		lastPriceView.setText("");
		changeView.setText("");
		askPriceView.setText("");
		bidPriceView.setText("");
		nameView.setText("");
		codeView.setText("");		
		resetValidity();
		resetType();
	}
	
	/** After an order: the form cleared and its code's feeds cancelled, so Go takes any code again. */
	public final void reset ()
	{
		cancelSubscriptions();
		resetForm();
		stockCode = -1;
	}
	
	public final void clearPriceInput ()
	{
		priceInput.setText("");
	}
	
	private void clearPriceLadder ()
	{
		priceAdapter.clear();
		priceAdapter.notifyDataSetChanged();
	}
	
	private void clearQuantityLadder ()
	{
		quantityAdapter.clear();
		quantityAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The guards make this a no-op before applyLabels has filled the validity options.
	 */
	private void resetValidity ()
	{
		if( validityAdapter != null && 
				validityAdapter.getCount() != 0 && 
				validitySpinner!=null ){
			validitySpinner.setSelection(0, true);
		}
	}
	
	/**
	 * Same guard as resetValidity, for the type spinner.
	 */
	private void resetType ()
	{
		if( typeAdapter != null && 
				typeAdapter.getCount() != 0 && 
				typeSpinner!=null ){
			typeSpinner.setSelection(0);
		}
	}
	
	/** ------------- PRIVATE UI UPDATE METHODS [HELPER] ----------------*/
	synchronized void updateLastPrice (QuoteResponse quoteResp)
	{
		// For delayed quotes the shown last price is read before it is overwritten; if it differs
		// from the new nominal, the view background is changed to flag the update.
		if (quoteResp.isDelayed()) {
			float lastPrice = -1; 
			try {
				lastPrice = Float.valueOf(lastPriceView.getText().toString());
			}
			catch (Exception ex) { }
			if (lastPrice > 0 && lastPrice != quoteResp.getNominal()) {
				DrawableCache.getInstance().applyBackground(activity, lastPriceView, 0, false);
			}
		}
		lastPriceView.setText(PriceFormatter.getInstance()
											.format(2, 
											quoteResp.getNominal()));
	}
	
	/**
	 * Shows the change from prevClose as a value and a percent. Example: last 10.5 and prevClose
	 * 10 give chgValue 0.5 and chgPercent 5.0, text coloured green; a fall is red, no change is
	 * white.
	 */
	final synchronized void updateChangeLabel ()
	{
		boolean updated = false;
		if (lastPrice > 0 && prevClose > 0) {
			float chgValue = lastPrice - prevClose;
			float chgPercent = chgValue / prevClose * 100.0F;
			String chgNominal = PriceFormatter.getInstance().format(3, chgValue);
			String chgPercentStr = PriceFormatter.getInstance().format(4, chgPercent);
			if (chgNominal!=null
					&& chgPercentStr!=null
					&& !"".equals(chgNominal)
					&& !"".equals(chgPercentStr)) {
				changeView.setText(chgNominal+"("+chgPercentStr+"%)");
				if( chgValue>0 ){
					changeView.setTextColor(Color.parseColor(Colors.GREEN_COLOR));
				}
				else if( chgValue<0 ){
					changeView.setTextColor(Color.parseColor(Colors.RED_COLOR));
				}
				else{
					changeView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
				}
				updated = true;
			}
		} 
		// With either price unknown or the formatter returning nothing, the label is blanked
		// instead of keeping an old figure.
		if (!updated) {
			changeView.setText("");
			changeView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
		}
	}
	
	/**
	 * Updates the ask text for every message, but rebuilds ladders only for live data while buy is
	 * checked and no restored copy is pending. Delayed data instead flags a changed value by its
	 * background.
	 */
	synchronized void updateAskPrice (OrderQueueResponse orderQueueResp)
	{
		if (orderQueueResp.isDelayed()) {
			float currentValue = -1; 
			try {
				currentValue = Float.valueOf(this.askPriceView.getText().toString());
			}
			catch (Exception ex) { }
			if (currentValue > 0 && currentValue != orderQueueResp.getBestPrice()) {
				DrawableCache.getInstance().applyBackground(activity, askPriceView, 0, false);
			}
		}
		else if (restoringCopy) {
			// The first live update after a restore only clears the flag, keeping the copied price
			// and quantity.
			tradeCallback.onClear();	
			restoringCopy = false;
		}
		else if (buyRadio.isChecked()) {
			// A best price of 0 or less falls back to lastPrice, so the ladder follows the last
			// trade when there are no asks.
			float price = orderQueueResp.getBestPrice();
			if (price <= 0)
				price = lastPrice;
			buildPriceLadder(price, false);
			// The stop ladder is rebuilt around the same price only when the stop spinner is
			// visible.
			if (stopSpinner.getVisibility()==View.VISIBLE) 
				buildPriceLadder(price, true);	
			tradeCallback.onClear();
		}
		askPriceView.setText(PriceFormatter.getInstance()
												.format(7, 
												orderQueueResp.getBestPrice()));
	}
	
	/**
	 * Mirror of updateAskPrice for the bid side, acting only while sell is checked.
	 */
	synchronized void updateBidPrice (OrderQueueResponse orderQueueResp)
	{
		if (orderQueueResp.isDelayed()) {
			float currentValue = -1; 
			try {
				currentValue = Float.valueOf(this.bidPriceView.getText().toString());
			}
			catch (Exception ex) { }
			if (currentValue > 0 && currentValue != orderQueueResp.getBestPrice()) {
				DrawableCache.getInstance().applyBackground(activity, bidPriceView, 0, false);
			}
		}
		else if (restoringCopy) {
			tradeCallback.onClear();	
			restoringCopy = false;
		}
		else if (sellRadio.isChecked()) {
			float price = orderQueueResp.getBestPrice();
			if (price <= 0)
				price = lastPrice;
			buildPriceLadder(price, false);
			if (stopSpinner.getVisibility()==View.VISIBLE) 
				buildPriceLadder(price, true);
			tradeCallback.onClear();
		}
		bidPriceView.setText(PriceFormatter.getInstance()
				.format(7, 
				orderQueueResp.getBestPrice()));
	}
	
	/**
	 * The code label comes from stockCode itself; the argument is shown as the name.
	 */
	synchronized void setStockCode (String stockName)
	{
		codeView.setText(PriceFormatter.getInstance()
				.format(1, 
				this.stockCode));
		nameView.setText(stockName);
	}
	/** ------------- PUBLIC METHODS [MARKET DATA CALLBACK] ----------------*/
	@Override
	public final void onExchange (QuoteResponse quoteResp)
	{
		// Messages for other codes are ignored; lastPrice is stored on the calling thread before
		// the view work is posted to the UI Handler.
		if (quoteResp.getStockCode() == this.stockCode) {
			lastPrice = quoteResp.getNominal();
			uiHandler.post(new ResultApplyTask(this, quoteResp));
		}
	}
	
	/** ------------- PUBLIC METHODS [MARKET DATA CALLBACK] ----------------*/
	@Override
	public final void onQuote (OrderQueueResponse orderQueueResp)
	{
		// Order-queue messages for the current code are passed to the UI thread; the task decides
		// which side to update.
		if (orderQueueResp.getStockCode() == this.stockCode) {
			uiHandler.post(new ConditionalApplyTask(this, orderQueueResp));
		}
	}
	
	/** ------------- PUBLIC METHODS [MARKET DATA CALLBACK] ----------------*/
	@Override
	public final void onAccount (ReferenceDataResponse refDataResp)
	{
		// A missing or empty name for the code is treated as an unknown code: its subscriptions
		// are cancelled and an error task is posted.
		if (null == refDataResp.getStockName(this.stockCode) ||
				"".equals(refDataResp.getStockName(this.stockCode))) {
			cancelSubscriptions();
			uiHandler.post(new ErrorDisplayTask(this));
		}
		else {
			// APPLY THE DATA
			uiHandler.post(new SnapshotApplyTask(this, refDataResp));
			// REQUEST 1
			if (this.stockCode > 0) {
				ArrayList<Integer> identArray = new ArrayList<Integer>();
				identArray.add(this.stockCode);
				try {
					// With a name found, this request continues the chain towards onPosition.
					RequestSender.getInstance().sendCodeListWithFlags(this.subscriptionId, identArray, false, false);
				} catch (StatusException e) { e.printStackTrace(); }
			}
		}
	}
	
	/** ------------- PUBLIC METHODS [MARKET DATA CALLBACK] -------- */
	@Override
	public final void onPosition (WarrantDetail warrantDetail)
	{
		// The step type and tick size for the code arrive here, so ladders can be built only from
		// this point, apart from a restored copy.
		if (warrantDetail.getFieldCode() == this.stockCode){
			
			this.priceStepType = warrantDetail.getSuffix();
			this.tickSize = warrantDetail.getRefValue();
			
			// The refresh is posted before the feed requests so that ladders exist when the quotes
			// start arriving.
			uiHandler.post(new PendingRefreshTask(this));
			
			if (this.stockCode > 0) {
				// FETCH DATA (REQ 1)
				try {
					// Each feed request has its own try, so one failure does not block the others.
					RequestSender.getInstance().requestOrderFeedOne(subscriptionId, stockCode);
				} catch (StatusException e) { e.printStackTrace(); }			
				try {
					RequestSender.getInstance().requestBidFeed(subscriptionId, stockCode);
				} catch (StatusException e) { e.printStackTrace(); }					
				try {
					RequestSender.getInstance().sendFlaggedRequest(subscriptionId, true, stockCode, (byte)0);
				} catch (StatusException e) { e.printStackTrace(); }		
				try {
					RequestSender.getInstance().sendFlaggedRequest(subscriptionId, false, stockCode, (byte)0);
				} catch (StatusException e) { e.printStackTrace(); }				
			}
		}
	}
	/** ------------- PUBLIC METHODS [PRICE DIALOG CALLBACK] ----------------*/
	@Override
	public final void onPriceChanged (float priceSelected)
	{
		buyRadio.isChecked();
		// The price dialog's value becomes the centre of a new price ladder.
		buildPriceLadder(priceSelected, false);
	}
	
	/** ------------- PUBLIC METHODS [QUANTITY DIALOG CALLBACK] ----------------*/
	@Override
	public final void onQuantityChanged (int quantitySelected)
	{
		// The quantity dialog's value becomes the centre of a new quantity ladder.
		buildQuantityLadder(quantitySelected);
	}
	
	/** ------------- PUBLIC METHODS [STOP PRICE DIALOG CALLBACK] ----------------*/
	@Override
	public final void onStopPriceChanged (float priceSelected)
	{
		// The stop price dialog rebuilds only the stop list and then hides any system keyboard.
		buildPriceLadder(priceSelected, true);
		hideKeyboard(amountDialogButton);
	}
	
	/** ------------- PUBLIC METHODS [INTERFACE: OnKeyListener] ----------------*/
	@Override
	public final boolean onKey (View v, int keyCode, KeyEvent event)
	{
		boolean isConsumed = false;
		// Enter on the code field works like tapping Go; only the key-down is consumed, so the
		// key-up passes through.
		if (v.equals(priceInput)) {
			if (keyCode == KeyEvent.KEYCODE_ENTER 
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
					hideKeyboard(v);
					submitButton.performClick();
					isConsumed = true;
			}
		}
		return isConsumed;
	}
	
	/** ------------- PUBLIC METHODS [CONFIRM DIALOG CALLBACK] ----------------*/
	@Override
	public final void onDialogClosed (boolean orderSubmitted)
	{
		// Clearing the static field lets the next submit open a new confirmation. The dialog reports
		// false once the order is sent (true when cancelled): the panel is then reset, code included.
		if (confirmDialog!=null) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
		if (!orderSubmitted) {
			reset();
		}
	}
	
	/** ------------- PUBLIC METHODS [INTERFACE: OnItemSelectedListener] ----------------*/
	@Override
	public final void onItemSelected (AdapterView<?> parent, View view, int position, long id)
	{
		// Choosing type "A" disables the price spinner and price dialog; submission then skips the
		// price check and sends -1 as the price.
		if (parent.equals(typeSpinner)) {
			String selected = typeSpinner.getItemAtPosition(position).toString();
			if (TradeLabels.codeToLabel(activity, "A").equals(selected)) {
				priceSpinner.setEnabled(false);
				priceDialogButton.setEnabled(false);
			}
			else{
				priceSpinner.setEnabled(true);
				priceDialogButton.setEnabled(true);
			}
		}
		else if (validitySpinner.equals(parent)) {
			// A validity other than none shows the stop row and builds a stop ladder around the
			// selected price. With an empty price ladder that call throws and the catch leaves the
			// stop list as it was.
			try{
				String validityStr = (String) validitySpinner.getItemAtPosition(position);
				if (validityStr.equals(activity.getText(R.string.validity_none).toString())){
					stopRow.setVisibility(View.GONE);
					clearStopList();
				}
				else {
					stopRow.setVisibility(View.VISIBLE);
					buildPriceLadder(getSelectedPriceStep(), true);
				}
			}
			catch(Exception e){
				
			}
		}
		else if (parent.equals(priceSpinner)){
			// Picking a price recentres the ladder on it, so the next 50 steps up and down are
			// measured from the new choice.
			buildPriceLadder(Float.valueOf(stripCommas(priceSpinner.getItemAtPosition(position).toString())), false);
		}
		else if (parent.equals(quantitySpinner)){
			// Picking a quantity recentres the quantity ladder in the same way.
			buildQuantityLadder(Integer.valueOf(stripCommas(quantitySpinner.getItemAtPosition(position).toString())));
		}
	}
	@Override
	public final void onNothingSelected (AdapterView<?> parent) { }
	
	/** ------------- PUBLIC METHODS [MARKET DATA CALLBACK] ----------------*/
	@Override
	public final void onBalance (PreviousClose previousCloseResp)
	{
		// Previous close is stored only for the current code; the label refresh is posted to the
		// UI thread.
		if (this.stockCode == previousCloseResp.getStockCode()) {
			prevClose = previousCloseResp.getPreviousClose();
			uiHandler.post(new ViewRefreshTask(this));
		}	
	}
	
	/** ------------- PRIVATE METHODS [HELPER] ----------------*/
	private void enableTradeButtons ()
	{
		// The null checks allow this to run from keyboard callbacks even before the constructor
		// has found the buttons.
		if (priceDialogButton!=null) {
			priceDialogButton.setEnabled(true);
		}
		if (quantityDialogButton!=null) {
			quantityDialogButton.setEnabled(true);
		}
	}
	
	/** ------------- PUBLIC METHODS [INTERFACE: KeyPressListener] ----------------*/
	@Override
	public final void onKeyPress (View sourceView, byte keyCode)
	{
		if (sourceView.equals(priceInput)) {
			// From the custom keyboard on the code field, key 15 re-enables the dialog buttons and
			// runs Go, and key 11 only re-enables them.
			switch (keyCode) {
				case 15:
					enableTradeButtons();
					submitButton.performClick();
				break;
				case 11:
					enableTradeButtons();
				break;
			}
		}
	}
	
	/** ------------- PUBLIC METHODS [INTERFACE: View.OnTouchListener] ----------------*/
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean onTouch (View sourceView, MotionEvent me)
	{
		boolean isConsumed = false;
		// A touch on the code field clears it, shows the custom KeyboardOverlay and disables both
		// dialog buttons until the overlay closes or a key re-enables them.
		if (sourceView.equals(priceInput)) {
			priceInput.setText("");
			int inputType = priceInput.getInputType();
			// The field gets the touch while its input type is TYPE_NULL, which keeps the system
			// keyboard closed; the original type is restored right after.
			priceInput.setInputType(InputType.TYPE_NULL);
			priceInput.onTouchEvent(me);
			priceInput.setInputType(inputType);
			if (priceDialogButton!=null)
				priceDialogButton.setEnabled(false);
			if (quantityDialogButton!=null)
				quantityDialogButton.setEnabled(false);
			KeyboardOverlay.getInstance().showForActivity(activity, this, priceInput, 
					(short) 2);
			isConsumed = true;
		}
		return isConsumed;
	}
}
