/*
 * Handles WebView load errors. On any error it makes the view transparent and swaps in an inline
 * HTML document showing "No Data", ignoring the error code, description and failing URL.
 */
package com.evvevik.gui.streamer.quote.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class LogNoDataWebViewClient extends WebViewClient {

    private final StreamingQuotePageActivity target;

    LogNoDataWebViewClient(StreamingQuotePageActivity parent) {
        target = parent;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        view.setBackgroundColor(0x00000000);
        String data = "<html><head></head><body>No Data</body></html>";
        view.loadData(data, "text/html", "utf-8");
    }
}
