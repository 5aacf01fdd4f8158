/*
 * Implements a settings page that is shown inside a parent tab and has main, language and account
 * tabs. Every choice on the page is read from and written to PreferenceStore under
 * SessionToken.token. initViews builds the tabs and widgets and applies the stored theme, onResume
 * restores checks and spinner selections, and refreshLocalizedViews relabels everything after a
 * language change. Theme and language choices reset global colors, the path prefix and the market
 * data stores, the password fields feed a change request, and the session timeout controls restart
 * the shared TimeoutTimers. While a timeout button is held, a HoldRepeater thread posts to
 * uiHandler until the button is released.
 */
package com.evvevik.mtrader.gui.setting.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.util.common.EventBus;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.util.store.PreferenceStore2;
import com.evvevik.connection.MarketDataCache;
import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.ayers.session.RequestSender;
import com.evvevik.marketdata.manager.MarketDataStore;
import com.evvevik.f.manager.MarketCodeRegistry;
import com.evvevik.session.SessionManager;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.buttons.ToolbarButtonFactory;
import com.evvevik.gui.buttons.TimeoutTimers;
import com.evvevik.gui.model.Colors;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.settings.ApiSettings;
import com.evvevik.gui.settings.LanguageCodes;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.view.LanguageTypeListView;
import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.h.manager.WatchlistManager;
import com.evvevik.mtrader.gui.setting.adapter.StringArrayAdapter;
import com.evvevik.util.helper.AndroidHelper;
import com.evvevik.util.listener.ActivityCloseListener;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The class is its own listener for every widget, so each handler branches on which view or
 * adapter raised the event.
 */
public class TradeInsideSettingsPageActivity
  extends MTActivity
  implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, TabHost.OnTabChangeListener, ActivityCloseListener
{
  private Button actionButton;
  private Button accountTabButton;
  private Button languageTabButton;
  private Button submitPasswordButton;
  private Button syncButton;
  /**
   * Created in onCreate. HoldRepeater posts to it from its worker thread to get work onto the UI
   * thread.
   */
  Handler uiHandler = null;
  /**
   * Position of the checked language row, checked again on languageList whenever its adapter is
   * rebuilt in refreshLocalizedViews.
   */
  private short languageIndex;
  private LanguageTypeListView languageList;
  /**
   * Language id stored for the power-ticker data, from 1 to 4. applyLanguage2 derives it from the
   * language position.
   */
  private byte languageId;
  private ArrayAdapter<?> homePageAdapter;
  private Spinner homePageSpinner;
  private EditText oldPasswordEdit;
  private EditText newPasswordEdit;
  private EditText confirmPasswordEdit;
  private RadioButton themeHkRadio;
  private RadioButton themeCnRadio;
  private CheckedTextView rememberPasswordCheck;
  
  private TabHost settingsTabHost;
  
  private TabHolder parentTab;
  private TabHost parentTabHost;
  private TextView headerTitleText;
  private StringArrayAdapter portfolioAdapter;
  private Spinner portfolioSpinner;
  private CheckedTextView sessionTimeoutCheck;
  private TextView timeoutTitleText;
  private TextView timeoutValueText;
  private Button timeoutDecreaseButton;
  private Button timeoutIncreaseButton;
  /**
   * Id taken from PreferenceStore2 while the page is resumed.
   */
  private byte sessionToken = -1;

  /**
   * The running hold-to-repeat task, or null. Only one exists at a time, so a second long press
   * does not start another thread.
   */
  private HoldRepeater repeatTask = null;
  
  public TradeInsideSettingsPageActivity()
  {
    // The same id 107 is used to register with EventBus in onResume.
    super((short)107);
	this.languageId = 1;
  }
  
  @Override
  public void onCreate(Bundle icicle)
  {
    // The layout is set before super.onCreate, so any view lookups the base class makes during
    // creation can find these widgets.
    setContentView(R.layout.trade_inside_settings_page);
    super.onCreate(icicle);
    this.uiHandler = new Handler();
  }
  
