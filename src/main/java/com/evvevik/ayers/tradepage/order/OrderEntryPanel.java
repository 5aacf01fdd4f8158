/*
 * Builds and drives a stock order-entry tab. The constructor inflates a layout and wires its
 * buttons, spinners and code field, and createTabContent hands back that single view. A code is
 * typed, or passed to setCode, then validated, and a quote request is sent over one of two
 * channels chosen by the MT_SNAPSHOT_BMP permission. Quote and balance callbacks are posted
 * through a Handler to updater runnables. Price and quantity spinners list up to 50 steps above
 * and below a chosen value, using the ladder picked by ladderKey and the lot size in priceStep, so
 * setPriceLadders must run before any price list is built. The order button passes the spinner
 * values to a confirm dialog, and onDialogClosed clears the form after a close without error.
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

import com.evvevik.ayers.accountpage.callback.TabChangeListener;
import com.evvevik.ayers.tradepage.dialog.AmountInputDialog;
import com.evvevik.ayers.tradepage.dialog.OrderConfirmDialog;
import com.evvevik.ayers.tradepage.dialog.PriceInputDialog;
import com.evvevik.ayers.tradepage.dialog.QuantityInputDialog;
import com.evvevik.ayers.tradepage.labels.TradeLabels;
import com.evvevik.ayers.tradepage.callbacks.DialogListener;
import com.evvevik.ayers.tradepage.callbacks.OrderSubmitListener;
import com.evvevik.ayers.tradepage.callbacks.SymbolListener;
import com.evvevik.ayers.tradepage.callbacks.ValuesListener;
import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.session.SessionManager;
import com.evvevik.gui.model.Colors;
import com.evvevik.gui.view.keyboard.listener.KeyPressListener;
import com.evvevik.gui.view.keyboard.overlay.KeyboardOverlay;
import com.evvevik.callbacks.BalanceCallback;
import com.evvevik.model.SecurityInfo;
import com.evvevik.dispatch.RequestDispatcher;
import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.quote.xml.AccountSession;
import com.evvevik.net.util.CodeValidator;
import com.evvevik.marketdata.listener.TickerListener;
import com.evvevik.marketdata.language.LanguageCode;
import com.evvevik.d.model.PriceData;
import com.evvevik.d.model.StockList;
import com.evvevik.d.model.StockRow;
import com.evvevik.marketdata.manager.ListenerDispatcher;
import com.evvevik.marketdata.manager.RequestManager;
import com.evvevik.util.common.PriceFormatter;
import com.evvevik.util.helper.AndroidHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance serves as the listener for its own views, dialogs, keyboard overlay and quote
 * feeds. onClick and onItemSelected work out which widget fired by comparing it with the stored
 * view fields.
 */
