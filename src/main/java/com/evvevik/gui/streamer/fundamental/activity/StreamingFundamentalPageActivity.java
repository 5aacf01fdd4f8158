/*
 * Shows fundamental-data web pages for one stock code, with a quote bar above them kept current
 * from streamed market messages. A search stores the code in SessionStore under
 * FUNDAMENTAL_PAEG_CURRENT_WATCHING_STOCK, requests that code from the server and loads a new
 * WebView. The WebView's URL takes its page part from the checked right-hand tab. Streaming
 * callbacks match each message's stock code against the stored code, keep the previous close, and
 * post PriceUpdateTask or ClearQuoteViewsRunnable to the UI handler. exchangeId is taken in
 * onResume, keys the dispatcher and watchlist registrations, and is released in onPause when the
 * MT_TELETEXT permission is held.
 */
package com.evvevik.gui.streamer.fundamental.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.EventBus;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Toast;

import com.evvevik.session.SessionManager;
import com.evvevik.callback.BalanceListener;
import com.evvevik.callback.DepthListener;
import com.evvevik.callback.RejectListener;
import com.evvevik.callback.ResultListener;
import com.evvevik.util.store.PreferenceStore2;
import com.evvevik.connection.ConnectionManager;
import com.evvevik.connection.MessageDispatcher;
import com.evvevik.connection.RequestSender;
import com.evvevik.error.StatusException;
import com.evvevik.market.response.MarketResetResponse;
import com.evvevik.market.response.PreviousClose;
import com.evvevik.market.response.QuoteResponse;
import com.evvevik.market.response.ReferenceDataResponse;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.buttons.ToolbarButtonFactory;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.settings.ApiSettings;
import com.evvevik.gui.streamer.fundamental.cache.FundamentalPageCache;
import com.evvevik.gui.streamer.fundamental.dialog.PortfolioChoiceDialog;
import com.evvevik.gui.view.ScrollableRadioTabs;
import com.evvevik.gui.view.keyboard.listener.KeyPressListener;
import com.evvevik.gui.view.keyboard.overlay.KeyboardOverlay;
import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.gui.view.NoDataWebViewClient;
import com.evvevik.util.listener.ActivityCloseListener;
import com.evvevik.util.listener.JavaScriptListener;
import com.evvevik.watchlist.WatchlistCallback;
import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.h.listener.WatchlistListener;
import com.evvevik.h.manager.WatchlistManager;
import com.evvevik.h.manager.WatchlistRequests;

import java.util.ArrayList;

/**
 * Acts as listener for its own views, the message dispatcher, the watchlist manager, the on-screen
 * keyboard and the page's JavaScript, so all these callbacks share the fields below.
 */
