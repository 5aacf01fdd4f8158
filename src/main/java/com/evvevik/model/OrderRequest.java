/*
 * Mutable holder for one order's side, identifiers, prices, quantities and submit and expire
 * times, filled through setters that store values unchecked. Unset numbers are marked by -1 for
 * the side and the times, and by Float.NaN for prices and quantities.
 */
package com.evvevik.model;

public final class OrderRequest
{
    /**
     * -1 means no side chosen yet; setOrderSide accepts any int, so which values are valid is left
     * to callers.
     */
    private int orderSide = -1;
    /**
     * orderId and clientRef have no initializer, so they default to null.
     */
    private String orderId;
    private String clientRef;
    private float price = Float.NaN;
    private float quantity = Float.NaN;
    private float stopPrice = Float.NaN;
    private float limitPrice = Float.NaN;
    private float filledQuantity = Float.NaN;
    private long submitTime = -1;
    private long expireTime = -1;

    public final void setOrderSide(int orderSide)
    {
        this.orderSide = orderSide;
    }

    public final void setOrderId(String orderId)
    {
        this.orderId = orderId;
    }

    public final void setClientRef(String clientRef)
    {
        this.clientRef = clientRef;
    }

    public final void setPrice(float price)
    {
        this.price = price;
    }

    public final void setQuantity(float quantity)
    {
        this.quantity = quantity;
    }

    public final void setStopPrice(float stopPrice)
    {
        this.stopPrice = stopPrice;
    }

    public final void setLimitPrice(float limitPrice)
    {
        this.limitPrice = limitPrice;
    }

    public final void setFilledQuantity(float filledQuantity)
    {
        this.filledQuantity = filledQuantity;
    }

    public final void setSubmitTime(long submitTime)
    {
        this.submitTime = submitTime;
    }

    public final void setExpireTime(long expireTime)
    {
        this.expireTime = expireTime;
    }

}
