package com.evvevik.gui.streamer.indices.model;

/**
 * One index row from the feed, with every value kept as the text received; nothing is parsed as a
 * number. Symbol, open, high, low and volume have setters only.
 */
public final class IndexData {

	/**
	 * As filled by IndexXmlHandler, an empty element leaves symbol, open, high, low and volume
	 * null, and the descriptions, last, change and pctChange as empty strings; a missing element
	 * leaves its field null.
	 */
	private String symbol = null;
	private String chiDesp = null;
	private String cnDesp = null;
	private String desp = null;
	private String jpDesp = null;
	private String chiShortDesp = null;
	private String cnShortDesp = null;
	private String shortDesp = null;
	private String jpShortDesp = null;
	private String last = null;
	private String change = null;
	private String pctChange = null;
	private String open = null;
	private String high = null;
	private String low = null;
	private String volume = null;
	
	/**
	 * @return the chiDesp
	 */
	public final String getChiDesp() {
		return chiDesp;
	}
	
	/**
	 * @return the cnDesp
	 */
	public final String getCnDesp() {
		return cnDesp;
	}
	
	/**
	 * @return the desp
	 */
	public final String getDesp() {
		return desp;
	}
	
	/**
	 * @return the jpDesp
	 */
	public final String getJpDesp() {
		return jpDesp;
	}
	
	/**
	 * @return the last
	 */
	public final String getLast() {
		return last;
	}
	
	/**
	 * @return the change
	 */
	public final String getChange() {
		return change;
	}
	
	/**
	 * @return the pctChange
	 */
	public final String getPctChange() {
		return pctChange;
	}

	/**
	 * @param symbol the symbol to set
	 */
	public final void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	/**
	 * @param chiDesp the chiDesp to set
	 */
	public final void setChiDesp(String chiDesp) {
		this.chiDesp = chiDesp;
	}

	/**
	 * @param cnDesp the cnDesp to set
	 */
	public final void setCnDesp(String cnDesp) {
		this.cnDesp = cnDesp;
	}

	/**
	 * @param desp the desp to set
	 */
	public final void setDesp(String desp) {
		this.desp = desp;
	}

	/**
	 * @param jpDesp the jpDesp to set
	 */
	public final void setJpDesp(String jpDesp) {
		this.jpDesp = jpDesp;
	}

	/**
	 * @param chiShortDesp the chiShortDesp to set
	 */
	public final void setChiShortDesp(String chiShortDesp) {
		this.chiShortDesp = chiShortDesp;
	}

	/**
	 * @param cnShortDesp the cnShortDesp to set
	 */
	public final void setCnShortDesp(String cnShortDesp) {
		this.cnShortDesp = cnShortDesp;
	}

	/**
	 * @param shortDesp the shortDesp to set
	 */
	public final void setShortDesp(String shortDesp) {
		this.shortDesp = shortDesp;
	}

	/**
	 * @param jpShortDesp the jpShortDesp to set
	 */
	public final void setJpShortDesp(String jpShortDesp) {
		this.jpShortDesp = jpShortDesp;
	}

	/**
	 * @param last the last to set
	 */
	public final void setLast(String last) {
		this.last = last;
	}

	/**
	 * @param change the change to set
	 */
	public final void setChange(String change) {
		this.change = change;
	}

	/**
	 * @param pctChange the pctChange to set
	 */
	public final void setPctChange(String pctChange) {
		this.pctChange = pctChange;
	}

	/**
	 * @param open the open to set
	 */
	public final void setOpen(String open) {
		this.open = open;
	}

	/**
	 * @param high the high to set
	 */
	public final void setHigh(String high) {
		this.high = high;
	}

	/**
	 * @param low the low to set
	 */
	public final void setLow(String low) {
		this.low = low;
	}

	/**
	 * @param volume the volume to set
	 */
	public final void setVolume(String volume) {
		this.volume = volume;
	}
}
