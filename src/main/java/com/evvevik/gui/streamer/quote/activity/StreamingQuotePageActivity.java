/*
 * Runs the search and display of one stock's streaming quote by keeping two codes apart:
 * watchingStock is the code last searched and subscribedStock the code whose feeds are open. The
 * stream callbacks run on the reader thread, keep only answers for watchingStock, store them in
 * fields and post a runnable; the runnables then call the static methods here on the UI thread,
 * which render those fields. Every handler registration and request is keyed by subscriptionId,
 * which onResume takes and onPause gives back after clearQuote has cancelled the feeds under it.
 * Chart images come from PeriodicChartLoader threads that loadTabs starts and stopChartLoaders
 * ends.
 */
package com.evvevik.gui.streamer.quote.activity;

import com.evvevik.util.helper.AndroidHelper;
import com.evvevik.util.store.PreferenceStore2;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.EventBus;
import com.evvevik.util.common.PriceFormatter;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;
import com.evvevik.session.SessionManager;
import com.evvevik.callback.BalanceListener;
import com.evvevik.callback.DepthListener;
import com.evvevik.callback.NoticeListener;
import com.evvevik.callback.PositionListener;
import com.evvevik.callback.QuoteListener;
import com.evvevik.callback.RejectListener;
import com.evvevik.callback.ResultListener;
import com.evvevik.callback.TradeListener;
import com.evvevik.connection.ConnectionManager;
import com.evvevik.connection.MessageDispatcher;
import com.evvevik.connection.RequestSender;
import com.evvevik.market.response.BrokerQueueResponse;
import com.evvevik.market.response.MarketResetResponse;
import com.evvevik.market.response.OrderQueueResponse;
import com.evvevik.market.response.PreviousClose;
import com.evvevik.market.response.QuoteResponse;
import com.evvevik.market.response.ReferenceDataResponse;
import com.evvevik.market.response.TransactionLog;
import com.evvevik.market.response.WarrantDetail;
import com.evvevik.g.model.Tick;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.buttons.ToolbarButtonFactory;
import com.evvevik.gui.handler.ResultHandler;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.streamer.quote.chart.PeriodicChartLoader;
import com.evvevik.gui.streamer.quote.handler.ActivityRefreshHandler;
import com.evvevik.gui.streamer.quote.handler.PageActivityHandler;
import com.evvevik.gui.streamer.quote.order.QuoteImageFlipDialog;
import com.evvevik.gui.streamer.quote.tabswitch.TabSwipeListener;
import com.evvevik.gui.view.keyboard.overlay.KeyboardOverlay;
import com.evvevik.h.manager.WatchlistManager;
import com.evvevik.util.listener.ActivityCloseListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Page 101: the streaming quote of one stock. A search asks for the stock's name (reference data),
 * then its previous close, then subscribes its live quote, bid/ask queues and broker queues; the
 * transaction log tab subscribes the stock's trades, the chart tabs load chart images. Every
 * answer arrives on the socket reader thread and is posted to the UI through the runnables of
 * this package.
 */
