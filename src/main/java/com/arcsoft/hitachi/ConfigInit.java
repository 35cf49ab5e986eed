/*
 * Holds app-wide settings as static state: some live only in memory (display mode, projection
 * mode, presenter state, moderator control flags), while others are written to the default
 * SharedPreferences and cached in static fields after the first read. init must run with a Context
 * before any preference-backed accessor, because each one passes mContext to PreferenceManager.
 * Cached getters load only while their field still holds null or -1, and their setters update the
 * field and the preference together so both stay in step. getMultiScreenMode reports full screen
 * (0) while the projection mode is multicast, and getMultiScreenIndex and isFullScreenEnabled both
 * build on that result.
 */
package com.arcsoft.hitachi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.arcsoft.dlna.HRMEngineManager;

public class ConfigInit {
	public static final int VERSION_STAGE_1 = 1;
	public static final int VERSION_STAGE_2 = 2;

	/**
	 * Unlike the two stage constants above it, this is a mutable static, so any code can switch
	 * the stage at run time; it starts at stage 2.
	 */
	public static int VERSION_STAGE = VERSION_STAGE_2;

	/**
	 * 设置应用的Context
	 */
	public static Context mContext;

	/**
	 * Stores the Context that every SharedPreferences accessor below hands to PreferenceManager,
	 * so this must be called before any of them.
	 */
	public static void init(Context context) {
		mContext = context;
	}

	public static final String EXTRA_DISPLAY_MODE = "DISPLAY_MODE";
	public static final String EXTRA_MEIDA_TEXT = "MEIDA_TEXT";
	public static final String EXTRA_PUSH_MODE = "PUSH_MODE";
	/**
	 * Values kept by saveDisplayMode and returned by getDisplayMode; -1 marks no mode and is the
	 * starting value of mDisplayMode.
	 */
	public static final int DISPLAY_MODE_FILE = 0;
	public static final int DISPLAY_MODE_PHOTO = 1;
	public static final int DISPLAY_MODE_MUSIC = 2;
	public static final int DISPLAY_MODE_VIDEO = 3;
	public static final int DISPLAY_MODE_WEB = 4;
	public static final int DISPLAY_MODE_CAMERA = 5;
	public static final int DISPLAY_MODE_FOLDER_PHOTO = 6;
	public static final int DISPLAY_MODE_CAMERA_VIDEO = 7;
	public static final int DISPLAY_MODE_NONE = -1;
	
	/**
	 * When the projection mode equals the multicast value, getMultiScreenMode returns full screen
	 * whatever mode is stored.
	 */
	public static final int PROJECTION_MODE_DLNA = 0;
	public static final int PROJECTION_MODE_MULTICAST = 1;
	public static final int PROJECTION_MODE_NONE = -1;

	/**
	 * Full screen is 0, which is also the default getMultiScreenMode falls back to; NONE is -1,
	 * the same value as NOT_INIT, so it doubles as the not-yet-loaded marker for mMultiScreenMode.
	 */
	public static final int MULTI_SCREEN_MODE_FULL = 0;
	public static final int MULTI_SCREEN_MODE_FOUR = 1;
	public static final int MULTI_SCREEN_MODE_TWO = 2;
	public static final int MULTI_SCREEN_MODE_NONE = -1;
	
	public static final int FILE_TYPE_DOCUMENT = 0;
	public static final int FILE_TYPE_MUSIC = 1;
	public static final int FILE_TYPE_PHOTO = 2;
	public static final int FILE_TYPE_VIDEO = 3;

	/**
	 * Memory only: saveDisplayMode never writes it to preferences, so it returns to -1 when the
	 * process restarts.
	 */
	private static int mDisplayMode = DISPLAY_MODE_NONE;
	/**
	 * Starts at -1 (NOT_INIT) so that the first getMultiScreenMode call loads the stored mode from
	 * preferences.
	 */
	private static int mMultiScreenMode = MULTI_SCREEN_MODE_NONE;
	/**
	 * Memory only; it starts as DLNA and is changed only through setProjectionMode.
	 */
	private static int mProjectionMode = PROJECTION_MODE_DLNA;
	/**
	 * Kept apart from mMultiScreenMode and never persisted; getOpetionsMultiScreenMode reports -1
	 * as full screen.
	 */
	private static int mOpetionsMultiScreenMode = MULTI_SCREEN_MODE_NONE;

