/*
 * Date and time helpers: the current weekday numbered Monday to Sunday, a compact timestamp string
 * from the current clock, and an hours:minutes:seconds text for a duration.
 */
package com.arcsoft.mobilecamera.utils;

import android.text.format.DateFormat;

import java.util.Calendar;

public class DateUtil {

    public static int getCurrentDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        // Calendar numbers Sunday as 1 through Saturday as 7. Subtracting 1 makes Monday 1, and
        // Sunday's 0 is remapped to 7.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (0 == dayOfWeek) {
            dayOfWeek = 7;
        }
        return dayOfWeek;
    }

    public static String getFormatDate() {
        String strDate = DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()).toString();
        return strDate;
    }
    
    public static String getFormatTime(long systemMilliSeconds) {
        // Example: 3725000 ms gives 3725 s, 62 min and 1 h, so the result is "01:02:05". Hours are
        // not wrapped at 24.
        long seconds = systemMilliSeconds / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;

        StringBuilder recordTime = new StringBuilder();
        if (hours < 10) {
            recordTime.append('0');
        }
        recordTime.append(hours);
        recordTime.append(':');
        minutes -= hours * 60;
        if (minutes < 10) {
            recordTime.append('0');
        }
        recordTime.append(minutes);
        recordTime.append(':');
        seconds -= 60 * (hours * 60 + minutes);
        if (seconds < 10) {
            recordTime.append('0');
        }
        recordTime.append(seconds);
        return recordTime.toString();
    }
}
