package com.arcsoft.mobilecamera.engine;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

public class CameraUtil {

    /** The activity's display rotation in degrees: 0, 90, 180 or 270. */
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
        case Surface.ROTATION_90:
            return 90;
        case Surface.ROTATION_180:
            return 180;
        case Surface.ROTATION_270:
            return 270;
        default:
            return 0;
        }
    }

    /**
     * Value for Camera.setDisplayOrientation so the preview stands upright at the given display
     * rotation. The front camera's preview is mirrored, so its angle is turned back. For example
     * a back sensor at 90 with the display at 0 gives 90; a front sensor at 270 gives 90 too.
     */
    public static int getDisplayOrientation(int degrees, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }
}
