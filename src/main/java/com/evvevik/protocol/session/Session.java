/*
 * Process-wide holder of the current session id, created on first use by getInstance.
 * ResponseParser sets the id and TokenFactory reads it.
 */
package com.evvevik.protocol.session;

public final class Session
{
  private static Session instance = null;
  private String sessionId = null;

  public static Session getInstance()
  {
    if (instance == null)
      instance = new Session();
    return instance;
  }

  public final synchronized void setSessionId(String sessionId)
  {
    this.sessionId = sessionId;
  }

  public final String getSessionId()
  {
    // Null until setSessionId is called.
    return this.sessionId;
  }
}
