/*
 * Listener interface that ResponseListenerRegistry invokes with an AccountSession for balance
 * delivery.
 */
package com.evvevik.callbacks;

import com.evvevik.quote.xml.AccountSession;

public interface BalanceCallback {
    public void onBalance(AccountSession account);
}
