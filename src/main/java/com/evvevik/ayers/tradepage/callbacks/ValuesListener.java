/*
 * Callback for changes to a float price, an int quantity and a float stop price.
 */
package com.evvevik.ayers.tradepage.callbacks;

public interface ValuesListener
{
    public void onPriceChanged(float price);
    public void onQuantityChanged(int quantity);
    public void onStopPriceChanged(float stopPrice);
}