  @Override
  public void onResume()
  {
    // -1 means the token has not been captured since the last onPause. It is taken once per resume
    // and handed back to PreferenceStore2 in onPause.
    if (this.sessionToken == -1) {
      this.sessionToken = PreferenceStore2.getInstance().nextId();
    }
    super.onResume();
    // The default for LANG depends on the device locale: 1 for traditional Chinese or Taiwan, 2
    // for simplified Chinese or China, and 0 otherwise. A stored LANG value wins over the default
    // in every case.
    if ((Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE)) || 
      (Locale.getDefault().equals(Locale.CHINESE)) || 
      (Locale.getDefault().equals(Locale.TAIWAN))) {
      this.languageList.setItemChecked(PreferenceStore.getInt(this, SessionToken.token, 
        "LANG", 1), true);
    } else if ((Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) || 
      (Locale.getDefault().equals(Locale.CHINA))) {
      this.languageList.setItemChecked(PreferenceStore.getInt(this, SessionToken.token, 
        "LANG", 2), true);
    } else {
      this.languageList.setItemChecked(PreferenceStore.getInt(this, SessionToken.token, 
        "LANG", 0), true);
    }
    EventBus.getInstance().register(Short.valueOf((short)107), 
      this);
    // With this permission no portfolio can be picked: the spinner is emptied and disabled, and
    // the per-user default is stored as 0.
    if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP"))
    {
      this.portfolioSpinner.setEnabled(false);
      this.portfolioSpinner.setAdapter(null);
      // The key is prefixed with the quote user id, so each user keeps a separate default
      // portfolio.
      PreferenceStore.putInt(this, 
        SessionToken.token, SessionManager.getInstance().getQuoteUserId() + 
        "|DEFAULT_PORTFOLIO", 0);
    }
    else
    {
      ArrayList<WatchlistRecord> watchlist = WatchlistManager.getInstance().getWatchlists();
      if ((watchlist != null) && (!watchlist.isEmpty()) && (watchlist.size() > 0))
      {
        this.portfolioSpinner.setEnabled(true);
        // Row labels come from toNameArray in watchlist order, so a position returned by
        // findDefaultPortfolioIndex matches the spinner row.
        this.portfolioAdapter = 
          new StringArrayAdapter(
          this, R.layout.portfolio_spinner_item, 
          TradeInsideSettingsPageActivity.toNameArray(watchlist), 
          watchlist);
        this.portfolioAdapter.setDropDownViewResource(17367049);
        
        this.portfolioSpinner.setAdapter(this.portfolioAdapter);
        
        int selectedPortfolio = findDefaultPortfolioIndex(watchlist);
        // If the stored code matches no watchlist, the spinner keeps whatever selection it already
        // has.
        if (selectedPortfolio != -1) {
          this.portfolioSpinner.setSelection(selectedPortfolio);
        }
      }
      else
      {
        // With no watchlists the spinner is disabled and the stored per-user default is reset to
        // -1.
        this.portfolioSpinner.setEnabled(false);
        PreferenceStore.putInt(this, 
          SessionToken.token, SessionManager.getInstance().getQuoteUserId() + 
          "|DEFAULT_PORTFOLIO", -1);
      }
    }
    // Map the stored home page value to the spinner position
    int idx = PreferenceStore.getInt(this, 
      SessionToken.token, "DEFAULT_HOME_PAGE", 0);
    // Worked example with the China market codes absent: stored 9 drops to 8 here, to 7 at the
    // next check and to 6 below, and onItemSelected turns position 6 back into 9. Stored values 4
    // and 8 are never written by onItemSelected.
    if (idx > 7) {
      idx--;
    }
    if (idx > 3) {
      idx--;
    }
    // Without MT_CCOG or MT_A_SHARE the shorter homePageOptions array is in use, and every stored
    // value above 0 moves down one more row.
    if ((!MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG")) && 
      (!MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_A_SHARE")) && 
      (idx > 0)) {
      idx--;
    }
    if (this.homePageSpinner != null) {
      this.homePageSpinner.setSelection(idx);
    }
    // Stored values other than 0 and 1 leave the check as it is.
    switch (PreferenceStore.getInt(this, SessionToken.token, "IS_REMEMBER_PASSWORD", 0))
    {
    case 0: 
      if (this.rememberPasswordCheck != null) {
        this.rememberPasswordCheck.setChecked(false);
      }
      break;
    case 1: 
      if (this.rememberPasswordCheck != null) {
        this.rememberPasswordCheck.setChecked(true);
      }
      break;
    }
    // Each resume returns the page to the main tab.
    if (this.settingsTabHost != null) {
      this.settingsTabHost.setCurrentTabByTag("main_setting");
    }
  }
  
  @Override
  public void onPause()
  {
    // Hands back the id taken in onResume. Resetting the field to -1 lets the next onResume take a
    // fresh one.
    PreferenceStore2.getInstance().releaseId(this.sessionToken);
    this.sessionToken = -1;
    super.onPause();
  }
  
  @Override
  public final void closeActivity()
  {
    finish();
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }
  
  @Override
  protected final void initViews()
  {
    this.settingsTabHost = ((TabHost)findViewById(R.id.settingsTabHost));
    this.settingsTabHost.setup();
    // Tabs are added only when the widget has none, so running initViews again does not duplicate
    // them. The click and header code compare against the tags main_setting, language_setting and
    // account_setting.
    if ((this.settingsTabHost != null) && 
      (this.settingsTabHost.getTabWidget().getChildCount() == 0))
    {
      TabHost.TabSpec spec_main = this.settingsTabHost.newTabSpec("main_setting");
      spec_main.setContent(R.id.mainSettingTab);
      spec_main.setIndicator("Main");
      this.settingsTabHost.addTab(spec_main);
      
      TabHost.TabSpec spec = this.settingsTabHost.newTabSpec("language_setting");
      spec.setContent(R.id.languageSettingTab);
      spec.setIndicator("Language Setting");
      this.settingsTabHost.addTab(spec);
      
      TabHost.TabSpec spec_account = this.settingsTabHost.newTabSpec(
        "account_setting");
      spec_account.setContent(R.id.accountSettingTab);
      spec_account.setIndicator("Account Setting");
      
      this.settingsTabHost.addTab(spec_account);
      // Every tab indicator is made non-focusable, in both normal and touch mode.
      for (int i = 0; i < this.settingsTabHost.getTabWidget().getChildCount(); i++)
      {
        this.settingsTabHost.getTabWidget().getChildAt(i).setFocusable(false);
        this.settingsTabHost.getTabWidget().getChildAt(i).setFocusableInTouchMode(false);
      }
      this.settingsTabHost.setOnTabChangedListener(this);
    }
    this.portfolioSpinner = ((Spinner)findViewById(R.id.portfolioSpinner));
    this.portfolioSpinner.setOnItemSelectedListener(this);
    
    this.homePageSpinner = ((Spinner)findViewById(R.id.homePageSpinner));
    // The options array depends on whether either China market code is present. onResume,
    // refreshLocalizedViews and onItemSelected apply the same test when mapping between stored
    // values and positions.
    if ((MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG")) || (MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_A_SHARE"))) {
      this.homePageAdapter = 
        ArrayAdapter.createFromResource(this, R.array.homePageOptionsWithChinaMarkets, 
        17367048);
    } else {
      this.homePageAdapter = 
        ArrayAdapter.createFromResource(this, R.array.homePageOptions, 
        17367048);
    }
    this.homePageAdapter.setDropDownViewResource(17367049);
    
    this.homePageSpinner.setAdapter(this.homePageAdapter);
    this.homePageSpinner.setOnItemSelectedListener(this);
    
    this.rememberPasswordCheck = ((CheckedTextView)findViewById(R.id.rememberPasswordCheck));
    this.rememberPasswordCheck.setOnClickListener(this);
    
    this.themeHkRadio = ((RadioButton)findViewById(R.id.themeHkRadio));
    this.themeHkRadio.setOnClickListener(this);
    this.themeCnRadio = ((RadioButton)findViewById(R.id.themeCnRadio));
    this.themeCnRadio.setOnClickListener(this);
    // Style 2 checks the first radio, sets GREEN_COLOR and RED_COLOR to the pair shown and uses
    // path prefix /BSHK. Style 3 checks the second radio, swaps the two color strings and uses
    // /BSCN. Any other stored value leaves both radios unchecked and the globals untouched.
    switch (PreferenceStore.getInt(this, SessionToken.token, "THEME_STYLE", 2))
    {
    case 2: 
      this.themeHkRadio.setChecked(true);
      this.themeCnRadio.setChecked(false);
      Colors.GREEN_COLOR = "#00FF00";
      Colors.RED_COLOR = "#FF0000";
      ApiSettings.pathPrefix = "/BSHK";
      break;
    case 3: 
      this.themeHkRadio.setChecked(false);
      this.themeCnRadio.setChecked(true);
      Colors.GREEN_COLOR = "#FF0000";
      Colors.RED_COLOR = "#00FF00";
      ApiSettings.pathPrefix = "/BSCN";
    }
    this.languageTabButton = ((Button)findViewById(R.id.languageSettingButton));
    this.languageTabButton.setOnClickListener(this);
    
    this.accountTabButton = ((Button)findViewById(R.id.accountSettingButton));
    this.accountTabButton.setOnClickListener(this);
    
    this.languageList = ((LanguageTypeListView)findViewById(R.id.languageList));
    this.languageList.setOnItemClickListener(this);
    // Read with default 0 regardless of locale, unlike the locale-dependent default used in
    // onResume.
    this.languageIndex = (short) PreferenceStore.getInt(this, SessionToken.token, "LANG", 0);
    
    this.syncButton = ((Button)findViewById(R.id.syncButton));
    this.syncButton.setOnClickListener(this);
    
    this.submitPasswordButton = ((Button)findViewById(R.id.submitPasswordButton));
    this.submitPasswordButton.setOnClickListener(this);
    
    this.oldPasswordEdit = ((EditText)findViewById(R.id.oldPasswordEdit));
    this.oldPasswordEdit.setOnClickListener(this);
    this.newPasswordEdit = ((EditText)findViewById(R.id.newPasswordEdit));
    this.newPasswordEdit.setOnClickListener(this);
    this.confirmPasswordEdit = ((EditText)findViewById(R.id.confirmPasswordEdit));
    this.confirmPasswordEdit.setOnClickListener(this);
    
    this.timeoutTitleText = ((TextView)findViewById(R.id.sessionTimeoutTitle));
    this.timeoutValueText = ((TextView)findViewById(R.id.sessionTimeoutValue));
    // The timeout is shown in minutes, and 15 is shown when nothing is stored. Later steps parse
    // this view's text back as the current value.
    this.timeoutValueText.setText("" + 
      PreferenceStore.getInt(this, SessionToken.token, 
      "SESSION_TIMEOUT_VALUE", 15));
    
    
    this.timeoutDecreaseButton = ((Button)findViewById(R.id.sessionTimeoutDecreaseButton));
    this.timeoutDecreaseButton.setOnClickListener(this);
    this.timeoutDecreaseButton.setOnLongClickListener(this);
    this.timeoutDecreaseButton.setOnTouchListener(this);
    
    this.timeoutIncreaseButton = ((Button)findViewById(R.id.sessionTimeoutIncreaseButton));
    this.timeoutIncreaseButton.setOnClickListener(this);
    this.timeoutIncreaseButton.setOnLongClickListener(this);
    this.timeoutIncreaseButton.setOnTouchListener(this);
    
    this.sessionTimeoutCheck = ((CheckedTextView)findViewById(R.id.sessionTimeoutCheck));
    this.sessionTimeoutCheck.setOnClickListener(this);
    // Applying the stored flag also starts or removes the shared timer and writes the flag back.
    boolean isEnabled = PreferenceStore.getBoolean(this, 
      SessionToken.token, "SESSION_TIMEOUT_ENABLE", false);
    setSessionTimeoutEnabled(isEnabled);
  }
  
