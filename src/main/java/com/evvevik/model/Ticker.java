/*
 * Holds one price record: code, name, sector, market and currency strings, plus open, high, low,
 * close, bid, ask and volume as floats. Each is set by its own setter without checks.
 */
package com.evvevik.model;

/**
 * One metal price (100013).
 */
public final class Ticker {

	private String code;
	private String name;
	private String sector;
	private String market;
	private String currency;
	private float open;
	private float high;
	private float low;
	private float close;
	private float bid;
	private float ask;
	/**
	 * Kept as a float, whose 24-bit mantissa rounds large counts: a volume of 123456789 is stored
	 * as 123456792.
	 */
	private float volume;

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSector(String sector) {
		this.sector = sector;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setOpen(float open) {
		this.open = open;
	}

	public void setHigh(float high) {
		this.high = high;
	}

	public void setLow(float low) {
		this.low = low;
	}

	public void setClose(float close) {
		this.close = close;
	}

	public void setBid(float bid) {
		this.bid = bid;
	}

	public void setAsk(float ask) {
		this.ask = ask;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}
}
