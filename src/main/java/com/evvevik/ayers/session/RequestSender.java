/*
 * Builds outgoing requests and writes them to the server connection's output stream. Each send
 * method first checks ServerConnection.isConnected; when connected it encodes a request object and
 * hands the bytes to a SendTask run on a new thread, otherwise it only logs an error and drops the
 * request. Sends therefore return before the write happens, and two sends made back to back are
 * not bound to reach the stream in call order. The instance also owns two heartbeat runnables and
 * login; login and sendAccountMessage store the login id and token in AppConfig, and the
 * service-request senders read them back.
 */
package com.evvevik.ayers.session;

import android.util.Log;

import com.evvevik.ayers.config.Config;
import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.ayers.message.request.BasicRequest;
import com.evvevik.ayers.message.request.GeneralRequest;
import com.evvevik.ayers.message.request.OrderRequest;
import com.evvevik.ayers.message.request.ProxyRequest;
import com.evvevik.ayers.message.request.QueryRequest;
import com.evvevik.ayers.message.request.SecondPasswordRequest;
import com.evvevik.ayers.message.request.ServiceRequest;
import com.evvevik.ayers.network.HeartbeatSender;
import com.evvevik.ayers.network.SendTask;
import com.evvevik.protocol.heartbeat.Heartbeat;
import com.evvevik.protocol.message.account.AccountMessage;

public final class RequestSender {
    
    private static RequestSender instance;
    
    /**
     * Heartbeat that writes to the connection's output stream; it is null until startSyncThread
     * first runs while connected, and null again after stopSyncThread.
     */
    private Heartbeat syncHeartbeat;
    /**
     * HeartbeatSender for the news thread, with the same lifecycle: null until started, null again
     * after stop.
     */
    private HeartbeatSender newsHeartbeat;
    
    public RequestSender() {
        syncHeartbeat = null;
        newsHeartbeat = null;
    }
    
    /**
     * Lazily creates the instance that holds the heartbeats and serves login and
     * sendSecondPassword; the static send methods need no instance.
     */
    public static RequestSender getInstance() {
        if (RequestSender.instance == null) {
            RequestSender.instance = new RequestSender();
        }
        return RequestSender.instance;
    }
    
    public final void startSyncThread() {
        if (ServerConnection.getInstance().isConnected()) {
            
            // After stopSyncThread the field is null, so the next start builds a Heartbeat on the
            // current stream; without a stop in between, the existing object has its start called
            // and is run on a new thread.
            if (syncHeartbeat == null) {
                syncHeartbeat = new Heartbeat(ServerConnection.getInstance().getOutputStream());
            } else {
                syncHeartbeat.start();
            }
            
            new Thread(syncHeartbeat).start();
    
        } else {
            Log.e("SEND", "Connection to trading platform server is not yet established.");
        }
    }
    
    public final void stopSyncThread() {
        // Dropping the reference means the next startSyncThread creates a fresh Heartbeat rather
        // than restarting this one.
        if (syncHeartbeat != null) {
            syncHeartbeat.stop();
            syncHeartbeat = null;
        }
    }
    
    public final void startNewsThread() {
        if (ServerConnection.getInstance().isConnected()) {
            
            // Follows startSyncThread, except that a kept sender is resumed rather than started
            // and its constructor takes no stream.
            if (newsHeartbeat == null) {
                newsHeartbeat = new HeartbeatSender();
            } else {
                newsHeartbeat.resume();
            }
            
            new Thread(newsHeartbeat).start();
    
        } else {
            Log.e("SEND", "Connection to trading platform server is not yet established.");
        }
    }
    
    public final void stopNewsThread() {
        if (newsHeartbeat != null) {
            newsHeartbeat.stop();
            newsHeartbeat = null;
        }
    }
    
