package com.evvevik.gui.snapshot.indices.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * A page that fails to load is replaced by an empty one and the user is told.
 */
final class PageWebClient extends WebViewClient {

	final SnapshotIndicesPageActivity activity;

	PageWebClient(SnapshotIndicesPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		view.setBackgroundColor(0x00000000);
		view.loadData("<html><head></head><body></body></html>", "text/html", "utf-8");
		Toast.makeText((Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"), activity.getText(R.string.load_error) + "", Toast.LENGTH_LONG).show();
	}
}
