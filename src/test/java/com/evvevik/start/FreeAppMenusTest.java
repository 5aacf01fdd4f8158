/*
 * Drives the pre-login home page through its menu tabs under the RealTabHost shadows, so tab
 * content is attached and clicks reach it. open builds the page from the intent the page map gives
 * for page 3 and keeps its controller in a static field, which close tears down after each test.
 * rows waits until a table's menu rows appear, and text reads a row's label. Each test clicks a
 * tab button, waits for rows, clicks rows, then checks the next started activity, the SessionStore
 * values or the current tab tag.
 */
package com.evvevik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evvevik.StandInsBase;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.pages.RealTabHost;
import com.evvevik.util.common.EventBus;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.util.common.SessionStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/** Page 3's menus from the web stand-in, its language setting, opened through the page map as the splash does. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.RealTabActivity.class, RealTabHost.TabPages.class})
public class FreeAppMenusTest extends StandInsBase {

	// Set by open; close tears down whichever page the current test last opened.
	static ActivityController<? extends Activity> opened;

	@After
	public void close() {
		// Runs the lifecycle down in order, so each test starts from a freshly built page.
		opened.pause().stop().destroy();
	}

	static Activity open() throws Exception {
		// The page map resolves page number 3 to an intent. The activity class is read from its
		// component, so the test follows whatever class the map registers.
		Intent intent = EventBus.getInstance().createIntent(RuntimeEnvironment.getApplication(), (short) 3);
		// setup runs create, start and resume, so the page is visible and its tabs are built
		// before any click.
		opened = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		// Drains tasks posted to the main looper during setup, so the first tab is in place before
		// the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return opened.get();
	}

	/** Waits for a menu loaded on a thread of its own to fill the table. */
	static TableLayout rows(Activity page, int table) throws InterruptedException {
		TableLayout rows = (TableLayout) page.findViewById(table);
		// Tries at most 100 times with 50 ms sleeps, about 5 seconds in all. It idles the main
		// looper each time, so rows posted back from the loading thread get added. It returns the
		// table even if it is still empty, and the caller's first text call then fails.
		for (int i = 0; i < 100 && rows.getChildCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return rows;
	}

	static String text(View row) {
		// Every menu row's label is read from its child with view id 1004, cast to TextView.
		return ((TextView) row.findViewById(1004)).getText().toString();
	}

	@Test
	public void financialChannelRowsOpenTheVideoTheBrowserAndTheDialer() throws Exception {
		Activity home = open();
		// Switching to the financial channel tab is what starts its menu loading, so rows is
		// called only after the click.
		home.findViewById(R.id.free_app_tab_widget_financial_channel_button).performClick();
		TableLayout table = rows(home, R.id.financial_channel_table);
		// Rows 0 and 4 pin the order the menu data gives: the first entry and the fifth, which is
		// the phone entry.
		assertEquals("Morning Brief", text(table.getChildAt(0)));
		assertEquals("Hotline", text(table.getChildAt(4)));

		table.getChildAt(0).performClick();
		// getNextStartedActivity removes the intent it returns, so each click is checked only
		// against the activity it started.
		Intent video = shadowOf(home).getNextStartedActivity();
		assertEquals("com.evvevik.bs.freeapp.activity.VideoActivity", video.getComponent().getClassName());
		// The video address is passed through SessionStore under VIDEO_URL rather than in the
		// intent, so it is checked there.
		assertEquals("https://www.menu-service.example/media/morning-brief.mp4", SessionStore.getInstance().get("VIDEO_URL"));

		table.getChildAt(2).performClick();
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://www.menu-service.example/web/mobile_page/market-comment.aspx", page.getDataString());

		// The dial intent is registered with a resolver so the package manager reports an activity
		// for it. Only the tel: data of the started intent is compared.
		Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:00000000"));
		ResolveInfo dialer = new ResolveInfo();
		dialer.activityInfo = new ActivityInfo();
		dialer.activityInfo.packageName = "dialer";
		dialer.activityInfo.name = "Dialer";
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(dial, dialer);
		table.getChildAt(4).performClick();
		assertEquals(dial.getData(), shadowOf(home).getNextStartedActivity().getData());

		// Row 3 refills the same table in place without a wait, so row 0 now holds the nested
		// menu's first entry.
		table.getChildAt(3).performClick();
		assertEquals("Stock Talk", text(table.getChildAt(0)));
	}

	@Test
	public void promotionsRowOpensItsSubMenuWhoseRowsOpenTheVideoAndTheWebPageTab() throws Exception {
		Activity home = open();
		home.findViewById(R.id.free_app_tab_widget_promotions_button).performClick();
		TableLayout table = rows(home, R.id.promotions_table);
		assertEquals("New Account Offer", text(table.getChildAt(0)));

		// Row 1 switches to the PROMOTION_SUB_MENU tab, whose table is filled separately, hence
		// the second call to rows.
		table.getChildAt(1).performClick();
		TabHost tabs = (TabHost) home.findViewById(R.id.free_app_main_tabhost);
		assertEquals("PROMOTION_SUB_MENU", tabs.getCurrentTabTag());
		TableLayout sub = rows(home, R.id.sub_menu_list_table);
		assertEquals("Card Offer", text(sub.getChildAt(0)));

		// Sub-menu row 2 starts the video page with its address in VIDEO_URL. Row 0 stays in this
		// activity, switching to the WEB_PAGE tab with its address in WEB_PAGE_URL.
		sub.getChildAt(2).performClick();
		assertEquals("com.evvevik.bs.freeapp.activity.VideoActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(((String) SessionStore.getInstance().get("VIDEO_URL")).endsWith("/media/partner-intro.mp4"));
		sub.getChildAt(0).performClick();
		assertEquals("WEB_PAGE", tabs.getCurrentTabTag());
		assertTrue(((String) SessionStore.getInstance().get("WEB_PAGE_URL")).endsWith("/web/mobile_page/partner-card.aspx"));
		// Back from the web page returns to PROMOTION_MAIN_MENU, not to the sub-menu that opened
		// it.
		home.findViewById(R.id.web_page_back_button).performClick();
		assertEquals("PROMOTION_MAIN_MENU", tabs.getCurrentTabTag());
	}

	@Test
	public void branchesOpensTheContactPageOfTheLanguageWithItsTitleAndHomeGoesBack() throws Exception {
		// LANG is stored before open so the page reads it when created; the branches address and
		// title depend on it.
		PreferenceStore.putInt(RuntimeEnvironment.getApplication(), SessionToken.token, "LANG", 1);
		Activity home = open();
		home.findViewById(R.id.free_app_tab_widget_branches_button).performClick();
		TabHost tabs = (TabHost) home.findViewById(R.id.free_app_main_tabhost);
		assertEquals("WEB_PAGE", tabs.getCurrentTabTag());
		assertEquals(home.getString(R.string.branches_page_title_label), ((TextView) home.findViewById(R.id.web_page_title_label)).getText().toString());
		ViewGroup web = (ViewGroup) home.findViewById(R.id.free_app_web_container);
		// The newest WebView is the container's last child, so its last loaded URL is the one the
		// branches button requested.
		assertEquals("http://www.broker.example/broker/contact/contact_tel_m.aspx",
				shadowOf((WebView) web.getChildAt(web.getChildCount() - 1)).getLastLoadedUrl());
		home.findViewById(R.id.web_page_home_button).performClick();
		assertEquals("HOME", tabs.getCurrentTabTag());
	}

	@Test
	public void choosingTraditionalChineseStoresLangOneAndRelabelsTheTabs() throws Exception {
		Activity home = open();
		((com.evvevik.bs.freeapp.callback.TextCallback) home).onText("SETTING");
		ListView languages = (ListView) home.findViewById(R.id.setting_page_language_type_listview);
		// Position 1 of the language list stores LANG 1. The label check shows the tabs are
		// relabelled in place without reopening the page.
		languages.performItemClick(languages.getChildAt(1), 1, 1);
		assertEquals(1, PreferenceStore.getInt(home, SessionToken.token, "LANG", 0));
		TextView label = (TextView) home.findViewById(R.id.free_app_tab_widget_home_button_label);
		assertEquals("主頁", label.getText().toString());
	}
}
