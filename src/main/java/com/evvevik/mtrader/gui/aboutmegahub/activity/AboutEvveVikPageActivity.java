/*
 * Shows an about page with five link texts, four of which open a contact dialog, plus a toolbar
 * built into the parent tab's header. Setup runs through overrides of MTActivity's hooks:
 * initViews wires the links to this click listener, resumeSession reads the hosting TabHolder from
 * the intent and hides its footer, and refreshData rebuilds the header toolbar from that tab.
 * Between onResume and onPause the page is registered on the EventBus under the same short id it
 * passes to its superclass.
 */
package com.evvevik.mtrader.gui.aboutmegahub.activity;

import com.evvevik.util.common.EventBus;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.buttons.ToolbarButtonFactory;
import com.evvevik.gui.disclaimer.EmailDialog;
import com.evvevik.gui.disclaimer.FacebookDialog;
import com.evvevik.gui.disclaimer.PhoneDialog;
import com.evvevik.gui.disclaimer.WebsiteDialog;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.util.listener.ActivityCloseListener;

/**
 * The activity for the about page
 */
public class AboutEvveVikPageActivity extends MTActivity implements View.OnClickListener, ActivityCloseListener {
    /**
     * The parent tab hosting the activity
     */
    private TabHolder parentTab = null;

    /**
     * The first item view
     */
    private TextView firstLinkView;

    /**
     * The second item view
     */
    private TextView secondLinkView;

    /**
     * The third item view
     */
    private TextView thirdLinkView;

    /**
     * The fourth item view
     */
    private TextView fourthLinkView;

    /**
     * The fifth item view
     */
    private TextView fifthLinkView;

    /**
     * Constructor.
     */
    public AboutEvveVikPageActivity() {
        super((short) 108);
    }

    /**
     * On create override.
     * Set the content view first before calling super()
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.page);
        super.onCreate(savedInstanceState);
    }

    /**
     * On resume override.
     */
    @Override
    public void onResume() {
        // Uses the same id as the superclass constructor; the matching unregister in onPause stops
        // events from reaching the page once it leaves the foreground.
        EventBus.getInstance().register(Short.valueOf((short) 108), this);
        // Runs before super.onResume, so the null checks in refreshLocalizedViews cover link views
        // that initViews has not yet assigned.
        refreshLocalizedViews();

        super.onResume();
    }

    /**
     * On pause override.
     */
    @Override
    public void onPause() {
        EventBus.getInstance().unregister(Short.valueOf((short) 108));
        super.onPause();
    }

    /**
     * Finishing here leads to onDestroy.
     */
    @Override
    public final void closeActivity() {
        this.finish();
    }

    /**
     * On stop override.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * On destroy override.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * onClick tells these views apart by reference, so each field must hold the view whose dialog
     * it should open; a missing id makes setOnClickListener throw.
     */
    @Override
    protected final void initViews() {
        firstLinkView = (TextView) this.findViewById(R.id.phoneLink);
        firstLinkView.setOnClickListener(this);
        secondLinkView = (TextView) this.findViewById(R.id.infoLink);
        secondLinkView.setOnClickListener(this);
        thirdLinkView = (TextView) this.findViewById(R.id.emailLink);
        thirdLinkView.setOnClickListener(this);
        fourthLinkView = (TextView) this.findViewById(R.id.websiteLink);
        fourthLinkView.setOnClickListener(this);
        fifthLinkView = (TextView) this.findViewById(R.id.facebookLink);
        fifthLinkView.setOnClickListener(this);
    }

    @Override
    protected final void resumeSession() {
        // refreshData and the toolbar click use this field, so a missing "parent_tab" extra leaves
        // it null and the next line throws.
        parentTab = (TabHolder) this.getIntent().getSerializableExtra("parent_tab");
        parentTab.getFooter().setVisibility(View.GONE);
    }

    @Override
    protected final void refreshData() {
        // The header is cast to RelativeLayout and emptied before the factory adds buttons, so
        // toolbars from earlier pages do not pile up.
        View header = parentTab.getHeader();
        ((RelativeLayout) header).removeAllViewsInLayout();

        ToolbarButtonFactory.getInstance().buildButtons(this, header, (short) 26, this);
    }

    /**
     * Sets every title and link text from string resources on each resume, so a language change
     * shows; titles are looked up each time, while the link fields are skipped if still null.
     */
    @Override
    protected final void refreshLocalizedViews() {
        TextView subTitleView1 = (TextView) this.findViewById(R.id.emailTitle);
        subTitleView1.setText(R.string.emailTitle);
        TextView subTitleView2 = (TextView) this.findViewById(R.id.websiteTitle);
        subTitleView2.setText(R.string.websiteTitle);
        TextView subTitleView3 = (TextView) this.findViewById(R.id.phoneTitle);
        subTitleView3.setText(R.string.phoneTitle);
        TextView subTitleView4 = (TextView) this.findViewById(R.id.facebookTitle);
        subTitleView4.setText(R.string.facebookTitle);
        TextView subTitleView5 = (TextView) this.findViewById(R.id.noteTitle);
        subTitleView5.setText(R.string.noteTitle);
        TextView subTitleView6 = (TextView) this.findViewById(R.id.infoTitle);
        subTitleView6.setText(R.string.infoTitle);

        if (firstLinkView != null) {
            firstLinkView.setText(R.string.phoneLink);
        }
        if (secondLinkView != null) {
            secondLinkView.setText(R.string.infoLink);
        }
        if (thirdLinkView != null) {
            thirdLinkView.setText(R.string.emailLink);
        }
        if (fourthLinkView != null) {
            fourthLinkView.setText(R.string.websiteLink);
        }
        if (fifthLinkView != null) {
            fifthLinkView.setText(R.string.facebookLink);
        }
    }

    @Override
    public void onClick(View v) {
        // button built by the toolbar factory
        if (v.getId() == 102) {
            // Only when 16 is in the secondary list does this click the tab-group child just
            // before dividerIndex; for example, dividerIndex 5 clicks child 4.
            if (MenuConfig.isInSecondaryList((short) 16))
                parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.dividerIndex - 1).performClick();

        } else if (v == firstLinkView) {
            try {
                // Each dialog gets this activity both as context and as its second argument; any
                // exception from building or showing it is ignored so the page stays open.
                PhoneDialog evvevikDialog = new PhoneDialog(this, this);
                evvevikDialog.show();
            } catch (Exception e) {
            }
        } else if (v == secondLinkView) {
        } else if (v == thirdLinkView) {
            try {
                EmailDialog emailDialog = new EmailDialog(this, this);
                emailDialog.show();
            } catch (Exception e) {
            }
        } else if (v == fourthLinkView) {
            try {
                WebsiteDialog evvevikDialog = new WebsiteDialog(this, this);
                evvevikDialog.show();
            } catch (Exception e) {
            }
        } else if (v == fifthLinkView) {
            try {
                FacebookDialog facebookDialog = new FacebookDialog(this, this);
                facebookDialog.show();
            } catch (Exception e) {
            }
        }
    }

}
