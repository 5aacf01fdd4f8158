/*
 * Bean of one world index entry: identity strings (code, names, currency, exchange, ISIN, market,
 * status, region, description, website), open, high, low, close, volume and turnover as floats,
 * and a long timestamp. All of them are set through setters without checks.
 */
package com.evvevik.quote.model;

/**
 * One world index of the world index list (100004).
 */
public final class IndexQuote {

	private String code;
	private String shortName;
	private String currency;
	private String exchangeCode;
	/**
	 * Stored as given; it is not checked against the ISIN format.
	 */
	private String isin;
	private String market;
	private String status;
	private String region;
	private String description;
	private float open;
	private float high;
	private float low;
	private float close;
	/**
	 * Floats keep about seven significant digits, so a turnover of 1234567891 is stored as
	 * 1234567936.
	 */
	private float volume;
	private float turnover;
	/**
	 * A long with no unit or epoch fixed here.
	 */
	private long timestamp;
	private String website;

	public void setCode(String code) {
		this.code = code;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setExchangeCode(String exchangeCode) {
		this.exchangeCode = exchangeCode;
	}

	public void setIsin(String isin) {
		this.isin = isin;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public void setVolume(float volume) {
		this.volume = volume;
	}

	public void setTurnover(float turnover) {
		this.turnover = turnover;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setWebsite(String website) {
		this.website = website;
	}
}
