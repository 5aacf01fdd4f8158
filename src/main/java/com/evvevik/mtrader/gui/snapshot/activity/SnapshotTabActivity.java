/*
 * Hosts the main tabbed screen. onCreate fills a TabHost with pages, each built by setPageContent
 * from a page code and a shared TabHolder bundle, and onStart builds the radio-button menu and
 * opens the saved home page. Menu clicks map button ids to tab tags, or open a browser on a URL
 * signed by buildAuthUrl. onResume takes widget ids, registers this activity for refresh, ticker
 * and connection callbacks and requests quotes for two index codes; onPause undoes these and
 * resets the ids to -1. Quote callbacks are posted through handler3, which updates the footer
 * views.
 */
package com.evvevik.mtrader.gui.snapshot.activity;

import com.evvevik.util.store.PreferenceStore2;
import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PriceFormatter;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.util.common.EventBus;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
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
import com.evvevik.util.listener.ActivityCloseListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * One instance receives menu clicks, focus changes, tab switches, connection status, ticker
 * quotes, refresh signals, result and error callbacks, and close requests.
 */
public class SnapshotTabActivity extends MTTabActivity implements View.OnClickListener, View.OnFocusChangeListener, TabHost.OnTabChangeListener, StatusListener, TickerListener, RefreshListener, ResultListener, ErrorListener, ActivityCloseListener {

	/**
	 * refreshSnapshotViews compares a row's symbol with these two codes, ignoring case, to pick
	 * which footer views to fill; requestIndexQuotes subscribes to the same codes.
	 */
	static String hsiCode = "HSI";
	static String hsceiCode = "HSCEI";

	private TabHost tabHost;
	private RadioGroup radioGroup;
	private IconRadioGroupBuilder radioGroupHelper;

	/**
	 * Read from the LANG preference in onResume, default 1; initContent turns it into languageId
	 * and buildAuthUrl turns it into the lang parameter.
	 */
	private int languageIndex;

	/**
	 * Set by initContent and passed to every quote request, so it takes effect only after
	 * initContent has run.
	 */
	private byte languageId;

	private TextView headerTitleView;
	TextView lastPriceView, changeView, volumeView;
	private TextView bidView, askView, highView;
	private TextView subtitleView;
	TextView indexLastPriceView, indexChangeView;

	/**
	 * Created at the end of onCreate; onQuote posts footer updates through it.
	 */
	private Handler handler3 = null;

	/**
	 * -1 means no id is held. onResume takes a fresh id from PreferenceStore2 only while the field
	 * is -1, and onPause sets it back to -1, so each resume gets a new id.
	 */
	private byte streamerWidgetId = -1;
	private byte ayersWidgetId = -1;
	/**
	 * Passed unchanged to every quote request; nothing in this class sets it to true.
	 */
	private boolean realtimeFlag = false;
	
	private final String depositUrl = "https://www.broker.example/web/mobile/VendorMoneyDeposit.aspx?";
	private final String otherFuncUrl = "https://www.broker.example/web/mobile/VendorOtherFunc.aspx?";
	/**
	 * Placed between the login id and the timestamp in the string that buildAuthUrl hashes.
	 */
	private final String signingSalt = "SIGNING_SALT_PLACEHOLDER";
	
	private final String langKey = "lang";
	private final String tokenKey = "token";

	public SnapshotTabActivity() {
		// Page code 201 is handed to the base class; onResume registers with the EventBus under
		// the same code.
		super((short) 201);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.snapshot_tab);
		super.onCreate(savedInstanceState);

		radioGroup = (RadioGroup)findViewById(R.id.menu_radio_group);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// The builder gets the display width in pixels; onStart later calls its populate method to
		// create the buttons.
		radioGroupHelper = new IconRadioGroupBuilder(this, radioGroup, display.getWidth());

		View headerBar = findViewById(R.id.header_bar);
		View footerBar = findViewById(R.id.footer_bar);
		// The footer views are looked up inside footerBar only. The header and footer bars are
		// also handed to every page through the TabHolder below.
		headerTitleView = ((TextView) footerBar.findViewById(R.id.hsi_name));
		lastPriceView = ((TextView) footerBar.findViewById(R.id.hsi_last));
		changeView = ((TextView) footerBar.findViewById(R.id.hsi_change));
		volumeView = ((TextView) footerBar.findViewById(R.id.hsi_volume));
		bidView = ((TextView) footerBar.findViewById(R.id.hsi_bid));
		askView = ((TextView) footerBar.findViewById(R.id.hsi_ask));
		highView = ((TextView) footerBar.findViewById(R.id.hsi_high));
		
