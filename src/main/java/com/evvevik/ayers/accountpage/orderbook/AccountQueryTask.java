/*
 * Sends one extended quote request when run, combining the broker id, quote user id and getTgt
 * value from SessionManager, the language code for the parent's pageType, and the parent's
 * subscribed codes, trade types and market types.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.f.manager.MarketCodeRegistry;
import com.evvevik.session.SessionManager;
import com.evvevik.dispatch.RequestDispatcher;
import com.evvevik.locale.LanguageCode;

final class AccountQueryTask implements Runnable {

	final AccountListTab parent;

	AccountQueryTask(AccountListTab tab) {
		parent = tab;
	}

	@Override
	public final void run() {
		// True when the registry's other codes contain "MT_CCOG" or "MT_CIIS_6_ST".
		boolean deMistResult = MarketCodeRegistry.getInstance().getOtherCodes()
				.contains("MT_CCOG")
				|| MarketCodeRegistry.getInstance().getOtherCodes()
						.contains("MT_CIIS_6_ST");
		// Either exception is only printed, and run then returns normally.
		try {
			RequestDispatcher.getInstance().sendExtendedQuoteRequest(
					SessionManager.getInstance().getBrokerId(),
					SessionManager.getInstance().getQuoteUserId(),
					SessionManager.getInstance().getTgt(),
					LanguageCode.getInstance().codeOf(parent.pageType),
					parent.subscribedCodes, parent.tradeTypes, deMistResult,
					parent.marketTypes);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (LibraryNotLoadedException e) {
			e.printStackTrace();
		}
	}
}
