/*
 * Receives raw preview frames together with their pixel size.
 */
package com.arcsoft.mobilecamera.define;

public interface IPreviewCallback {

    void onPreviewFrame(byte[] yuv, int width, int height);
}
