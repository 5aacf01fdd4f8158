/*
 * Abstract base for a received packet. It holds the header values (type, sequence, version,
 * flags), a length and a ByteBuffer for subclasses, and each subclass parses its own body in
 * readBody.
 */
package com.evvevik.message;

import java.nio.ByteBuffer;

public abstract class InboundPacket {

    protected byte type = 0;
    private short sequence = 0;

    private byte version = 4;
    private byte flags = 1;

    protected int length = 0;
    protected ByteBuffer buffer = null;

    public final void setSequence(short sequence) {
        this.sequence = sequence;
    }

    public final short getSequence() {
        return sequence;
    }

    public final void setFlags(byte flags) {
        this.flags = flags;
    }

    public final byte getFlags() {
        return flags;
    }

    public final byte getType() {
        return type;
    }

    public abstract void readBody();

}
