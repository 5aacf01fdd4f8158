package com.evvevik.model;

/**
 * Bond figures start at NaN and text fields start null until set. Each setter stores its value as
 * given, with no range check.
 */
public final class BondDetails
{
    private String instrumentCode = null;
    private String instrumentName = null;
    private String exchange = null;
    private String issuer = null;
    private String category = null;
    private float yield = Float.NaN;
    private float duration = Float.NaN;
    private float convexity = Float.NaN;
    private float accruedInterest = Float.NaN;
    private float faceValue = Float.NaN;
    private float cleanPrice = Float.NaN;
    private float dirtyPrice = Float.NaN;

    public final void setInstrumentCode(String instrumentCode)
    {
        this.instrumentCode = instrumentCode;
    }

    public final void setInstrumentName(String instrumentName)
    {
        this.instrumentName = instrumentName;
    }

    public final void setExchange(String exchange)
    {
        this.exchange = exchange;
    }

    public final void setIssuer(String issuer)
    {
        this.issuer = issuer;
    }

    public final void setCategory(String category)
    {
        this.category = category;
    }

    public final void setYield(float yield)
    {
        this.yield = yield;
    }

    public final void setDuration(float duration)
    {
        this.duration = duration;
    }

    public final void setConvexity(float convexity)
    {
        this.convexity = convexity;
    }

    public final void setAccruedInterest(float accruedInterest)
    {
        this.accruedInterest = accruedInterest;
    }

    public final void setFaceValue(float faceValue)
    {
        this.faceValue = faceValue;
    }

    public final void setCleanPrice(float cleanPrice)
    {
        // Clean and dirty price are stored independently. Nothing here keeps dirtyPrice equal to
        // cleanPrice plus accruedInterest.
        this.cleanPrice = cleanPrice;
    }

    public final void setDirtyPrice(float dirtyPrice)
    {
        this.dirtyPrice = dirtyPrice;
    }

}
