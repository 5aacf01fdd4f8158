/*
 * Holds one parsed feed snapshot: the list of quotes plus feed-level text fields, each of which
 * stays null until QuoteParser sets it.
 */
package com.evvevik.gui.streamer.fx.model;

import java.util.ArrayList;

public final class ForexQuoteSet {
	
	/**
	 * This list is set only when the parser reaches the closing Root element.
	 */
	private ArrayList<ForexQuote> forexItems = null;
	private String lastUpd = null;
	private String feedHkt = null;
	private String feedGmt = null;
	private String feedEst = null;
	private String code = null;
	
	public final ArrayList<ForexQuote> getForexItems(){
		return forexItems;
	}
	
	public final String getLastUpd(){
		return lastUpd;
	}
	
	/**
	 * Stores the caller's list itself, so later changes to that list show through this set.
	 */
	public final void setForexItems(ArrayList<ForexQuote> forexItems){
		this.forexItems = forexItems;
	}
	
	public final void setLastUpd(String lastUpd){
		this.lastUpd = lastUpd;
	}
	
	public final void setFeedHkt(String feedHkt){
		this.feedHkt = feedHkt;
	}
	
	public final void setFeedGmt(String feedGmt){
		this.feedGmt = feedGmt;
	}
	
	public final void setFeedEst(String feedEst){
		this.feedEst = feedEst;
	}
	
	public final void setCode(String code){
		this.code = code;
	}

}
