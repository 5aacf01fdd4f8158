/*
 * Builds a fresh Account from AppConfig's login id on every call rather than caching one, so the
 * result follows the current login.
 */
package com.evvevik.bs.account;

import com.evvevik.ayers.config2.AppConfig;

/**
 * The trading account of the logged-in user (null before a login).
 */
public final class AccountStore {

	private static AccountStore instance;

	public static synchronized AccountStore getInstance() {
		if (instance == null) {
			instance = new AccountStore();
		}
		return instance;
	}

	public Account getAccount() {
		String loginId = AppConfig.getInstance().getLoginId();
		// A null or empty login id means there is no account.
		return loginId == null || loginId.length() == 0 ? null : new Account(loginId);
	}

	public static final class Account {
		private final String id;

		/**
		 * Package-private, so only code in this package creates accounts.
		 */
		Account(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
