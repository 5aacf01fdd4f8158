/*
 * Shows a second-password form of eight one-character fields and drives the login steps after it.
 * bindResponse takes a stored challenge from SessionStore, shows its document type and question
 * for the current authType, and enables only the character positions it asks for. onClick checks
 * those fields, joins them in position order and sends them through RequestSender. Listener
 * callbacks from the server connection, session managers and market data stores then set ready
 * flags or post runnables on the handler. When the required flags are set, navigateTo hides the
 * progress dialog and asks EventBus to show the next page by numeric code.
 */
package com.evvevik.bs.freeapp.pages;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.EventBus;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.ayers.callback.NewsListener;
import com.evvevik.ayers.callback.OrderListener;
import com.evvevik.ayers.callback.ReadyListener;
import com.evvevik.ayers.callback.StatusListener;
import com.evvevik.ayers.session.ListenerRegistry;
import com.evvevik.ayers.session.RequestSender;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.ayers.response.ErrorMessage;
import com.evvevik.ayers.response.LoginResponse;
import com.evvevik.ayers.response.MarketResponse;
import com.evvevik.bs.parser.TimeParser;
import com.evvevik.bs.net.LocalIp;
import com.evvevik.bs.freeapp.callback.CloseCallback;
import com.evvevik.bs.freeapp.callback.DismissCallback;
import com.evvevik.bs.freeapp.callback.TextCallback;
import com.evvevik.bs.freeapp.disclaimer.DuplicateLoginDialog;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.bs.freeapp.view.ClearFocusEditText;
import com.evvevik.callback.ConnectionObserver;
import com.evvevik.callback.DisconnectListener;
import com.evvevik.connection.ConnectionManager;
import com.evvevik.connection.MarketDataCache;
import com.evvevik.marketdata.listener.RefreshListener;
import com.evvevik.marketdata.manager.MarketDataStore;
import com.evvevik.f.listeners.StateListener;
import com.evvevik.f.manager.MarketCodeRegistry;
import com.evvevik.session.SessionManager;
import com.evvevik.gui.settings.LanguageCodes;
import com.evvevik.gui.widget.CurrentList;
import com.evvevik.h.manager.WatchlistManager;
import com.evvevik.util.helper.AndroidHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class SecondPasswordPage implements View.OnClickListener, TabHost.TabContentFactory,
		NewsListener, OrderListener, ReadyListener, StatusListener,
		DismissCallback, CloseCallback, RefreshListener,
		StateListener, ConnectionObserver, DisconnectListener
{
	/**
	 * The layout has exactly eight input and reminder pairs, so bindResponse caps charCount here
	 * to keep every index into charInputs and charReminders in range.
	 */
	private static final int MAX_CHAR_COUNT = 8;

	/**
	 * Picks which document type and question pair bindResponse shows (1, 2 or the default pair),
	 * and is turned into a language id or code by LanguageCodes when market data loads.
	 */
	short authType;
	private ProgressDialog progressDialog;
	/**
	 * Created in the constructor, so it posts to the constructing thread's looper; listener
	 * callbacks use it to run UI work there whatever thread they arrive on.
	 */
	private Handler handler = null;
	private View contentView = null;
	Activity activity = null;
	private LayoutInflater inflater = null;
	/**
	 * Key for every registration made by registerListeners and the ConnectionManager listener;
	 * unregistering uses the same key.
	 */
	byte accountId = -1;
	/**
	 * Each of these flags is set by one one-shot callback (onDisconnect, onRefresh, onReady), and
	 * proceedIfReady reads the combination to decide when to leave the page.
	 */
	private boolean teletextReady = false;
	private boolean depthReady = false;
	private boolean sessionReady = false;
	private boolean accountReady = false;
	private DuplicateLoginDialog dialog = null;
	private String accountName = "";
	/**
	 * isConnected marks the primary login and isIndexReady the secondary one; whichever of
	 * onPrimaryLoggedIn and onSecondaryLoggedIn runs second sets loginReady, so their order does
	 * not matter.
	 */
	private boolean isConnected = false;
	private boolean isIndexReady = false;
	boolean loginReady = false;
	private TextView docTypeView = null;
	private TextView questionView = null;
	/**
	 * Index i holds the field for character position i + 1, because the response counts positions
	 * from 1.
	 */
	ArrayList<ClearFocusEditText> charInputs = new ArrayList<ClearFocusEditText>();
	private ArrayList<TextView> charReminders = new ArrayList<TextView>();
	private Button loginButton;
	private TextView authView = null;
	private TextView docTypeLabelView = null;

	/**
	 * onClick reads this directly, so bindResponse must have found a stored response before the
	 * login button is pressed.
	 */
	MarketResponse secondPwdResponse = null;
	TextCallback callback = null;
	/**
	 * Starts at 8 so the first bindResponse clears all fields, then becomes the response's count
	 * capped at MAX_CHAR_COUNT.
	 */
	private int charCount = 8;
	/**
	 * Remembers the watcher attached to each field so a field gets at most one, and so it can be
	 * detached when its position is no longer asked for.
	 */
	private HashMap<EditText, TextWatcher> textWatchers = new HashMap<EditText, TextWatcher>();

	public SecondPasswordPage(byte accountId, Activity activity,
			TextCallback callback)
	{
		this.activity = activity;
		this.accountId = accountId;
		this.callback = callback;
		// The quote login after the second password names the app as the login page does.
		this.accountName = activity.getPackageName();

		this.handler = new Handler();
		this.inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; createTabContent returns this same view to the TabHost.
		this.contentView = inflater.inflate(R.layout.second_pwd_input_layout,
				null);

		this.authView = (TextView) this.contentView
				.findViewById(R.id.tv_second_password_auth);
		this.docTypeLabelView = (TextView) this.contentView
				.findViewById(R.id.tv_doc_type_label);
		this.docTypeView = (TextView) this.contentView
				.findViewById(R.id.tv_doc_type);
		this.questionView = (TextView) this.contentView
				.findViewById(R.id.tv_question);

		// The order of these adds fixes the index-to-position mapping used by bindResponse and
		// onClick.
		this.charInputs.add((ClearFocusEditText) this.contentView
				.findViewById(R.id.et_char_input1));
		this.charInputs.add((ClearFocusEditText) this.contentView
				.findViewById(R.id.et_char_input2));
		this.charInputs.add((ClearFocusEditText) this.contentView
				.findViewById(R.id.et_char_input3));
		this.charInputs.add((ClearFocusEditText) this.contentView
				.findViewById(R.id.et_char_input4));
		this.charInputs.add((ClearFocusEditText) this.contentView
				.findViewById(R.id.et_char_input5));
		this.charInputs.add((ClearFocusEditText) this.contentView
				.findViewById(R.id.et_char_input6));
		this.charInputs.add((ClearFocusEditText) this.contentView
				.findViewById(R.id.et_char_input7));
		this.charInputs.add((ClearFocusEditText) this.contentView
				.findViewById(R.id.et_char_input8));

		this.charReminders.add((TextView) this.contentView
				.findViewById(R.id.tv_char_input_reminder1));
		this.charReminders.add((TextView) this.contentView
				.findViewById(R.id.tv_char_input_reminder2));
		this.charReminders.add((TextView) this.contentView
				.findViewById(R.id.tv_char_input_reminder3));
		this.charReminders.add((TextView) this.contentView
				.findViewById(R.id.tv_char_input_reminder4));
		this.charReminders.add((TextView) this.contentView
				.findViewById(R.id.tv_char_input_reminder5));
		this.charReminders.add((TextView) this.contentView
				.findViewById(R.id.tv_char_input_reminder6));
		this.charReminders.add((TextView) this.contentView
				.findViewById(R.id.tv_char_input_reminder7));
		this.charReminders.add((TextView) this.contentView
				.findViewById(R.id.tv_char_input_reminder8));

		this.loginButton = (Button) this.contentView.findViewById(R.id.btn_login);
		// onClick compares the clicked view against this button by identity.
		this.loginButton.setOnClickListener(this);
	}

	// Used by the page's helper classes to flag that login may proceed.
	static void markLoginReady(SecondPasswordPage page)
	{
		page.loginReady = true;
	}

	public final void registerListeners()
	{
		// Each source is keyed by accountId; unregisterListeners undoes all four with the same
		// key.
		ServerConnection.getInstance().registerHandler(accountId, this);

		com.evvevik.f.manager.SessionManager.getInstance().registerStatusListener(accountId, this);
		ListenerRegistry.getInstance().registerNews(accountId, 
				(NewsListener) this);
		ListenerRegistry.getInstance().registerOrder(accountId,
				(OrderListener) this);
	}

	public final void stop()
	{
		this.unregisterListeners();

		// The ConnectionManager listener is removed only under the MT_TELETEXT permission; the
		// progress dialog is dismissed in every case.
		if (SessionManager.getInstance().getPermissions()
				.contains("MT_TELETEXT"))
		{
			ConnectionManager.getInstance().removeListener(
					Byte.valueOf(this.accountId), this);
		}

		this.hideProgress();
	}
	
	public final void setAuthType(short authType)
	{
		// Must be set before bindResponse, which picks the question pair from it.
		this.authType = authType;
		this.authView.setText(R.string.second_password_auth);
		this.docTypeLabelView.setText(R.string.doc_type_label);
		this.loginButton.setText(R.string.login_page_login_button_label);
	}

	@Override
	public View createTabContent(String arg0)
	{
		// The tag is ignored; the same inflated view is returned on every call.
		return this.contentView;
	}

	@Override
	public void onClick(View view)
	{
		if (view == this.loginButton)
		{
			// Uses the IP from TimeParser's time object when one exists, otherwise the local
			// address; it can still be null, which selects a different send overload below.
			String clientIP = null;
			if (TimeParser.getInstance().getTime() == null)
			{
				clientIP = LocalIp.getLocalIpAddress();
			}
			else
			{
				clientIP = TimeParser.getInstance().getTime().getIp();
			}

			// For each position 1..charCount asked for by the response, field position - 1 must be
			// non-empty; the first empty one shows a toast and nothing is sent. With positions
			// [2,5] only fields at indexes 1 and 4 are checked.
			boolean checkPassed = true;
			for (int i = 0; i < charCount; i++)
			{
				if (secondPwdResponse.getCharPositions().contains(i + 1))
				{
					if (charInputs.get(i).getText().toString() == null
							|| charInputs.get(i).getText().toString().length() == 0)
					{
						checkPassed = false;
						Toast.makeText(activity, R.string.please_enter_second_pwd,
								Toast.LENGTH_LONG).show();
						break;
					}
				}
			}

			if (checkPassed)
			{
				// The dialog stays up until navigateTo, onStart2 or stop hides it.
				this.showProgress();
				StringBuffer buffer = new StringBuffer();

				// Because i runs upward, the password is built in ascending position order
				// whatever order the list has: positions [2,5] holding "a" and "b" give "ab".
				for (int i = 0; i < charCount; i++)
				{
					if (secondPwdResponse.getCharPositions().contains(i + 1))
					{
						buffer.append(this.charInputs.get(i).getText().toString());
					}
				}

				String secondPassword = buffer.toString();
				// Secure mode sends the secure flag and ticket with the IP (or null) and login
				// token; otherwise the overload with or without the IP is chosen by whether an IP
				// was found.
				if (AppConfig.getInstance().isSecure())
				{
					if (clientIP != null)
					{
						RequestSender.getInstance().sendSecondPassword(
								AppConfig.getInstance().isSecure(), AppConfig
										.getInstance().getTicket(), clientIP,
								secondPwdResponse.getLoginToken(), secondPassword);
					}
					else
					{
						RequestSender.getInstance().sendSecondPassword(
								AppConfig.getInstance().isSecure(), AppConfig
										.getInstance().getTicket(), null,
								secondPwdResponse.getLoginToken(), secondPassword);
					}
				}
				else
				{
					if (clientIP != null)
					{
						RequestSender.getInstance().sendSecondPassword(
								clientIP, secondPwdResponse.getLoginToken(),
								secondPassword);
					}
					else
					{
						RequestSender.getInstance().sendSecondPassword(
								secondPwdResponse.getLoginToken(), secondPassword);
					}
				}
			}
		}
	}

	// Starts the subscription requests on background threads.
	static void startSubscribeTasks(SecondPasswordPage page)
	{
		BasicSubscribeTask basicTask = new BasicSubscribeTask(page);
		// The primary task always runs; the index futures task runs on its own thread only under
		// MT_INDEX_FUTURES, with no ordering between the two.
		new Thread(basicTask).start();

		if (SessionManager.getInstance().getPermissions()
				.contains("MT_INDEX_FUTURES"))
		{
			IndexFuturesSubscribeTask indexFuturesTask = new IndexFuturesSubscribeTask(page);
			new Thread(indexFuturesTask).start();
		}
	}

	@Override
	public void onReady()
	{
		// Each of these three callbacks removes itself from its source after the first notice, so
		// each flag is set once before proceedIfReady re-checks.
		this.accountReady = true;
		com.evvevik.ayers.session.SessionManager.getInstance().removeListener(this);
		this.proceedIfReady();
	}

	@Override
	public void onRefresh()
	{
		this.depthReady = true;
		MarketDataStore.getInstance().removeRefreshListener(this);
		this.proceedIfReady();
	}

	@Override
	public void onDisconnect()
	{
		// This notice is what marks the teletext part as ready for proceedIfReady.
		this.teletextReady = true;
		MarketDataCache.getInstance().removeListener(this);
		this.proceedIfReady();
	}

	private void proceedIfReady()
	{
		// With MT_TELETEXT all four flags are needed and the page moves to code 100; without it
		// depth, login and account are needed, and the code is 701 under MT_SNAPSHOT_BMP, else
		// 201. For example no teletext, snapshot permission and all three flags set gives 701.
		if (SessionManager.getInstance().getPermissions()
				.contains("MT_TELETEXT"))
		{
			if (this.teletextReady && this.depthReady && this.loginReady
					&& this.accountReady)
				this.navigateTo((short) 100);
		}
		else if (this.depthReady && this.loginReady && this.accountReady)
		{
			if (SessionManager.getInstance()
					.getPermissions().contains("MT_SNAPSHOT_BMP"))
			{
				this.navigateTo((short) 701);
			}
			else
			{
				this.navigateTo((short) 201);
			}
		}
	}

	/** Streaming login: this page hears the streaming connections' state. */
	final void setupAyersPages()
	{
		ConnectionManager.getInstance().addListener(Byte.valueOf(accountId), this);
	}

	/** Streaming login: the primary connection logs in, and the index futures one when permitted. */
	final void addAyersPages()
	{
		// Both tasks start at once on separate threads; neither waits for the other.
		new Thread(new BasicSubscribeTask(this)).start();
		if (SessionManager.getInstance().getPermissions().contains("MT_INDEX_FUTURES"))
		{
			new Thread(new IndexFuturesSubscribeTask(this)).start();
		}
	}

	/** Snapshot login: nothing more to wait for. */
	final void setupMyHome()
	{
		this.loginReady = true;
	}

	/** Snapshot login: the quote data store starts empty. */
	static void addMyHome()
	{
		MarketDataStore.getInstance().reset();
	}

	/** Snapshot login: quote data in the page's language and the watchlists when permitted. */
	final void addTradingSystem()
	{
		// The language code comes from authType through LanguageCodes.
		MarketDataStore.getInstance().loadLanguage(LanguageCodes.getLanguageCode(authType));
		if (SessionManager.getInstance().getPermissions().contains("MT_STOCK_WATCH"))
		{
			WatchlistManager.getInstance().loadWatchlists();
		}
	}

	final void navigateTo(short code)
	{
		// The progress dialog is dismissed before the page switch so it does not stay over the
		// next page.
		hideProgress();
		EventBus.getInstance().showPage(activity, Short.valueOf(code));
	}

	public void bindResponse()
	{
		// The reset loop uses the previous charCount, which is 8 on the first call, so every field
		// is blanked and disabled before the new challenge is applied.
		docTypeView.setText("");
		questionView.setText("");

		for (int i = 0; i < charCount; i++)
		{
			charReminders.get(i).setVisibility(View.INVISIBLE);
			this.charInputs.get(i).getEditableText().clear();
			this.charInputs.get(i).setEnabled(false);
		}

		// The response is removed after it is read, so a later call without a newly stored
		// response leaves the fields cleared and secondPwdResponse unchanged.
		if (SessionStore.getInstance().get(
				"SECOND_PASSWORD_RESPONSE_KEY") != null)
		{
			secondPwdResponse = (MarketResponse) SessionStore
					.getInstance().get("SECOND_PASSWORD_RESPONSE_KEY");
			SessionStore.getInstance().remove(
					"SECOND_PASSWORD_RESPONSE_KEY");

			switch (authType)
			{
			case 1:
				docTypeView.setText(secondPwdResponse.getDocTypeFirst());
				questionView.setText(secondPwdResponse.getQuestionFirst());
				break;
			case 2:
				docTypeView.setText(secondPwdResponse.getDocTypeSecond());
				questionView.setText(secondPwdResponse.getQuestionSecond());
				break;
			default:
				docTypeView.setText(secondPwdResponse.getDocTypeDefault());
				questionView.setText(secondPwdResponse.getQuestionDefault());
				break;
			}

			// Sorting in place puts the smallest position first, so indexOf(...) == 0 below picks
			// the field to focus, and trimming drops the largest positions. With charCount 6 and
			// positions [5,2]: fields 2 and 5 are enabled, field 2 gets focus, fields 7 and 8 are
			// hidden.
			Collections.sort(secondPwdResponse.getCharPositions());
			charCount = secondPwdResponse.getCharCount();
			// A count of 10, for example, becomes 8.
			if (charCount > MAX_CHAR_COUNT)
			{
				charCount = MAX_CHAR_COUNT;
			}

			// Drops positions from the end of the sorted list until there are no more positions
			// than fields shown.
			while (secondPwdResponse.getCharPositions().size() > charCount)
			{
				secondPwdResponse.getCharPositions().remove(
						secondPwdResponse.getCharPositions().size() - 1);
			}

			if (charCount <= MAX_CHAR_COUNT)
			{
				for (int i = 0; i < charCount; i++)
				{
					if (secondPwdResponse.getCharPositions().contains(i + 1))
					{
						charReminders.get(i).setVisibility(View.VISIBLE);

						if (secondPwdResponse.getCharPositions().indexOf(i + 1) == 0)
						{
							charInputs.get(i).requestFocus();
						}

						// Indexes 0 to 2 use the fixed first, second and third strings; any later
						// index is formatted with its 1-based position, so index 4 shows the
						// formatter filled with 5.
						switch (i)
						{
						case 0:
							charReminders.get(i).setText(activity.getString(R.string.first));
							break;
						case 1:
							charReminders.get(i).setText(activity.getString(R.string.second));
							break;
						case 2:
							charReminders.get(i).setText(activity.getString(R.string.third));
							break;
						default:
							charReminders.get(i).setText(
									activity.getString(R.string.second_pwd_char_formatter, i + 1));
							break;
						}

						charInputs.get(i).setEnabled(true);
						// The textWatchers check keeps repeated binds from stacking several
						// watchers on the same field.
						if (!textWatchers.containsKey(charInputs.get(i)))
						{
							FocusAdvanceWatcher watcher = new FocusAdvanceWatcher(this, i);
							charInputs.get(i).addTextChangedListener(watcher);
							textWatchers.put(charInputs.get(i), watcher);
						}
					}
					else
					{
						charReminders.get(i).setVisibility(View.INVISIBLE);
						charReminders.get(i).setText("");

						charInputs.get(i).setEnabled(false);
						// A field no longer asked for also loses its watcher, so it stops reacting
						// to text changes.
						if (textWatchers.containsKey(charInputs.get(i)))
						{
							charInputs.get(i).removeTextChangedListener(
									textWatchers.get(charInputs.get(i)));
							textWatchers.remove(charInputs.get(i));
						}
					}
				}

				if (MAX_CHAR_COUNT - charCount > 0)
				{
					// Fields past charCount are set GONE so they take no layout space, unlike
					// unrequested fields within the count, which are only INVISIBLE; with
					// charCount 6, indexes 6 and 7 are hidden.
					for (int i = charCount; i < MAX_CHAR_COUNT; i++)
					{
						charInputs.get(i).setEnabled(false);
						charInputs.get(i).setVisibility(View.GONE);
						this.charReminders.get(i).setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public void onPrimaryDisconnected()
	{
		this.updateView();
	}

	@Override
	public void onPrimaryPaused()
	{
		this.activity.getText(R.string.login_failed_message).toString();
		this.updateView();
	}

	@Override
	public void onSecondaryLoggedIn()
	{
		// If the primary login has not arrived yet, loginReady stays false and onPrimaryLoggedIn
		// navigates later instead.
		this.isIndexReady = true;

		if (this.isConnected)
		{
			this.loginReady = true;
		}

		if (this.loginReady)
		{
			this.navigateTo((short) 100);
		}
	}

	@Override
	public void onSecondaryPaused()
	{
		this.updateView();
	}

	@Override
	public void onPrimaryAlive()
	{
	}

	@Override
	public void onPrimaryLoggedIn()
	{
		this.isConnected = true;

		// Without MT_INDEX_FUTURES no secondary login is awaited, so the primary login alone sets
		// loginReady.
		if (!SessionManager.getInstance().getPermissions()
				.contains("MT_INDEX_FUTURES")
				|| this.isIndexReady)
		{
			this.loginReady = true;
		}

		// Both stores are reset before loading so no data from an earlier session survives into
		// the new language load.
		MarketDataCache.getInstance().reset();
		MarketDataStore.getInstance().reset();

		MarketDataCache.getInstance().loadAllData(
				LanguageCodes.getLanguageId(authType).byteValue());
		MarketDataStore.getInstance().loadLanguage(
				LanguageCodes.getLanguageCode(authType));

		if (SessionManager.getInstance().getPermissions()
				.contains("MT_STOCK_WATCH"))
			WatchlistManager.getInstance().loadWatchlists();

		// When the secondary login is still pending, navigation waits for onSecondaryLoggedIn.
		if (this.loginReady)
		{
			this.navigateTo((short) 100);
		}
	}

	@Override
	public void onSecondaryDisconnected()
	{
		this.updateView();
	}

	@Override
	public void onOrder(ErrorMessage message)
	{
		message.getMessage();
		this.updateView();
	}

	@Override
	public void onNews(LoginResponse response)
	{
		// The login result is handled on the handler's thread; the page is passed both as owner
		// and as listener.
		this.handler.post(new LoginResultRunnable(this, response, this));
	}

	@Override
	public void onStart2()
	{
		this.hideProgress();

		// Any exception from the disconnect is swallowed, so the progress dialog is already hidden
		// whatever happens.
		try
		{
			ServerConnection.getInstance().disconnect();
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void onStop2()
	{
		// The session state, market code registry, news groups and current list are all cleared
		// before the new login so none of it carries over.
		com.evvevik.ayers.session.SessionManager.getInstance().reset();
		com.evvevik.ayers.session.SessionManager.getInstance().requestAccounts();

		MarketCodeRegistry.getInstance().clear();

		// Uses the configured server when it is non-null and non-empty, otherwise the login id; an
		// empty server string therefore falls back to the login id.
		String ticket = AppConfig.getInstance().getServer() != null
				&& AppConfig.getInstance().getServer().length() > 0 ? AppConfig
				.getInstance().getServer() : AppConfig.getInstance()
				.getLoginId();

		SessionManager.getInstance().setNewsGroups(
				(ArrayList<String>) null);
		CurrentList.setCurrentList(null);

		// A failing login is ignored here.
		try
		{
			com.evvevik.f.manager.SessionManager.getInstance().login(ticket,
					this.accountName);
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public void onError()
	{
		// The message is read from resources here and shown as a toast on the handler's thread.
		String message = this.activity.getResources().getString(
				R.string.login_page_cannot_connect_to_server);
		this.handler.post(new ToastRunnable(this, message));
	}

	private void updateView()
	{
		// Every disconnect, pause, order and failure callback routes through here to post a
		// SessionResetRunnable on the handler's thread.
		this.handler.post(new SessionResetRunnable(this));
	}

	@Override
	public void onClose()
	{
		if (dialog != null)
		{
			dialog.dismiss();
		}
		// The field is always null afterwards, whether or not a dialog was showing.
		dialog = null;
	}

	@Override
	public void onFailure()
	{
		this.activity.getText(R.string.login_failed_message).toString();
		this.updateView();
	}

	@Override
	public void onSuccess()
	{
		// Page setup after success is posted to the handler's thread rather than run in the
		// callback.
		this.handler.post(new SetupPagesRunnable(this));
	}

	final void unregisterListeners()
	{
		ServerConnection.getInstance().unregisterHandler(this.accountId);
		com.evvevik.f.manager.SessionManager.getInstance().unregisterStatusListener(this.accountId);
		ListenerRegistry.getInstance().unregisterNews(this.accountId);
		ListenerRegistry.getInstance().unregisterOrder(this.accountId);
	}

	// Registers the page for teletext updates of its account.
	static void addTeletextListener(SecondPasswordPage page)
	{
		ConnectionManager.getInstance().addListener(
				Byte.valueOf(page.accountId), page);
	}

	static void resetMarketDataStore()
	{
		MarketDataStore.getInstance().reset();
	}

	// Loads the market data for the page's language and, if permitted, the watchlists.
	static void loadMarketDataLanguage(SecondPasswordPage page)
	{
		// Same steps as addTradingSystem, reachable through a static call with the page passed in.
		MarketDataStore.getInstance().loadLanguage(
				LanguageCodes.getLanguageCode(page.authType));

		if (SessionManager.getInstance().getPermissions()
				.contains("MT_STOCK_WATCH"))
			WatchlistManager.getInstance().loadWatchlists();
	}

	private void showProgress()
	{
		// At most one dialog exists at a time; calls while one is showing do nothing.
		if (this.progressDialog == null)
		{
			this.progressDialog = AndroidHelper.showProgressDialog((Context) activity,
					this.activity.getText(R.string.login_message).toString());
		}
	}

	final void hideProgress()
	{
		if (this.progressDialog != null)
		{
			this.progressDialog.dismiss();
			// Clearing the field lets the next showProgress create a fresh dialog.
			this.progressDialog = null;
		}
	}

	@Override
	public void onDismissed()
	{
		// The progress dialog is shown again while ServerConnection is suspended.
		this.showProgress();
		ServerConnection.getInstance().suspend();
	}
}