    public static void sendAccountMessage(String loginName, String loginPassword, String loginCharset, boolean loginSecure, String ticket) {
        if (ServerConnection.getInstance().isConnected()) {
			// These AppConfig updates sit inside the connected branch, so when the connection is
			// down nothing is stored and nothing is sent.
			AppConfig config = AppConfig.getInstance();
			config.setTicket(ticket);
			config.setSecure(loginSecure);
			config.setLoginId(loginName);
			config.setPassword(loginPassword);
			config.setCharset(loginCharset);
			// The token is set to the login name, and the session key to Config.networkType.
			config.setToken(loginName);
			config.setSessionKey(Config.networkType);
            // Only the login id goes into the AccountMessage; the other values stay in AppConfig
            // for later requests such as sendOrderRequest.
            AccountMessage request = new AccountMessage(config.getLoginId());
            SendTask send = new SendTask(ServerConnection.getInstance().getOutputStream(), request.toBytes());
            new Thread(send).start();
        }
        else {
            Log.e("SEND", "Connection to trading platform server is not yet established.");
        }
    }

    /**
     * Sends a new order without a hold/release condition for the logged-in account.
     */
    public static void sendOrder(boolean buy, String exchangeCode, String productCode, String orderType, float price, long qty, final String reference) {
    	if (ServerConnection.getInstance().isConnected()) {
    		// price (a float) and qty (a long) go to OrderRequest unchanged, and OrderRequest does
    		// the encoding.
    		OrderRequest request = new OrderRequest(buy, exchangeCode, productCode, orderType, price, qty, reference);
    		SendTask send = new SendTask(ServerConnection.getInstance().getOutputStream(), request.encode());
    		new Thread(send).start();
    	}
    	else {
    		Log.e("SEND", "Connection to trading platform server is not yet established.");
    	}
    }
    
    public static void sendRequest(String param) {
    	if (ServerConnection.getInstance().isConnected()) {
    		GeneralRequest request = new GeneralRequest(param);
    		SendTask send = new SendTask(ServerConnection.getInstance().getOutputStream(), request.encode());
    		new Thread(send).start();
    	}
    	else {
    		Log.e("SEND", "Connection to trading platform server is not yet established.");
    	}
    }
    
    public static void sendQuery(String param) {
    	if (ServerConnection.getInstance().isConnected()) {
    		// ListenerRegistry.dispatchMarker calls this with an empty string while trade
    		// listeners are registered.
    		QueryRequest request = new QueryRequest(param);
    		SendTask send = new SendTask(ServerConnection.getInstance().getOutputStream(), request.encode());
    		new Thread(send).start();
    	}
    	else {
    		Log.e("SEND", "Connection to trading platform server is not yet established.");
    	}
    }
    
    public static void sendBasicRequest() {
    	if (ServerConnection.getInstance().isConnected()) {
    		// Takes no parameters; ListenerRegistry.dispatchMarker calls it while quote listeners
    		// are registered.
    		BasicRequest request = new BasicRequest();
    		SendTask send = new SendTask(ServerConnection.getInstance().getOutputStream(), request.encode());
    		new Thread(send).start();
    	}
    	else {
    		Log.e("SEND", "Connection to trading platform server is not yet established.");
    	}
    }
    
    public static void sendOrderRequest(String protocol, String param) {
        if (ServerConnection.getInstance().isConnected()) {
			AppConfig config = AppConfig.getInstance();
			// Uses the login id and token last stored in AppConfig, with secure off, an empty
			// session key and null in the slot where the other overloads put protocol; protocol
			// and param therefore land in the two positions the other overloads fill with param1
			// and param2.
			ServiceRequest request = new ServiceRequest(config.getLoginId(), config.getToken(), false, "", Config.networkType, null, protocol, param);
			SendTask send = new SendTask(ServerConnection.getInstance().getOutputStream(), request.encode());
			new Thread(send).start();
        }
        else {
            Log.e("SEND", "Connection to trading platform server is not yet established.");
        }
    }
    