  @Override
  protected final void resumeSession()
  {
    // The intent must carry a TabHolder under parent_tab. Its header, footer and activity are used
    // by refreshData, refreshLocalizedViews and the back action.
    this.parentTab = ((TabHolder)getIntent().getSerializableExtra("parent_tab"));
    this.parentTabHost = this.parentTab.getActivity().getTabHost();
    // Hides the parent tab's footer while this page is shown.
    this.parentTab.getFooter().setVisibility(8);
    if (!SessionManager.getInstance().getPermissions().contains("MT_TELETEXT")) {
      this.parentTab.getFooter().setVisibility(8);
    }
  }
  
  @Override
  protected final void refreshData()
  {
    // Rebuilds the shared header: old views are removed, ToolbarButtonFactory fills it, and the
    // title text and action button are found by their view ids. onClick recognises that action
    // button by the same id 102.
    View header = this.parentTab.getHeader();
    ((RelativeLayout)header).removeAllViewsInLayout();
    View toolbar = 
      ToolbarButtonFactory.getInstance().buildButtons(this, header, 
      (short)24, this);
    this.headerTitleText = ((TextView)toolbar.findViewById(100));
    this.actionButton = ((Button)toolbar.findViewById(102));
  }
  
  /**
   * Builds one spinner label per record, in watchlist order. An empty list gives an empty array.
   */
  private static String[] toNameArray(ArrayList<WatchlistRecord> watchlist)
  {
    String[] names = new String[watchlist.size()];
    int index = 0;
    for (WatchlistRecord w : watchlist) {
      names[(index++)] = w.getText();
    }
    return names;
  }
  
