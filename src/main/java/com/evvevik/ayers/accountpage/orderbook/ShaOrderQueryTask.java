/*
 * Sends one extended quote request for a PriceListTab when run, passing SessionManager's broker
 * id, quote user id and getTgt value, the language code for the tab's priceType, and its codes,
 * hkexTabCodes and marketCodes.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.f.manager.MarketCodeRegistry;
import com.evvevik.session.SessionManager;
import com.evvevik.dispatch.RequestDispatcher;
import com.evvevik.locale.LanguageCode;

final class ShaOrderQueryTask implements Runnable {

	final PriceListTab parent;

	ShaOrderQueryTask(PriceListTab listTab) {
		this.parent = listTab;
	}

	@Override
	public final void run() {
		// True if the registry's other codes hold "MT_CCOG" or "MT_CIIS_6_ST".
		boolean deMistResult = MarketCodeRegistry.getInstance().getOtherCodes()
				.contains("MT_CCOG")
				|| MarketCodeRegistry.getInstance().getOtherCodes()
						.contains("MT_CIIS_6_ST");
		// Both exceptions are printed and swallowed, so run ends normally.
		try {
			RequestDispatcher.getInstance().sendExtendedQuoteRequest(
					SessionManager.getInstance().getBrokerId(),
					SessionManager.getInstance().getQuoteUserId(),
					SessionManager.getInstance().getTgt(),
					LanguageCode.getInstance().codeOf(this.parent.priceType),
					this.parent.codes, this.parent.hkexTabCodes,
					deMistResult, this.parent.marketCodes);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (LibraryNotLoadedException e) {
			e.printStackTrace();
		}
	}
}
