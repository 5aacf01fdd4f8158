package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.f.manager.MarketCodeRegistry;

final class ShaRefreshTask implements Runnable {

	final AccountListTab parent;

	ShaRefreshTask(AccountListTab tab) {
		this.parent = tab;
	}

	@Override
	public final void run() {
		this.parent.buildRows("SH-A");
		// After the SH-A rows are rebuilt, "MT_CCOG" or "MT_CIIS_6_ST" starts periodic refresh
		// and takes precedence. "MT_CIIS_6_SS" or "MT_CIIS_6_DL" refreshes once. With none of
		// these, nothing is refreshed.
		if ((MarketCodeRegistry.getInstance().getOtherCodes()
				.contains("MT_CCOG"))
				|| (MarketCodeRegistry.getInstance().getOtherCodes()
						.contains("MT_CIIS_6_ST")))
			this.parent.startPeriodicRefresh();
		else if ((MarketCodeRegistry.getInstance().getOtherCodes()
				.contains("MT_CIIS_6_SS"))
				|| (MarketCodeRegistry.getInstance().getOtherCodes()
						.contains("MT_CIIS_6_DL")))
			this.parent.runRefreshOnce();
	}
}
