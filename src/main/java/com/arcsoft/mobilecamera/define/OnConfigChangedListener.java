/*
 * Callback for a configuration ID and its new value.
 */
package com.arcsoft.mobilecamera.define;

public interface OnConfigChangedListener {

    int onConfigChanged(int nConfigId, Object object);
}
