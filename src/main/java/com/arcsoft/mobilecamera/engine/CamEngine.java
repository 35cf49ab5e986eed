/*
 * Drives one android.hardware.Camera: resume opens the chosen device (the back camera by default)
 * and caches its Parameters, preview size and frame length, then callers attach a surface, start
 * preview and optionally register a frame callback. State moves IDLE, CONNECTED, PREVIEWING,
 * RECORDING, and start/stop recording, preview-size changes and hardware errors are reported
 * through the NotifyListener. Frames come back through three reused buffers sized from the cached
 * preview size, so the frame callback must be set after the preview size is final. Tap-to-focus
 * maps screen pixels into the camera's -1000..1000 area space and then runs autofocus.
 */
package com.arcsoft.mobilecamera.engine;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.util.Log;
import android.view.SurfaceHolder;

import com.arcsoft.mobilecamera.define.AppGlobalDef.NotifyIds;
import com.arcsoft.mobilecamera.define.CameraState;
import com.arcsoft.mobilecamera.define.CameraType;
import com.arcsoft.mobilecamera.define.IPreviewCallback;
import com.arcsoft.mobilecamera.define.MSize;
import com.arcsoft.mobilecamera.define.NotifyListener;
import com.arcsoft.mobilecamera.utils.LogUtil;
import com.arcsoft.mobilecamera.utils.MSizeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera引擎类，主要负责调节和管理相机的操作
 */
public class CamEngine implements ErrorCallback {

    private final String TAG = this.getClass().getSimpleName();

    private NotifyListener mListener = null;
    private Camera mCamera = null;
    /**
     * -1 means no camera chosen yet; resume then picks the first back-facing one.
     */
    private int mCameraId = -1;
    private int mCameraState = CameraState.CAMERA_STATE_IDLE;
    private Parameters mParameters = null;
    /**
     * Both are refreshed by updateParameters and used to size and validate preview buffers.
     */
    private MSize mPreviewSize;
    private int mPreviewDataLen;

    private final boolean USE_BUFFER = true;
    private IPreviewCallback mLocalPreviewCallback = null;
    /**
     * Frames whose length differs from mPreviewDataLen, such as ones sized for an earlier preview
     * size, are skipped.
     */
    private final PreviewCallback mPreviewCallback = new PreviewCallback() {
        @Override
        public synchronized void onPreviewFrame(byte[] data, Camera camera) {
            // 处理预览数据帧
            if (data == null || data.length != mPreviewDataLen) {
                LogUtil.LogE(TAG, "preview data is null or data length is error, skip this frame.");
                return;
            }

            if (mLocalPreviewCallback != null) {
                // The same array is queued back to the camera right after this returns, so the
                // callback must finish with it, or copy it, before returning.
                mLocalPreviewCallback.onPreviewFrame(data, mPreviewSize.width, mPreviewSize.height);
            }

            // 将缓冲区交还给相机复用
            camera.addCallbackBuffer(data);
        }
    };

    private Object mLock;
    /**
     * Reused by calculateCameraToPreviewMatrix to avoid allocating on every tap.
     */
    private CameraInfo camera_info = new CameraInfo();

    private Matrix camera_to_preview_matrix = new Matrix();
    private Matrix preview_to_camera_matrix = new Matrix();

    /**
     * Set to FOCUS_WAITING when autofocus starts, or to FOCUS_SUCCESS at once when the mode cannot
     * autofocus but a focus area was set.
     */
    private int focus_success = FOCUS_DONE;
    private boolean has_focus_area;
    private int focus_screen_x;
    private int focus_screen_y;

    private static final int FOCUS_WAITING = 0;
    private static final int FOCUS_SUCCESS = 1;
    private static final int FOCUS_FAILED = 2;
    private static final int FOCUS_DONE = 3;

    /**
     * -1 while no focus result has been recorded; otherwise the wall-clock millis of the last
     * immediate success.
     */
    private long focus_complete_time = -1;

    /**
     * 构造函数
     *
     * @param listener 监听者
     */
    public CamEngine(NotifyListener listener) {
        // No camera is opened here; resume must be called before any camera operation has an
        // effect.
        mListener = listener;
        mLock = new Object();
    }

    /**
     * 使用getter自动获取camera对象
     *
     * @return 返回相机
     */
    public Camera getCamera() {
        // Null before resume, after pause and after a hardware error.
        return mCamera;
    }

    /**
     * 获取相机的索引id
     */
    public int getCameraId() {
        return mCameraId;
    }

    /**
     * 设置索引
     */
    public void setCameraId(int cameraId) {
        // Takes effect on the next open; an already open camera is not switched.
        mCameraId = cameraId;
    }

