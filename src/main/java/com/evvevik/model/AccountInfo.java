/*
 * Mutable holder for one account's id, branch, name, currency, display name, token and enabled
 * flag. Each setter stores its argument as given with no checks, so null or empty strings pass
 * straight through.
 */
package com.evvevik.model;

public final class AccountInfo
{
    /**
     * Every string field starts as null, so a getter returning null means its setter was never
     * called or was called with null.
     */
    private String accountId = null;
    private String branch = null;
    private String accountName = null;
    private String currency = null;
    private String displayName = null;
    private String token = null;
    /**
     * Starts false, so an account counts as disabled until setEnabled(true) is called.
     */
    private boolean enabled = false;

    public final String getAccountId()
    {
        return this.accountId;
    }

    public final void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }

    public final void setBranch(String branch)
    {
        this.branch = branch;
    }

    public final String getAccountName()
    {
        return this.accountName;
    }

    public final void setAccountName(String accountName)
    {
        this.accountName = accountName;
    }

    public final String getCurrency()
    {
        return this.currency;
    }

    public final void setCurrency(String currency)
    {
        this.currency = currency;
    }

    public final String getDisplayName()
    {
        return this.displayName;
    }

    public final void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public final void setToken(String token)
    {
        this.token = token;
    }

    public final boolean isEnabled()
    {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

}
