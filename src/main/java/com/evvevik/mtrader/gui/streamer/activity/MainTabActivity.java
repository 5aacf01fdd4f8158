/*
 * Hosts the streamer screens as tabs of a TabHost and keeps an index bar updated with live HSI,
 * HSIF and HSCEI prices. A menu of icon radio buttons switches between the tabs. onCreate builds
 * the tabs and finds the index-bar views, and onStart rebuilds the menu and opens the saved home
 * page. onResume takes ids from PreferenceStore2 and registers this object with the dispatcher,
 * cache and connection singletons; onPause undoes all of that. Previous closes arrive through
 * onBalance into lastPrices, while quotes come through onExchange and are posted to handler4 for
 * updateIndexQuote. Lost connections and errors end in resetSession, which shows page 3.
 */
package com.evvevik.mtrader.gui.streamer.activity;

import com.evvevik.util.store.PreferenceStore2;
import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.util.common.EventBus;
import android.content.Context;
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

import com.evvevik.session.SessionManager;
import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.ayers.callback.StatusListener;
import com.evvevik.ayers.response.LoginResponse;
import com.evvevik.ayers.session.AyersInitializer;
import com.evvevik.ayers.session.ListenerRegistry;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.gui.activity.MTTabActivity;
import com.evvevik.gui.buttons.SelectionPanel;
import com.evvevik.gui.buttons.SelectionStore;
import com.evvevik.gui.callback.ErrorListener;
import com.evvevik.gui.callback.ResultListener;
import com.evvevik.gui.settings2.Flags;
import com.evvevik.gui.disclaimer.MessageDialog;
import com.evvevik.gui.effect.FlashAnimator;
import com.evvevik.gui.exception.ErrorCodeException;
import com.evvevik.gui.model.Colors;
import com.evvevik.gui.model.ItemGroup;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.settings.ApiSettings;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.view.IconRadioGroupBuilder;
import com.evvevik.gui.widget.CurrentList;
import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.gui.widget.TaskLauncher;
import com.evvevik.callback.BalanceListener;
import com.evvevik.callback.ConnectionObserver;
import com.evvevik.callback.DepthListener;
import com.evvevik.callback.DisconnectListener;
import com.evvevik.connection.ConnectionManager;
import com.evvevik.connection.MarketDataCache;
import com.evvevik.connection.MessageDispatcher;
import com.evvevik.connection.RequestSender;
import com.evvevik.error.StatusException;
import com.evvevik.market.response.MarketResetResponse;
import com.evvevik.market.response.PreviousClose;
import com.evvevik.market.response.QuoteResponse;
import com.evvevik.g.model.Detail;
import com.evvevik.util.common.PriceFormatter;
import com.evvevik.util.listener.ActivityCloseListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The main tab activity of the streamer platform
 */
