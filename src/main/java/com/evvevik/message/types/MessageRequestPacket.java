/*
 * Outgoing request for one int id with flags 1. It writes the same 11-byte body as MessagePacket.
 */
package com.evvevik.message.types;

import com.evvevik.message.Packet;
import com.evvevik.stream.FrameMarkers;

import java.util.Calendar;

public final class MessageRequestPacket extends Packet {

    private int id = -1;

    public MessageRequestPacket(byte type, int id) {
        super(type);
        unframe();

        setFlags((byte) 1);
        setSequence((short) 22);

        this.id = id;

        this.length = FrameMarkers.startMarker.length + 4 + 2 + 1 + 4 + FrameMarkers.endMarker.length;

        // This later call replaces the 22 set above, so the sequence written is 46.
        setSequence((short) 46);
        setTimestamp(Calendar.getInstance().getTimeInMillis() + (2 * 60 * 1000));
    }

    public final int getId() {
        return id;
    }

    @Override
    protected final void writeBody() {
        // The leading int is the full allocated size, markers included.
        buffer.putInt(length);
        buffer.putShort(getSequence());
        buffer.put(type);
        buffer.putInt(id);
    }

    @Override
    public final String toString() {
        String str = "";

        str += "MESSAGE: ";

        return str;
    }
}
