/*
 * Shows a web page inside a tab through a WebView that is created on every resume and destroyed on
 * every pause. onResume registers with the EventBus, builds the WebView, shows a progress dialog,
 * builds a link carrying a token made from the lowercased login id, a timestamp and an MD5 digest,
 * and hands that link to a ResponseCodeChecker on a new thread. The outcome arrives in onResult,
 * which either loads the link or blanks the page and shows an error toast. The progress dialog is
 * a static field shared with dismissProgress, and onPause undoes the registration, the dialog and
 * the WebView.
 */
package com.evvevik.gui.streamer.brightsmart.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.util.common.EventBus;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.evvevik.gui.streamer.brightsmart.listener.ResultListener;
import com.evvevik.gui.streamer.brightsmart.task.ResponseCodeChecker;
import com.evvevik.gui.streamer.brightsmart.handler.CallbackHandler;
import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.util.listener.ActivityCloseListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Acts as its own click, long-click, result and close listener, so the toolbar, the WebView, the
 * CallbackHandler and the EventBus all call back into this instance.
 */
public class StreamingOtherFunctionPageActivity extends MTActivity implements View.OnClickListener, View.OnLongClickListener, ResultListener, ActivityCloseListener{
	
	/**
	 * Static, so every instance of this class shares one dialog; dismissProgress sets it to null
	 * so the next onResume builds a new one.
	 */
	private static ProgressDialog progressDialog;
	private Handler handler;
	private TabHolder parentTab;
	private FrameLayout container;
	private WebView webView8;
	
	private int language;
	
	/**
	 * Ends in '?', so the query string is appended directly with no separator.
	 */
	private final String url = "https://www.broker.example/web/mobile/VendorOtherFunc.aspx?";
	/**
	 * Goes only into the hash input, between the login id and the timestamp; it never appears in
	 * the link.
	 */
	private final String salt = "SALT_PLACEHOLDER";
	private final String langKey = "lang";
	private final String tokenKey = "token";
	
	public StreamingOtherFunctionPageActivity() {
		// The same id that onResume registers with the EventBus and onPause unregisters.
		super((short) 121);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before the superclass's creation steps, so lookups such as initViews'
		// web_container find their views.
		setContentView(R.layout.web_page);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		// The registration lasts only until onPause, so it follows the visible lifetime rather
		// than the whole activity lifetime.
		EventBus.getInstance().register((short) 121, this);
		
		language = PreferenceStore.getInt(this, SessionToken.token, "LANG", 0);
		
		// A new WebView is needed on each resume because onPause destroys the old one and clears
		// the field.
		webView8 = new WebView(this);
		webView8.getSettings().setJavaScriptEnabled(true);
		webView8.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView8.setOnLongClickListener(this);
		
		webView8.setWebChromeClient(new WebChromeClient());
		
		webView8.setWebViewClient(new OtherFunctionErrorClient(this));
		
		webView8.setPictureListener(new OtherFunctionPictureListener(this));
		
		container.addView(webView8);
		
		if(webView8 != null){
			// A dialog is shown on the parent activity only when none is showing, so repeated
			// resumes don't stack dialogs; the true, true arguments make it indeterminate and
			// cancelable.
			if(progressDialog == null){
				progressDialog = new ProgressDialog(getParent());
			}
			
			if(progressDialog != null && !progressDialog.isShowing()){
				progressDialog = ProgressDialog.show(getParent(), null, getText(R.string.loading), true, true);
			}

			CallbackHandler callbackHandler = new CallbackHandler(this);
			
			// The timestamp is 15 characters in the form yyyyMMdd-HHmmss, in the default time
			// zone, and is used both in the hash input and in the link.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
			Calendar c = Calendar.getInstance();
			String d = sdf.format(Calendar.getInstance().getTime());
			// Lowercasing makes any case of the same login give the same token; getLoginId must
			// not return null here.
			String u = AppConfig.getInstance().getLoginId().toLowerCase();
			String l="";
			// The hash input joins id, salt and stamp with no separators, while the link carries
			// id and stamp separated by '-' and then 32 hex digits, e.g. login "Demo01" with
			// language 0 gives token=demo01-<stamp>-<32 hex>&lang=en.
			String t = u+salt+d;
			
			// 0 maps to en, 1 to big5 and 2 to gb; any other stored value leaves l empty, so the
			// link ends in "&lang=".
			switch(language){
			case 0:
				l = "en";
				break;
			case 1:
				l = "big5";
				break;
			case 2:
				l = "gb";
				break;
			}

			// token = login id, timestamp and the MD5 of login id + salt + timestamp
			t = url+"token="+u+"-"+d+"-"+md5Hex(t)+"&lang="+l;

			// The finished link goes to the checker, which runs on its own thread so onResume
			// doesn't wait; this class calls loadUrl only from onResult.
			ResponseCodeChecker checker = new ResponseCodeChecker(callbackHandler, t);

			Thread t2 = new Thread(checker);
			t2.start();
			
		}
		
		super.onResume();
	}
	
