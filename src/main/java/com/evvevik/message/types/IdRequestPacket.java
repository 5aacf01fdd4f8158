/*
 * Outgoing request for a single int id, sent with flags 1 and sequence 40. Its 11-byte body is
 * length, sequence, type and id.
 */
package com.evvevik.message.types;

import com.evvevik.message.Packet;
import com.evvevik.stream.FrameMarkers;

import java.util.Calendar;

public final class IdRequestPacket extends Packet {

    private int id = -1;

    public IdRequestPacket(byte type, int id) {
        super(type);
        unframe();

        setFlags((byte) 1);

        this.id = id;

        setSequence((short) 40);

        // 4+2+1+4 = 11 body bytes (the written length, sequence, type byte and id), plus marker
        // bytes.
        this.length = FrameMarkers.startMarker.length + 4 + 2 + 1 + 4 + FrameMarkers.endMarker.length;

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