    /**
     * 获取当前相机的朝向，相机未打开时返回CAMERA_IDLE
     */
    public int getCameraFacing() {
        // Looks up the facing of mCameraId on every call, and any facing other than front is
        // reported as back.
        int nCameraFrantOrBack = CameraType.CAMERA_IDLE;
        if (mCamera != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                nCameraFrantOrBack = CameraType.CAMERA_FRONT;
            } else {
                nCameraFrantOrBack = CameraType.CAMERA_BACK;
            }
        }

        return nCameraFrantOrBack;
    }

    /**
     * 唤醒相机引擎，主要实现camera的打开和参数设置
     */
    public void resume() {
        LogUtil.LogD(TAG, "resume\t<---");

        if (mCameraId == -1) {
            // 默认为后置摄像头
            mCameraId = getBackCameraId();
        }

        openCamera(mCameraId);

        if (mParameters == null) {
            updateParameters();
        } else {
            setParameters(mParameters);
        }

        LogUtil.LogD(TAG, "resume\t--->");
    }

    /**
     * 相机引擎的睡眠，暂停录制和释放相机
     */
    public void pause() {
        LogUtil.LogD(TAG, "pause   <---");

        // Stopping first lets listeners get the stop-recording notice while the camera is still
        // open; stopRecord does nothing unless state is RECORDING.
        stopRecord();
        releaseCamera();

        LogUtil.LogD(TAG, "pause   --->");
    }

    /**
     * 相机的切换，来回切换前后置相机
     */
    public void switchCamera() {
        LogUtil.LogD(TAG, "switchCamera   <---");

        // Cycles through all camera IDs, for example 0, 1, 0 with two cameras; the new device has
        // no surface, preview or frame buffers, so callers must set them again and start preview.
        mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
        releaseCamera();
        openCamera(mCameraId);

        LogUtil.LogD(TAG, "switchCamera   --->");
    }

    private void openCamera(int cameraId) {
        LogUtil.LogD(TAG, "openCamera\t<---" + cameraId);

        // If a camera is already held, the argument is ignored and only the parameters are
        // refreshed.
        if (mCamera == null) {
            mCameraId = cameraId;
            mCamera = Camera.open(cameraId);
            // Routes hardware errors to onError.
            mCamera.setErrorCallback(this);

            mCameraState = CameraState.CAMERA_STATE_CONNECTED;
        }

        updateParameters();

        LogUtil.LogD(TAG, "openCamera   --->");
    }

    /**
     * Returns the first back-facing ID, or 0 if the device has none.
     */
    private int getBackCameraId() {
        int camera_id = 0;
        int num = Camera.getNumberOfCameras();

        for (int i = 0; i < num; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                camera_id = i;
                break;
            }
        }

        return camera_id;
    }

    private int getFrontCameraId() {
        int camera_id = 0;

        int num = Camera.getNumberOfCameras();
        for (int i = 0; i < num; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                camera_id = i;
                break;
            }
        }

        return camera_id;
    }

    private void releaseCamera() {
        LogUtil.LogD(TAG, "releaseCamera   <---");

        if (mCamera != null) {
            // Preview is stopped before release, and the state drops to IDLE only when a camera
            // was actually held.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            mCameraState = CameraState.CAMERA_STATE_IDLE;
        }

        LogUtil.LogD(TAG, "releaseCamera   --->");
    }

    /**
     * 设置相机的展示方向
     *
     * @param value 方向
     */
    public void setDisplayOrientation(int value) {
        if (mCamera != null) {
            mCamera.setDisplayOrientation(value);
        }
    }

    /**
     * 开始录制
     */
    public void startRecord() {
        LogUtil.LogD(TAG, "startRecord   <---");

        // Only the state and the notification change here; the listener hears the start before the
        // state becomes RECORDING, whereas stopRecord changes the state before notifying.
        if (mCameraState == CameraState.CAMERA_STATE_PREVIEWING) {
            if (mListener != null) {
                mListener.onNotify(NotifyIds.NOTIFY_ON_START_RECORDING, null);
            }

            mCameraState = CameraState.CAMERA_STATE_RECORDING;
        } else {
            LogUtil.LogE(TAG, "cannot startRecord when not in previewing state.");
        }

        LogUtil.LogD(TAG, "startRecord   --->");
    }

    /**
     * 停止录制
     */
    public void stopRecord() {
        LogUtil.LogD(TAG, "stopRecord   <---");

        if (mCameraState == CameraState.CAMERA_STATE_RECORDING) {
            mCameraState = CameraState.CAMERA_STATE_PREVIEWING;

            if (mListener != null) {
                mListener.onNotify(NotifyIds.NOTIFY_ON_STOP_RECORDING, null);
            }
        }

        LogUtil.LogD(TAG, "stopRecord   --->");
    }

    /**
     * 打开预览
     */
    public void startPreview() {
        LogUtil.LogD(TAG, "startPreview   <---");

        if (mCamera != null) {
            mCamera.startPreview();
            // Ignored while no camera is open, so the state only advances with a real device.
            mCameraState = CameraState.CAMERA_STATE_PREVIEWING;
        }

        LogUtil.LogD(TAG, "startPreview   --->");
    }

    /**
     * 停止预览
     */
    public void stopPreview() {
        LogUtil.LogD(TAG, "stopPreview   <---");

        if (mCamera != null) {
            mCamera.stopPreview();
            mCameraState = CameraState.CAMERA_STATE_CONNECTED;
        }

        LogUtil.LogD(TAG, "stopPreview   --->");
    }

    /**
     * @return 获取相机参数
     */
    public Parameters getParameters() {
        return mParameters;
    }

    /**
     * 设置相机的参数
     */
    public void setParameters(Parameters params) {
        LogUtil.LogD(TAG, "setParameters   <---");

        // Camera.setParameters throws RuntimeException on values the device rejects; on success
        // the values are read back so the cached size and frame length match what the device
        // accepted.
        if (mCamera != null) {
            mCamera.setParameters(params);
            updateParameters();
        }

        LogUtil.LogD(TAG, "setParameters   --->");
    }

    // setParameters之后，需要获取camera config信息，供后续使用
    private void updateParameters() {
        LogUtil.LogD(TAG, "updateParameters   <---");
        if (mCamera != null) {
            // 获取当前Camera用到的参数
            mParameters = mCamera.getParameters();
            mPreviewSize = MSizeUtil.mapCameraSize2MSize(mParameters.getPreviewSize());
            // YUV frame length at 12 bits per pixel; for example 1280x720 gives 1280*720*3/2 =
            // 1382400 bytes.
            mPreviewDataLen = mPreviewSize.width * mPreviewSize.height * 3 / 2;

            // notify listener when preview size changed
            if (mListener != null) {
                // Sent on every refresh, even when the size did not change.
                mListener.onNotify(NotifyIds.NOTIFY_PREVIEW_SIZE_CHANGED, mPreviewSize);
            }

            LogUtil.LogD(TAG, "updateParameters");
        }

        LogUtil.LogD(TAG, "updateParameters   --->");
    }

    /**
     * 获取预览分辨率
     */
    public MSize getPreviewSize() {
        // Returns a copy, so callers cannot change the cached size.
        return new MSize(mPreviewSize.width, mPreviewSize.height);
    }

    /**
     * 设置展示预览的界面holder
     */
    public void setPreviewSurface(SurfaceHolder surfaceHolder) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.LogE(TAG, "setPreviewSurface failed");
            }
        }
    }

    /**
     * 设置预览的回调
     *
     * @param cb 预览回调
     */
    public void setPreviewCallback(IPreviewCallback cb) {
        LogUtil.LogD(TAG, "setPreviewCallback   <---");
        if (mCamera == null) {
            LogUtil.LogE(TAG, "setPreviewCallback failed Camera == null");
            return;
        }

        // Clearing the old callback first, then queueing three buffers of the current frame
        // length, gives the camera spare arrays while one frame is in the callback; if the preview
        // size changes later, this must be called again.
        boolean enable = (cb != null);
        if (enable == true) {
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.addCallbackBuffer(new byte[mPreviewDataLen]);
            mCamera.addCallbackBuffer(new byte[mPreviewDataLen]);
            mCamera.addCallbackBuffer(new byte[mPreviewDataLen]);
            mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);
        } else {
            mCamera.setPreviewCallbackWithBuffer(null);
            LogUtil.LogV(TAG, "setPreviewCallback disable");
        }

        mLocalPreviewCallback = cb;

        LogUtil.LogV(TAG, "setPreviewCallback\t--->");
    }

    /**
     * 打印相机所有的可用参数
     */
    public void printCameraParameters() {
        LogUtil.LogD(TAG, "printCameraParameters   <---");

        if (mCamera != null) {
            LogUtil.LogI(TAG, "********** CameraDevice **********");

            // flatten yields "key=value;" pairs; for "a=1;b=2" the loop logs "a=1;" at the ';' and
            // then "b=2" at the last character.
            String text = mCamera.getParameters().flatten();
            int offset = 0;
            for (int index = 0; index < text.length(); index++) {
                if (text.charAt(index) == ';' || index == text.length() - 1) {
                    LogUtil.LogI(TAG, text.substring(offset, index + 1));
                    offset = index + 1;
                }
            }
        }

        LogUtil.LogD(TAG, "printCameraParameters   --->");
    }

    /**
     * @return 获取相机的运行状态
     */
    public int getCameraState() {
        return mCameraState;
    }

    /**
     * 重置性能指标信息
     */
    public void resetPerformanceInfo() {
        LogUtil.LogD(TAG, "resetPerformanceInfo   <---");

        LogUtil.LogD(TAG, "resetPerformanceInfo   --->");
    }

    // 相机硬件错误回调
    @Override
    public void onError(int error, Camera camera) {
        LogUtil.LogD(TAG, "onError   <---");
        LogUtil.LogD(TAG, "onError   error = " + error);

        // The error code is boxed as an Integer payload, and listeners are told before the device
        // is released.
        if (mListener != null) {
            mListener.onNotify(NotifyIds.NOTIFY_ON_CAMERA_ERROR, error);
        }
        // Once the reference is cleared, calls that check mCamera do nothing, and the next resume
        // opens a fresh instance.
        if (mCamera != null) {
            mCamera.release();
        }
        // The state is left as it was: Manager.onPause stops the recorder only in state 4.
        mCamera = null;

        LogUtil.LogD(TAG, "onError   --->");
    }

    /**
     * Maps camera area coordinates (-1000..1000) to preview pixels: mirror x for the front camera,
     * scale by size/2000, then move the origin to the centre. For a 1000x2000 back-camera preview,
     * (0,0) maps to (500,1000) and (1000,-1000) maps to (1000,0).
     */
    private void calculateCameraToPreviewMatrix(int preview_width, int preview_height) {
        boolean isFront = false;

        camera_to_preview_matrix.reset();
        Camera.getCameraInfo(mCameraId, camera_info);

        isFront = (camera_info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        // 前置摄像头需要水平镜像
        camera_to_preview_matrix.setScale(isFront == true ? -1f : 1f,
                1);

        camera_to_preview_matrix.postScale(preview_width / 2000f, preview_height / 2000f);
        camera_to_preview_matrix.postTranslate(preview_width / 2f, preview_height / 2f);
    }

    /**
     * The inverse of the camera-to-preview matrix turns a tap in preview pixels into camera area
     * coordinates.
     */
    private void calculatePreviewToCameraMatrix(int preview_width, int preview_height) {
        // 先按原来尺寸计算
        calculateCameraToPreviewMatrix(preview_width, preview_height);

        if (!camera_to_preview_matrix.invert(preview_to_camera_matrix)) {

        }
    }

    /**
     * Builds one 100x100 area of weight 1000 around the tap; for example, tapping (500,1000) on a
     * 1000x2000 back preview gives camera (0,0) and rect -50..50. Tapping (0,0) gives left -1050,
     * which is clamped to -1000 with right -900, so the square keeps its size and stays inside the
     * valid range.
     */
    private ArrayList<Camera.Area> getAreas(float x, float y, int preview_width, int preview_height) {
        float[] coords = new float[]{x, y};
        calculatePreviewToCameraMatrix(preview_width, preview_height);

        preview_to_camera_matrix.mapPoints(coords);

        float focus_x = coords[0];
        float focus_y = coords[1];

        int focus_size = 50;
        Rect rect = new Rect();
        rect.left = (int) focus_x - focus_size;
        rect.right = (int) focus_x + focus_size;
        rect.top = (int) focus_y - focus_size;
        rect.bottom = (int) focus_y + focus_size;
        if (rect.left < -1000) {
            rect.left = -1000;
            rect.right = rect.left + 2 * focus_size;
        } else if (rect.right > 1000) {
            rect.right = 1000;
            rect.left = rect.right - 2 * focus_size;
        }
        if (rect.top < -1000) {
            rect.top = -1000;
            rect.bottom = rect.top + 2 * focus_size;
        } else if (rect.bottom > 1000) {
            rect.bottom = 1000;
            rect.top = rect.bottom - 2 * focus_size;
        }

        ArrayList<Camera.Area> areas = new ArrayList<Camera.Area>();
        areas.add(new Camera.Area(rect, 1000));

        return areas;
    }

    /**
     * Forces AUTO focus mode when supported, replacing any continuous mode, then reads back the
     * mode the device kept; only AUTO or MACRO start a real autofocus.
     */
    private void tryAutoFocus(boolean startup, boolean manual, Camera.AutoFocusCallback afcb) {
        Camera camera = mCamera;
        if (camera == null) {
            Log.d(TAG, "no camera");
        } else {
            Camera.Parameters parameters = camera.getParameters();
            List<String> focus_modes = parameters.getSupportedFocusModes();

            boolean has_auto = false;
            for (String str : focus_modes) {
                Log.d(TAG, "get focus mode " + str);
                if (Parameters.FOCUS_MODE_AUTO.equals(str)) {
                    has_auto = true;
                }
            }

            if (has_auto) {
                parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
            }

            // Applied and re-read because the device may not keep the requested mode.
            camera.setParameters(parameters);
            parameters = camera.getParameters();

            String focus_mode = parameters.getFocusMode();

            // && binds tighter than ||, so this means null, or neither AUTO nor MACRO.
            if (focus_mode == null || !focus_mode.equals(Parameters.FOCUS_MODE_AUTO)
                    && !focus_mode.equals(Parameters.FOCUS_MODE_MACRO)) {
                if (has_focus_area) {
                    focus_success = FOCUS_SUCCESS;
                    focus_complete_time = System.currentTimeMillis();
                }
            } else {
                Log.d(TAG, "try to start autofocus");
                String old_flash = parameters.getFlashMode();
                Log.d(TAG, "old_flash: " + old_flash);

                // At startup a non-off flash is switched off before focusing.
                if (startup == true && old_flash != null && !old_flash.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                }

                focus_success = FOCUS_WAITING;
                focus_complete_time = -1;

                // If autoFocus throws, the callback is still called with false, so the caller
                // always receives one result.
                try {
                    camera.autoFocus(afcb);
                } catch (RuntimeException e) {
                    afcb.onAutoFocus(false, camera);
                    Log.e(TAG, "runtime exception from autoFocus");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 点击屏幕对焦
     *
     * @param x      x轴坐标
     * @param y      y轴坐标
     * @param width  屏幕宽
     * @param height 屏幕高
     * @param afcb   自动对焦的回调
     */
    public void focus(int x, int y, int width, int height, Camera.AutoFocusCallback afcb) {
        Camera camera = mCamera;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            String focus_mode = parameters.getFocusMode();

            has_focus_area = false;
            // Again && binds first: the branch runs when focus areas are unsupported or the mode
            // is none of AUTO, MACRO and the two continuous modes; then only a metering area is
            // set, and only if metering areas are supported.
            if (parameters.getMaxNumFocusAreas() == 0 || !focus_mode.equals(Camera.Parameters.FOCUS_MODE_AUTO)
                    && !focus_mode.equals(Camera.Parameters.FOCUS_MODE_MACRO)
                    && !focus_mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                    && !focus_mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                if (parameters.getMaxNumMeteringAreas() != 0) {
                    ArrayList<Camera.Area> areas = getAreas(x, y, width, height);
                    parameters.setMeteringAreas(areas);

                    // Rejected parameters are only printed, so focusing still proceeds below.
                    try {
                        camera.setParameters(parameters);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Remembers the tap and that a focus area is active, which lets tryAutoFocus
                // report success at once for modes that cannot autofocus.
                has_focus_area = true;
                focus_screen_x = x;
                focus_screen_y = y;

                ArrayList<Camera.Area> areas = getAreas(x, y, width, height);
                parameters.setFocusAreas(areas);

                if (parameters.getMaxNumMeteringAreas() == 0) {
                    Log.d(TAG, "metering areas not supported");
                } else {
                    parameters.setMeteringAreas(areas);
                }

                try {
                    camera.setParameters(parameters);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }

        // Always runs, even without a camera, where tryAutoFocus just logs.
        tryAutoFocus(false, true, afcb);
    }

    /**
     * Returns 0 when the listener was set, -1 when no camera is open.
     */
    public int setSmoothZoomCallback(Camera.OnZoomChangeListener cb) {
        int res = -1;

        if (mCamera != null) {
            mCamera.setZoomChangeListener(cb);
            res = 0;
        } else {
            LogUtil.LogE(TAG, "setSmoothZoomCallback when mCameraDevice = null");
        }

        return res;
    }

    /**
     * Passes the zoom index straight to the camera; returns -1 with no camera, and the framework
     * throws for indexes outside its zoom range.
     */
    public int startSmoothZoom(int value) {
        int res = -1;

        if (mCamera != null) {
            mCamera.startSmoothZoom(value);
            res = 0;
        }

        return res;
    }

    /**
     * Returns 0 when a camera received the stop request, otherwise -1.
     */
    public int stopSmoothZoom() {
        int res = -1;

        if (mCamera != null) {
            mCamera.stopSmoothZoom();
            res = 0;
        }

        return res;
    }
}
