/*
 * Integer camera state codes that CamEngine moves through from 1 to 4.
 */
package com.arcsoft.mobilecamera.define;

/**
 * 相机运行状态的枚举类
 */
public class CameraState {
	public static final int CAMERA_STATE_IDLE = 1;
	public static final int CAMERA_STATE_CONNECTED = 2;
	public static final int CAMERA_STATE_PREVIEWING = 3;
	public static final int CAMERA_STATE_RECORDING = 4;
}
