/*
 * Outgoing status packet with two layouts chosen by constructor. The two-argument form uses
 * sequence 31 and a fixed status of 4, and the four-argument form uses sequence 32 and two extra
 * ints. writeBody picks the layout by checking the sequence number.
 */
package com.evvevik.message.types;

import com.evvevik.connection.RecordWindow;
import com.evvevik.message.Packet;
import com.evvevik.stream.FrameMarkers;

import java.util.Calendar;

public final class StatusPacket extends Packet {

    private int id = -1;
    private short status = -1;
    private int detailA = -1;
    private int detailB = -1;

    public StatusPacket(byte type, int id) {
        super(type);
        unframe();

        setFlags((byte) 1);
        setSequence((short) 31);

        this.id = id;
        this.status = 4;

        // 4+2+2+1+4+2 = 15 body bytes, matching the sequence-31 branch of writeBody.
        this.length = FrameMarkers.startMarker.length + 4 + 2 + 2 + 1 + 4 + 2
                + FrameMarkers.endMarker.length;

        setTimestamp(Calendar.getInstance().getTimeInMillis() + (2 * 60 * 1000));

        // Calls clear() on RecordWindow.getInstance() every time this constructor runs; the
        // four-argument constructor does not.
        RecordWindow.getInstance().clear();
    }

    public StatusPacket(byte type, int id, int detailA, int detailB) {
        super(type);
        unframe();

        setFlags((byte) 1);
        setSequence((short) 32);

        this.id = id;
        this.detailA = detailA;
        this.detailB = detailB;

        // 4+2+2+1+4+4+4 = 21 body bytes, matching the sequence-32 branch.
        this.length = FrameMarkers.startMarker.length + 4 + 2 + 2 + 1 + 4 + 4 + 4
                + FrameMarkers.endMarker.length;

        setTimestamp(Calendar.getInstance().getTimeInMillis() + (2 * 60 * 1000));
    }

    public final int getId() {
        return id;
    }

    @Override
    protected final void writeBody() {
        // A sequence other than 31 or 32 writes no body bytes at all.
        if (getSequence() == 31) {
            buffer.putInt(length);
            buffer.putShort(getSequence());
            // In both layouts, a zero short sits between the sequence and the type byte.
            buffer.putShort((short) 0);
            buffer.put(type);
            buffer.putInt(id);
            buffer.putShort(status);
        } else if (getSequence() == 32) {
            buffer.putInt(length);
            buffer.putShort(getSequence());
            buffer.putShort((short) 0);
            buffer.put(type);
            buffer.putInt(id);
            buffer.putInt(detailA);
            buffer.putInt(detailB);
        }
    }

    @Override
    public final String toString() {
        String str = null;

        return str;
    }
}
