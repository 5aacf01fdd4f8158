/*
 * Ends the news controller's loading dialog when a page finishes and replaces a failed load with a
 * blank page.
 */
package com.evvevik.mtrader.gui.ashare.webpage;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvevik.util.helper.AndroidHelper;

/**
 * An extended class of WebViewClient.
 */
final class NewsWebViewClient extends WebViewClient {
    /**
     * The news page controller
     */
    final NewsPageController newsController;

    /**
     * Constructor.
     *
     * @param newsController the news page controller
     */
    NewsWebViewClient(NewsPageController newsController) {
        super();
        this.newsController = newsController;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Nulls the shared field after dismissing, so clearNewsPage does not dismiss the same
        // dialog again.
        AndroidHelper.dismissDialog(this.newsController.loadingDialog);
        this.newsController.loadingDialog = null;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The blank load replaces the WebView's error page.
        view.loadUrl("about:blank");
    }

}
