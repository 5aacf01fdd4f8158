/*
 * Callback interface whose single method takes a ResponseParser.
 */
package com.evvevik.protocol.listener;

import com.evvevik.protocol.message.response.ResponseParser;

public abstract interface MessageListener
{
  public abstract void onMessage(ResponseParser parser);
}
