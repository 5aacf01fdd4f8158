/*
 * Mutable holder for everything known about one listed security: identity and naming, status
 * flags, quote and daily prices, fundamentals, limits, option-style measures such as delta and
 * gamma, risk figures, order-book levels, trades, a depth object and a map of news items keyed by
 * Long. Numeric fields start as Float.NaN, Double.NaN or -1 and strings as null, so an unset value
 * differs from a real zero. Nearly every setter stores its argument unchecked; setName also raises
 * nameSet, and setSymbol also derives code and market. Lists, the depth object and the news map
 * are passed in and out by reference, so callers share and mutate them in place.
 */
package com.evvevik.model;

import java.util.ArrayList;
import java.util.TreeMap;

public final class SecurityInfo
{
    /**
     * The status flags start false and are changed independently by setSuspended, setHalted and
     * setDelisted, so a security can be halted and delisted at once.
     */
    private boolean suspended = false;
    private boolean halted = false;
    private boolean delisted = false;
    /**
     * Tells a name never set apart from one set to null: both leave name null, but only setName
     * raises this flag, and nothing lowers it again.
     */
    private boolean nameSet = false;
    /**
     * code and market have no setters of their own; setSymbol fills them from the symbol.
     */
    private String code = null;
    private String symbol = null;
    private String name = null;
    private String shortName = null;
    private String sector = null;
    /**
     * -1 marks an unset timestamp; this class enforces no unit or epoch.
     */
    private long timestamp = -1;
    private String isin = null;
    private String currency = null;
    private boolean active = false;
    private String remark = null;
    /**
     * Float price fields start at Float.NaN. NaN is unequal to everything, itself included, so
     * test them with Float.isNaN; arithmetic with an unset value, such as high - low, also yields
     * NaN.
     */
    private float high = Float.NaN;
    private float low = Float.NaN;
    private float open = Float.NaN;
    private float close = Float.NaN;
    private float previousClose = Float.NaN;
    private float bid = Float.NaN;
    private float ask = Float.NaN;
    private float bidVolume = Float.NaN;
    private float askVolume = Float.NaN;
    private float change = Float.NaN;
    /**
     * change and changePercent are stored as given and are not derived from lastPrice or
     * previousClose here, so callers must keep them consistent.
     */
    private float changePercent = Float.NaN;
    private float turnover = Float.NaN;
    private float vwap = Float.NaN;
    private float marketCap = Float.NaN;
    private float eps = Float.NaN;
    private float dividendYield = Float.NaN;
    private float pbRatio = Float.NaN;
    private float psRatio = Float.NaN;
    /**
     * high52w and low52w are stored unchecked and are not compared with high, low or lastPrice
     * here.
     */
    private float high52w = Float.NaN;
    private float low52w = Float.NaN;
    /**
     * lotSize is a float, so fractional lots can be stored; setLotSize also accepts zero or
     * negative values.
     */
    private float lotSize = Float.NaN;
    private float avgVolume = Float.NaN;
    /**
     * Held as a long, which keeps every digit of counts far past 2^24, where a float starts
     * rounding; -1 means unset.
     */
    private long sharesOutstanding = -1;
    /**
     * averagePrice and riskScore are doubles starting at Double.NaN, unlike the float fields
     * around them; assigning either to a float loses precision.
     */
    private double averagePrice = Double.NaN;
    private float tradeValue = Float.NaN;
    private float buyVolume = Float.NaN;
    private float sellVolume = Float.NaN;
    /**
     * Starts false, so a security counts as untradable until setTradable(true) is called.
     */
    private boolean tradable = false;
    private String exchangeCode = null;
    private float lastPrice = Float.NaN;
    private float lastChange = Float.NaN;
    private String statusText = null;
    private float minPrice = Float.NaN;
    private float maxPrice = Float.NaN;
    /**
     * lowerLimit and upperLimit, like minPrice and maxPrice, are stored unchecked; nothing here
     * keeps the lower value below the upper.
     */
    private float lowerLimit = Float.NaN;
    private float upperLimit = Float.NaN;
    private float prevVolume = Float.NaN;
    private float prevTurnover = Float.NaN;
    /**
     * tickSize is a single stored value; nothing here rounds prices to it or relates it to
     * spreadType.
     */
    private float tickSize = Float.NaN;
    private float spread = Float.NaN;
    private float marginRatio = Float.NaN;
    private String industry = null;
    private String region = null;
    private String listingDate = null;
    private String indexGroup = null;
    private String tradingHours = null;
    /**
     * The day fields are separate from open, high, low and close above; setting one group leaves
     * the other untouched.
     */
    private float dayHigh = Float.NaN;
    private float dayLow = Float.NaN;
    private float dayOpen = Float.NaN;
    private float dayClose = Float.NaN;
    /**
     * Like timestamp, -1 marks no trade time yet.
     */
    private long lastTradeTime = -1;
    private float weightedPrice = Float.NaN;
    private float settlementPrice = Float.NaN;
    private float theoreticalPrice = Float.NaN;
    private float impliedVolatility = Float.NaN;
    /**
     * The measures from delta to rho each start at NaN and are plain stored values; nothing here
     * computes them from strikePrice, impliedVolatility or a price.
     */
    private float delta = Float.NaN;
    private float gamma = Float.NaN;
    private float theta = Float.NaN;
    private float vega = Float.NaN;
    private float rho = Float.NaN;
    private float leverage = Float.NaN;
    private float strikePrice = Float.NaN;
    private float barrierLevel = Float.NaN;
    private float premium = Float.NaN;
    /**
     * intrinsicValue and timeValue are set separately, and their sum is not checked against
     * premium.
     */
    private float intrinsicValue = Float.NaN;
    private float timeValue = Float.NaN;
    private float conversionRatio = Float.NaN;
    private float multiplier = Float.NaN;
    private float openInterest = Float.NaN;
    /**
     * sortOrder, sequence and heartbeat start at -1 to mark them unset; their setters accept any
     * value, including -1 itself.
     */
    private int sortOrder = -1;
    private long sequence = -1;
    private long heartbeat = -1;
    private double riskScore = Double.NaN;
    private float beta = Float.NaN;
    private float alpha = Float.NaN;
    private float sharpe = Float.NaN;
    private float volatility = Float.NaN;
    private float drawdown = Float.NaN;
    /**
     * bidLevels, askLevels and trades start as empty lists, so an unset book reads as empty rather
     * than null.
     */
    private ArrayList<Sample> bidLevels = new ArrayList<Sample>();
    private ArrayList<Sample> askLevels = new ArrayList<Sample>();
    private ArrayList<TradeTick> trades = new ArrayList<TradeTick>();
    private String note = null;
    private String market = null;
    /**
     * Created with the object and never reassigned, since no setter exists for it.
     */
    private QuoteInfo depth = new QuoteInfo();
    /**
     * A second put under an existing key replaces the earlier item, and a null key throws
     * NullPointerException because the map uses natural Long ordering.
     */
    private TreeMap<Long, NewsItem> history = new TreeMap<Long, NewsItem>();
    private byte spreadType = -1;

