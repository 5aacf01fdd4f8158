/*
 * Blocks on an input stream, scanning byte by byte for the two-byte start marker, then reads a
 * four-byte big-endian length and the payload after it. Each complete frame is rebuilt as marker,
 * length and payload in frameBuffer and fed to one FrameDecoder, created on first use and rebound
 * for each frame. End of stream or any exception reports a disconnect of the primary or secondary
 * connection, chosen by mode, and ends the loop; stop only clears the flag checked between reads.
 */
package com.evvevik.g.stream;

import com.evvevik.connection.ConnectionManager;
import com.evvevik.stream.FrameMarkers;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Reads frames from an input stream and hands them to a frame decoder.
 */
public final class StreamReader implements Runnable
{
    //Controlling flag
    private boolean running = true;
    private InputStream input = null;
    private byte mode = 1;

    /**
     * Shared by all readers and grown when a frame exceeds the buffer, so readers created later
     * start with the larger size.
     */
    public static int bufferSize = 10960;
    private ByteBuffer frameBuffer;
    private int frameLength;

    /**
     * Constructor of the stream reader
     */
    public StreamReader(byte mode, InputStream input)
    {
        this.mode = mode;
        this.input = input;
    }



    @Override
    public final void run()
    {
    	// frameBuffer is allocated on the first run, not in the constructor.
    	if (frameBuffer == null) frameBuffer = ByteBuffer.allocate(bufferSize);

        while (running)
        {
            try
            {
            	//Read a single byte (blocking)
            	lastByte = (byte) input.read();

            	//Start of new frame?
				if (lastByte == FrameMarkers.startMarker[0])
				{
					secondByte = (byte) input.read();
					if (secondByte == FrameMarkers.startMarker[1])
					{
						//Start of new frame. Now extract the length (big endian)
						int headerRead = 0;
						// A read may return fewer bytes than asked, so this loops until all four
						// length bytes arrive; -1 means the stream ended inside the header.
						while (headerRead < 4)
						{
							int n = input.read(header, headerRead, 4 - headerRead);
							if (n < 0)
							{
								throw new EOFException();
							}
							headerRead += n;
						}
						int length;
						if (header.length < 4)
						{
							length = 0;
						}
						else
						{
							// Example: bytes 00 00 01 2C decode to 300, so the body is 300 - 6 =
							// 294 bytes.
							length = ((header[0] & 0xff) << 24) + ((header[1] & 0xff) << 16) + ((header[2] & 0xff) << 8) + (header[3] & 0xff);
						}
						frameLength = length;

						bytesRead = 0;
						bodyLength = frameLength - 2 - 4; //Minus what has already been read
						// The payload array only grows, never shrinks.
						if (bodyLength > payload.length)
						{
							//Extend the body buffer
							payload = new byte[bodyLength];
						}

						//Expand frame buffer if necessary
						if (frameLength > frameBuffer.capacity())
						{
							frameBuffer = ByteBuffer.allocate(frameLength);
							bufferSize = frameLength;
						}

						// A single read may return part of the body, so reading repeats until
						// bodyLength bytes are in.
						do
						{
							int count = input.read(payload, bytesRead, bodyLength - bytesRead);
							if (count < 0)
							{
								throw new EOFException();
							}
							bytesRead += count;
						}
						while (bytesRead < bodyLength);

						if (frameBuffer != null)
						{
							((Buffer) frameBuffer).clear();
							frameBuffer.put(FrameMarkers.startMarker);
							frameBuffer.putInt(frameLength);
							frameBuffer.put(payload, 0, bodyLength);
							((Buffer) frameBuffer).flip();
							// One decoder serves every frame of this reader; later frames only
							// rebind its source and mode.
							if (decoder == null)
							{
								decoder = new FrameDecoder(mode, frameBuffer);
							}
							else
							{
								decoder.configure(mode, frameBuffer);
							}
							// The decoder copies, parses and dispatches the frame on this thread
							// before the next read.
							decoder.feed(frameBuffer);
						}
					}
				}
				else if (lastByte == -1)
				{
				    // read returning -1 marks end of stream; the matching connection is reported
				    // as disconnected and the loop ends.
				    if (mode == 1)
                    {
                        ConnectionManager.getInstance().notifyPrimaryDisconnected();
                    }
                    else
                    {
                        ConnectionManager.getInstance().notifySecondaryDisconnected();
                    }
					break;
				}
            }
            catch (Exception e)
            {
            	e.printStackTrace();
                // A failure after stop was called ends the loop without reporting a disconnect.
                if (running)
                {
                    if (mode == 1)
                    {
                        ConnectionManager.getInstance().notifyPrimaryDisconnected();
                    }
                    else
                    {
                        ConnectionManager.getInstance().notifySecondaryDisconnected();
                    }
                }
                break;
            }
        }
    }

    /**
     * Only clears the flag; a read already blocked keeps waiting for data, end of stream or an
     * error.
     */
    public final void stop()
    {
        this.running = false;
    }

	byte lastByte = -1;
	byte secondByte = -1;
	byte[] header = new byte[4];
	/**
	 * Sized from bufferSize when the reader is created and grown per frame as needed.
	 */
	private byte[] payload = new byte[bufferSize];
	private int bytesRead = 0;
	private int bodyLength;
	/**
	 * Created for the first frame.
	 */
	private FrameDecoder decoder = null;
}
