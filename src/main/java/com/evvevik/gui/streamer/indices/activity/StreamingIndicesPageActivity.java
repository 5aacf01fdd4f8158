/*
 * Hosts the indices page inside a parent tab with two inner tabs: local indices, streamed through
 * the shared request and dispatch connection, and world indices, fetched by a background
 * IndicesPoller thread. Each section's views and data are created only when the session holds its
 * permission; onCreate relies on groupAdapter and the code maps that initViews creates. onResume
 * takes a request id, registers this object under it for order, balance, depth and chart callbacks
 * and subscribes the listed indices, and onPause releases those feeds, handlers and the id.
 * Callbacks are moved onto the UI thread by posting small Runnable tasks to mainHandler or
 * webHandler, and those tasks work on this activity's package-private fields.
 */
package com.evvevik.gui.streamer.indices.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.util.common.EventBus;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evvevik.marketdata.listener.ChartImageListener;
import com.evvevik.marketdata.manager.ListenerDispatcher;
import com.evvevik.marketdata.manager.RequestManager;
import com.evvevik.d.model.ImageEntry;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.buttons.ToolbarButtonFactory;
import com.evvevik.gui.callback.ResultListener;
import com.evvevik.gui.disclaimer.ConfirmDialog;
import com.evvevik.gui.disclaimer.DisclaimerDialog2;
import com.evvevik.gui.exception.ErrorCodeException;
import com.evvevik.gui.handler.ResultHandler;
import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.gui.settings.ApiSettings;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.streamer.indices.adapter.IndexExpandableAdapter;
import com.evvevik.gui.streamer.indices.adapter.IndexSimpleAdapter;
import com.evvevik.gui.streamer.indices.handler.IndicesMessageHandler;
import com.evvevik.gui.streamer.indices.model.IndexData;
import com.evvevik.gui.streamer.indices.task.IndicesPoller;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.view.NoPermissionTabFactory;
import com.evvevik.gui.view.NoDataWebViewClient;
import com.evvevik.error.StatusException;
import com.evvevik.callback.BalanceListener;
import com.evvevik.callback.DepthListener;
import com.evvevik.util.store.PreferenceStore2;
import com.evvevik.connection.ConnectionManager;
import com.evvevik.connection.MarketDataCache;
import com.evvevik.connection.MessageDispatcher;
import com.evvevik.connection.RequestSender;
import com.evvevik.market.response.MarketResetResponse;
import com.evvevik.market.response.PreviousClose;
import com.evvevik.market.response.QuoteResponse;
import com.evvevik.g.model.Detail;
import com.evvevik.session.SessionManager;
import com.evvevik.util.animation.SlideAnimations;
import com.evvevik.util.listener.ActivityCloseListener;
import com.evvevik.util.listener.JavaScriptListener;
import com.evvevik.util.helper.AndroidHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class StreamingIndicesPageActivity extends MTActivity implements View.OnClickListener, View.OnLongClickListener, OnItemClickListener,
		 OnGroupClickListener, OnTabChangeListener, ChartImageListener, DepthListener, BalanceListener, ResultListener, com.evvevik.callback.ResultListener, JavaScriptListener, ActivityCloseListener {
	
	/**
	 * Row view ids read by ApplyIndexListTask, in the same order as the four row keys written by
	 * buildIndexRows.
	 */
	static final int nameViewId = R.id.worldIndexName;
	static final int lastViewId = R.id.worldIndexLast;
	static final int changeViewId = R.id.worldIndexChange;
	static final int pctChangeViewId = R.id.worldIndexPctChange;
	
	/**
	 * Created at the end of onCreate; the market data callbacks and postEvent post through it, so
	 * none of them may run before onCreate finishes.
	 */
	private Handler mainHandler = null;
	
	TabHolder parentTab;
	TabHost parentTabHost;
	
	private TabHost tabHost;
	
	private Drawable[] tabBackgrounds;
	
	private TextView titleView;
	private Button footerButton;
	private int language;
	
	/**
	 * groupAdapter exists only with MT_LOCAL_INDEX2, and indicesAdapter only after a non-empty
	 * world result has been applied.
	 */
	IndexExpandableAdapter groupAdapter;
	IndexSimpleAdapter indicesAdapter;
	
	private IndicesPoller worldIndexTask;
	private Thread worldIndexThread;
	
	/**
	 * The local index list from MarketDataCache. The maps below translate between list positions
	 * and index codes, and the keys of codeToPosition are what onTabChanged resubscribes and what
	 * containsIndexCode checks.
	 */
	ArrayList<Detail> indexItems;
	HashMap<Integer, Integer> codeToPosition;
	private HashMap<Integer, Integer> positionToCode;
	
	ListView worldList;
	private ExpandableListView expandableList;
	ViewFlipper viewFlipper;
	private WebView webView12;
	
	private Handler webHandler;
	
	private NoPermissionTabFactory localIndicesView;
	private NoPermissionTabFactory worldIndicesView;
	
	/**
	 * Feed request id, where -1 means none is held. onResume takes one from PreferenceStore2 and
	 * onPause releases it and resets it to -1, so each visible period registers and subscribes
	 * under a fresh id.
	 */
	private byte requestId = -1;
	
	public StreamingIndicesPageActivity(){
		super((short) 111);
	}
	
	/**
	 * 1 while the local tab shows the index list and 2 while it shows the constituent web page;
	 * showTabContent picks the toolbar from this value.
	 */
	private byte tabState;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so its views can already be found during the
		// base class's creation.
		setContentView(R.layout.streaming_indices_page);
		super.onCreate(savedInstanceState);
		
		// Tells the first onResume that display names were just loaded here, so it skips reloading
		// them; onPause clears the flag, so later resumes reload the names.
		initialized = true;
		
		if(SessionManager.getInstance().getPermissions().contains("MT_LOCAL_INDEX2")){
			indexItems = MarketDataCache.getInstance().getItemList();
			
			if(indexItems != null){
				// i is the group position, so the third item gets position 2 and both maps link
				// position 2 to that item's code.
				int i = 0;
				for(Detail detail : indexItems){
					groupAdapter.addItem(detail.getDescription(), detail.getName());
					codeToPosition.put(detail.getCode(), i);
					positionToCode.put(i, detail.getCode());
					groupAdapter.setButtonVisible(detail.isVisible(), detail.getName());
					i++;
				}
				groupAdapter.loadChildData();
			}
		}
		
		mainHandler = new Handler();
	}
	
	private boolean initialized;
	
	@Override
	public void onResume() {
		EventBus.getInstance().register((short) 111, this);
		// This language index also picks the row names in buildIndexRows and the language of the
		// no-permission pages.
		language = PreferenceStore.getInt(this, SessionToken.token, "LANG", 0);
		
		refreshLocalizedViews();
		
		if(SessionManager.getInstance().getPermissions().contains("MT_LOCAL_INDEX2") && !initialized){
			indexItems = MarketDataCache.getInstance().getItemList();
			if(indexItems != null)
				for(Detail detail : indexItems)
					groupAdapter.setDisplayName(detail.getDescription(), detail.getName());
		}
		
		// A new id is taken only when none is held, so a resume without a pause in between keeps
		// the current id.
		if(requestId == -1){
			requestId = PreferenceStore2.getInstance().nextId();
		}
		
		if(SessionManager.getInstance().getPermissions().contains("MT_LOCAL_INDEX2")){
			// Handlers are registered under requestId before the subscription requests below are
			// sent with the same id.
			MessageDispatcher.getInstance().addOrderHandlerForChannel(requestId, (byte)1, this);
			MessageDispatcher.getInstance().addOrderHandlerForChannel(requestId, (byte)2, this);
			MessageDispatcher.getInstance().addBalanceHandler(requestId, this);
			MessageDispatcher.getInstance().addDepthHandler(requestId, this);
			ListenerDispatcher.getInstance().addChartListener(requestId, this);
		}
		
		if(SessionManager.getInstance().getPermissions().contains("MT_LOCAL_INDEX2")){
			if(indexItems != null)
			for(Detail detail : indexItems){
				// Codes below 2000000 go through subscribeIndex, which sends order feed one and
				// bid feed; all other codes get order feed two and ask feed. Failures are only
				// logged, so one failing code does not stop the loop.
				if(detail.getCode() < 2000000){
					subscribeIndex(detail.getCode());
				}else{	
					int code = detail.getCode();
					try {
						RequestSender.getInstance().requestOrderFeedTwo(requestId, code);
					} catch (StatusException e) {
						e.printStackTrace();
					}
					
					try {
						RequestSender.getInstance().requestAskFeed(requestId, code);
					} catch (StatusException e) {
						e.printStackTrace();
					}
				}
			}
		}
		

		// Each resume returns to the local tab, and if the constituent page was left open it
		// slides back to the list, so that tabState 1 matches what is shown.
		if(tabHost != null){
			tabState = 1;
			tabHost.setCurrentTabByTag("local_indices");
			
			if(viewFlipper != null && viewFlipper.getCurrentView() == webView12){
				viewFlipper.setInAnimation(SlideAnimations.slideInFromLeft());
				viewFlipper.setOutAnimation(SlideAnimations.slideOutToRight());
				viewFlipper.showPrevious();
			}
		}
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Makes every button in the parent's tab group non-focusable in touch mode while this page
		// is paused.
		for(int i = 0; i < parentTab.getActivity().getTabGroup().getChildCount(); i++)
			parentTab.getActivity().getTabGroup().getChildAt(i).setFocusableInTouchMode(false);
		
		EventBus.getInstance().unregister((short) 111);
		
		if(tabHost != null){
			tabHost.setCurrentTabByTag("local_indices");
		}
		
		// The world poller and the local feeds are stopped before the handlers are removed and the
		// id is released, because releaseIndexData still sends requests with requestId.
		if(SessionManager.getInstance().getPermissions().contains("MT_WORLD_INDEX2")){
			stopWorldIndexTask();
		}
		
		if(SessionManager.getInstance().getPermissions().contains("MT_LOCAL_INDEX2")){
			releaseIndexData();
		}
		
		if(progressDialog != null)
			progressDialog.dismiss();
		
		if(SessionManager.getInstance().getPermissions().contains("MT_LOCAL_INDEX2")){
			MessageDispatcher.getInstance().removeOrderHandlerForChannel(requestId, (byte)1);
			MessageDispatcher.getInstance().removeOrderHandlerForChannel(requestId, (byte)2);
			MessageDispatcher.getInstance().removeBalanceHandler(requestId);
			MessageDispatcher.getInstance().removeDepthHandler(requestId);
			ListenerDispatcher.getInstance().removeChartListener(requestId);
		}

		PreferenceStore2.getInstance().releaseId(requestId);
		requestId = -1;
		
		initialized = false;
		
		super.onPause();
	}
	
	@Override
	public final void closeActivity(){
		finish();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
		// Back is always consumed and opens a confirmation dialog on the parent activity instead
		// of finishing; every other key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try{
				new ConfirmDialog(getParent()).show();
			}catch(Exception ex){
				ex.printStackTrace();
			}
            handled = true;
        }
        return handled;
	}
	
	@Override
	protected final void initViews() {
		// Index 0 is the selected background and index 1 the unselected one, as
		// highlightSelectedTab uses them.
		tabBackgrounds = new Drawable[2];
		tabBackgrounds[0] = getResources().getDrawable(R.drawable.tab_selected);
		tabBackgrounds[1] = getResources().getDrawable(R.drawable.tab_unselected);
		
		tabHost = (TabHost)findViewById(R.id.indicesTabHost);
		tabHost.setup();
		
		if(tabHost != null){
			// Tabs are added only while the widget is empty, so running initViews again does not
			// duplicate them.
			if(tabHost.getTabWidget().getChildCount() == 0){
				TabSpec localIndicesSpec = tabHost.newTabSpec("local_indices");
				
				// Without permission the tab shows a NoPermissionTabFactory page, and the field is
				// kept so refreshLocalizedViews can reload it in the current language.
				if(SessionManager.getInstance().getPermissions().contains("MT_LOCAL_INDEX2")){
					localIndicesSpec.setContent(R.id.localIndicesFlipper);
				}else{
					localIndicesView = new NoPermissionTabFactory(this);
					localIndicesSpec.setContent(localIndicesView);
				}
				localIndicesSpec.setIndicator(getResources().getText(R.string.localIndices));
				tabHost.addTab(localIndicesSpec);
				
				TabSpec worldIndicesSpec = tabHost.newTabSpec("world_indices");
				
				if(SessionManager.getInstance().getPermissions().contains("MT_WORLD_INDEX2")){
					worldIndicesSpec.setContent(R.id.worldIndicesContent);
				}else{
					worldIndicesView = new NoPermissionTabFactory(this);
					worldIndicesSpec.setContent(worldIndicesView);
				}
				worldIndicesSpec.setIndicator(getResources().getText(R.string.worldIndices));
				tabHost.addTab(worldIndicesSpec);
				
				for(int i = 0; i < tabHost.getTabWidget().getChildCount(); i++){
					// Sets each tab header to 30dp, converted to pixels for the screen density.
					tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = AndroidHelper.dpToPx(this, 30.0F);
				}
				highlightSelectedTab(tabHost);
				
				tabHost.setOnTabChangedListener(this);
			}
		}
		
		// worldList, viewFlipper, both maps, groupAdapter, webView12 and webHandler are created
		// only when their permission is held, and stay null otherwise.
		if(SessionManager.getInstance().getPermissions().contains("MT_WORLD_INDEX2")){
			worldList = (ListView)findViewById(R.id.worldIndicesList);
			worldList.setOnItemClickListener(this);
		}
		
		if(SessionManager.getInstance().getPermissions().contains("MT_LOCAL_INDEX2")){
			viewFlipper = (ViewFlipper) findViewById(R.id.localIndicesFlipper);
			positionToCode = new HashMap<Integer, Integer>();
			codeToPosition = new HashMap<Integer, Integer>();
			expandableList = (ExpandableListView)findViewById(R.id.localIndicesList);
			expandableList.setGroupIndicator(null);
			expandableList.setCacheColorHint(Color.TRANSPARENT);
			expandableList.setOnGroupClickListener(this);
			groupAdapter = new IndexExpandableAdapter(this, expandableList, this);
			expandableList.setAdapter(groupAdapter);
			
			webView12 = (WebView) findViewById(R.id.indexConstituentWebView);
			webView12.getSettings().setJavaScriptEnabled(true);
			// Exposes the @JavascriptInterface methods setStockCodeFromWeb and showDisclaimer to
			// page scripts as the Android object.
			webView12.addJavascriptInterface(this, "Android");
			webView12.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			webView12.setOnLongClickListener(this);
			webView12.setWebViewClient(new NoDataWebViewClient());
			webView12.setPictureListener(new PictureDismissListener(this));
			
			// UI-thread handler for the JavaScript callbacks, which the WebView calls on a
			// background thread.
			webHandler = new Handler();
		}
	}
	
	@Override
	protected final void resumeSession() {
		// The intent must carry this extra, because onPause, refreshData and showTabContent
		// dereference parentTab without a null check.
		parentTab = (TabHolder)getIntent().getSerializableExtra("parent_tab");
		parentTabHost = parentTab.getActivity().getTabHost();
		parentTab.getFooter().setVisibility(View.VISIBLE);
	}
	
	@Override
	protected final void refreshData() {
		// Clears the parent's shared header and builds this page's toolbar into it; the title view
		// and footer button are then looked up by id inside the returned button group.
		View v = parentTab.getHeader();
		((RelativeLayout)v).removeAllViewsInLayout();
		
		View buttonGroup = ToolbarButtonFactory.getInstance().buildButtons(this, v, (short) 15, this);
		
		titleView = (TextView)buttonGroup.findViewById(100);
		titleView.setText(getText(R.string.indicesTitle));
		
		footerButton = (Button)buttonGroup.findViewById(107);
	}
	
	/**
	 * Rebuilds the toolbar for the tab being shown: set 16 for the local list (tabState 1), 17 for
	 * the constituent page (tabState 2) and 18 for world indices. Any other tag or state leaves
	 * the header as it is.
	 */
	private void showTabContent(String tabTag){
		View v = parentTab.getHeader();
		
		if("local_indices".equalsIgnoreCase(tabTag)){
			if(tabState == 1){
				ToolbarButtonFactory.getInstance().buildButtons(this, v, (short) 16, this);
			}else if(tabState == 2){
				ToolbarButtonFactory.getInstance().buildButtons(this, v, (short) 17, this);
			}
		}else if("world_indices".equalsIgnoreCase(tabTag)){
			ToolbarButtonFactory.getInstance().buildButtons(this, v, (short) 18, this);
		}
	}

	private void highlightSelectedTab(TabHost tabhost){
		// Resets every tab to the unselected background and then marks the current one; the text
		// is white in both cases.
		for(int i=0; i<tabhost.getTabWidget().getChildCount(); i++){
			tabhost.getTabWidget().getChildAt(i).setBackgroundDrawable(tabBackgrounds[1]);
			TextView tv = (TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(Color.WHITE);
		}
		tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundDrawable(tabBackgrounds[0]);
		TextView tv = (TextView)tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).findViewById(android.R.id.title);
		tv.setTextColor(Color.WHITE);
	}
	
	@Override
	public final void onResult(Object e) {
		// A result that is not an ErrorCodeException throws ClassCastException here; only error
		// code 10001 is acted on, and all other codes are ignored.
		ErrorCodeException exception = (ErrorCodeException)e;
		switch(exception.getErrorCode()){
			case 10001:
				mainHandler.post(new DismissIfHiddenTask(this));
				break;
		}
	}
	
	/**
	 * Each request has its own try block, so a failure of the first one still lets the second be
	 * sent; errors are logged, not rethrown.
	 */
	private void subscribeIndex(int code){
		try {
			RequestSender.getInstance().requestOrderFeedOne(requestId, code);
		} catch (StatusException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			RequestSender.getInstance().requestBidFeed(requestId, code);
		} catch (StatusException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the default-feed and trade-feed-one requests for every listed index under the current
	 * requestId, so it must run before onPause releases the id.
	 */
	private void releaseIndexData(){
		if(indexItems != null)
		for(Detail detail : indexItems){
			int code = detail.getCode();
			
			try {
				RequestSender.getInstance().requestDefaultFeed(requestId, code);
			} catch (StatusException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				RequestSender.getInstance().requestTradeFeedOne(requestId, code);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Hands the payload to ApplyIndexListTask on the UI thread; the payload must be an
	 * IndexResponse or null.
	 */
	public final void postEvent(Object payload) {
		mainHandler.post(new ApplyIndexListTask(this, payload));
	}
	
	ArrayList<HashMap<String, Object>> buildIndexRows(ArrayList<IndexData> indexList){
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> row = null;
		
		int lang = language;
		
		for(IndexData data : indexList){
			row = new HashMap<String, Object>();
			
			// Language 0 and any unknown value use getDesp, while 1, 2 and 3 pick getChiDesp,
			// getCnDesp and getJpDesp; for example, language 2 fills the name key with getCnDesp.
			switch(lang){
				case 0:
					row.put("streaming_world_index_page_index_name", data.getDesp());
					break;
				case 1:
					row.put("streaming_world_index_page_index_name", data.getChiDesp());
					break;
				case 2:
					row.put("streaming_world_index_page_index_name", data.getCnDesp());
					break;
				case 3:
					row.put("streaming_world_index_page_index_name", data.getJpDesp());
					break;
				default:
					row.put("streaming_world_index_page_index_name", data.getDesp());
			}
			
			// The values are stored exactly as returned, without formatting, under the keys that
			// ApplyIndexListTask binds to the row views.
			row.put("streaming_world_index_page_index_last", data.getLast());
			row.put("streaming_world_index_page_index_change", data.getChange());
			row.put("streaming_world_index_page_index_pct_change", data.getPctChange());
			rows.add(row);
		}
		
		return rows;
	}
	
	ProgressDialog progressDialog;
	
	/**
	 * Opens an indeterminate, cancelable loading dialog on the parent activity and keeps the
	 * latest one in progressDialog, where the various dismiss paths find it.
	 */
	private void showProgress(){
		if(progressDialog == null)
			progressDialog = new ProgressDialog(getParent());
		progressDialog = ProgressDialog.show(getParent(), null, getText(R.string.loading), true, true);
	}
	
	/**
	 * Calls stop on the poller and drops both references without waiting for the thread;
	 * onTabChanged calls this before it starts a new poller.
	 */
	private void stopWorldIndexTask(){
		if(worldIndexTask != null){
			worldIndexTask.stop();
			worldIndexTask = null;
		}
		
		if(worldIndexThread != null){
			worldIndexThread = null;
		}
	}
	
	@Override
	protected final void refreshLocalizedViews(){
		((TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title)).setText(R.string.localIndices);
		((TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title)).setText(R.string.worldIndices);
		if(localIndicesView != null)
			localIndicesView.loadNoPermissionPage(language);
		if(worldIndicesView != null)
			worldIndicesView.loadNoPermissionPage(language);
		((TextView)findViewById(R.id.worldIndicesNote)).setText(R.string.worldIndicesNote);
	}
	
	@Override
	public void onClick(View v) {
		// 102: toolbar back button
		if(v.getId() == 102){
			// When this menu entry is in the secondary list, focus moves to its slot in the
			// parent's primary tab group.
			if(MenuConfig.isInSecondaryList((short) 12)){
				parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 12)).requestFocus();
			}
			
			// Back only acts while the local tab shows the constituent page: it slides back to the
			// list and restores tabState 1, the matching toolbar and the title.
			if(tabHost != null && "local_indices".equalsIgnoreCase(tabHost.getCurrentTabTag())
					&& viewFlipper != null && viewFlipper.getCurrentView() == webView12){
				tabState = 1;
				viewFlipper.setInAnimation(SlideAnimations.slideInFromLeft());
				viewFlipper.setOutAnimation(SlideAnimations.slideOutToRight());
				viewFlipper.showPrevious();
				showTabContent("local_indices");
				
				if(titleView != null)
					titleView.setText(R.string.indicesTitle);
			}
		// 106: toolbar refresh button
		}else if(v.getId() == 106){
			// Reloads the constituent page by calling the page's own showAll function, with a
			// loading dialog that the next picture closes.
			if(webView12 != null){
				showProgress();
				webView12.loadUrl("javascript:showAll()");
			}
		}else if(v == footerButton){
			// The disclaimer opens only when a streamer tab context has been stored in
			// SessionStore.
			if((Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT") != null){
				try{
					new DisclaimerDialog2(this).show();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}else if(v.getId() == R.id.indexConstituentButton){
			// The tag becomes the index parameter of the page URL, and a click on a button without
			// a tag is ignored.
			if(v.getTag() != null){
				// Slides to the web page only when the list is showing, switching to tabState 2
				// and copying the row's index name into the title; a click while the page is
				// already showing just reloads it.
				if(viewFlipper != null && viewFlipper.getCurrentView() == expandableList){
					tabState = 2;
					
					viewFlipper.setInAnimation(SlideAnimations.slideInFromRight());
					viewFlipper.setOutAnimation(SlideAnimations.slideOutToLeft());
					viewFlipper.showNext();
					showTabContent("local_indices");
					
					if(titleView != null){
						TextView titleTextView = (TextView)((View)v.getParent()).findViewById(R.id.indexNameText);
						titleView.setText(titleTextView.getText());
					}
				}
				
				showProgress();
				// The query carries the session's broker, user and ticket values, and it sends
				// realtime=0 when MT_SNAPSHOT_I is held and realtime=1 otherwise.
				webView12.loadUrl(new StringBuilder(ApiSettings.baseUrl).append(ApiSettings.pathPrefix).append("/").append(ApiSettings.language).append("/Quote/IndexConsti?index=").append(String.valueOf(v.getTag())).append("&b=").append(SessionManager.getInstance().getBrokerId()).append("&u=").append(SessionManager.getInstance().getQuoteUserId()).append("&tgt=").append(SessionManager.getInstance().getTgt()).append("&a=2&realtime=").append(SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I") ? "0" : "1").append("&platform=Android&rate=10").toString());
			}
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Consuming long presses on the web view keeps it from running its default long-press
		// handling.
		if(v == webView12)
			return true;
		return false;
	}

	@Override
	public void onTabChanged(String tabTag) {
		if(tabHost != null){
			if(titleView != null)
				titleView.setText(R.string.indicesTitle);
			highlightSelectedTab(tabHost);
			
			if("local_indices".equalsIgnoreCase(tabTag)){
				tabState = 1;
				showTabContent(tabTag);
				
				// Local feeds are resubscribed only with permission and a live primary connection,
				// after the world poller is stopped; the codeToPosition keys are split at 2000000
				// the same way as in onResume.
				if(SessionManager.getInstance().getPermissions().contains("MT_LOCAL_INDEX2") && ConnectionManager.getInstance().isPrimaryConnected()){
					if(viewFlipper != null && viewFlipper.getCurrentView() == webView12){
						viewFlipper.clearAnimation();
						viewFlipper.showPrevious();
					}
					
					stopWorldIndexTask();
					showProgress();
					
					for(int key : codeToPosition.keySet()){
						if(key < 2000000){
							subscribeIndex(key);
						}else{
							try {
								RequestSender.getInstance().requestOrderFeedTwo(requestId, key);
							} catch (StatusException e) {
								e.printStackTrace();
							}
							
							try {
								RequestSender.getInstance().requestAskFeed(requestId, key);
							} catch (StatusException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}else if("world_indices".equalsIgnoreCase(tabTag)){
				showTabContent(tabTag);
				
				// Local feeds are released and any earlier poller stopped before a fresh
				// IndicesPoller thread starts, reporting back through handlers bound to this
				// activity.
				if(SessionManager.getInstance().getPermissions().contains("MT_WORLD_INDEX2")){
					releaseIndexData();
					
					showProgress();
					
					stopWorldIndexTask();
					IndicesMessageHandler messageHandler = new IndicesMessageHandler(this);
					ResultHandler resultHandler = new ResultHandler(this);
					worldIndexTask = new IndicesPoller(messageHandler, resultHandler);
					worldIndexThread = new Thread(worldIndexTask);
					worldIndexThread.start();
				}
			}
		}
	}
	
	@Override
	public final void onStockLoaded(ImageEntry image) {
		mainHandler.post(new RefreshGroupTask(this, image));
	}
	
	@Override
	public final void onImageLoaded(BitmapDrawable image){
	}
	
	@Override
	public void playVideo(String src) {
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Each group except the last requests a chart for its code at 400 by 105 dp, while the
		// last group acts as a footer and triggers footerButton's click. Returning false leaves
		// the default expand and collapse in place.
		if(groupPosition < groupAdapter.getGroupCount() - 1)
			RequestManager.getInstance().requestChart(groupAdapter.getCode(groupPosition), "tc", AndroidHelper.dpToPx(this, 400.0F), AndroidHelper.dpToPx(this, 105.0F));
		else
			footerButton.performClick();
		return false;
	}
	
	@Override
	public final void onBalance(PreviousClose balance) {
		// Posted to mainHandler so that the update is applied on the UI thread.
		mainHandler.post(new QuoteUpdateTask(this, balance));
	}

	@Override
	public final void onExchange(QuoteResponse exchange) {
		mainHandler.post(new IndexUpdateTask(this, exchange));
	}
	
	// Whether the code belongs to one of the listed local indices
	boolean containsIndexCode(int code){
		return codeToPosition != null && codeToPosition.containsKey(code);
	}

	@Override
	public void relogin() {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The last world row acts as a footer: a click at position count-1 or beyond triggers the
		// footer button.
		if(parent.equals(worldList) && position >= indicesAdapter.getCount() - 1)
			footerButton.performClick();
	}
	
	@Override
	@JavascriptInterface
	public void setStockCodeFromWeb(String stockId){
		// The stock code is passed on through SessionStore, and the tab switch is posted to
		// webHandler because the page script calls this method off the UI thread.
		SessionStore.getInstance().put("WEB_CALL_NATIVE_STOCK_CODE", stockId);
		webHandler.post(new ShowQuoteTabTask(this));
	}
	
	@Override
	@JavascriptInterface
	public void showDisclaimer(){
		webHandler.post(new ShowContextDialogTask(this));
	}

	@Override
	public final void onDepth(MarketResetResponse depth) {
		// A reset is acted on only when it is non-null and the local index list is loaded and
		// non-empty.
		if(depth != null && indexItems != null && !indexItems.isEmpty() && indexItems.size() > 0)
			mainHandler.post(new ResetQuotesTask(this));
	}
}