public class StreamingQuotePageActivity extends MTActivity implements View.OnClickListener, TabHost.OnTabChangeListener,
		ResultListener, QuoteListener, TradeListener, NoticeListener, BalanceListener, RejectListener, PositionListener,
		DepthListener, com.evvevik.gui.callback.ResultListener, ActivityCloseListener {

	/**
	 * The page id of the page map.
	 */
	private static final short ic = (short) 101;

	/**
	 * Levels of each price queue shown.
	 */
	private static final int QUEUE_LEVELS = 5;

	/**
	 * Static so the picture listeners and runnables of this package can close it.
	 */
	static ProgressDialog progressDialog;

	TableLayout optionsTable;
	TextView titleView;
	/**
	 * The code last searched; the callbacks compare each answer's stock code with it, so after a
	 * new search any late answers for the old stock are dropped.
	 */
	int watchingStock = -1;
	EditText stockCodeEdit;
	Button searchButton;
	TabHost mainTabHost;
	WarrantDetail stockInfo;
	ImageView tradeImageView;
	ImageView chartImageView;
	ImageView chartView;
	Dialog loadingDialog;

	private Button menuButton;
	private TextView nominalText;
	private TextView changeText;
	private TextView previousCloseText;
	private TextView openText;
	private TextView highText;
	private TextView lowText;
	private TextView volumeText;
	private TextView turnoverText;
	private TextView bidText;
	private TextView askText;
	private TextView bidQueueText;
	private TextView askQueueText;
	private TextView bidBrokerText;
	private TextView askBrokerText;
	private TextView transactionLogText;

	private TabHolder parentTab;

	/**
	 * -1 while no id is held: onResume takes one, onPause gives it back.
	 */
	private byte subscriptionId = -1;

	/**
	 * The stock whose feeds are subscribed, -1 for none; watchingStock may already name the next.
	 */
	private int subscribedStock = -1;
	/**
	 * True once the transaction log of subscribedStock is requested; it keeps loadQuoteData from
	 * asking twice and tells clearQuote whether there is a log to cancel.
	 */
	private boolean logSubscribed = false;

	/**
	 * NaN means no previous close is known yet; refreshQueueViews and clearAllViews then leave its
	 * row and the change empty.
	 */
	private float previousClose = Float.NaN;
	private QuoteResponse quote;
	private OrderQueueResponse bidQueue;
	private OrderQueueResponse askQueue;
	private BrokerQueueResponse bidBrokers;
	private BrokerQueueResponse askBrokers;
	/**
	 * Trades keyed by Integer; a TreeMap so refreshTransactions can walk them in key order, and an
	 * entry with the same key replaces the older one.
	 */
	private TreeMap<Integer, Tick> logs = new TreeMap<Integer, Tick>();

	private PeriodicChartLoader chartLoader;
	private PeriodicChartLoader tradeChartLoader;

	private Handler uiHandler;

	public StreamingQuotePageActivity() {
		super(ic);
	}

	@Override
	public void onCreate(Bundle bundle) {
		setContentView(R.layout.streaming_quote_page);
		// Created on the UI thread, so the runnables the reader-thread callbacks post to it run on
		// the UI thread.
		uiHandler = new Handler();

		super.onCreate(bundle);
	}

	@Override
	public void onResume() {
		EventBus.getInstance().register(ic, this);

		// The id is kept across a pause only if onPause did not reset it, which it always does, so
		// each resume takes a fresh id.
		if (subscriptionId == -1) {
			subscriptionId = PreferenceStore2.getInstance().nextId();
		}

		MessageDispatcher.getInstance().addOrderHandler(subscriptionId, this);
		MessageDispatcher.getInstance().addQuoteHandler(subscriptionId, this);
		MessageDispatcher.getInstance().addTradeHandler(subscriptionId, this);
		MessageDispatcher.getInstance().addNoticeHandler(subscriptionId, this);
		MessageDispatcher.getInstance().addBalanceHandler(subscriptionId, this);
		MessageDispatcher.getInstance().addRejectHandler(subscriptionId, this);
		MessageDispatcher.getInstance().addPositionHandler(subscriptionId, this);
		MessageDispatcher.getInstance().addDepthHandler(subscriptionId, this);

		// The handlers are registered before super.onResume, so answers to any request made from
		// there already reach this page.
		super.onResume();
		refreshLocalizedViews();

		// A code chosen on a watchlist row is searched like one handed over from a web page.
		Object watchlistCode = SessionStore.getInstance().remove("SPECIFY_WATCHLISTS_STOCK_QUOTE");
		// The stored value must read as an integer, since Integer.parseInt throws
		// NumberFormatException otherwise.
		if (watchlistCode != null) {
			SessionStore.getInstance().put("WEB_CALL_NATIVE_STOCK_CODE",
					PriceFormatter.getInstance().format(1, Integer.parseInt(String.valueOf(watchlistCode))));
		}
		uiHandler.post(new ShowStockCodeRunnable(this));
	}

	@Override
	public void onPause() {
		EventBus.getInstance().unregister(ic);

		// clearQuote sends its cancellations under subscriptionId, so it must run before the
		// handlers are removed and the id is released and set to -1.
		clearQuote(this);
		stopChartLoaders();

		MessageDispatcher.getInstance().removeOrderHandler(subscriptionId);
		MessageDispatcher.getInstance().removeQuoteHandler(subscriptionId);
		MessageDispatcher.getInstance().removeTradeHandler(subscriptionId);
		MessageDispatcher.getInstance().removeNoticeHandler(subscriptionId);
		MessageDispatcher.getInstance().removeBalanceHandler(subscriptionId);
		MessageDispatcher.getInstance().removeRejectHandler(subscriptionId);
		MessageDispatcher.getInstance().removePositionHandler(subscriptionId);
		MessageDispatcher.getInstance().removeDepthHandler(subscriptionId);

		PreferenceStore2.getInstance().releaseId(subscriptionId);
		subscriptionId = -1;

		// Once dismissed, the static dialog is forgotten, so the next search creates a new one.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		hideProgressDialog();
		KeyboardOverlay.getInstance().hide();

		super.onPause();
	}

	@Override
	public final void closeActivity() {
		finish();
	}

	@Override
	protected final void initViews() {
		stockCodeEdit = (EditText) findViewById(R.id.stockCodeInput);
		searchButton = (Button) findViewById(R.id.searchButton);
		searchButton.setOnClickListener(this);
		menuButton = (Button) findViewById(R.id.quote_menu_button);
		menuButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.quote_title);

		optionsTable = (TableLayout) findViewById(R.id.options_table);
		nominalText = (TextView) findViewById(R.id.quote_nominal);
		changeText = (TextView) findViewById(R.id.quote_change);
		previousCloseText = (TextView) findViewById(R.id.quote_previous_close);
		openText = (TextView) findViewById(R.id.quote_open);
		highText = (TextView) findViewById(R.id.quote_high);
		lowText = (TextView) findViewById(R.id.quote_low);
		volumeText = (TextView) findViewById(R.id.quote_volume);
		turnoverText = (TextView) findViewById(R.id.quote_turnover);
		bidText = (TextView) findViewById(R.id.quote_bid);
		askText = (TextView) findViewById(R.id.quote_ask);
		bidQueueText = (TextView) findViewById(R.id.bid_queue);
		askQueueText = (TextView) findViewById(R.id.ask_queue);
		bidBrokerText = (TextView) findViewById(R.id.bid_broker);
		askBrokerText = (TextView) findViewById(R.id.ask_broker);
		transactionLogText = (TextView) findViewById(R.id.transaction_log_text);
		chartImageView = (ImageView) findViewById(R.id.chart_image);
		chartView = (ImageView) findViewById(R.id.chart_view);
		chartView.setOnClickListener(this);
		tradeImageView = (ImageView) findViewById(R.id.trade_image);

		mainTabHost = (TabHost) findViewById(R.id.quote_tab_host);
		mainTabHost.setup();
		mainTabHost.addTab(mainTabHost.newTabSpec("basic_quote").setIndicator(getText(R.string.quote_tab_basic)).setContent(R.id.basic_quote_tab));
		mainTabHost.addTab(mainTabHost.newTabSpec("transaction_log").setIndicator(getText(R.string.quote_tab_log)).setContent(R.id.transaction_log_tab));
		mainTabHost.addTab(mainTabHost.newTabSpec("chart").setIndicator(getText(R.string.quote_tab_chart)).setContent(R.id.chart_tab));
		mainTabHost.addTab(mainTabHost.newTabSpec("trade").setIndicator(getText(R.string.quote_tab_trade)).setContent(R.id.trade_image));
		mainTabHost.setOnTabChangedListener(this);

		final android.view.GestureDetector swipe = new android.view.GestureDetector(this, new TabSwipeListener(mainTabHost));
		mainTabHost.getTabContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, android.view.MotionEvent event) {
				return swipe.onTouchEvent(event);
			}
		});

		// The four views have just been found, so none of them is null here.
		clearStockLabels();
	}

	@Override
	protected final void resumeSession() {
		// The tab holder arrives as the "parent_tab" intent extra, as on the other pages.
		parentTab = (TabHolder) getIntent().getSerializableExtra("parent_tab");
		if (parentTab == null) {
			return;
		}

		// The footer shows when either permission is held and hides when neither is.
		if (SessionManager.getInstance().getPermissions().contains("MT_TELETEXT")
				|| SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I")) {
			parentTab.getFooter().setVisibility(View.VISIBLE);
		} else {
			parentTab.getFooter().setVisibility(View.GONE);
		}
	}

	@Override
	protected final void refreshData() {
		if (parentTab == null) {
			return;
		}
		View headerLayout = parentTab.getHeader();
		((RelativeLayout) headerLayout).removeAllViewsInLayout();
		ToolbarButtonFactory.getInstance().buildButtons(this, headerLayout, (short) 2, this);
	}

	@Override
	protected final void refreshLocalizedViews() {
		// The null checks let this run before initViews has found the views.
		if (searchButton != null) {
			searchButton.setText(getResources().getText(R.string.search));
		}
		if (menuButton != null) {
			menuButton.setText(R.string.quote_menu);
		}
		// A language chosen on page 107 while this page waits in its tab reaches it here, on resume.
		if (mainTabHost != null) {
			AndroidHelper.setTabLabels(mainTabHost, new int[] { R.string.quote_tab_basic, R.string.quote_tab_log, R.string.quote_tab_chart, R.string.quote_tab_trade });
		}
		// Each caption stands just before its value in the row.
		int[][] captions = { { R.id.quote_nominal, R.string.quote_nominal }, { R.id.quote_change, R.string.quote_change },
				{ R.id.quote_previous_close, R.string.quote_previous_close }, { R.id.quote_open, R.string.quote_open },
				{ R.id.quote_high, R.string.quote_high }, { R.id.quote_low, R.string.quote_low },
				{ R.id.quote_volume, R.string.quote_volume }, { R.id.quote_turnover, R.string.quote_turnover },
				{ R.id.quote_bid, R.string.quote_bid }, { R.id.quote_ask, R.string.quote_ask } };
		AndroidHelper.setCaptions(this, captions);
	}

	@Override
	public void onClick(View view) {
		if (view == searchButton) {
			KeyboardOverlay.getInstance().hide();
			String text = stockCodeEdit.getText().toString().trim();
			// An empty code or no primary connection ends the search with only the keyboard
			// overlay hidden; no dialog or request follows.
			if ("".equals(text) || !ConnectionManager.getInstance().isPrimaryConnected()) {
				return;
			}
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchButton.getApplicationWindowToken(), 2);

			int code;
			try {
				// The text is trimmed first, so " 5 " becomes code 5; letters such as "ab" post
				// the no-data message instead.
				code = Integer.parseInt(text);
			} catch (NumberFormatException e) {
				uiHandler.post(new ShowNoDataRunnable(this));
				return;
			}

			// A dialog still showing from an earlier search is reused rather than stacked.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = ProgressDialog.show(this, null, getText(R.string.loading), true, true);
			}
			// watchingStock changes before any feed is cleared, so answers for the previous stock
			// that are still in flight fail the code checks in the callbacks and are dropped.
			watchingStock = code;
			titleView.setText("");
			clearStockLabels();
			uiHandler.post(new ClearQuoteRunnable(this));
		} else if (view == chartView) {
			// Only a subscribed stock has charts to flip.
			if (subscribedStock != -1) {
				new QuoteImageFlipDialog(getParent() != null ? getParent() : this, new ResultHandler(this),
						String.valueOf(subscribedStock), 2000305, false, false).show();
			}
		} else if (view == menuButton) {
			// In the tab host the dialog needs the tab activity's window.
			ArrayList watchlists = WatchlistManager.getInstance().getWatchlists();
			// A null watchlist result is passed on as an empty list.
			uiHandler.post(new ShowQuoteDialogRunnable(this, watchlists == null ? new ArrayList() : watchlists,
					getParent() != null ? getParent() : this));
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// Posted rather than run at once, so the tab change is finished when the loaders are
		// chosen.
		uiHandler.post(new LoadTabRunnable(this));
	}

	/*
	 * Stream callbacks: they run on the socket reader thread, so each keeps to the stock on show and
	 * posts its work to the UI thread.
	 */

	@Override
	public final void onAccount(ReferenceDataResponse response) {
		// The answer comes under this page's id, so it is about the stock searched: no name there
		// means the code is unknown.
		if (response == null || response.getStockNames() == null) {
			return;
		}
		// With no name for watchingStock, or an empty one, nothing is subscribed and only the
		// no-data message is posted.
		if (response.getStockName(watchingStock) == null || "".equals(response.getStockName(watchingStock))) {
			uiHandler.post(new ShowNoDataRunnable(this));
			return;
		}
		// The area is posted before the request is sent, and a failing request leaves it in place,
		// adding only the warning toast.
		uiHandler.post(new ApplyQuoteAreaRunnable(this, response));
		try {
			RequestSender.requestOrderFeedOne(subscriptionId, watchingStock);
		} catch (Exception e) {
			e.printStackTrace();
			uiHandler.post(new ShowWarningToastRunnable(this));
		}
	}

	@Override
	public final void onBalance(PreviousClose response) {
		// An answer for another code, for example 700 while 5 is watched, is dropped and the
		// stored previous close stays as it was.
		if (response != null && response.getStockCode() == watchingStock) {
			previousClose = response.getPreviousClose();
			uiHandler.post(new StartQuoteRunnable(this));
		}
	}

	@Override
	public final void onExchange(QuoteResponse response) {
		if (response != null && response.getStockCode() == watchingStock) {
			// Only the latest quote is kept; each UpdatePriceRunnable renders whatever is stored
			// when it runs.
			quote = response;
			uiHandler.post(new UpdatePriceRunnable(this));
		}
	}

	@Override
	public final void onQuote(OrderQueueResponse response) {
		if (response != null && response.getStockCode() == watchingStock) {
			// One field per side, so a new queue of a side replaces the old one of that side.
			if (response.isBuySide()) {
				bidQueue = response;
			} else {
				askQueue = response;
			}
			uiHandler.post(new ApplyResultRunnable(this, response));
		}
	}

	@Override
	public final void onTrade(BrokerQueueResponse response) {
		if (response != null && response.getStockCode() == watchingStock) {
			if (response.isBuySide()) {
				bidBrokers = response;
				uiHandler.post(new StartLoadRunnable(this));
			} else {
				askBrokers = response;
				uiHandler.post(new StopLoadRunnable(this));
			}
		}
	}

	@Override
	public final void onNotice(TransactionLog response) {
		// Unlike the other callbacks this one does not check the stock code; a null or log-less
		// message is the only thing dropped.
		if (response != null && response.getLogs() != null) {
			uiHandler.post(new HandleQuoteMessageRunnable(this, response));
		}
	}

	@Override
	public final void onPosition(WarrantDetail position) {
		// Only a warrant detail whose reference code is positive and differs from watchingStock is
		// stored and posted.
		if (position != null && position.getRefCode() > 0 && position.getRefCode() != watchingStock) {
			stockInfo = position;
			uiHandler.post(new LoadQuoteRunnable(this));
		}
	}

	@Override
	public final void onDepth(MarketResetResponse response) {
		// The market's data restarts: the views are emptied and the feeds asked for again.
		uiHandler.post(new ReloadRunnable(this));
		// The Handler runs its posts in order, so the reload runnable always runs before the reset
		// runnable.
		uiHandler.post(new ResetQuoteRunnable(this));
	}

	/**
	 * Errors of the chart loaders (ErrorCodeException 10002).
	 */
	@Override
	public final void onResult(Object result) {
		uiHandler.post(new ShowFailToastRunnable(this));
	}

	/**
	 * A chart image for the chart tab, from ActivityRefreshHandler.
	 */
	public final void postDataToUi(Object data) {
		// Anything that is not a BitmapDrawable is ignored.
		if (data instanceof BitmapDrawable) {
			uiHandler.post(new SetChartBitmapRunnable(this, data));
			// The first chart of a stock also becomes the button that opens the flipped charts; it gets its
			// own drawable of the bitmap, so each view sizes the chart to itself.
			if (!chartView.isEnabled()) {
				uiHandler.post(new ShowChartRunnable(this, new BitmapDrawable(getResources(), ((BitmapDrawable) data).getBitmap())));
			}
		}
	}

	/**
	 * A chart image for the daily chart tab, from PageActivityHandler.
	 */
	public final void postQuoteToUi(Object data) {
		// Anything that is not a BitmapDrawable is ignored.
		if (data instanceof BitmapDrawable) {
			uiHandler.post(new SetBitmapRunnable(this, data));
		}
	}

	/*
	 * The page's work, called by the runnables of this package on the UI thread.
	 */

	/**
	 * Shows the quote rows again once a stock is found.
	 */
	static void updateOptions(StreamingQuotePageActivity page) {
		// Only the quote rows are refreshed; the queues and best prices keep what they show.
		page.refreshQueueViews(true, false, false);
	}

	/**
	 * Renders one side's price queue.
	 */
	static void refreshBrokerSide(StreamingQuotePageActivity page, boolean buySide) {
		OrderQueueResponse queue = buySide ? page.bidQueue : page.askQueue;
		TextView view = buySide ? page.bidQueueText : page.askQueueText;
		StringBuilder sb = new StringBuilder();
		if (queue != null) {
			// At most QUEUE_LEVELS lines, stopping at the first level whose price is zero or less;
			// prices 10.2, 10.1 and 0 give two lines.
			for (int level = 0; level < QUEUE_LEVELS; level++) {
				float price = queue.getPrice(level);
				if (price <= 0) {
					break;
				}
				sb.append(PriceFormatter.getInstance().format(PriceFormatter.PRICE, price)).append("  ")
						.append(PriceFormatter.getInstance().format(PriceFormatter.VOLUME, queue.getVolume(level))).append("\n");
			}
		}
		// With no queue stored the side's view is emptied.
		view.setText(sb.toString());
	}

	/**
	 * Ends the subscriptions of the stock on show and forgets its data.
	 */
	static void clearQuote(StreamingQuotePageActivity page) {
		// With no subscribed stock nothing is sent, but the state below is still reset.
		int code = page.subscribedStock;
		if (code != -1) {
			byte id = page.subscriptionId;
			// Each cancellation has its own try, so one that throws does not keep the others from
			// being sent.
			try {
				RequestSender.requestDefaultFeed(id, code);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				RequestSender.requestFlaggedFeed(id, true, code);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				RequestSender.requestFlaggedFeed(id, false, code);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				RequestSender.requestToggleFeed(id, true, code);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				RequestSender.requestToggleFeed(id, false, code);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				RequestSender.requestTradeFeedOne(id, code);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (page.logSubscribed) {
				try {
					RequestSender.cancelTransactionLog(id, code);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ArrayList<Integer> codes = new ArrayList<Integer>();
			codes.add(code);
			try {
				// The name request is cancelled with the same language id that requestCodeList
				// used.
				RequestSender.cancelCodeList(id, codes, languageId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// previousClose becomes NaN before resetQuoteState, so clearAllViews leaves the
		// previous-close row empty.
		page.subscribedStock = -1;
		page.logSubscribed = false;
		page.previousClose = Float.NaN;
		resetQuoteState(page);
	}

	/**
	 * quote: subscribe the live quote with its bid/ask and broker queues; log: subscribe the
	 * transaction log while its tab is on show; reference: ask for the name of the stock searched;
	 * reload: ask again for every feed of the stock on show.
	 */
	static void loadQuoteData(StreamingQuotePageActivity page, boolean quote, boolean log, boolean reference, boolean reload) {
		byte id = page.subscriptionId;
		try {
			// The name is asked for watchingStock both on a new search and on a reload of a
			// subscribed stock.
			if (reference || (reload && page.subscribedStock != -1)) {
				ArrayList<Integer> codes = new ArrayList<Integer>();
				codes.add(page.watchingStock);
				RequestSender.requestCodeList(id, codes, languageId());
			}
			// subscribedStock is set before the requests, so a second call for the same stock
			// sends nothing; a new search code differs and is subscribed.
			if (quote && page.subscribedStock != page.watchingStock) {
				int code = page.watchingStock;
				page.subscribedStock = code;
				RequestSender.requestBidFeed(id, code);
				RequestSender.sendFlaggedRequest(id, true, code, (byte) 0);
				RequestSender.sendFlaggedRequest(id, false, code, (byte) 0);
				RequestSender.sendToggleRequest(id, true, code);
				RequestSender.sendToggleRequest(id, false, code);
			}
			// The log is asked for only while its tab is on show, only once per subscription, and
			// only for a subscribed stock.
			if ((log || reload) && page.subscribedStock != -1 && !page.logSubscribed
					&& "transaction_log".equals(page.mainTabHost.getCurrentTabTag())) {
				page.logSubscribed = true;
				RequestSender.requestTransactionLog(id, page.subscribedStock);
			}
		} catch (Exception e) {
			// One exception skips the requests after it in this call and posts a single warning
			// toast.
			e.printStackTrace();
			page.uiHandler.post(new ShowWarningToastRunnable(page));
		}
	}

	static void hideProgressDialog() {
		// Only forgets the dialog; a caller that wants it closed dismisses it first, as onPause
		// does.
		progressDialog = null;
	}

	/**
	 * A transaction log message: a full log (33) replaces what is held, a live trade (43) adds to
	 * it; the log tab shows the result.
	 */
	static void handleQuoteMessage(StreamingQuotePageActivity page, TransactionLog log, boolean fullLog) {
		if (fullLog) {
			// A copy, so the page's map is its own TreeMap; on a live trade putAll replaces any
			// held entry with the same key.
			page.logs = new TreeMap<Integer, Tick>(log.getLogs());
		} else {
			page.logs.putAll(log.getLogs());
		}
		// Off the log tab only the data is kept; applyRadioSelection renders it when the tab is
		// shown.
		if ("transaction_log".equals(page.mainTabHost.getCurrentTabTag())) {
			refreshTransactions(page);
		}
	}

	static void handleTransactionLog(StreamingQuotePageActivity page, TransactionLog log) {
		page.logs = new TreeMap<Integer, Tick>(log.getLogs());
		refreshTransactions(page);
	}

	/**
	 * Opens the quote of another stock (a warrant's underlying one).
	 */
	static void openTabPage(StreamingQuotePageActivity page, int refCode) {
		// The search then runs as if clicked, including its connection check and the new dialog.
		page.stockCodeEdit.setText(PriceFormatter.getInstance().format(1, refCode));
		page.searchButton.performClick();
	}

	/**
	 * Starts the chart loader of the chart tab on show; other tabs stop them.
	 */
	static void loadTabs(StreamingQuotePageActivity page) {
		String tab = page.mainTabHost.getCurrentTabTag();
		// Both loaders stop first, so at most one runs, and any tab other than the two chart tabs
		// ends with none.
		page.stopChartLoaders();
		if (page.subscribedStock == -1) {
			return;
		}
		String code = String.valueOf(page.subscribedStock);
		int width = page.getResources().getDisplayMetrics().widthPixels;
		// The chart is as wide as the screen and a third of its height; a 1080 by 1920 screen
		// gives 1080 by 640.
		int height = page.getResources().getDisplayMetrics().heightPixels / 3;
		if ("chart".equals(tab)) {
			page.chartLoader = new PeriodicChartLoader(code, "1", new ActivityRefreshHandler(page), new ResultHandler(page), page, width, height);
			// The loader runs on its own thread, and its images come back through the handler
			// given to it.
			new Thread(page.chartLoader).start();
		} else if ("trade".equals(tab)) {
			page.tradeChartLoader = new PeriodicChartLoader(code, "2", new PageActivityHandler(page), new ResultHandler(page), page, width, height);
			new Thread(page.tradeChartLoader).start();
		}
	}

	static void refreshTransactions(StreamingQuotePageActivity page) {
		// A new formatter on each call; it formats in the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		StringBuilder sb = new StringBuilder();
		// Largest key first.
		for (Map.Entry<Integer, Tick> entry : page.logs.descendingMap().entrySet()) {
			Tick tick = entry.getValue();
			sb.append(format.format(new Date(tick.getTimestamp()))).append("  ")
					.append(PriceFormatter.getInstance().format(PriceFormatter.PRICE, tick.getPrice())).append("  ")
					.append(tick.getSide()).append("\n");
		}
		page.transactionLogText.setText(sb.toString());
	}

	/**
	 * Forgets the quote data held (the subscriptions stay) and empties the views.
	 */
	static void resetQuoteState(StreamingQuotePageActivity page) {
		// A disabled chartView is what makes postDataToUi turn the next chart into the flip
		// button.
		page.chartView.setEnabled(false);
		page.quote = null;
		page.bidQueue = null;
		page.askQueue = null;
		page.bidBrokers = null;
		page.askBrokers = null;
		page.logs = new TreeMap<Integer, Tick>();
		page.clearAllViews();
	}

	static void applyBitmap(BitmapDrawable drawable, ImageView view) {
		// Enabling the view is what postDataToUi checks on chartView, so each view gets one image
		// this way until resetQuoteState disables it again.
		view.setImageDrawable(drawable);
		view.setEnabled(true);
	}

	static void updatePrice(StreamingQuotePageActivity page) {
		page.refreshQueueViews(true, false, false);
		// The first price of a search closes the loading dialog; the field still holds it, so the
		// next search makes a new one.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * quoteFields: the quote rows; queues: both price and broker queues; bestPrices: the best bid
	 * and ask.
	 */
	final void refreshQueueViews(boolean quoteFields, boolean queues, boolean bestPrices) {
		PriceFormatter f = PriceFormatter.getInstance();
		if (quoteFields) {
			previousCloseText.setText(Float.isNaN(previousClose) ? "" : f.format(PriceFormatter.PRICE, previousClose));
			if (quote != null) {
				nominalText.setText(f.format(PriceFormatter.PRICE, quote.getNominal()));
				openText.setText(f.format(PriceFormatter.PRICE, quote.getDayOpen()));
				highText.setText(f.format(PriceFormatter.PRICE, quote.getDayHigh()));
				lowText.setText(f.format(PriceFormatter.PRICE, quote.getDayLow()));
				volumeText.setText(f.format(PriceFormatter.VOLUME, quote.getVolume()));
				turnoverText.setText(f.format(PriceFormatter.TURNOVER, quote.getTurnover()));
				// The change is shown only when both prices are known: nominal 10.5 and previous
				// close 10.0 give 0.5; otherwise changeText keeps what it showed.
				if (!Float.isNaN(previousClose) && quote.getNominal() > 0) {
					changeText.setText(f.format(PriceFormatter.CHANGE, quote.getNominal() - previousClose));
				}
			}
		}
		if (queues) {
			// The queue texts are rebuilt first, then the broker lists, from the fields the
			// callbacks last stored.
			refreshBrokerSide(this, true);
			refreshBrokerSide(this, false);
			renderBidBroker();
			renderAskBroker();
		}
		if (bestPrices) {
			// The best prices come from the stored price queues; a side not yet received shows
			// empty.
			bidText.setText(bidQueue == null ? "" : f.format(PriceFormatter.BID_ASK, bidQueue.getBestPrice()));
			askText.setText(askQueue == null ? "" : f.format(PriceFormatter.BID_ASK, askQueue.getBestPrice()));
		}
	}

	/**
	 * Keeps the tab host and the loaders in step after a tab change.
	 */
	final void applyRadioSelection() {
		// Moving to a non-chart tab stops both loaders.
		if (!"chart".equals(mainTabHost.getCurrentTabTag()) && !"trade".equals(mainTabHost.getCurrentTabTag())) {
			stopChartLoaders();
		}
		if ("transaction_log".equals(mainTabHost.getCurrentTabTag())) {
			refreshTransactions(this);
		}
	}

	/**
	 * Empties the best bid and ask and the broker queues.
	 */
	final void clearStockLabels() {
		TextView[] views = { bidText, askText, bidBrokerText, askBrokerText };
		for (TextView view : views) {
			view.setText("");
		}
	}

	/**
	 * Empties the quote rows, the price queues and the transaction log; the previous close stays.
	 */
	final void clearAllViews() {
		TextView[] views = { nominalText, changeText, previousCloseText, openText, highText, lowText, volumeText, turnoverText,
				bidQueueText, askQueueText, transactionLogText };
		for (TextView view : views) {
			view.setText("");
		}
		// The previous close is put back as long as one is known, so a reset of the quote keeps
		// that row.
		if (!Float.isNaN(previousClose)) {
			previousCloseText.setText(PriceFormatter.getInstance().format(PriceFormatter.PRICE, previousClose));
		}
	}

	/**
	 * The queues show their first levels again.
	 */
	final void resetDepthPaging() {
		bidQueueText.scrollTo(0, 0);
		askQueueText.scrollTo(0, 0);
	}

	final void renderBidBroker() {
		bidBrokerText.setText(brokerText(bidBrokers));
	}

	final void renderAskBroker() {
		askBrokerText.setText(brokerText(askBrokers));
	}

	/**
	 * One broker per line; a null response or broker list gives an empty text.
	 */
	private static String brokerText(BrokerQueueResponse brokers) {
		StringBuilder sb = new StringBuilder();
		if (brokers != null && brokers.getBrokers() != null) {
			for (String broker : brokers.getBrokers()) {
				sb.append(broker).append("\n");
			}
		}
		return sb.toString();
	}

	private void stopChartLoaders() {
		if (chartLoader != null) {
			// Each loader is stopped once and forgotten, so a second call does nothing.
			chartLoader.stop();
			chartLoader = null;
		}
		if (tradeChartLoader != null) {
			tradeChartLoader.stop();
			tradeChartLoader = null;
		}
	}

	private static byte languageId() {
		Object id = SessionStore.getInstance().get("POWERTICKER_REQUEST_LANGUAGE_ID");
		// With no id stored the default is 1; a stored value must be a Byte, or the cast throws
		// ClassCastException.
		return id == null ? (byte) 1 : ((Byte) id).byteValue();
	}
}