public class StreamingFundamentalPageActivity extends MTActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener,
		View.OnLongClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, ResultListener, DepthListener, BalanceListener, RejectListener,
		KeyPressListener, WatchlistListener, WatchlistCallback, JavaScriptListener, ActivityCloseListener {

	/**
	 * Screen key passed to the base constructor and used to register and unregister this activity
	 * with EventBus.
	 */
	private final static short ic = 105;

	private ScrollableRadioTabs leftMenuView;
	private ScrollableRadioTabs rightMenuView;
	private RadioGroup leftRadioGroup;
	private RadioGroup rightRadioGroup;
	private EditText stockCodeInput;
	private Button searchButton;
	private FrameLayout webContainer;
	private WebView webView11;
	private TabHolder parentTab;
	private TabHost tabHost;
	private Handler updateHandler = null;
	/**
	 * Static so NewPictureDismissListener can reach it; that listener dismisses it and sets it
	 * back to null once the page draws.
	 */
	static ProgressDialog loadingDialog;
	/**
	 * Id under which dispatcher and watchlist handlers are registered; -1 means none is held, so
	 * onResume takes a new one from PreferenceStore2.
	 */
	private byte exchangeId = -1;

	/**
	 * Set when the add-to-portfolio click finds the watchlists not yet loaded; notifyChanged then
	 * opens the portfolio dialog once they arrive and clears it.
	 */
	private boolean pendingRefresh = false;

	/**
	 * Field initializers run in the constructor, so these handlers post to the looper of the
	 * thread that builds the activity; watchlist callbacks post their toasts through them.
	 */
	Handler refreshHandler = new Handler();
	Handler emptyHandler = new Handler();
	Handler errorHandler = new Handler();

	/**
	 * Page part of the fundamental URL, such as "CompProfile?", set by the right-hand tab. It is
	 * static, so the last choice carries across instances, and it is empty until a tab is checked.
	 */
	private static String urlPathPrefix = "";

	public StreamingFundamentalPageActivity() {
		super(ic);
	}

	@Override
	public void onCreate(Bundle bundle) {
		setContentView(R.layout.fundamental_page);

		super.onCreate(bundle);
		// Created in onCreate, on the UI thread, so quote runnables posted from the streaming
		// callbacks change views on that thread.
		updateHandler = new Handler();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		Short[] secondaryMenuItems1 = { (short) 28, (short) 29, (short) 30, (short) 32 };
		leftRadioGroup = leftMenuView.setItems(secondaryMenuItems1);
		leftRadioGroup.setOnCheckedChangeListener(StreamingFundamentalPageActivity.this);

		Short[] secondaryMenuItems2 = { (short) 33, (short) 34, (short) 35, (short) 36, (short) 37, (short) 38, (short) 39 };
		rightRadioGroup = rightMenuView.setItems(secondaryMenuItems2);
		rightRadioGroup.setOnCheckedChangeListener(this);

		EventBus.getInstance().register(ic, this);

		refreshLocalizedViews();

		// Keeps the id when a pause without MT_TELETEXT did not release it, so the handlers are
		// registered again under the same id.
		if (exchangeId == -1) {
			exchangeId = PreferenceStore2.getInstance().nextId();
		}

		MessageDispatcher.getInstance().addOrderHandler(exchangeId, this);
		MessageDispatcher.getInstance().addBalanceHandler(exchangeId, this);
		MessageDispatcher.getInstance().addRejectHandler(exchangeId, this);
		MessageDispatcher.getInstance().addDepthHandler(exchangeId, this);
		WatchlistManager.getInstance().addListener(exchangeId, this);

		// The listener is detached while the left choice is cleared, since a check change on that
		// group would switch to the market-information tab.
		if (leftRadioGroup != null && leftRadioGroup.getChildCount() > 0) {
			leftRadioGroup.setOnCheckedChangeListener(null);
			leftRadioGroup.clearCheck();
			leftRadioGroup.setOnCheckedChangeListener(StreamingFundamentalPageActivity.this);
		}

		super.onResume();

		// Clicking the first right-hand tab sets its page prefix and, with MT_COMPANY_PROFILE,
		// runs a search through onCheckedChanged.
		if (rightRadioGroup != null) {
			rightRadioGroup.getChildAt(0).performClick();
		}

		// onPause destroys the WebView, so every resume builds a new one, unless the search that
		// the click above ran has built and loaded it already.
		if (webView11 == null) {
			initWebView();

			// Without that search, the fresh WebView loads the page for the code already typed, if
			// there is one.
			if (stockCodeInput.getText().toString() != null && !"".equals(stockCodeInput.getText().toString())) {
				webView11.loadUrl(buildFundamentalUrl(stockCodeInput.getText().toString()));
			}
		}
	}

	@Override
	public void onPause() {

		EventBus.getInstance().unregister(ic);

		// Feeds are unsubscribed and the id is released only with MT_TELETEXT; otherwise the
		// handlers stay registered and exchangeId is kept for the next resume.
		if (SessionManager.getInstance().getPermissions().contains("MT_TELETEXT")) {
			Integer memberCode = (Integer) SessionStore.getInstance().get("FUNDAMENTAL_PAEG_CURRENT_WATCHING_STOCK");
			// Each unsubscribe has its own try, so one failure (or no stock searched yet, a null
			// code) does not stop the other or the handler removal.
			try {
				RequestSender.getInstance().requestDefaultFeed(exchangeId, memberCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				RequestSender.getInstance().requestTradeFeedOne(exchangeId, memberCode);
			} catch (Exception e) {
				e.printStackTrace();
			}

			MessageDispatcher.getInstance().removeOrderHandler(exchangeId);
			MessageDispatcher.getInstance().removeBalanceHandler(exchangeId);
			MessageDispatcher.getInstance().removeRejectHandler(exchangeId);
			MessageDispatcher.getInstance().removeDepthHandler(exchangeId);
			WatchlistManager.getInstance().removeListener(exchangeId);

			PreferenceStore2.getInstance().releaseId(exchangeId);
			exchangeId = -1;

		}

		// The dialog is dismissed but the static field is kept, so the next search finds a dialog
		// that is not showing and shows a new one.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		KeyboardOverlay.getInstance().hide();
		// Destroys the WebView and sets the field to null, which is what makes onResume build a
		// new one.
		clearWebView();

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
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// Enter on a non-empty code becomes a search-button click; false is always returned, so
		// the key still reaches the EditText's normal handling.
		if (view == stockCodeInput) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (stockCodeInput != null && stockCodeInput.getText().toString() != null) {
						if (!"".equalsIgnoreCase(stockCodeInput.getText().toString())) {
							if (searchButton != null) {
								searchButton.performClick();
							}
						}
					}
				}
			}
		}

		return false;
	}

	@Override
	protected final void resumeSession() {
		// The parent tab arrives as a serializable intent extra and supplies the header, the
		// footer and the tab host used elsewhere in this screen.
		parentTab = (TabHolder) getIntent().getSerializableExtra("parent_tab");
		tabHost = parentTab.getActivity().getTabHost();

		// The footer shows with MT_TELETEXT or MT_SNAPSHOT_I and is hidden otherwise.
		if (SessionManager.getInstance().getPermissions().contains("MT_TELETEXT")) {
			parentTab.getFooter().setVisibility(View.VISIBLE);
		} else {
			if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I")) {
				parentTab.getFooter().setVisibility(View.VISIBLE);
			} else {
				parentTab.getFooter().setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected final void refreshData() {
		// Clears the parent tab's header and rebuilds its toolbar buttons, with this activity as
		// their listener.
		View headerLayout = parentTab.getHeader();
		((RelativeLayout) headerLayout).removeAllViewsInLayout();
		ToolbarButtonFactory.getInstance().buildButtons(StreamingFundamentalPageActivity.this, headerLayout, (short) 22,
				StreamingFundamentalPageActivity.this);
	}

	@Override
	protected final void initViews() {
		View secondaryMenuLayout1 = findViewById(R.id.leftMenuLayout);
		leftMenuView = new ScrollableRadioTabs(this, secondaryMenuLayout1);

		View searchBar = findViewById(R.id.quoteBar);
		stockCodeInput = (EditText) searchBar.findViewById(R.id.stockCodeInput);
		stockCodeInput.setOnFocusChangeListener(this);
		stockCodeInput.setOnClickListener(this);
		stockCodeInput.setOnTouchListener(this);
		stockCodeInput.setOnKeyListener(this);

		searchButton = (Button) searchBar.findViewById(R.id.searchButton);
		searchButton.setOnClickListener(this);

		View secondaryMenuLayout2 = findViewById(R.id.rightMenuLayout);
		rightMenuView = new ScrollableRadioTabs(this, secondaryMenuLayout2);

		webContainer = (FrameLayout) findViewById(R.id.webContainer);

		// Default code, so the first resume already has a code to search for.
		stockCodeInput.setText("1");
	}

	/**
	 * Called before every new load in onClick and on pause; removing all views keeps the container
	 * to the one WebView that initWebView adds.
	 */
	private void clearWebView() {
		webContainer.removeAllViews();

		if (webView11 != null) {
			webView11.destroy();
			webView11 = null;
		}

		System.gc();
	}

	private void initWebView() {
		// Built with the application context and added to webContainer. The "Android" interface
		// exposes this activity's @JavascriptInterface methods to page scripts, and the picture
		// listener closes the loading dialog once content is drawn.
		webView11 = new WebView(getApplicationContext());
		webView11.getSettings().setJavaScriptEnabled(true);
		webView11.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView11.addJavascriptInterface(this, "Android");
		webView11.setOnLongClickListener(this);
		webView11.setWebViewClient(new NoDataWebViewClient());
		webView11.setPictureListener(new NewPictureDismissListener(this));

		webContainer.addView(webView11);
	}

	/**
	 * Example: with prefix "CompProfile?" and code "1", the result is baseUrl + pathPrefix + "/" +
	 * language + "/Fundamental/CompProfile?stock_id=1&b=<broker>&u=<quote
	 * user>&tgt=<tgt>&a=2&realtime=1&platform=Android&rate=10".
	 */
	private static String buildFundamentalUrl(String stockId) {
		StringBuilder sb = new StringBuilder();
		sb.append(ApiSettings.baseUrl).append(ApiSettings.pathPrefix).append("/").append(ApiSettings.language).append("/Fundamental").append("/")
				.append(urlPathPrefix).append("stock_id=").append(stockId).append("&b=").append(SessionManager.getInstance().getBrokerId()).append("&u=")
				.append(SessionManager.getInstance().getQuoteUserId()).append("&tgt=").append(SessionManager.getInstance().getTgt()).append("&a=2").append("&realtime=");

		// realtime is 0 for users with MT_SNAPSHOT_I and 1 for everyone else.
		if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I")) {
			sb.append("0");
		} else {
			sb.append("1");
		}

		sb.append("&platform=Android").append("&rate=10");

		return sb.toString();
	}

	@Override
	protected final void refreshLocalizedViews() {
		if (searchButton != null) {
			searchButton.setText(getResources().getText(R.string.search));
		}
	}

	@Override
	public void onClick(View view) {
		if (view == searchButton) {
			// While the primary connection is down nothing happens, not even hiding the overlay;
			// an empty code skips the load but still hides the overlay.
			if (ConnectionManager.getInstance().isPrimaryConnected()) {
				if (stockCodeInput != null && !"".equalsIgnoreCase(stockCodeInput.getText().toString())) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchButton.getApplicationWindowToken(), 2);

					// A dialog is made when none exists. When it is not showing,
					// ProgressDialog.show replaces the field with a new cancelable dialog, which
					// the first page picture dismisses.
					if (loadingDialog == null) {
						loadingDialog = new ProgressDialog(this.getParent());
					}

					if (loadingDialog != null && !loadingDialog.isShowing()) {
						loadingDialog = ProgressDialog.show(this, null, getText(R.string.loading), true, true);
					}

					// The code is stored before any request, so the streaming callbacks, which
					// match messages against this entry, already follow the new stock; a
					// non-numeric code throws here.
					SessionStore.getInstance().put("FUNDAMENTAL_PAEG_CURRENT_WATCHING_STOCK", Integer.valueOf(stockCodeInput.getText().toString()));

					int memberCode = Integer.valueOf(stockCodeInput.getText().toString());

					ArrayList<Integer> memberCodeList = new ArrayList<Integer>();
					memberCodeList.add(memberCode);

					try {
						// Request failures, including a missing language entry, are only logged,
						// and the page still loads below.
						RequestSender.getInstance().requestCodeList(exchangeId, memberCodeList,
								((Byte) SessionStore.getInstance().get("POWERTICKER_REQUEST_LANGUAGE_ID")).byteValue());

					} catch (StatusException e) {
						e.printStackTrace();
					} catch (Exception e) {

						e.printStackTrace();
					}
					// A new WebView is built for every search, after the old one is destroyed.
					clearWebView();
					initWebView();
					webView11.loadUrl(buildFundamentalUrl(stockCodeInput.getText().toString()));
				}

				KeyboardOverlay.getInstance().hide();
			}
		} else if (view.getId() == 102) {
			KeyboardOverlay.getInstance().hide();
			if (MenuConfig.isInSecondaryList((short) 13)) {
				parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.dividerIndex - 1).performClick();
			}
		} else if (view.getId() == 101) {
			KeyboardOverlay.getInstance().hide();
			// String.valueOf turns a missing entry into the text "null", whose parse throws and is
			// swallowed by the outer catch, so this click does nothing before a first search.
			String sCode = String.valueOf(SessionStore.getInstance().get("FUNDAMENTAL_PAEG_CURRENT_WATCHING_STOCK"));
			if (sCode != null) {
				try {
					int stockCode = Integer.parseInt(sCode);
					FundamentalPageCache.getInstance(this).setCurrentPage(stockCode);
					// With a saved portfolio, the stock goes straight to that watchlist; otherwise
					// the user picks one in a dialog.
					if (FundamentalPageCache.getInstance(this).hasSavedPortfolio()) {
						int idx = FundamentalPageCache.getInstance(this).getSavedPortfolio();

						WatchlistRequests.getInstance().requestWatchlist(this, idx);

					} else {
						ArrayList<WatchlistRecord> watchlists = WatchlistManager.getInstance().getWatchlists();

						// When the watchlists are not loaded yet, the dialog is put off until
						// notifyChanged through pendingRefresh.
						if (watchlists == null) {
							pendingRefresh = true;
						} else {
							try {
								// The dialog flag is false when there are no watchlists and true
								// when some exist.
								if (watchlists.isEmpty()) {
									new PortfolioChoiceDialog(StreamingFundamentalPageActivity.this, this, false, stockCode)
											.show();
								} else {
									new PortfolioChoiceDialog(StreamingFundamentalPageActivity.this, this, true, stockCode)
											.show();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				} catch (Exception e) {
					// Do nothing
				}
			}
		}
	}

	@Override
	public boolean onLongClick(View view) {
		// Consuming long presses on the WebView stops its default long-press handling.
		if (view == webView11) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		KeyboardOverlay.getInstance().hide();
		if (radioGroup == leftRadioGroup) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// The left group hands its checked id to the parent through an intent extra, then
			// clicks the tab for menu 12. When 12 is not in the primary list, it switches by tag
			// to streaming market information.
			this.getParent().getIntent().putExtra("mkt_info_sub_menu_checked_index", checkedId);

			parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 12)).performClick();

			if (!MenuConfig.isInPrimaryList((short) 12)) {
				tabHost.setCurrentTabByTag("streaming_market_information");
			}
		} else if (radioGroup == rightRadioGroup) {
			// Ids 6001 to 6007 map to page prefixes; any other id leaves the previous prefix in
			// place.
			switch (checkedId) {
			case 6001:
				urlPathPrefix = "MarketData?";
				break;
			case 6002:
				urlPathPrefix = "CompProfile?";
				break;
			case 6003:
				urlPathPrefix = "CorpInfo?";
				break;
			case 6004:
				urlPathPrefix = "BalSheet?";
				break;
			case 6005:
				urlPathPrefix = "ProfitLoss?";
				break;
			case 6006:
				urlPathPrefix = "FinRatio?";
				break;
			case 6007:
				urlPathPrefix = "Dividend?";
				break;
			}

			// A search reloads the page with the new prefix, but only with MT_COMPANY_PROFILE and
			// when the id is not 54.
			if (checkedId != 54) {
				if (SessionManager.getInstance().getPermissions().contains("MT_COMPANY_PROFILE")) {
					searchButton.performClick();
				}
			}
		}
	}

	@Override
	public void onFocusChange(View view, boolean focused) {
		if (focused) {
			view.requestFocus();
		}
	}

	@Override
	@JavascriptInterface
	public void setStockCodeFromWeb(String code) {

	}

	@Override
	@JavascriptInterface
	public void showDisclaimer() {
		KeyboardOverlay.getInstance().hide();
		Toast.makeText(this, "Disclaimer", Toast.LENGTH_SHORT).show();
	}

	@Override
	@JavascriptInterface
	public void relogin() {

	}

	/**
	 * The stored code is unboxed, so a search must have stored one. A feed request is sent only
	 * when the message type equals that code.
	 */
	@Override
	public final void onAccount(ReferenceDataResponse accountMessage) {
		if (accountMessage != null) {
			int memberCode = (Integer) SessionStore.getInstance().get("FUNDAMENTAL_PAEG_CURRENT_WATCHING_STOCK");

			if (accountMessage.getMessageType() == memberCode) {
				try {
					RequestSender.getInstance().requestOrderFeedOne(exchangeId, memberCode);
				} catch (StatusException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Messages for other stocks are ignored. The previous close is stored for PriceUpdateTask,
	 * which measures change against it, before the bid feed is requested.
	 */
	@Override
	public final void onBalance(PreviousClose previousCloseMessage) {
		if (previousCloseMessage != null) {
			int memberCode = previousCloseMessage.getStockCode();

			int currentMemberCode = ((Integer) SessionStore.getInstance().get("FUNDAMENTAL_PAEG_CURRENT_WATCHING_STOCK")).intValue();

			if (memberCode == currentMemberCode) {

				try {
					SessionStore.getInstance().put("FUNDAMENTAL_PAEG_CURRENT_WATCHING_STOCK_PREVIOUS_CLOSE", previousCloseMessage.getPreviousClose());

					RequestSender.getInstance().requestBidFeed(exchangeId, previousCloseMessage.getStockCode());
				} catch (StatusException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public final void onExchange(QuoteResponse exchangeMessage) {
		if (exchangeMessage != null) {
			int memberCode = exchangeMessage.getStockCode();
			int currentMemberCode = ((Integer) SessionStore.getInstance().get("FUNDAMENTAL_PAEG_CURRENT_WATCHING_STOCK")).intValue();

			// Only quotes for the watched stock update the bar, and the task is posted to
			// updateHandler so view changes run on the UI thread.
			if (memberCode == currentMemberCode) {
				updateHandler.post(new PriceUpdateTask(this, exchangeMessage));
			}
		}
	}

	@Override
	public final void onDepth(MarketResetResponse marketResetMessage) {
		if (marketResetMessage != null) {
			// Any market reset clears the quote bar, whatever stock it concerns.
			updateHandler.post(new ClearQuoteViewsRunnable(this));
		}
	}

	@Override
	public final void onKeyPress(View view, byte action) {
		if (view.equals(stockCodeInput)) {
			switch (action) {
			// Action 15 from the on-screen keyboard runs a search as a search-button click.
			case 15:

				searchButton.performClick();
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.equals(stockCodeInput) && stockCodeInput != null) {
			// The text is cleared for a fresh code. The input type is TYPE_NULL only while the
			// touch is forwarded, so the cursor moves without the system keyboard. KeyboardOverlay
			// is shown instead, and returning true consumes the touch.
			stockCodeInput.setText("");
			int inType = stockCodeInput.getInputType();
			stockCodeInput.setInputType(InputType.TYPE_NULL);
			stockCodeInput.onTouchEvent(event);
			stockCodeInput.setInputType(inType);

			KeyboardOverlay.getInstance().showForActivity(this, this, stockCodeInput, (short) 2);
			return true;
		}
		return false;
	}

	@Override
	@JavascriptInterface
	public void playVideo(String url) {

	}

	@Override
	public final void onRecordLoaded(WatchlistRecord record) {

	}

	@Override
	public final void onRecordsLoaded(ArrayList<WatchlistRecord> records) {

	}

	@Override
	public final void onRecordSaved(WatchlistRecord record) {
		if (record != null) {
			// When loadPages fails, the record could not be read into the page cache and the
			// failure toast is shown. When the current page is already in it, the warning toast is
			// shown instead.
			if (FundamentalPageCache.getInstance(this).loadPages(record)) {
				if (!FundamentalPageCache.getInstance(this).containsPage(FundamentalPageCache.getInstance(this).getCurrentPage())) {
					// The page goes into the first empty slot or, when getFirstEmptyIndex is -1,
					// at index getFilledCount; for example, slot 3 after three filled ones. The
					// edited record is then sent back.
					if (FundamentalPageCache.getInstance(this).getFirstEmptyIndex() != -1) {
						record.putInt(FundamentalPageCache.getInstance(this).getFirstEmptyIndex(), FundamentalPageCache.getInstance(this).getCurrentPage());
					} else {
						int lastIdx = FundamentalPageCache.getInstance(this).getFilledCount();
						record.putInt(lastIdx, FundamentalPageCache.getInstance(this).getCurrentPage());
					}
					WatchlistRequests.getInstance().editWatchlist(this, record);
				} else {
					emptyHandler.post(new ToastWarningRunnable(this));
				}
			} else {
				errorHandler.post(new ToastNoticeRunnable(this));
			}
		}
	}

	@Override
	public final void onError(int arg0) {
		// DO NOTHING NOW
	}

	@Override
	public final void notifyChanged() {
		ArrayList<WatchlistRecord> records = WatchlistManager.getInstance().getWatchlists();

		if (records != null) {
			try {
				// The flag is cleared after posting, so each deferred click opens at most one
				// dialog.
				if (pendingRefresh) {
					updateHandler.post(new DialogLauncher(this, records, StreamingFundamentalPageActivity.this));
					pendingRefresh = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public final void onRecordUpdated(WatchlistRecord record) {
		// Every record update shows the added-to-portfolio toast.
		refreshHandler.post(new ToastAlertRunnable(this));
	}
}