  /**
   * Returns the position of the first watchlist whose code equals the stored per-user default, or
   * -1 if none match. Example: a stored code of 42 with codes [10, 42] gives 1.
   */
  private int findDefaultPortfolioIndex(ArrayList<WatchlistRecord> watchlist)
  {
    int targetCode = PreferenceStore.getInt(this, 
      SessionToken.token, SessionManager.getInstance().getQuoteUserId() + 
      "|DEFAULT_PORTFOLIO", -1);
    int result = 0;
    for (WatchlistRecord w : watchlist)
    {
      if (targetCode == w.getCode()) {
        return result;
      }
      result++;
    }
    return -1;
  }
  
  @Override
  protected final void refreshLocalizedViews()
  {
    if (this.actionButton != null) {
      this.actionButton.setText(getText(R.string.back));
    }
    if (this.headerTitleText != null) {
      // Only the main and language tabs set a title here. On the account tab the title keeps its
      // previous text.
      if ("main_setting".equalsIgnoreCase(this.settingsTabHost.getCurrentTabTag())) {
        this.headerTitleText.setText(getText(R.string.mainSetting));
      } else if ("language_setting".equalsIgnoreCase(this.settingsTabHost.getCurrentTabTag())) {
        this.headerTitleText.setText(getText(R.string.languageSetting));
      }
    }
    ((TextView)findViewById(R.id.defaultPortfolioLabel)).setText(getText(R.string.defaultPortfolio));
    
    ((TextView)findViewById(R.id.defaultHomePageLabel)).setText(getText(R.string.defaultHomePage));
    if (this.rememberPasswordCheck != null) {
      this.rememberPasswordCheck.setText(getText(R.string.rememberPassword));
    }
    if (this.themeHkRadio != null) {
      this.themeHkRadio.setText(getText(R.string.themeHk));
    }
    if (this.themeCnRadio != null) {
      this.themeCnRadio.setText(getText(R.string.themeCn));
    }
    if (this.sessionTimeoutCheck != null) {
      this.sessionTimeoutCheck.setText(getText(R.string.sessionTimeoutEnable));
    }
    if (this.languageTabButton != null) {
      this.languageTabButton.setText(getText(R.string.languageSetting));
    }
    if (this.accountTabButton != null) {
      this.accountTabButton.setText(getText(R.string.accountSetting));
    }
    // The list adapter is rebuilt for the new language, so the checked row is set again from
    // languageIndex.
    if (this.languageList != null)
    {
      this.languageList.refreshAdapter(this);
      this.languageList.setItemChecked(this.languageIndex, true);
    }
    if ((this.parentTab != null) && (this.parentTab.getActivity() != null)) {
      this.parentTab.getActivity().initContent();
    }
    // The home page adapter is recreated so its labels come from the current language resources,
    // which drops the selection. The stored value is then mapped back to a position with the same
    // steps as onResume.
    if ((MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG")) || (MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_A_SHARE"))) {
      this.homePageAdapter = 
        ArrayAdapter.createFromResource(this, R.array.homePageOptionsWithChinaMarkets, 
        17367048);
    } else {
      this.homePageAdapter = 
        ArrayAdapter.createFromResource(this, R.array.homePageOptions, 
        17367048);
    }
    this.homePageAdapter.setDropDownViewResource(17367049);
    
