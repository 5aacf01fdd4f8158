/*
 * Shows a top-rank stock list in a WebView, filtered by one sector and one category picked from
 * two scrollable radio groups. onResume builds a WebView and fills both groups, and their default
 * clicks go through onCheckedChanged, which maps the checked ids to filter codes. Once both codes
 * are set and the user has MT_TOP_RANK or MT_SNAPSHOT_BMP, it recreates the WebView and loads the
 * TopRank page with session values. A shared static progress dialog is shown for each load and
 * closed by TopRankPictureListener. The page calls back through a JavaScript interface named
 * Android, and those calls post Runnables to a Handler for the UI work.
 */
package com.evvevik.gui.streamer.toprank.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.EventBus;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.session.SessionManager;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.buttons.ToolbarButtonFactory;
import com.evvevik.gui.disclaimer.ConfirmDialog;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.settings.ApiSettings;
import com.evvevik.gui.view.ScrollableRadioTabs;
import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.gui.view.NoDataWebViewClient;
import com.evvevik.util.listener.ActivityCloseListener;
import com.evvevik.util.listener.JavaScriptListener;

/**
 * progressDialog, sectorFilter and categoryFilter are static, so every instance of this activity
 * shares them and they keep their values after one is destroyed; parentTab, tabHost and moreButton
 * are package-visible for the Runnables and listener in this package.
 */
public class StreamingTopRankPageActivity extends MTActivity implements View.OnClickListener, View.OnLongClickListener, RadioGroup.OnCheckedChangeListener, JavaScriptListener, ActivityCloseListener
{

    /**
     * Mark for progress dialog
     */
    static ProgressDialog progressDialog = null;

    /**
     * Manage Radio Group itemIds in sector tab
     */
    private ScrollableRadioTabs sectorSelector;

    /**
     * Manage Radio Group itemIds in category tab
     */
    private ScrollableRadioTabs categorySelector;

    /**
     * Store selected Radio Group itemIds in sector tab
     */
    private RadioGroup sectorRadioGroup;

    /**
     * Store selected Radio Group itemIds in category tab
     */
    private RadioGroup categoryRadioGroup;

    /**
     * Store current selected TabHolder
     */
    TabHolder parentTab;

    /**
     * Store tabHost
     */
    TabHost tabHost;

    /**
     * Store the parsed sectorFilter
     */
    private static String sectorFilter = null;

    /**
     * Store the parsed categoryFilter
     */
    private static String categoryFilter = null;

    /**
     * Store the WebView
     */
    private WebView webView15;

    /**
     * Container of WebView
     */
    private FrameLayout container;

    /**
     * Store the handler
     */
    private Handler handler;

    /**
     * Store more button in predefine layout toolbar
     */
    Button moreButton;

    /**
     * Store show all button in predefine layout toolbar
     */
    private Button showAllButton;

    public StreamingTopRankPageActivity()
    {
        // The same id 110 is used to register with and unregister from EventBus in onResume and
        // onPause.
        super((short) 110);
    }

