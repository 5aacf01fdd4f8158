/*
 * Shows the user's watchlists in a two-tab host: one tab lists the watchlist names, and the other
 * shows the stock slots of the opened watchlist with price cells that streaming updates fill in.
 * Watchlist data comes in through the WatchlistCallback methods. Record lists and single records
 * go to QuoteListTask or QuoteUpdateTask on a new thread, and showWatchlists or showStocks then
 * rebuilds a table. Market callbacks find a row through stockIndexes and post a task to the
 * Handler made in onCreate. A subscription id is taken in onResume and released in onPause, so the
 * dispatcher handlers and streaming requests belong to the time between them.
 */
package com.evvevik.gui.streamer.watchlist.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.util.common.EventBus;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import com.evvevik.session.SessionManager;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.buttons.ToolbarButtonFactory;
import com.evvevik.gui.disclaimer.DisclaimerDialog2;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.streamer.watchlist.dialog.AddWatchlistDialog;
import com.evvevik.gui.streamer.watchlist.dialog.QuantityDialog;
import com.evvevik.gui.streamer.watchlist.handler.QuoteListHandler;
import com.evvevik.gui.streamer.watchlist.handler.QuoteUpdateHandler;
import com.evvevik.gui.streamer.watchlist.task.QuoteListTask;
import com.evvevik.gui.streamer.watchlist.task.QuoteUpdateTask;
import com.evvevik.gui.view.ScrollableRadioTabs;
import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.callback.BalanceListener;
import com.evvevik.callback.DepthListener;
import com.evvevik.callback.DisconnectListener;
import com.evvevik.callback.QuoteListener;
import com.evvevik.callback.RejectListener;
import com.evvevik.callback.ResultListener;
import com.evvevik.util.store.PreferenceStore2;
import com.evvevik.connection.ConnectionManager;
import com.evvevik.connection.MarketDataCache;
import com.evvevik.connection.MessageDispatcher;
import com.evvevik.connection.RequestSender;
import com.evvevik.error.StatusException;
import com.evvevik.market.response.MarketResetResponse;
import com.evvevik.market.response.OrderQueueResponse;
import com.evvevik.market.response.PreviousClose;
import com.evvevik.market.response.ReferenceDataResponse;
import com.evvevik.market.response.QuoteResponse;
import com.evvevik.g.model.Detail;
import com.evvevik.util.common.PriceFormatter;
import com.evvevik.util.listener.ActivityCloseListener;
import com.evvevik.util.helper.AndroidHelper;
import com.evvevik.watchlist.WatchlistCallback;
import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.h.manager.WatchlistManager;
import com.evvevik.h.manager.WatchlistRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StreamingWatchlistPageActivity extends MTActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, TabHost.OnTabChangeListener, ResultListener, QuoteListener, DepthListener, BalanceListener, DisconnectListener, RejectListener, WatchlistCallback, ActivityCloseListener	{

	private TextView titleView;
	private TabHolder parentTab;
	private TabHost parentTabHost;
	private Button actionButton;
	private TabHost watchlistTabHost;
	private RadioGroup subMenuGroup;
	private ScrollableRadioTabs headerBar;
	private TableLayout watchlistTable;				// display watchlist names
	TableLayout stockTable;							// display the stocks in a selected watchlist
	/**
	 * Static, so every instance shares it. showTabContent uses it to pick toolbar set 11 or 12,
	 * and showStocks uses it to decide whether the edit buttons start visible; onPause resets it
	 * to 1.
	 */
	private static short mode = 1;					// 1: normal mode; 2: edit mode
	private boolean editing;						// true: indicate that the watchlist tab is in edit mode; false otherwise
	private QuoteListHandler watchlistLoader;
	private QuoteUpdateHandler quoteLoader;
	/**
	 * Written by showWatchlists as watchlist code to row position, and cleared in onResume.
	 */
	private HashMap <Integer, Integer> watchlistIndexes;
	/**
	 * Maps a stock code to its slot position in the current record, which is also its child index
	 * in stockTable because the footer is added last. Example: slots {0:5, 1:0, 2:700, 3:0} give
	 * {5→0, 700→2, 0→3}, because each later duplicate key overwrites the earlier one.
	 */
	HashMap <Integer, Integer> stockIndexes;
	ArrayList<Integer> stockCodes;					// list of the available stock codes in the selected watchlist
	private WatchlistRecord currentWatchlist;
	/**
	 * Filled by onBalance with one entry per stock code, where a newer response replaces the older
	 * one; cleared in onResume and showStocks.
	 */
	HashMap <Integer, PreviousClose> quoteCache;
	private boolean showDetail;
	/**
	 * -1 means no id is held: onResume takes a new id only while it is -1, and onPause releases it
	 * and resets it to -1.
	 */
	private byte subscriptionId = -1;				// subscription ID obtained from the id pool (PreferenceStore2)
	/**
	 * Created in onCreate, so every task posted from a market callback runs on the thread that
	 * created the activity.
	 */
	private Handler handler = null;
	ProgressDialog progressDialog;					// indicate the progress status of request
	/**
	 * Position of the first slot whose code is 0, or -1 when there is none; addStock fills this
	 * slot before it appends a new one.
	 */
	private int emptySlot;
	/**
	 * Number of slots in the current record, empty ones included; addStock appends only while this
	 * is below 20.
	 */
	private int stockCount;
	private ArrayList<Detail> nameList;
	/**
	 * Replaced each time either table is rebuilt, so onClick matches only the footer of the table
	 * drawn last.
	 */
	private View footerView;						// footer row of the current table

	public StreamingWatchlistPageActivity() {
		// 102 is also the key under which onResume registers this activity on the EventBus and
		// onPause unregisters it.
		super((short) 102);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.streaming_watchlist_page);
		super.onCreate(savedInstanceState);
		handler = new Handler();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		// assign this activity as UI listeners
		EventBus.getInstance().register(Short.valueOf((short) 102), this);
		// refresh localized views
		this.refreshLocalizedViews();
		// Short ids of the sub-menu entries; setItems builds the radio buttons and returns the
		// group that onCheckedChanged compares against.
		Short[] subMenuList = new Short[] {(short) 28, (short) 29, (short) 30, (short) 32};
		this.subMenuGroup = this.headerBar.setItems(subMenuList);
		subMenuGroup.setOnCheckedChangeListener(this);
		// The listener is detached while the check is cleared, so clearing does not fire
		// onCheckedChanged, which would switch away to the market information tab.
		if(this.subMenuGroup != null && this.subMenuGroup.getChildCount() > 0){
			this.subMenuGroup.setOnCheckedChangeListener(null);
			this.subMenuGroup.clearCheck();
			this.subMenuGroup.setOnCheckedChangeListener(this);
		}
		// When the item list is not ready, nameList keeps its earlier value and getStockName falls
		// back to "" or the formatted code.
		if (MarketDataCache.getInstance().isReady()) {
			this.nameList = MarketDataCache.getInstance().getItemList();
		} else {
			SessionManager.getInstance();
			if (SessionManager.getInstance().getPermissions().contains("MT_STOCK_WATCH")){
				this.showProgress();
			}
		}
		// clear the watchlist and stock table indexes
		if (this.watchlistIndexes != null) {
			// Stale positions from an earlier visit are dropped so that market callbacks cannot
			// address rows before the tables are rebuilt.
			this.watchlistIndexes.clear();
		}
		if (this.stockIndexes != null) {
			this.stockIndexes.clear();
		}
		if (this.stockCodes != null) {
			this.stockCodes.clear();
		}
		if (this.quoteCache != null){
			this.quoteCache.clear();
		}
		super.onResume();
		// if watchlist permission is granted, subscribe for the streaming updates; otherwise do nothing
		SessionManager.getInstance();
		if (SessionManager.getInstance().getPermissions().contains("MT_STOCK_WATCH")){
	    	// get subscription id for this activity
	    	if (this.subscriptionId == -1){
	    		this.subscriptionId = PreferenceStore2.getInstance().nextId();
	    	}
	    	// All five handler kinds are registered under the same id, and onPause removes each of
	    	// them under that id.
	    	MessageDispatcher.getInstance().addOrderHandler(subscriptionId, this);
	    	MessageDispatcher.getInstance().addQuoteHandler(subscriptionId, this);
	    	MessageDispatcher.getInstance().addBalanceHandler(subscriptionId, this);
	    	MessageDispatcher.getInstance().addRejectHandler(subscriptionId, this);
	    	MessageDispatcher.getInstance().addDepthHandler(subscriptionId, this);
	    	MarketDataCache.getInstance().addListener(this);
	    	this.showProgress();
			// Each resume goes back to the names tab and asks for the list again; the reply comes
			// through onRecordsLoaded.
			if (this.watchlistTabHost != null) {
				this.watchlistTabHost.setCurrentTabByTag("watchlists_name");
				WatchlistRequests.getInstance();
				// Both a request and a local load are started; each reply goes through the
				// callback methods below.
				WatchlistRequests.requestWatchlists(this);
				WatchlistManager.getInstance().loadWatchlists();
			}
		}
	}
	
	@Override
	public void onPause() {
		// unassign this activity as a UI listener
		EventBus.getInstance().unregister(Short.valueOf((short) 102));
		// cancel all current streaming requests
		this.unsubscribeAll();
		// remove activity as event listener using subscription ID & return subscription ID
		MessageDispatcher.getInstance().removeOrderHandler(this.subscriptionId);
		// unsubscribeAll above sends its cancels with the current id, so it has to run before the
		// id is released and set to -1.
		MessageDispatcher.getInstance().removeQuoteHandler(this.subscriptionId);
		MessageDispatcher.getInstance().removeBalanceHandler(this.subscriptionId);
		MessageDispatcher.getInstance().removeRejectHandler(this.subscriptionId);
		MessageDispatcher.getInstance().removeDepthHandler(this.subscriptionId);
    	MarketDataCache.getInstance().removeListener(this);
    	PreferenceStore2.getInstance().releaseId(this.subscriptionId);
    	this.subscriptionId = -1;
    	// Clearing edit state here means the next visit starts in normal mode, with the row
    	// buttons hidden by the rebuilt tables.
    	this.editing = false;
    	mode = 1;
		super.onPause();
	}
	
	@Override
	public final void closeActivity() {
		// Called through ActivityCloseListener; finish lets the normal onPause cleanup run.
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
	
	@Override
	protected final void initViews() {
		// initialise headerbar
		View headerBarView = this.findViewById(R.id.header_bar);
		this.headerBar = new ScrollableRadioTabs(this, headerBarView);
		// initialise watchlist tab host
		this.watchlistTabHost = (TabHost) this.findViewById(R.id.watchlist_tabhost);
		// A TabHost found by id needs setup() before tabs can be added to it.
		watchlistTabHost.setup();
		// Tabs are added only while the widget has no children, so running initViews again does
		// not duplicate them.
		if (this.watchlistTabHost != null && this.watchlistTabHost.getTabWidget().getChildCount() == 0) {
			// Watchlist Table
			TabHost.TabSpec mWatchlistNameTabSpec = this.watchlistTabHost.newTabSpec("watchlists_name");
			mWatchlistNameTabSpec.setContent(R.id.watchlists_name_content);
			mWatchlistNameTabSpec.setIndicator("Watchlist Name");
			watchlistTabHost.addTab(mWatchlistNameTabSpec);
			// Specify Watchlist table
			TabHost.TabSpec mSpecifyWatchlist = watchlistTabHost.newTabSpec("specify_watchlist");
			mSpecifyWatchlist.setContent(R.id.specify_watchlist_content);
			mSpecifyWatchlist.setIndicator("Specify Watchlist");
			watchlistTabHost.addTab(mSpecifyWatchlist);
			// set on tab changed listener to the watchlist tab
			this.watchlistTabHost.setOnTabChangedListener(this);
		}
		
		// initialise watchlist names table
		this.editing = false;
		this.watchlistTable = (TableLayout)this.findViewById(R.id.watchlist_table);
		this.watchlistLoader = new QuoteListHandler(this);
		
		// initialise specified watch list table
		this.stockTable = (TableLayout)this.findViewById(R.id.stock_table);
		this.quoteLoader = new QuoteUpdateHandler(this);
		// The detail flag is stored under the session token; the detail button (id 106) toggles it
		// and writes it back.
		this.showDetail = PreferenceStore.getBoolean(this, SessionToken.token, "SPECIFY_WATCHLIST_SHOW_DETAIL", false);
		
		// initialise status fields
		this.watchlistIndexes = new HashMap<Integer, Integer>();
		this.stockIndexes = new HashMap<Integer, Integer>();
		this.stockCodes = new ArrayList<Integer>();
		this.quoteCache = new HashMap<Integer, PreviousClose>();
		
		this.stockCount = 0;
		// -1 means no empty slot is known yet; showStocks recomputes both values.
		this.emptySlot = -1;
	}

	@Override
	protected final void resumeSession() {
		// The intent must carry a TabHolder under parent_tab, because the header, footer and tab
		// group used by this activity all come from it.
		this.parentTab = (TabHolder)this.getIntent().getSerializableExtra("parent_tab");
		this.parentTabHost = this.parentTab.getActivity().getTabHost();
		SessionManager.getInstance();
		// The parent's footer is shown only while the MT_TELETEXT permission is granted.
		if (!SessionManager.getInstance().getPermissions().contains("MT_TELETEXT")) {
			parentTab.getFooter().setVisibility(View.GONE);
		} else {
			parentTab.getFooter().setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected final void refreshData() {
		View contentHeader = this.parentTab.getHeader();
		((RelativeLayout)contentHeader).removeAllViewsInLayout();
		// Button set 9 is built into the cleared header. The title is then looked up by view id
		// 100, and titleView stays null if no such view exists, which the callers check for.
		contentHeader = ToolbarButtonFactory.getInstance().buildButtons(this, contentHeader, (short) 9, this);
		titleView = (TextView) contentHeader.findViewById(100);
	}
	
	private void showTabContent(String tag) {
		View contentHeader = this.parentTab.getHeader();
		// Adds toolbar set 10 for the names tab, and set 11 or 12 for the stock tab in normal or
		// edit mode; any other tag or mode adds nothing.
		if ("watchlists_name".equalsIgnoreCase(tag)) {
			ToolbarButtonFactory.getInstance().buildButtons(this, contentHeader, (short) 10, this);
		} else if ("specify_watchlist".equalsIgnoreCase(tag)) {
			if (mode == 1) {
				ToolbarButtonFactory.getInstance().buildButtons(this, contentHeader, (short) 11, this);
			} else if (mode == 2) {
				ToolbarButtonFactory.getInstance().buildButtons(this, contentHeader, (short) 12, this);
			}
		}
	}
	
	private void updateDetailRow() {
		// Only the header's detail row is set here; the detail rows of the stock rows are set in
		// showStocks and by the 106 click.
		TableLayout table = (TableLayout)this.findViewById(R.id.stock_header_table);
		TableRow row = (TableRow)table.findViewById(R.id.header_detail_row);
		if (this.showDetail) {
			row.setVisibility(View.VISIBLE);
		} else {
			row.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Function that toggle the 'specify' and 'delete from specify' buttons
	 * @param table: first level table
	 */
	private void toggleRowButtons(TableLayout table) {
		// The last child is the footer, so the loop stops one short; a table holding just the
		// footer is left alone.
		if (table != null && table.getChildCount() > 1) {
			for (int i = 0; i < table.getChildCount()-1; i++) {
				View watchlistRow = table.getChildAt(i);
				if ("specify_watchlist".equalsIgnoreCase(this.watchlistTabHost.getCurrentTabTag())) {
					// In the stock tab only rows tagged 0 (filled slots) are toggled, and empty
					// slots tagged 1 keep their buttons hidden. Rows in the names tab carry no
					// tag, so every row there is toggled. The delete button is only hidden here;
					// it is shown through the edit button's click in onClick.
					if (watchlistRow.getTag() != null && (Byte)watchlistRow.getTag() == 0) {
						Button specify = (Button)watchlistRow.findViewById(R.id.edit_button);
						specify.clearAnimation();
						if (specify.getVisibility() == View.VISIBLE) {
							specify.setVisibility(View.GONE);
						} else if (specify.getVisibility() == View.GONE){
							specify.setVisibility(View.VISIBLE);
						}
						Button delete = (Button)watchlistRow.findViewById(R.id.delete_button);
						delete.clearAnimation();
						if (delete.getVisibility() == View.VISIBLE) {
							delete.setVisibility(View.GONE);
						} else if (delete.getVisibility() == View.GONE){
							delete.getVisibility();
						}
					} else if (watchlistRow.getTag() != null) {
						watchlistRow.getTag();
					}
					
				} else if ("watchlists_name".equalsIgnoreCase(this.watchlistTabHost.getCurrentTabTag())) {
					Button specify = (Button)watchlistRow.findViewById(R.id.edit_button);
					specify.clearAnimation();
					if (specify.getVisibility() == View.VISIBLE) {
						specify.setVisibility(View.GONE);
					} else if (specify.getVisibility() == View.GONE){
						specify.setVisibility(View.VISIBLE);
					}
					Button delete = (Button)watchlistRow.findViewById(R.id.delete_button);
					delete.clearAnimation();
					if (delete.getVisibility() == View.VISIBLE) {
						delete.setVisibility(View.GONE);
					} else if (delete.getVisibility() == View.GONE){
						delete.getVisibility();
					}
				}
			}
		}
	}
	
	/**
	 * Toggle clickable table rows
	 * @param table: first level table
	 */
	private void setRowClickListeners(TableLayout table) {
		// In edit mode row listeners are removed, so tapping a watchlist row does not open it
		// while its buttons are shown. Children that are not TableRow are skipped.
		if (table != null && table.getChildCount() != 0) {
			for (int i=0; i < table.getChildCount(); i++) {
				if (table.getChildAt(i) instanceof TableRow){
					TableRow row = (TableRow)table.getChildAt(i);
					if (editing){
						row.setOnClickListener(null);
					} else {
						row.setOnClickListener(this);
					}
				}
			}
		}
	}
	
	/**
	 * Function to create progress dialog and show it to user.
	 */
	private void showProgress() {
		// Keeps at most one dialog in the field; dismissProgress nulls it so that the next call
		// creates a new one.
		if (this.progressDialog == null) {
			this.progressDialog = AndroidHelper.showProgressDialog(this, this.getText(R.string.loading_message).toString());
		}
	}	

	/**
	 * Dismisses and releases the progress dialog of the given activity.
	 */
	static void dismissProgress(StreamingWatchlistPageActivity activity) {
		// Static and package-visible, taking the activity as an argument so that code outside the
		// class can dismiss this activity's dialog.
		if (activity.progressDialog != null) {
			AndroidHelper.dismissDialog(activity.progressDialog);
			activity.progressDialog = null;
		}
	}
	
	@Override
	protected final void refreshLocalizedViews() {
		((TextView) this.findViewById(R.id.header_name_label)).setText(R.string.header_name);
		((TextView) this.findViewById(R.id.header_price_label)).setText(R.string.header_price);
		((TextView) this.findViewById(R.id.header_change_label)).setText(R.string.header_change);
		((TextView) this.findViewById(R.id.header_buy_label)).setText(R.string.header_buy);
		((TextView) this.findViewById(R.id.header_sell_label)).setText(R.string.header_sell);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the sub-menu group reacts. The checked id goes into the parent activity's intent,
		// and then the primary tab of menu 12 is clicked.
		if (group == this.subMenuGroup) {
			Intent intent = this.getParent().getIntent();
			intent.putExtra("mkt_info_sub_menu_checked_index", checkedId);
			this.parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 12)).performClick();
			// When menu 12 is not in the primary list, the parent tab host is switched directly by
			// its tag.
			if (!MenuConfig.isInPrimaryList(Short.valueOf((short) 12))){
				this.parentTabHost.setCurrentTabByTag("streaming_market_information");
			}
		}
	}

	@Override
	public void onClick(View view) {
		// 102: back, 101: add, 103: edit, 106: detail buttons of the title bar
		if(view.getId() == 102) {
			if ("watchlists_name".equalsIgnoreCase(this.watchlistTabHost.getCurrentTabTag())) {
				// Back on the names tab only moves focus to the tab just before the divider, and
				// only when menu 4 is in the secondary list.
				if (MenuConfig.isInSecondaryList((short) 4)) {
					this.parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.dividerIndex - 1).requestFocus();
				}
			} else if ("specify_watchlist".equalsIgnoreCase(this.watchlistTabHost.getCurrentTabTag())) {
				// Switching tabs fires onTabChanged, which reloads the names and empties
				// stockTable. The current watchlist is cleared only when a title view exists.
				// stockCodes still holds the old codes, so unsubscribeAll cancels them.
				this.watchlistTabHost.setCurrentTabByTag("watchlists_name");
				if (this.titleView != null) {
					titleView.setText(R.string.watchlist_title);
					this.currentWatchlist = null;
				}
				this.unsubscribeAll();
			}
			return;
		} else if(view.getId() == 101) {
			if ("watchlists_name".equalsIgnoreCase(this.watchlistTabHost.getCurrentTabTag())) {
				try {
					// addWatchlist(String) and addStock(int) below are the public entry points
					// that take a new name and a stock code.
					AddWatchlistDialog dialog = new AddWatchlistDialog(this, this);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("specify_watchlist".equalsIgnoreCase(this.watchlistTabHost.getCurrentTabTag())) {
				try {
					QuantityDialog dialog = new QuantityDialog(this, this);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return;
		} else if(view.getId() == 103) {
			// Flips the edit flag; the tab that is showing decides which table is updated.
			if (this.editing) {
				this.editing = false;
			} else {
				this.editing = true;
			}
			if ("watchlists_name".equalsIgnoreCase(this.watchlistTabHost.getCurrentTabTag())) {
				this.toggleRowButtons(this.watchlistTable);
				this.setRowClickListeners(this.watchlistTable);
			} else if ("specify_watchlist".equalsIgnoreCase(this.watchlistTabHost.getCurrentTabTag())) {
				// Leaving edit mode sends the per-stock requests of unsubscribeStock for each
				// code, and entering it cancels the code list and per-code feeds through
				// unsubscribeAll.
				if (!this.editing) {
					if (this.stockCodes != null && !this.stockCodes.isEmpty()) {
						for (Integer code : this.stockCodes) {
							this.unsubscribeStock(code);
						}
					}
				} else {
					this.unsubscribeAll();
				}
				// mode flips on its own track apart from editing, and the toolbar is rebuilt with
				// set 12 or 11 to match.
				if (mode == 1) {
					mode = 2;
				} else if (mode == 2) {
					mode = 1;
				}
				this.showTabContent("specify_watchlist");
				this.toggleRowButtons(this.stockTable);
				this.setRowClickListeners(this.stockTable);
			}
			return;
		} else if(view.getId() == 106) {
			// Flips the detail flag, updates the header row and every stock row except the footer,
			// and stores the flag so that initViews restores it.
			if (this.showDetail) {
				this.showDetail = false;
			} else {
				this.showDetail = true;
			}
			this.updateDetailRow();
			boolean gone = !this.showDetail;
			if (this.stockTable != null && this.stockTable.getChildCount() > 1) {
				for (int i = 0; i < this.stockTable.getChildCount()-1; i++) {
					View stockRow = this.stockTable.getChildAt(i);
					TableRow detailRow = (TableRow)stockRow.findViewById(R.id.detail_row);
					if (gone) {
						if (detailRow.getVisibility() == View.VISIBLE) {
							detailRow.setVisibility(View.GONE);
						}
					} else {
						if (detailRow.getVisibility() == View.GONE) {
							detailRow.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			PreferenceStore.putBoolean(this, SessionToken.token, "SPECIFY_WATCHLIST_SHOW_DETAIL", this.showDetail);
			return;
		} else if(view.equals(this.actionButton) || view.equals(this.footerView)) {
			// The disclaimer is shown only when the streamer tab context is stored in
			// SessionStore.
			Context context = (Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
			if (context != null) {
				try	{
					DisclaimerDialog2 dialog = new DisclaimerDialog2(this);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return;
		} else if(view.getId() == R.id.edit_button){
			// The edit button and delete button share a parent. The delete button is shown or
			// hidden with open or close animations, and the edit button stays visible.
			View parent = (View) view.getParent();
			Button deleteButton = (Button) parent.findViewById(R.id.delete_button);
			if (deleteButton.getVisibility() == View.VISIBLE) {
				view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.toggle_close));
				deleteButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.delete_hide));
				deleteButton.setVisibility(View.GONE);
			} else if (deleteButton.getVisibility() == View.GONE) {
				view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.toggle_open));
				deleteButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.delete_show));
				deleteButton.setVisibility(View.VISIBLE);
			}
			view.setVisibility(View.VISIBLE);
			return;
		} else if(view.getId() == R.id.delete_button){
			// Goes two levels up from the delete button to reach the view that holds the name or
			// stock text.
			View parent = (View) view.getParent().getParent();
			if ("watchlists_name".equalsIgnoreCase(this.watchlistTabHost.getCurrentTabTag())) {
				TextView watchlistName = (TextView) parent.findViewById(R.id.watchlist_name);
				if (watchlistName.getTag() != null) {
					// The default key is the quote user id plus "|DEFAULT_PORTFOLIO", for example
					// "42|DEFAULT_PORTFOLIO". If the watchlist being deleted is that default, the
					// default is reset to -1 before the delete request is sent.
					int defaultId = PreferenceStore.getInt(this, SessionToken.token, String.valueOf(SessionManager.getInstance().getQuoteUserId()) + "|DEFAULT_PORTFOLIO", -1);
					int targetId = (Integer) watchlistName.getTag();
					if (defaultId == targetId) {
						PreferenceStore.putInt(this, SessionToken.token, String.valueOf(SessionManager.getInstance().getQuoteUserId()) + "|DEFAULT_PORTFOLIO", -1);
					}
					WatchlistRequests.getInstance();
					WatchlistRequests.deleteWatchlist(this, targetId);
				}
			} else if ("specify_watchlist".equalsIgnoreCase(this.watchlistTabHost.getCurrentTabTag())) {
				TextView stockCode = (TextView) parent.findViewById(R.id.stock_name);
				if (this.currentWatchlist != null) {
					try {
						// The stock's tag is its code, and stockIndexes turns the code into a
						// slot. For example, code 700 at slot 2 becomes putInt(2, 0), which leaves
						// an empty slot. A missing tag makes the lookup null, unboxing throws, and
						// the empty catch drops the click.
						this.currentWatchlist.putInt(this.stockIndexes.get(stockCode.getTag()), 0);
						WatchlistRequests.getInstance();
						WatchlistRequests.editWatchlist(this, this.currentWatchlist);
					} catch (Exception e){
					}
				}
			}
		} else if(view.getParent() == watchlistTable) {
			// open the selected watchlist; its name is displayed on the title bar
			if (ConnectionManager.getInstance().isPrimaryConnected()) {
				// show the progress dialog to user
				this.showProgress();
				// set to "stock watchlist" tab
				this.watchlistTabHost.setCurrentTabByTag("specify_watchlist");
				// Runs only while the primary connection is up. The tab switch comes first and
				// fires onTabChanged; the watchlist id comes from the name view's tag and its text
				// becomes the title.
				try	{
					// get text view of the selected row
					TextView watchlistTextView = (TextView) view.findViewById(R.id.watchlist_name);
					// request for the quotes
					WatchlistRequests.getInstance();
					WatchlistRequests.requestWatchlist(this, (Integer)watchlistTextView.getTag());
					// display watchlist name as the title
					if (this.titleView != null) {
						this.titleView.setText(watchlistTextView.getText());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return;
		} else if(view != null && view.getParent() != null && view.getParent().getParent() != null && view.getParent().getParent() == stockTable) {
			TextView stockCode = (TextView) view.findViewById(R.id.stock_name);
			try	{
				Pattern p = Pattern.compile("\\d+");
				Matcher m = p.matcher(stockCode.getText());
				// The container's tag is the slot's stock code. A nonzero code below 1000000 is
				// stored in SessionStore and the tab for menu 2 is clicked. Otherwise, a name that
				// is non-empty and not all digits opens menu 12 when that menu is primary. An
				// empty slot (tag 0, name "") does nothing.
				if (view.getTag() != null && (Integer)view.getTag() != 0 && (Integer)view.getTag() < 1000000) {
					SessionStore.getInstance().put("SPECIFY_WATCHLISTS_STOCK_QUOTE", view.getTag());
					this.parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 2)).performClick();

				} else if (!m.matches() && !"".equalsIgnoreCase(stockCode.getText().toString()) && MenuConfig.isInPrimaryList(Short.valueOf((short) 12))) {
					this.parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 12)).performClick();
				}
			} catch (Exception e) {
			}
			return;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public void onTabChanged(String tabId) {
		// editing is reset here but mode is not. The names tab reloads the list and empties
		// stockTable, footer included.
		this.showTabContent(tabId);
		this.editing = false;
		if ("watchlists_name".equalsIgnoreCase(tabId)) {
			WatchlistRequests.getInstance();
			WatchlistRequests.requestWatchlists(this);
			WatchlistManager.getInstance().loadWatchlists();
			if (this.stockTable != null) {
				this.stockTable.removeAllViews();
			}
		} else if ("specify_watchlist".equalsIgnoreCase(tabId)) {
			this.updateDetailRow();
		}
	}

	@Override
	public final void onRecordLoaded(WatchlistRecord record)	{
		// Any loaded record triggers a reload of the whole list.
		WatchlistRequests.getInstance();
		WatchlistRequests.requestWatchlists(this);
		WatchlistManager.getInstance().loadWatchlists();
	}
	
	@Override
	public final void onError(int errorCode) {
		// Only error code 0 reloads the list; any other code is ignored.
		if(errorCode == 0) {
			WatchlistRequests.getInstance();
			WatchlistRequests.requestWatchlists(this);
			WatchlistManager.getInstance().loadWatchlists();
		}
	}

	@Override
	public final void onRecordUpdated(WatchlistRecord record) {
		// A null record is ignored. Otherwise it becomes the current watchlist and its quotes load
		// on a new thread.
		if (record != null){
			this.currentWatchlist = record;
			this.loadQuotes(record);
		}
	}

	@Override
	public final void onRecordsLoaded(ArrayList<WatchlistRecord> watchlistList) {
		// A new thread is started for each call; the task receives the list and the handler made
		// in initViews.
		QuoteListTask loadItemListTask = new QuoteListTask(watchlistList, this.watchlistLoader);
		Thread thread = new Thread(loadItemListTask);
		thread.start();
	}
	
	public final void showWatchlists(ArrayList<WatchlistRecord> watchlistList) {
		// With a null or empty list, the table ends up holding only the footer.
		if (this.watchlistTable != null) {
			this.watchlistTable.removeAllViews();
			this.watchlistTable.setStretchAllColumns(true);
		}
		if(watchlistList != null && !watchlistList.isEmpty()){
			if (this.watchlistTable != null) {
				this.watchlistTable.removeAllViews();
				this.watchlistTable.setStretchAllColumns(true);
			}
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int pos = 0;
			for(WatchlistRecord record : watchlistList) {
				// Each record's code is mapped to its row position, and rows alternate between two
				// background colours by the parity of that position.
				this.watchlistIndexes.put(record.getCode(), pos);
				TableRow tableRow = new TableRow(this);
				if((pos%2) != 0) {
					tableRow.setBackgroundColor(Color.parseColor("#334053"));
				} else {
					tableRow.setBackgroundColor(Color.parseColor("#161E2D"));
				}
				// for round box cell		
				View portfolioContainer = inflater.inflate(R.layout.roundbox_container, null);
				View portfolioCell = inflater.inflate(R.layout.watchlist_name_cell, null);
				// set watchlist name
				TextView nameText = (TextView) portfolioCell.findViewById(R.id.watchlist_name);
				nameText.setTextColor(Color.WHITE);
				try {
					nameText.setText(record.getText());
				} catch (Exception e){
					e.printStackTrace();
				}
				try {
					nameText.setTag(record.getCode());
				} catch (Exception e){
					e.printStackTrace();
				}
				try {
					portfolioCell.setTag(record);
				} catch (Exception e){
					e.printStackTrace();
				}
				((RelativeLayout)portfolioContainer).addView(portfolioCell);
				
				// Both buttons start hidden and are shown through the edit toggle.
				Button delete = (Button)portfolioContainer.findViewById(R.id.delete_button);
				delete.setOnClickListener(this);
				delete.bringToFront();
				delete.setVisibility(View.GONE);
				Button specify = (Button)portfolioContainer.findViewById(R.id.edit_button);
				specify.setOnClickListener(this);
				specify.bringToFront();
				specify.setVisibility(View.GONE);
				
				// add container to row
				tableRow.addView(portfolioContainer);
				// set the row on click listener
				tableRow.setOnClickListener(this);
				this.watchlistTable.addView(tableRow);
				pos++;
			}
		}
		
		// attach footer to the list to show buttons at the bottom
		this.footerView = LayoutInflater.from(this).inflate(R.layout.table_footer, null);
		this.footerView.setOnClickListener(this);
		this.watchlistTable.addView(this.footerView);
		
		// hide progress dialog after UI has been refreshed
		if(this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

	@Override
	public final void onRecordSaved(WatchlistRecord record) {
		// A null saved record means nothing is drawn, so only the dialog is dismissed, on the
		// handler's thread.
		if (record != null) {
			this.currentWatchlist = record;
			this.loadQuotes(record);
		} else {
			this.handler.post(new DismissDialogTask(this));
		}
	}

	private void loadQuotes(WatchlistRecord record) {
		// A new thread is started for each call; the task receives the record and the handler made
		// in initViews.
		QuoteUpdateTask loadQuoteTask = new QuoteUpdateTask(record, this.quoteLoader);
		Thread thread = new Thread(loadQuoteTask);
		thread.start();
	}

	public final void showStocks(WatchlistRecord record) {
		// All index state is reset first, so positions and codes always describe the record being
		// drawn.
		if (this.stockTable != null) {
			this.stockTable.removeAllViews();
			this.stockTable.setStretchAllColumns(true);
		}
		if (this.stockIndexes != null) {
			this.stockIndexes.clear();
		}
		if (this.stockCodes != null) {
			this.stockCodes.clear();
		}
		if (this.quoteCache != null){
			this.quoteCache.clear();
		}
		
		this.stockCount = 0;
		this.emptySlot = -1;
		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int pos = 0;
		// Walks slots 0 to getIntCount()-1, reading each code from getIntValues() by position; a
		// code of 0 marks an empty slot. Example: {0:5, 1:0, 2:700, 3:0} yields stockCodes [5,
		// 700], emptySlot 1 and stockCount 4.
		while (record.getIntCount() != 0 && record.getIntCount() > pos) {
		    TableRow row = new TableRow(this);
			this.stockIndexes.put((Integer)record.getIntValues().get(pos), pos);
			if (pos % 2 != 0) {
				row.setBackgroundColor(Color.parseColor("#334053"));
			} else {
				row.setBackgroundColor(Color.parseColor("#161E2D"));
			}
			
			// for round box cell
			View container = inflater.inflate(R.layout.roundbox_container, null);				// container layout
			View cellChild = inflater.inflate(R.layout.watchlist_stock_cell, null);			// contents layout
			// the cells that UpdateRowTask, UpdateVolumeTask and ClearRowsTask fill and clear
			TextView stockName = (TextView) cellChild.findViewById(R.id.stock_name);		// "stock name"
			TextView separator = (TextView) cellChild.findViewById(R.id.bid_ask_separator);	// "bid/ask separator"
			TextView lastPrice = (TextView) cellChild.findViewById(R.id.nominal);		// "last price"
			TextView changeValue = (TextView) cellChild.findViewById(R.id.change);	// "change value(percent)"
			TextView buyPrice = (TextView) cellChild.findViewById(R.id.bid);		// "buyPrice"
			TextView sellPrice = (TextView) cellChild.findViewById(R.id.ask);		// "sellPrice"
			TextView volume = (TextView) cellChild.findViewById(R.id.volume);		// "volume"
			TextView turnover = (TextView) cellChild.findViewById(R.id.turnover);		// "turnover"
			if((Integer)record.getIntValues().get(pos) != 0) {
				this.stockCodes.add((Integer)record.getIntValues().get(pos));
				try {
					stockName.setText(this.getStockName((Integer)record.getIntValues().get(pos)));
					stockName.setTag(record.getIntValues().get(pos));
		        } catch(NumberFormatException nfe) {
		        	stockName.setText("");
		        } catch(Exception e) {
		        	stockName.setText("");
		        }
				separator.setText("");
				lastPrice.setText("");
				changeValue.setText("");
				buyPrice.setText("");
				sellPrice.setText("");
				volume.setText("");
				turnover.setText("");
				
				try	{
					RequestSender.getInstance();
					// Each filled slot gets a per-code order feed request under the current
					// subscription id.
					RequestSender.requestOrderFeedOne(this.subscriptionId, (Integer)record.getIntValues().get(pos));
				} catch (StatusException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 0 marks a filled slot and 1 an empty one; toggleRowButtons reads this tag.
				row.setTag((byte) 0);
			} else {
				// Only the first empty slot is remembered, so addStock fills the lowest empty
				// position first.
				if(this.emptySlot == -1) {
					this.emptySlot = pos;
				}
				stockName.setText("");
				separator.setText("");
				lastPrice.setText("");
				changeValue.setText("");
				buyPrice.setText("");
				sellPrice.setText("");
				volume.setText("");
				turnover.setText("");

				row.setTag((byte) 1);
			}
			TableRow rowChild = (TableRow) cellChild.findViewById(R.id.detail_row);
			if (this.showDetail) {
				rowChild.setVisibility(View.VISIBLE);
			} else {
				rowChild.setVisibility(View.GONE);
			}
			((RelativeLayout)container).addView(cellChild);

			// set button
			Button delete = (Button)container.findViewById(R.id.delete_button);
			delete.setOnClickListener(this);
			delete.bringToFront();
			
			Button specify = (Button)container.findViewById(R.id.edit_button);
			specify.setOnClickListener(this);
			specify.bringToFront();
			
			// In edit mode the edit button starts visible only for filled slots; the delete button
			// starts hidden in both modes.
			if (mode == 1) {
				delete.setVisibility(View.GONE);
				specify.setVisibility(View.GONE);
			} else if (mode == 2) {
				delete.setVisibility(View.GONE);	
				if ((Integer)record.getIntValues().get(pos) != 0){
					specify.setVisibility(View.VISIBLE);
				} else {
					specify.setVisibility(View.GONE);
				}
			}
			// The slot's code is stored on the container, which is what onClick reads when a stock
			// is tapped.
			container.setTag(record.getIntValues().get(pos));
			// set the row on click listener
			container.setOnClickListener(this);
			row.addView(container);
			
			this.stockTable.addView(row);
			pos++;
		}
		
        // attach footer to the list to show buttons at the bottom --- specify watchlist
        this.footerView = LayoutInflater.from(this).inflate(R.layout.table_footer, null);
        this.footerView.setOnClickListener(this);
        this.stockTable.addView(this.footerView);
		
		// Counts all slots, empty ones included.
		this.stockCount = pos;
		
		// subscribe for the new stock codes
		try {
			RequestSender.getInstance();
			// The language id must be stored in SessionStore as a Byte. If it is absent, unboxing
			// throws and the catch logs it, so no code list request is sent.
			RequestSender.requestCodeList(this.subscriptionId, this.stockCodes, ((Byte)SessionStore.getInstance().get("POWERTICKER_REQUEST_LANGUAGE_ID")).byteValue());
		} catch (StatusException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// hide progress dialog after UI has been refreshed
		if(this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}
	
	/**
	 * Looks up the name of a stock code in the cached item list.
	 * @param stockCode
	 * @return the stock name, the formatted code if not found, or "" if no list is cached
	 * @throws Exception 
	 */
	private String getStockName(int stockCode) throws Exception {
		if (this.nameList != null) {
			for (Detail info : this.nameList) {
				if (info.getCode() == stockCode) {
					return info.getName();
				}
			}
		} else {
			return "";
		}
		// A non-null list with no matching code falls through to the formatted code.
		return PriceFormatter.getInstance().format(1, stockCode);
	}

	@Override
	public final void onAccount(ReferenceDataResponse response) {
		// Stock names of the code list; updates are dropped while no stock rows are indexed.
		if (response != null && this.stockIndexes != null && !this.stockIndexes.isEmpty() && this.stockCodes != null) {
			// The whole response is posted, so the task runs on the handler's thread and not on
			// the caller's.
			this.handler.post(new UpdatePricesTask(this, response));
		}
	}

	@Override
	public final void onExchange(QuoteResponse response) {
		if(response != null && this.stockIndexes != null && !this.stockIndexes.isEmpty()){
			try {
				// The code is checked first, so a code without a row is skipped quietly. Example:
				// code 700 maps to index 2, and the task receives row 2 of stockTable.
				if (this.stockIndexes.containsKey(response.getStockCode())){
					int index = this.stockIndexes.get(response.getStockCode());
					if (this.stockTable != null && this.stockTable.getChildCount() > 0) {
						this.handler.post(new UpdateRowTask(this, index, response, this));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public final void onBalance(PreviousClose response){
		// Only caches the response by stock code; nothing on screen changes here.
		if (response != null && this.quoteCache != null){
			this.quoteCache.put(response.getStockCode(), response);
		}
	}
	
	@Override
	public final void onQuote(OrderQueueResponse response) {
		if(response != null && this.stockIndexes != null && !this.stockIndexes.isEmpty()){
			try {
				// The code is not checked first. A code with no row makes the unboxing throw, and
				// the catch logs it and drops the update.
				int index = this.stockIndexes.get(response.getStockCode());
				// The update is posted only while stockTable has children.
				if (this.stockTable != null && this.stockTable.getChildCount() > 0) {
					this.handler.post(new UpdateVolumeTask(this, index, response, this));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Static package-visible bridge to the private unsubscribeStock.
	 */
	static void unsubscribeStockFor(StreamingWatchlistPageActivity activity, int stockCode) {
		activity.unsubscribeStock(stockCode);
	}
	
	/**
	 * Sends the streaming requests for a single stock code.
	 */
	private void unsubscribeStock(int stockCode) {
		// Four requests are sent in this order: order feed, flagged feed with true, flagged feed
		// with false, bid feed. Each has its own try block, so a failure in one does not stop the
		// rest.
		try {
			RequestSender.getInstance();
			RequestSender.requestOrderFeedOne(this.subscriptionId, stockCode);
		} catch (StatusException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
    	try {
			RequestSender.getInstance();
			RequestSender.sendFlaggedRequest(this.subscriptionId, true, stockCode, (byte)1);
		} catch (StatusException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	try {
			RequestSender.getInstance();
			RequestSender.sendFlaggedRequest(this.subscriptionId, false, stockCode, (byte)1);
		} catch (StatusException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
	    try {
			RequestSender.getInstance();
			RequestSender.requestBidFeed(this.subscriptionId, stockCode);
		} catch (StatusException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cancels the streaming requests for all stock codes of the current watchlist.
	 */
	private void unsubscribeAll() {
		// A null or empty list sends nothing. Otherwise the whole code list is cancelled once,
		// then four per-code requests follow for each code, each in its own try block. stockCodes
		// itself is left as it is.
		if (this.stockCodes != null && !this.stockCodes.isEmpty()) {
			try {
				RequestSender.getInstance();
				RequestSender.cancelCodeList(this.subscriptionId, this.stockCodes, ((Byte)SessionStore.getInstance().get("POWERTICKER_REQUEST_LANGUAGE_ID")).byteValue());
			} catch (StatusException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (Integer code : this.stockCodes) {
				int stockCode = code;
				
				try {
					RequestSender.getInstance();
					RequestSender.requestFlaggedFeed(this.subscriptionId, true, stockCode);
				} catch (StatusException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
		    	try {
					RequestSender.getInstance();
					RequestSender.requestFlaggedFeed(this.subscriptionId, false, stockCode);
				} catch (StatusException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					RequestSender.getInstance();
					RequestSender.requestDefaultFeed(this.subscriptionId, stockCode);
				} catch (StatusException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					RequestSender.getInstance();
					RequestSender.requestTradeFeedOne(this.subscriptionId, stockCode);
				} catch (StatusException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public final void addWatchlist(String name) {
		// The new record carries only its text; the outcome arrives through the WatchlistCallback
		// methods.
		WatchlistRecord record = new WatchlistRecord();
		record.setText(name);
		try {
			WatchlistRequests.getInstance();
			WatchlistRequests.addWatchlist(this, record);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void addStock(int stockCode) {
		// The checks run in order: duplicate code (toast), reuse of the first empty slot, append
		// while fewer than 20 slots exist, and otherwise a "full" toast. Example: with emptySlot
		// 1, putInt(1, code) is sent; with 20 filled slots, the full toast is shown. Nothing
		// happens without a current watchlist.
		if (this.currentWatchlist != null) {
			if (this.currentWatchlist.getIntValues() != null && this.currentWatchlist.getIntValues().containsValue(stockCode)) {
				// The toast uses the context stored in SessionStore, not this activity.
				Toast.makeText((Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"), this.getText(R.string.stock_already_in_watchlist), Toast.LENGTH_SHORT).show();
			} else if(this.emptySlot != -1){
				this.currentWatchlist.putInt(this.emptySlot, stockCode);
				WatchlistRequests.getInstance();
				WatchlistRequests.editWatchlist(this, this.currentWatchlist);
			} else if(this.stockCount < 20) {
				if(this.currentWatchlist.getIntValues() == null) {
					this.currentWatchlist.putInt(this.currentWatchlist.getIntCount(), stockCode);
					WatchlistRequests.getInstance();
					WatchlistRequests.editWatchlist(this, this.currentWatchlist);
				} else {
					this.currentWatchlist.putInt(this.currentWatchlist.getIntCount(), stockCode);
					WatchlistRequests.getInstance();
					WatchlistRequests.editWatchlist(this, this.currentWatchlist);
				}
			} else {
				Toast.makeText((Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT"), this.getText(R.string.watchlist_full), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Redraws the shown watchlist (names from the reloaded item list) and subscribes its codes
	 * again.
	 */
	final void refreshStockList() {
		// Does nothing when no watchlist is open.
		if (this.currentWatchlist != null) {
			this.showStocks(this.currentWatchlist);
		}
	}

	@Override
	public final void onDepth(MarketResetResponse response) {
		// A reset is posted only when stockTable has at least one row besides the footer.
		if (response != null && this.stockTable != null && this.stockTable.getChildCount() > 1) {
			this.handler.post(new ClearRowsTask(this));
		}
	}
	
	@Override
	public final void onDisconnect() {
		// The names are re-read from the cache first, so the posted refresh can use the current
		// item list.
		this.nameList = MarketDataCache.getInstance().getItemList();
		this.handler.post(new RefreshTask(this));
	}
}
