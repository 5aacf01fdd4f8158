/*
 * Shows fundamental data for one stock in a WebView and keeps a quote header for it current.
 * Search normalizes the entered code, requests a quote whose reply arrives through onQuote, and
 * loads a server page whose section comes from the finance tab chosen in onCheckedChanged.
 * onResume registers ticker and watchlist listeners under a subscription id that onPause releases.
 * The WebView is rebuilt on each resume, search, field touch and tab change. The watchlist button
 * adds the code either to a locally stored list or to a server watchlist, and results are reported
 * as toasts.
 */
package com.evvevik.gui.snapshot.fundamental.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.util.common.EventBus;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.marketdata.listener.TickerListener;
import com.evvevik.marketdata.manager.ListenerDispatcher;
import com.evvevik.marketdata.manager.RequestManager;
import com.evvevik.d.model.StockList;
import com.evvevik.d.model.StockRow;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.buttons.ToolbarButtonFactory;
import com.evvevik.gui.disclaimer.DisclaimerDialog2;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.settings.ApiSettings;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.snapshot.fundamental.dialog.MenuDialog;
import com.evvevik.gui.streamer.fundamental.cache.FundamentalPageCache;
import com.evvevik.gui.view.ScrollableRadioTabs;
import com.evvevik.gui.view.keyboard.listener.KeyPressListener;
import com.evvevik.gui.view.keyboard.overlay.KeyboardOverlay;
import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.gui.view.LoadErrorWebViewClient;
import com.evvevik.watchlist.WatchlistCallback;
import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.h.listener.WatchlistListener;
import com.evvevik.h.manager.WatchlistManager;
import com.evvevik.h.manager.WatchlistRequests;
import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.session.SessionManager;
import com.evvevik.util.store.PreferenceStore2;
import com.evvevik.util.common.PriceFormatter;
import com.evvevik.util.listener.ActivityCloseListener;
import com.evvevik.util.listener.JavaScriptListener;

import java.util.ArrayList;

