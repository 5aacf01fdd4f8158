/*
 * Serializable value object for one market tick: identifier, kind, timestamp, price, side, flag,
 * low, high and volume, each with a plain setter and no validation. Identifier through flag can
 * also be read back, while low, high and volume are write-only here.
 */
package com.evvevik.g.model;

import java.io.Serializable;

/**
 * Represents a market tick
 */
public final class Tick implements Serializable
{
    //Attributes
    private int id = -1;
    private short kind = -1;
    private long timestamp = -1;
    private float price = -1;
    /**
     * Side defaults to a space and flag to the char default of zero, while the numeric fields
     * start at -1 until set.
     */
    private char side = ' ';
    private char flag;
    private float low = -1;
    private float high = -1;
    private int volume = -1;



    public Tick()
    {

    }

    public final int getId()
    {
        return this.id;
    }

    public final void setId(int id)
    {
        this.id = id;
    }

    public final short getKind()
    {
        return this.kind;
    }

    public final void setKind(short kind)
    {
        this.kind = kind;
    }

    public final long getTimestamp()
    {
        return this.timestamp;
    }

    public final void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public final float getPrice()
    {
        return this.price;
    }

    public final void setPrice(float price)
    {
        this.price = price;
    }

    public final char getSide()
    {
        return this.side;
    }

    public final void setSide(char side)
    {
        this.side = side;
    }

    public final char getFlag()
    {
        return this.flag;
    }

    public final void setFlag(char flag)
    {
        this.flag = flag;
    }

    public final void setLow(float low)
    {
        this.low = low;
    }

    public final void setHigh(float high)
    {
        this.high = high;
    }

    public final void setVolume(int volume)
    {
        this.volume = volume;
    }
}
