/*
 * Holds one trade's price, timestamp and quantity; the fields have no initializers, so they read
 * 0.0, 0 and 0 until set.
 */
package com.evvevik.model;

public final class TradeTick
{
    private double price;
    private long timestamp;
    private int quantity;

    public final void setPrice(double price)
    {
        this.price = price;
    }

    public final void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public final void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }

}
