/*
 * Outgoing packet carrying one channel id. The subscribed flag is encoded only as the sequence
 * number: 25 when true and 28 when false.
 */
package com.evvevik.message.types;

import com.evvevik.message.Packet;
import com.evvevik.stream.FrameMarkers;

import java.util.Calendar;

public final class SubscribePacket extends Packet {

    private int channelId = -1;
    private boolean subscribed = false;

    public SubscribePacket(byte type, boolean subscribed, int channelId) {
        super(type);
        unframe();

        setFlags((byte) 1);
        this.subscribed = subscribed;

        if (subscribed)
            setSequence((short) 25);
        else
            setSequence((short) 28);

        this.channelId = channelId;

        // 4+2+1+4 = 11 body bytes (length, sequence, type, channel id), plus marker bytes.
        this.length = FrameMarkers.startMarker.length + 4 + 2 + 1 + 4 + FrameMarkers.endMarker.length;

        // Timestamp two minutes ahead: now plus 120000 ms.
        setTimestamp(Calendar.getInstance().getTimeInMillis() + (2 * 60 * 1000));
    }

    public final int getChannelId() {
        return channelId;
    }

    public final boolean isSubscribed() {
        return subscribed;
    }

    @Override
    protected final void writeBody() {
        // The leading int is the whole allocated size, markers included, not just the body.
        buffer.putInt(length);
        buffer.putShort(getSequence());
        buffer.put(type);
        buffer.putInt(channelId);
    }

    @Override
    public final String toString() {
        String str = null;

        return str;
    }
}
