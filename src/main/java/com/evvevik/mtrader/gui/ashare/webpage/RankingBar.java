package com.evvevik.mtrader.gui.ashare.webpage;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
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
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.model.AccountInfo;
import com.evvevik.f.manager.MarketCodeRegistry;
import com.evvevik.session.SessionManager;
import com.evvevik.gui.callback.ScrollListener;
import com.evvevik.gui.settings.ApiSettings;
import com.evvevik.gui.view.CustomHorizontalScrollView;
import com.evvevik.gui.widget.RadioGroupUtils;
import com.evvevik.mtrader.gui.ashare.activity.AShareQuoteMainActivity;
import com.evvevik.quote.xml.StockListParser;
import com.evvevik.url.UrlBuilder;
import com.evvevik.util.helper.AndroidHelper;
import com.evvevik.web.listener.WebCallback;

import java.util.ArrayList;

/**
 * Implements the ranking bar view of the application
 */
public final class RankingBar implements OnClickListener, OnTouchListener, OnCheckedChangeListener, ScrollListener
{
	// ------ Element ------

	/** The last checked sector code **/
	private String sectorCode = null;
	
	/** The last checked category code **/
	private String categoryCode = null;
	
	/** The main activity handler **/
	private AShareQuoteMainActivity activity = null;
	
	/** The top view container **/
	private LinearLayout container = null;
	
	/** The A-Share main menu sector group **/
	private RadioGroup sectorGroup = null;

	/** The A-Share main menu category group **/
	private RadioGroup categoryGroup = null;

	/** The A-Share main menu sector radio button **/
	private RadioButton sectorButton = null;
	
	/** The A-Share main menu gain radio button **/
	private RadioButton gainButton = null;

	/** The A-Share main menu loss radio button **/
	private RadioButton lossButton = null;
	
	/** The A-Share main menu gain percent radio button **/
	private RadioButton gainPctButton = null;

	/** The A-Share main menu loss percent radio button **/
	private RadioButton lossPctButton = null;
	
	/** The A-Share main menu volume radio button **/
	private RadioButton volumeButton = null;
	
	/** The A-Share main menu turnover radio button **/
	private RadioButton turnoverButton = null;
	
	/** The stock quote WebView **/
	private WebView webView = null;

	/** Progress dialog used to load the webView page **/
	ProgressDialog progressDialog = null;
	
	/** The HorizontalScrollView containing the sector group **/
	private CustomHorizontalScrollView sectorScroll = null;
	
	/** The left button of sector **/
	private Button sectorLeftButton = null;
	
	/** The right button of sector **/
	private Button sectorRightButton = null;

	/** The HorizontalScrollView containing the category group **/
	private CustomHorizontalScrollView categoryScroll = null;
	
	/** The left button of category **/
	private Button categoryLeftButton = null;
	
	/** The right button of category **/
	private Button categoryRightButton = null;
	
	// ------ Utils ------
	
	/** Other quote codes available to the user **/
	private ArrayList<String> markets = null;
	
	/** The bridge to the web page **/
	private WebCallback bridge = null;
	
	// ------ Implementation ------
	
