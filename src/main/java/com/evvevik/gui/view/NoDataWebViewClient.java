/*
 * Every load error, whatever its code or URL, swaps the page for a fixed No Data HTML page on a
 * transparent background, and nothing else is reported.
 */
package com.evvevik.gui.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web views of the streaming pages (AH, fundamental, indices, news, sector, top rank): on any load error the
 * failing page is replaced by a fixed No Data page.
 */
public final class NoDataWebViewClient extends WebViewClient {

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // A transparent background lets the layout behind show around the No Data placeholder on
        // any error.
        view.setBackgroundColor(0x00000000);
        String data = "<html><head></head><body>No Data</body></html>";
        // The placeholder is loaded as text/html in UTF-8 into the same view, replacing the failed
        // page.
        view.loadData(data, "text/html", "utf-8");
    }
}
