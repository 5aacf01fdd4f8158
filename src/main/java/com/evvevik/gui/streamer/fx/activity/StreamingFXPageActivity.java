/*
 * Shows live forex quotes in a USD tab and an HKD tab, each filled by a FeedPoller running on its
 * own thread. onResume builds the sub menu, registers with the event bus and starts a USD load
 * when the user has the MT_FX permission. Switching tabs stops the running poller and starts one
 * for the new currency. onDataLoaded rebuilds the current tab's table and closes the progress
 * dialog, while onResult closes the dialog through the UI handler on error code 10001.
 */
package com.evvevik.gui.streamer.fx.activity;

import com.evvevik.brightsmart.mtrader.activity.R;

import com.evvevik.util.common.PreferenceStore;
import com.evvevik.util.common.EventBus;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evvevik.session.SessionManager;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.buttons.ToolbarButtonFactory;
import com.evvevik.gui.callback.ResultListener;
import com.evvevik.gui.exception.ErrorCodeException;
import com.evvevik.gui.handler.ResultHandler;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.streamer.fx.feed.FeedPoller;
import com.evvevik.gui.streamer.fx.handler.PageActivityHandler;
import com.evvevik.gui.streamer.fx.model.ForexQuote;
import com.evvevik.gui.streamer.fx.model.ForexQuoteSet;
import com.evvevik.gui.view.ScrollableRadioTabs;
import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.util.helper.AndroidHelper;
import com.evvevik.util.listener.ActivityCloseListener;

import java.util.ArrayList;

