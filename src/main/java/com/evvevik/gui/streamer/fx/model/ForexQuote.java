/*
 * Holds the text fields of one forex item. Each field starts null and stays null until its setter
 * is called, so every getter returns null for an element the feed did not carry; only the names in
 * four languages and the bid and ask can be read back.
 */
package com.evvevik.gui.streamer.fx.model;

/**
 * One Forex item of the forex feed. QuoteParser sets the element texts; the page reads the name in
 * the user's language (Desp = English, ChiDesp = traditional Chinese, CnDesp = simplified Chinese,
 * JpDesp = Japanese) and the bid and ask.
 */
public final class ForexQuote {

	/**
	 * Set through setSymbol; like prevClose and the high and low fields below, it has no getter.
	 */
	private String symbol = null;
	private String desp = null;
	private String chiDesp = null;
	private String cnDesp = null;
	private String jpDesp = null;
	private String bid = null;
	private String ask = null;
	private String prevClose = null;
	private String bidHigh = null;
	private String bidLow = null;
	private String askHigh = null;
	private String askLow = null;

	/**
	 * The English name; null until setDesp has run.
	 */
	public final String getNameEn(){
		return desp;
	}

	public final String getNameTc(){
		return chiDesp;
	}

	public final String getNameCn(){
		return cnDesp;
	}

	public final String getNameJp(){
		return jpDesp;
	}

	public final String getBid(){
		return bid;
	}

	public final String getAsk(){
		return ask;
	}

	public final void setSymbol(String symbol){
		this.symbol = symbol;
	}

	public final void setDesp(String desp){
		this.desp = desp;
	}

	public final void setChiDesp(String chiDesp){
		this.chiDesp = chiDesp;
	}

	public final void setCnDesp(String cnDesp){
		this.cnDesp = cnDesp;
	}

	public final void setJpDesp(String jpDesp){
		this.jpDesp = jpDesp;
	}

	public final void setBid(String bid){
		this.bid = bid;
	}

	public final void setAsk(String ask){
		this.ask = ask;
	}

	public final void setPrevClose(String prevClose){
		this.prevClose = prevClose;
	}

	public final void setBidHigh(String bidHigh){
		this.bidHigh = bidHigh;
	}

	public final void setBidLow(String bidLow){
		this.bidLow = bidLow;
	}

	public final void setAskHigh(String askHigh){
		this.askHigh = askHigh;
	}

	public final void setAskLow(String askLow){
		this.askLow = askLow;
	}
}
