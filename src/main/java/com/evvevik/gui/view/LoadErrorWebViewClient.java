/*
 * On any load error the WebView turns transparent, loads an empty HTML page in place of the failed
 * one and shows a long toast with the activity's load_error text. The errorCode, description and
 * failingUrl are never read, so every failure is handled the same way.
 */
package com.evvevik.gui.view;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * The web views of the snapshot pages (fundamental, indices): a page that fails to load is replaced by an empty one
 * and the user is told.
 */
public final class LoadErrorWebViewClient extends WebViewClient {

	final Activity activity;

	public LoadErrorWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		view.setBackgroundColor(0x00000000);
		view.loadData("<html><head></head><body></body></html>", "text/html", "utf-8");
		// The toast's context is the SessionStore entry STREAMER_TAB_ACTIVITY_CONTEXT, so that
		// entry must hold a Context by the time a page fails; any other value there makes the cast
		// throw.
		Toast.makeText((Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"), activity.getText(R.string.load_error) + "", Toast.LENGTH_LONG).show();
	}
}
