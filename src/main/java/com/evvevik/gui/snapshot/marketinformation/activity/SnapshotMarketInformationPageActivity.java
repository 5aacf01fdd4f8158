/*
 * Hosts a tab page of four child screens (Indices, Top Rank, Sector, A+H) and a scrollable radio
 * sub-menu that chooses which one is shown. onCreate reads the parent tab holder and sets the
 * footer from session permissions, initLayout builds the TabHost, refreshContent rebuilds the
 * header toolbar, and onResume builds the sub-menu and registers with the EventBus under id 104
 * until onPause. The checked sub-menu id is saved in the parent activity's intent, so a later
 * onResume can click the same button again. onTouch and onTabChanged share the
 * "is_resume_by_internal_module_flag" extra to decide when focus moves back to the primary menu
 * tab.
 */
package com.evvevik.gui.snapshot.marketinformation.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.EventBus;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.evvevik.session.SessionManager;
import com.evvevik.gui.activity.MTActivityGroup;
import com.evvevik.gui.disclaimer.DisclaimerDialog2;
import com.evvevik.gui.buttons.ToolbarButtonFactory;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.resource.Resources2;
import com.evvevik.gui.view.ScrollableRadioTabs;
import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.gui.widget.RadioGroupUtils;
import com.evvevik.util.listener.ActivityCloseListener;

/**
 * Acts as click, touch, radio-group and tab-change listener for its own widgets, and can be
 * finished through closeActivity.
 */
