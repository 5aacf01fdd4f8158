/*
 * Hosts the A-share quote screen: a horizontally scrollable sub-menu of four radio buttons
 * switches a TabHost between quote, ranking, news and index pages, each driven by its own
 * controller, while a quota bar shows two values taken from quote replies. onCreate builds the
 * views, controllers and a single-thread scheduler. onResume selects the quote tab, registers
 * reply and event callbacks, starts a five-second refresh and sends an "SH" request; onPause
 * clears the pages, cancels the refresh and unregisters. Replies, events and JavaScript bridge
 * calls are not applied directly but posted as small Runnable tasks on the handler, and those
 * tasks read this activity's package-private fields.
 */
package com.evvevik.mtrader.gui.ashare.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.session.SessionManager;
import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.buttons.ToolbarButtonFactory;
import com.evvevik.gui.callback.ScrollListener;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.view.AutoResizeTextView;
import com.evvevik.gui.view.CustomHorizontalScrollView;
import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.mtrader.gui.ashare.webpage.IndexPageController;
import com.evvevik.mtrader.gui.ashare.webpage.NewsPageController;
import com.evvevik.mtrader.gui.ashare.webpage.QuoteBar;
import com.evvevik.mtrader.gui.ashare.webpage.RankingBar;
import com.evvevik.callbacks.EventCallback;
import com.evvevik.callbacks.ReplyCallback;
import com.evvevik.dispatch.RequestDispatcher;
import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.quote.xml.StockListParser;
import com.evvevik.quote.xml.StockQuoteXmlHandler;
import com.evvevik.util.listener.ActivityCloseListener;
import com.evvevik.web.listener.WebCallback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AShareQuoteMainActivity extends MTActivity implements View.OnClickListener, View.OnTouchListener,
ReplyCallback, EventCallback, ScrollListener, WebCallback, ActivityCloseListener{

	/**
	 * Set from the "parent_tab" intent extra in resumeSession and left null if reading it throws;
	 * package-private because the copy tasks reach the parent activity's tab group through it.
	 */
	TabHolder 						parentTab;
	private TabHost 				parentTabHost;

	private Button 					backButton;
	private TextView 				titleText;

	/**
	 * Created in onCreate, so it posts to the thread running onCreate, the UI thread; every task
	 * that touches views goes through it.
	 */
	private Handler 				handler = null;

	private CustomHorizontalScrollView subMenuScrollView = null;
	private Button 					scrollLeftButton = null;
	private Button 					scrollRightButton = null;

	private TabHost 				chinaConnectTabHost = null;
	private TabHost.TabSpec 		tabSpec = null;

	private RadioGroup 				subMenuRadioGroup = null;
	/**
	 * Package-private so SetStockCodeTask can click it.
	 */
	RadioButton 					quoteRadioButton = null;
	private RadioButton 			rankingRadioButton = null;
	private RadioButton 			newsRadioButton = null;
	private RadioButton 			indexRadioButton = null;

	private AutoResizeTextView 		quotaLabel = null;
	/**
	 * Package-private, together with remainingQuotaText, so QuotaUpdateTask can write the two
	 * quota values.
	 */
	TextView 						dailyQuotaText = null;
	TextView 						remainingQuotaText = null;

	// tab controllers
	QuoteBar 						quoteTabController = null;
	/**
	 * quoteTabController and rankingTabController are package-private for SetStockCodeTask and
	 * RankingUpdateTask.
	 */
	RankingBar 						rankingTabController = null;
	private NewsPageController 		newsTabController = null;
	private IndexPageController 	indexTabController = null;

	// scheduled quote refresh task
	private ScheduledExecutorService 	scheduler = null;
	private Runnable 					refreshTask = null;
	/**
	 * refreshTask is created once, but a new future is scheduled on every resume; this field holds
	 * the current one so onPause can cancel it.
	 */
	private ScheduledFuture<?> 			refreshFuture = null;

	public AShareQuoteMainActivity() {
		super((short)115);
	}

	/*****************************************************************
	 * 				MTActivity Lifecycle Methods
	 *****************************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_ashare);

		handler = new Handler();

		// sub menu bar objects
		subMenuScrollView = (CustomHorizontalScrollView)
				findViewById(R.id.layout_main_menu_bar)
				.findViewById(R.id.custom_sub_menu_horizontal_scrollview);
		subMenuScrollView.setScrollListener(this);

		scrollLeftButton = (Button)findViewById(R.id.toLeftButton);
		scrollLeftButton.setOnTouchListener(this);

		scrollRightButton = (Button)findViewById(R.id.toRightButton);
		scrollRightButton.setOnTouchListener(this);

		// main tab host objects
		chinaConnectTabHost = (TabHost)findViewById(R.id.th_mian_menu_china_connect);
		// setup() must run before addTab on a TabHost that is found by id rather than hosted by a
		// TabActivity.
		chinaConnectTabHost.setup();

		// The four tabs get empty indicators because the radio buttons do the visible switching,
		// selecting tabs by these same tag strings; a tag change here must be matched in onClick
		// and onResume.
		tabSpec = chinaConnectTabHost.newTabSpec("CHINA_CONNECT_QUOTE")
				.setContent(R.id.layout_tab_china_connect_quote)
				.setIndicator("");
		chinaConnectTabHost.addTab(tabSpec);

		tabSpec = chinaConnectTabHost.newTabSpec("CHINA_CONNECT_RANKING")
				.setContent(R.id.layout_tab_china_connect_ranking)
				.setIndicator("");
		chinaConnectTabHost.addTab(tabSpec);

		tabSpec = chinaConnectTabHost.newTabSpec("FINANICAL_NEWS")
				.setContent(R.id.layout_tab_china_connect_news)
				.setIndicator("");
		chinaConnectTabHost.addTab(tabSpec);

		tabSpec = chinaConnectTabHost.newTabSpec("SH_INDEXES")
				.setContent(R.id.layout_tab_china_connect_index)
				.setIndicator("");
		chinaConnectTabHost.addTab(tabSpec);

		// sub menu radio group
		subMenuRadioGroup = (RadioGroup)findViewById(R.id.layout_main_menu_bar)
				.findViewById(R.id.custom_sub_menu_radio_group);

		quoteRadioButton = (RadioButton)findViewById(R.id.rbtn_china_connect_quote);
		quoteRadioButton.setOnClickListener(this);
		rankingRadioButton = (RadioButton)findViewById(R.id.rbtn_china_connect_ranking);
		rankingRadioButton.setOnClickListener(this);
		newsRadioButton = (RadioButton)findViewById(R.id.rbtn_china_connect_news);
		newsRadioButton.setOnClickListener(this);
		indexRadioButton = (RadioButton)findViewById(R.id.rbtn_china_connect_sh_index);
		indexRadioButton.setOnClickListener(this);

		// quota bar objects
		quotaLabel = (AutoResizeTextView)findViewById(R.id.tv_label_china_connect_quota);
		dailyQuotaText = (TextView)findViewById(R.id.tv_value_daily_available_quota);
		remainingQuotaText = (TextView)findViewById(R.id.tv_value_today_remaining_quota);

		// quote page controllers
		quoteTabController = new QuoteBar
				(this, (LinearLayout)chinaConnectTabHost.findViewById(R.id.layout_tab_china_connect_quote), this);
		rankingTabController = new RankingBar
				(this, (LinearLayout)chinaConnectTabHost.findViewById(R.id.layout_tab_china_connect_ranking), this);
		newsTabController = new NewsPageController
				(this, (LinearLayout)chinaConnectTabHost.findViewById(R.id.layout_tab_china_connect_news), this);
		indexTabController = new IndexPageController
				(this, (LinearLayout)chinaConnectTabHost.findViewById(R.id.layout_tab_china_connect_index), this);

		// quote refresh thread init
		scheduler = Executors.newSingleThreadScheduledExecutor();
		// The task is only created here; onResume schedules it and onPause cancels it.
		refreshTask = new QuoteRefreshTask(this);
	}

	@Override
	public void onResume(){
		super.onResume();

		// The quote tab is forced on every resume, so returning to this screen always lands on the
		// quote page, whichever tab was open before the pause.
		quoteRadioButton.setChecked(true);
		chinaConnectTabHost.setCurrentTabByTag("CHINA_CONNECT_QUOTE");

		// refresh text labels
		refreshLocalizedViews();

		// register response callbacks
		ResponseListenerRegistry.getInstance().addReplyCallback((byte)80, this);
		// Both callbacks share key 80, the same key onPause removes them under.
		ResponseListenerRegistry.getInstance().addEventCallback((byte)80, this);

		// execute quote refresh every 5 seconds
		refreshFuture = scheduler.scheduleAtFixedRate(refreshTask, 0, 5000, TimeUnit.MILLISECONDS);

		// send request for the SH market
		try {
			// The refresh scheduled above has zero initial delay, so the first quote request goes
			// out at once and then every 5000 ms on the scheduler thread. The "SH" request is sent
			// once per resume, and a LibraryNotLoadedException is only printed while resume
			// continues.
			RequestDispatcher.getInstance().sendRequest("SH");
		} catch (LibraryNotLoadedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause(){
		super.onPause();

		// All four pages are cleared on pause so that a later resume starts from empty pages.
		quoteTabController.reset();
		rankingTabController.resetRanking();
		newsTabController.clearNewsPage();
		indexTabController.clearIndexPage();

		// cancel quote refresh after pausing
		if(refreshFuture != null && refreshFuture.isCancelled() == false)
			refreshFuture.cancel(true);

		// release registered response callbacks
		ResponseListenerRegistry.getInstance().removeReplyCallback((byte)80);
		// Cancelling the future with interruption ends the current schedule; without it each
		// resume would add another 5 s task to the same scheduler.
		ResponseListenerRegistry.getInstance().removeEventCallback((byte)80);
	}

	@Override
	public void onDestroy(){
		// stop the quote refresh thread
		if(scheduler != null)
			scheduler.shutdownNow();
		// The executor's thread stays alive until shutdown, so it is stopped here, interrupting
		// any refresh in progress, before super.onDestroy.
		super.onDestroy();
	}

	/****************************************************************
	 * 					MT Activity Methods
	 ****************************************************************/

	@Override
	public final void closeActivity() {
		finish();
	}

	@Override
	protected final void initViews() {}

	@Override
	protected final void refreshData() {

		// Rebuilds the header by emptying the parent's header layout and building toolbar buttons
		// into it; this needs parentTab to have been set by resumeSession.
		View headerView = parentTab.getHeader();
		((RelativeLayout)headerView).removeAllViewsInLayout();

		View buttonTopLayout = ToolbarButtonFactory.getInstance().buildButtons(this, headerView, (short)29, this);
		// The built toolbar holds the title under id 100 and the back button under id 102; onClick
		// matches the back button by the same 102.
		titleText = (TextView)buttonTopLayout.findViewById(100);
		// smaller text size for smaller screens
		if (this.getResources().getDisplayMetrics().heightPixels <= 854){
			titleText.setTextSize(15.0f);
		} else {
			titleText.setTextSize(20.0f);
		}

		backButton = (Button)buttonTopLayout.findViewById(102);
	}

	@Override
	protected final void resumeSession() {
		// Resume parent tab and footer view
		try {
			// Any failure here, including a missing extra, is swallowed and leaves parentTab null,
			// which refreshLocalizedViews checks for.
			parentTab = (TabHolder)getIntent().getSerializableExtra("parent_tab");
			parentTabHost = parentTab.getActivity().getTabHost();

			parentTab.getFooter().setVisibility(View.GONE);

			// Hide footer view if MT_TELETEXT is not permitted
			if (!SessionManager.getInstance().getPermissions().contains("MT_TELETEXT"))
				parentTab.getFooter().setVisibility(View.GONE);

		} catch (Exception e) {

		}
	}

	@Override
	protected final void refreshLocalizedViews() {
		// refresh header bar views
		if (backButton != null)
			backButton.setText(getText(R.string.header_module_back_button_label));
		if (titleText != null)
			titleText.setText(getText(R.string.tab_bar_quote_a_share_button_label));

		// refresh sub menu bar views
		quoteRadioButton.setText(getString(R.string.sub_menu_ashare_china_connect_quote));
		rankingRadioButton.setText(getString(R.string.sub_menu_ashare_china_connect_ranking));
		newsRadioButton.setText(getString(R.string.sub_menu_ashare_china_connect_financial_news));
		indexRadioButton.setText(getString(R.string.sub_menu_ashare_china_connect_sh_index));

		// refresh quota bar
		quotaLabel.setTextAndResize(getString(R.string.ashare_china_connect_quota));

		// refresh controller labels
		quoteTabController.refreshLabels();
		rankingTabController.refreshLabels();

		// refresh tab labels
		if(parentTab != null && parentTab.getActivity() != null)
			parentTab.getActivity().initContent();
	}

	/*****************************************************************
	 * 					UI Event Listener Methods
	 *****************************************************************/

	@Override
	public void onClick(View v){
		// header back button
		if (v.getId() == 102){
			if (MenuConfig.isInSecondaryList((short)15)){
				parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.dividerIndex-1).performClick();
			}

		}else if (v.equals(quoteRadioButton)){
			// Each branch acts only if its tab is not already current, so tapping the active item
			// leaves the page unchanged. The quote branch clears input and page before switching,
			// so re-entry starts empty.
			if(!chinaConnectTabHost.getCurrentTabTag().equals("CHINA_CONNECT_QUOTE")){
				// re-initialize view on re-entry
				quoteTabController.clearInput();
				quoteTabController.clearPage();
				chinaConnectTabHost.setCurrentTabByTag("CHINA_CONNECT_QUOTE");
			}
		}else if (v.equals(rankingRadioButton)){
			if(!chinaConnectTabHost.getCurrentTabTag().equals("CHINA_CONNECT_RANKING")){
				rankingTabController.selectDefaults();
				chinaConnectTabHost.setCurrentTabByTag("CHINA_CONNECT_RANKING");
			}
		}else if (v.equals(newsRadioButton)){
			if(!chinaConnectTabHost.getCurrentTabTag().equals("FINANICAL_NEWS")){
				newsTabController.loadNewsPage();
				chinaConnectTabHost.setCurrentTabByTag("FINANICAL_NEWS");
			}
		}else if (v.equals(indexRadioButton)){
			if(!chinaConnectTabHost.getCurrentTabTag().equals("SH_INDEXES")){
				indexTabController.loadIndexPage();
				chinaConnectTabHost.setCurrentTabByTag("SH_INDEXES");
			}
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {

		// Each touch event on an arrow, whether down, move or up, scrolls by 15 px. Returning
		// false leaves the button's own touch handling in place.
		if (v.equals(scrollLeftButton)){
			if(subMenuScrollView != null && subMenuScrollView.getScrollX() > 0)
				subMenuScrollView.scrollTo(subMenuScrollView.getScrollX() - 15, subMenuScrollView.getScrollY());
		}else if (v.equals(scrollRightButton)){
			// Right scrolling happens only while the radio group's right edge lies beyond the
			// visible right edge, scrollX plus measured width. For example, with group right 700,
			// scrollX 200 and width 480, 700 > 680, so the view scrolls to 215.
			if(subMenuScrollView != null && subMenuRadioGroup.getRight() >
			subMenuScrollView.getScrollX() + subMenuScrollView.getMeasuredWidth())
				subMenuScrollView.scrollTo(subMenuScrollView.getScrollX() + 15, subMenuScrollView.getScrollY());
		}
		return false;
	}

	@Override
	public final void onScroll(HorizontalScrollView scrollView) {

		// At the far left the last child's left edge equals scrollX; at the far right its right
		// edge equals scrollX plus the measured width. Example: a child spanning 0..600 in a
		// 480-wide view. At scrollX 0 the left arrow is hidden, at scrollX 120 the right arrow is
		// hidden, and any position between shows both.
		View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
		int diff = (view.getLeft() - (scrollView.getScrollX()));
		if (diff == 0){
			// scrolled to far left
			scrollLeftButton.setVisibility(View.INVISIBLE);
		} else if (view.getRight() == (scrollView.getScrollX() + scrollView.getMeasuredWidth())){
			// scrolled to far right
			scrollRightButton.setVisibility(View.INVISIBLE);
		} else {
			// scrolled to middle of subMenu bar
			scrollLeftButton.setVisibility(View.VISIBLE);
			scrollRightButton.setVisibility(View.VISIBLE);
		}
	}

	/*******************************************************
	 * 				Web page control method
	 *******************************************************/

	@Override
	@JavascriptInterface
	public void copyAskFromWeb(String stockCode, String orderPrice, String orderVol) {
		// JavaScript bridge methods are invoked off the UI thread, so each one posts a task to the
		// handler instead of touching views directly.
		handler.post(new CopyAskTask(this, stockCode, orderPrice));
	}

	@Override
	@JavascriptInterface
	public void copyBidFromWeb(String stockCode, String orderPrice, String orderVol) {
		handler.post(new CopyBidTask(this, stockCode, orderPrice));
	}

	@Override
	@JavascriptInterface
	public void setStockCodeFromWeb(String stockCode) {
		handler.post(new SetStockCodeTask(this, stockCode));
	}

	/*******************************************************
	 * 			Quote Response Methods
	 *******************************************************/

	@Override
	public final void onReply(StockQuoteXmlHandler quote) {
		// update China Connect quota data on ui thread
		if (quote != null)
			handler.post(new QuotaUpdateTask(this, quote));
	}

	/**
	 * Both response callbacks hand their data to a task on the handler; onReply drops a null
	 * quote, while onEvent passes its data on as received.
	 */
	@Override
	public final void onEvent(StockListParser rankingData) {
		// update ranking data on ui thread
		handler.post(new RankingUpdateTask(this, rankingData));
	}
}
