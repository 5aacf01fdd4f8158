/*
 * Runs on its own thread and owns one MessageParser, which it calls on that same thread for each
 * complete frame, so reading pauses while a message is parsed and dispatched. Any exception,
 * including end of stream or a negative length, ends the loop and reports a lost connection
 * through ServerConnection unless stop() was called first.
 */
package com.evvevik.ayers.network;

import com.evvevik.ayers.session.ServerConnection;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * <h2>StreamReader Class</h2>
 * <blockquote>
 * StreamReader class receives raw data from network and attempts to build a
 * complete message and notifies our app to parse the message.
 * <p>
 * Each message starts with a 4-byte little-endian length header, which is
 * collected in the header buffer. The message bytes are then collected in the
 * message buffer, which is enlarged when needed. When the entire message has
 * been received, the message parser receives the buffer and both buffers are
 * cleared. The process repeats until no more data is left in the read buffer.
 * Incomplete headers and messages are continued with the next read.
 * </blockquote>
 * 
 */
public final class StreamReader implements Runnable {

	/**
	 * Size of the little-endian length prefix that SendTask writes.
	 */
	private static int headerLength = 4;

	/**
	 * Count from the latest read; every offset into readBuffer is bounded by it.
	 */
	private int bytesRead = 0;

	private InputStream input = null;

	private boolean reading = true;

	// Buffer for bytes read from the stream.
	private byte[] readBuffer = new byte[10960];

	// Message buffer and its pointer.
	private ByteBuffer messageBuffer = ByteBuffer.allocate(10960);

	// Header buffer and its pointer.
	private ByteBuffer headerBuffer = ByteBuffer.allocate(4);

	// The response parser for the messages that are read from network.
	private MessageParser parser = null;

	/**
	 * Class constructor.
	 * 
	 * @param inputStream
	 *            Input stream.
	 */
	public StreamReader(InputStream inputStream) {
		this.input = inputStream;
		parser = new MessageParser();
		   
		// getInt(0) decodes the prefix with this order; ByteBuffer defaults to big-endian, which
		// would misread the length.
		headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
	}

	@Override
	public final void run() {
		while (reading) {
			try {
				// Read from the network stream.
				bytesRead = input.read(readBuffer, 0, 10960);
				
				// read returns -1 at end of stream; that and a zero count become an exception so
				// the catch ends the loop.
				if (bytesRead <= 0) {
					throw new Exception();
				}
				
				// Build a complete message and notify MessageParser to parse it.
				boolean needToRead = true;
				// The offset used to restore the operation position of the read
				// buffer.
				int bufferOffset = 0;
				// One read can hold several frames: e.g. 30 bytes holding a 4-byte header and a
				// 20-byte body leave 6 bytes, so bufferOffset becomes 30 - 6 = 24 and the loop
				// starts on the next header.
				while (needToRead) {
					// How long is left in the header buffer which is not filled,
					// limited to the bytes left in the read buffer.
					int remain2FillInHeader = Math.min(headerLength - headerBuffer.position(),
							bytesRead - bufferOffset);

					// Zero when the header was already completed by an earlier read or when this
					// read is used up.
					if (remain2FillInHeader > 0) {
						// Fill in the header
						headerBuffer.put(readBuffer, bufferOffset, remain2FillInHeader);
						bufferOffset += remain2FillInHeader;
					}

					// A complete header is in the header buffer. Fill in the
					// message buffer.
					if (headerBuffer.position() == headerLength) {
						// Total length of the message.
						int messageLength = headerBuffer.getInt(0);
						// A prefix with its high bit set decodes as negative and is treated as a
						// broken stream.
						if (messageLength < 0) {
							throw new Exception();
						}
						
						// Calculate the length of the rest message to be read.
						int remain2FillInMessage = messageLength
								- messageBuffer.position();
						
						// Bytes of the message available in this read.
						int available = Math.min(remain2FillInMessage, bytesRead - bufferOffset);
						int requiredCapacity = messageBuffer.position() + available;
						
						// Extend the message buffer if necessary.
						if (messageBuffer.capacity() < requiredCapacity) {
							// Doubles the capacity, or grows straight to the needed size if
							// larger, but never past the message length; e.g. capacity 10960,
							// position 10000 and 5000 new bytes give min(messageLength, 21920).
							// The long arithmetic keeps the doubling from overflowing int.
							int newCapacity = (int) Math.min((long) messageLength,
									Math.max((long) messageBuffer.capacity() * 2, (long) requiredCapacity));
							ByteBuffer extendBuffer = 
								ByteBuffer.allocate(newCapacity);
							
							// Extract the bytes from the old message buffer and put
							// in the new buffer.
							extendBuffer.put(messageBuffer.array(), 
									0, messageBuffer.position());
							
							messageBuffer = extendBuffer;
						}

						// The message is not complete in this read; keep the
						// bytes and wait for the next read.
						if (remain2FillInMessage > bytesRead - bufferOffset) {
							// Example: header already read, length 20, 6 body bytes in this read;
							// 20 > 6, so the 6 bytes are kept and the next read supplies the other
							// 14.
							messageBuffer.put(readBuffer, bufferOffset, bytesRead
									- bufferOffset);
							
							needToRead = false;
							continue;
						}
						
						// If there is a complete message in the receive buffer.
						messageBuffer.put(readBuffer, bufferOffset,
								remain2FillInMessage);
						
						// Start parsing the buffer.
						parser.setBuffer(messageBuffer);
						// parseBuffer copies the bytes before it returns, so both buffers can be
						// cleared and reused right after.
						parser.parseBuffer();
						
						// Reuse the buffers.
						((Buffer) messageBuffer).clear();
						((Buffer) headerBuffer).clear();
						
						// Bytes left in the read buffer after this message.
						int remainingBytes = bytesRead - bufferOffset - remain2FillInMessage;
						
						// The new bufferOffset.
						bufferOffset = bytesRead - remainingBytes;
						
						// Check if there is more data in the readBuffer.
						needToRead = (remainingBytes > 0);
					} else {
						// The header is incomplete; continue with the next read.
						needToRead = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failure after stop() has cleared the flag is not reported as a lost
				// connection.
				if (reading) {
					ServerConnection.getInstance().notifyConnectionLost();
				}
				reading = false;
			}
		}
	}

	/**
	 * Takes effect at the next loop check; a read already blocked keeps waiting until data, end of
	 * stream or an error arrives.
	 */
	public final void stop() {
		reading = false;
	}
}
