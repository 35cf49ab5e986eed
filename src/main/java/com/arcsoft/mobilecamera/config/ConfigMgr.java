package com.arcsoft.mobilecamera.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.arcsoft.mobilecamera.define.MSize;
import com.arcsoft.mobilecamera.define.OnConfigChangedListener;
import com.arcsoft.mobilecamera.utils.MSizeUtil;

import java.util.HashMap;

/**
 * Settings of the camera screen, keyed by int id. Until set, a key reads its default value. The
 * video quality and the preview size are kept across launches (serialize, loadSerializedConfig);
 * the busy flag and the zoom start from their defaults each time.
 */
public class ConfigMgr {
	/** Integer index into ArcRecorder.VIDEO_RESOLUTION (0 = 1920x1080). */
	public static final int KEY_VIDEO_QUALITY = 0x01000001;
	/** Boolean, true while the screen ignores touches and clicks. */
	public static final int KEY_APP_BUSY = 0x01001001;
	/** MSize of the preview; MSizeUtil.IntToMSize(0x7FFFFFFE) means not chosen yet. */
	public static final int KEY_PREVIEW_SIZE = 0x01001002;
	/** Integer zoom step. */
	public static final int KEY_ZOOM = 0x01001008;

	private static final String PREFS_NAME = "mobilecamera_config";

	private Context mContext;
	private OnConfigChangedListener mListener;
	private HashMap<Integer, Object> mValues = new HashMap<Integer, Object>();
	private HashMap<Integer, Object> mDefaults = new HashMap<Integer, Object>();
	private HashMap<Integer, MSize[]> mSupported = new HashMap<Integer, MSize[]>();

	public ConfigMgr(Context context, OnConfigChangedListener listener) {
		mContext = context;
		mListener = listener;
		mDefaults.put(KEY_VIDEO_QUALITY, 0);
		mDefaults.put(KEY_APP_BUSY, false);
		mDefaults.put(KEY_PREVIEW_SIZE, MSizeUtil.IntToMSize(0x7FFFFFFE));
		mDefaults.put(KEY_ZOOM, 0);
	}

	public void loadSerializedConfig() {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs.contains("quality")) {
			mValues.put(KEY_VIDEO_QUALITY, prefs.getInt("quality", 0));
		}
		MSize size = MSize.parseMSize(prefs.getString("preview_size", null));
		if (size != null) {
			mValues.put(KEY_PREVIEW_SIZE, size);
		}
	}

	public void serialize() {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt("quality", (Integer) getConfig(KEY_VIDEO_QUALITY));
		MSize size = (MSize) getConfig(KEY_PREVIEW_SIZE);
		if (size.equals(MSizeUtil.IntToMSize(0x7FFFFFFE))) {
			editor.remove("preview_size");
		} else {
			editor.putString("preview_size", size.toString());
		}
		editor.commit();
	}

	public Object getConfig(int key) {
		return mValues.containsKey(key) ? mValues.get(key) : mDefaults.get(key);
	}

	public void setConfig(int key, Object value) {
		setConfig(key, value, true);
	}

	/**
	 * Stores the value and, when notify is set, passes it to the listener's onConfigChanged.
	 */
	public void setConfig(int key, Object value, boolean notify) {
		mValues.put(key, value);
		if (notify && mListener != null) {
			mListener.onConfigChanged(key, value);
		}
	}

	public Object getDefaultValue(int key) {
		return mDefaults.get(key);
	}

	public void setDefaultValue(int key, Object value) {
		mDefaults.put(key, value);
	}

	/** Null until setSupportedResolutions was called for the key. */
	public MSize[] getSupportedResolutions(int key) {
		return mSupported.get(key);
	}

	public void setSupportedResolutions(int key, MSize[] sizes) {
		mSupported.put(key, sizes);
	}
}
