/*
 * A lazily created singleton that owns the trading server socket. connect opens the socket,
 * buffers both streams and starts a StreamReader thread on the input; disconnect stops that thread
 * and closes the streams. The constructor registers this object under key 1 for news and message
 * dispatch, adds a ConnectionHandler to ConnectionMonitor and prepares a ConnectTask. A login news
 * result stores credentials in AppConfig, starts the news thread and suspends listeners. A session
 * message stores the session id, starts the sync thread and sends a LoginRequest on a new thread.
 */
package com.evvevik.ayers.session;

import com.evvevik.util.common.ConnectionMonitor;
import android.os.Handler;
import android.util.Log;

import com.evvevik.ayers.config.Config;
import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.ayers.error.AyersException;
import com.evvevik.ayers.callback.NewsListener;
import com.evvevik.ayers.callback.StatusListener;
import com.evvevik.ayers.message.request.LoginRequest;
import com.evvevik.ayers.response.LoginResponse;
import com.evvevik.ayers.network.SendTask;
import com.evvevik.ayers.network.StreamReader;
import com.evvevik.ayers.cache.ResultCache;
import com.evvevik.protocol.listener.MessageListener;
import com.evvevik.protocol.message.response.ResponseParser;
import com.evvevik.protocol.session.Session;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class ServerConnection implements NewsListener,
		MessageListener {
	private static ServerConnection instance;
	/**
	 * Keyed by byte, so registering a second listener under the same key replaces the first one.
	 */
	private ConcurrentHashMap<Byte, StatusListener> handlers = null;
	private InputStream input = null;
	private OutputStream output = null;
	private Socket socket = null;
	private StreamReader reader = null;
	private Thread readerThread = null;
	/**
	 * Set by resume and left true until clearResumed, so a caller can poll it and then acknowledge
	 * it.
	 */
	private boolean resumed = false;
	private boolean suspended = false;
	private boolean connected = false;
	private Handler handler = null;
	private Runnable connectTask = null;
	/**
	 * Package-visible so that ConnectTask can read these fields for the login call; nothing in
	 * this class assigns them.
	 */
	String loginId = null;
	String loginPassword = null;
	boolean autoLogin = false;
	String language = null;
	String secondaryPassword = null;
	String clientReference = null;
	/** Set by RequestSender.login; until then the session key waits in pendingSessionKey. */
	boolean loginReady = false;
	private ResponseParser pendingSessionKey = null;
	private boolean stopped = false;	//for exit

	private ServerConnection() {
		this.handlers = new ConcurrentHashMap<Byte, StatusListener>();
		ListenerRegistry.getInstance().registerNews((byte) 1, this);
		ListenerRegistry.getInstance().registerMessage((byte) 1, this);
		this.handler = new ConnectionHandler(this);
		ConnectionMonitor.getInstance().addHandler(this.handler);
		this.connectTask = new ConnectTask(this);
	}

	public void stop() {
		// Nothing here clears this flag, so once it is set onNews and onMessage ignore every later
		// callback.
		this.stopped = true;
	}

	public static ServerConnection getInstance() {
		if (instance == null) {
			// The constructor registers listeners, so the first call also hooks this object into
			// ListenerRegistry and ConnectionMonitor.
			instance = new ServerConnection();
		}
		return instance;
	}

	public void registerHandler(byte key, StatusListener handler) {
		this.handlers.put(Byte.valueOf(key), handler);
	}

	public void unregisterHandler(byte key) {
		this.handlers.remove(Byte.valueOf(key));
	}

	public void connect() throws AyersException {
		// Tearing down first means a reconnect never leaves an older reader thread or stream open
		// alongside the new ones.
		disconnect();
		synchronized (this) {
			// Clearing these under the lock drops any session key held from an earlier connection,
			// and holdSessionKey keeps the next key again until loginReady is set.
			this.loginReady = false;
			this.pendingSessionKey = null;
		}

		try {
			this.socket = new Socket();
			InetSocketAddress address = new InetSocketAddress(Config.host,
					Config.port);
			// Config.timeoutMillis bounds only the connect step; no read timeout is set on the
			// socket.
			this.socket.connect(address, Config.timeoutMillis);
			this.input = new BufferedInputStream(this.socket.getInputStream(),
					10960);
			this.output = new BufferedOutputStream(
					this.socket.getOutputStream(), 10960);
			this.reader = new StreamReader(this.input);
			this.readerThread = new Thread(this.reader);
			this.readerThread.start();
			// connected becomes true only after the reader thread has started. Any failure leaves
			// it false and throws the default AyersException from ResultCache in place of the
			// original exception.
			this.connected = true;
		} catch (UnknownHostException localUnknownHostException) {
			localUnknownHostException.printStackTrace();
			this.connected = false;
			throw ResultCache.getInstance().getResultsForDefault();
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
			this.connected = false;
			throw ResultCache.getInstance().getResultsForDefault();
		} catch (Exception localException) {
			localException.printStackTrace();
			this.connected = false;
			throw ResultCache.getInstance().getResultsForDefault();
		}
	}

	public void disconnect() {
		// Cleared before anything is closed, so isConnected already reports false while teardown
		// runs.
		this.connected = false;
		RequestSender.getInstance().stopSyncThread();
		RequestSender.getInstance().stopNewsThread();
		if (this.reader != null) {
			this.reader.stop();
			this.reader = null;
		}
		if (this.readerThread != null) {
			// The reader is stopped and its thread interrupted so that it ends its loop. Close
			// errors are ignored because the connection is being dropped either way.
			this.readerThread.interrupt();
			this.readerThread = null;
		}
		if (this.input != null) {
			try {
				this.input.close();
			} catch (IOException localIOException1) {
			}
			this.input = null;
		}
		if (this.output != null) {
			try {
				this.output.close();
			} catch (IOException localIOException2) {
			}
			this.output = null;
		}
	}

	/**
	 * Synchronized like suspend and resume, so a loss notification pass never interleaves with a
	 * suspend or resume pass.
	 */
	public synchronized void notifyConnectionLost() {
		this.connected = false;
		Iterator<Byte> localIterator = this.handlers.keySet().iterator();
		while (localIterator.hasNext()) {
			Byte localByte = (Byte) localIterator.next();
			((StatusListener) this.handlers.get(localByte)).onError();
		}
		RequestSender.getInstance().stopNewsThread();
		RequestSender.getInstance().stopSyncThread();
	}

	public synchronized void suspend() {
		// Listeners receive onStop2 on suspend and onStart2 on resume, in the map's iteration
		// order.
		this.suspended = true;
		Iterator<Byte> localIterator = this.handlers.keySet().iterator();
		while (localIterator.hasNext()) {
			Byte localByte = (Byte) localIterator.next();
			((StatusListener) this.handlers.get(localByte)).onStop2();
		}
	}

	public synchronized void resume() {
		this.suspended = false;
		this.resumed = true;
		Iterator<Byte> localIterator = this.handlers.keySet().iterator();
		while (localIterator.hasNext()) {
			Byte localByte = (Byte) localIterator.next();
			((StatusListener) this.handlers.get(localByte)).onStart2();
		}
	}

	public OutputStream getOutputStream() {
		return this.output;
	}

	public boolean isResumed() {
		return this.resumed;
	}

	public void clearResumed() {
		this.resumed = false;
	}

	public boolean isSuspended() {
		return this.suspended;
	}

	public boolean isConnected() {
		return this.connected;
	}

	@Override
	public void onNews(LoginResponse loginCredential) {
		// Runs when a login news response is dispatched. A failure in setServer is swallowed so
		// that the ticket and session key are still stored, and the method ends by suspending all
		// listeners.
		if (!this.stopped) {
		    AppConfig.getInstance().setLoginId(loginCredential.getLoginId());
		    try {
				AppConfig.getInstance().setServer(loginCredential.getServer());
			} catch (Exception e) {
			}
		    AppConfig.getInstance().setTicket(loginCredential.getTicket());
		    AppConfig.getInstance().setSessionKey(loginCredential.getSessionKey());
		    
		    RequestSender.getInstance().startNewsThread();
		    suspend();
		}
	}

	/**
	 * The session key answers the login, so it is kept back until RequestSender.login has stored the
	 * login details; true when it was kept.
	 */
	public synchronized boolean holdSessionKey(ResponseParser sessionKey) {
		// Returns true and keeps only the latest key while loginReady is false, so a second call
		// before login replaces the key held earlier.
		if (!this.loginReady) {
			this.pendingSessionKey = sessionKey;
			return true;
		}
		return false;
	}

	void sendPendingLogin() {
		ResponseParser pending;
		// The key is taken and cleared under the lock but dispatched outside it, so it is
		// delivered at most once and onMessage runs without this monitor held.
		synchronized (this) {
			pending = this.pendingSessionKey;
			this.pendingSessionKey = null;
		}
		if (pending != null) {
			ListenerRegistry.getInstance().dispatchMessage(pending);
		}
	}

	@Override
	public void onMessage(ResponseParser localResponseParser) {
		if (!this.stopped) {
			// The dispatched message's text becomes the session id before the sync thread starts
			// using it.
			Session.getInstance().setSessionId(localResponseParser.getText());
		
			RequestSender.getInstance().startSyncThread();
	
			// The four branches differ only in their LoginRequest arguments. Secure mode passes
			// the isSecure value and the AppConfig ticket, while the other mode passes false and
			// an empty ticket. A non-null clientReference is added as the last argument.
			if (AppConfig.getInstance().isSecure()) {
	    		// secure
				if (this.clientReference != null) {
					RequestSender.getInstance();
					boolean secure = AppConfig.getInstance().isSecure();
					String ticket = AppConfig.getInstance().getTicket();
					String reference = this.clientReference;
					// connected is read on the singleton. When the socket is not up the request is
					// dropped with a log line; otherwise a SendTask on a new thread writes the
					// encoded request to output.
					if (getInstance().connected) {
						AppConfig config = AppConfig.getInstance();
						LoginRequest request = new LoginRequest(config.getLoginId(),
								config.getPassword(), secure, ticket,
								Config.language, reference);
						SendTask task = new SendTask(getInstance().output,
								request.encode());
						new Thread(task).start();
					} else {
						Log.e("SEND", "Connection to trading platform server is not yet established.");
					}
				}
				else {
					RequestSender.getInstance();
					boolean secure = AppConfig.getInstance().isSecure();
					String ticket = AppConfig.getInstance().getTicket();
					if (getInstance().connected) {
						AppConfig config = AppConfig.getInstance();
						LoginRequest request = new LoginRequest(config.getLoginId(),
								config.getPassword(), secure, ticket,
								Config.language);
						SendTask task = new SendTask(getInstance().output,
								request.encode());
						new Thread(task).start();
					} else {
						Log.e("SEND", "Connection to trading platform server is not yet established.");
					}
				}
	    	}
			else {
				if (this.clientReference != null) {
					RequestSender.getInstance();
					String reference = this.clientReference;
					if (getInstance().connected) {
						AppConfig config = AppConfig.getInstance();
						LoginRequest request = new LoginRequest(config.getLoginId(),
								config.getPassword(), false, "",
								Config.language, reference);
						SendTask task = new SendTask(getInstance().output,
								request.encode());
						new Thread(task).start();
					} else {
						Log.e("SEND", "Connection to trading platform server is not yet established.");
					}
				}
				else {
					RequestSender.getInstance();
					if (getInstance().connected) {
						AppConfig config = AppConfig.getInstance();
						LoginRequest request = new LoginRequest(config.getLoginId(),
								config.getPassword(), false, "",
								Config.language);
						SendTask task = new SendTask(getInstance().output,
								request.encode());
						new Thread(task).start();
					} else {
						Log.e("SEND", "Connection to trading platform server is not yet established.");
					}
				}
			}
		}
	}
}
