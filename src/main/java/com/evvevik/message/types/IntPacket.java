/*
 * Outgoing packet with caller-supplied flags and one int, using sequence 44. It has the same
 * 11-byte body layout as IdRequestPacket.
 */
package com.evvevik.message.types;

import com.evvevik.message.Packet;
import com.evvevik.stream.FrameMarkers;

import java.util.Calendar;

public final class IntPacket extends Packet {

    private int id = -1;

    public IntPacket(byte type, byte flags, int id) {
        super(type);
        unframe();

        setFlags(flags);

        this.id = id;

        setSequence((short) 44);

        // 4 (length) + 2 (sequence) + 1 (type) + 4 (id) = 11 bytes between the markers.
        this.length = FrameMarkers.startMarker.length + 4 + 2 + 1 + 4 + FrameMarkers.endMarker.length;

        // Timestamp is now plus 120000 ms.
        setTimestamp(Calendar.getInstance().getTimeInMillis() + (2 * 60 * 1000));
    }

    public final int getId() {
        return id;
    }

    @Override
    protected final void writeBody() {
        buffer.putInt(length);
        buffer.putShort(getSequence());
        buffer.put(type);
        buffer.putInt(id);
    }

    @Override
    public final String toString() {
        String str = null;

        return str;
    }
}
