/*
 * Bridges Java to native transfer code by declaring integer command codes in a source range and a
 * sink range, native methods for connection lifecycle, command and media sending, and static YUV
 * conversion helpers. Two Java wrappers build semicolon-delimited command strings and pass their
 * bytes to the native sendCommandStr overload. Incoming commands arrive through the CBInterface
 * object given to setCmdCallback.
 */
package com.obderia.jni;

import com.arcsoft.mobilecamera.utils.LogUtil;

/**
 * java层传输相关JNI接口文件
 */
public class TransferJNI
{
	//=====================公共错误码===================//
	public static final int CMD_ERROR_BASE = 0;
	public static final int CMD_UNKNOWN_ERROR = 0;//未知错误，不鉴别具体错误
	
	//=====================命令cmd===================//
    public static final int CMD_BASE_SINK                      =0x2000;
    /**
     * Sink codes are offsets from 0x2000, so STOP_MIRROR is 0x2000 and START_FAILED is 0x2003.
     */
    public static final int CMD_NOTIFY_DEVICE_STOP_MIRROR      =CMD_BASE_SINK + 0;
    public static final int CMD_NOTIFY_DEVICE_STOP_DATA        =CMD_BASE_SINK + 1;
    public static final int CMD_NOTIFY_DEVICE_START_DATA       =CMD_BASE_SINK + 2;
    public static final int CMD_NOTIFY_DEVICE_START_FAILED  = CMD_BASE_SINK + 3;
    /**
     * source src/sink send begin
     */
    public static final int CMD_BASE_SOURCE                    =0x1000;
    public static final int CMD_START_SOURCE                   =CMD_BASE_SOURCE + 0;//启动双屏
    public static final int CMD_STOP_SOURCE                    =CMD_BASE_SOURCE + 1;//停止双屏
    public static final int CMD_PAUSE_SOURCE                   =CMD_BASE_SOURCE + 2;//暂停
    public static final int CMD_RESUME_SOURCE                  =CMD_BASE_SOURCE + 3;//恢复
    public static final int CMD_AUDIO_PAUSE_SOURCE           =CMD_BASE_SOURCE + 4;//暂停音频播放
    public static final int CMD_AUDIO_RESUME_SOURCE          =CMD_BASE_SOURCE + 5;//恢复音频播放
    /**
     * Capture is offset 9 (0x1009) although it is declared before offsets 6 to 8, so the source
     * codes run 0x1000 to 0x1009 without gaps.
     */
    public static final int CMD_CAPTURE_SOURCE               =CMD_BASE_SOURCE + 9;
    
    public static final int CMD_SEND_DEVICE_INFO_SOURCE=CMD_BASE_SOURCE + 6;//发送设备信息
    public static final int CMD_SET_CODEC_RESOLUTION_SOURCE= CMD_BASE_SOURCE + 7;//设置编码信息
    public static final int CMD_SET_DISPLAY_MODE_SOURCE=CMD_BASE_SOURCE + 8;//设置显示模式

    /**
     * 0x100A equals CMD_BASE_SOURCE + 10, the next code after capture.
     */
    public static final int CMD_MANDATORY_SOURCE = 0x100A;//强制连接设置

    //==========================jni功能==============================//
	public native boolean init();
	public native boolean destroy();
	public native boolean connect(String ip);
	public native boolean disConnect(String ip);
	public native boolean disConnectAll();
	public native int getStatus(String dmcUUID);
	
	//SDK命令注册接口
	public native void setCmdCallback(CBInterface cbInterface);
	
	//SDK数据流传输
	public native boolean sendVideoData(byte[] videoData, long dataLength);
	public native boolean sendAudioData(byte[] audioData, long dataLength);
	
	public native boolean sendCommandStr(byte[] cmdData, long cmdDataLen);
	public native boolean sendCommand(long cmd); 
    public boolean sendCommandStr(int cmd,String localDmcUUID,int mirror_state){
        // Each field ends with ";", so cmd 4096, UUID "abc" and state 1 give "4096;abc;1;".
        String cmdStr =cmd+";"+localDmcUUID+";" +mirror_state+";" ;
        LogUtil.LogD("Trans","sendCMD(), "+cmdStr);
        // getBytes() uses the platform default charset, and the encoded byte count rather than the
        // character count is sent as the length.
        byte[] data = cmdStr.getBytes();
        return this.sendCommandStr(data,data.length);
    }
	public boolean  sendCMDStart(String localDmcUUID,int state,int is_mul,int is_record){
		// The code field is always CMD_BASE_SOURCE, which equals CMD_START_SOURCE (4096), followed
		// by four more fields, e.g. "4096;abc;1;0;0;".
		String cmdStr =CMD_BASE_SOURCE+";"+localDmcUUID+";" +state+";"+is_mul+";"+is_record+";" ;
		LogUtil.LogD("Trans","sendCMD(), "+cmdStr);
		byte[] data = cmdStr.getBytes();
		return this.sendCommandStr(data,data.length);
	}
	public native void flush();
	
	/**
	 * Static, so it can be called without a TransferJNI instance.
	 */
	public static native void yuv_rotate_90(byte[] src, byte[] des, int width, int height);//YUV旋转90度
	public static native void yuv_rotate_270(byte[] src, byte[] des, int width, int height);//YUV旋转270度
	
	//原始图片yuv420sp nv21 nv12 I420
	public static native void yuv420spToyuv420p(byte[] src, byte[] dst, int width, int height);
	public static native void nv21ToNv12(byte[] src, byte[] dst, int width, int height);
}
