/*
 * An Android screen that keeps one named stock watchlist per login in PreferenceStore, as a name
 * string plus a content string of "index,code;" pairs. It shows that watchlist in one tab and its
 * stock slots with live prices in a second tab. Loading goes from preferences into a
 * WatchlistRecord, through a notifier task started on a new thread, to showWatchlists or
 * showStocks, which build table rows and then request quotes. Quote replies arrive through
 * onBalance and are posted to the main-thread handler, which fills matching rows. Edits write to
 * preferences first and then reload the record, so the screen always redraws from what was stored.
 */
package com.evvevik.gui.bmp.watchlist.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.util.common.EventBus;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.session.SessionManager;
import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.bmp.watchlist.dialog.SymbolSearchDialog;
import com.evvevik.gui.bmp.watchlist.dialog.WatchlistNameDialog;
import com.evvevik.gui.bmp.watchlist.handler.PageUpdateHandler;
import com.evvevik.gui.bmp.watchlist.handler.WatchlistDataHandler;
import com.evvevik.gui.buttons.ToolbarButtonFactory;
import com.evvevik.gui.disclaimer.DisclaimerDialog2;
import com.evvevik.gui.model.PriceColors;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.snapshot.watchlist.task.WatchlistItemNotifier;
import com.evvevik.gui.snapshot.watchlist.task.WatchlistListNotifier;
import com.evvevik.gui.view.ScrollableRadioTabs;
import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.marketdata.language.LanguageCode;
import com.evvevik.callbacks.BalanceCallback;
import com.evvevik.dispatch.RequestDispatcher;
import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.model.SecurityInfo;
import com.evvevik.quote.xml.AccountSession;
import com.evvevik.util.common.PriceFormatter;
import com.evvevik.util.listener.ActivityCloseListener;
import com.evvevik.util.helper.AndroidHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself as the listener for toolbar, row and footer clicks, tab changes, sub-menu
 * selection, balance (quote) callbacks and close requests, so most behaviour is dispatched by view
 * id or tab tag inside these callbacks.
 */
public class BMPWatchlistPageActivity extends MTActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, TabHost.OnTabChangeListener, BalanceCallback, ActivityCloseListener {

	/**
	 * Tab tags are used both when creating the TabHost specs and, compared case-insensitively, to
	 * decide what each click or edit action means.
	 */
	private static final String WATCHLIST_TAB = "watchlists_name";
	private static final String SPECIFY_WATCHLIST_TAB = "specify_watchlist";
	/**
	 * NORMAL builds toolbar set 11 and hides row buttons; DELETE builds toolbar set 12 and, in
	 * showStocks, shows the click button on rows with a non-zero code.
	 */
	private static final short SPECIFY_MODE_NORMAL = 1;
	private static final short SPECIFY_MODE_DELETE = 2;
	
	/**
	 * Created in onCreate, so runnables posted from onBalance and reloadWatchlist run on the main
	 * thread.
	 */
	private Handler handler=null;
	
	/**
	 * Static, so the mode is shared by every instance; onPause puts it back to NORMAL so each
	 * visit starts outside delete mode.
	 */
	private static short 			specifyMode			= SPECIFY_MODE_NORMAL;
	
	private TabHost 				watchlistTabHost;
	private ScrollableRadioTabs 	headerController;
	/**
	 * Toggled by toolbar button 103; while true, setRowClickListeners removes row click listeners
	 * so taps do not open rows.
	 */
	private boolean   				editMode;
	
	private WatchlistDataHandler 	watchlistLoader;
	private TableLayout 			watchlistTable;
	
	private PageUpdateHandler 		stockLoader;
	TableLayout 					stockTable;
	private boolean 				showDetail;
	private WatchlistRecord 		currentWatchlist;
	/**
	 * Formatted codes of the positive slots in slot order, as sent to requestQuotes; empty slots
	 * are left out.
	 */
	private ArrayList<String> 		stockCodes;
	/**
	 * Number of rows drawn by the last showStocks, empty slots included; addStock allows appending
	 * only while this is below 20.
	 */
	private int 					stockCount;
	/**
	 * Slot index of the first code that is zero or negative in the last render, or -1 when every
	 * slot holds a stock; addStock fills this slot before appending.
	 */
	private int 					firstEmptyIndex;

	/**
	 * Maps a watchlist code to its row index in watchlistTable.
	 */
	private HashMap<Integer,Integer>  watchlistIndexMap;
	/**
	 * Maps a formatted stock code to its slot index; delete looks up the slot through it, and
	 * onBalance ignores updates while it is empty. With duplicate codes the later slot wins.
	 */
	HashMap<String,Integer>			stockIndexMap;
	
	private TextView 				titleView;
	private TextView 				statusView;
	private Button 					actionButton;
	private Button 					secondaryButton;
	private View 					footerView;

	private int 					languageIndex;
	/**
	 * Derived from languageIndex by refreshLocalizedViews and passed to LanguageCode.getLanguage
	 * when quotes are requested.
	 */
	private byte					languageCode;

	private RadioGroup 				subMenuGroup;
	
		
	/**
	 * Set in resumeSession from the "parent_tab" intent extra; supplies the shared header, the
	 * footer and the parent activity's tab group.
	 */
	private TabHolder parentTab;

	private TabHost tabHost;
	
    private byte lastState = -1;
	
	/**
	 * Created at most once, because showProgressDialog only checks for null; showWatchlists and
	 * showStocks dismiss it but leave the field set.
	 */
	ProgressDialog		progressDialog;

	public BMPWatchlistPageActivity() {
		// The same screen id is used to register with EventBus in onResume and to unregister in
		// onPause.
		super((short) 703);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is inflated before super.onCreate, so any view lookups made during the
		// superclass setup already see this layout.
		setContentView(R.layout.bmp_watchlist_page);
		super.onCreate(savedInstanceState);
		
		handler = new Handler();

		
	} 
	
	@Override
	public void onStart() {		
		super.onStart();
		
	}
	

