/*
 * Runs page 3 (FreeAppActivity, opened through FreeAppMenusTest.open) through its trading login
 * and the dialogs around it. These cover the disclaimer, first-time disclaimer, second password,
 * forced password change, remembered login name, duplicate login, popup, lost network and session
 * timeout. The test class registers itself for LoginResponse under key 91 and queues each reply,
 * so tests wait on that queue to know a login finished. The RealTabHost shadows give tabs device
 * behaviour, and NotRooted makes the root check report false. After each test the connection is
 * dropped and the page 3 last opened is destroyed.
 */
package com.evvevik.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TabHost;

import com.evvevik.StandInsBase;
import com.evvevik.TestSupport;
import com.evvevik.ayers.callback.NewsListener;
import com.evvevik.ayers.config.Config;
import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.ayers.message.request.LoginRequest;
import com.evvevik.ayers.network.SendTask;
import com.evvevik.ayers.response.LoginResponse;
import com.evvevik.ayers.session.ListenerRegistry;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.bs.freeapp.activity.FreeAppActivity;
import com.evvevik.bs.freeapp.disclaimer.ChangePasswordDialog;
import com.evvevik.bs.freeapp.disclaimer.DuplicateLoginDialog;
import com.evvevik.bs.freeapp.disclaimer.FirstTimeDisclaimerDialog;
import com.evvevik.bs.freeapp.disclaimer.PopUpDialog;
import com.evvevik.bs.freeapp.disclaimer.SessionTimeoutDialog;
import com.evvevik.gui.disclaimer.NetworkProblemDialog;
import com.evvevik.mtrader.gui.streamer.activity.MainTabActivity;
import com.evvevik.util.common.EventBus;
import com.evvevik.bs.freeapp.util.RootDetector;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.pages.RealTabHost;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.util.common.SessionStore;

import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Page 3's dialogs: the popup on resume, and the trading login's remember and duplicate login, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@org.robolectric.annotation.Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.RealTabActivity.class, RealTabHost.TabPages.class,
		FreeAppDialogsTest.NotRooted.class}, instrumentedPackages = "com.evvevik.bs.freeapp.util")
public class FreeAppDialogsTest extends StandInsBase implements NewsListener {

	/** The phone is not rooted (the machine the tests run on has su). */
	@Implements(RootDetector.class)
	public static class NotRooted {
		/**
		 * Replaces the static isDeviceRooted for every test here. The class annotation lists the
		 * package in instrumentedPackages so that this shadow is applied to its code.
		 */
		@Implementation
		protected static boolean isDeviceRooted() {
			return false;
		}
	}

	// The queue holds at most five replies, and add throws IllegalStateException once it is full.
	private final BlockingQueue<LoginResponse> logins = new ArrayBlockingQueue<LoginResponse>(5);

	@Before
	public void listen() {
		// The popup shows once a run; the login tests skip it.
		ReflectionHelpers.setStaticField(FreeAppActivity.class, "loginPending", true);
		ListenerRegistry.getInstance().registerNews((byte) 91, this);
	}

	@After
	public void close() {
		ListenerRegistry.getInstance().unregisterNews((byte) 91);
		ServerConnection.getInstance().disconnect();
		ServerConnection.getInstance().clearResumed();
		// FreeAppMenusTest.opened is the controller of the last page 3 opened, so whichever page a
		// test ended on is destroyed here.
		FreeAppMenusTest.opened.pause().stop().destroy();
	}

	@Override
	public void onNews(LoginResponse reply) {
		logins.add(reply);
	}