    this.homePageSpinner.setAdapter(this.homePageAdapter);
    int idx = PreferenceStore.getInt(this, 
      SessionToken.token, "DEFAULT_HOME_PAGE", 0);
    if (idx > 7) {
      idx--;
    }
    if (idx > 3) {
      idx--;
    }
    if ((!MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG")) && 
      (!MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_A_SHARE")) && 
      (idx > 0)) {
      idx--;
    }
    if (this.homePageSpinner != null) {
      this.homePageSpinner.setSelection(idx);
    }
    this.syncButton.setText(R.string.sync);
    this.submitPasswordButton.setText(R.string.submit);
    this.oldPasswordEdit.setHint(R.string.oldPassword);
    this.newPasswordEdit.setHint(R.string.newPassword);
    this.confirmPasswordEdit.setHint(R.string.confirmPassword);
    
    this.timeoutTitleText.setText(R.string.sessionTimeout);
  }
  
  @Override
  public void onClick(View onClick)
  {
    // 102 is the toolbar action button found in refreshData, and its effect depends on the current
    // tab. On main it may click a tab of the parent tab group, on language it returns to main, and
    // on account it clears the password fields before returning.
    if (onClick.getId() == 102)
    {
      if ("main_setting".equalsIgnoreCase(this.settingsTabHost.getCurrentTabTag()))
      {
        // The parent tab at dividerIndex - 1 is clicked only when MenuConfig.isInSecondaryList
        // reports true for 15. Otherwise nothing happens.
        if (MenuConfig.isInSecondaryList((short)15)) {
          this.parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.dividerIndex - 1).performClick();
        }
      }
      else if ("language_setting".equalsIgnoreCase(this.settingsTabHost.getCurrentTabTag()))
      {
        this.settingsTabHost.setCurrentTabByTag("main_setting");
      }
      else if ("account_setting".equals(this.settingsTabHost.getCurrentTabTag()))
      {
        this.oldPasswordEdit.setText("");
        this.newPasswordEdit.setText("");
        this.confirmPasswordEdit.setText("");
        
        this.oldPasswordEdit.setHint(R.string.oldPassword);
        this.newPasswordEdit.setHint(R.string.newPassword);
        this.confirmPasswordEdit.setHint(R.string.confirmPassword);
        this.settingsTabHost.setCurrentTabByTag("main_setting");
      }
    }
    else if (onClick == this.rememberPasswordCheck)
    {
      // The check state is flipped by hand, and the new state decides what is stored.
      if (this.rememberPasswordCheck.isChecked()) {
        this.rememberPasswordCheck.setChecked(false);
      } else {
        this.rememberPasswordCheck.setChecked(true);
      }
      if (this.rememberPasswordCheck.isChecked())
      {
        // Remembering stores AppConfig's token as LOGIN_ID. Forgetting clears both LOGIN_ID and
        // LOGIN_PASSWORD.
        PreferenceStore.putInt(this, SessionToken.token, "IS_REMEMBER_PASSWORD", 1);
        
        PreferenceStore.putString(this, SessionToken.token, "LOGIN_ID", 
          AppConfig.getInstance().getToken());
      }
      else
      {
        PreferenceStore.putInt(this, SessionToken.token, "IS_REMEMBER_PASSWORD", 0);
        
        PreferenceStore.putString(this, SessionToken.token, "LOGIN_ID", "");
        PreferenceStore.putString(this, SessionToken.token, "LOGIN_PASSWORD", "");
      }
    }
    else if (onClick == this.themeHkRadio)
    {
      // Choosing a theme also switches language. The first theme applies position 1 and the second
      // applies position 2, both to the live views and to the snapshot request language.
      Colors.GREEN_COLOR = "#00FF00";
      Colors.RED_COLOR = "#FF0000";
      ApiSettings.pathPrefix = "/BSHK";
      PreferenceStore.putInt(this, SessionToken.token, "THEME_STYLE", 2);
      
      applyLanguage2(1);
      saveSnapshotLanguage(1);
    }
    else if (onClick == this.themeCnRadio)
    {
      Colors.GREEN_COLOR = "#FF0000";
      Colors.RED_COLOR = "#00FF00";
      ApiSettings.pathPrefix = "/BSCN";
      PreferenceStore.putInt(this, SessionToken.token, "THEME_STYLE", 3);
      
      applyLanguage2(2);
      saveSnapshotLanguage(2);
    }
    else if (onClick == this.languageTabButton)
    {
      if (this.settingsTabHost != null) {
        this.settingsTabHost.setCurrentTabByTag("language_setting");
      }
    }
    else if (onClick.equals(this.submitPasswordButton))
    {
      String oldPassword = this.oldPasswordEdit.getText().toString();
      String newPassword = this.newPasswordEdit.getText().toString();
      String confirmPassword = this.confirmPasswordEdit.getText().toString();
      
      // Each flag is true only for non-empty text.
      boolean oldp = (oldPassword != null) && (!"".equals(oldPassword));
      boolean newp = (newPassword != null) && (!"".equals(newPassword));
      boolean confirmp = (confirmPassword != null) && (!"".equals(confirmPassword));
      if ((!oldp) || (!newp) || (!confirmp))
      {
        // The message starts with pleaseInput and appends the name of each missing field. The old
        // and new password names each end with a newline.
        String msg = getText(R.string.pleaseInput).toString();
        if (!oldp) {
          msg = msg + getText(R.string.oldPassword).toString() + "\n";
        }
        if (!newp) {
          msg = msg + getText(R.string.newPassword).toString() + "\n";
        }
        if (!confirmp) {
          msg = msg + getText(R.string.confirmPassword).toString();
        }
        AndroidHelper.showToast((Context) this, msg);
        return;
      }
      // The new and confirm fields must match exactly. The old password is not compared with the
      // new one here.
      if (!newPassword.equals(confirmPassword))
      {
        AndroidHelper.showToast((Context) this, getText(R.string.passwordMismatch).toString());
        return;
      }
      RequestSender.getInstance();
      // The fields are cleared right after the request is sent, without waiting for a reply.
      RequestSender.changePassword(oldPassword, newPassword);
      this.oldPasswordEdit.setText("");
      this.newPasswordEdit.setText("");
      this.confirmPasswordEdit.setText("");
    }
    else if (onClick.equals(this.accountTabButton))
    {
      if (this.settingsTabHost != null) {
        this.settingsTabHost.setCurrentTabByTag("account_setting");
      }
    }
    else if (onClick.equals(this.syncButton))
    {
      // The sync work runs on a new thread, off the UI thread.
      new Thread(new LogoutRunnable(this, this)).start();
    }
    else if (onClick.equals(this.sessionTimeoutCheck))
    {
      // Turning the check off removes the timer. Turning it on starts the timer from the minutes
      // shown.
      if (this.sessionTimeoutCheck.isChecked()) {
        setSessionTimeoutEnabled(false);
      } else {
        setSessionTimeoutEnabled(true);
      }
    }
    else if (onClick.equals(this.timeoutDecreaseButton))
    {
      // The value is changed and saved first, then the timer restarts with the new value.
      adjustSessionTimeout(false);
      applySessionTimeout();
    }
    else if (onClick.equals(this.timeoutIncreaseButton))
    {
      adjustSessionTimeout(true);
      applySessionTimeout();
    }
  }
  