	/**
	 * Lazily filled caches: null means not loaded yet, so the matching getter fetches the value
	 * and stores it here.
	 */
	private static String mLocalDmcUUID = null;
	private static String mLocalDmcName = null;
	private static String mRecordDmrIP = null;
	private static String mRecordDmrUUID = null;
	private static String mControlDmrUUID = null;

	
	/**
	 * 主持人和演讲者模式相关定义
	 */
	private static int mModeratorMode = -1;
	
 	/**
 	 * Preference keys; each one pairs with a setter that writes it and a getter that reads it with
 	 * its own default.
 	 */
 	public static final String KEY_DMR_IP = "dmr_ip";
	public static final String KEY_DMR_UUID = "dmr_uuid";
	public static final String KEY_CAMERA_PREVIEW_MUTE = "camera_preview_mute";
	public static final String KEY_CAMERA_PREVIEW_CAMERA = "camera_preview_camera";
	public static final String KEY_CAMERA_PREVIEW_FOCUS = "camera_preview_focus";

	public static final String KEY_DISPLAY_MODE = "display_mode";
	public static final String KEY_SLIDESHOW_ENABLE = "slideshow_enable";

	public static final String KEY_DMR_PASSWORD = "dmr_password";
	public static final String KEY_OPTION_MULTISCREEN_MODE = "option_multiscreen_mode";//多画面选项
	public static final String KEY_OPTION_MULTISCREEN_TWO = "option_multiscreen_two";
	public static final String KEY_OPTION_MULTISCREEN_FOUR = "option_multiscreen_four";
	public static final String KEY_OPTION_MODERATOR = "option_moderator";
	public static final String KEY_OPTION_PRESENTER = "option_presenter";

	public static final String KEY_DMC_UUID = "dmc_uuid";//设备名称
	public static final String KEY_DMC_NAME = "dmc_name";

	public static final String KEY_WEB_LAST_PAGE = "web_last_page";
	public static final String KEY_WEB_HOME_PAGE = "web_home_page";

	//分享页面选项
	public static final String KEY_OPTIONS_MUSIC_SHUFFLE = "options_music_shuffle";
	public static final String KEY_OPTIONS_MUSIC_REPEAT = "options_music_repeat";
	public static final String KEY_OPTIONS_VIDEO_REPEAT = "options_video_repeat";
	public static final String KEY_OPTIONS_SLIDESHOW_REPEAT = "options_slideshow_repeat";
	public static final String KEY_OPTIONS_SLIDESHOW_INTERVAL = "options_slideshow_interval";
	public static final String KEY_OPTIONS_SLIDESHOW_MUSIC = "options_slideshow_music";

	public static final String KEY_SETTINGS_SORT_DISCOVERY = "settings_sort_discovery";
	public static final String KEY_SETTINGS_SORT_PROFILE = "settings_sort_profile";
	public static final String KEY_SETTINGS_SORT_DOC = "settings_sort_doc";
	public static final String KEY_SETTINGS_SORT_VIDEO = "settings_sort_video";
	public static final String KEY_SETTINGS_SORT_MUSIC = "settings_sort_music";

	/**
	 * Defaults are indexes into the matching LIST_SETTINGS_SORT_* arrays; for example, a document
	 * default of 1 picks "date_added" from LIST_SETTINGS_SORT_DOC.
	 */
	public static final int DEFAULT_SETTINGS_SORT_DISCOVERY = 0;
	public static final int DEFAULT_SETTINGS_SORT_PROFILE = 0;
	public static final int DEFAULT_SETTINGS_SORT_DOC = 1;
	public static final int DEFAULT_SETTINGS_SORT_VIDEO = 1;
	public static final int DEFAULT_SETTINGS_SORT_MUSIC = 1;

	public static final String SORT_ORDER_ACS = "";
	/**
	 * The leading space lets this be appended straight after a column name, as in "title DESC".
	 */
	public static final String SORT_ORDER_DESC = " DESC";

