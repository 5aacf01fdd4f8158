/*
 * Outgoing packet carrying one int value and a one-byte mode. The enabled flag is not written as a
 * field; it only selects the sequence number, 34 when true and 37 when false.
 */
package com.evvevik.message.types;

import com.evvevik.message.Packet;
import com.evvevik.stream.FrameMarkers;

import java.util.Calendar;

public final class BooleanFlagPacket extends Packet {

    private int value = -1;
    private byte mode = -1;
    private boolean enabled = true;

    public BooleanFlagPacket(byte type, boolean enabled, int value, byte mode) {
        super(type);
        unframe();

        setFlags((byte) 1);
        this.enabled = enabled;

        if (enabled)
            setSequence((short) 34);
        else
            setSequence((short) 37);

        this.value = value;
        this.mode = mode;

        // 4+2+1+1+4 = 12 body bytes (length, sequence, type, mode, value), plus marker bytes.
        this.length = FrameMarkers.startMarker.length + 4 + 2 + 1 + 1 + 4 + FrameMarkers.endMarker.length;

        // Timestamp two minutes ahead: now plus 120000 ms.
        setTimestamp(Calendar.getInstance().getTimeInMillis() + (2 * 60 * 1000));
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final int getValue() {
        return value;
    }

    @Override
    protected final void writeBody() {
        buffer.putInt(length);
        buffer.putShort(getSequence());
        buffer.put(type);
        buffer.put(mode);
        buffer.putInt(value);
    }

    @Override
    public final String toString() {
        String str = null;

        return str;
    }
}
