/*
 * Outgoing packet carrying an int rendered as decimal text plus two strings, each written as an
 * int byte count followed by the bytes. It always uses type 0, sequence 990 and version byte 2.
 */
package com.evvevik.message.types;

import com.evvevik.message.Packet;
import com.evvevik.stream.FrameMarkers;

import java.util.Calendar;

public final class StringPairPacket extends Packet {

    private byte version = 1;

    private byte[] idBytes = null;
    private byte[] textBytes = null;

    private byte mode = -1;
    private byte[] altBytes = null;
    private byte[] valueBytes = null;

    public StringPairPacket(byte flags, int ids, String text, String value) {
        super((byte) 0);
        unframe();

        setFlags(flags);

        // getBytes uses the platform default charset, so byte counts can differ from character
        // counts for non-ASCII text.
        this.idBytes = String.valueOf(ids).getBytes();
        this.textBytes = text.getBytes();

        this.version = 2;
        this.mode = 1;

        this.valueBytes = value.getBytes();

        // For example, ids 7, text "ab" and value "xyz" give 4+2+1+4+1+4+2+4+3 = 25 body bytes,
        // plus markers.
        this.length = FrameMarkers.startMarker.length + 4 + 2 + 1 + 4 + idBytes.length + 4 + textBytes.length + 4
                + valueBytes.length + FrameMarkers.endMarker.length;

        setSequence((short) 990);
        setTimestamp(Calendar.getInstance().getTimeInMillis() + (2 * 60 * 1000));
    }

    @Override
    protected final void writeBody() {
        buffer.putInt(length);
        buffer.putShort(getSequence());

        buffer.put(version);

        buffer.putInt(idBytes.length);
        buffer.put(idBytes);

        buffer.putInt(textBytes.length);
        buffer.put(textBytes);

        // The constructor sets mode to 1, so the else branch runs and writes valueBytes, which is
        // what the length above counts.
        if (mode == 2) {
            buffer.putInt(altBytes.length);
            buffer.put(altBytes);
        } else {
            buffer.putInt(valueBytes.length);
            buffer.put(valueBytes);
        }
    }

    @Override
    public final String toString() {
        String str = null;

        return str;
    }
}