	/**
	 * These arrays name constants declared further down; that works because those are compile-time
	 * constant strings whose values are inlined, and if they stopped being constants the arrays
	 * would pick up nulls instead.
	 */
	public static final String[] LIST_SETTINGS_SORT_DISCOVERY = {
			ConfigInit.SETTINGS_SORT_DISCOVERY_NAME,
			ConfigInit.SETTINGS_SORT_DISCOVERY_IP };

	public static final String[] LIST_SETTINGS_SORT_PROFILE = {
			ConfigInit.SETTINGS_SORT_PROFILE_NAME,
			ConfigInit.SETTINGS_SORT_PROFILE_DEVICE,
			ConfigInit.SETTINGS_SORT_PROFILE_IP };

	/**
	 * The type entry holds two columns, "mime_type,title", so documents of the same type are then
	 * ordered by title.
	 */
	public static final String[] LIST_SETTINGS_SORT_DOC = {
			ConfigInit.SETTINGS_SORT_DOC_NAME, 
			ConfigInit.SETTINGS_SORT_DOC_DATE,
			ConfigInit.SETTINGS_SORT_DOC_SIZE, 
			ConfigInit.SETTINGS_SORT_DOC_TYPE };
	
	/**
	 * Same order as LIST_SETTINGS_SORT_DOC but with doc_* column names, so a single stored index
	 * picks the matching entry in either array.
	 */
	public static final String[] LIST_SETTINGS_SORT_SELECT_DOC = {
			ConfigInit.SETTINGS_SORT_SELECT_DOC_NAME, 
			ConfigInit.SETTINGS_SORT_SELECT_DOC_DATE,
			ConfigInit.SETTINGS_SORT_SELECT_DOC_SIZE, 
			ConfigInit.SETTINGS_SORT_SELECT_DOC_TYPE };

	/**
	 * The video and music arrays share name, size and duration at indexes 0, 2 and 3, and differ
	 * only at index 1: date for video, artist for music.
	 */
	public static final String[] LIST_SETTINGS_SORT_VIDEO = {
			ConfigInit.SETTINGS_SORT_AV_NAME,
			ConfigInit.SETTINGS_SORT_AV_DATE, ConfigInit.SETTINGS_SORT_AV_SIZE,
			ConfigInit.SETTINGS_SORT_AV_DURA };
	
	public static final String[] LIST_SETTINGS_SORT_MUSIC = {
			ConfigInit.SETTINGS_SORT_AV_NAME,
			ConfigInit.SETTINGS_SORT_AV_ARTIST, ConfigInit.SETTINGS_SORT_AV_SIZE,
			ConfigInit.SETTINGS_SORT_AV_DURA };

	/**
	 * Default slideshow interval returned by getSlideshowInterval when no interval has been
	 * stored.
	 */
	public static final int OPTIONS_SLIDESHOW_INTERVAL_5S = 5;
	
	public static final String SETTINGS_SORT_DISCOVERY_NAME = "name";
	public static final String SETTINGS_SORT_DISCOVERY_IP = "ip";
	public static final String SETTINGS_SORT_PROFILE_NAME = "name";
	public static final String SETTINGS_SORT_PROFILE_DEVICE = "device";
	public static final String SETTINGS_SORT_PROFILE_IP = "ip_addr";

	public static final String SETTINGS_SORT_DOC_NAME = "title";
	public static final String SETTINGS_SORT_DOC_DATE = "date_added";
	public static final String SETTINGS_SORT_DOC_SIZE = "size";
	public static final String SETTINGS_SORT_DOC_TYPE = "mime_type,title";

	public static final String SETTINGS_SORT_SELECT_DOC_NAME = "doc_name";
	public static final String SETTINGS_SORT_SELECT_DOC_DATE = "doc_date";
	public static final String SETTINGS_SORT_SELECT_DOC_SIZE = "doc_size";
	public static final String SETTINGS_SORT_SELECT_DOC_TYPE = "doc_type,doc_name";

	public static final String SETTINGS_SORT_AV_NAME = "title";
	public static final String SETTINGS_SORT_AV_DATE = "date_added";
	public static final String SETTINGS_SORT_AV_SIZE = "_size";
	public static final String SETTINGS_SORT_AV_DURA = "duration";
	public static final String SETTINGS_SORT_AV_ARTIST = "artist";//歌手
	
	public static final int SHOW_NORMAL = 0;
	public static final int SHOW_DISCOVER = 1;
	public static final int SHOW_PROFILE = 2;

