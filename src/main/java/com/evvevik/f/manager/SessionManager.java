/*
 * Drives the login sequence and passes its outcome to registered listeners. login stores the token
 * in the session layer and runs a LoginRequest on the pool. handleLoginResponse then stores the
 * authenticated values, registers for the news item list when the groups allow it, starts the
 * session and notifies status listeners. handleSessionRequest derives the quote password from a
 * decrypted token and sends a TicketRequest. Session values live in the separate
 * com.evvevik.session.SessionManager singleton, which the handlers read and write.
 */
package com.evvevik.f.manager;

import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.crypto.AesDecryptor;
import com.evvevik.f.f.listener.ItemListListener;
import com.evvevik.f.listeners.StateListener;
import com.evvevik.f.net.ResponseTask;
import com.evvevik.news.NewsSource;
import com.evvevik.core.protocol.UrlRequest;
import com.evvevik.f.e.parse.AuthInfoParser;
import com.evvevik.f.e.parse.ResultParser;
import com.evvevik.f.e.parse.TokenResponseParser;
import com.evvevik.request.LoginRequest;
import com.evvevik.request.TicketRequest;
import com.evvevik.sso2.listener.QuoteServiceSessionStatusListener;
import com.evvevik.sso2.news.listener.LoadNewsModuleDataCompleteListener;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Obtains and manages data relevant to a user from authentication
 *
 */
public final class SessionManager implements ItemListListener
{
	/**
	 * This manager registers itself in ListenerRegistry under this key for the news item list, and
	 * notifyNewsListeners removes it under the same key.
	 */
	private static final Byte NEWS_KEY = new Byte((byte) 125);
	
	/** Singleton instance */
	private static SessionManager instance = new SessionManager();
	
	/**
	 * Each request runs here as a ResponseTask; with a fair SynchronousQueue nothing is buffered,
	 * so execute hands each task to an idle thread or starts a new one.
	 */
	private ThreadPoolExecutor executor = null;
	private SynchronousQueue<Runnable> taskQueue = null;
	
	private final int corePoolSize = 1;
	private final int maxPoolSize = Integer.MAX_VALUE;
	/**
	 * The constructor multiplies this by 60, so idle threads beyond the single core thread are
	 * kept for 600 seconds.
	 */
	private final long keepAliveSeconds = 10;
	
	/** Status listeners */
	private ConcurrentHashMap<Byte, StateListener> statusListeners = null;
	
	/** Quote server login status listeners */
	private ConcurrentHashMap<Byte, QuoteServiceSessionStatusListener> quoteListeners = null;
	
	/** News load complete listeners */
	private ConcurrentHashMap<Byte, LoadNewsModuleDataCompleteListener> newsListeners = null;
	
