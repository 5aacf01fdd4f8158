package com.evvevik.mtrader.gui.ashare.webpage;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.net.util.CodeValidator;
import com.evvevik.f.manager.MarketCodeRegistry;
import com.evvevik.session.SessionManager;
import com.evvevik.gui.settings.ApiSettings;
import com.evvevik.gui.view.keyboard.listener.KeyPressListener;
import com.evvevik.gui.view.keyboard.overlay.KeyboardOverlay;
import com.evvevik.url.UrlBuilder;
import com.evvevik.mtrader.gui.ashare.activity.AShareQuoteMainActivity;
import com.evvevik.util.helper.AndroidHelper;
import com.evvevik.web.listener.WebCallback;

import java.util.ArrayList;

/**
 * This class contains the view for the menu bar at the stock page
 */
public final class QuoteBar implements OnClickListener, OnTouchListener, KeyPressListener
{
	// ------ Element ------
	
	/** The main activity **/
	private AShareQuoteMainActivity activity = null;

	/** The stock page menu bar views **/
	private LinearLayout container = null;
	
	/** The stock quote WebView **/
	private WebView webView = null;

	/** Progress dialog used to load the webView page **/
	ProgressDialog progressDialog = null;

	// ---- Symbol Quote ----
	
	/** The label for the symbol input **/
	private TextView symbolLabel = null;

	/** The button to load the quote of the entered symbol **/
	private Button quoteButton = null;
	
	/** Input for symbol **/
	private EditText symbolInput = null;
	
	// ------ Utils ------
	
	/** Other quote codes available to the user **/
	private ArrayList<String> markets = null;
	
	/** The bridge to the web page **/
	private WebCallback bridge = null;
	
	private Handler handler = null;
	
	// ------ Implementation ------
	
	/**
	 * The default constructor for the stock page menu bar view controller
	 * 
	 * @param a - The application activity
	 * @param v - The menu bar container view
	 * @param b - The web view bridge
	 */
	public QuoteBar(AShareQuoteMainActivity a, LinearLayout v, WebCallback b)
	{
		// Binds to the activity
		activity = a;
		
		// Initializes fields
		container = v;
		bridge = b;
		handler = new Handler();
		markets = new ArrayList<String>();
		
		// Initializes markets
		for (String c: MarketCodeRegistry.getInstance().getOtherCodes())
		{
			// The A-share code is left out, so this list holds only the other markets that are
			// passed to the quote URL builder.
			if (!"MT_A_SHARE".equals(c))
			{
				markets.add(c);
			}
		}
		
		// Binds the element variables
		webView = (WebView)container.findViewById(R.id.wv_ashare_quote_page);
		
		// Sets the webview settings
		WebSettings s = webView.getSettings();
		// Every load goes to the network, so a quote page is never served from the WebView cache.
		s.setCacheMode(WebSettings.LOAD_NO_CACHE);
		s.setJavaScriptEnabled(true);
		s.setPluginState(PluginState.ON);
		s.setLightTouchEnabled(true);
		s.setUseWideViewPort(true);
		
		// Sets the webview
		webView.setBackgroundColor(Color.parseColor("#FF161E2D"));
		// Together with the wide viewport, this starts the WebView at its smallest zoom so the
		// page opens at overview width.
		webView.setInitialScale(1);
		webView.setWebChromeClient(new SilentChromeClient());
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new QuoteWebClient(this));
		// The page's JavaScript reaches the bridge as window.Android. Its methods run on a WebView
		// thread, not on the UI thread.
		webView.addJavascriptInterface(bridge, "Android");
		