    /**
     * Null on a fresh object; setSymbol fills it only when the symbol ends in .HK, .SH or .SZ.
     */
    public final String getMarket()
    {
        return this.market;
    }

    public final void setSortOrder(int sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public final String getName()
    {
        return this.name;
    }

    public final void setName(String name)
    {
        this.name = name;
        this.nameSet = true;
    }

    public final String getShortName()
    {
        return this.shortName;
    }

    public final void setShortName(String shortName)
    {
        this.shortName = shortName;
    }

    public final String getSector()
    {
        return this.sector;
    }

    public final void setSector(String sector)
    {
        this.sector = sector;
    }

    public final long getTimestamp()
    {
        return this.timestamp;
    }

    public final void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public final String getIsin()
    {
        return this.isin;
    }

    public final void setIsin(String isin)
    {
        this.isin = isin;
    }

    public final void setCurrency(String currency)
    {
        this.currency = currency;
    }

    public final boolean isActive()
    {
        return this.active;
    }

    /**
     * active and tradable are separate flags; setActive(true) does not make the security tradable.
     */
    public final void setActive(boolean active)
    {
        this.active = active;
    }

    public final String getRemark()
    {
        return this.remark;
    }

    public final void setRemark(String remark)
    {
        this.remark = remark;
    }

    public final float getHigh()
    {
        return this.high;
    }

    public final void setHigh(float high)
    {
        this.high = high;
    }

    public final float getLow()
    {
        return this.low;
    }

    public final void setLow(float low)
    {
        this.low = low;
    }

    public final void setOpen(float open)
    {
        this.open = open;
    }

    public final void setClose(float close)
    {
        this.close = close;
    }

    public final void setPreviousClose(float previousClose)
    {
        this.previousClose = previousClose;
    }

    public final void setBid(float bid)
    {
        this.bid = bid;
    }

    public final void setAsk(float ask)
    {
        this.ask = ask;
    }

    public final void setBidVolume(float bidVolume)
    {
        this.bidVolume = bidVolume;
    }

    public final void setAskVolume(float askVolume)
    {
        this.askVolume = askVolume;
    }

    public final float getChange()
    {
        return this.change;
    }

    public final void setChange(float change)
    {
        this.change = change;
    }

    public final float getChangePercent()
    {
        return this.changePercent;
    }

    public final void setChangePercent(float changePercent)
    {
        this.changePercent = changePercent;
    }

    public final void setTurnover(float turnover)
    {
        this.turnover = turnover;
    }

    public final void setVwap(float vwap)
    {
        this.vwap = vwap;
    }

    public final float getMarketCap()
    {
        return this.marketCap;
    }

    public final void setMarketCap(float marketCap)
    {
        this.marketCap = marketCap;
    }

    public final float getEps()
    {
        return this.eps;
    }

    public final void setEps(float eps)
    {
        this.eps = eps;
    }

    public final float getDividendYield()
    {
        return this.dividendYield;
    }

    public final void setDividendYield(float dividendYield)
    {
        this.dividendYield = dividendYield;
    }

    public final float getPbRatio()
    {
        return this.pbRatio;
    }

    public final void setPbRatio(float pbRatio)
    {
        this.pbRatio = pbRatio;
    }

    public final float getPsRatio()
    {
        return this.psRatio;
    }

    public final void setPsRatio(float psRatio)
    {
        this.psRatio = psRatio;
    }

    public final float getHigh52w()
    {
        return this.high52w;
    }

    public final void setHigh52w(float high52w)
    {
        this.high52w = high52w;
    }

    public final float getLow52w()
    {
        return this.low52w;
    }

    public final void setLow52w(float low52w)
    {
        this.low52w = low52w;
    }

    public final float getLotSize()
    {
        return this.lotSize;
    }

    public final void setLotSize(float lotSize)
    {
        this.lotSize = lotSize;
    }

    public final float getAvgVolume()
    {
        return this.avgVolume;
    }

    public final void setAvgVolume(float avgVolume)
    {
        this.avgVolume = avgVolume;
    }

    public final long getSharesOutstanding()
    {
        return this.sharesOutstanding;
    }

    public final void setSharesOutstanding(long sharesOutstanding)
    {
        this.sharesOutstanding = sharesOutstanding;
    }

    public final double getAveragePrice()
    {
        return this.averagePrice;
    }

    public final void setAveragePrice(double averagePrice)
    {
        this.averagePrice = averagePrice;
    }

    public final float getTradeValue()
    {
        return this.tradeValue;
    }

    public final void setTradeValue(float tradeValue)
    {
        this.tradeValue = tradeValue;
    }

    public final float getBuyVolume()
    {
        return this.buyVolume;
    }

    public final void setBuyVolume(float buyVolume)
    {
        this.buyVolume = buyVolume;
    }

    public final float getSellVolume()
    {
        return this.sellVolume;
    }

    public final void setSellVolume(float sellVolume)
    {
        this.sellVolume = sellVolume;
    }

    public final void setTradable(boolean tradable)
    {
        this.tradable = tradable;
    }

    public final String getExchangeCode()
    {
        return this.exchangeCode;
    }

    public final void setExchangeCode(String exchangeCode)
    {
        this.exchangeCode = exchangeCode;
    }

    public final float getLastPrice()
    {
        return this.lastPrice;
    }

    public final void setLastPrice(float lastPrice)
    {
        this.lastPrice = lastPrice;
    }

    public final float getLastChange()
    {
        return this.lastChange;
    }

    public final void setLastChange(float lastChange)
    {
        this.lastChange = lastChange;
    }

    public final String getStatusText()
    {
        return this.statusText;
    }

    public final void setStatusText(String statusText)
    {
        this.statusText = statusText;
    }

    public final float getMinPrice()
    {
        return this.minPrice;
    }

    public final void setMinPrice(float minPrice)
    {
        this.minPrice = minPrice;
    }

    public final float getMaxPrice()
    {
        return this.maxPrice;
    }

    public final void setMaxPrice(float maxPrice)
    {
        this.maxPrice = maxPrice;
    }

    public final float getLowerLimit()
    {
        return this.lowerLimit;
    }

    public final void setLowerLimit(float lowerLimit)
    {
        this.lowerLimit = lowerLimit;
    }

    public final float getUpperLimit()
    {
        return this.upperLimit;
    }

    public final void setUpperLimit(float upperLimit)
    {
        this.upperLimit = upperLimit;
    }

    public final float getPrevVolume()
    {
        return this.prevVolume;
    }

    public final void setPrevVolume(float prevVolume)
    {
        this.prevVolume = prevVolume;
    }

    public final float getPrevTurnover()
    {
        return this.prevTurnover;
    }

    public final void setPrevTurnover(float prevTurnover)
    {
        this.prevTurnover = prevTurnover;
    }

    public final float getTickSize()
    {
        return this.tickSize;
    }

    public final void setTickSize(float tickSize)
    {
        this.tickSize = tickSize;
    }

    /**
     * Returns the stored spread, which is not recomputed from bid and ask: after setBid(10.0f) and
     * setAsk(10.5f) it still reads NaN unless setSpread was called.
     */
    public final float getSpread()
    {
        return this.spread;
    }

    public final void setSpread(float spread)
    {
        this.spread = spread;
    }

    public final void setMarginRatio(float marginRatio)
    {
        this.marginRatio = marginRatio;
    }

    public final void setIndustry(String industry)
    {
        this.industry = industry;
    }

    public final void setRegion(String region)
    {
        this.region = region;
    }

    public final void setListingDate(String listingDate)
    {
        this.listingDate = listingDate;
    }

    public final String getIndexGroup()
    {
        return this.indexGroup;
    }

    public final void setIndexGroup(String indexGroup)
    {
        this.indexGroup = indexGroup;
    }

    public final void setTradingHours(String tradingHours)
    {
        this.tradingHours = tradingHours;
    }

    public final float getDayHigh()
    {
        return this.dayHigh;
    }

    public final void setDayLow(float dayLow)
    {
        this.dayLow = dayLow;
    }

    public final void setDayOpen(float dayOpen)
    {
        this.dayOpen = dayOpen;
    }

    public final float getDayClose()
    {
        return this.dayClose;
    }

    public final void setDayClose(float dayClose)
    {
        this.dayClose = dayClose;
    }

    public final long getLastTradeTime()
    {
        return this.lastTradeTime;
    }

    public final void setLastTradeTime(long lastTradeTime)
    {
        this.lastTradeTime = lastTradeTime;
    }

    public final float getWeightedPrice()
    {
        return this.weightedPrice;
    }

    public final void setWeightedPrice(float weightedPrice)
    {
        this.weightedPrice = weightedPrice;
    }

    public final void setSettlementPrice(float settlementPrice)
    {
        this.settlementPrice = settlementPrice;
    }

    public final void setTheoreticalPrice(float theoreticalPrice)
    {
        this.theoreticalPrice = theoreticalPrice;
    }

    public final float getImpliedVolatility()
    {
        return this.impliedVolatility;
    }

    public final void setImpliedVolatility(float impliedVolatility)
    {
        this.impliedVolatility = impliedVolatility;
    }

    public final float getDelta()
    {
        return this.delta;
    }

    public final void setDelta(float delta)
    {
        this.delta = delta;
    }

    public final float getGamma()
    {
        return this.gamma;
    }

    public final void setGamma(float gamma)
    {
        this.gamma = gamma;
    }

    public final float getTheta()
    {
        return this.theta;
    }

    public final void setTheta(float theta)
    {
        this.theta = theta;
    }

    public final float getVega()
    {
        return this.vega;
    }

    public final void setVega(float vega)
    {
        this.vega = vega;
    }

    public final float getRho()
    {
        return this.rho;
    }

    public final void setRho(float rho)
    {
        this.rho = rho;
    }

    public final float getLeverage()
    {
        return this.leverage;
    }

    public final void setLeverage(float leverage)
    {
        this.leverage = leverage;
    }

    public final float getStrikePrice()
    {
        return this.strikePrice;
    }

    public final void setStrikePrice(float strikePrice)
    {
        this.strikePrice = strikePrice;
    }

    public final void setBarrierLevel(float barrierLevel)
    {
        this.barrierLevel = barrierLevel;
    }

    public final float getPremium()
    {
        return this.premium;
    }

    public final void setPremium(float premium)
    {
        this.premium = premium;
    }

    public final float getIntrinsicValue()
    {
        return this.intrinsicValue;
    }

    public final void setIntrinsicValue(float intrinsicValue)
    {
        this.intrinsicValue = intrinsicValue;
    }

    public final float getTimeValue()
    {
        return this.timeValue;
    }

    public final void setTimeValue(float timeValue)
    {
        this.timeValue = timeValue;
    }

    public final float getConversionRatio()
    {
        return this.conversionRatio;
    }

    public final void setConversionRatio(float conversionRatio)
    {
        this.conversionRatio = conversionRatio;
    }

    public final float getMultiplier()
    {
        return this.multiplier;
    }

    public final void setMultiplier(float multiplier)
    {
        this.multiplier = multiplier;
    }

    public final void setOpenInterest(float openInterest)
    {
        this.openInterest = openInterest;
    }

    public final long getSequence()
    {
        return this.sequence;
    }

    /**
     * Stores the value without checking order, so a sequence lower than the current one is
     * accepted.
     */
    public final void setSequence(long sequence)
    {
        this.sequence = sequence;
    }

    public final long getHeartbeat()
    {
        return this.heartbeat;
    }

    public final void setHeartbeat(long heartbeat)
    {
        this.heartbeat = heartbeat;
    }

    public final double getRiskScore()
    {
        return this.riskScore;
    }

    public final void setRiskScore(double riskScore)
    {
        this.riskScore = riskScore;
    }

    public final float getBeta()
    {
        return this.beta;
    }

    public final void setBeta(float beta)
    {
        this.beta = beta;
    }

    public final float getAlpha()
    {
        return this.alpha;
    }

    public final void setAlpha(float alpha)
    {
        this.alpha = alpha;
    }

    public final float getSharpe()
    {
        return this.sharpe;
    }

    public final void setSharpe(float sharpe)
    {
        this.sharpe = sharpe;
    }

    public final float getVolatility()
    {
        return this.volatility;
    }

    public final void setVolatility(float volatility)
    {
        this.volatility = volatility;
    }

    public final float getDrawdown()
    {
        return this.drawdown;
    }

    public final void setDrawdown(float drawdown)
    {
        this.drawdown = drawdown;
    }

    /**
     * This setter and setAskLevels and setTrades keep the caller's list itself, not a copy, so
     * later changes the caller makes show up here; passing null replaces the empty default with
     * null.
     */
    public final void setBidLevels(ArrayList<Sample> bidLevels)
    {
        this.bidLevels = bidLevels;
    }

    public final void setAskLevels(ArrayList<Sample> askLevels)
    {
        this.askLevels = askLevels;
    }

    public final void setTrades(ArrayList<TradeTick> trades)
    {
        this.trades = trades;
    }

    public final String getNote()
    {
        return this.note;
    }

    public final void setNote(String note)
    {
        this.note = note;
    }

    public final String getCode()
    {
        return this.code;
    }

    /**
     * Stores symbol first, then takes the market from a trailing .HK, .SH or .SZ: "0700.HK" gives
     * market "HK" and code "0700", and "600000.SZ" gives "SZ" and "600000". Matching is
     * case-sensitive, so "0700.hk" becomes the whole code. A null symbol is stored and then throws
     * NullPointerException at endsWith.
     */
    public final void setSymbol(String symbol)
    {
        this.symbol = symbol;

        // Split a known exchange suffix off the symbol into market and code
        if (symbol.endsWith(".HK"))
        {
            this.market = "HK";
            // endsWith has already placed the suffix at the end, so lastIndexOf finds that final
            // occurrence: "A.HK.HK" yields code "A.HK".
            this.code = symbol.substring(0, symbol.lastIndexOf(".HK"));
        }
        else if (symbol.endsWith(".SH"))
        {
            this.market = "SH";
            this.code = symbol.substring(0, symbol.lastIndexOf(".SH"));
        }
        else if (symbol.endsWith(".SZ"))
        {
            this.market = "SZ";
            this.code = symbol.substring(0, symbol.lastIndexOf(".SZ"));
        }
        else
        {
            // Only code changes on this path, so market keeps whatever an earlier suffixed symbol
            // set: setSymbol("0700.HK") then setSymbol("XYZ") leaves market "HK".
            this.code = symbol;
        }
    }

    public final String getSymbol()
    {
        return this.symbol;
    }

    /**
     * Returns the internal object itself, so changes a caller makes through it alter this
     * SecurityInfo.
     */
    public final QuoteInfo getDepth()
    {
        return this.depth;
    }

    /**
     * Hands out the live map: entries the caller adds or removes change this object's history, and
     * iteration runs in ascending key order.
     */
    public final TreeMap<Long, NewsItem> getHistory()
    {
        return this.history;
    }

    public final void setSuspended(boolean suspended)
    {
        this.suspended = suspended;
    }

    public final void setDelisted(boolean delisted)
    {
        this.delisted = delisted;
    }

    public final void setHalted(boolean halted)
    {
        this.halted = halted;
    }

    public final float getOpen()
    {
        return this.open;
    }

    public final float getPreviousClose()
    {
        return this.previousClose;
    }

    /**
     * Returns Float.NaN until setBid is called; bid is not linked to bidLevels, so the two can
     * disagree.
     */
    public final float getBid()
    {
        return this.bid;
    }

    public final float getAsk()
    {
        return this.ask;
    }

    public final float getTurnover()
    {
        return this.turnover;
    }

    /**
     * Reports only the suspended flag; halted and delisted are kept separately and do not make
     * this true.
     */
    public final boolean isSuspended()
    {
        return this.suspended;
    }

    /**
     * The tick table of the price ladder (SpreadType), -1 until set.
     */
    public final byte getSpreadType()
    {
        return this.spreadType;
    }

    public final void setSpreadType(byte spreadType)
    {
        this.spreadType = spreadType;
    }
}
