/*
 * Decides for each link whether the tab's own WebView loads it or another app opens it.
 */
package com.evvevik.bs.freeapp.pages;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps web links inside the web page tab; other schemes (tel:, mailto:, market:) go to the app
 * that handles them.
 */
final class WebPageClient extends WebViewClient {
	final WebPageTab tab;

	WebPageClient(final WebPageTab tab) {
		this.tab = tab;
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			view.loadUrl(url);
			// Returning true tells the WebView that this method has handled the URL.
			return true;
		}
		try {
			tab.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Still true after a failed launch, whose error is only printed, so the WebView never
		// tries to load such a link itself.
		return true;
	}
}
