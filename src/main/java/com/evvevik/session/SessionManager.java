/*
 * Eager singleton that holds the login values behind synchronized getters and setters, so each
 * single read or write is atomic. getPermissions reads MarketCodeRegistry without this lock.
 * stop() resets every field and clears that registry in one locked call, after which the session
 * reads as never started.
 */
package com.evvevik.session;

import com.evvevik.f.manager.MarketCodeRegistry;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The quote session of the logged-in user: broker, quote user, TGT and rights. The quote login
 * (f/manager/SessionManager) fills it; the rights are the market codes that login registers.
 */
public final class SessionManager {

	/**
	 * Created when the class loads, so getInstance needs no lock and never returns null.
	 */
	private static SessionManager instance = new SessionManager();

	private int brokerId = 0;
	private String quoteUserId = null;
	private String tgt = null;
	private String token = null;
	private String quotePassword = null;
	private String clientIp = null;
	private boolean authFlag = false;
	private boolean reconnectEnabled = false;
	private boolean started = false;
	private boolean loaded = false;
	/**
	 * The wildcard type lets setNewsGroups take a list of any element type.
	 */
	private ArrayList<?> newsGroups = new ArrayList<Object>();

	private SessionManager() {
	}

	public static SessionManager getInstance() {
		return instance;
	}

	/**
	 * The MT_* rights of the user, as the quote login registered them.
	 */
	public HashSet<String> getPermissions() {
		// Nothing is cached here: each call asks the registry, so a call after stop() sees the
		// cleared rights.
		return MarketCodeRegistry.getInstance().getMarketCodes();
	}

	public synchronized int getBrokerId() {
		return brokerId;
	}

	public synchronized void setBrokerId(int brokerId) {
		this.brokerId = brokerId;
	}

	public synchronized String getQuoteUserId() {
		return quoteUserId;
	}

	public synchronized void setQuoteUserId(String quoteUserId) {
		this.quoteUserId = quoteUserId;
	}

	public synchronized String getTgt() {
		return tgt;
	}

	public synchronized void setTgt(String tgt) {
		this.tgt = tgt;
	}

	public synchronized String getToken() {
		return token;
	}

	public synchronized void setToken(String token) {
		this.token = token;
	}

	public synchronized String getQuotePassword() {
		return quotePassword;
	}

	public synchronized void setQuotePassword(String quotePassword) {
		this.quotePassword = quotePassword;
	}

	public synchronized void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public synchronized boolean getAuthFlag() {
		return authFlag;
	}

	public synchronized void setAuthFlag(boolean authFlag) {
		this.authFlag = authFlag;
	}

	public synchronized void setReconnectEnabled(boolean reconnectEnabled) {
		this.reconnectEnabled = reconnectEnabled;
	}

	public synchronized void setNewsGroups(ArrayList<?> newsGroups) {
		this.newsGroups = newsGroups;
	}

	public synchronized void start() {
		started = true;
	}

	public synchronized void markLoaded() {
		loaded = true;
	}

	/**
	 * Ends the session: every value goes back to its empty state and the rights are cleared.
	 */
	public synchronized void stop() {
		brokerId = 0;
		quoteUserId = null;
		tgt = null;
		token = null;
		quotePassword = null;
		clientIp = null;
		authFlag = false;
		reconnectEnabled = false;
		started = false;
		loaded = false;
		// A new list replaces the old one rather than clearing it, so a list the caller passed to
		// setNewsGroups is left intact.
		newsGroups = new ArrayList<Object>();
		// The registry is cleared last, so getPermissions, which takes no lock, can still see the
		// old rights just after the fields are reset.
		MarketCodeRegistry.getInstance().clear();
	}
}
