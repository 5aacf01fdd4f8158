/*
 * Hosts a nested TabHost of four child activities inside a parent tab, and switches between them
 * from a scrollable radio sub menu that is rebuilt on each resume. refreshData reads the parent
 * TabHolder from the launch intent before super.onCreate runs. initLayout adds the sub tabs, each
 * given a bundle carrying that same TabHolder. Each sub menu choice is written as a checked id
 * into the parent activity's intent, so a later onResume can click that item again. onTouch sets a
 * flag in the same intent, which onTabChanged reads and then clears, and the page is registered
 * with EventBus only between onResume and onPause.
 */
package com.evvevik.gui.streamer.marketinformation.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.EventBus;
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
import com.evvevik.gui.buttons.ToolbarButtonFactory;
import com.evvevik.gui.disclaimer.DisclaimerDialog2;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.view.ScrollableRadioTabs;
import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.gui.widget.RadioGroupUtils;
import com.evvevik.util.listener.ActivityCloseListener;

/**
 * Implements the Stand alone market information page.
 *
 */
public class StreamingMarketInformationPageActivity extends MTActivityGroup
		implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener,
		TabHost.OnTabChangeListener, ActivityCloseListener {

	/**
	 * TabHost of the activity that owns parentTab; onTabChanged switches it back to the
	 * streaming_market_information tab.
	 */
	private TabHost parentTabHost;
	/**
	 * Child TabHost holding the sub tabs tagged indices, top_rank, sector and ah, which
	 * onCheckedChanged and onClick select by tag.
	 */
	private TabHost subTabHost;
	private View container;
	/**
	 * Holder read from the launch intent; it supplies the header, footer and parent activity, and
	 * is handed on to every child tab.
	 */
	private TabHolder parentTab;
	/**
	 * Found by id 107 in the toolbar built by refreshContent; onClick compares the clicked view
	 * against it.
	 */
	private Button infoButton;
	private Button focusButton;
	/**
	 * Last sub menu id recorded by onCheckedChanged; initLayout starts it at 5001, and choosing
	 * 5003 saves it to this activity's intent.
	 */
	private int previousSelected;
	/**
	 * Holds a checked radio id, not a child position; onTabChanged maps it back to a child with
	 * RadioGroupUtils.indexOfCheckedId.
	 */
	private int checkedIndex;
	private RadioGroup subMenuGroup;
	private View subMenuView;
	private ScrollableRadioTabs subMenuHelper;
	
	/**
	 * Constructor
	 */
	public StreamingMarketInformationPageActivity() {
		// The same id is used to register and unregister this page with EventBus in
		// onResume and onPause.
		super((short) 104);
	}

	/**
	 * Overrides the onCreate method to initialize layout and state
	 */
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.panel_layout);
		// Runs before super.onCreate, so parentTab and parentTabHost are already set when the base
		// class's onCreate executes.
		refreshData();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Overrides the onStart method
	 */
	public void onStart() {
		super.onStart();
	}

	/**
	 * Overrides the onResume method to restore ui states
	 */
	public void onResume() {
		// The sub menu is rebuilt from these four ids on every resume; setItems returns the
		// RadioGroup whose children are the new buttons.
		Short[] ids = { (short) 28, (short) 29, (short) 30, (short) 32 };
		subMenuGroup = subMenuHelper.setItems(ids);
		subMenuGroup.setOnCheckedChangeListener(this);
		
		// A touch on any sub menu button goes through onTouch, which marks the next tab change as
		// coming from inside this module.
		for (int index = 0; index < subMenuGroup.getChildCount(); index++) {
			subMenuGroup.getChildAt(index).setOnTouchListener(this);
		}

		// Registered under the same id that onPause unregisters.
		EventBus.getInstance().register(Short.valueOf((short) 104), this);
		
		if (subMenuGroup != null) {
			Intent intent = this.getParent().getIntent();
			// The last checked id is kept in the parent's intent by onCheckedChanged; -1 means
			// none was saved, so no click is replayed.
			int stateOnDestroy = intent.getIntExtra("mkt_info_sub_menu_checked_index", -1);
			if (stateOnDestroy != -1) {
				checkedIndex = stateOnDestroy;
				// A saved id of 30 clicks the first child; any other saved id is mapped to its
				// child index and clicked, which runs onCheckedChanged again.
				if(stateOnDestroy != 30){
					subMenuGroup.getChildAt(RadioGroupUtils.indexOfCheckedId(subMenuGroup, stateOnDestroy)).performClick();
				}
				else{
				// check and click the first sub menu by default
				subMenuGroup.getChildAt(0).performClick();
				}
			}
		}

		super.onResume();
	}

	/**
	 * Overrides the onPause method
	 */
	public void onPause() {
		EventBus.getInstance().unregister(Short.valueOf((short) 104));
		super.onPause();
	}

	/**
	 * Closes this activity when requested
	 */
	public final void closeActivity() {
		finish();
	}

	/**
	 * Overrides the onStop method
	 */
	public void onStop() {
		super.onStop();
	}

	/**
	 * Overrides the onDestroy method
	 */
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Overrides the initLayout method
	 */
	protected final void initLayout() {
		// Defaults set each time the layout is built: previous selection 5001, checked id 0.
		previousSelected = 5001;
		checkedIndex = 0;
		subMenuView = this.findViewById(R.id.closeString);
		subMenuHelper = new ScrollableRadioTabs(this, subMenuView);

		subTabHost = (TabHost) findViewById(R.id.titleString); 
		// setup with the local activity manager is required before adding tabs whose content is an
		// Intent.
		subTabHost.setup(this.getLocalActivityManager());

		// Tabs are added only while the widget is empty, so a repeated call does not add them
		// twice.
		if (subTabHost != null && subTabHost.getTabWidget().getChildCount() == 0) {
			
			// Pass bundle to child activitye
			Bundle bundle = new Bundle();
			// Children get the TabHolder under parent_tab, the same key refreshData reads here.
			bundle.putSerializable("parent_tab", parentTab);
			
			// Add subtabs inside the main tab
			TabHost.TabSpec stockTab = subTabHost.newTabSpec("indices");
			// Each child intent is built by EventBus from a short id, and the tag given to its
			// spec is the name the rest of this class uses.
			Intent indicesTabIntent = EventBus.getInstance().createIntent(this, Short.valueOf((short) 111));
			stockTab.setContent(indicesTabIntent.putExtras(bundle));
			stockTab.setIndicator("Indices");
			subTabHost.addTab(stockTab);

			TabHost.TabSpec indexTab = subTabHost.newTabSpec("top_rank");
			Intent topRankTabIntent = EventBus.getInstance().createIntent(this, Short.valueOf((short) 110));
			indexTab.setContent(topRankTabIntent.putExtras(bundle));
			indexTab.setIndicator("Top Rank");
			subTabHost.addTab(indexTab);

			TabHost.TabSpec sectorTab = subTabHost.newTabSpec("sector");
			Intent sectorIntent = EventBus.getInstance().createIntent(this, Short.valueOf((short) 112));
			sectorTab.setContent(sectorIntent.putExtras(bundle));
			sectorTab.setIndicator("Sector");
			subTabHost.addTab(sectorTab);
			
			TabHost.TabSpec ahTab = subTabHost.newTabSpec("ah");
			Intent ahIntent = EventBus.getInstance().createIntent(this, Short.valueOf((short) 113));
			ahTab.setContent(ahIntent.putExtras(bundle));
			ahTab.setIndicator("A+H");
			subTabHost.addTab(ahTab);

			subTabHost.setOnTabChangedListener(this);
		}

	}

	/**
	 * Overrides the refreshData method
	 */
	protected final void refreshData() {
		Intent intent = getIntent();
		// The launch intent must carry a TabHolder under parent_tab, because the next line
		// dereferences it.
		parentTab = (TabHolder) intent.getSerializableExtra("parent_tab");
		parentTabHost = parentTab.getActivity().getTabHost();
		
		// The footer is shown when the session has either MT_TELETEXT or MT_SNAPSHOT_I, and hidden
		// otherwise.
		if (SessionManager.getInstance().getPermissions().contains("MT_TELETEXT")) {
			parentTab.getFooter().setVisibility(View.VISIBLE);
		} else if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I")) {
			parentTab.getFooter().setVisibility(View.VISIBLE);
		} else {
			parentTab.getFooter().setVisibility(View.GONE);
		}
	}

	/**
	 * Overrides the refreshContent method
	 */
	protected final void refreshContent() {
		// The header is emptied and refilled with toolbar button set 14, with this activity as the
		// click listener; the cast needs the header to be a RelativeLayout.
		View headerContainer = parentTab.getHeader();
		((RelativeLayout) headerContainer).removeAllViewsInLayout();
		container = ToolbarButtonFactory.getInstance().buildButtons(this,
				headerContainer, (short) 14, this);

		infoButton = (Button) container
				.findViewById(107);
		
	}

	/**
	 * Overrides the onClick method to handle button click events
	 */
	public void onClick(View view) {
		if (view == infoButton) {
			// The disclaimer is shown only after the context has been placed in SessionStore;
			// failures creating or showing it are printed and ignored.
			Context c = (Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
			if (c != null) {
				DisclaimerDialog2 disclaimer;
				try {
					disclaimer = new DisclaimerDialog2(this);
					disclaimer.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else if (view == focusButton) {
			// Focus moves to the primary menu entry for 12 unless the top_rank sub tab is current.
			if (!"top_rank"
					.equalsIgnoreCase(subTabHost.getCurrentTabTag())) {
				parentTab.getActivity()
						.getTabGroup()
						.getChildAt(
								MenuConfig
										.indexInPrimaryList((short) 12))
						.requestFocus();
			}
		}
		
	}

	/**
	 * Overrides the onCheckedChanged method to restore ui states upon return
	 * from another activity to this activity
	 */
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		if (radioGroup == subMenuGroup) {
			// Saved on the parent's intent so onResume can replay this choice after the activity
			// is rebuilt.
			getParent().getIntent().putExtra("mkt_info_sub_menu_checked_index", checkedId);
			checkedIndex = checkedId;
			
			// The sub menu is made visible here, and only case 5003 hides it again.
			subMenuView.setVisibility(View.VISIBLE);
			
			// Each id picks a sub tab by tag and is stored as previousSelected; 5004 changes no
			// tab, and 5003 keeps the old previousSelected.
			switch (checkedId) {

			case 5001:
				subTabHost.setCurrentTabByTag("indices");
				previousSelected = checkedId;
				break;
			case 5002:
				subTabHost.setCurrentTabByTag("sector");
				previousSelected = checkedId;
				break;
			case 5003:
				// For example, arriving from 5001, previousSelected becomes child 0's id before it
				// is saved under sub_menu_previous_selected.
				if (previousSelected == 5001) {
					previousSelected = subMenuGroup.getChildAt(0).getId();
				}
				
				getIntent().putExtra("sub_menu_previous_selected", previousSelected);
				
				subMenuView.setVisibility(View.GONE);
				subTabHost.setCurrentTabByTag("top_rank");
				break;
			case 5004:
				previousSelected = checkedId;
				break;
			case 5005:
				subTabHost.setCurrentTabByTag("ah");
				previousSelected = checkedId;
			default:
				break;
			}

			// The checked button is disabled so it cannot be tapped again, and every other button
			// is re-enabled.
			for (int index = 0; index < radioGroup.getChildCount(); index++) {
				RadioButton rb = (RadioButton) radioGroup.getChildAt(index);
				
				if (rb.getId() != checkedId) {
					rb.setEnabled(true);
				} else {
					rb.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Overrides the onTabChanged method to restore ui states upon return from
	 * another activity to this activity
	 */
	public void onTabChanged(String tabId) {
		// When 12 is not in the secondary list, its primary menu entry takes focus.
		if (!MenuConfig.isInSecondaryList((short) 12)) {
			parentTab
					.getActivity()
					.getTabGroup()
					.getChildAt(
							MenuConfig
									.indexInPrimaryList((short) 12))
					.requestFocus();

			if (MenuConfig.isInSecondaryList((short) 12)) {
				parentTabHost
						.setCurrentTabByTag("streaming_market_information");

				subMenuGroup.getChildAt(
						RadioGroupUtils.indexOfCheckedId(subMenuGroup,
								checkedIndex)).performClick();
			}

		} else {
			// when user switch to other menu and return, this make
			// subTab gain focus
			Intent intent = getParent().getIntent();
			// Set to 1 by onTouch after a sub menu touch; it reads as 0 when absent.
			int resumeState = intent.getIntExtra("is_resume_by_internal_module_flag", 0);
			if (resumeState == 1) {
				parentTab
						.getActivity()
						.getTabGroup()
						.getChildAt(
								MenuConfig
										.indexInPrimaryList((short) 12))
						.requestFocus();
			}

			// When 12 is in the secondary list, the last checked item is clicked again and the
			// parent returns to this page's tab.
			if (MenuConfig.isInSecondaryList((short) 12)) {
				subMenuGroup.getChildAt(
						RadioGroupUtils.indexOfCheckedId(subMenuGroup,
								checkedIndex)).performClick();

				parentTabHost
						.setCurrentTabByTag("streaming_market_information");

			}
			// The flag is cleared so only the tab change right after a touch sees it.
			intent.putExtra("is_resume_by_internal_module_flag", 0);
		}
		
	}

	/**
	 * Marks that the sub menu was touched inside this module
	 */
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returning false leaves the touch to the button, so its click and check still happen.
		getParent().getIntent().putExtra("is_resume_by_internal_module_flag", 1);
		return false;
	}

}