		// Binds the quote entry
		symbolLabel = (TextView)container.findViewById(R.id.tv_symbol_input_label);
		quoteButton = (Button)container.findViewById(R.id.btn_quote);
		quoteButton.setOnClickListener(this);
		symbolInput = (EditText)container.findViewById(R.id.et_stock_symbol_input);
		// Touch, not click. onTouch consumes ACTION_UP so the custom keyboard overlay opens in
		// place of the normal input handling.
		symbolInput.setOnTouchListener(this);
	}
	
	/**
	 * Reset the view controller
	 */
	public final void reset()
	{
		if (webView != null) webView.loadUrl("about:blank");
		if (symbolInput != null) symbolInput.setText("");
		
		// Dismiss the orphan dialog
		AndroidHelper.dismissDialog(progressDialog);
		// Cleared so a later reset does not dismiss the same dialog again.
		progressDialog = null;
	}
	
	/**
	 * Clears the symbol input box
	 */
	public final void clearInput()
	{
		if (symbolInput != null) symbolInput.setText("");
	}
	
	/**
	 * Opens the quote page loaded by the given symbol
	 * 
	 * @param s - The symbol to load
	 */
	public final void submitSymbol(String s)
	{
		symbolInput.setText(s);
		// Goes through performClick so a set symbol gets the same empty and numeric checks as a
		// tap on the button.
		quoteButton.performClick();
	}
	
	/**
	 * Updates the labels of the menu bar
	 */
	public final void refreshLabels()
	{
		// Symbol input
		symbolLabel.setText(activity.getString(R.string.quote_bar_ashare_symbol_input_label));
		quoteButton.setText(activity.getString(R.string.quote_bar_ashare_quote_button_label));
	}

	/***
	 * {@inheritDoc}
	 */
	@Override 
	public final void onClick(View v)
	{
		// Respond to quote button
		if (v.equals(quoteButton))
		{
			// Input validations
			if (null == symbolInput || "".equals(symbolInput.getText().toString())) return;
			
			// Hides the keyboard overlay
			KeyboardOverlay.getInstance().hide();
			
			// General validations
			if (CodeValidator.isNumeric(symbolInput.getText().toString()))
			{
				// The dialog is shown before the URL is built. QuoteWebClient dismisses it when
				// the page finishes loading.
				progressDialog = AndroidHelper.showProgressDialog(activity, activity.getString(R.string.general_loading_dialog_label));
				String symbol = symbolInput.getText().toString();
				try
				{
					// Integer.valueOf drops leading zeros. For example, "00700" is sent as 700.
					String url =
							UrlBuilder.getQuoteUrl(
									/* User ID */ SessionManager.getInstance().getQuoteUserId(), 
									/* Access Token */ SessionManager.getInstance().getTgt(), 
									/* Is BSHK */ "/BSHK".equals(ApiSettings.pathPrefix), 
									/* Language */ ApiSettings.language, 
									/* Stock symbol */ Integer.valueOf(symbol), 
									/* Other market*/ markets);
					webView.loadUrl(url);
				}
				catch (NumberFormatException e)
				{
					// Reached when the digits exceed the int range, for example "3000000000", even
					// though isNumeric passed.
					e.printStackTrace();
					AndroidHelper.dismissDialog(progressDialog);
					progressDialog = null;
					AndroidHelper.showToast(activity, activity.getText(R.string.invalid_stock_symbol_message).toString());
				}
				catch (IllegalArgumentException e)
				{
					e.printStackTrace();
					AndroidHelper.dismissDialog(progressDialog);
					progressDialog = null;
				}
				catch (LibraryNotLoadedException e)
				{
					e.printStackTrace();
					AndroidHelper.dismissDialog(progressDialog);
					progressDialog = null;
				}
			}
			else
			{
				// Blanks the old page so a previous quote does not stay visible behind the
				// invalid-symbol toast.
				clearPage();
				AndroidHelper.showToast(activity, activity.getText(R.string.invalid_stock_symbol_message).toString());
			}
		}
	}
	
	/**
	 * Clears the ashare quote page
	 */
	public final void clearPage()
	{
		webView.loadUrl("about:blank");
	}

	/***
	 * {@inheritDoc}
	 */
	@SuppressLint("ClickableViewAccessibility") @Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		// Respond to symbol input
		if (v.equals(symbolInput) && MotionEvent.ACTION_UP == event.getAction())
		{
			// Clears the input
			symbolInput.setText("");
			
			// Opens the keyboard
			KeyboardOverlay.getInstance().showForActivity(activity, this, symbolInput, (short) 2);
			// Consuming the event keeps it from reaching the EditText. Every action other than
			// ACTION_UP returns false and passes through.
			return true;
		}
		return false;
	}
	
	/***
	 * {@inheritDoc}
	 */
	@Override
	public final void onKeyPress(View id, byte key)
	{
		// Only key presses for the symbol input are handled. Key 15 submits through the button,
		// and every other key is ignored here.
		if (id.equals(symbolInput))
		{
			// Quote button
			if (key == 15)
			{
				quoteButton.performClick();
			}
		}
	}
	
	// ------ Classes ------
	
	private final class SilentChromeClient extends WebChromeClient
	{
		@Override
		public final boolean onJsAlert(WebView arg0, String arg1, String arg2, JsResult arg3)
		{
			// Returning false leaves the alert to the WebView's default handling.
			return false;
		}
	}
}
