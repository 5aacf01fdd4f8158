/*
 * Drives the news tab's WebView, with no script bridge: the constructor turns on script and turns
 * off caching. loadNewsPage shows a loading dialog and loads the NewsList URL built from the
 * session's user id and token, the API language and the market modules other than "MT_A_SHARE".
 * clearNewsPage blanks the page, and NewsWebViewClient closes the shared dialog when a page
 * finishes.
 */
package com.evvevik.mtrader.gui.ashare.webpage;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.f.manager.MarketCodeRegistry;
import com.evvevik.session.SessionManager;
import com.evvevik.gui.settings.ApiSettings;
import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.mtrader.gui.ashare.activity.AShareQuoteMainActivity;
import com.evvevik.util.helper.AndroidHelper;
import com.evvevik.web.listener.WebCallback;
import com.evvevik.url.UrlBuilder;

import java.util.ArrayList;

/**
 * Controller class for the news WebView tab.
 */
public final class NewsPageController {
    /**
     * The parent activity
     */
    private AShareQuoteMainActivity quoteActivity = null;

    /**
     * The web page container
     */
    private LinearLayout container = null;

    /**
     * The WebView
     */
    private WebView webView = null;

    /**
     * The loading dialog box
     */
    ProgressDialog loadingDialog = null;

    /**
     * The module list for the news webpage
     */
    private ArrayList<String> moduleList = null;

    /**
     * The web callback interface
     */

    private WebCallback callback = null;

    /**
     * Constructor.
     */
    public NewsPageController(AShareQuoteMainActivity quoteActivity, LinearLayout container, WebCallback callback) {

        this.callback = callback;

        //Initialize containers
        this.quoteActivity = quoteActivity;
        this.container = container;
        //Initialize module list
        moduleList = new ArrayList<String>();
        // Drops only "MT_A_SHARE"; for codes MT_A_SHARE, X and Y the URL gets module=X,Y.
        for (String channel : MarketCodeRegistry.getInstance().getOtherCodes()) {
            if (!"MT_A_SHARE".equals(channel)) {
                moduleList.add(channel);
            }
        }
        // Initialize the WebView
        webView = (WebView) this.container.findViewById(R.id.wv_ashare_news_page);
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLightTouchEnabled(true);
        int backcolor = Color.parseColor("#FF161E2D");
        webView.setBackgroundColor(backcolor);
        webView.setWebChromeClient(new NewsChromeClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new NewsWebViewClient(this));
    }

    /**
     * Loads the news web page.
     */
    public final void loadNewsPage() {
        try {
            // The dialog is opened inside the try here, so both catch blocks dismiss whatever was
            // assigned; the market flag is true only when pathPrefix is "/BSHK".
            this.loadingDialog = AndroidHelper.showProgressDialog((Context) this.quoteActivity,
                    this.quoteActivity.getString(R.string.general_loading_dialog_label));
            String url = UrlBuilder.getNewsUrl(SessionManager.getInstance().getQuoteUserId(), SessionManager.getInstance().getTgt(), "/BSHK".equals(ApiSettings.pathPrefix),
                    ApiSettings.language, this.moduleList);
            webView.loadUrl(url);

        } catch (IllegalArgumentException e) {
            AndroidHelper.dismissDialog(this.loadingDialog);
            this.loadingDialog = null;
        } catch (LibraryNotLoadedException ex) {
            AndroidHelper.dismissDialog(this.loadingDialog);
            this.loadingDialog = null;
        }
    }

    public final void clearNewsPage() {
        if (webView != null) {
            // A blank page stops any running load, and the dialog is dismissed in case that load
            // never finishes.
            webView.loadUrl("about:blank");
        }
        AndroidHelper.dismissDialog(loadingDialog);
        loadingDialog = null;
    }

    private final class NewsChromeClient extends WebChromeClient {
        private NewsChromeClient() {
        }

        @Override
        public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning false leaves the alert to the WebView's default handling.
            return false;
        }
    }
}