		subtitleView = (TextView) footerBar.findViewById(R.id.hscei_name);
		indexLastPriceView = (TextView) footerBar.findViewById(R.id.hscei_last);
		indexChangeView = (TextView) footerBar.findViewById(R.id.hscei_change);		
		
		SessionManager.getInstance();
		// Without the MT_SNAPSHOT_I permission the whole footer is hidden. onResume and onRefresh
		// check the same permission before requesting index quotes.
		if (!SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I"))
			footerBar.setVisibility(View.GONE);			
	
		// Bid, ask and high stay hidden, and refreshSnapshotViews never writes to them.
		bidView.setVisibility(View.GONE);
		askView.setVisibility(View.GONE);
		highView.setVisibility(View.GONE);		

		View versionNumberView = findViewById(R.id.version_number);
		versionNumberView.setVisibility(View.VISIBLE);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		// Tabs are added only while the widget has none. A TabHost that already holds tabs is left
		// as it is, and the tab-change listener is then not set here.
		if (tabHost.getTabWidget().getChildCount() == 0) {

			TabHolder parent = new TabHolder();
			parent.setActivity(this);
			parent.setHeader(headerBar);
			parent.setFooter(footerBar);

			// Every page gets this same bundle, with the TabHolder stored under parent_tab, so
			// each page can reach this activity and the shared header and footer.
			Bundle holderBundle = new Bundle();
			holderBundle.putSerializable("parent_tab", parent);

			// Each tab pairs a tag with a page code. onClick and onStart switch pages by tag, so a
			// tag changed here must also change in their switches.
			TabHost.TabSpec spec_1 = tabHost.newTabSpec("streaming_quote");
			setPageContent(spec_1, (short) 202, holderBundle);
			spec_1.setIndicator("Quote");
			tabHost.addTab(spec_1);

			TabHost.TabSpec spec_2 = tabHost.newTabSpec("streaming_watchlist");
			setPageContent(spec_2, (short) 203, holderBundle);
			spec_2.setIndicator("Watchlist");
			tabHost.addTab(spec_2);

			TabHost.TabSpec spec_7 = tabHost.newTabSpec("streaming_news");
			setPageContent(spec_7, (short) 103, holderBundle);
			spec_7.setIndicator("News");
			tabHost.addTab(spec_7);

			TabHost.TabSpec spec_3 = tabHost.newTabSpec("streaming_market_information");
			setPageContent(spec_3, (short) 204, holderBundle);
			spec_3.setIndicator("Market Information");
			tabHost.addTab(spec_3);

			TabHost.TabSpec spec_4 = tabHost.newTabSpec("streaming_fundamental");
			setPageContent(spec_4, (short) 205, holderBundle);
			spec_4.setIndicator("Fundamental");
			tabHost.addTab(spec_4);

			TabHost.TabSpec spec_6 = tabHost.newTabSpec("streaming_fx");
			setPageContent(spec_6, (short) 106, holderBundle);
			spec_6.setIndicator("FX");
			tabHost.addTab(spec_6);

			TabHost.TabSpec spec_8 = tabHost.newTabSpec("inside_settings");
			setPageContent(spec_8, (short) 107, holderBundle);
			spec_8.setIndicator("Inside Settings");
			tabHost.addTab(spec_8);

			TabHost.TabSpec aboutApp = tabHost.newTabSpec("about_evvevik");
			setPageContent(aboutApp, (short) 108, holderBundle);
			aboutApp.setIndicator("About Provider");
			tabHost.addTab(aboutApp);
			
			TabHost.TabSpec more = tabHost.newTabSpec("more");
			setPageContent(more, (short) 109, holderBundle);
			more.setIndicator("More");
			tabHost.addTab(more);

			TabHost.TabSpec trade = tabHost.newTabSpec("trade");
			setPageContent(trade, (short) 302, holderBundle);
			trade.setIndicator("Trade");
			tabHost.addTab(trade);

			TabHost.TabSpec account = tabHost.newTabSpec("account");
			setPageContent(account, (short) 303, holderBundle);
			account.setIndicator("Account");
			tabHost.addTab(account);
			
			TabHost.TabSpec ashareQuote = tabHost.newTabSpec("ashare_quote");
			setPageContent(ashareQuote, (short) 115, holderBundle);
			ashareQuote.setIndicator("AShareQuote");
			tabHost.addTab(ashareQuote);
			
			TabHost.TabSpec aboutCashWithdrawal = tabHost.newTabSpec("about_cash_withdrawal");
			setPageContent(aboutCashWithdrawal, (short) 116, holderBundle);
			aboutCashWithdrawal.setIndicator("About Cash Withdrawal");
			tabHost.addTab(aboutCashWithdrawal);
			
			TabHost.TabSpec aboutStockWithdrawal = tabHost.newTabSpec("about_stock_withdrawal");
			setPageContent(aboutStockWithdrawal, (short) 118, holderBundle);
			aboutStockWithdrawal.setIndicator("About Stock Withdrawal");
			tabHost.addTab(aboutStockWithdrawal);
			
			TabHost.TabSpec aboutStockDeposit = tabHost.newTabSpec("about_stock_deposit");
			setPageContent(aboutStockDeposit, (short) 119, holderBundle);
			aboutStockDeposit.setIndicator("About Stock Deposit");
			tabHost.addTab(aboutStockDeposit);
			
			TabHost.TabSpec about_ipo = tabHost.newTabSpec("about_ipo");
			setPageContent(about_ipo, (short) 120, holderBundle);
			about_ipo.setIndicator("About IPO");
			tabHost.addTab(about_ipo);

			// The listener is set after all tabs are added, so adding the tabs here does not call
			// onTabChanged.
			tabHost.setOnTabChangedListener(this);
		}

		handler3 = new Handler();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Menu lists are rebuilt on every start, before the radio group is populated from the
		// pending ids.
		MenuConfig.populateMenuLists(MenuConfig.allMenuCodes);

		// The group returned by populate replaces the field. onClick compares each view's parent
		// with this field, so it must be the group that actually holds the buttons.
		radioGroup = radioGroupHelper.populate(SelectionStore.getInstance().getPendingIds());

		int i = 0;
		while (i < radioGroup.getChildCount()) {
			radioGroup.getChildAt(i).setOnClickListener(this);
			radioGroup.getChildAt(i).setOnFocusChangeListener(this);
			i++;
		}

		// A one-shot flag: it is cleared as soon as it is read, so only the next start lands on
		// the more page.
		if (PreferenceStore.getBoolean(this, SessionToken.token, "BACK_TO_MORE_PAGE", false)) {
			PreferenceStore.putBoolean(this, SessionToken.token, "BACK_TO_MORE_PAGE", false);
			this.tabHost.setCurrentTabByTag("more");
		} else {
			// The stored value is offset by 2 to give a menu code. A stored 2 gives code 4, the
			// watchlist entry below and in initContent; the default 0 gives code 2, the streaming
			// quote.
			Integer defaultHomePage = Integer.valueOf(PreferenceStore.getInt(this, SessionToken.token, "DEFAULT_HOME_PAGE", 0)) + 2;
			// A secondary-list code is reached by first clicking the primary entry for code 18 and
			// then setting the tab directly. The tab is set only if the code is among the checked
			// ids.
			if (MenuConfig.isInSecondaryList(defaultHomePage.shortValue())) {
				// 18 is the "more" entry of the primary menu
				radioGroup.getChildAt(MenuConfig.indexInPrimaryList((short) 18)).performClick();
				for (short s : SelectionStore.getInstance().getCheckedIds()) {
					if (defaultHomePage.shortValue() == s) {
						// Codes 6, 10 and 18 have no case here, so those home pages keep whatever
						// tab the click above selected.
						switch(s) {
						case 2:		this.tabHost.setCurrentTabByTag("streaming_quote");				break;
						case 3:		this.tabHost.setCurrentTabByTag("ashare_quote");				break;
						case 4:		this.tabHost.setCurrentTabByTag("streaming_watchlist");			break;
						case 5:		this.tabHost.setCurrentTabByTag("about_cash_withdrawal");		break;
						case 7:		this.tabHost.setCurrentTabByTag("about_stock_withdrawal");		break;
						case 8:		this.tabHost.setCurrentTabByTag("about_stock_deposit");			break;
						case 9:		this.tabHost.setCurrentTabByTag("about_ipo");					break;
						case 11:	this.tabHost.setCurrentTabByTag("streaming_news");				break;
						case 12:	this.tabHost.setCurrentTabByTag("streaming_market_information");	break;
						case 13:	this.tabHost.setCurrentTabByTag("streaming_fundamental");		break;
						case 14:	this.tabHost.setCurrentTabByTag("streaming_fx");				break;
						case 15:	this.tabHost.setCurrentTabByTag("inside_settings");				break;
						case 16:	this.tabHost.setCurrentTabByTag("about_evvevik");				break;
						case 17:	this.tabHost.setCurrentTabByTag("trade");						break;
						case 19:	this.tabHost.setCurrentTabByTag("account");						break;
						case 20:	this.tabHost.setCurrentTabByTag("about_broker");				break;
						default:	break;
						}
					}
				}
			} else {
				// A primary-list code is opened by clicking its radio button, which runs onClick
				// and switches the tab.
				radioGroup.getChildAt(MenuConfig.indexInPrimaryList(defaultHomePage.shortValue())).performClick();
			}
		}
	}

