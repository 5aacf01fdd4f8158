/*
 * Drives the indices screen: two tabs, a local index list that can slide to a WebView of index
 * constituents, and a world index list. Local quotes and chart images arrive through listeners
 * registered under a subscription id in onResume and removed in onPause, while onTabChanged starts
 * a poller thread for the world tab. Each data callback posts a small Runnable to handler; those
 * tasks update the adapters and share progressDialog, which showProgress opens before each
 * request. Views exist only for the permissions held, so every path checks the same permission or
 * a null first.
 */
package com.evvevik.gui.snapshot.indices.activity;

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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evvevik.session.SessionManager;
import com.evvevik.marketdata.language.LanguageCode;
import com.evvevik.marketdata.listener.ChartImageListener;
import com.evvevik.marketdata.listener.TickerListener;
import com.evvevik.marketdata.manager.ListenerDispatcher;
import com.evvevik.marketdata.manager.MarketDataStore;
import com.evvevik.marketdata.manager.RequestManager;
import com.evvevik.util.store.PreferenceStore2;
import com.evvevik.d.model.ImageEntry;
import com.evvevik.d.model.LocalIndexList;
import com.evvevik.d.model.StockList;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.buttons.ToolbarButtonFactory;
import com.evvevik.gui.callback.ResultListener;
import com.evvevik.gui.disclaimer.ConfirmDialog;
import com.evvevik.gui.disclaimer.DisclaimerDialog2;
import com.evvevik.gui.exception.ErrorCodeException;
import com.evvevik.gui.handler.ResultHandler;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.settings.ApiSettings;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.snapshot.indices.adapter.IndexListAdapter;
import com.evvevik.gui.snapshot.indices.adapter.IndexRowAdapter;
import com.evvevik.gui.snapshot.indices.handler.ActivityHandler;
import com.evvevik.gui.snapshot.indices.model.IndexEntry;
import com.evvevik.gui.snapshot.indices.poller.IndicesPoller;
import com.evvevik.gui.view.NoPermissionTabFactory;
import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.gui.view.LoadErrorWebViewClient;
import com.evvevik.util.animation.SlideAnimations;
import com.evvevik.util.helper.AndroidHelper;
import com.evvevik.util.listener.ActivityCloseListener;
import com.evvevik.util.listener.JavaScriptListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SnapshotIndicesPageActivity extends MTActivity implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, ExpandableListView.OnGroupClickListener, TabHost.OnTabChangeListener,
																	   ChartImageListener, TickerListener, ResultListener, JavaScriptListener, ActivityCloseListener {

	/**
	 * View ids for the world index row, in the order IndexListUpdater pairs them with the four row
	 * keys that buildRows fills.
	 */
	static final int nameViewId = R.id.worldIndexName;
	static final int lastViewId = R.id.worldIndexLast;
	static final int changeViewId = R.id.worldIndexChange;
	static final int pctChangeViewId = R.id.worldIndexPctChange;
	
	/**
	 * Index entries whose id is at or above this value are neither shown nor requested;
	 * loadLocalIndices and requestLocalIndices apply the same cut.
	 */
	private static int localIndexLimit = 2000000;
	
	TabHolder parentTab;
	TabHost rootTabHost;
	private TabHost tabHost;
	
	private NoPermissionTabFactory localTabView, worldTabView;
	
	/**
	 * Poller and thread for world index data. A new pair is created on each switch to the world
	 * tab, and stopWorldTask clears them.
	 */
	private IndicesPoller worldTask;
	private Thread worldThread;
	
	/**
	 * Index 0 holds the selected tab background and index 1 the normal one, as highlightTab uses
	 * them.
	 */
	private Drawable[] tabDrawables;
	
	// 1 = local index list shown, 2 = constituents page shown
	private byte pageState;
	
	private TextView titleView;
	private Button refreshButton;
	private ArrayList<LocalIndexList.IndexEntry> indexList;
	private int language;
	private byte langCode;
	IndexRowAdapter worldAdapter;
	
	/**
	 * handler is created in onCreate and carries every data callback onto the main thread.
	 * uiHandler exists only with the local index permission and carries the JavaScript callbacks.
	 */
	private Handler uiHandler, handler = null;
	
	/**
	 * -1 means no id is held. onResume takes an id from PreferenceStore2, and onPause releases it
	 * and resets this field, so listener registrations always use the current id.
	 */
	private byte subscriptionId = -1;
	
	// Page Views
	private WebView webView3;
	ViewFlipper flipper;
	ExpandableListView localList;
	IndexListAdapter localAdapter;
	ListView worldList;
	/**
	 * Maps each registered local index code to its row in localAdapter; IndexRowsUpdater uses its
	 * keys to filter incoming quotes.
	 */
	HashMap<String, Integer> indexPositions;
	/**
	 * Shared with the posted tasks, which dismiss it; DismissOnPictureListener also sets it to
	 * null.
	 */
	ProgressDialog progressDialog;
	
	public SnapshotIndicesPageActivity(){
		// 206 is also the key onResume uses to register with EventBus.
		super((short)206);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.indices_page);
        super.onCreate(savedInstanceState);
        // loadLocalIndices needs localAdapter and indexPositions from initViews, so both must
        // already exist at this point.
        if (SessionManager.getInstance().getPermissions().contains("MT_LOCAL_INDEX2")){
        	this.loadLocalIndices();
        }
        
        handler = new Handler();
	}
	
	/**
	 * Registers each local index below localIndexLimit with the adapter, numbering only the
	 * entries it keeps, then requests their quotes. Example: ids 5, 2500000 and 7 give rows 0 and
	 * 1 to the first and third codes. It runs from both onCreate and onResume, so the same codes
	 * are put again.
	 */
	private void loadLocalIndices(){
		LocalIndexList indices = MarketDataStore.getInstance().getQuote();
		if (indices != null){
		   this.indexList = indices.getIndices();
		   if (this.indexList != null){
			   // register index codes
			   int row = 0;
			   for (LocalIndexList.IndexEntry entry : indexList){
				   if (entry.getId() < localIndexLimit){
					   localAdapter.putTitle(entry.getName(), entry.getCode());
					   indexPositions.put(entry.getCode(), row);
					   // A flag of 1 turns on the row button for that code.
					   localAdapter.setShowButton(entry.getFlag() == 1, entry.getCode());
					   row++;
				   }
			   }
			   localAdapter.loadCharts();
		   }
		   // Quotes are requested even when the index list is null; requestLocalIndices then
		   // catches the NullPointerException that results.
		   this.requestLocalIndices();
		}
	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	public void onResume() {
		EventBus.getInstance().register(Short.valueOf((short)206), this);
		
	    // Language defaults to 1 when no preference is stored; refreshLocalizedViews turns it into
	    // the langCode that quote requests use.
	    this.language = PreferenceStore.getInt(this, SessionToken.token, "LANG", 1);
	    this.refreshLocalizedViews();
    	// An id already held is kept, so a second resume without a pause does not take another
    	// one.
    	if (subscriptionId == -1) {
			subscriptionId = PreferenceStore2.getInstance().nextId();
		}
    	
    	// Listeners are keyed by subscriptionId, and onPause uses the same id to remove them.
    	if (SessionManager.getInstance().getPermissions().contains("MT_LOCAL_INDEX2")){
    		ListenerDispatcher liveDispatcher = ListenerDispatcher.getInstance();
        	liveDispatcher.addTickerListener(subscriptionId, this);
    		liveDispatcher.addChartListener(subscriptionId, this);
    	}
    	
		if (SessionManager.getInstance().getPermissions().contains("MT_LOCAL_INDEX2")){
    		this.loadLocalIndices();
	    }
		
		// Each resume returns to the local tab and its list page, sliding back if the constituents
		// page was left showing.
		if (this.tabHost != null){
			this.pageState = 1;
			tabHost.setCurrentTabByTag("local_indices");
			if (flipper != null && flipper.getCurrentView() == this.webView3)
			{
				flipper.setInAnimation(SlideAnimations.slideInFromRight());
				flipper.setOutAnimation(SlideAnimations.slideOutToLeft());
				flipper.showPrevious();
			}
		}
		
		super.onResume();
	}
	
	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	public void onPause() {
		
		// Reverses the EventBus and listener registrations made in onResume, then releases the id
		// and sets it back to the -1 sentinel.
		EventBus.getInstance().unregister(Short.valueOf((short)206));
		
		if (SessionManager.getInstance().getPermissions().contains("MT_LOCAL_INDEX2")){
    		ListenerDispatcher dispatcher = ListenerDispatcher.getInstance();
			dispatcher.removeTickerListener(subscriptionId);
			dispatcher.removeChartListener(subscriptionId);
    	}
		
		PreferenceStore2.getInstance().releaseId(subscriptionId);
		this.subscriptionId = -1;
		
		if (this.tabHost != null){
			tabHost.setCurrentTabByTag("local_indices");
		}
		
		// Stops any world poller that onTabChanged started.
		if (SessionManager.getInstance().getPermissions().contains("MT_WORLD_INDEX2")){
			this.stopWorldTask();
		}
		
		if (this.progressDialog != null){
			this.progressDialog.dismiss();
		}
		
		super.onPause();
	}

	@Override
	public final void closeActivity() {
		this.finish();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		// Back is always consumed and shows a ConfirmDialog on the parent activity. Every other
		// key returns false without reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			handled = true;
			try {
				ConfirmDialog dialog = new ConfirmDialog(this.getParent());
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return handled;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected final void initViews(){
		
		this.tabDrawables = new Drawable[2];
		this.tabDrawables[0] = this.getResources().getDrawable(R.drawable.tab_selected);
		this.tabDrawables[1] = this.getResources().getDrawable(R.drawable.tab_normal);
		
		this.tabHost = (TabHost)this.findViewById(R.id.tabHost);
		tabHost.setup();
		
		// Tabs are added only when the widget has none, so running initViews again does not add
		// duplicates.
		if (tabHost != null && tabHost.getTabWidget().getChildCount() == 0){
			
			TabHost.TabSpec localTab = tabHost.newTabSpec("local_indices");
			// Without the permission, the tab shows a NoPermissionTabFactory page. It is kept in a
			// field so refreshLocalizedViews can reload it in the current language.
			if (SessionManager.getInstance().getPermissions().contains("MT_LOCAL_INDEX2")){
				localTab.setContent(R.id.localIndexFlipper);
			}
			else {
				this.localTabView = new NoPermissionTabFactory(this);
				localTab.setContent(this.localTabView);
			}
			localTab.setIndicator(this.getResources().getText(R.string.localIndicesTab));
			tabHost.addTab(localTab);
			
			TabHost.TabSpec worldTab = tabHost.newTabSpec("world_indices");
			if (SessionManager.getInstance().getPermissions().contains("MT_WORLD_INDEX2")){
				worldTab.setContent(R.id.worldIndexContent);
			}
			else {
				this.worldTabView = new NoPermissionTabFactory(this);
				worldTab.setContent(this.worldTabView);
			}
			worldTab.setIndicator(this.getResources().getText(R.string.worldIndicesTab));
			tabHost.addTab(worldTab);
			
			for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++){
				// Each tab indicator is set to 30 dp high.
				tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = AndroidHelper.dpToPx(this, 30.0F);
			}
			this.highlightTab(tabHost);
			tabHost.setOnTabChangedListener(this);
		}
		
		// World views are looked up only with the world permission; onPause and onTabChanged test
		// the same permission before using them.
		if (SessionManager.getInstance().getPermissions().contains("MT_WORLD_INDEX2")){
			this.worldList = (ListView)this.findViewById(R.id.worldIndexList);
			this.worldList.setOnItemClickListener(this);
			
			this.findViewById(R.id.worldIndexMessage).setVisibility(View.GONE);
		}
		
		// Local views, the flipper, the adapter, the WebView and uiHandler are created only with
		// the local permission.
		if (SessionManager.getInstance().getPermissions().contains("MT_LOCAL_INDEX2")){
			flipper = (ViewFlipper)this.findViewById(R.id.localIndexFlipper);
			flipper.setInAnimation(SlideAnimations.slideInFromRight());
			flipper.setOutAnimation(SlideAnimations.slideOutToLeft());
			
			indexPositions = new HashMap<String, Integer>();
			
			localList = (ExpandableListView)this.findViewById(R.id.localIndexList);
			localList.setGroupIndicator(null);
			localList.setCacheColorHint(0);
			localList.setOnGroupClickListener(this);
			
			localAdapter = new IndexListAdapter(this, localList, this);
			localList.setAdapter(localAdapter);
			
			webView3 = (WebView)this.findViewById(R.id.constituentsWebView);
			WebSettings setting = webView3.getSettings();
			setting.setJavaScriptEnabled(true);
			// Exposes this activity to page scripts as Android, which is how page scripts reach
			// setStockCodeFromWeb and showDisclaimer.
			webView3.addJavascriptInterface(this, "Android");
			webView3.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView3.setOnLongClickListener(this);
			webView3.setWebViewClient(new LoadErrorWebViewClient(this));
			// The loading dialog opened for a constituents page closes when the page draws.
			webView3.setPictureListener(new DismissOnPictureListener(this));
			
			uiHandler = new Handler();
		}
	}
	
	/**
	 * Binds the parent tab and shows the footer for teletext or snapshot permission
	 */
	@Override
	protected final void resumeSession(){
		this.parentTab = (TabHolder) this.getIntent().getSerializableExtra("parent_tab");
		this.rootTabHost = parentTab.getActivity().getTabHost();
		// The footer shows with either MT_TELETEXT or MT_SNAPSHOT_I and is hidden otherwise.
		if (SessionManager.getInstance().getPermissions().contains("MT_TELETEXT")){
			this.parentTab.getFooter().setVisibility(View.VISIBLE);
		}
		else if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I")){
			this.parentTab.getFooter().setVisibility(View.VISIBLE);
		}
		else {
			this.parentTab.getFooter().setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the header toolbar
	 */
	@Override
	protected final void refreshData(){
		
		// The header is emptied before button set 15 is built into it; ids 100 and 107 are then
		// looked up in it for the title and the refresh button.
		View header = parentTab.getHeader();
		((RelativeLayout)header).removeAllViewsInLayout();
		
		header = ToolbarButtonFactory.getInstance().buildButtons(this, header, (short) 15, this);
		
		this.titleView = (TextView)header.findViewById(100);
		this.titleView.setText(this.getText(R.string.indicesTitle));
		this.refreshButton = (Button)header.findViewById(107);
	}
	
	@SuppressWarnings("unchecked")
	private void showTabGuide(String tabTag)
	{
		View header = parentTab.getHeader();
		
		// On the local tab the button set follows pageState: 16 for the list and 17 for the
		// constituents page, and any other value builds nothing. The world tab always gets 18.
		if ("local_indices".equalsIgnoreCase(tabTag))
		{
			if (this.pageState == 1)
			{
				ToolbarButtonFactory.getInstance().buildButtons(this, header, (short) 16, this);
			}
			else if (this.pageState == 2)
			{
				ToolbarButtonFactory.getInstance().buildButtons(this, header, (short) 17, this);
			}
		}
		else if ("world_indices".equalsIgnoreCase(tabTag))
		{
			ToolbarButtonFactory.getInstance().buildButtons(this, header, (short) 18, this);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void highlightTab(TabHost tabHost){
		
		// Every tab is reset to the normal background first, so only the current tab ends up with
		// the selected one.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++){
			tabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(this.tabDrawables[1]);
			((TextView)tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.WHITE);
		}
		tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundDrawable(this.tabDrawables[0]);
		((TextView)tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.title)).setTextColor(Color.WHITE);
	}

	@Override
	public final void onResult(Object result) {
		// A result that is not an ErrorCodeException throws ClassCastException. Only code 10001 is
		// acted on; other codes are ignored.
		ErrorCodeException exception = (ErrorCodeException)result;
		
		switch (exception.getErrorCode())
		{
		case 10001:
			handler.post(new DismissIfHiddenTask(SnapshotIndicesPageActivity.this));
			break;
		}
	}
	
	private void requestLocalIndices(){
		
		try
		{
			Iterator<LocalIndexList.IndexEntry> indices = this.indexList.iterator();
			ArrayList<String> codes = new ArrayList<String>();
			ArrayList<String> indexSpecs = new ArrayList<String>();
	        
	        // Four fixed field specs sent with every request alongside the codes.
	        indexSpecs.add("Q3");
	        indexSpecs.add("Q10");
	        indexSpecs.add("Q11");
	        indexSpecs.add("Q12");
	        
	        while (indices.hasNext()){
	        	LocalIndexList.IndexEntry index = indices.next();
	        	if (index.getId() < localIndexLimit){
	           	    codes.add(index.getCode());
				}
			}
	        
	        // langCode from refreshLocalizedViews selects the language of the response.
	        RequestManager.getInstance().requestQuotes(SessionManager.getInstance().getBrokerId(), SessionManager.getInstance().getQuoteUserId(), 
	            		SessionManager.getInstance().getTgt(), LanguageCode.getLanguage(this.langCode), false, codes, indexSpecs);
	        
		}
		catch (NullPointerException ne)
		{
			// A NullPointerException, such as one from a null indexList, ends here, and the
			// loading dialog is closed so it does not stay up.
			ne.printStackTrace();
			if (this.progressDialog != null && this.progressDialog.isShowing())
	        {
				progressDialog.dismiss();
	        }
		}
	}
    
	public final void onIndexData(Object worldIndexData) {
		// Posted so the adapter and list changes happen on the main thread.
		handler.post(new IndexListUpdater(SnapshotIndicesPageActivity.this, worldIndexData));
	}
	
	/**
	 * Builds one map per index with the keys IndexListUpdater binds. The name follows language: 0
	 * uses getDesc, 1 getChiDesc, 2 getCnDesc and 3 getJpDesc, and any other value falls back to
	 * getDesc.
	 */
	ArrayList<HashMap<String, Object>> buildRows(ArrayList<IndexEntry> indices){
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		
		Iterator<IndexEntry> indexIter = indices.iterator();
		
		while (indexIter.hasNext()){
			IndexEntry index = indexIter.next();
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			switch (this.language){
			case 0:
				map.put("streaming_world_index_page_index_name", index.getDesc());
				break;
			case 1:
				map.put("streaming_world_index_page_index_name", index.getChiDesc());
				break;
			case 2:
				map.put("streaming_world_index_page_index_name", index.getCnDesc());
				break;
			case 3:
				map.put("streaming_world_index_page_index_name", index.getJpDesc());
				break;
			default:
				map.put("streaming_world_index_page_index_name", index.getDesc());
				break;
			}
			map.put("streaming_world_index_page_index_last", index.getLast());
			map.put("streaming_world_index_page_index_change", index.getChange());
			map.put("streaming_world_index_page_index_pct_change", index.getPctChange());
			rows.add(map);
		}
		
		return rows;
	}
	
	/**
	 * Ends with a newly shown dialog on the parent activity, indeterminate and cancelable, stored
	 * in progressDialog where the update tasks find it.
	 */
	private void showProgress(){
		if (progressDialog == null){
			progressDialog = new ProgressDialog(this.getParent());
		}
		progressDialog = ProgressDialog.show(this.getParent(), null, this.getText(R.string.loading), true, true);
	}
	
	/**
	 * Only the poller is stopped; the thread is not interrupted, and only its reference is
	 * dropped.
	 */
	private void stopWorldTask(){
		if (this.worldTask != null){
			this.worldTask.stop();
			this.worldTask = null;
		}
		if (this.worldThread != null){
			this.worldThread = null;
		}
	}

	@Override
	protected final void refreshLocalizedViews(){
		
		// Maps language 0 to 3 onto langCode 1 to 4; any other value keeps 1.
		this.langCode = 1;
		switch (this.language){
		case 0:
			this.langCode = 1;
			break;
		case 1:
			this.langCode = 2;
			break;
		case 2:
			this.langCode = 3;
			break;
		case 3:
			this.langCode = 4;
			break;
		}
		
		((TextView)this.tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title)).setText(R.string.localIndicesTab);
		((TextView)this.tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title)).setText(R.string.worldIndicesTab);
		
		if (this.localTabView != null){
			this.localTabView.loadNoPermissionPage(language);
		}
		
		if (this.worldTabView != null){
			this.worldTabView.loadNoPermissionPage(language);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View view) {
		
		// Id 102: if the local tab is showing the constituents page, slides back to the list and
		// rebuilds the list toolbar.
		if(view.getId() == 102){
			if (MenuConfig.isInSecondaryList((short) 12))
			{
				this.parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 12)).requestFocus();
			}
			if (this.tabHost != null && "local_indices".equalsIgnoreCase(tabHost.getCurrentTabTag()) && this.flipper != null &&
				this.flipper.getCurrentView() == this.webView3)
			{
				this.pageState = 1;
				flipper.setInAnimation(SlideAnimations.slideInFromRight());
				flipper.setOutAnimation(SlideAnimations.slideOutToLeft());
				flipper.showPrevious();
				
				this.showTabGuide("local_indices");
			}
		}
		else if(view.getId() == 106){
			if (this.webView3 != null){
				this.showProgress();
				this.webView3.loadUrl("javascript:showAll()");
			}
		}
		else if(view == this.refreshButton){
			Context ctx = (Context)SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
			if (ctx != null){
				try {
					DisclaimerDialog2 dialog = new DisclaimerDialog2(this);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else if (view.getId() == R.id.menu_button){
			if (view.getTag() != null){
				if (this.flipper != null && this.flipper.getCurrentView() == this.localList){
					this.pageState = 2;
					flipper.setInAnimation(SlideAnimations.slideInFromLeft());
					flipper.setOutAnimation(SlideAnimations.slideOutToRight());
					flipper.showNext();
					
					this.showTabGuide("local_indices");
				}
				this.showProgress();
				this.webView3.loadUrl(new StringBuilder(String.valueOf(ApiSettings.baseUrl)).append(ApiSettings.pathPrefix).append("/").append(ApiSettings.language).append(
 						"/Quote/IndexConsti?index=").append(String.valueOf(view.getTag())).append("&b=").append(SessionManager.getInstance().getBrokerId()).
						append("&u=").append(SessionManager.getInstance().getQuoteUserId()).append("&tgt=").append(SessionManager.getInstance().getTgt()).append(
						"&a=2&realtime=").append(
						(!SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I") && 
						 !SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")) ? "1" : "0").append(
						"&platform=Android&rate=10").toString());
				}
		}
	}
	
	public boolean onLongClick(View view)
	{
		boolean handled = false;
		// Returning true consumes long presses on the constituents WebView, so no default
		// long-press action runs.
		if (view == this.webView3)
		{
			handled = true;
		}
		
		return handled;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTabChanged(String tabTag) {
		if (tabHost != null){
			this.highlightTab(tabHost);
			
			if ("local_indices".equalsIgnoreCase(tabTag)){
				this.pageState = 1;
				this.showTabGuide(tabTag);
				
				if (SessionManager.getInstance().getPermissions().contains("MT_LOCAL_INDEX2")){
					
					if (this.flipper != null && this.flipper.getCurrentView() == this.webView3)
						{
							// Returns to the list without animation; world polling then stops and
							// local quotes are requested again behind the loading dialog.
							this.flipper.clearAnimation();
							this.flipper.showPrevious();
						}
					this.stopWorldTask();
					this.showProgress();
					this.requestLocalIndices();
				}
			}
			else if ("world_indices".equalsIgnoreCase(tabTag)){
				this.showTabGuide(tabTag);
				
				if (SessionManager.getInstance().getPermissions().contains("MT_WORLD_INDEX2")){
					this.showProgress();
					// A new poller and thread are created on every switch to this tab, and
					// stopWorldTask ends the current one.
					ActivityHandler actHandler = new ActivityHandler(this);
					ResultHandler resultHandler = new ResultHandler(this);
					this.worldTask = new IndicesPoller(actHandler, resultHandler);
					this.worldThread = new Thread(this.worldTask);
					this.worldThread.start();
				}
			}
		}
	}

	@Override
	public final void onStockLoaded(ImageEntry chartData) {
		
		handler.post(new QuoteUpdater(SnapshotIndicesPageActivity.this, chartData));
	}
	
	@Override
	public final void onImageLoaded(BitmapDrawable image){}

	@Override
	public boolean onGroupClick(android.widget.ExpandableListView parent, View v, int groupPosition, long id){
		
		// The last group acts as a refresh row and clicks the refresh button; any other group
		// requests a 400 by 105 dp chart for its code. Returning false keeps the list's default
		// expand and collapse.
		if (groupPosition < this.localAdapter.getGroupCount() - 1){
			RequestManager.getInstance().requestChart(this.localAdapter.getCode(groupPosition), "tc", 
										 AndroidHelper.dpToPx(this, 400.0F), AndroidHelper.dpToPx(this, 105.0F));
		}
		else {
			this.refreshButton.performClick();
		}
    	
    	return false;
    }
	
	@Override
	@JavascriptInterface
	public void setStockCodeFromWeb(String code)
	{
		// Called from page scripts on a WebView thread, so the code is stored in SessionStore and
		// the tab switch is posted to the main thread.
		SessionStore.getInstance().put("WEB_CALL_NATIVE_STOCK_CODE", code);
		uiHandler.post(new ReturnToStreamingQuote(SnapshotIndicesPageActivity.this));
	}
	
	@Override
	@JavascriptInterface
	public void showDisclaimer()
	{
		uiHandler.post(new ShowStreamerDialog(SnapshotIndicesPageActivity.this));
	}
	
	@Override
	public void playVideo(String videoUrl)
	{
		
	}
	
	@Override
	public final void onQuote(StockList stockList) {
		handler.post(new IndexRowsUpdater(SnapshotIndicesPageActivity.this, stockList));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// As in the local list, the last world row acts as refresh: any position at or past the
		// last index clicks the refresh button.
		if (parent.equals(this.worldList) && position >= this.worldAdapter.getCount() - 1){
			this.refreshButton.performClick();
		}
	}

	@Override
	public void relogin() {

	}
}
