package com.evvevik.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evvevik.TestSupport.waitFor;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evvevik.gui.streamer.fundamental.activity.StreamingFundamentalPageActivity;
import com.evvevik.TabPagesBase;
import com.evvevik.TestSupport;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.connection.ConnectionManager;
import com.evvevik.connection.MarketDataCache;
import com.evvevik.f.manager.MarketCodeRegistry;
import com.evvevik.gui.disclaimer.EmailDialog;
import com.evvevik.gui.disclaimer.FacebookDialog;
import com.evvevik.gui.disclaimer.PhoneDialog;
import com.evvevik.gui.disclaimer.WebsiteDialog;
import com.evvevik.gui.streamer.brightsmart.listener.ResultListener;
import com.evvevik.h.manager.WatchlistRequests;
import com.evvevik.gui.streamer.toprank.activity.StreamingTopRankPageActivity;
import com.evvevik.gui.buttons.SelectionPanel;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.widget.CurrentList;
import com.evvevik.gui.widget.TaskLauncher;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.mtrader.gui.streamer.activity.MainTabActivity;
import com.evvevik.watchlist.WatchlistCallback;
import com.evvevik.watchlist.WatchlistRecord;
import com.evvevik.session.SessionManager;
import com.evvevik.util.common.SessionStore;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** The streaming pages as tabs of MainTabActivity (page 100), for a streaming user, against the stand-ins. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StreamingPagesTest extends TabPagesBase {

	ActivityController<MainTabActivity> main;

	@Before
	public void logIn() {
		MarketCodeRegistry.getInstance().clear(); // a quote login of an earlier test left its modules
		for (String p : new String[] { "MT_TELETEXT", "MT_FX", "MT_STOCK_WATCH", "MT_NEWS_BUTTON", "MT_COMPANY_PROFILE", "MT_SECTOR",
				"MT_TOP_RANK", "MT_AH_SHARES2", "MT_WORLD_INDEX2" }) {
			SessionManager.getInstance().getPermissions().add(p);
		}
		// Created and started: resuming the tab screen itself would need the trading server session.
		SessionManager.getInstance().setBrokerId(104);
		SessionManager.getInstance().setQuoteUserId("pages");
		SessionManager.getInstance().setTgt("tgt-1");
		AppConfig.getInstance().setLoginId("Demo");
		main = tabScreen(MainTabActivity.class, (short) 100);
	}

	@After
	public void close() {
		main.get().getLocalActivityManager().dispatchPause(false);
		MarketDataCache.getInstance().reset();
	}

	/** Shows the tab: the tab host starts its page (page map id, parent_tab) as a child of page 100, then resumes it. */
	Activity tab(String tag) {
		return showTab(main.get(), tag);
	}

	/** Page 106: the USD table fills from the forex feed, names in the language of LANG (0 = English). */
	@Test
	public void fxPageShowsTheForexFeed() throws Exception {
		final Activity fx = tab("streaming_fx");
		final TableLayout usd = (TableLayout) fx.findViewById(R.id.usd);
		waitFor(() -> usd.getChildCount() == 3);
		assertEquals("US Dollar / HK Dollar", ((TextView) usd.getChildAt(0).findViewById(R.id.fx_currency_name)).getText().toString());
		assertTrue(((TextView) fx.findViewById(R.id.fx_last_update_label)).getText().length() > 0);
		// The HKD tab asks the feed for the pairs quoted in Hong Kong dollars.
		((TabHost) fx.findViewById(R.id.fx_tabhost)).setCurrentTabByTag("hkd");
		final TableLayout hkd = (TableLayout) fx.findViewById(R.id.hkd);
		waitFor(() -> hkd.getChildCount() == 4);
		assertEquals("Euro / HK Dollar", ((TextView) hkd.getChildAt(0).findViewById(R.id.fx_currency_name)).getText().toString());
	}

	/** The page at the URL, as the stand-in serves it to a WebView. */
	static String fetch(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, conn.getResponseCode());
		return new String(conn.getInputStream().readAllBytes(), "UTF-8");
	}

	/** The URL a portal page loads once ResponseCodeChecker's probe answered 200; the stand-in checks its token. */
	String portalPage(String tag) throws Exception {
		Activity page = tab(tag);
		final ViewGroup box = (ViewGroup) (page.findViewById(R.id.web_container) == null ? page.findViewById(R.id.fl_container)
				: page.findViewById(R.id.web_container));
		waitFor(() -> Shadows.shadowOf((WebView) box.getChildAt(0)).getLastLoadedUrl() != null);
		String url = Shadows.shadowOf((WebView) box.getChildAt(0)).getLastLoadedUrl();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, conn.getResponseCode());
		String body = new String(conn.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(body, body.contains("Account: demo") && body.contains("Signature: verified") && body.contains("Language: en"));
		return url;
	}

	/** Pages 120 and 119 (the two templates): the portal URL carries the login, time and MD5 signature the portal accepts. */
	@Test
	public void portalPagesLoadTheSignedPortalUrl() throws Exception {
		assertTrue(portalPage("about_ipo").startsWith("https://www.broker.example/portal/VendorIPO.aspx?token=demo-"));
		assertTrue(portalPage("about_stock_deposit").startsWith("https://www.broker.example/web/mobile/VendorStockDeposit.aspx?token=demo-"));
	}

	/** Pages 116 and 119: the portal probe answering after the user left the page (its WebView gone) changes nothing. */
	@Test
	public void portalProbeAnswerAfterLeavingThePageIsIgnored() throws Exception {
		for (String tag : new String[] { "about_cash_withdrawal", "about_stock_deposit" }) {
			ResultListener page = (ResultListener) tab(tag);
			tab("more");
			page.onResult(false, "https://www.broker.example/portal/VendorIPO.aspx?token=nobody&lang=en");
			page.onResult(true, "https://www.broker.example/portal/VendorIPO.aspx?token=nobody&lang=en");
		}
	}

	/** Page 109: a row per further page; a row opens its page's tab and remembers BACK_TO_MORE_PAGE for portal links. */
	@Test
	public void morePageOpensTheTabOfARow() throws Exception {
		Activity more = tab("more");
		ListView list = (ListView) more.findViewById(R.id.more_page_menu_list);
		shadowOf(list).populateItems();
		int fx = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (more.getString(R.string.more_menu_fx).equals(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("more_page_menu_row_item"))) {
				fx = i;
			}
		}
		assertTrue(fx >= 0);
		shadowOf(list).performItemClick(fx);
		assertEquals("streaming_fx", (main.get().getTabHost()).getCurrentTabTag());
	}

	/** Page 102: the user's watchlists from the watchlist service; a watchlist opens its stocks with their names. */
	@Test
	public void watchlistPageListsTheWatchlists() throws Exception {
		final java.util.concurrent.LinkedBlockingQueue<Object> done = new java.util.concurrent.LinkedBlockingQueue<Object>();
		WatchlistRecord record = new WatchlistRecord();
		record.setText("Tech");
		record.putInt(0, 700);
		WatchlistRequests.addWatchlist(new WatchlistCallback() {
			public void onError(int code) { }
			public void onRecordsLoaded(ArrayList<WatchlistRecord> list) { }
			public void onRecordLoaded(WatchlistRecord r) { done.add(r); }
			public void onRecordSaved(WatchlistRecord r) { }
			public void onRecordUpdated(WatchlistRecord r) { }
		}, record);
		assertNotNull(done.poll(10, java.util.concurrent.TimeUnit.SECONDS));

		Activity page = tab("streaming_watchlist");
		final TableLayout table = (TableLayout) page.findViewById(R.id.watchlist_table);
		waitFor(() -> table.getChildCount() == 2);
		TextView name = (TextView) table.getChildAt(0).findViewById(R.id.watchlist_name);
		assertEquals("Tech", name.getText().toString());
	}

	/** Page 104: its sub tabs 111, 112, 113 start as its children; the checked sub menu is kept in the main tab's intent. */
	@Test
	public void marketInformationHostsSectorAndAHWithTheirData() throws Exception {
		ActivityGroup info = (ActivityGroup) tab("streaming_market_information");
		assertTrue(info.getLocalActivityManager().getActivity("indices") != null);

		((RadioGroup) info.findViewById(R.id.tabRadioGroup)).check(5002);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5002, main.get().getIntent().getIntExtra("mkt_info_sub_menu_checked_index", 0));
		final Activity sector = info.getLocalActivityManager().getActivity("sector");
		final ListView sectors = (ListView) sector.findViewById(R.id.sectorList);
		waitFor(() -> sectors.getAdapter() != null && sectors.getAdapter().getCount() > 3);

		((RadioGroup) info.findViewById(R.id.tabRadioGroup)).check(5005);
		shadowOf(Looper.getMainLooper()).idle();
		Activity ah = info.getLocalActivityManager().getActivity("ah");
		String url = Shadows.shadowOf((WebView) ((ViewGroup) ah.findViewById(R.id.web_view_container)).getChildAt(0)).getLastLoadedUrl();
		assertTrue(url, url.contains("/Quote/AHShares?"));
		// each H share's row holds its A share
		String body = fetch(url);
		assertTrue(body, Pattern.compile("02318</a></td><td>PING AN</td><td>[0-9.]+</td><td>601318</td>").matcher(body).find());
		assertTrue(body, Pattern.compile("03988</a></td><td>BANK OF CHINA</td><td>[0-9.]+</td><td>601988</td>").matcher(body).find());
	}

	/** Page 103: the source tabs in English; a stock code search loads the news list of that stock for this user; its headline opens the article. */
	@Test
	public void newsSearchListsTheStocksHeadlinesThatOpenTheirArticles() throws Exception {
		TaskLauncher.launchTask(main.get(), main.get()); // the news sources, as page 100's onResume fetches them
		waitFor(() -> CurrentList.getCurrentList() != null);
		Activity news = tab("streaming_news");
		assertEquals("All sources All Market News Company News ", TestSupport.texts(news.findViewById(R.id.tabRadioGroup)));
		((EditText) news.findViewById(R.id.stockCodeField)).setText("700");
		news.findViewById(R.id.searchButton).performClick();
		WebView web = (WebView) news.findViewById(R.id.newsWebView);
		String url = Shadows.shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://xml.quotes.example/mobile/1_0/") && url.contains("/en/News/List?")
				&& url.contains("&stock=700&b=104&u=pages&tgt=tgt-1&") && url.contains("&realtime=1&"));
		Matcher link = Pattern.compile("<a href=\"([^\"]+)\">TENCENT: annual general meeting notice published</a>").matcher(fetch(url));
		assertTrue(link.find());
		// the page's client leaves the link to the WebView, which loads it
		String article = new java.net.URI(url).resolve(link.group(1)).toString();
		assertFalse(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, article));
		String body = fetch(article);
		assertTrue(body, body.contains("<h3>TENCENT: annual general meeting notice published</h3>") && body.contains("TENCENT (00700) trades at"));
	}

	/** Page 103's news sources drawer: a source chosen before is checked again and stays saved when the drawer closes. */
	@Test
	public void newsSourceChosenBeforeStaysChosenWhenTheDrawerCloses() throws Exception {
		TaskLauncher.launchTask(main.get(), main.get());
		waitFor(() -> CurrentList.getCurrentList() != null);
		PreferenceStore.putString(main.get(), SessionToken.token, "CUSTOM_NEWS", "2");
		Activity news = tab("streaming_news");
		SelectionPanel panel = SelectionPanel.getInstance(news);
		assertTrue(panel.getListView().isItemChecked(2));
		panel.getDrawer().findViewById(R.id.selectionCloseButton).performClick();
		assertEquals("2", PreferenceStore.getString(news, SessionToken.token, "CUSTOM_NEWS", ""));
	}

	/** Page 105 on a logged-in stream: the company profile page of the typed code, which becomes the watched stock. */
	@Test
	public void fundamentalSearchLoadsTheCompanyProfile() throws Exception {
		TestSupport.streamLogin();
		Activity page = tab("streaming_fundamental");
		// The first resume's search and the resume itself share one WebView.
		assertEquals(1, ((ViewGroup) page.findViewById(R.id.webContainer)).getChildCount());
		((RadioGroup) page.findViewById(R.id.rightMenuLayout).findViewById(R.id.tabRadioGroup)).getChildAt(1).performClick();
		((EditText) page.findViewById(R.id.stockCodeInput)).setText("700");
		page.findViewById(R.id.searchButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup box = (ViewGroup) page.findViewById(R.id.webContainer);
		String url = Shadows.shadowOf((WebView) box.getChildAt(box.getChildCount() - 1)).getLastLoadedUrl();
		assertTrue(url, url.contains("/en/Fundamental/CompProfile?stock_id=700&b=104&u=pages&tgt=tgt-1&a=2&realtime=1"));
		assertEquals(700, SessionStore.getInstance().get("FUNDAMENTAL_PAEG_CURRENT_WATCHING_STOCK"));
		// The page's script asks for the disclaimer through the "Android" interface.
		((StreamingFundamentalPageActivity) page).showDisclaimer();
		assertEquals("Disclaimer", ShadowToast.getTextOfLatestToast());
		ConnectionManager.getInstance().closePrimary();
	}

	/** Page 108: each contact link opens its dialog. */
	@Test
	public void aboutLinksOpenTheirDialogs() throws Exception {
		Activity about = tab("about_evvevik");
		int[] links = { R.id.phoneLink, R.id.emailLink, R.id.websiteLink, R.id.facebookLink };
		Class<?>[] dialogs = { PhoneDialog.class, EmailDialog.class, WebsiteDialog.class, FacebookDialog.class };
		for (int i = 0; i < links.length; i++) {
			about.findViewById(links[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(dialogs[i], ShadowDialog.getLatestDialog().getClass());
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().dismiss();
		}
	}

	/** The ranking the top rank page's WebView loaded: its title and, for each row, the code and the category's measure. */
	static List<String[]> ranking(Activity topRank, String title) throws Exception {
		String body = fetch(Shadows.shadowOf((WebView) ((ViewGroup) topRank.findViewById(R.id.CONTAINER)).getChildAt(0)).getLastLoadedUrl());
		assertTrue(body, body.contains("<h3>" + title + "</h3>"));
		List<String[]> rows = new ArrayList<String[]>();
		Matcher row = Pattern.compile("<td>\\d+</td><td><a [^>]+>(\\d+)</a></td><td>[^<]*</td><td>[^<]*</td><td>([^<]*)</td>").matcher(body);
		while (row.find()) {
			rows.add(new String[] { row.group(1), row.group(2) });
		}
		return rows;
	}

	/** Page 110 (a sub tab of 104) as demo: its eight categories; the main board's gainers, then its stocks by volume, then the CBBCs by volume, each ranked. */
	@Test
	public void topRankRanksTheCheckedSectorByTheCheckedCategory() throws Exception {
		TestSupport.quoteLogin("demo");
		TestSupport.streamLogin();
		MarketDataCache.getInstance().loadAllData((byte) 0); // demo's index list, as page 100's onResume loads it
		waitFor(() -> MarketDataCache.getInstance().getItemList() != null);
		ActivityGroup info = (ActivityGroup) tab("streaming_market_information");
		((RadioGroup) info.findViewById(R.id.tabRadioGroup)).check(5003);
		shadowOf(Looper.getMainLooper()).idle();
		Activity topRank = info.getLocalActivityManager().getActivity("top_rank");
		assertEquals(8, ((ViewGroup) topRank.findViewById(8005).getParent()).getChildCount());
		List<String[]> gainers = ranking(topRank, "Top rank: Main board, GAIN");
		assertEquals(8, gainers.size());
		for (int i = 1; i < gainers.size(); i++) {
			assertTrue(Double.parseDouble(gainers.get(i - 1)[1]) >= Double.parseDouble(gainers.get(i)[1]));
		}

		topRank.findViewById(8005).performClick();
		List<String[]> volume = ranking(topRank, "Top rank: Main board, VOLUME");
		assertEquals(8, volume.size());
		for (int i = 1; i < volume.size(); i++) {
			assertTrue(Long.parseLong(volume.get(i - 1)[1]) >= Long.parseLong(volume.get(i)[1]));
		}

		topRank.findViewById(7002).performClick();
		List<String[]> cbbcs = ranking(topRank, "Top rank: CBBCs, VOLUME");
		assertEquals(5, cbbcs.size());
		assertTrue(cbbcs.get(0)[0].startsWith("6100"));
		ConnectionManager.getInstance().closePrimary();
	}

	/** Page 110 (a sub tab of 104): a stock code from the web page's script goes to the quote tab. */
	@Test
	public void topRankHandsTheWebPagesStockToTheQuoteTab() throws Exception {
		ActivityGroup info = (ActivityGroup) tab("streaming_market_information");
		((RadioGroup) info.findViewById(R.id.tabRadioGroup)).check(5003);
		shadowOf(Looper.getMainLooper()).idle();
		StreamingTopRankPageActivity topRank = (StreamingTopRankPageActivity) info.getLocalActivityManager().getActivity("top_rank");
		topRank.setStockCodeFromWeb("00005");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("streaming_quote", main.get().getTabHost().getCurrentTabTag());
		// The quote page, resumed as it shows again, takes the code into its input and searches it.
		Activity quote = main.get().getLocalActivityManager().getActivity("streaming_quote");
		assertEquals("00005", ((TextView) quote.findViewById(R.id.stockCodeInput)).getText().toString());
		assertEquals("", SessionStore.getInstance().get("WEB_CALL_NATIVE_STOCK_CODE"));
	}
}
