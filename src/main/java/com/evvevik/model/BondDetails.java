/*
 * Mutable holder for one bond's quote: a symbol, four description strings and bid, ask, previous
 * close and high/low prices. Every price starts as Float.NaN to mark it unset. The setters store
 * values as given with no range or ordering checks, so a bidLow above bidHigh is accepted.
 */
package com.evvevik.model;

public final class BondDetails
{
    private String symbol = null;
    private String desp = null;
    private String chiDesp = null;
    private String cnDesp = null;
    private String jpDesp = null;
    /**
     * NaN never equals anything, itself included, so code testing whether a price is set must use
     * Float.isNaN(bid); bid == Float.NaN is always false.
     */
    private float bid = Float.NaN;
    private float ask = Float.NaN;
    private float prevClose = Float.NaN;
    private float bidHigh = Float.NaN;
    private float bidLow = Float.NaN;
    private float askHigh = Float.NaN;
    private float askLow = Float.NaN;

    public final void setSymbol(String symbol)
    {
        this.symbol = symbol;
    }

    public final void setDesp(String desp)
    {
        this.desp = desp;
    }

    public final void setChiDesp(String chiDesp)
    {
        this.chiDesp = chiDesp;
    }

    public final void setCnDesp(String cnDesp)
    {
        this.cnDesp = cnDesp;
    }

    public final void setJpDesp(String jpDesp)
    {
        this.jpDesp = jpDesp;
    }

    public final void setBid(float bid)
    {
        this.bid = bid;
    }

    public final void setAsk(float ask)
    {
        this.ask = ask;
    }

    public final void setPrevClose(float prevClose)
    {
        this.prevClose = prevClose;
    }

    public final void setBidHigh(float bidHigh)
    {
        this.bidHigh = bidHigh;
    }

    public final void setBidLow(float bidLow)
    {
        this.bidLow = bidLow;
    }

    public final void setAskHigh(float askHigh)
    {
        // Clean and dirty price are stored independently. Nothing here keeps askLow equal to
        // askHigh plus bidHigh.
        this.askHigh = askHigh;
    }

    public final void setAskLow(float askLow)
    {
        this.askLow = askLow;
    }

}
