/*
 * Drives a tab panel for amending one existing order: it shows the stock, side and condition,
 * offers price and quantity spinners, and hands the chosen values to an amendment dialog. Callers
 * call setOrderType, then loadOrderData, which reads spread tables, stock details and the order
 * from SessionStore, then populateViews, which fills the fields and builds ladders of prices and
 * lots around the order's own values. Feed callbacks drop updates for other stock codes, keep the
 * latest price and previous close, and post tasks to a Handler so the views are drawn on the
 * thread that built the panel. registerListeners and unregisterListeners attach and detach those
 * callbacks for the panel's market code. A static amendDialog lets only one amendment dialog be
 * open at a time, and onRefresh2 clears it.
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

import com.evvevik.ayers.accountpage.callback.NumericCallback;
import com.evvevik.ayers.accountpage.callback.TabChangeListener;
import com.evvevik.ayers.accountpage.dialog.DecimalInputDialog;
import com.evvevik.ayers.accountpage.dialog.IntegerInputDialog;
import com.evvevik.ayers.accountpage.dialog.OrderAmendDialog;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.response.OrderListResponse;
import com.evvevik.ayers.response.OrderXmlHandler;
import com.evvevik.ayers.tradepage.labels.TradeLabels;
import com.evvevik.marketdata.listener.RefreshListener;
import com.evvevik.d.model.PriceData;
import com.evvevik.marketdata.manager.MarketDataStore;
import com.evvevik.connection.MessageDispatcher;
import com.evvevik.connection.RequestSender;
import com.evvevik.error.StatusException;
import com.evvevik.callback.BalanceListener;
import com.evvevik.callback.QuoteListener;
import com.evvevik.callback.ResultListener;
import com.evvevik.market.response.OrderQueueResponse;
import com.evvevik.market.response.PreviousClose;
import com.evvevik.market.response.QuoteResponse;
import com.evvevik.gui.background.DrawableCache;
import com.evvevik.gui.disclaimer.DisclaimerDialog2;
import com.evvevik.gui.model.Colors;
import com.evvevik.gui.settings.LanguageCodes;
import com.evvevik.util.common.PriceFormatter;
import com.evvevik.util.helper.AndroidHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click and spinner listener for its own views, as the tab content factory, as the
 * callback for the numeric input dialogs, and as the receiver for quote, queue, previous-close and
 * refresh events.
 */
