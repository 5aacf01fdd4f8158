/*
 * Drives the login tab: it builds the form, checks the input, takes the user through the
 * disclaimer, fetches the server list and sends the login on worker threads, then opens the first
 * trading page. Network and session callbacks arrive through the many listener interfaces,
 * registered under tabId in onResume and removed in unsubscribeAll. Most callbacks hand UI work to
 * the handler as small Runnable tasks. Boolean readiness flags, set by each callback, decide when
 * and which page id opens. Static fields hold the last constructed page and at most one timeout
 * and one network-problem dialog.
 */
package com.evvevik.bs.freeapp.pages;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.util.common.EventBus;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.ayers.accountpage.activity.AyersSnapshotAccountPage;
import com.evvevik.ayers.accountpage.activity.AyersStreamingAccountPage;
import com.evvevik.ayers.tradepage.activity.AyersSnapshotTradePage;
import com.evvevik.ayers.tradepage.activity.AyersStreamingTradePage;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.ayers.config.Config;
import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.ayers.callback.MarketListener;
import com.evvevik.ayers.callback.NewsListener;
import com.evvevik.ayers.callback.OrderListener;
import com.evvevik.ayers.callback.ReadyListener;
import com.evvevik.ayers.callback.StatusListener;
import com.evvevik.ayers.message.request.LoginRequest;
import com.evvevik.ayers.response.ErrorMessage;
import com.evvevik.ayers.response.LoginResponse;
import com.evvevik.ayers.response.MarketResponse;
import com.evvevik.ayers.network.SendTask;
import com.evvevik.ayers.session.ListenerRegistry;
import com.evvevik.ayers.session.RequestSender;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.bs.account.AccountStore;
import com.evvevik.bs.device.DeviceId;
import com.evvevik.bs.freeapp.callback.CloseCallback;
import com.evvevik.bs.freeapp.callback.DismissCallback;
import com.evvevik.bs.freeapp.callback.TextCallback;
import com.evvevik.bs.freeapp.disclaimer.DuplicateLoginDialog;
import com.evvevik.bs.freeapp.disclaimer.EmptyPasswordWarningDialog;
import com.evvevik.bs.freeapp.disclaimer.EmptyUserNameWarningDialog;
import com.evvevik.bs.freeapp.disclaimer.FirstTimeDisclaimerDialog;
import com.evvevik.bs.freeapp.disclaimer.SessionTimeoutDialog;
import com.evvevik.bs.freeapp.handler.MessageDispatcher;
import com.evvevik.bs.freeapp.network.ServerListTask;
import com.evvevik.bs.freeapp.util.ClearButtonWatcher;
import com.evvevik.bs.freeapp.util.RootDetector;
import com.evvevik.gui.callback.LifecycleListener;
import com.evvevik.gui.callback.Refreshable;
import com.evvevik.gui.disclaimer.NetworkProblemDialog;
import com.evvevik.gui.settings.LanguageCodes;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.widget.CurrentList;
import com.evvevik.marketdata.listener.RefreshListener;
import com.evvevik.marketdata.manager.ListenerDispatcher;
import com.evvevik.marketdata.manager.MarketDataStore;
import com.evvevik.f.listeners.StateListener;
import com.evvevik.f.manager.MarketCodeRegistry;
import com.evvevik.session.SessionManager;
import com.evvevik.protocol.listener.MessageListener;
import com.evvevik.protocol.message.response.ResponseParser;
import com.evvevik.protocol.session.Session;
import com.evvevik.callback.ConnectionObserver;
import com.evvevik.callback.DisconnectListener;
import com.evvevik.connection.ConnectionManager;
import com.evvevik.connection.MarketDataCache;
import com.evvevik.util.helper.AndroidHelper;
import com.evvevik.h.manager.WatchlistManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LoginPage implements View.OnClickListener, TabHost.TabContentFactory, NewsListener, MarketListener, OrderListener, ReadyListener,
		StatusListener, DismissCallback, CloseCallback, MessageListener, RefreshListener, StateListener, ConnectionObserver, DisconnectListener, Refreshable, LifecycleListener {
	private LayoutInflater inflater = null;

	/**
	 * Key for every registration made in onResume; unsubscribeAll removes them by the same key.
	 */
	private byte tabId = -1;
	/**
	 * quoteReady, marketDataReady and feedReady are set once each by onDisconnect, onRefresh and
	 * onReady; checkAllReady reads them together with ticketReady and needs quoteReady only for
	 * MT_TELETEXT users.
	 */
	private boolean quoteReady = false;
	private boolean marketDataReady = false;
	private boolean ticketReady = false;
	private boolean feedReady = false;
	int retryCount = 0;
	/**
	 * Static so a newly built page still sees a dialog already on screen and does not show a
	 * second one; cleared by clearNetworkProblemDialog or dismissNetworkProblemDialog.
	 */
	static NetworkProblemDialog networkProblemDialog = null;
	private ProgressDialog messageDialog;
	private String packageName = "";
	/**
	 * Filled from the server-info map in onServerInfoReceived; only primaryHost is copied into
	 * Config.host.
	 */
	public static String primaryHost;
	public static String backupHost;

	Activity activity = null;
	/**
	 * Created in the constructor, so it posts to the thread that built the page; worker threads
	 * and callbacks use it to run dialog and toast tasks there.
	 */
	Handler handler = null;
	private View rootView = null;

	TextCallback listener = null;

	private EditText loginNameField;
	private EditText passwordField;
	private CheckedTextView rememberPasswordBox;
	private ImageButton clearLoginNameButton;
	private ImageButton clearPasswordButton;
	private Button loginButton;
	private Button settingButton;
	/**
	 * loginReady, snapshotReady and readyToOpen let onPrimaryLoggedIn and onSecondaryLoggedIn
	 * arrive in either order; onResume resets all three.
	 */
	private boolean loginReady = false;
	private boolean snapshotReady = false;
	private boolean readyToOpen = false;
	private DuplicateLoginDialog connectingDialog = null;
	
	/**
	 * Atomic because onClick sets it on the UI thread while DisclaimerFetcher clears it from a
	 * worker thread; compareAndSet lets only one fetch start per attempt.
	 */
	AtomicBoolean loginInProgress = new AtomicBoolean(false);
	static SessionTimeoutDialog timeoutDialog = null;
	
	/**
	 * Read from the LANG preference in onResume, default 0, and mapped through LanguageCodes when
	 * market data is loaded.
	 */
	short languageCode;
	/**
	 * Shown only on the rooted path of onClick; dismissLoginProgressDialog nulls it so the next
	 * attempt creates a fresh one.
	 */
	ProgressDialog loginProgressDialog = null;
	
	/**
	 * Create a login page for the supplied activity
	 * 
	 * @param activity
	 */
	public LoginPage(byte tabId, Activity activity, TextCallback listener) {
		super();
		this.activity = activity;
		// The page being built becomes current, so retryLogin uses the most recently constructed
		// page.
		current = this;
		this.listener = listener;
		// new Handler() binds to the calling thread's looper, so the page has to be constructed on
		// the UI thread for posted dialogs to appear.
		handler = new Handler();

		this.tabId = tabId;

		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.ayers_login_page_layout, null);

		clearLoginNameButton = (ImageButton) rootView.findViewById(R.id.login_page_clear_login_name_button);
		// Both clear buttons start hidden; only the login-name field gets a ClearButtonWatcher,
		// given that button and the remember box.
		clearLoginNameButton.setVisibility(View.GONE);
		clearLoginNameButton.setOnClickListener(this);
		clearPasswordButton = (ImageButton) rootView.findViewById(R.id.login_page_clear_password_button);
		clearPasswordButton.setVisibility(View.GONE);
		clearPasswordButton.setOnClickListener(this);

		rememberPasswordBox = (CheckedTextView) rootView.findViewById(R.id.login_page_remember_password_checkedtextview);
		rememberPasswordBox.setOnClickListener(this);

		loginNameField = (EditText) rootView.findViewById(R.id.login_page_login_name_edittext);
		loginNameField.addTextChangedListener(new ClearButtonWatcher(clearLoginNameButton, rememberPasswordBox));
		passwordField = (EditText) rootView.findViewById(R.id.login_page_password_edittext);

		loginButton = (Button) rootView.findViewById(R.id.login_page_login_button);
		loginButton.setOnClickListener(this);
		settingButton = (Button) rootView.findViewById(R.id.login_page_setting_button);
		settingButton.setVisibility(View.GONE);
		
		TextView appVersionLabel = (TextView) rootView.findViewById(R.id.login_page_application_version_labal);
		try {
			PackageInfo info = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0);
			appVersionLabel.setText("v" + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			appVersionLabel.setText("");
		}

		// Initialize codes
		packageName = this.activity.getPackageName();
		// These are static Config values, so every later user of Config sees this crypt key and a
		// 15000 ms (15 s) timeout.
		Config.cryptKey = "iPhone3GS".getBytes();
		Config.timeoutMillis = 15000;

	}

	/** The login page on screen, for the login retries of LoginRequestTask and the second password. */
	private static LoginPage current = null;

	/**
	 * Logs in again with the page's user name and password (the server list is kept).
	 */
	static void retryLogin() {
		// current is read once into a local so the null check and the field reads use the same
		// page; the texts are taken now, so edits since the first attempt are used.
		LoginPage page = current;
		if (page != null) {
			new Thread(new LoginRequestTask(page, page.loginNameField.getText().toString(), page.passwordField.getText().toString())).start();
		}
	}

	/** A disclaimer or alert dialog is up: the login waits for the user, so the progress goes. */
	final void afterDialogShown() {
		dismissLoginProgressDialog(this);
		loginInProgress.set(false);
	}

	static void clearTimeoutDialog() {
		timeoutDialog = null;
	}

	static void clearNetworkProblemDialog() {
		networkProblemDialog = null;
	}

	public final void onResume() {
		languageCode = (short) PreferenceStore.getInt(activity, SessionToken.token, "LANG", 0);
		// These bare getInstance calls make sure the singletons exist before the registrations
		// below; their results are discarded.
		ServerConnection.getInstance();
		RequestSender.getInstance();
		ConnectionManager.getInstance();
		com.evvevik.connection.MessageDispatcher.getInstance();
		ListenerDispatcher.getInstance();

		ServerConnection.getInstance().registerHandler(tabId, this);
		com.evvevik.f.manager.SessionManager.getInstance().registerStatusListener(tabId, this);

		ListenerRegistry.getInstance().registerNews(tabId, (NewsListener) this);
		ListenerRegistry.getInstance().registerOrder(tabId, (OrderListener) this);
		ListenerRegistry.getInstance().registerMessage(tabId, (MessageListener) this);
		ListenerRegistry.getInstance().registerMarket(tabId, (MarketListener) this);

		setLanguage(languageCode);

		passwordField.setText("");

		// Stored 0 unchecks the box and clears the name; 1 checks it and restores LOGIN_ID; any
		// other value leaves both fields as they were, while the password is always emptied.
		switch (PreferenceStore.getInt(activity, SessionToken.token, "IS_REMEMBER_PASSWORD", 0)) {
			case 0:
				if (rememberPasswordBox != null) rememberPasswordBox.setChecked(false);
				if (loginNameField != null) loginNameField.setText("");
				break;
			case 1:
				if (rememberPasswordBox != null) rememberPasswordBox.setChecked(true);
				if (loginNameField != null) loginNameField.setText(PreferenceStore.getString(activity, SessionToken.token, "LOGIN_ID", ""));
				break;
		}
		
		
		// One notice at most per resume, in this priority: resumed connection, then IS_TIMEOUT,
		// then NETWORK_PROBLEM. NETWORK_PROBLEM is removed in every branch, so a pending network
		// notice is dropped when a higher one wins; the null checks stop a second dialog from
		// stacking.
		if (ServerConnection.getInstance().isResumed()) {
			if (connectingDialog == null) {
				connectingDialog = new DuplicateLoginDialog(activity, this);
				connectingDialog.show();
			}
			ServerConnection.getInstance().clearResumed();
			SessionStore.getInstance().remove("NETWORK_PROBLEM");
		} else if (SessionStore.getInstance().get("IS_TIMEOUT") != null) {
			SessionStore.getInstance().remove("NETWORK_PROBLEM");
			if (timeoutDialog == null) {
				timeoutDialog = new SessionTimeoutDialog(activity, this);
				timeoutDialog.setOnDismissListener(new DismissRefreshListener(this));
				timeoutDialog.show();
			}
		} else if (SessionStore.getInstance().get("NETWORK_PROBLEM") != null) {
			SessionStore.getInstance().remove("NETWORK_PROBLEM");
			if (networkProblemDialog == null) {
				networkProblemDialog = new NetworkProblemDialog(activity, this);
				networkProblemDialog.setOnDismissListener(new DismissReloadListener(this));
				networkProblemDialog.show();
			}
		}
		// Clears the previous attempt so stale readiness cannot open a page and a new login tap is
		// accepted.
		loginInProgress.set(false);
		loginReady = false;
		snapshotReady = false;
		readyToOpen = false;
	}

	public final void onPause() {
		unsubscribeAll();
		// The ConnectionManager listener is added in onSuccess only for MT_TELETEXT users, so it
		// is removed under the same condition.
		if (SessionManager.getInstance().getPermissions().contains("MT_TELETEXT")) {
			ConnectionManager.getInstance().removeListener(Byte.valueOf(tabId), this);
		}
		dismissMessage();
	}

	/**
	 * Every label is reloaded from resources, so the language shown follows the resource
	 * configuration; the argument is only stored in languageCode.
	 */
	public final void setLanguage(short languageCode) {
		this.languageCode = languageCode;
		
		( (TextView) rootView.findViewById(R.id.login_page_login_name_label)).setText( activity.getResources().getText( R.string.login_page_login_name_label ) );
		( (TextView) rootView.findViewById(R.id.login_page_password_label)).setText( activity.getResources().getText( R.string.login_page_password_label ) );
		if ( loginNameField != null ) { loginNameField.setHint( activity.getResources().getText( R.string.login_page_login_name_text_field_hint_label ) ); }
		if ( passwordField != null ) { passwordField.setHint( activity.getResources().getText( R.string.login_page_password_text_field_hint_label ) ); }
		if ( rememberPasswordBox != null ) { rememberPasswordBox.setText( activity.getResources().getText( R.string.login_page_remember_username_label ) ); }
		if ( loginButton != null ) { loginButton.setText( activity.getResources().getText( R.string.login_page_login_button_label ) ); }
		if ( settingButton != null ) { settingButton.setText( activity.getResources().getText( R.string.login_page_setting_button_label ) );}
	}

	@Override
	public final View createTabContent(String tag) {
		return this.rootView;
	}

	@Override
	public final void onClick(View v) {
		if (v == clearLoginNameButton) {
			if (loginNameField != null) loginNameField.setText("");
		} else if (v == clearPasswordButton) {
			if (passwordField != null) passwordField.setText("");
		} else if (v == rememberPasswordBox) {
			// Toggle the remember password flag
			if (rememberPasswordBox.isChecked()) {
				rememberPasswordBox.setChecked(false);
				PreferenceStore.putInt(activity, SessionToken.token, "IS_REMEMBER_PASSWORD", 0);
			} else {
				if (loginNameField != null && !"".equalsIgnoreCase(loginNameField.getText().toString())) {
					rememberPasswordBox.setChecked(true);
				}
			}
		} else if (v == loginButton) {
			// Validate input and initiate login
			if (loginNameField != null && !"".equalsIgnoreCase(loginNameField.getText().toString())
					&& passwordField != null && !"".equalsIgnoreCase(passwordField.getText().toString())) {
				try {
					SessionStore.getInstance().remove("IS_LOGOUT");
				} catch (Exception e) {
				}

				// On a rooted device a non-cancelable progress dialog appears and the disclaimer
				// is fetched first; compareAndSet ignores further taps until loginInProgress is
				// cleared. Otherwise the disclaimer dialog is shown straight away.
				if (RootDetector.isDeviceRooted()) {
					if (loginInProgress.compareAndSet(false, true)) {
						if ( loginProgressDialog == null ) { 
							loginProgressDialog = new ProgressDialog( activity );
							loginProgressDialog.setCancelable(false);
							loginProgressDialog.show();
						}
						new Thread( new DisclaimerFetcher(this) ).start();
					}
				} else {
					showDisclaimer();
				}
			} else if (loginNameField != null && "".equalsIgnoreCase(loginNameField.getText().toString())) {
				try { new EmptyUserNameWarningDialog(activity).show(); } catch (Exception e) { e.printStackTrace();}
			} else if (passwordField != null && "".equalsIgnoreCase(passwordField.getText().toString())) {
				try { new EmptyPasswordWarningDialog(activity).show(); } catch (Exception e) { e.printStackTrace();}
			}
		} else if (v == settingButton) {
			EventBus.getInstance().showPage(activity, Short.valueOf((short) 4));
		}
	}

	final void showDisclaimer() {
		// Posting lets DisclaimerFetcher call this from its worker thread while the dialog is
		// still built on the handler's thread.
		handler.post( new DialogShowTask(this, this) );
	}

	@Override
	public final void onReady() {
		// Each readiness callback unregisters itself, so it counts once per login; whichever of
		// the three arrives last opens the page.
		feedReady = true;
		com.evvevik.ayers.session.SessionManager.getInstance().removeListener(this);
		checkAllReady();
	}

	@Override
	public final void onRefresh() {
		marketDataReady = true;
		MarketDataStore.getInstance().removeRefreshListener(this);
		checkAllReady();
	}

	@Override
	public final void onDisconnect() {
		quoteReady = true;
		MarketDataCache.getInstance().removeListener(this);
		checkAllReady();
	}

	private void checkAllReady() {
		// With MT_TELETEXT all four flags are needed and page 100 opens. Example without it:
		// MT_SNAPSHOT_BMP held and marketDataReady, ticketReady and feedReady true gives 701; the
		// same flags without MT_SNAPSHOT_BMP give 201.
		if (SessionManager.getInstance().getPermissions().contains("MT_TELETEXT")) {
			if (quoteReady && marketDataReady && ticketReady && feedReady) {
				openPage((short) 100);
			}
		} else {
			if (marketDataReady && ticketReady && feedReady) {
				if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")) {
					openPage((short) 701);
				} else {
					openPage((short) 201);
				}
			}
		}
	}

	private void openPage(short pageId) {
		// The progress message goes first so it does not stay over the new page.
		dismissMessage();
		EventBus.getInstance().showPage( activity, Short.valueOf( pageId ) );
	}

	@Override
	public final void onPrimaryDisconnected() {

		// Disconnects, pauses and failures all end in showLoginError, which posts a LogoutTask to
		// the handler.
		showLoginError();
	}

	@Override
	public final void onPrimaryPaused() {
		String errorMsg = activity.getText(R.string.login_failed_message).toString();
		showLoginError();
	}

	@Override
	public final void onSecondaryLoggedIn() {
		// Example: if this arrives before onPrimaryLoggedIn, loginReady is false and nothing
		// opens; onPrimaryLoggedIn later sees snapshotReady and opens page 100 itself.
		snapshotReady = true;
		if (loginReady) readyToOpen = true;
		if (readyToOpen) {
			openPage((short) 100);
		}

	}

	@Override
	public final void onSecondaryPaused() {
	}

	@Override
	public final void onPrimaryAlive() {
	}

	@Override
	public final void onPrimaryLoggedIn() {
		loginReady = true;
		// Users without MT_INDEX_FUTURES do not wait for the secondary login; with it, the page
		// opens only after onSecondaryLoggedIn has also run.
		if (!SessionManager.getInstance().getPermissions().contains("MT_INDEX_FUTURES")
				|| snapshotReady) {
			readyToOpen = true;
		}
		// Both stores are reset before loading so earlier session data is dropped; each load takes
		// its own mapping of languageCode.
		MarketDataCache.getInstance().reset();
		MarketDataStore.getInstance().reset();
		MarketDataCache.getInstance().loadAllData( LanguageCodes.getLanguageId( languageCode ).byteValue() );
		MarketDataStore.getInstance().loadLanguage( LanguageCodes.getLanguageCode(languageCode) );
		if (SessionManager.getInstance().getPermissions().contains("MT_STOCK_WATCH")) {
			WatchlistManager.getInstance().loadWatchlists();
		}
		if (readyToOpen) {
			openPage((short) 100);
		}
	}

	@Override
	public void onSecondaryDisconnected() {
		showLoginError();
	}

	@Override
	public void onOrder(ErrorMessage errorMessage) {
		// The server holds the login until the second password is given: ask for its question.
		if ("NO_SECOND_PWD".equals(errorMessage.getErrorCode())) {
			requestSecondPasswordLogin();
			return;
		}
		errorMessage.getMessage();
		showLoginError();
	}

	@Override
	public void onNews(LoginResponse loginResponse) {
		handler.post( new LoginSuccessTask(this, loginResponse, this ) );
	}

	@Override
	public final void onStart2() {
		// Exceptions from disconnect are ignored; the progress message is already gone either way.
		dismissMessage();
		try {
			ServerConnection.getInstance().disconnect();
		} catch (Exception e) {
		}
	}

	@Override
	public final void onStop2() {
		com.evvevik.ayers.session.SessionManager.getInstance().reset();
		com.evvevik.ayers.session.SessionManager.getInstance().requestAccounts();

		MarketCodeRegistry.getInstance().clear();

		String loginId;
		// A non-empty AppConfig server value replaces the login id: server empty and login id X
		// logs in as X, server S logs in as S.
		if (AppConfig.getInstance().getServer() == null
				|| AppConfig.getInstance().getServer().length() <= 0) {
			loginId = AppConfig.getInstance().getLoginId();
		} else {
			loginId = AppConfig.getInstance().getServer();
		}
		
		// News groups and the current list are cleared before the new login; a failing login call
		// is ignored.
		SessionManager.getInstance().setNewsGroups((ArrayList)null);
		CurrentList.setCurrentList( null );
		try {
			com.evvevik.f.manager.SessionManager.getInstance().login(loginId, packageName);
		} catch (Exception e) {
		}
	}

	@Override
	public void onError() {
		final String errorMessage = activity.getResources().getString(R.string.login_page_cannot_connect_to_server);
		retryCount = 0;
		handler.post( new ToastMessageTask( this, errorMessage ) );
	}

	@Override
	public void onClose() {
		connectingDialog.dismiss();
		connectingDialog = null;
	}

	@Override
	public void onFailure() {
		String errorMessage = activity.getText(R.string.login_failed_message).toString();
		showLoginError();
	}

	private void showLoginError() {
		handler.post( new LogoutTask( this ) );
	}

	@Override
	public void onSuccess() {
		// Permissions choose the mode: MT_TELETEXT registers streaming classes for 302 and 303 and
		// connects on worker threads, opening later through checkAllReady; MT_SNAPSHOT_I or
		// MT_SNAPSHOT_BMP registers snapshot classes and opens a page at once; with neither,
		// nothing happens.
		if (SessionManager.getInstance().getPermissions().contains("MT_TELETEXT")) {
			// Ayers setup
			EventBus.getInstance().registerPage(Short.valueOf((short) 302), AyersStreamingTradePage.class);
			EventBus.getInstance().registerPage(Short.valueOf((short) 303), AyersStreamingAccountPage.class);
			ConnectionManager.getInstance().addListener(Byte.valueOf(tabId), this);
			new Thread( new ConnectTask(this) ).start();

			if (SessionManager.getInstance().getPermissions().contains("MT_INDEX_FUTURES")) {
				Thread disconnectThread = new Thread( new DisconnectTask(this) );
				disconnectThread.start();
			}
		} else if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I")
				|| SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")) {
			readyToOpen = true;
			EventBus.getInstance().registerPage(Short.valueOf((short) 302), AyersSnapshotTradePage.class);
			EventBus.getInstance().registerPage(Short.valueOf((short) 303), AyersSnapshotAccountPage.class);
			MarketDataStore.getInstance().reset();
			MarketDataStore.getInstance().loadLanguage( LanguageCodes.getLanguageCode( languageCode ) );
			if (SessionManager.getInstance().getPermissions().contains("MT_STOCK_WATCH")) {
				WatchlistManager.getInstance().loadWatchlists();
			}
			// readyToOpen was set just above, so this always opens 701 for MT_SNAPSHOT_BMP and 201
			// otherwise.
			if (readyToOpen) {
				if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")) {
					openPage((short) 701);
				} else {
					openPage((short) 201);
				}
			}
		}
	}

	@Override
	public final void refresh() {
		// Request and obtain the server info
		boolean isFirstlogin = PreferenceStore.getBoolean(activity, SessionToken.token, "FIRST_LOGIN", true);
		if (isFirstlogin) {
			FirstTimeDisclaimerDialog dialog = new FirstTimeDisclaimerDialog(activity, this);
			dialog.show();
		} else {
			// The server list is fetched on a worker thread with the typed login name; the
			// progress message is posted through the same dispatcher built on this page.
			MessageDispatcher dispatcher = new MessageDispatcher(this);
			ServerListTask task = new ServerListTask(dispatcher, loginNameField.getText().toString());
			Thread t = new Thread(task);
			t.start();
			
			dispatcher.post( new ShowMessageTask(this) );
		}
	}

	final void unsubscribeAll() {
		ServerConnection.getInstance().unregisterHandler(tabId);
		com.evvevik.f.manager.SessionManager.getInstance().unregisterStatusListener(tabId);

		ListenerRegistry.getInstance().unregisterMarket( tabId );
		ListenerRegistry.getInstance().unregisterMessage( tabId );
		ListenerRegistry.getInstance().unregisterOrder( tabId );
		ListenerRegistry.getInstance().unregisterNews( tabId );
	}

	static void dismissNetworkProblemDialog() {
		if (networkProblemDialog != null) {
			networkProblemDialog.dismiss();
			networkProblemDialog = null;
		}
	}

	public final void onServerInfoReceived(int responseStatusCode, Object responseObject) {
		retryCount = 0;
		// Only status 200 proceeds; the response is then read as a map holding primary and backup
		// host strings.
		if (responseStatusCode == 200) {
			HashMap<String, Object> info = (HashMap<String, Object>) responseObject;
			primaryHost = (String) info.get( "primary" );
			backupHost = (String) info.get( "backup" );
			
			Config.host = primaryHost;
			Config.port = 10410;

			// Saves the remember choice once the server answered: checked stores 1 and the login
			// name, or an empty string when blank; unchecked or a missing box stores 0 and clears
			// LOGIN_ID.
			if (rememberPasswordBox != null) {
				if (rememberPasswordBox.isChecked()) {
					PreferenceStore.putInt(activity, SessionToken.token, "IS_REMEMBER_PASSWORD", 1);

					if (loginNameField != null && !"".equalsIgnoreCase(loginNameField.getText().toString())) {
						PreferenceStore.putString(activity, SessionToken.token, "LOGIN_ID", loginNameField.getText().toString());
					} else {
						PreferenceStore.putString(activity, SessionToken.token, "LOGIN_ID", "");
					}
				} else {
					PreferenceStore.putInt(activity, SessionToken.token, "IS_REMEMBER_PASSWORD", 0);
					PreferenceStore.putString(activity, SessionToken.token, "LOGIN_ID", "");
				}
			} else {
				PreferenceStore.putInt(activity, SessionToken.token, "IS_REMEMBER_PASSWORD", 0);
				PreferenceStore.putString(activity, SessionToken.token, "LOGIN_ID", "");
			}

			// The login runs on a new thread with the current field texts; an exception while
			// starting it is only printed.
			try {
				String loginId = loginNameField.getText().toString();
				String password = passwordField.getText().toString();
				LoginRequestTask task = new LoginRequestTask(this, loginId, password);
				Thread t = new Thread(task);
				t.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			String errorMessage = activity.getResources().getString(R.string.login_page_cannot_connect_server_message);
			// ToastTask shows the error and also dismisses the progress message.
			handler.post( new ToastTask( this, errorMessage ) );
		}
	}

	final void showMessage() {
		// Created only once, so repeated calls do not stack dialogs; dismissMessage nulls the
		// field so the next call creates a new one.
		if (messageDialog == null) {
			messageDialog = AndroidHelper.showProgressDialog((Context) activity, activity.getText(R.string.login_message).toString());
		}
	}

	final void dismissMessage() {
		if (messageDialog != null) {
			messageDialog.dismiss();
			messageDialog = null;
		}
	}

	static void dismissLoginProgressDialog(LoginPage page) {
		if (page.loginProgressDialog != null) {
			page.loginProgressDialog.dismiss();
			page.loginProgressDialog = null;
		}
	}

	@Override
	public final void onShow() {
		handler.post( new ReloadAccountTask(this) );
	}

	@Override
	public final void onHide() {
		if (connectingDialog != null) {
			connectingDialog.dismiss();
			connectingDialog = null;
		}
	}

	@Override
	public final void onReset() {
		if (timeoutDialog != null) {
			timeoutDialog.dismiss();
			timeoutDialog = null;
		}
	}

	@Override
	public final void onMarket(MarketResponse marketResponse) {
		handler.post( new SecondPasswordResponseTask(this, marketResponse ) );
	}

	@Override
	public final void onMessage(ResponseParser responseParser) {
		// The session id from the response is stored before the sync thread starts and the login
		// request is sent.
		Session.getInstance().setSessionId(responseParser.getText());

		RequestSender.getInstance().startSyncThread();
		RequestSender.getInstance();

		String loginName = loginNameField.getText().toString();
		String passwordType = Config.networkType;

		// The encoded LoginRequest, built from the login name and Config.networkType, is written
		// to the connection's stream on its own thread; with no connection only an error is
		// logged.
		if (ServerConnection.getInstance().isConnected()) {
			LoginRequest request = new LoginRequest(loginName, passwordType);
			SendTask sendTask = new SendTask(ServerConnection.getInstance().getOutputStream(), request.encode());
			Thread t = new Thread(sendTask);
			t.start();
		} else {
			Log.e( "SEND", "Connection to trading platform server is not yet established." );
		}
	}

	/**
	 * Asks for the second-password question (1404 with the NO_SECOND_PWD token), with the account id
	 * when one is known.
	 */
	static void requestSecondPasswordLogin() {
		// Falls back to the device id when no account is stored; in secure mode the AppConfig
		// ticket is sent too, and the four overloads cover secure or not, with or without an id.
		String accountId;
		if (AccountStore.getInstance().getAccount() == null) {
			accountId = DeviceId.get();
		} else {
			accountId = AccountStore.getInstance().getAccount().getId();
		}
		if (AppConfig.getInstance().isSecure()) {
			if (accountId != null) {
				RequestSender.getInstance().sendSecondPassword(AppConfig.getInstance().isSecure(),
						AppConfig.getInstance().getTicket(), accountId, "NO_SECOND_PWD", "");
			} else {
				RequestSender.getInstance().sendSecondPassword(AppConfig.getInstance().isSecure(),
						AppConfig.getInstance().getTicket(), null, "NO_SECOND_PWD", "");
			}
		} else if (accountId != null) {
			RequestSender.getInstance().sendSecondPassword(accountId, "NO_SECOND_PWD", "");
		} else {
			RequestSender.getInstance().sendSecondPassword("NO_SECOND_PWD", "");
		}
	}

	@Override
	public final void onDismissed() {
		showMessage();
		ServerConnection.getInstance().suspend();
	}

}
