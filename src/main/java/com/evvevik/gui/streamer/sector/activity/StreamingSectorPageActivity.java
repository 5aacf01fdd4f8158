/*
 * Shows a two-tab sector screen: a native list of sectors and a web view that renders the chosen
 * sector's quotes. onResume starts a background SectorLoader when the session has MT_SECTOR. The
 * loader's result comes back through onDataLoaded, which posts a SectorListUpdater to fill the
 * list, while onResult handles error codes. Tapping a row switches to the specify_sector tab,
 * rebuilds the web view and loads a sector search URL built from ApiSettings and session values.
 * The page calls back through the JavaScript interface, whose methods post runnables to a handler
 * instead of touching views directly, and the helpers that close the static progressDialog check
 * it for null first.
 */
package com.evvevik.gui.streamer.sector.activity;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.EventBus;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.evvevik.session.SessionManager;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.buttons.ToolbarButtonFactory;
import com.evvevik.gui.callback.ResultListener;
import com.evvevik.gui.disclaimer.ConfirmDialog;
import com.evvevik.gui.exception.ErrorCodeException;
import com.evvevik.gui.handler.ResultHandler;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.settings.ApiSettings;
import com.evvevik.gui.streamer.sector.adapter.SectorListAdapter;
import com.evvevik.gui.streamer.sector.handler.SectorHandler;
import com.evvevik.gui.streamer.sector.loader.SectorLoader;
import com.evvevik.gui.streamer.sector.model.SectorItem;
import com.evvevik.gui.streamer.sector.model.SectorResult;
import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.gui.view.NoDataWebViewClient;
import com.evvevik.util.listener.ActivityCloseListener;
import com.evvevik.util.listener.JavaScriptListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class StreamingSectorPageActivity extends MTActivity implements View.OnClickListener, View.OnLongClickListener,
    AdapterView.OnItemClickListener, TabHost.OnTabChangeListener, ResultListener, JavaScriptListener,
    ActivityCloseListener {

    /**
     * Taken from parentTab in resumeSession; SelectQuoteTabRunnable switches it to the
     * streaming_quote tab.
     */
    TabHost parentTabHost;

    /**
     * Read from the intent's parent_tab extra in resumeSession; supplies the header that
     * refreshData fills with toolbar buttons, the footer, and the tab group used for menu clicks.
     */
    TabHolder parentTab;

    private TabHost tabHost;

    private FrameLayout container;

    /**
     * Replaced on each resume and each row tap; clearWebView destroys the old instance and sets
     * this field to null.
     */
    private WebView webView14;

    private Button searchButton;

    private Button showAllButton;

    /**
     * Package-private so ClickReloadRunnable can click it; it stays null until refreshData has
     * looked it up.
     */
    Button reloadButton;

    SectorListAdapter sectorAdapter;

    ListView listView;

    /**
     * Static so the helper runnables and the picture listener can close it without holding the
     * dialog itself; only one dialog is tracked, because showProgress overwrites the field.
     */
    static ProgressDialog progressDialog;

    /**
     * Shared by SectorListUpdater, which binds the sector name to this view, and onItemClick,
     * which reads the sector code from its tag.
     */
    static final int labelViewId = R.id.sectorItemLabel;

    /**
     * Created in initViews; the JavaScript bridge methods post through it because the WebView
     * calls them off the main thread.
     */
    private Handler handler;

    /**
     * Created in onCreate, so list and dialog changes posted by onDataLoaded and onResult run on
     * the thread that created the activity, whichever thread reports the result.
     */
    private Handler uiHandler = null;

    public StreamingSectorPageActivity() {
        // The same short value 112 is the EventBus key registered in onResume and removed in
        // onPause.
        super((short) 112);
    }

    @Override
    public void onCreate(Bundle bundle) {
        setContentView(R.layout.streaming_sector_page);
        super.onCreate(bundle);
        uiHandler = new Handler();
    }

    @Override
    public void onResume() {
        // Paired with the unregister in onPause, so the bus refers to this activity only while it
        // is resumed.
        EventBus.getInstance().register(Short.valueOf((short) 112), this);
        if (listView != null) {
            listView.scrollTo(0, 0);
        }
        // Without MT_SECTOR no load starts, so no dialog appears and the list keeps its previous
        // contents.
        if (SessionManager.getInstance().getPermissions().contains("MT_SECTOR")) {
            SectorHandler h = new SectorHandler(this);
            ResultHandler l = new ResultHandler(this);
            SectorLoader sectorLoader = new SectorLoader(h, l);
            new Thread(sectorLoader).start();
            showProgress();
        }
        // A fresh web view is created on every resume because onPause destroys the previous one.
        createWebView();
        super.onResume();
    }

    @Override
    public void onPause() {
        EventBus.getInstance().unregister(Short.valueOf((short) 112));
        // When the tab actually changes, resetting to sector_name also hides the search and
        // show-all buttons through onTabChanged.
        tabHost.setCurrentTabByTag("sector_name");
        clearWebView();
        super.onPause();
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key. It is consumed and a ConfirmDialog is shown on the parent
        // activity instead of leaving the screen; a failure to show the dialog is only logged.
        if (keyCode == 4) {
            try {
                ConfirmDialog dialog = new ConfirmDialog(getParent());
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    @Override
    protected final void initViews() {
        tabHost = (TabHost) findViewById(R.id.sectorTabHost);
        tabHost.setup();

        if (tabHost != null) {
            TabWidget localTabWidget = tabHost.getTabWidget();
            // Tabs are added only when the widget has none, so a second call does not add a second
            // pair.
            if (localTabWidget.getChildCount() == 0) {
                TabHost.TabSpec localTabSpec1 = tabHost.newTabSpec("sector_name");
                localTabSpec1.setContent(R.id.sectorNameTab);
                localTabSpec1.setIndicator("Sector Name");

                tabHost.addTab(localTabSpec1);
                TabHost.TabSpec localTabSpec2 = tabHost.newTabSpec("specify_sector");
                localTabSpec2.setContent(R.id.specifySectorTab);
                localTabSpec2.setIndicator("Specify Sector");
                tabHost.addTab(localTabSpec2);

                tabHost.setOnTabChangedListener(this);
            }
        }

        listView = (ListView) findViewById(R.id.sectorList);
        listView.setOnItemClickListener(this);

        container = (FrameLayout) findViewById(R.id.webContainer);

        handler = new Handler();
    }

    /**
     * Removes the view from the container before destroying it, then clears the field so later
     * calls skip destroy; System.gc only requests a collection.
     */
    private void clearWebView() {
        container.removeAllViews();
        if (webView14 != null) {
            webView14.destroy();
            webView14 = null;
        }
        System.gc();
    }

    /**
     * Uses the application context, enables JavaScript and exposes this activity to the page as
     * the object named Android, which is how the page reaches setStockCodeFromWeb and
     * showDisclaimer.
     */
    private void createWebView() {
        webView14 = new WebView(getApplicationContext());
        webView14.getSettings().setJavaScriptEnabled(true);
        webView14.setScrollBarStyle(0);
        webView14.addJavascriptInterface(this, "Android");
        webView14.setOnLongClickListener(this);

        WebViewClient webViewClient = new NoDataWebViewClient();
        webView14.setWebViewClient(webViewClient);

        WebView.PictureListener sectorPictureListener = new SectorPictureListener(this);
        WebView.PictureListener localPictureListener = sectorPictureListener;
        webView14.setPictureListener(localPictureListener);

        container.addView(webView14);
    }

    @Override
    protected final void refreshData() {
        // The header is cleared and rebuilt on each call from toolbar set 19, with this activity
        // as the click listener. Ids 102, 106 and 107 are the search, show-all and reload buttons
        // that onClick and the runnables rely on.
        View header = parentTab.getHeader();
        ((RelativeLayout) header).removeAllViewsInLayout();

        View buttonHeader = ToolbarButtonFactory.getInstance().buildButtons(this, header, (short) 19, this);

        ((TextView) buttonHeader.findViewById(100)).setText(getText(R.string.sectorTitle));
        searchButton = (Button) buttonHeader.findViewById(102);
        showAllButton = (Button) buttonHeader.findViewById(106);
        reloadButton = (Button) buttonHeader.findViewById(107);
        // Search starts hidden to match the initial sector_name tab; onTabChanged shows it again
        // on specify_sector.
        searchButton.setVisibility(8);
    }

    @Override
    protected final void refreshLocalizedViews() {
    }

    @Override
    protected final void resumeSession() {
        parentTab = (TabHolder) getIntent().getSerializableExtra("parent_tab");
        parentTabHost = parentTab.getActivity().getTabHost();

        // The footer is visible when the session has MT_TELETEXT or MT_SNAPSHOT_I, and gone
        // otherwise.
        if (SessionManager.getInstance().getPermissions().contains("MT_TELETEXT")) {
            parentTab.getFooter().setVisibility(View.VISIBLE);
        } else if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I")) {
            parentTab.getFooter().setVisibility(View.VISIBLE);
        } else {
            parentTab.getFooter().setVisibility(View.GONE);
        }
    }

    public final void onDataLoaded(Object paramObject) {
        // The cast assumes the loader delivers a SectorResult; a null result is passed on, and
        // SectorListUpdater then only dismisses the dialog.
        SectorResult sectorResult = (SectorResult) paramObject;

        SectorListUpdater sectorListUpdater = new SectorListUpdater(this, sectorResult);
        uiHandler.post(sectorListUpdater);

    }

    /**
     * Builds one map per sector in list order, each holding three keys: the fixed label key maps
     * to the name, the name maps to the code, and the code maps to the row index. For example,
     * sectors Banks/BK and Energy/EN give {label key: Banks, Banks: BK, BK: 0} and {label key:
     * Energy, Energy: EN, EN: 1}. SectorListAdapter uses the first two lookups to show the name
     * and tag the row with its code.
     */
    static ArrayList<HashMap<String, Object>> buildListData(ArrayList<SectorItem> list) {

        ArrayList<HashMap<String, Object>> localArrayList = new ArrayList<HashMap<String, Object>>();

        int index = 0;

        Iterator<SectorItem> i = list.iterator();
        while (i.hasNext()) {
            SectorItem s = i.next();
            String label = s.getName();
            String code = s.getCode();
            HashMap<String, Object> mapByLabel = new HashMap<String, Object>();
            mapByLabel.put("streaming_sector_page_list_item_label", label);
            mapByLabel.put(label, code);
            mapByLabel.put(code, index);
            localArrayList.add(mapByLabel);

            index += 1;

        }
        return localArrayList;
    }

    @Override
    public final void onResult(Object paramObject) {
        // The argument must be an ErrorCodeException. Only code 10001 is acted on, by closing the
        // dialog on the UI thread; every other code is ignored.
        int mode = ((ErrorCodeException) paramObject).getErrorCode();
        switch (mode) {
        default:
            break;
        case 10001:
            uiHandler.post(new DismissProgressRunnable(this));
            break;
        }
    }

    /**
     * Shows an indeterminate, cancelable dialog on the parent activity and stores it in the static
     * field so the helpers can close it later.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getParent());
        }
        progressDialog = ProgressDialog.show(getParent(), null, getText(R.string.loadingMessage), true, true);
    }

    @Override
    public void onClick(View view) {

        // 102 is the search button. On the list tab it moves focus to the primary menu entry for
        // 12, and on the web tab it returns to the list; in both cases the web view is destroyed
        // afterwards.
        if (view.getId() == 102) {

            if ("sector_name".equalsIgnoreCase(tabHost.getCurrentTabTag())) {
                parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 12))
                    .requestFocus();
            } else if ("specify_sector".equalsIgnoreCase(tabHost.getCurrentTabTag())) {
                tabHost.setCurrentTabByTag("sector_name");
            }
            clearWebView();
        } else if (view.getId() == 106) {
            // 106 is show all: it runs the page's showAll function in the current web view, and
            // SectorPictureListener closes the dialog when the page redraws.
            showProgress();

            String url = "javascript:showAll()";
            webView14.loadUrl(url);

        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true only for the web view consumes its long presses; long presses on other
        // views are left unhandled.
        return v == webView14;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Rows from SectorListAdapter carry a ViewHolder tag, so an untagged view is not treated
        // as a sector row and is ignored.
        if (view == null || view.getTag() == null) {
            return;
        }

        tabHost.setCurrentTabByTag("specify_sector");
        showProgress();

        TextView labelView = (TextView) view.findViewById(labelViewId);

        // Each selection replaces the web view, so every sector page loads into a fresh instance.
        clearWebView();
        createWebView();

        // SectorListAdapter.getView stores the sector code as this label's tag.
        String sectorCode = (String) labelView.getTag();

        String realtimeParam = "0";
        // realtime is 0 when either snapshot permission is present and 1 when neither is; for
        // example, a session with only MT_TELETEXT sends realtime=1.
        if (!SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I")
            && !SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")) {
            realtimeParam = "1";
        }

        // The query carries the sector code, broker id, quote user id, the session's tgt value,
        // a=2, the realtime flag, platform=Android and rate=10.
        StringBuilder urlBuilder = new StringBuilder().append(ApiSettings.baseUrl).append(ApiSettings.pathPrefix)
            .append("/").append(ApiSettings.language).append("/Quote/SectorSearch").append("?sector=")
            .append(sectorCode).append("&b=").append(SessionManager.getInstance().getBrokerId()).append("&u=")
            .append(SessionManager.getInstance().getQuoteUserId()).append("&tgt=")
            .append(SessionManager.getInstance().getTgt()).append("&a=2&realtime=").append(realtimeParam)
            .append("&platform=Android").append("&rate=10");

        String url = urlBuilder.toString();

        webView14.loadUrl(url);
    }

    @Override
    public void onTabChanged(String paramString) {

        // The buttons are null until refreshData runs, hence the null checks; any other tag leaves
        // their visibility unchanged.
        if ("sector_name".equalsIgnoreCase(paramString)) {
            if (searchButton != null) {
                searchButton.setVisibility(View.GONE);
            }
            if (showAllButton != null) {
                showAllButton.setVisibility(View.GONE);
            }
        } else if ("specify_sector".equalsIgnoreCase(paramString)) {
            if (searchButton != null) {
                searchButton.setVisibility(View.VISIBLE);
            }
            if (showAllButton != null) {
                showAllButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @JavascriptInterface
    @Override
    public void setStockCodeFromWeb(String stockCode) {
        // The code is stored under WEB_CALL_NATIVE_STOCK_CODE before switching, so the quote
        // screen can read it from SessionStore. The switch itself is posted because bridge calls
        // do not arrive on the UI thread.
        SessionStore.getInstance().put("WEB_CALL_NATIVE_STOCK_CODE", stockCode);

        handler.post(new SelectQuoteTabRunnable(this));
    }

    @JavascriptInterface
    @Override
    public void showDisclaimer() {
        // The page's showDisclaimer request is turned into a posted tap on the reload button.
        handler.post(new ClickReloadRunnable(this));
    }

    /**
     * This method and relogin are JavaScriptListener bridge methods that this page ignores.
     */
    @JavascriptInterface
    @Override
    public void playVideo(String url) {
        // Do nothing
    }

    @JavascriptInterface
    @Override
    public void relogin() {
        // Do nothing
    }

    @Override
    public final void closeActivity() {

        // Called through ActivityCloseListener; it only finishes this activity.
        finish();
    }
}