  /**
   * Keeps the checkbox, the controls, the stored flag and TimeoutTimers in step. Example: enabling
   * with 15 shown starts a timer of 15 × 60 × 1000 = 900000 ms. A non-numeric value is caught and
   * printed, and the timer is not started.
   */
  private void setSessionTimeoutEnabled(boolean enabled)
  {
    if (enabled)
    {
      this.sessionTimeoutCheck.setChecked(true);
      this.timeoutTitleText.setEnabled(true);
      this.timeoutValueText.setEnabled(true);
      this.timeoutDecreaseButton.setEnabled(true);
      this.timeoutIncreaseButton.setEnabled(true);
      
      PreferenceStore.putBoolean(this, 
        SessionToken.token, "SESSION_TIMEOUT_ENABLE", true);
      try
      {
        TimeoutTimers.getInstance().startTimer(
          Integer.valueOf(this.timeoutValueText.getText().toString()).intValue() * 60 * 
          1000);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      this.sessionTimeoutCheck.setChecked(false);
      this.timeoutTitleText.setEnabled(false);
      this.timeoutValueText.setEnabled(false);
      this.timeoutDecreaseButton.setEnabled(false);
      this.timeoutIncreaseButton.setEnabled(false);
      
      PreferenceStore.putBoolean(this, 
        SessionToken.token, "SESSION_TIMEOUT_ENABLE", false);
      try
      {
        TimeoutTimers.getInstance().removeTimer();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Steps the shown minutes by one within 1 to 100. An increase at 100 or a decrease at 1 changes
   * nothing, but the value is still stored. Parse failures are caught and printed.
   */
  void adjustSessionTimeout(boolean increment)
  {
    try
    {
      int sessionTimeoutValue = Integer.valueOf(this.timeoutValueText.getText().toString()).intValue();
      if (increment)
      {
        if (sessionTimeoutValue < 100) {
          sessionTimeoutValue++;
          this.timeoutValueText.setText(String.valueOf(sessionTimeoutValue));
        }
      }
      else if (sessionTimeoutValue > 1) {
        sessionTimeoutValue--;
        this.timeoutValueText.setText(String.valueOf(sessionTimeoutValue));
      }
      PreferenceStore.putInt(this, 
        SessionToken.token, "SESSION_TIMEOUT_VALUE", sessionTimeoutValue);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Restarts the shared timer from the shown minutes; for example, 30 becomes 1800000 ms.
   */
  private void applySessionTimeout()
  {
    try
    {
      int sessionTimeoutValue = Integer.valueOf(this.timeoutValueText.getText().toString()).intValue();
      TimeoutTimers.getInstance().startTimer(
        sessionTimeoutValue * 60 * 
        1000);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  @Override
  public boolean onLongClick(View onClick)
  {
    // A long press on either timeout button starts one repeater thread. While repeatTask is set,
    // further long presses are ignored.
    if (onClick.equals(this.timeoutIncreaseButton))
    {
      if (this.repeatTask == null)
      {
        this.repeatTask = new HoldRepeater(true);
        new Thread(this.repeatTask).start();
      }
    }
    else if ((onClick.equals(this.timeoutDecreaseButton)) && 
      (this.repeatTask == null))
    {
      this.repeatTask = new HoldRepeater(false);
      new Thread(this.repeatTask).start();
    }
    // Returning false leaves the long press unconsumed.
    return false;
  }
  
  @Override
  public boolean onTouch(View onTouch, MotionEvent onEvent)
  {
    // On action code 1 from either timeout button, the repeater is stopped and cleared so a later
    // long press can start a new one. The timer then restarts from the value shown.
    switch (onEvent.getAction())
    {
    case 1: 
      if ((onTouch.equals(this.timeoutIncreaseButton)) || 
        (onTouch.equals(this.timeoutDecreaseButton)))
      {
        if (this.repeatTask != null)
        {
          this.repeatTask.stop();
          this.repeatTask = null;
        }
        applySessionTimeout();
      }
      break;
    }
    return false;
  }
  
  @Override
  public void onItemSelected(AdapterView<?> onItemSelected, View view, int position, long id)
  {
    // When the selected row's label carries an Integer tag, that value is stored as the per-user
    // default portfolio. Without a tag nothing is stored.
    if (onItemSelected == this.portfolioSpinner)
    {
      TextView t = (TextView)view.findViewById(R.id.label);
      if (t.getTag() != null) {
        PreferenceStore.putInt(this, 
          SessionToken.token, SessionManager.getInstance().getQuoteUserId() + 
          "|DEFAULT_PORTFOLIO", ((Integer)t.getTag()).intValue());
      }
    }
    else if (onItemSelected == this.homePageSpinner)
    {
      // Map the spinner position back to the stored home page value
      int idx = position;
      // Inverse of the mapping in onResume. Without the China codes, position 3 becomes 4 here and
      // 5 below. With them, positions 0 to 7 store 0, 1, 2, 3, 5, 6, 7 and 9.
      if ((!MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG")) && 
        (!MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_A_SHARE")) && 
        (idx > 0)) {
        idx++;
      }
      if ((idx > 3) && (idx <= 6)) {
        idx++;
      } else if (idx > 6) {
        idx += 2;
      }
      PreferenceStore.putInt(this, 
        SessionToken.token, "DEFAULT_HOME_PAGE", idx);
    }
  }
  
  @Override
  public void onNothingSelected(AdapterView<?> selected) {}
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // The position in the language list is used both as the app language and as the snapshot
    // request language.
    applyLanguage2(position);
    
    int snapshotLanguage = position;
    saveSnapshotLanguage(snapshotLanguage);
  }
  
  private void saveSnapshotLanguage(int position)
  {
    // Looks up the language code for the position and stores it as the snapshot request language.
    String language = LanguageCodes.languageCodes.get((short) position);
    PreferenceStore.putString(this, SessionToken.token, "SNAPSHOT_REQUEST_LANGUAGE", 
      language);
  }
  
  /**
   * Applies a language position in turn to the base activity, this page's labels, the power-ticker
   * data when MT_TELETEXT is granted, the market data store and AppConfig's charset. languageIndex
   * is set before refreshLocalizedViews so that the list checks the new row.
   */
  private void applyLanguage2(int position)
  {
    this.languageIndex = ((short)position);
    super.applyLanguage(position);
    refreshLocalizedViews();
    if (SessionManager.getInstance().getPermissions().contains("MT_TELETEXT"))
    {
    	this.languageId = 1;
      // Positions 1, 2 and 3 map to ids 2, 3 and 4, and position 0 or any other value maps to 1.
      // The id is shared through SessionStore, and the cache is reset before loading in the new
      // language.
      switch (position)
      {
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
    	  this.languageId = 1;
      }
      
      SessionStore.getInstance().put(
        "POWERTICKER_REQUEST_LANGUAGE_ID", Byte.valueOf(this.languageId));
      MarketDataCache.getInstance().reset();
      MarketDataCache.getInstance().loadAllData(this.languageId);
    }
    // This reload runs whether or not MT_TELETEXT is granted.
    MarketDataStore.getInstance().reset();
    MarketDataStore.getInstance().loadLanguage(
      LanguageCodes.getLanguageCode((short)position));
    AppConfig.getInstance().setCharset(LanguageCodes.getLocale((short)position));
  }
  
  @Override
  public void onTabChanged(String tabId)
  {
    // Tab tags are matched ignoring case.
    if ("main_setting".equalsIgnoreCase(tabId)) {
      this.headerTitleText.setText(getText(R.string.mainSetting));
    } else if ("language_setting".equalsIgnoreCase(tabId)) {
      this.headerTitleText.setText(getText(R.string.languageSetting));
    } else if ("account_setting".equalsIgnoreCase(tabId)) {
      this.headerTitleText.setText(getText(R.string.accountSetting));
    }
  }
  
  /**
   * Repeats while a timeout button is held. Every 100 ms it posts a PostLogoutRunnable built from
   * this repeater to uiHandler, until stop is called.
   */
  final class HoldRepeater
    implements Runnable
  {
    /**
     * Direction of the repeat, set once by the constructor.
     */
    boolean increase = true;
    /**
     * Reference to the outer activity, available to code that holds the repeater.
     */
    final TradeInsideSettingsPageActivity activity = TradeInsideSettingsPageActivity.this;
    /**
     * Cleared by stop. The loop checks it before each post, so at most one more post can follow a
     * stop.
     */
    private boolean running = true;
    
    public HoldRepeater(boolean increase)
    {
      this.increase = increase;
    }
    
    @Override
    public final void run()
    {
      while (this.running)
      {
        TradeInsideSettingsPageActivity.this.uiHandler.post(new PostLogoutRunnable(this));
        try
        {
          Thread.sleep(100L);
        }
        catch (InterruptedException e)
        {
          // An interrupt is printed and the loop carries on; only stop ends it.
          e.printStackTrace();
        }
      }
    }
    
    public final void stop()
    {
      this.running = false;
    }
  }
}
