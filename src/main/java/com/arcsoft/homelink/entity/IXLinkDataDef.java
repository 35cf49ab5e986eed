/*
 * Integer codes for login status, link operation results, peer status and process status, plus a
 * callback that reports when a named task begins and ends.
 */
package com.arcsoft.homelink.entity;

/**
 * XLink数据定义
 * 
 * 
 */
public class IXLinkDataDef {

	// 登录状态
	public static final int Login_Status_Unknown = 0;
	public static final int Login_Status_Online = 1;
	public static final int Login_Status_Offline = 2;
	public static final int Login_Status_Processing = 3;

	// 连接操作结果

	public static final int LinkOP_Success = 0;
	/**
	 * Zero means success, and each nonzero value below names a distinct failure cause.
	 */
	public static final int LinkOP_Error_Unknown = 1;
	public static final int LinkOP_Error_NetworkInvalid = 2;
	public static final int LinkOP_Error_LoginStatus = 3;
	public static final int LinkOP_Error_ServerInvalid = 4;

	// 对等体状态取值

	public static final int Peer_Status_Unknown = 0;
	public static final int Peer_Status_Online = 1;
	public static final int Peer_Status_Offline = 2;

	// 进程状态

	public static final int Process_Status_Run = 0;
	public static final int Process_Status_Closing = 1;
	public static final int Process_Status_Closed = 2;

	/**
	 * Callback pair invoked around a named task.
	 */
	public interface ITaskCallback {

		public void onTaskBegin(String taskName);

		public void onTaskOver(String taskName);

	}
}