public class SnapshotFundamentalPageActivity extends MTActivity implements
		View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener,
		View.OnLongClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener,
		TickerListener, KeyPressListener, WatchlistListener, WatchlistCallback, JavaScriptListener, ActivityCloseListener {
	
	/**
	 * Query section of the fundamental URL, including its trailing "?"; being static, it is shared
	 * by every instance, and it stays empty until a finance tab is selected.
	 */
	private static String urlSection = "";
	
	private ScrollableRadioTabs financeMenu;
	private RadioGroup infoTypeGroup;
	private EditText stockCodeInput;
	private ScrollableRadioTabs marketInfoMenu;
    private RadioGroup marketInfoGroup;
	
	private Button searchButton;
	
	private FrameLayout webContainer;
	private WebView webView2;
	
	
	private TabHost tabHost;
	private TabHolder parentTab;
	private Button backButton;
	private Button watchlistButton;

	Button menuButton;
	
	private Handler quoteUpdateHandler = null;
	/**
	 * Subscription id for the ticker and watchlist listeners; -1 means none is held, and onPause
	 * returns the id and resets it so the next onResume takes a fresh one.
	 */
	private byte subscriptionType = -1;
	/**
	 * Set when the watchlist button is pressed before the watchlists have loaded; notifyChanged
	 * shows the list dialog and clears the flag once they arrive.
	 */
	private boolean pendingListDialog = false;
	/**
	 * Normalized code of the last search, or "" when there is none or the input could not be
	 * parsed; onQuote drops quotes for any other symbol.
	 */
	private String currentStockCode = "";
	
	/**
	 * Read by QuoteUpdateRunnable to show the stock name.
	 */
	TextView nameView = null;
	
	private RelativeLayout contentLayout = null;
	/**
	 * Receives work from JavaScript interface calls, which arrive off the main thread, and runs it
	 * on the thread that called initViews.
	 */
	private Handler uiHandler = null;

	/**
	 * Static so that the latest loading dialog can be dismissed from onPause, from
	 * onCheckedChanged and through clearProgressDialog.
	 */
	static ProgressDialog progressDialog;

	/**
	 * Constructor
	 */
	public SnapshotFundamentalPageActivity() {
		// The same page id is used to register and unregister with EventBus.
		super((short) 105);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		
		/**
		 * set the content layout first
		 */
		this.setContentView(R.layout.snapshot_fundamental_page);
		super.onCreate(savedInstanceState);
		
		/* initialize the contentLayout */
		try{
			contentLayout = (RelativeLayout)findViewById(R.id.content_layout);
			contentLayout.setVisibility(View.VISIBLE);
			
			TextView statusText = (TextView)findViewById(R.id.status_text);
			statusText.setText(getText(R.string.page_title));
			
			nameView = (TextView)findViewById(R.id.name_text);
		}catch(Exception e){
			
		}
		
		// Created on the thread running onCreate, so runnables posted from onQuote update the
		// views on that thread.
		quoteUpdateHandler = new Handler();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {

		// Requires initViews to have run, since marketInfoMenu and financeMenu are created there.
		marketInfoGroup = marketInfoMenu.setItems(new Short[] { (short) 28, (short) 29, (short) 30, (short) 32});
		marketInfoGroup.setOnCheckedChangeListener(this);

		/* create radio group for the primary menu list */
		infoTypeGroup = financeMenu.setItems(new Short[] { (short) 33, (short) 34, (short) 35, (short) 36,
				(short) 37, (short) 38, (short) 39 });
		infoTypeGroup.setOnCheckedChangeListener(this);

		/**
		 * register this page
		 */
		EventBus.getInstance().register((short) 105, this);
		
		refreshLocalizedViews();
		
		/**
		 * Obtain a subscription type then register for subscription
		 */
		if (subscriptionType == -1) {
			subscriptionType = PreferenceStore2.getInstance().nextId();
		}
		
		// Register a listener for receiving updates to a specific stock ticker
		ListenerDispatcher.getInstance().addTickerListener(subscriptionType, this);

		// Register for getting library record from cache
		WatchlistManager.getInstance().addListener(subscriptionType, this);

		
		// The listener is detached while clearing so that the clear does not reach
		// onCheckedChanged, which for this group would switch to the market information tab.
		if (marketInfoGroup != null && marketInfoGroup.getChildCount() > 0) {
			marketInfoGroup.setOnCheckedChangeListener(null);
			marketInfoGroup.clearCheck(); //clear the menu
			marketInfoGroup.setOnCheckedChangeListener(this);
		}
		
		super.onResume();
		
		// The default finance tab is selected before createWebView runs. If this changes the
		// check, onCheckedChanged finds webView2 still null (it starts null and onPause destroys
		// it), so it only sets urlSection and loads nothing.
		if (infoTypeGroup != null)
			infoTypeGroup.getChildAt(0).performClick(); //set default menu
		
		createWebView();
		
		/* set onTouch listener */
		if (stockCodeInput != null)
			stockCodeInput.setOnTouchListener(this);
		
		
	}

	@Override
	public void onPause() {
		
		/**
		 * Remove listener for events sent from services
		 */
		EventBus.getInstance().unregister((short) 105);
		// Unregistering uses subscriptionType before it is released and reset below; after the
		// reset the id would be lost.
		ListenerDispatcher.getInstance().removeTickerListener(subscriptionType);

		// Remove listener registered for cache
		WatchlistManager.getInstance().removeListener(subscriptionType);
		PreferenceStore2.getInstance().releaseId(subscriptionType);
		
		subscriptionType = -1;
		
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
			
		// Destroys the WebView so none is kept while paused; onResume builds a new one.
		clearWebView();
		
		/* remove onTouch listener */
		stockCodeInput.setOnTouchListener(null);
		KeyboardOverlay.getInstance().hide();
		
		super.onPause();
		
	}

	@Override
	public final void closeActivity() {
		finish();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		// Enter on a non-empty stock code field runs the search; returning false lets the key
		// event continue to default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && v == stockCodeInput
				&& keyCode == KeyEvent.KEYCODE_ENTER && stockCodeInput != null && stockCodeInput.getText().toString() != null &&
				! "".equalsIgnoreCase(stockCodeInput.getText().toString()) && searchButton != null) {
			searchButton.performClick();
		}
		return false;
	}

	@Override
	protected final void resumeSession() {

		// Requires the "parent_tab" extra; its footer is set here and its header is rebuilt in
		// refreshData.
		parentTab = (TabHolder) getIntent().getSerializableExtra("parent_tab");
		tabHost = parentTab.getActivity().getTabHost();

		// The footer is shown when the user holds MT_TELETEXT or MT_SNAPSHOT_I, and hidden
		// otherwise.
		if (SessionManager.getInstance().getPermissions().contains("MT_TELETEXT")) {
			this.parentTab.getFooter().setVisibility(View.VISIBLE);
		} else if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I")) {
			this.parentTab.getFooter().setVisibility(View.VISIBLE);
		} else {
			this.parentTab.getFooter().setVisibility(View.GONE);
		}
	}

	@Override
	protected final void refreshData() {
		final View titleBarView = this.parentTab.getHeader();
		/* remove all views in the title bar */
		((RelativeLayout) titleBarView).removeAllViewsInLayout();
		// Rebuilds the toolbar in the cleared header; the back, watchlist and menu buttons are
		// then found by fixed ids and matched by identity in onClick.
		final View title = ToolbarButtonFactory.getInstance().buildButtons(this,
				titleBarView, (short) 22, this);
		this.backButton = (Button) title
				.findViewById(102);
		this.watchlistButton = (Button) title
				.findViewById(101);
		this.menuButton = (Button) title
				.findViewById(107);
	}

	@Override
	protected final void initViews() {

		/* init ui handler */
		uiHandler = new Handler();
		
		final View marketInfoMenuButtonContainer = findViewById(R.id.market_info_menu);
		marketInfoMenu = new ScrollableRadioTabs(this,
				marketInfoMenuButtonContainer);
		
		final View titleBar = findViewById(R.id.title_bar);
		stockCodeInput = (EditText) titleBar
				.findViewById(R.id.stock_code_input);
		// Touches on the field go to onTouch, which opens the keyboard overlay.
		stockCodeInput.setOnFocusChangeListener(this);
		stockCodeInput.setOnClickListener(this);
		stockCodeInput.setOnTouchListener(this);
		stockCodeInput.setOnKeyListener(this);
		searchButton = (Button) titleBar.findViewById(R.id.search_button);
		searchButton.setOnClickListener(this);

		final View menuButtonContainer = findViewById(R.id.fundamental_menu);
		financeMenu = new ScrollableRadioTabs(this,
				menuButtonContainer);
		webContainer = (FrameLayout)findViewById(R.id.web_container);

		stockCodeInput.setText("");

	}

	/** Forgets the dismissed loading dialog. */
	static void clearProgressDialog() {
		progressDialog = null;
	}

	private void clearWebView() {
		// The view is detached from its container before destroy is called on it.
		webContainer.removeAllViews();
		
		if(webView2 != null){
			webView2.destroy();
			webView2 = null;
		}
		
		// Only a hint to the runtime to reclaim the destroyed view.
		System.gc();
	}

	 @SuppressLint("SetJavaScriptEnabled") 
	private void createWebView() {

		/* web view to load web content for fundamental data */
		 webView2= new WebView(getApplicationContext());
		 webView2.getSettings().setJavaScriptEnabled(true);
		 webView2.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		 // Exposes this activity's @JavascriptInterface methods to page scripts under the name
		 // "Android"; showDisclaimer is the only one with a body.
		 webView2.addJavascriptInterface(this, "Android");
		 webView2.setOnLongClickListener(this);
		 
		 LoadErrorWebViewClient client = new LoadErrorWebViewClient(this);  

		 webView2.setWebViewClient(client);
		 webView2.setPictureListener(new PicturePageListener(this));
		 
		 webContainer.addView(webView2);
	}

	/**
	 * Construct the request URL by the stock code
	 */
	private static String buildUrl(String id) {
		// Example: with urlSection "BalSheet?" and id "00005", the result is base, prefix, "/",
		// language, then
		// "/Fundamental/BalSheet?stock_id=00005&b=<broker>&u=<user>&tgt=<tgt>&a=2&realtime=…&platform=Android&rate=10".
		// Before any tab is chosen the section is empty and the path runs straight into
		// "stock_id=". realtime is "0" for users with MT_SNAPSHOT_I and "1" otherwise.
		final StringBuilder url = new StringBuilder();
		url.append(ApiSettings.baseUrl)
				.append(ApiSettings.pathPrefix).append("/")
				.append(ApiSettings.language).append("/").append("Fundamental/")
				.append(urlSection).append("stock_id=").append(id)
				.append("&b=").append(SessionManager.getInstance().getBrokerId())
				.append("&u=").append(SessionManager.getInstance().getQuoteUserId())
				.append("&tgt=").append(SessionManager.getInstance().getTgt())
				.append("&a=2")
				.append("&realtime=")
				.append(SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I") ? "0" : "1")
				.append("&platform=Android")
				.append("&rate=10");
		return url.toString();
	}

	private void showProgress() {
		/* init progress dialog */		
		if (progressDialog == null)					
			progressDialog = new ProgressDialog(this.getParent());		
		
		// Whenever the tracked dialog is not showing, a new indeterminate, cancelable one is shown
		// for this activity and replaces it in the field, so only the latest is tracked.
		if(progressDialog != null && !progressDialog.isShowing()){
			progressDialog = ProgressDialog.show(this,
					null, getText(R.string.loading_message), true, true); 
		}
	}

	@Override
	protected final void refreshLocalizedViews() {
		
		if(searchButton != null)
			searchButton.setText(getResources().getText(R.string.search_label));
	}

	@Override
	public void onClick(final View v) {
		if (v == searchButton) {

			// Empty input does nothing: there is no quote request and no page load.
			if (stockCodeInput != null && !"".equalsIgnoreCase(stockCodeInput.getText().toString())) {
				/*
				 * hide the soft input keyboard
				 */
				final InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchButton.getApplicationWindowToken(),
						2);
				
				/* show progress bar */
				showProgress();
				
				try {
					// Example: input "5" is parsed to 5, reformatted with PriceFormatter, and the
					// formatted text replaces the input. Non-numeric input is left as typed and
					// sets the current code to "", so onQuote then matches only a symbol equal to
					// "".
					this.currentStockCode = PriceFormatter.getInstance().format(1, Integer.valueOf(stockCodeInput.getText().toString()));
					stockCodeInput.setText(this.currentStockCode);
				} catch (Exception e) {
					this.currentStockCode = "";
				}

				/* save current stock code for watching */
				SessionStore.getInstance().put(
						"FUNDAMENTAL_PAEG_CURRENT_WATCHING_STOCK",
						this.currentStockCode);
				
			    /**
			     * Make a quote request to get and display 
			     * stock name for user to double check the correctness of user input
			     * 
			     */
			    ArrayList<String> stockCodes = new ArrayList<String>();
			    // The quote is requested for the normalized code, which was also just stored in
			    // the session for the watchlist button; an empty code is still requested.
			    stockCodes.add(this.currentStockCode);
			    
			    ArrayList<String> fieldCodes = new ArrayList<String>();
			   
			    // Quote fields requested for the header; the reply comes back through onQuote.
			    fieldCodes.add("A1");
			    fieldCodes.add("Q3");
			    fieldCodes.add("Q11");
			    fieldCodes.add("Q12");
				// The language comes from the stored snapshot language preference, or "tc" when
				// none is stored.
				RequestManager.requestQuotes(SessionManager.getInstance().getBrokerId(), 
						SessionManager.getInstance().getQuoteUserId(),
						SessionManager.getInstance().getTgt(),
						PreferenceStore.getString(this, 
								SessionToken.token, 
								"SNAPSHOT_REQUEST_LANGUAGE", "tc"), 
						false, 
						stockCodes, fieldCodes);
			    
			    
				// A fresh WebView is built for every search. It loads from the input text, which
				// holds the formatted code when parsing succeeded.
				clearWebView();
				createWebView();
				webView2.loadUrl(buildUrl(stockCodeInput.getText().toString()));
				
				KeyboardOverlay.getInstance().hide();
			}
		} else if (v == backButton) {
			if (MenuConfig.isInPrimaryList((short) 13)) {

				KeyboardOverlay.getInstance().hide();

				// Back works only when the menu entry is in the primary list; it clicks the tab
				// just before MenuConfig.dividerIndex.
				parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.dividerIndex - 1).performClick();
			}
		} else if (v == this.watchlistButton) {

			String stockCode = String.valueOf(SessionStore
					.getInstance().get(
							"FUNDAMENTAL_PAEG_CURRENT_WATCHING_STOCK"));

			if (stockCode != null) {
				// Users with MT_SNAPSHOT_BMP keep their list in local preferences; all other users
				// go through the server watchlist.
				try {

					/* assemble BMP data from stock code */
					if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")) {

						/* convert stock code to integer for id */
						int stockCodeId = Integer.parseInt(stockCode);
						
						String defaultBmpWatchlistName = "bmp_watchlist";
						// Seeds a default list name under the login id if none is stored; the list
						// content itself is keyed by the quote user id.
						if(PreferenceStore.getString(this, SessionToken.token, AppConfig.getInstance().getLoginId()+"|BMP_WATCHLIST_NAME_KEY", "").equals(""))
							PreferenceStore.putString(this, SessionToken.token, AppConfig.getInstance().getLoginId()+"|BMP_WATCHLIST_NAME_KEY", defaultBmpWatchlistName);
						String bmpWatchlistContent = PreferenceStore.getString(this, SessionToken.token, SessionManager.getInstance().getQuoteUserId()+"|BMP_WATCHLIST_CONTENT_KEY", "");

						if(! bmpWatchlistContent.equals("")){
							/* entries are stored as "index,stockCode;" */
							String nonEmptyListRegionArray[] = bmpWatchlistContent.split(";");
							if(nonEmptyListRegionArray.length > 0){
								
								// Example: "0,5;1,700;" splits into "0,5" and "1,700", and the
								// last entry's index, 1, is the base for the next entry. A last
								// entry without a comma leaves the list unchanged and shows no
								// message.
								String lastItem[] = nonEmptyListRegionArray[nonEmptyListRegionArray.length - 1].split(",");
								if(lastItem.length > 1){						
									int lastWatchlistIndex = Integer.parseInt(lastItem[0]);
									
									// Indices start at 0 and grow by one, so entries with indices
									// 0 to 19 can be added; a last index of 19 or more rejects the
									// add with the limit toast.
									if (lastWatchlistIndex > 18) {
										limitHandler.post(new AddFailedToastRunnable(this));
									}else if(isInWatchlist(nonEmptyListRegionArray, stockCodeId)) {
								
										duplicateHandler.post(new AlreadyAddedToastRunnable(this));	
									}else {
										
										// Example: adding 88 to "0,5;1,700;" saves
										// "0,5;1,700;2,88;".
										bmpWatchlistContent = bmpWatchlistContent + Integer.toString(lastWatchlistIndex + 1) + "," + Integer.toString(stockCodeId) + ";";
										PreferenceStore.putString(this, SessionToken.token, SessionManager.getInstance().getQuoteUserId()+"|BMP_WATCHLIST_CONTENT_KEY", bmpWatchlistContent);
										
										mainHandler.post(new UpdatedToastRunnable(this));
									}	
								}
								
							}
							
						}else {							
							// The first entry always gets index 0, for example "0,5;".
							bmpWatchlistContent = bmpWatchlistContent + Integer.toString(0) + "," + Integer.toString(stockCodeId) + ";";
							PreferenceStore.putString(this, SessionToken.token, SessionManager.getInstance().getQuoteUserId()+"|BMP_WATCHLIST_CONTENT_KEY", bmpWatchlistContent);
							
							mainHandler.post(new UpdatedAltToastRunnable(this));						
						}
								

					} else {												
						int symbolId = Integer.parseInt(stockCode);
						// The code is remembered in FundamentalPageCache as the current page;
						// onRecordSaved and notifyChanged read it back.
						FundamentalPageCache.getInstance(this).setCurrentPage(symbolId);
						if (FundamentalPageCache.getInstance(this).hasSavedPortfolio()) {
							int watchlistId = FundamentalPageCache.getInstance(this).getSavedPortfolio();
							// With a saved portfolio, the record is requested directly, with this
							// page as callback.
							WatchlistRequests.getInstance().requestWatchlist(this, watchlistId);
						} else {
							ArrayList<WatchlistRecord> libraryRecords = WatchlistManager.getInstance().getWatchlists();
							// The watchlists are not loaded yet, so the dialog is deferred to
							// notifyChanged.
							if (libraryRecords == null) {
								/* show the list dialog once the records are available */
								pendingListDialog = true;
							} else {
								try {
									if (libraryRecords.isEmpty()) {
										// The boolean tells MenuDialog whether any watchlist
										// exists.
										new MenuDialog(this, this, false, symbolId).show();
									} else {
										new MenuDialog(this, this, true, symbolId).show();
									}
								} catch (Exception ignored) {
								}
							}
						}
					}
				} catch (Exception e) {
					// Parse failures of the code or of stored entries end here without changing
					// the list.
					e.printStackTrace();
				}

				KeyboardOverlay.getInstance().hide();
			}

		}
		else if (v == this.menuButton) {
			
			// The disclaimer is shown only while the streamer tab context is stored in the
			// session.
			Context parentContext = (Context) SessionStore
					.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
			
			if (parentContext != null) {				
				KeyboardOverlay.getInstance().hide();
				
				try{
					DisclaimerDialog2 objDisclaimer = new DisclaimerDialog2(this);
					objDisclaimer.show();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}


	}

	@Override
	public boolean onLongClick(View v) {
		// Consuming the long click suppresses the WebView's default long-press handling.
		if(v == webView2)
			return true; // disable long click menu of WebView
		else
			return false;		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

        if (group == marketInfoGroup) {
        	
        	/* dismiss progress bar when switching to other tabs */
        	if (progressDialog != null && progressDialog.isShowing()) {
        		progressDialog.dismiss();
			}
        	
			// The checked id is put into the parent's intent under mkt_info_sub_menu_checked_index
			// before the primary tab for that menu entry is clicked.
			getParent().getIntent().putExtra("mkt_info_sub_menu_checked_index", checkedId);
			this.parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 12)).performClick();
			
			// If the entry is not in the primary list, the tab host switches to the market
			// information tab by tag instead.
			if (!MenuConfig.isInPrimaryList(Short.valueOf((short) 12))) {
				this.tabHost.setCurrentTabByTag("streaming_market_information");  //change tab
			} 
        }
        else if (group == infoTypeGroup) {

			// Ids without a case leave urlSection as it was.
			switch (checkedId) {
			case 6001:
				urlSection = "MarketData?";
				break;
			case 6002:
				urlSection = "CompProfile?";
				break;
			case 6003:
				urlSection = "CorpInfo?";
				break;
			case 6004:
				urlSection = "BalSheet?";
				break;
			case 6005:
				urlSection = "ProfitLoss?";
				break;
			case 6006:
				urlSection = "FinRatio?";
				break;
			case 6007:
				urlSection = "Dividend?";
				break;
			}
			
			// The section is recorded even when no page is loaded; a checked id of 54, a missing
			// MT_COMPANY_PROFILE permission or a null WebView stop here.
			if(checkedId == 54  || ! SessionManager.getInstance().getPermissions().contains("MT_COMPANY_PROFILE") || webView2 == null)  
				return;

			clearWebView();
			createWebView();
			
			try{
				// With a current code, the page is reloaded for the new section. Without one, or
				// if the input text cannot be parsed, a blank transparent page is shown.
				if(!"".equalsIgnoreCase(this.currentStockCode)){
					showProgress();
					webView2.loadUrl(buildUrl(PriceFormatter.getInstance().format(1, Integer.valueOf(stockCodeInput.getText().toString()))));
				}else{
					webView2.setBackgroundColor(Color.TRANSPARENT);
					webView2.loadData("<html><head></head><body></body></html>", "text/html", "utf-8");  
				}
			}catch(Exception e){
				e.printStackTrace();
				webView2.setBackgroundColor(Color.TRANSPARENT);
				webView2.loadData("<html><head></head><body></body></html>", "text/html", "utf-8");  
			}
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			v.requestFocus();

		}
	}

	@Override
	@JavascriptInterface
	public void setStockCodeFromWeb(String stockID) {
		
	}

	@Override
	@JavascriptInterface
	public void showDisclaimer() {
		// JavaScript interface calls arrive off the main thread, so the work is posted to
		// uiHandler.
		uiHandler.post(new ClickTabRunnable(this));		
	}


	@Override
	@JavascriptInterface
	public void relogin() {
		
	}
	
	private static Boolean isInWatchlist(String[] nonEmptyListRegionArray, int stockCodeId)
	{
		String lastRegionIndexArray[];
		boolean resultFlag = false;	
		// Scans every "index,code" entry and compares the code part numerically; an entry whose
		// code is not a number throws to the caller.
		for(String regionRecord : nonEmptyListRegionArray){
			lastRegionIndexArray = regionRecord.split(",");
			if(lastRegionIndexArray.length > 1 && Integer.parseInt(lastRegionIndexArray[1]) == stockCodeId){
				resultFlag = true;
				break;
			}										
		}
		
		return resultFlag;
	}

	@Override
	public final void onRecordLoaded(WatchlistRecord record) {
		
	}


	@Override
	public final void onError(int error) {
		
	}

	@Override
	public final void onRecordUpdated(WatchlistRecord record) {	
	
		mainHandler.post(new UpdatedOtherToastRunnable(this));
	}

	@Override
	public final void onRecordsLoaded(ArrayList<WatchlistRecord> records) {
	
	}

	@Override
	public final void onRecordSaved(WatchlistRecord record) {
		// When loadPages returns false, only the limit message from ToastRunnable is shown.
		if (record != null) {
			/* verify the search criteria of record and update it if valid */
			if (FundamentalPageCache.getInstance(this).loadPages(record)) {
				if (!FundamentalPageCache.getInstance(this).containsPage(
						FundamentalPageCache.getInstance(this).getCurrentPage())) {
					// The current page goes into the first empty slot. When getFirstEmptyIndex
					// returns -1, it goes at the index equal to the filled count. The edited
					// record is then sent back with editWatchlist.
					if(FundamentalPageCache.getInstance(this).getFirstEmptyIndex() != -1)
						record.putInt(
							FundamentalPageCache.getInstance(this).getFirstEmptyIndex(),
							FundamentalPageCache.getInstance(this).getCurrentPage());
					else
						record.putInt(
								FundamentalPageCache.getInstance(this).getFilledCount(),
								FundamentalPageCache.getInstance(this).getCurrentPage());
					WatchlistRequests.getInstance().editWatchlist(this, record);
				} else {

					
					// The page is already in the record, so only the duplicate toast is shown.
					duplicateHandler.post(new AlreadyAddedAltToastRunnable(this));					
					
				}
			} else {
				limitHandler.post(new ToastRunnable(this));
			}
		}
	}

	@Override
	public final void onQuote(StockList quote) {

		if (quote != null) {
			ArrayList<StockRow> items = quote.getItems();
			if (items != null && !items.isEmpty()) {
				if (items.size() > 0) {
					final StockRow item = items.get(0);
					// Quotes for any symbol other than the current code are ignored.
					if(item != null && item.getSymbol().equalsIgnoreCase(this.currentStockCode))
						quoteUpdateHandler.post(new QuoteUpdateRunnable(this, quote));
				}
			}
		}
	}
	

	
	@Override
	public final void onKeyPress(final View v, final byte key) {
		// On the stock code field, overlay key 15 runs the search just as the search button would.
		if (v.equals(stockCodeInput) && key == 15) {
			searchButton.performClick();
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;
		
		if(v.equals(stockCodeInput) && stockCodeInput != null){

			// Touching the field starts a new entry: the input, the current code, the header price
			// fields and the page are all reset before the overlay opens.
			stockCodeInput.setText("");
			this.currentStockCode = "";
			
			/* reset data fields associated with the content pane */
			View titleBar = findViewById(R.id.title_bar);
			TextView stockNameText = (TextView)titleBar.findViewById(R.id.price_text);
			stockNameText.setText("");
			stockNameText = (TextView)titleBar.findViewById(R.id.price_change_text);
			stockNameText.setText("");
			stockNameText = (TextView)titleBar.findViewById(R.id.percent_text);
			stockNameText.setText("");
			
			if(webView2 != null){
				clearWebView();
				createWebView();
				webView2.setBackgroundColor(Color.TRANSPARENT);
				webView2.loadData("<html><head></head><body></body></html>", "text/html", "utf-8");  
			}
			
		    /* set type invisible for request to take effect */
		    int currentInputType = stockCodeInput.getInputType();
		    // With the input type briefly set to TYPE_NULL, the field handles the touch without
		    // opening the system soft keyboard; the original type is then restored.
		    stockCodeInput.setInputType(InputType.TYPE_NULL);
		    stockCodeInput.onTouchEvent(event);
		    stockCodeInput.setInputType(currentInputType);			
			
			KeyboardOverlay.getInstance().showForActivity(this, this, stockCodeInput, (short) 2);		
			
			/* user consume the touch event */
			consumed = true;
				
		}
		
		
		return consumed; }

	@Override
	@JavascriptInterface
	public void playVideo(String streamId) {
		
	}

	@Override
	public final void notifyChanged() {
		
		/* prepare library record list from cache */
		ArrayList<WatchlistRecord> libraryRecords = WatchlistManager.getInstance().getWatchlists();
					
		// While the watchlists are still null, the pending dialog waits for a later notification.
		if(libraryRecords != null){
			
			if(pendingListDialog){
				try{
					if (libraryRecords.isEmpty())
					{
						MenuDialog objMenuDialog = new MenuDialog(this, this, false, FundamentalPageCache.getInstance(this).getCurrentPage());
						objMenuDialog.show();
					}
					else 
					{						
						MenuDialog objMenuDialog = new MenuDialog(this, this, true, FundamentalPageCache.getInstance(this).getCurrentPage());
						objMenuDialog.show();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// The flag is cleared even if showing the dialog failed, so each deferred press
				// shows the dialog at most once.
				pendingListDialog = false;
			}
		}
	}

	/**
	 * These handlers are created with the activity, on the thread that constructs it, and the
	 * watchlist toasts are posted through them.
	 */
	private Handler mainHandler = new Handler();
	Handler duplicateHandler = new Handler();
	Handler limitHandler = new Handler();
}
