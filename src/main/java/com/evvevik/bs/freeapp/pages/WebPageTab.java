/*
 * Shows a web page inside a tab. The constructor inflates the layout, wires the back and home
 * buttons and adds a configured WebView to a container. loadPage reads the title, URL and back
 * destination from SessionStore, sets the header buttons, shows a loading dialog and starts the
 * load; WebPictureListener later dismisses the dialog. Clicks send a destination string to the
 * TextCallback, and the back path also tears down the WebView.
 */
package com.evvevik.bs.freeapp.pages;

import com.evvevik.util.common.SessionStore;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.bs.freeapp.callback.Marker;
import com.evvevik.bs.freeapp.callback.TextCallback;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.util.helper.AndroidHelper;

public final class WebPageTab implements View.OnClickListener, TabHost.TabContentFactory {
   private Marker host = null;
   private TextCallback navigator = null;
   private View view = null;
   Activity activity = null;
   private LayoutInflater inflater = null;
   private int topPadding = 0;

   private Button backButton = null;
   private Button homeButton = null;
   private TextView titleLabel = null;
   private WebView webView = null;
   private FrameLayout webContainer = null;
   /**
    * Package-visible because WebPictureListener dismisses this dialog and clears it; loadPage sets
    * it.
    */
   ProgressDialog loadingDialog = null;
   private final class ChromeClient extends WebChromeClient {
      @Override
      public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
         return false;
      }
   }
   /**
    * Where the back button navigates; loadPage fills it from SessionStore or falls back to HOME.
    */
   private String backDestination = null;

   public WebPageTab(Activity activity, Marker host, TextCallback navigator) {
      this.activity = activity;
      this.topPadding = 0;
      this.host = host;
      this.navigator = navigator;

      this.inflater = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
      this.view = inflater.inflate(R.layout.free_app_web_page_layout, null);
      RelativeLayout tabContent = (RelativeLayout) this.view.findViewById(R.id.free_app_web_page_relative_layout);
      tabContent.setPadding(0, this.topPadding > 0 ? AndroidHelper.dpToPx(this.activity, this.topPadding) : 0, 0, 0);
      this.webContainer = (FrameLayout) this.view.findViewById(R.id.free_app_web_container);
      this.backButton = (Button) this.view.findViewById(R.id.web_page_back_button);
      this.backButton.setOnClickListener(this);
      this.homeButton = (Button) this.view.findViewById(R.id.web_page_home_button);
      this.homeButton.setOnClickListener(this);
      this.titleLabel = (TextView) this.view.findViewById(R.id.web_page_title_label);
      
      initWebView();
   }

   public void initWebView() {
      // Created with the application context. All settings and listeners are applied before
      // addView puts it into webContainer.
      this.webView = new WebView(this.activity.getApplicationContext());
      this.webView.setWebChromeClient(new ChromeClient());
      this.webView.getSettings().setJavaScriptEnabled(true);
      this.webView.getSettings().setLightTouchEnabled(true);
      this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
      this.webView.getSettings().setNeedInitialFocus(true);
      
      this.webView.setOnTouchListener(new TouchFocusListener(this));
      this.webView.getSettings().setUseWideViewPort(true);
      this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

      // Registers this tab under the name Android for page scripts, only on API 17 and later.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
         this.webView.addJavascriptInterface(this, "Android");
      }

      this.webView.getSettings().setBuiltInZoomControls(true);
      this.webView.setInitialScale(100);

      this.webView.setWebViewClient(new WebPageClient(this));
      this.webView.setPictureListener(new WebPictureListener(this));
      this.webContainer.addView(this.webView);
   }

   /**
    * Expects WEB_PAGE_TITLE and WEB_PAGE_URL to hold strings in SessionStore, as HomeTab.onClick
    * writes them for the branches page.
    */
   public final void loadPage() {
      this.backButton.setText(R.string.header_module_back_button_label);
      String title = ((String) SessionStore.getInstance().get("WEB_PAGE_TITLE")).trim();
      String url = ((String) SessionStore.getInstance().get("WEB_PAGE_URL")).trim();
      // Any exception while reading, casting or trimming the back destination falls back to HOME.
      try {
         this.backDestination = ((String) SessionStore.getInstance().get("WEB_PAGE_BACK_DESTINATION")).trim();
      } catch (Exception e) {
         this.backDestination = "HOME";
      }
      // An empty title keeps the label and button visibility from the previous load. The branches
      // title shows only the home button; any other title shows only the back button.
      if(title != null && ! "".equalsIgnoreCase(title)) {
          this.titleLabel.setText(title);
          if(title.equals(this.activity.getResources().getString(R.string.branches_page_title_label))) {
              this.homeButton.setVisibility(View.VISIBLE);
              this.backButton.setVisibility(View.GONE);
          } else {
              this.homeButton.setVisibility(View.GONE);
              this.backButton.setVisibility(View.VISIBLE);
          }
      }
      // Shown before loading starts and kept until WebPictureListener receives a picture; an empty
      // URL loads about:blank instead.
      this.loadingDialog = AndroidHelper.showProgressDialog((Context) this.activity, this.activity.getText(R.string.data_loading_message).toString());
      if (url != null && !"".equals(url)) {
    	  this.webView.loadUrl(url);
      } else {
    	  this.webView.loadUrl("about:blank");
      }
   }

   @Override
   public View createTabContent(String tag) {
      return this.view;
   }
   @Override
   public void onClick(View view) {
      // Back navigates first, then removes and destroys the WebView and clears the field. After
      // this the tab has no WebView unless initWebView runs again.
      if (view.equals(backButton)) {
         this.navigator.onText(this.backDestination);
         this.webContainer.removeAllViews();
         if (webView != null) {
             this.webView.destroy();
             this.webView = null;
         }
         System.gc();
      } else if (view.equals(homeButton)) {
          this.navigator.onText("HOME");
      }
   }
}
