/*
 * Shows one stock's snapshot quote across three swipeable tabs: a search runs requestQuote, which
 * asks the quote feed and the chart feed for that code. Feed answers reach onQuote and
 * onStockLoaded on other threads, are filtered down to the searched code and are posted to the UI
 * as tasks. The web tab loads the stock's market data page only when it is opened for a code it
 * has not shown yet, and the menu button first fetches the watchlists, whose answer opens an
 * options dialog. onResume takes a listener id and registers under it; onPause removes the
 * listeners and releases the id.
 */
package com.evvevik.gui.snapshot.quote.activity;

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
import android.view.GestureDetector;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import com.evvevik.d.model.ImageEntry;
import com.evvevik.d.model.StockList;
import com.evvevik.d.model.StockRow;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.buttons.ToolbarButtonFactory;
import com.evvevik.gui.callback.ResultListener;
import com.evvevik.gui.disclaimer.DisclaimerDialog2;
import com.evvevik.gui.handler.ResultHandler;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.settings.ApiSettings;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.snapshot.quote.dialogs.ImageFlipDialog;
import com.evvevik.gui.snapshot.quote.gesture.SwipeTouchListener;
import com.evvevik.gui.snapshot.quote.gesture.TabSwipeListener;
import com.evvevik.h.manager.WatchlistRequests;
import com.evvevik.marketdata.listener.ChartImageListener;
import com.evvevik.marketdata.listener.TickerListener;
import com.evvevik.marketdata.manager.ListenerDispatcher;
import com.evvevik.marketdata.manager.RequestManager;
import com.evvevik.session.SessionManager;
import com.evvevik.util.listener.ActivityCloseListener;
import com.evvevik.util.listener.JavaScriptListener;
import com.evvevik.watchlist.WatchlistCallback;
import com.evvevik.watchlist.WatchlistRecord;
import java.util.ArrayList;

/**
 * Page 202: the snapshot quote of one stock. A search asks the quote feed for the code; the answer
 * fills the detail table and the count of quotes left, and the chart feed sends the day's chart.
 * The three tabs (web page, details, chart) can be swiped. Answers arrive on worker threads and
 * are posted to the UI through the runnables of this package.
 */
