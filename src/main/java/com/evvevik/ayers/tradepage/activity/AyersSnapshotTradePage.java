/*
 * Screen with three trade tabs (local, global and A-share), each backed by its own panel, plus a
 * shared submit button and a three-line message bar. onCreate builds the views and the Handler.
 * onResume registers the page as a balance and market-data refresh listener, derives the language
 * code, relabels every view and picks the opening tab from copy-price objects waiting in
 * SessionStore. onPause undoes those registrations and closes any open input. The balance,
 * refresh, quote-update and order-submitted callbacks do no UI work themselves; each posts a small
 * Runnable through the Handler.
 */
package com.evvevik.ayers.tradepage.activity;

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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.ayers.accountpage.callback.TabChangeListener;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.callback.BalanceListener;
import com.evvevik.ayers.response.PlaceOrderResponse;
import com.evvevik.ayers.session.ListenerRegistry;
import com.evvevik.ayers.session.SessionManager;
import com.evvevik.ayers.tradepage.callbacks.OrderSubmitListener;
import com.evvevik.ayers.tradepage.callbacks.RefreshListener;
import com.evvevik.ayers.tradepage.callbacks.SymbolListener;
import com.evvevik.ayers.tradepage.labels.TradeLabels;
import com.evvevik.ayers.tradepage.order.OrderEntryPanel;
import com.evvevik.ayers.tradepage.order.TradeFormView;
import com.evvevik.ayers.tradepage.order.TradeOrderPanel;
import com.evvevik.ayers.tradepage.quote.QuoteManager;
import com.evvevik.f.manager.MarketCodeRegistry;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.marketdata.manager.MarketDataStore;
import com.evvevik.util.helper.AndroidHelper;

public class AyersSnapshotTradePage extends MTActivity implements TabHost.OnTabChangeListener, TabChangeListener, BalanceListener, SymbolListener, OrderSubmitListener, RefreshListener, QuoteManager.UpdateListener, com.evvevik.marketdata.listener.RefreshListener {

	/**
	 * Created at the end of onCreate with the calling thread's Looper, so every task posted
	 * through it runs on that thread.
	 */
	private Handler handler = null;
	TabHost tabHost = null;
	OrderEntryPanel localPanel = null;
	private TradeFormView globalPanel = null;
	TradeOrderPanel ashareTradePanel = null;
	TextView statusText = null;
	TextView priceText = null;
	TextView detailText = null;

	/**
	 * Passed as the submitterDisabled flag when refreshLocalizedViews reposts the message bar
	 * text.
	 */
	private boolean showAll = true;

	private Button submitButton = null;

	/**
	 * sequence and requestKey are forwarded as the time and message arguments of onOrderSubmitted
	 * from refreshLocalizedViews.
	 */
	private int sequence;

	private String requestKey;

	/**
	 * languageIndex is the LANG preference as read in onResume; langCode is the byte derived from
	 * it and handed to the local and A-share panels.
	 */
	private int languageIndex;
	private byte langCode;

	public AyersSnapshotTradePage() {
		super((short) 302);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snapshot_trade_page);

		//@formatter:off
   	 	/*
		 * Initialize Views
		 */
		
		RelativeLayout content = (RelativeLayout) this.findViewById(R.id.snapshotMessageBar);
		// The message bar is optional in the layout; when it is absent, the three text fields stay
		// null.
		if(content!=null) {
			detailText = (TextView) content.findViewById(R.id.snapshotDetailText);
			statusText 	= (TextView) content.findViewById(R.id.snapshotStatusText);
			priceText 	= (TextView) content.findViewById(R.id.snapshotPriceText);
			detailText.setText("");
			statusText.setText("");
			priceText.setText("");
		}
		
		tabHost = (TabHost) findViewById(R.id.snapshotTabHost);
		tabHost.setOnTabChangedListener(this);
    	localPanel = new OrderEntryPanel(this, this, this, this);
    	globalPanel = new TradeFormView(this);
    	ashareTradePanel = new TradeOrderPanel(this, this, this, this);
    	submitButton = (Button) findViewById(R.id.snapshotSubmitButton);

    	// setup must run before addTab, because this TabHost is found with findViewById rather
    	// than hosted by a TabActivity.
    	tabHost.setup();
    	// Tags must match the strings tested in onResume, onTabChanged and onTabSelected; add
    	// order fixes the indices used in refreshLocalizedViews.
    	tabHost.addTab(tabHost.newTabSpec("LOCAL_TRADE").setIndicator(getText(R.string.localTradeTab)).setContent(localPanel));
		tabHost.addTab(tabHost.newTabSpec("GLOBAL_TRADE").setIndicator(getText(R.string.globalTradeTab)).setContent(globalPanel));
		tabHost.addTab(tabHost.newTabSpec("ASHARE_TRADE").setIndicator(getText(R.string.ashareTradeTab)).setContent(ashareTradePanel));
		
