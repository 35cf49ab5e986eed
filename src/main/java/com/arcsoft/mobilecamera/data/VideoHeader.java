package com.arcsoft.mobilecamera.data;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Header sent in front of each encoded video frame. The receiver's layout is not known; this
 * project packs the fields in this order, little-endian, no padding (27 bytes): int index,
 * int size, int timestamp (ms), short fps, short imgW, short imgH, short orgW, short orgH,
 * bKeyFrame as one byte, int orientation.
 */
public class VideoHeader {
    public int index;
    public int size;
    public int timestamp;
    public short fps;
    public short imgW;
    public short imgH;
    public short orgW;
    public short orgH;
    public char bKeyFrame;
    public int orientation;

    public static int getObjectSize() {
        return 27;
    }

    public byte[] writeBytes() throws IOException {
        return ByteBuffer.allocate(getObjectSize()).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(index).putInt(size).putInt(timestamp)
                .putShort(fps).putShort(imgW).putShort(imgH).putShort(orgW).putShort(orgH)
                .put((byte) bKeyFrame).putInt(orientation).array();
    }

    @Override
    public String toString() {
        return "VideoHeader [index=" + index + ", size=" + size + ", timestamp=" + timestamp
                + ", fps=" + fps + ", img=" + imgW + "x" + imgH + ", org=" + orgW + "x" + orgH
                + ", keyFrame=" + (int) bKeyFrame + ", orientation=" + orientation + "]";
    }
}
