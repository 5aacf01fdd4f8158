/*
 * Sends one prepared buffer to an output stream on whichever thread runs it, and reports a failed
 * write as a disconnect of the primary or secondary connection according to mode.
 */
package com.evvevik.g.stream;

import com.evvevik.connection.ConnectionManager;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Writes a buffer to an output stream, meant to run asynchronously
 */
public final class StreamWriter implements Runnable
{
    private OutputStream output = null;
    private byte mode = 1;
    private ByteBuffer data = null;

    public StreamWriter(byte mode, OutputStream output, ByteBuffer data)
    {
        this.output = output;
        this.mode = mode;
        this.data = data;
    }


    @Override
    public final void run()
    {
        try
        {
        	// Locking on the stream keeps writers that share it from interleaving their bytes.
        	synchronized (output)
        	{
        		// Writes the buffer's remaining bytes from its backing array without moving its
        		// position.
        		output.write(data.array(), data.position(), data.remaining());
                output.flush();
			}
        }
        catch (IOException e)
        {
        	e.printStackTrace();
			if(mode == 1)
            {
                ConnectionManager.getInstance().notifyPrimaryDisconnected();
            }
            else
            {
                ConnectionManager.getInstance().notifySecondaryDisconnected();
            }
		}
    }
}
