/*
 * Shared constants and mutable globals for the camera app: log tag, file naming, the save folder,
 * API-level feature flags, and integer ID groups for UI commands, engine notifications and
 * messages. Each ID group adds its own offset to one common base, so IDs from different groups
 * never collide. The screen size and typeface fields are plain public statics that stay null until
 * other code assigns them.
 */
package com.arcsoft.mobilecamera.define;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;

// 系统全局定义
public class AppGlobalDef {
	public static final String LOG_TAG = "MobileCamera";
	/**
	 * Common base for every ID group below; for example NOTIFY_ON_START_RECORDING = 0x70000000 +
	 * 0x3000 + 0x0001 = 0x70003001, and each group keeps its members under 0x1000 so groups stay
	 * apart.
	 */
	private static final int BASE = 0x70000000;

	public static final String DEFAULT_RECORD_TIME_TEXT = "00:00:00";

	public static final String IMAGE_POSTFIX = ".jpg";
	public static final String IMAGE_PREFIX = "IMG_";
	public static final String VIDEO_POSTFIX = ".mp4";
	public static final String VIDEO_PREFIX = "VID_";
	/**
	 * Built once when the class loads, from the external storage root plus a fixed DCIM subfolder.
	 */
	public static final String VIDEO_SAVE_PATH = Environment
			.getExternalStorageDirectory().toString() + "/DCIM/Sheng";

	/**
	 * True on API 17 and later; the muxer flag below needs API 18.
	 */
	public static final boolean SUPPORTED_HARDWARE_ENCODING = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	public static final boolean SUPPORTED_FILE_MUXER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	
    // 指定当前App是否开启Portrait(人像)模式
    public static boolean ENABLE_PORTRAIT_MODE = true;

	// 当前所使用屏幕宽高
    public static MSize SCREEN_SIZE = null;
    
	// 系统统一使用的字库
    public static Typeface APP_TEXT_TYPEFACE = null;
    
	// 元件控件ID
	public static final class ViewIds {
		private static final int BASE_VIEW = BASE + 0x00004000;
		
	}

	// 向上层发送命令ID
	public static final class UiCmdIds {
		private static final int BASE_CMD = BASE + 0x0002000;
		public static final int CMD_RIGHTBAR_RECORD_CLICKED = BASE_CMD + 0x0001;
		public static final int CMD_RIGHTBAR_CAPTURE_CLICKED = BASE_CMD + 0x0002;
	}

	// 引擎事件通知ID
	public static final class NotifyIds {
		private static final int BASE_NOTIFY = BASE + 0x00003000;
		public static final int NOTIFY_ON_START_RECORDING = BASE_NOTIFY + 0x0001;
		public static final int NOTIFY_ON_STOP_RECORDING = BASE_NOTIFY + 0x0002;
		public static final int NOTIFY_ON_CAMERA_ERROR = BASE_NOTIFY + 0x0003;
		public static final int NOTIFY_PREVIEW_SIZE_CHANGED = BASE_NOTIFY + 0x0004;
	}

	// 消息ID
	public static final class MessageIds {
		private static final int BASE_MSG = BASE + 0x00001000;
		public static final int MSG_NOTIFY_SINK_STOP_MIRROR = BASE_MSG + 0x0020;
		public static final int MSG_NOTIFY_SINK_STOP_DATA = BASE_MSG + 0x0021;
		public static final int MSG_NOTIFY_SINK_START_DATA = BASE_MSG + 0x0022;
		
		
		public static final int MSG_CANCEL_BUSY_STATE = BASE_MSG + 0x0005;
		public static final int MSG_CAN_SWITCH_CAMERA = BASE_MSG + 0x0006;
		
		
	}
}
