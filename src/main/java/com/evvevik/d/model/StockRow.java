/*
 * Holds every field one quote can carry for a single instrument: identity, prices, volumes,
 * indicator values, share data, contract fields such as strike and expDate, and the underlying's
 * price. Each field has its own setter and most have getters. Nothing is computed except getCode,
 * which strips the suffix from symbol. Unset fields are marked by their type: empty strings, -1
 * for int, long and byte fields, 0x00 for chars and NaN for floats, so a reader can tell a missing
 * value from a real zero.
 */
package com.evvevik.d.model;

public final class StockRow {

	/**
	 * Strings start as empty text, so getters return null only if a setter stored null; getCode
	 * also copes with a null symbol.
	 */
	private String symbol = "";
	private String name = "";
	private String input = "";
	/**
	 * 0x00 is the unset value for stockType; any other char is stored as given, with no check
	 * against a fixed set.
	 */
	private char stockType = 0x00;
	/**
	 * lotSize is an int starting at -1, so code reading it has to treat a negative value as unset
	 * rather than as a quantity.
	 */
	private int lotSize = -1;
	private String currency = "";
	private boolean suspended = false;

	/**
	 * Float fields start at NaN. Test them with Float.isNaN: NaN compares unequal to everything,
	 * itself included, and any sum or difference with NaN is NaN, so high minus low is NaN while
	 * either one is unset.
	 */
	private float monthHigh = Float.NaN;
	private float monthLow = Float.NaN;
	private float weekHigh52 = Float.NaN;
	private float weekLow52 = Float.NaN;
	/**
	 * -1 marks spreadType as unset; as a byte, any stored type lies in -128 to 127.
	 */
	private byte spreadType = -1;
	/**
	 * The update time is kept as text; nothing here parses it or checks its format.
	 */
	private String lastUpdate = "";
	private float last = Float.NaN;
	private float bid = Float.NaN;
	private float ask = Float.NaN;
	private float previousClose = Float.NaN;
	private float open = Float.NaN;
	private float high = Float.NaN;
	private float low = Float.NaN;
	/**
	 * Volume and turnover are long, so totals past 2,147,483,647 (the int limit) fit; -1 marks
	 * them unset, so a real zero volume stays distinguishable.
	 */
	private long volume = -1;
	private long turnover = -1;
	/**
	 * change and pctChange are stored separately from last and previousClose, and nothing here
	 * derives one from the others. For example, last 10.5 and previousClose 10.0 do not set change
	 * to 0.5, so the values can disagree if they are set from different inputs.
	 */
	private float change = Float.NaN;
	private float pctChange = Float.NaN;
	private float avgPrice = Float.NaN;
	private float bidSpread = Float.NaN;
	private float askSpread = Float.NaN;
	/**
	 * iev is a long and iep a float, matching the long volume fields and the float price fields.
	 */
	private long iev = -1;
	private float iep = Float.NaN;
	/**
	 * Each indicator field is independent: setting one never touches another, so a row may carry
	 * sma10 while sma20 stays NaN.
	 */
	private float volatility30 = Float.NaN;
	private float volatility120 = Float.NaN;
	private float volatility250 = Float.NaN;
	private float stc10 = Float.NaN;
	private float stc14 = Float.NaN;
	private float stc20 = Float.NaN;
	private float sma10 = Float.NaN;
	private float sma20 = Float.NaN;
	private float sma50 = Float.NaN;
	private float sma100 = Float.NaN;
	private float sma250 = Float.NaN;
	private float rsi9 = Float.NaN;
	private float rsi10 = Float.NaN;
	private float rsi14 = Float.NaN;
	private float rsi20 = Float.NaN;
	private float macd817 = Float.NaN;
	private float macd1225 = Float.NaN;
	private float macd1226 = Float.NaN;
	/**
	 * authShares, sharesIssued and marketCap are stored as given; marketCap is not computed from
	 * sharesIssued and a price.
	 */
	private long authShares = -1;
	private long sharesIssued = -1;
	private long marketCap = -1;
	/**
	 * nav, yield, pe, eps and dps are separate inputs; pe is not recomputed from last and eps.
	 */
	private float nav = Float.NaN;
	private float yield = Float.NaN;
	private float pe = Float.NaN;
	private float eps = Float.NaN;
	private float dps = Float.NaN;
	/**
	 * callOrPut uses the same 0x00 unset value as stockType.
	 */
	private char callOrPut = 0x00;
	/**
	 * expDate is text, like lastUpdate, and is stored without parsing.
	 */
	private String expDate = "";
	private float strike = Float.NaN;

