/*
 * Interface with no methods, whose instances MessageDispatcher keeps in sessionHandlers.
 */
package com.evvevik.callback;

public interface SessionListener {
}