public class StreamingFXPageActivity extends MTActivity
implements OnClickListener, OnCheckedChangeListener, OnTabChangeListener, ResultListener, ActivityCloseListener
{
	private TabHolder parentTab;
	private TabHost tabHost;
	
	private ScrollableRadioTabs radioHelper;
	private RadioGroup subMenuGroup;
	private TabHost currencyTabs;
	
	private Drawable tabBackgrounds[];
	
	private TableLayout hkdTable, usdTable;
	
	private int language;

	/**
	 * Package visible so that DismissDialogTask can dismiss it.
	 */
	ProgressDialog progressDialog;
	private FeedPoller dataLoader;
	private Thread loaderThread;
	/**
	 * Created in onCreate, so tasks posted to it run on the thread that created the activity.
	 */
	private Handler uiHandler = null;

	public StreamingFXPageActivity()
	{
		super((short)106);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.fx_page);
		super.onCreate(savedInstanceState);
		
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
		Short[] subMenuItems = new Short[] {28, 29, 30, 32};
		subMenuGroup = radioHelper.setItems(subMenuItems);
		subMenuGroup.setOnCheckedChangeListener(this);
		
		// Registers under 106, the same id passed to the base constructor; onPause removes it.
		EventBus.getInstance().register((short) 106, this);
		
		// Needs currencyTabs with both tabs added, so initViews must have run before this point.
		refreshLocalizedViews();
		
		// Read on each resume; onDataLoaded uses it to pick the language of the currency name.
		language = PreferenceStore.getInt(this, SessionToken.token, "LANG", 0);
		
		// Clear the sub menu selection.
		if (subMenuGroup != null && subMenuGroup.getChildCount() > 0)
		{
			// The listener is detached while clearing because clearCheck fires onCheckedChanged
			// with -1, and that handler would store the index and click another menu tab.
			subMenuGroup.setOnCheckedChangeListener(null);
			subMenuGroup.clearCheck();
			subMenuGroup.setOnCheckedChangeListener(this);
		}

		// Load content.
		if (SessionManager.getInstance().getPermissions().contains("MT_FX"))
		{
			loadData("USD");
		}
		
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		EventBus.getInstance().unregister((short) 106);
		
		// Reset tab to USD
		if(currencyTabs != null)
		{
			// If the HKD tab was showing, this fires onTabChanged, which starts a USD load; the
			// dismiss and stopLoading below then end it, so this order matters.
			currencyTabs.setCurrentTabByTag("usd");
		}

		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		
		stopLoading();
		
		super.onPause();
	}

	@Override
	public final void closeActivity()
	{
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
		View subMenuLayout = findViewById(R.id.fx_submenu_layout);
		radioHelper = new ScrollableRadioTabs(this, subMenuLayout);
		
		// Set background of tabs.
		tabBackgrounds = new Drawable[2];
		// Index 0 is the selected-tab background and index 1 the unselected one, as applyTabStyles
		// uses them.
		tabBackgrounds[0] = getResources().getDrawable(R.drawable.gradient_tab_bg_07);
		tabBackgrounds[1] = getResources().getDrawable(R.drawable.menu_list_bg);
		
		currencyTabs = (TabHost) findViewById(R.id.fx_tabhost);
		currencyTabs.setup();
		
		// Set catalogue tabs.
		if(currencyTabs != null && currencyTabs.getTabWidget().getChildCount() == 0)
		{
			TabSpec usdTab = currencyTabs.newTabSpec("usd");
			usdTab.setContent(R.id.usd_page);
			usdTab.setIndicator(getResources().getText(R.string.fx_page_usd_tab_title));
			
			currencyTabs.addTab(usdTab);
			
			TabSpec hkdTab = currencyTabs.newTabSpec("hkd");
			hkdTab.setContent(R.id.hkd_page);
			hkdTab.setIndicator(getResources().getText(R.string.fx_page_hkd_tab_title));
			
			currencyTabs.addTab(hkdTab);
			for(int i = 0; i < currencyTabs.getTabWidget().getChildCount(); i++)
			{
				currencyTabs.getTabWidget().getChildAt(i).getLayoutParams().height = AndroidHelper.dpToPx(this, 30);
			}
			
			applyTabStyles(currencyTabs);
			
			currencyTabs.setOnTabChangedListener(this);
		}
		
		hkdTable = (TableLayout) findViewById(R.id.hkd);
		usdTable = (TableLayout) findViewById(R.id.usd);
	}

	@Override
	protected final void resumeSession()
	{
		parentTab = (TabHolder) getIntent().getSerializableExtra("parent_tab");
		tabHost = parentTab.getActivity().getTabHost();
		
		// The footer is shown when the user has MT_TELETEXT or MT_SNAPSHOT_I and hidden otherwise.
		if (SessionManager.getInstance().getPermissions().contains("MT_TELETEXT"))
		{
			parentTab.getFooter().setVisibility(View.VISIBLE);
		}
		else
		{
			if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I")) 
			{
				parentTab.getFooter().setVisibility(View.VISIBLE);
			}
			else
			{
				parentTab.getFooter().setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected final void refreshData()
	{
		View header = null;
		
		// Init Header
		header = parentTab.getHeader();
		((RelativeLayout) header).removeAllViewsInLayout();
		// The header is emptied first so repeated calls don't stack buttons; clicks on the new
		// buttons come to onClick.
		ToolbarButtonFactory.getInstance().buildButtons(this, header, (short) 23, this);
	}
	
    private void applyTabStyles(TabHost tabs)
    {
        // Every tab is painted unselected first, then the current one is repainted as selected, so
        // exactly one tab looks active.
        for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++ )
        {
        	tabs.getTabWidget().getChildAt(i).setBackgroundDrawable(tabBackgrounds[1]);
            ((TextView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.WHITE);
        }

        tabs.getTabWidget().getChildAt(tabs.getCurrentTab()).setBackgroundDrawable(tabBackgrounds[0]);
        ((TextView) tabs.getTabWidget().getChildAt(tabs.getCurrentTab()).findViewById(android.R.id.title)).setTextColor(Color.WHITE);
    }

	@Override
	public final void onResult(Object result) {
		
		// result must be an ErrorCodeException; only code 10001 has an action and every other code
		// is ignored.
		switch (((ErrorCodeException) result).getErrorCode()) {

			case 10001 :
				// Dismissal is posted to uiHandler so it runs on the handler's thread, whichever
				// thread calls onResult.
				uiHandler.post(new DismissDialogTask(this));
				break;
		}
	}


	private void loadData(String currency)
	{
		PageActivityHandler pageActivityHandler = new PageActivityHandler(this);
		ResultHandler resultHanlder = new ResultHandler(this);

		// Each call starts a new poller thread; onTabChanged runs stopLoading first so only one
		// poller stays referenced.
		dataLoader = new FeedPoller(currency, pageActivityHandler,  resultHanlder);
		loaderThread = new Thread(dataLoader);
		loaderThread.start();
		
		if (null == progressDialog) {
			progressDialog = new ProgressDialog(getParent());
		}

		progressDialog = ProgressDialog.show(getParent(), null, getText(R.string.msg_loading), true, true);
	}
	
	public final void onDataLoaded(Object result)
	{
		ForexQuoteSet fxData = (ForexQuoteSet) result;
		if(fxData != null)
		{
			ArrayList<ForexQuote> dataList = fxData.getForexItems();
			
			// The table is cleared only when new rows arrived, so an empty result keeps the old
			// rows on screen.
			if(dataList != null && !dataList.isEmpty())
			{
				// The target table follows the tab showing now, not the currency that was
				// requested.
				if("hkd".equalsIgnoreCase(currencyTabs.getCurrentTabTag()))
				{
					if(hkdTable != null)
					{
						hkdTable.removeAllViews();
					}
				}
				else if("usd".equalsIgnoreCase(currencyTabs.getCurrentTabTag()))
				{
					if(usdTable != null)
					{
						usdTable.removeAllViews();
					}
				}
				
				int index = 0;
				for (ForexQuote fxQuote : dataList)
				{
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View currencyRow = inflater.inflate(R.layout.fx_item_row, null);

			         // Rows alternate colors: indexes 0, 2, 4 get #161E2D and indexes 1, 3, 5 get
			         // #334053.
			         if(index % 2 != 0){
			        	 currencyRow.setBackgroundColor(Color.parseColor("#334053"));
			         }else{
			        	 currencyRow.setBackgroundColor(Color.parseColor("#161E2D")); 
			         }
					
					TextView currencyName = ((TextView) currencyRow.findViewById(R.id.fx_currency_name));
					// Value comes from the "LANG" preference (0 en, 1 tc, 2 sc); unknown values fall
					// back to the English name, the same as 0.
					switch(language)
					{
						case 0:
							currencyName.setText(fxQuote.getNameEn());
						break;
						case 1:
							currencyName.setText(fxQuote.getNameTc());
						break;
						case 2:
							currencyName.setText(fxQuote.getNameCn());
						break;
						// Value 3 selects the Japanese name.
						case 3:
							currencyName.setText(fxQuote.getNameJp());
						break;
						default:
							currencyName.setText(fxQuote.getNameEn());
						break;
					}
				
					((TextView) currencyRow.findViewById(R.id.fx_sell_value)).setText(fxQuote.getBid());
					((TextView) currencyRow.findViewById(R.id.fx_buy_value)).setText(fxQuote.getAsk());
					if("hkd".equalsIgnoreCase(currencyTabs.getCurrentTabTag()))
					{
						hkdTable.addView(currencyRow);
					}
					else if("usd".equalsIgnoreCase(currencyTabs.getCurrentTabTag()))
					{
						usdTable.addView(currencyRow);
					}
					index ++;
				}

			}
			((TextView) findViewById(R.id.fx_last_update_label)).setText(fxData.getLastUpd());
		}
		
		// The dialog closes even when result is null, so a load with no data does not leave it
		// showing.
		if(progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		
	}
	
	private void stopLoading(){
		

		// The poller is stopped and dropped so the next loadData starts with a new one; the thread
		// is neither interrupted nor joined, only its reference is cleared.
		if(dataLoader !=null){
			dataLoader.stop();
			dataLoader = null;
		}
		
		if(loaderThread != null)
		{
			loaderThread =null;
		}	
	}	
	/**
	 * Child 0 is the USD tab and child 1 the HKD tab, the order in which initViews adds them.
	 */
	@Override
	protected final void refreshLocalizedViews()
	{
		((TextView) currencyTabs.getTabWidget().getChildAt(0).findViewById(android.R.id.title)).setText(R.string.fx_page_usd_tab_title);
		((TextView) currencyTabs.getTabWidget().getChildAt(1).findViewById(android.R.id.title)).setText(R.string.fx_page_hkd_tab_title);
		
		((TextView) findViewById(R.id.fx_remark_hkd)).setText(R.string.fx_page_remark_all);
		((TextView) findViewById(R.id.fx_currency_type)).setText(R.string.fx_page_currency_type);
		((TextView) findViewById(R.id.fx_sell)).setText(R.string.fx_page_sell);
		((TextView) findViewById(R.id.fx_buy)).setText(R.string.fx_page_buy);
		((TextView) findViewById(R.id.fx_last_update)).setText(R.string.fx_last_update_label);
	}
	
	@Override
	public void onClick(View view)
	{
		final int id = view.getId();

		switch (id)
		{
			// Only view id 102 is handled; when menu item 14 is in the secondary list, the tab
			// just before MenuConfig.dividerIndex is clicked.
			case 102:
				if (MenuConfig.isInSecondaryList((short) 14))
				{
					parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.dividerIndex - 1).performClick();
				}
			break;
		}
	}
	
	@Override
	public void onTabChanged(String tag)
	{
		if (currencyTabs != null)
		{
			applyTabStyles(currencyTabs);
			
			// The running poller is stopped before the load for the new currency begins.
			stopLoading();
			
			// load content
			if("hkd".equalsIgnoreCase(currencyTabs.getCurrentTabTag()))
			{
				loadData("HKD");
			}
			else if("usd".equalsIgnoreCase(currencyTabs.getCurrentTabTag()))
			{
				loadData("USD");
			}
		}
	}
	
	// Sub menu listener
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// The checked id is saved on the parent intent under mkt_info_sub_menu_checked_index, then
		// the primary-list entry for item 12 is clicked; when item 12 is not in the primary list,
		// the host switches to the streaming_market_information tab.
		if (group == subMenuGroup)
		{
			getParent().getIntent().putExtra("mkt_info_sub_menu_checked_index", checkedId);
			
			parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 12)).performClick();
			
			if (!MenuConfig.isInPrimaryList((short) 12))
			{
				tabHost.setCurrentTabByTag("streaming_market_information");
			}
		}
	}
}
