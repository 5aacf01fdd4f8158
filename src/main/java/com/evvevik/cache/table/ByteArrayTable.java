/*
 * Holds one fixed, public, static map from byte keys 2 through 15 to short byte arrays, filled
 * once by the static initializer when the class is loaded. Callers read BYTE_MAP directly; any key
 * outside that range gives null from get.
 */
package com.evvevik.cache.table;

import java.util.HashMap;

/**
 * A table that stores byte array records.
 */
public final class ByteArrayTable {

    // 存放的數據
    public static final HashMap<Byte, byte[]> BYTE_MAP = new HashMap<Byte, byte[]>();

    static {

        // Each key maps to one, two or three values, and several keys share the same contents.
        BYTE_MAP.put((byte) 2, new byte[]{2, 3, 4});
        BYTE_MAP.put((byte) 3, new byte[]{4, 5});
        BYTE_MAP.put((byte) 4, new byte[]{6});
        BYTE_MAP.put((byte) 5, new byte[]{7, 8});
        BYTE_MAP.put((byte) 6, new byte[]{8});
        BYTE_MAP.put((byte) 7, new byte[]{7, 8});
        BYTE_MAP.put((byte) 8, new byte[]{7, 8});
        BYTE_MAP.put((byte) 9, new byte[]{9});
        BYTE_MAP.put((byte) 10, new byte[]{9});
        BYTE_MAP.put((byte) 11, new byte[]{9, 10});
        BYTE_MAP.put((byte) 12, new byte[]{9, 10});
        BYTE_MAP.put((byte) 13, new byte[]{9, 10, 11});
        BYTE_MAP.put((byte) 14, new byte[]{10, 11});
        BYTE_MAP.put((byte) 15, new byte[]{10, 11});

    }

}
