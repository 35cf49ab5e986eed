/*
 * A mutable width/height pair with value equality, printed and parsed in the "WxH" form, for
 * example "640x480".
 */
package com.arcsoft.mobilecamera.define;

import android.hardware.Camera;

// 自定义的size类定义(可用于存储宽高等数据)
public class MSize {
    public int width;
    public int height;

    public MSize() {
    }

    public MSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setSize(Camera.Size size) {
        this.width = size.width;
        this.height = size.height;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MSize && width == ((MSize) obj).width
                && height == ((MSize) obj).height;
    }

    @Override
    public int hashCode() {
        // Example: 640x480 hashes to 640*37+480 = 24160; equal sizes always give equal hashes.
        return width * 37 + height;
    }

    @Override
    public String toString() {
        return new String(width + "x" + height);
    }

    /**
     * Returns null for null, empty, no 'x', or trimmed text under five characters (so "1x1" gives
     * null); "640x480" splits at the first 'x' into 640 and 480, and non-numeric parts make
     * parseInt throw NumberFormatException.
     */
    public static MSize parseMSize(String value) {
        if (value == null || value.isEmpty())
            return null;

        MSize size = null;
        String strValue = value.trim();
        int strLen = strValue.length();
        int xpos = strValue.indexOf('x');
        if (xpos != -1 && strLen >= 5) {
            int width = Integer.parseInt(strValue.substring(0, xpos));
            int height = Integer.parseInt(strValue.substring(xpos + 1, strLen));
            size = new MSize(width, height);
        }

        return size;
    }
}