    /** Activity life cycle **/
    /*
     * (non-Javadoc)
	 * @see
	 * com.evvevik.gui.activity.MTActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// initViews looks up SECTOR_TABS, CATEGORY_TABS and CONTAINER with findViewById, so this
		// layout has to be set before those lookups happen.
		setContentView(R.layout.streaming_top_rank);
		super.onCreate(savedInstanceState);
	}

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart()
    {
        super.onStart();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume()
    {
        // Register the activity
        EventBus.getInstance().register((short) 110, this);

        // Create the WebView
        createWebView();

        // Fill in the sector Radio Group
        Short[] sectorItem =
        { (short) 40, (short) 44, (short) 43, (short) 45, (short) 42, (short) 41 };
        // onCheckedChanged tells the two groups apart by reference, so this field must hold the
        // group returned here.
        sectorRadioGroup = sectorSelector.setItems(sectorItem);
        sectorRadioGroup.setOnCheckedChangeListener(this);
        // The listener is set first so that this default click, when it checks a button, goes
        // through onCheckedChanged and sets sectorFilter.
        sectorRadioGroup.getChildAt(0).performClick();// Default
                                                      // selection

        // Fill in the category Radio Group
        if(SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")) // Bmp
                                                                                      // Permission
        {
            // With MT_SNAPSHOT_BMP only four categories are offered instead of eight.
            Short[] categoryItem =
            { (short) 48, (short) 49, (short) 50, (short) 51 };
            categoryRadioGroup = categorySelector.setItems(categoryItem);
        }
        else
        {
            Short[] categoryItem =
            { (short) 46, (short) 47, (short) 48, (short) 49, (short) 50, (short) 51, (short) 52, (short) 53 };
            categoryRadioGroup = categorySelector.setItems(categoryItem);
        }
        categoryRadioGroup.setOnCheckedChangeListener(this);
        // With a sector already chosen, this default choice completes both filters and can start
        // the first load.
        categoryRadioGroup.getChildAt(0).performClick();// Default selection

        super.onResume();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause()
    {
        // Unregister the activity
        EventBus.getInstance().unregister((short) 110);

        // The dialog is static and built on the parent context, so it is dismissed here before
        // this screen's WebView is torn down.
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }

        // Destroy WebView
        clearWebView();

        super.onPause();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.evvevik.util.listener.ActivityCloseListener#closeScreen()
     */
    @Override
    public final void closeActivity()
    {
        finish();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop()
    {
        super.onStop();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Show confirm dialog
                try
                {
                    // The dialog is built on the parent activity; any exception while showing it
                    // is only printed, and the key still counts as handled.
                    new ConfirmDialog(getParent()).show();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                // Returning true stops the default back handling, so back never finishes this
                // activity directly; every other key returns false without calling super.
                result = true;
                break;
        }
        return result;
    }

    /** Custom methods **/
    /**
     * Destroy WebView
     */
    private void clearWebView()
    {
        // The WebView is detached from the container before destroy is called on it.
        container.removeAllViews();

        // The null check lets this run when no WebView exists yet.
        if(webView15 != null)
        {
            webView15.destroy();
            webView15 = null;
        }

        // Force garbage collect
        System.gc();
    }

    /**
     * Creates the WebView
     */
    private void createWebView()
    {
        // A new WebView is built on each resume and for every load, using the application context
        // rather than this activity.
        webView15 = new WebView(getApplicationContext());
        webView15.getSettings().setJavaScriptEnabled(true);
        webView15.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Exposes this activity's @JavascriptInterface methods to page scripts under the name
        // Android.
        webView15.addJavascriptInterface(this, "Android");
        webView15.setOnLongClickListener(this);
        webView15.setWebViewClient(new NoDataWebViewClient());
        // This listener closes the progress dialog once the page draws.
        webView15.setPictureListener(new TopRankPictureListener(this));
        container.addView(webView15);
    }

    @Override
    protected final void initViews()
    {
        // Sector tab
        View sectorView = findViewById(R.id.SECTOR_TABS);
        sectorSelector = new ScrollableRadioTabs(this, sectorView);

        // Category tab
        View categoryView = findViewById(R.id.CATEGORY_TABS);
        categorySelector = new ScrollableRadioTabs(this, categoryView);

        // FrameLayout
        container = (FrameLayout) findViewById(R.id.CONTAINER);

        // Create the Handler
        handler = new Handler();
    }

    @Override
    protected final void resumeSession()
    {
        // Get the current active tab in Snapshot page
        parentTab = (TabHolder) getIntent().getSerializableExtra("parent_tab");

        // Get the tab host
        tabHost = parentTab.getActivity().getTabHost();

        // Set Bottom Tab
        if(SessionManager.getInstance().getPermissions().contains("MT_TELETEXT"))
        {
            // The footer is shown when the user has MT_TELETEXT or MT_SNAPSHOT_I, and hidden
            // otherwise.
            parentTab.getFooter().setVisibility(View.VISIBLE);
        }
        else
        {
            if(SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I"))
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
        // Rebuild the header toolbar and set the title text
        View headerView = this.parentTab.getHeader();
        ((RelativeLayout) headerView).removeAllViewsInLayout();
        // The old header children are removed first, so each call leaves one fresh set of toolbar
        // buttons.
        headerView = ToolbarButtonFactory.getInstance().buildButtons(this, headerView, (short) 20,
                this);

        TextView titleText = (TextView) headerView.findViewById(100);

        titleText.setText(this.getResources().getText(R.string.TITLE));

        // Link show all and more buttons
        showAllButton = (Button) headerView.findViewById(106);
        // moreButton and showAllButton stay null until this runs; MoreButtonClicker and the
        // category branch of onCheckedChanged test them for null first.
        moreButton = (Button) headerView.findViewById(107);
    }

    /**
     * Show dialog while loading data
     */
    private void showProgressDialog()
    {
        // progressDialog is null at first and after TopRankPictureListener clears it; the new,
        // unshown dialog only gives isShowing something to test.
        if(progressDialog == null)
        {
            progressDialog = new ProgressDialog(this.getParent());
        }

        if(!progressDialog.isShowing())
        {
            // The replacement is indeterminate and cancelable, so the user can close it with back;
            // a dialog that is already showing is kept, so repeated calls do not stack dialogs.
            progressDialog = ProgressDialog.show(this.getParent(), null, this.getText(R.string.LOADING), true, true);
        }
    }

    @Override
    protected final void refreshLocalizedViews()
    {
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Id 102 restores the parent's previously selected submenu: after the primary-list
            // entry for menu id 12 takes focus, the view whose id is saved in the parent intent
            // under sub_menu_previous_selected (5001 if absent) is clicked.
            case 102:
                Intent newIntent = this.getParent().getIntent();
                View secondaryListItem = parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 12));
                secondaryListItem.requestFocus();

                int selectedMenu = newIntent.getIntExtra("sub_menu_previous_selected",
                        5001);
                this.getParent().findViewById(selectedMenu).performClick();

                // Hide the clicked button
                v.setVisibility(View.GONE);
                break;

            // Id 106 asks the loaded page to run its showAll function; the dialog closes when the
            // WebView draws the new picture.
            case 106:
                showProgressDialog();
                webView15.loadUrl("javascript:showAll()");// Show All
                break;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.View.OnLongClickListener#onLongClick(android.view.View)
     */
    @Override
    public boolean onLongClick(View v)
    {
        // Long presses on the WebView are consumed, so they go no further; long presses on any
        // other view are left unhandled.
        if(v == webView15)
        {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.RadioGroup.OnCheckedChangeListener#
     * onCheckedChanged(android.widget.RadioGroup, int)
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Parsing sector checkedId with sector name
        if(group == sectorRadioGroup)
        {
            // Checked ids 7001 to 7006 become one-letter sector codes; any other id clears
            // sectorFilter, which blocks loading until a known sector is chosen.
            switch (checkedId)
            {
                case 7001:
                    sectorFilter = "S";
                    break;

                case 7002:
                    sectorFilter = "C";
                    break;

                case 7003:
                    sectorFilter = "W";
                    break;

                case 7004:
                    sectorFilter = "R";
                    break;

                case 7005:
                    sectorFilter = "H";
                    break;

                case 7006:
                    sectorFilter = "G";
                    break;

                default:
                    sectorFilter = null;
                    break;
            }
        }
        // Parsing category checkedId with category name
        else if(group == categoryRadioGroup)
        {
            // Show all is made visible on every category change and hidden again only for the
            // 52HIGH and 52LOW categories.
            if(showAllButton != null)
            {
                showAllButton.setVisibility(View.VISIBLE);
            }

            switch (checkedId)
            {
                case 8001:
                    categoryFilter = "GAIN";
                    break;

                case 8002:
                    categoryFilter = "LOSS";
                    break;

                case 8003:
                    categoryFilter = "PGAIN";
                    break;

                case 8004:
                    categoryFilter = "PLOSS";
                    break;

                case 8005:
                    categoryFilter = "VOLUME";
                    break;

                case 8006:
                    categoryFilter = "TURNOVER";
                    break;

                case 8007:
                    categoryFilter = "52HIGH";
                    showAllButton.setVisibility(View.GONE);
                    break;

                case 8008:
                    categoryFilter = "52LOW";
                    showAllButton.setVisibility(View.GONE);
                    break;

                default:
                    categoryFilter = null;
                    break;
            }
        }

        // Once two filter is choose (sector & category), fire web call
        if(sectorFilter != null && categoryFilter != null)
        {
            // Without MT_TOP_RANK or MT_SNAPSHOT_BMP nothing loads and no dialog appears, even
            // with both filters set.
            if((SessionManager.getInstance().getPermissions().contains("MT_TOP_RANK"))
                    || SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP"))
            {

                showProgressDialog();

                // Recreate the WebView
                clearWebView();
                // The URL carries both filters, the broker id, the quote user id and the tgt
                // value. realtime is 0 only with MT_SNAPSHOT_I and no MT_SNAPSHOT_BMP, otherwise
                // 1; rate is 0 with MT_SNAPSHOT_BMP, otherwise 10. For sector S, category GAIN and
                // permissions MT_TOP_RANK plus MT_SNAPSHOT_I, the query ends
                // a=2&realtime=0&platform=Android&rate=10.
                createWebView();

                // WebCall
                webView15.loadUrl(ApiSettings.baseUrl + ApiSettings.pathPrefix + "/" + ApiSettings.language
                        + "/Quote/TopRank?sector=" + sectorFilter + "&category="
                        + categoryFilter + "&b=" + SessionManager.getInstance().getBrokerId() + "&u="
                        + SessionManager.getInstance().getQuoteUserId() + "&tgt="
                        + SessionManager.getInstance().getTgt() + "&a=2" + "&realtime="
                        + (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I")
                                && !SessionManager.getInstance().getPermissions()
                                        .contains("MT_SNAPSHOT_BMP") ? 0 : 1)
                        + "&platform=Android" + "&rate="
                        + (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP") ? "0"
                                : "10"));
            }
        }
    }

    /**
     * Handle web call to native for setting stock code (StreamingQuote)
     */
    @Override
    @JavascriptInterface
    public void setStockCodeFromWeb(String status)
    {
        // Set stock code
        SessionStore.getInstance().put("WEB_CALL_NATIVE_STOCK_CODE", status);

        // WebView calls interface methods on a background thread, so the code is stored first and
        // the tab switch is posted to the Handler made in initViews, which runs it on the thread
        // that created that Handler.
        handler.post(new QuoteTabSelector(this));
    }

    /**
     * Handle web call to native for relogin
     */
    @Override
    @JavascriptInterface
    public void relogin()
    {
    }

    /**
     * Handle web call to native for disclaimer
     */
    @Override
    @JavascriptInterface
    public void showDisclaimer()
    {
        // Post the more button click to the handler
        handler.post(new MoreButtonClicker(this));
    }

    /**
     * Handle web call to native for video playing
     */
    @Override
    @JavascriptInterface
    public void playVideo(String url)
    {
    }
}
