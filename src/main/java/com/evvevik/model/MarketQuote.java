/*
 * Mutable holder for one instrument's market snapshot: identifying strings such as code, ISIN and
 * exchange, open/high/low/close prices, volume, turnover and a timestamp. It has setters only,
 * each storing its argument unchanged. Strings start null, float figures start at Float.NaN and
 * the timestamp starts at -1, so each unset value can be told apart from a real zero.
 */
package com.evvevik.model;

public final class MarketQuote
{
    private String code = null;
    private String shortName = null;
    private String currency = null;
    private String exchangeCode = null;
    private String isin = null;
    private String market = null;
    private String status = null;
    private String region = null;
    private String description = null;
    private String website = null;
    private float open = Float.NaN;
    private float high = Float.NaN;
    private float low = Float.NaN;
    private float close = Float.NaN;
    /**
     * Volume is a float, so counts above 2^24 lose precision: 16,777,217 is stored as 16,777,216.
     */
    private float volume = Float.NaN;
    private float turnover = Float.NaN;
    /**
     * -1 marks no timestamp yet; setTimestamp takes any long, so a real value of -1 would look
     * unset.
     */
    private long timestamp = -1;

    public final void setCode(String code)
    {
        this.code = code;
    }

    public final void setShortName(String shortName)
    {
        this.shortName = shortName;
    }

    public final void setCurrency(String currency)
    {
        this.currency = currency;
    }

    public final void setExchangeCode(String exchangeCode)
    {
        this.exchangeCode = exchangeCode;
    }

    public final void setIsin(String isin)
    {
        this.isin = isin;
    }

    public final void setOpen(float open)
    {
        this.open = open;
    }

    public final void setHigh(float high)
    {
        this.high = high;
    }

    public final void setLow(float low)
    {
        this.low = low;
    }

    public final void setClose(float close)
    {
        this.close = close;
    }

    public final void setVolume(float volume)
    {
        this.volume = volume;
    }

    public final void setTurnover(float turnover)
    {
        this.turnover = turnover;
    }

    public final void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public final void setMarket(String market)
    {
        this.market = market;
    }

    public final void setStatus(String status)
    {
        this.status = status;
    }

    public final void setRegion(String region)
    {
        this.region = region;
    }

    public final void setDescription(String description)
    {
        this.description = description;
    }

    public final void setWebsite(String website)
    {
        this.website = website;
    }

}
