/*
 * Sorts code strings into two sets by name: codes starting with MT_CIIS_, and exactly MT_A_SHARE
 * or MT_CCOG, go to otherCodes, and all others go to marketCodes.
 */
package com.evvevik.f.manager;

import java.util.HashSet;

public final class MarketCodeRegistry
{
	private static MarketCodeRegistry instance = new MarketCodeRegistry();
	
	private HashSet<String> marketCodes = null;
	private HashSet<String> otherCodes = null;
	
	private MarketCodeRegistry()
	{
		marketCodes = new HashSet<String>();
		otherCodes = new HashSet<String>();
	}
	
	public static MarketCodeRegistry getInstance()
	{
		return instance;
	}
	
	public final synchronized void addCode(final String code)
	{
		// For example, "MT_CIIS_X" and "MT_CCOG" go to otherCodes and "MT_NEWS_BUTTON" to
		// marketCodes; a null code throws.
		if (code.startsWith("MT_CIIS_") || "MT_A_SHARE".equals(code) || "MT_CCOG".equals(code)) {
			otherCodes.add(code);
		} else {
			marketCodes.add(code);
		}
	}
	
	public final synchronized void clear()
	{
		marketCodes.clear();
		otherCodes.clear();
	}
	
	/**
	 * These return the sets themselves, so callers see later adds and clears.
	 */
	public final HashSet<String> getMarketCodes() { return marketCodes; }
	public final HashSet<String> getOtherCodes() { return otherCodes; }
}
