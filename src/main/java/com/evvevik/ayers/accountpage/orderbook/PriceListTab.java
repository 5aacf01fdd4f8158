/*
 * Shows the account's holdings as table rows, one per product, split into three market groups
 * picked by radio buttons (HKEX, SH-A and all other exchanges), and keeps each row's price and
 * market value current from feed callbacks. onPosition splits the portfolio products into three
 * lists and indexRows maps each product code to its row position. The selected group then sends
 * its own subscription or quote request, and the feed callbacks fill per-code maps or post
 * runnables to the handler. The synchronized methods all lock this object, so buildRows,
 * indexRows, updatePrice and the snapshot handling never interleave. subscribe must run before any
 * callback can arrive, and clearState cancels the old per-code subscriptions by reading
 * hkexIndexByCode before it empties the maps. copyToTradePage puts a parameter array into
 * SessionStore and switches the tab host to the "trade" tab.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evvevik.callbacks.BalanceCallback;
import com.evvevik.callbacks.UpdateCallback;
import com.evvevik.quote.xml.AccountSession;
import com.evvevik.dispatch.RequestDispatcher;
import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.locale.LanguageCode;
import com.evvevik.model.SecurityInfo;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.response.ClientPortfolioEnquiryResponse;
import com.evvevik.ayers.response.ClientPortfolioEnquiryResponse.Product;
import com.evvevik.ayers.callback.PositionListener;
import com.evvevik.ayers.session.ListenerRegistry;
import com.evvevik.f.manager.MarketCodeRegistry;
import com.evvevik.session.SessionManager;
import com.evvevik.gui.background.DrawableCache;
import com.evvevik.gui.disclaimer.DisclaimerDialog2;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.settings.LanguageCodes;
import com.evvevik.gui.view.AutoResizeButton;
import com.evvevik.gui.view.AutoResizeTextView;
import com.evvevik.gui.widget.ViewRecycler;
import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.callback.QuoteListener;
import com.evvevik.callback.RejectListener;
import com.evvevik.callback.ResultListener;
import com.evvevik.connection.MessageDispatcher;
import com.evvevik.connection.RequestSender;
import com.evvevik.market.response.OrderQueueResponse;
import com.evvevik.market.response.QuoteResponse;
import com.evvevik.market.response.ReferenceDataResponse;
import com.evvevik.market.response.WarrantDetail;
import com.evvevik.error.StatusException;
import com.evvevik.util.helper.AndroidHelper;
import com.evvevik.util.common.PriceFormatter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One instance serves as the listener for every callback interface it implements, and subscribe
 * registers it with each dispatcher under the single key marketId.
 */