public final class OrderBookPanel
implements View.OnClickListener, AdapterView.OnItemSelectedListener, TabHost.TabContentFactory, NumericCallback, com.evvevik.ayers.accountpage.callback.RefreshListener, RefreshListener, ResultListener, QuoteListener, BalanceListener
{

	/** Amendment dialog currently shown, if any */
	private static OrderAmendDialog amendDialog	  = null;

	/** Variables - layout of the panel */
	private View rootView					  = null;	//overall view of the panel
	/**
	 * Holds the buy button only; the sell button is looked up by id when it is needed. Whether
	 * this one is checked decides the background colour in populateViews.
	 */
	private RadioButton bookRadio 			  = null;	// radio button showing whether this is a buy or sell amendment

	// Price and change view
	private TextView priceView  		      = null;	// latest price
	private TextView changeView 		      = null;	// price change (increase/decrease)

	private TextView bidView            	  = null;   // best bid details
	/**
	 * The bid and ask rows are clickable; onClick parses the price shown in the row and rebuilds
	 * the price ladder around it.
	 */
	private RelativeLayout bidRow             = null;
	private TextView askView                  = null;   // best ask details
	private RelativeLayout askRow             = null;

	//Buttons
	private Button historyButton    	      = null;	// button for history screen
	private Button infoButton 			      = null;	// button for displaying the disclaimer
	private Button moreButton				  = null;	// more button
	private Button amendButton 			      = null;	// button for price input
	private Button cancelButton 			  = null;	// button for quantity input
	private Button submitButton 			  = null;	// button for submission of order

	// ArrayLists and Adapters
	private ArrayAdapter<String> lotAdapter   = null;	// quantity list
	/**
	 * Both adapters hold formatted strings; values are read back by removing commas and parsing.
	 */
	private ArrayAdapter<String> priceAdapter = null;	// price list
	private Spinner priceSpinner	          = null;	// dropdown spinner for price
	private Spinner lotSpinner    	          = null;	// dropdown spinner for quantity


	// Preferences
	private byte precision 					  = 2;

	// Handler
	private Handler handler					  = null;	// handler for GUI updates

	// context
	Activity activity						  = null;	// application activity being extended
	private TabChangeListener navigator       = null;   // handles navigation

	private LayoutInflater inflater	          = null;	// inflater for the main page

	/**
	 * 1 means the order is an OrderListResponse.Order kept in orderEntry, 2 means an
	 * OrderXmlHandler.Order kept in orderRecord. It is -1 until setOrderType is called; any other
	 * value makes loading, populating, history and submit do nothing.
	 */
	private byte orderType                    = -1;
	/**
	 * loadOrderData sets one of these two fields and nulls the other for order types 1 and 2;
	 * onClick picks the submit check by whichever is non-null.
	 */
	private OrderXmlHandler.Order orderRecord = null;
	private OrderListResponse.Order orderEntry= null;

	// Latest Price Details
	private byte marketCode                   = -1;
	/**
	 * Parsed from the order's product code in populateViews, and -1 if that code is not an
	 * integer. Feed callbacks compare incoming stock codes against it, and cancelOrder and
	 * refreshOrder send nothing while it is not positive.
	 */
	private int orderNumber				  	  = -1;	// stock code
	/**
	 * Key into spreadTables for the tick table of this stock; populatePriceList does nothing while
	 * it is negative.
	 */
	private byte spreadType				  	  = -1;	// spread table identifier
	private String stockName				  = null;	// stock name
	private int lotSize					  	  = -1;	// current lot size of stock
	/**
	 * Fetched from MarketDataStore on first use once its map has loaded, either in loadOrderData
	 * or in populatePriceList.
	 */
	private HashMap<Byte, PriceData> spreadTables = null;	// hash map of spread tables
	/**
	 * lastPrice and referencePrice stay -1 until a matching quote and previous close arrive;
	 * updateChange shows a change only when both are positive.
	 */
	private float lastPrice					  = -1;
	private float referencePrice 			  = -1;

	/** Constructor */
	public OrderBookPanel(Activity activity, TabChangeListener navigator, byte marketCode) {
		this.marketCode = marketCode;
		this.navigator = navigator;
		this.activity = activity;
		// The layout is inflated without a parent; createTabContent hands this same view to the
		// tab host.
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.order_book_panel, null);

		// hide the optional row
		((RelativeLayout) rootView.findViewById(R.id.optionalRow)).setVisibility(View.GONE);

		// initialise gui
        priceView = (TextView) rootView.findViewById(R.id.priceText);
        changeView = (TextView) rootView.findViewById(R.id.changeText);

        bidView = (TextView) rootView.findViewById(R.id.bidText);
        bidRow = (RelativeLayout) rootView.findViewById(R.id.bidRow);
        // Row and button clicks all come back to onClick, which tells them apart by comparing the
        // view.
        bidRow.setOnClickListener(this);
        askView = (TextView) rootView.findViewById(R.id.askText);
        askRow = (RelativeLayout) rootView.findViewById(R.id.askRow);
        askRow.setOnClickListener(this);

		//Initialise buttons
		historyButton = (Button) rootView.findViewById(R.id.historyButton);
		historyButton.setOnClickListener(this);

		infoButton = (Button) rootView.findViewById(R.id.infoButton);
		infoButton.setOnClickListener(this);

		moreButton = (Button) rootView.findViewById(R.id.moreButton);
		moreButton.setOnClickListener(this);

		amendButton = (Button) rootView.findViewById(R.id.amendButton);
		amendButton.setOnClickListener(this);

		cancelButton = (Button) rootView.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);

		submitButton = (Button) rootView.findViewById(R.id.submitButton);
		submitButton.setOnClickListener(this);

      	// Initialise the lot and price list adapters
      	lotSpinner = (Spinner) rootView.findViewById(R.id.lotSpinner);
      	lotAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
      	lotAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      	lotAdapter.clear();
      	lotSpinner.setAdapter(lotAdapter);
      	// Selection changes, including those made by setSelection in the populate methods, can
      	// reach onItemSelected, which rebuilds the ladder around the chosen item.
      	lotSpinner.setOnItemSelectedListener(this);

      	priceSpinner = (Spinner) rootView.findViewById(R.id.priceSpinner);
      	priceAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
      	priceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      	priceAdapter.clear();
      	priceSpinner.setAdapter(priceAdapter);
      	priceSpinner.setOnItemSelectedListener(this);

		// initialise objects
		bookRadio 				   = (RadioButton) rootView.findViewById(R.id.buyRadio);

		// Initialise handler for updating GUI, if any
		this.handler = new Handler();
	}

	/** Sets relevant labels */
	public final void applyLabels(short languageCode)
	{
		// The precision field is taken from the language id of the given code; its only use here
		// is as the last argument of cancelCodeList.
		this.precision = LanguageCodes.getLanguageId(languageCode);
		((TextView) rootView.findViewById(R.id.titleLabel)).setText(activity.getText(R.string.titleLabel));
		((Button) rootView.findViewById(R.id.historyButton)).setText(activity.getText(R.string.history));
		((TextView) rootView.findViewById(R.id.headerLabel)).setText(activity.getText(R.string.headerLabel));
		((TextView) rootView.findViewById(R.id.bidLabel)).setText(activity.getText(R.string.bidLabel));
		((TextView) rootView.findViewById(R.id.askLabel)).setText(activity.getText(R.string.askLabel));
		((RadioButton) rootView.findViewById(R.id.buyRadio)).setText(activity.getText(R.string.buy));
		((RadioButton) rootView.findViewById(R.id.sellRadio)).setText(activity.getText(R.string.sell));
		((TextView) rootView.findViewById(R.id.detailLabel)).setText(activity.getText(R.string.detailLabel));
		((TextView) rootView.findViewById(R.id.priceLabel)).setText(activity.getText(R.string.priceLabel));
		((TextView) rootView.findViewById(R.id.quantityLabel)).setText(activity.getText(R.string.quantityLabel));
		((Button) rootView.findViewById(R.id.amendButton)).setText(activity.getText(R.string.amendPrice));
		((Button) rootView.findViewById(R.id.cancelButton)).setText(activity.getText(R.string.amendQuantity));
		((Button) rootView.findViewById(R.id.submitButton)).setText(activity.getText(R.string.submit));
		((TextView) rootView.findViewById(R.id.sideLabel)).setText(activity.getText(R.string.sideLabel));
		((TextView) rootView.findViewById(R.id.conditionLabel)).setText(R.string.conditionLabel);
	}

	/** Sets the order type that is currently to be amended. */
	public final void setOrderType(byte orderType) {
		// Must be called before loadOrderData and populateViews, since both switch on this value.
		this.orderType = orderType;
	}

	/** Initialise order book content. */
	public final void loadOrderData()
	{
      	// Get the spread tables
  		if (spreadTables == null) {
  			// When the price map is not ready yet, EnsureContextTask is posted to the handler;
  			// populatePriceList also retries the lookup each time it builds a ladder.
  			if (MarketDataStore.getInstance().isMapLoaded()) {
  				// If it is, then assign spread map directly
  				spreadTables = MarketDataStore.getInstance().getPriceMap();
  			} else {
  				// Else, defer to a task posted on the handler
  				handler.post(new EnsureContextTask(this));
  			}
  		}
  		// Retrieve stock information
      	spreadType = ((Byte) SessionStore.getInstance().get("ORDER_BOOK_STOCK_SPREAD_TYPE")).byteValue();
      	// The session must already hold these entries; a missing spread type or lot size would
      	// make the unboxing throw a NullPointerException.
      	lotSize = ((Integer) SessionStore.getInstance().get("ORDER_BOOK_STOCK_LOT_SIZE")).intValue();
      	stockName = (String) SessionStore.getInstance().get("ORDER_BOOK_STOCK_NAME");

      	// Retrieve appropriate order
      	switch (orderType) {
      		case 1:
      			// The same session key holds a different order type depending on orderType, so the
      			// cast must match the value set by setOrderType.
      			orderEntry = (OrderListResponse.Order) SessionStore.getInstance().get("ORDER_BOOK_ORDER");
      			orderRecord = null;
      			break;
      		case 2:
      			orderEntry = null;
      			orderRecord = (OrderXmlHandler.Order) SessionStore.getInstance().get("ORDER_BOOK_ORDER");
      			break;
      		// Any other order type leaves both order fields as they were.
      		default:
      			break;
      	}
	}

	/** Populate the view with order data. */
	public final void populateViews()
  	{
      	// The order's side is fixed: the matching radio is checked and the other one is disabled,
      	// so the side cannot be switched.
      	RadioButton sellRadio = ((RadioButton) rootView.findViewById(R.id.sellRadio));
  		// Display appropriate order details
  		switch (orderType)
  		{
	  		case 1:
	  			// Only a flag of "B" counts as buy; any other value, null included, is shown as
	  			// sell.
	  			if ("B".equals(this.orderEntry.getBsFlag())) {
	  				bookRadio.setChecked(true);
	  				sellRadio.setEnabled(false);
	  			} else {
	  				sellRadio.setChecked(true);
	  				bookRadio.setEnabled(false);
	  			}

	  			// Extract order code (for retrieving price and lot details)
	  			try {
	  				// A non-numeric product code throws here and leaves orderNumber at -1, so the
	  				// raw code is shown instead of the formatted number and feeds for this panel
	  				// are ignored.
	  				this.orderNumber = Integer.valueOf(this.orderEntry.getProductCode());
	  			} catch (Exception e) {this.orderNumber = -1;}

	  			((TextView) rootView.findViewById(R.id.stockCodeText)).setText(
	  				this.orderNumber > 0 ? PriceFormatter.getInstance().format(1, this.orderNumber)
	  									: this.orderEntry.getProductCode());
		  		((TextView) rootView.findViewById(R.id.stockCodeDetailText)).setText(
		  			this.orderNumber > 0 ? PriceFormatter.getInstance().format(1, this.orderNumber)
		  								: this.orderEntry.getProductCode());
				((TextView) rootView.findViewById(R.id.orderTypeText)).setText(getStatusText(this.orderEntry.getOrderType()));

				if (this.orderEntry.getHoldReleaseCondition() != null && !"".equals(this.orderEntry.getHoldReleaseCondition())) {
		  	    	((TextView) rootView.findViewById(R.id.conditionText)).setText(this.orderEntry.getHoldReleaseCondition());
		  	    } else {
		  	    	((TextView) rootView.findViewById(R.id.conditionText)).setText(R.string.noCondition);
		  	    }
		  	    // For an order type of "A" the price ladder is not rebuilt and price editing is
		  	    // off; onClick then lets submit go ahead with an empty price list.
		  	    if (this.orderEntry.getOrderType().equals("A")) {
		  	    	priceSpinner.setEnabled(false);
		  	    	amendButton.setEnabled(false);
		  	    } else {
		  	    	priceSpinner.setEnabled(true);
		  	    	amendButton.setEnabled(true);
		  	    	// The price string is parsed without a catch, so the order must carry a
		  	    	// numeric price unless its type is "A".
		  	    	float originalPrice = Float.valueOf(this.orderEntry.getPrice());
		  	    	populatePriceList(originalPrice, false);
		  	    }
		  	    try {
			  	    // If the quantity does not parse, populateLotList is never reached and the lot
			  	    // spinner keeps its previous content.
			  	    int originalLot = Integer.valueOf(this.orderEntry.getQty());
		  	    	populateLotList(originalLot, false);
		  	    } catch (Exception e) {}
	  			break;
	  		// Mirrors case 1 for an order taken from orderRecord.
	  		case 2:
	  			if ("B".equals(this.orderRecord.getBsFlag())) {
	  				bookRadio.setChecked(true);
	  				sellRadio.setEnabled(false);
	  			} else {
	  				sellRadio.setChecked(true);
	  				bookRadio.setEnabled(false);
	  			}

	  			// Extract order code (for retrieving price and lot details)
	  			try {
	  				this.orderNumber = Integer.valueOf(this.orderRecord.getProductCode());
	  			} catch (Exception e) {this.orderNumber = -1;}

	  			((TextView) rootView.findViewById(R.id.stockCodeText)).setText(
	  				this.orderNumber > 0 ? PriceFormatter.getInstance().format(1, this.orderNumber)
	  									: this.orderRecord.getProductCode());
		  		((TextView) rootView.findViewById(R.id.stockCodeDetailText)).setText(
		  			this.orderNumber > 0 ? PriceFormatter.getInstance().format(1, this.orderNumber)
		  								: this.orderRecord.getProductCode());
				((TextView) rootView.findViewById(R.id.orderTypeText)).setText(getStatusText(this.orderRecord.getOrderType()));

				if (this.orderRecord.getHoldReleaseCondition() != null && !"".equals(this.orderRecord.getHoldReleaseCondition())) {
		  	    	((TextView) rootView.findViewById(R.id.conditionText)).setText(this.orderRecord.getHoldReleaseCondition());
		  	    } else {
		  	    	((TextView) rootView.findViewById(R.id.conditionText)).setText(R.string.noCondition);
		  	    }
				if (this.orderRecord.getOrderType().equals("A")) {
					priceSpinner.setEnabled(false);
		  	    	amendButton.setEnabled(false);
				} else {
					priceSpinner.setEnabled(true);
		  	    	amendButton.setEnabled(true);
					float originalPrice = Float.valueOf(this.orderRecord.getPrice());
					populatePriceList(originalPrice, false);
				}
		  	    try {
			  	    int originalLot = Integer.valueOf(this.orderRecord.getQty());
			  	    populateLotList(originalLot, false);
			  	} catch (Exception e) {}
	  			break;
	  		default:
	  			break;
	  	}
	  	((TextView) rootView.findViewById(R.id.stockNameText)).setText(this.stockName);
	  	// Set the background color
	  	((ScrollView) rootView.findViewById(R.id.detailScroll)).setBackgroundColor(
	  			bookRadio.isChecked() ? Color.BLUE : Color.RED);
  	}

  	/** Convenience method to retrieve the text label corresponding to a code. */
  	private String getStatusText(String statusCode) {
  		// Maps the order type code to display text through TradeLabels.
  		return TradeLabels.codeToLabel(activity, statusCode);
  	}

	/** Attach all listeners. */
	public final void registerListeners() {
		// The dispatcher entries are keyed by market code, and removal below goes by market code
		// alone, so one panel per market can hold these slots.
		MessageDispatcher.getInstance().addOrderHandler(marketCode, this);
		MessageDispatcher.getInstance().addQuoteHandler(marketCode, this);
		MessageDispatcher.getInstance().addBalanceHandler(marketCode, this);
		MarketDataStore.getInstance().addRefreshListener(this);
	}

	/** Unregister all listeners. */
	public final void unregisterListeners() {
		MessageDispatcher.getInstance().removeOrderHandler(marketCode);
		MessageDispatcher.getInstance().removeQuoteHandler(marketCode);
		MessageDispatcher.getInstance().removeBalanceHandler(marketCode);
		MarketDataStore.getInstance().removeRefreshListener(this);
	}

	@Override
	public final View createTabContent(String tag) {
		// Returns the same inflated view for every tag.
		return this.rootView;
	}

	/** Request for cancellation of subscribed feeds */
	public final void cancelOrder() {
		// Without a numeric stock code there is nothing to send for.
		if (orderNumber <= 0) {
			return;
		}

		// Each request sits in its own try, so a StatusException from one is printed and the
		// remaining requests are still sent.
		try { RequestSender.getInstance().requestTradeFeedOne(marketCode, orderNumber); } catch (StatusException e) { e.printStackTrace(); }

		try { RequestSender.getInstance().requestDefaultFeed(marketCode, orderNumber); } catch (StatusException e) { e.printStackTrace(); }

		// The flagged feed is requested once with true and once with false for the same code.
		try { RequestSender.getInstance().requestFlaggedFeed(marketCode, true, orderNumber); } catch (StatusException e) { e.printStackTrace(); }
		try { RequestSender.getInstance().requestFlaggedFeed(marketCode, false, orderNumber); } catch (StatusException e) { e.printStackTrace(); }

		// The two list-based calls take a one-element list holding the current stock code.
		ArrayList<Integer> prevCloseCancellees = new ArrayList<Integer>();
		prevCloseCancellees.add(orderNumber);
		try { RequestSender.getInstance().cancelCodeSubscription(marketCode, prevCloseCancellees); } catch (StatusException e) { e.printStackTrace(); }

		try { RequestSender.getInstance().cancelCodeList(marketCode, prevCloseCancellees, precision); } catch (StatusException e) { e.printStackTrace(); }
	}

	/** Re-request for subscribed feeds */
	public final void refreshOrder() {
		// Same guard as in cancelOrder; each request below is wrapped separately for the
		// same reason.
		if (orderNumber <= 0) {
			return;
		}

		// Sends the order feed, bid feed and both flagged requests for the current code, mirroring
		// the set sent by cancelOrder.
		try { RequestSender.getInstance().requestOrderFeedOne(marketCode, orderNumber); } catch (StatusException e) { e.printStackTrace(); }

		try { RequestSender.getInstance().requestBidFeed(marketCode, orderNumber); } catch (StatusException e) { e.printStackTrace(); }

		try { RequestSender.getInstance().sendFlaggedRequest(marketCode, true, orderNumber, (byte) 0x00); } catch (StatusException e) { e.printStackTrace(); }
		try { RequestSender.getInstance().sendFlaggedRequest(marketCode, false, orderNumber, (byte) 0x00); } catch (StatusException e) { e.printStackTrace(); }
	}

	/** Utility method to populate the price list. */
	private void populatePriceList(float originalPrice, boolean singularItem) {
		// Returns before clearing, so while spreadType is unset the spinner keeps whatever ladder
		// it already had.
		if (spreadType < 0) {
			return; // do nothing if spread type is not initialised
		}

		clearPriceList();	// Clear the array list first

		// Second chance to pick up the price map if it loaded after loadOrderData ran.
		if (spreadTables == null && MarketDataStore.getInstance().isMapLoaded()) {
			spreadTables = MarketDataStore.getInstance().getPriceMap();
		}
		// A value typed into an input dialog arrives with singularItem true, and replaces the
		// ladder with that single entry. Until the spread tables have loaded, the ladder is that
		// single entry too.
		if (singularItem == false && spreadTables != null) {
			// Working variables
			BigDecimal currentPrice = null;
			BigDecimal change = null;
			float spreadChange = -1;
			String[] shiftArrayAbove = new String[50];
			String[] shiftArrayBelow = new String[50];
			int x;
			int y;
			int aboveCntr = 0;

			// new BigDecimal(float) takes the exact binary value, so rounding to three places
			// turns, for example, 10.1f (10.1000003814…) into 10.100 before any ticks are added.
			currentPrice = new BigDecimal(originalPrice).setScale(3, RoundingMode.HALF_UP);

			// Walks up 50 steps; each step asks the spread table for the tick at the current price
			// (false for the upward side) and adds it if it is positive and the result stays at or
			// below 9995. A failed step leaves the price unchanged and stores "0" as an empty
			// marker. With a tick of 0.01 from 10.00 the slots hold 10.01 up to 10.50.
			for (x = 1; x <= 50; x++) {
				spreadChange = spreadTables.get(spreadType).lookupSpread(currentPrice.floatValue(), false);	//Get the price spread

				change = new BigDecimal(spreadChange).setScale(3, RoundingMode.HALF_UP);
				if (change.floatValue() > 0 && (currentPrice.add(change).floatValue() <= 9995)){
					currentPrice = currentPrice.add(change);
					shiftArrayAbove[x-1] = PriceFormatter.getInstance().format(currentPrice);
				} else {
					shiftArrayAbove[x-1] = String.valueOf(0);	//For spaces that cannot be filled

				}
			}

			// Starts again from the original price for the downward walk.
			currentPrice = new BigDecimal(originalPrice).setScale(3, RoundingMode.HALF_UP);

			for (x = 1; x <= 50; x++) {
				// The downward side asks with true, and a step is taken only while the result
				// stays at or above 0.01; from 0.05 with a tick of 0.01 only four slots fill (0.04
				// to 0.01), the rest hold "0".
				spreadChange = spreadTables.get(spreadType).lookupSpread(currentPrice.floatValue(), true);
				change = new BigDecimal(spreadChange).setScale(3, RoundingMode.HALF_UP);
				if (change.floatValue() > 0 && (currentPrice.subtract(change).floatValue() >= 0.01f)){
					currentPrice = currentPrice.subtract(change);
					shiftArrayBelow[x-1] = PriceFormatter.getInstance().format(currentPrice);
				} else {
					shiftArrayBelow[x-1] = String.valueOf(0);	//For spaces that cannot be filled

				}
			}

			// Both lengths are 50, the size of the arrays, not the number of filled slots.
			int shiftLength_Above = shiftArrayAbove.length;
			int shiftLength_Below = shiftArrayBelow.length;


			// Adds the upward prices from the last slot back to the first, so the list runs from
			// highest to lowest; "0" markers are skipped and aboveCntr counts what was added.
			for (x = 1; x <= shiftLength_Above; x++) {
				if (!String.valueOf(0).equals(shiftArrayAbove[shiftLength_Above - x])) {
					priceAdapter.add(shiftArrayAbove[shiftLength_Above - x]);
					aboveCntr++;	//This is for selecting the positions
				}
			}

			// After the higher prices comes the original price, so its index equals aboveCntr;
			// with all 50 upward slots filled it sits at index 50 of at most 101 entries.
			priceAdapter.add(PriceFormatter.getInstance().format(originalPrice)); //Add value to be edited

			// Lower prices are appended in walking order, continuing the descending sequence below
			// the original.
			for (y = 0; y < shiftLength_Below; y++) {
				if (!String.valueOf(0).equals(shiftArrayBelow[y])) {
					priceAdapter.add(shiftArrayBelow[y]);
				}
			}

			priceAdapter.notifyDataSetChanged();
			priceSpinner.setSelection(aboveCntr);	//Default the value to be the center point of the spinner (i.e., the value to be edited)
		} else {
			// Either a typed value or no spread tables yet: the list holds just the given price.
			priceAdapter.add(PriceFormatter.getInstance().format(originalPrice)); //Add value to be edited
			priceAdapter.notifyDataSetChanged();
			priceSpinner.setSelection(0);	//Select the only item (i.e., the value to be edited)
		}
	}

	/** Utility method to populate the lot list. */
	private void populateLotList(int originalLot, boolean singularItem) {
		// No guard on lotSize here; the ladder assumes loadOrderData has already stored a lot
		// size.
		clearLotList();	// Clear the array list first
		if (singularItem == false) {

			// Working variables
			int currentLot = 0;
			int change = 0;
			String[] shiftArrayAbove = new String[50];
			String[] shiftArrayBelow = new String[50];
			int x;
			int y;
			int aboveCntr = 0;

			currentLot = originalLot;

			// Adds lotSize 50 times going up; from 1000 with a lot size of 500 the slots hold 1500
			// up to 26000.
			for (x = 1; x <= 50; x++) {
				if ((lotSize + currentLot) <= Integer.MAX_VALUE) {
					change = lotSize;
					currentLot = currentLot + change;
					shiftArrayAbove[x-1] = PriceFormatter.getInstance().format(Integer.valueOf(currentLot));
				} else {
					shiftArrayAbove[x-1] = String.valueOf(0);	//For spaces that cannot be filled

				}
			}

			currentLot = originalLot;

			// Going down, a step is taken only while the result stays above zero; from 1000 with a
			// lot size of 500 only 500 is stored, and the remaining 49 slots hold "0" because
			// currentLot no longer moves.
			for (x = 1; x <= 50; x++) {
				if ((currentLot - lotSize) > 0) {
					change = lotSize;
					currentLot = currentLot - change;
					shiftArrayBelow[x-1] = PriceFormatter.getInstance().format(Integer.valueOf(currentLot));
				} else {
					shiftArrayBelow[x-1] = String.valueOf(0);	//For spaces that cannot be filled

				}
			}

			int shiftLength_Above = shiftArrayAbove.length;
			int shiftLength_Below = shiftArrayBelow.length;


			// Same assembly as the price ladder: higher lots in descending order, then the
			// original lot at index aboveCntr, then the lower lots. For the example above the list
			// runs 26000 … 1500, 1000, 500 with 1000 selected at index 50.
			for (x = 1; x <= shiftLength_Above; x++) {
				if (!String.valueOf(0).equals(shiftArrayAbove[shiftLength_Above - x])) {
					lotAdapter.add(shiftArrayAbove[shiftLength_Above - x]);
					aboveCntr++;	//This is for selecting the positions
				}
			}

			lotAdapter.add(PriceFormatter.getInstance().format(Integer.valueOf(originalLot))); //Add value to be edited

			for (y = 0; y < shiftLength_Below; y++) {
				if (!String.valueOf(0).equals(shiftArrayBelow[y])) {
					lotAdapter.add(shiftArrayBelow[y]);
				}
			}

			lotAdapter.notifyDataSetChanged();
			lotSpinner.setSelection(aboveCntr);	//Default the value to be the center point of the spinner (i.e., the value to be edited)
		} else {
			lotAdapter.add(PriceFormatter.getInstance().format(Integer.valueOf(originalLot))); //Add value to be edited
			lotAdapter.notifyDataSetChanged();
			lotSpinner.setSelection(0);	//Select the only item (i.e., the value to be edited)
		}
	}

	/**
	 * Receives the number typed into the dialogs opened by onClick, which are given this panel as
	 * their callback; the typed value replaces the ladder with a single entry.
	 */
	@Override
	public final void onFloatValue(float price) {
		populatePriceList(price, true);
	}

	@Override
	public final void onIntValue(int quantity) {
		populateLotList(quantity, true);
	}

	@Override
	public final void onClick(final View view) {
		// Both order types show a progress dialog, stored in the static
		// OrderStatusColors.progressDialog, before switching to the order history tab; with any
		// other order type the button does nothing.
		if (view.equals(historyButton)) {
			switch (this.orderType) {
				case 1:
					OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog(activity, activity.getText(R.string.loading).toString());
					navigator.onTabSelected("ORDER_HISTORY");
					break;
				case 2:
					OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog(activity, activity.getText(R.string.loading).toString());
					navigator.onTabSelected("ORDER_HISTORY");
					break;
				default:
					break;
			}
		} else if (view.equals(infoButton)) {
			new DisclaimerDialog2(activity).show();
		} else if (view.equals(amendButton)) {
			new DecimalInputDialog(activity, this).show();
		} else if (view.equals(cancelButton)) {
			new IntegerInputDialog(activity, this).show();
		} else if (view.equals(submitButton)) {
			// Submit needs at least one lot, and at least one price unless the order type is "A";
			// otherwise a toast reports invalid input and no dialog opens.
			if (this.orderEntry != null) {
				if (this.lotAdapter.getCount() <= 0	|| (this.priceAdapter.getCount() <= 0 && !"A".equals(this.orderEntry.getOrderType()))) {
					AndroidHelper.showToast(activity, activity.getText(R.string.invalidInput).toString());
				} else {
					submitOrder();
				}
			} else if (this.orderRecord != null){
				if (this.lotAdapter.getCount() <= 0	|| (this.priceAdapter.getCount() <= 0 && !"A".equals(this.orderRecord.getOrderType()))) {
					AndroidHelper.showToast(activity, activity.getText(R.string.invalidInput).toString());
				} else {
					submitOrder();
				}
			}

		} else if (view.equals(bidRow)) {
			// Recentres the price ladder on the shown best bid; if the text does not parse, for
			// example while it is still empty, the tap is ignored.
			final String bidValue = bidView.getText().toString();
			try {final float bid = Float.valueOf(bidValue); populatePriceList(bid, false);} catch (Exception e) {}
		} else if (view.equals(askRow)) {
			final String askValue = askView.getText().toString();
			try {final float ask = Float.valueOf(askValue); populatePriceList(ask, false);} catch (Exception e) {}
		}
	}

	/** Utility method to strip the commas */
	private static String stripCommas(String text) {
		// Removes every comma so the formatted spinner text can be parsed.
		return text.replace(",", "");
	}

	/** Retrieves currently selected price from spinner */
	private float getSelectedPrice() {
		// Gives -1 when no price is selected, which is the case for an order of type "A" with an
		// empty price list.
		return priceSpinner.getSelectedItem() != null ? Float.valueOf(stripCommas((String) priceSpinner.getSelectedItem())) : -1f;
	}

	/** Retrieves currently selected lot from spinner */
	private int getSelectedLot() {
		// Has no empty fallback; submitOrder is reached only after onClick has checked that the
		// lot list is not empty.
		return Integer.valueOf(stripCommas((String) lotSpinner.getSelectedItem()));
	}

	/** Execution of order submission, after applying post-amendment checks. */
	private void submitOrder() {
		// amendDialog is static, so while a dialog is open, another tap on submit from any panel
		// does nothing. onRefresh2 clears it.
		if (amendDialog == null) {
	        // Builds the dialog from the order's side, number, exchange, product and type plus the
	        // selected price and lot. An empty condition passes "" and -1 as comparator and
	        // trigger. A condition containing "UT" is split at ">=" and one containing "DT" at
	        // "<=": the text before the sign becomes the comparator and the number after it the
	        // trigger, so "UT>=12.5" gives "UT" and 12.5.
	        switch (orderType)
	        {
	        	case 1:    // Initiate amend dialog from an order record
	        		String triggerCond = orderEntry.getHoldReleaseCondition();
	        		if (triggerCond == null || "".equals(triggerCond)) {
		            	amendDialog = new OrderAmendDialog(activity, this, orderEntry.getBsFlag(), orderEntry.getOrderNo(), orderEntry.getExchangeCode(), orderEntry.getProductCode(),
		    					orderEntry.getOrderType(), getSelectedPrice(), getSelectedLot(), "", -1f);
	        		} else if (triggerCond.contains("UT")){
	        			try {
	        				String comparator = triggerCond.split(">=")[0];
	        				float trigger = Float.valueOf(triggerCond.split(">=")[1]);
			            	amendDialog = new OrderAmendDialog(activity, this, orderEntry.getBsFlag(), orderEntry.getOrderNo(), orderEntry.getExchangeCode(), orderEntry.getProductCode(),
			    					orderEntry.getOrderType(), getSelectedPrice(), getSelectedLot(), comparator, trigger);
	        			} catch (Exception e) {
	        				// If the condition has no such sign or its number does not parse, the
	        				// switch is left before show, amendDialog stays null, and the user can
	        				// try submit again.
	        				break;
	        			}

	        		} else if (triggerCond.contains("DT")){
	        			try {
	        				String comparator = triggerCond.split("<=")[0];
	        				float trigger = Float.valueOf(triggerCond.split("<=")[1]);
			            	amendDialog = new OrderAmendDialog(activity, this, orderEntry.getBsFlag(), orderEntry.getOrderNo(), orderEntry.getExchangeCode(), orderEntry.getProductCode(),
			    					orderEntry.getOrderType(), getSelectedPrice(), getSelectedLot(), comparator, trigger);

	        			} catch (Exception e) {
	        				break;
	        			}

	        		} else {
		            	amendDialog = new OrderAmendDialog(activity, this, orderEntry.getBsFlag(), orderEntry.getOrderNo(), orderEntry.getExchangeCode(), orderEntry.getProductCode(),
		    					orderEntry.getOrderType(), getSelectedPrice(), getSelectedLot(), "", -1f);
	        		}
	            	amendDialog.show();
	        		break;
	        	// Mirrors case 1 for an order taken from orderRecord.
	        	case 2:    // Initiate amend dialog from a historical record
	        		String triggerCond2 = orderRecord.getHoldReleaseCondition();
	        		if (triggerCond2 == null || "".equals(triggerCond2)) {
	        			amendDialog = new OrderAmendDialog(activity, this, orderRecord.getBsFlag(), orderRecord.getOrderNo(), orderRecord.getExchangeCode(), orderRecord.getProductCode(),
		    					orderRecord.getOrderType(), getSelectedPrice(), getSelectedLot(), "", -1f);
	        		} else if (triggerCond2.contains("UT")){
	        			try {
	        				String comparator = triggerCond2.split(">=")[0];
	        				float trigger = Float.valueOf(triggerCond2.split(">=")[1]);
	        				amendDialog = new OrderAmendDialog(activity, this, orderRecord.getBsFlag(), orderRecord.getOrderNo(), orderRecord.getExchangeCode(), orderRecord.getProductCode(),
					    							orderRecord.getOrderType(), getSelectedPrice(), getSelectedLot(), comparator, trigger);
	        			} catch (Exception e) {
	        				break;
	        			}

	        		} else if (triggerCond2.contains("DT")){
	        			try {
	        				String comparator = triggerCond2.split("<=")[0];
	        				float trigger = Float.valueOf(triggerCond2.split("<=")[1]);
	        				amendDialog = new OrderAmendDialog(activity, this, orderRecord.getBsFlag(), orderRecord.getOrderNo(), orderRecord.getExchangeCode(), orderRecord.getProductCode(),
	    							orderRecord.getOrderType(), getSelectedPrice(), getSelectedLot(), comparator, trigger);
	        			} catch (Exception e) {
	        				break;
	        			}
	        		} else {
	        			amendDialog = new OrderAmendDialog(activity, this, orderRecord.getBsFlag(), orderRecord.getOrderNo(), orderRecord.getExchangeCode(), orderRecord.getProductCode(),
		    					orderRecord.getOrderType(), getSelectedPrice(), getSelectedLot(), "", -1f);
	        		}
	        		amendDialog.show();
	        		break;
	        	default:
	        		break;
	        }
		}
	}

	/** Clears all TextView object values and return this object to a ready state. */
	public final void resetView() {
		// Setting both prices back to -1 makes updateChange blank the change text until a new
		// quote and previous close arrive. orderNumber and the order fields are left as they are,
		// so feeds are still filtered by the last stock code.
		lastPrice = -1;
		referencePrice = -1;
		clearPriceList();	// Empty price list
		clearLotList();		// Empty lot list

        priceView.setText("");
        changeView.setText("");
        bidView.setText("");
        askView.setText("");
		((TextView) rootView.findViewById(R.id.stockCodeText)).setText("");
  		((TextView) rootView.findViewById(R.id.stockCodeDetailText)).setText("");
		((TextView) rootView.findViewById(R.id.orderTypeText)).setText("");
		((TextView) rootView.findViewById(R.id.stockNameText)).setText("");

		((ScrollView) rootView.findViewById(R.id.detailScroll)).setBackgroundColor(Color.TRANSPARENT);

		// Only a request to the VM; it does not force collection.
		System.gc();
	}

	/** Clears content of price list. */
	private void clearPriceList() {
		// Notifying makes the spinner redraw the emptied list at once.
		priceAdapter.clear();
		priceAdapter.notifyDataSetChanged();
	}

  	/** Clears content of lot list. */
	private void clearLotList() {
		lotAdapter.clear();
		lotAdapter.notifyDataSetChanged();
	}

  	/** Updates the GUI with the exchange message. */
	synchronized void updatePrice(final QuoteResponse quote)
    {
		// For delayed quotes, if the shown price parses, is positive and differs from the new
		// nominal, the price view's background is changed through DrawableCache before the new
		// text is set; text that does not parse stays -1 and skips this.
		if (quote.isDelayed()) {
	    	float previousPrice = -1f;
	    	try {previousPrice = Float.valueOf(this.priceView.getText().toString());} catch (Exception e) {}
	    	if ((previousPrice > 0) && (previousPrice != quote.getNominal())) {
	    		DrawableCache.getInstance().applyBackground(this.activity, this.priceView, 0, false);
	    	}
		}
    	this.priceView.setText(PriceFormatter.getInstance().format(2, quote.getNominal()));
    }

  	/** Update the change of this exchange. */
  	final synchronized void updateChange()
  	{
  		boolean validChange = false;
        // Shown only when both prices are known. With lastPrice 10.5 and referencePrice 10.0,
        // change is 0.5 and the percentage is 0.5 / 10.0 * 100 = 5.
        if (this.lastPrice > 0 && this.referencePrice > 0) {
        	// Calculate change and percentage change
        	float change = this.lastPrice - this.referencePrice;
        	float percentageChange = (float) (change / this.referencePrice * 100);
            // Format the change and percentage change values
            String changeString = PriceFormatter.getInstance().format(3, change);
            String percentageChangeString = PriceFormatter.getInstance().format(4, percentageChange);

            // If either formatted value comes back null or empty, validChange stays false and the
            // fallback below blanks the view.
            if (changeString != null && percentageChangeString != null && !"".equals(changeString) &&!"".equals(percentageChangeString)) {
            	this.changeView.setText(changeString + "(" + percentageChangeString + "%)");
            	// Green for a rise, red for a fall and white for no change, taken from the Colors
            	// constants.
            	if (change > 0) {
	            	this.changeView.setTextColor(Color.parseColor(Colors.GREEN_COLOR));
	            } else if (change < 0) {
	            	this.changeView.setTextColor(Color.parseColor(Colors.RED_COLOR));
	            } else {
	            	this.changeView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
	            }
            	validChange = true;
            }
        }
        // Any case that did not produce text, unknown prices included, shows an empty white change
        // field.
        if (!validChange) {
	        this.changeView.setText("");
	        this.changeView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
        }
  	}

	/** Updates the GUI with the queue update message. */
    synchronized void updateBid(final OrderQueueResponse queue)
    {
    	// Same background check as updatePrice, comparing the shown best bid with the new best
    	// price.
    	if (queue.isDelayed()) {
	    	float previousBestPrice = -1f;
	    	try {previousBestPrice = Float.valueOf(this.bidView.getText().toString());} catch (Exception e) {}
	    	if ((previousBestPrice > 0) && (previousBestPrice != queue.getBestPrice())) {
	    		DrawableCache.getInstance().applyBackground(this.activity, this.bidView, 0, false);
	    	}
    	}
        this.bidView.setText(PriceFormatter.getInstance().format(7, queue.getBestPrice()));
    }

    /** Updates the GUI with the queue update message. */
    final synchronized void updateAsk(final OrderQueueResponse queue)
    {
    	// Same check again for the shown best ask.
    	if (queue.isDelayed()) {
	    	float previousBestPrice = -1f;
	    	try {previousBestPrice = Float.valueOf(this.askView.getText().toString());} catch (Exception e) {}
	    	if ((previousBestPrice > 0) && (previousBestPrice != queue.getBestPrice())) {
	    		DrawableCache.getInstance().applyBackground(this.activity, this.askView, 0, false);
	    	}
    	}
        this.askView.setText(PriceFormatter.getInstance().format(7, queue.getBestPrice()));
    }

    @Override
    public final void onExchange(final QuoteResponse quote) {
    	// Quotes for other stock codes are dropped. lastPrice is stored on the calling thread, and
    	// the view update is posted to the handler created in the constructor.
    	if (quote.getStockCode() != orderNumber) {
    		return; // do nothing if the stock code is not the one shown
    	}
    	this.lastPrice = quote.getNominal();
    	handler.post(new ApplyUpdateTask(this, quote));
    }

    @Override
    public final void onQuote(final OrderQueueResponse queue) {
    	// Queue updates for other stock codes are dropped; the rest are handed to
    	// ApplyStockUpdateTask on the handler.
    	if (queue.getStockCode() != orderNumber) {
    		return; // do nothing if the stock code is not the one shown
    	}
    	handler.post(new ApplyStockUpdateTask(this, queue));
    }

    @Override
    public final void onRefresh2() {
		// Dismisses the shared amendment dialog and clears the static field, which lets
		// submitOrder open a new one.
		if (amendDialog != null) {
			amendDialog.dismiss();
			amendDialog = null;
		}
    }

    @Override
    public final void onBalance(final PreviousClose previous) {
    	// A previous close for the shown stock becomes the reference for the change display, and
    	// RedrawTask is posted to the handler.
    	if (orderNumber == previous.getStockCode()) {
    		referencePrice = previous.getPreviousClose();
    		handler.post(new RedrawTask(this));
    	}
    }

	@Override
	public final void onRefresh() {
		// Reloads the session data and spread tables only; the views are not repopulated here.
		this.loadOrderData();
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Rebuilds the ladder with the chosen item as its new centre: picking 10.05 from a ladder
		// around 10.00 makes 10.05 the middle entry, with up to 50 ticks on each side of it.
		if (parent.equals(priceSpinner)) {
			populatePriceList(Float.valueOf(stripCommas(priceSpinner.getItemAtPosition(pos).toString())), false);
		} else if (parent.equals(lotSpinner)) {
			populateLotList(Integer.valueOf(stripCommas(lotSpinner.getItemAtPosition(pos).toString())), false);
		}

	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {}
}
