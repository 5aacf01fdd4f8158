/*
 * Shows one stock's quote: a search, or a code handed over by the links page, runs requestQuote,
 * which sends the quote and chart requests for that code. Sessions reaching onBalance on other
 * threads are searched for that code, and a match is posted to the UI as a QuoteLoadedUpdate; the
 * update methods below fill the header, details, trade buttons, statistics, the two charts and the
 * links page. Each chart is fetched by its own loader thread and comes back through
 * handleChartUpdate or handlePriceUpdate, or through onResult on failure. onResume takes a
 * listener id and registers under it; onPause removes the listeners and releases the id.
 */
package com.evvevik.gui.bmp.quote.activity;

import com.evvevik.util.helper.AndroidHelper;
import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.util.common.EventBus;
import com.evvevik.util.common.PriceFormatter;
import com.evvevik.util.store.PreferenceStore2;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.evvevik.callbacks.BalanceCallback;
import com.evvevik.d.model.ImageEntry;
import com.evvevik.dispatch.RequestDispatcher;
import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.buttons.ToolbarButtonFactory;
import com.evvevik.gui.bmp.quote.chart.ChartBitmapLoader;
import com.evvevik.gui.bmp.quote.handler.ChartUpdateHandler;
import com.evvevik.gui.bmp.quote.handler.PriceUpdateHandler;
import com.evvevik.gui.callback.ResultListener;
import com.evvevik.gui.disclaimer.DisclaimerDialog2;
import com.evvevik.gui.handler.ResultHandler;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.settings.ApiSettings;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.marketdata.listener.ChartImageListener;
import com.evvevik.marketdata.manager.ListenerDispatcher;
import com.evvevik.marketdata.manager.RequestManager;
import com.evvevik.model.SecurityInfo;
import com.evvevik.quote.xml.AccountSession;
import com.evvevik.session.SessionManager;
import com.evvevik.util.listener.ActivityCloseListener;
import com.evvevik.util.listener.JavaScriptListener;
import java.util.ArrayList;

/**
 * Page 702: the BMP quote of one stock. A search sends a price request (100016) for the code; the
 * answer fills the header, details, trade actions, statistics, the two charts and the links page.
 * Answers arrive on worker threads and are posted to the UI through the runnables of this package.
 */