	// Polls the latest shown dialog for up to about five seconds, then asserts its type with the
	// list of shown dialogs in the failure message, and returns it.
	static Dialog dialog(Class<? extends Dialog> type) throws InterruptedException {
		for (int i = 0; i < 100 && !type.isInstance(ShadowDialog.getLatestDialog()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(type.getSimpleName() + " not shown: " + ShadowDialog.getShownDialogs(), type.isInstance(ShadowDialog.getLatestDialog()));
		return ShadowDialog.getLatestDialog();
	}

	/** Logs demo in from the trading tab with "remember" ticked, through the disclaimer and the server list. */
	private void logIn() throws Exception {
		// FIRST_LOGIN set to false keeps the first-time disclaimer away, so only the usual
		// disclaimer comes before the login.
		PreferenceStore.putBoolean(RuntimeEnvironment.getApplication(), SessionToken.token, "FIRST_LOGIN", false);
		submit("demo", "demo123");
		TestSupport.waitFor(() -> !logins.isEmpty());
		// The one-second poll is only a safeguard, since waitFor has already seen a reply in the
		// queue.
		assertEquals("demo", logins.poll(1, TimeUnit.SECONDS).getLoginId());
	}

	/** Types the user and password in the trading tab with "remember" ticked, logs in and agrees to the disclaimer. */
	private void submit(String user, String password) throws Exception {
		Activity home = FreeAppMenusTest.open();
		// The trading tab button is pressed before typing, so the name and password fields of that
		// tab are the ones filled.
		home.findViewById(R.id.free_app_tab_widget_trading_system_button).performClick();
		((EditText) home.findViewById(R.id.login_page_login_name_edittext)).setText(user);
		((EditText) home.findViewById(R.id.login_page_password_edittext)).setText(password);
		home.findViewById(R.id.login_page_remember_password_checkedtextview).performClick();
		home.findViewById(R.id.login_page_login_button).performClick();
		// Agreeing to the disclaimer is the last step. Callers then wait for the login's result in
		// the queue, a toast, a tab or a dialog.
		dialog(com.evvevik.gui.disclaimer.DisclaimerDialog.class).findViewById(R.id.disclaimer_dialog_agree_button).performClick();
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		PreferenceStore.putBoolean(RuntimeEnvironment.getApplication(), SessionToken.token, "FIRST_LOGIN", false);
		submit("demo", "nope");
		// The server's message arrives as a toast, and waitFor retries until the latest toast text
		// matches it exactly.
		TestSupport.waitFor(() -> "Invalid login ID or password".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void secondPasswordQuestionIsAnsweredInItsTabAndTheLoginGoesOn() throws Exception {
		PreferenceStore.putBoolean(RuntimeEnvironment.getApplication(), SessionToken.token, "FIRST_LOGIN", false);
		submit("secure", "secure123");
		Activity home = FreeAppMenusTest.opened.get();
		TabHost tabs = (TabHost) home.findViewById(R.id.free_app_main_tabhost);
		// The login halts on the SECOND_PASSWORD_QUESTION_TAB tab until the requested characters
		// are given.
		TestSupport.waitFor(() -> "SECOND_PASSWORD_QUESTION_TAB".equals(tabs.getCurrentTabTag()));
		int[] fields = {R.id.et_char_input1, R.id.et_char_input2, R.id.et_char_input3, R.id.et_char_input4,
				R.id.et_char_input5, R.id.et_char_input6, R.id.et_char_input7, R.id.et_char_input8};
		int asked = 0;
		// Only enabled fields are being asked for. Each gets the character of A1234567 at its own
		// position; for example, if fields 2, 5 and 7 are enabled, they get 1, 4 and 6.
		for (int i = 0; i < fields.length; i++) {
			EditText field = (EditText) home.findViewById(fields[i]);
			if (field.isEnabled()) {
				field.setText("A1234567".substring(i, i + 1));
				asked++;
			}
		}
		assertEquals(3, asked);
		home.findViewById(R.id.btn_login).performClick();
		TestSupport.waitFor(() -> !logins.isEmpty());
		assertEquals("secure", logins.poll().getLoginId());
		// Success is shown by page 3 starting MainTabActivity. peekNextStartedActivity waits
		// without consuming the intent, and getNextStartedActivity then reads it.
		TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(MainTabActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forcedPasswordChangeComesBeforeThePageOpens() throws Exception {
		PreferenceStore.putBoolean(RuntimeEnvironment.getApplication(), SessionToken.token, "FIRST_LOGIN", false);
		submit("newpwd", "temp123");
		// For this user the login must stop at ChangePasswordDialog before MainTabActivity is
		// started.
		Dialog change = dialog(ChangePasswordDialog.class);
		((EditText) change.findViewById(R.id.et_old_pwd)).setText("temp123");
		((EditText) change.findViewById(R.id.et_new_pwd)).setText("fresh456");
		((EditText) change.findViewById(R.id.et_confirm_pwd)).setText("fresh456");
		change.findViewById(R.id.btn_confirm).performClick();
		TestSupport.waitFor(() -> !change.isShowing());
		// Once the dialog closes, AppConfig must hold the new password in place of temp123.
		assertEquals("fresh456", AppConfig.getInstance().getPassword());
		Activity home = FreeAppMenusTest.opened.get();
		TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(MainTabActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstLoginDisclaimerShowsOnceThenNotAgain() throws Exception {
		// FIRST_LOGIN is left as stored here, so the first-time disclaimer shows and is accepted.
		// The second submit runs over a new page, and across both runs exactly one such dialog may
		// have been shown.
		submit("demo", "demo123");
		dialog(FirstTimeDisclaimerDialog.class).findViewById(R.id.first_time_disclaimer_dialog_accept_button).performClick();
		TestSupport.waitFor(() -> logins.poll() != null);
		// The connection is dropped and the page destroyed, so the second login runs as a fresh
		// start of page 3.
		ServerConnection.getInstance().disconnect();
		FreeAppMenusTest.opened.pause().stop().destroy();
		submit("demo", "demo123");
		TestSupport.waitFor(() -> logins.poll() != null);
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(shown -> shown instanceof FirstTimeDisclaimerDialog).count());
	}

	@Test
	public void popupOnResumeShowsItsPageAndConfirmOpensTheClickLink() throws Exception {
		// loginPending set to false lets the popup show when page 3 resumes.
		ReflectionHelpers.setStaticField(FreeAppActivity.class, "loginPending", false);
		Activity home = FreeAppMenusTest.open();
		PopUpDialog popup = (PopUpDialog) dialog(PopUpDialog.class);
		String shown = shadowOf((WebView) popup.findViewById(R.id.wv_bs_pop_up)).getLastLoadedUrl();
		// The popup's web view shows the display link. Confirming switches to the WEB_PAGE tab and
		// leaves the click link in SessionStore under WEB_PAGE_URL.
		assertTrue(shown, shown.contains("/mobile.web/PopupNotice.aspx?date="));
		popup.findViewById(R.id.btn_bs_pop_up).performClick();
		TabHost tabs = (TabHost) home.findViewById(R.id.free_app_main_tabhost);
		assertEquals("WEB_PAGE", tabs.getCurrentTabTag());
		assertTrue(((String) SessionStore.getInstance().get("WEB_PAGE_URL")).endsWith("/web/mobile_page/market-comment.aspx"));
	}

	@Test
	public void popupLinksWithAnEscapedAmpersandComeThroughWhole() throws Exception {
		// Page 3 is opened even though the parser test does not use it, so the shared close step
		// has a page to destroy.
		FreeAppMenusTest.open();
		// PopupXmlHandler is fed through a plain SAX reader. The parser turns &amp; into &, and
		// SAX may deliver the link text in more than one characters call, so the handler must join
		// the pieces to keep the whole click link.
		com.evvevik.bs.freeapp.config.PopupXmlHandler popup = new com.evvevik.bs.freeapp.config.PopupXmlHandler();
		org.xml.sax.XMLReader reader = javax.xml.parsers.SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(popup);
		reader.parse(new org.xml.sax.InputSource(new java.io.StringReader("<popup><display_link>https://www.broker.example/mobile.web/"
				+ "PopupNotice.aspx?date=20260101</display_link><click_link>https://www.broker.example/mobile.web/PopupNotice.aspx?"
				+ "date=20260101&amp;detail=1</click_link></popup>")));
		assertEquals("https://www.broker.example/mobile.web/PopupNotice.aspx?date=20260101", popup.getDisplayLink());
		assertEquals("https://www.broker.example/mobile.web/PopupNotice.aspx?date=20260101&detail=1", popup.getClickLink());
	}

	@Test
	public void rememberedLoginIdComesBackOnTheNextStart() throws Exception {
		// After a remembered login the page is destroyed and opened fresh. The login name and the
		// ticked box must come back from what was stored.
		logIn();
		FreeAppMenusTest.opened.pause().stop().destroy();
		Activity again = FreeAppMenusTest.open();
		again.findViewById(R.id.free_app_tab_widget_trading_system_button).performClick();
		assertEquals("demo", ((EditText) again.findViewById(R.id.login_page_login_name_edittext)).getText().toString());
		assertTrue(((CheckedTextView) again.findViewById(R.id.login_page_remember_password_checkedtextview)).isChecked());
	}

	@Test
	public void rememberTickedOnPage107ShowsTheLoginNameOnTheLoginTabAfterLogout() throws Exception {
		// Here remember is ticked on the inside_settings page of page 100 and syncButton is
		// pressed. The test waits until page 100 starts another activity before destroying it and
		// opening page 3.
		TestSupport.tradingLogin("demo", "demo123");
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class,
				EventBus.getInstance().createIntent(RuntimeEnvironment.getApplication(), (short) 100)).setup();
		main.get().getTabHost().setCurrentTabByTag("inside_settings");
		Activity settings = main.get().getLocalActivityManager().getActivity("inside_settings");
		settings.findViewById(R.id.rememberPasswordCheck).performClick();
		settings.findViewById(R.id.syncButton).performClick();
		TestSupport.waitFor(() -> shadowOf((Activity) main.get()).peekNextStartedActivity() != null);
		main.pause().stop().destroy();
		Activity home = FreeAppMenusTest.open();
		home.findViewById(R.id.free_app_tab_widget_trading_system_button).performClick();
		assertEquals("demo", ((EditText) home.findViewById(R.id.login_page_login_name_edittext)).getText().toString());
		assertTrue(((CheckedTextView) home.findViewById(R.id.login_page_remember_password_checkedtextview)).isChecked());
	}

	@Test
	public void secondLoginOfTheSameUserShowsTheDuplicateLoginDialog() throws Exception {
		logIn();
		// The first login keeps its session while the page is paused and stopped, so the second
		// login arrives with the page in the background.
		FreeAppMenusTest.opened.pause().stop();
		// A second socket sends a LoginRequest for the same user, encoded the way the client
		// encodes it. The loop then waits at most about five seconds for ServerConnection to
		// report isResumed.
		try (Socket other = new Socket("127.0.0.1", 10410)) {
			new SendTask(other.getOutputStream(), new LoginRequest("demo", Config.networkType).encode()).run();
			for (int i = 0; i < 100 && !ServerConnection.getInstance().isResumed(); i++) {
				Thread.sleep(50);
			}
		}
		// Bringing the page back to the front must show DuplicateLoginDialog.
		FreeAppMenusTest.opened.start().resume();
		dialog(DuplicateLoginDialog.class);
	}

	/** Opens page 100 after a trading login, lets the cause act, and opens the page 3 that page 100 then starts. */
	private Activity page3After(Runnable cause) throws Exception {
		// Logs in, builds page 100, runs the cause, and requires page 100 to have started
		// FreeAppActivity. The page 3 returned is opened through FreeAppMenusTest.open, not from
		// that intent.
		TestSupport.tradingLogin("demo", "demo123");
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class,
				EventBus.getInstance().createIntent(RuntimeEnvironment.getApplication(), (short) 100)).setup();
		cause.run();
		assertEquals(FreeAppActivity.class.getName(), shadowOf((Activity) main.get()).getNextStartedActivity().getComponent().getClassName());
		main.pause().stop().destroy();
		return FreeAppMenusTest.open();
	}

	@Test
	public void lostNetworkAndSessionTimeoutOnPage100ReturnToPage3WithTheirDialogs() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// One CONNECTIVITY_ACTION intent is reused. The broadcast with EXTRA_NO_CONNECTIVITY true
		// sends page 100 back to page 3, and the one with false, sent once page 3 is open, is
		// followed by NetworkProblemDialog.
		Intent network = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		page3After(() -> {
			app.sendBroadcast(network.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
			shadowOf(Looper.getMainLooper()).idle();
		});
		app.sendBroadcast(network.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
		dialog(NetworkProblemDialog.class).findViewById(R.id.network_problem_dialog_confirm_button).performClick();
		FreeAppMenusTest.opened.pause().stop().destroy();

		// The timeout is enabled with value 1, and the looper is then advanced by 61 seconds,
		// which must be enough for page 100 to time out.
		PreferenceStore.putBoolean(app, SessionToken.token, "SESSION_TIMEOUT_ENABLE", true);
		PreferenceStore.putInt(app, SessionToken.token, "SESSION_TIMEOUT_VALUE", 1);
		Activity home = page3After(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)));
		// Page 3 must open on the TRADING_SYSTEM tab, and confirming the timeout dialog must
		// remove IS_TIMEOUT from SessionStore.
		assertEquals("TRADING_SYSTEM", ((TabHost) home.findViewById(R.id.free_app_main_tabhost)).getCurrentTabTag());
		dialog(SessionTimeoutDialog.class).findViewById(R.id.session_timeout_dialog_confirm_button).performClick();
		assertTrue(SessionStore.getInstance().get("IS_TIMEOUT") == null);
	}
}