	@Override
	public void onResume() {		
		// Subscribe to event listener
		EventBus.getInstance().register((short) 703, this);
		
		// Default index 1 becomes language code 2 in refreshLocalizedViews.
		languageIndex = PreferenceStore.getInt(this, SessionToken.token, "LANG", 1);
        
		refreshLocalizedViews();
		// Menu item ids for the scrollable sub-menu; setItems returns the RadioGroup that then
		// receives check changes.
		Short[] subMenuItems = {(short) 28, (short) 29, (short) 30, (short) 32};
		
	    subMenuGroup = headerController.setItems(subMenuItems);
	    subMenuGroup.setOnCheckedChangeListener(this);
	    
		showProgressDialog();
		// The check is cleared with the listener detached, because clearCheck would otherwise call
		// onCheckedChanged and navigate away to another tab.
		if (subMenuGroup != null && subMenuGroup.getChildCount() > 0) {
			subMenuGroup.setOnCheckedChangeListener(null);
			subMenuGroup.clearCheck();
			subMenuGroup.setOnCheckedChangeListener(this);
		}
		
		// Cached row indexes and codes are dropped so stale rows cannot be matched; until
		// showStocks refills stockIndexMap, onBalance ignores quote replies.
		if (watchlistIndexMap != null) watchlistIndexMap.clear();
		if (stockIndexMap != null) stockIndexMap.clear();
		if (stockCodes != null) stockCodes.clear();
		
		super.onResume();
		
        // Quote callbacks start only while the screen is resumed; onPause removes this listener
        // again.
        ResponseListenerRegistry.getInstance().addBalanceCallbackListener(this);
        
		showProgressDialog();

		if(watchlistTabHost != null)
		{
			showProgressDialog();
			// Changing to this tab also makes TabHost call onTabChanged, which rebuilds the
			// toolbar and hides the status row; showTabContent is also called directly so the
			// toolbar is rebuilt even when the tab was already current.
			watchlistTabHost.setCurrentTabByTag(SPECIFY_WATCHLIST_TAB);
			showTabContent(SPECIFY_WATCHLIST_TAB);

				//Load watchlist
				try {
					// Reads the stored watchlist and starts a background load that ends in
					// showStocks; with no stored name it first creates the default watchlist.
					loadCurrentWatchlist();
					//clear watchlist name
					if(titleView != null)
						titleView.setText("");
				} catch (Exception e) {
					e.printStackTrace();
				}
			
		}
		

	}
	