public class BMPQuotePageActivity extends MTActivity implements BalanceCallback, ChartImageListener,
		JavaScriptListener, ResultListener, ActivityCloseListener, View.OnClickListener {

	/** The page id of the page map. */
	private static final short PAGE_ID = (short) 702;

	/** Chart types of the two chart views. */
	private static final String PRIMARY_CHART = "1";
	private static final String SECONDARY_CHART = "2";

	/** Static so the picture listeners of this package can close it. */
	static ProgressDialog loadingDialog;

	/** True from a search until its answer (or its failure) has been shown. */
	private static boolean requestPending = false;

	/**
	 * These view and state fields are package-private, so the runnables of this package can read
	 * and set them; the private fields below are touched only inside this class.
	 */
	ImageView snapshotImageView;
	ImageView primaryImageView;
	ImageView secondaryImageView;
	View quotePanel;
	TextView titleText;
	String stockTitle;
	TextView tradeModeText;
	View activeIndicator;
	/**
	 * Null after clearQuoteFields; while it is null the buy and sell buttons do nothing even if
	 * enabled.
	 */
	SecurityInfo currentQuote;
	AccountSession accountSession;
	EditText stockCodeInput;
	Button searchButton;
	DisclaimerDialog2 disclaimerDialog;

	private TextView nameText;
	private TextView priceText;
	private TextView changeText;
	private TextView openText;
	private TextView highText;
	private TextView lowText;
	private TextView prevCloseText;
	private TextView bidText;
	private TextView askText;
	private TextView turnoverText;
	private TextView lotSizeText;
	private TextView rangeText;
	private Button buyButton;
	private Button sellButton;
	private WebView linksView;

	/**
	 * Created in onCreate on the main thread, so runnables posted to it run on the UI thread;
	 * every listener called from a worker or JavaScript thread goes through it.
	 */
	private Handler uiHandler;
	/** -1 while no id is held: onResume takes one, onPause gives it back. */
	private byte subscriptionId = -1;
	/** The five-digit code last searched, null before the first search. */
	private String currentCode = null;

	public BMPQuotePageActivity() {
		super(PAGE_ID);
	}

	/**
	 * Only forgets the dialog reference; it does not dismiss the dialog.
	 */
	static void clearLoadingDialog() {
		loadingDialog = null;
	}

	/** The answer to the last search has been shown (or refused). */
	static void onQuoteRequestFinished() {
		requestPending = false;
	}

	/**
	 * If either argument is null the view is left as it is, so a missing image keeps the previous
	 * picture.
	 */
	static void applyBitmap(BitmapDrawable drawable, ImageView view) {
		if (drawable != null && view != null) {
			view.setImageDrawable(drawable);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		setContentView(R.layout.bmp_quote_page);
		// Must exist before onResume, which posts StockCodeApplier to it.
		uiHandler = new Handler();
		super.onCreate(bundle);
	}

	@Override
	protected void initViews() {
		stockCodeInput = (EditText) findViewById(R.id.bmp_quote_code_input);
		searchButton = (Button) findViewById(R.id.bmp_quote_search_button);
		titleText = (TextView) findViewById(R.id.bmp_quote_title);
		quotePanel = findViewById(R.id.bmp_quote_panel);
		tradeModeText = (TextView) findViewById(R.id.bmp_quote_trade_mode);
		activeIndicator = findViewById(R.id.bmp_quote_active);
		nameText = (TextView) findViewById(R.id.bmp_quote_name);
		priceText = (TextView) findViewById(R.id.bmp_quote_price);
		changeText = (TextView) findViewById(R.id.bmp_quote_change);
		openText = (TextView) findViewById(R.id.bmp_quote_open);
		highText = (TextView) findViewById(R.id.bmp_quote_high);
		lowText = (TextView) findViewById(R.id.bmp_quote_low);
		prevCloseText = (TextView) findViewById(R.id.bmp_quote_prev_close);
		bidText = (TextView) findViewById(R.id.bmp_quote_bid);
		askText = (TextView) findViewById(R.id.bmp_quote_ask);
		turnoverText = (TextView) findViewById(R.id.bmp_quote_turnover);
		lotSizeText = (TextView) findViewById(R.id.bmp_quote_lot_size);
		rangeText = (TextView) findViewById(R.id.bmp_quote_range);
		buyButton = (Button) findViewById(R.id.bmp_quote_buy_button);
		sellButton = (Button) findViewById(R.id.bmp_quote_sell_button);
		snapshotImageView = (ImageView) findViewById(R.id.bmp_quote_snapshot_chart);
		primaryImageView = (ImageView) findViewById(R.id.bmp_quote_primary_chart);
		secondaryImageView = (ImageView) findViewById(R.id.bmp_quote_secondary_chart);
		linksView = (WebView) findViewById(R.id.bmp_quote_links);

		searchButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		sellButton.setOnClickListener(this);

		// The links page may call this activity's @JavascriptInterface methods through the object
		// named Android.
		linksView.getSettings().setJavaScriptEnabled(true);
		linksView.addJavascriptInterface(this, "Android");
		linksView.setPictureListener(new FirstPictureListener(this));

		// Until a quote is shown the panel stays hidden, every field is blank and both trade
		// buttons are disabled.
		quotePanel.setVisibility(View.GONE);
		clearQuoteFields();
	}

	@Override
	public void onResume() {
		EventBus.getInstance().register(PAGE_ID, this);
		// A second onResume without an onPause keeps the id already held instead of taking
		// another.
		if (subscriptionId == -1) {
			subscriptionId = PreferenceStore2.getInstance().nextId();
		}
		ResponseListenerRegistry.getInstance().addBalanceCallbackListener(this);
		// The chart listener is keyed by this id; onPause removes it under the same id before
		// releasing it.
		ListenerDispatcher.getInstance().addChartListener(subscriptionId, this);
		super.onResume();
		refreshLocalizedViews();
		// A code handed over from a web page is searched at once.
		uiHandler.post(new StockCodeApplier(this));
	}

	@Override
	public void onPause() {
		EventBus.getInstance().unregister(PAGE_ID);
		ResponseListenerRegistry.getInstance().removeBalanceCallbackListener(this);
		ListenerDispatcher.getInstance().removeChartListener(subscriptionId);
		// Resetting to -1 after the release makes the next onResume take a fresh id rather than
		// reuse a released one.
		PreferenceStore2.getInstance().releaseId(subscriptionId);
		subscriptionId = -1;
		super.onPause();
	}

	@Override
	public void closeActivity() {
		finish();
	}

	@Override
	protected void resumeSession() {
		// The tab screen's header is the quote page's (toolbar type 2), built anew on each resume.
		TabHolder parentTab = (TabHolder) getIntent().getSerializableExtra("parent_tab");
		// The activity must be started with a parent_tab extra holding a TabHolder.
		View header = parentTab.getHeader();
		((RelativeLayout) header).removeAllViewsInLayout();
		// Old header views are removed first, so repeated resumes do not stack a second set of
		// toolbar buttons.
		ToolbarButtonFactory.getInstance().buildButtons(this, header, (short) 2, this);
		// The index bar shows again after the More page hid it, as on the watchlist page.
		parentTab.getFooter().setVisibility(View.VISIBLE);
	}

	@Override
	protected void refreshData() {
		// Before the first search there is nothing to refresh; afterwards the last code is
		// requested again with the current language preference.
		if (currentCode != null) {
			requestQuote(currentCode);
		}
	}

	@Override
	protected void refreshLocalizedViews() {
		searchButton.setText(R.string.bmp_quote_search);
		// A language chosen on the settings page while this page waits in its tab reaches it here, on resume.
		stockCodeInput.setHint(R.string.snapshot_quote_code_hint);
		((TextView) activeIndicator).setText(R.string.bmp_quote_active);
		((TextView) findViewById(R.id.bmp_quote_buy_button)).setText(R.string.bmp_quote_buy);
		((TextView) findViewById(R.id.bmp_quote_sell_button)).setText(R.string.bmp_quote_sell);
		// Each caption stands just before its value in the row.
		int[][] captions = { { R.id.bmp_quote_price, R.string.bmp_quote_price_label }, { R.id.bmp_quote_change, R.string.bmp_quote_change_label },
				{ R.id.bmp_quote_open, R.string.bmp_quote_open_label }, { R.id.bmp_quote_prev_close, R.string.bmp_quote_prev_close_label },
				{ R.id.bmp_quote_bid, R.string.bmp_quote_bid_label }, { R.id.bmp_quote_ask, R.string.bmp_quote_ask_label },
				{ R.id.bmp_quote_high, R.string.bmp_quote_high_label }, { R.id.bmp_quote_low, R.string.bmp_quote_low_label },
				{ R.id.bmp_quote_turnover, R.string.bmp_quote_turnover_label }, { R.id.bmp_quote_lot_size, R.string.bmp_quote_lot_size_label },
				{ R.id.bmp_quote_range, R.string.bmp_quote_range_label } };
		AndroidHelper.setCaptions(this, captions);
	}

	@Override
	public void onClick(View view) {
		if (view == searchButton) {
			String input = stockCodeInput.getText().toString().trim();
			// Only one to five digits with a value above zero pass: 12 and 00012 do, while 0, 000,
			// 123456 and 1a do not; five digits cannot overflow parseInt.
			if (input.matches("[0-9]{1,5}") && Integer.parseInt(input) > 0) {
				// The formatted code is written back into the field and kept in currentCode, which
				// onBalance compares with each security's code.
				currentCode = PriceFormatter.getInstance().format(PriceFormatter.STOCK_CODE, Long.parseLong(input));
				stockCodeInput.setText(currentCode);
				requestQuote(currentCode);
			}
			else {
				// Refused input only shows a hint and sends nothing; currentCode keeps the
				// previous search.
				uiHandler.post(new ShowHintToast(this));
			}
		}
		else if ((view == buyButton || view == sellButton) && currentQuote != null) {
			// The trade page opens on the quoted code.
			SessionStore.getInstance().put("WEB_CALL_NATIVE_STOCK_CODE", currentQuote.getCode());
			// The code is stored under the same session key that setStockCodeFromWeb fills; while
			// currentQuote is null these buttons do nothing.
			uiHandler.post(new ShowWarningToast(this));
		}
	}

	/** Sends the price request (100016) for the code. */
	private void requestQuote(String code) {
		// Set before anything is sent; it is cleared below if sending fails, and otherwise through
		// onQuoteRequestFinished.
		requestPending = true;
		stockTitle = code;
		// Uses the stored snapshot request language, or tc when none is stored.
		String language = PreferenceStore.getString(this, SessionToken.token, "SNAPSHOT_REQUEST_LANGUAGE", "tc");
		ArrayList<String> codes = new ArrayList<String>();
		codes.add(code);
		ArrayList<String> types = new ArrayList<String>();
		types.add("A1");
		types.add("Q3");
		try {
			// One code with the A1 and Q3 types is requested for the HK market; onBalance looks
			// for the searched code in each session it receives.
			RequestDispatcher.getInstance().sendCodeListRequest(SessionManager.getInstance().getBrokerId(), language, codes, types, "HK");
			// The chart size is fixed at 320 by 240 here, whatever size the image views have.
			RequestManager.getInstance().requestChart(code, language, 320, 240);
		}
		catch (Exception e) {
			requestPending = false;
			uiHandler.post(new ShowRetryToast(this));
		}
	}

	@Override
	public void onBalance(AccountSession session) {
		// A null session, or one that arrives before any search, is ignored.
		if (session == null || currentCode == null) {
			return;
		}
		for (SecurityInfo security : session.getSecurities()) {
			// Only the first security whose code equals currentCode is used; if none matches,
			// nothing is posted and requestPending stays set.
			if (currentCode.equals(security.getCode())) {
				if (security.isActive()) {
					// This runs on the caller's thread, so the views are filled by the posted
					// update, which gets both the session and the matched security.
					uiHandler.post(new QuoteLoadedUpdate(this, session, security));
				}
				else {
					// For an inactive code the handler first clears the loading state and then
					// shows the unavailable toast, in the order they are posted.
					uiHandler.post(new ClearLoadingState(this));
					uiHandler.post(new ShowUnavailableToast(this));
				}
				return;
			}
		}
	}

	@Override
	public void onStockLoaded(ImageEntry entry) {
	}

	@Override
	public void onImageLoaded(BitmapDrawable image) {
		if (image != null) {
			uiHandler.post(new BackgroundImageUpdate(this, image));
		}
	}

	/** A chart loader failed. */
	@Override
	public void onResult(Object result) {
		// The result itself is not read; every failure report shows the same retry toast.
		uiHandler.post(new ShowRetryToast(this));
	}

	/** A chart of the primary view has loaded (ChartUpdateHandler). */
	public void handleChartUpdate(Object chart) {
		// Posted so the image view is set on the UI thread, whatever thread the loader reports
		// from.
		uiHandler.post(new BitmapApplyTask(this, chart));
	}

	/** A chart of the secondary view has loaded (PriceUpdateHandler). */
	public void handlePriceUpdate(Object chart) {
		uiHandler.post(new SecondaryBitmapApplyTask(this, chart));
	}

	@JavascriptInterface
	@Override
	public void setStockCodeFromWeb(String stockCode) {
		// JavaScript bridge methods are called on a WebView background thread, so the code is
		// parked in the session store and the search is posted to the UI thread.
		SessionStore.getInstance().put("WEB_CALL_NATIVE_STOCK_CODE", stockCode);
		uiHandler.post(new StockCodeApplier(this));
	}

	@JavascriptInterface
	@Override
	public void showDisclaimer() {
		uiHandler.post(new ShowDialogTask(this));
	}

	@JavascriptInterface
	@Override
	public void relogin() {
	}

	@JavascriptInterface
	@Override
	public void playVideo(String url) {
	}

	void clearQuoteFields() {
		// The quote and session are dropped first, so buy and sell clicks do nothing until a new
		// quote is set.
		currentQuote = null;
		accountSession = null;
		TextView[] fields = { nameText, priceText, changeText, openText, highText, lowText, prevCloseText, bidText, askText,
				turnoverText, lotSizeText, rangeText, tradeModeText };
		// Every field in the list must already have been found by initViews; only activeIndicator
		// is checked for null.
		for (TextView field : fields) {
			field.setText("");
		}
		if (activeIndicator != null) {
			activeIndicator.setVisibility(View.GONE);
		}
		buyButton.setEnabled(false);
		sellButton.setEnabled(false);
	}

	void updateQuoteHeader(SecurityInfo quote) {
		nameText.setText(quote.getCode() + " " + quote.getName());
		priceText.setText(PriceFormatter.getInstance().format(PriceFormatter.PRICE, quote.getLastPrice()));
		// The change and its percentage share one field: the change, a space, then the percentage
		// in brackets followed by a % sign.
		changeText.setText(PriceFormatter.getInstance().format(PriceFormatter.CHANGE, quote.getChange()) + " ("
				+ PriceFormatter.getInstance().format(PriceFormatter.CHANGE_PERCENT, quote.getChangePercent()) + "%)");
	}

	void updateQuoteDetails(SecurityInfo quote) {
		bidText.setText(PriceFormatter.getInstance().format(PriceFormatter.BID_ASK, quote.getBid()));
		askText.setText(PriceFormatter.getInstance().format(PriceFormatter.BID_ASK, quote.getAsk()));
		openText.setText(PriceFormatter.getInstance().format(PriceFormatter.PRICE, quote.getOpen()));
		prevCloseText.setText(PriceFormatter.getInstance().format(PriceFormatter.PRICE, quote.getPreviousClose()));
	}

	void updateTradeActions(boolean tradingEnabled, SecurityInfo quote) {
		// Trading needs both the flag and a stock that is not suspended: a suspended stock
		// disables both buttons even when trading is enabled.
		boolean tradable = tradingEnabled && !quote.isSuspended();
		buyButton.setEnabled(tradable);
		sellButton.setEnabled(tradable);
	}

	void updateQuoteStatistics(SecurityInfo quote) {
		highText.setText(PriceFormatter.getInstance().format(PriceFormatter.PRICE, quote.getHigh()));
		lowText.setText(PriceFormatter.getInstance().format(PriceFormatter.PRICE, quote.getLow()));
		turnoverText.setText(PriceFormatter.getInstance().format(PriceFormatter.TURNOVER, quote.getTurnover()));
		lotSizeText.setText(PriceFormatter.getInstance().format(PriceFormatter.VOLUME, (long) quote.getLotSize()));
		// The 52-week range reads low, space, hyphen, space, high.
		rangeText.setText(PriceFormatter.getInstance().format(PriceFormatter.PRICE, quote.getLow52w()) + " - "
				+ PriceFormatter.getInstance().format(PriceFormatter.PRICE, quote.getHigh52w()));
	}

	void updateQuoteChart(SecurityInfo quote) {
		// One error handler serves both loaders, so a failure of either ends in onResult and its
		// retry toast.
		ResultHandler errorHandler = new ResultHandler(this);
		// Each chart loads on its own new thread at its image view's current pixel size; the
		// primary one reports through ChartUpdateHandler, the secondary one through
		// PriceUpdateHandler.
		new Thread(new ChartBitmapLoader(quote.getCode(), PRIMARY_CHART, new ChartUpdateHandler(this), errorHandler, this,
				primaryImageView.getWidth(), primaryImageView.getHeight())).start();
		new Thread(new ChartBitmapLoader(quote.getCode(), SECONDARY_CHART, new PriceUpdateHandler(this), errorHandler, this,
				secondaryImageView.getWidth(), secondaryImageView.getHeight())).start();
	}

	void updateQuoteLinks(SecurityInfo quote) {
		// An indeterminate, cancelable dialog with no title covers the load and replaces any
		// earlier reference in loadingDialog.
		loadingDialog = ProgressDialog.show(this, "", getString(R.string.bmp_quote_loading), true, true);
		// The address joins the API base, path prefix and language with the stock code, the broker
		// id and the fixed a=2 and platform=Android parameters.
		linksView.loadUrl(ApiSettings.baseUrl + ApiSettings.pathPrefix + "/" + ApiSettings.language
				+ "/Fundamental/MarketData?stock_id=" + quote.getCode() + "&b=" + SessionManager.getInstance().getBrokerId()
				+ "&a=2&platform=Android");
	}
}