public final class OrderEntryPanel
implements View.OnClickListener
, View.OnKeyListener
, View.OnTouchListener
, AdapterView.OnItemSelectedListener
, TabHost.TabContentFactory
, ValuesListener, DialogListener, TickerListener, BalanceCallback, KeyPressListener {

	/**
	 * Static, so it is shared by every panel instance. A non-null value means a confirm dialog is
	 * open, and the order button will not open another until onDialogClosed sets this back to
	 * null.
	 */
	private static OrderConfirmDialog confirmDialog = null;

	/**
	 * Created in the constructor. Because it is a no-argument Handler, it is bound to the Looper
	 * of the thread that built the panel, and onQuote and onBalance post their view updates
	 * through it.
	 */
	private Handler handler = null;

	/**
	 * Receives onSymbolSelected when a valid code is submitted, and onClear after the bid or ask
	 * side rebuilds the price list.
	 */
	SymbolListener        pageListener  = null;
	/**
	 * Receives onOrderSubmitted with the flag, count and title of the quote list when a copied
	 * order is applied.
	 */
	OrderSubmitListener quoteListener = null;

	/**
	 * Maps a spread-type byte to its price ladder. populatePriceSpinners reads the entry for
	 * ladderKey, so the map must be set, and must hold that key, before a price list is built
	 * while ladderKey is non-negative.
	 */
	private HashMap<Byte, PriceData> priceLadders = null;

	private View 					rootView 	= null;

	Activity 	activity 	= null;
	private LayoutInflater 	inflater 	= null;

	/**
	 * Fixed at 102 in the constructor. It is the key used to subscribe and unsubscribe, and the
	 * market passed with snapshot requests.
	 */
	private byte	        marketCode = -1;
	/**
	 * The numeric stock code, or -1 before one is read. The order button accepts an order only
	 * when this is above zero.
	 */
	int                        stockCode = -1;
	/**
	 * Spread type of the current security. While it is negative, populatePriceSpinners returns
	 * without touching either price list.
	 */
	byte                        ladderKey = -1;
	/**
	 * Lot size of the current security. It is the increment between quantity entries and the
	 * starting quantity after a bid or ask row is tapped.
	 */
	int                        priceStep = -1;

	private Button          submitButton     = null;
	private EditText        codeInput        = null;
	private TextView        codeView         = null;
	private TextView        nameView         = null;
	private TextView        bidView          = null;
	private TextView        askView          = null;
	private TextView	    buyTabView       = null;
	private TextView	    sellTabView      = null;
	private RelativeLayout           bidRow           = null;
	private RelativeLayout           askRow           = null;
	private TextView        lastPriceView    = null;
	TextView        changeView       = null;
	RadioButton           bidRadio         = null;
	private RadioButton           askRadio         = null;
	private Button          firstDialogButton   = null;
	private Button          secondDialogButton  = null;
	private Button          thirdDialogButton   = null;
	private TableRow        triggerRow       = null;
	private TextView        noteView         = null;
	private TextView        placeholderView  = null;
	private TextView        priceLabel       = null;
	private TextView        quantityLabel    = null;
	private TextView        amountLabel      = null;
	/**
	 * These five adapters start empty. Only the populate methods fill them, and the reset and
	 * clear methods empty them.
	 */
	private ArrayAdapter<String> quantityAdapter     = null;
	private ArrayAdapter<String> priceAdapter        = null;
	private ArrayAdapter<String> sideAdapter         = null;
	private ArrayAdapter<String> conditionAdapter    = null;
	private ArrayAdapter<String> ladderAdapter       = null;
	private Spinner         priceSpinner     = null;
	private Spinner         quantitySpinner     = null;
	private Spinner         sideSpinner      = null;
	private Spinner         conditionSpinner = null;
	private Spinner         stopPriceSpinner = null;
	private Button          orderButton      = null;
	
	/**
	 * Top padding of the root layout, in dp. It is converted to pixels in the constructor.
	 */
	private int paddingDp = 0;
	private TabChangeListener tradeNavigator = null;
	
	/**
	 * The last traded price, or -1 when unknown. refresh rebuilds the price list only when this is
	 * positive, and updateBid and updateAsk fall back to it when the feed sends a bid or ask of
	 * zero or less.
	 */
	float lastPrice = -1;

	/**
	 * Builds the whole view tree at once, but the side and condition spinners stay empty until
	 * setOrderType fills them.
	 */
	public OrderEntryPanel(Activity activity, SymbolListener pageListener, OrderSubmitListener quoteListener,TabChangeListener tradeNavigator) {
		this.activity = activity;
		
		this.marketCode = 102;
		
		paddingDp = 28;
		this.pageListener  = pageListener;
		this.quoteListener = quoteListener;
		this.tradeNavigator = tradeNavigator;
		/*set up layout*/
		inflater			= (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView			= inflater.inflate(R.layout.order_entry_panel, null);
		
		//add padding-top
		RelativeLayout layout = (RelativeLayout)rootView.findViewById(R.id.order_root);
		// A non-positive paddingDp gives zero padding, so the conversion runs only for a positive
		// value (28 here).
		layout.setPadding(0,paddingDp>0?AndroidHelper.dpToPx(activity, paddingDp):0, 0, 0);
		
		submitButton = (Button)rootView.findViewById(R.id.code_submit_button);
		submitButton.setOnClickListener(this);

		AlertDialog.Builder windowBuilder = new AlertDialog.Builder(activity);
		AlertDialog alertInfo = windowBuilder.create();
		alertInfo.show();                           /*dummy*/
		alertInfo.dismiss();

		codeInput = (EditText)rootView.findViewById(R.id.code_input);
		codeInput.setOnKeyListener(this);
		codeInput.setOnTouchListener(this);
	
		codeView 		= (TextView)rootView.findViewById(R.id.stock_code_text);
		nameView 		= (TextView)rootView.findViewById(R.id.stock_name_text);
		bidView 		= (TextView)rootView.findViewById(R.id.bid_price_text);
		bidRow    = (RelativeLayout) rootView.findViewById(R.id.bid_row);
		
		// With the snapshot permission the bid and ask rows are hidden. Otherwise tapping a row
		// copies its price into the order, which is handled in onClick.
		if(SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")){
			bidRow.setVisibility(View.GONE);
		}else{
			bidRow.setOnClickListener(this);
		}
		
		askView 		= (TextView)rootView.findViewById(R.id.ask_price_text);
		askRow    = (RelativeLayout) rootView.findViewById(R.id.ask_row);
		if(SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")){
			askRow.setVisibility(View.GONE);
		}else{
			askRow.setOnClickListener(this);
		}
		buyTabView 		= (TextView)rootView.findViewById(R.id.bid_label);
		sellTabView 	= (TextView)rootView.findViewById(R.id.ask_label);
		
		lastPriceView 		= (TextView)rootView.findViewById(R.id.last_price_text);
		if(SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")&&!SessionManager.getInstance().getPermissions().contains("MT_BMP_X_COPYPRICE")){
			lastPriceView.setOnClickListener(this);
		}
		
		changeView 		= (TextView)rootView.findViewById(R.id.change_text);
		bidRadio 		= (RadioButton)rootView.findViewById(R.id.buy_radio);
		bidRadio.setOnClickListener(this);
		askRadio 		= (RadioButton)rootView.findViewById(R.id.sell_radio);
		askRadio.setOnClickListener(this);
		
		firstDialogButton  	= (Button)rootView.findViewById(R.id.price_dialog_button);
		firstDialogButton.setOnClickListener(this);
		
		secondDialogButton 	= (Button)rootView.findViewById(R.id.quantity_dialog_button);
		secondDialogButton.setOnClickListener(this);
		
		thirdDialogButton 	= (Button)rootView.findViewById(R.id.amount_dialog_button);
		thirdDialogButton.setOnClickListener(this);
		
		triggerRow 		= (TableRow)rootView.findViewById(R.id.stop_row);
		priceLabel      = (TextView)rootView.findViewById(R.id.type_label);
		quantityLabel   = (TextView)rootView.findViewById(R.id.quantity_label);
		amountLabel     = (TextView)rootView.findViewById(R.id.amount_label);
		
		quantitySpinner = (Spinner)rootView.findViewById(R.id.quantity_spinner);

		// Each spinner gets its own adapter. The spinners for side, condition, price and quantity
		// report selections to onItemSelected.
		quantityAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
		quantityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		quantityAdapter.clear();
		
		quantitySpinner.setAdapter(quantityAdapter);
		quantitySpinner.setOnItemSelectedListener(this);
		
		priceSpinner = (Spinner)rootView.findViewById(R.id.price_spinner);
				
		priceAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
		priceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		priceAdapter.clear();
		priceSpinner.setAdapter(priceAdapter);
		priceSpinner.setOnItemSelectedListener(this);
		
		// No selection listener is set on the stop-price spinner, so picking a stop price keeps
		// its list as it was built.
		stopPriceSpinner = (Spinner)rootView.findViewById(R.id.stop_spinner);
		ladderAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
		ladderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ladderAdapter.clear();
		stopPriceSpinner.setAdapter(ladderAdapter);
		
		sideSpinner = (Spinner)rootView.findViewById(R.id.type_spinner);
		sideAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
		sideAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sideAdapter.clear();
		sideSpinner.setAdapter(sideAdapter);
		sideSpinner.setOnItemSelectedListener(this);
		
		conditionSpinner = (Spinner)rootView.findViewById(R.id.validity_spinner);
		conditionAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
		conditionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		conditionAdapter.clear();
		conditionSpinner.setAdapter(conditionAdapter);
		conditionSpinner.setOnItemSelectedListener(this);
		
		orderButton = (Button)rootView.findViewById(R.id.submit_order_button);
		orderButton.setOnClickListener(this);

		noteView 			= (TextView)rootView.findViewById(R.id.footer_text);
		placeholderView = (TextView)rootView.findViewById(R.id.header_text);
		
		handler = new Handler();
	}
	
	/**
	 * Applies an order copied from another page, if one is stored.
	 * The copied array holds: 0.code 1.name 2.Bid/Ask (Boolean, or null)
	 * 3.security/stock row 4.quote list 5.quantity
	 */
	public final void applyCopiedOrder(){
		
		// The copied order is taken out of the store straight away, so it is applied only once.
		// The check in refresh then finds no entry and does not repeat it.
		Object copySources = SessionStore.getInstance().get("TRADE_COPY_PRICE_OBJ");
		
		if(copySources!=null ){
			SessionStore.getInstance().remove("TRADE_COPY_PRICE_OBJ");
		}
		
		// The condition is reset to its first entry, the no-trigger label, before anything else.
		// Any stop-price row is hidden again through onItemSelected.
		conditionSpinner.setSelection(0 );
		try {
			if(copySources!=null){
				Object[] object = (Object[]) copySources;
				// With no quote data at all (slots 3 and 4 both null), the form is cleared and set
				// to buy before the code and name are filled in below.
				if(object[3]==null && object[4]==null ){
					bidRadio.setChecked(true);
					ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.order_scroll);
					scrollView.setBackgroundColor(Color.BLUE);
					RelativeLayout linearLayout = (RelativeLayout) rootView.findViewById(R.id.order_background);
					linearLayout.setBackgroundColor(Color.BLUE);
					reset();
				}
				// Slot 0 must be a numeric String. A cast or parse failure here falls to the outer
				// catch and leaves the rest of the form as it was.
				stockCode = Integer.parseInt((String)object[0]);
				codeInput.setText(PriceFormatter.getInstance().format(1, stockCode));
				showCodeAndName((String)object[1]);/*name*/
				// A null slot 2 counts as buy. For example, Boolean.FALSE checks only the sell
				// radio and TRUE checks only the buy radio.
				bidRadio.setChecked(object[2]==null||(Boolean)object[2] );/*bid */
				askRadio.setChecked(object[2]!=null&&!(Boolean)object[2]);/*ask*/

				// If either slot 3 or slot 4 is null, no prices, steps or quantities are filled.
				// Only the code, name and side set above are applied.
				if(object[3] == null || object[4] == null){
				}else{
					// In this branch the quote is an SH-A SecurityInfo: the ladder key is its
					// spread type and the quantity step its lot size.
					if(object[3] instanceof SecurityInfo){
						
						SecurityInfo securityInfo = (SecurityInfo)object[3];
						
						// This branch never writes the bid and ask texts, and it centres the price
						// list on the last price whatever side was copied.
						lastPrice = securityInfo.getLastPrice();
						lastPriceView.setText(PriceFormatter.getInstance().format(2, lastPrice));
						
						String change = PriceFormatter.getInstance().format(3, securityInfo.getChange());
						String changePercent = PriceFormatter.getInstance().format(4, securityInfo.getChangePercent());
						// The change text is shown only when both formatted parts are non-empty,
						// as in "0.25(1.5%)". Its colour is green for a rise, red for a fall and
						// white for no change.
						if(change != null && changePercent != null && !"".equals(change) && !"".equals(changePercent)) {
							changeView.setText(change + "(" + changePercent + "%)");
							
							if(securityInfo.getChange() > 0) {
								changeView.setTextColor(Color.parseColor(Colors.GREEN_COLOR));
							}else if(securityInfo.getChange() < 0) {
								changeView.setTextColor(Color.parseColor(Colors.RED_COLOR));
							}else {
								changeView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
							}
						}else {
							changeView.setText("");
							changeView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
						}
						
						// ladderKey and priceStep must be set before the lists are built, because
						// both populate methods read them.
						ladderKey = securityInfo.getSpreadType();
						priceStep = (int)securityInfo.getLotSize();
						populatePriceSpinners(securityInfo.getLastPrice(), false);
						ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.order_scroll);
						scrollView.setBackgroundColor(Color.BLUE);
						RelativeLayout linearLayout = (RelativeLayout) rootView.findViewById(R.id.order_background);
						linearLayout.setBackgroundColor(Color.BLUE);
						
						// For this source, the count passed to the listener is 0.
						quoteListener.onOrderSubmitted(
								false,
								((AccountSession)object[4]).isFlagged(),
								0L,
								((AccountSession)object[4]).getTitle()
								);

						// Slot 5 is an optional quantity given as a String. If it does not parse,
						// the exception is printed and the quantity list stays empty. If the slot
						// is null, the lot size is used as the starting quantity.
						if(object[5]!=null){
							try {
								populateQuantitySpinner(Integer.valueOf((String) object[5]));
							} catch (Exception x) {
								x.printStackTrace();
							}
						}else{
							populateQuantitySpinner(priceStep);
						}
					}else{
						// Here slot 3 must be a StockRow and slot 4 a StockList, otherwise the
						// cast failure ends at the outer catch.
						StockRow stockRow 	= (StockRow)object[3];
						StockList stockList  = (StockList)object[4];
							bidView.setText(PriceFormatter.getInstance().format(7, stockRow.getBid()));
							askView.setText(PriceFormatter.getInstance().format(7, stockRow.getAsk()));
							
							lastPrice = stockRow.getLastPrice();
							lastPriceView.setText(PriceFormatter.getInstance().format(2, lastPrice));
							
							String change = PriceFormatter.getInstance().format(3, stockRow.getChange());
							String changePercent = PriceFormatter.getInstance().format(4, stockRow.getChangePercent());
							if(change != null && changePercent != null && !"".equals(change) && !"".equals(changePercent)) {
								changeView.setText(change + "(" + changePercent + "%)");
								
								if(stockRow.getChange() > 0) {
									changeView.setTextColor(Color.parseColor(Colors.GREEN_COLOR));
								}else if(stockRow.getChange() < 0) {
									changeView.setTextColor(Color.parseColor(Colors.RED_COLOR));
								}else {
									changeView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
								}
							}else {
								changeView.setText("");
								changeView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
							}
							
							ladderKey = stockRow.getSpreadType();
							priceStep = stockRow.getLotSize();
							// The price list is centred by side. No side uses the last price, buy
							// uses the bid and sell uses the ask. For example, with bid 10.00 and
							// ask 10.02 a sell copy centres on 10.02 and turns the background red.
							if(object[2]==null){
								populatePriceSpinners(stockRow.getLastPrice(), false);
								ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.order_scroll);
								scrollView.setBackgroundColor(Color.BLUE);
								RelativeLayout linearLayout = (RelativeLayout) rootView.findViewById(R.id.order_background);
								linearLayout.setBackgroundColor(Color.BLUE);
							}else if((Boolean)object[2]){/*bid*/
								populatePriceSpinners(stockRow.getBid(), false);
								ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.order_scroll);
								scrollView.setBackgroundColor(Color.BLUE);
								RelativeLayout linearLayout = (RelativeLayout) rootView.findViewById(R.id.order_background);
								linearLayout.setBackgroundColor(Color.BLUE);
							}else{
								populatePriceSpinners(stockRow.getAsk(), false);
								ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.order_scroll);
								scrollView.setBackgroundColor(Color.RED);
								RelativeLayout linearLayout = (RelativeLayout) rootView.findViewById(R.id.order_background);
								linearLayout.setBackgroundColor(Color.RED);
							}
							
							// For a StockList, its own count is passed on, unlike the 0 used in
							// the SecurityInfo branch.
							quoteListener.onOrderSubmitted(
										false,
										stockList.isFlagged(),
										stockList.getCount(),
										stockList.getTitle()
									);
							
							if(object[5]!=null){
								try {
									populateQuantitySpinner(Integer.valueOf((String) object[5]));
								} catch (Exception x) {
									x.printStackTrace();
								}
							}else{
								populateQuantitySpinner(priceStep);
							}
					}
				}/*end if*/
			}else{	
				reset();
			}//end if
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the code in the field and then runs the same submit path as a tap on the submit button.
	 */
	public final void setCode(String symbol)
	{
		codeInput.setText(symbol);
		submitButton.performClick();
	}
	
	/**
	 * Only the reference is kept, and the map is read at each price-list build.
	 */
	public final void setPriceLadders(HashMap<Byte, PriceData> priceLadders)
	{
		this.priceLadders = priceLadders;
	}
	
	/**
	 * Rebuilds the price list around the last price once the price ladders are known.
	 */
	public final void refresh()
	{
		if(lastPrice > 0)
			populatePriceSpinners(lastPrice, false);
		// An order copied from another page (a portfolio row) fills the panel once the price steps are in.
		if(SessionStore.getInstance().get("TRADE_COPY_PRICE_OBJ") != null)
			applyCopiedOrder();
	}
	
	/**
	 * Passed to LanguageCode.getLanguage when quotes are requested.
	 */
	private byte orderType;
	/**
	 * Sets all labels, hints and prompts, then fills the condition and side lists. Until this
	 * runs, those lists are empty.
	 */
	public final void setOrderType(byte orderType)
	{
		this.orderType = orderType;
		buyTabView.setText(activity.getText(R.string.buy_tab_label));
		sellTabView.setText(activity.getText(R.string.sell_tab_label));
		bidRadio.setText(activity.getText(R.string.bid_radio_label));
		askRadio.setText(activity.getText(R.string.ask_radio_label));
		priceLabel.setText(activity.getText(R.string.side_prompt));
		((TextView) rootView.findViewById(R.id.price_label)).setText(R.string.price);
		quantityLabel.setText(activity.getText(R.string.quantity_label_text));
		amountLabel.setText(activity.getText(R.string.amount_label_text));
		firstDialogButton.setText(activity.getText(R.string.first_dialog_button_label));
		secondDialogButton.setText(activity.getText(R.string.second_dialog_button_label));
		orderButton.setText(activity.getText(R.string.order_button_label));
		
		thirdDialogButton.setText(activity.getText(R.string.third_dialog_button_label));
		submitButton.setText(activity.getText(R.string.code_submit_label));
		codeInput.setHint(activity.getText(R.string.code_input_hint));
		placeholderView.setText(R.string.placeholder_text);
		noteView.setText(R.string.note_text);
		
		sideSpinner.setPrompt(activity.getText(R.string.side_prompt));
		priceSpinner.setPrompt(activity.getText(R.string.price_prompt));
		quantitySpinner.setPrompt(activity.getText(R.string.quantity_prompt));
		conditionSpinner.setPrompt(activity.getText(R.string.condition_prompt));
		stopPriceSpinner.setPrompt(activity.getText(R.string.stop_price_prompt));
		
		// Filling the lists makes position 0 (no trigger, and the first side code) available for
		// the reset helpers to select.
		populateConditionSpinner();
		populateSideSpinner();
	}
	
	/**
	 * The permission that picks the request channel in onClick also picks the callback channel
	 * here, so replies arrive at onBalance or onQuote to match.
	 */
	public final void subscribeQuotes()
	{
		if(SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")){
			ResponseListenerRegistry.getInstance().addBalanceCallback(marketCode, this);
		}else{
			
			ListenerDispatcher.getInstance().addTickerListener(marketCode, this);
		}
		
	}
	
	/**
	 * Removes the registration by marketCode, using the same permission test as subscribeQuotes,
	 * so the matching registry is cleared.
	 */
	public final void unsubscribeQuotes()
	{
		if(SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")){
			ResponseListenerRegistry.getInstance().removeBalanceCallback(marketCode);
		}else{
			
			ListenerDispatcher.getInstance().removeTickerListener(marketCode);
		}
	}
	
	/**
	 * Formatted spinner text may carry separators. Removing commas lets it parse, for example
	 * "1,000" becomes "1000".
	 */
	private static String stripCommas(String value)
	{
		return value.replace(",", "");
	}
	/**
	 * Parses the code field as an int, so "00700" gives 700. On any parse failure it shows the
	 * invalid-code toast and returns -1, which onClick treats as no input.
	 */
	private int readQuantity()
	{
        int quantity = -1;

        try {
            quantity = Integer.valueOf(codeInput.getText().toString());
        } catch (Exception ignored) {
        	AndroidHelper.showToast(
        			activity, 
        			activity.getText(R.string.invalid_code_message).toString()
        			);
        }
        
        return quantity;
 	}
	/**
	 * Throws if the price list is empty, because the selected item is then null. The order button
	 * checks the count first, and the condition handler catches the failure.
	 */
	private float readPrice() 
	{
		return Float.valueOf(stripCommas((String)priceSpinner.getSelectedItem()));
	}

    /**
     * Matches the selected condition text against the trigger labels. It returns "UT" or "DT", or
     * an empty string for no trigger, which the order button turns into a stop price of -1.
     */
    private String readCondition()
    {
    	String condition = conditionSpinner.getSelectedItem().toString();
    	
    	if (activity.getText(R.string.upper_trigger_label).equals(condition)) {
    		return "UT";
    	}
    	if (activity.getText(R.string.lower_trigger_label).equals(condition)) {
    		return "DT";
    	}
    
    	return "";
    }
	/**
	 * Returns the same view for every tag.
	 */
	@Override
	public final View createTabContent(String tag) {

		return rootView;
	}
	
	/**
	 * The window token comes from the given view, so any view attached to this window will do.
	 */
	private void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Closes both the system keyboard and the custom overlay. It re-enables the two dialog buttons
	 * that onTouch disabled while the overlay was up.
	 */
	public final void finishInput() {
		
		hideKeyboard(codeInput);
		KeyboardOverlay.getInstance().hide();
		
		enableDialogButtons();
	}

	/**
	 * Branches are chosen by comparing the clicked view with each stored widget.
	 */
	@Override
	public final void onClick(View clickedView) {
		
		if(clickedView.equals(submitButton)) {

			KeyboardOverlay.getInstance().hide();
			enableDialogButtons();
			/*check have code input or not*/
			int inputCode = readQuantity();
			// readQuantity has already shown a toast for unreadable input.
			if(inputCode == -1){
				return;
			}
			// Codes that CodeValidator.isShanghai accepts are not quoted here. The form is
			// cleared, the code is stored under ASHARE_STOCK_CODE, and the navigator is asked to
			// switch to the ASHARE_TRADE tab.
			if(CodeValidator.isShanghai(String.valueOf(inputCode))) {
				this.reset();
				SessionStore.getInstance().put("ASHARE_STOCK_CODE",String.valueOf(inputCode));
				tradeNavigator.onTabSelected("ASHARE_TRADE");
				
			} else {
				// Codes above 99999, that is with more than five digits, are rejected with a toast
				// and the form is left untouched.
				if(inputCode > 99999) {
					AndroidHelper.showToast(activity, activity.getText(R.string.invalid_code_message).toString());
				} else {
					// The page listener is notified and the form is cleared before the new
					// request, so no values from the last stock stay on screen while the reply is
					// pending.
					pageListener.onSymbolSelected(activity.getText(R.string.page_title).toString());
					this.reset();

					// The code is parsed a second time into stockCode. An input of 0 passes the
					// checks above but sends no request, because of the test below.
					stockCode   = readQuantity(); 

					boolean isSubmit =  (clickedView.equals(submitButton) ) ;
					
					if(stockCode > 0) {
						ArrayList<String>	fields 		= new ArrayList<String>();
						ArrayList<String> 	codes		= new ArrayList<String>();

					 	codes.add(Integer.toString(stockCode));
					 	
					 	// The snapshot channel is given the broker, the language, the code and
					 	// field lists, the market key and the string "HK". Its two checked
					 	// exceptions are only printed. The streaming request below asks for one
					 	// extra field, Q4, and also passes the user id and ticket.
					 	if(SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")){
					 		fields.add("A1");
							fields.add("A8");
							fields.add("A3");
							fields.add("Q3");
							fields.add("Q11");
							fields.add("Q12");
					 		try {
								RequestDispatcher.getInstance().sendCodeListRequestWithType(SessionManager.getInstance().getBrokerId(), LanguageCode.getLanguage(orderType), codes, fields, marketCode,"HK");

							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (LibraryNotLoadedException e) {
								e.printStackTrace();
							}
					 	}else{
						//defines for request
						fields.add("A1");
						fields.add("A8");
						fields.add("A3");
						fields.add("Q3");
						fields.add("Q4");
						fields.add("Q11");
						fields.add("Q12");
						
						// isSubmit is true here, because this code runs only in the submit-button
						// branch.
						RequestManager.getInstance().requestQuotes(
							SessionManager.getInstance().getBrokerId(), 
							SessionManager.getInstance().getQuoteUserId(),
		            		SessionManager.getInstance().getTgt(), 
		            		LanguageCode.getLanguage(orderType),
		            		isSubmit, 
		            		codes,
		            		fields
		            		);
						}
					}
				} // over 5 digits
			} //isValid
		} else if(clickedView.equals(firstDialogButton)) {

			PriceInputDialog dialog = new PriceInputDialog(activity, this);
			dialog.show();
			
		} else if(clickedView.equals(secondDialogButton)) {

			QuantityInputDialog dialog = new QuantityInputDialog(activity, this);
			dialog.show();
			
		} else if(clickedView.equals(thirdDialogButton)) {

				AmountInputDialog dialog = new AmountInputDialog(activity, this);
				dialog.show();
		
		} else if(clickedView.equals(orderButton)) {

			// An order is complete when the quantity list has entries, a price list exists or side
			// code "A" is chosen (that side disables price entry), and a stock code has been read.
			boolean isValidCode =  quantityAdapter.getCount() > 0 && 

				(
					priceAdapter.getCount() > 0 || 
					
					"A".equals(TradeLabels.labelToCode(
							activity, 
							sideSpinner.getSelectedItem().toString()))
					) &&

				stockCode > 0;
			
			if(isValidCode) 
			{
			   // A second tap while the dialog is open does nothing. A price of -1 means no price
			   // list, and a stop price of -1 means no trigger condition.
			   if(confirmDialog==null){
                   confirmDialog = new OrderConfirmDialog(
            		   activity,
            		   this,
		               bidRadio.isChecked(),
		               "HKEX",
	                   String.valueOf(stockCode),
	                   TradeLabels.labelToCode(
	                		   activity,
		                      sideSpinner.getSelectedItem().toString()),
		                   priceAdapter.getCount() > 0 ? readPrice() : -1,
		                   Integer.valueOf(stripCommas((String)quantitySpinner.getSelectedItem())),
		                readCondition(),
		                "".equals(readCondition())?-1:Float.valueOf(stripCommas((String)stopPriceSpinner.getSelectedItem()))
		       );
		        confirmDialog.show();
			   }

			} else {
				AndroidHelper.showToast(activity, activity.getText(R.string.incomplete_order_message).toString());
			}
		} else if(clickedView.equals(bidRow))
	 	{
			
			// Side and condition go back to their first entries, so copying a price drops any
			// stop-price setup.
			resetSideSelection();
			resetConditionSelection();
			String bidSnapValue = bidView.getText().toString();
            try {
            	// The bid text is parsed as shown. If parsing fails, for example on the empty text
            	// left by reset, the exception is swallowed and the lists, radio and background
            	// stay as they were.
            	float priceValue = Float.valueOf(bidSnapValue);
            	boolean isChecked= bidRadio.isChecked();
            	populatePriceSpinners(priceValue, false);
        		populateQuantitySpinner(priceStep);
        		bidRadio.setChecked(true);
        		ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.order_scroll);
        		scrollView.setBackgroundColor(Color.BLUE);
				RelativeLayout linearLayout = (RelativeLayout) rootView.findViewById(R.id.order_background);
				linearLayout.setBackgroundColor(Color.BLUE);
            	   
			} catch (Exception x) {}
 
		} else if(clickedView.equals(askRow))
	 	{
			resetSideSelection();
			resetConditionSelection();
			String askSnapvalue = askView.getText().toString();
            try {
            	float priceValue  = Float.valueOf(askSnapvalue);
            	boolean isChecked = bidRadio.isChecked();
            	populatePriceSpinners(priceValue, false);
        		populateQuantitySpinner(priceStep);
        		askRadio.setChecked(true);
        		ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.order_scroll);
        		scrollView.setBackgroundColor(Color.RED);
				RelativeLayout linearLayout = (RelativeLayout) rootView.findViewById(R.id.order_background);
				linearLayout.setBackgroundColor(Color.RED);
            	   
			} catch (Exception x) {}
			
		}else if (clickedView.equals(bidRadio)){
			// Choosing a side here only recolours the background: blue for buy and red for sell.
			// The price list is not rebuilt until the next bid or ask update.
			ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.order_scroll);
    		scrollView.setBackgroundColor(Color.BLUE);
			RelativeLayout linearLayout = (RelativeLayout) rootView.findViewById(R.id.order_background);
			linearLayout.setBackgroundColor(Color.BLUE);
		}else if(clickedView.equals(askRadio)){
			ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.order_scroll);
    		scrollView.setBackgroundColor(Color.RED);
			RelativeLayout linearLayout = (RelativeLayout) rootView.findViewById(R.id.order_background);
			linearLayout.setBackgroundColor(Color.RED);
		}else if(clickedView.equals(codeInput)){
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
			codeInput.setText("");
		}
	}
	

	  
	
	/**
	 * Rebuilds the order-price list (isStopPrice false) or the stop-price list (true) around
	 * price. The list runs from up to 50 ladder steps above, highest first, through price itself,
	 * down to up to 50 steps below. The entry for price is selected.
	 */
	void populatePriceSpinners(float price, boolean isStopPrice)
	{
		// While the spread type is unknown, the target list is left untouched, not cleared.
		if(ladderKey < 0)
			return;
		Spinner spinner = null;
		if(isStopPrice) {
			spinner = stopPriceSpinner;
			clearStopPrices();
		} else {
			spinner = priceSpinner;
			clearPriceSpinner();
		}
		// Working in BigDecimal at three decimals keeps repeated additions of the step free of
		// float drift.
		BigDecimal base = (new BigDecimal(price)).setScale(3, RoundingMode.HALF_UP);
		BigDecimal spread = null;
		final int ENTRY_COUNT = 50;
		String[] upValues = new String[ENTRY_COUNT];
		String[] downValues = new String[ENTRY_COUNT];
		
		/*up*/
		for(int i = 1; i <= ENTRY_COUNT; i++) {
			// lookupSpread is asked for the upward step (false) from the current base, so the step
			// can change as the price crosses ladder bands.
			spread = (new BigDecimal( priceLadders.get(ladderKey).lookupSpread(base.floatValue(), false ))).setScale(3, RoundingMode.HALF_UP);
			// A step that is zero or less, or one that would go above 9995, is stored as the "0"
			// placeholder and skipped. The base then stays put, so the same test is repeated with
			// the same base for the remaining slots.
			if(spread.floatValue() <= 0 || base.add(spread).floatValue() > 9995 ) {
				upValues[i - 1] = String.valueOf(0);
				continue;
			}
			base = base.add(spread);
			upValues[i - 1] = PriceFormatter.getInstance().format(base);
		}
		// The walk down starts again from the requested price, not from where the walk up ended.
		base = (new BigDecimal(price)).setScale(3, RoundingMode.HALF_UP); //reset base to the given price
		/*down*/
		for(int i = 1; i <= ENTRY_COUNT; i++) {
			spread = (new BigDecimal( priceLadders.get(ladderKey).lookupSpread(base.floatValue(), true))).setScale(3, RoundingMode.HALF_UP);
			// The walk down stops before a price below 0.01. For example, if the ladder returned
			// 0.01 throughout, price 0.05 would yield 0.04 to 0.01, and the remaining 46 slots
			// would hold placeholders.
			if(spread.floatValue() <= 0 || base.subtract(spread).floatValue() < 0.01F) {
				downValues[i - 1] = String.valueOf(0);
				continue;
			}
			base = base.subtract(spread);
			downValues[i - 1] = PriceFormatter.getInstance().format(base);
		}	
		// These counters point at the entry for price itself. Each non-placeholder up value is
		// added before it, so the count of up values added is its index.
		int tempPosition = upValues.length; 
		int tempPreSize = upValues.length;
		int position = 0; //index
		
		if(isStopPrice) {
		
			tempPosition = 0;
			for(int i = 1; i <= tempPreSize; i++) {
				if(String.valueOf(0).equals(upValues[tempPreSize - i])) {
					continue;
					}
				ladderAdapter.add(upValues[tempPreSize - i]);
				tempPosition +=1;
			}
			
			//position is inserted value
			ladderAdapter.add(PriceFormatter.getInstance().format(price));
			
			for(int i = 0; i < downValues.length; i++) {
				if(String.valueOf(0).equals(downValues[i])) {
					continue;
					}
			    ladderAdapter.add(downValues[i]); //add value to spinner adapter
			}
			ladderAdapter.notifyDataSetChanged();
			// Example: price 1.00 with an upward and downward step of 0.01 throughout gives 1.50
			// to 1.01, then 1.00, then 0.99 to 0.50. That is 101 entries, and index 50 is
			// selected.
			spinner.setSelection(tempPosition);  //set inserted position as first displaying item
			
		} else {

				for(int i = 1; i <= tempPreSize; i++) {
					if(String.valueOf(0).equals(upValues[tempPreSize - i])) {
						continue;
						}
					priceAdapter.add(upValues[tempPreSize - i]);
					position+=1;
					}
				//position is inserted value
				priceAdapter.add(PriceFormatter.getInstance().format(price));
				
				for(int i = 0; i < downValues.length; i++) {
					if(String.valueOf(0).equals(downValues[i])) {
						continue;
						}
					priceAdapter.add(downValues[i]); //add value to spinner adapter
					}
	
				priceAdapter.notifyDataSetChanged();
				// Selecting an entry also reaches onItemSelected, which rebuilds the list around
				// the chosen value.
				spinner.setSelection(position);  //set inserted position as first displaying item
			}
	}
	
	/**
	 * Builds the quantity list in the same shape as the price list, with up to 50 steps of
	 * priceStep above and below quantity, highest first, and selects quantity itself.
	 */
	void populateQuantitySpinner(int quantity) {
		
		clearQuantitySpinner();
		
		int base = quantity;
		final int ENTRY_COUNT = 50;
		String[] upValues = new String[ENTRY_COUNT];
		String[] downValues = new String[ENTRY_COUNT];
		
		// Each upward entry adds one lot size. For example, quantity 1000 with lot 500 gives 1500
		// up to 26000.
		for(int i = 1; i <= ENTRY_COUNT; i++) {
			
			if(base + priceStep > Integer.MAX_VALUE){
				upValues[i - 1] = String.valueOf(0);
				continue;
			}
			base += priceStep;
			upValues[i - 1] = PriceFormatter.getInstance().format(Integer.valueOf(base));
		}
		
		base = quantity;
		
		for(int i = 1; i <= ENTRY_COUNT; i++) {
			// Downward entries stop before reaching zero. With 1000 and lot 500 only 500 is
			// listed, and the rest are placeholders that the loop below skips.
			if(base - priceStep <= 0){
				downValues[i - 1] = String.valueOf(0);
				continue;
			}
			base -= priceStep;
			downValues[i - 1] = PriceFormatter.getInstance().format(Integer.valueOf(base));
			
		}
		
		int tempPreSize = upValues.length; 
		int position = 0; //index
	

		// Up values are added in reverse so the list runs high to low. position then equals the
		// number of up entries, which is the index of quantity, for example 50 in the case above.
		for(int i = 1; i <= tempPreSize; i++) {
			if(String.valueOf(0).equals(upValues[tempPreSize - i])) {
				continue;
				}
			quantityAdapter.add(upValues[tempPreSize - i]);
			position+=1;
			}
		//position is inserted value
		quantityAdapter.add(PriceFormatter.getInstance().format(Integer.valueOf(quantity)));
		
		for(int i = 0; i < downValues.length; i++) {
			if(String.valueOf(0).equals(downValues[i])) {
				continue;
				}
			quantityAdapter.add(downValues[i]); //add value to spinner adapter
			}

		quantityAdapter.notifyDataSetChanged();
		quantitySpinner.setSelection(position);  //set inserted position as first displaying item
	}
	
	/**
	 * The order of codes E, L, S, A sets the positions. Index 0 (E) is what resetSideSelection
	 * picks, and choosing A disables price entry in onItemSelected.
	 */
	public final void populateSideSpinner()
	{
		sideAdapter.clear();
		sideAdapter.notifyDataSetChanged();
		sideAdapter.add(TradeLabels.codeToLabel(activity, "E"));
		sideAdapter.add(TradeLabels.codeToLabel(activity, "L"));
		sideAdapter.add(TradeLabels.codeToLabel(activity, "S"));
		sideAdapter.add(TradeLabels.codeToLabel(activity, "A"));
	}
	
	/**
	 * Index 0 is the no-trigger label. resetConditionSelection selects it, and onItemSelected
	 * hides the stop row when it is chosen.
	 */
	public final void populateConditionSpinner()
	{
		conditionAdapter.clear();
		conditionAdapter.notifyDataSetChanged();
		conditionAdapter.add(activity.getText(R.string.no_trigger_label).toString());  	// none
		conditionAdapter.add(activity.getText(R.string.upper_trigger_label).toString());    // Upper Trigger
		conditionAdapter.add(activity.getText(R.string.lower_trigger_label).toString());    // Lower Trigger
	}
	
	private void clearStopPrices()
	{
		ladderAdapter.clear();
		ladderAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Clears all three lists, the last price and the quote texts, and puts the side and condition
	 * back to their first entries. stockCode, ladderKey, priceStep, the code field and the radios
	 * keep their values.
	 */
	public final void reset() {
		clearPriceSpinner();
		clearQuantitySpinner();
		clearStopPrices();
		this.lastPrice = -1;
		lastPriceView.setText("");
		bidView.setText("");
		askView.setText("");
		nameView.setText("");
		codeView.setText("");
		changeView.setText("");
		resetConditionSelection();
		resetSideSelection();
	}
	
	private void clearPriceSpinner()
	{
		priceAdapter.clear();
		priceAdapter.notifyDataSetChanged();
	}
	
	private void clearQuantitySpinner()
	{
		quantityAdapter.clear();
		quantityAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Until setOrderType has filled the list, this does nothing.
	 */
	private void resetConditionSelection() {
		if(conditionAdapter != null && conditionAdapter.getCount() != 0 && conditionSpinner != null) {
			conditionSpinner.setSelection(0);
		}
	}

	private void resetSideSelection() {
		if(sideAdapter != null && sideAdapter.getCount() != 0 && sideSpinner != null) {
			sideSpinner.setSelection(0);
		}
	}


	/**
	 * Synchronized on the panel, like the other quote writers, so these updates do not interleave
	 * with each other.
	 */
	synchronized void showLastPrice(float cur) {

		lastPriceView.setText(  PriceFormatter.getInstance().format(2, cur));
	}
	

	
	/**
	 * Writes the bid text. When buy is checked, it also re-centres the order price list, and the
	 * stop list when its spinner is visible, on the new bid.
	 */
	final synchronized void updateBid(float fBid)
	{
		bidView.setText(PriceFormatter.getInstance().format(7,fBid));
		
		if(bidRadio.isChecked()) {
			// A bid of zero or less, meaning there is no bid, is replaced by lastPrice. For
			// example, bid 0 with last 12.5 centres the list on 12.5.
			if(fBid <= 0)	fBid = lastPrice;	//use the last price instead
			populatePriceSpinners(fBid, false); 
			//when bid checked, the stop order section is refreshed as well
			if(stopPriceSpinner.getVisibility() == View.VISIBLE){
				populatePriceSpinners(fBid, true);
			}
			// The page listener is cleared only when the bid side was rebuilt.
			pageListener.onClear();
		}
	}
	
	/**
	 * Mirrors updateBid for the sell side, using the ask and the sell radio.
	 */
	final synchronized void updateAsk(float fAsk)
	{
		askView.setText(PriceFormatter.getInstance().format(7,fAsk));
		if(askRadio.isChecked()) {
			if(fAsk <= 0) {
				fAsk = lastPrice;
			}
			populatePriceSpinners(fAsk, false); 
			//when ask checked, the stop order section is refreshed as well
			if(stopPriceSpinner.getVisibility() == View.VISIBLE){
				populatePriceSpinners(fAsk, true);
			}
			pageListener.onClear();
		}
	}
	
	/**
	 * The code text comes from stockCode, so stockCode must be set before this is called.
	 */
	synchronized void showCodeAndName(String sName) {
		codeView.setText(PriceFormatter.getInstance().format(1,stockCode));

		nameView.setText(sName);
	}

	/**
	 * Price chosen in an input dialog: the order price list is re-centred on it.
	 */
	@Override
	public final void onPriceChanged(float newPrice) {
		boolean unused = bidRadio.isChecked();
		populatePriceSpinners(newPrice, false);
		hideKeyboard(firstDialogButton);
	}

	/**
	 * Quantity chosen in an input dialog: the quantity list is rebuilt around it, stepped by
	 * priceStep.
	 */
	@Override
	public final void onQuantityChanged(int newQuantity) {
		populateQuantitySpinner(newQuantity);
		hideKeyboard(secondDialogButton);
	}

	/**
	 * Stop price chosen in an input dialog: only the stop list is rebuilt, and the order price
	 * list is left alone.
	 */
	@Override
	public final void onStopPriceChanged(float newStopPrice) {
		populatePriceSpinners(newStopPrice, true);
		hideKeyboard(thirdDialogButton);
	}

	/**
	 * Enter pressed in the code field only hides the keyboard and consumes the key. It does not
	 * submit, and every other key or view passes through.
	 */
	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent eventDetail) {
		
		boolean result = false;
		
		if(view.equals(codeInput) ) {
			
			if(keyCode == KeyEvent.KEYCODE_ENTER && eventDetail.getAction() == KeyEvent.ACTION_DOWN) {
				hideKeyboard(view);
				result = true;
			}
		}
		
		return result;
	}

	public final void clearCode() {
		codeInput.setText("");
	}
	
	/**
	 * Closing the confirm dialog frees the shared slot so the next order can open one. The form is
	 * cleared only when the close was not an error, so a failed order keeps its values.
	 */
	@Override
	public final void onDialogClosed(boolean isError) {

		if(confirmDialog!=null){
			confirmDialog.dismiss();
			confirmDialog=null;
		}
		
		if(isError ==false){
			reset();
		}
	}
	

	/**
	 * Quote callbacks may come from another thread, so the work is posted to the handler's Looper
	 * instead of touching views here.
	 */
	@Override
	public final void onQuote(StockList stockList) {

		handler.post(new HkQuoteUpdater(this,stockList));
	}
	
	/**
	 * Snapshot replies are posted to the handler the same way as streaming quotes.
	 */
	@Override
	public final void onBalance(AccountSession session) {
		handler.post(new HkQuoteListUpdater(this, session));
	}

	/**
	 * Selection events route to the matching spinner's handler.
	 */
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if(parent.equals(sideSpinner)) {
			// Side "A" turns off both the price spinner and the price dialog button. Any other
			// side turns them back on.
			if(TradeLabels.codeToLabel(activity, "A").equals(sideSpinner.getItemAtPosition(position).toString())) {
				priceSpinner.setEnabled(false);
				firstDialogButton.setEnabled(false);
			} else {
				priceSpinner.setEnabled(true);
				firstDialogButton.setEnabled(true);
			}
		} else if(parent.equals(conditionSpinner)) {

			try {
				String selectedCond = (String)conditionSpinner.getItemAtPosition(position);
				boolean isEnquiry = selectedCond.equals(activity.getText(R.string.no_trigger_label).toString());
				// No trigger hides the stop row and empties its list. A trigger condition shows
				// the row and centres the stop list on the current order price. If the price list
				// is empty, readPrice fails and the catch leaves the row shown but unfilled.
				if(isEnquiry) {
					triggerRow.setVisibility(View.GONE);
					clearStopPrices();
				} else {
					triggerRow.setVisibility(View.VISIBLE); 
					populatePriceSpinners(readPrice(), true);
				}

			} catch(Exception x) {
			}
		} else if(parent.equals(priceSpinner)) {	
			
			// Picking a price re-centres the list on it, so more steps beyond the old edge become
			// reachable.
			populatePriceSpinners(Float.valueOf(stripCommas(priceSpinner.getItemAtPosition(position).toString())), false);

		} else if(parent.equals(quantitySpinner)) {

			// Picking a quantity rebuilds the list around it in the same way.
			populateQuantitySpinner(Integer.valueOf(stripCommas((quantitySpinner.getItemAtPosition(position).toString()))));
		}

	}
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {//do nothing
		
	}

	/**
	 * Only the price and quantity buttons are re-enabled, the two that onTouch disables.
	 */
	private void enableDialogButtons() {
		
		if(firstDialogButton != null) {
			firstDialogButton.setEnabled(true);
		}
		if(secondDialogButton != null) {
			secondDialogButton.setEnabled(true);
		}
	}
	
	/**
	 * Keys from the custom overlay for the code field. Code 11 only re-enables the dialog buttons,
	 * and code 15 also runs the submit path.
	 */
	@Override
	public final void onKeyPress(View view, byte keyCode) {
		
		if(view.equals(codeInput) ) {

			switch(keyCode) {
			case 11:
				enableDialogButtons();
				break;
			case 15:
			
				enableDialogButtons();				
				submitButton.performClick();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * A touch on the code field clears it and opens the custom keyboard overlay in place of the
	 * system one. It returns true so the touch is consumed here.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		
		boolean result = false;
		
		if(view.equals(codeInput) ) {
			
			codeInput.setText("");
			 int inType = codeInput.getInputType();
			 // The touch is forwarded with input type 0 (TYPE_NULL), so the field still gets focus
			 // and cursor handling without raising the system keyboard. The saved type is then
			 // restored.
			 codeInput.setInputType(0);
			 codeInput.onTouchEvent(motionEvent);
			 codeInput.setInputType(inType);
			if(firstDialogButton != null) {
				firstDialogButton.setEnabled(false);
			}
			if(secondDialogButton != null) {
				secondDialogButton.setEnabled(false);
			}
			
			// While the overlay is up, the price and quantity dialog buttons stay disabled until
			// finishInput, an overlay key or the submit button re-enables them.
			KeyboardOverlay.getInstance().showForActivity(activity, this, codeInput, (short) 2);
			result = true;
		}
		
		return result;
	}
}