public final class PriceListTab implements OnClickListener, TabHost.TabContentFactory, PositionListener,
		BalanceCallback, UpdateCallback, ResultListener, QuoteListener, com.evvevik.callback.PositionListener,
		RejectListener
{
	/**
	 * Created in the constructor, so it posts to the thread that built this tab; the callbacks
	 * post runnables here rather than touching views themselves.
	 */
	private Handler handler = null;

	/**
	 * Starts at 2 and is replaced by applyTabState; the same value is passed to the HKEX code list
	 * requests, to their cancellation in clearState, and to LanguageCode.codeOf for the SH-A basic
	 * quote request.
	 */
	byte priceType = 2;

	/**
	 * Holds the full product list from the last onPosition; subscribeHkex iterates it, so it must
	 * be set first, and clearState resets it to null.
	 */
	private ArrayList<Product> quoteList = null;
	/**
	 * HKEX products in display order; a product's position here is the index of its row in
	 * tableLayout once buildRows has run for "HKEX".
	 */
	private ArrayList<Product> hkexQuotes = null;
	/**
	 * Key is the product code with leading zeros dropped by an int round trip, value is the row
	 * index; updatePrice looks rows up with String.valueOf of an int code, so both sides use the
	 * same form.
	 */
	private ConcurrentHashMap<String, Integer> hkexIndexByCode = null;

	/**
	 * Filled by onPosition(WarrantDetail) with getRefValue per field code; copyToTradePage reads
	 * it when the holding quantity is not copied straight from the product.
	 */
	ConcurrentHashMap<Integer, Integer> quantityByCode = null;
	/**
	 * Despite the name it stores the best price from buy-side order queue replies, keyed by stock
	 * code.
	 */
	private ConcurrentHashMap<Integer, Float> ratioByCode = null;
	/**
	 * Stores the best price from order queue replies that are not buy side, keyed by stock code.
	 */
	private ConcurrentHashMap<Integer, Float> valuesByCode = null;
	/**
	 * Nominal price per stock code from onExchange; copyToTradePage sends -1 when a code has no
	 * entry.
	 */
	ConcurrentHashMap<Integer, Float> lastPriceByCode = null;
	/**
	 * Names from applySnapshot; buildRows shows them on HKEX rows, and copyToTradePage needs a
	 * non-empty entry before it copies an HKEX product.
	 */
	ConcurrentHashMap<Integer, String> shortNameByCode = null;
	/**
	 * Suffix byte per field code from onPosition(WarrantDetail); copyToTradePage copies an HKEX
	 * product only when an entry exists.
	 */
	ConcurrentHashMap<Integer, Byte> flagByCode = null;

	/**
	 * Numeric HKEX codes gathered by subscribeHkex; it only appends, and only clearState empties
	 * the list.
	 */
	private ArrayList<Integer> hkexCodes = null;

	private ArrayList<Product> otherQuotes = null;
	/**
	 * Key is exchange code and product code joined by "|", because codes on different exchanges
	 * can repeat; for example exchange "X" and code "ABC" give "X|ABC".
	 */
	private ConcurrentHashMap<String, Integer> otherIndexByKey = null;

	private ArrayList<Product> shaQuotes = null;
	/**
	 * Same key form as hkexIndexByCode: the code after an int round trip, mapped to its row index
	 * among shaQuotes.
	 */
	private ConcurrentHashMap<String, Integer> shaIndexByCode = null;
	/**
	 * SH-A names filled by onUpdate through putShortName; required non-empty by copyToTradePage
	 * for an SH-A copy.
	 */
	ConcurrentHashMap<Integer, String> shaNameByCode = null;

	/**
	 * SecurityInfo per code, needed by copyToTradePage's SH-A branch, which also reads its last
	 * price.
	 */
	ConcurrentHashMap<Integer, SecurityInfo> detailByCode = null;

	/**
	 * Quote keys that onUpdate kept because the security code was numeric; rebuilt from scratch on
	 * each onUpdate.
	 */
	ArrayList<String> codes = null;

	/**
	 * Set to 95 in the constructor; every registration, feed request and cancellation in this
	 * class uses it as the market key.
	 */
	private byte marketId = -1;

	private Button confirmButton = null;
	private ImageButton settingsButton = null;
	AccountSession session;

	Activity activity = null;

	private LayoutInflater inflater = null;
	View contentView = null;
	private TableLayout tableLayout = null;

	RadioButton hkexRadio = null;
	RadioButton shaRadio = null;
	private RadioButton otherRadio = null;

	/**
	 * Handle of the periodic refresh from startPolling, kept so clearState can cancel it.
	 */
	private ScheduledFuture refreshFuture = null;
	/**
	 * Single-threaded, so scheduled runs of refreshTask never overlap each other.
	 */
	private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

	/**
	 * Runs one-off refreshes from refreshNow on its own thread, separate from the scheduler, so a
	 * one-off run can coincide with a scheduled run.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * The same task object is shared by the scheduler and the executor.
	 */
	private Runnable refreshTask = null;

	/**
	 * Reached in copyToTradePage to switch the host activity's tab host to "trade".
	 */
	TabHolder pagerHost;

	ArrayList<String> hkexTabCodes = null;
	/**
	 * Filled in the constructor from the registry's other codes with "MT_A_SHARE" removed.
	 */
	ArrayList<String> marketCodes = null;

	private ImageView statusIcon = null;

	public PriceListTab(Activity activity, TabHolder pager)
	{
		this.activity = activity;

		this.pagerHost = pager;

		// Must be set before subscribe, unsubscribe or any request, since all of them key on it.
		marketId = 95;

		hkexCodes = new ArrayList<Integer>();
		hkexQuotes = new ArrayList<Product>();
		hkexIndexByCode = new ConcurrentHashMap<String, Integer>();

		quantityByCode = new ConcurrentHashMap<Integer, Integer>();
		ratioByCode = new ConcurrentHashMap<Integer, Float>();
		valuesByCode = new ConcurrentHashMap<Integer, Float>();
		lastPriceByCode = new ConcurrentHashMap<Integer, Float>();
		shortNameByCode = new ConcurrentHashMap<Integer, String>();
		flagByCode = new ConcurrentHashMap<Integer, Byte>();

		otherQuotes = new ArrayList<Product>();
		otherIndexByKey = new ConcurrentHashMap<String, Integer>();

		shaQuotes = new ArrayList<Product>();
		shaIndexByCode = new ConcurrentHashMap<String, Integer>();
		shaNameByCode = new ConcurrentHashMap<Integer, String>();

		detailByCode = new ConcurrentHashMap<Integer, SecurityInfo>();
		codes = new ArrayList<String>();

		hkexTabCodes = new ArrayList<String>();
		hkexTabCodes.add("A8");
		hkexTabCodes.add("A3");
		hkexTabCodes.add("Q3");
		hkexTabCodes.add("Q4");
		hkexTabCodes.add("Q11");
		hkexTabCodes.add("Q12");

		marketCodes = new ArrayList<String>();
		// Copies every registry code except "MT_A_SHARE" in registry order.
		for (String e : MarketCodeRegistry.getInstance().getOtherCodes())
		{
			if (!"MT_A_SHARE".equals(e))
			{
				marketCodes.add(e);
			}
		}

		// The task receives this tab so it can work on its state when the scheduler or executor
		// runs it.
		refreshTask = new ShaOrderQueryTask(this);

		// Handler() binds to the constructing thread's Looper; the constructor also inflates
		// views, so it runs on a Looper thread.
		handler = new Handler();

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The whole tab is this single inflated view; createTabContent hands it back for any tag.
		contentView = inflater.inflate(R.layout.price_list_tab, null);

		if (statusIcon == null)
		{
			statusIcon = (ImageView) contentView.findViewById(R.id.status_icon);
		}

		if (confirmButton == null)
		{
			confirmButton = (Button) contentView.findViewById(R.id.info_button);
			// This class is the click listener for the info button, the refresh button and the
			// three radio buttons; onClick tells them apart by identity.
			confirmButton.setOnClickListener(PriceListTab.this);
		}

		if (settingsButton == null)
		{
			settingsButton = (ImageButton) contentView.findViewById(R.id.refresh_button);
			settingsButton.setOnClickListener(PriceListTab.this);
		}

		tableLayout = (android.widget.TableLayout) contentView.findViewById(R.id.price_table);

		hkexRadio = (RadioButton) contentView.findViewById(R.id.hkex_radio);
		hkexRadio.setOnClickListener(this);

		shaRadio = (RadioButton) contentView.findViewById(R.id.sha_radio);
		shaRadio.setOnClickListener(this);

		otherRadio = (RadioButton) contentView.findViewById(R.id.other_radio);
		otherRadio.setOnClickListener(this);

		// Reads the screen width in pixels to choose paddings for the radio buttons.
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Narrow screens
		if (metrics.widthPixels <= 480)
		{
			int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources()
					.getDisplayMetrics());

			hkexRadio.setPadding(pixels, 0, 0, 0);
			shaRadio.setPadding(pixels, 0, 0, 0);
			otherRadio.setPadding(pixels, 0, 0, 0);
		}

		// The radio buttons carry their selected state in their tags, FLAG_ON or FLAG_OFF, and the
		// drawable is set to match; HKEX starts as the only selected group.
		hkexRadio.setTag(OrderStatusColors.FLAG_ON);
		hkexRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_on));

		shaRadio.setTag(OrderStatusColors.FLAG_OFF);
		shaRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_off));

		otherRadio.setTag(OrderStatusColors.FLAG_OFF);
		otherRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_off));
	}

	public final void applyTabState(short tabMode)
	{
		// Maps the tab mode to the byte later sent with feed and quote requests.
		this.priceType = LanguageCodes.getLanguageId(tabMode);

		// The notice text and status icon follow whichever radio tag is FLAG_ON, in the same way
		// onClick sets them when a radio is tapped.
		if (OrderStatusColors.FLAG_ON.equals(hkexRadio.getTag()))
		{
			statusIcon.setVisibility(View.VISIBLE);
			((TextView) contentView.findViewById(R.id.notice_text)).setText(activity
					.getText(R.string.price_notice));
		} 
		else if (OrderStatusColors.FLAG_ON.equals(shaRadio.getTag()))
		{
			statusIcon.setVisibility(View.VISIBLE);
			((TextView) contentView.findViewById(R.id.notice_text)).setText("");
		} 
		else
		{
			// In the other-markets group, "MT_CCOG" in the registry clears the notice and hides
			// the icon; otherwise "MT_CIIS_6_ST" chooses between the two notice strings.
			if (MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG"))
			{
				((TextView) contentView.findViewById(R.id.notice_text)).setText("");
				statusIcon.setVisibility(View.INVISIBLE);
			}
			else
			{
				statusIcon.setVisibility(View.VISIBLE);
				if (MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CIIS_6_ST"))
				{
					((TextView) contentView.findViewById(R.id.notice_text)).setText(activity
							.getText(R.string.price_notice));
				}
				else
				{
					((TextView) contentView.findViewById(R.id.notice_text)).setText(activity
							.getText(R.string.price_notice_other));
				}
			}
		}

		// Sets the radio labels again from resources so they follow the current language.
		hkexRadio.setText(R.string.tab_hkex);
		shaRadio.setText(R.string.tab_sha);
		otherRadio.setText(R.string.tab_other);
	}

	public final void subscribe()
	{
		// Registers this object with each dispatcher under marketId; a second tab using the same
		// key would replace or join these entries depending on the registries.
		ListenerRegistry.getInstance().registerPosition(marketId, this);
		MessageDispatcher.getInstance().addOrderHandler(marketId, this);
		MessageDispatcher.getInstance().addQuoteHandler(marketId, this);
		MessageDispatcher.getInstance().addPositionHandler(marketId, this);
		MessageDispatcher.getInstance().addRejectHandler(marketId, this);
		ResponseListenerRegistry.getInstance().addUpdateCallback(marketId, this);
		ResponseListenerRegistry.getInstance().addBalanceCallback(marketId, this);
	}

	public final void unsubscribe()
	{
		// Removes by market key only, so it undoes subscribe without needing this instance.
		ListenerRegistry.getInstance().unregisterPosition(marketId);
		MessageDispatcher.getInstance().removeOrderHandler(marketId);
		MessageDispatcher.getInstance().removeQuoteHandler(marketId);
		MessageDispatcher.getInstance().removePositionHandler(marketId);
		MessageDispatcher.getInstance().removeRejectHandler(marketId);
		ResponseListenerRegistry.getInstance().removeUpdateCallback(marketId);
		ResponseListenerRegistry.getInstance().removeBalanceCallback(marketId);
	}

	public final void refresh()
	{
		// State goes first so clearState can still read the old HKEX index and cancel its
		// subscriptions before the table and maps are emptied.
		clearState();
		clearTable();
		com.evvevik.ayers.session.RequestSender.getInstance();
		// getInstance is called first and its result discarded; the request itself goes through
		// the static sendRequest with an empty string.
		com.evvevik.ayers.session.RequestSender.sendRequest("");
	}

	@Override
	public final View createTabContent(String tag)
	{
		// Ignores the tag and always returns the view built in the constructor.
		return contentView;
	}

	static void buildRowsFor(PriceListTab tab, String exchange)
	{
		// Static entry point that forwards to the synchronized buildRows on the given tab.
		tab.buildRows(exchange);
	}

	synchronized void buildRows(String exchange)
	{
		// Each row's first line is sized to the full screen width in pixels, so the width is read
		// on every rebuild.
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Old rows are recycled first so the new rows start at child index 0 and match the list
		// positions used by updatePrice.
		clearTable();

		ArrayList<Product> products = null;
		ConcurrentHashMap<Integer, String> nameMap = null;

		// Picks the product list and name map for the group; any exchange other than "HKEX" and
		// "SH-A" uses otherQuotes and no name map.
		if ("HKEX".equals(exchange))
		{
			products = hkexQuotes;
			nameMap = shortNameByCode;
		} 
		else if ("SH-A".equals(exchange))
		{
			products = shaQuotes;
			nameMap = shaNameByCode;
		}
		else
		{
			products = otherQuotes;
		}

		// With no products the table stays empty and only the progress dialog is dismissed.
		if ((products != null) && (products.size() > 0))
		{
			int num = 0;
			for (Product quote : products)
			{
				// Outer row
				android.widget.TableRow outerRow = new android.widget.TableRow(activity.getApplicationContext());

				outerRow.setOnClickListener(this);
				outerRow.setMinimumHeight(AndroidHelper.dpToPx(activity, 60));
				// Rows alternate between two background colours by position; updatePrice uses the
				// same parity rule with the row index when it redraws a background.
				if ((num % 2) == 0)
				{
					outerRow.setBackgroundColor(Color.parseColor("#334053"));
				}
				else
				{
					outerRow.setBackgroundColor(Color.parseColor("#161E2D"));
				}

				num++;

				RelativeLayout leftLayout = new RelativeLayout(activity.getApplicationContext());

				// Row 1 [Security code/name and two order buttons]
				LinearLayout row1Layout = new LinearLayout(activity.getApplicationContext());
				// Row 1 spans the screen width and divides it by weight: code and name 7, first
				// button 2, second button 3, matching the weight sum of 12.
				LinearLayout.LayoutParams row1Layoutparams = new LinearLayout.LayoutParams(metrics.widthPixels,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				row1Layoutparams.leftMargin = AndroidHelper.dpToPx(activity, 5);

				row1Layout.setLayoutParams(row1Layoutparams);
				row1Layout.setWeightSum(12);
				// Id 1 is the anchor for the BELOW rule that puts the inner table under this line;
				// ids repeat in every row, which works because lookups always start from one row.
				row1Layout.setId(1);

				// Row 1 [Security code/name] weight 7
				RelativeLayout codeLayout = new RelativeLayout(activity.getApplicationContext());
				LinearLayout.LayoutParams codeLayoutParams = new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 7);
				codeLayout.setLayoutParams(codeLayoutParams);

				AutoResizeTextView codeTextView = new AutoResizeTextView(activity.getApplicationContext());
				RelativeLayout.LayoutParams codeTextViewParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				codeTextView.setLayoutParams(codeTextViewParams);
				codeTextView.setGravity(Gravity.LEFT);
				codeTextView.setTextColor(Color.parseColor("#FFFF00"));
				codeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				// Id 11 anchors the name view's RIGHT_OF rule so the name follows the code.
				codeTextView.setId(11);
				codeTextView.setTextAndResize(quote.getProductCode());

				RelativeLayout.LayoutParams nameTextViewParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				nameTextViewParams.addRule(RelativeLayout.RIGHT_OF, codeTextView.getId());

				// Security Name
				AutoResizeTextView nameTextView = new AutoResizeTextView(activity.getApplicationContext());
				nameTextView.setLayoutParams(nameTextViewParams);
				nameTextView.setGravity(Gravity.LEFT);
				nameTextView.setTextColor(Color.parseColor("#FFFF00"));
				nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				nameTextView.setId(12);
				nameTextView.setPadding(AndroidHelper.dpToPx(activity, 5), 0, AndroidHelper.dpToPx(activity, 5), 0);

				codeLayout.addView(codeTextView);
				codeLayout.addView(nameTextView);

				// The name is looked up by the code as an int, so a non-numeric code throws
				// NumberFormatException and the catch leaves the name empty.
				try
				{
					if ("HKEX".equals(quote.getExchangeCode()) || "SH-A".equals(quote.getExchangeCode()))
					{
						// nameMap is shortNameByCode for HKEX and shaNameByCode for SH-A; the
						// trailing space keeps the name apart from the buttons.
						nameTextView.setTextAndResize(nameMap.get(Integer.valueOf(quote.getProductCode())) + " ");
					}
					else
					{
						nameTextView.setTextAndResize("");
					}
				}
				catch (Exception e)
				{
					nameTextView.setTextAndResize("");
				}

				// Row 1 [First order button] weight 2
				AutoResizeButton buyButton = new AutoResizeButton(activity.getApplicationContext());

				LinearLayout.LayoutParams buyButtonParams = new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 2);
				buyButtonParams.leftMargin = AndroidHelper.dpToPx(activity, 10);
				buyButton.setLayoutParams(buyButtonParams);
				buyButton.setGravity(Gravity.CENTER_HORIZONTAL);
				buyButton.setBackgroundResource(R.drawable.order_button_bg);
				buyButton.setTextColor(Color.RED);
				buyButton.setText(R.string.buy);
				// Each button gets its own listener holding this tab and the row's product, so a
				// tap acts on that product even after the lists change.
				buyButton.setOnClickListener(new ShaOrderClickListener(this, quote));

				// Row 1 [Second order button] weight 3
				AutoResizeButton sellButton = new AutoResizeButton(activity.getApplicationContext());
				LinearLayout.LayoutParams sellButtonParams = new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 3);
				sellButtonParams.rightMargin = AndroidHelper.dpToPx(activity, 10);
				sellButtonParams.leftMargin = AndroidHelper.dpToPx(activity, 10);
				sellButton.setLayoutParams(sellButtonParams);
				sellButton.setGravity(Gravity.CENTER_HORIZONTAL);
				sellButton.setBackgroundResource(R.drawable.order_button_bg);
				sellButton.setTextColor(Color.RED);
				sellButton.setText(R.string.sell);
				sellButton.setOnClickListener(new OrderClickListener(this, quote));

				row1Layout.addView(codeLayout);
				row1Layout.addView(buyButton);
				row1Layout.addView(sellButton);

				// Row 2 [Inner table: labels and values]
				RelativeLayout.LayoutParams row2Layoutparams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Places the inner table below row 1 through the id set on row1Layout.
				row2Layoutparams.addRule(RelativeLayout.BELOW, row1Layout.getId());

				RelativeLayout innerRelativeLayout = new RelativeLayout(activity.getApplicationContext());
				innerRelativeLayout.setLayoutParams(row2Layoutparams);

				TableLayout innnerTableLayout = new TableLayout(activity.getApplicationContext());
				// The inner table has six columns: three cells each spanning two, starting at
				// columns 0, 2 and 4.
				innnerTableLayout.setStretchAllColumns(true);

				android.widget.TableRow innerFirstRow = new android.widget.TableRow(activity.getApplicationContext());
				android.widget.TableRow innerSecondRow = new android.widget.TableRow(activity.getApplicationContext());

				// Row 2-1 [First Column layout] 2 cols
				android.widget.TableRow.LayoutParams row2FirstColLayoutParams = new android.widget.TableRow.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				row2FirstColLayoutParams.column = 0;
				row2FirstColLayoutParams.span = 2;
				row2FirstColLayoutParams.gravity = Gravity.FILL;
				RelativeLayout row2FirstColLayout = new RelativeLayout(activity.getApplicationContext());
				row2FirstColLayout.setId(10001);
				row2FirstColLayout.setLayoutParams(row2FirstColLayoutParams);
				row2FirstColLayout.setGravity(Gravity.FILL);

				// 1) Label: [Price]
				RelativeLayout.LayoutParams bestBidPriceTextParam = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				bestBidPriceTextParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, row2FirstColLayout.getId());
				bestBidPriceTextParam.addRule(RelativeLayout.CENTER_VERTICAL, row2FirstColLayout.getId());
				bestBidPriceTextParam.leftMargin = AndroidHelper.dpToPx(activity, 5);
				TextView bestBidPriceLabel = new TextView(activity.getApplicationContext());
				bestBidPriceLabel.setLayoutParams(bestBidPriceTextParam);
				bestBidPriceLabel.setTextColor(Color.parseColor("#FFB614"));
				bestBidPriceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				bestBidPriceLabel.setText(activity.getText(R.string.price_label).toString());
				bestBidPriceLabel.setGravity(Gravity.LEFT);
				row2FirstColLayout.addView(bestBidPriceLabel);

				// Row 2-2 [Second Column] 2 cols
				android.widget.TableRow.LayoutParams row2SecondColLayoutParams = new android.widget.TableRow.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				row2SecondColLayoutParams.column = 2;
				row2SecondColLayoutParams.span = 2;
				row2SecondColLayoutParams.gravity = Gravity.FILL;
				RelativeLayout row2SecondColLayout = new RelativeLayout(activity.getApplicationContext());
				row2SecondColLayout.setId(10002);
				row2SecondColLayout.setLayoutParams(row2SecondColLayoutParams);
				row2SecondColLayout.setGravity(Gravity.FILL);

				// 2) Label: [Quantity]
				RelativeLayout.LayoutParams amountTextParam = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				amountTextParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, row2SecondColLayout.getId());
				amountTextParam.addRule(RelativeLayout.CENTER_VERTICAL, row2SecondColLayout.getId());
				TextView amountLabel = new TextView(activity.getApplicationContext());
				amountLabel.setLayoutParams(amountTextParam);
				amountLabel.setTextColor(Color.parseColor("#FFB614"));
				amountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				amountLabel.setText(activity.getText(R.string.quantity_label).toString());
				amountLabel.setGravity(Gravity.RIGHT);
				row2SecondColLayout.addView(amountLabel);

				// Row 2-3 [Third Column] 2 cols
				android.widget.TableRow.LayoutParams row2ThirdColLayoutParams = new android.widget.TableRow.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				row2ThirdColLayoutParams.column = 4;
				row2ThirdColLayoutParams.span = 2;
				row2ThirdColLayoutParams.gravity = Gravity.FILL;
				RelativeLayout row2ThirdColLayout = new RelativeLayout(activity.getApplicationContext());
				row2ThirdColLayout.setId(10003);
				row2ThirdColLayout.setLayoutParams(row2ThirdColLayoutParams);
				row2ThirdColLayout.setGravity(Gravity.FILL);

				// 3) Label: [Market value]
				RelativeLayout.LayoutParams avgSoldPriceTextParam = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				avgSoldPriceTextParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, row2ThirdColLayout.getId());
				avgSoldPriceTextParam.addRule(RelativeLayout.CENTER_VERTICAL, row2ThirdColLayout.getId());
				avgSoldPriceTextParam.rightMargin = AndroidHelper.dpToPx(activity, 5);
				TextView avgSoldPriceLabel = new TextView(activity.getApplicationContext());
				avgSoldPriceLabel.setLayoutParams(avgSoldPriceTextParam);
				avgSoldPriceLabel.setTextColor(Color.parseColor("#FFB614"));
				avgSoldPriceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				avgSoldPriceLabel.setText(activity.getText(R.string.market_value_label).toString());
				avgSoldPriceLabel.setGravity(Gravity.RIGHT);
				row2ThirdColLayout.addView(avgSoldPriceLabel);

				innerFirstRow.addView(row2FirstColLayout);
				innerFirstRow.addView(row2SecondColLayout);
				innerFirstRow.addView(row2ThirdColLayout);

				// Row 3 [Inner table values]
				// Row 3-1 [First Column Layout] 2 cols

				android.widget.TableRow.LayoutParams row3FirstColLayoutParams = new android.widget.TableRow.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				row3FirstColLayoutParams.column = 0;
				row3FirstColLayoutParams.span = 2;
				row3FirstColLayoutParams.gravity = Gravity.FILL;
				RelativeLayout row3FirstColLayout = new RelativeLayout(activity.getApplicationContext());
				row3FirstColLayout.setId(31);
				row3FirstColLayout.setLayoutParams(row3FirstColLayoutParams);
				row3FirstColLayout.setGravity(Gravity.FILL);

				// 1) Value: [Price]
				RelativeLayout.LayoutParams bestBidPriceParam = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				bestBidPriceParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, row3FirstColLayout.getId());
				bestBidPriceParam.addRule(RelativeLayout.CENTER_VERTICAL, row3FirstColLayout.getId());
				bestBidPriceParam.leftMargin = AndroidHelper.dpToPx(activity, 5);
				TextView bestBidPriceValue = new TextView(activity.getApplicationContext());
				bestBidPriceValue.setLayoutParams(bestBidPriceParam);
				bestBidPriceValue.setTextColor(Color.parseColor("#FFFFFF"));
				bestBidPriceValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				// Id 21 is the price cell that updatePrice fills; it stays empty until a price
				// arrives.
				bestBidPriceValue.setId(21);
				bestBidPriceValue.setGravity(Gravity.LEFT);
				row3FirstColLayout.addView(bestBidPriceValue);

				// Row 3-2 [Second Column Layout] 2 cols
				android.widget.TableRow.LayoutParams row3SecondColLayoutParams = new android.widget.TableRow.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				row3SecondColLayoutParams.column = 2;
				row3SecondColLayoutParams.span = 2;
				row3SecondColLayoutParams.gravity = Gravity.FILL;
				RelativeLayout row3SecondColLayout = new RelativeLayout(activity.getApplicationContext());
				row3SecondColLayout.setId(10005);
				row3SecondColLayout.setLayoutParams(row3SecondColLayoutParams);
				row3SecondColLayout.setGravity(Gravity.FILL);

				// 2) Value: [Quantity]
				RelativeLayout.LayoutParams amountParam = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				amountParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, row3SecondColLayout.getId());
				amountParam.addRule(RelativeLayout.CENTER_VERTICAL, row3SecondColLayout.getId());
				TextView amountValue = new TextView(activity.getApplicationContext());
				amountValue.setLayoutParams(amountParam);
				amountValue.setTextColor(Color.parseColor("#FFFFFF"));
				amountValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

				// Quantity is parsed as an int and formatted once here; it is not redrawn by
				// updatePrice.
				amountValue.setText(PriceFormatter.getInstance().format(Integer.valueOf(quote.getQty())));

				// Id 22 is set on the quantity cell; updatePrice only looks up ids 21 and 23.
				amountValue.setId(22);
				amountValue.setGravity(Gravity.RIGHT);
				row3SecondColLayout.addView(amountValue);

				// Row 3-3 [Third Column Layout] 2 cols
				android.widget.TableRow.LayoutParams row3ThirdColLayoutParams = new android.widget.TableRow.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				row3ThirdColLayoutParams.column = 4;
				row3ThirdColLayoutParams.span = 2;
				row3ThirdColLayoutParams.gravity = Gravity.FILL;
				RelativeLayout row3ThirdColLayout = new RelativeLayout(activity.getApplicationContext());
				row3ThirdColLayout.setId(32);
				row3ThirdColLayout.setLayoutParams(row3ThirdColLayoutParams);
				row3ThirdColLayout.setGravity(Gravity.FILL);

				// 3) Value: [Market value]
				RelativeLayout.LayoutParams avgSoldPriceParam = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				avgSoldPriceParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, row3ThirdColLayout.getId());
				avgSoldPriceParam.addRule(RelativeLayout.CENTER_VERTICAL, row3ThirdColLayout.getId());
				avgSoldPriceParam.rightMargin = AndroidHelper.dpToPx(activity, 5);
				TextView avgSoldPriceValue = new TextView(activity.getApplicationContext());
				avgSoldPriceValue.setLayoutParams(avgSoldPriceParam);
				avgSoldPriceValue.setTextColor(Color.parseColor("#FFFFFF"));
				avgSoldPriceValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				// Id 23 is the market value cell, filled by updatePrice as price times quantity.
				avgSoldPriceValue.setId(23);
				avgSoldPriceValue.setGravity(Gravity.RIGHT);
				row3ThirdColLayout.addView(avgSoldPriceValue);

				innerSecondRow.addView(row3FirstColLayout);
				innerSecondRow.addView(row3SecondColLayout);
				innerSecondRow.addView(row3ThirdColLayout);

				innnerTableLayout.addView(innerFirstRow);
				innnerTableLayout.addView(innerSecondRow);

				innerRelativeLayout.addView(innnerTableLayout);

				leftLayout.addView(row1Layout);
				leftLayout.addView(innerRelativeLayout);

				outerRow.addView(leftLayout);

				// Rows are added in list order, which is what lets the index maps double as child
				// indexes of tableLayout.
				tableLayout.addView(outerRow);
			}
		}

		// Ends the loading dialog that onClick opened before refreshing, whether or not rows were
		// built.
		AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
	}

	private static String formatPrice(float price)
	{
		String formattedPrice = null;
		try
		{
			// US locale with exactly two decimals and grouping; for example 1234.5 becomes
			// "1,234.50" and 3 becomes "3.00".
			NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
			formatter.setMinimumFractionDigits(2);
			formatter.setMaximumFractionDigits(2);
			formatter.setGroupingUsed(true);

			formattedPrice = formatter.format(price);
		}
		catch (Exception e)
		{
			// If formatting throws, falls back to Java's plain float text, such as "1234.5".
			formattedPrice = String.valueOf(price);
		}

		return formattedPrice;
	}

	final synchronized void updatePrice(int code, float value, boolean highlight, String exchangeCode)
	{
		ArrayList<Product> quotes = null;
		ConcurrentHashMap<String, Integer> indexByKey = null;

		// Chooses the list and index map by exchange code; any value other than "HKEX" or "SH-A"
		// goes to the other-markets group.
		if ("HKEX".equals(exchangeCode))
		{
			quotes = hkexQuotes;
			indexByKey = hkexIndexByCode;
		} 
		else if ("SH-A".equals(exchangeCode))
		{
			quotes = shaQuotes;
			indexByKey = shaIndexByCode;
		}
		else
		{
			quotes = otherQuotes;
			indexByKey = otherIndexByKey;
		}

		// Does nothing until indexRows has filled the chosen map, so prices arriving before the
		// rows are indexed are dropped.
		if ((indexByKey != null) && (indexByKey.size() > 0))
		{
			// The lookup key is the decimal form of the int code, which works for the HKEX and
			// SH-A maps; the other-markets map uses "exchange|code" keys.
			final Integer rowIndex = indexByKey.get(String.valueOf(code));

			if (rowIndex != null)
			{
				int index = rowIndex.intValue();

				// A negative value leaves the row untouched.
				if (value >= 0)
				{
					// Set price
					TextView priceTextView = (TextView) this.tableLayout.getChildAt(index).findViewById(21);

					// Highlight
					if (highlight)
					{
						// -1 is kept when the old text does not parse, for example an empty cell
						// or grouped text such as "1,234.00", so any non-negative new value counts
						// as a change.
						float previousValue = -1.0f;
						try
						{
							previousValue = Float.valueOf(priceTextView.getText().toString()).floatValue();
						}
						catch (Exception e)
						{

						}

						// Only a changed price redraws the row background, choosing the colour by
						// index parity as buildRows does.
						if (value != previousValue)
						{
							if ((index % 2) == 0)
							{
								DrawableCache.getInstance().applyBackground(activity,
										tableLayout.getChildAt(index), Color.parseColor("#334053"), false);
							}
							else
							{
								DrawableCache.getInstance().applyBackground(activity,
										tableLayout.getChildAt(index), Color.parseColor("#161E2D"), false);
							}
						}
					}

					// SH-A prices use the US two-decimal format with grouping; the other groups go
					// through PriceFormatter with 2 as its first argument.
					if ("SH-A".equals(exchangeCode))
					{
						priceTextView.setText(formatPrice(value));
					}
					else
					{

						priceTextView.setText(PriceFormatter.getInstance().format(2, value));
					}

					// Market value = price x quantity
					float qty = Integer.valueOf(quotes.get(index).getQty()).intValue();
					// Market value is the new price times the product's quantity; for example 12.5
					// and a quantity of 1000 give 12500.
					float avgPrice = value * qty;

					// The market value cell is found inside the same row as the price cell, by the
					// id buildRows gave it.
					TextView avgSoldTextView = (TextView) this.tableLayout.getChildAt(index).findViewById(23);

					// Smaller text on narrow screens
					DisplayMetrics metrics = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
					// At 480 pixels wide or less the market value text shrinks to 11sp so larger
					// values fit.
					if (metrics.widthPixels <= 480)
					{
						avgSoldTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
					}


					avgSoldTextView.setText(PriceFormatter.getInstance().format(avgPrice));
				}
			}
		}
	}

	// Puts the product into the shared trade-copy object for the selected market and opens tab 17
	static void copyToTradePage(PriceListTab tab, Product product, boolean withHoldingQuantity)
	{
		// -1 stands for an unparsable code, and every branch that uses the code needs it above 0.
		Integer code = -1;
		try
		{
			code = Integer.valueOf(product.getProductCode());
		}
		catch (Exception e)
		{
			code = -1;
		}

		// Stays -1 when the product quantity is not a whole number, which makes every copied
		// quantity below fall back to "0" or null.
		long holdingQty = -1L;
		try
		{
			holdingQty = Long.valueOf(product.getQty());
		}
		catch (Exception e)
		{

		}

		// The branch follows the selected radio: HKEX, then other markets, and otherwise SH-A.
		if (tab.hkexRadio.getTag().equals(OrderStatusColors.FLAG_ON))
		{
			// All three checks are needed: the code must be positive, have a non-empty short name,
			// and have a flag entry.
			if ((code.intValue() > 0) && tab.shortNameByCode.containsKey(code)
					&& !"".equals(tab.shortNameByCode.get(code)) && tab.flagByCode.containsKey(code))
			{
				// -1 is sent as the last price when no nominal price has come in for this code.
				float lastPrice = tab.lastPriceByCode.get(code) != null ? tab.lastPriceByCode.get(code).floatValue()
						: -1.0F;

				Object[] params = new Object[5];
				params[0] = code;
				params[1] = false;
				params[2] = lastPrice;
				// The condition above ensures an entry in flagByCode for this code.
				params[3] = tab.flagByCode.get(code).byteValue();
				if (withHoldingQuantity)
				{
					// With withHoldingQuantity the product's own quantity text is sent, or "0"
					// when it is not positive.
					params[4] = holdingQty > 0L ? product.getQty() : "0";
				}
				else
				{
					// Without it, the quantity from quantityByCode is sent instead, still gated on
					// the product holding a positive quantity.
					params[4] = holdingQty > 0L ? String.valueOf(tab.quantityByCode.get(code)) : "0";
				}

				// The trade page is expected to read this five-element array under
				// "TRADE_COPY_PRICE_OBJ".
				SessionStore.getInstance().put("TRADE_COPY_PRICE_OBJ", params);
				// Opens the trade tab (menu id 17) of the tab screen.
				tab.pagerHost.getActivity().getTabHost().setCurrentTabByTag("trade");
			}
		}
		else if (tab.otherRadio.getTag().equals(OrderStatusColors.FLAG_ON))
		{
			// The other-markets branch only needs a product; it sends code and exchange code as
			// strings.
			if (product != null)
			{
				Object[] params = new Object[4];
				params[0] = product.getProductCode();
				params[1] = false;
				params[2] = product.getExchangeCode();
				if (withHoldingQuantity)
				{
					// null, not "0", marks a missing quantity in this branch.
					params[3] = holdingQty > 0L ? String.valueOf(holdingQty) : null;
				}
				else
				{
					params[3] = null;
				}

				SessionStore.getInstance().put("GLOBAL_TRADE_COPY_PRICE_OBJ", params);
				tab.pagerHost.getActivity().getTabHost().setCurrentTabByTag("trade");
			}
		}
		else if ((code.intValue() > 0) && tab.shaNameByCode.containsKey(code)
				&& !"".equals(tab.shaNameByCode.get(code)) && tab.detailByCode.containsKey(code))
		{
			// Seven elements for SH-A: code, name, a false flag, the security detail, the session
			// and its flag, then the quantity or price value.
			Object[] params = new Object[7];
			params[0] = code.toString();
			params[1] = tab.shaNameByCode.get(code);
			params[2] = false;
			params[3] = tab.detailByCode.get(code);
			params[4] = tab.session;
			// session must be set before this branch runs, since its flag is read here.
			params[5] = tab.session.isFlagged();
			if (withHoldingQuantity)
			{
				params[6] = holdingQty > 0L ? product.getQty() : "0";
			}
			else
			{
				// Without withHoldingQuantity this slot takes the detail's last price, and still
				// "0" when the product holds no positive quantity.
				params[6] = holdingQty > 0L ? String.valueOf(tab.detailByCode.get(code).getLastPrice()) : "0";
			}

			// Each market group uses its own SessionStore key, so the trade page can tell which
			// array layout it has received.
			SessionStore.getInstance().put("ASHARE_TRADE_COPY_PRICE_OBJ", params);
			tab.pagerHost.getActivity().getTabHost().setCurrentTabByTag("trade");
		}
	}

	@Override
	public final void onClick(View view)
	{
		// Views are matched by identity against the fields set in the constructor.
		if (view.equals(confirmButton))
		{
			new DisclaimerDialog2(activity).show();
		}
		else if (view.equals(settingsButton))
		{
			// The dialog is kept in a static field so buildRows can dismiss it once the rows are
			// drawn.
			OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) activity,
					activity.getText(R.string.loading).toString());
			refresh();
		}
		else if (view.equals(hkexRadio))
		{
			// clearState runs while the old group is still selected and its index is still filled,
			// so its HKEX subscriptions are cancelled before the switch.
			clearState();
			OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) activity,
					activity.getText(R.string.loading).toString());
			// The radio is switched before refresh so that whatever reads the tags afterwards sees
			// the new group.
			selectRadio(hkexRadio);
			refresh();
			((TextView) contentView.findViewById(R.id.notice_text)).setText(activity
					.getText(R.string.price_notice));
			((TextView) contentView.findViewById(R.id.message_text)).setText("");
			confirmButton.setVisibility(View.VISIBLE);
			statusIcon.setVisibility(View.VISIBLE);
		}
		else if (view.equals(shaRadio))
		{
			clearState();
			OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) activity,
					activity.getText(R.string.loading).toString());
			selectRadio(shaRadio);
			refresh();
			((TextView) contentView.findViewById(R.id.message_text)).setText("");
			((TextView) contentView.findViewById(R.id.notice_text)).setText("");
			confirmButton.setVisibility(View.VISIBLE);
			statusIcon.setVisibility(View.VISIBLE);
		}
		else if (view.equals(otherRadio))
		{
			clearState();
			OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) activity,
					activity.getText(R.string.loading).toString());
			selectRadio(otherRadio);
			refresh();
			// Same notice and icon rules as applyTabState, plus hiding the info button when
			// "MT_CCOG" is present.
			if (MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG"))
			{
				((TextView) contentView.findViewById(R.id.notice_text)).setText("");
				confirmButton.setVisibility(View.INVISIBLE);
				statusIcon.setVisibility(View.INVISIBLE);
			}
			else
			{
				statusIcon.setVisibility(View.VISIBLE);
				if (MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CIIS_6_ST"))
				{
					((TextView) contentView.findViewById(R.id.notice_text)).setText(activity
							.getText(R.string.price_notice));
				}
				else
				{
					((TextView) contentView.findViewById(R.id.notice_text)).setText(activity
							.getText(R.string.price_notice_other));
				}
				confirmButton.setVisibility(View.VISIBLE);
			}
		}
	}

	private void selectRadio(RadioButton radio)
	{
		// Acts only when the tapped radio is currently off; afterwards exactly one of the three
		// tags is FLAG_ON, and tapping the selected one changes nothing.
		if (radio.equals(hkexRadio))
		{
			// The tags are cast to Integer, so FLAG_ON and FLAG_OFF must be Integer values.
			if (((Integer) hkexRadio.getTag()).equals(OrderStatusColors.FLAG_OFF))
			{
				hkexRadio.setTag(OrderStatusColors.FLAG_ON);
				hkexRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_on));
				shaRadio.setTag(OrderStatusColors.FLAG_OFF);
				shaRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_off));
				otherRadio.setTag(OrderStatusColors.FLAG_OFF);
				otherRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_off));
			}
		} 
		else if (radio.equals(shaRadio))
		{
			if (((Integer) shaRadio.getTag()).equals(OrderStatusColors.FLAG_OFF))
			{
				shaRadio.setTag(OrderStatusColors.FLAG_ON);
				shaRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_on));
				hkexRadio.setTag(OrderStatusColors.FLAG_OFF);
				hkexRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_off));
				otherRadio.setTag(OrderStatusColors.FLAG_OFF);
				otherRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_off));
			}			
		}
		else
		{
			if (radio.equals(otherRadio))
			{
				if (((Integer) otherRadio.getTag()).equals(OrderStatusColors.FLAG_OFF))
				{
					otherRadio.setTag(OrderStatusColors.FLAG_ON);
					otherRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_on));
					shaRadio.setTag(OrderStatusColors.FLAG_OFF);
					shaRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_off));
					hkexRadio.setTag(OrderStatusColors.FLAG_OFF);
					hkexRadio.setButtonDrawable(activity.getResources().getDrawable(R.drawable.radio_off));
				}
			}
		}
	}

	private synchronized void applySnapshot(ReferenceDataResponse response)
	{
		// Each code in the reference snapshot is named and then gets four feed requests.
		HashMap<Integer, String> stockNames = response.getStockNames();
		Iterator<Integer> iterator = stockNames.keySet().iterator();

		ArrayList<Integer> codes = new ArrayList<Integer>();
		while (iterator.hasNext())
		{
			Integer code = iterator.next();

			// Names are stored before the requests so replies can find them.
			shortNameByCode.put(code, stockNames.get(code));
			codes.add(code);

			// Each request has its own try, so a StatusException on one is printed and the
			// remaining requests for that code still go out.
			try
			{
				ArrayList<Integer> inputList = new ArrayList<Integer>();
				inputList.add(code);

				// Sends a one-code list, with both flags false.
				com.evvevik.connection.RequestSender.getInstance().sendCodeListWithFlags(marketId, inputList,
						false, false);
			}
			catch (StatusException e)
			{
				e.printStackTrace();
			}

			try
			{
				int tmpCode = code.intValue();
				com.evvevik.connection.RequestSender.getInstance().requestBidFeed(marketId, tmpCode);
			}
			catch (StatusException e)
			{
				e.printStackTrace();
			}

			try
			{
				int tmpCode = code.intValue();
				com.evvevik.connection.RequestSender.getInstance().sendFlaggedRequest(marketId, true, tmpCode,
						(byte) 0);
			}
			catch (StatusException e)
			{
				e.printStackTrace();
			}

			try
			{
				int tmpCode = code.intValue();
				com.evvevik.connection.RequestSender.getInstance().sendFlaggedRequest(marketId, false, tmpCode,
						(byte) 0);
			}
			catch (StatusException e)
			{
				e.printStackTrace();
			}
		}

		// After all codes are processed, HkexSelector is posted so its work runs on the handler's
		// thread.
		this.handler.post(new HkexSelector(this));
	}

	private synchronized void putShortName(String code, String shortName, String exchangeCode)
	{
		// Only SH-A names are kept; any other exchange code is ignored, and the code must parse as
		// an int.
		if ("SH-A".equals(exchangeCode))
		{
			shaNameByCode.put(Integer.parseInt(code), shortName);
		}
	}

	@Override
	public final void onPosition(ClientPortfolioEnquiryResponse response)
	{
		// The three group lists are rebuilt on every portfolio reply; the index maps keep their
		// old keys, since indexRows only overwrites and clearState is what empties them.
		hkexQuotes.clear();
		otherQuotes.clear();
		shaQuotes.clear();

		quoteList = response.getProducts();

		// Each product goes to exactly one list by exchange code, in reply order, and that order
		// becomes the row order.
		for (Product product : quoteList)
		{
			if ("HKEX".equals(product.getExchangeCode()))
			{
				hkexQuotes.add(product);
			}
			else if ("SH-A".equals(product.getExchangeCode()))
			{
				shaQuotes.add(product);
			}
			else
			{
				otherQuotes.add(product);
			}
		}

		// Only the selected group is indexed and requested; the other two lists are filled but not
		// indexed here.
		if (hkexRadio.getTag().equals(OrderStatusColors.FLAG_ON))
		{
			indexRows("HKEX");
			subscribeHkex();
		} 
		else if (otherRadio.getTag().equals(OrderStatusColors.FLAG_ON))
		{
			// A null exchange takes indexRows' other-markets branch.
			indexRows((String) null);

			// The other-markets group does no feed subscription here and only posts
			// MarketResetRunnable to the handler.
			this.handler.post(new MarketResetRunnable(this));
		}
		else
		{
			// With SH-A on, this branch indexes shaQuotes, and its keys become the code list for the
			// basic quote request below.
			indexRows("SH-A");

			ArrayList<String> codeList = new ArrayList<String>();

			Iterator<String> iterator = shaIndexByCode.keySet().iterator();
			while (iterator.hasNext())
			{
				codeList.add(iterator.next());
			}

			try
			{
				// Sends the SH-A codes in one basic quote request with the session's broker, user
				// and ticket values and the language code from priceType; argument or library
				// errors are printed and the request is dropped.
				RequestDispatcher.getInstance().sendBasicQuoteRequest(SessionManager.getInstance().getBrokerId(),
						SessionManager.getInstance().getQuoteUserId(), SessionManager.getInstance().getTgt(), LanguageCode.getInstance().codeOf(priceType), codeList);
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

	private synchronized void indexRows(String exchange)
	{
		// Row indexes count from 0 in list order, the same order buildRows adds rows.
		if ("HKEX".equals(exchange))
		{
			int num = 0;
			for (Product product : hkexQuotes)
			{
				// Parsing and printing again strips leading zeros, so "00700" becomes "700"; a
				// non-numeric code throws out of this method.
				hkexIndexByCode.put(String.valueOf(Integer.valueOf(product.getProductCode())), num);
				num++;
			}
		} 
		else if ("SH-A".equals(exchange))
		{
			int num = 0;
			for (Product product : shaQuotes)
			{
				shaIndexByCode.put(String.valueOf(Integer.valueOf(product.getProductCode())), num);
				num++;
			}
		}
		else
		{
			int num = 0;
			for (Product product : otherQuotes)
			{
				// Keys join exchange code and product code with "|", so equal codes on different
				// exchanges stay apart.
				otherIndexByKey.put(product.getExchangeCode() + "|" + product.getProductCode(), num);
				num++;
			}
		}
	}

	public final void clearTable()
	{
		// Recycles the table's child views, then requests garbage collection.
		ViewRecycler.recycle(tableLayout);

		System.gc();
	}

	public final void clearState()
	{
		// The polling task is cancelled only when the registry holds "MT_CCOG" or "MT_CIIS_6_ST";
		// otherwise it keeps running across refreshes.
		if (MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG") || MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CIIS_6_ST"))
		{
			if (refreshFuture != null)
			{
				refreshFuture.cancel(true);
				refreshFuture = null;
			}
		}

		// The old HKEX index gives the codes to unsubscribe, which is why this runs before the
		// maps are cleared.
		if ((hkexIndexByCode != null) && (hkexIndexByCode.size() > 0))
		{
			ArrayList<Integer> codeList = new ArrayList<Integer>();

			Iterator<String> iterator = hkexIndexByCode.keySet().iterator();
			while (iterator.hasNext())
			{
				String code = iterator.next();

				// Non-numeric keys are skipped and never reach the cancel lists.
				if (AndroidHelper.isNumeric(code))
				{
					try
					{
						RequestSender.getInstance().requestDefaultFeed(marketId, Integer.valueOf(code).intValue());
					}
					catch (NumberFormatException e)
					{
					}
					catch (StatusException e)
					{
					}

					// The toggle request goes out twice per code, once with true and once with
					// false; each call's failure is ignored so the rest still run.
					try
					{
						RequestSender.getInstance().sendToggleRequest(marketId, true, Integer.valueOf(code).intValue());
					}
					catch (NumberFormatException e)
					{
					}
					catch (StatusException e)
					{
					}

					try
					{
						RequestSender.getInstance().sendToggleRequest(marketId, false, Integer.valueOf(code).intValue());
					}
					catch (NumberFormatException e)
					{
					}
					catch (StatusException e)
					{
					}

					// Collected codes are cancelled together after the loop.
					codeList.add(Integer.valueOf(code));
				}
			}

			try
			{
				// Both cancellations share one try, so if the first throws the second is skipped.
				RequestSender.getInstance().cancelCodeList(marketId, codeList, priceType);
				RequestSender.getInstance().cancelCodeSubscription(marketId, codeList);
			}
			catch (StatusException e)
			{
			}
		}

		// After this every map and list is empty and quoteList is null, so updatePrice does
		// nothing until onPosition and indexRows run again.
		quoteList = null;

		hkexIndexByCode.clear();

		quantityByCode.clear();
		ratioByCode.clear();
		valuesByCode.clear();
		shortNameByCode.clear();
		flagByCode.clear();
		lastPriceByCode.clear();
		hkexCodes.clear();

		otherQuotes.clear();
		otherIndexByKey.clear();

		shaQuotes.clear();
		shaIndexByCode.clear();
		shaNameByCode.clear();

		detailByCode.clear();
		codes.clear();
	}

	public final void startPolling()
	{
		// Runs refreshTask at once and then every 5000 ms; calling it again replaces
		// refreshFuture, leaving only the newest schedule cancellable by clearState.
		refreshFuture = scheduler.scheduleAtFixedRate(refreshTask, 0, 5000, TimeUnit.MILLISECONDS);
	}

	public final void refreshNow()
	{
		// A one-off run on the separate executor thread.
		executor.execute(refreshTask);
	}

	public final void stopRefreshThreads()
	{
		// Called when the page is destroyed; a run in progress still finishes.
		scheduler.shutdown();
		// After shutdown, later startPolling or refreshNow calls are rejected by the executors.
		executor.shutdown();
	}

	@Override
	public final void onBalance(AccountSession session)
	{
		// Passes the session to QuoteUpdater on the handler's thread.
		this.handler.post(new QuoteUpdater(this, session));
	}

	@Override
	public final void onUpdate(AccountSession session)
	{
		// The code list is rebuilt from scratch on each update.
		codes.clear();

		for (String code : session.getQuotes().keySet())
		{
			SecurityInfo security = (SecurityInfo) session.getQuotes().get(code);

			// Keeps only securities whose code is non-empty and numeric. Their names are stored
			// under SH-A.
			if ((security != null) && (security.getCode() != null) && (security.getCode().length() > 0)
					&& (AndroidHelper.isNumeric(security.getCode())))
			{
				// The quote map key is stored and parsed as the SH-A name key, while the numeric
				// check runs on the security's own code.
				codes.add(code);
				putShortName(code, security.getName(), "SH-A");
			}
		}
		// Hands off to MarketModeRunnable on the handler's thread once names and codes are in
		// place.
		this.handler.post(new MarketModeRunnable(this));
	}

	private synchronized void subscribeHkex()
	{
		// quoteList must already hold the current portfolio, which onPosition sets before calling
		// here.
		for (Product product : quoteList)
		{
			if ((AndroidHelper.isNumeric(product.getProductCode()))
					&& ("HKEX".equals(product.getExchangeCode())))
			{
				hkexCodes.add(Integer.valueOf(product.getProductCode()));
			}
		}

		// Subscribe in batches of five codes
		int totalUnits = hkexCodes.size();
		// More than five codes are sent in batches of five; five or fewer, including none, go in
		// one request.
		if (totalUnits > 5)
		{
			// For example 12 codes give 12 / 5 = 2 full batches and a remainder of 2, so 3 batches
			// of 5, 5 and 2.
			int remainder = totalUnits % 5;

			int size = totalUnits / 5;
			if (remainder > 0)
			{
				size += 1;
			}

			for (int i = 0; i < size; i++)
			{
				ArrayList<Integer> dividedCodes = new ArrayList<Integer>();
				for (int j = 0; j < 5; j++)
				{
					// The bound check trims the last batch so no index passes the list size.
					if ((i * 5 + j) < totalUnits)
					{
						dividedCodes.add(hkexCodes.get(i * 5 + j));
					}
				}

				try
				{
					com.evvevik.connection.RequestSender.getInstance().requestCodeList(marketId, dividedCodes,
							priceType);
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
				com.evvevik.connection.RequestSender.getInstance().requestCodeList(marketId, hkexCodes, priceType);
			}
			catch (StatusException e)
			{

			}
		}

		// With no HKEX codes HkexResetRunnable is posted to the handler.
		if (hkexCodes.size() == 0)
		{
			this.handler.post(new HkexResetRunnable(this));
		}
	}

	@Override
	public final void onExchange(QuoteResponse response)
	{
		// The nominal price is stored before the reply is posted, so copyToTradePage can use it
		// even before the row updates.
		lastPriceByCode.put(response.getStockCode(), response.getNominal());

		// The reply itself is handled by EntryAdder on the handler's thread.
		handler.post(new EntryAdder(this, response));
	}

	@Override
	public final void onAccount(ReferenceDataResponse response)
	{
		// Reference data replies go to applySnapshot, which holds this object's lock while it
		// stores names and sends requests.
		applySnapshot(response);
	}

	@Override
	public final void onQuote(final OrderQueueResponse response)
	{
		// The side decides the map: buy-side best prices go to ratioByCode, all others to
		// valuesByCode.
		if (response.isBuySide())
		{
			ratioByCode.put(response.getStockCode(), response.getBestPrice());
		}
		else
		{
			valuesByCode.put(response.getStockCode(), response.getBestPrice());
		}
	}

	@Override
	public final void onPosition(WarrantDetail detail)
	{
		// Quantity and flag are stored together per field code, which the HKEX branch of
		// copyToTradePage needs before it copies a product.
		quantityByCode.put(detail.getFieldCode(), detail.getRefValue());

		flagByCode.put(detail.getFieldCode(), detail.getSuffix());
	}
}
