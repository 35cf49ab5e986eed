/*
 * Converts between date strings, Date objects, epoch milliseconds and clock-style durations. The
 * four formatters are created once and shared by every static method. sdfA, the form with a
 * literal T between date and time, is the output form for normalising and for formatDateT.
 * parseStandardTimeStringFrom picks an input pattern from the string's length and content, while
 * formDateString takes its pattern from the caller. Parsing uses the device's default time zone
 * throughout.
 */
package com.arcsoft.hrme.utilis;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtils {

    private static SimpleDateFormat sdfA = new SimpleDateFormat(
        "yyyy-MM-dd'T'HH:mm:ss");
    private static SimpleDateFormat sdfB = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat sdfC = new SimpleDateFormat(
        "yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat sdfOnlyYear = new SimpleDateFormat("yyyy");

    /**
     * Returns an empty string for null or empty input.
     */
    public static String parseStandardTimeStringFrom(String sTimeStr) {

        if (sTimeStr == null || sTimeStr.length() == 0) {
            return "";
        }
        // Ten characters are read as yyyy-MM-dd and four as yyyy. A bare date gains T00:00:00, and
        // a bare year becomes midnight on the first day of that year. Either one that fails to
        // parse yields an empty string.
        if (sTimeStr.length() == 10) {
            try {
                Date timeDate = sdfB.parse(sTimeStr);
                sTimeStr = sdfA.format(timeDate);
            } catch (ParseException e) {
                return "";
            }
        } else if (sTimeStr.length() == 4) {
            try {
                Date timeDate = sdfOnlyYear.parse(sTimeStr);
                sTimeStr = sdfA.format(timeDate);
            } catch (ParseException e) {
                return "";
            }
        } else {
            // on parse failure the original string is kept
            if (sTimeStr.indexOf('T') >= 0) {
                try {
                    // DateFormat.parse reads only what the pattern needs, so any text after the
                    // seconds, such as a zone suffix, is dropped when reformatting.
                    Date timeDate = sdfA.parse(sTimeStr);
                    sTimeStr = sdfA.format(timeDate);
                } catch (Exception e) {

                }
            } else {
                try {
                    // Strings without a T are read with a space between date and time, then
                    // rewritten with the T.
                    Date timeDate = sdfC.parse(sTimeStr);
                    sTimeStr = sdfA.format(timeDate);
                } catch (Exception e) {

                }

            }
        }

        return sTimeStr;
    }

    /**
     * Swaps every T for a space and parses with the space pattern, returning milliseconds since
     * the epoch in the default zone. A parse failure is printed and gives 0, and null input
     * throws.
     */
    public static long parseTimeStringToLong(String sTimeStr) {

        long ltime = 0;
        String sp = sTimeStr.replace('T', ' ');
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date timeDate = sdf.parse(sp);
            ltime = timeDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ltime;
    }

    private  String parseTime(String sTimeStr)
    {

        long lnday = 24 * 60 * 60 * 1000;
        long lnhour = 60 * 60 * 1000;
        long lnminute = 60 * 1000;
        long lnseconds = 1000;
        long lntimediff = 0l;


        String sp = sTimeStr.substring(0,
            sTimeStr.length() - 5);
        sp = sp.replace('T', ' ');

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {

            Date timeDate = sdf.parse(sp);
            long nTick = System.currentTimeMillis() - TimeZone.getDefault().getRawOffset();
            lntimediff = nTick - timeDate.getTime();
            long nTmp = (long) (lntimediff / (float) lnday / 30.0f);

            if(nTmp > 0)
            {
                sp = "" + nTmp +  " month" + (nTmp > 1 ? "" : "")  +  "";
            }
            else
            {
                // day
                nTmp = lntimediff / lnday;
                if(nTmp > 0)
                    sp = "" + nTmp + " day" +  (nTmp > 1 ? "" : "")  + "";
                else
                {
                    nTmp = lntimediff / lnhour;
                    if( nTmp> 0)
                        sp = "" + nTmp + " Hour" + (nTmp > 1 ? "" : "") +  "" ;
                    else
                    {
                        nTmp = lntimediff / lnminute;
                        if( nTmp > 0)
                            sp = "" + nTmp + " Minute" + (nTmp > 1 ? "" : "") +  "";
                        else
                        {
                            nTmp = lntimediff / lnseconds;
                            if( nTmp > 0)
                                sp = "" + nTmp + " Second" + (nTmp > 1 ? "" : "")  +  "";

                        }
                    }


                }

            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return sp;

    }

    /**
     * Parses strictly with the caller's pattern in the default time zone. Parsing with a
     * ParsePosition returns null instead of throwing on failure, and it accepts trailing text
     * after the pattern.
     */
    public static Date formDateString(String dateString, String fromFormat) {
        GregorianCalendar gc = new GregorianCalendar();
        SimpleDateFormat df = new SimpleDateFormat(fromFormat);
        df.setTimeZone(gc.getTimeZone());
        df.setLenient(false);
        Date date = df.parse(dateString, new ParsePosition(0));
        return date;
    }

    public static String formatDateT(Date date)
    {
        return sdfA.format(date);
    }

    /**
     * Splits seconds into hours, minutes and seconds: 3725 gives 1 hour with remainder 125, which
     * becomes 2 minutes and 5 seconds. The hour is left out only when it is zero and fillhour is
     * false.
     */
    public static String convertSecToTimeString(long sec, boolean fillhour) {
        long nHour = sec / 3600;
        long nMin = sec % 3600;
        long nSec = nMin % 60;
        nMin = nMin / 60;

        if ((nHour == 0) && (!fillhour)) {
            return String.format("", nMin, nSec);

        } else {
            return String.format("", nHour, nMin, nSec);
        }

    }

}
