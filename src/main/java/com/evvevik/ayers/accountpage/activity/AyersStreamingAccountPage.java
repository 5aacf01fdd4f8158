/*
 * Shows an account page as five tabs (cash balance, cash position, portfolio, order book,
 * outstanding order book) in a TabHost. onCreate builds the tab views and styles the tab strip.
 * onResume reads the language, relabels everything, registers this page as order and ready
 * listener, then either selects a tab at once or shows a shared progress dialog until onReady
 * posts a task that does it. Each tab switch goes through onTabSelected, which first releases all
 * five tab views and then subscribes the chosen one. The progress dialog lives in a static field
 * of OrderStatusColors that the posted tasks also read and clear.
 */
package com.evvevik.ayers.accountpage.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.ayers.accountpage.callback.TabChangeListener;
import com.evvevik.ayers.accountpage.orderbook.AccountSummaryTab;
import com.evvevik.ayers.accountpage.orderbook.HoldingsTab;
import com.evvevik.ayers.accountpage.orderbook.OrderTabsPageAlt;
import com.evvevik.ayers.accountpage.orderbook.OrderTabsPanelAlt;
import com.evvevik.ayers.accountpage.orderbook.PriceListTab;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.callback.OrderListener;
import com.evvevik.ayers.callback.ReadyListener;
import com.evvevik.ayers.response.ErrorMessage;
import com.evvevik.ayers.response.PlaceOrderResponse;
import com.evvevik.ayers.session.ListenerRegistry;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.ayers.session.SessionManager;
import com.evvevik.ayers.tradepage.quote.QuoteManager;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.widget.ViewRecycler;
import com.evvevik.util.helper.AndroidHelper;

