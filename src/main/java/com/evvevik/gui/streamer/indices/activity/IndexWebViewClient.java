package com.evvevik.gui.streamer.indices.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class IndexWebViewClient extends WebViewClient {

    private final StreamingIndicesPageActivity target;

    IndexWebViewClient(StreamingIndicesPageActivity parent) {
        target = parent;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // A transparent background lets the layout behind show around the No Data placeholder on
        // any error.
        view.setBackgroundColor(0x00000000);
        String data = "<html><head></head><body>No Data</body></html>";
        view.loadData(data, "text/html", "utf-8");
    }
}
