/*
 * Outgoing packet naming one int message id, with caller-supplied flags and sequence 22. Its body
 * is length, sequence, type and message id, 11 bytes in all.
 */
package com.evvevik.message.types;

import com.evvevik.message.Packet;
import com.evvevik.stream.FrameMarkers;

import java.util.Calendar;

public final class MessagePacket extends Packet {

    private int messageId = -1;

    public MessagePacket(byte type, byte flags, int messageId) {
        super(type);
        unframe();

        setFlags(flags);
        setSequence((short) 22);

        this.messageId = messageId;

        // The total is the marker lengths plus 11 body bytes.
        this.length = FrameMarkers.startMarker.length + 4 + 2 + 1 + 4 + FrameMarkers.endMarker.length;

        setSequence((short) 22);
        setTimestamp(Calendar.getInstance().getTimeInMillis() + (2 * 60 * 1000));
    }

    public final int getMessageId() {
        return messageId;
    }

    @Override
    protected final void writeBody() {
        buffer.putInt(length);
        buffer.putShort(getSequence());
        buffer.put(type);
        buffer.putInt(messageId);
    }

    @Override
    public final String toString() {
        // Returns only the fixed prefix "MESSAGE: "; no field values are appended.
        String str = "";

        str += "MESSAGE: ";

        return str;
    }
}
