package com.evvevik.snapshot.listener;

/** A listener kind ListenerDispatcher keeps; it calls no method on it. */
public interface StockSearchListener {
}
