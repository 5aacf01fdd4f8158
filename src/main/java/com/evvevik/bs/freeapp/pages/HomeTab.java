/*
 * Builds the home tab's view once in the constructor, wires its five buttons to this object as
 * click listener, and hands that same view to TabHost for every tag. applyLanguage gets a language
 * code from PreferenceStore and sets the four image buttons' backgrounds to the matching selector
 * set. onClick turns each button into a destination string sent to the TextCallback. The branches
 * button first stores a page title and URL in SessionStore, where WebPageTab.loadPage reads them.
 */
package com.evvevik.bs.freeapp.pages;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.bs.freeapp.callback.Marker;
import com.evvevik.bs.freeapp.callback.TextCallback;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.util.helper.AndroidHelper;

import java.util.Locale;

public final class HomeTab implements View.OnClickListener, TabHost.TabContentFactory {
   private Marker host = null;
   private TextCallback navigator = null;
   private View view = null;
   private Activity activity = null;
   private LayoutInflater inflater = null;
   private int topPadding = 0;
   /**
    * Read by onClick to choose the branches URL; assigned by applyLanguage from PreferenceStore,
    * or directly by setLanguage.
    */
   private short languageCode;
   
   private Button settingButton = null;
   private ImageButton tradingSystemButton = null;
   private ImageButton financeChannelButton = null;
   private ImageButton branchesButton = null;
   private ImageButton promotionButton = null;
   
   /**
    * The activity supplies the inflater, resources and PreferenceStore context. Every button is
    * looked up and wired before applyLanguage runs, because applyLanguage sets backgrounds on
    * them.
    */
   public HomeTab(Activity activity, Marker host, TextCallback navigator) {
      this.activity = activity;
      this.topPadding = 0;
      this.host = host;
      this.navigator = navigator;

      this.inflater = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
      this.view = inflater.inflate(R.layout.free_app_home_page_layout, null);
      RelativeLayout tabContent = (RelativeLayout) this.view.findViewById(R.id.free_app_home_relative_layout);
      tabContent.setPadding(0, this.topPadding > 0 ? AndroidHelper.dpToPx(this.activity, this.topPadding) : 0, 0, 0);
      
      this.settingButton = (Button) this.view.findViewById(R.id.free_app_home_go_to_setting_page_button);
      this.settingButton.setOnClickListener(this);
      this.tradingSystemButton = (ImageButton) this.view.findViewById(R.id.free_app_home_trading_system_button);
      this.tradingSystemButton.setOnClickListener(this);
      this.financeChannelButton = (ImageButton) this.view.findViewById(R.id.free_app_home_finance_channel_button);
      this.financeChannelButton.setOnClickListener(this);
      this.branchesButton = (ImageButton) this.view.findViewById(R.id.free_app_home_branches_button);
      this.branchesButton.setOnClickListener(this);
      this.promotionButton = (ImageButton) this.view.findViewById(R.id.free_app_home_promotion_button);
      this.promotionButton.setOnClickListener(this);
      this.applyLanguage();
   }

