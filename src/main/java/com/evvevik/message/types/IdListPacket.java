/*
 * Outgoing packet listing integer ids along with a byte mode and an int request id. The id count
 * is taken from the list at construction, and both the length and the loop in writeBody depend on
 * it.
 */
package com.evvevik.message.types;

import com.evvevik.message.Packet;
import com.evvevik.stream.FrameMarkers;

import java.util.ArrayList;
import java.util.Calendar;

public final class IdListPacket extends Packet {

    private ArrayList<Integer> ids = null;
    private byte mode = 2;
    private int count = -1;
    private int requestId = -1;

    public IdListPacket(byte type, ArrayList<Integer> ids, byte mode, int requestId) {
        super(type);
        unframe();

        setFlags((byte) 1);
        setSequence((short) 100);

        this.mode = mode;
        this.requestId = requestId;

        this.ids = ids;
        this.count = ids.size();

        // The header is 4+2+1+1+4+4 = 16 bytes plus 4 per id, so two ids give 24 body bytes before
        // the marker lengths are added.
        this.length = FrameMarkers.startMarker.length + 4 + 2 + 1 + 1 + 4 + 4 + (this.count * 4)
                + FrameMarkers.endMarker.length;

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
        buffer.put(mode);
        buffer.putInt(requestId);
        buffer.putInt(count);

        // Writes exactly count ids, so the list must still hold that many when toBuffer first
        // runs.
        for (int i = 0; i < count; i++) {
            buffer.putInt((int) ids.get(i));
        }
    }

    @Override
    public final String toString() {
        String str = "";

        return str;
    }
}
