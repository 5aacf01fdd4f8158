/*
 * Maps message type attribute values to integer codes. ResponseParser switches on these values and
 * handles only 1000, stored for session_key.
 */
package com.evvevik.protocol.messagetypes;

import java.util.HashMap;

public final class MessageTypes
{
  public static final HashMap<String, Integer> messageCodes = new HashMap<>();

  static
  {
    messageCodes.put("session_key", 1000);
    messageCodes.put("multi_login", -2);
  }
}