	private float callPrice = Float.NaN;
	private String issuer = "";
	/**
	 * Ratio and percent fields such as entitlementRatio and outstandingPct are stored exactly as
	 * given, with no scaling, so the unit is whatever the caller supplied.
	 */
	private float entitlementRatio = Float.NaN;
	private float outstandingPct = Float.NaN;
	private float premium = Float.NaN;
	private float gearing = Float.NaN;
	private float impVol = Float.NaN;
	private float delta = Float.NaN;

	private float effGearing = Float.NaN;
	private float moneyness = Float.NaN;
	private float spotPrice = Float.NaN;

	/**
	 * The underlying is held as plain values, not as a link to another StockRow, so these fields
	 * do not follow changes to that instrument's own row.
	 */
	private String underlyingCode = "";
	private String underlyingDesp = "";
	private float underlyingPrice = Float.NaN;
	private float underlyingChange = Float.NaN;
	private float underlyingPctChange = Float.NaN;

	/**
	 * Accessors are plain reads and writes: no setter validates, clamps or rejects NaN, negatives
	 * or null, and none sends a change notification.
	 */
	public final String getSymbol() {
		return symbol;
	}
	public final void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public final String getName() {
		return name;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final String getInput() {
		return input;
	}
	public final void setInput(String input) {
		this.input = input;
	}
	public final char getStockType() {
		return stockType;
	}
	public final void setStockType(char stockType) {
		this.stockType = stockType;
	}
	public final int getLotSize() {
		return lotSize;
	}
	public final void setLotSize(int lotSize) {
		this.lotSize = lotSize;
	}
	public final String getCurrency() {
		return currency;
	}
	public final void setCurrency(String currency) {
		this.currency = currency;
	}
	public final boolean isSuspended() {
		return suspended;
	}
	public final void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}
	/**
	 * The month and 52-week highs and lows are stored as given; nothing checks that a high is at
	 * least its low or that the day's high and low fall inside them.
	 */
	public final float getMonthHigh() {
		return monthHigh;
	}
	public final void setMonthHigh(float monthHigh) {
		this.monthHigh = monthHigh;
	}
	public final float getMonthLow() {
		return monthLow;
	}
	public final void setMonthLow(float monthLow) {
		this.monthLow = monthLow;
	}
	public final float getWeekHigh52() {
		return weekHigh52;
	}
	public final void setWeekHigh52(float weekHigh52) {
		this.weekHigh52 = weekHigh52;
	}
	public final float getWeekLow52() {
		return weekLow52;
	}
	public final void setWeekLow52(float weekLow52) {
		this.weekLow52 = weekLow52;
	}
	public final byte getSpreadType() {
		return spreadType;
	}
	public final void setSpreadType(byte spreadType) {
		this.spreadType = spreadType;
	}
	public final String getLastUpdate() {
		return lastUpdate;
	}
	public final void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	/**
	 * getLastPrice and setLastPrice read and write the field last; the accessor name differs from
	 * the field name.
	 */
	public final float getLastPrice() {
		return last;
	}
	public final void setLastPrice(float last) {
		this.last = last;
	}
	public final float getBid() {
		return bid;
	}
	public final void setBid(float bid) {
		this.bid = bid;
	}
	public final float getAsk() {
		return ask;
	}
	public final void setAsk(float ask) {
		this.ask = ask;
	}
	public final float getPreviousClose() {
		return previousClose;
	}
	public final void setPreviousClose(float previousClose) {
		this.previousClose = previousClose;
	}
	public final float getOpen() {
		return open;
	}
	public final void setOpen(float open) {
		this.open = open;
	}
	public final float getHigh() {
		return high;
	}
	public final void setHigh(float high) {
		this.high = high;
	}
	public final float getLow() {
		return low;
	}
	public final void setLow(float low) {
		this.low = low;
	}
	public final long getVolume() {
		return volume;
	}
	public final void setVolume(long volume) {
		this.volume = volume;
	}
	public final long getTurnover() {
		return turnover;
	}
	public final void setTurnover(long turnover) {
		this.turnover = turnover;
	}
	public final float getChange() {
		return change;
	}
	public final void setChange(float change) {
		this.change = change;
	}
	/**
	 * The percent accessors map to pctChange and return it exactly as stored.
	 */
	public final float getChangePercent() {
		return pctChange;
	}
	public final void setChangePercent(float pctChange) {
		this.pctChange = pctChange;
	}
	public final float getAvgPrice() {
		return avgPrice;
	}
	public final void setAvgPrice(float avgPrice) {
		this.avgPrice = avgPrice;
	}
	public final float getBidSpread() {
		return bidSpread;
	}
	public final void setBidSpread(float bidSpread) {
		this.bidSpread = bidSpread;
	}
	public final float getAskSpread() {
		return askSpread;
	}
	public final void setAskSpread(float askSpread) {
		this.askSpread = askSpread;
	}
	/**
	 * getIev returns -1 when unset, unlike the NaN of getIep, so each needs its own test.
	 */
	public final long getIev() {
		return iev;
	}
	public final void setIev(long iev) {
		this.iev = iev;
	}
	public final float getIep() {
		return iep;
	}
	public final void setIep(float iep) {
		this.iep = iep;
	}
	public final float getVolatility30() {
		return volatility30;
	}
	public final void setVolatility30(float volatility30) {
		this.volatility30 = volatility30;
	}
	public final void setVolatility120(float volatility120) {
		this.volatility120 = volatility120;
	}
	public final void setVolatility250(float volatility250) {
		this.volatility250 = volatility250;
	}
	public final float getStc10() {
		return stc10;
	}
	public final void setStc10(float stc10) {
		this.stc10 = stc10;
	}
	public final float getStc14() {
		return stc14;
	}
	public final void setStc14(float stc14) {
		this.stc14 = stc14;
	}
	public final float getStc20() {
		return stc20;
	}
	public final void setStc20(float stc20) {
		this.stc20 = stc20;
	}
	public final float getSma10() {
		return sma10;
	}
	public final void setSma10(float sma10) {
		this.sma10 = sma10;
	}
	public final float getSma20() {
		return sma20;
	}
	public final void setSma20(float sma20) {
		this.sma20 = sma20;
	}
	public final float getSma50() {
		return sma50;
	}
	public final void setSma50(float sma50) {
		this.sma50 = sma50;
	}
	public final float getSma100() {
		return sma100;
	}
	public final void setSma100(float sma100) {
		this.sma100 = sma100;
	}
	public final float getSma250() {
		return sma250;
	}
	public final void setSma250(float sma250) {
		this.sma250 = sma250;
	}
	public final void setRsi9(float rsi9) {
		this.rsi9 = rsi9;
	}
	public final float getRsi10() {
		return rsi10;
	}
	public final void setRsi10(float rsi10) {
		this.rsi10 = rsi10;
	}
	public final float getRsi14() {
		return rsi14;
	}
	public final void setRsi14(float rsi14) {
		this.rsi14 = rsi14;
	}
	public final float getRsi20() {
		return rsi20;
	}
	public final void setRsi20(float rsi20) {
		this.rsi20 = rsi20;
	}
	public final float getMacd817() {
		return macd817;
	}
	public final void setMacd817(float macd817) {
		this.macd817 = macd817;
	}
	public final float getMacd1225() {
		return macd1225;
	}
	public final void setMacd1225(float macd1225) {
		this.macd1225 = macd1225;
	}
	public final void setMacd1226(float macd1226) {
		this.macd1226 = macd1226;
	}
	public final long getAuthShares() {
		return authShares;
	}
	public final void setAuthShares(long authShares) {
		this.authShares = authShares;
	}
	public final long getSharesIssued() {
		return sharesIssued;
	}
	public final void setSharesIssued(long sharesIssued) {
		this.sharesIssued = sharesIssued;
	}
	public final long getMarketCap() {
		return marketCap;
	}
	public final void setMarketCap(long marketCap) {
		this.marketCap = marketCap;
	}
	public final float getNav() {
		return nav;
	}
	public final void setNav(float nav) {
		this.nav = nav;
	}
	public final float getYield() {
		return yield;
	}
	public final void setYield(float yield) {
		this.yield = yield;
	}
	public final float getPe() {
		return pe;
	}
	public final void setPe(float pe) {
		this.pe = pe;
	}
	public final float getEps() {
		return eps;
	}
	public final void setEps(float eps) {
		this.eps = eps;
	}
	public final float getDps() {
		return dps;
	}
	public final void setDps(float dps) {
		this.dps = dps;
	}
	public final void setCallOrPut(char callOrPut) {
		this.callOrPut = callOrPut;
	}
	public final String getExpDate() {
		return expDate;
	}
	public final void setExpDate(String expDate) {
		this.expDate = expDate;
	}
	public final float getStrike() {
		return strike;
	}
	public final void setStrike(float strike) {
		this.strike = strike;
	}
	public final float getCallPrice() {
		return callPrice;
	}
	public final void setCallPrice(float callPrice) {
		this.callPrice = callPrice;
	}
	public final String getIssuer() {
		return issuer;
	}
	public final void setIssuer(String issuer) {
		this.issuer = issuer;
	}
	public final float getEntitlementRatio() {
		return entitlementRatio;
	}
	public final void setEntitlementRatio(float entitlementRatio) {
		this.entitlementRatio = entitlementRatio;
	}
	public final float getOutstandingPct() {
		return outstandingPct;
	}
	public final void setOutstandingPct(float outstandingPct) {
		this.outstandingPct = outstandingPct;
	}
	public final float getPremium() {
		return premium;
	}
	public final void setPremium(float premium) {
		this.premium = premium;
	}
	public final float getGearing() {
		return gearing;
	}
	public final void setGearing(float gearing) {
		this.gearing = gearing;
	}
	public final float getImpVol() {
		return impVol;
	}
	public final void setImpVol(float impVol) {
		this.impVol = impVol;
	}
	public final float getDelta() {
		return delta;
	}
	public final void setDelta(float delta) {
		this.delta = delta;
	}
	public final float getEffGearing() {
		return effGearing;
	}
	public final void setEffGearing(float effGearing) {
		this.effGearing = effGearing;
	}
	public final float getMoneyness() {
		return moneyness;
	}
	public final void setMoneyness(float moneyness) {
		this.moneyness = moneyness;
	}
	public final void setSpotPrice(float spotPrice) {
		this.spotPrice = spotPrice;
	}
	public final String getUnderlyingCode() {
		return underlyingCode;
	}
	public final void setUnderlyingCode(String underlyingCode) {
		this.underlyingCode = underlyingCode;
	}
	public final void setUnderlyingDesp(String underlyingDesp) {
		this.underlyingDesp = underlyingDesp;
	}
	public final float getUnderlyingPrice() {
		return underlyingPrice;
	}
	public final void setUnderlyingPrice(float underlyingPrice) {
		this.underlyingPrice = underlyingPrice;
	}
	public final void setUnderlyingChange(float underlyingChange) {
		this.underlyingChange = underlyingChange;
	}
	public final void setUnderlyingPctChange(float underlyingPctChange) {
		this.underlyingPctChange = underlyingPctChange;
	}
	/**
	 * The symbol without its market suffix: "00005.HK" gives "00005".
	 */
	public final String getCode() {
		// A null symbol gives -1 here, so the method returns null instead of throwing.
		int dot = symbol == null ? -1 : symbol.indexOf('.');
		// Cuts at the first dot, so A.B.C gives A; a symbol that starts with a dot gives the empty
		// string, and one without a dot comes back whole.
		return dot < 0 ? symbol : symbol.substring(0, dot);
	}
}
