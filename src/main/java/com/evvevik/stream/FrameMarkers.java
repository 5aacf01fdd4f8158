/*
 * Constants only: the two-byte sequences that bracket every frame, shared by the code that reads
 * frames and the code that writes them.
 */
package com.evvevik.stream;

/**
 * The two bytes that open and close every frame of the streaming protocol, in both directions.
 * A frame is startMarker, an int length (the whole frame, both markers included), the message
 * code, the body and endMarker. Neither marker may hold 0xFF: StreamReader takes a -1 byte read
 * between frames for the end of the stream.
 */
public final class FrameMarkers {

	public static final byte[] startMarker = { (byte) 0x5A, (byte) 0xA5 };

	/**
	 * endMarker is startMarker with its two bytes swapped.
	 */
	public static final byte[] endMarker = { (byte) 0xA5, (byte) 0x5A };

	private FrameMarkers() {
	}
}
