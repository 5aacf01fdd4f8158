/*
 * Shows two tabs, one listing the user's watchlists and one listing the stocks in a selected
 * watchlist, with live quote fields filled into the stock rows. onResume registers the screen as
 * ticker, refresh and watchlist listener under a subscription id and asks WatchlistManager for the
 * watchlists; onPause removes those listeners and releases the id. The watchlist table is built by
 * showWatchlists and the stock table by showStocks; work that starts on other threads, such as
 * notifyChanged and loadQuotes, hands the data to notifier runnables together with a handler
 * object. Quotes arriving in onQuote are posted through uiHandler to the UI thread, and
 * codeToRowIndex maps a symbol to its row index. A single onClick serves header buttons, row
 * buttons and rows, branching on view id and the current tab tag, while editMode and watchlistMode
 * decide which buttons show.
 */
package com.evvevik.gui.snapshot.watchlist.activity;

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
import android.view.animation.Animation;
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

import com.evvevik.marketdata.listener.RefreshListener;
import com.evvevik.marketdata.listener.TickerListener;
import com.evvevik.marketdata.language.LanguageCode;
import com.evvevik.marketdata.manager.ListenerDispatcher;
import com.evvevik.marketdata.manager.MarketDataStore;
import com.evvevik.marketdata.manager.RequestManager;
import com.evvevik.util.store.PreferenceStore2;
import com.evvevik.d.model.LocalIndexList;
import com.evvevik.d.model.StockList;
import com.evvevik.d.model.StockRow;
import com.evvevik.session.SessionManager;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.buttons.ToolbarButtonFactory;
import com.evvevik.gui.disclaimer.DisclaimerDialog2;
import com.evvevik.gui.model.PriceColors;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.snapshot.watchlist.dialog.CreateWatchlistDialog;
import com.evvevik.gui.snapshot.watchlist.dialog.LotSizeDialog;
import com.evvevik.gui.snapshot.watchlist.handler.WatchlistItemHandler;
import com.evvevik.gui.snapshot.watchlist.handler.WatchlistListHandler;
import com.evvevik.gui.snapshot.watchlist.task.WatchlistItemNotifier;
import com.evvevik.gui.snapshot.watchlist.task.WatchlistListNotifier;
import com.evvevik.gui.view.ScrollableRadioTabs;
import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.util.common.PriceFormatter;
import com.evvevik.util.helper.AndroidHelper;
import com.evvevik.util.listener.ActivityCloseListener;
import com.evvevik.watchlist.WatchlistCallback;
import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.h.listener.WatchlistListener;
import com.evvevik.h.manager.WatchlistManager;
import com.evvevik.h.manager.WatchlistRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SnapshotWatchlistPageActivity extends MTActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, TabHost.OnTabChangeListener, TickerListener, RefreshListener, WatchlistListener, WatchlistCallback, ActivityCloseListener
{
   	/**
   	 * Radio group returned by toolbar.setItems; it is replaced on every onResume, so this listener
   	 * must be attached again each time.
   	 */
   	private RadioGroup subMenuGroup;
	
	//Header members
	private ScrollableRadioTabs toolbar;
	/**
	 * The view with id 100 inside the header buttons built in refreshData; it shows the list title
	 * or the name of the opened watchlist.
	 */
	private TextView titleHeader;
	private Button actionButton;
	
	//Disclaimer 
	private View footerView;
	
	//Body Members
	private TextView messageView;
	/**
	 * Has two tabs, tagged "watchlists_name" and "specify_watchlist"; most branches in onClick and
	 * updateRowButtons compare these tag strings.
	 */
	private TabHost watchlistTabHost;
	/**
	 * Holds one TableRow per watchlist followed by the disclaimer footer as its last child, which
	 * is why the row loops stop one child early.
	 */
	private TableLayout watchlistTable;
	/**
	 * Passed with the watchlist snapshot to WatchlistListNotifier in notifyChanged.
	 */
	private WatchlistListHandler watchlistLoader;
	/**
	 * Holds one row per watchlist slot, then the footer; row index equals slot index, which
	 * updateStockRow relies on.
	 */
	TableLayout specifyTable;
	/**
	 * Passed with the record to WatchlistItemNotifier in loadQuotes.
	 */
	private WatchlistItemHandler quoteLoader;
	/**
	 * Created in onCreate on the main thread, so runnables posted from listener callbacks run on
	 * the UI thread.
	 */
	private Handler uiHandler = null;
	
	/**
	 * Whether the detail rows of the stock table are shown; restored from preferences in initViews
	 * and saved when button 106 toggles it.
	 */
	private boolean showDetail;
	/**
	 * Toggled by button 103 and reset to false on pause and on every tab change; while true, row
	 * taps are not handled.
	 */
	private boolean editMode;
	/**
	 * Static, so the value is shared by every instance of this activity. 1 is the normal stock
	 * view and 2 the editing one; it picks header button set 11 or 12 and whether edit buttons
	 * show on filled slots.
	 */
	private static short watchlistMode = 1;
	/**
	 * -1 means no id is held; one is taken from PreferenceStore2 in onResume and released in
	 * onPause.
	 */
	private byte subscriptionId = -1;
	
	/**
	 * Watchlist code to row position in watchlistTable, filled by showWatchlists and cleared on
	 * resume.
	 */
	private HashMap<Integer, Integer> idToRowIndex;
	/**
	 * Symbol string to slot index of selectedWatchlist; the stock delete button uses it to find
	 * the slot to zero, and onQuote posts nothing while it is empty.
	 */
	HashMap<String, Integer> codeToRowIndex;
	/**
	 * The record shown in the stock tab; set by onRecordUpdated and onRecordSaved, and edited in
	 * place by delete and addStockById before being sent back.
	 */
	private WatchlistRecord selectedWatchlist;
	/**
	 * Number of slots rendered by the last showStocks; addStockById appends only while this is
	 * below 20.
	 */
	private int rowCount;
	/**
	 * Index of the first slot with value 0, or -1 if none; addStockById fills this slot before
	 * appending a new one.
	 */
	private int firstEmptyIndex;
	/**
	 * Null when no dialog is open; showLoadingDialog creates one only when null, so repeated calls
	 * do not stack dialogs.
	 */
	ProgressDialog loadingDialog;

	/**
	 * Read from the intent extra "parent_tab" in resumeSession; supplies the header, footer and
	 * enclosing tab activity.
	 */
	private TabHolder parentTab;
	private TabHost mainTabHost;
	/**
	 * Maps history ids to stock codes for getSymbolName; null until MarketDataStore has data, then
	 * replaced on each onRefresh.
	 */
	private LocalIndexList nameLookup;
	
	public SnapshotWatchlistPageActivity()
    {
        // The same id 203 is registered with EventBus in onResume.
        super((short)203);
    }

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		// The layout is set before super.onCreate, so any findViewById reached from the base
		// class's creation already sees these views.
		setContentView(R.layout.snapshot_watchlist_page);
		super.onCreate(savedInstanceState);
		
		// A Handler made here binds to the main looper, which is what lets UpdateRowsRunnable and
		// the other posted runnables touch views.
		uiHandler = new Handler();
    }
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
    public void onResume()
    {
		EventBus.getInstance().register(Short.valueOf((short)203), this);
		
		// Default index 1 maps to languageCode 2 in refreshLocalizedViews; that code is sent with
		// every quote request.
		langIndex = PreferenceStore.getInt(this, SessionToken.token, "LANG", 1);
		refreshLocalizedViews();
		
		// Updates the sub menu
        Short[] ids = { (short)28, (short)29, (short)30, (short)32 };
        // The sub menu items are rebuilt on every resume, so the listener below is attached to the
        // new group.
        subMenuGroup = toolbar.setItems(ids);
        subMenuGroup.setOnCheckedChangeListener(this);
        
		// The lookup is taken once from MarketDataStore; if it is still missing and the user may
		// watch stocks, a loading dialog covers the wait until onRefresh supplies it.
		if(nameLookup == null)
		{
			LocalIndexList nm = MarketDataStore.getInstance().getQuote();
			if(nm != null)
			{
				nameLookup = nm;
			}
			else
			{
				if(SessionManager.getInstance().getPermissions().contains("MT_STOCK_WATCH"))
				{
					showLoadingDialog();
				}
			}
		}
		
		// The listener is detached while the check is cleared, because a check change would run
		// onCheckedChanged and switch to another tab.
		if(subMenuGroup != null && subMenuGroup.getChildCount() > 0)
		{
			subMenuGroup.setOnCheckedChangeListener(null);
			subMenuGroup.clearCheck();
			subMenuGroup.setOnCheckedChangeListener(this);
		}	

		// Clearing the maps means onQuote posts nothing for rows from an earlier visit until
		// showStocks rebuilds them.
		if(idToRowIndex != null)
			idToRowIndex.clear();

		if(codeToRowIndex != null)
			codeToRowIndex.clear();
		
		if(stockCodes != null)
			stockCodes.clear();
		
		super.onResume();
		
		// All market and watchlist listeners depend on this permission; without it the screen
		// registers nothing and loads nothing.
		if(SessionManager.getInstance().getPermissions().contains("MT_STOCK_WATCH"))
		{
			// An id still held from earlier is reused; onPause sets it back to -1 so that the next
			// resume takes a fresh one.
			if(subscriptionId == -1)
				subscriptionId = PreferenceStore2.getInstance().nextId();
			
			ListenerDispatcher.getInstance().addTickerListener(subscriptionId, this);
			MarketDataStore.getInstance().addRefreshListener(this);
			WatchlistManager.getInstance().addListener(subscriptionId, this);
			
			showLoadingDialog();
			// Every resume starts on the list tab; if the stock tab was open, the switch also
			// fires onTabChanged, which makes its own loadWatchlists request.
			if(watchlistTabHost != null)
			{
				watchlistTabHost.setCurrentTabByTag("watchlists_name");
				WatchlistManager.getInstance().loadWatchlists();
			}
		}
    }
	
	@Override
	public void onPause()
	{		
		EventBus.getInstance().unregister(Short.valueOf((short)203));
		// Blanks the quote fields while the screen is hidden, so stale prices are not shown on
		// return.
		clearStockValues();
		
		ListenerDispatcher.getInstance().removeTickerListener(subscriptionId);
		PreferenceStore2.getInstance().releaseId(subscriptionId);
		MarketDataStore.getInstance().removeRefreshListener(this);
		WatchlistManager.getInstance().removeListener(subscriptionId);
		
		// Must follow releaseId, because the released value was still needed for the remove calls
		// above.
		subscriptionId = -1;
		
		editMode = false;
		// Since the field is static, this resets edit state for any later instance as well.
		watchlistMode = 1;
		
		super.onPause();
	}
	
	@Override
	public final void closeActivity()
    {
        // Called through ActivityCloseListener so that other code can close this screen.
        finish();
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
	protected final void initViews()
	{
		// Setup toolbar
		View toolbarView = findViewById(R.id.sub_menu);
        toolbar = new ScrollableRadioTabs(this, toolbarView);
        
        messageView = (TextView)findViewById(R.id.message_text);	  
	    messageView.setText("");
		
		watchlistTabHost = (TabHost)findViewById(R.id.watchlist_tabhost);	
    	// setup is required before tabs can be added to a TabHost taken from a layout rather than
    	// a TabActivity.
    	watchlistTabHost.setup();
    	
    	// Tabs and the tab listener are added only when the widget has none, so a second initViews
    	// does not duplicate them.
    	if(watchlistTabHost != null && watchlistTabHost.getTabWidget().getChildCount() == 0)
        {	
	        TabHost.TabSpec spec;
	        
	        spec = watchlistTabHost.newTabSpec("watchlists_name");
	        spec.setContent(R.id.watchlist_names_tab);
	        spec.setIndicator("Watchlist Name");     
	        
	        watchlistTabHost.addTab(spec);  
	        
	        spec = watchlistTabHost.newTabSpec("specify_watchlist");
	        spec.setContent(R.id.specify_watchlist_tab);
	        spec.setIndicator("Specify Watchlist");     
	        
	        watchlistTabHost.addTab(spec);   
	        
	        watchlistTabHost.setOnTabChangedListener(this);
        }
    	
    	editMode = false;
    	watchlistTable = (TableLayout)findViewById(R.id.watchlist_names_table);
    	watchlistLoader = new WatchlistListHandler(this);
    	specifyTable = (TableLayout)findViewById(R.id.specify_watchlist_table);
    	quoteLoader = new WatchlistItemHandler(this);
    	// Detail rows are hidden unless the user turned them on earlier with button 106.
    	showDetail = PreferenceStore.getBoolean(this, SessionToken.token, "SPECIFY_WATCHLIST_SHOW_DETAIL", false);
    	    	
    	// Fresh maps and counters; rowCount 0 and firstEmptyIndex -1 mean no watchlist is loaded
    	// yet.
    	idToRowIndex = new HashMap<Integer, Integer>();
    	codeToRowIndex = new HashMap<String, Integer>();
    	stockCodes = new ArrayList<String>();
    	rowCount = 0;
    	firstEmptyIndex = -1;
	}
	
	@Override
	protected final void resumeSession()
	{
		//Extract intent data
		parentTab = (TabHolder)getIntent().getSerializableExtra("parent_tab");
		// mainTabHost is later used by onCheckedChanged to switch the outer screen.
		mainTabHost = parentTab.getActivity().getTabHost();
		
		// The footer of the parent tab is shown when the user has either of these two permissions
		// and hidden otherwise.
		if(SessionManager.getInstance().getPermissions().contains("MT_TELETEXT"))
		{
			parentTab.getFooter().setVisibility(View.VISIBLE);
		}
		else if(SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I"))
		{
			parentTab.getFooter().setVisibility(View.VISIBLE);
		}
		else
		{
			parentTab.getFooter().setVisibility(View.GONE);
		}
	}
	
	@Override
	protected final void refreshData()
	{
		//Add all header buttons
	    View parentView = parentTab.getHeader();
	    ((RelativeLayout)parentView).removeAllViewsInLayout();
        // The header is emptied and rebuilt with button set 9; loadTabContent later adds
        // tab-specific buttons to this same header without clearing it.
        titleHeader = (TextView)ToolbarButtonFactory.getInstance().buildButtons(this, parentView, (short)9, this).findViewById(100);
	}
	
	private void loadTabContent(String tabId)
	{
		View parentView = parentTab.getHeader();
		// The list tab uses button set 10; the stock tab uses set 11 or 12 depending on
		// watchlistMode.
		if("watchlists_name".equalsIgnoreCase(tabId))
    	{
			ToolbarButtonFactory.getInstance().buildButtons(this, parentView, (short)10, this);
    	}
    	else if("specify_watchlist".equalsIgnoreCase(tabId))
    	{
    		if(watchlistMode == 1)
    		{
    			ToolbarButtonFactory.getInstance().buildButtons(this, parentView, (short)11, this);
    		}
    		else if(watchlistMode == 2)
    		{
    			ToolbarButtonFactory.getInstance().buildButtons(this, parentView, (short)12, this);
    		}
    	}
	}
	
	private void updateDetailVisibility()
	{
		TableLayout watchlistFixed = (TableLayout)findViewById(R.id.specify_watchlist_header);
		TableRow detailRows = (TableRow)watchlistFixed.findViewById(R.id.header_detail_row);
		
		// Keeps the column header's detail row in step with the per-row detail rows that
		// showStocks and button 106 set.
		if(showDetail)
		{
			detailRows.setVisibility(View.VISIBLE);
		}
		else
		{
			detailRows.setVisibility(View.GONE);
		}	
	}
	
	private void updateRowButtons(TableLayout tableLayout)
	{
		// Needs more than one child because the last child is the footer; the loop never touches
		// it.
		if(tableLayout != null && tableLayout.getChildCount() > 1)
    	{
			for(int i=0; i<tableLayout.getChildCount()-1; i++)
	    	{
	    		View row = tableLayout.getChildAt(i);
	    		// In the stock tab only rows tagged 0 (filled slots) get their edit button
	    		// toggled; empty slots tagged 1 keep theirs hidden.
	    		if("specify_watchlist".equalsIgnoreCase(watchlistTabHost.getCurrentTabTag()))
	    		{
	    			if(row.getTag() != null && ((Byte)row.getTag()).byteValue() == 0)
	    			{
	    				Button primaryButton = (Button)row.findViewById(R.id.edit_button);
	    				
	    				// Any running animation is cleared first, so the visibility change is not
	    				// undone by an open or close animation still playing.
	    				primaryButton.clearAnimation();
		    			if(primaryButton.getVisibility() == View.VISIBLE )
		    			{	
		    				primaryButton.setVisibility(View.GONE);
			    		}
			    		else if(primaryButton.getVisibility() == View.GONE)
			    		{
			    			primaryButton.setVisibility(View.VISIBLE);
						}	
		    			
		    			Button secondaryButton = (Button)row.findViewById(R.id.delete_button);
	    				
	    				// The delete button is only ever hidden here
	    				secondaryButton.clearAnimation();
		    			if(secondaryButton.getVisibility() == View.VISIBLE )
		    			{	
		    				secondaryButton.setVisibility(View.GONE);
			    		}
	    			}
	    			else
	    			{
	    				if(row.getTag() != null)
	    				{
	    					Byte t = (Byte)row.getTag();
	    				}
	    			}		    			 	
	    		}
	    		else if("watchlists_name".equalsIgnoreCase(watchlistTabHost.getCurrentTabTag()))
	    		{
	    			// In the list tab every row is a watchlist, so every edit button is toggled.
	    			Button primaryButton = (Button)row.findViewById(R.id.edit_button);
    				
    				primaryButton.clearAnimation();
	    			if(primaryButton.getVisibility() == View.VISIBLE )
	    			{	
	    				primaryButton.setVisibility(View.GONE);
		    		}
		    		else if(primaryButton.getVisibility() == View.GONE)
		    		{
		    			primaryButton.setVisibility(View.VISIBLE);
					}	
	    			
	    			Button secondaryButton = (Button)row.findViewById(R.id.delete_button);
    				
    				// The delete button is only ever hidden here
    				secondaryButton.clearAnimation();
	    			if(secondaryButton.getVisibility() == View.VISIBLE )
	    			{	
	    				secondaryButton.setVisibility(View.GONE);
		    		}
	    		}
	    	}
    	}
    }
	
	private void setRowClickListeners(TableLayout tableLayout)
	{
		// Only TableRow children are touched; in edit mode the listener is removed so a tap cannot
		// open a watchlist while its buttons are showing.
		if(tableLayout != null && tableLayout.getChildCount() != 0)
    	{
    		for(int i=0; i<tableLayout.getChildCount(); i++)
        	{   
        		if(tableLayout.getChildAt(i) instanceof TableRow)
        		{
        			TableRow row = ((TableRow)(tableLayout.getChildAt(i)));
        			
        			if(editMode)
        			{	
        				row.setOnClickListener(null);  
        			}
        			else
        			{
        				row.setOnClickListener(this);
        			}		  
        		}
        	}	
    	}
	}
	
	private void showLoadingDialog()
	{
		// Creates a dialog only when none is held; dismissLoadingDialog or the show methods close
		// it later.
		if(loadingDialog == null)
			loadingDialog = AndroidHelper.showProgressDialog(this, getText(R.string.loading).toString()); 
	}
	
	/**
	 * Static and package-private so that a runnable holding the activity can close the dialog; the
	 * field is nulled so the next showLoadingDialog creates a new one.
	 */
	static void dismissLoadingDialog(SnapshotWatchlistPageActivity activity)
	{
		if(activity.loadingDialog != null)
		{
			AndroidHelper.dismissDialog(activity.loadingDialog);
			activity.loadingDialog = null;
		}
	}
    
	//-------------------------------------------------------------
	// Localization
	//-------------------------------------------------------------
	
	private int langIndex;
	/**
	 * Protocol language sent with quote requests, derived from langIndex in refreshLocalizedViews.
	 */
	private byte languageCode;
	
	@Override
	protected final void refreshLocalizedViews()
	{
		// Maps the stored index 0 to 3 onto codes 1 to 4, and any other index onto 1; for example,
		// index 2 gives code 3.
		switch(langIndex)
		{
			case 0 :
		    {
		    	languageCode = 1;
		    	break;
		    }
		    
		    case 1 :
		    {
		    	languageCode = 2;
		    	break;
		    }
		    
		    case 2 :
		    {
		    	languageCode = 3;
		    	break;
		    }
		    
		    case 3 :
		    {
		    	languageCode = 4;
				break;
		    }
		    
		    default :
		    {
		    	languageCode = 1;
		    }
		}
			
		// The column header labels are set again from resources each time, so they follow the
		// current language.
		TextView tvCHG = (TextView)findViewById(R.id.header_change);
		tvCHG.setText(R.string.change_label);
		
		TextView tvLAST = (TextView)findViewById(R.id.header_last);
		tvLAST.setText(R.string.last_label);
		
		TextView tvCODE = (TextView)findViewById(R.id.header_code);
		tvCODE.setText(R.string.code_label);
		
		TextView tvHIGH = (TextView)findViewById(R.id.header_high);
		tvHIGH.setText(R.string.high_label);
		
		TextView tvLOW = (TextView)findViewById(R.id.header_low);
		tvLOW.setText(R.string.low_label);
	}
    
	//Sub menu event handler
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{	
		// Only the toolbar's own group is handled. The chosen id is stored in the parent's intent
		// before the tab for menu 12 is clicked, so the page opened there can read which sub menu
		// item was picked.
		if(group == subMenuGroup)
		{
			getParent().getIntent().putExtra("mkt_info_sub_menu_checked_index", checkedId);

			parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short)12)).performClick();
			
			// When menu 12 is not in the primary tab list, the outer TabHost is switched to the
			// streaming market information tab instead.
			if(!MenuConfig.isInPrimaryList(Short.valueOf((short)12)))
			{
				mainTabHost.setCurrentTabByTag("streaming_market_information");
			}				
		}
	}
	
	//Button click event handler
	@Override
	public void onClick(View v)
	{	
		// Button 102: on the list tab it moves focus to a tab-group entry when menu 4 is primary;
		// on the stock tab it goes back to the list, restores the title, drops the selected
		// watchlist and blanks the quote cells.
		if(v.getId() == 102)
		{
			if("watchlists_name".equalsIgnoreCase(watchlistTabHost.getCurrentTabTag()))
	    	{
				if(MenuConfig.isInPrimaryList((short)4))
				{				
					parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.dividerIndex - 1).requestFocus();
				}
	    	}
			else if("specify_watchlist".equalsIgnoreCase(watchlistTabHost.getCurrentTabTag()))
	    	{
				watchlistTabHost.setCurrentTabByTag("watchlists_name");
				if(titleHeader != null)
				{
					titleHeader.setText(R.string.watchlist_title);
					selectedWatchlist = null;					
				}
				clearStockValues();							
	    	}			
		}	
		else if(v.getId() == 101)
		{
			// Button 101 opens the create-watchlist dialog on the list tab and the lot size dialog
			// on the stock tab; failures while building a dialog are only printed.
			if("watchlists_name".equalsIgnoreCase(watchlistTabHost.getCurrentTabTag()))
	    	{
				try
	    		{	
	    			CreateWatchlistDialog createWatchlistDialog = new CreateWatchlistDialog(this, this);
	    			createWatchlistDialog.show();
	    		}		    		
	    		catch(Exception ex)
	    		{
	    			ex.printStackTrace();
	    		}
	    	}
	    	else if("specify_watchlist".equalsIgnoreCase(watchlistTabHost.getCurrentTabTag()))
	    	{
	    		try
	    		{	
	    			LotSizeDialog lotSizeDialog = new LotSizeDialog(this, this);
	    			lotSizeDialog.show();
	    		}		    		
	    		catch(Exception ex)
	    		{
	    			ex.printStackTrace();
	    		}
	    	}			
		}
		else if(v.getId() == 103)
		{		
			// Button 103 flips editMode; on the stock tab it also flips watchlistMode, and the
			// header buttons are rebuilt for the new mode.
			if(editMode)
			{
				editMode = false;
			}
			else
			{
				editMode = true;
			}
			
			if("watchlists_name".equalsIgnoreCase(watchlistTabHost.getCurrentTabTag()))
	    	{
				updateRowButtons(watchlistTable);	
				setRowClickListeners(watchlistTable);
	    	}
			else if("specify_watchlist".equalsIgnoreCase(watchlistTabHost.getCurrentTabTag()))
	    	{
				// editMode has already been flipped, so this runs only when leaving edit mode,
				// requesting fresh quotes for the codes currently on screen.
				if(!editMode && stockCodes != null && !stockCodes.isEmpty())
				{
					requestQuotes(stockCodes);
				}
				
				// 1 becomes 2 and 2 becomes 1; loadTabContent below must run after this so that it
				// picks button set 12 or 11 for the new mode.
				if(watchlistMode == 1)
				{	
					watchlistMode = 2;
				}
				else if(watchlistMode == 2)
				{
					watchlistMode = 1;
				}
				
				loadTabContent("specify_watchlist");
				updateRowButtons(specifyTable);		
				setRowClickListeners(specifyTable);
	    	}			
		}
		else if(v.getId() == 106)
		{
			// Button 106 flips showDetail, updates the header and each stock row except the
			// footer, then saves the choice for the next initViews.
			if(showDetail)
			{
				showDetail = false;
			}
			else
			{
				showDetail = true;
			}
			
			updateDetailVisibility();
			
			boolean setView = showDetail;
			
			if(specifyTable != null && specifyTable.getChildCount() > 1)
    		{
    			for(int i=0; i<specifyTable.getChildCount()-1; i++)
    	    	{    	
    				View row = specifyTable.getChildAt(i);		
    				TableRow detailRows = (TableRow)row.findViewById(R.id.stock_detail_row);
    				
    				if(setView != true && detailRows.getVisibility() == View.VISIBLE)
    				{
    					detailRows.setVisibility(View.GONE);
    				}
    				else if(setView == true && detailRows.getVisibility() == View.GONE)
    				{
    					detailRows.setVisibility(View.VISIBLE);
    				}
    		   	}
    		}
			
			PreferenceStore.putBoolean(this, SessionToken.token, "SPECIFY_WATCHLIST_SHOW_DETAIL", showDetail);
			
		}		
		else if(v.equals(actionButton) || v.equals(footerView))
    	{
    		Context context = (Context)SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
            if(context != null)
            {   
                try
                {   
                    DisclaimerDialog2 disclaimer = new DisclaimerDialog2(this);
                    disclaimer.show();
                }
                catch (Exception ex)
                {   
                    ex.printStackTrace();
                }
            }
    	}
		else if(v.getId() == R.id.edit_button)
		{
			// A row's edit button opens or closes its delete button with animations; the edit
			// button itself always stays visible afterwards.
			View parent = (View)v.getParent();
			
			Button secondaryButton = (Button)parent.findViewById(R.id.delete_button);
			if(secondaryButton.getVisibility() == View.VISIBLE)
			{	
				Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.edit_close);
	    		v.startAnimation(anim1);
	    		
	    		Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.delete_hide);
	    		secondaryButton.startAnimation(anim2);
	    		secondaryButton.setVisibility(View.GONE);			    		
    		}
    		else if(secondaryButton.getVisibility() == View.GONE)
    		{
    			Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.edit_open);
	    		v.startAnimation(anim1);
	    		
	    		Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.delete_show);
	    		secondaryButton.startAnimation(anim2);
    			secondaryButton.setVisibility(View.VISIBLE);
			}	
			
			v.setVisibility(View.VISIBLE);
		}
		else if(v.getId() == R.id.delete_button)
		{
			// The delete button sits two levels below the row view that holds the name or code
			// field.
			View parent = (View)v.getParent().getParent();
			
			// Delete Watchlist
	    	if("watchlists_name".equalsIgnoreCase(watchlistTabHost.getCurrentTabTag()))
	    	{
	    		TextView watchlistName = (TextView)parent.findViewById(R.id.watchlist_name);
	    		if(watchlistName.getTag() != null)
	    		{
	    			// The watchlist code comes from the tag set in showWatchlists. If this
	    			// watchlist is the user's stored default portfolio, that preference is reset
	    			// to -1 before the delete request is sent.
	    			int code = ((Integer)watchlistName.getTag()).intValue();
	    			if(PreferenceStore.getInt(this, SessionToken.token,
	    					SessionManager.getInstance().getQuoteUserId() +"|DEFAULT_PORTFOLIO",-1) == code)
	    					PreferenceStore.putInt(this, SessionToken.token,
	    							SessionManager.getInstance().getQuoteUserId() +"|DEFAULT_PORTFOLIO", -1);
	    			
	    			WatchlistRequests.getInstance();
	    			WatchlistRequests.deleteWatchlist(this, code);
	    		}
	    	}
			// Delete Stock
	    	else if("specify_watchlist".equalsIgnoreCase(watchlistTabHost.getCurrentTabTag()))
	    	{
	    		TextView watchlistName = (TextView)parent.findViewById(R.id.stock_code);
	    		if(selectedWatchlist != null)
	    		{
    				try
    				{
    					// The stock code tag set in showStocks finds the slot, which is set to 0,
    					// and the whole record is sent as an edit; a missing tag or key throws,
    					// and the exception is printed.
    					selectedWatchlist.putInt(codeToRowIndex.get(watchlistName.getTag()).intValue(), 0);
    					
    					WatchlistRequests.getInstance();
    					WatchlistRequests.editWatchlist(this, selectedWatchlist);
    				}
    				catch(Exception ex)
    				{
    					ex.printStackTrace();
    				}    
	    		}
	    	}
		}
		else if(v.getParent() == watchlistTable)
    	{
			showLoadingDialog();
    		watchlistTabHost.setCurrentTabByTag("specify_watchlist");
    		
    		try
    		{	
    			TextView tvName = (TextView)v.findViewById(R.id.watchlist_name);
        		int watchlistCode = ((Integer)tvName.getTag()).intValue();
        		
        		WatchlistRequests.getInstance();
        		WatchlistRequests.requestWatchlist(this, watchlistCode);
        		if(titleHeader != null)
            	    titleHeader.setText(tvName.getText());
    		}
    		catch(Exception ex)
    		{
    			ex.printStackTrace();
    		}
    	}
		else if(v != null && v.getParent() != null && v.getParent().getParent() != null && v.getParent().getParent() == specifyTable)
    	{
    		TextView watchlistName = (TextView)v.findViewById(R.id.stock_code);
    		try
    		{	
    			// matches() requires the whole text to be digits, so a code such as "00005" counts
    			// as numeric.
    			Pattern pattern = Pattern.compile("\\d+");
    			Matcher matcher = pattern.matcher(watchlistName.getText());
        		
        		
        		// Opens the quote page for a stock id, otherwise the market information page
        		if(v.getTag() != null) 
        		{	
        	    	// A non-zero slot value below 1000000 is stored as the quote to show, and the
        	    	// tab for menu 2 is clicked. Other values, and rows without a tag, open menu
        	    	// 12 only if the code text is not empty, not all digits, and menu 12 is
        	    	// primary. An empty slot (value 0, text "") does nothing.
        	    	if( ((Integer)v.getTag()).intValue() != 0 && ((Integer)v.getTag()).intValue() < 1000000)
        	    	{
						SessionStore.getInstance().put("SPECIFY_WATCHLISTS_STOCK_QUOTE", v.getTag());
						
						parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short)2)).performClick();
        	    	}
        	    	else if(!matcher.matches()&&!"".equalsIgnoreCase(watchlistName.getText().toString())&&MenuConfig.isInPrimaryList(Short.valueOf((short)12)))
            		{
                		parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short)12)).performClick();
            		}        	    	
                               		
        		}
        		else if(!matcher.matches()&&!"".equalsIgnoreCase(watchlistName.getText().toString())&&MenuConfig.isInPrimaryList(Short.valueOf((short)12)))
        		{
            		parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short)12)).performClick();
        		}   		
    		}
    		catch(Exception ex)
    		{	
    		}
    	}
	}
	
	//List view item event handler
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}
	
	//Tab event handler
	@Override
	public void onTabChanged(String tabId)
	{	
    	// Header buttons are added for the new tab, and edit mode always ends on a tab switch.
    	loadTabContent(tabId);
    	editMode = false;
    	
    	if("watchlists_name".equalsIgnoreCase(tabId))
    	{
    		// Going back to the list reloads the watchlists and removes every stock row and its
    		// footer from the stock table.
    		WatchlistManager.getInstance().loadWatchlists();	
			
			if(specifyTable != null)
				specifyTable.removeAllViews();
    	}
    	else if("specify_watchlist".equalsIgnoreCase(tabId))
    	{	
    		// Applies the saved detail setting to the column header of the stock table.
    		updateDetailVisibility();
    	}	    		
	}
	
	//********************************************************************
    // TickerListener
    //********************************************************************
	
	private ArrayList<String> stockCodes;

    /**
     * Event handler for receiving quotes
     * 
     * @param quote
     * 		stock quote object from server
     */
	@Override
	public final void onQuote(StockList quote)
	{
		// Quotes are ignored until showStocks has filled codeToRowIndex; the rows themselves are
		// updated on the UI thread by the posted runnable.
		if(quote.getItems() != null && quote.getItems().size() > 0 && codeToRowIndex != null && !codeToRowIndex.isEmpty())
		{	
			uiHandler.post(new UpdateRowsRunnable(this, quote));
		}	
	}
	
	//********************************************************************
    // WatchlistListener
    //********************************************************************
	
	@Override
	public final void onRecordsLoaded(ArrayList<WatchlistRecord> watchlists)
	{
	}
	
	@Override
	public final void onRecordLoaded(WatchlistRecord watchlist)
	{
		// Any single-record load is answered by reloading the whole list.
		WatchlistManager.getInstance().loadWatchlists();
	}
	
	@Override
	public final void onError(int watchlist)
	{
		// Only error value 0 triggers a reload of the list.
		if(watchlist == 0)
			WatchlistManager.getInstance().loadWatchlists();
	}
	
	@Override
	public final void onRecordUpdated(WatchlistRecord watchlist)
	{
		// The updated record becomes the shown one and its stocks are rebuilt through loadQuotes.
		if(watchlist != null)
		{
			selectedWatchlist = watchlist;
			loadQuotes(watchlist);
		}
	}

	public final void showWatchlists(ArrayList<WatchlistRecord> watchlists)
	{
		// Hides the status line, since the list view shows no quote time.
		setStatusMessage(null);
		
		if(watchlistTable != null)
		{
			watchlistTable.removeAllViews();
			watchlistTable.setStretchAllColumns(true);
		}
		
		// An empty or null list leaves the table holding only the footer added below.
		if(watchlists == null || watchlists.isEmpty())
		{
		}
		else
		{
			if(watchlistTable != null)
			{
				watchlistTable.removeAllViews();
				watchlistTable.setStretchAllColumns(true);
			}
			
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int i = 0;
			Iterator<WatchlistRecord> iterator = watchlists.iterator();
			while(iterator.hasNext())
			{
				WatchlistRecord watch = iterator.next();
				// Row position and the code in the name tag let deletes and taps find the
				// watchlist behind a row.
				idToRowIndex.put(Integer.valueOf(watch.getCode()), Integer.valueOf(i));
				
				TableRow tr = new TableRow(this);
				// Rows alternate colours by index: even rows get #161E2D and odd rows #334053.
				if(i%2 != 0)
				{
					tr.setBackgroundColor(Color.parseColor("#334053"));
				}
				else
				{
					tr.setBackgroundColor(Color.parseColor("#161E2D"));
				}
				
				RelativeLayout row = (RelativeLayout)inflater.inflate(R.layout.editable_row, null);
				View detailRow = inflater.inflate(R.layout.watchlist_name_row, null);
				
				TextView tvName = (TextView)detailRow.findViewById(R.id.watchlist_name);
				tvName.setTextColor(0xFFFFFFFF);
				
				try
				{	
					tvName.setText(watch.getText());
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				
				try
				{	
					tvName.setTag(Integer.valueOf(watch.getCode()));
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}

				try
				{	
					detailRow.setTag(watch);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				
	    		row.addView(detailRow);
	    		
	    		// Both row buttons start hidden; updateRowButtons shows the edit button when edit
	    		// mode is entered.
	    		Button buttonNewsLinks = (Button)row.findViewById(R.id.delete_button);
    			buttonNewsLinks.setOnClickListener(this);
    			buttonNewsLinks.bringToFront();
    			buttonNewsLinks.setVisibility(View.GONE);
    			
    			Button buttonQuoteChart = (Button)row.findViewById(R.id.edit_button);
    			buttonQuoteChart.setOnClickListener(this);
    			buttonQuoteChart.bringToFront();
    			buttonQuoteChart.setVisibility(View.GONE);

				tr.addView(row);
				tr.setOnClickListener(this);
				watchlistTable.addView(tr);
				
				i++;
			}
		}
		
		// The footer is always the last child, which the row loops and updateStockRow indexing
		// rely on.
		footerView = LayoutInflater.from(this).inflate(R.layout.disclaimer_footer, null);	
		footerView.setOnClickListener(this);
		watchlistTable.addView(footerView);		
		
		// This touches views directly, so it must run on the UI thread.
		if(loadingDialog != null && loadingDialog.isShowing())
        {
        	loadingDialog.dismiss();
        }
	}
	
	@Override
	public final void onRecordSaved(WatchlistRecord record)
	{	
		// A saved record is shown like an updated one; a null record only closes the loading
		// dialog, on the UI thread.
		if(record != null)
		{
			selectedWatchlist = record;
			loadQuotes(record);
		}
		else
		{
			uiHandler.post(new DismissDialogRunnable(this));
		}
	}
	
	private void loadQuotes(WatchlistRecord record)
	{
		// The notifier runs on a new thread with the record and quoteLoader, so the build of the
		// stock rows starts off the calling thread.
		WatchlistItemNotifier runnable = new WatchlistItemNotifier(record, quoteLoader);
    	final Thread thread = new Thread(runnable);
    	thread.start();
	}
	
	public final void showStocks(WatchlistRecord watchlist)
	{	
		// Every table, map, list and counter is reset before the rows are rebuilt, so nothing from
		// the previous watchlist remains.
		if(specifyTable != null)
		{
    		specifyTable.removeAllViews();
    		specifyTable.setStretchAllColumns(true);
		}
		
		if(codeToRowIndex != null)
		{
			codeToRowIndex.clear();
		}
		
		if(stockCodes != null)
		{
			stockCodes.clear();
		}
				
		rowCount = 0;
		firstEmptyIndex = -1;

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		int i = 0;
		// One row per slot from 0 to getIntCount()-1; each index in that range must be present in
		// getIntValues, or unboxing the value throws.
		for(; watchlist.getIntCount() != 0 && watchlist.getIntCount() > i; i++)
		{			
			TableRow tr = new TableRow(this);
			// Every slot gets a key, empty ones too; all empty slots share the key of
			// getSymbolName(0), so the last empty slot wins that key.
			codeToRowIndex.put(getSymbolName(((Integer)watchlist.getIntValues().get(Integer.valueOf(i))).intValue()), Integer.valueOf(i));
			if(i%2 != 0)
			{
				tr.setBackgroundColor(Color.parseColor("#334053"));
			}
			else
			{
				tr.setBackgroundColor(Color.parseColor("#161E2D"));
			}
				
			RelativeLayout row = (RelativeLayout)inflater.inflate(R.layout.editable_row, null);
			View detailRow = inflater.inflate(R.layout.watchlist_stock_row, null);
			
			TextView tvCode = (TextView)detailRow.findViewById(R.id.stock_code);
			TextView tvName = (TextView)detailRow.findViewById(R.id.stock_name);
			TextView tvPrice = (TextView)detailRow.findViewById(R.id.stock_price);
			TextView tvChange = (TextView)detailRow.findViewById(R.id.stock_change);
			TextView tvBidSize = (TextView)detailRow.findViewById(R.id.stock_bid);
			TextView tvBidAsk = (TextView)detailRow.findViewById(R.id.bid_ask_separator);
			TextView tvAskSize = (TextView)detailRow.findViewById(R.id.stock_ask);
			TextView tvVolume = (TextView)detailRow.findViewById(R.id.stock_volume);
			TextView tvTurnover = (TextView)detailRow.findViewById(R.id.stock_turnover);
			
			// A non-zero slot gets its code, joins stockCodes and is tagged 0. A zero slot is
			// blank, tagged 1, and the first one is kept in firstEmptyIndex. For example, slots
			// {0:5, 1:0, 2:9} give two codes, firstEmptyIndex 1 and rowCount 3.
			if(((Integer)watchlist.getIntValues().get(Integer.valueOf(i))).intValue() != 0)
			{
				String code = getSymbolName(((Integer)watchlist.getIntValues().get(Integer.valueOf(i))).intValue());
				stockCodes.add(code);
				
				try
				{	
					tvCode.setText(code);	
					tvCode.setTag(code);
				}
				catch(NumberFormatException ex)
				{
					tvCode.setText("");
				}
				catch(Exception ex)
				{
					tvCode.setText("");
				}
				
				tvName.setText("");
				tvPrice.setText("");
				tvChange.setText("");
				tvBidSize.setText("");
				tvBidAsk.setText("");
				tvAskSize.setText("");
				tvVolume.setText("");
				tvTurnover.setText("");
				
				tr.setTag(Byte.valueOf((byte)0));
			}
			else
			{
				if(firstEmptyIndex == -1)
					firstEmptyIndex = i;

				tvCode.setText("");
				tvName.setText("");
				tvPrice.setText("");
				tvChange.setText("");
				tvBidSize.setText("");
				tvBidAsk.setText("");
				tvAskSize.setText("");
				tvVolume.setText("");
				tvTurnover.setText("");
				
				tr.setTag(Byte.valueOf((byte)1));
			}
			
			TableRow detailRows = (TableRow)detailRow.findViewById(R.id.stock_detail_row);
			
			if(showDetail)
			{
				detailRows.setVisibility(View.VISIBLE);
			}
			else
			{
				detailRows.setVisibility(View.GONE);
			}	
  		
    		row.addView(detailRow);
    		
    		Button buttonNewsLinks = (Button)row.findViewById(R.id.delete_button);
			buttonNewsLinks.setOnClickListener(this);
			buttonNewsLinks.bringToFront();
			Button buttonQuoteChart = (Button)row.findViewById(R.id.edit_button);
			buttonQuoteChart.setOnClickListener(this);
			buttonQuoteChart.bringToFront();

			// The delete button starts hidden in both modes; in mode 2 only filled slots show the
			// edit button.
			if(watchlistMode == 1)
			{	
				buttonNewsLinks.setVisibility(View.GONE);
				buttonQuoteChart.setVisibility(View.GONE);
			}
			else if(watchlistMode == 2)
			{
				buttonNewsLinks.setVisibility(View.GONE);				
				if(((Integer)watchlist.getIntValues().get(Integer.valueOf(i))).intValue() != 0)
				{	
	    			buttonQuoteChart.setVisibility(View.VISIBLE);
				}
				else
				{					
	    			buttonQuoteChart.setVisibility(View.GONE);
				}
			}

			// The raw slot value is kept on the inner layout for onClick to read when the row is
			// tapped.
			row.setTag(watchlist.getIntValues().get(Integer.valueOf(i)));
			row.setOnClickListener(this);

			tr.addView(row);
			specifyTable.addView(tr);
		}
		
		footerView = LayoutInflater.from(this).inflate(R.layout.disclaimer_footer, null);	
		footerView.setOnClickListener(this);
		specifyTable.addView(footerView);		
		
		// rowCount is set to the number of slots and quotes are requested even when stockCodes is
		// empty.
		rowCount = i;	
		requestQuotes(stockCodes);
		
		if(loadingDialog != null && loadingDialog.isShowing())
        {
        	loadingDialog.dismiss();
        }
	}
	
	private String getSymbolName(int historyId)
	{
		String code = "";
		// A known id gives its code from nameLookup; otherwise the id itself is formatted with
		// PriceFormatter style 1. Because both display and codeToRowIndex use this, the keys can
		// differ before and after the lookup loads.
		if(nameLookup != null && nameLookup.containsId(historyId))
		{	
			code = nameLookup.getCodeById(historyId);
		}
		else
		{
			code = PriceFormatter.getInstance().format(1, historyId);
		}
		
		return code;
	}
	
	private void requestQuotes(ArrayList<String> quotes)
	{
		RequestManager.getInstance();
		
		// Seven field ids are requested for every stock, along with the session broker, user,
		// ticket and the current language code.
		ArrayList<String> fields = new ArrayList<String>();
		fields.add("A1");
		fields.add("Q3");
		fields.add("Q4");
		fields.add("Q9");
		fields.add("Q10");
		fields.add("Q11");
		fields.add("Q12");
		
		RequestManager.requestQuotes(
				SessionManager.getInstance().getBrokerId(), 
				SessionManager.getInstance().getQuoteUserId(), 
				SessionManager.getInstance().getTgt(), 
                LanguageCode.getLanguage(languageCode), 
                false, 
                quotes, 
                fields);				
    }
	
	@Override
	public final void onRefresh()
	{
		// The lookup is replaced on the calling thread, and the UI work is posted to the main
		// thread.
		nameLookup = MarketDataStore.getInstance().getQuote();
		
		uiHandler.post(new RefreshRunnable(this));
	}
	
	@Override
	public final void notifyChanged()
	{
		// A snapshot of the manager's list goes to WatchlistListNotifier on a new thread, together
		// with watchlistLoader.
		ArrayList<WatchlistRecord> watchlists = WatchlistManager.getInstance().getWatchlists();
		WatchlistListNotifier runnable = new WatchlistListNotifier(watchlists, watchlistLoader);
		new Thread(runnable).start();
	}
	
	public final void addStockToWatchlist(String code)
	{
		// Builds a new record whose text is the given string and sends it as an add-watchlist
		// request.
		WatchlistRecord watch = new WatchlistRecord();
		watch.setText(code);
		
		WatchlistRequests.getInstance();
		WatchlistRequests.addWatchlist(this, watch);	
	}
	
	public final void addStockById(int historyId)
	{
		// Order of checks: an id already in the list shows a toast; otherwise the first empty slot
		// is filled; otherwise a new slot is appended while rowCount is below 20. For example,
		// slots {0:5, 1:0} plus id 7 set slot 1 to 7. With no empty slot and 20 rows, the full
		// toast is shown instead.
		if(selectedWatchlist != null)
		{
			if(selectedWatchlist.getIntValues() != null && selectedWatchlist.getIntValues().containsValue(Integer.valueOf(historyId)))
			{
				Context context = (Context)SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");	
				Toast toast = Toast.makeText(context, getText(R.string.stock_already_added), Toast.LENGTH_SHORT);
	        	toast.show();
			}
			else if(firstEmptyIndex != -1)
			{
				selectedWatchlist.putInt(firstEmptyIndex, historyId);
				
				WatchlistRequests.getInstance();
				WatchlistRequests.editWatchlist(this, selectedWatchlist);
			}
			else
			{
				if(rowCount < 20)
				{
					// With no values map yet, the id is put at index getIntCount.
					if(selectedWatchlist.getIntValues() == null)
					{
						selectedWatchlist.putInt(selectedWatchlist.getIntCount(), historyId);
						
						WatchlistRequests.getInstance();
						WatchlistRequests.editWatchlist(this, selectedWatchlist);
					}
					else
					{
						if(selectedWatchlist.getIntValues().containsValue(Integer.valueOf(historyId)))
						{							
						}
						else
						{				
							selectedWatchlist.putInt(selectedWatchlist.getIntCount(), historyId);
							
							WatchlistRequests.getInstance();
							WatchlistRequests.editWatchlist(this, selectedWatchlist);
						}
					}
				}
				else
				{
					Context context = (Context)SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");	
					Toast toast = Toast.makeText(context, getText(R.string.watchlist_full), Toast.LENGTH_SHORT);
		        	toast.show();
				}	
			}	
		}
	}
	
	private void clearStockValues()
	{
		// Blanks the quote cells of every stock row except the footer, but keeps the codes and
		// rows; each child before the footer must be a TableRow.
		if(specifyTable != null && specifyTable.getChildCount() > 1)
    	{
    		for(int i=0; i<specifyTable.getChildCount()-1; i++)
    		{
    			TableRow row = (TableRow)specifyTable.getChildAt(i);

    			((TextView)row.findViewById(R.id.stock_name)).setText("");

        		((TextView)row.findViewById(R.id.stock_price)).setText("");

        		((TextView)row.findViewById(R.id.stock_change)).setText("");

        		((TextView)row.findViewById(R.id.stock_bid)).setText("");

        		((TextView)row.findViewById(R.id.bid_ask_separator)).setText("");

        		((TextView)row.findViewById(R.id.stock_ask)).setText("");

        		((TextView)row.findViewById(R.id.stock_volume)).setText("");

        		((TextView)row.findViewById(R.id.stock_turnover)).setText("");
    		}
    		
    		setStatusMessage(null);
    	}
	}
	
	/** Shows when the prices on screen were updated. */
	static void updateTitle(SnapshotWatchlistPageActivity activity, String time)
	{
		// The time is passed to setStatusMessage, which adds the status prefix text and shows the
		// line.
		activity.setStatusMessage(time);
	}

	private void setStatusMessage(String message)
	{
		// Null hides the status line; any other text is shown after the status_prefix resource
		// text.
		if(message != null)
		{
			messageView.setText(getText(R.string.status_prefix) + message);
			messageView.setVisibility(View.VISIBLE);
		}
		else
		{
			messageView.setVisibility(View.GONE);
		}
	}
	
	static void showStatusMessage(SnapshotWatchlistPageActivity activity, String message)
	{
		// Static wrapper so that code outside the instance can set the status line.
		activity.setStatusMessage(message);
	}
	
	// Fills the row at the given index of the stock table with the received quote
	static void updateStockRow(SnapshotWatchlistPageActivity activity, int index, StockRow quote)
	{
		try
		{
			if(quote != null)
			{
				// index is the slot index, which equals the child index; an index past the last
				// child gives null, and the resulting exception is caught and printed, leaving the
				// row unchanged.
				View row = activity.specifyTable.getChildAt(index);
				
				TextView tvName = (TextView)row.findViewById(R.id.stock_name);
				try
				{
					tvName.setText(quote.getName());
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					tvName.setText("");
				}
				
				((TextView)row.findViewById(R.id.stock_code)).setText(quote.getSymbol());
				
				// Bid and ask, with their "/" separator, are shown only when the symbol is numeric
				// per AndroidHelper; otherwise the three cells are blanked.
				if(AndroidHelper.isNumeric(quote.getSymbol()))
				{
					TextView tvBidSize = (TextView)row.findViewById(R.id.stock_bid);
					tvBidSize.setText(PriceFormatter.getInstance().format(7, quote.getBid()));
					
					TextView tvAskSize = (TextView)row.findViewById(R.id.stock_ask);
					tvAskSize.setText(PriceFormatter.getInstance().format(7, quote.getAsk()));
					
					((TextView)row.findViewById(R.id.bid_ask_separator)).setText("/");
				}
				else
				{
					((TextView)row.findViewById(R.id.stock_bid)).setText("");
					((TextView)row.findViewById(R.id.stock_ask)).setText("");
					((TextView)row.findViewById(R.id.bid_ask_separator)).setText("");
				}
				
				TextView tvPrice = (TextView)row.findViewById(R.id.stock_price);
				tvPrice.setText(PriceFormatter.getInstance().format(2, quote.getLastPrice()));
				tvPrice.setTextColor(Color.parseColor("#99D9FF"));
				
				TextView tvVolume = (TextView)row.findViewById(R.id.stock_volume);
				tvVolume.setText(PriceFormatter.getInstance().format(6, quote.getVolume()));
				
				TextView tvTurnover = (TextView)row.findViewById(R.id.stock_turnover);
				tvTurnover.setText(PriceFormatter.getInstance().format(5, quote.getTurnover()));
				
				TextView tvChange = (TextView)row.findViewById(R.id.stock_change);
				// The change cell reads as the formatted change followed by the formatted percent
				// in brackets with "%", and is left blank when the formatter returns null or an
				// empty string.
				if(PriceFormatter.getInstance().format(3, quote.getChange()) != null
						&& !"".equals(PriceFormatter.getInstance().format(3, quote.getChange())))
				{
					tvChange.setText(PriceFormatter.getInstance().format(3, quote.getChange()) + "("
							+ PriceFormatter.getInstance().format(4, quote.getChangePercent()) + "%)");
				}
				else
				{
					tvChange.setText("");
				}
				
				// Colour follows the sign of the raw change: above 0 uses UP, below 0 uses DOWN,
				// and exactly 0 uses UNCHANGED.
				if(quote.getChange() > 0.0F)
				{
					tvChange.setTextColor(Color.parseColor(PriceColors.UP));
				}
				else if(quote.getChange() < 0.0F)
				{
					tvChange.setTextColor(Color.parseColor(PriceColors.DOWN));
				}
				else
				{
					tvChange.setTextColor(Color.parseColor(PriceColors.UNCHANGED));
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
