/*
 * Runs the main tabbed screen. onCreate builds a fixed set of tabs that all share one TabHolder
 * bundle and wires up the footer's index snapshot views. onStart rebuilds the icon menu and opens
 * the saved home page, and menu clicks either switch tabs or open web pages with a fresh token.
 * onResume takes listener ids and registers with the event bus, quote dispatcher, refresh source
 * and server connection; onPause removes those registrations and gives the ids back, so the two
 * must stay paired. Quote pushes arrive in onQuote and are posted to the UI handler, where the
 * static helpers fill the two index rows.
 */
package com.evvevik.mtrader.gui.bmp.activity;

import com.evvevik.util.store.PreferenceStore2;
import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.util.common.EventBus;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.ayers.callback.StatusListener;
import com.evvevik.ayers.response.LoginResponse;
import com.evvevik.ayers.session.AyersInitializer;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.session.SessionManager;
import com.evvevik.gui.activity.MTTabActivity;
import com.evvevik.gui.buttons.SelectionPanel;
import com.evvevik.gui.buttons.SelectionStore;
import com.evvevik.gui.callback.ErrorListener;
import com.evvevik.gui.callback.ResultListener;
import com.evvevik.gui.disclaimer.MessageDialog;
import com.evvevik.gui.exception.ErrorCodeException;
import com.evvevik.gui.model.Colors;
import com.evvevik.gui.model.ItemGroup;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.settings.LanguageCodes;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.view.IconRadioGroupBuilder;
import com.evvevik.gui.widget.CurrentList;
import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.gui.widget.TaskLauncher;
import com.evvevik.marketdata.language.LanguageCode;
import com.evvevik.marketdata.listener.RefreshListener;
import com.evvevik.marketdata.listener.TickerListener;
import com.evvevik.marketdata.manager.ListenerDispatcher;
import com.evvevik.marketdata.manager.MarketDataStore;
import com.evvevik.marketdata.manager.RequestManager;
import com.evvevik.d.model.StockList;
import com.evvevik.d.model.StockRow;
import com.evvevik.util.common.PriceFormatter;
import com.evvevik.util.listener.ActivityCloseListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class BMPTabActivity extends MTTabActivity implements View.OnClickListener,
		View.OnFocusChangeListener, TabHost.OnTabChangeListener, StatusListener,
		TickerListener, RefreshListener, ResultListener, ErrorListener,
		ActivityCloseListener {
	/**
	 * Symbols that subscribeSnapshot requests and that updateSnapshot matches case-insensitively;
	 * they are static so the static update helpers can read them.
	 */
	static String hsiCode = "HSI";
	static String hsceiCode = "HSCEI";

	private TabHost tabHost;
	private RadioGroup radioGroup;
	private IconRadioGroupBuilder radioGroupController;
	private int languageSetting;
	private byte languageId;

	private TextView titleView;
	/**
	 * Package-visible so the static updateSnapshot can reach them through its activity argument;
	 * updateSnapshot checks each one for null before use.
	 */
	TextView hsiPriceView;
	TextView hsiChangeView;
	TextView hsiVolumeView;
	private TextView bidView;
	private TextView askView;
	private TextView openView;
	private TextView subtitleView;
	TextView hsceiPriceView;
	TextView hsceiChangeView;

	/**
	 * Created at the end of onCreate; onQuote posts through it, and the quote listener is only
	 * added in onResume, after the handler exists.
	 */
	private Handler handler = null;

	/**
	 * -1 means no id is held. onResume takes a fresh id from PreferenceStore2 only while the value
	 * is -1, and onPause hands it back and resets it, so each resume/pause cycle uses its own ids.
	 */
	private byte streamerWidgetId = -1;
	private byte streamerId = -1;

	/**
	 * Passed unchanged to every quote request; nothing in this class sets it to anything but
	 * false.
	 */
	private boolean snapshotFlag = false;
	private boolean pendingRefresh = false;

	/**
	 * Base URLs for menu buttons 1016 and 1020; buildUrlWithToken appends the token and lang
	 * parameters directly, which is why each URL ends in a question mark.
	 */
	private final String depositUrl;
	private final String otherFuncUrl;
	private final String tokenSalt;
	private final String langParamName;
	private final String tokenParamName;

	public BMPTabActivity() {
		// onResume registers with EventBus under the same code 701, so the two values must change
		// together.
		super((short) 701);
		depositUrl = "https://www.broker.example/web/mobile/VendorMoneyDeposit.aspx?";
		otherFuncUrl = "https://www.broker.example/web/mobile/VendorOtherFunc.aspx?";
		tokenSalt = "TOKEN_SALT_PLACEHOLDER";
		langParamName = "lang";
		tokenParamName = "token";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, and every findViewById call below
		// depends on it.
		setContentView(R.layout.tab_activity);
		super.onCreate(savedInstanceState);

		radioGroup = (RadioGroup) this.findViewById(R.id.menuRadioGroup);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		this.radioGroupController = new IconRadioGroupBuilder(this, radioGroup,
				display.getWidth());

		// The header and footer are handed to every tab page through TabHolder, so the pages get
		// the same view objects this activity holds.
		View headerArea = this.findViewById(R.id.headerLayout);
		final View footerArea = this.findViewById(R.id.footerLayout);

		titleView = (TextView) footerArea
				.findViewById(R.id.snapshotTitle);
		hsiPriceView = (TextView) footerArea
				.findViewById(R.id.hsiPrice);
		hsiChangeView = (TextView) footerArea
				.findViewById(R.id.hsiChange);
		hsiVolumeView = (TextView) footerArea
				.findViewById(R.id.hsiVolume);
		bidView = (TextView) footerArea.findViewById(R.id.snapshotBid);
		askView = (TextView) footerArea.findViewById(R.id.snapshotAsk);
		openView = (TextView) footerArea
				.findViewById(R.id.snapshotOpen);
		subtitleView = (TextView) footerArea
				.findViewById(R.id.snapshotSubtitle);
		hsceiPriceView = (TextView) footerArea
				.findViewById(R.id.hsceiPrice);
		hsceiChangeView = (TextView) footerArea
				.findViewById(R.id.hsceiChange);

		// Without either snapshot permission the whole footer is hidden; onResume and onRefresh
		// check the same two permissions before they subscribe.
		if (!SessionManager.getInstance().getPermissions()
				.contains("MT_SNAPSHOT_I")
				&& !SessionManager.getInstance().getPermissions()
						.contains("MT_SNAPSHOT_BMP")) {
			footerArea.setVisibility(View.GONE);
		}

		// Only the index rows and the note are shown; the bid, ask and open views are hidden in
		// every case.
		bidView.setVisibility(View.GONE);
		askView.setVisibility(View.GONE);
		openView.setVisibility(View.GONE);

		findViewById(R.id.snapshotNote).setVisibility(View.VISIBLE);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// Clearing the tabs and calling setup leaves the host empty and ready, and the child-count
		// check then guards against adding the tab list twice.
		tabHost.clearAllTabs();
		tabHost.setup();

		if (tabHost.getTabWidget().getChildCount() == 0) {
			TabHolder tabHolder = new TabHolder();
			tabHolder.setActivity(this);
			tabHolder.setHeader(headerArea);
			tabHolder.setFooter(footerArea);

			// One bundle, with the TabHolder stored under the key parent_tab, is given to every
			// tab page below.
			Bundle bundle = new Bundle();
			bundle.putSerializable("parent_tab", tabHolder);

			TabHost.TabSpec tabSpec;

			// Each tag is the string that onStart and onClick pass to setCurrentTabByTag, and the
			// short is the page code handed to setPageContent; the visible menu labels come from
			// initContent, not from these indicators.
			tabSpec = tabHost.newTabSpec("streaming_quote");
			setPageContent(tabSpec, (short) 702, bundle);
			tabSpec.setIndicator("Quote");
			tabHost.addTab(tabSpec);

			tabSpec = tabHost.newTabSpec("streaming_watchlist");
			setPageContent(tabSpec, (short) 703, bundle);
			tabSpec.setIndicator("Watchlist");
			tabHost.addTab(tabSpec);

			tabSpec = tabHost.newTabSpec("streaming_news");
			setPageContent(tabSpec, (short) 103, bundle);
			tabSpec.setIndicator("News");
			tabHost.addTab(tabSpec);

			tabSpec = tabHost.newTabSpec("streaming_market_information");
			setPageContent(tabSpec, (short) 204, bundle);
			tabSpec.setIndicator("Market Information");
			tabHost.addTab(tabSpec);

			tabSpec = tabHost.newTabSpec("streaming_fundamental");
			setPageContent(tabSpec, (short) 205, bundle);
			tabSpec.setIndicator("Fundamental");
			tabHost.addTab(tabSpec);

			tabSpec = tabHost.newTabSpec("streaming_fx");
			setPageContent(tabSpec, (short) 106, bundle);
			tabSpec.setIndicator("FX");
			tabHost.addTab(tabSpec);

			tabSpec = tabHost.newTabSpec("inside_settings");
			setPageContent(tabSpec, (short) 107, bundle);
			tabSpec.setIndicator("Inside Settings");
			tabHost.addTab(tabSpec);

			tabSpec = tabHost.newTabSpec("about_evvevik");
			setPageContent(tabSpec, (short) 108, bundle);
			tabSpec.setIndicator("About Provider");
			tabHost.addTab(tabSpec);

			tabSpec = tabHost.newTabSpec("more");
			setPageContent(tabSpec, (short) 109, bundle);
			tabSpec.setIndicator("More");
			tabHost.addTab(tabSpec);

			tabSpec = tabHost.newTabSpec("trade");
			setPageContent(tabSpec, (short) 302, bundle);
			tabSpec.setIndicator("Trade");
			tabHost.addTab(tabSpec);

			tabSpec = tabHost.newTabSpec("account");
			setPageContent(tabSpec, (short) 303, bundle);
			tabSpec.setIndicator("Account");
			tabHost.addTab(tabSpec);

			tabSpec = tabHost.newTabSpec("ashare_quote");
			setPageContent(tabSpec, (short) 115, bundle);
			tabSpec.setIndicator("AShareQuote");
			tabHost.addTab(tabSpec);

			tabSpec = tabHost.newTabSpec("about_cash_withdrawal");
			setPageContent(tabSpec, (short) 116, bundle);
			tabSpec.setIndicator("About Cash Withdrawal");
			tabHost.addTab(tabSpec);

			tabSpec = tabHost.newTabSpec("about_stock_withdrawal");
			setPageContent(tabSpec, (short) 118, bundle);
			tabSpec.setIndicator("About Stock Withdrawal");
			tabHost.addTab(tabSpec);

			tabSpec = tabHost.newTabSpec("about_stock_deposit");
			setPageContent(tabSpec, (short) 119, bundle);
			tabSpec.setIndicator("About Stock Deposit");
			tabHost.addTab(tabSpec);

			tabSpec = tabHost.newTabSpec("about_ipo");
			setPageContent(tabSpec, (short) 120, bundle);
			tabSpec.setIndicator("About IPO");
			tabHost.addTab(tabSpec);

			// The listener is set only after all tabs exist, so adding the first tab does not call
			// onTabChanged.
			tabHost.setOnTabChangedListener(this);
		}

		this.handler = new Handler();
	}

	@Override
	public void onStart() {
		super.onStart();

		// The radio group returned by populate replaces the field, and the click and focus
		// listeners are attached to its current children on every start.
		MenuConfig.populateMenuLists(MenuConfig.allMenuCodes);

		radioGroup = radioGroupController.populate(SelectionStore.getInstance()
				.getPendingIds());

		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			radioGroup.getChildAt(i).setOnClickListener(this);
			radioGroup.getChildAt(i).setOnFocusChangeListener(this);
		}

		// The BACK_TO_MORE_PAGE flag takes priority over the home page and is cleared at once, so
		// it applies to a single start only.
		if (PreferenceStore.getBoolean(this,
				SessionToken.token, "BACK_TO_MORE_PAGE", false)) {
			PreferenceStore.putBoolean(this,
					SessionToken.token, "BACK_TO_MORE_PAGE", false);
			tabHost.setCurrentTabByTag("more");

		} else {
			// stored home page index is offset by 2 to get its menu code
			Integer homePageId = PreferenceStore
					.getInt(this, SessionToken.token, "DEFAULT_HOME_PAGE", 0) + 2;

			// Example: a stored index of 0 gives code 2. A code in the secondary list is reached
			// by clicking the button for code 18 (labelled More in initContent) and then choosing
			// the matching tab. A primary-list code instead clicks its own button, and onClick
			// picks the tab.
			if (MenuConfig.isInSecondaryList(homePageId.shortValue())) {
				radioGroup.getChildAt(
						MenuConfig.indexInPrimaryList((short) 18))
						.performClick();

				// The code is acted on only if it is among the checked ids; otherwise the view
				// stays on whatever the More click opened.
				for (short code : SelectionStore.getInstance().getCheckedIds()) {
					if (homePageId.shortValue() == code) {
						switch (code) {
						case 2:
							tabHost.setCurrentTabByTag("streaming_quote");
							break;
						case 3:
							tabHost.setCurrentTabByTag("ashare_quote");
							break;
						case 4:
							tabHost.setCurrentTabByTag("streaming_watchlist");
							break;
						case 5:
							tabHost.setCurrentTabByTag("about_cash_withdrawal");
							break;
						case 7:
							tabHost.setCurrentTabByTag("about_stock_withdrawal");
							break;
						case 8:
							tabHost.setCurrentTabByTag("about_stock_deposit");
							break;
						case 9:
							tabHost.setCurrentTabByTag("about_ipo");
							break;
						case 11:
							tabHost.setCurrentTabByTag("streaming_news");
							break;
						case 12:
							tabHost.setCurrentTabByTag("streaming_market_information");
							break;
						case 13:
							tabHost.setCurrentTabByTag("streaming_fundamental");
							break;
						case 14:
							tabHost.setCurrentTabByTag("streaming_fx");
							break;
						case 15:
							tabHost.setCurrentTabByTag("inside_settings");
							break;
						case 16:
							tabHost.setCurrentTabByTag("about_evvevik");
							break;
						case 17:
							tabHost.setCurrentTabByTag("trade");
							break;
						case 19:
							tabHost.setCurrentTabByTag("account");
							break;
						case 20:
							tabHost.setCurrentTabByTag("about_broker");
							break;
						default:
							break;
						}
					}
				}
			} else {

				// indexInPrimaryList turns the menu code into that button's position in the radio
				// group.
				radioGroup
						.getChildAt(
								MenuConfig.indexInPrimaryList(homePageId.shortValue()))
						.performClick();
			}
		}
	}

	@Override
	public void onResume() {
		// Stored under STREAMER_TAB_ACTIVITY_CONTEXT so this activity can be looked up through the
		// session store while it is resumed.
		SessionStore.getInstance().put("STREAMER_TAB_ACTIVITY_CONTEXT",
				this);

		EventBus.getInstance().register(
				Short.valueOf((short) 701), this);

		if (this.streamerWidgetId == -1) {
			this.streamerWidgetId = PreferenceStore2.getInstance().nextId();
		}

		if (this.streamerId == -1) {
			// AyersInitializer.initialize runs before the connection id is taken; onPause calls it
			// again before releasing that id.
			AyersInitializer.initialize();

			this.streamerId = PreferenceStore2.getInstance().nextId();
		}

		// The registrations below are undone one for one in onPause. The widget id is also put
		// into the session store, so the same id is known outside this class.
		MarketDataStore.getInstance().addRefreshListener(this);

		ListenerDispatcher.getInstance().addTickerListener(this.streamerWidgetId,
				this);

		SessionStore.getInstance().put("STREAMER_ACTIVITY_WIDGET_ID",
				Byte.valueOf(this.streamerWidgetId));

		ServerConnection.getInstance().registerHandler(this.streamerId, this);

		// LANG defaults to 1, which initContent maps to languageId 2 and buildUrlWithToken maps to
		// big5. It is read before initContent so that both see the current setting.
		this.languageSetting = PreferenceStore.getInt(this,
				SessionToken.token, "LANG", 1);

		initContent();

		// A login response left in the session store is shown once in a MessageDialog and then
		// removed, so later resumes do not show it again.
		Object obj = SessionStore.getInstance().get(
				"LOGIN_RESPONSE_OBJ");

		if (obj != null) {
			new MessageDialog(this, (LoginResponse) obj).show();

			SessionStore.getInstance().remove("LOGIN_RESPONSE_OBJ");
		}

		// While the language map is not yet loaded, no snapshot is requested here; onRefresh,
		// registered above, subscribes on a later refresh using the same permission check.
		if (MarketDataStore.getInstance().isMapLoaded() == false) {
			MarketDataStore.getInstance().loadLanguage(
					LanguageCodes.getLanguageCode(
							(short) this.languageSetting));
		} else {
			if (SessionManager.getInstance().getPermissions()
					.contains("MT_SNAPSHOT_I")
					|| SessionManager.getInstance().getPermissions()
							.contains("MT_SNAPSHOT_BMP")) {
				subscribeSnapshot();
			}
		}

		// The shared selection drawer may still be attached to another TabHost, and Android allows
		// a view only one parent, so it is detached before being added here. The empty catch
		// covers a drawer with no parent or with a parent that is not a TabHost.
		SlidingDrawer slidingDrawer = SelectionPanel.getInstance(this).getDrawer();
		try {
			((TabHost) slidingDrawer.getParent()).removeView(slidingDrawer);
		} catch (Exception e) {
		}

		tabHost.addView(slidingDrawer);

		TaskLauncher.launchTask(this, this);

		super.onResume();
	}

	@Override
	public void onPause() {
		// Undoes the onResume registrations before the ids are released and reset to -1, so the
		// next onResume allocates fresh ones.
		MarketDataStore.getInstance().removeRefreshListener(this);

		ListenerDispatcher.getInstance()
				.removeTickerListener(this.streamerWidgetId);

		PreferenceStore2.getInstance().releaseId(this.streamerWidgetId);

		ServerConnection.getInstance().unregisterHandler(this.streamerId);

		PreferenceStore2.getInstance().releaseId(this.streamerWidgetId);

		this.streamerWidgetId = -1;

		AyersInitializer.initialize();

		PreferenceStore2.getInstance().releaseId(this.streamerId);

		this.streamerId = -1;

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

		// Runs after the base teardown. Signal 9 ends the whole process, so static state such as
		// the session and market-data singletons does not survive into the next launch.
		android.os.Process.sendSignal(android.os.Process.myPid(), 3);
		android.os.Process.sendSignal(android.os.Process.myPid(), 9);
	}

	/**
	 * Each index is requested in its own call with a list holding one symbol.
	 */
	private void subscribeSnapshot() {
		subscribeSymbol(hsiCode);
		subscribeSymbol(hsceiCode);
	}

	private void subscribeSymbol(String symbol) {
		ArrayList<String> symbolCodeList = new ArrayList<String>();
		symbolCodeList.add(symbol);

		ArrayList<String> fieldCodeList = new ArrayList<String>();

		// Both indexes request the same four field codes.
		fieldCodeList.add("Q3");
		fieldCodeList.add("Q10");
		fieldCodeList.add("Q11");
		fieldCodeList.add("Q12");

		// languageId is set by initContent, which onResume runs before its own subscription.
		RequestManager.getInstance().requestQuotes(
				SessionManager.getInstance().getBrokerId(),
				SessionManager.getInstance().getQuoteUserId(),
				SessionManager.getInstance().getTgt(),
				LanguageCode.getLanguage(this.languageId), this.snapshotFlag,
				symbolCodeList, fieldCodeList);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When a menu button gains focus, for example by keypad navigation, it clicks itself so
		// that focus alone switches the tab, then keeps the focus.
		if (v.isFocused()) {
			v.performClick();
			v.requestFocus();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the menu radio buttons are handled here. Ids 1016 and 1020 open a browser page with
		// a freshly built token instead of switching tabs, and unmatched ids do nothing.
		if (v.getParent() == this.radioGroup) {
			switch (v.getId()) {
			case 1002:
				tabHost.setCurrentTabByTag("streaming_quote");
				break;
			case 1003:
				tabHost.setCurrentTabByTag("streaming_watchlist");
				break;
			case 1004:
				tabHost.setCurrentTabByTag("streaming_news");
				break;
			case 1005:
				tabHost.setCurrentTabByTag("streaming_market_information");
				break;
			case 1006:
				tabHost.setCurrentTabByTag("streaming_fundamental");
				break;
			case 1007:
				tabHost.setCurrentTabByTag("streaming_fx");
				break;
			case 1008:
				tabHost.setCurrentTabByTag("inside_settings");
				break;
			case 1009:
				tabHost.setCurrentTabByTag("about_evvevik");
				break;
			case 1010:
				tabHost.setCurrentTabByTag("more");
				break;
			case 1011:
				tabHost.setCurrentTabByTag("trade");
				break;
			case 1012:
				tabHost.setCurrentTabByTag("account");
				break;
			case 1013:
				tabHost.setCurrentTabByTag("about_broker");
				break;
			case 1015:
				tabHost.setCurrentTabByTag("about_cash_withdrawal");
				break;
			case 1016:
				startActivity(new Intent("android.intent.action.VIEW", Uri
						.parse(buildUrlWithToken(depositUrl))));
				break;
			case 1017:
				tabHost.setCurrentTabByTag("about_stock_withdrawal");
				break;
			case 1018:
				tabHost.setCurrentTabByTag("about_stock_deposit");
				break;
			case 1019:
				tabHost.setCurrentTabByTag("about_ipo");
				break;
			case 1020:
				startActivity(new Intent("android.intent.action.VIEW", Uri
						.parse(buildUrlWithToken(otherFuncUrl))));
				break;
			default:
				break;
			}

		}
	}

	@Override
	public final void initContent() {
		int stringId = 0;
		// Reapplies the localized texts; onResume calls this on every resume, so a language change
		// takes effect when the user returns.
		SelectionPanel.getInstance(this).refreshLabels();

		if (this.titleView != null) {

			this.titleView.setText(R.string.snapshotTitle);
		}

		if (this.subtitleView != null) {
			this.subtitleView.setText(R.string.snapshotSubtitle);
		}

		((TextView) findViewById(R.id.snapshotNote))
				.setText(R.string.snapshotNote);

		if (radioGroup != null) {
			int i = 0;

			// Labels are assigned by position: the i-th pending id labels the i-th radio button,
			// the same order populate used in onStart, and positions with no button are skipped.
			for (short code : SelectionStore.getInstance().getPendingIds()) {
				switch (code) {
				case 2:
					stringId = R.string.menuQuote;
					break;
				case 3:
					stringId = R.string.menuAShareQuote;
					break;
				case 4:
					stringId = R.string.menuWatchlist;
					break;
				case 5:
					stringId = R.string.menuCashWithdrawal;
					break;
				case 6:
					stringId = R.string.menuCashDeposit;
					break;
				case 7:
					stringId = R.string.menuStockWithdrawal;
					break;
				case 8:
					stringId = R.string.menuStockDeposit;
					break;
				case 9:
					stringId = R.string.menuIpo;
					break;
				case 10:
					stringId = R.string.menuOtherFunctions;
					break;
				case 11:
					stringId = R.string.menuNews;
					break;
				case 12:
					stringId = R.string.menuMarketInformation;
					break;
				case 13:
					stringId = R.string.menuFundamental;
					break;
				case 14:
					stringId = R.string.menuFx;
					break;
				case 15:
					stringId = R.string.menuSettings;
					break;
				case 16:
					stringId = R.string.menuAbout;
					break;
				case 17:
					stringId = R.string.menuTrade;
					break;
				case 18:
					stringId = R.string.menuMore;
					break;
				case 19:
					stringId = R.string.menuAccount;
					break;
				case 20:
					stringId = R.string.menuCashDeposit;
					break;
				default:
					break;
				}
				RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);

				if (radioButton != null) {
					radioButton.setText(stringId);
				}
				i++;
			}

		}

		// Maps the stored LANG setting 0 to 3 onto language ids 1 to 4 (for example, 2 gives 3);
		// any other value keeps 1. The id is used in quote requests and is also published in the
		// session store.
		this.languageId = 1;
		switch (this.languageSetting) {
		case 0:
			this.languageId = 1;
			break;
		case 1:
			this.languageId = 2;
			break;
		case 2:
			this.languageId = 3;
			break;
		case 3:
			this.languageId = 4;
			break;
		default:
			break;
		}

		SessionStore.getInstance().put("POWERTICKER_REQUEST_LANGUAGE_ID",
				Byte.valueOf(this.languageId));
	}

	@Override
	public final RadioGroup getTabGroup() {
		return this.radioGroup;
	}

	/**
	 * Hashes the string's default-charset bytes. Each byte is masked with 0xFF so that negative
	 * bytes print as two hex digits (-1 becomes ff), which turns the 16 digest bytes into 32
	 * lowercase characters.
	 */
	private static String md5Hex(String message) {
		try {
			MessageDigest md = MessageDigest
					.getInstance("MD5");
			md.update(message.getBytes());
			byte[] digest = md.digest();
			StringBuffer val = new StringBuffer();

			for (byte b : digest) {
				val.append(String.format("%02x", new Object[] { Integer
						.valueOf(b & 0xFF) }));
			}

			return val.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return null;
	}

	private String buildUrlWithToken(String baseUrl) {
		// The timestamp uses the pattern yyyyMMdd-HHmmss in the device's local time, and the same
		// value is used in both the hash input and the visible token.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss");

		Calendar calendar = Calendar.getInstance();
		String timestamp = formatter.format(calendar.getTime());

		// The login id is lowercased once and that value goes into both the hash input and the
		// token, so the two always agree.
		String userId = AppConfig.getInstance().getLoginId().toLowerCase();

		// The hash input is the lowercased id, then the fixed salt literal, then the timestamp, in
		// that order.
		String preHash = new StringBuilder(String.valueOf(userId))
				.append("TOKEN_SALT_PLACEHOLDER").append(timestamp).toString();
		String tradingLanguageTextual = "";
		// Setting 3, which initContent does map, has no case here, so it sends an empty lang
		// value.
		switch (this.languageSetting) {
		case 0:
			tradingLanguageTextual = "en";
			break;
		case 1:
			tradingLanguageTextual = "big5";
			break;
		case 2:
			tradingLanguageTextual = "gb";
			break;
		default:
			break;
		}
		// The result is base + token=<id>-<timestamp>-<32 hex digits> + &lang=<code>. For login id
		// Abc and setting 0, the token starts with abc- and the URL ends with &lang=en.
		return new StringBuilder(String.valueOf(baseUrl)).append("token=")
				.append(userId).append("-").append(timestamp).append("-")
				.append(md5Hex(preHash)).append("&lang=")
				.append(tradingLanguageTextual).toString();
	}

	@Override
	public final void onResult(Object obj) {
		// A non-null result is cast to ItemGroup and becomes the current list; a null result
		// leaves the current list unchanged.
		if (obj != null)
			CurrentList.setCurrentList((ItemGroup) obj);
	}

	@Override
	public final void onError(Object obj) {
		((ErrorCodeException) obj).getErrorCode();
	}

	@Override
	public final void onQuote(StockList stockList) {
		// Null lists are dropped. Others go to BMPTabActivityTask through the handler, which runs
		// the task on the thread that created the handler in onCreate.
		if (stockList != null) {
			this.handler
					.post(new BMPTabActivityTask(this, stockList));
		}
	}

	// Updates the index snapshot bar from the first row of a quote update.
	static void updateSnapshot(BMPTabActivity activity, StockList stockList) {
		StockRow row;
		try {
			// A null or empty item list throws here, and the update is dropped silently.
			row = (StockRow) stockList.getItems().get(0);
		} catch (Exception e) {
			return;
		}
		// HSI fills price, change with percent, and volume; HSCEI fills only price and percent.
		if (row.getSymbol().equalsIgnoreCase(hsiCode)) {
			if (activity.hsiPriceView != null) {
				setPriceText(activity.hsiPriceView, row.getLastPrice());
			}
			if (activity.hsiChangeView != null) {
				setChangeText(activity.hsiChangeView, row, true);
			}
			if (activity.hsiVolumeView != null) {
				try {
					// -1 marks a missing volume and blanks the field; a formatter error also
					// blanks it instead of leaving a stale number.
					if (row.getVolume() != -1L) {
						TextView volumeView = activity.hsiVolumeView;
						volumeView.setText(PriceFormatter.getInstance().format(47,
								row.getVolume()));
					} else {
						activity.hsiVolumeView.setText("");
					}
				} catch (Exception e) {
					activity.hsiVolumeView.setText("");
				}
			}
		} else if (row.getSymbol().equalsIgnoreCase(hsceiCode)) {
			if (activity.hsceiPriceView != null) {
				setPriceText(activity.hsceiPriceView, row.getLastPrice());
			}
			if (activity.hsceiChangeView != null) {
				setChangeText(activity.hsceiChangeView, row, false);
			}
		}
	}

	/**
	 * A price of -1 means no price and clears the text, as does any formatter error, so a stale
	 * value is never left on screen.
	 */
	static void setPriceText(TextView textView, float price) {
		try {
			if (price != -1.0F) {
				textView.setText(PriceFormatter.getInstance().format(43, price));
			} else
				textView.setText("");
		} catch (Exception e) {
			textView.setText("");
		}
	}

	static void setChangeText(TextView textView, StockRow row,
			boolean includeChange) {
		try {
			// With includeChange, the text reads change(percent%) using formats 44 and 45; without
			// it, only percent%.
			float change = row.getChange();
			float percent = row.getChangePercent();
			String percentString;
			if (includeChange) {
				String changeString = PriceFormatter.getInstance().format(44,
						change);
				percentString = PriceFormatter.getInstance().format(45, percent);
				textView.setText(new StringBuilder(String.valueOf(changeString))
						.append("(").append(percentString).append("%)")
						.toString());
			} else {
				percentString = PriceFormatter.getInstance().format(45, percent);
				textView.setText(new StringBuilder(String
						.valueOf(percentString)).append("%").toString());
			}

			// The colour follows the sign of the absolute change even when only the percent is
			// shown: green above zero, red below zero, white at zero.
			if (change > 0.0F)
				textView.setTextColor(Color.parseColor(Colors.GREEN_COLOR));
			else if (change < 0.0F)
				textView.setTextColor(Color.parseColor(Colors.RED_COLOR));
			else
				textView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
		} catch (Exception localException) {
			// Any failure blanks the text but leaves the previous colour in place.
			textView.setText("");
			localException.printStackTrace();
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// Every tab switch re-sends both snapshot requests.
		subscribeSnapshot();
		System.gc();
	}

	@Override
	public final void onStart2() {
		// Goes through unsubscribeQuotes, which disconnects and moves to page code 3.
		unsubscribeQuotes();
	}

	@Override
	public final void onStop2() {
	}

	@Override
	public final void onError() {
		// NETWORK_PROBLEM is set to 1 before disconnecting, so the flag is already in the session
		// store when page 3 is requested.
		SessionStore.getInstance().put("NETWORK_PROBLEM", Byte.valueOf((byte) 1));

		unsubscribeQuotes();
	}

	@Override
	public final void onRefresh() {
		// Re-subscribes on each market data refresh, but only with one of the two snapshot
		// permissions, the same rule that hides the footer in onCreate.
		if (SessionManager.getInstance().getPermissions()
				.contains("MT_SNAPSHOT_I")
				|| SessionManager.getInstance().getPermissions()
						.contains("MT_SNAPSHOT_BMP"))
			subscribeSnapshot();
	}

	private void unsubscribeQuotes() {
		// Disconnects first, then asks EventBus to show page code 3 with this activity as context;
		// onStart2 and onError both end here.
		ServerConnection.getInstance().disconnect();

		EventBus.getInstance().showPage(this,
				Short.valueOf((short) 3));
	}
}
