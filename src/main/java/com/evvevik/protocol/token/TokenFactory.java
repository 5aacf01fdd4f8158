/*
 * Builds request tokens from the session id, a one-letter marker and the next IdGenerator id,
 * joined by bars, for example "abc|G|42". Before any session id is set, the token starts with
 * "null".
 */
package com.evvevik.protocol.token;

import com.evvevik.protocol.sequence.IdGenerator;
import com.evvevik.protocol.session.Session;

public final class TokenFactory
{
  /**
   * true selects the L marker, and false selects G.
   */
  public static synchronized String buildToken(boolean useLMarker)
  {
    if (useLMarker)
      return Session.getInstance().getSessionId() + "|L|" + IdGenerator.getInstance().nextId();
    return Session.getInstance().getSessionId() + "|G|" + IdGenerator.getInstance().nextId();
  }

  public static synchronized String buildPlainToken()
  {
    return Session.getInstance().getSessionId() + "|P|" + IdGenerator.getInstance().nextId();
  }
}
