/*
 * Outgoing request carrying a list of integer ids and an int mode. The constructor sizes the
 * buffer from the list, and writeBody emits a big-endian header followed by one int per id.
 */
package com.evvevik.message.types;

import com.evvevik.message.Packet;
import com.evvevik.stream.FrameMarkers;

import java.util.ArrayList;
import java.util.Calendar;

public final class ArrayRequestPacket extends Packet {

    private ArrayList<Integer> ids = null;
    private int count = -1;
    private int mode = -1;

    public ArrayRequestPacket(byte type, ArrayList<Integer> ids, int mode) {
        super(type);
        unframe();

        setFlags((byte) 1);
        setSequence((short) 102);

        this.mode = mode;

        this.ids = ids;
        this.count = ids.size();

        // The header is 4+2+1+4+4 = 15 bytes plus 4 per id, so three ids give 27 body bytes, plus
        // the marker lengths.
        this.length = FrameMarkers.startMarker.length + 4 + 2 + 1 + 4 + 4 + (this.count * 4) + FrameMarkers.endMarker.length;

        // The stored timestamp is the current time plus 120000 ms.
        setTimestamp(Calendar.getInstance().getTimeInMillis() + (2 * 60 * 1000));
    }

    public final ArrayList<Integer> getIds() {
        return ids;
    }

    public final int getMode() {
        return mode;
    }

    @Override
    protected final void writeBody() {
        buffer.putInt(length);
        buffer.putShort(getSequence());
        buffer.put(type);
        buffer.putInt(mode);
        buffer.putInt(count);

        for (int i = 0; i < count; i++) {
            buffer.putInt((int) ids.get(i));
        }
    }

    @Override
    public final String toString() {
        String str = null;

        return str;
    }
}
