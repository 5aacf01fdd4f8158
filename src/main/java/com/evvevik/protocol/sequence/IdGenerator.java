/*
 * Issues sequence ids from one counter shared by all instances, and keeps a per-instance map of
 * string keys to ints. Callers reach it through getInstance.
 */
package com.evvevik.protocol.sequence;

import java.util.concurrent.ConcurrentHashMap;

public final class IdGenerator
{
  private static IdGenerator instance = null;
  private static int counter = 1;
  private ConcurrentHashMap<String, Integer> values = null;

  public IdGenerator()
  {
    this.values = new ConcurrentHashMap<>();
  }

  public static IdGenerator getInstance()
  {
    if (instance == null)
      instance = new IdGenerator();
    return instance;
  }

  // Returns the next id, wrapping back to 1 once the counter reaches 100000000
  public final synchronized int nextId()
  {
    int id;
    // Ids run from 1 up to 99999999. A call that finds the counter at 100000000 returns 1 and
    // resets the counter.
    if (counter < 100000000)
    {
      id = counter;
      counter = id + 1;
    }
    else
    {
      id = 1;
      counter = 1;
    }
    return id;
  }

  public final synchronized void putValue(String key, int value)
  {
    this.values.put(key, value);
  }

  public final synchronized int getValue(String key)
  {
    // The key must have been stored with putValue first, because unboxing the null from an absent
    // key throws NullPointerException.
    return this.values.get(key).intValue();
  }
}
