/*
 * Runs on the snapshot trade page: restores ashareTradePanel's copy and clears the page. Then, if
 * the session store holds a copy-price object, or failing that a web one, it restores that copy
 * and selects the ASHARE_TRADE tab.
 */
package com.evvevik.ayers.tradepage.activity;

import com.evvevik.util.common.SessionStore;


final class SnapshotCopyPriceTask implements Runnable {
	SnapshotCopyPriceTask(AyersSnapshotTradePage snapshotTradePage) {
		page = snapshotTradePage;
	}
	
	@Override
	public final void run(){
		page.ashareTradePanel.restoreCopy();
		page.onClear();
		Object obj = SessionStore.getInstance().get("ASHARE_TRADE_COPY_PRICE_OBJ");
		if ( obj != null) {
			page.ashareTradePanel.restoreCopy();
			page.tabHost.setCurrentTabByTag("ASHARE_TRADE");
		}
		else if(SessionStore.getInstance().get("ASHARE_TRADE_COPY_PRICE_OBJ_FROM_WEB")!=null)
    	{
			page.ashareTradePanel.restoreWebCopy();
			page.tabHost.setCurrentTabByTag("ASHARE_TRADE");
    	}
	}
	
	final AyersSnapshotTradePage page;
}