	@Override
	public void onPause() {
		//Unsubscribe from event listener
		EventBus.getInstance().unregister((short) 703);
		
		// Prices are blanked because the balance callback is removed just below, so the shown
		// values would otherwise stop updating.
		clearStockPrices();

		// Unregister the callback listener
        ResponseListenerRegistry.getInstance().removeBalanceCallbackListener(this);

        lastState = -1;
        
        //Reset to normal mode
        editMode = false;
        specifyMode = SPECIFY_MODE_NORMAL;
        
        
        super.onPause();
	}
	
	
	@Override
	public final void closeActivity() 
	{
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
	
	/**
	 * Looks up the header, status view, tab host and both tables, and resets the row caches. The
	 * tabs are added only when the tab widget is still empty, so running this again does not add
	 * duplicate tabs.
	 */
	@Override
	protected final void initViews() {
		//create sub menu
		View mktInfoSubmenu			= findViewById(R.id.SUB_MENU_CONTAINER);
		headerController			= new ScrollableRadioTabs(this,mktInfoSubmenu);
	    
		//status views
		statusView = (TextView)findViewById(R.id.STATUS_TEXT_VIEW);
		statusView.setText("");
		
		//create watchlist tabs
		watchlistTabHost = (TabHost)findViewById(R.id.WATCHLIST_TAB_HOST);
	    watchlistTabHost.setup();
	          
        if(watchlistTabHost != null && watchlistTabHost.getTabWidget().getChildCount() == 0){
        	
        	//watchlist tab
        	TabHost.TabSpec tab1	= watchlistTabHost.newTabSpec(WATCHLIST_TAB);
 		    tab1.setContent(R.id.WATCHLIST_NAME_TAB_CONTENT);
 		    tab1.setIndicator("Watchlist Name");
 		    
 		    watchlistTabHost.addTab(tab1);
 		    
 		   //specify watchlist tab
 		   	TabHost.TabSpec tab3	= watchlistTabHost.newTabSpec(SPECIFY_WATCHLIST_TAB);
 		   	tab3.setContent(R.id.SPECIFY_WATCHLIST_TAB_CONTENT);
 		   	tab3.setIndicator("Specify Watchlist");
 		    
 		   	watchlistTabHost.addTab(tab3);

	        
	        watchlistTabHost.setOnTabChangedListener(this);
        }
        
        // prepare for the watchlist table
        editMode= false;
		
		watchlistTable = (TableLayout)findViewById(R.id.WATCHLIST_TABLE);
        // Handlers passed to the notifier tasks that loadWatchlists and loadStocks start on
        // background threads.
        watchlistLoader = new WatchlistDataHandler(this);
                
        //prepare for the quote table
		stockTable = (TableLayout)findViewById(R.id.STOCK_TABLE);
		stockLoader = new PageUpdateHandler(this);
		showDetail = PreferenceStore.getBoolean(this, SessionToken.token, "SPECIFY_WATCHLIST_SHOW_DETAIL", false);
		watchlistIndexMap = new HashMap<Integer,Integer>();
		stockIndexMap = new HashMap<String, Integer>();
		stockCodes = new ArrayList<String>();
		// Start with no drawn stocks and no known empty slot; showStocks recomputes both.
		stockCount = 0;
		firstEmptyIndex = -1;
		
		
		
	}

	@Override
	protected final void resumeSession() {
		
		// The parent tab arrives as a Serializable intent extra; its activity's TabHost is kept
		// for navigation in onCheckedChanged.
		parentTab = (TabHolder)getIntent().getSerializableExtra("parent_tab");
		tabHost = parentTab.getActivity().getTabHost();
		
		parentTab.getFooter().setVisibility(View.VISIBLE);
		
	}

	@Override
	protected final void refreshData() {
		
		// Set the header
		View headerlayout 		= parentTab.getHeader();
		
		((RelativeLayout) headerlayout).removeAllViewsInLayout();
		
		// Toolbar set 9 is built into the cleared shared header; the title and action button are
		// then found by the fixed ids 100 and 101 set on the built buttons.
		View headerView 		= ToolbarButtonFactory.getInstance().buildButtons(this, headerlayout, (short) 9, this);
		
		titleView = (TextView)headerView.findViewById(100);
		actionButton = (Button)headerView.findViewById(101);
		

	}
	
	/**
	 * Picks the toolbar set for a tab: 11 for the watchlist tab and for the stock tab in NORMAL
	 * mode, 12 for the stock tab in DELETE mode; any other tag builds nothing.
	 */
	private void showTabContent(String tabId) {
		View headerlayout = parentTab.getHeader();
		
		//Set header buttons for the tab
		if(WATCHLIST_TAB.equalsIgnoreCase(tabId))
		{	
			ToolbarButtonFactory.getInstance().buildButtons(this, headerlayout, (short) 11, this);
			
		} else if(SPECIFY_WATCHLIST_TAB.equalsIgnoreCase(tabId))
		{
			if(specifyMode == SPECIFY_MODE_NORMAL)
			{
				ToolbarButtonFactory.getInstance().buildButtons(this, headerlayout, (short) 11, this);
				
			} else {
				if(specifyMode == SPECIFY_MODE_DELETE)
				{
					ToolbarButtonFactory.getInstance().buildButtons(this, headerlayout, (short) 12, this);
					
				}
			}
			
		}
	}

	
	/**
	 * Toggles each row's click button between visible and gone and hides its delete button. The
	 * last child is skipped because it is the footer appended after the rows; for example, 3 rows
	 * plus footer give 4 children and indexes 0 to 2 are visited.
	 */
	private void updateRowButtons(TableLayout table) {
		
		if (table != null && table.getChildCount() > 1){
			
			for(int i=0; i<table.getChildCount()-1; i++) {
				// toggle the click button and hide the delete button of each row
				final View tempLayout = table.getChildAt(i);
				if(SPECIFY_WATCHLIST_TAB.equalsIgnoreCase(watchlistTabHost.getCurrentTabTag())){
					// On the stock tab only rows tagged Byte 0, meaning slots that hold a stock,
					// are toggled; empty slots tagged 1 keep their buttons as they are.
					if(tempLayout.getTag()!=null && ((Byte) tempLayout.getTag()).byteValue() == 0){
						
						Button clickButton = (Button)tempLayout.findViewById(R.id.CLICK_BUTTON);
						clickButton.clearAnimation();
						if(clickButton.getVisibility() == View.VISIBLE){
							clickButton.setVisibility(View.GONE);
						}else if(clickButton.getVisibility() == View.GONE){
							clickButton.setVisibility(View.VISIBLE);
						}
						
						Button deleteButton = (Button)tempLayout.findViewById(R.id.DELETE_BUTTON);
						deleteButton.clearAnimation();
					    if(deleteButton.getVisibility() == View.VISIBLE ){

					    	deleteButton.setVisibility(View.GONE);
							
					    }
						
					}
					
				} else if(WATCHLIST_TAB.equalsIgnoreCase(watchlistTabHost.getCurrentTabTag())){
					Button clickButton = (Button)tempLayout.findViewById(R.id.CLICK_BUTTON);
					clickButton.clearAnimation();
					if(clickButton.getVisibility() == View.VISIBLE){
						clickButton.setVisibility(View.GONE);
					}else if(clickButton.getVisibility() == View.GONE){
						clickButton.setVisibility(View.VISIBLE);
					}
					
					Button deleteButton = (Button)tempLayout.findViewById(R.id.DELETE_BUTTON);
					deleteButton.clearAnimation();
				    if(deleteButton.getVisibility() == View.VISIBLE ){

				    	deleteButton.setVisibility(View.GONE);
						
				    }
			        
					
				}
				
			}
		}
		
	}
	
	/**
	 * Only children that are TableRows are touched; in edit mode their click listener is removed,
	 * otherwise this activity is set so taps reach onClick.
	 */
	private void setRowClickListeners(TableLayout table) {
		
		if (table != null && table.getChildCount() != 0){
			
			for(int i=0; i<table.getChildCount(); i++) {
				if (table.getChildAt(i) instanceof TableRow) {
					final TableRow tempTableRow = (TableRow)table.getChildAt(i);
					if(editMode){
						tempTableRow.setOnClickListener(null);
						
					}else{
						tempTableRow.setOnClickListener(this);
										
					}
				}

			}
		}
		
	}
	
	private void showProgressDialog()
	{
		if (progressDialog == null)
			progressDialog = AndroidHelper.showProgressDialog((Context) this, getText(R.string.LOADING).toString());
	}
	
	/**
	 * Maps the stored language index 0 to 3 onto codes 1 to 4; any other index keeps the default
	 * 1, so index 2 gives code 3 and index 7 gives code 1. Then reloads the five label texts from
	 * resources.
	 */
	@Override
	protected final void refreshLocalizedViews()
	{
		languageCode = 1;
		
        switch (languageIndex)
        {
            case 0:
                languageCode = 1;
                break;
                
            case 1:
                languageCode = 2;
                break;
                
            case 2:
                languageCode = 3;
                break;
                
            case 3:
                languageCode = 4;
                break;
                
        }

		TextView spl = (TextView)findViewById(R.id.SPL_TEXT_VIEW);
		spl.setText(R.string.SPL);
		TextView bmp = (TextView)findViewById(R.id.BMP_TEXT_VIEW);
		bmp.setText(R.string.BMP);
		TextView dpl = (TextView)findViewById(R.id.DPL_TEXT_VIEW);
		dpl.setText(R.string.DPL);
		TextView sp = (TextView)findViewById(R.id.SP_TEXT_VIEW);
		sp.setText(R.string.SP);
		TextView es = (TextView)findViewById(R.id.ES_TEXT_VIEW);
		es.setText(R.string.ES);
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(group ==  subMenuGroup)
		{
			// The checked id is stored on the parent activity's intent, then the primary tab for
			// menu item 12 is clicked; when item 12 is not in the primary list, the parent TabHost
			// is switched by tag instead.
			getParent().getIntent().putExtra("mkt_info_sub_menu_checked_index",checkedId);
			parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 12) ).performClick();
			
			  if (!MenuConfig.isInPrimaryList((short) 12)) {
				  tabHost.setCurrentTabByTag("streaming_market_information");
			  }
		}
		
	}

	@Override
	public void onClick(View v) {
		
		// Ids 101 to 103 come from the toolbar buttons built by ToolbarButtonFactory; 102 acts as
		// back, 101 as add and 103 as the edit toggle.
		if (v.getId() == 102) {
			
			if(WATCHLIST_TAB.equalsIgnoreCase(watchlistTabHost.getCurrentTabTag())){
							// On the watchlist tab, back gives focus to the tab just before the
							// menu divider, only when item 4 is in the secondary list.
							if (MenuConfig.isInSecondaryList((short) 4) ) {
							View	 view = parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.dividerIndex - 1);
								view.requestFocus();
							}
					
					
			}else if(SPECIFY_WATCHLIST_TAB.equalsIgnoreCase(watchlistTabHost.getCurrentTabTag())){
					//return tab to watchlist tab
					watchlistTabHost.setCurrentTabByTag(WATCHLIST_TAB);
					if(titleView!= null)
					{
						titleView.setText(R.string.WATCHLIST_NAME);
						currentWatchlist = null;
					}
					//Clear the stock prices
					clearStockPrices();
			}		
			
		} else if(v.getId() == 101){
						
					if(WATCHLIST_TAB.equalsIgnoreCase(watchlistTabHost.getCurrentTabTag())){							
							try {
								// A name is asked for only from the watchlist tab; on the stock
								// tab the add button opens symbol search instead.
								new WatchlistNameDialog(this, this).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							
					}else if(SPECIFY_WATCHLIST_TAB.equalsIgnoreCase(watchlistTabHost.getCurrentTabTag())){						
							try {
								new SymbolSearchDialog(this, this).show();
							} catch (Exception e) {
								e.printStackTrace();
							}								
								
					}	
			
		}else if (v.getId() == 103) {
			//change the status
			if(editMode){
					editMode = false;
			}else {
				editMode = true;
			}
				
			if(WATCHLIST_TAB.equalsIgnoreCase(watchlistTabHost.getCurrentTabTag())){
				
				updateRowButtons(watchlistTable);
				
				setRowClickListeners(watchlistTable);
				
				
			}else if(SPECIFY_WATCHLIST_TAB.equalsIgnoreCase(watchlistTabHost.getCurrentTabTag())){
				// Refresh quote if canceling edit mode
				if(!editMode)
				{
					// Leaving edit mode on the stock tab asks again for quotes for the codes on
					// screen.
					if (stockCodes != null && !stockCodes.isEmpty())
						requestQuotes(stockCodes);
				}
			
					//switch the specify watchlist mode
					if(SPECIFY_MODE_NORMAL == specifyMode){
							specifyMode = SPECIFY_MODE_DELETE;
					}else if(SPECIFY_MODE_DELETE == specifyMode){
							specifyMode = SPECIFY_MODE_NORMAL;
					}
					showTabContent(SPECIFY_WATCHLIST_TAB);

				updateRowButtons(stockTable);
				
				setRowClickListeners(stockTable);
				
			}	
			
			
		}else if (v.equals(secondaryButton) || v.equals(footerView)) {
			// The disclaimer opens only when a streamer tab context has been stored in
			// SessionStore.
			if ((Context)SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT") != null) {
				try {
					new DisclaimerDialog2(this).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (v.getId() == R.id.CLICK_BUTTON) {
			// The click button and the delete button share a parent, so each tap flips the delete
			// button with an open or close animation while the click button stays visible.
			View tempLayout =  (View)v.getParent();

			Button deleteButton = (Button)tempLayout.findViewById(R.id.DELETE_BUTTON);
			
			//animate hide delete button
			if(deleteButton.getVisibility() == View.VISIBLE ){

				v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.click_button_close));

				deleteButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.delete_button_hide));

				deleteButton.setVisibility(View.GONE);
				
			}else if(deleteButton.getVisibility() == View.GONE){
				//animate show delete button into its place.

				v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.click_button_open));

				deleteButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.delete_button_show));

				deleteButton.setVisibility(View.VISIBLE);
			}	
			v.setVisibility(View.VISIBLE);

		} else if (v.getId() == R.id.DELETE_BUTTON) {
			// A delete button sits two levels below the row container that also holds the name or
			// code view.
			View tempLayout =  (View)v.getParent().getParent();

			if(WATCHLIST_TAB.equalsIgnoreCase(watchlistTabHost.getCurrentTabTag())){

				TextView watchlistNameTextView = (TextView)tempLayout.findViewById(R.id.watchlist_name);
								
				if(watchlistNameTextView.getTag() != null)
				{					
					// The watchlist code was set as the tag of the name view in showWatchlists.
					int tempWatchlistIndexId = (Integer) watchlistNameTextView.getTag();

					// check default watchlist Id					
					int savedSelectedWatchlistId = PreferenceStore.getInt(this, SessionToken.token, AppConfig.getInstance().getLoginId() + "|DEFAULT_PORTFOLIO", -1);
					
					if(savedSelectedWatchlistId == tempWatchlistIndexId)
					{
						PreferenceStore.putInt(this, SessionToken.token, AppConfig.getInstance().getLoginId() + "|DEFAULT_PORTFOLIO", -1);						
					}
					
					// Deleting the only watchlist clears its stored name and content, and the
					// default index ends at -1 in every case; reloadWatchlist then finds no name,
					// draws an empty list and shows the add button.
					PreferenceStore.putString(this, SessionToken.token, AppConfig.getInstance().getLoginId() + "|BMP_WATCHLIST_NAME_KEY", "");						
					PreferenceStore.putString(this, SessionToken.token, AppConfig.getInstance().getLoginId() + "|BMP_WATCHLIST_CONTENT_KEY", "");
					PreferenceStore.putInt(this, SessionToken.token, AppConfig.getInstance().getLoginId() + "|DEFAULT_PORTFOLIO", -1);
					
					actionButton.setVisibility(View.VISIBLE);	
					
					reloadWatchlist();							
				}
				
			} else if(SPECIFY_WATCHLIST_TAB.equalsIgnoreCase(watchlistTabHost.getCurrentTabTag())) {
				//delete the stock in watch list
				TextView stockTextView = (TextView)tempLayout.findViewById(R.id.STOCK_CODE_TEXT_VIEW);
				
				if(currentWatchlist != null)
				{
						try {
							// The slot is found from the code view's tag, which holds the
							// formatted code; setting it to -1 marks it empty, and
							// persistWatchlist in edit mode then closes the gap.
							currentWatchlist.putInt(stockIndexMap.get(stockTextView.getTag()).intValue(), -1);
							persistWatchlist(currentWatchlist, true);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
				}
				
			}
		} else if (v.getParent() == watchlistTable) {
			// Tapping a watchlist row opens the stock tab and reloads the single stored watchlist;
			// the row's name is copied into the title.
			showProgressDialog();
			
			//watchlist tabs
			watchlistTabHost.setCurrentTabByTag(SPECIFY_WATCHLIST_TAB);
			//show the stocks and prices
			try {
				
				TextView watchlistNameTextView = (TextView)v.findViewById(R.id.watchlist_name);				
				int currentWatchlistId = (Integer) watchlistNameTextView.getTag();
				
				loadCurrentWatchlist();
				if(titleView != null){
					titleView.setText(watchlistNameTextView.getText());
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else if (v != null && v.getParent() != null && v.getParent().getParent() != null && v.getParent().getParent() == stockTable) {

			TextView stockTextView = (TextView)v.findViewById(R.id.STOCK_CODE_TEXT_VIEW);
			try{

				Pattern pattern = Pattern.compile("\\d+");
				Matcher matcher = pattern.matcher(stockTextView.getText());
				
				// A non-zero tag below 1000000 opens the quote tab for menu item 2 with the code
				// passed through SessionStore; for example tag 5 opens quotes. Otherwise, a
				// non-empty code text that is not all digits opens the item 12 tab when it is in
				// the primary list, and a blank empty slot does nothing.
				if((v.getTag() != null && ((Integer) v.getTag()).intValue() != 0 && ((Integer) v.getTag()).intValue() < 1000000))
				{
					SessionStore.getInstance().put("SPECIFY_WATCHLISTS_STOCK_QUOTE", v.getTag());
					
					parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 2) ).performClick();
					
				}else if (!matcher.matches() && !"".equalsIgnoreCase(stockTextView.getText().toString()) ) 
				{					
					if (MenuConfig.isInPrimaryList((short) 12) ) {
						parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 12) ).performClick();
					}
				
				}
			
			}catch (Exception e) {
				// ignored
			}
			
		}
	
}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
	}

	@Override
	public void onTabChanged(String tabId) {		
		// Any tab change rebuilds the toolbar and leaves edit mode, while specifyMode keeps its
		// value.
		showTabContent(tabId);

        editMode = false;
        
        if(WATCHLIST_TAB.equalsIgnoreCase(tabId)){
        	
        	// Going back to the watchlist tab reloads it from preferences and drops all stock
        	// rows, so stale prices are not kept.
        	reloadWatchlist();
           	
			if(stockTable != null) stockTable.removeAllViews();
											
        } else if(SPECIFY_WATCHLIST_TAB.equalsIgnoreCase(tabId)){
			TableLayout stockHeader = (TableLayout)findViewById(R.id.STOCK_HEADER_TABLE);
        		TableRow statusRow = (TableRow)stockHeader.findViewById(R.id.STATUS_ROW);
        		// The status row in the stock header is hidden each time the stock tab opens.
        		statusRow.setVisibility(View.GONE);
        }
		
	}

	private void loadWatchlists(ArrayList<WatchlistRecord> watchlist){
		
		// Each call starts a new thread, so this returns before any rows exist; rows are built by
		// showWatchlists, not here.
		WatchlistListNotifier task = new WatchlistListNotifier(watchlist, watchlistLoader);	
		
		Thread loadWatchlistThread = new Thread(task);
		loadWatchlistThread.start();
		
	}
	
	/**
	 * Rebuilds watchlistTable with one row per record and a footer as the last child, which
	 * updateRowButtons relies on. A null or empty list leaves only the footer, and any open
	 * progress dialog is dismissed at the end.
	 */
	public final void showWatchlists(ArrayList<WatchlistRecord> watchlists) {

		//Clear message and layout
		showMessage(null, false);
		if (watchlistTable != null) 
		{
			watchlistTable.removeAllViews();
			watchlistTable.setStretchAllColumns(true);
		}
		
		if (watchlists != null && !watchlists.isEmpty() )
		{
			//Add watchlists to layout
			if (watchlistTable != null) 
			{
				watchlistTable.removeAllViews();
				watchlistTable.setStretchAllColumns(true);
			}
			
			
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			int rowCount = 0;
			TableRow watchListTableRow; 
			
				for (WatchlistRecord watchlist : watchlists) 
				{
					// Rows alternate between two background colours by row parity.
					watchlistIndexMap.put(watchlist.getCode(), rowCount);
					
					watchListTableRow = new TableRow(this);
					
					if (rowCount % 2 != 0 )
					{	
						watchListTableRow.setBackgroundColor(Color.parseColor("#334053"));
					}
					else
					{
						watchListTableRow.setBackgroundColor(Color.parseColor("#161E2D"));
					}
					

					View watchlistHeaderRow = inflater.inflate(R.layout.row_container, null);

					View watchlistRow = inflater.inflate(R.layout.watchlist_name_row, null);

					TextView watchlistNameTextView = (TextView)watchlistRow.findViewById(R.id.watchlist_name);
					watchlistNameTextView.setTextColor(Color.WHITE);
					//Set Watch List Name
					try {
						
						watchlistNameTextView.setText(watchlist.getText());
						

					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {						
						// The code tag lets delete and row taps find which watchlist a row belongs
						// to.
						watchlistNameTextView.setTag(Integer.valueOf(watchlist.getCode()));						

					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {						
						watchlistRow.setTag(watchlist);						

					} catch (Exception e) {
						e.printStackTrace();
					}
				    
					((RelativeLayout) watchlistHeaderRow).addView(watchlistRow);

					Button deleteButton = (Button)watchlistHeaderRow.findViewById(R.id.DELETE_BUTTON);
					deleteButton.setOnClickListener(BMPWatchlistPageActivity.this);
					deleteButton.bringToFront();
					// Both row buttons start hidden; the edit toggle reveals the click button
					// through updateRowButtons.
					deleteButton.setVisibility(View.GONE);
					
				    Button dragButton = (Button)watchlistHeaderRow.findViewById(R.id.CLICK_BUTTON);
				    dragButton.setOnClickListener(BMPWatchlistPageActivity.this);
				    dragButton.bringToFront();
				    dragButton.setVisibility(View.GONE);
				  
				    watchListTableRow.addView(watchlistHeaderRow);
				    watchListTableRow.setOnClickListener(BMPWatchlistPageActivity.this);

					watchlistTable.addView(watchListTableRow);
					
					rowCount++;
				}
				
			
			
		}

		footerView = LayoutInflater.from(this).inflate(R.layout.table_footer, null);
	    footerView.setOnClickListener(this);

	    watchlistTable.addView(footerView);

	    if(progressDialog != null && progressDialog.isShowing()){
	    	progressDialog.dismiss();
	    }

	}

	private void loadStocks(WatchlistRecord watchlist){
		
		// Same pattern as loadWatchlists: the rows are drawn later by showStocks, after this has
		// returned.
		WatchlistItemNotifier task = new WatchlistItemNotifier(watchlist, stockLoader);
		
		Thread loadStockThread = new Thread(task);		
		loadStockThread.start();
	}
		
	/**
	 * Draws one row per slot, reading values by key 0 to getIntCount()-1, so those keys must all
	 * exist or unboxing the missing value throws. For values {0:5, 1:-1, 2:700} it draws 3 rows,
	 * collects the two formatted codes, sets firstEmptyIndex to 1 and stockCount to 3, then
	 * requests quotes for the two codes.
	 */
	public final void showStocks(WatchlistRecord watchlists) {
		
		//Clear stocks
		if (stockTable != null) 
		{
			stockTable.removeAllViews();
			stockTable.setStretchAllColumns(true);
		}
		if(stockIndexMap != null) stockIndexMap.clear();
		if(stockCodes != null) stockCodes.clear();
		
		stockCount = 0;
		firstEmptyIndex = -1;
		
		//Add stocks to layout
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		int rowCount = 0;
		TableRow stockTableRow; 
		
		while (watchlists.getIntCount() != 0 && watchlists.getIntCount() > rowCount) 
		{		 
			
			stockTableRow = new TableRow(this);
			// Every slot is indexed, empty ones too, under its formatted code.
			stockIndexMap.put(formatCode(watchlists.getIntValues().get(rowCount)),rowCount);
			
			if (rowCount % 2 != 0 )
			{
				
				stockTableRow.setBackgroundColor(Color.parseColor("#334053"));
			}
			else
			{
				stockTableRow.setBackgroundColor(Color.parseColor("#161E2D"));
			}
			
			View specifyWatchlistHeaderRow = inflater.inflate(R.layout.row_container, null);

			View specifyWatchlistRow = inflater.inflate(R.layout.stock_row, null);
			
			TextView stockCodeTextView 		= (TextView)specifyWatchlistRow.findViewById(R.id.STOCK_CODE_TEXT_VIEW);
			TextView stockNameTextView 	= (TextView)specifyWatchlistRow.findViewById(R.id.STOCK_NAME_TEXT_VIEW);
			TextView stockPriceTextView 		= (TextView)specifyWatchlistRow.findViewById(R.id.STOCK_PRICE_TEXT_VIEW);
			TextView stockVolumeTextView 		= (TextView)specifyWatchlistRow.findViewById(R.id.STOCK_CHANGE_TEXT_VIEW);
			
			//Set Stock Code
			if (watchlists.getIntValues().get(rowCount) > 0 )
			{
				String recordCode = formatCode(watchlists.getIntValues().get(rowCount));
				stockCodes.add(recordCode);
				
				try {
					stockCodeTextView.setText(recordCode);
					stockCodeTextView.setTag(recordCode);
				} catch (NumberFormatException nfe) {
					stockCodeTextView.setText("");
				} catch (Exception e) {
					stockCodeTextView.setText("");
				}
				
				//Clear name, price and change
				stockNameTextView.setText("");
				stockPriceTextView.setText("");
				stockVolumeTextView.setText("");
				
				stockTableRow.setTag(Byte.valueOf((byte)0));
				
			}else {
				
				if(firstEmptyIndex == -1){	
					firstEmptyIndex = rowCount;
				}
				stockCodeTextView.setText("");
				stockNameTextView.setText("");
				stockPriceTextView.setText("");
				stockVolumeTextView.setText("");
				
				stockTableRow.setTag(Byte.valueOf((byte)1));
				
			}
			
			((TableRow)specifyWatchlistRow.findViewById(R.id.STOCK_DETAIL_ROW)).setVisibility(View.GONE);
				
			((RelativeLayout) specifyWatchlistHeaderRow).addView(specifyWatchlistRow);
			
			Button deleteButton = (Button)specifyWatchlistHeaderRow.findViewById(R.id.DELETE_BUTTON);
			deleteButton.setOnClickListener(BMPWatchlistPageActivity.this);
			deleteButton.bringToFront();
			
		    Button dragButton = (Button)specifyWatchlistHeaderRow.findViewById(R.id.CLICK_BUTTON);
		    dragButton.setOnClickListener(BMPWatchlistPageActivity.this);
		    dragButton.bringToFront();
		    
		    if(SPECIFY_MODE_NORMAL == specifyMode)
		    {
		    	 deleteButton.setVisibility(View.GONE);
		    	 dragButton.setVisibility(View.GONE);
		    }else if(SPECIFY_MODE_DELETE == specifyMode){
		    	 deleteButton.setVisibility(View.GONE);
		    	 // In delete mode the click button shows for any non-zero value, so slots marked
		    	 // -1 also get one.
		    	 if(watchlists.getIntValues().get(rowCount) != 0){
		    		 dragButton.setVisibility(View.VISIBLE);
		    	 }else{
		    		 dragButton.setVisibility(View.GONE);		    		 
		    	 }
		    }    
			
			// The raw code tag is what onClick reads when a stock row is tapped.
			specifyWatchlistHeaderRow.setTag(watchlists.getIntValues().get(rowCount));
			specifyWatchlistHeaderRow.setOnClickListener(this);
			
			stockTableRow.addView(specifyWatchlistHeaderRow);
				
			stockTable.addView(stockTableRow);
			
			rowCount++;
		}
		
		footerView = LayoutInflater.from(this).inflate(R.layout.table_footer, null);
	    footerView.setOnClickListener(this);

	    // The footer must stay the last child, since clearStockPrices and updateRowButtons skip
	    // the final child.
	    stockTable.addView(footerView);
	    
	    

		((TextView)this.findViewById(R.id.SPECIFY_WATCHLIST_TITLE)).setText(getResources().getString(R.string.SPECIFY_WATCHLIST));
		
		stockCount = rowCount;
		
		// Request Quotes
		requestQuotes(stockCodes);
		
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}	    
	}
	
	/**
	 * Format style 1 gives the text used as map key, display text and quote request code;
	 * persistWatchlist parses it back with Integer.parseInt, which throws unless the text is a
	 * plain integer.
	 */
	private static String formatCode(int code)
	{
		return PriceFormatter.getInstance().format(1, code);
	}
	
	private void requestQuotes(ArrayList<String> stockCodes)
	{
		// Four quote fields are requested for each code in a single request; failures are printed
		// and dropped, so no rows update.
		ArrayList<String> fields = new ArrayList<String>();
		fields.add("A1");
		fields.add("Q3");
		fields.add("Q11");
		fields.add("Q12");
		
		RequestDispatcher rDispatcher = RequestDispatcher.getInstance();
		try
		{
			rDispatcher.sendCodeListRequest(SessionManager.getInstance().getBrokerId(), 
													LanguageCode.getLanguage(languageCode), 
													stockCodes, 
													fields,
													"HK");
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (LibraryNotLoadedException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates a record with the name and no stocks; initDefaultWatchlist stores it only when no
	 * name is stored yet.
	 */
	public final void setWatchlistName(String watchlistName){
		
		WatchlistRecord watchlist = new WatchlistRecord();	
		
		watchlist.setText(watchlistName);
		initDefaultWatchlist(watchlist);
					
	}
	
	public final void addStock(int stockCode)
	{
		if(currentWatchlist != null)
		{

				// Checks run in order: a duplicate code shows a toast, then the first empty slot
				// is refilled, then a new slot is appended while fewer than 20 are drawn; at 20
				// drawn with no gap the full toast shows. Both toasts use the context stored in
				// SessionStore. Nothing happens when no watchlist is current.
				if(currentWatchlist.getIntValues() != null && currentWatchlist.getIntValues().containsValue(stockCode))
				{
					Toast.makeText((Context)SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"), getText(R.string.STOCK_ALREADY_ADDED), Toast.LENGTH_SHORT).show();
					
				}else if(firstEmptyIndex != -1){ 
					currentWatchlist.putInt(firstEmptyIndex, stockCode);					
					persistWatchlist(currentWatchlist, false);
					
					
				}else if(stockCount < 20) {
					if(currentWatchlist.getIntValues() == null){
						// Appending uses getIntCount() as the next key, which matches the 0-based
						// keys showStocks reads.
						currentWatchlist.putInt(currentWatchlist.getIntCount(), stockCode);
						persistWatchlist(currentWatchlist, false);
					}else if(!currentWatchlist.getIntValues().containsValue(stockCode)){
						currentWatchlist.putInt(currentWatchlist.getIntCount(), stockCode);
						persistWatchlist(currentWatchlist, false);
					}

				}else{
					Toast.makeText((Context)SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"), getText(R.string.WATCHLIST_FULL), Toast.LENGTH_SHORT).show();
				}
		}

	}
	
	/**
	 * Blanks name, price and change in every row but the last child, which is the footer, and
	 * hides the status message.
	 */
	private void clearStockPrices(){
		if (stockTable != null && stockTable.getChildCount() > 1) {
						
			for (int i = 0; i < stockTable.getChildCount()-1; i++) {
				final TableRow tempLayout = (TableRow) stockTable.getChildAt(i);
				
				//Clear stock name
				TextView stockNameTextView = (TextView)tempLayout.findViewById(R.id.STOCK_NAME_TEXT_VIEW);
				stockNameTextView.setText("");
						
				//Clear stock price
				TextView stockPriceTextView = (TextView)tempLayout.findViewById(R.id.STOCK_PRICE_TEXT_VIEW);
				stockPriceTextView.setText("");
				
				//Clear stock change
				TextView stockChangeTextView = (TextView)tempLayout.findViewById(R.id.STOCK_CHANGE_TEXT_VIEW);
				stockChangeTextView.setText("");
								
			}
			
			showMessage(null, false);
		}
	}

	@Override
	public final void onBalance(AccountSession aSession) {
		// Replies are used only when they carry securities and rows are indexed; RowUpdater is
		// posted so the row work runs on the main thread.
		if (aSession.getSecurities() != null && aSession.getSecurities().size() > 0 && stockIndexMap != null && !stockIndexMap.isEmpty()) 
		{
			handler.post(new RowUpdater(this, aSession));
		}
	}

	/** Shows when the prices on screen were updated. */
	static void showUpdateTime(BMPWatchlistPageActivity activity, String date, String time) {
		// Sent as a non-error, so the message prefix is used.
		activity.showMessage(date + " " + time, false);
	}

	/**
	 * Static helpers that take the activity as an argument let callers without instance access
	 * reach the private showMessage.
	 */
	static void showStatusMessage(BMPWatchlistPageActivity activity, String content, boolean error) {
		activity.showMessage(content, error);
	}
	
	private void showMessage(String content, boolean error) 
	{
		// Null hides the status view; otherwise the text gets the error or message prefix and the
		// view is shown.
		if (content != null) 
		{
			if (error)
				statusView.setText(getText(R.string.ERROR_PREFIX) + content);
			else
				statusView.setText(getText(R.string.MESSAGE_PREFIX) + content);
				
			statusView.setVisibility(View.VISIBLE);
		}
		else
		{
			statusView.setVisibility(View.GONE);			
		}
	}

	static void updateStockRow(BMPWatchlistPageActivity activity, int rowIndex, SecurityInfo quote) {
		try {
			if (quote != null) {
				// rowIndex is a child index of stockTable, and it matches the slot index because
				// showStocks adds rows in slot order.
				View row = activity.stockTable.getChildAt(rowIndex);

				TextView stockNameTextView = (TextView)row.findViewById(R.id.STOCK_NAME_TEXT_VIEW);
				try {
					stockNameTextView.setText(quote.getName());
				} catch (Exception e) {
					e.printStackTrace();
					stockNameTextView.setText("");
				}

				((TextView)row.findViewById(R.id.STOCK_CODE_TEXT_VIEW)).setText(quote.getCode());

				TextView stockPriceTextView = (TextView)row.findViewById(R.id.STOCK_PRICE_TEXT_VIEW);
				stockPriceTextView.setText(PriceFormatter.getInstance().format(2, quote.getLastPrice()));
				stockPriceTextView.setTextColor(Color.parseColor("#99D9FF"));

				//change and change percentage, e.g. "0.10(1.00%)"
				TextView stockChangeTextView = (TextView)row.findViewById(R.id.STOCK_CHANGE_TEXT_VIEW);
				// The change text is left blank when formatter style 3 returns null or empty;
				// otherwise the percent from style 4 is appended in brackets.
				if (PriceFormatter.getInstance().format(3, quote.getChange()) != null) {
					if (!"".equals(PriceFormatter.getInstance().format(3, quote.getChange()))) {
						String change = PriceFormatter.getInstance().format(3, quote.getChange());
						stockChangeTextView.setText(change + "(" + PriceFormatter.getInstance().format(4, quote.getChangePercent()) + "%)");
					} else {
						stockChangeTextView.setText("");
					}
				} else {
					stockChangeTextView.setText("");
				}

				// The colour follows the sign of the change, with zero using the unchanged colour.
				if (quote.getChange() > 0.0F) {
					stockChangeTextView.setTextColor(Color.parseColor(PriceColors.UP));
				} else if (quote.getChange() < 0.0F) {
					stockChangeTextView.setTextColor(Color.parseColor(PriceColors.DOWN));
				} else {
					stockChangeTextView.setTextColor(Color.parseColor(PriceColors.UNCHANGED));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void reloadWatchlist() {		


		String watchlistName = PreferenceStore.getString(this, SessionToken.token, AppConfig.getInstance().getLoginId() + "|BMP_WATCHLIST_NAME_KEY", "");

		// With a stored name there is exactly one watchlist, under code 0, and the add button is
		// hidden so no second one can be created; with no name an empty list is drawn, the add
		// button shown and the popup dismissed.
		if (!"".equals(watchlistName)){
			PreferenceStore.putInt(this, SessionToken.token, AppConfig.getInstance().getLoginId() + "|DEFAULT_PORTFOLIO", 0);
				
			WatchlistRecord watchlist = new WatchlistRecord();
			watchlist.setSortKey(0);
			watchlist.setCode(0);
			watchlist.setText(watchlistName);
			
			ArrayList<WatchlistRecord> watchLists = new ArrayList<WatchlistRecord>();
			watchLists.add(watchlist);
			
			loadWatchlists(watchLists);
						
			//hide button
			actionButton.setVisibility(View.GONE);
					
		} else {
			
			
			
			PreferenceStore.putInt(this, SessionToken.token, AppConfig.getInstance().getLoginId() + "|DEFAULT_PORTFOLIO", -1);
			
			ArrayList<WatchlistRecord> watchLists = new ArrayList<WatchlistRecord>();
			
			loadWatchlists(watchLists);

			handler.post(new DismissPopupRunnable(this));

			actionButton.setVisibility(View.VISIBLE);
			
		}
		
	}
	
	/**
	 * Writes the name and the encoded content, which already skips non-positive codes. With
	 * editMode true, the record is rebuilt from currentWatchlist rather than wl, keeping positive
	 * codes under keys 0 upward: {0:5, 1:-1, 2:700} becomes {0:5, 1:700}. The result becomes
	 * currentWatchlist and is redrawn. The parameter hides the editMode field.
	 */
	private void persistWatchlist(WatchlistRecord wl, Boolean editMode) {
        PreferenceStore.putString(this, SessionToken.token, AppConfig.getInstance().getLoginId() + "|BMP_WATCHLIST_NAME_KEY", wl.getText());
        PreferenceStore.putString(this, SessionToken.token, AppConfig.getInstance().getLoginId() + "|BMP_WATCHLIST_CONTENT_KEY", encodeContent(wl));
        
        if(editMode){
			//Rebuild the watchlist without the removed stocks
			WatchlistRecord watchlist = new WatchlistRecord();
			watchlist.setSortKey(0);
			watchlist.setCode(0);

			int index=0;
			int count = this.currentWatchlist.getIntValues().size();
			
			for(int i = 0;count > i;i++)
			{
				if(this.currentWatchlist.getIntValues().get(i) > 0)
				{
					// Codes pass through formatCode and back through parseInt.
					watchlist.putInt(index, Integer.parseInt(formatCode(this.currentWatchlist.getIntValues().get(i)))); 
					index++;					
				}
			}
			watchlist.setText(PreferenceStore.getString(this, SessionToken.token, AppConfig.getInstance().getLoginId() + "|BMP_WATCHLIST_NAME_KEY", ""));
			
			wl = watchlist;
        	
        }
        
        if(wl != null){
        	currentWatchlist = wl;
        	loadStocks(wl);
        }
    }
	
	/**
	 * Builds the record from the stored content and name under code 0. With no stored name it
	 * names the record "bmp_watchlist", which initDefaultWatchlist then stores because no name
	 * exists yet, and posts the popup close.
	 */
	private void loadCurrentWatchlist() {
        String wlStr = PreferenceStore.getString(this, SessionToken.token, AppConfig.getInstance().getLoginId() + "|BMP_WATCHLIST_CONTENT_KEY", "");
        
        WatchlistRecord watchlist = decodeContent(new WatchlistRecord(), wlStr);
        watchlist.setSortKey(0);
		watchlist.setCode(0);
		watchlist.setText(PreferenceStore.getString(this, SessionToken.token, AppConfig.getInstance().getLoginId() + "|BMP_WATCHLIST_NAME_KEY", ""));
        
        if(!watchlist.getText().equals("")){
        	currentWatchlist = watchlist;
			loadStocks(watchlist);

        }else{
                watchlist.setText("bmp_watchlist");
                initDefaultWatchlist(watchlist);
				currentWatchlist = watchlist;
				
				loadStocks(watchlist);
				

				handler.post(new ClosePopupRunnable(this));
				
        }
    }
    
    /**
     * Writes name, default index and content only when no name is stored yet. Otherwise it does
     * nothing, so setWatchlistName cannot replace an existing watchlist.
     */
    private void initDefaultWatchlist(WatchlistRecord wl) {
        //Store default watchlist if none exist
    	boolean watchlistNameKeyDefaultValue = "".equals(PreferenceStore.getString(this, SessionToken.token, AppConfig.getInstance().getLoginId() + "|BMP_WATCHLIST_NAME_KEY", ""));
                        
        // Storing the name first means the reloadWatchlist call below finds it and draws the
        // watchlist row.
        if(watchlistNameKeyDefaultValue){

            PreferenceStore.putString(this, SessionToken.token, AppConfig.getInstance().getLoginId() + "|BMP_WATCHLIST_NAME_KEY", wl.getText());
            PreferenceStore.putInt(this, SessionToken.token, AppConfig.getInstance().getLoginId() + "|DEFAULT_PORTFOLIO", 0);
            
            PreferenceStore.putString(this, SessionToken.token, AppConfig.getInstance().getLoginId() + "|BMP_WATCHLIST_CONTENT_KEY", encodeContent(wl));
            
			//hide button
			actionButton.setVisibility(View.GONE);
			
			//reload wl
	    	reloadWatchlist();
			
        }
    }
    
    // Encodes the positive stock codes as "index,code;" pairs
    private static String encodeContent(WatchlistRecord wl) {
        String result = "";
        String reSplit = ";";
        String splitItem = ",";
        
        // A record without values encodes to an empty string.
        if(null != wl.getIntValues()) {

        	int count = wl.getIntValues().size();
        	
            int index=0;
            // Only positive codes are written and indexes are renumbered from 0 in entrySet order,
            // so {0:5, 1:-1, 2:700} gives "0,5;1,700;".
            for (Map.Entry<Integer, Integer> entry : wl.getIntValues().entrySet()) {
    			
    			if(entry.getValue()>0){
	    			result += Integer.toString(index)+splitItem+Integer.toString(entry.getValue())+reSplit;
	    			index++;
    			}
    			
    		}
        }
        
        return result;
    }
    
    private static WatchlistRecord decodeContent(WatchlistRecord wl, String content) {
        
        // An empty string leaves the record without values.
        if(!"".equals(content)){
        	
        	String repSplit = ";";
            String splitItem = ",";
                    	
            // String.split drops the trailing empty item, so "0,5;1,700;" yields two pairs, put as
            // 0 to 5 and 1 to 700.
            String[] contentItems = content.split(repSplit);
            
            for (int i = 0; i < contentItems.length; i++) {
                if(!"".equals(contentItems[i])){
                    String[] detail = contentItems[i].split(splitItem);  
                    // A pair that is missing a comma or is not numeric is printed and skipped, and
                    // the remaining pairs are still loaded.
                    try {
            			wl.putInt(Integer.parseInt(detail[0]), Integer.parseInt(detail[1]));
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
                }
            }
        	
        }
		
        return wl;
    }
	
}
