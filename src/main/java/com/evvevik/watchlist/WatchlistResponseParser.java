/*
 * The base of SAX handlers for watchlist answers: subclasses set resultCode while parsing, and
 * getCount exposes it.
 */
package com.evvevik.watchlist;

import com.evvevik.d.xml.BaseXmlHandler;

/**
 * A SAX handler of the watchlist service's answers: parse returns what the subclass put in
 * result, and getCount the RES code it read.
 */
public abstract class WatchlistResponseParser extends BaseXmlHandler {

	/** The RES value of the answer (0 means done); null until read. */
	protected Integer resultCode = null;

	/**
	 * Stays null when the answer has no RES, so callers must check before unboxing.
	 */
	public final Integer getCount() {
		return resultCode;
	}
}
