/*
 * Defines the numeric result codes, the TCP port and the text commands of a multicast control
 * protocol. Each command is a keyword, followed for some commands by ';'-separated arguments. The
 * format methods build those strings from their arguments. A value that itself contains ';' would
 * shift every later field on the receiving side.
 */
package com.arcsoft.multicast;

public class CommandConst {
	private static final String TAG = "MulticastManager";
	public static final int RESULT_FAILED = -1;
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_CLEAR_FAILED = 1;
	public static final int TCP_PORT = 5656;
	
	private static final String COMMAND_ADD_MEMBER = "ADD_MEMBER";
	private static final String COMMAND_REMOVE_MEMBER = "REMOVE_MEMBER";
	public static final String COMMAND_CLEAR = "CLEAR"; 
	public static final String COMMAND_PLAY_PAUSE = "PLAY_PAUSE";
	public static final String COMMAND_PLAY_RESUME = "PLAY_RESUME";
	public static final String COMMAND_PLAY_AUDIO = "PLAY_AUDIO";
	public static final String COMMAND_PLAY_VIDEO = "PLAY_VIDEO";
	public static final String COMMAND_PLAY_IMAGE = "PLAY_IMAGE";
	public static final String COMMAND_ADD_MEMBER_RESULT = "ADD_MEMBER_RESULT";
	public static final String NOTIFY_PLAY_OCCUPIED = "PLAY_OCCUPIED";
	public static final String NOTIFY_PLAY_FAILED = "PLAY_FAILED";
	public static final String RESULT_COMPLETED = "COMPLETED";
	
	/**
	 * The field order is keyword, ip, port, deviceName, UUID, with the port written in decimal.
	 */
	public static String formatAddCommand(String ip, int port, String deviceName, String UUID) {
		return COMMAND_ADD_MEMBER + ";" + ip + ";" + port + ";" + deviceName + ";" + UUID;
	}
	
	/**
	 * Pause, resume, remove and clear carry no arguments and are the bare keyword.
	 */
	public static String formatPauseCommand () {
		return COMMAND_PLAY_PAUSE;
	}
	
	public static String formatResumeCommand () {
		return COMMAND_PLAY_RESUME;
	}
	
	public static String formatRemoveCommand () {
		return COMMAND_REMOVE_MEMBER;
	}
	
	public static String formatClearScreen() {
		return COMMAND_CLEAR;
	}
	
	public static String formatPlayPhotoCommand(String url) {
		return COMMAND_PLAY_IMAGE + ";" + url;
	}
	
	public static String formatPlayVideoCommand(String url) {
		return COMMAND_PLAY_VIDEO + ";" + url;
	}
	
	/**
	 * The audio command carries the media URL followed by a thumbnail value.
	 */
	public static String formatPlayAudioCommand(String url, String thumbnail) {
		return COMMAND_PLAY_AUDIO + ";" + url + ";" + thumbnail;
	}
}
