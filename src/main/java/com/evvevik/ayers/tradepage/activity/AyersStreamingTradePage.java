/*
 * Three-tab trade screen (local, global and A-share) with a streaming layout, using
 * OrderEntryPanel2 for local orders and streaming-specific Runnable tasks. onResume registers
 * listeners, derives the language code, relabels every view and picks the opening tab from
 * copy-price objects waiting in SessionStore; onPause reverses it. Every tab change first clears
 * all three panels, and the message bar shows a local-trade status line on the local tab.
 * onSymbolSelected opens a new dialog on every call, so callers must avoid calling it twice.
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
import com.evvevik.ayers.tradepage.order.OrderEntryPanel2;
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

public class AyersStreamingTradePage extends MTActivity implements TabHost.OnTabChangeListener, TabChangeListener, BalanceListener, SymbolListener, OrderSubmitListener, RefreshListener, QuoteManager.UpdateListener, com.evvevik.marketdata.listener.RefreshListener {

	/**
	 * Created at the end of onCreate with the calling thread's Looper; the balance, refresh,
	 * update and order-submitted callbacks post their tasks to it.
	 */
	private Handler handler = null;
	TabHost tabHost = null;
	OrderEntryPanel2 localPanel = null;
	private TradeFormView globalPanel = null;
	TradeOrderPanel ashareTradePanel = null;
	TextView statusText = null;
	TextView priceText = null;
	TextView detailText = null;
	private Button submitButton = null;

	/**
	 * languageIndex is the LANG preference read in onResume; langCode is the byte derived from it
	 * and passed to the local and A-share panels.
	 */
	private int languageIndex;
	private byte langCode;

	public AyersStreamingTradePage() {
		super((short) 302);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.streaming_trade_page);

		//@formatter:off
   	 	/*
		 * Initialize Views
		 */

		RelativeLayout content = (RelativeLayout) this.findViewById(R.id.streamingMessageBar);
		// When the message bar is absent from the layout, the three text fields stay null.
		if(content!=null) {
			statusText 	= (TextView) content.findViewById(R.id.streamingStatusText);
			priceText 	= (TextView) content.findViewById(R.id.streamingPriceText);
			detailText 	= (TextView) content.findViewById(R.id.streamingDetailText);
			statusText.setText("");
			priceText.setText("");
			detailText.setText("");
		}

		tabHost = (TabHost) findViewById(R.id.streamingTabHost);
		tabHost.setOnTabChangedListener(this);
    	localPanel = new OrderEntryPanel2(this, this, this);
    	globalPanel = new TradeFormView(this);
    	ashareTradePanel = new TradeOrderPanel(this, this, this, this);
    	submitButton = (Button) findViewById(R.id.streamingSubmitButton);

    	// setup must run before addTab, because this TabHost is found with findViewById.
    	tabHost.setup();
    	// Tags must match those checked in onResume, onTabChanged and onTabSelected; add order
    	// fixes the title indices.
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
		// Hides the parent tab's header and footer until onPause shows them again.
		this.setParentTabVisibility(View.GONE);
		// Each registration here has a matching unregister in onPause.
		ListenerRegistry.getInstance().registerBalance(this);
		MarketDataStore.getInstance().addRefreshListener(this);
		localPanel.registerListeners();
		ashareTradePanel.subscribe();
		// LANG 0 to 3 maps to langCode 1 to 4, and anything else maps to 1; for example, 3 gives 4
		// and -1 gives 1.
		languageIndex = PreferenceStore.getInt(this, SessionToken.token, "LANG", 0);

		switch(languageIndex) {
		case 0 : langCode = 1; break;
		case 1 : langCode = 2; break;
		case 2 : langCode = 3; break;
		case 3 : langCode = 4; break;
		default: langCode = 1; break;
		}
		// Must follow the switch, because the panels read langCode.
		refreshLocalizedViews();
		TradeLabels.cachedItems = SessionManager.getInstance().getAccounts();

		// Without the price map, a loading dialog stays up until onClear.
		if(MarketDataStore.getInstance().isMapLoaded()) {
			localPanel.setPriceStepTable(MarketDataStore.getInstance().getPriceMap());
			localPanel.refresh();
		} else {
			onSymbolSelected(this.getText(R.string.loadingMessage).toString());
		}
		QuoteManager.getInstance();
		// The dialog is shown here only when the map is loaded. On the other path, the branch
		// above has already opened one, and onSymbolSelected would open a second without checking.
		if(!QuoteManager.getInstance().isSubscribed()) {
			if(MarketDataStore.getInstance().isMapLoaded()) {
				onSymbolSelected(this.getText(R.string.loadingMessage).toString());
			}
			QuoteManager.getInstance().setListener(this);
			QuoteManager.getInstance().subscribe();
			if(SessionStore.getInstance().get("ASHARE_TRADE_COPY_PRICE_OBJ")==null &&
					SessionStore.getInstance().get("ASHARE_TRADE_COPY_PRICE_OBJ_FROM_WEB")==null	) {
				tabHost.setCurrentTabByTag("LOCAL_TRADE");
			}
		} else {
			// Already subscribed: select the tab for the first waiting copy-price object (A-share,
			// then A-share from web, then global) before restoring it; otherwise open the local
			// tab.
			if(SessionStore.getInstance().get("ASHARE_TRADE_COPY_PRICE_OBJ")!=null) {
				tabHost.setCurrentTabByTag("ASHARE_TRADE");
				ashareTradePanel.restoreCopy();
			} else if(SessionStore.getInstance().get("ASHARE_TRADE_COPY_PRICE_OBJ_FROM_WEB")!=null) {
				tabHost.setCurrentTabByTag("ASHARE_TRADE");
				ashareTradePanel.restoreWebCopy();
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
		// Reverses onResume, clears the A-share code and closes the input on all three panels.
		ListenerRegistry.getInstance().unregisterBalance();
		MarketDataStore.getInstance().removeRefreshListener(this);
		localPanel.unregisterListeners();
		ashareTradePanel.unsubscribe();
		ashareTradePanel.clearCode();
	    this.setParentTabVisibility(View.VISIBLE);
	    localPanel.onKeyboardClose();
	    globalPanel.closeKeyboard();
	    ashareTradePanel.dismissInput();
		super.onPause();
	}

	private void setParentTabVisibility(int visibility) {
		// Without the parent_tab extra, nothing is shown or hidden.
		TabHolder tabHolder = (TabHolder) getIntent().getSerializableExtra("parent_tab");
		if(tabHolder != null) {
			tabHolder.getHeader().setVisibility(visibility);
			tabHolder.getFooter().setVisibility(visibility);
		}
	}

	@Override
	public final void onBalance(final PlaceOrderResponse response) {
		SessionStore.getInstance().put("PLACE_ORDER_RESPONSE", response);
		handler.post(new StreamingDialogTask(this, this, response, this));
	}

	@Override
    public final void onSymbolSelected(final String message) {
		OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) this, message);
    }

	@Override
    public final void onClear() {
    	if(OrderStatusColors.progressDialog != null) {
    		AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
        	OrderStatusColors.progressDialog = null;
    	}
    }

  /**
   * initViews, resumeSession and refreshData are empty; setup happens in onCreate and onResume.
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
	
	//Labels Status
    statusText.setText(this.getResources().getText(R.string.localTradeStatus));
    submitButton.setText(R.string.submitButtonLabel);
	
	//Labels 1
    this.localPanel.applyLabels(langCode);

    //Labels 2
    this.globalPanel.refreshLabels();
	
	//Labels 3
    this.ashareTradePanel.applyTexts(langCode);
	
    //Labels Outer
	final int tabCount = tabHost.getTabWidget().getChildCount();
	for(int i = 0; i < tabCount; i++){
		final TextView title = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
		switch(i){
			case 0: title.setText(R.string.localTradeTab); break;
			case 1: title.setText(R.string.globalTradeTab); break;
			case 2: title.setText(R.string.ashareTradeTab); break;
			default: break;
		}
	}
  }

	@Override
    public final void onRefresh3() {
	    refreshPanels();

	    this.localPanel.reset();
	    this.ashareTradePanel.reset();
	    // Without the parent_tab extra nothing is clicked. The tab clicked comes from
	    // MenuConfig.indexInPrimaryList.
	    final TabHolder tabHolder = (TabHolder) getIntent().getSerializableExtra("parent_tab");
		if(tabHolder != null) {
			tabHolder.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 19)).performClick();
		}
    }

	/**
	 * Clears the global fields, the local price input and the A-share code; used by onRefresh3 and
	 * at the start of every tab change.
	 */
	private void refreshPanels() {
		globalPanel.clearFields();

		localPanel.clearPriceInput();
		ashareTradePanel.clearCode();
	}

	@Override
	public void onTabChanged(String tabId) {
		refreshPanels();
		if("GLOBAL_TRADE".equals(tabId)) {
			submitButton.setVisibility(View.VISIBLE);
			localPanel.onKeyboardClose();
			ashareTradePanel.dismissInput();
			// Leaving for the global tab stops A-share refreshing whether or not MT_CCOG is
			// present.
			ashareTradePanel.stopRefresh();
			statusText.setText("");
			priceText.setText("");
			detailText.setText("");
		} else if("LOCAL_TRADE".equals(tabId)) {
			submitButton.setVisibility(View.VISIBLE);
			// Only the local tab shows a status line; the other tabs blank all three lines.
			statusText.setText(this.getResources().getText(R.string.localTradeStatus));
			priceText.setText("");
			detailText.setText("");
			globalPanel.closeKeyboard();
			ashareTradePanel.dismissInput();
		} else if("ASHARE_TRADE".equals(tabId)) {
			// With MT_CCOG among the other market codes, the A-share tab hides the shared submit
			// button.
			if(MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG")) {
				submitButton.setVisibility(View.INVISIBLE);
			} else {
				submitButton.setVisibility(View.VISIBLE);
			}
			statusText.setText("");
			priceText.setText("");
			detailText.setText("");
			localPanel.onKeyboardClose();
			globalPanel.closeKeyboard();
		}
	}

	@Override
	public final void onRefresh() {
		handler.post(new StreamingRefreshTask(this));
	}

	@Override
	public final void onUpdate() {
		// Detaches from QuoteManager before posting; onResume registers the page again only when
		// quotes are not yet subscribed.
		QuoteManager.getInstance().clearListener();
		handler.post(new StreamingCopyPriceTask(this));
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
				localPanel.submitPrice(hkStockCodeStr);
			}
		}

	}

	@Override
	public final void onOrderSubmitted(final boolean inputDisabled, final boolean submitterDisabled, final long timeInMillis, final String message) {
		handler.post(new StreamingTextUpdateTask(this, inputDisabled, message, submitterDisabled, timeInMillis));
	}
}