public class AyersStreamingAccountPage
extends MTActivity 
implements TabHost.OnTabChangeListener, TabChangeListener, OrderListener, ReadyListener
{
	/**
	 * Created in onCreate on the activity's thread; listener callbacks post their work through it
	 * so tab and dialog changes run on that thread.
	 */
	private Handler handler = null;
	/**
	 * Package-private so StreamingPlaceOrderTask can switch the current tab.
	 */
	TabHost tabHost = null;

	
	private OrderTabsPageAlt orderBookView = null;
	private OrderTabsPanelAlt outstandingOrderBookView = null;
	private PriceListTab portfolioView = null;
	private AccountSummaryTab cashBalanceView = null;
	private HoldingsTab cashPositionView = null;
	
	/**
	 * Set from the "LANG" preference in onResume (0 when absent) and passed to the tab views when
	 * they are relabelled.
	 */
	private short language;

	public AyersStreamingAccountPage()
	{
		super((short) 303);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.account_page);
		
		// May be null when the intent has no "parent_tab" extra; it is handed to the portfolio
		// view as is.
		TabHolder holder = (TabHolder) this.getIntent().getSerializableExtra("parent_tab");

		this.tabHost = (TabHost) this.findViewById(R.id.tabHost);
		
		this.orderBookView = new OrderTabsPageAlt(this);
		this.outstandingOrderBookView = new OrderTabsPanelAlt(this);
		this.portfolioView = new PriceListTab(this, holder);
		this.cashBalanceView = new AccountSummaryTab(this);
		this.cashPositionView = new HoldingsTab(this);
		
		this.tabHost.setup();

		// The tags are the names onTabSelected matches on, and this add order fixes the indices 0
		// to 4 used by the switch in refreshLocalizedViews.
		this.tabHost.addTab(this.tabHost.newTabSpec("CASH_BALANCE").setIndicator(getText(R.string.cashBalance)).setContent(this.cashBalanceView));
		this.tabHost.addTab(this.tabHost.newTabSpec("CASH_POSITION").setIndicator(getText(R.string.cashPosition)).setContent(this.cashPositionView));
		this.tabHost.addTab(this.tabHost.newTabSpec("PORTFOLIO").setIndicator(getText(R.string.portfolio)).setContent(this.portfolioView));
		this.tabHost.addTab(this.tabHost.newTabSpec("ORDER_BOOK").setIndicator(getText(R.string.orderBook)).setContent(this.orderBookView));
		this.tabHost.addTab(this.tabHost.newTabSpec("OUTSTANDING_ORDER_BOOK").setIndicator(getText(R.string.outstandingOrderBook)).setContent(this.outstandingOrderBookView));
		
		// Computed once and applied to every tab indicator in the loop below.
		int height = AndroidHelper.dpToPx(this, 50.0F);
		
		for(int i = 0, size = this.tabHost.getTabWidget().getChildCount(); i < size; i++)
		{
			this.tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = height;
			TextView text = (TextView) this.tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			this.tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_background);
			// Titles may wrap onto several lines, centred within the fixed indicator height.
			text.setSingleLine(false);
			text.setGravity(Gravity.CENTER);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			text.setTextColor(Color.WHITE);
			text.setPadding(0, 0, 0, AndroidHelper.dpToPx(this, 5.0F));
		}

		// Set only after the tabs are added, so the first addTab, which makes tab 0 current, does
		// not reach onTabChanged and open a dialog.
		this.tabHost.setOnTabChangedListener(this);
		
		this.handler = new Handler();
	}

	/**
	 * Left empty: view setup happens in onCreate and onResume.
	 */
	@Override
	protected final void initViews()
	{
	}

	@Override
	protected final void resumeSession() 
	{
	}

	@Override
	protected final void refreshData() 
	{
	}

	@Override
	protected final void refreshLocalizedViews()
	{
		// Each tab view relabels itself first; the tab titles are then reset from the string
		// resources.
		this.orderBookView.refreshAll(this.language);
		this.outstandingOrderBookView.refresh(this.language);
		this.portfolioView.applyTabState(this.language);
		this.cashBalanceView.refreshLabels();
		HoldingsTab.init();
		
		for(int i = 0, size = this.tabHost.getTabWidget().getChildCount(); i < size; i++)
		{
			TextView text = (TextView) this.tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			
			// The cases follow the addTab order in onCreate; reordering the tabs there means
			// changing these indices too.
			switch(i)
			{
				case 0 :
					text.setText(R.string.cashBalance);
					break;
				case 1 :
					text.setText(R.string.cashPosition);
					break;
				case 2 :
					text.setText(R.string.portfolio);
					break;
				case 3 :
					text.setText(R.string.orderBook);
					break;
				case 4 :
					text.setText(R.string.outstandingOrderBook);
					break;
				default :
					break;
			}
		}
	}



	@Override
	public final void onOrder(ErrorMessage errorMessage)
	{
		// The error message is not inspected; any order callback just closes the loading dialog on
		// the handler's thread.
		this.handler.post(new DismissStreamingDialogTask(this));
	}

	@Override
	public final void onReady()
	{
		// The session has finished loading; the posted task does the tab selection that onResume
		// deferred.
		this.handler.post(new StreamingPlaceOrderTask(this));
	}

	@Override
	public void onResume()
	{
		// Must be read before refreshLocalizedViews below, which passes it on.
		this.language = (short) PreferenceStore.getInt(this, SessionToken.token, "LANG", 0);
		
		this.refreshLocalizedViews();
		
		// Hides the parent's header and footer while this page is shown; onPause makes them
		// visible again.
		this.setTabBarVisibility(View.GONE);
		
		// Paired with unregisterOrder and removeListener in onPause.
		ListenerRegistry.getInstance().registerOrder((byte) 90, this);
		SessionManager.getInstance().addListener(this);
		
		// When not loaded, only the dialog is shown here and StreamingPlaceOrderTask makes the
		// same choice once onReady fires.
		if(SessionManager.getInstance().isLoaded())
		{
			OrderStatusColors.orderList = SessionManager.getInstance().getAccounts();
			
			PlaceOrderResponse response = null;
			// A failed lookup or a value of another type counts as no pending response.
			try { response = (PlaceOrderResponse) SessionStore.getInstance().get("PLACE_ORDER_RESPONSE"); } 
			catch(Exception e) { response = null; }
			
			if(response != null)
			{
				// Removed so a stored response sends the user to the order book only once.
				SessionStore.getInstance().remove("PLACE_ORDER_RESPONSE");
				// Called directly because setCurrentTabByTag notifies the listener only when the
				// tab actually changes.
				this.onTabSelected("ORDER_BOOK");
				this.tabHost.setCurrentTabByTag("ORDER_BOOK");
			}
			else
			{
				this.onTabSelected("CASH_BALANCE");
				this.tabHost.setCurrentTabByTag("CASH_BALANCE");
			}
		}
		else
		{
			// Reuses an existing dialog instead of opening a second one.
			if(OrderStatusColors.progressDialog == null)
				OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) this, this.getText(R.string.loading).toString());
		}
		
		if(!QuoteManager.getInstance().isSubscribed())
		{
			QuoteManager.getInstance().subscribe();
		}
		
		super.onResume();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		// Runs after super.onDestroy; the portfolio view's refresh threads are stopped before the
		// view tree is recycled.
		this.portfolioView.stopRefreshThreads();
		ViewRecycler.recycle(this.findViewById(R.id.tabHost));
		
		System.gc();
	}
	
	@Override
	public void onPause()
	{
		// All tabs unsubscribe before the listeners are removed.
		this.releaseViews();

		ListenerRegistry.getInstance().unregisterOrder((byte) 90);
		SessionManager.getInstance().removeListener(this);
		
		this.setTabBarVisibility(View.VISIBLE);
		
		InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		manager.hideSoftInputFromWindow(this.tabHost.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		// If the tab changes here, onTabChanged still fires: it opens the loading dialog and
		// subscribes the cash-balance tab, and the dismiss below closes that dialog.
		if(!ServerConnection.getInstance().isResumed())
		{
			this.tabHost.setCurrentTabByTag("CASH_BALANCE");
		}
		
		if((OrderStatusColors.progressDialog != null) && OrderStatusColors.progressDialog.isShowing())
			AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
		
		super.onPause();
	}

	/**
	 * Clears every tab, not just the current one, so only the tab that onTabSelected subscribes
	 * afterwards stays active.
	 */
	private void releaseViews()
	{
		this.orderBookView.refreshTabs();
		this.orderBookView.unsubscribe();
		this.orderBookView.releaseRequestId();
		
		this.outstandingOrderBookView.refreshTabs();
		this.outstandingOrderBookView.unsubscribe();
		this.outstandingOrderBookView.stopSubscription();
		
		this.portfolioView.clearState();
		this.portfolioView.clearTable();
		this.portfolioView.unsubscribe();
		
		this.cashBalanceView.clearValues();
		
		this.cashPositionView.clearTable();
	}
	
	private void setTabBarVisibility(int visibility)
	{
		// Reads the holder from the intent on each call and does nothing when it is missing.
		TabHolder holder = (TabHolder) this.getIntent().getSerializableExtra("parent_tab");
		
		if(holder != null)
		{
			holder.getHeader().setVisibility(visibility);
			holder.getFooter().setVisibility(visibility);
		}
	}
	
	@Override
	public final void onTabSelected(final String tabName)
	{
		// An unknown tab name leaves every tab released and none subscribed.
		this.releaseViews();
		
		if("ORDER_BOOK".equals(tabName))
		{
			this.orderBookView.acquireRequestId();
			this.orderBookView.subscribe();
			// Both order views open on their "ORDER_HISTORY" sub-tab.
			this.orderBookView.onTabSelected("ORDER_HISTORY");
		}
		else if("OUTSTANDING_ORDER_BOOK".equals(tabName))
		{
			this.outstandingOrderBookView.startSubscription();
			this.outstandingOrderBookView.subscribe();
			this.outstandingOrderBookView.onTabSelected("ORDER_HISTORY");
		}
		else if("PORTFOLIO".equals(tabName))
		{
			this.portfolioView.subscribe();
			this.portfolioView.refresh();
		}
		else if("CASH_BALANCE".equals(tabName))
		{
			this.cashBalanceView.subscribe();
			this.cashBalanceView.reset();
		}
		else if("CASH_POSITION".equals(tabName))
		{
			this.cashPositionView.subscribe();
			this.cashPositionView.resetState();
		}
	}

	@Override
	public void onTabChanged(final String tabName)
	{
		// Opens a loading dialog on every tab change; it is closed by the task that onOrder posts,
		// or by onPause.
		OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) this, this.getText(R.string.loading).toString());
		
		this.onTabSelected(tabName);
	}
}
