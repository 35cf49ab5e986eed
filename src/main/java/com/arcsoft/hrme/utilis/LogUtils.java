/*
 * Sends every message to android.util.Log under one fixed tag, with the caller's tag prefixed to
 * the message text. Each level method logs only when mLogLevel is at or below that level's Log
 * priority. mLogLevel starts at Log.VERBOSE and nothing here changes it, so every level is
 * written.
 */
package com.arcsoft.hrme.utilis;

import android.util.Log;

public class LogUtils {
    private static final String LOG_TAG = "HRMEinge";
    /**
     * Log priorities rise from VERBOSE (2) to ERROR (6). Raising this value silences every level
     * below it.
     */
    private static int mLogLevel = Log.VERBOSE;

    public static void v(String tag, String msg){
        if(mLogLevel <= Log.VERBOSE){
            Log.v(LOG_TAG, getLogMessage(tag, msg));
        }
    }

    public static void d(String tag, String msg){
        if(mLogLevel <= Log.DEBUG){
            Log.d(LOG_TAG, getLogMessage(tag, msg));
        }

    }
    public static void i(String tag, String msg){
        if(mLogLevel <= Log.INFO){
            Log.i(LOG_TAG, getLogMessage(tag, msg));
        }
    }

    public static void w(String tag, String msg){
        if(mLogLevel <= Log.WARN){
            Log.w(LOG_TAG, getLogMessage(tag, msg));
        }

    }

    public static void e(String tag, String msg){
        if(mLogLevel <= Log.ERROR){
            Log.e(LOG_TAG, getLogMessage(tag, msg));
        }
    }

    /**
     * For example, tag "Player" and msg "start" give "Player start".
     */
    private static  String getLogMessage(String tag, String msg){
        return tag + " "+msg;
    }
}
