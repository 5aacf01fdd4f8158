/*
 * Does the same as the snapshot page's copy task, on the streaming trade page. It restores
 * ashareTradePanel's copy and clears the page, then restores the session's copy-price object, or
 * else the web copy, and switches to the ASHARE_TRADE tab.
 */
package com.evvevik.ayers.tradepage.activity;

import com.evvevik.util.common.SessionStore;


final class StreamingCopyPriceTask implements Runnable {
	StreamingCopyPriceTask(AyersStreamingTradePage streamingTradePage) {
		page = streamingTradePage;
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
	
	final AyersStreamingTradePage page;
}
