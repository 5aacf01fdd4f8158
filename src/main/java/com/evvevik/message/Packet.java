/*
 * Base for outgoing packets. A subclass constructor sets the type, sequence, flags and exact byte
 * length, then toBuffer allocates that many bytes, wraps the writeBody output in FrameMarkers
 * bytes and caches the flipped result.
 */
package com.evvevik.message;

import com.evvevik.stream.FrameMarkers;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class Packet {

    protected byte type = 0;
    private short sequence = 0;

    /**
     * Markers are written only while this is false; it starts false and unframe() keeps it false.
     */
    protected boolean framed = false;
    private byte priority = 4;

    private byte flags = 1;
    private long timestamp = 0;
    private boolean encrypted = false;

    protected int length = 0;
    protected ByteBuffer buffer = null;

    public Packet(byte type) {
        this.type = type;
    }

    public final void setSequence(short sequence) {
        this.sequence = sequence;
    }

    public final short getSequence() {
        return sequence;
    }

    public final void unframe() {
        framed = false;
    }

    public final void setFlags(byte flags) {
        this.flags = flags;
    }

    public final byte getFlags() {
        return flags;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final byte getType() {
        return type;
    }

    /**
     * Builds the buffer once and returns the same instance afterwards, so its position reflects
     * any earlier reads. The length must equal the marker bytes plus everything writeBody puts, or
     * a put past capacity throws BufferOverflowException.
     */
    public final ByteBuffer toBuffer() {
        if (null == buffer) {
            buffer = ByteBuffer.allocate(length);

            if (false == framed)
                buffer.put(FrameMarkers.startMarker);

            writeBody();

            if (false == framed)
                buffer.put(FrameMarkers.endMarker);

            ((Buffer) buffer).flip();
        }

        return buffer;
    }

    /**
     * Custom packets should implement this to build the body of their packet
     */

    protected abstract void writeBody();
}
