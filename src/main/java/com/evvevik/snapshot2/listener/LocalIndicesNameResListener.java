package com.evvevik.snapshot2.listener;

/** A listener kind the response and error registries keep; they call no method on it. */
public interface LocalIndicesNameResListener {
}
