package com.arcsoft.mobilecamera.utils;

import com.arcsoft.mobilecamera.ui.UIGlobalDef;

/**
 * Scales the pixel sizes of UIGlobalDef, drawn for a 1080-pixel-wide portrait screen, by
 * UIGlobalDef.APP_MAIN_UI_SCALE (1.0 until the camera screen sets it).
 */
public class ScaleUtils {

    public static int scale(int value) {
        return Math.round(value * UIGlobalDef.APP_MAIN_UI_SCALE);
    }

    /** Vertical offsets; the one scale serves both directions. */
    public static int scaleY(int value) {
        return scale(value);
    }
}