	/**
	 * Marker for cached int fields that have not been loaded from preferences yet.
	 */
	public static final int NOT_INIT = -1;
	/**
	 * Moderator control states as read by getDMCModeratorMode: 0 means nobody has control, 1 means
	 * this device has it, 2 means another device has it.
	 */
	public static final int MODERATORMODE_NONE = 0;
	public static final int MODERATORMODE_SELF = 1;
	public static final int MODERATORMODE_OTHER = 2;

	/**
	 * Cached split-screen selections, kept at -1 until getMultiScreenIndex loads them or
	 * changeMultiScreenIndex sets them.
	 */
	private static int mTwoScreenIndex = -1;
	private static int mFourScreenIndex = -1;

	/**************************自描述实现定义*********************************************/
	private static boolean mPresenterMode = false;
	/**
	 * Presenter state and UUID live only in memory and are never written to preferences.
	 */
	private static String mPresenterUUID = null;
	
	/*****************************GUIController******************************************/
	public static boolean bModeratorClientPushON = false;
	private static boolean bSlideShow = false;
	
	/**
	 * Memory-only control state, separate from the persisted mModeratorMode behind
	 * isModeratorEnabled.
	 */
	private static int nDmcModeratorModeType = MODERATORMODE_NONE;
	//DMC控制权获取是否开放
	public static void setDMCModeratorMode(int nDmcModeratorModeType) {
		ConfigInit.nDmcModeratorModeType = nDmcModeratorModeType;
	}
	//DMC获取控制模式状态： 0为无人控制； 1为自己获取控制权；2为其它设备获取控制权
	public static int getDMCModeratorMode() {
		return ConfigInit.nDmcModeratorModeType;
	}
	
	//Client端(BoxDevice)push是否开启画面推送
	public static void setModeratorClientPushStatus(boolean bClientPush) {
		ConfigInit.bModeratorClientPushON = bClientPush;
	}
	
	//Client端(BoxDevice)push是否开启画面推送
	public static boolean getModeratorClientPushStatus() {
		return ConfigInit.bModeratorClientPushON;
	}
	
	/**
	 * 相册是否处理幻灯片播放
	 * @param bSlideShow
	 */
	public static void setSlideShow(boolean bSlideShow) {
		ConfigInit.bSlideShow = bSlideShow;
	}
	