   /**
    * Runs from the constructor and can run again later. Each call re-reads the stored value and
    * reapplies both the texts and the images, replacing any code set by setLanguage.
    */
   public final void applyLanguage() {
      ((TextView) this.view.findViewById(R.id.free_app_home_title_label)).setText(this.activity.getText(R.string.home_page_title_label).toString());
      this.settingButton.setText(R.string.login_page_setting_button_label);
      // 1 = traditional Chinese, 2 = simplified Chinese, 0 = English
      if (Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE) || Locale.getDefault().equals(Locale.CHINESE) || Locale.getDefault().equals(Locale.TAIWAN)) {
          this.languageCode = (short) PreferenceStore.getInt(this.activity, SessionToken.token, "LANG", 1);
      } else if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE) || Locale.getDefault().equals(Locale.CHINA)) {
          this.languageCode = (short) PreferenceStore.getInt(this.activity, SessionToken.token, "LANG", 2);
      } else {
          this.languageCode = (short) PreferenceStore.getInt(this.activity, SessionToken.token, "LANG", 0);
      }
        
      // Any code other than 1 or 2 uses the en selectors, including a stored value outside that
      // range.
      switch(this.languageCode) {
      case 1:
          this.branchesButton.setBackgroundResource(R.drawable.home_menu_bright_smart_branches_tw_button_selector);
          this.financeChannelButton.setBackgroundResource(R.drawable.home_menu_bright_smart_finance_channel_tw_button_selector);
          this.promotionButton.setBackgroundResource(R.drawable.home_menu_bright_smart_promotion_tw_button_selector);
          this.tradingSystemButton.setBackgroundResource(R.drawable.home_menu_trading_system_tw_button_selector);
          break;
      case 2:
          this.branchesButton.setBackgroundResource(R.drawable.home_menu_bright_smart_branches_cn_button_selector);
          this.financeChannelButton.setBackgroundResource(R.drawable.home_menu_bright_smart_finance_channel_cn_button_selector);
          this.promotionButton.setBackgroundResource(R.drawable.home_menu_bright_smart_promotion_cn_button_selector);
          this.tradingSystemButton.setBackgroundResource(R.drawable.home_menu_trading_system_cn_button_selector);
          break;
      default:
          this.branchesButton.setBackgroundResource(R.drawable.home_menu_bright_smart_branches_en_button_selector);
          this.financeChannelButton.setBackgroundResource(R.drawable.home_menu_bright_smart_finance_channel_en_button_selector);
          this.promotionButton.setBackgroundResource(R.drawable.home_menu_bright_smart_promotion_en_button_selector);
          this.tradingSystemButton.setBackgroundResource(R.drawable.home_menu_trading_system_en_button_selector);
          break;
      }
   }

   @Override
   public View createTabContent(String tag) {
      return this.view;
   }
   @Override
   public void onClick(View view) {
      // Buttons are matched by identity against the fields set in the constructor; a click from
      // any other view does nothing.
      if (view.equals(this.branchesButton)) {
    	  // Title and URL are stored before navigation is requested because WebPageTab.loadPage
    	  // reads both keys. This title also makes loadPage show its home button instead of back.
    	  SessionStore.getInstance().put("WEB_PAGE_TITLE", this.activity.getResources().getString(R.string.branches_page_title_label));
    	  // The URL follows languageCode as last set by applyLanguage or setLanguage; 0 and any
    	  // other value take the default branch.
    	  switch(this.languageCode) {
          case 1:
              SessionStore.getInstance().put(
	    			 "WEB_PAGE_URL",
	    			 "http://www.securities-house.example/broker/contact/contact_tel_m.aspx");
              break;
          case 2:
              SessionStore.getInstance().put(
	    			 "WEB_PAGE_URL",
	    			 "http://www.fjt2.net/gate/gb/www.securities-house.example/broker/contact/contact_tel_m.aspx?LangId=2&SChinese=1");
              break;
          default:
              SessionStore.getInstance().put(
	    			 "WEB_PAGE_URL",
	    			 "http://www.securities-house-intl.example/broker_eng/contact/contact_tel_m.aspx");
              break;
          }
          
          this.navigator.onText("WEB_PAGE");
      } else if (view.equals(this.financeChannelButton)) {
          this.navigator.onText("FINANCE_CHANNEL");
      } else if (view.equals(this.promotionButton)) {
          this.navigator.onText("PROMOTION_MAIN_MENU");
      } else if (view.equals(this.tradingSystemButton)) {
          this.navigator.onText("TRADING_SYSTEM");
      } else if (view.equals(this.settingButton)) {
          this.navigator.onText("SETTING");
      }
   }

   /**
    * Changes only languageCode and the title text. The button images keep what applyLanguage last
    * chose, and the next applyLanguage call replaces this code.
    */
   public final void setLanguage(short language_id) {
      this.languageCode = language_id;
      ((TextView) this.view.findViewById(R.id.free_app_home_title_label)).setText(R.string.home_page_title_label);
   }
}
