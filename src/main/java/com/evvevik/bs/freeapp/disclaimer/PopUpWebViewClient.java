/*
 * Keeps the pop-up's web view on its first page. A load error swaps in a blank page, and returning
 * true from the URL override stops the web view from following any link.
 */
package com.evvevik.bs.freeapp.disclaimer;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PopUpWebViewClient extends WebViewClient {
	final PopUpDialog popUp;
	
	PopUpWebViewClient(PopUpDialog popUp){
		this.popUp = popUp;
	}

	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		popUp.webView.loadUrl("about:blank");
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		return true;
	}
}