	private SessionManager()
	{
		statusListeners = new ConcurrentHashMap<Byte, StateListener>();
		quoteListeners = new ConcurrentHashMap<Byte, QuoteServiceSessionStatusListener>();
		newsListeners = new ConcurrentHashMap<Byte, LoadNewsModuleDataCompleteListener>();
		
		com.evvevik.session.SessionManager.getInstance();
		
		this.taskQueue = new SynchronousQueue<Runnable>(true);
		this.executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds * 60, TimeUnit.SECONDS, this.taskQueue);
	}
	
	/**
	 * Gets an instance of the session manager.
	 * 
	 * @return SessionManager instance
	 */
	public static SessionManager getInstance()
	{
		return instance;
	}
	
	/**
	 * The byte key is boxed into a Byte, and a second listener under the same key replaces the
	 * first.
	 */
	public final synchronized void registerStatusListener(final byte key, final StateListener stateListener)
	{
		this.statusListeners.put(key, stateListener);
	}
	
	public final synchronized void unregisterStatusListener(final byte key)
	{
		this.statusListeners.remove(key);
	}
	
	/**
	 * Performs authentication for the requested user.
	 * 
	 * @param userId User ID
	 * @param secureToken Security token
	 */
	public final synchronized void login(final String userId, final String secureToken) throws IllegalArgumentException,LibraryNotLoadedException
	{
		// The token is stored before the request is sent because handleSessionRequest later reads
		// it back from the session to build the TicketRequest.
		com.evvevik.session.SessionManager.getInstance().setToken(secureToken);
		
		sendLoginRequest(userId, secureToken);
	}
	
	public final void handleSessionRequest(final TokenResponseParser tokenResParser) throws LibraryNotLoadedException
	{
		final com.evvevik.session.SessionManager session = com.evvevik.session.SessionManager.getInstance();
		
		final String token = tokenResParser.getToken();
		final String sequenceNumber = tokenResParser.getTimeMillis();
		final String brokerlId = String.valueOf(tokenResParser.getBroker());
		final String quoteId = tokenResParser.getUser();
		// set quote password in session
		final String tempPassword = AesDecryptor.decrypt(token);
		// Strips the sequence number from the front and the broker and user ids from the back. For
		// example, sequence "12345", broker "7", user "abc" and decrypted "12345pass7abc" (13
		// chars) give substring(5, 13-1-3=9) = "pass". If the decrypted string is shorter than the
		// three lengths combined, substring throws.
		final String quotePassword = tempPassword.substring(sequenceNumber.length(), tempPassword.length() - brokerlId.length() - quoteId.length());
		
		session.setQuotePassword(quotePassword);
		
		sendRequest(new TicketRequest(tokenResParser.getBroker(), tokenResParser.getUser(), com.evvevik.session.SessionManager.getInstance().getQuotePassword(), tokenResParser.getTimeMillis(), com.evvevik.session.SessionManager.getInstance().getToken()));
	}

    /**
     * 处理登陆
     * @param authInfoParser
     * @throws LibraryNotLoadedException
     */
	public final void handleLoginResponse(final AuthInfoParser authInfoParser) throws LibraryNotLoadedException
	{
		// Success needs both no error and a non-null TGT; an error, or a missing TGT, counts as
		// failure.
		if(authInfoParser.getError() == null && authInfoParser.getTgt() != null) //Login Success
		{
			// The values are stored before start() runs and before listeners hear of success, so
			// both see the new values.
			storeLoginData(authInfoParser);
			
			// Only groups containing MT_NEWS_BUTTON register for the news item list and request
			// it; onItemsLoaded then receives the list.
			if (authInfoParser.getGroups().contains("MT_NEWS_BUTTON"))
			{
				ListenerRegistry.getInstance().register(NEWS_KEY, this);
			
				// request the news item list
				requestNewsData();
			}
			
			com.evvevik.session.SessionManager.getInstance().start();
			
			notifyStatusSuccess();
		}
		else //Login Failure
		{
            notifyStatusFailure();
		}
	}
	
	public final void handleStatusChange(final ResultParser resultParser)
	{
		if (resultParser.getSuccess() == true) {
			this.notifyStatusConnecting();
		} else {
			this.notifyStatusDisconnected();
		}
	}
	
	public static void resetState()
	{
		
	}
	
	public final void handleErrorCode(final int errorCode)
	{
		// Only 200401 is handled, by notifying quote listeners; every other code is ignored.
		switch (errorCode) {
		case 200401:
			this.notifyQuoteListeners();
			break;
		}
	}
	
	/*
	 * -----------------------NEWS------------------------------
	 */
	
	@Override
	public final void onItemsLoaded(final ArrayList<NewsSource> groups)
	{
		com.evvevik.session.SessionManager.getInstance().setNewsGroups(groups);

		// Groups are stored before the loaded mark and the notification, so anything reached from
		// here sees the new list.
		com.evvevik.session.SessionManager.getInstance().markLoaded();
		
		this.notifyNewsListeners();
	}
	
	private synchronized void notifyNewsListeners()
	{
		for (final Byte key : newsListeners.keySet())
		{
			newsListeners.get(key);
		}
		
		// Removes this manager from ListenerRegistry after each delivery, so another load needs
		// handleLoginResponse to register it again.
		ListenerRegistry.getInstance().unregister(NEWS_KEY);
	}
	
	/*
	 * ---------------------- NOTIFICATION ----------------------------
	 */
	
	private synchronized void notifyStatusSuccess()
	{
		// Reconnect is enabled unless the session permissions contain MT_TELETEXT, and this is set
		// before any listener's onSuccess runs.
		com.evvevik.session.SessionManager.getInstance().setReconnectEnabled(!com.evvevik.session.SessionManager.getInstance().getPermissions().contains("MT_TELETEXT"));
		
		for (final Byte key : statusListeners.keySet()) {
			final StateListener listener = statusListeners.get(key);
			listener.onSuccess();
		}
	}
	
	private synchronized void notifyStatusFailure()
	{
		for (final Byte key : statusListeners.keySet())
		{
			final StateListener listener = statusListeners.get(key);
			listener.onFailure();
		}
	}
	
	private synchronized void notifyStatusConnecting()
	{
		for (final Byte key : statusListeners.keySet())
		{
			statusListeners.get(key);
		}
	}
	
	private synchronized void notifyStatusDisconnected()
	{
		for (final Byte key : statusListeners.keySet())
		{
			statusListeners.get(key);
		}
	}
	
	private synchronized void notifyQuoteListeners()
	{
		for (final Byte key : quoteListeners.keySet())
		{
			quoteListeners.get(key);
		}
	}
	
	/**
	 * Saves the values obtained through authentication.
	 * 
	 * @param authInfoParser
	 *            Values from authentication
	 */
	private synchronized void storeLoginData(final AuthInfoParser authInfoParser)
	{
		// The session is stopped before its values are overwritten, and handleLoginResponse starts
		// it again afterwards.
		com.evvevik.session.SessionManager.getInstance().stop();
		com.evvevik.session.SessionManager.getInstance().setBrokerId(authInfoParser.getBroker());
		com.evvevik.session.SessionManager.getInstance().setClientIp(authInfoParser.getIp());
		com.evvevik.session.SessionManager.getInstance().setAuthFlag(authInfoParser.getAuthenticated());
		com.evvevik.session.SessionManager.getInstance().setQuoteUserId(authInfoParser.getUser());
		
		com.evvevik.session.SessionManager.getInstance().setTgt(authInfoParser.getTgt());
		
		// Add market codes to market code registry
		for (final String item : authInfoParser.getGroups())
		{
			// The registry is not cleared here, so codes from earlier logins remain; its sets
			// absorb repeats.
			MarketCodeRegistry.getInstance().addCode(item);
		}
	}
	
	/*
	 * --------------------------------------REQUESTS-----------------------------------------------
	 */
	
	private synchronized void requestNewsData() throws LibraryNotLoadedException
	{
		// Uses the broker id and quote user id saved by storeLoginData, so this call must come
		// after it.
		TaskExecutor.getInstance().submitRequest(com.evvevik.session.SessionManager.getInstance().getBrokerId(), com.evvevik.session.SessionManager.getInstance().getQuoteUserId());
	}
	
	private synchronized void sendLoginRequest(final String userId, final String secureToken) throws IllegalArgumentException, LibraryNotLoadedException
	{
		sendRequest(new LoginRequest(userId, secureToken));
	}
	
	private synchronized void sendRequest(final UrlRequest request)
	{
		final ResponseTask task = new ResponseTask(request);
		executor.execute(task);
	}
}