	/**
	 * Public constructor for the A-Share top menu bar
	 * 
	 * @param m - The main activity
	 * @param v - The main activity top view
	 * @param b - The webview bridge
	 */
	public RankingBar(AShareQuoteMainActivity m, LinearLayout v, WebCallback b)
	{
		// Initializes fields
		bridge = b;
		activity = m;
		container = v;
		
		// Initializes other exchanges
		markets = new ArrayList<String>();
		for (String c: MarketCodeRegistry.getInstance().getOtherCodes())
		{
			// The A-share code is left out, so only the other markets go into the ranking URL.
			if (!"MT_A_SHARE".equals(c))
			{
				markets.add(c);
			}
		}
		
		// Sets up the ranking sub menu
		sectorGroup = (RadioGroup)container.findViewById(R.id.hsv_sub_menu_bar_ranking_sector).findViewById(R.id.custom_sub_menu_radio_group);
		// Both groups share the same child id. Each lookup is scoped to its own scroll container,
		// so each finds its own group.
		sectorGroup.setOnCheckedChangeListener(this);
		categoryGroup = (RadioGroup)container.findViewById(R.id.hsv_sub_menu_bar_ranking_category).findViewById(R.id.custom_sub_menu_radio_group);
		categoryGroup.setOnCheckedChangeListener(this);
		
		// Binds the radio buttons
		gainButton = (RadioButton)container.findViewById(R.id.rbtn_ranking_category_gain);
		// These tags are the category codes. onCheckedChanged reads them and passes them to the
		// ranking URL.
		gainButton.setTag("GAIN");
		lossButton = (RadioButton)container.findViewById(R.id.rbtn_ranking_category_loss);
		lossButton.setTag("LOSS");
		gainPctButton = (RadioButton)container.findViewById(R.id.rbtn_ranking_category_gain_pct);
		gainPctButton.setTag("PGAIN");
		lossPctButton = (RadioButton)container.findViewById(R.id.rbtn_ranking_category_loss_pct);
		lossPctButton.setTag("PLOSS");
		volumeButton = (RadioButton)container.findViewById(R.id.rbtn_ranking_category_volume);
		volumeButton.setTag("VOLUME");
		turnoverButton = (RadioButton)container.findViewById(R.id.rbtn_ranking_category_turnover);
		turnoverButton.setTag("TURNOVER");
		
		// Binds the element variables
		webView = (WebView)container.findViewById(R.id.wv_ashare_ranking_page);
		
		// Sets the web view settings
		WebSettings s = webView.getSettings();
		// Every ranking load goes to the network, never to the cache.
		s.setCacheMode(WebSettings.LOAD_NO_CACHE);
		s.setJavaScriptEnabled(true);
		s.setPluginState(PluginState.ON);
		s.setLightTouchEnabled(true);
		
		// Sets the webview
		webView.setWebChromeClient(new SilentChromeClient());
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(Color.parseColor("#FF161E2D"));
		webView.setWebViewClient(new RankingWebClient(this));
		// The page's JavaScript reaches the bridge as window.Android.
		webView.addJavascriptInterface(bridge, "Android");
		
		// Sets up the horizontal scroll view
		sectorScroll = (CustomHorizontalScrollView)container.findViewById(R.id.hsv_sub_menu_bar_ranking_sector);
		// Both scroll views report here, and onScroll shows or hides their arrow buttons.
		sectorScroll.setScrollListener(this);
		
		categoryScroll = (CustomHorizontalScrollView)container.findViewById(R.id.hsv_sub_menu_bar_ranking_category);
		categoryScroll.setScrollListener(this);
		
		// Sets up the ranking sector buttons
		sectorLeftButton = (Button)container.findViewById(R.id.layout_sub_menu_bar_ranking_sector).findViewById(R.id.toLeftButton);
		// The arrows use touch, not click. Every touch event scrolls, so one tap (down plus up)
		// moves 30 px and holding with movement keeps scrolling.
		sectorLeftButton.setOnTouchListener(this);
		sectorRightButton = (Button)container.findViewById(R.id.layout_sub_menu_bar_ranking_sector).findViewById(R.id.toRightButton);
		sectorRightButton.setOnTouchListener(this);
		
		// Sets up the ranking category buttons
		categoryLeftButton = (Button)container.findViewById(R.id.layout_sub_menu_bar_ranking_category).findViewById(R.id.toLeftButton);
		categoryLeftButton.setOnTouchListener(this);
		categoryRightButton = (Button)container.findViewById(R.id.layout_sub_menu_bar_ranking_category).findViewById(R.id.toRightButton);
		categoryRightButton.setOnTouchListener(this);
	}
	