	@Override
	public void onPause() {

		EventBus.getInstance().unregister((short) 121);
		
		// The field keeps the dismissed dialog, and onResume replaces it because it isn't showing.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		
		// The WebView is detached from the layout before it is destroyed.
		container.removeAllViews();
		
		if(webView8 != null){
			webView8.destroy();
			// With the field null, onResult ignores any answer that arrives after the pause.
			webView8 = null;
		}
		System.gc();

		super.onPause();
	}
	
	@Override
	protected final void initViews() {
		handler = new Handler();
		
		// onResume and onPause use container without a null check, so this lookup must run before
		// them.
		container = (FrameLayout)findViewById(R.id.web_container);
	}
	
	@Override
	protected final void refreshData() {
		// The header is cleared first, so each refresh rebuilds the toolbar instead of adding a
		// second set; its buttons report to onClick.
		View header = parentTab.getHeader();
		((RelativeLayout)header).removeAllViewsInLayout();
		
		ToolbarButtonFactory.getInstance().buildButtons(this, header, (short) 35, this);
	}
	
	@Override
	protected final void resumeSession() {
		// parent_tab must be in the intent extras, since refreshData and onClick use parentTab
		// without null checks.
		parentTab = (TabHolder)getIntent().getSerializableExtra("parent_tab");
		
		// The footer is shown if either permission is present and hidden only when both are
		// absent.
		if(SessionManager.getInstance().getPermissions().contains("MT_TELETEXT")){
			parentTab.getFooter().setVisibility(View.VISIBLE);
		}else if(SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I")){
			parentTab.getFooter().setVisibility(View.VISIBLE);
		}else{
			parentTab.getFooter().setVisibility(View.GONE);
		}
	}
	
	@Override
	protected final void refreshLocalizedViews() {
		language = (short) PreferenceStore.getInt(this, SessionToken.token, "LANG", 0);
	}

	@Override
	public void onClick(View v) {
		// Only id 102 is handled; other ids do nothing.
		switch (v.getId()) {
		case 102: 
			if (MenuConfig.isInSecondaryList((short) 15)) {
				// Clicks the tab just before the divider, so dividerIndex 4 selects child 3, and
				// only when (short) 15 is in the secondary list.
				parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.dividerIndex - 1).performClick();
			}
			break;
		}
	}
	
	/**
	 * Writes each of the 16 digest bytes as two lowercase hex digits, always 32 characters in all:
	 * & 0xff turns byte -1 into 255 ("ff") and %02x pads 10 to "0a". If MD5 is unavailable it
	 * returns null, and concatenation writes "null" into the link.
	 */
	private static String md5Hex (String message) {
	  try {
	    MessageDigest md = MessageDigest.getInstance("MD5");
	    md.update(message.getBytes());
	    byte[] hash = md.digest();
	    StringBuffer hex = new StringBuffer();
		for (byte element : hash) {
			hex.append(String.format("%02x", (element & 0xff)));
		}
		return hex.toString();
	  } catch (NoSuchAlgorithmException e){
	    e.printStackTrace();
	  }
	  return null;
	}

	/**
	 * Package-private and static, so classes in this package can close the dialog without an
	 * instance; setting the field to null makes repeat calls do nothing.
	 */
	static void dismissProgress() {

		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

	}
	
	@Override
	public final void closeActivity() {

		this.finish();
	}
	
	@Override
	public boolean onLongClick(View arg0) {
		// Returning false leaves the long press unconsumed, so the WebView's default handling
		// still runs.
		return false;
	}
	
	@Override
	public final void onResult(boolean error, final String result) {
		if(webView8 == null){
			return;
		}
		// On error the view is made transparent and blanked, a toast appears with the context from
		// STREAMER_TAB_ACTIVITY_CONTEXT, and the dialog is closed here.
		if(error){
			webView8.setBackgroundColor(0x00000000);
			webView8.loadData("<html><head></head><body></body></html>", "text/html", "utf-8");
			
			Toast.makeText((Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"), getText(R.string.load_error) + "", Toast.LENGTH_LONG).show();;
			dismissProgress();
		}else{
			// Otherwise result is loaded as the page address.
			webView8.loadUrl(result);
		}
	}
}
