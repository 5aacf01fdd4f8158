/*
 * The run loop is meant for its own thread. It locks the output stream around each write, so other
 * writers locking the same stream never interleave with a ping. start only sets the flag and does
 * not launch run, so once run has returned, calling start does not resume pinging.
 */
package com.evvevik.protocol.heartbeat;

import java.io.IOException;
import java.io.OutputStream;

// Writes the ping bytes to the stream every interval until stopped or a write fails
public final class Heartbeat
  implements Runnable
{
  private OutputStream output = null;
  private final byte[] pingBytes = { 109, -76, 50, 1 };
  private long intervalMillis = 0L;
  private boolean running = true;

  public Heartbeat(OutputStream output)
  {
    this.output = output;
    // Fixed at 30000 ms, 30 seconds between pings.
    this.intervalMillis = 30000L;
  }

  @Override
  public final void run()
  {
    while (this.running)
    {
      synchronized (this.output)
      {
        try
        {
          this.output.write(this.pingBytes);
          this.output.flush();
        }
        catch (IOException e)
        {
          // After a failed write the loop still sleeps once more before it exits.
          this.running = false;
          e.printStackTrace();
        }
      }
      try
      {
        Thread.sleep(this.intervalMillis);
      }
      catch (InterruptedException e)
      {
        // Interrupting the thread while it sleeps stops the loop.
        this.running = false;
      }
    }
  }

  public final void start()
  {
    this.running = true;
  }

  public final void stop()
  {
    // Takes effect at the next loop check, which can be up to one full interval later.
    this.running = false;
  }
}
