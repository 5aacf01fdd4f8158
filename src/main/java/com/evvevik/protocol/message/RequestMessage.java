/*
 * Base for text request messages. Subclasses append their fields to content in appendFields, and
 * build runs that step and returns the result.
 */
package com.evvevik.protocol.message;

public abstract class RequestMessage
{
  protected String content = "";

  public abstract void appendFields();

  public final byte[] toBytes()
  {
    // Converts with the platform default charset and reflects only what has been appended so far.
    return this.content.getBytes();
  }

  public final String build()
  {
    appendFields();
    return this.content;
  }
}
