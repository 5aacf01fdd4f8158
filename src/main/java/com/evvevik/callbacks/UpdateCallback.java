/*
 * Listener interface that ResponseListenerRegistry.dispatchUpdate and sendUpdate invoke with an
 * AccountSession.
 */
package com.evvevik.callbacks;

import com.evvevik.quote.xml.AccountSession;

public interface UpdateCallback {
    public void onUpdate(AccountSession account);
}
