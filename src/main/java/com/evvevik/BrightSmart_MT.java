/*
 * Sets up process-wide state once at application start, before Android launches any activity, so
 * every page finds it ready. onCreate installs the BouncyCastle provider at position 1 so it is
 * consulted first for security algorithms, starts connection monitoring, and gives the shared
 * EventBus a table that maps short page ids to Activity classes. It then writes static chart
 * server settings and a session token, and registers four configuration objects under the package
 * name and broker id. Last, it starts a background time sync, stops the server connection, and
 * only then calls the base onCreate.
 */
package com.evvevik;

import android.app.Application;

import com.evvevik.config.AppConfig;
import com.evvevik.config.holder.ConfigHolder;
import com.evvevik.ayers.gui.loading.activity.AyersLoadingPageActivity;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.bs.freeapp.activity.FreeAppActivity;
import com.evvevik.chart.config.ChartConfig;
import com.evvevik.chart.registry.ChartRegistry;
import com.evvevik.chartserver.config.ChartServerConfig;
import com.evvevik.endpoints.ApiEndpoints;
import com.evvevik.gui.bmp.quote.activity.BMPQuotePageActivity;
import com.evvevik.gui.bmp.watchlist.activity.BMPWatchlistPageActivity;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.settings2.Flags;
import com.evvevik.gui.snapshot.fundamental.activity.SnapshotFundamentalPageActivity;
import com.evvevik.gui.snapshot.indices.activity.SnapshotIndicesPageActivity;
import com.evvevik.gui.snapshot.marketinformation.activity.SnapshotMarketInformationPageActivity;
import com.evvevik.gui.snapshot.quote.activity.SnapshotQuotePageActivity;
import com.evvevik.gui.snapshot.watchlist.activity.SnapshotWatchlistPageActivity;
import com.evvevik.gui.streamer.ah.activity.StreamingAHPageActivity;
import com.evvevik.gui.streamer.brightsmart.activity.StreamingCashDepositPageActivity;
import com.evvevik.gui.streamer.brightsmart.activity.StreamingCashWithdrawalPageActivity;
import com.evvevik.gui.streamer.brightsmart.activity.StreamingIPOPageActivity;
import com.evvevik.gui.streamer.brightsmart.activity.StreamingOtherFunctionPageActivity;
import com.evvevik.gui.streamer.brightsmart.activity.StreamingStockDepositPageActivity;
import com.evvevik.gui.streamer.brightsmart.activity.StreamingStockWithdrawalPageActivity;
import com.evvevik.gui.streamer.fundamental.activity.StreamingFundamentalPageActivity;
import com.evvevik.gui.streamer.fx.activity.StreamingFXPageActivity;
import com.evvevik.gui.streamer.indices.activity.StreamingIndicesPageActivity;
import com.evvevik.gui.streamer.marketinformation.activity.StreamingMarketInformationPageActivity;
import com.evvevik.gui.streamer.news.activity.StreamingNewsPageActivity;
import com.evvevik.gui.streamer.quote.activity.StreamingQuotePageActivity;
import com.evvevik.gui.streamer.sector.activity.StreamingSectorPageActivity;
import com.evvevik.gui.streamer.toprank.activity.StreamingTopRankPageActivity;
import com.evvevik.gui.streamer.watchlist.activity.StreamingWatchlistPageActivity;
import com.evvevik.lib.core.license.exception.ImportException;
import com.evvevik.mtrader.gui.aboutmegahub.activity.AboutEvveVikPageActivity;
import com.evvevik.mtrader.gui.ashare.activity.AShareQuoteMainActivity;
import com.evvevik.mtrader.gui.bmp.activity.BMPTabActivity;
import com.evvevik.mtrader.gui.more.activity.MorePageActivity;
import com.evvevik.mtrader.gui.setting.activity.BeforeLoginSettingsPageActivity;
import com.evvevik.mtrader.gui.setting.activity.TradeInsideSettingsPageActivity;
import com.evvevik.mtrader.gui.snapshot.activity.SnapshotTabActivity;
import com.evvevik.mtrader.gui.streamer.activity.MainTabActivity;
import com.evvevik.service.config.ServiceConfig;
import com.evvevik.app.ServiceHolder.DefaultHolder;
import com.evvevik.util.common.ConnectionMonitor;
import com.evvevik.util.common.EventBus;

