package com.arcsoft.mobilecamera.define;

/**
 * 相机朝向的枚举类
 */
public class CameraType {
	/**
	 * Returned by CamEngine.getCameraFacing; CAMERA_IDLE means no camera is open.
	 */
	public static final int CAMERA_IDLE = 1;
	public static final int CAMERA_FRONT = 2;
	public static final int CAMERA_BACK = 3;
}
