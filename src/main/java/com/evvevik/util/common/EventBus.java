/*
 * A singleton holding two maps keyed by page id: pageActivities, used to build intents, and
 * closeListeners, which pages fill with register and empty with unregister. showPage starts an
 * activity and then closes every other registered page; notifyConfirmed closes them all. The close
 * loops run outside the lock over a copied list, so a listener can unregister itself inside
 * closeActivity without a ConcurrentModificationException.
 */
package com.evvevik.util.common;

import android.content.Context;
import android.content.Intent;

import com.evvevik.util.listener.ActivityCloseListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The page map: page ids to activity classes, and the close listener of each open page.
 * Opening a page asks every other registered page to close.
 */
public final class EventBus {

	private static EventBus instance = null;

	private HashMap<Short, Class> pageActivities = new HashMap<Short, Class>();
	private final HashMap<Short, ActivityCloseListener> closeListeners = new HashMap<Short, ActivityCloseListener>();

	private EventBus() {
	}

	public static synchronized EventBus getInstance() {
		if (instance == null) {
			instance = new EventBus();
		}
		return instance;
	}

	/**
	 * This keeps the caller's map object itself, so later registerPage calls write into it; with
	 * null, createIntent fails on get and hasPage gives false.
	 */
	public synchronized void setPageActivities(HashMap<Short, Class> pageActivities) {
		this.pageActivities = pageActivities;
	}

	public synchronized void registerPage(Short pageId, Class pageClass) {
		pageActivities.put(pageId, pageClass);
	}

	public synchronized Intent createIntent(Context context, Short pageId) {
		// An id with no class in the map hands this constructor a null class; hasPage tells
		// beforehand whether the id is mapped.
		return new Intent(context, pageActivities.get(pageId));
	}

	public synchronized Intent createIntent(Context context, short pageId) {
		// Boxes the id, so both overloads look up the same Short keys.
		return createIntent(context, Short.valueOf(pageId));
	}

	/**
	 * Starts the page's activity, then asks every other registered page to close.
	 */
	public void showPage(Context context, Short pageId) {
		Intent intent = createIntent(context, pageId);
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// isn't an activity.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		// The page being opened is skipped by its id, so a listener already registered under
		// pageId stays open.
		for (ActivityCloseListener listener : listenersExcept(pageId)) {
			listener.closeActivity();
		}
	}

	/**
	 * The user confirmed leaving the app: every registered page closes.
	 */
	public void notifyConfirmed() {
		// listenersExcept(null) excludes nothing, since id.equals(null) is false for every key.
		for (ActivityCloseListener listener : listenersExcept(null)) {
			listener.closeActivity();
		}
	}

	public synchronized void register(Short pageId, ActivityCloseListener listener) {
		// One listener per page id: registering the same id again replaces the earlier listener.
		closeListeners.put(pageId, listener);
	}

	public synchronized void unregister(Short pageId) {
		closeListeners.remove(pageId);
	}

	private synchronized ArrayList<ActivityCloseListener> listenersExcept(Short pageId) {
		ArrayList<ActivityCloseListener> others = new ArrayList<ActivityCloseListener>();
		for (Short id : closeListeners.keySet()) {
			if (!id.equals(pageId)) {
				others.add(closeListeners.get(id));
			}
		}
		return others;
	}

	/**
	 * Whether the page map has an activity for the page.
	 */
	public synchronized boolean hasPage(Short pageId) {
		return pageActivities != null && pageActivities.get(pageId) != null;
	}
}
