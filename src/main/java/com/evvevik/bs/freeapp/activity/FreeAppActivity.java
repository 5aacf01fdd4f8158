/*
 * Hosts a tabbed main screen: a TabHost with hidden indicators holds eight page views, and five
 * image buttons serve as the visible tab bar. Navigation runs through onText, which takes a tab
 * tag from button clicks, page callbacks and onValue. It updates which button is highlighted,
 * prepares the target page, then switches tabs. Each button's tag is a byte, 1 for the highlighted
 * button and 0 for the others, and most paths check it so that selecting the current button again
 * does nothing. Views and pages are rebuilt in onStart because onStop empties the view tree.
 * onResume and onPause pair up id allocation and listener registration.
 */
package com.evvevik.bs.freeapp.activity;

import com.evvevik.util.store.PreferenceStore2;
import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.util.common.EventBus;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;

import com.evvevik.ayers.callback.OrderListener;
import com.evvevik.ayers.response.ErrorMessage;
import com.evvevik.ayers.session.AyersInitializer;
import com.evvevik.ayers.session.ListenerRegistry;
import com.evvevik.bs.freeapp.callback.Marker;
import com.evvevik.bs.freeapp.callback.TextCallback;
import com.evvevik.bs.freeapp.callback.ValueCallback;
import com.evvevik.bs.freeapp.network.PopupInfoTask;
import com.evvevik.bs.freeapp.pages.FinancialChannelPage;
import com.evvevik.bs.freeapp.pages.HomeTab;
import com.evvevik.bs.freeapp.pages.LanguageSettingPage;
import com.evvevik.bs.freeapp.pages.LoginPage;
import com.evvevik.bs.freeapp.pages.PromotionsPage;
import com.evvevik.bs.freeapp.pages.SecondPasswordPage;
import com.evvevik.bs.freeapp.pages.SubMenuListPage;
import com.evvevik.bs.freeapp.pages.WebPageTab;
import com.evvevik.bs.freeapp.util.RootDetector;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.background.DrawableCache;
import com.evvevik.gui.disclaimer.ConfirmDialog;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.settings.ApiSettings;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.util.helper.AndroidHelper;
import com.evvevik.util.listener.ActivityCloseListener;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as listener for its own buttons, for order results, and for the callbacks its pages raise;
 * every page is constructed with this activity as its context and callback.
 */
public class FreeAppActivity extends Activity implements View.OnClickListener, OrderListener, ValueCallback, Marker, TextCallback, ActivityCloseListener {
	/**
	 * Static, so it is shared across instances; startLoadingTask and onResume assign it, and
	 * whichever dialog was assigned last is the one dismissProgressDialog closes.
	 */
	public static ProgressDialog progressDialog = null;
	/**
	 * Created in onCreate on the main thread, so runnables posted to it by showMessage and onOrder
	 * run on the UI thread.
	 */
	Handler handler = null;
	/**
	 * Drawn in onResume and given back in onPause; it keys this activity's order listener
	 * registration, so each resume gets a fresh id.
	 */
	private byte pageId = -1;
	private TabHost tabHost = null;
	/**
	 * Static, so once set it stops startLoadingTask from running the popup task in this and every
	 * later instance; nothing in this class clears it.
	 */
	static boolean loginPending = false;
	/**
	 * Lets the rooted-device disclaimer load start at most once per instance: onCreate resets it
	 * and the compareAndSet in onResume flips it.
	 */
	AtomicBoolean loginStarted = new AtomicBoolean(false);

	private HomeTab homePage = null;
	private LoginPage tradingSystemPage = null;
	private PromotionsPage promotionMainPage = null;
	private SubMenuListPage promotionSubPage = null;
	private WebPageTab webPage = null;
	private FinancialChannelPage financeChannelPage = null;
	private LanguageSettingPage settingPage = null;
	private SecondPasswordPage secondPasswordPage = null;

	private ImageButton homeButton = null;
	private ImageButton financialChannelButton = null;
	private ImageButton promotionsButton = null;
	private ImageButton tradingSystemButton = null;
	private ImageButton branchesButton = null;
	/**
	 * Stored LANG value: 0 English, 1 traditional Chinese, 2 simplified Chinese, as applyLanguage
	 * maps them. onClick also uses it to pick the branches address.
	 */
	private short languageCode;
	/**
	 * Set by closeActivity; onRestart checks it so an instance that asked to close finishes again
	 * if it is restarted.
	 */
	private boolean finishRequested = false;
	/**
	 * Ids drawn once per instance in onCreate and passed to the login page and the second-password
	 * page respectively.
	 */
	private byte primaryMode = -1;
	private byte secondaryMode = -1;

