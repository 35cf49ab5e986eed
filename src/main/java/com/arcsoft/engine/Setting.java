/*
 * Application-wide constants and a few mutable static switches: activity result codes, string keys
 * for stored settings, ports, handler message codes, thumbnail sizes, feature flags and the shared
 * AppSettings instance. All members are static, so every class reads one shared set of values.
 */
package com.arcsoft.engine;

public class Setting {
	/**
	 * DEBUG and SHOW_SPEED are not final, so they can be switched at run time; CacheFile logs only
	 * while DEBUG is true.
	 */
	public static boolean DEBUG = false;
	public static boolean SHOW_SPEED = true;

    /**
     * Being final, the OEM choice is fixed when the code is compiled.
     */
    public static final enOEMType curOemType = enOEMType.OEM_ARCSOFT;
    public static enum enOEMType{
    	OEM_ARCSOFT,
    	OEM_TOSHIBA,
    	OEM_CES
    };
	
	public static final int ACTIVITY_NORMAL_FINISH   = 1;
	public static final int ACTIVITY_MENU_CLICK      = 4;
	
	/**
	 * Values from 0x100 upward stay apart from ACTIVITY_NORMAL_FINISH and ACTIVITY_MENU_CLICK,
	 * which are 1 and 4.
	 */
	public static final int ACTIVITY_APP_FINISH      = 0x100;
	public static final int ACTIVITY_CALL_REGUSER    = 0x101;
	public static final int ACTIVITY_CALL_AUTHCODE   = 0x102;
	public static final int ACTIVITY_CALL_FORGOT_PWD = 0x103;
	public static final int ACTIVITY_UPLOAD_SELECTED = 0x104;
	public static final int ACTIVITY_EULA = 0x105;
	public static final int ACTIVITY_EULA_SUCC = 0x106;
	
	/**
	 * Stored data depends on these string values, not on the constant names; for example
	 * Setting_VideoQuality is keyed by "Setting_VQ", so changing a value orphans anything saved
	 * under the old key.
	 */
	public static final String STR_ID_MENU_ID 		 = "MENU_ID";
	public static final String STR_ID_MENU_TYPE 	 = "MENU_TYPE";
	public static final String STR_UPLOAD_DATA 		 = "UPLOAD_FILE";
	public static final String Setting_NasId	= "NadId";
	public static final String Setting_Account	= "Account";
	public static final String Setting_Password	= "Password";
	public static final String Setting_RememberPassword	= "Setting_RemPwd";
	public static final String Setting_HiAudIn3G = "Setting_HQAIn3G";
	public static final String Setting_DownloadOnlyWIFI = "Setting_DOOW";
	public static final String Setting_HideFileExtensions = "Setting_HFE";
	public static final String Setting_NotSleepDownloading = "Setting_DSTDD";
	public static final String Setting_VideoQuality = "Setting_VQ";
	public static final String SettingData = "SettingData";
	public static final String SettingShowEula = "Eula";

	public static final int TCPPORT = 8002;
	/**
	 * Unlike TCPPORT, HTTPPORT and STREAMING_VERSION are not final and may be reassigned at run
	 * time.
	 */
	public static int HTTPPORT = 8011;
	public static int STREAMING_VERSION = 1;
	
	public static final String SOFTWARE_STRING = "LogOn";
	
	public static final String XMPP_PASSWORD = "YOUR_XMPP_PASSWORD";
	
	public static final int msgPrivateBase = 0x800;
	/**
	 * Command codes come in request and End pairs, 1 to 6; player events are 0x100 plus 1 to 9
	 * (0x101 to 0x109), and the network event is 0x301.
	 */
	public static final int msgCmdGetRootShare = 1;
	public static final int msgCmdGetRootShareEnd = 2;
	public static final int msgCmdGetFile = 3;
	public static final int msgCmdGetFileEnd = 4;
	public static final int msgCmdGetMvpFile = 5;
	public static final int msgCmdGetMvpFileEnd = 6;
	public static final int msgDataUpdated = 1 + 0x100;
	public static final int msgPlayerStateChanged = 2 + 0x100;
	public static final int msgMediaCompletion = 3 + 0x100;
	public static final int msgRefreshPlayerTime = 4 + 0x100;
	public static final int msgHideControlPanel = 5 + 0x100;
	public static final int msgThumbnailReceived = 6 + 0x100;
	public static final int msgPlayInfo = 7 + 0x100;
	public static final int msgPlayFailed = 8 + 0x100;
	public static final int msgPlayTimeOutFailed = 9 + 0x100;
	public static final int msgNetworkDisconnected = 1 + 0x300;
	
	/**
	 * 1024 * 1024 * 1024 is 1073741824, which still fits in an int, since the int maximum is
	 * 2147483647.
	 */
	public static final int STREAMING_INIT_SIZE = 1024 * 1024 * 1024;
	
	/**
	 * Each device message is the previous one plus 1, so this block runs from 0x201 to 0x205;
	 * inserting a member renumbers everything after it.
	 */
	public static final int msgCmdFindNewDevice = 0x201;
	public static final int msgDeviceStateChanged = msgCmdFindNewDevice + 1;
	public static final int msgThisDeviceOnline = msgDeviceStateChanged + 1;
	public static final int msgThisDeviceOffline = msgThisDeviceOnline + 1;
	public static final int msgNoSDCard = msgThisDeviceOffline + 1;
	
	public static final int defaultThumbWidth = 200;
	public static final int defaultAlbumThumbWidth = 160;
	public static final int CHECK_NETWORK_CONNECTION = 5000;
	
	public static final String HANDLE_SOURCE_VIEW = "HANDLE_SOURCE_VIEW";
	
	public static final int MAX_GET_THUMBNAIL_TASK = 5;
	public final static String LOCALPATH = "LogOn";
	public static final long refreshTimeInterval = 1000;
	
	public static final long NotUseUftpToTransThumb = 1;
	
	public static final int DBVERSION = 4;
	public static final boolean REMOTE_CONTROL = false;
	public static final boolean REQUEST_FOR_EACH_READ = false;
	public static final boolean ENABLE_TRANSCODING = false;
	public static final String TRANSCODING_EXT = ".mpg";
	public static final boolean DISABLE_TRANSCODING_MP4 = true;
	public static final boolean DISABLE_TRANSCODING_MUSIC = true;
	public static boolean DMS = false;
	public static boolean RESUME_TRANSFER = false;
	/**
	 * Single AppSettings object, created when this class loads, that all callers share.
	 */
	public static AppSettings appSettings = new AppSettings();

	/**
	 * Mutable, and starts at defaultThumbWidth, which is 200.
	 */
	public static int bigThumbWidth = defaultThumbWidth;
	public static String STR_UNKNOW = "Unknow";
}
