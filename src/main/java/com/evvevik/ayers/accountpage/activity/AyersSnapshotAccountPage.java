/*
 * Shows an account snapshot screen of five tabs (cash balance, cash position, portfolio, order
 * book, outstanding orders), each backed by a page object built in onCreate. In onResume it
 * registers for order and session callbacks, hides the parent header and footer, and opens one
 * tab. If the session is not loaded yet, it shows a progress dialog instead. Every tab selection
 * first stops all five pages through stopPages and then starts only the chosen one, so at most one
 * page is subscribed at a time. onPause stops the pages, unregisters and restores the parent
 * chrome. The progress dialog and the exchange list are kept in static fields of
 * OrderStatusColors, which other classes also read.
 */
package com.evvevik.ayers.accountpage.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.ayers.accountpage.callback.TabChangeListener;
import com.evvevik.ayers.accountpage.orderbook.AccountListTab;
import com.evvevik.ayers.accountpage.orderbook.AccountSummaryTab;
import com.evvevik.ayers.accountpage.orderbook.HoldingsTab;
import com.evvevik.ayers.accountpage.orderbook.OrderTabsPage;
import com.evvevik.ayers.accountpage.orderbook.OrderTabsPanel;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.response.ErrorMessage;
import com.evvevik.ayers.response.PlaceOrderResponse;
import com.evvevik.ayers.callback.OrderListener;
import com.evvevik.ayers.callback.ReadyListener;
import com.evvevik.ayers.session.ListenerRegistry;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.ayers.session.SessionManager;
import com.evvevik.ayers.tradepage.service.TradeService;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.widget.ViewRecycler;
import com.evvevik.util.helper.AndroidHelper;

public class AyersSnapshotAccountPage extends MTActivity implements TabHost.OnTabChangeListener, TabChangeListener, OrderListener, ReadyListener {

    /**
     * Read from the LANG preference in onResume, defaulting to 0, before refreshLocalizedViews
     * passes it to the pages.
     */
    private short language;

    /**
     * Created in onCreate on the main thread, so the Runnables posted by onOrder and onReady run
     * on that thread whatever thread the callback came from.
     */
    private Handler handler = null;

    TabHost tabHost = null;

    private OrderTabsPage orderBookPage = null;

    private OrderTabsPanel outstandingOrderPage = null;

    private AccountListTab portfolioPage = null;

    private AccountSummaryTab cashBalancePage = null;

    private HoldingsTab cashPositionPage = null;

    public AyersSnapshotAccountPage() {
        super((short) 303);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.snapshot_account_page);

        // May be null when the intent carries no parent_tab extra; the portfolio page receives it
        // as is.
        final TabHolder parentTab = (TabHolder) getIntent().getSerializableExtra("parent_tab");

        this.tabHost = (TabHost) this.findViewById(R.id.tabHost);

        this.orderBookPage = new OrderTabsPage(this);
        this.outstandingOrderPage = new OrderTabsPanel(this);
        this.portfolioPage = new AccountListTab(this, parentTab);
        this.cashBalancePage = new AccountSummaryTab(this);
        this.cashPositionPage = new HoldingsTab(this);

        // setup() must run before addTab because this TabHost is found by id rather than owned by
        // a TabActivity. The order of these addTab calls fixes the indexes 0 to 4 that
        // refreshLocalizedViews relies on.
        this.tabHost.setup();
        this.tabHost.addTab(this.tabHost.newTabSpec("CASH_BALANCE").setIndicator(getText(R.string.cashBalanceTab)).setContent(this.cashBalancePage));
        this.tabHost.addTab(this.tabHost.newTabSpec("CASH_POSITION").setIndicator(getText(R.string.cashPositionTab)).setContent(this.cashPositionPage));
        this.tabHost.addTab(this.tabHost.newTabSpec("PORTFOLIO").setIndicator(getText(R.string.portfolioTab)).setContent(this.portfolioPage));
        this.tabHost.addTab(this.tabHost.newTabSpec("ORDER_BOOK").setIndicator(getText(R.string.orderBookTab)).setContent(this.orderBookPage));
        this.tabHost.addTab(this.tabHost.newTabSpec("OUTSTANDING_ORDER_BOOK").setIndicator(getText(R.string.outstandingOrderBookTab)).setContent(this.outstandingOrderPage));

