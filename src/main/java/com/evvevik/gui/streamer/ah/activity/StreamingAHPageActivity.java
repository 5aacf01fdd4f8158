/*
 * Tab page that shows A/H share quotes in a web view. Each onResume registers with EventBus under
 * 113 and builds a new WebView with JavaScript on and this activity exposed as "Android". It loads
 * the quote URL only when the session has MT_AH_SHARES2. onPause unregisters, closes the progress
 * dialog and destroys the view, so the view lives only while the page is resumed. JavaScript
 * callbacks arrive off the UI thread and post Runnables to the handler for tab switching and
 * retry. refreshData builds the toolbar header whose buttons feed onClick.
 */
package com.evvevik.gui.streamer.ah.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.EventBus;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.buttons.ToolbarButtonFactory;
import com.evvevik.gui.disclaimer.ConfirmDialog;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.settings.ApiSettings;
import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.gui.view.NoDataWebViewClient;
import com.evvevik.session.SessionManager;
import com.evvevik.util.listener.ActivityCloseListener;
import com.evvevik.util.listener.JavaScriptListener;

public class StreamingAHPageActivity extends MTActivity implements View.OnClickListener, View.OnLongClickListener, JavaScriptListener, ActivityCloseListener
{
	private WebView webView;
	private FrameLayout container;

    /**
     * Package-private so RetryClickRunnable can reach it; null until refreshData runs.
     */
    Button retryButton;
	private Handler handler;

	TabHost tabHost;
	TabHolder parentTab;

	/**
	 * Static and shared across instances, so PictureDismissListener can close it through the
	 * class.
	 */
	static ProgressDialog progressDialog;

    public StreamingAHPageActivity()
    {
        super((short) 113);
    }

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.ah_page);
        super.onCreate(savedInstanceState);

	}

	/**
	 * The view is taken out of its container before it is destroyed, and the reference is cleared
	 * so later null checks see it gone; System.gc is only a request.
	 */
	final void clearWebView()
	{
		container.removeAllViews();
		if (webView != null)
		{
			webView.destroy();
			webView = null;
		}
		System.gc();
	}

	@Override
	public void onResume()
	{
		EventBus.getInstance().register(Short.valueOf((short) 113), this);

		// Built with the application context, so the view holds no reference to this activity.
		webView = new WebView(getApplicationContext());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(0);
		webView.addJavascriptInterface(this, "Android");
		webView.setOnLongClickListener(this);
		webView.setWebViewClient(new NoDataWebViewClient());
		webView.setPictureListener(new PictureDismissListener(this));

        container.addView(webView);

		// check permission
		if (webView != null)
		{
			// Without MT_AH_SHARES2 the view stays blank and no progress dialog is shown.
			if (SessionManager.getInstance().getPermissions().contains("MT_AH_SHARES2"))
			{
				showProgressDialog();

				// realtime is 1 only when the user has neither MT_SNAPSHOT_I nor MT_SNAPSHOT_BMP;
				// for example MT_SNAPSHOT_I alone gives realtime=0. a and rate are fixed at 2 and
				// 10.
				webView.loadUrl(ApiSettings.baseUrl + ApiSettings.pathPrefix + "/" + ApiSettings.language +
                        "/Quote/AHShares?b=" + SessionManager.getInstance().getBrokerId() +
						"&u=" + SessionManager.getInstance().getQuoteUserId() +
						"&tgt=" + SessionManager.getInstance().getTgt() +
						"&a=" + 2 +
						"&realtime=" + (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I") == false && SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP") == false ? "1" : "0") +
                        "&platform=Android" +
						"&rate=" + 10);
			}
		}

		super.onResume();
	}

	@Override
	public void onPause()
	{
		EventBus.getInstance().unregister(Short.valueOf((short) 113));

		// The reference is kept after dismiss; the next showProgressDialog replaces it.
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}

		clearWebView();
		super.onPause();
	}

	@Override
	public final void closeActivity()
	{
		this.finish();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;

		// Back is always consumed and shows a confirmation dialog on the parent activity. Other
		// keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			try
			{
				new ConfirmDialog(getParent()).show();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
            ret = true;
        }
		return ret;
	}

	@Override
	protected final void initViews()
	{
		handler = new Handler();
		container = (FrameLayout) findViewById(R.id.web_view_container);
	}

    @Override
	protected final void refreshData()
	{
		// The header is cleared and rebuilt on each call from toolbar set 21 with this activity as
		// listener. The views with ids 100 and 107 become the title and retryButton.
		RelativeLayout header = (RelativeLayout) parentTab.getHeader();

		header.removeAllViewsInLayout();

        View small_layout = ToolbarButtonFactory.getInstance().buildButtons(this, header, (short) 21, this);

        // set header title text
        TextView tv_header_title = (TextView) small_layout.findViewById(100);
		tv_header_title.setText(getResources().getText(R.string.ah_shares_title));

		// set references
		retryButton = (Button) small_layout.findViewById(107);
	}

	@Override
	protected final void resumeSession() {
		Intent data = getIntent();
        // parentTab comes from the launching intent; refreshData and TabSwitchRunnable dereference
        // it, so it must be set before they run.
        parentTab = (TabHolder) data.getSerializableExtra("parent_tab");

		tabHost = parentTab.getActivity().getTabHost();

		// The footer shows when the session has MT_TELETEXT or MT_SNAPSHOT_I, and is hidden
		// otherwise.
		if (SessionManager.getInstance().getPermissions().contains("MT_TELETEXT"))
		{
			parentTab.getFooter().setVisibility(View.VISIBLE);
		}
		else if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I"))	// MT_SNAPSHOT_I also shows toolbar
		{
			parentTab.getFooter().setVisibility(View.VISIBLE);
		}
		else
		{
			parentTab.getFooter().setVisibility(View.GONE);
		}
	}

    @Override
    protected final void refreshLocalizedViews()
    {
    }

    @Override
    public void onClick(View v)
	{
        // Id 102 destroys the web view and focuses the primary tab for menu 12. Id 106 shows the
        // progress dialog and calls the page script's showAll.
        if (v.getId() == 102)
		{
			clearWebView();

			View tab = parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 12));
			tab.requestFocus();
		}
		else if (v.getId() == 106)
		{
			showProgressDialog();
			webView.loadUrl("javascript:showAll()");
		}
	}

    @Override
    public boolean onLongClick(View v)
	{
		// Long presses on the web view are consumed, so no default long-press action runs.
		if (v == webView)
		{
			return true;
		}

		return false;
	}

	// Called from JavaScript; UI work is posted to the handler
	@Override
	@JavascriptInterface
	public void setStockCodeFromWeb(String stockCode)
	{
		// The code is stored before the post, so it is in place when TabSwitchRunnable runs on the
		// handler's thread.
		SessionStore.getInstance().put("WEB_CALL_NATIVE_STOCK_CODE", stockCode);
		handler.post(new TabSwitchRunnable(this));
	}

	// Called from JavaScript; UI work is posted to the handler
	@Override
	@JavascriptInterface
	public void showDisclaimer()
	{
		handler.post(new RetryClickRunnable(this));
	}

	@Override
	@JavascriptInterface
	public void relogin() { }

	@Override
	@JavascriptInterface
	public void playVideo(String videoUrl) { }

	private void showProgressDialog()
	{
		// The dialog made in this branch is replaced right away: ProgressDialog.show makes and
		// shows a new indeterminate, cancelable dialog on the parent activity.
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(getParent());
		}

        progressDialog = ProgressDialog.show(getParent(), null, getText(R.string.loading_message), true, true);
    }
}
