/*
 * Static getters and setters over the app's default SharedPreferences for the media server's name,
 * enabled flag, PIN code, lock flag, help flag and per-type content sharing flags. Every setter
 * writes with commit, so the value is stored before it returns. Getters supply fixed defaults when
 * a key is missing: the device name for the server name, "0000" for the PIN, off for the enabled
 * and lock flags, and on for help and for the music, video and photo flags. The server UUID is
 * created once and stored the first time it is read.
 */
package com.arcsoft.hrme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.arcsoft.proxy.CommonFunc;

import java.util.UUID;

public class EnginePreferences {
	/**
	 * None of the methods shown here read this name; they all use the default shared preferences.
	 */
	public final static String NAME = "EnginePreferences";
	
	private final static String KEY_DMSNAME = "engine.dmsname";
	private final static String KEY_DMSFLAG = "engine.dmsflag";
	private final static String KEY_DMSUUID = "engine.uuid";
	private final static String KEY_PINCODE	= "engine.pincode";
	private final static String KEY_HELP = "engine.helpable";
	private final static String KEY_PINENABLE = "engine.pinenable";
	
	private final static String CONTENT_MUSIC = "MusicEnable";
	private final static String CONTENT_VIDEO = "VideosEnable";
	private final static String CONTENT_PHOTO = "PhotosEnable";

	/**
	 * Before any name is saved, this returns CommonFunc.getDeviceName(), which is read on each
	 * call and never stored.
	 */
	public static String getDMSName(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getString(KEY_DMSNAME, CommonFunc.getDeviceName());
	}
	
	public static void setDMSName(Context context, String dmsName) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = settings.edit();
		editor.putString(KEY_DMSNAME, dmsName);
		editor.commit();
	}
	
	public static boolean isDMSEnable(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getBoolean(KEY_DMSFLAG, false);
	}
	
	public static void setDMSEnable(Context context, boolean enabled) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = settings.edit();
		editor.putBoolean(KEY_DMSFLAG, enabled);
		editor.commit();
	}
	
	/**
	 * A missing or empty stored value makes this generate a random UUID and commit it. Later calls
	 * then return that same value until the preference is cleared.
	 */
	public static String getDMSUUID(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String deviceUUID = settings.getString(KEY_DMSUUID, "");
		if(deviceUUID == null || deviceUUID.length() == 0) {
			deviceUUID = UUID.randomUUID().toString();
			Editor editor = settings.edit();
			editor.putString(KEY_DMSUUID, deviceUUID);
			editor.commit();
		}
		return deviceUUID;
	}
	
	public static String getDMSPinCode(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// A PIN that was never set reads as "0000".
		return settings.getString(KEY_PINCODE, "0000");
	}
	
	public static void setDMSPinCode(Context context, String pincode) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = settings.edit();
		editor.putString(KEY_PINCODE, pincode);
		editor.commit();
	}
	
	public static void setHelpEnable(Context context, boolean enabled) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = settings.edit();
		editor.putBoolean(KEY_HELP, enabled);
		editor.commit();
	}
	
	public static boolean isHelpEnable(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getBoolean(KEY_HELP, true);
	}
	
	/**
	 * The lock state lives under the pin-enable key, so locked means PIN checking is on.
	 */
	public static boolean isDMSLocked(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getBoolean(KEY_PINENABLE, false);
	}
	
	public static void setDMSLocked(Context context, boolean locked) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = settings.edit();
		editor.putBoolean(KEY_PINENABLE, locked);
		editor.commit();		
	}
	
	/**
	 * Music, video and photo sharing each default to enabled until a setter stores false.
	 */
	public static boolean isMusicEnable(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getBoolean(CONTENT_MUSIC, true);
	}
	
	public static void setMusicEnable(Context context, boolean enabled) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = settings.edit();
		editor.putBoolean(CONTENT_MUSIC, enabled);
		editor.commit();		
	}
	
	public static boolean isVideoEnable(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getBoolean(CONTENT_VIDEO, true);
	}
	
	public static void setVideoEnable(Context context, boolean enabled) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = settings.edit();
		editor.putBoolean(CONTENT_VIDEO, enabled);
		editor.commit();		
	}
	
	public static boolean isPhotoEnable(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getBoolean(CONTENT_PHOTO, true);		
	}
	
	public static void setPhotoEnable(Context context, boolean enabled) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = settings.edit();
		editor.putBoolean(CONTENT_PHOTO, enabled);
		editor.commit();		
	}
}
