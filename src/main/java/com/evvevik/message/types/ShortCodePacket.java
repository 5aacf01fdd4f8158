/*
 * Outgoing packet pairing a short code with an int id under sequence 997. Unlike the other types,
 * it writes no type byte and sets no timestamp.
 */
package com.evvevik.message.types;

import com.evvevik.message.Packet;
import com.evvevik.stream.FrameMarkers;

public final class ShortCodePacket extends Packet {

    private int id = -1;
    private short code = -1;

    public ShortCodePacket(byte type, byte flags, short code, int id) {
        super(type);
        unframe();

        setFlags(flags);
        setSequence((short) 997);

        this.id = id;
        this.code = code;

        // framed is false after unframe(), so both marker lengths are counted: start + 4+2+2+4 +
        // end, which is 12 body bytes.
        this.length = (framed == true) ? 0 : FrameMarkers.startMarker.length;
        this.length += 4 + 2 + 2 + 4 + ((framed == true) ? 0 : FrameMarkers.endMarker.length);
    }

    @Override
    protected final void writeBody() {
        buffer.putInt(length);
        buffer.putShort(getSequence());
        buffer.putShort(code);
        buffer.putInt(id);
    }

    @Override
    public final String toString() {
        String str = null;

        return str;
    }
}