    public static void sendOrderRequest(String protocol, String param1, String param2) {
        if (ServerConnection.getInstance().isConnected()) {
			AppConfig config = AppConfig.getInstance();
			// Like the two-argument overload, this fixes secure to false and the session key to an
			// empty string.
			ServiceRequest request = new ServiceRequest(config.getLoginId(), config.getToken(), false, "", Config.networkType, protocol, param1, param2);
			SendTask send = new SendTask(ServerConnection.getInstance().getOutputStream(), request.encode());
			new Thread(send).start();
        }
        else {
            Log.e("SEND", "Connection to trading platform server is not yet established.");
        }
    }
    
    public static void sendOrderRequest(boolean isSecure, String sessionKey, String protocol, String param1, String param2) {
        if (ServerConnection.getInstance().isConnected()) {
			AppConfig config = AppConfig.getInstance();
			// This is the only overload that lets the caller choose secure and the session key.
			ServiceRequest request = new ServiceRequest(config.getLoginId(), config.getToken(), isSecure, sessionKey, Config.networkType, protocol, param1, param2);
			SendTask send = new SendTask(ServerConnection.getInstance().getOutputStream(), request.encode());
			new Thread(send).start();
        }
        else {
            Log.e("SEND", "Connection to trading platform server is not yet established.");
        }
    }
    
    public static void changePassword(String oldPassword, String newPassword) {
        if (ServerConnection.getInstance().isConnected()) {
			// Saves the new password into AppConfig before sending.
			AppConfig.getInstance().setNewPassword(newPassword);
			// The new password stays in AppConfig even if the send fails, because the write
			// happens later on its own thread.
			ProxyRequest request = new ProxyRequest(oldPassword, newPassword);
			SendTask send = new SendTask(ServerConnection.getInstance().getOutputStream(), request.encode());
			new Thread(send).start();
        }
        else {
            Log.e("SEND", "Connection to trading platform server is not yet established.");
        }
    }
	

    /**
     * Keeps the login details for the login request, which goes out once the server's session key
     * has arrived (at once when it came before this call).
     */
    public final void login(String loginId, String password, String language, boolean autoLogin, String clientReference) {
        ServerConnection connection = ServerConnection.getInstance();
        // All fields, loginReady among them, are written while holding the connection's monitor,
        // so code that also locks the connection sees the whole set together; Config.language is a
        // shared static and is changed for every user of Config.
        synchronized (connection) {
            AppConfig config = AppConfig.getInstance();
            config.setLoginId(loginId);
            config.setToken(loginId);
            config.setPassword(password);
            Config.language = language;
            connection.loginId = loginId;
            connection.loginPassword = password;
            connection.autoLogin = autoLogin;
            connection.language = language;
            connection.clientReference = clientReference;
            connection.loginReady = true;
        }
        // Runs after the lock is released; sendPendingLogin decides whether the login can be sent
        // now.
        connection.sendPendingLogin();
    }

    /**
     * 1404: asks for the second-password question (token NO_SECOND_PWD) or sends the answer.
     */
    public final void sendSecondPassword(boolean secure, String ticket, String clientReference, String token, String answer) {
        if (ServerConnection.getInstance().isConnected()) {
            SecondPasswordRequest request = new SecondPasswordRequest(AppConfig.getInstance().getLoginId(), secure, ticket, clientReference, token, answer);
            SendTask send = new SendTask(ServerConnection.getInstance().getOutputStream(), request.encode());
            new Thread(send).start();
        }
        else {
            Log.e("SEND", "Connection to trading platform server is not yet established.");
        }
    }

    public final void sendSecondPassword(String clientReference, String token, String answer) {
        // Defaults secure to false and the ticket to null.
        sendSecondPassword(false, null, clientReference, token, answer);
    }

    public final void sendSecondPassword(String token, String answer) {
        // Also leaves clientReference null.
        sendSecondPassword(false, null, null, token, answer);
    }
}