	@Override
	public void onResume() {
		// Stored under this key so other code can reach the activity through the session store;
		// the EventBus registration uses page code 201 from the constructor.
		SessionStore.getInstance().put("STREAMER_TAB_ACTIVITY_CONTEXT", this);
		EventBus.getInstance().register((short) 201, this);
		
		// Ids are taken only when none is held, so a second resume without a pause in between does
		// not take another id.
		if(streamerWidgetId == -1) streamerWidgetId = PreferenceStore2.getInstance().nextId();
		if(ayersWidgetId == -1) {
			// Initialization runs before the connection id is taken, and again in onPause before
			// that id is released.
			AyersInitializer.initialize();
			ayersWidgetId = PreferenceStore2.getInstance().nextId();			
		}
		
		MarketDataStore.getInstance().addRefreshListener(this);
		ListenerDispatcher.getInstance().addTickerListener(streamerWidgetId, this);
		SessionStore.getInstance().put("STREAMER_ACTIVITY_WIDGET_ID", Byte.valueOf(streamerWidgetId));
		ServerConnection.getInstance().registerHandler(ayersWidgetId, this);                    	
        
		// Read before initContent, which needs it to set languageId.
		languageIndex = PreferenceStore.getInt(this, SessionToken.token, "LANG", 1);        
        
		initContent();
	
		// A login response left in the session store is shown once in a MessageDialog and then
		// removed, so later resumes show nothing.
		Object obj = SessionStore.getInstance().get("LOGIN_RESPONSE_OBJ");
		boolean shouldShowMessage = obj != null;
		if (shouldShowMessage) {
			LoginResponse data = (LoginResponse) obj;
			MessageDialog messageDialog = new MessageDialog(this, data);
			messageDialog.show();
			SessionStore.getInstance().remove("LOGIN_RESPONSE_OBJ");
		}
        
		// Until the market data map is loaded, only the language is loaded and no quotes are
		// requested. Once it is loaded, index quotes are requested if the user holds
		// MT_SNAPSHOT_I; onRefresh makes the same request.
		if(!MarketDataStore.getInstance().isMapLoaded())
			MarketDataStore.getInstance().loadLanguage(LanguageCodes.getLanguageCode((short)languageIndex));
		else
		{
			SessionManager.getInstance();
			if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I")) {
				requestIndexQuotes();	
			}
		}
		