public class SnapshotQuotePageActivity extends MTActivity implements TickerListener, ChartImageListener,
		JavaScriptListener, WatchlistCallback, ResultListener, ActivityCloseListener, View.OnClickListener,
		TabHost.OnTabChangeListener {

	/** The page id of the page map. */
	private static final short PAGE_ID = (short) 202;

	/** Chart type the chart dialog opens with (one-day chart). */
	private static final int FIRST_CHART_TYPE = 2000305;

	/** Static so the picture listeners of this package can close it. */
	static ProgressDialog progressDialog;

	/**
	 * Package-private, so this package's runnables can read and set them; the private fields below
	 * are used only in this class.
	 */
	TextView countView;
	TextView countLabel;
	View detailTable;
	TextView statusView;
	String defaultStatus;
	ImageView chartView;
	View extraView;
	EditText stockCodeInput;
	Button searchButton;
	DisclaimerDialog2 disclaimerDialog;

	/**
	 * quoteData is nulled by clearQuoteViews, after which updateVolumeView shows an empty volume.
	 */
	StockRow quoteData;
	StockList quoteBatch;

	private TextView titleView;
	private TextView highView;
	private TextView priceView;
	private TextView askView;
	private TextView bidView;
	private TextView timeView;
	private TextView volumeView;
	private Button menuButton;
	private TabHost tabHost;
	private WebView webView;

	private Handler uiHandler;
	/** -1 while no id is held: onResume takes one, onPause gives it back. */
	private byte subscriptionId = -1;
	/** The five-digit code last searched, null before the first search. */
	private String currentCode = null;
	/** The code whose page the web tab last loaded, null before the first load. */
	private String webCode = null;
	/** True from a search until its answer. */
	private volatile boolean waiting = false;

	public SnapshotQuotePageActivity() {
		super(PAGE_ID);
	}

	/**
	 * Only forgets the dialog reference; it does not dismiss it.
	 */
	static void clearProgressDialog() {
		progressDialog = null;
	}

	@Override
	public void onCreate(Bundle bundle) {
		setContentView(R.layout.snapshot_quote_page);
		uiHandler = new Handler();
		super.onCreate(bundle);
	}

	@Override
	protected void initViews() {
		stockCodeInput = (EditText) findViewById(R.id.snapshot_quote_code_input);
		searchButton = (Button) findViewById(R.id.snapshot_quote_search_button);
		menuButton = (Button) findViewById(R.id.snapshot_quote_menu_button);
		countView = (TextView) findViewById(R.id.snapshot_quote_count);
		countLabel = (TextView) findViewById(R.id.snapshot_quote_count_label);
		statusView = (TextView) findViewById(R.id.snapshot_quote_status);
		detailTable = findViewById(R.id.snapshot_quote_detail_table);
		titleView = (TextView) findViewById(R.id.snapshot_quote_title);
		priceView = (TextView) findViewById(R.id.snapshot_quote_price);
		highView = (TextView) findViewById(R.id.snapshot_quote_high);
		askView = (TextView) findViewById(R.id.snapshot_quote_ask);
		bidView = (TextView) findViewById(R.id.snapshot_quote_bid);
		timeView = (TextView) findViewById(R.id.snapshot_quote_time);
		volumeView = (TextView) findViewById(R.id.snapshot_quote_volume);
		extraView = findViewById(R.id.snapshot_quote_suspended);
		chartView = (ImageView) findViewById(R.id.snapshot_quote_chart);
		webView = (WebView) findViewById(R.id.snapshot_quote_web_view);

		searchButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		chartView.setOnClickListener(this);
		// Tapping the chart does nothing while it is disabled; clearQuoteViews disables it too.
		chartView.setEnabled(false);
		defaultStatus = getString(R.string.snapshot_quote_status_ready);

		tabHost = (TabHost) findViewById(R.id.snapshot_quote_tab_host);
		tabHost.setup();
		// Tabs are added in the order web, detail, chart, and the label array in
		// refreshLocalizedViews must keep the same order.
		tabHost.addTab(tabHost.newTabSpec("web").setIndicator(getString(R.string.snapshot_quote_tab_web))
				.setContent(R.id.snapshot_quote_web_view));
		tabHost.addTab(tabHost.newTabSpec("detail").setIndicator(getString(R.string.snapshot_quote_tab_detail))
				.setContent(R.id.snapshot_quote_detail_tab));
		tabHost.addTab(tabHost.newTabSpec("chart").setIndicator(getString(R.string.snapshot_quote_tab_chart))
				.setContent(R.id.snapshot_quote_chart));
		// The page opens on the detail tab; the listener is set only afterwards, so neither adding
		// the tabs nor this selection calls onTabChanged.
		tabHost.setCurrentTab(1);
		tabHost.setOnTabChangedListener(this);

		// One detector, which switches tabs, is shared by the detail table and the chart, so a
		// swipe on either changes the tab.
		GestureDetector detector = new GestureDetector(this, new TabSwipeListener(tabHost));
		detailTable.setOnTouchListener(new SwipeTouchListener(detailTable, detector));
		chartView.setOnTouchListener(new SwipeTouchListener(chartView, detector));

		webView.getSettings().setJavaScriptEnabled(true);
		// The web page may call this activity's @JavascriptInterface methods through the object
		// named Android.
		webView.addJavascriptInterface(this, "Android");
		webView.setPictureListener(new PageDrawListener(this));

		// Until a quote is shown the detail table stays hidden and its fields blank.
		detailTable.setVisibility(View.GONE);
		clearQuoteViews();
	}

	@Override
	public void onResume() {
		EventBus.getInstance().register(PAGE_ID, this);
		// A second onResume without an onPause keeps the id already held.
		if (subscriptionId == -1) {
			subscriptionId = PreferenceStore2.getInstance().nextId();
		}
		// Both listeners are keyed by this id, and onPause removes them under the same id before
		// releasing it.
		ListenerDispatcher.getInstance().addTickerListener(subscriptionId, this);
		ListenerDispatcher.getInstance().addChartListener(subscriptionId, this);
		super.onResume();
		refreshLocalizedViews();
		// A code handed over from a web page is searched at once.
		uiHandler.post(new StockCodeTask(this));
	}

	@Override
	public void onPause() {
		EventBus.getInstance().unregister(PAGE_ID);
		ListenerDispatcher.getInstance().removeTickerListener(subscriptionId);
		ListenerDispatcher.getInstance().removeChartListener(subscriptionId);
		PreferenceStore2.getInstance().releaseId(subscriptionId);
		// Resetting to -1 makes the next onResume take a fresh id.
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
		// Old header views are removed first so repeated resumes do not stack toolbars; the footer
		// is then shown only with the MT_TELETEXT or MT_SNAPSHOT_I permission.
		ToolbarButtonFactory.getInstance().buildButtons(this, header, (short) 2, this);
		// The index bar shows again after the More page hid it, as on the watchlist page.
		parentTab.getFooter().setVisibility(SessionManager.getInstance().getPermissions().contains("MT_TELETEXT")
				|| SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I") ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void refreshData() {
		// Nothing is refreshed before the first search; afterwards the last code is asked for
		// again.
		if (currentCode != null) {
			requestQuote(currentCode);
		}
	}

	@Override
	protected void refreshLocalizedViews() {
		searchButton.setText(R.string.snapshot_quote_search);
		menuButton.setText(R.string.snapshot_quote_menu);
		// A language chosen on the settings page while this page waits in its tab reaches it here, on resume.
		stockCodeInput.setHint(R.string.snapshot_quote_code_hint);
		// defaultStatus is read again so it follows the new language.
		defaultStatus = getString(R.string.snapshot_quote_status_ready);
		AndroidHelper.setTabLabels(tabHost, new int[] { R.string.snapshot_quote_tab_web, R.string.snapshot_quote_tab_detail, R.string.snapshot_quote_tab_chart });
		// Each caption stands just before its value in the row.
		int[][] captions = { { R.id.snapshot_quote_price, R.string.snapshot_quote_price_label },
				{ R.id.snapshot_quote_high, R.string.snapshot_quote_high_label }, { R.id.snapshot_quote_bid, R.string.snapshot_quote_bid_label },
				{ R.id.snapshot_quote_ask, R.string.snapshot_quote_ask_label }, { R.id.snapshot_quote_volume, R.string.snapshot_quote_volume_label },
				{ R.id.snapshot_quote_time, R.string.snapshot_quote_time_label } };
		AndroidHelper.setCaptions(this, captions);
	}

	@Override
	public void onClick(View view) {
		if (view == searchButton) {
			String input = stockCodeInput.getText().toString().trim();
			// Only one to five digits above zero pass: 12 and 00012 do, while 0, 123456 and 1a do
			// not; five digits cannot overflow parseInt.
			if (input.matches("[0-9]{1,5}") && Integer.parseInt(input) > 0) {
				// The formatted code is kept in currentCode, which onQuote, onStockLoaded and
				// onTabChanged compare against.
				currentCode = PriceFormatter.getInstance().format(PriceFormatter.STOCK_CODE, Long.parseLong(input));
				stockCodeInput.setText(currentCode);
				requestQuote(currentCode);
			}
			else {
				// Refused input only shows a hint; currentCode keeps the previous search.
				uiHandler.post(new NotifyHintTask(this));
			}
		}
		else if (view == menuButton) {
			// The options dialog opens once the user's watchlists are known.
			WatchlistRequests.requestWatchlists(this);
		}
		else if (view == chartView && currentCode != null) {
			// The chart dialog opens on the searched code with FIRST_CHART_TYPE, and its failures
			// are reported to this activity through the ResultHandler.
			new ImageFlipDialog(this, new ResultHandler(this), currentCode, FIRST_CHART_TYPE, false, false).show();
		}
	}

	/** Asks the quote feed for the code's quote and the chart feed for its chart. */
	private void requestQuote(String code) {
		// Set before sending, so onQuote accepts a rowless error answer for this search.
		waiting = true;
		if (statusView != null) {
			statusView.setText(R.string.snapshot_quote_status_loading);
		}
		// Uses the stored snapshot request language, or tc when none is stored.
		String language = PreferenceStore.getString(this, SessionToken.token, "SNAPSHOT_REQUEST_LANGUAGE", "tc");
		ArrayList<String> codes = new ArrayList<String>();
		codes.add(code);
		ArrayList<String> types = new ArrayList<String>();
		types.add("A1");
		types.add("Q3");
		// The MT_SNAPSHOT_I permission goes along as a flag, with the broker id, the quote user id
		// and the getTgt value.
		RequestManager.requestQuotes(SessionManager.getInstance().getBrokerId(),
				SessionManager.getInstance().getQuoteUserId(), SessionManager.getInstance().getTgt(), language,
				SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I"), codes, types);
		// An image view that has not been measured reports 0, and the chart is then asked for at
		// 320 by 240.
		RequestManager.getInstance().requestChart(code, language, chartView.getWidth() > 0 ? chartView.getWidth() : 320,
				chartView.getHeight() > 0 ? chartView.getHeight() : 240);
	}

	@Override
	public void onQuote(StockList stockList) {
		// A null list is ignored, so any wait stays set.
		if (stockList == null) {
			return;
		}
		// The count is updated from every list, even one answering another page.
		uiHandler.post(new CountUpdateTask(this, stockList));
		ArrayList<StockRow> rows = stockList.getItems();
		// Only the first row is looked at.
		StockRow row = rows == null || rows.isEmpty() ? null : rows.get(0);
		// Other pages' answers reach this listener too: only a row of the searched code, or an
		// error answer while this page waits, is taken.
		if (row == null ? !waiting : !row.getSymbol().equals(currentCode)) {
			// Example: with code B searched, a row for code A is dropped after the count update; a
			// rowless answer passes only while waiting is true.
			return;
		}
		// Cleared before posting, so a later rowless answer is no longer taken as this search's
		// error.
		waiting = false;
		if (row == null || "-".equals(row.getName())) {
			// An unknown code comes back with no name; an error answer has no row at all.
			uiHandler.post(new HideLoadingTask(this));
			uiHandler.post(new NotifyTextTask(this));
		}
		else {
			// The posted update gets both the row and the whole list.
			uiHandler.post(new QuoteUpdateTask(this, row, stockList));
		}
	}

	@Override
	public void onStockLoaded(ImageEntry entry) {
		// Other pages' charts reach this listener too: only the searched code's is shown.
		if (entry.getCode() != null && entry.getCode().equals(currentCode)) {
			// An entry with a null code is skipped; a matching image takes the same path as a
			// plain image load.
			onImageLoaded(entry.getImage());
		}
	}

	@Override
	public void onImageLoaded(BitmapDrawable image) {
		// A null image is dropped with no message.
		if (image != null) {
			uiHandler.post(new ImageSetTask(this, image));
		}
	}

	/** The chart dialog's loader failed. */
	@Override
	public void onResult(Object result) {
		uiHandler.post(new NotifyErrorTask(this));
	}

	@Override
	public void onRecordsLoaded(ArrayList<WatchlistRecord> list) {
		// Posted so the options dialog is created on the UI thread.
		uiHandler.post(new ResultDialogTask(this, list, this));
	}

	@Override
	public void onError(int code) {
		// The error code is not read; every watchlist failure shows the same error notice.
		uiHandler.post(new NotifyErrorTask(this));
	}

	@Override
	public void onRecordLoaded(WatchlistRecord record) {
	}

	@Override
	public void onRecordSaved(WatchlistRecord record) {
	}

	@Override
	public void onRecordUpdated(WatchlistRecord record) {
	}

	@Override
	public void onTabChanged(String tabId) {
		if ("web".equals(tabId) && currentCode != null && !currentCode.equals(webCode)) {
			// webCode is set before loading, so returning to the web tab for the same code does
			// not reload: after 00012 loads, going to details and back loads nothing until a
			// search changes currentCode.
			webCode = currentCode;
			// An indeterminate, cancelable dialog covers the load and replaces any earlier
			// reference in progressDialog.
			progressDialog = ProgressDialog.show(this, "", getString(R.string.snapshot_quote_status_loading), true, true);
			// Unlike the BMP links page, this address also carries the quote user id and the
			// getTgt value.
			webView.loadUrl(ApiSettings.baseUrl + ApiSettings.pathPrefix + "/" + ApiSettings.language
					+ "/Fundamental/MarketData?stock_id=" + currentCode + "&b=" + SessionManager.getInstance().getBrokerId()
					+ "&u=" + SessionManager.getInstance().getQuoteUserId() + "&tgt=" + SessionManager.getInstance().getTgt()
					+ "&a=2&platform=Android");
		}
	}

	@JavascriptInterface
	@Override
	public void setStockCodeFromWeb(String stockCode) {
		// Bridge methods run on a WebView background thread, so the code is parked in the session
		// store and its search is posted to the UI thread.
		SessionStore.getInstance().put("WEB_CALL_NATIVE_STOCK_CODE", stockCode);
		uiHandler.post(new StockCodeTask(this));
	}

	@JavascriptInterface
	@Override
	public void showDisclaimer() {
		// Showing the dialog is likewise posted to the UI thread.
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

	void clearQuoteViews() {
		// The volume view is not blanked here; updateVolumeView blanks it once quoteData is null.
		titleView.setText("");
		priceView.setText("");
		highView.setText("");
		askView.setText("");
		bidView.setText("");
		timeView.setText("");
		// Only extraView is checked for null; the other views must already have been found by
		// initViews.
		if (extraView != null) {
			extraView.setVisibility(View.GONE);
		}
		// No other stock's chart stays under an unknown code.
		chartView.setBackgroundResource(android.R.color.transparent);
		// Chart taps are ignored again after a clear.
		chartView.setEnabled(false);
		quoteData = null;
	}

	void updateVolumeView() {
		volumeView.setText(quoteData == null ? "" : PriceFormatter.getInstance().format(PriceFormatter.VOLUME, quoteData.getVolume()));
	}

	void updateTitleBar(StockRow row) {
		// Symbol and name are joined by one space.
		titleView.setText(row.getSymbol() + " " + row.getName());
	}

	void updateHighView(StockRow row) {
		highView.setText(PriceFormatter.getInstance().format(PriceFormatter.PRICE, row.getHigh()));
	}

	void updatePriceView(boolean realtime, StockRow row) {
		String price = PriceFormatter.getInstance().format(PriceFormatter.PRICE, row.getLastPrice());
		// A quote that is not real-time gets the delayed label after one space.
		priceView.setText(realtime ? price : price + " " + getString(R.string.snapshot_quote_delayed));
	}

	void updateAskView(StockRow row) {
		askView.setText(PriceFormatter.getInstance().format(PriceFormatter.BID_ASK, row.getAsk()));
	}

	void updateBidView(StockRow row) {
		bidView.setText(PriceFormatter.getInstance().format(PriceFormatter.BID_ASK, row.getBid()));
	}

	void updateTimeView(StockRow row) {
		// The last update text is shown as received, with no formatting.
		timeView.setText(row.getLastUpdate());
	}
}
