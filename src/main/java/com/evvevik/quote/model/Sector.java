package com.evvevik.quote.model;

/**
 * One sector of the top-rank sector list (100021).
 */
public final class Sector {

	private String displayName;
	private String branch;
	private String accountId;
	private String accountName;
	private String currency;
	private String token;
	private boolean enabled;

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
