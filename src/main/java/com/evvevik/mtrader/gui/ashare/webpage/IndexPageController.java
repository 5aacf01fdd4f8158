/*
 * Drives the index tab's WebView: the constructor turns on script, turns off caching and exposes
 * this object to page script as "Android". loadIndexPage shows a loading dialog and loads an
 * SHIndices URL built by UrlBuilder from the session's user id and token, the API language and the
 * market modules other than "MT_A_SHARE". IndexWebViewClient dismisses the shared dialog when the
 * page finishes, and clearIndexPage blanks the page and dismisses it. Page script can ask for a
 * disclaimer, which is posted through the handler.
 */
package com.evvevik.mtrader.gui.ashare.webpage;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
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
import com.evvevik.util.listener.JavaScriptListener;
import com.evvevik.web.listener.WebCallback;
import com.evvevik.url.UrlBuilder;

import java.util.ArrayList;

/**
 * Controller class for the index WebView tab.
 */
public final class IndexPageController implements JavaScriptListener {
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
     * The module list for the index webpage
     */
    private ArrayList<String> moduleList = null;

    /**
     * The web callback interface
     */

    private WebCallback callback = null;

    /**
     * Built in the constructor, so it posts to the looper of the thread that creates the
     * controller; showDisclaimer uses it because page script calls arrive on a WebView thread.
     */
    private Handler handler;

    /**
     * Constructor.
     *
     * @param quoteActivity the quote hq activity
     * @param container     the web page container
     */
    public IndexPageController(AShareQuoteMainActivity quoteActivity, LinearLayout container, WebCallback callback) {

        this.callback = callback;

        this.quoteActivity = quoteActivity;
        this.container = container;

        // Keeps every other market code except "MT_A_SHARE"; for codes MT_A_SHARE, X and Y the
        // list is X, Y and the URL ends with module=X,Y.
        moduleList = new ArrayList<String>();
        for (String channel : MarketCodeRegistry.getInstance().getOtherCodes()) {
            if (!"MT_A_SHARE".equals(channel)) {
                moduleList.add(channel);
            }
        }
        handler = new Handler();

        // Initialize the WebView
        webView = (WebView) this.container.findViewById(R.id.wv_ashare_index_page);
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLightTouchEnabled(true);

        // On newer Android levels only methods marked @JavascriptInterface, here showDisclaimer,
        // can be called from page script.
        webView.addJavascriptInterface(this, "Android");
        webView.setWebChromeClient(new IndexChromeClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        int backcolor = Color.parseColor("#FF161E2D");
        webView.setBackgroundColor(backcolor);
        webView.setWebViewClient(new IndexWebViewClient(this));
    }

    /**
     * Loads the index web page.
     */
    public final void loadIndexPage() {
        this.loadingDialog = AndroidHelper.showProgressDialog((Context) this.quoteActivity,
                this.quoteActivity.getString(R.string.general_loading_dialog_label));
        try {
            // The market flag is true only when pathPrefix is "/BSHK"; if building the URL throws,
            // no page load will close the dialog, so each catch dismisses it.
            String url = UrlBuilder.getIndexUrl(SessionManager.getInstance().getQuoteUserId(), SessionManager.getInstance().getTgt(), "/BSHK".equals(ApiSettings.pathPrefix),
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

    public final void clearIndexPage() {
        if (webView != null) {
            // Loading about:blank stops the current page, and the dialog is dismissed in case a
            // load was still running.
            webView.loadUrl("about:blank");
        }
        AndroidHelper.dismissDialog(loadingDialog);
        loadingDialog = null;
    }

    @Override
    public final void setStockCodeFromWeb(String stockCode) {
    }

    @Override
    @JavascriptInterface
    public final void showDisclaimer() {
        handler.post(new DisclaimerRunnable(this));
    }

    @Override
    public final void relogin() {
    }

    @Override
    public final void playVideo(String videoPath) {
    }

    /**
     * Initializes a WebChromeClient extension.
     */
    private final class IndexChromeClient extends WebChromeClient {
        /**
         * Constructor.
         */
        private IndexChromeClient() {
        }

        @Override
        public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning false leaves the alert to the WebView's default handling.
            return false;
        }
    }

}