public class MainTabActivity extends MTTabActivity implements View.OnClickListener, View.OnFocusChangeListener, TabHost.OnTabChangeListener,
                                                              StatusListener, com.evvevik.callback.ResultListener, ConnectionObserver,
                                                              DepthListener, BalanceListener, DisconnectListener, 
                                                              ResultListener, ErrorListener,
                                                              ActivityCloseListener {
	
	// stock codes of the indexes shown in the index bar
	static int hsiId;
	/**
	 * Filled by subscribeFuturesIndex from the first cached item whose name contains HSIF. Until
	 * then it holds the int default 0, and the quote, close and unsubscribe code still compares
	 * against or sends that value.
	 */
	static int hsiFuturesId;
	/**
	 * Static, so all three codes outlive a single instance of the activity. subscribeIndexes sets
	 * this one only on an exact name match of HSCEI.
	 */
	static int hsceiId;
	
    private TabHost       tabHost;
    private RadioGroup    radioGroup;
    /**
     * Builds the menu buttons inside radioGroup at the display width. onStart replaces radioGroup
     * with whatever populate returns.
     */
    private IconRadioGroupBuilder navigationView;

    private TextView indexNameView;
    /**
     * These index views are package-private so that the static updateIndexQuote, and the runnables
     * posted to handler4, can write to them.
     */
    TextView hsiPriceView;
    TextView hsiChangeView;
    TextView hsiVolumeView;
    
    private TextView futuresNameView;
    TextView futuresPriceView;
    TextView futuresChangeView;
    
    private TextView hsceiNameView;
    TextView hsceiPriceView;
    TextView hsceiChangeView;
    
    /**
     * Created in onCreate on the UI thread, so runnables posted from the quote and reset callbacks
     * run on that thread. It stays null until onCreate has run.
     */
    private Handler handler4 = null;
    /**
     * -1 means no id is held. onResume takes an id from PreferenceStore2 and onPause releases it
     * and sets -1 again. Every dispatcher registration and feed request made between those two
     * calls is keyed by this id.
     */
    private byte    streamerWidgetId = -1;
    /**
     * Same -1 rule as streamerWidgetId, but this id keys the ListenerRegistry and ServerConnection
     * registrations made when Flags.enabled is set.
     */
    private byte 	ayersSessionId = -1;
    private boolean initialized = false;
    private short  pendingTabCode = 0;
    private final short mainRequestCode = 3;
    private long lastTimestamp = -1;
    /**
     * The raw LANG preference read in onResume. initContent and appendAuthParams reuse it as it
     * stood at the last resume.
     */
    private int language;
    /**
     * The 1-based language id derived from language. It is passed to MarketDataCache.loadAllData
     * and stored in SessionStore for later requests.
     */
    private byte languageId;
    
    /**
     * Both base URLs end with a question mark, so appendAuthParams can append its query parameters
     * directly.
     */
    private final String depositUrl = "https://broker.example/web/mobile/VendorMoneyDeposit.aspx?";
    private final String otherFuncUrl = "https://broker.example/web/mobile/VendorOtherFunc.aspx?";
    /**
     * Placed between the lower-cased login id and the timestamp before hashing in
     * appendAuthParams.
     */
    private final String hashSalt = "HASH_SALT_PLACEHOLDER";
    private final String langParam = "lang";
    private final String tokenParam = "token";
    
    // previous close of each index, by stock code
    ConcurrentHashMap<Integer, Float> lastPrices = new ConcurrentHashMap<Integer, Float>();
    // last displayed text of each index
    String lastFuturesPriceText = "";
    /**
     * Each of these holds the text last shown in its view. updateIndexQuote compares the new text
     * with it, ignoring case, and flashes the view only when the two differ.
     */
    String lastHsiPriceText = "";
    String lastHsiVolumeText = "";
    String lastHsceiPriceText = "";
    
    /**
     * Passes code 100 to MTTabActivity. onResume registers this object with EventBus under the
     * same code.
     */
    public MainTabActivity() {
        super((short) 100);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(com.evvevik.gui.streamer.quote.activity.R.layout.main_tab_activity);
        super.onCreate(savedInstanceState);

        radioGroup = (RadioGroup) findViewById(com.evvevik.gui.streamer.quote.activity.R.id.menu_radio_group);

        final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        
        
        // The display width, in pixels, is handed to the builder together with the group it fills.
        navigationView = new IconRadioGroupBuilder(this, radioGroup, display.getWidth());

        View headerView = findViewById(com.evvevik.gui.streamer.quote.activity.R.id.header_layout);

        // The index bar goes to every tab page as its footer, by way of the TabHolder built below.
        View footerView = findViewById(com.evvevik.gui.streamer.quote.activity.R.id.index_bar);
        indexNameView = (TextView)footerView.findViewById(com.evvevik.gui.streamer.quote.activity.R.id.hsi_name);
        hsiPriceView = (TextView)footerView.findViewById(com.evvevik.gui.streamer.quote.activity.R.id.hsi_price);
        hsiChangeView = (TextView)footerView.findViewById(com.evvevik.gui.streamer.quote.activity.R.id.hsi_change);
        hsiVolumeView = (TextView)footerView.findViewById(com.evvevik.gui.streamer.quote.activity.R.id.hsi_turnover);
        futuresNameView = (TextView)footerView.findViewById(com.evvevik.gui.streamer.quote.activity.R.id.hsif_name);
        futuresPriceView = (TextView)footerView.findViewById(com.evvevik.gui.streamer.quote.activity.R.id.hsif_price);
        futuresChangeView = (TextView)footerView.findViewById(com.evvevik.gui.streamer.quote.activity.R.id.hsif_change);
        hsceiNameView = (TextView)footerView.findViewById(com.evvevik.gui.streamer.quote.activity.R.id.hscei_name);
        hsceiPriceView = (TextView)footerView.findViewById(com.evvevik.gui.streamer.quote.activity.R.id.hscei_price);
        hsceiChangeView = (TextView)footerView.findViewById(com.evvevik.gui.streamer.quote.activity.R.id.hscei_change);
        
        // Without the MT_TELETEXT permission the whole index bar is hidden. onResume then also
        // skips subscribing the indexes when the cache is already ready.
        if(!SessionManager.getInstance().getPermissions().contains("MT_TELETEXT")) {
            footerView.setVisibility(View.GONE);
        }
        
        // Without MT_INDEX_FUTURES only the futures name, price and change views are hidden; the
        // two index rows stay.
        if(!SessionManager.getInstance().getPermissions().contains("MT_INDEX_FUTURES")) {
        	futuresNameView.setVisibility(View.GONE);
        	futuresPriceView.setVisibility(View.GONE);
        	futuresChangeView.setVisibility(View.GONE);
        }
        
        // Initialize tab
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // TabHost.setup must be called before any tab is added to a host that was found with
        // findViewById.
        tabHost.setup();
        // Tabs are added only while the widget has none, so a host that already holds its tabs
        // does not get duplicates.
        if (tabHost.getTabWidget().getChildCount() == 0) {
            TabHolder tabHolder = new TabHolder();
            tabHolder.setActivity(this);
            tabHolder.setHeader(headerView);
            tabHolder.setFooter(footerView);
            // One bundle is shared by every tab. It carries a TabHolder with this activity and the
            // shared header and footer views.
            Bundle streamerBundle = new Bundle();
            streamerBundle.putSerializable("parent_tab", tabHolder);

            // Streamer Quote
            TabHost.TabSpec streaming_quote = tabHost.newTabSpec("streaming_quote");
            // setPageContent from the superclass loads the page with the given short code into
            // this tab.
            setPageContent(streaming_quote, (short) 101, streamerBundle);
            streaming_quote.setIndicator("Quote");
            tabHost.addTab(streaming_quote);

            // Streamer Watchlist
            TabHost.TabSpec streaming_watchlist = tabHost.newTabSpec("streaming_watchlist");
            setPageContent(streaming_watchlist, (short) 102, streamerBundle);
            streaming_watchlist.setIndicator("Watchlist");
            tabHost.addTab(streaming_watchlist);

            // News
            TabHost.TabSpec streaming_news = tabHost.newTabSpec("streaming_news");
            setPageContent(streaming_news, (short) 103, streamerBundle);
            streaming_news.setIndicator("News");
            tabHost.addTab(streaming_news);

            // Market Information
            TabHost.TabSpec streaming_market_information = tabHost.newTabSpec("streaming_market_information");
            setPageContent(streaming_market_information, (short) 104, streamerBundle);
            streaming_market_information.setIndicator("Market Information");
            tabHost.addTab(streaming_market_information);

            // Fundamental
            TabHost.TabSpec streaming_fundamental = tabHost.newTabSpec("streaming_fundamental");
            setPageContent(streaming_fundamental, (short) 105, streamerBundle);
            streaming_fundamental.setIndicator("Fundamental");
            tabHost.addTab(streaming_fundamental);

            // FX
            TabHost.TabSpec streaming_fx = tabHost.newTabSpec("streaming_fx");
            setPageContent(streaming_fx, (short) 106, streamerBundle);
            streaming_fx.setIndicator("FX");
            tabHost.addTab(streaming_fx);

            // Inside Settings
            TabHost.TabSpec inside_settings = tabHost.newTabSpec("inside_settings");
            setPageContent(inside_settings, (short) 107, streamerBundle);
            inside_settings.setIndicator("Inside Settings");
            tabHost.addTab(inside_settings);

            // About page
            TabHost.TabSpec about_evvevik = tabHost.newTabSpec("about_evvevik");
            setPageContent(about_evvevik, (short) 108, streamerBundle);
            about_evvevik.setIndicator("About Provider");
            tabHost.addTab(about_evvevik);

            // More
            TabHost.TabSpec more = tabHost.newTabSpec("more");
            setPageContent(more, (short) 109, streamerBundle);
            more.setIndicator("More");
            tabHost.addTab(more);

            // Account
            TabHost.TabSpec account = tabHost.newTabSpec("account");
            setPageContent(account, (short) 303, streamerBundle);
            account.setIndicator("Account");
            tabHost.addTab(account);

            // Trade (Order)
            TabHost.TabSpec trade = tabHost.newTabSpec("trade");
            setPageContent(trade, (short) 302, streamerBundle);
            trade.setIndicator("Trade");
            tabHost.addTab(trade);
            
            // AShareQuote
            TabHost.TabSpec ashare = tabHost.newTabSpec("ashare_quote");
            setPageContent(ashare, (short) 115, streamerBundle);
            ashare.setIndicator("AShareQuote");
            tabHost.addTab(ashare);
            
            // About Cash Withdrawal
            TabHost.TabSpec about_cash_withdrawal = tabHost.newTabSpec("about_cash_withdrawal");
            setPageContent(about_cash_withdrawal, (short) 116, streamerBundle);
            about_cash_withdrawal.setIndicator("About Cash Withdrawal");
            tabHost.addTab(about_cash_withdrawal);
            
            // About Stock Withdrawal
            TabHost.TabSpec about_stock_withdrawal = tabHost.newTabSpec("about_stock_withdrawal");
            setPageContent(about_stock_withdrawal, (short) 118, streamerBundle);
            about_stock_withdrawal.setIndicator("About Stock Withdrawal");
            tabHost.addTab(about_stock_withdrawal);
            
            // About Stock Deposit
            TabHost.TabSpec about_stock_deposit = tabHost.newTabSpec("about_stock_deposit");
            setPageContent(about_stock_deposit, (short) 119, streamerBundle);
            about_stock_deposit.setIndicator("About Stock Deposit");
            tabHost.addTab(about_stock_deposit);
            
            // About IPO
            TabHost.TabSpec about_ipo = tabHost.newTabSpec("about_ipo");
            setPageContent(about_ipo, (short) 120, streamerBundle);
            about_ipo.setIndicator("About IPO");
            tabHost.addTab(about_ipo);

            // The listener is set only after every tab is added, so onTabChanged runs only for
            // later switches.
            tabHost.setOnTabChangedListener(this);
        }

        // Stores this activity in the session store so that other code can look it up under this
        // key.
        SessionStore.getInstance().put("STREAMER_TAB_ACTIVITY_CONTEXT", this);
        
        // Both watchlist keys for the current quote user are reset to empty text on every create.
        PreferenceStore.putString(MainTabActivity.this, SessionToken.token, SessionManager.getInstance().getQuoteUserId() + "|BMP_WATCHLIST_NAME_KEY", "");
        PreferenceStore.putString(MainTabActivity.this, SessionToken.token, SessionManager.getInstance().getQuoteUserId() + "|BMP_WATCHLIST_CONTENT_KEY", "");
        
        handler4 = new Handler();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        // The menu lists must be filled before populate runs and before the MenuConfig lookups
        // below use them.
        MenuConfig.populateMenuLists(MenuConfig.allMenuCodes);

        // construct icon menu radio group buttons
        radioGroup = navigationView.populate(SelectionStore.getInstance().getPendingIds());
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setOnClickListener(this);
            radioGroup.getChildAt(i).setOnFocusChangeListener(this);
        }
        
        // split into the cases of back to "more" page and else
        if(PreferenceStore.getBoolean(MainTabActivity.this, SessionToken.token, "BACK_TO_MORE_PAGE", false)) {
            PreferenceStore.putBoolean(MainTabActivity.this, SessionToken.token, "BACK_TO_MORE_PAGE", false);
            tabHost.setCurrentTabByTag("more");
        }
        else {
            // The stored home-page index is offset by 2 to match the menu codes. With nothing
            // stored the default 0 becomes code 2, the quote tab.
            Integer choice = PreferenceStore.getInt(this, SessionToken.token, "DEFAULT_HOME_PAGE", 0) + 2;
            // Codes in the secondary list sit behind the More button, code 18. More is clicked
            // first, and the tab is then switched only if the code is among the checked ids.
            if(MenuConfig.isInSecondaryList(choice.shortValue())) {
            	radioGroup.getChildAt(MenuConfig.indexInPrimaryList((short) 18)).performClick(); //click the "more" button
                for(short i : SelectionStore.getInstance().getCheckedIds()) {
                    if(choice.shortValue() == i) {
                        // Maps a menu code to a tab tag, so 11 selects streaming_news. Codes
                        // without a case, such as 6, 10 and 18, leave the More page showing.
                        switch(i) {
                        case 2:
                            tabHost.setCurrentTabByTag("streaming_quote");
                            break;
                        case 4:
                            tabHost.setCurrentTabByTag("streaming_watchlist");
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
                        case 3:
                            tabHost.setCurrentTabByTag("ashare_quote");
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
                        default:
                            break;
                        }
                    }
                }
            }
            else {
                // Primary codes have their own button. performClick sends the tap through onClick,
                // just as a user tap would.
                radioGroup.getChildAt(MenuConfig.indexInPrimaryList(choice.shortValue())).performClick();
            }
        }
    }

    @Override
    public void onResume() {
        // set lang id from the saved setting, falling back to the device locale
        language = PreferenceStore.getInt(this, SessionToken.token, "LANG", 0);
        // A saved LANG of 0 to 3 maps to ids 1 to 4, so LANG 2 gives id 3. With any other value
        // and a French default locale, the locale checks all fail and the id is 1.
        switch (language) {
        case 0:
            languageId = 1;
            break;
        case 1:
            languageId = 2;
            break;
        case 2:
            languageId = 3;
            break;
        case 3:
            languageId = 4;
            break;
        default:
            if (Locale.getDefault().equals(Locale.ENGLISH)) {
                languageId = 1;
            } else if (Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE)) {
                languageId = 2;
            } else if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
                languageId = 3;
            } else if (Locale.getDefault().equals(Locale.JAPANESE)) {
                languageId = 4;
            } else {
                languageId = 1;
            }
            break;
        }
        SessionStore.getInstance().put("POWERTICKER_REQUEST_LANGUAGE_ID", languageId);
        
        // check pending login response object
        Object obj = SessionStore.getInstance().get("LOGIN_RESPONSE_OBJ");
        if (obj != null) {
            MessageDialog dialog = new MessageDialog(this, (LoginResponse) obj);
            dialog.show();
            SessionStore.getInstance().remove("LOGIN_RESPONSE_OBJ");
        }

        // configure colours and server path according to the theme choice
        int theme = PreferenceStore.getInt(this, SessionToken.token, "THEME_STYLE", 2);
        switch (theme) {
        case 2:
            Colors.GREEN_COLOR = "#00FF00";
            Colors.RED_COLOR = "#FF0000";
            ApiSettings.pathPrefix = "/BSHK";
            break;
        case 3:
            Colors.GREEN_COLOR = "#FF0000";
            Colors.RED_COLOR = "#00FF00";
            ApiSettings.pathPrefix = "/BSCN";
            break;
        default:
            break;
        }
        
        // Registered under code 100, the same code the constructor gives the superclass.
        EventBus.getInstance().register(Short.valueOf((short) 100), this);

        // The guard means at most one id is held per resume cycle; onPause releases it.
        if (streamerWidgetId == -1) {
            streamerWidgetId = PreferenceStore2.getInstance().nextId();
        }
        
        // AyersInitializer.initialize runs before the id is taken. onPause calls it again before
        // releasing the id.
        if(ayersSessionId == -1) {
        	AyersInitializer.initialize();
        	ayersSessionId = PreferenceStore2.getInstance().nextId();
        }

        SessionStore.getInstance().put("STREAMER_ACTIVITY_WIDGET_ID", streamerWidgetId);

        // Each of these registrations is keyed by streamerWidgetId and has a matching removal in
        // onPause. Order channels 1 and 2 both route to this object.
        ConnectionManager.getInstance().addListener(streamerWidgetId, this);

        MessageDispatcher.getInstance().addOrderHandlerForChannel(streamerWidgetId, (byte) 1, this);
        MessageDispatcher.getInstance().addOrderHandlerForChannel(streamerWidgetId, (byte) 2, this);
        MessageDispatcher.getInstance().addBalanceHandler(streamerWidgetId, this);

        MarketDataCache.getInstance().addListener(this);

        MessageDispatcher.getInstance().addDepthHandler(streamerWidgetId, this);
        
        // This object listens to the ListenerRegistry and ServerConnection session only when
        // Flags.enabled is set. onPause checks the same flag before unregistering, so the flag
        // must not change between resume and pause.
        if(Flags.enabled) {
        	ListenerRegistry.getInstance().registerMarker(ayersSessionId, this);
        	ListenerRegistry.getInstance().registerExtra(ayersSessionId, this);
        	ListenerRegistry.getInstance().registerExchange(ayersSessionId, this);
        	ListenerRegistry.getInstance().registerOrder(ayersSessionId, this);
        	ListenerRegistry.getInstance().registerConnect(ayersSessionId, this);
        	ServerConnection.getInstance().registerHandler(ayersSessionId, this);
        }

        // When the cache is not ready, loadAllData runs with the language id and no index is
        // subscribed here. Subscription is then left to the login and onDisconnect callbacks,
        // which call the subscribe methods.
        if (!MarketDataCache.getInstance().isReady()) {
            MarketDataCache.getInstance().loadAllData(languageId);
        } else if(SessionManager.getInstance().getPermissions().contains("MT_TELETEXT")) {
            subscribeIndexes();
            subscribeFuturesIndex();
        }
        
        // move the menu drawer into the tab host
        SlidingDrawer drawer = SelectionPanel.getInstance(this).getDrawer();
        try {
            TabHost parent = (TabHost) drawer.getParent();
            parent.removeView(drawer);
        } catch (Exception ex) {}
        tabHost.addView(drawer);

        // Passes this activity twice: once as the context and once as the listener for the task.
        TaskLauncher.launchTask(this, this);

        // super.onResume runs only after all registrations and subscriptions are done.
        super.onResume();
    }

    @Override
    public void onPause() {
    	
    	// unsubscribe HSIF
    	if(SessionManager.getInstance().getPermissions().contains("MT_INDEX_FUTURES")) {
    		// Only the futures code is cancelled here, and only when the permission is held. If
    		// the code was never found, hsiFuturesId is still 0.
    		int code = hsiFuturesId;
            try {
                RequestSender.getInstance().cancelBidFeed(streamerWidgetId, code);
            } catch (StatusException e) {
                e.printStackTrace();
            }
    	}

		// Both index codes are passed to requestDefaultFeed, the same call onDepth makes before it
		// subscribes again.
		unsubscribeIndexQuote(hsiId);
		unsubscribeIndexQuote(hsceiId);
        
        // These removals mirror the registrations in onResume. They use the widget id before it is
        // released below.
        MessageDispatcher.getInstance().removeOrderHandlerForChannel(streamerWidgetId, (byte) 1);
        MessageDispatcher.getInstance().removeOrderHandlerForChannel(streamerWidgetId, (byte) 2);
        MessageDispatcher.getInstance().removeBalanceHandler(streamerWidgetId);

        MessageDispatcher.getInstance().removeDepthHandler(streamerWidgetId);

        ConnectionManager.getInstance().removeListener(streamerWidgetId, this);

        MarketDataCache.getInstance().removeListener(this);
        
        if(Flags.enabled) {
        	ListenerRegistry.getInstance().unregisterMarker(ayersSessionId);
        	ListenerRegistry.getInstance().unregisterExtra(ayersSessionId);
        	ListenerRegistry.getInstance().unregisterExchange(ayersSessionId);
        	ListenerRegistry.getInstance().unregisterOrder(ayersSessionId);
        	ListenerRegistry.getInstance().unregisterConnect(ayersSessionId);
        	ServerConnection.getInstance().unregisterHandler(ayersSessionId);
        }

        // The id is released only after every removal that still needs it. Setting -1 lets the
        // next onResume take a fresh id.
        PreferenceStore2.getInstance().releaseId(streamerWidgetId);
        streamerWidgetId = -1;
        
        AyersInitializer.initialize();
        byte id = ayersSessionId;
    	PreferenceStore2.getInstance().releaseId(id);
    	ayersSessionId = -1;

        super.onPause();
    }

	@Override
	public final void closeActivity() {
		// Lets external code close this activity through ActivityCloseListener.
		finish();
	}
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends QUIT and then KILL to its own process, so destroying this activity ends the whole
        // process.
        android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_QUIT);
        android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_KILL);
    }
    

    private void subscribeFuturesIndex() {
    	// Needs both the secondary login and MT_INDEX_FUTURES. Each feed request has its own try,
    	// so the second still runs when the first throws. The outer catch covers failures from the
    	// cache or the session.
    	try {
    		if(ConnectionManager.getInstance().isSecondaryLoggedIn() && 
    		   SessionManager.getInstance().getPermissions().contains("MT_INDEX_FUTURES")) {
	    		ArrayList<Detail> itemList = MarketDataCache.getInstance().getItemList();
	    		// Returns without subscribing when the cache holds no items yet.
	    		if (itemList == null || itemList.isEmpty()) {
	    			return;
	    		}
	    		
	    		for(Detail item : itemList) {
	    			if(item.getName().contains("HSIF")) {
	    				hsiFuturesId = item.getCode();
	    				int code = hsiFuturesId;
	                    try {
	                        RequestSender.getInstance().requestOrderFeedTwo(streamerWidgetId, code);
	                    } catch (StatusException e) {
	                        e.printStackTrace();
	                    }
	                    
	                    try {
	                        RequestSender.getInstance().requestAskFeed(streamerWidgetId, code);
	                    } catch (StatusException e) {
	                        e.printStackTrace();
	                    }
	    				// break keeps only the first item whose name contains HSIF.
	    				break;
	    			}
	    		}
    		}
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	}
    }

    private void subscribeIndexes() {
        // Needs only the primary login. Names must equal HSI or HSCEI exactly, and the loop does
        // not break, so if a name appears twice the last match wins.
        try {
            if(ConnectionManager.getInstance().isPrimaryLoggedIn()) {
                ArrayList<Detail> itemList = MarketDataCache.getInstance().getItemList();
                if (itemList == null || itemList.isEmpty()) {
                    return;
                }
                
                for(Detail item : itemList) {
                    if(item.getName().equals("HSI")) {
                    	hsiId = item.getCode();
                    	// For each index the price request goes out before the quote feed
                    	// subscription.
                    	requestIndexPrice(hsiId);
                    	subscribeIndexQuote(hsiId);
                    } else if(item.getName().equals("HSCEI")) {
                    	hsceiId = item.getCode();
                    	requestIndexPrice(hsceiId);
                    	subscribeIndexQuote(hsceiId);
                    }
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Subscribes one code through requestBidFeed under the widget id. A StatusException is only
     * logged.
     */
    private void subscribeIndexQuote(final int code) {
    	try {
            RequestSender.getInstance().requestBidFeed(streamerWidgetId, code);
        } catch (StatusException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sends requestDefaultFeed for one code under the widget id. A StatusException is only logged.
     */
    private void unsubscribeIndexQuote(final int code) {
        try {
            RequestSender.getInstance().requestDefaultFeed(streamerWidgetId, code);
        } catch (StatusException e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * Requests one code through requestOrderFeedOne under the widget id. A StatusException is only
	 * logged.
	 */
	private void requestIndexPrice(final int code) {
		try {
            RequestSender.getInstance().requestOrderFeedOne(streamerWidgetId, code);
        } catch (StatusException e) {
            e.printStackTrace();
        }
	}
    
    @Override
    public final void initContent() {
        
        // Refreshes all language-dependent text in turn: the drawer labels, the index names, the
        // menu buttons and finally the request language id.
        SelectionPanel.getInstance(this).refreshLabels();
        
        if (indexNameView != null) {
            indexNameView.setText(com.evvevik.gui.streamer.quote.activity.R.string.hsi_name);
        }
        if (futuresNameView != null) {
            futuresNameView.setText(com.evvevik.gui.streamer.quote.activity.R.string.hsif_name);
        }
        if (hsceiNameView != null) {
            hsceiNameView.setText(com.evvevik.gui.streamer.quote.activity.R.string.hscei_name);
        }
        
        if (radioGroup != null) {
            // Labels are matched to buttons by position, so the i-th pending id labels the i-th
            // child of radioGroup.
            int childIdx = 0;
            // an unknown code keeps the label of the previous button
            int stringId = 0;
            for(short id : SelectionStore.getInstance().getPendingIds()) {
                switch(id) {
                    case 2:  stringId = com.evvevik.gui.streamer.quote.activity.R.string.menu_quote; break;
                    case 3:  stringId = com.evvevik.gui.streamer.quote.activity.R.string.menu_ashare_quote; break;
                    case 4:  stringId = com.evvevik.gui.streamer.quote.activity.R.string.menu_watchlist; break;
                    case 5:  stringId = com.evvevik.gui.streamer.quote.activity.R.string.menu_cash_withdrawal; break;
                    case 6:  stringId = com.evvevik.gui.streamer.quote.activity.R.string.menu_money_deposit; break;
                    case 7:  stringId = com.evvevik.gui.streamer.quote.activity.R.string.menu_stock_withdrawal; break;
                    case 8:  stringId = com.evvevik.gui.streamer.quote.activity.R.string.menu_stock_deposit; break;
                    case 9:  stringId = com.evvevik.gui.streamer.quote.activity.R.string.menu_ipo; break;
                    case 10: stringId = com.evvevik.gui.streamer.quote.activity.R.string.menu_other_functions; break;
                    case 11: stringId = com.evvevik.gui.streamer.quote.activity.R.string.menu_news; break;
                    case 12: stringId = com.evvevik.gui.streamer.quote.activity.R.string.menu_market_information; break;
                    case 13: stringId = com.evvevik.gui.streamer.quote.activity.R.string.menu_fundamental; break;
                    case 14: stringId = com.evvevik.gui.streamer.quote.activity.R.string.menu_fx; break;
                    case 15: stringId = com.evvevik.gui.streamer.quote.activity.R.string.menu_settings; break;
                    case 16: stringId = com.evvevik.gui.streamer.quote.activity.R.string.menu_about; break;
                    case 17: stringId = com.evvevik.gui.streamer.quote.activity.R.string.menu_trade; break;
                    case 18: stringId = com.evvevik.gui.streamer.quote.activity.R.string.menu_more; break;
                    case 19: stringId = com.evvevik.gui.streamer.quote.activity.R.string.menu_account; break;
                    // Code 20 uses the same money-deposit label as code 6.
                    case 20: stringId = com.evvevik.gui.streamer.quote.activity.R.string.menu_money_deposit; break;
                    default: break;
                }    
                RadioButton rb = (RadioButton)radioGroup.getChildAt(childIdx);
                // A pending id with no matching child, because the group is shorter, is skipped.
                if(rb != null) {
                    rb.setText(stringId);
                }
                childIdx++;
            }
        }
        
        // Uses the same mapping as onResume, but from the language field as read at the last
        // resume. The preference is not read again here.
        byte newLangId;
        switch (language) {
        case 0:
            newLangId = 1;
            break;
        case 1:
            newLangId = 2;
            break;
        case 2:
            newLangId = 3;
            break;
        case 3:
            newLangId = 4;
            break;
        default:
            if (Locale.getDefault().equals(Locale.ENGLISH)) {
            	newLangId = 1;
            } else if (Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE)) {
            	newLangId = 2;
            } else if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
            	newLangId = 3;
            } else if (Locale.getDefault().equals(Locale.JAPANESE)) {
            	newLangId = 4;
            } else {
            	newLangId = 1;
            }
            break;
        }
        SessionStore.getInstance().put("POWERTICKER_REQUEST_LANGUAGE_ID", newLangId);
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing a menu button, as with keys, acts as a click on it. Focus is requested again
        // after the click.
        if(v.isFocused()) {
            v.performClick();
            v.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        // Only clicks on children of the current menu group are handled.
        if (!v.getParent().equals(radioGroup)) {
            return;
        }

        // Button ids select a tab, so 1010 opens More. 1016 and 1020 open a browser instead of a
        // tab.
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
                // A fresh token is built at each click, because the timestamp is taken at call
                // time.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appendAuthParams(depositUrl))));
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
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appendAuthParams(otherFuncUrl))));
                break;
            default:
                break;
        }
    }
    
    @Override
    public final RadioGroup getTabGroup() {
        return this.radioGroup;
    }
    
    private static String md5Hex(String s) {
        // Hashes the default-charset bytes of s with MD5 into 32 lowercase hex characters, two per
        // byte, through %02x of b & 0xff. Returns null when MD5 is not available.
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            
            StringBuffer hexString = new StringBuffer();
            for (byte b: messageDigest) {
                hexString.append(String.format("%02x", b & 0xff));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    // appends "token=<login>-<time>-<md5(login + salt + time)>&lang=<lang>" to the url
    private String appendAuthParams(String s) {
        // The timestamp uses the pattern yyyyMMdd-HHmmss in the default time zone, so it has
        // second precision.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
        Calendar cal = Calendar.getInstance();
        cal = Calendar.getInstance();
        String timestamp = sdf.format(cal.getTime());
        // The login id is lower-cased once and used in both the hash input and the token text, so
        // the two agree.
        String loginId = AppConfig.getInstance().getLoginId().toLowerCase();
        String hashTarget = loginId + hashSalt + timestamp;
        String hashDigest = md5Hex(hashTarget);
        String lang = "";
        // LANG 0, 1 and 2 map to en, big5 and gb. LANG 3 or any other value leaves lang empty, so
        // the URL ends with lang=.
        switch(language) {
        case 0: lang = "en"; break;
        case 1: lang = "big5"; break;
        case 2: lang = "gb"; break;
        default: break;
        }
        return s + tokenParam + "=" + loginId + "-" + timestamp + "-" + hashDigest + "&" + langParam + "=" + lang;
    }
    
    @Override
    public final void onResult(Object obj) {
        // A null result is ignored. Any other result must be an ItemGroup, or the cast throws.
        if (obj == null) {
            return;
        }
        ItemGroup itemGroup = (ItemGroup) obj;
        CurrentList.setCurrentList(itemGroup);
    }

    @Override
    public final void onError(Object exception) {
        ((ErrorCodeException) exception).getErrorCode();
    }
    
    @Override
    public final void onExchange(QuoteResponse quoteResponse) {

        // Only the three index codes are handled. The update is posted to handler4 so the views
        // change on the thread that created it.
        if (quoteResponse == null) {
            return;
        }
        
        if(quoteResponse.getStockCode() == hsiId ||
        		quoteResponse.getStockCode() == hsiFuturesId ||
        		quoteResponse.getStockCode() == hsceiId) {
        	handler4.post(new StreamerUpdateRunnable(this, quoteResponse));
        }
    }

    // Refreshes the index bar from a quote; runs on the UI thread.
    static void updateIndexQuote(MainTabActivity activity, QuoteResponse quote) {
        // flashChange is used only in the futures branch. There the change view flashes only when
        // the price text changed.
        boolean flashChange = true;
        if (quote.getStockCode() == hsiId) {
            if (activity.hsiPriceView != null) {
                String text = "";
                try {
                    // -1 marks a missing value, and the view then shows empty text. If formatting
                    // throws, text is still empty and is shown.
                    if (quote.getNominal() != -1.0F) {
                        text = PriceFormatter.getInstance().format(43, quote.getNominal());
                    }
                    activity.hsiPriceView.setText(text);
                } catch (Exception e) {
                    activity.hsiPriceView.setText(text);
                }
                if (!activity.lastHsiPriceText.equalsIgnoreCase(text)) {
                    FlashAnimator.getInstance().flash(activity, activity.hsiPriceView, 0, false);
                }
                activity.lastHsiPriceText = text;
            }
            if (activity.hsiChangeView != null) {
                // The HSI row shows both the change and the percent.
                activity.updateChangeView(activity.hsiChangeView, quote.getStockCode(), quote.getNominal(), true);
            }
            if (activity.hsiVolumeView != null) {
                String text = "";
                try {
                    if (quote.getVolume() != -1L) {
                        text = PriceFormatter.getInstance().format(47, quote.getVolume());
                    }
                    activity.hsiVolumeView.setText(text);
                } catch (Exception e) {
                    activity.hsiVolumeView.setText(text);
                }
                if (!activity.lastHsiVolumeText.equalsIgnoreCase(text)) {
                    FlashAnimator.getInstance().flash(activity, activity.hsiVolumeView, 0, false);
                }
                activity.lastHsiVolumeText = text;
            }
        } else if (quote.getStockCode() == hsiFuturesId) {
            if (activity.futuresPriceView != null) {
                String text = "";
                try {
                    if (quote.getNominal() != -1.0F) {
                        text = PriceFormatter.getInstance().format(43, quote.getNominal());
                    }
                    activity.futuresPriceView.setText(text);
                } catch (Exception e) {
                    activity.futuresPriceView.setText(text);
                }
                if (!activity.lastFuturesPriceText.equalsIgnoreCase(text)) {
                    FlashAnimator.getInstance().flash(activity, activity.futuresPriceView, 0, false);
                } else {
                    flashChange = false;
                }
                activity.lastFuturesPriceText = text;
            } else {
                flashChange = false;
            }
            if (activity.futuresChangeView != null) {
                try {
                    // The futures row computes its change inline and shows no percent. With no
                    // previous close stored, get returns null and unboxing throws, so the view is
                    // cleared.
                    float previousClose = activity.lastPrices.get(quote.getStockCode()).floatValue();
                    float change;
                    // Example: a nominal of 20000 against a close of 19900 gives 100, shown in
                    // GREEN_COLOR. A nominal or close of 0 or less gives 0, shown in white.
                    if (quote.getNominal() > 0.0F) {
                        if (previousClose > 0.0F) {
                            change = quote.getNominal() - previousClose;
                        } else {
                            change = 0.0F;
                        }
                    } else {
                        change = 0.0F;
                    }
                    activity.futuresChangeView.setText(PriceFormatter.getInstance().format(44, change));
                    if (change > 0.0F) {
                        activity.futuresChangeView.setTextColor(Color.parseColor(Colors.GREEN_COLOR));
                    } else if (change < 0.0F) {
                        activity.futuresChangeView.setTextColor(Color.parseColor(Colors.RED_COLOR));
                    } else {
                        activity.futuresChangeView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
                    }
                } catch (Exception e) {
                    activity.futuresChangeView.setText("");
                    e.printStackTrace();
                }
                if (flashChange) {
                    FlashAnimator.getInstance().flash(activity, activity.futuresChangeView, 0, false);
                }
            }
        } else if (quote.getStockCode() == hsceiId) {
            if (activity.hsceiPriceView != null) {
                String text = "";
                try {
                    if (quote.getNominal() != -1.0F) {
                        text = PriceFormatter.getInstance().format(43, quote.getNominal());
                    }
                    activity.hsceiPriceView.setText(text);
                } catch (Exception e) {
                    activity.hsceiPriceView.setText("");
                }
                if (!activity.lastHsceiPriceText.equalsIgnoreCase(text)) {
                    FlashAnimator.getInstance().flash(activity, activity.hsceiPriceView, 0, false);
                }
                activity.lastHsceiPriceText = text;
            }
            if (activity.hsceiChangeView != null) {
                // The HSCEI row shows only the percent.
                activity.updateChangeView(activity.hsceiChangeView, quote.getStockCode(), quote.getNominal(), false);
            }
        }
    }

    // Shows the change against the previous close, as "change(percent%)" or "percent%".
    final void updateChangeView(TextView view, int code, float price, boolean withChange) {
        // The text before the update is kept so that the view flashes only when its shown text
        // changes.
        String previousText = view.getText().toString();
        try {
            // Throws when no previous close has arrived for this code, and the catch then clears
            // the view.
            float previousClose = lastPrices.get(code).floatValue();
            float change;
            // Example: a price of 105 against a previous close of 100 gives a change of 5 and a
            // percent of 5.0. If either value is 0 or below, both are 0 and the text is white.
            if (price > 0.0F && previousClose > 0.0F) {
                change = price - previousClose;
            } else {
                change = 0.0F;
            }
            float percent;
            if (price > 0.0F && previousClose > 0.0F) {
                percent = change / previousClose * 100.0F;
            } else {
                percent = 0.0F;
            }
            if (withChange) {
                view.setText(PriceFormatter.getInstance().format(44, change) + "("
                        + PriceFormatter.getInstance().format(45, percent) + "%)");
            } else {
                view.setText(PriceFormatter.getInstance().format(45, percent) + "%");
            }
            if (change > 0.0F) {
                view.setTextColor(Color.parseColor(Colors.GREEN_COLOR));
            } else if (change < 0.0F) {
                view.setTextColor(Color.parseColor(Colors.RED_COLOR));
            } else {
                view.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
            }
        } catch (Exception e) {
            view.setText("");
            e.printStackTrace();
        }
        if (!previousText.equalsIgnoreCase(view.getText().toString())) {
            FlashAnimator.getInstance().flash(this, view, 0, false);
        }
    }
    
    @Override
    public final void onBalance(PreviousClose prevCloseResponse) {
        if (prevCloseResponse == null) {
            return;
        }
        
        // Only previous closes for the three index codes are kept, keyed by code and read by the
        // change views.
        if(prevCloseResponse.getStockCode() == hsiId ||
        		prevCloseResponse.getStockCode() == hsiFuturesId ||
        		prevCloseResponse.getStockCode() == hsceiId) {
        	lastPrices.put(prevCloseResponse.getStockCode(), prevCloseResponse.getPreviousClose());
        }
    }
    
	@Override
	public final void onPrimaryPaused() {
		// A paused primary link ends the whole session.
		resetSession();
	}
	
	@Override
	public final void onSecondaryPaused() {}

	@Override
	public final void onSecondaryLoggedIn() {
		// Subscribes the futures code again once the secondary link logs in, then refreshes feeds
		// with the arguments (2, 2).
		subscribeFuturesIndex();
		try {
			RequestSender.getInstance().refreshAllFeeds((byte)2, (byte)2);
		} catch (StatusException e) {
            e.printStackTrace();
        }
	}

	@Override
	public final void onSecondaryDisconnected() {
        // A secondary disconnect ends the session only when Flags.enabled is set. NETWORK_PROBLEM
        // is set before resetSession shows page 3.
        if(Flags.enabled) {
    		SessionStore.getInstance().put("NETWORK_PROBLEM", (byte)1);
    		resetSession();
        }
	}

	@Override
	public final void onPrimaryAlive() {}

	@Override
	public final void onPrimaryLoggedIn() {
		// With the futures permission, connects the secondary link and sends the broker id, quote
		// user id and getTgt value through sendSellOrder. A StatusException there is dropped, so
		// index subscription still runs.
		if(SessionManager.getInstance().getPermissions().contains("MT_INDEX_FUTURES")) {
			ConnectionManager.getInstance().connectSecondary();
			try {
				RequestSender.getInstance();
				int brokerId = SessionManager.getInstance().getBrokerId();
				String quoteUserId = SessionManager.getInstance().getQuoteUserId();
				RequestSender.sendSellOrder(brokerId, quoteUserId, SessionManager.getInstance().getTgt());
			} catch (StatusException e) {
				
			}
		}

		// Subscribes the indexes, then refreshes feeds with the arguments (1, 0).
		subscribeIndexes();
		try {
			RequestSender.getInstance().refreshAllFeeds((byte)1, (byte)0);
        } catch (StatusException e) {
            e.printStackTrace();
        }
	}

	@Override
	public final void onPrimaryDisconnected() {
		// Sets NETWORK_PROBLEM before ending the session, as onError and onSecondaryDisconnected
		// also do.
		SessionStore.getInstance().put("NETWORK_PROBLEM", (byte)1);
		resetSession();
	}
	
	@Override
	public final void onDepth(MarketResetResponse response) {
		// On a market reset both indexes get the default feed and are then subscribed again. Each
		// pair has its own try, so the re-subscription runs even if the first pair fails. The
		// fields are then cleared on the handler thread.
		if(response != null) {
		    try {
		        RequestSender.getInstance().requestDefaultFeed(streamerWidgetId, hsiId);
		        RequestSender.getInstance().requestDefaultFeed(streamerWidgetId, hsceiId);
		    } catch (StatusException e) {
		        e.printStackTrace();
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		    
		    try {
		        RequestSender.getInstance().requestBidFeed(streamerWidgetId, hsiId);
		        RequestSender.getInstance().requestBidFeed(streamerWidgetId, hsceiId);
		    } catch (StatusException e) {
		        e.printStackTrace();
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		    
			handler4.post(new ClearFieldsRunnable(this));
		}
	}
	
    @Override
    public void onTabChanged(String tabId) {
        // Asks for a garbage collection at each tab switch.
        System.gc();
    }

	@Override
	public final void onDisconnect() {
		// Subscribes the futures code and then both indexes again; each method checks its own
		// login state.
		subscribeFuturesIndex();
		subscribeIndexes();
	}

	@Override
	public final void onStart2() {
		// onStart2 ends the session in the same way as a failure.
		resetSession();
	}

	@Override
	public final void onStop2() {
	}

	@Override
	public final void onError() {
		// Marks a network problem and ends the session.
		SessionStore.getInstance().put("NETWORK_PROBLEM", (byte)1);
		resetSession();
	}
	
	private void resetSession() {
		// Steps run in order: stop the session manager, disconnect ServerConnection, close the
		// secondary and then the primary connection, and finally ask EventBus to show page 3 from
		// this activity.
		SessionManager.getInstance().stop();
		ServerConnection.getInstance().disconnect();
		ConnectionManager.getInstance().closeSecondary();
		ConnectionManager.getInstance().closePrimary();
		EventBus.getInstance().showPage(this, Short.valueOf((short) 3));
	}
}