	/**
	 * Populates sector button with given category list
	 * 
	 * @param s - The A-Share category list
	 */
	@SuppressLint("InflateParams")
	public final void populateSectors(StockListParser s)
	{
		// Removes existing children view of sector group
		if (sectorGroup != null)
		{
			// Cleared first so that repeated calls do not append duplicate sector buttons.
			sectorGroup.removeAllViews();
		}
		
		// Populates buttons
		LayoutParams rowParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Margins are 10 dp on the sides and 1 dp top and bottom, converted to pixels. At density
		// 2.0 that is 20 px and 2 px, and the cast truncates fractions.
		rowParam.setMargins(
				(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics())), 
				(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics())), 
				(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics())), 
				(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics())));
		rowParam.gravity = Gravity.CENTER_VERTICAL;
		// Button ids run 0, 1, 2 in list order on each call. onCheckedChanged maps the checked id
		// back to a child index.
		int i = 0;
		// When the other codes include "MT_CCOG", only active codes get buttons. Otherwise every
		// code does.
		for (String code: MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG") ? s.getActiveCodes() : s.getCodes())
		{
			sectorButton = (RadioButton)activity.getLayoutInflater().inflate(R.layout.layout_sub_menu_radiobutton, null);
			sectorButton.setLayoutParams(rowParam);
			sectorButton.setId(i++);
			sectorButton.setTag(code);
			// "tc" uses getCurrency, "sc" uses getDisplayName, and any other language uses
			// getAccountName. Each listed code needs an entry in getStocksByCode(), or the getter
			// call throws NullPointerException.
			String label = "tc".equals(ApiSettings.language) ? ((AccountInfo) s.getStocksByCode().get(code)).getCurrency() : "sc".equals(ApiSettings.language) ? ((AccountInfo) s.getStocksByCode().get(code)).getDisplayName() : ((AccountInfo) s.getStocksByCode().get(code)).getAccountName();
			sectorButton.setText(label);
			// If the group is null, it is looked up again before the button is added.
			if (sectorGroup != null) sectorGroup.addView(sectorButton);
			else
			{
				sectorGroup = (RadioGroup)container.findViewById(R.id.hsv_sub_menu_bar_ranking_sector).findViewById(R.id.custom_sub_menu_radio_group);
				sectorGroup.addView(sectorButton);
			}
		}
	}
	
	/**
	 * Selects the default values of the ranking bar
	 */
	public final void selectDefaults()
	{
		((RadioButton)sectorGroup.getChildAt(0)).setChecked(true);
		// Requires at least one sector button. The sector is checked before the category, so
		// sectorCode is already stored when the category change reaches the listener.
		gainButton.setChecked(true);
		// setChecked does not notify the listener when the button is already checked, so the load
		// is also requested directly.
		loadRanking(((RadioButton)sectorGroup.getChildAt(0)).getTag().toString(), "GAIN");
	}

	/**
	 * Resets the ranking bar view
	 */
	public final void resetRanking()
	{
		try
		{
			// With five sectors this checks index 4. An empty group gives getChildAt(-1) == null,
			// and the exception is swallowed.
			int last = sectorGroup.getChildCount();
			((RadioButton)sectorGroup.getChildAt(last - 1)).setChecked(true);
		}
		catch (Exception e)
		{
			// Do nothing
		}
		
		// These checks can fire onCheckedChanged, which shows a dialog and starts a load. Blanking
		// and dismissing afterwards replaces that load and closes that dialog.
		lossPctButton.setChecked(true);
		
		// Clears
		if (webView != null) webView.loadUrl("about:blank");
		
		// Dismiss the orphan dialog
		AndroidHelper.dismissDialog(progressDialog);
		// Cleared so the next check change shows a fresh dialog.
		progressDialog = null;
		
		// Scrolls back
		sectorScroll.scrollTo(0, 0);
		categoryScroll.scrollTo(0, 0);
	}

	/**
	 * Loads the ranking of the given sector and category
	 * 
	 * @param s - The sector code
	 * @param c - The category code
	 */
	private void loadRanking(String s, String c)
	{
		try
		{
			String url =
					UrlBuilder.getTopRankUrl(/* User ID */ SessionManager.getInstance().getQuoteUserId(), 
							                   /* Access Token */ SessionManager.getInstance().getTgt(), 
							                   /* Is BSHK */ "/BSHK".equals(ApiSettings.pathPrefix), 
							                   /* Language */ ApiSettings.language, 
							                   /* Sector code */ s, 
							                   /* Category code */ c, 
							                   /* Other market*/ markets);
			webView.loadUrl(url);
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (LibraryNotLoadedException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Updates the labels of the menu bar
	 */
	public final void refreshLabels()
	{
		gainButton.setText(activity.getString(R.string.sub_menu_ashare_ranking_category_gain));
		lossButton.setText(activity.getString(R.string.sub_menu_ashare_ranking_category_loss));
		gainPctButton.setText(activity.getString(R.string.sub_menu_ashare_ranking_category_gain_pct));
		lossPctButton.setText(activity.getString(R.string.sub_menu_ashare_ranking_category_loss_pct));
		volumeButton.setText(activity.getString(R.string.sub_menu_ashare_ranking_category_vol));
		turnoverButton.setText(activity.getString(R.string.sub_menu_ashare_ranking_category_turnover));
	}
	
	/***
	 * {@inheritDoc}
	 */
	@Override 
	public final void onClick(View v)
	{
		// Do nothing here
	}
	
	/***
	 * {@inheritDoc}
	 */
	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Shows the progress dialog
		if (null == progressDialog)
		{
			// A dialog is shown only when none is tracked, so quick successive checks do not stack
			// dialogs. RankingWebClient clears the field after each load.
			progressDialog = AndroidHelper.showProgressDialog(activity, activity.getString(R.string.general_loading_dialog_label));
		}
				
		// Gets the index of the checked radio button
		int index = RadioGroupUtils.indexOfCheckedId(group, checkedId);
		if (group.equals(sectorGroup))
		{
			// Stores the tag of the checked sector button
			sectorCode = ((RadioButton)group.getChildAt(index)).getTag().toString();
		}
		else if (group.equals(categoryGroup))
		{
			// Stores the tag of the checked category button
			categoryCode = ((RadioButton)group.getChildAt(index)).getTag().toString();
		}
		
		// Loads the ranking once both a sector and a category are selected
		if (null != sectorCode && null != categoryCode)
		{
			// Nothing loads until one sector and one category have each been checked once. After
			// that, every change reloads.
			loadRanking(sectorCode, categoryCode);
		}
	}
	
	/***
	 * {@inheritDoc}
	 */
	@Override
	public final void onScroll(HorizontalScrollView scrollView)
	{
		// Gets the last child
		View lastChild = scrollView.getChildAt(scrollView.getChildCount()-1);
		
		if (scrollView.equals(sectorScroll))
		{
			// Gets the diff between the last child and the scroll view
			int diff = (lastChild.getLeft() - scrollView.getScrollX());
			
			// A diff of 0 means the content's left edge is at the scroll position, for example
			// left 0 and scrollX 0. At either edge only that side's arrow changes, and the other
			// keeps its last visibility.
			if (diff == 0)
			{
				// On the leftmost
				sectorLeftButton.setVisibility(View.INVISIBLE);
				
			}
			else if(lastChild.getRight() == scrollView.getScrollX() + scrollView.getMeasuredWidth())
			{
				// On the rightmost
				sectorRightButton.setVisibility(View.INVISIBLE);
			}
			else
			{
				// Inbetween
				sectorLeftButton.setVisibility(View.VISIBLE);
				// The right-edge test matches when the content's right edge equals scrollX plus
				// the view width, for example 800 == 320 + 480.
				sectorRightButton.setVisibility(View.VISIBLE);
			}
		}
		else if (scrollView.equals(categoryScroll))
		{
			// Gets the diff between the last child and the scroll view
			int diff = (lastChild.getLeft() - scrollView.getScrollX());
			
			if (diff == 0)
			{
				// On the leftmost
				categoryLeftButton.setVisibility(View.INVISIBLE);
				
			}
			else if(lastChild.getRight() == scrollView.getScrollX() + scrollView.getMeasuredWidth())
			{
				// On the rightmost
				categoryRightButton.setVisibility(View.INVISIBLE);
			}
			else
			{
				// Inbetween
				categoryLeftButton.setVisibility(View.VISIBLE);
				categoryRightButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/***
	 * {@inheritDoc}
	 */
	@SuppressLint("ClickableViewAccessibility") @Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		// Events are not filtered by action. Each one steps 15 px, and the HorizontalScrollView
		// clamps scrollTo at its edges.
		if (v.equals(sectorLeftButton))
		{
			// Scrolls left
			if (null != sectorScroll && sectorScroll.getScrollX() > 0)
			{
				sectorScroll.scrollTo(sectorScroll.getScrollX() - 15, sectorScroll.getScrollY());
			}
		}
		else if (v.equals(sectorRightButton))
		{
			// Scrolls right
			if (null != sectorScroll && sectorGroup.getRight() > sectorScroll.getScrollX() + sectorScroll.getMeasuredWidth())
			{
				sectorScroll.scrollTo(sectorScroll.getScrollX() + 15, sectorScroll.getScrollY());
			}
		}
		else if (v.equals(categoryLeftButton))
		{
			// Scrolls left
			if (null != categoryScroll && categoryScroll.getScrollX() > 0)
			{
				categoryScroll.scrollTo(categoryScroll.getScrollX() - 15, categoryScroll.getScrollY());
			}
		}
		else if (v.equals(categoryRightButton))
		{
			// Scrolls right
			if (null != categoryScroll && categoryGroup.getRight() > categoryScroll.getScrollX() + categoryScroll.getMeasuredWidth())
			{
				categoryScroll.scrollTo(categoryScroll.getScrollX() + 15, categoryScroll.getScrollY());
			}
		}
		
		// Returning false lets the button still receive the event.
		return false;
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
