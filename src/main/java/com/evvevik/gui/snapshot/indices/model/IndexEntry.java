/*
 * One row of index data filled in by IndexXmlParser, one setter call for each child element of an
 * Index element. Every value stays as the text from the feed, including prices and changes;
 * nothing is parsed into numbers. The parser decides what an empty element becomes. It stores null
 * for an empty Symbol, Open, High, Low or Volume, and the empty string for empty description,
 * Last, Change or PctChange elements. Callers reading these getters must therefore handle both
 * cases. A field stays null if its element never appeared.
 */
package com.evvevik.gui.snapshot.indices.model;

public final class IndexEntry {

	/**
	 * Written only by the parser; this class exposes no getter for it.
	 */
	private String symbol = null;
	private String chiDesc = null;
	private String cnDesc = null;
	private String desc = null;
	private String jpDesc = null;
	private String chiShortDesc = null;
	private String cnShortDesc = null;
	private String shortDesc = null;
	private String jpShortDesc = null;
	/**
	 * Latest value, e.g. "23145.67", kept exactly as trimmed text.
	 */
	private String last = null;
	private String change = null;
	/**
	 * Percentage change as text. Any sign or percent symbol is whatever the feed sent.
	 */
	private String pctChange = null;
	private String open = null;
	private String high = null;
	private String low = null;
	private String volume = null;

	public IndexEntry() {
		
	}

	public final String getChiDesc() {
		return chiDesc;
	}

	public final String getCnDesc() {
		return cnDesc;
	}

	public final String getDesc() {
		return desc;
	}

	public final String getJpDesc() {
		return jpDesc;
	}

	public final String getLast() {
		return last;
	}
	
	public final String getChange() {
		return this.change;
	}
	
	public final String getPctChange() {
		return this.pctChange;
	}
	
	public final void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	
	public final void setChiDesc(String chiDesc) {
		this.chiDesc = chiDesc;
	}
	
	public final void setCnDesc(String cnDesc) {
		this.cnDesc = cnDesc;
	}
	
	public final void setDesc(String desc) {
		this.desc = desc;
	}
	
	public final void setJpDesc(String jpDesc) {
		this.jpDesc = jpDesc;
	}
	
	public final void setChiShortDesc(String chiShortDesc) {
		this.chiShortDesc = chiShortDesc;
	}
	
	public final void setCnShortDesc(String cnShortDesc) {
		this.cnShortDesc = cnShortDesc;
	}
	
	public final void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}
	
	public final void setJpShortDesc(String jpShortDesc) {
		this.jpShortDesc = jpShortDesc;
	}
	
	public final void setLast(String last) {
		this.last = last;
	}
	
	public final void setChange(String change) {
		this.change = change;
	}
	
	public final void setPctChange(String pctChange) {
		this.pctChange = pctChange;
	}
	
	public final void setOpen(String open) {
		this.open = open;
	}
	
	public final void setHigh(String high) {
		this.high = high;
	}
	
	public final void setLow(String low) {
		this.low = low;
	}
	
	public final void setVolume(String volume) {
		this.volume = volume;
	}
}