public class SnapshotMarketInformationPageActivity extends MTActivityGroup
		implements View.OnClickListener, View.OnTouchListener,
		RadioGroup.OnCheckedChangeListener, TabHost.OnTabChangeListener, ActivityCloseListener {

	private View contentView;
	private ScrollableRadioTabs subMenuHelper;
	private TabHost tabHost;
	private TabHost parentTabHost;
	private TabHolder parentTab;
	private RadioGroup subMenuGroup;
	/**
	 * Last sub-menu radio id that switched tabs, or 0 until one is chosen; the top-rank case reads
	 * it but does not overwrite it.
	 */
	private int subMenuSelectedId;
	
	private Button streamerButton;
	
	private View tabContainer;
	/**
	 * Holds a radio button id rather than a child position; onTabChanged maps it back to a child
	 * through RadioGroupUtils.indexOfCheckedId.
	 */
	private int checkedIndex;
	
	public SnapshotMarketInformationPageActivity() {
		super((short) 104);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// refreshData runs before super.onCreate so parentTab is set before the superclass's
		// creation logic runs; initLayout and refreshContent both dereference it.
		setContentView(Resources2.LayoutIds.panelLayout);

		refreshData();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		Short[] buttonIds = { (short) 28, 
							  (short) 29, 
							  (short) 30, 
							  (short) 32 };
		// The sub-menu is rebuilt on every resume, so the change and touch listeners are attached
		// again to each new child.
		subMenuGroup = subMenuHelper.setItems(buttonIds);
		subMenuGroup.setOnCheckedChangeListener(this);
		for (int i = 0; i < subMenuGroup.getChildCount(); i++) {
			subMenuGroup.getChildAt(i).setOnTouchListener(this);
		}
		
		EventBus eventbus = EventBus.getInstance();
		eventbus.register(Short.valueOf((short) 104), this);
		if (subMenuGroup != null) {
			// -1 means no selection has been saved yet, and the sub-menu is left as built.
			int checkedIndex = getParent().getIntent().getIntExtra("mkt_info_sub_menu_checked_index", -1);
			if (checkedIndex != -1) {
				this.checkedIndex = checkedIndex;
				// A saved value of 30 falls back to clicking the first child; any other value
				// clicks the child whose id matches it, which in turn runs onCheckedChanged and
				// saves the id again.
				if (checkedIndex != 30) {
					final View current = subMenuGroup.getChildAt(RadioGroupUtils.indexOfCheckedId(subMenuGroup, checkedIndex));
					current.performClick();
				} else {
					subMenuGroup.getChildAt(0).performClick();
				}
			}
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		EventBus eventbus = EventBus.getInstance();
		// Unregistering here pairs with the register call in onResume, so the activity is only
		// registered while it is in the foreground.
		eventbus.unregister(Short.valueOf((short) 104));
		super.onPause();
	}
	
	@Override
	public final void closeActivity() {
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
	protected final void initLayout() {
		subMenuSelectedId = 0;
		checkedIndex = 0;
		
		tabContainer = findViewById(R.id.closeString);
		subMenuHelper = new ScrollableRadioTabs(this, tabContainer);

		tabHost = (TabHost)findViewById(R.id.titleString);
		// TabHost needs setup with a LocalActivityManager before tabs whose content is an Intent
		// can be added.
		tabHost.setup(getLocalActivityManager());

		// Tabs are added only when the widget has none, so a second initLayout call does not
		// create duplicate tabs.
		if (tabHost != null && tabHost.getTabWidget().getChildCount() == 0) {
			Bundle extras = new Bundle();
			// The same extras bundle, carrying the parent tab holder, is attached to all four
			// child intents.
			extras.putSerializable("parent_tab", parentTab);
			
			TabHost.TabSpec indices = tabHost.newTabSpec("indices");
			indices.setContent(EventBus.getInstance().createIntent(this, Short.valueOf((short) 206)).putExtras(extras));
			indices.setIndicator("Indices");
			tabHost.addTab(indices);
			
			TabHost.TabSpec topRank = tabHost.newTabSpec("top_rank");
			topRank.setContent(EventBus.getInstance().createIntent(this, Short.valueOf((short) 110)).putExtras(extras));
			topRank.setIndicator("Top Rank");
			tabHost.addTab(topRank);
			
			TabHost.TabSpec sector =tabHost.newTabSpec("sector");
			sector.setContent(EventBus.getInstance().createIntent(this, Short.valueOf((short) 112)).putExtras(extras));
			sector.setIndicator("Sector");
			tabHost.addTab(sector);
			
			TabHost.TabSpec ah =tabHost.newTabSpec("ah");
			ah.setContent(EventBus.getInstance().createIntent(this, Short.valueOf((short) 113)).putExtras(extras));
			ah.setIndicator("A+H");
			tabHost.addTab(ah);
			
			tabHost.setOnTabChangedListener(this);

		}
	}

	@Override
	protected final void refreshData() {
		// A missing "parent_tab" extra yields null and the next line throws, so every caller must
		// supply it.
		parentTab = (TabHolder) getIntent().getSerializableExtra("parent_tab");
		parentTabHost = parentTab.getActivity().getTabHost();
		// The footer is visible when either MT_TELETEXT or MT_SNAPSHOT_I is granted, and hidden
		// otherwise.
		if(SessionManager.getInstance().getPermissions().contains("MT_TELETEXT")){
			parentTab.getFooter().setVisibility(View.VISIBLE);
		}else if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I")){
			parentTab.getFooter().setVisibility(View.VISIBLE);
		}else{ 
			parentTab.getFooter().setVisibility(View.GONE);
		}
	}

	@Override
	protected final void refreshContent() {
		// The header must be a RelativeLayout; its children are cleared first so the toolbar
		// buttons are not added twice.
		contentView = parentTab.getHeader();
		((RelativeLayout)contentView).removeAllViewsInLayout();
		contentView = ToolbarButtonFactory.getInstance().buildButtons(this, contentView, (short) 14, this); 
		// The streamer button is looked up by view id 107 in the toolbar just built, and onClick
		// compares views against it.
		streamerButton = (Button)contentView.findViewById(107);
	} 

	
	@Override
	public void onClick(View v) {
		// Id 102 moves focus to the primary-menu tab of menu 12, except while the Top Rank tab is
		// showing.
		if (v.getId() == 102) {
			if (!"top_rank".equalsIgnoreCase(tabHost.getCurrentTabTag())) {
				View tab = parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 12));
				tab.requestFocus();
			}
		} else if (v == streamerButton) {
			Context streamerButtonContext = (Context)
					SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
			// The disclaimer dialog opens only if the session store holds the streamer-tab
			// context; errors from showing it are printed and ignored.
			if(streamerButtonContext != null) {
				try{
					DisclaimerDialog2 dd = new DisclaimerDialog2(this);
					dd.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Each case maps a radio id to a child tab: 5001 Indices, 5002 Sector, 5003 Top Rank with the
	 * tab strip hidden, 5005 A+H, while 5004 only records the selection.
	 */
	@Override
	/**
	 * Check the selected button of subcategories
	 */
 	public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (group == subMenuGroup) { 
				getParent().getIntent().putExtra("mkt_info_sub_menu_checked_index", checkedId);
				checkedIndex = checkedId;
				tabContainer.setVisibility(View.VISIBLE);
				
				switch (checkedId) {
					case 5001 :
						tabHost.setCurrentTabByTag("indices");
						subMenuSelectedId = checkedId;
						break;
					case 5002 :
						tabHost.setCurrentTabByTag("sector");
						subMenuSelectedId = checkedId;
						break;
					case 5003 :
						// If nothing was selected before, the first child's id is saved as the
						// previous selection handed to the Top Rank screen through this activity's
						// intent.
						if (subMenuSelectedId == 0) {
							subMenuSelectedId = subMenuGroup.getChildAt(0).getId();
						}
						getIntent().putExtra("sub_menu_previous_selected", subMenuSelectedId);
						tabContainer.setVisibility(View.GONE);
						tabHost.setCurrentTabByTag("top_rank");
						break;
					case 5004 :
						subMenuSelectedId = checkedId;
						break;
					case 5005 :
						tabHost.setCurrentTabByTag("ah");
						subMenuSelectedId = checkedId;
						break;
				}

				// The checked button is disabled and all others are enabled, so tapping the
				// current choice again does nothing.
				for (int i = 0; i < group.getChildCount(); i++) {
					RadioButton b = (RadioButton) group.getChildAt(i);
					if (b.getId() != checkedId) {
						b.setEnabled(true);
					} else {
						b.setEnabled(false);
					}
				}
			}
	}

	@Override
	public void onTabChanged(String tabId) {
		// When menu 12 is not in the secondary list, focus simply returns to its primary-menu tab.
		if(!MenuConfig.isInSecondaryList((short) 12)){
			View tab = parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 12));
			tab.requestFocus();
			if (MenuConfig.isInSecondaryList((short) 12)) {
				parentTabHost.setCurrentTabByTag("streaming_market_information");
				final View current = subMenuGroup.getChildAt(RadioGroupUtils.indexOfCheckedId(subMenuGroup, checkedIndex));
				current.performClick();
			}
		} else {
			Intent intent = getParent().getIntent();
			int back = intent.getIntExtra("is_resume_by_internal_module_flag", 0);
			// A value of 1 is written by onTouch, so focus moves to the primary tab only when the
			// tab change followed a touch on the sub-menu.
			if (back == 1) {
				View tab = parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 12));
				tab.requestFocus();
			}
			// Re-clicking the saved button replays onCheckedChanged before the parent host
			// switches to the streaming market information tab.
			if (MenuConfig.isInSecondaryList((short) 12)) {
				final View current = subMenuGroup.getChildAt(RadioGroupUtils.indexOfCheckedId(subMenuGroup, checkedIndex));
				current.performClick();
				parentTabHost.setCurrentTabByTag("streaming_market_information");
			}
			// The flag is reset after each tab change, so a touch affects only the next change.
			intent.putExtra("is_resume_by_internal_module_flag", 0);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Intent intent = getParent().getIntent();
		// Returning false lets the touch continue to normal click and check handling after the
		// flag is set.
		intent.putExtra("is_resume_by_internal_module_flag", 1);
		return false;
	}
	
}
