/*
 * Closes the index controller's loading dialog when a page finishes and replaces a failed load
 * with a blank page.
 */
package com.evvevik.mtrader.gui.ashare.webpage;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvevik.util.helper.AndroidHelper;

/**
 * An extended class of WebViewClient.
 */
final class IndexWebViewClient extends WebViewClient {
    /**
     * The index webpage controller
     */
    final IndexPageController indexController;

    /**
     * Constructor.
     *
     * @param indexController the index webpage controller
     */
    IndexWebViewClient(IndexPageController indexController) {
        super();
        this.indexController = indexController;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Clears the shared field too, so clearIndexPage does not dismiss the same dialog again.
        AndroidHelper.dismissDialog(this.indexController.loadingDialog);
        this.indexController.loadingDialog = null;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Swaps the WebView's error page for an empty one.
        view.loadUrl("about:blank");
    }

}