import java.security.Security;
import java.util.HashMap;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class BrightSmart_MT extends Application {

    /**
     * Page table kept on the instance; onCreate reuses it when it is already set and otherwise
     * builds a new one, which it hands to the EventBus but does not store back here.
     */
    private HashMap<Short, Class> pageActivities = null;

    @Override
    public void onCreate() {

        //For Https
        Security.insertProviderAt(new BouncyCastleProvider(), 1);

        // Initialised with the application context, which lives as long as the process, rather
        // than with a context tied to one activity.
        ConnectionMonitor.getInstance().init(getApplicationContext());
        Flags.enabled = true;
        EventBus eventBus = EventBus.getInstance();

        // Copied into a local so the table can be filled and passed on in one place whether or not
        // the field was set.
        HashMap<Short, Class> pageActivities = this.pageActivities;
        if (pageActivities == null) {
            pageActivities = new HashMap<Short, Class>();

            // Activities for Brokers
            pageActivities.put((short) 2, AyersLoadingPageActivity.class);
            // Ids are grouped by range: single digits for broker entry pages, 100 to 121 for
            // streaming and related pages, 200s for snapshot pages and 700s for BMP pages. Each id
            // here is distinct, and put with a repeated id would silently replace the earlier
            // class, so a new page needs an unused number.
            pageActivities.put((short) 3, FreeAppActivity.class);
            // Setting activity before login
            pageActivities.put((short) 4, BeforeLoginSettingsPageActivity.class);

            // Streaming Activities
            pageActivities.put((short) 100, MainTabActivity.class);
            pageActivities.put((short) 101, StreamingQuotePageActivity.class);
            pageActivities.put((short) 102, StreamingWatchlistPageActivity.class);
            pageActivities.put((short) 103, StreamingNewsPageActivity.class);
            pageActivities.put((short) 104, StreamingMarketInformationPageActivity.class);
            pageActivities.put((short) 105, StreamingFundamentalPageActivity.class);
            pageActivities.put((short) 106, StreamingFXPageActivity.class);
            pageActivities.put((short) 107, TradeInsideSettingsPageActivity.class);
            pageActivities.put((short) 108, AboutEvveVikPageActivity.class);
            pageActivities.put((short) 109, MorePageActivity.class);
            pageActivities.put((short) 110, StreamingTopRankPageActivity.class);
            pageActivities.put((short) 111, StreamingIndicesPageActivity.class);
            pageActivities.put((short) 112, StreamingSectorPageActivity.class);
            pageActivities.put((short) 113, StreamingAHPageActivity.class);

            // Snapshot Activities
            pageActivities.put((short) 201, SnapshotTabActivity.class);
            pageActivities.put((short) 202, SnapshotQuotePageActivity.class);
            pageActivities.put((short) 203, SnapshotWatchlistPageActivity.class);
            pageActivities.put((short) 204, SnapshotMarketInformationPageActivity.class);
            pageActivities.put((short) 205, SnapshotFundamentalPageActivity.class);
            pageActivities.put((short) 206, SnapshotIndicesPageActivity.class);

            // BMP Activities
            pageActivities.put((short) 701, BMPTabActivity.class);
            pageActivities.put((short) 702, BMPQuotePageActivity.class);
            pageActivities.put((short) 703, BMPWatchlistPageActivity.class);

            // A Share Page
            pageActivities.put((short) 115, AShareQuoteMainActivity.class);

            // Cash, stock, IPO and other function pages
            pageActivities.put((short) 116, StreamingCashWithdrawalPageActivity.class);
            pageActivities.put((short) 117, StreamingCashDepositPageActivity.class);
            pageActivities.put((short) 118, StreamingStockWithdrawalPageActivity.class);
            pageActivities.put((short) 119, StreamingStockDepositPageActivity.class);
            pageActivities.put((short) 120, StreamingIPOPageActivity.class);
            pageActivities.put((short) 121, StreamingOtherFunctionPageActivity.class);


        }
        // Handed over only after every id is in place.
        eventBus.setPageActivities(pageActivities);
        SessionToken.token = "BRIGHTSMART_SETTING";
        // These static values are set here, before any activity runs, so chart pages read them
        // from the start; the URLs end in '?' so query parameters can be appended straight after.
        ChartServerConfig.chartImageUrl = "https://bmpcharts.example/servlets/MHImageChart?";
        ChartServerConfig.oneDayChartUrl = "https://bmpcharts.example/servlets/OneDayChartServlet?";
        ChartServerConfig.debugMode = true;
        ChartServerConfig.offlineMode = true;
        
        try {
			// Each of the four registrations passes the package name and the integer broker id
			// from resources, in the order endpoints, services, app config, then charts. Each sits
			// in its own try block, so an ImportException from one is printed and the rest still
			// run; startup does not stop on such a failure.
			com.evvevik.endpoints.config.AppConfig.getInstance().register(new ApiEndpoints(), getPackageName(), getResources().getInteger(R.integer.int_broker_id));
		} catch (ImportException e1) {
			e1.printStackTrace();
		}
        try {
			DefaultHolder.getInstance().register(new ServiceConfig(), getPackageName(), getResources().getInteger(R.integer.int_broker_id));
		} catch (ImportException e1) {
			e1.printStackTrace();
		}
        
        
        try {
			ConfigHolder.getInstance().register(new AppConfig(), getPackageName(), getResources().getInteger(R.integer.int_broker_id));
		} catch (ImportException e1) {
			e1.printStackTrace();
		}
        try {
			ChartRegistry.getInstance().register(new ChartConfig(), getPackageName(), getResources().getInteger(R.integer.int_broker_id));
		} catch (ImportException e1) {
			e1.printStackTrace();
		}
        
        // Runs on its own thread so onCreate returns without waiting for the time request; nothing
        // here waits for it to finish, so early pages may run before the sync completes.
        new Thread(new TimeSyncTask(this)).start();
        
        ServerConnection.getInstance().stop();
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        // Only delegates to the base class; Android does not call onTerminate on production
        // devices, so no cleanup should rely on it.
        super.onTerminate();
    }
}