	static void setLoginPending() {
		loginPending = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		primaryMode = PreferenceStore2.getInstance().nextId();
		secondaryMode = PreferenceStore2.getInstance().nextId();
		handler = new Handler();
		// Resets the guard so that each new instance can start its own disclaimer load.
		loginStarted.set(false);
	}

	@Override
	public void onStart() {
		// The layout is inflated on every start instead of once in onCreate, because onStop strips
		// all child views through releaseViewTree.
		setContentView(R.layout.free_app_main_layout);

		tabHost = (TabHost) findViewById(R.id.free_app_main_tabhost);

		homeButton = (ImageButton) findViewById(R.id.free_app_tab_widget_home_button);
		homeButton.setOnClickListener(this);
		// Tag 1 marks home as the selected button at start, and the other four get 0, matching the
		// HOME tab that TabHost shows first.
		homeButton.setTag((byte) 1);

		branchesButton = (ImageButton) findViewById(R.id.free_app_tab_widget_branches_button);
		branchesButton.setOnClickListener(this);
		branchesButton.setTag((byte) 0);

		financialChannelButton = (ImageButton) findViewById(R.id.free_app_tab_widget_financial_channel_button);
		financialChannelButton.setOnClickListener(this);
		financialChannelButton.setTag((byte) 0);

		promotionsButton = (ImageButton) findViewById(R.id.free_app_tab_widget_promotions_button);
		promotionsButton.setOnClickListener(this);
		promotionsButton.setTag((byte) 0);

		tradingSystemButton = (ImageButton) findViewById(R.id.free_app_tab_widget_trading_system_button);
		tradingSystemButton.setOnClickListener(this);
		tradingSystemButton.setTag((byte) 0);

		// Pages are recreated around the fresh views on every start, so any page state that is not
		// held elsewhere does not survive a stop.
		homePage = new HomeTab(this, this, this);
		tradingSystemPage = new LoginPage(primaryMode, this, this);
		secondPasswordPage = new SecondPasswordPage(secondaryMode, this, this);
		this.promotionMainPage = new PromotionsPage(this, this, this);
		promotionSubPage = new SubMenuListPage(this, this, this);
		webPage = new WebPageTab(this, this, this);
		financeChannelPage = new FinancialChannelPage(this, this, this);
		settingPage = new LanguageSettingPage(this, this);

		tabHost.setup();

		// These tag strings are also the markers onText switches on, so setCurrentTabByTag must be
		// given exactly these names.
		tabHost.addTab(tabHost.newTabSpec("HOME").setIndicator("HOME").setContent(homePage));
		tabHost.addTab(tabHost.newTabSpec("TRADING_SYSTEM").setIndicator("TRADING_SYSTEM").setContent(tradingSystemPage));
		tabHost.addTab(tabHost.newTabSpec("PROMOTION_MAIN_MENU").setIndicator("PROMOTION_MAIN_MENU").setContent(this.promotionMainPage));
		tabHost.addTab(tabHost.newTabSpec("PROMOTION_SUB_MENU").setIndicator("PROMOTION_SUB_MENU").setContent(promotionSubPage));
		tabHost.addTab(tabHost.newTabSpec("WEB_PAGE").setIndicator("WEB_PAGE").setContent(webPage));
		tabHost.addTab(tabHost.newTabSpec("FINANCE_CHANNEL").setIndicator("FINANCE_CHANNEL").setContent(financeChannelPage));
		tabHost.addTab(tabHost.newTabSpec("SETTING").setIndicator("SETTING").setContent(settingPage));
		tabHost.addTab(tabHost.newTabSpec("SECOND_PASSWORD_QUESTION_TAB").setIndicator("SECOND_PASSWORD_QUESTION_TAB").setContent(secondPasswordPage));

		// The built-in tab widget is hidden; navigation goes through the image buttons.
		int tabsCount = tabHost.getTabWidget().getChildCount();
		for (int i = 0; i < tabsCount; i++) {
			View tab = tabHost.getTabWidget().getChildAt(i);
			tab.getLayoutParams().height = 0;
		}

		homePage.applyLanguage();

		EventBus.getInstance().register(Short.valueOf((short) 3), this);

		// The device locale only picks the default used when no LANG preference is stored.
		// Traditional Chinese or Taiwan defaults to 1, simplified Chinese or China to 2, and
		// anything else to 0. Example: a first run on a zh_TW device reads 1, switches to
		// traditional Chinese and stores 1.
		if (Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE) || Locale.getDefault().equals(Locale.CHINESE) || Locale.getDefault().equals(Locale.TAIWAN)) {
			applyLanguage(PreferenceStore.getInt(this, SessionToken.token, "LANG", 1));
		} else if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE) || Locale.getDefault().equals(Locale.CHINA)) {
			applyLanguage(PreferenceStore.getInt(this, SessionToken.token, "LANG", 2));
		} else {
			applyLanguage(PreferenceStore.getInt(this, SessionToken.token, "LANG", 0));
		}
		refreshTabLabels();

		super.onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// An activity that requested closing finishes again if the system brings it back.
		if (finishRequested) {
			finish();
		}
	}

	@Override
	public void onResume() {
		AyersInitializer.initialize();
		pageId = PreferenceStore2.getInstance().nextId();
		ListenerRegistry.getInstance().registerOrder(pageId, this);

		// Refreshed on every resume because the language page may have changed LANG while this
		// screen was in the background.
		languageCode = (short) PreferenceStore.getInt(this, SessionToken.token, "LANG", 0);

		refreshTabLabels();
		// Hides the parent's header and footer while this screen is in front; onPause shows them
		// again.
		setParentTabVisibility(View.GONE);
		tradingSystemPage.onResume();
		// A timeout flag left in the session store is consumed once and sends the user to the
		// trading system tab. Removing it first stops later resumes from repeating the jump.
		if (SessionStore.getInstance().get("IS_TIMEOUT") != null) {
			SessionStore.getInstance().remove("IS_TIMEOUT");
			onText("TRADING_SYSTEM");
		}
		super.onResume();
		// On a rooted device, the disclaimer loader runs on a worker thread behind a progress
		// dialog, once per instance. Otherwise the popup info task runs, which repeats on each
		// resume unless login is pending.
		if (RootDetector.isDeviceRooted()) {
			if (loginStarted.compareAndSet(false, true)) {
				progressDialog = AndroidHelper.showProgressDialog((Context) this, "");
				DisclaimerLoader loader = new DisclaimerLoader(this);
				Thread loadingThread = new Thread(loader);
				loadingThread.start();
			}
		} else {
			startLoadingTask();
		}
	}

	/**
	 * Posting to the handler builds the dialog on the UI thread even when this is called from a
	 * worker.
	 */
	static void showMessage(FreeAppActivity activity, String message) {
		activity.handler.post(new DialogLauncher(activity, activity, message));
	}

	/**
	 * Shows a non-cancelable progress dialog and fetches popup info on a new thread, with results
	 * passed to a DialogMessageHandler bound to this activity. It does nothing once loginPending
	 * is set.
	 */
	final void startLoadingTask() {
		if (!loginPending) {
			DialogMessageHandler messageHandler = new DialogMessageHandler(this, this, this);
			progressDialog = AndroidHelper.showProgressDialog((Context) this, (String) null);
			progressDialog.setCancelable(false);
			PopupInfoTask task = new PopupInfoTask(messageHandler);
			Thread loadingThread = new Thread(task);
			loadingThread.start();
		}
	}

	@Override
	public void onStop() {
		try {
			// Detaches drawables and empties the view tree. Any exception is ignored so that
			// super.onStop still runs.
			releaseViewTree(findViewById(R.id.free_app_main_layout));
		} catch (Exception e) {
		}
		System.gc();
		super.onStop();
	}

	@Override
	public void onPause() {
		// Reverses onResume: pages stop, the parent's header and footer return, and pageId is
		// released and its order listener unregistered, so order results no longer reach this
		// activity while it is paused.
		tradingSystemPage.onPause();
		secondPasswordPage.stop();
		setParentTabVisibility(View.VISIBLE);
		AyersInitializer.initialize();
		PreferenceStore2.getInstance().releaseId(this.pageId);
		ListenerRegistry.getInstance().unregisterOrder(this.pageId);

		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void setParentTabVisibility(int visibility) {
		// The parent_tab extra is optional; without it, visibility is left unchanged.
		TabHolder tabHolder = (TabHolder) getIntent().getSerializableExtra("parent_tab");
		if (tabHolder != null) {
			tabHolder.getHeader().setVisibility(visibility);
			tabHolder.getFooter().setVisibility(visibility);
		}
	}

	/**
	 * Routes a tab marker. It refreshes the finance channel title, then for the named tab updates
	 * the highlight if needed, prepares the page and shows it. A marker that matches no branch
	 * only refreshes the title.
	 */
	@Override
	public final void onText(String tabMarker) {
		if (financeChannelPage != null) {
			financeChannelPage.refreshTitle();
		}

		// Example: HOME arrives while trading is selected. Home's tag is 0, so all buttons are
		// reset, home is set to 1, and the nested onText call sees tag 1, skips this block,
		// applies the language and shows HOME; the outer call then repeats those two steps.
		if ("HOME".equals(tabMarker)) {
			if (homeButton.getTag().equals((byte) 0)) {
				branchesButton.setTag((byte) 0);
				branchesButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_branches_icon));

				financialChannelButton.setTag((byte) 0);
				financialChannelButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_finance_channel_icon));

				homeButton.setTag((byte) 1);
				homeButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_home_icon_pressed));

				promotionsButton.setTag((byte) 0);
				promotionsButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_promotions_icon));

				tradingSystemButton.setTag((byte) 0);
				tradingSystemButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_trading_system_icon));
				
				onText("HOME");
			}
			homePage.applyLanguage();
			this.tabHost.setCurrentTabByTag(tabMarker);
		} else if ("TRADING_SYSTEM".equals(tabMarker)) {
			// The login page is resumed on every entry, before the highlight check, so a change of
			// selection resumes it a second time through the nested call below.
			tradingSystemPage.onResume();

			if (tradingSystemButton.getTag().equals((byte) 0)) {
				branchesButton.setTag((byte) 0);
				branchesButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_branches_icon));

				financialChannelButton.setTag((byte) 0);
				financialChannelButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_finance_channel_icon));

				homeButton.setTag((byte) 0);
				homeButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_home_icon));

				promotionsButton.setTag((byte) 0);
				promotionsButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_promotions_icon));

				tradingSystemButton.setTag((byte) 1);
				tradingSystemButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_trading_system_icon_pressed));

				onText("TRADING_SYSTEM");
			}
			this.tabHost.setCurrentTabByTag(tabMarker);			
		} else if ("FINANCE_CHANNEL".equals(tabMarker)) {
			if (financialChannelButton.getTag().equals((byte) 0)) {
				branchesButton.setTag((byte) 0);
				branchesButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_branches_icon));

				financialChannelButton.setTag((byte) 1);
				financialChannelButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_finance_channel_icon_pressed));

				homeButton.setTag((byte) 0);
				homeButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_home_icon));

				promotionsButton.setTag((byte) 0);
				promotionsButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_promotions_icon));

				tradingSystemButton.setTag((byte) 0);
				tradingSystemButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_trading_system_icon));
			}
			// The finance menu is fetched on every entry, even when its button was already
			// selected.
			financeChannelPage.fetchMenu();
			this.tabHost.setCurrentTabByTag(tabMarker);
		} else if ("BRANCHES".equals(tabMarker)) {
			if (this.branchesButton.getTag().equals((byte) 0)) {
				this.branchesButton.setTag((byte) 1);
				this.branchesButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_branches_icon_pressed));

				financialChannelButton.setTag((byte) 0);
				financialChannelButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_finance_channel_icon));

				homeButton.setTag((byte) 0);
				homeButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_home_icon));

				promotionsButton.setTag((byte) 0);
				promotionsButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_promotions_icon));

				tradingSystemButton.setTag((byte) 0);
				tradingSystemButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_trading_system_icon));
			}
			// The web view is initialised before loading the page that the session store currently
			// describes.
			this.webPage.initWebView();
			webPage.loadPage();

			this.tabHost.setCurrentTabByTag(tabMarker);
		} else if ("BRANCHES_DETAIL".equals(tabMarker)) {
			this.tabHost.setCurrentTabByTag(tabMarker);
		} else if ("PROMOTION_MAIN_MENU".equals(tabMarker)) {
			if (promotionsButton.getTag().equals((byte) 0)) {
				this.branchesButton.setTag((byte) 0);
				this.branchesButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_branches_icon));

				financialChannelButton.setTag((byte) 0);
				financialChannelButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_finance_channel_icon));

				homeButton.setTag((byte) 0);
				homeButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_home_icon));

				promotionsButton.setTag((byte) 1);
				promotionsButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_promotions_icon_pressed));

				tradingSystemButton.setTag((byte) 0);
				tradingSystemButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_trading_system_icon));
			}
			// The promotions menu is reloaded on every entry, not only when the selection changes.
			this.promotionMainPage.loadMenu();
			this.tabHost.setCurrentTabByTag(tabMarker);
		} else if ("SETTING".equals(tabMarker)) {
			settingPage.refresh();
			this.tabHost.setCurrentTabByTag(tabMarker);
		} else if ("PROMOTION_SUB_MENU".equals(tabMarker)) {
			// The tab switches first, then the row saved under PROMOTION_SUB_MENU in the session
			// store is replayed as a click on the sub-menu page.
			this.tabHost.setCurrentTabByTag(tabMarker);
			TableRow tableRow = (TableRow) SessionStore.getInstance().get("PROMOTION_SUB_MENU");
			promotionSubPage.onRowClick(tableRow);
		} else if ("WEB_PAGE".equals(tabMarker)) {
			// Coming from the finance channel with branches not selected, the address opens in an
			// external viewer through ACTION_VIEW instead of the in-app page.
			if (this.tabHost.getCurrentTabTag().equals("FINANCE_CHANNEL") && this.branchesButton.getTag().equals((byte) 0)) {
				String webPageUrl = (String) SessionStore.getInstance().get("WEB_PAGE_URL");
				try {
					Intent launchIntent = new Intent("android.intent.action.VIEW", Uri.parse(webPageUrl));
					startActivity(launchIntent);
				} catch (Exception ae) {
					// No external viewer could open the page; fall back to the finance channel tab.
					tabMarker = "FINANCE_CHANNEL";
					onText(tabMarker);
				}
			} else {
				// Otherwise the in-app web tab is used. When the stored title equals the branches
				// title, the branches button is highlighted, so a branches page reached another
				// way still marks that button.
				String webPageName = ((String) SessionStore.getInstance().get("WEB_PAGE_TITLE")).trim();
				if (webPageName != null && webPageName.equals(this.getResources().getString(R.string.branches_page_title_label))) {
					if (this.branchesButton.getTag().equals((byte) 0)) {
						this.branchesButton.setTag((byte) 1);
						this.branchesButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_branches_icon_pressed));

						financialChannelButton.setTag((byte) 0);
						financialChannelButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_finance_channel_icon));

						homeButton.setTag((byte) 0);
						homeButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_home_icon));

						promotionsButton.setTag((byte) 0);
						promotionsButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_promotions_icon));

						tradingSystemButton.setTag((byte) 0);
						tradingSystemButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_trading_system_icon));
					}
				}
				this.webPage.initWebView();
				webPage.loadPage();
				this.tabHost.setCurrentTabByTag(tabMarker);
			}
		} else if ("SECOND_PASSWORD_QUESTION_TAB".equals(tabMarker)) {
			secondPasswordPage.registerListeners();
			secondPasswordPage.bindResponse();
			this.tabHost.setCurrentTabByTag("SECOND_PASSWORD_QUESTION_TAB");
		}
	}

	/**
	 * Labels are set from resource ids, so they follow whichever locale applyLanguage set last.
	 * The stored LANG code is then pushed to each page. This needs the views from setContentView
	 * and the pages built in onStart.
	 */
	public final void refreshTabLabels() {
		TextView label = (TextView) findViewById(R.id.free_app_tab_widget_home_button_label);
		label.setText(R.string.menu_bar_home_label);

		label = (TextView) findViewById(R.id.free_app_tab_widget_branches_button_label);
		label.setText(R.string.menu_bar_branches_label);

		label = (TextView) findViewById(R.id.free_app_tab_widget_financial_channel_button_label);
		label.setText(R.string.menu_bar_financial_channel_label);

		label = (TextView) findViewById(R.id.free_app_tab_widget_promotions_button_label);
		label.setText(R.string.menu_bar_promotions_label);

		label = (TextView) findViewById(R.id.free_app_tab_widget_trading_system_button_label);
		label.setText(R.string.menu_bar_trading_platform_label);

		languageCode = (short) PreferenceStore.getInt(this, SessionToken.token, "LANG", 0);
		homePage.setLanguage(languageCode);
		tradingSystemPage.setLanguage(languageCode);
		promotionMainPage.applyLanguage(languageCode);
		promotionSubPage.setLevel(languageCode);
		financeChannelPage.setLanguage(languageCode);
		secondPasswordPage.setAuthType(languageCode);
	}

	/**
	 * Back always opens a confirmation dialog and is consumed. Any other key returns false without
	 * being passed to the superclass, so it is not handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				ConfirmDialog confirmDialog = new ConfirmDialog(FreeAppActivity.this);
				confirmDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			isKeyDown = true;
		}
		return isKeyDown;
	}

	/**
	 * Static so that pages and worker callbacks can close the shared dialog. Clearing the field
	 * after dismissal makes repeat calls do nothing.
	 */
	public static void dismissProgressDialog() {
		if (progressDialog != null) {
			AndroidHelper.dismissDialog(progressDialog);
			progressDialog = null;
		}
	}

	/**
	 * Each button first checks its own tag, so clicking the already selected button does nothing.
	 * Otherwise it highlights itself, resets the other four and calls onText; because its tag is
	 * already 1, onText skips its own highlight block.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(branchesButton)) {
			if (branchesButton.getTag().equals((byte) 0)) {
				branchesButton.setTag((byte) 1);
				branchesButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_branches_icon_pressed));

				financialChannelButton.setTag((byte) 0);
				financialChannelButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_finance_channel_icon));

				homeButton.setTag((byte) 0);
				homeButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_home_icon));

				promotionsButton.setTag((byte) 0);
				promotionsButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_promotions_icon));

				tradingSystemButton.setTag((byte) 0);
				tradingSystemButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_trading_system_icon));

				// Stores the title, back target and address for the web tab to read. The address
				// depends on languageCode: 1 and 2 each have their own, and any other value uses
				// the English one. Because branches is now tagged 1, onText loads it in-app even
				// from the finance channel tab.
				SessionStore.getInstance().put("WEB_PAGE_TITLE", this.getResources().getString(R.string.branches_page_title_label));
				SessionStore.getInstance().put("WEB_PAGE_BACK_DESTINATION", "HOME");
				switch (languageCode) {
				case 1:
					SessionStore.getInstance().put("WEB_PAGE_URL", "http://www.broker.example/broker/contact/contact_tel_m.aspx");
					break;
				case 2:
					SessionStore.getInstance().put("WEB_PAGE_URL", "http://www.fjt2.net/gate/gb/www.broker.example/broker/contact/contact_tel_m.aspx?LangId=2&SChinese=1");
					break;
				default:
					SessionStore.getInstance().put("WEB_PAGE_URL", "http://www.broker-group.example/broker_eng/contact/contact_tel_m.aspx");
					break;
				}
				onText("WEB_PAGE");
			}
		} else if (v.equals(financialChannelButton)) {
			if (financialChannelButton.getTag().equals((byte) 0)) {
				branchesButton.setTag((byte) 0);
				branchesButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_branches_icon));

				financialChannelButton.setTag((byte) 1);
				financialChannelButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_finance_channel_icon_pressed));

				homeButton.setTag((byte) 0);
				homeButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_home_icon));

				promotionsButton.setTag((byte) 0);
				promotionsButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_promotions_icon));

				tradingSystemButton.setTag((byte) 0);
				tradingSystemButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_trading_system_icon));
				onText("FINANCE_CHANNEL");
			}
		} else if (v.equals(homeButton)) {
			if (homeButton.getTag().equals((byte) 0)) {
				branchesButton.setTag((byte) 0);
				branchesButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_branches_icon));

				financialChannelButton.setTag((byte) 0);
				financialChannelButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_finance_channel_icon));

				homeButton.setTag((byte) 1);
				homeButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_home_icon_pressed));

				promotionsButton.setTag((byte) 0);
				promotionsButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_promotions_icon));

				tradingSystemButton.setTag((byte) 0);
				tradingSystemButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_trading_system_icon));
				onText("HOME");
			}
		} else if (v.equals(promotionsButton)) {
			if (promotionsButton.getTag().equals((byte) 0)) {
				branchesButton.setTag((byte) 0);
				branchesButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_branches_icon));

				financialChannelButton.setTag((byte) 0);
				financialChannelButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_finance_channel_icon));

				homeButton.setTag((byte) 0);
				homeButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_home_icon));

				promotionsButton.setTag((byte) 1);
				promotionsButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_promotions_icon_pressed));

				tradingSystemButton.setTag((byte) 0);
				tradingSystemButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_trading_system_icon));

				onText("PROMOTION_MAIN_MENU");
			}
		} else if (v.equals(tradingSystemButton)) {
			if (tradingSystemButton.getTag().equals((byte) 0)) {
				branchesButton.setTag((byte) 0);
				branchesButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_branches_icon));

				financialChannelButton.setTag((byte) 0);
				financialChannelButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_finance_channel_icon));

				homeButton.setTag((byte) 0);
				homeButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_home_icon));

				promotionsButton.setTag((byte) 0);
				promotionsButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_promotions_icon));

				tradingSystemButton.setTag((byte) 1);
				tradingSystemButton.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this, R.drawable.tabbar_trading_system_icon_pressed));

				onText("TRADING_SYSTEM");
			}
		}
	}

	/**
	 * Sets the app locale, the ApiSettings language code and the stored LANG together, then
	 * refreshes labels. Any value outside 0 to 2 is treated as English and stored as 0; for
	 * example, a stored 7 becomes 0.
	 */
	private void applyLanguage(int languageId) {
		switch (languageId) {
		case 0:
			AndroidHelper.setLocale(Locale.ENGLISH, this);
			ApiSettings.language = "en";
			PreferenceStore.putInt(this, SessionToken.token, "LANG", 0);
			break;
		case 1:
			AndroidHelper.setLocale(Locale.TRADITIONAL_CHINESE, this);
			ApiSettings.language = "tc";
			PreferenceStore.putInt(this, SessionToken.token, "LANG", 1);
			break;
		case 2:
			AndroidHelper.setLocale(Locale.SIMPLIFIED_CHINESE, this);
			ApiSettings.language = "sc";
			PreferenceStore.putInt(this, SessionToken.token, "LANG", 2);
			break;
		default:
			AndroidHelper.setLocale(Locale.ENGLISH, this);
			ApiSettings.language = "en";
			PreferenceStore.putInt(this, SessionToken.token, "LANG", 0);
			break;
		}
		refreshTabLabels();
	}

	@Override
	public final void closeActivity() {
		// Removes the event bus key registered in onStart before finishing, and marks the request
		// so that onRestart can repeat the finish.
		EventBus.getInstance().unregister(Short.valueOf((short) 3));
		finishRequested = true;
		finish();
	}

	/**
	 * The result is wrapped in a LoginResultNotifier and posted to the handler, so it runs on the
	 * UI thread whichever thread reports the order.
	 */
	@Override
	public final void onOrder(ErrorMessage errorMessage) {
		LoginResultNotifier notifier = new LoginResultNotifier(this, errorMessage);
		handler.post(notifier);
	}

	/**
	 * Recursively clears background drawable callbacks and removes every child view. The map page
	 * layout is neither descended into nor emptied, although its own background callback is still
	 * cleared.
	 */
	private void releaseViewTree(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && view.getId() != R.id.free_app_branches_google_map_page_relative_layout) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				releaseViewTree(((ViewGroup) view).getChildAt(i));
			}
			if (view.getId() != R.id.free_app_branches_google_map_page_relative_layout) {
				((ViewGroup) view).removeAllViews();
			}
		}
	}

	/**
	 * Sends the given address through the web page flow with a blank title and HOME as the back
	 * target. From the finance channel tab with branches unselected it goes to an external viewer;
	 * otherwise it loads in the web tab.
	 */
	@Override
	public final void onValue(String message) {
		SessionStore.getInstance().put("WEB_PAGE_TITLE", "");
		SessionStore.getInstance().put("WEB_PAGE_URL", message);
		SessionStore.getInstance().put("WEB_PAGE_BACK_DESTINATION", "HOME");
		onText("WEB_PAGE");
	}
}