        final int px = AndroidHelper.dpToPx(this, 50.0f);

        final int tabCount = this.tabHost.getTabWidget().getChildCount();
        // Restyles each tab indicator: fixed 50dp height, a shared background, and a centred,
        // multi-line, 12sp title with 5dp bottom padding.
        for (int i = 0; i < tabCount; i++) {
            this.tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = px;
            final TextView tv = (TextView) this.tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            this.tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_background);
            tv.setSingleLine(false);
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setTextColor(Color.WHITE);
            tv.setPadding(0, 0, 0, AndroidHelper.dpToPx(this, 5.0f));
        }

        // Set only after every tab is added, so the first-tab selection that addTab makes does not
        // reach onTabChanged and open a dialog during creation.
        this.tabHost.setOnTabChangedListener(this);

        this.handler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Portfolio refresh threads are stopped before the tab views are recycled.
        this.portfolioPage.stopRefreshThreads();
        ViewRecycler.recycle(this.findViewById(R.id.tabHost));

        System.gc();
    }

    @Override
    public void onResume() {
        // The preference key is read with SessionToken.token as the store argument.
        this.language = (short) PreferenceStore.getInt(this, SessionToken.token, "LANG", 0);
        refreshLocalizedViews();
        setParentTabsVisibility(View.GONE);

        // Both registrations are undone in onPause, so they are active only while the page is in
        // the foreground.
        ListenerRegistry.getInstance().registerOrder((byte) 90, this);
        SessionManager.getInstance().addListener(this);

        if (SessionManager.getInstance().isLoaded()) {
            // Publishes the session's exchange list through a static field, which
            // OrderAdapter.translateName scans for exchange names.
            OrderStatusColors.orderList = SessionManager.getInstance().getAccounts();

            PlaceOrderResponse placeOrderResponse = null;
            // Any exception from the lookup or the cast leaves the response null, and the page
            // then falls back to the cash balance tab.
            try {
                placeOrderResponse = (PlaceOrderResponse) SessionStore.getInstance().get("PLACE_ORDER_RESPONSE");
            } catch (final Exception ex) {
                // just leave it null.
            }

            if (placeOrderResponse != null) {
                // Removed once it is consumed, so a later resume opens the cash balance tab again
                // rather than the order book.
                SessionStore.getInstance().remove("PLACE_ORDER_RESPONSE");
                // Called directly because setCurrentTabByTag fires onTabChanged only when the tab
                // actually changes. When it does change, onTabSelected runs a second time, and its
                // stopPages call resets the first start.
                onTabSelected("ORDER_BOOK");
                this.tabHost.setCurrentTabByTag("ORDER_BOOK");
            } else {
                onTabSelected("CASH_BALANCE");
                this.tabHost.setCurrentTabByTag("CASH_BALANCE");
            }

        } else {
            // Only one progress dialog is created while waiting for the session; an existing
            // reference is reused.
            if (OrderStatusColors.progressDialog == null) {
                OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog(AyersSnapshotAccountPage.this, getText(R.string.progressMessage).toString());
            }
        }

        // Starts the shared TradeService once; onPause leaves it running.
        if (!TradeService.getInstance().isStarted()) {
            TradeService.getInstance().start();
        }

        super.onResume();
    }

    /**
     * Returns every page to an idle state by unsubscribing and clearing its data. onPause and each
     * onTabSelected call it, so a page is never left subscribed when another is shown.
     */
    private void stopPages() {
        this.orderBookPage.refreshTabs();
        this.orderBookPage.unsubscribe();
        this.orderBookPage.releaseRequestId();

        this.outstandingOrderPage.resetTabs();
        this.outstandingOrderPage.unsubscribe();
        this.outstandingOrderPage.stopSubscription();

        this.portfolioPage.clearData();
        this.portfolioPage.clearTableView();
        this.portfolioPage.unregisterListeners();

        this.cashBalancePage.clearValues();

        this.cashPositionPage.clearTable();
    }

    @Override
    public void onPause() {
        stopPages();

        ListenerRegistry.getInstance().unregisterOrder((byte) 90);
        SessionManager.getInstance().removeListener(this);

        // Undoes the GONE set in onResume.
        setParentTabsVisibility(View.VISIBLE);

        // When ServerConnection reports it is not resumed, the tab is reset to cash balance. The
        // change listener is still attached at this point, so the switch goes through
        // onTabChanged.
        if (!ServerConnection.getInstance().isResumed()) {
            this.tabHost.setCurrentTabByTag("CASH_BALANCE");
        }

        // Dismissed only while showing; the static reference itself is kept.
        if (OrderStatusColors.progressDialog != null && OrderStatusColors.progressDialog.isShowing()) {
            AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
        }
        super.onPause();
    }

    /**
     * Does nothing when no parent_tab extra was passed.
     */
    private void setParentTabsVisibility(final int visibility) {
        final TabHolder parentTab = (TabHolder) getIntent().getSerializableExtra("parent_tab");
        if (parentTab != null) {
            parentTab.getHeader().setVisibility(visibility);
            parentTab.getFooter().setVisibility(visibility);
        }
    }

    @Override
    public final void onTabSelected(final String tag) {
        stopPages();

        if ("ORDER_BOOK".equals(tag)) {
            this.orderBookPage.acquireRequestId();
            this.orderBookPage.loadTabIds();
            this.orderBookPage.subscribe();
            this.orderBookPage.onTabSelected("ORDER_HISTORY");

        } else if ("OUTSTANDING_ORDER_BOOK".equals(tag)) {
            this.outstandingOrderPage.startSubscription();
            this.outstandingOrderPage.initKeys();
            this.outstandingOrderPage.subscribe();
            this.outstandingOrderPage.onTabSelected("ORDER_HISTORY");

        } else if ("PORTFOLIO".equals(tag)) {
            this.portfolioPage.registerListeners();
            this.portfolioPage.clearAndRefresh();

        } else if ("CASH_BALANCE".equals(tag)) {
            this.cashBalancePage.subscribe();
            this.cashBalancePage.reset();
        } else if ("CASH_POSITION".equals(tag)) {
            this.cashPositionPage.subscribe();
            this.cashPositionPage.resetState();
        }
    }

    @Override
    public void onTabChanged(final String tabId) {
        // Each tab change shows a fresh progress dialog and overwrites the shared static reference
        // to it.
        OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog(AyersSnapshotAccountPage.this, getText(R.string.progressMessage).toString());
        onTabSelected(tabId);
    }

    @Override
    protected final void refreshLocalizedViews() {
        this.orderBookPage.refreshAll(this.language);
        this.outstandingOrderPage.refresh(this.language);
        this.portfolioPage.applyMode(this.language);
        this.cashBalancePage.refreshLabels();
        HoldingsTab.init();

        final int tabCount = this.tabHost.getTabWidget().getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final TextView tv = (TextView) this.tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            switch (i) {
                case 0:
                    tv.setText(R.string.cashBalanceTab);
                    break;
                case 1:
                    tv.setText(R.string.cashPositionTab);
                    break;
                case 2:
                    tv.setText(R.string.portfolioTab);
                    break;
                case 3:
                    tv.setText(R.string.orderBookTab);
                    break;
                case 4:
                    tv.setText(R.string.outstandingOrderBookTab);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The base-class hooks initViews, resumeSession and refreshData do nothing here; setup happens
     * in onCreate and onResume.
     */
    @Override
    protected final void initViews() {
    }

    @Override
    protected final void resumeSession() {
    }

    @Override
    protected final void refreshData() {
    }

    @Override
    public final void onOrder(final ErrorMessage errorMessage) {
        // The content of errorMessage is not used; the callback only schedules its task on the
        // main thread.
        this.handler.post(new DismissSnapshotDialogTask(this));
    }

    @Override
    public final void onReady() {
        this.handler.post(new PlaceOrderResponseTask(this));
    }
}
