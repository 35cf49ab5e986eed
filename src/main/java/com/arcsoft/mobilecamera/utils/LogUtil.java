/*
 * Sends all log output through android.util.Log under one fixed tag, prefixing each message with
 * the caller's own tag. A static minimum level filters each call.
 */
package com.arcsoft.mobilecamera.utils;

import android.util.Log;

public class LogUtil {
    private static final String LOG_TAG = "MobileCamera";

    // log levels for enabled log
    private static final int LOG_LEVEL_VERBOSE = Log.VERBOSE;
    private static final int LOG_LEVEL_DEBUG = Log.DEBUG;
    private static final int LOG_LEVEL_INFO = Log.INFO;
    private static final int LOG_LEVEL_WARN = Log.WARN;
    private static final int LOG_LEVEL_ERROR = Log.ERROR;
    /**
     * With DEBUG as the minimum, LogV calls are dropped because VERBOSE ranks below DEBUG; no
     * method in this class changes the level.
     */
    private static int mLogLevel = LOG_LEVEL_DEBUG;

    public static void LogV(String tag, String msg) {
        if ((mLogLevel <= LOG_LEVEL_VERBOSE)) {
            Log.v(LOG_TAG, getLogMessage(tag, msg));
        }
    }

    public static void LogD(String tag, String msg) {
        if ((mLogLevel <= LOG_LEVEL_DEBUG)) {
            Log.d(LOG_TAG, getLogMessage(tag, msg));
        }
    }

    public static void LogI(String tag, String msg) {
        if ((mLogLevel <= LOG_LEVEL_INFO)) {
            Log.i(LOG_TAG, getLogMessage(tag, msg));
        }
    }

    public static void LogW(String tag, String msg) {
        if ((mLogLevel <= LOG_LEVEL_WARN)) {
            Log.w(LOG_TAG, getLogMessage(tag, msg));
        }
    }

    public static void LogE(String tag, String msg) {
        if ((mLogLevel <= LOG_LEVEL_ERROR)) {
            Log.e(LOG_TAG, getLogMessage(tag, msg));
        }
    }

    /**
     * Example: tag "ColorFormatUtil" and msg "getCodecFormat <---" are logged as "ColorFormatUtil
     * getCodecFormat <---".
     */
    private static String getLogMessage(String tag, String msg) {
        String message = tag + " " + msg;
        return message;
    }

}
