/*
 * Callback receiving a success flag, a multi flag, a long stamp and a message.
 */
package com.evvevik.ayers.tradepage.callbacks;

public interface OrderSubmitListener
{
    public void onOrderSubmitted(boolean success, boolean multi, long packetTs, String message);
}