		// Each tab indicator is set to 28dp high and given the shared background, and its title is
		// forced to one centred, white 12sp line.
		int tabCount = tabHost.getTabWidget().getChildCount();
		for(int i = 0; i < tabCount; i++) {
			
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = AndroidHelper.dpToPx(this, 28.0F);
			TextView title = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			
			tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_background);
			
			title.setSingleLine(true);
			title.setGravity(Gravity.CENTER);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			title.setTextColor(Color.WHITE);
		}
		
		
		//@formatter:on
		handler = new Handler();
	}
	
	@Override 
	public void onResume() { 
		// Hides the parent tab's header and footer while this page is shown; onPause makes them
		// visible again.
		this.setParentTabVisibility(View.GONE);
		// Each registration and subscription here has a matching unregister or unsubscribe in
		// onPause.
		ListenerRegistry.getInstance().registerBalance(this);
		MarketDataStore.getInstance().addRefreshListener(this);
		localPanel.subscribeQuotes();
		ashareTradePanel.subscribe();

		// A LANG preference of 0 to 3 maps to langCode 1 to 4, and any other value falls back to
		// 1; for example, 2 gives 3 and 7 gives 1.
		languageIndex = PreferenceStore.getInt(this, SessionToken.token, "LANG", 0);
		switch(languageIndex) {
		case 0 : langCode = 1; break;
		case 1 : langCode = 2; break;
		case 2 : langCode = 3; break;
		case 3 : langCode = 4; break;
		default: langCode = 1; break;
		}
		// Relabelling has to follow the switch, because the panels are given langCode.
		refreshLocalizedViews();
		// Refreshes the shared account list, which TradeLabels otherwise fills only once, when the
		// class loads.
		TradeLabels.cachedItems = SessionManager.getInstance().getAccounts();
		
		// Without the price map, a loading dialog stays up until onClear is called.
		if(MarketDataStore.getInstance().isMapLoaded()) {
			localPanel.setPriceLadders(MarketDataStore.getInstance().getPriceMap());
			localPanel.refresh();
		} else {			
			onSymbolSelected(this.getText(R.string.loadingMessage).toString());
		}
		QuoteManager.getInstance();
		// Not yet subscribed: show the loading dialog, register for the quote update, subscribe,
		// and open the local tab unless an A-share copy-price object is waiting. The dialog is not
		// duplicated, because onSymbolSelected skips it when one is already showing.
		if(!QuoteManager.getInstance().isSubscribed()) {
			onSymbolSelected(this.getText(R.string.loadingMessage).toString());
			QuoteManager.getInstance().setListener(this);
			QuoteManager.getInstance().subscribe();
			if(SessionStore.getInstance().get("ASHARE_TRADE_COPY_PRICE_OBJ")==null && 
				SessionStore.getInstance().get("ASHARE_TRADE_COPY_PRICE_OBJ_FROM_WEB")==null	){
				tabHost.setCurrentTabByTag("LOCAL_TRADE");
			}
		} else {
			// Already subscribed: restore and open the tab for the first waiting copy-price
			// object, checked in the order A-share, A-share from web, then global, and fall back
			// to the local tab.
			if(SessionStore.getInstance().get("ASHARE_TRADE_COPY_PRICE_OBJ")!=null) {
				ashareTradePanel.restoreCopy();
				tabHost.setCurrentTabByTag("ASHARE_TRADE");
			} else if(SessionStore.getInstance().get("ASHARE_TRADE_COPY_PRICE_OBJ_FROM_WEB")!=null) {
				ashareTradePanel.restoreWebCopy();
				tabHost.setCurrentTabByTag("ASHARE_TRADE");
			} else if(SessionStore.getInstance().get("GLOBAL_TRADE_COPY_PRICE_OBJ")!=null) {
				tabHost.setCurrentTabByTag("GLOBAL_TRADE");
				globalPanel.applyCopiedPrice();
			} else {
				tabHost.setCurrentTabByTag("LOCAL_TRADE");
			}
		}
		super.onResume();
    }
	
	@Override
	public void onPause() {
		// Reverses the onResume registrations, then clears the A-share code and closes the input
		// on all three panels.
		ListenerRegistry.getInstance().unregisterBalance();
		MarketDataStore.getInstance().removeRefreshListener(this);
		localPanel.unsubscribeQuotes();
		ashareTradePanel.unsubscribe();
		ashareTradePanel.clearCode();
	    this.setParentTabVisibility(View.VISIBLE);
	    localPanel.finishInput();
	    globalPanel.closeKeyboard();
	    ashareTradePanel.dismissInput();
		super.onPause();
	}
	
	private void setParentTabVisibility(int visibility) {
		// The parent_tab extra is optional; without it, nothing is shown or hidden.
		TabHolder tabHolder = (TabHolder) getIntent().getSerializableExtra("parent_tab");
		if(tabHolder != null) {
			tabHolder.getHeader().setVisibility(visibility);
			tabHolder.getFooter().setVisibility(visibility);
		}
	}

	@Override
	public final void onBalance(final PlaceOrderResponse response) {
		SessionStore.getInstance().put("PLACE_ORDER_RESPONSE", response);
		handler.post(new PlaceOrderDialogTask(AyersSnapshotTradePage.this, AyersSnapshotTradePage.this, response, AyersSnapshotTradePage.this));
	}
	
	@Override
    public final void onSymbolSelected(final String message) {
		if(OrderStatusColors.progressDialog == null || !OrderStatusColors.progressDialog.isShowing()) {
			OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) this, message);
		}
    }

	@Override
    public final void onClear() {
    	if(OrderStatusColors.progressDialog != null) {
        	AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
        	OrderStatusColors.progressDialog = null;
    	}
    }
	
	@Override 
	public final void onOrderSubmitted(final boolean inputDisabled, final boolean submitterDisabled, final long timeInMillis, final String message) {
		handler.post(new SnapshotTextUpdate(this, inputDisabled, message, submitterDisabled, timeInMillis));
	}
	
  /**
   * initViews, resumeSession and refreshData are empty; this page does that work in onCreate and
   * onResume instead.
   */
  @Override
  protected final void initViews(){
  }

  @Override
  protected final void resumeSession(){
  }
  
  @Override
  protected final void refreshData(){
  }

  @Override
  protected final void refreshLocalizedViews()
  {	
	//Labels 1
	this.onOrderSubmitted(false, showAll, sequence, requestKey);
	submitButton.setText(R.string.submitButtonLabel);

	//Labels 2
	this.localPanel.setOrderType(langCode);

	//Labels 3
	this.globalPanel.refreshLabels();
	
	//Labels 4
	this.ashareTradePanel.applyTexts(langCode);
	
	//Labels Outer
	final int tabCount = tabHost.getTabWidget().getChildCount();
	for(int i = 0; i < tabCount; i++){
		final TextView title = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
		switch(i)	{
			case 0: title.setText(R.string.localTradeTab); break;
			case 1: title.setText(R.string.globalTradeTab); break;
			case 2: title.setText(R.string.ashareTradeTab); break;
			default: break;
		}
	}
  }

	@Override
    public final void onRefresh3() {
		globalPanel.clearFields();
		
		localPanel.clearCode();
		ashareTradePanel.clearCode();
		
		localPanel.reset();
		ashareTradePanel.reset();
		// Needs the parent_tab extra; as in setParentTabVisibility, nothing is clicked without it. The
		// tab clicked comes from MenuConfig.indexInPrimaryList.
		TabHolder tabHolder = (TabHolder) getIntent().getSerializableExtra("parent_tab");
		if(tabHolder != null) {
			tabHolder.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 19)).performClick();
		}
    }
	
	@Override
	public void onTabChanged(String tabId) {
		if("GLOBAL_TRADE".equals(tabId)) {
			submitButton.setVisibility(View.VISIBLE);
			localPanel.finishInput();
			ashareTradePanel.dismissInput();
			if(MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG")) {
				ashareTradePanel.stopRefresh();
			}
		} else if("LOCAL_TRADE".equals(tabId)) {
			submitButton.setVisibility(View.VISIBLE);
			globalPanel.closeKeyboard();
			ashareTradePanel.dismissInput();
			if(MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG")) {
				ashareTradePanel.stopRefresh();
			}
		} else if("ASHARE_TRADE".equals(tabId)) {
			if(MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG")) {
				submitButton.setVisibility(View.INVISIBLE);
				ashareTradePanel.startRefresh();
			} else {
				submitButton.setVisibility(View.VISIBLE);
			}
			// Entering the A-share tab blanks all three message bar lines.
			detailText.setText("");
			statusText.setText("");
			priceText.setText("");
			localPanel.finishInput();
			globalPanel.closeKeyboard();
		}
		
		
	}
	
	@Override
	public final void onRefresh() {
		handler.post(new SnapshotRefreshTask(this));
	}

	@Override
	public final void onUpdate() {
		// Detaches from QuoteManager before posting the copy-price task; onResume registers the
		// page again only on its not-subscribed path.
		QuoteManager.getInstance().clearListener();
		handler.post(new SnapshotCopyPriceTask(this));
	}
	
	@Override
	public final void onTabSelected(String tabId) {
		
		if(tabId.equals("ASHARE_TRADE")) {
			final String cmifCodeStr = (String)SessionStore.getInstance().get("ASHARE_STOCK_CODE");
			if(cmifCodeStr != null) {
				SessionStore.getInstance().remove("ASHARE_STOCK_CODE");
				tabHost.setCurrentTabByTag("ASHARE_TRADE");
				ashareTradePanel.applyCode(cmifCodeStr);
			} 
		} 
		
		else if(tabId.equals("LOCAL_TRADE")) {
			final String hkStockCodeStr = (String)SessionStore.getInstance().get("HK_STOCK_CODE");
			if(hkStockCodeStr != null) {
				SessionStore.getInstance().remove("HK_STOCK_CODE");
				tabHost.setCurrentTabByTag("LOCAL_TRADE");
				localPanel.setCode(hkStockCodeStr);
			}				
		}	
	
	}
}
