/*
 * Shows the IPO application web page in a tab and follows the same resume and pause cycle as the
 * cash pages, with event id 120 and toolbar set 34. On resume a fresh WebView is created and a URL
 * is built from the login id, a timestamp, an MD5 signature and the language code. A background
 * ResponseCodeChecker reports back through a CallbackHandler, and onResult then loads the page or
 * shows an error. The static progress dialog is shared across instances and is cleared by
 * dismissProgress.
 */
package com.evvevik.gui.streamer.brightsmart.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.util.common.EventBus;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.session.SessionManager;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.buttons.ToolbarButtonFactory;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.streamer.R;
import com.evvevik.gui.streamer.brightsmart.handler.CallbackHandler;
import com.evvevik.gui.streamer.brightsmart.listener.ResultListener;
import com.evvevik.gui.streamer.brightsmart.task.ResponseCodeChecker;
import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.util.listener.ActivityCloseListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * IPO申請頁面
 */
public class StreamingIPOPageActivity extends MTActivity
		implements View.OnClickListener, View.OnLongClickListener, ResultListener, ActivityCloseListener {
	
	/**
	 * Set from the intent in resumeSession; the header, the footer and the back click all go
	 * through it.
	 */
	private TabHolder mParentTab;

	private FrameLayout mFlContainer;

	/** 等待進度欄 **/
	private static ProgressDialog sProgressDialog;
	private Handler mHandler;

	/** 網頁 **/
	private WebView mWebView7;
	
	private int mLanguageCode;
	private final String IPO_URL = "https://www.broker.example/portal/VendorIPO.aspx?";
	/**
	 * Mixed into the MD5 input between the login id and the timestamp, and never sent in clear.
	 */
	private final String signKey = "SIGN_KEY_PLACEHOLDER";
	private final String langString = "lang";
	private final String tokenString = "token";

	public StreamingIPOPageActivity() {
		super((short) 120);
	}

	@Override
	protected final void refreshData() {
		// Old header views are removed first, so each refresh leaves exactly one set of toolbar
		// buttons.
		View view = this.mParentTab.getHeader();
		((RelativeLayout) view).removeAllViewsInLayout();
		ToolbarButtonFactory.getInstance().buildButtons(this, view, (short) 34, this);
	}

	@Override
	protected final void initViews() {
		this.mHandler = new Handler();
		this.mFlContainer = (FrameLayout) findViewById(R.id.fl_container);
	}

	@Override
	protected final void resumeSession() {
		this.mParentTab = (TabHolder) getIntent().getSerializableExtra("parent_tab");
		// With MT_TELETEXT or MT_SNAPSHOT_I the footer is shown (0), and otherwise it is gone (8).
		if (SessionManager.getInstance().getPermissions().contains("MT_TELETEXT"))
			this.mParentTab.getFooter().setVisibility(0);
		else if(SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I"))
			this.mParentTab.getFooter().setVisibility(0);
		else
			this.mParentTab.getFooter().setVisibility(8);
	}

	@Override
	protected final void refreshLocalizedViews() {
		this.mLanguageCode = (short) PreferenceStore.getInt(this, SessionToken.token, "LANG", 0);
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		setContentView(R.layout.streamer_web_page);
		super.onCreate(paramBundle);
	}

	@Override
	public void onResume() {
		EventBus.getInstance().register((short) 120, this);
		this.mLanguageCode = PreferenceStore.getInt(this, SessionToken.token, "LANG", 0);
		// This replaces the view destroyed in onPause; JavaScript is enabled, and the custom
		// clients are attached before the view joins the container.
		mWebView7 = new WebView(this);
		mWebView7.getSettings().setJavaScriptEnabled(true);
		mWebView7.setScrollBarStyle(0);
		mWebView7.setOnLongClickListener(this);
		mWebView7.setWebChromeClient(new WebChromeClient());
		mWebView7.setWebViewClient(new IPOWebViewClient(this));
		mWebView7.setPictureListener(new IPOPictureListener(this));
		this.mFlContainer.addView(this.mWebView7);
		if (mWebView7 != null) {
			if (sProgressDialog == null) {
				Context context = getParent();
				sProgressDialog = new ProgressDialog(context);
			}
			// Shows a new cancelable, indeterminate dialog only if none is currently showing.
			if ((sProgressDialog != null) && (!sProgressDialog.isShowing()))
				sProgressDialog = ProgressDialog.show(getParent(), null, getText(R.string.gen_please_wait), true, true);
			// Built on the UI thread so that results posted to it reach onResult on that thread.
			CallbackHandler callbackHandler = new CallbackHandler(this);
			SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
			Calendar.getInstance();
			String timeString = localSimpleDateFormat.format(Calendar.getInstance().getTime());
			String token = "";
			token = AppConfig.getInstance().getLoginId().toLowerCase();
			// signature source: login id, key and timestamp, hashed with MD5 below
			String sign = "" + token + signKey + timeString;
			String lang = "";
			// Any language code outside 0 to 2 leaves lang as the empty string.
			switch (mLanguageCode) {
			case 0:
				lang = "en";
				break;
			case 1:
				lang = "big5";
				break;
			case 2:
				lang = "gb";
				break;
			}
			// For login id "AB12" the token starts with "ab12-", followed by the 15-character
			// timestamp, a dash and the 32-digit hex signature.
			String urlString = IPO_URL + tokenString + "=" + token + "-" + timeString + "-" + md5(sign) + "&" + langString + "=" + lang;
			ResponseCodeChecker responseCodeChecker = new ResponseCodeChecker(callbackHandler, urlString);
			// The worker thread is not kept or joined; the only way back is through
			// callbackHandler.
			new Thread(responseCodeChecker).start();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		EventBus.getInstance().unregister((short) 120);
		// Hides the dialog but keeps the reference, so the next onResume shows a new one.
		if ((sProgressDialog != null) && (sProgressDialog.isShowing()))
			sProgressDialog.dismiss();
		this.mFlContainer.removeAllViews();
		// Destroyed and nulled so that onResult ignores results that arrive after the pause.
		if (this.mWebView7 != null) {
			this.mWebView7.destroy();
			this.mWebView7 = null;
		}
		System.gc();
		super.onPause();
	}

	@Override
	public boolean onLongClick(View paramView) {
		// Returning false does not consume the long press.
		return false;
	}

	@Override
	public void onClick(View paramView) {
		// For id 102, when isInSecondaryList(15) holds, it performs a click on tab child
		// dividerIndex - 1.
		if (paramView.getId() == 102)
			if (MenuConfig.isInSecondaryList((short) 15))
			    mParentTab.getActivity().getTabGroup().getChildAt(MenuConfig.dividerIndex - 1).performClick();
	}

	/**
	 * Digest bytes from the default charset are written as two lowercase hex digits each, giving
	 * 32 characters; a missing MD5 provider yields null.
	 */
	private static String md5(String paramString) {
		try {
			MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
			localMessageDigest.update(paramString.getBytes());
			byte[] arrayOfByte = localMessageDigest.digest();
			StringBuffer localStringBuffer = new StringBuffer();
			int i = arrayOfByte.length;
			for (int j = 0;; j++) {
				if (j >= i)
					return localStringBuffer.toString();
				// Masking with 0xFF keeps %02x from printing a sign-extended value, so -1 becomes
				// ff.
				localStringBuffer.append(String.format("%02x", new Object[] { Integer.valueOf(0xFF & arrayOfByte[j]) }));
			}
		} catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
			localNoSuchAlgorithmException.printStackTrace();
		}
		return null;
	}

	static void dismissProgress() {
		if (sProgressDialog != null) {
			sProgressDialog.dismiss();
			sProgressDialog = null;
		}
	}

	@Override
	public final void onResult(boolean paramBoolean, String paramString) {
		if (this.mWebView7 == null)
			return;
		// On failure the view is cleared to an empty transparent page, the error toast is shown on
		// the stored tab context, and the dialog is closed.
		if (paramBoolean == true) {
			this.mWebView7.setBackgroundColor(Color.TRANSPARENT);
			this.mWebView7.loadData("<html><head></head><body></body></html>", "text/html", "utf-8");
			Toast.makeText((Context) SessionStore.getInstance()
					.get("STREAMER_TAB_ACTIVITY_CONTEXT"),
					"" + getText(R.string.strm_wv_error), Toast.LENGTH_LONG).show();
			dismissProgress();
		} else {
			// On success the handler's string is loaded directly, and the dialog stays up here.
			this.mWebView7.loadUrl(paramString);
		}
	}

	@Override
	public final void closeActivity() {
		finish();
	}
}