	public static boolean getSlideShow() {
		return ConfigInit.bSlideShow;
	}
	
	
	public static void setCameraPreviewMute(int mute) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// commit() writes synchronously on the calling thread; its boolean result is ignored here
		// and by every other setter.
		preference.edit().putInt(KEY_CAMERA_PREVIEW_MUTE, mute).commit();
	}
	
	public static int getCameraPreviewMute() {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Returns 0 when no mute value has been stored.
		return preference.getInt(KEY_CAMERA_PREVIEW_MUTE, 0);
	}
	
	public static void setCameraPreviewFocus(String focusMode) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		preference.edit().putString(KEY_CAMERA_PREVIEW_FOCUS, focusMode).commit();
	}
	
	public static String getCameraPreviewFocus() {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return preference.getString(KEY_CAMERA_PREVIEW_FOCUS, "");
	}
	
	public static void setCameraPreviewCamera(int cameraState) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		preference.edit().putInt(KEY_CAMERA_PREVIEW_CAMERA, cameraState).commit();
	}
	
	public static int getCameraPreviewCamera() {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Returns -1 when no camera choice has been stored.
		return preference.getInt(KEY_CAMERA_PREVIEW_CAMERA, -1);
	}
	/******************************************************************************/

	/*******************************分享页面选项***********************************************/
	/**
	 * 取得音乐的播放顺序
	 * @return
	 */
	public static boolean getMusicShuffle() {
		// Each of the share-page option getters below reads its key directly, with no cache, and
		// returns false or 5 when the key is absent.
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(KEY_OPTIONS_MUSIC_SHUFFLE, false);
	}
	
	/**
	 * 记录音乐的播放顺序
	 * @param shuffle
	 */
	public static void setMusicShuffle(boolean shuffle) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		preference.edit().putBoolean(KEY_OPTIONS_MUSIC_SHUFFLE, shuffle)
				.commit();
	}

	/**
	 * 取得音乐是否重复播放
	 * @return
	 */
	public static boolean getMusicRepeat() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(KEY_OPTIONS_MUSIC_REPEAT, false);
	}

	/**
	 * 记录音乐是否支持重复播放
	 * @param repeat
	 */
	public static void setMusicRepeat(boolean repeat) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		preference.edit().putBoolean(KEY_OPTIONS_MUSIC_REPEAT, repeat)
				.commit();
	}
	
	/**
	 * 取得视频是否支持重复播放
	 * @return
	 */
	public static boolean getVideoRepeat() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(KEY_OPTIONS_VIDEO_REPEAT, false);
	}

	/**
	 * 记录视频是否支持重复播放
	 * @param repeat
	 */
	public static void setVideoRepeat(boolean repeat) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		preference.edit().putBoolean(KEY_OPTIONS_VIDEO_REPEAT, repeat)
				.commit();
	}
	
	/**
	 * 取得幻灯片是否支持重复播放
	 * @return
	 */
	public static boolean getSlideshowRepeat() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(KEY_OPTIONS_SLIDESHOW_REPEAT, false);
	}

	/**
	 * 记录幻灯片是否支持重复播放
	 * @param repeat
	 */
	public static void setSlideshowRepeat(boolean repeat) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		preference.edit().putBoolean(KEY_OPTIONS_SLIDESHOW_REPEAT, repeat)
				.commit();
	}
	
	/**
	 * 取得幻灯播放间隔
	 * @return
	 */
	public static int getSlideshowInterval() {
		// With nothing stored, this returns OPTIONS_SLIDESHOW_INTERVAL_5S, which is 5.
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getInt(KEY_OPTIONS_SLIDESHOW_INTERVAL,OPTIONS_SLIDESHOW_INTERVAL_5S);
	}

	/**
	 * 记录幻灯播放间隔
	 * @param time
	 */
	public static void setSlideshowInterval(int time) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		preference.edit().putInt(KEY_OPTIONS_SLIDESHOW_INTERVAL, time)
				.commit();
	}

	/**
	 * 取得是否支持音乐播放
	 * @return
	 */
	public static boolean getSlideshowMusic() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getBoolean(KEY_OPTIONS_SLIDESHOW_MUSIC, false);
	}
	
	/**
	 * 记录是否支持音乐播放选项
	 * @param enable
	 */
	public static void setSlideshowMusic(boolean enable) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		preference.edit().putBoolean(KEY_OPTIONS_SLIDESHOW_MUSIC, enable)
				.commit();
	}
	/**********************************************************************************/
	
	/*******************************默认设置***********************************************/
	
	/**
	 * 设备排序
	 * @return
	 */
	public static int getSortDiscovery() {
		// Returns the stored index into LIST_SETTINGS_SORT_DISCOVERY, or 0 (name) when none is
		// stored.
		return PreferenceManager.getDefaultSharedPreferences(mContext)
		.getInt(KEY_SETTINGS_SORT_DISCOVERY, DEFAULT_SETTINGS_SORT_DISCOVERY);
	}
	/**
	 * 设备排序
	 * @param index
	 */
	public static void setSortDiscovery(int index) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
				// The index is stored as given, with no range check against the length of the sort
				// array.
				preference.edit().putInt(KEY_SETTINGS_SORT_DISCOVERY, index)
				.commit();
	}
	
	//档案设定
	public static int getSortProfile() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
		.getInt(KEY_SETTINGS_SORT_PROFILE, DEFAULT_SETTINGS_SORT_PROFILE);
	}
	/**
	 * 档案排序
	 * @param index
	 */
	public static void setSortProfile(int index) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
				preference.edit().putInt(KEY_SETTINGS_SORT_PROFILE, index)
				.commit();
	}
	//文档页面
	public static int getSortDoc() {
		// With nothing stored, the document sort index is 1, which selects "date_added".
		return PreferenceManager.getDefaultSharedPreferences(mContext)
		.getInt(KEY_SETTINGS_SORT_DOC, DEFAULT_SETTINGS_SORT_DOC);
	}
	/**
	 * 文档排序
	 * @param index
	 */
	public static void setSortDoc(int index) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
				preference.edit().putInt(KEY_SETTINGS_SORT_DOC, index)
				.commit();
	}
	
	public static int getSortVideo() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
		.getInt(KEY_SETTINGS_SORT_VIDEO, DEFAULT_SETTINGS_SORT_VIDEO);
	}
	/**
	 * 视频排序
	 * @param index
	 */
	public static void setSortVideo(int index) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
				preference.edit().putInt(KEY_SETTINGS_SORT_VIDEO, index)
				.commit();
	}
		
	public static int getSortMusic() {
		// With nothing stored, the music sort index is 1, which selects "artist" in
		// LIST_SETTINGS_SORT_MUSIC.
		return PreferenceManager.getDefaultSharedPreferences(mContext)
		.getInt(KEY_SETTINGS_SORT_MUSIC, DEFAULT_SETTINGS_SORT_MUSIC);
	}
	/**
	 * 音乐排序
	 * @param index
	 */
	public static void setSortMusic(int index) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
				preference.edit().putInt(KEY_SETTINGS_SORT_MUSIC, index)
				.commit();
	}
	/**********************************************************************************/

	/***********************************网页加载历史*********************************************/
	/**
	 * 记录最后一次展示的页面
	 * @param url
	 */
	public static void recordWebLastPage(String url) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		preference.edit().putString(KEY_WEB_LAST_PAGE, url).commit();
	}
	
	/**
	 * 获取最后一次展示的页面
	 * @return
	 */
	public static String getWebLastPage() {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// Returns null when no page has been recorded.
		String url = preference.getString(KEY_WEB_LAST_PAGE, null);
		return url;
	}
	
	/**
	 * 记录设置的主页
	 * @param url
	 */
	public static void recordWebHomePage(String url) {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		preference.edit().putString(KEY_WEB_HOME_PAGE, url).commit();
	}
	
	/**
	 * 获取主页
	 * @return
	 */
	public static String getWebHomePage() {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// With no home page stored, returns "about:blank".
		String url = preference.getString(KEY_WEB_HOME_PAGE, "about:blank");
		return url;
	}
	/**********************************************************************************/

	/***********************************公用部分*********************************************/
	/**
	 * 保存当前播放模式
	 * 
	 * @param mode
	 */
	public static void saveDisplayMode(int mode) {
		mDisplayMode = mode;
	}

	/**
	 * 取回当前播放模式
	 */
	public static int getDisplayMode() {
		return mDisplayMode;
	}

	/***********************************DMC部分*********************************************/
	/**
	 * 取本地Ctt的 uuid
	 */
	public static String getDmcUuid() {
		// The engine's UUID is cached after the first call; if the engine returns null, nothing is
		// cached and the engine is asked again on the next call.
		String uuid = null;
		if (null != mLocalDmcUUID) {
			uuid = mLocalDmcUUID;
		} else {
			uuid = HRMEngineManager.getDMCUuid(mContext);
			mLocalDmcUUID = uuid;
		}

		return uuid;
	}
	
	/**
	 * 取本地Ctt的 Name
	 */
	public static String getDmcName() {
		String name = null;
		if (null != mLocalDmcName) {
			name = mLocalDmcName;
		} else {
			SharedPreferences preference = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			// Falls back to the device model from android.os.Build when no name has been saved.
			name = preference.getString(KEY_DMC_NAME, android.os.Build.MODEL);
			mLocalDmcName = name;
		}

		return name;
	}
	
	
	/**
	 * 更改 Ctt
	 * 
	 * @param name
	 */
	public static void changeDmcName(String name) {

		// The cache is updated before the preference so that later getDmcName calls return the new
		// name without reading preferences.
		mLocalDmcName = name;

		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		preference.edit().putString(KEY_DMC_NAME, name).commit();
	}
	
	/**
	 * 取回分屏模式选中项
	 */
	public static int getMultiScreenIndex() {
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		// Stays 0 for full screen and for any mode value not handled by the switch.
		int resultIndex = 0;

		// Because this goes through getMultiScreenMode, multicast projection yields mode 0 and
		// therefore index 0 without any preference read.
		int modeIndex = getMultiScreenMode();
		switch (modeIndex) {
		case MULTI_SCREEN_MODE_FULL:
			resultIndex = 0;
			break;
		case MULTI_SCREEN_MODE_TWO:
			// A cached value of -1 counts as not loaded, so an index of -1 saved through
			// changeMultiScreenIndex triggers a preference read on every call.
			if (mTwoScreenIndex != NOT_INIT) {
				resultIndex = mTwoScreenIndex;
			} else {
				// Two-screen selection defaults to 5 when none is stored.
				resultIndex = preference.getInt(KEY_OPTION_MULTISCREEN_TWO, 5);
				mTwoScreenIndex = resultIndex;
			}
			break;
		case MULTI_SCREEN_MODE_FOUR:
			if (mFourScreenIndex != NOT_INIT) {
				resultIndex = mFourScreenIndex;
			} else {
				// Four-screen selection defaults to 1, which is the value of
				// DEFAULT_SETTINGS_SORT_VIDEO.
				resultIndex = preference.getInt(KEY_OPTION_MULTISCREEN_FOUR,
						DEFAULT_SETTINGS_SORT_VIDEO);
				mFourScreenIndex = resultIndex;
			}
		// The four-screen case falls through into default, which only breaks, so the result is
		// unchanged.
		default:
			break;
		}

		return resultIndex;
	}
	
	
	/**
	 * 保存分屏模式选中项
	 * 
	 * @param modeIndex
	 * @param resultIndex
	 */
	public static void changeMultiScreenIndex(int modeIndex, int resultIndex) {
		// Saves for the mode passed in, not the current mode; full screen and unknown modes store
		// nothing.
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		switch (modeIndex) {
		case MULTI_SCREEN_MODE_FULL:
			break;
		case MULTI_SCREEN_MODE_TWO:
			mTwoScreenIndex = resultIndex;
			preference.edit()
					.putInt(KEY_OPTION_MULTISCREEN_TWO, resultIndex).commit();
			break;
		case MULTI_SCREEN_MODE_FOUR:
			mFourScreenIndex = resultIndex;
			preference.edit()
					.putInt(KEY_OPTION_MULTISCREEN_FOUR, resultIndex).commit();
			break;
		default:
			break;
		}
	}
	/**********************************LOCAL UPNP端**********************************************/
	/**
	 * 保存DMR UUID
	 * @param uuid
	 */
	public static void setRecordDmrUuid(String uuid) {
		// Passing null clears the cache and, because putString with null removes the key, a later
		// getRecordDmrUuid reads the default instead.
		mRecordDmrUUID = uuid;
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		preference.edit().putString(KEY_DMR_UUID, uuid).commit();
	}
	
	public static String getRecordDmrUuid() {
		String uuid = null;
		if (null != mRecordDmrUUID) {
			uuid = mRecordDmrUUID;
		} else {
			SharedPreferences preference = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			uuid = preference.getString(KEY_DMR_UUID, "");
			mRecordDmrUUID = uuid;
		}
		// Returns the field, which holds the same value as uuid after either branch.
		return mRecordDmrUUID;
	}
	
	public static void setRecordDmrIp(String ip) {
		mRecordDmrIP = ip;
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		preference.edit().putString(KEY_DMR_IP, ip).commit();
	}
	
	public static String getRecordDmrIp() {
		String ip = null;
		if (null != mRecordDmrIP) {
			ip = mRecordDmrIP;
		} else {
			SharedPreferences preference = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			// Returns the empty-string default when no IP has been stored.
			ip = preference.getString(KEY_DMR_IP, "");
			mRecordDmrIP = ip;
		}
		return mRecordDmrIP;
	}
	/**********************************LOCAL UPNP端**********************************************/

	/**
	 * 设置主持人模式开启
	 * 
	 * @param enable
	 */
	public static void setModeratorEnabled(boolean enable) {
		// Maps the flag onto SELF (1) or NONE (0), so this setter never stores OTHER.
		int moderatorMode = enable ? MODERATORMODE_SELF : MODERATORMODE_NONE;
		mModeratorMode = moderatorMode;
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		preference.edit().putBoolean(KEY_OPTION_MODERATOR, enable).commit();
	}

	/**
	 * 是否开启主持人模式
	 * 
	 * @return
	 */
	public static boolean isModeratorEnabled() {
		boolean enable = false;
		// Only SELF counts as enabled; once loaded, the field caches the stored boolean as 1 or 0.
		if (mModeratorMode != NOT_INIT) {
			enable = mModeratorMode == MODERATORMODE_SELF ? true : false;
		} else {
			SharedPreferences preference = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			enable = preference.getBoolean(KEY_OPTION_MODERATOR, false);
			mModeratorMode = enable ? MODERATORMODE_SELF : MODERATORMODE_NONE;
		}

		return enable;
	}
	
	/**
	 * 组播全屏功能
	 * @return
	 */
	public static boolean isFullScreenEnabled() {
		// True whenever the effective multi-screen mode is 0, which includes every call made while
		// projection is multicast.
		return (getMultiScreenMode() == MULTI_SCREEN_MODE_FULL) ? true : false;
	}

	/**
	 * 设置是否开启演讲者模式
	 * 
	 * @param presenter
	 */
	public static void setPresenterMode(boolean presenter) {
		// Memory only; the presenter flag resets to false when the process restarts.
		mPresenterMode = presenter;
	}

	/**
	 * 是否开启演讲者模式
	 * 
	 * @return
	 */
	public static boolean isPresenterMode() {
		return mPresenterMode;
	}

	public static void setPresenterUUid(String presenterUUid) {
		mPresenterUUID = presenterUUid;
	}

	public static String getPresenterUUid() {
		return mPresenterUUID;
	}

	/**
	 * 设置播放使用方式
	 * 
	 * @param mode
	 */
	public static void setProjectionMode(int mode) {
		// Switching to multicast changes what getMultiScreenMode returns without touching the
		// stored multi-screen mode.
		mProjectionMode = mode;
	}

	/**
	 * 获得播放使用方式
	 */
	public static int getProjectionMode() {
		return mProjectionMode;
	}
	
	/**
	 * 设置多画面方式：目前包括全屏、四分屏和二分屏
	 * 
	 * @param mode
	 */
	public static void setMultiScreenMode(int mode) {
		// Persists the mode whatever the projection mode is; getMultiScreenMode masks it only
		// while multicast is active.
		mMultiScreenMode = mode;
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		preference.edit().putInt(KEY_OPTION_MULTISCREEN_MODE, mode).commit();
	}

	/**
	 * 获得多画面方式
	 */
	public static int getMultiScreenMode() {
		// Under multicast, 0 is returned and the cache is left alone, so leaving multicast
		// restores the earlier mode; a stored -1 makes every call read preferences again.
		int mode = 0;
		//组播下画面为全屏方式
		if(PROJECTION_MODE_MULTICAST != getProjectionMode()) {
			if (mMultiScreenMode != NOT_INIT) {
				mode = mMultiScreenMode;
			} else {
				SharedPreferences preference = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				// With nothing stored, this defaults to 0 (full screen).
				mode = preference.getInt(KEY_OPTION_MULTISCREEN_MODE, 0);
				mMultiScreenMode = mode;
			}
		}

		return mode;
	}
	

	/**
	 * 设置多画面方式：目前包括全屏、四分屏和二分屏
	 * 
	 * @param mode
	 */
	public static void setOpetionsMultiScreenMode(int mode) {
		// Memory only, and independent of both setMultiScreenMode and the projection mode.
		mOpetionsMultiScreenMode = mode;
	}

	/**
	 * 获得多画面方式
	 */
	public static int getOpetionsMultiScreenMode() {
		// An unset value of -1 is reported as full screen (0).
		int mode = MULTI_SCREEN_MODE_FULL;
		if (mOpetionsMultiScreenMode != NOT_INIT) {
			mode = mOpetionsMultiScreenMode;
		}
		return mode;
	}
	
	/**********************************************************************************/

	public static String getControlDmrUUID() {
		// Memory only; this is never persisted.
		return mControlDmrUUID;
	}
	public static void setControlDmrUUID(String mControlDmrUUID) {
		ConfigInit.mControlDmrUUID = mControlDmrUUID;
	}
	
	/**
	 * Clears the controlling UUID only when it equals the given UUID; if the field is null, or the
	 * argument is null or different, nothing changes.
	 */
	public static void resetControlDmrUUID(String DMCUUID) {
		if(null != mControlDmrUUID) {
			if(mControlDmrUUID.equals(DMCUUID)) {
				mControlDmrUUID = null;
			}
		}
	}
	
	

	
}
