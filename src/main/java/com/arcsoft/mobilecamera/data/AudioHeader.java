package com.arcsoft.mobilecamera.data;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Header sent in front of each encoded audio frame. The receiver's layout is not known; this
 * project packs the fields in this order, little-endian, no padding: int index, int size
 * (8 bytes).
 */
public class AudioHeader {
    public int index;
    public int size;

    public static int getObjectSize() {
        return 8;
    }

    public byte[] writeBytes() throws IOException {
        return ByteBuffer.allocate(getObjectSize()).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(index).putInt(size).array();
    }

    @Override
    public String toString() {
        return "AudioHeader [index=" + index + ", size=" + size + "]";
    }
}
