/*
 * Shows the account's order products in a table split into three market groups: HKEX, SH-A, and
 * everything else. Three radio buttons pick the group, and quote callbacks keep each row's name,
 * price and amount current. A portfolio response reaches onPosition, which sorts the products into
 * per-group lists, calls indexRows to map each product code to its row position, and then asks for
 * quotes for the selected group. onQuote, onBalance and onUpdate hand their data to tasks posted
 * on the UI handler. buildRows draws rows in list order, and updatePrice and updateName patch a
 * row through the positions indexRows stored, so that order must match.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import static com.evvevik.ayers.accountpage.common.AccountPageState.FLAG_OFF;
import static com.evvevik.ayers.accountpage.common.AccountPageState.FLAG_ON;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evvevik.callbacks.BalanceCallback;
import com.evvevik.callbacks.UpdateCallback;
import com.evvevik.locale.LanguageCode;
import com.evvevik.dispatch.RequestDispatcher;
import com.evvevik.dispatch.ResponseListenerRegistry;
import com.evvevik.quote.xml.AccountSession;
import com.evvevik.model.SecurityInfo;
import com.evvevik.ayers.accountpage.common.AccountPageState;
import com.evvevik.ayers.callback.PositionListener;
import com.evvevik.ayers.response.ClientPortfolioEnquiryResponse;
import com.evvevik.ayers.session.ListenerRegistry;
import com.evvevik.ayers.session.RequestSender;
import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.f.manager.MarketCodeRegistry;
import com.evvevik.session.SessionManager;
import com.evvevik.gui.disclaimer.DisclaimerDialog2;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.settings.LanguageCodes;
import com.evvevik.gui.view.AutoResizeButton;
import com.evvevik.gui.view.AutoResizeTextView;
import com.evvevik.gui.widget.ViewRecycler;
import com.evvevik.marketdata.listener.TickerListener;
import com.evvevik.marketdata.manager.ListenerDispatcher;
import com.evvevik.marketdata.manager.RequestManager;
import com.evvevik.d.model.StockList;
import com.evvevik.d.model.StockRow;
import com.evvevik.util.helper.AndroidHelper;
import com.evvevik.util.common.PriceFormatter;

import java.text.NumberFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class AccountListTab implements View.OnClickListener, TabHost.TabContentFactory, PositionListener,
        TickerListener, BalanceCallback, UpdateCallback {
    /**
     * View ids given to the text views inside every row. Each row reuses the same ids, so a lookup
     * must start from one row (tableLayout.getChildAt(position)), never from the whole table.
     */
    private static final int ID_CODE_SHORT = 11;
    private static final int ID_CODE_LONG = 12;
    private static final int ID_PRICE = 21;
    private static final int ID_ORDER_QTY = 22;
    private static final int ID_ORDER_AMOUNT = 23;

    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the tab;
     * posted tasks run on that thread.
     */
    private Handler handler = null;

    /**
     * Language page id set by applyMode through LanguageCodes.getLanguageId; stays -1 until
     * applyMode runs. It is passed to both quote requests to choose the response language.
     */
    byte pageType = -1;

    // for all cases
    private ArrayList<ClientPortfolioEnquiryResponse.Product> orderList = null;

    // for HKEX
    private ArrayList<ClientPortfolioEnquiryResponse.Product> hkexList = null;
    /**
     * Maps a normalised HKEX product code to its row position. Keys go through Integer.valueOf
     * then String.valueOf, so "00123" is stored as "123".
     */
    private ConcurrentHashMap<String, Integer> hkexIndex = null;
    /**
     * Instrument names keyed by integer code; filled by updateName and read by buildRows for the
     * name column.
     */
    private ConcurrentHashMap<Integer, String> hkexNames = null;
    /**
     * Integer code to quote row for HKEX products; copyToTradePage needs an entry with a non-empty
     * name before it copies anything.
     */
    ConcurrentHashMap<Integer, StockRow> quoteMap = null;
    /**
     * Numeric HKEX codes sent in the quote request; emptied by clearData.
     */
    ArrayList<String> hkexCodes = null;

    // for others
    private ArrayList<ClientPortfolioEnquiryResponse.Product> otherList = null;
    /**
     * Row positions for the other group, keyed as exchange code, "|", product code; exchange "X"
     * with code "123" gives "X|123".
     */
    private ConcurrentHashMap<String, Integer> otherIndex = null;

    // for SHA
    private ArrayList<ClientPortfolioEnquiryResponse.Product> shaList = null;
    /**
     * Same normalisation as hkexIndex: leading zeros are dropped, so the key is the plain integer
     * text.
     */
    private ConcurrentHashMap<String, Integer> shaIndex = null;
    /**
     * SH-A names keyed by integer code, written by updateName; buildRows and copyToTradePage read
     * them.
     */
    ConcurrentHashMap<Integer, String> shaNames = null;
    /**
     * SH-A quotes keyed by integer code; copyToTradePage requires an entry here before copying an
     * SH-A product.
     */
    ConcurrentHashMap<Integer, SecurityInfo> shaQuotes = null;
    /**
     * Map keys from the last onUpdate whose quote code is numeric; rebuilt from empty on every
     * onUpdate.
     */
    ArrayList<String> subscribedCodes = null;

    /**
     * Set to 95 in the constructor and used as the key for all four listener registrations, so
     * unregisterListeners removes exactly the entries registerListeners added.
     */
    private byte tabType = -1;
    private Button disclaimerButton = null;
    private ImageButton refreshButton = null;

    Activity activity = null;
    private LayoutInflater inflater = null;
    View contentView = null;
    private TableLayout tableLayout = null;
    RadioButton hkexRadio = null;
    RadioButton otherRadio = null;
    private RadioButton shaRadio = null;
    StockList accountInfo;
    AccountSession session;

    /**
     * Handle of the periodic refresh from startPeriodicRefresh; clearData cancels it only when one
     * of two market codes is registered.
     */
    private ScheduledFuture refreshTask = null;
    /**
     * One worker thread for the fixed-rate refresh; refreshRunnable runs here and, through
     * runRefreshOnce, on the separate executor below.
     */
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * A single AccountQueryTask instance shared by the scheduled and the one-off refresh paths.
     */
    private Runnable refreshRunnable = null;

    /**
     * Fixed list of six field codes built in the constructor.
     */
    ArrayList<String> tradeTypes = null;
    /**
     * Every other market code from MarketCodeRegistry except "MT_A_SHARE".
     */
    ArrayList<String> marketTypes = null;

    ImageView statusIcon = null;

    /**
     * Holder whose activity owns the tab host; copyToTradePage switches tabs through it.
     */
    TabHolder host = null;

    /**
     * Constructor
     * 
     * @param activity
     * @param host
     */
    public AccountListTab(Activity activity, TabHolder host) {
        this.activity = activity;
        this.host = host;
        // Listener key for this tab; see the comment on the field.
        this.tabType = 95;

        // Every collection is created here, before any callback can arrive, so clearData and the
        // list-building code never meet a null collection.
        hkexList = new ArrayList<ClientPortfolioEnquiryResponse.Product>();
        hkexIndex = new ConcurrentHashMap<String, Integer>();
        hkexNames = new ConcurrentHashMap<Integer, String>();
        quoteMap = new ConcurrentHashMap<Integer, StockRow>();
        hkexCodes = new ArrayList<String>();

        otherList = new ArrayList<ClientPortfolioEnquiryResponse.Product>();
        otherIndex = new ConcurrentHashMap<String, Integer>();

        shaList = new ArrayList<ClientPortfolioEnquiryResponse.Product>();
        shaIndex = new ConcurrentHashMap<String, Integer>();
        shaNames = new ConcurrentHashMap<Integer, String>();
        shaQuotes = new ConcurrentHashMap<Integer, SecurityInfo>();
        subscribedCodes = new ArrayList<String>();

        // Built here so it uses the looper of the thread that constructs the tab.
        this.handler = new Handler();

        // The six codes are added in a fixed order and never changed afterwards.
        this.tradeTypes = new ArrayList<String>();
        this.tradeTypes.add("A8");
        this.tradeTypes.add("A3");
        this.tradeTypes.add("Q3");
        this.tradeTypes.add("Q4");
        this.tradeTypes.add("Q11");
        this.tradeTypes.add("Q12");

        this.marketTypes = new ArrayList<String>();
        // The registry's list is copied at construction time, so codes registered later are not
        // picked up by this list.
        for (final String code : MarketCodeRegistry.getInstance().getOtherCodes()) {
            if (!"MT_A_SHARE".equals(code)) {
                this.marketTypes.add(code);
            }
        }

        // One task object, reused by both startPeriodicRefresh and runRefreshOnce.
        refreshRunnable = new AccountQueryTask(this);

        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated once; createTabContent hands back this same view every time.
        contentView = inflater.inflate(R.layout.account_list_tab, null);

        if (statusIcon == null) {
            statusIcon = (ImageView) contentView.findViewById(R.id.status_icon);
        }

        if (this.disclaimerButton == null) {
            this.disclaimerButton = (Button) contentView.findViewById(R.id.disclaimer_button);
            this.disclaimerButton.setOnClickListener(this);
        }

        if (this.refreshButton == null) {
            this.refreshButton = (ImageButton) contentView.findViewById(R.id.refresh_button);
            this.refreshButton.setOnClickListener(this);
        }

        // Container for the product rows; buildRows adds one TableRow per product and
        // clearTableView empties it.
        this.tableLayout = (TableLayout) contentView.findViewById(R.id.position_table);

        this.hkexRadio = (RadioButton) contentView.findViewById(R.id.hkex_radio);
        this.hkexRadio.setOnClickListener(this);
        this.otherRadio = (RadioButton) contentView.findViewById(R.id.other_radio);
        this.otherRadio.setOnClickListener(this);
        this.shaRadio = (RadioButton) contentView.findViewById(R.id.sha_radio);
        this.shaRadio.setOnClickListener(this);

        // Screens at most 480 px wide get a 20 dp left padding on the three radio buttons; at
        // density 1.5 that is 30 px.
        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (metrics.widthPixels <= 480) {
            final Resources r = this.activity.getResources();
            final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
            this.hkexRadio.setPadding(padding, 0, 0, 0);
            this.otherRadio.setPadding(padding, 0, 0, 0);
            this.shaRadio.setPadding(padding, 0, 0, 0);
        }

        // Selection is held in each radio's tag (FLAG_ON or FLAG_OFF), not in the RadioButton's
        // checked state. The checked or unchecked drawable only mirrors the tag. HKEX starts
        // selected.
        this.hkexRadio.setTag(FLAG_ON);
        this.hkexRadio.setButtonDrawable(this.activity.getResources().getDrawable(R.drawable.radio_checked));
        this.otherRadio.setTag(FLAG_OFF);
        this.otherRadio.setButtonDrawable(this.activity.getResources().getDrawable(R.drawable.radio_unchecked));
        this.shaRadio.setTag(FLAG_OFF);
        this.shaRadio.setButtonDrawable(this.activity.getResources().getDrawable(R.drawable.radio_unchecked));
    }

    /**
     * Stores the language page id, then sets the status line for the selected group. It also
     * resets the radio labels, so a language change shows up after this call.
     */
    public final void applyMode(final short page) {
        this.pageType = LanguageCodes.getLanguageId(page);

        // HKEX shows the icon and the standard note; the other group shows the icon with an empty
        // note.
        if (FLAG_ON.equals(this.hkexRadio.getTag())) {
            statusIcon.setVisibility(View.VISIBLE);
            ((TextView) this.contentView.findViewById(R.id.status_text)).setText(this.activity
                    .getText(R.string.status_note));
        } else if (FLAG_ON.equals(this.otherRadio.getTag())) {
            statusIcon.setVisibility(View.VISIBLE);
            ((TextView) this.contentView.findViewById(R.id.status_text)).setText("");
        } else {
            // SH-A: with "MT_CCOG" registered the note and icon are hidden. Otherwise the icon
            // shows, with the alternative note when "MT_CIIS_6_ST" is registered and the standard
            // note if not.
            if (MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG")) {
                ((TextView) this.contentView.findViewById(R.id.status_text)).setText("");
                statusIcon.setVisibility(View.INVISIBLE);
            } else {
                statusIcon.setVisibility(View.VISIBLE);

                if (MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CIIS_6_ST")) {
                    ((TextView) this.contentView.findViewById(R.id.status_text)).setText(this.activity
                            .getText(R.string.status_note_alt));
                } else {
                    ((TextView) this.contentView.findViewById(R.id.status_text)).setText(this.activity
                            .getText(R.string.status_note));
                }
            }
        }

        // Labels come from resources, so they follow the current locale each time applyMode runs.
        this.hkexRadio.setText(R.string.hkex_tab);
        this.otherRadio.setText(R.string.other_tab);
        this.shaRadio.setText(R.string.sha_tab);
    }

    /**
     * Adds this tab to four registries under the same tabType key; pair with unregisterListeners.
     */
    public final void registerListeners() {
        ListenerRegistry.getInstance().registerPosition(this.tabType, this);
        ListenerDispatcher.getInstance().addTickerListener(this.tabType, this);
        ResponseListenerRegistry.getInstance().addUpdateCallback(this.tabType, this);
        ResponseListenerRegistry.getInstance().addBalanceCallback(this.tabType, this);
    }

    /**
     * Removes the four registrations by the same tabType key that registerListeners used.
     */
    public final void unregisterListeners() {
        ListenerRegistry.getInstance().unregisterPosition(this.tabType);
        ListenerDispatcher.getInstance().removeTickerListener(this.tabType);
        ResponseListenerRegistry.getInstance().removeUpdateCallback(this.tabType);
        ResponseListenerRegistry.getInstance().removeBalanceCallback(this.tabType);
    }

    /**
     * Clears the lists and the table before sending the new request. This keeps stale rows and old
     * row positions from mixing with the response that follows.
     */
    public final void clearAndRefresh() {
        clearData();
        clearTableView();
        // The instance is fetched but not kept; sendRequest is then called statically with an
        // empty string.
        RequestSender.getInstance();
        RequestSender.sendRequest("");
    }

    /**
     * Returns the one inflated view whatever tag is passed.
     */
    @Override
    public final View createTabContent(String tag) {
        return this.contentView;
    }

    /**
     * Redraws the table for one group. "HKEX" and "SH-A" pick their own list and name map, and any
     * other value picks otherList with no name map. Rows are added in list order, so child i of
     * the table is product i, which is what the index maps rely on.
     */
    synchronized void buildRows(final String type) {
        final DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        clearTableView();

        ArrayList<ClientPortfolioEnquiryResponse.Product> products = null;
        ConcurrentHashMap<Integer, String> names = null;

        if ("HKEX".equals(type)) {
            products = this.hkexList;

            names = this.hkexNames;
        } else if ("SH-A".equals(type)) {
            products = this.shaList;

            names = this.shaNames;
        } else {
            products = this.otherList;
        }

        // Even and odd positions alternate between two background colours, so rows 0, 2 and 4
        // share one colour.
        int i = 0;
        if (products != null && products.size() > 0) {
            for (final ClientPortfolioEnquiryResponse.Product product : products) {
                // build data rows
                final TableRow tr = new TableRow(this.activity.getApplicationContext());
                // Each row is at least 60 dp high.
                tr.setMinimumHeight(AndroidHelper.dpToPx(this.activity, 60));
                if (i % 2 == 0) {
                    tr.setBackgroundColor(Color.parseColor("#334053"));
                } else {
                    tr.setBackgroundColor(Color.parseColor("#161E2D"));
                }
                i++;

                final RelativeLayout rl = new RelativeLayout(this.activity.getApplicationContext());
                // Each row spans the full screen width in pixels, with a 5 dp left margin.
                final ViewGroup.LayoutParams rowLP = new LinearLayout.LayoutParams(metrics.widthPixels,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ((LinearLayout.LayoutParams) rowLP).leftMargin = AndroidHelper.dpToPx(this.activity, 5);

                final LinearLayout topLayout = new LinearLayout(this.activity.getApplicationContext());
                topLayout.setLayoutParams(rowLP);
                // Child weights are 7 for code and name, 2 for the detail button and 3 for the
                // confirm button, giving 7 + 2 + 3 = 12. On a 720 px row that is about 420, 120
                // and 180 px before margins.
                topLayout.setWeightSum(12);
                // The id lets the detail block below use a BELOW rule against this layout. Every
                // row reuses id 1, but the rule resolves inside the row's own RelativeLayout.
                topLayout.setId(1);

                final RelativeLayout codeL = new RelativeLayout(this.activity.getApplicationContext());
                final LinearLayout.LayoutParams codeLLP = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 7);
                codeL.setLayoutParams(codeLLP);

                final AutoResizeTextView codeTV = new AutoResizeTextView(this.activity.getApplicationContext());
                final LayoutParams codeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                codeTV.setLayoutParams(codeParams);
                codeTV.setGravity(Gravity.LEFT);
                codeTV.setTextColor(Color.parseColor("#FFFF00"));
                codeTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                // Anchor for the name view's RIGHT_OF rule, and the id the name view sits beside.
                codeTV.setId(ID_CODE_SHORT);
                codeTV.setTextAndResize(product.getProductCode());

                final LayoutParams nameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                nameParams.addRule(RelativeLayout.RIGHT_OF, codeTV.getId());
                final AutoResizeTextView nameTV = new AutoResizeTextView(this.activity.getApplicationContext());
                nameTV.setLayoutParams(nameParams);
                nameTV.setGravity(Gravity.LEFT);
                nameTV.setTextColor(Color.parseColor("#FFFF00"));
                nameTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                nameTV.setId(ID_CODE_LONG);
                nameTV.setPadding(AndroidHelper.dpToPx(this.activity, 5), 0, 0, 0);

                codeL.addView(codeTV);
                codeL.addView(nameTV);

                // Names exist only for HKEX and SH-A. If the code is not numeric, Integer.valueOf
                // throws; if names is null, get throws. Either case is caught and the name is left
                // blank.
                if ("HKEX".equals(product.getExchangeCode()) || "SH-A".equals(product.getExchangeCode())) {
                    try {
                        nameTV.setTextAndResize(names.get(Integer.valueOf(product.getProductCode())));
                    } catch (final Exception e) {
                        nameTV.setTextAndResize("");
                    }
                } else {
                    nameTV.setTextAndResize("");
                }

                final AutoResizeButton detailBut = new AutoResizeButton(this.activity.getApplicationContext());
                final LinearLayout.LayoutParams detailButLP = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                detailButLP.leftMargin = AndroidHelper.dpToPx(this.activity, 10);
                detailBut.setLayoutParams(detailButLP);
                detailBut.setGravity(Gravity.CENTER_HORIZONTAL);
                detailBut.setBackgroundResource(R.drawable.button_background);
                detailBut.setTextColor(Color.RED);
                detailBut.setText(R.string.detail);
                // The listener keeps this row's product, so the click acts on that product, not on
                // the current selection.
                detailBut.setOnClickListener(new OrderDetailClickListener(this, product));

                final AutoResizeButton confirmBut = new AutoResizeButton(this.activity.getApplicationContext());
                final LinearLayout.LayoutParams confirmButLP = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 3);
                confirmButLP.rightMargin = AndroidHelper.dpToPx(this.activity, 10);
                confirmButLP.leftMargin = AndroidHelper.dpToPx(this.activity, 10);
                confirmBut.setLayoutParams(confirmButLP);
                confirmBut.setGravity(Gravity.CENTER_HORIZONTAL);
                confirmBut.setBackgroundResource(R.drawable.button_background);
                confirmBut.setTextColor(Color.RED);
                confirmBut.setText(R.string.confirm);
                confirmBut.setOnClickListener(new OrderDetailConfirmClickListener(this, product));

                topLayout.addView(codeL);
                topLayout.addView(detailBut);
                topLayout.addView(confirmBut);

                final LayoutParams detailLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                detailLP.addRule(RelativeLayout.BELOW, topLayout.getId());

                final RelativeLayout subRL = new RelativeLayout(this.activity.getApplicationContext());
                subRL.setLayoutParams(detailLP);

                final TableLayout detail = new TableLayout(this.activity.getApplicationContext());
                // Stretching all columns, plus labels and values at columns 0, 2 and 4 with span
                // 2, gives six columns in three equal cells per line.
                detail.setStretchAllColumns(true);

                final TableRow topTR = new TableRow(this.activity.getApplicationContext());
                final TableRow bottomTR = new TableRow(this.activity.getApplicationContext());

                final TableRow.LayoutParams labelLeftLp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                labelLeftLp.column = 0;
                labelLeftLp.span = 2;
                labelLeftLp.gravity = Gravity.FILL;

                final RelativeLayout labelLeftRL = new RelativeLayout(this.activity.getApplicationContext());
                // Each cell layout gets its own id. The child rules pass that id as the subject,
                // and for boolean rules such as ALIGN_PARENT_LEFT any non-zero subject counts as
                // true.
                labelLeftRL.setId(10001);
                labelLeftRL.setLayoutParams(labelLeftLp);
                labelLeftRL.setGravity(Gravity.FILL);

                final LayoutParams labelLeftParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                labelLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, labelLeftRL.getId());
                labelLeftParams.addRule(RelativeLayout.CENTER_VERTICAL, labelLeftRL.getId());
                labelLeftParams.leftMargin = AndroidHelper.dpToPx(this.activity, 5);
                final TextView labelLeftTV = new TextView(this.activity.getApplicationContext());
                labelLeftTV.setLayoutParams(labelLeftParams);
                labelLeftTV.setTextColor(Color.parseColor("#FFB614"));
                labelLeftTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                labelLeftTV.setText(this.activity.getText(R.string.price_label).toString());
                labelLeftTV.setGravity(Gravity.LEFT);

                labelLeftRL.addView(labelLeftTV);

                final TableRow.LayoutParams labelCenterLp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                labelCenterLp.column = 2;
                labelCenterLp.span = 2;
                labelCenterLp.gravity = Gravity.FILL;

                final RelativeLayout labelCenterRL = new RelativeLayout(this.activity.getApplicationContext());
                labelCenterRL.setId(10002);
                labelCenterRL.setLayoutParams(labelCenterLp);
                labelCenterRL.setGravity(Gravity.FILL);

                final LayoutParams labelCenterParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                labelCenterParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, labelCenterRL.getId());
                labelCenterParams.addRule(RelativeLayout.CENTER_VERTICAL, labelCenterRL.getId());
                final TextView labelCenterTV = new TextView(this.activity.getApplicationContext());
                labelCenterTV.setLayoutParams(labelCenterParams);
                labelCenterTV.setTextColor(Color.parseColor("#FFB614"));
                labelCenterTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                labelCenterTV.setText(this.activity.getText(R.string.quantity_label).toString());
                labelCenterTV.setGravity(Gravity.RIGHT);

                labelCenterRL.addView(labelCenterTV);

                final TableRow.LayoutParams labelRightLp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                labelRightLp.column = 4;
                labelRightLp.span = 2;
                labelRightLp.gravity = Gravity.FILL;

                final RelativeLayout labelRightRL = new RelativeLayout(this.activity.getApplicationContext());
                labelRightRL.setId(10003);
                labelRightRL.setLayoutParams(labelRightLp);
                labelRightRL.setGravity(Gravity.FILL);

                final LayoutParams labelRight = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                labelRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, labelRightRL.getId());
                labelRight.addRule(RelativeLayout.CENTER_VERTICAL, labelRightRL.getId());
                labelRight.rightMargin = AndroidHelper.dpToPx(this.activity, 5);
                final TextView labelRightTV = new TextView(this.activity.getApplicationContext());
                labelRightTV.setLayoutParams(labelRight);
                labelRightTV.setTextColor(Color.parseColor("#FFB614"));
                labelRightTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                labelRightTV.setText(this.activity.getText(R.string.amount_label).toString());
                labelRightTV.setGravity(Gravity.RIGHT);

                labelRightRL.addView(labelRightTV);

                topTR.addView(labelLeftRL);
                topTR.addView(labelCenterRL);
                topTR.addView(labelRightRL);

                final TableRow.LayoutParams valueLeftLp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                valueLeftLp.column = 0;
                valueLeftLp.span = 2;
                valueLeftLp.gravity = Gravity.FILL;

                final RelativeLayout valueLeftRL = new RelativeLayout(this.activity.getApplicationContext());
                valueLeftRL.setId(31);
                valueLeftRL.setLayoutParams(valueLeftLp);
                valueLeftRL.setGravity(Gravity.FILL);

                final LayoutParams valueLeftParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                valueLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, valueLeftRL.getId());
                valueLeftParams.addRule(RelativeLayout.CENTER_VERTICAL, valueLeftRL.getId());
                valueLeftParams.leftMargin = AndroidHelper.dpToPx(this.activity, 5);
                final TextView valueLeftTV = new TextView(this.activity.getApplicationContext());
                valueLeftTV.setLayoutParams(valueLeftParams);
                valueLeftTV.setTextColor(Color.parseColor("#FFFFFF"));
                valueLeftTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                // The price cell starts empty; updatePrice fills it once a quote arrives.
                valueLeftTV.setId(ID_PRICE);
                valueLeftTV.setGravity(Gravity.LEFT);

                valueLeftRL.addView(valueLeftTV);

                final TableRow.LayoutParams valueCenterLp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                valueCenterLp.column = 2;
                valueCenterLp.span = 2;
                valueCenterLp.gravity = Gravity.FILL;

                final RelativeLayout valueCenterRL = new RelativeLayout(this.activity.getApplicationContext());
                valueCenterRL.setId(10005);
                valueCenterRL.setLayoutParams(valueCenterLp);
                valueCenterRL.setGravity(Gravity.FILL);

                final LayoutParams valueCenterParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                valueCenterParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, valueCenterRL.getId());
                valueCenterParams.addRule(RelativeLayout.CENTER_VERTICAL, valueCenterRL.getId());
                final TextView valueCenterTV = new TextView(this.activity.getApplicationContext());
                valueCenterTV.setLayoutParams(valueCenterParams);
                valueCenterTV.setTextColor(Color.parseColor("#FFFFFF"));
                valueCenterTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                // Quantity is formatted when the row is built, so getQty must hold an integer
                // string; otherwise Integer.valueOf throws out of buildRows.
                valueCenterTV.setText(PriceFormatter.getInstance().format(Integer.valueOf(product.getQty())));
                valueCenterTV.setId(ID_ORDER_QTY);
                valueCenterTV.setGravity(Gravity.RIGHT);

                valueCenterRL.addView(valueCenterTV);

                final TableRow.LayoutParams valueRightLp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                valueRightLp.column = 4;
                valueRightLp.span = 2;
                valueRightLp.gravity = Gravity.FILL;

                final RelativeLayout valueRightRL = new RelativeLayout(this.activity.getApplicationContext());
                valueRightRL.setId(32);
                valueRightRL.setLayoutParams(valueRightLp);
                valueRightRL.setGravity(Gravity.FILL);

                final LayoutParams valueRightParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                valueRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, valueRightRL.getId());
                valueRightParams.addRule(RelativeLayout.CENTER_VERTICAL, valueRightRL.getId());
                valueRightParams.rightMargin = AndroidHelper.dpToPx(this.activity, 5);
                final TextView valueRightTV = new TextView(this.activity.getApplicationContext());
                valueRightTV.setLayoutParams(valueRightParams);
                valueRightTV.setTextColor(Color.parseColor("#FFFFFF"));
                valueRightTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                // The amount cell starts empty; updatePrice writes price times quantity here.
                valueRightTV.setId(ID_ORDER_AMOUNT);
                valueRightTV.setGravity(Gravity.RIGHT);

                valueRightRL.addView(valueRightTV);

                bottomTR.addView(valueLeftRL);
                bottomTR.addView(valueCenterRL);
                bottomTR.addView(valueRightRL);

                detail.addView(topTR);
                detail.addView(bottomTR);
                subRL.addView(detail);

                rl.addView(topLayout);
                rl.addView(subRL);

                tr.addView(rl);
                // Appending in loop order keeps each table child at the same position as its
                // product in the list.
                this.tableLayout.addView(tr);
            }
        }
    }

    /**
     * Formats with US separators, grouping on and exactly two decimals, so 1234.5f becomes
     * "1,234.50". If formatting throws, it falls back to String.valueOf(price).
     */
    private static String formatPrice(final float price) {
        String ret = null;
        try {
            final NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
            nf.setMinimumFractionDigits(2);
            nf.setMaximumFractionDigits(2);
            nf.setGroupingUsed(true);
            ret = nf.format(price);
        } catch (final Exception e) {
            ret = String.valueOf(price);
        }
        return ret;
    }

    /**
     * Writes one product's price and amount into its row. The index picked by type gives the row
     * position, and the same list gives the quantity. Nothing happens while that index is empty.
     */
    synchronized void updatePrice(final String code, final float price, final String type) {
        ArrayList<ClientPortfolioEnquiryResponse.Product> products = null;
        ConcurrentHashMap<String, Integer> index = null;

        if ("HKEX".equals(type)) {
            products = this.hkexList;

            index = this.hkexIndex;
        } else if ("SH-A".equals(type)) {
            products = this.shaList;

            index = this.shaIndex;
        } else {
            products = this.otherList;

            index = this.otherIndex;
        }

        if (index != null && index.size() > 0) {
            // code must be in the index's key form: "123" for HKEX or SH-A (not "00123"), or
            // "exchange|code" for the other group.
            final int position = index.get(code);
            // A negative price leaves the row unchanged.
            if (price >= 0) {
                // The row is fetched by position and the price view is found by id within that row
                // only.
                TextView tv = (TextView) this.tableLayout.getChildAt(position).findViewById(ID_PRICE);
                if ("SH-A".equals(type)) {
                    // SH-A prices use formatPrice; the other groups use PriceFormatter with an
                    // argument of 2.
                    tv.setText(formatPrice(price));
                } else {
                    tv.setText(PriceFormatter.getInstance().format(2, price));
                }

                // Amount is price times the row's quantity: price 12.5 and quantity "1000" give
                // 12500.0. This is float arithmetic, so very large amounts lose precision.
                final float amount = price * Integer.valueOf(products.get(position).getQty());
                tv = (TextView) this.tableLayout.getChildAt(position).findViewById(ID_ORDER_AMOUNT);
                tv.setText(PriceFormatter.getInstance().format(amount));
            }
        }
    }

    /**
     * Passes the product to the trade page matching the selected market and switches to that page.
     */
    void copyToTradePage(final ClientPortfolioEnquiryResponse.Product product, final boolean withQuantity) {
        // A code that does not parse becomes -1, which fails the code > 0 checks in the HKEX and
        // SH-A branches below.
        Integer code;
        try {
            code = Integer.valueOf(product.getProductCode());
        } catch (final Exception e) {
            code = -1;
        }
        // A quantity that does not parse stays -1, so the branches below fall back to "0" or null.
        long qty = -1L;
        try {
            qty = Long.valueOf(product.getQty());
        } catch (final Exception e) {
        }

        // The branch is chosen by the selected group's radio tag, not by the product's own
        // exchange code.
        if (this.hkexRadio.getTag().equals(FLAG_ON)) {
            // HKEX copies only when the code is positive and quoteMap holds a quote whose name is
            // not empty.
            if (code.intValue() > 0 && this.quoteMap.containsKey(code) && !"".equals(this.quoteMap.get(code).getName())
                    && this.quoteMap.containsKey(code)) {
                // Six slots: code text, name, false, the quote, the account info, then the
                // quantity text or the last price.
                final Object[] data = new Object[6];
                data[0] = code.toString();
                data[1] = this.quoteMap.get(code).getName();
                data[2] = false;
                data[3] = this.quoteMap.get(code);
                data[4] = this.accountInfo;
                // With withQuantity the product's quantity is copied; without it, the quote's last
                // price. Both give "0" when the quantity is not positive, so quantity "0" yields
                // "0" either way.
                if (withQuantity) {
                    data[5] = qty > 0L ? product.getQty() : "0";
                } else {
                    data[5] = qty > 0L ? String.valueOf(this.quoteMap.get(code).getLastPrice()) : "0";
                }
                SessionStore.getInstance().put("TRADE_COPY_PRICE_OBJ", data);
                // The data is stored first, then the trade tab (menu id 17) is shown.
                this.host.getActivity().getTabHost().setCurrentTabByTag("trade");
            }
        } else if (this.otherRadio.getTag().equals(FLAG_ON)) {
            // The other group needs no quote or name: four slots hold code, false, exchange code
            // and an optional quantity.
            if (product != null) {
                final Object[] data = new Object[4];
                data[0] = product.getProductCode();
                data[1] = false;
                data[2] = product.getExchangeCode();
                if (withQuantity) {
                    // The quantity slot is null unless withQuantity is set and the quantity is
                    // positive.
                    data[3] = qty > 0L ? String.valueOf(qty) : null;
                } else {
                    data[3] = null;
                }
                SessionStore.getInstance().put("GLOBAL_TRADE_COPY_PRICE_OBJ", data);
                this.host.getActivity().getTabHost().setCurrentTabByTag("trade");
            }
        } else if (code.intValue() > 0 && this.shaNames.containsKey(code) && !"".equals(this.shaNames.get(code))
                && this.shaQuotes.containsKey(code)) {
            // SH-A needs a non-empty name in shaNames and a quote in shaQuotes. The seven slots
            // add the session and its flag, so session must already be set here.
            final Object[] data = new Object[7];
            data[0] = code.toString();
            data[1] = this.shaNames.get(code);
            data[2] = false;
            data[3] = this.shaQuotes.get(code);
            data[4] = this.session;
            data[5] = this.session.isFlagged();
            if (withQuantity) {
                data[6] = qty > 0L ? product.getQty() : "0";
            } else {
                data[6] = qty > 0L ? String.valueOf(this.shaQuotes.get(code).getLastPrice()) : "0";
            }
            SessionStore.getInstance().put("ASHARE_TRADE_COPY_PRICE_OBJ", data);
            this.host.getActivity().getTabHost().setCurrentTabByTag("trade");
        }
    }

    /**
     * The refresh button and all three radios read the stored preference into
     * AccountPageState.preferenceValue before reloading, so the reload sees the current value.
     */
    @Override
    public final void onClick(final View view) {
        if (view.equals(this.disclaimerButton)) {
            new DisclaimerDialog2(this.activity).show();
        } else if (view.equals(this.refreshButton)) {
            AccountPageState.preferenceValue = AndroidHelper.readPreference((Context) this.activity,
                    this.activity.getText(R.string.preference_key).toString());
            clearAndRefresh();
        } else if (view.equals(this.hkexRadio)) {
            clearData();
            AccountPageState.preferenceValue = AndroidHelper.readPreference((Context) this.activity,
                    this.activity.getText(R.string.preference_key).toString());
            selectRadio(this.hkexRadio);
            clearAndRefresh();
            ((TextView) this.contentView.findViewById(R.id.status_text)).setText(this.activity
                    .getText(R.string.status_note));
            this.disclaimerButton.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.VISIBLE);
        } else if (view.equals(this.otherRadio)) {
            // The other group also blanks the info text, and keeps the disclaimer button and icon
            // visible.
            clearData();
            AccountPageState.preferenceValue = AndroidHelper.readPreference((Context) this.activity,
                    this.activity.getText(R.string.preference_key).toString());
            selectRadio(this.otherRadio);
            clearAndRefresh();
            ((TextView) this.contentView.findViewById(R.id.info_text)).setText("");
            ((TextView) this.contentView.findViewById(R.id.status_text)).setText("");
            this.disclaimerButton.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.VISIBLE);
        } else if (view.equals(this.shaRadio)) {
            clearData();
            AccountPageState.preferenceValue = AndroidHelper.readPreference((Context) this.activity,
                    this.activity.getText(R.string.preference_key).toString());
            selectRadio(this.shaRadio);
            clearAndRefresh();
            // SH-A with "MT_CCOG" hides the note, the disclaimer button and the icon. Otherwise
            // the icon and disclaimer show, with the note text chosen as in applyMode.
            if (MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG")) {
                ((TextView) this.contentView.findViewById(R.id.status_text)).setText("");
                this.disclaimerButton.setVisibility(View.INVISIBLE);
                statusIcon.setVisibility(View.INVISIBLE);
            } else {
                statusIcon.setVisibility(View.VISIBLE);
                if (MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CIIS_6_ST")) {
                    ((TextView) this.contentView.findViewById(R.id.status_text)).setText(this.activity
                            .getText(R.string.status_note_alt));
                } else {
                    ((TextView) this.contentView.findViewById(R.id.status_text)).setText(this.activity
                            .getText(R.string.status_note));
                }
                this.disclaimerButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Turns the given radio on and the other two off, both tag and drawable. It acts only when the
     * target is currently off, so clicking the selected radio changes nothing. Tags must be
     * Integers for the casts.
     */
    private void selectRadio(final RadioButton button) {
        if (button.equals(this.hkexRadio)) {
            if (((Integer) this.hkexRadio.getTag()).equals(FLAG_OFF)) {
                this.hkexRadio.setTag(FLAG_ON);
                this.hkexRadio.setButtonDrawable(this.activity.getResources().getDrawable(R.drawable.radio_checked));
                this.otherRadio.setTag(FLAG_OFF);
                this.otherRadio.setButtonDrawable(this.activity.getResources().getDrawable(R.drawable.radio_unchecked));
                this.shaRadio.setTag(FLAG_OFF);
                this.shaRadio.setButtonDrawable(this.activity.getResources().getDrawable(R.drawable.radio_unchecked));
            }
        } else if (button.equals(this.otherRadio)) {
            if (((Integer) this.otherRadio.getTag()).equals(FLAG_OFF)) {
                this.otherRadio.setTag(FLAG_ON);
                this.otherRadio.setButtonDrawable(this.activity.getResources().getDrawable(R.drawable.radio_checked));
                this.hkexRadio.setTag(FLAG_OFF);
                this.hkexRadio.setButtonDrawable(this.activity.getResources().getDrawable(R.drawable.radio_unchecked));
                this.shaRadio.setTag(FLAG_OFF);
                this.shaRadio.setButtonDrawable(this.activity.getResources().getDrawable(R.drawable.radio_unchecked));
            }
        } else if (button.equals(this.shaRadio) && ((Integer) this.shaRadio.getTag()).equals(FLAG_OFF)) {
            this.shaRadio.setTag(FLAG_ON);
            this.shaRadio.setButtonDrawable(this.activity.getResources().getDrawable(R.drawable.radio_checked));
            this.otherRadio.setTag(FLAG_OFF);
            this.otherRadio.setButtonDrawable(this.activity.getResources().getDrawable(R.drawable.radio_unchecked));
            this.hkexRadio.setTag(FLAG_OFF);
            this.hkexRadio.setButtonDrawable(this.activity.getResources().getDrawable(R.drawable.radio_unchecked));
        }
    }

    /**
     * Stores a quote name by integer code. HKEX also writes it straight into the row's name view;
     * SH-A only stores it, and buildRows shows it on the next draw. code must be numeric, or
     * Integer.parseInt throws.
     */
    synchronized void updateName(final String code, final String name, final String type) {
        if ("HKEX".equals(type)) {
            this.hkexNames.put(Integer.parseInt(code), name);
            if (this.hkexIndex != null && this.hkexIndex.size() > 0) {
                // The row position is looked up with code as given, so it must match hkexIndex's
                // key form, such as "123" rather than "00123".
                final int position = this.hkexIndex.get(code);
                ((AutoResizeTextView) this.tableLayout.getChildAt(position).findViewById(ID_CODE_LONG))
                        .setTextAndResize(name);
            }
        } else if ("SH-A".equals(type)) {
            this.shaNames.put(Integer.parseInt(code), name);
        }
    }

    /**
     * Re-sorts the whole response into the three group lists, then builds the index and starts the
     * quote step for the selected group only.
     */
    @Override
    public final void onPosition(final ClientPortfolioEnquiryResponse response) {
        // All three lists are emptied before refilling, so products from an earlier response do
        // not stay behind.
        this.hkexList.clear();
        this.otherList.clear();
        this.shaList.clear();

        // Products whose exchange code is neither "HKEX" nor "SH-A", including a null code, go to
        // otherList.
        this.orderList = response.getProducts();
        for (final ClientPortfolioEnquiryResponse.Product product : this.orderList) {
            if ("HKEX".equals(product.getExchangeCode())) {
                this.hkexList.add(product);
            } else if ("SH-A".equals(product.getExchangeCode())) {
                this.shaList.add(product);
            } else {
                this.otherList.add(product);
            }
        }

        // HKEX: build hkexIndex, then request quotes for its numeric codes.
        if (this.hkexRadio.getTag().equals(FLAG_ON)) {
            indexRows("HKEX");

            requestSubscription();
        } else if (!this.otherRadio.getTag().equals(FLAG_ON)) {
            indexRows("SH-A");

            // The keys are copied into a plain list for the request; they are the normalised
            // codes, without leading zeros.
            final ArrayList<String> codes = new ArrayList<String>();
            for (final String code : ((AbstractMap<String, Integer>) this.shaIndex).keySet()) {
                codes.add(code);
            }

            // A request that throws IllegalArgumentException or LibraryNotLoadedException is only
            // printed, and no rows are drawn from this path.
            try {
                RequestDispatcher.getInstance().sendBasicQuoteRequest(SessionManager.getInstance().getBrokerId(),
                        SessionManager.getInstance().getQuoteUserId(), SessionManager.getInstance().getTgt(),
                        LanguageCode.getInstance().codeOf(this.pageType), codes);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (LibraryNotLoadedException e) {
                e.printStackTrace();
            }

        } else {
            // A null type falls through to the other group's branch in indexRows.
            indexRows(null);

            // Runs the account query on the handler thread.
            this.handler.post(new AccountQueryTask(this));
        }
    }

    /**
     * Rebuilds one group's code-to-position map from its list, with positions counting from 0 in
     * list order. A code seen twice keeps its last position. HKEX and SH-A codes go through
     * Integer.valueOf, so a non-numeric code throws NumberFormatException.
     */
    private synchronized void indexRows(final String type) {
        // index
        if ("HKEX".equals(type)) {
            int i = 0;
            for (final ClientPortfolioEnquiryResponse.Product product : this.hkexList) {
                // "00123" becomes Integer 123 and then "123", so the key no longer has leading
                // zeros.
                this.hkexIndex.put(String.valueOf(Integer.valueOf(product.getProductCode())), i);
                i++;
            }
        } else if ("SH-A".equals(type)) {
            int i = 0;
            for (final ClientPortfolioEnquiryResponse.Product product : this.shaList) {
                this.shaIndex.put(String.valueOf(Integer.valueOf(product.getProductCode())), i);
                i++;
            }
        } else {
            int i = 0;
            for (final ClientPortfolioEnquiryResponse.Product product : this.otherList) {
                // Key example: exchange "X" and product "123" give "X|123"; the code is kept as
                // is, with no numeric parse.
                this.otherIndex.put(product.getExchangeCode() + "|" + product.getProductCode(), i);
                i++;
            }
        }
    }

    /**
     * Hands the row container to ViewRecycler.recycle, then asks the VM to collect garbage;
     * System.gc is only a request.
     */
    public final void clearTableView() {
        ViewRecycler.recycle(tableLayout);
        System.gc();
    }

    /**
     * Resets the portfolio data for all groups and stops the periodic refresh when either of two
     * market codes is registered. hkexList itself is not emptied here; onPosition empties it
     * before refilling.
     */
    public final void clearData() {
        if (MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG")
                || MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CIIS_6_ST")) {
            if (refreshTask != null) {
                // cancel(true) also interrupts a refresh that is running at that moment.
                refreshTask.cancel(true);
                refreshTask = null;
            }
        }
        this.orderList = null;

        this.hkexIndex.clear();
        this.hkexNames.clear();
        this.quoteMap.clear();
        this.accountInfo = null;
        this.hkexCodes.clear();

        this.otherList.clear();
        this.otherIndex.clear();

        this.shaList.clear();
        this.shaIndex.clear();
        this.shaNames.clear();
        this.shaQuotes.clear();
        this.subscribedCodes.clear();
    }

    /**
     * Collects the numeric HKEX codes and asks RequestManager for quotes on seven fields. With no
     * codes, it posts a status task to the handler instead.
     */
    private synchronized void requestSubscription() {
        final ArrayList<String> fields = new ArrayList<String>();
        fields.add("A1");
        fields.add("Q4");
        fields.add("A8");
        fields.add("Q3");
        fields.add("A3");
        fields.add("Q11");
        fields.add("Q12");

        // Keys that fail AndroidHelper.isNumeric are skipped and are not sent.
        for (String code : ((AbstractMap<String, Integer>) this.hkexIndex).keySet()) {
            if (AndroidHelper.isNumeric(code)) {
                this.hkexCodes.add(code);
            }
        }

        // Quote answers come back later through onQuote.
        if (this.hkexCodes.size() > 0) {
            RequestManager.getInstance().requestQuotes(SessionManager.getInstance().getBrokerId(),
                    SessionManager.getInstance().getQuoteUserId(), SessionManager.getInstance().getTgt(),
                    com.evvevik.marketdata.language.LanguageCode.getLanguage(this.pageType), false, this.hkexCodes, fields);
        } else {
            this.handler.post(new HkexStatusTask(this));
        }
    }

    /**
     * Called off the UI thread; the list is passed to a task on the handler so the rows change on
     * the handler's thread.
     */
    @Override
    public final void onQuote(final StockList list) {
        this.handler.post(new HkexOrderListUpdateTask(this, list));
    }

    /**
     * The first run starts at once, then repeats every 5000 ms. A run longer than 5 s delays the
     * next run instead of overlapping it, because the scheduler has a single thread.
     */
    public final void startPeriodicRefresh() {
        refreshTask = scheduler.scheduleAtFixedRate(refreshRunnable, 0, 5000, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs one refresh on its own single thread, which can overlap a scheduled run on the
     * scheduler thread.
     */
    public final void runRefreshOnce() {
        executor.execute(refreshRunnable);
    }

    /**
     * After shutdown both services reject new work, so startPeriodicRefresh and runRefreshOnce
     * throw RejectedExecutionException.
     */
    public final void stopRefreshThreads() {
        // Called when the page is destroyed; a run in progress still finishes.
        scheduler.shutdown();
        executor.shutdown();
    }

    /**
     * The account data is handed to a task on the handler; see onQuote.
     */
    @Override
    public final void onBalance(final AccountSession account) {
        this.handler.post(new ShaOrderListUpdateTask(this, account));
    }

    /**
     * Rebuilds subscribedCodes from the account's quote map, storing each numeric-coded quote's
     * name under its map key through updateName. Then a refresh task is posted to the handler.
     */
    @Override
    public final void onUpdate(final AccountSession account) {
        this.subscribedCodes.clear();
        // Each key is looked up again in the same map to get its quote, so a null entry is skipped
        // by the check below.
        for (final String code : account.getQuotes().keySet()) {
            final SecurityInfo q = (SecurityInfo) account.getQuotes().get(code);
            if ((q != null) && (q.getCode() != null) && (q.getCode().length() > 0)) {
                // Only quotes whose code is numeric are kept. updateName then parses the key
                // with Integer.parseInt, so the key must be numeric as well.
                if (AndroidHelper.isNumeric(q.getCode())) {
                    this.subscribedCodes.add(code);
                    updateName(code, q.getName(), "SH-A");
                }
            }
        }

        // Posted after every name is stored, so the task sees the complete SH-A name map.
        this.handler.post(new ShaRefreshTask(this));
    }
}
