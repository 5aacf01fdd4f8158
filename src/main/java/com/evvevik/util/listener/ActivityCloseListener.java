/*
 * A single-method callback that EventBus calls from showPage and notifyConfirmed.
 */
package com.evvevik.util.listener;

/**
 * A page that the page map can ask to close, e.g. when another page is opened.
 */
public interface ActivityCloseListener {

	void closeActivity();
}