		// The drawer is a shared instance from SelectionPanel. It is detached from its current
		// parent and attached to this tabHost. A failed detach is ignored, for example when the
		// drawer has no parent yet or its parent is not a TabHost.
		SlidingDrawer drawer = SelectionPanel.getInstance(this).getDrawer();      
		
        try {
        	((TabHost) drawer.getParent()).removeView(drawer);
		} catch (Exception e) {
		}
        tabHost.addView(drawer);
        
        TaskLauncher.launchTask(this, this);
        
		super.onResume();
	}

	@Override
	public void onPause() {
		// Reverses the onResume registrations, returns the ids and sets both fields to -1, so the
		// next onResume takes new ones.
		MarketDataStore.getInstance().removeRefreshListener(this);
		ListenerDispatcher.getInstance().removeTickerListener(streamerWidgetId);
		PreferenceStore2.getInstance().releaseId(streamerWidgetId);
		ServerConnection.getInstance().unregisterHandler(ayersWidgetId);
		PreferenceStore2.getInstance().releaseId(streamerWidgetId);
		
		streamerWidgetId = -1;
		
		AyersInitializer.initialize();
		PreferenceStore2.getInstance().releaseId(ayersWidgetId);
		ayersWidgetId = -1;
		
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
		// Dump thread state, then kill the whole process
		Process.sendSignal(Process.myPid(), 0x03); 
		Process.sendSignal(Process.myPid(), Process.SIGNAL_KILL); 
	}
	
	/**
	 * Sends one request per index code. refreshSnapshotViews reads only the first row of each
	 * response.
	 */
	private void requestIndexQuotes() {
		subscribeIndex(hsiCode);
		subscribeIndex(hsceiCode);
	}
	
	/**
	 * Asks for fields Q3, Q10, Q11 and Q12 for a single code. Broker, user and ticket come from
	 * SessionManager, and the language from languageId.
	 */
	private void subscribeIndex(String inCode) {
		ArrayList<String> indexCodes = new ArrayList<String>();		
		indexCodes.add(inCode);
		ArrayList<String> indexFields = new ArrayList<String>();		
		indexFields.add("Q3");
		indexFields.add("Q10");
		indexFields.add("Q11");
		indexFields.add("Q12");
		
		RequestManager.getInstance();
		RequestManager.requestQuotes(SessionManager.getInstance().getBrokerId(), SessionManager.getInstance().getQuoteUserId(), 
				SessionManager.getInstance().getTgt(), LanguageCode.getLanguage(languageId), realtimeFlag, indexCodes, indexFields);
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus on a menu button acts as a click, so moving focus with keys switches tabs; focus
		// is requested again after the click.
		if (v.isFocused()) {
			v.performClick();
			v.requestFocus();
		}
	}

	@Override 
	public void onClick(View v) {
		// Only views inside the current radio group are handled. Ids 1016 and 1020 open a browser
		// on a signed URL instead of switching tabs, and an id with no case does nothing.
		if (v.getParent() == radioGroup) {
			switch(v.getId()) {
			case 1002:	this.tabHost.setCurrentTabByTag("streaming_quote");				break;
			case 1003: 	this.tabHost.setCurrentTabByTag("streaming_watchlist");			break;
			case 1004: 	this.tabHost.setCurrentTabByTag("streaming_news");				break;
			case 1005:	this.tabHost.setCurrentTabByTag("streaming_market_information");break;
			case 1006:	this.tabHost.setCurrentTabByTag("streaming_fundamental");		break;
			case 1007: 	this.tabHost.setCurrentTabByTag("streaming_fx");				break;
			case 1008:  this.tabHost.setCurrentTabByTag("inside_settings");				break;			
			case 1009: 	this.tabHost.setCurrentTabByTag("about_evvevik");				break;
			case 1010: 	this.tabHost.setCurrentTabByTag("more");						break;
			case 1011: 	this.tabHost.setCurrentTabByTag("trade");						break;
			case 1012: 	this.tabHost.setCurrentTabByTag("account");						break;
			case 1013:	this.tabHost.setCurrentTabByTag("about_broker");				break;
			case 1015:	this.tabHost.setCurrentTabByTag("about_cash_withdrawal");		break;			
			case 1016:			
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.buildAuthUrl(depositUrl)))); break;			
			case 1017:	this.tabHost.setCurrentTabByTag("about_stock_withdrawal");		break;
			case 1018:	this.tabHost.setCurrentTabByTag("about_stock_deposit");			break;
			case 1019:	this.tabHost.setCurrentTabByTag("about_ipo");					break;
			case 1020:			
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.buildAuthUrl(otherFuncUrl)))); break;										
			default:	break;
			}
		} 
	}
	
	@Override
	public final void initContent() {
		// Sets all visible text. onResume calls it right after reading LANG, so the labels follow
		// the saved language.
		SelectionPanel.getInstance(this).refreshLabels();

		if (headerTitleView != null) headerTitleView.setText(R.string.hsi_label);
		if (subtitleView != null) subtitleView.setText(R.string.hscei_label);
		View versionNumberView = findViewById(R.id.version_number);
		((TextView)versionNumberView).setText(R.string.version_number_text);

		if (radioGroup != null) {
			// An unknown menu code keeps the label of the previous entry
			int labelId = 0;
			int i = 0;
			// Labels are assigned by position: the i-th pending id labels the i-th radio child,
			// matching the list that populate received in onStart. Extra ids with no child are
			// skipped by the null check.
			for (short menuCode : SelectionStore.getInstance().getPendingIds()) {
				switch (menuCode) {
				case 2:		labelId = R.string.menu_streaming_quote; 	 	break;
				case 3:		labelId = R.string.menu_ashare_quote; 			break;
				case 4:		labelId = R.string.menu_watchlist;				break;
				case 5:		labelId = R.string.menu_cash_withdrawal;		break;
				case 6:		labelId = R.string.menu_other_func;				break;
				case 7:		labelId = R.string.menu_stock_withdrawal;		break;
				case 8:		labelId = R.string.menu_stock_deposit;			break;
				case 9:		labelId = R.string.menu_ipo;					break;
				case 10:	labelId = R.string.menu_www_deposit;			break;
				case 11:	labelId = R.string.menu_news;					break;
				case 12:	labelId = R.string.menu_market_information;		break;
				case 13:	labelId = R.string.menu_fundamental;			break;
				case 14:	labelId = R.string.menu_fx;						break;
				case 15:	labelId = R.string.menu_inside_settings;		break;
				case 16:	labelId = R.string.menu_about_evvevik;			break;
				case 17:	labelId = R.string.menu_trade;					break;
				case 18:	labelId = R.string.menu_more;					break;
				case 19:	labelId = R.string.menu_account;				break;
				case 20:	labelId = R.string.menu_other_func;				break;
				default:	break;
				}
				RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
				if (radioButton != null) radioButton.setText(labelId);
				i++;
			}
		}

		// Index 0 to 3 maps to 1 to 4, and any other index keeps 1; the default LANG of 1 gives
		// languageId 2.
		languageId = 1;
		switch (languageIndex) {
		case 0:  
			languageId = 1; break;
		case 1: 
			languageId = 2; break;
		case 2:  
			languageId = 3; break;
		case 3:  
			languageId = 4; break;
		default:
			break;
		}
		
		// Published in the session store so other code can read the same language id.
		SessionStore.getInstance().put("POWERTICKER_REQUEST_LANGUAGE_ID", Byte.valueOf(languageId));
	}

	@Override
	public final RadioGroup getTabGroup() {
		return this.radioGroup;
	}

	@Override
	public void onTabChanged(String paramString) 
	{
		// Every tab switch requests both index quotes again; this path does not check
		// MT_SNAPSHOT_I.
		requestIndexQuotes();
		System.gc();
	}

	@Override
	public final void onStart2() {
		// This callback and onError both end in sendDisconnect, which disconnects and shows page
		// code 3.
		sendDisconnect();
	}

	@Override
	public final void onStop2() {
	}

	@Override
	public final void onError() {
		// The NETWORK_PROBLEM flag is set to 1 before the disconnect, so it is already in the
		// session store when page 3 opens.
		SessionStore.getInstance().put("NETWORK_PROBLEM", Byte.valueOf((byte) 1));
		sendDisconnect();
	}

	@Override
	public final void onRefresh() {
		SessionManager.getInstance();
		if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I")) {
			requestIndexQuotes();	
		}
	}
	
    @Override
	public final void onQuote(final StockList cursor) 
	{
		// Null lists are dropped. The rest are posted to handler3, so refreshSnapshotViews runs on
		// the thread that created the handler in onCreate.
		if (cursor != null) 
		{
			handler3.post(new SnapshotRefreshRunnable(this, cursor));
		}
	}

	/**
	 * Reads only the first row; an empty or unreadable list returns without touching any view. An
	 * HSI row fills last price, change with percent, and volume; an HSCEI row fills last price and
	 * percent only; other symbols are ignored.
	 */
	void refreshSnapshotViews(StockList cursor) {
		StockRow stock;
		try {
			stock = (StockRow) cursor.getItems().get(0);
		} catch (Exception e) {
			return;
		}
		if (stock.getSymbol().equalsIgnoreCase(hsiCode)) {
			if (lastPriceView != null) {
				setNumberText(lastPriceView, stock.getLastPrice());
			}
			if (changeView != null) {
				setChangeText(changeView, stock, true);
			}
			if (volumeView != null) {
				try {
					// A volume of -1 marks a missing value and blanks the view, as any formatting
					// error does.
					if (stock.getVolume() != -1L) {
						TextView view = volumeView;
						view.setText(PriceFormatter.getInstance().format(47, stock.getVolume()));
					} else {
						volumeView.setText("");
					}
				} catch (Exception e) {
					volumeView.setText("");
				}
			}
		} else if (stock.getSymbol().equalsIgnoreCase(hsceiCode)) {
			if (indexLastPriceView != null) {
				setNumberText(indexLastPriceView, stock.getLastPrice());
			}
			if (indexChangeView != null) {
				setChangeText(indexChangeView, stock, false);
			}
		}
	}
	
	/**
	 * A value of -1 means no price and blanks the view; any exception while formatting also blanks
	 * it.
	 */
	static void setNumberText(TextView view, float value) {
		try {
			if (value != -1) {
				view.setText(PriceFormatter.getInstance().format(43, value));
			} else {
				view.setText("");
			}
		} catch (Exception e) {
			view.setText("");
		}
	}

	/**
	 * With fullFormat the text is the change, then "(", the percent and "%)"; without it, only the
	 * percent followed by "%". The colour comes from the change, not the percent: green above
	 * zero, red below, white at zero. Any exception blanks the text.
	 */
	static void setChangeText(TextView view, StockRow stock, boolean fullFormat) {
		try {
			float change = stock.getChange();
			float changePercent = stock.getChangePercent();
			
			if (fullFormat) {
				String str = PriceFormatter.getInstance().format(44, change) + "(";
				view.setText(str + PriceFormatter.getInstance().format(45, changePercent) + "%)");
			} else {
				view.setText(PriceFormatter.getInstance().format(45, changePercent) + "%");
			}
			
			if(change > 0) {
				view.setTextColor(Color.parseColor(Colors.GREEN_COLOR));
			} else if (change < 0) {
				view.setTextColor(Color.parseColor(Colors.RED_COLOR));
			} else {
				view.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
			}
		} catch (Exception e) {
			view.setText("");
			e.printStackTrace();
		}		
	}
	
	  /**
	   * Hashes the message's default-charset bytes with MD5 and writes each byte as two lowercase
	   * hex digits. Masking with 0xFF keeps negative bytes from sign-extending, so byte -1 becomes
	   * ff. Returns null if MD5 is unavailable.
	   */
	  private static String md5Hex (String message) {
	      try {
	          MessageDigest md = MessageDigest.getInstance("MD5");
	          md.update(message.getBytes());
	          byte[] byteData = md.digest();
	          StringBuffer hexString = new StringBuffer();
	          for (int i=0; i<byteData.length; i++) {
	              hexString.append(String.format("%02x", 0xFF & byteData[i]));
	          }
	          return hexString.toString();
	      } catch (NoSuchAlgorithmException e) {
	          e.printStackTrace();
	      }
	      return null;
	  }	
	
	  // Appends token=<login>-<timestamp>-<md5(login + salt + timestamp)> and the language to the URL
	  private String buildAuthUrl(String baseUrl) {
		  // One timestamp string, in the device's default time zone, goes into both the hash input
		  // and the token, so both use the same value.
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
		  Calendar cal = Calendar.getInstance();
		  String timestamp = sdf.format(cal.getTime());
		  
		  // The login id is lower-cased once and used in both the token and the hash input.
		  String rawToken = AppConfig.getInstance().getLoginId().toLowerCase();
		  String strToMD5 = rawToken + signingSalt + timestamp;
		  
		  String challenge = "";
		  // Index 0, 1 and 2 give en, big5 and gb; index 3 or any other value leaves lang empty.
		  switch (languageIndex) {
		  case 0:	challenge = "en";		break;
		  case 1: 	challenge = "big5";		break;
		  case 2:   challenge = "gb";		break;
		  default:	break;
		  }
		  
		  return baseUrl + tokenKey + "=" + rawToken + "-" + timestamp + "-" + md5Hex(strToMD5) + "&" + langKey + "=" + challenge;
	  }
	
    @Override
    public final void onResult(final Object obj) {
        // A non-null result replaces the current list; the object must be an ItemGroup or the cast
        // throws.
        if (obj != null) CurrentList.setCurrentList((ItemGroup)obj);
    }
    
    @Override
    public final void onError(final Object obj) {
        ErrorCodeException errorCodeException = (ErrorCodeException)obj;
        errorCodeException.getErrorCode();
    }
	
	/**
	 * Disconnects first, then asks the EventBus to show page code 3 from this activity.
	 */
	private void sendDisconnect() {
		ServerConnection.getInstance().disconnect();
		EventBus.getInstance().showPage(this, (short) 3);				
	}

}
